package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;

import java.awt.event.MouseEvent;

import nlk.base.GraphicalEntity;
import nlk.util.SimpleCMapComp;

/**
 * A mouse event (_mevt) on the entity _ge of the simple map view _scmap.
 */
public class SimpleCMapModuleEvt extends ModuleEvt{
    public SimpleCMapModuleEvt(Module source) {super(source);}
    public SimpleCMapModuleEvt() {super(null);}
    /**
     * All three stay null until the sender sets them; this extends ModuleEvt directly, so there is
     * no viewModeChange.
     */
    public SimpleCMapComp _scmap;
    public GraphicalEntity _ge;
    public MouseEvent _mevt;
}
