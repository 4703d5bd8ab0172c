package nlk.event.spellChecker;

import core.base.Module;
import core.event.ModuleEvt;

import javax.swing.JFrame;

import nlk.spellChecker.ConceptMapSpellCheckable;

//=============================================================================
/** Asks the spell checker to check the text of a spell checkable.
 */

public class SpellCheckReqEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public SpellCheckReqEvt()
    {
        // No sender; what to check and the dialog parent stay null until set.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public SpellCheckReqEvt(Module from)
    {
        // Leaves _spellCheckable and _dialogParent null; only the three-argument form sets them.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param spellCheckable What is checked.
     *  @param dialogParent The window the dialogs belong to.
     */
    public SpellCheckReqEvt
    (
        Module from,
        ConceptMapSpellCheckable spellCheckable,
        JFrame dialogParent
    )
    {
        super(from);
        // Both are stored as given, and a null dialogParent is not replaced here.
        _spellCheckable = spellCheckable;
        _dialogParent = dialogParent;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** What is checked. */
    public ConceptMapSpellCheckable _spellCheckable;

    /** The window the dialogs belong to. */
    public JFrame _dialogParent;
}
