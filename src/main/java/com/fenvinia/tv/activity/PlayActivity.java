/*
 * Plays video full screen through IjkVideoView. It takes a path extra or a data URI from the
 * launching intent, starts playback at once, and closes itself when playback completes or fails.
 * Remote keys are sent to CommandServer as command events, the menu key toggles the on-screen
 * controls, and the options menu switches quality, aspect ratio, render type, vertical display or
 * a track-info drawer. It also acts as TrackHost for TrackInfoFragment by passing track calls to
 * the video view. onStop either moves playback to the background or tears the player down,
 * depending on whether the user confirmed an exit.
 */
package com.fenvinia.tv.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvinia.R;
import com.fenvinia.net.CommandServer;
import com.fenvinia.sink.MessageType;
import com.fenvinia.tv.fragment.TrackInfoFragment;
import com.fenvinia.tv.media.AndroidMediaController;
import com.fenvinia.tv.media.IjkVideoView;
import com.fenvinia.tv.media.VideoQuality;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class PlayActivity extends AppCompatActivity implements TrackInfoFragment.TrackHost, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener {
    private static final String TAG = "PlayActivity";

    private Uri videoUri;
    private String videoPath;

    private DrawerLayout drawerLayout;
    private ViewGroup drawerContent;
    private FrameLayout overlayContainer;

    private TextView titleView;
    private AndroidMediaController mediaController;

    private IjkVideoView videoView;
    private TableLayout infoTable;
    /**
     * Set only by a confirmed back press. onStop reads it so that an exit made by the user
     * releases the player instead of entering background play.
     */
    private boolean finishing;
    /**
     * Time of the last back press that showed the hint. With zero, the first press always shows
     * the hint.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        // Two presses within two seconds exit. A press at 10000 ms shows the hint and stores
        // 10000; a press at 11500 sees a gap of 1500, which is not over 2000, so it finishes. A
        // press at 12500 would instead show the hint again and restart the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finishing = true;
            finish();
        }
    }

    /**
     * Stops and releases the player and ends background play, in the same order as the release
     * branch of onStop, then closes the activity. Both completion and error come here.
     */
    public void stopPlayback() {
        videoView.stopPlayback();
        videoView.release(true);
        videoView.stopBackgroundPlay();
        finish();
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        Log.d(TAG, "onCompletion() called with: mp = [" + mp + "]");
        stopPlayback();
    }
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onError() called with: mp = [" + mp + "], what = [" + what + "], extra = [" + extra + "]");
        stopPlayback();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijk_context);

        // The screen stays on while this activity plays; onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        videoPath = getIntent().getStringExtra("videoPath");
        videoUri = getIntent().getData();
        titleView = findViewById(R.id.title);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerContent = findViewById(R.id.drawer_content);
        drawerLayout.setScrimColor(Color.TRANSPARENT);

        // The native libraries are loaded before the video view gets its data source. The
        // profiling begun here is ended in onStop.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        videoView = findViewById(R.id.video_view);
        mediaController = new AndroidMediaController(this);
        videoView.setMediaController(mediaController);
        // When the intent lacks swDecode, it defaults to false.
        videoView.setDecode(getIntent().getBooleanExtra("swDecode", false));
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        // A path extra takes priority over the intent's data URI. With neither, the activity
        // finishes without starting playback.
        if (videoPath != null) {
            videoView.setVideoPath(videoPath);
        } else if (videoUri != null) {
            videoView.setVideoURI(videoUri);
        } else {
            Log.e(TAG, "Null Data Source\n");
            finish();
            return;
        }
        videoView.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_player, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy() called");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown() called with: keyCode = [" + keyCode + "], event = [" + event + "]");
        // Only key-down actions are handled here; any other action goes straight to the base
        // handler.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                //设置键
                videoView.toggleMediaControls();
                return true;
            }
            // Back sends the escape command, then keeps its default back handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                CommandServer.getInstance().onCommandEvent(MessageType.esc_key);
                //返回键
                return super.onKeyDown(keyCode, event);
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_ESCAPE: {
                    CommandServer.getInstance().onCommandEvent(MessageType.esc_key);
                    //返回键
                    return super.onKeyDown(keyCode, event);
                }
                // Center is consumed after sending ok, so the base handler never sees it.
                case KeyEvent.KEYCODE_DPAD_CENTER: {
                    CommandServer.getInstance().onCommandEvent(MessageType.ok_key);
                    return true;
                }
                // Right and down send the right command but still fall through to the base
                // handler. Left and up send the left command and are consumed.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    CommandServer.getInstance().onCommandEvent(MessageType.right_key);
                    break;
                }

                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_UP: {
                    CommandServer.getInstance().onCommandEvent(MessageType.left_key);
                    return true;
                }
                default:
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each toggle returns the new mode. Its display name goes into the title view, which the
        // media controller then shows.
        if (id == R.id.action_video_quality) {
            String viewWayName = VideoQuality.getName(this, videoView.toggleVideoQuality());
            titleView.setText(viewWayName);
            mediaController.showView(titleView);
            return true;
        }

        if (id == R.id.action_aspect_ratio) {
            String viewWayName = IjkVideoView.getAspectRatioName(this, videoView.toggleAspectRatio());
            titleView.setText(viewWayName);
            mediaController.showView(titleView);
            return true;
        }

        if (id == R.id.action_render_type) {
            String viewWayName = IjkVideoView.getRenderName(this, videoView.toggleRenderType());
            titleView.setText(viewWayName);
            mediaController.showView(titleView);
            return true;
        }

        // The vertical-show and info actions fall through to the base handler after acting.
        if (id == R.id.action_vertical_show) {
            videoView.toggleVerticalShow();
        } else if (id == R.id.action_show_info) {
            // The drawer works as a toggle. When it is open, its fragment is removed before it
            // closes; otherwise a new TrackInfoFragment replaces whatever the container holds
            // before it opens.
            if (drawerLayout.isDrawerOpen(drawerContent)) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.drawer_content);
                if (fragment != null) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(fragment);
                    transaction.commit();
                }
                drawerLayout.closeDrawer(drawerContent);
            } else {
                TrackInfoFragment trackFragment = TrackInfoFragment.newInstance();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.drawer_content, trackFragment);
                transaction.commit();
                drawerLayout.openDrawer(drawerContent);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop() called");
        super.onStop();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Background play is entered only when no confirmed back press set finishing and the view
        // reports background play enabled. Otherwise the player is stopped and released.
        if (!finishing && videoView.isBackgroundPlayEnabled()) {
            videoView.enterBackground();
        } else {
            videoView.stopPlayback();
            videoView.release(true);
            videoView.stopBackgroundPlay();
        }

        IjkMediaPlayer.native_profileEnd();
    }

    public static void start(Context context, String Path, String title) {
        Intent intent = createIntent(context, Path,title);
        context.startActivity(intent);
    }

    /**
     * Puts videoPath and videoTitle as extras, of which onCreate reads only videoPath. NEW_TASK
     * lets a context that is not an activity start the player, and SINGLE_TOP reuses an instance
     * already on top.
     */
    public static Intent createIntent(Context context, String Path, String title) {
        Intent intent = new Intent(context, PlayActivity.class);
        intent.putExtra("videoPath", Path);
        intent.putExtra("videoTitle", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static void startPlayback(Context context, String Path) {
        Log.d(TAG, "intentTo() called with:   videoPath = [" + Path + "]");
        // Starts playback with an empty title.
        Intent intent = createIntent(context, Path,"");
        context.startActivity(intent);
    }

    protected int getDuration()
    {
        // Returns -1 before the video view is bound; otherwise it returns the view's duration in
        // the view's own units.
        if (videoView == null) {
            return -1;
        } else {
            return videoView.getDuration();
        }
    }

    @Override
    public void selectTrack(int i) {
        videoView.selectTrack(i);
    }

    protected int getCurrentPosition()
    {
        // Returns -1 in the same unbound case as getDuration.
        if (videoView == null) {
            return -1;
        } else {
            return videoView.getCurrentPosition();
        }
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        // Returns null instead of an array while no video view is bound.
        if (videoView == null) {
            return null;
        } else {
            return videoView.getTrackInfo();
        }
    }

    @Override
    public void deselectTrack(int slectedIndex) {
        videoView.deselectTrack(slectedIndex);
    }

    @Override
    public int getSelectedTrack(int slectedIndex) {
        // Returns -1 while no video view is bound; otherwise it passes the index through to the
        // view.
        if (videoView == null) {
            return -1;
        } else {
            return videoView.getSelectedTrack(slectedIndex);
        }
    }
}
