package nlk.soup.client.gui;

public class SoupsTableModel
{
}
