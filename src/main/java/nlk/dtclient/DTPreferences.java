package nlk.dtclient;

public class DTPreferences
{
}
