package com.dortenia.mediacenter.core.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.http.HTTPServerList;
import com.dortenia.mediacenter.core.upnp.control.ActionListener;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;
import com.dortenia.mediacenter.core.upnp.control.ActionResponse;
import com.dortenia.mediacenter.core.upnp.event.NotifyRequest;
import com.dortenia.mediacenter.core.upnp.event.PropertyList;
import com.dortenia.mediacenter.core.upnp.ssdp.SSDP;
import com.dortenia.mediacenter.core.xml.Node;
import com.dortenia.mediacenter.dlna.Loopback;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private static final String TYPE = TestLight.TYPE;
    private static final String SERVICE_TYPE = TestLight.SERVICE_TYPE;
    private static final String UDN = TestLight.UDN;

    private Device device;
    private Service service;
    private int ssdpPort;
    private final AtomicInteger responsed = new AtomicInteger();

    @Before
    public void startDevice() throws Exception {
        Loopback.use();
        ssdpPort = SSDP.getPort();
        device = TestLight.create();
        service = device.getService(SERVICE_TYPE);
        service.setActionListener(new ActionListener() {
            @Override
            public boolean actionControlReceived(ActionRequest request, Action action) {
                if ("SetTarget".equals(action.getName())) {
                    String value = action.getArgumentValue("NewTargetValue");
                    if ("-1".equals(value)) {
                        action.setStatus(701, "Bad Target");
                        return false;
                    }
                    action.getService().getStateVariable("Target").setValue(value);
                    return true;
                }
                // held until the answer is written, as GetPositionInfo does
                action.setLockedOutputArgument(true);
                return action.setArgumentValueFromRelatedStateVariable("RetTargetValue");
            }

            @Override
            public boolean actionControlResponsed(ActionRequest request, Action action) {
                responsed.incrementAndGet();
                return true;
            }
        });
        assertTrue(device.start());
    }

    @After
    public void stopDevice() {
        device.stop();
        Loopback.reset();
    }

    private HTTPResponse get(String path) {
        HTTPRequest request = new HTTPRequest();
        request.setMethod("GET");
        request.setURI(path);
        return request.post("127.0.0.1", device.getHTTPPort());
    }

    @Test
    public void servesItsDescriptionAndScpdOverHttp() throws Exception {
        HTTPResponse response = get("/description.xml");
        assertEquals(200, response.getStatusCode());
        Node root = UPnP.getXMLParser().parse(response.getContentString());
        assertEquals("Test Light", root.getNode("device").getNodeValue("friendlyName"));
        assertEquals("http://127.0.0.1:" + device.getHTTPPort() + "/", root.getNodeValue("URLBase"));

        HTTPResponse scpd = get("/power/scpd.xml");
        assertEquals(200, scpd.getStatusCode());
        assertTrue(scpd.getContentString().contains("GetTarget"));
        assertEquals(404, get("/nothing.xml").getStatusCode());
    }

    @Test
    public void answersAnMSearchForItsType() throws Exception {
        DatagramSocket sock = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        try {
            sock.setSoTimeout(5000);
            byte[] search = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\n"
                    + "MX: 1\r\nST: " + TYPE + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
            sock.send(new DatagramPacket(search, search.length, InetAddress.getByName("127.0.0.1"), ssdpPort));
            DatagramPacket answer = new DatagramPacket(new byte[2048], 2048);
            sock.receive(answer);
            String text = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.US_ASCII);
            assertTrue(text, text.startsWith("HTTP/1.1 200 OK"));
            assertTrue(text, text.contains("ST: " + TYPE + "\r\n"));
            assertTrue(text, text.contains("USN: " + UDN + "::" + TYPE + "\r\n"));
            assertTrue(text, text.contains("LOCATION: http://127.0.0.1:" + device.getHTTPPort() + "/description.xml"));
        } finally {
            sock.close();
        }
    }

    @Test
    public void dispatchesAnActionOfAControlPointAndReturnsItsOutput() throws Exception {
        // the control point's view: the description read back, the SCPD fetched from it
        Device remote = new Device();
        remote.loadDescription(new ByteArrayInputStream(get("/description.xml").getContent()));
        Service remoteService = remote.getService(SERVICE_TYPE);

        Action set = remoteService.getAction("SetTarget");
        set.setArgumentValue("NewTargetValue", "42");
        assertTrue(set.postControlAction());
        assertEquals("42", service.getStateVariable("Target").getValue());

        for (int n = 0; n < 2; n++) {
            Action get = remoteService.getAction("GetTarget");
            assertTrue(get.postControlAction());
            assertEquals("42", get.getArgumentValue("RetTargetValue"));
        }
        // told once each answer is written, so the count may trail the last answer a little
        for (int n = 0; n < 200 && responsed.get() < 3; n++) {
            Thread.sleep(10);
        }
        assertEquals(3, responsed.get());
    }

    @Test
    public void answersAnUnknownOrFailedActionWithAFault() {
        Node unknown = new Node("action");
        unknown.setNode("name", "Explode");
        ActionRequest request = new ActionRequest();
        request.setRequest(new Action(service.getServiceNode(), unknown), new ArgumentList());
        ActionResponse response = request.post();
        assertEquals(500, response.getStatusCode());
        assertEquals(401, response.getUPnPError().getCode());

        Action set = service.getAction("SetTarget");
        set.setArgumentValue("NewTargetValue", "-1");
        assertFalse(set.postControlAction());
        assertEquals(701, set.getStatus().getCode());
        assertEquals("Bad Target", set.getStatus().getDescription());
        assertEquals(0, responsed.get());
    }

    @Test
    public void sendsASubscriberTheStateVariablesThatChange() throws Exception {
        service.getStateVariable("Target").setValue("1");
        final BlockingQueue<NotifyRequest> events = new LinkedBlockingQueue<NotifyRequest>();
        HTTPServerList callback = new HTTPServerList();
        assertTrue(callback.open(0));
        callback.addRequestListener(request -> {
            events.add(new NotifyRequest(request));
            request.returnOK();
        });
        callback.start();
        try {
            HTTPRequest subscribe = new HTTPRequest();
            subscribe.setMethod("SUBSCRIBE");
            subscribe.setURI("/power/event");
            subscribe.setHeader("CALLBACK", "<http://127.0.0.1:" + callback.getHTTPServer(0).getBindPort() + "/evt>");
            subscribe.setHeader("NT", "upnp:event");
            subscribe.setHeader("TIMEOUT", "Second-60");
            HTTPResponse subscribed = subscribe.post("127.0.0.1", device.getHTTPPort());
            assertEquals(200, subscribed.getStatusCode());
            assertEquals("Second-60", subscribed.getHeaderValue("TIMEOUT"));
            String sid = subscribed.getHeaderValue("SID");

            NotifyRequest first = events.poll(5, TimeUnit.SECONDS);
            assertNotNull(first);
            assertEquals(0, first.getSEQ());
            assertEquals("uuid:" + first.getSID(), sid);
            assertEquals("1", first.getPropertyList().getProperty(0).getValue());

            service.getStateVariable("Target").setValue("7");
            NotifyRequest changed = events.poll(5, TimeUnit.SECONDS);
            assertNotNull(changed);
            assertEquals(1, changed.getSEQ());
            PropertyList props = changed.getPropertyList();
            assertEquals("Target", props.getProperty(0).getName());
            assertEquals("7", props.getProperty(0).getValue());

            HTTPRequest unsubscribe = new HTTPRequest();
            unsubscribe.setMethod("UNSUBSCRIBE");
            unsubscribe.setURI("/power/event");
            unsubscribe.setHeader("SID", sid);
            assertEquals(200, unsubscribe.post("127.0.0.1", device.getHTTPPort()).getStatusCode());
            // a renewal of a subscription that is gone fails
            HTTPRequest renew = new HTTPRequest();
            renew.setMethod("SUBSCRIBE");
            renew.setURI("/power/event");
            renew.setHeader("SID", sid);
            assertEquals(412, renew.post("127.0.0.1", device.getHTTPPort()).getStatusCode());
        } finally {
            callback.stop();
            callback.close();
        }
    }
}
