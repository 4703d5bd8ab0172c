/*
 * Groups the resource links attached to a message into one drop-down menu per resource group key,
 * each shown as an icon that swaps to a rollover icon while the mouse is over it. Links arrive one
 * at a time or as a whole group, and a key derived from the MIME type selects or creates the menu
 * that holds them, which drops repeated links. Choosing a link's item starts a background thread
 * that requests a reader for the resource through an event synchronizer and waits for the reply.
 * On success it posts an event asking for the resource to be shown in a window; otherwise it shows
 * an error dialog. getAttachments hands back the collected groups keyed by group key.
 */
package nlk.dtclient.gui.components;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;
import core.util.I18N;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;

import nlk.base.ExtImageIcon;
import nlk.base.MIMEType;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.util.IconMapper;

public class AttachmentsMenuBar extends JMenuBar {
    
    //language strings
    protected I18N _I18N;
    
    // location of this object for dialog components
    private Component _parent;

    //references used for communication and tracking
    protected Core _core;
    protected Module _module;
    /**
     * Maps each group key to its ResourceGroupMenu; removeAll replaces it, and getAttachments
     * reads it.
     */
    protected Hashtable _resourceGroups;
    
    /**
     * this object needs to be constructed with the address of the core module,
     * as well as with the address of the module that uses it
     */
    public AttachmentsMenuBar(Core core, Module callingModule, Component parent) {	
        //store the references
        _core = core;
        _module = callingModule;
        _parent = parent;
        _resourceGroups = new Hashtable();
        if (_I18N == null) {
            // Loads the language strings used by the missing-resource dialog in
            // ShowResourceLinkThread.
            _I18N = new I18N("nlk.dtclient.encodings.AttachmentsMenuBar");
        }
        setBorderPainted(false);
        setOpaque( false );
    }    
    
    public void addResourceLink(MIMEType mimeType, ResourceLink resLink){
        String resourceGroupKey = null;
        // A null MIME type falls back to the unknown-type key, so a link is always filed
        // somewhere.
        if(mimeType!=null){
            resourceGroupKey = IconMapper.getAssociatedResourceGroupKey(mimeType.toString());
        } else {
            resourceGroupKey = "x-unknown/x-unknown";
        }
        addResourceLink(resourceGroupKey, resLink);
    }
    
    public void addResourceLink(String resourceGroupKey, ResourceLink resLink){
        // Reuses the menu for this key and creates it only on first use; the new menu is added to
        // the bar and invalidated so the layout is recomputed.
        ResourceGroupMenu resourceGroupMenu = (ResourceGroupMenu) _resourceGroups.get(resourceGroupKey);
        if(resourceGroupMenu==null){
            ExtImageIcon icon = IconMapper.getAssociatedIcon(resourceGroupKey);
            ExtImageIcon roIcon = null;
            // The rollover icon key is built by replacing the RG_IDENT prefix with RG_RO_IDENT and
            // keeping the rest of the key.
            if (resourceGroupKey.startsWith(IconMapper.RG_IDENT)) {
                roIcon = IconMapper.getAssociatedIcon(IconMapper.RG_RO_IDENT + resourceGroupKey.substring(IconMapper.RG_IDENT.length()));
            }
            // When the key has no icon, both icons come from the unknown-type group, replacing any
            // rollover icon found above.
            if(icon==null){
                icon = IconMapper.getAssociatedIcon(IconMapper.RG_IDENT+"x-unknown/x-unknown");
                roIcon = IconMapper.getAssociatedIcon(IconMapper.RG_RO_IDENT+"x-unknown/x-unknown");                
            }
            // Without a rollover icon the normal icon is reused, so hovering changes nothing and
            // the menu's border padding works out to zero.
            if (roIcon==null) {
                roIcon = icon;
            }
            resourceGroupMenu = new ResourceGroupMenu(resourceGroupKey, icon, roIcon);
            add(resourceGroupMenu);
            invalidate();
            _resourceGroups.put(resourceGroupKey, resourceGroupMenu);
        }
        resourceGroupMenu.addResourceLink(resLink);
    }
    
    public void addResourceGroup(MIMEType mimeType, ResourceGroup resourceGroup){
        String resourceGroupKey = null;
        if(mimeType!=null){
            resourceGroupKey = IconMapper.getAssociatedResourceGroupKey(mimeType.toString());
        } else {
            resourceGroupKey = "x-unknown/x-unknown";
        }
        addResourceGroup(resourceGroupKey, resourceGroup);
    }
    
    public void addResourceGroup(String resourceGroupKey, ResourceGroup resourceGroup){
        // Every link of the group is filed under the same given key, whatever each link's own type
        // is.
        Enumeration resLinkRefs = resourceGroup.getResourceLinkRefs();
        while(resLinkRefs.hasMoreElements()){
            addResourceLink(resourceGroupKey, (ResourceLink) resLinkRefs.nextElement());
        }
    }    
    
    /**
     * Builds a new table from group key to that menu's ResourceGroup, or returns null instead of
     * an empty table when no link has been added.
     */
    public Hashtable getAttachments(){
        Hashtable result = new Hashtable();
        Enumeration resourceGroups = _resourceGroups.keys();
        while(resourceGroups.hasMoreElements()){
            Object key = resourceGroups.nextElement();
            result.put(key, ((ResourceGroupMenu) _resourceGroups.get(key)).getResourceGroup());
        }
        if(result.size()==0){
            result = null;
        }
        return result;
    }
    
    @Override
    public void removeAll(){
        // The key table is replaced along with removing the menus, so links added later create new
        // menus instead of going into detached ones.
        _resourceGroups = new Hashtable();
        super.removeAll();
    }
    
    private class ResourceGroupMenu extends JMenu implements MouseListener{
        
        private final Color _panelColor = new Color(224,223,227);
        private Hashtable _resourceLinks;
        private ResourceGroup _group;
        private String _resGroupKey;
        private ImageIcon _icon;
        private ImageIcon _rolloverIcon;
        
        public ResourceGroupMenu(String resGroupKey, ImageIcon icon, ImageIcon roIcon){
            _resGroupKey = resGroupKey;
            _icon = icon;
            _rolloverIcon = roIcon;
            _group = new ResourceGroup();
            _resourceLinks = new Hashtable();
            setIcon(_icon);
            // The padding centres the normal icon in the space of the rollover icon, so the menu
            // keeps its size when the icons swap. For example, heights 24 and 16 give (24 - 16) /
            // 2 = 4 pixels above and below. The halving is integer division done before Math.ceil,
            // so a difference of 7 gives 3.
            final int vecrtical = (int) Math.ceil((_rolloverIcon.getIconHeight() - _icon.getIconHeight()) / (int) 2);
            final int horizontal = (int) Math.ceil((_rolloverIcon.getIconWidth() - _icon.getIconWidth()) / (int) 2);
            setBorder (new EmptyBorder (vecrtical , horizontal , vecrtical , horizontal));
            setOpaque( false );
            addMouseListener(this);
            setBackground(_panelColor); 
        }
        
        //methods supporting the mouse listener
        @Override
        public void mouseEntered(MouseEvent e){
            // Shows the rollover icon while the pointer is over the menu; mouseExited restores the
            // normal icon.
            setIcon(_rolloverIcon);
        }    
        @Override
        public void mouseExited(MouseEvent e){
            setIcon(_icon);            
        }    
        @Override
        public void mouseClicked(MouseEvent e){
        }
        @Override
        public void mousePressed(MouseEvent e){
        }
        @Override
        public void mouseReleased(MouseEvent e){
        }        
        
        public void addResourceLink(ResourceLink resLink){  
            // Links are looked up by the ResourceLink object itself, so a repeated link adds
            // neither a menu item nor a group entry.
            ResourceLinkMenuItem resourceLinkMenuItem = (ResourceLinkMenuItem) _resourceLinks.get(resLink);
            if(resourceLinkMenuItem==null){
                resourceLinkMenuItem = new ResourceLinkMenuItem(_resGroupKey, resLink);
                add(resourceLinkMenuItem);
                _resourceLinks.put(resLink, resourceLinkMenuItem);
                // An exception from the group is caught and ignored, so the menu item stays even
                // if the group did not take the link.
                try{
                    _group.addResourceLinkRef(resLink);
                } catch (Exception e){
                }
            }
            // else ignore double input
        }
        
        public ResourceGroup getResourceGroup(){
            return _group;
        }
    }
    
    private class ResourceLinkMenuItem extends JMenuItem implements ActionListener{
        
        private boolean _enabled = true;
        private ResourceLink _link;
        private String _resGroupKey;
        
        public ResourceLinkMenuItem(String resGroupKey, ResourceLink resLink){
            _resGroupKey = resGroupKey;
            _link = resLink;
            addActionListener(this);
            setText(resLink.getResourceName());
        }
        
        /**
         * The fetch runs on its own thread because sync.go blocks until the reply arrives.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            //resource selected; open new window for its viewing
            new ShowResourceLinkThread(_link).start();
        }
    }
    
    private class ShowResourceLinkThread extends Thread{
        private ResourceLink _link;

        public ShowResourceLinkThread(ResourceLink link){
                _link = link;
        }
        
        @Override
        public void run(){
            try{
                 ResourceReference res = _link.getResourceReferenceRef();
                
                    // Requests a reader for the referenced resource using its server, project and
                    // resource ids, with fixed credential strings.
                    GetResourceReaderEvt atc = new GetResourceReaderEvt(_module, res.getServerId(),
                                     res.getProjectId(), res.getResourceId(), "guest", "guest", null);
                    
                    // use sync facility to fetch a reader for the resource
                    EventSynchronizer sync = new EventSynchronizer(_core, _module);
                    // The synchronizer is reset and then given one event to post and one expected
                    // reply type. It expects exactly one reply and has no timeout, so sync.go
                    // waits as long as it takes.
                    sync.reset();
                    sync.addEventToPost(atc);
                    sync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
                    sync.setNrExpectedReplies(1);
                    sync.setTimeout(-1); /*timeout disabled*/
                    
                    // wait for the reply
                    sync.go(0L, 17);
                    GetResourceReaderRepEvt rsp = (GetResourceReaderRepEvt) sync.getReplyEvent();
                    // Success needs both a reader and no exception; the reader is then passed on
                    // in a ShowResourceInWnd_ResReaderEvt posted through the core.
                    if(rsp._resourceReader!=null && rsp._exception==null){
                        ShowResourceInWnd_ResReaderEvt resReaderEvt = new ShowResourceInWnd_ResReaderEvt((Module) _module);
                        resReaderEvt.resReader = rsp._resourceReader;
                        _core.postModuleEvt(resReaderEvt);
                    } else {
                        System.out.println("&&& EXCEPTION! "+rsp._exception.getErrorMsg());
                        // show message informing that the resource cannot be found
                        String[] values = new String[1];
                        // The resource name, wrapped in single quotes, fills the first placeholder
                        // of the missingResource message.
                        values[0] = "'"+_link.getResourceName()+"'";
                        JOptionPane.showMessageDialog(_parent, _I18N.getString("missingResource", values), _I18N.getString("missingResourceTitle"), JOptionPane.ERROR_MESSAGE);                        
                        // Rethrown once the dialog is dismissed, so the catch below prints its
                        // stack trace.
                        throw rsp._exception;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
        }
    }
}
