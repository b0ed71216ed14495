/*
 * Plain mutable holder with public fields and no logic; DeviceActivity reads index, level,
 * message, enabled, retryCount and state from it. Defaults are MODE_NONE for state, -1 for
 * startTime, 0 for other numbers, false for booleans and null for strings.
 */
package com.fenvinia.settings.model;

public class SettingInfo {
    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;

    public static final int CODE_NONE = 0;
    public static final int TIMEOUT_SHORT = 10000;
    public static final int TIMEOUT_LONG = 20000;


    public static final int ERROR_CANCELLED = -2002;

    public boolean enabled;
    public int channel;
    public String message;
    public int code;
    public String url;
    public String title;

    public int state = MODE_NONE;
    public int level;
    public long startTime = -1;

    public int retryCount;

    public int timeout;
    public int width;
    public int height;

    public int index;
    public int fps;
    public int volume;

    public String password;
}
