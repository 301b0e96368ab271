package horst.webwindow.parser;

import java.io.IOException;

/**
 * Thrown by HTMLParser when the document declares a charset other than the one it is read in.
 */
public class ChangedCharSetException extends IOException {
    private String charSetSpec;

    public ChangedCharSetException(String charSetSpec) {
        super("charset changed to " + charSetSpec);
        this.charSetSpec = charSetSpec;
    }

    /** Returns the declared encoding name, for example "UTF-8". */
    public String getCharSetSpec() {
        return charSetSpec;
    }
}
