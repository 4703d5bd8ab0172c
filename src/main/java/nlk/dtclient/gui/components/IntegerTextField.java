package nlk.dtclient.gui.components;

public class IntegerTextField
{
}
