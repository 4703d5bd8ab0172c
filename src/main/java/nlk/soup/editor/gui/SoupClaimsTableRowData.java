package nlk.soup.editor.gui;

import java.util.Comparator;

import nlk.base.ObjectId;
import nlk.soup.common.SoupProposition;

/**
 *  This class is used to store soup claim table data.  It's used by
 *  the SoupClaimsTableModel class.
 *
 *  @see nlk.soup.editor.gui.SoupClaimsTableModel
 *
 */
public class SoupClaimsTableRowData
{
    //Member fields
    ///////////////

    // The soup proposition associated with this soup claim
    private SoupProposition _claim;

    // The user who's publishing this soup claim
    private String _publisherId;

    // The Id associated with the publisher's soup claim
    private ObjectId _cmapResId;

    // true if the current soup claim was added by the 
    // user rather than parsed in from the current Soup 
    private boolean _addedByEditor;
    
    /**
     *  Standard constructor.
     * 
     *  @param claim The SoupProposition object representing the claim associated with
     *    this row - cannot be null
     *  @param publisherId The userid of the user claiming this soup proposition - cannot be null
     *  @param cmapResId The Id of the publishers soup claim - cannot be null
     *  @param addedByEditor true if the current soup claim was added by the 
     *    user rather than parsed in from the current Soup
     *  @see nlk.soup.common.SoupProposition
     */
    public SoupClaimsTableRowData(
        SoupProposition claim,
        String publisherId,
        ObjectId cmapResId,
        boolean addedByEditor )
    {
        // All three fields are required non-null; the comparator and matching code dereference
        // them without checks.
        if( claim == null )
            throw new NullPointerException( "claim" );
        if( publisherId == null )
            throw new NullPointerException( "publisherId" );
        if( cmapResId == null )
            throw new NullPointerException( "cmapResId" );
        
        _claim = claim;
        _publisherId = publisherId;
        _cmapResId = cmapResId;
        _addedByEditor = addedByEditor;
    }

    

    /**
     * @param addedByEditor The _addedByEditor to set.
     */
    public void setAddedByEditor( boolean addedByEditor )
    {
        // Only the added-by-editor flag is mutable; claim, publisher and resource id are fixed for
        // the row's life.
        _addedByEditor = addedByEditor;
    }



    /**
     * @return The _claim.
     */
    public SoupProposition getSoupProposition()
    {
        return _claim;
    }

    /**
     * @return The _publisherId.
     */
    public String getPublisherId()
    {
        return _publisherId;
    }

    /**
     * @return The _cmapResId.
     */
    public ObjectId getCmapResId()
    {
        return _cmapResId;
    }
    
    /**
     * Test if soup claim was added by editor
     * 
     * @return True if this soup propositin row is added by editor
     */
    public boolean addedByEditor()
    {
        return _addedByEditor;
    }
    
    /**
     *  A comparator to compare two SoupClaimsTableRowData objects based on
     *  column number.
     *
     */
    public static class SoupClaimsTableRowDataComparator implements Comparator
    {
        private int _column;

        public SoupClaimsTableRowDataComparator( int column )
        {
            _column = column;
        }
        
        /* (non-Javadoc)
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        public int compare(
            Object first,
            Object second )
        {

            SoupClaimsTableRowData f = (SoupClaimsTableRowData)first;
            SoupClaimsTableRowData s = (SoupClaimsTableRowData)second;

            switch( _column )
            {
                case SoupClaimsTableModel.SOUP_CLAIMS_COLUMN:
                    // Propositions are ordered by their string form, ignoring case, matching how
                    // addReplaceSoupClaim compares them.
                    return f.getSoupProposition().toString().compareToIgnoreCase(
                        s.getSoupProposition().toString() );
                case SoupClaimsTableModel.PUBLISHERS_COLUMN:
                    return f.getPublisherId().compareToIgnoreCase( s.getPublisherId() );
                // Unknown columns compare every pair as equal, so sorting on them leaves the order
                // unchanged.
                default: return 0;
            }
        }
    }
}
