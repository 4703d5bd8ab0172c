package nlk.xml.util;

import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.Result;

/**
 * An XMLOutputFactory whose stream writers "pretty print": every element starts on a line of its
 * own, indented by its depth; an element holding only text stays on one line. Everything else is
 * done by the platform's factory.
 */
public class IndentingXMLOutputFactory extends XMLOutputFactory
{
	/** the indentation of one level */
	public static final String INDENT = "  ";

	private final XMLOutputFactory _factory;

	protected IndentingXMLOutputFactory(XMLOutputFactory factory)
	{
		_factory = factory;
	}

	/**
	 * Returns a new indenting factory over the platform's factory.
	 */
	public static XMLOutputFactory newInstance()
	{
		return new IndentingXMLOutputFactory(XMLOutputFactory.newInstance());
	}

	public XMLStreamWriter createXMLStreamWriter(Writer stream) throws XMLStreamException
	{
		return indenting(_factory.createXMLStreamWriter(stream));
	}

	public XMLStreamWriter createXMLStreamWriter(OutputStream stream) throws XMLStreamException
	{
		return indenting(_factory.createXMLStreamWriter(stream));
	}

	public XMLStreamWriter createXMLStreamWriter(OutputStream stream, String encoding) throws XMLStreamException
	{
		return indenting(_factory.createXMLStreamWriter(stream, encoding));
	}

	public XMLStreamWriter createXMLStreamWriter(Result result) throws XMLStreamException
	{
		return indenting(_factory.createXMLStreamWriter(result));
	}

	/**
	 * Event writers are passed through as they are and are not indented.
	 */
	public XMLEventWriter createXMLEventWriter(Result result) throws XMLStreamException
	{
		return _factory.createXMLEventWriter(result);
	}

	public XMLEventWriter createXMLEventWriter(OutputStream stream) throws XMLStreamException
	{
		return _factory.createXMLEventWriter(stream);
	}

	public XMLEventWriter createXMLEventWriter(OutputStream stream, String encoding) throws XMLStreamException
	{
		return _factory.createXMLEventWriter(stream, encoding);
	}

	public XMLEventWriter createXMLEventWriter(Writer stream) throws XMLStreamException
	{
		return _factory.createXMLEventWriter(stream);
	}

	public void setProperty(String name, Object value) throws IllegalArgumentException
	{
		_factory.setProperty(name, value);
	}

	public Object getProperty(String name) throws IllegalArgumentException
	{
		return _factory.getProperty(name);
	}

	public boolean isPropertySupported(String name)
	{
		return _factory.isPropertySupported(name);
	}

	/**
	 * Wraps the writer so that it indents the elements it writes.
	 */
	public static XMLStreamWriter indenting(XMLStreamWriter w)
	{
		// The proxy implements only the XMLStreamWriter interface, and every call goes through
		// Indenter.invoke; it cannot be cast to the class of the wrapped writer.
		return (XMLStreamWriter)Proxy.newProxyInstance(XMLStreamWriter.class.getClassLoader(),
			new Class[] { XMLStreamWriter.class }, new Indenter(w));
	}

	/**
	 * Adds the line breaks and indentation around the element events of the writer it wraps.
	 */
	static class Indenter implements InvocationHandler
	{
		private final XMLStreamWriter _w;
		private int _depth = 0;
		/** whether the element open at the current depth holds other elements */
		private boolean _bHasChildElements = false;
		private boolean _bStarted = false;

		Indenter(XMLStreamWriter w)
		{
			_w = w;
		}

		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
		{
			String name = m.getName();
			// Matched by name, so all overloads of a method are indented the same way. Writing a,
			// b, the text x, then two ends gives "<a>\n  <b>x</b>\n</a>".
			if (name.equals("writeStartElement")) {
				// The start tag goes on a new line at the current depth; the element's children
				// are one level deeper.
				newLine(_depth);
				_depth++;
				_bHasChildElements = false;
			} else if (name.equals("writeEmptyElement")) {
				newLine(_depth);
				// An empty element opens no level, but it does count as a child of the enclosing
				// element.
				_bHasChildElements = true;
			} else if (name.equals("writeEndElement")) {
				_depth--;
				// A line break before the end tag only if the element held elements, so an element
				// holding only text stays on one line.
				if (_bHasChildElements)
					newLine(_depth);
				// The enclosing element now holds at least this child.
				_bHasChildElements = true;
			} else if (name.equals("writeStartDocument")) {
				_bStarted = true;
			} else if (name.equals("writeEndDocument")) {
				// Open elements are closed here through the wrapped writer so their end tags are
				// indented too; calls on _w bypass invoke, so the state is kept up by hand.
				while (_depth > 0) {
					_depth--;
					if (_bHasChildElements)
						newLine(_depth);
					_bHasChildElements = true;
					_w.writeEndElement();
				}
			}
			try {
				return m.invoke(_w, args);
			} catch (InvocationTargetException e) {
				// Rethrows the real exception (e.g. XMLStreamException) instead of the reflection
				// wrapper, which the interface does not declare.
				throw e.getCause();
			}
		}

		private void newLine(int depth) throws XMLStreamException
		{
			// Before writeStartDocument or any element, a top-level element gets no line break, so
			// the output does not begin with an empty line.
			if (_bStarted || depth > 0) {
				StringBuffer sb = new StringBuffer("\n");
				for (int i = 0; i < depth; i++)
					sb.append(INDENT);
				_w.writeCharacters(sb.toString());
			}
			_bStarted = true;
			// Writing at depth > 0 means the enclosing element holds elements; writeStartElement
			// then resets the flag for the new element.
			if (depth > 0)
				_bHasChildElements = true;
		}
	}
}
