/*
 * Embeds a Java applet in the HTML layout and serves as that applet's stub and context.
 * loadResources gathers param children and builds a code base from the document base and an
 * optional codebase attribute. It then loads any archives and the class through the shared class
 * loader, and loadApplet creates the applet, adds it hidden to the pane and calls init. The width
 * and height attributes give fixed or percentage sizes. layout turns a percentage into pixels
 * against the available width, shows the component and starts the applet on the first layout.
 * flushResources stops and destroys it.
 */
package horst.webwindow;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/*
	The contract is that getPreferredSpan() give valid number all the time.
*/
public class AppletView extends ComponentView implements AppletStub, AppletContext, Runnable {

	/**
	 * Only archive tokens that end with one of these suffixes are handed to the class loader;
	 * other tokens are skipped silently.
	 */
	static final String[] ARCHIVE_FORMATS= { ".jar", ".JAR", ".zip", ".ZIP" };

	/**
	 * Directory URL ending in a slash, set by loadResources; while it is null, getCodeBase answers
	 * with the document base instead.
	 */
	URL codeBase;
	/**
	 * Fixed pixel size from the attributes, default 100, or -1 when the matching percentage field
	 * is in use.
	 */
	int prefWidth;
	int prefHeight;
	/**
	 * Fraction of the available width between 0.01 and 1, or -1 when the width is absolute.
	 */
	float widthPercent;
	float heightPercent;
	/**
	 * Param name to value map, built only when loadResources gets past its applet and class loader
	 * checks.
	 */
	Hashtable params;
	/**
	 * Set on the first layout that finds a component, so start() runs at most once per view.
	 */
	boolean started;
	
	public AppletView(Element elem, View parent, Document doc, TextAtts a, HTMLPane pane) {
		super(elem, parent, doc, a, pane);
		initFromAtts();
	}
	
	/**
	 * AppletStub callback; the resize reaches the component only after loadApplet has created it.
	 */
	public void appletResize(int w, int h) {
		if ( m_comp != null ) {
			if ( w >= 0 || h >= 0 )
				m_comp.setSize(w, h);
		}		
	}
	
	/**
	 * Calls stop before destroy, following the applet lifecycle, and clears the reference so paint
	 * falls back to the placeholder box.
	 */
	protected void flushResources() {
		if(m_comp!=null) {
			((Applet)m_comp).stop();
			((Applet)m_comp).destroy();
			m_comp= null;
		}
	}
	
	/**
	 * Named lookup always yields null; the only applet reachable from this context is the one from
	 * getApplets.
	 */
	public final Applet getApplet(String name) {
		return null;
	}
	
	public final AppletContext getAppletContext() {
		return this;
	}
	
	/**
	 * The enumeration holds exactly one element, this view's component.
	 */
	public final Enumeration getApplets() {
		Vector applets= new Vector();
		applets.addElement(m_comp);
		return applets.elements();
	}
	
	public final AudioClip getAudioClip(java.net.URL url) {
		return null;
	}

	public final URL getCodeBase() {
		if(codeBase!=null) return codeBase;
		return getDocumentBase();
	}
	
	public URL getDocumentBase() {
		return m_doc.getBaseURL();
	}
	
	public final java.awt.Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}
	
	/**
	 * Minimum equals preferred, so the applet is never laid out smaller than its attribute size.
	 */
	protected int getMinimumSpan(int axis) {
		// applets would be best off justifying left for images and stuf
		return getPreferredSpan(axis);
	}
	
	/**
	 * Gives null for any name not supplied by a param child.
	 */
	public final String getParameter(String key) {
		return (String)params.get(key);
	}
	
	protected int getPreferredSpan(int axis) {
		// axis 0 is the height, axis 1 the width
		switch (axis) {
		// -1 means the size is a percentage with no pixel value, so 100 is returned to keep the
		// span defined.
		case Y_AXIS:
			return (prefHeight!=-1)?prefHeight:100;
		case X_AXIS:
			return (prefWidth!=-1)?prefWidth:100;				
		}
		// Any other axis also gets 100, so the span is never undefined.
		return 100;

	}
	
	// the streams applets store in this context by key (AppletContext.setStream)
	Hashtable<String, java.io.InputStream> streams= new Hashtable<String, java.io.InputStream>();

	public java.io.InputStream getStream(String key) {
		return streams.get(key);
	}

	/**
	 * Iterates the live key set of the stream table.
	 */
	public java.util.Iterator<String> getStreamKeys() {
		return streams.keySet().iterator();
	}

	// a null stream removes the key
	public void setStream(String key, java.io.InputStream stream) {
		if (stream == null)
			streams.remove(key);
		else
			streams.put(key, stream);
	}

	/**
	 * Width and height are parsed the same way. "50%" gives a fraction of 0.5 and a pixel size of
	 * -1, and "120" gives 120 pixels. A percentage outside 1 to 100, or one that does not parse,
	 * keeps 100 pixels and no fraction.
	 */
	protected void initFromAtts() {
		prefWidth= 100;
		widthPercent= -1;
		String limit= (String)m_elem.getAttribute("width");
		if ( limit != null ) {
			int pos= limit.indexOf("%");
			// A "%" at position 0 fails this test and the whole text goes to the absolute branch.
			if ( pos > 0 ) {
				Integer value= UtilBase.getInteger(limit.substring(0,pos));
				if ( value != null && value.intValue() > 0 && value.intValue() <= 100 ) {
					widthPercent= value.intValue()/100F;
					prefWidth= -1;
				}
			} else {
				Integer value= UtilBase.getInteger(limit);
				if ( value != null )
					prefWidth= value.intValue();
			}
		}

		prefHeight= 100;
		heightPercent= -1;
		limit= (String)m_elem.getAttribute("height");
		if ( limit != null ) {
			int pos= limit.indexOf("%");
			if ( pos > 0 ) {
				Integer value= UtilBase.getInteger(limit.substring(0,pos));
				if ( value != null && value.intValue() > 0 && value.intValue() <= 100 ) {
					heightPercent= value.intValue()/100F;
					prefHeight= -1;
				}
			} else {
				Integer value= UtilBase.getInteger(limit);
				if ( value != null )
					prefHeight= value.intValue();
			}
		}						
	}

	/**
	 * The applet is reported active for the whole life of the view.
	 */
	public boolean isActive() {
		return true;
	}

	/**
	 * With widthPercent 0.5 and w 600, the width becomes 300. Height always comes from
	 * getPreferredSpan, so a percentage height is laid out as 100.
	 */
	protected Rectangle layout(int x, int y, int w, LayoutInfo li) {
		int newWidth;
		if ( widthPercent != -1 )
			newWidth= (int)(widthPercent * w);
		else
			newWidth= getPreferredSpan(X_AXIS);
		
		m_bounds.setBounds(x, y, newWidth, getPreferredSpan(Y_AXIS));
		if ( m_comp != null ) {
			// need this cos component wasnt visible when init() handled
			// (loadResources type stuff), so it wouldnt
			// layout got justified etc...
			m_comp.setBounds(m_bounds);
			if(!m_comp.isVisible()) 
				m_comp.setVisible(true);
				
			// started is set before start() and validate, so a layout re-entered from
			// m_pane.validate does not start the applet a second time.
			if ( !started ) {
				Applet ap= (Applet)m_comp;
				started= true;
				ap.resize(newWidth, getPreferredSpan(Y_AXIS));
				ap.start();
				ap.invalidate();
				ap.validate();
				m_pane.validate();
			}
		}
		return m_bounds;
	}
	
	/**
	 * If the class fails to load, m_comp stays null and paint draws the "Applet missing!" box.
	 */
	protected void loadApplet(String codeBase, String className) {
		getHTMLPane().fireStatusEvent(8, 
				"Loading applet "+className+"..."); 
		Class appletClass= null;
		try {
			// The class loader is shared, so the code base must be set immediately before
			// loadClass for the lookup to use this applet's base.
			UtilBase.classLoader.setURLString(codeBase);
			appletClass= UtilBase.classLoader.loadClass(className);		
		} catch ( Exception ex ) {
			ex.printStackTrace();
			return;
		}
		
		Applet applet;
		try {		
			m_comp= (Component)appletClass.newInstance();
			getHTMLPane().fireStatusEvent(13, m_comp);
			applet= (Applet)m_comp;
			// stub is set and the applet stays hidden until the first layout
			applet.setStub(this);
			applet.setVisible(false);
			getHTMLPane().add(applet);
			
			// A percentage size gets 100 here until the first layout resizes it.
			int width= (prefWidth!=-1)? prefWidth:100;
			int height= (prefHeight!=-1)? prefHeight:100;
			applet.setSize(width, height);
			applet.init();
			applet.resize(width, height);
			m_pane.validate();
		} catch ( Exception ex ) {
			ex.printStackTrace();
		} finally {
			// Relayout is queued only when a component exists. Util.runLater leads to run, which
			// invalidates this view and forces a document layout.
			if(m_comp!=null) { // protect against failure
				System.out.println("AppletView.calling forcelayout");
				Util.runLater(this);
			}
		}
	}

	protected void loadResources() {
		// should delay loading of applet if percentage based layout
		if(!getHTMLPane().getLoadApplets()) return;
		// applets need a class loader
		if(UtilBase.classLoader==null) return;

		int n= m_elem.getElementCount();
		// Capacity follows the child count, with a floor of 1.
		params= new Hashtable(Math.max(1, n));
		for ( int i=0; i<n; i++ ) {
			Element el= m_elem.getElementAt(i);
			// Only children of type 44 are read, and each needs both name and value; a repeated
			// name overwrites the earlier value.
			if ( el.getType() == 44 ) {
				String key= (String)el.getAttribute("name");
				String value= (String)el.getAttribute("value");
				if ( key != null && value != null )
					params.put(key, value);
			}
		}
		String className= (String)m_elem.getAttribute("code");
		if ( className != null ) {
			// "Foo.class" becomes "Foo"; anything after ".class" is dropped as well.
			int pos= className.indexOf(".class");
			if ( pos != -1 )
				className= className.substring(0, pos);
				
			// Without a document base, the class name itself starts the code base string.
			String codeBase= className;
			
			// strip the file name from the document base
			URL documentBase= m_doc.getBaseURL();
			if(documentBase!=null) {			
				codeBase= documentBase.toString();
				int lastSlash   = codeBase.lastIndexOf('/');
				int lastDot = codeBase.lastIndexOf('.');
		        if (lastDot > lastSlash)
		            codeBase= codeBase.substring(0, lastSlash);						
			}
			codeBase= UtilBase.stripTrailingSlashes(codeBase);
			String codebaseAttribute= (String)m_elem.getAttribute("codebase");
			if ( codebaseAttribute != null ) {
				boolean appendCodebase= true;
				if ( codebaseAttribute.startsWith("/") )
					appendCodebase= true;
				else if ( UtilBase.getURL(codebaseAttribute) != null ) {
					appendCodebase= false;
					codeBase= codebaseAttribute;
				}
				
				if ( appendCodebase ) {
					if ( !codebaseAttribute.startsWith("/") )
						codebaseAttribute= "/"+codebaseAttribute;
					codeBase+= codebaseAttribute;
				}
				codeBase= UtilBase.stripTrailingSlashes(codeBase);
			}			
			// the loader wants no trailing slash, the applet a directory URL to resolve against
			this.codeBase= UtilBase.getURL(codeBase+"/");

			String archive= (String)m_elem.getAttribute("archive");
			if ( archive != null ) {
				// Archive names may be separated by commas, spaces or both.
				StringTokenizer tok= new StringTokenizer(archive, ", ", false);
				while ( tok.hasMoreTokens() ) {
					String name= tok.nextToken();
					for ( int k=0; k<ARCHIVE_FORMATS.length; k++ ) {
						if ( name.endsWith(ARCHIVE_FORMATS[k]) ) {							
							try {
								// The slash-less code base is passed here. Any failure to load an
								// archive abandons loading the applet entirely.
								UtilBase.classLoader.loadJAR(codeBase, name);
							} catch ( Exception ex ) {
								ex.printStackTrace();
								return;
							}
							break;
						}
					}
				}
			}
			loadApplet(codeBase, className);
		}
	}
	
	/**
	 * The component paints itself, so this view draws only the placeholder when there is none. The
	 * message is centred horizontally and drawn only if it fits inside the bounds.
	 */
	public void paint(Graphics g, Rectangle allocation) {
		if ( m_comp == null ) {
			Color savedColor= g.getColor();
			g.setColor(Color.blue);
			g.drawRect(m_bounds.x, m_bounds.y, m_bounds.width, m_bounds.height);		
			String msg= "Applet missing!";
			FontMetrics fm= Toolkit.getDefaultToolkit().getFontMetrics(g.getFont());
			int width= fm.stringWidth(msg);
			if ( width <= m_bounds.width && fm.getHeight() <= m_bounds.height ) {
				int diff= (m_bounds.width - width) / 2;
				g.drawString(msg, m_bounds.x + diff, m_bounds.y + fm.getHeight());
			}
			g.setColor(savedColor);
		}
	}
		
	/*
		this is a hacky way to get document-wide relayout taken care of
		after pending events have been serviced
	*/	
	public void run() {
		// TO DO: we should calc view range to prevent full page layout
		// need both old and new valid layout to calc range
		invalidate();
		// Invalidating first makes the forced layout recompute this view now that the applet
		// exists.
		forceLayout();
	}
	
	public void showDocument(URL url) {
		getHTMLPane().loadPage(url);
	}
	
	/**
	 * With frames enabled, the page loads into the named frame. An unknown target, or frames
	 * switched off, loads it into this pane instead.
	 */
	public void showDocument(URL url, String target) {
		if(getHTMLPane().m_props.enableFrames) {
			HTMLPane targetFrame= getHTMLPane().getFrame(target);
			if(targetFrame!=null) {
				targetFrame.loadPage(url);
				return;
			}
		}
		getHTMLPane().loadPage(url);
	}

	public void showStatus(String msg) {
		// Uses the same status event kind, 8, as the loading message in loadApplet.
		m_pane.fireStatusEvent(8, msg);
	}
}
