/*
 * Renders each cell of the claims table with the large font, or the bold large font when the cell
 * holds a SoupProposition whose published claim in the soup has a discussion thread or a temporary
 * one.
 */
package nlk.soup.editor.gui;

import java.awt.Component;
import java.awt.Font;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import nlk.soup.common.PublishedSoupClaim;
import nlk.soup.common.SoupInfo;
import nlk.soup.common.SoupProposition;
import nlk.soup.utils.SoupUtils;

/**
 * Shows a claim of the claims table; a claim with a discussion thread is shown in bold.
 */
public class SoupClaimsTableCellRenderer extends DefaultTableCellRenderer
{
	public SoupClaimsTableCellRenderer(SoupInfo soupInfo)
	{
		_soupInfo = soupInfo;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
	                                               boolean hasFocus, int row, int column)
	{
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The font is set again on every call because the same component paints all cells; without
		// the reset, a bold cell would leave later cells bold.
		Font f = SoupUtils.LARGE_FONT;
		if (value instanceof SoupProposition && _soupInfo != null)
		{
			// The published claim is looked up by proposition, and SoupProposition equality
			// compares canonical forms, so differences in case or spacing still match.
			PublishedSoupClaim psc = _soupInfo.getPublishedSoupClaim((SoupProposition)value);
			if (psc != null && (psc.hasDTInfo() || psc.hasTmpDTInfo()))
				f = SoupUtils.BOLD_LARGE_FONT;
		}
		c.setFont(f);
		return c;
	}

	private final SoupInfo _soupInfo;
}
