package nlk.soup.editor.gui;

public class PublisherSoupClaimsDialog
{
}
