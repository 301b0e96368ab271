package horst.webwindow.controls.o2;

/**
Implementation of an Array Of Strings.
The array is extensible/shrinkable, and indices start at 0.
**/

public class O2ArrayString 
{

  public String[] ar;

  private int     size = 0;     // Number of Valid Items.
  private int     capacity;     // Current Physical Size of ar.

  public          O2ArrayString ()           { this(8); }
  public          O2ArrayString (int n) {
    this.capacity = Math.max(1, n);
    this.ar = new String[capacity];
  }

  public  void    add             (String data) {
    if (size >= capacity)
      ensureCapacity(size + 1, false);

    ar[size++] = data;
  }

  public  void    add             (String[] s, int startNdx, int count) {
    // The old size is kept first because setSize changes size. setSize also grows the capacity, so
    // the arraycopy fits. A negative count shrinks the array instead, and then the arraycopy
    // throws.
    int oldSize = size;
    setSize(size + count);
    System.arraycopy(s, startNdx, ar, oldSize, count);
  }

  public  int     capacity        ()          { return capacity; }

  public  void    clear           ()          { setSize(0); }

  public  void    delete          (int from, int to) {
    // Out-of-range ends are clipped to the valid items. The call does nothing when the range is
    // inverted or lies wholly outside.
    if (from > to || to < 0 || from >= size)
      return;

    from = Math.max(0, from);
    to   = Math.min(size - 1, to);

    // When the deleted range reaches the end, there is no tail to move left.
    if (to < size - 1)           // Check for valid copy.
      System.arraycopy(ar, to + 1, ar, from, size - (to + 1));

    int oldSize = size;
    size -= to - from + 1;

    // Cleared slots are set to null so they do not keep strings alive and later growth sees empty
    // entries.
    for (int i = size; i < oldSize; ++i)
      ar[i] = null;
  }

/**
Ensure capacity for n elements, if the capacity is
less than n, then double capacity until it fits, or set it to n if forced.
**/

  public void ensureCapacity (int n, boolean force)
  {
    /**
    If we have sufficient capacity return.
    **/
    if (capacity >= n)
      return;

    /**
    Otherwise, reset capacity
    **/
    if (!force)
    {
      // Doubling works only because the constructor keeps capacity at 1 or more. For example,
      // capacity 8 needing 20 grows 8, 16, 32.
      while (capacity < n)
        capacity *= 2;
    }
    else
      capacity = n;

    String[] larger = new String[capacity];
    System.arraycopy(ar, 0, larger, 0, size);
    ar = larger;
  }

/**
Return string at index i.
If the index is not valid, return "";
**/
  public String get(int i) {
    // An index out of range gives "", but a valid slot may still hold null.
    return (i < 0 || i >= size) ? "" : ar[i];
  }

  public int getSize()                   {
    return size;
  }

/**
Search for string data, starting at startIndx.
**/
  public int indexOf(String data, int startIndx) {
    // A negative startIndx throws when ar[i] is read.
    int i =  startIndx;
    int ans = -1;

    for ( ; i < size; ++i)
      /**
      Entries may be null, so check before comparing.
      **/

      if (ar[i] != null && ar[i].equals(data)){
        ans = i;
        break;
      }
    return ans;
  }

/**
Shift item at index i and everything above it by one
**/

  public void insert(String data, int i) {
    if(i >= 0 && i <= size){
      /**
      Be certain, that we have enough room for this item
      **/

      if(size >= this.capacity){
        this.ensureCapacity(size + 1, false);
      }

      // The items from i up are moved right one place before the slot is written. An index out of
      // 0..size is ignored without any error.
      System.arraycopy(ar, i, ar, i + 1, size - i);
      ar[i] = data;
      size++;
    }
  }

  public  void  set(int n, String data){
    if (n >= 0 && n < size)
      ar[n] = data;
  }

/**
Set the size.
**

** SOURCE COMMENTARY

We have to zero new data if we are upsizing.

**/
  public  void    setSize         (int size) {
    if (size < 0) size = 0;

    if (size > this.capacity)
      ensureCapacity(size, false);

    // Only growth clears slots, so no stale strings reappear. Shrinking leaves the old references
    // in ar.
    if (this.size < size)
      for (int i = this.size; i < size; ++i)
        ar[i] = null;

    this.size = size;
  }

}
