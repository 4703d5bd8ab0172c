package nlk.styleSheets;

import core.base.CoreCnt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Custom slider UI element, with a center tick at 0 which a
 * knob can be dragged about, which then springs back and fires an 
 * event that can be used for dragging things in proportion to 
 * how far from 0 the knob was pulled.
 */
public class StretchSlider extends CoreCnt implements MouseMotionListener, MouseListener
{
	//*********************************************************************
	// Constructor
	//*********************************************************************
	
	public StretchSlider()
	{
		//Fixed slider size
		Dimension sliderSize = new Dimension (51, 18);

		// The fixed 51x18 size must match the hard-coded pixel positions in the mouse handlers and
		// paintComponent.
		setPreferredSize (sliderSize);
		setMinimumSize (new Dimension (sliderSize));
		setMaximumSize (new Dimension (sliderSize));

		addMouseListener (this);
		addMouseMotionListener (this);

		return;
	}

	//*********************************************************************
	// Actions
	//*********************************************************************

	/**
	 * Add an ActionListener object to the listener list.
	 * @param listener a listener object to be registered
	 */
	public synchronized void addActionListener (ActionListener listener)
	{
	    // Vector is synchronized, and these methods lock the slider as well. fireValueChanged does
	    // not take that lock.
	    _aListeners.add (listener);
	}

	/**
	 * Remove an ActionListener object from the listener list.
	 * @param listener listener object to be removed
	 */
	public synchronized void removeActionListener (ActionListener listener)
	{
	    _aListeners.remove (listener);
	}

	/**
	 * Get slider position.
	 * @return int	 slider position
	 */
	public int getSliderPos()
	{
		return _iSliderPos;
	}

	//*********************************************************************
	// Listeners
	//*********************************************************************
	
	// Fire an actionPerformed event to all of the registered
	// ActionListeners.
	protected void fireValueChanged (ActionEvent evt)
	{
		// Lets go through the ActionListeners first...
		Enumeration listeners = _aListeners.elements();
		// Listeners run in the order they were added. A listener added or removed during this loop
		// can break the enumeration.
		while (listeners.hasMoreElements())
		{	ActionListener next = (ActionListener) listeners.nextElement();
			next.actionPerformed (evt);
		}
		return;
	}

	// The list of ActionListeners.
	transient Vector _aListeners = new Vector(1);

	//*********************************************************************
	// Properties
	//*********************************************************************
	
	protected int _iSliderPos = 0;
		
    //*********************************************************************
    // Constants 
    //*********************************************************************

	/**
	 * Tag to use for the dragging event. Helps differentiate this event
	 * from other possible events sent to the same object.
	 */
	public static final String DRAGGING = "slider_dragging";
	
	/**
	 * Action command of the event fired by mouseClicked, with the position at the moment of the
	 * click.
	 */
	public static final String CLICKED = "slider_clicked";
	
	/**
	 * Tag to use for the "finished dragging" event. Helps differentiate 
	 * this event from other possible events sent to the same object.
	 */
	public static final String FINISHED = "slider_finished";
	
	//*********************************************************************
	// Interface:	MouseMotionListener
	//*********************************************************************

	public void mouseDragged (MouseEvent mEvt)
	{
		if (!isEnabled())
			return;
		
		// 23 px is half the usable bar width. The bar starts at 2 px and the centre tick is 1 px
		// further, at 26 px.
		float slidermidpoint = 23;  //midpoint of the slider = 25px from left

		//Determine distance, scaled to range -100 to 100.
		_iSliderPos = (int)(((mEvt.getX() * 1.0) - 2 - slidermidpoint - 1)
								/ slidermidpoint * 100.0);

		//Limit range.  Doing it this way so if dragged outside of the slider,
		//it maxes out.
		if (_iSliderPos > 100) _iSliderPos = 100;
		// Example: x=26 gives 0, x=49 gives 100, and x=3 gives -100. Drags past either end stay at
		// plus or minus 100.
		if (_iSliderPos < -100) _iSliderPos = -100;

		//Fire the actionPerformed (_This + "dragging")
		fireValueChanged (new ActionEvent((Object)this,
							ActionEvent.ACTION_PERFORMED, DRAGGING,
							mEvt.getWhen(), mEvt.getModifiersEx()));

		//Force the slider to paint itself, then return.
		repaint();
		return;
	}

	public void mouseMoved (MouseEvent mEvt)
	{
		return;
	}

	//*********************************************************************
	// Interface:	MouseListener
	//*********************************************************************
	
	public void mouseClicked (MouseEvent mEvt)
	{
		if (!isEnabled())
			return;
		
		float slidermidpoint = 23;  //midpoint of the slider = 25px from left

		//Determine distance, scaled to range -100 to 100.
		_iSliderPos = (int)(((mEvt.getX() * 1.0) - 2 - slidermidpoint - 1)
								/ slidermidpoint * 100.0);

		//Limit range.  Doing it this way so if dragged outside of the slider,
		//it maxes out.
		if (_iSliderPos > 100) _iSliderPos = 100;
		// The position is clamped the same way as in mouseDragged.
		if (_iSliderPos < -100) _iSliderPos = -100;
		
		//Fire the actionPerformed (_This + "clicked")
		fireValueChanged (new ActionEvent((Object)this,
							ActionEvent.ACTION_PERFORMED, CLICKED,
							mEvt.getWhen(), mEvt.getModifiersEx()));

		//Set the slider back to zero.
		_iSliderPos = 0;

		//Force the slider to paint itself, then return.
		repaint();
		
		return;
	}

	public void mouseEntered (MouseEvent mEvt)
	{
		return;
	}

	public void mouseExited (MouseEvent mEvt)
	{
		return;
	}

	/**
	 * A press only moves the knob and fires nothing. The first event comes from dragging or
	 * releasing.
	 */
	public void mousePressed (MouseEvent mEvt)
	{
		if (!isEnabled())
			return;

		float slidermidpoint = 23;  //midpoint of the slider = 25px from left

		//Determine distance, scaled to range -100 to 100.
		_iSliderPos = (int)(((mEvt.getX() * 1.0) - 2 - slidermidpoint - 1)
								/ slidermidpoint * 100.0);

		//Limit range.  Doing it this way so if dragged outside of the slider,
		//it maxes out.
		if (_iSliderPos > 100) _iSliderPos = 100;
		if (_iSliderPos < -100) _iSliderPos = -100;

		//Force the slider to paint itself, then return.
		repaint();
		return;
	}

	/**
	 * FINISHED is fired while _iSliderPos still holds the last value, so listeners can read it
	 * before it snaps back to 0.
	 */
	public void mouseReleased (MouseEvent mEvt)
	{	
		if (!isEnabled())
			return;
		
		//Fire the actionPerformed (_This + "finished")
		fireValueChanged (new ActionEvent((Object)this,
							ActionEvent.ACTION_PERFORMED, FINISHED,
							mEvt.getWhen(), mEvt.getModifiersEx()));

		//Set the slider back to zero.
		_iSliderPos = 0;

		//Force the slider to paint itself, then return.
		repaint();
		return;
	}

	//*********************************************************************
	// Graphics
	//*********************************************************************

	// Paint the main panel
	public void paintComponent (Graphics g)
	{
		Dimension sliderSize = new Dimension (51, 18);
		int vOffset = 7;          //vertical position of the bar
		int offset = 2;
		int slidermidpoint = 23;  //midpoint of the slider = 25px from left
		// Reverses the mouse mapping. Position 0 draws at x=26, and plus or minus 100 draws at
		// x=49 or x=3.
		int knobpos = (int)(offset + slidermidpoint + 1 
				+ (slidermidpoint * (_iSliderPos/100.0)));
		int i;

		//Draw the bar
		if (isEnabled())
		{
			g.setColor (Color.white);
			// The white lines are drawn one pixel below and to the right of the black ones, giving
			// an engraved look. When disabled, only gray lines are drawn.
			g.drawLine (2, vOffset + 1, sliderSize.width - 2, vOffset + 1);
			g.drawLine (knobpos + 1, vOffset - 2, knobpos + 1, vOffset + 4);

			g.setColor (Color.black);
		}
		else
			g.setColor (Color.gray);

		g.drawLine (2, vOffset, sliderSize.width - 2, vOffset);
		g.drawLine (knobpos, vOffset - 3, knobpos, vOffset + 3);

		// Left ticks at x=5,9,13,17,21. The second loop mirrors them at 46 down to 30, leaving the
		// centre free for the knob.
		for (i = 5; i < 25; i += 4)
		{
			if (isEnabled())
			{
				g.setColor (Color.white);
				g.drawLine (i + 1, vOffset + 4, i + 1, vOffset + 7);
				g.setColor (Color.black);
			}
			else
				g.setColor (Color.gray);
			
			g.drawLine (i, vOffset + 3, i, vOffset + 6);
		}

		for (i = 46; i > 26; i -= 4)
		{
			if (isEnabled())
			{
				g.setColor (Color.white);
				g.drawLine (i + 1, vOffset + 4, i + 1, vOffset + 7);
				g.setColor (Color.black);
			}
			else
				g.setColor (Color.gray);
			
			g.drawLine (i, vOffset + 3, i, vOffset + 6);
		}
		
		return;
	}
}
