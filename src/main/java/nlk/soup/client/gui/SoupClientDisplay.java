package nlk.soup.client.gui;

public interface SoupClientDisplay
{
}
