/*
 * EnxRoom is the central room object that an app creates to take part in a media session. It holds
 * one optional listener per feature, the WebRTC and capture state, timers, file transfer lists and
 * voice activity detection defaults. The constructors only build maps, timers and a fixed
 * bandwidth table. init(Activity) must then run with a non-null activity: it wires up Android
 * services, the player-view broadcast receiver and the app lifecycle observer, and moves mState
 * from "kUninitialized" to "kDisconnected". The observer setters only store references, so they
 * work before or after init.
 */
package pelvania.Controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.enablex.vad.EnxVadConfig;
import com.enablex.vad.EnxVadObserver;
import com.enablex.vad.EnxVoiceRecorder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CapturerObserver;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.YuvConverter;

/**
 * Typed as an EnxSignalingObserver, so a room instance can be handed to anything that expects that
 * observer type.
 */
public class EnxRoom implements EnxSignalingObserver {

    /**
     * Each feature listener starts as null and is replaced only by its setter, or for the room and
     * stream observers by the constructor, so code that notifies a listener has to allow for it
     * being absent.
     */
    private EnxRoomObserver mEnxRoomObserver = null;
    private EnxStreamObserver mEnxStreamObserver = null;
    private EnxScreenShareObserver mEnxScreenShareObserver = null;
    private EnxTalkerObserver mEnxTalkerObserver = null;
    private EnxBandwidthObserver mEnxBandwidthObserver = null;
    private EnxNetworkObserever mEnxNetworkObserver = null;
    private EnxReconnectObserver mEnxReconnectObserver = null;
    private EnxCanvasObserver mEnxCanvasObserver = null;
    private EnxAnnotationBar mEnxAnnotationSharingBar = null;
    private EnxAnnotationObserver mEnxAnnotationObserver = null;
    private EnxScreenShotObserver mEnxScreenShotObserver = null;
    private EnxActiveTalkerViewObserver mEnxActiveTalkerViewObserver = null;
    private EnxActiveTalkerListObserver mEnxActiveTalkerListObserver = null;
    private EnxLockRoomManagementObserver mEnxLockRoomManagementObserver = null;
    private EnxRecordingObserver mEnxRecordingObserver = null;
    private EnxLiveStreamingObserver mEnxLiveStreamingObserver = null;
    private EnxFileShareObserver mEnxFileShareObserver = null;
    private EnxChairControlObserver mEnxChairControlObserver = null;
    private EnxLogsObserver mEnxLogsObserver = null;
    private EnxMuteRoomObserver mEnxMuteRoomObserver = null;
    private EnxOutBoundCallObserver mEnxOutBoundCallObserver = null;
    private EnxAppLifeCycleObserver mEnxAppLifecycleObserver = null;
    private EnxVadObserver mEnxVadObserver = null;
    private EnxAdvancedOptionsObserver mEnxAdvancedOptionsObserver = null;
    private EnxBreakoutRoomObserver mEnxBreakoutRoomObserver = null;
    private EnxFacialExpressionObserver mEnxFacialExpressionObserver = null;
    private EnxBatteryLevelReceiver mEnxBatteryLevelReceiver = null;
    private EnxFaceXObserver mEnxFaceXObserver = null;
    private EnxStatsObserver mEnxStatsObserver;

    /**
     * Assigned in init; volatile so that a later read on another thread, such as the Runnable
     * posted to the UI thread, sees the activity that init stored.
     */
    protected volatile Activity mActivity = null;
    protected AudioTrack mAudioTrack;
    private EnxRtc enxRtc = null;
    private String mRoomId;
    private String mToken;
    private String mRole;
    private String mMode;
    private int mServerMaxVideoBW;
    /**
     * Starts as "kUninitialized" and init moves it to "kDisconnected"; volatile so a state written
     * on one thread is visible to readers on others.
     */
    private volatile String mState = "kUninitialized";
    private boolean disconnectingState;
    private String mClientId = null;

    private boolean mVideo = false;
    private boolean mAudio = false;
    private boolean mData = false;

    private VideoCapturer mCanvasVideoCapturer;
    public VideoCapturer mVideoCapturer;
    private VideoSource mVideoSource;
    private VideoSource mCanvasVideoSource;

    private GridLayoutManager mGridLayoutManager;
    private EnxRecyclerViewAdapter mEnxRecyclerViewAdapter;
    private RecyclerView mRecyclerView;
    private EnxUtilityManager mEnxUtilityManager = null;
    private EnxBreakoutRoom enxBreakoutRoom = null;
    private int attachRendererIndex = 0;

    private int mMediaProjectionResultCode;
    private Intent mMediaProjectionResultData;
    private int mScreenWidth;
    private int mScreenHeight;

    SurfaceTextureHelper canvasSurfaceTextureHelper;
    YuvConverter yuvConverter;
    private AudioSource mCanvasAudioSource;
    private MediaStream canvasMediaStream;
    private Bitmap bitmap;
    private List<JSONObject> downloadInProgress;
    private EnxFileShare fileShare;


    CapturerObserver capturerObserver;
    TextureBufferImpl buffer;
    long start;
    private JSONObject mRoomoInfo;
    private int mFrameRate;
    private int mMaxWidth;
    private int mMaxHeight;
    private int mMinWidth;
    private int mMinHeight;
    private int mMaxWidthSupported;
    private int mMaxHeightSupported;
    private int mMinWidthSupported;
    private int mMinHeightSupported;

    private MediaStream lMS;
    private String mediaConfiguration;
    private String mVideoQuality;
    private List<JSONObject> uploadsInProgress;
    private boolean startAnnotationSharing;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock wl;
    /**
     * Only a fallback: init overwrites it with the value read by reflection and keeps this initial
     * value only when that lookup throws.
     */
    private int field = 0x00000020;
    private boolean mRemoteVideoStopped = false;
    protected boolean appIsInBackground;
    private JSONObject whoAmI;
    private int timeCount = 0;
    private boolean mAudioMuted;
    private boolean mVideoMuted;
    private String changedPayload;
    private String quality;
    private String clientName;
    private Timer statsTimer = null;
    private Timer reConnectTimer = null;
    private String mStunServerUrl;
    private String currentNetwork;
    private Timer networkTimer;
    private int closePeersDuringReconnect;
    private boolean updateConfigureOption;
    /**
     * Static, so every EnxRoom instance in the process shares this one lock object.
     */
    private static Object sVcLock = new Object();

    private boolean mBatteryUpdate;
    private int mMaxVideoLayers;

    private String googLocalAddress = "";
    private String googRemoteAddress = "";
    private String externalIp = "";
    private String loggingVideoCodecName = "";

    private EnxStream canvasStream;
    private JSONObject canvasJsonObject;

    private PeerConnection pc_local = null;
    private HashMap<String, MyPcObserver> pcObserverHashMap = null;
    private int subscribedCount = 0;
    private int subscribedReady = 0;
    private boolean subscribedDone = false;
    private boolean publishDone = false;

    protected boolean isVideoMute = false;
    private List<EnxStream> storedActiveList;
    private boolean publishByUser = false;
    private HashMap<String, PeerConnection> peerConnectionHashMap;
    private JSONObject mPublishStreamInfo = null;

    private String localStreamID;
    protected boolean isAudioOnlyRoom = false;
    protected boolean isForceTurn = false;
    protected JSONObject subscriptionJsonObject;
    protected boolean isChatOnly = false;

    private String defaultPayload;

    //Canvas
    private boolean localCanvasStarted = false;
    private boolean isPublish = false;

    //Talker List
    private JSONArray userList;
    private boolean activeTalker;
    private JSONObject activeTalkerJsonObject;
    private List<EnxStream> activeTalkerList;
    private int audioTalkerCount;
    private int videoTalkerCount;

    protected JSONObject mPlayerConfiguration = null;

    protected boolean isBreakoutRoom = false;
    protected boolean isFirstTimemaxTalkerCount = false;

    protected JSONObject eventState;

    protected static boolean stasEnable;
    private EnxStream annotationSharingStream;
    private AudioSource audioSource;
    private List<JSONObject> availableFilesJSON;
    private EnxVadConfig config;
    private EnxFacialExpression enxFacialExpression;
    private EnxSignaling enxSignaling;
    private Timer facialExpressionTimer;
    private JSONObject fileObject;
    private boolean isSetTalkerCheck;
    private boolean isSetTokenCalled;
    private SessionDescription localAnswerSdp;
    private EnxStream localAnswerStream;
    private EnxAnnotationFragment mEnxScreensharingFragment;
    private Activity mFacialExpressionActivity;
    private int mSelfMaxBW;
    private boolean moderatorHardMuteActiveState;
    private MyPcObserver pcObsPublish;
    private MyPcObserver pcObsPublishCanvas;
    private String processClientId;
    private EnxStream publishedStream;
    private String publisherName;
    private EnxVoiceRecorder recorder;
    private JSONObject roomMetadata;
    private boolean roomScreenShareEnable;
    private PeerConnectionFactory sFactory;
    private JSONObject screenSharedJsonObject;
    int statsbitrate;
    private JSONArray streams;
    private boolean subscribingStart;
    Timer userDataTimer;
    private JSONObject videoBitrateQualityMap;
    private WindowManager wm;
    private boolean mVideoStopped = false;
    private PeerConnectionFactory.Options options = null;
    /**
     * A fresh map is assigned again in the constructor, so each instance always starts with an
     * empty session description map.
     */
    private HashMap<String, SessionDescription> LocalSDPHashMap = new HashMap<>();
    private int talkerCountByUser = -1;
    private PeerConnection pc_local_canvas = null;
    protected String isPlayerViewReturns = "list";
    private String videoQualityForTalker = "Auto";
    private String videoQualityForCanvas = "HD";
    private int userTime = 45;
    private boolean isAdvancedOptions = false;
    private boolean isAdvanceOptionSetting = false;
    private SurfaceTextureHelper surfaceTextureHelper = null;
    protected boolean joinAsVideoMuted = false;
    private boolean roomError = false;
    private boolean isAllUploadCancelled = false;
    private boolean isAllDownloadCancelled = false;
    List<String> clientList = new ArrayList<>();
    private boolean proximitySensor = false;
    private boolean rooomLock = false;
    private boolean isSdkFirst = false;
    private String roomDisconnected = "Room Disconnected";
    private int fileIndex = 0;
    private String messageToUser = "";
    protected HashMap<String, Boolean> facialExpressionMap = new HashMap<>();

    //Voice activity detection defaults
    private EnxVadConfig.SampleRate DEFAULT_SAMPLE_RATE = EnxVadConfig.SampleRate.SAMPLE_RATE_16K;
    private EnxVadConfig.FrameSize DEFAULT_FRAME_SIZE = EnxVadConfig.FrameSize.FRAME_SIZE_160;
    private EnxVadConfig.Mode DEFAULT_MODE = EnxVadConfig.Mode.VERY_AGGRESSIVE;
    private int DEFAULT_SILENCE_DURATION = 500;
    private int DEFAULT_VOICE_DURATION = 500;
    private int speechDetectedCount = 0;
    private int noiseDetectedCount = 0;
    private int baseforSpeech = 3;
    private int baseforNoise = 4;
    private int exponentForSpeechDedector = 2;
    private long resultForSpeechDedector = 1L;
    private int exponentForNoiseDedector = 2;
    private long resultForNoiseDedector = 1L;
    List<JSONObject> userData = new ArrayList<>();

    /**
     * Used for plain screen sharing: once capture permission is granted, the returned intent and
     * result code go straight to startScreenSharePublisher.
     */
    EnxAnnotationFragment.ScreenSharingListener screenshareListener = new EnxAnnotationFragment.ScreenSharingListener() {
        @Override
        public void onScreenCapturerReady(Intent intent, int i) {
            startScreenSharePublisher(intent, i);
        }

        @Override
        public void onError(String message) {
            // If the put throws, for example when eventState has not been assigned yet, the
            // exception is only printed and the error below is still reported.
            try {
                eventState.put("annotations", "annotations");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Shares code 5093 with the annotation listener, so an observer can tell the two
            // denials apart only by the message text.
            reportEventError("Screen Share/Annotation access denied", 5093);
        }
    };

    /**
     * Used for annotation sharing instead of plain screen sharing; it marks annotation sharing as
     * started before handing over the capture intent.
     */
    EnxAnnotationFragment.ScreenSharingListener screenListener = new EnxAnnotationFragment.ScreenSharingListener() {
        @Override
        public void onScreenCapturerReady(Intent intent, int i) {
            // Set before the call so that startAnnotationShare, and anything it triggers, already
            // sees annotation sharing as active.
            startAnnotationSharing = true;
            startAnnotationShare(intent, i);
        }

        @Override
        public void onError(String message) {
            try {
                eventState.put("annotations", "annotations");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Same recording of "annotations" in eventState as the screen share listener, but with
            // an annotation-specific message under the same code.
            reportEventError("Annotation access denied", 5093);
        }
    };

    //Receives player view messages and reports them as info or error events
    private BroadcastReceiver mPlayerViewStatsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message extra is read without a default, and it is compared right away on the
            // next lines.
            String message = intent.getStringExtra("message");
            // A broadcast without a "code" extra is reported with code 0.
            int code = intent.getIntExtra("code", 0);
            // Only this exact audio-only-room text, compared case-insensitively, is reported as
            // info; any other text, including a small change in wording, is reported as an error.
            if (message.equalsIgnoreCase("Your video has been muted because it is a Audio Only Room")) {
                reportEventInfo(message, code);
            } else {
                reportEventError(message, code);
            }
        }
    };

    /**
     * One worker thread, so tasks submitted here run one at a time in the order they were
     * submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Concurrent maps let several threads read and update the remote and local stream tables
     * without extra locking; like all ConcurrentHashMap instances they reject null keys and null
     * values.
     */
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, EnxStream> mLocalStream = new ConcurrentHashMap<>();
    /**
     * Volatile, so a thread that replaces the ICE server list publishes the new list reference to
     * other threads.
     */
    private volatile ArrayList<PeerConnection.IceServer> mIceServers = new ArrayList<>();
    private HashMap<String, String> storedProcessFloorRequest;
    private JSONArray localAdvancedOptions;
    private JSONArray serverAdvancedOptions;
    private Timer publishTimer;
    private Timer subscribeTimer;
    private Timer subscribeReadyTimer;
    private Timer disconnectingTimer;
    /**
     * Fixed table built in the constructor, mapping the keys 1 to 7 to rising values from 200000
     * to 1228000; any other key returns null from get.
     */
    private HashMap<Integer, Integer> constantBandwidthPool;

    /**
     * Every java.util.Timer created here starts its own background thread as soon as it is
     * constructed, so one room instance owns four timer threads from the start.
     */
    public EnxRoom(EnxRoomObserver roomObserver, EnxStreamObserver streamObserver) {
        LocalSDPHashMap = new HashMap<>();
        pcObserverHashMap = new HashMap<>();
        storedProcessFloorRequest = new HashMap<>();
        localAdvancedOptions = new JSONArray();
        serverAdvancedOptions = new JSONArray();
        mEnxRoomObserver = roomObserver;
        mEnxStreamObserver = streamObserver;
        publishTimer = new Timer();
        subscribeTimer = new Timer();
        subscribeReadyTimer = new Timer();
        disconnectingTimer = new Timer();
        constantBandwidthPool = new HashMap<>();
        // Worked example: key 4 gives 600000 and key 7 gives 1228000; each step up gives a larger
        // value than the one before.
        constantBandwidthPool.put(1, 200000);
        constantBandwidthPool.put(2, 300000);
        constantBandwidthPool.put(3, 400000);
        constantBandwidthPool.put(4, 600000);
        constantBandwidthPool.put(5, 800000);
        constantBandwidthPool.put(6, 1024000);
        constantBandwidthPool.put(7, 1228000);
    }

    /**
     * Delegates all setup to the two-argument constructor and then records that advanced options
     * are in use; isAdvancedOptions stays false when only the first constructor is called.
     */
    public EnxRoom(EnxRoomObserver roomObserver,EnxStreamObserver streamObserver,
                   EnxAdvancedOptionsObserver enxAdvancedOptionsObserver){
        this(roomObserver,streamObserver);
        mEnxAdvancedOptionsObserver = enxAdvancedOptionsObserver;
        isAdvancedOptions = true;
    }
    /**
     * @param activity Provide Application's Current Context is must
     */

    public void init(Activity activity) {
        //Waits until no other thread holds the lock
        synchronized (sVcLock) {}
        // The check comes before any field is touched, so a null activity leaves the instance
        // exactly as the constructor built it.
        if (activity == null) {
            throw new NullPointerException("Failed to initialize EnxRoom. Activity is required");
        }
        mActivity = activity;
        mEnxUtilityManager = EnxUtilityManager.getInstance();
        // isBreakoutRoom has to be set before init is called; otherwise the utility manager setup
        // runs for a breakout room as well.
        if (!isBreakoutRoom) {
            initUtilityManager();
        }
        // The external permission flag is only ever set to true here; a failed storage check
        // leaves the utility manager's earlier value in place.
        boolean isStorageInit = checkStoragePermissions();
        if (isStorageInit) {
            mEnxUtilityManager.setExternalPermission(true);
        }
        // From now on any local broadcast with the "enx-player-view" action in this app process
        // reaches mPlayerViewStatsReceiver and becomes an info or error event.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mPlayerViewStatsReceiver,
                new IntentFilter("enx-player-view"));

        // These collections are created anew on every call, so calling init a second time drops
        // any peer connections, files and transfers recorded before it.
        peerConnectionHashMap = new HashMap<>();

        availableFilesJSON = new ArrayList<>();
        uploadsInProgress = new ArrayList<>();
        downloadInProgress = new ArrayList<>();

        mState = "kDisconnected";

        try {
            // getInt(null) works because the field is static; if the constant cannot be found or
            // read, the exception is printed and the default in field is kept.
            field = PowerManager.class.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        mPowerManager = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
        // The wake lock is only created here, tagged with the activity's local class name, and is
        // not acquired in this method.
        wl = mPowerManager.newWakeLock(field, mActivity.getLocalClassName());
        /*To prevent the Screen Lock*/
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });


        // Created with the activity as its context.
        mRecyclerView = new RecyclerView(mActivity);

        //To get the screen Height and Width
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Captured once, at init time, in the orientation current at that moment; for a portrait
        // screen of 1080 by 2340 pixels this gives mScreenWidth 1080 and mScreenHeight 2340.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        mScreenHeight = height;
        mScreenWidth = width;

        //Application lifecycle observer
        mEnxAppLifecycleObserver = new EnxAppLifeCycleObserver(this);
        // ProcessLifecycleOwner reports the whole app moving between foreground and background,
        // not the lifecycle of one activity; the lifecycle library expects addObserver to be
        // called on the main thread.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(mEnxAppLifecycleObserver);
    }

    /**
     * EnxScreenShare observer to receive callback event related to ScreenShare
     *
     * @param screenShareObserver Provide ScreenShare implementation
     */

    public void setScreenShareObserver(EnxScreenShareObserver screenShareObserver) {
        // Replaces any earlier screen share observer; passing null removes it.
        mEnxScreenShareObserver = screenShareObserver;
    }

    /**
     * Set Talker Observer to listen to the current talker list
     *
     * @param talkerObserver Provide EnxTalkerObserver implementation
     */

    public void setTalkerObserver(EnxTalkerObserver talkerObserver) {
        // Only stores the reference, so the talker observer can be swapped at any time, including
        // after the room is connected.
        mEnxTalkerObserver = talkerObserver;

    }

    /**
     * Set Bandwidth Observer for handling call backs related to User Based Bandwidth
     *
     * @param bandwidthObserver Provide Bandwidth implementation
     */

    public void setBandwidthObserver(EnxBandwidthObserver bandwidthObserver) {
        mEnxBandwidthObserver = bandwidthObserver;
    }


    /**
     * Set Network Observer for listening Network changes to handle reconnection
     *
     * @param networkObserver Provide Network implementation
     */

    public void setNetworkChangeObserver(EnxNetworkObserever networkObserver) {
        mEnxNetworkObserver = networkObserver;
    }


    /**
     * Set Reconnect Observer for handling reconnection process
     *
     * @param enxReconnectObserver Provide Reconnect implementation
     */

    public void setReconnectObserver(EnxReconnectObserver enxReconnectObserver) {
        mEnxReconnectObserver = enxReconnectObserver;
    }

    /**
     * Set Recording Observer for handling call backs related to Recording
     *
     * @param recordingObserver Provide Recording implementation
     */

    public void setRecordingObserver(EnxRecordingObserver recordingObserver) {
        mEnxRecordingObserver = recordingObserver;
    }

    /**
     * Set File Share Observer for handling call backs related to File Sharing
     *
     * @param fileShareObserver Provide File Share implementation
     */
    public void setFileShareObserver(EnxFileShareObserver fileShareObserver) {
        this.mEnxFileShareObserver = fileShareObserver;
    }

    /**
     * Set Chair Control Observer for handling call backs related to ChairControl
     *
     * @param chairControlObserver Provide Chair Control implementation
     */
    public void setChairControlObserver(EnxChairControlObserver chairControlObserver) {
        this.mEnxChairControlObserver = chairControlObserver;
    }

    /**
     * Set Logs Observer for handling call backs related to Logs
     *
     * @param logsObserver Provide Logs implementation
     */
    public void setLogsObserver(EnxLogsObserver logsObserver) {
        this.mEnxLogsObserver = logsObserver;
    }

    /**
     * Set Canvas Observer for handling call backs related to Canvas
     *
     * @param canvasObserver Provide Canvas implementation
     */
    public void setCanvasObserver(EnxCanvasObserver canvasObserver) {
        this.mEnxCanvasObserver = canvasObserver;
    }

    /**
     * Set Annotation Observer for handling call backs related to Annotation
     *
     * @param annotationObserver Provide Annotation implementation
     */
    public void setAnnotationObserver(EnxAnnotationObserver annotationObserver) {
        mEnxAnnotationObserver = annotationObserver;
    }

	/**
     * Set ScreenShot Observer for handling call backs related to ScreenShot
     *
     * @param screenShotObserver Provide ScreenShot implementation
     */
    protected void setScreenShotObserver(EnxScreenShotObserver screenShotObserver) {
        // Unlike the other observer setters this one is protected, so only classes in the same
        // package or subclasses can install a screenshot observer.
        mEnxScreenShotObserver = screenShotObserver;
    }

	/**
     * Set Mute Observer for handling call backs related to Mute Observer
     *
     * @param muteRoomObserver Provide Mute implementation
     */
    public void setMuteRoomObserver(EnxMuteRoomObserver muteRoomObserver) {
        this.mEnxMuteRoomObserver = muteRoomObserver;
    }

    /**
     * Set EnxOutBoundCall Observer for handling call backs related to outbound call
     *
     * @param outBoundCallObserver Provide EnxOutBoundCallObserver implementation
     */
    public void setOutBoundCallObserver(EnxOutBoundCallObserver outBoundCallObserver) {
        mEnxOutBoundCallObserver = outBoundCallObserver;
    }

    /**
     * Set Active Talker observer for handling call backs related to Active Talker Functionalities
     *
     * @param activeTalkerViewObserver Provide Active Talker Observer implementation
     */
    public void setActiveTalkerViewObserver(EnxActiveTalkerViewObserver activeTalkerViewObserver) {
        // Separate from the active talker list observer set below; the two can be registered
        // independently of each other.
        mEnxActiveTalkerViewObserver = activeTalkerViewObserver;

    }

    /**
     * Set Active Talker list observer for handling call backs related to Active Talker list Functionalities
     *
     * @param activeTalkerListObserver Provide Active Talker Observer implementation
     */
    public void setActiveTalkerListObserver(EnxActiveTalkerListObserver activeTalkerListObserver) {
        mEnxActiveTalkerListObserver = activeTalkerListObserver;

    }

    /**
     * Set Lock Room observer for handling call backs related to Lock Room Functionalities
     *
     * @param lockRoomManagementObserver Provide Lock Room Observer implementation
     */
    public void setLockRoomManagementObserver(EnxLockRoomManagementObserver lockRoomManagementObserver) {
        mEnxLockRoomManagementObserver = lockRoomManagementObserver;
    }

    /**
     * Set LiveStreaming observer for handling call backs related to LiveStreaming
     *
     * @param liveStreamingObserver Provide LiveStreaming implementation
     */
    public void setLiveStreamingObserver(EnxLiveStreamingObserver liveStreamingObserver) {
        this.mEnxLiveStreamingObserver = liveStreamingObserver;
    }

    /**
     * Stores the listener for voice activity events; a later call replaces it and passing null
     * clears it.
     */
    public void setVadObserver(EnxVadObserver vadObserver) {
        this.mEnxVadObserver = vadObserver;
    }

    /**
     * Only stores the reference; it works before init just as well as after.
     */
    public void setBreakoutRoomObserver(EnxBreakoutRoomObserver breakoutRoomObserver) {
        this.mEnxBreakoutRoomObserver = breakoutRoomObserver;
    }

  
}
