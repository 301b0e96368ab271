/*
 * Holds elements in a Vector so one check can find whether any carries an href, and one call can
 * set or clear every member's focus flag.
 */
package horst.webwindow;

import java.util.Vector;

class ElementGroup extends Vector
{

   boolean hasLinks()
   {
      for (int i = 0; i < this.elementCount; i++)
      {
         // Only the first elementCount slots of the inherited array hold elements; each must be an
         // Element or the cast fails.
         final Element element = (Element) this.elementData[i];
         if (element.getAttribute ("href") != null)
            return true;
      }

      return false;
   }


   void setFocus(boolean focus)
   {
      for (int i = 0; i < this.elementCount; i++)
      {
         final Element element = (Element) this.elementData[i];
         element.focused = focus;
      }
   }

} // end class ElementGroup
