package nlk.dtclient;

public class ReadMessagesListIndex
{
}
