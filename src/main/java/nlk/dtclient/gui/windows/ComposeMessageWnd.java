package nlk.dtclient.gui.windows;

public class ComposeMessageWnd
{
}
