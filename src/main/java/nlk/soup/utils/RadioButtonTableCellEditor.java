package nlk.soup.utils;

public class RadioButtonTableCellEditor
{
}
