package horst.webwindow.protocols.http;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * a factory for the WebWindow URLStream handling. <br>
 * Loads the class Handler from the package horst.webwindow.protocols.&lt;protocol&gt;.
 */
public class WebWindowURLStreamHandlerFactory implements URLStreamHandlerFactory {

  public URLStreamHandler createURLStreamHandler(String protocol) {

    // The protocol name picks the package, so "ftp" loads horst.webwindow.protocols.ftp.Handler.
    String packageName = "horst.webwindow.protocols." + protocol;
    String handlerClassName = packageName + ".Handler";
    try {
      Class handlerClass = Class.forName(handlerClassName);
      if (handlerClass == null) {
        return null;
      }
      return (URLStreamHandler) handlerClass.newInstance();
    }
    catch (Exception e) {
      return null;
    }
  }

}
