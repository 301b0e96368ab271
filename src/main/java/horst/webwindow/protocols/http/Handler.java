package horst.webwindow.protocols.http;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * The http handler that WebWindowURLStreamHandlerFactory installs: its connections are
 * HttpURLConnectionCookies, which send and record cookies through the CookieJar.
 */
public class Handler extends sun.net.www.protocol.http.Handler {

  protected URLConnection openConnection(URL url) throws IOException {
    return new HttpURLConnectionCookie(url, this);
  }
}
