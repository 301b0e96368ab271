package horst.webwindow;

import java.util.Vector;

public class ObjectPool {
  Vector elements;
  Vector spares;

  public ObjectPool() {
    elements = new Vector();
    spares = new Vector();
  }

  void dereference() {
    clear();
  }

  // clear out all element references
  void clear() {
    elements.removeAllElements();
    spares.removeAllElements();
  }

  // get the first element from the original vector
  Element getElement() {
    // Removes from the front in insertion order. Returns null when no elements are left.
    Element element = null;
    if ( elements.size() > 0 ) {
      element = (Element)elements.elementAt( 0 );
      elements.removeElementAt( 0 );
    }
    return element;
  }

}
