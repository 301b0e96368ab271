package horst.webwindow.event;

import java.util.EventListener;

/**
 * Told by an HTMLPane what it is doing. The ids and their arguments:
 * <ul>
 * <li>0: a URL is about to be opened; arg is the URL.</li>
 * <li>1: parsing starts; arg is the document's base URL.</li>
 * <li>7: the content type of the URL is known; arg is the type String. Returning false stops the
 * load and keeps the current page.</li>
 * <li>8: a message String: why a load failed, an applet's status, or the link under the mouse
 * pointer (an empty String when the pointer leaves it).</li>
 * <li>13: an applet was created; arg is the applet.</li>
 * </ul>
 */
public interface StatusListener extends EventListener
{
    /**
     * @return false to veto the step where the id allows it (7)
     */
    boolean statusChanged(int id, Object arg);
}
