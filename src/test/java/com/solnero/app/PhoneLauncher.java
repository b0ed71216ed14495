package com.solnero.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/**
 * Starts the phone program under Robolectric as a phone's launcher would: the activity that the
 * manifest names for MAIN/LAUNCHER but not for the TV's LEANBACK_LAUNCHER (both programs share one
 * manifest).
 */
public class PhoneLauncher {

    public static Activity start() throws ClassNotFoundException {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Set<String> tv = new HashSet<>();
        for (ResolveInfo info : pm.queryIntentActivities(main(Intent.CATEGORY_LEANBACK_LAUNCHER), 0)) {
            tv.add(info.activityInfo.name);
        }
        for (ResolveInfo info : pm.queryIntentActivities(main(Intent.CATEGORY_LAUNCHER), 0)) {
            if (!tv.contains(info.activityInfo.name)) {
                Intent launch = main(Intent.CATEGORY_LAUNCHER).setClassName(info.activityInfo.packageName, info.activityInfo.name);
                Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
                return Robolectric.buildActivity(cls, launch).setup().get();
            }
        }
        throw new AssertionError("no phone launcher in the manifest");
    }

    private static Intent main(String category) {
        return new Intent(Intent.ACTION_MAIN).addCategory(category)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }
}
