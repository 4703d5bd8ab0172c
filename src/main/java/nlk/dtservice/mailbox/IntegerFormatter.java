package nlk.dtservice.mailbox;

public class IntegerFormatter
{
}
