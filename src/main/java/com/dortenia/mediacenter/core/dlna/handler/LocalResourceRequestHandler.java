/*
 * Serves the bytes of local media items over HTTP GET and HEAD at /localresource/<id>. doHandle
 * resolves the id through the controlpoint in the request context and requires an item node. HEAD
 * only fills in type and length. GET goes through handleGetRequest, postGetResponse and post,
 * which apply any requested byte range and write the headers and body straight to the request's
 * socket, chunked when the response says so. Both paths install a ResponseExtraInfoInterceptor
 * first.
 */
package com.dortenia.mediacenter.core.dlna.handler;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.dlna.DLNAControlpoint;
import com.dortenia.mediacenter.core.dlna.handler.interceptor.ResponseExtraInfoInterceptor;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.item.ItemNode;
import com.dortenia.mediacenter.core.http.AbstractHttpRequestHandler;
import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.http.HTTPSocket;
import com.dortenia.mediacenter.core.http.HTTPStatus;
import com.dortenia.mediacenter.core.http.HttpGetRequestHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import org.apache.http.HttpException;
import org.apache.http.protocol.HttpContext;

public class LocalResourceRequestHandler extends HttpGetRequestHandler
{
    private Log logger = LogFactory.getLog(LocalResourceRequestHandler.class);
    
    /**
     * Reassigned from the request context on every doHandle call.
     */
    private DLNAControlpoint controlpoint;
    
    /**
     * 请求IO资源，写入response。
     * 
     * @param request HTTPRequest
     * @param response HTTPResponse
     * @param itemNode ItemNode
     * @return false request处理完毕，不需要额外处理
     * @throws IOException when IO error occur
     */
    private boolean handleGetRequest(HTTPRequest request, HTTPResponse response, ItemNode itemNode)
        throws IOException
    {
        long contentLength = itemNode.getContentLength();
        String contentType = itemNode.getMimeType();
        InputStream inputData = itemNode.getContentInputStream();
        // Streaming needs all three: a positive length, a non-empty MIME type and an open stream.
        // An empty item is refused with 400.
        if (contentLength > 0 && contentType.length() > 0 && inputData != null)
        {
            response.setContentType(contentType);
            response.setStatusCode(HTTPStatus.OK);
            response.setContentLength(contentLength);
            // Stored on the response so post can read the body from it.
            response.setContentInputStream(inputData);

            // return response; the item's stream is closed once it is sent
            try
            {
                // Writes directly to the socket. The finally closes the item's stream even if
                // writing throws.
                postGetResponse(request, response);
            }
            finally
            {
                inputData.close();
            }
            
            // False tells the caller, per this method's contract, that the response has already
            // been sent.
            return false;
        }
        else
        {
            // A stream may exist even when the length or type is unusable, so it is closed before
            // refusing.
            if (inputData != null)
            {
                inputData.close();
            }
            response.setStatusCode(HTTPStatus.BAD_REQUEST);
            return true;
        }
    }
    
    /**
     * 请求不含IO资源，设置状态码和响应头。
     * 
     * @param request HTTPRequest
     * @param response HTTPResponse
     * @param itemNode ItemNode
     * @return true
     * @throws IOException when IO error occur
     */
    private boolean handleHeadRequest(HTTPRequest request, HTTPResponse response, ItemNode itemNode)
        throws IOException
    {
        long contentLength = itemNode.getContentLength();
        String contentType = itemNode.getMimeType();
        // Same length and type rules as GET, but no stream is opened, so nothing needs closing.
        if (contentLength > 0 && contentType.length() > 0)
        {
            response.setContentType(contentType);
            response.setStatusCode(HTTPStatus.OK);
            response.setContentLength(contentLength);
            
            return true;
        }
        else
        {
            response.setStatusCode(HTTPStatus.BAD_REQUEST);
            return true;
        }
    }
    
    /**
     * 发送数据至远端。
     * 
     * @param request HTTPRequest
     * @param response HTTPResponse
     * @param offset long
     * @param count long
     * @return true:post success; false:post failed
     */
    private boolean post(HTTPRequest request, HTTPResponse response, long offset, long count)
    {
        // The date is stamped before the header is serialized below.
        response.setDate(Calendar.getInstance());
        
        // Open File & set Length
        InputStream inFile = response.getContentInputStream();
        OutputStream os = request.getSocket().getOutputStream();

        try
        {
            // The length is replaced by the byte count being sent, so a range reply advertises its
            // slice rather than the whole item.
            response.setContentLength(count);
            // The header text and a blank CRLF line go out first, and the body follows on the same
            // stream.
            os.write(response.getHeader().getBytes());
            os.write("\r\n".getBytes());
            
            boolean IsChunked = response.isChunked();
            
            // Read & Send File
            long totalRead = 0;

            if (0 < offset)
            {
                // Moves to the range start so the body begins at the first requested byte.
                inFile.skip(offset);
            }
            
            int bufSize = 131072;
            byte buf[] = new byte[bufSize];
            // Reads at most 128 KiB at a time and never more than remain. For count 300000, the
            // reads ask for 131072, 131072 and then 37856 bytes.
            int sizeOnce = (int)((bufSize < count) ? bufSize : count);
            int numRead = inFile.read(buf, 0, sizeOnce);
            // Stops at end of stream or once count bytes have been written, whichever comes first.
            while ((numRead > 0) && (totalRead < count))
            {                
                if (IsChunked)
                {
                    // Chunk framing is the hex byte count, CRLF, the data, then CRLF. A full
                    // buffer is announced as 20000.
                    os.write(Long.toHexString(numRead).getBytes());
                    os.write("\r\n".getBytes());
                }
                
                os.write(buf, 0, numRead);
                if (IsChunked)
                {
                    os.write("\r\n".getBytes());
                }
                
                totalRead += numRead;
                sizeOnce = (int)((count - totalRead) > bufSize ? bufSize : count - totalRead);
                numRead = inFile.read(buf, 0, sizeOnce);
            }

            if (IsChunked)
            {              
                // A zero-length chunk followed by an empty line ends a chunked body.
                os.write("0".getBytes());
                os.write("\r\n".getBytes());
                os.write("\r\n".getBytes());
            }
            os.flush();
            
            return true;
        }
        catch (Exception e)
        {
            // Any failure while writing is reported only as false, and nothing is retried.
            return false;
        }
    }
    
    /**
     * 获得resource并传输响应至远端。
     * 
     * @param request HTTPRequest
     * @param response HTTPResponse
     * @return true：返回响应到远端
     */
    private boolean postGetResponse(HTTPRequest request, HTTPResponse response)
    {   
        HTTPSocket socket = request.getSocket();
        
        // The full item length, set by handleGetRequest, is used for the range checks.
        long contentLength = response.getContentLength();
        long rangeStart = 0;        
        if (request.hasContentRange())
        {
            rangeStart = request.getContentRangeFirstPosition();
            long rangeEnd = request.getContentRangeLastPosition();
            
            // A last position of zero or below is taken as an open range running to the final
            // byte.
            if (rangeEnd <= 0)
            {
                rangeEnd = contentLength - 1;
            }
            
            // With length 1000, a start or end of 1000 lies past the last index 999. Such a
            // request gets a separate empty error reply instead of this response.
            if ((rangeStart >= contentLength) || (rangeEnd >= contentLength))
            {
                // 错误的请求
                HTTPResponse errResponse = new HTTPResponse();
                errResponse.setStatusCode(HTTPStatus.INVALID_RANGE);
                errResponse.setContentLength(0);
                return socket.post(errResponse, 0, 0, true);
            }
            else
            {
                // 设置响应的range参数
                response.setContentRange(rangeStart, rangeEnd, contentLength);
                // With length 1000, a range from 200 to 0 becomes 200 to 999. The reply then sends
                // 800 bytes starting at offset 200, with the content range set to 200, 999 of
                // 1000.
                response.setStatusCode(HTTPStatus.PARTIAL_CONTENT);
                
                // 更新响应数据长度，+1表明min-max之间的所有字节，包括边界
                contentLength = rangeEnd - rangeStart + 1;
            }
        }

        // Without a range, the whole item is sent from offset zero.
        return post(request, response, rangeStart, contentLength);
    }

    @Override
    protected boolean doHandle(HTTPRequest request, HTTPResponse response, HttpContext localContext)
        throws HttpException, IOException
    {
        //controlpoint
        controlpoint = (DLNAControlpoint)localContext.getAttribute("controlpoint");
        
        // localresource id
        String[] resourceIDArr = AbstractHttpRequestHandler.getRequestPathFields(request,
            "/localresource", null);

        // An empty first path field counts as missing and gets 404.
        if (null == resourceIDArr || resourceIDArr.length <= 0
            || !StringUtils.hasLength(resourceIDArr[0]))
        {
            response.setStatusCode(HTTPStatus.NOT_FOUND);
            return true;
        }
        
        // 查找item节点
        String localResourceID = resourceIDArr[0];
        ContentNode localResourceNode = controlpoint.getLocalResourceById(localResourceID);
        // Unknown ids and container nodes are refused with 400, since only items carry content.
        if (null == localResourceNode || !localResourceNode.isItemNode())
        {
            response.setStatusCode(HTTPStatus.BAD_REQUEST);
            return true;
        }

        ItemNode itemNode = (ItemNode)localResourceNode;
        
        // Each request type installs a fresh interceptor on the handler before building its
        // response.
        if (request.isGetRequest())
        {
            // 获得请求
            setInterceptor(new ResponseExtraInfoInterceptor());
            boolean result = handleGetRequest(request, response, itemNode);
            logger.debug("Receive Resource Get Request ...");
            return result;
        }
        else if (request.isHeadRequest())
        {
            // 处理head请求
            setInterceptor(new ResponseExtraInfoInterceptor());
            boolean result = handleHeadRequest(request, response, itemNode);
            logger.debug("Receive Resource Head Request ...");
            return result;
        }

        // Any other method falls through with true, and no status is set here.
        return true;
    }
}
