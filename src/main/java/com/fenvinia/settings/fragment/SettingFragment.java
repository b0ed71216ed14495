/*
 * Builds the main settings page: initData creates a list of SettingItems, and buildItemViews turns
 * each one into a SettingItemView whose view id is its index in items. Row clicks reach onClickTag
 * through the view tag and open other screens. Option rows call onSelectClick, which flips the
 * row's value, stores it in Setting, for some rows passes it to PlatinumJniProxy or syncs through
 * CenterManager, and redraws the row. Focus moves drive scrollToItem through those index ids, and
 * hovering gives a row focus. Setting is committed on pause, and the name row is reloaded on
 * resume.
 */
package com.fenvinia.settings.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvinia.R;
import com.fenvinia.center.CenterManager;
import com.fenvinia.jni.PlatinumJniProxy;
import com.fenvinia.settings.Setting;
import com.fenvinia.settings.app.AirplayPwdActivity;
import com.fenvinia.settings.app.ContactActivity;
import com.fenvinia.settings.app.DownloadAppActivity;
import com.fenvinia.settings.app.MirrorSettingActivity;
import com.fenvinia.settings.app.PayActivity;
import com.fenvinia.settings.app.RenameActivity;
import com.fenvinia.settings.bean.SettingItem;
import com.fenvinia.settings.utils.ResUtils;
import com.fenvinia.settings.utils.StatsManager;
import com.fenvinia.settings.utils.ToastHelper;
import com.fenvinia.settings.view.MyScrollView;
import com.fenvinia.settings.view.SettingItemView;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.Platform;

public class SettingFragment extends BaseFragment implements View.OnClickListener, MyScrollView.OnScrollListener, SettingItemView.OnSelectListener, View.OnFocusChangeListener, View.OnHoverListener {
    private static final String TAG = "SettingFragment";
    public static final boolean VERBOSE_LOG = false;
    public static final boolean TEST_MODE = false;
    public static final boolean DEBUG_ENABLED = false;
    private List<SettingItem> items = new ArrayList<>();
    /**
     * Id of the row that last gained focus, starting at 0; onFocusChange passes it to scrollToItem
     * before overwriting it, so each scroll compares the previous row with the new one.
     */
    private int lastFocusedId;
    private MyScrollView scrollView;
    private LinearLayout container;
    private ImageView ivArrow;
    /**
     * Row height in pixels, set by buildItemViews; scrollToItem uses it as both a scroll amount
     * and a near-top threshold.
     */
    private int height;

    @Override
    public void onClick(View v) {
        // After finishing for the back button, execution still continues to onClickTag; a view
        // without a tag becomes "null", which matches no title.
        if (v.getId() == R.id.back && getActivity() != null) {
            getActivity().finish();
        }
        String str = String.valueOf(v.getTag());
        onClickTag(str);
    }

    @Override
    public void onDestroy() {
        if (items != null) {
            items.clear();
            items = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Calls Setting's commit whenever the page pauses, for example when a row opens another
        // activity, so toggled values are handed over before leaving.
        Setting.get().commit();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Finds the row titled like the name row and reloads its value from Setting, so a name
        // saved in RenameActivity shows when the user comes back.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).title.equals(getString(2131886646))) {
                items.get(i).value = Setting.get().getName();
                items.get(i).view.refresh();
            }
        }
        super.onResume();
    }

    /**
     * Moving to a higher index scrolls only when the view sits more than the fixed threshold below
     * the scroll top, and it scrolls to the previous row's spacing plus one row height. Moving to
     * a lower or equal index scrolls when the view is less than one row height below the top, to
     * minus the sum of the row height and the spacing of the row above; row 0 uses a spacing of 0.
     */
    private void scrollToItem(View v, int lastId, int id) {
        if (id > lastId) {
            if (v.getY() - scrollView.getScrollY() > 2.131166E09F) {
                scrollView.smoothScrollTo(0, items.get(lastId).spacing + height, 250);
            }
        } else if (v.getY() - scrollView.getScrollY() < height) {
            scrollView.smoothScrollTo(0, -(height + (id - 1 >= 0 ? items.get(id - 1).spacing : 0)), 250);
        }
        // The arrow hint hides on the last row; with five items, focusing id 4 hides it and any
        // other id shows it.
        if (id == items.size() - 1) {
            ivArrow.setVisibility(View.GONE);
        } else {
            ivArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
    }

    /**
     * getLaunchIntentForPackage gives null when the package has no launchable activity; the
     * resulting failure in startActivity is caught and printed, so the caller carries on.
     */
    private void launchPackage(String pkg) {
        try {
            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(pkg);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the tag against the row titles in order and acts on the first match. Several
     * branches are empty, so those titles trigger nothing here, and a tag that matches no title is
     * ignored.
     */
    public void onClickTag(String str) {
        Log.d(TAG, "click() called with: str = [" + str + "]");
        if (str.equals(getString(2131886646))) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), RenameActivity.class);
            intent.putExtra("type", 1);
            getActivity().startActivity(intent);
        } else if (str.equals(getString(2131886149))) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), AirplayPwdActivity.class);
            getActivity().startActivity(intent);
        } else if (str.equals(getString(2131886647)) || str.equals(getString(2131886361))) {

        } else if (str.equals(getString(2131886662))) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), MirrorSettingActivity.class);
            getActivity().startActivity(intent);
        } else if (str.equals(getString(2131886233))) {

        } else if (str.equals(getString(2131886782))) {
            // The update check runs even when the launch fails, because launchPackage catches the
            // error.
            launchPackage("android.rockchip.update.service");
            ResUtils.checkForUpdate();
        } else if (str.equals(getString(2131886403))) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), PayActivity.class);
            getActivity().startActivity(intent);
        } else if (str.equals(getString(2131886651))) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ContactActivity.class);
            getActivity().startActivity(intent);
        } else if (str.equals(getString(2131886162))) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), DownloadAppActivity.class);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onSelectClick(SettingItem itemBean) {
        Log.d(TAG, "onSelectClick() called with: itemBean = [" + itemBean.title + "]");
        if (getString(2131886647).equals(itemBean.title)) {
            toggleCustom(itemBean);
        } else if (getString(2131886598).equals(itemBean.title)) {
            refreshItem(itemBean);
        } else if (getString(2131886361).equals(itemBean.title)) {
            toggleNotDisturb(itemBean);
        } else if (getString(2131886665).equals(itemBean.title)) {
            toggleResolution(itemBean);
        } else if (getString(2131886769).equals(itemBean.title)) {
            toggleHwDecode(itemBean);
        }
    }

    private void refreshItem(SettingItem itemBean) {
        itemBean.view.refresh();
    }

    private void toggleHwDecode(SettingItem itemBean) {
        boolean enabled;
        // Only a value equal to string 2131886503 counts as enabled; any other value, null
        // included, switches to it. For example, a value equal to that string becomes string
        // 2131886216, and false goes to both Setting and PlatinumJniProxy.
        if (getString(2131886503).equals(itemBean.value)) {
            itemBean.value = getString(2131886216);
            enabled = false;
        } else {
            itemBean.value = getString(2131886503);
            enabled = true;
        }
        Setting.get().setHwdecode(enabled);
        PlatinumJniProxy.setHwDecode(enabled);
        itemBean.view.refresh();
    }

    /**
     * Flips only the row's displayed value between the two strings and shows a toast when
     * switching to string 2131886503; nothing is written to Setting here.
     */
    private void toggleCustom(SettingItem itemBean) {
        if (getString(2131886503).equals(itemBean.value)) {
            itemBean.value = getString(2131886216);
        } else {
            itemBean.value = getString(2131886503);
            ToastHelper.showToast(2131886604);
        }
        itemBean.view.refresh();
    }

    /**
     * Same flip as toggleHwDecode, but the strings are read through ResUtils; switching on shows a
     * toast, and the result goes to Setting and to PlatinumJniProxy.setDNDMode.
     */
    private void toggleNotDisturb(SettingItem itemBean) {
        boolean enabled;
        if (ResUtils.getString(2131886503).equals(itemBean.value)) {
            itemBean.value = ResUtils.getString(2131886216);
            enabled = false;
        } else {
            itemBean.value = ResUtils.getString(2131886503);
            enabled = true;
            ToastHelper.showToast(2131886360);
        }
        Setting.get().setNotDisturb(enabled);
        PlatinumJniProxy.setDNDMode(enabled);
        itemBean.view.refresh();
    }

    private void toggleResolution(SettingItem itemBean) {
        // "1080p" switches to "720p"; any other value, null included, becomes "1080p". The new
        // resolution is stored in Setting before the CenterManager sync call.
        if ("1080p".equals(itemBean.value)) {
            itemBean.value = "720p";
            Setting.get().setRes(720);
        } else {
            itemBean.value = "1080p";
            Setting.get().setRes(1080);
        }
        CenterManager.getInstance().sync();
        itemBean.view.refresh();
    }

    @Override
    public void initData() {
        int spacing = ResUtils.getDimen(2131165528);
        int spacing2 = ResUtils.getDimen(2131165775);
        SettingItem settingName = new SettingItem();
        settingName.title = getString(2131886646);
        settingName.value = Setting.get().getName();
        settingName.type = SettingItemView.ItemType.TYPE_TEXT;
        settingName.spacing = spacing2;
        settingName.iconRes = 2131231159;
        items.add(settingName);

        SettingItem download = new SettingItem();
        download.title = getString(2131886162);
        download.type = SettingItemView.ItemType.TYPE_TEXT;
        download.iconRes = 2131231162;
        items.add(download);

        SettingItem resSetting = new SettingItem();
        resSetting.title = getString(2131886665);
        // A stored resolution of exactly 1080 shows "1080p"; any other number shows "720p".
        resSetting.value = Setting.get().getRes() == 1080 ? "1080p" : "720p";
        resSetting.type = SettingItemView.ItemType.TYPE_OPTION;
        resSetting.option1 = "1080p";
        resSetting.option2 = "720p";
        resSetting.listener = this;
        resSetting.spacing = spacing;
        resSetting.iconRes = 2131231160;
        items.add(resSetting);

        SettingItem notDisturbMode = new SettingItem();
        notDisturbMode.title = getString(2131886361);
        notDisturbMode.value = Setting.get().isNotDisturb() ? getString(2131886503) : getString(2131886216);
        notDisturbMode.type = SettingItemView.ItemType.TYPE_OPTION;
        notDisturbMode.option1 = getString(2131886503);
        notDisturbMode.option2 = getString(2131886216);
        notDisturbMode.listener = this;
        notDisturbMode.spacing = spacing2;
        notDisturbMode.iconRes = 2131231157;
        items.add(notDisturbMode);

        SettingItem setting1 = new SettingItem();
        setting1.title = getString(2131886782);
        // Falls back to "2." plus ResUtils.getSubVersion() when the system property is absent; a
        // sub-version of 5 would show "2.5".
        String version = Platform.getSystemProperty("ro.product.version");
        if (version == null) {
            version = "2." + ResUtils.getSubVersion();
        }
        setting1.value = version;
        setting1.type = SettingItemView.ItemType.TYPE_TEXT;
        setting1.spacing = spacing;
        setting1.showArrow = true;
        setting1.iconRes = 2131231159;
        items.add(setting1);

        // Must run after the list is complete and after initViews has found container, which
        // BaseFragment's call order ensures.
        buildItemViews();
    }

    /**
     * 创建设置项视图
     */
    private void buildItemViews() {
        // Stored for scrollToItem; in portrait, the row width uses a different first dimension
        // while the height stays the same.
        height = ResUtils.getDimen(2131165533);
        LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(ResUtils.getDimen(2131165531) + ResUtils.getDimen(2131165687), height);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            lpl = new LinearLayout.LayoutParams(ResUtils.getDimen(2131166198) + ResUtils.getDimen(2131165687), height);
        }
        lpl.gravity = Gravity.CENTER_VERTICAL;
        for (int i = 0; i < items.size(); i++) {
            SettingItem itemBean = items.get(i);
            SettingItemView view = new SettingItemView(getContext(), itemBean);
            // The view id is the list index, which onFocusChange and scrollToItem treat as a
            // position in items.
            view.setId(i);
            view.setOnClickListener(this);
            view.setOnFocusChangeListener(this);
            view.setOnHoverListener(this);
            // Back-reference that the toggles and onResume use to redraw this row after its value
            // changes.
            itemBean.view = view;
            container.addView(view, lpl);

            if (itemBean.spacing > 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemBean.spacing);
                View spaceView = new View(getContext());
                container.addView(spaceView, lp);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return 2131492964;
    }

    @Override
    public void initViews() {
        View back = getView().findViewById(R.id.back);
        back.setOnClickListener(this);
        scrollView = getView().findViewById(R.id.scrollView);
        scrollView.setOnScrollListener(this);
        container = getView().findViewById(R.id.container);
        ivArrow = getView().findViewById(R.id.ivArrow);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus matters here. The scroll compares against the previous focused id
        // before that id is replaced, and each focus gain sends a stats report whose callbacks do
        // nothing.
        if (hasFocus) {
            scrollToItem(v, lastFocusedId, v.getId());
            lastFocusedId = v.getId();
            StatsManager.getInstance().report("onFocusChange", 1L, new StatsManager.StatsCallback() {
                @Override
                public void onSuccess(String result) {

                }

                @Override
                public void onFailure(String error) {

                }

                @Override
                public void onComplete(String fileName) {

                }
            });
        }
    }

    @Override
    public boolean onHover(View v, MotionEvent event) {
        // A hover entry hands focus to the row, so a pointer triggers the same scrolling as key
        // navigation; returning false leaves the event to other handlers.
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            v.requestFocus();
        }
        return false;
    }
}
