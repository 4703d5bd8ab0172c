package nlk.indexer;

import java.io.Serializable;
import java.util.Date;

/**
 * Why a condition happened to a resource: who did it, when, and a note.
 */
public class RuleJustification implements Serializable
{
	public RuleJustification(String who, String note)
	{
		_who = who;
		_note = note;
		// The time is taken when the justification is made, not when it is applied or shown.
		_when = new Date();
	}

	public String getWho() { return _who; }

	public String getNote() { return _note; }

	public Date getWhen() { return _when; }

	public String toString()
	{
		// A missing who or note is left out, leaving e.g. just the date and ": note".
		return _when + (_who == null ? "" : " by " + _who) + (_note == null ? "" : ": " + _note);
	}

	protected String _who;
	protected String _note;
	protected Date _when;
}
