/*
 * Modal login dialog that collects an account and password, rejects blank values, and reports
 * whether OK was accepted; the caller runs showDlg and then reads getAccountPassword. Below the
 * fields it offers one of two recovery buttons in the same bottom-left spot. The email-password
 * button is enabled only for servers that pass a version and authentication-mode check; it opens a
 * nested EmailPasswordDialog and then posts a RequestPasswordsViaEmailEvt from a SwingWorker. The
 * ForgotPasswordButton fetches a URL from the server on its own thread and later shows it as a
 * clickable link. Both server requests go through EventSynchronizer, which posts one event and
 * waits for one matching reply.
 */
package nlk.basic;

import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;

import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import nlk.base.AccountManagerInfo;
import nlk.base.AccountPassword;
import nlk.base.Authentication;
import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.resourceManager.GetForgotPasswordUrlEvt;
import nlk.event.resourceManager.GetForgotPasswordUrlRepEvt;
import nlk.event.resourceManager.RequestPasswordsViaEmailEvt;
import nlk.event.resourceManager.RequestPasswordsViaEmailRepEvt;
import nlk.exception.resio.ResioXcpHelper;
import nlk.util.ServerList;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.SwingWorker;

//==============================================================
// Class AccountPasswordDialog
// Modal dialog for entering an account (i.e. userId) and
// password. Optional display of a background message
//==============================================================

public class AccountPasswordDialog extends CoreDialog 
{
  /**
   * Values returned by showDlg; the nested EmailPasswordDialog reuses them for its own result.
   */
  public static final int OK_SELECTED = 1;
  public static final int CANCEL_SELECTED = 0; 	
  private JButton         _emailPasswordBtn;
  private JTextField      _accountFld;
  private JPasswordField  _passwordFld;
  private JCheckBox       _cacheBox;
   
  /**
   * Stores the context that the email and forgot-password requests use later, decides whether the
   * email button is enabled, then builds and packs the UI. A null serverId leaves the email button
   * disabled and makes a later forgot-password fetch return without sending anything.
   */
  public AccountPasswordDialog(String message, CoreWnd parent,
                               Core core, Module mcdMod, UserInfo userInfo,
                               ObjectId serverId, ObjectId folderId) 
  {
    super(parent);
    
    _core = core;
    _module = mcdMod;
    _userInfo = userInfo;
    _serverId = serverId;
    _folderId = folderId;
    if (serverId != null) {
    	ServerInfo server = ServerList.getServerList().getServerInfo(serverId);
    	try {
    		// The email button is enabled only when the server is listed, its developer version is
    		// positive and it supports standard authentication. An unknown server, or a
    		// NumberFormatException from either check, leaves the flag at its false default.
    		if (server != null)
    			_enableEmailPassword 	
    			= server.getDeveloperVersion() > 0 && 
    			Authentication.modeSupported(server.getAuthenticationModes(), 
    					Authentication.AUTHENTICATION_STANDARD_STR);
    	} catch (NumberFormatException e) {
    		e.printStackTrace();
    	}
    }
      	
    // Modal, so that setVisible(true) in showDlg blocks until OK or Cancel hides the dialog.
    setModal(true);
    _message = message;
    // A null message falls back to the localized default text.
    if (_message == null) _message = _i18N.getString("defaultMessage");

    setTitle(_i18N.getString("title"));

    // Lets the anonymous listeners name this dialog as the parent of their warning boxes; the
    // nested EmailPasswordDialog uses it too.
    _thisDlg = this;

    // buildDlg reads _enableEmailPassword and _serverId, so it must run after both are set above.
    buildDlg();
    pack();   
  }


  /**
   * Blocks while the modal dialog is up. It returns OK_SELECTED only if OK passed validation;
   * Cancel or closing the window leaves CANCEL_SELECTED.
   */
  public int showDlg() 
  {
    setVisible(true);
    return _selection;
  } 
 
  // Get the AccountPassword instance that contains the entered information
  public AccountPassword getAccountPassword() 
  {
    // Both values are trimmed, so leading or trailing spaces typed by the user are dropped.
    AccountPassword account = new AccountPassword(_accountFld.getText().trim(),
                                                  _passwordFld.getText().trim());
    // The flag follows the check box. A checked "cache" box yields an AccountPassword
    // that is marked as persisted.
    account._isPersisted = _cacheBox.isSelected();
    return account;
  } 

  /**
   * Prefills the account field; call it only after construction, because buildDlg creates the
   * field.
   */
  public void setAccount(String account)
  {
    _accountFld.setText(account);
  }

  //--------
  // Privates
  //--------
  private void buildDlg() 
  {
    // One GridBagConstraints object is reused for every component, so each add inherits every
    // setting from the previous one unless it is reset. Reordering these blocks therefore changes
    // the layout.
    getContentPane().setLayout(new GridBagLayout());

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    CoreProgressDialog.ExtendedJWrappingLabel messageLbl = new CoreProgressDialog.ExtendedJWrappingLabel();
    messageLbl.setText(_message);

    JLabel accountLbl = new JLabel(_i18N.getString("account"));
    JLabel passwordLbl = new JLabel(_i18N.getString("password"));
    _accountFld = new JTextField();
    _passwordFld = new JPasswordField();
    _cacheBox = new JCheckBox(_i18N.getString("cache"));
 
 
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.insets = new Insets(13, 13, 0, 13);
    // Row placement is relative here; the message spans both columns above the labelled rows 2 to
    // 4.
    getContentPane().add(messageLbl, gridBagConstraints);   

    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.insets = new Insets(10, 13, 0, 0);
    getContentPane().add(accountLbl, gridBagConstraints);   

    gridBagConstraints.gridy = 3;
    getContentPane().add(passwordLbl, gridBagConstraints);   

    gridBagConstraints.gridy = 4;
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.insets = new Insets(10, 13, 0, 13);
    // The check box spans both columns in row 4, centred under the two text fields.
    getContentPane().add(_cacheBox, gridBagConstraints);   

    // The fields go in column 1 and take all extra width, while the labels in column 0 stay at
    // preferred size and are right-aligned against them.
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridx = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 10, 0, 13);
    getContentPane().add(_accountFld, gridBagConstraints);

    gridBagConstraints.gridy = 3;
    getContentPane().add(_passwordFld, gridBagConstraints);

    JButton okBtn = new JButton(_i18N.getString("ok"));
    JButton cancelBtn = new JButton(_i18N.getString("cancel"));
    okBtn.setDefaultCapable(true);
    // Pressing Enter in either field triggers OK and so runs the same validation.
    getRootPane().setDefaultButton(okBtn);

    okBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // don't terminate if account is empty
        if (_accountFld.getText().trim().length() == 0) {
          CoreOptionPane.showMessage(_thisDlg, 
                 _i18N.getString("invalidInputTitle"), 
                 _i18N.getString("invalidAccount"),
                 1);
           return;
        }
        // don't terminate if password is empty
        if (_passwordFld.getText().trim().length() == 0) {
          CoreOptionPane.showMessage(_thisDlg, 
                 _i18N.getString("invalidInputTitle"), 
                 _i18N.getString("invalidPassword"),
                 1);
          return;
        }
        // Hiding the modal dialog returns control to showDlg, which then reports OK.
        _selection = OK_SELECTED;       
        setVisible(false);
      }
    });

    cancelBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {        
        // Only hides the dialog; _selection is not touched.
        setVisible(false);    
      }
    });
    
    // add a button for email password...
    _emailPasswordBtn = new JButton(_i18N.getString("emailPasswordBtn"));
    _emailPasswordBtn.addActionListener(new ActionListener() 
    {
		@Override
		public void actionPerformed(ActionEvent arg0) {
			// The nested dialog is prefilled from _userInfo and blocks until it is closed.
			EmailPasswordDialog emailPasswordDlg
				= new EmailPasswordDialog(new AccountManagerInfo(
			    		_userInfo.getName(), _userInfo.getAccount(), _userInfo.getEmail()),
			    		_parent);
			emailPasswordDlg.centerOnScreen();
				
		    // Only an accepted dialog sends a request; the entered values are read before dispose.
		    if (emailPasswordDlg.showDlg() == OK_SELECTED) {
		    	final AccountManagerInfo acctMgrInfo = emailPasswordDlg.getAccountManagerInfo();		    	
		    	emailPasswordDlg.dispose();
		    	
		    	System.out.println("EmailPassword: got info:\n"+acctMgrInfo);
		    	
		    	// The request waits for a server reply, so it runs in construct, off the event
		    	// thread, and its result is shown in finished.
		    	SwingWorker worker = 
		    		new SwingWorker()	    		
		    	{
		    		@Override
		    		public Object construct() 
		    		{ 
		    			// Show a waiting dialog box
		    			CoreProgressDialog statusDlg = new CoreProgressDialog(_i18N.getString("gettingEmailTitle"), 
		    					_i18N.getString("gettingEmailText"), "",
		    					1, AccountPasswordDialog.this); 
		    			// A modal progress box stays up while the request is pending. It is passed
		    			// into the event and disposed once a reply arrives or the send fails.
		    			statusDlg.setModal(true);
		    			statusDlg.showDialog(1, true);
	                        
		    			// send the request event
		    			ModuleEvt serverEvt = null;
		    			
		                try { 
		                	// The request carries the entered name, account and email together
		                	// with the server and folder ids given to the constructor.
		                	RequestPasswordsViaEmailEvt thisClientEvt 
		                		= new RequestPasswordsViaEmailEvt(_module, _serverId, _folderId, 
		                				acctMgrInfo, "guest", "guest", statusDlg);

		                	/* send request */
		                    EventSynchronizer synchronizer = new EventSynchronizer(_core, _module);
			    
		                    /* send/return this Event class object and wait for reply */
		                    synchronizer.addEventToPost(thisClientEvt);
		                    // Exactly one reply of type RequestPasswordsViaEmailRepEvt is
		                    // expected; getReplyEvent returns it once go completes.
		                    synchronizer.addExpectedReplyEvent(new RequestPasswordsViaEmailRepEvt());
			    
		                    synchronizer.setNrExpectedReplies(1);
		                    synchronizer.setTimeout(-1);
			    
		                    synchronizer.go(0L, 17);
			    
		                    /* extract returned object from reply event */
		                    serverEvt = synchronizer.getReplyEvent();
		                } catch (Exception e) {
		                	// Any failure is only printed. serverEvt stays null, and finished
		                	// reports that as the generic error.
		                	e.printStackTrace(); 
		                }
	                    statusDlg.dispose();
	                    return serverEvt;
	                }    

	                @Override
	                public void finished() 
	                {
	                	// getValue returns what construct returned: either the reply or null.
	                	final RequestPasswordsViaEmailRepEvt serverEvt 
	                		= (RequestPasswordsViaEmailRepEvt) this.getValue();
	                	if (serverEvt == null) {
	                		CoreOptionPane.showMessage(AccountPasswordDialog.this,
	                				_i18N.getString("requestEmailErrorTitle"), 
	                				_i18N.getString("requestEmailErrorText"), 
	                				0);
	                		return;
	                	}
	                    // A server-side exception is reported by appending the helper's message to
	                    // the generic error text.
	                    if (serverEvt._exception != null) {
		                    	String errorMsg 
		                		= _i18N.getString("requestEmailErrorText")+ResioXcpHelper.getErrorMsg(serverEvt._exception);                        
		                    	CoreOptionPane.showMessage(AccountPasswordDialog.this,
		                    			_i18N.getString("requestEmailErrorTitle"), 
		                    			errorMsg, 
		                    			0);	                    
		                    return;
	                    } else {
	                    	// _h is read as a map of matches. No entries means no email matched.
	                    	// Otherwise its key set is formatted into the result text; for
	                    	// example, keys u1 and u2 become "[u1, u2]" in the map's iteration
	                    	// order.
	                    	if (serverEvt._h.isEmpty()) {
	                    		CoreOptionPane.showMessage(AccountPasswordDialog.this,
	                        			_i18N.getString("noEmailMatchTitle"), 
	                        			_i18N.getString("noEmailMatchText"), 
	                        			0);
	                    	} else {
	                    		CoreOptionPane.showMessage(AccountPasswordDialog.this,
	                    			_i18N.getString("emailResultTitle"), 
	                    			_i18N.getString("emailResultText",
	                    					new String[] {
		                    				serverEvt._h.keySet().toString()}), 
	                    					2);
	                    	}
	                    }
	                } 
			    };
			    // start runs construct on a background thread and returns at once, so this action
			    // handler does not wait for the reply.
			    worker.start();
		    }
		}
	});
    
    // Build a panel with ok/cancel read above but horizontal
    JPanel okCancelPanel = new JPanel( new GridBagLayout());
    // A separate constraints object places OK and Cancel side by side in columns 0 and 1, with a
    // 10-pixel gap before Cancel.
    GridBagConstraints okCancelConstraints = new GridBagConstraints();
    // ok/cancel panel
    okCancelPanel.add(okBtn, okCancelConstraints);
    okCancelConstraints.insets = new Insets(0, 10, 0, 0);
    okCancelConstraints.gridx = 1;
    okCancelPanel.add(cancelBtn, okCancelConstraints);
    
    // Add the Forgot password button
    _forgotPasswordButton = new ForgotPasswordButton(_serverId, this, _core, _module);
    // Hidden by default; setForgotPasswordButtonVisible swaps it in for the email button.
    _forgotPasswordButton.setVisible(false);

    // The email button, the forgot-password button and the OK/Cancel panel all share row 5 and
    // span both columns. Their anchors put the recovery buttons at the bottom-left and OK/Cancel
    // at the bottom-right.
    gridBagConstraints.gridy = 5;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridwidth = 2;    
    gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.weightx = 0;
    gridBagConstraints.insets = new Insets(10, 13, 13, 0);
    // Disabled unless the server check in the constructor passed.
    _emailPasswordBtn.setEnabled(_enableEmailPassword);
    getContentPane().add(_emailPasswordBtn, gridBagConstraints);
    getContentPane().add(_forgotPasswordButton, gridBagConstraints);
    
    gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
    gridBagConstraints.insets = new Insets(10, 10, 13, 13);
    getContentPane().add(okCancelPanel, gridBagConstraints);   

    pack();
  }


  //==========================
  // Data members
  //==========================
  private int              _selection = CANCEL_SELECTED;

  /**
   * Shared by the outer dialog and both nested classes for every label, title and message.
   */
  private static I18N _i18N = new I18N("nlk.basic.encodings.AccountPasswordDialog");

  private CoreDialog         _thisDlg;
  private Vector             _windowsToRestore;

  private String             _message;
  private Core               _core;
  private Module             _module;
  private UserInfo 			 _userInfo;
  private ObjectId			 _serverId;
  private ObjectId			 _folderId;
  /**
   * Set only in the constructor and read once by buildDlg.
   */
  private boolean 			 _enableEmailPassword = false;
  
  private ForgotPasswordButton _forgotPasswordButton;
  private String _forgotPasswordUrl; 
  
  // Swaps the email-password button for the forgot-password button and fetches its URL
  void setForgotPasswordButtonVisible(boolean visible) {
	  // Only one of the two recovery buttons is shown at a time. Each call, whether it shows or
	  // hides, starts a new URL fetch.
	  _emailPasswordBtn.setVisible(!visible);
	  _forgotPasswordButton.setVisible(visible);
	  _forgotPasswordButton.startGetForgotPasswordUrl();
  }
  
  
  /**
   * Button that, once its URL has been fetched, opens a message box with a clickable link to it.
   * The URL is filled in asynchronously by startGetForgotPasswordUrl, so a click before the reply
   * arrives, or after a failed fetch, shows the empty-URL message instead.
   */
  public static class ForgotPasswordButton extends JButton {
	  private Core _core;
	  private Module _module;
	  private CoreDialog _parent;
	  private ObjectId _serverId;
	  /**
	   * Written by the fetch thread and read when the button is clicked; it stays null until a
	   * successful reply.
	   */
	  public String forgotPasswordUrl;
	  
	  public ForgotPasswordButton(ObjectId serverId, CoreDialog parent, Core core, Module module) {
		  super(_i18N.getString("forgotPasswordBtn"));
		  _serverId = serverId;
		  _parent = parent;
		  _core = core;
		  _module = module;
		  addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				handleForgotPasswordClicked();
			}});
	  }
	  
	  // Fetches the forgot-password URL from the server in a background thread
	  public void startGetForgotPasswordUrl() {
		  // Only if a serverId has been specified
		  if (_serverId == null) {
			  System.err.println("startGetForgotPasswordUrl: serverId is null!");
			  return;
		  }
		  (new Thread("getForgotPasswordUrl") {
			  public void run() {
				  try {
					  GetForgotPasswordUrlEvt serverEvt
					  	= new GetForgotPasswordUrlEvt(_module, _serverId, "guest", "guest", null);
					  /* send request */
					  EventSynchronizer synchronizer = new EventSynchronizer(_core, _module);
					  /* send/return this Event class object and wait for reply */
					  synchronizer.addEventToPost(serverEvt);
					  // Waits for exactly one GetForgotPasswordUrlRepEvt.
					  synchronizer.addExpectedReplyEvent(new GetForgotPasswordUrlRepEvt());
					  synchronizer.setNrExpectedReplies(1);
					  synchronizer.setTimeout(-1);
					  synchronizer.go(0L, 17);
					  /* extract returned object from reply event */
					  GetForgotPasswordUrlRepEvt replyEvent = 
						  (GetForgotPasswordUrlRepEvt)synchronizer.getReplyEvent();
					  // On a server exception the URL keeps its previous value; otherwise it takes
					  // the reply's value, which may itself be null.
					  if (replyEvent._exception != null)
						  replyEvent._exception.printStackTrace();
					  else
						  forgotPasswordUrl = replyEvent._forgotPasswordUrl;
				  } catch (Exception ex) {
					  // A failed send or any other exception is only printed, and the URL field is
					  // left unchanged.
					  ex.printStackTrace();
				  }
			  }}).start();
	  }
	  
	  private void handleForgotPasswordClicked() {
		  // No URL yet means the fetch has not finished or did not succeed.
		  if (forgotPasswordUrl == null) {
			  CoreOptionPane.showMessage(_parent,
	                  _i18N.getString("forgotPasswordUrlEmptyTitle"), 
	                  _i18N.getString("forgotPasswordUrlEmptyText"),
	                  0);
			  return;
		  }
		  // Put up a html component with clickable hyperlink to the given url
		  JEditorPane pane = new JEditorPane();
		  pane.setContentType("text/html");
		  // Builds the localized text, then a colon and a line break, then an anchor whose target
		  // and visible text are both the URL.
		  StringBuffer sb = new StringBuffer();
		  sb.append(_i18N.getString("forgotPasswordUrlText"));
		  sb.append(":<br>");
		  sb.append("<a href=\"");
		  sb.append(forgotPasswordUrl);
		  sb.append("\">");
		  sb.append(forgotPasswordUrl);
		  sb.append("</a>");
		  pane.setText(sb.toString());
		  pane.setEditable(false);
		  // Non-editable so that link clicks produce hyperlink events; non-opaque so the pane
		  // blends into the message box.
		  pane.setOpaque(false);
		  // Have the system web-browser launched when link is clicked
		  pane.addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only clicks are handled and hover events are ignored. On platforms without
				// Desktop support, nothing happens.
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					if (Desktop.isDesktopSupported()) {
						try {
							Desktop.getDesktop().browse(e.getURL().toURI());
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
			    }
			}});
		  // PLAIN_MESSAGE shows the pane without an icon.
		  JOptionPane.showMessageDialog(_parent, pane,
				  _i18N.getString("forgotPasswordUrlTitle"), 
				  JOptionPane.PLAIN_MESSAGE);
	  }	
  }
  
  /**
   * Nested dialog that collects a name, user id and email for the password request. Its own
   * _selection shadows the outer field, so its result is independent of the login dialog's.
   */
  private class EmailPasswordDialog extends CoreDialog 
  {
    public EmailPasswordDialog(final AccountManagerInfo acctMgrInfo, CoreWnd parent) 
    {
      super(parent);
      
      setModal(true);
      setTitle(_i18N.getString("emailPasswordTitle"));
      getContentPane().setLayout(new GridBagLayout());
  
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      JLabel nameLbl = new JLabel(_i18N.getString("name"));
      JLabel userIdLbl = new JLabel(_i18N.getString("userId"));
      JLabel emailLbl = new JLabel(_i18N.getString("email"));
      // Each field starts with the matching value passed in.
      _nameFld = new JTextField(acctMgrInfo._name);
      _userIdFld = new JTextField(acctMgrInfo._account);
      _emailFld = new JTextField(acctMgrInfo._email);
      CoreProgressDialog.ExtendedJWrappingLabel messageLbl = new CoreProgressDialog.ExtendedJWrappingLabel();
      messageLbl.setText(_i18N.getString("emailPasswordTxt"));
      JButton okBtn = new JButton(_i18N.getString("ok"));
      JButton cancelBtn = new JButton(_i18N.getString("cancel"));
      okBtn.setDefaultCapable(true);
      getRootPane().setDefaultButton(okBtn);
	
      okBtn.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // don't terminate if all fields are empty
          
          if (_nameFld.getText().trim().length() == 0 && 
        	  _userIdFld.getText().trim().length() == 0 &&
        	  _emailFld.getText().trim().length() == 0) {
            CoreOptionPane.showMessage(_thisDlg, 
                   _i18N.getString("invalidInputTitle"), 
                   _i18N.getString("acctMgrInfoEmpty"),
                   1);
             return;
          }
          _selection = OK_SELECTED;       
          setVisible(false);
        }
      });
  
      cancelBtn.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {        
          setVisible(false);    
        }
      });
      
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.insets = new Insets(13, 13, 0, 13);
      getContentPane().add(messageLbl, gridBagConstraints);   
  
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = GridBagConstraints.EAST;
      gridBagConstraints.gridwidth = 1;
      gridBagConstraints.insets = new Insets(10, 13, 0, 0);
      getContentPane().add(nameLbl, gridBagConstraints);   
  
      gridBagConstraints.gridy = 3;
      getContentPane().add(userIdLbl, gridBagConstraints);
      
      gridBagConstraints.gridy = 4;
      getContentPane().add(emailLbl, gridBagConstraints);
      
      gridBagConstraints.gridy = 2;
      gridBagConstraints.gridx = 1;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new Insets(10, 10, 0, 13);
      getContentPane().add(_nameFld, gridBagConstraints);
  
      gridBagConstraints.gridy = 3;
      getContentPane().add(_userIdFld, gridBagConstraints);
      
      gridBagConstraints.gridy = 4;
      getContentPane().add(_emailFld, gridBagConstraints);

      // Build a panel with ok/cancel read above but horizontal
      JPanel okCancelPanel = new JPanel( new GridBagLayout());
      GridBagConstraints okCancelConstraints = new GridBagConstraints();
      // ok/cancel panel
      okCancelPanel.add(okBtn, okCancelConstraints);
      okCancelConstraints.insets = new Insets(0, 10, 0, 0);
      okCancelConstraints.gridx = 1;
      okCancelPanel.add(cancelBtn, okCancelConstraints);
      
      gridBagConstraints.gridy = 5;
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridwidth = 2;    
      gridBagConstraints.fill = GridBagConstraints.NONE;
      gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
      gridBagConstraints.insets = new Insets(10, 13, 13, 13);
      getContentPane().add(okCancelPanel, gridBagConstraints);   
      
      pack();   
    }
    
    /**
     * All three values are trimmed, so whitespace-only fields become empty strings.
     */
    public AccountManagerInfo getAccountManagerInfo() 
    {
        AccountManagerInfo accountInfo = new AccountManagerInfo(_nameFld.getText().trim(),
                													_userIdFld.getText().trim(),
                													_emailFld.getText().trim());
        return accountInfo;
    } 
  
    /**
     * Blocks until OK or Cancel hides this modal dialog; the caller then reads the values and
     * disposes it.
     */
    public int showDlg() 
    {
      setVisible(true);
      return _selection;
    } 
  
    //==========================
    // Data members
    //==========================
    private int                 _selection = CANCEL_SELECTED; 
    private JTextField          _nameFld;
    private JTextField          _userIdFld;
    private JTextField          _emailFld;
  } // end class EmailPasswordDialog

}
