package com.fenvinia.settings.bean;

import com.fenvinia.settings.view.SettingItemView;

/**
 * One row of a settings screen: what it shows, how it reacts, and the view made for it.
 */
public class SettingItem {
    public String title;
    public String value;
    public SettingItemView.ItemType type = SettingItemView.ItemType.TYPE_TEXT;
    // Height in pixels of the gap added below the row; 0 adds none
    public int spacing;
    public int iconRes;
    // The two values an option row switches between
    public String option1;
    public String option2;
    public SettingItemView.OnSelectListener listener;
    public boolean showArrow;
    public SettingItemView view;
}
