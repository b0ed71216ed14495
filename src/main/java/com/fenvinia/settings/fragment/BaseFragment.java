/*
 * Base for fragments that supply a layout id and two setup hooks. The layout is inflated in
 * onCreateView; once the view exists, initViews runs before initData, so data setup can use the
 * views found in initViews.
 */
package com.fenvinia.settings.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenvinia.settings.utils.ResUtils;

public abstract class BaseFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), getLayoutId(), null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initData();
    }

    public int getDimen(int resId) {
        return ResUtils.getDimen(resId);
    }

    public abstract int getLayoutId();

    public abstract void initData();

    public abstract void initViews();
}
