/*
 * Keeps the UPnP AVTransport state variables of a media renderer in step with the app's local
 * players. Control requests are checked for InstanceID and then passed to the base service. After
 * SetAVTransportURI, SetNextAVTransportURI or Play, the LastChange variable is refreshed. Player
 * state arrives as app-internal broadcasts, which the nested receiver turns into TransportState,
 * duration, position and track values, recomputing CurrentTransportActions and LastChange when the
 * state changes. start must run before any broadcast or agent playback, since it hands this
 * instance to the AVTransportAgent singleton and registers the receiver; stop unregisters it.
 */
package com.dortenia.mediacenter.core.dlna.service.avtransport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.enumeration.ServiceType;
import com.dortenia.mediacenter.core.dlna.service.AbstractService;
import com.dortenia.mediacenter.core.dlna.service.IPlayController;
import com.dortenia.mediacenter.core.dlna.service.connectionmanager.ConnectionManager;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.StateVariable;
import com.dortenia.mediacenter.core.upnp.UPnPStatus;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;
import com.dortenia.mediacenter.core.upnp.control.NewSubEventListener;
import com.dortenia.mediacenter.dlna.dmr.MediaRenderer;

/**
 * @ClassName: AVTransport
 * @Description: 输出服务AVTransport
 **/
public class AVTransport extends AbstractService {

    /** AV Transport状态 */
    public static final String          TRANSPORT_STATE              = "TransportState";
    
    /**
     * Values of TransportState. STOPPED, PLAYING, PAUSED_PLAYBACK and TRANSITIONING each select a
     * CurrentTransportActions list in the receiver, while NO_MEDIA_PRESENT and the recording
     * states leave the list as it was.
     */
    public static final String          STATE_STOPPED                = "STOPPED";
    
    public static final String          STATE_PLAYING                = "PLAYING";
    
    public static final String          STATE_PAUSED_PLAYBACK        = "PAUSED_PLAYBACK";
    
    public static final String          STATE_NO_MEDIA               = "NO_MEDIA_PRESENT";
    
    public static final String          STATE_TRANS                  = "TRANSITIONING";
    
    /**
     * Values of TransportStatus; initialization writes OK.
     */
    public static final String          STATUS_ERROR_OCCURRED        = "ERROR_OCCURRED";
    
    public static final String          STATUS_OK                    = "OK";
    
    public static final String          STATE_RECORDING              = "RECORDING";
    
    public static final String          STATE_PAUSED_RECORDING       = "PAUSED_RECORDING";
    
    /**
     * Play mode names; initialization writes NORMAL to CurrentPlayMode.
     */
    public static final String          PLAY_MODE_NORMAL             = "NORMAL";
    
    public static final String          PLAY_MODE_DIRECT_1           = "DIRECT_1";
    
    public static final String          PLAY_MODE_INTRO              = "INTRO";
    
    public static final String          PLAY_MODE_REPEAT_ALL         = "REPEAT_ALL";
    
    public static final String          PLAY_MODE_REPEAT_ONE         = "REPEAT_ONE";
    
    public static final String          PLAY_MODE_RANDOM             = "RANDOM";
    
    public static final String          PLAY_MODE_SHUFFLE            = "SHUFFLE";
    
    /**
     * Placeholder written to state variables this renderer does not support; in NextAVTransportURI
     * it also tells playNextURI that nothing is queued.
     */
    public static final String          NOT_IMPLEMENTED              = "NOT_IMPLEMENTED";
    
    /**
     * Placeholder for unsupported counter variables, equal to the largest signed 32-bit integer.
     */
    public static final String          NOT_IMPLEMENTED_I4           = "2147483647";
    
    /**
     * Intent action of the players' state broadcasts; the receiver registers for this action only
     * and also checks it again in onReceive.
     */
    public static final String          ACTION_AVTRANSPORT_BROADCAST = "com.dortenia.mediacenter.player.STATE";
    
    // AVTransport广播监听
    private AVTransportStateVarBroadCast mAVTransportStateVarBroadCast;
    
    long                                startTimeMillis;
    
    /**
     * Turns player broadcasts into state-variable changes on the owning AVTransport; it keeps the
     * context it registered with, so registering and unregistering must go through the same
     * instance.
     */
    public static class AVTransportStateVarBroadCast extends BroadcastReceiver {
        
        private AVTransport mAVTransport;
        
        private Context     mContext;
        
        public AVTransportStateVarBroadCast(Context context, AVTransport avTransport) {
            super();
            mContext = context;
            mAVTransport = avTransport;
        }
        
        
        /**
         * Maps a TransportState to a comma-separated list of allowed actions. Images get no Seek
         * entries: for example, PLAYING with an IMAGE class gives "Pause,Stop", while PLAYING with
         * VIDEO gives "Pause,Stop,Seek,X_DLNA_SeekTime". Any other state leaves the previous list
         * in place.
         */
        private void setCurrentTransportActionsByState(String currentState) {
            if (AVTransport.STATE_STOPPED.equals(currentState)) {
                mAVTransport.setCurrentTransportActions("Play");
            } else if (AVTransport.STATE_PLAYING.equals(currentState)) {
                if (AVTransportAgent.getInstance().getCurrentMediaClassType() == MediaClassType.IMAGE) {
                    mAVTransport.setCurrentTransportActions("Pause,Stop");
                } else {
                    mAVTransport.setCurrentTransportActions("Pause,Stop,Seek,X_DLNA_SeekTime");
                }
            } else if (AVTransport.STATE_PAUSED_PLAYBACK.equals(currentState)) {
                if (AVTransportAgent.getInstance().getCurrentMediaClassType() == MediaClassType.IMAGE) {
                    mAVTransport.setCurrentTransportActions("Play,Stop");
                } else {
                    mAVTransport.setCurrentTransportActions("Play,Stop,Seek,X_DLNA_SeekTime");
                }
            } else if (AVTransport.STATE_TRANS.equals(currentState)) {
                mAVTransport.setCurrentTransportActions("Stop");
            }
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AVTransport.ACTION_AVTRANSPORT_BROADCAST.equals(intent.getAction())) {
                // The state is captured before the intent is applied so that a change can be
                // detected at the end.
                String lastTransportState = mAVTransport
                        .getStateVariableValue(AVTransport.TRANSPORT_STATE);
                // The command extra sets the state directly. Play and Seek may also carry
                // duration, track and URI extras, and one duration string is copied into both the
                // track and the media duration.
                String cmd = intent.getStringExtra("command");
                if ("Stop".equals(cmd)) {
                    mAVTransport.setTransportState(AVTransport.STATE_STOPPED);
                } else if ("Play".equals(cmd)) {
                    mAVTransport.setTransportState(AVTransport.STATE_PLAYING);
                    if (intent.hasExtra("CurrentDuration")) {
                        mAVTransport.setStateVariable("CurrentTrackDuration",
                                intent.getStringExtra("CurrentDuration"));
                        mAVTransport.setStateVariable("CurrentMediaDuration",
                                intent.getStringExtra("CurrentDuration"));
                    }
                } else if ("Pause".equals(cmd)) {
                    mAVTransport.setTransportState(AVTransport.STATE_PAUSED_PLAYBACK);
                } else if ("Seek".equals(cmd)) {
                    if (intent.hasExtra("CurrentTrack")) {
                        mAVTransport.setStateVariable("CurrentTrack",
                                intent.getIntExtra("CurrentTrack", 1));
                    }
                    if (intent.hasExtra("CurrentDuration")) {
                        mAVTransport.setStateVariable("CurrentTrackDuration",
                                intent.getStringExtra("CurrentDuration"));
                        mAVTransport.setStateVariable("CurrentMediaDuration",
                                intent.getStringExtra("CurrentDuration"));
                    }
                    if (intent.hasExtra("CurrentURI")) {
                        mAVTransport.setStateVariable("CurrentTrackURI",
                                intent.getStringExtra("CurrentURI"));
                        // A new URI on Seek makes the current track metadata mirror the
                        // AVTransportURIMetaData of the whole transport.
                        mAVTransport.setStateVariable("CurrentTrackMetaData",
                                mAVTransport.getStateVariableValue("AVTransportURIMetaData"));
                    }
                }
                
                // The realtime extra is honoured with any command or with none, and updates only
                // the relative position.
                if (intent.hasExtra("realtime")) {
                    mAVTransport.setStateVariable("RelativeTimePosition",
                            intent.getStringExtra("realtime"));
                }
                
                // mediastate is applied last, so it overrides any state set by the command. When
                // mediacomplete is also present, the queued next URI is started first; startPlay
                // sets TRANSITIONING, which the mediastate value then replaces.
                if (intent.hasExtra("mediastate")) {
                    if (intent.hasExtra("mediacomplete")) {
                        mAVTransport.playNextURI();
                    }
                    mAVTransport.setTransportState(intent.getStringExtra("mediastate"));
                }
                
                
                // 更新控件权限信息(根据dmr播放时状态)
                String currentTransportState = mAVTransport
                        .getStateVariableValue(AVTransport.TRANSPORT_STATE);
                // Actions and LastChange are refreshed only when the state really changed or none
                // was stored before. For example, STOPPED followed by a Play command for a video
                // yields Pause,Stop,Seek,X_DLNA_SeekTime, while a position-only broadcast during
                // PLAYING refreshes nothing.
                if (lastTransportState == null
                        || !lastTransportState.equals(currentTransportState)) {
                    setCurrentTransportActionsByState(currentTransportState);
                    mAVTransport.updateLastChangeStateVariable();
                    logger.debug("AVTransport state changed. old state: " + lastTransportState
                            + ", new state: " + currentTransportState);
                }
            }
        }
        
        public void registerReceiver() {
            IntentFilter intentFilter = new IntentFilter(AVTransport.ACTION_AVTRANSPORT_BROADCAST);
            // The players' states are the app's own broadcasts: from Android 13 the receiver says
            // it is not exported (required from Android 14).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(this, intentFilter);
            }
        }
        
        /**
         * Android throws for a receiver that is not registered, so this must be called once for
         * each registerReceiver.
         */
        public void unregisterReceiver() {
            mContext.unregisterReceiver(this);
        }
    }
    
    /*
     * 播放下一URI
     */
    private boolean playNextURI() {
        // Starts the item queued by SetNextAVTransportURI. A null, empty or NOT_IMPLEMENTED value
        // means nothing is queued, and false is returned. Otherwise the next URI and metadata
        // become the current ones and the next slots are cleared to empty, so a second completion
        // does not replay them. The agent then launches the player. The result reports only that
        // an item was queued, not the agent's own result.
        String uri = getStateVariableValue("NextAVTransportURI");
        String metaData = getStateVariableValue("NextAVTransportURIMetaData");
        if (!StringUtils.isEmptyObj(uri)) {
            if (!NOT_IMPLEMENTED.equals(uri)) {
                setStateVariable("AVTransportURI", uri);
                setStateVariable("AVTransportURIMetaData", metaData);
                setStateVariable("NextAVTransportURI", "");
                setStateVariable("NextAVTransportURIMetaData", "");
                AVTransportAgent.getInstance().startPlay(uri, metaData);
                return true;
            }
        }
        return false;
    }
    
    /*
     * @see com.dortenia.mediacenter.core.dlna.service.AbstractService#actionControlReceived(com.dortenia.mediacenter.core.upnp.control.ActionRequest, com.dortenia.mediacenter.core.upnp.Action)
     */
    
    @Override
    public boolean actionControlReceived(ActionRequest request, Action action) {
        // Every request is rejected when the device is not a media renderer: false is returned
        // without setting a status.
        boolean isOk = false;
        if (!getDevice().isMediaRenderer()) {
            return isOk;
        }
        // 实例ID: 0
        String instanceId = action.getArgumentValue("InstanceID");
        // InstanceID is checked only when the action declares it. A non-numeric value such as "a1"
        // gives Invalid Args, and a numeric value other than 0, such as "3", gives status 718 with
        // Invalid InstanceID. A value of "0" or an empty value goes on to the base service.
        if (action.getArgument("InstanceID") != null) {
            
            if (!StringUtils.isEmptyObj(instanceId) && !instanceId.matches("\\d+")) {
                action.setStatus(UPnPStatus.INVALID_ARGS, "Invalid Args");
                return isOk;
            }

            if (!StringUtils.isEmptyObj(instanceId) && !"0".equals(instanceId)) {
                action.setStatus(718, "Invalid InstanceID");
                return isOk;
            }
        }
        
        return super.actionControlReceived(request, action);
    }
    
    /* (non-Javadoc)
     * @see com.dortenia.mediacenter.core.dlna.service.AbstractService#actionControlResponsed(com.dortenia.mediacenter.core.upnp.control.ActionRequest, com.dortenia.mediacenter.core.upnp.Action)
     */
    @Override
    public boolean actionControlResponsed(ActionRequest request, Action action) {
        // 关键的动作完成后，需要更新<LastChange>状态变量
        {
            // For these three actions LastChange is refreshed and true is returned without calling
            // the base class; every other action takes the base handling.
            String actionName = action.getName();
            if ("SetAVTransportURI".equals(actionName)
                    || "SetNextAVTransportURI".equals(actionName) || "Play".equals(actionName)) {
                updateLastChangeStateVariable();
                return true;
            }
        }
        return super.actionControlResponsed(request, action);
    }
    
    /*
     * 获取连接服务
     */
    public ConnectionManager getConnectionManager() {
        // Looks up the sibling ConnectionManager service of the same device; a null lookup casts
        // to null and is returned as such.
        return (ConnectionManager) getServiceControl(ServiceType.ConnectionManager);
    }
    
    public IPlayController getPlayController() {
        // Casts the owning device to MediaRenderer, so this is valid only on a renderer device.
        return ((MediaRenderer) dlnaDevice).getPlayController();
    }
    
    /*
     * 获取TransportState
     */
    public String getTransportState() {
        return getStateVariableValue(AVTransport.TRANSPORT_STATE);
    }
    
    /**
     * Resets the per-track variables to their empty values: counts 0, times 00:00:00, and URI and
     * metadata empty.
     */
    public void initCurrentRelaStateVariables() {
        setStateVariable("NumberOfTracks", "0");
        setStateVariable("CurrentTrack", "0");
        setStateVariable("CurrentTrackDuration", "00:00:00");
        setStateVariable("CurrentMediaDuration", "00:00:00");
        setStateVariable("CurrentTrackMetaData", "");
        setStateVariable("CurrentTrackURI", "");
        setStateVariable("RelativeTimePosition", "00:00:00");
    }

    @Override
    public void initializeStateVariables() {
        // Starts with no media and an empty action list. The next-URI slots start as
        // NOT_IMPLEMENTED, which playNextURI treats as nothing queued.
        setStateVariable(TRANSPORT_STATE, STATE_NO_MEDIA);
        setStateVariable("TransportStatus", STATUS_OK);
        setStateVariable("PlaybackStorageMedium", "NONE");
        setStateVariable("RecordStorageMedium", NOT_IMPLEMENTED);
        setStateVariable("PossiblePlaybackStorageMedia", "NONE,NETWORK");
        setStateVariable("PossibleRecordStorageMedia", NOT_IMPLEMENTED);
        setStateVariable("CurrentPlayMode", "NORMAL");
        setStateVariable("TransportPlaySpeed", "1");
        setStateVariable("RecordMediumWriteStatus", NOT_IMPLEMENTED);
        setStateVariable("CurrentRecordQualityMode", NOT_IMPLEMENTED);
        setStateVariable("PossibleRecordQualityModes", NOT_IMPLEMENTED);
        initCurrentRelaStateVariables();
        setStateVariable("AVTransportURI", "");
        setStateVariable("AVTransportURIMetaData", "");
        setStateVariable("NextAVTransportURI", NOT_IMPLEMENTED);
        setStateVariable("NextAVTransportURIMetaData", NOT_IMPLEMENTED);
        setStateVariable("AbsoluteTimePosition", NOT_IMPLEMENTED);
        setStateVariable("RelativeCounterPosition", NOT_IMPLEMENTED_I4);
        setStateVariable("AbsoluteCounterPosition", NOT_IMPLEMENTED_I4);
        setStateVariable("CurrentTransportActions", "");
        
        // Each new subscription to LastChange makes the listener rebuild it through
        // initLastChangeStateVariable, so the subscription starts from a freshly initialized
        // value.
        StateVariable stateVariable = getStateVariable("LastChange");
        if (stateVariable != null) {
            stateVariable.setEventListener(new NewSubEventListener() {
                
                /* (non-Javadoc)
                 * @see com.dortenia.mediacenter.core.upnp.control.NewSubEventListener#eventNewSubscriptionRecieved(com.dortenia.mediacenter.core.upnp.StateVariable)
                 */
                @Override
                public boolean eventNewSubscriptionRecieved(StateVariable stateVar) {
                    initLastChangeStateVariable();
                    return true;
                }
            });
        }
    }
     
    public void setCurrentTransportActions(String actions){
    	setStateVariable("CurrentTransportActions", actions);
    }
        
    /*
     * 设置TransportState状态
     */
    public void setTransportState(String state) {
        setStateVariable(TRANSPORT_STATE, state);
    }
    
    
    /*
     * @see com.dortenia.mediacenter.core.dlna.service.AbstractService#start()
     */
    
    @Override
    public boolean start() {
        // The base service starts first. Then this instance becomes the one the agent drives, and
        // the broadcast receiver is registered. A later start on another instance replaces the
        // agent's reference.
        super.start();
        AVTransportAgent.getInstance().setAVTransport(this);
        
        mAVTransportStateVarBroadCast = new AVTransportStateVarBroadCast(mContext, this);
        mAVTransportStateVarBroadCast.registerReceiver();
        
        return true;
    }
    
    /*
     * @see com.dortenia.mediacenter.core.dlna.service.AbstractService#stop()
     */
    
    @Override
    public boolean stop() {
        // Nulling the receiver makes a repeated stop skip the unregister call.
        if (mAVTransportStateVarBroadCast != null) {
            mAVTransportStateVarBroadCast.unregisterReceiver();
            mAVTransportStateVarBroadCast = null;
        }
        return true;
    }
     
	/**
	 * Synchronized on this instance, so setting a variable and refreshing LastChange run as one
	 * step with respect to other callers of this method.
	 */
	public synchronized boolean updateStateVariable(String varName, String value) {
		setStateVariable(varName, value);
		updateLastChangeStateVariable();
		return true;
	}
    
    /*
     * @see com.dortenia.mediacenter.core.dlna.service.AbstractService#getServiceMetaXmlns()
     */
    
    @Override
    public String getServiceMetaXmlns() {
        return "urn:schemas-upnp-org:metadata-1-0/AVT/";
    }
    
}
