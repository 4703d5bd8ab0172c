package core.base;

/**
 * A module that does nothing but stand as the sender of a test's events.
 */
public class IdleModule implements Module
{
	/**
	 * The name is this module's only state; every lifecycle step below does nothing.
	 */
	public IdleModule(String name) { _name = name; }
	public void initialize(Core core) {}
	public String getName() { return _name; }
	public String getVersion() { return "1"; }
	public String getDescription() { return "test"; }
	public void registerDSTypes() {}
	public void registerPopupTypes() {}
	public void addMenus() {}
	public void addEvtHandlers() {}
	public void addDSInstances() {}
	public void getFromCore() {}
	public void initCompleted() {}
	/**
	 * Always true, so this module never holds up termination.
	 */
	public boolean okToTerminate() { return true; }
	public void preliminaryCleanup() {}
	public void finalCleanup() {}

	private final String _name;
}
