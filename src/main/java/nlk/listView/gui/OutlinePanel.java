package nlk.listView.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import nlk.base.ConceptMap;
import nlk.base.Node;
import nlk.base.Proposition;

/**
 * Panel that shows the ConceptMap as a PropositionTree. Change events are dropped until the tree
 * has been built for the first time.
 */
public class OutlinePanel extends JPanel
{
	//--------------------------------------------------------------------

	public OutlinePanel()
	{
		initComponents();
	}

	/**
	* Initialize the tree to reflect the contents of a ConceptMap.
	*/
	public void initializeTree(ConceptMap pCmap)
	{
		_cmapRef = pCmap;
	}

	//--------------------------------------------------------------------

	/**
	* Notification of the addition of a new proposition.
	* The parameter specifies the new proposition object that is
	* to be added as a new item in the PropositionTree.
	* @param pProp Proposition to be added.
	* @see nlk.base.Proposition
	*/
	public void addProposition(Proposition pProp)
	{
		// Events that arrive before the initialization are dropped, not queued: the tree then reads
		// the map with their changes in it.
		if (_forwardEvents)
		{
			_propTree.addProposition(pProp);
		}
	}

	/**
	* Notification to remove a proposition.
	* @param pProp Propsition to be removed.
	* @see nlk.base.Proposition
	*/
	public void removeProposition(Proposition pProp)
	{
		if (_forwardEvents)
		{
			_propTree.removeProposition(pProp);
		}
	}

	/**
	* Notifies the panel of the addition of a node to the ConceptMap.
	* @param pNode New node.
	* @see nlk.base.Node
	*/
	public void addNode(Node pNode)
	{
		if (_forwardEvents)
		{
			_propTree.addNode(pNode);
		}
	}

	/**
	* Notifies the panel of the removal of a node from the ConceptMap.
	* @param pNode Removed node.
	* @see nlk.base.Node
	*/
	public void removeNode(Node pNode)
	{
		if (_forwardEvents)
		{
			_propTree.removeNode(pNode);
		}
	}

	/**
	* Notifies the panel of the text modification of a Node
	* object in the tree.
	* @param pNode Modified node.
	* @param pOldText Old node text.
	* @see nlk.base.Node
	*/
	public void nodeTextChanged(Node pNode, String pOldText)
	{
		if (_forwardEvents)
		{
			_propTree.nodeTextChanged(pNode, pOldText);
		}
	}

	//--------------------------------------------------------------------

	/**
	* Add selection listener to the tree.
	* @param pListener Object implementing the TreeSelectionListener interface.
	* @see javax.swing.event.TreeSelectionListener
	*/
	public void addSelectionListener(TreeSelectionListener pListener)
	{
		_propTree.addTreeSelectionListener(pListener);
	}

	/**
	* Remove a selection listener to the tree.
	* @param pListener Object implementing the TreeSelectionListener interface.
	* @see javax.swing.event.TreeSelectionListener
	*/
	public void removeSelectionListener(TreeSelectionListener pListener)
	{
		_propTree.removeTreeSelectionListener(pListener);
	}

	//--------------------------------------------------------------------

	private void initComponents()
	{
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("cmap");
		_propTree = new PropositionTree(new DefaultTreeModel(rootNode));
		_propTree.setBorder(BorderFactory.createLineBorder(Color.white,1));

		_propTreeScrollPane = new JScrollPane(_propTree);
		_propTreeScrollPane.setVerticalScrollBarPolicy(
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		_propTreeScrollPane.setHorizontalScrollBarPolicy(
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		setLayout(new BorderLayout());
		add(_propTreeScrollPane, BorderLayout.CENTER);

		setVisible(true);

		// The first time the panel is shown, the tree is initialized
		// from the ConceptMap on the event thread, queued by a background
		// thread; events are only forwarded to the tree after that.
		addComponentListener(new ComponentAdapter()
		{
			// The listener removes itself at once, so the initializer runs on the first showing
			// only.
			public void componentShown(ComponentEvent pEvent)
			{
				// If no ConceptMap was set through initializeTree, _cmapRef is still null when
				// initialize is called.
				pEvent.getComponent().removeComponentListener(this);

				if (!_forwardEvents)
				{
					// The thread queues the building of the tree on the event thread, behind the
					// events already waiting there. The map changes arrive on the event thread
					// too, so each one comes before the tree reads the map or after the flag is
					// set.
					Thread t = new Thread()
					{
						public void run()
						{
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									_propTree.initialize(_cmapRef);
									_forwardEvents = true;
								}
							});
						}
					};

					// Set the name of the thread.
					t.setName("OutlinePanel-TreeInitializerThread["
						+ t.getName()
						+ "]");

					// Start the thread.
					t.start();
				}
			}
		});
	}

	//--------------------------------------------------------------------

	/** Determines if events received by this component are forwarded. */
	private boolean _forwardEvents = false;

	/** Tree representing the propositions in the ConceptMap. */
	private PropositionTree _propTree;

	/** Container for the proposition tree. */
	private JScrollPane _propTreeScrollPane;

	/** Refernce to the ConceptMap to be represented by the outline. */
	private ConceptMap _cmapRef = null;
}
