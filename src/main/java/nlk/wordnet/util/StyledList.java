package nlk.wordnet.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import nlk.util.GeneralUtils;

/**
 *  A panel similar to a JList, but the items can have a different title for each section.
 *
 *  It can also have more than one style (it's actually a VERY simple and limited kind of "HTML editor" ;-).
 *  Actually, the items can have normal text-like aspect or indented-text-like aspect.
 *  The bullets (or other things) before indented text are up to the user to put.
 *
 *  This modest class allows HUGE QUANTITY OF ITEMS (ok, not any huge quantity, but 511 items for section)
 *  displayed in a fast response way.
 *
 */
public class
StyledList
extends JPanel
{
    /**
     * Used as index parameter for the addElement method in order to indicate that
     * the new element is indented and must be added as the last element in its section.
     */
    public static final int LAST = Integer.MAX_VALUE;

    /**
     * Constructs a styled list with the passed window name as the title of the panel (or null if the
     * panel must not have a title). The parameter bottomMessage is as well a string which will be
     * displayed at the bottom of the panel with a more small style if it isn't null.
     * All others parameters are for its internal use so can be fixed to 0 (or false) in seldom cases.
     */
    public
    StyledList(String windowName, String bottomMessage, int itemVerticalMargin, boolean wordWrap)
    {
	// A null window name builds the panel without a title row.
	
	// Inner classes reach the outer list through this field.
	this._styledListInstance = this;

	/*
	 *  Set the instance variables and common defaults.
	 */
	this._windowName            = windowName;
	this.setBackground(GENERAL_BACKGROUND_COLOR);
	this._selectedItem          = null;
	// Four parallel structures are kept in step: _objectList and _graphicalObjectList hold the
	// same item at the same index, and _sectionList and _graphicalSectionList hold the same
	// section at the same index.
	this._objectList            = new LinkedList();
	this._sectionList           = new LinkedList();
	this._graphicalObjectList   = new LinkedList();
	this._graphicalSectionList  = new LinkedList();
	// Maps each StyledSection panel to its own ordered list of StyledItems; this order decides
	// each item's grid row inside the section.
	this._graphicalSectionTable = new Hashtable();

	
	/*
	 *  Set the main container, configure it first, then add a window
         *  title in the panel and a scrolling pane for the rest of the list.
	 */
	GridBagLayout mainLayout = new GridBagLayout();
	super.setLayout(mainLayout);

	// Word wrap must be known before any item is built, because StyledItem picks a JTextArea or a
	// JLabel from this flag.
	this._wordWrap            = wordWrap;
	// Used as the top and bottom inset of every item row, so a margin of 3 puts 6 pixels between
	// consecutive items.
	this._itemVerticalMargin  = itemVerticalMargin;

	// Window title at top of panel.
	this._windowTitleLabel    = new JLabel(windowName, JLabel.CENTER);
	this._windowTitleLabel.setFont(this._windowTitleFont);
	JPanel titlePanel = new JPanel();
	titlePanel.add(this._windowTitleLabel);
	titlePanel.setBackground(WINDOW_TITLE_BACKGROUND_COLOR);
	
	// Message string to display at bottom of the panel.
	JPanel bottomMessagePanel = null;
	if (bottomMessage != null)
	{
	    this._bottomMessageLabel  = new JLabel(bottomMessage, JLabel.LEFT);
	    this._bottomMessageLabel.setFont(this._bottomMessageFont);
	    bottomMessagePanel = new JPanel(new GridBagLayout());
	    GridBagConstraints btmCons = new GridBagConstraints();
	    btmCons.weightx = 1.0; btmCons.weighty = 1.0;
	    btmCons.anchor = GridBagConstraints.NORTHWEST;
	    btmCons.insets = BOTTOM_MESSAGE_INSETS;
	    btmCons.fill = GridBagConstraints.HORIZONTAL;
	    btmCons.ipadx = 2; btmCons.ipady = 2;
	    bottomMessagePanel.add(this._bottomMessageLabel, btmCons);
	    bottomMessagePanel.setBackground(BOTTOM_MESSAGE_BACKGROUND_COLOR);
	}
	// Pane for the list (ie, holding sections and items)
	this._listPane = new JVerticalPanel();
	this._listPane.setBackground(GENERAL_BACKGROUND_COLOR);
	GridBagLayout paneLayout = new GridBagLayout();
	this._listPane.setLayout(paneLayout);
	this._listPane.setAutoscrolls(true);
	// Horizontal scrolling is turned off so wrapped text has to fit the visible width.
	this._listScrollPane = new JScrollPane(this._listPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	this._listScrollPane.setBorder(BorderFactory.createEmptyBorder());
	
	// The constraints for the big list (coming later).
	GridBagConstraints gbc2 = new GridBagConstraints();
	// Keeps the default insets so the scroll pane does not inherit TITLE_INSETS from the reused
	// constraints object.
	Insets listInsets = gbc2.insets;

	// Setting window title at top of panel
	gbc2.gridx = 0;  gbc2.gridy = 0;
	gbc2.fill = GridBagConstraints.HORIZONTAL;
	gbc2.weightx = 1.0; gbc2.weighty = 0.0;
	gbc2.insets = TITLE_INSETS;
	mainLayout.setConstraints(titlePanel, gbc2);
	// The same constraints object is reused for every row; each row below resets every field it
	// depends on.
	if (windowName != null)
	    this.add(titlePanel);

	// Setting auto-scroll panel with the list.
	gbc2.gridx = 0;  gbc2.gridy = 1;
	gbc2.fill = GridBagConstraints.BOTH;
	gbc2.weightx = 1.0; gbc2.weighty = 1.0;
	gbc2.anchor = GridBagConstraints.NORTH;
	gbc2.insets = listInsets;
	mainLayout.setConstraints(this._listScrollPane, gbc2);
	this.add(this._listScrollPane);

	// Setting message string at bottom of panel.
	if (bottomMessagePanel != null)
	{
	    gbc2.gridx = 0;  gbc2.gridy = 2;
	    gbc2.fill = GridBagConstraints.HORIZONTAL;
	    gbc2.weightx = 0.0; gbc2.weighty = 0.0;
	    gbc2.fill = GridBagConstraints.HORIZONTAL;
	    gbc2.anchor = GridBagConstraints.NORTHWEST;
	    mainLayout.setConstraints(bottomMessagePanel, gbc2);
	    this.add(bottomMessagePanel);
	}

	// Finally, The main panel has lowered bevel border.
	this.setBorder(BorderFactory.createLoweredBevelBorder());
    }



    /**
     * Add an element at end of the default list.
     */
    public int
    addElement(Object element)
    {
	// NULL_SECTION_OBJECT is the untitled default section, so these items get no section title
	// label.
	return this.addElement(element, NULL_SECTION_OBJECT, LAST, false);
    }



    /**
     * Add an element at end of the default list.
     */
    public int
    addElement(Object element, boolean indentedStyle)
    {
	return this.addElement(element, NULL_SECTION_OBJECT, LAST, indentedStyle);
    }



    /**
     * Add an element at end of a section (is new if necessary).
     */
    public int
    addElement(Object element, Object newSection, boolean indentedStyle)
    {
	return this.addElement(element, newSection, LAST, indentedStyle);
    }



    /**
     * Add an element at a specified position in the default list.
     */
    public int
    addElement(Object element, int index, boolean indentedStyle)
    {
	return this.addElement(element, NULL_SECTION_OBJECT, index, indentedStyle);
    }



    /**
     * Add an element at specified position in a section (is new if necessary).
     * If the object that is passed for the element already exists in the selected
     * section, then the behaviour of this method is undefined (so, avoid duplicates
     * if possible).
     * If the object that is passed for the element is null, or the object that
     * is passed for the section is null, the method quit without any change and
     * it returns Integer.MIN_VALUE.
     */
    public synchronized int
    addElement(Object element, Object newSection, int index, boolean indentedStyle)
    {
	// Integer.MIN_VALUE is also returned when a full section rejects the element.
	int elementIndex = Integer.MIN_VALUE;
	if (element == null || newSection == null)
	    return elementIndex;
	
	JPanel section = null;
	// if is a new section, then just return it
	if (this._sectionList.contains(newSection) == false)
	{
	    // A new section is only created here; it enters the section lists and the pane later, once
	    // its first item is placed.
	    section = new StyledSection(newSection);
	}
	// else if the section already exists
	else
	{
	    int sectionIndex = this._sectionList.indexOf(newSection);
	    // Valid because _sectionList and _graphicalSectionList share indices for the same section.
	    section = (StyledSection) this._graphicalSectionList.get(sectionIndex);
	    // A section that already has 511 items drops the new element silently, and the caller gets
	    // Integer.MIN_VALUE back.
	    if ((((LinkedList) this._graphicalSectionTable.get(section)).size()) >= MAX_ELEMENTS_PER_SECTION)
		section = null;
	}

	if (section != null)
	{
		// add a new item to a section
	    StyledItem sectionItem = new StyledItem(element, indentedStyle, DEFAULT_ITEM_FONT);
	    // The graphical lists are updated first; the global position they return is then used as
	    // the insert index in _objectList, which keeps both lists aligned.
	    int position = this.addInGraphicalObjectLists(sectionItem, section, index);
	    elementIndex = this.addInObjectLists(element, newSection, position);
	    // Laying out the item relies on the section table already holding the item, so this call
	    // has to come after the list updates.
	    StyledList.this.addInListPane(sectionItem, (JPanel) section);
	}
	return elementIndex;
    }


    
    /**
     * Remove element at a specific index.
     */
    public synchronized void
    removeElementAt(int index)
    {
	// Out-of-range indices are ignored without any error.
	if (index >= this._graphicalObjectList.size() || index < 0)  return;
	StyledItem item2Remove = (StyledItem) this._graphicalObjectList.get(index);
	JPanel parent = null;
	
	// Get the corresponding section for this item
	LinkedList objectsInSection = null;
	Enumeration graphicalSectionKeys = this._graphicalSectionTable.keys();
	// Relies on every listed item being in exactly one section; the loop stops at the first
	// section that contains it.
	while (parent == null)
	{
	    JPanel currentKey = (JPanel) graphicalSectionKeys.nextElement();
	    LinkedList nextObjectsInSection = (LinkedList) this._graphicalSectionTable.get(currentKey);
	    if (nextObjectsInSection.contains(item2Remove))
	    {
		parent = currentKey;
		objectsInSection = nextObjectsInSection;
	    }
	}

	// This must run before the item is removed from the section list: removeFromListPane tells
	// whether this is the last item by a size of 1, and uses the item's index to shift later rows.
	removeFromListPane(item2Remove, parent);

	// 5.- Remove an item from the graphical section in the object list
	objectsInSection.remove(item2Remove);

	// 6.- Evaluate if its likely that the graphical section weas empty and heave removed its last item
	boolean sectionWasEmpty =
	    objectsInSection.size() == 0 ? true : false;

	// 7.- Remove an item from the object list
	this._objectList.remove(index);
	// If the section became empty, remove it from the object section list too.
	if (sectionWasEmpty)
	    this._sectionList.remove(this._graphicalSectionList.indexOf(parent));

	// 8.- Remove an item from the graphical object list
	this._graphicalObjectList.remove(item2Remove);
	// The section's entries are removed only after its index in _sectionList has been resolved
	// from _graphicalSectionList.
	if (sectionWasEmpty)
	{
	    // Remove the old empty panel section from the graphical list.
	    this._graphicalSectionTable.remove(parent);
	    this._graphicalSectionList.remove(parent);
	}
    }


    
    /**
     * Remove all elements from list.
     */
    public void
    removeAllElements()
    {
	// Makes new empty collections instead of clearing the old ones; the old section panels are
	// then dropped from the pane below.
	this._objectList            = new LinkedList();
	this._sectionList           = new LinkedList();
	this._graphicalObjectList   = new LinkedList();
	this._graphicalSectionList  = new LinkedList();
	this._graphicalSectionTable = new Hashtable();

	this._listPane.removeAll();

	this._listPane.revalidate();
	this._listPane.repaint();
	this._listScrollPane.revalidate();
	this._listPane.repaint();

	// Clears the selection without sending any listener event.
	this._selectedItem = null;
	
	this.revalidate();
    }



    /**
     * Get how may items were added.
     */
    public int
    getItemCount()
    {
	return this._objectList.size();
    }



    /**
     * Get an item at a specific index.
     */
    public Object
    getElementAt(int index)
    {
	Object item = null;
	if (index < this._objectList.size() && index >= 0)
	    item = this._objectList.get(index);
	return item;
    }



    /**
     * Get the index for an element.
     */
    public int
    getIndexOf(Object element)
    {
	// Uses equals, so with duplicate elements this returns the first match.
	return this._objectList.indexOf(element);
    }



    /**
     * Set the selected item, reporting it as a single click selection.
     */
    public void
    setSelectedIndex(int index)
    {
	this.setSelectedIndex(index, false);
    }



    /**
     * Set the selected item, telling the listener whether it counts as a double click.
     * An index of -1 clears the selection.
     */
    public void
    setSelectedIndex(int index, boolean doubleClick)
    {
	// Selecting from code goes through selectItem with refresh on, so the listener is told even
	// when the item is already selected.
	if (index < this._graphicalObjectList.size() && index >= 0)
	{
	    StyledItem item = (StyledItem) this._graphicalObjectList.get(index);
	    item.selectItem(true, doubleClick);
	}
	else if (index == -1)
	{
	    if (this._selectedItem != null)
	    {
		this._selectedItem.graphicalDeselect();
		this._selectedItem = null;
	    }
	}
    }



    /**
     *  Return true if there is no selection in the list.
     */
    public boolean
    isSelectionEmpty()
    {
	// The selection can change without any event: a removed selected item stays in _selectedItem.
	return (this._selectedItem == null) ? true : false;
    }



    /**
     * Get the selected element index.
     */
    public int
    getSelectedIndex()
    {
	// Returns -1 when nothing is selected, or when the selected item has been removed from the
	// list.
	int selectedIndex = Integer.MIN_VALUE;
	if (this._selectedItem == null)
	    selectedIndex = -1;
	else
	    selectedIndex =  this._graphicalObjectList.indexOf(this._selectedItem);
	return selectedIndex;
    }



    /**
     * Get the selected element object.
     */
    public Object
    getSelectedValue()
    {
	Object selectedItem = null;
	int selectedIndex = this.getSelectedIndex();
	if (selectedIndex >= 0)
	    selectedItem = this._objectList.get(selectedIndex);
	return selectedItem;
    }



    /**
     * Scrolls to the top when index 0 is asked for; other indices are ignored.
     */
    public void
    ensureIndexIsVisible(int index)
    {
	if (index == 0)
	    this._listScrollPane.getVerticalScrollBar().setValue(0);
    }



    /**
     * Add a StyledSelection listener.
     */
    public void
    addStyledListSelectionListener(StyledListSelectionListener listener)
    {
	// Keeps only one listener; each call replaces the previous one.
	this._listSelectionListener = listener;
    }


    
    /**
     * Add the elements in the graphical object list.
     */
    private int
    addInGraphicalObjectLists(Object element, Object newSection, int atIndex)
    {
	// 1.- Verify that the new section is new, if it is then add it to the section list.
	if (this._graphicalSectionList.contains(newSection) == false)
	    this._graphicalSectionList.add(newSection);
	
	// 2.- Get the list of elements of the section.
	LinkedList graphicalSectionElements = (LinkedList) this._graphicalSectionTable.get(newSection);
	// case 0: if it is a new section, then create a new list
	if (graphicalSectionElements == null)
	{
	    graphicalSectionElements = new LinkedList();
	    this._graphicalSectionTable.put(newSection, graphicalSectionElements);
	}
	// case 1: add the new element to large of the list.
	if (atIndex >= graphicalSectionElements.size())
	    graphicalSectionElements.add(element);
	// case 2: add the new element to specific index/position.
	else
	    graphicalSectionElements.add(atIndex, element);

	// 3.- Evaluate where to insert the new item in the big list
	int positionInList = Integer.MIN_VALUE;
	// The first item of a section gets LAST and goes at the end of the global list, since a new
	// section is always shown after all the existing ones.
	if (graphicalSectionElements.size() <= 1)
	    positionInList = LAST;
	else
	{
	    Object previousElement = null;
	    Object nextElement = null;
	    int newElementIndex = graphicalSectionElements.indexOf(element);
	    // The item is placed in the global list next to its section neighbour: after the previous
	    // one, or else before the next one. For example, inserting at section index 0 before a
	    // neighbour at global index 5 gives global index 5.
	    if (newElementIndex > 0)
		previousElement = graphicalSectionElements.get(newElementIndex - 1);
	    if (newElementIndex < graphicalSectionElements.size() - 1)
		nextElement =  graphicalSectionElements.get(newElementIndex + 1);
	    if (previousElement != null)
		positionInList = _graphicalObjectList.indexOf(previousElement) + 1;
	    else
		positionInList = _graphicalObjectList.indexOf(nextElement);
	}
	// 4.- Add the new object to the big list.
	// case 0: add at end of array by default:
	if (positionInList >= this._graphicalObjectList.size())
	    this._graphicalObjectList.add(element);
	// case 1: add at a specific position:
	else
	    this._graphicalObjectList.add(positionInList, element);

	// indexOf uses equals, so equal items from different sections could report an earlier
	// position; StyledItem keeps the default identity equality, which gives the exact slot.
	return this._graphicalObjectList.indexOf(element);
    }

    
    
    /**
     * Add the elements in the real object lists.
     */
    private int
    addInObjectLists(Object element, Object newSection, int atIndex)
    {
	// 5.- Verify that the new section is new, if it is then add it to the section list.
	if (this._sectionList.contains(newSection) == false)
	    this._sectionList.add(newSection);
	
	// 6.- Evaluate the insertion/addition of the new item in the big list.
	// case 0: add at end of array by default
	if (atIndex >= this._objectList.size())
	    this._objectList.add(element);
	// case 1: add at a specific position
	else
	    this._objectList.add(atIndex, element);
	// Calculate the position of the new object in the object list
	int objectIndex = this._objectList.indexOf(element);

	return objectIndex;
    }

    
    
    /**
     * Add a new component to a section graphically.
     */
    private void
    addInListPane(Component element, JPanel section)
    {
	if (isComponentInListPane(section) == false)
	    addSectionToListPane(section);
	// Reorganize the GridBagLayout
	GridBagLayout sectionLayout = (GridBagLayout) section.getLayout();
	LinkedList elementsInSection = (LinkedList) this._graphicalSectionTable.get(section);
	int newElementIndex = elementsInSection.indexOf(element);
	// Actualize the information for all elements with index larger
	// than the new element to add, in order to change its new y index.
	for (int i = (newElementIndex + 1); i < elementsInSection.size(); i++)
	{
	    Component nextElement = (Component) elementsInSection.get(i);
	    GridBagConstraints nextConstraints = sectionLayout.getConstraints(nextElement);
	    // Increment the index for the next item.
	    nextConstraints.gridy = nextConstraints.gridy + 1;
	    sectionLayout.setConstraints(nextElement, nextConstraints);
	}
	// Setting constraints for the new item at its row in the panel.
	GridBagConstraints newGBC = getConstraintsForNewElement();
	// The +1 leaves row 0 for the title even in the untitled default section.
	newGBC.gridy = newElementIndex + 1;
	sectionLayout.setConstraints(element, newGBC);
	// Finally add the item.
	section.add(element);
	
	section.revalidate();
    }



    /**
     * Return true if the section is already in the list pane, return false if not.
     */
    private boolean
    isComponentInListPane(Component section)
    {
	boolean sectionExists = false;
	Component[] allSections = this._listPane.getComponents();
	for (int i = 0; i < allSections.length && !sectionExists; i++)
	    sectionExists = allSections[i].equals(section);
	return sectionExists;
    }


    
    /**
     * Add a new section to the list pane.
     */
    private void
    addSectionToListPane(Component section)
    {
	// The last section must have sweet resize trick
	GridBagLayout listPaneLayout = (GridBagLayout) this._listPane.getLayout();
	Component[] allSections = this._listPane.getComponents();
	for (int i = 0; i < allSections.length; i++)
	{
	    GridBagConstraints olderSecCons = (GridBagConstraints) listPaneLayout.getConstraints(allSections[i]);
	    olderSecCons.weighty = 1.00;
	    listPaneLayout.setConstraints(allSections[i], olderSecCons);
	}

	GridBagConstraints listPaneConstraints = new GridBagConstraints(
	    0,              GridBagConstraints.RELATIVE,
	    1,              1,
	    1.0,            10000000,
	    GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
	    new Insets(0, 0, 0, 0),  0, 0);
	listPaneLayout.setConstraints(section, listPaneConstraints);
	
	this._listPane.add(section);
	this._listPane.revalidate();
    }



    /**
     * Remove an item graphically.
     */
    private void
    removeFromListPane(Component element, JPanel section)
    {
	// A section that is about to lose its only item is taken off the pane as a whole, and no row
	// shifting is done.
	boolean lastElementInSection =
	    ((LinkedList) this._graphicalSectionTable.get(section)).size() == 1 ?
	    true : false;
	if (lastElementInSection)
	    removeSectionFromListPane(section);
	else
	{
	    section.remove(element);
	    // Reorganize the GridBagLayout
	    LinkedList elementsInSection = (LinkedList) this._graphicalSectionTable.get(section);
	    GridBagLayout sectionLayout = (GridBagLayout) section.getLayout();
	    // The item is still in the section list here, so its index is valid for shifting the rows
	    // after it up by one.
	    int removedElementIndex     = elementsInSection.indexOf(element);
	    // Actualize the informaton for all elements with index larger
	    // than the removed element, in order to change its new y index.
	    for (int i = (removedElementIndex + 1); i < elementsInSection.size(); i++)
	    {
		Component nextElement = (Component) elementsInSection.get(i);
		GridBagConstraints nextConstraints = sectionLayout.getConstraints(nextElement);
		// Decrement the index for the next item.
		nextConstraints.gridy = (nextConstraints.gridy - 1);
		sectionLayout.setConstraints(nextElement, nextConstraints);
	    }
	}
	this._listPane.revalidate();
    }

    /**
     * Remove a section panel from the list pane.
     */
    private void
    removeSectionFromListPane(Component section)
    {
	this._listPane.remove(section);
	// If the section that is being erased is the last and more one section exists
	// then apply weight hack-configuration to it.
	if (_graphicalSectionList.getLast() == section && _graphicalSectionList.size() > 1)
	{
	    Component newLast = (Component) this._graphicalSectionList.get(this._graphicalSectionList.size() - 2);
	    GridBagLayout listPaneLayout = (GridBagLayout) this._listPane.getLayout();
	    GridBagConstraints gbc = (GridBagConstraints) listPaneLayout.getConstraints(newLast);
	    gbc.weighty = 10000000;
	    listPaneLayout.setConstraints(newLast, gbc);
	}
	this._listPane.revalidate();
    }



    /**
     * Notify the listener, if any, about the current selection.
     */
    private void
    postListSelectionListenerEvt(boolean doubleClick)
    {
	// Nothing is sent while no item is selected.
	if (this._listSelectionListener != null && this._selectedItem != null)
	{
	    StyledListSelectionEvent lse = new StyledListSelectionEvent(this, getSelectedIndex(), doubleClick);
	    this._listSelectionListener.valueChanged(lse);
	}
    }




    /**
     * Return the constraints for a new element in a section (or appended to the main panel) in order to insert/fill it.
     */
    private GridBagConstraints
    getConstraintsForNewElement()
    {
	return new GridBagConstraints(
	    0,                           Integer.MAX_VALUE,  // MAX
	    1,                           1,
	    1.0,                         1.0,
	    GridBagConstraints.NORTH,    GridBagConstraints.HORIZONTAL,
	    new Insets((_itemVerticalMargin), 0, (_itemVerticalMargin), 0),           0, 0);

    }



    /**
     * Return the constraints for the title label of a section.
     */
    private GridBagConstraints
    getConstraintsForNewSectionTitle()
    {
	return new GridBagConstraints(
	    0,                           Integer.MAX_VALUE,    // MAX
	    1,                           1,
	    1.0,                         1.0,
	    GridBagConstraints.NORTH,    GridBagConstraints.HORIZONTAL,
	    new Insets(SECTION_TITLE_TOP_VERTICAL_MARGIN, 0, SECTION_TITLE_BOTTOM_VERTICAL_MARGIN, 0), 0, 0);
    }


    
    /**
     * A panel holding the items of one section, with an optional title.
     */
    private class
    StyledSection
    extends JPanel
    {
	private
	StyledSection(Object sectionTitle)
	{
	    super();
	    this.setBackground(GENERAL_BACKGROUND_COLOR);
	    GridBagLayout layout2 = new GridBagLayout();
	    this.setLayout(layout2);
	    // Determine if the section is a title or not
	    if (!sectionTitle.equals(NULL_SECTION_OBJECT))
	    {
		// Underscores in the section name are shown as spaces, and a leading space is added before
		// the title.
		JLabel titleLabel = new JLabel(" " + sectionTitle.toString().replace('_', ' '), JLabel.LEFT);
		titleLabel.setFont(DEFAULT_SECTION_TITLE_FONT);
		GridBagConstraints titleConstraints = _styledListInstance.getConstraintsForNewSectionTitle();
		titleConstraints.gridy = 0;
		layout2.setConstraints(titleLabel, titleConstraints);
		this.add(titleLabel);
	    }
	}

	private
	int getEstimatedHeight()
	{
	    Component[] allSectionComponents = this.getComponents();
	    int thisSectionHeight = 0;
	    for (int i = 0; i < allSectionComponents.length; i++)
	    {
		int thisHeightComponent = Integer.MIN_VALUE;
		if (allSectionComponents[i] instanceof StyledItem)
		    thisHeightComponent = ((StyledItem) allSectionComponents[i]).getEstimatedHeight();
		else
		    thisHeightComponent = allSectionComponents[i].getPreferredSize().height;
		thisSectionHeight += thisHeightComponent;
		GridBagConstraints constraints = ((GridBagLayout) this.getLayout()).getConstraints(allSectionComponents[i]);
		// ipadx is added to a height here, just as the other height estimates do.
		int insetsHeight = constraints.insets.top + constraints.insets.bottom + constraints.ipadx + constraints.ipady;
		thisSectionHeight += insetsHeight;
	    }
	    return thisSectionHeight;
	}
    }

    
    
    /**
     * A single item of a section.
     *      - 'identedStyle' doesn't let any configuration of bullets or dashes before the text area, nor
     *      numbers for each item... (this must be done in the construction of the string at the moment
     *      of its passing to be included in the addElement method).
     *      - The panel with text must be explicitly added (if it is not a JLabel) to the mouse listener
     *      because focus.
     */
    private class
    StyledItem 
    extends JPanel
    {
	private
	StyledItem(Object element, boolean isIndentedStyle, Font f)
	{
	    super();
	    this.setBackground(GENERAL_BACKGROUND_COLOR);
	    GridBagLayout layout2 = new GridBagLayout();
	    this.setLayout(layout2);

	    // Put a bullet/indentation at beginning of the label if style is text_indented.
	    Object elementStyledCosmetic = isIndentedStyle ? INDENTATION_STRING : " ";
	    // The indentation sign goes in its own label before the text of the item.
	    JLabel indentSignLabel = new JLabel(elementStyledCosmetic.toString());
	    indentSignLabel.setFont(f);
	    // Gives the indent label the same vertical insets as the text, so both stay on the same
	    // baseline.
	    Insets indentcionsets = _styledListInstance.getConstraintsForNewElement().insets;
	    GridBagConstraints indentLabelConstraints = new GridBagConstraints(
		// gridx & gridy
		0,                   0,
		// gridwidth & gridheight
		1,                   1,
		0.0,                 0.0,
		GridBagConstraints.NORTHWEST,  GridBagConstraints.NONE,
		indentcionsets,           0, 0);
	    layout2.setConstraints(indentSignLabel, indentLabelConstraints);
	    this.add(indentSignLabel);

	    JComponent textComponent = null;
	    // if is word-wrap then a non-focusable text area is used
	    if (_wordWrap)
	    {
		JTextArea textArea = new JTextArea(element.toString());
		textArea.setFont(f);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		// The text area is editable but cannot take focus, so keyboard editing is never possible;
		// clicks still go to the item listener added below.
		textArea.setEditable(true);
		textArea.setFocusable(false);
		textArea.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		textComponent = textArea;
	    }
	    // if is not word-wrap, then use simple jlabel
	    else
	    {
		JLabel normalTextLabel = new JLabel(element.toString(), JLabel.LEFT);
		normalTextLabel.setFont(f);
		textComponent = normalTextLabel;
	    }

	    GridBagConstraints txtC = _styledListInstance.getConstraintsForNewElement();
	    txtC.gridx = 1; txtC.gridy = 0;
	    // The very large horizontal weight gives the text almost all the width, while the indent
	    // label keeps its own size.
	    txtC.weightx = 1000000; txtC.weighty = 1.0;
	    indentLabelConstraints.anchor = GridBagConstraints.WEST;
	    layout2.setConstraints(textComponent, txtC);
	    this.add(textComponent);

	    // Add a listener for each item.
	    StyledItemMouseListener mouseListener = new StyledItemMouseListener(this);
	    this.addMouseListener(mouseListener);
	    // Child components each get the listener, because a click on a child is not passed on to
	    // the item panel.
	    Component[] itemsComponents = this.getComponents();
	    for (int i = 0; i < itemsComponents.length; i++)
		itemsComponents[i].addMouseListener(mouseListener);
	}



	public int
	getEstimatedHeight()
	{
	    int thisComponentHeight = Integer.MIN_VALUE;
	    Component[] allComponents = this.getComponents();
	    for (int i = 0; i < allComponents.length; i++)
	    {
		int thisHeightComponent = Integer.MIN_VALUE;
		if (allComponents[i] instanceof JTextArea)
		{
		    JTextArea textArea = (JTextArea) allComponents[i];    
		    GridBagConstraints constraints = ((GridBagLayout) this.getLayout()).getConstraints(allComponents[i]);
		    int insetsHeight = constraints.insets.top + constraints.insets.bottom + constraints.ipadx + constraints.ipady;
		    int wrapWidth = _styledListInstance.getSize().width - 30;
		    int textLenghtLines =
			(wrapWidth > 0 ? (textArea.getFontMetrics(textArea.getFont()).stringWidth(textArea.getText())) / wrapWidth : 0) + 1;
		    // Each line is counted as the font height plus 2 pixels.
		    textLenghtLines *= (textArea.getFontMetrics(textArea.getFont()).getHeight() + 2);
		    thisHeightComponent = textLenghtLines + insetsHeight;
		}
		else
		    thisHeightComponent = allComponents[i].getPreferredSize().height;
		// Searching for the greater height
		thisComponentHeight =
		    thisComponentHeight < thisHeightComponent ? thisHeightComponent : thisComponentHeight;
	    }
	    // The height of the item is that of its tallest child, since the indent label and the text
	    // sit in the same row.
	    return thisComponentHeight;
	}

	

	private void
	selectItem(boolean refresh, boolean doubleClick)
	{
	    // With refresh false, pressing the selected item again does nothing and sends no event;
	    // with refresh true the event is always sent.
	    if (_selectedItem != null && _selectedItem != this)
		_selectedItem.graphicalDeselect();
	    if (refresh || _selectedItem != this)
	    {
		this.graphicalSelect();
		_selectedItem = this;
		_styledListInstance.postListSelectionListenerEvt(doubleClick);
	    }
	}

	

	private void
	graphicalDeselect()
	{
	    this.setBackground(GENERAL_BACKGROUND_COLOR);
	    this.setForeground(GENERAL_FOREGROUND_COLOR);
	    Component[] sectionComponents = this.getComponents();
	    for (int i = 0; i < sectionComponents.length; i++)
	    {
		sectionComponents[i].setBackground(GENERAL_BACKGROUND_COLOR);
		sectionComponents[i].setForeground(GENERAL_FOREGROUND_COLOR);
	    }
	}


	
	private void
	graphicalSelect()
	{
	    this.setBackground(SELECTED_ITEM_BACKGROUND_COLOR);
	    this.setForeground(SELECTED_ITEM_FOREGROUND_COLOR);

	    Component[] sectionComponents = this.getComponents();
	    for (int i = 0; i < sectionComponents.length; i++)
	    {
		sectionComponents[i].setBackground(SELECTED_ITEM_BACKGROUND_COLOR);
		sectionComponents[i].setForeground(SELECTED_ITEM_FOREGROUND_COLOR);
	    }
	}



	/**
	 * The  mouse listener for an item. This let intercepting single and doble clicks
	 * over an item.
	 */
	private class
	StyledItemMouseListener
	extends MouseAdapter
	{
	    private
	    StyledItemMouseListener(StyledItem item)
	    {
		_item = item;
	    }

	    @Override
	    public void
	    mouseClicked(MouseEvent mouseEvent)
	    {
		// A double click arrives after mousePressed has already selected the item, so the listener
		// gets a single event first and then a double-click event.
		if (mouseEvent.getClickCount() >= 2)
		    _item.selectItem(true, true /* with double click */);
	    }

	    @Override
	    public void
	    mousePressed(MouseEvent mouseEvent)
	    {
		_item.selectItem(false, false /* with single click */);
	    }

	    private StyledItem _item = null;
	}
    }
    

    
    /**
     * A Panel class with preferred size for word-wrap elements
     */
    private class
    JVerticalPanel
	extends JPanel
    {
	@Override
	public
	Dimension getPreferredSize()
	{
	    Dimension d = null;
	    // With word wrap, the preferred height is summed from estimates and the width is 1, so the
	    // scroll pane sizes by height only and the text wraps to the viewport width.
	    if (_wordWrap)
	    {
		int thisSectionHeight = 0;
		Component[] sectionsComponents = this.getComponents();
		for (int i = 0; i < sectionsComponents.length; i++)
		{
		    thisSectionHeight += ((StyledSection) sectionsComponents[i]).getEstimatedHeight();
		    GridBagConstraints constraints = ((GridBagLayout) this.getLayout()).getConstraints(sectionsComponents[i]);
		    int insetsHeight = constraints.insets.top + constraints.insets.bottom + constraints.ipadx + constraints.ipady;
		    thisSectionHeight += insetsHeight;
		}
		d = new Dimension(1, thisSectionHeight);
	    }
	    else
		d = super.getPreferredSize();
	    return d;
	}
    }


    
    /*----------------------------------
     *   Private section
     *---------------------------------*/

    private final static Object NULL_SECTION_OBJECT                             = new Object();
    /**
     * This limit is applied when an item is added: a section holds at most 511 items.
     */
    private final static int    MAX_ELEMENTS_PER_SECTION                        = 511;
    private final static Font   DEFAULT_WINDOW_TITLE_FONT                       = GeneralUtils.FONT_TAHOMA_11;
    private final static Font   DEFAULT_BOTTOM_MESSAGE_FONT                     = GeneralUtils.FONT_TAHOMA_11;
    private final static Font   DEFAULT_SECTION_TITLE_FONT                      = new Font(StyledList.DEFAULT_WINDOW_TITLE_FONT.getName(), Font.BOLD, StyledList.DEFAULT_WINDOW_TITLE_FONT.getSize());
    private final static Font   DEFAULT_ITEM_FONT                               = GeneralUtils.FONT_TAHOMA_11;

    private final static Color  GENERAL_BACKGROUND_COLOR                        = Color.white;
    private final static Color  GENERAL_FOREGROUND_COLOR                        = Color.black;
    private final static Color  WINDOW_TITLE_BACKGROUND_COLOR                   = new Color(225, 231, 237);
    private final static Color  BOTTOM_MESSAGE_BACKGROUND_COLOR                 = new Color(225, 231, 237);
    private final static Color  SELECTED_ITEM_BACKGROUND_COLOR                  = Color.lightGray;
    private final static Color  SELECTED_ITEM_FOREGROUND_COLOR                  = Color.black;

    private final static int    GENERAL_HORIZONTAL_MARGIN                       = 3;
    private final static int    GENERAL_VERTICAL_MARGIN                         = 2;
    private final static Insets GENERAL_INSETS                                  = new Insets(GENERAL_VERTICAL_MARGIN, GENERAL_HORIZONTAL_MARGIN, GENERAL_VERTICAL_MARGIN, GENERAL_HORIZONTAL_MARGIN);
    private final static int    SECTION_TITLE_TOP_VERTICAL_MARGIN               = 6;
    private final static int    SECTION_TITLE_BOTTOM_VERTICAL_MARGIN            = 2;
    private final static int    TITLE_HORIZONTAL_MARGIN                         = 0;
    private final static int    TITLE_VERTICAL_MARGIN                           = 0;
    private final static Insets TITLE_INSETS                                    = new Insets(TITLE_VERTICAL_MARGIN, TITLE_HORIZONTAL_MARGIN, TITLE_VERTICAL_MARGIN, TITLE_HORIZONTAL_MARGIN);
    private final static int    BOTTOM_MESSAGE_HORIZONTAL_MARGIN                = 2;
    private final static int    BOTTOM_MESSAGE_VERTICAL_MARGIN                  = 2;
    private final static Insets BOTTOM_MESSAGE_INSETS                           = new Insets(BOTTOM_MESSAGE_VERTICAL_MARGIN, BOTTOM_MESSAGE_HORIZONTAL_MARGIN, BOTTOM_MESSAGE_VERTICAL_MARGIN, BOTTOM_MESSAGE_HORIZONTAL_MARGIN);

    private final static String INDENTATION_STRING                              = " - ";

    private LinkedList _objectList                         = null;
    private LinkedList _sectionList                        = null;
    private LinkedList _graphicalObjectList                 = null;
    private LinkedList _graphicalSectionList                = null;
    private Hashtable  _graphicalSectionTable               = null;

    private StyledList _styledListInstance                  = null;
    private String     _windowName                          = null;
    private StyledItem _selectedItem                        = null;
    private StyledListSelectionListener _listSelectionListener       = null;

    private boolean    _wordWrap;

    private JLabel          _windowTitleLabel          = null;
    private JLabel          _bottomMessageLabel        = null;
    private JVerticalPanel  _listPane                  = null;
    private JScrollPane     _listScrollPane            = null;

    private int             _itemVerticalMargin        = StyledList.GENERAL_VERTICAL_MARGIN + 1;

    private Font            _windowTitleFont           = StyledList.DEFAULT_WINDOW_TITLE_FONT;
    private Font            _bottomMessageFont         = StyledList.DEFAULT_BOTTOM_MESSAGE_FONT;
    private Font            _sectionTitleFont          = StyledList.DEFAULT_SECTION_TITLE_FONT;
    private Font            _itemFont                  = StyledList.DEFAULT_ITEM_FONT;
}
