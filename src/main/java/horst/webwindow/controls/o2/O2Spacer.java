/*
 * Provides an empty AWT component that takes up a fixed preferred size in a layout and can be
 * filled with a solid colour. The colour is kept in its own field instead of Component's
 * background, so when it is null, paint draws nothing and whatever lies behind the spacer stays
 * visible.
 */
package horst.webwindow.controls.o2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

public class O2Spacer extends Component
{
  /**
   * Set through setPreferredSize; the colour-only constructor leaves it null.
   */
  Dimension preferredSize;
  Color background = null;

  public O2Spacer()
  {
    this(14, 14);
  }

  public O2Spacer(int width, int height)
  {
    setPreferredSize(width, height);
  }

  public O2Spacer(int width, int height, Color color)
  {
    setPreferredSize(width, height);
    background = color;
  }

  public O2Spacer(Color color)
  {
    background = color;
  }

  /**
   * Gives the spacer's own colour, null when none was given, instead of a colour inherited from
   * the parent.
   */
  public Color getBackground()
  {
    return background;
  }

  public Dimension getMinimumSize()
  {
    return getPreferredSize();
  }

  public Dimension getPreferredSize()
  {
    return preferredSize;
  }

  /**
   * Forces this component to repaint itself.
   */
  public void myRepaint()
  {
    Graphics g = getGraphics();
    paint(g);
    if (g != null) g.dispose();
  }

  // Here is the direct rendering code

  @Override
public void paint(Graphics g)
  {
    if (g == null || background == null) return;

    g.setColor(background);
    g.fillRect(0, 0, getSize().width, getSize().height);
  }

  public void setBackground(Color c)
  {
    background = c;
  }

  public void setPreferredSize(int width, int height)
  {
    // Negative sizes are clamped to zero.
    preferredSize = new Dimension(Math.max(0, width), Math.max(0, height));
  }

  /**
   * Paints directly without clearing the background first, to avoid flicker.
   */
  @Override
public void update(Graphics g)
  {
    paint(g);
  }
}
