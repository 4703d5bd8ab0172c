// skeleton: evcmap; owner completes it
package nlk.autolayout;

/**
 * A saved layout of a concept map (node locations, connection shapes and canvas size), applied
 * through CMapModifyLayoutEvt.
 */
public class RestoreInfoCMapLayout {
}
