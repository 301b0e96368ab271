/*
 * Implements a single-selection list of strings, painted by hand inside an AWT container with a
 * vertical Scrollbar beside it. Items live in an O2ArrayString. Any change to the items or the
 * font sets cachedWidth to -1, so the next paint or size query reruns computeMetrics. Mouse
 * presses, key presses and scrollbar drags all end in lowSelect or setFocusIndex, which move
 * selectedIndex, focusIndex and topRow and then repaint at once through myRepaint. Item events and
 * double-click action events go through processEvent to the multicaster listeners, and paint draws
 * every visible row into one reused offscreen image before copying it to the screen.
 */
package horst.webwindow.controls.o2;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class O2List extends Container implements ItemSelectable
{

  /**
   * Static, so it switches arrow-key behaviour for every O2List at once: when true, arrows, Home,
   * End and paging move the selection and fire item events; when false they move only the focus
   * index, and Enter commits it.
   */
  private static boolean arrowFiresItemEvent = true;

  private boolean hasFocus = false;
  private boolean raisedBorder = true;
  /**
   * When true, the dotted focus rectangle is drawn even while the list lacks keyboard focus.
   */
  private boolean focusIndexAlwaysHighlighted = false;

  /**
   * topRow is the item index shown in the first visible row, and selectedIndex is -1 when nothing
   * is selected; cachedWidth holds the widest item width in pixels, and -1 marks every cached
   * metric as stale.
   */
  private int rows, topRow, selectedIndex, focusIndex,
  cachedWidth, stringHeight, maxDescent;

  /**
   * Pixels per character, used to estimate the widths of items beyond the sampled ones; 6 is the
   * fallback when no characters were sampled.
   */
  private double avgCharWidth = 6;

  private ActionListener actionListener;
  /**
   * Time of the previous qualifying mouse press, or 0 after a double-click.
   */
  private long lastClickTime = 0;
  private ItemListener itemListener;

  private O2ArrayString items = new O2ArrayString(8);
  private Scrollbar scrollbar;
  /**
   * Scrollbar values passed on the last paint; paint calls setValues only when one of them
   * changes.
   */
  private int lastTopRow, lastRows, lastItemCount;

  /**
   * Offscreen buffer one row tall, reused for every row and rebuilt when the row's width or height
   * changes.
   */
  private Image rowImage;
  private int rowImageHeight, rowImageWidth;

  /******************************************************************
   * Here are the public functions
   *******************************************************************/

  public O2List()
  {
    this(4);
  }

  public O2List(int preferredRows)
  {
    // At least three rows are shown, however small the request.
    rows = Math.max(3, preferredRows);
    setBackground(Color.white);

    // The maximum of 20 is only a starting range; once the list needs scrolling, paint resets the
    // value, visible amount and maximum from topRow, rows and the item count.
    scrollbar = new Scrollbar(Scrollbar.VERTICAL, 0, preferredRows, 0, 20);
    // A block step scrolls one row less than a page, keeping one row of overlap; the max keeps it
    // at 1 or more for tiny requests.
    scrollbar.setBlockIncrement(Math.max(1, preferredRows - 1));
    scrollbar.setUnitIncrement(1);
    scrollbar.addAdjustmentListener(new AdjustmentListener()
    {
      @Override
	public void adjustmentValueChanged(AdjustmentEvent adjustmentEvent)
      {
        int oldTop = topRow;
        // Clamps the new top row to a valid item index, so scrolling never leaves topRow past the
        // last item.
        topRow = Math.max(0, Math.min(items.getSize() - 1,
                                      adjustmentEvent.getValue()));
        if (topRow != oldTop) {
          myRepaint();
        }
        // Returns keyboard focus to the list after the scrollbar is used.
        requestFocus();
      }
    });

    setLayout(new GridBagLayout());
    // Spacers and the scrollbar go into the grid bag, but each time the scrollbar is shown, paint
    // sets its bounds directly.
    O2.constrain(this, new O2Spacer(2, 2), 0, 0, 1, 1, 0, 0,
                 0, O2.W);
    O2.constrain(this, new O2Spacer(2, 2), 1, 1, 1, 1, 1, 1,
        0, O2.F);
    O2.constrain(this, scrollbar, 2, 1, 1, 1, 0, 0,
        0, O2.F);
    O2.constrain(this, new O2Spacer(2, 2), 3, 2, 1, 1, 0, 0,
                 0, O2.W);
    doLayout();

    // Enabling these event types makes AWT call the process methods below even when no listener is
    // registered.
    enableEvents(AWTEvent.FOCUS_EVENT_MASK |
                 AWTEvent.KEY_EVENT_MASK |
                 AWTEvent.MOUSE_EVENT_MASK |
                 AWTEvent.MOUSE_MOTION_EVENT_MASK);
  }

  public void add(String s)
  {
    items.add(s);
    // Marks the metrics stale so the next paint or size query measures again.
    cachedWidth = -1;
  }

  public void add(String[] s, int start, int count)
  {
    items.add(s, start, count);
    cachedWidth = -1;
  }

  public void addActionListener(ActionListener listener)
  {
    // AWTEventMulticaster chains listeners, so each added listener is called in turn.
    actionListener = AWTEventMulticaster.add(actionListener, listener);
  }

  public void addItemListener(ItemListener listener)
  {
    itemListener = AWTEventMulticaster.add(itemListener, listener);
  }

  /**
   * Recomputes stringHeight, maxDescent, avgCharWidth and cachedWidth from the current font. With
   * no font it returns early and leaves cachedWidth unchanged, and callers treat a remaining -1 as
   * not ready.
   */
  private void computeMetrics()
  {
    Font f = getFont();

    if (f == null) return;

    FontMetrics fontMetrics = getFontMetrics(f);
    stringHeight = O2.getStringHeight(fontMetrics);
    maxDescent = fontMetrics.getMaxDescent();

    // measure the first 20 lines for the widest string and the average character width
    int i, sampleChars = 0, sampleWidth = 0;
    int sampleLines = 20;
    // Only the first 20 items are measured exactly, which bounds the cost for long lists.
    int numSampleLines = Math.min(sampleLines, items.getSize());
    cachedWidth = 0;

    for (i = 0; i < numSampleLines; i++)
    {
      int w = fontMetrics.stringWidth(items.get(i));
      sampleChars += items.get(i).length();
      sampleWidth += w;

      if (w > cachedWidth)
      {
        cachedWidth = w;
      }
    }

    // Example: 20 sampled items totalling 200 characters and 1200 pixels give 6.0 pixels per
    // character.
    avgCharWidth = (sampleChars == 0 ? 6 : (sampleWidth + 0.0) / (sampleChars + 0.0));

    // the remaining lines are estimated from their length, with 5% extra
    // to handle variable-width fonts
    int maxLength = 0;
    for (i = sampleLines; i < items.getSize(); i++)
    {
      maxLength = Math.max(maxLength, items.get(i).length());
    }
    // Continuing the example, an item at index 25 with 40 characters is estimated at round(1.05 *
    // 6.0 * 40) = 252 pixels, which becomes cachedWidth if it is larger.
    cachedWidth = Math.max(cachedWidth, (int) Math.round(1.05 * avgCharWidth * maxLength));
  }

  private void fireItemEvent()
  {
    // Goes through processEvent, so the item listeners are called at once; the item reported is
    // the current selection.
    processEvent(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
                               getSelectedItem(), ItemEvent.SELECTED));
  }

  public static boolean getArrowFiresItemEvent()
  {
    return arrowFiresItemEvent;
  }

  public int getFocusIndex()
  {
    return focusIndex;
  }

  public boolean getFocusIndexAlwaysHighlighted()
  {
    return focusIndexAlwaysHighlighted;
  }

  public String getItem(int index)
  {
    return items.get(index);
  }

  public int getItemCount()
  {
    return items.getSize();
  }

  public Dimension getMinimumSize()
  {
    // The list never reports a size smaller than its preferred size.
    return getPreferredSize();
  }

  public Dimension getPreferredSize()
  {
    if (cachedWidth < 0)
    {
      computeMetrics();

      // Still stale after recomputing means no font is set, so a fixed placeholder size is
      // returned.
      if (cachedWidth < 0)
      {
        return new Dimension(14, 14); // The default value, sort of
      }
    }

    int bezel = 2;
    int scroller = 16;

    // Width is the text width plus a descent-sized margin on each side, a 2-pixel bezel on each
    // edge and 16 pixels for the scrollbar; height is rows lines of stringHeight plus two
    // descents. Example: maxDescent 3, stringHeight 12, cachedWidth 100 and 4 rows give 126 by 76.
    return new Dimension(bezel + 2 * maxDescent + cachedWidth +
                         bezel + scroller,
                         bezel + rows * (stringHeight + 2 * maxDescent) + bezel);
  }

  public boolean getRaisedBorder()
  {
    return raisedBorder;
  }

  public int getRows()
  {
    return rows;
  }

  public int getSelectedIndex()
  {
    return selectedIndex;
  }

  public String getSelectedItem()
  {
    return items.get(selectedIndex);
  }

  public Object[] getSelectedObjects()
  {
    // Gives an empty array when there is no selection, as ItemSelectable expects.
    return (selectedIndex < 0) ? new Object[0] : new Object[]{getSelectedItem()};
  }

  public int getStringHeight()
  {
    if (cachedWidth < 0) computeMetrics();
    return stringHeight;
  }

  public int getStringWidth()
  {
    if (cachedWidth < 0) computeMetrics();
    return cachedWidth;
  }

  public void insert(String item, int index)
  {
    items.insert(item, index);
    // Keeps selectedIndex on the same item after everything from index onward shifts down by one.
    if (selectedIndex >= index) selectedIndex++;
    cachedWidth = -1;
  }

  @Override
public boolean isFocusTraversable()
  {
    return true;
  }

  /**
   * Selects newIndex and scrolls it into view, returning true only when the selection changed.
   * Selecting the current index again just moves the focus index there. Out-of-range indexes are
   * ignored, except that 0 passes the bound on an empty list because of Math.max(1, ...).
   */
  public boolean lowSelect(int newIndex, boolean fireEvent)
  {
    if (newIndex == selectedIndex)
    {
      setFocusIndex(newIndex);
      return false;
    }

    if (newIndex < 0 || newIndex >= Math.max(1, items.getSize()))
    {
      return false;
    }

    selectedIndex = newIndex;
    focusIndex = newIndex;
    ensureVisible();
    if (fireEvent)
    {
      fireItemEvent();
    }

    return true;
  }

  /**
   * Forces this component to repaint itself.
   */
  public void myRepaint()
  {
    // Paints now rather than queueing a repaint; getGraphics gives null when the component is not
    // displayable, and paint then returns at once.
    Graphics g = getGraphics();
    paint(g);
    if (g != null) g.dispose();
  }

  public void needsToBeRecalculated()
  {
    cachedWidth = -1;
  }

  // Here is the direct rendering code

  @Override
public void paint(Graphics g)
  {
    if (g == null) return;

    if (cachedWidth < 0)
    {
      computeMetrics();
      // Without a font there are no metrics, so nothing is drawn.
      if (cachedWidth < 0) return;
    }

    Color bg = getBackground();
    int w = getSize().width, h = getSize().height;

    if (raisedBorder)
    {
      O2.drawBox(g, 0, 0, w, h, false, true, null);
    }
    else
    {
      g.setColor(Color.black);
      g.drawRect(0, 0, w - 1, h - 1);
      g.setColor(Color.white);
      g.drawRect(1, 1, w - 3, h - 3);
    }

    int origin = 0;

    int numItems = items.getSize();
    int numRows = rows;
    // The scrollbar appears only when the items outnumber the visible rows, and then takes 16
    // pixels of each row's width.
    boolean showScrollbar = (numItems > numRows);

    int inset = 2;
    int x = origin + inset;
    int y = origin + inset;
    // Each row is the string height plus a descent of padding above and below, with the baseline
    // at textY inside the row image.
    int lineHeight = stringHeight + 2 * (maxDescent);
    int textX = maxDescent;
    int textY = maxDescent + stringHeight;
    int lineWidth = w - (2 * inset) - (showScrollbar ? 16 : 0);

    // Set up the rowImage if it needs to be created or re-created
    if (rowImage == null || rowImageWidth != lineWidth ||
        rowImageHeight != lineHeight)
    {

      rowImageWidth = lineWidth;
      rowImageHeight = lineHeight;

      // createImage can fail when no usable toolkit is available
      try
      {
        rowImage = createImage(rowImageWidth, rowImageHeight);
      }
      catch (Throwable t)
      {
        // Leaving rowImage null makes the next paint try to create it again.
        rowImage = null;
        return;
      }
    }

    Graphics rowGraphics = rowImage.getGraphics();
    Color textColor = (isEnabled() ? getForeground() : Color.gray);
    rowGraphics.setFont(getFont());
    // Each row is composed offscreen and copied in one drawImage call, so the screen never shows a
    // half-drawn row.
    for (int i = 0; i < numRows; i++)
    {
      boolean isSelected = (selectedIndex == (i + topRow));
      // The focus outline shows only while the list has keyboard focus, unless
      // focusIndexAlwaysHighlighted is set.
      boolean isFocused = (focusIndex == (i + topRow)) &&
                          (focusIndexAlwaysHighlighted || hasFocus);
      String s = items.get(i + topRow);

      // Draw the rows of options
      {
        rowGraphics.setColor((isSelected ? Color.blue.darker().darker() : bg));
        rowGraphics.fillRect(0, 0, lineWidth, lineHeight);
        if (isFocused)
        {
          rowGraphics.setColor((isSelected ? Color.white : Color.black));
          O2.drawDottedRect(rowGraphics, 0, 0, lineWidth - 1, lineHeight - 1);
        }
        O2.drawString(rowGraphics, s, textX, textY, isEnabled(), bg,
                      (isSelected ? Color.white : textColor));
        g.drawImage(rowImage, x, y, null);
      }

      y += lineHeight;
    }
    rowGraphics.dispose();

    // Fills leftover space between the last row and the bottom bezel with the background, since
    // update does not clear first.
    int extra = h - 2 - y;
    if (extra > 0)
    {
      g.setColor(bg);
      g.fillRect(x, y, lineWidth, extra);
    }

    // Draw the scrollbar
    if (showScrollbar)
    {
      scrollbar.setVisible(true);
      scrollbar.setBounds(w - 2 - 16, 2, 16, h - 4);
      // When nothing that feeds the scrollbar changed, it is only repainted; otherwise setValues
      // gives it value topRow, visible amount rows and range 0 to the item count.
      if ((lastTopRow == topRow) && (lastRows == rows) &&
          (lastItemCount == numItems))
      {
        scrollbar.paint(g);
      }
      else
      {
        lastTopRow = topRow;
        lastRows = rows;
        lastItemCount = numItems;
        scrollbar.setValues(lastTopRow, lastRows, 0, lastItemCount);
      }
    }
    else
    {
      scrollbar.setVisible(false);
    }
  }

  /**
   * Maps a y coordinate to an item index by removing the 2-pixel inset and dividing by the row
   * height. Example: with 18-pixel rows, y 40 gives (40 - 2) / 18 = 2, so topRow + 2. A point
   * below the last item gives an index that lowSelect ignores.
   */
  public int pixelWhichRow(int pixelY)
  {
    pixelY -= 2;

    int lineHeight = stringHeight + 2 * (maxDescent);
    return topRow + pixelY / lineHeight;
  }

  protected void processActionEvent(ActionEvent e)
  {
    if ((actionListener != null) && (e.getID() == ActionEvent.ACTION_PERFORMED))
    {
      actionListener.actionPerformed(e);
    }
  }

  //
  // Item events
  //

  protected void processEvent(AWTEvent event)
  {
    // Action and item events built by this list are handed straight to processEvent and dispatched
    // here; every other event type goes to Container.
    if (event instanceof ActionEvent)
    {
      processActionEvent((ActionEvent)event);
    }
    else if (event instanceof ItemEvent)
    {
      processItemEvent((ItemEvent)event);
    }
    else
    {
      super.processEvent(event);
    }
  }

  public void processFocusEvent(FocusEvent evt)
  {
    switch (evt.getID())
    {
      case FocusEvent.FOCUS_GAINED:

        // Repaints only on a real change, not on a repeated gain.
        if (!hasFocus)
        {
          hasFocus = true;
          myRepaint();
        }
        break;

      case FocusEvent.FOCUS_LOST:

        if (hasFocus)
        {
          hasFocus = false;

          // On focus loss the focus index returns to the selection, which setFocusIndex clamps to
          // 0 at least. setFocusIndex repaints itself when the index changes, so a repaint is only
          // needed in the other branch.
          if (focusIndex != Math.max(0, selectedIndex))
          {
            setFocusIndex(selectedIndex);
          }
          else
          {
            myRepaint();
          }
        }
        break;
    }

    // Passing the event on lets Component notify any registered focus listeners.
    super.processFocusEvent(evt);
  }

  protected void processItemEvent(ItemEvent e)
  {
    if ((itemListener != null) && (e.getID() == ItemEvent.ITEM_STATE_CHANGED))
    {
      itemListener.itemStateChanged(e);
    }
  }

  /**
   * Handles Enter, the arrow keys, Home, End, Page Up and Page Down.
   */

  public void processKeyEvent(KeyEvent e)
  {
    // A disabled list ignores keys entirely and does not pass them on to key listeners.
    if (!isEnabled()) return;

    if (e.getID() == KeyEvent.KEY_PRESSED)
    {
      int keyCode = e.getKeyCode();

      if (keyCode == KeyEvent.VK_ENTER)
      {
        // Enter commits the focus index as the selection; the two differ only when
        // arrowFiresItemEvent is false.
        lowSelect(focusIndex, true);
      }
      else if (keyCode == KeyEvent.VK_LEFT ||
               keyCode == KeyEvent.VK_UP)
      {
        if (arrowFiresItemEvent)
        {
          lowSelect(selectedIndex - 1, true);
        }
        else
        {
          setFocusIndex(focusIndex - 1);
        }
      }
      else if (keyCode == KeyEvent.VK_RIGHT ||
               keyCode == KeyEvent.VK_DOWN)
      {
        if (arrowFiresItemEvent)
        {
          lowSelect(selectedIndex + 1, true);
        }
        else
        {
          setFocusIndex(focusIndex + 1);
        }
      }
      else if (keyCode == KeyEvent.VK_HOME)
      {
        if (arrowFiresItemEvent)
        {
          lowSelect(0, true);
        }
        else
        {
          setFocusIndex(0);
        }
      }
      else if (keyCode == KeyEvent.VK_END)
      {
        if (arrowFiresItemEvent)
        {
          lowSelect(items.getSize() - 1, true);
        }
        else
        {
          setFocusIndex(items.getSize() - 1);
        }
      }
      else if (keyCode == KeyEvent.VK_PAGE_UP)
      {
        if (arrowFiresItemEvent)
        {
          // Paging moves rows - 1 items, clamped to the first item; for example, with 4 rows and
          // selection 10, Page Up selects 7.
          lowSelect(Math.max(0, selectedIndex - (rows - 1)), true);
        }
        else
        {
          // setFocusIndex clamps out-of-range values itself.
          setFocusIndex(focusIndex - (rows - 1));
        }
      }
      else if (keyCode == KeyEvent.VK_PAGE_DOWN)
      {
        if (arrowFiresItemEvent)
        {
          // Clamped to the last item, so Page Down near the end selects the last item.
          lowSelect(Math.min(items.getSize() - 1, selectedIndex + (rows - 1)), true);
        }
        else
        {
          setFocusIndex(focusIndex + (rows - 1));
        }
      }
    }

    super.processKeyEvent(e);
  }

  public void processMouseEvent(MouseEvent e)
  {
    // A disabled list swallows mouse events, so mouse listeners are not notified either.
    if (!isEnabled()) return;

    // Filter out any right-clicks
    if ((e.getID() == MouseEvent.MOUSE_PRESSED) &&
        ((e.getModifiers() & InputEvent.ALT_MASK) == 0) &&
        ((e.getModifiers() & InputEvent.META_MASK) == 0))
    {
      if (!hasFocus)
      {
        requestFocus();
      }
      super.processMouseEvent(e);
      // Mouse selection fires item events whatever arrowFiresItemEvent says.
      lowSelect(pixelWhichRow(e.getY()), true);

      // Double-click?
      long time = System.currentTimeMillis();
      // Two presses within the double-click interval fire an action event with the selected item,
      // even if they landed on different rows.
      if (time - lastClickTime < O2.getDoubleClickMS())
      {
        processEvent((new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                      getSelectedItem())));
        // Resetting to 0 means a third quick press starts a new pair instead of firing again.
        lastClickTime = 0;
      }
      else
      {
        lastClickTime = time;
      }
    }
    else
    {
      super.processMouseEvent(e);
    }
  }

  public void processMouseMotionEvent(MouseEvent e)
  {
    if (!isEnabled()) return;

    super.processMouseMotionEvent(e);
  }

  public void remove(int index)
  {
    // Out-of-range indexes are ignored.
    if (index < 0 || index >= items.getSize()) return;

    // Removing the selected item clears the selection; the items after it move up, so later
    // selection and focus indexes drop by one.
    if (selectedIndex == index)
    {
      selectedIndex = -1;
    }

    if (selectedIndex > index)
    {
      selectedIndex--;
    }

    if (focusIndex > index)
    {
      focusIndex--;
    }

    items.delete(index, index);
    myRepaint();
  }

  public void remove(String item)
  {
    // Only the first item equal to the string is removed, with the same index bookkeeping as
    // remove(int).
    for (int i = 0; i < items.getSize(); i++)
      if (items.get(i).equals(item))
      {
        if (selectedIndex == i)
        {
          selectedIndex = -1;
        }

        if (selectedIndex > i)
        {
          selectedIndex--;
        }

        if (focusIndex > i)
        {
          focusIndex--;
        }

        items.delete(i, i);
        myRepaint();
        return;
      }
  }

  public void removeActionListener(ActionListener listener)
  {
    actionListener = AWTEventMulticaster.remove(actionListener, listener);
  }

  public void removeAll()
  {
    items.clear();
    selectedIndex = -1;
    // Focus resets to 0, the lowest value setFocusIndex allows.
    focusIndex = 0;
    myRepaint();
  }

  public void removeItemListener(ItemListener listener)
  {
    itemListener = AWTEventMulticaster.remove(itemListener, listener);
  }

  public void replaceItem(String item, int index)
  {
    items.set(index, item);
    myRepaint();
  }

  public void select(int index)
  {
    // Selects without firing an item event.
    lowSelect(index, false);
  }

  public static void setArrowFiresItemEvent(boolean b)
  {
    arrowFiresItemEvent = b;
  }

  public void setEnabled(boolean enabled)
  {
    // Only a real change reaches the scrollbar and repaints.
    if (enabled != isEnabled())
    {
      super.setEnabled(enabled);
      scrollbar.setEnabled(enabled);
      myRepaint();
    }
  }

  /**
   * Clamps to 0 through itemCount - 1 (0 for an empty list) and scrolls only as far as needed to
   * show the index. Example: with 4 rows and topRow 10, moving focus to 15 sets topRow to 12, so
   * rows 12 to 15 show.
   */
  public void setFocusIndex(int newFocusIndex)
  {
    newFocusIndex = Math.min(newFocusIndex, items.getSize() - 1);
    if (newFocusIndex < 0) newFocusIndex = 0;
    if (newFocusIndex == focusIndex) return;

    if (newFocusIndex < topRow)
    {
      topRow = newFocusIndex;
    }
    else if (newFocusIndex > topRow + rows - 1)
    {
      topRow = newFocusIndex - rows + 1;
    }

    focusIndex = newFocusIndex;
    myRepaint();
  }

  public void setFocusIndexAlwaysHighlighted(boolean b)
  {
    this.focusIndexAlwaysHighlighted = b;
  }

  public void setFont(Font font)
  {
    // Fonts compare by reference, so an equal but distinct Font object still invalidates the
    // metrics.
    if (font != getFont())
    {
      cachedWidth = -1;
      super.setFont(font);
      myRepaint();
    }
  }

  public void setForeground(Color color)
  {
    if (color != getForeground())
    {
      super.setForeground(color);
      myRepaint();
    }
  }

  public void setRaisedBorder(boolean isRaised)
  {
    if (isRaised != raisedBorder)
    {
      raisedBorder = isRaised;
      myRepaint();
    }
  }

  public void setRows(int rows)
  {
    // Unlike the constructor, which keeps at least 3 rows, this allows as few as 1.
    this.rows = Math.max(1, rows);
  }

  /**
   * Paints directly without clearing the background first, to avoid flicker.
   */
  @Override
public void update(Graphics g)
  {
    paint(g);
  }

  /**
   * Scrolls so that the currently-selected option is
   * visible.
   */
  private void ensureVisible()
  {
    // With no selection nothing scrolls, but the list still repaints. Example: with 4 rows and
    // topRow 0, selecting 6 sets topRow to 3.
    if (selectedIndex >= 0)
    {
      if (selectedIndex < topRow)
      {
        topRow = selectedIndex;
      }
      else if (selectedIndex >= topRow + rows)
      {
        topRow = selectedIndex - rows + 1;
      }
    }

    myRepaint();
  }
}
