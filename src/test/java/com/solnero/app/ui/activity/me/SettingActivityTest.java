package com.solnero.app.ui.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenvinia.settings.Setting;
import com.solnero.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Taps a view; the binding's debouncing listener takes the next tap only after the looper runs. */
    private static void tap(SettingActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean checked(SettingActivity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    @Test
    public void videoQualityAndSoundAreStoredAndShownAgain() {
        SettingActivity activity = open();
        assertEquals("1.0.3", ((TextView) activity.findViewById(R.id.txt_version)).getText().toString());
        Spanned terms = (Spanned) ((TextView) activity.findViewById(R.id.tv_userTerms)).getText();
        assertEquals(1, terms.getSpans(0, terms.length(), URLSpan.class).length);

        tap(activity, R.id.l2);
        tap(activity, R.id.rb_audio3);
        assertTrue(checked(activity, R.id.rb2) && checked(activity, R.id.rb_audio3));
        assertFalse(checked(activity, R.id.rb1) || checked(activity, R.id.rb_audio1));

        // A Setting read back from the stored preferences holds the choices.
        Setting before = Setting.get();
        before.init(RuntimeEnvironment.getApplication());
        Setting stored = Setting.get();
        assertTrue(stored != before);
        assertEquals(SettingActivity.BITRATE_HIGH, stored.getEncodeBitrate());
        assertEquals(Setting.EncodeResolution.S1920x1080, stored.getEncodeResolution());
        assertEquals(Setting.EncodeAudio.SYSTEM, stored.getEncodeAudio());

        SettingActivity again = open();
        assertTrue(checked(again, R.id.rb2) && checked(again, R.id.rb_audio3));
        assertFalse(checked(again, R.id.rb1) || checked(again, R.id.rb_audio1));
    }

    @Test
    public void lowQualityGoesBackTo720AndMicIsKept() {
        SettingActivity activity = open();
        tap(activity, R.id.rb2);
        tap(activity, R.id.l3);
        tap(activity, R.id.l_audio2);

        assertEquals(SettingActivity.BITRATE_LOW, Setting.get().getEncodeBitrate());
        assertEquals(Setting.EncodeResolution.S1280x720, Setting.get().getEncodeResolution());
        assertEquals(Setting.EncodeAudio.MIC, Setting.get().getEncodeAudio());
        SettingActivity again = open();
        assertTrue(checked(again, R.id.rb3) && checked(again, R.id.rb_audio2));
        assertFalse(checked(again, R.id.rb2) || checked(again, R.id.rb1));
    }

    @Test
    public void backgroundRunAsksOnlyWhenTurnedOnAndIsStored() {
        Setting.get().setEnableBackground(false);
        SettingActivity activity = open();
        assertFalse(checked(activity, R.id.swBackRun));

        tap(activity, R.id.lBackRun);
        assertTrue(checked(activity, R.id.swBackRun));
        assertTrue(Setting.get().isEnableBackground());
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, asked.getAction());
        assertEquals("package:" + activity.getPackageName(), asked.getDataString());

        tap(activity, R.id.swBackRun);
        assertFalse(checked(activity, R.id.swBackRun));
        assertFalse(Setting.get().isEnableBackground());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(open().swBackRun.isChecked());
    }
}
