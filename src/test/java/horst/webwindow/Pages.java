package horst.webwindow;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Test helper: a WebWindow in a shown 800x600 JFrame, as a program embeds it, with pages written
 * to a temporary directory, loads waited for, status events recorded and mouse events dispatched
 * to the pane.
 */
class Pages implements AutoCloseable
{
    JFrame frame;
    WebWindow window;
    HTMLPane pane;
    final List<Object[]> status = new Vector<>();
    final File dir;
    HttpServer server;

    Pages() throws Exception
    {
        dir = Files.createTempDirectory("pages").toFile();
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame("test");
            window = new WebWindow(true);
            frame.getContentPane().add(window);
            frame.setSize(800, 600);
            frame.setVisible(true);
        });
        pane = window.getHTMLPane();
        pane.addStatusListener((id, arg) -> status.add(new Object[] {id, arg}));
    }

    /** Writes html as the file name in the test directory and returns its URL. */
    URL write(String name, String html) throws IOException
    {
        File file = new File(dir, name);
        Files.write(file.toPath(), html.getBytes(StandardCharsets.ISO_8859_1));
        return file.toURI().toURL();
    }

    /** Loads html as page.html and waits until it is shown. */
    URL load(String html) throws Exception
    {
        URL url = write("page.html", html);
        load(url);
        return url;
    }

    /** Loads url and waits until its document replaced the one shown. */
    void load(URL url) throws Exception
    {
        Document before = pane.getDocument();
        pane.loadPage(url);
        waitFor(() -> pane.getDocument() != null && pane.getDocument() != before);
        idle();
    }

    /** The document text shown. */
    String text()
    {
        return pane.getDocument().getTextBuffer().toString();
    }

    /** The bounds of the view that shows the first occurrence of text. */
    Rectangle boundsOf(String text)
    {
        return viewOf(pane, text).getBounds();
    }

    /** The view of pane that shows the first occurrence of text. */
    static View viewOf(HTMLPane pane, String text)
    {
        int pos = pane.findPosition(text, -1);
        assertTrue(pos >= 0, text + " is not on the page");
        return pane.m_rootView.modelToView(pos);
    }

    /** Sends a mouse event of the given id to the pane at (x, y), in pane coordinates. */
    void mouse(int id, int x, int y) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> pane.dispatchEvent(new MouseEvent(pane, id,
            System.currentTimeMillis(), id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0,
            x, y, 1, false, MouseEvent.BUTTON1)));
    }

    /** Serves handler at path on 127.0.0.1 and returns the URL of path. */
    URL serve(String path, HttpHandler handler) throws Exception
    {
        if (server == null)
        {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.start();
        }
        server.createContext(path, handler);
        return new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    /** Waits until the event queue has run everything posted so far. */
    static void idle() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {});
        SwingUtilities.invokeAndWait(() -> {});
    }

    static void waitFor(BooleanSupplier condition) throws Exception
    {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    public void close() throws Exception
    {
        if (server != null)
            server.stop(0);
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }
}
