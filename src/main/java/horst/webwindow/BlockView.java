/*
 * Container view that begins on a new line and puts whatever follows it on a new line too.
 */
package horst.webwindow;

public class BlockView extends ContainerView {

	public BlockView(Element elem, View parent, Document doc, TextAtts a, HTMLPane pane) {
		super(elem, parent, doc, a, pane);
	}
	
	protected boolean isNewlineView() {
		return true;
	}

	protected boolean isNextViewOnNewLine() {
		return true;
	}
}
