/*
 * Runs SSDP tasks on a thread pool and keeps a list of submitted tasks to suppress duplicates: a
 * task equal to one still unfinished is dropped. Each submission also prunes finished tasks and,
 * for a byebye packet, stops pending tasks with the same USN. All list access happens inside
 * synchronized methods.
 */
package com.dortenia.mediacenter.core.upnp.ssdp;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.ThreadPoolTaskExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class SSDPTaskManager {

    private static final Log logger = LogFactory.getLog(SSDPTaskManager.class);
    
    private ThreadPoolExecutor ssdpThreadPool = null;

    private List<SSDPTask> taskList = new ArrayList<SSDPTask>();

    /**
     * Linear search with SSDPTask.equals, so a match means the same five header values; returns
     * the first match or null.
     */
    private SSDPTask getTask(SSDPTask task) {

        for (SSDPTask temp : taskList) {
            if (temp.equals(task)) {
                return temp;
            }
        }

        return null;
    }

    public synchronized void execute(SSDPTask task) {

        SSDPTask temp = getTask(task);

        if (temp != null && !temp.isDone()) {
            return;
        }

        Iterator<SSDPTask> itr = taskList.iterator();
        while (itr.hasNext()) {
            temp = itr.next();
            if (temp.isDone()) {
                itr.remove();
            } else if (task.isByeBye()) {
                String usn = task.getUSN();
                if (usn != null && usn.equals(temp.getUSN())
                        && !temp.isByeBye()) {
                    temp.stop();
                }
            }
        }

        // When the pool's queue is full and the list tracks more tasks than are queued, the oldest
        // list entry is forgotten; only the list shrinks.
        if (ssdpThreadPool.getQueue().remainingCapacity()==0 && taskList.size() > ssdpThreadPool.getQueue().size()) {
            taskList.remove(0);
            logger.debug("SSDPTaskManager discard oldest task. queuesize: "+ssdpThreadPool.getQueue().size());
        }

        taskList.add(task);
        ssdpThreadPool.execute(task);
    }

    public SSDPTaskManager() {
        ssdpThreadPool=new ThreadPoolTaskExecutor(1,4,60);
    }

    public SSDPTaskManager(ThreadPoolExecutor ssdpThreadPool) {
        super();
        this.ssdpThreadPool = ssdpThreadPool;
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
