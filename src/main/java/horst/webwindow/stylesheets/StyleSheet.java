package horst.webwindow.stylesheets;

import horst.webwindow.parser.TagGenerator;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

/** Base stylesheets interface */
public interface StyleSheet {

	void clearStyles();

	/**
	 * Maps a style attribute name to an HTML attribute name, or returns null.
	 */
	Object getHTMLAttribute(String attr);

	Hashtable getStyles(String tag);

	Hashtable getTextStyles(String tag);

	/* Returns true if this is a style which interpretes text. */
	boolean isTextStyle(String style);

	void load(Reader reader) throws IOException;

	void setTagGenerator(TagGenerator tgen);
}
