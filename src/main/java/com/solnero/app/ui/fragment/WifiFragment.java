/*
 * Fragment that lists cast receivers found on the local network and switches its layout among the
 * WifiState modes. The device list is built from SinkManager's sink list. A row tap goes to the
 * inherited connectToSink, and the row for the current sink shows a spinner instead of its icon.
 * Local broadcasts, registered in onResume and unregistered in onPause, report network loss, cast
 * stop and sink updates. Most of them end in refreshUi, which picks DISCONNECT while ScreenService
 * runs, SEARCHING for an empty list and LISTING otherwise. A delayed check shows the not-found
 * view if no sink appears within 30000 ms of entering SEARCHING.
 */
package com.solnero.app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solnero.app.R;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvinia.app.ScreenService;
import com.fenvinia.settings.Setting;
import com.fenvinia.sink.Sink;
import com.fenvinia.sink.SinkManager;
import com.fenvinia.util.DeviceUtils;
import com.solnero.app.util.CastEvents;
import com.solnero.app.ui.activity.CastCodeActivity;

import java.util.List;

/**
 * API level 21 is required because the inherited connectToSink, called on each row tap, carries
 * the same restriction.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class WifiFragment extends CastFragment {
    private static final String TAG = "WifiFragment";
    private RelativeLayout scanningLayout;
    private LinearLayout listLayout;
    private TextView listHintText;
    private RelativeLayout notFoundLayout;
    private LinearLayout searchLayout;
    private TextView ipText;
    private TextView ssidText;
    private TextView connectedNameText;
    /**
     * The dialog fields are shared by showGuideDialog and showStopDialog, and each call replaces
     * all three.
     */
    private AlertDialog dialog = null;
    private RelativeLayout searchHintLayout;
    private AlertDialog.Builder dialogBuilder = null;
    private View dialogView;
    private ListView deviceList;
    private DeviceAdapter deviceAdapter;
    private LottieAnimationView loadingAnimation;
    private LinearLayout disconnectLayout;
    /**
     * Acts only when the sink list is still empty. It then shows the not-found view and hides the
     * search hint, leaving the other views as SEARCHING set them.
     */
    private final Runnable notFoundCheck = () -> {
        if (SinkManager.getInstance().getSinks().size() == 0) {
            notFoundLayout.setVisibility(View.VISIBLE);
            searchHintLayout.setVisibility(View.GONE);
        }
    };
    /**
     * Layout modes applied by updateUi. refreshUi chooses among SEARCHING, LISTING and DISCONNECT.
     */
    private enum WifiState {
        SEARCHING, NOT_FOUND, LISTING, DISCONNECT
    }
    /**
     * All view fields must be assigned here, because onResume, which runs afterwards, uses
     * deviceAdapter and the layouts.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()   ");
        View view = inflater.inflate(2131492919, container, false);
        ImageView searchView = view.findViewById(2131296594);
        searchView.setOnClickListener(v -> startQrScan());
        ipText = view.findViewById(2131297093);
        ssidText = view.findViewById(2131297091);
        TextView codeText = view.findViewById(2131297090);
        // The cast code from Setting is formatted into a string resource each time the view is
        // created.
        codeText.setText(getString(2131886482, Setting.get().getCastCode()));
        connectedNameText = view.findViewById(2131297044);
        scanningLayout = view.findViewById(2131297051);
        listLayout = view.findViewById(2131296590);
        listHintText = view.findViewById(2131296593);
        TextView refreshView = view.findViewById(2131297118);
        // Refresh only re-enters SEARCHING, which restarts the 30000 ms check. It does not clear
        // the sink list.
        refreshView.setOnClickListener(view1 -> {
            updateUi(WifiState.SEARCHING);
        });
        View secureLayout = view.findViewById(2131296599);
        int orientation = getResources().getConfiguration().orientation;
        // In any orientation other than portrait, the secure section is removed.
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            secureLayout.setVisibility(View.GONE);
        }

        listHintText.setOnClickListener(v -> Toast.makeText(context, 2131886608, Toast.LENGTH_SHORT).show());
        deviceList = view.findViewById(2131296611);
        searchHintLayout = view.findViewById(2131296597);
        notFoundLayout = view.findViewById(2131296596);
        searchLayout = view.findViewById(2131296600);
        disconnectLayout = view.findViewById(2131296591);
        loadingAnimation = view.findViewById(2131296347);
        Button disconnectBtn = view.findViewById(2131296399);
        disconnectBtn.setOnClickListener(view12 -> {
            showStopDialog();
        });
        CardView scanCardView = view.findViewById(2131296441);
        CardView codeCardView = view.findViewById(2131296440);
        scanCardView.setOnClickListener(view1 -> startQrScan());
        codeCardView.setOnClickListener(view13 -> startActivity(new Intent(context, CastCodeActivity.class)));
        // Must run after deviceList is assigned above.
        setupDeviceList();
        return view;
    }

    /**
     * The adapter renders the list getSinks returned at setup, while a click looks up getSinks()
     * again by the same position. The two lists must agree for a tap to reach the row's sink.
     */
    private void setupDeviceList() {
        deviceAdapter = new DeviceAdapter(context, SinkManager.getInstance().getSinks());
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick()     position = [" + position + "], id = [" + id + "]");
                // The list redraws on a later layout pass, after connectToSink has made the tapped
                // sink current, so that row then shows its spinner.
                deviceAdapter.notifyDataSetChanged();
                connectToSink(SinkManager.getInstance().getSinks().get(position));
            }
        });
    }
    /**
     * Clearing the current sink means no row host matches any more, so each spinner turns back
     * into an icon on redraw.
     */
    @Override
    public void onConnectFailed() {
        SinkManager.getInstance().setCurrent(null);
        deviceAdapter.notifyDataSetChanged();
    }
    /**
     * Row views cached in each recycled row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    private static class ViewHolder {
        TextView titleText;
        ImageView iconView;
        ContentLoadingProgressBar progressBar;
    }

    public class DeviceAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        List<Sink> sinks;
        public DeviceAdapter(Context context, List<Sink> sinks) {
            this.context = context;
            this.sinks = sinks;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return sinks.size();
        }
        @Override
        public Object getItem(int position) {
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(2131492920, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.titleText = convertView.findViewById(2131296612);
                viewHolder.iconView = convertView.findViewById(2131296592);
                viewHolder.progressBar = convertView.findViewById(2131296888);
                viewHolder.progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(WifiFragment.this.context, 2131099718), PorterDuff.Mode.MULTIPLY);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            viewHolder.titleText.setText(sinks.get(position).getName());
            if (SinkManager.getInstance().getCurrent() != null && sinks.get(position).getHost().equals(SinkManager.getInstance().getCurrent().getHost())) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressBar.show();
                viewHolder.iconView.setVisibility(View.GONE);
            } else {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.progressBar.hide();
                viewHolder.iconView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Builds a dialog the user cannot cancel. One button only dismisses it; the other also swaps
     * the search layout for the disconnect layout.
     */
    private void showGuideDialog() {
        dialogBuilder = new AlertDialog.Builder(context);
        dialogView = getActivity().getLayoutInflater().inflate(2131493008, null, false);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.create();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        dialogView.findViewById(2131296464).setOnClickListener(listener);
        dialogView.findViewById(2131296467).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout.setVisibility(View.GONE);
                disconnectLayout.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reads the IP address and SSID again on each call, so the text follows the latest network
     * state.
     */
    private void updateInfoText() {
        ipText.setText(getString(2131886228, DeviceUtils.getIpAddress(context)));
        ssidText.setText(getString(2131886391, DeviceUtils.getSsid()));
    }
    // Register observers

    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        // Handles the registered actions. wifi.lost empties the sink list, so refreshUi then picks
        // SEARCHING unless a cast is running. A cast stop shows an event, refreshes and redraws
        // rows. wifi.conn.ok only updates the network text. update.sink redraws and refreshes only
        // once the adapter exists. Actions without a case, such as qr.sink, do nothing.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive() called with: " + " intent = [" + intent + "]");
            String s = intent.getAction();
            switch (s) {
                case "wifi.lost":
                    SinkManager.getInstance().getSinks().clear();
                    updateInfoText();
                    refreshUi();
                    break;
                case "action.cast.STOPPED":
                    CastEvents.showEvent(CastEvents.EVENT_CAST_STOPPED, getActivity());
                    refreshUi();
                    if (deviceAdapter != null) {
                        deviceAdapter.notifyDataSetChanged();
                    }
                    break;
                case "wifi.conn.ok":
                    updateInfoText();
                    break;
                case "update.sink":
                    if (deviceAdapter != null) {
                        deviceAdapter.notifyDataSetChanged();
                        refreshUi();
                    }
                    break;
            }
        }
    };
    /**
     * Paired with the unregister in onPause. Because registration happens on each onResume, the
     * receiver is never registered twice at once.
     */
    private void registerStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("wifi.conn.ok");
        filter.addAction("wifi.lost");
        filter.addAction("update.sink");
        filter.addAction("qr.sink");
        filter.addAction("action.cast.STOPPED");
        LocalBroadcastManager.getInstance(context).registerReceiver(statusReceiver, filter);
    }

    /**
     * Builds a stop dialog the user cannot cancel. The title names the current sink when one
     * exists; otherwise the layout's own text stays. Confirming stops ScreenService and redraws
     * the layout from the new state.
     */
    private void showStopDialog() {
        dialogBuilder = new AlertDialog.Builder(context);
        dialogView = getActivity().getLayoutInflater().inflate(2131492967, null, false);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.create();
        TextView titleView = dialogView.findViewById(R.id.title);
        if (SinkManager.getInstance().getCurrent() != null) {
            titleView.setText(getString(2131886166, SinkManager.getInstance().getCurrent().getName()));
        }
        dialogView.findViewById(2131297172).setOnClickListener(view -> dialog.dismiss());
        dialogView.findViewById(2131297174).setOnClickListener(view -> {
            dialog.dismiss();
            ScreenService.stop(context);
            refreshUi();
        });
        dialog.show();
    }
    /**
     * Example: with no cast running and three sinks, this picks LISTING; with an empty list, it
     * picks SEARCHING. While a cast runs, DISCONNECT wins whatever the list holds.
     */
    private void refreshUi() {
        if (ScreenService.isRunning(context)) {
            if (SinkManager.getInstance().getCurrent() != null) {
                // The connected name is updated only when a current sink exists; otherwise the
                // previous text stays.
                connectedNameText.setText(getString(2131886187, SinkManager.getInstance().getCurrent().getName()));
            }
            updateUi(WifiState.DISCONNECT);
        } else {
            if (SinkManager.getInstance().getSinks().size() == 0) {
                updateUi(WifiState.SEARCHING);
            } else {
                updateUi(WifiState.LISTING);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() ");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause() ");
        // Broadcasts that arrive while paused are missed, and onResume makes up for them by
        // reading the state again.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(statusReceiver);
    }
    /**
     * The receiver is registered before refreshUi, so broadcasts from this point on are caught,
     * while the rows and layout are rebuilt from the state read at resume.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume() ");
        super.onResume();
        updateInfoText();
        registerStatusReceiver();
        deviceAdapter.notifyDataSetChanged();
        refreshUi();
    }

    /**
     * Each mode sets only some views. LISTING leaves the not-found view and the search hint as
     * they were, and DISCONNECT changes only the search layout, the disconnect layout and the
     * animation.
     */
    private void updateUi(WifiState st) {
        Log.d(TAG, "doUpdateUI()  with: st = [" + st.toString() + "]");
        switch (st) {
            case SEARCHING:
                disconnectLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                scanningLayout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.GONE);
                searchHintLayout.setVisibility(View.VISIBLE);
                listHintText.setVisibility(View.GONE);
                // Each entry into SEARCHING replaces any pending check with a new one. The check
                // looks only at the list size, not at the current state, so it fires 30000 ms later
                // even if the state has changed.
                handler.removeCallbacks(notFoundCheck);
                handler.postDelayed(notFoundCheck, 30000);
                break;
            case NOT_FOUND:
                disconnectLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                scanningLayout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.VISIBLE);
                searchHintLayout.setVisibility(View.GONE);
                listHintText.setVisibility(View.GONE);
                break;
            case LISTING:
                disconnectLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                scanningLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                listHintText.setVisibility(View.VISIBLE);
                break;
            case DISCONNECT:
                searchLayout.setVisibility(View.GONE);
                disconnectLayout.setVisibility(View.VISIBLE);
                // The loading animation is shown only in portrait.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    loadingAnimation.setVisibility(View.VISIBLE);
                } else {
                    loadingAnimation.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * refreshUi reads ScreenService's state at this moment. The service is started only later, in
     * handleRecordScreenResult, once capture is granted.
     */
    @Override
    public void onCastAccepted() {
        refreshUi();
    }
}
