package nlk.htmlexport.resources;

/**
 * Marks the package that holds the web export's files (the page script, the logo, the empty map
 * thumbnail), so that they can be found as resources of this class wherever the program runs from
 * (e.g. Class.forName("nlk.htmlexport.resources.DummyClass").getResource("EmptyCmapThumbnail.gif")).
 */
public class DummyClass
{
}
