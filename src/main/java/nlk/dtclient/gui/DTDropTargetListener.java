package nlk.dtclient.gui;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.Reader;
import java.util.List;
import java.util.Vector;

import javax.swing.text.JTextComponent;

import nlk.dtclient.gui.windows.ComposeMessageWnd;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.util.IconMapper;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.resourceChoosers.FileSystemEntry;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.ResourceIdentity;

/**
 * Drop target listener added to the body of the message, used to drop
 * resources or text on the message being composed
 */
public class DTDropTargetListener implements DropTargetListener {
    
    private Core _core;
    private Module _module;
    private JTextComponent _component;    
    private ComposeMessageWnd _msgWnd;
    
    /**
     * Registers this listener as drop target of the given text component
     */
    public DTDropTargetListener(Core core, Module module, JTextComponent component, ComposeMessageWnd msgWnd) {
        super();
        _core = core;
        _module = module;
        _component = component;
        _msgWnd = msgWnd;
        // Creating the DropTarget binds it to the component, so no reference needs to be kept;
        // drag events on the component now reach this listener.
        new DropTarget(component, this);
    }

    /**
     * This method is called whenever a drag enters the bounds
     * of this DropTargetListener
     */
    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
            //check if the drop is acceptable
            int da = getAcceptType(dtde);
            // A drag is refused both when no flavor is usable and when the accepted actions share
            // no bit with the source's. For example, source actions COPY_OR_MOVE (3) and an
            // accepted LINK (0x40000000) give 0, so the drag is rejected.
            if (da == DnDConstants.ACTION_NONE || (da&dtde.getSourceActions()) == DnDConstants.ACTION_NONE) {
                dtde.rejectDrag(); //we are not interested rejecting the drag here
            } else {
                dtde.acceptDrag(da);
            }
    }

    /**
     * this method is called as soon as the drag leaves the bounds of this DropTarget
     */
    @Override
    public void dragExit(DropTargetEvent dte) {	
    }

    /**
     * This method goes on while the drag is over the drop target.
     * We can provide any visual feedback needed or check if
     * this is our favourite place to stay
     */
    @Override
    public void dragOver(DropTargetDragEvent dtde) {
        // check that this is still droppable
            int da = getAcceptType(dtde);
            // Re-evaluated on every move so the cursor feedback follows the current flavors and
            // source actions.
            if (da == DnDConstants.ACTION_NONE || (da&dtde.getSourceActions()) == DnDConstants.ACTION_NONE) {
                dtde.rejectDrag(); //we are not interested rejecting the drag here
            } else {
                dtde.acceptDrag(da);
            }   
    }

    /**
     * This method is called as soon as the drop occurs
     */
    @Override
    public void drop(DropTargetDropEvent dtde) {
            //check if the drop is acceptable
            int da = getAcceptType(dtde);
            // Same test as dragEnter, repeated here because the drop event carries its own flavors
            // and actions.
            if (da == DnDConstants.ACTION_NONE || (da&dtde.getSourceActions()) == DnDConstants.ACTION_NONE) {
                dtde.rejectDrop(); //we are not interested rejecting the drop
            }
            else {
                // Woot!  Drop it!
                dtde.acceptDrop(da);
                // Stays false unless text was inserted or resource entries were handed off, and is
                // reported to the source through dropComplete.
                boolean dropSuccessful = false;
                Vector aEntries = null; 
                Transferable transferable = dtde.getTransferable();
                
                try {   	
                    // Flavors are tried in the same priority as getAcceptType: folder entries
                    // first, then a file list, then any text/plain variant.
                    if (transferable.isDataFlavorSupported(FolderEntry.FOLDER_ENTRIES_FLAVOR)){
                            aEntries = (Vector)transferable.getTransferData(FolderEntry.FOLDER_ENTRIES_FLAVOR);
                    } else if(transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                            // it's a List of File Objects
                            List aFiles = (List)transferable.getTransferData(DataFlavor.javaFileListFlavor);
                            // Each dropped file is wrapped as a FileSystemEntry with an icon
                            // looked up from its MIME type, so both branches yield a Vector of
                            // entries.
                            aEntries = new Vector(aFiles.size());
                            for(int i=0; i < aFiles.size(); i++) {
                                    File file = (File)aFiles.get(i);
                                    aEntries.addElement(new FileSystemEntry(file, IconMapper.getAssociatedIcon(MIMETypeFileInfoMapper.getMIMEType(file))));
                            }
                    } else {
                        // check if an URL was given instead of the file
                        DataFlavor flavor = null;
                        String mime = "text/plain";
                        DataFlavor[] flav = transferable.getTransferDataFlavors();
                        for (int i = 0; i < flav.length; i++){
                            // Substring match, so any MIME type containing "text/plain", with or
                            // without parameters, is taken; the first one offered wins.
                            if (flav[i].getMimeType().indexOf(mime)>-1){
                                flavor = flav[i];
                                break;
                            }
                        }
                        if (flavor!=null) {
                            String text = new String();
                            Reader r = flavor.getReaderForText(transferable);
                            int ch;
                            // Reads character by character until read() returns a value that is
                            // not positive.
                            while ((ch = r.read())>0) {
                                text = text + (char)ch;
                            }
                            // The text replaces the current selection, or is inserted at the caret
                            // when nothing is selected.
                            _component.replaceSelection(text);
                            dropSuccessful = true;
                            
                            // Text is treated as a URL only when "://" appears after the first
                            // character; both cases are inserted the same way.
                            if (text.indexOf("://")>0) {
                                System.out.println("URL="+text);
                            } else {
                                System.out.println("TEXT="+text);
                            }
                        }
                    }
                    // An empty entry list is not reported as a successful drop.
                    if (aEntries !=null && aEntries.size() > 0) {
                        // Registering the resources waits for a reply, so it runs off the event
                        // thread and the drop returns at once.
                        new AddLinksThread(aEntries).start();
                        dropSuccessful = true;	    
                    }
                    dtde.dropComplete(dropSuccessful);            
                } catch (Exception e) { 
                    e.printStackTrace(); 
                }       	
            }
    }

    /**
     * Called if the user has modified
     * the current drop gesture
     */
    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
        int da = getAcceptType(dtde);
        if (da == DnDConstants.ACTION_NONE || (da&dtde.getSourceActions())== DnDConstants.ACTION_NONE) {
            dtde.rejectDrag(); //we are not interested, rejecting the drag here
        } else {
            dtde.acceptDrag(da);
        }
    }
	
    /**
     * Returns the drop action accepted for the data flavors offered by
     * the event: link for folder entries, copy for file lists, any action
     * for plain text and none otherwise.
     *
     * @param dde an instance of DropTargetDragEvent or
     * DropTargetDropEvent
     * @return the accepted drop action
     * @see java.awt.dnd.DropTargetDragEvent
     * @see java.awt.dnd.DropTargetDropEvent
     */
    private int getAcceptType(DropTargetDragEvent dde) {
        // Both event types expose the current flavors, so the decision is shared by the list-based
        // overload.
        return getAcceptType(dde.getCurrentDataFlavorsAsList());
    }
    private int getAcceptType(DropTargetDropEvent dde) {
        return getAcceptType(dde.getCurrentDataFlavorsAsList());
    }    
    /**
     * Returns LINK for folder entries, COPY for file lists, COPY | LINK | MOVE for text, and NONE
     * when nothing matches. The order of checks matters when several flavors are offered.
     */
    private int getAcceptType(List flavors) {
        if (flavors.contains(FolderEntry.FOLDER_ENTRIES_FLAVOR)) {
            return DnDConstants.ACTION_LINK;
        } else if(flavors.contains(DataFlavor.javaFileListFlavor)){
            return DnDConstants.ACTION_COPY;
        }
        // check if an URL was given instead of a reference to a resource
        String mime = "text/plain";
        for (int i = 0; i < flavors.size(); i++){
            if (((DataFlavor)flavors.get(i)).getMimeType().indexOf(mime)>-1){
                // Text accepts any action, so the mask in the callers passes for whatever the
                // source allows.
                return (DnDConstants.ACTION_COPY | DnDConstants.ACTION_LINK | DnDConstants.ACTION_MOVE);
            }
        }
        return DnDConstants.ACTION_NONE;
    }
    
    /**
     * Background thread that posts the entries as resources of the message's server and project,
     * then adds the returned identities to the window.
     */
    private class AddLinksThread extends Thread {
        private Vector _folderEntries;
    
        public AddLinksThread(Vector folderEntries) {
            _folderEntries = folderEntries;
        }
        
        @Override
        public void run(){
            try {
                
                AddResourcesEvt uac = new AddResourcesEvt(_module, _folderEntries, _msgWnd.getServerId(), _msgWnd.getProjectId(), false, true, false, _msgWnd);
                EventSynchronizer sync = new EventSynchronizer(_core, _module);
                sync.reset();
                sync.addEventToPost(uac);
                sync.addExpectedReplyEvent(new AddResourcesRepEvt());
                // Exactly one AddResourcesRepEvt is awaited.
                sync.setNrExpectedReplies(1);
                // With the timeout disabled, go() can block this thread until the reply arrives.
                sync.setTimeout(-1); /* timeout disabled */
                sync.go(0L, 17);
                
                AddResourcesRepEvt resAddRsp = (AddResourcesRepEvt) sync.getReplyEvent();
                System.out.println("Response");
                // A null or empty identity list adds nothing, but the frame is still revalidated.
                if(resAddRsp._resourceIdentities!=null) {
                    Vector resourceIdentities = resAddRsp._resourceIdentities;
                    int identityCount = resourceIdentities.size();
                    if (identityCount>0) {
                        for (int i = 0; i < identityCount; i++) {
                            _msgWnd.addResourceIdentity((ResourceIdentity)resourceIdentities.elementAt(i));
                        }
                    }
                }
                // revalidate the message window
                _msgWnd.validateFrame();
                
            } catch (Exception e) { 
                e.printStackTrace();
            }
        }
    }
}
