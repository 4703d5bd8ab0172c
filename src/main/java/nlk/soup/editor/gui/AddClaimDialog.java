package nlk.soup.editor.gui;

public class AddClaimDialog
{
}
