package com.seldabex.servletexec;

import java.util.Vector;

/**
 * Hands out Responder objects up to maxThreads; min and max both 0 turn pooling off, so every
 * request clones a new one and every release kills it.
 */
public class ThreadPool {
	/**
	 * One static lock shared by all pools, so operations on separate pools also serialize.
	 */
	private static final Boolean THREAD_POOL_LOCK = new Boolean(true);

	private int minThreads;
	private int maxThreads;
	private Responder thread;
	private Vector pool;
	private int created;
	private boolean poolDisabled;
	
	public ThreadPool(int minThreads, int maxThreads, Responder thread) {
		this.minThreads = minThreads;
		this.maxThreads = maxThreads;
		this.thread = thread;

		if ((0 == minThreads) && (0 == maxThreads)) {
			poolDisabled = true;
			if (ServletExec.debugThreadPool)
				System.out.println(ProductInfo.PRODUCT_NAME + "(DEBUG-ThreadPool): disabled");

			return;
		} else {
			if (ServletExec.debugThreadPool)
				System.out.println(ProductInfo.PRODUCT_NAME + "(DEBUG-ThreadPool): enabled, min=" + minThreads + ", max=" + maxThreads);

			poolDisabled = false;
		}

		// initialize the thread pool with at least one thread
		pool = new Vector(minThreads);
		pool.addElement(thread);

		for (int i = 1; i < minThreads; i++) // add the rest of them
			pool.addElement(thread.clone());

		created = minThreads;
		
		if (ServletExec.debugThreadPool)
			System.out.println(ProductInfo.PRODUCT_NAME + "(DEBUG-ThreadPool): init with " + pool.size() + " threads");
	}

	// return a free thread from the pool
	// returns null if max threads reached
	public Responder getThread() {
		if (poolDisabled) // disabled, create a new thread
			return (Responder) thread.clone();
        
		// now pool is enabled
		synchronized (THREAD_POOL_LOCK) {
			if (pool.size() == 0) { // no free thread, try create one
				if (created < maxThreads) { // max not reached, create new
					created++;
					if (ServletExec.debugThreadPool)
						System.out.println(ProductInfo.PRODUCT_NAME + "(DEBUG-ThreadPool): created thread #" + created);
					
					return (Responder) thread.clone();
				} else {// max reached, can't create more
					if (ServletExec.debugThreadPool)
						System.out.println(ProductInfo.PRODUCT_NAME + "(DEBUG-ThreadPool): max threads limit reached");
					
					return null;
				}
			} else {
				if (ServletExec.debugThreadPool)
					System.out.println(ProductInfo.PRODUCT_NAME + "(DEBUG-ThreadPool): getting thread, free=" + pool.size() + ", in use=" + (created - pool.size()));

				// Takes the oldest free entry, so released threads are reused in FIFO order.
				return (Responder) pool.remove(0);
			}
		}
	}

    //return a thread to the pool
	public void releaseThread(Responder t) {
		if (poolDisabled) { // disabled, dispose of thread
			t.killThread(); // get rid of thread
			return;
		}

		// now pool is enabled
		synchronized (THREAD_POOL_LOCK) {
			if (ServletExec.debugThreadPool)
				System.out.println(ProductInfo.PRODUCT_NAME + "(DEBUG-ThreadPool): releasing thread, free=" + pool.size() + ", in use=" + (created - pool.size()));
			
			pool.addElement(t);
		}
	}

	// release the entire pool
	public void releasePool() {
		if (poolDisabled)
			return;

		// now pool is enabled
		synchronized (THREAD_POOL_LOCK) {
			while (pool.size() > 0)
				pool.remove(0);
		}
	}

	public int threadsInUse() {
		synchronized (THREAD_POOL_LOCK) {
			return created - pool.size();
		}
	}

}
