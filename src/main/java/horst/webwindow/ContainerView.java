/*
 * Lays out child views into horizontal lines and floats, then paints, moves, hit-tests and
 * page-adjusts those lines. During layout, children are pushed in reverse onto viewStack and
 * popped one at a time into currentLine until one overflows; it is then split, wrapped or sent to
 * the next line, and endLine closes each line. Floaters are placed beside the lines through the
 * float stacks in LayoutInfo, which narrows availableWidth for later lines. The fields from
 * floatersInLine down to collected hold per-layout state that resetState clears, and the finished
 * lines end up in lines for every other method to read. ViewLine objects are recycled through the
 * static linePool, which all instances share.
 */
package horst.webwindow;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

public class ContainerView extends View {

	/**
	 * Lines built by the last layout; before the first layout, and after dereference, this is the
	 * shared zero-length emptyLines array.
	 */
	ViewLine lines[];
	/**
	 * Floaters and absolutely positioned views recorded by the last layout, copied out of
	 * floatersInLine.
	 */
	View m_floaters[];
	ViewLine emptyLines[];

	/**
	 * Shared by every ContainerView: layout and dereference return old lines here and newLine
	 * takes them back out.
	 */
	static Vector linePool = new Vector();

	private Vector floatersInLine = new Vector(5); // used by line layout
	/**
	 * Sum of the preferred widths of the views placed on currentLine so far; endLine sets it back
	 * to 0.
	 */
	private int lineWidth;
	/**
	 * Top y of the line being built; endLine moves it down by each finished line's height plus
	 * spare.
	 */
	private int lineY;
	private int lineX;
	/**
	 * Width the current line may use: maxWidth minus the float margins in LayoutInfo, recomputed
	 * after every line end and every float placement.
	 */
	private int availableWidth;
 	private ViewLine currentLine;
	private Vector completedLines = new Vector();
	private View currentView;
	/**
	 * Views still waiting to be placed; the top is placed next, and split remainders or views
	 * pulled back off a line are pushed here to be retried.
	 */
	private Stack viewStack = new Stack();
	private Vector collected = new Vector();


		String debug ;

	/**
	 * lines starts as an empty array, so paint, move and the search methods can run before any
	 * layout.
	 */
	public ContainerView(Element element, View parent, Document doc, TextAtts a, HTMLPane pane){
		super(element,parent,doc,a,pane);
		emptyLines = new ViewLine[0];
		lines = emptyLines;
		m_floaters = new View[0];
	}

	/**
	 * Appends the view by copying m_children into an array one longer, makes this view its parent,
	 * adds its element under this element, and turns off its wrapping if this element defines
	 * nowrap. It always returns true.
	 */
	public boolean addChild(View view) {
		View newChildren[] = new View[m_children.length+1];
		View oldChildren[] = m_children;
		m_children = newChildren;
		if (oldChildren.length > 0) {
			System.arraycopy(oldChildren, 0, m_children, 0, oldChildren.length);
			m_children[m_children.length-1] = view;
		} else {
			m_children[0] = view;
		}
		view.m_parent = this;
		view.m_parent.m_elem.addElement(view.m_elem);
		if (m_elem.isAttributeDefined("nowrap")) {
			view.setCanWrap(false);
		}
		return true;
	}

	/**
	 * Called when the current view would overflow the line; it moves views from the end of the
	 * line back onto viewStack so they go to the next line together with currentView. A true
	 * result tells the caller to end the line.
	 */
	private boolean pushTrailingViews() {
		// a view of element type 83 takes the last view of the line
		// along to the next line, unless it follows another one of its kind
		if (currentView.getElementType() == 83) {
			int count = currentLine.views.size();
			// A line holding a single view has nothing it could hand on.
			if (count <= 1) return false;
			View prev = (View)currentLine.views.elementAt(count - 2);
			if (prev.getElementType() != 83) {
				View lastView = currentLine.removeView(count - 1);
				int size = lastView.getPreferredSpan(X_AXIS);
				lineWidth -= size;
				// currentView goes on first so that lastView comes off first, keeping document
				// order.
				viewStack.push(currentView);
				viewStack.push(lastView); // and put on stack, to come back first
				return true;
			}
		}
		// double check wrapping rules
		int mark = currentLine.findNbspRun();
		if (mark != -1) {
			// push trailing string
			viewStack.push(currentView);
			int n = currentLine.views.size();
			// Removes views from the end down to mark + 1, so the lowest index ends up on top.
			// Example: with 5 views and mark 2, views 4 and then 3 are pushed, and the pops give
			// 3, 4, then currentView.
			while (n-- > mark + 1) {
				View v = currentLine.removeView(n);
				int size = v.getPreferredSpan(X_AXIS);
				lineWidth -= size;
				viewStack.push(v);
			}
			return true;
		}
		return false;
	}

	/**
	 * Reuses the last pooled ViewLine when there is one; in both cases it sets the origin, the
	 * maximum width and this view's alignment.
	 */
	private final ViewLine newLine(int x, int y, int maxWidth) {
		ViewLine result = null;
		int poolCnt = linePool.size();
		if (poolCnt > 0) {
			result = (ViewLine)linePool.elementAt(poolCnt-1);
			linePool.removeElementAt(poolCnt-1);
		} else {
			result = new ViewLine();
		}
		result.x = x;
		result.y = y;
		result.alignment = m_alignment;
		result.width = maxWidth;
		return result;
	}

	/**
	 * Each line is dereferenced before it goes back into the pool, then the children are released
	 * recursively and the layout state is cleared.
	 */
	protected void dereference() {
		flushResources();
		m_parent = null; // help gc
		for (int i=0;i<lines.length;i++) {
			lines[i].dereference();
		}
		for (int i=0;i<lines.length;i++) {
			linePool.addElement(lines[i]);
		}
		for (int i=0;i<m_children.length;i++) {
			m_children[i].dereference();
		}
		m_children = new View[0]; // have to be safe here
		lines = emptyLines; // free memory refs
		resetState();
		floatersInLine.removeAllElements();
		completedLines.removeAllElements();
	}

	private void resetState() {
		currentView = null;
		currentLine = null;
		viewStack.removeAllElements();
		collected.removeAllElements();
	}

	/**
	 * Searches only the laid-out lines, so before any layout nothing but this view's own element
	 * can match.
	 */
	protected View elementToView(Element e) {
		if (m_elem == e) return this;
		for (int i=0;i<lines.length;i++) {
			View[] views = lines[i].toArray();
			for (int j=0;j<views.length;j++) {
				View v = views[j];
				View found = v.elementToView(e);
				if (found != null) return found;
			}
		}
		return null;
	}

	protected synchronized void flushResources() {
		for (int i = 0;i<m_children.length;i++) {
			m_children[i].flushResources();
		}
	}

	/**
	 * Result is cached in m_minWidth, where -1 means not yet computed and reset() restores it. It
	 * returns the widest run of children that cannot be broken, plus the left and right insets;
	 * axes other than X give 0.
	 */
	protected int getMinimumSpan(int axis) {
		if (axis == X_AXIS) {
			if (m_minWidth != -1) return m_minWidth;
			boolean noBreak = false;
			boolean atNewLine = false;
			int lineWidth = 0;
			int maxSpan = 0;
			boolean canWrap;
			int childCnt = m_children.length;
			for (int i=0;i<childCnt;i++) {
				View v = m_children[i];
				// Summing stops at the first uninitialized child.
				if (!v.m_bInitialized) {
					UtilBase.debugOut("getMinimumSpan Uninitialized view breaking!");
					break;
				}
				// A run ends before this child if it is a newline view, if the previous child
				// forced a new line, or if wrapping is on and neither this child nor the previous
				// one is a no-break space.
				if (atNewLine || v.isNewlineView() || ((!noBreak) && m_bCanWrap && !v.isNoBreakSpace())) {
					maxSpan = Math.max(maxSpan,lineWidth);
					lineWidth = 0;
				}
				if (v.isTextViewer()) {
					canWrap = m_bCanWrap;
					// A text view that is followed by an NBSPView, or that comes after a no-break
					// space, counts its whole minimum span instead of its longest word. Example:
					// with wrapping on and longest words of 40 and 60, the runs are 40 and 60, and
					// insets of 5 and 5 give 70.
					if (noBreak || (i != (childCnt -1) && m_children[i+1] instanceof NBSPView)) {
						canWrap = false;
					}
					if (canWrap) {
						lineWidth += v.getMaximumWordLength();
					} else {
						lineWidth += v.getMinimumSpan(X_AXIS);
					}
				} else {
					lineWidth += v.getMinimumSpan(X_AXIS);
				}
				atNewLine = v.isNextViewOnNewLine();
				noBreak = v.isNoBreakSpace();
			}
			maxSpan = Math.max(maxSpan,lineWidth);
			m_minWidth = maxSpan + m_insets.left + m_insets.right;
			return m_minWidth;
		}
		return 0;
	}

	/**
	 * Cached in m_prefWidth; gives the widest line if nothing wraps. Example: preferred widths 30
	 * and 50, then a newline view of 20 and a view of 10, give runs of 80 and 30, so the result is
	 * 80 plus the insets.
	 */
	protected int getPreferredSpan(int axis) {
		if (axis == X_AXIS) {
			if (m_prefWidth != -1) return m_prefWidth;
			int lineWidth = 0;
			int maxSpan = 0;
			boolean atNewLine = false;
			for (int i=0;i<m_children.length;i++) {
				View v = m_children[i];
				if (!v.m_bInitialized) {
					UtilBase.debugOut("getPreferredSpan Uninitialized view breaking!");
					break;
				}
				if (v.isNewlineView() || atNewLine ) {
					maxSpan = Math.max(maxSpan,lineWidth);
					lineWidth = 0;
				}
				lineWidth += v.getPreferredSpan(X_AXIS);
				atNewLine = v.isNextViewOnNewLine();
			}
			maxSpan = Math.max(maxSpan,lineWidth);
			m_prefWidth = maxSpan + m_insets.left + m_insets.right;
			return m_prefWidth;
		}
		return 0;
	}

	/**
	 * Until this view is marked initialized, layout returns zero-size bounds and places no lines.
	 */
	protected void init() {
		for (int i=0;i<m_children.length;i++) {
			m_children[i].init();
		}
		m_bInitialized = true;
	}

	protected Rectangle layout(int x, int y, int width, LayoutInfo info) {
		// free previous lines and views
		for (int i = 0;i<lines.length;i++) {
			lines[i].dereference();
			linePool.addElement(lines[i]);
		}
		lines = emptyLines;
		if (!m_bInitialized) {
			m_bounds.setBounds(x,y,0,0);
			return m_bounds;
		}
		info.adjustPageBreak(y);
		m_bounds.setBounds(x,y,0,0);
		// shortcut for an empty view
		if (m_children.length == 0) {
			m_bounds.width = m_bounds.width + m_insets.right + m_insets.left;
			m_bounds.height = m_bounds.height + m_insets.top + m_insets.bottom;
			return m_bounds;
		}
		floatersInLine.removeAllElements();
		lineWidth = 0;
		viewStack.removeAllElements();
		// Children are pushed in reverse so that the first child is on top.
		for (int i=(m_children.length-1); i>=0; i--) {
			viewStack.push(m_children[i]);
		}
		currentView = (View)viewStack.pop();
		lineY = y + m_insets.top;
		// The insets added here are taken back off near the end; the early returns above come
		// before this point, so nothing is left unbalanced.
		info.addInsetsRight(m_insets.right);
		info.addInsetsLeft(m_insets.left);
		lineX = x + m_insets.left;
		int maxWidth = Math.max(0,width - (m_insets.left + m_insets.right));
		currentLine = newLine(lineX,lineY,maxWidth);
		boolean afterBreak = false;
		boolean atNewLine = false;
		completedLines.removeAllElements();
		availableWidth = Math.max(0,maxWidth - info.leftMargin - info.rightMargin);
		while(true) {

					// An uninitialized view ends the layout: a non-empty line is finished and the
					// views still on the stack are not placed.
					if (!currentView.m_bInitialized) {
					if (!currentLine.isEmpty()) {
						endLine(maxWidth, info);
					}
					break;
				}
			// place holder views (e.g. list items) put their children on the stack
			if (currentView.isPlaceHolderView()) {
				// see if value should be added
				if (currentView.isType(10)) {
					// An AnchorView for a type 10 placeholder is put on the line before its
					// contents.
					AnchorView name = new AnchorView(currentView.m_elem,currentView.m_parent,m_doc,null,m_pane);
					currentLine.addView(name);
				}
				// collectViews pushes the placeholder's non-placeholder descendants, first one on
				// top; when it finds any, the first becomes currentView, and otherwise the
				// placeholder itself carries on through the loop.
				collected.removeAllElements();
				collectViews(currentView.m_children,collected);
				if (collected.size() > 0) {
					currentView = (View)viewStack.pop();
					collected.removeAllElements();
				}
			}

			// Laid out at 0,0 across the full width and recorded as a floater; it never joins a
			// line or adds to lineWidth.
			if (currentView.isAbsolutePositioned()) {
				currentView.layout(0,0,maxWidth,info);
				addFloater(currentView);
				if (viewStack.empty()) {
					break;
				}
				afterBreak = currentView.isNoBreakSpace();
				currentView = (View)viewStack.pop();
				continue;
			}

			if (currentView.isFloater()) {
				// A floater at the start of a line is placed at once at lineY. Otherwise it is
				// queued in pendingFloaters, and endLine places it below the current line; if it
				// is the last view, the line is ended and the floater placed right away.
				if (atNewLine || currentLine.isEmpty() || lineWidth == 0) {
					if (!currentLine.isEmpty()) {
						endLine(maxWidth,info);
					}
					layoutFloater(maxWidth,info,currentView);
					if (viewStack.empty()) {
						break;
					}
					afterBreak = currentView.isNoBreakSpace();
					currentView = (View)viewStack.pop();
					continue;
				} else {
					// may overlap currentLine
					if (!viewStack.empty()) {
						info.pendingFloaters.addElement(currentView);
						afterBreak = currentView.isNoBreakSpace();
						currentView = (View)viewStack.pop();
						continue;
					}
					if (!currentLine.isEmpty()) {
						endLine(maxWidth,info);
					}
					layoutFloater(maxWidth,info,currentView);
					break;
				}
			}

			// A newline view, or a view that follows one asking for a new line, starts a fresh
			// line; a block view also gets that line to itself.
			if (atNewLine || currentView.isNewlineView()) {
				atNewLine = false;
				if (!currentLine.isEmpty()) {
					endLine(maxWidth,info);
				}
				if (currentView.isBlockView()) {
					currentLine.addView(currentView); // add spacing view (possibly HR)
					endLine(maxWidth,info); // and end line
					if (viewStack.empty()) {
						break;
					}
					afterBreak = currentView.isNoBreakSpace();
					currentView = (View)viewStack.pop();
					continue;
				}
			}

			if (lineWidth == 0 || currentLine.isEmpty()) {
				// At the start of a line, a view whose setToLineStarter returns false is dropped
				// and the next one is taken.
				if (!currentView.setToLineStarter()) {
					if (viewStack.empty()) {
						break;
					}
					currentView = (View)viewStack.pop();
					continue;
				}
			}
			int size = currentView.getPreferredSpan(X_AXIS);
			// Wrapping is tried only when this view and the one before it are not no-break spaces.
			// Example: availableWidth 200, lineWidth 150 and size 80 give 230 > 200, so maxAvail
			// is 50.
			if (m_bCanWrap && !currentView.isNoBreakSpace() && !afterBreak && ((lineWidth + size) > availableWidth)) {

				int maxAvail = availableWidth - lineWidth;

					// The first part fills the line; the remainder becomes currentView and is
					// retried on the new line without popping. A view that was itself produced by
					// an earlier split is dereferenced once it has been replaced.
					if (currentView.canSplit(maxAvail)) {
   					View[] views = currentView.split(maxAvail);
						// add split1
					currentLine.addView(views[0]);
					endLine(maxWidth,info);
					if (currentView.isSplitView()) {
							currentView.dereference();
					}

					currentView = views[1];
					continue;
				} else if (!currentLine.isEmpty()) {
					endLine(maxWidth,info);
					// try again on the new line
					continue;
				} else if (currentView.isSplittable()) {
					View[] split = currentView.split(maxAvail);
					currentLine.addView(split[0]);
   					endLine(maxWidth,info);

					if (split[1] != null) {
 		    			currentView = split[1];
		    			continue;
					} else if (!viewStack.empty()) {
			    		currentView = (View)viewStack.pop();
		    			continue;
	    		} else {
		    			break;
		    	  }
	    		} else {
					// A view that cannot be split is put alone on its own line, wider than
					// availableWidth.
					if (currentView.isDisplayableView()) {
						currentLine.addView(currentView);
					}
					endLine(maxWidth,info);
					if (viewStack.empty()) {
						break;
					}
					afterBreak = currentView.isNoBreakSpace();
					currentView = (View)viewStack.pop();
					continue;
				}
			} else if (m_bCanWrap && ((lineWidth + size) > availableWidth) && pushTrailingViews()) {
					endLine(maxWidth,info);
					if (viewStack.empty()) {
						break;
					}
					currentView = (View)viewStack.pop();
					continue;
 			} else if (afterBreak && ((lineWidth + size) > availableWidth)) {
				// If the view cannot be split here, it falls through and is added to the line
				// anyway, past availableWidth.
				int maxAvail = availableWidth - lineWidth;
				if (currentView.isSplittable()) {
					View[] split = currentView.split(maxAvail);
					currentLine.addView(split[0]);
					afterBreak = false;
					endLine(maxWidth,info);
					if (split[1] != null) {
						currentView = split[1];
						continue;
					} else if (!viewStack.empty()) {
						currentView = (View)viewStack.pop();
						continue;
					} else {
						break;
					}
				}
			}
			// A non-displayable view is not put on the line, but its size is still added to
			// lineWidth further down.
			if (currentView.isDisplayableView()) {
				currentLine.addView(currentView);
			}

	// BR handling
			if (currentView.getElementType() == 7) {
				// With a clear attribute, the line ends and clearY becomes the y below the floats
				// on the named side; any other value leaves clearY at -1, so no gap is added.
				String attr = (String)currentView.getAttribute("clear");
				if (attr != null) {
					endLine(maxWidth, info);
					int clearY = -1;
 					if (attr.equalsIgnoreCase("left")) {
						clearY = info.clearLeft();
  				} else if (attr.equalsIgnoreCase("right")) {
						clearY = info.clearRight();
					} else if (attr.equalsIgnoreCase("all") || attr.equalsIgnoreCase("both")) {
						clearY = info.clearBoth();
					}
					// reset avail width
					availableWidth = Math.max(0,maxWidth - info.leftMargin - info.rightMargin);
					// A spacer line fills the gap so the bounds cover it. Example: lineY 100 and
					// clearY 160 give a spacer 60 high, and the next line starts at 160.
					if ((clearY != -1) && (clearY > lineY)) {
						ViewLine spacer = newLine(lineX,lineY,maxWidth);
						spacer.bounds = new Rectangle(spacer.x,spacer.y,spacer.width,(clearY - lineY));
						completedLines.addElement(spacer);
						lineY = clearY;
						currentLine.y = clearY;
						if (viewStack.empty()) {
							break;
						}
						afterBreak = currentView.isNoBreakSpace();
						currentView = (View)viewStack.pop();
						continue;
					}
				}
			}

			// The view now stays on this line, so its width counts and its new-line and no-break
			// flags steer the next view.
			atNewLine = currentView.isNextViewOnNewLine();
			lineWidth = lineWidth + size;
			if (!viewStack.empty()) {
				afterBreak = currentView.isNoBreakSpace();
				currentView = (View)viewStack.pop();
				continue;
			} else {
				endLine(maxWidth,info);
				break;
			}

		} // end while
		// The collected lines and floaters become this view's result, and the work vectors are
		// emptied for the next layout.
		lines = new ViewLine[completedLines.size()];
		completedLines.copyInto(lines);
		completedLines.removeAllElements();
		m_floaters = new View[floatersInLine.size()];
		floatersInLine.copyInto(m_floaters);
		floatersInLine.removeAllElements();
		// set bounds
		for (int i=0;i<lines.length;i++) {
			// m_bounds began as a zero-size box at x,y; each line's bounds widen it to cover that
			// line.
			m_bounds.add(lines[i].bounds);
		}
		// align if necessary (1 = center, 2 = right)
		if (m_alignment == CENTER_ALIGN || m_alignment == RIGHT_ALIGN) {
			for (int i=0;i<lines.length;i++) {
				lines[i].alignViews();
			}
			if (alignInBounds()) {
			} else {
				// When alignInBounds returns false, the width is raised to at least maxWidth.
				if (m_bounds.width < maxWidth) m_bounds.width = maxWidth;
			}
		}
		// A floater-clearing view extends its height down to the bottom of the lowest left or
		// right float.
		if (isFloaterClearer()) {
		// see if next starts below current bounds, if so, add
		    int maxY = m_bounds.y + m_bounds.height;
   			int clearY = info.clearBoth();
			if (clearY > maxY) {
				m_bounds.height += clearY - maxY;
			}
		}
		// Only the right and bottom insets are added here, since the lines already begin after the
		// left and top insets.
		m_bounds.width += m_insets.right;
		m_bounds.height +=m_insets.bottom;
		info.reduceInsetsRight(m_insets.right);
		info.reduceInsetsLeft(m_insets.left);

		// A block view widens to reach the right edge of any floater that sticks out past its own
		// right edge.
		if (isBlockView() && m_floaters.length > 0) {
		  // if below regions overlap this boundary expand width
		  int maxX = m_bounds.x + m_bounds.width;
		  for (int i=0;i< m_floaters.length;i++) {
	 		  Rectangle bnds = m_floaters[i].getBounds();
	  		maxX = Math.max(maxX,(bnds.x + bnds.width));
	  	}
	  	int delta = (maxX - (m_bounds.x + m_bounds.width));
	  	if (delta > 0) {
				m_bounds.width += delta;
		  }
		}
		resetState();
		return m_bounds;
	}


	/**
	 * The floater is laid out with its own fresh LayoutInfo, with only the paginate flag copied. A
	 * left floater is offset by the current left margin; a right floater is shifted so that it
	 * ends at maxWidth minus rightMargin. Example: maxWidth 400, rightMargin 0 and a width of 100
	 * shift it right by 300.
	 */
	private final void layoutFloater(int maxWidth, LayoutInfo info, View floater) {
		LayoutInfo floaterInfo = new LayoutInfo();
		floaterInfo.bPaginate = info.bPaginate;
		int offsetX = (floater.m_alignment == LEFT_ALIGN) ? info.leftMargin : 0;
		Rectangle bnds = floater.layout(lineX+offsetX,lineY,availableWidth,floaterInfo);
		if (floater.m_alignment == RIGHT_ALIGN) {
			int rightEdge = maxWidth - (info.rightMargin);
			int newLeft = Math.max(0,rightEdge - bnds.width);
			if (newLeft > 0) {
				floater.move(newLeft,0,true);
			}
			// Pushing the float, with the insets added to its width, widens the margins until
			// lineY passes its bottom, so availableWidth is recomputed after the push.
			info.pushRightFloat(new FloatStackItem(info.insetsRight + bnds.width,bnds.y + bnds.height));
		} else {
			info.pushLeftFloat(new FloatStackItem(info.insetsLeft + bnds.width,bnds.y + bnds.height));
		}
		availableWidth = Math.max(0,maxWidth - info.leftMargin - info.rightMargin);
		addFloater(floater);
	}

	/**
	 * Places floaters queued during a line at the current lineY, which endLine has already moved
	 * below that line; any alignment other than left is treated as right.
	 */
	private void layoutPendingFloaters(int originX, int maxWidth, LayoutInfo info) {
		// move regions to top
		// and add to list
		Vector leftFloaters = new Vector();
		Vector rightFloaters = new Vector();
		for (Enumeration _enum = info.pendingFloaters.elements();_enum.hasMoreElements();) {
			View view = (View)_enum.nextElement();
			if (view.m_alignment == LEFT_ALIGN) {
				leftFloaters.addElement(view);
			} else {
				rightFloaters.addElement(view);
			}
			addFloater(view);
		}
		int floatX = originX;
		int freeWidth = Math.max(0,maxWidth - info.rightMargin - info.leftMargin);
		int remaining = freeWidth ;
		for (Enumeration _enum = leftFloaters.elements();_enum.hasMoreElements();) {
			View view = (View)_enum.nextElement();
			LayoutInfo floaterInfo = new LayoutInfo();
			// Left floaters go left to right from originX, and each one uses up part of the
			// remaining width.
			Rectangle bnds = view.layout(floatX,lineY,remaining,floaterInfo);
			floatX += bnds.width;
			remaining = Math.max(remaining - bnds.width,0);
			FloatStackItem item = new FloatStackItem(bnds.width,bnds.y + bnds.height);
			info.pushLeftFloat(item);
		}
		floatX = originX;
		remaining = freeWidth;
		for (Enumeration _enum = rightFloaters.elements();_enum.hasMoreElements();) {
			View view = (View)_enum.nextElement();
			Rectangle bnds = view.layout(floatX,lineY,remaining,new LayoutInfo());
			int newLeft = Math.max(0,remaining - bnds.width);
			// Right floaters are each shifted by the width still remaining, so the first sits at
			// the right edge and later ones to its left. Example: freeWidth 300 with widths 100
			// and 50 gives shifts of 200 and then 150.
			view.move(newLeft,0,true);
			remaining = Math.max(remaining - bnds.width,0);
			FloatStackItem item = new FloatStackItem(bnds.width,bnds.y + bnds.height);
			info.pushRightFloat(item);
		}
		info.pendingFloaters.removeAllElements();
	}

	protected void loadResources() {
		for (int i = 0;i<m_children.length;i++) {
			m_children[i].loadResources();
		}
	}

	protected View modelToView(int docPos) {
		for (int i=0;i<lines.length;i++) {
			View[] views = lines[i].toArray();
			for (int j=0;j<views.length;j++) {
				View v = views[j];
				View found = v.modelToView(docPos);
				if (found != null) return found;
			}
		}
		// If no view on a line claims docPos, this view matches any position from its element's
		// start to start plus length, both ends included; an element of length 0 never matches.
		if (m_elem.length > 0 && docPos >= m_elem.currentStart && docPos <= (m_elem.currentStart + m_elem.length)) {
			return this;
		} else {
			return null;
		}
	}

	/**
	 * x and y are offsets. Floaters move only when bView is set and their x lies within this
	 * view's horizontal span, which is checked before m_bounds is shifted.
	 */
	protected void move(int x, int y, boolean bView) {
		// must iterate over lines and adjust

		for (int i=0;i<lines.length;i++) {
			lines[i].move(x,y, bView);
		}
		// move floaters in bounds
		if (bView) {
			Rectangle bnds = getBounds();
			for (int i = 0; i<m_floaters.length;i++) {
				Rectangle floaterBounds = m_floaters[i].getBounds();
				if (floaterBounds.x >= bnds.x && floaterBounds.x <= (bnds.x + bnds.width)) {
 					m_floaters[i].move(x,y,bView);
				}
			}
		}
        // must also adjust bounds
		m_bounds.x = m_bounds.x + x;
		m_bounds.y = m_bounds.y + y;
	}

	/**
	 * Each line may grow to respect page or column breaks; every later line is pushed down by that
	 * growth, and the total gain in height is returned.
	 */
	protected int pageBreakAdjust(LayoutInfo info) {
		int adjust = 0;

		info.adjustPageBreak(getBounds().y);
		Rectangle old = new Rectangle(m_bounds);
		for (int i=0;i<lines.length;i++) {
			// adjusts for column and page breaks
			adjust = lines[i].pageBreakAdjust(info);
			if (adjust > 0 && i != (lines.length - 1)) {
				// change in size, need to adjust
				// other lines
				for (int j=i+1;j<lines.length;j++) {
					lines[j].move(0,adjust,true);
				}
			}
		}
		for (int i=0;i<lines.length;i++) {
			m_bounds.add(lines[i].bounds);
		}
		return  (m_bounds.height - old.height);
	}

	public void paint(Graphics g, Rectangle allocation) {
		// Nothing is drawn when this view lies outside the allocation, and only lines that
		// intersect it are painted.
		if (!m_bounds.intersects(allocation)) return;
		int lineCount = lines.length;
		if (lineCount == 0) return;
		// only paint lines within the allocation
		for (int i=0;i<lineCount;i++) {
			if (lines[i].bounds.intersects(allocation)) {
				paintLine(g,allocation,lines[i]);
			}
		}
	}

	protected void paintFocusBox(Graphics g, Rectangle allocation) {
		if (!m_bounds.intersects(allocation)) return;
		// When this element has focus, a black dotted box is drawn around the bounds; then each
		// view on a visible line draws its own focus box.
		if (m_elem.focused) {
			g.setColor(Color.black);
			UtilBase.drawDottedRectangle(g,m_bounds.x,m_bounds.y, m_bounds.width, m_bounds.height);
		}
		for (int i=0;i<lines.length;i++) {
			if (lines[i].bounds.intersects(allocation)) {
				View[] views = lines[i].toArray();
				for (int j =0;j<views.length;j++) {
					views[j].paintFocusBox(g,allocation);
				}
			}
		}
	}

	private void paintLine(Graphics g, Rectangle rect, ViewLine line) {
		View[] views = line.toArray();
		for(int i=0;i<views.length;i++) {
			views[i].paint(g,rect);
		}
	}

	/**
	 * Walks the array backwards and pushes each view onto viewStack, so the first view ends up on
	 * top; placeholders are flattened recursively and null entries are skipped.
	 */
	private void collectViews(View views[], Vector collection) {
		if (views == null) return;

		for (int i = views.length - 1; i>= 0;i--) {
			if (views[i] == null) continue;
			if (views[i].isPlaceHolderView()) {
				collectViews(views[i].m_children,collection);
			} else {
				viewStack.contains(views[i]);
				viewStack.push(views[i]);
				collection.addElement(views[i]);
			}
		}
	}

	/**
	 * Clears the cached widths here and in every child, so the next span queries recompute them.
	 */
	protected void reset() {
		m_prefWidth = -1;
		m_minWidth = -1;
		for (int i=0;i<m_children.length;i++) {
			m_children[i].reset();
		}
	}

	/**
	 * The floater is recorded both in the pane-wide list and in this layout's own list.
	 */
	private void addFloater(View view) {
		m_pane.m_floaters.addElement(view);
		floatersInLine.addElement(view);
	}

	protected void setCanWrap(boolean bCanWrap) {
		for (int i=0;i<m_children.length;i++) {
			// Self-contained children keep their own wrap setting.
			if (!m_children[i].isSelfContained()) {
				m_children[i].setCanWrap(bCanWrap);
			}
		}
		m_bCanWrap = bCanWrap;
	}

	/**
	 * Lays out and stores the line, moves lineY below it, then places any pending floaters. Floats
	 * whose bottom lies at or above the new lineY are popped, and the fresh line gets the widened
	 * availableWidth. Example: after a line ending at y 190, a left float ending at 180 is popped.
	 */
	private final void endLine(int maxWidth,LayoutInfo info) {
		currentLine.layout(maxWidth,availableWidth,info);
		lineY += (currentLine.height + currentLine.spare);
		completedLines.addElement(currentLine);
		if (info.pendingFloaters.size() > 0) {
			layoutPendingFloaters(lineX,maxWidth,info);
		}
		while (info.leftMargin > 0) {
			int leftBottom = info.leftFloatBottom();
			if (lineY < leftBottom) break;
			info.popLeftFloat();
		}
		while (info.rightMargin > 0) {
			int rightBottom = info.rightFloatBottom();
			if (lineY < rightBottom) break;
			info.popRightFloat();
		}
		currentLine = newLine(lineX, lineY, maxWidth);
		lineWidth = 0;
		availableWidth = Math.max(0,maxWidth - info.leftMargin - info.rightMargin);
	}

	protected ModelInfo viewToModel(int x, int y) {
		ModelInfo result = null;
		// A point outside the bounds gives null; inside, the inner loop stops at the first view
		// that returns a result, and if none does, a ModelInfo for this view is returned.
		if (getBounds().contains(x,y)) {
			for (int i=0;i<lines.length;i++) {
				View[] views = lines[i].toArray();
				for (int j=0;j<views.length;j++) {
					View v = views[j];
					if (v.contains(x,y)) {
						result = v.viewToModel(x,y);
						if (result != null) break;
					}
				}
			}
		} else {
			return result;
		}
		if (result == null) {
			result = new ModelInfo(this);
		}
		return result;
	}
}
