package core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.ImageIcon;

import org.junit.Test;

/**
 * A module's bundle is found from the module object; missing bundles, keys and images do not
 * fail: the key, or a blank placeholder image, is given instead.
 */
public class I18NTest
{
    @Test
    public void stringsOfTheOwnersBundle()
    {
        I18N i18n = new I18N(this);                 // core.util.encodings.I18NTest
        assertTrue(i18n.containsKey("greeting"));
        // The argument fills the placeholder in the greeting's text.
        assertEquals("Hello you", i18n.getString("greeting", new Object[] { "you" }));
        assertFalse(i18n.containsKey("nothing"));
        // A missing key gives back the key itself, not null or an exception.
        assertEquals("nothing", i18n.getString("nothing"));

        I18N none = new I18N("no.such.encodings.Bundle");
        // A missing bundle behaves like a missing key.
        assertEquals("Menu_File_Save", none.getString("Menu_File_Save"));
    }

    @Test
    public void missingImageGivesBlankPlaceholder() throws Exception
    {
        ImageIcon icon = ImageLoader.getImageAsImageIcon(this, "toolbar/no-such-image.gif");
        // The blank placeholder's size follows the image's folder: 24 wide for toolbar, 16 high
        // for mini.
        assertEquals(24, icon.getIconWidth());
        assertEquals(16, ImageLoader.getImageAsImageIcon(this, "mini/none.gif").getIconHeight());
    }
}
