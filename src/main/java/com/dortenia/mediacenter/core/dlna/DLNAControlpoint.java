/*
 * Extends the UPnP control point to keep a set of local file resources and to answer HTTP requests
 * through pluggable handlers. The local files sit in one container node, and every method that
 * touches it holds this object's lock. Adding skips duplicate IDs, and the oldest entries can be
 * trimmed. A GET, POST or HEAD request whose URI resolves to a handler is answered here, with this
 * control point placed in the handler's context. Any other request goes to the base class.
 * Background work is handed to the DLNA context, which must be set before requestExecute runs.
 */
package com.dortenia.mediacenter.core.dlna;

import com.dortenia.mediacenter.core.dlna.enumeration.DeviceType;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.container.ContainerNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.item.file.FileItemNode;
import com.dortenia.mediacenter.core.http.HTTP;
import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.http.HTTPStatus;
import com.dortenia.mediacenter.core.http.HttpRequestHandler;
import com.dortenia.mediacenter.core.http.HttpRequestHandlerResolver;
import com.dortenia.mediacenter.core.net.HostInterface;
import com.dortenia.mediacenter.core.upnp.ControlPoint;
import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.core.xml.Node;

import java.io.IOException;

import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 
 * <br>
 * Class Description: DLNA control point<br>
 * Package: com.dortenia.mediacenter.core.dlna<br>
 */
public class DLNAControlpoint extends ControlPoint implements Switchable
{
    /**
     * May be null, and then every request goes to the base control point.
     */
    private HttpRequestHandlerResolver mHandlerResolver;

    /**
     * Container holding the local file resources
     */
    private ContentNode mLocalResource = new ContainerNode();

    private DLNAContext dlnaContext;

    /**
     * A plain flag set through setUrgentRequesting. This class only stores it and returns it.
     */
    private boolean isUrgentRequesting = false;

    public static boolean isLocalDevice(final Device device)
    {
        // Locality is judged from the host in the device's location URL.
        return HostInterface.isLocalAddress(HTTP.getHost(device.getLocation()));
    }

    public static boolean isMediaDevice(final Device device)
    {
        return DeviceType.getDeviceType(device.getDeviceType()) == DeviceType.MediaServer;
    }

    public static boolean isRendererDevice(final Device device)
    {
        return DeviceType.getDeviceType(device.getDeviceType()) == DeviceType.MediaRender;
    }

    /**
     * Returns false for a null file, for a file without an ID, or for an ID already present. The
     * lock makes the lookup and the add one step, so two threads cannot both add the same ID.
     */
    public synchronized boolean addLocalResource(final FileItemNode file)
    {
        if (file != null && file.getID() != null && mLocalResource.findContentNodeByID(file.getID()) == null)
        {
            mLocalResource.addContentNode(file);
            return true;
        }
        else
        {
            return false;
        }
    }

    public synchronized boolean clearLocalResource()
    {
        mLocalResource.removeAllNodes();
        return true;
    }

    public DLNAContext getDLNAContext()
    {
        return dlnaContext;
    }

    /**
     * A null ID returns null without searching the container.
     */
    public synchronized ContentNode getLocalResourceById(final String id)
    {
        if (id == null)
        {
            return null;
        }
        return mLocalResource.findContentNodeByID(id);
    }

    @Override
    public void httpRequestRecieved(final HTTPRequest request)
    {
        final String uri = request.getURI();
        boolean hasHandler = false;
        // Only GET, POST and HEAD are offered to handlers. Other methods, and any request when no
        // resolver is set, go to the base class.
        if (this.mHandlerResolver != null && (request.isGetRequest() || request.isPostRequest() || request.isHeadRequest()))
        {
            final HttpRequestHandler requestHandler = this.mHandlerResolver.lookup(uri);
            if (requestHandler != null)
            {
                hasHandler = true;
                // A new context is made for each request and holds this control point under the
                // key "controlpoint" for the handler to use.
                final HttpContext httpContext = new BasicHttpContext(null);
                httpContext.setAttribute("controlpoint", this);
                final HTTPResponse response = new HTTPResponse();

                // Starts as true, so if the handler throws, the 500 response set in the catch
                // block is still posted.
                boolean handled = true;
                try
                {
                    handled = requestHandler.handle(request, response, httpContext);
                }
                catch (final Exception e)
                {
                    response.setStatusCode(HTTPStatus.INTERNAL_SERVER_ERROR);
                }

                // When the handler returns false, nothing is posted from here.
                if (handled)
                {
                    request.post(response);
                }
                // The request body stream is closed after handling, whether or not a response was
                // posted. Errors from closing are ignored.
                try
                {
                    if (request.getContentInputStream() != null)
                    {
                        request.getContentInputStream().close();
                    }
                }
                catch (final IOException ioe)
                {
                }
            }
        }
        // A matched handler counts as handled even if it returned false or threw, so the base
        // class never sees that request.
        if (!hasHandler)
        {
            super.httpRequestRecieved(request);
        }
    }

    public boolean isUrgentRequesting()
    {
        return this.isUrgentRequesting;
    }

    public synchronized boolean removeLocalResource(final FileItemNode file)
    {
        if (file != null && file.getID() != null)
        {
            final ContentNode contentNode = mLocalResource.findContentNodeByID(file.getID());
            if (contentNode != null)
            {
                mLocalResource.removeContentNode(contentNode);
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    public synchronized void removeOldestLocalResource(final int max)
    {
        int n = mLocalResource.getNNodes();
        // The nodes added first (the lowest indices) are removed until at most max remain; a max of
        // zero or less empties the container.
        while (n > max)
        {
            --n;
            // Each pass removes the node at index 0 at that moment. For example, 5 nodes with max
            // 3 makes the loop run twice.
            final Node node = mLocalResource.getNode(0);
            mLocalResource.removeNode(node);
        }
    }

    @Override
    public void requestExecute(final Runnable runnable)
    {
        // Throws NullPointerException if setDLNAContext has not been called.
        dlnaContext.scheduleTask(runnable);
    }

    public void setDLNAContext(final DLNAContext context)
    {
        this.dlnaContext = context;
    }

    public void setHandlerResolver(final HttpRequestHandlerResolver resolver)
    {
        this.mHandlerResolver = resolver;
    }

    public void setUrgentRequesting(final boolean urgentRequesting)
    {
        this.isUrgentRequesting = urgentRequesting;
    }
}
