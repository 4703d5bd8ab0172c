/*
 * Carries one selection from a StyledList to its listener: the item's index across all sections
 * and whether a double click made it.
 */
package nlk.wordnet.util;

import java.util.EventObject;

/**
 *
 * The Styled Event generated when an item in the list is selected
 * visually in the gui.
 *
 */
public class
StyledListSelectionEvent
extends EventObject
{
    /**
     * Reports the selection as a single click.
     */
    public
    StyledListSelectionEvent(Object objectSource, int index)
    {
	super(objectSource);
	if (objectSource != null)
	{
	    this._index = index;
	    this._doubleClicked = false;
	}
    }



    public
    StyledListSelectionEvent(Object objectSource, int index, boolean doubleClicked)
    {
	super(objectSource);
	if (objectSource != null)
	{
	    this._index = index;
	    this._doubleClicked = doubleClicked;
	}
    }



    /**
     * Position in the list's flat item order, as the list's getSelectedIndex returns it; section
     * titles are not counted.
     */
    public int
    getSelectedIndex()
    {
	return this._index;
    }



    public boolean
    getDoubleClicked()
    {
	return this._doubleClicked;
    }

   

    /*----------------------------------
     *   Private section
     *---------------------------------*/
    
    private int     _index = Integer.MIN_VALUE;
    private boolean _doubleClicked = false;
}
