/*
 * Runs the shared control layer of a full-screen media player activity driven by broadcast
 * commands. handleURL builds a play list from an intent's media list, from a single or M3U URI, or
 * from a one-shot cache, then hands the chosen item to subclasses, which do the real playback
 * through the abstract onCommand* and media-query hooks. RendererCommandBroadCast turns incoming
 * control broadcasts into those hooks and list moves. The notice methods report state back as
 * player STATE broadcasts, but only in render mode and while the activity is not finishing.
 * PlayerCommandBroadCast closes this player when another component asks, and mPlayIndex, mPlayList
 * and mCurrentState are shared by all these paths.
 */
package com.dortenia.mediacenter.plugins.renderplay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.CollectionUtils;
import com.dortenia.mediacenter.common.util.ReflectionUtils;
import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object.TransformItem;
import com.dortenia.mediacenter.core.util.M3uDecoder;
import com.dortenia.mediacenter.core.util.TimeUtils;
import com.dortenia.mediacenter.dlna.dmp.model.MediaItem;
import com.dortenia.mediacenter.dlna.dmr.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 渲染播放基础类。
 */
public abstract class MediaRenderPlayerActivity extends Activity {

    /** 完成播放事件. */
    public static final String STOP_ACTION = "com.dortenia.internal.appservicecommand.stop";

    /**
     * Action that RendererCommandBroadCast listens for; the extra "command" selects the operation.
     */
    public static final String ACTION_COMMAND_CONTROL = "com.android.rockchip.mediashare.player.command";

    public static final int INVALID = -1;

    /**
     * Intent extra holding a serialized MediaClassType, read in onCreate and compared in
     * PlayerCommandBroadCast.
     */
    public static final String KEY_MEDIA_TYPE = "MEDIA_TYPE";

    /**
     * Extra carrying a creation timestamp on a Finish command; it is compared against mSystemTime.
     */
    public static final String KEY_SYS_TIME = "SYS_TIME";

    /**
     * Key and value pair tagging STOP_ACTION; a stop tagged with CMDFROM_DLNA is ignored by every
     * PlayerCommandBroadCast.
     */
    public static final String CMDFROM = "commandfrom";

    public static final String CMDFROM_DLNA = "dlna";

    /**
     * Values sent under the "mediastate" extra and kept in mCurrentState.
     */
    public static final String STATE_PLAYING = "PLAYING";

    public static final String STATE_STOPPED = "STOPPED";

    public static final String STATE_PAUSED_PLAYBACK = "PAUSED_PLAYBACK";

    public static final String STATE_TRANS = "TRANSITIONING";

    /**
     * Action that PlayerCommandBroadCast listens for alongside STOP_ACTION.
     */
    public static final String ACTION_COMMAND_FINISH = "com.dortenia.mediacenter.player.FINISH";

    /** Log. */
    protected static Log logger = LogFactory
        .getLog(MediaRenderPlayerActivity.class);

    /** 渲染播放命令状态池. */
    private RendererCommandBroadCast mCMDBroadCast;

    /**
     * Created on the thread that constructs the activity, normally the main thread. The list
     * rebuild, the progress ticks and the seek retries all run through it.
     */
    protected Handler mMainHandler = new Handler();

    // 当前播放的Uri
    private Uri mUri;

    // 当前播放的媒体
    private MediaItem mCurrentMedia;

    // 节目单中当前播放的条目索引
    private int mPlayIndex = 0;

    /**
     * Zero-based play list. handleURL replaces its whole contents; mPlayIndex points into it.
     */
    private List<MediaItem> mPlayList = new ArrayList<MediaItem>();

    private MediaClassType mMediaType;

    /**
     * True only when the launch intent says "isRenderPlay". While it is false, every notice method
     * drops its message.
     */
    private boolean isRenderPlayer = false;

    /** 当前播放列表播放方式 */
    private PlayMode mPlayMode;

    /** 系统时间. */
    private long mSystemTime = -1;

    /** 播放器当前状态. */
    private String mCurrentState;

    /** 接收完成播放广播. */
    private PlayerCommandBroadCast mFinishBroadCast;

    /** 媒体是否加载完成. */
    private boolean mIsPrepared = false;

    /** 初始化跳转位置. */
    private int mInitSeekPosition = -1;

    /**
     * 由子类实现设置当前播放器播放SeekTo位置等相关具体操作.
     * 
     * @param position 跳转偏移毫秒数
     */
    protected abstract void onCommandSeek(int position);

    /**
     * 由子类实现用于处理播放、暂停、下一首、上一首等操作之前各业务逻辑实现.
     * 
     * @param command 播放指令（包括：Stop, Play, Pause, Seek, Next, Previous, Finish, Exit,
     *            Transform, volumeajust）
     * @return True 可以继续处理该指令，False 不进行任何处理
     */
    protected abstract boolean onCommandHandleBefore(String command);

    /**
     * 由子类实现用于处理播放、暂停、下一首、上一首等操作之后各业务逻辑实现.
     * 
     * @param command 播放指令（包括：Stop, Play, Pause, Seek, Next, Previous, Finish, Exit）
     */
    protected abstract void onCommandHandleAfter(String command);

    /**
     * Consulted after Next or Previous fall back to the subclass, and by handleURL to skip
     * re-opening a URI that is already playing.
     */
    protected abstract boolean isMediaPlaying();

    /** 当停止播放时. */
    protected abstract void onCommandStop();

    /** 当播放时. */
    protected abstract void onCommandPlay();

    /** 当暂停时. */
    protected abstract void onCommandPause();

    /** 当播放下一首时. */
    protected abstract void onCommandNext();

    /** 当播放上一首时. */
    protected abstract void onCommandPrevious();

    /** 当转换播放URI时. */
    protected abstract void onCommandNewMedia();

    /** 当转码变化时. */
    protected void onCommandTransform(TransformItem tr) {}

    /** 显示播放出错. */
    protected void showError() {}

    /**
     * Expected in milliseconds; used both for the duration report and for REL_COUNT fractional
     * seeks.
     */
    protected abstract int getMediaDuration();

    protected abstract int getMediaCurrentPosition();

    /**
     * When true, doStart schedules the one-second position reporter.
     */
    protected abstract boolean hasProgressUpdater();

    /** 处理完成播放. */
    public void onCallMediaCompletion() {

        // Reported before any list logic runs, so observers see STOPPED even when the next item
        // starts right away.
        mCMDBroadCast.noticeStateChanged(STATE_STOPPED, "mediacomplete", "1");

        // Single mode ends the activity after one item, whatever the list holds.
        if (mPlayMode == PlayMode.Single) {
            finish();
            return;
        }

        int count = mPlayList.size();
        // Order stops at the end of the list. With three items, index 1 moves to 2, and index 2
        // finishes the activity.
        if (mPlayMode == PlayMode.Order) {
            if (mPlayIndex >= 0 && mPlayIndex < count - 1) // 允许播放下一首
                mPlayIndex++;
            else {
                // 没有剩余内容，则退出本界面
                finish();
                return;
            }
        }
        else if (mPlayMode == PlayMode.RepeatOne) {
            // 单曲循环播放，直接播放当前索引
        }
        else if (mPlayMode == PlayMode.RepeatAll) {
            // 循环播放
            if (mPlayIndex >= count - 1) // 播放到当前列表尾，重新播放第一条
            mPlayIndex = 0;
            else {
                mPlayIndex += 1;
            }
        }

        // Guards every mode against an index left out of range, for example by an empty list or by
        // a list that shrank.
        if ((mPlayIndex < 0) || (mPlayIndex >= count)) {
            finish();
            return;
        }

        mCurrentMedia = mPlayList.get(mPlayIndex);
        mUri = Uri.parse(mCurrentMedia.getResourceURL());
        // Resets the prepared flag and any pending seek before the subclass opens the new item.
        initNewMedia();

    }

    /**
     * 处理初始化完成事件.
     */
    public void onCallMediaPrepared() {

        // From here on, REL_TIME seeks are applied directly and doStart may report PLAYING.
        mIsPrepared = true;

        // 判断是否需要初始化位置
        if (mInitSeekPosition != -1) {
            // Replays a REL_TIME seek that arrived before the media could accept it; the value is
            // cleared so it applies only once.
            onCommandSeek(mInitSeekPosition);
            mInitSeekPosition = -1;
        }

        // 通知发送者媒体正在播放
        noticeMediaPlaying();
    }

    /**
     * 媒体消息处理接口.
     * 
     * @param intent 包含url信息
     */
    public void onCallHandleURL(Intent intent) {
        handleURL(intent);
    }

    /** 请求URI播放. */
    public void onCallURLChanged() {

        // Announces the change of track. CurrentTrack is one-based, matching the TRACK_NR seek
        // parser, which subtracts one; index 0 is sent as track 1.
        Intent seek = new Intent();
        seek.putExtra("command", "Seek");
        seek.putExtra("position", "TRACK_NR");
        seek.putExtra("realtime", "00:00:00");
        seek.putExtra("CurrentTrack", mPlayIndex + 1);
        seek.putExtra("CurrentURI", mUri.toString());
        seek.putExtra("mediastate", STATE_TRANS);
        mCurrentState = STATE_TRANS;
        mCMDBroadCast.noticeService(seek);
        // Sent straight to the app broadcast, so unlike noticeService it goes out even when not in
        // render mode.
        sendBroadcast(new Intent("com.dortenia.mediacenter.player.NEWURL",
            mUri));
    }

    /**
     * 得到当前自定义播放顺序.
     * 
     * @return 播放模式枚举
     */
    protected PlayMode getPlayMode() {
        SharedPreferences settings = PreferenceManager
            .getDefaultSharedPreferences(this);
        // With no stored value, the id of PlayMode.Order is used, so a fresh install plays the
        // list in order.
        int id = settings.getInt("MediaPlayMode", PlayMode.Order.getId());
        return PlayMode.getPlayModeById(id);
    }

    /**
     * 得到当前播放索引.
     * 
     * @return Index
     */
    public int getMediaPlayIndex() {
        return mPlayIndex;
    }

    /**
     * 得到当前播放的媒体项.
     * 
     * @return 当前媒体信息
     */
    public MediaItem getCurrentMediaItem() {
        return mCurrentMedia;
    }

    /**
     * 获取下一个媒体item.
     * 
     * @return MediaItem
     */
    public MediaItem getNextMediaItem() {
        int count = mPlayList.size();
        // Needs at least one item after the current one; with count 3, only indexes 0 and 1 return
        // an item.
        if (mPlayIndex >= 0 && mPlayIndex < count - 1) // 允许播放后续内容
            return mPlayList.get(mPlayIndex + 1);

        return null;

    }

    /**
     * 获取上一个媒体item.
     * 
     * @return MediaItem
     */
    public MediaItem getLastMediaItem() {
        int count = mPlayList.size();

        // Needs an item before the current one, so index 0 and an empty list both return null.
        if (mPlayIndex > 0 && mPlayIndex < count) // 允许播放前置内容
            return mPlayList.get(mPlayIndex - 1);

        return null;
    }

    /**
     * 设置当前播放顺序.
     * 
     * @param playMode 播放模式
     */
    protected void savePlayMode(PlayMode playMode) {

        // The in-memory mode changes at once; the stored copy is what getPlayMode returns on the
        // next non-render launch.
        mPlayMode = playMode;

        SharedPreferences settings = PreferenceManager
            .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("MediaPlayMode", playMode.getId());
        // commit writes synchronously on the calling thread and returns whether the write
        // succeeded.
        editor.commit();

    }

    private String getMediaCurrentRealTime() {
        // Formats the subclass position in milliseconds as the time string used in the "realtime"
        // extras.
        return TimeUtils.convertToRealTime(getMediaCurrentPosition());
    }

    /**
     * 获取音量模式.
     * 
     * @return modeid
     */
    public int getVolumeMode() {
        return 1;
    }

    /**
     * 获取媒体当前状态.
     * 
     * @return String 状态
     */
    public String getCurrentState() {
        return mCurrentState;
    }

    public Uri getCurrentURI() {
        return mUri;
    }

    protected boolean isAndroid4Plus() {
        // API level 14 is Android 4.0, the first release where this class switches to system UI
        // visibility flags.
        return (Build.VERSION.SDK_INT >= 14);
    }
    
    protected boolean isRendererPlay(){
        return isRenderPlayer;
    }

    protected void setFullScreen() {
        // 通过反射读取各系统版本可用的全屏标志
        if (isAndroid4Plus()) {
            try {
                int flags = 0;
                int fieldValue = 0;

                // API 16 and below use SYSTEM_UI_FLAG_SHOW_FULLSCREEN, and API 16 alone also ORs
                // in SYSTEM_UI_FLAG_FULLSCREEN when that field is positive.
                if (Build.VERSION.SDK_INT <= 16) {
                    flags = (Integer) ReflectionUtils.getStaticFieldValue(
                        "android.view.View", "SYSTEM_UI_FLAG_SHOW_FULLSCREEN");
                    if (Build.VERSION.SDK_INT == 16) {
                        fieldValue = (Integer) ReflectionUtils
                            .getStaticFieldValue("android.view.View",
                                "SYSTEM_UI_FLAG_FULLSCREEN");
                        if (fieldValue > 0) {
                            flags = flags | fieldValue;
                        }
                    }
                }
                else if (Build.VERSION.SDK_INT <= 18) {
                    flags = (Integer) ReflectionUtils.getStaticFieldValue(
                        "android.view.View", "SYSTEM_UI_FLAG_FULLSCREEN");
                    fieldValue = (Integer) ReflectionUtils.getStaticFieldValue(
                        "android.view.View", "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
                    flags = flags | fieldValue;
                }
                else {
                    flags = (Integer) ReflectionUtils.getStaticFieldValue(
                        "android.view.View", "SYSTEM_UI_FLAG_FULLSCREEN");
                    flags = flags
                        | (Integer) ReflectionUtils.getStaticFieldValue(
                            "android.view.View", "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
                    fieldValue = (Integer) ReflectionUtils.getStaticFieldValue(
                        "android.view.View", "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
                    flags = flags | fieldValue;
                }

                // Called reflectively as well, so the same code compiles and runs on levels where
                // the method or the flags are absent.
                ReflectionUtils.invokeMethod(getWindow().getDecorView(),
                    "setSystemUiVisibility", new Class<?>[] {int.class},
                    new Object[] {flags});
            } catch (Exception e) {
                // On any reflection failure the activity stays windowed; there is no fallback to
                // the window flag on these levels.
                logger.error("Set fullscreen error. ");
            }
        }
        else {
            // Before Android 4.0, only the window flag is available.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Activity创建.
     * 
     * @param savedInstanceState 状态
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before content is added, so subclasses must call
        // setContentView only after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        if (null != savedInstanceState) {
            // The index saved by onSaveInstanceState is written back into the launch intent, so a
            // later handleURL on that intent reselects the same media-list item.
            int index = savedInstanceState.getInt("mediaSelect", -1);
            if (index >= 0) {
                intent.putExtra("mediaSelect", index);
            }

        }

        if (intent.hasExtra(KEY_MEDIA_TYPE)) {
            mMediaType = (MediaClassType) intent
                .getSerializableExtra(KEY_MEDIA_TYPE);
            logger
                .debug("Media type is " + mMediaType.getDefaultMime());
        }

        // Stamps this instance. A Finish command whose SYS_TIME matches this stamp is ignored, and
        // any other value closes the player.
        mSystemTime = System.currentTimeMillis();
        Intent stopIntent = new Intent(STOP_ACTION);
        stopIntent.putExtra("commandfrom", "dlna");
        // Tagged as coming from the DLNA side. Any PlayerCommandBroadCast ignores a stop with that
        // tag, so this broadcast does not close players of this class. Since this activity's own
        // receiver is only registered below, it does not receive it.
        sendBroadcast(stopIntent);

        isRenderPlayer = getIntent().getBooleanExtra("isRenderPlay", false);
        // Render sessions always play in order, and the mode the user saved applies only to local
        // playback.
        if (isRenderPlayer)
            mPlayMode = PlayMode.Order;
        else
            mPlayMode = getPlayMode();

        mCMDBroadCast = new RendererCommandBroadCast(this);
        mFinishBroadCast = new PlayerCommandBroadCast(this);
        // Registered for the whole activity lifetime, while the command receiver follows onStart
        // and onStop.
        mFinishBroadCast.registerReceiver();

        mIsPrepared = false;
        mInitSeekPosition = -1;

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Control commands are handled only while the activity is started.
        mCMDBroadCast.registerReceiver();

    }

    @Override
    protected void onStop() {
        super.onStop();
        mCMDBroadCast.unregisterReceiver();
    }

    /**
     * 保存状态，目前用于保存当前选中的媒体Index.
     * 
     * @param outState Bundle
     */
    protected void onSaveInstanceState(Bundle outState) {
        // Only the play index survives recreation; onCreate copies it back into the intent.
        outState.putInt("mediaSelect", mPlayIndex);
        super.onSaveInstanceState(outState);
    }

    /**
     * 关闭播放Activity.
     */
    @Override
    public void finish() {

        // The progress reporter is cancelled before the final state goes out, so no Seek tick
        // follows the Stop.
        mMainHandler.removeCallbacks(mProgressUpdater);
        mCurrentState = STATE_STOPPED;
        // Sent before super.finish, while isFinishing is still false, so the notice gate lets it
        // through. Callers that first clear isRenderPlayer silence it on purpose.
        mCMDBroadCast.noticeService("Stop", "mediastate", STATE_STOPPED);
        super.finish();

    }

    @Override
    protected void onDestroy() {

        // Unregistered here because it was registered in onCreate, so the calls stay paired.
        mFinishBroadCast.unregisterReceiver();
        // 注意无论什么渲染播放将不再显示，所以广播状态为停止
        mMainHandler.removeCallbacks(mProgressUpdater);
        mCurrentState = STATE_STOPPED;
        // noticeService drops messages once isFinishing is true, so this Stop only goes out when
        // the activity is destroyed without having been finished.
        mCMDBroadCast.noticeService("Stop", "mediastate", STATE_STOPPED);

        super.onDestroy();

    }

    /**
     * 当Activity新生成时.
     * 
     * @param intent Intent
     */
    protected void onNewIntent(Intent intent) {

        // Only a switch from local playback into render mode forces Order. Staying in render mode
        // or leaving it keeps the current mode.
        boolean isRender = intent.getBooleanExtra("isRenderPlay", false);
        if (!isRenderPlayer && isRender)
            mPlayMode = PlayMode.Order;
        isRenderPlayer = isRender;

        // A new intent means new media is coming, so preparation state and any pending seek are
        // cleared.
        mIsPrepared = false;
        mInitSeekPosition = -1;

        super.onNewIntent(intent);
    }

    /** 下一首. */
    public boolean doNext() {

        boolean result = false;
        int count = mPlayList.size();
        // Advances only inside the list. It returns false at the last item or on an empty list, so
        // the caller can fall back to onCommandNext.
        if (mPlayIndex >= 0 && mPlayIndex < count - 1) // 允许播放下一首
        {
            mPlayIndex++;
            mCurrentMedia = mPlayList.get(mPlayIndex);
            mUri = Uri.parse(mCurrentMedia.getResourceURL());
            initNewMedia();
            result = true;
        }
        return result;
    }

    /** 上一首. */
    public boolean doPrevious() {

        boolean result = false;
        int count = mPlayList.size();

        // Steps back only when an earlier item exists. It returns false at index 0 so the caller
        // can fall back to onCommandPrevious.
        if (mPlayIndex > 0 && mPlayIndex < count) // 允许播放前置内容
        {
            mPlayIndex--;
            mCurrentMedia = mPlayList.get(mPlayIndex);
            mUri = Uri.parse(mCurrentMedia.getResourceURL());
            initNewMedia();
            result = true;
        }
        return result;
    }

    /** 跳转. */
    public void doSeek() {
        Intent seek = new Intent();
        seek.putExtra("command", "Seek");
        // Reports the position the player now has, rather than the requested one.
        seek.putExtra("realtime", getMediaCurrentRealTime());
        mCMDBroadCast.noticeService(seek);
    }

    /** 启动. */
    public void doStart() {
        // When called before preparation, the PLAYING report is left to onCallMediaPrepared.
        if (mIsPrepared) {
            noticeMediaPlaying();
        }
        if (hasProgressUpdater()) {
            // Posting twice leaves two pending runs, but the first run removes the other before
            // reposting, so only one reporter remains.
            mMainHandler.postDelayed(mProgressUpdater, 1000);
        }
    }

    /** 初始化一首新播放的歌曲. */
    private void initNewMedia() {
        // Clears state that belonged to the previous item, so a stale seek cannot be applied to
        // the new one.
        mIsPrepared = false;
        mInitSeekPosition = -1;
        onCommandNewMedia();
    }

    /** 停止播放. */
    public void doStop() {

        // Removes every pending callback on the shared handler, including the progress reporter
        // and any queued list rebuild.
        mMainHandler.removeCallbacksAndMessages(null);
        mCurrentState = STATE_STOPPED;
        mCMDBroadCast.noticeService("Stop", "mediastate", STATE_STOPPED);
    }

    /** 暂停ing. */
    public void doPause() {

        mCurrentState = STATE_PAUSED_PLAYBACK;
        mCMDBroadCast.noticeService("Pause", "mediastate",
            STATE_PAUSED_PLAYBACK);
    }

    /** 通知媒体正在播放. */
    private void noticeMediaPlaying() {
        Intent intent = new Intent();
        intent.putExtra("command", "Play");
        intent
            .putExtra("CurrentDuration", getStringDuration());
        intent.putExtra("mediastate", STATE_PLAYING);
        // Set even when the notice is dropped, so getCurrentState reflects the local player.
        mCurrentState = STATE_PLAYING;
        mCMDBroadCast.noticeService(intent);
    }

    private String getStringDuration() {
        return TimeUtils.convertToRealTime(getMediaDuration());
    }

    /** 在主线程Handler中解析播放请求并生成播放列表. */
    private void handleURL(final Intent intent) {
        // Runs on the handler's thread, the same thread that runs the receivers' onReceive by
        // default, so the list is not rebuilt in the middle of a command.
        mMainHandler.post(new Thread() {
            public void run() {
                mPlayList.clear();
                // Queue mode: the list comes whole from the intent, and "mediaSelect" picks the
                // starting item.
                if (intent.hasExtra("mediaList")) { // 当前播放队列模式
                    ArrayList<MediaItem> mlist = (ArrayList<MediaItem>) intent
                        .getSerializableExtra("mediaList");
                    if (CollectionUtils.isEmpty(mlist)) {
                        finish();
                        showError();
                        return;
                    }

                    mPlayIndex = intent.getIntExtra("mediaSelect", 0);
                    // An out-of-range selection falls back to the first item; with two items, a
                    // selection of 5 or -1 becomes 0.
                    if ((mPlayIndex < 0) || (mPlayIndex >= mlist.size())) {
                        mPlayIndex = 0;
                    }

                    mPlayList.addAll(mlist);
                }
                else {
                    mUri = intent.getData();
                    if (mUri != null) {

                        String data = mUri.toString();
                        // An M3U URI expands to one item per decoded URI that is not null. Those
                        // items carry only a URL, and playback starts at the first.
                        if (M3uDecoder.isM3u(data)) {
                            for (Uri u : M3uDecoder.decodeM3u(data)) {
                                if (u != null) {
                                    MediaItem mediaItem = new MediaItem();
                                    mediaItem.setResourceURL(u.toString());
                                    mPlayList.add(mediaItem);
                                }
                            }
                        }
                        else {
                            // A plain URI becomes a one-item list titled from the "mediaTitle"
                            // extra.
                            MediaItem mediaItem = new MediaItem();
                            mediaItem.setResourceURL(data);
                            mediaItem.setTitle(intent
                                .getStringExtra("mediaTitle"));
                            mPlayList.add(mediaItem);
                        }

                        mPlayIndex = 0;
                    }
                    else {
                        // 从缓存中获取
                        MediaPlayListTempCache cache = MediaPlayListTempCache
                            .getInstance();
                        // With no data and no cached list there is nothing to play, so the error
                        // is shown as the activity closes.
                        if (cache.hasPlayList() == false) {
                            finish();
                            showError();
                            return;
                        }

                        mPlayList.addAll(cache.getPlayList());
                        mPlayIndex = cache.getPlayIndex();
                        // The cache is read once and then reset, so a later launch without data
                        // does not replay it.
                        cache.reset();
                    }
                }

                // 请求出错时，提示用户并退出本窗口
                if (mPlayList.size() == 0) {
                    finish();
                    showError();
                    return;
                }

                MediaItem media = mPlayList.get(mPlayIndex);
                String uri = media.getResourceURL();
                // An item without a URL ends the activity without showing the error.
                if (uri == null) {
                    finish();
                    return;
                }

                // A repeat request for the URL that is already playing leaves playback alone
                // instead of restarting it.
                if (mCurrentMedia != null
                    && uri.equals(mCurrentMedia.getResourceURL())
                    && isMediaPlaying()) {
                    logger.warn("The same URI: " + mUri);
                    return;
                }

                mCurrentMedia = media;
                mUri = Uri.parse(mCurrentMedia.getResourceURL());
                logger.debug("Media Player URI: " + mUri);
                // Subclass hook that starts loading the chosen URI; by default it does nothing.
                onHandleURLCompletion(mUri);
            }

        });
    }

    protected void onHandleURLCompletion(Uri uri) {

    }

    /**
     * The players' commands are the app's own broadcasts: from Android 13 their receivers say they
     * are not exported (required from Android 14).
     */
    private void registerNotExported(BroadcastReceiver receiver, IntentFilter filter) {
        // Both receivers register through here, so on API 33 and up they accept only broadcasts
        // sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * 跟踪音乐播放时间更新.
     */
    private Runnable mProgressUpdater = new Runnable() {

        // Reports the current position as a Seek every second until finish or doStop removes it.
        public void run() {
            Intent intent = new Intent();
            intent.putExtra("command", "Seek");
            intent.putExtra("realtime", getMediaCurrentRealTime());
            mCMDBroadCast.noticeService(intent);
            // Removing before reposting keeps exactly one pending run, even if doStart posted it
            // again.
            mMainHandler.removeCallbacks(mProgressUpdater);
            mMainHandler.postDelayed(mProgressUpdater, 1000);

        }
    };

    /**
     * 渲染播放控制命令接收广播.
     */
    public class RendererCommandBroadCast extends BroadcastReceiver {

        private Context mContext;

        public RendererCommandBroadCast(Context context) {
            this.mContext = context;
        }

        @Override
        public void onReceive(Context context, Intent arg1) {

            if (ACTION_COMMAND_CONTROL.equals(arg1.getAction())) {
                String command = arg1
                    .getStringExtra("command");

                // The subclass veto runs first, so it still sees commands that arrive while the
                // activity is finishing.
                if (!onCommandHandleBefore(command))
                    return;

                if (isFinishing()) {
                    return;
                }

                // Reply intent; only the Next and Previous fallbacks and Exit send it.
                Intent intent = new Intent(
                    "com.dortenia.mediacenter.player.STATE");
                intent.putExtra("command", command);

                if ("Stop".equals(command)) {
                    onCommandStop();
                }
                else if ("Play".equals(command)) {
                    onCommandPlay();
                }
                else if ("Pause".equals(command)) {
                    onCommandPause();
                }
                else if ("Seek".equals(command)) {
                    String position = arg1
                        .getStringExtra("position");
                    String realTime = arg1
                        .getStringExtra("realtime");

                    // REL_TIME is an absolute time string, which TimeUtils turns into the offset
                    // onCommandSeek takes.
                    if ("REL_TIME".equals(position)) {
                        int value = TimeUtils
                            .convertRealTimeToInt(realTime);
                        onCommandSeek(value);

                        // 如果目标没有加载完毕，则保存定位点，等待加载完毕后自动跳转到该位置
                        if (!mIsPrepared) {
                            // Kept for onCallMediaPrepared, which applies it once the media is
                            // ready.
                            mInitSeekPosition = value;
                        }
                    }
                    else if ("REL_COUNT".equals(position)) {
                        // REL_COUNT is a fraction of the duration; 0.25 of a 200000 ms item seeks
                        // to 50000.
                        double v = Double.parseDouble(realTime);
                        onCommandSeek((int) (getMediaDuration() * v));
                    }
                    else if ("TRACK_NR".equals(position)) {
                        int count = mPlayList.size();
                        // TRACK_NR is one-based: a value of "3" selects index 2. Values outside
                        // the list are ignored.
                        int newIndex = Integer.parseInt(realTime) - 1;
                        if (newIndex >= 0 && newIndex < count) {
                            mPlayIndex = newIndex;
                            mCurrentMedia = mPlayList.get(mPlayIndex);
                            mUri = Uri.parse(mCurrentMedia.getResourceURL());
                            initNewMedia();
                        }
                    }

                }
                else if ("Next".equals(command)) {

                    // 通用播放选择
                    boolean handled = doNext();

                    // At a list end the subclass handles Next itself, and the resulting state and
                    // position are reported directly.
                    if (!handled) {
                        onCommandNext();
                        // 通知播放状态
                        mCurrentState = (isMediaPlaying()) ? STATE_PLAYING
                            : STATE_PAUSED_PLAYBACK;
                        intent.putExtra("mediastate", mCurrentState);
                        intent.putExtra("realtime", getMediaCurrentRealTime());
                        mContext.sendBroadcast(intent);
                    }

                }
                else if ("Previous".equals(command)) {

                    boolean handled = doPrevious();
                    if (!handled) {
                        onCommandPrevious();
                        // 通知播放状态
                        mCurrentState = (isMediaPlaying()) ? STATE_PLAYING
                            : STATE_PAUSED_PLAYBACK;
                        intent.putExtra("mediastate", mCurrentState);
                        intent.putExtra("realtime", getMediaCurrentRealTime());
                        mContext.sendBroadcast(intent);
                    }

                }
                else if ("volumeajust".equals(command)) {
                    int value = arg1.getIntExtra(
                        "volumevalue", -1);
                    // -1 marks a missing volume extra, and in that case the volume is left
                    // unchanged.
                    if (value != -1) {
                        SysUtils.setVolume(context, getVolumeMode(),
                            value);
                    }
                }
                else if ("Finish".equals(command)) {
                    long sTime = arg1.getLongExtra(
                        KEY_SYS_TIME, -1);
                    // A Finish stamped with this instance's own creation time is ignored; any
                    // other stamp, including a missing one, closes the player.
                    if (sTime != mSystemTime) {
                        // Clearing render mode first silences the Stop notice that finish would
                        // otherwise send.
                        isRenderPlayer = false;
                        finish();
                    }
                }
                else if ("Exit".equals(command)) {
                    // 如果是退出，需要通知其他组件状态改变
                    isRenderPlayer = false;
                    finish();
                    mCurrentState = STATE_STOPPED;
                    intent.putExtra("mediastate", mCurrentState);
                    intent.putExtra("realtime", TimeUtils.convertToRealTime(0));
                    mContext.sendBroadcast(intent);
                }
                else if ("Transform".equals(command)) {
                    TransformItem tr = (TransformItem) arg1
                        .getSerializableExtra("transformitem");
                    onCommandTransform(tr);
                }

                // Runs for every command that passed the veto, including unknown ones and Finish
                // commands that were ignored.
                onCommandHandleAfter(command);
            }

        }

        /** 广播控制. */
        public void registerReceiver() {
            IntentFilter filter = new IntentFilter(ACTION_COMMAND_CONTROL);
            registerNotExported(this, filter);
        }

        public void unregisterReceiver() {
            // Must be paired with registerReceiver; onStart and onStop keep that order.
            mContext.unregisterReceiver(this);
        }

        /**
         * 服务通知.
         * 
         * @param _mediaState 状态
         */
        public void noticeStateChanged(String _mediaState) {
            noticeStateChanged(_mediaState, null, null);
        }

        /**
         * 服务通知.
         * 
         * @param _mediaState 状态
         * @param key key值
         * @param value 值
         */
        public void noticeStateChanged(String _mediaState, String key,
            String value) {
            // Like every notice method, it is silent unless in render mode and not finishing;
            // unlike the noticeService methods, it also records the state.
            if (!isRenderPlayer || isFinishing()) {
                return;
            }
            Intent intent = new Intent("com.dortenia.mediacenter.player.STATE");
            intent.putExtra("mediastate", _mediaState);
            // The extra is added only when both key and value are given, so the one-argument form
            // sends only the state.
            if (key != null && value != null) {
                intent.putExtra(key, value);
            }
            mCurrentState = _mediaState;
            mContext.sendBroadcast(intent);
        }

        /**
         * 服务通知.
         * 
         * @param _command 命令
         * @param key key值
         * @param value 值
         */
        public void noticeService(String _command, String key, String value) {
            if (!isRenderPlayer || isFinishing()) {
                return;
            }
            Intent intent = new Intent("com.dortenia.mediacenter.player.STATE");
            intent.putExtra("command", _command);
            // Callers set mCurrentState themselves before calling this form.
            intent.putExtra(key, value);
            mContext.sendBroadcast(intent);
        }

        /**
         * 通知服务.
         * 
         * @param message 消息
         */
        public void noticeService(Intent message) {
            if (!isRenderPlayer || isFinishing()) {
                return;
            }
            // Overwrites the caller's action, so any Intent can be passed and still reaches the
            // STATE listeners.
            message.setAction("com.dortenia.mediacenter.player.STATE");
            mContext.sendBroadcast(message);
        }
    }

    /**
     * 接收当前服务和其它服务广播.
     * 
     */
    private class PlayerCommandBroadCast extends BroadcastReceiver {

        private Context mContext;

        public PlayerCommandBroadCast(Context context) {
            mContext = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (ACTION_COMMAND_FINISH.equals(action)) {
                String command = intent
                    .getStringExtra("command");

                if ("Finish".equals(command)) {

                    MediaClassType type = (MediaClassType) intent
                        .getSerializableExtra(KEY_MEDIA_TYPE);
                    // Enum types are compared by identity. A player of a different media type
                    // closes, and one of the same type stays; if this player had no type, any
                    // typed Finish closes it.
                    if (type != mMediaType) {
                        isRenderPlayer = false;
                        logger.debug("Ready finish last player. ");
                        finish();
                    }
                }
            }
            else if (STOP_ACTION.equals(action)) {
                String tFrom = intent.getStringExtra(CMDFROM);
                // Stops from any source other than the DLNA side close this player, including a
                // stop with no source.
                if (!CMDFROM_DLNA.equals(tFrom)) {
                    logger.debug("Receive the boardcast of STOP, from " + tFrom);
                    isRenderPlayer = false;
                    finish();
                }
            }
        }

        /** 注册. */
        public void registerReceiver() {
            IntentFilter filter = new IntentFilter(ACTION_COMMAND_FINISH);
            // One receiver serves both the finish and the stop action, and onReceive tells them
            // apart by action.
            filter.addAction(STOP_ACTION);
            registerNotExported(this, filter);
        }

        /** 反注册. */
        public void unregisterReceiver() {
            mContext.unregisterReceiver(this);
        }
    }
}
