/*
 * Block container that indents its content by 10 at the top and bottom and 20 at the sides before
 * base initialisation runs, and allows wrapping.
 */
package horst.webwindow;

public class BlockQuoteView extends BlockView {

	public BlockQuoteView(Element elem, View parent, Document doc, TextAtts a, HTMLPane pane) {	
		super(elem, parent, doc, a, pane);
	}
	
	protected void init() {
		// should really use style for this
		setInsets(10, 20, 10, 20);
		super.init();
	}
	
	protected boolean isWrappable() {
		return true;
	}
	
}
