/*
 * Pairs an image with its cache key and owning ImageCache.
 */
package horst.webwindow;

import java.awt.Image;

class ImageInfo {

   private final ImageCache cache;
   Image image;
   String key;

   ImageInfo(ImageCache imageCache) {
      this.cache = imageCache;
   }
}
