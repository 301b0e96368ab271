package horst.webwindow.parser;

import java.net.URL;

/**
 * Receives what HTMLParser finds, in document order: startingParsing first, then tags, text runs,
 * comments and no-break spaces, and finishedParsing at the end of the input.
 */
public interface ParserCallback {
    /** Called before anything else; url is the document's URL, or null for a Reader. */
    void startingParsing(URL url);

    /** A known tag; isStart is true for a start tag and false for an end tag. */
    void handleTag(Tag tag, boolean isStart);

    /** One run of text: length chars of buffer from offset. The buffer is reused afterwards. */
    void handleContent(CharBuffer buffer, int offset, int length);

    /** The body of a comment, without its delimiters. */
    void handleComment(CharBuffer comment);

    /** A no-break space, which is never passed on as a character. */
    void handleNoBreakSpace();

    /** Called at the end of the input. */
    void finishedParsing();
}
