package horst.webwindow.stylesheets;

import horst.webwindow.UtilBase;
import horst.webwindow.parser.Tag;
import horst.webwindow.parser.TagGenerator;

import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;

/** Cascading Style Sheets parser. */
public class CSS implements StyleSheet {
	TagGenerator tagGenerator;

	/* The styles are kept in a hashtable with the tags as keys.
	 * The values are stored in another hashtable with attribute names
	 * as keys and the corresponding value as value*/
	Hashtable tagStyles = new Hashtable();

	public CSS(TagGenerator tgen) {
		setTagGenerator(tgen);
	}

	/* Removes all styles in this object. */
	public void clearStyles() {
		tagStyles.clear();
	}

	/* Returns an html attribute which corresponds to the style attribute.
	 * Returns <code>null</code> if there is no such attribute. */
	public Object getHTMLAttribute(String att) {
		// Matched ignoring case; "background" is the only mapped attribute.
		if (att.equalsIgnoreCase("background")) {
			return "bgcolor";
		}
		return null;
	}

	/* Returns the styles for a given tag.
	 * If there are no styles, <code>null</code> is returned. */
	public Hashtable getStyles(String tag) {
		Tag theTag = tagGenerator.getTag(tag);
		if (theTag != null) {
			// The stored table itself is returned, so changes to it alter this style sheet.
			return (Hashtable)tagStyles.get(theTag);
		}
		return null;
	}

	/* Returns the text styles (color and font styles) for a given tag,
	 * or <code>null</code> if there are none. */
	public Hashtable getTextStyles(String tag) {
		Hashtable res = null;
		Hashtable styles = getStyles(tag);
		if (styles != null) {
			Enumeration keys = styles.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				if (isTextStyle(key)) {
					// Created lazily, so a tag without text styles gives null rather than an empty
					// table.
					if (res == null) res = new Hashtable();
					res.put(key, styles.get(key));
				}
			}
		}
		return res;
	}

	/* Returns true if the attribute is a style for text. */
	public boolean isTextStyle(String att) {
		if (att.equalsIgnoreCase("color")) {
			return true;
		} else if (att.equalsIgnoreCase("font-style")) {
			return true;
		} else if (att.equalsIgnoreCase("font-family")) {
			return true;
		} else if (att.equalsIgnoreCase("font-size")) {
			return true;
		} else {
			return false;
		}
	}

	/* Loads and parses the style sheet from the reader. */
	public void load(Reader r) throws IOException {
		parse(r);
	}

	/* Parses rules of the form SELECTOR {PROPERTY:VALUE; PROPERTY:VALUE...}
	 * and stores the declarations under the selector's tag.
	 * Whitespace is skipped. */
	private void parse(Reader r) throws IOException {
		int input;
		// attributes inserted into CURRENT Style hashtable
		Hashtable currentSheet = null;
		// the attribute
		String currentAtt = "";
		// the value
		String currentValue = "";
		StringBuffer token = new StringBuffer();
		// Starts as a value no input matches, so a leading '-' is never taken as the second of a
		// '--' pair.
		char lastChar = (char) 0xFFFF;
		// Stops at end of stream (-1) and also on a character with code 0.
		while ((input = r.read()) > 0) {
			char c = (char)input;
			// Whitespace is dropped everywhere, so a value like "Times New Roman" is stored as
			// "TimesNewRoman".
			if (Character.isWhitespace(c)) {
				continue;
			}
			// Inside a comment everything up to its closing '/' is only collected, so a ':', ';' or
			// brace in it ends no declaration or rule.
			if (c != '/' && token.indexOf("/*") >= 0) {
				token.append(c);
				lastChar = c;
				continue;
			}
			switch(c) {
				case '{':
					//new tag found
					if (token.length()>0) {
						String currentTagName = token.toString().trim();
						// Selectors are lower-cased before lookup; a repeated selector adds to the
						// table it already has.
						Tag theTag=tagGenerator.getTag(currentTagName.toLowerCase());
						// insert styles into hashtable under their tagname
						// (key); a selector with no tag takes no declarations
						currentSheet = null;
						if (theTag!=null) {
							if (!tagStyles.containsKey(theTag)) {
								tagStyles.put(theTag, new Hashtable(1));
							}
							currentSheet = (Hashtable) tagStyles.get(theTag);
						}
						token.setLength(0);
					}
					break;
				case ':': //value
					if (token.length() > 0) {
						currentAtt = token.toString().trim();
						token.setLength(0);
					}
					break;
				case ';': //end of declaration, insert it
				case '}':
					// Both ';' and '}' end a declaration, so the last one in a block needs no ';'.
					// Declarations before any known selector, or under one with no tag, are dropped.
					if (token.length() > 0)
							{
						if (currentSheet != null) {
							currentValue = token.toString().trim();
							//Only add this pair if there was an attribute.
							if (currentAtt.length() > 0) {
								UtilBase.debugOut("Found style: "+currentAtt+" value:"+currentValue);
								currentSheet.put(currentAtt, currentValue);
							}
						}
						// reset attributes and value, kept or not
						token.setLength(0);
						currentAtt = "";
						currentValue = "";
					}
					break;
				//handle comments '--' and '/*'  
				case '/': 
					//ignore comments: "*/" drops the text from its "/*" on
					int commentStart = token.indexOf("/*");
					if (commentStart >= 0 && token.length() >= commentStart + 3 && token.charAt(token.length()-1) == '*') {
						token.setLength(commentStart);
					} else {
						token.append(c); 
					}
					break;
				case '<':
				case '!':
					// skipped without becoming the last character
					continue;
				case '-':
//					ignore comments '--'
					if (lastChar!='-' && lastChar!='<') {
						token.append(c);
					}
					break;
				default:
					token.append(c);
			}
			lastChar = c;
		}
	}

	/* Sets the tag generator used to look up tags. */
	public void setTagGenerator(TagGenerator tagGenerator) {
		this.tagGenerator = tagGenerator;
	}
}
