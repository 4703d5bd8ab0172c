package nlk.util.resourceChoosers;

/**
 * An entry the thumbnail tables show with a picture (its thumbnail, or its icon).
 */
public interface ThumbnailEntry {
}
