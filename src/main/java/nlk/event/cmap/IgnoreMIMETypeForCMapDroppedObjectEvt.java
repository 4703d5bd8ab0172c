package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.MIMEType;

/**
 * Asks that drops of MIME type _mimeType be left to the module that posts it.
 */
public class IgnoreMIMETypeForCMapDroppedObjectEvt extends ModuleEvt{
    public IgnoreMIMETypeForCMapDroppedObjectEvt(Module source) {super(source);}
    public IgnoreMIMETypeForCMapDroppedObjectEvt() {super(null);}
    /**
     * Null until the sender assigns it; unlike the map events, there is no viewModeChange
     * constructor.
     */
    public MIMEType _mimeType;
}
