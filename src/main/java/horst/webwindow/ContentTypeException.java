package horst.webwindow;

import java.io.IOException;

/**
 * Thrown for unsupported content types.
 */
public class ContentTypeException extends IOException {
	/**
	 * Holds the constructor argument; the exception message itself is not set.
	 */
	String contentType; //mime-type

	/**
	 * constructs a <code>ContentTypeException</code>
	 * @param contentType  The mime-type of the content that was not supported.
	 */
	public ContentTypeException(String contentType) {
		this.contentType=contentType;
	}

	/**
	 * Return the content type.
	 *
	 * @return the content type
	 */
	public String getContentType() {
		return contentType;
	}
}
