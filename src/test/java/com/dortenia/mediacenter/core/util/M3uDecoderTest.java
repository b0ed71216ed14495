package com.dortenia.mediacenter.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class M3uDecoderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void playlistKeepsEntriesAndSkipsCommentsAndShortLines() throws Exception {
        File list = folder.newFile("live.m3u");
        Files.write(list.toPath(), ("#EXTM3U\n#EXTINF:-1,One\nhttp://127.0.0.1/a.ts  \n\nab \n"
                + "file:///sdcard/b.mp4\n").getBytes(StandardCharsets.US_ASCII));

        List<Uri> tunes = M3uDecoder.decodeM3u("file://" + list.getPath());

        assertEquals(2, tunes.size());
        assertEquals("http://127.0.0.1/a.ts", tunes.get(0).toString());
        assertEquals("/sdcard/b.mp4", tunes.get(1).getPath());
    }

    @Test
    public void missingFileGivesEmptyList() {
        assertTrue(M3uDecoder.decodeM3u(new File(folder.getRoot(), "none.m3u").getPath()).isEmpty());
    }
}
