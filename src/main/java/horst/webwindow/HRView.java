/*
 * Lays out and paints a horizontal rule as a leaf block view. initFromAtts reads thickness,
 * shading, width and alignment from the element's attributes once, at construction. layout then
 * fixes the view's bounds, and paint draws the rule inside those bounds, either as a flat dark bar
 * or through UtilBase.drawBevel.
 */
package horst.webwindow;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Hashtable;

public class HRView extends BlockView {
   int size;
   int padding;
   int pixelWidth;
   boolean noShade;
   float percentWidth;

   public HRView(Element elem, View parent, Document document,
                 TextAtts defaultAtts, HTMLPane pane) {
      super(elem, parent, document, defaultAtts, pane);
      initFromAtts();
   }

   /**
    * Axis 0 gives the thickness plus padding on both sides plus the top and bottom insets, the
    * same height layout uses; size 1, padding 1 and insets 2 and 2 give 7. Other axes give the
    * pixel width when one is set, otherwise the thickness plus padding.
    */
   protected int getPreferredSpan(int axis) {
      if (axis == Y_AXIS) {
         return size + 2 * padding + m_insets.top + m_insets.bottom;
      }

      if (pixelWidth > 0) {
         return pixelWidth;
      }

      return size + 2 * padding;
   }

   protected void initFromAtts() {
      Hashtable attrs = m_elem.getAttributes();

      // Padding and the 2-pixel top and bottom insets are fixed values, not read from attributes.
      padding = 1;
      setInsets(2, 0, 2, 0);

      if (attrs != null) {
         noShade = attrs.containsKey("noshade");
      }

      size = UtilBase.intFrom(1, "size", attrs);
      // The width attribute is read twice, into percentWidth and pixelWidth; paint uses the
      // percentage whenever it lies in (0, 1].
      percentWidth = UtilBase.percentFrom(-1f, "width", attrs);
      m_alignment = UtilBase.alignmentFrom(false, CENTER_ALIGN, "align", attrs);

      pixelWidth = UtilBase.intFrom(-1, "width", attrs);
   }

   protected boolean isContainerView() {
      return false;
   }

   protected Rectangle layout(int parentX, int parentY, int parentW,
                              LayoutInfo layoutInfo) {
      // Width is the parent width less both margins, never below zero, and a pixel width leaves
      // it so, for paint to align the rule in it. Example: parentW 500 with margins 10 and 10
      // gives 480, with or without pixelWidth 300.
      int newW = Math.max(0, parentW - layoutInfo.leftMargin - layoutInfo.rightMargin);

      m_bounds = new Rectangle(parentX, parentY, newW,
              size + 2 * padding + m_insets.top + m_insets.bottom);

      return m_bounds;
   }

   public void paint(Graphics g, Rectangle allocation) {
      Color oldc = g.getColor();
      Color c = Color.lightGray;
      g.setColor(c);

      int x = m_bounds.x;
      int y = m_bounds.y + m_insets.top;
      int w = m_bounds.width - 2 * padding;
      int h = size + 1;

      // Example: bounds width 480 and padding 1 give w 478, percentWidth 0.5 gives 239, and
      // centering then adds (480 - 2 - 239) / 2 = 119 to x.
      if (percentWidth > 0 && percentWidth <= 1) {
         w = (int) (percentWidth * w);
      } else if (pixelWidth > 0) {
         w = pixelWidth;
      }

      // Stops a large pixel width from drawing past the view's bounds, as a full-width rule.
      if (w > m_bounds.width - 2 * padding) {
         w = m_bounds.width - 2 * padding;
      }

      // 1 = centered, 2 = right aligned
      if (m_alignment == CENTER_ALIGN) {
         x += (m_bounds.width - 2 * padding - w) / 2;
      } else if (m_alignment == RIGHT_ALIGN) {
         x += m_bounds.width - 2 * padding - w;
      }

      // The flat bar is exactly size high. The shaded branch passes a rectangle one pixel larger
      // in each direction than w by h, where h is already size + 1.
      if (noShade) {
         g.setColor(c.darker());
         g.fillRect(x, y, w, size);
      } else {
         UtilBase.drawBevel(g, new Rectangle(x, y, w + 1, h + 1));
      }

      g.setColor(oldc);
   }

}
