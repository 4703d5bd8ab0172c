/*
 * Specializes NodeTable for linking phrases by giving its first three columns localized headers
 * and preferred widths, and by supplying a selection model of a nested type.
 */
package nlk.listView.gui;

import core.util.I18N;

import javax.swing.DefaultListSelectionModel;
import javax.swing.table.TableColumnModel;

/**
 *  A table for displaying linking-phrases.
 */
public class LinkingPhraseTable extends NodeTable {
  /**
   * Creates the I18N bundle only while _i18n is still null, so repeated calls reuse the same
   * instance.
   */
  protected synchronized void initI18N() {
    if (_i18n == null)
      _i18n = new I18N("nlk.listView.encodings.ListViewMod");
  }

  protected void setupColumns() {
    TableColumnModel model = getTableHeader().getColumnModel();

    model.getColumn(0).setHeaderValue(_i18n.getString(
                                        "LPhraseTable_Header_Concept"));
    model.getColumn(1).setHeaderValue(_i18n.getString(
                                        "LPhraseTable_Header_Links_In"));
    model.getColumn(2).setHeaderValue(_i18n.getString(
                                        "LPhraseTable_Header_Links_Out"));

    // Preferred widths of 150, 50 and 50 make the first column start three times as wide as each
    // of the other two.
    model.getColumn(0).setPreferredWidth(150);
    model.getColumn(1).setPreferredWidth(50);
    model.getColumn(2).setPreferredWidth(50);
  }

  /**
   * Each call returns a new instance; the nested class adds nothing to DefaultListSelectionModel.
   */
  protected DefaultListSelectionModel getTableSelectionModel() {
    return new LinkingPhraseTableSelectionModel();
  }

  //==========================================================================
  //==INNER-CLASSES===========================================================
  //==========================================================================
  public static class LinkingPhraseTableSelectionModel
    extends DefaultListSelectionModel {
  }
}
