package horst.webwindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingConstants;

// Constraint-Typen: 0 = Pixel, 1 = Prozent, 2 = Wildcard
public class FrameSetLayout implements LayoutManager
{
	private int orientation;
	private Hashtable constraints;
	/**
	 * -1 means no full layout has been done yet.
	 */
	private int lastWidth=-1;
	private int lastHeight=-1;
	private boolean borderless=false;
	
    public FrameSetLayout()
	{
		super();
		constraints=new Hashtable();
		orientation=SwingConstants.HORIZONTAL;
	}
	
    public void addLayoutComponent(Component comp, Object constraints)
	{
		// Stored as is; computeLayout casts it to FrameConstraint. Hashtable throws
		// NullPointerException for a null component or constraint.
		this.constraints.put(comp, constraints);
	}
	
    public void addLayoutComponent(String name, Component comp)
	{
	}
    	
    private void computeLayout(Container parent)
	{
		Insets insets=parent.getInsets();
		Dimension d=parent.getSize();
		int top=insets.top;
		int bottom=d.height-insets.bottom;
		int left=insets.left;
		int right=d.width-insets.right;
		int length=(orientation==SwingConstants.HORIZONTAL ? right-left : bottom-top);

		//Positionieren der SplitterBars an festen Positiondn und Kramen der anderen  in Vector
		Component[]children=parent.getComponents();
		Vector frameList=new Vector();
		int barLength=0;
		int wert;

		// Bars get their full cross size here. Their position along the axis is set in the final
		// placement loop.
		for(int z=0; z<children.length; z++){
			if(!(children[z] instanceof FrameSplitterBar)) //auf ne Liste
				frameList.addElement(children[z]);
			
			else //dann müssen es FrameSplitterBars sein
			{
				wert=((FrameSplitterBar)children[z]).getBarSize(); //braucht für width/height
				barLength=barLength+wert;
				((FrameSplitterBar)children[z]).setOrientation(orientation);
								
				if(orientation==SwingConstants.HORIZONTAL)
					children[z].setBounds(left, top, wert, d.height);
				else
					children[z].setBounds(left, top, d.width, wert);
			}
		}
		
		// Bar pixels are taken off first. The clamp keeps percent sizes from going negative.
		length=length-barLength; //Pixel für die frames
		if(length<0)
			length=0;
		
		Component[]frames=new Component[frameList.size()];
		frameList.copyInto(frames);
		
		//Von Pixeln ausgehend bestimme verfügbare Vary
		//Größen für die Frames errechnen
		int sumPixels=sumPixels(frames);
		int sumPercent=sumPercents(frames, length);
		// Free pixels left after percent and pixel frames. For example, length 500 with a
		// 100-pixel frame and a 40% frame gives 500-200-100 = 200. It is negative when those
		// frames ask for more than there is.
		int vary=length-sumPercent-sumPixels; //Bei length=0 wirds nie !>0
		
//	Groessen anpassen
//	Korrigieren auf beste Groesse
		for (int i = 0; i < frames.length; i++)
		{ //für Komp mit percent
			FrameConstraint c = (FrameConstraint) constraints.get(frames[i]);
			
	//Behandle für alle mit type==percent die evtl abweichung von der wirklichen Grösse
			if ((c != null) && (c.type == 1))
			{
				// The size is truncated: length 333 at 50% gives 166. sumPercents truncates in the
				// same way, so vary matches.
				int size = (int) (length * c.percent);
				
				if (orientation == SwingConstants.HORIZONTAL) {
					frames[i].setBounds(0, 0, size, d.height);
				} else {
					frames[i].setBounds( 0, 0, d.width, size);
				}
			}
		}
		
		for (int i = 0; i < frames.length; i++)
		{ //für Komp mit festen Pixelzahlen

			FrameConstraint c = (FrameConstraint) constraints.get(frames[i]);
			
			if ((c != null) && (c.type == 0)) {
				int size = c.pixels;

				if (orientation == SwingConstants.HORIZONTAL) {
					frames[i].setBounds(0, 0, size, d.height);
				} else {
					frames[i].setBounds(0, 0, d.width, size);
				}
			}
		}
				
		int countWildcard = sumWildcards(frames);
		if (countWildcard > 0)
		{
			// countWildcard is the sum of the weights, not the number of frames, and the integer
			// division leaves the remainder unassigned. For example, vary 200 with 1* and 2* gives
			// perWeight 66 and sizes 66 and 132, so 2 pixels stay unused. With no free pixels the
			// wildcard frames get 0, whatever size an earlier layout gave them.
			int perWeight = (Math.max(vary, 0) / countWildcard);
			
			for (int i = 0; i < frames.length; i++)
			{
				FrameConstraint c = (FrameConstraint) constraints.get(frames[i]);

				if ((c != null) && (c.type == 2)) 
				{
					int size = c.wildcard * perWeight;

					if (orientation == SwingConstants.HORIZONTAL) {
					
					frames[i].setBounds(0, 0, size, d.height);
					} else {
						frames[i].setBounds(0, 0, d.width, size);
					}
				}
			}
		}

		else if (vary > 0)
		{
		if (vary < frameList.size())
			{
	/*Sonderfall wenn vary kleiner als Anz Komp.
	Dann wird nicht jedes Child vergrößert, sondern einfach
	die ersten Frames um je eins.
	*/
			for (int i = 0; i < vary; i++)
			{
				Rectangle b = frames[i].getBounds();
					
				if (orientation == SwingConstants.HORIZONTAL) {
					frames[i].setBounds(0, 0, b.width + 1, d.height);
				} else {
					frames[i].setBounds( 0,0, d.width, b.height + 1);
				}
			}
		} else {
			// Only reached without wildcards, so pixel and percent frames grow past their values.
			// The last frame takes the remainder so the total is exactly vary: vary 10 over 3
			// frames gives 3, 3 and 4.
			double share = 1.0 / frameList.size();
			int sum = 0;

			for (int i = 0; i < frameList.size(); i++) {
				int x = 0;
				if (i == frameList.size() - 1)
					x = vary - sum;
				else
					x = (int) (share * (float) vary);
				sum += x;

				Rectangle b = frames[i].getBounds();
				if (orientation == SwingConstants.HORIZONTAL) {
					frames[i].setBounds(0, 0, b.width + x, d.height);
				} else {
					frames[i].setBounds(0, 0, d.width, b.height + x);
				}
			}
		}
		}
		if (vary < 0)
		{
	/* Wenn der Platzbedarf die vorhandene Size übersteigt
	werden die Frames geschrumpft.
	 */
		int remaining = Math.abs(vary);

	//vor allen anderen den Percent, dann Wildcard
	while (remaining > 0 && (!allZero(frames, 1) || !allZero(frames, 2)))
		remaining = shrink(frames, 2, shrink(frames, 1, remaining));

	//dann die pixel-Frames
	while ((remaining > 0) && (allZero(frames, 0) == false))
		remaining = shrink(frames, 0, remaining);
		}

	//layout im View-Control
		int x = left;
		int y = top;

		// The earlier setBounds(0,0,...) calls only set sizes. Here every child, bars included, is
		// placed where the previous one ends, so container order decides the tiling.
		for (int i = 0; i < children.length; i++)
		{
			children[i].setLocation(x, y);

			if (orientation == SwingConstants.HORIZONTAL) {
				x +=children[i].getBounds().width;
			} else {
				y += children[i].getBounds().height;
			}
		}

		// A recorded size makes later layouts keep the bar positions.
		lastWidth = d.width;
		lastHeight = d.height;
	}
	
	void resetLast()
	{
		// Forces a full computeLayout on the next layoutContainer.
		lastWidth=lastHeight=-1;
	}
	
	/**
	 * This is also true when no component has the type at all, which lets the shrink loops end.
	 */
	private boolean allZero(Component[] comps, int type)
	{
		for(int z=0; z<comps.length; z++)
		{
			FrameConstraint c = (FrameConstraint) constraints.get(comps[z]);
			
			if(c!=null && c.type==type)
			{
				Rectangle r=comps[z].getBounds();
				boolean zero;
				
				if(orientation==SwingConstants.HORIZONTAL)
					zero=(r.width==0);
				else
					zero=(r.height==0);
				
				if(zero==false)
					return false;
			}
		}
		return true;
	}
		
	public float getLayoutAlignmentX(Container target)
	{
		return 0.5f;
	}
	
	public float getLayoutAlignmentY(Container target)
	{
		return 0.5f;
	}
	
	private int sumPercents(Component[] comps, int length)
	{
		int sum=0;
		
		for(int z=0; z<comps.length; z++)
		{
			FrameConstraint c=(FrameConstraint)constraints.get(comps[z]);
			
			if((c!=null) && (c.type==1))
				sum=(int)(sum + length*c.percent);
		}
		return sum;
	}

	private int sumPixels(Component[] comps)
	{
		int sum=0;
		
		for(int z=0; z<comps.length; z++)
		{
			FrameConstraint c=(FrameConstraint) constraints.get(comps[z]);
			
			if((c!=null) && (c.type==0))
				sum=sum + c.pixels;
		}
	return sum;
	}
		
	private int sumWildcards(Component[] comps)
	{
		int sum=0;
		
		for(int z=0; z<comps.length; z++)
		{
			FrameConstraint c=(FrameConstraint)constraints.get(comps[z]);
			
			if((c!=null) && (c.type==2))
				sum=sum + c.wildcard;
		}
		return sum;
	}
	
    public void invalidateLayout(Container target)
	{
		
		
	}
	
    public void layoutContainer(Container parent)
	{
		// A full computeLayout runs only when borderless, or when no size has been recorded along
		// the current axis (first layout or after resetLast). Otherwise keepSplitLayout keeps the
		// splitter bars where they are.
		if( borderless              ||
		(orientation==SwingConstants.HORIZONTAL && (lastWidth==-1))||
		(orientation==SwingConstants.VERTICAL && (lastHeight==-1)) )
			
			computeLayout(parent);	//neue Geometrie
		
		else
			keepSplitLayout(parent);//Positionen der SplitterBars beibehalten
	
	}
	
    public Dimension maximumLayoutSize(Container target)
	{
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
	
    public Dimension minimumLayoutSize(Container parent)
	{
		// The parent's current size is returned, so this layout never requests a size of its own.
		return parent.getSize();
	}

    public Dimension preferredLayoutSize(Container parent)
	{
		return parent.getSize();
	}
    
    public void removeLayoutComponent(Component comp)
	{
	}
	
    /**
     * One pass removes at most one pixel per frame of the type, and never goes below 0. It returns
     * the pixels still owed: len 5 over 3 frames returns 2.
     */
    private int shrink(Component[] comps, int type, int len)
	{
        //Verkleinert jedes Frame des Typs um ein Pixel,
        //solange noch len Pixel abzuziehen sind.
        
        for (int i=0; i<comps.length&&len>0; i++)
        {
            FrameConstraint c=(FrameConstraint)constraints.get(comps[i]);
            
            // Falls das Frame den gesuchten Typ hat
            if (c!=null&&c.type==type)
            {
                Rectangle b=comps[i].getBounds();
                int size=(orientation==SwingConstants.HORIZONTAL?b.width:b.height);
                
                // falls es größer als 0 ist wird es geschrumpft
                if (size>0)
                {
                    len--;
                    size--;
                    
                    if (orientation==SwingConstants.HORIZONTAL)
                        b.width=size;
                    else
                        b.height=size;
                    
                    comps[i].setBounds(b);
                }
            }
        }
        
        return len;
	}
    
	void setBorderless(boolean b)
	{
		borderless=b;
	}
	
	void setConstraint(Component c, FrameConstraint fc)
	{
		constraints.put(c, fc);
	}
	
	void setOrientation(int orientation)
	{
		this.orientation=orientation;
	}
	
	/**
	 * Bars keep their current position along the axis. A frame directly before a bar fills from
	 * the running start up to that bar, then the start moves past the bar. The last child fills
	 * the rest.
	 */
	private void keepSplitLayout(Container parent)
	{
		Insets insets=parent.getInsets();
		Dimension d=parent.getSize();
		int top=insets.top;
		int bottom=d.height-insets.bottom;
		int left=insets.left;
		int right=d.width-insets.right;
		
		Component[] children=parent.getComponents();
		int frameCount=0;
		
		for(int i=0; i<children.length; i++)
			if(!(children[i] instanceof FrameSplitterBar))
				frameCount++;
		
		for(int i=0; i<children.length; i++)
		{
			Component comp=children[i];
			
			if(comp instanceof FrameSplitterBar)
			{
				Rectangle b=comp.getBounds();
				int wert=((FrameSplitterBar) comp).getBarSize();
				
				if(orientation==SwingConstants.HORIZONTAL)
					comp.setBounds(b.x, top, wert, d.height);
				else
					comp.setBounds(left, b.y, d.width, wert);
			}
			
			else if((i+1<children.length && children[i+1] instanceof FrameSplitterBar) )
			{
				// Relies on the frame, bar, frame order that buildFrames creates.
				int wert=((FrameSplitterBar)children[i+1]).getBarSize();
				Point p=children[i+1].getLocation();

				if(orientation==SwingConstants.HORIZONTAL)
				{
					int size=p.x-left;
					comp.setBounds(left, top, size, d.height);
					left=left+size+wert;
				}
				else
				{
					int size=p.y - top;
					comp.setBounds(left, top, d.width, size);
					top=top+size+wert;
				}
			}	
	
			else if(i == children.length-1)
			{
				if(orientation==SwingConstants.HORIZONTAL)
					comp.setBounds(left, top, right-left, d.height);
				else
					comp.setBounds(left, top, d.width, bottom-top);
			}
		}
	}
}
