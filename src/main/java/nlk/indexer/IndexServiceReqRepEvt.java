package nlk.indexer;

public class IndexServiceReqRepEvt
{
}
