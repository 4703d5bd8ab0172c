/*
 * Keeps a concept map's propositions, which are chains of connections running from concept to
 * concept through linking phrases, in step with edits to its connections and node text. Each
 * Connection carries a transient Vector under PROP_REF that lists the propositions it belongs to,
 * and each ConceptMap carries its CMapComponent under CMAPCOMP_REF. Both handlers first call
 * checkAndUpdate, which fills these in once per map. They then send the event to connectionAdded,
 * connectionDeleted or one of the reversal helpers, and these post proposition added, deleted or
 * text-modified events through Core. Changes to a map's propositions happen inside
 * synchronized(cm), and initialize must run before addEvtHandlers because both use _core.
 */
package nlk.cmap;

import core.base.Core;
import core.base.Module;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.Proposition;
import nlk.event.cmap.CMapBidirectionalValueChangedEvt;
import nlk.event.cmap.CMapConnectionAddedEvt;
import nlk.event.cmap.CMapConnectionDeletedEvt;
import nlk.event.cmap.CMapConnectionDirectionModifiedEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapPropositionAddedEvt;
import nlk.event.cmap.CMapPropositionDeletedEvt;
import nlk.event.cmap.CMapPropositionTextModifiedEvt;
import nlk.event.cmap.CMapReversedConnectionDirectionEvt;
import nlk.event.cmap.CMapVectorOfEntitiesAddedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.CMapComponent;

/**
 * Keeps the propositions of a concept map in sync with its connections.
 */
public class
    CMapPropositionMod
    implements
        Module
{

    /**
     * Class.forName either returns a class or throws, so the recorder class name is stored only
     * when that class can be loaded. Otherwise _recorderModClassName stays null and
     * handleCMapDSChangedEvt filters nothing.
     */
    public CMapPropositionMod()
    {
        String mhmClassName = "nlk.mapHistory.MapHistoryMod";

        try {
            if(Class.forName(mhmClassName) != null) {
                _recorderModClassName = mhmClassName;
            }
        } catch(Exception any) {
            System.out.println("CMapPropositionMod::"
                    + " MapHistoryMod"
                    + " NOT FOUND!"
                    );
        }
    }


    public void
    addDSInstances() throws Exception
    {
    }


    public void
    preliminaryCleanup() throws Exception
    {
    }


    public void
    finalCleanup()
    {
    }


    public void
    getFromCore() throws Exception
    {
    }


    public void
    registerDSTypes() throws Exception
    {
    }


    public void
    initCompleted()
    {
    }



    /**
     * Initialization of the module.
     *
     * @param core object to talk to the Core.
     */
    public void initialize(Core core)
        throws Exception
    {
        // Every registration and posted event goes through this reference, so this must run before
        // addEvtHandlers or any event arrives.
        _core = core;
    }


    /**
     *
     * Determines if it is ok to terminate this module.
     *
     */
    public boolean
    okToTerminate()
    {
        // Termination is always allowed; the only state kept is transient properties on maps and
        // connections.
        return true;
    }


    public void
    registerPopupTypes()
        throws Exception
    {
    }



    /**
     *
     * Returns e-mail address of author.
     *
     */
    public String
    getAuthorAddress()
    {
        return "cmap-dev@mail.example";
    }


    public String
    getDescription()
    {
        return "CMapPropositionMod";
    }


    /**
     * Return this objects name in String form.
     */
    @Override
    public String
    getName()
    {
        return "CMapPropositionMod";
    }




    /**
     *
     * Returns version of this module.
     *
     */
    public String
    getVersion()
    {
        return "$Revision: 1.20 $";
    }

    public void
    addMenus() throws Exception
    {
    }


    /**
     * Adds event handlers to the EventHandler Module for all events
     * that this module is interested in.
     */
    public void
    addEvtHandlers() throws Exception
    {
        // The handler is passed as a string, so it has to stay in step with the method's name. The
        // last argument is 1 for the four structural events and 2 for the direction and text
        // events; its meaning is defined by Core.
        _core.registerForModuleEvt(
                    this,
                    new CMapConnectionAddedEvt(),
                    this,
                    "handleCMapDSChangedEvt",
                    1
                    );

        _core.registerForModuleEvt(
                    this,
                    new CMapConnectionDeletedEvt(),
                    this,
                    "handleCMapDSChangedEvt",
                    1
                    );

        _core.registerForModuleEvt(
                    this,
                    new CMapVectorOfEntitiesAddedEvt(),
                    this,
                    "handleCMapDSChangedEvt",
                    1
                    );

        _core.registerForModuleEvt(
                    this,
                    new CMapVectorOfEntitiesDeletedEvt(),
                    this,
                    "handleCMapDSChangedEvt",
                    1
                    );

        // Direction changes go to their own handler because they rebuild propositions instead of
        // adding or removing them.
        _core.registerForModuleEvt(
                    this,
                    new CMapConnectionDirectionModifiedEvt(),
                    this,
                    "handleCMapConnectionDirectionModifiedEvt",
                    2
                    );

        // Text edits share the general handler, which picks them out with its final instanceof
        // branch.
        _core.registerForModuleEvt(
                    this,
                    new CMapEntityTextModifiedEvt(),
                    this,
                    "handleCMapDSChangedEvt",
                    2
                    );
    }





    /**
     * Ignores events raised by the history recorder module. For any other event it seeds the map
     * once through checkAndUpdate, then handles the event by its concrete type: added or deleted
     * connections, whether single or in a vector, and node text edits. Any other subtype is only
     * seeded.
     */
    public void
    handleCMapDSChangedEvt(CMapDSChangedEvt evt)
    {
        Module originatingModule = evt.getOriginatingModule();

        // The match is on the originating module's class name. An event with no originating
        // module, or any event when the recorder class was not found, is processed normally.
        if(
                originatingModule != null
                && _recorderModClassName != null
                && _recorderModClassName.equals(
                        originatingModule.getClass().getName()
                        )
                ) {
            return; // return if history problem recording
        }

        CMapComponent cmapComp = evt._cmapComp;
        // This has to come before the branches below, which read and extend the PROP_REF lists and
        // read the map's CMAPCOMP_REF when posting events.
        checkAndUpdate(cmapComp, cmapComp.getGraphicalConceptMapRef().getConceptMapRef());

        // one of the following should match always, but if it doesn't we'll ignore it.

        if(evt instanceof CMapConnectionAddedEvt) {
            connectionAdded(
                    ((GraphicalConnection)evt._ge).getConnectionRef()
                    );
        } else if(evt instanceof CMapConnectionDeletedEvt) {
            connectionDeleted(
                    ((GraphicalConnection)evt._ge).getConnectionRef()
                    );
        } else if(evt instanceof CMapVectorOfEntitiesDeletedEvt) {
            CMapVectorOfEntitiesDeletedEvt vodEvt = (CMapVectorOfEntitiesDeletedEvt)evt;
            // A deleted-entities event with no vector does nothing beyond the seeding above; the
            // added-entities branch has no such guard.
            if(vodEvt.getEntities() == null) {
                return;
            }
            Enumeration gel = vodEvt.getEntities().elements();
            while(gel.hasMoreElements()) {
                GraphicalEntity ge = (GraphicalEntity)gel.nextElement();
                // Only connections change propositions, so nodes in the vector are skipped here.
                if(ge instanceof GraphicalConnection) {
                    connectionDeleted(
                            (Connection)ge.getEntityRef()
                            );
                }
            }

        } else if(evt instanceof CMapVectorOfEntitiesAddedEvt) {
            CMapVectorOfEntitiesAddedEvt voaEvt = (CMapVectorOfEntitiesAddedEvt)evt;
            Enumeration gel = voaEvt.getEntities().elements();
            while(gel.hasMoreElements()) {
                GraphicalEntity ge = (GraphicalEntity)gel.nextElement();
                if(ge instanceof GraphicalConnection) {
                    connectionAdded(
                            (Connection)ge.getEntityRef()
                            );
                }
            }

        } else if(evt instanceof CMapEntityTextModifiedEvt) {
            // Only node text matters: every proposition through any connection of the renamed node
            // gets a text-modified event. A text edit on a non-Node entity posts nothing.
            Entity modent = evt._ge.getEntityRef();
            if(modent instanceof Node) {
                Vector effectedProps = getPropositionsContaining(
                        (Node)modent
                        );
                reportPropositionsTextChanged(effectedProps);
            }
        }
    }



    public void
    handleCMapConnectionDirectionModifiedEvt(
            CMapConnectionDirectionModifiedEvt evt
            )
    {

        // Seeds the map as the other handler does, so both reversal helpers can rely on PROP_REF
        // lists being present.
        CMapComponent cmapComp = evt._cmapComp;
        checkAndUpdate(cmapComp, cmapComp.getGraphicalConceptMapRef().getConceptMapRef());

        // Reversing a linking phrase flips every proposition through it. Reversing one connection
        // instead drops and recomputes the propositions of that connection.
        if(evt instanceof CMapReversedConnectionDirectionEvt) {
            if(evt._ge instanceof GraphicalLinkingPhrase) {
                reversedLinkingPhraseConnectionsDirection(
                        ((GraphicalLinkingPhrase)evt._ge).getLinkingPhraseRef(),
                        cmapComp
                        );
            } else if(evt._ge instanceof GraphicalConnection) {
                reversedConnectionDirection(
                        ((GraphicalConnection)evt._ge).getConnectionRef(),
                        cmapComp
                        );
            } else {
                System.out.println(
                        "CMapReversedConnectionDirectionEvt UNESPECTED TYPE !!!!!!! "
                        );
            }
        } else if(evt instanceof CMapBidirectionalValueChangedEvt) {
            // Not implemented
            System.out.println(
                    "[CMapPropositionMod] "
                    + "CMapBidirectionalValueChangedEvt !!!!!!!"
                    + " [NOT IMPLEMENTED YET ...] <<<<<<"
                    );
        }

    }




    /**
     * Collects the union of the PROP_REF lists of a node's incoming and then outgoing connections,
     * keeping first-seen order and dropping repeats by Vector.contains. Example: incoming c1 holds
     * [P1,P2] and outgoing c2 holds [P2,P3], so the result is [P1,P2,P3]. Connections with no list
     * add nothing, and a node with no connections yields an empty Vector.
     */
    protected static Vector
    getPropositionsContaining(Node modent)
    {
        Vector props = new Vector(10,10);
        Vector moreProps = null;
        Object p = null;

        for(Enumeration ice = modent.getIncomingConnectionRefs();
                ice.hasMoreElements();) {
            if(
                    null
                    != (
                        moreProps = (Vector)(
                            (Connection)ice.nextElement())
                            .getTrans(PROP_REF)
                        )
                    ) {
                for(int ii = 0; ii < moreProps.size(); ii++) {
                    p = moreProps.elementAt(ii);
                    if(!props.contains(p)) {
                        props.add(p);
                    }

                }
            }
        }

        for(Enumeration oce = modent.getOutgoingConnectionRefs();
                oce.hasMoreElements();) {
            if(
                    null
                    != (
                        moreProps = (Vector)(
                            (Connection)oce.nextElement())
                            .getTrans(PROP_REF)
                        )
                    ) {
                for(int ii = 0; ii < moreProps.size(); ii++) {
                    p = moreProps.elementAt(ii);
                    if(!props.contains(p)) {
                        props.add(p);
                    }

                }
            }
        }

        return props;

    }



    /**
     * Builds a proposition from o's connections in reverse order by inserting each at index 0, so
     * [c1,c2,c3] becomes [c3,c2,c1]. It takes o out of each connection's PROP_REF list and adds
     * the new proposition to those lists. Returns null if the Proposition constructor rejects the
     * vector, and by then o has already been taken out of the lists.
     */
    protected static Proposition
    reverseProposition(Proposition o)
    {

        Vector reversedConnections = new Vector();
        Connection oc = null;
        Vector p;

        for(Enumeration ce = o.getConnectionRefs();
                ce.hasMoreElements();) {
            oc = (Connection)ce.nextElement();
            reversedConnections.add(0, oc);

            // Update original connections for this proposition
            if((p = (Vector)oc.getTrans(PROP_REF)) != null) {
                // Only the entry for o is removed from the PROP_REF list of each connection.
                // Entries for other propositions stay.
                p.remove(o);
            } else {
                // Makes sure every connection has a list, because the second loop adds to p
                // without a null check.
                oc.putTrans(PROP_REF, new Vector());
            }
        }
        Proposition reversedProposition = null;

        try {
            reversedProposition = new Proposition(reversedConnections);
            for(Enumeration ce = reversedProposition.getConnectionRefs();
                    ce.hasMoreElements();) {
                p = (Vector)((Connection)ce.nextElement()).getTrans(PROP_REF);
                // The contains check keeps the new proposition from appearing twice when a
                // connection occurs more than once in the chain.
                if(!p.contains(reversedProposition)) {
                    p.add(reversedProposition);
                }
            }
            return reversedProposition;
        } catch(Exception pe) {
            pe.printStackTrace();
        }

        return null;
    }


    /**
     * when a linking phrase direction changes, the connected propositions
     * need to be removed from the concp map and replaced with new propositions
     * (based on the direction)
     */
    protected void
    reversedLinkingPhraseConnectionsDirection(
            LinkingPhrase lp,
            CMapComponent cmapComp
            )
    {

        // Holds the map lock across all removals and re-additions, so other code that locks the
        // same map (connectionAdded, connectionDeleted, reversedConnectionDirection) never sees a
        // half-reversed set.
        ConceptMap cm = lp.getConceptMapRef();
        synchronized(cm) {

            // The affected propositions are collected into a separate Vector before any change,
            // because reverseProposition edits the PROP_REF lists this is built from.
            Vector effectedProps = getPropositionsContaining(lp);

            Enumeration pe = effectedProps.elements();
            Proposition origProp = null;
            Proposition reversedProp = null;

            while(pe.hasMoreElements()) {
                origProp = (Proposition)pe.nextElement();

                // delete old proposition
                try {
                    // If removal throws, no deletion event is posted, but the loop still goes on
                    // to build and add the reversed proposition.
                    cm.removeProposition(
                            origProp.getId()
                            );

                    CMapPropositionDeletedEvt propEvt = new
                        CMapPropositionDeletedEvt();
                    propEvt._prop = origProp;
                    propEvt._cmapComp = cmapComp;

                    try {
                        _core.postModuleEvt(propEvt);
                    } catch(Exception any) {
                        any.printStackTrace();
                    }
                } catch(Exception any) {
                    any.printStackTrace();
                }

                // add reversed proposition
                if((reversedProp = reverseProposition(origProp)) == null) {
                    continue;
                }

                try {
                    // Unlike connectionAdded, this adds without checking containsPropositionRef
                    // first.
                    cm.addPropositionRef(reversedProp);
                    CMapPropositionAddedEvt propEvt = new
                        CMapPropositionAddedEvt();
                    propEvt._prop = reversedProp;
                    propEvt._cmapComp = cmapComp;

                    try {
                        _core.postModuleEvt(propEvt);
                    } catch(Exception any) {
                        any.printStackTrace();
                    }
                } catch(Exception any) {
                    any.printStackTrace();
                }
            }

        }
    }



    /**
     * When a Connection between a Linking Phrase and a Concept changes
     * its reversed state, the propositions that used to contain this connections
     * needs to be removed and reset with the new direction (according to new
     * reversed state).
     */
    protected void
    reversedConnectionDirection(
            Connection c,
            CMapComponent cmapComp
            )
    {

        // Stores cmapComp on the map and takes c's proposition list. connectionDeleted then
        // removes those propositions from the map. Those propositions are also taken out of the
        // lists of every connection they used, and finally connectionAdded recomputes the
        // propositions from c's current endpoints.
        Vector oldProps;
        Vector oldPropsCp;
        ConceptMap cm = c.getConceptMapRef();

        // Set before connectionDeleted and connectionAdded, which both read CMAPCOMP_REF from the
        // map when posting events.
        cm.putTrans(CMAPCOMP_REF, cmapComp);

        synchronized(cm) {

            // Read before connectionDeleted, which detaches this Vector from c through
            // removeTrans; the reference kept here is the only remaining handle on it.
            oldProps = (Vector)c.getTrans(PROP_REF);

            connectionDeleted(c);

            if(oldProps != null) {
                // removeAll works from a copy, leaving oldProps, which is being enumerated, as the
                // fixed list of what to purge.
                oldPropsCp = (Vector)oldProps.clone();
                Enumeration p = oldProps.elements();
                Enumeration ce = null;

                while(p.hasMoreElements()) {
                    ce = ((Proposition)p.nextElement()).getConnectionRefs();
                    while(ce.hasMoreElements()) {
                        Connection c1 = (Connection)ce.nextElement();
                        Vector pv = (Vector)c1.getTrans(PROP_REF);
                        if(pv != null) {
                            // Every old proposition is removed from each member connection's list,
                            // not only the one being enumerated. Example: P over [c0,c], where c0
                            // holds [P,Q] and Q is not among c's old propositions, leaves c0 with
                            // [Q].
                            pv.removeAll(oldPropsCp);
                        }
                    }
                }

                // now we now that c has no propositions associated to it
                // remove old propositions vector
                oldProps.clear();

            }

            // Recomputes propositions from the connection's endpoints as they now stand, which is
            // what gives the new direction.
            connectionAdded(c);
        }

    }



    /**
     * generates an event that reports to all listeners that
     * a set of propositions text has changed.
     */
    protected void
    reportPropositionsTextChanged(Vector effectedProps)
    {

        // Posts one event per proposition. The CMapComponent comes from the proposition's map,
        // where checkAndUpdate or reversedConnectionDirection stored it.
        for(int ii = 0; ii < effectedProps.size(); ii++) {
            Proposition pm = (Proposition)effectedProps.elementAt(ii);

            CMapPropositionTextModifiedEvt evt =
                new CMapPropositionTextModifiedEvt(this);

            evt._prop = pm;
            evt._cmapComp =
                (CMapComponent)(((pm.getConceptMapRef())).getTrans(CMAPCOMP_REF));

            try {
                _core.postModuleEvt(evt);
            } catch(Exception any) {
                any.printStackTrace();
            }
        }

    }


    /**
     * Computes every full path through c with getPropositionsForConnection. Each path that the map
     * does not already contain is added to the map and announced with an event, and is then
     * appended to the PROP_REF list of each of its connections.
     */
    protected void
    connectionAdded(Connection c)
    {

        ConceptMap cm = c.getConceptMapRef();

        CMapComponent cmapComp = (CMapComponent)cm.getTrans(
                CMAPCOMP_REF
                );

        synchronized(cm) {
            Vector cProps = getPropositionsForConnection(c);
            for(int ii = 0; ii < cProps.size(); ii++) {
                Proposition ci = // current proposition
                    (Proposition)cProps.get(ii);

                // A candidate the map already reports as contained is skipped entirely, so no
                // event is posted and no list is touched for it.
                if(!cm.containsPropositionRef(ci)) {
                    try {
                        cm.addPropositionRef(ci);

                        try {
                            CMapPropositionAddedEvt pae = new
                                CMapPropositionAddedEvt(this);
                            pae._prop = ci;
                            pae._cmapComp = cmapComp;
                            // The event is posted before the connections table below is updated,
                            // so listeners run while the PROP_REF lists do not yet include the new
                            // proposition.
                            _core.postModuleEvt(pae);
                        } catch(Exception any) {
                            any.printStackTrace();
                        }

                        // update connections table
                        Vector p; // currently found propositions
                        for(Enumeration ce = ci.getConnectionRefs();
                                ce.hasMoreElements();) {
                            Connection eci =
                                (Connection)ce.nextElement();
                            p = (Vector)eci.getTrans(PROP_REF);
                            // A connection reached here for the first time may have no list yet,
                            // so one is created and stored.
                            if(p == null) {
                                p = new Vector();
                                eci.putTrans(PROP_REF, p);
                            }

                            // Appended without a duplicate check.
                            p.add(ci);

                        }

                    } catch(DuplicateElementXcp de) {
                        de.printStackTrace();
                    } catch(InvalidParameterXcp ie) {
                        ie.printStackTrace();
                    }
                }
            }
        }

    }





    /**
     * Detaches c's PROP_REF list and removes each proposition in it from the map, posting a
     * deletion event for each. The propositions' other connections keep them in their own lists;
     * this method does not touch those.
     */
    protected void
    connectionDeleted(Connection c)
    {

        Vector relatedProps = (Vector)c.removeTrans(PROP_REF);

        // Without a list or with an empty one there is nothing to remove, and the map lock is not
        // taken.
        if(relatedProps == null || relatedProps.isEmpty()) {
            return;
        }

        ConceptMap cm = c.getConceptMapRef();
        synchronized(cm) {
            CMapComponent cmapComp =
                (CMapComponent)cm.getTrans(
                        CMAPCOMP_REF
                        );


            Proposition oProp;
            // A proposition already missing from the map makes removeProposition throw
            // ItemNotFoundXcp, which is caught below, so that one gets no deletion event.
            for(int rpi = 0; rpi < relatedProps.size(); rpi++) {
                oProp = (Proposition)relatedProps.elementAt(rpi);
                try {
                    cm.removeProposition(
                            oProp.getId()
                            );

                    try {
                        CMapPropositionDeletedEvt pde = new
                            CMapPropositionDeletedEvt(this);
                        pde._prop = oProp;
                        pde._cmapComp = cmapComp;
                        _core.postModuleEvt(pde);
                    } catch(Exception any) {
                        any.printStackTrace();
                    }

                } catch(ItemNotFoundXcp ie) {
                    // ignored
                }
            }

        }
    }




    /**
     * Builds every concept-to-concept chain that passes through c, using the outgoing path trees
     * of its second node and the incoming path trees of its first. Concept to concept gives a
     * single one-connection proposition. Concept to linking phrase puts c in front of each
     * outgoing path, and linking phrase to concept appends c to each incoming path. Linking phrase
     * to linking phrase joins every incoming path with every outgoing one. Other node type pairs
     * give an empty Vector.
     */
    protected static Vector
    getPropositionsForConnection(Connection c)
    {

        Node fnr = c.getFirstNodeRef(); // first node ref
        Node snr = c.getSecondNodeRef(); // second node ref

        Vector props = new Vector(10, 10);
        Vector preTree = null;
        Vector postTree = null;


        ConceptMap cm = c.getConceptMapRef();

        if(fnr instanceof Concept) { // is first node of connection a Concept?
            if(snr instanceof Concept) { // yes it is, is he otherone a Concept too?

                // def proposition:

                try {
                    Proposition cp =
                        new Proposition();
                    cp.addConnectionRef(c);
                    props.add(cp);
                } catch(InvalidParameterXcp ie) {
                    ie.printStackTrace();
                }

            } else if(snr instanceof LinkingPhrase) { // no it's not, Is it a LinkingPhrase?

                // def propositions for all the posible outgoing connections

                postTree = cm.getOutgoingConnectionsTreeVector(snr);

                for(int ii = 0; ii < postTree.size(); ii++) {
                    Vector cv = (Vector)postTree.elementAt(ii);
                    // Each outgoing path vector is used only once here, so it is extended in place
                    // instead of copied.
                    cv.add(0, c);
                    try {
                        props.add(new Proposition(cv));
                    } catch(InvalidParameterXcp ie) {
                        ie.printStackTrace();
                    }
                }

            }
        } else if(fnr instanceof LinkingPhrase) {

            preTree = cm.getIncomingConnectionsTreeVector(fnr);

            if(snr instanceof Concept) {

                for(int ii = 0; ii < preTree.size(); ii++) {
                    Vector cv = (Vector)preTree.elementAt(ii);
                    // Same as above for incoming paths: each is used once, so c is appended in
                    // place.
                    cv.add(c);
                    try {
                        props.add(new Proposition(cv));
                    } catch(InvalidParameterXcp ie) {
                        ie.printStackTrace();
                    }
                }

            } else if(snr instanceof LinkingPhrase) {

                // connectorNodes is a LinkingPhrase [fn-connectionNodes-sn]
                // see two previous comment lines
                // have to get all possible paths for this connection

                postTree = cm.getOutgoingConnectionsTreeVector(snr);

                // The count is the product of the two trees' sizes. For example, 2 incoming paths
                // and 3 outgoing ones give 6 propositions, and an empty tree on either side gives
                // none.
                for(int ii = 0; ii < preTree.size(); ii++) {
                    for(int jj = 0; jj < postTree.size(); jj++) {
                        // each path combination needs its own copy of the incoming path
                        Vector cv = new Vector((Vector)preTree.elementAt(ii));
                        cv.add(c);
                        // addAll copies the outgoing path's elements into the new vector, so
                        // postTree entries stay unchanged for the next ii.
                        cv.addAll((Vector)postTree.elementAt(jj));
                        try {
                            props.add(new Proposition(cv));
                        } catch(InvalidParameterXcp ie) {
                            ie.printStackTrace();
                        }
                    }
                }
            }
        }

        return props;
    }



    /**
     * used for debugging purposes
     */
    protected void
    dumpPropositions(ConceptMap cm)
    {
        // A null map prints nothing, not even the header.
        if(cm == null) {
            return;
        }
        System.out.println(">>> Proposition List >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        Enumeration pe = cm.getPropositionRefs();
        StringBuffer sb = null;
        while(pe.hasMoreElements()) {
            Proposition prop = (Proposition)pe.nextElement();

            Node[] nodes =
                prop.getNodes();

            // Each line is the proposition id, a tab, then the node labels in brackets separated
            // by tabs, with whitespace runs squeezed to one space. Example: nodes labelled "big\n
            // dog" and "has" print as "[big dog\thas]".
            sb = new StringBuffer(prop.getId().toString() + "\t" + "[");
            for(int nv = 0; nv < nodes.length; nv++) {
                if(nv != 0) {
                    sb.append("\t");
                }
                sb.append(nodes[nv].getLabel().replaceAll("\\s+", " "));
            }
            sb.append("]");

            System.out.println(sb.toString());

        }
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    }



    /**
     * Ensures that every conceptMap that uses this module functionality
     * has the CMAPCOMP_REF property set and that its connections know
     * the propositions they belong to. Runs only once per map.
     */
    private void
    checkAndUpdate(CMapComponent cmapComp, ConceptMap cm)
    {
        // Only the presence of the marker is checked. Once a map is marked, later calls do not
        // replace CMAPCOMP_REF even when given a different cmapComp.
        if(cm.getTrans(CMAPCOMP_REF_CHECK) != null) {
            return; // CMAPCOMP_REF has already been set
        }

        // set (Update) conceptMap CMAPCOMP_REF for further references
        cm.putTrans(CMAPCOMP_REF, cmapComp);
        // Seeds the PROP_REF lists from propositions already in the map, so maps that existed
        // before any event still map their connections to propositions.
        Enumeration pe = cm.getPropositionRefs();
        // foreach proposition...
        while(pe.hasMoreElements()) {
            Proposition prop = (Proposition)pe.nextElement();

            Enumeration ce = prop.getConnectionRefs();
            Vector pl; // proposition List
            Connection c;
            // foreach connection of the current prop...
            while(ce.hasMoreElements()) {
                c = (Connection)ce.nextElement();
                if((pl = (Vector)c.getTrans(PROP_REF)) == null) {
                    pl = new Vector();
                    c.putTrans(PROP_REF, pl);
                }
                // Appended without a duplicate check; the one-time marker is what keeps these
                // lists from being filled twice by this method.
                pl.add(prop);
            }
        }

        // The marker is set only after the lists are filled; only its presence is used, not the
        // Date value.
        cm.putTrans(CMAPCOMP_REF_CHECK, new Date());
    }


    /**
     * Name of the class implementing the Recorder module responsible
     * of undo/redo operations.
     */
    private String _recorderModClassName = null;

    /**
     * Key under which each Connection holds a Vector of the Propositions it belongs to.
     */
    private static final String PROP_REF = "PROP_REF";


    /**
     * Key of the per-map marker that checkAndUpdate sets once it has seeded that map.
     */
    private static final String CMAPCOMP_REF_CHECK = "CMapPropositionMod_Map_Updated";
    /**
     * Key under which a ConceptMap holds the CMapComponent attached to the events posted for it.
     */
    private static final String CMAPCOMP_REF = "CMAPCOMP_REF";



    private static boolean _debug = true;


    /**
     * Our current working Core.
     */
    private Core _core = null;



}
