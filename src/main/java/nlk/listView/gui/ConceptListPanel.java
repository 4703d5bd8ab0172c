/*
 * Stacks an InsertConceptPanel on top of a NodeListPanel built on a ConceptTable. Node additions,
 * removals, label updates, selection listeners and selection queries are all forwarded to that
 * list pane.
 */
package nlk.listView.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.event.ListSelectionListener;

import nlk.base.Node;

public class ConceptListPanel extends JPanel
{

    public ConceptListPanel()
    {
        setLayout(new GridBagLayout());
        final GridBagConstraints g = new GridBagConstraints();

        g.anchor = GridBagConstraints.NORTH;
        g.fill = GridBagConstraints.BOTH;
        g.gridx = 0;
        g.gridy = 1;
        g.weightx = 1;
        // Row 1 with weighty 1 gives the list all extra vertical space.
        g.weighty = 1;

        add(_conceptListPane, g);

        g.anchor = GridBagConstraints.SOUTH;
        // The same constraints are reused, so gridx, fill and weightx carry over; weighty 0 keeps
        // the insert panel at its preferred height.
        g.weighty = 0;
        g.gridy = 0;
        add(_insertConceptPanel, g);
    }

    public void addNode(final Node node)
    {
        _conceptListPane.addNode(node);
    }

    public void removeNode(final Node node)
    {
        _conceptListPane.removeNode(node);
    }

    public void updateNode(final Node node, final String oldString)
    {
        _conceptListPane.updateNode(node, oldString);
    }

    public void addSelectionListener(final ListSelectionListener listener)
    {
        _conceptListPane.addSelectionListener(listener);
    }

    public Vector getSelectedNodes()
    {
        return _conceptListPane.getSelectedNodes();
    }

    private NodeListPanel _conceptListPane = new NodeListPanel(
            new ConceptTable());
    /**
     * Protected, so code in this package can reach the insert panel, for example to attach an
     * InsertConceptListener.
     */
    protected InsertConceptPanel _insertConceptPanel = new InsertConceptPanel();

} // end of class ConceptListPanel
