package nlk.soup.utils;

public class RadioButtonTableCellRenderer
{
}
