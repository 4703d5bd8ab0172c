package nlk.cmapSidePanel;

import core.base.Module;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * A button in the CMapSidePanel which imitates a JToggleButton.
 * Every button comes with its corresponding Component.
 */
public class CMapSidePanelButton extends JPanel 
{

  /**
   * Constructs a SideButton exactly as given by the parameters.
   * @param parentSidePanel The CMapSidePanel to which the button belongs.
   * @param normalIcon The icon displayed normally.
   * @param rolloverIcon The icon displayed while the cursor rolls over the button.
   * @param pressedIcon The icon displayed when the button is selected.
   * @param tipText The text displayed when the cursor rolls over the button.
   * @param type The type identifying the button in the parent panel.
   * @param component The Component shown when the button is displayed.
   * @param ownerMod The Module who added it.
   * @param order Order into which the button should appear in relation with superior and inferior buttons in the parent panel.
   */
	public CMapSidePanelButton(CMapSidePanel parentSidePanel,
	                           ImageIcon normalIcon,
                             ImageIcon rolloverIcon, 
                             ImageIcon pressedIcon,
                             String tipText, 
                             String type,
                             Component component,
                             Module ownerMod, 
                             int order)
	{
		// The fields are assigned before the setup calls because setupButton and
		// constructComponent read _title, _normalIcon, _component, _type and _parentSidePanel.
		super(new BorderLayout());
    _parentSidePanel = parentSidePanel;
		_normalIcon = normalIcon;
		_rolloverIcon = rolloverIcon;
		_pressedIcon = pressedIcon;
		_title = tipText;
    _type = type;
    _component = component;
    _ownerMod = ownerMod;
    _order = order;

    // The order matters: constructComponent registers _mainPanel in the parent's component panel
    // under _type, so the parent's _componentPanel must already exist.
    setupButton();
    constructComponent();
    addButtonMouseListener();

	}

  /**
   * Expands the parent side panel to show this button's component, if it is not displayed yet.
   */
	public void expandParentSidePanel()
  {
    if (!_isDisplayed)
    {
      // The parent decides what a click on this type means; a button that is already displayed
      // does nothing here, so this call never toggles it closed.
      _parentSidePanel.sideButtonMouseClicked(_type);
    }
  }

  /**
   * Collapses the parent side panel.
   */
	public void collapseParentSidePanel()
  {
    if (_parentSidePanel.isExpanded())
    {
        _parentSidePanel.collapsePanels(true);
    }
  }

  /**
   * Sets the component that appears when this button is displayed.
   * @param component The Component to display.
   */
  public void setSideButtonComponent(Component component)
  {
    // The old _mainPanel is removed before a new one is built, otherwise the component panel would
    // hold two entries added under the same _type.
    _parentSidePanel._componentPanel.remove(_mainPanel);

    _component = component;
    constructComponent();

    // The view is reselected after the rebuild so the new panel shows when this button is
    // displayed, or the previously active view stays on top when it is not.
    if (_isDisplayed)
      _parentSidePanel.setCurrentView(_type);
    else
      _parentSidePanel.setCurrentView(_parentSidePanel._currentActive);

    // updateUI is called so the component panel repaints with the rebuilt content.
    _parentSidePanel._componentPanel.updateUI();
  }

  /**
   * Sets the tool tip text of the button and the title shown above its component.
   * @param tipText The mentioned text.
   */
	public void setSideButtonTipText(String tipText)
	{
		_title = tipText;
		setToolTipText(_title);

    // The title label is built into _mainPanel, so changing the text means rebuilding the whole
    // panel rather than updating a label.
    _parentSidePanel._componentPanel.remove(_mainPanel);

    constructComponent();

    if (_isDisplayed)
      _parentSidePanel.setCurrentView(_type);
	
	}

  /**
   * Sets the icon displayed when the button is pressed (is displayed in the panel).
   * @param pressedIcon The icon.
   */
	public void setSideButtonPressedIcon(ImageIcon pressedIcon)
	{
    _pressedIcon = pressedIcon;

		// The pressed icon appears only while the button is displayed; otherwise it is stored for
		// the next time setIsDisplayed(true) runs.
		if (_isDisplayed)
			_iconLabel.setIcon(_pressedIcon);
	}

  /**
   * Sets the icon displayed when the cursor rolls over the button.
   * @param rollOverIcon The icon.
   */
	public void setSideButtonRolloverIcon(ImageIcon rollOverIcon)
	{
		_rolloverIcon = rollOverIcon;
	}

  /**
   * Sets the icon displayed when the button is not pressed (the button is hidden from the panel) and the cursor is not on the button.
   * @param normalIcon The icon.
   */
	public void setSideButtonNormalIcon(ImageIcon normalIcon)
	{
		_normalIcon = normalIcon;

		// The normal icon is applied at once, even while the button is displayed and showing the
		// pressed icon.
		_iconLabel.setIcon(_normalIcon);
	}

  /**
   * Returns the parent panel of the button.
   */
  public CMapSidePanel getParentCMapSidePanel()
  {
    return _parentSidePanel;
  }

  /**
   * Returns the icon displayed when the cursor is not rolled over the button.
   */
	public ImageIcon getSideButtonNormalIcon()
	{
		return _normalIcon;
	}

  /**
   * Returns the icon displayed when the cursor rolls over the button.
   */
	public ImageIcon getSideButtonRolloverIcon()
	{
		return _rolloverIcon;
	}

  /**
   * Returns the icon displayed when the button is pressed (the button is displayed).
   */
	public ImageIcon getSideButtonPressedIcon()
	{
    	return _pressedIcon;
	}

  /**
   * Returns the text displayed on the top of the component.
   */
	public String getSideButtonTipText()
	{
		return _title;
	}

  /**
   * Returns the type of the button.
   */
  public String getSideButtonType()
  {
    return _type;
  }

  /**
   * Returns the associated Component.
   */
  public Component getSideButtonComponent()
  {
    return _component;
  }

  /**
   * Returns the Module who added this button.
   */
	public Module getSideButtonOwnerModule()
	{
		return _ownerMod;
	}

  /**
   * Returns true if the button is displayed.
   */
	public boolean isSideButtonDisplayed()
	{
		return _isDisplayed;
	}

  /**
   * Returns the order into which the button should appear in relation with superior and inferior buttons in the parent panel.
   */
  public int getSideButtonOrder()
  {
    return _order;
  }

  /**
   * Sets the displayed status of the button.
   * @param isDisplayed True or false.
   */
	protected void setIsDisplayed(boolean isDisplayed)
	{
		// This imitates the selected state of a toggle button: a white line border and tinted
		// background when displayed, and an empty border of the same insets when not.
		_isDisplayed = isDisplayed;

		if (_isDisplayed)
		{
			_iconLabel.setIcon(_pressedIcon);
      setBorder(_selectedBorder);
      setBackground(_backgroundColor);
        
		}
		else
		{
			_iconLabel.setIcon(_normalIcon);
      setBorder(_emptyBorder);
      setBackground(null);
		}

	}

  /**
   * Sets default characteristics for the button, independent from what it represents.
   */
  private void setupButton()
  {
    setToolTipText(_title);
    _iconLabel = new JLabel(_normalIcon);
    add(_iconLabel, BorderLayout.CENTER);
    setPreferredSize(new Dimension(24,24));
    setMinimumSize(new Dimension(24,24));
    _selectedBorder = new LineBorder(Color.white);
    // The empty border takes the line border's insets so the icon does not shift when the
    // selection border is switched on or off.
    _emptyBorder = new EmptyBorder(_selectedBorder.getBorderInsets(this));
    setBorder(_emptyBorder);
    setBackground(null);
  }

  /**
   * Sets the main basic structure for any button's component.
   */
  private void constructComponent()
  {
   
     _mainPanel = new JPanel(new GridBagLayout());
     _mainPanel.setBackground(_backgroundColor);
     _mainPanel.setBorder(BorderFactory.createLineBorder(Color.white));

     JLabel titleLabel = new JLabel(_title);
     titleLabel.setBackground(_backgroundColor);

      JButton closeButton = new JButton(new ImageIcon(CMapSidePanelButton.class.getResource("images/close_icon.gif")));
      closeButton.setBorder(BorderFactory.createLineBorder(_backgroundColor, 1));
      closeButton.setContentAreaFilled(false);
      closeButton.setBackground(_backgroundColor);
      closeButton.setFocusPainted(false);
      // The close button sends the same click as the side button itself, so the parent handles
      // closing this view the same way as a second click.
      closeButton.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e)
              {
                 _parentSidePanel.sideButtonMouseClicked(_type);
              }
          });

     JPanel titlePanel = new JPanel(new GridBagLayout());
     titlePanel.setBackground(_backgroundColor);
     titlePanel.add(titleLabel, new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,9,0,0),0,0));
     titlePanel.add(closeButton, new GridBagConstraints(1,0,1,1,1,1,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(3,0,0,3),0,0));

     _mainPanel.add(titlePanel, new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
     // A weighty of 100 against the title row's 1 gives nearly all extra vertical space to the
     // component.
     _mainPanel.add(_component, new GridBagConstraints(0,1,1,1,1,100,GridBagConstraints.NORTH,GridBagConstraints.BOTH,new Insets(5,8,8,8),0,0));
        
     // The panel is added under _type as its constraint, and the parent's setCurrentView selects
     // views by that same string.
     _parentSidePanel._componentPanel.add(_type, _mainPanel);

  }

  /**
   * Adds mouse listeners so that the button acts accordingly when the mouse is pressed or rolls over the button.
   */
  private void addButtonMouseListener()
  {
    addMouseListener(new MouseAdapter()
  	{
  		public void mouseEntered(MouseEvent e)
  		{
  			_parentSidePanel.sideButtonMouseChanged(true, _type);
  		}

  		public void mouseExited(MouseEvent e)
  		{
  			_parentSidePanel.sideButtonMouseChanged(false, _type);
  			// Leaving the button cancels a pending press, so releasing the mouse outside it does
  			// not count as a click.
  			_isPressed = false;
  		}

  		public  void mousePressed(MouseEvent e)
  		{
  			_isPressed = true;
  		}

  		public  void mouseReleased(MouseEvent e)
  		{
  			// A click counts only when press and release both happen inside the button without
  			// leaving it in between.
  			if(_isPressed)
  			{
  				_parentSidePanel.sideButtonMouseClicked(_type);
  			}
  			_isPressed = false;
  		}
  	});
  }




	protected JPanel _mainPanel;
  private boolean _isPressed = false;
	private CMapSidePanel _parentSidePanel;
	/**
	 * One shared tint is used for the selected button background and for every part of the
	 * component's title area.
	 */
	private Color _backgroundColor = new Color(225, 231, 237);
	private int _order;
	private ImageIcon _normalIcon;
  private ImageIcon _rolloverIcon;
  private ImageIcon _pressedIcon;
	private String _title;
  private String _type;
  private Component _component;
  private Module _ownerMod;
  
	protected JLabel _iconLabel;
  protected Border _selectedBorder;
  protected Border _emptyBorder;
	private boolean _isDisplayed = false;
}
