package com.dortenia.mediacenter.core.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    private static final String DESCRIPTION = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\" xmlns:dlna=\"urn:schemas-dlna-org:device-1-0\">\n"
            + "  <specVersion><major>1</major><minor>0</minor></specVersion>\n"
            + "  <device>\n"
            + "    <deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>\n"
            + "    <friendlyName>Tom &amp; Jerry's &lt;TV&gt; \u5ba2\u5385</friendlyName>\n"
            + "    <dlna:X_DLNADOC>DMR-1.50</dlna:X_DLNADOC>\n"
            + "    <serviceList>\n"
            + "      <service><serviceId>urn:upnp-org:serviceId:AVTransport</serviceId>"
            + "<controlURL>/ctl?a=1&amp;b=2</controlURL></service>\n"
            + "    </serviceList>\n"
            + "  </device>\n"
            + "</root>\n";

    @Test
    public void descriptionIsReadAndWrittenBack() throws Exception {
        Node root = new Parser().parse(new ByteArrayInputStream(DESCRIPTION.getBytes(StandardCharsets.UTF_8)));

        assertEquals("urn:schemas-dlna-org:device-1-0", root.getAttributeValue("xmlns:dlna"));
        Node device = root.getNode("device");
        assertEquals("Tom & Jerry's <TV> \u5ba2\u5385", device.getNodeValue("friendlyName"));
        assertEquals("DMR-1.50", device.getNodeEndsWith("X_DLNADOC").getValue());
        Node service = device.getNode("serviceList").getNode(0);
        assertEquals("/ctl?a=1&b=2", service.getNodeValue("controlURL"));
        assertEquals(root, service.getRootNode());
        assertEquals("", device.getValue());

        String written = root.toString();
        assertTrue(written, written.contains("<friendlyName>Tom &amp; Jerry&apos;s &lt;TV&gt; \u5ba2\u5385</friendlyName>"));
        Node again = new Parser().parse(written);
        assertEquals(written, again.toString());

        // without its children the root keeps its attributes and closing tag
        assertEquals("<root xmlns=\"urn:schemas-upnp-org:device-1-0\" "
                + "xmlns:dlna=\"urn:schemas-dlna-org:device-1-0\"></root>\n", root.toString("utf-8", false));
    }

    @Test
    public void brokenDocumentsThrowParserException() {
        String[] broken = {"<root><device></root>", "", "not xml"};
        for (String doc : broken) {
            try {
                new Parser().parse(doc);
                fail(doc);
            } catch (ParserException expected) {
            }
        }
    }
}
