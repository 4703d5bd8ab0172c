package nlk.dtservice.mailbox;

public interface MBOXConstants
{
}
