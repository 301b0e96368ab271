/*
 * Tests frames, applets and the project's class loader. loadFrames writes a page per frame into
 * pages.dir, loads a frameset and gathers the HTMLPanes depth-first in component order, so f[i]
 * matches the i-th frame tag in the source. sizes reads the size of each frame's WebWindow, drag
 * moves a splitter bar with synthetic mouse events, and layOut runs FrameSetLayout on a bare
 * container. compile puts classes into dir/classes, which the applet pages reach through
 * codebase=classes and the jar test packs into a jar.
 */
package horst.webwindow;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import horst.webwindow.classloaders.URLClassLoader;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;

import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

class FramesTest
{
    /**
     * The applet reports through showStatus, so its init and start appear among the pane's status
     * 8 messages.
     */
    static final String HELLO = "package demo; public class Hello extends java.applet.Applet {"
        + " public void init() { showStatus(\"init \" + getParameter(\"greeting\")); }"
        + " public void start() { showStatus(\"start \" + getWidth() + \"x\" + getHeight()); } }";

    @Test
    void eachFrameShowsItsPageInItsOwnWindowAtItsSizeAndBarsResize() throws Exception
    {
        try (Pages pages = new Pages())
        {
            // The nested rows frameset holds f2 and f3, and depth-first collection keeps the order
            // f0 to f3.
            HTMLPane[] f = loadFrames(pages, "<frameset cols=\"200,25%,*\"><frame src=f0.html name=left>"
                + "<frame src=f1.html name=mid><frameset rows=\"1*,2*\"><frame src=f2.html name=top>"
                + "<frame src=f3.html name=bottom></frameset></frameset>", 4);
            for (int i = 0; i < 4; i++)
            {
                assertEquals("page" + i, f[i].getDocument().getTextBuffer().toString().trim());
                assertNotSame(pages.window, f[i].getWebWindow());
            }
            // 798 wide less two 3-pixel bars gives 200, 25% of 792 and the rest; 600 high less one
            // bar gives 1* and 2*
            assertArrayEquals(new int[] {200, 198, 394, 394}, sizes(f, true));
            // Worked through: 600 less one 3-pixel bar is 597, and 1* and 2* split that into 199
            // and 398.
            assertArrayEquals(new int[] {600, 600, 199, 398}, sizes(f, false));

            // Within a frameset panel, windows and bars alternate, so component 1 is the bar right
            // of f0 and component 3 the next bar.
            Container cols = f[0].getWebWindow().getParent();
            // Dragging 100 right moves the border between f0 and f1: 200 becomes 300 and 198
            // becomes 98, while f2 and f3 keep 394.
            drag(cols.getComponent(1), 100, 0);
            // Dragging the rows bar 50 down turns 199 and 398 into 249 and 348.
            drag(f[2].getWebWindow().getParent().getComponent(1), 0, 50);
            assertArrayEquals(new int[] {300, 98, 394, 394}, sizes(f, true));
            assertArrayEquals(new int[] {600, 600, 249, 348}, sizes(f, false));
            // a bar stops 3 pixels before the next bar
            drag(cols.getComponent(1), 500, 0);
            // The next bar sits at 200 + 3 + 198 = 401, so f0 can grow to 401 - 3 = 398 and no
            // further.
            assertEquals(398, f[0].getWebWindow().getWidth());
            assertEquals(401, cols.getComponent(3).getX());

            // a size list shorter than the frames: the frame past its end still shows its page
            f = loadFrames(pages, "<frameset cols=\"50%\"><frame src=f0.html><frame src=f1.html></frameset>", 2);
            assertEquals("page1", f[1].getDocument().getTextBuffer().toString().trim());
            // Two frames leave one bar: 798 - 3 = 795 pixels in all.
            assertEquals(795, Arrays.stream(sizes(f, true)).sum());
        }
    }

    @Test
    void aLinkWithATargetLoadsIntoThatFrame() throws Exception
    {
        try (Pages pages = new Pages())
        {
            pages.write("f0.html", "<a href=next.html target=right>go</a>");
            pages.write("next.html", "<p>next</p>");
            HTMLPane[] f = loadFrames(pages, "<frameset cols=\"*,*\"><frame src=f0.html name=left>"
                + "<frameset rows=\"*,*\"><frame src=f1.html name=right><frame src=f2.html></frameset></frameset>", 3);
            assertSame(f[1], f[0].getFrame("right"));
            assertSame(f[2], f[2].getFrame("_self"));
            // The nested frameset is not a pane, so the parent of f2 is the outer pane.
            assertSame(pages.pane, f[2].getFrame("_parent"));
            assertSame(pages.pane, f[1].getFrame("_top"));
            assertNull(f[0].getFrame("nowhere"));

            // The link's screen box comes from the text position of "go"; the click lands 2 pixels
            // inside it.
            Rectangle link = f[0].m_rootView.modelToView(f[0].findPosition("go", -1)).getBounds();
            SwingUtilities.invokeAndWait(() -> f[0].dispatchEvent(new MouseEvent(f[0], MouseEvent.MOUSE_CLICKED,
                0, 0, link.x + 2, link.y + 2, 1, false, MouseEvent.BUTTON1)));
            Pages.waitFor(() -> f[1].getDocument() != null && f[1].getDocument().getTextBuffer().toString().contains("next"));
            // The link's own frame keeps its page while the target frame loads.
            assertTrue(f[0].getDocument().getTextBuffer().toString().contains("go"));
        }
    }

    @Test
    void frameborderZeroLeavesOutTheBarsAndAStarColsGivesWayToRows() throws Exception
    {
        try (Pages pages = new Pages())
        {
            HTMLPane[] f = loadFrames(pages, "<frameset cols=\"*\" rows=\"1*,3*\" frameborder=0>"
                + "<frame src=f0.html><frame src=f1.html></frameset>", 2);
            // With both cols and rows given, rows decide: 600 split 1:3 is 150 and 450, with
            // nothing taken for bars because frameborder=0.
            assertArrayEquals(new int[] {150, 450}, sizes(f, false));
            Container panel = f[0].getWebWindow().getParent();
            assertFalse(Arrays.stream(panel.getComponents()).anyMatch(c -> c instanceof FrameSplitterBar));

            // narrowed below the pixel frame, the star frame gets nothing and the pixel frame the rest
            HTMLPane[] narrow = loadFrames(pages, "<frameset cols=\"600,*\" frameborder=0><frame src=f0.html><frame src=f1.html></frameset>", 2);
            // Without bars the 798 pixels give 600 to the pixel frame and the remaining 198 to the
            // star frame.
            assertArrayEquals(new int[] {600, 198}, sizes(narrow, true));
            SwingUtilities.invokeAndWait(() -> pages.frame.setSize(500, 600));
            Pages.waitFor(() -> narrow[0].getWebWindow().getParent().getWidth() < 500);
            Pages.idle();
            // After narrowing, the star frame gets 0 and the pixel frame takes the whole width
            // that is left.
            assertArrayEquals(new int[] {498, 0}, sizes(narrow, true));
        }
    }

    /**
     * Widths in a 400-pixel row: two 100-pixel frames share the 200 spare pixels; 300 pixels plus
     * 50 percent (200) is 100 too wide, and the percent frame alone loses it; 300 plus 200 pixels
     * is also 100 too wide, and each pixel frame loses 50.
     */
    @Test
    void layoutSharesSparePixelsAndTakesOverflowFromPercentFramesFirst()
    {
        // no wildcard: the spare pixels are shared out
        assertArrayEquals(new int[] {200, 200}, layOut(constraint(0, 100), constraint(0, 100)));
        // too wide: the percent frame gives way before the pixel frame
        assertArrayEquals(new int[] {300, 100}, layOut(constraint(0, 300), constraint(1, 50)));
        // pixel frames alone shrink in turn
        assertArrayEquals(new int[] {250, 150}, layOut(constraint(0, 300), constraint(0, 200)));
    }

    @Test
    void appletLoadsThroughTheURLClassLoaderRunsAndTalksToItsContext() throws Exception
    {
        try (Pages pages = new Pages())
        {
            compile(pages.dir, HELLO);
            String html = "<p>x</p><applet code=demo.Hello.class codebase=classes width=120 height=80>"
                + "<param name=greeting value=hello></applet>";
            pages.load(html);
            // Before setLoadApplets(true) the applet tag adds no component to the pane.
            assertEquals(0, pages.pane.getComponentCount());
            pages.pane.setLoadApplets(true);
            pages.load(html);
            Applet applet = (Applet) pages.pane.getComponent(0);
            // The applet's class comes from the project's URLClassLoader, not from the test's
            // class path.
            assertTrue(applet.getClass().getClassLoader() instanceof URLClassLoader);
            // The three messages are the loading notice, init with the greeting parameter, and
            // start with the tag's 120 by 80 size.
            Pages.waitFor(() -> messages(pages).size() == 3);
            assertEquals(List.of("Loading applet demo.Hello...", "init hello", "start 120x80"), messages(pages));
            assertTrue(applet.isShowing());
            AppletContext context = applet.getAppletContext();
            // The context is the AppletView that holds the applet, and the applet fills its
            // bounds, placed below the "x" paragraph.
            Rectangle view = ((AppletView) context).getBounds();
            assertEquals(new Rectangle(view.x, view.y, 120, 80), applet.getBounds());
            assertTrue(view.y >= pages.boundsOf("x").y + pages.boundsOf("x").height);
            assertEquals(List.of(applet), Collections.list(context.getApplets()));
            context.showStatus("said");
            assertEquals("said", messages(pages).get(3));
            // showDocument loads the URL that pages.write returns into the pane.
            context.showDocument(pages.write("next.html", "<p>next</p>"));
            Pages.waitFor(() -> pages.pane.getDocument() != null && pages.text().contains("next"));
        }
    }

    @Test
    void codeBaseIsTheDirectoryTheCodebaseNames() throws Exception
    {
        try (Pages pages = new Pages())
        {
            compile(pages.dir, HELLO);
            URL dir = pages.dir.toURI().toURL();
            pages.pane.setLoadApplets(true);
            // Three forms of codebase: a relative path with a trailing slash, none, and an
            // absolute URL without a trailing slash.
            pages.load("<applet code=demo.Hello codebase=classes/></applet><applet code=demo.Hello></applet>"
                + "<applet code=demo.Hello codebase=\"" + new URL(dir, "classes") + "\"></applet>");
            Pages.waitFor(() -> pages.pane.getComponentCount() == 3);
            URL classes = new URL(dir, "classes/");
            List<URL> bases = Arrays.stream(pages.pane.getComponents()).map(c -> ((Applet) c).getCodeBase())
                .collect(Collectors.toList());
            // Each code base ends up as a directory URL with a trailing slash, and no codebase
            // gives the page's own directory.
            assertEquals(List.of(classes, dir, classes), bases);
        }
    }

    @Test
    void urlClassLoaderDefinesPackagedClassesFromAJar() throws Exception
    {
        File dir = Files.createTempDirectory("jar").toFile();
        compile(dir, "package demo; public class Base {}", "package demo; public class Sub extends Base {}");
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "demo.jar"))))
        {
            // the subclass comes first, so its superclass is read from the jar while it is defined
            for (String name : new String[] {"demo/Sub.class", "demo/Base.class"})
            {
                jar.putNextEntry(new ZipEntry(name));
                jar.write(Files.readAllBytes(new File(dir, "classes/" + name).toPath()));
            }
        }
        URLClassLoader loader = new URLClassLoader();
        // The first argument is the base URL as a string, and the jar name is resolved against it.
        loader.loadJAR(dir.toURI().toURL().toString(), "demo.jar");
        Class sub = loader.loadClass("demo.Sub");
        assertSame(loader, sub.getClassLoader());
        // The superclass comes from the same loader, so loading it by name returns the very Class
        // that Sub extends.
        assertSame(loader.loadClass("demo.Base"), sub.getSuperclass());
    }

    /** Writes the pages f0.html... (unless there) and the frameset, and waits for count frames. */
    private static HTMLPane[] loadFrames(Pages pages, String frameset, int count) throws Exception
    {
        // Existing files are kept, so a test can write its own f0.html before calling this.
        for (int i = 0; i < count; i++)
            if (!new File(pages.dir, "f" + i + ".html").exists())
                pages.write("f" + i + ".html", "<p>page" + i + "</p>");
        pages.load(frameset);
        List<HTMLPane> panes = new ArrayList<>();
        collectPanes(pages.pane, panes);
        assertEquals(count, panes.size());
        // Frames load their pages on their own, so the wait holds until every pane has a document.
        Pages.waitFor(() -> panes.stream().allMatch(p -> p.getDocument() != null));
        Pages.idle();
        return panes.toArray(new HTMLPane[0]);
    }

    private static void collectPanes(Container c, List<HTMLPane> panes)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof HTMLPane)
                panes.add((HTMLPane) child);
            else if (child instanceof Container)
                collectPanes((Container) child, panes);
        }
    }

    private static int[] sizes(HTMLPane[] frames, boolean width)
    {
        return Arrays.stream(frames).mapToInt(p -> width ? p.getWebWindow().getWidth() : p.getWebWindow().getHeight()).toArray();
    }

    /** Drags the splitter bar by (dx, dy) and lets go. */
    private static void drag(Component bar, int dx, int dy) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            // The drag is given in the bar's own coordinates and is followed by a release at the
            // same spot; no press event is sent.
            bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, dx, dy, 1, false, 1));
            bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_RELEASED, 0, 0, dx, dy, 1, false, 1));
        });
        Pages.idle();
    }

    private static FrameConstraint constraint(int type, int value)
    {
        FrameConstraint c = new FrameConstraint();
        c.type = type;
        c.pixels = value;
        // Both fields come from the one value, so constraint(1, 50) means 50 percent, or 0.5.
        c.percent = value / 100f;
        return c;
    }

    /** The widths FrameSetLayout gives frames with these constraints in a 400-pixel row. */
    private static int[] layOut(FrameConstraint... constraints)
    {
        FrameSetLayout layout = new FrameSetLayout();
        // A plain Container without a window is enough, since layoutContainer is called directly
        // with the size set here.
        Container row = new Container();
        row.setSize(400, 100);
        for (FrameConstraint c : constraints)
            layout.setConstraint(row.add(new Component() {}), c);
        layout.layoutContainer(row);
        return Arrays.stream(row.getComponents()).mapToInt(Component::getWidth).toArray();
    }

    /** The status 8 messages so far. */
    private static List<Object> messages(Pages pages)
    {
        // Status entries are [code, message] arrays; only code 8 entries are kept.
        return pages.status.stream().filter(s -> (Integer) s[0] == 8).map(s -> s[1]).collect(Collectors.toList());
    }

    /** Compiles the sources (package demo) into dir/classes. */
    private static void compile(File dir, String... sources) throws Exception
    {
        File src = new File(dir, "src");
        src.mkdirs();
        // Three fixed options come first, then one path per source.
        String[] args = new String[sources.length + 3];
        // This turns off javac's removal warnings, which the applet API triggers.
        args[0] = "-Xlint:-removal";
        args[1] = "-d";
        args[2] = new File(dir, "classes").getPath();
        for (int i = 0; i < sources.length; i++)
        {
            // The file is named after its public class, as javac requires: "public class Sub
            // extends Base {}" goes to Sub.java.
            File file = new File(src, sources[i].replaceAll("(?s).*public class (\\w+).*", "$1") + ".java");
            Files.writeString(file.toPath(), sources[i]);
            args[i + 3] = file.getPath();
        }
        // run returns 0 on success; the null streams make javac use the standard input, output and
        // error.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
    }
}
