package com.dortenia.mediacenter.core.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.http.HTTPServerList;
import com.dortenia.mediacenter.core.upnp.event.NotifyRequest;
import com.dortenia.mediacenter.core.upnp.event.PropertyList;
import com.dortenia.mediacenter.dlna.Loopback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private static final String SERVICE_TYPE = TestLight.SERVICE_TYPE;

    private Device device;
    private Service service;

    @Before
    public void startDevice() throws Exception {
        Loopback.use();
        device = TestLight.create();
        service = device.getService(SERVICE_TYPE);
        assertTrue(device.start());
    }

    @After
    public void stopDevice() {
        device.stop();
        Loopback.reset();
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
