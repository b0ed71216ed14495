/*
 * Binds HomeFragment's annotated fields and click methods to views inside a root view. The
 * constructor looks up each required view by id, casts it, assigns it to the target, and wires
 * debounced click listeners to switchMode and goSettingActivity. unbind nulls every field,
 * detaches both listeners, and may be called only once.
 */
package com.fenvinia.tv.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvinia.tv.R;
import com.fenvinia.tv.widget.FadingTextView;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * Kept so unbind can remove the click listener; cleared in unbind like goSettingView.
   */
  private View rlMainView;

  private View goSettingView;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    target.mBackground = Utils.findRequiredViewAsType(source, R.id.fl_background, "field 'mBackground'", FrameLayout.class);
    // switch_mode serves both as the rlMain field and as the switchMode click target. It is looked
    // up once as a plain View and then cast, so both uses share one lookup.
    View view = Utils.findRequiredView(source, R.id.switch_mode, "field 'rlMain' and method 'switchMode'");
    target.rlMain = Utils.castView(view, R.id.switch_mode, "field 'rlMain'", RelativeLayout.class);
    rlMainView = view;
    // DebouncingOnClickListener drops clicks that come too soon after the previous one, so a
    // double press does not toggle the mode twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchMode(p0);
      }
    });
    target.mDeviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'mDeviceName'", TextView.class);
    target.mIP = Utils.findRequiredViewAsType(source, R.id.ip, "field 'mIP'", TextView.class);
    target.mCastCode = Utils.findRequiredViewAsType(source, R.id.cast_code, "field 'mCastCode'", TextView.class);
    target.mFadingView = Utils.findRequiredViewAsType(source, R.id.ftv_tips, "field 'mFadingView'", FadingTextView.class);
    target.wx_qrcode = Utils.findRequiredViewAsType(source, R.id.wx_qrcode, "field 'wx_qrcode'", ImageView.class);
    target.dangbei_logo = Utils.findRequiredViewAsType(source, R.id.dangbei_logo, "field 'dangbei_logo'", ImageView.class);
    target.deviceQrcode = Utils.findRequiredViewAsType(source, R.id.device_qrcode, "field 'deviceQrcode'", ImageView.class);
    // ll_device_info is bound only for its click method; no field holds it.
    view = Utils.findRequiredView(source, R.id.ll_device_info, "method 'goSettingActivity'");
    goSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goSettingActivity(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // target is nulled on the first call, so a second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackground = null;
    target.rlMain = null;
    target.mDeviceName = null;
    target.mIP = null;
    target.mCastCode = null;
    target.mFadingView = null;
    target.wx_qrcode = null;
    target.dangbei_logo = null;
    target.deviceQrcode = null;

    // Listeners are removed after the fields are cleared; the held views are then released.
    rlMainView.setOnClickListener(null);
    rlMainView = null;
    goSettingView.setOnClickListener(null);
    goSettingView = null;
  }
}
