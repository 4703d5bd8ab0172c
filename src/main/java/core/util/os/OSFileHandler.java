package core.util.os;

/**
 * Receives the files the operating system asks the running program to open or print (a
 * document double clicked while the program runs), through an OSFileListener.
 */
public interface OSFileHandler
{
    /** Opens the file of that path. */
    public void handleOpenFile(String path);

    /** Prints the file of that path. */
    public void handlePrintFile(String path);

    /** Reports a failure while handling a request. */
    public void handleException(Exception ex);
}
