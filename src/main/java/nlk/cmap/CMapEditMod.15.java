package nlk.cmap;
import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;

import edu.uwf.exception.GenericXcp;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import nlk.base.Concept;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddResourceLinkEvt;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.cmap.CMapDeleteResourceLinkEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapResourceLinkAddedEvt;
import nlk.event.cmap.CMapSelectConceptEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.resio.LockToken;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;

/**
 * Editing module for concept maps. Its methods post events through the core and, where a reply is
 * needed, block on an EventSynchronizer until it arrives.
 */
public class CMapEditMod implements core.base.Module {
   protected Core                   _core;
   protected I18N                   _i18N;
   protected Module                 _thisMod        = this;

   public CMapEditPreferencesPanel  _epp            = null;
   
   
   /**
    * Finds a reader for the link's resource, shows it in a window, optionally focuses the clue
    * node, and may offer to repoint the link to the resource actually found. Every failure ends in
    * a message or a printed trace; nothing is thrown to the caller.
    */
   protected void openResource( final GraphicalResourceLink  glr, final ResourceLink    rl, final ObjectId  cmapId, final ObjectId  parentNodeId,
                                final CoreWnd  parent ){
      String[]  msgArgs = { rl.getResourceName() };
      final CoreProgressDialog  progressDlg = new CoreProgressDialog( _i18N.getString( "OpenResourceLink_ProgressDLG_Title" )
                                                                    , _i18N.getString( "OpenResourceLink_ProgressDLG_Message", msgArgs )
                                                                    , "", 1, parent, true );
      // The dialog is shown before the lookup because both the reader lookup and the show event
      // report progress to it.
      progressDlg.showDialog( 0, true, 1 );
      GetResourceReaderViaHeuristicRepEvt  grrRep = null;
      
      try{
         final ResourceReference       resRef = rl.getResourceReferenceRef();
         
         GetResourceReaderViaHeuristicEvt  grrEvt = new GetResourceReaderViaHeuristicEvt( _thisMod, cmapId, parentNodeId 
                                                                                        , resRef.getServerId(), resRef.getProjectId(), resRef.getResourceId()
                                                                                        , rl.getCachedResourceMIMEType()
                                                                                        , new String[] { rl.getCachedResourceName(), rl.getResourceName() }
                                                                                        , "guest", "guest" // user, pass
                                                                                        , progressDlg );
         try{
            EventSynchronizer evtSync = new EventSynchronizer( _core, _thisMod );
            evtSync.addEventToPost( grrEvt );
            evtSync.addExpectedReplyEvent( new GetResourceReaderViaHeuristicRepEvt() );
            evtSync.setNrExpectedReplies( 1 );
            evtSync.setTimeout( -1 );
            
            evtSync.go( 0, 17 );
            
            grrRep = (GetResourceReaderViaHeuristicRepEvt)evtSync.getReplyEvent();
            
            System.out.println( "***>>>" );
            System.out.println( "***>>> Found Resource Id = " + grrRep._resLocation );
            System.out.println( "***>>>    Name Found = " + grrRep._resourceReader.getResourceInfo().getResourceName() );
         }
         catch( Exception  xcp ){
         }
            
         // grrRep stays null when the synchronized lookup throws, so this branch also covers that
         // case. Codes 6, 25 and 39 choose the folder, server and resource messages; any other
         // code keeps the default.
         if( (grrRep == null) || (grrRep._exception != null) ){
            System.out.println( "***>>> Error Openting Resource Link." );
            // The progress dialog is disposed before the message box on every exit path, including
            // the outer catch.
            progressDlg.dispose();

            String  msg = _i18N.getString( "OpenResourceLink_ErrorDLG_Message_Default", msgArgs );
            
            if( grrRep != null ){
               System.out.println( "***>>>    Exception [" + grrRep._exception.getCode() + "] - " + grrRep._exception.getErrorMsg() );
               switch( grrRep._exception.getCode() ){
                  case  6:
                     msg = _i18N.getString( "OpenResourceLink_ErrorDLG_Message_Folder", msgArgs );
                  break;
                  case  25:
                     msg = _i18N.getString( "OpenResourceLink_ErrorDLG_Message_Server", msgArgs );
                  break;
                  case  39:
                     msg = _i18N.getString( "OpenResourceLink_ErrorDLG_Message_Resource", msgArgs );
                  break;
                  default:
                  break;
               }
            }
            CoreOptionPane.showMessage( parent
                                      , _i18N.getString( "OpenResourceLink_ErrorDLG_Title" ) 
                                      , msg
                                      , 1 );
            System.out.println( "***>>>" );
            return;
         }

         ResourceReference parentMapRef = null;
         if( glr != null ){
            try{
               // Any null in this chain leaves parentMapRef null, and RL_PARENT_MAP_REF is then
               // left out of the view objects.
               ObjectId   resLinkParentId = glr.getGraphicalResourceGroupRef().getGraphicalNodeRef().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId();
               
               parentMapRef = new ResourceReference( cmapId, parentNodeId, resLinkParentId );
            }
            catch( Exception xcp ){
            }
         }
         
         ResourceReader  resReader = grrRep._resourceReader;
         
         //create show resource in event and post it
         
         ShowResourceInWnd_ResReaderEvt  showRe = new ShowResourceInWnd_ResReaderEvt( this );
         showRe.resReader          = resReader;
         showRe.viewHints          = "CMap";
         showRe.progressReporter   = progressDlg;
         
         if( parentMapRef != null ){
            showRe.viewObjects.put( "RL_PARENT_MAP_REF", parentMapRef );
         }
         if( glr != null ){
            showRe.viewObjects.put( "RL_GRAPHICAL_REF", glr );
         
            if( glr.getGraphicalResourceGroupRef() == null ){
               System.out.println( "***>>>" );
               System.out.println( "***>>> Hey the GraphicalResourceLink's GraphicalResourceGroupRef == null." );
               System.out.println( "***>>>" );
            }
            if( (glr.getGraphicalResourceGroupRef() != null) &&
               (glr.getGraphicalResourceGroupRef().getGraphicalNodeRef() != null) ){

               showRe.viewObjects.put( "RL_GRAPHICAL_NODE_PARENT", glr.getGraphicalResourceGroupRef().getGraphicalNodeRef() ); 
            }
            else{
               System.out.println( "***>>>" );
               System.out.println( "***>>> Hey the GraphicalResourceGroup's GraphicalNodeRef == null." );
               System.out.println( "***>>>" );
            }
         }
         
         System.out.println( "***>>>" );
         System.out.println( "***>>> Posting the ShowResInWndEvt. Begin" );
         System.out.println( "***>>>" );
         
         EventSynchronizer evtSync = new EventSynchronizer( _core, this );
         evtSync.addEventToPost( showRe );
         evtSync.addExpectedReplyEvent( new ResourceWndShownEvt() );
         evtSync.setNrExpectedReplies( 1 );
         evtSync.setTimeout( -1 );
            
         evtSync.go( 0, 17 );
         
         System.out.println( "***>>>" );
         System.out.println( "***>>> Posting the ShowResInWndEvt.  End" );
         System.out.println( "***>>>" );
            
         ResourceWndShownEvt  showReRep = (ResourceWndShownEvt)evtSync.getReplyEvent();
         
         progressDlg.dispose();
         
         if( showReRep._xcp != null ){
            System.out.println( "***>>>" );
            System.out.println( "***>>> ERROR opening resourceWindow. " );
            System.out.println( "***>>>" );
            
            String  errorMsg = _i18N.getString( "OpenResourceLink_ErrorDLG_Message_Default", msgArgs );
            if( showReRep._xcp instanceof GenericXcp ){
               GenericXcp xcp = (GenericXcp)showReRep._xcp;
               
               System.out.println( "***>>>    Exception [" + xcp.getCode() + "]" );
            }
            CoreOptionPane.showMessage( parent
                                      , _i18N.getString( "OpenResourceLink_ErrorDLG_Title" ) 
                                      , errorMsg
                                      , 1 );
            System.out.println( "***>>>" );
            return;
         }
         
         // Centering and selecting only happen when a window came back and was made visible.
         if( (showReRep.resWnd != null) && showRe._bSetVisible ){
             showReRep.resWnd.toFront();
            
             //wait until the resource window is showing
             //before going forward

             while( !showReRep.resWnd.isShowing() ){
                // Polls every 10 ms; interruptions are ignored and polling goes on.
                try{ Thread.sleep( 10 ); } catch( InterruptedException ioe ){}
             }

             //ATTEMPT TO PLACE THE CANVAS VIEWPORT in focus on
             //the neighborhood of the concept with the positional clue
             
             Object    posClueObj = rl.get( "_positionalClue" );
             if( (posClueObj != null) && (posClueObj instanceof ObjectId) ){
                ObjectId  posClue = (ObjectId)posClueObj;
                
                System.out.println( "***>>>" );
                System.out.println( "***>>> Got a positional clue: " + posClue.toString() );

                // The shown window must implement CMapComponentWndInterface here. Otherwise the
                // cast throws into the outer catch.
                CMapComponent  targetCmapComp = ((CMapComponentWndInterface)showReRep.resWnd).getCMapComponentInFocus();
                
                Node  targetNode = null;
                
                // The clue is looked up as a concept first and then as a linking phrase.
                try{ targetNode = targetCmapComp.getGraphicalConceptMapRef().getConceptMapRef().getConceptRef( posClue ); }catch( Exception e ){}

                if( targetNode == null ){
                   try{ targetNode = targetCmapComp.getGraphicalConceptMapRef().getConceptMapRef().getLinkingPhraseRef( posClue ); }catch( Exception e ){}
                }
                
                GraphicalNode targetGNode = null;
                
                if( targetNode != null ){
                   System.out.println( "***>>>  Okay found the Node: " + targetNode.getLabel() );
                   
                   try{
                      targetGNode = (GraphicalNode)targetNode.getGraphicalRepRef( targetCmapComp.getGraphicalConceptMapRef().getId() );
                      CMapCenterViewPortEvt  centerVP = new CMapCenterViewPortEvt( this, targetCmapComp, targetGNode.getX(), targetGNode.getY() );
                      _core.postModuleEvt( centerVP );

                      //remove any currently selected objects
                      CMapDeselectAllEntitiesEvt  deselectEnts = new CMapDeselectAllEntitiesEvt( this );
                      deselectEnts._cmapComp = targetCmapComp;
                      _core.postModuleEvt( deselectEnts );
                     
                      CMapSelectConceptEvt        selectCpt    = new CMapSelectConceptEvt( this );
                      selectCpt._cmapComp = targetCmapComp;
                      selectCpt._ge = targetGNode;
                      _core.postModuleEvt( selectCpt );
                   }
                   catch( Exception xcp ){
                      xcp.printStackTrace();
                   }   
                }
                else{
                   System.out.println( "***>>>      Did not find the node!!!" );
                }
                System.out.println( "***>>>" );
             }
          }
         
         
         // An update is offered only if the user has not declined before and a resource, a
         // reference and a graphical link are all present.
         ResourceInfo      gReslRI       = grrRep._resourceReader.getResourceInfo();

         //offer to update the link only if the user has not declined before
         //and the resource found differs from the one the link refers to

         boolean  bentertainTheIdea = true;
         if( rl.getTrans( "DO_NOT_ASK_AGAIN" ) != null ){
            bentertainTheIdea = false;
         }
         if( gReslRI == null ){
            bentertainTheIdea = false;
         }
         if( resRef == null ){
            bentertainTheIdea = false;
         }
         if( glr == null ){
            bentertainTheIdea = false;
         }
         
         if( bentertainTheIdea ){
            // If the found resource has the same server and resource id as the link, the link
            // already points to it and no update is offered. Project ids are not compared.
            if( gReslRI.getCachedServerId().equals( resRef.getServerId() ) &&  gReslRI.getResourceId().equals( resRef.getResourceId() ) ){
               bentertainTheIdea = false;
            }
         }
         
         ObjectId finalLinkReconciliationIte = null;
         // The offer needs the parent to be a concept-map window whose map carries a lock token. A
         // token that is not a LockToken passes unchecked.
         if( bentertainTheIdea && (parent instanceof CMapComponentWndInterface) ){
            CMapComponent  target = ((CMapComponentWndInterface)parent).getCMapComponentInFocus();
            GraphicalConceptMap  gcm      =  target.getGraphicalConceptMapRef();
            Object trans =  gcm.getConceptMapRef().getResourceInfoRef().getTrans( "CMVM_LOCK_TOKEN" );
            
            bentertainTheIdea = ( trans != null );
            
            //a lock token must carry unrestricted lock info
            if( bentertainTheIdea ){
               if( trans instanceof LockToken ){
                  LockToken   lt = (LockToken)trans;
                     
                  // A LockToken with no lock info, or with restricted lock info, blocks the offer.
                  if( (lt.getLockInfo() == null) || lt.getLockInfo().isRestricted() ){
                     bentertainTheIdea = false;
                  }
               }
            }
            if( bentertainTheIdea ){

               String[]  buttons = { _i18N.getString( "UpdateResLink_Dialog_Yes" )
                                   , _i18N.getString( "UpdateResLink_Dialog_No" ) };
            
               CoreWnd     targetParent = parent;
               // When the resource window was shown, the question is parented to it so it appears
               // over that window.
               if( (showReRep.resWnd != null) && showRe._bSetVisible ){
                  targetParent = showReRep.resWnd;
               }
               int   ans =  CoreOptionPane.showMessage( targetParent      
                                                      , _i18N.getString( "UpdateResLink_Dialog_Title" )
                                                      , _i18N.getString( "UpdateResLink_Dialog_Text" )
                                                      , buttons
                                                      , buttons[0]
                                                      , 2 );
               // if choose to fix up the link

               if( ans == 0 ){
                  ResourceReference  newResLinkResRef = new ResourceReference( gReslRI.getCachedServerId(), gReslRI.getCachedProjectId(), gReslRI.getResourceId() );
                  
                  GetFolderPathToResourceEvt  gftrPath = new GetFolderPathToResourceEvt( _thisMod, newResLinkResRef.getServerId(), newResLinkResRef.getProjectId(), newResLinkResRef.getResourceId(), "guest", "guest" );
                  // The synchronizer is reset before it is reused for the folder-path request.
                  evtSync.reset();
                  evtSync.addEventToPost( gftrPath );
                  evtSync.addExpectedReplyEvent( new GetFolderPathToResourceRepEvt() );
                  evtSync.setNrExpectedReplies( 1 );
                  evtSync.setTimeout( -1 );
                  
                  evtSync.go( 0, 17 );

                  GetFolderPathToResourceRepEvt gftrRep = (GetFolderPathToResourceRepEvt)evtSync.getReplyEvent();
                                                      
                  ResourceLink  newRL = new ResourceLink( newResLinkResRef
                                                        , rl.getResourceName(), rl.getResourceDescription()
                                                        , rl.getCachedResourceName()
                                                        , gReslRI.getResourceMIMETypeRef(), gftrRep._folderPath ) ;
                  GraphicalResourceGroup  targetGrg = glr.getGraphicalResourceGroupRef();
                  // The replacement keeps the old link's MIME type ref and group, and it is
                  // registered under the same map as the editor in focus.
                  GraphicalResourceLink   newGRL    = new GraphicalResourceLink( newRL, glr.getMIMETypeRef() );
                     newGRL.setGraphicalResourceGroupRef( targetGrg );
                     newRL.addGraphicalRepRef( gcm, newGRL );
                  
                  finalLinkReconciliationIte = new ObjectId();
                  
                  // The new link is added to the same group before the old one is deleted. Both
                  // events share one fresh action id.
                  CMapAddResourceLinkEvt  crle  =  new CMapAddResourceLinkEvt( _thisMod );
                     crle._actionId = finalLinkReconciliationIte;
                     crle._cmapComp = target;
                     crle._ge = newGRL;
                     crle._geAddTo = targetGrg;
                     // Transient only if the node holds this group as a transient resource group.
                     crle._bTransient = targetGrg.getGraphicalNodeRef().getNodeRef().containsTransientResourceGroup( targetGrg.getEntityRef().getId() );
                  try{
                     _core.postModuleEvt( crle );
                  }
                  catch( Exception xcp ){
                     xcp.printStackTrace();
                  }

                  CMapDeleteResourceLinkEvt  cmdrle  =  new CMapDeleteResourceLinkEvt( _thisMod );
                     cmdrle._actionId = finalLinkReconciliationIte;
                     cmdrle._cmapComp = target;
                     cmdrle._ge = glr;
                  try{
                     _core.postModuleEvt( cmdrle );
                  }
                  catch( Exception xcp ){
                     xcp.printStackTrace();
                  }
               }
               else{
                  // Any answer other than the first button, closing the dialog included, stores
                  // the flag on the link with putTrans. Later opens of this link then skip the
                  // offer at the DO_NOT_ASK_AGAIN check.
                  rl.putTrans( "DO_NOT_ASK_AGAIN", new Integer( 1 ) );
               }
            }
         }
      }
      catch( Exception  xcp ){
         progressDlg.dispose();
         System.out.println( "stack trace in CMapEditMod::openResource" );
         xcp.printStackTrace();
      }
   }

   
   
   
   /**
    * Builds a link to the given resource, styles it, and adds it to the given group or entity,
    * waiting for the add to finish. A failure reported in the added reply is rethrown to the
    * caller.
    */
   private void addResourceLinkToGraphicalEntity( ResourceInfo    nhRI, GraphicalEntity groupOrEnt, CMapComponent cmapComp )throws Exception{
      ResourceReference   newResLinkResRef = new ResourceReference( nhRI.getCachedServerId(), nhRI.getCachedProjectId(), nhRI.getResourceId() );

      //ask for the folder path to "this" resource link
      GetFolderPathToResourceEvt  gftrPath = new GetFolderPathToResourceEvt( _thisMod, nhRI.getCachedServerId(), nhRI.getCachedProjectId(), nhRI.getResourceId(), "guest", "guest" );
      EventSynchronizer evtSync = new EventSynchronizer( _core, _thisMod );
      evtSync.reset();
      evtSync.addEventToPost( gftrPath );
      evtSync.addExpectedReplyEvent( new GetFolderPathToResourceRepEvt() );
      evtSync.setNrExpectedReplies( 1 );
      evtSync.setTimeout( -1 );
         
      evtSync.go( 0, 17 );

      GetFolderPathToResourceRepEvt gftrRep = (GetFolderPathToResourceRepEvt)evtSync.getReplyEvent();
      
      if( gftrRep._exception != null ){
         gftrRep._exception.printStackTrace();
      }
      // The resource name serves as both the link name and its cached name.
      ResourceLink   rl = new ResourceLink( newResLinkResRef
                                          , nhRI.getResourceName(), nhRI.getResourceDescription()
                                          , nhRI.getResourceName()
                                          , nhRI.getResourceMIMETypeRef(), gftrRep._folderPath ) ;
      GraphicalResourceLink   glr = new GraphicalResourceLink( rl, nhRI.getResourceMIMETypeRef() );
      
      //..................................................
      //...........   set up style sheet for the new link
      //..................................................
  
      //   the following sections merge the
      //    1)   latest-changes style sheet of the map (if enabled) or the default style sheet
      //    2)   the default named style sheet of this concept-map (if any)

      StyleSheet     glrStyle = new StyleSheet();
      StyleSheet     ovStyle  = null;
      StyleSheet     namedStyle = null;
      try{
         if( _epp._bUseLatestChanges ){
            ovStyle  = cmapComp.getGraphicalConceptMapRef().getLatestChangesStyleSheet();
         }
         namedStyle = cmapComp.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
      }
      catch( Exception xcp ){}
      // Any failure above, including a missing preferences panel, leaves the override sheet null,
      // and the editor default is used instead.
      ovStyle = (ovStyle==null)?(CMapEditPreferencesPanel._defaultStyleSheet):(ovStyle);
         
      //.................... Base Style Sheet ......................
      String  key = null;
      // Copies only keys the override sheet defines itself, not inherited ones, and then parents
      // the copy to the override sheet's parent so inherited values still resolve. If no key
      // matches, the loop body never runs and no parent is set here.
      Enumeration  ke = ovStyle.getAllKeysStartingWith( "nlk.base.GraphicalResourceLink." );
      while( ke.hasMoreElements() ){
         key = (String)ke.nextElement();

         StyleSheet   containingStyleSheet = ovStyle.getStyleSheetContainingKey( key );
         if( containingStyleSheet == ovStyle ){
            Object       value = ovStyle.get( key );
            if( value != null ){
               glrStyle.put( key, value );
            }
         }
         
         glrStyle.setParent( ovStyle.getParent() );
      }
      
      //............ Named Style Sheet (for this concept-map) Style Sheet .............  
      if( namedStyle != null ){
         
         //remove keys the named style sheet defines
         
         ke = namedStyle.getAllKeysStartingWith( "nlk.base.GraphicalResourceLink." );
         // Removes the copied base keys the named sheet also defines, so that lookups for them
         // fall through to the named sheet set as parent. For example, a key present in both
         // sheets ends up resolved from the named sheet.
         while( ke.hasMoreElements() ){
            key = (String)ke.nextElement();
            
            glrStyle.remove( key );
         }
         glrStyle.setParent( namedStyle );
      }
      glr.setStyleSheet( glrStyle );
       
      rl.addGraphicalRepRef( cmapComp.getGraphicalConceptMapRef(), glr );

      
      CMapAddResourceLinkEvt crle = new CMapAddResourceLinkEvt( _thisMod );
      // Transience follows the link's cached MIME type.
      crle._bTransient = isRegisteredTransientResourceLinkMT( rl.getCachedResourceMIMEType() );
      crle._geAddTo = groupOrEnt;
      crle._ge = glr;
      crle._cmapComp = cmapComp;
      
      evtSync.reset();
      evtSync.addEventToPost( crle );
      evtSync.addExpectedReplyEvent( new CMapResourceLinkAddedEvt() );
      evtSync.setNrExpectedReplies( 1 );
      evtSync.setTimeout( -1 );
      evtSync.go( 0, 17 );
                  
      CMapResourceLinkAddedEvt rlad = (CMapResourceLinkAddedEvt)evtSync.getReplyEvent();
      if( rlad._xcp != null ){
         throw rlad._xcp;
      }
   }
   
   /**
    * Same as the full form, with no extra style sheet and -1 for width and height.
    */
   public GraphicalConcept createGraphicalConcept( CMapComponent cmpComp, String label, Point initPos, ObjectId actionId  ){
      return createGraphicalConcept( cmpComp, label, initPos, actionId, null, -1, -1 );
   }
   /**
    * Builds a concept styled from the base, named and extra sheets, places it near initPos, and
    * posts its add event. The concept is returned even if placing or posting fails.
    */
   public GraphicalConcept createGraphicalConcept( CMapComponent cmpComp, String label, Point initPos, ObjectId actionId, StyleSheet stylToJointWithCP, int w, int h ){
      //create new concept and layer its style sheet
      //on the style sheets of the cmap.
      Concept          cp = new Concept( label );
      GraphicalConcept gc = new GraphicalConcept( cp );
      
      //   the following sections merge the
      //    1)   latest-changes style sheet of the map (if enabled) or the default style sheet
      //    2)   the default named style sheet of this concept-map (if any)
      //    3)   the given additional style sheet (if any)

      StyleSheet     cpStyle  = new StyleSheet();
      StyleSheet     ovStyle  = null;
      StyleSheet     namedStyle = null;
      try{
         if( _epp._bUseLatestChanges ){
            ovStyle  = cmpComp.getGraphicalConceptMapRef().getLatestChangesStyleSheet();
         }
         namedStyle = cmpComp.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
      }
      catch( Exception xcp ){}
      // Any failure above leaves the override sheet null, and the editor default sheet is used
      // instead.
      ovStyle = (ovStyle==null)?(CMapEditPreferencesPanel._defaultStyleSheet):(ovStyle);
         
      //.................... Base Style Sheet ......................
      String  key = null;
      Enumeration  ke = ovStyle.getAllKeysStartingWith( "nlk.base.GraphicalConcept." );
      while( ke.hasMoreElements() ){
         key = (String)ke.nextElement();
         
         StyleSheet   containingStyleSheet = ovStyle.getStyleSheetContainingKey( key );
         if( containingStyleSheet == ovStyle ){
            Object       value = ovStyle.get( key );
            if( value != null ){
               cpStyle.put( key, value );
            }
         }
         cpStyle.setParent( ovStyle.getParent() );
      }

      
      //............. Optional named style-sheet
      if( namedStyle != null ){
         
         //remove copies of anything that 
         //the named style sheet defines
         ke = namedStyle.getAllKeysStartingWith( "nlk.base.GraphicalConcept." );
         // Keys the named sheet defines are dropped from the copy so that the named sheet, as
         // parent, supplies them.
         while( ke.hasMoreElements() ){
            key = (String)ke.nextElement();
            
            cpStyle.remove( key );
         }
         cpStyle.setParent( namedStyle );
      }
   
      //............... additional init style-sheet ........................
      if( stylToJointWithCP != null ) {
         // All keys of the extra sheet are copied, not only concept keys, and after the removal
         // step, so they override both the base copy and the named sheet. Null values are skipped.
         ke = stylToJointWithCP.getAllKeys();
         while( ke.hasMoreElements() ){
            key = (String)ke.nextElement();
            
            Object value = stylToJointWithCP.get( key );
            if( value != null ){
               cpStyle.put( key, value );
            }
         }
      }

      gc.setStyleSheet( cpStyle );
      
      try{
         
         //keep the concept from reaching past the left or top
         //edge when centered on the clicked point
         
         Rectangle   gcBox = gc.getBounds( cmpComp.getDrawingContext() );
         
         // Centers the concept on the click unless its left or top edge would go below 0; then
         // that coordinate becomes half the box size. The 1.0 factor keeps odd sizes exact: width
         // 81 and x 40 gives 40 - 40.5 < 0, so x becomes 81/2 = 40 in int, while x 41 stays 41.
         Point anchorPt = new Point( initPos.x - 1.0 * gcBox.width/2.0 < 0 
                                    ?gcBox.width/2
                                    :initPos.x
                                   ,initPos.y - 1.0 * gcBox.height/2.0 < 0
                                    ?gcBox.height/2
                                    :initPos.y  );

         // If the bounds cannot be computed, no position is set here and the concept is still
         // posted.
         gc.setX( anchorPt.x );
         gc.setY( anchorPt.y );
      }
      catch( Exception xcp ){
         System.out.println( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
         xcp.printStackTrace();
      }
      
      // post concept added event
      CMapAddConceptEvt  cace = new CMapAddConceptEvt( _thisMod );
         cace._actionId  = actionId;
         cace._ge  = gc;
         cace._cmapComp  = cmpComp;
      try{
         _core.postModuleEvt( cace );
      }
      catch( Exception xcp ){
         System.out.println( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
         xcp.printStackTrace();
      }
      return gc;
   }
}
