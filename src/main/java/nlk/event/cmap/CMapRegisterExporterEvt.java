/*
 * Event that asks for an exporter to be registered, bundling a menu string, the exporter and its
 * menu item parameters. The full constructor stores all three after calling super(source).
 */
package nlk.event.cmap;

import core.base.MenuItemParams;
import core.base.Module;
import core.event.ModuleEvt;

import nlk.cmap.CMapExporter;

public class CMapRegisterExporterEvt extends ModuleEvt{
    public String _menu;
    public CMapExporter _ce;
    public MenuItemParams _mip;
    public CMapRegisterExporterEvt(Module source, String menu, CMapExporter ce, MenuItemParams mip) {
	super(source);
	_menu = menu;
	_ce = ce;
	_mip = mip;
    }
    /**
     * With this constructor the source is null and all three fields keep their default null.
     */
    public CMapRegisterExporterEvt(){super(null);}
}
