/*
 * Carries the parameters of a check box menu item: the label, order, mnemonic and optional
 * accelerator of the base class, plus the item's initial selected state.
 */
package core.base;

import javax.swing.KeyStroke;

/**
 * Parameters of a check box menu item; selected is its initial state.
 */
public class MenuCheckBoxParams extends MenuItemParams
{
    public MenuCheckBoxParams(String label, int order, int mnemonic, boolean selected)
    {
        super(label, order, mnemonic);
        _selected = selected;
    }

    public MenuCheckBoxParams(String label, int order, int mnemonic, KeyStroke accelerator, boolean selected)
    {
        super(label, order, mnemonic, accelerator);
        _selected = selected;
    }

    public boolean isSelected()
    {
        return _selected;
    }

    /**
     * Only the constructors here set this, and isSelected returns it as given.
     */
    protected boolean _selected;
}
