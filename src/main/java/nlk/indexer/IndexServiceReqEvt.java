package nlk.indexer;

public class IndexServiceReqEvt
{
}
