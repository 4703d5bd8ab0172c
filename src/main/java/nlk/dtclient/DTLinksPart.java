package nlk.dtclient;

public class DTLinksPart
{
}
