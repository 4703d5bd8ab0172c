package nlk.presentation;

import core.base.CoreWnd;
import core.util.SysUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import nlk.annotate.AnnotateEntity;
import nlk.annotate.AnnotateGraphicalEntity;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.ObjectId;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;

public class PresentationTree extends JTree implements DropTargetListener, DragSourceListener, DragGestureListener
{

	public PresentationTree(PresentationMod module, CoreWnd cwnd)
	{
		///////////////////////////////////////////
		//
		// Tree Setup Follows
		//
		///////////////////////////////////////////

		setUI(new SimpleTreeUI());
		// Moving focus away commits an edited slide name instead of discarding it.
		this.setInvokesStopCellEditing(true);

		_module = module;

		_cwnd = cwnd;
		_cmc = null;
		// With a window that is not a map component window, _cmc stays null and every method that
		// reads the map selection fails.
		if (_cwnd != null && _cwnd instanceof CMapComponentWndInterface)
			_cmc = ((CMapComponentWndInterface)_cwnd).getCMapComponentInFocus();

		_rootNode = new PresTreeNode(_module._i18n.getString("EmptyPresentation"));
		_treeModel = new DefaultTreeModel(_rootNode);
		setModel(_treeModel);

		setShowsRootHandles(true);
		setExpandsSelectedPaths(false);
		setScrollsOnExpand(true);

		putClientProperty("JTree.lineStyle", "None");

		addMouseListener(new treeMouseListener());

		LayoutTreeCellRenderer renderer = new LayoutTreeCellRenderer();
		renderer.setIcon(_slideIcon);
		setCellRenderer(renderer);
		setCellEditor(new LayoutTreeCellEditor(_thisTree, renderer));
		setEditable(true);

		// Setup Tree for Drag and Drop
		this.setTransferHandler(null);
		this.setDragEnabled(false);

		// To receive drop even from outside Tree
		setDropTarget(new DropTarget(this, this));

		// To initiate drag events on Nodes
		(DragSource.getDefaultDragSource()).createDefaultDragGestureRecognizer(
		    this, DnDConstants.ACTION_COPY_OR_MOVE, this);
	}

	///*********************************************
	/// Public Functions Follow
	///*********************************************

	public void setSelectedPresentation(Presentation presentation)
	{
		_rootNode.removeAllChildren();

		Enumeration slideEnum = presentation.elements();

		PresTreeNode slideNode = null;
		PresTreeNode graphElementNode = null;
		Slide slide = null;
		GraphicalEntity entity = null;
		ObjectId entityId = null;

		while (slideEnum.hasMoreElements())
		{
			slide = (Slide)slideEnum.nextElement();
			slideNode = new PresTreeNode(slide);
			_rootNode.add(slideNode);

			// For each slide, iterate over the graphical entitys which make up that slide
			for (Enumeration entityEnum = slide.elements(); entityEnum.hasMoreElements();)
			{
				entityId = (ObjectId)entityEnum.nextElement();
				// Each slide stores only entity ids, so the nodes are rebuilt from the entities
				// the focused map component returns for those ids.
				entity = _cmc.getGraphicalEntity(entityId);
				graphElementNode = new PresTreeNode(entity);
				slideNode.add(graphElementNode);
			}
		}

		// set root tree node visibility
		if (_rootNode.isLeaf())
			setRootVisible(true);
		else
			setRootVisible(false);

		// reload tree
		_treeModel.reload(_rootNode);

		// expand root node
		_thisTree.setSelectionRow(-1);
		_thisTree.expandPath(new TreePath(_rootNode.getPath()));

		_currentPres = presentation;
	}

	public Slide addSlidePlus()
	{
		return this.addSlide(true);
	}

	public Slide addSlide()
	{
		return this.addSlide(false);
	}

	public Slide addSlide(boolean bCopyCurrentSlide)
	{
		Slide newSlide = new Slide();

		// get default slide name
		newSlide.setName(_module._i18n.getString("Default_Slide_Name"));

		// create slide node
		PresTreeNode slideNode = new PresTreeNode(newSlide);

		PresTreeNode selSlideNode = null;
		int selSlideNodeIndex = -1;
		PresTreeNode selSlideNodeChild = null;

		Enumeration slides = _rootNode.children();

		// find largest index slide node which is selected
		while (slides.hasMoreElements())
		{
			selSlideNodeChild = (PresTreeNode)slides.nextElement();
			// When several slides are selected, the one with the highest index is used, so the new
			// slide goes right after the last selected slide.
			if (isPathSelected(new TreePath(selSlideNodeChild.getPath())))
			{
				if (_rootNode.getIndex(selSlideNodeChild) > selSlideNodeIndex)
				{
					selSlideNode = selSlideNodeChild;
					selSlideNodeIndex = _rootNode.getIndex(selSlideNodeChild);
				}
			}
		}

		GraphicalEntity currEntity = null;
		Enumeration selEntities = null;

		// add nodes and elements from the existing slide if this flag is set
		if (bCopyCurrentSlide && selSlideNode != null)
		{
			Enumeration currSlideGraphEntitys = selSlideNode.children();

			while (currSlideGraphEntitys.hasMoreElements())
			{
				currEntity = (GraphicalEntity)((DefaultMutableTreeNode)currSlideGraphEntitys.nextElement()).getUserObject();
				slideNode.add(new PresTreeNode(currEntity));
				newSlide.add(currEntity.getId());
			}
		}

		// Add selected elements
		selEntities = _cmc.getSelectedGraphicalEntitys();
		while (selEntities.hasMoreElements())
		{
			GraphicalEntity nextEntity = (GraphicalEntity)selEntities.nextElement();

			// all valid one of the GraphicalEntity Types
			if (isValidSlideElement(nextEntity))
			{
				// Check to see if the slide already has the GraphicalEntity
				if (!newSlide.contains(nextEntity.getId()))
				{
					slideNode.add(new PresTreeNode(nextEntity));
					newSlide.add(nextEntity.getId());
				}
			}
		}

		// add the slide and the slide node
		try
		{
			// insert slide at index after currently selected slide - else add to end of presentation
			if (selSlideNodeIndex == -1 || selSlideNodeIndex >= _currentPres.size())
			{
				_currentPres.add(newSlide);
				SwingUtilities.invokeLater(new InsertNodeRunnable(slideNode, _rootNode, _rootNode.getChildCount(), true));
			}
			else
			{
				_currentPres.insertAt(newSlide, selSlideNodeIndex + 1);
				SwingUtilities.invokeLater(new InsertNodeRunnable(slideNode, _rootNode, selSlideNodeIndex + 1, true));
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// The root row shows only while the presentation is empty, because its label is the
		// empty-presentation text.
		_thisTree.setRootVisible(false);

		// Notify MOdule that Presentation has been changed somehow
		_module.postPresModified(_cmc);

		return newSlide;  // return the new slide
	}

	/**
	* Called to add selected view elements to the currently selected presentation slides. Will not duplicate entities on a slide
	*
	* @return Hashtable of inserted entity ids per slide id, or null if no slide is selected
	*/
	public Hashtable insertIntoSlides()
	{
		TreePath[] slidePaths = this.getSelectionPaths();

		if (slidePaths == null || slidePaths.length < 1)
			return null;

		// Create a list of current slides
		Vector slideNodes = null;
		slideNodes = new Vector(slidePaths.length);
		for (int ndx = 0; ndx < slidePaths.length; ndx++)
		{
			DefaultMutableTreeNode compNode = (DefaultMutableTreeNode)slidePaths[ndx].getLastPathComponent();

			if (compNode.getUserObject() instanceof Slide)
			{
				slideNodes.add(compNode);
			}
		}
		if (slideNodes.isEmpty()) return null;

		// add the elements to each selected slide
		Enumeration slectedEntities = _cmc.getSelectedGraphicalEntitys();
		GraphicalEntity currEntity = null;
		Hashtable resultVector = null;
		Enumeration slideEnum = null;
		Vector slideEntItems = null;

		// *** Create a return value for the hash table
		resultVector = new Hashtable(slideNodes.size());

		while (slectedEntities.hasMoreElements())
		{
			currEntity = (GraphicalEntity)slectedEntities.nextElement();

			if (!isValidSlideElement(currEntity)) continue;

			// *** Add the entity to each selected slide
			slideEnum = slideNodes.elements();

			while (slideEnum.hasMoreElements())
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)slideEnum.nextElement();
				Slide slide = (Slide)node.getUserObject();

				// check if slide contains object id
				if (slide.contains(currEntity.getId()))
					continue;

				// add slide to list of slides with inserted objects
				slideEntItems = (Vector)resultVector.get(slide.getId());
				if (slideEntItems == null)
				{
					slideEntItems = new Vector(5);
					// Slides that gained nothing get no entry in the result.
					resultVector.put(slide.getId(), slideEntItems);
				}
				slideEntItems.add(currEntity.getId());

				// add entity to the slide
				slide.add(currEntity.getId());

				// add node to slide tree nodef
				PresTreeNode insertNode = new PresTreeNode(currEntity);
				SwingUtilities.invokeLater(new InsertNodeRunnable(insertNode, node, node.getChildCount(), false));
			}  // end while for each slide
		}  // end while for each view element

		// Notify MOdule that Presentation has been changed somehow
		_module.postPresModified(_cmc);

		// *** return information about the inserted elements
		return resultVector;
	}

	/**
	* Called to appropriately modify all of the slides in a presentation based on selected objects from the view
	* Removes objects from selected slides which are no longer selected, and add objects which are now
	* selected to selected slides.
	*
	* @return Hashtable of slides that were updated
	*/
	public Hashtable updateSlides()
	{
		TreePath[] slidePaths = this.getSelectionPaths();

		if (slidePaths == null || slidePaths.length < 1)
			return null;

		// Create a list of current slides
		Vector slideNodes = null;
		slideNodes = new Vector(slidePaths.length);
		Vector graphEntityNodes = new Vector(11);
		Vector excludedEntites = null;

		// *** Create a return value for the hash table
		Hashtable resultVector = null;
		resultVector = new Hashtable(slideNodes.size());

		// The result of this call is unused; the selection is fetched again below once the slides
		// have been cleared.
		_cmc.getSelectedGraphicalEntitys();
		int ndx = 0;

		// Remove all entities, get them out of the slides and into the tree
		for (ndx = 0; ndx < slidePaths.length; ndx++)
		{
			DefaultMutableTreeNode compNode = (DefaultMutableTreeNode)slidePaths[ndx].getLastPathComponent();

			// check for slide
			if (compNode.getUserObject() instanceof Slide)
			{
				slideNodes.add(compNode);

				// create vector to store items removed from slide
				excludedEntites = new Vector(compNode.getChildCount());

				// remove entities and add to our entity list
				for (Enumeration slideEntNodeEnum = compNode.children();
				     slideEntNodeEnum.hasMoreElements();
				         )
				{
					DefaultMutableTreeNode currNode = (DefaultMutableTreeNode)slideEntNodeEnum.nextElement();
					graphEntityNodes.add(currNode);

					GraphicalEntity graphEnt = (GraphicalEntity)currNode.getUserObject();
					excludedEntites.add(graphEnt.getId());
				}

				// remove all items from slide
				((Slide)compNode.getUserObject()).removeAll();

				// add slide items to list of removed items
				resultVector.put(((Slide)compNode.getUserObject()).getId(), excludedEntites);
			}
		}

		// Exit if no slide nodes are selected
		if (slideNodes.isEmpty()) return null;

		Enumeration slectedEntities = _cmc.getSelectedGraphicalEntitys();
		GraphicalEntity currEntity = null;
		Enumeration slideEnum = null;
		Slide nextSlide = null;

		// *** We now have all selected slides cleared ***
		// add selected entites to selected slides
		while (slectedEntities.hasMoreElements())
		{
			currEntity = (GraphicalEntity)slectedEntities.nextElement();

			if (!isValidSlideElement(currEntity))
				continue;

			// *** Add the entity to each selected slide
			slideEnum = slideNodes.elements();

			while (slideEnum.hasMoreElements())
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)slideEnum.nextElement();
				nextSlide = (Slide)node.getUserObject();

				// add entity to the slide
				nextSlide.add(currEntity.getId());
				PresTreeNode insertNode = new PresTreeNode(currEntity);
				// Index -1 always appends, so entities end up in the order the view reports them
				// as selected.
				SwingUtilities.invokeLater(new InsertNodeRunnable(insertNode, node, -1, false));
			}  // end while for each slide
		}  // end while for each view element

		// remove old un-needed tree nodes from tree
		Enumeration treeNodeEnum = graphEntityNodes.elements();
		while (treeNodeEnum.hasMoreElements())
		{
			DefaultMutableTreeNode oldGraphNode = (DefaultMutableTreeNode)treeNodeEnum.nextElement();
			// These removals run after the inserts queued above, so the freshly added nodes
			// survive while every node that was under the slides before is dropped.
			SwingUtilities.invokeLater(new RemoveNodeRunnable(oldGraphNode));
		}

		// Notify MOdule that Presentation has been changed somehow
		_module.postPresModified(_cmc);
		return resultVector;
	}

	/**
	* Called to remove selected presentation elements from their respective slides
	* or, if a selected element is a Slide, then the Slide is removed .
	*
	* @return Vector of removed slides and {slide id, entity id} pairs
	*/
	public Vector removeNodes()
	{
		Vector returnVector = null;
		DefaultMutableTreeNode currNode = null, parentNode = null;

		TreePath[] slidePaths = this.getSelectionPaths();
		if (slidePaths == null || slidePaths.length <= 0) return new Vector(0);

		returnVector = new Vector(slidePaths.length);

		// *** First Go through looking for slide entries and remove them
		//
		for (int ndx = 0; ndx < slidePaths.length; ndx++)
		{
			Serializable slideEntry = null;

			currNode = (DefaultMutableTreeNode)slidePaths[ndx].getLastPathComponent();

			if (currNode.getUserObject() instanceof Slide)
			{
				slideEntry = (Serializable)currNode.getUserObject();
				_currentPres.remove(slideEntry);
				SwingUtilities.invokeLater(new RemoveNodeRunnable(currNode));
				// The whole Slide is returned, while entity removals below are returned as {slide
				// id, entity id} pairs.
				returnVector.add(currNode.getUserObject());
			}
		}

		// *** Now go through and remove all the GraphicalEntitys

		Slide parentSlide = null;
		Serializable graphEntry = null;

		for (int ndx = 0; ndx < slidePaths.length; ndx++)
		{
			parentNode = null;
			currNode = (DefaultMutableTreeNode)slidePaths[ndx].getLastPathComponent();

			// If the selected node is a graph element then we need to get the parent Slide
			if (currNode.getUserObject() instanceof GraphicalEntity)
			{
				parentNode = (DefaultMutableTreeNode)currNode.getParent();

				// check to see if the parent node is in the tree
				if (_rootNode.isNodeDescendant(parentNode))
				{
					SwingUtilities.invokeLater(new RemoveNodeRunnable(currNode));

					// Remove the entry from the Presentation
					if (parentNode.getUserObject() instanceof Slide)
					{
						graphEntry = (Serializable)((GraphicalEntity)currNode.getUserObject()).getId();
						parentSlide = (Slide)parentNode.getUserObject();
						parentSlide.remove(graphEntry);

						ObjectId[] info = new ObjectId[2];
						info[0] = parentSlide.getId();
						info[1] = (ObjectId)graphEntry;
						returnVector.add(info);
					}
				}
			}
		}

		_module.postPresModified(_cmc);
		return returnVector;
	}

	public boolean isValidSlideElement(Object element)
	{
		// Only concept map nodes, connections and annotations may go on a slide; other entity
		// kinds are skipped.
		if (element instanceof Slide)
			return true;
		else if (element instanceof GraphicalNode)
			return true;
		else if (element instanceof GraphicalConnection)
			return true;
		else if (element instanceof AnnotateGraphicalEntity)
			return true;
		return false;
	}

	public void startEditingNode()
	{
		TreePath editnode = this.getSelectionPath();
		PresTreeNode editPresNode = null;

		// With nothing selected, getSelectionPath returns null and there is nothing to edit.
		if (editnode == null || !(editnode.getLastPathComponent() instanceof PresTreeNode))
			return;

		editPresNode = (PresTreeNode)editnode.getLastPathComponent();

		// Only slides are editable, so move the selection to the parent slide
		if (editPresNode.getUserObject() instanceof GraphicalEntity)
		{
			// Only slide names can be edited, so the selection moves from an entity to its parent
			// slide first.
			editPresNode = (PresTreeNode)editPresNode.getParent();
			setSelectionPath(new TreePath(editPresNode.getPath()));
		}

		startEditingAtPath(getSelectionPath());

	}

	///*********************************************
	/// Drag and drop related overrides follow
	///*********************************************

	public void dragGestureRecognized(DragGestureEvent evt)
	{
		Point ploc = evt.getDragOrigin();
		TreePath tp = _thisTree.getPathForLocation(ploc.x, ploc.y);
		TreePath[] multTP = _thisTree.getSelectionPaths();

		if (tp == null || multTP == null) return;

		DefaultMutableTreeNode movintTN = null;

		// Make sure user is dragging based on valid path.
		// Test catches strange internal exceptions
		try
		{
			movintTN = (DefaultMutableTreeNode)tp.getLastPathComponent();
		}
		catch (Exception e)
		{
		}

		if (movintTN == null)
		{
			return;
		}

		// determine sub-component of tree model
		DefaultMutableTreeNode parentTN = (DefaultMutableTreeNode)tp.getParentPath().getLastPathComponent();
		Vector orderedNodes = new Vector(multTP.length);
		Vector orderedNodeKeys = new Vector(multTP.length);
		// Slot 0 holds the source parent and slot 1 the ordered dragged nodes; drop() reads them
		// by these positions, and a null value means no drag from this tree is active.
		_vDnDContents = new Vector(5);
		_vDnDContents.add(parentTN);        // Store parent node
		_vDnDContents.add(orderedNodes);    // reference for pasting

		DefaultMutableTreeNode currNode = null;
		Integer ndxNode = null;

		// pick the display order indexes
		for (int ndx = 0; ndx < multTP.length; ndx++)
		{
			// Only selected rows sharing the parent of the row under the pointer are dragged, so
			// one drag never mixes slides with entities or entities from different slides.
			if (multTP[ndx].getParentPath() == tp.getParentPath())
			{
				currNode = (DefaultMutableTreeNode)multTP[ndx].getLastPathComponent();
				ndxNode = new Integer(parentTN.getIndex(currNode));

				// Keep the nodes sorted by their index under the parent
				boolean bAdded = false;
				// Insertion sort by child index, so the dragged nodes keep their on-screen order
				// whatever order the selection paths come in.
				for (int ndx2 = 0; ndx2 < orderedNodes.size(); ndx2++)
				{
					if (((Integer)orderedNodeKeys.elementAt(ndx2)).intValue() > ndxNode.intValue())
					{
						orderedNodeKeys.insertElementAt(ndxNode, ndx2);
						orderedNodes.insertElementAt(currNode, ndx2);
						bAdded = true;
						break;
					}
				}
				if (!bAdded)
				{
					orderedNodeKeys.add(ndxNode);
					orderedNodes.add(currNode);
				}
			}  // end if checking to see if node is on this branch of the tree
		}

		// Drag can be cancelled here if no relative path
		if (orderedNodes.isEmpty())
		{
			_vDnDContents = null;
			return;
		}

		PresTransferable transferableTN = new PresTransferable();
		try
		{
			// The transferable only carries a marker; the real payload stays in the field above,
			// so drops are accepted only as local transfers.
			evt.startDrag(null, transferableTN, this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void dragDropEnd(DragSourceDropEvent evt)
	{
		// Cleared on every drag end, dropped or not, so dragOver rejects later external drags.
		_vDnDContents = null;
	}

	public void dragEnter(DragSourceDragEvent evt)
	{
		// The literals 1 and 2 match DnDConstants.ACTION_COPY and ACTION_MOVE.
		if ((_vDnDContents == null) ||
		    (evt.getSource() == this && (evt.getUserAction() == 1 || (evt.getUserAction() == 2))))
		{
			evt.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
		}
		else
		{
			evt.getDragSourceContext().setCursor(null);
		}
	}

	public void dragExit(DragSourceEvent evt)
	{
		evt.getDragSourceContext().setCursor(null);
	}

	public void dragOver(DragSourceDragEvent evt)
	{
	}

	public void dropActionChanged(DragSourceDragEvent evt)
	{
	}

	/**
	 * @param evt DropTargetEvent
	 */
	public void drop(DropTargetDropEvent evt)
	{
		// Drops from outside the tree are refused because the dragged nodes are only known through
		// the field filled by the drag gesture.
		if (!evt.isLocalTransfer() || _vDnDContents == null)
		{
			evt.rejectDrop();
			return;
		}

		Transferable tr = evt.getTransferable();

		if (tr == null || !tr.isDataFlavorSupported(PRES_TRANS_FLAVOR))
		{
			evt.rejectDrop();
			return;
		}

		Point ploc = evt.getLocation();
		TreePath tp = _thisTree.getPathForLocation(ploc.x, ploc.y);

		if (tp != null)
		{
			// A drop on an entity row is redirected to its parent slide, so the target is always a
			// slide row.
			if (tp.getParentPath().getLastPathComponent() != _rootNode)
				tp = tp.getParentPath();
		}
		if (tp == null)
		{
			// A drop on empty space targets the last slide.
			tp = new TreePath(((DefaultMutableTreeNode)_rootNode.getLastChild()).getPath());
			if (tp == null)
			{
				evt.rejectDrop();
				return;
			}
		}

		DefaultMutableTreeNode dropTarget = (DefaultMutableTreeNode)tp.getLastPathComponent();
		DefaultMutableTreeNode destParent = null, currSelParent = null;
		DefaultMutableTreeNode currSelNode = null;

		Vector draggedNodes = (Vector)_vDnDContents.elementAt(1);

		// Reject dropping onto the dragged nodes' own parent or onto a dragged node
		if (dropTarget == _vDnDContents.elementAt(0) || draggedNodes.contains(dropTarget))
		{
			// Reject Drop
			evt.rejectDrop();
			return;
		}

		// Handle the dropping of user objects from the tree
		else
		{
			Serializable slideEntry = null;
			Serializable graphEntry = null;
			Slide parentSlide = null;
			destParent = dropTarget;

			// remove the dragged objects from their presentation or slide and from the tree
			for (Enumeration sels = draggedNodes.elements(); sels.hasMoreElements();)
			{
				currSelNode = (DefaultMutableTreeNode)sels.nextElement();

				currSelParent = (DefaultMutableTreeNode)currSelNode.getParent();
				if (currSelParent == _rootNode)
					currSelParent = null;
				// removing slide from the presentation

				slideEntry = (Serializable)currSelNode.getUserObject();

				if (slideEntry instanceof GraphicalEntity)
					slideEntry = ((GraphicalEntity)slideEntry).getId();

				if (currSelParent == null)
				{
					_currentPres.remove(slideEntry);
				}
				else
				{
					// removing graph element from the slide
					parentSlide = (Slide)currSelParent.getUserObject();

					// Remove the entry from the Presentation
					graphEntry = (Serializable)slideEntry;
					parentSlide.remove(graphEntry);
				}

				// Only the tree node removal is deferred; the model edits above and the
				// reinsertion below happen immediately, and the queued insert runs after this
				// removal.
				SwingUtilities.invokeLater(new RemoveNodeRunnable(currSelNode));
			}

			int dropIndex = 0;

			// reinsert the dragged objects at the drop target
			Enumeration selectedNodes = draggedNodes.elements();

			// insert the moved slides
			if (_vDnDContents.elementAt(0) == _rootNode)
			{
				// The index is read while the dragged slides are still children of the root,
				// because their tree removal is still queued; the slides land before the drop
				// target.
				dropIndex = _rootNode.getIndex(destParent);

				while (selectedNodes.hasMoreElements())
				{
					currSelNode = (DefaultMutableTreeNode)selectedNodes.nextElement();
					slideEntry = (Slide)currSelNode.getUserObject();
					// An index past the end appends, so a drop below the last slide still
					// succeeds.
					if (dropIndex > _currentPres.size())
						_currentPres.add((Slide)slideEntry);
					else
						_currentPres.insertAt((Slide)slideEntry, dropIndex);

					SwingUtilities.invokeLater(new InsertNodeRunnable(currSelNode, _rootNode, dropIndex, _thisTree.isExpanded(new TreePath(currSelNode.getPath()))));
					dropIndex++;
				}
			}
			else  // insert the moved graph elements
			{
				Slide destSlide = (Slide)destParent.getUserObject();
				GraphicalEntity currGraphElement = null;

				while (selectedNodes.hasMoreElements())
				{
					currSelNode = (DefaultMutableTreeNode)selectedNodes.nextElement();
					currGraphElement = (GraphicalEntity)currSelNode.getUserObject();

					// add graphical element if it does not exist add it to the slide and the tree
					if (!destSlide.contains(currGraphElement.getId()))
					{
						destSlide.add(currGraphElement.getId());
						// The same node object is re-inserted under the destination; its queued
						// removal from the old parent runs first because it was queued earlier.
						SwingUtilities.invokeLater(new InsertNodeRunnable(currSelNode, destParent, destParent.getChildCount(), false));
					}
				}  // end while for each selected node
			}  // end if else checking for slide or linked node

			// send a completed drop
			evt.dropComplete(true);
			_module.postPresModified(_cmc);
			return;
		}
	}

	public void dragEnter(DropTargetDragEvent evt)
	{
	}

	public void dragExit(DropTargetEvent evt)
	{
	}

	public void dragOver(DropTargetDragEvent evt)
	{
		if (_vDnDContents == null)
			evt.rejectDrag();
		else
			evt.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
	}

	public void dropActionChanged(DropTargetDragEvent evt)
	{
	}

	///********************************************
	/// Local (protected/private) member variables
	///********************************************

	protected CMapComponent _cmc = null;
	protected Presentation _currentPres;
	protected PresentationTree _thisTree = this;
	protected PresentationMod _module;
	protected DefaultTreeModel _treeModel;
	protected PresTreeNode _rootNode;
	protected CoreWnd _cwnd;

	protected DropTarget TreeTarget;

	protected Vector _vDnDContents = null;

	protected boolean bDragging = false;
	
	protected final static ImageIcon _slideIcon = PresentationBuilderPanel.loadImageIcon("slide.gif");
	protected final static ImageIcon _conceptIcon = PresentationBuilderPanel.loadImageIcon("concept.gif");
	protected final static ImageIcon _linkingPhraseIcon = PresentationBuilderPanel.loadImageIcon("linking.gif");
	protected final static ImageIcon _connectionIcon = PresentationBuilderPanel.loadImageIcon("connection.gif");
	protected final static ImageIcon _annotationIcon = PresentationBuilderPanel.loadImageIcon("annotation.jpg");

	///********************************************
	/// Non-Static Inner Classes
	///********************************************

	//// --Inner-Class-- 
	// Description: Mouse listener controlling what gets selected on a click
	//  and showing the popup menu on a right click.
	private class treeMouseListener extends MouseAdapter
	{
		/**
		 * @param evt MouseEvent
		 */
		public void mousePressed(MouseEvent evt)
		{
			if (!_thisTree.isEditable()) return;

			int x = evt.getX();
			int y = evt.getY();
			TreePath ptp = getPathForLocation(x, y);

			if (SysUtils.isRightClick(evt))
			{
				// A right click on an unselected row selects only that row, so the popup acts on
				// the clicked row.
				if (!isPathSelected(ptp))
				{
					setSelectionPath(ptp);
				}
				// Call the Module to create the desired popup based on selected object type
				_module._core.createPopup(_cwnd, null, "PresentationPopup", evt.getComponent(), evt.getX(), evt.getY());
			}
			else
			{
				// A plain click on empty space clears the selection.
				if (ptp == null && !SysUtils.isMultiSelect(evt))
				{
					setSelectionRow(-1);
				}
			}
		}
	}

	static protected Font _SelectedFont = null;
	static protected Font _RegularFont = null;

	//// --Inner-Class--
	// Renders presentation nodes with slide numbers, a bold font for selected nodes
	// and an icon matching the type of the node's object.
	protected class LayoutTreeCellRenderer extends DefaultTreeCellRenderer
	{
		public LayoutTreeCellRenderer()
		{
		}

		public Component getTreeCellRendererComponent(
		    JTree tree,
		    Object value,
		    boolean sel,
		    boolean expanded,
		    boolean leaf,
		    int row,
		    boolean hasFocus
		    )
		{
			Object userObj = ((DefaultMutableTreeNode)value).getUserObject();
			String nodeText = value.toString();

			// Append slide number.
			if (userObj != null && userObj instanceof Slide)
			{
				// Slide numbers come from the node's position under its parent, counting from 1,
				// so the first slide shows as "1 name".
				if (((DefaultMutableTreeNode)value).getParent() != null)
				{
					int ndx = ((DefaultMutableTreeNode)value).getParent().getIndex((DefaultMutableTreeNode)value);
					if (ndx >= 0)
					{
						ndx++;
						nodeText = "" + ndx + " " + nodeText;
					}
				}
			}

			super.getTreeCellRendererComponent(tree, nodeText, sel, expanded, leaf, row, hasFocus);

			// Give the renderer a fixed size
			Dimension dm = new Dimension(230, 20);
			setSize(dm);
			setPreferredSize(dm);
			setMinimumSize(dm);

			// set border and background selection
			setBorderSelectionColor(Color.WHITE);
			setBackgroundSelectionColor(Color.WHITE);
			setTextSelectionColor(Color.BLACK);

			// set font
			if (_SelectedFont == null)
			{
				Font oldFont = getFont();
				_SelectedFont = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());
				_RegularFont = new Font(oldFont.getName(), Font.PLAIN, oldFont.getSize());
			}
			if (sel)
				setFont(_SelectedFont);
			else
				setFont(_RegularFont);

			// set the icon for an item given its object
			if (userObj != null)
			{
				// The root's label is the empty-presentation text, so it gets no icon.
				if (((DefaultMutableTreeNode)value).equals(_rootNode))
					setIcon(null);
				else
				{
					if (userObj instanceof Slide)
						setIcon(_slideIcon);
					else if (userObj instanceof GraphicalConcept)
						setIcon(_conceptIcon);
					else if (userObj instanceof GraphicalLinkingPhrase)
						setIcon(_linkingPhraseIcon);
					else if (userObj instanceof GraphicalConnection)
						setIcon(_connectionIcon);
					else if (userObj instanceof AnnotateGraphicalEntity)
						setIcon(_annotationIcon);
					else
					{
						System.out.println("Unknown Object Type setting Icon to Null");
						setIcon(null);
					}
				}
			}
			else
				setIcon(null);

			return this;
		}
	}

	//// --Inner-Class--
	// Tree cell editor which only allows the names of slides to be edited.
	protected class LayoutTreeCellEditor extends DefaultTreeCellEditor
	{
		protected LayoutTreeCellEditorListener _listener;

		public LayoutTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer)
		{
			super(tree, renderer);
			editingIcon = _slideIcon;
			_listener = new LayoutTreeCellEditorListener();
			this.addCellEditorListener(_listener);
		}

		public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected,
		                                            boolean expanded, boolean leaf, int row)
		{
			Component editor = null;
			DefaultMutableTreeNode currNode = (DefaultMutableTreeNode)value;
			if (currNode.getUserObject() instanceof Slide)
			{
				// The editor starts from the slide name, not from the numbered label shown by the
				// renderer.
				editor = super.getTreeCellEditorComponent(tree, ((Slide)currNode.getUserObject()).getName(),
				                                          isSelected, expanded, leaf, row);

				editingIcon = _slideIcon;
				_listener.setNode((PresTreeNode)value);
			}
			else
			{
				// Entity rows get no editor component.
				editor = null;

			}

			return editor;
		}

		public boolean isCellEditable(EventObject event)
		{
			try
			{
				if (event instanceof MouseEvent)
				{
					MouseEvent mouseEvent = (MouseEvent)event;
					TreePath path = _thisTree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());

					// return false if the object selected when the mouse event is fired is not a slide
					if (!(((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject() instanceof Slide))
						return false;
				}
				else
				{
					// Keyboard and programmatic edits start at the lead selection row
					TreePath path = _thisTree.getLeadSelectionPath();
					if (path != null && !(((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject() instanceof Slide))
						return false;
				}
			}
			catch (NullPointerException e)
			{
			}
			return super.isCellEditable(event);
		}
	}

	//// --Inner-Class--
	protected class LayoutTreeCellEditorListener implements CellEditorListener
	{
		protected PresTreeNode _EditSlideNode;
		protected Slide _slide;

		public void editingStopped(ChangeEvent evt)
		{
			if (_EditSlideNode == null) return;
			DefaultCellEditor editor = (DefaultCellEditor)evt.getSource();
			String temp = (String)editor.getCellEditorValue();

			boolean bFoundSlide = false;
			Enumeration enumeration = _rootNode.children();
			PresTreeNode currNode = null;
			while (enumeration.hasMoreElements())
			{
				currNode = (PresTreeNode)enumeration.nextElement();
				// The scan only sets a flag that is never read; the rename always applies.
				if (currNode == _EditSlideNode)
					bFoundSlide = true;
			}

			// The Slide captured by setNode is renamed in place rather than replaced by the
			// editor's String, so the node keeps its Slide user object.
			_slide.setName(temp);
			_EditSlideNode.setUserObject(_slide);
			_treeModel.nodeChanged(_EditSlideNode);

			_EditSlideNode = null;
			_slide = null;
		}

		public void editingCanceled(ChangeEvent evt)
		{
			_EditSlideNode = null;
		}

		public void setNode(PresTreeNode node)
		{
			_EditSlideNode = node;
			_slide = (Slide)_EditSlideNode.getUserObject();
		}
	}

	//// --Inner-Class--
	// A local replacement for the Default Mutable Tree Node used to provide a custom toString
	// for the GraphicalEntity tree items.
	public class PresTreeNode extends DefaultMutableTreeNode
	{
		public PresTreeNode(Object userObject)
		{
			super(userObject);
		}

		public String toString()
		{
			String retVal = null;
			if (userObject instanceof GraphicalNode)
			{
				retVal = ((GraphicalNode)userObject).getNodeLabel();
			}
			else if (userObject instanceof GraphicalConnection)
			{
				GraphicalConnection aLinkingPhrase = (GraphicalConnection)userObject;

				retVal = aLinkingPhrase.getFirstGraphicalNodeRef().getNodeLabel() +
				    " -> " +
				    aLinkingPhrase.getSecondGraphicalNodeRef().getNodeLabel();
			}
			else if (userObject instanceof AnnotateGraphicalEntity)
			{
				retVal = ((AnnotateEntity)((AnnotateGraphicalEntity)userObject).getEntityRef()).getAnnotationText();
			}
			else if (userObject instanceof Slide)
			{
				retVal = ((Slide)userObject).getName();
			}
			else
			{
				retVal = this.userObject.toString();
			}

			return retVal;
		}
	}  // end inner class

	// Object which transfers tree nodes
	public class PresTransferable implements Transferable
	{
		public DataFlavor[] getTransferDataFlavors()
		{
			return _flavors;
		}

		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			for (int i = 0; i < _flavors.length; i++)
				if (_flavors[i].equals(flavor))
					return true;
			return false;
		}

		public Object getTransferData(DataFlavor flavor)
		    throws UnsupportedFlavorException, IOException
		{
			if (isDataFlavorSupported(flavor))
			{
				return "Hello";
			}
			throw new UnsupportedFlavorException(flavor);
		}

		protected DataFlavor[] _flavors =
		{
			PRES_TRANS_FLAVOR
		};
	}

	//////////////////////
	// DataFlavors
	///////////////////////
	/**
	 * This is the DataFlavor used when pres tree Items are Dropped
	 */
	final public static DataFlavor PRES_TRANS_FLAVOR = new DataFlavor(java.util.Vector.class, "PRES_TRANS_FLAVOR");

	public class InsertNodeRunnable implements Runnable
	{
		private DefaultMutableTreeNode _node;
		private MutableTreeNode _parent;
		private int _index;
		private boolean _bExpand = false;

		public InsertNodeRunnable(DefaultMutableTreeNode childNode, MutableTreeNode parentNode, int insertIndex, boolean bExpand)
		{
			_node = childNode;
			_parent = parentNode;
			_index = insertIndex;
			_bExpand = bExpand;
		}

		public void run()
		{
			// Indexes are computed when the runnable is queued, so earlier queued inserts or
			// removes may have changed the child count by now; a negative or too-large index
			// becomes an append.
			if (_index > _parent.getChildCount() || _index < 0)
				_index = _parent.getChildCount();
			_treeModel.insertNodeInto(_node, _parent, _index);
			// The first child under a parent also reloads the whole model, so a parent that used
			// to be a leaf shows its expand handle.
			if (_parent.getChildCount() <= 1)
				_treeModel.reload();
			if (_bExpand)
				expandPath(new TreePath(_node.getPath()));
			// Inserting an entity selects its slide rather than the entity.
			if (_node.getUserObject() instanceof GraphicalEntity)
				_node = (PresTreeNode)_node.getParent();
			TreePath tp = new TreePath(_node.getPath());
			setSelectionPath(tp);
		}
	}

	public class RemoveNodeRunnable implements Runnable
	{
		private MutableTreeNode _node;

		public RemoveNodeRunnable(MutableTreeNode removeNode)
		{
			_node = removeNode;
		}

		public void run()
		{
			_treeModel.removeNodeFromParent(_node);

			// Once the last slide is removed the root row shows again and displays the
			// empty-presentation label.
			if (_rootNode.getChildCount() <= 0)
				_thisTree.setRootVisible(true);
		}

	}

};  // end PresTree class
