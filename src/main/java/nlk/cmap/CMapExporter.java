package nlk.cmap;

import java.awt.Component;
import java.io.File;

import nlk.util.CMapComponent;

/**
 * A module that writes concept maps to files of other formats. It registers with CMapExportMod
 * (CMapRegisterExporterEvt) and offers one ExtensionHandler for each format, which the export
 * dialog lists as a file filter.
 */
public interface CMapExporter
{
	/**
	 * @return the handlers of the formats offered; the array may hold null entries
	 */
	public ExtensionHandler[] getExtensionHandlers();

	/**
	 * One export format: its name, its file extensions (without the dot), an optional panel of
	 * options, and the writing itself.
	 */
	public interface ExtensionHandler
	{
		/** @return the name of the format followed by its extensions, for the file filter */
		public String getDescription();

		/** @return the name of the format */
		public String getShortDescription();

		/** @return the extension given to files that have none of the format's */
		public String getDefaultExtension();

		/** @return the extensions of the format, without the dot */
		public String[] getExtensions();

		/** @return whether showOptionPanel shows anything */
		public boolean hasOptionPanel();

		/** Shows the options of the format, over the parent. */
		public void showOptionPanel(Component parent);

		/**
		 * Writes the map of the component to the file.
		 *
		 * @return whether the file was written
		 */
		public boolean exportToFile(File file, CMapComponent cmc);
	}

	/**
	 * The part of an ExtensionHandler that is the same for all formats: the name and the
	 * extensions, and no option panel.
	 */
	public abstract class AbstractExtensionHandler implements ExtensionHandler
	{
		/**
		 * @param description the name of the format
		 * @param extensions its extensions, the default one first
		 */
		public AbstractExtensionHandler(String description, String[] extensions)
		{
			_description = description;
			// A null array becomes empty, so getDescription adds no "(...)" part and
			// getDefaultExtension returns "".
			_extensions = (extensions == null) ? new String[0] : extensions;
		}

		public String getDescription()
		{
			// For example, "Image" with {"png", "jpg"} gives "Image (*.png, *.jpg)". A null name
			// gives only the extension list.
			StringBuffer sb = new StringBuffer(_description == null ? "" : _description);
			if (_extensions.length > 0)
			{
				sb.append(" (");
				for (int i = 0; i < _extensions.length; i++)
				{
					if (i > 0)
						sb.append(", ");
					sb.append("*.").append(_extensions[i]);
				}
				sb.append(")");
			}
			return sb.toString();
		}

		public String getShortDescription()
		{
			// May be null, unlike getDescription.
			return _description;
		}

		public String getDefaultExtension()
		{
			// The first extension is the default, as the constructor's parameter expects.
			return (_extensions.length > 0) ? _extensions[0] : "";
		}

		public String[] getExtensions()
		{
			// The handler's own array is returned, so changing its elements changes the handler.
			return _extensions;
		}

		public boolean hasOptionPanel()
		{
			return false;
		}

		/**
		 * Empty, matching hasOptionPanel's false. A format with options overrides both.
		 */
		public void showOptionPanel(Component parent)
		{
		}

		protected String _description;
		protected String[] _extensions;
	}
}
