package core.base;

/**
 * Parameters of a menu (a menu holding items or sub menus): its label, its order among its
 * siblings (lower orders come first) and its mnemonic key code (0 for none).
 */
public class MenuParams
{
    /**
     * Menus take a mnemonic but never an accelerator. The two-argument form below passes 0 for no
     * mnemonic.
     */
    public MenuParams(String label, int order, int mnemonic)
    {
        _label = label;
        _order = order;
        _mnemonic = mnemonic;
    }

    public MenuParams(String label, int order)
    {
        this(label, order, 0);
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

    protected String _label;
    protected int _order;
    protected int _mnemonic;
}
