package nlk.acl.directory;

import java.io.Serializable;

/**
 * A search of a user directory: the attribute searched and the text it must contain.
 */
public class SearchFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _attribute;

	private String _value;

	public SearchFilter(String attribute, String value) {
		_attribute = attribute;
		_value = value;
	}

	public String getAttribute() {
		return _attribute;
	}

	public String getValue() {
		return _value;
	}

	public String toString() {
		// For example, attribute "mail" and value "smith" give "(mail=*smith*)", which matches any
		// value containing the text.
		return "(" + _attribute + "=*" + _value + "*)";
	}
}
