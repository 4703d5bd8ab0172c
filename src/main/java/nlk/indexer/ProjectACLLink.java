package nlk.indexer;

public class ProjectACLLink
{
}
