/*
 * Tests the HTML parser by recording each callback as a short string and comparing the whole
 * sequence with an expected list. Each test builds a parser through parser(), which wires in a tag
 * generator and the shared recorder. It then feeds markup from a Reader or from a fake
 * URLConnection and checks tag ids, attributes, text runs, comments, no-break spaces and charset
 * switching. The events and tags lists are shared by the recorder and the assertions. The charset
 * test clears events before each parse whose events it reads.
 */
package horst.webwindow.parser;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class HTMLParserTest {
    // what the parser reported, one entry per call: <name{attributes}>, </name>, [text], {comment}
    List<String> events = new ArrayList<>();
    /**
     * Every Tag handed to handleTag, in call order, so tests can index it afterwards: in
     * attributesAndEndTags index 5 is the form start and index 9 the option end.
     */
    List<Tag> tags = new ArrayList<>();
    URL startUrl;

    ParserCallback recorder = new ParserCallback() {
        public void startingParsing(URL url) {
            startUrl = url;
            events.add("begin");
        }

        public void handleTag(Tag tag, boolean isStart) {
            Hashtable atts = tag.getAttributes();
            tags.add(tag);
            // A TreeMap sorts attribute names so the string does not depend on Hashtable order;
            // end tags print no attributes even when they carry some.
            events.add((isStart ? "<" : "</") + HTMLDefs.getName(tag.getID())
                    + (isStart && !atts.isEmpty() ? new TreeMap<>(atts).toString() : "") + ">");
        }

        public void handleContent(CharBuffer buffer, int offset, int length) {
            // No-break spaces must arrive only through handleNoBreakSpace, so a run must be
            // non-empty and never contain U+00A0.
            assertTrue(length > 0, "empty run");
            char[] chars = new char[length];
            // Copies the run's chars from offset up to offset + length into the local array.
            buffer.getChars(offset, offset + length, chars, 0);
            assertEquals(-1, new String(chars).indexOf('\u00a0'));
            events.add("[" + new String(chars) + "]");
        }

        public void handleComment(CharBuffer comment) {
            events.add("{" + comment + "}");
        }

        public void handleNoBreakSpace() {
            events.add("nbsp");
        }

        public void finishedParsing() {
            events.add("end");
        }
    };

    HTMLParser parser() {
        HTMLParser parser = new HTMLParser();
        parser.setTagGenerator(new HTMLTags());
        parser.setCallback(recorder);
        return parser;
    }

    /** Parses html from a Reader and returns the events between begin and end. */
    List<String> parse(String html) throws IOException {
        parser().parse(new StringReader(html));
        assertEquals("begin", events.get(0));
        assertEquals("end", events.get(events.size() - 1));
        // Returns a view of events backed by the same list, with the begin and end markers cut
        // off.
        return events.subList(1, events.size() - 1);
    }

    @Test
    void tagNumbersKindsAndNames() {
        HTMLTags tags = new HTMLTags();
        String[] names = {"body", "table", "tr", "th", "td", "p", "br", "a", "img", "center", "title", "h1", "h6", "hr", "form"};
        int[] ids = {1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 13, 14, 19, 20, 66};
        for (int i = 0; i < names.length; i++) {
            // Lookup ignores case, getName returns the lowercase name, and the ids are not
            // contiguous: 9, 82 and 83 have no name.
            assertEquals(ids[i], tags.getTag(names[i].toUpperCase()).getID(), names[i]);
            assertEquals(names[i], HTMLDefs.getName(ids[i]));
        }
        assertTrue(tags.getTag("table").isBlockTag() && !tags.getTag("table").isCharacterTag());
        // A tag can be both block and character kind, as b is here.
        assertTrue(tags.getTag("b").isBlockTag() && tags.getTag("b").isCharacterTag());
        assertTrue(tags.getTag("a").isCharacterTag() && tags.getTag("pre").isCharacterTag());
        assertFalse(tags.getTag("img").isBlockTag());
        assertNull(HTMLDefs.getName(9));
        assertNull(HTMLDefs.getName(82));
        assertNull(HTMLDefs.getName(83));
        assertNull(tags.getTag(null));
        assertNull(tags.getTag("blink"));
        // a stable Hashtable key per type, with its own attributes per occurrence
        Hashtable<Tag, String> styles = new Hashtable<>();
        styles.put(tags.getTag("p"), "x");
        // A Tag works as a hash key across lookups and across name case.
        assertEquals("x", styles.get(tags.getTag("P")));
        Tag p = tags.getTag("p");
        p.setAttribute("align", "center");
        // Setting an attribute on one returned Tag leaves the next one for the same name without
        // it.
        assertFalse(tags.getTag("p").isAttributeDefined("align"));
    }

    @Test
    void attributesAndEndTags() throws IOException {
        // The first of two bgcolor values wins, value-less attributes take their own name as
        // value, &amp; is decoded inside values, and </img> and the stray </b> produce no event.
        assertEquals(List.of("<table{bgcolor=red, border=1, nowrap=nowrap, width=50%}>",
                "<a{href=a?x=1&y=2}>", "[x]", "</a>", "<img{src=a.gif}>", "</table>", "<form>", "</form>",
                "<select{multiple=multiple}>", "<option{selected=selected}>", "[o]", "</option>", "</select>"),
                parse("<TABLE Border=1 width=\"50%\" bgcolor='red' bgcolor=blue NOWRAP><A href=\"a?x=1&amp;y=2\">x</a>"
                        + "<img src=a.gif></img></b></table><form></form>"
                        + "<select multiple><option selected>o</option></select>"));
        // a form without attributes still gets a table, and the end of an option carries its start's
        assertNotNull(tags.get(5).getAttributesCopy());
        assertTrue(tags.get(9).getAttributes().contains("selected"));
    }

    @Test
    void entitiesAndNoBreakSpaces() throws IOException {
        // &copy is decoded without its semicolon, an unknown entity stays literal, and &nbsp; and
        // &#160; each become an nbsp event that ends the text run.
        assertEquals(List.of("[a & b <c> \u00e9\u00e9\u00e9\u00a9 &unknown; \u20ac x]", "nbsp", "nbsp", "[y]"),
                parse("a &amp; b &lt;c&gt; &eacute;&#233;&#xE9;&copy &unknown; &euro; x&nbsp;&#160;y"));
    }

    @Test
    void whitespaceCollapsesOutsidePreAndBreaksLinesInPre() throws IOException {
        // Outside pre, whitespace runs become one space, and the space before c is dropped because
        // the previous run already ended in one. In pre, the line break right after <pre> is
        // dropped, \n becomes <br> and the tab expands to eight spaces.
        assertEquals(List.of("<p>", "[ a b ]", "<b>", "[c]", "</b>", "</p>",
                "<pre>", "[ x  y]", "<br>", "[        z]", "</pre>"),
                parse("<p>  a \r\n\t b  <b> c</b></p><pre>\r\n x  y\n\tz</pre>"));
    }

    @Test
    void commentsStyleAndScript() throws IOException {
        // The DOCTYPE yields nothing, a comment inside style is still reported as a comment, and
        // script content yields no events at all, including its markup and entities, up to an end
        // tag matched regardless of case.
        assertEquals(List.of("{ note }", "<style>", "[p {color:red} ]", "{ b {x:y} }", "</style>",
                "<script>", "</script>", "[after]"),
                parse("<!DOCTYPE html><!-- note --><style>p {color:red} <!-- b {x:y} --></style>"
                        + "<script>if (a<b) document.write('<p>&nbsp;')</SCRIPT>after"));
    }

    @Test
    void unknownTagsAreDroppedAndTheirTextKept() throws IOException {
        // Unknown tags vanish, and the whitespace around them merges with the text into one run
        // with single spaces.
        assertEquals(List.of("[a b c]"), parse("a <span class=x> b</span> <blink/>c"));
    }

    /** A connection that answers with the given content type and bytes. */
    URLConnection connection(String contentType, byte[] bytes) throws IOException {
        // connect does nothing; the parser gets only the given content type and bytes.
        return new URLConnection(new URL("http://example.test/page.html")) {
            public void connect() {
            }

            public String getContentType() {
                return contentType;
            }

            public InputStream getInputStream() {
                return new ByteArrayInputStream(bytes);
            }
        };
    }

    @Test
    void aMetaCharsetOtherThanTheOneInUseAsksForARestart() throws IOException {
        byte[] page = "<meta http-equiv=Content-Type content='text/html; charset=\"UTF-8\"'>\u00e9".getBytes(StandardCharsets.UTF_8);
        // Reading with ISO-8859-1 meets a meta naming UTF-8, so parsing stops with the named
        // charset in the exception.
        ChangedCharSetException e = assertThrows(ChangedCharSetException.class,
                () -> parser().parse(connection("text/html", page), "ISO-8859-1"));
        assertEquals("UTF-8", e.getCharSetSpec());
        e = assertThrows(ChangedCharSetException.class,
                () -> parser().parse(connection(null, "<meta charset=windows-1252>".getBytes()), "UTF-8"));
        assertEquals("windows-1252", e.getCharSetSpec());

        // the same charset under an alias, or named by the HTTP header, reads on
        events.clear();
        // utf8 names the same charset as the meta, so the é decodes as one char and no exception
        // is thrown.
        parser().parse(connection("text/html", page), "utf8");
        assertEquals("[\u00e9]", events.get(2));
        assertEquals(new URL("http://example.test/page.html"), startUrl);
        events.clear();
        // The header's charset replaces the ISO-8859-1 argument and agrees with the meta.
        parser().parse(connection("text/html; charset=utf-8", page), "ISO-8859-1");
        assertEquals("[\u00e9]", events.get(2));

        // ignored: neither header nor meta count, and an unknown name falls back to ISO-8859-1
        events.clear();
        HTMLParser parser = parser();
        parser.setIgnoreCharsetSpecifications(true);
        parser.parse(connection("text/html; charset=utf-8", page), "no-such-charset");
        // Read as ISO-8859-1, the two UTF-8 bytes of é become the two chars Ã and ©.
        assertEquals("[\u00c3\u00a9]", events.get(2));
    }
}
