package core.util;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * The option pane of the Core: JOptionPane's dialogs, plus showMessage, a message box with a
 * title, a message and a message type (JOptionPane.ERROR_MESSAGE, INFORMATION_MESSAGE, ...), or
 * with buttons of given texts (returns the index of the button chosen, -1 when closed).
 */
public class CoreOptionPane extends JOptionPane
{
    public CoreOptionPane()
    {
        super();
    }

    /**
     * A message box to show later with showMessage().
     * @param title       The title.
     * @param message     The message.
     * @param messageType The message type (JOptionPane.ERROR_MESSAGE, ...).
     */
    public CoreOptionPane(String title, String message, int messageType)
    {
        // JOptionPane itself holds no title, so the title is kept here for showMessage().
        super(message, messageType);
        _title = title;
    }

    /**
     * A question box over parent with buttons (options), to show later with showMessage(), which
     * returns the index of the chosen option.
     */
    public CoreOptionPane(String title, String message, java.awt.Component parent, Object[] options,
                          Object initialOption)
    {
        // With DEFAULT_OPTION and options given, the buttons come from options. The null icon lets
        // the look and feel show its question icon.
        super(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, initialOption);
        _title = title;
        _parentComp = parent;
    }

    /** A question box without parent with buttons (options), to show later with showMessage(). */
    public CoreOptionPane(String title, String message, Object[] options, Object initialOption)
    {
        this(title, message, null, options, initialOption);
    }

    /** Shows the message box made by the constructor (modal; over its parent if it has one). */
    public int showMessage()
    {
        // The options decide the form of the box. With options the result is the chosen index;
        // without them it is always 0.
        if (getOptions() != null)
            return showMessage(_parentComp, _title, (String)getMessage(), getOptions(), getInitialValue(),
                               getMessageType());
        return showMessage(_parentComp, _title, (String)getMessage(), getMessageType());
    }

    private java.awt.Component _parentComp = null;

    /** A message box without parent. */
    public static int showMessage(String title, String message, int messageType)
    {
        return showMessage(null, title, message, messageType);
    }

    /** A message box over parent with an OK button. */
    public static int showMessage(Component parent, String title, String message, int messageType)
    {
        JOptionPane.showMessageDialog(parent, message, title, messageType);
        // showMessageDialog returns nothing, so 0 stands for the single OK button.
        return 0;
    }

    /** A message box with buttons (options); returns the index of the chosen one, -1 if none. */
    public static int showMessage(Component parent, String title, String message, Object[] options,
                                  Object initialOption)
    {
        return showMessage(parent, title, message, options, initialOption, JOptionPane.QUESTION_MESSAGE);
    }

    /** A message box with buttons of a message type. */
    public static int showMessage(Component parent, String title, String message, Object[] options,
                                  Object initialOption, int messageType)
    {
        return showMessage(parent, title, message, options, initialOption, messageType, null);
    }

    /**
     * A message box with buttons of a message type, with an extra component (e.g. an "apply to
     * all" check box) under the message.
     */
    public static int showMessage(Component parent, String title, String message, Object[] options,
                                  Object initialOption, int messageType, JComponent extra)
    {
        Object content = message;
        // With an extra component, the content becomes an array. JOptionPane shows its entries
        // stacked, the message above the component.
        if (extra != null)
            content = new Object[] { message, extra };
        // Returns the index of the chosen entry in options, or JOptionPane.CLOSED_OPTION (-1) when
        // the box is closed without a choice.
        return JOptionPane.showOptionDialog(parent, content, title, JOptionPane.DEFAULT_OPTION,
                                            messageType, null, options, initialOption);
    }

    private String _title = null;
}
