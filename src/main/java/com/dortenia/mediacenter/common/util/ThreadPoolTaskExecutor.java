package com.dortenia.mediacenter.common.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池：先增加线程到最大线程数，之后任务排队等待，不会拒绝任务
 * 
 * Threads above the core size end after keepAliveSeconds without work. Only a pool that has been
 * shut down refuses a task.
 */
public class ThreadPoolTaskExecutor extends ThreadPoolExecutor
{
    /**
     * @param corePoolSize threads kept while idle
     * @param maximumPoolSize most threads running at once
     * @param keepAliveSeconds idle time after which a thread above the core size ends
     */
    public ThreadPoolTaskExecutor(int corePoolSize, int maximumPoolSize, long keepAliveSeconds)
    {
        super(corePoolSize, maximumPoolSize, keepAliveSeconds, TimeUnit.SECONDS, new TaskQueue(),
            new QueueWhenFull());
        ((TaskQueue)getQueue()).executor = this;
    }
    
    /**
     * A pool without a thread limit whose idle threads end after 60 seconds.
     */
    public static ThreadPoolTaskExecutor newCachedThreadPool()
    {
        return new ThreadPoolTaskExecutor(0, Integer.MAX_VALUE, 60);
    }
    
    /**
     * Declines a task while the pool may still start a thread and none is idle, so that the pool
     * starts one; otherwise the task waits in the queue.
     */
    private static class TaskQueue extends LinkedBlockingQueue<Runnable>
    {
        private static final long serialVersionUID = 1L;
        
        private transient ThreadPoolTaskExecutor executor;
        
        @Override
        public boolean offer(Runnable task)
        {
            int poolSize = executor.getPoolSize();
            if (poolSize < executor.getMaximumPoolSize() && executor.getActiveCount() >= poolSize)
            {
                return false;
            }
            return super.offer(task);
        }
        
        boolean force(Runnable task)
        {
            return super.offer(task);
        }
    }
    
    /**
     * Reached when the pool hit its maximum between the queue's decline and the new thread: the
     * task is queued after all.
     */
    private static class QueueWhenFull implements RejectedExecutionHandler
    {
        @Override
        public void rejectedExecution(Runnable task, ThreadPoolExecutor executor)
        {
            if (executor.isShutdown())
            {
                throw new RejectedExecutionException("Executor has been shut down");
            }
            ((TaskQueue)executor.getQueue()).force(task);
        }
    }
}
