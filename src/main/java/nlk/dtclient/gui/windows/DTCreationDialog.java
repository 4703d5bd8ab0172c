package nlk.dtclient.gui.windows;

public class DTCreationDialog
{
}
