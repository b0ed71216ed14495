package com.dortenia.mediacenter.plugins.renderplay;

import com.dortenia.mediacenter.dlna.dmp.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The play list a player takes when it is started with neither a media list nor a URI, and the
 * index of the item to start with. The player takes it once: it resets the cache after reading.
 */
public class MediaPlayListTempCache {

    private static final MediaPlayListTempCache instance = new MediaPlayListTempCache();

    private final List<MediaItem> playList = new ArrayList<MediaItem>();

    private int playIndex = 0;

    private MediaPlayListTempCache() {
    }

    public static MediaPlayListTempCache getInstance() {
        return instance;
    }

    public synchronized boolean hasPlayList() {
        return !playList.isEmpty();
    }

    /**
     * A copy of the list, so a reset after reading leaves the copy as it was.
     */
    public synchronized List<MediaItem> getPlayList() {
        return new ArrayList<MediaItem>(playList);
    }

    public synchronized int getPlayIndex() {
        return playIndex;
    }

    /**
     * Hands the list and the index of the item to start with to the next player that takes it.
     */
    public synchronized void setPlayList(List<MediaItem> list, int index) {
        playList.clear();
        playList.addAll(list);
        playIndex = index;
    }

    /**
     * Empties the list and goes back to the first index.
     */
    public synchronized void reset() {
        playList.clear();
        playIndex = 0;
    }
}
