package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Reply to IgnoreMIMETypeForCMapDroppedObjectEvt; _xcp holds the error, or null.
 */
public class IgnoreMIMETypeForCMapDroppedObjectReplyEvt extends ModuleEvt{
    public IgnoreMIMETypeForCMapDroppedObjectReplyEvt(Module source) {super(source);}
    public IgnoreMIMETypeForCMapDroppedObjectReplyEvt() {super(null);}
    /**
     * Null means the request caused no error; no constructor sets it.
     */
    public Exception _xcp;
}
