package nlk.searchView;

public class SearchControlsPanel
{
}
