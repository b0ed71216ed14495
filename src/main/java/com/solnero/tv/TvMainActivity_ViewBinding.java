/*
 * Binds TvMainActivity's view fields to the views found by id under a root view, and clears them
 * again in unbind. The one-argument constructor uses the activity window's decor view as that
 * root, so it must run after the content view is set. Each lookup uses
 * Utils.findRequiredViewAsType, which fails when a view is missing or of another type and names
 * the field in its message.
 */
package com.solnero.tv;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TvMainActivity_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind sets it to null to mark the binding as cleared.
     */
    private TvMainActivity target;

    @UiThread
    public TvMainActivity_ViewBinding(TvMainActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TvMainActivity_ViewBinding(TvMainActivity target, View source) {
        this.target = target;

        target.devName = Utils.findRequiredViewAsType(source, R.id.dev_name, "field 'devName'", TextView.class);
        target.tvssid = Utils.findRequiredViewAsType(source, R.id.tv_ssid, "field 'tvssid'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
        target.fragment = Utils.findRequiredViewAsType(source, R.id.fragment, "field 'fragment'", FrameLayout.class);
        target.tvIP = Utils.findRequiredViewAsType(source, R.id.tv_IP, "field 'tvIP'", TextView.class);
        target.tvAppName = Utils.findRequiredViewAsType(source, R.id.tvAppName, "field 'tvAppName'", TextView.class);
        target.llReturn = Utils.findRequiredViewAsType(source, R.id.ll_return, "field 'llReturn'", LinearLayout.class);
        target.llMainTip = Utils.findRequiredViewAsType(source, R.id.ll_main_tip, "field 'llMainTip'", LinearLayout.class);
        target.llSetTip = Utils.findRequiredViewAsType(source, R.id.ll_set_tip, "field 'llSetTip'", LinearLayout.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvVer = Utils.findRequiredViewAsType(source, R.id.tv_ver, "field 'tvVer'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TvMainActivity target = this.target;
        // A second unbind throws, since the first already set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so the binding stops holding the activity.
        this.target = null;

        // Nulling each field lets the views be released along with the activity.
        target.devName = null;
        target.tvssid = null;
        target.tvTime = null;
        target.fragment = null;
        target.tvIP = null;
        target.tvAppName = null;
        target.llReturn = null;
        target.llMainTip = null;
        target.llSetTip = null;
        target.tvTitle = null;
        target.tvVer = null;
    }
}
