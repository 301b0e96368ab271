/*
 * Static helpers shared across the package on top of UtilBase. They resolve link URLs against a
 * document URL, check installed font families against a list that is filled once, and run tasks on
 * the Swing event thread.
 */
package horst.webwindow;

import java.awt.GraphicsEnvironment;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.SwingUtilities;

/**
 * utility routines, (globally) shared
 */
public class Util
    extends UtilBase {

  /**
   * Fragment-only references replace the fragment of the document URL, and others are resolved
   * against docUrl. Returns null if the URL is malformed.
   */
  public static URL getURL(URL docUrl, String sUrl) {
    URL url = null;
    // Newlines and surrounding quotes are removed before the reference is resolved.
    String ns = UtilBase.stripQuotes(UtilBase.stripNewlines(sUrl));
    try {
      if (ns != null && ns.length() > 0 && ns.charAt(0) == '#') {
        url = new URL(stripFragment(docUrl) + ns);
      }
      else {
        url = new URL(docUrl, ns);
      }
    }
    catch (MalformedURLException e) {
    }
    return url;
  }

  /**
   * Fetches the system's font family names the first time and caches them in m_fontList. The match
   * ignores case.
   */
  public static boolean haveFont(String name) {
    if (m_fontList == null) {
      GraphicsEnvironment g = GraphicsEnvironment.getLocalGraphicsEnvironment();
      m_fontList = g.getAvailableFontFamilyNames();
    }
    if (m_fontList != null) {
      for (int i = 0; i < m_fontList.length; i++) {
        if (m_fontList[i].equalsIgnoreCase(name)) {
          return true;
        }
      }
      return false;
    }
    else
      return false;
  }

  /**
   * Blocks until the task has run on the event thread. Interruption and any exception thrown by
   * the task, which invokeAndWait wraps, are discarded.
   */
  static void runAndWait(Runnable runnable) {
    try {
      SwingUtilities.invokeAndWait(runnable);
    }
    catch (Exception e) {}

  }

  /**
   * Queues the task and returns at once.
   */
  static void runLater(Runnable runnable) {
    try {
      SwingUtilities.invokeLater(runnable);
    }
    catch (Exception e) {}
  }

}
