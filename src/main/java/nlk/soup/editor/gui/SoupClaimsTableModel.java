package nlk.soup.editor.gui;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import nlk.base.ExtHashtable;
import nlk.base.ObjectId;
import nlk.base.Soup;
import nlk.soup.common.PublishedSoupClaim;
import nlk.soup.common.PublishedSoupClaimPublisherInfo;
import nlk.soup.common.SoupProposition;

/**
 *  The model used to fill in the contents of the table window which holds
 *  the propositions currently belonging to the soup being rendered.
 *
 *
 */
public class SoupClaimsTableModel extends AbstractTableModel
{
    //Model's contents
//////////////////

    // Model data vector
    private Vector _soupClaims;

    // Table column names
    private Vector _columnNames;

    // Default number of columns
    private static final int DEFAULT_COLUMN_COUNT = 2;

    // SOUP object to fetch data from
    private Soup _soup;

    /**
     * SOUP claims column number
     */
    public static final int SOUP_CLAIMS_COLUMN = 0;

    /**
     * Publisheres column number
     */
    public static final int PUBLISHERS_COLUMN = 1;

    /**
     *  Standard constructor.
     * 
     *  @param soup A SOUP object - cannot be null
     *  @param columnNames A Vector object containing the names of the table
     *    columns - cannot be null
     */
    public SoupClaimsTableModel(
        Soup soup,
        Vector columnNames )
    {
        // Both checks run before anything is stored, so a failed constructor leaves no half-built
        // model.
        if( soup == null )
            throw new NullPointerException( "soup" );
        if( columnNames == null )
            throw new NullPointerException( "columnNames" );
        
        _soup = soup;
        _columnNames = columnNames;
        // Initialize the table data
        generateTableData(
            _soup.getSoupInfo().getPublishedSoupClaims(), true );
    }

    /**
     * This method is the fundamental method that process table initializations.
     * 
     * @param soupClaims A list of soup claims - cannot be null
     * @param append append or replace claims in table
     */
    public void generateTableData( 
        ExtHashtable soupClaims,
        boolean append )
    {
        if( soupClaims == null )
            throw new NullPointerException( "soupClaims" );
        // The vector is created only on the first call. A later append keeps every row; a
        // replace drops the rows that came from the soup and keeps those the editor added, so
        // addReplaceSoupClaim can match them.
        if( _soupClaims == null )
            _soupClaims = new Vector();
        else if( !append )
        {
            for( int i = _soupClaims.size() - 1; i >= 0; i-- )
                if( !((SoupClaimsTableRowData)_soupClaims.elementAt( i )).addedByEditor() )
                    _soupClaims.remove( i );
            fireTableDataChanged();
        }
        for( Enumeration e = soupClaims.elements(); e.hasMoreElements(); )
        {
            PublishedSoupClaim soupClaim = (PublishedSoupClaim)e.nextElement();
            Vector claimPublishers = soupClaim.getClaimPublishers();
            for( int i = 0; i < claimPublishers.size(); i++ )
            {
                PublishedSoupClaimPublisherInfo claimPublisher =
                    (PublishedSoupClaimPublisherInfo)claimPublishers.elementAt( i );
                SoupProposition proposition = claimPublisher.getProposition();
                String userid = 
                    claimPublisher.getSoupUserPublicInfo().getUserid();
                ObjectId resId = claimPublisher.getCmapResId();
                // Each publisher of a claim becomes its own row, so one claim published by three
                // users yields three rows.
                if( append )
                    addSoupClaim( proposition, userid, resId, false );
                else
                    addReplaceSoupClaim( proposition, userid, resId );
            }
        }

    }
    
    /**
     * Add claim to the soup claims list representing the table
     * 
     * @param claim cannot be null
     * @param publisherId cannot be null
     * @param resId cannot be null
     * @param addedByEditor - true if the claim was added to the table by the user
     *  rather than because it was part of the soup.
     */
    public void addSoupClaim(
        SoupProposition claim,
        String publisherId,
        ObjectId resId,
        boolean addedByEditor )
    {
        if( claim == null )
            throw new NullPointerException( "claim" );
        if( publisherId == null )
            throw new NullPointerException( "publisherId" );
        if( resId == null )
            throw new NullPointerException( "cmapResId" );
        
        _soupClaims.add(
            new SoupClaimsTableRowData(
                claim,
                publisherId,
                resId,
                addedByEditor ) );
        // Fires for the single new last index; this runs during construction too, before any
        // listener is attached.
        fireTableRowsInserted(
            _soupClaims.size() - 1,
            _soupClaims.size() - 1 );
    }
    
    /**
     * Add claim to claims list representing the table
     * 
     * @param claim cannot be null
     * @param publisherId cannot be null
     * @param resId cannot be null
     */
    public void addReplaceSoupClaim(
        SoupProposition claim,
        String publisherId,
        ObjectId resId )
    {
        boolean isFound = false;
        for( int i = 0; i < _soupClaims.size(); i++ )
        {
            SoupClaimsTableRowData row =
                (SoupClaimsTableRowData)_soupClaims.elementAt( i );
            // A row matches only when proposition text and publisher agree ignoring case and the
            // resource id is equal; any difference in one of them adds a new row.
            if( 
                row.getSoupProposition().toString().
                    equalsIgnoreCase( claim.toString() ) &&
                row.getPublisherId().equalsIgnoreCase( publisherId ) &&
                row.getCmapResId().equals( resId ) )
            {
                // A match is marked as coming from the soup; no table event is fired for this flag
                // change.
                row.setAddedByEditor( false );
                isFound = true;
                break;
            }
        }        
        
        if( !isFound )
            addSoupClaim( claim, publisherId, resId, false );
    }

    
    /**
     * Remove claim from the soup claims list
     * 
     * @param row The index of the row to be removed
     */
    public SoupClaimsTableRowData removeSoupClaim( int row )
    {
        // Only negative indexes return null; an index past the end still throws from
        // Vector.remove.
        if( row < 0 )
            return null;

        SoupClaimsTableRowData rowData = (SoupClaimsTableRowData)_soupClaims.remove( row );
        // Fires a full data change rather than a row deletion, so every row below the removed one
        // is redrawn.
        fireTableDataChanged();
        return rowData;
    }
    
    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(
        int row, 
        int column )
    {
        // Out-of-range cells yield an empty string instead of throwing, since the table may ask
        // while rows change.
        if( row < 0 || row >= _soupClaims.size() || column < 0 || column >= DEFAULT_COLUMN_COUNT  )
            return "";

        SoupClaimsTableRowData trd =
            (SoupClaimsTableRowData)_soupClaims.elementAt( row ); 
        // Any column other than SOUP_CLAIMS_COLUMN falls through to the publisher id.
        if( column == SOUP_CLAIMS_COLUMN )
            return trd.getSoupProposition();
        else // PUBLISHERS_COLUMN
            return trd.getPublisherId();
    }
    
    /**
     * @param row The index of the required row
     * @return The SoupClaimsTableRowData object stored at the required row,
     *  or null if the row index is invalid
     */
    public SoupClaimsTableRowData getRowAt( int row )
    {
        if( row < 0 || row >= _soupClaims.size() )
            return null;
        else
            return (SoupClaimsTableRowData)_soupClaims.elementAt( row );
    }

    /**
     * Get a list of publishers for the claim at given row
     * 
     * @param row the row at which to get data
     * @return a Vector object containing String objects with the publishers userids
     */
    public Vector getPublishersForClaimAt( int row )
    {
        // Unlike getRowAt, a bad index throws here, and a proposition no longer in the soup info
        // makes psc null.
        SoupClaimsTableRowData rowData =
            (SoupClaimsTableRowData)_soupClaims.elementAt( row ); 
        SoupProposition sp = rowData.getSoupProposition();
        PublishedSoupClaim psc =
            _soup.getSoupInfo().getPublishedSoupClaim( sp );
        Vector publisherInfos = psc.getClaimPublishers();
        Vector publishers = new Vector();
        for( int i = 0; i < publisherInfos.size(); i++ )
            publishers.add(
                ((PublishedSoupClaimPublisherInfo)publisherInfos.elementAt( i )).
                    getSoupUserPublicInfo().getUserid() );
        
        return publishers;
    }

    //Get a list of all the claims made by the row userid
    public Vector getClaimsForUseridAt(int row)
    {
        SoupClaimsTableRowData data = 
            (SoupClaimsTableRowData)_soupClaims.elementAt( row );
            
        String userid = data.getPublisherId();
        
        // Each returned claim is asked for the proposition under this row's resource id, so one
        // entry is added per claim even if it has none under that id.
        Vector publishedClaims = _soup.getClaimsByUserId(userid);
        Vector props = new Vector();
        for (Enumeration e = publishedClaims.elements(); e.hasMoreElements();)
        {
            PublishedSoupClaim psc = (PublishedSoupClaim)e.nextElement();
            SoupProposition prop = psc.getProposition( data.getCmapResId() );
            props.add( prop );
        }
        
        return props;
    }

    /**
     * Sort the table based on a certain column
     * 
     * @param column
     */
    public void sort( int column )
    {
        // Collections.sort is stable, so rows that compare equal keep their current order.
        Collections.sort(
            _soupClaims,
            new SoupClaimsTableRowData.SoupClaimsTableRowDataComparator( column ) );
        fireTableDataChanged();
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount()
    {
        return _soupClaims.size();
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount()
    {
        return DEFAULT_COLUMN_COUNT;
    }

   /**
    * @see javax.swing.table.TableModel#getColumnName(int)
    */
   public String getColumnName( int column )
   {      
      // Allows column equal to DEFAULT_COLUMN_COUNT through, so index 2 reaches elementAt and
      // depends on the names vector having that many entries.
      if( column < 0 || column > DEFAULT_COLUMN_COUNT )
         return "";
      
      return (String)_columnNames.elementAt( column );
   }
}
