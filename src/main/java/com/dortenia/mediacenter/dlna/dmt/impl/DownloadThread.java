/*
 * Downloads one byte range of a transfer item over HTTP into a local file on its own background
 * thread, resuming from the progress item's current position. run sends a ranged GET and hands the
 * response stream to download. download writes at the matching file offset, advances the progress
 * item after each read and reports every step to the task through onUpdate. run always ends by
 * calling onCompleted. download can also parse a raw chunked body by reading the hex size lines
 * itself. stopSelf may be called from another thread: it raises a volatile flag and closes the
 * stream and client so that a blocked read ends.
 */
package com.dortenia.mediacenter.dlna.dmt.impl;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.core.http.HTTP;
import com.dortenia.mediacenter.core.http.HTTPStatus;
import com.dortenia.mediacenter.core.util.HttpUtil;
import com.dortenia.mediacenter.dlna.dmt.model.TransferItem;
import com.dortenia.mediacenter.dlna.dmt.model.TransferProgressItem;

import android.os.Process;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class DownloadThread extends Thread
{
    public static final Log logger = LogFactory.getLog(DownloadThread.class);
    
    private DownloadTask mDownloadTask;
    
    private TransferItem mTransferItem;
    
    private TransferProgressItem mProgressItem;
    
    /**
     * Created in run and shut down either by run's finally block or by stopSelf on another thread,
     * hence volatile.
     */
    private volatile HttpClient mHttpClient;
    
    /**
     * Response body set by run; stopSelf closes it to break a read that is blocked inside
     * download.
     */
    private volatile InputStream mInputStream;
    
    /**
     * Set in the finally blocks of both download and run, so it becomes true even when they fail
     * or are stopped.
     */
    private boolean isFinished;
    
    private boolean isSuccessed;
    
    /**
     * Bytes counted for this transfer: download seeds it with the progress item's transfer size,
     * then adds each read to it.
     */
    private long downloadSize;
    
    // 停止标志
    private volatile boolean mStopFlag = false;
    
    public DownloadThread(DownloadTask downloadTask,
        TransferItem transferItem, TransferProgressItem progressItem)
    {
        mDownloadTask = downloadTask;
        mTransferItem = transferItem;
        mProgressItem = progressItem;
    }
    
    public long getDownloadSize()
    {
        return downloadSize;
    }
    
    public boolean isFinished()
    {
        return isFinished;
    }
    
    /**
     * Also true whenever the current position equals the end position, even if run recorded
     * failure. For example, a stop that arrives after the last byte was written still counts as
     * success.
     */
    public boolean isSuccessful()
    {
        return isSuccessed || mProgressItem.getEndPos() == mProgressItem.getCurrentPos();
    }
    
    /**
     * Reads one byte at a time up to a newline and drops carriage returns, so a size line sent as
     * "1a\r\n" yields "1a". End of stream or a read error stops it and returns whatever was
     * gathered, so the result is never null but may be empty.
     */
    private static String readLine(BufferedInputStream buff)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        byte[] b = new byte[1];
        try
        {
            int len = buff.read(b);
            while (len > 0 && b[0] != '\n')
            {
                if (b[0] != '\r')
                {
                    out.write(b[0]);
                }
                len = buff.read(b);
            }
        }
        catch (Exception e)
        {
            logger.error("File Copy Read line error. ", e);
        }
        return out.toString();
    }
    
    public boolean download(TransferProgressItem progressItem, InputStream in,
        File dest, boolean chunk)
        
    {
        long lStartPos = progressItem.getCurrentPos();
        long lStart = lStartPos;
        long lEnd = progressItem.getEndPos();
        // Range length reported to onUpdate as the total; when the end is unknown, the loop
        // replaces it with the running chunk total.
        long lFileSize = progressItem.getEndPos() - progressItem.getStartPos();
        long lChunkSize = 0, lInSize = 0;
        
        if (null == in)
        {
            return false;
        }
        
        downloadSize = progressItem.getTransferSize();
        RandomAccessFile out = null;
        try
        {
            // 打开并定位到指定位置
            out = new RandomAccessFile(dest, "rw");
            // Seeking only when resuming keeps the writes aligned with the byte range that run
            // requested; a fresh download writes from offset zero.
            if (lStartPos > 0)
            {
                out.seek(lStartPos);
            }
            
            byte[] buff;
            BufferedInputStream bis = new BufferedInputStream(in);
            // Chunk模式获取流大小
            if (chunk)
            {
                String str = null;
                try
                {
                    str = readLine(bis);
                    if (null != str)
                    {
                        // Chunk sizes are hexadecimal, so "1a" gives 26 bytes. An empty or
                        // malformed line makes parseLong throw, and the catch turns that into size
                        // zero, which ends the copy at once.
                        lChunkSize = Long.parseLong(str.trim(), 16);
                    }
                    else
                    {
                        lChunkSize = 0;
                    }
                }
                catch (Exception e)
                {
                    logger.error("File ChunkCopy Get length error. ", e);
                    lChunkSize = 0;
                }
                // Running sum of the chunk sizes seen so far, used as the total size when the
                // range end is unknown.
                lInSize = lChunkSize;
            }
            else
            {
                // Example: current 1000 and end 5000 give 4000 bytes to read. An unknown end (a
                // chunked body, which the client de-chunks) is read to the end of the stream.
                lChunkSize = (lEnd > 0) ? lEnd - lStartPos : Long.MAX_VALUE;
                lInSize = 0;
            }
            
            // Each pass copies one chunk in chunked mode, or the whole remaining range otherwise.
            while (true)
            {
                // 没有剩余数据时结束
                if (lChunkSize <= 0)
                {
                    // A zero-length chunk, which is the last chunk of a chunked body, ends the
                    // copy; success still depends on the position having reached the end.
                    return mProgressItem.getCurrentPos() == mProgressItem.getEndPos();
                }
                
                lStart = 0;
                int nLen = 0;
                long lCurrChunkSize = 0;
                
                // Upper bound for a single read. The buffer is never larger than this bound or the
                // chunk, which also keeps the int cast in range when the chunk size is
                // Long.MAX_VALUE.
                long lPos = HTTP.getChunkSize();
                buff = new byte[(int) (lChunkSize > lPos ? lPos : lChunkSize)];
                
                while (lStart < lChunkSize)
                {
                    // Example: with a read limit of 8192 and a 20000-byte chunk, the reads ask for
                    // 8192, 8192, then 3616. A read may return fewer bytes, and the loop simply
                    // asks again for the rest.
                    lCurrChunkSize = lChunkSize - lStart;
                    if (lPos < lCurrChunkSize)
                    {
                        lCurrChunkSize = lPos;
                    }
                    if (lCurrChunkSize > 0)
                    {
                        try
                        {
                            // Checked before every read, so stopSelf ends the copy within one
                            // buffer's worth of data.
                            if (mStopFlag)
                            {
                                return false;
                            }
                            
                            nLen = bis.read(buff, 0, (int) lCurrChunkSize);
                            // End of stream reached. For an open-ended range, the end position is
                            // pinned to what was written, so the final comparison reports success.
                            if (nLen < 0)
                            {
                                if (lEnd <= 0)
                                {
                                    mProgressItem.setEndPos(mProgressItem.getCurrentPos());
                                }
                                break;
                            }
                            out.write(buff, 0, nLen);
                            lStart += nLen;
                            downloadSize += nLen;
                            if (lEnd <= 0)
                            {
                                lFileSize = lInSize;
                            }
                            
                            // Progress advances on the thread's own progress item after each
                            // write, so a later run resumes right after the last byte on disk.
                            mProgressItem.setCurrentPos(mProgressItem.getCurrentPos()
                                + nLen);
                            mDownloadTask.onUpdate(mProgressItem, nLen,
                                lFileSize);
                        }
                        catch (Exception e)
                        {
                            logger.error("File ChunkCopy error. ", e);
                            return false;
                        }
                        
                    }
                    else
                    {
                        break;
                    }
                }
                // 获取下一段的大小
                if (chunk)
                {
                    if (mStopFlag)
                    {
                        return false;
                    }
                    
                    // 跳过段末尾的CRLF
                    long lCurrSize = 0, nSkipLen;
                    // Each chunk's data is followed by CRLF, which must be consumed before the
                    // next size line. skip may return zero without reaching the end, so a single
                    // read is used to make progress, and end of stream stops the loop.
                    while (lCurrSize < 2)
                    {
                        nSkipLen = bis.skip(2 - lCurrSize);
                        if (nSkipLen <= 0)
                        {
                            if (bis.read() < 0)
                            {
                                break;
                            }
                            nSkipLen = 1;
                        }
                        lCurrSize += nSkipLen;
                    }
                    
                    try
                    {
                        String str = readLine(bis);
                        if (null != str)
                        {
                            lChunkSize = Long.parseLong(str.trim(), 16);
                        }
                        else
                        {
                            lChunkSize = 0;
                        }
                        
                        // Adds the new chunk to the running total used as the file size when the
                        // end is unknown.
                        lInSize += lChunkSize;
                    }
                    catch (Exception e)
                    {
                        logger.error("File ChunkCopy next chunk error. ", e);
                        lChunkSize = 0;
                        break;
                    }
                    
                }
                else
                {
                    // Plain mode copies the whole range in one pass.
                    break;
                }
                
            }
        }
        catch (Exception e)
        {
            logger.error("File ChunkCopy chunk error. ", e);
            return false;
        }
        finally
        {
            if (null != out)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    logger.error("File ChunkCopy close stream error. ", e);
                }
            }
            isFinished = true;
        }
        
        return mProgressItem.getCurrentPos() == mProgressItem.getEndPos();
    }
    
    @Override
    public void run()
    {
        // Lowers this thread to Android's background priority before any network work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        mHttpClient = HttpUtil.getDefaultHttpClient();
        
        HttpGet httpGet = null;
        HttpResponse response = null;
        try
        {
            // 停止任务
            if (mStopFlag)
            {
                isSuccessed = false;
                return;
            }
            
            // 判断下载是否已经完成
            if (mProgressItem.getCurrentPos() == mProgressItem.getEndPos())
            {
                isSuccessed = true;
                return;
            }
            
            httpGet = new HttpGet(mTransferItem.getSourceURL());
            // HTTP ranges are inclusive, so current 1000 and end 5000 request "bytes=1000-4999",
            // exactly the 4000 bytes that download expects.
            httpGet.setHeader("Range",
                    "bytes=" + mProgressItem.getCurrentPos() + "-"
                        + (mProgressItem.getEndPos() - 1));
            httpGet.setHeader("transferMode.dlna.org", "Background");
            response = mHttpClient.execute(httpGet);
            
            if (HTTPStatus.isSuccessful(response.getStatusLine()
                .getStatusCode()))
            {
                // Kept in a field so stopSelf can close it while download is blocked reading.
                mInputStream = response.getEntity().getContent();
                
                // The client already de-chunks the entity stream, so the body is read as plain
                // data.
                File file = new File(mTransferItem.getDestURL());
                isSuccessed = download(mProgressItem,
                        mInputStream,
                        file,
                        false);
                logger.debug("Download result is: " + isSuccessed);
            }
            else
            {
                isSuccessed = false;
                logger.error("Response status line: "
                    + response.getStatusLine());
            }
        }
        catch (Exception e)
        {
            logger.error("Download Error: " + e.getMessage());
            isSuccessed = false;
        }
        finally
        {
            // Runs on every path, including the early returns. The request is aborted, the client
            // is shut down, isFinished is set and onCompleted receives the result once.
            if (null != httpGet)
            {
                httpGet.abort();
            }
            mHttpClient.getConnectionManager().shutdown();
            isFinished = true;
            mDownloadTask.onCompleted(isSuccessed);
        }
    }
    
    /**
     * Meant to be called from another thread. The flag alone only takes effect between reads;
     * closing the stream and shutting down the client make a blocked read fail, and download
     * treats that as failure.
     */
    public void stopSelf()
    {
        mStopFlag = true;
        if (null != mInputStream)
        {
            try
            {
                mInputStream.close();
            }
            catch (IOException e)
            {
            }
        }
        if (null != mHttpClient)
        {
            mHttpClient.getConnectionManager().shutdown();
        }
    }
    
}
