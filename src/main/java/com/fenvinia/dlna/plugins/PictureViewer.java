package com.fenvinia.dlna.plugins;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.dortenia.mediacenter.plugins.imageloader.BitmapContentHandler;
import com.dortenia.mediacenter.plugins.renderplay.MediaRenderPlayerActivity;
import com.fenvinia.R;

import java.net.URL;

/**
 * The renderer's picture viewer (the PictureViewer intent, single-top): shows the picture sent,
 * loaded at most the screen's size, until a new one replaces it or Stop closes it.
 */
public class PictureViewer extends MediaRenderPlayerActivity {

    private ImageView pictureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_viewer);
        pictureView = findViewById(R.id.picture_view);
        onCallHandleURL(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        onCallHandleURL(intent);
    }

    /**
     * Loads the picture off the main thread; one that can't be loaded closes the viewer. A load
     * that ends after a newer picture was sent is dropped.
     */
    @Override
    protected void onHandleURLCompletion(final Uri uri) {
        final DisplayMetrics screen = getResources().getDisplayMetrics();
        new Thread() {
            @Override
            public void run() {
                Bitmap loaded = null;
                try {
                    loaded = new BitmapContentHandler(PictureViewer.this).createFromHttpURL(
                            new URL(uri.toString()), screen.widthPixels, screen.heightPixels, null);
                } catch (Exception e) {
                    logger.error("Picture not loaded: " + uri, e);
                }
                final Bitmap bitmap = loaded;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || !uri.equals(getCurrentURI())) {
                            return;
                        }
                        if (bitmap == null) {
                            finish();
                            return;
                        }
                        pictureView.setImageBitmap(bitmap);
                        onCallMediaPrepared();
                    }
                });
            }
        }.start();
    }

    /** The next picture of a list. */
    @Override
    protected void onCommandNewMedia() {
        onHandleURLCompletion(getCurrentURI());
    }

    @Override
    protected void onCommandStop() {
        finish();
    }

    @Override
    protected boolean onCommandHandleBefore(String command) {
        return true;
    }

    @Override
    protected void onCommandHandleAfter(String command) {
    }

    @Override
    protected boolean isMediaPlaying() {
        return pictureView.getDrawable() != null;
    }

    @Override
    protected void onCommandPlay() {
    }

    @Override
    protected void onCommandPause() {
    }

    @Override
    protected void onCommandSeek(int position) {
    }

    @Override
    protected void onCommandNext() {
    }

    @Override
    protected void onCommandPrevious() {
    }

    @Override
    protected int getMediaDuration() {
        return 0;
    }

    @Override
    protected int getMediaCurrentPosition() {
        return 0;
    }

    @Override
    protected boolean hasProgressUpdater() {
        return false;
    }
}
