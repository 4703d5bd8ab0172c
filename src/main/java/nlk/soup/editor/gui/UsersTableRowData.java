package nlk.soup.editor.gui;

import java.util.Comparator;

/**
 *  This class is used to store user table data.  It's used by
 *  the UsersTableModel class.
 *
 *  @see nlk.soup.editor.gui.UsersTableModel
 *
 */
public class UsersTableRowData
{
    //Member fields
    ///////////////

    // Userid of current user 
    private String _userid;

    // true/false if the current user is a permanent member
    // of the Soup at hand
    private boolean _isPermanentMember;

    // true/false if the current user is a visiting contributor
    // of the Soup at hand
    private boolean _isVisitingContributor;

    // true if the current user was added by the 
    // user rather than parsed in from the current Soup 
    private boolean _addedByEditor;

    /**
     *  Standard constructor.
     * 
     *  @param userid The name of the user - cannot be null
     *  @param isPermanentMember A flag set to true if the passed in user is
     *    a permanent member of the Soup being rendered by the editor
     *  @param addedByEditor True if the current user was added by the 
     *   user rather than parsed in from the current Soup 
     */
    public UsersTableRowData(
        String userid,
        boolean isPermanentMember,
        boolean addedByEditor )
    {
        // The message passed is the null userid itself, so the exception carries no text.
        if( userid == null )
            throw new NullPointerException( userid );
        _userid = userid;

        // Exactly one of the two flags is true after construction; the setters keep that rule.
        if( isPermanentMember )
        {
            _isPermanentMember = true;
            _isVisitingContributor = false;
        }
        else
        {
            _isPermanentMember = false;
            _isVisitingContributor = true;
        }
        
        _addedByEditor = addedByEditor;
    }

    /**
     * @param userid The _userid to set.
     */
    public void setUserid( String userid )
    {
        // No null check here, so a null userid set through the table would break the userid
        // comparator.
        _userid = userid;
    }

    /**
     * @param isPermanent The _isPermanentMember to set 
     *  (will also set the _isVisitingContributor status).
     */
    public void setIsPermanentMember( Boolean isPermanent )
    {
        _isPermanentMember = isPermanent.booleanValue();
        _isVisitingContributor = !isPermanent.booleanValue();
    }

    /**
     * @param isVisiting The _isVisitingContributor to set 
     *  (will also set the _isPermanentMember status).
     */
    public void setIsVisitingContributor( Boolean isVisiting )
    {
        _isPermanentMember = !isVisiting.booleanValue();
        _isVisitingContributor = isVisiting.booleanValue();
    }

    /**
     * @param addedByEditor The _addedByEditor to set.
     */
    public void setAddedByEditor(boolean addedByEditor)
    {
        _addedByEditor = addedByEditor;
    }

    /**
     * @return The userid of this row.
     */
    public String getUserid()
    {
        return _userid;
    }
    
    /**
     * @return True if this user is a permanent member.
     */
    public Boolean isPermanentMember()
    {
        // A new Boolean is returned each call, so compare with equals, not ==.
        return new Boolean( _isPermanentMember );
    }

    /**
     * @return True if this user is a visiting contributor.
     */
    public Boolean isVisitingContributor()
    {
        return new Boolean( _isVisitingContributor );
    }
    
    /**
     * Test if user was added by editor
     * 
     * @return True if this user was added by the editor
     */
    public boolean addedByEditor()
    {
        return _addedByEditor;
    }

    /**
     *  A comparator to compare two UsersTableRowData objects based on
     *  column number.
     *
     */
    public static class UsersTableRowDataComparator implements Comparator
    {
        private int _column;

        public UsersTableRowDataComparator( int column )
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

            UsersTableRowData f = (UsersTableRowData)first;
            UsersTableRowData s = (UsersTableRowData)second;

            switch( _column )
            {
                case UsersTableModel.USERS_COLUMN:
                    return f.getUserid().
                        compareToIgnoreCase( s.getUserid() );
                case UsersTableModel.PERMANENT_MEMBER_COLUMN:
                    // For boolean columns false sorts before true.
                    if( f.isPermanentMember().equals( s.isPermanentMember() ) )
                        return 0;
                    else if( f.isPermanentMember().booleanValue() )
                        return 1;
                    else
                        return -1;
                case UsersTableModel.VISITING_CONTRIBUTORS_COLUMN:
                    if( f.isVisitingContributor().equals( s.isVisitingContributor() ) )
                        return 0;
                    else if( f.isVisitingContributor().booleanValue() )
                        return 1;
                    else
                        return -1;                
                // Unknown columns compare every pair as equal, so sorting on them leaves the order
                // unchanged.
                default: return 0;
            }
        }
    }
}
