package core.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * A window showing an image in the middle of the screen (the start up splash, the about box).
 * A click on it makes it go away. CURRENT_SPLASH is the splash shown at start up, until the
 * program takes it away.
 */
public class Splash extends JWindow
{
    /** Shows the image at url (a blank window if it cannot be read). */
    public Splash(URL url)
    {
        super();
        ImageIcon icon = null;
        if (url != null)
            icon = new ImageIcon(url);
        // An image that cannot be read reports a width of -1 or 0, so the width is what tells a
        // usable icon.
        JLabel label = (icon != null && icon.getIconWidth() > 0) ? new JLabel(icon) : new JLabel();
        if (icon == null || icon.getIconWidth() <= 0)
            label.setPreferredSize(new Dimension(400, 250));
        getContentPane().add(label, BorderLayout.CENTER);
        label.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                goAway();
            }
        });
        // Pack first so the size is known when the window is centered on the screen.
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /** Hides and disposes of the splash. */
    public void goAway()
    {
        setVisible(false);
        dispose();
        // Only the start-up splash clears the field, so closing an about box leaves it set.
        if (CURRENT_SPLASH == this)
            CURRENT_SPLASH = null;
    }

    /** The start up splash while it shows (null otherwise). */
    public static Splash CURRENT_SPLASH = null;
}
