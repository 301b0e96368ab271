/*
 * Lays out a line break as a zero-size view that does not start a new line itself but pushes the
 * following view onto one, and reports a break height of 14.
 */
package horst.webwindow;

import java.awt.Rectangle;

/**
 * Handles the break &lt;BR&gt; tag.
 */
public class BRView extends View {

    public BRView(Element elem, View parent, Document doc, TextAtts a, HTMLPane pane) {
        super(elem, parent, doc, a, pane);
    }

    protected int getBreakHeight() {
        return 14;
    }

    protected int getPreferredSpan(int axis) {
        return 0;
    }

    protected boolean isNewlineView() {
        return false;
    }

    protected boolean isNextViewOnNewLine() {
        return true;
    }

    protected Rectangle layout(int x, int y, int width, LayoutInfo li) {
        setBounds(x, y, 0,0);
        return m_bounds;
    }

}
