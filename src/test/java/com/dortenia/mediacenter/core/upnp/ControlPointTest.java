package com.dortenia.mediacenter.core.upnp;

import static org.junit.Assert.assertEquals;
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

    private static final String UDN = TestLight.UDN;

    private Device device;
    private ControlPoint controlPoint;
    private final BlockingQueue<Device> added = new LinkedBlockingQueue<Device>();
    private final BlockingQueue<Device> removed = new LinkedBlockingQueue<Device>();

    @Before
    public void setUp() throws Exception {
        Loopback.use();
        DeviceCache.getInstance().clearCache();
        device = TestLight.create();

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
    }

    @After
    public void tearDown() {
        controlPoint.stop();
        device.stop();
        DeviceCache.getInstance().clearCache();
        Loopback.reset();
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
