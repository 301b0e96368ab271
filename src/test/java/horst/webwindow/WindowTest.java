/*
 * Checks the window that scrolls the HTML pane. Context menus must open at the pointer, measured
 * in window coordinates after scrolling, for a Swing popup, a real right-click made with Robot,
 * and an AWT PopupMenu on a WebWindowBase in its own frame. Scroll-bar visibility must follow the
 * scrolling policy, whose values are also stored in the pane's properties. Scrolling must clamp to
 * the page's edges, and an HScrollPane not yet laid out must take the view's range into its bar.
 * The Robot steps need a real screen.
 */
package horst.webwindow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import horst.webwindow.scrollpane.HScrollPane;
import horst.webwindow.scrollpane.Viewport;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Scrollbar;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.net.URL;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class WindowTest
{
    /**
     * A hundred paragraphs make the page taller than the window, leaving room to scroll 300
     * pixels.
     */
    static final String LONG = "<p>first</p>" + "<p>line</p>".repeat(100);

    @Test
    void contextMenuShowsAtThePointerOfTheScrolledPage() throws Exception
    {
        try (Pages pages = new Pages())
        {
            JPopupMenu menu = new JPopupMenu();
            menu.add("Copy");
            SwingUtilities.invokeAndWait(() -> pages.window.setJPopupMenu(menu));
            pages.load(LONG);
            SwingUtilities.invokeAndWait(() -> pages.window.scrollTo(0, 300));
            // Scrolled 300 down, pane point 100,450 is 150 below the window's top, so the menu
            // must open at window + (100, 150).
            popupTrigger(pages.pane, 100, 450);
            Point window = pages.window.getLocationOnScreen();
            assertTrue(menu.isVisible());
            assertEquals(new Point(window.x + 100, window.y + 150), menu.getLocationOnScreen());

            // a real right-click opens it too, whichever event is this platform's trigger
            SwingUtilities.invokeAndWait(() -> menu.setVisible(false));
            Robot robot = new Robot();
            robot.mouseMove(window.x + 200, window.y + 250);
            robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
            // waitForIdle lets the native clicks arrive and Pages.idle lets the event queue handle
            // them before the menu is checked.
            robot.waitForIdle();
            Pages.idle();
            assertTrue(menu.isVisible());
            assertEquals(new Point(window.x + 200, window.y + 250), menu.getLocationOnScreen());

            // an AWT menu on the AWT window, the same way
            Point[] shown = new Point[1];
            // Overriding show records the coordinates instead of opening a native menu, so the
            // test needs no visible AWT popup.
            PopupMenu awtMenu = new PopupMenu()
            {
                public void show(Component origin, int x, int y)
                {
                    shown[0] = new Point(x, y);
                }
            };
            JFrame frame = new JFrame();
            WebWindowBase awt = new WebWindowBase(true);
            URL url = pages.write("awt.html", LONG);
            SwingUtilities.invokeAndWait(() -> {
                frame.getContentPane().add(awt);
                frame.setSize(400, 300);
                frame.setVisible(true);
                awt.setPopupMenu(awtMenu);
                try
                {
                    awt.getHTMLPane().loadPage(new StringReader(LONG), url);
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
                frame.validate();
                awt.scrollTo(0, 300);
            });
            popupTrigger(awt.getHTMLPane(), 50, 320);
            SwingUtilities.invokeAndWait(frame::dispose);
            // The trigger at pane y 320 with the page scrolled 300 gives 20 in the window, while x
            // stays 50.
            assertEquals(new Point(50, 20), shown[0]);
        }
    }

    @Test
    void scrollBarsFollowThePolicy() throws Exception
    {
        try (Pages pages = new Pages())
        {
            // Neither bar may appear even though the 1500 pixel table and the long page overflow
            // the window in both directions.
            SwingUtilities.invokeAndWait(() -> pages.window.setScrollingPolicy(
                HScrollPane.HORIZONTAL_NEVER_SHOWING, HScrollPane.VERTICAL_NEVER_SHOWING));
            pages.load("<table width=1500><tr><td>wide</td></tr></table>" + LONG);
            assertTrue(pages.pane.getWidth() > 800 && pages.pane.getHeight() > 600);
            assertEquals("[]", shownBars(pages));
            assertEquals("1 1", pages.pane.m_props.hPolicy + " " + pages.pane.m_props.vPolicy);

            SwingUtilities.invokeAndWait(() -> pages.window.setScrollingPolicy(
                HScrollPane.HORIZONTAL_ALWAYS_SHOWING, HScrollPane.VERTICAL_ALWAYS_SHOWING));
            pages.load("<p>short</p>");
            // With both bars always shown even for a short page, the sorted orientations are
            // Adjustable.HORIZONTAL (0) and VERTICAL (1).
            assertEquals("[0, 1]", shownBars(pages));
            assertEquals("0 0", pages.pane.m_props.hPolicy + " " + pages.pane.m_props.vPolicy);
        }
    }

    @Test
    void scrollingStopsAtTheEdgesOfThePage() throws Exception
    {
        try (Pages pages = new Pages())
        {
            pages.load(LONG);
            SwingUtilities.invokeAndWait(() -> pages.window.scrollTo(0, 100000));
            // The furthest scroll is the pane's height less the viewport's, and the vertical bar's
            // value must follow the viewport there.
            int end = pages.pane.getHeight() - pages.window.getViewport().getHeight();
            assertEquals(new Point(0, end), pages.window.getViewport().getViewPosition());
            assertEquals(end, bar(pages, Adjustable.VERTICAL).getValue());
            SwingUtilities.invokeAndWait(() -> pages.window.scrollTo(-50, -50));
            assertEquals(new Point(0, 0), pages.window.getViewport().getViewPosition());

            pages.load("<p>short</p>");
            SwingUtilities.invokeAndWait(() -> pages.window.scrollTo(0, 500));
            // A short page has no room to scroll, so any request leaves the view at 0,0.
            assertEquals(new Point(0, 0), pages.window.getViewport().getViewPosition());

            // the body colour fills the whole window right after the load, not only the page's box
            pages.load("<body bgcolor=#ccffcc><p>short</p>");
            Robot robot = new Robot();
            robot.waitForIdle();
            Point corner = pages.window.getViewport().getLocationOnScreen();
            // The pixel 700,500 inside the viewport lies well below the short page's text, where
            // only the filled window background can show.
            assertEquals(new Color(0xccffcc), robot.getPixelColor(corner.x + 700, corner.y + 500));
        }

        // an AWT pane not laid out yet: its bar still has its first range, 0 to 100
        Scrollbar bar = new Scrollbar(Scrollbar.VERTICAL);
        HScrollPane scroll = new HScrollPane(new Scrollbar(Scrollbar.HORIZONTAL), bar);
        Viewport viewport = new Viewport();
        viewport.setView(new JPanel());
        scroll.setViewport(viewport);
        viewport.getView().setSize(300, 2000);
        viewport.setSize(300, 300);
        // the row right below the window scrolls in, and the bar takes the view's range and thumb
        viewport.scrollRectToVisible(new Rectangle(0, 300, 10, 20));
        assertEquals(new Point(0, 20), viewport.getViewPosition());
        assertEquals("20 300 2000", bar.getValue() + " " + bar.getVisibleAmount() + " " + bar.getMaximum());
    }

    /** Releases the popup trigger (right button) at (x, y) on the pane. */
    static void popupTrigger(HTMLPane pane, int x, int y) throws Exception
    {
        // A synthetic release with the popup-trigger flag set and button 3, sent straight to the
        // pane on the event thread; Pages.idle then lets any menu it opens settle.
        SwingUtilities.invokeAndWait(() -> pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_RELEASED,
            System.currentTimeMillis(), 0, x, y, 1, true, MouseEvent.BUTTON3)));
        Pages.idle();
    }

    /** The orientations of the visible scroll bars. */
    static String shownBars(Pages pages)
    {
        return Arrays.toString(Arrays.stream(pages.window.getComponents())
            .filter(c -> c instanceof Adjustable && c.isVisible())
            .mapToInt(c -> ((Adjustable) c).getOrientation()).sorted().toArray());
    }

    static Adjustable bar(Pages pages, int orientation)
    {
        // get throws NoSuchElementException if the window has no bar of that orientation.
        return (Adjustable) Arrays.stream(pages.window.getComponents())
            .filter(c -> c instanceof Adjustable && ((Adjustable) c).getOrientation() == orientation)
            .findFirst().get();
    }
}
