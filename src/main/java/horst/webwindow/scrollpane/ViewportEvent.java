package horst.webwindow.scrollpane;

import java.awt.AWTEvent;

/**
 * What a Viewport tells its ViewportListeners. ID 0: the viewport was resized; ID 1: the view
 * moved. The event is handed to the listeners directly, never posted to the event queue.
 */
public class ViewportEvent extends AWTEvent
{
	public ViewportEvent( Viewport source, int nID )
	{
	    super( source, nID );
	}
}
