package horst.webwindow.parser;

/**
 * Maps tag names to tags.
 */
public interface TagGenerator {
    /** Returns a new tag for the name, or null for null or an unknown name. */
    Tag getTag(String name);
}
