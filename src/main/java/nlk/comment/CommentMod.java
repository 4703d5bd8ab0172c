package nlk.comment;

import core.base.Core;
import core.base.CoreDialog;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndActivatedEvt;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;

import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.ObjectId;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapEntitySelectionEvt;
import nlk.event.cmap.CMapMouseMovedEvt;
import nlk.event.comment.CMapEntityCommentInfoModifiedEvt;
import nlk.event.comment.CMapModifyEntityCommentInfoEvt;
import nlk.exception.InvalidParameterXcp;
import nlk.util.CMapComponent;

/**
 * Allows user to add comments to a graphical node
 */
public class CommentMod implements Module
{       
	///////////////////////////////////////////////////////////
	//
	// public void initialize()
	//
	///////////////////////////////////////////////////////////
	/**
	 * Initializes the module.  Called by Core.
	 * @param core Reference to the core
	 * @exception Exception Thrown by implementor
	 */
	public void initialize(Core core) throws Exception
	{
		_core = core;
		_i18N = new I18N("nlk.comment.encodings.CommentMod");

		return;
	}

	///////////////////////////////////////////////////////////
	//
	// public void registerDSTypes()
	//
	///////////////////////////////////////////////////////////
	/**
	 * Called by core asking that the module register any data structure
	 * types it intends to use. Note that DSTypes can only be added in this
	 * method.
	 * @exception Exception Thrown by implementor
	 */
	public void registerDSTypes() throws Exception
	{ return; }

	///////////////////////////////////////////////////////////
	//
	// public void registerPopupTypes()
	//
	///////////////////////////////////////////////////////////
	/**
	 * Called by core asking that the module register any popup
	 * types such as MoudlePropCtlr types.  Note that only the
	 * module itself can register these types because they are 
	 * associated with the module.
	 * @exception Exception Thrown by implementor
	 */
	public void registerPopupTypes() throws Exception
	{ return; }

	///////////////////////////////////////////////////////////
	//
	// public void addMenus()
	//
	///////////////////////////////////////////////////////////
	/**
	 * Called by core asking that the module add its menu items
	 * to the application framework.  Note that only menu items
	 * can be added in this method.  All other items must be added
	 * in initialize() or addDSInstances().
	 * @exception Exception Thrown by implementor
	 */
	public void addMenus() throws Exception
	{
		// The menu order and mnemonic come from the resource bundle. The order must parse as an
		// int, or addMenus throws.
		MenuItemParams commentMenuParms
		= new MenuItemParams(
			_i18N.getString("commentMenuText"),
			Integer.parseInt(_i18N.getString("commentMenuItemOrder")),
			SysUtils.getKeyCode(_i18N.getString("commentMenuMnenomic")));
				
		_core.addWndMenuItem(
			this,
			"CMapWnd",
			"Tools/Comment",
			commentMenuParms);
		
		MenuItemParams commentPopupParmsConcept
		= new MenuItemParams(
			_i18N.getString("commentMenuText"),
			Integer.parseInt(_i18N.getString("commentPopupOrder")),
			SysUtils.getKeyCode(_i18N.getString("commentMenuMnenomic")));
		
		_core.addPopupMenuItem(this,
			"CMapWndConceptPopup",
			"Comment", 
			commentPopupParmsConcept);
		
		MenuItemParams commentPopupParmsLP
		= new MenuItemParams(
			_i18N.getString("commentMenuText"),
			Integer.parseInt(_i18N.getString("commentPopupOrder")),
			SysUtils.getKeyCode(_i18N.getString("commentMenuMnenomic")));
		
		_core.addPopupMenuItem(this,
			"CMapWndLinkingPhrasePopup",
			"Comment", 
			commentPopupParmsLP);
		
		// The item starts disabled and is enabled only through the selection votes below.
		_core.registerForWndMenuItemEnableVoting(
			this,
			"CMapWnd",
			"Tools/Comment",
			false);

		return;
	}

	///////////////////////////////////////////////////////////
	//
	// public void addEvtHandlers()
	//
	///////////////////////////////////////////////////////////
	/**
	 * Called by core asking that the module add its event handlers
	 * to the application framework.  Note that only event handlers
	 * can be added in this method.  All other items must be added
	 * in initialize() or addDSInstances().
	 * @exception Exception Thrown by implementor
	 */
	public void addEvtHandlers() throws Exception
	{
		// All handlers use the same value, 17, for the last registration argument.
		_core.registerForModuleEvt(
			this,
			new CMapMouseMovedEvt(),
			this,
			"handleMouseMoved",
			17);

		_core.registerForWndEvt(
			this,
			"CMapWnd",
			new WndActivatedEvt(),
			this,
			"handleCMapWndActivated",
			17);
		
		_core.registerForModuleEvt(
			this,
			new CMapEntitySelectionEvt(),
			this,
			"handleCMapSelection",
			17);
		
		// The window menu and both popups route to the same handleComment, so concepts and linking
		// phrases share one dialog.
		_core.registerForWndMenuItemEvt(
			this,
			"CMapWnd",
			"Tools/Comment",
			new MenuItemChosenEvt(),
			this,
			"handleComment",
			17);
		
		_core.registerForPopupMenuItemEvt(
			this,
			"CMapWndConceptPopup",
			"Comment",
			new MenuItemChosenEvt(),
			this,
			"handleComment",
			17);
		
		
		
		_core.registerForPopupMenuItemEvt(
			this,
			"CMapWndLinkingPhrasePopup",
			"Comment",
			new MenuItemChosenEvt(),
			this,
			"handleComment",
			17);
		
		
		_core.registerForModuleEvt(
			this,
			new CMapModifyEntityCommentInfoEvt(),
			this,
			"hndlModifyCommentInfo",
			17);
		
		
		return;
	}

	///////////////////////////////////////////////////////////
	//
	// public void addDSInstances()
	//
	///////////////////////////////////////////////////////////
	/**
	 * Called by core asking that the module add instances of
	 * its DSTypes to the application framework.  Note that only
	 * DS instances can be added in this method.  All other items 
	 * must be added in initialize() or addMenus().
	 * @exception Exception Thrown by implementor
	 */
	public void addDSInstances() throws Exception
	{ return; }

	///////////////////////////////////////////////////////////
	//
	// public void getFromCore()
	//
	///////////////////////////////////////////////////////////
	/**
	 * The method getFromCore() is the first method called by
	 * Core after the loader constructor is called. getFromCore
	 * gives the loader class an opportunity to obtain, from
	 * the core, any items that it may need in the procedure
	 * of adding items to the core. It is called after all loader
	 * classes have been constructed but before any of them
	 * initialize.
	 * @exception Exception Thrown by implementor
	 */
	public void getFromCore() throws Exception
	{ return; }

	///////////////////////////////////////////////////////////
	//
	// initCompleted()
	//
	///////////////////////////////////////////////////////////
	/**
	 * The method initCompleted() is the last method called by
	 * Core after all of the modules in the system have been
	 * deployed. It provides a place to add coor registrations
	 * for other module's events that must occur after all the
	 * modules are deployed.
	 */
	public void initCompleted()
	{ return; }
    
	//////////////////////////////////////////////////////////////
	//
	// public String getName()
	//
	//////////////////////////////////////////////////////////////
	/**
	 * Returns the name of the module. Must be unique. If not
	 * it will be rejected.
	 * @returns the name of the module
	 */
	public String getName()
	{ return("CommentMod"); }

	//////////////////////////////////////////////////////////////
	//
	// public String getVersion()
	//
	//////////////////////////////////////////////////////////////
	/**
	 * Returns the version of the module.
	 * @returns the version of the module
	 */
	public  String getVersion()
	{ return("1.0"); }

	//////////////////////////////////////////////////////////////
	//
	// public String getDescription()
	//
	//////////////////////////////////////////////////////////////
	/**
	 * Returns a description of the module.
	 * @returns a description of the module
	 */
	public  String getDescription()
	{ return("Allows a user to add comments to a node in a cmap"); }

	//////////////////////////////////////////////////////////////
	//
	// public boolean okToTerminate()
	//
	//////////////////////////////////////////////////////////////
	/**
	 * Returns if it is ok to terminate the module. For some
	 * modules this might not be possible under certain circumstances.
	 * @returns true if it is ok to terminate
	 */
	public boolean okToTerminate()
	{ 
		return(true);
	}

	//////////////////////////////////////////////////////////////
	//
	// public void preliminaryCleanup()
	//
	//////////////////////////////////////////////////////////////
	/**
	 * This method is called by core before object, themselves,
	 * are removed from the core.
	 */
	public void preliminaryCleanup() throws Exception 
	{
		return;
	}
	
	//////////////////////////////////////////////////////////////
	//
	// public void finalCleanup()
	//
	//////////////////////////////////////////////////////////////
	/**
	 * This method is called by core when the module is the only
	 * Module remaining to be remove and all of the modules data
	 * structures have been removed.
	 */
	public void finalCleanup()
	{ return; }

	//////////////////////////////////////////////////////////////
	//
	// public String getAuthorAddress()
	//
	//////////////////////////////////////////////////////////////
	/**
	 * Returns the author's e-mail address.
	 * @returns the author's e-mail address
	 */
	public String getAuthorAddress()
	{ return("author@mail.example"); }


	///////////////////////////////////////////////////////////
	//
	// Public Methods
	//
	//////////////////////////////////////////////////////////

	//////////////////////////////////////////////////////////////
	//
	// public void handleCMapSelection(CMapEntitySelectionEvt evt)
	//
	//////////////////////////////////////////////////////////////
	/**
	 * If the user has selected a GraphicalNode enable this menu
	 * item.
	 */
	public void handleCMapSelection(CMapEntitySelectionEvt evt)
	throws Exception
	{
		// No vote is cast before a CMapWnd has been activated or when no component has focus, so
		// the item keeps its last state.
		if ((_cmapWnd != null)
			&& (_cmapWnd.getCMapComponentInFocus() != null)) {
			Enumeration selectedGraphicalEntitys =
				_cmapWnd.getCMapComponentInFocus().getSelectedGraphicalEntitys();
			// Enables the item as soon as any selected entity is a GraphicalNode, even in a mixed
			// selection. It is disabled only when none is.
			while (selectedGraphicalEntitys.hasMoreElements()) {
				if (selectedGraphicalEntitys.nextElement()
					instanceof GraphicalNode) {
					_cmapWnd.setMenuItemEnableVote(
						this,
						"Tools/Comment",
						true);
					return;
				}
			}
			_cmapWnd.setMenuItemEnableVote(this, "Tools/Comment", false);
		}
		return;
	}
	
	//
	// If the user hovered over a concept node that has a comment associated then display 
	// the comment
	public void handleMouseMoved(CMapMouseMovedEvt evt)
	throws Exception
	{
			GraphicalEntity ge = evt._ge;
			// A node without a comment leaves the previous tooltip text and delay unchanged. Only
			// moving onto a non-node entity clears them.
			if(ge instanceof GraphicalNode){
								
				String tipText = 
					(String)(((GraphicalNode)ge).getNodeRef().get(COMMENT_DISPLAY));
				if ((null != tipText) && (tipText.length()>0)){
					// A very long dismiss delay keeps the comment tooltip visible while the
					// pointer stays on the node. Moving off any node restores the delay captured
					// at construction.
					ToolTipManager.sharedInstance().setDismissDelay(1000000);
					
					//need to html-ify it
					tipText = tipText.replaceAll("&","&amp;");
					tipText = tipText.replaceAll("<","&lt;");
					tipText = tipText.replaceAll(">","&gt;");
					tipText = tipText.replaceAll("\"","&quot;");
					
					// Splits on whitespace, so the user's own line breaks are replaced by single
					// spaces in the tooltip.
					StringTokenizer stk = new StringTokenizer(tipText);
					String tztipText = "<HTML> <BODY> ";
					int wraplength = 0;
					while (stk.hasMoreTokens()){
						String aword = stk.nextToken();
						tztipText += (aword + " ");
						// The break goes in after a word once the running character count passes
						// 30, so lines run somewhat past 30. For example, words of lengths 10, 12
						// and 10 give 32, and the next word still goes on the same line before the
						// break.
						if (wraplength > 30){
							tztipText += "<br>";
							wraplength = 0;
						}
						else {
							wraplength += aword.length();
						}
					}
					tztipText += "</BODY></HTML>";
					
					evt._cmapComp.setToolTipText(tztipText);
				}
			}
			else{	
				// This branch also runs when evt._ge is null, which clears the tooltip over empty
				// space.
				ToolTipManager.sharedInstance().setDismissDelay(_normalTipDelay);
				evt._cmapComp.setToolTipText(null);
			}
	}

	//////////////////////////////////////////////////////////////
	//
	// public void handleCMapWndActivated(WndActivatedEvt evt)
	//
	//////////////////////////////////////////////////////////////
	/**
	 * Notes the activation of the CMapWnd.
	 */
	public void handleCMapWndActivated(WndActivatedEvt evt)
	throws Exception
	{
		// Remembers the most recently activated map window. Every later handler acts on this
		// window's focused component.
		_cmapWnd = (CMapWnd)evt._coreWnd;
		return;
	}

	//
	//  Shows a dialog for editing the comments of the selected node
	//
	public void handleComment(MenuItemChosenEvt evt)
	throws Exception
	{
		// A modal dialog, so the setVisible(true) at the end blocks until OK or Cancel hides it.
		_dialog = new CoreDialog(_cmapWnd, _i18N.getString("dialogTitle"), true);
		
		String commentDispText = "";
		String commentNotDispText  = "";
		// Counts the selected nodes. With more than one, the fields start blank and the user is
		// told, because only one node's existing text can be shown.
		int eleCount = 0; // only show comment for one node
		
		Enumeration selectedGraphicalEntitys =
				_cmapWnd.getCMapComponentInFocus().getSelectedGraphicalEntitys();
	
		GraphicalEntity graphicalEntity = null;
		while (selectedGraphicalEntitys.hasMoreElements()){
		
			GraphicalEntity selectedEntity = 
				(GraphicalEntity)selectedGraphicalEntitys.nextElement();
			
			// The last node in the enumeration wins. Its values may be null, and JTextArea shows
			// null as empty.
			if (selectedEntity instanceof GraphicalNode) {
					eleCount++;
					commentDispText =  
						(String)(((GraphicalNode)selectedEntity).getNodeRef().get(COMMENT_DISPLAY));
					commentNotDispText =  
						(String)(((GraphicalNode)selectedEntity).getNodeRef().get(COMMENT_NOT_DISPLAY));
					graphicalEntity = selectedEntity;
			}
		}
		
		if (eleCount > 1) {
			commentDispText = "";
			commentNotDispText = "";
			CoreOptionPane.showMessage(
				_cmapWnd,
				_i18N.getString("userInfoDialogTitle"),
				_i18N.getString("userInfoDialogInfo"),
				2);
		}
		else {
			Rectangle bounds = 
				graphicalEntity.getBounds(_cmapWnd.getCMapComponentInFocus().getDrawingContext());
			// The converted screen point is not used afterwards. The dialog is centered on screen
			// below.
			Point loc = bounds.getLocation();
			SwingUtilities.convertPointToScreen(loc,_cmapWnd.getCMapComponentInFocus());
		}
		
		_jta = new JTextArea(commentDispText);
		_jta.setFont(new Font("Serif", Font.PLAIN, 12));
		_jta.setLineWrap(true);
		_jta.setWrapStyleWord(true);
		JScrollPane spane = new JScrollPane(_jta);
		
		_jtaNotVisible = new JTextArea(commentNotDispText);
		_jtaNotVisible.setFont(new Font("Serif", Font.PLAIN, 12));
		_jtaNotVisible.setLineWrap(true);
		_jtaNotVisible.setWrapStyleWord(true);
		JScrollPane spanenv = new JScrollPane(_jtaNotVisible);
		
		JButton ok = new JButton(_i18N.getString("ok"));
		JButton cancel = new JButton(_i18N.getString("cancel"));
		
		JLabel displayLabel = new JLabel(_i18N.getString("commentDisplayLabel"));
		displayLabel.setHorizontalAlignment(SwingConstants.LEFT);
		displayLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		displayLabel.setVerticalAlignment(SwingConstants.TOP);
		
		
		JLabel doNotDislabel = new JLabel(_i18N.getString("commentNotDisplayLabel"));
		doNotDislabel.setHorizontalAlignment(SwingConstants.LEFT);
		doNotDislabel.setHorizontalTextPosition(SwingConstants.LEFT);
		doNotDislabel.setVerticalAlignment(SwingConstants.TOP);
		
		Font small = new Font("Dialog", Font.PLAIN, 9);
		JLabel lb = new JLabel(_i18N.getString("displayDes"));
		lb.setFont(small);
		
		JLabel lbnv = new JLabel(_i18N.getString("notDisplayDes"));
		lbnv.setFont(small);
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new EmptyBorder(13, 13, 13, 13));
		_dialog.getContentPane().setLayout(new BorderLayout());
		_dialog.getContentPane().add(panel);
		
		Box bb = Box.createHorizontalBox();
		bb.setBorder(new EmptyBorder(10, 0, 0, 0));
		bb.add(Box.createHorizontalGlue());
		bb.add(ok);
		bb.add(Box.createHorizontalStrut(11));
		bb.add(cancel);
		panel.add(bb, BorderLayout.SOUTH);
		
		JPanel allPanel = new JPanel(new GridLayout(2, 1));
				
		JPanel commentPanel = new JPanel(new BorderLayout());
		commentPanel.add(displayLabel, BorderLayout.NORTH);
		displayLabel.setBorder(new EmptyBorder(0, 0, 4, 0));
		
		Box b1 = Box.createHorizontalBox();
		b1.add(Box.createHorizontalStrut(11));
		
		JPanel p5 = new JPanel(new BorderLayout());
		p5.add(spane, BorderLayout.CENTER);
		lb.setBorder(new EmptyBorder(4, 0, 12, 0));
		p5.add(lb, BorderLayout.SOUTH);
		
		b1.add(p5);
		commentPanel.add(b1);
		allPanel.add(commentPanel);
		
		JPanel nvPanel = new JPanel(new BorderLayout());
		nvPanel.add(doNotDislabel, BorderLayout.NORTH);
		doNotDislabel.setBorder(new EmptyBorder(0, 0, 4, 0));
		
		Box b2 = Box.createHorizontalBox();
		b2.add(Box.createHorizontalStrut(11));
		
		JPanel p6 = new JPanel(new BorderLayout());
		p6.add(spanenv, BorderLayout.CENTER);
		lbnv.setBorder(new EmptyBorder(4, 0, 7, 0));
		p6.add(lbnv, BorderLayout.SOUTH);
		
		b2.add(p6);
		nvPanel.add(b2);
		allPanel.add(nvPanel);
		
		panel.add(allPanel, BorderLayout.CENTER);
				
		//add listener
		ok.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					
					GraphicalEntity graphicalEntity = null;
					
					// One id is created per OK press and given to every node's event, so edits to
					// several selected nodes are grouped under one action.
					ObjectId actionId = new ObjectId();
					
					// Re-reads the selection at the moment OK is pressed, not the one seen when
					// the dialog opened. Every selected node then receives the same text.
					CMapComponent cmapComp =  _cmapWnd.getCMapComponentInFocus();
					Enumeration selectedGraphicalEntitys = cmapComp.getSelectedGraphicalEntitys();
					
					while (selectedGraphicalEntitys.hasMoreElements()){
											
						graphicalEntity = (GraphicalEntity)selectedGraphicalEntitys.nextElement();
										
						if (graphicalEntity instanceof GraphicalNode) {
							CMapModifyEntityCommentInfoEvt modEvt = 
								new CMapModifyEntityCommentInfoEvt(CommentMod.this);
							
							modEvt._actionId = actionId;
							modEvt._cmapComp = cmapComp;
							modEvt._ge		= graphicalEntity;
							
							// Both texts are trimmed, so whitespace-only input is stored as an
							// empty string, not removed. The tooltip skips empty strings.
							modEvt._displayText = _jta.getText().trim();
							modEvt._doNoDisplayText = _jtaNotVisible.getText().trim();
							
							try {
								// A failure for one node is printed and the loop continues, so the
								// remaining nodes are still updated.
								_core.postModuleEvt(modEvt);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
									
					_dialog.setVisible(false);
				}
			});
		cancel.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					_dialog.setVisible(false);
				}
			});
		
		_dialog.setSize(400, 350);
		_dialog.centerOnScreen();
		_dialog.setVisible(true);
	}
	
	//////////////////////////////////////////////////////////////
	//
	// public void hndlModifyCommentInfo
	//
	//////////////////////////////////////////////////////////////
	/**
	 * Handles a request to change a nodes comment info
	 */
	public void hndlModifyCommentInfo(CMapModifyEntityCommentInfoEvt evt)
	{
		// Copies the identifying fields first, so every reply, success or error, can be matched to
		// its request.
		CMapEntityCommentInfoModifiedEvt reply = 
			new CMapEntityCommentInfoModifiedEvt(this);
		reply._ge = evt._ge;
		reply._cmapComp = evt._cmapComp;
		reply._name = evt._name;
		reply._actionId = evt._actionId;
		
		if ((evt._ge != null) 
			&& (evt._ge instanceof GraphicalNode)) {
			
			String oldComment = 
				(String)(((GraphicalNode)evt._ge).getNodeRef().get(COMMENT_DISPLAY));
			
			String oldNotDisComment = 
				(String)(((GraphicalNode)evt._ge).getNodeRef().get(COMMENT_NOT_DISPLAY));
			
			
			// Reports "Same as old text." only when both fields match their stored values, with
			// null matching only null. Because the dialog sends trimmed text, a stored value of
			// "abc " against an edited "abc" still counts as a change.
			if ((((oldComment == null) && (evt._displayText == null))
				||((oldComment != null)
					&& (oldComment.equals(evt._displayText)))) &&
					(((oldNotDisComment == null) && (evt._doNoDisplayText == null))
					||((oldNotDisComment != null)
						&& (oldNotDisComment.equals(evt._doNoDisplayText))))){
						// Nothing is written and no undo event is queued on this path, so the
						// caller receives an error reply instead of a change.
						reply._xcp = new InvalidParameterXcp("Same as old text.");
			}
			else {
				// Get set up to return an undo event
				CMapModifyEntityCommentInfoEvt undoEvt =
					new CMapModifyEntityCommentInfoEvt(this);
				// Keeping the incoming action id lets a whole multi-node edit share one id, so it
				// can be undone as a unit.
				undoEvt._actionId = evt._actionId;
				undoEvt._cmapComp = evt._cmapComp;
				undoEvt._displayText = oldComment;
				undoEvt._doNoDisplayText = oldNotDisComment;
				undoEvt._ge = evt._ge;
				undoEvt._name = evt._name;
				reply._undoEvents.add(undoEvt);
				
				// A null text removes the key rather than storing null. Later reads then see the
				// same "absent" state that a node never commented on has.
				if(evt._displayText != null){
					((GraphicalNode)evt._ge).getNodeRef().put(
						CommentMod.COMMENT_DISPLAY,
						evt._displayText);
				}
				else{
					((GraphicalNode)evt._ge).getNodeRef().remove(COMMENT_DISPLAY);
				}
			
				if(evt._doNoDisplayText != null){
					((GraphicalNode)evt._ge).getNodeRef().put(
						CommentMod.COMMENT_NOT_DISPLAY,
						evt._doNoDisplayText);
				}
				else{
					((GraphicalNode)evt._ge).getNodeRef().remove(COMMENT_NOT_DISPLAY);
				}
			}
		}
		else {
			// Anything other than a GraphicalNode, including null, gets an error reply. The reply
			// is still sent below, so the poster always hears back.
			reply._xcp = new InvalidParameterXcp("_ge null or not a GraphicalNode.");
		}
		
		evt.reply(reply);
	}
	
	///////////////////////////////////////////////////////////
	//
	// Private Variables
	//
	///////////////////////////////////////////////////////////
	private Core _core = null;
	private JTextArea _jta;
	private JTextArea _jtaNotVisible;
	private CoreDialog _dialog;
	private CMapWnd _cmapWnd;
	private I18N _i18N;
	
	/**
	 * These are the keys for the two comment strings in each node's reference map. One is shown as
	 * a tooltip; the other is only edited in the dialog.
	 */
	public static String COMMENT_DISPLAY = "COMMENT_DISPLAY";
	public static String COMMENT_NOT_DISPLAY = "COMMENT_NOT_DISPLAY";
	
	/**
	 * Captured when the module is constructed and used to restore the default after a comment
	 * tooltip has stretched the delay.
	 */
	private int _normalTipDelay = ToolTipManager.sharedInstance().getDismissDelay();
}
