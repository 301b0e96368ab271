/*
 * Tests link following, anchors and frame targets, image maps, hover feedback, find, text
 * selection, keyboard scrolling, Tab focus and zoomed hit-testing on an HTMLPane inside a
 * WebWindow. Each test drives the pane through the Pages helper. Events are dispatched
 * synchronously on the event thread with invokeAndWait. Page loads finish on the pane's loading
 * thread, so tests poll with Pages.waitFor and then run Pages.idle before asserting. A link
 * listener's boolean result decides whether a clicked link is followed, which lets tests record
 * links without leaving the page.
 */
package horst.webwindow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Links, image maps, hover, find, selection and keys, driven by mouse and key events to the pane. */
class InteractionTest
{
    /**
     * 120 paragraphs make a page far taller than the 600-pixel frame, so the window can scroll.
     */
    static final String LONG = "<p>filler</p>".repeat(120);

    @Test
    void linksFollowOnClickAndOnTabEnterUnlessAListenerSaysNo() throws Exception
    {
        try (Pages pages = new Pages())
        {
            URL b = pages.write("b.html", "<p>page b</p><a href=\"c.html\">to c</a>");
            pages.write("c.html", "<p>page c</p>");
            pages.load("<a href=\"b.html\">to b</a>");
            List<String> seen = new Vector<>();
            boolean[] allow = {false};
            // Vector.add always returns true, so the listener records every URL and its answer is
            // just allow[0]. False vetoes following the link.
            pages.pane.addLinkListener(e -> seen.add(e.getURL()) && allow[0]);

            Rectangle link = pages.boundsOf("to b");
            // The click lands two pixels inside the link's box so it hits the link's text view
            // rather than its edge.
            pages.mouse(MouseEvent.MOUSE_CLICKED, link.x + 2, link.y + 2);
            // The listener receives b's absolute URL, resolved against page.html.
            assertEquals(List.of(b.toString()), seen);
            // a load of b would have started before this one on the pane's one loading thread
            pages.load(pages.write("other.html", "<p>other</p>"));
            // Each status entry is an {id, arg} pair. Here the check is that no id 0 event carried
            // b's URL, so the vetoed click started no load of b.
            assertTrue(pages.status.stream().noneMatch(s -> s[0].equals(0) && s[1].toString().equals(b.toString())));

            // Reloading the linking page gives followAndWait a fresh document to see replaced.
            pages.load("<a href=\"b.html\">to b</a>");
            allow[0] = true;
            // With allow now true, the same click loads b, and seen gets b a second time.
            followAndWait(pages, "page b", () -> pages.mouse(MouseEvent.MOUSE_CLICKED, link.x + 2, link.y + 2));
            // On page b, Tab focuses its only link, "to c", and Enter follows it.
            followAndWait(pages, "page c", () -> {
                key(pages, KeyEvent.VK_TAB, 0);
                key(pages, KeyEvent.VK_ENTER, 0);
            });
            // seen holds b (vetoed), b (followed) and then c, so index 2 is the link followed from
            // the keyboard.
            assertTrue(seen.get(2).endsWith("c.html"));
        }
    }

    @Test
    void anchorLinksScrollAndTargetsLoadIntoTheNamedFrame() throws Exception
    {
        try (Pages pages = new Pages())
        {
            // Filler above the anchor puts it well below the first screen. Filler below it lets
            // the viewport scroll the anchor all the way to the top.
            URL url = pages.write("long.html", "<a href=\"#end\">down</a>" + LONG + "<a name=\"end\">end</a>" + LONG);
            pages.load(new URL(url, "#end"));
            // The anchor view's y is exactly the viewport position the fragment load must reach.
            int anchorY = pages.boundsOf("end").y;
            // the pane scrolls on its loading thread once the document is shown
            Pages.waitFor(() -> pages.window.getViewport().getViewPosition().y == anchorY);
            SwingUtilities.invokeAndWait(() -> pages.window.scrollToTop());
            Document doc = pages.pane.getDocument();
            Rectangle link = pages.boundsOf("down");
            // The click follows "#end" within the document already shown.
            pages.mouse(MouseEvent.MOUSE_CLICKED, link.x + 2, link.y + 2);
            Pages.idle();
            // The same Document object shows that a same-page anchor scrolls without reloading.
            assertSame(doc, pages.pane.getDocument());
            assertEquals(anchorY, pages.window.getViewport().getViewPosition().y);

            // The link's target names the other frame, so its page must replace the right frame,
            // not the left one.
            pages.write("left.html", "<a href=\"c.html\" target=\"right\">to c</a>");
            pages.write("right.html", "<p>right</p>");
            pages.write("c.html", "<p>page c</p>");
            pages.load("<frameset cols=\"50%,50%\"><frame src=\"left.html\" name=\"left\">"
                + "<frame src=\"right.html\" name=\"right\"></frameset>");
            // The frames load on their own. docText returns "" while a frame or its document is
            // still null, so the condition can be polled safely.
            Pages.waitFor(() -> docText(pages.pane.getFrame("left")).contains("to c")
                && docText(pages.pane.getFrame("right")).contains("right"));
            HTMLPane left = pages.pane.getFrame("left");
            HTMLPane right = pages.pane.getFrame("right");
            // The bounds are in the left frame's own coordinates, so the click goes to that
            // frame's pane, not the outer one.
            Rectangle r = Pages.viewOf(left, "to c").getBounds();
            mouse(left, MouseEvent.MOUSE_CLICKED, r.x + 2, r.y + 2);
            Pages.waitFor(() -> docText(right).contains("page c"));
            // The left frame keeps its document after loading into the right one.
            assertTrue(docText(left).contains("to c"));
        }
    }

    @Test
    void imageMapAreasFollowTheirHref() throws Exception
    {
        try (Pages pages = new Pages())
        {
            // Both pictures are blank 300x100 images; only their size matters to the area hit
            // tests.
            for (String name : new String[] {"map.png", "ismap.png"})
                ImageIO.write(new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB), "png", new File(pages.dir, name));
            pages.write("rect.html", "<p>rect page</p>");
            // The rect covers x 0 to 100, the circle is centred at (150,50) with radius 40, and
            // the triangle has corners (200,0), (300,0) and (200,100).
            pages.load("<img src=\"map.png\" usemap=\"#m\"><map name=\"m\">"
                + "<area shape=\"rect\" coords=\"0,0,100,100\" href=\"rect.html\">"
                + "<area shape=\"circle\" coords=\"150,50,40\" href=\"circle.html\">"
                + "<area shape=\"poly\" coords=\"200,0,300,0,200,100\" href=\"poly.html\"></map>"
                + "<br><a href=\"go\"><img src=\"ismap.png\" ismap></a>");
            List<String> seen = new Vector<>();
            // URLs are reduced to their file name. Only rect.html is allowed, so the other clicks
            // are recorded while the page stays.
            pages.pane.addLinkListener(e -> seen.add(e.getURL().replaceAll(".*/", "")) && e.getURL().endsWith("rect.html"));
            // The first image sits at the page's top-left margin, so imageBounds finds it.
            Rectangle img = imageBounds(pages.pane);
            int x = img.x, y = img.y;
            // inside the circle and the triangle, then in their bounding boxes but outside them
            for (int[] p : new int[][] {{150, 50}, {210, 10}, {112, 12}, {290, 90}})
                pages.mouse(MouseEvent.MOUSE_CLICKED, x + p[0], y + p[1]);
            // an ismap image sends the point in the picture to its link
            ImageView ismap = (ImageView) pages.pane.m_rootView.viewToModel(x + 1, y + img.height + 10).view;
            Rectangle r = ismap.getBounds();
            pages.mouse(MouseEvent.MOUSE_CLICKED, r.x + 30, r.y + 40);
            // The picture starts this many pixels inside the view, so the point reported to the
            // link is measured from the picture, not from the view.
            int inset = ismap.border + ismap.m_insets.left;
            // Only the circle and triangle hits were recorded, then the ismap click appended as
            // "?x,y". With an inset of 2, for example, it would be go?28,38.
            assertEquals(List.of("circle.html", "poly.html", "go?" + (30 - inset) + "," + (40 - inset)), seen);
            // (50,50) is inside the rect area, which the listener allows, so rect.html loads.
            followAndWait(pages, "rect page", () -> pages.mouse(MouseEvent.MOUSE_CLICKED, x + 50, y + 50));
        }
    }

    @Test
    void hoverShowsHandStatusAndTooltipAndLeavingClearsThem() throws Exception
    {
        try (Pages pages = new Pages())
        {
            ImageIO.write(new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB), "png", new File(pages.dir, "i.png"));
            pages.load("<img src=\"i.png\" alt=\"a picture\"><br><a href=\"b.html\">link</a>");
            Rectangle img = imageBounds(pages.pane);
            // Over the image, the tooltip is added to a container (non-null parent) and shows the
            // alt text.
            pages.mouse(MouseEvent.MOUSE_MOVED, img.x + 10, img.y + 10);
            assertNotNull(pages.pane.m_toolTip.getParent());
            assertEquals("a picture", pages.pane.m_toolTip.text);

            Rectangle link = pages.boundsOf("link");
            // Over the link, the cursor becomes a hand. The last status event, id 8, carries the
            // link's absolute URL, and the tooltip is removed again.
            pages.mouse(MouseEvent.MOUSE_MOVED, link.x + 2, link.y + 2);
            assertEquals(Cursor.HAND_CURSOR, pages.pane.getCursor().getType());
            assertEquals(new File(pages.dir, "b.html").toURI().toURL().toString(), lastStatus(pages));
            assertNull(pages.pane.m_toolTip.getParent());

            // 400 pixels right of the short link's start is empty space on that line. Leaving the
            // link restores the default cursor and sends status 8 with "".
            pages.mouse(MouseEvent.MOUSE_MOVED, link.x + 400, link.y + 2);
            assertEquals(Cursor.DEFAULT_CURSOR, pages.pane.getCursor().getType());
            assertEquals("", lastStatus(pages));
        }
    }

    @Test
    void findHighlightsAndScrollsToEachOccurrence() throws Exception
    {
        try (Pages pages = new Pages())
        {
            // Each needle follows 120 filler paragraphs, so neither match is visible from the top
            // and the second is far below the first.
            pages.load(LONG + "<p>needle one</p>" + LONG + "<p>needle two</p>");
            Document doc = pages.pane.getDocument();
            // find returns the match's model position, the same one findPosition gives searching
            // from -1, and selects it.
            int first = pages.window.find("needle");
            assertEquals(pages.pane.findPosition("needle", -1), first);
            assertEquals("needle", doc.getSelectedText());
            assertVisible(pages, first);
            int second = pages.window.findNext();
            assertTrue(second > first);
            // findNext moves the selection start to the later match.
            assertEquals(second, doc.selectionStart);
            assertVisible(pages, second);
            assertEquals(first, pages.window.findPrevious());
            assertVisible(pages, first);
            // A missing word gives -1.
            assertEquals(-1, pages.window.find("haystack"));
        }
    }

    @Test
    void draggingSelectsPaintedTextAndSelectAllTakesEverything() throws Exception
    {
        try (Pages pages = new Pages())
        {
            pages.load("<p>alpha beta gamma</p><p>other</p>");
            Rectangle text = pages.boundsOf("alpha");
            // Before any selection, no pure cyan pixel is painted in the sampled area. The
            // selection highlight is what produces cyan.
            assertEquals(0, cyanPixels(pages));
            // boundsOf gives the view holding "alpha", which spans the whole paragraph run, so
            // dragging to its right edge selects all three words. Drags carry the button-1-down
            // mask set by Pages.mouse.
            pages.mouse(MouseEvent.MOUSE_PRESSED, text.x + 1, text.y + 2);
            pages.mouse(MouseEvent.MOUSE_DRAGGED, text.x + text.width / 2, text.y + 2);
            pages.mouse(MouseEvent.MOUSE_DRAGGED, text.x + text.width - 1, text.y + 2);
            pages.mouse(MouseEvent.MOUSE_RELEASED, text.x + text.width - 1, text.y + 2);
            assertEquals("alpha beta gamma", pages.pane.getDocument().getSelectedText());
            // More than 100 cyan pixels is the threshold taken as the highlight being painted.
            assertTrue(cyanPixels(pages) > 100);

            // A press 100 pixels below the line, away from the dragged text, clears the selection,
            // so getSelectedText returns null.
            pages.mouse(MouseEvent.MOUSE_PRESSED, text.x + 1, text.y + 100);
            assertNull(pages.pane.getDocument().getSelectedText());
            pages.pane.getDocument().selectAll();
            // selectAll's selection equals the whole text buffer.
            assertEquals(pages.text(), pages.pane.getDocument().getSelectedText());
        }
    }

    @Test
    void keysScrollTheWindowAndTabMovesTheLinkFocus() throws Exception
    {
        try (Pages pages = new Pages())
        {
            pages.load("<a href=\"one.html\">one</a> <a href=\"two.html\">two</a>" + LONG);
            // One page step equals the viewport's height.
            int page = pages.window.getViewport().getViewRect().height;
            // bottom is the largest scroll position: pane height minus viewport height.
            int bottom = pages.pane.getHeight() - page;
            // Each step is {key, modifiers, expected y} and depends on the step before it. Down
            // moves 10. Page Down adds one page (10+page). Up subtracts 10 (page). Page Up reaches
            // 0. Ctrl+End goes to bottom and Ctrl+Home back to 0.
            int[][] steps = {{KeyEvent.VK_DOWN, 0, 10}, {KeyEvent.VK_PAGE_DOWN, 0, 10 + page},
                {KeyEvent.VK_UP, 0, page}, {KeyEvent.VK_PAGE_UP, 0, 0},
                {KeyEvent.VK_END, InputEvent.CTRL_DOWN_MASK, bottom}, {KeyEvent.VK_HOME, InputEvent.CTRL_DOWN_MASK, 0}};
            for (int[] step : steps)
            {
                key(pages, step[0], step[1]);
                // The key's name labels a failing step.
                assertEquals(step[2], pages.window.getViewport().getViewPosition().y, KeyEvent.getKeyText(step[0]));
            }

            // the first page a builder makes has no group left open before its first link
            View one = Pages.viewOf(pages.pane, "one"), two = Pages.viewOf(pages.pane, "two");
            // The first Tab focuses the first link, a second moves to the next, and Shift+Tab goes
            // back. Exactly one element is marked focused each time.
            key(pages, KeyEvent.VK_TAB, 0);
            assertTrue(one.m_elem.focused && !two.m_elem.focused);
            key(pages, KeyEvent.VK_TAB, 0);
            assertTrue(two.m_elem.focused && !one.m_elem.focused);
            key(pages, KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK);
            assertTrue(one.m_elem.focused && !two.m_elem.focused);
        }
    }

    @Test
    void zoomedPointsAndEventsFromControlsFindTheViewUnderThePointer() throws Exception
    {
        try (Pages pages = new Pages())
        {
            ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", new File(pages.dir, "i.png"));
            // The image input becomes a child component of the pane, taken here as its first
            // component.
            pages.load("<form>Send it: <input type=\"image\" src=\"i.png\" alt=\"send\"></form><a href=\"b.html\">link</a>");
            Component button = pages.pane.getComponent(0);
            // The move is sent to the button in its own coordinates. The pane must still find the
            // input's view and show its alt tooltip.
            SwingUtilities.invokeAndWait(() -> button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_MOVED,
                System.currentTimeMillis(), 0, 5, 5, 0, false)));
            assertEquals("send", pages.pane.m_toolTip.text);
            assertNotNull(pages.pane.m_toolTip.getParent());

            List<String> seen = new Vector<>();
            // "&& false" records each link but vetoes following it.
            pages.pane.addLinkListener(e -> seen.add(e.getURL()) && false);
            Rectangle link = pages.boundsOf("link");
            // The link's bounds were taken before zooming, so at zoom 2 its screen point is
            // doubled: 2*(x+2) = 2x+4.
            SwingUtilities.invokeAndWait(() -> pages.pane.setZoom(2));
            pages.mouse(MouseEvent.MOUSE_CLICKED, 2 * link.x + 4, 2 * link.y + 4);
            // Exactly one link event shows the zoomed point mapped back onto the link.
            assertEquals(1, seen.size());
        }
    }

    /**
     * Like Runnable but allowed to throw, so actions can call the invokeAndWait-based helpers.
     */
    interface Action
    {
        void run() throws Exception;
    }

    /**
     * Remembers the shown document, runs the action, waits until a different non-null document is
     * shown, and drains the event queue before checking its text. If the action never replaces the
     * document, waitFor fails after 200 polls of 50 ms, about 10 seconds.
     */
    private static void followAndWait(Pages pages, String text, Action action) throws Exception
    {
        Document before = pages.pane.getDocument();
        action.run();
        Pages.waitFor(() -> pages.pane.getDocument() != before && pages.pane.getDocument() != null);
        Pages.idle();
        assertTrue(pages.text().contains(text));
    }

    /**
     * Sends only KEY_PRESSED, synchronously on the event thread, with no typed or released event.
     */
    private static void key(Pages pages, int code, int modifiers) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> pages.pane.dispatchEvent(new KeyEvent(pages.pane, KeyEvent.KEY_PRESSED,
            System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED)));
    }

    /**
     * Like Pages.mouse, but for any pane, such as a frame's pane, and always without modifier
     * masks.
     */
    private static void mouse(HTMLPane pane, int id, int x, int y) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> pane.dispatchEvent(new MouseEvent(pane, id,
            System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    /**
     * Hit-tests one pixel inside the top and left margins, so the page must begin with an image.
     */
    private static Rectangle imageBounds(HTMLPane pane)
    {
        return pane.m_rootView.viewToModel(pane.m_props.leftMargin + 1, pane.m_props.topMargin + 1).view.getBounds();
    }

    private static String docText(HTMLPane pane)
    {
        return pane != null && pane.getDocument() != null ? pane.getDocument().getTextBuffer().toString() : "";
    }

    /**
     * Fails unless the newest status event has id 8; returns its argument. An empty list throws
     * instead.
     */
    private static Object lastStatus(Pages pages)
    {
        Object[] last = pages.status.get(pages.status.size() - 1);
        assertEquals(8, last[0]);
        return last[1];
    }

    private static void assertVisible(Pages pages, int pos)
    {
        // The whole box of the position must lie inside the visible rect, not just touch it.
        Rectangle r = pages.pane.m_rootView.modelToView(pos).getBounds();
        assertTrue(pages.window.getViewport().getViewRect().contains(r), "not in view: " + r);
    }

    /**
     * Paints only the pane's top-left 400x100 region into an image and counts pixels exactly equal
     * to Color.cyan.
     */
    private static int cyanPixels(Pages pages) throws Exception
    {
        BufferedImage image = new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> pages.pane.paint(image.getGraphics()));
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                n += image.getRGB(x, y) == Color.cyan.getRGB() ? 1 : 0;
        return n;
    }
}
