package horst.webwindow.event;

import java.util.EventObject;

/**
 * A link about to be followed. The source is the HTMLPane; the URL is the link's address as a
 * string (a form action that is no URL is passed on as it is).
 */
public class LinkEvent extends EventObject
{
	String url;

	public LinkEvent(Object source, String url)
	{
		super(source);
		this.url = url;
	}

	public String getURL()
	{
		return url;
	}
}
