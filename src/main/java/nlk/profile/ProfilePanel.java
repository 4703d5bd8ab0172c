package nlk.profile;

import core.base.CoreDialog;
import core.event.ModuleEvt;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * A panel of the preferences (profile) dialog. A module adds its panel to a
 * tab of the dialog (AddProfilePanelEvt); when the dialog opens, the panel
 * shows the current values; when the user presses OK, the panel applies its
 * values and may return an event for the dialog to post.
 */
public abstract class ProfilePanel extends JPanel
{
    /**
     * If okSelected throws, the dialog shows the message and stays open. Panels before it have
     * already applied their values.
     */
    public ProfilePanel()
    {
        // GridBagLayout, so subclasses place their parts with GridBagConstraints.
        super(new GridBagLayout());
    }

    /** Shows the current values; called each time the dialog opens. */
    public abstract void initializeValues(CoreDialog dialog);

    /**
     * Applies the values shown; returns an event to post, or null.
     */
    public abstract ModuleEvt okSelected(CoreDialog dialog) throws Exception;
}
