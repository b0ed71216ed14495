/*
 * Downloads a media item's resource into a local directory. It builds a file name from the item's
 * title, adding an extension from the MIME map when the title lacks a known one. It then checks
 * that the resolved file stays inside the target directory and passes URL, file, MIME type and
 * size to the DigitalMediaTransfer. The String-path overload wraps the path in a File and takes
 * the same route, while the URL-only overload skips naming and path checks. An inner runnable can
 * also fetch a URL with HTTP GET and stream a 200 response into a file while reporting to a
 * listener.
 */
package com.dortenia.mediacenter.dlna.dmd.impl;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.Assert;
import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.dlna.media.MimeTypeMap;
import com.dortenia.mediacenter.core.util.HttpUtil;
import com.dortenia.mediacenter.core.util.MonitorFileUtil;
import com.dortenia.mediacenter.dlna.dmd.DigitalMediaDownloader;
import com.dortenia.mediacenter.dlna.dmp.model.MediaItem;
import com.dortenia.mediacenter.dlna.dmt.DigitalMediaTransfer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class DigitalMediaDownloaderImpl extends DigitalMediaDownloader
{
    /**日志对象*/
    private Log logger = LogFactory.getLog(DigitalMediaDownloaderImpl.class);
    
    /**数字媒体传输对象*/
    private DigitalMediaTransfer digitalMediaTransfer;
    
    /**
     * Fetches one URL with HTTP GET and copies the body into desFile, reporting through the
     * optional listener; run returns nothing, so the outcome is seen only through the listener and
     * the log.
     */
    private class DownloadTask implements Runnable {

    	public DownloadTask(
				String url, File desFile, MonitorFileUtil.Listener listener) {
			super();
			this.url = url;
			this.desFile = desFile;
			this.listener = listener;
		}

		String url;
    	File desFile;
    	MonitorFileUtil.Listener listener;
    	
		@Override
		public void run(){
			HttpClient httpClient = HttpUtil.getDefaultHttpClient();
			HttpGet request = null;
			try {
			    request = new HttpGet(url);
	
	            HttpResponse response = httpClient.execute(request);
	
	            // 200 output the request body
	            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	            {
	                HttpEntity httpEntity = response.getEntity();
	                InputStream in = httpEntity.getContent();
	                long contentLength = httpEntity.getContentLength();
	                // The client has already removed any chunked transfer coding, so the body is
	                // copied as it comes. The entity length is negative when unknown.
	                MonitorFileUtil.copyWithChunk(in, contentLength, desFile,listener, false, false);
	            }
			} catch(Exception e) {
				 // Any failure, whether a network error or a failed copy, is logged, and the
				 // listener, if present, gets onStop(0, false); a non-200 status takes neither
				 // path and ends without notice.
				 logger.error("Download Error: " +e.getMessage());
				 if (listener != null) {
					 listener.onStop(0, false);
				 }
			} finally {
	    		if (request != null) {
	    			// Aborting releases the connection even when the body was not fully read; the
	    			// connection manager is then shut down, so the client serves no further
	    			// requests.
	    			request.abort();
	    		}
		    	httpClient.getConnectionManager().shutdown();
    		}
    	}
    	
    }
    
	/*
	 * 
	 * 从多媒体条目中获资源的文件名称，如果是一个标准的，没有包含文件后缀的资源，使用资源的MIME类型，
	 * 按照Media Mine Map类中的转换，从而拼接一个后缀。
	 * 
	 */
	private String getTitleWithExtension(MediaItem mediaItem) {
		// For example, 'song' becomes 'song.mp3' if its suffix is not a known extension and the
		// map returns 'mp3' for the item's MIME type; it stays 'song' if the map returns null.
		MimeTypeMap mime =  MimeTypeMap.getSingleton();
		String filePath = mediaItem.getTitle();
		if (!mime.hasExtension(MonitorFileUtil.getSuffix(filePath))) {
			String mimeType = mediaItem.getMimeType();
			String extention = mime.getExtensionFromMimeType(mimeType);
			if (extention != null) {
				filePath =  filePath + "." + extention;
			}
		}
		return filePath;
	}
    
    /** {@inheritDoc} */
    @Override
    public boolean download(MediaItem mediaItem, String destDirectoryPath)
    {
    	return this.download(mediaItem, new File(destDirectoryPath));
    }
    
    
    /**
     * Canonical paths expand '..' segments and symlinks before the prefix test: with /data/media,
     * a title of '../x' resolves to /data/x and gives false. An IOException while resolving also
     * counts as outside.
     */
    private boolean isInsideDirectory(File directory, File file) {
        try {
            String basePath = directory.getCanonicalPath();
            // The trailing separator keeps a sibling such as /data/media2/a from matching the
            // prefix /data/media.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            logger.error("Resolve path failed. " + e.getMessage());
            return false;
        }
    }
    
    // 数字媒体传输对象set方法
	public void setDigitalMediaTransfer(DigitalMediaTransfer digitalMediaTransfer) {
		this.digitalMediaTransfer = digitalMediaTransfer;
	}

	/** {@inheritDoc} */
    @Override
    public boolean download(MediaItem mediaItem, File destDirectory)
    {
        // A null item or URL gives false rather than an exception, and is checked before any
        // directory is created.
        if (mediaItem == null || mediaItem.getResourceURL() == null)
        {
            logger.error("the 'resourceURL' property of mediaItem can not be null. ");
            return false;
        }
        
        if(!destDirectory.exists()) {
        	if(!destDirectory.mkdirs()) {
        		logger.error("Create dir failed. " + destDirectory.getAbsolutePath());
        		return false;
        	}
        }
        
        Assert.isTrue(destDirectory.isDirectory(), "destDirectory is not Directory");
        
        // 采用文件名称加文件扩展名作为文件名称
        String filePath = destDirectory.getAbsolutePath() + File.separator + getTitleWithExtension(mediaItem);
        File destFile = new File(filePath);
        // The title comes from the media item and may contain separators or '..'; names resolving
        // outside destDirectory are refused before any transfer starts.
        if (!isInsideDirectory(destDirectory, destFile)) {
            logger.error("Invalid file name for destination directory. " + filePath);
            return false;
        }
        
        // setDigitalMediaTransfer must have been called before this; the transfer's boolean result
        // is the download result.
        return digitalMediaTransfer.download(mediaItem.getResourceURL(), destFile, mediaItem.getDefaultMimeType(), mediaItem.getSize());
        
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean download(String resourceURL, File destFile)
    {
        // A null or empty URL is refused; unlike the MediaItem overload, destFile is used as
        // given, with no directory creation or containment check.
        if (!StringUtils.hasLength(resourceURL))
        {
            logger.error("the resourceURL can not be null. ");
            return false;
        }
        
        return digitalMediaTransfer.download(resourceURL, destFile);
    }

  

}
