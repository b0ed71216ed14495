package com.fenvinia.tv.media;

import android.content.Context;
import android.view.View;
import android.widget.MediaController;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The transport controls over the video. The activity's action bar, which holds its menu, shows and
 * hides with them; showView shows one more view (such as the name of a mode just chosen) for the
 * same time.
 */
public class AndroidMediaController extends MediaController {

    private static final int TIMEOUT_MS = 3000;
    private ActionBar actionBar;
    private View shownView;
    private final Runnable hideShownView = new Runnable() {
        @Override
        public void run() {
            shownView.setVisibility(View.GONE);
        }
    };

    /**
     * The action bar of an AppCompatActivity is hidden until the controls show.
     */
    public AndroidMediaController(Context context) {
        super(context);
        if (context instanceof AppCompatActivity) {
            actionBar = ((AppCompatActivity) context).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }

    @Override
    public void show(int timeout) {
        super.show(timeout);
        if (actionBar != null) {
            actionBar.show();
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public void showView(View view) {
        if (shownView != null) {
            shownView.removeCallbacks(hideShownView);
            if (shownView != view) {
                shownView.setVisibility(View.GONE);
            }
        }
        shownView = view;
        view.setVisibility(View.VISIBLE);
        view.postDelayed(hideShownView, TIMEOUT_MS);
    }
}
