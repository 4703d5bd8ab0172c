package core.base;

import core.event.WndActivatedEvt;
import core.event.WndEvt;
import core.event.WndHiddenEvt;
import core.event.WndOpenedEvt;
import core.event.WndShownEvt;
import core.event.WndTitleChangedEvt;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidModuleXcp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

//=============================================================================
/**
 * A window of the Core: a frame with the menu bar built from the application menus and the
 * menus of its window type, and a tool bar holding the items the modules add. The modules
 * registered for the window events of its type get them (created, opened, activated, shown,
 * hidden, title changed, closing, closed). Closing the window asks the Core (Core.closeWnd).
 * Each window keeps the modules' enable votes and the selection states of its menu items.
 */
public class CoreWnd extends CoreFrame implements CoreMenuContainer, Core.MenuStateHolder
{
    public CoreWnd()
    {
        // The window binds to whichever Core is current at the moment it is constructed.
        this(Core.getCurrentCore());
    }

    public CoreWnd(Core core)
    {
        super();
        _core = core;
        // A CoreWnd is its own parent window, so its components find it through
        // CoreFrame.getParentCoreWnd.
        _parentCoreWnd = this;
        // the tool bar rows sit above the content pane the subclasses fill
        JPanel root = new JPanel(new BorderLayout());
        _toolBarPanel = new JPanel();
        _toolBarPanel.setLayout(new javax.swing.BoxLayout(_toolBarPanel, javax.swing.BoxLayout.Y_AXIS));
        // The tool bar stays hidden until the first item is added, and layoutToolBar switches it
        // on and off.
        _toolBarPanel.setVisible(false);
        root.add(_toolBarPanel, BorderLayout.NORTH);
        _contentPane = new JPanel(new BorderLayout());
        root.add(_contentPane, BorderLayout.CENTER);
        // This must call super. The overridden setContentPane would put root inside the frame's
        // default pane instead of installing it.
        super.setContentPane(root);
        // Closing from the title bar does not dispose of the window; windowClosing passes the
        // request to the Core.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        if (_defaultFrameIcon != null)
            setIconImage(_defaultFrameIcon);
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                // An opened event can arrive after the Core was terminated or destroyed the
                // window. Only a live window that is not yet listed is added.
                if (_core != null && !_core.isWndInstance(CoreWnd.this) && !_core.isTerminated()
                    && !_destroyed)
                    _core.addWndInstance(CoreWnd.this);
                if (_packWhenOpened)
                    pack();
                postWndEvt(new WndOpenedEvt());
            }
            public void windowActivated(WindowEvent e) {
                postWndEvt(new WndActivatedEvt());
            }
            public void windowClosed(WindowEvent e) {
                // a window disposed of directly is destroyed for the Core too
                _closed = true;
                // destroyWnd is called only while the Core still lists the window. Exceptions are
                // printed, so the close event still completes.
                if (_core != null && _core.isWndInstance(CoreWnd.this)) {
                    try {
                        _core.destroyWnd(CoreWnd.this);
                    }
                    catch (Exception x) {
                        x.printStackTrace();
                    }
                }
            }
            public void windowClosing(WindowEvent e) {
                // Without a Core, closing disposes of the window at once.
                if (_core != null)
                    _core.closeWnd(CoreWnd.this);
                else
                    dispose();
            }
        });
        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                postWndEvt(new WndShownEvt());
            }
            public void componentHidden(ComponentEvent e) {
                postWndEvt(new WndHiddenEvt());
            }
        });
    }

    //=========================================================================
    // Type and core
    //=========================================================================

    /** The window type of plain CoreWnds; subclasses declare their own. */
    public static String getStaticWndType()
    {
        return "CoreWnd";
    }

    /** The window type of this window (the type it was created as, else its class's type). */
    public String getContainerType()
    {
        // The type is worked out from the class on first use and then cached. setWndType replaces
        // it.
        if (_wndType == null)
            _wndType = Core.wndTypeOf(getClass());
        return _wndType;
    }

    void setWndType(String wndType)
    {
        _wndType = wndType;
    }

    public Core getCoreRef()
    {
        return _core;
    }

    void setCoreRef(Core core)
    {
        _core = core;
    }

    /** The frame to own the dialogs of this window. */
    public JFrame getDialogParentFrame()
    {
        return this;
    }

    /** The frame of this window. */
    public JFrame getFrame()
    {
        return this;
    }

    /** The icon every new window gets. */
    public static void setDefaultFrameIcon(Image icon)
    {
        _defaultFrameIcon = icon;
    }

    /** Sets the icon of this window. */
    public void setIcon(Image icon)
    {
        setIconImage(icon);
    }

    /** Whether the window packs itself when it opens. */
    public void packWhenOpened(boolean pack)
    {
        _packWhenOpened = pack;
    }

    //=========================================================================
    // Content pane, views, title
    //=========================================================================

    /** The pane below the tool bar that the window's contents go into. */
    public Container getContentPane()
    {
        // _contentPane is still null while JFrame's own construction runs, so the frame's pane is
        // used until then.
        return (_contentPane != null) ? _contentPane : super.getContentPane();
    }

    /** Replaces the pane below the tool bar. */
    public void setContentPane(Container pane)
    {
        // Before this class's pane exists, the call goes to JFrame unchanged.
        if (_contentPane == null) {
            super.setContentPane(pane);
            return;
        }
        Container root = super.getContentPane();
        // Only the centre pane is swapped, so the tool bar panel stays in the north slot.
        root.remove(_contentPane);
        _contentPane = pane;
        root.add(pane, BorderLayout.CENTER);
        root.validate();
    }

    /** Adds a named view to the window, in its content pane. */
    public void addView(String name, CoreView view)
    {
        _views.put(name, view);
        // The first view added gets the focus.
        if (_viewInFocus == null)
            _viewInFocus = view;
    }

    /** The view of that name; a window makes its views on demand in its content pane. */
    public CoreView getView(String name)
    {
        CoreView v = (CoreView)_views.get(name);
        if (v == null) {
            v = new CoreView(name);
            // With the default BorderLayout content pane, each view made here goes to the centre
            // slot.
            getContentPane().add(v);
            addView(name, v);
        }
        return v;
    }

    /** The view that has the focus (the first view added unless set). */
    public CoreView getViewInFocus()
    {
        return _viewInFocus;
    }

    public void setViewInFocus(CoreView view)
    {
        _viewInFocus = view;
    }

    /** Sets the title and tells the modules (WndTitleChangedEvt). */
    public void setTitle(String title)
    {
        String old = getTitle();
        super.setTitle(title);
        // No event is sent when the title is unchanged, or after disposeWnd has turned the events
        // off.
        if (old != null && !old.equals(title) && _wndEventsOn)
            postWndEvt(new WndTitleChangedEvt());
    }

    /** Sends a window event about this window to the registered modules. */
    protected void postWndEvt(WndEvt evt)
    {
        // The event is stamped with this window even when it is not posted.
        evt._coreWnd = this;
        if (_core != null && _wndEventsOn)
            _core.postWndEvt(this, evt);
    }

    /** True once the window was closed (destroyed). */
    public boolean isClosed()
    {
        return _closed;
    }

    /**
     * Disposes of the window when the Core cannot destroy it (e.g. it is no longer one of its
     * windows), without further window events.
     */
    public void destroy()
    {
        disposeWnd();
    }

    /**
     * Disposes of the window without further window events (Core.destroyWnd), but for the hiding
     * of a window still showing: the modules that list the windows (BasicMod's Window menu) drop
     * it then.
     */
    void disposeWnd()
    {
        _closed = true;
        // The hidden event goes out before events are turned off. setVisible(false) then fires
        // componentHidden, which is suppressed, so modules get exactly one hidden event.
        if (isVisible())
            postWndEvt(new WndHiddenEvt());
        _wndEventsOn = false;
        setVisible(false);
        dispose();
    }

    //=========================================================================
    // Menu bar
    //=========================================================================

    public void addNotify()
    {
        super.addNotify();
        // The menu bar is built when the frame becomes displayable, from the Core's menus as they
        // are at that time.
        rebuildMenuBar();
    }

    /** Builds the menu bar again from the Core's menus. */
    public void rebuildMenuBar()
    {
        if (_core == null)
            return;
        JMenuBar bar = _core.buildMenuBar(this);
        setJMenuBar(bar);
        // The new bar replaces one that may already be on screen, so it is laid out and painted
        // again.
        bar.revalidate();
        bar.repaint();
    }

    public boolean isMenuItemEnabled(String path)
    {
        Hashtable voters = (_core == null) ? new Hashtable() : _core.votersFor(this, path);
        for (Enumeration e = voters.keys(); e.hasMoreElements(); ) {
            Object module = e.nextElement();
            // The window keeps its votes in one flat table keyed by voteKey.
            Boolean vote = (Boolean)_votes.get(voteKey(module, path));
            if (vote == null)
                vote = (Boolean)voters.get(module);
            if (!vote.booleanValue())
                return false;
        }
        return true;
    }

    public boolean getState(String path)
    {
        return Core.menuItemState(_core, this, _states, path);
    }

    public void setState(String path, boolean state)
    {
        Core.putMenuItemState(_core, this, _states, path, state);
    }

    public void setMenuItemEnableVote(Module module, String path, boolean enable)
        throws InvalidModuleXcp, InvalidMenuItemXcp
    {
        checkMenuItem(module, path);
        _votes.put(voteKey(module, path), Boolean.valueOf(enable));
        // The menu items are updated at once so the new vote shows.
        refreshMenuItems();
    }

    public boolean getMenuItemEnableVote(Module module, String path)
        throws InvalidModuleXcp, InvalidMenuItemXcp
    {
        checkMenuItem(module, path);
        Boolean vote = (Boolean)_votes.get(voteKey(module, path));
        if (vote == null) {
            // A module that is not a registered voter reads as voting true.
            vote = (Boolean)_core.votersFor(this, path).get(module);
            if (vote == null)
                return true;
        }
        return vote.booleanValue();
    }

    public void setMenuItemState(Module module, String path, boolean state)
        throws InvalidModuleXcp, InvalidMenuItemXcp
    {
        checkMenuItem(module, path);
        setState(path, state);
        // The menu items are refreshed so a check box or radio item shows its new state.
        refreshMenuItems();
    }

    public boolean getMenuItemState(Module module, String path)
        throws InvalidModuleXcp, InvalidMenuItemXcp
    {
        checkMenuItem(module, path);
        return getState(path);
    }

    private void checkMenuItem(Module module, String path) throws InvalidModuleXcp, InvalidMenuItemXcp
    {
        if (module == null)
            throw new InvalidModuleXcp("null module");
        if (_core == null || path == null || !_core.hasMenuEntry(this, path))
            throw new InvalidMenuItemXcp("no menu item " + path + " in " + getContainerType());
    }

    private static String voteKey(Object module, String path)
    {
        // For example, identity hash 4711, class M and path P give the key "4711|M|P".
        return System.identityHashCode(module) + "|" + module.getClass().getName() + "|" + path;
    }

    /** Updates the enabling and selection of the items of the menu bar. */
    private void refreshMenuItems()
    {
        Runnable r = new Runnable() {
            public void run() {
                JMenuBar bar = getJMenuBar();
                if (bar != null)
                    refresh(bar);
            }
        };
        // Swing components are touched only on the event dispatch thread: the work runs now if
        // already there, otherwise it is queued.
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
            SwingUtilities.invokeLater(r);
    }

    private void refresh(MenuElement e)
    {
        // A JMenu is also a JMenuItem, but only leaf items are updated. Submenus are reached
        // through their sub elements.
        if (e instanceof JMenuItem && !(e instanceof JMenu))
            Core.updateMenuItem(this, (JMenuItem)e);
        MenuElement[] sub = e.getSubElements();
        for (int i = 0; i < sub.length; i++)
            refresh(sub[i]);
    }

    //=========================================================================
    // Tool bar
    //=========================================================================

    /** A tool bar item: its component, order, row, stretch flag and group. */
    public static class ToolbarCompInfo
    {
        public ToolbarCompInfo(Component comp, int order, int row, int stretch, String group)
        {
            this.comp = comp;
            this.order = order;
            this.row = row;
            this.stretch = stretch;
            this.group = group;
        }

        public Component comp;
        public int order;
        public int row;
        public int stretch;
        public String group;
    }

    /**
     * Adds a component to the tool bar.
     * @param comp    The component.
     * @param order   Its order (lower orders come first).
     * @param row     The tool bar row (-1 for the first).
     * @param stretch 1 if it may take the free width, 0 otherwise.
     * @param group   The group name of the item (removeToolBarItems removes a group).
     */
    public void addToolBarItem(Component comp, int order, int row, int stretch, String group)
    {
        _toolBarItems.addElement(new ToolbarCompInfo(comp, order, row, stretch, group));
        // The whole tool bar is rebuilt after every change.
        layoutToolBar();
    }

    /** Removes a component from the tool bar. */
    public void removeToolBarItem(Component comp)
    {
        // The loop runs backwards so a removal does not skip the next entry. Every entry for the
        // component is removed.
        for (int i = _toolBarItems.size() - 1; i >= 0; i--)
            if (((ToolbarCompInfo)_toolBarItems.elementAt(i)).comp == comp)
                _toolBarItems.removeElementAt(i);
        layoutToolBar();
    }

    /** Removes the tool bar items of a group. */
    public void removeToolBarItems(String group)
    {
        for (int i = _toolBarItems.size() - 1; i >= 0; i--) {
            String g = ((ToolbarCompInfo)_toolBarItems.elementAt(i)).group;
            // A null group matches the items that were added without a group.
            if (g == null ? group == null : g.equals(group))
                _toolBarItems.removeElementAt(i);
        }
        layoutToolBar();
    }

    /** The tool bar items (ToolbarCompInfo), in order. */
    public Enumeration getToolBarItems()
    {
        return sortedToolBarItems().elements();
    }

    private Vector sortedToolBarItems()
    {
        Vector v = (Vector)_toolBarItems.clone();
        // This is an insertion sort, so it is stable. For example, A, B and C added with orders 2,
        // 1 and 2 come out as B, A, C.
        for (int i = 1; i < v.size(); i++) {
            ToolbarCompInfo t = (ToolbarCompInfo)v.elementAt(i);
            int j = i - 1;
            while (j >= 0 && ((ToolbarCompInfo)v.elementAt(j)).order > t.order) {
                v.setElementAt(v.elementAt(j), j + 1);
                j--;
            }
            v.setElementAt(t, j + 1);
        }
        return v;
    }

    private void layoutToolBar()
    {
        Runnable r = new Runnable() {
            public void run() {
                _toolBarPanel.removeAll();
                Vector items = sortedToolBarItems();
                Hashtable rows = new Hashtable();
                int maxRow = 0;
                for (int i = 0; i < items.size(); i++) {
                    ToolbarCompInfo t = (ToolbarCompInfo)items.elementAt(i);
                    // A negative row, such as the -1 documented for the first row, is merged into
                    // row 0.
                    int row = Math.max(0, t.row);
                    maxRow = Math.max(maxRow, row);
                    JToolBar bar = (JToolBar)rows.get(Integer.valueOf(row));
                    if (bar == null) {
                        bar = new JToolBar();
                        bar.setFloatable(false);
                        rows.put(Integer.valueOf(row), bar);
                    }
                    bar.add(t.comp);
                }
                // Rows without items are skipped, so rows 0 and 3 give two bars with no gap
                // between them.
                for (int row = 0; row <= maxRow; row++) {
                    JToolBar bar = (JToolBar)rows.get(Integer.valueOf(row));
                    if (bar != null) {
                        // The Y_AXIS BoxLayout places components by their alignmentX, so all rows
                        // line up at the left edge.
                        bar.setAlignmentX(JComponent.LEFT_ALIGNMENT);
                        _toolBarPanel.add(bar);
                    }
                }
                _toolBarPanel.setVisible(items.size() > 0);
                _toolBarPanel.revalidate();
                _toolBarPanel.repaint();
            }
        };
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
            SwingUtilities.invokeLater(r);
    }

    //=========================================================================
    // Instance data
    //=========================================================================

    protected Core _core;
    private String _wndType = null;
    private Container _contentPane;
    private final JPanel _toolBarPanel;
    private final Vector _toolBarItems = new Vector();
    private final Hashtable _views = new Hashtable();
    private CoreView _viewInFocus = null;
    private final Hashtable _votes = new Hashtable();
    private final Hashtable _states = new Hashtable();
    private boolean _packWhenOpened = false;
    /**
     * Only disposeWnd turns this off. After that, postWndEvt and setTitle send nothing.
     */
    private boolean _wndEventsOn = true;
    private boolean _closed = false;
    /** Set when the Core destroys the window (an opened event still queued does not add it again). */
    boolean _destroyed = false;
    /**
     * The icon applies only to windows created after it is set.
     */
    private static Image _defaultFrameIcon = null;
}
