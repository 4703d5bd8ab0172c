package nlk.event.profile;

import core.base.Module;
import core.event.ModuleEvt;

import java.awt.GridBagConstraints;

import nlk.profile.ProfilePanel;

/**	Asks the ProfileMod to add a panel to a tab of the preferences dialog.
 */
public class AddProfilePanelEvt extends ModuleEvt
{
    public AddProfilePanelEvt()
    {
        // No sender; panel, tab name and constraints are null and _position is 0, the first place,
        // until the event is filled.
        super(null);
    }

    /**	@param	from The sender of the event.
     *  @param	profilePanel The panel to add.
     *  @param	tabName The name of the tab to add it to.
     *  @param	constraints How the panel is laid out in the tab.
     */
    public AddProfilePanelEvt(Module from, ProfilePanel profilePanel, String tabName,
                              GridBagConstraints constraints)
    {
        // _position stays 0 here; the constraints alone say where the panel goes.
        super(from);
        _profilePanel = profilePanel;
        _tabName = tabName;
        _constraints = constraints;
    }

    /**	@param	from The sender of the event.
     *  @param	profilePanel The panel to add.
     *  @param	tabName The name of the tab to add it to.
     *  @param	position Where the panel goes in the tab (0 for the first place); the
     *          panel gets no constraints of its own.
     */
    public AddProfilePanelEvt(Module from, ProfilePanel profilePanel, String tabName,
                              int position)
    {
        // _constraints stays null here, as its field comment requires when a position is given.
        super(from);
        _profilePanel = profilePanel;
        _tabName = tabName;
        _position = position;
    }

    /** The panel to add. */
    public ProfilePanel _profilePanel;
    /** The name of the tab to add it to. */
    public String _tabName;
    /** How the panel is laid out in the tab; null when a position is given. */
    public GridBagConstraints _constraints;
    /** Where the panel goes in the tab when no constraints are given (0 for the first place). */
    public int _position;
}
