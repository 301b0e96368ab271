package horst.webwindow;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Grants everything: connections and images come straight from the JDK.
 */
public class DefaultSecurityHandler implements SecurityHandler
{
	public URLConnection openConnection(URL url) throws IOException
	{
		return url.openConnection();
	}

	public Image getImage(URL url)
	{
		return Toolkit.getDefaultToolkit().getImage(url);
	}
}
