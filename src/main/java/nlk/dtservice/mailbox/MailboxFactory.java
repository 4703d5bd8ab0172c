package nlk.dtservice.mailbox;

public interface MailboxFactory
{
}
