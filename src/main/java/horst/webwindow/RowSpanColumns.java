package horst.webwindow;

// Contains information about the row-spanned
// columns in the current row.
class RowSpanColumns
{
    private final TableView table;
    /**
     * Grid columns held by a row-spanning cell.
     */
    int[] columns;
    /**
     * Last row, inclusive, still covered by the span.
     */
    int lastRow;

    RowSpanColumns(TableView tableview)
    {
        table = tableview;
    }
}
