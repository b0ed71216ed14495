/*
 * Keeps the app's configuration in one lazily created, process-wide object. That object is stored
 * as a single JSON string under the "settings" key of the default SharedPreferences. init swaps
 * the object for a Gson-decoded copy of the stored string, and commit writes the current object
 * back through apply(). Some setters commit at once, while others only change the field, so their
 * values reach storage with the next commit made anywhere. The cast code, hardware address and
 * name getters create a value on first read and store it through their committing setters.
 */
package com.fenvinia.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.fenvinia.RenderApplication;

import com.google.gson.Gson;

import com.fenvinia.R;

import java.io.File;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class Setting {
    /**
     * Starting value of encodeBitrate, both for a new object and for stored JSON that lacks that
     * key.
     */
    public static final int DEF_ENCODE_BITRATE = 3;
    private static final String TAG = "Setting";
    private static final Object MUTEX = new Object();
    /**
     * Volatile so that the unlocked read in get() sees a fully built object; init also reassigns
     * it without taking MUTEX.
     */
    private static volatile Setting instance;
    // 软件版本号
    private int verCode = -1;
    private int bg = -1;
    /**
     * The receiver and sender address sets start as null and are created on the first add. The
     * is-accept checks treat null as empty, and Gson stores the sets as JSON arrays.
     */
    private Set<String> acceptReceiver;
    private Set<String> acceptSender;
    // 当前的工作模式
    private WorkMode workMode = WorkMode.CONCURRENT;
    private boolean userAccept = false;
    // 投屏设备名字
    private String name = null;
    // 被搜索到
    private boolean discoverable = true;
    // 是否开启DLNA投屏
    private boolean dmr = true;
    // 是否开启硬解码
    private boolean hwdecode = true;
    // 是否后台挂起
    private boolean enableBackground;
    // 视频是否旋转
    private boolean rotate = false;
    // 投屏码
    private String castCode = null;
    // 随机生成的mac地址
    private String hwaddr = null;
    // 投屏模式
    private String mode = "auto";
    // 分辨率
    private int res = 1080;
    // 帧率
    private int fps = 25;
    private String airplayPwd = "";
    // 是否开启免打扰模式
    private boolean notDisturb = false;
    /**
     * Gson writes enum fields under their constant names, so renaming a constant changes how older
     * stored JSON decodes.
     */
    private EncodeResolution encodeResolution = EncodeResolution.S1280x720;
    private int encodeBitrate = DEF_ENCODE_BITRATE;

    private EncodeAudio encodeAudio = EncodeAudio.OFF;
    // Group address of the announcements (CodeSender, CodeReceiver); 127.0.0.1 keeps them on this machine
    private String announceGroup = "239.255.255.250";
    // Where ResUtils.checkForUpdate asks for the latest version; none is named by the code
    private String updateUrl = null;
    // Host (host:port) that the phone's update check (UpdateBuilder) asks in place of its URL's; null keeps the URL's
    private String updateHost = null;
    /**
     * Objects come only from get() or from Gson in init, which runs this constructor, so the field
     * initializers supply defaults for keys missing from the JSON.
     */
    private Setting() {
    }

    /**
     * Double-checked locking: the first read skips the lock once an object exists, and the second
     * read under MUTEX stops two threads from each creating one.
     */
    public static Setting get() {
        Setting ins = instance;
        if (ins == null) {
            synchronized (MUTEX) {
                ins = instance;
                if (ins == null) {
                    ins = new Setting();
                    instance = ins;
                }
            }
        }
        return ins;
    }

    /**
     * Lowercases Build.BRAND and maps a fixed set of brand keys to Chinese display names; any
     * other brand comes back unchanged, in its original case.
     */
    private String brandName() {
        String pName;
        switch (Build.BRAND.toLowerCase()) {
            case "huawei":
                pName = "华为";
                break;
            case "honor":
                pName = "荣耀";
                break;
            case "xiaomi":
                pName = "小米";
                break;
            case "meizu":
                pName = "魅族";
                break;
            case "samsung":
                pName = "三星";
                break;
            case "letv":
                pName = "乐视";
                break;
            case "smartisan":
                pName = "锤子";
                break;
            case "hisense":
                pName = "海信";
                break;
            case "haier":
                pName = "海尔";
                break;
            case "skyworth":
                pName = "创维";
                break;
            case "realme":
                pName = "真我";
                break;
            case "coocaa":
                pName = "酷开";
                break;
            case "konka":
                pName = "康佳";
                break;
            case "changhong":
                pName = "长虹";
                break;
            default:
                pName = Build.BRAND;
                break;
        }
        return pName;
    }

    /**
     * Runs at most once per stored version marker. If verCode is already 103 it returns; otherwise
     * it stores 103 and commits before deleting a file on external storage, so later calls skip
     * the deletion even if it failed.
     */
    private void fixLib() {
        if (verCode == 103) {
            return;
        }
        setVerCode(103);
        commit();

        File file = new File("/sdcard/Android/data/examplevendor.jpg");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Builds a random MAC-style address from six random bytes, each written as two lowercase hex
     * digits and joined by colons, 17 characters in total.
     */
    private String randomMACAddress() {
        Random rand = new Random();
        byte[] macAddr = new byte[6];
        rand.nextBytes(macAddr);
        // Clears bit 0 of the first octet, the group bit in IEEE 802 addresses, so the address is
        // unicast; for example, a first byte of 0x37 becomes 0x36.
        macAddr[0] = (byte) (macAddr[0] & (byte) 254);
        StringBuilder sb = new StringBuilder(18);
        for (byte b : macAddr) {
            if (sb.length() > 0)
                sb.append(":");
            // %02x prints a negative byte as its unsigned value, so -2 becomes "fe".
            sb.append(String.format("%02x", b));
        }
        Log.d(TAG, "hwaddr is: " + sb.toString());

        return sb.toString();
    }

    /**
     * Creates the set on first use; a duplicate address leaves the set unchanged, but commit still
     * runs on every call.
     */
    public void addAcceptReceiver(String ip) {
        if (null == acceptReceiver) {
            acceptReceiver = new HashSet<>();
        }

        acceptReceiver.add(ip);
        commit();
    }

    public void addAcceptSender(String ip) {
        if (null == acceptSender) {
            acceptSender = new HashSet<>();
        }

        acceptSender.add(ip);
        commit();
    }

    /**
     * Serializes the static instance rather than this, so it stores whatever get() currently
     * returns. Gson skips static fields and uses each field name as a JSON key, so renaming a
     * field drops its stored value on the next init.
     */
    public void commit() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                RenderApplication.getAppContext()).edit();
        // 序列化为json字符串
        Gson codec = new Gson();
        String json = codec.toJson(instance);
        Log.d(TAG, "commit()");
        editor.putString("settings", json);
        editor.apply();
    }

    /**
     * Returns the live set, or null before any address is added; changes made through it are
     * stored only by a later commit.
     */
    public Set<String> getAcceptReceiver() {
        return acceptReceiver;
    }

    public Set<String> getAcceptSender() {
        return acceptSender;
    }

    public String getAirplayPwd() {
        return airplayPwd;
    }

    public int getBg() {
        return bg;
    }

    /**
     * nextInt(900000) yields 0 to 899999, so adding 100000 gives a six-digit code from 100000 to
     * 999999. The code is made once and kept through setCastCode's commit.
     */
    public String getCastCode() {
        if (null == this.castCode) {
            int code = new SecureRandom().nextInt(900000) + 100000;
            setCastCode(String.valueOf(code));
        }
        return castCode;
    }

    public EncodeAudio getEncodeAudio() {
        return encodeAudio;
    }

    public int getEncodeBitrate() {
        return encodeBitrate;
    }

    public EncodeResolution getEncodeResolution() {
        return encodeResolution;
    }

    public int getFps() {
        return fps;
    }

    public String getHwaddr() {
        if (null == hwaddr) {
            setHwaddr(randomMACAddress());
        }
        return hwaddr;
    }

    public String getAnnounceGroup() {
        return announceGroup;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getUpdateHost() {
        return updateHost;
    }

    public String getMode() {
        return mode;
    }

    public String getName() {
        if (name == null) {
            Random r = new Random();
            // nextInt(999) yields 0 to 998; taking it modulo 900 and adding 100 gives 100 to 999,
            // for example 950 → 50 → 150.
            int iCode = (r.nextInt(999) % (999 - 100 + 1) + 100);
            setName(RenderApplication.getAppContext().getString(R.string.app_name) + "-" + iCode);
            // This call replaces the name just set, so the stored name is the brand display name,
            // a space and Build.MODEL; both calls commit.
            setName(brandName() + " " + Build.MODEL);
        }
        return name;
    }

    public int getRes() {
        return res;
    }

    public int getVerCode() {
        return verCode;
    }

    public WorkMode getWorkMode() {
        Log.d(TAG, "work mode is: " + workMode);
        return workMode;
    }

    /**
     * Replaces the singleton with the decoded object instead of filling this one, so references
     * taken from get() earlier keep the old values. The brace check keeps the current object when
     * nothing is stored, and a malformed string that contains a brace makes Gson throw.
     */
    public void init(Context context) {
        Gson codec = new Gson();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String json = sp.getString("settings", "");
        if (json.contains("{")) {
            instance = codec.fromJson(json, Setting.class);
        }

    }

    /**
     * Exact string match; a null set means no address has been accepted.
     */
    public boolean isAcceptReceiver(String ip) {
        if (acceptReceiver == null) {
            return false;
        }
        return acceptReceiver.contains(ip);
    }

    public boolean isAcceptSender(String ip) {
        if (acceptSender == null) {
            return false;
        }
        return acceptSender.contains(ip);
    }

    public boolean isDiscoverable() {
        return discoverable;
    }

    public boolean isDmr() {
        return dmr;
    }

    public boolean isEnableBackground() {
        return enableBackground;
    }

    public boolean isHwdecode() {
        return hwdecode;
    }

    public boolean isNotDisturb() {
        return notDisturb;
    }

    public boolean isRotate() {
        return rotate;
    }

    public boolean isUserAccept() {
        return userAccept;
    }

    public void setAcceptReceiver(Set<String> acceptReceiver) {
        this.acceptReceiver = acceptReceiver;
        commit();
    }

    public void setAcceptSender(Set<String> acceptSender) {
        this.acceptSender = acceptSender;
        commit();
    }

    public void setAirplayPwd(String airplayPwd) {
        this.airplayPwd = airplayPwd;
    }

    public void setAnnounceGroup(String announceGroup) {
        this.announceGroup = announceGroup;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public void setUpdateHost(String updateHost) {
        this.updateHost = updateHost;
    }

    public void setBg(int bg) {
        this.bg = bg;
        commit();
    }

    public void setCastCode(String castCode) {
        this.castCode = castCode;
        commit();
    }

    public void setDiscoverable(boolean discoverable) {
        this.discoverable = discoverable;
    }

    public void setDmr(boolean dmr) {
        this.dmr = dmr;
    }

    public void setEnableBackground(boolean enableBackground) {
        this.enableBackground = enableBackground;
        commit();
    }

    public void setEncodeAudio(EncodeAudio encodeAudio) {
        this.encodeAudio = encodeAudio;
        commit();
    }

    /**
     * Accepts 1 to 20 inclusive; any other value, such as 0 or 25, is stored as 5 before the
     * commit.
     */
    public void setEncodeBitrate(int encodeBitrate) {
        if (encodeBitrate < 1 || encodeBitrate > 20) {
            encodeBitrate = 5;
        }
        this.encodeBitrate = encodeBitrate;
        commit();
    }

    public void setEncodeResolution(EncodeResolution encodeResolution) {
        this.encodeResolution = encodeResolution;
        commit();
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setHwaddr(String hwaddr) {
        this.hwaddr = hwaddr;
        commit();
    }

    public void setHwdecode(boolean hwdecode) {
        this.hwdecode = hwdecode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
        commit();
    }

    public void setNotDisturb(boolean notDisturb) {
        this.notDisturb = notDisturb;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    public void setUserAccept(boolean userAccept) {
        this.userAccept = userAccept;
        commit();
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    public void setWorkMode(WorkMode workMode) {
        this.workMode = workMode;
    }

    @Override
    public String toString() {
        return "Setting{" +
                ", name='" + name + '\'' +
                ", notDisturb=" + notDisturb +
                ", discoverable=" + discoverable +
                ", dmr=" + dmr +
                ", mode='" + mode + '\'' +
                ", res='" + res + '\'' +
                ", fps='" + fps + '\'' +
                ", rotate='" + rotate + '\'' +
                '}';
    }

    public enum EncodeAudio {
        OFF, SYSTEM, MIC
    }

    public enum EncodeResolution {
        S1280x720, S1920x1080, S2340x1080, S2560x1440
    }

    // 工作模式：AirPlay、Miracast 或同时支持
    public enum WorkMode {
        AIRPLAY,
        MIRACAST,
        CONCURRENT,
    }
}
