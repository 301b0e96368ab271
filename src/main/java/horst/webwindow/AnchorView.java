package horst.webwindow;

/**
 * A zero-size marker that ContainerView.layout puts into a line where an A element starts, so that
 * elementToView finds a laid-out position for the anchor (a #name link scrolls there).
 */
public class AnchorView extends View
{
	public AnchorView(Element elem, View parent, Document doc, TextAtts atts, HTMLPane pane)
	{
		super(elem, parent, doc, atts, pane);
	}

	/**
	 * The marker comes before the anchor's text in its line; it claims no position, so that
	 * modelToView finds the text views instead.
	 */
	protected View modelToView(int pos)
	{
		return null;
	}
}
