/*
 * Base event for proposition changes that holds one public _prop field. The field has no
 * initializer, so it reads null until a caller sets it.
 */
package nlk.event.cmap;

import core.base.Module;

import nlk.base.Proposition;

public class CMapPropositionEvt extends CMapEvt{
    public CMapPropositionEvt(Module source) {super(source);}
    public CMapPropositionEvt() {super(null);}
    public CMapPropositionEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public Proposition _prop;
}
