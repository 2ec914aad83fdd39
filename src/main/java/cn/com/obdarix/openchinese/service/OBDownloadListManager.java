/*
 * Worker pool built on a ThreadGroup that runs OBDownloadTask objects from one shared linked-list
 * queue. A task stays in the queue while it runs. Its "list" flag separates tasks a worker has
 * taken from tasks still waiting: getTask blocks until an unlisted task exists, marks it listed
 * and returns it, and the worker removes it after run. Every queue access is synchronized on the
 * pool's monitor. The stop methods use the pause and list flags either to drop waiting tasks or to
 * clear the pause flag on taken ones. closePool sets isClosed and wakes idle workers so they exit.
 */
package cn.com.obdarix.openchinese.service;

import cn.com.obdarix.openchinese.bean.OBDownloadFile;

import java.util.LinkedList;

public class OBDownloadListManager extends ThreadGroup {

	private static final String TAG = "OBDownloadLIstManager";
	private boolean isClosed;
	private LinkedList workQueue;
	private static int threadPoolID = 1;

	// 初始化所有的工作线程，并且将其启动
	public OBDownloadListManager(int poolSize) {
		super(threadPoolID + "");
		isClosed = false;
		workQueue = new LinkedList();
		for (int i = 0; i < poolSize; i++) {

			new DownloadThread(i).start();
		}
	}

	// 此类是线程池中的一个工作线程，在构造函数中，可以根据自己的需求设定参数。
	private class DownloadThread extends Thread {
		private int id;

		public DownloadThread(int id) {
			super(OBDownloadListManager.this, id + "");// 新建立的线程都隶属于当前线程组
			this.id = id;

		}
		// 每一个线程的工作就是执行从WorkQueue中取出的Task对象的run方法
		// 同时将每一个Task对象执行完后，从WorkQueue中移除
		public void run() {
			// A null task means the pool closed while the queue was empty, so the worker leaves
			// its loop.
			while (!isInterrupted()) {
				OBDownloadTask task = null;
				try {
					task = getTask(id);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
					interrupt();
				}
				if (null == task) {
					
					break;
				}
				// removeTask sits in finally so a task that throws still leaves the queue. If the
				// pool closed meanwhile, removeTask's IllegalStateException is swallowed by the
				// outer catch.
				try {
					try {
						task.run();
					} finally {
						removeTask(task);
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

	/**
	 * notify wakes a single waiting worker per added task; adding after close throws.
	 */
	public synchronized void execute(OBDownloadTask task) {
		if (isClosed) {
			throw new IllegalStateException();
		}
		if (task != null) {
			workQueue.add(task);
			notify();
		}
	}

	public synchronized void removeTask(OBDownloadTask task) {
		if (isClosed) {
			throw new IllegalStateException();
		}
		if (task != null) {
			workQueue.remove(task);
		}
	}
	
	/**
	 * Looks only at taken (listed) tasks whose pause flag is set and whose file id matches. It
	 * clears that flag on the first match and returns true; otherwise it returns false.
	 */
	public synchronized Boolean stopDownloadTask(OBDownloadFile itemFile){
		  Boolean isStopFlag=false;
		  if (isClosed) {
		   throw new IllegalStateException();
		  }
		   for(int i=0;i<workQueue.size();i++){
		    OBDownloadTask currentTask=(OBDownloadTask)workQueue.get(i);
		    if(currentTask.isPause() && currentTask.isList() && currentTask.getNewDownloadFile().getId().equals(itemFile.getId())){
		     currentTask.setPause(false);
		     isStopFlag=true;
		     break;
		    }
		   }
		  return isStopFlag;
		 }
	 /**
	  * First removes a matching task that no worker has taken yet. Only if there is none does it
	  * fall back to clearing the pause flag on a matching taken task.
	  */
	 public synchronized Boolean stopWaitDownloadTask(OBDownloadFile itemFile){
		  Boolean isStopFlag=false;
		  if (isClosed) {
		   throw new IllegalStateException();
		  }
		    for(int i=0;i<workQueue.size();i++){
		     OBDownloadTask currentTask=(OBDownloadTask)workQueue.get(i);
		     if(currentTask.isPause() && !currentTask.isList() && currentTask.getNewDownloadFile().getId().equals(itemFile.getId())){
		    
		      workQueue.remove(i);
		      isStopFlag=true;
		      break;
		     }
		   }
		    
		    if(!isStopFlag){
		    
		     for(int i=0;i<workQueue.size();i++){
		      OBDownloadTask currentTask=(OBDownloadTask)workQueue.get(i);
		      if(currentTask.isList() && currentTask.getNewDownloadFile().getId().equals(itemFile.getId())
		    		  && currentTask.isPause()){
		        currentTask.setPause(false);
		        isStopFlag=true;
		        break;
		      }
		     }
		    }
		  return isStopFlag;
		 }
	 
	 
	 /**
	  * Drops every untaken task and every taken task whose pause flag is set, clearing that flag
	  * first. The i-- re-examines the element that shifted into the freed index: for a queue of
	  * two untaken tasks, i=0 removes the first, i becomes -1, then 0 again, and the second is
	  * removed.
	  */
	 public synchronized void stopAllDownloadTask() {
		 if (isClosed) {
		   throw new IllegalStateException();
		  }
		  if(workQueue!=null){
		   
		  
		    for(int i=0;i<workQueue.size();i++){
		     OBDownloadTask currentTask=(OBDownloadTask)workQueue.get(i);
		     if(!currentTask.isList()){	      
		      workQueue.remove(i);//移除所有未列入工作线程的任务
		      i--;
		     }
		     else {
		      if( currentTask.isPause()){
		       currentTask.setPause(false);
		       workQueue.remove(i);
		       i--;
		      }
		     }
		    }
		  }
		 }
	/**
	 * Two waits: the first for a non-empty queue (returning null once closed), the second for at
	 * least one untaken task, because running tasks stay queued.
	 */
	private synchronized OBDownloadTask getTask(int threadid)
			throws InterruptedException {
		while (workQueue.size() == 0) {
			if (isClosed) {
				return null;
			}

			wait();
		}

		 while(!isExistDown()){
		  wait();
		 }
		OBDownloadTask startTask = null;
		    for(int i=0;i<workQueue.size();i++){
		     OBDownloadTask currentTask=(OBDownloadTask)workQueue.get(i);
		     if(!currentTask.isList()){
		      startTask=currentTask;
		      startTask.setList(true);
		      break;
		     }
		   }	
		 return startTask;
	}
	
	 /**
	  * Called only with the monitor held, from getTask; true when at least one queued task is
	  * untaken.
	  */
	 private Boolean isExistDown(){
		  Boolean isWait=false;
		    for(int i=0;i<workQueue.size();i++){
		     OBDownloadTask startTask=(OBDownloadTask)workQueue.get(i);
		     if(!startTask.isList()){
		      isWait=true;
		      break;
		     }
		   } 
		  return isWait;
		 
		 }
	 
	 // 关闭线程池
	 public synchronized void closePool() {
	  // stopAllDownloadTask must run before isClosed is set, because it throws once the pool is
	  // closed.
	  if (!isClosed) {

	   stopAllDownloadTask();
	   waitFinish();
	   isClosed = true;
	   workQueue.clear();   //清空任务队列
	   // Interrupts every thread in this group, ending workers that are blocked in wait.
	   interrupt();
	
	  }
	 }

	/**
	 * Does not block: it marks the pool closed and wakes all waiting workers so that getTask can
	 * return null.
	 */
	public void waitFinish() {
		synchronized (this) {
			isClosed = true;
			notifyAll();
		}
	}

}
