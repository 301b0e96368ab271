/*
 * Lays out and paints one run of document text, the range startPos..startPos+length in the
 * Document. The view takes its drawing state either from TextAtts, which init copies once
 * (deriving a smaller script font for sub/superscript), or directly from the view it was split
 * from. Preferred spans are cached in m_prefWidth/m_prefHeight. During line layout, canSplit and
 * split break the run at word boundaries into a piece that fits and a remainder, each a new
 * TextView on a new Element. setToLineStarter trims leading whitespace from a run that begins a
 * line, and paint draws the selection highlight, the text and an optional underline, then restores
 * the Graphics state.
 */
package horst.webwindow;

import horst.webwindow.parser.CharBuffer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.text.BreakIterator;
import java.util.Vector;

public class TextView extends View {
  boolean canWrap = true;
  boolean startOfLine;
  /**
   * -1 means not yet measured. It is the cache for getMaximumWordLength and is cleared by reset
   * and setToNewState.
   */
  int maxWordLength = -1;
  /**
   * Read by init and then set to null, so the attributes are applied only once per initialization.
   */
  TextAtts atts;
  /**
   * The document range this view shows. Split pieces carry their own range, while other views
   * re-read it from m_elem in init and reset.
   */
  int startPos, length;
  boolean splitView;
  boolean superscript, subscript;
  /**
   * Set only when the run is sub- or superscript. While it is non-null, getFontMetrics measures
   * with it instead of font.
   */
  Font scriptFont;
  Color color = Color.black;
  Font font;
  boolean underlined = false;

  /**
   * Builds a split piece. It copies the already resolved font, color and flags from dupl instead
   * of TextAtts and also copies m_bInitialized, so the piece needs no init. atts stays null, and
   * splitView marks the view as a piece.
   */
  public TextView(Element elem, TextView dupl, int startPos, int length,
                  HTMLPane pane) {
    super(elem, null, dupl.m_doc, null, pane);
    this.startPos = startPos;
    this.length = length;
    font = dupl.font;
    color = dupl.color;
    underlined = dupl.underlined;
    scriptFont = dupl.scriptFont;
    m_bInitialized = dupl.m_bInitialized;
    startOfLine = dupl.startOfLine;
    superscript = dupl.superscript;
    subscript = dupl.subscript;
    m_href = dupl.m_href;
    m_target = dupl.m_target;
    splitView = true;
  }

  /**
   * The range comes from the element, and the attributes are kept until init copies them.
   */
  public TextView(Element elem, View parent, Document doc, TextAtts txtAtts,
                  HTMLPane pane) {
    super(elem, parent, doc, txtAtts, pane);
    atts = txtAtts;
    startPos = m_elem.start;
    length = m_elem.currentLength;
  }

  /**
   * Returns true only if wrapping is allowed and the first word-break segment is narrower than
   * availSize. A run whose first word alone is too wide cannot be split. Empty text makes next()
   * return DONE, which gives false.
   */
  protected boolean canSplit(int availSize) {
    if (! canWrap)
      return false;

    FontMetrics fm = getFontMetrics();
    char[] cbuf = getText();

    String txt = new String(cbuf);

    m_pane.getLocale();
    BreakIterator breakIt = BreakIterator.getWordInstance();
    breakIt.setText(txt);
    int start = breakIt.first();
    int end = breakIt.next();
    if (end == BreakIterator.DONE)
      return false;

    int len = end - start;
    char[] word = new char[len];
    txt.getChars(start, end, word, 0);

    return fm.charsWidth(word, 0, word.length) < availSize;
  }

  protected boolean isContainerView() {
    return false;
  }

  protected boolean isSplittable() {
    return true;
  }

  protected boolean isTextViewer() {
    return true;
  }

  /**
   * Adds character widths until the running x passes xc, then returns the position of the
   * character under xc. With 7-pixel characters, rect.x 100 and xc 110, i stops at 2 and the
   * result is startPos+1, the character that spans 107..114. A point left of the view gives
   * startPos. yc is not used.
   */
  protected int computeModelPosition(int xc, int yc) {
    int pos = startPos;
    Rectangle rect = getBounds();
    FontMetrics fm = getFontMetrics();
    char[] txt = getText();

    if (txt != null && txt.length > 0) {
      int x = 0;
      int i = 0;
      while (i < txt.length && rect.x + x <= xc) {
        x += fm.charWidth(txt[i]);
        i++;
      }

      pos = startPos;
      if (i > 0)
        pos += i - 1;
    }

    return pos;
  }

  protected void dereference() {
    UtilBase.debugOut("start TextView.deref");
    super.dereference();
    atts = null;
    UtilBase.debugOut("end TextView.deref");
  }

  /**
   * The active-link color is used only while this run belongs to a link whose element has focus.
   */
  protected Color getColor() {
    if (isLink() && m_elem.focused)
      return m_doc.activeLinkColor;

    return color;
  }

  protected int getDescent() {
    return getFontMetrics().getDescent();
  }

  FontMetrics getFontMetrics() {
    if (scriptFont != null)
      return Toolkit.getDefaultToolkit().getFontMetrics(scriptFont);
    else
      return Toolkit.getDefaultToolkit().getFontMetrics(font);
  }

  /**
   * Returns the widest word-break segment after its whitespace is trimmed, so a space segment
   * counts as 0. The result is cached until reset.
   */
  public int getMaximumWordLength() {
    if (maxWordLength > -1)
      return maxWordLength;

    maxWordLength = 0;
    char[] cbuf = getText();

    FontMetrics fm = getFontMetrics();
    int len = 0;
    BreakIterator breakIt = BreakIterator.getWordInstance();
    String txt = new String(cbuf);

    breakIt.setText(txt);
    int start = breakIt.first();
    int end = breakIt.next();
    while (end != BreakIterator.DONE) {
      String word = txt.substring(start, end);
      word = word.trim();
      char[] chars = word.toCharArray();

      len = fm.charsWidth(chars, 0, chars.length);
      if (len > maxWordLength)
        maxWordLength = len;

      start = end;
      end = breakIt.next();
    }

    return maxWordLength;
  }

  /**
   * A text run never reports a span smaller than its natural size.
   */
  protected int getMinimumSpan(int axis) {
    return getPreferredSpan(axis);
  }

  /**
   * The width is the full text width and the height is only the ascent; paint adds the descent
   * separately. Both values stay cached until they are set back to -1, which setToLineStarter does
   * for the width after trimming. Any other axis returns 0 and is not cached.
   */
  protected int getPreferredSpan(int axis) {
    if (axis == X_AXIS && m_prefWidth != -1)
      return m_prefWidth;
    else if (axis == Y_AXIS && m_prefHeight != -1)
      return m_prefHeight;

    FontMetrics fm;
    if (axis == X_AXIS && scriptFont != null &&
        (subscript || superscript))
      fm = Toolkit.getDefaultToolkit().getFontMetrics(scriptFont);
    else
      fm = getFontMetrics();

    switch (axis) {
      case X_AXIS:
        char[] chars = getText();
        m_prefWidth = fm.charsWidth(chars, 0, chars.length);
        return m_prefWidth;

      case Y_AXIS:
        m_prefHeight = fm.getAscent();
        return m_prefHeight;

      default:
        return 0;
    }
  }

  public int getStartingModelPosition() {
    return startPos;
  }

  /**
   * Fetches the characters from the document on every call, so the result follows the current
   * startPos/length.
   */
  char[] getText() {
    return m_doc.getText(startPos, length);
  }

  /**
   * Runs once until m_bInitialized is cleared. The script font is getFontSize(font, "-2"), two
   * small steps smaller and clamped at size "1": a 12-point font with a 12-point base gives 8.
   * Views built from a split already come with m_bInitialized copied and skip this.
   */
  protected void init() {
    if (! m_bInitialized) {
      startPos = m_elem.start;
      length = m_elem.currentLength;

      if (atts != null) {
        color = atts.color;
        font = atts.font;
        underlined = atts.underlined;
        startOfLine = atts.startOfLine;
        superscript = atts.superscript;
        subscript = atts.subscript;
        if ( ( (atts.subscript) || (atts.superscript))) {
          int sz = atts.getFontSize(font, "-2");
          scriptFont = new Font(font.getName(), font.getStyle(), sz);
        }
        atts = null;
      }

      setInsets(0, 0, 0, 0);
      m_bInitialized = true;
    }
  }

  protected boolean isSplitView() {
    return splitView;
  }

  protected boolean isUnderlined() {
    return underlined;
  }

  /**
   * Never splits and ignores availSize and linfo. The bounds are placed at (xc, yc) and sized to
   * the preferred width and the ascent.
   */
  protected Rectangle layout(int xc, int yc, int availSize, LayoutInfo linfo) {
    setBounds(xc, yc, getPreferredSpan(X_AXIS),
              getPreferredSpan(Y_AXIS));
    return m_bounds;
  }

  /**
   * The range ends before start + currentLength, so where two runs meet the position belongs to the
   * run that shows its character.
   */
  protected View modelToView(int modelPos) {
    if (m_elem.length > 0 && modelPos >= m_elem.start &&
        modelPos < m_elem.start + m_elem.currentLength)
      return this;
    else
      return null;
  }

  /**
   * Nothing is drawn when the bounds miss the allocation or the run is empty.
   */
  public void paint(Graphics g, Rectangle allocation) {
    char[] text = getText();
    if (! m_bounds.intersects(allocation) || text == null || text.length <= 0)
      return;

    Font savedFont = g.getFont();
    Color savedColor = g.getColor();

    g.setFont(font);
    FontMetrics fm = g.getFontMetrics();

    if (m_elem.focused) // is selected ?
    {
      // The focus box uses the document text color and is drawn before the text, which then draws
      // over it.
      g.setColor(m_doc.textColor);
      // paint rect around the string
      paintFocusBox(g, allocation);
    }

    g.setColor(getColor());
    // paint text selection
    if (m_doc.isTextSelected()) {
      int selStart = m_doc.selectionStart;
      int selEnd = m_doc.selectionEnd;

      // The two ends can come in either order, so they are put in ascending order before
      // comparing.
      if (selStart > selEnd) {
        int swap = selStart;
        selStart = selEnd;
        selEnd = swap;
      }

      boolean textSelected = false;
      int readStart = 0;
      int readEnd = 0;
      // the run's last position, inclusive like the selection's end
      int endPos = startPos + length - 1;

      // The branches cover, in order: the selection starts inside the run and reaches past its
      // end; it starts before the run and ends inside it; the run lies wholly inside it; it lies
      // wholly inside the run. For a run at 10..19 and a selection 15..30 the first branch
      // applies, giving 15..19. Disjoint ranges match no branch and get no highlight.
      if (startPos <= selStart && endPos >= selStart &&
          endPos <= selEnd) {
        readStart = selStart;
        readEnd = endPos;
        textSelected = true;
      }
      else if (selStart <= startPos && selEnd >= startPos &&
               selEnd <= endPos) {
        readStart = startPos;
        readEnd = selEnd;
        textSelected = true;
      }
      else if (startPos >= selStart && endPos <= selEnd) {
        readStart = startPos;
        readEnd = endPos;
        textSelected = true;
      }
      else if (startPos <= selStart && endPos >= selEnd) {
        readStart = selStart;
        readEnd = selEnd;
        textSelected = true;
      }

      if (textSelected) {
        // Both ends are inclusive, so 15..19 is 5 characters. The copy stops early if it reaches
        // the end of the buffer.
        int region = readEnd - readStart + 1;
        char[] cbuf = new char[region];

        CharBuffer docText = m_doc.getTextBuffer();
        int textLen = docText.length();
        int k = readStart;
        for (int i = 0; i < region; i++, k++) {
          if (k < textLen)
            cbuf[i] = docText.charAt(k);
          else
            break;
        }
        int len = fm.charsWidth(cbuf, 0, cbuf.length);

        // The width of the unselected characters before readStart shifts the highlight right. In
        // the example above, 5 characters of 7 pixels give an offset of 35.
        int prevFrag = 0;
        if (readStart > startPos) {
          int subLen = readStart - startPos;
          char[] subRegion = new char[subLen];
          k = startPos;
          for (int i = 0; i < subLen; i++, k++)
            subRegion[i] = docText.charAt(k);
          prevFrag = fm.charsWidth(subRegion, 0, subRegion.length);
        }

        g.setColor(m_pane.m_props.selectionColor);
        // m_bounds.height is only the ascent, so the descent is added to cover the whole line.
        g.fillRect(m_bounds.x + prevFrag, m_bounds.y, len,
                   m_bounds.height + getDescent());

        g.setColor(getColor());
      }
    }

    // Plain text sits on the bottom edge of the bounds. Superscript raises its baseline using the
    // script ascent, the leading and the main descent, and subscript drops it by getDescent()
    // below the bounds.
    if (superscript && scriptFont != null) {
      g.setFont(scriptFont);
      FontMetrics scriptMetrics = g.getFontMetrics();
      g.drawChars(text, 0, text.length, m_bounds.x,
                  m_bounds.y + scriptMetrics.getAscent() - scriptMetrics.getLeading() -
                  fm.getDescent());
    }
    else if (subscript && scriptFont != null) {
      g.setFont(scriptFont);
      g.drawChars(text, 0, text.length, m_bounds.x,
                  m_bounds.y + m_bounds.height + getDescent());
    }
    else
      g.drawChars(text, 0, text.length, m_bounds.x,
                  m_bounds.y + m_bounds.height);

    // Drawn only if the run is underlined and the pane has underlineLinks set. The line sits
    // halfway into the descent and is measured with the main font.
    if (isUnderlined() && m_pane.m_props.underlineLinks) {
      int ypos = m_bounds.y + m_bounds.height + getDescent() / 2;
      int len = fm.charsWidth(text, 0, text.length);
      g.drawLine(m_bounds.x, ypos, m_bounds.x + len, ypos);
    }

    // Restoring the font and color keeps later painters unaffected by this run's settings.
    g.setFont(savedFont);
    g.setColor(savedColor);
  }

  /**
   * Re-reads the range from the element and drops the cached word width. m_prefWidth is left as it
   * is.
   */
  protected void reset() {
    startPos = m_elem.start;
    length = m_elem.currentLength;
    maxWordLength = -1;
  }

  protected void setCanWrap(boolean newValue) {
    canWrap = newValue;
  }

  /**
   * Strips leading whitespace from a run that begins a line. For "  ab" lastWsChar ends at 2, so
   * the run becomes "ab" and its cached width is cleared. Empty or all-whitespace text returns
   * false and keeps its range. Otherwise the result is true while characters remain, and at once
   * if startOfLine is already set.
   */
  protected boolean setToLineStarter() {
    if (startOfLine)
      return true;

    char[] txt = getText();
    boolean allWs = true;
    int counter = 0;
    int lastWsChar = -1;
    while (counter < txt.length) {
      if (! Character.isWhitespace(txt[counter++])) {
        allWs = false;
        break;
      }
      else
        lastWsChar = counter;
    }

    if (allWs)
      return false;

    if (lastWsChar >= 0) {
      startPos += lastWsChar;
      length -= lastWsChar;
      m_prefWidth = -1;
    }

    return length > 0;
  }

  /**
   * Prepares a reused view for a new element by clearing the caches, the split and script flags
   * and m_bInitialized, so init runs again. href and target keep their old values when txtAtts is
   * null.
   */
  protected void setToNewState(Element elem, View parent, Document doc,
                               TextAtts txtAtts, HTMLPane pane) {
    scriptFont = null;
    m_pane = pane;
    m_elem = elem;
    if (txtAtts != null) {
      m_target = txtAtts.m_target;
      m_href = txtAtts.m_href;
    }
    m_parent = parent;
    m_children = new View[0];
    m_doc = doc;
    m_bCanWrap = true;
    m_alignment = LEFT_ALIGN;
    m_prefWidth = -1;
    m_prefHeight = -1;
    m_minWidth = -1;
    m_minHeight = -1;
    atts = txtAtts;
    startPos = m_elem.start;
    length = m_elem.currentLength;
    m_bInitialized = false;
    maxWordLength = -1;
    canWrap = true;
    startOfLine = false;
    splitView = false;
    superscript = false;
    subscript = false;
  }

  /**
   * Adds the widths of word segments from the start of the run until the sum reaches availSize;
   * len is the end offset of the last segment that fit. With availSize 50 and segments 20, 5 and
   * 30 wide, the sum reaches 55 on the third, so len is the end of the second. If even the first
   * segment is too wide it is taken anyway, so the first piece is never empty. The word buffer is
   * as long as the whole text, so any segment fits in it.
   */
  protected View[] split(int availSize) {
    FontMetrics fm = getFontMetrics();
    char[] cbuf = getText();
    char[] word = new char[cbuf.length];

    String txt = new String(cbuf);

    m_pane.getLocale();
    BreakIterator breakIt = BreakIterator.getWordInstance();
    breakIt.setText(txt);
    int start = breakIt.first();
    int end = breakIt.first();
    int available = 0;
    int len = end;

    end = breakIt.next();
    while (end != BreakIterator.DONE) {
      txt.getChars(start, end, word, 0);
      available += fm.charsWidth(word, 0, end - start);
      if (available < availSize) {
        len = end;
        start = end;
        end = breakIt.next();
      }
      else {
        if (len == 0)
          len = end;
        break;
      }
    }

    // Both new elements share m_elem's attributes. The first covers len characters from startPos.
    Element newElem = new Element(9,
                                  m_elem.getAttributes(),
                                  startPos, len);

    boolean isLink = isLink();
    Vector linkGroup = m_doc.findGroup(m_elem);
    // For links, both pieces join the vector returned for m_elem and take over its focused flag.
    if (isLink && linkGroup != null) {
      linkGroup.addElement(newElem);
      newElem.focused = m_elem.focused;
    }

    View newView = new TextView(newElem, this, startPos, len, m_pane);

    // only first part
    if (len >= length)
      return new View[] {
          newView, null};
    else {
      len = Math.max(0, length - len);
      // The remainder starts where newElem ends, according to its currentStart and length.
      Element restElem = new Element(9,
                                     m_elem.getAttributes(),
                                     newElem.currentStart +
                                     newElem.length, len);

      if (isLink && linkGroup != null) {
        linkGroup.addElement(restElem);
        restElem.focused = m_elem.focused;
      }
      View remainder = new TextView(restElem, this,
                                    newElem.currentStart + newElem.length, len, m_pane);
      return new View[] {
          newView, remainder};
    }
  }

  /**
   * Only tests whether the point is inside the bounds; computeModelPosition resolves the exact
   * character.
   */
  protected ModelInfo viewToModel(int xc, int yc) {
    ModelInfo mi = null;
    Rectangle rect = getBounds();
    if (rect.contains(xc, yc))
      mi = new ModelInfo(this);

    return mi;
  }
}
