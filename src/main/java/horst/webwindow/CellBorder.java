package horst.webwindow;

import java.awt.Rectangle;

/**
 * A copy of one cell's bounds plus whether that cell has displayable content to bevel.
 */
class CellBorder extends Rectangle {
    private final TableRow row;
    // the row we got border for

    boolean hasContent;  // does this cell have any content

    CellBorder(TableRow row) {
        super();
        this.row = row;
    }
}
