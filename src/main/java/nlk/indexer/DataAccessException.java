package nlk.indexer;

public class DataAccessException extends Exception
{
}
