package nlk.wsServer.util;

import nlk.base.ConceptMap;
import nlk.util.CMapComponent;

/**
 * The map encoder of the search services under their package's name: it is
 * nlk.wordnet.wordnetMod.XmlMapEncoder (&lt;encodedmap version="3.0"&gt; with the concepts,
 * linking phrases, &lt;rel fromID toID lpID&gt; relations and the selected concepts), which
 * us.quadenia.cmapsearch.util.parsers.XmlEncMapParser and EnhancedEncMapParser read.
 */
public class XmlMapEncoder extends nlk.wordnet.wordnetMod.XmlMapEncoder
{
	/**
	 * Encodes the map as given, with no component holding a selection.
	 */
	public XmlMapEncoder(ConceptMap cm)
	{
		super(cm);
	}

	/** Encodes the map shown in the component, with its selected concepts. */
	public XmlMapEncoder(CMapComponent cmc)
	{
		super(cmc);
	}
}
