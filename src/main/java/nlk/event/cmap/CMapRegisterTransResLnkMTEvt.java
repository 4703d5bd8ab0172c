package nlk.event.cmap;

import core.base.Module;

import nlk.base.MIMEType;

/**
 * Registers the MIME type _mt as a type of transient resource link, one that is not saved with the
 * map.
 */
public class CMapRegisterTransResLnkMTEvt extends CMapEvt{
    public CMapRegisterTransResLnkMTEvt(Module source) {super(source);}
    public CMapRegisterTransResLnkMTEvt() {super(null);}
    public CMapRegisterTransResLnkMTEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Null until the sender assigns it; no constructor takes the MIME type.
     */
    public MIMEType _mt;
}
