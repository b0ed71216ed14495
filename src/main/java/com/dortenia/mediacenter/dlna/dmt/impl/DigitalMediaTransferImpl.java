/*
 * Runs queued downloads and uploads one at a time on a single background thread, keeping each
 * transfer and its progress in the database through TransferDao and TransferProgressDao. start
 * opens the database and launches TransferThread, which trims old records, reloads unfinished
 * transfers into mTransfersQueue and then waits on that queue for work. Public calls add,
 * continue, retry, stop or delete items while holding the queue's monitor, and notify it.
 * startTransfer pops the head item and runs a DownloadTask or UploadTask, whose onTaskCompleted
 * callback clears the current item and wakes the thread for the next one.
 */
package com.dortenia.mediacenter.dlna.dmt.impl;

import android.os.Process;

import com.dortenia.mediacenter.common.database.impl.AndroidDaoImpl;
import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.CollectionUtils;
import com.dortenia.mediacenter.core.dlna.DLNAContext;
import com.dortenia.mediacenter.core.util.LocalStorageProvider;
import com.dortenia.mediacenter.dlna.dmt.AbstractTransferTask;
import com.dortenia.mediacenter.dlna.dmt.DigitalMediaTransfer;
import com.dortenia.mediacenter.dlna.dmt.ITransferListener;
import com.dortenia.mediacenter.dlna.dmt.dao.TransferDao;
import com.dortenia.mediacenter.dlna.dmt.dao.TransferProgressDao;
import com.dortenia.mediacenter.dlna.dmt.model.TransferItem;
import com.dortenia.mediacenter.dlna.dmt.model.TransferStatus;
import com.dortenia.mediacenter.dlna.dmt.model.TransferType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DigitalMediaTransferImpl implements DigitalMediaTransfer, AbstractTransferTask.TaskCallback
{

    /**
     * File name of the SQLite database that both DAOs share through one AndroidDaoImpl.
     */
    public static final String DATABASE_NAME = "Transfers.db";

    /**
     * Age limit in days for trimDatabase; 2 days is 2 * 86400000 = 172800000 ms.
     */
    public static final int MAX_ALIVE_DAY = 2;

    /**
     * Row cap applied by trimDatabase after old rows are removed.
     */
    public static final int MAX_TRANSFERS = 100;

    public static final Log logger = LogFactory.getLog(DigitalMediaTransferImpl.class);

    /**
     * Set by start and cleared by stop; the worker's loops test it to decide whether to keep
     * waiting for work.
     */
    private boolean isRunning = false;

    /**
     * Pending items in the order they will be run. Its own monitor guards queue changes, the
     * current item and task fields, and the worker's wait/notify, so code that iterates it or
     * chains several calls holds that monitor.
     */
    private List<TransferItem> mTransfersQueue = Collections
            .synchronizedList(new ArrayList<TransferItem>());

    /**
     * Task for mCurrentTransferItem; cleared in onTaskCompleted.
     */
    private AbstractTransferTask mCurrentTransferTask;

    private DLNAContext mDLNAContext;

    private AndroidDaoImpl mAndroidDaoImpl;

    private TransferProgressDao mTransferProgressDao;

    private TransferDao mTransferDao;

    /**
     * Item being transferred, or null when idle; while non-null, startTransfer takes no new item.
     */
    private TransferItem mCurrentTransferItem;

    private ITransferListener mTransferListener;

    /**
     * Single worker thread; set and cleared only while holding this object's monitor.
     */
    private TransferThread mTransferThread;

    /**
     * True when no task is in progress. The worker waits until it is true and the queue has an
     * item, then clears it just before startTransfer. volatile so writes made outside the worker
     * are seen by it.
     */
    private volatile boolean mIsFinished;

    /**
     * Set by updateFromProvider and consumed by the worker; if the worker finds it false after its
     * run loop ends, the thread exits and closes the database.
     */
    private boolean mPendingUpdate;

    private void addTransferTask(TransferItem transferItem)
    {
        // notifyAll wakes the worker waiting on the queue, so the new item is picked up as soon as
        // no task is running.
        synchronized (mTransfersQueue)
        {
            mTransfersQueue.add(transferItem);
            mTransfersQueue.notifyAll();
        }
    }

    private void createTransferDao()
    {
        // Opens the database and both DAOs once; the worker nulls mAndroidDaoImpl when it exits,
        // so a later start reopens them.
        if (mAndroidDaoImpl == null)
        {
            mAndroidDaoImpl = new AndroidDaoImpl(mDLNAContext.getContext(), DATABASE_NAME, false);
            mTransferDao = new TransferDao(mAndroidDaoImpl);
            mTransferProgressDao = new TransferProgressDao(mAndroidDaoImpl);
        }
    }

    private TransferItem getTransferFromQueue(int transferId)
    {
        // Linear search by id; callers hold the queue monitor, so the size and get calls see one
        // consistent list.
        for (int i = 0; i < mTransfersQueue.size(); i++)
        {
            TransferItem tempItem = mTransfersQueue.get(i);
            if (tempItem.getId() == transferId)
            {
                return tempItem;
            }
        }
        return null;
    }

    private void noticeStatus(TransferItem transferItem)
    {
        if (mTransferListener != null)
        {
            mTransferListener.onUpdate(transferItem);
        }
    }

    private void startTransfer()
    {
        logger.debug("Be ready to get a new transfer task. ");
        synchronized (mTransfersQueue)
        {
            // Transferring we can't interrupt it
            if (mCurrentTransferItem == null && !mTransfersQueue.isEmpty())
            {
                logger.debug("Fetch a new transfer task. ");
                // Takes the head item. Only the four runnable statuses below get a task, so an
                // item with another status, such as FAILED or PAUSED, leaves the queue without
                // running.
                mCurrentTransferItem = mTransfersQueue.remove(0);
                TransferStatus transferStatus = mCurrentTransferItem.getTransferStatus();
                if (transferStatus == TransferStatus.WAITING
                        || transferStatus == TransferStatus.TRANSFERING
                        || transferStatus == TransferStatus.CONTINUE
                        || transferStatus == TransferStatus.RENEW)
                {
                    if (mCurrentTransferItem.getTransferType() == TransferType.DOWNLOAD)
                    {
                        mCurrentTransferTask = new DownloadTask(mTransferDao, mTransferProgressDao);
                        mCurrentTransferTask.setTransferItem(mCurrentTransferItem);
                    }
                    else if (mCurrentTransferItem.getTransferType() == TransferType.UPLOAD)
                    {
                        mCurrentTransferTask = new UploadTask(mTransferDao, mTransferProgressDao);
                        mCurrentTransferTask.setTransferItem(mCurrentTransferItem);
                    }
                }
            }
            else
            {
                logger.debug("Transfer queue is null or mCurrentTransferItem is not null. Queue is empty? "
                        + mTransfersQueue.isEmpty());
            }
        }

        // When there is no task to run, for example after popping an item with a non-runnable
        // status, the else branch clears the current item and sets mIsFinished so the worker moves
        // on to the next queue entry.
        if (mCurrentTransferTask != null)
        {
            logger.debug("Execute the new transfer task. ");
            // Callback and listener are attached before execute, so completion reaches
            // onTaskCompleted and progress reaches the current listener.
            mCurrentTransferTask.setTaskCallback(this);
            mCurrentTransferTask.setTransferListener(mTransferListener);
            mCurrentTransferTask.execute();
        }
        else
        {
            logger.debug("No new transfer task, finished. ");
            mCurrentTransferItem = null;
            mIsFinished = true;
        }
    }

    /**
     * 删除过期记录，并删除超过100条之外的记录
     */
    private void trimDatabase()
    {
        // 删除所有过期的任务
        long maxDeleteAge = System.currentTimeMillis() - MAX_ALIVE_DAY * 86400000;
        // Removes transfer rows last modified before now minus 172800000 ms; the trigger installed
        // by TransferProgressDao drops their progress rows as well.
        String sql = "DELETE FROM transfer WHERE last_modified < " + maxDeleteAge;

        mTransferDao.delete(sql);

        List<TransferItem> list = mTransferDao.query();
        // Deletes from the end of the order query returns: with 105 rows extrasCount is 5 and i
        // runs 5..1, deleting indexes 100 through 104. With 100 rows or fewer the loop does not
        // run.
        int extrasCount = list.size() - MAX_TRANSFERS;
        for (int i = extrasCount; i > 0; i--)
        {
            TransferItem item = list.get(list.size() - i);
            mTransferDao.delete(item.getId());
        }
    }

    private void updateFromProvider()
    {
        // Uses this object's monitor, the same one the worker checks mPendingUpdate under. A
        // running worker therefore either sees the flag before it exits or has already cleared
        // mTransferThread, and then a new thread is started.
        synchronized (this)
        {
            mPendingUpdate = true;
            if (mTransferThread == null)
            {
                mTransferThread = new TransferThread();
                mTransferThread.start();
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // public methods.
    // /////////////////////////////////////////////////////////////////////////
    public DigitalMediaTransferImpl(DLNAContext dlnaContext)
    {
        this.mDLNAContext = dlnaContext;
    }

    @Override
    public boolean continueTransfer(int transferId)
    {
        synchronized (mTransfersQueue)
        {
            // The current item is re-queued only when it is FAILED or PAUSED; it stays current
            // until its task calls onTaskCompleted, and only then can startTransfer take it again.
            if (mCurrentTransferItem != null && mCurrentTransferItem.getId() == transferId)
            {
                if (mCurrentTransferItem.getTransferStatus() == TransferStatus.FAILED
                        || mCurrentTransferItem.getTransferStatus() == TransferStatus.PAUSED)
                {
                    addTransferTask(mCurrentTransferItem);
                    mCurrentTransferItem.setTransferStatus(TransferStatus.CONTINUE);
                    mTransferDao.updateStatus(transferId, TransferStatus.CONTINUE);
                    logger.debug("Continue to transfer current item, id: " + transferId);
                }
            }
            else
            {
                // An item not in the queue is loaded from the database by id and queued; a queued
                // item only has its status changed. SUCCESSED items and unknown ids are ignored,
                // and the method returns true in every case.
                TransferItem item = getTransferFromQueue(transferId);
                boolean isInQueue = true;
                if (item == null)
                {
                    List<TransferItem> list = mTransferDao.queryById(transferId);
                    if (!CollectionUtils.isEmpty(list))
                    {
                        item = list.get(0);
                        isInQueue = false;
                    }
                }

                if (item != null && item.getTransferStatus() != TransferStatus.SUCCESSED)
                {
                    item.setTransferStatus(TransferStatus.CONTINUE);
                    mTransferDao.updateStatus(transferId, TransferStatus.CONTINUE);
                    if (!isInQueue)
                    {
                        addTransferTask(item);
                    }
                    
                    noticeStatus(item);
                    logger.debug("Continue to transfer item, id: " + transferId);
                }
            }
        }

        return true;
    }

    @Override
    public boolean deleteAllTransfer()
    {
        synchronized (mTransfersQueue)
        {
            // Stops the running task before wiping all transfer rows and the queue.
            if (mCurrentTransferTask != null)
            {
                mCurrentTransferTask.stop();
            }

            mTransferDao.delete();

            mTransfersQueue.clear();
        }

        return true;
    }

    @Override
    public boolean deleteAllTransfer(TransferStatus status)
    {
        synchronized (mTransfersQueue)
        {
            // Stops the running task only when the current item has the given status.
            if(mCurrentTransferItem != null && mCurrentTransferItem.getTransferStatus() == status 
                    && mCurrentTransferTask != null)
            {
                mCurrentTransferTask.stop();
            }
            
            mTransferDao.delete(status);

            // An explicit iterator lets it.remove drop entries; iterating a synchronized list
            // requires its monitor, which the enclosing block holds.
            Iterator<TransferItem> it = mTransfersQueue.iterator();

            while (it.hasNext())
            {
                TransferItem item = it.next();
                if(item.getTransferStatus() == status)
                {
                    it.remove();
                }
            }
            
        }

        return true;
    }

    @Override
    public boolean deleteTransfer(int transferId)
    {
        synchronized (mTransfersQueue)
        {
            if (mCurrentTransferItem != null 
                    && mCurrentTransferItem.getId() == transferId 
                    && mCurrentTransferTask != null)
            {
                mCurrentTransferTask.stop();
            }
            
            mTransferDao.delete(transferId);

            // Stops at the first entry whose id matches.
            Iterator<TransferItem> it = mTransfersQueue.iterator();

            while (it.hasNext())
            {
                TransferItem item = it.next();
                if (item.getId() == transferId)
                {
                    it.remove();
                    break;
                }
            }
        }

        return true;
    }

    @Override
    public boolean download(String sourceURL, File destFile, String sourceName,
            String destName, String mimeType, long fileSize)
    {
        TransferItem transferItem = new TransferItem();
        transferItem.setTitle(destFile.getName());
        // Zero or negative sizes, such as the -1 the shorter overload passes, leave the item's
        // default size.
        if (fileSize > 0)
        {
            transferItem.setFileSize(fileSize);
        }

        transferItem.setFileName(destFile.getName());
        transferItem.setSourceURL(sourceURL);
        transferItem.setDestURL(destFile.getPath());
        transferItem.setSourceName(sourceName);
        transferItem.setDestName(destName);
        transferItem.setMimeType(mimeType);
        transferItem.setTransferStatus(TransferStatus.WAITING);
        transferItem.setTransferType(TransferType.DOWNLOAD);

        // The item is queued whatever insert returns, and insert's result is what the caller gets.
        boolean ret = mTransferDao.insert(transferItem);
        addTransferTask(transferItem);

        return ret;
    }

    @Override
    public boolean download(String sourceURL, File destFile, String mimeType,
            long fileSize)
    {
        return download(sourceURL, destFile, null, null, mimeType, fileSize);
    }

    @Override
    public boolean download(String sourceURL, File destFile, String mimeType)
    {
        return download(sourceURL, destFile, mimeType, -1L);
    }

    @Override
    public boolean download(String sourceURL, File destFile)
    {
        return download(sourceURL, destFile, null);
    }

    @Override
    public boolean isRunning()
    {
        return isRunning;
    }

    @Override
    public void onTaskCompleted(boolean isSuccessed)
    {
        // Only successful downloads have their destination path passed to
        // LocalStorageProvider.scanMediaFile; uploads and failed transfers skip it.
        if (isSuccessed && mCurrentTransferItem != null
                && mCurrentTransferItem.getTransferType() == TransferType.DOWNLOAD)
        {
            LocalStorageProvider.scanMediaFile(mDLNAContext.getContext(),
                    mCurrentTransferItem.getDestURL());
        }

        synchronized (mTransfersQueue)
        {
            logger.debug("TransferService, CurrentTask "
                    + mCurrentTransferItem.getId() + " completed. ");
            // Both fields are cleared and mIsFinished is set before notifyAll, so the worker's
            // wait loop can exit and startTransfer can take the next item.
            mCurrentTransferItem = null;
            mCurrentTransferTask = null;
            mIsFinished = true;
            mTransfersQueue.notifyAll();
        }
    }

    @Override
    public List<TransferItem> queryDownloadList()
    {
        return mTransferDao.queryListByTransferType(TransferType.DOWNLOAD);
    }

    @Override
    public List<TransferItem> queryTransferList()
    {
        return mTransferDao.query();
    }

    @Override
    public List<TransferItem> queryUploadList()
    {
        return mTransferDao.queryListByTransferType(TransferType.UPLOAD);
    }

    @Override
    public boolean restart()
    {
        throw new UnsupportedOperationException("it does't support restart. ");
    }

    @Override
    public boolean retryTransfer(int transferId)
    {
        synchronized (mTransfersQueue)
        {
            // Same flow as continueTransfer, but the item is marked RENEW instead of CONTINUE;
            // startTransfer treats both as runnable.
            if (mCurrentTransferItem != null && mCurrentTransferItem.getId() == transferId)
            {
                if (mCurrentTransferItem.getTransferStatus() == TransferStatus.FAILED
                        || mCurrentTransferItem.getTransferStatus() == TransferStatus.PAUSED)
                {
                    addTransferTask(mCurrentTransferItem);
                    mCurrentTransferItem.setTransferStatus(TransferStatus.RENEW);
                    mTransferDao.updateStatus(transferId, TransferStatus.RENEW);
                }
            }
            else
            {
                TransferItem item = getTransferFromQueue(transferId);
                boolean isInQueue = true;
                if (item == null)
                {
                    List<TransferItem> list = mTransferDao.queryById(transferId);
                    if (!CollectionUtils.isEmpty(list))
                    {
                        item = list.get(0);
                        isInQueue = false;
                    }
                }

                if (item != null && item.getTransferStatus() != TransferStatus.SUCCESSED)
                {
                    item.setTransferStatus(TransferStatus.RENEW);
                    mTransferDao.updateStatus(transferId, TransferStatus.RENEW);
                    if (!isInQueue)
                    {
                        addTransferTask(item);
                    }
                    noticeStatus(item);
                }
            }
        }

        return true;
    }

    @Override
    public void setTransferListener(ITransferListener listener)
    {
        this.mTransferListener = listener;
        // Also passes the listener to a task that is already running; later tasks receive it in
        // startTransfer.
        if (mCurrentTransferTask != null)
        {
            mCurrentTransferTask.setTransferListener(listener);
        }
    }

    @Override
    public synchronized boolean start()
    {
        // The DAOs must exist before the worker started by updateFromProvider trims and queries
        // the database. Always returns false.
        createTransferDao();
        updateFromProvider();
        isRunning = true;
        return false;
    }

    @Override
    public synchronized boolean stop()
    {
        // Clearing isRunning and then notifying the queue wakes the worker so its run loop breaks.
        // The worker then exits and closes the database unless start has set mPendingUpdate again.
        // Always returns false.
        isRunning = false;
        if (mCurrentTransferTask != null)
        {
            mCurrentTransferTask.stop();
        }

        synchronized (mTransfersQueue)
        {
            mTransfersQueue.notifyAll();
        }

        return false;
    }

    @Override
    public boolean stopTransfer(int transferId)
    {
        synchronized (mTransfersQueue)
        {
            // For the running item this branch only stops the task and sets its in-memory status
            // to FAILED. Other items found in the queue or database also get FAILED written to the
            // database and a listener update.
            if (mCurrentTransferItem != null && mCurrentTransferItem.getId() == transferId
                    && mCurrentTransferTask != null)
            {
                mCurrentTransferTask.stop();
                mCurrentTransferItem.setTransferStatus(TransferStatus.FAILED);
            }
            else
            {
                TransferItem item = getTransferFromQueue(transferId);

                if (item == null)
                {
                    List<TransferItem> list = mTransferDao.queryById(transferId);
                    if (!CollectionUtils.isEmpty(list))
                    {
                        item = list.get(0);
                    }
                }

                if (item != null && item.getTransferStatus() != TransferStatus.SUCCESSED)
                {
                    item.setTransferStatus(TransferStatus.FAILED);
                    mTransferDao.updateStatus(transferId, TransferStatus.FAILED);

                    noticeStatus(item);
                }
            }
        }

        return true;
    }

    @Override
    public boolean upload(String title, String sourceURL, String destURL)
    {
        return upload(title, sourceURL, destURL, null);
    }

    @Override
    public boolean upload(String title, String sourceURL, String destURL, String mimeType)
    {
        return upload(title, sourceURL, destURL, null, null, mimeType);
    }

    @Override
    public boolean upload(String title, String sourceURL, String destURL, String sourceName,
            String destName, String mimeType)
    {
        return upload(title, sourceURL, destURL, sourceName, destName, mimeType, null);
    }

    @Override
    public boolean upload(String title, String sourceURL, String destURL, String sourceName,
            String destName, String mimeType, String orgPn)
    {
        // URL-based uploads set no file name or size; the item is queued whatever insert returns.
        TransferItem transferItem = new TransferItem();
        transferItem.setTitle(title);
        transferItem.setSourceURL(sourceURL);
        transferItem.setDestURL(destURL);
        transferItem.setSourceName(sourceName);
        transferItem.setDestName(destName);
        transferItem.setMimeType(mimeType);
        transferItem.setOrgPn(orgPn);
        transferItem.setTransferStatus(TransferStatus.WAITING);
        transferItem.setTransferType(TransferType.UPLOAD);

        boolean ret = mTransferDao.insert(transferItem);
        addTransferTask(transferItem);
        return ret;
    }

    @Override
    public boolean upload(File sourceFile, String destURL)
    {
        return upload(sourceFile, destURL, null);
    }

    @Override
    public boolean upload(File sourceFile, String destURL, String mimeType)
    {
        return upload(sourceFile, destURL, null, null, mimeType);
    }

    @Override
    public boolean upload(File sourceFile, String destURL, String sourceName, String destName,
            String mimeType)
    {
        return upload(sourceFile, destURL, sourceName, destName, mimeType, null);
    }

    @Override
    public boolean upload(File sourceFile, String destURL, String sourceName, String destName,
            String mimeType, String orgPn)
    {
        // The file's name, size and path fill in the item; unlike the URL-based upload, the item
        // is queued only when insert succeeds.
        TransferItem transferItem = new TransferItem();
        transferItem.setTitle(sourceFile.getName());
        transferItem.setFileName(sourceFile.getName());
        transferItem.setFileSize(sourceFile.length());
        transferItem.setSourceURL(sourceFile.getPath());
        transferItem.setDestURL(destURL);
        transferItem.setSourceName(sourceName);
        transferItem.setDestName(destName);
        transferItem.setMimeType(mimeType);
        transferItem.setOrgPn(orgPn);
        transferItem.setTransferStatus(TransferStatus.WAITING);
        transferItem.setTransferType(TransferType.UPLOAD);

        boolean ret = mTransferDao.insert(transferItem);
        if (ret)
        {
            addTransferTask(transferItem);
        }

        return ret;
    }

    /**
     * Worker that runs the queue loop. Only the instance stored in mTransferThread may run; any
     * other throws IllegalStateException.
     */
    private class TransferThread extends Thread
    {
        public TransferThread()
        {
            super("Transfer Service");
        }

        @Override
        public void run()
        {
            // Lowers this thread to Android's background priority.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // 清理过期Transfer序列
            trimDatabase();

            while (true)
            {
                synchronized (DigitalMediaTransferImpl.this)
                {
                    if (mTransferThread != this)
                    {
                        throw new IllegalStateException("multiple TransferThreads in TransferService");
                    }
                    // With no pending update, the worker clears its own reference and closes the
                    // database inside the same lock. updateFromProvider therefore either sets the
                    // flag first or sees null and starts a new thread.
                    if (!mPendingUpdate)
                    {
                        mTransferThread = null;
                        mAndroidDaoImpl.close();
                        mAndroidDaoImpl = null;
                        logger.debug("Transfer service finished. ");
                        return;
                    }
                    mPendingUpdate = false;
                }

                synchronized (mTransfersQueue)
                {
                    // Reloads unfinished transfers from the database, replacing whatever the queue
                    // held.
                    List<TransferItem> list = mTransferDao.queryUnCompleteItem();

                    mTransfersQueue.clear();
                    mTransfersQueue.addAll(list);
                }

                // No task is running yet, so the first wait blocks only while the queue is empty.
                mIsFinished = true;

                logger.debug("Init service completed. ");

                while (isRunning)
                {
                    synchronized (mTransfersQueue)
                    {
                        // Waits while a task is still running or nothing is queued; an
                        // InterruptedException is swallowed and the condition rechecked. notifyAll
                        // from addTransferTask, onTaskCompleted and stop wakes it.
                        while (isRunning && (!mIsFinished || mTransfersQueue.isEmpty()))
                        {
                            try
                            {
                                mTransfersQueue.wait();
                            }
                            catch (InterruptedException e)
                            {
                            }
                        }
                    }

                    if (!isRunning)
                    {
                        break;
                    }

                    // Cleared before startTransfer, so the next pass waits until onTaskCompleted
                    // runs or startTransfer finds nothing to run.
                    mIsFinished = false;
                    startTransfer();
                }
            }
        }
    }
}
