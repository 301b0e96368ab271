/*
 * Base class for a tree of layout boxes, each tied to one Element and holding a bounds rectangle,
 * insets, an alignment and cached preferred and minimum sizes. Most queries return neutral
 * defaults such as zero spans, false flags and no split, so a subclass overrides only what it
 * changes. The constructor and setToNewState both go through initializeVariables, so retargeting a
 * view resets the same fields a fresh view gets. Cached sizes use -1 for "not computed".
 * invalidate clears them up through the ancestors, and dereference tears the subtree down.
 */
package horst.webwindow;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Hashtable;

public class View
{
   // view axis
	public static final int Y_AXIS = 0;
	public static final int X_AXIS = 1;

   // view alignment
	public static final int LEFT_ALIGN = 0;
	public static final int CENTER_ALIGN = 1;
	public static final int RIGHT_ALIGN = 2;
	public static final int TOP_VALIGN = 3;
	public static final int BOTTOM_VALIGN = 4;
	public static final int MIDDLE_VALIGN = 5;

	/**
	 * Set by layout, setBounds, setDimensions and move. getBounds and layout return this same
	 * Rectangle object, so a caller that changes the returned rectangle changes this view.
	 */
	protected Rectangle m_bounds;
	protected Insets m_insets;
	protected int m_alignment;
   protected boolean m_bCanWrap;
	/**
	 * The cached sizes use -1 for "not yet computed". initializeVariables and invalidate reset all
	 * four, and reset clears only the widths.
	 */
	protected int m_prefWidth;
	protected int m_prefHeight;
	protected int m_minWidth;
	protected int m_minHeight;
   protected boolean m_bInitialized;
	protected String m_target;
	protected String m_href;

	protected Document m_doc;
	protected View m_parent;
	protected View[] m_children;
	protected Element m_elem;
	protected HTMLPane m_pane;

	protected String debug;

	public View(Element elem, View parent, Document doc, TextAtts atts,
	HTMLPane pane)
	{
		initializeVariables(elem, parent, doc, atts, pane);
	}

	public boolean addChild(View child)
	{
		return true;
	}

	protected boolean alignInBounds()
	{
		return false;
	}

	protected boolean canSplit(int roomLeft)
	{
		return false;
	}

	protected boolean contains(int x, int y)
	{
		return getBounds().contains(x, y);
	}

	/**
	 * Children are cleared first, then the links to the element, parent and document are dropped.
	 * m_children becomes an empty array rather than null, so later loops over it still run; m_pane
	 * is kept.
	 */
	protected void dereference()
	{
		for (int i = 0; i < m_children.length; i++)
			m_children[i].dereference();
		m_elem = null;
		m_parent = null;
		m_children = new View[0];
		m_doc = null;
	}

	protected View elementToView(Element elem)
	{
		if (m_elem == elem)
			return this;
		return null;
	}

	protected synchronized void flushResources()
	{
	}

	protected void forceLayout()
	{
		if (m_pane != null)
			m_pane.forceLayout();
	}

	/**
	 * getAtts dereferences m_elem, so this needs an element, which dereference removes. It returns
	 * null when the element has no attribute table.
	 */
	protected Object getAttribute(Object key)
	{
		Hashtable atts = getAtts();
		if (atts != null)
			return atts.get(key);
		return null;
	}

	protected Hashtable getAtts()
	{
		return m_elem.getAttributes();
	}

	public Rectangle getBounds()
	{
		return m_bounds;
	}

	protected int getDescent()
	{
		return 0;
	}

	public Element getElement()
	{
		return m_elem;
	}

	public int getElementType()
	{
		return m_elem.getType();
	}

	public HTMLPane getHTMLPane()
	{
		return m_pane;
	}

	protected int getMaximumWordLength()
	{
		return 0;
	}

	protected int getMinimumSpan(int axis)
	{
		return 0;
	}

	public String getName()
	{
		return m_elem.getName();
	}

	protected int getPreferredSpan(int axis)
	{
		return 0;
	}

	public int getStartingModelPosition()
	{
		return m_elem.currentStart;
	}

	protected String getToolTipText()
	{
		return "";
	}

	protected void init()
	{
		m_bInitialized = true;
	}

	protected void initializeVariables(Element elem, View parent, Document doc,
	TextAtts atts, HTMLPane pane)
	{
		m_pane = pane;
		m_elem = elem;
		// Target and href are taken only from the given attributes. With null atts they keep their
		// previous values, which matters when setToNewState reuses a view.
		if (atts != null)
		{
			m_target = atts.m_target;
			m_href = atts.m_href;
		}
		m_parent = parent;
		m_children = new View[0];
		m_doc = doc;

		// Set default values:
		m_bCanWrap = true;
		m_insets = new Insets(0, 0, 0, 0);
		m_bounds = new Rectangle();
		m_alignment = LEFT_ALIGN;
		m_prefWidth = -1;
		m_prefHeight = -1;
		m_minWidth = -1;
		m_minHeight = -1;
		m_bInitialized = false;
	}

	/**
	 * Clears this view's cached sizes and those of every ancestor, so the next layout recomputes
	 * them up to the root.
	 */
	protected void invalidate()
	{
		m_prefWidth = -1;
		m_prefHeight = -1;
		m_minWidth = -1;
		m_minHeight = -1;
		View parent = m_parent;
		while (null != parent)
		{
			parent.invalidate();
			parent = parent.m_parent;
		}
	}

	protected boolean isAbsolutePositioned()
	{
		return false;
	}

	protected boolean isBlockView()
	{
		// A block view must both start on a new line and push the next view onto a new line. The
		// base returns false for both, so a subclass has to override both.
		return isNewlineView() && isNextViewOnNewLine();
	}

	protected boolean isContainerView()
	{
		return true;
	}

	protected boolean isDisplayableView()
	{
		return true;
	}

	protected boolean isFloater()
	{
		return false;
	}

	protected boolean isFloaterClearer()
	{
		return false;
	}

	protected boolean isLink()
	{
		return m_href != null;
	}

	protected boolean isNewlineView()
	{
		return false;
	}

	protected boolean isNextViewOnNewLine()
	{
		return false;
	}

	protected boolean isNoBreakSpace()
	{
		return false;
	}

	protected boolean isPlaceHolderView()
	{
		return false;
	}

	protected boolean isSelfContained()
	{
		return false;
	}

	protected boolean isSplitView()
	{
		return false;
	}

	protected boolean isSplittable()
	{
		return false;
	}

	protected boolean isTextViewer()
	{
		return false;
	}

	public boolean isType(int type)
	{
		return getElementType() == type;
	}

	protected boolean isWrappable()
	{
		return false;
	}

	/**
	 * By default the view is placed at (x, y) with zero size, and the available width is ignored.
	 */
	protected Rectangle layout(int x, int y, int availableWidth, LayoutInfo i)
	{
		m_bounds.setBounds(x, y, 0, 0);
		return m_bounds;
	}

	protected void loadResources()
	{
	}

	/**
	 * Claims pos when it falls between the element's starting position currentStart and currentStart
	 * plus end, inclusive at both ends. For example, currentStart 10 and end 5 match positions 10
	 * through 15. When end is zero or less, nothing matches.
	 */
	protected View modelToView(int pos)
	{
		if (m_elem.length > 0)
		{
			int from = m_elem.currentStart, to = from + m_elem.length;
			if (pos >= from && pos <= to)
				return this;
		}
		return null;
	}

	protected void move(int dx, int dy, boolean lines)
	{
		m_bounds.x += dx;
		m_bounds.y += dy;
	}

	protected int pageBreakAdjust(LayoutInfo info)
	{
		return 0;
	}

	public void paint(Graphics g, Rectangle pos)
	{
	}

	/**
	 * Outlines m_bounds with a dotted rectangle. pos is not used for placement.
	 */
	protected void paintFocusBox(Graphics g, Rectangle pos)
	{
		UtilBase.drawDottedRectangle(g, m_bounds.x, m_bounds.y, m_bounds.width,
		m_bounds.height);
	}

	/**
	 * Unlike invalidate, only the widths are cleared and ancestors are left alone.
	 */
	protected void reset()
	{
		m_prefWidth = -1;
		m_minWidth = -1;
	}

	protected void setBounds(int x, int y, int w, int h)
	{
		m_bounds.setBounds(x, y, w, h);
	}

	protected void setCanWrap(boolean newValue)
	{
		m_bCanWrap = newValue;
	}

	/**
	 * Each axis grows independently. With a current width of 50, w = 30 gives max(0, -20) = 0 and
	 * the width stays 50, while w = 80 adds 30.
	 */
	protected void setDimensions(int w, int h)
	{
		// Never make this view smaller than it already is:
		w = Math.max(0, w - m_bounds.width);
		h = Math.max(0, h - m_bounds.height);
		m_bounds.width += w;
		m_bounds.height += h;
	}

	protected void setInsets(int top, int left, int bottom, int right)
	{
		m_insets.top = top;
		m_insets.left = left;
		m_insets.bottom = bottom;
		m_insets.right = right;
	}

	public void setParent(View parent)
	{
		m_parent = parent;
	}

	protected boolean setToLineStarter()
	{
		return true;
	}

	protected void setToNewState(Element elem, View parent, Document doc,
	TextAtts atts, HTMLPane pane)
	{
		initializeVariables(elem, parent, doc, atts, pane);
	}

	protected View[] split(int availableWidth)
	{
		return null;
	}

	/**
	 * Only this view's own bounds are tested, and children are never consulted. A point outside
	 * gives null.
	 */
	protected ModelInfo viewToModel(int x, int y)
	{
		ModelInfo mi = null;
		if (getBounds().contains(x, y))
			mi = new ModelInfo(this);
		return mi;
	}
}
