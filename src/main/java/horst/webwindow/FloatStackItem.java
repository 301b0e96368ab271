package horst.webwindow;

/**
 * Pairs a float's width with its bottom, storing both exactly as given.
 */
class FloatStackItem
{
   int width;
   int bottom;


   FloatStackItem (int width, int bottom)
   {
      this.width = width;
      this.bottom = bottom;
   }
}
