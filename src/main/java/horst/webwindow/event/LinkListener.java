package horst.webwindow.event;

import java.util.EventListener;

/**
 * Told by an HTMLPane before it follows a link, whether the link was clicked, chosen with the
 * keyboard or reached by submitting a form.
 */
public interface LinkListener extends EventListener
{
    /**
     * @param e the link, with the URL about to be loaded
     * @return false to keep the pane from loading it
     */
    boolean linkClicked(LinkEvent e);
}
