/*
 * A single-choice list screen whose content depends on the integer "type" intent extra. onCreate
 * binds the title, hint and description views, then one setup method builds a FocusListView, adds
 * it to the main content layout and fills it from a string-array resource. Most setups mark the
 * current choice by prefixing one entry with a bracketed resource string and pass that position as
 * the first selection. Current values are read through getInfo, whose field nothing in this class
 * assigns, so each setup takes its no-info branch. Clicking any entry closes the screen.
 */
package com.fenvinia.settings.app;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenvinia.R;

import com.fenvinia.settings.model.SettingInfo;
import com.fenvinia.settings.utils.ToastHelper;
import com.fenvinia.settings.view.FocusListView;

public class DeviceActivity extends FragmentActivity {
    /**
     * Copy of the "type" extra; 1, 2, 8 and any unlisted value leave the screen without a list.
     */
    private int type;

    private TextView titleView, hintView, descView;
    private SettingInfo info;
    private FocusListView<String> listView;

    /**
     * Marks and selects the entry at info.index, or entry 0 without info; an index outside the
     * string array throws ArrayIndexOutOfBoundsException.
     */
    private void setupKeyOptions() {
        titleView.setText(2131886671);

        listView = new FocusListView<String>(this) {
            @Override
            public void bindView(TextView textView, int position, String s) {
                textView.setText(s);
            }

            @Override
            public void onItemClick(int position, String s) {
                if (getInfo() != null && getInfo().index == position) {
                    finish();
                } else {
                    finish();
                }
            }

            @Override
            public void onItemSelected(int position, String s) {

            }
        };
        LinearLayout mainView = findViewById(R.id.main_content);
        mainView.addView(listView);

        String[] itemArr = getResources().getStringArray(2130903063);
        int defaultValue = 0;
        if (getInfo() != null) {
            defaultValue = getInfo().index;
        }
        // For index 2, the third entry becomes "(" + marker string + ")" + its old text, and
        // setData then selects that same position.
        itemArr[defaultValue] = "(" + getString(2131886229) + ")" + itemArr[defaultValue];
        listView.setData(itemArr, defaultValue);
    }

    /**
     * The marker always goes on entry 0; info.level is only compared in the click handler.
     */
    private void setupScreenOptions() {
        titleView.setText(2131886663);
        descView.setText(2131886664);

        listView = new FocusListView<String>(this) {
            @Override
            public void bindView(TextView textView, int position, String s) {
                textView.setText(s);
            }

            @Override
            public void onItemClick(int position, String s) {
                if (getInfo() != null && getInfo().level == position) {
                    finish();
                } else {
                    finish();
                }
            }

            @Override
            public void onItemSelected(int position, String s) {

            }
        };
        LinearLayout mainView = findViewById(R.id.main_content);
        mainView.addView(listView);

        String[] itemArr = getResources().getStringArray(2130903064);
        int defaultValue = 0;
        itemArr[defaultValue] = "(" + getString(2131886229) + ")" + itemArr[defaultValue];
        listView.setData(itemArr, defaultValue);
    }

    /**
     * Looks for the entry equal to info.message, or to a default string resource when there is no
     * info, and marks and selects it.
     */
    private void setupEnumOptions() {
        titleView.setText(2131886648);
        descView.setText(2131886666);
        final String[] itemArr = getResources().getStringArray(2130903042);
        int defaultValue = 0;
        String def = getString(2131886153);
        if (null != getInfo()) {
            def = getInfo().message;
        }

        listView = new FocusListView<String>(this) {
            @Override
            public void bindView(TextView textView, int position, String s) {
                textView.setText(s);
            }

            @Override
            public void onItemClick(int position, String s) {
                if (s.equals(itemArr[position].replace("(" + getString(2131886229) + ")", ""))) {
                    finish();
                } else {
                    finish();
                }
            }

            @Override
            public void onItemSelected(int position, String s) {

            }
        };
        LinearLayout mainView = findViewById(R.id.main_content);
        mainView.addView(listView);

        int selPos = 0;
        int curPos = -1;
        for (int i = 0; i < itemArr.length; i++) {
            // There is no break, so the last exact match wins when entries repeat.
            if (def.equals(itemArr[i])) {
                curPos = i;
                selPos = i;
            }
        }

        if (curPos == -1) {
            // When nothing matches, entry 1 gets the marker while the selection stays at 0, which
            // needs at least two entries.
            itemArr[1] = "(" + getString(2131886229) + ")" + itemArr[1];
        } else {
            itemArr[curPos] = "(" + getString(2131886229) + ")" + itemArr[curPos];
        }
        listView.setData(itemArr, selPos);
    }

    /**
     * Entry 0 stands for enabled and entry 1 for disabled: enabled gives 1, flipped to 0, while
     * disabled or no info gives 0, flipped to 1.
     */
    private void setupToggleOptions() {
        titleView.setText(2131886656);

        listView = new FocusListView<String>(this) {
            @Override
            public void bindView(TextView textView, int position, String s) {
                textView.setText(s);
            }

            @Override
            public void onItemClick(int position, String s) {
                finish();
            }

            @Override
            public void onItemSelected(int position, String s) {

            }
        };
        LinearLayout mainView = findViewById(R.id.main_content);
        mainView.addView(listView);

        String[] itemArr = getResources().getStringArray(2130903065);
        int defaultValue = 0;
        if (getInfo() != null) {
            defaultValue = getInfo().enabled ? 1 : 0;
        }
        defaultValue = defaultValue == 0 ? 1 : 0;
        itemArr[defaultValue] = "(" + getString(2131886229) + ")" + itemArr[defaultValue];
        listView.setData(itemArr, defaultValue);
    }

    private void setupFpsOptions() {
        titleView.setText(2131886660);
        descView.setText(2131886661);

        listView = new FocusListView<String>(this) {
            @Override
            public void bindView(TextView textView, int position, String s) {
                textView.setText(s);
            }

            @Override
            public void onItemClick(int position, String s) {
                finish();
            }

            @Override
            public void onItemSelected(int position, String s) {

            }
        };
        LinearLayout mainView = findViewById(R.id.main_content);
        mainView.addView(listView);

        String[] itemArr = getResources().getStringArray(2130903041);
        int defaultValue = 0;
        int retryCount = 30;// 默认是30次
        if (getInfo() != null) {
            retryCount = getInfo().retryCount;
        }
        // A count of 0 marks entry 0 on the first pass; if no entry matches, none is marked and
        // entry 0 is selected.
        for (int i = 0; i < itemArr.length; i++) {
            if (retryCount == 0) {
                defaultValue = 0;
                itemArr[defaultValue] = "(" + getString(2131886229) + ")" + itemArr[defaultValue];
                break;
            }
            // Substring test: the first entry whose text contains the count in decimal wins, so a
            // count of 3 would also match an entry reading 30 if it comes first.
            if (itemArr[i].contains(retryCount + "")) {
                defaultValue = i;
                itemArr[defaultValue] = "(" + getString(2131886229) + ")" + itemArr[defaultValue];
                break; // 匹配上了就不往下比较了
            }
        }
        listView.setData(itemArr, defaultValue);
    }

    private void setupBitrateOptions() {
        titleView.setText(2131886658);
        descView.setText(2131886659);

        listView = new FocusListView<String>(this) {
            @Override
            public void bindView(TextView textView, int position, String s) {
                textView.setText(s);
            }

            @Override
            public void onItemClick(int position, String s) {
                finish();
            }

            @Override
            public void onItemSelected(int position, String s) {

            }
        };
        LinearLayout mainView = findViewById(R.id.main_content);
        mainView.addView(listView);

        String[] itemArr = getResources().getStringArray(2130903053);
        // The state value is the array index; without info it is MODE_NONE, which is 0, and a
        // state past the end of the array throws.
        int defaultValue = SettingInfo.MODE_NONE;
        if (getInfo() != null) {
            defaultValue = getInfo().state;
        }

        itemArr[defaultValue] = "(" + getString(2131886229) + ")" + itemArr[defaultValue];
        listView.setData(itemArr, defaultValue);
    }

    /**
     * Two fixed entries built from string resources; as the highlight moves, the hint shows the
     * text of entry 0 or entry 1.
     */
    private void setupAcceptOptions() {
        titleView = findViewById(R.id.title);
        titleView.setText(2131886392);

        listView = new FocusListView<String>(this) {
            @Override
            public void onItemSelected(int position, String data) {
                switch (position) {
                    case 0:
                        hintView.setText(2131886501);
                        break;
                    case 1:
                        hintView.setText(2131886176);
                        break;
                }
            }

            @Override
            public void bindView(TextView textView, int position, String s) {
                textView.setText(s);
            }

            @Override
            public void onItemClick(int position, String s) {
                // Entry 1 closes quietly; any other entry shows a toast first.
                if (1 == position) {
                    finish();
                } else {
                    ToastHelper.showToast(2131886621);
                    finish();
                }
            }
        };
        LinearLayout mainView = findViewById(R.id.main_content);
        mainView.addView(listView);

        // Unlike the other setups, no entry gets the marker prefix.
        listView.setDataArr(new String[]{getResources().getString(2131886501),
                getResources().getString(2131886176)});
    }

    private SettingInfo getInfo() {
        return info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492943);

        // Views are bound before the switch because every setup writes the title, and several also
        // write the description or hint.
        titleView = findViewById(R.id.title);
        hintView = findViewById(R.id.hint);
        descView = findViewById(R.id.desc);

        // A missing extra yields 0, which no case handles.
        type = getIntent().getIntExtra("type", 0);
        switch (type) {
            case 1:
            case 2:
                break;
            case 3:
                setupEnumOptions();
                break;
            case 4:
                setupToggleOptions();
                break;
            case 5:
                setupScreenOptions();
                break;
            case 6:
                setupFpsOptions();
                break;
            case 7:
                setupAcceptOptions();
                break;
            case 8:
                break;
            case 9:
                setupBitrateOptions();
                break;
            case 10:
                setupKeyOptions();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onSetupFinished() {

    }
}
