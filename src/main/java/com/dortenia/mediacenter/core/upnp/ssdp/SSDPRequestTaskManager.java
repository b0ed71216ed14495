package com.dortenia.mediacenter.core.upnp.ssdp;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.ThreadPoolTaskExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Perform SSDP request tasks through thread pool.
 * 
 */
public class SSDPRequestTaskManager {
    private static final Log logger = LogFactory
            .getLog(SSDPRequestTaskManager.class);

    private List<SSDPSearchRequestTask> taskList = new ArrayList<SSDPSearchRequestTask>();

    private ThreadPoolExecutor ssdpThreadPool;

    public SSDPRequestTaskManager() {
        ssdpThreadPool = new ThreadPoolTaskExecutor(0, 4, 60);
    }

    public SSDPRequestTaskManager(ThreadPoolExecutor taskThreadPool) {
        this.ssdpThreadPool = taskThreadPool;
    }

    /**
     * Matches by equals, so by remote host, port and ST only; returns null when no listed task
     * matches.
     */
    private SSDPSearchRequestTask getTask(SSDPSearchRequestTask task) {

        for (SSDPSearchRequestTask t : taskList) {
            if (t.equals(task)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Perform SSDP request tasks through thread pool.
     * 
     * @param task
     *            : The SSDP request task
     */
    public synchronized void execute(SSDPSearchRequestTask task) {
        //step 1: check if same task is in running or queueing
        SSDPSearchRequestTask t = getTask(task);
        // A repeated search from the same host, port and ST is ignored while the earlier one is
        // still queued or running. A finished match is dropped in step 2 and replaced.
        if (t != null && !t.isDone()) {
            return;
        }
        //step 2: remove done task
        Iterator<SSDPSearchRequestTask> iterator = taskList.iterator();
        while(iterator.hasNext()){
            if(iterator.next().isDone()){
                iterator.remove();
            }
        }

        //step 3: if queue is full, remove the oldest task
        if (ssdpThreadPool.getQueue().remainingCapacity() == 0) {
            // The list is trimmed only when it holds more tasks than the queue. Only our oldest
            // record is dropped; the pool's queue is left as is.
            if (taskList.size() > ssdpThreadPool.getQueue().size()) {
                taskList.remove(0);
                logger.debug("SSDPRequestTaskManager discard oldest task. "
                        + "queue remain "
                        + ssdpThreadPool.getQueue().remainingCapacity());
            }
        }
        //step 4: add task to our list and execute it
        taskList.add(task);
        // The task is listed before it is executed, so a duplicate that arrives while it runs is
        // found by getTask.
        ssdpThreadPool.execute(task);
    }

    public synchronized void shutdown() {
        ssdpThreadPool.shutdown();
        taskList.clear();
    }

    public synchronized void shutdownNow() {
        ssdpThreadPool.shutdownNow();
        taskList.clear();
    }
}
