/*
 * Answers GET requests under /icon with the bytes of a device icon. The single path field after
 * /icon names the icon, which is looked up on the DLNADevice in the request context. The icon's
 * user data is either the icon bytes themselves or a resource path that is read fully into memory.
 * The response carries the icon's MIME type, and anything unmatched returns 404.
 */
package com.dortenia.mediacenter.core.dlna.handler;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.core.dlna.DLNADevice;
import com.dortenia.mediacenter.core.http.AbstractHttpRequestHandler;
import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.http.HTTPStatus;
import com.dortenia.mediacenter.core.http.HttpGetRequestHandler;
import com.dortenia.mediacenter.core.upnp.Icon;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpException;
import org.apache.http.protocol.HttpContext;

public class DeviceIconRequestHandler extends HttpGetRequestHandler
{
    private Log logger = LogFactory.getLog(DeviceIconRequestHandler.class);
    
    /**
     * InputStream转成字节流ByteArray。
     * 
     * @param in InputStream
     * @return byte[]
     * @throws IOException when IO error occur
     */
    private byte[] inputStreamToByte(InputStream in)
    throws IOException
    {
        // Collects the whole stream in memory, reading 20 KiB chunks until read returns zero or
        // -1. A 45 KiB icon, for example, takes reads of 20, 20 and 5 KiB. Both streams are closed
        // once the loop ends.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int buffer_size = 20 * 1024;
        byte[] buffer = new byte[buffer_size];
        int bytes_numRead = in.read(buffer, 0, buffer_size);
        while (bytes_numRead > 0)
        {
            bos.write(buffer, 0, bytes_numRead);
            bytes_numRead = in.read(buffer, 0, buffer_size);
            
        }
        byte[] return_bytes = bos.toByteArray();
        bos.close();
        in.close();
        
        return return_bytes;
    }

    @Override
    protected boolean doHandle(HTTPRequest request, HTTPResponse response, HttpContext localContext)
    throws HttpException, IOException
    {
        String[] requestPath = AbstractHttpRequestHandler.getRequestPathFields(request, "/icon", null);
        // More than one path field after /icon cannot name an icon, so the request is treated as
        // not found.
        if (requestPath.length > 1)
        {
            response.setStatusCode(HTTPStatus.NOT_FOUND);
            return true;
        }        
        
        String IconURI = requestPath[0];
        if (null != IconURI)
        {
            logger.debug(String.format("Device icon request received for icon %s", IconURI));
            DLNADevice dlnaDevice = (DLNADevice)localContext.getAttribute("dlna_device");
            Icon icon = dlnaDevice.getIcon(IconURI);
            // An icon without user data has nothing to serve and falls through to 404.
            if (null != icon && null != icon.getUserData())
            {
                // Byte arrays are served as they are. Any other user data is cast to String and
                // loaded as a classpath resource relative to this class.
                if ((icon.getUserData()) instanceof byte[])
                {
                    response.setContent((byte[])icon.getUserData());
                }
                else
                {
                    // 从资源路径读取图标
                    response.setContent(inputStreamToByte(DeviceIconRequestHandler.class
                        .getResourceAsStream((String)icon.getUserData())));
                }
                
                // The MIME type comes from the icon entry, not from the bytes themselves.
                response.setContentType(icon.getMimeType());
                response.setStatusCode(HTTPStatus.OK);
                return true;
            }
        }
                    
        response.setStatusCode(HTTPStatus.NOT_FOUND);
        return true;
    }
}
