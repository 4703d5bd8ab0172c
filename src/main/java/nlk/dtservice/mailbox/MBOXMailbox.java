package nlk.dtservice.mailbox;

public class MBOXMailbox
{
}
