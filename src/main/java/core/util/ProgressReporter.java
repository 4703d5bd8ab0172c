package core.util;

/**
 * Something that shows the progress of a long task (e.g. a CoreProgressDialog) and lets the user
 * abort it: the task reports its messages and units and polls checkAbort.
 */
public interface ProgressReporter
{
    /** True once the user asked to abort the task. */
    public boolean checkAbort();

    /** Sets the upper (main) message. */
    public void updateUpperMessage(String msg);

    /** Sets the lower (detail) message. */
    public void updateLowerMessage(String msg);

    /** Reports that completed of total units are done. */
    public void updateUnitsCompleted(int completed, int total);
}
