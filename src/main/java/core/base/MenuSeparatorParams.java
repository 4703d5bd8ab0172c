package core.base;

/**
 * Parameters of a menu separator: only its order among its siblings. Its path's last part (e.g.
 * "File/--1--") just names it.
 */
public class MenuSeparatorParams extends MenuItemParams
{
    public MenuSeparatorParams(int order)
    {
        // The label is null because a separator shows no text.
        super(null, order);
    }
}
