package nlk.soup.editor.gui;

public interface SoupPropertiesPanelHandler
{
}
