package nlk.base;

/**
 * Marks a graphical entity that acts as a button when clicked (e.g. a
 * resource group icon that opens its resources) rather than being selected.
 */
public interface ButtonTypeEntity
{
}
