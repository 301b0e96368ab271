/*
 * Shared static helpers for the browser component: building form controls and image-map shapes
 * from parsed tags, drawing bevels, dotted lines and focus borders, and reading numbers, percents,
 * colors, alignments and URLs from attribute tables with a fallback default when a value is
 * missing or malformed. It also loads images and page text, holds the cookie jar, and installs the
 * URL stream handler factory and browser system properties. Most helpers are stateless; the shared
 * state is the lazily filled font list, cookie jar and class loader, and initialize() must run
 * before URLs are opened through the custom handlers.
 */
package horst.webwindow;

import horst.webwindow.classloaders.URLClassLoader;
import horst.webwindow.controls.FormSelect;
import horst.webwindow.controls.HCheckbox;
import horst.webwindow.controls.HChoice;
import horst.webwindow.controls.HList;
import horst.webwindow.controls.HRadio;
import horst.webwindow.controls.HTextField;
import horst.webwindow.controls.ImageButton;
import horst.webwindow.controls.o2.O2Button;
import horst.webwindow.parser.CharBuffer;
import horst.webwindow.parser.Tag;
import horst.webwindow.protocols.http.CookieJar;
import horst.webwindow.protocols.http.WebWindowURLStreamHandlerFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.geom.Ellipse2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class UtilBase {
  private static byte whitespaceTable[] = new byte[256];
  /**
   * Built at class load time through parseColorName. It must be declared before darkShadow, which
   * derives from it.
   */
  static Color lightShadow = parseColorName("#dcdcdc");
  /**
   * Darkened twice, so the top and left bevel edges contrast clearly with the lighter bottom and
   * right edges.
   */
  static Color darkShadow = lightShadow.darker().darker();
  /**
   * Filled on the first haveFont call and reused after that.
   */
  protected static String[] m_fontList;
  /**
   * Guarded by the class monitor in initialize() so the one-time setup runs once per JVM.
   */
  private static boolean m_bInitialized = false;
  static boolean followRedirects = true;
  /**
   * Created in initialize(); stays null until that runs.
   */
  static URLClassLoader classLoader;
  static CookieJar cookieJar;
  /**
   * Holds the UtilBase Class object so initialize() can lock on it without looking it up again.
   */
  static Class cachedClass;

  static {
    int i = whitespaceTable.length;
    while (--i >= 0)
      whitespaceTable[i] = 0;
    whitespaceTable[' '] = 1;
    whitespaceTable['\r'] = 1;
    whitespaceTable['\n'] = 1;
    whitespaceTable['\t'] = 1;
    for (i = 14; i <= 31; i++) {
      whitespaceTable[i] = 1;
    }
  }

  /**
   * Loads a class by name, turning a missing class into an error.
   */
  static Class classForName(String p_class) {
    try {
      // A ClassNotFoundException becomes a NoClassDefFoundError, so callers need no
      // checked-exception handling.
      return Class.forName(p_class);
    } catch (ClassNotFoundException p_ex) {
      throw new NoClassDefFoundError(p_ex.getMessage());
    }
  }

  public static final int[] clone(int[] p_source) {
    // Copies every element into a new array of the same length; a null source fails with a
    // NullPointerException.
    int[] target = new int[p_source.length];
    System.arraycopy(p_source, 0, target, 0, target.length);
    return target;
  }

  /**
   * Picks the AWT or Swing control for a form tag. Tag id 31 gives a list or choice, id 30 an
   * input chosen by its type attribute, id 32 a text area, and any other id a text field. An input
   * whose type matches none of the handled names, for example "hidden", returns null.
   */
  protected static Component createFormComponent(Document p_doc, Tag p_tag) {
    Component control = null;
    // form field: SELECT
    if (p_tag.getID() == 31) {
      // A "multiple" select allows several picks, so it needs a list instead of a drop-down
      // choice.
      if (p_tag.isAttributeDefined("multiple")) {
        control = new HList();
      } else
        control = new HChoice();
      // Only select controls are stored back on the tag under "component", so later code can reach
      // them from the tag.
      p_tag.setAttribute("component", control);
    }
    // INPUT: now depends on the type
    else if (p_tag.getID() == 30) {
      String type = (String) p_tag.getAttribute("type");
      // A missing type attribute gets the same text field as an explicit "text".
      if (type == null) // default type is text
      {
        control = new HTextField();
        setFieldAttributes(p_tag, (HTextField) control);
        return control;
      }

      if (type.equalsIgnoreCase("submit") || type.equalsIgnoreCase("reset")
          || type.equalsIgnoreCase("button")) {
        String label = (String) p_tag.getAttribute("value");
        if (label == null) {
          // With no value attribute, a submit button is labelled "submit" and both reset and plain
          // buttons are labelled "reset".
          label = (type.equalsIgnoreCase("submit")) ? "submit" : "reset";
        }
        O2Button button = new O2Button(label);
        button.setBackground(SystemColor.control);
        button.getPreferredSize().height = 25;
        control = button;
      } else if (type.equalsIgnoreCase("image")) {
        String source = (String) p_tag.getAttribute("src");
        ImageButton button;
        try {
          // The src attribute is resolved against the document base, so a relative path like
          // "img/go.gif" becomes a URL beside the page.
          URL baseURL = p_doc.baseURL;
          URL url = new URL(baseURL, source);
          button = new ImageButton();
          // loadImage blocks until the image loads, and gives null if loading fails.
          button.setImage(loadImage(button, url));
        } catch (MalformedURLException _ex) {
          // A malformed source still yields an image button, just without an image.
          button = new ImageButton();
        }
        control = button;
      } else if (type.equalsIgnoreCase("checkbox")) {
        control = new HCheckbox();
        // The checked state is set both as initial data and as the live state, so a reset returns
        // to checked.
        if (p_tag.isAttributeDefined("checked")) {
          ((HCheckbox) control).setInitData(true);
          ((HCheckbox) control).setState(true);
        }
      } else if (type.equalsIgnoreCase("radio")) {
        control = new HRadio();
        if (p_tag.isAttributeDefined("checked")) {
          ((HRadio) control).setInitData(true);
          ((HRadio) control).setState(true);
        }
      } else if (type.equalsIgnoreCase("text")) {
        control = new HTextField();
        setFieldAttributes(p_tag, (HTextField) control);
      } else if (type.equalsIgnoreCase("password")) {
        control = new JPasswordField();
        // A JPasswordField is a JTextField, so the same size, font and value handling applies to
        // it.
        setFieldAttributes(p_tag, (JTextField) control);
      }
    } else if (p_tag.getID() == 32) {
      // TEXTAREA
      int cols = 10;
      int rows = 10;
      String colstr = (String) p_tag.getAttribute("cols");
      // cols and rows keep their default of 10 unless the attribute parses to a positive integer;
      // "0" or "abc" leaves 10.
      if (colstr != null) {
        Integer colstrval = getInteger(colstr);
        if (colstrval != null && colstrval.intValue() > 0)
          cols = colstrval.intValue();
      }
      String rowstr = (String) p_tag.getAttribute("rows");
      if (rowstr != null) {
        Integer rowstrval = getInteger(rowstr);
        if (rowstrval != null && rowstrval.intValue() > 0)
          rows = rowstrval.intValue();
      }
      control = new TextArea("", rows, cols);
    } else {
      control = new HTextField();
      setFieldAttributes(p_tag, (HTextField) control);
    }
    return control;
  }

  /**
   * Builds a shape from an area's shape name and coordinate list.
   */
  public static final Shape createShape(String p_shape, String p_coords) {
    Shape shape = null;
    // Commas and spaces both split tokens, so "10, 20,30 40" gives four values.
    StringTokenizer tokens = new StringTokenizer(p_coords, ", ", false);
    // rect shape
    if (p_shape != null && p_shape.equalsIgnoreCase("rect")
      || p_shape == null && tokens.countTokens() == 4) {
      Rectangle rect = new Rectangle();
      shape = rect;
      // The counter advances only on numeric tokens, so non-numbers are skipped and the next valid
      // value fills the same slot. Values after the fourth are ignored.
      int sequenceCounter = 0;
      while (tokens.hasMoreTokens()) {
        Integer val = getInteger(tokens.nextToken());
        if (val != null) {
          switch (sequenceCounter) {
            case 0 :
              rect.x = val.intValue();
              sequenceCounter++;
              break;
            case 1 :
              rect.y = val.intValue();
              sequenceCounter++;
              break;
            case 2 :
              // Coordinates are corner pairs, so width and height are differences. For
              // "10,20,50,60" the rectangle is x=10, y=20, width 40, height 40.
              rect.width = val.intValue() - rect.x;
              sequenceCounter++;
              break;
            case 3 :
              rect.height = val.intValue() - rect.y;
              sequenceCounter++;
              break;
          }
        }
      }
    } else if (p_shape != null && p_shape.equalsIgnoreCase("circle")) {
      // Unlike the rectangle branch, this counter advances on every token, so a non-numeric token
      // uses up its slot and leaves that value at 0.
      int sequenceCounter = 0;
      int centerX = 0, centerY = 0, radius = 0;
      while (tokens.hasMoreTokens()) {
        Integer val = getInteger(tokens.nextToken());
        if (val != null) {
          switch (sequenceCounter) {
            case 0 :
              centerX = val.intValue();
              break;
            case 1 :
              centerY = val.intValue();
              break;
            case 2 :
              radius = val.intValue();
              break;
          }
        }
        sequenceCounter++;
      }
      // The circle becomes its bounding ellipse. For "30,40,5" the bounds are x=25, y=35, width
      // 10, height 10.
      shape = new Ellipse2D.Float(centerX - radius, centerY - radius, 2 * radius, 2 * radius);
    } else {
      // Polygon
      Vector x = new Vector();
      Vector y = new Vector();
      // Valid values alternate between x and y lists, starting with x; invalid tokens do not flip
      // the alternation.
      boolean xCorner = true;
      while (tokens.hasMoreTokens()) {
        Integer val = getInteger(tokens.nextToken());
        if (val != null) {
          if (xCorner)
            x.addElement(val);
          else
            y.addElement(val);
          xCorner = !xCorner;
        }
      }
      // An unpaired trailing value is dropped. For "1,2,3,4,5" x holds 1,3,5 and y holds 2,4,
      // giving two corners.
      int cornerCount = Math.min(x.size(), y.size());
      int[] xInts = new int[cornerCount];
      int[] yInts = new int[cornerCount];
      for (int i = 0; i < xInts.length; i++) {
        Integer val = (Integer) x.elementAt(i);
        xInts[i] = val.intValue();
      }
      for (int i = 0; i < yInts.length; i++) {
        Integer val = (Integer) y.elementAt(i);
        yInts[i] = val.intValue();
      }
      shape = new Polygon(xInts, yInts, cornerCount);
    }
    return shape;
  }

  public static void debugOut(String aString) {
  }

  /**
   * Draws a "bevel" border (one-pixel border equivalent to the Microsoft Windows style Widget border.
   */
  static final void drawBevel(Graphics p_g, Rectangle p_r) {

    // Draw highlight along bottom and right side.
    p_g.setColor(lightShadow);
    // The bottom and right edges use the light color; the top and left edges that follow use the
    // dark one. All edges stay one pixel inside the rectangle's width and height.
    p_g.drawLine(p_r.x, (p_r.y + p_r.height) - 1, (p_r.x + p_r.width) - 1, (p_r.y + p_r.height) - 1);
    p_g.drawLine((p_r.x + p_r.width) - 1, p_r.y, (p_r.x + p_r.width) - 1, (p_r.y + p_r.height) - 1);

    p_g.setColor(darkShadow);
    p_g.drawLine(p_r.x, p_r.y, (p_r.x + p_r.width) - 1, p_r.y);
    p_g.drawLine(p_r.x, p_r.y, p_r.x, (p_r.y + p_r.height) - 1);
  }

  /**
   * Draws horizontal or vertical dotted lines, placing the dots on a fixed checkerboard grid.
   */
  public static final void drawDottedLine(Graphics p_g, int p_x0, int p_y0, int p_xN, int p_yN) {
    // Only axis-aligned lines are drawn; any diagonal reaches the exception below.
    if (p_x0 == p_xN) {
      int y0, yN;
      if (p_y0 > p_yN) {
        y0 = p_yN;
        yN = p_y0;
      } else {
        y0 = p_y0;
        yN = p_yN;
      }
      // Shifts the start so that y has the same parity as x, placing dots only where x+y is even.
      // For x=3 and y from 4, the first dot is at y=5. The end coordinate is exclusive.
      y0 += ((y0 & 1) ^ (p_x0 & 1));
      for (int y = y0; y < yN; y += 2) {
        p_g.drawLine(p_x0, y, p_x0, y);
      }
    } else if (p_y0 == p_yN) {
      int x0, xN;
      if (p_x0 > p_xN) {
        x0 = p_xN;
        xN = p_x0;
      } else {
        x0 = p_x0;
        xN = p_xN;
      }
      // Same parity rule for horizontal lines, so dots from different lines line up on one shared
      // checkerboard.
      x0 += ((x0 & 1) ^ (p_y0 & 1));
      for (int x = x0; x < xN; x += 2) {
        p_g.drawLine(x, p_y0, x, p_y0);
      }
    } else {
      throw new IllegalArgumentException("Only horizonatl and Vertical Lines");
    }
  }

  public static final void drawDottedRectangle(Graphics p_g, int p_x, int p_y, int p_width, int p_height) {
    /* Draws the four sides as dotted lines on a common grid. */
    int xRight = p_x + p_width;
    // The right and bottom sides sit at x+width and y+height, which is one pixel further out than
    // drawRect's outline would be for the same values.
    int yBottom = p_y + p_height;
    // top
    drawDottedLine(p_g, p_x, p_y, xRight, p_y);
    // right
    drawDottedLine(p_g, xRight, p_y, xRight, yBottom);
    // bottom
    drawDottedLine(p_g, p_x, yBottom, xRight, yBottom);
    // left
    drawDottedLine(p_g, p_x, p_y, p_x, yBottom);
  }

  public static final void drawFocusBorder(Graphics p_g, Rectangle p_rect) {
    // Draws two nested rectangles, the second inset by one pixel on each side, giving a border two
    // pixels thick.
    final int K_THICKNESS = 2;
    p_g.setColor(Color.orange);
    for (int i = 0; i < K_THICKNESS; i++) {
      p_g.drawRect(p_rect.x + i, p_rect.y + i, p_rect.width - 2 * i, p_rect.height - 2 * i);
    }
  }

  static String stripFragment(URL p_url) {
    if (p_url != null) {
      String urlString = p_url.toString();
      // Cuts at the last '#', so "page.html#top" becomes "page.html". A null URL gives an empty
      // string.
      int index = urlString.lastIndexOf("#");
      if (index != -1)
        urlString = urlString.substring(0, index);
      return urlString;
    }
    return "";
  }

  /**
   * Returns the current cookie jar. 
   */
  public static CookieJar getCookieJar() {
    // The jar is created on first request, and the same instance is shared after that.
    if (cookieJar == null)
      cookieJar = new CookieJar();
    return cookieJar;
  }

  public static final Frame getFrame(Component p_comp) {
    // Walks up the parent chain to the nearest Frame. If there is none, a new unshown Frame is
    // returned, so the result is never null.
    Frame result = (p_comp instanceof Frame) ? (Frame) p_comp : null;
    if (result == null) {
      Component c = p_comp.getParent();
      while (c != null && !(c instanceof Frame))
        c = c.getParent();
      if (c != null)
        result = (Frame) c;
      if (result == null) {
        // This is thought as a last resort
        result = new Frame();
      }
    }
    return result;
  }

  /**
  * Returns the Integer-Value of a given String, or default value if it failed.
  * 
  * @param p_aString
  *          the string to convert
  * @param p_defaultValue
  *          the default value
  * @return the converted String
  */
  public static int getIntValue(String p_aString, int p_defaultValue) {
    Integer value = getInteger(p_aString);
    if (value != null) {
      return (value.intValue());
    } else {
      return (p_defaultValue);
    }
  }

  public static Integer getInteger(String p_str) {
    Integer result = null;
    try {
      // Parses decimal text. Null, empty, spaced or non-numeric input all give null, because
      // Integer's string constructor throws NumberFormatException for each.
      result = new Integer(p_str);
    } catch (NumberFormatException _ex) {
    }
    return result;
  }

  /**
   * Loads a URL from a String, handling "Malformed URL" errors
   * internally. Strips any newline characters from the argument
   * before proceeding.
   * @param p_spec a string specifying the URL
   * @return URL instance, or null if something went wrong
   */
  public static final URL getURL(String p_spec) {
    URL url = null;
    if (p_spec != null) {
      // Only newlines are removed here; quotes are kept, unlike the two-argument overload.
      String spec = stripNewlines(p_spec);
      try {
        url = new URL(spec);
      } catch (MalformedURLException _ex) {
      }
    }
    return url;
  }

  /**
   * @see java.net.URL#URL(java.net.URL, java.lang.String)
   */
  public static URL getURL(URL p_context, String p_spec) {
    URL result = null;
    // Newlines and all quote characters are removed before resolving, so a spec like "'next.html'"
    // resolves like next.html.
    p_spec = stripNewlines(p_spec);
    p_spec = stripQuotes(p_spec);
    try {
      result = new URL(p_context, p_spec);
    } catch (MalformedURLException _ex) {
    }
    return result;
  }

  /**
   * Checks if a URL string specifies a fragment.
   * 
   * @param p_url
   *          an absolute URL
   * @return true if the URL string includes a reference to an anchor
   */
  static boolean hasFragment(URL p_url) {
    if (p_url != null) {
      // Any '#' in the URL's text counts as a fragment, even an empty one.
      return (p_url.toString().lastIndexOf("#") != -1);
    } else
      return false;
  }

  public static boolean haveFont(String fontName) {
    boolean result = false;
    // The toolkit font list is fetched once and cached; names are then compared
    // case-insensitively.
    if (m_fontList == null) {
      m_fontList = Toolkit.getDefaultToolkit().getFontList();
    }
    if (m_fontList != null) {
      for (int i = 0; !result && i < m_fontList.length; ++i) {
        result = m_fontList[i].equalsIgnoreCase(fontName);
      }
    }
    return result;
  }

  static final Color parseColor(String p_rgbColor) {
    Color color = null;
    if (p_rgbColor.startsWith("#")) {
      // At most six characters after '#' are used, so "#ff0000ff" decodes as 0xff0000. Non-hex
      // text or a missing '#' gives null.
      String rgbColor = p_rgbColor.substring(1, Math.min(p_rgbColor.length(), 7));
      String hexString = new StringBuffer("0x").append(rgbColor).toString();
      try {
        color = Color.decode(hexString);
      } catch (NumberFormatException _ex) {
      }
    }
    return color;
  }

  static final void initialize() {
    // Locks on the class object, so concurrent first calls cannot both pass the flag check.
    Class clazz = (cachedClass == null) ? (cachedClass = classForName("horst.webwindow.UtilBase")) : cachedClass;
    synchronized (clazz) {
      if (!m_bInitialized) {
        // The flag is set before the work. URL.setURLStreamHandlerFactory may only be called once
        // per JVM and throws an Error on a second call.
        m_bInitialized = true;
        // URL handling
        classLoader = new URLClassLoader();
        URL.setURLStreamHandlerFactory(new WebWindowURLStreamHandlerFactory());
        // set the property variables for URL access
        System.getProperties().put("browser", "WebWindow");
        System.getProperties().put("browser.differentiator", "Example Vendor");
        System.getProperties().put("properties.version", "1.0, 04/28/00");
        System.getProperties().put("browser.vendor", "Example Vendor");
        System.getProperties().put("http.agent", "Mozilla/3.0");
      }
    }
  }

  static void runOnEventQueue(Runnable p_runnable) {
    postRunnable(p_runnable);
  }

  static void postRunnable(Runnable p_runnable) {
    EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
    // The runnable is wrapped in an event posted to the system queue, so it runs later on the
    // event dispatch thread. Nothing is posted if no queue is available.
    if (queue != null)
      queue.postEvent(new SystemQueueEvent(new SystemQueueComponent(p_runnable)));
  }

  static final boolean isBlank(String p_aString) {
    // Null, empty and whitespace-only strings all count as blank.
    if (p_aString == null || p_aString.length() == 0) {
      return true;
    }
    for (int i = 0; i < p_aString.length(); i++) {
      if (!Character.isWhitespace(p_aString.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  public static final Image loadImage(Component p_receiver, String p_imageName) {
    // MediaTracker blocks the calling thread until the image finishes loading or fails. A load
    // error gives null. An interrupt ends the wait early and still returns the image.
    Image img = Toolkit.getDefaultToolkit().getImage(p_imageName);
    if (img == null)
      return img;
    MediaTracker tracker = new MediaTracker(p_receiver);
    tracker.addImage(img, 0);
    try {
      tracker.waitForID(0);
      if (tracker.isErrorAny())
        return null;
    } catch (InterruptedException ex) {
    }
    return img;
  }

  static final Image loadImage(Component p_receiver, URL p_imageURL) {
    // Same blocking wait as the name-based overload, done through waitForImage.
    Image image = Toolkit.getDefaultToolkit().getImage(p_imageURL);
    if (image != null) {
      return waitForImage(p_receiver, image);
    }
    return null;
  }

  public static void loadTextContent(URLConnection p_connection, CharBuffer p_targetbuffer) throws IOException {
    InputStream stream = p_connection.getInputStream();
    // Decodes with the platform default charset and appends in 1024-character chunks until end of
    // stream. Read errors propagate to the caller.
    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
    final int K_BUFFERSIZE = 1024;
    char[] buffer = new char[K_BUFFERSIZE];
    int charsRead = 0;
    while ((charsRead = reader.read(buffer, 0, K_BUFFERSIZE)) != -1) {
      p_targetbuffer.append(buffer, 0, charsRead);
    }
  }

  /**
   * Parses the integer in front of the first occurrence of p_char,
   * or returns null if p_char is missing or the text is no integer.
   */
  static final Integer parseIntBefore(String p_aString, char p_char) {
    Integer result = null;
    int pixIndex;
    // For "12px" and 'p' the result is 12. Surrounding spaces are trimmed before parsing, but "px"
    // with nothing before it gives null.
    if ((pixIndex = p_aString.indexOf(p_char)) != -1) {
      try {
        String intString = p_aString.substring(0, pixIndex).trim();
        result = new Integer(intString);
      } catch (NumberFormatException _ex) {
      }
    }
    return result;
  }

  /**
   * Strips the newline characters from an URL string.
   * @param p_aURLString an URL as a string
   * @return p_aURLString without any newline characters
   **/
  static String stripNewlines(String p_aURLString) {
    if (p_aURLString == null)
      return null;
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < p_aURLString.length(); i++) {
      // Only '\n' is removed; '\r' characters stay in the string.
      if (p_aURLString.charAt(i) != '\n')
        buffer.append(p_aURLString.charAt(i));
    }
    return buffer.toString();
  }

  /**
   * Strips quotes from an URL string.
   * @param p_aURLString an URL as a string
   * @return p_aURLString without any quotes
   **/
  static String stripQuotes(String p_aURLString) {
    if (p_aURLString == null)
      return null;
    StringBuffer buffer = new StringBuffer();
    // Every single and double quote is removed, not only the outer ones.
    for (int i = 0; i < p_aURLString.length(); i++)
      if (p_aURLString.charAt(i) != '\'' && p_aURLString.charAt(i) != '"')
        buffer.append(p_aURLString.charAt(i));
    return buffer.toString();
  }

  /**
   * Strips the trailing slashes from an URL string.
   */
  static final String stripTrailingSlashes(String p_aURLString) {
    // Removes every trailing slash, so "a//" becomes "a". A null argument throws a
    // NullPointerException.
    String result = p_aURLString;
    while (result.endsWith("/")) {
      result = result.substring(0, result.length() - 1);
    }
    return result;
  }

  //--- Form control state handling
  public static void resetComponent(Component p_comp) {
    // Each matching control returns to its initial data. Components of none of these types are
    // left as they are.
    if (p_comp instanceof HTextField)
      ((HTextField) p_comp).reset();
    else if (p_comp instanceof HChoice)
      ((HChoice) p_comp).reset();
    else if (p_comp instanceof HCheckbox)
      ((HCheckbox) p_comp).reset();
    else if (p_comp instanceof HList)
      ((HList) p_comp).reset();
    else if (p_comp instanceof FormSelect)
      ((FormSelect) p_comp).reset();
  }

  /**
  * Common helper function to get an attribute value.
  * 
  * @param p_isVertical
  *          <i>true</i> to get vertical align.
  * @param p_default
  *          a default value in case attribute is not defined properly.
  * @param p_attribute
  *          the attribute.
  * @param p_attributeTable
  *          the table of attributes.
  * @return the aligment value.
  */
  static final int alignmentFrom(boolean p_isVertical, int p_default, Object p_attribute,
      Hashtable p_attributeTable) {
    // Values are matched case-insensitively. Unknown, missing or absent-table values keep
    // p_default, and "center" and "middle" are accepted on both axes.
    int result = p_default;
    if (p_attributeTable != null) {
      String alignment = (String) p_attributeTable.get(p_attribute);
      if (alignment != null) {
        if (p_isVertical) {
          if (alignment.toLowerCase().equals("top"))
            result = View.TOP_VALIGN;
          else if (alignment.toLowerCase().equals("bottom"))
            result = View.BOTTOM_VALIGN;
          else if (alignment.toLowerCase().equals("middle")
            || alignment.toLowerCase().equals("center"))
            result = View.MIDDLE_VALIGN;
        } else {
          if (alignment.toLowerCase().equals("right"))
            result = View.RIGHT_ALIGN;
          else if (alignment.toLowerCase().equals("left"))
            result = View.LEFT_ALIGN;
          else if (alignment.toLowerCase().equals("center")
            || alignment.toLowerCase().equals("middle"))
            result = View.CENTER_ALIGN;
        }
      }
    }
    return result;
  }

  static final Color colorFrom(Color p_default, Object p_attribute, Hashtable p_attributeTable) {
    // A Color already stored in the table is used as is, and a string is parsed through
    // parseColorName. A missing key, null table or unparseable text yields p_default.
    Color result = null;
    if (p_attributeTable == null)
      result = p_default;
    else {
      Object attrValue = p_attributeTable.get(p_attribute);
      if (attrValue == null)
        return p_default;
      if (attrValue instanceof Color) {
        result = (Color) attrValue;
      } else {
        String colorString = (String) attrValue;
        if (colorString != null)
          result = parseColorName(colorString);
        if (result == null) {
          result = p_default;
        }
      }
    }
    return result;
  }

  protected static void setFieldAttributes(Tag p_tag, JTextField p_field) {
    // size has to be ensured in some way...
    p_field.setFont(new Font("Courier", Font.PLAIN, 12));
    // maxlength sets the column count only if it parses to a positive integer; otherwise 20
    // columns are used.
    int columnDefault = 20;
    String lengthString = (String) p_tag.getAttribute("maxlength");
    if (lengthString != null) {
      Integer maxlenval = getInteger(lengthString);
      if (maxlenval != null && maxlenval.intValue() > 0)
        columnDefault = maxlenval.intValue();
    }
    p_field.setColumns(columnDefault);
    String size = (String) p_tag.getAttribute("size");
    if (size != null) {
      Integer sizeval = getInteger(size);
      if (sizeval != null && sizeval.intValue() > 0) {
        int preferredWidth = 25;
        {
          FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(p_field.getFont());
          int charWidth = metrics.charWidth('W');
          // Width is size times the width of 'W'. For size=10 and an 8-pixel 'W' the preferred
          // width is 80, and the height is the font height plus 4.
          preferredWidth = sizeval.intValue() * charWidth;
        }
        Dimension dim = new Dimension(preferredWidth, Toolkit.getDefaultToolkit().getFontMetrics(
          p_field.getFont()).getHeight() + 4);
        p_field.setPreferredSize(dim);
      }
    }
    String value = (String) p_tag.getAttribute("value");
    if (value != null) {
      // The value is stored both as the initial data of an HTextField and as the shown text, so a
      // later reset can return to it.
      if (p_field instanceof HTextField)
        ((HTextField) p_field).setInitData(value);
      p_field.setText(value);
    }
  }

  static final int intFrom(int p_default, Object p_key, Hashtable p_table) {
    int result = p_default;
    if (p_table != null) {
      String intStr = (String) p_table.get(p_key);
      // Empty, non-numeric or negative values keep p_default; zero is accepted.
      if (intStr != null && intStr.length() > 0) {
        Integer intResult = getInteger(intStr);
        if (intResult != null && intResult.intValue() >= 0)
          result = intResult.intValue();
      }
    }
    return result;
  }

  static final float percentFrom(float p_default, Object p_key, Hashtable p_table) {
    float result = p_default;
    if (p_table != null) {
      String intStr = (String) p_table.get(p_key);
      if (intStr != null) {
        // Only text with a '%' counts, and only 1 to 100 is accepted. "50%" gives 0.5, while
        // "150%", "0%" or plain "50" keep p_default.
        int index = intStr.indexOf('%');
        if (index != -1) {
          Integer intResult = getInteger(intStr.substring(0, index));
          if (intResult != null && intResult.intValue() > 0 && intResult.intValue() <= 100)
            result = (float) (intResult.intValue()) / 100f;
        }
      }
    }
    return result;
  }

  /**
  * Extracts a URL from a Hashtable. The value is resolved against
  * <i>p_base</i>, or taken as an absolute URL if that is null.
  * Returns null if no URL was found.
  * 
  * @param p_base
  *          the base URL, may be null
  * @param p_key
  *          the key
  * @param p_table
  *          the attribute Table
  */
  static final URL urlFrom(URL p_base, Object p_key, Hashtable p_table) {
    URL url = null;
    // The table must not be null, since it is read before any check. An empty string gives null,
    // like a missing key.
    String urlString = (String) p_table.get(p_key);
    if (urlString != null) {
      if (urlString.length() > 0) {
        if (p_base != null)
          url = getURL(p_base, urlString);
        else
          url = getURL(urlString);
      }
    }
    return url;
  }

  /**
   * Parses a "#rrggbb" value or a color name.
   */
  static final Color parseColorName(String p_colorName) {
    // Null or empty input gives null, so callers such as colorFrom fall back to their default.
    if (p_colorName == null || p_colorName.length() == 0)
      return null;
    Color color = null;
    if (p_colorName.charAt(0) == '#') {
      color = parseColor(p_colorName);
    } else {
      // Named colors
      if (p_colorName.equals("orange")) {
        // The first three names are matched case-sensitively; the rest ignore case.
        color = Color.orange;
      } else if (p_colorName.equals("magenta")) {
        color = Color.magenta;
      } else if (p_colorName.equals("darkmagenta")) {
        color = Color.magenta.darker();
      } else if (p_colorName.equalsIgnoreCase("gold")) {
        color = Color.orange;
      } else if (p_colorName.equalsIgnoreCase("Black")) {
        color = parseColor("#000000");
      } else if (p_colorName.equalsIgnoreCase("Silver")) {
        color = parseColor("#C0C0C0");
      } else if (p_colorName.equalsIgnoreCase("Gray")) {
        color = parseColor("#808080");
      } else if (p_colorName.equalsIgnoreCase("White")) {
        color = parseColor("#FFFFFF");
      } else if (p_colorName.equalsIgnoreCase("Maroon")) {
        color = parseColor("#800000");
      } else if (p_colorName.equalsIgnoreCase("Red")) {
        color = parseColor("#FF0000");
      } else if (p_colorName.equalsIgnoreCase("Purple")) {
        color = parseColor("#800080");
      } else if (p_colorName.equalsIgnoreCase("Fuchsia")) {
        color = parseColor("#FF00FF");
      } else if (p_colorName.equalsIgnoreCase("Green")) {
        color = parseColor("#008000");
      } else if (p_colorName.equalsIgnoreCase("Lime")) {
        color = parseColor("#00FF00");
      } else if (p_colorName.equalsIgnoreCase("Olive")) {
        color = parseColor("#808000");
      } else if (p_colorName.equalsIgnoreCase("Yellow")) {
        color = parseColor("#FFFF00");
      } else if (p_colorName.equalsIgnoreCase("Navy")) {
        color = parseColor("#000080");
      } else if (p_colorName.equalsIgnoreCase("Blue")) {
        color = parseColor("#0000FF");
      } else if (p_colorName.equalsIgnoreCase("Teal")) {
        color = parseColor("#008080");
      } else if (p_colorName.equalsIgnoreCase("Aqua")) {
        color = parseColor("#00FFFF");
      } else {
        // Unknown names are tried as hex without a leading '#', so "ff8800" parses like "#ff8800".
        // Other words give null.
        color = parseColor(new StringBuffer("#").append(p_colorName).toString());
      }
    }
    return color;
  }

  /**
   * Tries to switch off automatic redirection on an HTTP connection.
   * The method is looked up by reflection, since the connection may not
   * provide it.
   * 
   * @param p_connection
   *          the current URLConnection.
   */
  public static void tryToStopFollowRedirects(URLConnection p_connection) {
    // Anything that is not an HTTP connection is left unchanged.
    if (!(p_connection instanceof HttpURLConnection)) {
      return;
    }
    Class clazz = p_connection.getClass();
    Class[] parameterTypes = new Class[1];
    Object[] parameterValues = new Object[1];
    parameterTypes[0] = Boolean.TYPE;
    parameterValues[0] = new Boolean(false);
    try {
      // Reflection finds the method only if this connection class exposes it. Any lookup or call
      // failure goes to debugOut and is otherwise ignored.
      Method method = clazz.getMethod("setInstanceFollowRedirects", parameterTypes);
      method.invoke(p_connection, parameterValues);
    } catch (Exception _ex) {
      debugOut("Cookies with redirection probably won't work");
    }
  }

  static Image waitForImage(Component pReceiver, Image p_image) {
    // Blocks until the image finishes or fails. On an error it returns null; on an interrupt it
    // returns the image, which may still be loading.
    MediaTracker tracker = new MediaTracker(pReceiver);
    tracker.addImage(p_image, 0);
    try {
      tracker.waitForID(0);
      if (tracker.isErrorAny())
        return null;
    } catch (InterruptedException ex) {
    }
    return p_image;
  }

}
