package horst.webwindow;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * An HTMLPane opens its pages and form posts and fetches its images through the handler in its
 * HTMLPaneProps, so a program can restrict or redirect what the pane reaches.
 */
public interface SecurityHandler
{
	public URLConnection openConnection(URL url) throws IOException;

	/**
	 * May return null when there is no image.
	 */
	public Image getImage(URL url);
}
