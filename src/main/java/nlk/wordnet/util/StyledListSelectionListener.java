package nlk.wordnet.util;

import java.util.EventListener;

/**
 * 
 * Inherit your StyledListSelectionListener-descendant interfaces from this clase.
 * 
 */
public interface 
StyledListSelectionListener
extends EventListener
{
    /**
     * Called on every selection made by mouse or by setSelectedIndex, including a repeat selection
     * with refresh.
     */
    public void valueChanged(StyledListSelectionEvent styledListSelectionEvent);
}
