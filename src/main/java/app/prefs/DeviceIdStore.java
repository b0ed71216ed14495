package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps this install's device id in the app's preferences, so it stays the same across starts.
 */
public class DeviceIdStore {
    private static final String PREFS = "device_id_store";
    private static final String KEY_DEVICE_ID = "device_id";
    private static volatile DeviceIdStore instance;

    private final SharedPreferences prefs;

    private DeviceIdStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static DeviceIdStore getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceIdStore.class) {
                if (instance == null) {
                    instance = new DeviceIdStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * Empty until setDeviceId has stored one.
     */
    public String getDeviceId() {
        return prefs.getString(KEY_DEVICE_ID, "");
    }

    public void setDeviceId(String deviceId) {
        prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }
}
