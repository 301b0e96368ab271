package horst.webwindow.threads;

import java.util.Vector;

/*
 * Implements the actual Java Thread Queue (FIFO).
 *
 */

public class Queue {
    private Vector items = new Vector();
    private boolean running = true;
    
    public Queue() { }

    public synchronized void clear() {
        items.removeAllElements();
    }
    
    public synchronized Object get(){
        // Loops so that interrupts and early wakeups just wait again; returns null once killed.
        while(running && items.isEmpty()){
            try{
                wait();
            }catch(InterruptedException e){
            }
        }

        if(running){
            Object o = items.elementAt(0);
            items.removeElementAt(0);
            return o;
        }else{
            return null;
        }
    }
    
    public synchronized void kill(){
    	running = false;
        items.removeAllElements();
        // Wakes every waiting get(), each of which sees running false and returns null.
        notifyAll();
        clear();
    }
    
    public synchronized void put(Object item){
        items.addElement(item);
        notify();
    }
}
