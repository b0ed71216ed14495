package com.dortenia.mediacenter.core.upnp;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * The plain device DeviceTest and ControlPointTest serve on loopback (dlna.Loopback): a light with
 * one service, SwitchPower, whose Target is evented.
 */
final class TestLight {

    static final String TYPE = "urn:schemas-upnp-org:device:BinaryLight:1";
    static final String SERVICE_TYPE = "urn:schemas-upnp-org:service:SwitchPower:1";
    static final String UDN = "uuid:0a1b2c3d-0000-4000-8000-00000000cafe";

    private static final String DESCRIPTION = "<?xml version=\"1.0\"?>"
            + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
            + "<device><deviceType>" + TYPE + "</deviceType><friendlyName>Test Light</friendlyName>"
            + "<UDN>" + UDN + "</UDN><serviceList><service><serviceType>" + SERVICE_TYPE + "</serviceType>"
            + "<serviceId>urn:upnp-org:serviceId:SwitchPower</serviceId><SCPDURL>/power/scpd.xml</SCPDURL>"
            + "<controlURL>/power/control</controlURL><eventSubURL>/power/event</eventSubURL>"
            + "</service></serviceList></device></root>";

    private static final String SCPD = "<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
            + "<actionList><action><name>SetTarget</name><argumentList><argument><name>NewTargetValue</name>"
            + "<direction>in</direction><relatedStateVariable>Target</relatedStateVariable></argument></argumentList></action>"
            + "<action><name>GetTarget</name><argumentList><argument><name>RetTargetValue</name>"
            + "<direction>out</direction><relatedStateVariable>Target</relatedStateVariable></argument></argumentList></action>"
            + "</actionList><serviceStateTable><stateVariable sendEvents=\"yes\"><name>Target</name>"
            + "<dataType>string</dataType></stateVariable></serviceStateTable></scpd>";

    private TestLight() {
    }

    /**
     * The light, not started, with its SCPD and on any free HTTP port.
     */
    static Device create() throws Exception {
        Device device = new Device();
        device.loadDescription(new ByteArrayInputStream(DESCRIPTION.getBytes(StandardCharsets.UTF_8)));
        device.getService(SERVICE_TYPE).loadSCPD(SCPD);
        device.setHTTPPort(0);
        return device;
    }
}
