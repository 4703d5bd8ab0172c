/*
 * Data-structure change event that reports merged nodes. getEntities returns _vNodesMerged, which
 * has no initializer and so defaults to null until it is assigned.
 */
package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

public class CMapNodesMergedEvt extends CMapDSChangedEvt implements CMapVectorEvtInterface{
    public CMapNodesMergedEvt(Module source) {super(source);}
    public CMapNodesMergedEvt() {super(null);}
    public CMapNodesMergedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public Vector _vNodesMerged;
    public Vector getEntities(){return _vNodesMerged;}
}
