/*
 * Builds the Go popup menu from the shared context and Go lists that HistoryMod keeps as statics.
 * Each resource entry maps, through this menu's own table, to a ContextObject that the shared
 * listener passes to the window opener when the entry is clicked. Two entries ask for confirmation
 * before resetting state: one cuts the whole context down to the current object, and the other
 * trims only the Go item list. When the Go list is empty, the menu holds a single disabled
 * placeholder instead.
 */
package nlk.history;

import core.util.I18N;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import nlk.base.ResourceInfo;

/**
 * This sets up the goMenu pull down
 * from the History TBItem
 */
public class GoMenu extends JPopupMenu {

	public GoMenu(HistoryMod historyMod) {
		super(_menuName);
	    // set up the newly instantiated class.
	    _module = historyMod;
	    // These are the shared static instances, so clearing them here also changes what
	    // HistoryMod and every later menu see.
	    _context = HistoryMod._context;
		_i18n = historyMod._i18n;
		_goMenuIds = HistoryMod._goMenuIds;
		_goMenuItems = HistoryMod._goMenuItems;
		_windowOpener = _module._windowOpener;
	        
		getAccessibleContext().setAccessibleDescription(_i18n.getString("goContext"));
		_menuName = _i18n.getString("goLabel");
		_empty = new JMenuItem(_i18n.getString("emptyItem"));
	  
	  	/* set up the ActionListener for the menu items. */
		_menuListener = new ActionListener() {
			public void actionPerformed(ActionEvent e){
				JMenuItem item = (JMenuItem)e.getSource();
				// The table is filled in the loop below, so every resource entry resolves to a
				// ContextObject built from its ResourceInfo.
				ContextObject contextObject = (ContextObject)_menuItem2contextObject.get(item);
				_windowOpener.open(contextObject);
			}
		};
		
		if (_goMenuItems.isEmpty()) {
		    _empty.setEnabled(false);
		    _empty.setFont(new Font("Dialog", Font.PLAIN, 10));
			add(_empty);
			_isEmpty = true;
		} else {
			/* set up clear menu option */
			JCheckBoxMenuItem cb = new JCheckBoxMenuItem(_i18n.getString("clearHistoryLabel"));
			cb.setFont(new Font("SanSerif", Font.PLAIN, 10));
			// Every entry is inserted at index 0, so each insertion lands above the earlier ones.
			// The final order is resource entries, then the separator, then clear-Go, then
			// clear-history.
			insert(cb, 0);
			cb.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Frame frame = JOptionPane.getFrameForComponent(null);
					JOptionPane options = new JOptionPane(_i18n.getString("clearHistoryWarning"),
														  JOptionPane.QUESTION_MESSAGE,
														  JOptionPane.YES_NO_OPTION
														  );
					// create a dialog box with the title.
					JDialog dialog = options.createDialog(frame, _i18n.getString("clearHistoryWarningTitle"));
					dialog.setModal(true);
					dialog.setResizable(false);
					dialog.setVisible(true);
					// getValue is an Integer only when a button was pressed. Closing the dialog
					// leaves some other value, which is treated as CLOSED_OPTION, so nothing is
					// cleared.
					int returnValue = (options.getValue() instanceof Integer) ? ((Integer)options.getValue()).intValue() : JOptionPane.CLOSED_OPTION;
					if (JOptionPane.YES_OPTION == returnValue) {
						
							// The current object is read before clearContext and then forwarded
							// back in. The context ends with that single entry at position 0, and
							// both Go lists hold only that resource.
							ContextObject contextObject = (ContextObject)_context.current();
							_context.clearContext();
							_context.forwardIn(contextObject);
							_goMenuItems.removeAllElements();
							_goMenuIds.removeAllElements();
							_goMenuItems.addElement(contextObject.getResourceInfo());
							_goMenuIds.addElement(contextObject.getId());
					}
				}
			});

			/* set up clear 'go' menu option */
			cb = new JCheckBoxMenuItem(_i18n.getString("clearGoLabel"));
			cb.setFont(new Font("SanSerif", Font.PLAIN, 10));
			insert(cb, 0);
			cb.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Frame frame = JOptionPane.getFrameForComponent(null);
					JOptionPane options = new JOptionPane(_i18n.getString("clearGoWarning"),
														  JOptionPane.QUESTION_MESSAGE,
														  JOptionPane.YES_NO_OPTION
														  );
					// create a dialog box with the title.
					JDialog dialog = options.createDialog(frame, _i18n.getString("clearGoWarningTitle"));
					dialog.setModal(true);
					dialog.setResizable(false);
					dialog.setVisible(true);
					int returnValue = (options.getValue() instanceof Integer) ? ((Integer)options.getValue()).intValue() : JOptionPane.CLOSED_OPTION;
					if (JOptionPane.YES_OPTION == returnValue) {
						
						ContextObject contextObject = (ContextObject)_context.current();
						// Only _goMenuItems is reset to the current resource; _goMenuIds and the
						// context are left as they were.
						_goMenuItems.removeAllElements();
						_goMenuItems.addElement(contextObject.getResourceInfo()); 
					}
				}
			});

			insert(new Separator(), 0);

	  		/* add all menu items to the menu */
			Enumeration items = _goMenuItems.elements();
			int i = 0;
			ResourceInfo resourceInfo;
			ContextObject resourceObj;
			JCheckBoxMenuItem jcbmi;
			while (items.hasMoreElements()) {
				resourceInfo = (ResourceInfo)items.nextElement();
				jcbmi = new JCheckBoxMenuItem(resourceInfo.getResourceName());
				jcbmi.setFont(new Font("SanSerif", Font.PLAIN, 10));
				// Example: for items [A, B, C], C is inserted last and so appears first, giving C,
				// B, A above the separator, newest first.
				insert(jcbmi, 0);
				resourceObj = new ContextObject(resourceInfo);
				_menuItem2contextObject.put(jcbmi, resourceObj);
				jcbmi.addActionListener(_menuListener);
				// The check mark goes on the entry whose resource id equals the id of the object
				// at the context's current position.
				jcbmi.setSelected((resourceInfo.getResourceId()).equals(((ContextObject)_context.current()).getId()));
			}
		}
	}

	
	/**
	 * make a popup to pop up the menu with X, Y placement
	 * @param component to which to display the menu
	 * @point where to place the menu (relative to $Component component)
	 */
	public void createPopup(Component component, Point point) {
		show(component, point.x, point.y);
	}

	
	private boolean _isEmpty = false;

    private static String _menuName = "Go";
	private static JMenuItem _empty = new JMenuItem("Empty");
	private static ActionListener _menuListener;
    
    private HistoryMod _module;
    private I18N _i18n;
    private Context _context;
	private WindowOpener _windowOpener;

    private Vector _goMenuIds;
    private Vector /*<ResourceInfo>*/ _goMenuItems;

  	/**
  	 * Keyed by menu item component and filled only by the constructor loop; each menu has its own
  	 * table.
  	 */
  	private Hashtable _menuItem2contextObject = new Hashtable(25, 0.5f);
  	
}
