package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.GraphicalEntity;
import nlk.util.CMapComponent;

/**
 * Request to add the web address _url as a resource and link it to _ge in the map in _cmc.
 */
public class CMapAddURLEvt extends ModuleEvt{
    public CMapAddURLEvt(Module source) {super(source);}
    public CMapAddURLEvt() {super(null);}
    /**
     * Not a CMapEvt, so the map is carried in its own _cmc rather than an inherited _cmapComp.
     */
    public CMapAddURLEvt(Module source, String url, GraphicalEntity ge, CMapComponent cmc) {
	super(source);
	_url = url;
	_ge = ge;
	_cmc = cmc;
    }
    public String _url;
    public GraphicalEntity _ge;
    public CMapComponent _cmc;
}
