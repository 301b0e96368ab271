package horst.webwindow.protocols.http;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cookie store of all connections (one jar, UtilBase.getCookieJar). java.net.CookieManager
 * keeps the cookies and picks them by host and path.
 */
public class CookieJar {
  private CookieManager manager = new CookieManager();

  /**
   * Sets the Cookie header of a connection that is not connected yet to the cookies stored for the
   * URL. Setting, not adding, makes a second call for the same connection harmless.
   */
  public void applyRelevantCookies(URL url, URLConnection connection) {
    try {
      Map<String, List<String>> headers = manager.get(url.toURI(), new HashMap<String, List<String>>());
      for (Map.Entry<String, List<String>> header : headers.entrySet())
        if (!header.getValue().isEmpty())
          connection.setRequestProperty(header.getKey(), String.join("; ", header.getValue()));
    } catch (IOException | URISyntaxException e) {
      // a URL the store cannot take gets no cookies
    }
  }

  /**
   * Stores the cookies of a connection's Set-Cookie answer headers.
   */
  public void recordAnyCookies(URLConnection connection) {
    try {
      manager.put(connection.getURL().toURI(), connection.getHeaderFields());
    } catch (IOException | URISyntaxException e) {
      // a URL the store cannot take keeps no cookies
    }
  }
}
