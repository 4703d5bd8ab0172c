package nlk.dtclient.gui.panels;

public class DTInfoPanel
{
}
