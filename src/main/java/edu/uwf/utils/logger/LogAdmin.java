package edu.uwf.utils.logger;

/**
 * Prints log lines: a line of level 0 always, a line of a higher level only
 * when the log level (system property "edu.uwf.log.level", 0 by default) is
 * at least that high.
 */
public class LogAdmin
{
    public static void println(String message)
    {
        println(message, 0);
    }

    public static void println(String message, int level)
    {
        if (level <= getLevel())
            System.out.println(message);
    }

    public static int getLevel()
    {
        try {
            return Integer.parseInt(System.getProperty("edu.uwf.log.level", "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
