/*
 * Hand-drawn radio button: a mouse press either asks its HRadioGroup to make it the checked radio
 * or, without a group, toggles it; reset restores the state given by setInitData.
 */
package horst.webwindow.controls;

import horst.webwindow.controls.o2.O2;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

/**
 The individual radio buttons.
 */
public class HRadio extends Component
{
    HRadioGroup group;
	boolean checked;
	boolean initialChecked;
	int padding;

	public HRadio()
	{
		checked = false;
		padding = 2;
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}

   public Dimension getMinimumSize()
   {
	   return getPreferredSize();
   }


   public Dimension getPreferredSize()
   {
     // The default padding of 2 gives 16 by 14 pixels.
     return  new Dimension(14+padding, 14);
  }

	public boolean getState()
	{
		return checked;
	}

	public void paint(Graphics g)
	{
		Dimension d = getSize();
		int h = d.height;
		int bw = 1;
		int sz = 12;
		int x = 0;
		// Centers the 12-pixel circle vertically, e.g. a height of 20 gives y = 4.
		int y = (h - sz) / 2;
		O2.drawCircularBox(g, x, y + 1, sz, true, null);
		g.setColor(Color.white);
		// White disc inset 2 pixels, 8 pixels across.
		g.fillOval(x + bw + bw, y + bw + bw + bw, sz - bw - bw - bw - bw, sz - bw - bw - bw - bw);
		if (checked)
		{
			g.setColor(Color.black);
			// Black dot inset one pixel more, 6 pixels across.
			g.fillOval(x + bw + bw + bw, y + bw + bw + bw + bw, sz - bw - bw - bw - bw - bw - bw, sz - bw - bw - bw - bw - bw - bw);
		}
	}

	protected void processMouseEvent(MouseEvent me)
	{
		// Registered mouse listeners get the event before the state changes.
		super.processMouseEvent(me);
		if (me.getID() == MouseEvent.MOUSE_PRESSED)
		{
			if (group !=null)
			{
			  // A checked radio in a group stays checked when pressed again; only the group's next
			  // pick unchecks it.
			  if (!checked)
			  {
			  group.setCheckedRadio(this);
			  }
			}
			else
			  checked = !checked;

			repaint();
		}
	}

	public void reset()
	{
		checked = initialChecked;
		// The radio checked again becomes its group's checked radio, so the next pick clears it
		if (checked && group != null)
			group.setCheckedRadio(this);
		repaint();
	}

	public void setInitData(boolean state)
	{
		initialChecked = state;
	}

	public void setRadioGroup(HRadioGroup group)
	{
	  this.group = group;
	  // A radio that is checked already becomes its group's checked radio, so a pick clears it
	  if (checked && group != null)
	    group.setCheckedRadio(this);
	}

  public void setState(boolean state)
  {
    checked = state;
    repaint();
  }
}
