/*
 * Scroll bar whose Metal look, on a block scroll such as a track click, only fires an adjustment
 * event carrying the block type and current value, leaving the value unchanged for listeners to
 * act on.
 */
package horst.webwindow.controls;

import java.awt.event.AdjustmentEvent;

import javax.swing.JScrollBar;
import javax.swing.plaf.metal.MetalScrollBarUI;

public class H2JScrollBar extends JScrollBar
{


    public H2JScrollBar(int orientation)
    {
	super(orientation);
	this.setUI(new MyUI(this));
    }

    protected void fireAdjustmentValueChanged(int id, int type,
                                               int value)
   {
       // Overridden so that MyUI in this package can fire adjustment events
       super.fireAdjustmentValueChanged(id, type, value);
   }

   static class MyUI extends MetalScrollBarUI
   {
       private final H2JScrollBar bar;

       MyUI(H2JScrollBar b)
       {
	   super();
	   this.bar = b;
       }

       protected void scrollByBlock(int direction)
       {
	   synchronized (scrollbar)
	   {
	       // A negative direction gives BLOCK_DECREMENT, zero or positive gives BLOCK_INCREMENT,
	       // e.g. -1 gives a decrement.
	       int type = direction < 0 ? AdjustmentEvent.BLOCK_DECREMENT : AdjustmentEvent.BLOCK_INCREMENT;

	       this.bar.fireAdjustmentValueChanged(AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, type, this.bar.getValue());
	   }
       }
   }

}
