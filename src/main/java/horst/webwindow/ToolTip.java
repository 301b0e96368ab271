/*
 * A lightweight Swing component that shows one line of text in a bordered box, placed by screen
 * coordinates. show sizes it to the text, climbs from the target component's parent to a top-level
 * JRootPane's layered pane (popup layer) or to a Window, converts the screen point into that
 * container's coordinates and adds itself there. hideTip removes it and repaints the area it
 * covered. paint calls text.length(), so the text has to be set before the tip is shown.
 */
package horst.webwindow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class ToolTip
    extends JComponent {
  String text;
  Font font = new Font("Arial", Font.PLAIN, 12);

  public ToolTip() {
    setForeground(Color.black);
    setBackground(Color.cyan);
  }

  /**
   * Requires a Window among cont and its ancestors, and otherwise throws Error. The window found
   * serves only as that check; the point is converted relative to cont itself.
   */
  Point convertScreenLocation(Container cont, int x, int y) {
    Component comp = cont;
    Window parentwin = null;
    while (comp != null) {
      if (comp instanceof Window) {
        parentwin = (Window) comp;
        break;
      }
      comp = comp.getParent();
    }
    if (parentwin != null) {
      Point p = new Point(x, y);
      SwingUtilities.convertPointFromScreen(p, cont);
      return p;
    }
    else
      throw new Error("convertScreenLocationToParent: no window ancestor found");
  }

  public Dimension getMinimumSize() {
    return this.getPreferredSize();
  }

  /**
   * Adds 2 pixels of padding on each side of the text.
   */
  public Dimension getPreferredSize() {
    FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
    return new Dimension(fm.stringWidth(text) + 4, fm.getHeight() + 4);
  }

  /**
   * The bounds are read before removal so that the parent repaints exactly the vacated area.
   */
  public void hideTip() {
    super.setVisible(false);
    Container p = getParent();
    Rectangle r = getBounds();
    if (p != null) {
      p.remove(this);
      p.repaint(r.x, r.y, r.width, r.height);
    }
  }

  public void paint(Graphics g) {
    Dimension size = getSize();
    g.setColor(getBackground());
    g.fillRect(0, 0, size.width, size.height);
    g.setColor(getBackground().darker());
    g.drawRect(0, 0, size.width - 1, size.height - 1);
    g.setFont(font);
    g.setColor(getForeground());
    FontMetrics fm = g.getFontMetrics();
    if (text.length() > 0)
      g.drawString(text, 2, 2 + fm.getAscent());
  }

  /**
   * Does nothing while the tip is not attached to a parent.
   */
  public void setLocationOnScreen(int x, int y) {
    Container p = getParent();
    if (p != null) {
      Point pp = convertScreenLocation(p, x, y);
      setLocation(pp.x, pp.y);
    }
  }

  /**
   * Lays the tip out again, but its size changes only when show is next called.
   */
  public void setText(String text) {
    this.text = text;
    invalidate();
    validate();
  }

  /**
   * A null component, or one outside any window, ends in the Error from convertScreenLocation.
   */
  public void show(Component forComponent, int x, int y) {
    setSize(getPreferredSize());
    Container forContainer = null;
    if (forComponent != null)
      forContainer = forComponent.getParent();
    Container forCont = forContainer;
    while (forCont != null) {
      if (forCont instanceof JRootPane) {
        // Root panes of internal frames are skipped, so the tip goes to the outer window's layered
        // pane and can extend past the internal frame.
        if (! (forCont.getParent() instanceof JInternalFrame)) {
          forContainer = ( (JRootPane) forCont).getLayeredPane();
          Component comp = forContainer.getParent();
          while (comp != null && ! (comp instanceof Window)) {
            comp = comp.getParent();
          }
          break;
        }
      }
      else if (forCont instanceof Window) {
        forContainer = forCont;
        break;
      }
      forCont = forCont.getParent();
    }
    Point np = convertScreenLocation(forContainer, x, y);
    setLocation(np.x, np.y);
    if (forContainer instanceof JLayeredPane) {
      ( (JLayeredPane) forContainer).add(this, JLayeredPane.POPUP_LAYER, 0);
    }
    else {
      forContainer.add(this);
    }
    super.setVisible(true);
  }
}
