package nlk.autolayout;

/**
 * The nesting of the big nodes of a map (GraphsFromCmap keeps one; none is
 * built while big nodes are laid out through their topmost parent).
 */
public class TreeOfBigNodeInfos {
}
