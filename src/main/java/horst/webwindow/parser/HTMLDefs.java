package horst.webwindow.parser;

/**
 * The tag types by number, with their names and kinds. Numbers 9 (a text run), 82 (the root view)
 * and 83 (a no-break space) are the builder's own and have no tag; numbers without a name are
 * free.
 */
public class HTMLDefs {
    // An empty tag has no end tag; a block tag has content; a character tag is a block tag that
    // changes the text attributes.
    static final int EMPTY = 0;
    static final int BLOCK = 1;
    static final int CHARACTER = 2;

    static final int COUNT = 84;
    private static final String[] names = new String[COUNT];
    private static final int[] kinds = new int[COUNT];

    static {
        define(0, "html", BLOCK);
        define(1, "body", BLOCK);
        define(2, "table", BLOCK);
        define(3, "tr", BLOCK);
        define(4, "th", BLOCK);
        define(5, "td", BLOCK);
        define(6, "p", BLOCK);
        define(7, "br", EMPTY);
        define(10, "a", CHARACTER);
        define(11, "img", EMPTY);
        define(12, "center", BLOCK);
        define(13, "title", BLOCK);
        define(14, "h1", CHARACTER);
        define(15, "h2", CHARACTER);
        define(16, "h3", CHARACTER);
        define(17, "h4", CHARACTER);
        define(18, "h5", CHARACTER);
        define(19, "h6", CHARACTER);
        define(20, "hr", EMPTY);
        define(21, "blockquote", BLOCK);
        define(22, "ul", BLOCK);
        define(23, "ol", BLOCK);
        define(24, "dl", BLOCK);
        define(25, "dt", BLOCK);
        define(26, "dd", BLOCK);
        define(27, "li", BLOCK);
        // pre must be a character tag: the builder has no view for it and sets its font there
        define(28, "pre", CHARACTER);
        define(29, "div", BLOCK);
        define(30, "input", EMPTY);
        define(31, "select", BLOCK);
        define(32, "textarea", BLOCK);
        define(35, "frameset", BLOCK);
        define(36, "frame", EMPTY);
        define(38, "i", CHARACTER);
        define(39, "meta", EMPTY);
        define(40, "b", CHARACTER);
        define(41, "small", CHARACTER);
        define(42, "strong", CHARACTER);
        define(43, "applet", BLOCK);
        define(44, "param", EMPTY);
        define(47, "map", BLOCK);
        define(48, "big", CHARACTER);
        define(49, "script", BLOCK);
        define(50, "area", BLOCK);
        define(52, "font", CHARACTER);
        define(53, "base", EMPTY);
        define(54, "option", BLOCK);
        define(55, "u", CHARACTER);
        define(56, "tt", CHARACTER);
        define(57, "code", CHARACTER);
        define(58, "sub", CHARACTER);
        define(59, "sup", CHARACTER);
        define(60, "em", CHARACTER);
        define(62, "style", BLOCK);
        define(63, "head", BLOCK);
        define(64, "address", CHARACTER);
        define(66, "form", BLOCK);
        define(72, "basefont", CHARACTER);
        define(79, "menu", BLOCK);
    }

    private static void define(int id, String name, int kind) {
        names[id] = name;
        kinds[id] = kind;
    }

    /** Returns the lower-case tag name of a type, or null for a type without a tag. */
    public static String getName(int id) {
        if (id < 0 || id >= COUNT) {
            return null;
        }
        return names[id];
    }

    static int getKind(int id) {
        return kinds[id];
    }
}
