/*
 * Checks layout and painting of the HTML pane. Each test loads markup through a Pages fixture and
 * then does one of three things: it finds the TextView holding a word and checks its font, colour
 * and flags; it compares the bounds of words, list items, table cells and rules; or it paints the
 * pane into an image and samples pixels. Helpers climb the m_parent links from a text view to its
 * enclosing ListItemView or TableCell, or search the m_children tree depth first for the first
 * view of a class. Painting runs on the event thread through invokeAndWait.
 */
package horst.webwindow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.stream.IntStream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class RenderingTest
{
    @Test
    void textFormattingTagsSetFontsColoursAndPlaces() throws Exception
    {
        try (Pages pages = new Pages())
        {
            pages.load("<body bgcolor=\"#ffffcc\" text=\"navy\" link=\"purple\"><h1>Head1</h1><h2>Head2</h2>"
                + "<p>plain <b>bold</b> <i>ital</i> <u>under</u> <tt>tele</tt> <big>big</big> <small>small</small>"
                + " x<sub>sub</sub> y<sup>sup</sup></p><font size=\"5\" color=\"red\" face=\"Arial\">fontrun</font>"
                + " <a href=\"x.html\">link</a><br>after&nbsp;br &amp; &lt;ent&gt; &eacute;<hr>"
                + "<pre>pre  line1\nline2</pre><blockquote>quoted</blockquote><center>centred</center>"
                + "<div align=\"right\">righted</div></body>");
            // Sizes are checked as offsets from the pane's base font size; with a base of 12, h1
            // is 18, h2 16, big 13, small 11 and the size 5 font 20.
            int size = pages.pane.m_props.font.getSize();
            assertFont(pages, "Head1", "Serif", Font.BOLD, size + 6);
            assertFont(pages, "Head2", "Serif", Font.BOLD, size + 4);
            assertFont(pages, "bold", "Serif", Font.BOLD, size);
            assertFont(pages, "ital", "Serif", Font.ITALIC, size);
            // tt and pre text expect a fixed 12 point Monospaced font rather than an offset from
            // the base size.
            assertFont(pages, "tele", "Monospaced", Font.PLAIN, 12);
            assertFont(pages, "big", "Serif", Font.PLAIN, size + 1);
            assertFont(pages, "small", "Serif", Font.PLAIN, size - 1);
            assertFont(pages, "fontrun", "SansSerif", Font.PLAIN, size + 8);
            assertFont(pages, "line2", "Monospaced", Font.PLAIN, 12);
            // </pre> gives the font back
            assertFont(pages, "quoted", "Serif", Font.PLAIN, size);
            assertTrue(view(pages, "under").underlined && view(pages, "link").underlined);
            assertTrue(view(pages, "sub").subscript && view(pages, "sup").superscript);
            assertEquals(Color.red, view(pages, "fontrun").color);
            // The body's text and link attributes use the HTML colour names navy (0x000080) and
            // purple (0x800080).
            assertEquals(new Color(0x000080), view(pages, "plain").color);
            assertEquals(new Color(0x800080), view(pages, "link").color);

            // The entities decode to &, < > and e acute, and "after" and "br" are both present
            // even though the nbsp joins them.
            assertTrue(pages.text().contains("after") && pages.text().contains("br & <ent> \u00e9"));
            assertTrue(pages.text().contains("pre  line1"));
            Rectangle plain = pages.boundsOf("plain"), link = pages.boundsOf("link"), after = pages.boundsOf("after");
            // Each later block starts lower than the one before, so p, the font run and the link
            // are not on the heading's line.
            assertTrue(plain.y > pages.boundsOf("Head2").y && link.y > plain.y, "p is a block of its own");
            Rectangle br = pages.boundsOf("br &"), line1 = pages.boundsOf("pre  line1");
            assertTrue(after.y > link.y && br.x > after.x + after.width, "br ends the line, nbsp keeps a gap");
            assertTrue(pages.boundsOf("line2").y > line1.y);
            // the body's 5 pixel insets inside the layout width
            int left = pages.pane.m_props.leftMargin + 5, right = left + pages.pane.m_layoutWidth - 10;
            HRView hr = find(pages.pane.m_rootView, HRView.class);
            assertTrue(hr.getBounds().y > br.y && hr.getBounds().y < line1.y);
            assertEquals(left, hr.getBounds().x);
            assertEquals(right, hr.getBounds().x + hr.getBounds().width);
            // blockquote indents its content 20 pixels from the body's left edge.
            assertEquals(left + 20, pages.boundsOf("quoted").x);
            Rectangle centred = pages.boundsOf("centred");
            // A centred box has its midpoint at the middle of the content width, so 2x + width =
            // left + right, allowing 1 for an odd leftover pixel.
            assertEquals(left + right, 2 * centred.x + centred.width, 1.0);
            Rectangle righted = pages.boundsOf("righted");
            assertEquals(right, righted.x + righted.width);
            // The pixel just above the centred line and one in from the right edge is outside any
            // text, so it shows the body's bgcolor; the mask drops the alpha byte getRGB returns.
            assertEquals(0xffffcc, paint(pages).getRGB(right - 1, centred.y - 1) & 0xffffff);

            // a rule of pixel width is centred, or right aligned, in the width there is
            pages.load("<body><hr width=200><hr width=300 align=right>");
            Rectangle rule = find(pages.pane.m_rootView, HRView.class).getBounds();
            BufferedImage image = paint(pages);
            // -1 is opaque white, so these arrays hold the x of every non-white pixel on a row
            // crossing the first rule (y + 2) and the second (y + 9).
            int[] first = IntStream.range(0, image.getWidth()).filter(x -> image.getRGB(x, rule.y + 2) != -1).toArray();
            int[] second = IntStream.range(0, image.getWidth()).filter(x -> image.getRGB(x, rule.y + 9) != -1).toArray();
            assertEquals(left + right, first[0] + first[first.length - 1], 2.0);
            // The right-aligned 300 pixel rule ends at the content's right edge, with its last
            // drawn column 2 pixels inside it.
            assertEquals(right - 2, second[second.length - 1], 1.0);

            // a superscript wrapped into pieces keeps its small font in each piece
            pages.load("<table><tr><td width=80>x<sup>alpha beta gamma delta</sup></table>");
            // The 80 pixel cell forces the superscript onto several lines, and the first and last
            // words lie in different pieces.
            for (String word : new String[] {"alpha", "delta"})
            {
                Font script = view(pages, word).scriptFont;
                assertTrue(script != null && script.getSize() < view(pages, "x").font.getSize(), word);
            }
            // spaces skipped at a line start come off the run's length too; an empty run cannot split
            pages.load("one<br>&emsp;&emsp;abc <b>def</b>");
            TextView abc = view(pages, "abc");
            assertEquals("abc ", new String(abc.getText()));
            // A run of length 0 starting at the same position has nothing to break at, so it must
            // refuse a split even with 100 pixels available.
            assertFalse(new TextView(abc.m_elem, abc, abc.startPos, 0, pages.pane).canSplit(100));
            // a word tied by an nbsp to the next goes along to the next line, once and in order
            pages.load("aa <b>bb</b>&nbsp;cc");
            Rectangle aa = pages.boundsOf("aa"), bb = pages.boundsOf("bb");
            // The two widths come from the unconstrained layout, since the array is built before
            // the loop reassigns aa and bb: one just holds "aa bb", the other reaches up to the
            // start of cc. Either way cc does not fit, so the nbsp carries bb down with it.
            for (int width : new int[] {bb.x + bb.width - aa.x, pages.boundsOf("cc").x - aa.x})
            {
                // cellpadding and cellspacing 0 with one extra pixel make the cell's text width
                // match the measured width.
                pages.load("<table cellpadding=0 cellspacing=0 width=" + (width + 1) + "><tr><td>aa <b>bb</b>&nbsp;cc</table>");
                aa = pages.boundsOf("aa");
                bb = pages.boundsOf("bb");
                ViewLine line = ((ContainerView) view(pages, "aa").m_parent).lines[0];
                // A first line holding a single view shows bb was moved rather than also kept
                // beside aa.
                assertTrue(bb.x == aa.x && bb.y > aa.y && line.views.size() == 1, "bb starts the second line at width " + width);
            }
        }
    }

    @Test
    void listsShowBulletsNumbersAndIndents() throws Exception
    {
        try (Pages pages = new Pages())
        {
            pages.load("<ul><li>one<li>two</ul><ol><li>first<li>second</ol><ol type=\"a\"><li>alpha<li>beta</ol>"
                + "<ol start=\"3\"><li>third</ol><dl><dt>term<dd>definition</dl><ul><li>outer<ul><li>inner</ul></ul>");
            // Unordered items have no inset text; their bullet is painted, which the pixel check
            // below confirms.
            assertNull(item(pages, "one").insetText);
            assertEquals("1.", item(pages, "first").insetText);
            assertEquals("2.", item(pages, "second").insetText);
            assertEquals("b.", item(pages, "beta").insetText);
            assertEquals("3.", item(pages, "third").insetText);
            ListItemView one = item(pages, "one");
            BufferedImage image = paint(pages);
            // A pixel 3 in from the item's inset corner falls inside the bullet, which is painted
            // black.
            assertEquals(0, image.getRGB(one.insetX + 3, one.insetY + 3) & 0xffffff, "bullet");
            // Lists sit 15 pixels in from the left margin, and item text 26 more. With a margin of
            // 10, one is at 51, term at 25, and inner at 92, which is another 41 in from one.
            int list = pages.pane.m_props.leftMargin + 15;
            assertEquals(list + 26, pages.boundsOf("one").x);
            // The ordered number takes part of the 26 pixel gutter, so the text of first lies
            // between the list edge and the unordered text position.
            assertTrue(pages.boundsOf("first").x > list && pages.boundsOf("first").x < list + 26);
            assertEquals(list, pages.boundsOf("term").x);
            assertEquals(list + 26, pages.boundsOf("definition").x);
            assertEquals(2 * (list + 26) - pages.pane.m_props.leftMargin, pages.boundsOf("inner").x);
            assertTrue(pages.boundsOf("two").y > pages.boundsOf("one").y);
        }
    }

    @Test
    void tablesPlaceCellsBySpansWidthsAndAlignment() throws Exception
    {
        try (Pages pages = new Pages())
        {
            pages.load("<body><table border=\"2\" cellpadding=\"4\" cellspacing=\"3\" width=\"400\" bgcolor=\"yellow\">"
                + "<tr><th colspan=\"2\">head</th><td rowspan=\"2\" valign=\"bottom\" bgcolor=\"red\">tall</td></tr>"
                + "<tr><td align=\"right\" width=\"50%\">r1c1</td><td>r1c2</td></tr>"
                + "<tr><td colspan=\"3\" align=\"center\"><table width=\"50%\"><tr><td>inner</td></tr></table></td></tr>"
                + "</table><table width=\"50%\"><tr><td>half</td></tr></table></body>");
            // find returns the first TableView depth first, which is the outer bordered table, not
            // the nested one.
            TableView table = find(pages.pane.m_rootView, TableView.class);
            Rectangle t = table.getBounds();
            Rectangle head = cell(pages, "head"), tall = cell(pages, "tall");
            Rectangle r1c1 = cell(pages, "r1c1"), r1c2 = cell(pages, "r1c2");
            assertEquals(400, t.width);
            // The first cell starts past the 2 pixel border and one 3 pixel spacing.
            assertEquals(t.x + 2 + 3, head.x);
            assertEquals(head.y, tall.y);
            assertEquals(head.x, r1c1.x);
            assertEquals(head.x + head.width, r1c2.x + r1c2.width);
            assertEquals(r1c2.y + r1c2.height, tall.y + tall.height);
            assertEquals(r1c1.x + r1c1.width + 3, r1c2.x);
            // Three columns leave 400 - 2 * 2 - 4 * 3 = 384 for cells, and the 50% cell gets 192
            // of it.
            assertEquals((400 - 2 * 2 - 4 * 3) / 2, r1c1.width);
            // The cell has a 1 pixel border inside the table's border, and the padding of 4 lies
            // inside that.
            assertEquals(r1c2.x + 4 + 1, pages.boundsOf("r1c2").x, "padding inside the cell's 1 pixel border");
            Rectangle right = pages.boundsOf("r1c1");
            // Right-aligned text ends 4 padding plus 1 border in from the cell's right edge.
            assertEquals(r1c1.x + r1c1.width - 5, right.x + right.width);
            assertTrue(pages.boundsOf("head").x > head.x + head.width / 4, "th centres");
            assertTrue(pages.boundsOf("tall").y > tall.y + tall.height / 2, "valign bottom");
            // the nested table: half the cell's room, centred in the cell
            View wide = table.m_children[2].m_children[0];
            Rectangle it = find(wide, TableView.class).getBounds(), w = wide.getBounds();
            assertTrue(it.contains(pages.boundsOf("inner")));
            // The cell's room is its width less 4 padding and 1 border on each side, so a 50%
            // table gets (w.width - 10) / 2.
            assertEquals((w.width - 10) / 2, it.width, 1.0);
            assertEquals(2 * w.x + w.width, 2 * it.x + it.width, 1.0);
            Rectangle half = pages.boundsOf("half");
            // The root's first child's second child is the second top-level table, and its 50% is
            // taken of the layout width less the body's 5 pixel insets on both sides.
            View halfTable = pages.pane.m_rootView.m_children[0].m_children[1];
            assertTrue(halfTable instanceof TableView && half.y > t.y + t.height);
            assertEquals((pages.pane.m_layoutWidth - 10) / 2, halfTable.getBounds().width, 1.0);

            BufferedImage image = paint(pages);
            // Sampled just inside each cell's top right corner, r1c2 shows the table's yellow and
            // tall shows its own red.
            assertEquals(0xffff00, image.getRGB(r1c2.x + r1c2.width - 3, r1c2.y + 2) & 0xffffff);
            assertEquals(0xff0000, image.getRGB(tall.x + tall.width - 3, tall.y + 2) & 0xffffff);
            assertFalse((image.getRGB(t.x, t.y + t.height / 2) & 0xffffff) == 0xffff00, "border");

            // a cell spanning rows of a set height grows them to hold it
            pages.load("<table><tr><td rowspan=2>one<br>two<br>three</td><td height=10>a</td></tr>"
                + "<tr><td height=10>b</td></tr></table>after");
            // The rowspan cell is taller than two 10 pixel rows, so the rows grow until b's bottom
            // meets the span's bottom.
            Rectangle span = cell(pages, "one"), b = cell(pages, "b");
            assertEquals(span.y + span.height, b.y + b.height);
            assertTrue(pages.boundsOf("three").y < b.y + b.height && b.y + b.height < pages.boundsOf("after").y);

            // left floated tables met mid-line are placed below the line, sized as at a line start
            String floats = "<table align=left width=40%><tr><td>one</table><table align=left width=40%><tr><td>two</table>";
            pages.load("<p>text " + floats + " more");
            // The last floater is the second table; its width when deferred past "text " must
            // match its width when met at a line start, where 40% is taken of the full line.
            int deferred = ((View) pages.pane.m_floaters.lastElement()).getBounds().width;
            pages.load(floats + " more");
            assertEquals(((View) pages.pane.m_floaters.lastElement()).getBounds().width, deferred);
        }
    }

    @Test
    void percentColumnsTakeTheirShareOfTheTableWidth() throws Exception
    {
        try (Pages pages = new Pages())
        {
            pages.load("<table width=\"400\" cellspacing=\"0\" cellpadding=\"0\"><tr><td width=\"25%\">quarter<td>rest</table>"
                + "<table width=\"300\" cellspacing=\"0\" cellpadding=\"0\"><tr><td width=\"20%\">twenty<td width=\"30%\">thirty"
                + "<td>others</table>");
            // With no spacing or padding the widths are exact: 25% of 400 is 100 and the rest is
            // 300; 20% and 30% of 300 are 60 and 90, leaving 150.
            assertEquals(100, cell(pages, "quarter").width);
            assertEquals(300, cell(pages, "rest").width);
            assertEquals(60, cell(pages, "twenty").width);
            assertEquals(90, cell(pages, "thirty").width);
            assertEquals(150, cell(pages, "others").width);
        }
    }

    @Test
    void styleSheetRulesAndInlineFontStyleColourTheText() throws Exception
    {
        try (Pages pages = new Pages())
        {
            // The rules sit inside HTML comment markers and must still apply. A second style
            // element later in the body, after a form with a select, adds an h3 rule.
            pages.load("<html><head><style type=\"text/css\"><!--\nh2 { color: green }\nb { color: red }\n"
                + "p { font-size: 20pt; font-style: italic }\n--></style></head><body>"
                + "<font color=\"blue\">x <b>bold</b> after <h2>Head</h2> tail <p>para</p> end</font>"
                + " <font style=\"color:#ff00ff; font-size:18pt\">inline</font>"
                + "<form><select><option>One</select></form><style>h3 { color: teal }</style><h3>Three</h3></body></html>");
            int size = pages.pane.m_props.font.getSize();
            // CSS green is 0x008000, and teal below is 0x008080.
            assertEquals(new Color(0x008000), view(pages, "Head").color);
            assertFont(pages, "Head", "Serif", Font.BOLD, size + 4);
            assertEquals(Color.red, view(pages, "bold").color);
            assertFont(pages, "bold", "Serif", Font.BOLD, size);
            assertFont(pages, "para", "Serif", Font.ITALIC, 20);
            // The blue font run must carry on past the h2 and p blocks and their own rules, over
            // the text between and after them.
            for (String text : new String[] {"x", "after", "tail", "end"})
                assertEquals(Color.blue, view(pages, text).color, text);
            assertFont(pages, "end", "Serif", Font.PLAIN, size);
            assertEquals(Color.magenta, view(pages, "inline").color);
            assertEquals(18, view(pages, "inline").font.getSize());
            assertEquals(new Color(0x008080), view(pages, "Three").color);

            // a declaration outside a rule, a class rule and comments leave the tag rules alone
            pages.load("<style>color: red; /* a note: p; */ p { color: green /* text */ } .note { color: red } hr { color: blue }"
                + "</style><p>para<p>two</p>tail<hr>after");
            assertEquals(new Color(0x008000), view(pages, "para").color);
            // a rule's colour ends with a paragraph left unclosed, and with an hr
            for (String text : new String[] {"tail", "after"})
                assertEquals(pages.pane.m_props.textColor, view(pages, text).color, text);
        }
    }

    @Test
    void zoomScalesPaintingAndPreferredSize() throws Exception
    {
        try (Pages pages = new Pages())
        {
            // The red table starts inside the pane's 2 pixel margin, so pixel 3,3 is red before
            // zooming.
            pages.load("<table width=\"100\" height=\"50\" bgcolor=\"red\" cellspacing=\"0\"><tr><td>x</td></tr></table>");
            HTMLPane pane = pages.pane;
            int height = pane.getPreferredSize().height;
            assertEquals(0xff0000, paint(pages).getRGB(3, 3) & 0xffffff);
            // setZoom runs on the event thread; Pages.idle then waits before the preferred size
            // and painting are read.
            SwingUtilities.invokeAndWait(() -> pane.setZoom(2));
            Pages.idle();
            assertEquals(2 * height, pane.getPreferredSize().height, 1.0);
            // At zoom 2 the width is 2 * (2 margin + 100 table) = 204.
            assertEquals(2 * (2 + 100), pane.getPreferredSize().width, 1.0);
            // the 2 pixel margin is 4 now, and the table reaches 2 * 102
            BufferedImage image = paint(pages);
            assertEquals(0xffffff, image.getRGB(3, 3) & 0xffffff);
            // The zoomed table covers x and y 4 to 204 and 4 to 104, so 200,100 is inside it.
            assertEquals(0xff0000, image.getRGB(200, 100) & 0xffffff);
        }
    }

    private static TextView view(Pages pages, String text)
    {
        return (TextView) Pages.viewOf(pages.pane, text);
    }

    private static void assertFont(Pages pages, String text, String family, int style, int size)
    {
        Font font = view(pages, text).font;
        // Family, style and size are compared as one string, so a failure shows all three at once.
        assertEquals(family + " " + style + " " + size, font.getFamily() + " " + font.getStyle() + " " + font.getSize(), text);
    }

    /** The list item that holds text. */
    private static ListItemView item(Pages pages, String text)
    {
        View view = view(pages, text);
        // Climbs m_parent from the text view, so the text must lie inside a list item.
        while (!(view instanceof ListItemView))
            view = view.m_parent;
        return (ListItemView) view;
    }

    /** The bounds of the table cell that holds text. */
    private static Rectangle cell(Pages pages, String text)
    {
        View view = view(pages, text);
        while (!(view instanceof TableCell))
            view = view.m_parent;
        return view.getBounds();
    }

    /** The first view of the class in the tree, depth first. */
    private static <T extends View> T find(View view, Class<T> type)
    {
        // Checks the view itself before its children, so a match nearer the root wins; null when
        // nothing in the subtree matches.
        if (type.isInstance(view))
            return type.cast(view);
        for (View child : view.m_children)
        {
            T found = find(child, type);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The pane painted as Swing paints it, with a clip. */
    private static BufferedImage paint(Pages pages) throws Exception
    {
        // The image matches the pane's current size, so the pane must be laid out before painting.
        BufferedImage image = new BufferedImage(pages.pane.getWidth(), pages.pane.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            Graphics g = image.getGraphics();
            g.setClip(0, 0, image.getWidth(), image.getHeight());
            pages.pane.paint(g);
            g.dispose();
        });
        return image;
    }
}
