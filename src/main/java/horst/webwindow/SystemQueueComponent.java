package horst.webwindow;

import java.awt.AWTEvent;
import java.awt.Component;

// component that runs its Runnable when it processes an event, keeping any exception
class SystemQueueComponent extends Component {
  Runnable  runnable;
  Exception exception;

  SystemQueueComponent( Runnable runnable ) {
    // Without this mask the component would not receive these events, and processEvent would never
    // run.
    enableEvents( 10000L );
    this.runnable = runnable;
  }

  protected void processEvent( AWTEvent event ) {
    // Code synchronizing on the same Runnable cannot interleave with run().
    synchronized ( runnable ) {
      try {
        runnable.run();
      } catch ( Exception e ) {
        // Only the latest Exception is kept. Errors are not caught, and listeners are not notified
        // because super is not called.
        exception = e;
      }
    }
  }
}
