package horst.webwindow;

/**
 * The view of a FRAME element. FrameSetView reads its attributes and shows the frame in a window
 * of its own, so the view itself takes no space and paints nothing.
 */
public class FrameView extends InvisibleView
{
	public FrameView(Element elem, View parent, Document doc, TextAtts atts, HTMLPane pane)
	{
		super(elem, parent, doc, atts, pane);
	}
}
