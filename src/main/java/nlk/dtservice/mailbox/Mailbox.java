package nlk.dtservice.mailbox;

public interface Mailbox
{
}
