package horst.webwindow.scrollpane;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.util.Hashtable;

/**
 * Places the viewport and two bars found by constraint name. It reads the bar policies through the
 * scrollPane back-reference.
 */
public class HScrollPaneLayout implements LayoutManager
{
	public static final String VERTICAL_SCROLLBAR = "vertical";
    public static final String HORIZONTAL_SCROLLBAR = "horizontal";
    public static final String	VIEWPORT              = "viewport";

    Hashtable		  components = new Hashtable();
    HScrollPane          scrollPane;
    boolean           	  proportionalThumbs;

    public HScrollPaneLayout( HScrollPane pSP)
    {
    	scrollPane = pSP;
        proportionalThumbs = true;
    }
    public void addLayoutComponent( String name, Component comp )
    {
        components.put( name, comp );
    }
    
    /**
     * Requires all three named components. Without a view it returns and leaves everything where
     * it was.
     */
    public void layoutContainer( Container pTarget )
    {
    	Insets insets = pTarget.getInsets();
        Dimension szTarget = pTarget.getSize();

        // Compute the actual TOP, BOTTOM, LEFT, RIGHT of the target screen we'll be
        // allowed to display within. This keeps us happy running toolkits that don't
        // feel like letting us use all the screen real estate.

        int top =  insets.top;
        int bottom =  szTarget.height - insets.bottom;
        int left =  insets.left;
        int right =  szTarget.width - insets.right;

        // Set the initial height, width, top, and left for the Viewport based on the
        // real estate calculated above. If we are also displaying Scroll Bars, these
        // values will be altered later and shifted over a bit. At that point, we
        // also revalidate the scroll bars.

        int nLeft = left;
        int nTop =  top;
        int nWidth =  right - left;
        int nHeight =  bottom - top;
        
        Adjustable vertBar = (Adjustable)components.get( VERTICAL_SCROLLBAR );
        Adjustable horzBar = (Adjustable)components.get( HORIZONTAL_SCROLLBAR );
        
        Component vbar = (Component)vertBar;
        Component hbar = (Component)horzBar;

        Viewport pScrollable = (Viewport)components.get( VIEWPORT );
        Component  pView = pScrollable.getView();
        if( pView == null )
            return;
        
        Dimension szVert = vbar.getPreferredSize();
        Dimension szHorz = hbar.getPreferredSize();
        int nHorz = 0;
        int nVert = 0;

        Dimension szScrollable = pView.getPreferredSize();
        Point ptCurrent = pScrollable.getViewPosition();

        // The view is always given its preferred size; it is never stretched to fit the viewport.
        pView.setSize( szScrollable );

        // Show or hide the scrollbars as required.

        boolean bHsbVisible = (scrollPane.m_horzPolicy != scrollPane.HORIZONTAL_NEVER_SHOWING ) &&
        					(scrollPane.m_horzPolicy==scrollPane.HORIZONTAL_ALWAYS_SHOWING ||
                          		szScrollable.width > szTarget.width || ptCurrent.x > 0 );
        
        // A bar shows when its policy is ALWAYS, when the content exceeds the whole target along
        // that axis (not the target minus the other bar), or when the view is already scrolled
        // along it. NEVER overrides all of these.
        boolean bVsbVisible = (scrollPane.m_vertPolicy != scrollPane.VERTICAL_NEVER_SHOWING) &&
        					(scrollPane.m_vertPolicy==scrollPane.VERTICAL_ALWAYS_SHOWING ||
                          		szScrollable.height > szTarget.height || ptCurrent.y > 0 );

        // Scroll the scrollable into view if we just got a bigger viewArea.

        if( pView != null )
        {
            // This pulls the origin back when enlarging leaves empty space past the content's end.
            // For example, view 1000, origin 800 and height 300 give origin 700. Note that
            // getViewPosition returns the viewport's live Point, so these assignments change it
            // directly.
            if( ptCurrent.y > 0 && nHeight > szScrollable.height - ptCurrent.y )
            {
                // Adjust origin so view is all the way down
                ptCurrent.y = Math.max( 0, szScrollable.height - nHeight );
                // The bar is hidden only if the whole view now fits, which means the origin became
                // 0.
                if( ptCurrent.y + nHeight > szScrollable.height )
                    bVsbVisible = false;
            }

            if( ptCurrent.x > 0 && nWidth > szScrollable.width - ptCurrent.x )
            {
                // Adjust origin so view is all the way to right
                ptCurrent.x = Math.max( 0, szScrollable.width - nWidth );
                if( ptCurrent.x + nWidth > szScrollable.width )
                   bHsbVisible = false;
            }
            pScrollable.moveView( ptCurrent.x, ptCurrent.y );
        }

        vbar.setVisible( bVsbVisible );
        hbar.setVisible( bHsbVisible );

        // The viewport loses each shown bar's thickness. Bar lengths use these reduced extents, so
        // the bars leave the corner empty instead of overlapping.
        if( bVsbVisible )
            nWidth -= szVert.width;
        if( bHsbVisible )
            nHeight -= szHorz.height;
            
        if( bVsbVisible )
            vbar.setBounds(  right - szVert.width, top, szVert.width, nHeight );
        if( bHsbVisible )
            hbar.setBounds( left, bottom - szHorz.height, nWidth, szHorz.height );

        pScrollable.setBounds( left, top, nWidth, nHeight );
        // This runs after the viewport bounds are set, so the thumbs reflect the new visible size.
        updateScrollBarValues();
    }
    
    /**
     * Minimum layout size.
     */
    public Dimension minimumLayoutSize( Container target )
    {
        // Only the bar thicknesses count; the viewport adds nothing to the minimum.
        int nHeight = 0;
        int nWidth = 0;

        Component comp = (Component)components.get( VERTICAL_SCROLLBAR );
        if( comp != null )
            nWidth += comp.getMinimumSize().width;

        comp = (Component)components.get( HORIZONTAL_SCROLLBAR );
        if( comp != null )
            nHeight += comp.getMinimumSize().height;

        return ( new Dimension( nWidth, nHeight ));
    }
    
    /**
     * Preferred layout size.
     */
    public Dimension preferredLayoutSize( Container target )
    {
        // The layout has no preference of its own and reports the container's current size.
        return( target.getSize());
    }
    
    /**
     * Removes a layout component.
     */
    public void removeLayoutComponent( Component comp )
    {
    }
    
    /** Call this method to enable or disable support for proportional thumbs. By default, the thumb
     * is sized proportionally to the part of the view that is shown in the viewport.
     */
    public void setProportionalThumbs( boolean bOnOff )
    {
        proportionalThumbs = bOnOff;
    }
    
    /**
     * The range is set first, so the bar does not clip the visible amount and value to its old
     * range. The value is set only when it differs from the current one.
     */
    void setScrollBarValues( Adjustable bar, int nValue, int nVisibleAmount, int nMinimum, int nMaximum )
    {
        bar.setMinimum( nMinimum );
        bar.setMaximum( nMaximum );
        bar.setVisibleAmount( nVisibleAmount );
        if( bar.getValue() != nValue )
            bar.setValue( nValue );
    }
    
    /**
     * With proportional thumbs the range is 0..view extent, and the visible amount is the viewport
     * extent. The value is clamped to 0..(max - visible). For example, view 1000, viewport 300 and
     * position 800 give value 700. Otherwise the thumb is 1 and the maximum is the scrollable
     * distance. Hidden bars are left unchanged.
     */
    public void updateScrollBarValues()
    {
        Adjustable vertBar = (Adjustable)components.get( VERTICAL_SCROLLBAR );
        Adjustable horzBar = (Adjustable)components.get( HORIZONTAL_SCROLLBAR );
        Viewport scrollable = (Viewport)components.get( VIEWPORT );
        Component view = scrollable.getView();

        if( view != null )
        {
            Dimension szView = view.getSize();
            Dimension szViewPort = scrollable.getSize();
            Point ptPos = scrollable.getViewPosition();

            if( ((Component)vertBar).isVisible() )
            {
                int nVis = szViewPort.height;
                if( proportionalThumbs )
                {
                    int nMax = szView.height;
                    setScrollBarValues( vertBar, Math.max( 0, Math.min( ptPos.y, nMax - nVis ) ), nVis, 0, nMax );
                }
                else
                    setScrollBarValues( vertBar, ptPos.y, 1, 0, Math.max( 0, szView.height - nVis ));
            }

            if( ((Component)horzBar).isVisible() )
            {
                int nVis = szViewPort.width;
                int nMax = szView.width;
                int nMin = 0;
                int nValue = Math.max( 0, Math.min( ptPos.x, nMax - nVis ) );

                if( proportionalThumbs )
                    setScrollBarValues( horzBar, nValue, nVis, nMin, nMax );
                else
                    setScrollBarValues( horzBar, nValue, 1, nMin, Math.max( 0, szView.width - nVis ));
            }
        }
        else
        {
            // No view set.
        	setScrollBarValues( vertBar, 0, 0, 0, 0 );
        	setScrollBarValues( horzBar, 0, 0, 0, 0 );
        }
    }

}
