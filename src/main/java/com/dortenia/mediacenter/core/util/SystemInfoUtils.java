/*
 * Reports two device facts: whether any of six fixed device paths existed when the class loaded,
 * and whether the Android SDK level is at least 14.
 */
package com.dortenia.mediacenter.core.util;

import android.os.Build;

import java.io.File;

public class SystemInfoUtils {
    /**
     * Computed once in the static block below; any exception leaves it false.
     */
    private static boolean isEnabled=false;
    static{
        try{
            isEnabled = new File("/sys/class/rkwifi").exists()
                           ||new File("/system/lib/stagefright.ver").exists()
                           ||new File("/proc/rk29xxnand").exists()
                           ||new File("/dev/rk29-ipp").exists()
                           ||new File("/dev/iep").exists()
                           ||new File("/dev/vpu_service").exists();
        }catch(Exception e){
        }
    }

    public static boolean isEnabled(){
        return isEnabled;
    }
    public static boolean isAndroid4Plus() {
        return Build.VERSION.SDK_INT >= 14;
    }
}
