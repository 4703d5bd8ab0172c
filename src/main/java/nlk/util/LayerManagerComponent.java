/*
 * Keeps a stack of LayerComponent objects in a DefaultListModel, paints them over a white
 * background in list order, and lets one of them act as the event layer that receives focus and
 * decides scrolling. The first layer added becomes the event layer; later moves or deletes can
 * make another layer the event layer. A shared ComponentAdapter on every layer spreads any one
 * layer's new size to all layers and to the shared _compSize. Listeners are told of each added
 * layer. When the component leaves its hierarchy under itself or a CoreFrame, it drops its layers,
 * listeners and adapter.
 */
package nlk.util;

import core.base.CoreFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class LayerManagerComponent extends JComponent implements Scrollable, AncestorListener {
    public LayerManagerComponent() {
        // When any layer is resized, its width and height are copied to every layer and to
        // _compSize, so all layers keep one size.
        _ca = new ComponentAdapter(){
            public void componentResized(ComponentEvent e){
                setAllCompSize(e.getComponent().getSize().width, e.getComponent().getSize().height);
            }
        };

        this.addAncestorListener(this);
    }

    public void setSize(Dimension d){
        setSize((int)d.getWidth(), (int)d.getHeight());
    }

    public void setSize(int width, int height){
        super.setSize(width, height);
    }

    //
    // methods from AncestorListener
    //
    public void ancestorAdded(final AncestorEvent event) {
    }

    public void ancestorRemoved(final AncestorEvent event) {
        // Teardown runs only when the removed ancestor is this component or a CoreFrame; any other
        // ancestor only prints diagnostics.
        if(!event.getAncestor().equals(this) &&
           !(event.getAncestor() instanceof CoreFrame)) {
            System.out.println("|||||||||||||||||||||||||||||||this| "+this);
            System.out.println("|||||||||||||||||||||||||||||||source| "+event.getSource());
            System.out.println("|||||||||||||||||||||||||||||||ancestor| "+event.getAncestor());
        }
        else{
            if (_currentEventLayer != null) {
                _currentEventLayer.removeComponentListener(_ca);
            }
            _currentEventLayer = null;
            _listeners = null;

            _layers.clear();
            _layers = null;
            _ca = null;

            // Unregistering here means later ancestor events are not handled after the state has
            // been released.
            removeAncestorListener(this);
        }
    }

    public void ancestorMoved(final AncestorEvent event) {
    }

    public void paint(Graphics g){
        // Each paint resets the size to _compSize (500x500 until a layer resizes), so any other
        // size set from outside lasts only until the next paint.
        setSize(_compSize);
        setPreferredSize(_compSize);

        g.setColor(Color.white);
        g.fillRect(0,0,getWidth(), getHeight());
        // Must paint the children ourselves, because there
        // is most likely no layout manager.
        paintChildren(g);
        // Now do the border.
        paintBorder(g);
    }

    public void paintChildren(Graphics g){
        // Iterate through the list of LayerComponents and paint them in correct order
        for(int i = 0; i < _layers.size(); i++){
            // Drawing follows the list model, not the Swing child order: index 0 is drawn first,
            // so later layers cover earlier ones, and layers whose paintable flag is off are
            // skipped.
            LayerComponent lc = (LayerComponent)_layers.elementAt(i);
            if (lc.isPaintable()) {
                lc.paint(g);
            }
        }
    }

    public void addLayer(LayerComponent layerComp){
        _layers.addElement(layerComp);
        // The order is the layer's list index at insertion, e.g. the third layer added gets order
        // 2.
        layerComp.setOrder(_layers.indexOf(layerComp));
        // With exactly one entry the new layer is the first one, so it becomes the event layer.
        if (_layers.size() == 1) {
            // This should only be true for the first layer.
            setEventLayer(layerComp);
        }

        // The following is to ensure that the compListener
        // Gets notified of size changes in any component
        // so that when the size changes in a single component
        // all the sizes of all components will be changed to the
        // size of the one for which the event has been fired.
        layerComp.addComponentListener(_ca);

        add(layerComp);
        fireAddLayerEvent(layerComp);
    }

    public void setEventLayer(LayerComponent layer){
        // Clears the event flag on the previous event layer before setting it on the new one, so
        // one layer at a time holds the flag.
        System.out.println("LMC: The current event layer is: "+layer);
        if (this._currentEventLayer != null) {
            this._currentEventLayer.setEventLayer(false);
        }
        this._currentEventLayer = layer;
        _currentEventLayer.setEventLayer(true);
        remove(layer);// Layers are painted in the order in which they are added.
        add(layer, 0); // So make it paint ahead of all the others.
    }

    public LayerComponent getCurrentEventLayer(){
        return this._currentEventLayer;
    }

    public void requestFocus(){
        _currentEventLayer.requestFocus();
    }

    public boolean requestFocus(boolean temp){
        return _currentEventLayer.requestFocus(temp);
    }

    public boolean requestFocusInWindow(){
        return _currentEventLayer.requestFocusInWindow();
    }

    public void setAllCompSize(int width, int height){
        _compSize.width = width;
        _compSize.height = height;
        for(int i = 0; i < _layers.size(); i++){
            ((LayerComponent)_layers.elementAt(i)).setSize(width,height);
        }
        setPreferredSize(_compSize);
    }

    public void deleteLayer(LayerComponent layer) {
        // Only the list model is changed, so paintChildren stops drawing the layer; if layers
        // remain, the first becomes the event layer, and if none remain the event layer is left as
        // it was.
        getLayers().removeElement(layer);
        if (!getLayers().isEmpty()) {
            // Set the first listed layer as the default.
            setEventLayer( (LayerComponent) getLayers().elementAt(0));
        }
        repaint();
    }

    public void moveLayerLower(LayerComponent layer) {
        int currentIndex = getLayers().indexOf(layer);
        // Index 0 is already the lowest layer; otherwise the layer moves one place down, e.g. from
        // 2 to 1, and becomes the event layer.
        if (currentIndex != 0) {
            getLayers().removeElement(layer);
            getLayers().add(currentIndex - 1, layer);
            layer.setOrder(currentIndex);
            setEventLayer(layer);
            repaint();
        }
    }

    public void moveLayerHigher(LayerComponent layer) {
        int currentIndex = getLayers().indexOf(layer);
        // A layer already at the last index is drawn on top and cannot move higher; otherwise it
        // moves one index up.
        if ( currentIndex != getLayers().indexOf(getLayers().lastElement())) {
            getLayers().removeElement(layer);
            getLayers().add(currentIndex + 1, layer);
            layer.setOrder(currentIndex);
            repaint();
        }
    }

    public void setLayerVisible(LayerComponent layer, boolean isVisible) {
        // Hiding uses the paintable flag, so the layer keeps its place in the list while hidden.
        layer.setPaintable(isVisible);
        repaint();
    }

    public DefaultListModel getLayers(){
        return _layers;
    }

    public Dimension getPreferredScrollableViewportSize(){
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect,int orientation, int direction){
        // A unit step is one tenth of the visible extent, e.g. 40 pixels for a 400-pixel-high
        // view; 0 is returned when the event layer is not scrollable.
        if (_currentEventLayer.isScrollable()) {
            switch (orientation){
                case SwingConstants.VERTICAL:
                    return visibleRect.height / 10;
                case SwingConstants.HORIZONTAL:
                    return visibleRect.width / 10;
                default:
                    throw new IllegalArgumentException("Invalid orientation: "+orientation);
            }
        }
        else {
            return 0;
        }
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect,int orientation, int direction){
        // A block step is the whole visible extent, or 0 when the event layer is not scrollable.
        if (_currentEventLayer.isScrollable()) {
            switch (orientation){
                case SwingConstants.VERTICAL:
                    return visibleRect.height;
                case SwingConstants.HORIZONTAL:
                    return visibleRect.width;
                default:
                    throw new IllegalArgumentException("Invalid orientation: "+orientation);
            }
        }
        else {
            return 0;
        }
    }

    public boolean getScrollableTracksViewportWidth(){
        // Returning false keeps the viewport from stretching the component, so scroll bars appear
        // when _compSize is larger than the view.
        return false;
    }

    public boolean getScrollableTracksViewportHeight(){
        return false;
    }

    public synchronized void addLayerManagerListener(LayerManagerListener l) {
        // The listener list is created on first use because it is transient and starts out null.
        if (_listeners == null) {
            _listeners = new java.util.Vector();
        }
        _listeners.addElement(l);
    }

    public synchronized void removeLayerManagerListener(LayerManagerListener l) {
        if (_listeners == null) {
            _listeners = new java.util.Vector();
        }
        _listeners.removeElement(l);
    }

    //** Notifies all registered listeners about the LayerManagerEvent. **//
    protected void fireAddLayerEvent(LayerComponent lc) {
        LayerManagerEvent lME = new LayerManagerEvent(this, true, lc);
        fireLayerManagerEvent(lME);
    }

    protected void fireLayerManagerEvent(LayerManagerEvent evt) {
        java.util.Vector targets;
        if (_listeners == null || _listeners.isEmpty()) {
            return;
        }
        // Copy the listener list so that listeners can be changed while notifying.
        synchronized (this) {
            // The clone is made under the same lock as add and remove, so listeners that register
            // or unregister from inside stateChanged do not change the list being walked.
            targets = (java.util.Vector) _listeners.clone();
        }
        // walk through the listener list and notify all listeners
        for (java.util.Enumeration e = targets.elements(); e.hasMoreElements(); ) {
            LayerManagerListener l = (LayerManagerListener) e.nextElement();
            l.stateChanged(evt);
        }
    }

    ////**    Data Members    **////
    private LayerComponent _currentEventLayer = null;
    /**
     * Position in this model is the drawing order.
     */
    private DefaultListModel _layers = new DefaultListModel();
    private ComponentAdapter _ca;
    /**
     * Shared size for all layers; setAllCompSize changes this object in place, and the same object
     * is passed to setPreferredSize.
     */
    private Dimension _compSize = new Dimension(500, 500);

    //Use a transient event list.. it won't be saved.
    transient private java.util.Vector _listeners;
}
