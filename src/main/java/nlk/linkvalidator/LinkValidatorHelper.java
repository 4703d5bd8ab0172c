package nlk.linkvalidator;

import core.util.I18N;

import javax.swing.ImageIcon;

import nlk.base.MIMEType;
import nlk.util.IconMapper;

/**
 * Shows a bad link in the link validator window: the icon of its resource
 * and the text of its problem.
 */
public class LinkValidatorHelper {

	public LinkValidatorHelper() {
		_i18n = new I18N("nlk.linkvalidator.encodings.LinkValidatorWnd");
	}

	/**
	 * The icon of the link's resource: that of a web address for a bad web
	 * page, else that of the MIME type (the unknown one when it can't be read).
	 *
	 * @param mimeType the MIME type of the resource (or the problem text of a web page)
	 * @param problem the problem (LinkValidator.PROBLEM_*)
	 */
	public ImageIcon setImageIcons(String mimeType, int problem) {
		// For a bad web page the text is the problem, not a MIME type, so the web address icon is
		// used.
		String key = (problem == LinkValidator.PROBLEM_WEB_PAGE) ? "text/x-url" : mimeType;
		try {
			return IconMapper.getAssociatedIcon(new MIMEType(key));
		} catch (Exception e) {
			return IconMapper.getAssociatedIcon(IconMapper.UNKNOWN);
		}
	}

	/**
	 * The description of the problem of a link.
	 *
	 * @param text the problem text of a web page (or the MIME type of the resource)
	 * @param problem the problem (LinkValidator.PROBLEM_*)
	 */
	public String setErrorMessage(String text, int problem) {
		switch (problem) {
		case LinkValidator.PROBLEM_WEB_PAGE:
			// The problem text of the web page follows after a space.
			return _i18n.getString("problemWebPage") + " " + text;
		case LinkValidator.PROBLEM_NAME_CHANGED:
			return _i18n.getString("problemNameChanged");
		case LinkValidator.PROBLEM_RESOURCE_NOT_FOUND:
			return _i18n.getString("problemResourceNotFound");
		case LinkValidator.PROBLEM_SERVER_NOT_FOUND:
			return _i18n.getString("problemServerNotFound");
		// PROBLEM_NOT_READABLE and any code not listed above.
		default:
			return _i18n.getString("problemNotReadable");
		}
	}

	private I18N _i18n;
}
