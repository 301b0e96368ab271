package horst.webwindow;

/*
  A container view that acts as a place holder
*/
public class PlaceHolderView extends ContainerView {

  public PlaceHolderView( Element elem, View par, Document document, TextAtts atts, HTMLPane htmlpane ) {
    super( elem, par, document, atts, htmlpane );
  }

  // is this a placeholder
  protected boolean isPlaceHolderView() {
    return true;
  }

  // map model position to the first view of the lines that handles it
  protected View modelToView( int pos ) {
    View view;
    // Lines and their views are searched in order, and the first match wins. Returns null when
    // nothing matches or there are no lines.
    for ( int i = 0; i < lines.length; i++ ) {
      View lineViews[] = lines[i].toArray();
      for ( int j = 0; j < lineViews.length; j++ ) {
        view = lineViews[j].modelToView( pos );
        if ( view != null )
          return view;
      }
    } 
    return null; 
  }
}
