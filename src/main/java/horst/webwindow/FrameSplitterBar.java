/*
 * Provides a draggable AWT splitter bar. While the mouse drags it, a separate dark top-level
 * Window follows the pointer as a preview. On release, the bar itself moves to the same clamped
 * position and its parent is laid out again. getDragWindow creates the preview lazily on the first
 * drag event and mouseReleased disposes it, so a non-null dragWindow is what tells mouseReleased
 * that a drag happened. Orientation 0 moves the bar along x and any other value along y. Both
 * handlers clamp the position against the components the parent FrameSetPanel returns from
 * getPreviousComponent and getNextComponent, and against the parent's own edges.
 */
package horst.webwindow;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingConstants;

public class FrameSplitterBar extends Component implements MouseListener {

   /**
    * 0 selects movement along x with a W_RESIZE cursor; every other value selects movement along
    * y.
    */
   int orientation = SwingConstants.HORIZONTAL;
   /**
    * Non-null only between the first MOUSE_DRAGGED event and the following release.
    */
   Window dragWindow;
   /**
    * When false, mouseEntered, mouseReleased and the drag handling all return before doing
    * anything.
    */
   boolean draggable = true;
   int barSize = 3;


   /**
    * enableEvents is needed so processMouseMotionEvent receives drag events even though no
    * MouseMotionListener is registered; the bar listens to its own button events itself.
    */
   public FrameSplitterBar(int orientation) {
      this.orientation = orientation;
      setBackground(SystemColor.control);
      setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
      this.enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
      addMouseListener(this);
   }

   public int getBarSize() {
      return barSize;
   }

   /**
    * The parents are walked up to the first Frame, which owns the preview; with no Frame ancestor
    * the preview has no owner.
    */
   Window getDragWindow() {
      if (dragWindow == null) {

         // find the enclosing frame, if there is one
         Component p = this;
         while ((p = p.getParent()) != null && !(p instanceof Frame));

         if (p != null) {
            dragWindow = new Window((Frame) p);
         } else {
            dragWindow = new Window((Frame) null);
         }
         dragWindow.setBackground(SystemColor.controlDkShadow);
      }
      return dragWindow;
   }

   public void mouseClicked(MouseEvent e) {
   }

   public void mouseEntered(MouseEvent e) {

      if (!draggable) return;

      if (orientation == SwingConstants.HORIZONTAL) {
         setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
      } else {
         setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
      }
   }

   public void mouseExited(MouseEvent e) {
   }

   public void mousePressed(MouseEvent e) {
   }

   /**
    * Only a drag creates dragWindow, so a plain click without movement leaves the bar where it is.
    */
   public void mouseReleased(MouseEvent e) {

      if (!draggable) return;

      if (dragWindow != null) {


         Component before = null;

         Component after = null;

         Rectangle r = getBounds();
         int x = 0;
         int y = 0;

         Container p = getParent();
         Dimension d = p.getSize();
         Insets insets = p.getInsets();
         Point pLoc = p.getLocationOnScreen();

         // Neighbour limits apply only inside a FrameSetPanel; under any other parent, only the
         // parent's edges bound the bar.
         if (p instanceof FrameSetPanel) {
            before = ((FrameSetPanel) p).getPreviousComponent(this);

            after = ((FrameSetPanel) p).getNextComponent(this);
         }

         if (orientation == SwingConstants.HORIZONTAL) {
            // Mouse event coordinates are relative to the bar, so adding the bar's screen x gives
            // the pointer's screen x.
            x = getLocationOnScreen().x + e.getX();

            if (before != null) {
               Point beforeLoc = before.getLocationOnScreen();
               // Example: if getPreviousComponent's component starts at screen x 100, a release at
               // 102 is pushed to 104.
               if (x <= beforeLoc.x + 3) {
                  x = beforeLoc.x + 3 + 1;
               }
            }
            if (after != null) {
               Point afterLoc = after.getLocationOnScreen();
               // Example: if getNextComponent's component starts at screen x 400, a release at 400 or
               // beyond becomes 397.
               if (x >= afterLoc.x) {
                  x = afterLoc.x - 3;
               }
            }

            // Keeps the bar between the parent's left inset and its right edge minus the bar
            // width; with the parent at screen x 50, width 600 and a bar 3 wide, the largest x is
            // 647.
            if (x < pLoc.x + insets.left) {
               x = pLoc.x + insets.left;
            } else if (x > (pLoc.x + d.width) - r.width) {
               x = (pLoc.x + d.width) - r.width;
            }

            // setBounds works in parent coordinates, so the screen position is made relative to
            // the parent here.
            x = x - pLoc.x;
            y = getBounds().y;
         } else {
            y = getLocationOnScreen().y + e.getY();

            if (before != null) {
               Point beforeLoc = before.getLocationOnScreen();
               if (y <= beforeLoc.y + 3) {
                  y = beforeLoc.y + 3 + 1;
               }
            }
            if (after != null) {
               Point afterLoc = after.getLocationOnScreen();
               if (y >= afterLoc.y) {
                  y = afterLoc.y - 3;
               }
            }

            if (y < pLoc.y + insets.top) {
               y = pLoc.y + insets.top;
            } else if (y > (pLoc.y + d.height) - r.height) {
               y = (pLoc.y + d.height) - r.height;
            }

            y = y - pLoc.y;

            x = getBounds().x;
         }
         // Width and height are kept from before the drag; only the coordinate along the drag axis
         // changes.
         setBounds(x, y, r.width, r.height);
         setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

         // Disposing and clearing the window means the next drag builds a fresh preview, and
         // validating the parent lays its children out again around the bar's new position.
         dragWindow.dispose();
         dragWindow = null;
         invalidate();
         p.invalidate();
         p.validate();

      }
   }

   /**
    * Fills the bar, then draws its top and left edges in UtilBase.lightShadow and its bottom and
    * right edges in UtilBase.darkShadow.
    */
   public void paint(Graphics g) {

      Dimension d = getSize();
      g.setColor(SystemColor.control);
      g.fillRect(0, 0, d.width, d.height);

      g.setColor(UtilBase.lightShadow);
      g.drawLine(0, 0, d.width - 1, 0);
      g.drawLine(0, 0, 0, d.height - 1);

      g.setColor(UtilBase.darkShadow);
      g.drawLine(0, d.height - 1, d.width - 1, d.height - 1);
      g.drawLine(d.width - 1, 0, d.width - 1, d.height - 1);
   }

   /**
    * Only MOUSE_DRAGGED moves the preview. Positions here are screen coordinates, because the
    * preview is a top-level Window rather than a child of the parent.
    */
   protected void processMouseMotionEvent(MouseEvent e) {

      super.processMouseEvent(e);

      if (!draggable) return;

      Rectangle r = getBounds();
      int x = 0;
      int y = 0;

      Container p = getParent();
      Dimension d = p.getSize();
      Insets insets = p.getInsets();
      Point pLoc = p.getLocationOnScreen();

      Component before = null;
      Component after = null;

      if (p instanceof FrameSetPanel) {
         before = ((FrameSetPanel) p).getPreviousComponent(this);
         after = ((FrameSetPanel) p).getNextComponent(this);
      }

      if (e.getID() == MouseEvent.MOUSE_DRAGGED) {

         Component preview = getDragWindow();

         if (orientation == SwingConstants.HORIZONTAL) {

            x = getLocationOnScreen().x + e.getX();
            y = getLocationOnScreen().y;

            if (before != null) {
               Point beforeLoc = before.getLocationOnScreen();
               if (x <= beforeLoc.x + 3) {
                  x = beforeLoc.x + 3 + 1;
               }
            }
            if (after != null) {
               Point afterLoc = after.getLocationOnScreen();
               if (x >= afterLoc.x) {
                  x = afterLoc.x - 3;
               }
            }

            if (x < pLoc.x + insets.left) {
               x = pLoc.x + insets.left;
            } else if (x > (pLoc.x + d.width) - r.width) {
               x = (pLoc.x + d.width) - r.width;
            }
            // In the x direction, the preview has exactly the bar's width and height.
            preview.setBounds(x, y, r.width, r.height);
         } else {

            x = getLocationOnScreen().x;
            y = getLocationOnScreen().y + e.getY();

            if (before != null) {
               Point beforeLoc = before.getLocationOnScreen();
               if (y <= beforeLoc.y + 3) {
                  y = beforeLoc.y + 3 + 1;
               }
            }
            if (after != null) {
               Point afterLoc = after.getLocationOnScreen();
               if (y >= afterLoc.y) {
                  y = afterLoc.y - 3;
               }
            }

            if (y < pLoc.y + insets.top) {
               y = pLoc.y + insets.top;
            } else if (y > (pLoc.y + d.height) - 3) {
               y = (pLoc.y + d.height) - 3;
            }

            preview.setBounds(x, y, d.width, 3);
         }

         // The window is shown on the first drag event only; later events just move it.
         if (!preview.isVisible()) {
            preview.setVisible(true);
         }
      }

   }

   public void setBarSize(int size) {
      barSize = size;
   }

   void setOrientation(int orientation) {
      this.orientation = orientation;
   }

   /**
    * Switching the flag also swaps the cursor, so a fixed bar no longer shows a resize cursor.
    */
   void setDraggable(boolean val) {
      this.draggable = val;
      if (draggable) {
         setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
      } else {
         setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
   }

   /**
    * Overloads Component.setSize with a single int that only stores barSize; it does not resize
    * the component.
    */
   void setSize(int size) {
      this.barSize = size;
   }
}
