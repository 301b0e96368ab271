/*
 * Holds the views that share one line of a flow, lays them out left to right from (x, y), shifts
 * them to a common bottom and records the line's bounds, width and height. The caller sets x, y
 * and alignment and adds the views before calling layout. alignViews then uses the leftover width
 * to shift the line horizontally, and pageBreakAdjust can later push views below a page break. The
 * views Vector is the only store, and toArray takes a snapshot of it for each pass.
 */
package horst.webwindow;

import java.awt.Rectangle;
import java.util.Vector;

public class ViewLine
{
	Vector views = new Vector(5);
	int x, y;
	int alignment;
	int state = 0;
	int spare;
	int height;
	Rectangle bounds;
	int leftEdge;
	int width;
	int availableWidth;
	int span;
	int maxViewHeight;
	int descent;

	ViewLine()
	{
		alignment = View.LEFT_ALIGN;
		bounds = new Rectangle();
	}

	void addView(View v)
	{
		views.addElement(v);
	}

	/**
	 * The slack is availableWidth minus width, both set by layout, so call this after layout. When
	 * the first view is a block view, only that view moves, only rightward, and the line bounds
	 * widen by the full slack; otherwise the whole line shifts. For example, availableWidth 400,
	 * width 300 and centred alignment move the line right by 50.
	 */
	void alignViews()
	{
		View[] va = toArray();
		boolean firstIsBlock = va.length > 0 && va[0].isBlockView();
		int dx = availableWidth - width;
		if (dx > 0)
		{
			if (firstIsBlock)
			{
				int x = this.x;
				if (alignment == View.CENTER_ALIGN)
					x += dx / 2;
				else if (alignment == View.RIGHT_ALIGN)
					x += dx;
				Rectangle r = va[0].getBounds();
				if (r.x < x)
					va[0].move(x - r.x, 0, true);
				bounds.width += dx;
			}
			else
			{
				switch (alignment)
				{
					case View.CENTER_ALIGN:
						move(dx / 2, 0, true);
						break;
					case View.RIGHT_ALIGN:
						move(dx, 0, true);
						break;
				}
			}
		}
	}

	public void dereference()
	{
		views.removeAllElements();
		state = 0;
		alignment = View.LEFT_ALIGN;
		bounds.setBounds(0, 0, 0, 0);
	}

	/**
	 * Walks back to each type-83 view (the type the factory builds NBSPView for) and returns the
	 * index two places before it when that view is not type 83. Otherwise the walk continues
	 * backward. Reaching a type-83 view within the first two positions ends the walk with -1. For
	 * example, types [9, 83, 83, 83]: from index 3, index 1 is type 83, so the walk continues;
	 * from index 2, index 0 is type 9, so it returns 0.
	 */
	int findNbspRun()
	{
		for (int i = views.size() - 1; i >= 0; i--)
		{
			View v = (View) views.elementAt(i);
			if (v.getElementType() == 83)
			{
				// Look two views back from this non-breaking space:
				int j = i - 2;
				if (j < 0)
					return -1;
				v = (View) views.elementAt(j);
				if (v.getElementType() != 83)
					return j;
			}
		}
		return -1;
	}

	View lastView()
	{
		int count = views.size();
		return count > 0 ? (View) views.elementAt(count - 1) : null;
	}

	/**
	 * Returns the index of the last type-83 view in the line, or -1 if there is none.
	 */
	int lastNbspIndex(int startIndex)
	{
		for (int i = views.size() - 1; i >= 0; i--)
			if (((View) views.elementAt(i)).getElementType() == 83)
				return i;
		return -1;
	}

	View[] toArray()
	{
		View va[] = new View[views.size()];
		views.copyInto(va);
		return va;
	}

	boolean isBlockView()
	{
		return views.size() == 1 && ((View) views.elementAt(0)).isBlockView();
	}

	boolean isEmpty()
	{
		return views.size() == 0;
	}

	Rectangle layout(int maxWidth,
	int w, /* available width */
	LayoutInfo info)
	{
		// leftX is the next free x position. width is measured from the field x, which the loop
		// below may move to the left margin.
		int leftX = x, top = y;
		width = 0;
		availableWidth = w;
		span = maxWidth;
		descent = maxViewHeight = 0;

		View[] views = toArray();
		int lineLeft = x + info.leftMargin;
		leftEdge = 0;

		// Special handling for a line holding only a BR view: use its break height.
		if (views.length == 1 && views[0].isType(7))
		{
			// The factory builds a BRView for type 7. The line keeps zero width, no descent is
			// added, and the BR view is laid out with zero available width.
			height = ((BRView) views[0]).getBreakHeight();
			setBounds(x, y, 0, 0);
			views[0].layout(x, y, 0, info);
			return bounds;
		}

		for (int j = 0; j < views.length; j++)
		{
			View view = views[j];
			boolean isContainer = view.isContainerView();
			int viewWidth = isContainer ? maxWidth : maxWidth; // use reserved height...
			// A view that cannot wrap and would start left of x + leftMargin moves the start, this
			// line's x field and leftEdge to that margin, so width is then measured from the
			// margin.
			if (!view.isWrappable() && leftX < lineLeft)
				x = leftX = leftEdge = lineLeft;
			Rectangle r = view.layout(leftX, top, viewWidth, info);
			// Each view's right edge becomes the next view's start. The tallest view height and
			// the largest descent are kept for the line height.
			leftX = r.x + r.width;
			width = leftX - x;
			descent = Math.max(descent, view.getDescent());
			maxViewHeight = Math.max(maxViewHeight, r.height);
		}
		int maxHeight = maxViewHeight;

		// Now, move the views in the line down so that
		// they all align at the bottom:
		if (views.length > 1)
		{
			for (int j = 0; j < views.length; j++)
			{
				View view = views[j];
				int spare = maxViewHeight - view.getBounds().height;
				// Type-10 views stay where they are. For example, with heights 20 and 12, the
				// 12-high view moves down 8.
				if (spare > 0 && !view.isType(10))
					view.move(0, spare, true);
			}
		}

		// Check to see if adjustments need to be made because of pagination.
		// The objective here is to keep text that is currently on a single
		// page from extending across a page break:
		if (info.bPaginate)
		{
			boolean bRelayout = false;
			for (int j = 0; j < views.length; j++)
			{
				if (!views[j].isContainerView()
						&& views[j].m_bounds.intersects(info.pageBreak))
				{
					// Check to see if this view will fit on a page by itself:
					int adj = info.pageBreak.y + info.pageBreak.height
							- views[j].m_bounds.y;
					if (adj > 0
							&& views[j].getMinimumSpan(View.Y_AXIS) <= info.pageHeight)
					{
						views[j].move(0, adj, false);
						bRelayout = true;
					}
				}
			}
			// When any view was pushed past the break, the height runs from the line top to the
			// lowest view bottom, and descent is not added.
			if (bRelayout)
			{
				int x = this.x, y = this.y;
				int h = this.y;
				for (int j = 0; j < views.length; j++)
					h = Math.max(h,
							views[j].m_bounds.y + views[j].m_bounds.height);
				h = h - y;
				height = h;
			}
			else
				height = maxHeight + descent;

			info.adjustPageBreak(y + height);
		}
		else
			height = maxHeight + descent;

		state = 0;
		setBounds(x, y, width, height);
		info.adjustPageBreak(y + height);
		return bounds;
	}

	void move(int dx, int dy, boolean b)
	{
		View[] views = toArray();
		for (int i = 0; i < views.length; i++)
			views[i].move(dx, dy, b);
		bounds.x += dx;
		bounds.y += dy;
	}

	/**
	 * Applies the page-break push again to an already laid-out line, recursing into container
	 * views, then recomputes the height from the lowest view bottom. It returns how much taller
	 * the line became, never a negative value. For example, an old height of 20 and a new lowest
	 * bottom 50 below the top return 30.
	 */
	int pageBreakAdjust(LayoutInfo info)
	{
		Rectangle oldBounds = new Rectangle(this.bounds);
		info.adjustPageBreak(oldBounds.y);

		View[] views = toArray();
		for (int i = 0; i < views.length; i++)
		{
			if (!views[i].isContainerView())
			{
				if (views[i].m_bounds.intersects(info.pageBreak))
				{
					// Check to see if this view will fit on a page by itself:
					int adj = info.pageBreak.y + info.pageBreak.height
							- views[i].m_bounds.y;
					if (adj > 0
							&& views[i].getMinimumSpan(View.Y_AXIS) <= info.pageHeight)
					{
						views[i].move(0, adj, false);
					}
				}
			}
			else
			{
				views[i].pageBreakAdjust(info);
			}
		}

		int h = oldBounds.y;
		for (int i = 0; i < views.length; i++)
		{
			h = Math.max(h, views[i].m_bounds.y + views[i].m_bounds.height);
		}
		h = h - oldBounds.y;
		height = h;

		this.bounds.setBounds(oldBounds.x, oldBounds.y, oldBounds.width, height);
		return Math.max(0, this.bounds.height - oldBounds.height);
	}

	View removeView(int index)
	{
		View v = (View) views.elementAt(index);
		views.removeElementAt(index);
		return v;
	}

	void setBounds(int x, int y, int width, int height)
	{
		this.bounds.x = x;
		this.bounds.y = y;
		this.bounds.width = width;
		this.bounds.height = height;
	}
}
