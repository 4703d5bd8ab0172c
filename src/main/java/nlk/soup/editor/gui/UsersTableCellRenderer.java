package nlk.soup.editor.gui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nlk.soup.utils.SoupUtils;

/**
 *  This class is used to render columns within the users table.
 *  The main reason for this class's existence is to handle rendering
 *  for rows in the table that were added by the user (through the
 *  soup editor's gui).
 *
 *
 */
public class UsersTableCellRenderer extends DefaultTableCellRenderer
{
    public UsersTableCellRenderer()
    {
        super();
    }

    /**
     * @see DefaultTableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column )
    {
        // The superclass call sets text and colours first; only the font is changed afterwards.
        super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
        
        // Depending on whether the current user row was
        // added by the user (through the soup editor's gui),
        // set the render's font to be bold (or not)
        if( ((UsersTableModel)table.getModel()).getRowAt( row ).addedByEditor() )
            setFont( SoupUtils.BOLD_LARGE_FONT );
        else
            setFont( SoupUtils.LARGE_FONT );

        return this;
    }

}
