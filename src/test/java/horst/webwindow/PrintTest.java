/*
 * Checks how an HTML pane prints. A static block registers a print-service lookup whose default
 * service writes PostScript into the in-memory buffer printed, so pages printed to the default
 * printer can be counted there. The first test drives the pane as a Printable through print, which
 * paints one page onto a white letter-sized image on the event thread. It compares footer pixels
 * and the table's printed width against a default PageFormat's imageable area, and checks that
 * printing leaves the screen layout width and pagination state as they were. The second test
 * paginates the screen layout and checks that no text line crosses a page break.
 */
package horst.webwindow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class PrintTest
{
    /**
     * The half-width red table gives a measurable run of red pixels near the top of page one, and
     * ten paragraphs of 300 words each make the document run to several pages.
     */
    static final String PAGE = "<table width=50% bgcolor=red><tr><td>&nbsp;</td></tr></table>"
        + ("<p>" + "word ".repeat(300) + "</p>").repeat(10);

    /** PostScript written by the print service. */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /**
     * Runs once, when the class loads and so before any test, so the lookup is registered before
     * printing asks for a default service; the [0] takes the first factory that turns pageable
     * output into PostScript.
     */
    static
    {
        // the default printer: a PostScript stream into printed
        PrintService service = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
            DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0].getPrintService(printed);
        // Only the default service is offered; every listing query returns an empty array, so code
        // that picks a printer from a list finds none and the default stream service is the one
        // used.
        PrintServiceLookup.registerServiceProvider(new PrintServiceLookup()
        {
            public PrintService getDefaultPrintService()
            {
                return service;
            }

            public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes)
            {
                return new PrintService[0];
            }

            public PrintService[] getPrintServices()
            {
                return new PrintService[0];
            }

            public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes)
            {
                return new MultiDocPrintService[0];
            }
        });
    }

    @Test
    void pagesArePrintedWithHeaderAndFooterShrunkToThePaperAndTheScreenLayoutReturns() throws Exception
    {
        try (Pages pages = new Pages())
        {
            pages.load(PAGE);
            HTMLRenderer pane = (HTMLRenderer) pages.pane;
            // Kept so the test can check that printing lays the page out for paper and then
            // restores the screen width.
            int screenWidth = pane.m_layoutWidth;

            // a program's own PrinterJob asks for pages until there is none
            int count = 0;
            // Page indices go up from 0 until print returns null, so count ends as the number of
            // pages the pane reports.
            while (print(pane, count) != null)
                count++;
            assertTrue(count > 1, count + " pages");
            assertFalse(pane.isPaginated());
            assertEquals(screenWidth, pane.m_layoutWidth);

            // This print goes to the default stream service; splitting the PostScript on the page
            // marker yields one more piece than there are pages, so "a%%Page: 1b%%Page: 2c" gives
            // 3 pieces and a count of 2.
            SwingUtilities.invokeAndWait(() -> pane.printPage(false, true, true, false, true));
            String ps = printed.toString(StandardCharsets.ISO_8859_1);
            count = ps.split("%%Page: ").length - 1;
            assertEquals(pane.printSpecs.lastPage, count);
            assertFalse(pane.isPaginated());
            assertTrue(pane.m_props.autoWrap);
            assertEquals(screenWidth, pane.m_layoutWidth);

            // with header and footer, "Page 1 of n" stands at the foot of the page printed without them
            BufferedImage withFooter = print(pane, 0);
            SwingUtilities.invokeAndWait(() -> pane.printPage(false, false, true, true, true));
            BufferedImage expected = print(pane, 0);
            PageFormat pf = new PageFormat();
            Graphics2D g = expected.createGraphics();
            g.setFont(pane.printSpecs.font);
            g.setColor(Color.black);
            FontMetrics metrics = g.getFontMetrics();
            String footer = "Page 1 of " + count;
            int x = (int) pf.getImageableX(), y = (int) (pf.getImageableY() + pf.getImageableHeight()) - metrics.getHeight();
            g.drawString(footer, x, y);
            // The box starts an ascent above the baseline, so it covers the glyphs drawn there.
            Rectangle area = new Rectangle(x, y - metrics.getAscent(), metrics.stringWidth(footer), metrics.getHeight());
            for (int i = area.x; i < area.getMaxX(); i++)
                for (int j = area.y; j < area.getMaxY(); j++)
                    assertEquals(expected.getRGB(i, j), withFooter.getRGB(i, j), "footer at " + i + "," + j);

            // auto-fit: the table half the layout wide prints half the paper's imageable width
            int red = 0;
            // Samples the row 3 points below the imageable top, which crosses the red table; a
            // default page is 468 wide in the imageable box, so about 234 red pixels are expected,
            // give or take 4.
            for (int i = 0; i < expected.getWidth(); i++)
                if (expected.getRGB(i, (int) pf.getImageableY() + 3) == Color.red.getRGB())
                    red++;
            assertEquals(pf.getImageableWidth() / 2, red, 4);

            // short lines are not enlarged: a sheet shows one slice as high as the paper's, and the slices cover the page once
            pages.load("<p>line</p>".repeat(100));
            // The pane's height after the load is the screen-layout height that the printed slices
            // must cover.
            int height = pane.getHeight(), sheets = 0;
            while (print(pane, sheets) != null)
                sheets++;
            assertEquals(pf.getImageableHeight(), pane.printSpecs.pageHeight, 1.0);
            // For example, a layout 2000 high needs ceil(2000 / 648) = 4 sheets, within one either
            // way.
            assertEquals(Math.ceil(height / pf.getImageableHeight()), sheets, 1.0);
        }
    }

    @Test
    void paginationKeepsTextOutOfThePageBreaksAndCountsThePages() throws Exception
    {
        try (Pages pages = new Pages())
        {
            pages.load("<p>line line</p>".repeat(40) + "<h1>line</h1>".repeat(20));
            HTMLPane pane = pages.pane;
            int[] count = new int[1];
            // The lambda cannot assign a local, so the page count comes back through a one-element
            // array once invokeAndWait returns.
            SwingUtilities.invokeAndWait(() -> count[0] = pane.paginate(700, 100));
            // pages 100 high, each followed by a break 40 high
            int step = 100 + pane.m_layoutInfo.pageBreakHeight, bottom = 0;
            // The loop treats -1 as "search from the start" and a negative result as "no more
            // matches", visiting each "line" in order.
            for (int pos = pane.findPosition("line", -1); pos >= 0; pos = pane.findPosition("line", pos))
            {
                Rectangle r = pane.m_rootView.modelToView(pos).getBounds();
                assertTrue(r.y % step + r.height <= 100, "line at " + r.y + " crosses a break");
                bottom = Math.max(bottom, r.y + r.height);
            }
            // The lowest text bottom falls on page bottom / step, counted from 0; a bottom of 650
            // with step 140 is on page 4, so 5 pages are expected.
            assertEquals(bottom / step + 1, count[0]);
        }
    }

    /** Prints page into a white image on the event thread as a PrinterJob would; null for no such page. */
    static BufferedImage print(HTMLRenderer pane, int page) throws Exception
    {
        // 612 by 792 is the default PageFormat's letter paper at one pixel per point, so the page
        // coordinates map onto pixels one to one.
        BufferedImage image = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        int[] result = new int[1];
        // Runs on the event thread like a PrinterJob's callbacks. Checked exceptions are wrapped
        // because a Runnable cannot throw them, and invokeAndWait then rethrows them as an
        // InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                result[0] = pane.print(g, new PageFormat(), page);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        // Any result other than PAGE_EXISTS, that is NO_SUCH_PAGE, gives null, which ends the page
        // loops above.
        return result[0] == Printable.PAGE_EXISTS ? image : null;
    }
}
