package horst.webwindow;

/*
  A class to hold information about a view's model that is
  is needed by the view factories or the controller for the view.
*/
public class ModelInfo {

  View view;
  String      m_href;           // reference for click on element
  String      m_target;         // where refernce should be clicked on
  String      toolTipText;      // Tooltip text for model instance

  public ModelInfo( View view ) {
    this.view = view;
    // Read once here, but isLink still checks view.m_href live.
    m_href = view.m_href;
    m_target = view.m_target;
  }

  // remove reference to view
  void dereference() {
    view = null;
  }

  public String getMapName() {
    // Casts without checking the type, so callers must only use it for an ImageView; isImageMap
    // checks for that.
    if ( view != null )
      return (String)((ImageView)view).attributesCopy.get( "usemap" );
    else
      return null;
  }

  // did it have a tooltip text?
  String getToolTipText() {
    // An explicitly set tooltip overrides the view's. After dereference, only the explicit one
    // remains.
    if ( toolTipText != null )
      return toolTipText;
    else if ( view != null )
      return view.getToolTipText();
    return null;
  }

  // an image with an ismap or usemap attribute is an image map
  public boolean isImageMap() {
    if ( view != null && view.getElementType() == 11 ) {
      ImageView iv = (ImageView)view;
      // is this an image map?
      if ( iv.attributesCopy.containsKey( "ismap" ) ||
          iv.attributesCopy.containsKey( "usemap" ) )
        return true;
      else
        return false;
    } else
      return false;
  }

  // If element qualifies to be an image map link, return true.
  boolean isImageMapLink( Element element ) {
    // Image is an image map link if it has a usemap attribute and an href
    if ( element.getType() == 11 && element.isAttributeDefined( "usemap" ) &&
         m_href != null )
      return true;
    return false;
  }

  // If view is a link to a URL, return true
  public boolean isLink() {
    if ( view != null ) {
      // If there is an href attribute on the element or an imagemap indicator
      // on the image, then it returns true, else false
      Element element = view.getElement();
      // The element's attributes are checked first. The view's href is used only when those give
      // no link.
      if ( element != null &&
           ( element.isAttributeDefined( "href" ) || isImageMapLink( element ) ) )
        return true;
      else
        return view.m_href != null;
    } else
      return false;
  }
}
