package com.dortenia.mediacenter.core.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dortenia.mediacenter.core.upnp.device.DeviceChangeListener;
import com.dortenia.mediacenter.dlna.Loopback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A control point and a plain device on loopback. With SSDP on a unicast address both listen on the
 * same address and port, and only the socket bound last hears a datagram: the device, started
 * after the control point, hears its searches; a control point started after the device hears the
 * device's announcements.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlPointTest {

    private static final String TYPE = TestLight.TYPE;
    private static final String SERVICE_TYPE = TestLight.SERVICE_TYPE;
    private static final String UDN = TestLight.UDN;

    private Device device;
    private Service service;
    private ControlPoint controlPoint;
    private final BlockingQueue<Device> added = new LinkedBlockingQueue<Device>();
    private final BlockingQueue<Device> removed = new LinkedBlockingQueue<Device>();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    @Before
    public void setUp() throws Exception {
        Loopback.use();
        DeviceCache.getInstance().clearCache();
        device = TestLight.create();
        service = device.getService(SERVICE_TYPE);

        controlPoint = new ControlPoint();
        controlPoint.setHTTPPort(0);
        controlPoint.addDeviceChangeListener(new DeviceChangeListener() {
            @Override
            public void deviceAdded(Device dev) {
                added.add(dev);
            }

            @Override
            public void deviceRemoved(Device dev) {
                removed.add(dev);
            }
        });
        controlPoint.addEventListener((sid, seq, name, value) -> events.add(sid + " " + seq + " " + name + "=" + value));
    }

    @After
    public void tearDown() {
        controlPoint.stop();
        device.stop();
        DeviceCache.getInstance().clearCache();
        Loopback.reset();
    }

    private Device searchDevice() throws Exception {
        assertTrue(controlPoint.start());
        assertTrue(device.start());
        controlPoint.search("upnp:rootdevice", 1);
        Device found = added.poll(5, TimeUnit.SECONDS);
        assertNotNull(found);
        return found;
    }

    @Test
    public void findsTheDeviceItSearchesFor() throws Exception {
        Device found = searchDevice();
        assertEquals("Test Light", found.getFriendlyName());
        assertSame(found, DeviceCache.getInstance().getDeviceByUDN(UDN));
        assertEquals("http://127.0.0.1:" + device.getHTTPPort() + "/description.xml", found.getLocation());
        assertEquals("127.0.0.1", found.getInterfaceAddress());
        // a second answer of the same device adds nothing
        controlPoint.search(TYPE, 1);
        assertNull(added.poll(1500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void getsTheEventsOfAServiceItSubscribesTo() throws Exception {
        service.getStateVariable("Target").setValue("1");
        Service remote = searchDevice().getService(SERVICE_TYPE);
        assertTrue(controlPoint.subscribe(remote, 60));
        assertTrue(controlPoint.isSubscribed(remote));
        String sid = remote.getSID();
        assertEquals(sid + " 0 Target=1", events.poll(5, TimeUnit.SECONDS));

        service.getStateVariable("Target").setValue("7");
        assertEquals(sid + " 1 Target=7", events.poll(5, TimeUnit.SECONDS));

        // a renewal keeps the SID
        assertTrue(controlPoint.subscribe(remote, 120));
        assertEquals(sid, remote.getSID());
        assertTrue(controlPoint.unsubscribe(remote));
        assertFalse(controlPoint.isSubscribed(remote));
        service.getStateVariable("Target").setValue("8");
        assertNull(events.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void takesAnnouncedDevicesAndForgetsThemOnByebye() throws Exception {
        assertTrue(device.start());
        assertTrue(controlPoint.start());
        device.announce();
        Device found = added.poll(5, TimeUnit.SECONDS);
        assertNotNull(found);
        assertEquals(UDN, found.getUDN());

        device.stop();
        assertSame(found, removed.poll(5, TimeUnit.SECONDS));
        // An alive of another USN of the device, read before its own byebye came, may add it once
        // more; that USN's byebye removes it again.
        for (int i = 0; i < 50 && DeviceCache.getInstance().getDeviceByUDN(UDN) != null; i++) {
            Thread.sleep(100);
        }
        assertNull(DeviceCache.getInstance().getDeviceByUDN(UDN));
    }
}
