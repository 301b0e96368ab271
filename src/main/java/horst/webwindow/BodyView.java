/*
 * Paints the page body behind its children. The constructor reads the background image, background
 * colour and four margins from the element attributes and starts preparing the image with this
 * view as observer. paint fills the colour and tiles the image over whichever is larger, the
 * allocation or the content plus insets, and then paints the children. imageUpdate drops the image
 * on error or abort and repaints when image data completes.
 */
package horst.webwindow;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;
import java.util.Hashtable;

public class BodyView extends BlockView implements ImageObserver {

	Image bgImage;
	Color bgColor;
	
	public BodyView(Element elem, View parent, Document doc, TextAtts a, HTMLPane pane) {
		super(elem, parent, doc, a, pane);
		initFromAtts();
	}
	
	public boolean imageUpdate(Image img, int info, int x, int y, int width, int height) {
		if ( bgImage == null )
			return false;
			
		// Clearing bgImage stops paint from tiling it; returning false tells the toolkit no more
		// updates are wanted.
		if ( (info & (ERROR | ABORT)) != 0 ) {
			bgImage= null;
			return false;	
		}
		if ( (info & (ALLBITS | FRAMEBITS)) != 0 )
			m_pane.repaint(m_bounds.x);
		return true;
	}

	protected void initFromAtts() {
		Hashtable attrs= m_elem.getAttributes();
		if ( attrs != null ) {
			URL url= UtilBase.urlFrom(m_doc.baseURL, "background", attrs);
			if(url!=null) {
				bgImage= Toolkit.getDefaultToolkit().getImage(url);
				if ( bgImage != null )
					Toolkit.getDefaultToolkit().prepareImage(bgImage, -1, -1, this);			
			}
			
			bgColor= UtilBase.colorFrom(null, "bgcolor", attrs);
			// Each margin defaults to 5. setInsets takes top, left, bottom and right in that
			// order.
			int left= UtilBase.intFrom(5, "leftmargin", attrs);
			int top= UtilBase.intFrom(5, "topmargin", attrs);
			int right= UtilBase.intFrom(5, "rightmargin", attrs);
			int bottom= UtilBase.intFrom(5, "bottommargin", attrs);
			setInsets(top, left, bottom, right);
		}
	}
	
	protected boolean isFloaterClearer() {
		return true;
	}
	
	protected boolean isWrappable() {
		return true;
	}
	
	public void paint(Graphics g, Rectangle allocation) {
		if ( m_bounds.intersects(allocation) ) {
			// Filling to at least the allocation keeps the background under a viewport taller or
			// wider than the content.
			int width= Math.max(allocation.width, m_bounds.width+m_insets.left+m_insets.right);
			int height= Math.max(allocation.height, m_bounds.height+m_insets.top+m_insets.bottom);

			if ( m_pane.m_props.showBackground ) {
				if(bgColor!=null) {
					g.setColor(bgColor);
					g.fillRect(m_bounds.x, m_bounds.y, width, height);			
				}
				
				if ( bgImage != null ) {
					int imageWidth= bgImage.getWidth(null);
					int imageHeight= bgImage.getHeight(null);
					int wmult= 1, hmult= 1;
					// With width 250 and image width 100, 250/100 gives 2 with a remainder of 0.5,
					// so wmult becomes 3 and three tiles cover the width.
					if ( width > imageWidth ) {
						wmult= width / imageWidth;
						double rem= (double)width / (double)imageWidth - (double)wmult;
						if(rem>0.0) wmult++;
					}
					if ( height > imageHeight ) {
						hmult= height / imageHeight;
						double rem= (double)height / (double)imageHeight - (double)hmult;
						if(rem>0.0) hmult++;
					}
					// Tiles start at the origin of the graphics context, not at m_bounds.
					for ( int h=0; h<hmult; h++ ) {
						for ( int w=0; w<wmult; w++ )
							g.drawImage(bgImage, w*imageWidth, h*imageHeight, imageWidth, imageHeight, null);
					}
				}
			}
			
			super.paint(g, allocation);
		}						
	}
}
