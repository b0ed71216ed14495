package com.dortenia.mediacenter.core.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortenia.mediacenter.core.dlna.impl.DLNAContextImpl;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory.BrowseRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory.CreateObjectRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol.SetVolumeRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.CreateObjectResponse;
import com.dortenia.mediacenter.core.dlna.service.SimpleServiceControlRegister;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.DIDLLite;
import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.dlna.Loopback;
import com.dortenia.mediacenter.dlna.dmr.MediaRenderer;
import com.dortenia.mediacenter.dlna.dmr.impl.MediaPlayControllerImpl;
import com.dortenia.mediacenter.dlna.dms.MediaServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The DLNA layer on loopback: renderer and server built from the description templates and
 * started as the roles start them, and action requests posted to them as a control point posts
 * them. Off the hardware SystemInfoUtils allows, a DLNADevice answers HTTP with a bare 200, so
 * the requests go to a plain Device over the same description (its services, with their
 * controls): the part of DLNADevice.httpRequestRecieved after the check.
 */
@RunWith(RobolectricTestRunner.class)
public class DLNALayerTest {

    private DLNAContextImpl context;
    private final List<Device> started = new ArrayList<Device>();
    private File uploads;

    @Before
    public void setUp() throws Exception {
        Loopback.use();

        uploads = new File(RuntimeEnvironment.getApplication().getCacheDir(), "uploads");
        uploads.mkdirs();
        LocalResourceConfiguration resources = new LocalResourceConfiguration();
        resources.setUploadSavePath(uploads.getPath());
        context = new DLNAContextImpl();
        context.init(RuntimeEnvironment.getApplication(), resources);
    }

    @After
    public void tearDown() {
        for (Device device : started) {
            device.stop();
        }
        context.shutdown();
        Loopback.reset();
    }

    private <D extends DLNADevice> D start(D device) {
        device.setDLNAContext(context);
        device.setServiceControlResolver(new SimpleServiceControlRegister().register());
        if (device instanceof MediaRenderer) {
            ((MediaRenderer) device).setPlayController(new MediaPlayControllerImpl(device));
        }
        device.setHTTPPort(0);
        assertTrue(device.start());
        started.add(device);
        return device;
    }

    /**
     * The device as a control point sees it: its description, reached at a plain Device that
     * serves the same description and services.
     */
    private Device remoteOf(DLNADevice device, String template) throws Exception {
        Device front = Loopback.front(device, null);
        started.add(front);
        return Loopback.remote(template, front.getHTTPPort());
    }

    @Test
    public void aRefusedOrUnknownActionComesBackWithItsError() throws Exception {
        MediaRenderer renderer = start(new MediaRenderer());
        Device remote = remoteOf(renderer, "deviceDescription-MediaRenderer.ftl");

        SetVolumeRequest setVolume = new SetVolumeRequest(remote);
        setVolume.setDefaultInstanceID();
        setVolume.setChannel("Master");
        setVolume.setDesiredVolume(101);
        BaseActionResponse refused = setVolume.post();
        assertFalse(refused.isSuccessed());
        assertEquals(402, refused.getCode());

        // a renderer has no ContentDirectory: nothing is sent
        BaseActionResponse unknown = new BrowseRequest(remote).post();
        assertFalse(unknown.isSuccessed());
        assertEquals(401, unknown.getCode());
    }

    @Test
    public void theServerAnswersItsCapabilitiesAndCreatesAnObjectForALocalFile() throws Exception {
        MediaServer server = start(new MediaServer());
        Device remote = remoteOf(server, "deviceDescription-MediaServer.ftl");

        assertTrue(Loopback.post(remote, new BaseActionResponse(), "GetSearchCapabilities")
                .getArgumentValue("SearchCaps").contains("dc:title"));
        assertTrue(Loopback.post(remote, new BaseActionResponse(), "GetProtocolInfo")
                .getArgumentValue("Source").contains("http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_SM"));
        assertEquals("1", Loopback.post(remote, new BaseActionResponse(), "IsAuthorized").getArgumentValue("Result"));

        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        FileOutputStream out = new FileOutputStream(song);
        out.write(new byte[1234]);
        out.close();
        CreateObjectRequest create = new CreateObjectRequest(remote);
        create.setContainerID("DLNA.ORG_AnyContainer");
        create.setElements(song);
        CreateObjectResponse created = (CreateObjectResponse) create.post();
        assertTrue(created.isSuccessed());
        String id = created.getObjectID();
        assertFalse(id.isEmpty());
        assertTrue(created.getImportURI(), created.getImportURI().endsWith("/importContent?id=" + id));
        // the server names the file by the title and the extension of its type
        ContentNode node = new DIDLLite(created.getResult()).getContentNode(0);
        assertEquals("song.mp3", node.getTitle());
        assertEquals(id, node.getID());

        CreateObjectRequest nowhere = new CreateObjectRequest(remote);
        nowhere.setContainerID("nowhere");
        nowhere.setElements(song);
        BaseActionResponse refused = nowhere.post();
        assertFalse(refused.isSuccessed());
        assertEquals(710, refused.getCode());
    }
}
