package nlk.dtservice.mailbox;

public class LineOutputStream
{
}
