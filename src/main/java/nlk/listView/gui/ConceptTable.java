/*
 * Adapts NodeTable to concepts. It sets localised headers and preferred widths for three columns
 * (concept, incoming links, outgoing links) and supplies its own selection-model type.
 */
package nlk.listView.gui;

import core.util.I18N;

import javax.swing.DefaultListSelectionModel;
import javax.swing.table.TableColumnModel;

public class ConceptTable extends NodeTable
{
    // ///////////////////////////////////////////////////////
    // Inner classes
    // ///////////////////////////////////////////////////////
    public static class ConceptTableSelectionModel extends
            DefaultListSelectionModel
    {
    }

    // ///////////////////////////////////////////////////////
    // Protected methods
    // ///////////////////////////////////////////////////////
    @Override
    protected synchronized void initI18N()
    {
        // The bundle is loaded only while _i18n is unset; the synchronized method keeps concurrent
        // first calls from creating it twice.
        if (_i18n == null)
        {
            _i18n = new I18N("nlk.listView.encodings.ListViewMod");
        }
    }

    @Override
    protected void setupColumns()
    {
        // Needs at least three columns in the header's column model; getColumn with a missing
        // index throws.
        final TableColumnModel tcm = getTableHeader().getColumnModel();
        tcm.getColumn(0).setHeaderValue(
                _i18n.getString("ConceptTable_Header_Concept"));
        tcm.getColumn(1).setHeaderValue(
                _i18n.getString("ConceptTable_Header_Links_In"));
        tcm.getColumn(2).setHeaderValue(
                _i18n.getString("ConceptTable_Header_Links_Out"));
        // Preferred widths of 150, 50 and 50 give the concept column three times the space of each
        // count column.
        tcm.getColumn(0).setPreferredWidth(150);
        tcm.getColumn(1).setPreferredWidth(50);
        tcm.getColumn(2).setPreferredWidth(50);
    }

    @Override
    protected DefaultListSelectionModel getTableSelectionModel()

    {
        // A new selection model is returned on every call.
        return new ConceptTableSelectionModel();
    }

}
