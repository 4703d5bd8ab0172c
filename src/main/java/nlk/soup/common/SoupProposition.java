package nlk.soup.common;

import nlk.exception.InvalidParameterXcp;
import java.io.Serializable;
import java.util.Vector;
import nlk.base.Connection;
import nlk.base.ExtVector;
import nlk.base.Node;

/**
 * A claim: a proposition of a map as the labels of its nodes along a chain of connections
 * (concept, linking phrase, concept, ...). Two propositions are the same claim when their
 * canonical forms are equal (labels lower case, blanks folded).
 */
public class SoupProposition implements Serializable
{
	/**
	 * @param connections a chain of connections, each starting where the previous one ends
	 * @throws InvalidParameterXcp when the chain is empty or broken
	 */
	public SoupProposition(Vector connections) throws InvalidParameterXcp
	{
		// A null or empty list throws before any label is added.
		if (connections == null || connections.isEmpty())
			throw new InvalidParameterXcp("SoupProposition: no connections");
		Connection first = (Connection)connections.elementAt(0);
		// The first node's label comes first, and each connection then adds its second node, so n
		// connections give n+1 labels: A->B, B->C gives A, B, C.
		_labels.add(label(first.getFirstNodeRef()));
		Node last = first.getFirstNodeRef();
		// Starting at 0 also checks the first connection against its own first node, which always
		// passes.
		for (int i = 0; i < connections.size(); i++)
		{
			Connection c = (Connection)connections.elementAt(i);
			// Compares node identity, not labels, so two nodes with the same text still break the
			// chain.
			if (c.getFirstNodeRef() != last)
				throw new InvalidParameterXcp("SoupProposition: the connections do not form a chain");
			last = c.getSecondNodeRef();
			_labels.add(label(last));
		}
	}

	/** The triplet concept, linking phrase, concept of two joined connections. */
	public SoupProposition(Connection first, Connection second) throws InvalidParameterXcp
	{
		// Throws the chain message when second does not start at the node where first ends.
		this(pair(first, second));
	}

	/** A claim typed by the user: concept, linking phrase, concept. */
	public SoupProposition(String concept1, String linkingPhrase, String concept2) throws InvalidParameterXcp
	{
		if (blank(concept1) || blank(linkingPhrase) || blank(concept2))
			throw new InvalidParameterXcp("SoupProposition: empty label");
		_labels.add(concept1.trim());
		_labels.add(linkingPhrase.trim());
		_labels.add(concept2.trim());
	}

	private static boolean blank(String s)
	{
		return s == null || s.trim().length() == 0;
	}

	private static Vector pair(Connection a, Connection b)
	{
		Vector v = new Vector(2);
		v.add(a);
		v.add(b);
		return v;
	}

	private static String label(Node n) throws InvalidParameterXcp
	{
		if (n == null)
			throw new InvalidParameterXcp("SoupProposition: connection without node");
		String t = n.getLabel();
		// A node without a label gives "", so the claim keeps its place in the chain.
		return t == null ? "" : t.trim();
	}

	/** @return the labels as written in the map */
	public ExtVector getNodeLabels()
	{
		return _labels;
	}

	/** @return the labels lower case with blanks folded */
	public Vector getCanonicalLabels()
	{
		Vector v = new Vector(_labels.size());
		for (int i = 0; i < _labels.size(); i++)
			v.add(canonical((String)_labels.elementAt(i)));
		return v;
	}

	private static String canonical(String s)
	{
		// For example "  Big\tDog " becomes "big dog".
		return s.trim().replaceAll("\\s+", " ").toLowerCase();
	}

	/** @return the canonical labels joined by " -- " */
	public String toCanonicalForm()
	{
		Vector v = getCanonicalLabels();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < v.size(); i++)
		{
			if (i > 0)
				sb.append(" -- ");
			sb.append(v.elementAt(i));
		}
		return sb.toString();
	}

	public boolean equals(Object o)
	{
		// Equality and hash both use the canonical form, so claims that differ only in case or
		// spacing are the same claim.
		return (o instanceof SoupProposition) && ((SoupProposition)o).toCanonicalForm().equals(toCanonicalForm());
	}

	public int hashCode()
	{
		return toCanonicalForm().hashCode();
	}

	/** The labels as written, separated by blanks. */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < _labels.size(); i++)
		{
			if (i > 0)
				sb.append(' ');
			sb.append(_labels.elementAt(i));
		}
		return sb.toString();
	}

	private final ExtVector _labels = new ExtVector();
	private static final long serialVersionUID = 1L;
}
