/*
 * Wraps a ThreadPoolExecutor that runs submitted tasks on named, non-daemon, normal-priority
 * threads. The SynchronousQueue holds no tasks, so each execute must hand its task straight to a
 * thread. Once maxSize threads are busy, the default policy rejects the task with
 * RejectedExecutionException. Core threads are started at construction, and threads above the core
 * size end after 60 s idle. stop interrupts running tasks and waits a bounded time.
 */
package com.privonix.smartdns;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SmartDnsThread {
	private ExecutorService mExcutorSvc;
	
	//thread factory
	static class DefaultThreadFactory implements ThreadFactory
	{
		/**
		 * Threads join the group of the thread that built the factory and are named
		 * dnspool-thread-1, dnspool-thread-2, and so on.
		 */
		final ThreadGroup group;
		final AtomicInteger threadNumber = new AtomicInteger(1);
		final String namePrefix;
		
		DefaultThreadFactory() 
		{  
			this.namePrefix = "dnspool-thread-";
			this.group = Thread.currentThread().getThreadGroup();
		}
		
		public Thread newThread(Runnable r) 
		{  
			// A stack size of 0 leaves the stack size to the platform default.
			Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
			if (t.isDaemon()) t.setDaemon(false);
			if (t.getPriority() != Thread.NORM_PRIORITY) t.setPriority(Thread.NORM_PRIORITY);
			return t;
		}
	}
	
	/**
	 * ThreadPoolExecutor throws IllegalArgumentException unless 0 <= coreSize <= maxSize and
	 * maxSize > 0.
	 */
	public SmartDnsThread( int coreSize , int maxSize )
	{
		mExcutorSvc = new ThreadPoolExecutor(
				coreSize , 
				maxSize , 
				60L, TimeUnit.SECONDS, 
				new SynchronousQueue<Runnable>(),
				new DefaultThreadFactory());
		
		((ThreadPoolExecutor)mExcutorSvc).prestartAllCoreThreads();
	}
	
	public int getPoolSize(){ return ((ThreadPoolExecutor)mExcutorSvc).getPoolSize(); }
	public int getActiveCount(){ return ((ThreadPoolExecutor) mExcutorSvc).getActiveCount();  }
	public String dump() {
		return mExcutorSvc.isShutdown() || mExcutorSvc.isTerminated() ? 
				"thread pool is shutdown":
				" poolSize="+this.getPoolSize() + " activeCount="+ this.getActiveCount();
	}
		
		
	/**
	 * Always returns 0; failure shows up only as the RejectedExecutionException thrown by execute.
	 * The logged counts are read before the task is handed over.
	 */
	public int addTask(Runnable r) {
		Log.i(SDnsCommon.TAG, 
					"add task, thread size: "+ ((ThreadPoolExecutor) mExcutorSvc).getPoolSize() 
					+" active size:" + ((ThreadPoolExecutor)mExcutorSvc).getActiveCount());
		mExcutorSvc.execute( r );
		return 0;
	}
	
	/**
	 * shutdownNow interrupts worker threads; the result of awaitTermination is not checked, and an
	 * interrupt during the wait is printed before the method returns.
	 */
	public void stop( long waitms )
	{
		mExcutorSvc.shutdownNow();
		
		try {
			mExcutorSvc.awaitTermination( waitms , TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
}
