/*
 * A container view that occupies no space and draws nothing: both spans are zero, layout gives it
 * an empty rectangle at the given position, and it reports itself as not displayable.
 */
package horst.webwindow;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

public class InvisibleView extends ContainerView
{
	public InvisibleView (Element inElem, View inParent,
		Document inDoc, TextAtts inTextAtts, HTMLPane inPane)
	{
		super (inElem, inParent, inDoc, inTextAtts, inPane);
	}
	protected int getMinimumSpan (int axis)
	{
		return 0;
	}
	protected int getPreferredSpan (int axisIn)
	{
		return 0;
	}
	protected boolean isDisplayableView()
	{
		return false;
	}
	protected Rectangle layout (int xIn, int yIn, int w,
		LayoutInfo layoutInfo)
	{
		m_bounds.setBounds (xIn, yIn, 0, 0);

		return m_bounds;
	}
	public void paint (Graphics g, Shape allocation)
	{
	}
}
