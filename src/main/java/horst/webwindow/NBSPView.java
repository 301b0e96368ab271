package horst.webwindow;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.Toolkit;

/*
  A view to display &nbsp; -- buggers which throw things off
  if other views expect there to be a real space.
*/
public class NBSPView extends View {
  Font font;

  public NBSPView( Element elem, View par, Document document, TextAtts atts, HTMLPane htmlpane ) {
    super( elem, par, document, atts, htmlpane );
    font = atts.font;
  }

  // get the metrics of the view's font
  FontMetrics fontMetrics() {
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    return toolkit.getFontMetrics( font );
  }

  // minimum size is the preferred size
  protected int getMinimumSpan( int axis ) {
    // Never smaller than the preferred size, so the space cannot be squeezed out.
    return getPreferredSpan( axis );
  }

  // return preferred size of the space
  protected int getPreferredSpan( int axis ) {

    // axis 0 is the height of the font, axis 1 the width of a space
    switch ( axis ) {
      case Y_AXIS:
        // -1 marks an uncached size. The minimum is cached along with it.
        if ( m_prefHeight == -1 ) {
          m_prefHeight = fontMetrics().getAscent();
          m_minHeight = m_prefHeight;
        }
        return m_prefHeight;

      case X_AXIS:
        if ( m_prefWidth == -1 ) {
          m_prefWidth = fontMetrics().stringWidth( " " );
          m_minWidth = m_prefWidth; // nonbreakable whitespace
        }
        return m_prefWidth;
    }
    return 0;
  }

  // invalidate upwards line size information
  protected void invalidate() {
    // Walks every ancestor up to the root, invalidating each. This view's cached spans are not
    // reset here.
    View view = m_parent;
    while ( view != null ) {
      view.invalidate();
      view = view.m_parent;
    }
  }

  protected boolean isNoBreakSpace() {
    return true;
  }

  // layout the view with the given span -- for now, always the
  // preferred size.
  protected Rectangle layout( int xpos, int ypos, int span, LayoutInfo layoutInfo ) {
    // The given span is ignored; the width is always exactly one space of this font.
    int width = getPreferredSpan( X_AXIS );
    int height = getPreferredSpan( Y_AXIS );
    m_bounds.setBounds( xpos, ypos, width, height );
    return m_bounds;
  }
}
