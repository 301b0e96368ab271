package horst.webwindow.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads a whole HTML document and reports its tags, text runs, comments and no-break spaces to a
 * ParserCallback in document order. Bad markup is repaired or dropped silently.
 */
public class HTMLParser {
    ParserCallback callback;
    TagGenerator tagGenerator;
    boolean ignoreCharsetSpecifications;
    String encoding;
    // the charset the document is read in; null when it comes from a Reader
    Charset charset;

    // the document and the read position
    String doc;
    int pos;
    // the text run not yet passed on; reused for every run and comment
    CharBuffer buffer = new CharBuffer();
    // block tags whose end tag has not come yet
    Vector openTags = new Vector();
    // name of the open script or style element whose text is read raw, or null
    String rawTag;
    // open pre elements, whether the next newline follows <pre> directly, and the column for tabs
    int preDepth;
    boolean skipNewline;
    int column;
    // true inside a textarea, whose text is kept as written
    boolean inTextArea;
    // true after a collapsed space, so the next whitespace adds none
    boolean lastSpace;
    // the index after the entity entity() found last
    int entityEnd;

    // named entities -> character code
    static Hashtable entities = new Hashtable();

    static {
        // the HTML 4 Latin-1 entities, for the codes 160 to 255 in order
        String[] latin1 = {"nbsp", "iexcl", "cent", "pound", "curren", "yen", "brvbar", "sect",
            "uml", "copy", "ordf", "laquo", "not", "shy", "reg", "macr", "deg", "plusmn", "sup2",
            "sup3", "acute", "micro", "para", "middot", "cedil", "sup1", "ordm", "raquo", "frac14",
            "frac12", "frac34", "iquest", "Agrave", "Aacute", "Acirc", "Atilde", "Auml", "Aring",
            "AElig", "Ccedil", "Egrave", "Eacute", "Ecirc", "Euml", "Igrave", "Iacute", "Icirc",
            "Iuml", "ETH", "Ntilde", "Ograve", "Oacute", "Ocirc", "Otilde", "Ouml", "times",
            "Oslash", "Ugrave", "Uacute", "Ucirc", "Uuml", "Yacute", "THORN", "szlig", "agrave",
            "aacute", "acirc", "atilde", "auml", "aring", "aelig", "ccedil", "egrave", "eacute",
            "ecirc", "euml", "igrave", "iacute", "icirc", "iuml", "eth", "ntilde", "ograve",
            "oacute", "ocirc", "otilde", "ouml", "divide", "oslash", "ugrave", "uacute", "ucirc",
            "uuml", "yacute", "thorn", "yuml"};
        for (int i = 0; i < latin1.length; i++) {
            entities.put(latin1[i], Integer.valueOf(160 + i));
        }
        String[] symbols = {"quot", "34", "amp", "38", "apos", "39", "lt", "60", "gt", "62",
            "OElig", "338", "oelig", "339", "Scaron", "352", "scaron", "353", "Yuml", "376",
            "fnof", "402", "circ", "710", "tilde", "732", "ensp", "8194", "emsp", "8195",
            "thinsp", "8201", "ndash", "8211", "mdash", "8212", "lsquo", "8216", "rsquo", "8217",
            "sbquo", "8218", "ldquo", "8220", "rdquo", "8221", "bdquo", "8222", "dagger", "8224",
            "Dagger", "8225", "bull", "8226", "hellip", "8230", "permil", "8240", "prime", "8242",
            "Prime", "8243", "lsaquo", "8249", "rsaquo", "8250", "euro", "8364", "trade", "8482",
            "larr", "8592", "uarr", "8593", "rarr", "8594", "darr", "8595", "harr", "8596",
            "minus", "8722", "infin", "8734", "ne", "8800", "le", "8804", "ge", "8805"};
        for (int i = 0; i < symbols.length; i += 2) {
            entities.put(symbols[i], Integer.valueOf(symbols[i + 1]));
        }
    }

    public HTMLParser() {
    }

    public void setCallback(ParserCallback callback) {
        this.callback = callback;
    }

    public void setTagGenerator(TagGenerator tagGenerator) {
        this.tagGenerator = tagGenerator;
    }

    /** When true, charsets named by the HTTP header or a meta tag are not followed. */
    public void setIgnoreCharsetSpecifications(boolean ignore) {
        ignoreCharsetSpecifications = ignore;
    }

    /** The encoding parse(URLConnection, String) uses when it is given none. */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /** Parses already decoded characters; the reader is read to its end and left open. */
    public void parse(Reader reader) throws IOException {
        charset = null;
        parse(readAll(reader), null);
    }

    /**
     * Parses the connection's document, decoded with enc, or with the header's charset unless
     * charset specifications are ignored; ISO-8859-1 for a missing or unknown name. Throws
     * ChangedCharSetException when a meta tag declares another charset.
     */
    public void parse(URLConnection connection, String enc) throws IOException {
        String name = enc != null ? enc : encoding;
        String header = charsetParameter(connection.getContentType());
        if (!ignoreCharsetSpecifications && header != null) {
            name = header;
        }
        charset = StandardCharsets.ISO_8859_1;
        if (name != null) {
            try {
                charset = Charset.forName(name.trim());
            } catch (IllegalArgumentException e) {
            }
        }
        InputStream in = connection.getInputStream();
        String text;
        try {
            text = readAll(new InputStreamReader(in, charset));
        } finally {
            in.close();
        }
        // the URL is taken after reading, when redirects have been followed
        parse(text, connection.getURL());
    }

    /** Lets go of the callback, the generator and the buffers; the parser is not used again. */
    public void dereference() {
        callback = null;
        tagGenerator = null;
        buffer = null;
        openTags = null;
        doc = null;
    }

    private static String readAll(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] chunk = new char[8192];
        int n;
        while ((n = reader.read(chunk)) != -1) {
            text.append(chunk, 0, n);
        }
        return text.toString();
    }

    private void parse(String text, URL url) throws IOException {
        // Line ends become '\n'; a byte order mark at the start is dropped.
        doc = text.replace("\r\n", "\n").replace('\r', '\n');
        pos = doc.startsWith("\uFEFF") ? 1 : 0;
        buffer.setLength(0);
        openTags.removeAllElements();
        rawTag = null;
        preDepth = 0;
        inTextArea = false;
        skipNewline = false;
        lastSpace = false;
        callback.startingParsing(url);
        while (pos < doc.length()) {
            char c = doc.charAt(pos);
            if (rawTag != null) {
                rawText();
            } else if (c == '<') {
                markup();
            } else if (c == '&') {
                int code = entity(pos, true);
                if (code < 0) {
                    addChar(c);
                    pos++;
                } else {
                    pos = entityEnd;
                    char[] chars = Character.toChars(code);
                    for (int i = 0; i < chars.length; i++) {
                        addChar(chars[i]);
                    }
                }
            } else {
                addChar(c);
                pos++;
            }
        }
        flush();
        callback.finishedParsing();
    }

    /** Reads what starts with '<': a comment, a declaration, a tag, or else a plain '<'. */
    private void markup() throws IOException {
        char next = pos + 1 < doc.length() ? doc.charAt(pos + 1) : ' ';
        if (doc.startsWith("<!--", pos)) {
            int end = doc.indexOf("-->", pos + 4);
            if (end < 0) {
                end = doc.length();
            }
            flush();
            appendText(pos + 4, end);
            callback.handleComment(buffer);
            buffer.setLength(0);
            pos = Math.min(end + 3, doc.length());
        } else if (next == '!' || next == '?') {
            // <!DOCTYPE ...> and <?...?> are skipped
            int end = doc.indexOf('>', pos);
            pos = end < 0 ? doc.length() : end + 1;
        } else if (isLetter(next)) {
            startTag();
        } else if (next == '/' && pos + 2 < doc.length() && isLetter(doc.charAt(pos + 2))) {
            endTag();
        } else {
            addChar('<');
            pos++;
        }
    }

    private void startTag() throws IOException {
        int p = nameEnd(pos + 1);
        Tag tag = tagGenerator.getTag(doc.substring(pos + 1, p).toLowerCase());
        boolean empty = false;
        while (true) {
            p = skipSpace(p);
            if (p >= doc.length()) {
                // a tag cut off by the end of the document is dropped
                pos = p;
                return;
            }
            char c = doc.charAt(p);
            if (c == '>') {
                break;
            }
            if (c == '/' || c == '=' || c == '"' || c == '\'') {
                // stray chars; "/>" ends an empty tag
                p++;
                empty = c == '/' && p < doc.length() && doc.charAt(p) == '>';
                continue;
            }
            int nameStart = p;
            while (p < doc.length() && !isSpace(doc.charAt(p)) && "=>/".indexOf(doc.charAt(p)) < 0) {
                p++;
            }
            String name = doc.substring(nameStart, p).toLowerCase();
            // an attribute without a value gets its name as value
            String value = name;
            p = skipSpace(p);
            if (p < doc.length() && doc.charAt(p) == '=') {
                p = skipSpace(p + 1);
                int valueStart = p;
                if (p < doc.length() && (doc.charAt(p) == '"' || doc.charAt(p) == '\'')) {
                    valueStart = p + 1;
                    p = doc.indexOf(doc.charAt(p), valueStart);
                    if (p < 0) {
                        pos = doc.length();
                        return;
                    }
                    value = decode(valueStart, p);
                    p++;
                } else {
                    while (p < doc.length() && !isSpace(doc.charAt(p)) && doc.charAt(p) != '>') {
                        p++;
                    }
                    value = decode(valueStart, p);
                }
            }
            // the first of two equal attributes wins
            if (tag != null && !tag.isAttributeDefined(name)) {
                tag.setAttribute(name, value);
            }
        }
        pos = p + 1;
        if (tag != null) {
            startTag(tag, empty);
        }
    }

    private void startTag(Tag tag, boolean empty) throws IOException {
        int id = tag.getID();
        if (id == 39 && charset != null && !ignoreCharsetSpecifications) {
            String spec = declaredCharset(tag);
            if (spec != null && !isCharsetInUse(spec)) {
                throw new ChangedCharSetException(spec);
            }
        }
        flush();
        callback.handleTag(tag, true);
        // Only inline formatting keeps a space pending from before the tag.
        if (!tag.isCharacterTag() || id == 28) {
            lastSpace = false;
        }
        if (!tag.isBlockTag()) {
            return;
        }
        if (empty) {
            callback.handleTag(tag, false);
            return;
        }
        openTags.addElement(tag);
        if (id == 28) {
            preDepth++;
            skipNewline = true;
            column = 0;
        } else if (id == 49 || id == 62) {
            rawTag = HTMLDefs.getName(id);
        } else if (id == 32) {
            inTextArea = true;
            skipNewline = true;
        }
    }

    private void endTag() {
        int p = nameEnd(pos + 2);
        Tag tag = tagGenerator.getTag(doc.substring(pos + 2, p).toLowerCase());
        int end = doc.indexOf('>', p);
        if (end < 0) {
            pos = doc.length();
            return;
        }
        pos = end + 1;
        // empty tags have no end
        if (tag == null || !tag.isBlockTag()) {
            return;
        }
        // The end of an open tag is passed on with the start tag's own Tag and attributes.
        boolean open = false;
        for (int i = openTags.size() - 1; i >= 0 && !open; i--) {
            if (openTags.elementAt(i).equals(tag)) {
                tag = (Tag) openTags.elementAt(i);
                openTags.removeElementAt(i);
                open = true;
            }
        }
        // a character end tag without a start would pop text attributes it never pushed
        if (!open && tag.isCharacterTag()) {
            return;
        }
        flush();
        callback.handleTag(tag, false);
        if (!tag.isCharacterTag() || tag.getID() == 28) {
            lastSpace = false;
        }
        if (tag.getID() == 28 && open) {
            preDepth--;
        }
        if (tag.getID() == 32) {
            inTextArea = false;
        }
    }

    /**
     * Reads the text of a script or style element up to its end tag. Style text and its comments
     * are passed on as they are; script text is dropped.
     */
    private void rawText() {
        int end = rawTextEnd();
        while (rawTag.equals("style") && pos < end) {
            int comment = doc.indexOf("<!--", pos);
            if (comment < 0 || comment >= end) {
                comment = end;
            }
            appendText(pos, comment);
            flush();
            if (comment == end) {
                break;
            }
            int commentEnd = doc.indexOf("-->", comment + 4);
            if (commentEnd < 0 || commentEnd > end) {
                commentEnd = end;
            }
            appendText(comment + 4, commentEnd);
            callback.handleComment(buffer);
            buffer.setLength(0);
            pos = Math.min(commentEnd + 3, end);
        }
        pos = end;
        rawTag = null;
    }

    /** Returns where the end tag of the raw text element starts, or the end of the document. */
    private int rawTextEnd() {
        int end = doc.indexOf("</", pos);
        while (end >= 0) {
            int after = end + 2 + rawTag.length();
            if (doc.regionMatches(true, end + 2, rawTag, 0, rawTag.length())
                    && (after == doc.length() || !isNameChar(doc.charAt(after)))) {
                return end;
            }
            end = doc.indexOf("</", end + 1);
        }
        return doc.length();
    }

    /**
     * Adds one char of text: in a textarea it is kept as written but for a line end right after
     * the start tag; elsewhere whitespace collapses outside pre, and in pre a line end is a br.
     */
    private void addChar(char c) {
        if (inTextArea) {
            if (c != '\n' || !skipNewline) {
                buffer.append(c);
            }
            skipNewline = false;
        } else if (c == '\u00a0') {
            flush();
            callback.handleNoBreakSpace();
            lastSpace = false;
            column++;
        } else if (preDepth > 0) {
            if (c == '\n') {
                // the line end right after <pre> is dropped
                if (!skipNewline) {
                    flush();
                    callback.handleTag(tagGenerator.getTag("br"), true);
                }
                column = 0;
            } else if (c == '\t') {
                do {
                    buffer.append(' ');
                    column++;
                } while (column % 8 != 0);
            } else {
                buffer.append(c < ' ' ? ' ' : c);
                column++;
            }
            skipNewline = false;
        } else if (c <= ' ') {
            if (!lastSpace) {
                buffer.append(' ');
            }
            lastSpace = true;
        } else {
            buffer.append(c);
            lastSpace = false;
        }
    }

    /** Passes the pending text run on, if there is one. */
    private void flush() {
        if (buffer.length() > 0) {
            callback.handleContent(buffer, 0, buffer.length());
            buffer.setLength(0);
        }
    }

    private void appendText(int start, int end) {
        for (int i = start; i < end; i++) {
            buffer.append(doc.charAt(i));
        }
    }

    /**
     * Returns the code of the entity at p, such as "&amp;", "&#233;" or "&#xE9;", or -1 when
     * there is none. In text a known name also counts without its ';'.
     */
    private int entity(int p, boolean inText) {
        int q = p + 1;
        int code = -1;
        if (q < doc.length() && doc.charAt(q) == '#') {
            int radix = 10;
            q++;
            if (q < doc.length() && (doc.charAt(q) == 'x' || doc.charAt(q) == 'X')) {
                radix = 16;
                q++;
            }
            int digits = q;
            while (q < doc.length() && q - digits < 7 && Character.digit(doc.charAt(q), radix) >= 0) {
                q++;
            }
            if (q > digits) {
                code = Integer.parseInt(doc.substring(digits, q), radix);
            }
        } else {
            int nameStart = q;
            while (q < doc.length() && (isLetter(doc.charAt(q)) || doc.charAt(q) >= '0' && doc.charAt(q) <= '9')) {
                q++;
            }
            Integer known = (Integer) entities.get(doc.substring(nameStart, q));
            if (known != null) {
                code = known.intValue();
            }
        }
        if (code < 0 || !Character.isValidCodePoint(code)) {
            return -1;
        }
        if (q < doc.length() && doc.charAt(q) == ';') {
            q++;
        } else if (!inText) {
            return -1;
        }
        entityEnd = q;
        return code;
    }

    /** Returns the text from start to end with its entities decoded, for an attribute value. */
    private String decode(int start, int end) {
        StringBuilder value = new StringBuilder();
        int p = start;
        while (p < end) {
            int code = doc.charAt(p) == '&' ? entity(p, false) : -1;
            if (code >= 0 && entityEnd <= end) {
                value.appendCodePoint(code);
                p = entityEnd;
            } else {
                value.append(doc.charAt(p));
                p++;
            }
        }
        return value.toString();
    }

    /** Returns the charset a meta tag declares, by http-equiv content-type or by charset. */
    private static String declaredCharset(Tag tag) {
        String equiv = (String) tag.getAttribute("http-equiv");
        if (equiv != null && equiv.trim().equalsIgnoreCase("content-type")) {
            return charsetParameter((String) tag.getAttribute("content"));
        }
        String spec = (String) tag.getAttribute("charset");
        return spec == null ? null : spec.trim();
    }

    /** Returns the bare name X from a content type such as "text/html; charset=X", or null. */
    private static String charsetParameter(String contentType) {
        if (contentType == null) {
            return null;
        }
        int i = contentType.toLowerCase().indexOf("charset=");
        if (i < 0) {
            return null;
        }
        String name = contentType.substring(i + 8);
        if (name.indexOf(';') >= 0) {
            name = name.substring(0, name.indexOf(';'));
        }
        name = name.replace("\"", "").replace("'", "").trim();
        return name.length() > 0 ? name : null;
    }

    /** True when name is, or is an alias of, the charset in use; an unknown name counts as it. */
    private boolean isCharsetInUse(String name) {
        try {
            return Charset.forName(name).equals(charset);
        } catch (IllegalArgumentException e) {
            // it could not be read in anyway
            return true;
        }
    }

    private int nameEnd(int p) {
        while (p < doc.length() && isNameChar(doc.charAt(p))) {
            p++;
        }
        return p;
    }

    private int skipSpace(int p) {
        while (p < doc.length() && isSpace(doc.charAt(p))) {
            p++;
        }
        return p;
    }

    private static boolean isSpace(char c) {
        return c <= ' ';
    }

    private static boolean isLetter(char c) {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
    }

    private static boolean isNameChar(char c) {
        return !isSpace(c) && c != '>' && c != '/';
    }
}
