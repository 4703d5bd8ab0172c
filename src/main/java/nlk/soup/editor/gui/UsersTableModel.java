package nlk.soup.editor.gui;

import java.util.Collections;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 *  The model used to fill in the contents of the table window which holds
 *  the users currently belonging to the soup being rendered.
 *
 *
 */
public class UsersTableModel extends AbstractTableModel
{

    //Model's contents
//////////////////

    // Model data vector
    private Vector _rowData;

    // Table column names
    private Vector _columnNames;

    // Default number of columns
    private static final int DEFAULT_COLUMN_COUNT = 3;

    /**
     * Users column number
     */
    public static final int USERS_COLUMN = 0;

    /**
     * Permanent member column number
     */
    public static final int PERMANENT_MEMBER_COLUMN = 1;

    /**
     * Visiting contributors column number
     */
    public static final int VISITING_CONTRIBUTORS_COLUMN = 2;

    /**
     *  Standard constructor.
     * 
     *  @param permanentMembers A Vector of Strings representing the userid names of the
     *    permanent members of a given Soup - cannot be null
     *  @param visitingContributors A Vector of Strings representing the userid names of the
     *    visiting contributors of a given Soup - cannot be null
     *  @param columnNames A Vector object containing the names of the table
     *    columns - cannot be null
     */
    public UsersTableModel(
        Vector permanentMembers,
        Vector visitingContributors,
        Vector columnNames )
    {
        // columnNames is checked first but stored only after the rows are built; null member lists
        // still throw from generateTableData.
        if( columnNames == null )
            throw new NullPointerException( "columnNames" );
        
        // Initialize the row vector
        _rowData = new Vector();
        // Initialize the table data
        generateTableData(
            permanentMembers,
            visitingContributors,
            true );
        _columnNames = columnNames;
    }

    /**
     * Generate table data from soup information
     * 
     * @param permanentMembers
     * @param visitingContributors
     * @param append
     */
    public void generateTableData( 
        Vector permanentMembers,
        Vector visitingContributors,
        boolean append )
    {
        if( permanentMembers == null )
            throw new NullPointerException( "permanentMembers" );
        if( visitingContributors == null )
            throw new NullPointerException( "visitingContributors" );

        // Adjust the table data for permanent members
        for( int i = 0; i < permanentMembers.size(); i++ )
        {
            String userid = (String)permanentMembers.elementAt( i );
            // Appending adds rows without firing events or checking for duplicates, so a userid
            // present in both lists gets two rows.
            if( append )
                _rowData.add(
                    new UsersTableRowData(
                        userid,
                        true,
                        false ) );
            else
                addReplaceUser( userid, true );
        }
        
        // Adjust the table data for visiting contributors
        for( int i = 0; i < visitingContributors.size(); i++ )
        {
            String userid = (String)visitingContributors.elementAt( i );
            if( append )
                _rowData.add(
                    new UsersTableRowData(
                        userid,
                        false,
                        false ) );
            else
                addReplaceUser( userid, false );
        }
    }

    /**
     * Add new user to table data
     * 
     * @param userid 
     * @param isPermanentMember 
     * @param addedByEditor
     */
    public void addUser(
        String userid,
        boolean isPermanentMember,
        boolean addedByEditor )
    {
        // A null userid is ignored rather than rejected, unlike the other add paths.
        if( userid == null )
            return;
        _rowData.add(
            new UsersTableRowData(
                userid,
                isPermanentMember,
                addedByEditor ) );
        fireTableRowsInserted(
            _rowData.size() - 1,
            _rowData.size() - 1 );
    }

    /**
     * Add new user to table data or, if user already exists in table,
     *  update its addedByEditor status
     * 
     * @param userid 
     * @param isPermanentMember 
     */
    public void addReplaceUser(
        String userid,
        boolean isPermanentMember )
    {
        for( int i = 0; i < _rowData.size(); i++ )
        {
            UsersTableRowData row =
                (UsersTableRowData)_rowData.elementAt( i );
            // Matching is by userid alone, ignoring case; the existing row keeps its membership
            // type even if isPermanentMember differs.
            if( row.getUserid().equalsIgnoreCase( userid ) )
            {
                row.setAddedByEditor( false );
                fireTableRowsUpdated( i, i );
                return;
            }
        }
        
        addUser( userid, isPermanentMember, false );
    }

    /**
     * Remove user to table data
     * 
     * @param row The index of the row to be removed
     */
    public UsersTableRowData removeUser( int row )
    {
        // Only negative indexes return null; an index past the end still throws from
        // Vector.remove.
        if( row < 0 )
            return null;
        UsersTableRowData rowData =
            (UsersTableRowData)_rowData.remove( row );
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
        if( row < 0 || row >= _rowData.size() || column < 0 || column >= DEFAULT_COLUMN_COUNT )
            return "";

        UsersTableRowData rowData =
            (UsersTableRowData)_rowData.elementAt( row ); 
        switch( column )
        {
            case USERS_COLUMN:
                return rowData.getUserid();
            case PERMANENT_MEMBER_COLUMN:
                return rowData.isPermanentMember();
            case VISITING_CONTRIBUTORS_COLUMN:
                return rowData.isVisitingContributor();
            default: return "";
        }
    }
    
    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
     */
    public void setValueAt(
        Object value, 
        int row, 
        int column )
    {
        if( row < 0 || row >= _rowData.size() || column < 0 || column >= DEFAULT_COLUMN_COUNT )
            return;

        UsersTableRowData rowData =
            (UsersTableRowData)_rowData.elementAt( row ); 
        switch( column )
        {
            case USERS_COLUMN:
                // The casts assume the editor supplies a String or Boolean; other types throw
                // ClassCastException.
                rowData.setUserid( (String)value );
                break;
            case PERMANENT_MEMBER_COLUMN:
                // Setting either boolean column also flips the other, so both cells are refreshed
                // below.
                rowData.setIsPermanentMember( (Boolean)value );
                break;
            case VISITING_CONTRIBUTORS_COLUMN:
                rowData.setIsVisitingContributor( (Boolean)value );
                break;
            default: break;
        }

        // We must get get the values for this row
        // for columns PERMANENT_MEMBER_COLUMN and VISITING_CONTRIBUTORS_COLUMN
        // because only one of the two will actually change
        fireTableCellUpdated( row, PERMANENT_MEMBER_COLUMN );
        fireTableCellUpdated( row, VISITING_CONTRIBUTORS_COLUMN );
    }

    /**
     * @param row The index of the required row
     * @return The UsersTableRowData object stored at the required row,
     *  or null if the row index is invalid
     */
    public UsersTableRowData getRowAt( int row )
    {
        if( row < 0 || row >= _rowData.size() )
            return null;
        else
            return (UsersTableRowData)_rowData.elementAt( row );
    }

    /**
     * Sort the table based on a certain column
     * 
     * @param column
     */
    public void sort( int column )
    {
        Collections.sort(
            _rowData,
            new UsersTableRowData.UsersTableRowDataComparator( column ) );
        fireTableDataChanged();
    }

    /*
     * @return _rowData
     */
    public Vector getTableData()
    {
        // Returns the live vector, so callers changing it bypass the table events.
        return _rowData;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount()
    {
        return _rowData.size();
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
      // Allows column equal to DEFAULT_COLUMN_COUNT through, so index 3 reaches elementAt and
      // depends on the names vector having that many entries.
      if( column < 0 || column > DEFAULT_COLUMN_COUNT )
         return "";
      
      return (String)_columnNames.elementAt( column );
   }

   /**
    * @see javax.swing.table.TableModel#isCellEditable(int, int)
    */
   public boolean isCellEditable( int row, int column )
   {
      // Only unchecked check boxes in the 2nd and 3rd columns can be edited
      // No editing is allowed in the first column
      if( column != 1 && column != 2 )
            return false;
      
      // A checked box cannot be edited, so a user can only be switched to the unchecked status,
      // which also clears the other box.
      Object value = getValueAt( row, column );
      if( !(value instanceof Boolean) )
         return false;
      
      if( ((Boolean)value).booleanValue() )
         return false;
      else
         return true;
   }


}
