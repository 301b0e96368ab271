/*
 * Tests how an HTMLPane in a WebWindow loads content: file and HTTP URLs, readers with a base URL,
 * content-type refusals, plain text, images with sizing, caching and placeholders, history, meta
 * refresh and charsets, and release through dereference. Pages records every status event as an
 * {id, arg} pair, which fired searches. Pages.serve supplies HTTP responses through the JDK's
 * HttpServer. Since loadPage returns before loading finishes, drain queues a latch behind earlier
 * work on the pane's loader and then lets the event thread catch up.
 */
package horst.webwindow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import horst.webwindow.threads.ThreadPool;
import horst.webwindow.threads.ThreadPoolThread;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class LoadingTest
{
    @Test
    void embeddedWindowShowsThePageWithScrollBarsWhenLarger() throws Exception
    {
        try (Pages pages = new Pages())
        {
            // 101 paragraphs exceed the 600-pixel frame, so the pane grows taller and a vertical
            // scroll bar must show.
            pages.load("<p>first</p>" + "<p>line</p>".repeat(100));
            assertTrue(pages.text().contains("first"));
            Dimension size = pages.pane.getSize();
            assertTrue(size.height > 600, "pane height " + size.height);
            // Among the window's children, there must be a visible vertical Adjustable.
            assertTrue(Arrays.stream(pages.window.getComponents()).anyMatch(c -> c instanceof Adjustable
                && ((Adjustable) c).getOrientation() == Adjustable.VERTICAL && c.isVisible()));
            // The first text starts exactly at the left margin.
            assertEquals(0, pages.boundsOf("first").x - pages.pane.m_props.leftMargin);
        }
    }

    @Test
    void pageLoadsFromFileAndHttpUrlsAndAContentTypeVetoKeepsTheOldPage() throws Exception
    {
        try (Pages pages = new Pages())
        {
            URL file = pages.load("<p>from file</p>");
            assertTrue(pages.text().contains("from file"));
            assertTrue(pages.pane.m_rootView.m_children.length > 0);
            // A finished load fires status ids 0 and 1 with the page's URL.
            assertTrue(fired(pages, 0, file) && fired(pages, 1, file));

            // The body is sent as ISO-8859-1 bytes with the given Content-Type header.
            URL http = pages.serve("/page", html("<p>from http</p>", "text/html"));
            pages.load(http);
            assertTrue(pages.text().contains("from http"));
            assertTrue(fired(pages, 0, http) && fired(pages, 1, http));

            Document shown = pages.pane.getDocument();
            // This listener answers false only for id 7. That refuses the next load, so the HTTP
            // page stays shown.
            pages.pane.addStatusListener((id, arg) -> id != 7);
            pages.pane.loadPage(pages.write("other.html", "<p>other</p>"));
            // loadPage does not wait, so drain makes sure the refused load has run its course
            // before the checks.
            drain(pages);
            assertSame(shown, pages.pane.getDocument());
            assertTrue(pages.text().contains("from http"));
        }
    }

    @Test
    void unknownContentTypeIsHtmlARefusedOneOrAMissingFileKeepsTheOldPageWithStatus8() throws Exception
    {
        try (Pages pages = new Pages())
        {
            // An unknown file extension is still parsed as HTML.
            pages.load(pages.write("page.xyz", "<p>old</p>"));
            assertTrue(pages.text().contains("old"));
            Document shown = pages.pane.getDocument();
            // The server sends application/zip. The load is refused with status 8 and the old
            // document is kept.
            pages.pane.loadPage(pages.serve("/zip", html("PK", "application/zip")));
            drain(pages);
            assertTrue(fired(pages, 8, null));
            assertSame(shown, pages.pane.getDocument());

            // Clearing the list ensures the next status 8 comes from the missing file.
            pages.status.clear();
            pages.pane.loadPage(new URL(pages.dir.toURI().toURL(), "missing.html"));
            drain(pages);
            assertTrue(fired(pages, 8, null));
            assertSame(shown, pages.pane.getDocument());
        }
    }

    @Test
    void pageFromAReaderResolvesRelativeUrlsAgainstTheGivenUrl() throws Exception
    {
        try (Pages pages = new Pages())
        {
            // The page itself comes from the reader, so only the image must exist under sub.
            URL base = new URL(pages.dir.toURI().toURL(), "sub/page.html");
            new File(pages.dir, "sub").mkdir();
            png(new File(pages.dir, "sub/rel.png"));
            pages.pane.loadPage(new StringReader("<p><a href=next.html>link</a> read<img src=rel.png></p>"), base);
            Pages.idle();
            assertTrue(pages.text().contains("read"));
            assertTrue(fired(pages, 1, base));
            ImageView img = images(pages.pane.m_rootView).get(0);
            assertEquals(new URL(base, "rel.png"), img.imageUrl);
            // 30x20 is the red PNG's own size, so the image was found relative to sub/.
            assertEquals(new Dimension(30, 20), img.getBounds().getSize());
            Rectangle link = pages.boundsOf("link");
            pages.mouse(MouseEvent.MOUSE_MOVED, link.x + 2, link.y + 2);
            // Hovering the link reports next.html resolved against base, inside sub/.
            assertTrue(fired(pages, 8, new URL(base, "next.html").toString()));
        }
    }

    @Test
    void imagesShowAtTheirOrTheGivenSizeAreCachedByUrlAndBareImageAndTextUrlsShow() throws Exception
    {
        try (Pages pages = new Pages())
        {
            File png = png(new File(pages.dir, "a.png"));
            pages.load("<img src=a.png><img src=a.png width=50 height=40 border=3><img src=a.png align=right>");
            List<ImageView> imgs = images(pages.pane.m_rootView);
            Rectangle plain = imgs.get(0).getBounds(), sized = imgs.get(1).getBounds();
            assertEquals(new Dimension(30, 20), plain.getSize());
            // The given 50x40 plus a 3-pixel border on each side gives 56x46.
            assertEquals(new Dimension(56, 46), sized.getSize());
            Rectangle right = imgs.get(2).getBounds();
            // The right-aligned view is 4 pixels wider than its 30-pixel picture, and its right
            // edge meets the pane's right edge.
            assertEquals(new Dimension(34, 20), right.getSize());
            assertEquals(pages.pane.getWidth(), right.x + right.width);
            BufferedImage shot = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
            SwingUtilities.invokeAndWait(() -> pages.pane.paint(shot.getGraphics()));
            assertEquals(Color.red.getRGB(), shot.getRGB(plain.x + 15, plain.y + 10));
            // The centre of the scaled image is still red, so the picture was stretched to 50x40.
            // The border pixel at (1,1) is black.
            assertEquals(Color.red.getRGB(), shot.getRGB(sized.x + 28, sized.y + 23));
            assertEquals(Color.black.getRGB(), shot.getRGB(sized.x + 1, sized.y + 1));
            // The cache is static and keyed by the image URL's string.
            assertTrue(HTMLPane.m_imageCache.containsImage(png.toURI().toURL().toString()));
            Image first = imgs.get(0).image;
            pages.load("<p>again<img src=a.png>");
            // A later page with the same image gets the very same Image object from the cache.
            assertSame(first, images(pages.pane.m_rootView).get(0).image);

            // A bare image URL served as image/gif is shown at its natural size.
            pages.load(pages.serve("/pic", exchange -> send(exchange, "image/gif", red("gif"))));
            assertEquals(new Dimension(30, 20), images(pages.pane.m_rootView).get(0).getBounds().getSize());
            int[] hits = {0};
            // hits counts requests to this URL. Two pages use it, but only one request may reach
            // the server.
            URL served = pages.serve("/red.png", exchange -> { hits[0]++; send(exchange, "image/png", red("png")); });
            pages.load("<img src=" + served + ">");
            pages.load("<p>next<img src=" + served + ">");
            Rectangle again = images(pages.pane.m_rootView).get(0).getBounds();
            SwingUtilities.invokeAndWait(() -> pages.pane.paint(shot.getGraphics()));
            assertEquals(1, hits[0]);
            // The cached image still paints red on the second page.
            assertEquals(Color.red.getRGB(), shot.getRGB(again.x + 15, again.y + 10));
            pages.load(pages.serve("/t.txt", html("a < b & c", "text/plain")));
            // text/plain is shown literally, so "<" and "&" are not taken as markup.
            assertTrue(pages.text().contains("a < b & c"));
        }
    }

    @Test
    void withImagesOffPlaceholdersShowTheBrokenIconAndAltText() throws Exception
    {
        try (Pages pages = new Pages())
        {
            png(new File(pages.dir, "b.png"));
            pages.pane.setLoadImages(false);
            pages.load("<img src=b.png alt=Missing><img src=b.png width=80 height=50 alt=Gone>");
            List<ImageView> imgs = images(pages.pane.m_rootView);
            // The placeholder is 15 pixels high and 15 plus the alt text's width in altFont.
            int alt = Toolkit.getDefaultToolkit().getFontMetrics(ImageView.altFont).stringWidth("Missing");
            assertEquals(new Dimension(15 + alt, 15), imgs.get(0).getBounds().getSize());
            Rectangle sized = imgs.get(1).getBounds();
            assertEquals(new Dimension(80, 50), sized.getSize());
            // A given size is kept, and no image is loaded.
            assertNull(imgs.get(1).image);
            BufferedImage shot = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
            SwingUtilities.invokeAndWait(() -> pages.pane.paint(shot.getGraphics()));
            // A red pixel near the placeholder's top-left, where the broken icon sits.
            assertEquals(Color.red.getRGB(), shot.getRGB(sized.x + 10, sized.y + 10));
            // Black pixels to the right of the icon show the alt text was drawn.
            assertTrue(IntStream.range(sized.x + 26, sized.x + 78).anyMatch(x -> IntStream.range(sized.y + 2, sized.y + 48)
                .anyMatch(y -> shot.getRGB(x, y) == Color.black.getRGB())), "alt text");
        }
    }

    @Test
    void historyRecordsVisitedUrlsAndGoesBackAndForwardInOrder() throws Exception
    {
        try (Pages pages = new Pages())
        {
            URL a = pages.write("a.html", "<p>a"), b = pages.write("b.html", "<p>b"), c = pages.write("c.html", "<p>c");
            // Every load here passes true, and afterwards history holds exactly these three URLs
            // in order.
            for (URL url : new URL[] {a, b, c})
            {
                Document before = pages.pane.getDocument();
                pages.pane.loadPage(url, true);
                // Waiting for each new document keeps the three loads in order.
                Pages.waitFor(() -> pages.pane.getDocument() != before);
            }
            drain(pages);
            HistoryManager history = pages.pane.getHistoryManager();
            assertEquals(Arrays.asList(a, b, c), history.getURLS());
            assertEquals(b, history.back());
            assertEquals(a, history.back());
            // back walks b, then a, then null at the start; forward then walks b, then c, then
            // null at the end.
            assertNull(history.back());
            assertEquals(b, history.forward());
            assertEquals(c, history.forward());
            assertNull(history.forward());
        }
    }

    @Test
    void addingAfterGoingBackDropsTheForwardEntries() throws Exception
    {
        // A standalone HistoryManager, with no pane involved.
        HistoryManager history = new HistoryManager();
        URL a = new URL("http://h/a"), b = new URL("http://h/b"), c = new URL("http://h/c"), d = new URL("http://h/d");
        history.add(a);
        history.add(b);
        history.add(c);
        history.back();
        history.back();
        // After two backs the current entry is a, so adding d drops b and c.
        history.add(d);
        assertEquals(Arrays.asList(a, d), history.getURLS());
        assertFalse(history.canMoveForward());
        assertEquals(a, history.back());
    }

    @Test
    void metaRefreshLoadsItsUrlAndAMetaCharsetRereadsThePage() throws Exception
    {
        try (Pages pages = new Pages())
        {
            pages.write("next.html", "<p>refreshed");
            // A refresh with zero delay loads a second document after the first, hence the wait
            // for its text.
            pages.load("<meta http-equiv=refresh content=\"0; url=next.html\"><p>first");
            Pages.waitFor(() -> pages.pane.getDocument() != null && pages.text().contains("refreshed"));
            pages.write("Next.html", "<p>upper");
            // The same refresh with "URL=" in capitals must also be followed.
            pages.load("<meta http-equiv=refresh content=\"0; URL=Next.html\"><p>first");
            Pages.waitFor(() -> pages.pane.getDocument() != null && pages.text().contains("upper"));

            // The server declares text/html with no charset, while the meta tag and the bytes are
            // UTF-8. The page must be reread for "Grüße" to decode.
            String text = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"><p>Gr\u00fc\u00dfe";
            pages.load(pages.serve("/utf8", exchange -> send(exchange, "text/html", text.getBytes(StandardCharsets.UTF_8))));
            assertTrue(pages.text().contains("Gr\u00fc\u00dfe"), pages.text());
            File file = new File(pages.dir, "utf8.html");
            // The short <meta charset> form, read from a file rather than over HTTP.
            Files.write(file.toPath(), "<meta charset=utf-8><p>\u00e9t\u00e9".getBytes(StandardCharsets.UTF_8));
            pages.load(file.toURI().toURL());
            assertTrue(pages.text().contains("\u00e9t\u00e9"), pages.text());
        }
    }

    @Test
    void dereferenceLetsGoOfListenersLoaderThreadAndDocument() throws Exception
    {
        try (Pages pages = new Pages())
        {
            pages.load("<p>page</p>");
            Thread[] loader = new Thread[1];
            // A task run on the loader captures that thread so the test can check that it ends.
            pages.pane.m_loader.run(() -> loader[0] = Thread.currentThread());
            drain(pages);
            HTMLPane pane = pages.pane;
            SwingUtilities.invokeAndWait(() -> pages.window.dereference());
            loader[0].join(5000);
            assertFalse(loader[0].isAlive());
            assertNull(pane.getDocument());
            assertNull(pages.window.getHTMLPane());
            // dereference removes the pane's mouse and mouse-motion listeners.
            assertEquals(0, pane.getMouseListeners().length + pane.getMouseMotionListeners().length);
            int events = pages.status.size();
            // After dereference, status events no longer reach the recording listener.
            pane.fireStatusEvent(8, "after");
            assertEquals(events, pages.status.size());
        }

        // a pool lets go of every idle thread, not only one
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // The pool's threads are found by comparing thread sets taken before and after creating
        // it.
        ThreadPool pool = new ThreadPool(3);
        List<Thread> threads = Thread.getAllStackTraces().keySet().stream()
            .filter(t -> t instanceof ThreadPoolThread && !before.contains(t)).collect(Collectors.toList());
        assertEquals(3, threads.size());
        // Waiting until all three are idle means dereference has to end waiting threads, not busy
        // ones.
        Pages.waitFor(() -> threads.stream().allMatch(t -> t.getState() == Thread.State.WAITING));
        pool.dereference();
        for (Thread t : threads)
            t.join(5000);
        assertTrue(threads.stream().noneMatch(Thread::isAlive));
    }

    /** Waits until the pane's loading thread has run everything queued so far. */
    private static void drain(Pages pages) throws Exception
    {
        // The loader runs the latch's task only after what was queued before it; 10 seconds is the
        // limit.
        CountDownLatch done = new CountDownLatch(1);
        pages.pane.m_loader.run(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Event-thread work posted by those tasks then runs too.
        Pages.idle();
    }

    /** Whether a status event id was fired with arg (any arg when null). */
    private static boolean fired(Pages pages, int id, Object arg)
    {
        // e[0] is a boxed Integer, so equals compares it with id by value.
        return pages.status.stream().anyMatch(e -> e[0].equals(id) && (arg == null || arg.equals(e[1])));
    }

    /** The image views under view, in tree order. */
    private static List<ImageView> images(View view)
    {
        List<ImageView> found = new ArrayList<>();
        if (view instanceof ImageView)
            found.add((ImageView) view);
        // A view with null children is a leaf.
        for (int i = 0; view.m_children != null && i < view.m_children.length; i++)
            found.addAll(images(view.m_children[i]));
        return found;
    }

    /** A red 30x20 image in format. */
    private static byte[] red(String format) throws IOException
    {
        BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, 30, 20);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private static File png(File file) throws IOException
    {
        // The file holds the red 30x20 PNG from red.
        Files.write(file.toPath(), red("png"));
        return file;
    }

    private static HttpHandler html(String body, String type)
    {
        return exchange -> send(exchange, type, body.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The length is the exact body size, and close ends the exchange.
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
