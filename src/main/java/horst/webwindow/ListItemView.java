package horst.webwindow;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;

/*
  A component view to implement an LI View
*/
public class ListItemView extends ContainerView {
  /**
   * Every marker size, offset and shape in this class is derived from this value; 6 gives a 6x6
   * graphic marker and a left inset of 26.
   */
  int         insetSize = 6;  // size of list marker
  /**
   * Absolute coordinates set by layoutInset, so move must shift them along with the view.
   */
  int         insetX;         // left of list marker
  /**
   * Text markers use this as the baseline for drawString; graphic markers use it as the top of the
   * shape.
   */
  int         insetY;         // bottom of list marker
  String      insetText;      // string of list marker
  Font        font;           // font to paint marker with

  public ListItemView( Element elem, View par, Document document, TextAtts atts, HTMLPane htmlpane ) {
    super( elem, par, document, atts, htmlpane );
    font = atts.font;
    initFromAtts();
  }

  /**
   * Returns the bottom of the first text line, descending through nested paragraph views. Falls
   * back to the paragraph's top when it has no lines or starts with another kind of block.
   */
  int firstLineY( ParagraphView paragraphview ) {
    int y = paragraphview.getBounds().y;
    ViewLine[] lines = paragraphview.lines;
    if ( lines.length > 0 ) {
      ViewLine viewline = lines[ 0 ];
      if ( viewline.isBlockView() ) {
        View view = viewline.lastView();
        switch ( view.getElementType() ) {
          case 6:  // paragraph
            y = firstLineY( (ParagraphView)view );
            break;

          default:
            break;
        }  // end of switch
      } else {
        y = viewline.bounds.y + viewline.height;
      }
    }
    return y;
  }

  // get whatever the list type is, specified or inherited 
  private String getListType() {
    // The item's own type wins. Otherwise the nearest ListView ancestor supplies it, and the
    // result is null when there is none.
    String type = (String)getAttribute( "type" );
    if ( type == null ) {
      // look in separate view structure for nearest parent with type
      // defined, i.e. a list view with a type attribute
      View view;
      for ( view = m_parent; view != null && !( view instanceof ListView ); view = view.m_parent ) {}
      if ( view != null ) {
        type = (String)view.getAttribute( "type" );
      }
    }
    return type;
  }

  // return a size for the dimension requested
  protected int getPreferredSpan( int axis ) {
    // Only axis 1 is delegated; every other axis reports 0.
    if ( axis == X_AXIS )
      return super.getPreferredSpan( axis );
    return 0;
  }


  // initialize from the view attributes
  protected void initFromAtts() {
    // check out the indention needed based on the kind of list

    // Types other than 25 reserve insetSize + 20 = 26 pixels on the left for the marker. ListView
    // may later replace this with setLeftInset.
    if ( getElementType() != 25 )
      setInsets( 0, insetSize + 20, 0, 0 );
    String type = getListType();
    if ( type != null && type.equalsIgnoreCase( "circle" ) ) {
        setInsetText( "o" );
    }
  }


  // always put on new line
  protected boolean isNewlineView() {
    return true;
  }

  protected boolean isWrappable() {
    return true;
  }

  // layout the view out in a rectangle
  protected Rectangle layout( int xpos, int ypos, int width, LayoutInfo layoutinfo ) {

    // layout the super and get the bounding box
    Rectangle rectangle = super.layout( xpos, ypos, width, layoutinfo );

    // layout the inset relative to new bounding box
    layoutInset();

    return rectangle;
  }


  // reposition the list 
  protected void move( int dx, int dy, boolean all ) {
    super.move( dx, dy, all );
    // Shifted by the same offsets given to super.move so the marker stays beside its content.
    insetX += dx;
    insetY += dy;
  }

  // paint the <LI> and its marker
  public void paint( Graphics g, Rectangle rectangle ) {
    if ( m_bounds.intersects( rectangle ) ) {
      // The marker is painted after the content so it is drawn over it. Both are skipped when the
      // clip rectangle misses the view.
      super.paint( g, rectangle );
      paintInset( g );
    }
  }

  // paint the inset defining the list characteristics for the line
  protected void paintInset( Graphics g ) {

    // only element type 27 gets a marker
    if ( getElementType() != 27 )
      return;

    if ( insetText != null && insetText.length() > 0 ) {

      // draw text based marker
      // The caller's font is restored after drawing so later painting is unaffected.
      Font savedFont = g.getFont();
      g.setFont( font );
      g.setColor( Color.black );
      g.drawString( insetText, insetX, insetY );
      g.setFont( savedFont );
    } else {

      // define the colors and paint the graphic based marker
      String type = getListType();
      g.setColor( Color.black );
      if ( type != null ) {
        // A circle type gives a hollow oval, square a filled square, and any other or missing type
        // a filled disc.
        if ( type.equalsIgnoreCase( "circle" ) )
          g.drawOval( insetX, insetY, insetSize, insetSize );
        else
          if ( type.equalsIgnoreCase( "square" ) )
            g.fillRect( insetX, insetY, insetSize, insetSize );
          else
            g.fillOval( insetX, insetY, insetSize, insetSize );
      } else
        g.fillOval( insetX, insetY, insetSize, insetSize );
    }
  }

  // layout the inset relative to the top left
  private void layoutInset() {
    if ( insetText == null || insetText.length() == 0 ) {
      // just use the bounding box for graphics stuff
      insetX = m_bounds.x + m_insets.left / 2 - insetSize;
      // Vertically centered and clamped so it never rises above the top. A height of 20 gives an
      // offset of (20 - 6) / 2 = 7.
      insetY = m_bounds.y + Math.max( 0, ( m_bounds.height - insetSize ) / 2 );
    } else {
      insetX = m_bounds.x;
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      FontMetrics fontmetrics = toolkit.getFontMetrics( font );
      // A default baseline one ascent below the top, used when there are no lines.
      insetY = m_bounds.y + fontmetrics.getAscent();

      // see if paragraph parent&child text view -- if so, use the
      // first text view's y value
      ViewLine[] lines = this.lines;
      if ( lines.length > 0 ) {
        ViewLine viewline = lines[ 0 ];
        if ( viewline.isBlockView() ) {
          View view = viewline.lastView();
          switch ( view.getElementType() ) {
            case 6:  // paragraph
              insetY = firstLineY( (ParagraphView)view );
              break;

            default:
              break;

          }
        } else {
          // The baseline becomes the bottom of the first line, matching firstLineY.
          insetY = viewline.bounds.y + viewline.height;
        }
      }
    }
  }

  protected void setInsetText( String text ) {
    insetText = text;
  }

  /**
   * Replaces the 26-pixel default so all items of a numbered list line up behind the widest label.
   */
  protected void setLeftInset( int inset ) {
    m_insets.left = inset;
  }
}
