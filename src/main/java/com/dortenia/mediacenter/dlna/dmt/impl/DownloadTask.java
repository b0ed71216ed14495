/*
 * Downloads one transfer item over HTTP into a local file, resuming from the stored byte count
 * with a Range header when one exists. execute sends the request, records size, MIME type and
 * names through the transfer DAO, prepares the file according to the item's status, and splits the
 * length into progress rows, one per download thread. Each DownloadThread reports bytes through
 * onUpdate and its end through onCompleted; both are synchronized because they change the shared
 * counters downloadSize, updateCnt and mCompletedThreadNum. When the completed count reaches
 * mThreadSize, the final status and positions are stored and the task callback and listener are
 * told through onStop.
 */
package com.dortenia.mediacenter.dlna.dmt.impl;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.CollectionUtils;
import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.http.HTTPStatus;
import com.dortenia.mediacenter.core.util.HttpUtil;
import com.dortenia.mediacenter.dlna.dmt.AbstractTransferTask;
import com.dortenia.mediacenter.dlna.dmt.dao.TransferDao;
import com.dortenia.mediacenter.dlna.dmt.dao.TransferProgressDao;
import com.dortenia.mediacenter.dlna.dmt.model.TransferItem;
import com.dortenia.mediacenter.dlna.dmt.model.TransferProgressItem;
import com.dortenia.mediacenter.dlna.dmt.model.TransferStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class DownloadTask extends AbstractTransferTask
{
    /**
     * Size in bytes (1 MiB, 1048576) that a non-chunked response must exceed before THREAD_NUM
     * threads are used; smaller known lengths use one thread.
     */
    public static final int MIN_MUTIPLE_THREAD_FILESIZE = 1 * 1024 * 1024;
    public static final int THREAD_NUM = 1;
    /**
     * onUpdate writes the size and position to the DAOs after every this many progress reports.
     */
    public static final int SAVE_POINT_RATE = 30;
    /**
     * The listener is notified when the report counter is a multiple of this value.
     */
    public static final int UPDATE_RATE = 3;
    
    public static final Log logger = LogFactory.getLog(DownloadTask.class);

    /**
     * 下载线程组
     */
    private DownloadThread[] threadGroup;

    /**
     * 下载线程数
     */
    private int mThreadSize;

    /**
     * 下载进度列表
     */
    private List<TransferProgressItem> progressItemList;

    /**
     * HTTP协议下Content-Length
     */
    private long contentLength = 0;

    /**
     * Last chunk length passed to onUpdate; getContentLength falls back to it when no positive
     * Content-Length is known.
     */
    private long chunkLength = 0;
    
    /**
     * 下载文件总长度
     */
    private long downloadSize = 0;


    /**
     * Reports counted since the last save point; reset to zero every SAVE_POINT_RATE reports.
     */
    private long updateCnt = 0;

    /**
     * Threads that have called onCompleted in the current run; execute resets it to zero.
     */
    private int mCompletedThreadNum = 0;

    public DownloadTask(TransferDao transferDao, TransferProgressDao progressDao)
    {
        super(transferDao, progressDao);
    }

    /**
     * Sums the stored transfer sizes of all progress rows, so a resumed download starts counting
     * from what the rows already hold; requires progressItemList to be loaded.
     */
    private long getDownloadSize()
    {
        long totalSize = 0;
        for (TransferProgressItem item : progressItemList)
        {
            totalSize += item.getTransferSize();
        }
        return totalSize;
    }

    /**
     * Uses equality, so the final step in onCompleted runs once, when the last of mThreadSize
     * threads reports.
     */
    private boolean isFinished()
    {
        return mCompletedThreadNum == mThreadSize;
    }

    /**
     * True only if every slot holds a thread and each reports success; an empty slot counts as
     * failure.
     */
    private boolean isSuccessful()
    {
        for (int i = 0; i < threadGroup.length; i++)
        {
            if (null == threadGroup[i])
            {
                return false;
            }

            if (!threadGroup[i].isSuccessful())
            {
                return false;
            }
        }

        return true;
    }

    /**
     * The task callback is told first, then the listener if one is set; the listener receives
     * mTransferItem.
     */
    private void onStop(TransferItem item, boolean result)
    {
        this.mTaskCallback.onTaskCompleted(result);
        if (null != this.mTransferListener)
        {
            this.mTransferListener.onStop(mTransferItem, result);
        }
    }

    /**
     * Writes the aggregate downloadSize on the transfer row and each progress row's current
     * position, so a later CONTINUE run can resume from them.
     */
    private void saveDownloadPoint()
    {
        this.getTransferDao().updateTransferSize(mTransferItem.getId(), this.downloadSize);
        for (TransferProgressItem item : progressItemList)
        {
            this.getProgressDao().updateCurrentPos(item.getId(), item.getCurrentPos());
        }
    }

    @Override
    public void execute()
    {
        logger.debug("Download, Source URL: " + mTransferItem.getSourceURL());
        HttpClient httpClient = HttpUtil.getDefaultHttpClient();
        HttpGet get = null;
        try
        {
            // Reset so a reused task counts completions from zero.
            mCompletedThreadNum = 0;
            get = new HttpGet(mTransferItem.getSourceURL());
            // DLNA transfer mode header asking the server for a background transfer.
            get.setHeader("transferMode.dlna.org", "Background");
            if (mTransferItem.getTransferStatus() == TransferStatus.RENEW)
            {
                // A RENEW run starts from byte zero, so no Range header is sent below.
                mTransferItem.setTransferSize(0);
            }
            if (mTransferItem.getTransferSize() > 0)
            {
                // Resume by asking for the bytes from the stored size to the end; for example 5000
                // stored bytes gives "bytes=5000-".
                get.setHeader("Range", "bytes=" + mTransferItem.getTransferSize() + "-");
            }
            HttpResponse response = httpClient.execute(get);
            logger.debug("Request status: " + response.getStatusLine().getStatusCode());
            if (HTTPStatus.isSuccessful(response.getStatusLine().getStatusCode()))
            {
                HttpEntity entity = response.getEntity();
                InputStream input = entity.getContent();
                contentLength = entity.getContentLength();
                // The entity length covers only the requested remainder, so the resumed offset is
                // added to get the whole file size, e.g. 5000 stored plus a 3000-byte entity gives
                // 8000; -1 (unknown) is kept as is.
                if (contentLength >= 0)
                    contentLength = contentLength + mTransferItem.getTransferSize();
                Header[] headers = response.getHeaders("Transfer-Encoding");
                boolean isChunked = false;
                // Only the first Transfer-Encoding header is checked, against "Chunked" ignoring
                // case.
                if (null != headers && headers.length > 0)
                {
                    String value = headers[0].getValue();
                    isChunked = "Chunked".equalsIgnoreCase(value);
                }

                File file = new File(mTransferItem.getDestURL());
                boolean isExisting = false;
                Map<String, Object> tmpMap = new HashMap<String, Object>();
                // An unknown or zero length is not written as total_size.
                if (contentLength > 0)
                {
                    tmpMap.put("total_size", contentLength);
                }
                // mime_type is filled from the response only when the item has none.
                if (mTransferItem.getMimeType() == null && entity.getContentType() != null)
                {
                    tmpMap.put("mime_type",
                            entity.getContentType().getValue());
                }
                tmpMap.put("filename", file.getName());
                if (StringUtils.isEmptyObj(mTransferItem.getTitle()))
                {
                    tmpMap.put("title", file.getName());
                }
                tmpMap.put("current_size", mTransferItem.getTransferSize());
                tmpMap.put("last_modified", System.currentTimeMillis());
                this.getTransferDao().update(mTransferItem.getId(), tmpMap);
                mTransferItem.setFileSize(contentLength);

                if (!file.getParentFile().exists())
                {
                    file.getParentFile().mkdirs();
                }

                if (!file.exists())
                {
                    file.createNewFile();
                }
                else
                {
                    isExisting = true;
                }

                logger.debug("Download init successed. ");

                if (mTransferItem.getTransferStatus() == TransferStatus.CONTINUE)
                {
                    logger.debug("Download continue. ");
                }else if(mTransferItem.getTransferStatus() == TransferStatus.RENEW)
                {
                    // Opening a FileOutputStream without append and closing it truncates the
                    // existing file to zero length; the stored size and progress rows are cleared
                    // too, so fresh rows are created below.
                    if(isExisting)
                        new FileOutputStream(file).close();
                    this.getTransferDao().updateTransferSize(mTransferItem.getId(), 0);
                    this.getProgressDao().delete(mTransferItem.getId());
                    logger.debug("Download again. ");
                }
                else
                {
                    logger.debug("Download beginning. ");
                    // The listener may refuse the start; in that case the item is stored as FAILED,
                    // nothing is downloaded and the queue goes on to the next item.
                    if (null != mTransferListener && !mTransferListener.onStart(mTransferItem, isExisting))
                    {
                        tmpMap.clear();
                        tmpMap.put("status", TransferStatus.FAILED.getStatus());
                        tmpMap
                                .put("reason",
                                        TransferDao.ERROR_FILE_ALREADY_EXISTS);
                        this.getTransferDao().update(mTransferItem.getId(), tmpMap);
                        mTransferItem.setTransferStatus(TransferStatus.FAILED);
                        onStop(mTransferItem, false);
                        return;
                    }
                }

                mTransferItem.setTransferStatus(TransferStatus.TRANSFERING);
                this.getTransferDao().updateStatus(mTransferItem.getId(), TransferStatus.TRANSFERING);
                // Multiple threads are chosen only for a known length above
                // MIN_MUTIPLE_THREAD_FILESIZE without chunked encoding; the count then comes from
                // THREAD_NUM.
                if (contentLength > DownloadTask.MIN_MUTIPLE_THREAD_FILESIZE && !isChunked) // 只有不是分块传输的才多线程下载
                {                        
                    mThreadSize = DownloadTask.THREAD_NUM;
                }
                else
                {
                    // Without a positive length and without chunking there is nothing to split;
                    // the exception is caught below and marks the item FAILED.
                    if(contentLength <= 0 && !isChunked)
                    {
                        throw new RuntimeException("invalid content length.");
                    }
                    mThreadSize = 1;
                }
                
                // Rows stored by an earlier run are reused so each thread resumes at its saved
                // position.
                progressItemList = this.getProgressDao().query(mTransferItem.getId());
                if(CollectionUtils.isEmpty(progressItemList))
                {
                    progressItemList =  this.saveInitTransferProgress(mThreadSize, contentLength);   
                }
                else
                {
                    // Rows stored for a different thread count cannot be mapped onto the new
                    // split, so the stored size and rows are discarded and new rows are made from
                    // contentLength.
                    if(progressItemList.size() != mThreadSize)
                    {
                        file.createNewFile();
                        this.getTransferDao().updateTransferSize(mTransferItem.getId(), 0);
                        this.getProgressDao().delete(mTransferItem.getId());
                        progressItemList =  this.saveInitTransferProgress(mThreadSize, contentLength);   
                    }
                }
                
                // The starting total is what the rows already record; onUpdate adds to it.
                downloadSize = getDownloadSize();
                threadGroup = new DownloadThread[mThreadSize];
                // With one thread the download runs on the calling thread, reading the response
                // stream opened above, and its result goes straight to onCompleted before the
                // finally block releases the request.
                if (mThreadSize == 1)
                {
                    TransferProgressItem progressItem = progressItemList
                            .get(0);
                    DownloadThread downloadThread = new DownloadThread(this,
                            mTransferItem, progressItem);
                    threadGroup[0] = downloadThread;
                    onCompleted(downloadThread.download(progressItem,
                            input, file, false));
                    return;
                }

                // Each thread gets its own progress row and reports back through onUpdate and
                // onCompleted.
                for (int i = 0; i < mThreadSize; i++)
                {
                    TransferProgressItem progressItem = progressItemList.get(i);
                    DownloadThread downloadThread = new DownloadThread(this,
                            mTransferItem, progressItem);
                    threadGroup[i] = downloadThread;
                    downloadThread.start();

                }

            }
            else
            {
                // A non-success HTTP status marks the item FAILED before any file is created or
                // written.
                mTransferItem.setTransferStatus(TransferStatus.FAILED);
                this.getTransferDao().updateStatus(mTransferItem.getId(), TransferStatus.FAILED);
                onStop(mTransferItem, false);
            }
        }
        catch (Exception e)
        {
            // Any exception, including the invalid-length case above, marks the item FAILED and
            // ends the task.
            logger.error("Download Error: " + e.getMessage(), e);
            mTransferItem.setTransferStatus(TransferStatus.FAILED);
            this.getTransferDao().updateStatus(mTransferItem.getId(), TransferStatus.FAILED);
            onStop(mTransferItem, false);
        }
        finally
        {
            // Aborting releases the connection whether or not the stream was read fully; the
            // client's connection manager is then shut down.
            if (null != get)
                get.abort();
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Returns the full length when it is positive, else the last chunk length reported by a
     * thread.
     */
    public long getContentLength()
    {
        return contentLength > 0 ? contentLength : chunkLength;
    }

    /**
     * 因为下载线程间传播状态，所以要保证线程安全
     * 
     * @param result
     */
    public synchronized void onCompleted(boolean result)
    {
        // A failed thread stops all threads in the group and marks the item FAILED at once; the
        // count is still raised so the task can reach its final step.
        if (!result)
        {
            this.stop();
            this.getTransferDao().updateStatus(mTransferItem.getId(), TransferStatus.FAILED);
        }
        mCompletedThreadNum++;
        // When the last thread has reported, the final size, status and positions are stored and
        // the listener gets one last update before onStop.
        if (isFinished())
        {
            mTransferItem.setTransferSize(this.downloadSize);
            // Success requires every thread to succeed, so one failed part fails the whole item.
            boolean isSuccessed = isSuccessful();
            mTransferItem.setTransferStatus(isSuccessed ? TransferStatus.SUCCESSED
                    : TransferStatus.FAILED);
            this.getTransferDao().updateStatus(mTransferItem.getId(), mTransferItem.getTransferStatus());
            saveDownloadPoint();
            if (null != mTransferListener)
            {
                mTransferListener.onUpdate(mTransferItem);
            }
            onStop(mTransferItem, isSuccessed);
            logger.debug("Download completed. result: " + isSuccessed);
        }
        else
        {
            logger.debug("Part of the download is complete. ");
        }
    }

    /**
     * Called by threads as data arrives: adds byteNum to downloadSize and keeps the latest chunk
     * length. Every SAVE_POINT_RATE calls the size and the reporting row's position are written to
     * the DAOs and the counter resets; other rows' positions are saved only in saveDownloadPoint.
     * The listener is called when the counter is a multiple of UPDATE_RATE, e.g. at counts 3, 6,
     * ..., 27 and again at 0 right after the reset on the 30th call.
     */
    public synchronized void onUpdate(TransferProgressItem progressItem, int byteNum, long chunkLen)
    {
        downloadSize += byteNum;
        chunkLength = chunkLen;
        updateCnt++;        
        if (updateCnt % DownloadTask.SAVE_POINT_RATE == 0)
        {            
            this.getTransferDao().updateTransferSize(mTransferItem.getId(), downloadSize);
            this.getProgressDao().updateCurrentPos(progressItem.getId(), progressItem.getCurrentPos());
            updateCnt = 0;
        }
        
        mTransferItem.setTransferSize(downloadSize);
        mTransferItem.setFileSize(getContentLength());
        if (null != mTransferListener && updateCnt % DownloadTask.UPDATE_RATE == 0)
        {
            mTransferListener.onUpdate(mTransferItem);
        }
    }

    /**
     * Splits length into threadSize ranges of length / threadSize bytes each, the last range
     * ending at length so it takes the remainder; e.g. length 10 and 3 threads give 0-3, 3-6 and
     * 6-10. Each row starts with currentPos at its start and is inserted, and the returned list is
     * read back from the DAO rather than built from the local objects. threadSize must not be
     * zero.
     */
    public List<TransferProgressItem> saveInitTransferProgress(int threadSize, long length)
    {
        long per = length / threadSize;
        for(int i = 0; i < threadSize; i++)
        {
            TransferProgressItem item = new TransferProgressItem();
            item.setTransferId(mTransferItem.getId());
            item.setStartPos(i * per);
            item.setCurrentPos(i * per);
            if(i == (threadSize - 1))
            {
                item.setEndPos(length);
            }
            else
            {
                item.setEndPos((i + 1) * per);
            }  
            getProgressDao().insert(item);
        }
        return this.getProgressDao().query(mTransferItem.getId());
    }

    @Override
    public void stop()
    {
        // Nothing to stop before execute has built the thread group.
        if (null != this.threadGroup)
        {
            for (int i = 0; i < this.threadGroup.length; i++)
            {
                this.threadGroup[i].stopSelf();
            }
        }
    }
}
