/*
 * Builds and runs one modal Swing form for editing the properties of a resource, a resource link,
 * a concept map, an alias or a folder, and hands the edited values back in an inner Properties
 * object. All public constructors forward to one private constructor, whose flags decide which
 * rows go into a two-column GridBagLayout and which listeners are attached. editResourceProperties
 * picks a constructor from the resource's major MIME type, calls showDlg, which blocks on the
 * modal setVisible(true), and then copies changed values back into the ResourceInfo. The OK
 * handler validates on its own thread, fills the shared _result, sets _selected to OK_SELECTED and
 * hides the form, which is what lets showDlg return OK. Side paths open nested dialogs for access
 * control, root map choice, header and footer text, and image crop and resize, and they exchange
 * state through fields such as _projectAclInfo, _rootMapRef, _currentMimeType and _result.
 */
package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Principal;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import nlk.acl.gui.ACLDialog;
import nlk.acl.gui.ACLEntryDialog;
import nlk.acl.gui.PrincipalSearchDialog;
import nlk.base.AccountPassword;
import nlk.base.ExtVector;
import nlk.base.LocaleList;
import nlk.base.MIMEType;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.ImageEditorComponent;
import nlk.util.UserInfo;

import us.quadenia.util.ImageUtils;

/**
 * Keeps every form component in a field so that the anonymous listeners, the worker threads,
 * doOKBtnPressed and the admin helpers can read and change them after construction. Components
 * that only some forms build stay null in the others, which is why many later methods test for
 * null before touching them.
 */
public class EditLinkDialog extends core.base.CoreDialog
{
    /**
     * Codes returned by showDlg: each showing starts at CANCEL_SELECTED and only a fully validated
     * OK press changes it to OK_SELECTED. The root map chooser's own showDlg result is also
     * compared with OK_SELECTED.
     */
    public static final int CANCEL_SELECTED = 0;
    public static final int OK_SELECTED = 1;
    public static final int USE_AS_BACKGROUND = 2;
    /**
     * Passed as the last argument of showDialog on the progress dialog that GetProjectAclThread
     * shows while it fetches the ACL.
     */
    public static final int PROGRESS_DIALOG_DELAY = 1;

    /**
     * Created in every form, although it is only laid out for a home folder, because
     * doOKBtnPressed and showACLDialog call isSelected on it unconditionally.
     */
    private final JCheckBox _homeFolderCheckBox;
    /**
     * Only the home folder branch of the private constructor creates this field. doOKBtnPressed
     * reads it only when the form is a new folder and the home box is checked, which can only
     * happen when that branch ran.
     */
    private JTextField _homeFolderEmail;

    /**
     * editImageResource marks an edited image as clip art when both its width and its height are
     * at most this many pixels.
     */
    public static final int _CLIPART_SIZE = 128;

    /**
     * Every localized text in the class comes from this one bundle. Several methods treat a
     * returned value that contains or equals its own key as a missing translation and fall back to
     * built-in text.
     */
    protected static I18N _i18N =
            new I18N("nlk.util.resourceChoosers.encodings.EditLinkDialog");
    
    /**
     * The resource whose FILE_URL entry the crop and resize editor reads and replaces, through
     * getTrans and putTrans. editImageResource returns -1 at once while this is null.
     */
    protected ResourceInfo _resInfo = null;
    /**
     * editResourceProperties calls this before showing the form. Without it the crop and resize
     * button does nothing visible, because editImageResource returns -1 straight away.
     */
    public void setResourceInfo( ResourceInfo resInfo ) { this._resInfo = resInfo; }

    /** editResourceProperties displays a dialog for a user to edit the resource
      * properties.  Every property that is possible to edit is displayed.
      * @param  propertiesHolder the resource whose properties are edited; it is updated
      * when the user confirms the dialog.
      * @param  clickSelector if true the external link option is offered.
      * @param  isLink true if the resource is currently an external link.
      * @param  isLinkAsBool if not null, receives the external link choice of the user.
      * @param  parent CoreWnd
      * @return True or false depending on whether the dialog was cancelled. 
      */ 
    public static boolean editResourceProperties(ResourceInfo propertiesHolder,
                                                 boolean clickSelector, boolean isLink,
                                                 boolean[] isLinkAsBool,
                                                 CoreWnd parent
                                               )
    {
        EditLinkDialog dlg;
        EditLinkDialog.Properties props;

        // A creator of "undefined" is turned into null because the private constructor uses a null
        // creator in three places: it hides the creator, time and size section, it marks a folder
        // as new, and it only then offers the external link box.
        String creator = propertiesHolder.getResourceCreator();
        if( creator.equals("undefined") )
            creator = null;

        // A concept map, with major type x-cmap, gets the constructor that has author fields, so
        // the author, organization and e-mail rows are shown and compared.
        if( propertiesHolder.getResourceMIMETypeRef().getMajorType().equals("x-cmap") ) {
            // displays the properties for a concept map
            String author = propertiesHolder.getResourceAuthor();
            String org = propertiesHolder.getResourceAuthorOrganization();
            String email = propertiesHolder.getResourceAuthorEmail();
            Locale locale = propertiesHolder.getLocale();

            // A missing author blanks all three author values. The constructor builds the author
            // rows only for a non-null author, so a concept map always shows them, and the equals
            // tests below compare against empty strings.
            if( author == null )  {
                author = "";
                org = "";
                email = "";
            }

            // clickSelector arrives as allowExternalLinkControl and isLink as the starting state
            // of the external link box.
            dlg = new EditLinkDialog(
                propertiesHolder.getResourceName(),
                propertiesHolder.getResourceMIMETypeRef().toString(), 
                propertiesHolder.getResourceOtherTypeInfo(),
                propertiesHolder.getResourceDescription(),
                propertiesHolder.getKeywords(),
                creator,
                propertiesHolder.getTimeResourceAddedRef(),
                propertiesHolder.getTimeResourceModifiedRef(),
                propertiesHolder.getResourceSize(),
                author, org, email, locale, 
                clickSelector, isLink,
                parent
            );

            // The ResourceInfo must be attached before showDlg, because the crop and resize button
            // reads its FILE_URL while the form is open.
            dlg.setResourceInfo( propertiesHolder );
            dlg.centerOnCoreWnd();
            // showDlg blocks until the form is hidden. Only OK_SELECTED leads to copying values
            // back, and anything else falls through to the final return false.
            if( dlg.showDlg() == EditLinkDialog.OK_SELECTED )  {
                props = dlg.getInput();

                // The setters run only when at least one compared value differs. The locale test
                // accepts null on either side: both null counts as equal, and one null counts as a
                // change. A change of the external link flag alone also enters the block and
                // rewrites the same values.
                if( !props._resourceName.equals(propertiesHolder.getResourceName()) ||
                    !props._resourceMIMEType.equals(propertiesHolder.getResourceMIMETypeRef().toString()) ||
                    !props._description.equals(propertiesHolder.getResourceDescription()) ||
                    !props._keywords.equals(propertiesHolder.getKeywords()) ||
                    !props._author.equals(author) ||
                    !props._organization.equals(org) ||
                    !props._email.equals(email) ||
                    (props._locale == null ? locale != null : !props._locale.equals(locale)) || props._externalLink != isLink 
                  )
                {
                    propertiesHolder.setResourceName(props._resourceName);

                    // A MIME string that the MIMEType constructor rejects is printed and skipped.
                    // The old type stays, while the remaining properties below are still written.
                    try {
                    propertiesHolder.setResourceMIMETypeRef(
                           new MIMEType(props._resourceMIMEType));
                    } catch(Exception ex) { ex.printStackTrace(); }

                    propertiesHolder.setResourceDescription(props._description);
                    propertiesHolder.setKeywords(props._keywords);
                    // The order of arguments here is author, e-mail, organization, which differs
                    // from the order of the local variables.
                    propertiesHolder.setResourceAuthorInfo(props._author, props._email, props._organization );
                    propertiesHolder.setLocale( props._locale );
                }

                // isLinkAsBool is an output array of at least one element. The user's choice is
                // reported even when nothing else changed.
                if( isLinkAsBool != null )
                    isLinkAsBool[0] = props._externalLink;

                // True means the user pressed OK, not that any property changed.
                return true;
            }                                   
        } else if( propertiesHolder.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias") ) {
            // displays the properties for an alias
            Vector q;
            // The alias target path is copied element by element from the stored ExtVector into a
            // plain Vector. The alias constructor builds the displayed path from it by walking it
            // from the last element to the first.
            ExtVector r = (ExtVector)
                propertiesHolder.get(ResourceInfo.ALIAS_TARGET_LOCATION_KEY);
               q = new Vector(r.size());
            Enumeration x = r.elements();
            while( x.hasMoreElements() )
                q.addElement(x.nextElement());

            // The alias form shows the alias's own name as an editable field and shows the
            // target's name, icon and path as read-only rows. The target's MIME type only selects
            // the icon.
            dlg = new EditLinkDialog(
                propertiesHolder.getResourceName(),
                propertiesHolder.getResourceDescription(),
                propertiesHolder.getKeywords(),
                creator,
                propertiesHolder.getTimeResourceAddedRef(),
                propertiesHolder.getTimeResourceModifiedRef(),
                propertiesHolder.getResourceSize(),
                (String) propertiesHolder.get(ResourceInfo.ALIAS_TARGET_NAME_KEY),
                ((MIMEType) propertiesHolder.get(
                        ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY)).toString(),
                (String) propertiesHolder.get(ResourceInfo.ALIAS_TARGET_OTHERTYPEINFO_KEY),
                q,
                parent
            );

            dlg.setResourceInfo( propertiesHolder );
            dlg.centerOnCoreWnd();
            // As in the concept map branch, only OK copies values back. The alias form has no
            // type, language or author rows, so only name, description and keywords are compared.
            if( dlg.showDlg() == EditLinkDialog.OK_SELECTED )  {
                props = dlg.getInput();

                // A change of only the external link flag enters this block too. The flag is then
                // reported through isLinkAsBool below.
                if( !props._resourceName.equals(propertiesHolder.getResourceName()) ||
                    !props._description.equals(propertiesHolder.getResourceDescription()) ||
                    !props._keywords.equals(propertiesHolder.getKeywords()) || 
                    props._externalLink != isLink
                  )
                {
                    propertiesHolder.setResourceName(props._resourceName);
                    propertiesHolder.setResourceDescription(props._description);
                    propertiesHolder.setKeywords(props._keywords);
                }

                if( isLinkAsBool != null )
                    isLinkAsBool[0] = props._externalLink;

                return true;
            }                                   
        } else {
            // displays the properties for a resource
            dlg = new EditLinkDialog(
                propertiesHolder.getResourceName(),
                propertiesHolder.getResourceMIMETypeRef().toString(), 
                propertiesHolder.getResourceOtherTypeInfo(),
                propertiesHolder.getResourceDescription(),
                propertiesHolder.getKeywords(),
                creator,
                propertiesHolder.getTimeResourceAddedRef(),
                propertiesHolder.getTimeResourceModifiedRef(),
                propertiesHolder.getResourceSize(),
                propertiesHolder.getLocale(),
                clickSelector, isLink,
                parent
            );

            // Every other resource type uses the plain resource form, with type, other-type info
            // and language but no author rows.
            dlg.setResourceInfo( propertiesHolder );
            dlg.centerOnCoreWnd();
            if( dlg.showDlg() == EditLinkDialog.OK_SELECTED )  
            {
                props = dlg.getInput();

                // Unlike the other branches, this test also compares other-type info, which
                // carries the clip art flag and the image size entry. Toggling clip art alone
                // therefore triggers the update.
                if( !props._resourceName.equals(propertiesHolder.getResourceName()) ||
                    !props._resourceMIMEType.equals(propertiesHolder.getResourceMIMETypeRef().toString()) ||
                    (0 != SysUtils.compareStrings(propertiesHolder.getResourceOtherTypeInfo(), props._resourceOtherTypeInfo)) ||
                    !props._description.equals(propertiesHolder.getResourceDescription()) ||
                    !props._keywords.equals(propertiesHolder.getKeywords()) || 
                    props._externalLink != isLink ||
                    !props._locale.equals(propertiesHolder.getLocale()) )                                    
                {
                    propertiesHolder.setResourceName(props._resourceName);

                    try {
                        propertiesHolder.setResourceMIMETypeRef(
                            new MIMEType(props._resourceMIMEType));
                    } catch(Exception ex) { ex.printStackTrace(); }

                    // Other-type info is written back whole. doOKBtnPressed rebuilt it from the
                    // pieces split at construction, with CLIP_ART added or dropped according to
                    // the checkbox.
                    propertiesHolder.setResourceOtherTypeInfo(props._resourceOtherTypeInfo);
                    propertiesHolder.setResourceDescription(props._description);
                    propertiesHolder.setKeywords(props._keywords);
                    propertiesHolder.setLocale(props._locale);
                }

                if( isLinkAsBool != null )
                    isLinkAsBool[0] = props._externalLink;

                return true;
            }                                   
        }

        // Reached whenever showDlg returns anything other than OK_SELECTED. The ResourceInfo is
        // then left as it was.
        return false;
    }

    /** 
     * This constructor is used for editing resource links.
     * @param  label is a string
     * @param  resourceName is the name of the linked resource
     * @param  mimetype is a string
     * @param  targetPath is a vector of strings the elements of which make up the path
     *         to a resource with respect to some root.
     * @param  group is a string
     * @param  description is a string
     * @param  parent is the window that this dialog should be centered on.
     */
    public EditLinkDialog( String label, String resourceName, String mimetype,
                           String othertypeinfo,
                           Vector targetPath, String group, String description,
                           Locale cachedLocale, CoreWnd parent )
    {
        // Link form: makeNewResource is true and showResourceInfo is false. It shows label, group,
        // the read-only target with its path when targetPath is given, description, and a language
        // row when cachedLocale is non-null. The language selector itself is disabled because
        // showResourceInfo is false.
        this(
            label, resourceName,
            mimetype, othertypeinfo,
            description,
            null, null, null, null, 0L,
            targetPath, group, true, false, null, null, null, cachedLocale,
            null, null, null, false, false, null, null, null, parent,
            false, false, false, false, false);
    }
    
    public EditLinkDialog( String label, String resourceName, String mimetype,
                           String othertypeinfo,
                           Vector targetPath, String group, String description,
                           Locale cachedLocale, CoreWnd parent,
                           boolean useAsBackground, boolean copy, boolean copyToServer
                         )
    {
        // Same link form with two options added: useAsBackground becomes transformImage and adds
        // the background radio choice, and copy becomes allowCopyToServer and adds the
        // copy-to-server box, which starts in the copyToServer state.
        this( label, resourceName, mimetype, othertypeinfo, description,
              null, null, null, null, 0L, targetPath, group, true, false, null, null, null, 
              cachedLocale, null, null, null, false, false, null, null, null, parent,
              useAsBackground, false, false, copy, copyToServer
            );
    }

    public EditLinkDialog( String labelTxt, String resourceName, String mimetype, String othertypeinfo,
                           String group, String description,
                           Vector keywords, String creator,
                           Date timeCreated, Date timeModified,
                           long size, Locale cachedLocale,
                           CoreWnd parent )
    {
        // Resource form with link fields: both makeNewResource and showResourceInfo are true.
        // Label and group therefore appear above name, type and keywords, and the creator section
        // appears when creator is non-null.
        this(labelTxt, resourceName, mimetype, othertypeinfo,  description, keywords, creator, timeCreated,
             timeModified, size, null, group, true, true, null, null, null, 
             cachedLocale, null, null, null, false, false, null, null, 
             null, parent,
             false, false, false, false, false
           );
    }

    public EditLinkDialog( String labelTxt, String resourceName, String mimetype, String othertypeinfo,
                           String group, String description, 
                           Vector keywords, String creator,
                           Date timeCreated, Date timeModified,
                           long size, Locale cachedLocale, 
                           CoreWnd parent,
                           boolean useAsBackground, boolean allowExternalLinkControl,
                           boolean externalLink 
                         )
    {
        // As the previous form, plus the background choice and the external link box. The box is
        // only laid out when creator is null.
        this( labelTxt, resourceName, mimetype, othertypeinfo,  
              description, keywords, creator, timeCreated,
              timeModified, size, null, group, true, true,
              null, null, null,
              cachedLocale, null, null,
              null, false, false,
              null, null, null,
              parent, useAsBackground, allowExternalLinkControl, 
              externalLink, false, false
            );
    }

    /**
     * This constructor is used for editing resource properties.
     * @param  resourceName name of the resource
     * @param  mimetype type that this resource has currently been identified as
     * @param  cachedLocale is the locale specified by the description file
     * @param  parent CoreWnd
     */ 
    public EditLinkDialog( String resourceName, String mimetype, String othertypeinfo,
                           String description, Vector keywords,

                           String creator, Date timeCreated,
                           Date timeModified, long size,

                           Locale cachedLocale,
                           CoreWnd parent 
                         )
    {
        // Plain resource properties with the external link control switched off.
        this( resourceName, mimetype, othertypeinfo,  description, keywords, creator, timeCreated,
              timeModified, size,  cachedLocale, false, false, parent);
    }

    /**
     * This constructor is used for editing resource properties.
     * @param  allowExternalLinkControl if true the external link option is offered
     * @param  externalLink if true the resource is currently an external link
     */
    public EditLinkDialog( String resourceName, String mimetype, String othertypeinfo,
                           String description, Vector keywords,

                           String creator, Date timeCreated,
                           Date timeModified, long size,

                           Locale cachedLocale,
                           boolean allowExternalLinkControl, boolean externalLink, 
                           CoreWnd parent
                         )
    {
        // Resource form without label or group, because makeNewResource is false, and without
        // author rows, because author is null. The external link box appears only when
        // allowExternalLinkControl is true and creator is null.
        this( null, resourceName, mimetype, othertypeinfo,  description, keywords, creator, timeCreated,
              timeModified, size,  null, null, false, true, null, null, null,
              cachedLocale, null, null, null, false, false, null, null, null, parent,
              false, allowExternalLinkControl, externalLink, false, false
            );
    }

    /**
     *  This contructor is used for editing resource properties.
     *  @param   mimetype is a string
     *  @param   description is a string
     *  @param   email is a string
     *  @param   cachedLocale is the locale specified by the description file
     *  @param   parent	CoreWnd
     */
    public EditLinkDialog( String resourceName, String mimetype, String othertypeinfo,
                           String description, Vector keywords,
                           String creator, Date timeCreated,
                           Date timeModified, long size,
                           String author, String organization, String email,
                           Locale cachedLocale, 
                           CoreWnd parent
                         )
    {
        // Author-bearing resource form with the external link control switched off.
        this(resourceName, mimetype, othertypeinfo, description, keywords, creator, timeCreated, timeModified, size,
             author, organization, email, cachedLocale, false, false, parent
           );
    }

    /** 
     * This contructor is used for editing resource properties.
     * @param   mimetype is a string
     * @param   description is a string
     * @param   author is a string
     * @param   organization is a string
     * @param   email is a string
     * @param   parent	CoreWnd
     */
    public EditLinkDialog( String resourceName, String mimetype, String othertypeinfo,
                           String description, Vector keywords, 
                           String creator, Date timeCreated, Date timeModified,
                           long size, String author, String organization, String email,
                           Locale cachedLocale,
                           String headerStr, String footerStr, 
                           CoreWnd parent
                         )
    {
        // Author-bearing form with header and footer text. When either string is non-null the
        // private constructor adds a button that edits them. Both start in _result, so getInput
        // returns them even if they are never edited.
        this( null, resourceName, mimetype, othertypeinfo, description, keywords, creator, timeCreated, timeModified, 
              size, null, null, false, true, author, organization, email, cachedLocale, 
              null, null, null, false, false, null, headerStr, footerStr, parent,
              false, false, false, false, false
            );
    }

    /** 
     * This contructor is used for editing resource properties.
     * @param   mimetype is a string
     * @param   description is a string
     * @param   author is a string
     * @param   organization is a string
     * @param   email is a string
     * @param   parent	CoreWnd
     */
    public EditLinkDialog( String resourceName, String mimetype, String othertypeinfo,
                           String description, Vector keywords, 
                           String creator, Date timeCreated, Date timeModified,
                           long size, String author, String organization, String email,
                           Locale cachedLocale, 
                           boolean allowExternalLinkControl, boolean externalLink,
                           CoreWnd parent
                         )
    {
        // Concept map form used by editResourceProperties. It shows the author rows and, depending
        // on the two flags, the external link box.
        this( null, resourceName, mimetype, othertypeinfo, description, keywords, creator, timeCreated, timeModified, 
              size, null, null, false, true, author, organization, email, cachedLocale, 
              null, null, null, false, false, null, null, null, parent,
              false, allowExternalLinkControl, externalLink, false, false
            );
    }

    /** 
     * This contructor is used for editing folder properties.
     * @param   mimetype is a string
     * @param   description is a string
     * @param   keywords is a vector of strings
     * @param   parent	CoreWnd
     */
    public EditLinkDialog( String resourceName, String mimetype, String othertypeinfo,
                           String description, Vector keywords,
                           String creator, Date timeCreated,
                           Date timeModified, long size,
                           FolderFetcher ff, ProjectAclInfo pai, ResourceReference myFolderRef,
                           boolean homeFolder,
                           CoreWnd parent
                         )
    { 
        // Folder form with ACL info already at hand. cachedLocale is null, so the language row is
        // hidden and the selector disabled. The ACL button is enabled only for a non-null
        // FolderFetcher argument. homeFolder picks the home folder panel over the knowledge model
        // panel.
        this( null, resourceName, mimetype, othertypeinfo, description, keywords, creator, timeCreated, timeModified, 
              size, null, null, false, true, null, null, null, null,
              ff, myFolderRef, null, false, homeFolder, pai, 
              null, null, parent, false, false, false, false, false
            );
    }

    /** 
     * This contructor is used for editing folder properties.
     * @param   mimetype is a string
     * @param   description is a string
     * @param   keywords is a vector of strings
     * @param   parent	CoreWnd
     * @param   transformImage if true the background option is offered
     */
    public EditLinkDialog(
        String resourceName, String mimetype, String othertypeinfo, String description, Vector keywords,
        String creator, Date timeCreated, Date timeModified, long size,
        FolderFetcher ff, ProjectAclInfo projectAclInfo, 
        ResourceReference folderRef,
        CoreWnd parent,
        boolean transformImage
    ) 
    {
        // Folder form that can add the background radio choice when transformImage is true.
        // homeFolder is false, so a folder type gets the knowledge model panel.
        this( null, resourceName, mimetype, othertypeinfo, description, keywords, creator, timeCreated, timeModified, 
              size, null, null, false, true, null, null, null, null,
              ff, folderRef, null, 
              false, false, projectAclInfo, null, null, parent,
              transformImage, false, false, false, false
            );
    }

    /** 
     * This contructor is used for editing folder properties.
     * @param   mimetype is a string
     * @param   description is a string
     * @param   keywords is a vector of strings
     * @param   parent	CoreWnd
     */
    public EditLinkDialog( String resourceName, String mimetype, String othertypeinfo, String description, Vector keywords,
                           String creator, Date timeCreated, Date timeModified,
                           long size, FolderFetcher ff, ResourceReference folderRef,
                           ResourceReference rootMapRef, boolean homeFolder,
                           CoreWnd parent
                         )
    { 
        // Folder form that takes a root map reference instead of ACL info. A non-null reference
        // starts a background lookup of the map's name while the form is built.
        this( null, resourceName, mimetype, othertypeinfo, description, keywords, creator, timeCreated, timeModified, 
              size, null, null, false, true, null, null, null, null,
              ff, folderRef, rootMapRef, false, homeFolder, null, 
              null, null, parent, false, false, false, false, false
            );
    }


    /** 
     * This contructor is used for editing alias properties.
     * @param   description is a string.
     * @param   keywords is a vector of strings
     * @param   targetMT is the mimetype of the targeted resource
     */
    public EditLinkDialog(String label, String description, Vector keywords,
                          String creator, Date timeCreated,
                          Date timeModified, long size,
                          String targetName, String targetMT, String targetOtherTypeInfo,
                          Vector targetTag,
                          CoreWnd parent
                        )
    {
        // Alias form: the alias name arrives as label, and the target's name, type and other-type
        // info fill the resourceName, mimetype and othertypeinfo slots. targetAlias is true, so no
        // type selector, language row or folder panel is laid out, even when the target is a
        // folder.
        this(
                label,
                targetName,
                targetMT, 
                targetOtherTypeInfo,
                description,
                keywords,
                creator, 
                timeCreated,
                timeModified,
                size,
                targetTag, 
                null,
                false, 
                true, 
                null, null, null,
                null, 
                null, null,
                null,
                true, false,
                null, null, null,
                parent, false, false, false, false, false
             );
    }

    /**
     * Builds every variant. makeNewResource adds label and group, showResourceInfo adds name, type
     * and keywords, targetAlias swaps in the read-only target row, and a folder type adds the
     * knowledge model or home folder panel and the ACL button. Rows sit at fixed, spaced gridy
     * values, and GridBagLayout collapses unused numbers, so optional rows keep their order. _ff,
     * _folderRef and _rootMapRef are assigned first because the root map thread and the button
     * listeners read them.
     */
    private EditLinkDialog(String label, String resourceName, String mimetype, String othertypeinfo, String description,
                   Vector keywords, String creator, Date timeCreated, Date timeModified, long size,
                   Vector targetTagVector, String group, boolean makeNewResource, boolean showResourceInfo,
                   String author, String organization, String email, Locale cachedLocale,
                   FolderFetcher ff, ResourceReference folderRef, ResourceReference rootMapRef, 
                   boolean targetAlias, boolean homeFolder, ProjectAclInfo pai, String headerStr, String footerStr,
                   CoreWnd parent, boolean transformImage, 
                   boolean allowExternalLinkControl, boolean externalLink, boolean allowCopyToServer, boolean copyToServer ) 
    {
        super(parent);
        // Must run before the header and footer button is created, because that button's text
        // comes from sHF_BtnLabel, which this call localizes once per class load.
        i18NTextStrings();
        JPanel theContent = new JPanel(new GridBagLayout());
        JPanel fieldsPanel = new JPanel(new GridBagLayout());

        // Kept so that anonymous listeners and the OK thread can name the form as owner of their
        // message boxes.
        _thisDlg = this;
        _ff = ff;
        _folderRef = folderRef;
        _rootMapRef = rootMapRef;
        this._parent = parent;
        _projectAclInfo = pai;
        // Header and footer live in _result from the start. The nested editor edits them in place,
        // and getInput returns them even when they never changed.
        _result._header = headerStr;
        _result._footer = footerStr;

        // Other-type info is a '|'-separated list. For example, "CLIP_ART|img-dim_640_480" becomes
        // ["CLIP_ART", "img-dim_640_480"]. The pieces are later scanned for the image size and put
        // back together by the OK handler. A null value leaves the array null.
        if (othertypeinfo != null) {
            _OtherTypeInfo = othertypeinfo.split("\\|");
        }
        
        // making this dialog's components
        _isResourceLink = makeNewResource;
        // A folder is recognized only by the x-nlk-project prefix, and a knowledge model by
        // containing x-nlk-knowledgemodel. Both are forced false for an alias, so an alias to a
        // folder still gets the alias layout.
        boolean folder = mimetype.startsWith( "x-nlk-project" ) && !targetAlias;
        boolean knowledgeModel = mimetype.indexOf( "x-nlk-knowledgemodel") > -1 && !targetAlias; 
        
        /// Labels
        JLabel labelLbl = new JLabel(_i18N.getString("label"));
        JLabel resourceNameLbl = new JLabel();
        
        if (folder) {
            resourceNameLbl.setText(_i18N.getString("folderName"));
        } else if (targetAlias) {
            resourceNameLbl.setText(_i18N.getString("aliasName"));
        } else {
            resourceNameLbl.setText(_i18N.getString("resourceName"));
        }
        
        JLabel resourceTypeLbl = new JLabel(_i18N.getString("resourceType"));
        JLabel resourceOtherTypeInfoLbl = new JLabel(_i18N.getString("resourceOtherInfo"));
        JLabel resourceLbl = new JLabel(_i18N.getString("resource"));
        JLabel groupLbl = new JLabel(_i18N.getString("group"));
        JLabel descriptionFldLbl = new JLabel(_i18N.getString("description"));
        JLabel keywordsFldLbl = new JLabel(_i18N.getString("keywords"));
        JLabel localeFldLbl = new JLabel(_i18N.getString("language"));         
        JLabel knowledgeModelLbl = new JLabel( _i18N.getString("knowledgeModel"), 
                                               IconMapper.getAssociatedIcon(
                                                  "x-nlk-project","x-nlk-knowledgemodel"
                                               ), JLabel.LEFT
                                             );

        JLabel homeFolderLbl = new JLabel(_i18N.getString("homeFolderLbl"), 
                                               IconMapper.getHomeFolderIcon(), JLabel.LEFT
                                             );
        
        // Check boxes
        _knowledgeModelCheckBox = new JCheckBox();
        // Starts checked when the current type names a knowledge model. The item listener attached
        // later moves the type selection when the box changes.
        _knowledgeModelCheckBox.setSelected(knowledgeModel);
        
        _homeFolderCheckBox = new JCheckBox();
        _homeFolderCheckBox.setSelected(homeFolder);
        
        // Should the resource be kept as a link to an external file?
        _linkToExternalFileBox = new JCheckBox(_i18N.getString("externalLink"));
        // The listener reads _jbResizeImage each time it fires, so it acts on whichever button the
        // field holds then, including the one that replaces the initial button when image controls
        // are built.
        _linkToExternalFileBox.setSelected(externalLink);
        _linkToExternalFileBox.addActionListener( 
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _jbResizeImage.setEnabled( !_linkToExternalFileBox.isSelected() );
                }
            }
        );
        
        _copyResourceToServerBox = new JCheckBox(_i18N.getString("copyResourceToServer"));
        // Starts in the copyToServer state. The box is only laid out when allowCopyToServer is
        // true, but doOKBtnPressed reads it in every form.
        _copyResourceToServerBox.setSelected( copyToServer );

        // Hint texts under fields use this 9-point font. Author and creator rows use a 10-point
        // font created further down.
        Font smallFont = new Font("Dialog", Font.PLAIN, 9);

        JLabel knowledgeModelInfoLbl = new JLabel(_i18N.getString("knowledgeModelInfo"));
        knowledgeModelInfoLbl.setFont(smallFont);

        JLabel homeFolderEmailInfoLbl = new JLabel(_i18N.getString("homeFolderEmailInfo"));
        homeFolderEmailInfoLbl.setFont(smallFont);
        
        JLabel labelInfoLbl = new JLabel(_i18N.getString("labelInfo"));
        labelInfoLbl.setFont(smallFont);

        JLabel groupInfoLbl = new JLabel(_i18N.getString("groupInfo"));
        groupInfoLbl.setFont(smallFont);
        
        JLabel resourceNameInfoLbl = new JLabel(_i18N.getString("resourceNameInfo"));
        resourceNameInfoLbl.setFont(smallFont);        
        
        // filling resource text fields display
        JLabel files = null;
        // The path is built by walking the vector from the last element to the first. A separator
        // goes between elements, and a second separator follows the first element written. With
        // elements [c, b, a], i=2 gives "a//", i=1 gives "a//b/" and i=0 gives "a//b/c". A single
        // element gets no separator at all.
        if (targetTagVector != null) {
            String tag = "";
            int i = targetTagVector.size() - 1;
            for (/**/; 0 <= i; i--) {
                tag += (String) targetTagVector.elementAt(i);

                if (0 <= (i - 1)) {
                    tag += File.separator;
                    if (i == (targetTagVector.size() - 1)) {
                        tag += File.separator;    
                    }
                }
            }
            files = new JLabel();
            files.setFont(smallFont);
            
            String[] param = {tag};
            // The joined path is put into the localized targetInfo text as its single parameter.
            files.setText(_i18N.getString("targetInfo", param ));
        }

        JLabel resourceTypeInfoLbl = new JLabel(_i18N.getString("mimeTypeInfo"));
        resourceTypeInfoLbl.setFont(smallFont);
        
        JLabel keywordsInfoLbl = new JLabel(_i18N.getString("keywordsInfo"));
        keywordsInfoLbl.setFont(smallFont);
        
        JLabel localeFldInfoLbl = new JLabel(_i18N.getString("languageInfo"));
        localeFldInfoLbl.setFont(smallFont);
        
        // Kept as a field because the type selector's item listener rewrites this help text when
        // another type is chosen.
        _descriptionInfo = new JLabel();
        _descriptionInfo.setFont(smallFont);
        
        // The help text is chosen in priority order: folder, link, alias, and then the type
        // prefixes image, video and x-cmap. Only the concept map case also relabels the
        // description field.
        if (folder) {
            _descriptionInfo.setText(_i18N.getString("folderDescriptionInfo"));
        } else if (makeNewResource) {
            _descriptionInfo.setText(_i18N.getString("resourceLinkDescriptionInfo"));
        } else if (targetAlias) {
            _descriptionInfo.setText(_i18N.getString("aliasDescriptionInfo"));
        } else if (mimetype.startsWith( "image" )) {
            _descriptionInfo.setText(_i18N.getString("imageDescriptionInfo"));
        } else if (mimetype.startsWith( "video" )) {
            _descriptionInfo.setText(_i18N.getString("videoDescriptionInfo"));
        } else if (mimetype.startsWith( "x-cmap" )) {
            descriptionFldLbl.setText(_i18N.getString("cmapDescriptionLbl"));
            _descriptionInfo.setText(_i18N.getString("cmapDescriptionInfo"));
        } else {
            _descriptionInfo.setText(_i18N.getString("resourceDescriptionInfo"));
        }
        
        // root map
        _rootMapLbl = new JLabel(_i18N.getString("rootMapLbl"), 
                                 IconMapper.getRootMapIcon(), JLabel.TRAILING);
        // The root map controls are always created so that the listeners can use them. They are
        // only laid out for an existing, non-home folder when _ff is non-null.
        _rootMapSelectBtn = new JButton(_i18N.getString("rootMapSelectBtn"));
        _rootMapResetBtn = new JButton(_i18N.getString("rootMapResetBtn"));
        _rootMapValueFld = new JTextField();
        _rootMapValueFld.setEditable(false);
        
        // With a root map set, its name is fetched on a separate thread using the literal account
        // and password "guest", so construction does not wait for it. The field shows a wait text
        // until the thread writes the name, or writes the unknown text on any exception. The
        // select button later tests for that unknown text.
        if (_rootMapRef != null) {
            _rootMapValueFld.setText(_i18N.getString("rootMapWait"));
            new Thread( "EditLinkDialog-GetResourceInfo" ) {
                public void run() {
                    try {
                        ResourceInfo ri = _ff.getResourceInfo(
                            _rootMapRef.getServerId(), _rootMapRef.getProjectId(),
                            _rootMapRef.getResourceId(), "guest", "guest", null
                        );
                        _rootMapValueFld.setText(ri.getResourceName());
                    } catch ( Exception ex) {
                        _rootMapValueFld.setText(_i18N.getString("rootMapUnknown"));
                        ex.printStackTrace();
                    } 
                } 
            }.start();
        } else {
            _rootMapValueFld.setText(_i18N.getString("rootMapNone"));
        }
        
        // Enabled only when the folder starts as a knowledge model. The type selector's item
        // listener updates these controls after every selection change.
        _rootMapLbl.setEnabled(knowledgeModel);
        _rootMapValueFld.setEnabled(knowledgeModel);
        _rootMapSelectBtn.setEnabled(knowledgeModel);
        _rootMapResetBtn.setEnabled(knowledgeModel);
        
        // OK/Cancel buttons
        JButton jbCancel = new JButton(_i18N.getString("cancel"));
        JButton jbOK = new JButton(_i18N.getString("ok"));
        JButton jbACL = new JButton(_i18N.getString("accessControlButton"));
        // ACL editing needs _ff both to fetch the ACL and to open ACLDialog, so the button stays
        // disabled without it.
        jbACL.setEnabled(_ff != null);
        
        // Text fields to fill in for each resource
        if (makeNewResource) {
            // Only link forms create a label field. doOKBtnPressed reads it only when
            // _isResourceLink is set, and the background toggle checks for null.
            _labelFld = new JTextField(label);
        }

        // For an alias the editable name is the alias's own name, passed as label. resourceName
        // then holds the target's name, which is shown read-only in the target row.
        if (targetAlias) {
            _resourceNameFld = new JTextField(label);
        } else {
            _resourceNameFld = new JTextField(resourceName);
        }

        // Both text areas take the name field's font, so they look like the single-line fields
        // around them.
        _descriptionArea = new JTextArea(description);
        _descriptionArea.setColumns(20);
        _descriptionArea.setLineWrap(true);
        _descriptionArea.setWrapStyleWord(true);
        _descriptionArea.setFont(_resourceNameFld.getFont());
        JScrollPane sp = new JScrollPane(_descriptionArea);
        
        // The keywords are shown as one comma-separated string. A null vector gives an empty area,
        // and OK splits the text back into a vector with getKeywords.
        String kw = getKeywordsStr( keywords );
        _keywordsArea = new JTextArea(kw);
        _keywordsArea.setLineWrap(true);
        _keywordsArea.setWrapStyleWord(true);
        _keywordsArea.setFont(_resourceNameFld.getFont());
        JScrollPane sp1 = new JScrollPane(_keywordsArea);

        // drop-down "combo box" of MIME types for resources
        Vector temp = new Vector();
        // Starts as an empty label and is replaced only by the item whose key equals mimetype
        // exactly. It is the item preselected below and the one the change warning compares
        // against by identity.
        _currentMimeType = new TypeLabel();

        Enumeration EMimeTypes;
        // Folders are offered only folder keys and other resources only regular keys, so this form
        // cannot turn a folder into a file type or the reverse.
        if (folder) {
            EMimeTypes = IconMapper.getFolderKeys();
        } else {
            EMimeTypes = IconMapper.getRegularKeys();
        }
                 
        while (EMimeTypes.hasMoreElements())  {
            String aMT = (String) EMimeTypes.nextElement();
            String userFriendlyName = IconMapper.getUserFriendlyName(aMT);
            TypeLabel item = new TypeLabel(userFriendlyName,
                    IconMapper.getAssociatedIcon(aMT), JLabel.LEFT, aMT);

            temp.addElement(item);
            if ( aMT.equals( mimetype ) ) {
                _currentMimeType = item;
            }
            // The JPEG and PNG entries are found by a case-insensitive prefix, so
            // editImageResource can select one after saving an edited image. If several keys
            // match, the last one enumerated wins.
            if( aMT.toLowerCase().startsWith("image/jpeg")){
                _JPegMimeType = item;
            }else if(aMT.toLowerCase().startsWith("image/x-png")){
                _PNGMimeType = item;
            }
        }

        // the typeLabels need to be alphabetized (just the names, not taking icons into account)
        Collections.sort(temp);

        // The knowledge model listener's indexes 0 and 1 refer to positions in this name-sorted
        // order.
        _mimeTypeSelector = new JComboBox(temp);

        // Image controls and the type listeners are set up only for non-alias forms that show
        // resource info. Elsewhere _clipArtCheckBox stays null and _jbResizeImage keeps its
        // initial button, which is never laid out.
        if (showResourceInfo && !targetAlias) 
        {
            // Crop & Resized image option related controls
            // PS: This stuff is only enabled for images.
            _clipArtCheckBox = new JCheckBox(_i18N.getString("clipArtImage"));
            // Clip art is detected as a CLIP_ART substring anywhere in the raw other-type string,
            // not as a whole '|' piece.
            _clipArtCheckBox.setSelected(
                (null != othertypeinfo) && (-1 != othertypeinfo.indexOf("CLIP_ART"))
            );

            // The first piece that starts with img-dim_, after trimming and ignoring case, gives
            // the size. For example, img-dim_640_480 splits on '_' into [img-dim, 640, 480],
            // giving 640 x 480. A non-number or a missing part is caught and leaves _dimImage
            // null, and the loop then goes on to later pieces.
            if( _OtherTypeInfo != null ) {
                // look for the image dimension entry ("img-dim_<width>_<height>")
                for( int i=0; i<_OtherTypeInfo.length && _dimImage == null; i++ ) {
                    if( _OtherTypeInfo[i].trim().toLowerCase().startsWith("img-dim_") ) {
                        String[] res = _OtherTypeInfo[i].trim().split("_");
                        try {
                            int w = Integer.parseInt(res[1]);
                            int h = Integer.parseInt(res[2]);
                            _dimImage = new Dimension(w,h);
                        } 
                        catch (Exception ex) 
                        { 
                            _dimImage = null;                        
                        }
                    }
                }
            }

            // The size text is only filled when a size is known. Otherwise the always-present
            // label stays empty.
            if( _dimImage != null ) {
                _jlImageDim.setFont(smallFont);
                String[] param = { "" + _dimImage.width, "" + _dimImage.height };
                _jlImageDim.setText(_i18N.getString("Image_Dimension_Text", param ));
            }
            
            // Replaces the field's initial button. The external link listener, the type listener
            // and the background toggle all act on this new one.
            _jbResizeImage = new JButton(_i18N.getString("Crop_Resize_Btn_Text"));
            
            // Don't enable the button unless external link is not selected
            _jbResizeImage.setEnabled( !_linkToExternalFileBox.isSelected() );

            // editImageResource's return code is ignored here. Its effects reach the form through
            // the type selector, the size label and the clip art box.
            _jbResizeImage.addActionListener( 
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        editImageResource();
                } }
            );

            // Without a known size the button is disabled, overriding the external link setting
            // just applied. The type listener keeps it disabled for as long as _dimImage is null.
            if( _dimImage == null )
                _jbResizeImage.setEnabled( false );

            // Selector to listen to the changes in drop down menu
            _mimeTypeSelector.addItemListener(
                new ItemListener() {
                    // JComboBox fires this for both the deselected and the selected item of one
                    // change. Each call reads the current selection, so both calls set the same
                    // state.
                    public void itemStateChanged(ItemEvent evt)
                    {
                        String selType = ((TypeLabel)_mimeTypeSelector.getSelectedItem()).getTypeString();
                        boolean bIsImage = false;
                        
                        // Each branch sets the description help text. Every branch except image
                        // clears the size label, and the image branch restores it from _dimImage
                        // when a size is known.
                        if (selType.startsWith( "x-nlk-project" )) {
                            _descriptionInfo.setText(_i18N.getString("folderDescriptionInfo"));
                            _jlImageDim.setText("");
                        } else if( selType.startsWith( "image" ) ) {
                            _descriptionInfo.setText(_i18N.getString("imageDescriptionInfo"));
                            bIsImage = true;

                            if( !_clipArtCheckBox.isSelected() ) {
                            }

                            if( _dimImage != null ) {
                                String[] param = { "" + _dimImage.width, "" + _dimImage.height };
                                _jlImageDim.setText(_i18N.getString("Image_Dimension_Text", param ));
                            }
                        } else if( selType.startsWith( "video" ) ) {
                            _descriptionInfo.setText(_i18N.getString("videoDescriptionInfo"));
                            _jlImageDim.setText("");
                        } else if (selType.startsWith( "x-cmap" )) {
                            _descriptionInfo.setText(_i18N.getString("cmapDescriptionInfo"));
                            _jlImageDim.setText("");
                        } else {
                            _descriptionInfo.setText(_i18N.getString("resourceDescriptionInfo"));
                            _jlImageDim.setText("");
                        }

                        // Root map controls follow the selected type. The select button also stays
                        // off for a new folder, because selecting a root map browses from
                        // _folderRef.
                        boolean enable = selType.endsWith( "x-nlk-knowledgemodel" );
                            
                        _rootMapLbl.setEnabled(enable);
                        _rootMapValueFld.setEnabled(enable);
                        _rootMapSelectBtn.setEnabled(enable && !_isNewFolder);
                        _rootMapResetBtn.setEnabled(enable);
                        
                        // Clip art is enabled only for image types. Resize additionally needs a
                        // known size. For example, image/png with no size gives clip art on and
                        // resize off.
                        _clipArtCheckBox.setEnabled(bIsImage);                        
                        _jbResizeImage.setEnabled( ( _dimImage != null ) ? bIsImage : false );
                    } 
                }
            );

             // Uses a shared renderer that draws each TypeLabel's icon and text in rows 18 pixels
             // high.
             _mimeTypeSelector.setRenderer(new MyCellRenderer(18));

            // This selection happens before the warning listener is attached, so it never warns.
            // The item listener above does run and sets the dependent controls for the starting
            // type.
            _mimeTypeSelector.setSelectedItem(_currentMimeType);
            
            // Warn the user when the MIME type of a resource is changed
            _mimeTypeSelector.addActionListener(
                new ActionListener() {
                    // Warns on each action event in which a non-folder type other than the
                    // starting one is selected. Going back to the starting type gives no warning.
                    // editImageResource sets _currentMimeType before changing the selection, so
                    // its own switch does not warn.
                    public void actionPerformed(ActionEvent e) {
                        if (!((TypeLabel) _mimeTypeSelector.getSelectedItem() ).getTypeString()
                            .startsWith( "x-nlk-project" ) ) 
                        {
                            if (_mimeTypeSelector.getSelectedItem() != _currentMimeType)
                            {
                                CoreOptionPane.showMessage(_thisDlg,
                                    _i18N.getString("mimeChangeWarningTitle"),
                                    _i18N.getString("mimeChangeWarningMsg"), 0
                                );
                            }
                        }
            
                    }
                }
            );            
        }

        // create internationalized locale listing
        if (_localeList == null) {            
            // The locale list is built once and kept in a static field shared by all later
            // instances. Display names follow the default locale at the moment of first build,
            // with the first letter upper-cased; for example, "anglais" becomes "Anglais".
            Vector unsortedLocales = LocaleList.getLocaleList();
            LocaleListItem item;

            _localeList = new Vector(unsortedLocales.size());
            
            for (int i=0; i<unsortedLocales.size(); i++) {
                item = new LocaleListItem();
                item._locale = (Locale) unsortedLocales.elementAt(i);
                item._displayName = item._locale.getDisplayName();
                item._displayName =  item._displayName.substring(0, 1).toUpperCase() +
                                     item._displayName.substring(1, item._displayName.length());
                _localeList.add(item);
            }
            
            // LocaleListItem.compareTo orders items by their display names.
            Collections.sort(_localeList);            
        }
        
        // The combo box is given the shared static list of locale items.
        _localeSelector = new JComboBox( _localeList );
        _localeSelector.setEditable(false);
        
        // The cached locale is matched with Locale.equals. The selector stays enabled only for a
        // non-alias, non-folder form that shows resource info. With no cached locale the selector
        // is disabled, so doOKBtnPressed leaves _result._locale null.
        if (cachedLocale != null) {
            LocaleListItem item = null; 
            for (int i=0; i<_localeList.size(); i++) {
                item = (LocaleListItem) _localeList.elementAt(i);
                if (item._locale.equals(cachedLocale)) {
                    _localeSelector.setSelectedItem(item);
                    break;
                }
            }

            if (!showResourceInfo || targetAlias || folder) {
                _localeSelector.setEnabled(false);
            }
        } else {
            _localeSelector.setEnabled(false);
        }
        
        // drop down box of resource groups
        if( makeNewResource ) 
        {
            // Groups come from IconMapper. Keys whose friendly name is a single character or empty
            // are left out. The item whose key equals group is selected.
            Vector groups = new Vector();
            JLabel selectedGroup = new JLabel();
            
            Enumeration keys = IconMapper.getResourceGroupKeys();
            
            while( keys.hasMoreElements()) 
            {
                String akey = (String) keys.nextElement();
                String userFriendlyName = IconMapper.getUserFriendlyName(akey);
                
                if( userFriendlyName.length() > 1 ) {
                    TypeLabel item = new TypeLabel(
                        userFriendlyName, 
                        IconMapper.getAssociatedIcon(akey),
                        JLabel.LEFT,
                        akey
                    );
                    
                    groups.addElement(item);
                    
                    if( akey.equals(group)) {
                        selectedGroup = item;
                    }
                }
            }
            
            _rgSelector = new JComboBox(groups);
            // Group rows are drawn 20 pixels high, two more than the type rows.
            _rgSelector.setRenderer(new MyCellRenderer(20));
            _rgSelector.setSelectedItem(selectedGroup);   
        }
        
        // The author fields exist only when an author string was given. The author rows and
        // doOKBtnPressed both check for this before using them.
        if (author != null) {
            _authorFld = new JTextField(author); 
            _organizationFld = new JTextField(organization);
            _emailFld = new JTextField(email);
        }
        
        // dialog finishing touches
        if (makeNewResource) {
            // Title priority is link, then folder, then alias, then plain resource. A link form
            // that also shows resource info therefore gets the link title.
            setTitle(_i18N.getString("editResourceLink"));
        } else if (folder) {
            setTitle(_i18N.getString("editFolderProperties"));
        } else if (targetAlias) {
            setTitle(_i18N.getString("editAliasProperties"));
        } else {
            setTitle(_i18N.getString("editResourceProperties"));
        }

        // The null layout and hidden state are temporary. Near the end the content pane is
        // switched to BorderLayout before the form is measured.
        getContentPane().setLayout(null);
        setVisible(false);

        setResizable(false);
        // Modal, so the setVisible(true) inside showDlg blocks until the OK thread or Cancel hides
        // the form.
        setModal(true);
        
        // for displaying the ACL modal dialog
        jbACL.addActionListener(
            new ActionListener() {
                // Without ACL info the ACL is fetched first, and GetProjectAclThread.finished
                // opens the editor on a copy. With info already passed in, the editor opens
                // directly on it.
                public void actionPerformed(ActionEvent e) {
                    if (_projectAclInfo == null) {          
                        new GetProjectAclThread().start();
                    } else {
                        showACLDialog();
                    }
                }
            }
        );
        
        // when the state of the knowledge model checkbox changes
        // the selected type of the folder is switched
        _knowledgeModelCheckBox.addItemListener(
            new ItemListener() {
                // Any change of the box moves the type selection between the first two entries:
                // from index 1 to 0, and from any other index to 1. The type listener then enables
                // or disables the root map controls to match.
                public void itemStateChanged( ItemEvent evt ) {
                    if( _mimeTypeSelector.getSelectedIndex() == 1 )
                        _mimeTypeSelector.setSelectedIndex(0);
                    else
                        _mimeTypeSelector.setSelectedIndex(1);
                }
            }
        );
                
        _rootMapSelectBtn.addActionListener(
            new ActionListener() 
            {
                public void actionPerformed(ActionEvent e) 
                {
                    // The chooser is limited to the edited folder through setRootFolder.
                    OpenDialog od = new OpenDialog(
                        _ff, 3,
                        false, _parent
                    );
                    
                    od.setRootFolder(
                        _folderRef.getServerId(), _folderRef.getProjectId(), 
                        _folderRef.getResourceId()
                    );
                    
                    // Browsing starts at the current root map's project when its name could be
                    // fetched. Otherwise, when there is no root map or the lookup failed, it
                    // starts at the edited folder itself.
                    if (_rootMapRef != null && !_rootMapValueFld.getText().equals(_i18N.getString("rootMapUnknown"))) 
                    {
                        od.go( _rootMapRef.getServerId(), null, _rootMapRef.getProjectId() );
                    } 
                    else 
                    {
                        od.go( 
                            _folderRef.getServerId(), 
                            _folderRef.getProjectId(), 
                            _folderRef.getResourceId()
                        );
                    }
                
                    od.centerOnScreen();
                
                    // Anything but OK keeps the previous root map.
                    if (od.showDlg() != OK_SELECTED) 
                    {
                        return;                
                    }

                    ResourceInfo ri = od.getSelectedItem();
                    
                    // The new reference is built from the chosen item's cached server and project
                    // ids. It only reaches _result if OK is pressed while the knowledge model box
                    // is checked.
                    _rootMapRef = new ResourceReference(
                        ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId()
                    );
                    
                    _rootMapValueFld.setText(ri.getResourceName());
                }
            }
        );
        
        _rootMapResetBtn.addActionListener(
            new ActionListener() 
            {
                public void actionPerformed(ActionEvent e) 
                {
                    // After a reset, OK passes a null root map even with the knowledge model box
                    // checked.
                    _rootMapRef = null;
                    _rootMapValueFld.setText(_i18N.getString("rootMapNone"));
                }
            }
        );
 
        // for exiting and using the parameters set in the dialog
        jbOK.addActionListener(
            new ActionListener() {
                public void actionPerformed (ActionEvent ae) {
                    // The handler returns at once. Validation and closing happen on the thread
                    // that doOKBtnPressed starts.
                    doOKBtnPressed();
                }
            }
        );
        
        // for exiting and canceling the changes made in the dialog
        jbCancel.addActionListener(
            new ActionListener() {
                public void actionPerformed (ActionEvent ae) {
                    // Cancel only hides the form. _selected keeps the CANCEL_SELECTED value that
                    // showDlg set, so showDlg reports a cancel.
                    setVisible(false);
                }
            }
        );
        
        // theContent holds fieldsPanel and, when offered, the background choice.
        // fieldsPanel holds the field names in column 0 and the fields with their help text in column 1.
        GridBagConstraints cgbc = new GridBagConstraints();

        // Column 0 holds the field names, right-aligned and not stretched. The first row gets a
        // 13-pixel top inset and later rows get 5.
        cgbc.insets = new Insets(13, 13, 0, 5);
        cgbc.fill = GridBagConstraints.NONE;
        cgbc.anchor = GridBagConstraints.NORTHEAST;
        cgbc.weightx = 0.0;
        cgbc.weighty = 0.0;

        // field names
        if (makeNewResource) {
            // Names use the same spaced gridy values as their fields in column 1. For example,
            // label and group sit at rows 0 and 5 and their help texts at 1 and 6.
            add(labelLbl, cgbc, 0, 0, 1, 1, fieldsPanel);
            cgbc.insets = new Insets(5, 13, 0, 5);
            add(groupLbl, cgbc, 0, 5, 1, 1, fieldsPanel);
        }

        if (showResourceInfo) {
            add(resourceNameLbl, cgbc, 0, 10, 1, 1, fieldsPanel);
            cgbc.insets = new Insets(5, 13, 0, 5);
            if (!folder && !targetAlias) {
                add(resourceTypeLbl, cgbc, 0, 20, 1, 1, fieldsPanel);
                add(resourceOtherTypeInfoLbl, cgbc, 0, 22, 1, 1, fieldsPanel);
            }
        }

        // The "resource" label appears for plain links and for aliases, where column 1 of row 15
        // shows the read-only target.
        if (!showResourceInfo || targetAlias) {
            add(resourceLbl, cgbc, 0, 15, 1, 1, fieldsPanel);
        }

        // The description row appears in every form, because every form can edit the description.
        add(descriptionFldLbl, cgbc, 0, 40, 1, 1, fieldsPanel);

        if (showResourceInfo) {
            add(keywordsFldLbl, cgbc, 0, 60, 1, 1, fieldsPanel);
        }

        // The language label follows the same condition as the selector placed later, so the two
        // appear together.
        if (cachedLocale != null && !folder && !targetAlias) {
            add(localeFldLbl, cgbc, 0, 65, 1, 1, fieldsPanel);
        }

        // fields and their help text
        cgbc.insets = new Insets(13, 5, 0, 13);
        // The value column fills horizontally and takes all extra width.
        cgbc.fill = GridBagConstraints.HORIZONTAL;
        cgbc.weightx = 1.0;

        if (makeNewResource) {
            // Each field is followed by its help text in the next gridy, with a 1-pixel top inset
            // so the hint sits close under the field.
            add(_labelFld, cgbc, 1, 0, 1, 1, fieldsPanel);
            cgbc.insets = new Insets(1, 5, 3, 13);
            add(labelInfoLbl, cgbc, 1, 1, 1, 1, fieldsPanel);
            cgbc.insets = new Insets(5, 5, 0, 13);
            add(_rgSelector, cgbc, 1, 5, 1, 1, fieldsPanel);
            cgbc.insets = new Insets(1, 5, 3, 13);
            add(groupInfoLbl, cgbc, 1, 6, 1, 1, fieldsPanel);
            cgbc.insets = new Insets(5, 5, 0, 13);
        }

        if (showResourceInfo) {
            // Name and its help text appear whenever resource info is shown. For an alias the
            // field holds the alias's own name.
            add(_resourceNameFld, cgbc, 1, 10, 1, 1, fieldsPanel);
            cgbc.insets = new Insets(1, 5, 3, 13);
            add(resourceNameInfoLbl, cgbc, 1, 11, 1, 1, fieldsPanel);
            cgbc.insets = new Insets(5, 5, 0, 13);

            if (!folder && !targetAlias) {
                // The type selector and the image controls appear only for non-folder, non-alias
                // resources. Folders switch type through the knowledge model box instead.
                add(_mimeTypeSelector, cgbc, 1, 20, 1, 1, fieldsPanel);
                cgbc.insets = new Insets(1, 5, 3, 13);
                add(resourceTypeInfoLbl, cgbc, 1, 21, 1, 1, fieldsPanel);

                // The clip art box sits on the left and the resize button is pushed right by glue.
                // The size label goes in the row under them.
                Box imageBox = Box.createHorizontalBox();
                imageBox.add(_clipArtCheckBox);
                imageBox.add(Box.createHorizontalGlue());
                imageBox.add(_jbResizeImage);

                cgbc.insets = new Insets(3, 5, 0, 13);
                add(imageBox, cgbc, 1, 22, 1, 1, fieldsPanel);
                cgbc.insets = new Insets(3, 5, 0, 13);
                add(_jlImageDim, cgbc, 1, 23, 1, 1, fieldsPanel);
                cgbc.insets = new Insets(5, 5, 0, 13);
            }
        }

        // Read as (makeNewResource && !showResourceInfo) || targetAlias, since && binds tighter
        // than ||. Plain links and aliases get the read-only target name with its type icon, plus
        // the path line when one was built.
        if (makeNewResource && !showResourceInfo || targetAlias) {
            add(new JLabel(resourceName, IconMapper.getAssociatedIcon(mimetype), JLabel.LEFT),
                cgbc, 1, 15, 1, 1, fieldsPanel);
            if (files != null) {
                cgbc.insets = new Insets(1, 5, 3, 13);
                add(files, cgbc, 1, 16, 1, 1, fieldsPanel);
                cgbc.insets = new Insets(5, 5, 0, 13);
            }
        }

        // The description pane gets vertical weight and a 50-pixel preferred height, so it grows
        // when the form is resized. Its help text below gets no vertical weight.
        cgbc.weighty = 1.0;
        cgbc.fill = GridBagConstraints.BOTH;
        sp.setPreferredSize(new Dimension(sp.getPreferredSize().width, 50));
        add(sp, cgbc, 1, 40, 1, 1, fieldsPanel);
        cgbc.insets = new Insets(1, 5, 3, 13);
        cgbc.fill = GridBagConstraints.HORIZONTAL;
        cgbc.weighty = 0.0;
        add(_descriptionInfo, cgbc, 1, 41, 1, 1, fieldsPanel);
        cgbc.insets = new Insets(5, 5, 0, 13);
        cgbc.weighty = 1.0;
        cgbc.fill = GridBagConstraints.BOTH;

        // The keywords pane follows the same pattern as description, and weighty is left at 1.0
        // for the rows that follow.
        if (showResourceInfo) {
            sp1.setPreferredSize(new Dimension(sp1.getPreferredSize().width, 50));
            add(sp1, cgbc, 1, 60, 1, 1, fieldsPanel);
            cgbc.insets = new Insets(1, 5, 3, 13);
            cgbc.weighty = 0.0;
            cgbc.fill = GridBagConstraints.HORIZONTAL;
            add(keywordsInfoLbl, cgbc, 1, 61, 1, 1, fieldsPanel);
            cgbc.weighty = 1.0;
            cgbc.insets = new Insets(5, 5, 0, 13);
        }

        // Placed at the same row as the language label added earlier.
        if (cachedLocale != null && !folder && !targetAlias) {
            add(_localeSelector, cgbc, 1, 65, 1, 1, fieldsPanel);
            cgbc.insets = new Insets(1, 5, 3, 13);
            cgbc.weighty = 0.0;
            add(localeFldInfoLbl, cgbc, 1, 66, 1, 1, fieldsPanel);
            cgbc.weighty = 1.0;
            cgbc.insets = new Insets(5, 5, 0, 13);
        }

        // a folder without a creator has not been created yet
        _isNewFolder = folder && creator == null;

        // Folders get either the knowledge model panel or, for a home folder, the home folder
        // panel. The ACL button follows at row 100, spanning both columns and anchored
        // bottom-left, in the same cell area as the OK and Cancel panel, which is anchored
        // bottom-right.
        if (folder) {
            if (!homeFolder) {
                // knowledge model and root map
                JSeparator kmSeparator = new JSeparator();
                cgbc.anchor = GridBagConstraints.NORTHEAST;
                cgbc.weighty = 0.0;
                cgbc.weightx = 1.0;
                cgbc.fill = GridBagConstraints.HORIZONTAL;
                cgbc.insets = new Insets(5, 13, 5, 13);
                // The separator at row 64 sits just above the panel placed at row 65.
                add(kmSeparator, cgbc, 0, 64, 2, 1, fieldsPanel);

                JPanel kmPanel = new JPanel(new GridBagLayout());
                GridBagConstraints kgbc = new GridBagConstraints();
                kgbc.anchor = GridBagConstraints.NORTHWEST;
                kgbc.insets = new Insets(0, 0, 0, 0);
                kmPanel.add(_knowledgeModelCheckBox, kgbc);

                kgbc.gridx = 1;
                kgbc.insets = new Insets(0, 5, 0, 0);
                kmPanel.add(knowledgeModelLbl, kgbc);

                kgbc.insets = new Insets(0, 5, 0, 0);
                kgbc.gridy = 1;
                kmPanel.add(knowledgeModelInfoLbl, kgbc);

                // Root map rows appear only when _ff is available and the folder already exists,
                // because the select button browses with _ff starting from _folderRef.
                if (_ff != null && !_isNewFolder) {
                    kgbc.gridy = 2;
                    kgbc.insets = new Insets(10, 5, 0, 0);
                    kmPanel.add(_rootMapLbl, kgbc);

                    kgbc.gridy = 3;
                    kgbc.insets = new Insets(5, 5, 0, 0);
                    kgbc.weightx = 1.0;
                    kgbc.fill = GridBagConstraints.HORIZONTAL;
                    kmPanel.add(_rootMapValueFld, kgbc);

                    JPanel rootMapBtnPanel = new JPanel(new GridBagLayout());
                    kgbc.gridx = 0;
                    kgbc.insets = new Insets(0, 0, 0, 5);
                    kgbc.weightx = 0.0;
                    kgbc.fill = GridBagConstraints.NONE;
                    rootMapBtnPanel.add(_rootMapSelectBtn, kgbc);

                    kgbc.gridx = 1;
                    kgbc.insets = new Insets(0, 5, 0, 0);
                    rootMapBtnPanel.add(_rootMapResetBtn, kgbc);

                    // Fresh constraints, so the earlier fill and weight do not stretch the button
                    // pair, which is centered under the value field.
                    kgbc = new GridBagConstraints();
                    kgbc.anchor = GridBagConstraints.CENTER;
                    kgbc.insets = new Insets(10, 0, 0, 0);
                    kgbc.gridx = 1;
                    kgbc.gridy = 4;
                    kmPanel.add(rootMapBtnPanel, kgbc);
                }

                kgbc.insets = new Insets(5, 13, 5, 13);
                kgbc.anchor = GridBagConstraints.NORTHWEST;
                kgbc.fill = GridBagConstraints.HORIZONTAL;
                add(kmPanel, kgbc, 0, 65, 2, 1, fieldsPanel);
            } else {
                // home folder
                cgbc.anchor = GridBagConstraints.NORTHEAST;
                cgbc.weighty = 0.0;
                cgbc.weightx = 1.0;
                cgbc.insets = new Insets(5, 13, 5, 13);
                // The home folder separator uses row 66 and its panel row 67, after the language
                // row number.
                add(new JSeparator(), cgbc, 0, 66, 2, 1, fieldsPanel);

                JPanel homePanel = new JPanel(new GridBagLayout());
                GridBagConstraints hgbc = new GridBagConstraints();
                hgbc.anchor = GridBagConstraints.NORTHWEST;
                hgbc.insets = new Insets(0, 0, 0, 0);
                homePanel.add(_homeFolderCheckBox, hgbc);
                // Only shows the state passed in as homeFolder. The user cannot toggle it, and
                // doOKBtnPressed copies that state into _result._homeFolder.
                _homeFolderCheckBox.setEnabled(false);

                hgbc.gridx = 1;
                hgbc.insets = new Insets(0, 5, 0, 0);
                homePanel.add(homeFolderLbl, hgbc);

                hgbc.insets = new Insets(0, 5, 0, 0);
                hgbc.gridy = 1;

                // For a new home folder the e-mail is prefilled from the user's stored settings
                // when one is set, and it stays editable. For an existing home folder the field
                // shows the folder's resource id and is read-only.
                UserInfo userInfo = UserInfo.getUserInfo(CMapSettings.getCMapSettings());
                _homeFolderEmail = new JTextField();

                if (_isNewFolder) {
                    if (userInfo.getEmail() != null) {
                        _homeFolderEmail.setText(userInfo.getEmail());
                    }
                } else {
                    _homeFolderEmail.setEditable(false);
                    _homeFolderEmail.setText(_folderRef.getResourceId().toString());
                }

                hgbc.weightx = 1.0;
                hgbc.fill = GridBagConstraints.HORIZONTAL;
                homePanel.add(_homeFolderEmail, hgbc);
                // Moves down one row, so the hint sits under the e-mail field.
                hgbc.gridy++;
                homePanel.add(homeFolderEmailInfoLbl, hgbc);

                hgbc.insets = new Insets(5, 13, 5, 13);
                hgbc.anchor = GridBagConstraints.NORTHWEST;
                hgbc.fill = GridBagConstraints.HORIZONTAL;
                add(homePanel, hgbc, 0, 67, 2, 1, fieldsPanel);
            }

            cgbc = new GridBagConstraints();
            cgbc.anchor = GridBagConstraints.SOUTHWEST;
            cgbc.insets = new Insets(17, 13, 13, 5);
            add(jbACL, cgbc, 0, 100, 2, 1, fieldsPanel);
        }

        // header and footer
        if (headerStr != null || footerStr != null) {
            // The button and its separator appear only when header or footer text was given. The
            // nested editor writes back into _result only when it closes with Ok.
            _btnChangeHeaderFooter = new JButton(sHF_BtnLabel);

            JSeparator hfSeparator = new JSeparator();
            cgbc.anchor = GridBagConstraints.NORTHEAST;
            cgbc.weighty = 0.0;
            cgbc.weightx = 1.0;
            cgbc.fill = GridBagConstraints.HORIZONTAL;
            cgbc.insets = new Insets(5, 13, 0, 13);
            add(hfSeparator, cgbc, 0, 68, 2, 1, fieldsPanel);

            cgbc.insets = new Insets(5, 5, 0, 13);
            cgbc.fill = GridBagConstraints.HORIZONTAL;
            cgbc.anchor = GridBagConstraints.NORTHWEST;
            cgbc.weightx = 1.0;
            add(_btnChangeHeaderFooter, cgbc, 1, 69, 1, 1, fieldsPanel);

            _btnChangeHeaderFooter.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // The nested editor starts from the values currently in _result, so a
                        // second edit continues from the first.
                        HeaderFooterDLG hfDlg = new HeaderFooterDLG(_parent, _result._header, _result._footer);
                        if (hfDlg.showDLG() == HeaderFooterDLG.BTN_OK) {
                            _result._header = hfDlg.getHeader();
                            _result._footer = hfDlg.getFooter();
                        }
                    }
                }
            );
        }

        // Author and creator rows use this 10-point font, between the 9-point hints and normal
        // text.
        Font infoFont = new Font("Dialog", Font.PLAIN, 10);

        // author information
        if (showResourceInfo && author != null) {
            // The author section uses rows 70 to 73, between the header and footer rows and the
            // creator rows.
            JSeparator authorSeparator = new JSeparator();
            cgbc.anchor = GridBagConstraints.NORTHEAST;
            cgbc.weighty = 0.0;
            cgbc.weightx = 1.0;
            cgbc.fill = GridBagConstraints.HORIZONTAL;
            cgbc.insets = new Insets(5, 13, 5, 13);
            add(authorSeparator, cgbc, 0, 70, 2, 1, fieldsPanel);

            cgbc.insets = new Insets(5, 13, 0, 5);
            cgbc.fill = GridBagConstraints.NONE;
            cgbc.weightx = 0.0;

            JLabel authorLbl = new JLabel(_i18N.getString("author"));
            authorLbl.setFont(infoFont);
            _authorFld.setFont(infoFont);

            JLabel organizationLbl = new JLabel(_i18N.getString("organization"));
            organizationLbl.setFont(infoFont);
            _organizationFld.setFont(infoFont);

            JLabel emailLbl = new JLabel(_i18N.getString("email"));
            emailLbl.setFont(infoFont);
            _emailFld.setFont(infoFont);

            add(authorLbl, cgbc, 0, 71, 1, 1, fieldsPanel);
            add(organizationLbl, cgbc, 0, 72, 1, 1, fieldsPanel);
            add(emailLbl, cgbc, 0, 73, 1, 1, fieldsPanel);

            cgbc.insets = new Insets(5, 5, 0, 13);
            cgbc.fill = GridBagConstraints.HORIZONTAL;
            cgbc.anchor = GridBagConstraints.NORTHWEST;
            cgbc.weightx = 1.0;

            add(_authorFld, cgbc, 1, 71, 1, 1, fieldsPanel);
            add(_organizationFld, cgbc, 1, 72, 1, 1, fieldsPanel);
            cgbc.insets = new Insets(5, 5, 5, 13);
            add(_emailFld, cgbc, 1, 73, 1, 1, fieldsPanel);
        }

        // creator, times and size
        if (showResourceInfo && creator != null) {
            // The creator section uses rows 74 to 78. It shows only for a known creator, which
            // also means the form is not a new folder.
            JSeparator creatorSeparator = new JSeparator();
            cgbc.anchor = GridBagConstraints.NORTHEAST;
            cgbc.weighty = 0.0;
            cgbc.weightx = 1.0;
            cgbc.fill = GridBagConstraints.HORIZONTAL;
            cgbc.insets = new Insets(5, 13, 5, 13);
            add(creatorSeparator, cgbc, 0, 74, 2, 1, fieldsPanel);

            cgbc.insets = new Insets(5, 13, 0, 5);
            cgbc.fill = GridBagConstraints.NONE;
            cgbc.weightx = 0.0;

            JLabel creatorLbl = new JLabel(_i18N.getString("creator"));
            creatorLbl.setFont(infoFont);
            JLabel creatorValueLbl = new JLabel(creator);
            creatorValueLbl.setFont(infoFont);

            JLabel timeCreatedLbl = new JLabel(_i18N.getString("timeCreated"));
            timeCreatedLbl.setFont(infoFont);
            JLabel timeCreatedValueLbl = new JLabel();
            // A null date leaves the value label empty.
            if (timeCreated != null) {
                timeCreatedValueLbl.setText(timeCreated.toLocaleString());
            }
            timeCreatedValueLbl.setFont(infoFont);

            JLabel timeModifiedLbl = new JLabel(_i18N.getString("timeModified"));
            timeModifiedLbl.setFont(infoFont);
            JLabel timeModifiedValueLbl = new JLabel();
            if (timeModified != null) {
                timeModifiedValueLbl.setText(timeModified.toLocaleString());
            }
            timeModifiedValueLbl.setFont(infoFont);

            JLabel sizeLbl = new JLabel(_i18N.getString("size"));
            sizeLbl.setFont(infoFont);
            // A negative size shows as empty. Folders do not show the size row at all.
            JLabel sizeValueLbl = size >= 0L ? new JLabel(String.valueOf(size)) : new JLabel("");
            sizeValueLbl.setFont(infoFont);

            add(creatorLbl, cgbc, 0, 75, 1, 1, fieldsPanel);
            add(timeCreatedLbl, cgbc, 0, 76, 1, 1, fieldsPanel);
            add(timeModifiedLbl, cgbc, 0, 77, 1, 1, fieldsPanel);
            if (!folder) {
                add(sizeLbl, cgbc, 0, 78, 1, 1, fieldsPanel);
            }

            cgbc.insets = new Insets(5, 5, 0, 13);
            cgbc.fill = GridBagConstraints.HORIZONTAL;
            cgbc.anchor = GridBagConstraints.NORTHWEST;
            cgbc.weightx = 1.0;

            add(creatorValueLbl, cgbc, 1, 75, 1, 1, fieldsPanel);
            add(timeCreatedValueLbl, cgbc, 1, 76, 1, 1, fieldsPanel);
            add(timeModifiedValueLbl, cgbc, 1, 77, 1, 1, fieldsPanel);
            if (!folder) {
                add(sizeValueLbl, cgbc, 1, 78, 1, 1, fieldsPanel);
            }
        }

        // Directory support is checked per server. Without a folder reference it stays false, so
        // no search button is offered.
        if (_folderRef != null) {
            _directoryEnabled = ACLDialog.supportsUserDirectory(_folderRef.getServerId());
        }

        // administrator of a new folder
        if (_isNewFolder && _projectAclInfo != null) {
            // The admin rows of a new folder reuse rows 74 to 78. They cannot clash with the
            // creator section, because a new folder has no creator and the creator section needs
            // one.
            JSeparator adminSeparator = new JSeparator();
            cgbc.anchor = GridBagConstraints.EAST;
            cgbc.weighty = 0.0;
            cgbc.weightx = 1.0;
            cgbc.fill = GridBagConstraints.HORIZONTAL;
            cgbc.insets = new Insets(5, 13, 5, 13);
            add(adminSeparator, cgbc, 0, 74, 2, 1, fieldsPanel);

            cgbc.insets = new Insets(5, 13, 0, 5);
            cgbc.fill = GridBagConstraints.NONE;
            cgbc.weightx = 0.0;

            JLabel adminLbl = new JLabel(_i18N.getString("administrator"));
            _passwordLbl = new JLabel(_i18N.getString("password"));
            _confirmPassLbl = new JLabel(_i18N.getString("confirmPassword"));
            _adminFld = new JTextField(12);
            _passwordFld = new JPasswordField();
            _confirmPassFld = new JPasswordField();
            _cacheAdminBox = new JCheckBox(_i18N.getString("cacheAdmin"));
            // The cache box starts checked but disabled. The document listener below enables it on
            // the first edit of any admin field, and doOKBtnPressed counts it only when it is
            // visible, enabled and checked.
            _cacheAdminBox.setSelected(true);
            _cacheAdminBox.setEnabled(false);
            _cacheAdminBox.setFocusable(false);

            add(adminLbl, cgbc, 0, 75, 1, 1, fieldsPanel);
            add(_passwordLbl, cgbc, 0, 76, 1, 1, fieldsPanel);
            add(_confirmPassLbl, cgbc, 0, 77, 1, 1, fieldsPanel);

            cgbc.anchor = GridBagConstraints.WEST;
            cgbc.insets = new Insets(1, 13, 0, 13);
            add(_cacheAdminBox, cgbc, 0, 78, 2, 1, fieldsPanel);

            cgbc.anchor = GridBagConstraints.WEST;
            cgbc.insets = new Insets(5, 5, 0, 13);
            cgbc.fill = GridBagConstraints.HORIZONTAL;
            cgbc.weightx = 1.0;

            JComponent adminComp = _adminFld;

            // With directory support the admin field is wrapped in a panel with a search button
            // next to it, and the panel takes the field's grid cell.
            if (_directoryEnabled) {
                _selectAdminBtn = new JButton(_i18N.getString("selectAdminBtn"));
                _selectAdminBtn.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            PrincipalSearchDialog psd;
                            try {
                                // If the search form cannot be built, a message that includes the
                                // error text is shown and nothing changes.
                                psd = new PrincipalSearchDialog(_folderRef.getServerId(), _ff, EditLinkDialog.this);
                            } catch (ResioXcp xcp) {
                                CoreOptionPane.showMessage(EditLinkDialog.this,
                                    _i18N.getString("principalSearchErrorTitle"),
                                    _i18N.getString("principalSearchErrorText") + " "
                                    + ResioXcpHelper.getErrorMsg(xcp), 0);
                                return;
                            }

                            psd.centerOnScreen();

                            // A result of 1 is taken as a selection. The chosen principal takes
                            // over the permissions of the current principal, or of the dummy_owner
                            // entry when no principal was set, and it becomes the displayed admin.
                            if (psd.showDlg() == 1) {
                                Principal p = psd.getSelection();
                                Vector existingPerms;

                                if (_existingPrincipal != null)
                                    existingPerms = _projectAclInfo.removeEntry(_existingPrincipal);
                                else
                                    existingPerms = _projectAclInfo.removeEntry("dummy_owner");

                                _projectAclInfo.addEntry(p, existingPerms);
                                setAdmin(p);
                            }
                        }
                    }
                );

                JPanel adminPanel = new JPanel(new GridBagLayout());
                GridBagConstraints agbc = new GridBagConstraints();
                agbc.gridx = 0;
                agbc.fill = GridBagConstraints.HORIZONTAL;
                agbc.weightx = 1.0;
                agbc.insets = new Insets(0, 0, 0, 0);
                adminPanel.add(_adminFld, agbc);

                agbc.fill = GridBagConstraints.NONE;
                agbc.weightx = 0.0;
                agbc.gridx = 1;
                agbc.insets = new Insets(0, 10, 0, 0);
                adminPanel.add(_selectAdminBtn, agbc);

                adminComp = adminPanel;
            }

            add(adminComp, cgbc, 1, 75, 1, 1, fieldsPanel);
            add(_passwordFld, cgbc, 1, 76, 1, 1, fieldsPanel);
            add(_confirmPassFld, cgbc, 1, 77, 1, 1, fieldsPanel);

            // The first admin entry decides what is shown at first. An AccountPassword shows the
            // password rows, except for dummy_owner and the guest accounts. A Principal hides them
            // and shows the search button.
            Object firstAdmin = _projectAclInfo.getAdminAccountsPasswords().firstElement();
            if (firstAdmin instanceof AccountPassword) {
                setAdmin((AccountPassword) firstAdmin);
            } else {
                setAdmin((Principal) firstAdmin);
            }

            // any change to the administrator allows caching it
            DocumentListener adminChangeListener = new DocumentListener() {
                public void changedUpdate(DocumentEvent e) {
                    _cacheAdminBox.setEnabled(true);
                }

                public void insertUpdate(DocumentEvent e) {
                    _cacheAdminBox.setEnabled(true);
                }

                public void removeUpdate(DocumentEvent e) {
                    _cacheAdminBox.setEnabled(true);
                }
            };

            // The listener is attached after the initial setAdmin call above, so the prefilled
            // text does not enable caching. Only a later user edit does.
            _adminFld.getDocument().addDocumentListener(adminChangeListener);
            _passwordFld.getDocument().addDocumentListener(adminChangeListener);
            _confirmPassFld.getDocument().addDocumentListener(adminChangeListener);
        }

        // The external link box appears only in resource-info forms whose creator is null.
        if (allowExternalLinkControl && showResourceInfo && creator == null) {
            cgbc.insets = new Insets(5, 13, 0, 13);
            add(_linkToExternalFileBox, cgbc, 0, 80, 2, 1, fieldsPanel);
        }

        // The copy box also uses row 80.
        if (allowCopyToServer) {
            cgbc.insets = new Insets(5, 13, 0, 13);
            add(_copyResourceToServerBox, cgbc, 0, 80, 2, 1, fieldsPanel);
        }

        if( transformImage ) {
            // Starts selected, so the form begins in "add as link" mode. The ButtonGroup below
            // makes it exclusive with the background radio.
            final JRadioButton directoryRB = new JRadioButton("");
            directoryRB.setSelected(true);
            directoryRB.setBorder(new EmptyBorder(0, 0, 0, 0));
            directoryRB.setFocusPainted(false);

            JLabel directoryLbl = new JLabel(_i18N.getString("Add_As_ResourceLink") );
            directoryLbl.setFont( _resourceNameFld.getFont() );
            directoryLbl.setBorder(new EmptyBorder(0, 0, 0, 0));
            directoryLbl.setVerticalTextPosition(JLabel.CENTER);        
            
            // The whole form built so far moves into an etched linkPanel. A fresh fieldsPanel then
            // holds the link radio and its label in row 0 and linkPanel in row 1.
            JPanel linkPanel = new JPanel(new BorderLayout());
            linkPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                                new EmptyBorder(0,0,8,0) ) );
                        
            linkPanel.add(fieldsPanel, BorderLayout.CENTER);

            // From here on fieldsPanel refers to the new outer panel, so the OK and Cancel buttons
            // added later land outside the etched box.
            fieldsPanel = new JPanel(new GridBagLayout());

            cgbc.fill = GridBagConstraints.HORIZONTAL;
            cgbc.anchor = GridBagConstraints.EAST;
            cgbc.weightx = 0.0;
            cgbc.weighty = 0.0;
            cgbc.insets = new Insets(5, 13, 0, 5);

            add(directoryRB, cgbc, 0, 0, 1,1,fieldsPanel);

            cgbc.fill = GridBagConstraints.HORIZONTAL;
            cgbc.anchor = GridBagConstraints.WEST;
            cgbc.insets = new Insets(5, 5, 0, 13);
            cgbc.weightx = 1.0;

            add(directoryLbl, cgbc, 1,0,1,1,fieldsPanel);

            cgbc.fill = GridBagConstraints.BOTH;
            cgbc.anchor = GridBagConstraints.NORTHWEST;
            cgbc.insets = new Insets(3, 5, 3, 13);
            cgbc.weightx = 1.0;
            cgbc.weighty = 1.0;

            add(linkPanel, cgbc, 1,1,1,1,fieldsPanel);

            final JLabel linkLbl = new JLabel(_i18N.getString("Set_As_Background"));
            linkLbl.setFont(_resourceNameFld.getFont());
            linkLbl.setBorder(new EmptyBorder(0, 0, 0, 0));
            linkLbl.setVerticalTextPosition(JLabel.CENTER);

            JLabel linkToDescriptionLbl = new JLabel(_i18N.getString("Image_will_be_used_as_the_Background"));
            linkToDescriptionLbl.setFont(smallFont);
            linkToDescriptionLbl.setBorder(new EmptyBorder(0, 0, 0, 0));         
       
            // Selecting this radio switches the form to "use as background" mode through the
            // change listener below.
            _rbBackground = new JRadioButton("");
            _rbBackground.setSelected(false);
            _rbBackground.setBorder(new EmptyBorder(0, 0, 0, 0));
            _rbBackground.setFocusPainted(false);

            // While background is selected every editable control is disabled, and clearing it
            // enables the same set again. Each control is tested for null because many exist only
            // in some forms. The flag is read from outside through useAsBackground.
            _rbBackground.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent changeEvent) {
                    _bUseAsBackground = _rbBackground.isSelected();
                    
                    if( _bUseAsBackground )
                    {
                        if( _labelFld != null )
                            _labelFld.setEnabled(false);
                        if( _descriptionArea != null ) {
                            _descriptionArea.setEnabled(false);
                            _descriptionArea.setEditable(false);
                        }
                        if( _rgSelector != null)
                            _rgSelector.setEnabled(false);
                        if( _resourceNameFld != null )
                            _resourceNameFld.setEnabled(false);
                        if( _keywordsArea != null ) {
                            _keywordsArea.setEnabled(false);
                            _keywordsArea.setEditable(false);
                        }
                        if( _mimeTypeSelector != null )
                            _mimeTypeSelector.setEnabled(false);
                        if( _linkToExternalFileBox != null) 
                            _linkToExternalFileBox.setEnabled(false);
                        if( _copyResourceToServerBox != null )
                            _copyResourceToServerBox.setEnabled(false);
                        if( _clipArtCheckBox != null )
                            _clipArtCheckBox.setEnabled(false);
                        if( _jbResizeImage != null )
                            _jbResizeImage.setEnabled(false);
                        if( _localeSelector != null )
                            _localeSelector.setEnabled(false);
                    } else {
                        if( _labelFld != null )
                            _labelFld.setEnabled(true);
                        
                        if( _descriptionArea != null ) {
                            _descriptionArea.setEnabled(true);
                            _descriptionArea.setEditable(true);
                        }

                        if( _rgSelector != null)
                            _rgSelector.setEnabled(true);
                        if( _resourceNameFld != null )
                            _resourceNameFld.setEnabled(true);
                        
                        if( _keywordsArea != null ) {
                            _keywordsArea.setEnabled(true);
                            _keywordsArea.setEditable(true);
                        }
                        
                        if( _mimeTypeSelector != null )
                            _mimeTypeSelector.setEnabled(true);
                        
                        if( _linkToExternalFileBox != null) 
                            _linkToExternalFileBox.setEnabled(true);
                        
                        if( _copyResourceToServerBox != null )
                            _copyResourceToServerBox.setEnabled(true);
                        
                        if( _clipArtCheckBox != null )
                            _clipArtCheckBox.setEnabled(true);
                        
                        if( _jbResizeImage != null )
                            _jbResizeImage.setEnabled(true);
                        
                        if( _localeSelector != null )
                            _localeSelector.setEnabled(true);
                    }
                }
            });
            
            // The group keeps the two radios exclusive. Selecting the link radio therefore clears
            // the background radio and fires its change listener.
            ButtonGroup radioGroup = new ButtonGroup();
            radioGroup.add(directoryRB);
            radioGroup.add(_rbBackground);
           
            JPanel dirBkgndPanel = new JPanel(new GridBagLayout());
            
            cgbc.fill = GridBagConstraints.HORIZONTAL;
            cgbc.anchor = GridBagConstraints.NORTHEAST;
            cgbc.weightx = 0.0;
            cgbc.weighty = 0.0;
            cgbc.insets = new Insets(13, 13, 0, 5);               
             
            add(_rbBackground, cgbc, 0, 0, 1, 1, dirBkgndPanel);

            cgbc.fill = GridBagConstraints.HORIZONTAL;
            cgbc.anchor = GridBagConstraints.NORTHWEST;
            cgbc.weightx = 1.0;
            cgbc.insets = new Insets(13, 5, 0, 13);

            add(linkLbl, cgbc, 1, 0, 1, 1, dirBkgndPanel);
            
            cgbc.fill = GridBagConstraints.HORIZONTAL;
            cgbc.anchor = GridBagConstraints.NORTHWEST;
            cgbc.weightx = 1.0;
            cgbc.insets = new Insets(0, 5, 0, 13);

            add(linkToDescriptionLbl, cgbc, 1, 1, 1, 1, dirBkgndPanel);

            cgbc.fill = GridBagConstraints.HORIZONTAL;
            cgbc.anchor = GridBagConstraints.WEST;
            cgbc.insets = new Insets(0, 0, 0, 0);
            
            // The background choice sits at row 20 of theContent, above fieldsPanel at row 50.
            add(dirBkgndPanel, cgbc, 0, 20, 1, 1, theContent);
        }
       
        // Fresh constraints for the OK and Cancel pair, so earlier fill and weights do not carry
        // over.
        cgbc = new GridBagConstraints();
        
        JPanel btnPanel = new JPanel(new GridBagLayout());

        cgbc.insets = new Insets(0, 0, 0, 5);
        btnPanel.add(jbOK, cgbc);

        cgbc.insets = new Insets(0, 5, 0, 0);
        cgbc.gridx = 1;
        btnPanel.add(jbCancel, cgbc);
                                    
        cgbc.insets = new Insets(17, 5, 13, 13);
        cgbc.anchor = GridBagConstraints.SOUTHEAST;

        // The button pair goes at row 100 of fieldsPanel, anchored bottom-right. When the
        // background choice is offered, this is the new outer panel.
        add(btnPanel, cgbc, 0, 100, 2, 1, fieldsPanel);

        cgbc.fill = GridBagConstraints.BOTH;
        cgbc.anchor = GridBagConstraints.CENTER;
        cgbc.insets = new Insets(0, 0, 0, 0);
        cgbc.weightx = 1.0;
        cgbc.weighty = 1.0;

        // fieldsPanel fills and stretches in both directions, so resizing the form grows the
        // description and keywords panes.
        add(fieldsPanel, cgbc, 0, 50, 1, 1, theContent);

        // adding theContent to the dialog
        getContentPane().setLayout( new BorderLayout() );
        // The content pane's null layout is replaced here, before the form is measured.
        getContentPane().add(theContent, BorderLayout.CENTER);
        
        setResizable(true);

        // the password fields are made visible while the size is computed
        boolean passwordFldVisible = _passwordFld != null && _passwordFld.isVisible();
        // Hidden password fields are shown while the size is measured, so the stored minimum size
        // has room for them if showAdminComponents shows them later. Afterwards they are hidden
        // again.
        if( _passwordFld != null && !passwordFldVisible )
        {
            _passwordFld.setVisible(true);
            _confirmPassFld.setVisible(true);
        }

        // The preferred size is measured once and kept as _minWidth and _minHeight.
        _minHeight = getContentPane().getPreferredSize().height;
        _minWidth= getContentPane().getPreferredSize().width;
        setSize( _minWidth, _minHeight );

        // pack after setSize resizes the window to its preferred size, with the title bar and
        // borders included.
        pack();

        if( _passwordFld != null && !passwordFldVisible )
        {
            _passwordFld.setVisible(false);
            _confirmPassFld.setVisible(false);
        }

        return;
    }
    
    /**
     * Lets the user crop or resize the image behind FILE_URL. On OK it saves the result to a
     * temporary file, points FILE_URL at it and updates the type, size and clip art controls.
     * Return codes mark where it stopped: -1 no resource, -2 no URL, -3 open failed, -6 loadImage
     * gave null, -5 file not created, -4 save failed, -7 no URL for the file. 0 covers both cancel
     * and success.
     */
    protected int editImageResource() 
    {
        // Sanity check
        if( _resInfo == null ) return -1;
        
        // The entry is read as a URL. An entry that is not a URL would fail in this cast.
        URL resUrlObj = (URL)_resInfo.getTrans("FILE_URL");

        if( resUrlObj == null ) return -2;
        
        System.out.println( "EIR - Processing FILE_URL = " + resUrlObj );

        InputStream is = null;
        try {
            is = resUrlObj.openStream();
        } catch( IOException ex ) {
            ex.printStackTrace();
            return -3;
        }

        // loadImage is given the open stream. A null result means the image could not be read.
        BufferedImage bi = ImageUtils.loadImage( is );

        if( bi == null )
            return -6;

        // A modal dialog owned by this form. setVisible(true) near the end blocks until the editor
        // closes.
        CoreDialog dlg = new CoreDialog( 
          this, _i18N.getString("Crop_Resize_DLG_Title"), true
        );
        
        // The editor gets the loaded image, its own OK and Cancel buttons tied to the dialog, and
        // no background or clip art buttons.
        ImageEditorComponent iec = new ImageEditorComponent();
        
        iec.setImage(bi);        
        iec.showOkayCancelBtns( dlg );
        iec.showBkgndAndClipartButtons( false );

        // the title is compared by identity to detect a missing translation
        String str = "Crop_Resize_Background_Size_";
        // Suggested sizes come from the keys Crop_Resize_Background_Size_1, _2 and so on, read
        // until a key is missing. Each value is "width height"; for example, "800 600" gives
        // Dimension(800, 600). A malformed entry is logged and skipped, and the loop goes on.
        int ix = 1;
        String base_str = _i18N.getString( "Crop_Resize_Background_Size_Title" );

        String size_str = null;
        String[] tokens = null;
        Vector v = new Vector(4);
        Dimension d;

        if( base_str != "Crop_Resize_Background_Size_Title" ) 
        {
            while( _i18N.containsKey( str + ix ) ) {
                size_str = _i18N.getString( str + ix++ );
                tokens = size_str.split(" ");

                try {
                    int w = Integer.parseInt(tokens[0].trim());
                    int h = Integer.parseInt(tokens[1].trim());

                    d = new Dimension(w,h);
                    v.add(d);
                } catch (Exception ex) {
                    System.out.println( "Invalid Size for Background Suggestions: [" + size_str + "]" );
                    ex.printStackTrace();
                }
            }
        
            // Suggestions are added only when at least one size parsed.
            if( !v.isEmpty() )
                iec.showSuggestions( base_str, v );
        }

        //
        // Clip arts
        str = "Crop_Resize_Clipart_Size_";
        // Clip art sizes use the same key scheme with the Crop_Resize_Clipart_Size_ prefix.
        ix = 1;
        base_str = _i18N.getString( "Crop_Resize_Clipart_Size_Title" );
        // The vector is emptied before reuse, so background sizes do not appear among the clip art
        // suggestions.
        v.removeAllElements();
        
        if( base_str != "Crop_Resize_Clipart_Size_Title" ) 
        {
            while( _i18N.containsKey( str + ix ) ) {
                size_str = _i18N.getString( str + ix++ );
                tokens = size_str.split(" ");

                try {
                    int w = Integer.parseInt(tokens[0].trim());
                    int h = Integer.parseInt(tokens[1].trim());

                    d = new Dimension(w,h);
                    v.add(d);
                } catch (Exception ex) {
                    System.out.println( "Invalid Size for Clipart Suggestions: [" + size_str + "]" );
                    ex.printStackTrace();
                }
            }
        
            if( !v.isEmpty() )
                iec.showSuggestions( base_str, v );
        }

        // Code -1 shows an out-of-memory warning. Any other code shows the warning title with an
        // empty message.
        iec.setErrorHandler(
            new ImageEditorComponent.ImageEditorCompErrorHandler() {
                public void handleError( int code ) 
                {
                    String msg = "";

                    switch( code ) {
                        case -1:
                            msg = _i18N.getString( "Crop_Resize_DLG_OutOfMemoryWarning" );
                            break;
                        default:
                            break;
                    }
                    
                    CoreOptionPane.showMessage(
                        _i18N.getString( "Crop_Resize_DLG_Warning_MSG_Title" ),
                        msg, 1
                    );
                }
            }
        );

        // The editor fills the dialog's center. pack sizes the dialog to the editor before it is
        // shown.
        dlg.getContentPane().add(iec, BorderLayout.CENTER);
        dlg.pack();
        dlg.centerOnScreen();
        dlg.setVisible(true);
        
        // The original image is flushed once the editor closes, and the edited image is read back
        // from it. Cancel or a null image returns 0 with FILE_URL and the controls unchanged.
        bi.flush();
        bi = iec.getImage();
        
        if( !iec.exitedOK() || bi == null ) {
            return 0;
        }

        String format = "jpg";
        if( bi.getColorModel().getTransparency() != java.awt.Transparency.OPAQUE ) 
           format = "png";

        format = "png";

        // The edited image goes into the system temporary directory as the resource's name plus
        // the format's extension, and it is marked for deletion when the JVM exits.
        String _targetDirectory = System.getProperty("java.io.tmpdir");
        File f = new File( _targetDirectory + File.separator + 
            _resInfo.getResourceName() + "." + format);
        
        f.deleteOnExit();
        
        // An IOException while creating the file flushes the image and returns -5.
        try {
            f.createNewFile();
        } catch (IOException e) {
            bi.flush();
            return -5;
        }
            
        URL theURL = null;
        if (bi != null) 
        {
            System.out.println( "EIR - Saving resized image to : " + f.getAbsolutePath() );
       
            // The new size is taken from the saved image before the controls are updated.
            Dimension d1 = new Dimension(bi.getWidth(), bi.getHeight());
            ImageUtils util = new ImageUtils();
            try {
                // A FileNotFoundException from saving flushes the image and returns -4.
                util.saveImage(f.getAbsolutePath(), bi, format);
            } catch( FileNotFoundException ex ) {
                bi.flush();
                return -4;
            } 
            
            // The file's URL becomes the new FILE_URL. A malformed URL returns -7 before any
            // control changes.
            try {
                theURL = SysUtils.toURL(f);
            } catch( MalformedURLException ex ) {
                ex.printStackTrace();
                return -7;
            }
        
            // _currentMimeType is updated before the selector changes, so the change warning,
            // which compares by identity, stays silent.
            if( format.equals( "jpg" ) ) {
                _currentMimeType = _JPegMimeType;
            } else {
                _currentMimeType = _PNGMimeType;
            }
            
            _mimeTypeSelector.setSelectedItem(_currentMimeType);
            // The stored size becomes the edited one. For example, 100 x 90 is within
            // _CLIPART_SIZE 128 in both directions, so clip art is checked; 200 x 90 leaves the
            // box as it was, never clearing it.
            _dimImage = d1;
        
            String[] param = { "" + _dimImage.width, "" + _dimImage.height };
            _jlImageDim.setText(_i18N.getString("Image_Dimension_Text", param ));
            
            if( _dimImage.width <= _CLIPART_SIZE && _dimImage.height <= _CLIPART_SIZE ) {
                _clipArtCheckBox.setSelected(true);
            }

            // Set the file URL to the newly created and resized resource
            _resInfo.putTrans("FILE_URL", theURL);
        }

        // Any edit that gets past cancel leaves the external link box disabled for the rest of
        // this showing.
        _linkToExternalFileBox.setEnabled(false);

        return 0;
    }
    
    /**
     * Validation and the filling of _result run on a new thread. Each failed check shows a message
     * and returns with the form still open and _selected still CANCEL_SELECTED. Only when every
     * check passes does it set OK_SELECTED and hide the form, which lets showDlg return.
     */
    private void doOKBtnPressed() 
    {
        new Thread()
        {
            public void run() 
            {
                // Links need a non-blank label. Other forms skip this check, because they have no
                // label field.
                if( _isResourceLink && 
                    _labelFld.getText().trim().length() == 0 
                  ) 
                {                
                    CoreOptionPane.showMessage(_thisDlg,
                        _i18N.getString("noLabel"),
                        _i18N.getString("enterLabel"),
                        0
                    );
                    
                    return;
                }
                
                // The name is trimmed before it is checked and stored, so leading or trailing
                // spaces never reach _result.
                String n = _resourceNameFld.getText().trim();
                String msg = null;
                
                // An empty name gets the noName message. Any other rejected name gets a message
                // listing the localized invalid characters.
                if( n.length() == 0 ) 
                {
                    msg = _i18N.getString("noName");
                } else if( !isResourceNameValid(n) )
                {
                    String[] param = { _i18N.getString("invalidCharacters") };
                    msg = _i18N.getString("nameContainsInvalidCharacter",param);
                }
                
                if( msg != null ) 
                {
                    CoreOptionPane.showMessage(_thisDlg,
                        _i18N.getString("invalidName"), msg, 0
                    );
                    
                    return;
                }

                // For a new folder this may rewrite the admin entry in _projectAclInfo. A false
                // result has already shown its own message, or found no principal.
                if( !checkAdministrator() ) 
                {
                    return;
                }

                // A new home folder needs a valid owner e-mail, which becomes _result._email. The
                // author fields below would overwrite it, but folders have none.
                if( _isNewFolder && _homeFolderCheckBox.isSelected() )
                {
                    if( !UserInfo.isEmailAddressValid(_homeFolderEmail.getText().trim()) )
                    {
                        CoreOptionPane.showMessage(_thisDlg,
                            _i18N.getString("invalidEmailTitle"),
                            _i18N.getString("invalidHomeFolderEmailText"), 0
                        );
                        
                        return;
                    }
                    _result._email = _homeFolderEmail.getText().trim();
                }

                // Label and group type are recorded only for links. In other forms they keep their
                // defaults, null for both.
                if( _isResourceLink ) 
                {
                    _result._label = _labelFld.getText().trim();
                    _result._resourceGroupType = ((TypeLabel)_rgSelector.getSelectedItem()).getTypeString();
                }
                
                // Copies the home box state passed in at construction, since the user cannot
                // change it.
                _result._homeFolder         = _homeFolderCheckBox.isSelected();
                _result._resourceName       = n;
                _result._description        = _descriptionArea.getText().trim();
                // Keywords are split on commas and trimmed. For example, "a, b,,c" gives [a, b,
                // c].
                _result._keywords           = getKeywords(_keywordsArea.getText().trim());
                _result._resourceMIMEType   = ((TypeLabel) _mimeTypeSelector.getSelectedItem()).getTypeString();
                _result._resourceOtherTypeInfo = null;

                // Other-type info is rebuilt from the pieces split at construction. The first
                // piece is kept as it is, later CLIP_ART pieces are dropped, and one CLIP_ART is
                // added below when the box is checked. For example, [img-dim_640_480, CLIP_ART]
                // gives img-dim_640_480 with the box cleared and img-dim_640_480|CLIP_ART with it
                // checked.
                if( _OtherTypeInfo != null && _OtherTypeInfo.length > 0 ) {
                    _result._resourceOtherTypeInfo = _OtherTypeInfo[0];

                    // copy the remaining entries except the clip art flag, which is set below
                    for( int ix=1; ix<_OtherTypeInfo.length; ix ++ ) {
                        if( _OtherTypeInfo[ix].equalsIgnoreCase("CLIP_ART") )
                        {
                            continue;
                        }

                        _result._resourceOtherTypeInfo += "|" + _OtherTypeInfo[ix];
                    }
                }

                // With no original info, a checked box gives just "CLIP_ART". Forms without a clip
                // art box never add it.
                if( _clipArtCheckBox != null && _clipArtCheckBox.isSelected() ) {
                    if( _result._resourceOtherTypeInfo != null ) {
                        _result._resourceOtherTypeInfo += "|CLIP_ART";
                    } else {
                        _result._resourceOtherTypeInfo = "CLIP_ART" ;
                    }
                }

                _result._projectAclInfo = _projectAclInfo;          // May be null
                // The root map is passed on only while the knowledge model box is checked.
                // Otherwise the result is null, whatever was selected.
                _result._rootMapRef     = _knowledgeModelCheckBox.isSelected() ? _rootMapRef : null;
                // Both checkboxes exist in every form, so their states are always recorded, even
                // when they were never laid out.
                _result._externalLink   = _linkToExternalFileBox.isSelected();
                _result._copyResourceToServer = _copyResourceToServerBox.isSelected();
                
                // The locale is set only when the selector is enabled. Otherwise _result._locale
                // keeps its earlier value, null at first.
                if( _localeSelector.isEnabled() ) 
                {
                    _result._locale = ((LocaleListItem) _localeSelector.getSelectedItem())._locale;
                }

                // Caching counts only when the box is visible, enabled through an edit, and
                // checked. _admin holds the account name and is null when the admin is a directory
                // principal.
                if( _cacheAdminBox != null )
                {
                    _result._cacheAdmin = _cacheAdminBox.isVisible() && 
                                          _cacheAdminBox.isEnabled() && 
                                          _cacheAdminBox.isSelected();
                    _result._admin = _existingAdmin;
                }

                // Author fields exist only in the concept map style forms, and their e-mail
                // replaces any home folder e-mail set above.
                if( _authorFld != null ) 
                {
                    _result._author = _authorFld.getText().trim();
                    _result._organization = _organizationFld.getText().trim();
                    _result._email = _emailFld.getText().trim();                   
                }
                
                // Set before hiding, so showDlg, which resumes when the form hides, already sees
                // OK_SELECTED.
                _selected = OK_SELECTED;
                setVisible(false);
            }
        }.start();
    }
    
    // regular old getter functions
    public Properties getInput() {
        // Returns the same Properties object every time. Its values are only complete after OK,
        // except header and footer, which are set at construction.
        return _result;
    }
    
    public int showDlg() {
        // Reset to cancel on every showing. setVisible(true) blocks because the form is modal, and
        // only the OK thread changes _selected before it hides the form.
        _selected = CANCEL_SELECTED;
        setVisible(true);
        return _selected;
    }
    
    /** 
      * Takes a comma seperated list of item in a string and turns it into elements of a vector.
      * @param   txt is the text to convert
      * @return The results are returned as a Vector containing String objects
      */
    public static Vector getKeywords(String txt)
    {
        Vector ans = new Vector();

        // StringTokenizer skips empty tokens, so doubled commas add nothing. An empty string gives
        // an empty vector, and a token of only spaces becomes an empty string after trim.
        StringTokenizer st = new StringTokenizer(txt,",");
        while (st.hasMoreTokens()) {
            ans.addElement(st.nextToken().trim());
        }

        return ans;
    }
    
    /** 
      * Takes a vector of strings and forms a string seperated by commas.
      * @param   keywords the vector of strings that will be converted to a string.
      * @return The keywords as a text string. 
      */
    public static String getKeywordsStr(Vector keywords)
    {
        String res;

        res = "";
        // Elements are joined with ", ". For example, [a, b] becomes "a, b", and null or an empty
        // vector gives "". getKeywords turns the text back into the same elements when none of
        // them contains a comma.
        if (keywords != null) {
            for (int i=0; i < keywords.size(); i++) {
                res += (String) keywords.elementAt(i);
                if ((i + 1) < keywords.size()) {
                    res += ", ";
                }
            }
        }

        return res;
    }
    
    /**
     * Rejects empty names, names with a leading or trailing dot, and names with any character from
     * the localized invalid set. For example, "notes.txt" passes, while ".hidden" and "a/b" fail.
     */
    public static boolean isResourceNameValid(String name) 
    {
        if( name.length() == 0 ) return false;
        if( name.startsWith(".") ) return false;
        if( name.endsWith(".") ) return false;
        // If the returned text contains its own key, the translation is treated as missing and the
        // built-in character set is used instead.
        String INVALID_CHARACTERS = _i18N.getString("invalidCharacters");
        if( INVALID_CHARACTERS.indexOf("invalidCharacters") != -1 ) 
            INVALID_CHARACTERS = "\\/:*?\"<>|#%";

        // Each character of the name is looked up in the invalid set. The first match ends the
        // check with false.
        char[] c = new char[name.length()];
      
        name.getChars(0, name.length(), c, 0);
        
        for (int i=0; i < c.length; i++) {
            if (-1 != INVALID_CHARACTERS.indexOf(c[i])) {            
                return false;
            }
        }
        return true;
    }
    
    /**
     * Returned for any name that has nothing left once it is cleaned.
     */
    protected static String EMPTY_CLEAN_NAME = "empty";
    /**
     * Strips all leading dots, then all trailing dots, turns each invalid character into a space
     * and trims the result. Nothing left gives "empty". For example, "..a:b." becomes "a b", and
     * "..." becomes "empty".
     */
    public static String cleanupInvalidResourceName(String name) 
    {
        String cleanedString;
        if (name == null || name.length() == 0) {
            return EMPTY_CLEAN_NAME;
        } else {
            cleanedString = name;
        }

        // When only one character is left and it is a dot, the name cleans to nothing, so "empty"
        // is returned at once.
        while (cleanedString.startsWith(".")) {
            if ( cleanedString.length() <= 1 ) {
                return EMPTY_CLEAN_NAME;
            } else {
                cleanedString = cleanedString.substring(1);
            }
        }
        
        while (cleanedString.endsWith(".")) {
            if ( cleanedString.length() <= 1 ) {
                return EMPTY_CLEAN_NAME;
            } else {
                cleanedString = cleanedString.substring(0, cleanedString.length() - 1);
            }
        }

        // Uses the same missing-translation fallback as isResourceNameValid, so both methods agree
        // on which characters are invalid.
        String INVALID_CHARACTERS = _i18N.getString("invalidCharacters");
        if( INVALID_CHARACTERS.indexOf("invalidCharacters") != -1 ) 
            INVALID_CHARACTERS = "\\/:*?\"<>|#%";

        char[] c = new char[cleanedString.length()];
        cleanedString.getChars(0, cleanedString.length(), c, 0);
        
        for (int i=0; i < c.length; i++) {
            if (-1 != INVALID_CHARACTERS.indexOf(c[i])) {            
                c[i] = ' ';
            }
        }

        String res = new String(c);
        
        // Trimming removes spaces that came from invalid characters at either end. For example,
        // ":a" becomes " a" and then "a".
        res = res.trim();
        if (res.length() == 0) {
            res = EMPTY_CLEAN_NAME;
        }

        return res;
    }

    /**
     * Puts a space between the invalid characters for messages. For example, a localized set "ab"
     * gives "a b". The built-in fallback text is already spaced.
     */
    public static String getInvalidCharacterStringForDisplay() {
        String INVALID_CHARACTERS = _i18N.getString("invalidCharacters");
        if( INVALID_CHARACTERS.indexOf("invalidCharacters") != -1 ) {
            return "\\ / : * ? \" < > | # %";
        }

        StringBuffer sb = new StringBuffer();
        for( int i=0; i<INVALID_CHARACTERS.length(); i++ ) {
            if( i != 0 ) sb.append( " " );
            sb.append( INVALID_CHARACTERS.charAt(i) );
        }

        return sb.toString();
    }

    /**
     * True while the background radio is selected. It stays false in forms without the background
     * choice.
     */
    public boolean useAsBackground() {
        return _bUseAsBackground;
    }
    
    // This structure holds the properties when they are being defined
    public class Properties 
    {
        public String   _label;                 /// label of the resource link
        public String   _resourceName;          /// name of the resource    
        public String   _resourceMIMEType;      /// type of resource
        public String   _resourceOtherTypeInfo; /// other type info about the resource
        public String   _description;           /// a description of the resource.
        public Vector   _keywords;              /// keywords associated with the resource
        /**
         * The key of the chosen resource group. Only link forms set it.
         */
        public String   _resourceGroupType=null;
        /**
         * The ACL after editing. It may be null when no ACL was passed in or fetched.
         */
        public ProjectAclInfo _projectAclInfo = null;
        /**
         * The ACL as fetched by GetProjectAclThread, kept apart from the edited copy held in
         * _projectAclInfo.
         */
        public ProjectAclInfo _origProjectAclInfo = null;
        public ResourceReference _rootMapRef = null; // root map of the kb
        
        // resource properties specific info
        public String _author;
        public String _organization;
        public String _email;
        /**
         * Stays null unless the language selector was enabled when OK was pressed.
         */
        public Locale _locale = null;
        public boolean _externalLink;
        /**
         * These empty defaults are replaced in the constructor by the passed header and footer
         * strings, which may be null.
         */
        public String _header = "";
        public String _footer = "";
        public boolean _cacheAdmin = false;
        /**
         * The account name of an account-and-password admin. It is null when the admin is a
         * directory principal.
         */
        public String _admin;
        public boolean _copyResourceToServer = false;
        public boolean _homeFolder = false;
    }

    /**
     * Each of these setters ignores a component that the current form does not have. Outside
     * callers can use them to lock fields.
     */
    public void setLabelEnabled(boolean enabled) {
        if (_labelFld != null) {
            _labelFld.setEnabled(enabled);
        }
    }

    public void setResourceNameEnabled(boolean enabled) {
        if (_resourceNameFld != null) {
            _resourceNameFld.setEnabled(enabled);
        }
    }

    public void setMimeTypeEnabled(boolean enabled) {
        if (_mimeTypeSelector != null) {
            _mimeTypeSelector.setEnabled(enabled);
        }
    }

    public void setRGSelectorEnabled(boolean enabled) {
        if (_rgSelector != null) {
            _rgSelector.setEnabled(enabled);
        }
    }
    
    /**
     * Set from ACLDialog.supportsUserDirectory for the folder's server. It decides whether the
     * admin row gets a search button.
     */
    private boolean _directoryEnabled = false;  
    private boolean _inherit;
    private boolean _showInherit;
    /**
     * Reset by showDlg and changed only by the OK thread.
     */
    private int          _selected = CANCEL_SELECTED;        
    private JTextField   _labelFld;         // TextField containing the label of the resource link
    private JTextField   _resourceNameFld;  //
    private JTextArea    _descriptionArea;  
    private JTextArea    _keywordsArea;     
    private JComboBox    _mimeTypeSelector; // Combox to select type of link or image
    private JComboBox    _localeSelector;
    private JComboBox    _rgSelector=null;
    private JCheckBox    _knowledgeModelCheckBox;
    /**
     * The '|'-separated pieces of the starting other-type info, or null when there was none.
     */
    private String[]     _OtherTypeInfo = null;
    private JCheckBox    _clipArtCheckBox = null;
    /**
     * Starts from the img-dim_ entry and is replaced after a completed crop or resize. While it is
     * null the resize button stays disabled.
     */
    private Dimension    _dimImage = null;
    /**
     * Created when the field is initialized, so the layout and the type listener can use it even
     * when no size is known; it then stays empty.
     */
    private JLabel       _jlImageDim = new JLabel();
    /**
     * Image-capable forms replace this initial button. In the other forms it is never shown, but
     * the external link listener and the background toggle still act on it.
     */
    private JButton      _jbResizeImage = new JButton("Resize");

    /**
     * Filled by doOKBtnPressed and read by callers through getInput.
     */
    private Properties   _result = new Properties();
   
    private String _fileExt;
    /**
     * The content pane's preferred size, measured once at the end of construction with any
     * password rows forced visible.
     */
    private int _minWidth = 0;
    private int _minHeight = 0;
    
    private ProjectAclInfo _projectAclInfo;
    private boolean _isResourceLink; // for distinguishing between properties for a resource and those for the
                                     // resource link.
    private JLabel _descriptionInfo; // description help text
    private FolderFetcher _ff;
    private ResourceReference _folderRef;
    /**
     * Changed by the select and reset buttons. It reaches _result only when the knowledge model
     * box is checked at OK.
     */
    private ResourceReference _rootMapRef;
    private JTextField _rootMapValueFld;
    private JButton _rootMapSelectBtn;
    private JButton _rootMapResetBtn;
    private JLabel _rootMapLbl;
    
    // the next 3 member _variables are for the resource properties
    private JTextField _authorFld = null; 
    private JTextField _organizationFld;
    private JTextField _emailFld;

    private CoreDialog _thisDlg;
    private CoreWnd _parent;
    /**
     * True for a folder form whose creator is null. It enables the admin rows and the home folder
     * e-mail check.
     */
    private boolean _isNewFolder;

    /**
     * The type item the change warning compares with by identity. editImageResource moves it to
     * the JPEG or PNG item.
     */
    private TypeLabel _currentMimeType = null;
    private TypeLabel _JPegMimeType = null;
    private TypeLabel _PNGMimeType = null;
    
    // Variable to determine whether the resource saved locally should be used as the background, or be used
    //    as a link within the current map
    private boolean _bUseAsBackground = false;
    private JRadioButton _rbBackground = null;
    private JCheckBox _linkToExternalFileBox = null;
    
    private JTextField _adminFld;
    private JLabel _passwordLbl;
    private JLabel _confirmPassLbl;
    private JPasswordField _passwordFld;
    private JPasswordField _confirmPassFld;
    /**
     * After a setAdmin call at most one of these is non-null; the dummy_owner case leaves both as
     * they were. checkAdministrator and showACLDialog use them to find the current admin entry in
     * _projectAclInfo.
     */
    private String _existingAdmin;
    private Principal _existingPrincipal;
    
    // Contains all of the locales
    private static Vector _localeList = null;

    private JButton _btnChangeHeaderFooter = null;
    private JCheckBox _cacheAdminBox;
    private JButton _selectAdminBtn;
    private JCheckBox _copyResourceToServerBox = null;
    
    /**
     * Sets only the grid position and span on the shared constraints before adding. GridBagLayout
     * keeps its own copy on add, so callers may reuse the object, but insets, fill, anchor and
     * weights carry over from whatever was set last.
     */
    private void add(Component comp, GridBagConstraints cgbc, int gridx, int gridy, int gridw, int gridh,
                     Container container) 
    {

        cgbc.gridx = gridx;          cgbc.gridy = gridy;
        cgbc.gridwidth = gridw;      cgbc.gridheight = gridh;
        container.add(comp, cgbc);
    }

    /**
     * Checks the admin fields of a new folder and applies them to _projectAclInfo. It returns true
     * with no change when there are no admin fields or the field is read-only, as for guest
     * accounts. With the password rows hidden the name is treated as a principal. With them shown,
     * the account and password are checked and stored.
     */
    private boolean checkAdministrator()
    {   
        boolean ret = true;
        
        if( _adminFld != null )
        {
            // setAdmin makes the field read-only only for the guest and directory_guest accounts,
            // so their entry is accepted as it is.
            if( !_adminFld.isEditable() )
            {
                // guest accounts can't be changed here
                return ret;
            }
            
            String name = _adminFld.getText().trim();
            
            if( !_passwordFld.isVisible() )
            {
                // An unchanged principal name passes without another lookup.
                if( _existingPrincipal != null && name.equals( ACLDialog.getUserIdForDisplay(_existingPrincipal) ) )
                {
                    return true;
                }
                
                // look up the principal for the entered name
                Principal p = ACLEntryDialog.getPrincipal(
                  name, _folderRef.getServerId(), this._ff, this);
            
                // No principal was found for the typed name, so OK and the ACL editor both stop
                // here.
                if( p == null )
                {
                    return false;
                }
                
                Vector existingPerms;
                
                // The new principal takes over the permissions of the current principal, or of the
                // dummy_owner entry when there is none. Later checks then find it as
                // _existingPrincipal.
                if( _existingPrincipal != null )
                    existingPerms = this._projectAclInfo.removeEntry(_existingPrincipal);
                else
                    existingPerms = this._projectAclInfo.removeEntry("dummy_owner");
                    
                this._projectAclInfo.addEntry(p, existingPerms);

                _existingPrincipal = p;
                _existingAdmin = null;
                
                return true;
            }
            
            String pwd = _passwordFld.getText().trim();
            
            // check for invalid admin name, password, and password/comfirm password mismatch
            if( !ACLDialog.checkAccountPassword(this, name, pwd, _confirmPassFld.getText().trim(), "Admin") )
            {        
                return false;
            }

            // The previous account entry is removed by name and its permissions carry over to the
            // new account. Repeating the call with the same name removes and re-adds the same
            // entry.
            Vector existingPerms = _projectAclInfo.removeEntry(_existingAdmin);
            _projectAclInfo.addEntry(name, pwd, existingPerms);
        
            _existingAdmin = name;
        }
        
        return ret;
    }
    
    /**
     * Opens the ACL editor on a new thread after checking the admin fields, so an edited admin is
     * already in _projectAclInfo. On OK the editor's result replaces _projectAclInfo. If the
     * displayed admin no longer holds "admin" permission, the first entry that does becomes the
     * displayed admin.
     */
    private void showACLDialog()
    {
        new Thread() 
        {
            public void run()
            {
                boolean removed = false;
           
                if( _folderRef == null )
                {
                    removed = true;
                }
                else
                {   
                    // True without a folder reference, and otherwise true when the server id
                    // differs from the project id. ACLDialog receives the negation.
                    removed = !_folderRef.getServerId().equals(_folderRef.getProjectId());
                }
            
                // create the ACL dialog and show it
                String resourceName = _resourceNameFld.getText().trim();
            
                // A new folder with a blank name is shown to the ACL editor under the localized
                // "newFolder" text.
                if( _isNewFolder && resourceName.length() == 0 )
                {
                    resourceName = _i18N.getString("newFolder");
                }

                if( !checkAdministrator() )
                {
                    return;
                }
            
                ACLDialog aclDialog = new ACLDialog(
                  resourceName, _projectAclInfo, 
                  _ff, _folderRef, !removed, _isNewFolder, _parent
                );
            
                // For a home folder the ACL editor is told to force inheritance.
                if( _homeFolderCheckBox.isSelected() )
                {
                    aclDialog.setForceInherit(true);
                }
            
                aclDialog.centerOnScreen();
                int selected = aclDialog.showDlg();
            
                // if the user clicked OK then get the resulting ACL info
                if( selected == 1 ) 
                {
                    _projectAclInfo = aclDialog.getResult();

                    if( _adminFld != null )
                    {
                        // Entries are keyed either by Principal or by account String. Both kinds
                        // are checked against the current admin below.
                        Hashtable entries = _projectAclInfo.getAllEntriesContainingPermission(
                          "admin"
                        );
    
                        boolean found = false;
            
                        if( _existingPrincipal != null )
                        {                
                            found = entries.containsKey(_existingPrincipal);
                        }
                        else if( _existingAdmin != null )
                        {
                            found = entries.containsKey(_existingAdmin);
                        }
            
                        if( !found )
                        {
                            Enumeration e = entries.keys();
                            // The first key of the enumeration becomes the new admin. A Principal
                            // goes to one setAdmin and an account to the other, through its
                            // AccountPassword.
                            Object next = e.nextElement();
                        
                            if( next instanceof Principal )
                            {
                                setAdmin( (Principal)next );
                            }
                            else
                            {
                                String account = (String)next;
                                setAdmin(_projectAclInfo.getAccountPasswordForEntry(account));
                            }
                        }
                    }
                }
            } // run
        }.start();
    }
    
    /**
     * Shows a directory principal as the admin. The field becomes editable, the password rows are
     * hidden and the search button is shown. _existingPrincipal records the principal for
     * checkAdministrator.
     */
    private void setAdmin(Principal p)
    {
        _adminFld.setEditable(true);
        String name = ACLDialog.getUserIdForDisplay(p);                    
        _adminFld.setText(name);
                            
        _existingAdmin = null;
        _existingPrincipal = p;
                            
        showAdminComponents(false);        
    }
    
    /**
     * The password rows and the search button are shown alternately: true shows the password rows
     * and hides the search button, and false does the reverse.
     */
    private void showAdminComponents(boolean show)
    {
        _passwordLbl.setVisible(show);
        _confirmPassLbl.setVisible(show);
        _passwordFld.setVisible(show);
        _confirmPassFld.setVisible(show);
        _cacheAdminBox.setVisible(show);
        
        if( _selectAdminBtn != null )
        {
            _selectAdminBtn.setVisible(!show);
        }
    }
    
    /**
     * dummy_owner shows a blank admin with the password rows hidden and leaves _existingAdmin and
     * _existingPrincipal unchanged. A guest or directory_guest account whose password equals its
     * name is shown read-only with everything else hidden. Any other account shows its name and
     * password with the password rows visible.
     */
    private void setAdmin(AccountPassword ap)
    {
        _adminFld.setEditable(true);
        
        // dummy guy cant be admin
        if( ap._account.equals("dummy_owner") )
        {
            _adminFld.setText("");
            showAdminComponents(false);
            return;
        }
                            
        _adminFld.setText( ACLDialog.getUserIdForDisplay(ap._account) );
                         
        // guest accounts shouldn't be changable 
        if( (ap._account.equals("guest") ||
             ap._account.equals("directory_guest")) &&
            ap._account.equals(ap._password) )
        {                                                    
            _passwordLbl.setVisible(false);
            _confirmPassLbl.setVisible(false);
            _passwordFld.setVisible(false);
            _confirmPassFld.setVisible(false);
            _cacheAdminBox.setVisible(false);
            _adminFld.setEditable(false);
            
            _passwordFld.setText(ap._password);
            _confirmPassFld.setText(ap._password);
            
            _existingAdmin = ap._account;
            _existingPrincipal = null;
            
            return;
        }
        
        _passwordFld.setText(ap._password);
        _confirmPassFld.setText(ap._password);
                            
        _existingAdmin = ap._account;
        _existingPrincipal = null;
                            
        showAdminComponents(true);
    }
    
    /**
     * This class is for fancy MIME items (in the drop-down box)
     */
    public static class TypeLabel extends JLabel implements Comparable {
        private String _typeStr; // either a MIME type or a resource group key

        /**
         * An empty label with a null type string. It is used as the starting value of
         * _currentMimeType.
         */
        public TypeLabel() {
            super();
        }
        
        public TypeLabel(String text, Icon icon, int horizontalAlignment, String typeStr) {
            super(text, icon, horizontalAlignment);
            _typeStr = typeStr;
        }
        
        public String getTypeString() {
            return _typeStr;
        }
        
        /**
         * Orders by display text only, so two keys with the same friendly name compare equal. Any
         * other object is compared through its toString.
         */
        public int compareTo(Object comparedTo) {
            if (comparedTo instanceof TypeLabel) {
                TypeLabel otherLabel = (TypeLabel) comparedTo;
                return getText().compareTo(otherLabel.getText());    
            } else {
                return getText().compareTo(comparedTo.toString());                
            }
        }
    }
    
    /**
     * Pairs a Locale with its capitalized display name. toString supplies the combo box text and
     * compareTo sorts by that text.
     */
    private class LocaleListItem implements Comparable {
        public Locale _locale = null;
        public String _displayName = "";
        
        public String toString() {
            return _displayName;
        }
        
        public int compareTo(Object comparedTo) {
            return _displayName.compareTo(comparedTo.toString());
        }
    }

    /**
     * Small modal editor for header and footer text. Values are committed only on Ok, where blank
     * text becomes null, and showDLG returns BTN_OK only in that case.
     */
    public class HeaderFooterDLG extends CoreDialog implements ActionListener
    {
        public static final int BTN_CANCEL = 0;
        public static final int BTN_OK = 1;
        /**
         * Stays BTN_CANCEL unless actionPerformed handles the "Ok" command.
         */
        public int iRetVal = BTN_CANCEL;

        protected String sHeader = null;
        protected String sFooter = null;
        protected JButton   bOk = new JButton("Ok");

        protected JTextField jtfHeader = new JTextField( 33 );
        protected JTextField jtfFooter = new JTextField( 33 );

        public HeaderFooterDLG( CoreWnd parent, String header, String footer ) 
        {
            super( parent, true );
            setTitle( sHF_Title );
            sHeader = header;
            sFooter = footer;
            
            // The size is set small at first, and pack in windowOpened replaces it with the size
            // of the contents, which is then fixed.
            setSize(100, 100);
            initComponents();
            centerOnCoreWnd();
            
            this.addWindowListener( 
                new WindowAdapter() {
                    public void windowOpened(WindowEvent we)
                    {
                        // Packing when the window opens sizes it to its components. The header
                        // field then gets focus with its text selected, so typing replaces it.
                        pack();
                        setResizable(false);

                        if( jtfHeader != null ) {
                            jtfHeader.selectAll();
                            jtfHeader.requestFocus();
                        }
                    }
                } 
            );
        }
    
        protected void initComponents() {
            JLabel jlHeaderLbl  = new JLabel( sHF_HeaderLabel );
            Font font = jlHeaderLbl.getFont();
            // An 11-point font is derived from the label's font, and a 9-point font with the same
            // name and style is used for the two hint lines.
            Font newFont = new Font( font.getName(), font.getStyle(), 11 );
            Font smallFont = new Font( newFont.getName(), newFont.getStyle(), 9 );

            jlHeaderLbl.setBorder(BorderFactory.createEmptyBorder(0,0,0,11));

            jtfHeader.setText( sHeader == null ? "" : sHeader );
            
            JLabel jlHeaderInfo = new JLabel( sHF_HeaderInfo );
            jlHeaderInfo.setBorder(BorderFactory.createEmptyBorder(5,0,10,0));
            jlHeaderInfo.setFont( smallFont );

            JLabel jlFooterLbl  = new JLabel( sHF_FooterLabel );
            jlFooterLbl.setBorder(BorderFactory.createEmptyBorder(0,0,0,11));
              
            jtfFooter.setText( sFooter == null ? "" : sFooter );

            JLabel jlFooterInfo = new JLabel( sHF_FooterInfo );
            jlFooterInfo.setBorder(BorderFactory.createEmptyBorder(5,0,18,0));
            jlFooterInfo.setFont( smallFont );

            JPanel bodyDlgPanel = new JPanel( new GridBagLayout() );
            GridBagConstraints cgbc = new GridBagConstraints();

            cgbc.fill = GridBagConstraints.NONE;
            cgbc.anchor = GridBagConstraints.EAST; 
            cgbc.weightx = 0.0; 
            cgbc.weighty = 1.0;

            cgbc.gridwidth = 1;
            cgbc.gridheight = 1;

            cgbc.gridx = 0;
            cgbc.gridy = 0;

            bodyDlgPanel.add( jlHeaderLbl, cgbc );

            cgbc.gridx = 0;
            cgbc.gridy = 2;

            bodyDlgPanel.add( jlFooterLbl, cgbc );

            // Both text fields and their hints start at column 1 and span three columns. The
            // button panel later sits in column 2 of row 4.
            cgbc.gridwidth = 3;
            cgbc.fill = GridBagConstraints.HORIZONTAL;
            cgbc.weightx = 1.0;
            cgbc.gridx = 1;
            cgbc.gridy = 0;

            bodyDlgPanel.add( jtfHeader, cgbc );

            cgbc.gridx = 1;
            cgbc.gridy = 1;

            bodyDlgPanel.add( jlHeaderInfo, cgbc );

            cgbc.gridx = 1;
            cgbc.gridy = 2;

            bodyDlgPanel.add( jtfFooter, cgbc );

            cgbc.gridx = 1;
            cgbc.gridy = 3;

            bodyDlgPanel.add( jlFooterInfo, cgbc );

            JButton btnCancel = new JButton( sHF_Cancel  );
            btnCancel.setActionCommand( "Cancel" );
            btnCancel.addActionListener(this);

            bOk.setText( sHF_Ok );
            bOk.setDefaultCapable( true );
            bOk.setActionCommand( "Ok" );
            bOk.addActionListener(this);
            bOk.setMinimumSize( new Dimension(69, 10) );
            
            JPanel btnsPanel = new JPanel(new BorderLayout());
            btnsPanel.add( bOk, BorderLayout.WEST);
            btnsPanel.add( new JLabel("  "));
            btnsPanel.add( btnCancel, BorderLayout.EAST );

            cgbc.fill = GridBagConstraints.NONE;
            cgbc.gridwidth = 1;
            cgbc.gridx = 2;
            cgbc.gridy = 4;

            bodyDlgPanel.add( btnsPanel, cgbc );

            JPanel thePanel = new JPanel(new BorderLayout());
            thePanel.setBorder(BorderFactory.createEmptyBorder(13,13,13,13));

            thePanel.add( bodyDlgPanel );

            // add thePanel to this dialog
            this.getContentPane().setLayout( new BorderLayout() );
            this.getContentPane().add( thePanel );
            return;
        }
      
        /** 
          * Shows the dialog.
          * @return BTN_OK or BTN_CANCEL.
          */
        public int showDLG() {
            // Blocks because the dialog is modal. iRetVal is read after actionPerformed has
            // disposed the dialog.
            this.setVisible(true);
            return iRetVal;
        }

        public String getHeader()
        {
            return sHeader;
        }

        public String getFooter()
        {
            return sFooter;
        }

        /**
         * Both buttons dispose the dialog. Cancel leaves sHeader, sFooter and iRetVal unchanged.
         * On Ok, blank text becomes null; for example, a header of three spaces becomes null.
         */
        public void actionPerformed( ActionEvent ev ) 
        {
            if( ev.getActionCommand().equalsIgnoreCase("Ok") )
            {
                sHeader = jtfHeader.getText();
                sFooter = jtfFooter.getText();

                if( sHeader.trim().length() <= 0 )
                    sHeader = null;
                if( sFooter.trim().length() <= 0 )
                    sFooter = null;

                iRetVal = BTN_OK;
            }

            dispose();
        }
    }

    /**
     * Set once i18NTextStrings has replaced the built-in English defaults below.
     */
    protected static boolean bi18NDone = false;
    protected static String sHF_Title = "Header and Footer";
    protected static String sHF_HeaderLabel = "Header";
    protected static String sHF_HeaderInfo = "This text will be displayed at the top of the screen";
    protected static String sHF_FooterLabel = "Footer";
    protected static String sHF_FooterInfo = "This text will be displayed at the bottom of the screen";

    protected static String sHF_Cancel = "Cancel";
    protected static String sHF_Ok = "Ok";
    protected static String sHF_BtnLabel = "Edit Header and Footer";
    
    /**
     * Replaces the defaults with localized text once per class load. It is called at the start of
     * every constructor, and later calls return at once.
     */
    protected static void i18NTextStrings() 
    {
        if( bi18NDone ) return;
        
        sHF_Title = _i18N.getString("DLG_Title");
        sHF_HeaderLabel = _i18N.getString("Header_Label_Text");
        sHF_HeaderInfo = _i18N.getString("Header_Info_Text");
        sHF_FooterLabel = _i18N.getString("Footer_Label_Text");
        sHF_FooterInfo = _i18N.getString("Footer_Info_Text");

        sHF_Cancel = _i18N.getString("cancel");
        sHF_Ok = _i18N.getString("ok");
        sHF_BtnLabel = _i18N.getString("editHeaderFooter");

        bi18NDone = true;
    }

    /**
     * construct fetches the folder's ACL through _ff while a progress dialog is shown. finished
     * reads the result with getValue and, when there is one, opens the ACL editor on a clone.
     */
    private class GetProjectAclThread extends SwingWorker
    {
        public GetProjectAclThread()
        {
            
        }
        
        public Object construct()
        {
            CoreProgressDialog questionDlg = new CoreProgressDialog(
              _i18N.getString("getACLTitle"), 
              _i18N.getString("getACLText"), "", 1, _parent, true
            );
           
            // The progress dialog is passed to getProjectAclInfo too, and it is disposed on both
            // the success and the error path.
            questionDlg.showDialog(0, true, PROGRESS_DIALOG_DELAY);
            
            try
            {
                ProjectAclInfo ans = _ff.getProjectAclInfo(_folderRef.getServerId(), 
                  _folderRef.getResourceId(), questionDlg
                );

                questionDlg.dispose();
                
                return ans;
            }
            catch( ResioXcp e )
            {
                questionDlg.dispose();
                
                // Error code 55 ends silently with null. Any other code shows a message with the
                // error text. In both cases finished receives null and opens nothing.
                if( e.getCode() != 55 )
                {
                    CoreOptionPane.showMessage(_parent, _i18N.getString("projectAclErrorTitle"), _i18N.getString("projectAclErrorText") + 
                      ": " + ResioXcpHelper.getErrorMsg(e), 1);
                }              
                
                return null;
            }
        }    
        
        public void finished()
        {
            ProjectAclInfo ans = (ProjectAclInfo)getValue();

            if( ans != null )
            {
                // The editor works on the clone in _projectAclInfo, while the fetched original
                // stays in _result._origProjectAclInfo.
                _projectAclInfo = (ProjectAclInfo)ans.clone();
                _result._origProjectAclInfo = ans;
                
                showACLDialog();
            }          
        }
    }
    
    // Renderer object that draws list items with a fixed height
    public static class MyCellRenderer extends JLabel implements ListCellRenderer {
        /**
         * The fixed row height. It replaces the preferred height of every rendered cell.
         */
        private int _height;
        
        public MyCellRenderer(int height) {
            _height = height;
        }
        
        /**
         * Reuses this single label for every cell. It copies icon and text from the item, which
         * must be a JLabel, uses system highlight colors for the selected row, and keeps the
         * preferred width while forcing the height to _height.
         */
        public Component getListCellRendererComponent(
            JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            setOpaque(true);
            JLabel item = (JLabel) value;
            setIcon(item.getIcon());
            setText(item.getText());

            if (isSelected) {
                setBackground(SystemColor.textHighlight);
                setForeground(SystemColor.textHighlightText);
            } else {
                setBackground(SystemColor.text);
                setForeground(SystemColor.textText);
            }

            Dimension size = getPreferredSize();
            size.height = _height;
            setPreferredSize(size);
            return this;
        }
    }
}
