package com.fenvinia.settings.utils;

/**
 * Usage statistics: report() sends an event with a count to the statistics server. No such server
 * is set up in this build, so each report fails at once and tells its callback so.
 */
public class StatsManager {

    private static final StatsManager INSTANCE = new StatsManager();

    public static StatsManager getInstance() {
        return INSTANCE;
    }

    private StatsManager() {
    }

    public void report(String event, long count, StatsCallback callback) {
        if (callback != null) {
            callback.onFailure("no statistics server set up");
        }
    }

    public interface StatsCallback {
        void onSuccess(String result);

        void onFailure(String error);

        void onComplete(String fileName);
    }
}
