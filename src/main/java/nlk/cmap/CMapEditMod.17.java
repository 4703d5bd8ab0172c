package nlk.cmap;
import core.base.CoreDialog;
import core.base.Module;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.event.cmap.CMapMergeNodesEvt;
import nlk.util.CMapComponent;

public class CMapEditMod implements Module {

  protected Module _thisMod = this;

  protected ObjectId _actionId = null;

  public class MergeDLG extends CoreDialog implements ActionListener {

    /**
     * actionPerformed
     *
     * @param ae ActionEvent
     */
    public void actionPerformed (ActionEvent ae) {

      // Toggling a checkbox only refreshes the info text and returns early, so the dialog stays
      // open and nothing is queued.
      if (ae.getSource() instanceof JCheckBox) {
        updateInfoArea();
        return;
      }

      if (ae.getActionCommand().equalsIgnoreCase("OK")) {
        // One id is shared by every event queued from this OK click, so all merges from one
        // confirmation carry the same action id.
        ObjectId actionId = new ObjectId();

        Vector vNodes = null;
        Vector vLines = null;
        Vector vLabels = null;
        CMapMergeNodesEvt evt;
        //
        // merge duplicates only
        //
        if (jcbDuplicateLabel.isSelected()) {

          if (jcbConcepts.isSelected()) {
            // Hashtable enumeration order is unspecified, so the order of the queued events is not
            // fixed.
            for (Enumeration e = htDuplicateConcepts.elements(); e.hasMoreElements(); ) {
              vNodes = (Vector) e.nextElement();
              // A group needs at least two nodes to merge, so single-node groups are skipped.
              if (vNodes.size() > 1) {
                evt = new CMapMergeNodesEvt(CMapEditMod.this._thisMod);
                evt._actionId = actionId;
                evt._cmapComp = _cmc;
                // The first node of the group becomes the event's entity. The whole vector,
                // including that node, goes in as the nodes to merge.
                evt._ge = (GraphicalEntity) vNodes.elementAt(0);
                evt._vNodesToMerge = vNodes;

                _vEvents.add(evt);
              }
            } // for - htDuplicateConcepts
          } // if - jcbConcepts.isSelected

          if (jcbLinkingPhrases.isSelected()) {

            for (Enumeration e = htDuplicateLinkingPhrases.elements(); e.hasMoreElements(); ) {
              vNodes = (Vector) e.nextElement();
              if (vNodes.size() > 1) {
                evt = new CMapMergeNodesEvt(CMapEditMod.this._thisMod);
                evt._actionId = actionId;
                evt._cmapComp = _cmc;
                evt._ge = (GraphicalEntity) vNodes.elementAt(0);
                evt._vNodesToMerge = vNodes;

                _vEvents.add(evt);
              }
            } // for - htDuplicateLinkingPhrases
          } // if - jcbLinkingPhrases.isSelected
        } // if - jcbDuplicateLabel.isSelected
        else {
          // Without duplicate-label mode, all collected concepts are merged into one node.
          if (jcbConcepts.isSelected() && vConcepts.size() > 1) {
            evt = new CMapMergeNodesEvt(CMapEditMod.this._thisMod);
            evt._actionId = actionId;
            evt._cmapComp = _cmc;
            evt._ge = (GraphicalEntity) vConcepts.elementAt(0);
            evt._vNodesToMerge = vConcepts;

            _vEvents.add(evt);
          }

          if (jcbLinkingPhrases.isSelected() && vLinkingPhrases.size() > 1) {
            evt = new CMapMergeNodesEvt(CMapEditMod.this._thisMod);
            evt._actionId = actionId;
            evt._cmapComp = _cmc;
            evt._ge = (GraphicalEntity) vLinkingPhrases.elementAt(0);
            evt._vNodesToMerge = vLinkingPhrases;

            _vEvents.add(evt);
          }
        }
      } // if - "OK"

      // Every other button, not just OK, closes the dialog. _vEvents stays empty unless OK was
      // pressed.
      dispose();
    } // actionPerformed

    /** Merge events queued when the dialog is confirmed with OK */
    public Vector _vEvents = new Vector(5);

    protected CMapComponent _cmc = null;

    protected JCheckBox jcbConcepts = null;

    protected JCheckBox jcbLinkingPhrases = null;

    protected JCheckBox jcbDuplicateLabel = null;

    protected JTextArea jtaInfo = null;

    protected JButton btnOk = null;

    protected JLabel jlConceptStar = null;

    protected JLabel jlLinkingPhraseStar = null;

    protected JLabel jlNoDuplicateStar = null;

    protected Vector vConcepts = new Vector(5);

    protected Vector vLinkingPhrases = new Vector(5);

    protected Hashtable htDuplicateConcepts = new Hashtable(11);

    protected Hashtable htDuplicateLinkingPhrases = new Hashtable(11);

    protected boolean _bDuplicates = false;
  } // MergeDLG
} // CMapEditMod
