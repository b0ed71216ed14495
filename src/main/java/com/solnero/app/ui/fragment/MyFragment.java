/*
 * Fragment whose view wires four taps. A scan icon calls the inherited startQrScan, and three
 * other views each open their own activity: personal data, verification login and settings. It
 * keeps only view references and adds nothing to its parent's cast flow.
 */
package com.solnero.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solnero.app.ui.activity.me.PersonalDataActivity;
import com.solnero.app.ui.activity.me.SettingActivity;
import com.solnero.app.ui.activity.me.VirificationLoginActivity;

public class MyFragment extends CastFragment {
    private ImageView scanView;
    private ImageView avatarView;
    private TextView verifyText;
    private RelativeLayout settingsLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(2131492918, container, false);
        scanView = view.findViewById(2131296792);
        // The scan result is handled by CastFragment.onActivityResult, which connects to the
        // scanned sink when it is secure.
        scanView.setOnClickListener(view1 -> startQrScan());

        avatarView = view.findViewById(2131296585);
        verifyText = view.findViewById(2131296697);

        // These three activities are opened with plain startActivity, so no result comes back to
        // this fragment.
        avatarView.setOnClickListener(view1 -> {
            Intent intent = new Intent(getActivity(), PersonalDataActivity.class);
            startActivity(intent);
        });

        verifyText.setOnClickListener(view1 -> {
            Intent intent = new Intent(getActivity(), VirificationLoginActivity.class);
            startActivity(intent);
        });

        settingsLayout = view.findViewById(2131296967);
        settingsLayout.setOnClickListener(view1 -> {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);
        });

        return view;
    }

}
