package nlk.indexer;

import core.base.Core;
import core.base.Module;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * <p>A place where a search is restricted to: a folder (its ResourceInfo) of a place (its
 * ServerInfo), either of them possibly unknown, with a name to show.</p>
 */
public class SearchLocation
{
	/** The folder chosen in a chooser. */
	public SearchLocation(ViewEntry viewEntry, Core core, Module module)
	{
		// The shown name is the folder's name; without a folder the constructor below falls back
		// to the place's name.
		this(viewEntry.getResourceInfo(), viewEntry.getServerInfo(), core, module,
			(viewEntry.getResourceInfo() != null) ? viewEntry.getResourceInfo().getResourceName() : null);
	}

	/**
	 * @param folder the folder, or null when the folder is not known (the whole place)
	 * @param server the place, or null when it is not known
	 * @param name the name shown
	 */
	public SearchLocation(ResourceInfo folder, ServerInfo server, Core core, Module module, String name)
	{
		_folder = folder;
		_server = server;
		_core = core;
		_module = module;
		_name = name;
		// A null name becomes the place's name, or the empty string when the place is unknown too,
		// so getName and toString never give null.
		if (_name == null)
			_name = (server != null) ? server.getServerName() : "";
	}

	/** The id of the folder, or null when the whole place is meant. */
	public ObjectId getResourceId()
	{
		return (_folder == null) ? null : _folder.getResourceId();
	}

	/** The id of the place (as text), or null. */
	public String getServerId()
	{
		// The place's own id comes first, then the id cached on the folder, turned into text.
		if (_server != null)
			return _server.getServerId();
		if (_folder != null && _folder.getCachedServerId() != null)
			return _folder.getCachedServerId().toString();
		return null;
	}

	public ResourceInfo getResourceInfo() { return _folder; }

	public ServerInfo getServerInfo() { return _server; }

	public String getName() { return _name; }

	/** Where the location is: the place's name, or "My Cmaps". */
	public String getPlaceName()
	{
		// No place means the local one.
		return (_server != null) ? _server.getServerName() : "My Cmaps";
	}

	public String toString() { return _name; }

	protected ResourceInfo _folder;
	protected ServerInfo _server;
	protected Core _core;
	protected Module _module;
	protected String _name;
}
