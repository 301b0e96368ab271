package horst.webwindow;

import java.util.Hashtable;

/*
  A component view to implement a PARAGRAPH View
*/
public class ParagraphView extends BlockView {

    public ParagraphView( Element elem, View par, Document document, TextAtts atts, HTMLPane htmlpane ) {
      super( elem, par, document, atts, htmlpane );
      initFromAtts();
    }

    protected boolean alignInBounds() {
      // Only alignment 0 is aligned within the bounds.
      return m_alignment == LEFT_ALIGN;
    }

    // initialize from the view attributes
    protected void initFromAtts() {
      Hashtable attrs = m_elem.getAttributes();
      // Reserves 5 pixels in the first and third inset slots and none on the sides.
      setInsets( 5, 0, 5, 0 );

      // a paragraph inside a center view is centered, otherwise the
      // align attribute is used
      if ( m_parent != null && m_parent instanceof CenterView ) {
        // Being inside a CenterView forces alignment 1 and ignores the align attribute.
        m_alignment = CENTER_ALIGN;
      } else {
        m_alignment = UtilBase.alignmentFrom( false, LEFT_ALIGN, "align", attrs );
      }
    }


    protected boolean isWrappable() {
      return true;
    }
}
