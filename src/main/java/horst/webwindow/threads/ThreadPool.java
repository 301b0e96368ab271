package horst.webwindow.threads;

/*
 * Main Thread Pool.
 * A ThreadPool consists of a number of ThreadPoolThreads.
 * Runnables are placed into the Thread Queue from
 * which one of the ThreadPoolThreads takes them and processes them.
 * 
 * A ThreadPool MUST be dereferenced to kill its Thread Queue and all 
 * its Threads.
 * 
 */

public class ThreadPool {
    private ThreadPoolThread[] threads;
    private Queue queue;

    /**
     * Each thread starts at once and blocks in the queue until a Runnable is put.
     */
    public ThreadPool(int numberOfThreads){
    	queue = new Queue();
    	threads = new ThreadPoolThread[numberOfThreads];
    	for(int i = 0; i < numberOfThreads; i++){
    		threads[i] = new ThreadPoolThread(this);
    		threads[i].start();
    	}
    }
    
    /**
     * Threads are flagged first, then the queue is killed so that a waiting thread gets null and
     * can leave its loop.
     */
    public void dereference() { 
    	for(int i = 0; i < threads.length; i++) {
    		threads[i].kill();
    	}
    	queue.kill();
    }
    
    public Runnable getNextRunnable(){
        return (Runnable) queue.get();
    }
    
    public void interruptThreads() {
    	for(int i = 0; i < threads.length; i++) {
    		threads[i].interrupt();
    	}
    }
    
    public void run(Runnable r){
    	queue.put(r);
    }

}
