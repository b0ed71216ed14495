package com.dortenia.mediacenter.plugins.renderplay;

/**
 * How the player goes on when a media item ends: Single closes the player, Order plays the next
 * item of the play list until its end, RepeatOne plays the item again and RepeatAll plays the next
 * item, going back to the first after the last. The id is the value kept in the preference
 * "MediaPlayMode".
 */
public enum PlayMode {

    Single(0), Order(1), RepeatOne(2), RepeatAll(3);

    private final int id;

    private PlayMode(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * The mode of this id, or null for an id no mode has.
     */
    public static PlayMode getPlayModeById(int id) {
        for (PlayMode mode : values()) {
            if (mode.id == id) {
                return mode;
            }
        }
        return null;
    }
}
