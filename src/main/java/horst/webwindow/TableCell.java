package horst.webwindow;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;
import java.util.Hashtable;

/**
 * TableCell represents a table cell, as defined in HTML specs.
 * <p>
 * TableCell can contain most objects: lines, paragraphs, tables, lists, etc.
 * <p>
 * TableCell can have:
 * <br>
 * width			&lt;TD width=30 ...&gt;
 * <br>
 * height		  &lt;TD height=40 ...&gt;
 * <br>
 * align			 &lt;TD align=center ...&gt;  as line.
 * <br>
 * vertical align  &lt;TD valign=top ...&gt;
 * <br>
 * row span		&lt;TD rowspan=5 ...&gt;
 * <br>
 * col span		&lt;TD colspan=3 ...&gt;
 * <br>
 * bg color 	   &lt;TD bgcolor=red ...&gt;
 * <br>
 * background image  	&lt;TD background=somebackground.gif ...&gt;
 */
public class TableCell extends ContainerView {
    //<td (width)=.. (height)=.. (align)=.. (valign)=.. (rowspan)=.. (colspan)=.. (bgcolor)=

    /*
      this is what comes in the width attribute by its distinction from
      the actual bounds width.  The width can be like <n>% - indicating a
      percentage of the overall table width, or <n> indicating a pixel width.
    */
    String widthAttribute;
    // applied attributes
    int rowSpan;         // how many rows in table this cell spans
    int colSpan;         // how many cols in table this cell spans
    int firstColumn;     // the column in the table this cell starts at
    int lastColumn;      // the column in the table this cell ends at (inclusive)
    int firstRow;        // the row in the table that this cell starts at
    int lastRow;         // the row in the table that this cell ends at (inclusive)
    int attrWidth;       // the TD width attribute (or -1)
    int attrHeight;      // the TD height attribute  (or -1)
    int cachedPrefWidth; // keep track of this for perf
    int cachedMinWidth;  // keep track of this for perf
    Color bgColor;       // the TD bgcolor attribute
    int cellBorder;      // thickness of 3D border in pixels
    int valign;
    TableRow row;        // the row in the table this cell is part of
    TableView table;     // the table this cell is part of
    String backgroundUrl;
    Image backgroundImage;
    Rectangle cellBounds;


    public TableCell(Element elem, View par, Document doc, TextAtts atts, HTMLPane pane) {
        super(elem, par, doc, atts, pane);
        initFromAtts();
    }


    /**
     * Raise the given span to the width or height attribute of the cell,
     * if that attribute is larger.
     */
    protected int checkWidthHeightAttributes(int axis, int retValue) {
        // Axis 1 is width here, as in the other span methods; every other axis value is treated as
        // height.
        if (axis == X_AXIS) {
            if (attrWidth != -1 && attrWidth > retValue) {
                retValue = attrWidth;
            }
        } else {  // (axis == Y_AXIS)
            if (attrHeight != -1 && attrHeight > retValue) {
                retValue = attrHeight;
            }
        }
        return retValue;
    }

    /**
     * Compute cell height taking into account a height
     * attribute if it exists.
     */
    protected void computeCellHeight() {
        // Padding counts inside the height attribute but border does not. Attr 50, padding 2,
        // border 1, content 30: 46 > 30, so height is 52. With content 48 it is 2 + 4 + 48 = 54.
        if (attrHeight != -1 && attrHeight - 2 * table.cellPadding > m_bounds.height) {
            cellBounds.height = attrHeight + 2 * cellBorder;
        } else {
            cellBounds.height = 2 * cellBorder + 2 * table.cellPadding + m_bounds.height;
        }
    }

    /**
     * Remove references to objects that might otherwise prevent reclamation.
     */
    protected void dereference() {
        super.dereference();
        table = null;
        row = null;
    }

    /**
     * Take care of cell vertical alignment.  Called from tablerow.
     *
     * @return int - amount grow by if a paging adjustment has been made
     */
    protected int doCellVerticalAlignment(LayoutInfo layoutInfo) {
        int retAmount = 0;
        // This is the content rectangle; this class's getBounds returns cellBounds instead.
        Rectangle contentBounds = super.getBounds();

        if (cellBounds != null && contentBounds != null) {
            int cellPadding = table.cellPadding;
            // Value 5 centres the content in the free space and 4 pushes it to the bottom. Other
            // values leave it at the top.
            if (valign == MIDDLE_VALIGN) {
                // Cell 100, padding 3, border 1 leaves 92 free, so 60px of content moves down (92
                // - 60) / 2 = 16.
                int freeSpace = cellBounds.height - (2 * cellPadding) - (2 * cellBorder);
                if (freeSpace > contentBounds.height) {
                    // super.move shifts only the content; this class's move would also shift
                    // cellBounds.
                    super.move(0, (freeSpace - contentBounds.height) / 2, true);
                }
            } else if (valign == BOTTOM_VALIGN) {
                int freeSpace = cellBounds.height - (2 * cellPadding) - (2 * cellBorder);
                if (freeSpace > contentBounds.height) {
                    super.move(0, freeSpace - contentBounds.height, true);
                }
            }

            // Content page breaks may grow the content. The cell is rebuilt from it but never ends
            // shorter than before, so the return value is zero or more.
            if (layoutInfo.bPaginate) {
                int nStartAt = cellBounds.y;
                layoutInfo.adjustPageBreak(nStartAt);
                int nHeight = cellBounds.height;
                super.pageBreakAdjust(layoutInfo);
                cellBounds.height = 2 * cellBorder + 2 * table.cellPadding + m_bounds.height;
                if (nHeight > cellBounds.height) {
                    increaseHeight(nHeight - cellBounds.height);
                }
                retAmount = cellBounds.height - nHeight;
            }
        }
        return retAmount;
    }

    /**
     * Clearing the field lets loadResources fetch the image again.
     */
    protected void flushResources() {
        if (backgroundImage != null) {
            backgroundImage.flush();
            backgroundImage = null;
        }
    }

    /**
     * Fetches the bounds of the entire cell.
     */
    public Rectangle getBounds() {
        // This is the live rectangle, not a copy.
        return cellBounds;
    }

    /**
     * Gets the minimum amount of cell space that would be required to render the view.
     * Cell takes into account borders and padding.
     */
    protected int getMinimumSpan(int axis) {
        // The width result is cached until invalidate clears it.
        if (axis == X_AXIS) {
            if (cachedMinWidth != -1) {
                return cachedMinWidth;
            }

            int totalLayoutSpace = 2 * table.cellPadding + 2 * cellBorder;
            cachedMinWidth = totalLayoutSpace;
            cachedMinWidth += super.getMinimumSpan(X_AXIS);
            // Only a nowrap cell with a width attribute below its unwrapped minimum is measured
            // again.
            if (!m_bCanWrap && attrWidth != -1 && cachedMinWidth > attrWidth) {
                //the situation is the following: this table cell is set with wrapping disabled,
                //but it is also set to a specific width (smaller than normal any wrapping content).
                //the best thing now is to simply set the wrapping mode to allow the object to wrap
                //and get an actual accurate value
                reset();
                setCanWrap(true);
                cachedMinWidth = totalLayoutSpace;
                cachedMinWidth += super.getMinimumSpan(X_AXIS);
                // Wrapping goes back off, so only the cached value reflects the wrapped measure.
                setCanWrap(false);
            }
            return cachedMinWidth;
        } else {  // Y axis it is
            if (m_minHeight != -1) {
                return m_minHeight;
            }

            int retValue = 2 * table.cellPadding + 2 * cellBorder;
            // A height attribute, even 0, replaces the content minimum; padding and border are not
            // added.
            m_minHeight = (attrHeight >= 0)?attrHeight:super.getMinimumSpan(axis);

            return m_minHeight;
        }
    }

    /**
     * Gets the preferred amount of cell space that would be required to render the view.
     * This mirrors the minimum space version
     */
    protected int getPreferredSpan(int axis) {
        // Padding 2, border 1, content 200 gives 206. A width attribute of 300 raises this to 300.
        if (axis == X_AXIS) {

            if (cachedPrefWidth != -1) {
                return cachedPrefWidth;
            }
            int totalLayoutSpace = 2 * table.cellPadding + 2 * cellBorder;
            int retValue = totalLayoutSpace + super.getPreferredSpan(X_AXIS);
            // A width of 0 is ignored here, while getMinimumSpan only skips -1.
            if (attrWidth > 0) {
                // width is manually specified, in this case compare
                // the specified width with the suspected minimum
                if (attrWidth >= retValue) {
                    retValue = attrWidth;
                } else {
                    // The attribute is below the natural width, so the wrapped minimum is used,
                    // raised to the attribute if smaller. Wrapping stays enabled afterwards.
                    reset();
                    if (!m_bCanWrap) {
                        setCanWrap(true);
                    }
                    retValue = super.getMinimumSpan(X_AXIS) + totalLayoutSpace;
                    if (retValue <= attrWidth) {
                        retValue = attrWidth;
                    }
                }
            }
            cachedPrefWidth = retValue;
            return cachedPrefWidth;
        } else {
            // Y very similar to above except we don't worry about an explicit pref

            if (m_prefHeight != -1) {
                return m_prefHeight;
            }

            int retValue = 2 * table.cellPadding + 2 * cellBorder;
            m_prefHeight = (attrHeight >= 0)?attrHeight:super.getPreferredSpan(axis);

            return m_prefHeight;
        }
    }

    protected void increaseHeight(int increment) {
        // a cell might not have any bounds yet
        if (cellBounds != null) {
            cellBounds.height += increment;
        }
    }

    protected void initFromAtts() {
        Hashtable cellAtts = m_elem.getAttributes(); // <td> attributes go here
        // -1 marks a width cache as not computed.
        cachedPrefWidth = -1;
        cachedMinWidth = -1;
        // the parent should be a TableRow
        row = (TableRow) m_parent;
        table = row.table;
        if (table == null) {
            table = null;
        }
        cellBounds = new Rectangle();
        widthAttribute = (String) cellAtts.get("width");
        attrWidth = UtilBase.intFrom(-1, "width", cellAtts);
        attrHeight = UtilBase.intFrom(-1, "height", cellAtts);
        // Without bgcolor the row's colour applies, which itself defaults to the table's.
        bgColor = UtilBase.colorFrom(row.bgColor, "bgcolor", cellAtts);
        colSpan = UtilBase.intFrom(1, "colspan", cellAtts);
        rowSpan = UtilBase.intFrom(1, "rowspan", cellAtts);
        backgroundUrl = (String) cellAtts.get("background");
        // Spans of 0 or below become 1, so lastColumn and lastRow are never before the first.
        colSpan = Math.max(1, colSpan);
        rowSpan = Math.max(1, rowSpan);

        switch (getElementType()) {
            case 4:
                // element type 4 defaults to centered alignment
                m_alignment = UtilBase.alignmentFrom(false, CENTER_ALIGN, "align", cellAtts);
                break;

            default:
                // without an align attribute the row alignment applies
                m_alignment = UtilBase.alignmentFrom(false, -1, "align", cellAtts);
                if (m_alignment == -1) {
                    m_alignment = row.m_alignment;
                }
                break;
        }

        // The row's valign applies when the cell gives none; the row's own default is 5.
        valign = UtilBase.alignmentFrom(true, -1, "valign", cellAtts);
        if (valign == -1) {
            valign = row.valign;
        }

        // The attribute's mere presence turns wrapping off.
        if (m_elem.isAttributeDefined("nowrap")) {
            // this cell cannot wrap
            super.setCanWrap(false);
        }
    }

    /**
     * Width caches are cleared so the next span query measures again.
     */
    protected void invalidate() {
        cachedPrefWidth = -1;
        cachedMinWidth = -1;
        super.invalidate();
    }

    protected boolean isFloaterClearer() {
        return true;
    }

    /**
     * lineRemainder is the whole cell width. Content gets it minus padding and border on each
     * side, never below 0. Width 100, padding 4, border 1 puts content at x + 5 with width 90.
     */
    protected Rectangle layout(int lineXPos, int lineYPos, int lineRemainder, LayoutInfo layoutInfo) {
        int contentXPos = lineXPos + table.cellPadding + cellBorder;
        int contentYPos = lineYPos + table.cellPadding + cellBorder;
        int contentWidth = Math.max(0, lineRemainder - (2 * table.cellPadding) - (2 * cellBorder));
        boolean bPaginate = layoutInfo.bPaginate;

        // fix up as page break shelter
        Rectangle pageBreak = new Rectangle(layoutInfo.pageBreak);
        layoutInfo.bPaginate = false;
        super.layout(contentXPos, contentYPos, contentWidth, layoutInfo);
        // release page breaks for post layout processing
        layoutInfo.bPaginate = bPaginate;
        layoutInfo.pageBreak = pageBreak;

        cellBounds.x = lineXPos;
        cellBounds.y = lineYPos;
        cellBounds.width = lineRemainder;
        // Height is rebuilt from the content just laid out.
        cellBounds.height = 0;
        computeCellHeight();
        return cellBounds;
    }

    protected void loadResources() {
        if (backgroundUrl != null && backgroundImage == null) {
            // A relative background resolves against the document base URL. The image loads once,
            // until flushResources.
            URL url = Util.getURL(m_doc.baseURL, backgroundUrl);
            if (url != null) {
                backgroundImage = UtilBase.loadImage(m_pane, url);
            }
        }
        super.loadResources();
    }

    /**
     * Moves the cell contents together with the cell bounds.
     * Does nothing while the cell has no bounds.
     */
    protected void move(int dx, int dy, boolean absolute) {
        if (cellBounds != null) {
            super.move(dx, dy, absolute);
            cellBounds.x += dx;
            cellBounds.y += dy;
        }
    }

    //=========================================================================
    // View Methods

    protected boolean occupies(int row, int col) {
        // Both ranges are inclusive and only hold after setTableColumns and setTableRows.
        return row >= firstRow && row <= lastRow &&
                col >= firstColumn && col <= lastColumn;
    }

    protected int pageBreakAdjust(LayoutInfo layoutInfo) {
        // The cell can grow here but never shrink.
        int originalHeight = cellBounds.height;
        int baseSize = super.pageBreakAdjust(layoutInfo);
        computeCellHeight();
        cellBounds.height = Math.max(originalHeight, cellBounds.height);
        return baseSize;
    }

    public void paint(Graphics g, Rectangle r) {
        // Cells outside the clip paint nothing, not even content.
        if (!cellBounds.intersects(r)) {
            return;
        }
        if (bgColor != null) {
            Color c = g.getColor();
            g.setColor(bgColor);
            g.fillRect(cellBounds.x, cellBounds.y, cellBounds.width, cellBounds.height);
            g.setColor(c);
        }
        if (backgroundImage != null) {
            // The image is stretched over the content area only, so padding and border show
            // bgColor.
            g.drawImage(backgroundImage,
                    m_bounds.x, m_bounds.y,
                    m_bounds.width, m_bounds.height,
                    null);
        }
        super.paint(g, r);
    }

    protected void paintFocusBox(Graphics g, Rectangle r) {
        if (!cellBounds.intersects(r)) {
            return;
        }

        super.paintFocusBox(g, r);
    }

    /**
     * Used to set beginning column for cells spanning columns.
     */
    protected void setTableColumns(int start) {
        firstColumn = start;
        // colSpan 3 starting at column 2 covers columns 2 to 4.
        lastColumn = firstColumn + colSpan - 1;
    }

    /**
     * Used to set beginning row for cells spanning rows.
     */
    protected void setTableRows(int start) {
        firstRow = start;
        // rowSpan 2 starting at row 5 covers rows 5 and 6.
        lastRow = firstRow + rowSpan - 1;
    }
}
