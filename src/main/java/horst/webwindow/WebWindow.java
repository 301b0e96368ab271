/*
 * A Swing component that puts an HTMLRenderer pane inside scroll bars, reports itself as managing
 * focus and forwards gained focus to the pane. It also keeps a single client-supplied popup menu
 * as a child component. On mouse release, when the event is a popup trigger from the pane or the
 * viewport, it shows that menu.
 */
package horst.webwindow;

import horst.webwindow.controls.H2JScrollBar;

import java.awt.Adjustable;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * A basic webwindow component with scroll bars.
 */
public class WebWindow extends WebWindowBase
{
	/** Keeps the popup menu set by the client. */
	protected JPopupMenu m_swingPopup;

	/**
	 * Constructs a new instance with default scroll bars. Focus gained by this
	 * component is passed on to the html pane.
	 * 
	 * @param useSwing
	 *           passed to the super class and used for creating the html pane.
	 */
	public WebWindow(boolean useSwing)
	{
		// The H2JScrollBar instances go in the same positions as horzAdj and vertAdj in the other
		// constructor.
		super(useSwing, new H2JScrollBar(Adjustable.HORIZONTAL), new H2JScrollBar(Adjustable.VERTICAL));

		// Only this constructor installs the focus forwarding. getHTMLPane may return null, and
		// then nothing is requested.
		addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				JComponent comp = getHTMLPane();
				if (comp != null)
					comp.requestFocus();
			}
		});
	}

	/**
	 * Constructs a new instance.
	 * <p/>
	 * Passes the values from the {@link Adjustable} parameters to the
	 * constructor of the super class.
	 * 
	 * @param useSwing
	 *           passed to the super class and used for creating the html pane.
	 * @param horzAdj
	 *           the first {@link Adjustable} passed to the super class.
	 * @param vertAdj
	 *           the second {@link Adjustable} passed to the super class.
	 */
	public WebWindow(boolean useSwing, Adjustable horzAdj, Adjustable vertAdj)
	{
		super(useSwing, horzAdj, vertAdj);
	}

	protected HTMLPane createHTMLPane(boolean useSwing)
	{
		// The pane type is chosen here; a subclass can return a different HTMLPane.
		return new HTMLRenderer(useSwing);
	}

	@Override
	public boolean isFocusCycleRoot()
	{
		return true;
	}

	@Override
	public boolean isFocusTraversable()
	{
		return true;
	}

	@Override
	public boolean isManagingFocus()
	{
		return true;
	}

	public void mouseReleased(MouseEvent e)
	{
		// Without a menu, events are ignored.
		if (m_swingPopup == null)
			return;

		if (e.isPopupTrigger())
		{
			if (e.getSource() == m_pane)
			{
				// Pane events carry pane coordinates, so the viewport's view position is
				// subtracted. For example, a click at y 900 with the view scrolled to 700 shows
				// the menu at y 200. Viewport events are used as they are.
				Point pt = getViewport().getViewPosition();
				int x = e.getX() - pt.x;
				int y = e.getY() - pt.y;
				m_swingPopup.show(this, x, y);
			}
			else if (e.getSource() == getViewport())
				m_swingPopup.show(this, e.getX(), e.getY());
		}
	}

	/**
	 * Sets the popup menu that will appear on a popup trigger over the html
	 * pane or the viewport. The popup appears at the mouse pointer position,
	 * taking the scroll position of the html pane into account.
	 * 
	 * @param popup
	 *           The JPopupMenu to show.
	 */
	public void setJPopupMenu(JPopupMenu popup)
	{
		// The previous menu is removed as a child before the new one is stored. Passing null
		// leaves no menu, and mouseReleased then shows nothing.
		if (m_swingPopup != null)
			remove(m_swingPopup);

		m_swingPopup = popup;

		if (m_swingPopup != null)
			add(m_swingPopup);
	}
}
