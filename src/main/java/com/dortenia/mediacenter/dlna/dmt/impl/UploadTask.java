/*
 * Uploads a transfer item's source, either a local file or an HTTP resource, by streaming it as a
 * POST body to the item's destination URL. execute picks the path from the source string, records
 * the size, name and type through the transfer DAO, then builds an HttpWatchRequest with DLNA
 * headers and posts it. The request reports back through onStart, onUpdate and onStop, which
 * update the item, the DAO and the listener. onStart also hands over the StopCommand that stop
 * relies on.
 */
package com.dortenia.mediacenter.dlna.dmt.impl;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.http.HTTPStatus;
import com.dortenia.mediacenter.core.http.HttpWatchRequest;
import com.dortenia.mediacenter.core.http.HttpWatchRequest.IWatchListener;
import com.dortenia.mediacenter.core.http.HttpWatchRequest.StopCommand;
import com.dortenia.mediacenter.core.util.HttpUtil;
import com.dortenia.mediacenter.dlna.dmt.AbstractTransferTask;
import com.dortenia.mediacenter.dlna.dmt.dao.TransferDao;
import com.dortenia.mediacenter.dlna.dmt.dao.TransferProgressDao;
import com.dortenia.mediacenter.dlna.dmt.model.TransferStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class UploadTask extends AbstractTransferTask implements IWatchListener
{
    public static final Log logger = LogFactory.getLog(UploadTask.class);
    
    /**
     * Supplied by onStart and null until then.
     */
    private StopCommand mStopCommand;
    
    public UploadTask(TransferDao dao, TransferProgressDao progressDao)
    {
        super(dao, progressDao);
    }
    
    /**
     * Builds the POST request around the given stream and length. With no MIME type on the item,
     * the content type falls back to multipart/form-data. The contentFeatures header is added only
     * when a profile name is set; for example, profile X gives "DLNA.ORG_PN=X;DLNA.ORG_CI=0".
     */
    private HttpWatchRequest createHttpWatchRequest(InputStream is, long size,
        IWatchListener watchListener)
    {
        HttpWatchRequest httpRequest = new HttpWatchRequest();
        httpRequest.setWatchListener(watchListener);
        httpRequest.setContentLength(size);
        httpRequest.setContentInputStream(is);
        
        httpRequest.setMethod("POST");
        httpRequest.setHeader("Accept", "*/*");
        httpRequest.setHeader("User-Agent", "DLNADOC/1.50");
        
        // contentType
        if (StringUtils.isEmptyObj(mTransferItem.getMimeType()))
        {
            httpRequest.setContentType("multipart/form-data");
        }
        else
        {
            httpRequest.setContentType(mTransferItem.getMimeType());
        }
        
        // Cache
        httpRequest.setHeader("Cache-Control", "no-store,no-cache");
        httpRequest.setHeader("Pragma", "no-cache");
        
        // TransferMode
        httpRequest.setHeader("transferMode.dlna.org", "Background");
        
        // ContentFeature
        if (!StringUtils.isEmptyObj(mTransferItem.getOrgPn()))
        {
            httpRequest.setHeader("contentFeatures.dlna.org",
                    "DLNA.ORG_PN=" + mTransferItem.getOrgPn() + ";DLNA.ORG_CI=0");
        }
        
        // Expect
        httpRequest.setHeader("Expect", "100-continue");
        
        return httpRequest;
    }
    
    /**
     * Streams an HTTP source straight into the upload: the GET response body becomes the POST
     * body, so nothing is stored locally.
     */
    private void executeHTTPUploadTask()
    {
        HttpClient httpClient = HttpUtil.getDefaultHttpClient();
        
        HttpGet httpGet = null;
        HttpEntity httpEntiy = null;
        HttpResponse response = null;
        InputStream is = null;
        long totalSize = -1L;
        try
        {
            // 打开HTTP链接，获取HTTP内容
            httpGet = new HttpGet(mTransferItem.getSourceURL());
            httpGet.setHeader("transferMode.dlna.org", "Background");
            response = httpClient.execute(httpGet);
            // A failed source request ends the task through onStop(false) before any upload
            // starts.
            if (!HTTPStatus.isSuccessful(response.getStatusLine()
                .getStatusCode()))
            {
                onStop(false);
                return;
            }
            
            httpEntiy = response.getEntity();
            is = httpEntiy.getContent();
            // Negative when the server sends no length. A negative value is not stored in the DAO
            // and is passed unchanged to the request.
            totalSize = httpEntiy.getContentLength();
            
            Map<String, Object> transferItemMap = new HashMap<String, Object>();
            // 更新文件大小
            if (totalSize > 0)
            {
                transferItemMap.put("total_size", totalSize);
            }
            // 更新content-type
            if (mTransferItem.getMimeType() == null
                && httpEntiy.getContentType() != null)
            {
                // Stored only when the item has no MIME type yet and the response names one.
                transferItemMap.put("mime_type",
                        httpEntiy.getContentType().getValue());
            }
            transferItemMap.put("last_modified",
                    System.currentTimeMillis());
            getTransferDao().update(mTransferItem.getId(), transferItemMap);
            
            // 开启HTTP传输任务
            HttpWatchRequest httpRequest = createHttpWatchRequest(is,
                    totalSize,
                    this);
            
            // The finally block below aborts the GET and shuts down the client only after post
            // returns.
            httpRequest.post(mTransferItem.getDestURL());
            logger.debug("Execute http upload task. "
                + mTransferItem.getDestURL());
        }
        catch (Exception ex)
        {
            logger.error("Upload failed. " + ex.getMessage(), ex);
            onStop(false);
        }
        finally
        {
            if (null != httpGet)
            {
                httpGet.abort();
            }
            httpClient.getConnectionManager().shutdown();
        }
    }
    
    /**
     * Uploads a file from local storage; a missing file fails the task at once.
     */
    private void executeLocalUploadTask()
    {
        // 获取文件内容
        String filePath = mTransferItem.getSourceURL();
        File file = new File(filePath);
        if (!file.exists())
        {
            // 传输失败，源文件不存在
            onStop(false);
            return;
        }
        // 更新文件大小，文件名，标题
        Map<String, Object> transferItemMap = new HashMap<String, Object>();
        // 更新文件大小
        transferItemMap.put("total_size", file.length());
        // 更新文件名
        transferItemMap.put("filename", file.getName());
        // 更新标题
        if (StringUtils.isEmptyObj(mTransferItem.getTitle()))
        {
            // An existing title is kept; the file name is used only when the title is empty.
            transferItemMap.put("title", file.getName());
        }
        transferItemMap.put("last_modified",
                System.currentTimeMillis());
        getTransferDao().update(mTransferItem.getId(), transferItemMap);
        
        // 启动http上传
        try
        {
            HttpWatchRequest httpRequest = createHttpWatchRequest(new FileInputStream(file),
                    file.length(),
                    this);
            
            httpRequest.post(mTransferItem.getDestURL());
            logger.debug("Execute local upload task. "
                + mTransferItem.getDestURL());
        }
        catch (Exception exception)
        {
            logger.error("Upload failed. " + exception.getMessage(), exception);
            onStop(false);
        }
    }
    
    /**
     * A source longer than four characters that starts with "http" in any letter case takes the
     * HTTP path, so https sources do too. Anything else is treated as a file path, and an empty
     * source fails at once.
     */
    private void executeUploadTask()
    {
        String sourceUri = mTransferItem.getSourceURL();
        if (StringUtils.isEmptyObj(sourceUri))
        {
            onStop(false);
            return;
        }
        else if (sourceUri.length() > 4
            && "http".equalsIgnoreCase(sourceUri.substring(0, 4)))
        {
            // HTTP上传任务
            executeHTTPUploadTask();
        }
        else
        {
            // 本地上传任务
            executeLocalUploadTask();
        }
    }
    
    @Override
    public void execute()
    {
        executeUploadTask();
    }
    
    /**
     * Called when the request begins sending. It keeps the stop command, records the total size on
     * the item and persists the TRANSFERING status before notifying the listener.
     */
    @Override
    public void onStart(StopCommand cmd, long totalSize)
    {
        this.mStopCommand = cmd;
        mTransferItem.setFileSize(totalSize);
        mTransferItem.setTransferStatus(TransferStatus.TRANSFERING);
        getTransferDao().updateStatus(mTransferItem.getId(),
                TransferStatus.TRANSFERING);
        
        if (null != mTransferListener)
        {
            mTransferListener.onStart(mTransferItem, false);
        }
    }
    
    /**
     * Single end point for every outcome, including failures raised in this class before any
     * request was sent, so the status, the listener and the task callback are updated on each
     * path. On success, the stored transfer size is set to the file size, for example 5000 of
     * 5000.
     */
    @Override
    public void onStop(boolean bSuccess)
    {
        mTransferItem.setTransferStatus(bSuccess ? TransferStatus.SUCCESSED
            : TransferStatus.FAILED);
        getTransferDao().updateStatus(mTransferItem.getId(),
                mTransferItem.getTransferStatus());
        if (bSuccess)
        {
            getTransferDao().updateTransferSize(mTransferItem.getId(),
                    mTransferItem.getFileSize());
        }
        
        if (null != mTransferListener)
        {
            mTransferListener.onStop(mTransferItem, bSuccess);
        }
        mTaskCallback.onTaskCompleted(bSuccess);
        
        logger.debug("OnStop. Transfer result: " + bSuccess);
    }
    
    /**
     * Updates only the in-memory item; the DAO receives a transfer size only when onStop reports
     * success.
     */
    @Override
    public void onUpdate(long transferedSize, long totalSize)
    {
        mTransferItem.setTransferSize(transferedSize);
        if (null != mTransferListener)
        {
            mTransferListener.onUpdate(mTransferItem);
        }
    }
    
    /**
     * Has no effect until onStart has supplied a stop command.
     */
    @Override
    public void stop()
    {
        if (null != mStopCommand)
        {
            mStopCommand.execute();
        }
    }
    
}
