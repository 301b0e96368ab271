package horst.webwindow.threads;

/*
 * Implementation of a Thread used by a Thread Pool.
 * 
 */

public class ThreadPoolThread extends Thread {
    private ThreadPool m_pool;
    private boolean running;
    
    public ThreadPoolThread(ThreadPool pool){
        m_pool = pool;
        running = true;
    }

    public void kill(){
    	running = false;
    	m_pool = null;
    }
    
    public void run(){
    	Runnable r;
        while(running){
            ThreadPool pool = m_pool;   // read once, since kill() clears it from another thread
            if(pool == null)
                break;
            r = pool.getNextRunnable();

            try{
                // Any exception from a task, including a null task from a killed queue, is
                // swallowed so the loop continues.
                r.run();
            }catch(Exception e) {
            }
        }
        m_pool = null;
    }

}
