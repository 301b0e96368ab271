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
		Insets i=parent.getInsets();
		Dimension d=parent.getSize();
		int top=i.top;
		int bottom=d.height-i.bottom;
		int left=i.left;
		int right=d.width-i.right;
		int xpos=left;
		int ypos=top;
		int length=(orientation==SwingConstants.HORIZONTAL ? right-left : bottom-top);

		//Positionieren der SplitterBars an festen Positiondn und Kramen der anderen  in Vector
		Component[]children=parent.getComponents();
		Vector children2=new Vector();
		int barLength=0;
		int wert;

		// Bars get their full cross size here. Their position along the axis is set in the final
		// placement loop.
		for(int z=0; z<children.length; z++){
			if(!(children[z] instanceof FrameSplitterBar)) //auf ne Liste
				children2.addElement(children[z]);
			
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
		
		Component[]layOfChildren=new Component[children2.size()];
		children2.copyInto(layOfChildren);
		
		//Von Pixeln ausgehend bestimme verfügbare Vary
		//Größen für die Frames errechnen
		int sumPixels=sumPixels(layOfChildren);
		int sumPercent=sumPercents(layOfChildren, length);
		int sumWildcard=sumWildcards(layOfChildren);
		// Free pixels left after percent and pixel frames. For example, length 500 with a
		// 100-pixel frame and a 40% frame gives 500-200-100 = 200. It is negative when those
		// frames ask for more than there is.
		int vary=length-sumPercent-sumPixels; //Bei length=0 wirds nie !>0
		
//	Groessen anpassen
//	Korrigieren auf beste Groesse
		for (int i2 = 0; i2 < layOfChildren.length; i2++)
		{ //für Komp mit percent
			FrameConstraint c = (FrameConstraint) constraints.get(layOfChildren[i2]);
			
	//Behandle für alle mit type==percent die evtl abweichung von der wirklichen Grösse
			if ((c != null) && (c.type == 1))
			{
				// The size is truncated: length 333 at 50% gives 166. sumPercents truncates in the
				// same way, so vary matches.
				int size = (int) (length * c.percent);
				
				if (orientation == SwingConstants.HORIZONTAL) {
					layOfChildren[i2].setBounds(0, 0, size, d.height);
				} else {
					layOfChildren[i2].setBounds( 0, 0, d.width, size);
				}
			}
		}
		
		for (int i2 = 0; i2 < layOfChildren.length; i2++)
		{ //für Komp mit festen Pixelzahlen

			FrameConstraint c = (FrameConstraint) constraints.get(layOfChildren[i2]);
			
			if ((c != null) && (c.type == 0)) {
				int size = c.pixels;

				if (orientation == SwingConstants.HORIZONTAL) {
					layOfChildren[i2].setBounds(0, 0, size, d.height);
				} else {
					layOfChildren[i2].setBounds(0, 0, d.width, size);
				}
			}
		}
				
		int vary2 = vary;
		int countWildcard = sumWildcards(layOfChildren);
		if (countWildcard > 0)
		{
			// countWildcard is the sum of the weights, not the number of frames, and the integer
			// division leaves the remainder unassigned. For example, vary 200 with 1* and 2* gives
			// wx 66 and sizes 66 and 132, so 2 pixels stay unused. With no free pixels the
			// wildcard frames get 0, whatever size an earlier layout gave them.
			int wx = (Math.max(vary, 0) / countWildcard);
			
			for (int i2 = 0; i2 < layOfChildren.length; i2++)
			{
				FrameConstraint c = (FrameConstraint) constraints.get(layOfChildren[i2]);

				if ((c != null) && (c.type == 2)) 
				{
					int size = c.wildcard * wx;

					if (orientation == SwingConstants.HORIZONTAL) {
					
					layOfChildren[i2].setBounds(0, 0, size, d.height);
					} else {
						layOfChildren[i2].setBounds(0, 0, d.width, size);
					}
				}
			}
		}

		else if (vary2 > 0)
		{
		if (vary2 < children2.size())
			{
	/*Sonderfall wenn vary kleiner als Anz Komp.
	Dann wird nicht jedes Child vergrößert, sondern einfach
	die ersten Frames um je eins.
	*/
			for (int i2 = 0; i2 < vary2; i2++)
			{
				Rectangle b = layOfChildren[i2].getBounds();
					
				if (orientation == SwingConstants.HORIZONTAL) {
					layOfChildren[i2].setBounds(0, 0, b.width + 1, d.height);
				} else {
					layOfChildren[i2].setBounds( 0,0, d.width, b.height + 1);
				}
			}
		} else {
			// Only reached without wildcards, so pixel and percent frames grow past their values.
			// The last frame takes the remainder so the total is exactly vary2: vary 10 over 3
			// frames gives 3, 3 and 4.
			double wx = 1.0 / children2.size();
			int sum = 0;

			for (int i2 = 0; i2 < children2.size(); i2++) {
				int x = 0;
				if (i2 == children2.size() - 1)
					x = vary2 - sum;
				else
					x = (int) (wx * (float) vary2);
				sum += x;

				Rectangle b = layOfChildren[i2].getBounds();
				if (orientation == SwingConstants.HORIZONTAL) {
					layOfChildren[i2].setBounds(0, 0, b.width + x, d.height);
				} else {
					layOfChildren[i2].setBounds(0, 0, d.width, b.height + x);
				}
			}
		}
		}
		if (vary2 < 0)
		{
	/* Wenn der Platzbedarf die vorhandene Size übersteigt
	werden die Frames geschrumpft.
	 */
		int l = Math.abs(vary2);

	//vor allen anderen den Percent, dann Wildcard
	while (l > 0 && (!allZero(layOfChildren, 1) || !allZero(layOfChildren, 2)))
		l = shrink(layOfChildren, 2, shrink(layOfChildren, 1, l));

	//dann die pixel-Frames
	while ((l > 0) && (allZero(layOfChildren, 0) == false))
		l = shrink(layOfChildren, 0, l);
		}

	//layout im View-Control
		int x = left;
		int y = top;

		// The earlier setBounds(0,0,...) calls only set sizes. Here every child, bars included, is
		// placed where the previous one ends, so container order decides the tiling.
		for (int i2 = 0; i2 < children.length; i2++)
		{
			children[i2].setLocation(x, y);

			if (orientation == SwingConstants.HORIZONTAL) {
				x +=children[i2].getBounds().width;
			} else {
				y += children[i2].getBounds().height;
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
				boolean flag;
				
				if(orientation==SwingConstants.HORIZONTAL)
					flag=(r.width==0);
				else
					flag=(r.height==0);
				
				if(flag==false)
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
			FrameConstraint c2=(FrameConstraint)constraints.get(comps[z]);
			
			if((c2!=null) && (c2.type==1))
				sum=(int)(sum + length*c2.percent);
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
        
        for (int i2=0; i2<comps.length&&len>0; i2++)
        {
            FrameConstraint c=(FrameConstraint)constraints.get(comps[i2]);
            
            // Falls das Frame den gesuchten Typ hat
            if (c!=null&&c.type==type)
            {
                Rectangle b=comps[i2].getBounds();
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
                    
                    comps[i2].setBounds(b);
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
		Insets i=parent.getInsets();
		Dimension d=parent.getSize();
		int top=i.top;
		int bottom=d.height-i.bottom;
		int left=i.left;
		int right=d.width-i.right;
		int xpos=left;
		int ypos=top;
		int length=right-left;
		
		Component[] children=parent.getComponents();
		int length2=0;
		
		for(int y=0; y<children.length; y++)
			if(!(children[y] instanceof FrameSplitterBar))
				length2++;
		
		for(int y=0; y<children.length; y++)
		{
			Component comp=children[y];
			
			if(comp instanceof FrameSplitterBar)
			{
				Rectangle b=comp.getBounds();
				int wert=((FrameSplitterBar) comp).getBarSize();
				
				if(orientation==SwingConstants.HORIZONTAL)
					comp.setBounds(b.x, top, wert, d.height);
				else
					comp.setBounds(left, b.y, d.width, wert);
			}
			
			else if((y+1<children.length && children[y+1] instanceof FrameSplitterBar) )
			{
				// Relies on the frame, bar, frame order that buildFrames creates.
				int wert=((FrameSplitterBar)children[y+1]).getBarSize();
				Point p=children[y+1].getLocation();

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
	
			else if(y == children.length-1)
			{
				if(orientation==SwingConstants.HORIZONTAL)
					comp.setBounds(left, top, right-left, d.height);
				else
					comp.setBounds(left, top, d.width, bottom-top);
			}
		}
	}
}
