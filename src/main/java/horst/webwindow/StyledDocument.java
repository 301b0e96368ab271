package horst.webwindow;

import horst.webwindow.stylesheets.StyleSheet;

import java.io.IOException;
import java.io.StringReader;

/**
 * A Document that carries a StyleSheet providing the CSS styles
 * used to render its views.
 */

public class StyledDocument extends Document {

	StyleSheet styleSheet;

	public StyledDocument(StyleSheet sheet)
	{
		super();
		styleSheet = sheet;
	}

    /**
	 * Loads the given style definitions into the style sheet.
	 * @param css - text containing the styles
	 */
	public void appendStyles(String css) {
		try {
			// A load failure is only logged, not rethrown. styleSheet must be non-null here.
			styleSheet.load(new StringReader(css));
		}
		catch (IOException e) {
			UtilBase.debugOut(e.getMessage());
		}
	}
	/**
	 * Releases the Document. This should be called when
	 * it will no longer be used, and bookeeping/cleanup can be
	 * done as necessary.
	 */
	protected void dereference() {
	    super.dereference();
		// The tag generator and styles are cleared before the reference is dropped. getStyleSheet
		// returns null afterwards.
		if ( styleSheet != null ) {
			styleSheet.setTagGenerator( null );
			styleSheet.clearStyles();
		}
		styleSheet = null;
	}
	
    public StyleSheet getStyleSheet() {
		return styleSheet;
	}
}
