package horst.webwindow;

/**
 * Pairs a position with a size, storing both exactly as given.
 */
class FloatStackItem
{
   int position;
   int size;


   FloatStackItem (int position, int size)
   {
      this.position = position;
      this.size = size;
   }
}
