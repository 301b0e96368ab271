package horst.webwindow.controls;

import javax.swing.JScrollBar;
import javax.swing.plaf.metal.MetalScrollBarUI;

public class H2JScrollBar extends JScrollBar
{


    public H2JScrollBar(int i)
    {
	super(i);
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

       protected void scrollByBlock(int i)
       {
	   synchronized (scrollbar)
	   {
	       // 3 = block decrement, 4 = block increment
	       int j = i < 0 ? 3 : 4;

	       // 601 = adjustment value changed
	       this.bar.fireAdjustmentValueChanged(601, j, this.bar.getValue());
	   }
       }
   }

}
