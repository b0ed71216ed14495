/*
 * Answers each GET on this route with a small HTML page whose only content is a link to the
 * device's original presentation URL, taken from the DLNADevice in the request context. The URL is
 * XML-escaped both in the href attribute and as the visible link text. The status is always 200
 * and the content type text/html.
 */
package com.dortenia.mediacenter.core.dlna.handler;

import com.dortenia.mediacenter.core.dlna.DLNADevice;
import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.http.HTTPStatus;
import com.dortenia.mediacenter.core.http.HttpGetRequestHandler;
import com.dortenia.mediacenter.core.xml.XML;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.protocol.HttpContext;

public class DevicePresentationRequestHandler extends HttpGetRequestHandler
{
    @Override
    protected boolean doHandle(HTTPRequest request, HTTPResponse response, HttpContext localContext)
    throws HttpException, IOException
    {
        // 语言标头
        if (null != request.getHeader("Accept-Language"))
        {
            // English is returned whenever Accept-Language is sent, whatever value it asks for.
            response.setHeader("Content-Language", "en");
        }
        
        DLNADevice dlnaDevice = (DLNADevice)localContext.getAttribute("dlna_device");
        // HTML页面，包含指向原始presentation url的链接
        StringBuilder sbContent = new StringBuilder();
        sbContent.append("<html>");
        sbContent.append("<head>");
        sbContent.append("<title>");
        sbContent.append("Presentation");
        sbContent.append("</title>");
        sbContent.append("</head>");
        sbContent.append("<body>");
        
        String imgUri = dlnaDevice.getOriginPresentationURL();
        sbContent.append("<a href=");
        // Escaping keeps characters such as & or quotes in the URL from breaking the attribute or
        // the markup.
        sbContent.append("\"").append(XML.escapeXMLChars(imgUri)).append("\"");
        sbContent.append(">");
        imgUri = dlnaDevice.getOriginPresentationURL();
        sbContent.append(XML.escapeXMLChars(imgUri));
        sbContent.append("</a>");
        
        sbContent.append("</body>");
        sbContent.append("</html>");

        // text/html
        response.setContent(sbContent.toString());
        response.setStatusCode(HTTPStatus.OK);
        response.setContentType("text/html");
        
        return true;
    }
}
