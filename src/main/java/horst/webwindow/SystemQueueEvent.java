package horst.webwindow;

import java.awt.AWTEvent;
import java.awt.Component;

// event whose dispatch makes a SystemQueueComponent run its Runnable on the event thread
class SystemQueueEvent extends AWTEvent {

  SystemQueueEvent( Component target ) {
    // Ids above RESERVED_ID_MAX always reach processEvent, whatever the target's event mask.
    super( target, RESERVED_ID_MAX + 1 );
  }
}
