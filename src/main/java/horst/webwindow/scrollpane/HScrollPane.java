package horst.webwindow.scrollpane;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JPanel;

/**
 * Scroll pane built from a Viewport and two Adjustables. Bar events move the view, and viewport
 * events either relayout the pane or resync the bars.
 */
public class HScrollPane extends JPanel  implements AdjustmentListener,ViewportListener
{
	  public static final int HORIZONTAL_ALWAYS_SHOWING    = 0;
	  public static final int HORIZONTAL_NEVER_SHOWING     = 1;
	  public static final int HORIZONTAL_WHEN_NEEDED_SHOWING     = 2;

	  public static final int VERTICAL_ALWAYS_SHOWING    = 0;
	  public static final int VERTICAL_NEVER_SHOWING     = 1;
	  public static final int VERTICAL_WHEN_NEEDED_SHOWING     = 2;
	  
	    protected Component        m_horzSB;
	    protected Component        m_vertSB;
	    protected Adjustable       m_horzAdj;
	    protected Adjustable       m_vertAdj;
	    protected Viewport         m_viewport;
	    protected Dimension        m_offscreensize;
	    protected Graphics         m_offgraphics;
	    protected Image            m_offscreen;
	    protected int              m_horzPolicy;
	    protected int              m_vertPolicy;
	    protected boolean          m_bDoubleBuffer;
	    protected Point            m_pt;
	    
	    protected boolean          m_bAdjustableEnabled = true;
	    
	    /**
	     * Both arguments must be non-null Components as well as Adjustables, because they are cast
	     * and added as children. A Viewport must be set with setViewport before any scroll method
	     * is used.
	     */
	    public HScrollPane( Adjustable horzAdj, Adjustable vertAdj )
	    {
	        super( false );
	        m_horzAdj = horzAdj;
	        m_horzSB  = (Component)horzAdj;
	        m_vertAdj = vertAdj;
	        m_vertSB  = (Component)vertAdj;
	        m_horzAdj.addAdjustmentListener( this );
	        m_vertAdj.addAdjustmentListener( this );
	        m_bDoubleBuffer = false;
	        m_pt = new Point();
	        m_horzPolicy = HORIZONTAL_WHEN_NEEDED_SHOWING;
	        m_vertPolicy = VERTICAL_WHEN_NEEDED_SHOWING;
	    }
	    
	    public void adjustmentValueChanged( AdjustmentEvent e )
	    {
	        Object o = e.getSource();
	        // Because of the grouping, m_bAdjustableEnabled gates only the horizontal bar;
	        // vertical bar events are always handled.
	        if( (m_bAdjustableEnabled && o==m_horzSB) || o==m_vertSB )
	        {
	            // Magnitude of event is independent of the orientation of the
	            // scrollbar, Figure out which scrollbar is now scrolling.

	            Dimension sz = m_viewport.getSize();
	            // A block step is the whole visible extent along the bar's axis. For example, a
	            // viewport 300 high gives a block step of 300 and a unit step of 30.
	            int nStep = (o==m_vertSB ? sz.height : sz.width );

	            // Unit steps move by a tenth of the visible extent.

	            if( e.getAdjustmentType() == AdjustmentEvent.UNIT_DECREMENT ||
	            		e.getAdjustmentType() == AdjustmentEvent.UNIT_INCREMENT )
	                nStep /= 10;

	            int nType = e.getAdjustmentType();
	            boolean bVertical = (o==m_vertSB);
	            int nCurX = m_horzAdj.getValue();
	            int nCurY = m_vertAdj.getValue();

	            // Any other adjustment type, such as TRACK, leaves both values as read from the
	            // bars.
	            switch( nType )
	            {
		            case AdjustmentEvent.UNIT_INCREMENT:
		            case AdjustmentEvent.BLOCK_INCREMENT:
		            {
		                if( bVertical )
		                    nCurY += nStep;
		                else
		                    nCurX += nStep;
		                break;
		            }
		            case AdjustmentEvent.UNIT_DECREMENT:
		            case AdjustmentEvent.BLOCK_DECREMENT:
		            {
		                if( bVertical )
		                    nCurY -= nStep;
		                else
		                    nCurX -= nStep;
		                break;
		            }
	            }
	            // The point is clamped before the move, so the view never scrolls past its edges.
	            m_pt.setLocation( nCurX, nCurY );
	            clampPoint( m_pt );
	            m_viewport.moveView( m_pt.x, m_pt.y );
	        }
	    }
	    
	    /**
	     * Keeps each coordinate in 0..(view extent - viewport extent). A view 1000 high in a 300
	     * high viewport allows y from 0 to 700. The max runs after the min, so a view smaller than
	     * the viewport yields 0 rather than a negative origin.
	     */
	    void clampPoint( Point pt )
	    {
	        // Clamp the Point passed into a valid range. Allow the user to set any
	        // value X,Y coordinate that they like, but when we use it find out what
	        // the bounds of the the thing we're scrolling are and make sure the user
	        // values fall within them.

	        Dimension szViewport = m_viewport.getSize();
	        Dimension szScrollable = m_viewport.getView().getSize();

	        pt.y = Math.min( pt.y, szScrollable.height - szViewport.height );
	        pt.y = Math.max( pt.y, 0 );
	        pt.x = Math.min( pt.x, szScrollable.width - szViewport.width );
	        pt.x = Math.max( pt.x, 0 );
	    }

	    /**
	     * Releases the viewport first, then the layout's back-reference, the bars and the
	     * offscreen resources. After this the pane cannot scroll until setViewport is called
	     * again.
	     */
	    protected void dereference()
	    {
	        // Ensure that we break all reference cycles in a timely way,
	        // so that we can be garbage collected if there are no other
	        // references to this object.

	        if( m_viewport != null )
	        {
	            m_viewport.dereference();
	            m_viewport = null;
	        }
	        
	        HScrollPaneLayout pScrollLayout = (HScrollPaneLayout)getLayout();
	        if( pScrollLayout != null )
	        {
	            pScrollLayout.scrollPane = null;
	            setLayout( null );
	        }

	        m_horzSB = null;
	        m_vertSB = null;

	        if( m_offscreen != null )
	        {
	            m_offscreen.flush();
	            m_offscreen = null;
	        }

	        if( m_offgraphics != null )
	        {
	            m_offgraphics.dispose();
	            m_offgraphics = null;
	        }

	        removeAll();
	    }
	    
	    /** Call this method to enable or disable off-screen double buffering.
	     *
	     *  @param bOnOff True to enable double buffering, false to disable it.
	     */
	    public void enableDoubleBuffering( boolean bOnOff )
	    {
	        m_bDoubleBuffer = bOnOff;
	    }
	    
	    /** Call this method to enable or disable scrolling.
	     *  @param bOnOff If true, the scroll bars are shown when they're needed and hidden
	     * otherwise. If false, the scroll bars are never shown.
	     */
	    public void enableScrolling( boolean bOnOff )
	    {
	    	m_horzPolicy = bOnOff ? HORIZONTAL_WHEN_NEEDED_SHOWING : HORIZONTAL_NEVER_SHOWING;
	    	m_vertPolicy = bOnOff ? VERTICAL_WHEN_NEEDED_SHOWING : VERTICAL_NEVER_SHOWING;
	    }

	    /** Accessor for the Viewport that this HScrollPane is scrolling.
	     */
	    public Viewport getViewport()
	    {
	        return m_viewport;
	    }

	    /** Moves the contents of the viewport.
	     */
	    public void scrollTo( int nX, int nY )
	    {
	        // A fresh Point is used so m_pt is not touched. The bars and the view both receive the
	        // same clamped position.
	        Point pt = new Point( nX, nY );
	        clampPoint( pt );
	        m_horzAdj.setValue( pt.x );
	        m_vertAdj.setValue( pt.y );
	        m_viewport.moveView( pt.x, pt.y );
	    }

	    /** Causes the view to scroll to the bottom.
	     */
	    public void scrollToBottom()
	    {
	        // We have fewer lines than the viewport can show at any one time. No
	        // need to scroll. Else, do it.

	        Rectangle rect = m_viewport.getViewRect();
	        Dimension viewSize = m_viewport.getView().getSize();

	        // A view shorter than the viewport gives a negative difference, which max turns into
	        // 0. For example, view 1200 and rect 400 give y 800.
	        scrollTo( 0, Math.max( 0, viewSize.height - rect.height) );
	    }

	    /** Causes the view to scroll to the very top.
	     */
	    public void scrollToTop()
	    {
	        scrollTo( 0, 0 );
	    }

	      /** Sets the scrolling policy. Pass one of the following flags in
	       *  the bar policy parameters, to cause the respective policy to be used:
	       *  HORIZONTAL_ALWAYS_SHOWING, HORIZONTAL_NEVER_SHOWING, HORIZONTAL_WHEN_NEEDED_SHOWING,
	       *  VERTICAL_ALWAYS_SHOWING, VERTICAL_NEVER_SHOWING, VERTICAL_WHEN_NEEDED_SHOWING.
	       */
	    public void setScrollingPolicy( int nHBarPolicy, int nVBarPolicy )
	    {
	        // Values are not checked. Anything other than the NEVER or ALWAYS constant behaves as
	        // when-needed at the next layout.
	        m_horzPolicy = nHBarPolicy;
	        m_vertPolicy = nVBarPolicy;
	    }

	    /** Set the Viewport to be used with this HScrollPane
	     */
	    public void setViewport( Viewport viewport )
	    {
	        // The viewport must already hold a view, because getView() is dereferenced below.
	        m_viewport = viewport;
	        m_viewport.addViewportListener( this );
	        m_viewport.setHScrollPane( this );
	        
	        m_viewport.getView().getPreferredSize();

	        // The layout is installed before the add calls so that each component is recorded
	        // under its constraint name, which layoutContainer looks up.
	        setLayout( new HScrollPaneLayout( this ) );
	        add( m_vertSB, HScrollPaneLayout.VERTICAL_SCROLLBAR );
	        add( m_horzSB, HScrollPaneLayout.HORIZONTAL_SCROLLBAR );
	        add( m_viewport, HScrollPaneLayout.VIEWPORT );
	    }

	    protected void updateScrollBars()
	    {
	        HScrollPaneLayout pScrollLayout = (HScrollPaneLayout)getLayout();
	        if( pScrollLayout != null )
	            pScrollLayout.updateScrollBarValues();
	    }

	    /** Revalidates the layout when the viewport is resized and updates the
	     *  scroll bars when its view is moved.
	     */
	    public void viewportChanged( ViewportEvent e )
	    {
	        // ID 0 means the viewport was resized, and the pane is relaid out. ID 1 means the view
	        // moved, and only the bar values are resynced.
	        if( e.getSource() == m_viewport )
	        {
	            // 0: view resized
	            if( e.getID() == 0 )
	            {
	                // Unfortunately, we have to tell the viewport it's dirty, because
	                // it's going to have to be resized as well.

	                m_viewport.invalidate();
	                // Runs HScrollPaneLayout.layoutContainer, which repositions the bars and the
	                // viewport.
	                validate();
	            }
	            // 1: view moved
	            else if( e.getID() == 1 )
	            {
	                HScrollPaneLayout pScrollLayout = (HScrollPaneLayout)getLayout();
	                if( pScrollLayout != null )
	                    pScrollLayout.updateScrollBarValues();
	            }
	        }
	    }

}
