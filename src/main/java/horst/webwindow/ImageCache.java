/*
 * Keeps a most-recently-used list of images keyed by case-insensitive strings. New entries and
 * lookup hits move to the front, and the last entries are evicted until a new one fits within
 * maxSize.
 */
package horst.webwindow;

import java.awt.Image;
import java.util.Vector;

public class ImageCache {

   Vector images = new Vector();
   int maxSize = 30;

   /**
    * A size of 0 or less disables caching. Existing keys are not checked, so a repeated key adds a
    * second entry that shadows the older one.
    */
   public void cacheImage(String key, Image image) {
      if (maxSize > 0) {
         ImageInfo ii = new ImageInfo(this);
         ii.image = image;
         ii.key = key;

         while (images.size() >= maxSize) {
            images.removeElementAt(images.size() - 1);
         }
         images.insertElementAt(ii, 0);
      }
   }

   /**
    * Each image is flushed before the list is emptied.
    */
   public void clear() {
      for (int i = 0; i < images.size(); i++) {
         ((ImageInfo) images.elementAt(i)).image.flush();
      }
      images.removeAllElements();

   }

   public boolean containsImage(String key) {

      int size = images.size();
      for (int i = 0; i < size; i++) {
         ImageInfo ii = (ImageInfo) images.elementAt(i);
         if (ii.key.equalsIgnoreCase(key)) {

            return true;
         }
      }
      return false;
   }


   public Image getImage(String key) {

      int size = images.size();
      for (int i = 0; i < size; i++) {
         ImageInfo ii = (ImageInfo) images.elementAt(i);
         if (ii.key.equalsIgnoreCase(key)) {

            // move the hit to the front of the cache
            images.removeElement(ii);
            images.insertElementAt(ii, 0);
            return ii.image;
         }
      }
      return null;
   }

   public void setCacheSize(int size) {

      maxSize = size;

   }
}
