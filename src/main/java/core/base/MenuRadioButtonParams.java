package core.base;

/**
 * Parameters of a radio button menu item: selected is its initial state, and the items of one
 * container that name the same group exclude each other.
 */
public class MenuRadioButtonParams extends MenuItemParams
{
    /**
     * There is no accelerator form. The label and group strings are stored as given, null
     * included.
     */
    public MenuRadioButtonParams(String label, int order, int mnemonic, boolean selected, String group)
    {
        super(label, order, mnemonic);
        _selected = selected;
        _group = group;
    }

    public boolean isSelected()
    {
        return _selected;
    }

    public String getGroup()
    {
        return _group;
    }

    protected boolean _selected;
    protected String _group;
}
