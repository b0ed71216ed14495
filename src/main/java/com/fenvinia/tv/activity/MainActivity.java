/*
 * Runs the TV home screen, where four checkbox tabs choose which of four fragments a pager shows.
 * Tabs are driven by focus from the remote's arrow keys as well as by clicks. Gaining focus checks
 * a tab and queues a page switch, which applies only while the activity is resumed. Up, down and
 * menu keys open the settings screen. On creation it registers its class with the application,
 * builds the views, ends the process when debugging is detected, and on Android P or later asks
 * for Wi-Fi and location permissions.
 */
package com.fenvinia.tv.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenvinia.R;
import com.fenvinia.RenderApplication;
import com.fenvinia.settings.app.SettingActivity;
import com.fenvinia.tv.fragment.HomeFragment;
import com.fenvinia.tv.fragment.PlaceholderFragment;
import com.fenvinia.tv.fragment.PlaceholderThreeFragment;
import com.fenvinia.tv.fragment.PlaceholderTwoFragment;
import com.fenvinia.tv.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends AppCompatActivity implements View.OnFocusChangeListener, View.OnClickListener{

    private static final String TAG = "ViewPagerActivity";
    private NoScrollViewPager viewPager;
    private FragmentAdapter pagerAdapter;
    private RelativeLayout rootLayout;

    private List<Fragment> fragments;

    private CheckBox tab0;
    private CheckBox tab1;
    private CheckBox tab2;
    private CheckBox tab3;

    /**
     * Asks only on API 28 and later, and only when the two permissions are not both granted yet.
     * The result comes back through onRequestPermissionsResult with request code 1.
     */
    private void requestWifiPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String[] permissions = { Manifest.permission.CHANGE_WIFI_STATE,  Manifest.permission.ACCESS_FINE_LOCATION};
            if (!EasyPermissions.hasPermissions(this, permissions)) {
                EasyPermissions.requestPermissions(this, "请允许权限以便获取显示SSID", 1, permissions);
            }
        }
    }

    private void initView(){
        rootLayout = findViewById(R.id.activity_main);
        viewPager = findViewById(R.id.viewpager);

        tab0 = findViewById(R.id.tab_0);
        tab0.setOnClickListener(this);
        tab0.setOnFocusChangeListener(this);

        tab2 = findViewById(R.id.tab_2);
        tab2.setOnClickListener(this);
        tab2.setOnFocusChangeListener(this);

        tab1 = findViewById(R.id.tab_1);
        tab1.setOnClickListener(this);
        tab1.setOnFocusChangeListener(this);

        tab3 = findViewById(R.id.tab_3);
        tab3.setOnClickListener(this);
        tab3.setOnFocusChangeListener(this);
        tab3.setVisibility(View.VISIBLE);

        //创建fragment的集合
        fragments = new ArrayList<>();
        // List order fixes the page index: tab_0 maps to HomeFragment at index 0, and tab_1, tab_2
        // and tab_3 map to indexes 1, 2 and 3. These match the switchToPage calls in
        // onFocusChange.
        fragments.add(new HomeFragment());
        fragments.add(new PlaceholderThreeFragment());
        fragments.add(new PlaceholderFragment());
        fragments.add(new PlaceholderTwoFragment());

        //新建适配器
        pagerAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Once the first tab gains focus, onFocusChange checks it and shows page 0.
        tab0.requestFocus();
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick() called with: v = [" + v + "]");
        // Clears every tab first so that only the clicked one ends up checked. Calling
        // onFocusChange directly then checks it and switches the page, even if the view already
        // had focus before the click.
        setAllTabsChecked(false);
        v.requestFocus();
        onFocusChange(v, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_paper);
        RenderApplication.setClsMain(MainActivity.class);
        initView();
        exitIfDebugged();
        requestWifiPermissions();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.d(TAG, "onFocusChange() called with: v = [" + v + "], hasFocus = [" + hasFocus + "]");
        // Only focus gains act here. Losing focus leaves the checkbox checked, which is why
        // onKeyDown unchecks the tab being left.
        switch (v.getId()) {
            case R.id.tab_0:
                if (hasFocus) {
                    tab0.setChecked(hasFocus);
                    switchToPage(0);
                }
                break;

            case R.id.tab_1:
                if (hasFocus) {
                    tab1.setChecked(hasFocus);
                    switchToPage(1);
                }
                break;

            case R.id.tab_2:
                if (hasFocus) {
                    tab2.setChecked(hasFocus);
                    switchToPage(2);
                }
                break;

            case R.id.tab_3:
                if (hasFocus) {
                    tab3.setChecked(hasFocus);
                    switchToPage(3);
                }
                break;
        }
    }

    //监听按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown() called with: keyCode = [" + keyCode + "], event = [" + event + "]");
        switch (keyCode) {

            //方向键处理
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left unchecks the focused tab before focus moves away from it. tab_0 is not
                // cleared on this key.
                if (getCurrentFocus().getId() == R.id.tab_1) {
                    tab1.setChecked(false);
                } else if (getCurrentFocus().getId() == R.id.tab_2) {
                    tab2.setChecked(false);
                } else if (getCurrentFocus().getId() == R.id.tab_3) {
                    tab3.setChecked(false);
                }
                break;
            // Right covers tab_0, tab_1 and tab_2, but not tab_3.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (getCurrentFocus().getId() == R.id.tab_0) {
                    tab0.setChecked(false);
                } else if (getCurrentFocus().getId() == R.id.tab_2) {
                    tab2.setChecked(false);
                } else if (getCurrentFocus().getId() == R.id.tab_1) {
                    tab1.setChecked(false);
                }
                break;
            // Both vertical arrows open the settings screen, the same as the menu key.
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                SettingActivity.start(this);
                break;

            //返回键
            case KeyEvent.KEYCODE_BACK:
                Log.e("key", "你按下了返回键");
                break;

            case KeyEvent.KEYCODE_MENU:
                SettingActivity.start(this);
                break;
            default:
                break;
        }
        // Every key still reaches the base handler, so back keeps its default behaviour after it
        // is logged.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        // Hands the result to EasyPermissions, with this activity as the receiver.
        EasyPermissions.onRequestPermissionsResult(i, strArr, iArr, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * True between onResume and onPause. switchToPage reads it on the main thread, so page changes
     * that run while paused are dropped.
     */
    private boolean resumed;
    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    /**
     * Posting defers the page change until the current focus or click callback returns. If the
     * activity has paused by then, the change is dropped rather than delayed.
     */
    private void switchToPage(final int page) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (resumed)
                    viewPager.setCurrentItem(page);
            }
        });
    }

    private void setAllTabsChecked(Boolean enabled) {
        tab0.setChecked(enabled);
        tab2.setChecked(enabled);
        tab3.setChecked(enabled);
        tab1.setChecked(enabled);
    }

    /**
     * Serves the fixed fragment list by position, keeping a reference to the list built in
     * initView, so the count is four.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {
        private List<Fragment> items;

        public FragmentAdapter(FragmentManager fm,List<Fragment> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Fragment getItem(int position) {
            return items.get(position);
        }
    }

    // Kills the process when the app is debuggable or a debugger is attached
    private void exitIfDebugged() {
        int flags = getApplicationInfo().flags &= 2;
        if (flags != 0) {
            Process.killProcess(Process.myPid());
        }
        if (Debug.isDebuggerConnected()) {
            Process.killProcess(Process.myPid());
        }
    }

    private Handler handler = new Handler();
    /**
     * Fades the root background alpha from 255 down to 100 over ten seconds. Each animation update
     * writes the current value to the background drawable, which therefore must exist.
     */
    private void startFadeAnimation() {
        ValueAnimator alphaAnimation = ValueAnimator.ofInt(255, 100);

        alphaAnimation.setDuration(10000);

        alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (int) animation.getAnimatedValue();
                rootLayout.getBackground().setAlpha(alpha);
            }
        });
        alphaAnimation.start();
    }
}
