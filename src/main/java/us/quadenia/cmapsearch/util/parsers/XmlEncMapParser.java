package us.quadenia.cmapsearch.util.parsers;

public class XmlEncMapParser
{
}
