package core.base;

/**
 * A module plugged into the Core. The Core loads the modules named in its module list and takes
 * every one of them through the same lifecycle, each step for all modules before the next step:
 * initialize, registerDSTypes, registerPopupTypes, addMenus, addEvtHandlers, addDSInstances,
 * getFromCore, initCompleted. On termination the Core asks okToTerminate of every module, and when
 * none objects it calls preliminaryCleanup and then finalCleanup on every module.
 */
public interface Module
{
    /** Hands the Core to the module; the first call a module gets. */
    public void initialize(Core core) throws Exception;

    /** The name of the module. */
    public String getName();

    /** The version of the module. */
    public String getVersion();

    /** A short description of the module. */
    public String getDescription();

    /** The e-mail address of the module's author (most modules answer it; CMapEditMod overrides it). */
    public default String getAuthorAddress()
    {
        // The default answers null, so callers must allow for a module with no author address. A
        // module overrides this to give one.
        return null;
    }

    /** Registers the data structure types the module provides. */
    public void registerDSTypes() throws Exception;

    /** Registers the popup types the module provides (Core.registerPopupType). */
    public void registerPopupTypes() throws Exception;

    /** Adds the module's menus and menu items. */
    public void addMenus() throws Exception;

    /** Registers the module's event handlers. */
    public void addEvtHandlers() throws Exception;

    /** Creates the module's data structure instances. */
    public void addDSInstances() throws Exception;

    /** Gets from the Core what the module needs of other modules. */
    public void getFromCore() throws Exception;

    /** Called once every module has been through all the initialization steps. */
    public void initCompleted();

    /** Asked before termination: false vetoes it. */
    public boolean okToTerminate();

    /** First cleanup step on termination. */
    public void preliminaryCleanup() throws Exception;

    /** Last cleanup step on termination. */
    public void finalCleanup();
}
