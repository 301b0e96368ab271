package horst.webwindow.scrollpane;

import java.util.EventListener;

/**
 * Registered with Viewport.addViewportListener; see ViewportEvent for the IDs.
 */
public interface ViewportListener extends EventListener
{
	public void viewportChanged( ViewportEvent e );
}
