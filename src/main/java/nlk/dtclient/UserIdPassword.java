package nlk.dtclient;

public class UserIdPassword
{
}
