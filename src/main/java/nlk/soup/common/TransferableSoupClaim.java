package nlk.soup.common;

public class TransferableSoupClaim
{
}
