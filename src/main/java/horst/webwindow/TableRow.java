package horst.webwindow;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * Children are TableCells and the parent must be a TableView; several methods cast on that basis.
 */
public class TableRow extends ContainerView {
    //<tr (align)=.. (valign)=.. (bgcolor)=..

    int[] columnWidths;
    /**
     * Holds one entry per child cell at the same index, rebuilt by computeCellBorders.
     */
    CellBorder[] cellBorders;
    Color bgColor;
    /**
     * -1 marks a span as not yet computed.
     */
    int m_prefWidth = -1;
    int m_prefHeight = -1;
    int m_minWidth = -1;
    int m_minHeight = -1;
    int valign;
    TableView table;


    public TableRow(Element elem, View par, Document doc, TextAtts atts, HTMLPane pane) {
        super(elem, par, doc, atts, pane);
        initFromAtts();
    }

    public boolean addChild(View child) {
        int elementType = child.getElementType();
        // Only element types 4 and 5 become children; others are refused with false.
        if (elementType != 4 &&
                elementType != 5) {
            return false;
        }
        return super.addChild(child);
    }

    /**
     * Compute the cell borders for this tablerow.
     */
    protected void computeCellBorders() {
        // Each border takes the cell's bounds as they are now. move shifts these copies along with
        // the cells.
        cellBorders = new CellBorder[m_children.length];

        int cellSpacing = table.cellSpacing;
        for (int c = 0; c < m_children.length; c++) {
            CellBorder cellBorder = new CellBorder(this);
            TableCell currentCell = (TableCell) m_children[c];
            cellBorder.setBounds(currentCell.getBounds());
            cellBorders[c] = cellBorder;
            cellBorders[c].hasContent = false;

            // determine if this border's cell has content to border
            View rowChildren[] = currentCell.m_children;
            for (int rc = 0; rc < rowChildren.length; rc++) {
                if (rowChildren[rc].isDisplayableView()) {
                    cellBorders[c].hasContent = true;
                    break;
                }
            }
        }
    }

    /**
     * Remove references to objects that might otherwise prevent reclamation.
     */
    protected void dereference() {
        super.dereference();
        table = null;
    }

    /**
     * Translate an document model element to the view who has it as a child.
     */
    protected View elementToView(Element e) {
        // Checks this row first, then each cell in child order; the first match wins.
        if (m_elem == e) {
            return this;
        }

        for (int i = 0; i < m_children.length; i++) {
            View v = m_children[i].elementToView(e);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * Finds out the biggest row span.
     */
    protected int getBiggestRowSpan() {
        // Returns at least 1, even for a row with no cells.
        int retValue = 1;
        for (int i = 0; i < m_children.length; i++) {
            TableCell c = (TableCell) m_children[i];
            retValue = Math.max(retValue, c.rowSpan);
        }
        return retValue;
    }

    /**
     * Get the idx-th column View of this row or null.
     */
    protected TableCell getCell(int idx) {
        // Returns null past the last cell or when there are no children.
        if (m_children != null && idx < m_children.length) {
            return ((TableCell) m_children[idx]);
        }
        return null;
    }

    /**
     * Get the row height attribute if any. Look for biggest cell.
     *
     * @return int - -1 for no height attribute specified, height specified otherwise
     */
    protected int getHeightSpec() {
        int retValue = -1;

        // Cells without a height attribute are skipped; -1 when no cell has one.
        for (int i = 0; i < m_children.length; i++) {
            TableCell c = (TableCell) m_children[i];
            if (c.attrHeight >= 0) {
                retValue = Math.max(retValue, c.attrHeight);
            }
        }
        return retValue;
    }

    /**
     * Column components return their minimum spans summed together.
     */
    protected int getMinimumSpan(int axis) {

        // Cell minimums are summed, plus spacing between cells. Cells 50, 60, 70 with spacing 2
        // give 184. Any other axis gives 0.
        if (axis == X_AXIS) {
            if (m_minWidth != -1) {
                return m_minWidth;
            }

            int minimumWidth = 0;
            for (int i = 0; i < m_children.length; i++) {
                minimumWidth += m_children[i].getMinimumSpan(X_AXIS);
            }
            minimumWidth += (m_children.length - 1) * table.cellSpacing;
            m_minWidth = minimumWidth;
            return m_minWidth;
        }
        return 0;
    }

    /**
     * Column components return their preffered spans summed together.
     */
    protected int getPreferredSpan(int axis) {

        // Same sum as the minimum. The result is not stored, so it is summed again on each call.
        if (axis == X_AXIS) {
            if (m_prefWidth != -1) {
                return m_prefWidth;
            }

            int preferredWidth = 0;
            for (int i = 0; i < m_children.length; i++) {
                // if horizontal use sum
                preferredWidth += m_children[i].getPreferredSpan(X_AXIS);
            }
            preferredWidth += (m_children.length - 1) * table.cellSpacing;
            return preferredWidth;
        }

        return 0;
    }

    /**
     * Get the cell of this row that splits the position-th column
     * or null.
     */
    protected TableCell getTableColumn(int position) {
        // Cells must be ordered by column; the scan stops at the first cell reaching position. A
        // match counts only if the cell starts there and spans exactly one column.
        TableCell retValue = null;
        for (int i = 0; i < m_children.length; i++) {
            TableCell tc = (TableCell) m_children[i];
            if (tc != null) {
                if (tc.firstColumn == position) {
                    // only return cell if it is in this one column
                    if (tc.lastColumn == tc.firstColumn) {
                        retValue = tc;
                    }
                    break;
                } else if (tc.lastColumn >= position) {
                    break;
                }
            }
        }
        return retValue;
    }

    /**
     * Take all the cells with a row span of 1 and try to match the
     * increased row height that we've been forced to by a multi row span
     * cell.
     */
    protected Rectangle increaseHeight(int difference) {
        // Only single-row cells grow. The row takes the tallest of them, or 0 if every cell spans
        // rows.
        int rowHeight = 0;
        // want all cells with row span of 1 to be aligned
        for (int cellIndex = 0; cellIndex < m_children.length; cellIndex++) {
            TableCell c = (TableCell) m_children[cellIndex];
            if (c.rowSpan == 1) {
                c.increaseHeight(difference);
                rowHeight = Math.max(rowHeight, c.getBounds().height);
            }
        }
        m_bounds.height = rowHeight;
        return m_bounds;
    }

    protected void initFromAtts() {
        Hashtable rowAtts = m_elem.getAttributes(); // <tr> attributes go here
        // the parent should be a table
        table = (TableView) m_parent;
        bgColor = UtilBase.colorFrom(table.bgColor, "bgcolor", rowAtts);
        // Defaults are align 0 and valign 5; cells without their own attributes inherit these.
        m_alignment = UtilBase.alignmentFrom(false, LEFT_ALIGN, "align", rowAtts);
        valign = UtilBase.alignmentFrom(true, MIDDLE_VALIGN, "valign", rowAtts);
    }

    /**
     * Final layout for the cells of this row that span several rows.
     *
     * @return - the row heights array, grown where the spanning cells need more room
     */
    protected int[] layoutMultiRowCells(int startXPos, int startYPos, int lineRemainder, int[] origRowHeights, LayoutInfo layoutInfo) {
        // columnWidths must cover every column a cell uses. origRowHeights is indexed like the
        // table's rows, grown in place and returned.
        int rowHeight = 0;

        int cellSpacing = table.cellSpacing;
        int originalStartXPos = startXPos;
        for (int c = 0; c < m_children.length; c++) {
            TableCell cell = (TableCell) m_children[c];
            // only the longer spanned (multi rows) cells are left for this go 'round
            if (cell.rowSpan >= 2) {
                int cellColSpan = cell.colSpan;
                int firstColumn = cell.firstColumn;
                int lastColumn = cell.lastColumn;

                // position to this cells start from row beginning
                startXPos = originalStartXPos;
                // x is the sum of earlier column widths, each plus spacing. Widths 40 and 60 with
                // spacing 2 start the third column at +104.
                for (int i = 0; i < firstColumn; i++) {
                    startXPos += (columnWidths[i] + cellSpacing);
                }
                // determine width of this cell
                int colWidth = 0;
                for (int i = firstColumn; i <= lastColumn; i++) {
                    colWidth = colWidth + columnWidths[i];
                }
                // now add any spacing between columns included in this cell
                if (cellColSpan > 1) {
                    // Spanning columns 40 and 60 with spacing 2 gives 102.
                    colWidth += ((cellColSpan - 1) * cellSpacing);
                }
                // The cell gets its own LayoutInfo but shares the caller's pageBreak rectangle.
                LayoutInfo cellLayout = new LayoutInfo();
                cellLayout.bPaginate = layoutInfo.bPaginate;
                cellLayout.pageBreak = layoutInfo.pageBreak;
                Rectangle r = cell.layout(startXPos, startYPos, colWidth, cellLayout);
                int startRow = cell.firstRow;
                int endRow = cell.lastRow;
                int spannedHeight = 0;

                for (int j = startRow; j <= endRow; j++) {
                    spannedHeight += origRowHeights[j];
                }
                if (cell.rowSpan > 1) {
                    // Normally rowSpan - 1 spacing gaps are added. If the span starts before row
                    // spanningIndex - 1 and reaches it, only spanningIndex - startRow - 1 gaps
                    // count: rows 1 to 4 with spanningIndex 3 count one gap.
                    int spanningIndex = table.childRowCount;
                    if (startRow < (spanningIndex - 1) &&
                            endRow >= (spanningIndex - 1)) {
                        // spanned row is crossed
                        // compute number of vertical gaps in spanned portions
                        int segment = spanningIndex - startRow;
                        if (segment > 0 && cellSpacing > 0) {
                            spannedHeight += ((segment - 1) * cellSpacing);
                        }
                    } else if (cellSpacing > 0) {
                        spannedHeight += ((cell.rowSpan - 1) * cellSpacing);
                    }
                }
                // Missing height is shared out one pixel per row per pass, top row first. Each
                // pixel goes both to the table and into origRowHeights.
                if (spannedHeight < r.height) {
                    int deficit = r.height - spannedHeight;
                    boolean amoebic = true;
                    int[] rowHeightLimits = table.rowHeightSpecs;

                    while (deficit > 0) {
                        for (int j = startRow; (j <= endRow) && (deficit > 0); j++) {
                            // In the first pass every spanned row takes a pixel. Later passes take
                            // rows whose limit is negative, or positive and still above the
                            // current height; a limit of 0 takes none.
                            if (amoebic || rowHeightLimits[j] < 0 || (rowHeightLimits[j] > 0 && rowHeightLimits[j] > origRowHeights[j])) {
                                table.increaseRowHeight(j, 1);
                                origRowHeights[j] += 1;
                                deficit--;
                            }
                        }
                        amoebic = true;
                        // Another pass with all rows eligible is taken only when no spanned row is
                        // still below its limit or unlimited, so every pass takes some pixels.
                        for (int j = startRow; (j <= endRow) && (deficit > 0); j++) {
                            if (rowHeightLimits[j] < 0 || (rowHeightLimits[j] > 0 &&
                                    rowHeightLimits[j] > origRowHeights[j])) {
                                amoebic = false;
                                break;
                            }
                        }
                    }
                }
            }
        }

        rowHeight = 0;
        // The row's own height is found by identity among the table's rows; it stays 0 if this row
        // is not there.
        View rows[] = table.m_children;
        for (int j = 0; j < rows.length; j++) {
            if (((TableRow) rows[j]) == this) {
                rowHeight = origRowHeights[j];
                break;
            }
        }
        // now store height and width
        m_bounds.height = rowHeight;
        int sumOfCells = 0;
        // Width covers every column plus spacing between them: 40, 60, 80 with spacing 2 gives
        // 184.
        for (int i = 0; i < columnWidths.length; i++) {
            sumOfCells = sumOfCells + columnWidths[i];
            if (i != (columnWidths.length - 1)) {
                // add space between columns
                sumOfCells = sumOfCells + table.cellSpacing;
            }
        }
        m_bounds.width = sumOfCells;
        return origRowHeights;
    }

    /**
     * Only single-row cells are laid out here. Spanning cells wait for layoutMultiRowCells, once
     * row heights are known.
     */
    protected Rectangle layoutSingleRowCells(int origXPos, int yPos, int lineRemainder, LayoutInfo layoutInfo) {
        setBounds(origXPos, yPos, 0, 0);
        int startXPos = origXPos;
        int rowWidth = 0;
        int rowHeight = 0;
        int cellSpacing = table.cellSpacing;
        int columns = table.columnCount;

        for (int c = 0; c < m_children.length; c++) {
            TableCell cell = (TableCell) m_children[c];
            // want only the display row = 1 cells
            if (cell.rowSpan > 1) {
                continue;
            }
            int cellColSpan = cell.colSpan;
            int firstColumn = cell.firstColumn;
            int lastColumn = cell.lastColumn;

            // position to the cell start
            startXPos = origXPos;
            for (int i = 0; i < firstColumn; i++) {
                startXPos += (columnWidths[i] + cellSpacing);
            }
            // determine the width of the cell
            int colWidth = 0;
            for (int i = firstColumn; i <= lastColumn; i++) {
                colWidth = colWidth + columnWidths[i];
            }
            // now add on width for spaces between columns included in cell
            if (cellColSpan > 1) {
                colWidth += ((cellColSpan - 1) * cellSpacing);
            }
            LayoutInfo cellLayout = new LayoutInfo();
            // Single-row cells are laid out without pagination.
            cellLayout.bPaginate = false;
            Rectangle cellBounds = cell.layout(startXPos, yPos, colWidth, cellLayout);
            rowWidth += cellBounds.width;
            // Spacing is added after each cell except one ending in the last column.
            if (lastColumn != (columns - 1)) {
                rowWidth += cellSpacing;
            }
            colWidth = Math.max(colWidth, cellBounds.width);
            if (cell.rowSpan == 1) {
                rowHeight = Math.max(rowHeight, cellBounds.height);
            }
        }
        setBounds(origXPos, yPos, rowWidth, rowHeight);
        return m_bounds;
    }

    /**
     * Translate an document model position to a view.
     */
    protected View modelToView(int pos) {
        // Matches when pos falls in the row's element range, end offset included. An empty element
        // skips straight to the cells.
        if (m_elem.length > 0) {
            int offs = m_elem.currentStart;
            if (pos >= offs &&
                    pos <= (offs + m_elem.length)) {
                return this;
            }
        }

        for (int i = 0; i < m_children.length; i++) {
            View v = m_children[i].modelToView(pos);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    protected void move(int dx, int dy, boolean absolute) {

        // Cells move their own content and bounds; the border copies must be shifted separately.
        for (int i = 0; i < m_children.length; i++) {
            m_children[i].move(dx, dy, absolute);
        }
        // shift the cell borders too
        if (cellBorders != null) {
            for (int i = 0; i < cellBorders.length; i++) {
                cellBorders[i].x += dx;
                cellBorders[i].y += dy;
            }
        }
        m_bounds.x += dx;
        m_bounds.y += dy;
    }

    protected boolean occupies(int row, int col) {
        for (int i = 0; i < m_children.length; i++) {
            TableCell c = (TableCell) m_children[i];
            if (c.occupies(row, col)) {
                return true;
            }
        }
        return false;
    }

    protected int pageBreakAdjust(LayoutInfo layoutInfo) {
        Rectangle origBounds = new Rectangle(m_bounds);
        int maxCellHeight = 0;

        for (int rc = 0; rc < m_children.length; rc++) {
            TableCell cell = (TableCell) m_children[rc];
            // Each cell may grow, then shorter cells are raised to the tallest so the row stays
            // even. The row never shrinks, and borders are rebuilt from the new bounds.
            cell.pageBreakAdjust(layoutInfo);
            maxCellHeight = Math.max(maxCellHeight, cell.cellBounds.height);
        }

        // now notify any cells that are smaller than the max
        for (int rc = 0; rc < m_children.length; rc++) {
            TableCell cell = (TableCell) m_children[rc];
            if (maxCellHeight > cell.cellBounds.height) {
                cell.increaseHeight(maxCellHeight - cell.cellBounds.height);
            }
        }
        // adjust row size
        m_bounds.height = Math.max(origBounds.height, maxCellHeight);
        computeCellBorders();
        // return amount row height changed
        return Math.max(0, m_bounds.height - origBounds.height);
    }

    public void paint(Graphics g, Rectangle r) {
        for (int i = 0; i < m_children.length; i++) {
            m_children[i].paint(g, r);
        }
        // now do cell borders
        paintCellBorders(g);
    }

    protected void paintCellBorders(Graphics g) {
        // paint beveled border for each cell in the row
        if (cellBorders == null || table.border <= 0) {
            return;
        }

        Color gColor = g.getColor();
        for (int bordIndex = 0; bordIndex < cellBorders.length; bordIndex++) {
            CellBorder cb = cellBorders[bordIndex];
            if (cb == null || !cb.hasContent) {
                continue;
                // Nothing to do without cells or content
            }
            // top and left are one color
            g.setColor(UtilBase.lightShadow);
            g.drawLine(cb.x, cb.y, (cb.x + cb.width - 1), cb.y);
            g.drawLine(cb.x, cb.y, (cb.x), (cb.y + cb.height - 1));

            // bottom and right are another
            g.setColor(UtilBase.darkShadow);
            g.drawLine(cb.x,
                    (cb.y + cb.height - 1),
                    (cb.x + cb.width - 1),
                    (cb.y + cb.height - 1));
            g.drawLine((cb.x + cb.width - 1),
                    cb.y,
                    (cb.x + cb.width - 1),
                    (cb.y + cb.height - 1));
        }
        // Restores the caller's colour.
        g.setColor(gColor);
    }

    /**
     * Rows draw no focus box.
     */
    protected void paintFocusBox(Graphics g, Rectangle r) {
    }

    /**
     * Equalize the heights of all columns.
     *
     * @return the given heights parameter array
     */
    protected int[] setCellHeights(int[] origRowHeights, LayoutInfo layoutInfo) {
        // First pass raises each cell to the rows it covers. Spanning cells include spacing gaps,
        // counted as in layoutMultiRowCells. Cells never shrink here.
        int maxHeight = 0;
        for (int c = 0; c < m_children.length; c++) {
            TableCell cell = (TableCell) m_children[c];
            int currentHeight = cell.getBounds().height;
            if (cell.rowSpan > 1) {
                int spannedHeight = 0;
                for (int i = cell.firstRow; i <= cell.lastRow; i++) {
                    spannedHeight += origRowHeights[i];
                }
                // compute spans and add space
                int cellSpacing = table.cellSpacing;
                int startRow = cell.firstRow;
                int endRow = cell.lastRow;

                int spanningIndex = table.childRowCount;
                if (startRow < (spanningIndex - 1) &&
                        endRow >= (spanningIndex - 1)) {
                    // spanned row is crossed
                    // compute number of vertical gaps in spanned portions
                    int segment = spanningIndex - startRow;
                    if (segment > 0 && cellSpacing > 0) {
                        spannedHeight += ((segment - 1) * cellSpacing);
                    }
                } else if (cellSpacing > 0) {
                    spannedHeight += ((cell.rowSpan - 1) * cellSpacing);
                }
                if (spannedHeight > currentHeight) {
                    cell.increaseHeight(spannedHeight - currentHeight);
                }
            } else {
                int spannedHeight = origRowHeights[cell.firstRow];
                if (spannedHeight > currentHeight) {
                    cell.increaseHeight(spannedHeight - currentHeight);
                }
            }
        }

        // do another pass to do vertical alignment within cells
        int growBy = 0;
        int growRows[] = new int[origRowHeights.length];
        for (int rc = 0; rc < m_children.length; rc++) {
            TableCell cell = (TableCell) m_children[rc];
            growBy = cell.doCellVerticalAlignment(layoutInfo);
            maxHeight = Math.max(maxHeight, cell.getBounds().height);
            if (growBy > 0) {
                table.increasePreviousCellHeights(this, growBy);
                int growRuns[] = new int[origRowHeights.length];
                int growByPass = growBy;
                // Growth is dealt one pixel per row in turn: 5 over rows 2 and 3 gives 3 and 2.
                while (growByPass > 0) {
                    int row = cell.firstRow;
                    for (; (row <= cell.lastRow) && (growByPass > 0); row++) {
                        growRuns[row]++;
                        growByPass--;
                    }
                }
                // now determine if this grow amount is largest so far
                for (int i = cell.firstRow; i <= cell.lastRow; i++) {
                    growRows[i] = Math.max(growRows[i], growRuns[i]);
                }
            }
        }

        // A grown row adds its growth to its height, and every later row moves down by the same
        // amount; the last row has no next row.
        for (int i = 0; i < growRows.length; i++) {
            if (growRows[i] > 0) {
                growBy = growRows[i];
                // growby rows are guaranteed to be modified
                // set this up
                origRowHeights[i] += growBy;
                TableRow nextRow = table.getRow(i + 1);
                if (nextRow != null) {
                    table.moveRows(growBy, nextRow);
                }
            }
        }
        return origRowHeights;
    }

    /**
     * Translate a point in the view to a model position.
     */
    protected ModelInfo viewToModel(int x, int y) {
        // Returns the first cell containing the point that yields a position, else null.
        ModelInfo mi = null;

        for (int i = 0; i < m_children.length; i++) {
            if (m_children[i].contains(x, y)) {
                mi = m_children[i].viewToModel(x, y);
                if (mi != null) {
                    break;
                }
            }
        }
        return mi;
    }
}
