/*
 * Renders one image element inside the HTML pane. initFromAtts reads the element's alignment,
 * spacing, border, alt text, size and source URL, and picks up an image already held in the pane's
 * shared ImageCache. loadResources later fetches the image through the pane's security handler,
 * either blocking on a MediaTracker or letting the toolkit report progress to imageUpdate.
 * imageUpdate records the real size once it is known, triggers a relayout and stores fully loaded
 * images in the cache. getPreferredSpan and layout size the view from explicit or loaded
 * dimensions plus insets and border, and paint draws either the image or a frame with a message
 * and possibly a broken icon.
 */
package horst.webwindow;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;
import java.util.Hashtable;

public class ImageView extends View implements ImageObserver, Runnable
{

	/**
	 * Null until an image is found in the cache or fetched, and reset to null when loading fails
	 * or the resources are flushed.
	 */
	Image image;
    /**
     * Each is the sum of both insets on that axis plus twice the border, added to the content size
     * in getPreferredSpan.
     */
    int horizontalInset, verticalInset;
    /**
     * Taken from the width and height attributes, with -1 meaning absent; a later load fills a -1
     * in with the image's real size.
     */
    int explicitWidth, explicitHeight;
    /**
     * altTextWidth is the pixel width of the alt text in altFont, or 0 without alt text; border is
     * the number of one-pixel rectangles drawn around the image.
     */
    int altTextWidth, border;
    String altText;
    /**
     * paint draws the image only while this is true.
     */
    boolean imageReady = false;
    Color textColor;
    /**
     * Shared by all instances and created on first use in initFromAtts.
     */
    static Font altFont;
    /**
     * Edge length of the broken icon, also used as the content size when there is no image.
     */
    static int brokenIconSize = 15;
    /**
     * Scratch rectangle refilled on each paint to hold the frame drawn while no image is shown.
     */
    Rectangle iconBounds = new Rectangle();
    /**
     * Clone of the element's attributes taken in initFromAtts; alt and src are read from it.
     */
    Hashtable attributesCopy;
    /**
     * Set by initFromAtts and cleared by loadResources; while set, paint shows no broken icon.
     */
    boolean m_bLoading;
    /**
     * Key under which the image is stored in and looked up from the shared ImageCache.
     */
    String imageUrlString;
    URL imageUrl;
    
    public ImageView
    (
    	Element  inElem, View inParent,
    	Document inDoc,  TextAtts inTextAtts, HTMLPane inPane
    )
    {
        super (inElem, inParent, inDoc, inTextAtts, inPane);
        initFromAtts();
    }
    protected void dereference()
    {
        super.dereference();
        // Also releases the image once the view is detached.
        this.flushResources();
    }
    /**
     * Draws a 15-pixel square centred in the w-by-h area at (x, y), lighter on the top and left
     * and darker on the bottom and right, with a small red mark inside. Example: w = h = 15 gives
     * left = top = 0, and xDiff = (15 - 5) / 2 = 5 places the mark, which spans 6 pixels, from x+5
     * to x+10.
     */
    void drawBrokenIcon (Graphics g, int x, int y, int w, int h)
    {
        final int imageWidth = 15;
        final Color topLeft =
            Color.decode ("#dcdcdc");
        final Color bottomRight = topLeft.darker().darker();
        int left = (w - imageWidth) / 2;
        int top =  (h - imageWidth) / 2;
        // draw border:
        g.setColor (topLeft);
        g.drawLine (x+left, y+top, x+left+imageWidth, y+top);
        g.drawLine (x+left, y+top, x+left, y+top+imageWidth);
        g.setColor (bottomRight);
        g.drawLine(x+left, y+top+imageWidth, x+left+imageWidth, y+top+imageWidth);
        g.drawLine(x+left+imageWidth, y+top, x+left+imageWidth, y+top+imageWidth);
        // paint broken/red piece:
        g.setColor (Color.red);
        int xDiff = (imageWidth-5)/2;
        x += left + xDiff;
        y += top + xDiff;
        g.drawLine(x+0, y+0, x+1, y+0);
        g.drawLine(x+4, y+0, x+5, y+0);
        g.drawLine(x+1, y+1, x+4, y+1);
        g.drawLine(x+2, y+2, x+3, y+2);
        g.drawLine(x+1, y+3, x+4, y+3);
        g.drawLine(x+0, y+4, x+1, y+4);
        g.drawLine(x+4, y+4, x+5, y+4);
    }
    protected void flushResources()
    {
        if (image != null) 
        {
            // an image the shared cache holds stays loaded for the next page
            if (!HTMLPane.m_imageCache.containsImage(imageUrlString))
                image.flush();
            // The reference is dropped even when the cached copy stays loaded.
            image = null;
        }
    }
    protected int getMinimumSpan (int axis)
    {
        // The view never shrinks below its preferred size.
        return getPreferredSpan (axis);
    }
    /**
     * m_prefHeight and m_prefWidth cache the result, with -1 meaning not yet computed. An explicit
     * size wins. Otherwise a loaded image's own size is returned on each call without being
     * stored, and Math.max turns the -1 that Image reports for an unknown size into 0. Without an
     * image the broken icon size is used, and the alt text is added on the X axis. Example: no
     * image, alt text 40 pixels wide, hspace 3 and border 0 give a width of 15 + 40 + 6 = 61.
     */
    protected int getPreferredSpan (int axis)
    {
        switch (axis) {
          case Y_AXIS: // height
        	 if (m_prefHeight != -1) return m_prefHeight;
            if (explicitHeight > 0) 
            {
                m_prefHeight = explicitHeight + verticalInset;
            } 
            else 
            {
                if (image != null) 
                {
                    return Math.max (image.getHeight(null), 0) + 
                        verticalInset;
                }
                else m_prefHeight = brokenIconSize + verticalInset;
            }
            return m_prefHeight;
          case X_AXIS: // width
            if (m_prefWidth != -1) return m_prefWidth;
            if (explicitWidth > 0) 
            {
            	m_prefWidth = explicitWidth + horizontalInset;
            } 
            else 
            {
                if (image != null) 
                {
                    return Math.max (image.getWidth(null),  0) +
                        horizontalInset;
                }
                else m_prefWidth = 
                    brokenIconSize + altTextWidth + horizontalInset;
            }
            return m_prefWidth;
        }
        // shouldn't get here:
        return 30;
    }
    protected String getToolTipText()
    {
        return (altText != null) ? altText : "";
    }
    /**
     * ImageObserver callback; returning false tells the toolkit to stop sending updates for this
     * image. Updates that arrive after the image was dropped are refused. ERROR or ABORT clears
     * the image, so paint falls back to the frame and the alt text.
     */
    public boolean imageUpdate
    (
    	Image img, 
    	int infoflags, 
    	int x, 
    	int y,
		int width, 
		int height
	) 
    {
        boolean relayout = false;
        
        if (image == null) 
            return false;
        if ((infoflags & (ERROR | ABORT)) != 0) 
        {
            image = null;
            return false;
        }
        // A size is taken only while the matching attribute is still -1, so each dimension is
        // filled in once.
        if (((infoflags & HEIGHT) != 0) && (explicitHeight == -1)) 
        {
            explicitHeight = height;
            relayout = true;
        }
        if (((infoflags & WIDTH) != 0) && (explicitWidth == -1)) 
        {
            explicitWidth = width;
            relayout = true;
        }
        // With m_props.useSwing set the view is laid out again here; otherwise it is passed to
        // Util.runLater. Returning right after this skips the pixel checks below for this call.
        if (relayout)
        {
			if( m_pane.m_props.useSwing )
			{
	            this.invalidate();
				this.forceLayout();
			}
			else
				Util.runLater( this );
        
        	return true;
        }
        // Once any pixel data has arrived the image may be drawn; a fully loaded image is also
        // stored in the shared cache unless its URL is already there.
        if (((infoflags & (SOMEBITS | FRAMEBITS | ALLBITS)) != 0)) 
        {
        	if( ( infoflags & ALLBITS ) != 0
        			&&
        		!HTMLPane.m_imageCache.containsImage( imageUrlString )
         	  )
        	{
        		HTMLPane.m_imageCache.cacheImage( imageUrlString, this.image );
				m_pane.repaint();

        	}
			imageReady = true;
        }
        return true;
    }
    /**
     * Called from both the constructor and setToNewState, so every field set here is reset when a
     * view is reused for another element.
     */
    protected void initFromAtts()
    {
    	m_bLoading = true;

        Hashtable attrs = m_elem.getAttributes();
        attributesCopy = (Hashtable) attrs.clone();

        m_alignment = UtilBase.alignmentFrom (false, -1, "align", attrs);

        // Floating images get setInsets(0, 2, 0, 2) and ignore hspace and vspace; inline images
        // take both from the attributes, each defaulting to 0.
        if (isFloater()) 
        {
        	setInsets(0, 2, 0, 2);
        } 
        else 
        {
        	setInsets(0, 0, 0, 0);
        	m_insets.left = m_insets.right =
        		UtilBase.intFrom(0, "hspace", attrs);
        	m_insets.top = m_insets.bottom =
        		UtilBase.intFrom(0, "vspace", attrs);
        }

	    textColor = UtilBase.colorFrom(Color.black, "color", attrs);

        altText = (String) attributesCopy.get ("alt");
        altTextWidth = 0;
        if (altFont == null) 
        {
        	altFont = new Font ("Dialog", Font.ITALIC, 10);
        }
        if (altText != null) 
        {
            // Measured with the toolkit's font metrics; this width enters the preferred width only
            // when no image is present.
            altTextWidth = Toolkit.getDefaultToolkit()
                .getFontMetrics (altFont).stringWidth (altText);
        }

        // -1 marks a missing attribute; imageUpdate, loadResources and getPreferredSpan test for
        // it.
        explicitWidth = UtilBase.intFrom(-1, "width", attrs);
        explicitHeight = UtilBase.intFrom(-1, "height", attrs);
        
        // border default is 0 if not isLink(), 2 if isLink():
        border = UtilBase.intFrom (-1, "border", attrs);
        if (border == -1) border = isLink()? 2: 0;
        
        // Example: hspace 4 and border 2 give 4 + 4 + 2 * 2 = 12.
        horizontalInset = 
            m_insets.left + m_insets.right + 2 * border;
        verticalInset = 
            m_insets.top + m_insets.bottom + 2 * border;
        
        // take an early look at image cache:
        imageUrl = null;
        String imageName = (String) attributesCopy.get ("src");
        
		// src is resolved against the document's base URL; if that gives null, imageUrl stays null
		// and loadResources fetches nothing.
		if( imageName != null && imageName.length() > 0 )
		{
			URL   base = m_doc.baseURL;
			imageUrl = Util.getURL (base, imageName);

			if( imageUrl != null )
			{    
			imageUrlString = imageUrl.toString();
			ImageCache ic = HTMLPane.m_imageCache;
	        
	        // A cached image is usable at once, with no loading step.
	        if (ic.containsImage (imageUrlString)) 
	        {
	        	image = ic.getImage (imageUrlString);
	            imageReady = true;
				m_pane.repaint();
	        }
	        }
	    }
    }
    protected boolean isContainerView()
    {
        // An image view has no child views.
        return false;
    }
    protected boolean isFloater()
    {
        // Only left or right alignment makes the image float, which also selects the fixed insets
        // in initFromAtts.
        return (  
        		this.m_alignment == LEFT_ALIGN
	              || 
	              this.m_alignment == RIGHT_ALIGN
              );
    }
    protected boolean isLink()
    {
        // Decides both the default border width and the border colour.
        return (m_href != null);
    }
    /**
     * Ignores the available width and layoutInfo; the bounds are always the preferred spans placed
     * at the given position.
     */
    protected Rectangle layout
    (
    	int xIn, 
    	int yIn, 
    	int w,
		LayoutInfo layoutInfo
	)
    {
		setBounds( xIn, yIn, getPreferredSpan(X_AXIS), getPreferredSpan(Y_AXIS) );
		
        return m_bounds;
    }
    /**
     * Fetches the image unless image loading is switched off in the pane or an image is already
     * held. m_bLoading is cleared before each normal return, after which paint may show the broken
     * icon.
     */
    protected void loadResources()
    {

        if ( !getHTMLPane().getLoadImages())
        {
			m_bLoading = false;
            return;
        }
        if (image != null)
        {
			m_bLoading = false;
			return;
		}

        if( imageUrl != null )
        {
			ImageCache ic = HTMLPane.m_imageCache;
			boolean bImageInCache = false;
			imageUrlString = imageUrl.toString();

			// The assignment records a cache hit, so the loading branch below is skipped for an
			// image that is already complete.
			if( bImageInCache = ic.containsImage( imageUrlString ) )
			{
				image = ic.getImage( imageUrlString );
				imageReady = true;
				// the size laid out while the image was missing is dropped
				this.invalidate();
				m_pane.repaint();
			}
			else
			{
		        SecurityHandler handler = m_pane.getSecurityHandler();
				// On a cache miss the image comes from the security handler; if it returns null,
				// image stays null and nothing more is done.
				image = handler.getImage( imageUrl );
			}

			if (image != null && !bImageInCache)
			{
			
				// If the handler returned an image...
	           if( m_pane.m_props.loadImagesAsync )
				{
	               // Asynchronous path: prepareImage starts loading and returns true only if the
	               // image is already complete. With both size attributes the image is scaled to
	               // them, otherwise it is loaded at its natural size; later progress arrives
	               // through imageUpdate.
	               if( (explicitHeight > 0) && (explicitWidth > 0) )
					{
						imageReady = Toolkit.getDefaultToolkit()
							.prepareImage( image, explicitWidth, explicitHeight, this );
					} 
					else 
					{
						imageReady = Toolkit.getDefaultToolkit()
							.prepareImage(image, -1, -1, this);
						if (imageReady) 
						{
							// The image is already complete here, so the spans are stored right
							// away.
							m_prefWidth = (explicitWidth > 0 ? explicitWidth :
								Math.max (image.getWidth(null), 0)) + horizontalInset;
							m_prefHeight = (explicitHeight > 0 ? explicitHeight :
								Math.max (image.getHeight(null), 0)) + verticalInset;
						}
						// else don't do anything: let imageUpdate() 
						// figure it out when the image is loaded
					}
				} 
				else
	          	{

						// Synchronous path: waitForID blocks the calling thread until image 0 has
						// loaded or failed.
						MediaTracker tracker = new MediaTracker (m_pane);
						try 
						{
							if ((explicitHeight > 0) &&
								(explicitWidth > 0)) 
							{
								tracker.addImage (image, 0, explicitWidth,
									explicitHeight);
							} 
							else 
							{
								tracker.addImage (image, 0);
							}
							tracker.waitForID (0);
							// On an error the image is dropped, and paint then shows the alt text
							// and the broken icon.
							imageReady = !tracker.isErrorAny();
							if (!imageReady) 
							{
								image = null;
							}
							else
							{
								// Missing size attributes are replaced by the real size, which
								// getPreferredSpan then uses as explicit.
								if (explicitWidth == -1) explicitWidth = image.getWidth(null);
								if (explicitHeight == -1) explicitHeight = image.getHeight(null);
								ic.cacheImage(imageUrlString, image);

					            this.invalidate();
								this.forceLayout();
								m_pane.repaint();
							}
						} 
						catch (InterruptedException e) 
						{
							image = null;
							// The interrupt flag is set again so the calling thread still sees the
							// interruption.
							Thread.currentThread().interrupt();
						}
					}
			}
		}
		m_bLoading = false;
	}
	public void paint( Graphics g, Rectangle allocation)
	{
		// Nothing is drawn when the view lies outside the area being repainted.
		if( !m_bounds.intersects( allocation ))
			return;

		// Content rectangle inside the insets and border. Example: bounds 100 wide at x, insets of
		// 2 on each side and border 1 give left = x + 3 and width = 100 - 4 - 2 = 94.
		int left   = m_bounds.x + m_insets.left + border;
		int top    = m_bounds.y + m_insets.top  + border;
		int width  = m_bounds.width  - m_insets.left - m_insets.right  - 2 * border;
		int height = m_bounds.height - m_insets.top  - m_insets.bottom - 2 * border;

        if (image != null && imageReady) 
        {
            g.drawImage (image, left, top, width, height, this);
            if (border > 0) 
            {
                g.setColor (isLink()? m_doc.linkColor: m_doc.textColor);
                // Each pass draws a rectangle one pixel further out, so a border of 2 gives two
                // nested outlines around the image.
                for (int i = 1; i <= border; i++) 
                {
                    g.drawRect (left - i, top - i, width - 1 + 2 * i, height - 1 + 2 * i);
                }
            }
        } 
		else 
		{
			// A pending image gets a black frame with "Loading...". Without an image, drawBevel paints the
			// frame, and once loading has ended the broken icon appears only if the bounds exceed
			// 25 pixels each way.
			int altBorder = 1;
            // first paint border and base(does nothing otherwise):
            iconBounds.x = m_bounds.x+m_insets.left;
            iconBounds.y = m_bounds.y+m_insets.top;
            // One is subtracted because drawRect covers width + 1 by height + 1 pixels.
            iconBounds.width = Math.max(0,
                m_bounds.width-m_insets.left-m_insets.right-1);
            iconBounds.height = Math.max(0,
                m_bounds.height-m_insets.top-m_insets.bottom-1);
			if( image != null)
			{
              g.setColor (Color.black);
              g.drawRect(
                iconBounds.x, iconBounds.y, 
                  iconBounds.width, iconBounds.height);
			}
			else
			{
              UtilBase.drawBevel(g, iconBounds);
			}
              
            int lOffset = 0;
			int brokenIconOffset = 5;
			if( m_bLoading == false )
			{
				if (image == null && // no icon when image ready
					(m_bounds.width > 
						(brokenIconSize + 2 * brokenIconOffset)) &&
					(m_bounds.height >
						(brokenIconSize + 2 * brokenIconOffset))
				) 
				{
					// Moves the message right of the icon: 2 * 5 + 15 = 25 pixels.
					lOffset = 2 * brokenIconOffset + brokenIconSize;
					drawBrokenIcon (g, left+brokenIconOffset,
						top+brokenIconOffset, brokenIconSize, brokenIconSize);
				}
			}
            String msg = "";
            if (image == null)
			{
				if (altText != null) msg = altText;
			}
            else if (image != null)
                msg = "Loading...";

            FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(altFont);
            int msgWidth = fm.stringWidth(msg);

            // rm and bm are the room left horizontally and vertically; the message is drawn only
            // when both are positive and it is not empty.
            int rm = m_bounds.width -      // border box:
                (2 * altBorder) - m_insets.left - m_insets.right -
                lOffset - msgWidth;

            int bm = m_bounds.height - // model height:
                altBorder * 2 -  m_insets.top-m_insets.bottom - fm.getHeight();
            if (rm > 0 && bm > 0 && msg.length() > 0) 
            {
                Font orgFont = g.getFont();
                g.setFont (altFont);
                Color orgColor = g.getColor();
                g.setColor(m_doc.textColor);
                // The baseline sits half of bm plus half the font height below the top, which
                // centres the text in the free space.
                g.drawString (msg, m_bounds.x + altBorder + m_insets.left + lOffset, m_bounds.y + altBorder + m_insets.top + bm / 2 + fm.getHeight() / 2);
                g.setColor(orgColor);
                g.setFont (orgFont);
            }
        }

        paintFocusBox(g, allocation);
     }
     
     protected void paintFocusBox (Graphics g, Rectangle allocation)
     {
        if ( (m_elem != null) && (m_elem.hasFocus()) )
        {
            UtilBase.drawFocusBorder(g, m_bounds);
        }
     }
 
    /**
     * Performs the relayout that imageUpdate does inline when m_props.useSwing is set.
     */
    public void run()
    {
        this.invalidate();
		this.forceLayout();
    }
    /**
     * Reuses this view for another element: the base fields are reset first, then the attributes
     * are read again.
     */
    protected void setToNewState (Element newElem, View newParent,
        Document newDoc, TextAtts newAtts, HTMLPane newPane)
    {
        initializeVariables (newElem, newParent, newDoc, newAtts, newPane);
        initFromAtts();
    }


}
