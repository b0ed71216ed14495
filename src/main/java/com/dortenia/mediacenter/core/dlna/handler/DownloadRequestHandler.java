/*
 * Accepts POSTed file bodies under /postdownload and writes each one to a file in the configured
 * download folder, named by the first path field. The controlpoint in the request context supplies
 * the configuration. A missing path field, configuration or download path yields 404, and a name
 * that resolves outside the folder yields 403. Otherwise the copy result maps to 200 or 500.
 */
package com.dortenia.mediacenter.core.dlna.handler;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.core.dlna.DLNAControlpoint;
import com.dortenia.mediacenter.core.dlna.LocalResourceConfiguration;
import com.dortenia.mediacenter.core.http.AbstractHttpRequestHandler;
import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.http.HTTPStatus;
import com.dortenia.mediacenter.core.http.HttpPostRequestHandler;
import com.dortenia.mediacenter.core.util.MonitorFileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpException;
import org.apache.http.protocol.HttpContext;

public class DownloadRequestHandler extends HttpPostRequestHandler
{   
    /**
     * Reassigned from the request context on every doHandle call.
     */
    private DLNAControlpoint controlpoint;
    private Log logger = LogFactory.getLog(DownloadRequestHandler.class);

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The appended
     * separator keeps a sibling such as /data/dl2 from matching the folder /data/dl.
     */
    private static boolean isInsideFolder(File folder, File target)
        throws IOException
    {
        String folderPath = folder.getCanonicalPath();
        if (!folderPath.endsWith(File.separator))
        {
            folderPath = folderPath + File.separator;
        }
        return target.getCanonicalPath().startsWith(folderPath);
    }

    @Override
    protected boolean doHandle(HTTPRequest request, HTTPResponse response, HttpContext localContext)
        throws HttpException, IOException
    {
        controlpoint = (DLNAControlpoint)localContext.getAttribute("controlpoint");
        LocalResourceConfiguration configure = controlpoint.getDLNAContext().getLocalResourceConfiguration();
        
        String[] contentUri = AbstractHttpRequestHandler.getRequestPathFields(request,"/postdownload",null);
        if (null == contentUri || contentUri.length <= 0 || configure == null ||configure.getDownloadSavePath() == null)
        {
            response.setStatusCode(HTTPStatus.NOT_FOUND);
        }
        else
        {
            // For example, folder /data/dl and field a.mp4 give /data/dl/a.mp4, while ../a.mp4
            // canonicalizes to /data/a.mp4 and is refused below.
            String savePath = configure.getDownloadSavePath() + File.separator + contentUri[0];
            logger.debug("DownLoad Request. Save path = " + savePath );
            
            if (!isInsideFolder(new File(configure.getDownloadSavePath() + File.separator), new File(savePath)))
            {
                response.setStatusCode(403);
                return true;
            }
            
            InputStream inputStream = request.getContentInputStream();
            long contentLength = request.getContentLength();
            // The declared length and chunked flag are passed to the copy so it knows how the body
            // is framed.
            boolean isChunked = request.isChunked();
            
            //保存数据到指定路径
            boolean result = MonitorFileUtil.copyWithChunk(inputStream, contentLength, new File(savePath), null, 
                isChunked, true);
            
            response.setStatusCode(result ? HTTPStatus.OK : HTTPStatus.INTERNAL_SERVER_ERROR);
            return true;
        }
        
        return true;
    }
}
