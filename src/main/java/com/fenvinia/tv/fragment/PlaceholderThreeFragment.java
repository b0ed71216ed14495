/*
 * Placeholder fragment that inflates fragment_yingyong without attaching it to the container,
 * because the fragment manager adds the returned view. It holds no state and no logic.
 */
package com.fenvinia.tv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvinia.tv.R;

/**
 * A placeholder fragment containing a simple view.
 */
public class PlaceholderThreeFragment extends Fragment {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_yingyong, container, false);
        return rootView;
    }

}
