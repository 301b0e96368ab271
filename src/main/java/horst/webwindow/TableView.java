/*
 * Lays out and paints a table view whose children are row views holding cell views. setUp, run
 * once from init, places every cell on a column and row grid around row spans, reads fixed and
 * percent column widths and row height specs, and passes the border setting down to the cells.
 * ensureColumnStats gathers minimum and preferred widths per column and keeps them until
 * invalidate clears its flag. layout turns those stats into columnWidths, hands that array to
 * every row, lays the rows out in two passes, stretches them to any height spec, and then stacks
 * header and footer views above and below. Painting and lookups visit rows, header views and
 * footer views.
 */
package horst.webwindow;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Block view for a table; only row elements become children, and header and footer view lists are
 * laid out around them.
 */
public class TableView extends BlockView
{
	/**
	 * Views laid out above the rows; setUp starts this list and footerViews as empty arrays.
	 */
	View[] headerViews;
	View[] footerViews;
	/**
	 * Per column, whether any row reports a cell there; growSpan raises only such columns to their
	 * preferred width.
	 */
	boolean[] columnHasCells;
	/**
	 * Per column, the largest preferred width of any cell in it; minColumnWidths holds the same
	 * for minimum widths, and a column with no cell keeps 0 in both.
	 */
	int[] prefColumnWidths;
	int[] minColumnWidths;
	/**
	 * Final widths from layout, shared by reference with every row in layoutRows.
	 */
	int[] columnWidths;
	/**
	 * Pixel width per column, -1 when no cell in that column gives one.
	 */
	int[] fixedColumnWidths;
	/**
	 * One entry per grid row; rows that exist only because a cell spans down into them get -1.
	 */
	int[] rowHeightSpecs;
	/**
	 * Fraction of table width per column, for example 0.25, or -1 when no percent was given.
	 */
	float[] percentColumnWidths;
	boolean hasPercentColumns;
	/**
	 * Tells ensureColumnStats the stat arrays are current; invalidate clears it.
	 */
	boolean columnsInitialized = false;
	/**
	 * Table box without header and footer views; drawBorder draws around it.
	 */
	Rectangle innerBounds = new Rectangle();
	/**
	 * Fraction from a percent width attribute; values in (0, 1] count as a percent width and -1
	 * means none.
	 */
	float widthPercent;
	Color bgColor;
	int columnCount;
	/**
	 * Grid rows, which can exceed the number of row children when a cell spans past the last row.
	 */
	int rowCount;
	int childRowCount;
	int cellPadding;
	int cellSpacing;
	int border;
	/**
	 * Pixel width from the width attribute, -1 when absent.
	 */
	int widthSpec;
	int heightSpec;
	boolean setUpDone = false;

	public TableView(Element element, View view, Document document,
		TextAtts textAtts, HTMLPane htmlPane)
	{
		super(element, view, document, textAtts, htmlPane);
		initFromAtts();
	}

	public boolean addChild(View view)
	{
		// Element type 3 is the only kind accepted; any other view is refused with false and not
		// added.
		if (view.getElementType() != 3) return false;
		else return super.addChild(view);
	}

	/**
	 * True when no column is wider than its minimum; the shrink loops stop once this holds, and an
	 * empty array passes.
	 */
	private boolean withinMinWidths(int[] widths)
	{
		for (int i = 0; i < widths.length; i++)
		{
			if (widths[i] > minColumnWidths[i]) return false;
		}

		return true;
	}

	/**
	 * False when some column with a pixel width is above both its minimum and that pixel width;
	 * such columns are shrunk first.
	 */
	private boolean withinMaxWidths(int[] widths)
	{
		for (int i = 0; i < widths.length; i++)
		{
			if (fixedColumnWidths[i] != -1 && widths[i] > minColumnWidths[i]
				&& widths[i] > fixedColumnWidths[i]) return false;
		}

		return true;
	}

	/**
	 * Widens columnWidths so the table fills an explicit pixel or percent width, giving each
	 * column a share in proportion to its current width; a table with neither spec gets nothing
	 * added.
	 */
	private void distributeExtraWidth(int availableWidth)
	{
		int extra = 0;
		int total = 0;

		if (widthSpec != -1)
		{
			total = sumWidths(columnWidths);
			// Removes both borders and one cellSpacing for each of columnCount + 1 gaps; for
			// example width 400, border 1, spacing 2 and 3 columns give 400 - 2 - 8 = 390.
			int contentWidth = widthSpec - 2 * border - (2 * cellSpacing + (columnCount - 1)
				* cellSpacing);

			if (contentWidth > total)
			{
				extra = contentWidth - total;
			}
		}
		else if (widthPercent > 0 && widthPercent <= 1)
		{
			total = sumWidths(columnWidths);
			// availableWidth here is the content width layout already scaled by the percent and
			// reduced by borders and spacing.
			extra = Math.max(0, availableWidth - total);
		}

		if (extra > 0)
		{
			int given = 0;

			for (int i = 0; i < columnWidths.length; i++)
			{
				int share = 0;

				// The last column takes whatever truncation left over, so exactly extra is added;
				// for widths 100 and 50 with extra 30, the first gets 20 and the last 10.
				if (i == (columnWidths.length - 1))
				{
					share = extra - given;
				}
				else
				{
					share = (int)(((double)columnWidths[i] / (double)total) * extra);
				}

				columnWidths[i] += share;
				given += share;
			}
		}
	}

	/**
	 * True when a recorded row span still reaches this row (row not past lastRow) and includes
	 * this column.
	 */
	private boolean isSpannedColumn(Vector rowSpans, int row, int column)
	{
		Enumeration enumeration = rowSpans.elements();

		while (enumeration.hasMoreElements())
		{
			RowSpanColumns rowspancolumns = (RowSpanColumns)enumeration.nextElement();

			if (row <= rowspancolumns.lastRow)
			{
				for (int i = 0; i < rowspancolumns.columns.length; i++)
				{
					if (rowspancolumns.columns[i] == column) return true;
				}
			}
		}

		return false;
	}

	private void ensureColumnStats()
	{
		// The stats are built once and kept until invalidate; the flag is set before the work
		// starts.
		if (columnsInitialized) return;

		// Sets columnsInitialized = true.
		columnsInitialized = true;

		// Create column stat arrays
		columnHasCells = new boolean[columnCount];
		prefColumnWidths = new int[columnCount];
		minColumnWidths = new int[columnCount];

		// Set prefColumnWidths with max of all preferred column spans
		// Set minColumnWidths with max of all minimum column spans
		for (int i = 0; i < columnCount; i++)
		{
			boolean hasCell = false;

			for (int r = 0; r < m_children.length; r++)
			{
				TableRow tablerow = (TableRow)m_children[r];
				TableCell tablecell = tablerow.getTableColumn(i);

				if (tablecell != null)
				{
					prefColumnWidths[i] = Math.max(prefColumnWidths[i],
						tablecell.getPreferredSpan(X_AXIS));

					minColumnWidths[i] = Math.max(minColumnWidths[i],
						tablecell.getMinimumSpan(X_AXIS));
					hasCell = true;
				}
			}

			// Stays false when no row reports a cell at this column, which is possible when a
			// column exists only inside a span.
			columnHasCells[i] = hasCell;
		}

		// A cell spanning several columns needs at least its minimum
		// width across the columns it spans
		for (int i = 0; i < m_children.length; i++)
		{
			View view = (TableRow)m_children[i];

			for (int j = 0; j < view.m_children.length; j++)
			{
				TableCell tablecell = (TableCell)view.m_children[j];

				// Only cells with colSpan above 1 are checked, because single cells already fed their
				// minimum into the per-column maximum above.
				if (tablecell != null && tablecell.colSpan > 1)
				{
					int minSpan = tablecell.getMinimumSpan(X_AXIS);
					int prefSpan = tablecell.getPreferredSpan(X_AXIS);
					int minTotal = 0;
					int prefTotal = 0;
					int first = tablecell.firstColumn;
					int last = tablecell.lastColumn;

					// The length test keeps a span reaching past the counted columns from indexing
					// outside the array.
					for (int column = first; column <= last && column < minColumnWidths.length;
						 column++)
					{
						minTotal += minColumnWidths[column];
						prefTotal += prefColumnWidths[column];
					}

					// The shortfall is spread over the spanned columns by their share of the span's
					// preferred width.
					if (minTotal < minSpan)
					{
						int shortfall = minSpan - minTotal;
						distributeByPreferred(minColumnWidths, first, last, shortfall, prefTotal);
					}
				}
			}
		}
	}

	/**
	 * Mode 0 starts from preferred widths and mode 1 from minimum widths, and each returns after
	 * one pass; any other mode tries preferred widths first and uses minimum widths when those do
	 * not fit availableWidth. In every pass each multi-column cell whose span is narrower than the
	 * cell needs has its columns widened through growSpan.
	 */
	private int[] computeColumnWidths(int availableWidth, int calcMode)
	{
		int[] widths = new int[columnCount];

		for (int pass = 0; pass < 2; pass++)
		{
			if (calcMode == 0)
			{
				widths = UtilBase.clone(prefColumnWidths);
			}
			else if (calcMode == 1)
			{
				widths = UtilBase.clone(minColumnWidths);
			}
			else
			{
				widths = (pass == 0) ? (UtilBase.clone(prefColumnWidths))
						: (UtilBase.clone(minColumnWidths));
			}

			for (int r = 0; r < m_children.length; r++)
			{
				TableRow tablerow = (TableRow)m_children[r];
				View[] cells = tablerow.m_children;

				for (int j = 0; j < cells.length; j++)
				{
					TableCell tablecell = (TableCell)cells[j];

					// Single-column cells are already inside the per-column stats, so only
					// spanning cells can need more.
					if (tablecell.colSpan > 1)
					{
						int first = tablecell.firstColumn;
						int last = tablecell.lastColumn;
						int spanTotal = 0;

						for (int column = first; column <= last; column++)
						{
							spanTotal += widths[column];
						}

						int needed = 0;

						if (calcMode == 1)
						{
							needed = tablecell.getMinimumSpan(X_AXIS);
						}
						else if (calcMode == 0)
						{
							needed = tablecell.getPreferredSpan(X_AXIS);
						}
						else
						{
							needed = (pass == 0)
								  ? tablecell.getPreferredSpan(X_AXIS)
								  : tablecell.getMinimumSpan(X_AXIS);
						}

						if (needed > spanTotal)
						{
							int shortfall = needed - spanTotal;
							widths = growSpan(widths, first, last, shortfall);
						}
					}
				}
			}

			if (calcMode == 0 || calcMode == 1)
			{
				return widths;
			}

			// Preferred widths that fit are returned as they are; any unused width is left for
			// distributeExtraWidth.
			if ((pass == 0) && (sumWidths(widths) <= availableWidth))
			{
				return widths;
			}
		}

		// Reached only after the minimum pass; any room left is spread over all columns, for
		// example preferred 300, minimum 120 and available 200 spread 80 on top of the minimums.
		int remaining = availableWidth - sumWidths(widths);

		if (remaining > 0)
		{
			widths = growSpan(widths, 0, widths.length - 1, remaining);
		}

		return widths;
	}

	/**
	 * Smallest table width at which each percent column still gets its width and the other columns
	 * fit the rest; for example a 0.25 column needing 50 requires 200, and other columns totalling
	 * 90 in the remaining 0.75 require 120, so 200 is returned. When the percents sum to 1 or
	 * more, the other columns add no requirement.
	 */
	private int computeRequiredWidth(float[] percCoords, float percSum, int[] widthsToUse)
	{
		int percentRequired = 0;
		int otherTotal = 0;

		for (int i = 0; i < percCoords.length; i++)
		{
			if (percCoords[i] > 0)
			{
				percentRequired = Math.max((int)(widthsToUse[i] / percCoords[i]), percentRequired);
			}
			else
			{
				otherTotal += widthsToUse[i];
			}
		}

		int otherRequired = 0;
		float otherShare = 1 - percSum;

		if (otherShare > 0)
		{
			otherRequired = (int)(otherTotal / otherShare);
		}

		return Math.max(percentRequired, otherRequired);
	}

	/**
	 * Sizes columns when any cell gave a percent width. It picks a table width from minimum needs,
	 * any width spec and preferred needs, gives percent columns their fraction of it, then fills
	 * or trims the others. When that width does not fit availableWidth, percent columns take their
	 * fraction of availableWidth instead.
	 */
	private int[] computePercentColumnWidths(int availableWidth)
	{
		float[] ps = new float[percentColumnWidths.length];
		float percentSum = 0;
		int otherCount = 0;

		for (int i = 0; i < ps.length; i++)
		{
			ps[i] = percentColumnWidths[i];

			if (ps[i] > 0)
			{
				percentSum += ps[i];
			}
			else
			{
				otherCount++;
			}
		}

		int[] widths = new int[columnCount];

		for (int i = 0; i < columnCount; i++)
		{
			// A missing pixel width is -1, so the minimum wins for such columns.
			widths[i] = Math.max(fixedColumnWidths[i], minColumnWidths[i]);
		}

		int chosenWidth = computeRequiredWidth(ps, percentSum, minColumnWidths);
		int targetWidth = availableWidth;

		// With a pixel or percent table width, the table is at least that wide even when its
		// content needs less.
		if (widthSpec != -1 || (widthPercent > 0 && widthPercent <= 1))
		{
			if (widthSpec != -1)
			{
				targetWidth = widthSpec;
			}
			else
			{
				targetWidth = (int)(widthPercent * availableWidth);
			}

			if (chosenWidth < targetWidth)
			{
				chosenWidth = targetWidth;
			}
		}

		// Only true without a width spec, because a spec already raised chosenWidth to
		// targetWidth; for example, available 500, a 50% column needing minimum 100 and preferred
		// 150, and a plain column needing 80 and 200 give a minimum requirement of 200 and a
		// preferred requirement of 400, so 400 is chosen.
		if (chosenWidth < targetWidth)
		{
			int prefRequired = computeRequiredWidth(ps, percentSum, prefColumnWidths);

			if (prefRequired <= targetWidth)
			{
				chosenWidth = prefRequired;
			}
			else
			{
				chosenWidth = targetWidth;
			}
		}

		if (chosenWidth <= availableWidth)
		{
			int tableWidth = chosenWidth;
			int percentTotal = 0;

			for (int i = 0; i < ps.length; i++)
			{
				if (ps[i] > 0)
				{
					// Continuing that example, the 50% column gets 200, the plain column starts at
					// 80, and the loop below adds the 120 leftover to reach 200.
					widths[i] = (int)(ps[i] * tableWidth);
					percentTotal += widths[i];
				}
			}

			int leftover = Math.max(0, tableWidth - sumWidths(widths));

			// Leftover pixels go one at a time to non-percent columns while any column is still
			// unfixed or below its fixed width. The test on otherCount keeps the loop from spinning
			// when no non-percent column exists.
			for (; otherCount > 0 && leftover > 0;)
			{
				boolean growable = false;

				for (int i = 0; i < columnCount; i++)
				{
					if (((ps[i] <= 0) && (fixedColumnWidths[i] == -1))
						|| (widths[i] < fixedColumnWidths[i]))
					{
						growable = true;

						break;
					}
				}

				if (!growable)
				{
					break;
				}

				// One pixel per non-percent column per round, left to right, so the earlier
				// columns take any odd pixels.
				for (int i = 0; (i < ps.length) && (leftover > 0); i++)
				{
					if (ps[i] <= 0)
					{
						widths[i]++;
						leftover--;
					}
				}
			}

			// Positive when minimum and pixel widths already add up to more than the chosen table
			// width.
			int excess = sumWidths(widths) - tableWidth;

			if (excess > 0)
			{
				boolean withinMin = withinMinWidths(widths);
				boolean withinMax = withinMaxWidths(widths);

				// Takes one pixel per round from each eligible column, first only from columns
				// above their pixel width, then from any column above its minimum, and stops at
				// the minimums even if some excess remains.
				for (; !withinMin && excess > 0;)
				{
					for (int i = 0; (i < widths.length) && (excess > 0); i++)
					{
						if (!withinMax)
						{
							if ((fixedColumnWidths[i] != -1) && (widths[i] > fixedColumnWidths[i])
								&& (widths[i] > minColumnWidths[i]))
							{
								widths[i]--;
								excess--;
							}
						}
						else if (widths[i] > minColumnWidths[i])
						{
							widths[i]--;
							excess--;
						}
					}

					withinMin = withinMinWidths(widths);

					if (!withinMax)
					{
						withinMax = withinMaxWidths(widths);
					}
				}
			}
			else
			{
				// When the columns fall short, percent columns take the missing pixels one at a
				// time from the left.
				int shortfall = Math.abs(excess);

				for (; shortfall > 0;)
				{
					for (int i = 0; (i < ps.length) && (shortfall > 0); i++)
					{
						if (ps[i] > 0)
						{
							widths[i]++;
							shortfall--;
						}
					}
				}
			}

			return widths;
		}

		// Chosen width is wider than the space: percent columns take their fraction of
		// availableWidth but never less than their minimum.
		for (int i = 0; i < ps.length; i++)
		{
			if (ps[i] > 0)
			{
				widths[i] = Math.max(minColumnWidths[i],
					(int)(ps[i] * availableWidth));
			}
			else
			{
				widths[i] = Math.max(fixedColumnWidths[i], minColumnWidths[i]);
			}
		}

		int total = sumWidths(widths);
		int excess = total - availableWidth;

		if (excess < 0)
		{
			int shortfall = Math.abs(excess);

			// The otherCount test stops the loop from spinning when every column has a percent.
			for (; otherCount > 0 && shortfall > 0;)
			{
				for (int i = 0; i < ps.length && shortfall > 0; i++)
				{
					if (ps[i] <= 0)
					{
						widths[i]++;
						shortfall--;
					}
				}
			}
		}
		else
		{
			boolean withinMin = withinMinWidths(widths);
			boolean withinMax = withinMaxWidths(widths);

			for (; !withinMin && excess > 0;)
			{
				for (int i = 0; (i < widths.length) && (excess > 0); i++)
				{
					if (!withinMax)
					{
						if ((fixedColumnWidths[i] != -1) && (widths[i] > fixedColumnWidths[i])
							&& (widths[i] > minColumnWidths[i]))
						{
							widths[i]--;
							excess--;
						}
					}
					else if (widths[i] > minColumnWidths[i])
					{
						widths[i]--;
						excess--;
					}
				}

				withinMin = withinMinWidths(widths);

				if (!withinMax)
				{
					withinMax = withinMaxWidths(widths);
				}
			}
		}

		return widths;
	}

	/**
	 * Adds extra to columns first..last. When the new total reaches the span's preferred total,
	 * occupied columns are first raised to their preferred width and the rest is spread. Otherwise
	 * the whole amount is spread.
	 */
	int[] growSpan(int[] widths, int first, int last, int extra)
	{
		int hasCells = 0;
		int prefTotal = 0;
		int total = 0;
		int count = last - first + 1;
		int k = first;

		for (int offset = 0; k <= last; k++, offset++)
		{
			prefTotal += prefColumnWidths[k];
			total += widths[k];
			hasCells = columnHasCells[k] ? 1 : 0;
		}

		// Example: widths 40 and 60, preferred 50 and 80, extra 50; 150 reaches 130, so the
		// columns rise to 50 and 80, and the remaining 20 goes to spreadSpan as 10 each, giving 60
		// and 90.
		if ((total + extra) >= prefTotal)
		{
			// First bring each occupied column up to its preferred width
			int[] gaps = new int[count];
			int column = first;

			for (k = 0; column <= last; column++)
			{
				if (columnHasCells[column])
				{
					gaps[k] = (prefColumnWidths[column] - widths[column]);
				}
				else
				{
					// -1 marks an empty column so the loop below skips it.
					gaps[k] = -1;
				}

				k++;
			}

			int remaining = extra;
			k = 0;

			for (int col = first; col <= last; col++, k++)
			{
				if (gaps[k] > 0)
				{
					widths[col] += gaps[k];
					remaining -= gaps[k];
				}
			}

			if (remaining > 0)
			{
				widths = spreadSpan(widths, first, last, remaining);
			}
		}
		else
		{
			widths = spreadSpan(widths, first, last, extra);
		}

		return widths;
	}

	/**
	 * Repeats until all of extra is used. Columns below their preferred width each get an equal
	 * share, capped at their gap. When none is below preferred, the amount is split evenly.
	 * Example: 10 over 3 columns gives 3, 3, 4.
	 */
	int[] spreadSpan(int[] widths, int first, int last, int extra)
	{
		int count = last - first + 1;

		do
		{
			int shortCount = 0;
			int[] gaps = new int[count];

			for (int column = first, k = 0; column <= last; column++, k++)
			{
				// Gaps are recomputed each round because the previous round changed the widths.
				gaps[k] = prefColumnWidths[column] - widths[column];

				if (gaps[k] > 0)
				{
					shortCount++;
				}
			}

			if (shortCount <= 0)
			{
				// Fewer pixels than columns: the first extra columns get one pixel each.
				if (extra < count)
				{
					int column = first;

					for (int n = 0; n < extra; n++, column++)
					{
						widths[column]++;
					}

					extra = 0;
				}
				else
				{
					// Even share per column, the last one takes the remainder
					int total = extra;
					int given = 0;
					int evenShare = extra / count;
					int column = first;

					for (int n = 0; n < count; column++, n++)
					{
						int share = 0;

						if (n == (count - 1))
						{
							share = total - given;
						}
						else
						{
							share = evenShare;
						}

						widths[column] += share;
						given += share;
						extra -= share;
					}
				}
			}
			else
			{
				// At least 1 per pass keeps the loop moving when extra is smaller than the number of
				// short columns.
				int share = Math.max(1, extra / shortCount);
				// Example: extra 10 with gaps 3 and 20 gives a share of 5; the first column gets
				// 3, the second 5, and the remaining 2 go to the second in the next round.
				int column = first;

				for (int k = 0; (k < count) && (extra > 0); k++, column++)
				{
					if (gaps[k] > 0)
					{
						if (gaps[k] > share)
						{
							widths[column] += share;
							extra -= share;
						}
						else
						{
							widths[column] += gaps[k];
							extra -= gaps[k];
						}
					}
				}
			}
		}
		while (extra > 0);

		return widths;
	}

	/**
	 * Null for an index past the row children, such as a grid row that exists only through a row
	 * span.
	 */
	protected TableRow getRow(int rNum)
	{
		if (rNum < m_children.length) return (TableRow)m_children[rNum];

		return null;
	}

	/**
	 * Grows every cell in an earlier row whose firstRow..lastRow range includes this row's index. If
	 * the row is not found, the index equals the row count.
	 */
	protected void increasePreviousCellHeights(TableRow tablerow, int increment)
	{
		int rowIndex = 0;
		int r = 0;

		for (rowIndex = 0; rowIndex < m_children.length;)
		{
			if ((TableRow)m_children[rowIndex] == tablerow) break;

			rowIndex++;
		}

		// Only rows above this one are searched, so cells in the row itself keep their height.
		for (r = 0; r <= (rowIndex - 1); r++)
		{
			TableRow row = (TableRow)m_children[r];

			for (int j = 0; j < row.m_children.length; j++)
			{
				TableCell tablecell = (TableCell)row.m_children[j];

				if ((rowIndex >= tablecell.firstRow) && (rowIndex <= tablecell.lastRow))
				{
					tablecell.increaseHeight(increment);
				}
			}
		}
	}

	/**
	 * After the row grows, every later row moves down by the same amount to keep rows from
	 * overlapping; an index past the last row is ignored.
	 */
	protected void increaseRowHeight(int rNum, int increment)
	{
		if (rNum >= m_children.length) return;

		((TableRow)m_children[rNum]).increaseHeight(increment);

		for (int r = rNum + 1; r < m_children.length; r++)
		{
			((TableRow)m_children[r]).move(0, increment, true);
		}
	}

	protected void init()
	{
		// setUp must run before BlockView's init, since it builds the grid every later step reads.
		if (!m_bInitialized) setUp();

		super.init();
		m_bInitialized = true;
	}

	/**
	 * Numbers each cell's first column and row, walking every row left to right and skipping
	 * columns still held by a row-spanning cell from above. For example, row 0 with a 2-column
	 * cell and a 2-row cell uses columns 0, 1 and 2; two cells in row 1 land on 0 and 1, column 2
	 * is skipped, and the next would land on 3.
	 */
	private void buildGrid()
	{
		if (m_children == null) return;

		int column = 0;
		int k = 0;
		int rows = m_children.length;
		RowSpanColumns rowspancolumns = null;
		Vector rowSpans = new Vector();
		columnCount = 0;
		rowCount = rows;

		for (int row = 0; row < rows; row++)
		{
			columnCount = Math.max(columnCount, column);
			column = 0;

			filterRowSpans(rowSpans, row);

			TableRow tablerow = (TableRow)m_children[row];
			int biggestRowSpan = tablerow.getBiggestRowSpan();
			rowCount = Math.max(rowCount, row + biggestRowSpan);
			int cellCount = tablerow.m_children.length;

			for (int j = 0; j < cellCount;)
			{
				// Columns taken by a row-spanning cell above stay occupied
				if (isSpannedColumn(rowSpans, row, column))
				{
					// isSpannedColumn checks lastRow itself, so spans that ended earlier never
					// block a column; a skipped column does not advance j, so the same cell is
					// tried at the next column.
					column++;

					continue;
				}

				TableCell tablecell = tablerow.getCell(j);
				tablecell.setTableColumns(column);
				// The next free column lies colSpan columns further on.
				column += tablecell.colSpan;
				tablecell.setTableRows(row);

				// Records the columns this cell occupies so the rows below, up to lastRow, skip them.
				if (tablecell.rowSpan > 1)
				{
					rowspancolumns = new RowSpanColumns(this);
					// Records columns first through first + colSpan - 1.
					rowspancolumns.columns = new int[tablecell.colSpan];
					int first = tablecell.firstColumn;

					for (k = 0; k < rowspancolumns.columns.length; k++)
					{
						rowspancolumns.columns[k] = first + k;
					}

					rowspancolumns.lastRow = tablecell.lastRow;
					rowSpans.addElement(rowspancolumns);
				}

				j++;
			}
		}

		columnCount = Math.max(columnCount, column);
	}

	/**
	 * Reads column widths from the cells, where -1 means not given. "NN%" with NN in 1..100
	 * becomes a fraction, so "25%" gives 0.25. A "%" at position 0 or a value out of range is
	 * ignored. Otherwise the largest attrWidth in the column wins.
	 */
	private void readColumnSpecs()
	{
		int count = columnCount;
		fixedColumnWidths = new int[count];

		for (int i = 0; i < fixedColumnWidths.length; i++)
		{
			fixedColumnWidths[i] = -1;
		}

		percentColumnWidths = new float[count];

		for (int i = 0; i < percentColumnWidths.length; i++)
		{
			percentColumnWidths[i] = -1;
		}

		for (int column = 0; column < columnCount; column++)
		{
			for (int r = 0; r < m_children.length; r++)
			{
				TableRow tablerow = (TableRow)m_children[r];
				TableCell tablecell = tablerow.getTableColumn(column);

				if (tablecell != null)
				{
					Integer p;
					String s = tablecell.widthAttribute;

					if (s != null)
					{
						int percentPos;

						if ((percentPos = s.indexOf("%")) > 0)
						{
							if ((p = UtilBase.getInteger(s.substring(0, percentPos))) != null)
							{
								int percent;

								if ((percent = p.intValue()) > 0 && percent <= 100)
								{
									percentColumnWidths[column] = percent / (float)100;
									hasPercentColumns = true;
								}
							}
						}
						else
						{
							fixedColumnWidths[column] = Math.max(fixedColumnWidths[column],
								tablecell.attrWidth);
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the table's border, colour, size, padding, spacing, alignment and outer space from the
	 * element attributes.
	 */
	protected void initFromAtts()
	{
		Hashtable attr = m_elem.getAttributes();
		String s;

		if (attr != null)
		{
			// Without a border attribute the border is 0, which means drawBorder draws nothing and
			// cells get no border.
			if ((s = (String)attr.get("border")) == null)
			{
				border = 0;
			}
			else
			{
				border = UtilBase.intFrom(1, "border", attr);
			}
		}

		bgColor = UtilBase.colorFrom(null, "bgcolor", attr);
		heightSpec = UtilBase.intFrom(-1, "height", attr);
		widthSpec = UtilBase.intFrom(-1, "width", attr);
		widthPercent = -1;

		// A percent width is read only when no pixel width was found.
		if (widthSpec == -1)
		{
			widthPercent = UtilBase.percentFrom(-1.0F, "width", attr);
		}

		cellPadding = UtilBase.intFrom(1, "cellpadding", attr);
		cellSpacing = UtilBase.intFrom(1, "cellspacing", attr);
		m_alignment = UtilBase.alignmentFrom(false, -1, "align", attr);

		int hspace = UtilBase.intFrom(0, "hspace", attr);
		int vspace = UtilBase.intFrom(0, "vspace", attr);

		setInsets(vspace, hspace, vspace, hspace);
	}

	private void readRowSpecs()
	{
		// Sized by rowCount, not by the number of rows, so span-only rows also get an entry.
		rowHeightSpecs = new int[rowCount];

		for (int r = 0; r < rowCount; r++)
		{
			if (r < m_children.length)
			{
				TableRow tablerow = (TableRow)m_children[r];
				rowHeightSpecs[r] = tablerow.getHeightSpec();
			}
			else
			{
				rowHeightSpecs[r] = -1;
			}
		}
	}

	/**
	 * Adds the minimum column widths (including spans), a cellSpacing between columns, one more on
	 * each outside edge, and two borders; for minimums 30 and 40, spacing 2 and border 1, that is
	 * 70 + 2 + 6 = 78. A wider pixel spec replaces the result.
	 */
	public int getMinimumSpan(int axis)
	{
		if (axis == X_AXIS)
		{
			if (m_minWidth != -1) return m_minWidth;

			int minWidth = 0;

			ensureColumnStats();

			int[] widths = computeColumnWidths(0, 1);
			for (int i = 0; i < widths.length; i++)
				minWidth += widths[i];

			minWidth += cellSpacing * (columnCount - 1);
			minWidth += 2 * border + 2 * cellSpacing;

			if (widthSpec != -1 && widthSpec > minWidth) minWidth = widthSpec;

			return minWidth;
		}
		else
			return 0;
	}

	/**
	 * With a positive pixel spec, the result is the spec when preferred width is larger and the
	 * spec is at least the minimum span, otherwise the minimum span. Because getMinimumSpan
	 * already returns a larger spec, a spec of 200 over content needing 150 gives 200 whether the
	 * preferred width is 300 or 100.
	 */
	protected int getPreferredSpan(int axis)
	{
		if (axis == X_AXIS)
		{
			if (m_prefWidth != -1) return m_prefWidth;

			int tablePrefSpan = 0;
			int minSpan = 0;

			ensureColumnStats();

			int[] prefWidths = computeColumnWidths(0, 0);

			for (int x = 0; x < prefWidths.length; x++)
				tablePrefSpan += prefWidths[x];

			tablePrefSpan += cellSpacing * (columnCount - 1);
			tablePrefSpan += 2 * border + cellSpacing * 2;

			if (widthSpec != -1 && widthSpec > 0)
			{
				int spec = widthSpec;
				minSpan = getMinimumSpan(X_AXIS);

				if (tablePrefSpan > spec && spec >= minSpan)
					tablePrefSpan = spec;
				else
					tablePrefSpan = minSpan;
			}

			return tablePrefSpan;
		}
		else
			return 0;
	}

	/**
	 * buildGrid must come first because readColumnSpecs and readRowSpecs size their arrays from
	 * the columnCount and rowCount it sets.
	 */
	void setUp()
	{
		setUpDone = true;
		headerViews = new View[0];
		footerViews = new View[0];

		childRowCount = m_children.length;

		buildGrid();
		readColumnSpecs();
		readRowSpecs();
		notifyBorderSize();
	}

	protected void invalidate()
	{
		// Forces ensureColumnStats to rebuild the stats at the next layout.
		columnsInitialized = false;
		super.invalidate();
	}

	protected boolean isFloater()
	{
		// Left or right aligned tables float.
		return m_alignment == LEFT_ALIGN || m_alignment == RIGHT_ALIGN;
	}

	protected boolean isSelfContained()
	{
		return true;
	}

	/**
	 * Works out the space for columns, sizes them, lays the rows out inside the border and
	 * spacing, then adds the header above, the footer below and any centring shift.
	 */
	protected Rectangle layout(int mx, int my, int parentWidth, LayoutInfo liParent)
	{
		m_bounds.setBounds(mx, my, 0, 0);

		int x = mx + m_insets.left;
		int y = my + m_insets.top;

		int availWidth = parentWidth - (m_insets.left + m_insets.right + liParent.leftMargin);
		int contentWidth = Math.max(0, availWidth);

		if (widthSpec != -1)
		{
			contentWidth = widthSpec;
		}
		else if (widthPercent > 0 && widthPercent <= 1)
		{
			contentWidth = (int)(widthPercent * availWidth);
		}

		contentWidth = contentWidth - 2 * border;
		// Example: parent 600, no insets or margin, 50% width, border 1, spacing 2 and 3 columns
		// give 300 - 2 - 8 = 290 for the columns.
		contentWidth = Math.max(0, contentWidth - ((columnCount - 1) * cellSpacing + 2 * cellSpacing));

		ensureColumnStats();

		columnWidths = getColumnWidths(contentWidth, 2);

		distributeExtraWidth(contentWidth);

		m_bounds = layoutRows(x + (border + cellSpacing), y + (border + cellSpacing), contentWidth,
			liParent);

		m_bounds.x = mx;
		m_bounds.y = my;

		m_bounds.width += 2 * border + m_insets.left + m_insets.right;
		m_bounds.height += 2 * border + m_insets.top + m_insets.bottom;

		// Copied before any header is added, so the border drawn around this box covers only the
		// rows.
		innerBounds.x = m_bounds.x;
		innerBounds.y = m_bounds.y;
		innerBounds.width = m_bounds.width;
		innerBounds.height = m_bounds.height;

		// Header views get the table's full width at its top edge, so the rows are pushed down by
		// their height below.
		Rectangle rect = layoutViews(mx, my, m_bounds.width, headerViews);

		m_bounds.height += rect.height;
		m_bounds.width = Math.max(m_bounds.width, rect.width);

		if (rect.height > 0 && m_children.length > 0)
		{
			moveRows(rect.height, (TableRow)m_children[0]);
		}

		innerBounds.y += rect.height;

		// Footer views start at the bottom of everything laid out so far.
		Rectangle rect2 = layoutViews(mx, m_bounds.y + m_bounds.height,
			m_bounds.width, footerViews);

		m_bounds.height += rect2.height;

		if (m_alignment == CENTER_ALIGN)
		{
			int remainder = availWidth - m_bounds.width;

			if (remainder > 0)
			{
				// Half of the unused width shifts the table right, for example 100 unused moves it
				// by 50.
				move(remainder / 2, 0, true);
			}
		}

		return m_bounds;
	}

	/**
	 * Stacks the views top to bottom, each with a fresh LayoutInfo; the result is as wide as the
	 * widest view and as tall as all of them together.
	 */
	Rectangle layoutViews(int mx, int my, int viewWidth, View[] views)
	{
		Rectangle rect = new Rectangle(mx, my, 0, 0);
		int x = mx;
		int y = my;

		for (int k = 0; k < views.length; k++)
		{
			LayoutInfo li = new LayoutInfo();
			Rectangle r = views[k].layout(x, y, viewWidth, li);

			y += r.height;
			rect.width = Math.max(rect.width, r.width);
		}

		rect.height = y - my;

		return rect;
	}

	private int[] getColumnWidths(int availableWidth, int mode)
	{
		int[] widths = null;

		// Uses the percent sizing when any cell gave a percent width, otherwise fits preferred or
		// minimum widths into the space.
		if (hasPercentColumns)
		{
			widths = computePercentColumnWidths(availableWidth);
		}
		else
		{
			widths = computeColumnWidths(availableWidth, 2);
		}

		return widths;
	}

	/**
	 * Lays out cells in two passes, then grows rows to any height spec, sets cell heights and
	 * returns the table's bounds.
	 */
	private Rectangle layoutRows(int mx, int my, int curWidth, LayoutInfo liParent)
	{
		int x = mx;
		int y = my;
		int openCellHeights = 0;

		int[] rowHeights = new int[rowCount];

		for (int k = 0; k < rowCount; k++)
		{
			rowHeights[k] = 0;
		}

		// Layout single-row cells.
		for (int p = 0; p < m_children.length; p++)
		{
			TableRow tablerow = (TableRow)m_children[p];
			tablerow.columnWidths = columnWidths;

			Rectangle r = tablerow.layoutSingleRowCells(x, y, curWidth, liParent);

			// Each row's single-row height is kept; y moves past a row only when it has height.
			rowHeights[p] = r.height;

			if (r.height != 0)
			{
				openCellHeights++;
				y = y + r.height + cellSpacing;
			}
		}

		x = mx;
		y = my;

		// Layout multi-row cells.
		for (int k = 0; k < m_children.length; k++)
		{
			TableRow tablerow = (TableRow)m_children[k];
			// Multi-row cells get the heights from the first pass and may return changed ones.
			rowHeights = tablerow.layoutMultiRowCells(x, y, curWidth, rowHeights, liParent);
			openCellHeights++;
			if (rowHeights[k] != 0)
				y = y + rowHeights[k] + cellSpacing;
		}

		// Set table height or row height.
		if (heightSpec != -1)
		{
			// Find the total of existing heights, then grow the rows
			// up to the specified height.
			int curTotalHeight = 0;

			// The running total counts a cellSpacing after every row that has height.
			for (int t = 0; t < rowHeights.length; t++)
			{
				curTotalHeight += rowHeights[t];

				if (rowHeights[t] > 0 && cellSpacing > 0)
				{
					curTotalHeight += cellSpacing;
				}
			}

			int[] increases = new int[rowHeights.length];

			if (rowCount > 0)
			{
				// Adds one pixel per row per round from the top until the spec is met; heights 20
				// and 20, spacing 2 and spec 50 start at 44 and end with 3 pixels added to each
				// row.
				for (; heightSpec > curTotalHeight;)
				{
					for (int t = 0; t < rowHeights.length; t++)
					{
						rowHeights[t]++;
						increases[t]++;
						curTotalHeight++;

						if (curTotalHeight >= heightSpec)
						{
							break;
						}
					}
				}
			}

			// Grid rows past the last row child can get increases that no row applies.
			for (int k = 0; (k < m_children.length) && (k < increases.length); k++)
			{
				if (increases[k] > 0)
				{
					TableRow tablerow = (TableRow)m_children[k];
					tablerow.increaseHeight(increases[k]);

					if (k + 1 < m_children.length)
					{
						moveRows(increases[k], (TableRow)m_children[k + 1]);
					}
				}
			}
		}

		// Set cell heights
		for (int k = 0; k < m_children.length; k++)
		{
			TableRow tablerow = (TableRow)m_children[k];
			// Every row gets the same heights array and may return it changed.
			rowHeights = tablerow.setCellHeights(rowHeights, liParent);
		}

		// Set TableView bounds and cell borders
		m_bounds.setBounds(mx, my, 0, cellSpacing);

		// Height began at one cellSpacing for the top gap; each row with height adds itself and a
		// spacing below.
		for (int k = 0; k < rowHeights.length; k++)
		{
			m_bounds.height += rowHeights[k];

			if (rowHeights[k] > 0 && cellSpacing > 0)
			{
				m_bounds.height += cellSpacing;
			}
		}

		for (int k = 0; k < m_children.length; k++)
		{
			Rectangle r;
			TableRow tablerow = (TableRow)m_children[k];
			tablerow.computeCellBorders();
			r = tablerow.getBounds();
			m_bounds.width = Math.max(m_bounds.width, r.width);
		}

		//view bounds + cellspacing*2
		m_bounds.width += 2 * cellSpacing;

		return m_bounds;
	}

	protected void loadResources()
	{
		// Rows, then header views, then footer views each load their own resources.
		for (int k = 0; k < m_children.length; k++)
		{
			m_children[k].loadResources();
		}

		for (int k = 0; k < headerViews.length; k++)
		{
			headerViews[k].loadResources();
		}

		for (int k = 0; k < footerViews.length; k++)
		{
			footerViews[k].loadResources();
		}
	}

	protected View modelToView(int m)
	{
		if (m_elem.length > 0)
		{
			// A position from currentStart through currentStart + length inclusive belongs to the
			// table itself; otherwise the first row, header or footer view that claims it wins.
			if (m >= m_elem.currentStart && m <= (m_elem.currentStart + m_elem.length))
			{
				return this;
			}
		}

		for (int i = 0; i < m_children.length; i++)
		{
			View v = m_children[i].modelToView(m);

			if (v != null)
			{
				return v;
			}
		}

		for (int i = 0; i < headerViews.length; i++)
		{
			View v = headerViews[i].modelToView(m);

			if (v != null)
			{
				return v;
			}
		}

		for (int i = 0; i < footerViews.length; i++)
		{
			View v = footerViews[i].modelToView(m);

			if (v != null)
			{
				return v;
			}
		}

		return null;
	}

	public void move(int dx, int dy, boolean isRecurse)
	{
		// Moves the rows and both boxes; header and footer views are not moved here.
		for (int i = 0; i < m_children.length; i++)
		{
			m_children[i].move(dx, dy, isRecurse);
		}

		m_bounds.x += dx;
		m_bounds.y += dy;
		innerBounds.x += dx;
		innerBounds.y += dy;
	}

	protected void moveRows(int inc, TableRow target)
	{
		// When target is not a child, i ends at the length and no row moves.
		int i = 0;

		for (i = 0; i < m_children.length; i++)
		{
			if (target == (TableRow)m_children[i])
			{
				break;
			}
		}

		for (int k = i; k < m_children.length; k++)
		{
			((TableRow)m_children[k]).move(0, inc, true);
		}
	}

	protected void notifyBorderSize()
	{
		// Cells get a 1-pixel border whenever the table has any border, whatever its thickness.
		int cellBorder = border > 0 ? 1 : 0;

		for (int i = 0; i < m_children.length; i++)
		{
			View view = (TableRow)m_children[i];

			for (int j = 0; j < view.m_children.length; j++)
			{
				((TableCell)view.m_children[j]).cellBorder = cellBorder;
			}
		}
	}

	protected int pageBreakAdjust(LayoutInfo li)
	{
		int y = 0;

		for (int i = 0; i < m_children.length; i++)
		{
			// Each row reports how far it moved for a page break; every later row is pushed down
			// by that much, and the total is added to the height and returned.
			int diff = m_children[i].pageBreakAdjust(li);

			if (diff > 0 && i != (m_children.length - 1))
			{
				for (int j = i + 1; j < m_children.length; j++)
				{
					m_children[j].move(0, diff, true);
				}
			}

			y += diff;
		}

		m_bounds.height += y;

		return y;
	}

	public void paint(Graphics g, Rectangle allocation)
	{
		// Nothing is drawn when the table is outside the area being painted.
		if (!m_bounds.intersects(allocation))
		{
			return;
		}

		for (int i = 0; i < headerViews.length; i++)
		{
			headerViews[i].paint(g, allocation);
		}

		for (int i = 0; i < footerViews.length; i++)
		{
			footerViews[i].paint(g, allocation);
		}

		for (int i = 0; i < m_children.length; i++)
		{
			m_children[i].paint(g, allocation);
		}

		// The border is drawn after the rows so it stays on top of them.
		drawBorder(g);
	}

	protected void paintFocusBox(Graphics g, Rectangle allocation)
	{
	}

	/**
	 * Draws the border as nested rectangles one pixel apart, light on the top and left and dark on
	 * the bottom and right; the - 1 in w and h keeps the lines inside the box.
	 */
	private void drawBorder(Graphics g)
	{
		Color oldColor = g.getColor();
		int x = innerBounds.x + m_insets.left;
		int y = innerBounds.y + m_insets.top;
		int w = innerBounds.width - 1 - (m_insets.left + m_insets.right);
		int h = innerBounds.height - 1 - (m_insets.bottom + m_insets.top);
		g.setColor(UtilBase.lightShadow);

		for (int m = 0; m < border; m++)
		{
			g.drawLine(x + m, y + m, x + w - m, y + m);
			g.drawLine(x + m, y + m, x + m, y + h - m);
		}

		g.setColor(UtilBase.darkShadow);

		for (int m = 0; m < border; m++)
		{
			g.drawLine(x + m, y + h - m, x + w - m, y + h - m);
			g.drawLine(x + w - m, y + m, x + w - m, y + h - m);
		}

		g.setColor(oldColor);
	}

	private int sumWidths(int[] widths)
	{
		int sum = 0;

		for (int i = 0; i < widths.length; i++)
		{
			sum += widths[i];
		}

		return sum;
	}

	// Spreads extra over the columns first..last by their share of those columns' preferred
	// width, prefTotal; the last column takes what is left.
	boolean distributeByPreferred(int[] widths, int first, int last, int extra, int prefTotal)
	{
		double pref = 0;
		int given = 0;
		int share = 0;

		for (int column = first; column <= last; column++)
		{
			share = 0;

			if ((column == last))
			{
				// The last column takes the remainder, so when first <= last all of extra is given
				// and true is returned; for extra 30 with preferred 20 and 40, the first gets 10
				// and the last 20.
				share = extra - given;
			}
			else
			{
				pref = prefColumnWidths[column];
				share = (int)((pref / prefTotal) * extra);
			}

			widths[column] += share;
			given += share;
		}

		return given == extra;
	}

	private void filterRowSpans(Vector rowSpans, int row)
	{
		// Get the row-spans that are still relevant to the current row.
		Vector current = new Vector();
		Enumeration enumeration = rowSpans.elements();
		rowSpans = current;

		while (enumeration.hasMoreElements())
		{
			RowSpanColumns rowspancolumns = (RowSpanColumns)enumeration.nextElement();

			if (row <= rowspancolumns.lastRow)
			{
				current.addElement(rowspancolumns);
			}
		}
	}

	protected View elementToView(Element e)
	{
		// The first view that owns the element wins: the table itself, then rows, header views and
		// footer views in that order.
		if (m_elem == e)
		{
			return this;
		}

		for (int i = 0; i < m_children.length; i++)
		{
			View retView = m_children[i].elementToView(e);

			if (retView != null)
			{
				return retView;
			}
		}

		for (int i = 0; i < headerViews.length; i++)
		{
			View retView = headerViews[i].elementToView(e);

			if (retView != null)
			{
				return retView;
			}
		}

		for (int i = 0; i < footerViews.length; i++)
		{
			View retView = footerViews[i].elementToView(e);

			if (retView != null)
			{
				return retView;
			}
		}

		return null;
	}

	protected ModelInfo viewToModel(int mx, int my)
	{
		// Any point inside the table gets a result: rows, then header and footer views are asked,
		// and the table itself answers when none does.
		if (m_bounds.contains(mx, my))
		{
			ModelInfo mi = null;

			for (int i = 0; i < m_children.length; i++)
			{
				mi = m_children[i].viewToModel(mx, my);

				if (mi != null)
				{
					break;
				}
			}

			if (mi == null)
			{
				for (int i = 0; i < headerViews.length; i++)
				{
					mi = headerViews[i].viewToModel(mx, my);

					if (mi != null)
					{
						break;
					}
				}
			}

			if (mi == null)
			{
				for (int i = 0; i < footerViews.length; i++)
				{
					mi = footerViews[i].viewToModel(mx, my);

					if (mi != null)
					{
						break;
					}
				}
			}

			if (mi == null)
			{
				mi = new ModelInfo(this);
			}

			return mi;
		}

		return null;
	}
}
