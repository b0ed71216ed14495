/*
 * Serves UPnP device description XML over HTTP GET, using the DLNADevice stored in the request
 * context under dlna_device. A request ending with the device's own description URI gets the full
 * description built for the local address. Any other URI is matched to a device, and that device's
 * node is emitted either on its own or spliced into the root node's XML. URIs that match nothing
 * get 404.
 */
package com.dortenia.mediacenter.core.dlna.handler;

import com.dortenia.mediacenter.core.dlna.DLNADevice;
import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.http.HTTPStatus;
import com.dortenia.mediacenter.core.http.HttpGetRequestHandler;
import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.core.xml.Node;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.protocol.HttpContext;

public class DeviceDescriptionRequestHandler extends HttpGetRequestHandler
{
    
    @Override
    protected boolean doHandle(HTTPRequest request, HTTPResponse response, HttpContext localContext)
    throws HttpException, IOException
    {
        // 语言标头
        if (null != request.getHeader("Accept-Language"))
        {
            // Any Accept-Language value is answered with English, the only language produced.
            response.setHeader("Content-Language", "en");
        }
        
        // 请求uri
        String rquestURI = request.getURI();
        // Passed to getDescriptionData so the generated description reflects the address the
        // request arrived on.
        String localIP = request.getLocalAddress();
        DLNADevice dlnaDevice = (DLNADevice)localContext.getAttribute("dlna_device");
        String description = null;
        // A suffix match, so the description URI is recognized whatever precedes it in the request
        // URI.
        if (rquestURI.endsWith(dlnaDevice.getDescriptionURI()))
        {
            // 根root设备描述请求
            description = dlnaDevice.getDescriptionData(localIP);
        }
        else
        {
            Device device = dlnaDevice.getDeviceByDescriptionURI(rquestURI);
            if (null != device)
            {
                final String SIGN_CUTOFF = "</";
                // A UDN ending with upnp:rootdevice selects the spliced form below.
                boolean hasRootNode = device.getUDN().endsWith("upnp:rootdevice");
                Node rootNode = dlnaDevice.getRootNode();
                
                StringBuilder sb = new StringBuilder();
                sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("\n");
                if (hasRootNode)
                {
                    // 根节点
                    String rootNodeDescription = rootNode.toString("utf-8", false);
                    sb.append(rootNodeDescription);
                    
                    // 子设备
                    int index = sb.lastIndexOf(SIGN_CUTOFF);
                    Node deviceNode = device.getDeviceNode();
                    // StringBuilder.insert with an Object inserts the node's toString output.
                    sb.insert(index, deviceNode);
                }
                else
                {
                    Node deviceNode = device.getDeviceNode();
                    sb.append(deviceNode);
                }
                
                description = sb.toString();
            }
        }
    
        // Also reached when no device matches the requested URI.
        if (null == description)
        {
            // 404
            response.setStatusCode(HTTPStatus.NOT_FOUND);
        }
        else
        {
            response.setContent(description);
            response.setStatusCode(HTTPStatus.OK);
            response.setContentType("text/xml; charset=\"utf-8\"");
            return true;
        }
        
        return true;
    }
}
