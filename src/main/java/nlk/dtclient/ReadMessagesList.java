package nlk.dtclient;

public class ReadMessagesList
{
}
