package horst.webwindow.controls.o2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

public class O2Caret implements Runnable {
    private boolean active = false;
    private boolean visible = false;
    private boolean busy = false;
    private boolean flag = false;
    private int x, y1, y2;
    private int delay = 500;
    private Component component;
    private Thread thread;

    /**
     * Draws the caret at the specified position on the specified component.
     * Caret is visibly active after invoking this method.
     */
    public synchronized void activate(Component component, int x, int y1, int y2) {
        // activate only works for the component set through setComponent; calls for any other
        // component do nothing.
        if (component != this.component) return;
        // Deactivating first erases a visible caret before moving it, because drawing the same XOR
        // line twice cancels it out.
        if (active) deactivate(component);
        // busy is set only while this caret's lock is held, as the blink thread draws under it
        // too, so awaitIdle finds it clear and the two threads never draw at once.
        if (busy) awaitIdle();
        busy = true;
        this.x = x; this.y1 = y1; this.y2 = y2;
        drawCaret();
        visible = true;
        active = true;
        busy = false;
    }

    /**
     * Deactivates Caret and removes on-screen Caret from its parent. Caret is
     * visibly inactive after invoking this method.
     */
    public synchronized void deactivate(Component component) {
        if (component != this.component) return;
        if (!active) return;
        if (busy) awaitIdle();
        busy = true;
        if (visible) {
            drawCaret();
            visible = false;
        }
        active = false;
        busy = false;
    }

    private void drawCaret() {
        if (component == null) return;
        Graphics g = component.getGraphics();
        if (g == null) return;
        // XOR drawing lets the same call both show and hide the caret, so visible must stay in
        // step with every call.
        g.setXORMode(Color.white);
        g.drawLine(x, y1, x, y2);
        // Carets taller than 13 pixels are drawn two pixels wide.
        if (Math.abs(y1 - y2) > 13) g.drawLine(x + 1, y1, x + 1, y2);
        g.setPaintMode();
        g.dispose();
    }

    /**
     * Returns true if O2Caret is activated for its parent component.
     */
    public boolean getActive() { return active; }

    public Component getComponent() { return component; }

    /**
     * Returns the delay between drawing (in the range [1..10000]).
     */
    public int getDelay() { return delay; }

    /**
     * Returns the thread which runs the caret.
     */
    public Thread getThread() { return thread; }

    /**
     * Used internally. Causes the Caret to flash when active.
     */
    public void run() {
        // Loops forever; the thread waits here, between two draws, while setComponent has set no
        // component, and any exception is swallowed so the blinking keeps going.
        while (true) {
            try {
                Thread.sleep(delay);
                synchronized (this) {
                    while (component == null) wait();
                    if (active && !busy) {
                        busy = true;
                        drawCaret();
                        visible = !visible;
                        busy = false;
                    }
                }
            } catch (Throwable e) {}
        }
    }

    public synchronized void setComponent(Component component) {
        // Erases the caret from the old component before switching, since XOR redraws only work on
        // the component that was drawn on.
        deactivate(this.component);
        this.component = component;
        // A null component parks the blink thread in run and a non-null one wakes it. Starting the
        // thread is left to the caller.
        if (this.component != null) // Then wake the thread.
            notifyAll();
    }
  
    /**
     * This method controls how fast the caret will blink. The delay must be in
     * the range [1..10000].
     */
    public void setDelay(int delay) { this.delay = O2.minMax(1, 10000, delay); }

    /**
     * Accepts a thread and causes it to run the caret.
     */
    public void setThread(Thread thread) { this.thread = thread; }

    private void awaitIdle() {
        // Waits up to (delay / 10 + 2) steps of 10 milliseconds for the
        // caret to become idle.
        int maxSteps = delay / 10 + 2;
        // With the default delay of 500 this allows 52 steps, about 520 ms, just longer than one
        // blink.
        int count = 0;
        while (busy) {
            if (count++ < maxSteps) O2.sleep(10);
            else break;
        }
    }
}
