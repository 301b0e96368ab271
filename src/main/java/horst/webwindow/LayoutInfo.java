/*
 * Holds the state one layout pass carries: the float stacks with their margins, the side insets,
 * and the band where the next page break falls when pagination is on. clear resets the floats,
 * margins and break band for a new pass, and the clear methods end all floats on a side and report
 * how far down content must move to get past them.
 */
package horst.webwindow;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Stack;
import java.util.Vector;

/**
 * Layout state: stacks of active left and right floats, whose widths (FloatStackItem.width) add
 * up in leftMargin and rightMargin, and the current page-break band.
 */
public class LayoutInfo implements Serializable
{
	private Stack left = new Stack();
	private Stack right = new Stack();
	Vector pendingFloaters = new Vector ();
	int leftMargin = 0, rightMargin = 0,
	insetsRight = 0, insetsLeft = 0;
	int nPageBreaks = 0;
	int pageBreakHeight = 40;
	int pageHeight = 300, pageWidth = 0;
	/**
	 * The first break band starts right after the first page: with the defaults it covers y = 300
	 * to 340.
	 */
	Rectangle pageBreak = new Rectangle ( 0, pageHeight, // x, y
		Integer.MAX_VALUE, pageBreakHeight // width, height
	);
	boolean bPaginate = false;

	void clear()
	{
        left.removeAllElements();
        right.removeAllElements();
        leftMargin = 0;
        rightMargin = 0;
        nPageBreaks = 0;
        pageBreak.x = 0;
        pageBreak.y = pageHeight;
        pageBreak.width = Integer.MAX_VALUE;
        pageBreak.height = pageBreakHeight;
	}
	/**
	 * Pops every left float and returns the largest bottom, or -1 when there was none.
	 */
	int clearLeft()
	{
        // -1 tells the caller that nothing was floating on this side.
        int y = -1;
        while(left.size() > 0)
            y = Math.max (y, ((FloatStackItem)left.pop()).bottom);
        leftMargin = 0;

        return y;
    }
    int clearBoth()
    {
		int retValLeft = this.clearLeft();
		return Math.max (clearRight(), retValLeft);
    }
    int clearRight()
	{
        int y = -1;
        while(right.size() > 0)
            y = Math.max (y,
                ((FloatStackItem)right.pop()).bottom);
        rightMargin = 0;

        return y;
    }
	void reduceInsetsLeft (int amount)
	{
		insetsLeft -= amount;
		// Insets never drop below zero.
		if (insetsLeft < 0) insetsLeft = 0;
	}
	void reduceInsetsRight (int amount)
	{
		insetsRight -= amount;
		if (insetsRight < 0) insetsRight = 0;
	}
	void dereference()
	{
		pendingFloaters.removeAllElements();
		left.removeAllElements();
		right.removeAllElements();
	}
	int leftFloatBottom()
	{
		if ( left.size() > 0 )
		{
			FloatStackItem fsi = (FloatStackItem)left.peek();
			return fsi.bottom;
		}
		else return -1;
	}
	int rightFloatBottom()
	{
		if (right.size() > 0)
		{
			FloatStackItem fsi = (FloatStackItem)right.peek();
			return fsi.bottom;
		}
		else return -1;
	}
	void addInsetsLeft (int amount)
	{
		insetsLeft += amount;
	}
	void addInsetsRight (int amount)
	{
		insetsRight += amount;
	}
	FloatStackItem popLeftFloat()
	{
		FloatStackItem fsi = null;
		if( left.size() > 0 )
		{
			 fsi = (FloatStackItem)left.pop();
			 // The margin shrinks by the popped float's width and is clamped at 0.
			 leftMargin -= fsi.width;
			 leftMargin = Math.max( 0, leftMargin );
		}
		return fsi;
	}
	FloatStackItem popRightFloat()
	{
		FloatStackItem fsi = null;
		if( right.size() > 0 )
		{
			fsi = (FloatStackItem)right.pop();
			rightMargin -= fsi.width;
			rightMargin = Math.max( 0, rightMargin );
		}
		return fsi;
	}
	void pushLeftFloat( FloatStackItem fsi )
	{
		leftMargin += fsi.width;
		left.push( fsi );
	}
	void pushRightFloat( FloatStackItem fsi )
	{
		rightMargin += fsi.width;
		right.push( fsi );
	}
	/**
	 * Does nothing unless bPaginate is set. Otherwise it moves pageBreak to the first band that
	 * does not end above yClearance. Bands repeat every pageHeight + pageBreakHeight, so with 300
	 * and 40 they cover 300 to 340, 640 to 680, and so on. Example: yClearance 500 is past the
	 * first band but before the second, so the break is set at y = 640.
	 */
	void adjustPageBreak (int yClearance)
	{
		if ( bPaginate )
		{
			int nY = pageHeight;
			int nYStart = nY, nYStop = nYStart + pageBreakHeight;
			while (true)
			{
				if ((yClearance >= nYStart &&
					yClearance <= nYStop)
					|| 
					yClearance < nYStart
				)
				{
					pageBreak.setBounds (0, nY,
						Integer.MAX_VALUE, pageBreakHeight );
					break;
				}
				// next page starts after the current break
				nY = nYStop + pageHeight;
				nYStart = nY;
				nYStop = nYStart + pageBreakHeight;
			}
		}
	}
}
