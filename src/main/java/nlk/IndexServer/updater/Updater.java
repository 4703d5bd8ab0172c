package nlk.IndexServer.updater;

public class Updater
{
}
