package core.base;

import javax.swing.KeyStroke;

/**
 * Parameters of a menu item: its label, its order among its siblings (lower orders come first),
 * its mnemonic key code (0 for none) and its accelerator (null for none).
 */
public class MenuItemParams
{
    public MenuItemParams(String label, int order)
    {
        // Passes mnemonic 0 and a null accelerator, which mean no mnemonic and no accelerator.
        this(label, order, 0, null);
    }

    public MenuItemParams(String label, int order, int mnemonic)
    {
        this(label, order, mnemonic, null);
    }

    public MenuItemParams(String label, int order, KeyStroke accelerator)
    {
        this(label, order, 0, accelerator);
    }

    /**
     * Every other constructor ends here, so a new field needs setting only in this one. All values
     * are stored as given, nulls included.
     */
    public MenuItemParams(String label, int order, int mnemonic, KeyStroke accelerator)
    {
        _label = label;
        _order = order;
        _mnemonic = mnemonic;
        _accelerator = accelerator;
    }

    public String getLabel()
    {
        return _label;
    }

    public int getOrder()
    {
        return _order;
    }

    public int getMnemonic()
    {
        return _mnemonic;
    }

    public KeyStroke getAccelerator()
    {
        return _accelerator;
    }

    protected String _label;
    protected int _order;
    protected int _mnemonic;
    protected KeyStroke _accelerator;
}
