package horst.webwindow.protocols.http;

import horst.webwindow.UtilBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;

import sun.net.www.protocol.http.HttpURLConnection;

/**
 * an URLConnection with support for cookies
 */
public class HttpURLConnectionCookie extends HttpURLConnection {
  private static boolean cookiesEnabled = true;
  boolean cookiesRecorded = false;
  boolean headersSet = false;
  static CookieJar cookieJar = UtilBase.getCookieJar();

  protected HttpURLConnectionCookie(URL url, Handler handler) throws IOException {
    super(url, handler);
  }

  public HttpURLConnectionCookie(URL url, String host, int port) throws IOException {
    super(url, host, port);
  }

  public void connect() throws IOException {
    setHeaders();
    super.connect();
  }

  /**
   * The JDK's getInputStream and getOutputStream refuse new headers as soon as they start, before
   * they call connect, so they set the headers first too.
   */
  private void setHeaders() {
    // Headers can only be set before the request is sent, so they and any matching cookies are
    // added only once; the JDK calls connect again for a retry, when setting them would fail.
    if (!connected && !headersSet) {
      headersSet = true;
      String auth = System.getProperty("Authorization");
      if (auth != null)
        setRequestProperty("Authorization", auth);
      String agent = System.getProperty("http.agent", "mozilla");
      String platform = new StringBuffer(System.getProperty("os.arch", ""))
        .append(" [")
        .append(Locale.getDefault().getLanguage()).append("] ")
        .append(System.getProperty("os.name", ""))
        .append(" ")
        .append(System.getProperty("os.version", ""))
        .append("; ").toString();
      // The agent value defaults to "mozilla" and is followed by the platform in parentheses, e.g.
      // "mozilla (amd64 [en] Linux 5.4; )".
      setRequestProperty("User-Agent", new StringBuffer(agent).append(" (").append(platform).append(")").toString());
      if (cookiesEnabled && cookieJar != null)
        cookieJar.applyRelevantCookies(url, this);
    }
  }

  /**
   * Applies to all connections, since the flag is static.
   */
  public static void enableCookies(boolean on) {
    cookiesEnabled = on;
  }

  public String getContentType() {
    String contentType = getHeaderField("content-type");
    // Content types ending in x-x509-ca-cert have every hyphen replaced by an underscore.
    if (contentType != null && contentType.endsWith("x-x509-ca-cert"))
      contentType = contentType.replace('-', '_');
    return contentType;
  }


  public OutputStream getOutputStream() throws IOException {
    setHeaders();
    return super.getOutputStream();
  }

  public InputStream getInputStream() throws IOException {
    setHeaders();
    InputStream stream = super.getInputStream();
    // Record cookies at most once per connection, even if the stream is requested repeatedly; the
    // flag is set before recording, so a failed record is not retried.
    synchronized (this) {
      if (!cookiesRecorded) {
        cookiesRecorded = true;
        if (cookiesEnabled && cookieJar != null)
          cookieJar.recordAnyCookies(this);
      }
    }
    return stream;
  }

}
