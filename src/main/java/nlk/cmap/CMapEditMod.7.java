package nlk.cmap;
import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Vector;
import nlk.base.ConceptMap;
import nlk.base.ExtIcon;
import nlk.base.GraphicalConceptMap;
import nlk.base.ObjectId;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.resio.ProjectManager;
import nlk.util.CMapComponent;
import nlk.util.CMapCreationHelper;
import nlk.util.ImageEditorComponent;
import nlk.util.SimpleCMapComp;

import us.quadenia.util.ImageUtils;

/**
 * Module that handles folder-browser menu commands for creating and exporting concept maps, and
 * the resizing of images chosen as backgrounds.
 */
public class CMapEditMod implements Module
{
	protected String _myCmapsServerId = "0";
	protected Core _core;
	protected Module _thisMod = this;
	protected I18N _i18N,_eldi18N;

	protected Boolean _bAutoResizeBackgroundImages = null;
	protected Integer _iNodeBackgroundMaxSize = null;
	protected Integer _iMapBackgroundMaxSize = null;

    protected Dimension _dIECBackgroundSize = null;

	/**
	 * Returns the icon to use as a background, or null when the user declines, cancels, or the
	 * image cannot be loaded or encoded. _bAutoResizeBackgroundImages must be set before calling,
	 * because unboxing a null Boolean throws.
	 */
	protected ExtIcon AskUserToResize(CoreWnd wnd, ExtIcon icon, boolean bMapBackground) {
		if(icon == null)
			return(null);
		
		ExtIcon result = null;

		if(!_bAutoResizeBackgroundImages) {
			// Button index 0 is resize/crop, 1 is do not use, 2 is use as is. Any other result,
			// such as closing the dialog, falls through to the crop/resize editor.
			int dialogOption = CoreOptionPane.showMessage(wnd, _i18N.getString("Image_Too_Large_Title"), _i18N.getString("Image_Too_Large_Message"), 
					new String[] {_i18N.getString("Image_Too_Large_ResizeCrop_Option"), _i18N.getString("Image_Too_Large_DoNotUse_Option"), 
					_i18N.getString("Image_Too_Large_Use_Option") }, _i18N.getString("Image_Too_Large_ResizeCrop_Option"), 0);
			
			if(dialogOption == 2) {
				// use the image as it is
				return(icon); 
			} else if(dialogOption == 1) {
				return(null);
			} 
		}
		
		// The source Image is flushed once copied, so only the buffered copy remains in use.
		Image image = icon.getImage(); 
		BufferedImage bufferedImage=ImageUtils.createBufferedImage(image);
		image.flush();
		image = null;
		
		if(bufferedImage==null){
			CoreOptionPane.showMessage(wnd, "Error loading image", "Unable to load the Image!", 1);
			return null;
		}
		
		BufferedImage resultImage;
		
		if(_bAutoResizeBackgroundImages) {
			// The same limit is passed for width and height. The node limit applies unless this is
			// a map background.
			int theMaxAxisSize = _iNodeBackgroundMaxSize;
			
			if(bMapBackground)
				theMaxAxisSize = _iMapBackgroundMaxSize;
			
			// resize the currently selected background image: 
			resultImage = ImageUtils.resize(bufferedImage, theMaxAxisSize, theMaxAxisSize);
			
		} else {				
			String theImageName = null;
			CoreDialog dlg = new CoreDialog(wnd, _eldi18N.getString("Crop_Resize_DLG_Title"), true);
			// Cleared first so a cancelled edit does not leave the size from an earlier call
			// behind.
			_dIECBackgroundSize = null;
			ImageEditorComponent imageEditorComp = new ImageEditorComponent();
			
			imageEditorComp.setImage(bufferedImage);
			imageEditorComp.showOkayCancelBtns(dlg);		
			imageEditorComp.showBkgndAndClipartButtons(false);

		    String suggestTitle = _eldi18N.getString("Crop_Resize_Background_Size_Title");
			int scount = 1;
			String key = "Crop_Resize_Background_Size_";
			String theSuggestion=null;
			int width, height;
			width = height = -1;
			
			// Suggestions come from numbered keys (…_1, …_2, …) read until the first missing
			// number, so a gap ends the list. Each value is "width height", for example "800 600"
			// giving Dimension(800, 600). A malformed entry is logged and skipped, and the counter
			// still advances.
			Vector<Dimension> suggestions=new Vector<Dimension>(4);
			if(bMapBackground) {
				if(suggestTitle != "Crop_Resize_Background_Size_Title") {
					if(wnd != null) {
						// For a map background a non-null window is cast to CMapWnd, so callers
						// must pass that type. The map's content bounds are offered as one more
						// size.
						CMapWnd cmw = (CMapWnd) wnd;
						CMapComponent c = cmw.getCMapComponentInFocus();
						imageEditorComp.addMapSizeBackgroundOption(c.getGraphicalConceptMapRef().getMapContentBounds2D(c.getDrawingContext()));
						imageEditorComp.showMemorySavingOption(true);
					}

					while(true) {
						theImageName = key + scount;
					
						if(!_eldi18N.containsKey(theImageName)) {							
							break;
						}
						
						theSuggestion = _eldi18N.getString(theImageName);

						scount++;
						
						String theValues[] = theSuggestion.split(" ");
						
						try {
							width = Integer.parseInt(theValues[0].trim());
							height = Integer.parseInt(theValues[1].trim());
							
							suggestions.add(new Dimension(width, height));
						} catch(Exception ex) {
							System.out.println("Invalid Size for Background Suggestions: [" + theSuggestion + "]");
							ex.printStackTrace();
						}
					}
					
					// load the suggested sizes into the ImageEditorComponent 
					if(!suggestions.isEmpty()) {
						imageEditorComp.showSuggestions(suggestTitle, suggestions);
						// The first parsed suggestion is preselected.
						imageEditorComp.setDefault(0);
					}					
				}				
				
			} else {
				suggestTitle = _eldi18N.getString("Crop_Resize_Clipart_Size_Title");
				scount = 1;
				key = "Crop_Resize_Clipart_Size_";
				theSuggestion=null;
				width = height = -1;
				
				suggestions.removeAllElements();
				
				if(suggestTitle!= "Crop_Resize_Clipart_Size_Title") {					
					while(true) {
						theImageName = key + scount;
					
						if(!_eldi18N.containsKey(theImageName)) {							
							break;
						}
						
						theSuggestion = _eldi18N.getString(theImageName);

						scount++;
						
						String theValues[] = theSuggestion.split(" ");
						
						try {
							width = Integer.parseInt(theValues[0].trim());
							height = Integer.parseInt(theValues[1].trim());
							
							suggestions.add(new Dimension(width, height));
						} catch(Exception ex) {
							System.out.println("Invalid Size for Clipart Suggestions: [" + theSuggestion + "]");
							ex.printStackTrace();
						}
					}
					
					// load the suggested sizes into the ImageEditorComponent 
					if(!suggestions.isEmpty()) {
						imageEditorComp.showSuggestions(suggestTitle, suggestions);
						imageEditorComp.setDefault(0);
					}					
				}		
			}

			imageEditorComp.setErrorHandler(new ImageEditorComponent.ImageEditorCompErrorHandler()
			{
				// Only flag -1 (out of memory) has a message text. Other flags show the warning
				// with an empty message.
				public void handleError(int errorFlag) {
					String errorMsg = "";
					switch (errorFlag) {
						// out of memory
						case -1:
							errorMsg = _eldi18N.getString("Crop_Resize_DLG_OutOfMemoryWarning");
							break;						
						default:							
							break;						
					}
					CoreOptionPane.showMessage(_eldi18N.getString("Crop_Resize_DLG_Warning_MSG_Title"),errorMsg,1);
				}
			});
			
			dlg.getContentPane().add(imageEditorComp, BorderLayout.CENTER);
			
			dlg.centerOnCoreWnd();
			dlg.pack();
			dlg.setVisible(true);
			
			// Cancelling the editor yields no icon at all, not the original image.
			if(imageEditorComp.exitedOK() == false) {
				bufferedImage.flush();
				bufferedImage = null;
				
				return null;
			}
			                                                        
			_dIECBackgroundSize=imageEditorComp.getImageViewSize();			
		    resultImage = imageEditorComp.getImage();
		}
		
		// If the editor returns no image, the unedited copy is used.
		if(resultImage == null)
			resultImage = bufferedImage;
		else {
			bufferedImage.flush();
			bufferedImage = null;
		}
		
		// The result is always stored as PNG bytes. If encoding fails, null is returned.
		byte[] imageBytes = ImageUtils.getImageBytes(resultImage, "png", 1.0f);
		
		if(imageBytes != null) {
			resultImage.flush();
			resultImage = null;
			
			result = new ExtIcon(imageBytes);
		}
					
		return(result);	
	}
  
  public void handleFBPopupMenuItemChosenEvents(MenuItemChosenEvt evt) 
  {
	  // Handle the New/Cmap item of the folder browser's popup menu
	  if (evt.menuSpec.equalsIgnoreCase("New/Cmap")) { 
			  // The popup entry reuses the File/NewMap path so both create maps the same way.
			  handleFBMenuItemChosenEvents(new MenuItemChosenEvt("File/NewMap", null));
	  }
  
  }
  
  public void handleFBMenuItemChosenEvents(MenuItemChosenEvt evt) 
  {
	  if (evt.menuSpec.equalsIgnoreCase("File/NewMap")) 
	  {  
		  // These "0" ids remain only if the request below throws. Otherwise the reply replaces
		  // this object entirely.
		  GetSelectedViewNodeRepEvt evt2 = new GetSelectedViewNodeRepEvt();
		  evt2._folderId = new ObjectId("0");
		  evt2._serverId = new ObjectId("0");

		  try {
			  GetSelectedViewNodeEvt evt3 = new GetSelectedViewNodeEvt(this);
			  EventSynchronizer s = new EventSynchronizer(_core, this);
			  s.addEventToPost(evt3);
			  s.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
			  s.setNrExpectedReplies(1);
			  s.setTimeout(-1);
			  // Blocks until the single expected reply arrives.
			  s.go(0L, 17);

			  evt2 = (GetSelectedViewNodeRepEvt)s.getReplyEvent();

		  } catch (Exception ex) {
			  System.out.println("stack trace in CMapEditMod::handleFBMenuItemChosenEvents");
			  ex.printStackTrace();
		  }
		  
		  // when a folder is selected, its own id is the folder to create the map in
		  if(evt2._folderId == null || evt2._isFolder)
			  evt2._folderId = evt2._resourceId;
		  // With nothing selected, the map goes into the project root folder on the local server
		  // id.
		  if (evt2._folderId == null) {
			  evt2._folderId = ProjectManager.getRootFolderId();
		  }
		  if (evt2._serverId == null) {
			  evt2._serverId = new ObjectId(_myCmapsServerId);            
		  }
		  CMapCreationHelper.createAndShowNewCMap(this, _core, evt2._serverId, evt2._folderId);        
	  }
      // export the currently selected cmap to an image file:
      else if (evt.menuSpec.equalsIgnoreCase("File/ExportCMapToImage")) 
      {
          System.out.println("***>>> Get handle to the currently selected resource in the view.");
		  GetSelectedViewNodeRepEvt gsvn = new GetSelectedViewNodeRepEvt();
		  gsvn._folderId = new ObjectId("0");
		  gsvn._serverId = new ObjectId("0");
          GetResourceReaderRepEvt grreCurrent = null;

          // 1. Get the handle to the currently selected object in the view.
          try {
			  GetSelectedViewNodeEvt selectevt = new GetSelectedViewNodeEvt(this);
			  EventSynchronizer s = new EventSynchronizer(_core, this);
			  s.addEventToPost(selectevt);
			  s.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
			  s.setNrExpectedReplies(1);
			  s.setTimeout(-1);
			  s.go(0L, 17);

			  gsvn = (GetSelectedViewNodeRepEvt)s.getReplyEvent();
              System.out.println("***>>> serverID = " + gsvn._serverId);
              System.out.println("***>>> folderID = " + gsvn._folderId);              
		  } catch (Exception ex) {
			  System.out.println("stack trace in CMapEditMod::handleFBMenuItemChosenEvents");
			  ex.printStackTrace();
		  }

          // 2. Who did we get the handle to? 
          if(gsvn._isFolder) {
              System.out.println("***>>> A server is selected.");
              return;
          }
          else {
              // For a non-folder selection, _resourceInfo is expected to be present.
              String selectedResourceMimeType = gsvn._resourceInfo.getResourceMIMETypeRef().toString();
              
              if (selectedResourceMimeType.equalsIgnoreCase("x-cmap/x-storable")) 
              {
                  System.out.println("***>>> Okay Now load the selected Resource.");
                  GetResourceReaderEvt grreEvt;
                  // The resource is opened with fixed "guest" credentials.
                  grreEvt = new GetResourceReaderEvt(this,
                          gsvn._serverId,
                          gsvn._folderId,
                          gsvn._resourceId,
                          "guest",
                          "guest",
                          null
                          );
                  grreCurrent = null;
                  try {                    
                    EventSynchronizer s = new EventSynchronizer(_core, _thisMod);
					s.addEventToPost(grreEvt);
                    s.addExpectedReplyEvent(new GetResourceReaderRepEvt());
                    s.setNrExpectedReplies(1);
					s.setTimeout(-1);
                    s.go(0L, 17);

                    grreCurrent = (GetResourceReaderRepEvt) s.getReplyEvent();
                    System.out.println("***>>> Got the GetResourceReaderRepEvt");
                  }catch (Exception ex) {
                  }
                  // A missing reply or a reported exception ends the export after a log line.
                  if(grreCurrent == null || grreCurrent._exception != null) {
                      System.out.println("***>>> Error Openting Resource.");
                      return;
                  }
                  System.out.println("***>>> Okay now Read the resource into memory.");
                  
                  try {
                  // 3. Read the Resource into memory from Reader;
                  ConceptMap loadedCMap = (ConceptMap) grreCurrent._resourceReader.readResource();

                  GraphicalConceptMap gcm = (GraphicalConceptMap) loadedCMap.getSelectedGraphicalRepRef();                  

                  System.out.println("***>>> Okay now save the Resource to an image file.");
                        
                  // Output name is the resource name plus ".jpg", for example "Plants" giving
                  // "Plants.jpg".
                  String localSaveFileName = loadedCMap.getResourceInfoRef().getResourceName() + ".jpg" ; 
                        
                  SimpleCMapComp.exportMapToImageFile(gcm, localSaveFileName, 90);
              
                  }catch(Exception ex) {
                      ex.printStackTrace();
                  }
              }
              else {
                  System.out.println("***>>> Non CMapResource mt = " + selectedResourceMimeType);
              }
          }
      }              
  }    
}
