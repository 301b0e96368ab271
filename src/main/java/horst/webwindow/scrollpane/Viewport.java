package horst.webwindow.scrollpane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Panel holding a single view. It scrolls by placing the view at the negated origin.
 */
public class Viewport extends JPanel implements ComponentListener
{
	Vector        viewportListeners;
	HScrollPane   hScrollPane;
	Component     view;
	Point         m_pt;
	Image         m_offscreen;
	Point         lastLocation;
	boolean       useOffscreen;
	
	public Viewport()
	{
	    super( false );

	    viewportListeners = new Vector();
	    m_pt = new Point();
	    lastLocation = new Point();
	    // With no layout manager, together with the empty doLayout, the view keeps the location
	    // moveView gives it.
	    setLayout( null );
	    setBackground(  Color.white );

	    addComponentListener( this );

	    useOffscreen = false;
    }
	
	public void addViewportListener( ViewportListener l )
	{
	    viewportListeners.addElement( l );
	}
	public void componentHidden(ComponentEvent e)
	{

	}
	 public void componentMoved(ComponentEvent e)
	{

	}
	 /**
	  * ID 0 tells listeners the viewport was resized.
	  */
	 public void componentResized(ComponentEvent e)
	{
	    if( useOffscreen )
	        updateOffscreen();
	    // 0: view resized
	    notifyListeners( 0 );
	}
	 public void componentShown(ComponentEvent e)
	{

	}
	
	/**
	 * Removes the view and all listeners so neither keeps this viewport reachable.
	 */
	void dereference()
	{
	    // Ensure that we break all reference cycles in a timely way,
	    // so that we can be garbage collected if there are no other
	    // references to this object.

	    setView( null );
	    viewportListeners.removeAllElements();
	    hScrollPane = null;

	    if( m_offscreen != null )
	    {
	        m_offscreen.flush();
	        m_offscreen = null;
	    }
	}
	
	public void doLayout()
	{
	    // Do nothing; the view is positioned by moveView and the
	    // Viewport itself is sized by the HScrollPaneLayout.
	}
	
	/** Accessor for the actual drawing extents of the Viewport.
	 *
	 * @return  The size of the area the Viewport has available for display.
	 *
	 */
	public Dimension getExtentSize()
	{
	    return getSize();
	}

	/** Access for the sole Component that has been routed to this ViewPort.
	 *
	 * @return  The Component that has been routed to the visible drawing area of this
	 * Viewport.
	 *
	 */
	public Component getView()
	{
	    return view;
	}

	/** Returns the current origin of the visible extent within the view.
	 *
	 * @return  The point at which the origin of the visible extent is located.
	 *
	 */
	public Point getViewPosition()
	{
	    // Returns the stored Point itself, not a copy, so callers that change it change the
	    // viewport's recorded position.
	    return m_pt;
	}

	/** Returns a rectangle indicating what portion of the view is currently visible.
	 *
	 * @return  The rectangular (drawing area) portion of the viewport component's view that we will actually show.
	 *
	 */
	public Rectangle getViewRect()
	{
	    Dimension sz = getSize();
	    return new Rectangle( m_pt.x, m_pt.y, sz.width, sz.height );
	}
	
	void notifyListeners( int nID )
	{
	    Enumeration listeners = viewportListeners.elements();
	    while( listeners.hasMoreElements() )
	    {
	        ViewportListener vl = (ViewportListener)listeners.nextElement();
	        vl.viewportChanged( new ViewportEvent( this, nID ) );
	    }
	}
	
	/**
	 * The background is filled first, then the graphics are translated by the view's negative
	 * offset and the view is painted directly into it.
	 */
	public void paint( Graphics g )
	{
	    Dimension sz = getSize();
	    if( sz.width <= 0 || sz.height <= 0 )
	        return;

	    Rectangle clip = g.getClipBounds();
	    if( view != null && view.isVisible() )
	    {
	        g.setColor( getBackground() );
	        g.fillRect( 0, 0, sz.width, sz.height );

	        clip = g.getClipBounds();
	        Rectangle r = view.getBounds();
	        Point pt = view.getLocation();
	        g.setClip( clip.x, clip.y, sz.width, sz.height);
	        g.translate( r.x, r.y );

	        view.paint( g );
	        lastLocation = pt;
	    }
	}
	
	/**
	 * Returns the amount to subtract from the window origin. It is 0 when either span contains the
	 * other. For example, with a window at 0 size 300 and content at 400 size 50, the delta is
	 * -150, so the origin becomes 150 and the content ends flush at 450. Content above the window
	 * at 100, with the window at 500, gives 400, so the origin becomes 100.
	 */
	int computeScrollDelta( int nCoord, int nSize, int nThumb, int nThumbSize )
	{
	    int nDelta = 0;

	    if( (nCoord >= nThumb && nCoord+nSize <= nThumb + nThumbSize ) ||
	    	(nCoord < nThumb && nCoord+nSize > nThumb + nThumbSize ) )
	        nDelta = 0;
	    else if( nCoord > nThumb && nCoord < (nThumb + nThumbSize) && (nCoord + nSize) > (nThumb + nThumbSize) && (nSize <= nThumbSize) )
	        nDelta = -((nCoord + nSize) - (nThumb + nThumbSize));
	    else if( nCoord > nThumb && nCoord < (nThumb + nThumbSize) && (nCoord + nSize) > (nThumb + nThumbSize) && (nSize > nThumbSize) )
	        nDelta = -(nCoord - nThumb);
	    else if( nCoord < nThumb )
	        nDelta = nThumb - nCoord;
	    else if( (nCoord < nThumb) && (nCoord + nSize) < nThumb )
	        nDelta = nThumb - nCoord;
	    else if( nCoord >= (nThumb + nThumbSize) && nSize <= nThumbSize )
	        nDelta = -(nCoord - ((nThumb + nThumbSize) - nSize));
	    else if( nCoord >= (nThumb + nThumbSize) && nSize > nThumbSize )
	        nDelta = -(nCoord - nThumb );
	    return nDelta;
	}
	
	public void scrollRectToVisible( Rectangle contentRect )
	{
	    // Adjust the viewport's origin to make the region visible.

	    if( getView() == null)
	        return;

	    Rectangle vrect = getViewRect();
	    int nDeltaX = computeScrollDelta( contentRect.x, contentRect.width,
	                                      vrect.x, vrect.width );
	    int nDeltaY = computeScrollDelta( contentRect.y, contentRect.height,
	                                      vrect.y, vrect.height );
	    // The view is moved only for a real change, which avoids a needless move notification.
	    if( nDeltaX != 0 || nDeltaY != 0 )
	    {
	        Point viewPos = getViewPosition();
	        moveView( viewPos.x - nDeltaX, viewPos.y - nDeltaY );
	    }
	}
	
	public void setHScrollPane( HScrollPane p )
	{
	    hScrollPane = p;
	}

	/** Set the Component that will be scrolled around this viewport.
	 */
	public void setView( Component newView )
	{
	      // All children are removed first, so at most one view is ever held.
	      removeAll();
	      view = newView;
	      if( view != null )
	          add( view );
	}
	
	/**
	 * Does nothing without a view. For example, origin (0,150) places the view at (0,-150). ID 1
	 * tells listeners the view moved.
	 */
	void moveView( int nX, int nY )
	{
	    if( view != null )
	    {
	        m_pt.x = nX;
	        m_pt.y =  nY;
	        view.setLocation( -nX, -nY );
	        // 1: view moved
	        notifyListeners( 1 );
	    }
	}
	
	void updateOffscreen()
	{
	    Dimension sz = getSize();
	    if( sz.width <= 0 || sz.height <= 0 )
	        return;

	    // The image is recreated only when the viewport size changes.
	    if( m_offscreen == null ||
	        sz.width != m_offscreen.getWidth( this ) ||
	        sz.height != m_offscreen.getHeight( this) )
	    {
	        m_offscreen = createImage( sz.width, sz.height );
	    }
    }
	
	public void update( Graphics g )
	{
	    // Skips the usual clear, since paint fills the background itself.
	    paint( g );
	}
	
}
