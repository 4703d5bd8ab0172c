package edu.uwf.utils;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * Ends the application after telling the user why.
 */
public class Exiting
{
    /**
     * Prints the message, shows it in a dialog when there is a display,
     * and exits the application.
     */
    public static void exitWithMessage(String message)
    {
        System.out.println(message);
        if (!GraphicsEnvironment.isHeadless()) {
            try {
                JOptionPane.showMessageDialog(null, message, "Exiting", JOptionPane.ERROR_MESSAGE);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        System.exit(1);
    }
}
