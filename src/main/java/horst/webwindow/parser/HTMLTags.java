package horst.webwindow.parser;

import java.util.Hashtable;

/**
 * The HTML tags: finds the type of a tag name, ignoring case, and makes a new tag for it.
 */
public class HTMLTags implements TagGenerator {
    // tag name -> type number, with the names of HTMLDefs and a few more that share a type
    private Hashtable types = new Hashtable();

    public HTMLTags() {
        for (int i = 0; i < HTMLDefs.COUNT; i++) {
            if (HTMLDefs.getName(i) != null) {
                types.put(HTMLDefs.getName(i), Integer.valueOf(i));
            }
        }
        types.put("kbd", Integer.valueOf(57));
        types.put("samp", Integer.valueOf(57));
        types.put("cite", Integer.valueOf(60));
        types.put("var", Integer.valueOf(60));
        types.put("dfn", Integer.valueOf(60));
        types.put("dir", Integer.valueOf(79));
    }

    public Tag getTag(String name) {
        if (name == null) {
            return null;
        }
        Integer type = (Integer) types.get(name.toLowerCase());
        if (type == null) {
            return null;
        }
        int kind = HTMLDefs.getKind(type.intValue());
        return new Tag(type.intValue(), kind != HTMLDefs.EMPTY, kind == HTMLDefs.CHARACTER);
    }
}
