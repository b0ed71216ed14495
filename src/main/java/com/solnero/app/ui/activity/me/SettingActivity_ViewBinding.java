/*
 * Connects SettingActivity to its layout: it looks up each view by id, stores it in the activity's
 * package-visible fields, and attaches click listeners that forward to backRun,
 * changeVideoEncoding, changeAudioEncoding or customService. The two-argument constructor does all
 * the work against a given root view, and the one-argument form passes the activity window's decor
 * view. Views that carry a listener are also kept in private fields of this object so unbind can
 * detach them later. unbind clears both the activity's fields and the listeners, and may run only
 * once per binding.
 */
package com.solnero.app.ui.activity.me;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnero.app.R;

public class SettingActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity being bound. It is set in the constructor and cleared by unbind, so null
     * means the binding has already been released.
     */
    private SettingActivity target;

    @UiThread
    public SettingActivity_ViewBinding(SettingActivity target) {
        // Resolves views from the window's decor view, so the activity's content must already be
        // set or the required lookups below fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SettingActivity_ViewBinding(final SettingActivity target, View source) {
        this.target = target;

        // Reused for each lookup; each value is copied to its own private field before the
        // variable is overwritten.
        View view;
        view = Utils.findRequiredView(source, R.id.swBackRun, "field 'swBackRun' and method 'backRun'");
        target.swBackRun = Utils.castView(view, R.id.swBackRun, "field 'swBackRun'", Switch.class);
        // Kept so unbind can remove this listener once the activity field has been cleared.
        backRunSwitchView = view;
        // The debouncing listener ignores a click that arrives while an earlier click is still
        // being handled. It then forwards the clicked view, so backRun can tell the switch from
        // its row by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.backRun(v);
            }
        });
        // All six video views, radios and rows alike, forward to the single changeVideoEncoding
        // method, which picks the preset from the clicked view's id.
        view = Utils.findRequiredView(source, R.id.rb1, "field 'rb1' and method 'changeVideoEncoding'");
        target.videoRadio1 = Utils.castView(view, R.id.rb1, "field 'rb1'", RadioButton.class);
        videoRadio1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeVideoEncoding(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.l1, "field 'l1' and method 'changeVideoEncoding'");
        target.videoLayout1 = Utils.castView(view, R.id.l1, "field 'l1'", RelativeLayout.class);
        videoLayout1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeVideoEncoding(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb2, "field 'rb2' and method 'changeVideoEncoding'");
        target.videoRadio2 = Utils.castView(view, R.id.rb2, "field 'rb2'", RadioButton.class);
        videoRadio2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeVideoEncoding(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.l2, "field 'l2' and method 'changeVideoEncoding'");
        target.videoLayout2 = Utils.castView(view, R.id.l2, "field 'l2'", RelativeLayout.class);
        videoLayout2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeVideoEncoding(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb3, "field 'rb3' and method 'changeVideoEncoding'");
        target.videoRadio3 = Utils.castView(view, R.id.rb3, "field 'rb3'", RadioButton.class);
        videoRadio3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeVideoEncoding(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.l3, "field 'l3' and method 'changeVideoEncoding'");
        target.videoLayout3 = Utils.castView(view, R.id.l3, "field 'l3'", RelativeLayout.class);
        videoLayout3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeVideoEncoding(v);
            }
        });
        // The six audio views likewise share changeAudioEncoding, which switches on the same kind
        // of radio and row ids.
        view = Utils.findRequiredView(source, R.id.rb_audio1, "field 'audio1' and method 'changeAudioEncoding'");
        target.audio1 = Utils.castView(view, R.id.rb_audio1, "field 'audio1'", RadioButton.class);
        audioRadio1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeAudioEncoding(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.l_audio1, "field 'audiol1' and method 'changeAudioEncoding'");
        target.audiol1 = Utils.castView(view, R.id.l_audio1, "field 'audiol1'", RelativeLayout.class);
        audioLayout1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeAudioEncoding(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_audio2, "field 'audio2' and method 'changeAudioEncoding'");
        target.audio2 = Utils.castView(view, R.id.rb_audio2, "field 'audio2'", RadioButton.class);
        audioRadio2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeAudioEncoding(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.l_audio2, "field 'audiol2' and method 'changeAudioEncoding'");
        target.audiol2 = Utils.castView(view, R.id.l_audio2, "field 'audiol2'", RelativeLayout.class);
        audioLayout2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeAudioEncoding(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_audio3, "field 'audio3' and method 'changeAudioEncoding'");
        target.audio3 = Utils.castView(view, R.id.rb_audio3, "field 'audio3'", RadioButton.class);
        audioRadio3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeAudioEncoding(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.l_audio3, "field 'audiol3' and method 'changeAudioEncoding'");
        target.audiol3 = Utils.castView(view, R.id.l_audio3, "field 'audiol3'", RelativeLayout.class);
        audioLayout3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeAudioEncoding(v);
            }
        });
        // The row also forwards to backRun, which flips the switch itself only when this id is the
        // clicked view.
        view = Utils.findRequiredView(source, R.id.lBackRun, "field 'lBackRun' and method 'backRun'");
        target.lBackRun = Utils.castView(view, R.id.lBackRun, "field 'lBackRun'", RelativeLayout.class);
        backRunLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.backRun(v);
            }
        });
        // These four views have no handler, so each is looked up and cast in one call and nothing
        // is kept here for unbind.
        target.split_audiol3 = Utils.findRequiredViewAsType(source, R.id.split_audio_l3, "field 'split_audiol3'", LinearLayout.class);
        target.version = Utils.findRequiredViewAsType(source, R.id.txt_version, "field 'version'", TextView.class);
        target.userTerms = Utils.findRequiredViewAsType(source, R.id.tv_userTerms, "field 'userTerms'", TextView.class);
        target.privTerms = Utils.findRequiredViewAsType(source, R.id.tv_privTerms, "field 'privTerms'", TextView.class);
        // This row has a handler but no field in the activity, so only the view carrying the
        // listener is stored.
        view = Utils.findRequiredView(source, R.id.l_custom_service, "method 'customService'");
        customServiceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.customService(v);
            }
        });
    }

    /**
     * A second call throws IllegalStateException, because target is nulled before anything else is
     * cleared.
     */
    @Override
    @CallSuper
    public void unbind() {
        SettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Drops the activity's references to its views, so any later read of these fields in
        // SettingActivity returns null.
        target.swBackRun = null;
        target.videoRadio1 = null;
        target.videoLayout1 = null;
        target.videoRadio2 = null;
        target.videoLayout2 = null;
        target.videoRadio3 = null;
        target.videoLayout3 = null;
        target.audio1 = null;
        target.audiol1 = null;
        target.audio2 = null;
        target.audiol2 = null;
        target.audio3 = null;
        target.audiol3 = null;
        target.lBackRun = null;
        target.split_audiol3 = null;
        target.version = null;
        target.userTerms = null;
        target.privTerms = null;

        // Each listener is removed before its reference is dropped, so the views no longer forward
        // clicks to the activity.
        backRunSwitchView.setOnClickListener(null);
        backRunSwitchView = null;
        videoRadio1View.setOnClickListener(null);
        videoRadio1View = null;
        videoLayout1View.setOnClickListener(null);
        videoLayout1View = null;
        videoRadio2View.setOnClickListener(null);
        videoRadio2View = null;
        videoLayout2View.setOnClickListener(null);
        videoLayout2View = null;
        videoRadio3View.setOnClickListener(null);
        videoRadio3View = null;
        videoLayout3View.setOnClickListener(null);
        videoLayout3View = null;
        audioRadio1View.setOnClickListener(null);
        audioRadio1View = null;
        audioLayout1View.setOnClickListener(null);
        audioLayout1View = null;
        audioRadio2View.setOnClickListener(null);
        audioRadio2View = null;
        audioLayout2View.setOnClickListener(null);
        audioLayout2View = null;
        audioRadio3View.setOnClickListener(null);
        audioRadio3View = null;
        audioLayout3View.setOnClickListener(null);
        audioLayout3View = null;
        backRunLayoutView.setOnClickListener(null);
        backRunLayoutView = null;
        customServiceView.setOnClickListener(null);
        customServiceView = null;
    }

    /**
     * There is one entry for each view that received a listener in the constructor, and unbind
     * detaches and nulls all fifteen.
     */
    private View backRunSwitchView;
    private View videoRadio1View;
    private View videoLayout1View;
    private View videoRadio2View;
    private View videoLayout2View;
    private View videoRadio3View;
    private View videoLayout3View;
    private View audioRadio1View;
    private View audioLayout1View;
    private View audioRadio2View;
    private View audioLayout2View;
    private View audioRadio3View;
    private View audioLayout3View;
    private View backRunLayoutView;
    private View customServiceView;
}
