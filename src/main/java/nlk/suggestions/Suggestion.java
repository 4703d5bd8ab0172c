package nlk.suggestions;

import core.util.SysUtils;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

import nlk.base.ObjectId;
import nlk.cmap.CMapWnd;
import nlk.event.suggestions.SuggestionClickedEvt;
import nlk.event.suggestions.SuggestionDoubleClickedEvt;
import nlk.event.suggestions.SuggestionEvt;
import nlk.event.suggestions.SuggestionRightClickedEvt;

/**

   This class represents a suggestion in a <code>SuggestionsPanel</code>. All suggestions must
   be subclasses of this class, that way they can be highlighted and displayed on the screen.
   The content of the suggestion is controlled by the <code>GenericSuggestionsPanelComponent</code>
   in which this <code>Suggestion</code> is placed.

   @see nlk.suggestions.GenericSuggestionsPanelComponent
   @see nlk.suggestions.SuggestionsPanel
   @see nlk.suggestions.SuggestionsMod
*/

public class Suggestion
{
    /**

       The constructor for this class. The <code>parentComponent</code>, the
       <code>suggestionType</code> and the <code>suggestionText</code> parameters
       must be valid, since every suggestion should refer to the
       <code>GenericSuggestionsPanelComponent</code> where it must be displayed, describe
       its type and have a visual display. If any of these paramters is null, a
       <code>NullPointerException</code> will be thrown.

       @param parentComponent The <code>GenericSuggestionsPanelComponent</code> which controls
       and holds this <code>Suggestion</code>, cannot be null.
       @param suggestionType The String used to describe the type of the <code>Suggestion</code>,
       cannot be null, this value is used to identify the <code>Suggestion</code> in the parent
       <code>GenericSuggestionsPanelComponent</code>.
       @param suggestionText The text displayed in the <code>Suggestion</code>, cannot be null.
       @param suggestionDescription The optional description of the <code>Suggestion</code>, can be null.
    */
    public Suggestion(GenericSuggestionsPanelComponent parentComponent,
		      String suggestionType, String suggestionText, String suggestionDescription)
    {
	// Sanity checks go here
	if( parentComponent == null )
	    throw new NullPointerException("parentPanelComp");
	if( suggestionType == null )
	    throw new NullPointerException("suggestionType");
	if( suggestionText == null )
	    throw new NullPointerException("suggestionText");
	
	// We need an ID, right? ;)
	_suggestionId = new ObjectId();
	// The type string is the only identifying value the caller supplies; the id is created here,
	// once per instance, and is never replaced by any method of this class.
	_suggestionType = suggestionType;

	// Store the parent component, the text and the description
	_parentSuggestionsPanelComponent = parentComponent;
	_suggestionText = suggestionText;
	// The description is the one constructor argument that is not checked, so it may be null and
	// is stored as given.
	_suggestionDescription = suggestionDescription;
    }

    public Suggestion(GenericSuggestionsPanelComponent parentComponent,
		      String suggestionType, String suggestionText, String suggestionDescription,
		      ImageIcon unreadIcon, ImageIcon readIcon)
    {
	// Delegating first means the null checks and id creation run before the icons are stored.
	// Either icon may be null, in which case the icon getters fall back to the parent component's
	// defaults. Unlike the icon setters, this constructor does not call updateUI.
	this(parentComponent, suggestionType, suggestionText, suggestionDescription);

	/* Initialize the icons */
	_unreadIcon = unreadIcon;
	_readIcon = readIcon;
    }

    /**

       This method returns a Component to display inside the
       <code>SuggestionsPanelComponent</code> which contains this
       <code>Suggestion</code>

       @return The <code>Component</code> to display.
    */
    public Component getComponentToDisplay()
    {
	// The base class supplies no component, so callers get null unless a subclass overrides this
	// method.
	return null;
    }

    /**

       Changes the text of the <code>Suggestion</code>. If the parameter doesn't
       have a valid value, a <code>NullPointerException</code> will be thrown.

       @param newSuggestionText The new text for the <code>Suggestion</code>,
       cannot be null.
    */
    public void setSuggestionText(String newSuggestionText)
    {
	// Sanity checks go here
	if( newSuggestionText == null )
	    throw new NullPointerException("newSuggestionText");

	// Replace the text in this Suggestion
	_suggestionText = newSuggestionText;

	// Repaint!
	_parentSuggestionsPanelComponent.updateUI();
    }

    /**

      Sets the confidence of the system and its modules in the validity of the
      <code>Suggestion</code>. This should be a value between 0.0 and 1.0.

       @param newRelevance The new confidence for the <code>Suggestion</code>.
    */
    public void setSuggestionRelevance(double newRelevance)
    {
	// No range check is made, so values outside 0.0 to 1.0 are stored as given. No repaint is
	// triggered, unlike the text and icon setters.
	_relevance = newRelevance;
    }

    /**

       Changes the description of the <code>Suggestion</code>. The value can
       be null.

       @param newSuggestionDescription The new description for the <code>Suggestion</code>.
    */
    public void setSuggestionDescription(String newSuggestionDescription)
    {
	// Replace the text in this Suggestion
	_suggestionDescription = newSuggestionDescription;

	// Repaint!
	_parentSuggestionsPanelComponent.updateUI();
    }

    /**

       Changes the unread state of the suggestion. The suggestion is unread by default.

       @param isSuggestionUnread A new value to mark the <code>Suggestion</code> as unread.
    */
    public void setSuggestionUnreadState(boolean isSuggestionUnread)
    {
	// This setter does not repaint. A change made here shows only when the parent component is
	// next repainted, whereas setSuggestionSelected repaints when it clears the flag.
	_isUnread = isSuggestionUnread;
    }

    /**

       Sets a new icon to be displayed when the <code>Suggestion</code> changes its state to <i>read</i>.
       The value can be null.

       @param readIcon The <code>ImageIcon</code> to be displayed when the <code>Suggestion</code> is <i>read</i>.
    */
    public void setSuggestionReadIcon(ImageIcon readIcon)
    {
	// Replace read Icon
	_readIcon = readIcon;

	// Repaint!
	_parentSuggestionsPanelComponent.updateUI();
    }

    /**

       Sets a new icon to be displayed when the <code>Suggestion</code> is <i>new</i> (unread).
       The value can be null.

       @param unreadIcon The <code>ImageIcon</code> to be displayed when the <code>Suggestion</code> is <i>unread</i>.
    */
    public void setSuggestionUnreadIcon(ImageIcon unreadIcon)
    {
	// Replace unread Icon
	_unreadIcon = unreadIcon;

	// Repaint!
	_parentSuggestionsPanelComponent.updateUI();
    }

    /**

       Sets a new <code>Object</code> to be associated with this <code>Suggestion</code>.
       The value can be null.

       @param newSuggestionObject The <code>Object</code> related to the <code>Suggestion</code>.
    */
    public void setSuggestionObject(Object newSuggestionObject)
    {
	// Replace Object
	_suggestionObject = newSuggestionObject;
    }

    /**

       Sets this <code>Suggestion</code> to be Drag and Dropped or not.

       @param dragAndDroppable <code>true</code> to mark the <code>Suggestion</code> for Drag and Drop, <code>false</code>
       otherwise.
    */
    public void setSuggestionDragAndDroppable(boolean dragAndDroppable)
    {
	_dragAndDroppable = dragAndDroppable;
    }

    /**

       This method returns a reference to the <code>CMapWnd</code> related to this <code>Suggestion</code>.
       This value is useful to identify the destination (or source) of an event or operation.

       @return The <code>CMapWnd</code> related to this <code>Suggestion</code>.
    */
    public CMapWnd getRelatedCMapWnd()
    {
	// The window is resolved through the parent panel on every call rather than stored here, so
	// the result follows whatever window that panel currently reports.
	return _parentSuggestionsPanelComponent.getParentSuggestionsPanel().getSuggestionsPanelCMapWnd();
    }

    /**

       The method returns whether the <code>Suggestion</code> is marked as unread
       or not.

       @return <code>true</code> if the <code>Suggestion</code> is unread.
    */
    public boolean isSuggestionUnread()
    {
	return _isUnread;
    }

    /**

       The method returns whether the <code>Suggestion</code> is marked as selected
       or not.

       @return <code>true</code> if the <code>Suggestion</code> is selected.
    */
    public boolean isSuggestionSelected()
    {
	return _isSelected;
    }

    /**

       This method returns whether the <code>Suggestion</code> can be Drag and Dropped
       or not.

       @return <code>true</code> if the <code>Suggestion</code> can be Drag and Dropped,
       <code>false<code> otherwise.
    */
    public boolean isSuggestionDragAndDroppable()
    {
	return _dragAndDroppable;
    }

    /**

       The method returns the <code>ObjectId</code> of the <code>Suggestion</code>.

       @return The identifier of the <code>Suggestion</code>.
    */
    public ObjectId getSuggestionId()
    {
	return _suggestionId;
    }

    /**

       The method returns the type of the <code>Suggestion</code>. This value can
       be used to identify a particular type of <code>Suggestion</code>.

       @return The <code>String</code> that describes the <code>Suggestion</code>.
    */
    public String getSuggestionType()
    {
	return _suggestionType;
    }

    /**

       The method returns the text to display in this <code>Suggestion</code>.

       @return The text of the <code>Suggestion</code>.
    */
    public String getSuggestionText()
    {
	return _suggestionText;
    }

    /**

       The method returns the confidence level in this <code>Suggestion</code>.

       @return A value between 0.0 and 1.0 that indicates the confidence level in the relevance
       of the <code>Suggestion</code>.
    */
    public double getSuggestionRelevance()
    {
	return _relevance;
    }

    /**

       The method returns the description of the <code>Suggestion</code>. This value could be null.

       @return The description of the <code>Suggestion</code>.
    */
    public String getSuggestionDescription()
    {
	return _suggestionDescription;
    }

    /**

       The method returns the <code>Object</code> associated with this <code>Suggestion</code>.
       This value could be null.

       @return The <code>Object</code> related to the <code>Suggestion</code>.
    */
    public Object getSuggestionObject()
    {
	return _suggestionObject;
    }

    /**

       The method returns the <code>GenericSuggestionsPanelComponent</code> that contains this
       <code>Suggestion</code>.

       @return The <code>GenericSuggestionsPanelComponent</code> parent of the <code>Suggestion</code>.
    */
    public GenericSuggestionsPanelComponent getParentSuggestionsPanelComponent()
    {
	return _parentSuggestionsPanelComponent;
    }

    /**

       This method lets the <code>Suggestion</code> know that it has been selected/deselected.
       This method is only used by the <code>GenericSuggestionsPanelComponent</code> and its
       subclasses.

       @param isSuggestionSelected <code>true</code> to mark the <code>Suggestion</code> as selected,
       <code>false</code> otherwise.
       @see nlk.suggestions.GenericSuggestionsPanelComponent
    */
    public void setSuggestionSelected(boolean isSuggestionSelected)
    {
	// Only selection can clear the unread flag; deselecting never marks a suggestion unread again.
	// The repaint is skipped when nothing visible changed, for example when an already-read
	// suggestion is selected.
	_isSelected = isSuggestionSelected;

	// Selecting an unread suggestion marks it as read
	if( isSuggestionSelected && _isUnread )
	{
	    _isUnread = false;
	    
	    // Repaint!
	    _parentSuggestionsPanelComponent.updateUI();
	}
    }

    /**

       Default behavior - post Right click, Click and Double Click events
       This method is called by the various <code>GenericSuggestionsPanelComponent</code>
       objects when the <code>Suggestion</code> is clicked.

       @param mouseEvt The <code>MouseEvent</code> received by the <code>GenericSuggestionsPanelComponent</code>.
       @see nlk.suggestions.GenericSuggestionsPanelComponent
     */
    public void handleClickOnSuggestion(MouseEvent mouseEvt)
    {
	SuggestionsPanel parentSuggestionsPanel = _parentSuggestionsPanelComponent.getParentSuggestionsPanel();
	// At most one event is built. A right click is tested first, so a right double-click still
	// counts as a right click. A click count of 0 or 1 gives a click and exactly 2 gives a double
	// click. Three or more clicks leave this null, and nothing is posted.
	SuggestionEvt postedEvt = null;

	// First check if the click was a right click
	if( SysUtils.isRightClick(mouseEvt) )
	{
	    // Then it's a RightClickEvt
	    postedEvt = new SuggestionRightClickedEvt(parentSuggestionsPanel.getSuggestionsModRef(),
						      parentSuggestionsPanel.getSuggestionsPanelCMapWnd(), this);
	}
	else
	    // No, it's not. So, maybe it's a simple left click.
	    if( mouseEvt.getClickCount() < 2 )
	    {
		// Then it's a ClickEvt
		postedEvt = new SuggestionClickedEvt(parentSuggestionsPanel.getSuggestionsModRef(),
						     parentSuggestionsPanel.getSuggestionsPanelCMapWnd(), this);
	    }
	    else
		// Ok, maybe a double click
		if( mouseEvt.getClickCount() == 2 )
		{
		    // Then it's a Double click
		    postedEvt = new SuggestionDoubleClickedEvt(parentSuggestionsPanel.getSuggestionsModRef(),
							       parentSuggestionsPanel.getSuggestionsPanelCMapWnd(), this);
		}
	// Triple or more clicks post no event.

	// Once we have created the object, post the message.
	if( postedEvt != null )
	{
	    // The event goes only to the owner module of the parent component, not to every module.
	    // Any failure while posting is printed and swallowed here, so it never reaches the mouse
	    // handler that called this method.
	    try
	    {
		parentSuggestionsPanel.getSuggestionsModRef().getCoreRef()
		    .postModuleEvtToModule(_parentSuggestionsPanelComponent.getSuggestionsPanelComponentOwnerModule(),
					   postedEvt);
	    }
	    catch( Exception exc )
	    {
		System.out.println("Suggestion :: Exception while posting click events " +
				   "on the suggestion");
	    }
	}
    }

    /**

       Protected method which returns the <code>ImageIcon</code> to use when the <code>Suggestion</code>
       is unread.

       @return The unread <code>Suggestion</code> <code>ImageIcon</code>.
     */
    protected ImageIcon getSuggestionUnreadIcon()
    {
	// Return our icon, or the default unread icon for this panel component
	if( _unreadIcon == null )
	    return _parentSuggestionsPanelComponent.getSuggestionsPanelComponentUnreadIcon();
	
	// Because of the null test above, passing null to setSuggestionUnreadIcon restores the parent
	// component's default. The same holds for the read icon below.
	return _unreadIcon;
    }

    /**

       Protected method which returns the <code>ImageIcon</code> to use when the <code>Suggestion</code>
       is read.

       @return The read <code>Suggestion</code> <code>ImageIcon</code>.
     */
    protected ImageIcon getSuggestionReadIcon()
    {
	// Return our icon, or the default read icon for this panel component
	if( _readIcon == null )
	    return _parentSuggestionsPanelComponent.getSuggestionsPanelComponentReadIcon();
	
	return _readIcon;
    }

    /* Mandatory Attributes */
    /**

       The <code>_suggestionId</code> uniquely identifies the <code>Suggestion</code>.
       The <code>parentSuggestionsPanelComponent</code> refers to the <code>GenericSuggestionsPanelComponent</code>
       which contains the <code>Suggestion</code>.
    */
    protected ObjectId _suggestionId;
    /**
     * This field is assigned only in the constructor, after its null check. The setters, the click
     * handler and getRelatedCMapWnd dereference it without checking again.
     */
    protected GenericSuggestionsPanelComponent _parentSuggestionsPanelComponent;
    /**

       The <code>_suggestionText</code> is the text displayed on the surface of the <code>Suggestion</code>.
       The <code>_suggestionType</code> is a String which describes the type of the <code>Suggestion</code>,
       it dinstinguishes the <code>Suggestion</code> among the others of the same <code>GenericSuggestionsPanelComponent</code>.
    */
    protected String _suggestionText;
    protected String _suggestionDescription; // Optional
    protected String _suggestionType;

    /* Optional attributes */

    /**

       The <code>_relevance</code> is used to mark the confidence level in the relevance of the
       <code>Suggestion</code> for the system.
    */
    protected double _relevance = 0.7;
    /**
       The <code>_isUnread</code> value represents if the <code>Suggestion</code> has been read
       by the user or not.
    */
    protected boolean _isUnread = true;
    /**

       The <code>_isSelected</code> <code>boolean</code> value defines if the <code>Suggestion</code>
       has been selected by the user.
    */
    protected boolean _isSelected = false;
    /**
       The optional icons shown for the unread and read states of the <code>Suggestion</code>.
       When null, the defaults of the parent <code>GenericSuggestionsPanelComponent</code> are used.
    */
    protected ImageIcon _unreadIcon = null;
    protected ImageIcon _readIcon = null;
    /**

       The <code>_suggestionObject</code> represents a data object related to the <code>Suggestion</code>.
    */
    protected Object _suggestionObject = null;
    /**

       The <code>_dragAndDroppable</code> represents if the <code>Suggestion</code> can be drag and dropped.
    */
    protected boolean _dragAndDroppable = true;
}
