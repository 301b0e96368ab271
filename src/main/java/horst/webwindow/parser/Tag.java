package horst.webwindow.parser;

import java.util.Hashtable;

/**
 * One occurrence of a tag: its type number (see HTMLDefs), its kind and its own attribute table.
 * Tags are equal when their type numbers are, so a tag can serve as a Hashtable key for its type.
 */
public class Tag {
    private int id;
    private boolean block;
    private boolean character;
    private Hashtable attributes = new Hashtable();

    Tag(int id, boolean block, boolean character) {
        this.id = id;
        this.block = block;
        this.character = character;
    }

    public int getID() {
        return id;
    }

    /** True for a tag with content and an end tag; false for an empty tag such as br or img. */
    public boolean isBlockTag() {
        return block;
    }

    /** True for a block tag that changes the text attributes, such as b, font or a. */
    public boolean isCharacterTag() {
        return character;
    }

    /** Returns the value, or null when the attribute is absent. */
    public Object getAttribute(Object name) {
        return attributes.get(name);
    }

    /** True when the attribute is present, also when it was written without a value. */
    public boolean isAttributeDefined(Object name) {
        return attributes.containsKey(name);
    }

    public void setAttribute(Object name, Object value) {
        attributes.put(name, value);
    }

    /** Returns this occurrence's attribute table itself; never null. */
    public Hashtable getAttributes() {
        return attributes;
    }

    /** Returns a new table with the attributes; never null, so a form without any can submit. */
    public Hashtable getAttributesCopy() {
        return (Hashtable) attributes.clone();
    }

    public boolean equals(Object o) {
        return o instanceof Tag && ((Tag) o).id == id;
    }

    public int hashCode() {
        return id;
    }
}
