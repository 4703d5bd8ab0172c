package core.util;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * The bounds of a screen: all of it (rBnds) and the part not taken by task bars and docks
 * (rUsableBnds). SysUtils.getScreenContaining gives the screen of a point.
 */
public class ScreenInfo
{
    public ScreenInfo(GraphicsDevice device)
    {
        _device = device;
        GraphicsConfiguration gc = device.getDefaultConfiguration();
        rBnds = gc.getBounds();
        Insets in;
        // getScreenInsets can throw on some platforms; the whole screen then counts as usable.
        try {
            in = Toolkit.getDefaultToolkit().getScreenInsets(gc);
        }
        catch (Exception e) {
            in = new Insets(0, 0, 0, 0);
        }
        // The usable part is the bounds shrunk by the insets, e.g. a 1920x1080 screen at 0,0 with
        // a bottom inset of 40 gives 0,0 1920x1040.
        rUsableBnds = new Rectangle(rBnds.x + in.left, rBnds.y + in.top,
                                    rBnds.width - in.left - in.right,
                                    rBnds.height - in.top - in.bottom);
    }

    /** A screen of the given bounds (used where there is no graphics device). */
    public ScreenInfo(Rectangle bounds)
    {
        _device = null;
        // Separate copies, so changing the caller's rectangle or one of the two fields leaves the
        // others as they were.
        rBnds = new Rectangle(bounds);
        rUsableBnds = new Rectangle(bounds);
    }

    /** The screens of the machine (one screen of 1024x768 when headless). */
    public static ScreenInfo[] getScreens()
    {
        // A headless VM has no devices; one made-up screen keeps screens[0] valid for callers.
        if (GraphicsEnvironment.isHeadless())
            return new ScreenInfo[] { new ScreenInfo(new Rectangle(0, 0, 1024, 768)) };
        GraphicsDevice[] devs = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        ScreenInfo[] s = new ScreenInfo[devs.length];
        for (int i = 0; i < devs.length; i++)
            s[i] = new ScreenInfo(devs[i]);
        return s;
    }

    /** The graphics device of the screen (null for a made up screen). */
    public GraphicsDevice getDevice()
    {
        return _device;
    }

    /** The bounds of the whole screen. */
    public Rectangle rBnds;

    /** The bounds of the usable part of the screen. */
    public Rectangle rUsableBnds;

    private final GraphicsDevice _device;
}
