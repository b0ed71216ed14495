package com.dortenia.mediacenter.dlna;

import static org.junit.Assert.assertTrue;

import com.dortenia.mediacenter.core.config.TemplateApplicator;
import com.dortenia.mediacenter.core.dlna.DLNADevice;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.http.HttpRequestHandler;
import com.dortenia.mediacenter.core.http.HttpRequestHandlerResolver;
import com.dortenia.mediacenter.core.net.HostInterface;
import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.core.upnp.ssdp.SSDP;

import java.io.ByteArrayInputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * What the DLNA tests share: SSDP and the devices' address on 127.0.0.1 (SSDP on a free port),
 * and the project's devices reached as a control point reaches them. Off the hardware
 * SystemInfoUtils allows, a DLNADevice answers HTTP with a bare 200, so a plain Device on its
 * description nodes answers for it as DLNADevice.httpRequestRecieved does behind that check.
 */
public final class Loopback {

    private Loopback() {
    }

    public static void use() throws Exception {
        HostInterface.setInterface("127.0.0.1");
        DatagramSocket probe = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        SSDP.setAddress("127.0.0.1");
        SSDP.setPort(probe.getLocalPort());
        probe.close();
    }

    public static void reset() {
        SSDP.setAddress(null);
        SSDP.setPort(SSDP.PORT);
        HostInterface.setInterface("");
    }

    /**
     * A started plain Device that answers for the device: GET, HEAD and /importContent requests
     * go to the handlers (none: all to the services), the rest to the device's services.
     */
    public static Device front(final DLNADevice device, final HttpRequestHandlerResolver handlers) {
        Device front = new Device(device.getRootNode(), device.getDeviceNode()) {
            @Override
            public void httpRequestRecieved(HTTPRequest request) {
                HttpRequestHandler handler = (handlers == null) ? null : handlers.lookup(request.getURI());
                if (handler == null || !(request.isGetRequest() || request.isHeadRequest()
                        || request.getURI().contains("/importContent"))) {
                    super.httpRequestRecieved(request);
                    return;
                }
                HttpContext httpContext = new BasicHttpContext(null);
                httpContext.setAttribute("dlna_device", device);
                HTTPResponse response = new HTTPResponse();
                try {
                    if (!handler.handle(request, response, httpContext)) {
                        return;
                    }
                } catch (Exception e) {
                    response.setStatusCode(500);
                }
                request.post(response);
            }
        };
        front.setHTTPPort(0);
        assertTrue(front.start());
        return front;
    }

    /**
     * The device of this description template as a control point sees it at the port: its
     * URLBase leads there.
     */
    public static Device remote(String template, int port) throws Exception {
        Device remote = new Device();
        remote.loadDescription(new ByteArrayInputStream(TemplateApplicator.applyTemplate(
                "com/dortenia/mediacenter/core/config/" + template, null).getBytes("UTF-8")));
        remote.getRootNode().setNode("URLBase", "http://127.0.0.1:" + port + "/");
        return remote;
    }

    /**
     * Posts an action of the remote device with its arguments (name, value, ...), as a request of
     * the response's type; for actions that no client of the program posts.
     */
    public static BaseActionResponse post(Device remote, final BaseActionResponse response, String action,
            String... arguments) {
        BaseActionRequest request = new BaseActionRequest(remote, action) {
            @Override
            protected BaseActionResponse createResponse() {
                return response;
            }
        };
        for (int n = 0; n < arguments.length; n += 2) {
            request.setArgumentValue(arguments[n], arguments[n + 1]);
        }
        return request.post();
    }
}
