package horst.webwindow;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TableView extends BlockView
{
	View[] headerViews;
	View[] footerViews;
	boolean[] columnHasCells;
	int[] prefColumnWidths;
	int[] minColumnWidths;
	int[] columnWidths;
	int[] fixedColumnWidths;
	int[] rowHeightSpecs;
	float[] percentColumnWidths;
	boolean hasPercentColumns;
	boolean columnsInitialized = false;
	Rectangle innerBounds = new Rectangle();
	float widthPercent;
	Color bgColor;
	int columnCount;
	int rowCount;
	int childRowCount;
	int cellPadding;
	int cellSpacing;
	int border;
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
		// Only children of element type 3 are kept; any other view is refused with false and is
		// not added.
		if (view.getElementType() != 3) return false;
		else return super.addChild(view);
	}

	/**
	 * True when no column is wider than its minimum width; the shrink loops use it as their stop
	 * condition.
	 */
	private boolean withinMinWidths(int[] ints)
	{
		for (int i = 0; i < ints.length; i++)
		{
			if (ints[i] > minColumnWidths[i]) return false;
		}

		return true;
	}

	/**
	 * A fixed width of -1 means none was given. A column fails only when it is above both its
	 * fixed and its minimum width.
	 */
	private boolean withinMaxWidths(int[] ints)
	{
		for (int i = 0; i < ints.length; i++)
		{
			if (fixedColumnWidths[i] != -1 && ints[i] > minColumnWidths[i]
				&& ints[i] > fixedColumnWidths[i]) return false;
		}

		return true;
	}

	/**
	 * Adds the gap between the target width and the current column total, split in proportion to
	 * each column's current width. The last column takes the remainder so the total lands exactly
	 * on target. Example: widths 100 and 50 with 30 extra give +20 and +10.
	 */
	private void distributeExtraWidth(int availableWidth)
	{
		int i = 0;
		int i2 = 0;

		if (widthSpec != -1)
		{
			i2 = sumWidths(columnWidths);
			// Content width is the width spec less both borders and less cellSpacing on both outer
			// edges and between columns. Example: width 400, border 2, spacing 3 and 4 columns
			// give 400 - 4 - (6 + 9) = 381.
			int i3 = widthSpec - 2 * border - (2 * cellSpacing + (columnCount - 1)
				* cellSpacing);

			if (i3 > i2)
			{
				i = i3 - i2;
			}
		}
		else if (widthPercent > 0 && widthPercent <= 1)
		{
			i2 = sumWidths(columnWidths);
			i = Math.max(0, availableWidth - i2);
		}

		// Nothing is added when the table has neither width spec nor a percent in (0, 1], or when
		// the columns already fill the target.
		if (i > 0)
		{
			int i3 = 0;
			int i4 = 0;

			for (int i5 = 0; i5 < columnWidths.length; i5++)
			{
				int i6 = 0;

				// The last column gets what rounding left over, so the whole amount is always
				// used.
				if (i5 == (columnWidths.length - 1))
				{
					i6 = i - i3;
				}
				else
				{
					i6 = (int)(((double)columnWidths[i5] / (double)i2) * i);
				}

				columnWidths[i5] += i6;
				i3 += i6;
			}
		}
	}

	private boolean isSpannedColumn(Vector vector, int i, int i2)
	{
		Enumeration enumeration = vector.elements();

		while (enumeration.hasMoreElements())
		{
			RowSpanColumns rowspancolumns = (RowSpanColumns)enumeration.nextElement();

			if (i <= rowspancolumns.lastRow)
			{
				for (int i3 = 0; i3 < rowspancolumns.columns.length; i3++)
				{
					if (rowspancolumns.columns[i3] == i2) return true;
				}
			}
		}

		return false;
	}

	/**
	 * Column stats are cached until invalidate() clears columnsInitialized, so this runs once per
	 * layout cycle.
	 */
	private void ensureColumnStats()
	{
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
			boolean flag = false;

			for (int i5 = 0; i5 < m_children.length; i5++)
			{
				TableRow tablerow = (TableRow)m_children[i5];
				TableCell tablecell = tablerow.getTableColumn(i);

				if (tablecell != null)
				{
					prefColumnWidths[i] = Math.max(prefColumnWidths[i],
						tablecell.getPreferredSpan(1));

					minColumnWidths[i] = Math.max(minColumnWidths[i],
						tablecell.getMinimumSpan(1));
					flag = true;
				}
			}

			// False when no row returned a cell for this column; growSpan skips such columns when
			// filling up to preferred widths.
			columnHasCells[i] = flag;
		}

		// A cell spanning several columns needs at least its minimum
		// width across the columns it spans
		for (int i = 0; i < m_children.length; i++)
		{
			View view = (TableRow)m_children[i];

			for (int i7 = 0; i7 < view.m_children.length; i7++)
			{
				TableCell tablecell1 = (TableCell)view.m_children[i7];

				// Only cells with colSpan above 1 are checked, because single cells already fed their
				// minimum into the per-column maximum above.
				if (tablecell1 != null && tablecell1.colSpan > 1)
				{
					int i12 = tablecell1.getMinimumSpan(1);
					int i17 = tablecell1.getPreferredSpan(1);
					int i22 = 0;
					int i23 = 0;
					int i24 = tablecell1.firstColumn;
					int i25 = tablecell1.lastColumn;

					// The bound on the array length keeps a span reaching past the last known
					// column from indexing out of range.
					for (int i26 = i24; i26 <= i25 && i26 < minColumnWidths.length;
						 i26++)
					{
						i22 += minColumnWidths[i26];
						i23 += prefColumnWidths[i26];
					}

					// The shortfall is spread over the spanned columns by their share of the span's
					// preferred width.
					if (i22 < i12)
					{
						int i27 = i12 - i22;
						distributeByPreferred(minColumnWidths, i24, i25, i27);
					}
				}
			}
		}
	}

	/**
	 * Mode 0 returns preferred widths and mode 1 minimum widths, each widened where a multi-column
	 * cell needs more. Any other mode tries preferred widths first and falls back to minimum
	 * widths when they do not fit. Any room left is then spread over all columns.
	 */
	private int[] computeColumnWidths(int availableWidth, int calcMode)
	{
		int[] ints = new int[columnCount];

		// The second pass is reached only in the fallback mode, when preferred widths exceed the
		// available width.
		for (int i5 = 0; i5 < 2; i5++)
		{
			if (calcMode == 0)
			{
				ints = (int[])UtilBase.clone(prefColumnWidths);
			}
			else if (calcMode == 1)
			{
				ints = (int[])UtilBase.clone(minColumnWidths);
			}
			else
			{
				ints = (i5 == 0) ? ((int[])UtilBase.clone(prefColumnWidths))
						: ((int[])UtilBase.clone(minColumnWidths));
			}

			for (int i10 = 0; i10 < m_children.length; i10++)
			{
				TableRow tablerow = (TableRow)m_children[i10];
				View[] tablecells = tablerow.m_children;

				for (int i12 = 0; i12 < tablecells.length; i12++)
				{
					TableCell tablecell = (TableCell)tablecells[i12];

					if (tablecell.colSpan > 1)
					{
						int i14 = tablecell.firstColumn;
						int i15 = tablecell.lastColumn;
						int i16 = 0;

						for (int i17 = i14; i17 <= i15; i17++)
						{
							i16 += ints[i17];
						}

						int i17 = 0;

						if (calcMode == 1)
						{
							i17 = tablecell.getMinimumSpan(1);
						}
						else if (calcMode == 0)
						{
							i17 = tablecell.getPreferredSpan(1);
						}
						else
						{
							i17 = (i5 == 0)
								  ? tablecell.getPreferredSpan(1)
								  : tablecell.getMinimumSpan(1);
						}

						if (i17 > i16)
						{
							int i18 = i17 - i16;
							ints = growSpan(ints, i14, i15, i18);
						}
					}
				}
			}

			if (calcMode == 0 || calcMode == 1)
			{
				return ints;
			}

			// Preferred widths that fit are returned as they are, without spreading the leftover
			// width.
			if ((i5 == 0) && (sumWidths(ints) <= availableWidth))
			{
				return ints;
			}
		}

		int i10 = availableWidth - sumWidths(ints);

		// When even the minimum widths overflow, they are returned unchanged and never shrunk
		// below minimum.
		if (i10 > 0)
		{
			ints = growSpan(ints, 0, ints.length - 1, i10);
		}

		return ints;
	}

	/**
	 * Returns the smallest table width at which every percent column reaches its given width and
	 * the other columns fit into the fraction left over. Example: 60 px at 0.3 needs 200; others
	 * totalling 140 with 0.7 left also need 200.
	 */
	private int computeRequiredWidth(float[] percCoords, float percSum, int[] widthsToUse)
	{
		int i = 0;
		int i4 = 0;

		for (int i7 = 0; i7 < percCoords.length; i7++)
		{
			if (percCoords[i7] > 0)
			{
				i = Math.max((int)(widthsToUse[i7] / percCoords[i7]), i);
			}
			else
			{
				i4 += widthsToUse[i7];
			}
		}

		int i10 = 0;
		float f = 0;
		f = 1 - percSum;

		// When the percents sum to 1 or more, the other columns add no requirement, which also
		// avoids dividing by zero or a negative number.
		if (f > 0)
		{
			i10 = (int)(i4 / f);
		}

		return Math.max(i, i10);
	}

	/**
	 * Sizes columns when any cell gave a percent width. Percent columns take their share of the
	 * chosen table width and the others fill the rest, bounded by minimum and fixed widths.
	 */
	private int[] computePercentColumnWidths(int availableWidth)
	{
		float[] ps = new float[percentColumnWidths.length];
		float f = 0;
		int i2 = 0;

		for (int i4 = 0; i4 < ps.length; i4++)
		{
			ps[i4] = percentColumnWidths[i4];

			if (ps[i4] > 0)
			{
				f += ps[i4];
			}
			else
			{
				i2++;
			}
		}

		float f8 = 0;
		f8 = 1 - f;
		int[] ints = new int[columnCount];

		for (int i10 = 0; i10 < columnCount; i10++)
		{
			// Columns without a percent start at their fixed width, or their minimum when that is
			// larger or no fixed width (-1) exists.
			ints[i10] = Math.max(fixedColumnWidths[i10], minColumnWidths[i10]);
		}

		int i10 = computeRequiredWidth(ps, f, minColumnWidths);
		int i11 = availableWidth;

		// An explicit pixel or percent table width raises the required width to at least that
		// value.
		if (widthSpec != -1 || (widthPercent > 0 && widthPercent <= 1))
		{
			if (widthSpec != -1)
			{
				i11 = widthSpec;
			}
			else
			{
				i11 = (int)(widthPercent * availableWidth);
			}

			if (i10 < i11)
			{
				i10 = i11;
			}
		}

		// If room remains, preferred widths are tried and used when they fit. Otherwise the table
		// is capped at the target.
		if (i10 < i11)
		{
			int i12 = computeRequiredWidth(ps, f, prefColumnWidths);

			if (i12 <= i11)
			{
				i10 = i12;
			}
			else
			{
				i10 = i11;
			}
		}

		// This branch is taken when the chosen width fits the available width. The other branch
		// sizes against the available width itself.
		if (i10 <= availableWidth)
		{
			int i12 = i10;
			int i13 = 0;

			for (int i14 = 0; i14 < ps.length; i14++)
			{
				if (ps[i14] > 0)
				{
					ints[i14] = (int)(ps[i14] * i12);
					i13 += ints[i14];
				}
			}

			int i14 = Math.max(0, i12 - sumWidths(ints));

			// Leftover pixels go one at a time to non-percent columns while any column is still
			// unfixed or below its fixed width. The test on i2 keeps the loop from spinning when
			// no non-percent column exists.
			for (; i2 > 0 && i14 > 0;)
			{
				boolean flag = false;

				for (int i15 = 0; i15 < columnCount; i15++)
				{
					if (((ps[i15] <= 0) && (fixedColumnWidths[i15] == -1))
						|| (ints[i15] < fixedColumnWidths[i15]))
					{
						flag = true;

						break;
					}
				}

				if (!flag)
				{
					break;
				}

				for (int i15 = 0; (i15 < ps.length) && (i14 > 0); i15++)
				{
					if (ps[i15] <= 0)
					{
						ints[i15]++;
						i14--;
					}
				}
			}

			// A positive value means the columns overshoot the chosen width. Columns over their
			// fixed width shrink first, then any column above its minimum, and shrinking stops
			// once every column is at its minimum.
			int i15 = sumWidths(ints) - i12;

			if (i15 > 0)
			{
				boolean flag2 = withinMinWidths(ints);
				boolean flag3 = withinMaxWidths(ints);

				for (; !flag2 && i15 > 0;)
				{
					for (int i19 = 0; (i19 < ints.length) && (i15 > 0); i19++)
					{
						if (!flag3)
						{
							if ((fixedColumnWidths[i19] != -1) && (ints[i19] > fixedColumnWidths[i19])
								&& (ints[i19] > minColumnWidths[i19]))
							{
								ints[i19]--;
								i15--;
							}
						}
						else if (ints[i19] > minColumnWidths[i19])
						{
							ints[i19]--;
							i15--;
						}
					}

					flag2 = withinMinWidths(ints);

					if (!flag3)
					{
						flag3 = withinMaxWidths(ints);
					}
				}
			}
			else
			{
				// A shortfall is handed out one pixel per pass to the percent columns in turn.
				int i17 = Math.abs(i15);

				for (; i17 > 0;)
				{
					for (int i18 = 0; (i18 < ps.length) && (i17 > 0); i18++)
					{
						if (ps[i18] > 0)
						{
							ints[i18]++;
							i17--;
						}
					}
				}
			}

			return ints;
		}

		// Target is wider than available: percent columns take their share of the available width,
		// but never less than their minimum.
		for (int i12 = 0; i12 < ps.length; i12++)
		{
			if (ps[i12] > 0)
			{
				ints[i12] = Math.max(minColumnWidths[i12],
					(int)(ps[i12] * availableWidth));
			}
			else
			{
				ints[i12] = Math.max(fixedColumnWidths[i12], minColumnWidths[i12]);
			}
		}

		int i13 = sumWidths(ints);
		int i14 = i13 - availableWidth;

		// When under the available width, the gap goes to non-percent columns. When over, columns
		// shrink as in the branch above.
		if (i14 < 0)
		{
			int i16 = 0;
			i16 = Math.abs(i14);

			for (; i2 > 0 && i16 > 0;)
			{
				for (int i17 = 0; i17 < ps.length && i16 > 0; i17++)
				{
					if (ps[i17] <= 0)
					{
						ints[i17]++;
						i16--;
					}
				}
			}
		}
		else
		{
			boolean flag3 = withinMinWidths(ints);
			boolean flag4 = withinMaxWidths(ints);

			for (; !flag3 && i14 > 0;)
			{
				for (int i19 = 0; (i19 < ints.length) && (i14 > 0); i19++)
				{
					if (!flag4)
					{
						if ((fixedColumnWidths[i19] != -1) && (ints[i19] > fixedColumnWidths[i19])
							&& (ints[i19] > minColumnWidths[i19]))
						{
							ints[i19]--;
							i14--;
						}
					}
					else if (ints[i19] > minColumnWidths[i19])
					{
						ints[i19]--;
						i14--;
					}
				}

				flag3 = withinMinWidths(ints);

				if (!flag4)
				{
					flag4 = withinMaxWidths(ints);
				}
			}
		}

		return ints;
	}

	/**
	 * Adds i4 to columns i2..i3. When the new total reaches the span's preferred total, occupied
	 * columns are first raised to their preferred width and the rest is spread. Otherwise the
	 * whole amount is spread.
	 */
	int[] growSpan(int[] ints, int i2, int i3, int i4)
	{
		int i5 = 0;
		int i6 = 0;
		int i7 = 0;
		int i8 = i3 - i2 + 1;
		int i9 = i2;

		for (int i10 = 0; i9 <= i3; i9++, i10++)
		{
			i6 += prefColumnWidths[i9];
			i7 += ints[i9];
			i5 = columnHasCells[i9] ? 1 : 0;
		}

		if ((i7 + i4) >= i6)
		{
			// First bring each occupied column up to its preferred width
			int[] ints2 = new int[i8];
			int i10 = i2;

			for (i9 = 0; i10 <= i3; i10++)
			{
				if (columnHasCells[i10])
				{
					ints2[i9] = (prefColumnWidths[i10] - ints[i10]);
				}
				else
				{
					// Marks an empty column so it gets no preferred-width top-up.
					ints2[i9] = -1;
				}

				i9++;
			}

			int i11 = i4;
			i9 = 0;

			for (int i12 = i2; i12 <= i3; i12++, i9++)
			{
				if (ints2[i9] > 0)
				{
					ints[i12] += ints2[i9];
					i11 -= ints2[i9];
				}
			}

			if (i11 > 0)
			{
				ints = spreadSpan(ints, i2, i3, i11);
			}
		}
		else
		{
			ints = spreadSpan(ints, i2, i3, i4);
		}

		return ints;
	}

	/**
	 * Repeats until all of i4 is used. Columns below their preferred width each get an equal
	 * share, capped at their gap. When none is below preferred, the amount is split evenly.
	 * Example: 10 over 3 columns gives 3, 3, 4.
	 */
	int[] spreadSpan(int[] ints, int i2, int i3, int i4)
	{
		int i5 = i3 - i2 + 1;

		do
		{
			int i6 = 0;
			int[] ints2 = new int[i5];

			for (int i7 = i2, i8 = 0; i7 <= i3; i7++, i8++)
			{
				ints2[i8] = prefColumnWidths[i7] - ints[i7];

				if (ints2[i8] > 0)
				{
					i6++;
				}
			}

			if (i6 <= 0)
			{
				// Fewer pixels than columns: the first i4 columns get one pixel each.
				if (i4 < i5)
				{
					int i7 = 0;
					i7 = i2;

					for (int i8 = 0; i8 < i4; i8++, i7++)
					{
						ints[i7]++;
					}

					i4 = 0;
				}
				else
				{
					// Even share per column, the last one takes the remainder
					int i7 = i4;
					int i8 = 0;
					int i9 = i4 / i5;
					int i12 = i2;

					for (int i10 = 0; i10 < i5; i12++, i10++)
					{
						int i11 = 0;

						if (i10 == (i5 - 1))
						{
							i11 = i7 - i8;
						}
						else
						{
							i11 = i9;
						}

						ints[i12] += i11;
						i8 += i11;
						i4 -= i11;
					}
				}
			}
			else
			{
				// At least 1 per pass keeps the loop moving when i4 is smaller than the number of
				// short columns.
				int i7 = Math.max(1, i4 / i6);
				int i8 = 0;
				i8 = i2;

				for (int i9 = 0; (i9 < i5) && (i4 > 0); i9++, i8++)
				{
					if (ints2[i9] > 0)
					{
						if (ints2[i9] > i7)
						{
							ints[i8] += i7;
							i4 -= i7;
						}
						else
						{
							ints[i8] += ints2[i9];
							i4 -= ints2[i9];
						}
					}
				}
			}
		}
		while (i4 > 0);

		return ints;
	}

	protected TableRow getRow(int rNum)
	{
		if (rNum < m_children.length) return (TableRow)m_children[rNum];

		return null;
	}

	/**
	 * Grows every cell in an earlier row whose firstRow..lastRow range includes this row's index. If
	 * the row is not found, the index equals the row count.
	 */
	protected void increasePreviousCellHeights(TableRow tablerow, int i)
	{
		int i3 = 0;
		int i4 = 0;

		for (i3 = 0; i3 < m_children.length;)
		{
			if ((TableRow)m_children[i3] == tablerow) break;

			i3++;
		}

		for (i4 = 0; i4 <= (i3 - 1); i4++)
		{
			TableRow tablerow2 = (TableRow)m_children[i4];

			for (int i5 = 0; i5 < tablerow2.m_children.length; i5++)
			{
				TableCell tablecell = (TableCell)tablerow2.m_children[i5];

				if ((i3 >= tablecell.firstRow) && (i3 <= tablecell.lastRow))
				{
					tablecell.increaseHeight(i);
				}
			}
		}
	}

	/**
	 * Grows one row, then shifts every following row down by the same amount so rows do not
	 * overlap.
	 */
	protected void increaseRowHeight(int rNum, int i)
	{
		if (rNum >= m_children.length) return;

		((TableRow)m_children[rNum]).increaseHeight(i);

		for (int i3 = rNum + 1; i3 < m_children.length; i3++)
		{
			((TableRow)m_children[i3]).move(0, i, true);
		}
	}

	/**
	 * setUp runs before super.init so the grid, column specs and row specs exist first.
	 */
	protected void init()
	{
		if (!m_bInitialized) setUp();

		super.init();
		m_bInitialized = true;
	}

	/**
	 * Places cells on a grid, giving each its first column and row and skipping columns held by
	 * row-spanning cells from above. columnCount becomes the widest row. rowCount can run past the
	 * last row when a span reaches beyond it.
	 */
	private void buildGrid()
	{
		if (m_children == null) return;

		int i6 = 0;
		int i7 = 0;
		int i8 = m_children.length;
		RowSpanColumns rowspancolumns = null;
		Vector vector = new Vector();
		columnCount = 0;
		rowCount = i8;

		for (int i13 = 0; i13 < i8; i13++)
		{
			// The width reached by the previous row is folded in here; the last row's width is
			// taken after the loop.
			columnCount = Math.max(columnCount, i6);
			i6 = 0;

			filterRowSpans(vector, i13);

			TableRow tablerow = (TableRow)m_children[i13];
			int i15 = tablerow.getBiggestRowSpan();
			rowCount = Math.max(rowCount, i13 + i15);
			int i16 = tablerow.m_children.length;

			for (int i17 = 0; i17 < i16;)
			{
				// Columns taken by a row-spanning cell above stay occupied
				if (isSpannedColumn(vector, i13, i6))
				{
					i6++;

					continue;
				}

				TableCell tablecell = tablerow.getCell(i17);
				tablecell.setTableColumns(i6);
				// The next free column lies colSpan columns further on.
				i6 += tablecell.colSpan;
				tablecell.setTableRows(i13);

				// Records the columns this cell occupies so the rows below, up to lastRow, skip them.
				if (tablecell.rowSpan > 1)
				{
					rowspancolumns = new RowSpanColumns(this);
					rowspancolumns.columns = new int[tablecell.colSpan];
					int i19 = tablecell.firstColumn;

					for (i7 = 0; i7 < rowspancolumns.columns.length; i7++)
					{
						rowspancolumns.columns[i7] = i19 + i7;
					}

					rowspancolumns.lastRow = tablecell.lastRow;
					vector.addElement(rowspancolumns);
				}

				i17++;
			}
		}

		columnCount = Math.max(columnCount, i6);
	}

	/**
	 * Reads column widths from the cells, where -1 means not given. "NN%" with NN in 1..100
	 * becomes a fraction, so "25%" gives 0.25. A "%" at position 0 or a value out of range is
	 * ignored. Otherwise the largest attrWidth in the column wins.
	 */
	private void readColumnSpecs()
	{
		int i2 = columnCount;
		fixedColumnWidths = new int[i2];

		for (int i5 = 0; i5 < fixedColumnWidths.length; i5++)
		{
			fixedColumnWidths[i5] = -1;
		}

		percentColumnWidths = new float[i2];

		for (int i6 = 0; i6 < percentColumnWidths.length; i6++)
		{
			percentColumnWidths[i6] = -1;
		}

		for (int i11 = 0; i11 < columnCount; i11++)
		{
			for (int i12 = 0; i12 < m_children.length; i12++)
			{
				TableRow tablerow = (TableRow)m_children[i12];
				TableCell tablecell = tablerow.getTableColumn(i11);

				if (tablecell != null)
				{
					Integer p;
					String s = tablecell.widthAttribute;

					if (s != null)
					{
						int i16;

						if ((i16 = s.indexOf("%")) > 0)
						{
							if ((p = UtilBase.getInteger(s.substring(0, i16))) != null)
							{
								int i8;

								if ((i8 = p.intValue()) > 0 && i8 <= 100)
								{
									percentColumnWidths[i11] = (float)(i8 / (float)100);
									hasPercentColumns = true;
								}
							}
						}
						else
						{
							fixedColumnWidths[i11] = Math.max(fixedColumnWidths[i11],
								tablecell.attrWidth);
						}
					}
				}
			}
		}
	}

	/**
	 * A border attribute that is absent gives 0; one that is present is parsed with default 1. A
	 * percent width is read only when no pixel width was given. hspace sets left and right insets
	 * and vspace sets top and bottom.
	 */
	protected void initFromAtts()
	{
		Hashtable attr = m_elem.getAttributes();
		String s;

		if (attr != null)
		{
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

		if (widthSpec == -1)
		{
			widthPercent = UtilBase.percentFrom(-1.0F, "width", attr);
		}

		cellPadding = UtilBase.intFrom(1, "cellpadding", attr);
		cellSpacing = UtilBase.intFrom(1, "cellspacing", attr);
		m_alignment = UtilBase.alignmentFrom(false, -1, "align", attr);

		int i5 = UtilBase.intFrom(0, "hspace", attr);
		int i6 = UtilBase.intFrom(0, "vspace", attr);

		setInsets(i6, i5, i6, i5);
	}

	private void readRowSpecs()
	{
		rowHeightSpecs = new int[rowCount];

		for (int i6 = 0; i6 < rowCount; i6++)
		{
			if (i6 < m_children.length)
			{
				TableRow tablerow = (TableRow)m_children[i6];
				rowHeightSpecs[i6] = tablerow.getHeightSpec();
			}
			else
			{
				rowHeightSpecs[i6] = -1;
			}
		}
	}

	/**
	 * Width axis only; other axes report 0. A cached m_minWidth other than -1 is returned
	 * directly. An explicit width raises the minimum.
	 */
	public int getMinimumSpan(int i)
	{
		if (i == 1)
		{
			if (m_minWidth != -1) return m_minWidth;

			int i3 = 0;

			ensureColumnStats();

			int[] ints = computeColumnWidths(0, 1);
			for (int i4 = 0; i4 < ints.length; i4++)
				i3 += ints[i4];

			i3 += cellSpacing * (columnCount - 1);
			i3 += 2 * border + 2 * cellSpacing;

			if (widthSpec != -1 && widthSpec > i3) i3 = widthSpec;

			return i3;
		}
		else
			return 0;
	}

	/**
	 * Sums preferred column widths plus inner and outer spacing and borders. A width spec replaces
	 * it only when the preferred width is larger and the spec is not below the minimum. Otherwise
	 * the minimum is used.
	 */
	protected int getPreferredSpan(int i)
	{
		if (i == 1)
		{
			if (m_prefWidth != -1) return m_prefWidth;

			int tablePrefSpan = 0;
			int minSpan = 0;

			ensureColumnStats();

			int[] columnWidths = computeColumnWidths(0, 0);

			for (int x = 0; x < columnWidths.length; x++)
				tablePrefSpan += columnWidths[x];

			tablePrefSpan += cellSpacing * (columnCount - 1);
			tablePrefSpan += 2 * border + cellSpacing * 2;

			if (widthSpec != -1 && widthSpec > 0)
			{
				int i5 = widthSpec;
				minSpan = getMinimumSpan(1);

				if (tablePrefSpan > i5 && i5 >= minSpan)
					tablePrefSpan = i5;
				else
					tablePrefSpan = minSpan;
			}

			return tablePrefSpan;
		}
		else
			return 0;
	}

	/**
	 * Order matters: buildGrid sets columnCount and rowCount, which readColumnSpecs and
	 * readRowSpecs size their arrays from.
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

	/**
	 * Forces column stats to be rebuilt on the next layout.
	 */
	protected void invalidate()
	{
		columnsInitialized = false;
		super.invalidate();
	}

	/**
	 * Alignments 0 and 2 make the table float.
	 */
	protected boolean isFloater()
	{
		return m_alignment == 0 || m_alignment == 2;
	}

	protected boolean isSelfContained()
	{
		return true;
	}

	protected Rectangle layout(int mx, int my, int parentWidth, LayoutInfo liParent)
	{
		m_bounds.setBounds(mx, my, 0, 0);

		int i = mx + m_insets.left;
		int j = my + m_insets.top;

		int availWidth = parentWidth - (m_insets.left + m_insets.right + liParent.leftMargin);
		int k = Math.max(0, availWidth);

		if (widthSpec != -1)
		{
			k = widthSpec;
		}
		else if (widthPercent > 0 && widthPercent <= 1)
		{
			k = (int)(widthPercent * availWidth);
		}

		// Example: 500 available, border 1, spacing 2, 3 columns give 500 - 2 - (4 + 4) = 490 for
		// the columns.
		k = k - 2 * border;
		k = Math.max(0, k - ((columnCount - 1) * cellSpacing + 2 * cellSpacing));

		ensureColumnStats();

		columnWidths = getColumnWidths(k, 2);

		distributeExtraWidth(k);

		m_bounds = layoutRows(i + (border + cellSpacing), j + (border + cellSpacing), k, liParent);

		m_bounds.x = mx;
		m_bounds.y = my;

		m_bounds.width += 2 * border + m_insets.left + m_insets.right;
		m_bounds.height += 2 * border + m_insets.top + m_insets.bottom;

		innerBounds.x = m_bounds.x;
		innerBounds.y = m_bounds.y;
		innerBounds.width = m_bounds.width;
		innerBounds.height = m_bounds.height;

		// Header views are laid at the table top, and all rows are then pushed below them.
		Rectangle rect = layoutViews(mx, my, m_bounds.width, headerViews);

		m_bounds.height += rect.height;
		m_bounds.width = Math.max(m_bounds.width, rect.width);

		if (rect.height > 0 && m_children.length > 0)
		{
			moveRows(rect.height, (TableRow)m_children[0]);
		}

		innerBounds.y += rect.height;

		Rectangle rect2 = layoutViews(mx, m_bounds.y + m_bounds.height,
			m_bounds.width, footerViews);

		m_bounds.height += rect2.height;

		// Alignment 1 centres the table in whatever width is left.
		if (m_alignment == 1)
		{
			int remainder = availWidth - m_bounds.width;

			if (remainder > 0)
			{
				move(remainder / 2, 0, true);
			}
		}

		return m_bounds;
	}

	Rectangle layoutViews(int mx, int my, int viewWidth, View[] views)
	{
		Rectangle rect = new Rectangle(mx, my, 0, 0);
		int i = mx;
		int j = my;

		for (int k = 0; k < views.length; k++)
		{
			LayoutInfo li = new LayoutInfo();
			Rectangle r = views[k].layout(i, j, viewWidth, li);

			j += r.height;
			rect.width = Math.max(rect.width, r.width);
		}

		rect.height = j - my;

		return rect;
	}

	private int[] getColumnWidths(int availableWidth, int mode)
	{
		int[] ints = null;

		if (hasPercentColumns)
		{
			ints = computePercentColumnWidths(availableWidth);
		}
		else
		{
			ints = computeColumnWidths(availableWidth, 2);
		}

		return ints;
	}

	/**
	 * Single-row cells are laid out first to fix row heights, then multi-row cells use them. Rows
	 * of height 0 add no spacing.
	 */
	private Rectangle layoutRows(int mx, int my, int curWidth, LayoutInfo liParent)
	{
		int x = mx;
		int y = my;
		int openCellHeights = 0;

		int[] ints = new int[rowCount];

		for (int k = 0; k < rowCount; k++)
		{
			ints[k] = 0;
		}

		// Layout single-row cells.
		for (int p = 0; p < m_children.length; p++)
		{
			TableRow tablerow = (TableRow)m_children[p];
			tablerow.columnWidths = columnWidths;

			Rectangle r = tablerow.layoutSingleRowCells(x, y, curWidth, liParent);

			ints[p] = r.height;

			if (r.height != 0)
			{
				openCellHeights++;
				y = y + r.height + cellSpacing;
			}
		}

		x = mx;
		y = my;

		// Layout multi-row cells.
		for (int k1 = 0; k1 < m_children.length; k1++)
		{
			TableRow tablerow = (TableRow)m_children[k1];
			ints = tablerow.layoutMultiRowCells(x, y, curWidth, ints, liParent);
			openCellHeights++;
			if (ints[k1] != 0)
				y = y + ints[k1] + cellSpacing;
		}

		// Set table height or row height.
		if (heightSpec != -1)
		{
			// Find the total of existing heights, then grow the rows
			// up to the specified height.
			int curTotalHeight = 0;

			for (int t = 0; t < ints.length; t++)
			{
				curTotalHeight += ints[t];

				if (ints[t] > 0 && cellSpacing > 0)
				{
					curTotalHeight += cellSpacing;
				}
			}

			int[] ints2 = new int[ints.length];

			if (rowCount > 0)
			{
				// Rows grow one pixel each in turn until the total reaches the height spec.
				for (; heightSpec > curTotalHeight;)
				{
					for (int t = 0; t < ints.length; t++)
					{
						ints[t]++;
						ints2[t]++;
						curTotalHeight++;

						if (curTotalHeight >= heightSpec)
						{
							break;
						}
					}
				}
			}

			// Each grown row pushes the rows below it down by its own increase.
			for (int k3 = 0; (k3 < m_children.length) && (k3 < ints2.length); k3++)
			{
				if (ints2[k3] > 0)
				{
					TableRow tablerow2 = (TableRow)m_children[k3];
					tablerow2.increaseHeight(ints2[k3]);

					if (k3 + 1 < m_children.length)
					{
						moveRows(ints2[k3], (TableRow)m_children[k3 + 1]);
					}
				}
			}
		}

		// Set cell heights
		for (int k2 = 0; k2 < m_children.length; k2++)
		{
			TableRow tablerow = (TableRow)m_children[k2];
			ints = tablerow.setCellHeights(ints, liParent);
		}

		// Set TableView bounds and cell borders
		m_bounds.setBounds(mx, my, 0, cellSpacing);

		for (int k1 = 0; k1 < ints.length; k1++)
		{
			m_bounds.height += ints[k1];

			if (ints[k1] > 0 && cellSpacing > 0)
			{
				m_bounds.height += cellSpacing;
			}
		}

		for (int k2 = 0; k2 < m_children.length; k2++)
		{
			Rectangle r;
			TableRow tablerow = (TableRow)m_children[k2];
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
		for (int i = 0; i < m_children.length; i++)
		{
			m_children[i].move(dx, dy, isRecurse);
		}

		m_bounds.x += dx;
		m_bounds.y += dy;
		innerBounds.x += dx;
		innerBounds.y += dy;
	}

	/**
	 * Shifts the target row and all rows after it. If the target is not a child, nothing moves.
	 */
	protected void moveRows(int inc, TableRow target)
	{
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
		// Cells get a one-pixel border whenever the table has any border.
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
			int diff = m_children[i].pageBreakAdjust(li);

			// Later rows move down by the same amount so the shift carries through.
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
		// The table is skipped entirely when it lies outside the repaint area.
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

		// The border is drawn last, over the children.
		drawBorder(g);
	}

	protected void paintFocusBox(Graphics g, Rectangle allocation)
	{
	}

	/**
	 * Draws border lines inset one pixel per step. Top and left use one colour, bottom and right
	 * another. The insets are taken off innerBounds.
	 */
	private void drawBorder(Graphics g)
	{
		Color oldColor = g.getColor();
		int i = innerBounds.x + m_insets.left;
		int j = innerBounds.y + m_insets.top;
		int k = innerBounds.width - 1 - (m_insets.left + m_insets.right);
		int l = innerBounds.height - 1 - (m_insets.bottom + m_insets.top);
		g.setColor(UtilBase.lightShadow);

		for (int m = 0; m < border; m++)
		{
			g.drawLine(i + m, j + m, i + k - m, j + m);
			g.drawLine(i + m, j + m, i + m, j + l - m);
		}

		g.setColor(UtilBase.darkShadow);

		for (int m = 0; m < border; m++)
		{
			g.drawLine(i + m, j + l - m, i + k - m, j + l - m);
			g.drawLine(i + k - m, j + m, i + k - m, j + l - m);
		}

		g.setColor(oldColor);
	}

	private int sumWidths(int[] ints)
	{
		int i = 0;

		for (int i2 = 0; i2 < ints.length; i2++)
		{
			i += ints[i2];
		}

		return i;
	}

	// Spreads i3 over the columns x..i2 by their share of those columns' preferred
	// width; the last column takes what is left.
	boolean distributeByPreferred(int[] ints, int x, int i2, int i3)
	{
		int i4 = 0;
		for (int i8 = x; i8 <= i2; i8++)
			i4 += prefColumnWidths[i8];
		int i5 = i2 - x + 1;
		double d4 = 0;
		int i6 = 0;
		int i7 = 0;

		for (int i8 = x; i8 <= i2; i8++)
		{
			i7 = 0;

			if ((i8 == i2))
			{
				i7 = i3 - i6;
			}
			else
			{
				d4 = prefColumnWidths[i8];
				i7 = (int)((d4 / i4) * i3);
			}

			ints[i8] += i7;
			i6 += i7;
		}

		// True when the whole amount was applied; the last column absorbs the rounding.
		return (i6 == i3) ? true : false;
	}

	private void filterRowSpans(Vector vector, int i)
	{
		// Get the row-spans that are still relevant to the current row.
		Vector vector2 = new Vector();
		Enumeration enumeration = vector.elements();
		vector = vector2;

		while (enumeration.hasMoreElements())
		{
			RowSpanColumns rowspancolumns = (RowSpanColumns)enumeration.nextElement();

			if (i <= rowspancolumns.lastRow)
			{
				vector2.addElement(rowspancolumns);
			}
		}
	}

	protected View elementToView(Element e)
	{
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
