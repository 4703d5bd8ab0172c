package nlk.mapHistory;

import core.base.CoreWnd;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;

import nlk.cmapSidePanel.CMapSidePanel;
import nlk.util.CMapComponent;
import nlk.util.storableEvents.Action;

/**
 * What MapHistoryMod keeps for one map window: the map and its history, the
 * state of the recorder and player, and the controls and icons of the
 * recorder panel in the window's side panel.
 */
public class MapHistoryJob {

	/** The map recorded or played. */
	public CMapComponent _cmc;
	/** The window of the map. */
	public CoreWnd _window;
	/** The side panel of the window. */
	public CMapSidePanel _sidePanel;

	/** The history of the map. */
	public MapHistory _mh;
	/** The map has a history. */
	public boolean _existHistory = false;
	/** The index of the action played last. */
	public int _index = 0;
	/** The action recorded last (null: the next one starts a new step). */
	public Action _lastAction;
	/** Recording is on. */
	public boolean _recording = false;
	/** The state of the player (MapHistoryMod.STATE_* or CLEAR, NO_MAKING), or null. */
	public String _state;
	/** The thread playing the history, or null. */
	public Thread _reproductionThread;
	/** Playing is to stop. */
	public boolean _stop = false;
	/** The map is shared in a collaboration session. */
	public boolean _isCollaborationRunning = false;
	/** This user is the master of the collaboration session. */
	public boolean _isSessionMaster = false;

	// the controls of the recorder panel
	public JSlider _slider;
	/**
	 * MapHistoryMod fills in and changes these fields; this class makes no checks of its own.
	 */
	public JLabel _statusArea;
	public JLabel _recordLabel;
	public JLabel stepsRecorded;
	public JLabel numOfSteps;
	public JLabel numOfStepInRecording;
	public JLabel velLabel;
	public JComboBox velocity;
	public JTextField goToStep;
	public JButton changeStateButton;
	public JButton playButton;
	public JButton pauseButton;
	public JButton stopButton;
	public JButton goFirstButton;
	public JButton prevButton;
	public JButton nextButton;
	public JButton goLastButton;
	public JButton enterButton;
	public JButton clearButton;
	public JButton exportButton;

	// the icons of the recorder's and player's buttons
	public ImageIcon iconRecord_REC;
	/**
	 * Each icon is followed by its rollover one, which Swing shows while the mouse is over the
	 * button.
	 */
	public ImageIcon iconRecord_REC_rollOver;
	public ImageIcon iconRecord_PAUSE;
	public ImageIcon iconRecord_PAUSE_rollover;
	public ImageIcon iconRecord_STOP;
	public ImageIcon iconRecord_STOP_rollOver;
	/**
	 * The play, pause and stop icons of the player come in NORMAL and SELECTED forms; stop has
	 * only NORMAL.
	 */
	public ImageIcon iconPlay_PLAY_NORMAL;
	public ImageIcon iconPlay_PLAY_NORMAL_rollOver;
	public ImageIcon iconPlay_PLAY_SELECTED;
	public ImageIcon iconPlay_PLAY_SELECTED_rollOver;
	public ImageIcon iconPlay_PAUSE_NORMAL;
	public ImageIcon iconPlay_PAUSE_NORMAL_rollOver;
	public ImageIcon iconPlay_PAUSE_SELECTED;
	public ImageIcon iconPlay_PAUSE_SELECTED_rollOver;
	public ImageIcon iconPlay_STOP_NORMAL;
	public ImageIcon iconPlay_STOP_NORMAL_rollOver;

	// the icons of the side panel button, closed and open, in each state
	public ImageIcon iconSPClosed_CLEAR;
	/**
	 * Four states, CLEAR, PLAYING, RECORDING and STOPED, for the closed and the open button.
	 */
	public ImageIcon iconSPClosed_PLAYING;
	public ImageIcon iconSPClosed_RECORDING;
	public ImageIcon iconSPClosed_STOPED;
	public ImageIcon iconSPOpen_CLEAR;
	public ImageIcon iconSPOpen_PLAYING;
	public ImageIcon iconSPOpen_RECORDING;
	public ImageIcon iconSPOpen_STOPED;
}
