/*
 * Shows the capture settings screen: a background-run switch, three video presets and three audio
 * sources, each written straight to the shared Setting singleton, plus a version label, clickable
 * terms links and a customer-service entry. onCreate inflates the layout, binds the views, then
 * reads the stored bitrate and audio source and replays the matching click handler so the radios
 * reflect them. The click handlers are reached through the view binding class, and each one
 * updates both the on-screen selection and Setting in the same call, so there is no separate save
 * step.
 */
package com.solnero.app.ui.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvinia.settings.Setting;
import com.fenvinia.util.ScreenCaptureHelper;
import com.solnero.app.AppBaseActivity;
import com.solnero.app.util.ActivityInitHelper;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;

import com.solnero.app.R;

public class SettingActivity extends AppBaseActivity {

    private static final String TAG = "SettingActivity";
    @BindView(R.id.swBackRun)
    Switch swBackRun;
    @BindView(R.id.lBackRun)
    RelativeLayout lBackRun;

    /**
     * Bound to both the row and the switch. A tap on the switch has already flipped it, so only a
     * row tap flips it here; the state is read after that flip, so both paths store the same new
     * value.
     */
    @OnClick(value = {R.id.lBackRun,R.id.swBackRun})
    public void backRun(View v){
        if (v.getId() == R.id.lBackRun) {
            swBackRun.setChecked(!swBackRun.isChecked());
        }

        // Background-run permission is requested only when turning the option on; turning it off
        // just stores false.
        if (swBackRun.isChecked()) {
            ScreenCaptureHelper.requestBackgroundRun(this);
        }
        Setting.get().setEnableBackground(swBackRun.isChecked());
    }

    @BindView(R.id.rb1)
    RadioButton videoRadio1;
    @BindView(R.id.l1)
    RelativeLayout videoLayout1;
    @BindView(R.id.rb2)
    RadioButton videoRadio2;
    @BindView(R.id.l2)
    RelativeLayout videoLayout2;
    @BindView(R.id.rb3)
    RadioButton videoRadio3;
    @BindView(R.id.l3)
    RelativeLayout videoLayout3;
    /**
     * Each preset sets bitrate and resolution together and checks one radio while unchecking the
     * other two by hand, so only one shows selected. Row 1 gives BITRATE_MEDIUM (3) at 1280x720,
     * row 2 gives BITRATE_HIGH (8) at 1920x1080, and row 3 gives BITRATE_LOW (2) at 1280x720; any
     * other id changes nothing.
     */
    @OnClick(value = {R.id.rb1, R.id.l1,R.id.rb2, R.id.l2,R.id.rb3, R.id.l3} )
    public void changeVideoEncoding(View v) {

        switch (v.getId()) {
            case R.id.rb1:
            case R.id.l1:
                videoRadio1.setChecked(true);
                videoRadio2.setChecked(false);
                videoRadio3.setChecked(false);
                Setting.get().setEncodeBitrate(BITRATE_MEDIUM);
                Setting.get().setEncodeResolution(Setting.EncodeResolution.S1280x720);
                break;
            case R.id.rb3:
            case R.id.l3:
                videoRadio3.setChecked(true);
                videoRadio2.setChecked(false);
                videoRadio1.setChecked(false);
                Setting.get().setEncodeBitrate(BITRATE_LOW);
                Setting.get().setEncodeResolution(Setting.EncodeResolution.S1280x720);
                break;
            case R.id.rb2:
            case R.id.l2:
                videoRadio2.setChecked(true);
                videoRadio1.setChecked(false);
                videoRadio3.setChecked(false);
                Setting.get().setEncodeBitrate(BITRATE_HIGH);
                Setting.get().setEncodeResolution(Setting.EncodeResolution.S1920x1080);
                break;
            default:
                break;
        }
    }

    @BindView(R.id.rb_audio1)
    RadioButton audio1;
    @BindView(R.id.l_audio1)
    RelativeLayout audiol1;
    @BindView(R.id.rb_audio2)
    RadioButton audio2;
    @BindView(R.id.l_audio2)
    RelativeLayout audiol2;
    @BindView(R.id.rb_audio3)
    RadioButton audio3;
    @BindView(R.id.l_audio3)
    RelativeLayout audiol3;
    /**
     * Audio follows the same pattern: row 1 stores OFF, row 2 MIC and row 3 SYSTEM, and only the
     * tapped row stays checked.
     */
    @OnClick(value = {R.id.rb_audio1, R.id.l_audio1,R.id.rb_audio2, R.id.l_audio2,R.id.rb_audio3, R.id.l_audio3} )
    public void changeAudioEncoding(View v) {
        switch (v.getId()) {
            case R.id.rb_audio1:
            case R.id.l_audio1:
                audio1.setChecked(true);
                audio2.setChecked(false);
                audio3.setChecked(false);
                Setting.get().setEncodeAudio(Setting.EncodeAudio.OFF);
                break;
            case R.id.rb_audio2:
            case R.id.l_audio2:
                audio2.setChecked(true);
                audio1.setChecked(false);
                audio3.setChecked(false);
                Setting.get().setEncodeAudio(Setting.EncodeAudio.MIC);
                break;
            case R.id.rb_audio3:
            case R.id.l_audio3:
                audio3.setChecked(true);
                audio2.setChecked(false);
                audio1.setChecked(false);
                Setting.get().setEncodeAudio(Setting.EncodeAudio.SYSTEM);
                break;
            default:
                break;
        }
    }


    private Toolbar toolbar;
    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityInitHelper.initWindow(this);
        setContentView(R.layout.activity_setting);
        // Must follow setContentView because the binding looks views up in the content just set;
        // every bound field used below is null before this call.
        ButterKnife.bind(this);
        context=this;

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        version.setText("1.0.3");
        // The string resources are parsed as HTML and given LinkMovementMethod so the links inside
        // them respond to taps.
        Spanned htmlText = Html.fromHtml(getString(R.string.servi_use));
        userTerms.setText(htmlText);
        userTerms.setMovementMethod(LinkMovementMethod.getInstance());

        Spanned htmlText1 = Html.fromHtml(getString(R.string.pri));
        privTerms.setText(htmlText1);
        privTerms.setMovementMethod(LinkMovementMethod.getInstance());
        
        // video
        switch (Setting.get().getEncodeBitrate()) {
            // Restores the video choice by replaying the click handler, which also writes the
            // bitrate and resolution back. For example, a stored 8 calls changeVideoEncoding with
            // videoRadio2 and stores 8 and 1920x1080 again. Any value other than 2 or 8, including
            // BITRATE_MEDIUM, leaves the radios as the layout defines them.
            case SettingActivity.BITRATE_LOW:
                changeVideoEncoding(videoRadio3);
                break;
            case SettingActivity.BITRATE_HIGH:
                changeVideoEncoding(videoRadio2);
                break;
        }

        // SYSTEM replays row 3 and MIC replays row 2; any other value, such as OFF, leaves the
        // layout default.
        switch (Setting.get().getEncodeAudio()) {
            case SYSTEM:
                changeAudioEncoding(audio3);
                break;
            case MIC:
                changeAudioEncoding(audio2);
                break;
        }
        
        // If reading the stored flag throws, the trace is printed and the switch keeps its layout
        // state.
        try {
            swBackRun.setChecked(Setting.get().isEnableBackground());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @BindView(R.id.split_audio_l3)
    LinearLayout split_audiol3;

    @BindView(R.id.txt_version)
    TextView version;

    @BindView(R.id.tv_userTerms)
    TextView userTerms;

    @BindView(R.id.tv_privTerms)
    TextView privTerms;

    @OnClick(value = {R.id.l_custom_service})
    public void customService(View v){
        // The title joins the app name and the customer-service label with no separator.
        String title = getString(R.string.app_name)+ getString(R.string.customer_service);

        // 打开客服页面
        ConsultSource source = new ConsultSource(null, "自定义入口", null);
        // 客服分组
        source.groupId = 264295913;
        // 机器人ID
        source.robotId = 170049;
        // FAQ分组
        source.faqGroupId = 1230010;
        Unicorn.openServiceActivity(this, title,source);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the up arrow enabled in onCreate is handled here, and it closes the screen; every
        // other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * These values are stored through setEncodeBitrate and matched in onCreate. MEDIUM and LOW
     * both pair with 1280x720 in changeVideoEncoding and differ only in bitrate.
     */
    public static final int BITRATE_MEDIUM = 3;//1280x720
    public static final int BITRATE_HIGH = 8;//1920*1080
    public static final int BITRATE_LOW = 2;//1280x720
}
