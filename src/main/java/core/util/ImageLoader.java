package core.util;

import core.exception.ImageNotFoundXcp;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;

import javax.swing.ImageIcon;

/**
 * Loads the images of the program from the class path. getImageAsImageIcon(requester, name)
 * looks for name in the "images" folder of the requester's package, then of each enclosing
 * package, then beside the requester's class, then in the root "images" folder. A missing image
 * gives a blank (transparent) placeholder: 24x24 for "toolbar/" images, 32x32 for "big" or
 * "large" ones, 16x16 otherwise (button and menu icons).
 */
public class ImageLoader
{
    /**
     * The image called name for the requester (an object of the package the image belongs to,
     * or its Class).
     */
    public static ImageIcon getImageAsImageIcon(Object requester, String name) throws ImageNotFoundXcp
    {
        URL url = findImage(requester, name);
        if (url != null) {
            ImageIcon icon = new ImageIcon(url);
            // The width is not positive when the image data could not be loaded, and then the
            // placeholder is used instead.
            if (icon.getIconWidth() > 0)
                return icon;
        }
        reportMissing(requester, name);
        // A missing image gives the placeholder and never the exception.
        return new ImageIcon(placeholder(name));
    }

    /** The bytes of the image called name for the requester (a blank PNG if it is missing). */
    public static byte[] getImageAsByteArray(Object requester, String name) throws ImageNotFoundXcp
    {
        URL url = findImage(requester, name);
        byte[] data = returnImageData(url);
        if (data != null)
            return data;
        reportMissing(requester, name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(placeholder(name), "png", out);
            return out.toByteArray();
        }
        catch (IOException e) {
            // Thrown only when writing the placeholder PNG fails.
            throw new ImageNotFoundXcp(name);
        }
    }

    /** The bytes read from a URL (null if it cannot be read). */
    public static byte[] returnImageData(URL url)
    {
        if (url == null)
            return null;
        try {
            InputStream in = url.openStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0)
                    out.write(buf, 0, n);
                return out.toByteArray();
            }
            finally {
                in.close();
            }
        }
        catch (IOException e) {
            System.err.println("ImageLoader: cannot read " + url + ": " + e);
            return null;
        }
    }

    /** The text read from a URL, UTF-8 (null if it cannot be read). */
    public static String returnStringData(URL url)
    {
        byte[] data = returnImageData(url);
        if (data == null)
            return null;
        try {
            return new String(data, "UTF-8");
        }
        catch (java.io.UnsupportedEncodingException e) {
            return new String(data);
        }
    }

    /** The URL of the image for the requester, or null. */
    public static URL findImage(Object requester, String name)
    {
        if (name == null)
            return null;
        // A Class is used as it is. A null requester searches from ImageLoader's own package.
        Class c = (requester instanceof Class) ? (Class)requester
                : (requester == null) ? ImageLoader.class : requester.getClass();
        // Classes of the bootstrap loader have a null class loader, so ImageLoader's loader is
        // used for them.
        ClassLoader cl = (c.getClassLoader() != null) ? c.getClassLoader() : ImageLoader.class.getClassLoader();
        String pkg = c.getName();
        int dot = pkg.lastIndexOf('.');
        pkg = (dot < 0) ? "" : pkg.substring(0, dot).replace('.', '/');
        // Class loader resource names take no leading slash.
        String n = name.startsWith("/") ? name.substring(1) : name;
        // For requester nlk.indexer.SearchMod and "save.gif", this tries
        // nlk/indexer/images/save.gif, then nlk/images/save.gif, then images/save.gif, and after
        // the loop nlk/indexer/save.gif and save.gif.
        for (String p = pkg; ; ) {
            URL u = cl.getResource((p.length() == 0 ? "" : p + "/") + "images/" + n);
            if (u != null)
                return u;
            if (p.length() == 0)
                break;
            int slash = p.lastIndexOf('/');
            p = (slash < 0) ? "" : p.substring(0, slash);
        }
        URL u = cl.getResource((pkg.length() == 0 ? "" : pkg + "/") + n);
        if (u == null)
            u = cl.getResource(n);
        return u;
    }

    /** A blank image of the size that suits the image name. */
    static BufferedImage placeholder(String name)
    {
        String n = (name == null) ? "" : name.toLowerCase();
        int size = 16;
        // "toolbar/" is checked first, so "toolbar/big.gif" gets 24.
        if (n.indexOf("toolbar/") >= 0)
            size = 24;
        else if (n.indexOf("big") >= 0 || n.indexOf("large") >= 0)
            size = 32;
        return new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
    }

    private static void reportMissing(Object requester, String name)
    {
        // A missing image is reported once per requester class and name.
        String key = ((requester == null) ? "" : requester.getClass().getName()) + ":" + name;
        synchronized (_reported) {
            if (_reported.add(key))
                System.err.println("ImageLoader: no image " + name + " (blank placeholder used)");
        }
    }

    private static final HashSet _reported = new HashSet();
}
