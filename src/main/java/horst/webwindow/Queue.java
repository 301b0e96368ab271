package horst.webwindow;

import java.util.Vector;

/**
 * A FIFO queue: push appends at the end, while peek and pop read from the front.
 */
public class Queue extends Vector {

  /**
   * Tests if the queue is empty.
   *
   * @return  true if the queue is empty; false otherwise.
   */
  public boolean empty() {
    return ( size() == 0 );
  }

  /**
   * Looks at the object at the top of the queue without removing it 
   * from the queue.
   *
   * @return     the object at the top of the queue, or null if the
   *             queue is empty.
   */
  public synchronized Object peek() {
    return ( ( size() == 0 ) ? null : firstElement() );
  }

  /**
   * Removes the object at the top of the queue and returns that
   * object as the value of this function.
   *
   * @return     The object at the top of the queue.
   */
  public synchronized Object pop() {
    // Callers must check empty() first; removeElementAt(0) throws on an empty queue.
    Object obj = peek();
    removeElementAt( 0 );
    return obj;
  }

  /**
   * Pushes an item on the queue.
   */
  public Object push( Object item ) {
    addElement( item );
    return item;
  }
}
