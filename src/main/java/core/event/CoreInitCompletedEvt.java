package core.event;

import core.base.Module;

/**
 * Posted by the Core as a module event once every module has completed its initialization.
 */
public class CoreInitCompletedEvt extends ModuleEvt
{
    public CoreInitCompletedEvt()
    {
        // There is no sending module, so getOriginatingModule answers null for this event.
        super(null);
    }

    public CoreInitCompletedEvt(Module from)
    {
        super(from);
    }
}
