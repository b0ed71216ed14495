/*
 * Builds a fixed list of four mirroring setting rows, draws one clickable row per entry and opens
 * DeviceActivity with a numeric "type" extra for the clicked row. onCreate sets the layout first,
 * then initItems must fill the map before initView walks it. Each row is a SettingItemView added
 * to the container, optionally followed by an empty gap view as tall as the row's spacing. Clicks
 * reach openDetail through the view's tag, which is matched against the same title strings
 * initItems uses.
 */
package com.fenvinia.settings.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.fenvinia.R;
import com.fenvinia.settings.bean.SettingItem;
import com.fenvinia.settings.utils.ResUtils;
import com.fenvinia.settings.view.SettingItemView;

import java.util.LinkedHashMap;
import java.util.Map;

public class MirrorSettingActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = "MirrorSettingActivity";
    /**
     * Insertion order is kept, so rows appear in the order initItems puts them; putting an
     * existing key again would replace the value but keep its first position.
     */
    private Map<String, SettingItem> items = new LinkedHashMap<>();
    private LinearLayout container;

    private void initItems() {
        // 镜像模式
        SettingItem resMirrorMode = new SettingItem();
        resMirrorMode.title = getString(2131886663);
        resMirrorMode.value = "mm";
        resMirrorMode.type = SettingItemView.ItemType.TYPE_TEXT;
        // The spacing becomes the height of an empty view that initView adds below this row; the
        // rotation row uses a different dimension for its gap.
        resMirrorMode.spacing = ResUtils.getDimen(2131165528);
        resMirrorMode.iconRes = 2131231162;
        items.put("setting_mirror_mode", resMirrorMode);

        // 分辨率设置
        SettingItem resMirror = new SettingItem();
        resMirror.title = getString(2131886665);
        resMirror.value = "r";
        resMirror.type = SettingItemView.ItemType.TYPE_TEXT;
        resMirror.spacing = ResUtils.getDimen(2131165528);
        resMirror.iconRes = 2131231160;
        items.put("setting_mirror_resolution", resMirror);

        // 最大帧率
        SettingItem fpsMirror = new SettingItem();
        fpsMirror.title = getString(2131886660);
        fpsMirror.value = "fps";
        fpsMirror.type = SettingItemView.ItemType.TYPE_TEXT;
        fpsMirror.spacing = ResUtils.getDimen(2131165528);
        fpsMirror.iconRes = 2131231160;
        items.put("setting_max_frame_rate", fpsMirror);

        // 强制旋转
        SettingItem forcedMirrorRotation = new SettingItem();
        forcedMirrorRotation.title = getString(2131886658);
        forcedMirrorRotation.value = "max f";
        forcedMirrorRotation.type = SettingItemView.ItemType.TYPE_TEXT;
        forcedMirrorRotation.spacing = ResUtils.getDimen(2131165775);
        forcedMirrorRotation.iconRes = 2131231157;
        items.put("setting_forced_mirror_rotation", forcedMirrorRotation);
    }

    public void initView() {
        container = findViewById(R.id.container);

        // One LayoutParams object is shared by every row added in the loop; its width is the sum
        // of two dimensions and its height is a fixed row height.
        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(ResUtils.getDimen(2131165531) + ResUtils.getDimen(2131165687), ResUtils.getDimen(2131165533));
        itemLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        for (SettingItem item: items.values()) {
            SettingItemView itemView = new SettingItemView(this, item);
            itemView.setOnClickListener(this);
            container.addView(itemView, itemLayoutParams);

            // A spacing of zero or less adds no gap view.
            if (item.spacing > 0) {
                LinearLayout.LayoutParams spacingParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, item.spacing);
                View spacingView = new View(this);
                container.addView(spacingView, spacingParams);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A view without a tag yields the string "null", which matches no title, so openDetail
        // does nothing.
        String str = String.valueOf(v.getTag());
        openDetail(str);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492902);
        initItems();
        initView();
    }

    /**
     * Checks the tag against the row titles in order and starts DeviceActivity only for the first
     * match; a tag equal to the resolution row's title sends type 3, and an unmatched tag starts
     * nothing.
     */
    public void openDetail(String tag) {
        if (tag.equals(getString(2131886663))) {
            Intent intent = new Intent();
            intent.setClass(MirrorSettingActivity.this, DeviceActivity.class);
            intent.putExtra("type", 5);
            startActivity(intent);
        } else if (tag.equals(getString(2131886665))) {
            Intent intent = new Intent();
            intent.setClass(MirrorSettingActivity.this, DeviceActivity.class);
            intent.putExtra("type", 3);
            startActivity(intent);
        } else if (tag.equals(getString(2131886660))) {
            Intent intent = new Intent();
            intent.setClass(MirrorSettingActivity.this, DeviceActivity.class);
            intent.putExtra("type", 6);
            startActivity(intent);
        } else if (tag.equals(getString(2131886658))) {
            Intent intent = new Intent();
            intent.setClass(MirrorSettingActivity.this, DeviceActivity.class);
            intent.putExtra("type", 9);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        // The null check keeps a second call from throwing once the map has been cleared and
        // dropped.
        if (items != null) {
            items.clear();
            items = null;
        }

        super.onDestroy();
    }
}
