package nlk.cmap;
import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.Module;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import nlk.base.Connection;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceLink;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceLink;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtEvt;
import nlk.event.cmap.CMapModifyEntityRelativeLocationEvt;
import nlk.event.cmap.CMapUpdateDragSelectEvt;
import nlk.event.cmap.CMapUpdateLassoSelectEvt;
import nlk.event.cmap.CMapUpdateNewConnectionEvt;
import nlk.util.CMapComponent;
import nlk.util.GeneralUtils;

public class CMapEditMod implements Module
{
  public CMapEditPreferencesPanel _epp         = null;
  protected Core                  _core        = null;
  protected Module                _thisMod     = this;
  protected Point                 _lastMousePosM1 = null; // previous mouse position
  protected Point                 _lastMousePos   = null; // last mouse position
  protected Point                 _lastViewPos    = null; // last viewport position

  protected I18N _i18N = null;

  public
  GraphicalLinkingPhrase createGraphicalLinkingPhrase(CMapComponent cmapComp,
                                                      String text, Point pt,
                                                      ObjectId actionId)
  {    
    // create LinkingPhrase and GraphicalLinkingPhrase
    LinkingPhrase lp = new LinkingPhrase(text);
    GraphicalLinkingPhrase glp = new GraphicalLinkingPhrase(lp);
    
    // make a preferenced StyleSheet for new GraphicalPhrase    
    StyleSheet preferencedStyleSheet = new StyleSheet();
    
    StyleSheet ss = null, namedSS = null;
    try
    {      
      if (_epp._bUseLatestChanges) 
        ss = cmapComp.getGraphicalConceptMapRef().getLatestChangesStyleSheet();
      // (detect conflicts with default named StyleSheet in cmap...
      //  add the default NS copy of conflicing MSKeys)      
      namedSS = cmapComp.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
    }
    catch (Exception e) { }
    
    // Used when latest-changes is off, or when it or the map lookup yields nothing.
    if (ss == null) ss = CMapEditPreferencesPanel._defaultStyleSheet;   
    
    // copy relevant prefs (if any)...    
    Enumeration eStyleSheetMKs = 
      ss.getAllKeysStartingWith("nlk.base.GraphicalLinkingPhrase.");    
    while (eStyleSheetMKs.hasMoreElements())
    {
      String mk = (String) eStyleSheetMKs.nextElement();
      
      // make sure that MK is defined in this StyleSheet and not "in-turn by reference" to parent
      if (ss.getStyleSheetContainingKey(mk) == ss)
      {
        Object ssVal = ss.get(mk);
        if (ssVal != null)
          preferencedStyleSheet.put(mk, ssVal); // add to new StyleSheet
      }
      
      preferencedStyleSheet.setParent(ss.getParent());
    }
    
    // override preferences with default named StyleSheet if any...
    if (namedSS != null)
    {
      // Keys the named sheet defines are dropped here, so they resolve through it as the new
      // parent. The named sheet therefore wins over the copied preferences.
      Enumeration eNamedSSMKs = 
        namedSS.getAllKeysStartingWith("nlk.base.GraphicalLinkingPhrase.");
      
      while (eNamedSSMKs.hasMoreElements())
        preferencedStyleSheet.remove((String) eNamedSSMKs.nextElement());
      
      // This replaces the parent set in the copy loop.
      preferencedStyleSheet.setParent(namedSS);
    }    
    
    glp.setStyleSheet(preferencedStyleSheet);
    
    try
    {
      // keep the new linking phrase from extending past the left or top edge
      Rectangle r = null;
      // The bounds depend on the style sheet set just above, so that call must come first.
      r = glp.getBounds(cmapComp.getDrawingContext());

      // x and y are the phrase's center, so the phrase is pushed right when half its width would
      // cross 0. The 1.0 keeps the half-width fractional: with width 81 and pt.x 40, 40 - 40.5 <
      // 0, so x becomes 81 / 2 = 40; integer halving would give 0 and no shift.
      glp.setX((pt.x - (1.0*r.width) / 2) < 0 ? r.width / 2 : pt.x);
      glp.setY((pt.y - (1.0*r.height) / 2) < 0 ? r.height / 2 : pt.y);
    }
    catch (Exception e)
    {
      System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
      e.printStackTrace();
    }


    // post ADD_* entity event so listeners can create respective command      
    CMapAddLinkingPhraseEvt evt = 
      new CMapAddLinkingPhraseEvt(_thisMod);
    
    evt._actionId  = actionId;
    evt._ge = glp;
    evt._cmapComp  = cmapComp;

    // The phrase is returned even if posting fails, with only a log message.
    try
    {
      _core.postModuleEvt(evt);   
    }
    catch (Exception e)
    {
      System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
      e.printStackTrace();      
    }
    
    return glp;
  }



  /** Creates and returns a new GraphicalConnection with a preferenced StyleSheet that
    * references firstNode and secondNode at the preferenced connection point positions.
    */
  public 
  GraphicalConnection createGraphicalConnection(CMapComponent cmapComp, 
                                                GraphicalNode firstNode,
                                                GraphicalNode secondNode,
                                                ObjectId actionId)
  {
    // Uses the connection point positions from the preferences panel, so _epp must be set.
    return createGraphicalConnection(cmapComp, null, firstNode, 
                                     _epp._iFromPos.intValue(), secondNode, 
                                     _epp._iToPos.intValue(), actionId);
  }  
                                                  
  /** Creates and returns a new GraphicalConnection with a preferenced StyleSheet that
    * references firstNode using fromPos and secondNode using toPos.
    */
  public 
  GraphicalConnection createGraphicalConnection(CMapComponent cmapComp, GraphicalNode firstNode, int fromPos,
                                                GraphicalNode secondNode, int toPos, ObjectId actionId)
  {
    return createGraphicalConnection(cmapComp, null, firstNode, fromPos, secondNode, toPos, actionId);
  }
  
  /** If oldGC is null, creates and returns a new GraphicalConnection containing a preferenced StyleSheet
    * that references firstNode using fromPos and secondNode using toPos.
    * 
    * If oldGC is not null, a new GraphicalConnection is created (with a copy of the old GC's StyleSheet,
    * and control points), and that new connection references firstNode at NodeConnection fromPos
    * and secondNode at NodeConnection toPos
    */
  public 
  GraphicalConnection createGraphicalConnection(CMapComponent   cmapComp,
                                                GraphicalConnection oldGC,
                                                GraphicalNode firstNode,  int fromPos,
                                                GraphicalNode secondNode, int toPos,
                                                ObjectId actionId)
  {
    GraphicalConnection gc = null;
    
    try
    {
      // If either node is null, the outer catch logs it and null is returned. A failure after line
      // 203 returns the partly configured connection.
      Node node1 = firstNode.getNodeRef();
      Node node2 = secondNode.getNodeRef();
      
      Connection c = new Connection(node1, node2);
      gc = new GraphicalConnection(c);
      
      // make a preferanced StyleSheet for new GraphicalConnection
      StyleSheet ss = null;
      
      if (oldGC == null)
      {
        StyleSheet preferencedStyleSheet = new StyleSheet();
        
        StyleSheet namedSS = null;
        try
        {
          if (_epp._bUseLatestChanges) 
            ss = cmapComp.getGraphicalConceptMapRef().getLatestChangesStyleSheet();
          // (detect conflicts with default named StyleSheet in cmap...
          //  add the default NS copy of conflicing MSKeys)      
          namedSS = cmapComp.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
        }
        catch (Exception e) { }
        
        if (ss == null) ss = CMapEditPreferencesPanel._defaultStyleSheet;
        
        // copy relevant prefs (if any)...
        Enumeration e = ss.getAllKeysStartingWith("nlk.base.GraphicalConnection.");
        
        while (e.hasMoreElements())
        {
          String MSkey = (String) e.nextElement();
          
          // make sure that key is defined in this StyleSheet and not "in-turn by reference" to parent
          if (ss.getStyleSheetContainingKey(MSkey) == ss)
          {
            Object ssVal = ss.get(MSkey);
            if (ssVal != null)
              preferencedStyleSheet.put(MSkey, ssVal); // add to new StyleSheet
          }
          
          preferencedStyleSheet.setParent(ss.getParent());
        }
        
        // override preferences with default named StyleSheet if any...
        if (namedSS != null)
        {
          Enumeration eNamedSSMKs = 
            namedSS.getAllKeysStartingWith("nlk.base.GraphicalConnection.");
          
          while (eNamedSSMKs.hasMoreElements())
            preferencedStyleSheet.remove((String) eNamedSSMKs.nextElement());
          
          preferencedStyleSheet.setParent(namedSS);
        }          

        ss = preferencedStyleSheet;
      }
      else
      {
        ss = (StyleSheet) oldGC.getStyleSheet().copyForGUICutCopyPaste(null);
        
        // copy control points from...
        Enumeration e = oldGC.getControlPointRefs(); 
        
        // Each control point is wrapped in a new ExtPoint, so the two connections do not share
        // point objects.
        while (e.hasMoreElements())
          gc.addControlPointRef(new ExtPoint((Point) e.nextElement()));
      }
      
      // Style, then nodes and positions, are all set before the add event is posted, so listeners
      // see a complete connection.
      gc.setStyleSheet(ss); // apply preferenced or copied StyleSheet for new GraphicalConnection

      gc.setFirstGraphicalNodeRef(firstNode);
      gc.setFirstNodeConnectionPointPos(fromPos);

      gc.setSecondGraphicalNodeRef(secondNode);
      gc.setSecondNodeConnectionPointPos(toPos);

      // post ADD_* entity event so listeners can create respective command      
      CMapAddConnectionEvt evt = new CMapAddConnectionEvt(_thisMod);
      
      evt._actionId = actionId;
      evt._ge = gc;
      evt._cmapComp  = cmapComp;

      try
      {
        _core.postModuleEvt(evt);   
      }
      catch (Exception e)
      {
        System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
        e.printStackTrace();
      }
    }
    catch (Exception e)
    {
      System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
      e.printStackTrace();      
    }
    
    return gc;
  }

  protected static PageFormat _pageFormat = null;
  /**
   * Static, so these values are shared by every instance of this module.
   */
  protected static int iPgsWide = 1, iPgsHigh = 1;
  protected boolean _bLassoSelect = false;

  /** OpenResourceThread */
  public
  class OpenResourceThread extends Thread
  {
    GraphicalResourceLink _grl = null;
    ResourceLink _rl = null;
    ObjectId _pSvrId = null;
    ObjectId _pPrjId = null;
    CoreWnd _parent = null;

    public 
    OpenResourceThread(ResourceLink rl, ObjectId pSvrId,
                       ObjectId pPrjId, CoreWnd parent)
    {
      // Only the resource link is known here; run() passes a null graphical link.
      _grl = null;
      _rl = rl;
      _pSvrId = pSvrId;
      _pPrjId = pPrjId;
      _parent = parent;
    }

    public
    OpenResourceThread(GraphicalResourceLink grl,
                       ObjectId pSvrId, ObjectId pPrjId, CoreWnd parent)
    {
      _grl = grl;
      // grl must be non-null here, or the constructor throws.
      _rl  = _grl.getResourceLinkRef();
      _pSvrId = pSvrId;
      _pPrjId = pPrjId;
      _parent = parent;
    }

    public
    void run()
    {
      openResource(_grl, _rl, _pSvrId, _pPrjId, _parent);
    }
  }
  /**
   * Every read and write of _me, _dxy, _jvp and _bStop, both here and in run(), holds this lock.
   */
  private Boolean _bDragThreadLock = new Boolean(true);
  /** MyDragThread */
  public 
  class MyDragThread implements Runnable
  {
    public
    void start(CMapEvt me, Point dxy)
    {
      synchronized (_bDragThreadLock)
      {
        _me = me;
        _dxy = dxy;

        // _jvp is replaced only when the component has a scroll pane. Otherwise it keeps whatever
        // stop() or an earlier start() left.
        if (_me._cmapComp != null &&
            _me._cmapComp.getContainingScrollPane() != null)
        _jvp = _me._cmapComp.getContainingScrollPane().getViewport();

        _bStop = false;
      }
    }

    public
    void stop()
    {
      synchronized (_bDragThreadLock)
      {
        _bStop = true;
        _dxy = null;
        _me = null;
        _jvp = null;
      }
    }

    public
    void run()
    {
      // The loop never exits; stop() only idles it. It polls every 100 ms when stopped and every
      // 10 ms while dragging.
      long t = 100;
      for ( ; ; )
      {
        try
        {
          Thread.sleep(t);
        }
        catch (Exception e)
        {
        }

        synchronized (_bDragThreadLock)
        {
          if (_bStop)
          {
            t = 100;
            continue;
          }

          t = 10; // poll faster while dragging

          try
          {
            if (_jvp != null)
            {
              _me._cmapComp.getGraphicalConceptMapRef();
              Point vp = _jvp.getViewPosition();
              vp.x += _dxy.x; vp.y += _dxy.y;
              // Scrolling is clamped at the origin only.
              if (vp.x < 0) vp.x = 0;
              if (vp.y < 0) vp.y = 0;
              _jvp.setViewPosition(vp);
              
              // Moves the remembered mouse position by how far the view actually scrolled after
              // clamping, not by _dxy. For example, with _lastViewPos.x 0 and _dxy.x -5, vp.x
              // clamps to 0 and the mouse x stays put. All three fields must be non-null by now,
              // or the step throws and is only logged.
              _lastMousePosM1.x = _lastMousePos.x;
              _lastMousePosM1.y = _lastMousePos.y;
              _lastMousePos.x += vp.x - _lastViewPos.x;
              _lastMousePos.y += vp.y - _lastViewPos.y;
              _lastViewPos = vp;
            }
            
            if (_me != null)
            {
              // _dxy is in component pixels, while the events below hold map coordinates.
              Point mapDxy = _me._cmapComp.ComponentToMap(_dxy);
              
              // fixup _me in case of drag (movingX, movingY etc.)
              if (_me instanceof CMapModifyEntityCtrlPtEvt)
              {
                ((CMapModifyEntityCtrlPtEvt) _me)._x += mapDxy.x;
                ((CMapModifyEntityCtrlPtEvt) _me)._y += mapDxy.y;
              }
              else if (_me instanceof CMapUpdateNewConnectionEvt)
              {
                ((CMapUpdateNewConnectionEvt) _me)._pt.x += mapDxy.x;
                ((CMapUpdateNewConnectionEvt) _me)._pt.y += mapDxy.y;
              }
              else if (_me instanceof CMapUpdateDragSelectEvt)
              {
                ((CMapUpdateDragSelectEvt) _me)._x += mapDxy.x;
                ((CMapUpdateDragSelectEvt) _me)._y += mapDxy.y;
              }
              else if (_me instanceof CMapUpdateLassoSelectEvt)
              {
                ((CMapUpdateLassoSelectEvt) _me)._x += mapDxy.x;
                ((CMapUpdateLassoSelectEvt) _me)._y += mapDxy.y;
              }
              else if (_me instanceof CMapModifyEntityRelativeLocationEvt)
              {
                ((CMapModifyEntityRelativeLocationEvt) _me)._x = mapDxy.x;
                ((CMapModifyEntityRelativeLocationEvt) _me)._y = mapDxy.y;
              }
              
              // Reposts the same event every tick, so a drag keeps updating while the pointer sits
              // still at the edge.
              _core.postModuleEvt(_me);
            }
          }
          catch (Exception e)
          {
            System.out.println("stack trace in MyDragThread::run()");
            e.printStackTrace();
          }
        }
      }
    }
    
    protected Point _dxy = null;
    protected CMapEvt _me = null;
    protected boolean _bStop = true;
    protected JViewport _jvp = null;
  }

  /** Merge native GUI component. */
  public class MergeDLG extends CoreDialog implements ActionListener 
  {
    protected CMapComponent _cmc = null;
    protected JCheckBox jcbConcepts  = null;
    protected JCheckBox jcbLinkingPhrases = null;
    protected JCheckBox jcbDuplicateLabel = null;
    protected JTextArea   jtaInfo = null;
    protected JButton btnOk = null;
    protected JLabel jlConceptStar = null;
    protected JLabel jlLinkingPhraseStar = null;
    protected JLabel jlNoDuplicateStar = null;

    protected Vector vConcepts     = new Vector(5);
    protected Vector vLinkingPhrases    = new Vector(5);
    
    protected Hashtable htDuplicateConcepts     = new Hashtable(11);
    protected Hashtable htDuplicateLinkingPhrases   = new Hashtable(11);
    
    protected boolean _bDuplicates = false;

    public MergeDLG(CoreWnd parent, CMapComponent cmc)
    {
      // _i18N must be set before this dialog is built.
      super(parent, _i18N.getString("Merge_Dialog_Title"), true);
      _cmc = cmc;
      initDialog();
    }

    protected void initDialog() 
    {
      Font f = GeneralUtils.FONT_TAHOMA_11;

      JLabel jl = new JLabel(_i18N.getString("Merge_Dialog_Text"));
      jl.setFont(f);

      jtaInfo = new JTextArea(2, 20);
      // A null background makes the text area take its parent's background, so it reads as a
      // label.
      jtaInfo.setBackground(null);
      jtaInfo.setEditable(false);
      jtaInfo.setWrapStyleWord(true);
      jtaInfo.setLineWrap(true);
      jtaInfo.setFont(f);

      // The three spaces have the same width as " * ", so showing a star does not shift the
      // layout.
      jlConceptStar = new JLabel("   ");
      jlLinkingPhraseStar = new JLabel("   ");
      jlNoDuplicateStar = new JLabel("   ");
    
      // concept option
      jcbConcepts = new JCheckBox(_i18N.getString("Merge_Dialog_Concepts"));
      jcbConcepts.setFont(f);
      jcbConcepts.addActionListener(this);
      
      // LinkingPhrase option
      jcbLinkingPhrases = new JCheckBox(_i18N.getString("Merge_Dialog_LinkingPhrases"));
      jcbLinkingPhrases.setFont(f);
      jcbLinkingPhrases.addActionListener(this);
      
      // duplicate check option
      jcbDuplicateLabel = 
        new JCheckBox(_i18N.getString("Merge_Dialog_Duplicate_Labels"));
      jcbDuplicateLabel.setFont(f);
      jcbDuplicateLabel.addActionListener(this);
      
      // options buttons, Ok and cancel
      btnOk = new JButton(_i18N.getString("Merge_Dialog_Ok_Btn_Text"));
      btnOk.setFont(f);
      btnOk.setActionCommand("OK");
      btnOk.addActionListener(this);
      
      JButton btnCancel = new JButton(_i18N.getString("Merge_Dialog_Cancel_Btn_Text"));
      btnCancel.setFont(f);
      btnCancel.setActionCommand("CANCEL");
      btnCancel.addActionListener(this);
      
      // duplicate concepts
      _bDuplicates = getNodesToProcess(_cmc.getSelectedGraphicalEntitys());
      if (vConcepts.size() < 1 && vLinkingPhrases.size() < 1)
        _bDuplicates = getNodesToProcess(_cmc.getAllGraphicalEntitys());
    
      // enable/select the checkboxes
      if (vConcepts.size() > 1)            { jcbConcepts.setSelected(true); }
      else                                 { jcbConcepts.setSelected(false); jcbConcepts.setEnabled(false); }
    
      if (vLinkingPhrases.size() > 1)           { jcbLinkingPhrases.setSelected(true); }
      else                                 { jcbLinkingPhrases.setSelected(false); jcbLinkingPhrases.setEnabled(false); }

      jcbDuplicateLabel.setSelected(true); // announce duplicates
      
      JPanel outerPanel = new JPanel(new BorderLayout());
      outerPanel.setBorder(new EmptyBorder(13,13,13,13));
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(outerPanel);
      outerPanel.add(jl, BorderLayout.NORTH);
      
      Box innerBox = Box.createVerticalBox();
      innerBox.setBorder(new EmptyBorder(0,10,20,0));
      innerBox.add(Box.createVerticalStrut(10));
      Box b;
      b = Box.createHorizontalBox();
      b.add(Box.createHorizontalStrut(5));
      b.add(jcbConcepts);
      b.add(jlConceptStar);
      b.add(Box.createHorizontalGlue());
      innerBox.add(b);
      innerBox.add(Box.createVerticalStrut(5));

      b = Box.createHorizontalBox();
      b.add(Box.createHorizontalStrut(5));
      b.add(jcbLinkingPhrases);
      b.add(jlLinkingPhraseStar);
      b.add(Box.createHorizontalGlue());
      innerBox.add(b);
      innerBox.add(Box.createVerticalStrut(10));

      innerBox.add(new JSeparator(JSeparator.HORIZONTAL));
      innerBox.add(Box.createVerticalStrut(10));

      b = Box.createHorizontalBox();
      b.add(Box.createHorizontalStrut(5));
      b.add(jcbDuplicateLabel);
      b.add(jlNoDuplicateStar);
      b.add(Box.createHorizontalGlue());
      innerBox.add(b);
      innerBox.add(Box.createVerticalStrut(10));

      b = Box.createHorizontalBox();
      b.add(Box.createHorizontalStrut(5));
      b.add(jtaInfo);
      b.add(Box.createHorizontalStrut(5));
      innerBox.add(b);
      
      outerPanel.add(innerBox, BorderLayout.CENTER);

      b = Box.createHorizontalBox();
      b.add(Box.createHorizontalGlue());
      b.add(btnOk);
      b.add(Box.createHorizontalStrut(11));
      b.add(btnCancel);

      b.add(Box.createHorizontalGlue());
    
      outerPanel.add(b, BorderLayout.SOUTH);
    
      pack();
      setResizable(false);

      // Runs after every control exists, since it reads all three checkboxes and writes the stars.
      updateInfoArea();

      centerOnCoreWnd();
    }
    
    /**
    * generate Vector's for the given concepts and LinkingPhrases and there corresponding
    * Hastables for duplicate labels.
    * @param e Enumeration of nodes
    * @return true if any duplicate labels were found
    */
    protected boolean getNodesToProcess(Enumeration e)
    {
      // array for concepts and LinkingPhrases
      vConcepts.removeAllElements();
      vLinkingPhrases.removeAllElements();

      htDuplicateConcepts.clear();
      htDuplicateLinkingPhrases.clear();

      boolean bDuplicates = false;// flag for duplicates concepts or LinkingPhrases
      GraphicalNode gNode = null;
    
      while (e.hasMoreElements())
      {
        Object o = e.nextElement();
        if      (o instanceof GraphicalConcept)
        {
          vConcepts.add(o);
        
          // add to Hashtable by text if exists add this instance
          // to hashtable, else add new hashtable entry.
          String sText = ((GraphicalNode)o).getNodeLabel().toLowerCase().trim();
          // The flag becomes true at the second node with the same key. Each table value holds
          // every node sharing that label.
          if (htDuplicateConcepts.containsKey(sText))
          {
            Vector v = (Vector)htDuplicateConcepts.get(sText);
            v.add(o);
            bDuplicates = true;
          }
          else
          {
            Vector v = new Vector(5);
            htDuplicateConcepts.put(sText, v);
            v.add(o);
          }
        }
        else if (o instanceof GraphicalLinkingPhrase)
        {
          vLinkingPhrases.add(o);
        
          // add to Hashtable by text if exists add this instance
          // to hashtable, else add new hashtable entry.
          String sText = ((GraphicalNode)o).getNodeLabel();
          if (htDuplicateLinkingPhrases.containsKey(sText))
          {
            Vector v = (Vector)htDuplicateLinkingPhrases.get(sText);
            v.add(o);
            bDuplicates = true;
          }
          else
          {
            Vector v = new Vector(5);
            htDuplicateLinkingPhrases.put(sText, v);
            v.add(o);
          }
        }
      }
      // True if either kind has a duplicate label; the two kinds are not reported separately.
      return bDuplicates;
    }
    
    /**
    * Perfom the duplicate creation checks and dynamically change
    * the info area message.
    */
    public void updateInfoArea()
    {
      // With neither kind chosen, OK is disabled and stars mark both type boxes.
      if      ((!jcbConcepts.isSelected() && !jcbLinkingPhrases.isSelected()))
      {
        btnOk.setEnabled(false);
        jtaInfo.setText("* "+_i18N.getString("Merge_Dialog_Info_Select_Node_Type"));
        jlConceptStar.setText(" * ");
        jlLinkingPhraseStar.setText(" * ");
        jlNoDuplicateStar.setText("   ");
      }
      else if (_bDuplicates && jcbDuplicateLabel.isSelected())
      {
        btnOk.setEnabled(true);
        jlConceptStar.setText("   ");
        jlLinkingPhraseStar.setText("   ");
        jlNoDuplicateStar.setText("   ");
        if (jcbConcepts.isSelected() && jcbLinkingPhrases.isSelected())
        jtaInfo.setText(_i18N.getString("Merge_Dialog_Info_Merge_All_Matching_Nodes"));
        else if (jcbConcepts.isSelected())
        jtaInfo.setText(_i18N.getString("Merge_Dialog_Info_Merge_All_Matching_Concepts"));
        else if (jcbLinkingPhrases.isSelected())
        jtaInfo.setText(_i18N.getString("Merge_Dialog_Info_Merge_All_Matching_LingingPhrases"));
      }
      else if (!_bDuplicates && jcbDuplicateLabel.isSelected())
      {
        btnOk.setEnabled(false);
        jtaInfo.setText("* "+_i18N.getString("Merge_Dialog_Info_No_Matches_To_Merge"));
        jlConceptStar.setText("   ");
        jlLinkingPhraseStar.setText("   ");
        jlNoDuplicateStar.setText(" * ");
      }
      else if (!jcbDuplicateLabel.isSelected())
      {
        btnOk.setEnabled(true);
        jlConceptStar.setText("   ");
        jlLinkingPhraseStar.setText("   ");
        jlNoDuplicateStar.setText("   ");
        if (jcbConcepts.isSelected() && jcbLinkingPhrases.isSelected())
        jtaInfo.setText(_i18N.getString("Merge_Dialog_Info_Merge_All_Nodes"));
        else if (jcbConcepts.isSelected())
        jtaInfo.setText(_i18N.getString("Merge_Dialog_Info_Merge_All_Concepts"));
        else if (jcbLinkingPhrases.isSelected())
        jtaInfo.setText(_i18N.getString("Merge_Dialog_Info_Merge_All_LinkingPhrases"));
      }
    }
  }
}
