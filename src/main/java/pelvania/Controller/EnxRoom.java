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

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.media.projection.MediaProjection;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.enablex.pelvania.R;
import com.enablex.vad.EnxVadConfig;
import com.enablex.vad.EnxVadObserver;
import com.enablex.vad.EnxVoiceRecorder;
import io.socket.client.Ack;
import java.io.ByteArrayOutputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.CapturerObserver;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.YuvConverter;

/**
 * Typed as an EnxSignalingObserver, so a room instance can be handed to anything that expects that
 * observer type.
 */
@SuppressWarnings({"unused", "FieldCanBeLocal", "Convert2Lambda", "unchecked"})
public class EnxRoom implements EnxSignalingObserver {

/**
 * @exclude
 */
    // Listeners
    //---------------Initialize Observers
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
/**
 * @exclude
 */
    private EnxLockRoomManagementObserver mEnxLockRoomManagementObserver = null;
    private EnxRecordingObserver mEnxRecordingObserver = null;
    private EnxLiveStreamingObserver mEnxLiveStreamingObserver = null;
    private EnxFileShareObserver mEnxFileShareObserver = null;
    private EnxChairControlObserver mEnxChairControlObserver = null;
    private EnxLogsObserver mEnxLogsObserver = null;
/**
 * @exclude
 */
    private EnxMuteRoomObserver mEnxMuteRoomObserver = null;
    private EnxOutBoundCallObserver mEnxOutBoundCallObserver = null;
    private EnxAppLifeCycleObserver mEnxAppLifecycleObserver = null;
    private EnxVadObserver mEnxVadObserver = null;
    private EnxAdvancedOptionsObserver mEnxAdvancedOptionsObserver = null;
//Listener for Breakout Room.
    private EnxBreakoutRoomObserver mEnxBreakoutRoomObserver = null;
    private EnxFacialExpressionObserver mEnxFacialExpressionObserver = null;
    private EnxBatteryLevelReceiver mEnxBatteryLevelReceiver = null;
    private EnxFaceXObserver mEnxFaceXObserver = null;
    /**
     * Replaced on every accepted stats start or stop request.
     */
    /**
     * Optional feature observers set by the app; each trigger checks its own observer for null
     * before calling it, and destroyAllObservers releases them on disconnect or room error.
     */
    private EnxStatsObserver mEnxStatsObserver;

    /**
     * Supplies the resources for the orientation check, the content view that hosts the file
     * fragment, and the fragment manager used in downloadFile.
     */
    /**
     * Volatile so that signaling and timer threads see the latest activity before posting work to
     * its UI thread.
     */
    /**
     * Volatile, so a write on one thread is visible to other threads without locking.
     */
    /**
     * Used to post observer callbacks onto the UI thread. The canvas handlers drop their
     * acknowledgements when it is null, but the knock-room path in onConnected calls it without a
     * check.
     */
/**
 * @exclude
 */
    /**
     * Volatile because UI-thread runnables and other callbacks read it; it is used for system
     * services, fragments and views, and destroyAllObservers clears it.
     */
    /**
     * Volatile because timer and stats callbacks read it off the UI thread to post reports back;
     * while it is null, reports are dropped.
     */
    /**
     * Volatile because file-share and recorder callbacks read it from other threads to post work
     * onto its UI thread.
     */
    /**
     * Volatile so a write to it is visible to every thread that delivers signaling events. Each
     * trigger checks it for null and drops the UI callback when it is null.
     */
    /**
     * Activity whose UI thread runs the observer callbacks; when it is null those callbacks are
     * skipped. Volatile, so a new value written on one thread is visible to others.
     */
    // Volatile because it is read both on the calling thread and inside posted Runnables. Every
    // trigger checks it for null before posting, so events that arrive while it is null are
    // dropped and never queued for later delivery.
    /**
     * volatile, so a change made on one thread is seen by callback threads before they post. While
     * it is null, events are dropped rather than queued.
     */
    /**
     * Volatile so a change made on one thread is seen by WebRTC callback threads, which use it to
     * post work to the UI thread.
     */
    /**
     * Assigned in init; volatile so that a later read on another thread, such as the Runnable
     * posted to the UI thread, sees the activity that init stored.
     */
    protected volatile Activity mActivity = null;
    protected AudioTrack mAudioTrack;
    private EnxRtc enxRtc = null;
//RoomId of the Room.
    private String mRoomId;
    /**
     * Access token handed to EnxFileShare.newInstance whenever the file share fragment has to be
     * created.
     */
    /**
     * Token reused unchanged by triggerReconnect when it reconnects.
     */
    private String mToken;
    /**
     * Role read directly by pinUsers and unpinUsers, compared to "moderator" ignoring case; the
     * other methods go through getRole().
     */
//Role of the client.
/**
 * @exclude
 */
    /**
     * Compared case-insensitively with "moderator" to choose the mute and recording branches. A
     * null role always takes the non-moderator path.
     */
    private String mRole;
    /**
     * Compared case-insensitively: "group" selects the published stream id for stats, and
     * "lecture" blocks every breakout request. The breakout methods dereference it directly, so it
     * must be set before they are called.
     */
    private String mMode;
    /**
     * Server video bandwidth cap, set to 1500 when the connect response has no "maxVideoBW".
     */
    /**
     * Video bandwidth caps; mSelfMaxBW stays 0 until a self bandwidth alert reports a non-zero
     * value, and while it is 0 a screen share stop falls back to mServerMaxVideoBW.
     */
    /**
     * Bandwidth cap passed as a string into modifySDP for every offer, and to updateBitRate after
     * a camera publish.
     */
    private int mServerMaxVideoBW;
     /**
      * Volatile because the executor thread reads and writes it while other threads call into the
      * room; the values set here are "kUninitialized" and "kConnecting".
      */
    /**
     * When eventState is null, disconnect still proceeds in the "kAwaited" state even though the
     * room is not connected.
     */
    /**
     * Moves from "kUninitialized" to "kAwaited" for a participant in a knock room, or to
     * "kConnected" part way through connectedToUser.
     */
    /**
     * Connection state string, always compared case-insensitively; volatile so a thread reading it
     * sees the latest write. For kUninitialized, kDisconnected and kDisconnecting,
     * disconnectingConnection returns without calling doDisconnect.
     */
    // Volatile, so a state change made on one thread is seen by reads on other threads.
    /**
     * Holds the connection state as a string such as "kUninitialized" or "kConnecting". It is
     * volatile so that a write made on one thread is seen by reads on timer or executor threads.
     */
    /**
     * Starts as "kUninitialized" and init moves it to "kDisconnected"; volatile so a state written
     * on one thread is visible to readers on others.
     */
    private volatile String mState = "kUninitialized";
    /**
     * Set once a timer tick has called disconnectingConnection, so later ticks in the subscribing
     * branch do not call it again.
     */
    private boolean disconnectingState;
    /**
     * Own client id, sent with the participant's cancelFloor and finishFloor requests.
     */
//ClientId of the Room client.
/**
 * @exclude
 */
    private String mClientId = null;

    private boolean mVideo = false;
    /**
     * publishCanvas refuses to publish when all three are false, and mAudio decides whether a
     * canvas stream also gets a microphone track.
     */
    private boolean mAudio = false;
    private boolean mData = false;

    private VideoCapturer mCanvasVideoCapturer;
    /**
     * Camera capturer that the foreground path restarts with the stored mMaxWidthSupported,
     * mMaxHeightSupported and mFrameRate values.
     */
    public VideoCapturer mVideoCapturer;
    private VideoSource mVideoSource;
    private VideoSource mCanvasVideoSource;

    private GridLayoutManager mGridLayoutManager;
    /**
     * Adapter whose items are swapped slot by slot when the active talkers change but their count
     * stays the same.
     */
    private EnxRecyclerViewAdapter mEnxRecyclerViewAdapter;
    /**
     * adjustLayout only rebuilds the grid when this is non-null.
     */
    private RecyclerView mRecyclerView;
/**
 * @exclude
 */
    /**
     * Logging utility
     */
    /**
     * Every listener callback and report helper calls through this field without a null check, so
     * it must be assigned before file sharing or event logging is used.
     */
    private EnxUtilityManager mEnxUtilityManager = null;
    // Built on the first successful breakout join and reused for later joins. It is also told
    // about breakout connects before the app observer is.
    private EnxBreakoutRoom enxBreakoutRoom = null;
    /**
     * Number of renderers attached since the last reset; attachRenderer resets it to 0 once it
     * equals streams.length().
     */
    private int attachRendererIndex = 0;

    /**
     * Together with the next field, holds the screen-capture grant; doStopCanvas resets the code
     * to -1 and clears the intent.
     */
    private int mMediaProjectionResultCode;
    private Intent mMediaProjectionResultData;
    /**
     * These fields keep the full size last passed to adjustLayout. The per-tile divisions there
     * act on the same-named parameters, so the fields are never divided.
     */
    /**
     * Stored screen size passed to adjustLayout whenever the number of active talkers changes.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    SurfaceTextureHelper canvasSurfaceTextureHelper;
    /**
     * These fields are written during canvas setup and read later on the helper's handler thread
     * by the frame-pushing code.
     */
    YuvConverter yuvConverter;
    private AudioSource mCanvasAudioSource;
    private MediaStream canvasMediaStream;
    /**
     * The latest view snapshot. It is written on the UI thread and read on the helper handler
     * thread.
     */
    private Bitmap bitmap;
    private List<JSONObject> downloadInProgress;
    /**
     * Current file share fragment, reused by later transfers; the cancel methods call it directly.
     */
    private EnxFileShare fileShare;


    CapturerObserver capturerObserver;
    TextureBufferImpl buffer;
    long start;
    // Passed with every breakout join request, together with this room's observers.
    private JSONObject mRoomoInfo;
    /**
     * mFrameRate, mMaxWidthSupported and mMaxHeightSupported are handed to
     * mVideoSource.adaptOutputFormat when the room drops back to one user.
     */
    /**
     * A zero width or height means no user value, so handleResolutions takes the server bound
     * instead; mServerMaxVideoBW feeds the capture quality controller.
     */
    private int mFrameRate;
    /**
     * Capture limits last chosen by setServerResolution; width and height are copied to
     * publishedStream as well.
     */
    private int mMaxWidth;
    private int mMaxHeight;
    private int mMinWidth;
    private int mMinHeight;
    /**
     * Capture size that startCapture passes to the capturer, together with mFrameRate.
     */
    private int mMaxWidthSupported;
    /**
     * The four supported-resolution fields are handed to handleResolutions on every publish call,
     * before the work is queued.
     */
    private int mMaxHeightSupported;
    private int mMinWidthSupported;
    /**
     * The four resolution limits below come from the room's "videoResolutionRange", parsed from
     * strings with Integer.parseInt. They stay 0 when the range is absent.
     */
    private int mMinHeightSupported;

    /** store local stream details for local camera preview**/
    /**
     * Local media that releaseFloor detaches from each local peer connection and then reattaches
     * to publishedStream.
     */
    /**
     * Media attached to the camera publish stream when its acknowledgement arrives, but only if
     * the stream has no media yet.
     */
    private MediaStream lMS;
    /**
     * Passed to modifySDP when the answer's video section lists more than one codec.
     */
    /**
     * Media configuration taken from a successful codec switch acknowledgement and passed to
     * modifySDP together with localAnswerSdp.
     */
    private String mediaConfiguration;
    private String mVideoQuality;
    /**
     * Pending file jobs, matched by upJobId for uploads and by jobId for downloads.
     */
    private List<JSONObject> uploadsInProgress;
    private boolean startAnnotationSharing;
    private PowerManager mPowerManager;
    /**
     * Acquired in onSensorNearState and released in onSensorFarState; isHeld checks keep acquire
     * and release from being doubled.
     */
    private PowerManager.WakeLock wl;
    /**
     * Only a fallback: init overwrites it with the value read by reflection and keeps this initial
     * value only when that lookup throws.
     */
    private int field = 0x00000020;
    private boolean mRemoteVideoStopped = false;
    protected boolean appIsInBackground;
    private JSONObject whoAmI;
    /**
     * Watchdog tick counter and its limit; with one tick per second, userTime 45 gives up after
     * about 45 seconds of unknown network.
     */
    private int timeCount = 0;
    /**
     * Mute choices made before the publish acknowledgement. They are replayed once the server
     * accepts the publish, and mAudio gates the audio replay.
     */
    private boolean mAudioMuted;
    private boolean mVideoMuted;
    /**
     * Payload of the H264 codec from the last answer's video codec list.
     */
    private String changedPayload;
    private String quality;
//Name of the client.
    private String clientName;
    /**
     * statsTimer is cancelled by stopLocalStas; handleNetworkTimer creates networkTimer only when
     * none is running and sets it back to null when it stops.
     */
    private Timer statsTimer = null;
    /**
     * Non-null while a reconnect is in progress; handleReconnect creates a new timer and counts an
     * attempt only while this is null.
     */
    private Timer reConnectTimer = null;
    private String mStunServerUrl;
    /**
     * Read on every watchdog tick to see whether a network has come back.
     */
    private String currentNetwork;
    private Timer networkTimer;
    /**
     * Reset to 0 by handleReconnect just before its timer starts, and logged on every timer tick.
     */
    /**
     * Counts the calls to closePeersDuringReconnect that found remote streams still present. On
     * the 50th such call error 5087 is reported.
     */
    private int closePeersDuringReconnect;
    private boolean updateConfigureOption;
    /**
     * Static, so every EnxRoom instance in the process shares this one lock object.
     */
    private static Object sVcLock = new Object();

    /**
     * Set on the UI thread when battery updates are enabled, which makes parseAdvancedOptions add
     * a battery_updates option to outgoing options.
     */
    private boolean mBatteryUpdate;
    /**
     * Upper bound on video layers. A value sent by the server can lower it but never raise it.
     */
    // Number of simulcast layers; modifySDP adds layers only when it is above 1, and builds SSRC
    // groups only for 2 or 3.
    private int mMaxVideoLayers;

    /**
     * These three values are copied into the publish-failure and subscribe-failure log records
     * sent over the socket.
     */
    private String googLocalAddress = "";
    private String googRemoteAddress = "";
    /**
     * Passed to EnxLogParser.clientConnFailed when a room error is reported.
     */
/**
 * @exclude
 */
    private String externalIp = "";
    private String loggingVideoCodecName = "";

    /**
     * Stream returned by startTakingViewScreenShot in startCanvas and handed to the unpublish
     * calls in stopCanvas.
     */
    private EnxStream canvasStream;
    /**
     * A non-null value blocks both startScreenShare and startAnnotation with code 5108, before any
     * other check.
     */
    /**
     * Payload of the last canvas start. onCanvasStopped ignores its own arguments and reads
     * canvasType from this object, so a stop that arrives without an earlier start does nothing.
     */
    // Set to null when a canvas or annotation stop is handled, but only if the matching observer
    // is registered.
    private JSONObject canvasJsonObject;

    /**
     * Peer connection whose stats drive getStatsLocal; while it is null no stats are requested.
     */
    /**
     * Peer connection of the published stream; sendPublishLogs reads its stats five seconds after
     * scheduling.
     */
    private PeerConnection pc_local = null;
    /**
     * Observers keyed by peer id, whose SDP observer both receives the remote answer for a
     * subscribed stream and supplies the local offer SDP that is re-sent for other message types.
     */
    /**
     * Keyed by the trimmed stream id, while peerConnectionHashMap uses the id exactly as getId
     * returns it.
     */
    private HashMap<String, MyPcObserver> pcObserverHashMap = null;
    /**
     * subscribedCount counts every subscribe acknowledgement, successful or not. When it reaches
     * streams.length(), the delayed readiness check is scheduled, and that check compares
     * subscribedReady with the same length.
     */
    private int subscribedCount = 0;
    /**
     * Counts ready messages that carry a peerId; subscribedDone is set true by handleReconnect and
     * passed to sendSubscribeLogs.
     */
    private int subscribedReady = 0;
    /**
     * Set to true when publishCanvas rejects a stream that has no audio, video or data.
     */
    /**
     * Set true when all subscribe acknowledgements have arrived, on any set-description failure,
     * and when a camera publish is rejected.
     */
    /**
     * Set to true by the observer when a connection reaches FAILED or DISCONNECTED.
     */
    private boolean subscribedDone = false;
    /**
     * Set only when a local stream is added while a room observer is registered.
     */
    private boolean publishDone = false;

    protected boolean isVideoMute = false;
    /**
     * Read only by disconnect, which removes the stats overlay icons from each stream's player
     * view before teardown starts.
     */
    /**
     * When stats are toggled, every stream in this list gets its player view's stats overlay icons
     * created or removed.
     */
// To stored last active talkerList in it to hide or show media elements
    /**
     * Streams searched by client id to add or remove the audio-mute overlay on their player view.
     */
    private List<EnxStream> storedActiveList;
    /**
     * The disconnect tasks read these flags on each tick. publishByUser chooses between
     * disconnectingConnection and destroyAllObject, and the two subscription flags hold teardown
     * back until a started subscription has finished.
     */
    private boolean publishByUser = false;
    /**
     * Peer connections keyed by peer id; the "ready" branch of onReceiveSignalingMessage looks one
     * up to pass to sendSubscribeLogs.
     */
    /**
     * Only its size is read here, for logging in destroy.
     */
    private HashMap<String, PeerConnection> peerConnectionHashMap;
    /** store publish stream info as a JSONObject **/
    // Passed to the EnxBreakoutRoom constructor the first time a breakout join succeeds.
    private JSONObject mPublishStreamInfo = null;

    /**
     * Server id from the most recent successful camera publish acknowledgement.
     */
    private String localStreamID;
    /**
     * True after a switch to audio-only; setTalkerCount then asks for zero video talkers, and
     * setAudioOnlyMode passes it to the player view.
     */
/**
 * @exclude
 */
    /**
     * When true, player views are created without screenshot overlay icons.
     */
    /**
     * When set, the self bandwidth alert value "1" does not turn self video on.
     */
    protected boolean isAudioOnlyRoom = false;
    /**
     * When set, both publish and subscribe connections use the RELAY transport type, so ICE only
     * gathers TURN candidates.
     */
    protected boolean isForceTurn = false;
    /**
     * Feature flags read by name, such as "recording" and "hd". When a key is absent, the matching
     * feature check is skipped.
     */
    /**
     * Feature flags read as booleans: sip_outbound gates makeOutboundCall, and audio_only with
     * audio_video gates setAudioOnlyMode. When the object or a key is missing, makeOutboundCall
     * refuses, while setAudioOnlyMode goes ahead.
     */
    /**
     * Its boolean "canvas" gates canvas and annotation; a null object or a missing key gives "Not
     * supported" with code 1170.
     */
    /**
     * Holds the "audio_only" and "audio_video" subscription flags; when both keys are present and
     * audio_video is false, the background and foreground video handling returns early.
     */
    protected JSONObject subscriptionJsonObject;
    /**
     * When true, every public method here returns early with code 5097.
     */
    /**
     * When true, screen share, canvas and annotation calls are refused with code 5097.
     */
    /**
     * Stats and streaming requests are refused with 5097 while this is true.
     */
    protected boolean isChatOnly = false;

    /**
     * Payload of the last non-H264 codec in that same list.
     */
    // Video payload types that the codec switch in modifySDP removes from the m=video line; while
    // the needed one is null the SDP is returned unchanged.
    private String defaultPayload;

    /**
     * Set by the first successful startCanvas; while it is true, later startCanvas calls report
     * code 5105 instead of capturing the view again.
     */
    /**
     * True while this client owns the running canvas. A canvas start then becomes an
     * acknowledgement instead of a started notice, and the stop acknowledgement sets it back to
     * false on the UI thread.
     */
    //Canvas
    private boolean localCanvasStarted = false;
/**
 * @exclude
 */
    private boolean isPublish = false;

    /**
     * requestFloor scans this list for an entry whose "role" is moderator.
     */
    /**
     * Users in the room as JSON objects, each read for a "role" string. cancelFloor and
     * finishFloor scan it for any moderator before letting a participant act; an entry without
     * "role" makes getString throw, and the caller's catch ends the call.
     */
    /**
     * Entries are objects with "clientId" and "role" strings, scanned by switchUserRole; an entry
     * missing either key makes getString throw, which ends that call.
     */
    /**
     * Connected users in arrival order; the count drives video sizing, since more than one user
     * calls setPublisherResolution and exactly one restores the stored capture limits.
     */
    // Participant records; parseActiveTalkerList reads each "clientId" and "audioMuted" from it,
    // so it must be set before active-talker data is parsed.
    //Talker List
    private JSONArray userList;
    /**
     * Set through setActiveTalker and reported by isRoomActiveTalker.
     */
    private boolean activeTalker;
    // Last active-talker payload; parseActiveTalkerList does nothing while it is null.
    private JSONObject activeTalkerJsonObject;
    /**
     * Its size picks the grid shape in adjustLayout; a null list makes adjustLayout return before
     * touching the view.
     */
    /**
     * activeTalkerList holds the latest list handed in. storedActiveList is the previous update's
     * list, which triggerActiveTalkerList uses to work out which streams left and which arrived.
     */
    private List<EnxStream> activeTalkerList;
    /**
     * Audio and video talker counts last sent by setAudioOnlyMode; video is 0 for audio-only and
     * equal to talkerCountByUser for audio-video.
     */
/**
 * @exclude
 */
    private int audioTalkerCount;
/**
 * @exclude
 */
    private int videoTalkerCount;

    /** store player configuration from the room info **/
    // Options applied to every player view built here for canvas and annotation streams.
    protected JSONObject mPlayerConfiguration = null;

    /**
     * All four breakout-room methods are refused with 5003 while this is true.
     */
    /**
     * Chooses the teardown path: a breakout room keeps the process lifecycle observer and the log
     * file, and reports through breakoutRoomDisconnected instead of triggerDisconnect.
     */
    protected boolean isBreakoutRoom = false;
    /**
     * Decides whether publish's switch to audio-only also resets the talker count and mutes self
     * video.
     */
/**
 * @exclude
 */
    protected boolean isFirstTimemaxTalkerCount = false;

    /**
     * Created lazily in initLocalStream; the executor tasks read "publish" as a state string and
     * "subscribe" as an object keyed by stream id.
     */
    /**
     * Holds one entry per operation, such as "disconnect", "startrecord", "sendlogs",
     * "requestfloor", "unsubscribe" and "current_video_quality". A method reads its key before
     * acting and writes an in-progress value after sending the request, so a duplicate call is
     * reported instead of being sent again.
     */
    /**
     * Progress markers keyed by action name: requestfloor, cancelfloor, finishfloor, muteroom,
     * set_active_talker and change_to_audio. While a value is the matching in-progress marker, the
     * same request is refused.
     */
    /**
     * Its "annotations" string is the shared phase for screen share and annotation, for example
     * "screenshare_in_progress", "annotations_started" or "annotations_stopped"; every comparison
     * ignores case.
     */
    /**
     * Holds request progress as strings: "subscribe_stats" for stats and "streamingstart" for
     * streaming. A missing key means no request was ever made.
     */
    /**
     * Holds a "reconnect" flag, a "publish" status and a "subscribe" object keyed by peer id; a
     * ready message for a peer needs "subscribe" to exist already, otherwise getJSONObject throws
     * and the message is dropped by the outer catch.
     */
    /**
     * Maps an action name to its current status, e.g. requestfloor to requestfloor or
     * requestedfloor, startrecord to recording or startrecord, muteroom to muteroom or mutedroom;
     * onReconnect also reads its reconnect key. When it is null, the handlers' put calls throw,
     * and the catch blocks absorb the exception.
     */
    /**
     * Per-session flags read by the handlers: "annotations" tells whether this client started or
     * stopped an annotation, "reconnect" marks a reconnect, and "startrecord" is written when
     * recording is already on at connect.
     */
/**
 * @exclude
 */
    /**
     * Event flags keyed by name; the "selfmutevideo" entry decides whether the background and
     * foreground paths stop or restart the camera.
     */
    // Last known self-mute state; its "self_mute_audio" key decides whether audio-focus changes
    // may touch the local microphone track.
    /**
     * Keyed by event name, with status strings such as "reconnect", "reconnect_in_progress",
     * "publish", "requestedfloor" or "subscribed_stats"; "subscribe" and "unsubscribe" hold nested
     * objects keyed by stream id.
     */
    /**
     * eventState holds a publish key, a subscribe object keyed by stream id, and optionally
     * startrecord, which resetEventState uses to restore recording.
     */
    /**
     * Checked by triggerStreamAdded: a "reconnect" value of "reconnect_in_progress" makes new
     * streams subscribe automatically instead of being announced.
     */
    /**
     * Keys written in this code: "muteroom" ("mutedroom"/"muteroom"), "self_mute_audio"
     * ("hard_mute_audio"/"self_mute_audio") and "startrecord" ("recording"/"startrecord");
     * "annotations" is only read.
     */
//event state flags for mute room, self mute audio, recording and annotations
    /**
     * Room event state; this code writes "disconnect" as "kDisconnected" on disconnect or error,
     * and moves "annotations" from "screenshare_started" back to "annotations" when an annotation
     * share stops.
     */
    /**
     * Holds marker keys such as "self_mute_audio" and "annotations", written when a mute is
     * replayed or a canvas-type publish is rejected.
     */
    protected JSONObject eventState;

    /**
     * Static, so the flag is shared by every EnxRoom instance; enableStats writes the last
     * requested value here.
     */
    /**
     * Static, so every room instance shares it; destroyAllObject resets it to false.
     */
    /**
     * Static, so every room instance shares it; reconnectStateMaintain sends it again when stats
     * were subscribed.
     */
    /**
     * Static, so one setting is shared by every EnxRoom instance. It decides whether stats overlay
     * icons are created or removed on each player view.
     */
    // Static, so this flag is shared by every EnxRoom instance. Canvas and annotation player views
    // read it when they are built, to decide whether stats overlay icons are created or removed.
    protected static boolean stasEnable;
    /**
     * Stream chosen in startAnnotation; stopAnnotations removes the annotation view from its
     * player view, so it has to be set by then.
     */
    private EnxStream annotationSharingStream;
    private AudioSource audioSource;
    /**
     * availableFilesJSON is addressed by the "index" of a download request. The two in-progress
     * lists are searched by "upJobId" (uploads) or "jobId" (downloads) when a single job is
     * cancelled, and an empty list makes any cancel call fail.
     */
    /**
     * Raw file share events, each stamped with the index it was announced under; the list must
     * exist before a file-available event arrives.
     */
    private List<JSONObject> availableFilesJSON;
    private EnxVadConfig config;
    private EnxFacialExpression enxFacialExpression;
    //for signaling part
    /**
     * Every outgoing request goes through this; when it is null the request is skipped silently,
     * with no error reported.
     */
//signaling instance
/**
 * @exclude
 */
    // Signaling link to the room; doDisconnect checks it for null before closing it, so a room
    // that never connected can still be torn down.
    //Signaling Etc
    /**
     * Outbound signaling channel; sendFileData, unPublishStream and disable skip their send when
     * it is null.
     */
    /**
     * Null-checked before every use, so acknowledgements that arrive without a signaling client
     * emit nothing.
     */
    private EnxSignaling enxSignaling;
    private Timer facialExpressionTimer;
    /**
     * Room settings object; isFileSharingAllowed reads its fsDetails entry, so it must be set
     * before any file-share validation runs.
     */
    private JSONObject fileObject;
    /**
     * Set to true by every setTalkerCount call that passes the connection and chat checks, even
     * when the request is then refused as still in progress.
     */
    private boolean isSetTalkerCheck;
    /**
     * Used together with mState by setToken to ignore a repeated token while the room is still
     * uninitialized.
     */
    private boolean isSetTokenCalled;
//Answer Sdp for the negotiation of the stream.
    private SessionDescription localAnswerSdp;
//Local stream whose answer sdp was received.
    /**
     * Stream whose peer connection receives the rewritten answer SDP during a codec switch.
     */
    private EnxStream localAnswerStream;
    private EnxAnnotationFragment mEnxScreensharingFragment;
    /**
     * Activity whose support fragment manager hosts the facial-expression fragment;
     * startFacialExpression casts it to FragmentActivity, so it must be one.
     */
    private Activity mFacialExpressionActivity;
    /**
     * Self-imposed video bandwidth cap. A value of 0 means none, and the server cap is used when
     * constraints are rebuilt after a canvas stops.
     */
    /**
     * Bandwidth caps compared against statsbitrate, which is in kbit/s.
     */
    private int mSelfMaxBW;
    /**
     * True after a successful mute-all acknowledgement and false after a successful unmute-all;
     * while true, a granted floor unmutes processClientId and a release mutes it again.
     */
/**
 * @exclude
 */
    /**
     * Cleared on the UI thread when the moderator lifts the hard mute for everyone.
     */
    private boolean moderatorHardMuteActiveState;
    /**
     * Its SDP observer receives the remote answer for the published local stream.
     */
//Publish PeerConnection Observer
    private MyPcObserver pcObsPublish;
    private MyPcObserver pcObsPublishCanvas;
    /**
     * Read by the fallback branches of handleProcessFloorOnModeratorSide when removing from
     * clientList.
     */
    /**
     * Client whose mute state is switched by grant and release acknowledgements; also the entry
     * removed from clientList on release and deny.
     */
    /**
     * The address and codec strings start empty so log payloads carry text even before any stats
     * arrive; processClientId holds the client of the latest floor action.
     */
    private String processClientId;
    /**
     * Local published stream; setAudioOnlyMode reads its self-video mute flag and updates its
     * player view.
     */
    /**
     * In "group" mode its id is the stream named in the stats request; in other modes the literal
     * "localstream" is sent instead.
     */
/**
 * @exclude
 */
    // Stream published by the local peer; the audio-focus and video-mute paths act on its first
    // audio or video track.
    /**
     * The local stream; releaseFloor keeps this object but gives it back lMS and an empty id.
     */
    /**
     * Target of every mute trigger. It must be set before mute or participant-audio events arrive.
     */
    /**
     * Local published stream; the hard mute handlers, codec switch, self bandwidth alert and
     * setServerResolution all require it to be set when their events arrive.
     */
    /**
     * publishedStream takes the camera publish id. canvasStream takes the id from annotation,
     * canvas and screenshare acknowledgements alike.
     */
    private EnxStream publishedStream;
    private String publisherName;
    /*-------------------------- VAD  Code ---------------------------*/
    private EnxVoiceRecorder recorder;
/**
 * @exclude
 */
    private JSONObject roomMetadata;
    /**
     * When false, both startScreenShare and stopScreenShare are refused with code 1170.
     */
    private boolean roomScreenShareEnable;
    /**
     * Created on first use by initPeerFactory from doSubscribe; publishCanvas returns without
     * publishing while it is null, and destroyAllObject disposes it last.
     */
    private PeerConnectionFactory sFactory;
    /**
     * Both objects carry a "streamId" that disconnect uses to find the matching remote stream and
     * strip its overlay icons.
     */
    /**
     * A non-null value makes startScreenShare refuse with code 5108.
     */
    /**
     * When the screen-share or canvas object is non-null, the stream named by its "streamId" also
     * gets stats overlays. fileObject must be non-null for a file share fragment to be created.
     */
    private JSONObject screenSharedJsonObject;
    /**
     * Last measured bitrate; a self bandwidth alert below it lowers the bitrate and the capture
     * resolution.
     */
    int statsbitrate;
    /**
     * Only checked for null in publish; the remote-id clash check is skipped while it is null.
     */
    /**
     * JSON descriptions of the remote streams; subscribeAllStream builds EnxStream objects from it
     * and attachRenderer compares its running count against its length.
     */
    /**
     * Remote stream descriptors, each with an id; the event-state helpers mark every id as
     * subscribe.
     */
    /**
     * Its length is the number of subscribe acknowledgements expected. It must be set before the
     * first subscribe acknowledgement arrives.
     */
    private JSONArray streams;
    private boolean subscribingStart;
    /** Timer that sends the queued user data one message per second */
    Timer userDataTimer;
    /**
     * Server quality map read by setServerResolution: a bpsQualityMapTable array of entries with
     * kbps, resTable.index and fps.max, and a camResTable array of res lists with width and
     * height.
     */
    private JSONObject videoBitrateQualityMap;
    /**
     * Kept so that destroyAllObject can remove the annotation bar from the same WindowManager that
     * added it.
     */
    private WindowManager wm;
    /**
     * Record what the background path stopped, so that the foreground path restarts only those
     * tracks.
     */
    /**
     * When true, destroyAllObject does not dispose mVideoSource but still clears the reference.
     */
    private boolean mVideoStopped = false;
    private PeerConnectionFactory.Options options = null;
    //----------------------------
    /**
     * Stores the bandwidth-capped local SDP keyed by the stream's id at offer time. For a stream
     * not yet acknowledged, that key can differ from the id the server assigns later.
     */
    /**
     * A fresh map is assigned again in the constructor, so each instance always starts with an
     * empty session description map.
     */
    private HashMap<String, SessionDescription> LocalSDPHashMap = new HashMap<>();
    /**
     * Passed as both talker counts to setTalkerCount when publish switches the room to audio-only.
     */
// talker count applied when switching between audio-only and audio-video mode
/**
 * @exclude
 */
    /**
     * talkerCountByUser starts at -1; the background path sets the audio talker count to it and
     * the video count to 0, and the foreground path sets both back to it.
     */
    /**
     * Starts at -1; reconnectStateMaintain sends it again as the talker count after a reconnect.
     */
    private int talkerCountByUser = -1;
    private PeerConnection pc_local_canvas = null;
    /**
     * Starts as "list" and is replaced by the room's "activeviews" value in connect.
     */
    /**
     * Compared case-insensitively with "view". A match makes active-talker updates produce a
     * RecyclerView; any other value, including the default "list", hands the observer the stream
     * list instead.
     */
    protected String isPlayerViewReturns = "list";
    /**
     * These defaults are what getReceiveVideoQuality returns until setReceiveVideoQuality changes
     * them.
     */
    private String videoQualityForTalker = "Auto";
    private String videoQualityForCanvas = "HD";
    /**
     * Default of 45, replaced by "timeout_interval" from the room JSON in connect.
     */
    private int userTime = 45;
    /**
     * Checked only by setAdvancedOptions; a true value rejects the call with code 5081.
     */
    private boolean isAdvancedOptions = false;
    /**
     * Set to true before any option is parsed, so a second setAdvancedOptions call is refused even
     * if the first one threw partway through.
     */
    /**
     * Latch so setLocalOptions runs at most once, on the first local stream added after advanced
     * options are requested.
     */
    private boolean isAdvanceOptionSetting = false;
    private SurfaceTextureHelper surfaceTextureHelper = null;
    /**
     * Set to true on the main thread 600 ms after a local stream is created with video muted.
     */
    protected boolean joinAsVideoMuted = false;
    /**
     * Once reconnect attempts are exhausted, validateReconnect reports result 1161 while this is
     * false; when it is true, only ICE connection events still produce a report, with 1160.
     */
    /**
     * Latch set by the first onRoomErrorInRoom call; once it is true, later calls return
     * immediately.
     */
    /**
     * In a breakout room, a set flag stops destroyAllObject from marking the breakout room
     * disconnected and reporting it.
     */
    private boolean roomError = false;
    /**
     * Each flag is reset to false at the start of every new upload or download, so an earlier
     * cancel-all does not carry over.
     */
    /**
     * Set when the file share reports a cancel-all; while set, later upload or download failure
     * callbacks are ignored so a mass cancel does not also surface as failures.
     */
    private boolean isAllUploadCancelled = false;
    private boolean isAllDownloadCancelled = false;
    /**
     * Client ids known in the room. grantFloor, denyFloor and releaseFloor refuse any id not found
     * here, comparing case-insensitively, so "ABC" matches "abc".
     */
    /**
     * Client ids removed from here when floor requests resolve in
     * handleProcessFloorOnModeratorSide.
     */
    /**
     * Client ids that raised a hand, appended on floorRequested and removed on deny, release or
     * disconnect; add does no duplicate check.
     */
    /**
     * Client ids taken from the raisedHands and approvedHands arrays; ids are appended, and the
     * list is emptied only when both arrays arrive empty.
     */
    // Client ids of raised and approved hands; parseMetaData empties it before each refill, so it
    // only mirrors the latest metadata.
    List<String> clientList = new ArrayList<>();
    private boolean proximitySensor = false;
    /**
     * Read by lockRoom and unLockRoom to refuse locking a locked room or unlocking an unlocked
     * one; neither method changes it, since lockedRoom only sends the request.
     */
    /**
     * Taken from the room's "locked" flag, and only on a first connect whose room also carries a
     * "mute" key.
     */
/**
 * @exclude
 */
    // Set to true by a lock acknowledgement and to false by an unlock acknowledgement. It reflects
    // only the last acknowledgement this instance received.
    private boolean rooomLock = false;
    /**
     * False until the first non-empty list in "view" mode builds the RecyclerView. An empty list
     * sets it back to false, so the next non-empty list builds a fresh RecyclerView.
     */
    // Reset to false when a reconnect succeeds and a reconnect observer is registered.
    private boolean isSdkFirst = false;
/**
 * @exclude
 */
    private String roomDisconnected = "Room Disconnected";
    /**
     * Next index to give an available file; starts at 0 and grows by one per fs-file-available
     * event.
     */
    private int fileIndex = 0;
    /**
     * Shared text for device update notices; the posted Runnable reads this field when it runs,
     * not when it is posted, and a code outside 0 to 5 leaves whatever was stored before.
     */
    private String messageToUser = "";
    protected HashMap<String, Boolean> facialExpressionMap = new HashMap<>();

    /**
     * Defaults fed into the first EnxVadConfig built by initVad; updateVadConfig replaces that
     * config wholesale rather than changing these fields.
     */
    //Voice activity detection defaults
    private EnxVadConfig.SampleRate DEFAULT_SAMPLE_RATE = EnxVadConfig.SampleRate.SAMPLE_RATE_16K;
    private EnxVadConfig.FrameSize DEFAULT_FRAME_SIZE = EnxVadConfig.FrameSize.FRAME_SIZE_160;
    private EnxVadConfig.Mode DEFAULT_MODE = EnxVadConfig.Mode.VERY_AGGRESSIVE;
    private int DEFAULT_SILENCE_DURATION = 500;
    private int DEFAULT_VOICE_DURATION = 500;
    /**
     * Consecutive detection counts; a speech callback zeroes the noise state and a noise callback
     * zeroes the speech state, so only an unbroken run reaches a notify threshold.
     */
    private int speechDetectedCount = 0;
    private int noiseDetectedCount = 0;
    private int baseforSpeech = 3;
    private int baseforNoise = 4;
    /**
     * The thresholds are 70 times resultForSpeechDedector for speech and 500 times
     * resultForNoiseDedector for noise, and each notification multiplies the result by its base.
     * The exponent allows two such steps before the count restarts from zero.
     */
    private int exponentForSpeechDedector = 2;
    private long resultForSpeechDedector = 1L;
    private int exponentForNoiseDedector = 2;
    private long resultForNoiseDedector = 1L;
    /**
     * FIFO queue of user-data payloads waiting for the timer; the caller appends to it and the
     * timer thread takes from its head.
     */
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
     * One worker thread, so queued connect, publish and subscribe tasks never overlap and run in
     * submission order.
     */
    /**
     * A single worker thread runs quality changes one at a time in submission order. Their
     * eventState updates therefore never interleave with each other.
     */
    /**
     * Single worker thread, so reconnect checks queued by onReconnect run one at a time in arrival
     * order.
     */
    /**
     * Single thread executor for asynchronous track operations
     */
    /**
     * A single thread, so the periodic getStatsLocal calls run one at a time and never overlap.
     */
    /**
     * Single thread, so unsubscribe jobs from disable run one at a time in the order they were
     * submitted.
     */
    /**
     * One worker thread, so tasks submitted here run one at a time in the order they were
     * submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Store stream object as a key value pair **/
    /**
     * Remote streams keyed by stream id. It is a concurrent map because it is read from worker
     * threads.
     */
    /**
     * Remote streams keyed by stream id; the screen-share and canvas entries are looked up here by
     * their "streamId".
     */
    /**
     * Concurrent maps, because signaling callbacks and the app can read and write them from
     * different threads; onAddStream skips ids already present in mLocalStream so the client's own
     * published stream is not added as remote.
     */
//subscribed Streams.
    /**
     * Remote streams keyed by stream id; removal, bandwidth and canvas events look streams up
     * here.
     */
    // Remote streams in the room, keyed by stream id
    /**
     * Map of stores all remote streams available in room
     */
    /**
     * Remote streams keyed by a string id. Because this is a ConcurrentHashMap, its keySet can be
     * iterated while other threads change the map without a ConcurrentModificationException.
     */
    /**
     * Both maps are keyed by stream id; ConcurrentHashMap lets ack threads, the executor and the
     * UI thread use them without extra locking.
     */
    /**
     * Concurrent maps keyed by stream id, so entries can be removed while another loop iterates
     * them.
     */
    //Member Variables
    /**
     * Remote streams keyed by stream id; a screen share stop looks its stream up here by the
     * event's streamId.
     */
    // Remote streams keyed by stream id. The canvas and annotation triggers use the payload's
    // streamId as the key. It is a concurrent map because lookups happen both on the calling
    // thread and inside UI-thread Runnables.
    /**
     * Concurrent maps let several threads read and update the remote and local stream tables
     * without extra locking; like all ConcurrentHashMap instances they reject null keys and null
     * values.
     */
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<>();
    /** Store stream object as a key value pair **/
//published Streams.
    /**
     * Map of stores streams published by local peer
     */
    /**
     * Holds publish, annotation, canvas and screenshare streams keyed by the server-assigned id.
     * Entries are added only after a positive acknowledgement. The concurrent map lets other code
     * read it while acknowledgement callbacks insert.
     */
    private ConcurrentHashMap<String, EnxStream> mLocalStream = new ConcurrentHashMap<>();
    /**
     * onConnected appends one entry per usable ICE server, and nothing in this class clears the
     * list.
     */
    /**
     * Used to build the RTCConfiguration for every publishing PeerConnection in doPublish.
     */
    /**
     * Every RTCConfiguration, for both publishing and subscribing, is built from this list.
     */
    /**
     * Volatile, so a thread that replaces the ICE server list publishes the new list reference to
     * other threads.
     */
    private volatile ArrayList<PeerConnection.IceServer> mIceServers = new ArrayList<>();
    /**
     * Per-client floor status written by the moderator methods: grantingfloorrequest,
     * deningfloorrequest or releasingfloorrequest while pending, with grantedfloorrequest checked
     * as the granted state. No entry means no request has been made for that client.
     */
    /**
     * Maps a clientId to "grantedfloorrequest" after result 1708; other floor outcomes except 1709
     * remove the entry.
     */
    /**
     * Moderator-side floor state per client id: set to grantedfloorrequest when a grant is
     * acknowledged, removed on release, deny, grant result 1710 or disconnect.
     */
    /**
     * Maps each approved client id to "grantedfloorrequest".
     */
    // Client id to floor-request status; parseMetaData marks every approved hand as
    // "grantedfloorrequest" in it.
    private HashMap<String, String> storedProcessFloorRequest;
    /**
     * localAdvancedOptions keeps battery_updates entries handled on the device;
     * serverAdvancedOptions keeps the resolution-change and bandwidth-update entries.
     */
    private JSONArray localAdvancedOptions;
    /**
     * Walked by setAdvancedOptions after parsing; each entry is handled by its "id".
     */
    private JSONArray serverAdvancedOptions;
    /**
     * disconnectingConnection cancels and nulls every one of these timers.
     */
    /**
     * Each timer is single use: the log timers are cancelled and nulled after their log is sent,
     * and the facial-expression timer in stopFacialExpression.
     */
    private Timer publishTimer;
    private Timer subscribeTimer;
    /**
     * When null, no readiness check is scheduled. It is cancelled and cleared once every
     * subscription is ready, so no further tasks run on it.
     */
    private Timer subscribeReadyTimer;
    /**
     * disconnect schedules a repeating check on this timer. The group-mode path that destroys
     * objects directly also cancels it and clears the reference.
     */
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

    /*
     * Builds the local camera and microphone stream from a JSON publish description, connects
     * signaling with the room's options, and gates publish, unpublish and subscribe requests on
     * connection state and progress flags. initLocalStream checks the options and permissions, creates
     * the PeerConnectionFactory once, puts the video and audio tracks into a MediaStream and wraps it
     * in a local EnxStream with its own player view. connect stores the token and room settings, then
     * queues the signaling connection. publish and subscribe do their cheap checks on the caller's
     * thread and then queue the rest on the same single-thread executor, so all of this work runs in
     * the order it was submitted. Progress is shared through eventState: a "publish" string plus a
     * "subscribe" object keyed by stream id.
     */

    /**
     * Returns null when the room is chat-only, there is no Activity, the options fail validation,
     * a required permission is missing, neither audio nor video is requested, or more than 3 video
     * layers are asked for. If an exception escapes, it returns whatever publishedStream already
     * holds, which may be an earlier stream or null. The input is stored before any check runs.
     */
    public EnxStream initLocalStream(final JSONObject publishjsonObject){
        try {
            mPublishStreamInfo = publishjsonObject;
            /** In Chat only case local stream creation skip **/
            if(isChatOnly) return null;

           // The Activity is needed for the permission checks, signaling and the player view, so
           // there is no point going on without it.
           if(mActivity == null) {
               mEnxUtilityManager.d(EnxConstant.LogId, "LocalStream context error ");
               return null;
           }

            // Signaling is created here or in connect, whichever runs first, so either call order
            // works.
            if(enxSignaling == null) { enxSignaling = new EnxSignaling(this,mActivity,this); }
            /** check Camera permission **/
            int cameraPermissionStatus = PermissionChecker.checkSelfPermission(mActivity.getApplicationContext(), Manifest.permission.CAMERA);
            /** Check audio permission **/
            int audioPermissionStatus = ContextCompat.checkSelfPermission(mActivity.getApplicationContext(), Manifest.permission.RECORD_AUDIO);

            mEnxUtilityManager.d(EnxConstant.LogId,"Publish Stream Info"+publishjsonObject);
            /* validate publish json object*/
            boolean jsonStatus = checkTypeValue(publishjsonObject);
            // subscribedDone is set only on this validation failure path.
            if (!jsonStatus) {
               reportEventError("Wrong Params in publishing info",5016);
                subscribedDone = true;
                return null;
            }
            // Options left out default to: audioOnlyMode false, and audio, video and data all
            // true.
            try{
                if (publishjsonObject.has("audioOnlyMode")) {
                    isAudioOnlyRoom = publishjsonObject.getBoolean("audioOnlyMode");

                } else {
                    isAudioOnlyRoom = false;
                }
                if (publishjsonObject.has("audio")) {
                    mAudio = publishjsonObject.getBoolean("audio");

                } else {
                    mAudio = true;
                }
                if (publishjsonObject.has("video")) {
                    mVideo = publishjsonObject.getBoolean("video");

                } else {
                    mVideo = true;
                }
                if (publishjsonObject.has("data")) {
                    mData = publishjsonObject.getBoolean("data");

                } else {
                    mData = true;
                }

                // With both media requested, the outcomes are: neither permission granted gives
                // 5017 and null, no microphone gives 5019 and null, and no camera alone gives 5018
                // and drops to audio-only with mVideo false, so creation goes on without a video
                // track.
                if (mAudio && mVideo) {
                    if (cameraPermissionStatus != PackageManager.PERMISSION_GRANTED && audioPermissionStatus != PackageManager.PERMISSION_GRANTED) {
                        // Every permission path logs code "5017", whatever code the stream error
                        // reports.
                        reportErrorEventLogs(String.valueOf(5017), "event_media_access_denied", "permission denied" );
                       setEnxStreamEventError("Does not have permission to access camera and audio",5017);
                        return null;
                    } else if ((audioPermissionStatus != PackageManager.PERMISSION_GRANTED)) {
                        reportErrorEventLogs(String.valueOf(5017), "event_media_access_denied", "permission denied" );
                        setEnxStreamEventError("Does not have permission to access audio",5019);
                        return null;
                    } else if ((cameraPermissionStatus != PackageManager.PERMISSION_GRANTED)) {
                        reportErrorEventLogs(String.valueOf(5017), "event_media_access_denied", "permission denied" );
                        setEnxStreamEventError("Does not have permission to access camera so its a audio only call",5018);
                        mVideo = false;
                    }
                } else if (!mAudio && mVideo) {
                    if ((cameraPermissionStatus != PackageManager.PERMISSION_GRANTED)) {
                        reportErrorEventLogs(String.valueOf(5017), "event_media_access_denied", "permission denied" );
                        setEnxStreamEventError("Does not have permission to access camera",5019);
                        return null;
                    }
                } else if (mAudio && !mVideo) {
                    if ((audioPermissionStatus != PackageManager.PERMISSION_GRANTED)) {
                        reportErrorEventLogs(String.valueOf(5017), "event_media_access_denied", "permission denied" );
                       setEnxStreamEventError("Does not have permission to access audio",5019);
                        return null;
                    }
                } else if (!mAudio && !mVideo) {
                    return null;
                }


                if (publishjsonObject.has("audioMuted")) {
                    /** Audio muted parameter **/
                    mAudioMuted = publishjsonObject.getBoolean("audioMuted");
                } else {
                    mAudioMuted = false;
                }

                if (publishjsonObject.has("videoMuted")) {
                    /** Video muted parameter **/
                    mVideoMuted = publishjsonObject.getBoolean("videoMuted");
                } else {
                    mVideoMuted = false;
                }

                JSONObject videoSizeObject = null;
                if (publishjsonObject.has("videoSize")) {
                    videoSizeObject = publishjsonObject.getJSONObject("videoSize");

                }
                // Minimum size defaults to 320x180. The maximum is only set while both max fields
                // are still zero, so the first value sticks: a first call with maxWidth 1280 and
                // no maxHeight gives 1280x480, and a later call asking for 640 keeps 1280x480.
                if (videoSizeObject != null) {
                    if (videoSizeObject.has("minWidth")) {
                        mMinWidth = videoSizeObject.getInt("minWidth");
                    } else {
                        mMinWidth = 320;
                    }
                    if (videoSizeObject.has("minHeight")) {
                        mMinHeight = videoSizeObject.getInt("minHeight");
                    } else {
                        mMinHeight = 180;
                    }
                    if (mMaxWidth == 0 && mMaxHeight ==0) {
                        if (videoSizeObject.has("maxWidth")) {
                            mMaxWidth = videoSizeObject.getInt("maxWidth");
                        } else {
                            mMaxWidth = 640;

                        }
                        if (videoSizeObject.has("maxHeight")) {
                            mMaxHeight = videoSizeObject.getInt("maxHeight");
                        } else {
                            mMaxHeight = 480;

                        }
                    }

                } else {
                    mMinWidth = 320;
                    mMinHeight = 180;
                    if (mMaxWidth == 0 && mMaxHeight ==0) {
                        mMaxWidth = 640;
                        mMaxHeight = 480;
                    }
                }

                if (publishjsonObject.has("name")) {
                    /** Publish stream name **/
                    publisherName = publishjsonObject.getString("name");
                } else {
                    publisherName = "";
                }

                if (publishjsonObject.has("framerate")) {

                    mFrameRate = publishjsonObject.getInt("framerate");

                    // Only values above 30 are clamped: 60 becomes 30 and reports info 5088.
                    // Values of 30 or less, including 0 or negative ones, pass through unchanged.
                    if(mFrameRate > 30){
                       mFrameRate = 30;
                        reportEventInfo("frame rate is invalid",5088);
                    }
                } else {
                    mFrameRate = 30;
                }

                if (publishjsonObject.has("maxVideoLayers")) {
                    /** maxVideoLayers for simulcast **/
                    mMaxVideoLayers = publishjsonObject.getInt("maxVideoLayers");

                } else {
                    mMaxVideoLayers = 0;
                }

                // 0 (the default) through 3 layers are accepted; for example, 4 stops creation
                // with error 5084.
                if(mMaxVideoLayers > 3){
                    reportEventError("Maximum 3 layers of video will support",5084);
                    return null;
                }

            } catch (JSONException e) {
                // A parse failure stops reading at the bad key. Fields not yet read keep their
                // previous values, and stream creation still goes on.
                mEnxUtilityManager.d(EnxConstant.LogId,"Parsing Publish Stream Info error"+e.getMessage());
                e.printStackTrace();
            }

            /**  create PeerConnectionFactory to use getUserMedia and streams methods**/
            if(sFactory == null) {
                // The factory is created once and reused by every later call.
                initPeerFactory();
                mEnxUtilityManager.getLogsEnable();
            }
            MediaConstraints lMC = new MediaConstraints();


            // These constraints only reach the audio source created below.
            lMC.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation2", "true"));
            lMC.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
            lMC.optional.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
            /**
             * To get user media for stream
             */
            lMS = sFactory.createLocalMediaStream("ARDAMS");


            mEnxUtilityManager.d(EnxConstant.LogId,"Requested access to local media: "+lMS);
            // Video stream
            /** video:true to create video stream **/
            /** mMaxWidth to set width **/
            /** mMaxHeight to set height **/
            /** mFrameRate to set frame rate **/
            if (mVideo ) {
                // The capturer is initialized on a dedicated texture thread and starts at the
                // maximum size and frame rate. With the defaults that is 640x480 at 30 fps.
                mVideoCapturer = getVideoCapturer();
                surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread",  EnxEglBased.getInstance().getEglBaseContext());
                mVideoSource = sFactory.createVideoSource(mVideoCapturer.isScreencast());
             /* Initialize the capturer and start capturing */
                mVideoCapturer.initialize(surfaceTextureHelper,mActivity, mVideoSource.getCapturerObserver());
                mVideoCapturer.startCapture(mMaxWidth,mMaxHeight, mFrameRate);
                // Track ids always end in 0, so one video and one audio track per local stream is
                // what this expects.
                VideoTrack videoTrack = sFactory.createVideoTrack("ARDAMSv" + 0, mVideoSource);
                lMS.addTrack(videoTrack);
            }
            /**  audio:true to create audio stream **/
            if (mAudio ) {
                audioSource = sFactory.createAudioSource(lMC);
                mAudioTrack = sFactory.createAudioTrack("ARDAMSa" + 0, audioSource);
                lMS.addTrack(mAudioTrack);
            }

            JSONObject attributes = new JSONObject();
            attributes.put("name", publisherName);
           // The local stream gets an empty id and copies the parsed flags, sizes and mute states;
           // it shares this room's signaling and stream observer.
           publishedStream = new EnxStream(
                    "",
                    mData,
                    mVideo,
                    mAudio,
                    false,
                    false,
                    "",
                    "notify-break-recover",
                    mMinWidth,
                    mMinHeight,
                    mMaxWidth,
                    mMaxHeight,
                    mAudioMuted,
                   mVideoMuted,
                    null,
                    enxSignaling,
                    mEnxStreamObserver
            );

            // Marking it local is what makes subscribe reject it.
            publishedStream.setLocal(true);
            publishedStream.setMedia(lMS);

            publishedStream.enxRoom = this;
            EnxPlayerView enxPlayerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FILL, true);
           publishedStream.attachRenderer(enxPlayerView);
            publishedStream.getAttributes().put("name", publisherName);

            if(eventState ==null) {
                eventState = new JSONObject();
            }

            // Joining with video muted records "selfmutevideo" in eventState and turns self video
            // off at once. The joinAsVideoMuted flag only flips after the 600 ms delay.
            if(mVideo && mVideoMuted){
                eventState.put("selfmutevideo","selfmutevideo");
                publishedStream.callSelfVideo(false);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        joinAsVideoMuted = true;
                    }
                },600);

            }
            // In an audio-only room the player switches to its audio-only view, and self video is
            // muted if it is not already.
            if(isAudioOnlyRoom){
                /** showAudioOnlyPlayer **/
                enxPlayerView.updateAudioOnlyPlayer(isAudioOnlyRoom);
                if(!publishedStream.muteSelfVideo){
                    publishedStream.muteSelfVideoForAudioOnly(false);
                }
            }


        } catch (Exception e) {
            // Any failure above ends here and falls through to return the current publishedStream.
            mEnxUtilityManager.d(EnxConstant.LogId,"Local Media Stream: "+e.getMessage());
            e.printStackTrace();
        }
        return publishedStream;
    }

    public EnxStream getLocalStream() {
        return publishedStream;
    }

    /**
     * Reconnect defaults to off with 3 attempts. A bad value for any room key skips the keys after
     * it and the setReconnectAttempt call. A null roomJSON leaves all earlier settings as they
     * were.
     */
    public void connect(String token, JSONObject roomJSON, JSONArray advanceOptions){
        mToken = token;
        mRoomoInfo = roomJSON;
        if(enxSignaling == null) { enxSignaling = new EnxSignaling(this,mActivity,this); }
        if(roomJSON != null){
            try {
                boolean isReconnect = false;
                int attemptCount = 3;
                if(roomJSON.has("allow_reconnect")){
                    isReconnect = roomJSON.getBoolean("allow_reconnect");
                }
                if(roomJSON.has("number_of_attempts")){
                    attemptCount = roomJSON.getInt("number_of_attempts");
                }
                if(roomJSON.has("timeout_interval")){
                    userTime = roomJSON.getInt("timeout_interval");
                }
                if(roomJSON.has("forceTurn")){
                    isForceTurn = roomJSON.getBoolean("forceTurn");
                }
                if(roomJSON.has("activeviews")){
                    isPlayerViewReturns = roomJSON.getString("activeviews");
                }
                if(roomJSON.has("playerConfiguration")){
                    mPlayerConfiguration =roomJSON.getJSONObject("playerConfiguration");

                }
                if(roomJSON.has("chat_only")){
                    // This flag is read by initLocalStream, publish, unpublish and subscribe.
                    // Setting it before initLocalStream makes that method return null.
                    isChatOnly = roomJSON.getBoolean("chat_only");

                }
                enxSignaling.setReconnectAttempt(isReconnect,attemptCount);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        if(advanceOptions != null) {
            // Parsed on the caller's thread before the task is queued, so the task sees the
            // resulting serverAdvancedOptions.
            parseOptions(advanceOptions);

        }
        /** Skip when the room is uninitialized or already connected, otherwise connect signaling */
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (mState.equalsIgnoreCase("kUninitialized")) {
                    return;
                }
                if (isConnected()) {
                    return;
                }
                // The state is marked connecting before the signaling call, so any later queued
                // task can see that an attempt is under way.
                mState = "kConnecting";
                if (null != enxSignaling) {
                    enxSignaling.connectSignaling(token, serverAdvancedOptions);
                }
            }
        });

    }

    /**
     * Connection, chat-only and subscription checks plus resolution handling run on the caller's
     * thread. The duplicate and state checks and the actual publish run later on the executor.
     */
    public void publish(final EnxStream enxStream) {
        try {
            if (!isConnected()) {
                reportEventError("Room is not connected",5086);
                return;
            }
            if (isChatOnly) {
               reportEventError("Room is chat only",5097);
                return;
            }
            // Both subscription flags false means no media is allowed, so a stream with a video
            // track list is refused with 1170. audio_only alone switches the room to audio-only
            // and reports 1170 without returning, so the publish still goes ahead.
            if (subscriptionJsonObject != null && subscriptionJsonObject.has("audio_video") && subscriptionJsonObject.has("audio_only")) {
                if (!subscriptionJsonObject.getBoolean("audio_video") && !subscriptionJsonObject.getBoolean("audio_only")) {

                    if (publishedStream.getMedia().videoTracks != null) {
                        reportEventError("Not supported",1170);
                        return;
                    }

                } else if (!subscriptionJsonObject.getBoolean("audio_video") && subscriptionJsonObject.getBoolean("audio_only") && !isAudioOnlyRoom) {
                    mEnxUtilityManager.d(EnxConstant.LogId, "setTalkerCount: setNumberOfTalker isFirstTimemaxTalkerCount" + isFirstTimemaxTalkerCount);
                    if (isFirstTimemaxTalkerCount == false) {
                        mEnxUtilityManager.d(EnxConstant.LogId, "setTalkerCount: setNumberOfTalker isFirstTimemaxTalkerCount if part" + isFirstTimemaxTalkerCount);

                        isAudioOnlyRoom = true;
                    } else {
                        mEnxUtilityManager.d(EnxConstant.LogId, "setTalkerCount: setNumberOfTalker isFirstTimemaxTalkerCount else part " + isFirstTimemaxTalkerCount);
                        isAudioOnlyRoom = true;
                        // Only on this path is the talker count reset, using talkerCountByUser for
                        // both counts.
                        enxSignaling.setTalkerCount(talkerCountByUser, talkerCountByUser, 0, true);
                        if (!publishedStream.muteSelfVideo) {
                            publishedStream.muteSelfVideoForAudioOnly(false);
                        }
                    }
                    reportEventError("Not supported",1170);
                }
            }

            handleResolutions(mMinWidthSupported,mMinHeightSupported,mMaxWidthSupported,mMaxHeightSupported);

            if (enxStream != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A stream whose id matches a remote stream key (ignoring case) is
                            // refused with 5025. The check only runs once streams is set and the
                            // stream has an id.
                            if (streams != null && enxStream.getId() != null) {

                                Iterator iterator = mRemoteStream.keySet().iterator();

                                while (iterator.hasNext()) {
                                    String streamId = (String) iterator.next();

                                    if (streamId.equalsIgnoreCase(enxStream.getId())) {
                                        reportEventError("Remote stream can not be publish",5025);
                                        reportWarningEventLogs("5025", "event_stream_publish_failed", "Remote stream can not be publish");
                                        return;
                                    }
                                }
                            }
                            // The "publish" state drives this: publish_in_progress gives 5024,
                            // published gives 5023, unpublish_in_progress gives 5029, and any
                            // other value goes ahead. JSONObject.get throws when the key is
                            // missing, which lands in the catch and publishes nothing.
                            if (eventState.get("publish").toString().equalsIgnoreCase("publish_in_progress")) {
                                EnxRoom.this.reportEventError("Wait, Stream is publishing",5024);
                                reportWarningEventLogs("5024", "event_stream_publish_failed", "Stream is publishing");
                                return;
                            } else if (eventState.get("publish").toString().equalsIgnoreCase("published")) {
                                EnxRoom.this.reportEventError("Stream is already published",5023);
                                reportWarningEventLogs("5023", "event_stream_publish_failed", "Stream is already published");
                                return;
                            } else if (eventState.get("publish").toString().equalsIgnoreCase("unpublish_in_progress")) {
                                EnxRoom.this.reportEventError("Wait, Stream is going for unpublished",5029);
                                reportWarningEventLogs("5029","event_stream_publish_failed","Wait, Stream is going for unpublished");
                                return;
                            } else {
                                // Set before the mode and role checks, so it stays true even when
                                // the role check refuses the publish.
                                publishByUser = true;
                                // In "group" mode anyone may publish. Otherwise only a "moderator"
                                // may, other roles get 5022, and a missing role does nothing at
                                // all.
                                if (isConnected() && getMode() != null) {
                                    if (getMode().trim().equalsIgnoreCase("group")) {
                                        /**pass action publish**/
                                        doPublish(enxStream, "publish");

                                    } else if (getRole() != null) {

                                        if (getRole().equalsIgnoreCase("moderator")) {
                                            /**pass action publish**/
                                            doPublish(enxStream, "publish");

                                        } else {
                                            reportEventError("Could not be publish without getting the floor approved from Moderator",5022);
                                            reportWarningEventLogs("5022", "event_stream_publish_failed", "Could not be publish without getting the floor approved from Moderator");
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike publish, this runs on the caller's thread. Only the "published" state unpublishes.
     * The in-progress states report 5028 or 5024, and any other or missing state reports 5030.
     */
    public void unpublish(){
        try{
            if (isChatOnly) {
                reportEventError("Room is chat only",5097);
                return;
            }

            mEnxUtilityManager.d(EnxConstant.LogId,"Going to unpublish : ");
            if(eventState.has("publish")){
                if(eventState.getString("publish").equalsIgnoreCase("unpublish_in_progress")){
                    reportEventError("Wait, Stream is going for unpublished. ",5028);
                    reportWarningEventLogs("5028", "event_stream_unpublish_failed", "Stream is going for unpublished");
                }else if(eventState.getString("publish").equalsIgnoreCase("publish_in_progress")){
                    reportEventError("Wait, Stream is publishing",5024);
                    reportWarningEventLogs("5024", "event_stream_unpublish_failed", "Stream is publishing");
                }else if(eventState.getString("publish").equalsIgnoreCase("published")){

                    // Every local stream is unpublished before the map is emptied, so none is left
                    // behind as published.
                    for(String streamKey :  mLocalStream.keySet()) {
                        doUnpublish(mLocalStream.get(streamKey));
                    }
                    mLocalStream.clear();
                } else{
                    reportEventError("Can not be unpublish without publish",5030);
                    reportWarningEventLogs("5030", "event_stream_unpublish_failed", "Can not be unpublish without publish");
                }
            }else{
                reportEventError("Can not be unpublish without publish",5030);
                reportWarningEventLogs("5030", "event_stream_unpublish_failed", "Can not be unpublish without publish");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }



    /**
     * Connection and chat-only are checked at once, and subscribingStart is set before queuing.
     * The per-stream checks run on the executor.
     */
    public void subscribe(final EnxStream stream){
        if (!isConnected()) {
           reportEventError("Room is not connected",5086);
            return;
        }
        if (isChatOnly) {
            reportEventError("Room is chat only",5097);
            return;
        }

        subscribingStart = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                        // Local streams are refused with 5028, and this return also skips
                        // doSubscribe.
                        if(stream.isLocal()){
                            reportEventError("Can not be subscribe local stream. ",5028);
                            reportWarningEventLogs("5028", "event_stream_subscribe_failed", "Can not be subscribe local stream.");
                            return;
                        }
                     // A missing "subscribe" object or stream-id entry throws into the catch.
                     // Because doSubscribe sits outside the try, the subscribe still runs, but
                     // without being marked "subscribing".
                     if(eventState.getJSONObject("subscribe").getString(stream.getId()).equalsIgnoreCase("subscribing")){

                         reportEventError("Wait, Stream is subscribing",5027);
                         reportWarningEventLogs("5026", "event_stream_subscribe_failed", "Stream is already subscribed");
                         return;
                     }
                    // Already subscribed streams are refused with 5026 and no new request is sent.
                    if(eventState.getJSONObject("subscribe").getString(stream.getId()).equalsIgnoreCase("subscribed")){

                        reportEventError("Stream is already subscribed",5026);
                        reportWarningEventLogs("5026", "event_stream_subscribe_failed", "Stream is already subscribed");
                        return;
                    }

                    // Marking the stream before doSubscribe means a second subscribe queued behind
                    // this one is refused with 5027.
                    eventState.getJSONObject("subscribe").put(stream.getId(),"subscribing");
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                /**pass action subscribe**/
                doSubscribe(stream,"subscribe");
                }

        });

    }

    /*
     * Manages one conferencing room from the client side. It checks each user request (disconnect,
     * unsubscribe, recording, audio device, proximity sensor, log upload, receive video quality, floor
     * request) against the connection state, chat-only mode, role and subscription flags, and reports
     * failures through reportEventError with a numeric code. Requests that pass are forwarded to
     * enxSignaling or to the audio utility manager. Each pending operation is recorded under its own
     * key in the shared eventState JSON object, so a repeated call is rejected while the first is
     * still open. Disconnect polls a Timer every second until the subscription and publish flags allow
     * teardown, and video quality changes are queued on a single worker thread.
     */

    /**
     * Acts as the signaling observer for the room. Its mutable fields are shared between the caller's
     * thread, the disconnect Timer thread and the quality executor thread.
     */

    /**
     * <h>getDevices()</h>
     * <p>This method support apps the list of available
     * AudioDevice like - bluetooth,Speaker,headset and earpice
     * </p>
     *
     * @return the names of the available audio devices, or null if the room is not connected or chat only
     */
    public List<String> getDevices() {
        List<String> devictList = new ArrayList<>();
        // The connection check comes before the chat-only check, so a disconnected chat-only room
        // reports 5086.
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086);
            return null;
        }

        if (isChatOnly) {
            reportEventError("Room is chat only", 5097);
            return null;
        }

        // Without a utility manager the method returns an empty list rather than null. The entries
        // are enum constant names, the same form that switchMediaDevice accepts.
        if (mEnxUtilityManager != null) {
            for (EnxUtilityManager.AudioDevice audioDevice : mEnxUtilityManager.getAudioDevices()) {
                devictList.add(audioDevice.name());
            }
        }
        return devictList;
    }

    /**
     * <h>Disconnect</h>
     * <p>Disconnecting you form room and if you are there as publisher then your stream will  disable</p>
     */

    public void disconnect() {
        // Any exception, for example a missing "streamId" key, stops the rest of the method and is
        // only printed.
        try {
            // Overlay icons are removed before any state check, so even a call that is then
            // rejected as a duplicate disconnect strips them.
            if (storedActiveList != null) {
                for (int j = 0; j < storedActiveList.size(); j++) {
                    if (storedActiveList.get(j).mEnxPlayerView != null) {
                        storedActiveList.get(j).mEnxPlayerView.removeStatsOverlayIcons();
                    }
                }
            }
            // A stream id that is not in the remote map, or a stream without a player view, is
            // skipped.
            if (screenSharedJsonObject != null) {
                EnxStream stream = mRemoteStream.get(screenSharedJsonObject.getString("streamId"));
                if (stream != null && stream.mEnxPlayerView != null)
                    stream.mEnxPlayerView.removeStatsOverlayIcons();
            }
            if (canvasJsonObject != null) {
                EnxStream stream = mRemoteStream.get(canvasJsonObject.getString("streamId"));
                if (stream != null && stream.mEnxPlayerView != null)
                    stream.mEnxPlayerView.removeStatsOverlayIcons();
            }
            // A "disconnect" value of "disconnecting" or "kDisconnected" is rejected. Any other
            // value, like a missing key, marks the room as disconnecting and starts polling.
            if (eventState != null) {
                if (eventState.has("disconnect")) {
                    if (eventState.getString("disconnect").equalsIgnoreCase("disconnecting")) {
                        reportEventError("Room is disconnecting", 5031);
                    } else if (eventState.getString("disconnect").equalsIgnoreCase("kDisconnected")) {
                        reportEventError("Room has already disconnected", 5032);
                    } else {
                        // The mark is written before the task is scheduled, so a second call made
                        // while the first is pending gets 5031.
                        eventState.put("disconnect", "disconnecting");
                        // In group mode the task runs at once and then every 1000 ms. It can tear
                        // down without unpublishing when the user never published.
                        if (getMode() != null && getMode().equalsIgnoreCase("group")) {
                            disconnectingTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // While a subscription is running, the task waits until it is
                                    // done. Example: tick one has subscribingStart true and
                                    // subscribedDone false, so nothing happens; tick two has
                                    // subscribedDone true, so disconnectingConnection(0) runs and
                                    // disconnectingState is set; tick three skips.
                                    if (subscribingStart) {
                                        if (subscribedDone && !disconnectingState) {
                                            disconnectingConnection(0);
                                            disconnectingState = true;
                                        }
                                    } else {
                                        // No subscription is in progress and nothing was published
                                        // by the user, so the objects are destroyed directly. The
                                        // timer is then stopped so no further ticks run.
                                        if (!publishByUser) {
                                            destroyAllObject(0);
                                            if (disconnectingTimer != null) {
                                                disconnectingTimer.cancel();
                                                disconnectingTimer = null;
                                            }
                                        } else {
                                            // The user published, so teardown goes through
                                            // disconnectingConnection, and the flag is recorded.
                                            disconnectingConnection(0);
                                            disconnectingState = true;
                                        }
                                    }
                                }
                            }, 0, 1000);
                        } else {
                            // Outside group mode there is no direct destroy path. Every tick that
                            // acts goes through disconnectingConnection.
                            disconnectingTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (subscribingStart) {
                                        if (subscribedDone && !disconnectingState) {
                                            disconnectingConnection(0);
                                            disconnectingState = true;
                                        }
                                    } else {
                                        disconnectingConnection(0);
                                        disconnectingState = true;
                                    }
                                }
                            }, 0, 1000);
                        }
                    }
                } else {
                    // The key was absent, so this is the first disconnect. The same polling logic
                    // as above applies.
                    eventState.put("disconnect", "disconnecting");
                    if (getMode() != null && getMode().equalsIgnoreCase("group")) {
                        disconnectingTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Logs all four flags on each tick so the reason for waiting can
                                // be traced.
                                mEnxUtilityManager.d(EnxConstant.LogId, "disconnect() called checking state "+subscribingStart+" "+subscribedDone+" "+ disconnectingState+" "+publishByUser);
                                if (subscribingStart) {
                                    if (subscribedDone && !disconnectingState) {
                                        disconnectingConnection(0);
                                        disconnectingState = true;
                                    }
                                } else {
                                    if (!publishByUser) {
                                        destroyAllObject(0);
                                        if (disconnectingTimer != null) {
                                            disconnectingTimer.cancel();
                                            disconnectingTimer = null;
                                        }
                                    } else {
                                        disconnectingConnection(0);
                                        disconnectingState = true;
                                    }
                                }
                            }
                        }, 0, 1000);
                    } else {
                        disconnectingTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (subscribingStart) {
                                    if (subscribedDone && !disconnectingState) {
                                        disconnectingConnection(0);
                                        disconnectingState = true;
                                    }
                                } else {
                                    disconnectingConnection(0);
                                    disconnectingState = true;
                                }
                            }
                        }, 0, 1000);
                    }
                }
            } else {
                // With no eventState, a room that is connected or in "kAwaited" may disconnect.
                // Any other state reports 5086.
                if (!isConnected() && !mState.equalsIgnoreCase("kAwaited")) {
                    reportEventError("Room is not connected", 5086);
                    return;
                }
                // Nothing was published, so the objects are destroyed at once without a timer.
                // Otherwise the timer waits only on subscribedDone and ignores subscribingStart.
                if (!publishByUser) {
                    destroyAllObject(0);
                } else {
                    disconnectingTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (subscribedDone && !disconnectingState) {
                                disconnectingConnection(0);
                                disconnectingState = true;
                            }
                        }
                    }, 0, 1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <h>unSubscribe</h>
     * <p>This call unsubscribe an stream from room</p>
     *
     * @param localStreamToSubscribe : stream which you does want to unsubscribe
     */
    private void unSubscribe(EnxStream localStreamToSubscribe) {
        // A null stream is ignored without any error.
        if (localStreamToSubscribe != null) {
            if (!localStreamToSubscribe.isLocal()) {
                try {
                    // Reads this stream's subscribe state from the "subscribe" entry of
                    // eventState. A missing entry makes the JSON lookup throw, which the catch
                    // below absorbs.
                    if (eventState.getJSONObject("subscribe").getString(localStreamToSubscribe.getId()).equalsIgnoreCase("subscribe")) {
                        reportEventError("Can not be unsubscribe without subscribe", 5068);
                        reportErrorEventLogs("5068", "event_stream_unsubscribe_failed", "Can not be subscribe local stream.");
                    } else {
                        // The "unsubscribe" map is created on first use. The stream is marked in
                        // progress before disable runs, so a repeat call gets 5067.
                        if (eventState.has("unsubscribe")) {
                            JSONObject unsubscribeJsonObject = eventState.getJSONObject("unsubscribe");
                            if (unsubscribeJsonObject.has(localStreamToSubscribe.getId())) {
                                if (unsubscribeJsonObject.getString(localStreamToSubscribe.getId()).equalsIgnoreCase("unsubscribe_in_progress")) {
                                    reportEventError("Wait, Stream is going for unsubscribe", 5067);
                                } else {
                                    // Any other recorded value, such as one from a finished
                                    // unsubscribe, allows the stream to be unsubscribed again.
                                    unsubscribeJsonObject.put(localStreamToSubscribe.getId(), "unsubscribe_in_progress");
                                    disable(localStreamToSubscribe);
                                }
                            } else {
                                unsubscribeJsonObject.put(localStreamToSubscribe.getId(), "unsubscribe_in_progress");
                                disable(localStreamToSubscribe);
                            }
                        } else {
                            eventState.put("unsubscribe", new JSONObject().put(localStreamToSubscribe.getId(), "unsubscribe_in_progress"));
                            disable(localStreamToSubscribe);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                reportEventError("Local stream can not be unsubscribe", 5072);
                reportErrorEventLogs("5072", "event_stream_unsubscribe_failed", "Local stream can not be unsubscribe");

            }
        }
    }


    /**
     * <h>startRecord</h>
     * <p>
     * if you have role like moderator in room then you have permission to start record
     * </p>
     */
    public void startRecord() {
        try {
            if (!isConnected()) {
                reportEventError("Room is not connected",5086);
                return;
            }
            // When the subscription carries a "recording" key set to true, the chat-only check is
            // skipped. Chat-only is checked only when that key is absent.
            if (subscriptionJsonObject != null && subscriptionJsonObject.has("recording")) {
                if (!subscriptionJsonObject.getBoolean("recording")) {
                    reportEventError("Not supported",1170);
                    reportWarningEventLogs("1170", "event_start_recording_failed", "Not supported", "no subscription for recording");
                    return;
                }
            } else if (isChatOnly) {
                reportEventError("Room is chat only",5097);
                return;
            }
            // Only the moderator role may start recording. A missing signaling layer or observer
            // makes the call do nothing and report nothing.
            if (getRole().equalsIgnoreCase("moderator")) {
                if (enxSignaling != null && mEnxRoomObserver != null) {
                    // "recording_in_progress" is rejected with 5033 and "recording" with 5034. Any
                    // other value, or no value, sends the request.
                    if (eventState.has("startrecord")) {
                        if (eventState.getString("startrecord").equalsIgnoreCase("recording_in_progress")) {
                            reportEventError("Wait, Recording is starting",5033);
                            reportWarningEventLogs("5033", "event_start_recording_failed", "Recording is starting");
                        } else if (eventState.getString("startrecord").equalsIgnoreCase("recording")) {
                            reportEventError("Room has already putted on record",5034);
                            reportWarningEventLogs("5034", "event_start_recording_failed", "Room has already putted on record");
                        } else {
                            enxSignaling.startRecording();
                            // The state is written after the request is sent, which marks the
                            // start as pending until the signaling side reports back.
                            eventState.put("startrecord", "recording_in_progress");
                        }
                    } else {
                        enxSignaling.startRecording();
                        eventState.put("startrecord", "recording_in_progress");
                    }
                }
            } else {
                // The unauthorised error is raised only when an observer is set.
                if (mEnxRoomObserver != null) {
                    reportEventError("Unauthorised to start recording Call",5007);
                    reportWarningEventLogs("5007", "event_start_recording_failed", "Unauthorised to start recording Call");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * <h>stopRecord</h>
     * <p>
     * if you have role like moderator in room then you have permission to stop record
     * </p>
     */

    public void stopRecord() {
        try {
            if (!isConnected()) {
                reportEventError("Room is not connected",5086);
                return;
            }
            if (subscriptionJsonObject != null && subscriptionJsonObject.has("recording")) {
                if (!subscriptionJsonObject.getBoolean("recording")) {
                    reportEventError("Not supported",1170);
                    reportWarningEventLogs("1170", "event_stop_recording_failed", "Not supported", "no subscription for recording");
                    return;
                }
            } else if (isChatOnly) {
                reportEventError("Room is chat only",5097);
                return;
            }
            // Stopping shares the "startrecord" key with starting and also requires the moderator
            // role.
            if (getRole().equalsIgnoreCase("moderator")) {
                if (enxSignaling != null) {
                    if (eventState.has("startrecord")) {
                        // A stop is sent only from "recording", which then moves to
                        // "recordingstopping". A pending start or an unknown value is rejected
                        // with 5036.
                        if (eventState.getString("startrecord").equalsIgnoreCase("recordingstopping")) {
                            reportEventError("Wait, Recording is stopping",5035);
                            reportWarningEventLogs("5035", "event_stop_recording_failed", "Recording is stopping");
                        } else if (eventState.getString("startrecord").equalsIgnoreCase("recording")) {
                            enxSignaling.stopRecording();
                            eventState.put("startrecord", "recordingstopping");
                        } else {
                            reportEventError("Can not be stopped without start",5036);
                            reportWarningEventLogs("5036", "event_stop_recording_failed", "Can not be stopped without start");
                        }
                    } else {
                        reportEventError("Can not be stopped without start",5036);
                        reportWarningEventLogs("5036", "event_stop_recording_failed", "Can not be stopped without start");
                    }
                }
            } else {
                reportEventError("Unauthorised to stop recording call",5008);
                reportWarningEventLogs("5008", "event_stop_recording_failed", "Unauthorised to stop recording call");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The device name must exactly match an AudioDevice constant, because enum valueOf is
     * case-sensitive. An unknown name or null throws, and the catch reports it through
     * triggerNotifyDeviceUpdate with 5 and the requested name.
     */
    public void switchMediaDevice(String device) {
        try {
            if (!isConnected()) {
                reportEventError("Room is not connected", 5086);
                return;
            }
            if (isChatOnly) {
                reportEventError("Room is chat only", 5097);
                return;
            }
            if (mEnxUtilityManager != null) {
                // A name taken from getDevices round-trips here, because both use the enum
                // constant names.
                EnxUtilityManager.AudioDevice mDevice = EnxUtilityManager.AudioDevice.valueOf(device);
                mEnxUtilityManager.selectAudioDevice(mDevice);
            }
        } catch (Exception e) {
            // unknown device name
            triggerNotifyDeviceUpdate(5, null, device);

        }

    }


    /**
     * Returns the enum name of the active audio device. It returns null when the room is not
     * connected, is chat only, has no manager, or has nothing selected.
     */
    public String getSelectedDevice() {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086);
            return null;
        }
        if (isChatOnly) {
            reportEventError("Room is chat only", 5097);
            return null;
        }

        if (mEnxUtilityManager != null) {
            EnxUtilityManager.AudioDevice mDevice = mEnxUtilityManager.getSelectedAudioDevice();
            if (mDevice != null) {
                return mDevice.name();
            }
        }
        return null;
    }

    /**
     * The flag is stored even when there is no manager. Starting the sensors needs mActivity to be
     * set, because its application context is passed in.
     */
    public void enableProximitySensor(boolean enable) {
        this.proximitySensor = enable;
        if (enable) {
            if (mEnxUtilityManager != null) {
                mEnxUtilityManager.startProximitySensors(mActivity.getApplicationContext());
            }
        } else {
            if (mEnxUtilityManager != null) {
                mEnxUtilityManager.stopProximitySensors();

            }
        }

    }


    /**
     * <h>postClientLogs</h>
     * <p>
     * sends the client logs, if storage permissions are granted
     * </p>
     */

    public void postClientLogs() {
        // Sends only when the storage permission check passes. The "sendlogs" key blocks a second
        // upload while one is in progress.
        try {
            if (!isConnected()) {
                reportEventError("Room is not connected",5086);
                return;
            }
            // A missing signaling layer or observer makes the call a silent no-op.
            if (enxSignaling != null && mEnxRoomObserver != null) {
                if (checkStoragePermissions()) {
                    if (eventState.has("sendlogs")) {
                        if (eventState.getString("sendlogs").equalsIgnoreCase("sendlogs_in_progress")) {
                            reportEventError("Wait, Logs sending is in progress",5056);
                        } else {
                            enxSignaling.postClientLogs();
                            eventState.put("sendlogs", "sendlogs_in_progress");
                        }
                    } else {
                        enxSignaling.postClientLogs();
                        eventState.put("sendlogs", "sendlogs_in_progress");

                    }
                } else {
                    reportEventError("You didn't give permission to read and write logs",5022);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <h>setReceiveVideoQuality</h>
     * <p>set the video quality received for the given stream type (talker or canvas)
     * </p>
     */
    public void setReceiveVideoQuality(JSONObject videoQuality) {
        // The connection and chat-only checks run on the caller's thread. The rest runs later on
        // the executor, so this method returns at once and its errors are reported asynchronously.
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086);
            return;
        }
        if (isChatOnly) {
            reportEventError("Room is chat only", 5097);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both "streamType" and "videoQuality" are required. If either is missing,
                    // 1200 is reported.
                    if (videoQuality.has("streamType") && videoQuality.has("videoQuality")){
                        String quality = videoQuality.getString("videoQuality");
                        String streamType = videoQuality.getString("streamType");
                        // HD is refused only when the subscription explicitly sets "hd" to false.
                        // The comparison ignores case.
                        if (quality.equalsIgnoreCase("HD")) {
                            if (subscriptionJsonObject != null && subscriptionJsonObject.has("hd") && !subscriptionJsonObject.getBoolean("hd")) {
                                reportEventError("Not supported", 1170);
                                return;
                            }
                        }
                        if (quality == null || quality.length() == 0 || streamType == null || streamType.length() == 0) {
                            reportEventError("Invalid Param - StreamType", 1200);
                            return;
                        } else if (streamType.equalsIgnoreCase("talker")) {
                            // Setting the same talker quality again, compared without case,
                            // reports 5057. Otherwise the new value is cached and sent for each
                            // remote stream except ids "11" and "21". Example: with remote ids
                            // "5", "11" and "21", only "5" receives setVideoQuality.
                            if (eventState.has("current_video_quality")) {
                                if (eventState.getString("current_video_quality").equalsIgnoreCase(quality)) {
                                    reportEventError("Already setted same video quality", 5057);
                                } else {
                                    mVideoQuality = quality;
                                    videoQualityForTalker = quality;
                                    eventState.put("current_video_quality", videoQualityForTalker);
                                    for (Map.Entry<String, EnxStream> enxStreamEntry : getRemoteStreams().entrySet()) {
                                        String streamID = enxStreamEntry.getValue().getId();
                                        if (!streamID.equalsIgnoreCase("11") && !streamID.equalsIgnoreCase("21") && enxSignaling  != null) {
                                            enxSignaling.setVideoQuality(quality, streamID);
                                        }
                                    }
                                }
                            } else {
                                // On the first talker call nothing is stored yet, so even the
                                // default "Auto" is sent and recorded.
                                mVideoQuality = quality;
                                videoQualityForTalker = quality;
                                eventState.put("current_video_quality", videoQualityForTalker);
                                for (Map.Entry<String, EnxStream> enxStreamEntry : getRemoteStreams().entrySet()) {
                                    String streamID = enxStreamEntry.getValue().getId();
                                    if (!streamID.equalsIgnoreCase("11") && !streamID.equalsIgnoreCase("21") && enxSignaling  != null) {
                                        enxSignaling.setVideoQuality(quality, streamID);
                                    }
                                }
                            }
                        } else if (streamType.equalsIgnoreCase("canvas")) {
                            // The canvas quality is applied only to stream id "21", and only when
                            // that stream and the signaling layer exist. Otherwise nothing is
                            // stored and no error is raised, so the getter keeps returning the old
                            // value.
                            if (eventState.has("canvas_video_quality")) {
                                if (eventState.getString("canvas_video_quality").equalsIgnoreCase(quality)) {
                                    reportEventError("Already setted same video quality", 5057);
                                } else if (enxSignaling  != null && getRemoteStreams().get("21") != null) {
                                    videoQualityForCanvas = quality;
                                    eventState.put("canvas_video_quality", videoQualityForCanvas);
                                    enxSignaling.setVideoQuality(quality, "21");
                                }
                            } else {
                                if (enxSignaling  != null && getRemoteStreams().get("21") != null) {
                                    videoQualityForCanvas = quality;
                                    eventState.put("canvas_video_quality", videoQualityForCanvas);
                                    enxSignaling.setVideoQuality(quality, "21");
                                }

                            }
                        } else {
                            reportEventError("Invalid Param - StreamType", 1200);

                        }
                    } else {
                        reportEventError("Invalid Param - StreamType", 1200);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * <h>getReceiveVideoQuality</h>
     * <p>get the current received video quality for the given stream type (talker or canvas)
     * </p>
     */
    public String getReceiveVideoQuality(String streamType) {
        // Returns the cached values without asking the server. An unknown or empty type returns
        // the error text as the result instead of reporting an error, and a disconnected room
        // returns null with 5086.
        if (isConnected()) {
            if (streamType != null && streamType.length() != 0) {
                if (streamType.equalsIgnoreCase("talker")) {
                    return videoQualityForTalker;
                } else if (streamType.equalsIgnoreCase("canvas")) {
                    return videoQualityForCanvas;
                } else {
                    return "Invalid Param - StreamType";
                }
            } else {
                return "Invalid Param - StreamType";
            }
        } else {
            reportEventError("Room is not connected", 5086);
            return null;
        }
    }

    /**
     * <h>requestFloor</h>
     * <p>the participant/talker could request to moderator that i want to speak
     * </p>
     */
    public void requestFloor() {
        try {
            if (!isConnected()) {
                reportEventError("Room is not connected",5086);
                return;
            }
            if (isChatOnly) {
                reportEventError("Room is chat only",5097);
                return;
            }
            // Moderator presence is checked before mode and role. With no moderator in userList,
            // the call reports 5041 whatever the mode.
            boolean moderatorExist = false;
            for (int j = 0; j < userList.length(); j++) {
                if (userList.getJSONObject(j).getString("role").equalsIgnoreCase("moderator")) {
                    moderatorExist = true;
                    break;
                }
            }
            if (moderatorExist) {
                // A missing signaling layer, observer or mode makes the call do nothing without an
                // error.
                if (enxSignaling  != null && mEnxRoomObserver != null && getMode() != null) {
                    // Floor requests apply only in lecture mode and only to the participant role.
                    // Group mode reports 5082 and any other role reports 5003.
                    if ((getMode()).equalsIgnoreCase("lecture")) {
                        if (getRole().equalsIgnoreCase("participant")) {
                            // "requestfloor_in_progress" is rejected with 5041 and
                            // "requestedfloor" with 5042. Any other value sends the request with
                            // mClientId and marks it in progress.
                            if (eventState.has("requestfloor")) {
                                if (eventState.getString("requestfloor").equalsIgnoreCase("requestfloor_in_progress")) {
                                    reportEventError("Wait, your request is going to moderator",5041);
                                } else if (eventState.getString("requestfloor").equalsIgnoreCase("requestedfloor")) {
                                    reportEventError("You have already requested. ",5042);
                                } else {
                                    enxSignaling.processFloorRequest("requestFloor", mClientId);
                                    eventState.put("requestfloor", "requestfloor_in_progress");
                                }
                            } else {
                                enxSignaling.processFloorRequest("requestFloor", mClientId);
                                eventState.put("requestfloor", "requestfloor_in_progress");
                            }
                        } else {
                            reportEventError("Unauthorized Access", 5003);
                            return;
                        }
                    } else {
                        reportEventError("You are in group mode so your request is not processed",5082);
                    }
                }
            } else {
                reportEventError("Wait for moderator to join",5041);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Checks a local user's requests about the speaking floor, room-wide muting, talker counts,
     * audio-only switching, outbound calls and remote audio, then passes them on to the signaling
     * object. Each public method first refuses the call when the room isn't connected or is chat only.
     * It then checks role, mode, subscription flags and membership, and reports any refusal through
     * reportEventError with a message and a code. The JSONObject eventState and the map
     * storedProcessFloorRequest hold string progress markers, written as soon as a request is sent, so
     * a repeated call is refused while a marker says in progress. Exceptions inside the guarded bodies
     * are caught and only printed.
     */

    /**
     * Implements EnxSignalingObserver; the methods shown send their requests through enxSignaling and
     * record each one as in progress before any reply arrives.
     */

    /**
     * Lets a participant in lecture mode withdraw a raised hand. The checks run in order:
     * moderator present, connected, not chat only, lecture mode, participant role, then the
     * eventState markers. The first failure reports its error and stops the call, and a request is
     * sent only when requestfloor reads requestedfloor.
     */
    public void cancelFloor() {
        try {

            // The scan stops at the first user whose role equals moderator, ignoring case. With an
            // empty userList the flag stays false and the call is refused with 5041.
            boolean isModeratorInRoom = false;
            for (int i=0;i<userList.length();i++) {
                JSONObject userObj=userList.getJSONObject(i);
                if (userObj.getString("role").equalsIgnoreCase("moderator")) {
                    isModeratorInRoom=true;
                    break;
                }
            }

            if(!isConnected()){
                reportEventError("Room is not connected", 5086);
                return;
            }

            if (isChatOnly){
                reportEventError("Room is chat only", 5097);
                return;
            }
            // The empty branch is the pass case; only the else returns.
            if (isModeratorInRoom) {

            } else {
                reportEventError("Wait for moderator to join", 5041);
                return;
            }

            // With no signaling object or observer, or with a null mode, the method returns
            // silently without reporting any error.
            if (enxSignaling != null && mEnxRoomObserver != null) {
                if(getMode()!=null){
                    if (getMode().equalsIgnoreCase("lecture")) {
                    } else {
                        reportEventError("You are in group mode so your request is not processed", 5082);
                        return;
                    }

                    // Only participants may cancel; a moderator or any other role gets 5003.
                    if(getRole().equalsIgnoreCase("participant")){
                        // When a cancelfloor marker exists, requestfloor is read too; if that key
                        // is absent, getString throws and the catch ends the call.
                        if(eventState.has("cancelfloor"))
                        {
                            // A request still on its way to the moderator is checked before a
                            // cancel already in progress, so when both are pending the 5041 error
                            // wins.
                            if(eventState.getString("requestfloor").equalsIgnoreCase("requestfloor_in_progress")) {
                                reportEventError("Wait, your request is going to moderator", 5041);
                                return;
                            }
                            else if(eventState.getString("cancelfloor").equalsIgnoreCase("cancelfloor_in_progress")){
                                reportEventError("You have already requested. ", 5042);
                                return;
                            }

                            // Example: requestfloor = requestedfloor, with cancelfloor holding
                            // anything not in progress, sends cancelFloor with mClientId and marks
                            // cancelfloor as cancelfloor_in_progress.
                            if(eventState.getString("requestfloor").equalsIgnoreCase("requestedfloor")){
                                enxSignaling.processFloorRequest("cancelFloor", mClientId);
                                eventState.put("cancelfloor", "cancelfloor_in_progress");
                            }
                            else{
                                reportEventError("can not cancel before raise hand", 5117);
                            }

                        }else{
                            // Without a cancelfloor marker, a raised hand (requestedfloor) is
                            // cancelled and requestfloor itself becomes requestfloor_in_progress,
                            // so a later call no longer sees requestedfloor and is refused.
                            if(eventState.has("requestfloor")){
                                if(eventState.getString("requestfloor").equalsIgnoreCase("requestedfloor")){
                                    enxSignaling.processFloorRequest("cancelFloor", mClientId);
                                    eventState.put("requestfloor", "requestfloor_in_progress");
                                }
                                else{
                                    reportEventError("can not cancel before raise hand", 5117);
                                }
                            }else{
                                reportEventError("can not cancel before raise hand", 5117);
                            }
                        }
                    }
                    else{
                        reportEventError("Unauthorized Access", 5003);
                    }

                }
            }
        } catch (Exception exp){
            exp.printStackTrace();
        }
    }

    /**
     * Grants the floor to the given client (moderator only)
     */
    public void grantFloor(String clientId) {
        // The checks run in a fixed order: connected, not chat only, non-empty id with signaling,
        // observer and mode present, lecture mode, id in clientList, moderator role, then the
        // stored status. Only the last step can send the grant.
        try{
            if(!isConnected()){
                reportEventError("Room is not connected", 5086);
                return;
            }

            if (isChatOnly){
                reportEventError("Room is chat only", 5097);
                return;
            }

            // A null or empty id and a missing signaling object, observer or mode all get the same
            // 5045 error from the outer else.
            if(clientId != null && !clientId.equalsIgnoreCase("") && enxSignaling != null && mEnxRoomObserver != null && getMode()!=null)
            {
                if(getMode().equalsIgnoreCase("lecture")){

                }
                else{
                    reportEventError("You are in group mode so your request is not processed", 5067);
                    return;
                }

                boolean isUserExist = false;
                // Linear, case-insensitive search of clientList.
                for(int index=0; index < clientList.size(); index++) {
                    if(clientList.get(index).equalsIgnoreCase(clientId)) {
                        isUserExist = true;
                        break;
                    }
                }

                if (isUserExist) {

                } else {
                    reportEventError("Client not found", 5045);
                    return;
                }

                if(getRole().equalsIgnoreCase("moderator")){

                }
                else{
                    reportEventError("Unauthorized to grant Floor Request", 5004);
                    return;
                }

                // Both branches send the grant when the client has no stored status; the size test
                // only skips the lookup on an empty map.
                if(storedProcessFloorRequest.size() > 0) {
                    // Stored status releasing gives 5069, granting gives 5043 and granted gives
                    // 5044. Any other value, such as deningfloorrequest, matches none of them, so
                    // the call ends with no request and no error.
                    String requestStatus = storedProcessFloorRequest.get(clientId);
                    if(requestStatus != null) {
                        if(requestStatus.equalsIgnoreCase("releasingfloorrequest")) {
                            reportEventError("Can not be granted , As same client is releasing", 5069);
                        } else if(requestStatus.equalsIgnoreCase("grantingfloorrequest")) {
                            reportEventError("Wait, your request is processing for floor granting", 5043);
                        } else if(requestStatus.equalsIgnoreCase("grantedfloorrequest"))
                            reportEventError("Floor has already granted", 5044);
                    } else {
                        processFloorRequest("grantFloor", clientId);
                        // The status is recorded after the request is sent; a second grant for the
                        // same id then gets 5043.
                        storedProcessFloorRequest.put(clientId, "grantingfloorrequest");
                    }
                } else {
                    processFloorRequest("grantFloor", clientId);
                    storedProcessFloorRequest.put(clientId, "grantingfloorrequest");
                }
            } else {
                reportEventError("Client not found", 5045);
            }
        }catch(Exception exp){
            exp.printStackTrace();
        }
    }

    /**
     * Denies the floor request of the given client (moderator only)
     */
    public void denyFloor(String clientId) {
        // Uses the same check order as grantFloor, with 5005 for a non-moderator.
        try{
            if(!isConnected()){
                reportEventError("Room is not connected", 5086);
                return;
            }

            if (isChatOnly){
                reportEventError("Room is chat only", 5097);
                return;
            }

            if(clientId != null && !clientId.equalsIgnoreCase("") && enxSignaling != null && mEnxRoomObserver != null && getMode()!=null)
            {
                if(getMode().equalsIgnoreCase("lecture")){

                }
                else{
                    reportEventError("You are in group mode so your request is not processed", 5067);
                    return;
                }

                boolean isUserExist = false;
                for(int index=0; index < clientList.size(); index++) {
                    if(clientList.get(index).equalsIgnoreCase(clientId)) {
                        isUserExist = true;
                        break;
                    }
                }

                if (isUserExist) {

                } else {
                    reportEventError("Client not found", 5045);
                    return;
                }

                if(getRole().equalsIgnoreCase("moderator")){

                }
                else{
                    reportEventError("Unauthorized to deny Floor Request", 5005);
                    return;
                }

                // A deny is refused with 5048 after a grant and with 5047 while a deny is pending.
                // Other stored statuses, such as granting or releasing, fall through with no
                // request and no error.
                if(storedProcessFloorRequest.size() > 0) {
                    String requestStatus = storedProcessFloorRequest.get(clientId);
                    if(requestStatus != null) {
                        if (requestStatus.equalsIgnoreCase("grantedfloorrequest")) {
                            reportEventError("Floor has already granted can not be deny", 5048);
                        } else if (requestStatus.equalsIgnoreCase("deningfloorrequest")) {
                            reportEventError("Wait, your request is processing for deny floor", 5047);
                        }
                    } else {
                        // Here the status is stored before the request is sent; either way, a
                        // repeat call finds deningfloorrequest.
                        storedProcessFloorRequest.put(clientId, "deningfloorrequest");
                        processFloorRequest("denyFloor", clientId);
                    }
                } else {
                    storedProcessFloorRequest.put(clientId, "deningfloorrequest");
                    processFloorRequest("denyFloor", clientId);
                }
            } else {
                reportEventError("Client not found", 5045);
            }
        } catch(Exception exp){
            exp.printStackTrace();
        }
    }

    /**
     * Releases the floor granted to the given client (moderator only)
     */
    public void releaseFloor(String clientId) {
        // Same checks as grantFloor, with 5006 for a non-moderator. A release is sent only for a
        // client whose stored status is grantedfloorrequest.
        try{
            if(!isConnected()){
                reportEventError("Room is not connected", 5086);
                return;
            }

            if (isChatOnly){
                reportEventError("Room is chat only", 5097);
                return;
            }

            if(clientId != null && !clientId.equalsIgnoreCase("") && enxSignaling != null && mEnxRoomObserver != null && getMode()!=null)
            {
                if(getMode().equalsIgnoreCase("lecture")){

                }
                else{
                    reportEventError("You are in group mode so your request is not processed", 5067);
                    return;
                }

                boolean isUserExist = false;
                for(int index=0; index < clientList.size(); index++) {
                    if(clientList.get(index).equalsIgnoreCase(clientId)) {
                        isUserExist = true;
                        break;
                    }
                }

                if (isUserExist) {

                } else {
                    reportEventError("Client not found", 5045);
                    return;
                }

                if(getRole().equalsIgnoreCase("moderator")) {

                }
                else{
                    reportEventError("Unauthorized to release Floor Request", 5006);
                    return;
                }

                if(storedProcessFloorRequest.size() > 0) {
                    String requestStatus = storedProcessFloorRequest.get(clientId);
                    // Example: status granted sends releaseFloor and changes the status to
                    // releasingfloorrequest. Granting gives 5043, releasing gives 5049, and
                    // denying or no status gives 5050.
                    if(requestStatus != null) {
                        if(requestStatus.equalsIgnoreCase("grantingfloorrequest")) {
                            reportEventError("Wait, your request is processing for floor granting", 5043);
                        } else if(requestStatus.equalsIgnoreCase("releasingfloorrequest")) {
                            reportEventError("Wait, your request is processing for release floor", 5049);
                        } else if(requestStatus.equalsIgnoreCase("grantedfloorrequest")) {
                            processFloorRequest("releaseFloor", clientId);
                            storedProcessFloorRequest.put(clientId, "releasingfloorrequest");
                        } else
                            reportEventError("Can not be release before floor granted ", 5050);
                    } else {
                        reportEventError("Can not be release before floor granted ", 5050);
                    }
                } else {
                    // An empty map means no client has any status, so none can have been granted.
                    reportEventError("Can not be release before floor granted ", 5050);
                }
            } else {
                reportEventError("Client not found", 5045);
            }

        } catch(Exception exp){
            exp.printStackTrace();
        }
    }

    /**
     * Lets a participant in lecture mode end their own floor. It follows cancelFloor but uses the
     * finishfloor marker and error 5118, and here the connection and chat checks run before the
     * moderator scan.
     */
    public void finishFloor() {
        try{
            if(!isConnected()){
                reportEventError("Room is not connected", 5086);
                return;
            }

            if (isChatOnly){
                reportEventError("Room is chat only", 5097);
                return;
            }

            boolean isModeratorInRoom = false;

            for (int i=0;i<userList.length();i++) {
                JSONObject userObj=userList.getJSONObject(i);
                if (userObj.getString("role").equalsIgnoreCase("moderator")) {
                    isModeratorInRoom=true;
                    break;
                }
            }


            if (isModeratorInRoom) {


            } else {
                reportEventError("Wait for moderator to join", 5041);
                return;
            }

            if (enxSignaling != null && mEnxRoomObserver != null) {
                if(getMode()!=null){
                    if (getMode().equalsIgnoreCase("lecture")) {
                    } else {
                        reportEventError("You are in group mode so your request is not processed", 5082);
                        return;
                    }

                    if(getRole().equalsIgnoreCase("participant")){

                        // As in cancelFloor, a pending requestfloor is checked first, then a
                        // pending finishfloor.
                        if(eventState.has("finishfloor")) {

                            if(eventState.getString("requestfloor").equalsIgnoreCase("requestfloor_in_progress")){
                                reportEventError("Wait, your request is going to moderator", 5041);
                                return;
                            }else if (eventState.getString("finishfloor").equalsIgnoreCase("finishfloor_in_progress")) {
                                reportEventError("You have already requested. ", 5042);
                                return;
                            }

                            // Sending sets requestfloor to requestfloor_in_progress, so a repeat
                            // call with the finishfloor marker present hits the 5041 check, and
                            // one without it gets 5118.
                            if(eventState.getString("requestfloor").equalsIgnoreCase("requestedfloor")) {
                                enxSignaling.processFloorRequest("finishFloor", mClientId);
                                eventState.put("requestfloor", "requestfloor_in_progress");
                            }
                            else{
                                reportEventError("can not finish before raise hand", 5118);
                            }


                        }
                        else {
                            if(eventState.has("requestfloor")){
                                if(eventState.getString("requestfloor").equalsIgnoreCase("requestedfloor")) {
                                    enxSignaling.processFloorRequest("finishFloor", mClientId);
                                    eventState.put("requestfloor", "requestfloor_in_progress");
                                }
                                else{
                                    reportEventError("can not finish before raise hand", 5118);
                                }
                            }
                            else{
                                reportEventError("can not finish before raise hand", 5118);
                            }

                        }
                    }
                    else{
                        reportEventError("Unauthorized Access", 5003);
                    }

                }
            }
        } catch (Exception exp){
            exp.printStackTrace();
        }
    }

    /**
     * To make an outbound SIP call to a mobile number
     */
    public void makeOutboundCall(String MobileNum, String callerID) {
        // These two checks sit outside the try block. The rest needs sip_outbound present and true
        // in subscriptionJsonObject, or the call gets 1170.
        if(!isConnected()){
            reportEventError("Room is not connected", 5086);
            return;
        }

        if (isChatOnly){
            reportEventError("Room is chat only", 5097);
            return;
        }
        try {
            if(subscriptionJsonObject!=null && subscriptionJsonObject.has("sip_outbound")){
                if(subscriptionJsonObject.getBoolean("sip_outbound")){
                    // The number is checked before the caller id, both use code 5095, and an empty
                    // string counts as invalid. With valid values but no signaling object, nothing
                    // happens.
                    if(MobileNum != null && MobileNum.length() > 0) {
                        if(callerID != null && callerID.length() > 0) {
                            if(enxSignaling != null) {
                                enxSignaling.makeOutboundCall(MobileNum, callerID);
                            }
                        } else
                            reportEventError("Please enter valid caller Id", 5095);

                    } else
                        reportEventError("Please enter valid mobile number", 5095);

                }
                else{
                    reportEventError("Not supported", 1170);
                }
            }
            else{
                reportEventError("Not supported", 1170);
            }

        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    /**
     * Moderator-only room-wide mute, guarded by the muteroom marker; a non-moderator gets 5001.
     */
    public void hardMute() {
        try{
            if(!isConnected()){
                reportEventError("Room is not connected", 5086);
                return;
            }

            if (isChatOnly){
                reportEventError("Room is chat only", 5097);
                return;
            }

            if(enxSignaling != null && mEnxRoomObserver != null){
                if(getRole().equalsIgnoreCase("moderator")) {
                    // Example: muteroom = muteroom_in_progress gives 5037 and mutedroom gives
                    // 5038. Any other value, such as unmuteroom_in_progress, sends muteAll and
                    // sets muteroom_in_progress, and a missing marker does the same.
                    if(eventState.has("muteroom")) {
                        if(eventState.getString("muteroom").equalsIgnoreCase("muteroom_in_progress")) {
                            reportEventError("Wait, Mute Room is in progress", 5037);
                        } else if(eventState.getString("muteroom").equalsIgnoreCase("mutedroom")) {
                            reportEventError("Room has already muted", 5038);
                        } else {
                            enxSignaling.muteAll();
                            eventState.put("muteroom", "muteroom_in_progress");
                        }
                    } else {
                        enxSignaling.muteAll();
                        eventState.put("muteroom", "muteroom_in_progress");
                    }
                } else
                    reportEventError("Unauthorized Access", 5001);
            }
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    /**
     * Moderator-only room-wide unmute; a non-moderator gets 5002.
     */
    public void hardUnMute() {
        try{
            if(!isConnected()){
                reportEventError("Room is not connected", 5086);
                return;
            }

            if (isChatOnly){
                reportEventError("Room is chat only", 5097);
                return;
            }

            if(enxSignaling != null && mEnxRoomObserver != null){
                if(getRole().equalsIgnoreCase("moderator")) {
                    // Unmute is sent only from the mutedroom state. muteroom_in_progress or no
                    // marker at all gives 5039, and unmuteroom_in_progress gives 5040.
                    if(eventState.has("muteroom")) {
                        if(eventState.getString("muteroom").equalsIgnoreCase("unmuteroom_in_progress")) {
                            reportEventError("Wait, UnMute Room is in progress ", 5040);
                        } else if(eventState.getString("muteroom").equalsIgnoreCase("mutedroom")) {
                            enxSignaling.unMuteAll();
                            eventState.put("muteroom", "unmuteroom_in_progress");
                        } else
                            reportEventError("Room can not be unmute without muting ", 5039);
                    } else {
                        reportEventError("Room can not be unmute without muting ", 5039);
                    }
                } else
                    reportEventError("Unauthorized Access", 5002);
            }
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    /// sets the talker count; in audio-only mode no video talkers are requested
    public void setTalkerCount(int talkerCount) {

        // The same value fills every count it sends, and the fourth argument is false here but
        // true in setAudioOnlyMode. While set_active_talker is activetalker_in_progress, a second
        // call gets 5055; any other value, or none, sends again. Example: setTalkerCount(3) sends
        // (3, 3, 3, false) in audio-video and (3, 3, 0, false) in audio-only.
        try{   if(!isConnected()){
            reportEventError("Room is not connected", 5086);
            return;
        }

            if (isChatOnly){
                reportEventError("Room is chat only", 5097);
                return;
            }

            if(!isAudioOnlyRoom)
            {
               isSetTalkerCheck=true;
                if (enxSignaling != null && mEnxRoomObserver != null) {

                    if (eventState.has("set_active_talker")) {
                        if (eventState.getString("set_active_talker").equalsIgnoreCase("activetalker_in_progress")) {
                            reportEventError("Wait, your active talker request is processing", 5055);
                        } else {
                            enxSignaling.setTalkerCount(talkerCount,talkerCount,talkerCount,false);
                            eventState.put("set_active_talker", "activetalker_in_progress");
                        }
                    } else {
                            enxSignaling.setTalkerCount(talkerCount,talkerCount,talkerCount,false);
                        eventState.put("set_active_talker", "activetalker_in_progress");
                    }
                }
            }
            else{
                isSetTalkerCheck=true;
                if (enxSignaling != null && mEnxRoomObserver != null) {

                    if (eventState.has("set_active_talker")) {
                        if (eventState.getString("set_active_talker").equalsIgnoreCase("activetalker_in_progress")) {
                            reportEventError("Wait, your active talker request is processing", 5055);
                        } else {
                            enxSignaling.setTalkerCount(talkerCount,talkerCount,0,false);
                            eventState.put("set_active_talker", "activetalker_in_progress");
                        }
                    } else {
                        enxSignaling.setTalkerCount(talkerCount,talkerCount,0,false);
                        eventState.put("set_active_talker", "activetalker_in_progress");
                    }
                }
            }

        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    /**
     * Returns nothing itself; it only asks enxSignaling, and does nothing when that is null.
     */
    public void getTalkerCount () {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086);
            return;
        }

        if (isChatOnly){
            reportEventError("Room is chat only", 5097);
            return;
        }

            if (enxSignaling != null) {
                enxSignaling.getTalkerCount();
            }
    }

    /**
     * Same guards as getTalkerCount; the fixed 0 is the only value it passes on.
     */
    public void getMaxTalkers() {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086);
            return;
        }

        if (isChatOnly){
            reportEventError("Room is chat only", 5097);
            return;
        }

            if (enxSignaling != null) {
                enxSignaling.getMaxTalkers(0);
            }

    }

    /**
     * Switches between audio-only and audio-video. It resends talker counts with the last argument
     * true, toggles local video through publishedStream and updates the player view.
     */
    public void setAudioOnlyMode(boolean isAudioOnly) {
        try {
            if(!isConnected()){
                reportEventError("Room is not connected", 5086);
                return;
            }

            if (isChatOnly){
                reportEventError("Room is chat only", 5097);
                return;
            }

            // The flags are checked only when both keys exist. Together the two tests refuse every
            // case where audio_video is false: audio_only/audio_video as false/false or true/false
            // gives 1170, while audio_video true passes whatever audio_only is.
            if(subscriptionJsonObject!=null && subscriptionJsonObject.has("audio_video") && subscriptionJsonObject.has("audio_only")){
                if(!subscriptionJsonObject.getBoolean("audio_only") && !subscriptionJsonObject.getBoolean("audio_video")){
                    reportEventError("Not supported", 1170);
                    return;
                }
                if(subscriptionJsonObject.getBoolean("audio_only") && !subscriptionJsonObject.getBoolean("audio_video")){
                    reportEventError("Not supported", 1170);
                    return;
                }
            }

                if (enxSignaling != null && mEnxRoomObserver != null) {

                    // The change_to_audio marker is compared with change_to_audio_in_progress and
                    // changed_to_audio for the audio-only side, and with
                    // changed_to_audiovideo_in_progress and change_to_audio for the audio-video
                    // side.
                    if (eventState.has("change_to_audio")) {

                        if (isAudioOnly) {

                            if (eventState.getString("change_to_audio").equalsIgnoreCase("change_to_audio_in_progress")) {
                                reportEventError("Wait, your request is processing for audioonly", 5051);
                            } else if (eventState.getString("change_to_audio").equalsIgnoreCase("changed_to_audio")) {
                                reportEventError("Room is already in audioOnly mode. ", 5052);
                            } else {
                                eventState.put("change_to_audio", "change_to_audio_in_progress");
                                // With talkerCountByUser still at its initial -1, this sends (-1,
                                // -1, 0, true).
                                audioTalkerCount = talkerCountByUser;
                                videoTalkerCount = 0;
                                enxSignaling.setTalkerCount(talkerCountByUser, audioTalkerCount, videoTalkerCount, true);
                                // The local video is switched only when
                                // publishedStream.muteSelfVideo is false.
                                // muteSelfVideoForAudioOnly gets false on the way to audio-only
                                // and true on the way back.
                                if (!publishedStream.muteSelfVideo) {
                                    publishedStream.muteSelfVideoForAudioOnly(false);
                                }
                                isAudioOnlyRoom = isAudioOnly;
                            }
                        } else {

                            if (eventState.getString("change_to_audio").equalsIgnoreCase("change_to_audio")) {
                                reportEventError("Room is already in audiovideo mode. ", 5053);
                            } else if (eventState.getString("change_to_audio").equalsIgnoreCase("changed_to_audiovideo_in_progress")) {
                                reportEventError("Wait, your request is processing for audiovideo", 5054);
                            } else if (eventState.getString("change_to_audio").equalsIgnoreCase("changed_to_audio")) {
                                isAudioOnlyRoom = isAudioOnly;
                                eventState.put("change_to_audio", "changed_to_audiovideo_in_progress");
                                audioTalkerCount = talkerCountByUser;
                                videoTalkerCount = talkerCountByUser;
                                enxSignaling.setTalkerCount(talkerCountByUser, audioTalkerCount, videoTalkerCount, true);
                                if (!publishedStream.muteSelfVideo) {
                                    publishedStream.muteSelfVideoForAudioOnly(true);
                                }
                            } else {
                                // Any other marker, including change_to_audio_in_progress, is
                                // rewritten to change_to_audio and reported as already in
                                // audio-video mode with 5053.
                                eventState.put("change_to_audio", "change_to_audio");
                                reportEventError("Room is already in audiovideo mode. ", 5053);
                            }
                        }
                    } else {
                        // With no marker yet, the request is sent at once in either direction,
                        // skipping the already-in-mode checks.
                        if (isAudioOnly) {
                            audioTalkerCount = talkerCountByUser;
                            videoTalkerCount = 0;
                            enxSignaling.setTalkerCount(talkerCountByUser, audioTalkerCount, videoTalkerCount, true);
                            if (!publishedStream.muteSelfVideo) {
                                publishedStream.muteSelfVideoForAudioOnly(false);
                            }
                            isAudioOnlyRoom = isAudioOnly;
                            eventState.put("change_to_audio", "change_to_audio_in_progress");
                        } else {
                            isAudioOnlyRoom = isAudioOnly;
                            eventState.put("change_to_audio", "changed_to_audiovideo_in_progress");
                            audioTalkerCount = talkerCountByUser;
                            videoTalkerCount = talkerCountByUser;
                            enxSignaling.setTalkerCount(talkerCountByUser, audioTalkerCount, videoTalkerCount, true);
                            if (!publishedStream.muteSelfVideo) {
                                publishedStream.muteSelfVideoForAudioOnly(true);
                            }
                        }
                    }

                    // Runs after every branch, refused ones included, so the view is set from
                    // isAudioOnlyRoom even when that value did not change.
                    if (publishedStream.mEnxPlayerView != null) {
                        publishedStream.mEnxPlayerView.updateAudioOnlyPlayer(isAudioOnlyRoom);
                    }
                }
            } catch (Exception exp) {
                exp.printStackTrace();
        }
    }

    /**
     * Mutes or unmutes playback of remote audio locally by enabling or disabling tracks; no
     * signaling call is made.
     */
    public void muteSubscribeStreamsAudio(boolean muteStatus) {
        if(!isConnected()){
            reportEventError("Room is not connected", 5086);
            return;
        }

        if (isChatOnly){
            reportEventError("Room is chat only", 5097);
            return;
        }

            // getRemoteStreams is called again for each entry to fetch the stream by its key.
            for (Map.Entry<String, EnxStream> entry : getRemoteStreams().entrySet()) {
                String receivedStramkey = entry.getKey().toString();
                // A stream that is not subscribed yet has no media and is skipped.
                if (getRemoteStreams().get(receivedStramkey).getMedia() == null)
                    continue;
                List<AudioTrack> audioTracks = getRemoteStreams().get(receivedStramkey).getMedia().audioTracks;
                // Only the first audio track of each stream is toggled, and a stream with no audio
                // tracks is skipped. muteStatus true disables the track; false enables it.
                if (audioTracks.size() > 0)
                    audioTracks.get(0).setEnabled(!muteStatus);
            }

    }

    /*
     * Checks and forwards a client's room-level actions: advanced options, screen sharing, canvas,
     * annotation, role switching, room locking, dropping users and pinning users. Each public method
     * runs a chain of checks and stops at the first one that fails, after reporting an error message
     * and code. The checks cover connection, chat-only mode, role, feature flags and the shared
     * "annotations" entry in eventState. Requests that pass are handed to enxSignaling. Screen share
     * and annotation read and set that same entry, so while one is starting or running the other is
     * refused. JSON and other exceptions are caught and printed, never thrown to the caller.
     */

    /**
     * Runs at most once per room: connection check, then the two once-only flags, then stores the
     * observer, parses and applies options locally, and sends the server-side entries.
     */
    public void setAdvancedOptions(JSONArray jsonArray, EnxAdvancedOptionsObserver mAdvancedOptionsObserver){
        if(!isConnected()){
            reportEventError("Room is not connected",5086);
            return;
        }
        if(isAdvancedOptions){
            setEnxStreamEventError("already advance option has been setted",5081);
            return;
        }
        if(isAdvanceOptionSetting) {
            setEnxStreamEventError("already advance option has been setted",5081);
            return;
        }
        // The observer is stored before parsing so the resolution-change branch below can test it
        // for null.
        this.mEnxAdvancedOptionsObserver = mAdvancedOptionsObserver;
        isAdvanceOptionSetting = true;
        try{

            // Parsing, local setup and the server loop run in that order inside one try; a throw
            // at any step skips the rest but leaves isAdvanceOptionSetting true.
            parseOptions(jsonArray);

             setLocalOptions();

            // Entries without "id", or with any other id, are ignored. For example,
            // {"id":"notify-video-resolution-change","enable":true} leads to
            // setVideoResolutionChange(true).
            for(int i=0;i<serverAdvancedOptions.length();i++) {
                JSONObject jsonObject = serverAdvancedOptions.getJSONObject(i);
                if(jsonObject.has("id")) {
                    String value =  jsonObject.getString("id");
                    if (value.equalsIgnoreCase("notify-video-resolution-change")){
                        // This option is sent only when an observer was given; optBoolean turns a
                        // missing "enable" into false.
                        if (enxSignaling != null && mEnxAdvancedOptionsObserver != null) {
                            try {
                                // Its own try keeps a failure here from stopping the loop over the
                                // remaining entries.
                                enxSignaling.setVideoResolutionChange(jsonObject.optBoolean("enable"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }else if (value.equalsIgnoreCase("publisher-video-bw-update"))
                    {
                        if (enxSignaling != null) {
                            // The whole entry object is forwarded unchanged.
                            enxSignaling.setAdvanceOption(jsonObject);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     *  get video resolution advanced options
     */

    public void getAdvancedOptions(){
        // Only sends the query; no result is returned here.
        if(!isConnected()){
            reportEventError("Room is not connected",5086);
            return;
        }

        if (enxSignaling != null) {
            enxSignaling.getVideoResolutionChange();
        }

    }


    /***
     * Starts Screen Sharing in an inprogress Room
     */
    public void startScreenShare() {

        // Local sharing objects are checked first, so a running annotation or share is reported
        // even when disconnected.
        try {
            if (canvasJsonObject != null){
                reportEventError("Annotation is already running in Room", 5108);
                return;
            } else if (screenSharedJsonObject != null) {
                reportEventError("Screen share is already running in the room", 5108);
                return;
            } else if (!isConnected()){
                reportEventError("Room is not connected",5086);
                return;
            } else if ( !roomScreenShareEnable) {
                reportEventError("Feature is not enabled because of room config or no licence",1170);
                return;
            } else if (isChatOnly){
                reportEventError("Room is chat only", 5097);
                return;
            } else if (eventState.has("annotations")) {
                if (eventState.getString("annotations").equalsIgnoreCase("annotations_in_progress")) {
                    reportEventError("Annotations is starting", 5094);
                    return;
                } else if (eventState.getString("annotations").equalsIgnoreCase("canvas_in_progress")) {
                    reportEventError("Canvas is starting", 5107);
                    return;
                } else if (eventState.getString("annotations").equalsIgnoreCase("screenshare_in_progress")) {
                    reportEventError("Screen Sharing is starting", 5107);
                    return;
                } else if (eventState.getString("annotations").equalsIgnoreCase("canvas_started")) {
                    reportEventError("Canvas is already in progress. Please stop this first", 5103);
                    return;
                } else if (eventState.getString("annotations").equalsIgnoreCase("annotations_started")) {
                    reportEventError("Annotation is already in progress", 5094);
                    return;
                } else if (eventState.getString("annotations").equalsIgnoreCase("screenshare_started")) {
                    reportEventError("Screen Share is already in progress", 5103);
                    return;
                } else {
                    // Any other phase, such as "annotations_stopped", lets the share start; the
                    // phase is set to in-progress before the publisher is created, so a second
                    // call meanwhile gets code 5107.
                    eventState.put("annotations", "screenshare_in_progress");
                    createScreenSharePublisher();
                }
            } else {

                // With no phase recorded yet, the share starts the same way.
                eventState.put("annotations", "screenshare_in_progress");
                createScreenSharePublisher();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /***
     * Stops Screen Sharing in an inprogress screenshare
     */
    public void stopScreenShare() {

        // Unlike starting, this checks connection before the feature flag and does not look at
        // screenSharedJsonObject.
        try {
            if (!isConnected()) {
                reportEventError("Room is not connected",5086);
                return;
            } else if (isChatOnly){
                reportEventError("Room is chat only", 5097);
                return;
            } else if ( !roomScreenShareEnable){
                reportEventError("Feature is not enabled because of room config or no licence",1170);
                return;
            } else if (eventState.has("annotations")) {
                if (eventState.getString("annotations").equalsIgnoreCase("screenshare_in_progress")) {
                    reportEventError("Screen Share is starting", 5107);
                    return;
                } else if (eventState.getString("annotations").equalsIgnoreCase("canvas_in_progress")) {
                    reportEventError("Canvas is starting", 5107);
                    return;
                } else if (eventState.getString("annotations").equalsIgnoreCase("canvas_started")) {
                    reportEventError("Canvas is already in progress. Please stop this first", 5103);
                    return;
                } else if (eventState.getString("annotations").equalsIgnoreCase("annotations_started")) {
                    reportEventError("Canvas is already in progress. Please stop this first", 5103);
                    return;
                } else if (eventState.getString("annotations").equalsIgnoreCase("annotations")) {
                    reportEventError("screen share is not in progress", 5094);
                    return;
                } else {
                    // Every other phase, for example "screenshare_started", tears down through
                    // unPublishCanvas and then doStopCanvas, in that order.
                    unPublishCanvas();
                    doStopCanvas();
                }
            } else {
                unPublishCanvas();
                doStopCanvas();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts Canvas Sharing in an inprogress Room
     * @param view canvas View
     */
    public void startCanvas(View view) {

        // A null view returns silently, with no error reported.
        if(view == null){
            return;
        }else if(!isConnected()){
            reportEventError("Room is not connected",5086);
            return;
        }else if(isChatOnly){
            reportEventError("Room is chat only", 5097);
            return;
        } else if (startAnnotationSharing) {
            // Reports code 5104 and does not return, so the canvas checks below still run.
            reportEventError("Annotations is already in progress. Please stop annotation first", 5104);
        }
        try {
            // Canvas needs the subscription's "canvas" flag set to true; getBoolean throws on a
            // non-boolean value, caught below.
            if (subscriptionJsonObject != null && subscriptionJsonObject.has("canvas")) {
                boolean canvas = subscriptionJsonObject.getBoolean("canvas");
                if(canvas){
                    // The flag is set before the capture starts, so a repeat call reports code
                    // 5105 instead of capturing twice.
                    if(!localCanvasStarted){
                        localCanvasStarted = true;
                        canvasStream = startTakingViewScreenShot(view);
                    }else {
                     reportEventError("Canvas is already in progress", 5105);
                    }

                }else{
                    reportEventError("Not supported",1170);
                }
            }else {
                reportEventError("Not supported",1170);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /***
     * Stops Canvas Sharing
     */
    public void stopCanvas() {

        // Checks only the subscription's canvas flag, with no connection or state check, then
        // unpublishes canvasStream, if a canvas was started, through doUnpublish first and
        // unPublishStream with false second.
        try {
            if (subscriptionJsonObject != null && subscriptionJsonObject.has("canvas")) {
                boolean canvas = subscriptionJsonObject.getBoolean("canvas");
                if(canvas){
                    if (canvasStream != null) {
                        doUnpublish(canvasStream);
                        unPublishStream(canvasStream,false);
                    }
                }else{
                    reportEventError("Not supported",1170);
                }
            }else {
                reportEventError("Not supported",1170);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***
     * Starts Annotation in an inprogress Room
     *  @param stream Start Annotation will sync on this stream
     */
    public void startAnnotation(EnxStream stream) {


        // Checks run in order: canvasJsonObject, null stream, connection, chat-only, subscription
        // canvas flag, then the annotations phase.
        try {
            if (canvasJsonObject != null){
                reportEventError("Annotation is already running in Room", 5108);
                return;
            }else if (stream == null){
                reportEventError("Stream is not valid", 5108);
                return;
            } else if (!isConnected()){
                reportEventError("Room is not connected",5086);
                return;
            } else if (isChatOnly){
                reportEventError("Room is chat only", 5097);
                return;
            } else if (subscriptionJsonObject != null && subscriptionJsonObject.has("canvas")){
                boolean canvas = subscriptionJsonObject.getBoolean("canvas");
                if(canvas){

                    if (eventState.has("annotations")) {
                        if (eventState.getString("annotations").equalsIgnoreCase("annotations_in_progress")) {
                            reportEventError("Annotations is starting", 5094);
                            return;
                        }
                        else if (eventState.getString("annotations").equalsIgnoreCase("canvas_in_progress")) {
                            reportEventError("Canvas is starting", 5107);
                            return;
                        }
                        else if (eventState.getString("annotations").equalsIgnoreCase("canvas_started")) {
                            reportEventError("Canvas is already in progress. Please stop this first", 5103);
                            return;
                        } else if (eventState.getString("annotations").equalsIgnoreCase("annotations_started")) {
                            reportEventError("Annotation is already in progress", 5094);
                            return;
                        }else {
                            // The phase becomes in-progress and the stream is remembered before
                            // createScreenPublisher runs, so a second call meanwhile gets code
                            // 5094.
                            eventState.put("annotations", "annotations_in_progress");
                            annotationSharingStream = stream;
                            createScreenPublisher();
                        }
                    }else{
                        eventState.put("annotations", "annotations_in_progress");
                        annotationSharingStream = stream;
                        createScreenPublisher();
                    }
                }else{
                    reportEventError("Not supported",1170);
                }
            }else {
                reportEventError("Not supported",1170);
            }



        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /***
     * Stops Annotation in an inprogress annotation
     */
    public void stopAnnotations() {
        // Needs the connection, a non-chat-only room and the subscription's canvas flag before it
        // looks at the annotations phase.
        try {
            if (!isConnected()) {
                reportEventError("Room is not connected",5086);
                return;
            } else if (isChatOnly){
                reportEventError("Room is chat only", 5097);
                return;
            } else if (subscriptionJsonObject != null && subscriptionJsonObject.has("canvas")){
                boolean canvas = subscriptionJsonObject.getBoolean("canvas");
                if(canvas){

                    if (eventState.has("annotations")) {
                        if (eventState.getString("annotations").equalsIgnoreCase("canvas_in_progress")) {
                            reportEventError("Canvas is starting", 5107);
                            return;
                        }
                        else if (eventState.getString("annotations").equalsIgnoreCase("canvas_started")) {
                            reportEventError("Canvas is already in progress. Please stop this first", 5103);
                            return;
                        } else if (eventState.getString("annotations").equalsIgnoreCase("annotations_stopped") || eventState.getString("annotations").equalsIgnoreCase("annotations")  ) {
                            reportEventError("Annotation is not in progress", 5094);
                            return;
                        } else {
                            // The phase is set to stopped first, so a repeat call reports 5094;
                            // teardown then unpublishes, removes the annotation view and stops the
                            // canvas, in that order.
                            eventState.put("annotations", "annotations_stopped");
                            unPublishCanvas();
                            annotationSharingStream.mEnxPlayerView.removeAnnotationView();
                            doStopCanvas();
                        }
                    } else {
                        eventState.put("annotations", "annotations_stopped");
                        unPublishCanvas();
                        annotationSharingStream.mEnxPlayerView.removeAnnotationView();
                        doStopCanvas();
                    }
                }else{
                    reportEventError("Not supported",1170);
                }
            }else {
                reportEventError("Not supported",1170);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /***
     * Switches the role of a user
     * @param ClientId Switch user role ClientId
     */
    public void switchUserRole(String ClientId) {

        if(!isConnected()){
            reportEventError("Room is not connected",5086);
            return;
        }
        try {
            // Only a moderator may switch roles; getRole() must be non-null here or the exception
            // ends the call.
            if (getRole().equalsIgnoreCase("moderator")) {
                for (int i = 0; i < userList.length(); i++) {
                JSONObject j=userList.getJSONObject(i);
                String user_id=j.getString("clientId");
                String user_role=j.getString("role");
                    // Target "abc" listed with role "Moderator" is refused with code 5085; a
                    // participant, or an id not in userList, goes on to the request.
                    if (user_id.equalsIgnoreCase(ClientId) && user_role.equalsIgnoreCase("moderator")) {
                        reportEventError("Its already moderaor can not be Switch User Role",5085);
                        return;
                    }
                }
                if (enxSignaling != null) {
                    enxSignaling.switchUserRole(ClientId);
                }
            } else {
                reportEventError("Unauthorized to Switch User Role",5085);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    /**
     * Only the connection is checked; the request is sent whatever the role.
     */
    public void extendConferenceDuration() {
        if(!isConnected()){
            reportEventError("Room is not connected",5086);
            return;
        }
        if (enxSignaling != null) {
            enxSignaling.extendConferenceDuration();
        }

    }
    public void lockRoom(){
        if(!isConnected()){
            reportEventError("Room is not connected",5086);
            return;
        }
        // Only the "participant" role is refused; a null role, or any other role, may lock.
        if (getRole() != null && getRole().equalsIgnoreCase("participant")) {
            reportEventError("Unauthorized to lock Room",5115);
            return;
        }  else if (rooomLock) {
            reportEventError("Room is already locked",5117);
             return;
        }
        lockedRoom(true);
    }
    public void unLockRoom(){
        if(!isConnected()){
            reportEventError("Room is not connected",5086);
            return;
        }
        if (getRole() != null && getRole().equalsIgnoreCase("participant")) {
            reportEventError("Unauthorized to unlock Room",5115);
            return;
        } else if (!rooomLock) {
            reportEventError("You cannot unlock without lock room",5118);
            return;
        }
        lockedRoom(false);
    }
    /**
     * Sends true to lock and false to unlock; rooomLock is not changed here.
     */
    private void lockedRoom(boolean lockRoom){
        if (enxSignaling != null) {
            enxSignaling.lockRoom(lockRoom);
        }

    }


    /**
     * Refuses participants after the connection check; a null role passes. The ids go out as
     * {"all":false,"clientIds":[...]}.
     */
    public void dropUser(List<String> clientId) {

        if (!isConnected()) {
            reportEventError("Room is not connected",5086);
            return;
        }else if (getRole() != null) {
            if(getRole().equalsIgnoreCase("participant")) {
                reportEventError("Unauthorized to drop User",5116);
                return;
            }
        }


        try {
            // A null list is refused with code 1155, but an empty list is still sent with an empty
            // clientIds array.
            if(clientId == null){
                reportEventError("clients undefined",1155);
                return;
            }else {
                JSONObject stream = new JSONObject();
                stream.put("all", false);
                JSONArray jsonArray = new JSONArray();
                // Example: ["a","b"] produces {"all":false,"clientIds":["a","b"]}.
                for(int i=0; i<clientId.size();i++) {
                    jsonArray.put(clientId.get(i));
                }

                stream.put("clientIds",jsonArray);
                if (enxSignaling != null) {
                    enxSignaling.dropUser(stream);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Drops everyone in one request with "all" set to true; the same role rules as dropUser apply.
     */
    public void destroy( ) {
        if (!isConnected()) {
            reportEventError("Room is not connected",5086);
            return;
        }else if (getRole() != null) {
            if ( getRole().equalsIgnoreCase("participant")){
                reportEventError("Unauthorized to destroy room",5116);
                return;

            }
        }
        try {

                if (enxSignaling != null) {
                    JSONObject stream = new JSONObject();
                    stream.put("all", true);
                    // In org.json, putting null removes the key, so the payload sent is just
                    // {"all":true}.
                    stream.put("clientIds",null);
                    enxSignaling.dropUser(stream);
                }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * No connection check; a null or empty list is refused with 5126 before the role check, and a
     * non-moderator mRole gets 5003.
     */
    public void pinUsers(List<String> pinnedClientIds){
        try {
            if(pinnedClientIds!=null && pinnedClientIds.size()>0){
                if(mRole!=null && mRole.equalsIgnoreCase("moderator")){
                    if (enxSignaling != null) {
                        JSONObject pinusers = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        for(int i=0; i<pinnedClientIds.size();i++) {
                            jsonArray.put(pinnedClientIds.get(i));
                        }

                        // Example: ["x"] is sent as
                        // {"clientIds":["x"],"id":"update-pin-users","request":"add"} through the
                        // advanced-option channel.
                        pinusers.put("clientIds", jsonArray);
                        pinusers.put("id","update-pin-users");
                        pinusers.put("request","add");
                        enxSignaling.setAdvanceOption(pinusers);
                    }
                }else{
                    reportEventError("Unauthorised Access", 5003);
                }
            }else{
                reportEventError("ClientID Undefined", 5126);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }
    /**
     * Same checks and payload as pinUsers, except that "request" is "remove".
     */
    public void unpinUsers(List<String> pinnedClientIds) {
        try {
            if (pinnedClientIds != null && pinnedClientIds.size() > 0) {
                if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                    if (enxSignaling != null) {
                        JSONObject pinUsers = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < pinnedClientIds.size(); i++) {
                            jsonArray.put(pinnedClientIds.get(i));
                        }

                        pinUsers.put("clientIds", jsonArray);
                        pinUsers.put("id", "update-pin-users");
                        pinUsers.put("request", "remove");
                        enxSignaling.setAdvanceOption(pinUsers);
                    }
                } else {
                    reportEventError("Unauthorised Access", 5003);
                }
            } else {
                reportEventError("ClientID Undefined", 5126);
            }
        }catch (Exception e){
        e.printStackTrace();
        }


    }

    /*
     * Implements the room-level controls of a conferencing client: stats subscription, live streaming,
     * file transfer, chat and user-data messages, breakout-room requests and the video grid layout.
     * Most public calls first check room state (connected, not chat-only, signaling present) and
     * report failures through reportEventError. Where a request must not be sent twice, they read and
     * update string states in the shared eventState JSON before forwarding the request to
     * enxSignaling. File transfers go through an EnxFileShare fragment that is added to the activity's
     * content view on first use, and each transfer wires its listener before it starts. adjustLayout
     * turns the active talker count and the screen orientation into a grid span and a tile size, then
     * rebuilds the RecyclerView adapter; queued user data is drained by a timer.
     */

    /**
     *
     * EnxRoom provides basic functionality of the room created using the access token.
     */

    /**
     * Starts or stops the subscription of room stats.
     *
     */

    public void enableStats(boolean b, EnxStatsObserver mEnxStatsObserver){
        // Any JSON or runtime exception below is only printed, and the observer is not told about
        // it.
        try{
            if (!isConnected()) {
                reportEventError("Room is not connected", 5086);
                return;
            }//if
            if (isChatOnly) {
                reportEventError("Room is chat only", 5097);
                return;
            }
            // Unlike the two checks above, a missing signaling channel or room observer makes the
            // call return without any error report.
            if (enxSignaling == null || mEnxRoomObserver == null) {
                return;
            }
            if (getMode() == null){
                return;
            }
            // Once a request has been made, the stored state decides the outcome. For example,
            // "subscribe_in-progress" rejects a start with 5075 and a stop with 5079, while
            // "stop_subscribe_in-progress" rejects them with 5076 and 5080.
            if (eventState.has("subscribe_stats")) {
                if (eventState.getString("subscribe_stats").equalsIgnoreCase("subscribe_in-progress")) {
                    if (b) {
                        reportEventError("Please wait Subscription of Stats is In progress", 5075);
                    }else {
                        reportEventError("Please Wait your's previous event for start Subscription of Stats is in progress", 5079);
                    }//else
                    return;
                }else if (eventState.getString("subscribe_stats").equalsIgnoreCase("stop_subscribe_in-progress")) {
                    if (b) {
                        reportEventError("Please Wait your previous event for stop Subscription of Stats is in progress", 5076);
                    }else {
                        reportEventError("Please Wait stop Subscription of Stats is in progress", 5080);
                    }//else
                    return;
                }else if(eventState.getString("subscribe_stats").equalsIgnoreCase("subscribed_stats")){
                    if (!b) {
                        this.mEnxStatsObserver = mEnxStatsObserver;
                        this.stasEnable = b;
                        // Group rooms name the published stream; every other mode sends
                        // "localstream". In group mode publishedStream is dereferenced here, so a
                        // stream must already be published.
                        if (getMode().equalsIgnoreCase("group")) {
                            enxSignaling.enableStats(publishedStream.getId(), b);
                        } else {
                            enxSignaling.enableStats("localstream", b);
                        }
                        eventState.put("subscribe_stats", "stop_subscribe_in-progress");
                        if (storedActiveList != null && storedActiveList.size()>0){
                            for (int i = 0; i < storedActiveList.size(); i++) {
                                storedActiveList.get(i).mEnxPlayerView.removeStatsOverlayIcons();
                            }
                        }//if
                        // Screen-share and canvas tiles live in mRemoteStream rather than the
                        // talker list, so they are handled separately; a missing stream or player
                        // view is skipped.
                        if (screenSharedJsonObject!=null){
                            String sStream = screenSharedJsonObject.getString("streamId");
                            EnxStream enxStream = mRemoteStream.get(sStream);
                            if (enxStream!=null && enxStream.mEnxPlayerView!=null) {
                                enxStream.mEnxPlayerView.removeStatsOverlayIcons(); //screen
                            }//if
                        }//if
                        if (canvasJsonObject!=null) {
                            String cStream = canvasJsonObject.getString("streamId");
                            EnxStream enxStream = mRemoteStream.get(cStream);
                            if (enxStream!=null && enxStream.mEnxPlayerView!=null) {
                                enxStream.mEnxPlayerView.removeStatsOverlayIcons(); //Canvas
                            }//if
                        }//if
                    }else {
                        reportEventError("You have all ready Subscribed Stats", 5077);
                    }//else
                    return;
                }else {
                    if (b) {
                        this.mEnxStatsObserver = mEnxStatsObserver;
                        this.stasEnable = b;
                        if (getMode().equalsIgnoreCase("group")) {
                            enxSignaling.enableStats(publishedStream.getId(), b);
                        } else {
                            enxSignaling.enableStats("localstream", b);
                        }
                        eventState.put("subscribe_stats", "subscribe_in-progress");
                        if (storedActiveList != null && storedActiveList.size() > 0) {
                            for (int i = 0; i < storedActiveList.size(); i++) {
                                storedActiveList.get(i).mEnxPlayerView.createStatsOverlayIcons();
                            }
                        }//if
                        if (screenSharedJsonObject != null) {
                            String sStream = screenSharedJsonObject.getString("streamId");
                            EnxStream enxStream = mRemoteStream.get(sStream);
                            if (enxStream != null && enxStream.mEnxPlayerView != null) {
                                enxStream.mEnxPlayerView.createStatsOverlayIcons(); // screen
                            }//if
                        }//if
                        if (canvasJsonObject != null) {
                            String cStream = canvasJsonObject.getString("streamId");
                            EnxStream enxStream = mRemoteStream.get(cStream);
                            if (enxStream != null && enxStream.mEnxPlayerView != null) {
                                enxStream.mEnxPlayerView.createStatsOverlayIcons(); // canvas
                            }//if
                        }//if
                    } else {
                        reportEventError("You can not stop before start subscription", 5078);
                    }//else
                    return;
                }//else
            }//if
            // No request has been made yet, so there is nothing to stop.
            if(!b){
                reportEventError("You can not stop before start subscription", 5078);
                return;
            }//if
            // The observer and the static flag are stored before the signaling request is sent.
            this.mEnxStatsObserver = mEnxStatsObserver;
            this.stasEnable = b;
            if (getMode().equalsIgnoreCase("group")) {
                enxSignaling.enableStats(publishedStream.getId(), b);
            } else {
                enxSignaling.enableStats("localstream", b);
            }//else
            // Overlays are created as soon as the request is sent, before the server has confirmed
            // the subscription.
            if (b){
                eventState.put("subscribe_stats", "subscribe_in-progress");
                if (storedActiveList!=null && storedActiveList.size()>0) {
                    for (int i = 0; i < storedActiveList.size(); i++) {
                        storedActiveList.get(i).mEnxPlayerView.createStatsOverlayIcons();
                    }
                }//if
                // The shared screen stream gets its overlay too, looked up by the "streamId" of
                // the screen-share object.
                if (screenSharedJsonObject!=null){
                    String sStream = screenSharedJsonObject.getString("streamId");
                    EnxStream enxStream = mRemoteStream.get(sStream);
                    if (enxStream!=null && enxStream.mEnxPlayerView!=null) {
                        enxStream.mEnxPlayerView.createStatsOverlayIcons(); // screen
                    }//if
                }//if
                // The canvas stream gets the same treatment, looked up by its own "streamId".
                if (canvasJsonObject!=null){
                    String cStream = canvasJsonObject.getString("streamId");
                    EnxStream enxStream = mRemoteStream.get(cStream);
                    if (enxStream!=null && enxStream.mEnxPlayerView!=null) {
                        enxStream.mEnxPlayerView.createStatsOverlayIcons(); // canvas
                    }//if
                }//if
            }else {
                eventState.put("subscribe_stats", "stop_subscribe_in-progress");
                if (storedActiveList!=null && storedActiveList.size()>0) {
                    for (int i = 0; i < storedActiveList.size(); i++) {
                        storedActiveList.get(i).mEnxPlayerView.removeStatsOverlayIcons();
                    }//for
                }//if
                if (screenSharedJsonObject!=null){
                    String sStream = screenSharedJsonObject.getString("streamId");
                    EnxStream enxStream = mRemoteStream.get(sStream);
                    if (enxStream!=null && enxStream.mEnxPlayerView!=null) {
                        enxStream.mEnxPlayerView.removeStatsOverlayIcons(); //screen
                    }//if
                }//if
                if (canvasJsonObject!=null) {
                    String cStream = canvasJsonObject.getString("streamId");
                    EnxStream enxStream = mRemoteStream.get(cStream);
                    if (enxStream!=null && enxStream.mEnxPlayerView!=null) {
                        enxStream.mEnxPlayerView.removeStatsOverlayIcons(); //Canvas
                    }//if
                }//if
            }//else
        }catch (Exception e){
            e.printStackTrace();
        }//catch
    }//enableStats


    /**
     * start streaming.
     *
     * @param streamIdobject streaming
     */
    public void startStreaming(JSONObject streamIdobject) {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086);
            return;
        }//if
        if (isChatOnly) {
            reportEventError("Room is chat only", 5097);
            return;
        }
        // The config is validated before the streaming state is read, so an invalid config is
        // refused with 5125 whatever the state is.
        if(!validateStreamingConfig(streamIdobject)){
            reportEventError("Invalid streaming config", 5125);
            return;
        }
        try{
            // "streamingstart_in_progress" rejects with 5121 and "streamingstarted" with 5122.
            // Every other value, including the stop-in-progress state written by stopStreaming,
            // lets a new start go out.
            if (eventState.has("streamingstart")) {
                if (eventState.getString("streamingstart").equalsIgnoreCase("streamingstart_in_progress")) {
                    reportEventError("Wait, Streaming is started in progress", 5121);
                }else if (eventState.getString("streamingstart").equalsIgnoreCase("streamingstarted")) {
                    reportEventError("You have already Streaming Started", 5122);
                }else {
                    if (enxSignaling != null) {
                        enxSignaling.startStreaming(streamIdobject);
                        // The state changes only after a request was really sent. Without
                        // signaling, nothing is sent, the state is left unchanged and no error is
                        // reported.
                        eventState.put("streamingstart","streamingstart_in_progress");
                    }//if
                }//else
            } else {
                if (enxSignaling != null) {
                    enxSignaling.startStreaming(streamIdobject);
                    eventState.put("streamingstart","streamingstart_in_progress");
                }//if
            }//else
        }catch (Exception e){
            e.printStackTrace();
        }//catch
    }//startStreaming

    /**
     * stop streaming
     *
     * @param streamIdobject stop streaming
     */
    public void stopStreaming(JSONObject streamIdobject) {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086);
            return;
        }//if
        if (isChatOnly) {
            reportEventError("Room is chat only", 5097);
            return;
        }
        if(!validateStreamingConfig(streamIdobject)){
            reportEventError("Invalid streaming config", 5125);
            return;
        }
        try{
            // A stop is accepted only when the state reads "streamingstarted". Right after
            // startStreaming it reads "streamingstart_in_progress", so an immediate stop gets
            // 5124.
            if (eventState.has("streamingstart")) {
                if (eventState.getString("streamingstart").equalsIgnoreCase("streamingstop_in_progress")) {
                    reportEventError("Wait, Streaming stopped is in progress", 5123);
                }else if (eventState.getString("streamingstart").equalsIgnoreCase("streamingstarted")) {
                    if (enxSignaling != null) {
                        enxSignaling.stopStreaming(streamIdobject);
                        // Marking the stop as in progress makes a repeated stop fail with 5123
                        // until the state changes again.
                        eventState.put("streamingstart","streamingstop_in_progress");
                    }//if
                } else {
                    reportEventError("Can not stop without start streaming", 5124);
                }//else
            } else {
                reportEventError("Can not stop without start streaming", 5124);
            }//else
        }catch (Exception e){
            e.printStackTrace();
        }//catch
    }//stopStreaming

    /**
     * Send files.
     *
     * @param type Is the file to be send to all participant.
     * TRUE sends the file to the whole room, FALSE only to the given participants
     * @param participantId the participants id
     * @param activity activity that hosts the file share fragment
     */
    public void sendFiles(final boolean type, final List<String> participantId, final Activity activity) {
        if (!fileShareValidation())
            return;
        // Clears any earlier cancel-all, so that it does not apply to this new upload.
        isAllUploadCancelled = false;


        // A fragment is created only when no static EnxFileShare instance exists and fileObject is
        // known; otherwise the fileShare this room already holds is reused.
        if (EnxFileShare.enxFileShare == null && fileObject != null ) {
            // The activity's root content view is the container the fragment is added to.
            View uiView = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);

        /* add in activity container */
            fileShare = EnxFileShare.newInstance(mToken, fileObject);
            // The fragment transaction uses the activity argument, which must be a
            // FragmentActivity or the cast throws; this method has no catch for it.
            FragmentTransaction transaction = ((FragmentActivity)activity).getSupportFragmentManager().beginTransaction();
            transaction.add(uiView.getId(), fileShare, "fileShare-fragment");
            // commit only schedules the transaction, so the upload cannot start here; it waits for
            // onFragmentAvailable.
            transaction.commit();

            fileShare.setFileListener(new EnxFileShare.FileShareChannel() {

                // upload fragment listeners
                @Override
                public void onFragmentAvailable() {
                    // The upload listener is attached before uploadFile so that the callbacks of
                    // this job reach the room.
                    setFileUploadListener(type, participantId);
                    if (fileShare != null)
                        fileShare.uploadFile();
                }

                // Detaches the fragment when it reports that it was destroyed.
                public void onFragmentDestroyed() {
                    if (fileShare != null) {
                        fileShare.removeFragment();
                    }
                }
            });

        }else {
            // Reuse path: the listener is rewired for the new recipients, and nothing is uploaded
            // if this room holds no fileShare.
            setFileUploadListener(type, participantId);
            if (fileShare != null) {
                fileShare.uploadFile();
            }
        }//else

    }//sendFiles

    /**
     * Download file.
     *
     * @param jsonObject      the json object
     * @param isAutoSave Is file to be saved automatically
     */
    public void downloadFile(final JSONObject jsonObject, final boolean isAutoSave) {
        if (!fileShareValidation())
            return;
        // Clears any earlier cancel-all before this download starts.
        isAllDownloadCancelled = false;

        // A request without an "index" key does nothing and reports nothing.
        if (jsonObject.has("index")) {
            final int index = jsonObject.optInt("index");
            // Bounds check: with 3 available files, index 3 or higher is refused with 1181.
            if (availableFilesJSON.size() <= index) {
                reportEventError("File is not available for downloading.", 1181);
                return;
            }
            // Same create-or-reuse choice as sendFiles, except that the fragment manager comes
            // from mActivity.
            if (EnxFileShare.enxFileShare == null && fileObject != null && availableFilesJSON != null) {
                View uiView = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
                fileShare = EnxFileShare.newInstance(mToken, fileObject);
                FragmentTransaction transaction = ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction();
                transaction.add(uiView.getId(), fileShare, "fileShare-fragment");
                transaction.commit();

                fileShare.setFileListener(new EnxFileShare.FileShareChannel() {

                    // download fragment listeners
                    @Override
                    public void onFragmentAvailable() {

                        try {
                            // The listener is wired first, then the download starts, and only then
                            // is the file recorded in downloadInProgress, the list that
                            // cancelDownload searches.
                            setFileDownloadListener(jsonObject, isAutoSave);
                            fileShare.downloadFile(availableFilesJSON.get(index), isAutoSave);
                            downloadInProgress.add(availableFilesJSON.get(index));
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }


                    }


                    public void onFragmentDestroyed() {
                        if (fileShare != null) {
                            fileShare.removeFragment();
                        }
                    }

                });

            } else {
                // Reuse path: the already attached fragment starts the download at once.
                setFileDownloadListener(jsonObject, isAutoSave);
                if (fileShare != null) {
                    fileShare.downloadFile(availableFilesJSON.get(index), isAutoSave);
                }
            }
        }

    }


    /**
     * Cancel upload.
     *
     * @param jobID the job ID
     */
    public void cancelUpload(int jobID) {

        // Cancelling needs at least one tracked upload; with an empty list the call fails with
        // 5098.
        if (uploadsInProgress.size() == 0) {
            reportEventError("upload already completed.", 5098);
            return;
        }

        // Only the first entry whose "upJobId" equals jobID is cancelled. An unknown id does
        // nothing and reports nothing, and optInt reads a missing "upJobId" as 0.
        for (int i = 0; i < uploadsInProgress.size(); i++) {
            if (uploadsInProgress.get(i).optInt("upJobId") == jobID) {
                fileShare.cancelUpload(false, jobID);
                return;
            }
        }

    }


    /**
     * Cancel download.
     *
     * @param jobID the job ID
     */
    public void cancelDownload(int jobID) {
        // Same lookup as cancelUpload, but keyed on "jobId", over downloadInProgress and
        // failing with 5101 when the list is empty.
        if (downloadInProgress.size() == 0) {
            reportEventError("download already completed.", 5101);
            return;
        }

        for (int i = 0; i < downloadInProgress.size(); i++) {
            if (downloadInProgress.get(i).optInt("jobId") == jobID) {
                fileShare.cancelDownload(false, jobID);
                return;
            }
        }

    }



    /**
     * Cancel all uploads.
     *
     */
    public void cancelAllUploads() {
        // Fails with 5098 when no tracked upload exists; otherwise the fragment is asked to cancel
        // every job.
        if (uploadsInProgress.size() == 0) {
            reportEventError("no running uploads found to cancel", 5098);
            return;
        }

        // cancel all jobs = true
        fileShare.cancelUpload(true, -1);
    }




    /**
     * Cancel all download.
     *
     */
    public void cancelAllDownloads() {
        // Fails with 5101 when no tracked download exists; otherwise every download job is
        // cancelled.
        if (downloadInProgress.size() == 0) {
            reportEventError("no running downloads found to cancel", 5101);
            return;
        }

        // cancel all jobs = true
        fileShare.cancelDownload(true, -1);
    }

    /**
     * Adjust the layout of elements received from server
     *
     * @param mScreenWidth  the screen width
     * @param mScreenHeight the screen height
     */
    public void adjustLayout(int mScreenWidth, int mScreenHeight) {
        // The full size is stored before any early return, so it is kept even when the grid cannot
        // be built yet.
        this.mScreenWidth = mScreenWidth;
        this.mScreenHeight = mScreenHeight;

        if (mActivity == null) {
            return;
        }//if

        if (activeTalkerList == null) {
            return;
        }//if

        if (mRecyclerView != null) {
            // This default span is replaced in every branch below; zero talkers falls through to
            // the final else with span 1.
            int span = 4;
            // Portrait stacks up to 3 tiles in one column and then widens to 2 and 3 columns. For
            // example, 5 talkers on 1080x1920 give 540x640 tiles with span 2, so 3 rows.
            if (mActivity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                // In portrait

                if (activeTalkerList.size() == 1) {
                    span = 1;// 1 x 1
                } else if (activeTalkerList.size() == 2) {
                    mScreenHeight = mScreenHeight / 2;
                    span = 1;// 2 x 1
                } else if (activeTalkerList.size() == 3) {
                    mScreenHeight = mScreenHeight / 3;
                    span = 1;// 3 x 1
                } else if (activeTalkerList.size() == 4) {
                    mScreenHeight = mScreenHeight / 2;
                    mScreenWidth = mScreenWidth / 2;
                    span = 2;// 2 x 2
                } else if (activeTalkerList.size() == 5 || activeTalkerList.size() == 6) {
                    mScreenHeight = mScreenHeight / 3;
                    mScreenWidth = mScreenWidth / 2;
                    span = 2;// 2 x 3          => total 6 items
                } else if (activeTalkerList.size() == 7 || activeTalkerList.size() == 8 || activeTalkerList.size() == 9) {
                    mScreenHeight = mScreenHeight / 3;
                    mScreenWidth = mScreenWidth / 3;
                    span = 3;// 3 x 3
                } else if (activeTalkerList.size() > 9) {
                    mScreenHeight = mScreenHeight / 3;
                    mScreenWidth = mScreenWidth / 3;
                    span = 3;// 3 x 3
                } else {
                    span = 1;
                }

            } else {
                // In Landscape

                if (activeTalkerList.size() == 1) {
                    span = 1;// 1 x 1
                } else if (activeTalkerList.size() == 2) {
                    mScreenWidth = mScreenWidth / 2;
                    span = 2;// 2 x 1
                } else if (activeTalkerList.size() == 3) {
                    mScreenWidth = mScreenWidth / 3;
                    span = 3;// 3 x 1
                } else if (activeTalkerList.size() == 4) {
                    mScreenHeight = mScreenHeight / 2;
                    mScreenWidth = mScreenWidth / 2;
                    span = 2;// 2 x 2
                } else if (activeTalkerList.size() == 5 || activeTalkerList.size() == 6) {
                    mScreenHeight = mScreenHeight / 2;
                    mScreenWidth = mScreenWidth / 3;// 3 columns ==> 2 x 3 ==> 6
                    span = 3;// 2 x 3
                } else if (activeTalkerList.size() == 7 || activeTalkerList.size() == 8) {
                    mScreenHeight = mScreenHeight / 2;
                    // The integer division truncates: a width of 1922 split 4 ways gives 480 per
                    // tile.
                    mScreenWidth = mScreenWidth / 4;
                    span = 4;// 2 x 4
                } else if (activeTalkerList.size() == 9) {
                    mScreenHeight = mScreenHeight / 2;
                    mScreenWidth = mScreenWidth / 5;
                    span = 5;// 2 x 5
                } else if (activeTalkerList.size() > 9) {
                    mScreenHeight = mScreenHeight / 2;
                    mScreenWidth = mScreenWidth / 5;
                    span = 5;// 2 x 5
                } else {
                    span = 1;
                }


            }

            // A new adapter and layout manager are built on every call, so each change in talker
            // count or orientation re-lays out the whole grid.
            mEnxRecyclerViewAdapter = new EnxRecyclerViewAdapter(mActivity,
                    activeTalkerList, mScreenHeight, mScreenWidth);

            mGridLayoutManager = new GridLayoutManager(mActivity,
                    span, GridLayoutManager.VERTICAL, false);

            mRecyclerView.setLayoutManager(mGridLayoutManager);

            mRecyclerView.setAdapter(mEnxRecyclerViewAdapter);
        }//mRecyclerView
    }//adjustLayout


    /**
     * Send message.
     *
     * @param message the msg
     * @param type    whether the message is broadcast to all participants.
     * @param list    list of client IDs
     */
    public void sendMessage(String message, boolean type, List<String> list) {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086);
            return;
        }//if

        try {
            JSONObject jsonObject = new JSONObject();
            // The "broadcast" flag in the payload marks the message as going to everyone or only
            // to the listed clients; both kinds use the same signaling call.
            jsonObject.put("broadcast", type);
            jsonObject.put("msg", message);
            jsonObject.put("type", "chat");

            // A private message needs a non-empty client list, which is copied into the "clients"
            // array.
            if (!type) {
            /* For user send message */
                if (list != null && list.size() > 0) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < list.size(); i++) {
                        array.put(list.get(i));
                    }//for

                    jsonObject.put("clients", array);
                } else {
                    if (mEnxRoomObserver != null) {
                        // The failure goes both to the observer as error 1155 and to the error
                        // event log with the broadcast flag as context.
                        mEnxRoomObserver.onEventError(getCustomJsonObject("clients undefined", 1155));
                        reportErrorEventLogs("1155", "event_send_message_failed", "clients undefined", "broadcast:" + type);
                        return;
                    }//if
                }//else
            }//if

            if (enxSignaling != null) {
                enxSignaling.sendPrivateMessage(jsonObject);
            }//if

        } catch (Exception e) {
            e.printStackTrace();
        }//catch
    }


    /**
     * Send user data.
     *
     * @param message the msg
     * @param type    whether the data is broadcast to all participants.
     * @param list    list of client IDs
     */
    public void sendUserData(JSONObject message, boolean type, List<String> list) {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086);
            return;
        }//if

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("broadcast", type);
            // The JSON payload is stored under "msg" and tagged "user_data", so it differs from a
            // chat message only in its type.
            jsonObject.put("msg", message);
            jsonObject.put("type", "user_data");

            if (!type) {
            /* For user send message */
                if (list != null && list.size() > 0) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < list.size(); i++) {
                        array.put(list.get(i));
                    }//for

                    jsonObject.put("clients", array);
                } else {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onEventError(getCustomJsonObject("clients undefined", 1155));
                        reportErrorEventLogs("1155", "event_send_data_failed", "clients undefined", "broadcast:" + type);
                        return;
                    }//if
                }//else
            }//if

            // The size is measured in UTF-16BE bytes, two per char. A serialized payload of 60000
            // chars is therefore 120000 bytes and is refused with 5127, so the limit is about
            // 50000 chars.
            if (jsonObject.toString().getBytes("UTF-16BE").length > 100000) {
                reportEventError("Data should not be more than 100 K.B.", 5127);
                return;
            }

            // Payloads are queued rather than sent directly, so a burst of calls goes out at one
            // message per second.
            userData.add(jsonObject);
            // Only one timer runs at a time. Its first run is immediate, and each later run comes
            // 1000 ms after the previous one.
            if (userDataTimer == null) {
                userDataTimer = new Timer();
                userDataTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (userData.size()>0){
                            if (userData.size() > 0) {
                                // Each tick sends the oldest queued payload and then removes it
                                // from the queue.
                                JSONObject obj = userData.get(0);
                                if (enxSignaling != null) {
                                    enxSignaling.sendPrivateMessage(obj);
                                }
                                userData.remove(obj);
                            }//if
                        }else if (userDataTimer != null) {
                            userDataTimer.cancel();
                            userDataTimer = null;
                        }
                    }
                }, 0, 1000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }//catch
    }
    /**
     * Create breakout room
     *
     * @param config config of breakout room
     */
    public void createBreakOutRoom(JSONObject config) {
        // Breakout requests are refused with 5003 from inside a breakout room or in lecture mode
        // (case-insensitive). Otherwise the config is forwarded unchanged, with no local state
        // tracking.
        if (isBreakoutRoom || mMode.equalsIgnoreCase("lecture")) {
            reportEventError("Unauthorised Access", 5003);
            return;
        }//if
        if (enxSignaling != null) {
            enxSignaling.requestForCreateBreakOutRoom(config);
        }//if
    }//createBreakOutRoom



    /**
     * Create breakout room and invite participants to it
     *
     * @param config config of breakout room
     */
    public void createAndInviteBreakoutRoom(JSONObject config) {
        // Same guard as createBreakOutRoom; creating and inviting happen in a single signaling
        // request.
        if (isBreakoutRoom || mMode.equalsIgnoreCase("lecture")) {
            reportEventError("Unauthorised Access", 5003);
            return;
        }//if
        if (enxSignaling != null) {
            enxSignaling.requestForCreateAndInviteBreakOutRoom(config);
        }//if
    }//createAndInviteBreakoutRoom

    /**
     * Join breakout room
     *
     * @param config   Join breakout Config
     * @param response Join breakout room
     */
    public void joinBreakOutRoom(JSONObject config, JSONObject response) {

        // Same guard. The config and the response object are both forwarded unchanged to
        // signaling.
        if (isBreakoutRoom || mMode.equalsIgnoreCase("lecture")) {
            reportEventError("Unauthorised Access", 5003);
            return;
        }

        if (enxSignaling != null) {
            enxSignaling.requestForJoinBreakOutRoom(config, response);
        }//if
    }//joinBreakOutRoom

    /**
     * invite  breakout room
     *
     * @param config config invite breakout room
     */
    public void inviteToBreakOutRoom(JSONObject config) {

        // Same guard; the invite config is forwarded as given, and nothing happens without a
        // signaling channel.
        if (isBreakoutRoom || mMode.equalsIgnoreCase("lecture")) {
            reportEventError("Unauthorised Access", 5003);
            return;
        }//if
        if (enxSignaling != null) {
            enxSignaling.requestForinviteToBreakOutRoom(config);
        }//if
    }//inviteToBreakOutRoom

    /*
     * Manages one conferencing room on the client side and receives signaling callbacks through
     * EnxSignalingObserver. Answers, ready notices, new streams and chat data update shared maps of
     * published and subscribed streams, peer connections and their observers. Public control calls
     * check the breakout or lecture mode, or the moderator role, and then forward JSON requests to
     * enxSignaling; otherwise they report error 5003. Observer notifications are posted to the UI
     * thread through mActivity. validateReconnect either raises a room error or starts a one-second
     * timer that closes peers before reconnecting, and raised-hand state is kept in roomMetadata
     * arrays alongside clientList and storedProcessFloorRequest.
     */

    /**
     * Sends a pause request with both audio and video set to true; breakout rooms and lecture mode
     * get error 5003 instead, a missing signaling instance makes it a no-op, and JSON errors are
     * only printed.
     */
    public void pause() {
        if (isBreakoutRoom || mMode.equalsIgnoreCase("lecture")) {
            reportEventError("Unauthorised Access", 5003);
        } else {
            try {
                if (enxSignaling != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("audio", true);
                    jsonObject.put("video", true);
                    enxSignaling.requestForPause(jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same gate as pause, but the request carries audio and video set to false.
     */
    public void resume() {
        if (isBreakoutRoom || mMode.equalsIgnoreCase("lecture")) {
            reportEventError("Unauthorised Access", 5003);
        } else {
            try {
                if (enxSignaling != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("audio", false);
                    jsonObject.put("video", false);
                    enxSignaling.requestForResume(jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * To mute all the participants in the room.
     */
    public void muteRoom(JSONObject data) {
        // Forwards the caller's JSON unchanged after the same breakout and lecture check used by
        // pause.
        if (isBreakoutRoom || mMode.equalsIgnoreCase("lecture")) {
            reportEventError("Unauthorised Access", 5003);
        } else {
            if (enxSignaling != null) {
                enxSignaling.requestForMuteRoom(data);
            }
        }
    }

    /**
     * To unmute all the participants in the room.
     */
    public void unmuteRoom(JSONObject data) {
        if (isBreakoutRoom || mMode.equalsIgnoreCase("lecture")) {
            reportEventError("Unauthorised Access", 5003);
        } else {
            if (enxSignaling != null) {
                enxSignaling.requestForUnMuteRoom(data);
            }
        }
    }

    /**
     * Only a moderator may approve; a null role is treated as unauthorised and reported with 5003.
     */
    public void approveAwaitedUser(String clientId) {
        if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
            if (enxSignaling != null) enxSignaling.approveAwaitedUser(clientId);
        } else {
            reportEventError("Unauthorised Access", 5003);
        }
    }

    /**
     * Same moderator check as approveAwaitedUser.
     */
    public void denyAwaitedUser(String clientId) {
        if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
            if (enxSignaling != null) enxSignaling.denyAwaitedUser(clientId);
        } else {
            reportEventError("Unauthorised Access", 5003);
        }
    }

    /**
     * Posts onDisconnectedBreakoutRoom to the UI thread; with no activity the event is dropped,
     * and the observer is checked when the runnable runs rather than when it is posted.
     */
    private void breakoutRoomDisconnected() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onDisconnectedBreakoutRoom(getJsonObject("Breakout Room Disconnected"));
                    }
                }
            });
        }
    }

    /**
     * Posts onFailedJoinBreakOutRoom on the UI thread, with any exception from the observer
     * printed instead of crashing that thread.
     */
    private void breakoutRoomError() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mEnxBreakoutRoomObserver != null) {
                            mEnxBreakoutRoomObserver.onFailedJoinBreakOutRoom(getJsonObject("Failed to connect breakoutRoom"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Wraps the message under "data" beside "name" and sends it with sendUserData; for example
     * sendSignal("x", "[1,2]") sends {"name":"x","data":[1,2]}. Text that is not a JSON array
     * makes the JSONArray constructor throw, and nothing is sent.
     */
    public void sendSignal(String eventName, String message) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", eventName);
            JSONArray data = new JSONArray(message);
            jsonObject.put("data", data);
            sendUserData(jsonObject, true, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * return Room Mode.
     *
     * @return string
     */
    public String getMode() {
        return mMode;
    }

    /**
     * return Role of the client.
     *
     * @return string
     */

    public String getRole() {
        return mRole;
    }

    /**
     * return clientId of the client.
     *
     * @return string
     */

    public String getClientId() {
        return mClientId;
    }

    /**
     * return RoomId of the room.
     *
     * @return string
     */

    public String getRoomId() {
        return mRoomId;
    }

    /**
     * return clientName of the client.
     *
     * @return string
     */

    public String getClientName() {
        return clientName;
    }

    /**
     * Returns whether active talker is enabled for the room.
     *
     * @return boolean
     */

    public boolean isRoomActiveTalker() {
        return activeTalker;
    }

    /**
     * @return local stream ID
     */
    public String getLocalStreamID() {
        return localStreamID;
    }

    /**
     * To get stream information for any stream Id
     *
     * @return EnxStream
     */
    public EnxStream getStreamByStreamId(String streamId) {
        // Looks only in subscribed streams, so a published local stream id yields null.
        if (mRemoteStream != null) {
            return mRemoteStream.get(streamId);
        } else {
            return null;
        }

    }

    /**
     * Returns list of users in room
     */
    public JSONArray getUserList() {
        return userList;
    }

    private void setMode(String mode) {
        mMode = mode;
    }

    private void setRole(String role) {
        mRole = role;
    }

    /**
     * Also passes the id to mEnxUtilityManager, which starts as null and must be assigned before
     * this is called.
     */
    private void setClientId(String ClientId) {
        mClientId = ClientId;
        mEnxUtilityManager.setClientId(mClientId);
    }

    private void setRoomId(String RoomId) {
        mRoomId = RoomId;
    }

    private void setClientName(String name) {
        clientName = name;
    }

    private void setActiveTalker(boolean b) {
        activeTalker = b;
    }

    private void setLocalStreamID(String streamID) {
        localStreamID = streamID;
    }

    private void setUserList(JSONArray userlist) {
        userList = userlist;
    }

    /**
     * Returns the list reference itself, not a copy.
     */
    public List<EnxStream> getActiveTalkers() {
        return activeTalkerList;
    }

    /**
     * Returns the metadata of the room, it is a JsonObject.
     */
    public JSONObject getRoomMetadata() {
        return roomMetadata;
    }

    public String getState() {
        return mState;
    }

    public boolean isConnected() {
        return mState == "kConnected";
    }

    public JSONObject whoAmI() {
        return whoAmI;
    }

    /**
     * Returns the live concurrent map, so callers see later additions and removals.
     */
    public Map<String, EnxStream> getRemoteStreams() {
        return mRemoteStream;
    }

    public boolean isPublishing() {
        return isPublish;
    }

    /**
     * Does nothing unless both the utility manager and the activity are set; it registers
     * callbacks for audio device changes, network switches and device count changes.
     */
    private void initUtilityManager() {
        if (mEnxUtilityManager != null && mActivity != null) {
            mEnxUtilityManager.create(mActivity.getApplicationContext(), this);
            mEnxUtilityManager.start(new EnxUtilityManager.AudioManagerEvents() {
                // Callback fired once audio device is changed or list of audio devices changed.
                @Override
                public void onAudioDeviceChanged(
                        EnxUtilityManager.AudioDevice selectedAudioDevice, Set<EnxUtilityManager.AudioDevice> availableAudioDevices) {
                    onmEnxUtilityManagerDevicesChanged(selectedAudioDevice, availableAudioDevices);
                }

                @Override
                public void onNetworkConnectionChanged(String networkType) {
                    // Network switches are handled only when both signaling and a network observer
                    // exist, and currentNetwork is refreshed before the 5073 notice is posted.
                    if (enxSignaling != null && mEnxNetworkObserver != null) {
                        currentNetwork = mEnxUtilityManager.currentNetwork;
                        if (mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mEnxNetworkObserver.onConnectionInterrupted(getCustomJsonObject("Network switched to " + networkType, 5073));
                                }
                            });
                        }
                        // Runs on the callback's own thread, whether or not an activity was
                        // available for the UI notice.
                        handleNetworkTimer(networkType);
                        mEnxUtilityManager.d(EnxConstant.LogId, "NetworkConnectionChanged: "+networkType);
                    }
                }

                @Override
                public void onAddOrRemoveDevice(int count) {
                    triggerNotifyDeviceUpdate(count, null, null);
                    mEnxUtilityManager.d(EnxConstant.LogId, "onAddOrRemoveDevice: "+count);
                }
            });
        }
    }

    /**
     * Removes the first entry whose clientId matches, ignoring case, from raisedHands and then
     * from approvedHands; the break limits each array to one removal. If raisedHands is missing,
     * getJSONArray throws and approvedHands is left untouched.
     */
    private void removeRaiseHandFromRoomMeta(String clientId) {
        try {
            JSONArray metadata = roomMetadata.getJSONArray("raisedHands");
            for (int i = 0; i < metadata.length(); i++) {
                if (metadata.getJSONObject(i).getString("clientId").equalsIgnoreCase(clientId)) {
                    metadata.remove(i);
                    break;
                }
            }
            JSONArray approveMetadata = roomMetadata.getJSONArray("approvedHands");
            for (int j = 0; j < approveMetadata.length(); j++) {
                if (approveMetadata.getJSONObject(j).getString("clientId").equalsIgnoreCase(clientId)) {
                    approveMetadata.remove(j);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies a floor-request response from args[0]. Result 1708 moves the client's hand from
     * raisedHands to approvedHands and records the grant. 1709 drops the hand and the clientList
     * entry but keeps any stored grant, and 1707, 1711 and 1712 also clear the stored grant.
     * optInt returns 0 when "result" is absent, so such responses fall to the id-based branch.
     * Exceptions are only logged.
     */
    private void handleProcessFloorOnModeratorSide(Object... args) {
        try {
            if (args[0] != null) {
                JSONObject resp = (JSONObject) args[0];
                int result = resp.optInt("result");
                String clientId = resp.getString("clientId");
                if (result == 1708) {
                    JSONArray metadata = roomMetadata.getJSONArray("raisedHands");
                    JSONArray approveMetadata = roomMetadata.getJSONArray("approvedHands");
                    // The matching entry is appended to approvedHands before it is removed from
                    // raisedHands, and the break stops at the first match.
                    for (int i = 0; i < metadata.length(); i++) {
                        JSONObject cObj = metadata.getJSONObject(i);
                        if (cObj.getString("clientId").equalsIgnoreCase(clientId)) {
                            approveMetadata.put(cObj);
                            metadata.remove(i);
                            break;
                        }
                    }
                    storedProcessFloorRequest.put(clientId, "grantedfloorrequest");
                } else if (result == 1709) {
                    removeRaiseHandFromRoomMeta(clientId);
                    clientList.remove(clientId);
                } else if (result == 1712) {
                    removeRaiseHandFromRoomMeta(clientId);
                    clientList.remove(clientId);
                    storedProcessFloorRequest.remove(clientId);
                } else if (result == 1711) {
                    removeRaiseHandFromRoomMeta(clientId);
                    clientList.remove(clientId);
                    storedProcessFloorRequest.remove(clientId);
                } else if (result == 1707) {
                    removeRaiseHandFromRoomMeta(clientId);
                    clientList.remove(clientId);
                    storedProcessFloorRequest.remove(clientId);
                } else {
                    // optString returns an empty string rather than null when "id" is absent; all
                    // three branches below perform the same clean-up.
                    String id = resp.optString("id");
                    if (id != null && id.equalsIgnoreCase("floorCancelled")) {
                        removeRaiseHandFromRoomMeta(clientId);
                        clientList.remove(processClientId);
                        storedProcessFloorRequest.remove(clientId);
                    } else if (id != null && id.equalsIgnoreCase("floorFinished")) {
                        removeRaiseHandFromRoomMeta(clientId);
                        clientList.remove(processClientId);
                        storedProcessFloorRequest.remove(clientId);
                    } else {
                        removeRaiseHandFromRoomMeta(clientId);
                        clientList.remove(processClientId);
                        storedProcessFloorRequest.remove(clientId);
                    }
                }
            }
        } catch (Exception e) {
            mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeprocessFloorRequest"+e);
        }

    }

    /**
     * With reconnect allowed, each call below the limit starts a reconnect. For example, with
     * reConnectAttempt 3, counters 0, 1 and 2 reconnect, and counter 3 exceeds 2 and reports an
     * error. Without reconnect, ICE connection events report 1160 and all other events report
     * 1161.
     */
    private void validateReconnect(String event, String msg) {
        try {
            if (enxSignaling.allowReconnect) {
                if (enxSignaling.reConnectCounter > (enxSignaling.reConnectAttempt - 1)) {
                    if (!roomError) {
                        JSONObject obj = new JSONObject();
                        obj.put("msg", msg);
                        obj.put("result", 1161);
                        onRoomErrorInRoom(obj, 1);
                    } else {
                        if (event.equalsIgnoreCase("onIceConnectionChange")) {
                            JSONObject obj = new JSONObject();
                            obj.put("msg", msg);
                            obj.put("result", 1160);
                            onRoomErrorInRoom(obj, 1);
                        }
                    }
                } else {
                    handleReconnect();
                }
            } else {
                JSONObject obj = new JSONObject();
                obj.put("msg", msg);
                if (event.equalsIgnoreCase("onIceConnectionChange")) {
                    obj.put("result", 1160);
                } else {
                    obj.put("result", 1161);
                }
                onRoomErrorInRoom(obj, 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Notifies the user, marks eventState as reconnecting and sets subscribedDone. The attempt
     * counter rises only when a new timer is created, so repeated calls during a running reconnect
     * do not use up attempts.
     */
    private void handleReconnect() {
        try {
            triggerReconnectToUser("Reconnecting");
            eventState.put("reconnect", "reconnect_in_progress");
            subscribedDone = true;
            if (reConnectTimer == null) {
                enxSignaling.reConnectCounter++;
                mEnxUtilityManager.d(EnxConstant.LogId, "Going for Reconnect: " + enxSignaling.reConnectCounter);
                closePeersDuringReconnect = 0;
                // Runs every second to close the peers before reconnecting.
                reConnectTimer = new Timer();
                // schedule with a 0 delay and a 1000 ms period runs the first tick at once and
                // then repeats with fixed delay on the Timer's background thread until something
                // cancels it.
                reConnectTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mEnxUtilityManager.d(EnxConstant.LogId, "Reconnecting schedule " + closePeersDuringReconnect);
                        closePeersDuringReconnect();
                    }
                }, 0L, 1000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a 5074 connection-lost notice to the network observer on the UI thread; it is dropped
     * if no activity is set.
     */
    protected void onConnectionLostInRoom() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxNetworkObserver != null) {
                        mEnxNetworkObserver.onConnectionLost(getCustomJsonObject("Network connection lost", 5074));
                    }
                }
            });
        }

    }

    @Override
    public void onReceiveSignalingMessage(Object... args) {
        try {
            JSONObject jsonObject;
            JSONArray medias = null;
            jsonObject = (JSONObject) args[0];
            mEnxUtilityManager.d(EnxConstant.LogId, "SignalingMediaConnecting: " + jsonObject);
            jsonObject = ((JSONObject) args[0]).getJSONObject("msg");
            if (jsonObject.getString("type").equalsIgnoreCase("answer")) {
                String sdpDescription = jsonObject.getString("sdp");
                JSONObject info = (JSONObject) args[0];
                JSONArray mediaArray = jsonObject.getJSONArray("media");
                // For example, video codecs [VP8 payload 96, H264 payload 102] give changedPayload
                // "102" and defaultPayload "96"; medias is left holding the codec list of the last
                // video section.
                for (int m = 0; m < mediaArray.length(); m++) {
                    JSONObject med = mediaArray.getJSONObject(m);
                    if (med.getString("media").equalsIgnoreCase("video")) {
                        medias = med.getJSONArray("codecs");
                        for (int j = 0; j < medias.length(); j++) {
                            JSONObject tempGetMediaCodec = medias.getJSONObject(j);
                            if (tempGetMediaCodec.getString("name").equalsIgnoreCase("H264")) {
                                changedPayload = tempGetMediaCodec.getString("payload");
                            } else {
                                defaultPayload = tempGetMediaCodec.getString("payload");
                            }

                        }
                    }

                }

                EnxStream stream = null;
                String id = null;
                // Checks the whole message text for "streamId", so its presence anywhere selects
                // the published local stream; otherwise the subscribed stream for peerId is used.
                if (info.toString().contains("streamId")) {
                    id = info.getString("streamId");                  //StreamId is unique identity for stream.
                    stream = mLocalStream.get(id);
                    localAnswerStream = stream;
                } else {
                    id = info.getString("peerId");
                    stream = mRemoteStream.get(id);
                }
                SessionDescription sdp = new SessionDescription(SessionDescription.Type.ANSWER, sdpDescription);
                SessionDescription finalSessionDes = sdp;

                // The SDP is rewritten only when the video answer lists more than one codec, while
                // localAnswerSdp below keeps the unmodified answer.
                if (medias != null && medias.length() > 1) {
                    finalSessionDes = modifySDP(sdp, mediaConfiguration, "switchMediaCodec");
                }

                try {
                    if (info.toString().contains("streamId")) {
                        localAnswerSdp = sdp;
                        // Connections already CLOSED are skipped; if no stream matched the id,
                        // reading stream.pc throws and the inner catch logs it.
                        if (stream.pc != null && stream.pc.iceConnectionState() != PeerConnection.IceConnectionState.CLOSED) {
                            stream.pc.setRemoteDescription(pcObsPublish.getSdpObserver(), finalSessionDes);
                        }
                    } else {
                        if (stream.pc != null && stream.pc.iceConnectionState() != PeerConnection.IceConnectionState.CLOSED) {
                            stream.pc.setRemoteDescription(pcObserverHashMap.get(info.getString("peerId")).getSdpObserver(), finalSessionDes);
                        }
                    }
                } catch (Exception e) {
                    mEnxUtilityManager.d(EnxConstant.LogId, "sdp for setting remote description: " + e.getMessage());
                    e.printStackTrace();
                }

            } else if (jsonObject.getString("type").equalsIgnoreCase("ready")) {
                JSONObject subevent;
                subevent = (JSONObject) args[0];
                if (subevent.has("peerId")) {
                    // A ready message with peerId marks that subscription in eventState; one with
                    // streamId marks the publish as done.
                    subscribedReady++;
                    String peerId = subevent.getString("peerId");
                    eventState.getJSONObject("subscribe").put(peerId, "subscribed");
                    sendSubscribeLogs(peerConnectionHashMap.get(peerId), peerId, subscribedDone);
                    mEnxUtilityManager.d(EnxConstant.LogId, "Stream " + peerId + " subscribed successfully");
                } else if (subevent.has("streamId")) {
                    String streamId = subevent.getString("streamId");
                    eventState.put("publish", "published");
                    sendPublishLogs();
                    mEnxUtilityManager.d(EnxConstant.LogId, "Stream published successfully: " + streamId);
                }
            } else {
                // Rebuilds an offer from the peer observer's local SDP and sends it as
                // signaling_message under "streamId", taking that value from the incoming peerId.
                if (((JSONObject) args[0]).toString().contains("peerId")) {
                    JSONObject signalingObj = new JSONObject();
                    signalingObj.put("streamId", ((JSONObject) args[0]).getString("peerId"));
                    JSONObject signalingMsgObj = new JSONObject();
                    signalingMsgObj.put("type", "offer");
                    signalingMsgObj.put("sdp", pcObserverHashMap.get(((JSONObject) args[0]).getString("peerId")).getSdpObserver().mLocalSdp.description);
                    signalingObj.put("msg", signalingMsgObj);
                    if (enxSignaling != null) {
                        enxSignaling.emitEvent("signaling_message", signalingObj);
                    }
                    mEnxUtilityManager.d(EnxConstant.LogId, "signalingMessage with peerId: " + signalingObj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAddStream(Object... args) {
        try {
            JSONObject jsonObject = (JSONObject) args[0];
            if (enxSignaling != null) {
                EnxStream stream = EnxStream.parseJson(jsonObject, enxSignaling, mEnxStreamObserver);
                stream.setRemoteStreamJsonObject(jsonObject);
                mEnxUtilityManager.d(EnxConstant.LogId, "onAddStreamInRoom AddStreamListener: " + jsonObject);
                boolean streamAvailable = false;
                if (mLocalStream.get(stream.getId()) != null) {
                    streamAvailable = true;
                }
                if (!streamAvailable) {
                    mRemoteStream.put(stream.getId(), stream);
                    triggerStreamAdded(stream);
                    mEnxUtilityManager.d(EnxConstant.LogId, "AddStreamInRoom: " + jsonObject.toString());
                }
            }

        } catch (Exception e) {
            mEnxUtilityManager.d(EnxConstant.LogId, "AddStreamInRoom: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onDataAdded(Object... args) {
        try {
            if (args[0] != null) {
                JSONObject jsonObject = (JSONObject) args[0];
                triggerChatAdded(jsonObject.optJSONObject("msg"));
                mEnxUtilityManager.d(EnxConstant.LogId, "Chat Messages Recieved success: " + jsonObject);
            } else {
                JSONObject jsonObject = (JSONObject) args[1];
                triggerChatAdded(jsonObject);
                mEnxUtilityManager.d(EnxConstant.LogId, "Chat Messages Recieved success: " + jsonObject);
            }
        } catch (Exception e) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Chat Messages Recieved exception: " + e.getMessage());
        }

    }

    /*
     * Receives signaling callbacks for a conference room and turns each one into local bookkeeping
     * followed by a trigger* notification. The callbacks cover floor control, room and per-user mute
     * acknowledgements, recording, screen share, users joining and leaving, stream removal, bandwidth
     * alerts, reconnects and disconnects. State is shared through fields: eventState holds a status
     * string per action, roomMetadata holds the raisedHands and approvedHands arrays, clientList and
     * storedProcessFloorRequest track floor requests, and userList and mRemoteStream track users and
     * remote streams. Most handlers read args[0] and, when it is null, forward args[1] as the error
     * payload instead.
     */

    /**
     * Implements EnxSignalingObserver so the signaling layer can call back into the room; each
     * callback gets its payload as Object varargs and casts it itself.
     */

    /**
     * Dispatches on the payload's id: floorRequested, floorGranted, floorDenied, floorReleased,
     * floorCancelled or floorFinished; any other id is ignored. A moderator passes the event to
     * handleProcessFloorOnModeratorSide, while a participant updates its own state; each branch
     * then fires its trigger.
     */
    @Override
    public void onFloorManagementEvents(Object... args) {

        try {
            if (args[0] != null) {
                JSONObject floorResponse = (JSONObject) args[0];
                String action = floorResponse.optString("result");
                String floorType = floorResponse.optString("id");
                if ((floorType != null) && (floorType.equalsIgnoreCase("floorRequested"))) {
                    // Stored in raisedHands before listeners are told; if roomMetadata or the
                    // array is missing, the exception jumps to the catch and neither the trigger
                    // nor clientList.add runs.
                    roomMetadata.getJSONArray("raisedHands").put(floorResponse);
                    triggerReceivedFloorRequest(floorResponse);
                    clientList.add(floorResponse.getString("clientId"));
                } else if ((floorType != null) && (floorType.equalsIgnoreCase("floorGranted"))) {
                    // Only result 1708 is acted on; a floorGranted with any other result fires no
                    // callback.
                    if (action.equalsIgnoreCase("1708")) {
                        if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                            handleProcessFloorOnModeratorSide(args);
                        } else {
                            // A participant whose floor was granted starts publishing its own
                            // stream.
                            doPublish(publishedStream, "publish");
                        }
                        triggerGrantSuccess(floorResponse);
                    }
                } else if ((floorType != null) && (floorType.equalsIgnoreCase("floorDenied"))) {
                    // Only result 1709 is acted on, mirroring the grant branch.
                    if (action.equalsIgnoreCase("1709")) {
                        if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                            handleProcessFloorOnModeratorSide(args);
                        } else {
                            // Resets the participant's status so it can request the floor again.
                            eventState.put("requestfloor","requestfloor");
                        }
                        triggerDenySuccess(floorResponse);
                    }
                } else if ((floorType != null) && (floorType.equalsIgnoreCase("floorReleased"))) {
                    if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                        handleProcessFloorOnModeratorSide(args);
                    } else {
                        // Participant side drops the floor locally and resets requestfloor so a
                        // new request is allowed.
                        releaseFloor();
                        eventState.put("requestfloor","requestfloor");
                    }
                    triggerReleasedSuccess(floorResponse);
                } else if ((floorType != null) && (floorType.equalsIgnoreCase("floorCancelled"))) {
                    // Cancelled and finished events change no state on the participant side; only
                    // the trigger fires.
                    if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                        handleProcessFloorOnModeratorSide(args);
                    }
                    triggerCancelledSuccess(floorResponse);
                } else if ((floorType != null) && (floorType.equalsIgnoreCase("floorFinished"))) {
                    if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                        handleProcessFloorOnModeratorSide(args);
                    }
                    triggerFinishedSuccess(floorResponse);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the room-wide hard mute notice; the log line runs only after the trigger returns
     * normally.
     */
    @Override
    public void onHardMuteRoom(Object... args) {

        try {


            JSONObject onHardMuteRoom = (JSONObject) args[0];
            triggerHardMuteRoom(onHardMuteRoom);
            mEnxUtilityManager.d(EnxConstant.LogId, "onHardMuteRoomSuccessInRoom: " + onHardMuteRoom);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of onHardMuteRoom for the unmute notice.
     */
    @Override
    public void onHardUnMuteRoom(Object... args) {

        try {


            JSONObject onHardUnMuteRoom = (JSONObject) args[0];
            triggerHardUnMuteRoom(onHardUnMuteRoom);
            mEnxUtilityManager.d(EnxConstant.LogId, "onHardUnMuteRoomSuccessInRoom : " + onHardUnMuteRoom);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets startrecord to recording, and onRecordingStop sets it back to startrecord; the payload
     * itself is only logged.
     */
    @Override
    public void onRecordingStart(Object... args) {

        try {


            JSONObject onRecordingStart = (JSONObject) args[0];
            triggerRoomRecordOn();
            eventState.put("startrecord","recording");
            mEnxUtilityManager.d(EnxConstant.LogId, "roomRecordOnSuccessInRoom : " + onRecordingStart);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRecordingStop(Object... args) {

        try {
            JSONObject onRecordingStop = (JSONObject) args[0];
            triggerRoomRecordOff();
            eventState.put("startrecord","startrecord");
            mEnxUtilityManager.d(EnxConstant.LogId, "roomRecordOffSuccessInRoom : " + onRecordingStop);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Stores the latest active-talker payload before parseActiveTalkerList runs; failures are
     * logged through the utility manager rather than printed.
     */
    @Override
    public void onTalkerList(Object... args) {

        try {
            activeTalkerJsonObject = (JSONObject) args[0];
            parseActiveTalkerList();
            mEnxUtilityManager.d(EnxConstant.LogId, "ActiveList: " + activeTalkerJsonObject);
        } catch (Exception e) {

            mEnxUtilityManager.d(EnxConstant.LogId, "ActiveList: " + e.getMessage());
        }
    }

    @Override
    public void onScreenSharedStart(Object... args) {

        try {

            // Remembers the current share payload; onScreenSharedStop clears it.
            screenSharedJsonObject = (JSONObject) args[0];

            triggerScreenSharedStart(screenSharedJsonObject);

            mEnxUtilityManager.d(EnxConstant.LogId, "screenSharedStart : " + screenSharedJsonObject);


        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    @Override
    public void onScreenSharedStop(Object... args) {

        try {

            // Cleared before the trigger runs, so the field is null even if the trigger throws.
            screenSharedJsonObject = null;

            triggerScreenSharedStop((JSONObject) args[0]);

            mEnxUtilityManager.d(EnxConstant.LogId, "screenSharedStop : " + (JSONObject) args[0]);


        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Forwards streaming notifications unchanged.
     */
    @Override
    public void onStreamingNotification(Object... args) {


        try {

            triggerStreamingNotification((JSONObject) args[0]);

            mEnxUtilityManager.d(EnxConstant.LogId, "onStreamingNotification : " + (JSONObject) args[0]);


        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Forwards breakout-room join events unchanged; the log line reuses the streaming label.
     */
    @Override
    public void onUserJoinedBreakoutRoomEvent(Object... args) {

        try {

            triggerUserJoinedBreakoutRoom((JSONObject) args[0]);

            mEnxUtilityManager.d(EnxConstant.LogId, "onStreamingNotification : " + (JSONObject) args[0]);


        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Forwards the success payload in args[0], or args[1] when that is null; in both cases
     * sendlogs is reset to sendlogs.
     */
    @Override
    public void onAcknowledgeLogs(Object... args) {
        try {
            if (args[0] != null) {

                triggerAcknowledgeLogUpload((JSONObject) args[0]);

            } else {

                triggerAcknowledgeLogUpload((JSONObject) args[1]);
            }

            eventState.put("sendlogs","sendlogs");

        } catch (Exception e) {

            e.printStackTrace();
        }

    }
    /**
     * Handles the server's answer to a floor action, branching on the action in request.params and
     * the numeric result. For example, grantFloor with result 0 for client c1 moves c1 from
     * raisedHands to approvedHands, stores c1 as grantedfloorrequest and, if the room is hard
     * muted, unmutes processClientId.
     */
    @Override
    public void onAcknowledgeProcessFloor(Object... args) {
        try {
            if (args[0] != null) {

                JSONObject response = (JSONObject) args[0];
                int result = response.optInt("result");
                JSONObject request = response.getJSONObject("request").getJSONObject("params");
                String clientId = request.getString("clientId");
                String mAction = request.getString("action");


                 // Results 0 and 1719 both mark the local request as requestedfloor and use the
                 // same callback.
                 if (mAction.equalsIgnoreCase("requestFloor") && result == 0) {
                     eventState.put("requestfloor","requestedfloor");
                    triggerAcknowledgeFloorRequest(response);
                } else if (mAction.equalsIgnoreCase("requestFloor") && result == 1719) {
                     eventState.put("requestfloor","requestedfloor");
                    triggerAcknowledgeFloorRequest(response);
                } else {
                    // Cancel and finish acknowledgements end here without the process-floor callback or log
                    if (mAction.equalsIgnoreCase("cancelFloor") && result == 0) {
                        eventState.put("requestfloor","requestfloor");
                        eventState.put("cancelfloor","cancelfloor");
                        triggerAcknowledgeFloorCancel(response);
                        return;
                    }
                    if (mAction.equalsIgnoreCase("finishFloor") && result == 0) {
                        eventState.put("requestfloor","requestfloor");
                        eventState.put("finishfloor","finishfloor");
                        triggerAcknowledgeFloorFinish(response);
                        releaseFloor();
                        return;
                    }
                    if (mAction.equalsIgnoreCase("grantFloor") && result == 0) {
                        // Moves the first raisedHands entry matching clientId, ignoring case, into
                        // approvedHands; break stops after one move.
                        JSONArray raisedHands = roomMetadata.getJSONArray("raisedHands");
                        JSONArray approvedHands = roomMetadata.getJSONArray("approvedHands");
                        for (int i = 0; i < raisedHands.length(); i++) {

                            JSONObject selectedClientObj = raisedHands.getJSONObject(i);
                            if (selectedClientObj.getString("clientId").equalsIgnoreCase(clientId)) {
                                approvedHands.put(selectedClientObj);
                                raisedHands.remove(i);
                                break;
                            }
                        }
                        storedProcessFloorRequest.put(clientId, "grantedfloorrequest");


                        // Under room-wide hard mute the granted client is unmuted; the null checks
                        // skip this when there is no client or signaling.
                        if (moderatorHardMuteActiveState && processClientId != null && enxSignaling != null) {
                            enxSignaling.unMuteUser(processClientId);
                        }

                    } else if (mAction.equalsIgnoreCase("releaseFloor") && result == 0) {
                        // A release clears every record of the request: the metadata entry, the
                        // clientList entry and the stored state.
                        removeRaiseHandFromRoomMeta(clientId);
                        clientList.remove(processClientId);
                        storedProcessFloorRequest.remove(clientId);

                        // Re-mutes the released client while the room is hard muted.
                        if (moderatorHardMuteActiveState && processClientId != null && enxSignaling != null) {
                            enxSignaling.muteUser(processClientId);
                        }
                    } else if (mAction.equalsIgnoreCase("denyFloor") && result == 0) {
                        removeRaiseHandFromRoomMeta(clientId);
                        clientList.remove(processClientId);
                        storedProcessFloorRequest.remove(clientId);

                    } else if (mAction.equalsIgnoreCase("grantFloor") && result == 1710) {
                        // Result 1710 on a grant drops only the stored state and leaves the
                        // metadata and clientList unchanged.
                        storedProcessFloorRequest.remove(clientId);

                    } else if (mAction.equalsIgnoreCase("denyFloor") && result == 1709) {
                        // Result 1709 on a deny clears the same records as a successful deny.
                        removeRaiseHandFromRoomMeta(clientId);
                        clientList.remove(processClientId);
                        storedProcessFloorRequest.remove(clientId);

                    } else if (mAction.equalsIgnoreCase("releaseFloor") && result == 1712) {
                        // Result 1712 on a release is handled like a successful release, including
                        // the re-mute.
                        removeRaiseHandFromRoomMeta(clientId);
                        clientList.remove(processClientId);
                        storedProcessFloorRequest.remove(clientId);

                        if (moderatorHardMuteActiveState && processClientId != null && enxSignaling != null) {
                            enxSignaling.muteUser(processClientId);
                        }

                    }
                    // Every outcome except the request, cancel and finish acknowledgements reaches
                    // this callback, including action and result pairs not matched above.
                    triggerAcknowledgeProcessFloorRequest(response);
                }
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeProcessFloorInRoom: " + response);
            } else {

                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeProcessFloorInRoom error: ");

            }

        } catch (Exception e) {
            mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeprocessFloorRequest" + e);

        }
    }
    /**
     * Success sets the hard-mute flag and muteroom to mutedroom. On failure (args[0] null) the
     * flag is left alone, muteroom returns to muteroom and args[1] is forwarded.
     */
    @Override
    public void onAcknowledgeMuteAll(Object... args) {
        try {
            if (args[0] != null) {
                moderatorHardMuteActiveState = true;
                eventState.put("muteroom","mutedroom");
                triggerAcknowledgeMuteAll((JSONObject) args[0]);
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeMuteAllInRoom success");
            } else {
                eventState.put("muteroom","muteroom");
                triggerAcknowledgeMuteAll((JSONObject) args[1]);
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeMuteAllInRoom failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Mirror of onAcknowledgeMuteAll: success clears the flag, and failure sets muteroom back to
     * mutedroom.
     */
    @Override
    public void onAcknowledgeUnMuteAll(Object... args) {
        try {
            if (args[0] != null) {
                moderatorHardMuteActiveState = false;
                eventState.put("muteroom","muteroom");
                triggerAcknowledgeUnMuteAll((JSONObject) args[0]);
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeUnMuteAllInRoom success");
            } else {
                triggerAcknowledgeUnMuteAll((JSONObject) args[1]);
                eventState.put("muteroom","mutedroom");
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeUnMuteAllInRoom failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Forwards the per-user mute acknowledgement; it makes no local state change.
     */
    @Override
    public void onAcknowledgeMuteUser(Object... args) {
        try {
            JSONObject obj = (JSONObject) args[0];
            triggerAcknowledgeMuteUser(obj);
            mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeMuteUserInRoom");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Forwards the per-user unmute acknowledgement; it makes no local state change.
     */
    @Override
    public void onAcknowledgeUnMuteUser(Object... args) {
        try {
            JSONObject obj = (JSONObject) args[0];
            triggerAcknowledgeUnMuteUser(obj);
            mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeUnMuteUserInRoom");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Forwards args[0] on success or args[1] when args[0] is null.
     */
    @Override
    public void onAcknowledgeSwitchUserRole(Object... args) {
        try {
            if (args[0] != null) {

                triggerAcknowledgeSwitchUserRole((JSONObject) args[0]);
            } else {

                triggerAcknowledgeSwitchUserRole((JSONObject) args[1]);
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeSwitchUserRoleInRoom");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When eventState exists, the reconnect check is queued on the executor and skipped while the
     * reconnect key reads reconnect_in_progress. Without eventState, a timeout error is raised
     * only if signaling exists and its clientId, roomId and role are all null.
     */
    @Override
    public void onReconnect(String tag, String message) {

        mEnxUtilityManager.d(EnxConstant.LogId, "Reconnecting In Room " + tag + " : " + message);

        if (eventState != null) {

            // Runs on the executor thread, so onReconnect returns at once; tag and message are
            // captured as effectively final values.
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    try {

                        if (eventState.has("reconnect")) {

                            if (!eventState.getString("reconnect").equalsIgnoreCase("reconnect_in_progress")) {

                                validateReconnect(tag, message);
                            }
                        } else {

                            validateReconnect(tag, message);
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            });

        } else {


            if (enxSignaling != null && enxSignaling.clientId == null && enxSignaling.roomId == null && enxSignaling.role == null) {

                // Code 0 makes onRoomErrorInRoom tear down without calling triggerReconnect.
                onRoomErrorInRoom(getCustomJsonObject("Time Out Error", 1161), 0);
            }
        }
    }

    /**
     * Maps disconnect reasons. On a server disconnect it calls disconnect() and destroys enxRtc,
     * on a client disconnect it only destroys enxRtc, and on a ping timeout it goes through
     * onReconnect. Any other reason is ignored.
     */
    @Override
    public void onDisconnect(Object... args) {
        try {
            if (args[0] != null) {
                String msg = args[0].toString();
                if (msg.equalsIgnoreCase("io server disconnect")) {
                    disconnect();
                    if (enxRtc != null && enxSignaling != null) {
                        enxRtc.destroy();
                        // Nulling enxRtc after destroy means a second disconnect event skips
                        // destroy, because of the null check.
                        enxRtc = null;
                    }
                } else if (msg.equalsIgnoreCase("io client disconnect")) {
                    if (enxRtc != null && enxSignaling != null) {
                        enxRtc.destroy();
                        enxRtc = null;
                    }
                } else if (msg.equalsIgnoreCase("ping timeout")) {
                    onReconnect("ping timeout", "room Error");
                }
            }
        } catch (Exception e) {


            e.printStackTrace();
        }
    }

    /**
     * Guarded by the roomError latch: it reports the failed connection to the server and to the
     * local event log, tears down the connection, then notifies either the breakout-room path or
     * the room observer.
     */
    @Override
    public void onRoomErrorInRoom(JSONObject arg, int errorCode) {


        if (roomError) {

            return;
        }

        // subscribedDone and roomError are both set before any teardown starts.
        subscribedDone = true;

        roomError = true;


        if (enxSignaling != null) {

            // Sent while signaling still exists, before disconnectingConnection runs.
            enxSignaling.socketEnxLogEmit(EnxLogParser.clientConnFailed(EnxRoom.this, externalIp));
        }


        mEnxUtilityManager.d(EnxConstant.LogId, "triggerRoomError " + mActivity + " " + mEnxRoomObserver);


        mEnxUtilityManager.eventLogging("room-event", "event_socket_connect_failed", arg, EnxUtilityManager.LogsLavel.ERROR);


        // Code 0 only tears down; any other code calls triggerReconnect(1) first and then tears
        // down.
        if (errorCode == 0) {

            disconnectingConnection(1);
        } else {

            triggerReconnect(1);
            disconnectingConnection(1);
        }

        // A breakout room marks its EnxBreakoutRoom as disconnected and takes its own error path
        // instead of triggerRoomError.
        if (isBreakoutRoom) {

            enxBreakoutRoom.isConnected = false;
            breakoutRoomError();
        } else {

            triggerRoomError(arg);
        }
    }

    /**
     * Parses args[0] from its string form and reads the stream id; ids not in mRemoteStream are
     * ignored.
     */
    @Override
    public void onRemoveStream(Object... args) {
        try {

            JSONObject message = new JSONObject(args[0].toString());


            String streamId = message.getString("id");


            EnxStream enxStream = mRemoteStream.get(streamId);

            if (enxStream != null) {

                mEnxUtilityManager.d(EnxConstant.LogId, "RemoveStreamInRoom: " + enxStream);

                // Local cleanup and the map removal happen before listeners are told, and the peer
                // connection is closed last.
                removeStream(enxStream);

                mRemoteStream.remove(streamId);

                triggerStreamRemoved(enxStream, streamId);

                if (enxStream.pc != null) {

                    enxStream.pc.close();
                }
            }

        } catch (Exception e) {

            mEnxUtilityManager.d(EnxConstant.LogId, "RemoveStreamInRoom: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Appends the user after notifying listeners; for example, the second join makes the length 2
     * and calls setPublisherResolution, and every later join calls it again.
     */
    @Override
    public void onUserConnect(Object... args) {
        try {
            if (args[0] != null) {

                JSONObject user = (JSONObject) args[0];
                triggerUserConnected(user);
                userList.put(user);
                if (userList.length() > 1) {

                    setPublisherResolution();
                }

            }
            mEnxUtilityManager.d(EnxConstant.LogId, "onUserConnectedInRoom");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserDisConnect(Object... args) {
        try {
            if (args[0] != null) {

                JSONObject user = (JSONObject) args[0];
                triggerUserDisConnected(user);
                // Removes entries whose clientId matches the leaving user's, ignoring case.
                for (int i = 0; i < userList.length(); i++) {

                    if (userList.getJSONObject(i).getString("clientId").equalsIgnoreCase(user.getString("clientId"))) {

                        userList.remove(i);
                    }
                }

                // Only a moderator keeps pending floor requests, so only a moderator drops the
                // leaving user's entry from clientList and storedProcessFloorRequest.
                if (getRole() != null && getRole().equalsIgnoreCase("moderator")) {
                    for (int i = 0; i < clientList.size(); i++) {
                        String clientId = clientList.get(i);
                        try {
                            if (clientId.equalsIgnoreCase(((JSONObject) args[0]).getString("clientId"))) {
                                clientList.remove(clientId);
                                storedProcessFloorRequest.remove(clientId);
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }


                // When one user is left, local stats stop and capture returns to
                // mMaxWidthSupported by mMaxHeightSupported at mFrameRate.
                if (userList.length() == 1) {
                    stopLocalStas();
                    mVideoSource.adaptOutputFormat(mMaxWidthSupported, mMaxHeightSupported, mFrameRate);
                }

            }
            mEnxUtilityManager.d(EnxConstant.LogId, "onUserDisConnectedInRoom");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each entry with a type, looks up the stream by streamId and shows the bandwidth overlay
     * when bw contains low, removing it otherwise. A null args[0] forwards args[1] instead.
     */
    @Override
    public void onBandWidthAlert(Object... args) {
        mEnxUtilityManager.d(EnxConstant.LogId, "BandWidthAlert: " + (JSONArray) args[0]);

        if ((JSONArray) args[0] != null) {
            try {

                JSONArray recvData = (JSONArray) args[0];
                for (int i = 0; i < recvData.length(); i++) {

                    JSONObject selectedJsonObject = recvData.getJSONObject(i);

                    // Entries without a type get no overlay change but are still part of the
                    // forwarded array.
                    if (selectedJsonObject.has("type")) {
                        if (!selectedJsonObject.getString("type").equalsIgnoreCase("subscriber")) {
                            selectedJsonObject.getString("name");
                        }
                        EnxStream remoteStream = mRemoteStream.get(selectedJsonObject.getString("streamId"));
                        if (remoteStream.mEnxPlayerView != null) {
                            if (selectedJsonObject.getString("bw").contains("low")) {

                                remoteStream.mEnxPlayerView.createBandwidthOverlayIcons(R.drawable.enxbandwidth);

                            } else {
                                remoteStream.mEnxPlayerView.removeBandwidthOverlayIcons();
                            }
                        }
                    }
                }


            } catch (Exception e) {

                e.printStackTrace();
            }

            // Outside the try, so the update is sent even if overlay handling stopped partway.
            triggerBandwidthUpdate((JSONArray) args[0]);

        } else {
            triggerBandwidthUpdate((JSONArray) args[1]);
        }
    }

    /**
     * Forwards the event first, then shows or removes the bandwidth overlay of the stream named by
     * streamId according to bw. A null args[0] forwards args[1] instead.
     */
    @Override
    public void onCanvasStateEvent(Object... args) {

        mEnxUtilityManager.d(EnxConstant.LogId, "onCanvasStateEventInRoom: " + (JSONObject) args[0]);

        if ((JSONObject) args[0] != null) {

            triggerCanvasStreamEvent((JSONObject) args[0]);

            try {

                JSONObject recvData = (JSONObject) args[0];

                EnxStream remoteStream = mRemoteStream.get(recvData.getString("streamId"));

                if (recvData.getString("bw").contains("low")) {

                    remoteStream.mEnxPlayerView.createBandwidthOverlayIcons(R.drawable.enxbandwidth);

                } else {
                    remoteStream.mEnxPlayerView.removeBandwidthOverlayIcons();
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

        } else {

            triggerCanvasStreamEvent((JSONObject) args[1]);
        }
    }

    /*
     * Turns signaling callbacks into room state changes and into notifications for the published
     * stream, the remote player views and the registered observers. Each callback gets an Object
     * array; element 0 is usually the JSON payload, and some handlers fall back to element 1 when
     * element 0 is null. onConnected reads the connect response (user list, role, ICE servers and
     * metadata) and then either parks a participant in a knock room or hands off to connectedToUser,
     * which stores bandwidth, layer, resolution and settings data and fires the connect or reconnect
     * notification. The handlers share mClientId, mRole, publishedStream, storedActiveList,
     * mRemoteStream and eventState, so these must be set before the mute and canvas events arrive.
     */

    /**
     * Soft video mute notice. Only a mute by another client (clientId compared without case)
     * reaches the published stream; this client's own mute is just logged. When element 0 is null,
     * element 1 is used and the log marks the call as failed.
     */
    @Override
    public void userMuteVideoInRoom(Object... mMuteData) {
        try {
            if (mMuteData[0] != null) {
                JSONObject muteData = (JSONObject) mMuteData[0];
                String muteClientId = muteData.getString("clientId");
                // mClientId is set in connectedToUser. If it is still null here, the
                // NullPointerException is caught and printed, and the event is lost.
                if (!mClientId.equalsIgnoreCase(muteClientId)) {
                    publishedStream.participantMutedVideo(muteData);
                }
                mEnxUtilityManager.d(EnxConstant.LogId, "userMuteVideoInRoom");
            } else {
                JSONObject muteData1 = (JSONObject) mMuteData[1];
                String muteClientId1 = muteData1.getString("clientId");
                if (!mClientId.equalsIgnoreCase(muteClientId1)) {
                    publishedStream.participantMutedVideo((JSONObject) mMuteData[1]);
                }
                mEnxUtilityManager.d(EnxConstant.LogId, "userMuteVideoInRoom failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of userMuteVideoInRoom for unmute. Another client's unmute goes to
     * participantUnMutedVideo, and a null element 0 falls back to element 1.
     */
    @Override
    public void userUnMuteVideoInRoom(Object... mUnMuteData) {
        try {
            if (mUnMuteData[0] != null) {

                JSONObject muteData = (JSONObject) mUnMuteData[0];
                String muteClientId = muteData.getString("clientId");
                if (!mClientId.equalsIgnoreCase(muteClientId)) {
                    publishedStream.participantUnMutedVideo(muteData);
                }
                mEnxUtilityManager.d(EnxConstant.LogId, "userUnMuteVideoInRoom");
            } else {
                JSONObject muteData1 = (JSONObject) mUnMuteData[1];
                String muteClientId1 = muteData1.getString("clientId");
                if (!mClientId.equalsIgnoreCase(muteClientId1)) {
                    publishedStream.participantUnMutedVideo((JSONObject) mUnMuteData[1]);
                }
                mEnxUtilityManager.d(EnxConstant.LogId, "userUnMuteVideoInRoom failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hard video mute. It is ignored while the app is in the background, in audio-only rooms and
     * in chat-only rooms. A moderator only flags its own published stream; any other role applies
     * the mute when the payload's result is "0".
     */
    @Override
    public void userHardMuteVideoInRoom(Object... mMuteData) {
        try {
            if ((appIsInBackground || isAudioOnlyRoom) || isChatOnly) {
                return;
            }
            if ((mRole != null && mRole.equalsIgnoreCase("moderator"))) {
                if (publishedStream != null) {
                    publishedStream.muteVideoForModerator(true);
                }
            } else {
                if (mMuteData[0] != null) {
                    JSONObject muteData = (JSONObject) mMuteData[0];
                    String result = muteData.getString("result");
                    if (result.equalsIgnoreCase("0")) {
                        // The first argument is false for a mute and true for an unmute, as in
                        // userHardUnMutedVideoInRoom.
                        publishedStream.hardMuteVideoRemotely(false, muteData, "userHardMute");
                    }
                    mEnxUtilityManager.d(EnxConstant.LogId, "userHardMuteVideoInRoom: " + muteData);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse of userHardMuteVideoInRoom, with the same skip conditions and role split. A
     * participant passes true to hardMuteVideoRemotely.
     */
    @Override
    public void userHardUnMutedVideoInRoom(Object... mUnMuteData) {
        try {
            if ((appIsInBackground || isAudioOnlyRoom) || isChatOnly) {
                return;
            }
            if ((mRole != null && mRole.equalsIgnoreCase("moderator"))) {
                if (publishedStream != null) {
                    publishedStream.muteVideoForModerator(false);
                }
            } else {
                if (mUnMuteData[0] != null) {
                    JSONObject muteData = (JSONObject) mUnMuteData[0];
                    String result = muteData.getString("result");
                    if (result.equalsIgnoreCase("0")) {
                        publishedStream.hardMuteVideoRemotely(true, muteData, "userHardMute");
                    }
                    mEnxUtilityManager.d(EnxConstant.LogId, "userHardUnMutedVideoInRoom: " + muteData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Soft audio mute. For another client it notifies the observer and adds the audio overlay to
     * the first stored stream with a matching client id. The user list is marked muted for every
     * client id, this client's own included.
     */
    @Override
    public void userMuteAudioInRoom(Object... mMuteData) {
        try {
            if (mMuteData[0] != null) {
                JSONObject muteData = (JSONObject) mMuteData[0];
                String muteClientId = muteData.getString("clientId");
                if (!mClientId.equalsIgnoreCase(muteClientId)) {
                    triggerUserAudioMuted(muteData);
                    // Example: a mute for client "ABC" while this client is "xyz" notifies the
                    // observer, puts the overlay on the stream whose mClientId is "abc" (the match
                    // ignores case), and then stops searching.
                    for (int i = 0; i < storedActiveList.size(); i++) {
                        EnxStream stream = storedActiveList.get(i);
                        if (stream.mClientId.equalsIgnoreCase(muteData.getString("clientId"))) {
                            stream.mEnxPlayerView.createAudioOverlayIcons();
                            break;
                        }
                    }
                }
                // Runs even when the mute came from this client, so the user list follows every
                // mute.
                updateUserList(true, muteData.getString("clientId"));
                mEnxUtilityManager.d(EnxConstant.LogId, "userMuteAudioInRoom");
            } else {
                triggerUserAudioMuted((JSONObject) mMuteData[1]);
                mEnxUtilityManager.d(EnxConstant.LogId, "userMuteAudioInRoom failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reverse of userMuteAudioInRoom. It removes the audio overlay and marks the user list entry
     * unmuted (false).
     */
    @Override
    public void userUnMuteAudioInRoom(Object... mMuteData) {
        try {
            if (mMuteData[0] != null) {
                JSONObject unMuteData = (JSONObject) mMuteData[0];
                String muteClientId = unMuteData.getString("clientId");
                if (!mClientId.equalsIgnoreCase(muteClientId)) {
                    triggerUserAudioUnMuted(unMuteData);
                    for (int i = 0; i < storedActiveList.size(); i++) {
                        EnxStream stream = storedActiveList.get(i);
                        if (stream.mClientId.equalsIgnoreCase(unMuteData.getString("clientId"))) {
                            stream.mEnxPlayerView.removeAudioOverlayIcons();
                            break;
                        }
                    }
                }
                updateUserList(false, unMuteData.getString("clientId"));
                mEnxUtilityManager.d(EnxConstant.LogId, "userUnMuteAudioInRoom");

            } else {
                triggerUserAudioUnMuted((JSONObject) mMuteData[1]);
                mEnxUtilityManager.d(EnxConstant.LogId, "userUnMuteAudioInRoom failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hard audio mute. Unlike the video handlers, it is skipped only in chat-only rooms, so it
     * still applies in the background and in audio-only rooms. Moderator and participant paths are
     * the same as for video.
     */
    @Override
    public void userHardAudioMutedInRoom(Object... mMuteData) {
        try {
            if (isChatOnly) {
                return;
            }
            if ((mRole != null && mRole.equalsIgnoreCase("moderator"))) {
                if (publishedStream != null) {
                    publishedStream.muteAudioForModerator(true);
                }
            } else {
                if (mMuteData[0] != null) {
                    JSONObject muteData = (JSONObject) mMuteData[0];
                    String result = muteData.getString("result");
                    if (result.equalsIgnoreCase("0")) {
                        // false means mute here and true means unmute in
                        // userHardAudioUnMutedInRoom, the same convention as the video methods.
                        publishedStream.hardMuteAudioRemotely(false, muteData, "userHardMute");
                    }
                    mEnxUtilityManager.d(EnxConstant.LogId, "userHardAudioMutedInRoom: " + muteData);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse of userHardAudioMutedInRoom. The moderator clears its flag, and a participant
     * applies the unmute when result is "0".
     */
    @Override
    public void userHardAudioUnMutedInRoom(Object... mUnMuteData) {
        try {
            if (isChatOnly) {
                return;
            }
            if ((mRole != null && mRole.equalsIgnoreCase("moderator"))) {
                if (publishedStream != null) {
                    publishedStream.muteAudioForModerator(false);
                }
            } else {
                if (mUnMuteData[0] != null) {
                    JSONObject muteData = (JSONObject) mUnMuteData[0];
                    String result = muteData.getString("result");
                    if (result.equalsIgnoreCase("0")) {
                        publishedStream.hardMuteAudioRemotely(true, muteData, "userHardMute");
                    }
                    mEnxUtilityManager.d(EnxConstant.LogId, "userHardAudioUnMutedInRoom: " + muteData);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes element 0 straight on. A missing element or a payload that is not a JSONObject
     * throws, and the catch prints it.
     */
    @Override
    public void onAcknowledgeHardMuteVideo(Object... mMuteData) {
        try {
            triggerAcknowledgeHardMutedVideo((JSONObject) mMuteData[0]);
            mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeHardMuteVideoInRoom");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the hard video unmute acknowledgement from element 0 to the trigger.
     */
    @Override
    public void onAcknowledgeHardUnMuteVideo(Object... mUnMuteData) {
        try {
            triggerAcknowledgeHardUnMutedVideo((JSONObject) mUnMuteData[0]);
            mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeHardUnMuteVideoInRoom");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the codec switch payload in element 0. The log text repeats the one used for the
     * hard unmute acknowledgement.
     */
    @Override
    public void onSwitchPublishMediaCodec(Object... mUnMuteData) {
        try {
            triggerAcknowledgeSwitchPublishMediaCodec((JSONObject) mUnMuteData[0]);
            mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeHardUnMuteVideoInRoom");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the bandwidth alert in element 0 and logs the same payload.
     */
    @Override
    public void onSelfBandwidthAlert(Object... mSelfBandwidthData) {
        try {
            triggerAcknowledgeSelfBandwidthAlert((JSONObject) mSelfBandwidthData[0]);
            mEnxUtilityManager.d(EnxConstant.LogId, "triggerAcknowledgeSelfBandwidthAlert: " + (JSONObject) mSelfBandwidthData[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the start payload for onCanvasStopped, then sorts it by canvasType. For "annotation",
     * the start counts as this client's own when eventState says "annotations_started", and
     * becomes an acknowledgement. For "canvas", localCanvasStarted decides the same thing. Any
     * other type, an empty one included, is reported as a canvas start.
     */
    @Override
    public void onCanvasStarted(Object... mSelfBandwidthData) {
        try {
            canvasJsonObject = (JSONObject) mSelfBandwidthData[0];
            String canvasType = canvasJsonObject.optString("canvasType");
            if (canvasType != null) {
                if (canvasType.equalsIgnoreCase("annotation")) {
                    if (eventState != null && eventState.has("annotations")) {
                        String annotationStatus = eventState.getString("annotations");
                        if (annotationStatus.equalsIgnoreCase("annotations_started")) {
                            if (mActivity != null) {
                                // Observer acknowledgements are posted to the UI thread. Without
                                // an activity the acknowledgement is silently dropped.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mEnxAnnotationObserver != null)
                                            mEnxAnnotationObserver.onStartAnnotationAck(getJsonObject("success"));
                                    }
                                });
                            }
                        } else {
                            triggerAnnotationStarted(canvasJsonObject);
                        }
                    } else {
                        triggerAnnotationStarted(canvasJsonObject);
                    }
                } else if (canvasType.equalsIgnoreCase("canvas")) {
                    if (localCanvasStarted) {
                        if (mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mEnxCanvasObserver != null)
                                        mEnxCanvasObserver.onStartCanvasAck(getJsonObject("success"));
                                }
                            });
                        }
                    } else {
                        triggerCanvasStarted(canvasJsonObject);
                    }
                } else {
                    triggerCanvasStarted(canvasJsonObject);
                }
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "onCanvasStartedInRoom");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a stop by using the canvasType of the stored start payload. It sends either this
     * client's acknowledgement or a stopped notice, then always rebuilds the bandwidth constraints
     * that the canvas session had changed. It does nothing when no start payload is stored.
     */
    @Override
    public void onCanvasStopped(Object... mSelfBandwidthData) {
        try {
            if (canvasJsonObject != null) {
                String canvasType = canvasJsonObject.optString("canvasType");
                if (canvasType != null) {
                    if (canvasType.equalsIgnoreCase("annotation")) {
                        if (eventState != null && eventState.has("annotations")) {
                            String annotationStatus = eventState.getString("annotations");
                            if (annotationStatus.equalsIgnoreCase("annotations_stopped")) {
                                if (mActivity != null) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Cleared inside the runnable, so the stored payload
                                            // lives until the UI thread runs it. On the notice
                                            // paths it is not cleared at all.
                                            canvasJsonObject = null;
                                            if (mEnxAnnotationObserver != null)
                                                mEnxAnnotationObserver.onStoppedAnnotationAck(getJsonObject("success"));
                                        }
                                    });
                                }
                            } else {
                                triggerAnnotationStopped(canvasJsonObject);
                            }
                        } else {
                            triggerAnnotationStopped(canvasJsonObject);
                        }
                    } else if (canvasType.equalsIgnoreCase("canvas")) {
                        if (localCanvasStarted) {
                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mEnxCanvasObserver != null)
                                            mEnxCanvasObserver.onStoppedCanvasAck(getJsonObject("success"));
                                        // Reset on the UI thread after the acknowledgement, so the
                                        // next canvas start by anyone is judged fresh.
                                        localCanvasStarted = false;
                                        canvasJsonObject = null;
                                    }
                                });
                            }
                        } else {
                            triggerCanvasStopped(canvasJsonObject);
                        }
                    } else {
                        triggerCanvasStopped(canvasJsonObject);
                    }
                }
                // Example: with mSelfMaxBW 0 and a server cap of 1500, maxVideoBW becomes 1500;
                // with mSelfMaxBW 800 it becomes 800. The minimum video and both audio values are
                // always the string "120".
                JSONObject constraints = new JSONObject();
                if (mSelfMaxBW == 0) {
                    constraints.put("maxVideoBW", mServerMaxVideoBW);
                } else {
                    constraints.put("maxVideoBW", mSelfMaxBW);
                }
                constraints.put("minVideoBW", "120");
                constraints.put("maxAudioBW", "120");
                constraints.put("minAudioBW", "120");
                updateConfiguration(constraints);
                mEnxUtilityManager.d(EnxConstant.LogId, "onCanvasStoppedInRoom");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifies the observer of a shared stream's state, then toggles the bandwidth overlay on that
     * remote stream: it is shown while "videomuted" is true and removed otherwise. Element 1 is
     * used when element 0 is null.
     */
    @Override
    public void onShareStateEvent(Object... mShareState) {
        mEnxUtilityManager.d(EnxConstant.LogId, "shareStateEventInRoom: " + (JSONObject) mShareState[0]);
        if ((JSONObject) mShareState[0] != null) {
            triggerSharedStreamEvent((JSONObject) mShareState[0]);
            try {
                JSONObject event = (JSONObject) mShareState[0];
                // If no remote stream has this id, the overlay step throws into the inner catch,
                // and the observer has already been notified.
                EnxStream stream = mRemoteStream.get(event.getString("streamId"));
                if (event.getBoolean("videomuted")) {
                    stream.mEnxPlayerView.createBandwidthOverlayIcons(R.drawable.enxbandwidth);
                } else {
                    stream.mEnxPlayerView.removeBandwidthOverlayIcons();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            triggerSharedStreamEvent((JSONObject) mShareState[1]);
        }
    }

    /**
     * Forwards the subscription statistics payload in element 0 to the trigger.
     */
    @Override
    public void onStatSubscription(Object... mStatSubscription) {
        try {
            triggerStatsSubscription((JSONObject) mStatSubscription[0]);
            mEnxUtilityManager.d(EnxConstant.LogId, "onStatSubscriptionInRoom");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Connect response handler. Result "0" means success. Any other result goes to
     * onRoomErrorInRoom with code 0 and logs the server's "msg".
     */
    @Override
    public void onConnected(Object... mConnectData) {
        try {
            JSONObject connectData = (JSONObject) mConnectData[0];
            String result = connectData.getString("result");
            String errorMsg = null;
            if (connectData.has("msg")) {
                errorMsg = connectData.getString("msg");
            }
            if (result.equalsIgnoreCase("0")) {
                // The user list, whoAmI and role set here may be overwritten in connectedToUser
                // from the userList entry that matches this client id.
                setUserList(connectData.getJSONArray("userList"));
                whoAmI = new JSONObject();
                JSONObject user = connectData.getJSONObject("user");
                whoAmI.put("whoAmI", user);
                setRole(user.getString("role"));
                if (connectData.has("iceServers")) {
                    JSONArray iceServers = connectData.getJSONArray("iceServers");
                    // Example: entries {urls:[a]} and {urls:[b], username, credential} add a plain
                    // server for a and an authenticated server for b. Only the first url of each
                    // entry is used, and entries whose url is empty are skipped.
                    for (int i = 0; i < iceServers.length(); i++) {
                        if (iceServers.getJSONObject(i).has("username")) {
                            String stunServerUrl = iceServers.getJSONObject(i).getJSONArray("urls").get(0).toString();
                            String userName = iceServers.getJSONObject(i).getString("username");
                            String pass = iceServers.getJSONObject(i).getString("credential");
                            if (!stunServerUrl.isEmpty()) {
                                PeerConnection.IceServer stunServer = PeerConnection.IceServer.builder(stunServerUrl)
                                        .setUsername(userName)
                                        .setPassword(pass)
                                        .createIceServer();
                                mIceServers.add(stunServer);

                            }
                        } else {
                            // Left holding the url of the last entry without credentials.
                            mStunServerUrl = iceServers.getJSONObject(i).getJSONArray("urls").get(0).toString();
                            if (!mStunServerUrl.isEmpty()) {
                                PeerConnection.IceServer stunServer = PeerConnection.IceServer.builder(mStunServerUrl).createIceServer();
                                mIceServers.add(stunServer);

                            }
                        }
                    }
                }
                roomMetadata = parseMetaData(connectData);
                JSONObject room = connectData.getJSONObject("room");
                JSONObject setting = room.getJSONObject("settings");
                // Only a participant in a room whose settings have knock set to true waits.
                // Moderators and knock-free rooms go straight on.
                if (mRole.equalsIgnoreCase("participant")) {
                    if (setting.has("knock") && setting.getBoolean("knock")) {
                        mState = "kAwaited";
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (mEnxRoomObserver != null) {
                                    mEnxRoomObserver.onRoomAwaited(EnxRoom.this, getJsonObject("This is knock knock room"));
                                }
                            }
                        });
                        // Returning here skips connectedToUser, so mState stays "kAwaited" and
                        // none of the room settings, bandwidth values or codec data are stored.
                        return;
                    }
                }
                connectedToUser(connectData);
            } else {
                onRoomErrorInRoom(connectData, 0);
                mEnxUtilityManager.d(EnxConstant.LogId, "Room Connection failed: " + errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Completes the connection. Its steps run in order under one try, so a missing required key
     * (such as videoBitrateQualityMap, clientId, streams, quality or mediaConfiguration) aborts
     * every later step. A failure before mState is set leaves the room not marked connected.
     */
    private void connectedToUser(JSONObject connectData) {
        try {
            if (connectData.has("utilToken")) {
                mEnxUtilityManager.setEventLoggerToken(connectData.getString("utilToken"));
                // The token is set first so that logs buffered before the connect can be flushed.
                mEnxUtilityManager.sendAllBufferLogs();
            }
            if (connectData.has("subscription")) {
                JSONObject subscription = connectData.getJSONObject("subscription");
                handleSubscription(subscription);
            }
            if (connectData.has("maxVideoBW")) {
                mServerMaxVideoBW = connectData.getInt("maxVideoBW");
            } else {
                mServerMaxVideoBW = 1500;
            }
            videoBitrateQualityMap = connectData.getJSONObject("videoBitrateQualityMap");
            if (connectData.has("maxVideoLayers")) {
                // Example: with mMaxVideoLayers 3, a server value of "2" lowers it to 2, while "4"
                // leaves it at 3.
                int index = Integer.parseInt(connectData.getString("maxVideoLayers"));
                if (index <= mMaxVideoLayers) {
                    mMaxVideoLayers = index;
                }
            }
            mState = "kConnected";
            setRoomId(connectData.getString("id"));
            JSONObject user = connectData.getJSONObject("user");
            if (user.has("name")) {
                setClientName(connectData.optJSONObject("user").getString("name"));
            }
            String clientId = connectData.getString("clientId");
            setClientId(clientId);
            if (enxSignaling != null) {
                // Emits the connection log with the current externalIp.
                enxSignaling.socketEnxLogEmit(EnxLogParser.clientConnSuccess(EnxRoom.this, externalIp));
            }
            streams = connectData.getJSONArray("streams");
            // A first connect (no eventState or no "reconnect" key) builds a fresh state object,
            // and a reconnect resets it. The later has("reconnect") checks read the object as
            // these calls leave it.
            if (eventState == null || !eventState.has("reconnect")) {
                createStateMechanismJsonObject();
            } else {
                resetEventState();
            }
            JSONObject room = connectData.getJSONObject("room");

            if (connectData.has("mediaRecord")) {
                // The recording-on notice and the "startrecord" flag are set only on a first
                // connect.
                if (!eventState.has("reconnect")) {
                    if (connectData.getBoolean("mediaRecord")) {
                        triggerRoomRecordOn();
                        eventState.put("startrecord", "recording");

                    }
                }
            }
            if (room.has("videoResolutionRange")) {
                JSONObject rangeData = room.getJSONObject("videoResolutionRange");
                JSONObject minValue = rangeData.getJSONObject("min");
                mMinWidthSupported = Integer.parseInt(minValue.getString("width"));
                mMinHeightSupported = Integer.parseInt(minValue.getString("height"));
                JSONObject maxValue = rangeData.getJSONObject("max");
                mMaxWidthSupported = Integer.parseInt(maxValue.getString("width"));
                mMaxHeightSupported = Integer.parseInt(maxValue.getString("height"));
            }
            if (room.has("share")) {
                roomScreenShareEnable = room.getBoolean("share");
            }
            JSONObject set = room.getJSONObject("settings");

            if (room.has("fileShareService")) {
                JSONObject fileData = room.getJSONObject("fileShareService");
                fileObject = setFileObject(fileData, room.optString("service_id"), room.optString("conf_num"));
            }
            // quality and active_talker are required. Without either, the rest of the setup stops
            // here.
            quality = set.getString("quality");
            activeTalker = set.getBoolean("active_talker");
            set.getBoolean("canvas");
            setActiveTalker(activeTalker);
            enxSignaling.getMaxTalkers(1);
            mediaConfiguration = connectData.getString("mediaConfiguration");
            // "default" is logged as VP8, and any other configuration is logged under its own
            // name.
            if ((mediaConfiguration.equalsIgnoreCase("default"))) {
                loggingVideoCodecName = "VP8";
            } else {
                loggingVideoCodecName = mediaConfiguration;
            }
            JSONArray userList = connectData.getJSONArray("userList");
            setUserList(userList);
            String clientIdValue = connectData.getString("clientId");
            // Finds this client in the user list, matching clientId without case, and takes whoAmI
            // and role from that entry. With no match, the values set in onConnected remain.
            for (int i = 0; i < userList.length(); i++) {
                JSONObject eachUser = userList.getJSONObject(i);
                if (eachUser.getString("clientId").equalsIgnoreCase(clientIdValue)) {
                    whoAmI = new JSONObject();
                    whoAmI.put("whoAmI", eachUser);
                    setRole(eachUser.getString("role"));
                }
            }
            // A "room_type" setting marks a breakout room and always gets the breakout
            // notification, reconnect or not.
            if (set.has("room_type")) {
                triggerBreakoutRoomConnect(roomMetadata);
            } else {
                if (!eventState.has("reconnect")) {
                    triggerRoomConnect(roomMetadata);
                } else {
                    triggerUserReconnectSuccess(roomMetadata);
                }
            }
            // The mute and lock settings are applied only on a first connect. The lock check is
            // nested inside the mute check, so a room with "locked" but no "mute" key never
            // updates rooomLock.
            if (room.has("mute")) {
                if (!eventState.has("reconnect")) {
                    boolean settingMute = room.getBoolean("mute");
                    JSONObject data = new JSONObject();
                    data.put("status", settingMute);
                    data.put("moderator", "");
                    data.put("moderatorId", "");
                    // The hard mute notice fires only when the room starts muted. The payload
                    // carries empty moderator fields.
                    if (settingMute) {
                        triggerHardMuteRoom(data);
                    }
                    if (room.has("locked")) {
                        boolean roomLock = room.getBoolean("locked");
                        rooomLock = roomLock;
                        if (roomLock) {
                            triggerAcknowledgeLockedRoom(getJsonObject("Success"));
                        }
                    }
                }
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "Room Connected");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the acknowledged mode name on to setMode unchanged.
     */
    @Override
    public void onAcknowledgeMode(String modeName) {
        setMode(modeName);
    }

    /*
     * Handles the room's signaling acknowledgements and server events, each delivered as an Object
     * array in which index 0 holds the success JSON and index 1 holds the error JSON; most handlers
     * branch on whichever slot is non-null. The handlers keep shared room state up to date: the
     * eventState JSON (keys such as startrecord, change_to_audio, muteroom, self_mute_audio,
     * subscribe_stats, streamingstart), the talker counts, the role, the lock flag and the disconnect
     * reason. They then call trigger methods or observers, often by posting to mActivity's UI thread.
     * Later handlers read what earlier ones stored, so onUserRoleChanged relies on the recording and
     * mute values the other handlers leave in eventState. Most handlers catch every exception, so a
     * malformed payload is logged or printed and is not thrown back into the signaling layer.
     */

    // Signaling acknowledgement and event callbacks of the room: they parse incoming
    // JSON, update room state and forward results to the registered observers.

    // States of an outbound dial-out call, handed unchanged to the outbound call observer through
    // triggerDialStateEvents.
    /**
     * States an outbound call can be in, from Initiated through Ringing and Connected, ending in
     * Failed or Disconnected.
     */
/**
 * @exclude
 */
    public enum EnxOutBoundCallState {
        /**
         * onDialStateEvents sets these from the dial status string: initiated, proceeding (mapped
         * to Ringing), connected, failed and disconnected, each compared without regard to case.
         */
        Initiated,
        Ringing,
        Connected,
        Failed,
        Disconnected ;

    }
    @Override
    public void onAcknowledgeInRoom(Object... object) {

        // The result string "0" means success. getString throws when result or msg is missing, and
        // that case goes to the catch block below.
        try {
            JSONObject obj = (JSONObject)object[0];
            String result = obj.getString("result");
            String msg = obj.getString("msg");
            // connectedIP is stored before result is checked, so externalIp is updated even when
            // the acknowledgement reports a failure.
            if (obj.has("connectedIP")){
                externalIp= obj.getString("connectedIP");
            }
            // On any non-"0" result the whole server JSON, including its own result and msg, is
            // passed to onRoomErrorInRoom with 0 as the second argument.
            if (!result.equalsIgnoreCase("0")){
                mEnxUtilityManager.d(EnxConstant.LogId,"Token Acknowledged failed: "+msg );
                onRoomErrorInRoom(obj, 0);
            }else {
                mEnxUtilityManager.d(EnxConstant.LogId,"Token Acknowledged" );
            }
        }catch (Exception e){
            // When parsing itself fails, for example because of a missing key or a payload that is
            // not a JSONObject, a substitute error with result "1161" is built, so the room error
            // path still runs.
            try {
                JSONObject error = new JSONObject();
                error.put("msg","Token Acknowledged Failed");
                error.put("result","1161");
                onRoomErrorInRoom(error, 0);
            }catch (Exception err){
                err.printStackTrace();
            }
            mEnxUtilityManager.d(EnxConstant.LogId,"Token Acknowledge failed: "+e.getMessage() );
        }
    }
    @Override
    public void onAcknowledgeStartRecording(Object... object) {
        // eventState.startrecord is "recording" after a successful start and "startrecord"
        // otherwise; onUserRoleChanged reads it to tell a new or old moderator that recording is
        // running. If both slots are null, nothing changes.
        try {
            if (object[0] != null){
                eventState.put("startrecord", "recording");
                triggerAcknowledgeRecordingStart((JSONObject) object[0]);
            }else if(object[1] != null){
                triggerAcknowledgeRecordingStart((JSONObject) object[1]);
                eventState.put("startrecord", "startrecord");
                mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.ERROR, "event_start_recording_failed", (JSONObject) object[1]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeStopRecording(Object... object) {
        // This mirrors the start handler. A successful stop returns startrecord to "startrecord",
        // and a failed stop leaves it at "recording" and logs an error event.
        try {
            if (object[0] != null){
                triggerAcknowledgeRecordingStop((JSONObject) object[0]);
                eventState.put("startrecord", "startrecord");
            }else if(object[1] != null) {
                eventState.put("startrecord", "recording");
                triggerAcknowledgeRecordingStop((JSONObject) object[1]);
                mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.ERROR, "event_stop_recording_failed", (JSONObject) object[1]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeSetTalkerCount(boolean fromAudio,Object... object) {
        // fromAudio separates two callers. A false value means a count the user chose, which is
        // stored and reported to the observer. A true value means an audio-only switch, which only
        // records the change_to_audio state and notifies no one.
        try {
            if (object[0] != null){
                JSONObject obj = (JSONObject)object[0];
                String result = obj.getString("result");
                // A non-"0" result is dropped silently: there is no state change, no trigger and
                // no log.
                if (result.equalsIgnoreCase("0")){
                    String audioTalkerCount = obj.getString("numTalkers");
                    if (!fromAudio) {
                        eventState.put("set_active_talker", "set_active_talker");
                        // Integer.valueOf throws NumberFormatException on a non-numeric
                        // numTalkers; the catch below absorbs it before the observer is notified.
                        // On success, talkerCountByUser keeps the user's choice so that
                        // onAcknowledgeMaxTalkerCount does not overwrite it.
                        talkerCountByUser =  Integer.valueOf(audioTalkerCount);
                        triggerAcknowledgeSetTalkerCount(obj);
                        parseActiveTalkerList();
                    }else {
                        String videoTalker = obj.getString("numVideoTalkers");
                        // "changed_to_audio" is recorded only when the server reports zero video
                        // talkers and the room is already audio-only. For example, numVideoTalkers
                        // "0" with isAudioOnlyRoom true gives "changed_to_audio"; "2" gives
                        // "change_to_audio" whatever the room mode.
                        if (videoTalker.equalsIgnoreCase("0")) {
                            if (isAudioOnlyRoom) {
                                eventState.put("change_to_audio", "changed_to_audio");
                            } else {
                                eventState.put("change_to_audio", "change_to_audio");
                            }
                        }else {
                            eventState.put("change_to_audio", "change_to_audio");
                        }
                    }
                    mEnxUtilityManager.d(EnxConstant.LogId,"onAcknowledgeSetTalkerCountInRoom: " + obj );
                }
            }else{
                // The error slot is read with the same keys. A failed reply whose result is still
                // "0" is treated like a success.
                JSONObject obj = (JSONObject)object[1];
                String result = obj.getString("result");
                if (result.equalsIgnoreCase("0")){
                    String audioTalkerCount = obj.getString("numTalkers");
                    if (!fromAudio) {
                        eventState.put("set_active_talker", "set_active_talker");
                        talkerCountByUser =  Integer.valueOf(audioTalkerCount);
                        triggerAcknowledgeSetTalkerCount(obj);
                        parseActiveTalkerList();
                    }else {
                        // This branch never reads numVideoTalkers; numTalkers stands in for the
                        // video count, so a payload with numTalkers "0" in an audio-only room
                        // gives "changed_to_audio".
                        String videoTalker = audioTalkerCount;
                        if (videoTalker.equalsIgnoreCase("0")) {
                            if (isAudioOnlyRoom) {
                                eventState.put("change_to_audio", "changed_to_audio");
                            } else {
                                eventState.put("change_to_audio", "change_to_audio");
                            }
                        }else {
                            eventState.put("change_to_audio", "change_to_audio");
                        }
                    }
                    mEnxUtilityManager.d(EnxConstant.LogId,"onAcknowledgeSetTalkerCountInRoom: " + obj );
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeGetTalkerCount(Object... object) {
        try {
            // object[0] is cast without a null check. A null success slot is forwarded to
            // triggerAcknowledgeGetTalkerCount as null, and the error slot is never looked at.
            triggerAcknowledgeGetTalkerCount((JSONObject) object[0]);
            mEnxUtilityManager.d(EnxConstant.LogId,"onAcknowledgeGetTalkerCountInRoom" );
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeMaxTalkerCount(int talkerCountUpdate,Object... object) {
        try {
            if (object[0] != null){
                // A talkerCountUpdate of 0 only reports the maximum to the observer. Any other
                // value runs the internal setup below, which seeds the working talker count and,
                // in an audio-only room, pushes it to the server.
                if (talkerCountUpdate == 0) {
                    triggerAcknowledgeMaxTalkerCount((JSONObject) object[0]);
                }else{
                    isFirstTimemaxTalkerCount = true;
                   int maxTalker = Integer.parseInt(((JSONObject) object[0]).getString("maxTalkers"));
                    // The server maximum seeds talkerCountByUser only while it still holds its
                    // initial value of -1. For example, maxTalkers "6" with no earlier choice
                    // gives 6, while an earlier user choice of 3 stays at 3.
                    if (talkerCountByUser == -1){
                        talkerCountByUser = maxTalker;
                    }
                        // In an audio-only room all talkers are sent as audio and none as video.
                        // The sent audio count is talkerCountByUser, not maxTalker, even though
                        // the log line prints maxTalker.
                        if (isAudioOnlyRoom) {
                    mEnxUtilityManager.d(EnxConstant.LogId,"setTalkerCount: "+"setNumberOfTalker" +maxTalker + " "+ isAudioOnlyRoom );
                        audioTalkerCount = talkerCountByUser;
                        videoTalkerCount =0;
                        enxSignaling.setTalkerCount(talkerCountByUser,audioTalkerCount,videoTalkerCount,true);
                        // publishedStream must already exist here. If it is null, the exception is
                        // caught only after setTalkerCount has been sent, and the player and video
                        // updates are skipped.
                        if (publishedStream.mEnxPlayerView != null){
                            publishedStream.mEnxPlayerView.updateAudioOnlyPlayer(isAudioOnlyRoom);
                        }
                        // Local video is muted for audio-only mode only when the user has not
                        // already muted it, so an existing self-mute is not changed.
                        if (!publishedStream.muteSelfVideo){
                            publishedStream.muteSelfVideoForAudioOnly(false);
                        }
                    }
                }
            }
            mEnxUtilityManager.d(EnxConstant.LogId,"onAcknowledgeMaxTalkerCountInRoom" );
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeStats(Object... object) {
        try {
            if (object[0] != null) {
                // getString throws when status or details is missing. A Success payload without
                // details is still forwarded, because the trigger runs before details is read, but
                // subscribe_stats is then left unchanged.
                if (((JSONObject) object[0]).getString("status").equalsIgnoreCase("Success")){
                    triggerAcknowledgeStats((JSONObject) object[0]);
                    if (((JSONObject) object[0]).getString("details").equalsIgnoreCase("subscription started")) {
                        // subscribe_stats becomes "subscribed_stats" only when details is exactly
                        // "subscription started", ignoring case; any other successful detail, such
                        // as an unsubscribe, resets it to "subscribe_stats".
                        eventState.put("subscribe_stats", "subscribed_stats");
                    }else{
                        eventState.put("subscribe_stats", "subscribe_stats");
                    }
                    mEnxUtilityManager.d(EnxConstant.LogId,"onAcknowledgeStatsInRoom" );
                }else{
                    // A failed stats request is reported with code 5081 only when a room observer
                    // is registered and details is present; otherwise it is dropped without a log.
                    if (mEnxRoomObserver != null){
                        if (((JSONObject) object[0]).has("details")) {
                            reportEventError(((JSONObject) object[0]).getString("details"), 5081);
                        }
                    }
                }
            }else{
                if (mEnxRoomObserver != null){
                    if (mEnxRoomObserver != null){
                        if (((JSONObject) object[1]).has("details")) {
                            reportEventError(((JSONObject) object[1]).getString("details"), 5081);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onAcknowledgeFailLogs(String msg, int errorcode) {
        // Server failure messages are passed straight to reportEventError with the server's own
        // code.
        reportEventError(msg, errorcode);
    }
    @Override
    public void OnGenericEvents(Object... object) {
        try{
            if (object[0] != null){
                JSONObject obj = (JSONObject)object[0];
                // org.json's optString returns an empty string, not null, for a missing key. A
                // payload without an id therefore always reaches triggerGenericEvents.
                String  id = obj.optString("id");
                if (id != null && id.equalsIgnoreCase("update-pin-users")){
                    // Only a request equal to "add" counts as adding a pinned user; any other
                    // value, including a missing request, is handled as a removal.
                    if (obj.optString("request").equalsIgnoreCase("add")){
                        triggerAckAddPinnedUser(obj);
                    }else {
                        triggerAckRemovePinnedUser(obj);
                    }
                }else {
                    triggerGenericEvents((JSONObject) object[0]);
                }
                mEnxUtilityManager.d(EnxConstant.LogId,"OnGenericEventsInRoom :" + (JSONObject)object[0]);
            }else{
                // An error payload is only logged; no trigger fires.
                mEnxUtilityManager.d(EnxConstant.LogId,"OnGenericEventsInRoom :" + (JSONObject)object[1]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void OnGetAdvancedOptions(Object... object) {
        try{
            if (object[0] != null){
                // The success payload passes through parseAdvancedOptions, but the error payload
                // below is forwarded as it arrives, so the observer may receive either shape.
                triggerGetAdvancedOptions(parseAdvancedOptions((JSONObject) object[0]));
                mEnxUtilityManager.d(EnxConstant.LogId,"OnGetAdvancedOptionsInRoom :" + (JSONObject)object[0]);
            }else{
                triggerGetAdvancedOptions((JSONObject) object[1]);
                mEnxUtilityManager.d(EnxConstant.LogId,"OnGetAdvancedOptionsInRoom :" + (JSONObject)object[1]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onUserRoleChanged(Object... object) {
        try{
            if (object[0] != null) {
                JSONObject obj = (JSONObject) object[0];
                // The observer hears of every role change first. The moderator block then updates
                // this client only when its own id matches the old or the new moderator id.
                triggerRoleChanged(obj);
                if (obj.has("moderator")) {
                    JSONObject moderator = obj.getJSONObject("moderator");
                    String oldId = moderator.getString("old");
                    String newId = moderator.getString("new");
                    // mClientId must be non-null, or the exception is caught and the rest of the
                    // handover is skipped. If old and new ids are the same, both this branch and
                    // the one below run, in this order.
                    if (mClientId.equalsIgnoreCase(oldId)) {
                        // A demoted moderator who is publishing in lecture mode gives up the floor
                        // before the role fields are changed.
                        if (getMode()!=null && getMode().equalsIgnoreCase("lecture")&& isPublish) {
                            releaseFloor();
                        }
                        // The role is written in four places (room metadata, whoAmI, the user list
                        // and mRole), and all of them must agree for later role checks such as the
                        // lock handling.
                        roomMetadata.getJSONObject("user").put("role", "participant");
                        updateWhoAmI("participant");
                        updateUserList("participant", oldId);
                        updateUserList("moderator", newId);
                        setRole("participant");
                        // A room mute this client set as moderator ("mutedroom") is returned to
                        // "muteroom". The client's own audio is hard-unmuted, and self_mute_audio
                        // is set to "hard_mute_audio" so that the new-moderator branch below can
                        // reverse it if this client is promoted again.
                        if (eventState.has("muteroom") && eventState.getString("muteroom").equalsIgnoreCase("mutedroom")) {
                            eventState.put("muteroom", "muteroom");
                            boolean isSuccess =  publishedStream.hardMuteAudioRemotely(false, obj,"");
                            eventState.put("self_mute_audio", "hard_mute_audio");
                            // The observer is notified only when the stream call succeeded and an
                            // Activity is available, and the notice is delivered on the UI thread.
                            if (isSuccess && mActivity != null){
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mEnxMuteRoomObserver != null){
                                            try {
                                                JSONObject obj = new JSONObject();
                                                obj.put("status",true);
                                                mEnxMuteRoomObserver.onReceivedHardMute(obj);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                            /**
                             * disabling mute all active true state As role change to participant from moderator
                             */

                         if (mActivity != null){
                             mActivity.runOnUiThread(new Runnable() {
                                 @Override
                                 public void run() {
                                     // The flag is cleared inside the posted runnable, so it
                                     // changes only when the UI thread runs it, not at the time
                                     // this handler returns.
                                     moderatorHardMuteActiveState = false;
                                     if (mEnxMuteRoomObserver != null){
                                         mEnxMuteRoomObserver.onHardUnMuted(getJsonObject("success"));
                                     }
                                 }
                             });
                         }
                        }
                         // While recording is still marked as running, the demoted client gets a
                         // stop acknowledgement followed by a record-on notice;
                         // eventState.startrecord itself is not changed.
                         if (eventState.has("startrecord") && eventState.getString("startrecord").equalsIgnoreCase("recording")) {
                            triggerAcknowledgeRecordingStop(getJsonObject("Success"));
                            triggerRoomRecordOn();
                        }
                        updateChairControlStates(obj);
                    }
                    if (mClientId.equalsIgnoreCase(newId)) {
                        // In lecture mode a newly promoted moderator publishes its stream at once,
                        // and requestfloor is reset, since no floor request is needed for that
                        // stream.
                        if (getMode()!=null && getMode().equalsIgnoreCase("lecture")) {
                            doPublish(publishedStream, "publish");
                            eventState.put("requestfloor","requestfloor");
                        }
                        roomMetadata.getJSONObject("user").put("role", "moderator");
                        updateWhoAmI("moderator");
                        updateUserList("moderator", newId);
                        updateUserList("participant", oldId);
                        setRole("moderator");
                        // This undoes the state the demotion branch left behind. hardMuteAudio is
                        // cleared both before and after the remote unmute, so it ends false
                        // whatever the call sets, and muteroom becomes "mutedroom", marking the
                        // room mute as held by this moderator.
                        if (eventState.has("self_mute_audio") && eventState.getString("self_mute_audio").equalsIgnoreCase("hard_mute_audio")) {
                            eventState.put("self_mute_audio", "self_mute_audio");
                            publishedStream.hardMuteAudio = false;
                            boolean isSuccess =  publishedStream.hardMuteAudioRemotely(false, obj,"");
                            publishedStream.hardMuteAudio = false;
                            eventState.put("muteroom", "mutedroom");
                            if (isSuccess && mActivity != null){
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mEnxMuteRoomObserver != null){
                                            mEnxMuteRoomObserver.onReceivedHardUnMute(getJsonObject("success"));
                                        }
                                    }
                                });
                            }
                            // The mute-all acknowledgement is sent whether or not the unmute call
                            // succeeded; only the UI notice above depends on isSuccess.
                            triggerAcknowledgeMuteAll(getJsonObject("success"));
                        }
                        if (eventState.has("startrecord") && eventState.getString("startrecord").equalsIgnoreCase("recording")) {
                            triggerAcknowledgeRecordingStart(getJsonObject("Success"));
                            triggerRoomRecordOn();
                        }
                        updateChairControlStates(obj);
                    }
                }
                mEnxUtilityManager.d(EnxConstant.LogId,"onUserRoleChangedInRoom :" + (JSONObject) object[0] );
            }else{
                // For an error payload the observer gets the raw error, and no role or mute state
                // changes.
                triggerRoleChanged((JSONObject) object[1]);
                mEnxUtilityManager.d(EnxConstant.LogId,"onUserRoleChangedInRoom :" + (JSONObject) object[1] );
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void OnSendDataStream(Object... object) {
        // There is no try block here, so a payload that is not a JSONObject throws
        // ClassCastException to the caller.
        if (object[0] != null) {
            triggerReceivedChatData((JSONObject) object[0]);
        }else{
            triggerReceivedChatData((JSONObject) object[1]);
        }
    }

    @Override
    public void onDialStateEvents(Object... object) {
        if (object[0] != null) {
            mEnxUtilityManager.d(EnxConstant.LogId,"onDialStateEventsnRoom  "+ object[0]);
            try {
                // A status outside the five known values leaves state null, and null is then
                // passed on just as in the error branch, so the observer must accept a null state.
                EnxOutBoundCallState state = null;
                String dailStatus =  ((JSONObject)object[0]).getString("status");
                if (dailStatus.equalsIgnoreCase("initiated")){
                    state = EnxOutBoundCallState.Initiated;
                }else if (dailStatus.equalsIgnoreCase("proceeding")){
                    state = EnxOutBoundCallState.Ringing;
                }else if(dailStatus.equalsIgnoreCase("connected")){
                    state = EnxOutBoundCallState.Connected;
                }else if (dailStatus.equalsIgnoreCase("failed")){
                    state = EnxOutBoundCallState.Failed;
                }else if(dailStatus.equalsIgnoreCase("disconnected")){
                    state = EnxOutBoundCallState.Disconnected;
                }
                triggerDialStateEvents(state);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            triggerDialStateEvents(null);
            mEnxUtilityManager.d(EnxConstant.LogId,"onDialStateEventsnRoom  "+ object[1]);
        }
    }

    @Override
    public void onAcknowledgeOutboundCall(Object... object) {
        try {
            if (object[0] != null) {
                String result = ((JSONObject) object[0]).getString("result");
                // A non-"0" result is used as the error code. For example, result "1141" with msg
                // "x" calls reportEventError("x", 1141). A non-numeric result throws inside
                // parseInt and nothing is reported.
                if (result.equalsIgnoreCase("0")) {
                    triggerAcknowledgeOutboundCall((JSONObject) object[0]);
                }else{
                    reportEventError(((JSONObject) object[0]).getString("msg"), Integer.parseInt(result));
                }
                mEnxUtilityManager.d(EnxConstant.LogId,"onAcknowledgeOutboundCallInRoom  "+ object[0]);
            } else {
                // The error slot is always reported as an error; its result must be numeric, or
                // the report is skipped.
                JSONObject obj = (JSONObject) object[1];
                reportEventError(obj.getString("msg"), Integer.parseInt(obj.getString("result")));
                mEnxUtilityManager.d(EnxConstant.LogId,"onAcknowledgeOutboundCallInRoom  "+ object[1]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onRoomManagementEvents(Object... object) {
        try{
            if (object[0] != null){
                JSONObject obj = (JSONObject) object[0];
                String id = obj.getString("id");
                // Events are dispatched by id, and ids that are not listed are only logged. Every
                // UI post dereferences mActivity, so a null Activity throws and the catch below
                // ends the handler.
                if (id.equalsIgnoreCase("conference-remaining-duration")){
                    if (mEnxRoomObserver != null){
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The runnable reads the array again rather than capturing obj;
                                // both refer to the same payload.
                                JSONObject objone = (JSONObject) object[0];
                                mEnxRoomObserver.onConferenceRemainingDuration(objone);
                            }
                        });
                    }
                }else if (id.equalsIgnoreCase("room-locked")) {
                    // Only a moderator records the lock in rooomLock, but registered lock
                    // observers are told of the lock or unlock whatever this client's role.
                    if (mRole!= null && mRole.equalsIgnoreCase("moderator")){
                        rooomLock = true;
                    }
                    if (mEnxLockRoomManagementObserver != null){
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mEnxLockRoomManagementObserver.onLockedRoom(obj);
                            }
                        });
                    }
                }else if (id.equalsIgnoreCase("room-unlocked")) {
                    if (mRole!= null && mRole.equalsIgnoreCase("moderator")){
                        rooomLock = false;
                    }
                    if (mEnxLockRoomManagementObserver != null){
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mEnxLockRoomManagementObserver.onUnLockedRoom(obj);
                            }
                        });
                    }
                }else if (id.equalsIgnoreCase("updated-pinned-users")){
                    if (mEnxRoomObserver != null){
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mEnxRoomObserver.onPinnedUsers(obj);
                            }
                        });
                    }
                } else if (id.equalsIgnoreCase("wait-room-disabled")){
                    // This applies only when a room observer is registered and event_type is
                    // present. Both "user-allowed" and "wait_for_moderator" finish the connection
                    // from the stored roomMetadata; any other type disconnects.
                    if (mEnxRoomObserver != null && obj.has("event_type")){
                        String eventType = obj.getString("event_type");
                        if (eventType.equalsIgnoreCase("user-allowed")){
                            connectedToUser(roomMetadata);
                        }else if (eventType.equalsIgnoreCase("wait_for_moderator")){
                            connectedToUser(roomMetadata);
                        }else {
                            disconnect();
                        }
                    }
                }
                mEnxUtilityManager.d(EnxConstant.LogId,"onRoomManagementEventsInRoom "+ object[0]);
            }else{
                mEnxUtilityManager.d(EnxConstant.LogId,"onRoomManagementEventsInRoom "+ object[1]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRoomDisconnectEvents(Object... object) {
        try{
            if (object[0] != null){
                JSONObject obj = (JSONObject) object[0];
                // The reason comes from cause.msg when a cause object is present, and from the
                // top-level msg otherwise. roomDisconnected is always assigned before disconnect()
                // is called.
                if (obj.has("cause")){
                    JSONObject custom = obj.getJSONObject("cause");
                    String msg = custom.optString("msg");
                    if (msg.equalsIgnoreCase("disconnected-by-moderator")){
                        roomDisconnected = "disconnected-by-moderator";
                        disconnect();
                    }else if (msg.equalsIgnoreCase("user-denied")){
                        roomDisconnected = "user-denied";
                        disconnect();
                    }else {
                        // Any message that is not one of the two named ones becomes "Conference
                        // Expired". This includes the empty string optString returns when cause
                        // has no msg.
                        roomDisconnected = "Conference Expired";
                        disconnect();
                    }
                }else{
                    // Here getString throws when msg is missing, so the catch below runs and no
                    // disconnect happens. Error payloads in object[1] are ignored entirely.
                    String msg = obj.getString("msg");
                    if (msg.equalsIgnoreCase("disconnected-by-moderator")){
                        roomDisconnected = "disconnected-by-moderator";
                        disconnect();
                    }else if (msg.equalsIgnoreCase("user-denied")){
                        roomDisconnected = "user-denied";
                        disconnect();
                    }else{
                        roomDisconnected = "Conference Expired";
                        disconnect();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onAcknowledgeExtendConferenceDuration(Object... object) {
        // Only the success payload is forwarded; failures are dropped without a log.
        if (object[0] != null){
            triggerAcknowledgeExtendConference((JSONObject)object[0]);
        }
    }

    @Override
    public void onAcknowledgeSendMessage(Object... object) {
        // Unlike the handlers next to it, this one forwards the error payload to the same trigger,
        // so the observer receives both outcomes.
        if (object[0] != null){
            triggerAcknowledgeSendMessage((JSONObject) object[0]);
        }else {
            triggerAcknowledgeSendMessage((JSONObject)object[1]);
        }
    }

    @Override
    public void onAcknowledgeLockRoom(Object... object) {
        // Lock, unlock and drop-user acknowledgements forward only success payloads; a null
        // success slot produces no callback at all.
        if (object[0] != null){
            triggerAcknowledgeLockedRoom((JSONObject) object[0]);
        }
    }

    @Override
    public void onAcknowledgeUnLockRoom(Object... object) {
        if (object[0] != null){
            triggerAcknowledgeUnLockedRoom((JSONObject) object[0]);
        }
    }

    @Override
    public void onAcknowledgeDropUser(Object... object) {
        if (object[0] != null){
            triggerAcknowledgeDropUserInRoom((JSONObject) object[0]);
        }
    }

    @Override
    public void onAcknowledgeStreamingStart(Object... object) {
        try {
            // streamingstart is "streamingstarted" after success and "streamingstart" after
            // failure. The failure payload goes to the same trigger, so the observer must inspect
            // it to tell the two apart.
            if (object[0] != null) {
                eventState.put("streamingstart", "streamingstarted");
                triggerAcknowledgeStreamingStartInRoom((JSONObject) object[0]);
            } else {
                eventState.put("streamingstart", "streamingstart");
                triggerAcknowledgeStreamingStartInRoom((JSONObject) object[1]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*
     * Receives signaling acknowledgements and server events through the EnxSignalingObserver callbacks
     * and hands each payload to a matching trigger method or to the face-expression observer. It keeps
     * mutable room state that its helpers update from server data: the event-state flags, room
     * metadata, the user list, the raised-hand client list and the floor-request map. Advanced options
     * from the server are split into entries kept for the server and a local battery-update entry,
     * which registers or unregisters a battery broadcast receiver on the host Activity. The background
     * and foreground methods pause and resume remote and local video by changing talker counts and
     * driving the camera capturer. disconnectingConnection cancels every timer before it tears down
     * the connection.
     */

    @Override
    public void onAcknowledgeStreamingStop(Object... data) {
        // The payload is taken from data[0] when it is non-null, otherwise from data[1]; either
        // way the "streamingstart" flag is stored in eventState first. A failed cast or a missing
        // index is caught and printed.
        try {
            if (data[0]!=null){

                eventState.put("streamingstart", "streamingstart");
                triggerAcknowledgeStreamingStopInRoom((JSONObject) data[0]);

            }else {
                eventState.put("streamingstart", "streamingstart");
                triggerAcknowledgeStreamingStopInRoom((JSONObject) data[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgePingBack(Object... data) {
        // Forwarded only when data[0] is non-null and a face-expression observer is set; otherwise
        // the ping-back is dropped without notice. The same rule holds for the client-usage start
        // and stop callbacks below.
        if (data[0] != null) {
            if (mEnxFaceXObserver != null) {
                this.mEnxFaceXObserver.onPingBack((JSONObject) data[0]);
            }
        }
    }

    @Override
    public void onAcknowledgeStartClientUsage(Object... data) {
        if (data[0] != null) {
            if (mEnxFaceXObserver != null) {
                this.mEnxFaceXObserver.onStartedClientUsage((JSONObject) data[0]);
            }
        }
    }

    @Override
    public void onAcknowledgeStopClientUsage(Object... data) {
        if (data[0] != null) {
            if (mEnxFaceXObserver != null) {
                this.mEnxFaceXObserver.onStoppedClientUsage((JSONObject) data[0]);
            }
        }
    }

    // BreakOut Room Acknowledgement Callbacks
    @Override
    public void onAcknowledgeCreateBreakoutRoom(Object... data) {
        // Breakout-room acknowledgements and events all follow one pattern: use data[0] if it is
        // non-null, else data[1], cast to JSONObject. A failed cast or a short array is caught and
        // printed.
        try {
            if (data[0] != null) {
                triggerAcknowledgeCreateBreakoutRoom((JSONObject) data[0]);
            } else {
                triggerAcknowledgeCreateBreakoutRoom((JSONObject) data[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeCreateAndInviteBreakoutRoom(Object... data) {
        try {
            if (data[0] != null) {
                triggerAcknowledgeCreateAndInviteBreakoutRoom((JSONObject) data[0]);
            } else {
                triggerAcknowledgeCreateAndInviteBreakoutRoom((JSONObject) data[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeJoinBreakoutRoom(Object... data) {
        try {
            // The join payload is a String, and the second argument records which slot carried it:
            // 0 for data[0], 1 for data[1].
            if (data[0] != null) {
                triggerAcknowledgeJoinBreakoutRoom((String) data[0], 0);
            } else {
                triggerAcknowledgeJoinBreakoutRoom((String) data[1], 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeInviteBreakoutRoom(Object... data) {
        try {
            if (data[0] != null) {
                triggerAcknowledgeInviteBreakoutRoom((JSONObject) data[0]);
            } else {
                triggerAcknowledgeInviteBreakoutRoom((JSONObject) data[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgePauseBreakoutRoom(Object... data) {
        try {
            if (data[0] != null) {
                triggerAcknowledgePauseBreakoutRoom((JSONObject) data[0]);
            } else {
                triggerAcknowledgePauseBreakoutRoom((JSONObject) data[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeResumeBreakoutRoom(Object... data) {
        try {
            if (data[0] != null) {
                triggerAcknowledgeResumeBreakoutRoom((JSONObject) data[0]);
            } else {
                triggerAcknowledgeResumeBreakoutRoom((JSONObject) data[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeMuteRoomForBreakoutRoom(Object... data) {
        try {
            if (data[0] != null) {
                triggerAcknowledgeMuteRoomForBreakoutRoom((JSONObject) data[0]);
            } else {
                triggerAcknowledgeMuteRoomForBreakoutRoom((JSONObject) data[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeUnMuteRoomForBreakoutRoom(Object... data) {
        try {
            if (data[0] != null) {
                triggerAcknowledgeUnMuteRoomForBreakoutRoom((JSONObject) data[0]);
            } else {
                triggerAcknowledgeUnMuteRoomForBreakoutRoom((JSONObject) data[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // BreakOut Room event receivers

    @Override
    public void onGotInvitationForBreakoutRoom(Object... data) {
        try {
            if (data[0] != null) {
                triggerInvitationBreakoutRoom((JSONObject) data[0]);
            } else {
                triggerInvitationBreakoutRoom((JSONObject) data[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBreakoutRoomDestroyedEvent(Object... data) {
        try {
            if (data[0] != null) {
                triggerBreakoutRoomDestroyed((JSONObject) data[0]);
            } else {
                triggerBreakoutRoomDestroyed((JSONObject) data[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBreakoutRoomUserDisconnectedEvent(Object... data) {
        try {
            if (data[0] != null) {
                triggerBreakoutRoomUserDisconnected((JSONObject) data[0]);
            } else {
                triggerBreakoutRoomUserDisconnected((JSONObject) data[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // End Break Out Room Events Receivers

    // BEGIN Moderator Mode Event receivers
    @Override
    public void onAcknowledgeUserAllowed(Object... data) {
        try {
            if (data[0] != null) {
                // Instead of a cast, the payload is rebuilt through getJsonObject from its string
                // form.
                triggerUserAllowed(getJsonObject(data[0].toString()));
            } else {
                triggerUserAllowed((JSONObject) data[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeUserDenied(Object... data) {
        try {
            if (data[0] != null) {
                triggerUserDenied((JSONObject) data[0]);
            } else {
                triggerUserDenied((JSONObject) data[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserAwaited(Object... data) {
        try {
            if (data[0] != null) {
                triggerUserAwaited((JSONObject) data[0]);
            } else {
                triggerUserAwaited((JSONObject) data[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // END Moderator Mode Event receivers

    private void updateChairControlStates(JSONObject eventData) {
        // Mirrors the server's hand lists into roomMetadata, clientList and
        // storedProcessFloorRequest. Example: raisedHands [{clientId:"a"}] and approvedHands
        // [{clientId:"b"}] store both arrays in roomMetadata, append "a" and "b" to clientList,
        // and map "b" to "grantedfloorrequest".
        JSONArray temp1 = null;
        JSONArray temp2 = null;
        try {
            // getJSONArray throws when a key is missing, so an event lacking either array goes
            // straight to the catch and nothing is updated.
            if (eventData.getJSONArray("raisedHands").length() == 0 &&
                    eventData.getJSONArray("approvedHands").length() == 0) {
                clientList.removeAll(clientList);
            }
            if (eventData.has("raisedHands")) {
                roomMetadata.put("raisedHands", eventData.getJSONArray("raisedHands"));
                temp1 = eventData.getJSONArray("raisedHands");
                if (temp1.length() > 0) {
                    for (int i = 0; i < temp1.length(); i++) {
                        JSONObject obj = temp1.getJSONObject(i);
                        // Ids are appended without a check for ones already in the list, so a
                        // client sent again in a later event appears more than once.
                        clientList.add(obj.getString("clientId"));
                    }
                }
            }
            if (eventData.has("approvedHands")) {
                roomMetadata.put("approvedHands", eventData.getJSONArray("approvedHands"));
                temp2 = eventData.getJSONArray("approvedHands");
                if (temp2.length() > 0) {
                    for (int i = 0; i < temp2.length(); i++) {
                        JSONObject obj = temp2.getJSONObject(i);
                        clientList.add(obj.getString("clientId"));
                        storedProcessFloorRequest.put(obj.getString("clientId"), "grantedfloorrequest");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the new role into the object returned by whoAmI(); a JSON failure is printed and the
     * role stays unchanged.
     */
    private void updateWhoAmI(String role) {
        try {
            whoAmI().put("role", role);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the role on every user-list entry whose clientId matches case-insensitively; a null
     * clientId does nothing.
     */
    private void updateUserList(String role, String clientId) {
        if (clientId == null)
            return;
        try {
            for (int i = 0; i < userList.length(); i++){
                JSONObject user = userList.getJSONObject(i);
                if (user.getString("clientId").equalsIgnoreCase(clientId)){
                    user.put("role", role);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same matching as the role overload, but stores the audioMuted flag on each matching entry.
     */
    private void updateUserList(boolean audioMuted, String clientId) {
        if (clientId == null)
            return;
        try {
            for (int i = 0; i < userList.length(); i++){
                JSONObject user = userList.getJSONObject(i);
                if (user.getString("clientId").equalsIgnoreCase(clientId)){
                    user.put("audioMuted", audioMuted);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When battery updates are on, appends {"id":"battery_updates","enable":true} to the "options"
     * array inside the given object and returns that same object; otherwise it returns it
     * unchanged.
     */
    private JSONObject parseAdvancedOptions(JSONObject jsonObject) {
        if (mBatteryUpdate)
        try {
            JSONArray options = jsonObject.optJSONArray("options");
            JSONObject option = new JSONObject();
            option.put("id", "battery_updates");
            option.put("enable", true);
            options.put(option);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * For each battery_updates entry, either registers a receiver for power connected, power
     * disconnected, battery low and battery okay broadcasts, or unregisters it. In both cases the
     * observer is told on the UI thread. Entries with other ids are ignored.
     */
    private void setLocalOptions() {
        try {
            for (int i = 0; i < localAdvancedOptions.length(); i++){
                JSONObject advanceOptions = localAdvancedOptions.getJSONObject(i);
                if (advanceOptions.has("id")){
                    String id = advanceOptions.getString("id");
                    if (id.equalsIgnoreCase("battery_updates")){
                        // optBoolean gives false when "enable" is absent, so an entry without the
                        // flag takes the disable branch.
                        if (advanceOptions.optBoolean("enable")) {
                            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
                            intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                            intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
                            intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
                            // A new receiver is built on every enable, replacing the reference to
                            // any earlier one.
                            mEnxBatteryLevelReceiver = new EnxBatteryLevelReceiver(mEnxAdvancedOptionsObserver, this, mEnxUtilityManager);
                            // Without an Activity, nothing is registered and mBatteryUpdate keeps
                            // its old value.
                            if(mActivity != null) {
                                mActivity.registerReceiver(mEnxBatteryLevelReceiver, intentFilter);
                                mActivity.runOnUiThread(new Runnable() {
                                    // The flags are set inside the posted runnable and only when
                                    // an observer exists, so mBatteryUpdate changes after
                                    // setLocalOptions has already returned.
                                    @Override
                                    public void run() {
                                        if (mEnxAdvancedOptionsObserver != null) {
                                            mEnxAdvancedOptionsObserver.onAdvancedOptionsUpdate(getJsonObject("Battery updates event enabled"));
                                            mEnxBatteryLevelReceiver.mBattery = true;
                                            mBatteryUpdate = true;
                                        }
                                    }
                                });
                            }
                        } else {
                            if (mEnxAdvancedOptionsObserver != null) {
                                // Unregistering requires an observer, a receiver and an Activity
                                // all to be present.
                                if (mEnxBatteryLevelReceiver != null && mActivity != null) {
                                    mActivity.unregisterReceiver(mEnxBatteryLevelReceiver);
                                }
                            }
                            if(mActivity != null){
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mEnxAdvancedOptionsObserver != null) {
                                            mEnxAdvancedOptionsObserver.onAdvancedOptionsUpdate(getJsonObject("Battery updates event disabled"));
                                            if (mEnxBatteryLevelReceiver != null)
                                                mEnxBatteryLevelReceiver.mBattery = false;
                                            mBatteryUpdate = false;
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early when not connected or in a chat-only room. Audio-only rooms still mark the app
     * as backgrounded and stop the proximity sensors before returning.
     */
    public void stopVideoTracksOnApplicationBackground(boolean stopRemoteVideoTracks, boolean stopLocalVideoTracks) {
        try {
            if (!isConnected())
                return;
            if (isChatOnly)
                return;
            appIsInBackground = true;
            if (mEnxUtilityManager != null){
                if (proximitySensor) {
                    mEnxUtilityManager.stopProximitySensors();
                }
            }
            if(isAudioOnlyRoom) {
                return;
            }
            // Nothing to stop when the subscription carries no video
            try{
                // The condition reduces to "audio_video is false", whatever audio_only holds.
                // Example: audio_only true and audio_video false returns, while audio_only false
                // and audio_video true carries on to stop video.
                if(subscriptionJsonObject!=null){
                    if (subscriptionJsonObject.has("audio_video") && subscriptionJsonObject.has("audio_only")){
                        if ((!subscriptionJsonObject.getBoolean("audio_only") && !subscriptionJsonObject.getBoolean("audio_video"))
                                || (subscriptionJsonObject.getBoolean("audio_only") && !subscriptionJsonObject.getBoolean("audio_video"))){
                            return;
                        }
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            if (stopRemoteVideoTracks){
                // Remote video is paused by asking signaling for zero video talkers. Example:
                // talkerCountByUser 6 calls setTalkerCount(6, 6, 0, true).
                mRemoteVideoStopped = true;
                if (enxSignaling != null) {
                    audioTalkerCount = talkerCountByUser;
                    videoTalkerCount = 0;
                    enxSignaling.setTalkerCount(talkerCountByUser, audioTalkerCount, videoTalkerCount, true);
                }
            }
            if (stopLocalVideoTracks){
                // mVideoStopped is set only when a video source exists, and the foreground path
                // needs it to be set before it will restart capture.
                if (mVideoSource!=null)
                    mVideoStopped = true;

                if (mVideoCapturer != null) {
                    // Capture is stopped when the selfmutevideo flag is absent or equals
                    // "selfmutevideo"; any other stored value leaves the camera running. Local
                    // stats are stopped first, then capture, and then signaling is told to mute
                    // self video.
                    if (eventState.has("selfmutevideo")) {
                        if (eventState.getString("selfmutevideo").equalsIgnoreCase("selfmutevideo")) {
                            stopLocalStas();
                            mVideoCapturer.stopCapture();
                            enxSignaling.muteSelfVideo();
                        }
                    } else {
                        stopLocalStas();
                        mVideoCapturer.stopCapture();
                        enxSignaling.muteSelfVideo();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors the background path with the same early returns and the same audio_video check. It
     * restores only what the background call stopped, as tracked by mRemoteVideoStopped and
     * mVideoStopped.
     */
    public void startVideoTracksOnApplicationForeground(boolean startRemoteVideoTracks, boolean startLocalVideoTracks) {
        try {
            if (!isConnected())
                return;
            if (isChatOnly)
                return;

            appIsInBackground = false;
            if (mEnxUtilityManager != null && mActivity != null){
                if (proximitySensor) {
                    mEnxUtilityManager.startProximitySensors(mActivity.getApplicationContext());
                }
            }
            if (isAudioOnlyRoom){
                return;
            }
            // Nothing to resume when the subscription carries no video
            try{
                if (subscriptionJsonObject!=null){
                    if (subscriptionJsonObject.has("audio_video") && subscriptionJsonObject.has("audio_only")) {
                        if ((!subscriptionJsonObject.getBoolean("audio_only") && !subscriptionJsonObject.getBoolean("audio_video"))
                                || (subscriptionJsonObject.getBoolean("audio_only") && !subscriptionJsonObject.getBoolean("audio_video"))) {
                            return;
                        }
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            // Runs only if the background path paused remote video. Example: talkerCountByUser 6
            // calls setTalkerCount(6, 6, 6, true), so video talkers return to the full count.
            if (startRemoteVideoTracks && enxSignaling != null && mRemoteVideoStopped){
                mRemoteVideoStopped = false;
                audioTalkerCount = talkerCountByUser;
                videoTalkerCount = talkerCountByUser;
                enxSignaling.setTalkerCount(talkerCountByUser, audioTalkerCount, videoTalkerCount, true);
            }

            if (startLocalVideoTracks){
                // mVideoStopped is cleared before capture restarts, so a second foreground call
                // does not restart the camera again.
                if(mVideoSource != null && mVideoStopped){
                    mVideoStopped = false;
                    if (mVideoCapturer != null) {
                        if (eventState.has("selfmutevideo")) {
                            if (eventState.getString("selfmutevideo").equalsIgnoreCase("selfmutevideo")) {
                                // Capture resumes at the stored maximum size and frame rate, then
                                // signaling unmutes self video and the publisher resolution is
                                // applied again.
                                mVideoCapturer.startCapture(mMaxWidthSupported, mMaxHeightSupported, mFrameRate);
                                enxSignaling.unMuteSelfVideo();
                                setPublisherResolution();
                            }
                        } else {
                            mVideoCapturer.startCapture(mMaxWidthSupported, mMaxHeightSupported, mFrameRate);
                            enxSignaling.unMuteSelfVideo();
                            setPublisherResolution();
                        }
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Cancels and clears every timer first, so no scheduled task runs against a connection that is
     * closing.
     */
    private void disconnectingConnection(int reason) {
        try {

            if (disconnectingTimer != null) {
                disconnectingTimer.cancel();
                disconnectingTimer = null;
            }
            if (statsTimer != null) {
                statsTimer.cancel();
                statsTimer = null;
            }

            if (publishTimer != null) {
                publishTimer.cancel();
                publishTimer = null;
            }

            if (subscribeTimer != null) {
                subscribeTimer.cancel();
                subscribeTimer = null;
            }
            if (subscribeReadyTimer != null) {
                subscribeReadyTimer.cancel();
                subscribeReadyTimer = null;
            }
            if (reConnectTimer != null) {
                reConnectTimer.cancel();
                reConnectTimer = null;
            }
            if (networkTimer != null) {
                networkTimer.cancel();
                networkTimer = null;
            }
            if (userDataTimer != null) {
                userDataTimer.cancel();
                userDataTimer = null;
            }
            if (facialExpressionTimer != null) {
                facialExpressionTimer.cancel();
                facialExpressionTimer = null;
            }

            if (mEnxUtilityManager != null) {
                // A breakout room leaves the utility manager running.
                if (!isBreakoutRoom) {
                    mEnxUtilityManager.stop();
                }
            }

            // A room that is idle or already going down returns here; every other state,
            // kConnecting included, goes on to doDisconnect with the given reason.
            if (mState.equalsIgnoreCase("kUninitialized") ||
                    mState.equalsIgnoreCase("kDisconnected") ||
                    mState.equalsIgnoreCase("kDisconnecting")) {
                return;
            }
            if (mState.equalsIgnoreCase("kConnecting")) { }
            doDisconnect(reason);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts incoming options by id, case-insensitively: resolution-change and bandwidth-update
     * entries go to serverAdvancedOptions, battery_updates goes to localAdvancedOptions. Entries
     * with no id or an unknown id are dropped, and matches are appended to the arrays already
     * there.
     */
    private void parseOptions(JSONArray options) {
        try {
            for (int i = 0; i < options.length(); i++) {
                JSONObject advancedOptions = options.getJSONObject(i);
                if (advancedOptions.has("id")) {
                    String id = advancedOptions.getString("id");
                    if (id.equalsIgnoreCase("notify-video-resolution-change")) {
                        serverAdvancedOptions.put(advancedOptions);
                    } else if (id.equalsIgnoreCase("publisher-video-bw-update")) {
                        serverAdvancedOptions.put(advancedOptions);
                    } else if (id.equalsIgnoreCase("battery_updates")) {
                        localAdvancedOptions.put(advancedOptions);
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();

        }

    }

    /**
     * Builds the file-share request: five fields copied from value into fsDetails, plus a callInfo
     * holding the local stream id, room id, service id, conference number and client name.
     * getString throws when a field is missing, and the exception reaches the caller.
     */
    private JSONObject setFileObject(JSONObject value, String serviceId, String confNumber) throws JSONException {
        JSONObject fsDetails = new JSONObject();
        fsDetails.put("hostName", value.getString("hostName"));
        fsDetails.put("port", value.getString("port"));
        fsDetails.put("ssl", value.getString("ssl"));
        fsDetails.put("url", value.getString("url"));
        fsDetails.put("maxSize", value.getString("maxSize"));
        JSONObject objects = new JSONObject();
        JSONObject callInfo = new JSONObject();
        callInfo.put("call_num", localStreamID);
        callInfo.put("room_id", mRoomId);
        callInfo.put("service_id", serviceId);
        callInfo.put("conf_num", confNumber);
        callInfo.put("userName", clientName);
        objects.put("isMobile", true);
        // The same callInfo object sits both inside fsDetails and at the top level, beside
        // "isMobile": true.
        fsDetails.put("callInfo", callInfo);
        objects.put("fsDetails", fsDetails);
        objects.put("callInfo", callInfo);
        return objects;
    }

    /*
     * Holds one participant's view of a real-time media room: it keeps maps of remote and locally
     * published streams, the user list, the active-talker data and a connection state string.
     * Audio-focus handlers switch the first audio track of the published stream and every remote
     * stream on or off. Disconnection removes every remote stream, unpublishes local ones, closes
     * signaling and destroys the room objects. SDP text is rewritten for bandwidth caps, codec
     * switching, simulcast layers and codec ordering, and active-talker JSON is merged into the stored
     * remote streams before the list is handed on. Video mute requests run in order on a single
     * background thread.
     */

    /**
     * Enablex room object
     * Room object are created to notify about any event received from Enablex room
     * Room object can be joined after room connection is done successfully.
     */

    // Stores the owning EnxRtc instance; it is only kept here and not read in the code shown.
    protected void setRtcObject(EnxRtc enxRtc){
        this.enxRtc = enxRtc;
    }

    // Keeps the breakout-room object for later breakout operations.
    protected void setBreakoutRoom(EnxBreakoutRoom enxBreakoutRoom){this.enxBreakoutRoom = enxBreakoutRoom;}

    // Returns true for "audio" or "audioOnly" in any letter case, for example "AUDIOONLY", and
    // false for everything else, including "video".
    private boolean getAudioOnly(String mediaType){
        // A null mediaType throws NullPointerException on the first equalsIgnoreCase call.
        boolean isAudioOnly = false;
        if (mediaType.equalsIgnoreCase("audio")){
            isAudioOnly =  true;
        } else if (mediaType.equalsIgnoreCase("audioOnly")){
            isAudioOnly = true;
        }
        return isAudioOnly;
    }

    // Called when audio focus is lost: it silences the local microphone track and every remote
    // audio track, and only if a published stream with at least one audio track exists.
    protected void disableAudio() {
        mEnxUtilityManager.d(EnxConstant.LogId,"disableAudio from onAudioFocusChange");
        if(publishedStream != null)
            if (publishedStream.getMedia() != null && publishedStream.getMedia().audioTracks.size()>0) {
                try{
                // When eventState is null the local track is left as it is, but the remote tracks
                // below are still disabled.
                if (eventState!=null)
                {
                    // With a stored mute state the local track is turned off only if the user is
                    // currently unmuted, so a user who muted themselves stays that way.
                    if (eventState.has("self_mute_audio")){
                        if(eventState.getString("self_mute_audio").equalsIgnoreCase("self_unmute_audio") ||
                                eventState.getString("self_mute_audio").equalsIgnoreCase("self_unmuted_audio")){
                            publishedStream.getMedia().audioTracks.get(0).setEnabled(false);
                        }
                    }else{

                            // With no mute state recorded, the local track is turned off without
                            // further checks.
                            publishedStream.getMedia().audioTracks.get(0).setEnabled(false);
                    }
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each remote stream is checked for media and at least one audio track before its
                // first track is disabled; streams without audio are skipped.
                for (Map.Entry<String, EnxStream> entry : mRemoteStream.entrySet()) {
                    EnxStream value = entry.getValue();
                    if (value.getMedia() != null && value.getMedia().audioTracks != null
                            && value.getMedia().audioTracks.size()>0) {
                        value.getMedia().audioTracks.get(0).setEnabled(false);
                    }
                }
            }
    }

    // Reverse of disableAudio, called when audio focus returns, with the same checks and the same
    // order.
    protected void enableAudio() {
        mEnxUtilityManager.d(EnxConstant.LogId,"enableAudio from onAudioFocusChange");
        if(publishedStream != null)
            if (publishedStream.getMedia() != null && publishedStream.getMedia().audioTracks.size()>0) {
                try {
                if (eventState!=null)
                {
                    // The local microphone is switched back on only when the stored state says
                    // unmuted, so a self-mute set while focus was lost is kept.
                    if (eventState.has("self_mute_audio")){
                        if(eventState.getString("self_mute_audio").equalsIgnoreCase("self_unmute_audio") ||
                                eventState.getString("self_mute_audio").equalsIgnoreCase("self_unmuted_audio")){
                            publishedStream.getMedia().audioTracks.get(0).setEnabled(true);
                        }
                    }else{

                        publishedStream.getMedia().audioTracks.get(0).setEnabled(true);
                    }
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Every remote stream that has an audio track gets its first track enabled again,
                // no matter what eventState holds.
                for (Map.Entry<String, EnxStream> entry : mRemoteStream.entrySet()) {
                    EnxStream value = entry.getValue();
                    if (value.getMedia() != null && value.getMedia().audioTracks != null
                            && value.getMedia().audioTracks.size()>0) {
                        value.getMedia().audioTracks.get(0).setEnabled(true);
                    }
                }
            }
    }


    // Hands the stream to its own onClosing step; nothing is taken out of either stream map here.
    private void removeStream(EnxStream enxStream) {
        enxStream.onClosing();
    }

    // Returns a camera capturer built through the Camera1 enumerator, or null when no camera could
    // be opened, because the exception from createCameraCapturer is caught and logged here.
    private VideoCapturer getVideoCapturer() {
        // Create video capturer using native Camera1 API.
        VideoCapturer videoCapturer=null;
        try {
            // The false argument is passed to the Camera1Enumerator constructor, which selects the
            // texture-capture option.
            videoCapturer = createCameraCapturer(new Camera1Enumerator(false));
            mEnxUtilityManager.d(EnxConstant.LogId,"Creating capturer using camera1 API.");
        } catch (Exception e) {

            mEnxUtilityManager.d(EnxConstant.LogId,"Creating capturer using camera1 API." + e.getMessage());

            e.printStackTrace();
        }

        return videoCapturer;
    }

    // Tries every front-facing camera first and then every other camera, and returns the first
    // capturer that is not null. With one back camera and no front camera, the first loop skips it
    // and the second loop returns it.
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();
        mEnxUtilityManager.d(EnxConstant.LogId,"Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                mEnxUtilityManager.d(EnxConstant.LogId,"Creating front facing camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        mEnxUtilityManager.d(EnxConstant.LogId,"Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                mEnxUtilityManager.d(EnxConstant.LogId,"Creating other camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        // Reached when no device produced a capturer, including when the device list is empty;
        // getVideoCapturer turns this into a null result.
        throw new RuntimeException("Failed to open capturer");
    }


    // Tears the room down in a fixed order: state to disconnecting, remove-events for every remote
    // stream, clear the remote map, unpublish when local streams exist, close signaling, destroy
    // objects, then state to disconnected.
    private void doDisconnect(final int eventType) {
        mState =  "kDisconnecting";
        // The key set is live on the concurrent map, so streams added during the loop may or may
        // not be visited; the loop never throws ConcurrentModificationException.
        Set set = mRemoteStream.keySet();
        mEnxUtilityManager.d(EnxConstant.LogId, "keyset size : "+set.size());
        for (Object name : set) {
            // The removal event for each remote stream is fired before the map is cleared, so
            // listeners still get the stream object and its id.
            triggerStreamRemoved(mRemoteStream.get(name),(String)name);
        }
        if(mRemoteStream != null && mRemoteStream.size() > 0){
            mRemoteStream.clear();
        }
        mEnxUtilityManager.d(EnxConstant.LogId, "remoteStream cleared : "+mRemoteStream.size()+" mLocalStream size "+mLocalStream.size());
        if (mLocalStream.size() > 0) {
            // Local streams are unpublished before signaling is closed, so the unpublish can still
            // be sent over the link.
            unpublish();
            if (enxSignaling!=null){
                enxSignaling.disconnect();
            }
            destroyAllObject(eventType);
            mState = "kDisconnected";
        }else{
            if (enxSignaling!=null){
                enxSignaling.disconnect();
            }
            // In this branch the state becomes kDisconnected before destroyAllObject runs; in the
            // branch above it changes only afterwards.
            mState = "kDisconnected";
            destroyAllObject(eventType);
        }

    }


    /**
     * Rewrites the SDP. Without a payload type the third argument is the video bandwidth
     * limit; otherwise it selects a codec switch or the simulcast layers.
     */
    private SessionDescription modifySDP(SessionDescription sdp, String newPayloadType, String changeType) {
        // Layer count is read once here; for simulcast only 2 and 3 add SSRC groups.
        int numLayer = mMaxVideoLayers;
        StringBuffer sdpBuilder = new StringBuffer();

        // Bandwidth mode: a "b=AS:<changeType>" line is added after every m=video line. For
        // example, "m=video 9 UDP/TLS/RTP/SAVPF 96" with changeType "500" is followed by
        // "b=AS:500".
        if (newPayloadType == null) {

            List<Integer> indexToRemove = new ArrayList<>();
            String[] sdpLineArr = sdp.description.split("\r\n");
            for (int i = 0; i < sdpLineArr.length; i++) {
                if (sdpLineArr[i].startsWith("m=video")) {
                    sdpBuilder.append(sdpLineArr[i]).append("\r\n");

                    sdpBuilder.append("b=AS:" + changeType).append("\r\n");

                } else {
                    indexToRemove.add(i);
                    sdpBuilder.append(sdpLineArr[i]).append("\r\n");
                }
            }
            // Every line gets CRLF, including the last, so the result always ends with a line
            // break.
            return new SessionDescription(sdp.type, sdpBuilder.toString());
        }

        if (changeType.equalsIgnoreCase("switchMediaCodec")) {

                // "default" removes changedPayload to return to the default codec; any other value
                // removes defaultPayload instead.
                if(newPayloadType.equalsIgnoreCase("default")){
                    if(changedPayload == null ){
                        return sdp;
                    }
                    List<Integer> indexToRemove = new ArrayList<>();
                    String[] sdpLineArr = sdp.description.split("\r\n");
                    for (int i = 0; i < sdpLineArr.length; i++) {
                        if (sdpLineArr[i].startsWith("m=video")) {
                            indexToRemove.add(i);
                            if (sdpLineArr[i].contains(changedPayload)) {
                                // The payload number is removed by plain text replacement on the
                                // m= line, and the double space left behind is reduced to one. For
                                // example, "m=video 9 RTP/SAVPF 96 98 100" without 98 becomes
                                // "m=video 9 RTP/SAVPF 96 100".
                                sdpLineArr[i] = sdpLineArr[i].replace(changedPayload, "");
                            }
                            if(sdpLineArr[i].contains("  ")){
                                sdpLineArr[i] = sdpLineArr[i].replace("  "," ");
                            }

                            sdpBuilder.append(sdpLineArr[i]).append("\r\n");

                        } else if (sdpLineArr[i].startsWith("a=rtpmap:" + changedPayload)
                                || sdpLineArr[i].startsWith("a=fmtp:" + changedPayload) ||
                                sdpLineArr[i].startsWith("a=rtcp-fb:" + changedPayload)) {
                            // attribute lines of the dropped payload are left out

                        } else {
                            indexToRemove.add(i);
                            sdpBuilder.append(sdpLineArr[i]).append("\r\n");
                        }
                    }

                }else{
                    // Nothing is rewritten until defaultPayload has been set.
                    if(defaultPayload == null ){
                        return sdp;
                    }
                    List<Integer> indexToRemove = new ArrayList<>();
                    String[] sdpLineArr = sdp.description.split("\r\n");
                    // Same filter as the branch above, except that a=fmtp lines of defaultPayload
                    // are kept; only its rtpmap and rtcp-fb lines are dropped.
                    for (int i = 0; i < sdpLineArr.length; i++) {
                        if (sdpLineArr[i].startsWith("m=video")) {
                            indexToRemove.add(i);
                            if (sdpLineArr[i].contains(defaultPayload)) {
                                sdpLineArr[i] = sdpLineArr[i].replace(defaultPayload, "");
                            }
                            if(sdpLineArr[i].contains("  ")){
                                sdpLineArr[i] = sdpLineArr[i].replace("  "," ");
                            }

                            sdpBuilder.append(sdpLineArr[i]).append("\r\n");

                        } else if (sdpLineArr[i].startsWith("a=rtpmap:" + defaultPayload)
                                || sdpLineArr[i].startsWith("a=rtcp-fb:" + defaultPayload)) {
                            // attribute lines of the dropped payload are left out

                        } else {
                            indexToRemove.add(i);
                            sdpBuilder.append(sdpLineArr[i]).append("\r\n");
                        }
                    }

                }

        } else if (changeType.equalsIgnoreCase("simulcast") && numLayer > 1) {
                    new ArrayList<Integer>();
                    String[] sdpLineArr = sdp.description.split("\r\n");
                    long simLayer0 = 0;
                    long simLayer1 = 0;
                    long baseSSRC = 0;

                    long fidBase1 = 0;
                    long fidLayer1 = 0;
                    int simLineIndex = 0;

                    for (int i = 0; i < sdpLineArr.length; i++) {
                        // The FID line gives the base SSRC and its retransmission SSRC. Example
                        // with "a=ssrc-group:FID 111 222" and 3 layers: SIM is "111 1111 2111" and
                        // the added FID groups are "1111 1222" and "2111 2222".
                        if (sdpLineArr[i].startsWith("a=ssrc-group:FID")) {
                            String[] ssrc = sdpLineArr[i].split(" ");
                            if (ssrc.length > 1) {
                                String refreshOnPCodec = ssrc[1];
                                String refreshOnSCodec = ssrc[2];

                                fidBase1 = Long.parseLong(refreshOnPCodec);
                                fidLayer1 = Long.parseLong(refreshOnSCodec);
                                baseSSRC = Long.parseLong(refreshOnPCodec);

                                if (numLayer == 2) {
                                    simLayer0 = baseSSRC + 1000;

                                    // The SIM group is written just before the FID line it comes
                                    // from, and the added FID groups just after it.
                                    sdpBuilder.append("a=ssrc-group:SIM " + baseSSRC + " " + simLayer0);
                                    sdpBuilder.append("\r\n");
                                } else if (numLayer == 3) {
                                    simLayer0 = baseSSRC + 1000;
                                    simLayer1 = simLayer0 + 1000;
                                    sdpBuilder.append("a=ssrc-group:SIM " + baseSSRC + " " + simLayer0 + " " + simLayer1);
                                    sdpBuilder.append("\r\n");
                                }
                            }

                            sdpBuilder.append(sdpLineArr[i]);
                            sdpBuilder.append("\r\n");

                            long fidLayerNext = fidLayer1;
                            long fidBaseNext = fidBase1;
                            for (int j = 0; j < (numLayer - 1); j++) {

                                fidBaseNext += 1000;
                                fidLayerNext += 1000;
                                sdpBuilder.append("a=ssrc-group:FID " + fidBaseNext + " " + fidLayerNext);
                                sdpBuilder.append("\r\n");
                            }
                            // Remembers where the FID line was, because the per-layer ssrc
                            // attribute lines are copied from the lines that follow it.
                            simLineIndex = i;
                        } else {
                            sdpBuilder.append(sdpLineArr[i]);
                            sdpBuilder.append("\r\n");
                        }
                    }
                    // For each added layer, two SSRCs get their own ssrc lines: the SIM layer
                    // value (k 0) and its retransmission value (k 1), 1222 and 2222 in the example
                    // above.
                    if (numLayer > 1) {
                        for (int i = 0; i < numLayer - 1; i++) {
                            for (int k = 0; k < 2; k++) {
                                long newSSRCValue = 0;
                                if (i == 0) {

                                    if (k == 0) {
                                        newSSRCValue = simLayer0;

                                    } else {
                                        newSSRCValue = fidLayer1 + 1000;

                                    }
                                } else if (i == 1) {

                                    if (k == 0) {
                                        newSSRCValue = simLayer1;
                                    } else {
                                        newSSRCValue = (fidLayer1 + 1000) + 1000;
                                    }
                                }
                                // Copies the four lines after the FID line with the base SSRC text
                                // replaced, so the FID line must be followed by at least four
                                // lines; these copies go at the end of the SDP.
                                for (int j = 0; j < 4; j++) {
                                    if (j == 0) {

                                        sdpBuilder.append(sdpLineArr[simLineIndex + 1].replace(String.valueOf(baseSSRC), String.valueOf(newSSRCValue)));
                                        sdpBuilder.append("\r\n");
                                    } else if (j == 1) {

                                        sdpBuilder.append(sdpLineArr[simLineIndex + 2].replace(String.valueOf(baseSSRC), String.valueOf(newSSRCValue)));
                                        sdpBuilder.append("\r\n");
                                    } else if (j == 2) {

                                        sdpBuilder.append(sdpLineArr[simLineIndex + 3].replace(String.valueOf(baseSSRC), String.valueOf(newSSRCValue)));
                                        sdpBuilder.append("\r\n");

                                    } else if (j == 3) {

                                        sdpBuilder.append(sdpLineArr[simLineIndex + 4].replace(String.valueOf(baseSSRC), String.valueOf(newSSRCValue)));
                                        sdpBuilder.append("\r\n");
                                    }
                                }
                            }
                        }
                    }
        }
        return new SessionDescription(sdp.type, sdpBuilder.toString());
    }

    // Rebuilds clientList from the raised hands and then the approved hands, records the approved
    // ones as granted, takes "result" and "iceServers" out of the object and returns that same
    // object after logging it.
    private JSONObject parseMetaData(JSONObject result) {
        try {
            clientList.removeAll(clientList);
            // A missing "raisedHands" or "approvedHands" array throws and is caught below, leaving
            // the list cleared or only partly filled.
            JSONArray arrayList = result.getJSONArray("raisedHands");
            if(arrayList.length() > 0){
                for(int i=0 ; i< arrayList.length(); i++){
                    JSONObject jsonObject = arrayList.getJSONObject(i);
                    String clientId = jsonObject.getString("clientId");
                    clientList.add(clientId);
                }
            }
            JSONArray approvedHands = result.getJSONArray("approvedHands");
            if(approvedHands.length() > 0){
                for(int i =0 ; i< approvedHands.length(); i++){
                    JSONObject jsonObject = approvedHands.getJSONObject(i);
                    String clientId = jsonObject.getString("clientId");
                    clientList.add(clientId);
                    storedProcessFloorRequest.put(jsonObject.getString("clientId"),"grantedfloorrequest");
                }
            }

            // The object is changed in place, so the caller's JSON also loses these keys.
            if(result.has("result")){
                result.remove("result");
            }
            if(result.has("iceServers")){
                result.remove("iceServers");
            }

            mEnxUtilityManager.d(EnxConstant.LogId,"Room MetaData: "+result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // Merges each active-talker entry into the remote stream that has the same streamId, then
    // passes the finished list to triggerActiveTalkerList.
    private void parseActiveTalkerList() {

        if (activeTalkerJsonObject == null) {
            return;
        }

        try {
            List<EnxStream> arrActiveTalker = new java.util.ArrayList<>();

            JSONArray activeListArray = activeTalkerJsonObject.getJSONArray("activeList");
            for (int i = 0; i < activeListArray.length(); i++) {
                JSONObject activeObject = activeListArray.getJSONObject(i);
                String mediaType = activeObject.getString("mediatype");

                String streamId = activeObject.getString("streamId");
                EnxStream enxStream = mRemoteStream.get(streamId);

                // A streamId that is not in mRemoteStream ends the whole method, so no
                // active-talker list is sent for this update.
                if (enxStream == null) {
                    return;
                }
                enxStream.setPinned(activeObject.getBoolean("pinned"));

                String clientID = activeObject.getString("clientId");

                // The stream's mAudioActive is set to that participant's "audioMuted" value; when
                // several entries share the client id, the last one wins.
                for (int ii = 0; ii < userList.length(); ii++) {
                    JSONObject obj = userList.getJSONObject(ii);
                    if (obj.getString("clientId").equalsIgnoreCase(clientID)){
                        enxStream.mAudioActive = obj.getBoolean("audioMuted");
                    }
                }
                enxStream.mClientId = clientID;
                enxStream.setMediaType(mediaType);
                enxStream.setAudioOnlyStream(getAudioOnly(mediaType));
                String name = activeObject.getString("name");

                String mutedBy = activeObject.getString("reason");
                // "bw" becomes the low-bandwidth message, an empty reason stays empty, and any
                // other value x becomes "Video muted by x".
                if(mutedBy.equalsIgnoreCase("bw")){
                    mutedBy = "Video muted due to low bandwidth";
                }else{
                    if(mutedBy.equalsIgnoreCase("")){
                        mutedBy = "";
                    }else{
                        mutedBy = "Video muted by "+mutedBy;
                    }

                }
                // optString gives an empty string when the key is missing, whereas the getString
                // reads above throw.
                String videoaspectratio = activeObject.optString("videoaspectratio");

                enxStream.getAttributes().put("name",name);
                enxStream.setName(name);
                enxStream.setReasonForMuteVideo(mutedBy);
                enxStream.setVideoAspectRatio(videoaspectratio);

                // The stream counts as video-active exactly when the entry is not flagged
                // "videomuted".
                enxStream.mVideoActive = !activeObject.getBoolean("videomuted");

                arrActiveTalker.add(enxStream);
            }

            triggerActiveTalkerList(arrActiveTalker);
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    // Action true turns the first published video track off and false turns it back on. The work
    // is queued on the single-thread executor, so requests take effect in the order they were
    // made.
    private void requestToMuteVideo(final boolean action) {
        if (!action) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A missing published stream or an empty track list throws inside the
                        // task; the error is logged and the track keeps its state.
                        if (publishedStream.getMedia() != null) {
                            publishedStream.getMedia().videoTracks.get(0).setEnabled(true);
                        }
                    } catch (Exception e) {
                        mEnxUtilityManager.d(EnxConstant.LogId,"MuteUnMuteVideo: " + e);
                    }
                }
            });
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (publishedStream.getMedia() != null) {
                            publishedStream.getMedia().videoTracks.get(0).setEnabled(false);
                        }
                    } catch (Exception e) {
                        mEnxUtilityManager.d(EnxConstant.LogId,"MuteUnMuteVideo: " + e);
                    }
                }
            });

        }
    }

    // Moves the payload types whose rtpmap line names the given codec to the front of the audio or
    // video m= line, and returns the original text when the m= line, a matching payload or a valid
    // m= line is missing.
    private static String preferCodec(String sdp, String codec, boolean isAudio) {
        final String[] lines = sdp.split("\r\n");
        final int mLineIndex = findMediaDescriptionLine(isAudio, lines);
        if (mLineIndex == -1) {
            return sdp;
        }
        final List<String> codecPayloadTypes = new ArrayList<>();
        // Group 1 captures the payload number, for example 96 from "a=rtpmap:96 VP8/90000".
        final Pattern codecPattern = Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$");
        for (int i = 0; i < lines.length; ++i) {
            final Matcher codecMatcher = codecPattern.matcher(lines[i]);
            // A payload number is kept only if its captured group also contains "H264"; the list
            // stays empty otherwise and the SDP comes back unchanged.
            if (codecMatcher.matches() && codecMatcher.group(1).trim().contains("H264")) {
                codecPayloadTypes.add(codecMatcher.group(1));
            }
        }
        if (codecPayloadTypes.isEmpty()) {
            return sdp;
        }
        final String newMLine = movePayloadTypesToFront(codecPayloadTypes, lines[mLineIndex]);
        if (newMLine == null) {
            return sdp;
        }

        lines[mLineIndex] = newMLine;
        // Lines are joined again with CRLF, including a trailing one.
        return joinString(Arrays.asList(lines), "\r\n", true);
    }

    // Keeps the first three fields of the m= line, then the preferred payloads, then the remaining
    // ones in their old order. Example: "m=video 9 UDP/TLS/RTP/SAVPF 96 97 98" with preferred [98]
    // becomes "m=video 9 UDP/TLS/RTP/SAVPF 98 96 97".
    private static String movePayloadTypesToFront(final List<String> preferedPayloadTypes, final String mLine) {
        // rfc4566
        // m=<media> <port> <proto> <fmt> ...
        final List<String> origLineParts = Arrays.asList(mLine.split(" "));
        // A line with no format fields cannot be reordered; null tells preferCodec to keep the SDP
        // as it is.
        if (origLineParts.size() <= 3) {
            return null;
        }
        final List<String> header = origLineParts.subList(0, 3);
        final List<String> unpreferredPayloadTypes =
                new ArrayList<>(origLineParts.subList(3, origLineParts.size()));
        // Preferred types are taken out of the rest so none appears twice in the new line.
        unpreferredPayloadTypes.removeAll(preferedPayloadTypes);
        // move preferred payload types to front
        final List<String> newLineParts = new ArrayList<>();
        newLineParts.addAll(header);
        newLineParts.addAll(preferedPayloadTypes);
        newLineParts.addAll(unpreferredPayloadTypes);
        return joinString(newLineParts, " ", false);
    }

    // Returns the index of the first "m=audio " or "m=video " line, or -1 when none exists; the
    // trailing space keeps other media words from matching.
    private static int findMediaDescriptionLine(final boolean isAudio, final String[] sdpLines) {
        final String mediaDescription = isAudio ? "m=audio " : "m=video ";
        for (int i = 0; i < sdpLines.length; ++i) {
            if (sdpLines[i].startsWith(mediaDescription)) {
                return i;
            }
        }
        return -1;
    }

    // Joins the items with the delimiter and, if asked, adds one more at the end.
    private static String joinString(final Iterable<? extends CharSequence> s, final String delimiter,
                                     final boolean delimiterAtEnd) {
        final Iterator<? extends CharSequence> iter = s.iterator();
        // An empty input gives an empty string even when delimiterAtEnd is true.
        if (!iter.hasNext()) {
            return "";
        }
        final StringBuilder builder = new StringBuilder(iter.next());
        while (iter.hasNext()) {
            builder.append(delimiter).append(iter.next());
        }
        if (delimiterAtEnd) {
            builder.append(delimiter);
        }
        return builder.toString();
    }

    /*
     * Runs one room session: it manages the signaling link, the local publishing PeerConnection, the
     * remote streams and two kinds of synthetic "canvas" video that are made from bitmaps.
     * closePeersDuringReconnect drops remote peers whose ICE has broken, and once none are left it
     * tears down the local stream and signaling and starts a reconnect. The canvas paths never use a
     * real camera. A do-nothing VideoCapturer only supplies a VideoSource, and the code pushes frames
     * into its CapturerObserver by hand. Each bitmap is uploaded to a GL texture, converted to I420
     * and sent. The fields canvasSurfaceTextureHelper, yuvConverter, buffer, capturerObserver and
     * start must be set by startTakingViewScreenShot or startTakingScreenShot before any frame is
     * pushed.
     */

    /**
     * Removes every remote stream whose ICE state is DISCONNECTED or FAILED. If no remote streams
     * remain afterwards, it unpublishes, closes signaling and either reconnects or reports that
     * the network is lost. If some remain, it only bumps the retry counter.
     */
    private void closePeersDuringReconnect() {
        List<String> keyList = new ArrayList<>();
        Set<String> keyset = mRemoteStream.keySet();
        // Keys are collected first and removed in a second pass, so the first loop only reads the
        // map while it walks it.
        for (String key : keyset) {
            EnxStream remoteStream = mRemoteStream.get(key);
            if(remoteStream != null) {
                if (remoteStream.pc != null) {
                    mEnxUtilityManager.d(EnxConstant.LogId, "closePeersDuringReconnect: " + remoteStream.pc.iceConnectionState());
                    // Only these two ICE states count as broken. A peer that is CHECKING or
                    // CONNECTED stays in the map.
                    if (remoteStream.pc.iceConnectionState() == PeerConnection.IceConnectionState.DISCONNECTED ||
                            remoteStream.pc.iceConnectionState() == PeerConnection.IceConnectionState.FAILED) {
                        triggerStreamRemoved(remoteStream, key);
                        keyList.add(key);
                    }
                }
            }
        }
        mEnxUtilityManager.d(EnxConstant.LogId, "KeyList Size: "+ keyList.size());

        for(int i =0; i<keyList.size(); i++){
            EnxStream remoteStream;
            if(mRemoteStream != null && mRemoteStream.size() >0) {
                remoteStream = mRemoteStream.get(keyList.get(i));

                // The player view is released and cleared before the entry is dropped, so the
                // renderer does not keep a reference to a stream that is gone.
                if ( remoteStream != null  && remoteStream.mEnxPlayerView != null )  {
                    remoteStream.mEnxPlayerView.release();
                    remoteStream.mEnxPlayerView.clearImage();
                    remoteStream.mEnxPlayerView = null;
                }
                mRemoteStream.remove(keyList.get(i));
            }
        }

        mEnxUtilityManager.d(EnxConstant.LogId, "Keyset Size: "+ keyset.size());

        // keyset is a live view of mRemoteStream, so its size reflects the removals above.
        // Example: with 3 streams of which 2 failed, the size is 1, the else branch runs and the
        // counter rises. With all 3 failed, the size is 0 and a full reconnect starts.
        if (keyset.size() == 0) {
            if (mRemoteStream != null) {
                if (mRemoteStream.size() >0) {
                    mRemoteStream.clear();
                }
                mEnxUtilityManager.d(EnxConstant.LogId, "remoteStream cleared : "+mRemoteStream.size());
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "local stream unpublishing : "+mLocalStream.size());
            // The local stream is unpublished only when one exists. The state then goes back to
            // kConnecting, which lets setToken accept the next token.
            if ( mLocalStream.size() >0) {
                unpublish();
                mState = "kConnecting";
            }
            // Signaling is disconnected and its socket closed before a new reconnect starts, so
            // the old socket cannot deliver events into the new session.
            if (enxSignaling != null) {
                enxSignaling.disconnect();
                enxSignaling.closeSocket();
            }
            // Any pending reconnect timer is cancelled first, so that triggerReconnect below is
            // the only reconnect in flight.
            if (reConnectTimer != null) {
                reConnectTimer.cancel();
                reConnectTimer = null;
            }

            // Reconnects at once when the network is up. Otherwise it raises connection-lost and
            // error 1161 instead.
            if(EnxUtils.isNetworkAvailable(mActivity)){
                triggerReconnect(0);
            }else{
                onConnectionLostInRoom();
                onRoomErrorInRoom(getCustomJsonObject("Network connection lost",1161),0);
            }

        } else {
            closePeersDuringReconnect++;
            // The check is an equality, so error 5087 fires once, on exactly the 50th call that
            // still finds remote streams. Later calls past 50 do not repeat it.
            if(closePeersDuringReconnect == 50) {
                if (reConnectTimer != null) {
                    reConnectTimer.cancel();
                    reConnectTimer = null;
                }
                onRoomErrorInRoom(getCustomJsonObject("Reconnect failed", 5087),0);
            }
        }
    }

    /**
     * Builds optional constraints that turn on RTP data channels and DTLS-SRTP key agreement.
     */
    private MediaConstraints makePcConstraints() {
        MediaConstraints pcConstraints = new MediaConstraints();
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair("RtpDataChannels", "true"));
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair("EnableDtlsSrtp", "true"));
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        return pcConstraints;
    }


    /**
     * Publishes a "canvas" stream built from any View. A timer draws the view into a bitmap every
     * 3000 ms, and that bitmap is pushed as a video frame.
     */
    private EnxStream startTakingViewScreenShot(final View canvasView)
    {
        MediaConstraints constraints = new MediaConstraints();
        constraints.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation2","true"));
        constraints.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation","true"));
        constraints.optional.add(new MediaConstraints.KeyValuePair("googNoiseSuppression","true"));

        canvasMediaStream = sFactory.createLocalMediaStream("ARDAMS");
        // Frames are pushed directly to the capturer observer, so this capturer does nothing itself
        VideoCapturer videoCapturer =new VideoCapturer() {
            @Override
            public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {

            }

            @Override
            public void startCapture(int width, int height, int framerate) {

            }

            @Override
            public void stopCapture() throws InterruptedException {

            }

            @Override
            public void changeCaptureFormat(int width, int height, int framerate) {

            }

            @Override
            public void dispose() {

            }

            @Override
            public boolean isScreencast() {
                return false;
            }
        };
        try {
            // The helper owns a handler thread that has the shared EGL context. All GL texture
            // uploads and YUV conversions for this stream are posted to that handler.
            canvasSurfaceTextureHelper =  SurfaceTextureHelper.create("CaptureThread", EnxEglBased.getInstance()
                    .getEglBaseContext());
            VideoSource videoSource = sFactory.createVideoSource(videoCapturer.isScreencast());
            videoCapturer.initialize(canvasSurfaceTextureHelper,mActivity,  videoSource.getCapturerObserver());
            // The anonymous capturer ignores this call, so 1920x1080 and mFrameRate do not control
            // the output. Frames arrive only when the timer pushes them.
            videoCapturer.startCapture(1920,1080,mFrameRate);

            // Stored in a field so that the timer lambdas can push frames into the VideoSource
            // long after this method has returned.
            capturerObserver = videoSource.getCapturerObserver();
            VideoTrack mVideoTrack = sFactory.createVideoTrack("ARDAMSv0",videoSource);

            canvasMediaStream.addTrack(mVideoTrack);
            // An audio track with echo cancellation and noise suppression is added only when the
            // room has audio enabled.
            if (mAudio) {
                audioSource = sFactory.createAudioSource(constraints);
                AudioTrack mAudioTrack = sFactory.createAudioTrack("ARDAMSa0",
                        audioSource);
                canvasMediaStream.addTrack(mAudioTrack);
            }

            canvasStream = new EnxStream("",mData,true,false,false,true,"canvas","notify-break-recover",320,180,1920,1080,mAudioMuted,mVideoMuted,null,enxSignaling,mEnxStreamObserver);
            canvasStream.setLocal(true);
            canvasStream.setMedia(canvasMediaStream);
            canvasStream.enxRoom = this;
            publishCanvas(canvasStream,"canvas");

            final EnxPlayerView enxPlayerView = new EnxPlayerView(mActivity,EnxPlayerView.ScalingType.SCALE_ASPECT_BALANCED,true);
            canvasStream.attachRenderer(enxPlayerView);

            // Frame timestamps are nanoseconds measured from this point. Example: a frame pushed 6
            // s later carries 6,000,000,000.
            start = System.nanoTime();
            // The observer is told that capture started before any frame is sent to it.
            capturerObserver.onCapturerStarted(true);
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            yuvConverter  = new YuvConverter();
            // Wraps the single generated texture as a 300x300 RGB texture buffer. yuvConverter
            // turns it into I420 for each frame.
            buffer = new TextureBufferImpl(300,300 , VideoFrame.TextureBuffer.Type.RGB,textures[0],new Matrix(),canvasSurfaceTextureHelper.getHandler(),yuvConverter,null);

            // Snapshot the view every 3 seconds and push it as a video frame
            final Timer canvasTimer = new Timer();
            canvasTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer stops once the canvas has stopped or mActivity has been cleared.
                    if (mActivity == null || !localCanvasStarted) {
                        canvasTimer.cancel();
                        return;
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The view is drawn on the UI thread, because View.draw must run on
                            // the thread that owns the view.
                            bitmap = getBitmapFromView(canvasView);

                            canvasSurfaceTextureHelper.getHandler().post(() -> {
                                // When bitmap is null the texture keeps its earlier contents, and
                                // that earlier image is still converted and sent.
                                if (bitmap != null) {
                                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                                            GLES20.GL_NEAREST);
                                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                                            GLES20.GL_NEAREST);
                                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                                }
                                VideoFrame.I420Buffer i420Buf = yuvConverter.convert(buffer);

                                long frameTime = System.nanoTime() - start;

                                // Every frame carries a rotation of 180 degrees and the elapsed
                                // time since start.
                                VideoFrame videoFrame = new VideoFrame(i420Buf, 180,frameTime);
                                capturerObserver.onFrameCaptured(videoFrame);
                                videoFrame.release();
                            });
                        }
                    });

                }
            },0,3000);
            return canvasStream;
        }catch (Exception ex) {
            // Any failure during setup is swallowed, and the caller gets null instead of a stream.
            mEnxUtilityManager.d(pelvania.Controller.EnxConstant.LogId,ex.getMessage());
            return null;
        }

    }
    /**
     * The bitmap takes the view's current width and height. A view that has not been laid out yet
     * (size 0) makes Bitmap.createBitmap throw IllegalArgumentException.
     */
    private Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Same as the single-argument version, but it first fills the bitmap with defaultColor, so
     * transparent areas of the view show that color.
     */
    private Bitmap getBitmapFromView(View view, int defaultColor) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(defaultColor);
        view.draw(canvas);
        return returnedBitmap;
    }
    /**
     * Checks run in order: a null stream, then the room not connected (5086), then a chat-only
     * room (5097), then annotation in progress (5104), then a canvas already running (5105).
     */
    private void startCanvas(EnxStream enxStream) {
        if(enxStream == null) return;
        if (!isConnected()) {
            reportEventError ("Room is not connected",5086);
            return;
        }
        if (isChatOnly) {
            reportEventError ("Room is chat only",5097);
            return;
        }
        if(startAnnotationSharing)
        {
            reportEventError("Annotations is already in progress. Please stop annotation first",5104);
        }
        if (!localCanvasStarted) {
                // annotationSharingStream must be assigned before startTakingScreenShot runs,
                // because that method starts capture from this stream's mEnxPlayerView.
                annotationSharingStream = enxStream;
                canvasStream = startTakingScreenShot();
        } else {
            reportEventError("Canvas is already in progress",5105);
        }

    }


    /**
     * Publishes an "annotation" stream. Unlike the view variant, frames are driven by screenshot
     * callbacks from annotationSharingStream's player view rather than by a timer.
     */
    private EnxStream startTakingScreenShot()
    {
        MediaConstraints constraints = new MediaConstraints();
        constraints.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation2","true"));
        constraints.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation","true"));
        constraints.optional.add(new MediaConstraints.KeyValuePair("googNoiseSuppression","true"));

        canvasMediaStream = sFactory.createLocalMediaStream("ARDAMS");
        VideoCapturer videoCapturer =new VideoCapturer() {
            @Override
            public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {

            }

            @Override
            public void startCapture(int width, int height, int framerate) {

            }

            @Override
            public void stopCapture() throws InterruptedException {

            }

            @Override
            public void changeCaptureFormat(int width, int height, int framerate) {

            }

            @Override
            public void dispose() {
            }

            @Override
            public boolean isScreencast() {
                return false;
            }
        };
        try {
            canvasSurfaceTextureHelper =  SurfaceTextureHelper.create("CaptureThread", EnxEglBased.getInstance()
                    .getEglBaseContext());
            VideoSource videoSource = sFactory.createVideoSource(videoCapturer.isScreencast());
            videoCapturer.initialize(canvasSurfaceTextureHelper,mActivity,  videoSource.getCapturerObserver());
            // The capturer does nothing with 1280x720 at 5 fps. The actual frame rate is set by
            // how fast screenshot callbacks arrive.
            videoCapturer.startCapture(1280,720,5);

            capturerObserver = videoSource.getCapturerObserver();
            VideoTrack mVideoTrack = sFactory.createVideoTrack("ARDAMSv0",videoSource);

            canvasMediaStream.addTrack(mVideoTrack);
            if (mAudio) {
                audioSource = sFactory.createAudioSource(constraints);
                AudioTrack mAudioTrack = sFactory.createAudioTrack("ARDAMSa0",
                        audioSource);
                canvasMediaStream.addTrack(mAudioTrack);
            }

            canvasStream = new EnxStream("",mData,true,false,false,true,"annotation","notify-break-recover",320,180,1280,720,mAudioMuted,mVideoMuted,null,enxSignaling,mEnxStreamObserver);
            canvasStream.setLocal(true);
            canvasStream.setMedia(canvasMediaStream);
            canvasStream.enxRoom = this;
            publishCanvas(canvasStream,"annotation");
           final EnxPlayerView enxPlayerView = new EnxPlayerView(mActivity,EnxPlayerView.ScalingType.SCALE_ASPECT_BALANCED,true);
            canvasStream.attachRenderer(enxPlayerView);
            start = System.nanoTime();
            capturerObserver.onCapturerStarted(true);
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            yuvConverter  = new YuvConverter();
            buffer = new TextureBufferImpl(300,300 , VideoFrame.TextureBuffer.Type.RGB,textures[0],new Matrix(),canvasSurfaceTextureHelper.getHandler(),yuvConverter,null);
           // Starts the capture chain. Each OnCapturedView call requests the next screenshot for
           // as long as localCanvasStarted is true.
           annotationSharingStream.mEnxPlayerView.captureScreenShot(this::OnCapturedView);
            return canvasStream;
        }catch (Exception ex) {
            mEnxUtilityManager.d(pelvania.Controller.EnxConstant.LogId,ex.getMessage());
            return null;
        }
    }

    /**
     * Draws the captured bitmap over a white bitmap of the same size, so transparent pixels become
     * white, and then pushes it as one 180-degree frame on the helper thread.
     */
    public void OnCapturedView(Bitmap bitmap)
    {
        Bitmap canvasBitmap  = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawRGB(255,255,255);
        canvas.drawBitmap(bitmap,0,0,null);
        // The texture upload and conversion must run on the helper's handler thread, where the EGL
        // context that owns the texture is current.
        canvasSurfaceTextureHelper.getHandler().post(() -> {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_NEAREST);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, canvasBitmap, 0);
            VideoFrame.I420Buffer i420Buf = yuvConverter.convert(buffer);
            long frameTime = System.nanoTime() - start;
            VideoFrame videoFrame = new VideoFrame(i420Buf, 180,frameTime);
            capturerObserver.onFrameCaptured(videoFrame);
            videoFrame.release();
        });

        // Keep capturing while the canvas is running
        if (localCanvasStarted) {
            annotationSharingStream.mEnxPlayerView.captureScreenShot(this::OnCapturedView);
        }
    }

    /**
     * Returns true only when "audio", "video" and "data" are all present and all of them are real
     * booleans. A missing key raises JSONException and yields false, and the string "true" also
     * yields false.
     */
    private boolean checkTypeValue(JSONObject jsonObject){
        try {
            Object audioObject = jsonObject.get("audio");
            Object videoObject = jsonObject.get("video");
            Object dataObject = jsonObject.get("data");

            if (audioObject instanceof Boolean && videoObject instanceof Boolean && dataObject instanceof Boolean){
                return  true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * A null token is ignored. The first token sets isSetTokenCalled and moves the state to
     * kConnecting. A repeat while the state is still kUninitialized is dropped, while tokens that
     * arrive in later states, such as during a reconnect, are passed to signaling.
     */
    protected void setToken(String token) {
        mEnxUtilityManager.d(EnxConstant.LogId, "reconnect token: " + token);
        if (token != null) {
            if(mState.equalsIgnoreCase("kUninitialized") && isSetTokenCalled == true)
            {
                return;
            }else {
                isSetTokenCalled = true;
            }
            mState = "kConnecting";
            // The stored serverAdvancedOptions are sent along with the token on every connect.
            if (enxSignaling != null) enxSignaling.connectSignaling(token,serverAdvancedOptions);
        }
    }

    /**
     * Creates a fresh publishing PeerConnection for the stream and attaches its media. It returns
     * quietly when the stream or the factory is null, and reports 5015 when audio, video and data
     * are all off.
     */
    private void doPublish(EnxStream enxStream, String action) {
        if(enxStream == null) return;
        try {
            if(sFactory == null) return;
            if(!mAudio && !mVideo && !mData) {
                reportEventError("You are publishing a stream with no audio, no video and no data", 5015);
                subscribedDone = true;
                return;
            }

            if(action.equalsIgnoreCase("publish")){
            	// Only the "publish" action marks the event state as in progress. Other actions
            	// leave eventState unchanged.
            	eventState.put("publish", "publish_in_progress");
            }
            makePcConstraints();
            // The observer receives pc_local as it is before the reassignment below: the previous
            // connection, or null on the first publish.
            pcObsPublish = new MyPcObserver(new VCXSdpObserver(enxStream,action), enxStream,true, pc_local);
            PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(mIceServers);
            // ICE candidates keep being gathered after the first set. When isForceTurn is set,
            // only relay (TURN) candidates are allowed.
            rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
            if(isForceTurn) rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.RELAY;
            pc_local = sFactory.createPeerConnection(rtcConfig, pcObsPublish);
            pc_local.addStream(enxStream.getMedia());
            enxStream.initLocal(pc_local, pcObsPublish.getSdpObserver());
            // Starts the periodic stats polling once a publisher exists.
            setPublisherResolution();

            mEnxUtilityManager.d(pelvania.Controller.EnxConstant.LogId, "Publishing Stream:");
        } catch(Exception e) {
           mEnxUtilityManager.d(pelvania.Controller.EnxConstant.LogId, "Publishing Stream: Failed" + e.getMessage());
        }
    }

    /**
     * The null check means only one stats timer is ever created, however many times a stream is
     * published. It runs at once and then every 5000 ms.
     */
    private void setPublisherResolution() {

        if (statsTimer == null) {
            statsTimer = new Timer();
            statsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer thread only hands the work to the single-thread executor, so a
                    // slow getStatsLocal call never blocks the timer.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            getStatsLocal();
                        }
                    });
                }
            }, 0, 5000);
        }
    }

    /**
     * The bandwidth is given in kbps and converted to bps. Example: 500 becomes 500000, which is
     * used for both the current and the maximum bitrate, with the minimum taken from
     * getMinBandwidth. Nothing happens before a publisher exists.
     */
    private void updateBitRate(int bandWidth) {
        if(pc_local != null) {
            bandWidth *=1000;
            pc_local.setBitrate(getMinBandwidth(), bandWidth, bandWidth);
        }
    }

    private int getMinBandwidth() {
        // The comparison ignores case. Example: "hd" or "SD" gives 120000 bps, and any other
        // quality gives 80000.
        return quality.equalsIgnoreCase("HD") || quality.equalsIgnoreCase("SD") ? 120000 : 80000;
    }

    /**
     * Sends one advanced option, "publisher-video-bw-update", with the given maximum and a minimum
     * of 0. Any exception is caught and printed, including one raised when publishedStream is
     * null.
     */
    private void notifyServerWithUserBW(int maxVideoBW) {
        try {
            JSONObject config = new JSONObject();
            config.put("id", "publisher-video-bw-update");
            config.put("streamId",publishedStream.getId() );
            config.put("max", maxVideoBW);
            config.put("min", 0);
            JSONArray serverAdvancedOption = new JSONArray();
            serverAdvancedOption.put(config);
            if (enxSignaling!=null) {
            	// isAdvancedOptions is cleared before the options are sent.
            	isAdvancedOptions = false;
                setAdvancedOptions(serverAdvancedOption,mEnxAdvancedOptionsObserver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Requires all four of maxVideoBW, minVideoBW, maxAudioBW and minAudioBW, and rejects the JSON
     * with 5113 otherwise. Only maxVideoBW is used afterwards.
     */
    protected void updateConfiguration(JSONObject configure) {
        try {
           // Set before the JSON is validated, so the flag stays true even when the configuration
           // is rejected.
           updateConfigureOption = true;
            if (configure != null) {
                if(!configure.has("maxVideoBW") || !configure.has("minVideoBW") || !configure.has("maxAudioBW") || !configure.has("minAudioBW")) {
                    reportEventError("Invalid JSON ",5113);
                    return;
                }

                String maxVideoBW = configure.getString("maxVideoBW");
                configure.getString("minVideoBW");
                configure.getString("maxAudioBW");
                configure.getString("minAudioBW");

                // With no canvas and no screen share active, the request value is ignored and the
                // user's own maximum is applied.
                if(canvasJsonObject == null && screenSharedJsonObject == null) {
                    updateBitRate(mSelfMaxBW);
                }
                else {
                    int maxVideoBWValue = Integer.parseInt(maxVideoBW);
                    // Clamps the requested value to the server maximum. Example: with a server
                    // maximum of 1200, "800" applies 800 and "1500" applies 1200.
                    if(maxVideoBWValue >= mServerMaxVideoBW) updateBitRate(mServerMaxVideoBW);
                    else updateBitRate(maxVideoBWValue);
                }
                // A non-numeric maxVideoBW throws NumberFormatException here (or at the parse
                // above), and it is caught below. In the non-canvas branch the bitrate has already
                // been applied by then.
                setServerResolution(Integer.valueOf(maxVideoBW));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /*
     * Manages the WebRTC media side of a conference room: it builds one shared PeerConnectionFactory,
     * opens one peer connection for each subscribed remote stream and a separate one for a published
     * screen-share or annotation canvas, and releases all of it on disconnect. Screen capture begins
     * with a headless fragment that receives the MediaProjection grant; then capture is started, the
     * tracks are wrapped in a local EnxStream and handed to publishCanvas. Streams are tracked in
     * concurrent maps keyed by stream id, and subscription peer connections and their observers sit in
     * hash maps keyed by the same id. eventState collects progress strings for publishing and
     * annotations. destroyAllObject tears everything down and disposes the factory last, after
     * everything that was built from it.
     */

    /**
     * The Enx Room holds information and APIs for the Enx conference and represents it.
     */

    /**
     * The renderer is detached and the view released before the media is disposed, so the view no
     * longer draws from tracks that are being freed. canvasStream is cleared only when it still
     * had media.
     */
    private void doStopCanvas() {
        if (canvasStream != null && canvasStream.mEnxPlayerView != null) {
            canvasStream.detachRenderer();
            canvasStream.mEnxPlayerView.clearImage();
            canvasStream.mEnxPlayerView.release();
            canvasStream.mEnxPlayerView = null;
        }
        if (canvasStream != null) {
            if (canvasStream.getMedia() != null) {
                canvasStream.getMedia().dispose();
                canvasStream = null;
            }
        }
        if (mCanvasAudioSource != null) {
            mCanvasAudioSource.dispose();
            mCanvasAudioSource = null;
        }
        if (mCanvasVideoCapturer != null) {
            mCanvasVideoCapturer.dispose();
        }
        mCanvasVideoCapturer = null;
        if (mCanvasVideoSource != null) {
            mCanvasVideoSource.dispose();
        }
        mCanvasVideoSource = null;
        mMediaProjectionResultCode = -1;
        mMediaProjectionResultData = null;
    }

    /**
     * Adds the bar as its own panel window, full width and content height, pinned to the top-left
     * corner; FLAG_NOT_FOCUSABLE keeps key focus with the activity underneath. The bar's onClose
     * callback is left empty.
     */
    private void createAnnotationSharingBar() {
        mEnxAnnotationSharingBar = new EnxAnnotationBar(mActivity, new EnxAnnotationBar.ScreenSharingBarListener() {
            @Override
            public void onClose() {

            }
        });
        wm = (WindowManager) mActivity
                .getSystemService(Context.WINDOW_SERVICE);

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 0;
        wm.addView(mEnxAnnotationSharingBar, params);
    }

    /**
     * The fragment has no view; it carries the screen-capture permission flow and reports to
     * screenshareListener. commit() is asynchronous, so the fragment is attached later, on the
     * main thread.
     */
    private void createScreenSharePublisher() {
        mEnxScreensharingFragment = EnxAnnotationFragment.newInstance();
        ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction().add(mEnxScreensharingFragment, "screensharing-fragment").commit();
        mEnxScreensharingFragment.setListener(screenshareListener);
    }

    /**
     * Captures at 1920x1080 and 5 fps; the capturer must be initialized with a
     * SurfaceTextureHelper and the source's capturer observer before startCapture, or frames have
     * nowhere to go.
     */
    private void startScreenSharePublisher(Intent intent, int resultCode) {
        AudioSource audioSourceWebrtc = null;
        MediaConstraints audioConstraints = new MediaConstraints();
        // These constraints turn on echo cancellation and noise suppression for the optional
        // microphone track.
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation2", "true"));
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        canvasMediaStream = sFactory.createLocalMediaStream("ARDAMS");
        // Returns null unless the grant's result code is RESULT_OK; the null then fails inside the
        // try block, and the exception is only printed, so nothing is published.
        mCanvasVideoCapturer = createScreenCapturer(intent, resultCode);
        try {
            SurfaceTextureHelper surfaceTextureHelper = SurfaceTextureHelper
                    .create("CaptureThread", EnxEglBased.getInstance().getEglBaseContext());
            mCanvasVideoSource = sFactory.createVideoSource(mCanvasVideoCapturer.isScreencast());
            mCanvasVideoCapturer.initialize(surfaceTextureHelper, mActivity, mCanvasVideoSource.getCapturerObserver());
            mCanvasVideoCapturer.startCapture(1920, 1080, 5);
            VideoTrack videoTrack = sFactory.createVideoTrack("ARDAMSv0", mCanvasVideoSource);
            canvasMediaStream.addTrack(videoTrack);

            if (mAudio) {
                audioSourceWebrtc = sFactory.createAudioSource(audioConstraints);
                mCanvasAudioSource = audioSourceWebrtc;
                AudioTrack audioTrack = sFactory.createAudioTrack("ARDAMSa0", audioSourceWebrtc);
                canvasMediaStream.addTrack(audioTrack);
            }
            canvasStream = new EnxStream("", false, true, false, true, false, "",
                    "notify-break-recover", 320, 180,
                    1920, 1080,
                    false, false, null, enxSignaling, mEnxStreamObserver);
            canvasStream.setLocal(true);
            canvasStream.setMedia(canvasMediaStream);
            canvasStream.enxRoom = this;
            // publishCanvas handles its own errors, so the next line records screenshare_started
            // even if publishing failed or returned early.
            publishCanvas(canvasStream, "screenshare");
            eventState.put("annotations", "screenshare_started");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same headless fragment as createScreenSharePublisher, tagged the same way, but it reports to
     * screenListener.
     */
    private void createScreenPublisher() {
        mEnxScreensharingFragment = EnxAnnotationFragment.newInstance();
        ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction().add(mEnxScreensharingFragment, "screensharing-fragment").commit();
        mEnxScreensharingFragment.setListener(screenListener);
    }


    /**
     * Same capture pipeline as startScreenSharePublisher, but at 1280x720 and 5 fps, with the
     * stream labelled "annotation".
     */
    private void startAnnotationShare(Intent intent, int resultCode) {
        AudioSource audioSourceWebrtc = null;
        MediaConstraints audioConstraints = new MediaConstraints();
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation2", "true"));
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        canvasMediaStream = sFactory.createLocalMediaStream("ARDAMS");
        mCanvasVideoCapturer = createScreenCapturer(intent, resultCode);
        try {
            SurfaceTextureHelper surfaceTextureHelper = SurfaceTextureHelper
                    .create("CaptureThread", EnxEglBased.getInstance().getEglBaseContext());
            mCanvasVideoSource = sFactory.createVideoSource(mCanvasVideoCapturer.isScreencast());
            mCanvasVideoCapturer.initialize(surfaceTextureHelper, mActivity, mCanvasVideoSource.getCapturerObserver());
            mCanvasVideoCapturer.startCapture(1280, 720, 5);
            VideoTrack videoTrack = sFactory.createVideoTrack("ARDAMSv0", mCanvasVideoSource);
            canvasMediaStream.addTrack(videoTrack);

            if (mAudio) {
                audioSourceWebrtc = sFactory.createAudioSource(audioConstraints);
                mCanvasAudioSource = audioSourceWebrtc;
                AudioTrack audioTrack = sFactory.createAudioTrack("ARDAMSa0", audioSourceWebrtc);
                canvasMediaStream.addTrack(audioTrack);
            }
            canvasStream = new EnxStream("", false, true, false, false, true, "annotation",
                    "notify-break-recover", 320, 180,
                    1280, 720,
                    false, false, null, enxSignaling, mEnxStreamObserver);
            canvasStream.setLocal(true);
            canvasStream.setMedia(canvasMediaStream);
            canvasStream.enxRoom = this;
            // Needs annotationSharingStream and its player view to exist; if either is null, the
            // exception is caught and printed before publishCanvas runs.
            annotationSharingStream.mEnxPlayerView.initAnnotationView();
            publishCanvas(canvasStream, "annotation");
            eventState.put("annotations", "annotations_started");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes over a separate peer connection kept in pc_local_canvas, so a camera publish and a
     * canvas publish can run side by side. Failures are only logged.
     */
    private void publishCanvas(EnxStream localStream, String from) {
        if (localStream == null) return;
        try {
            if (sFactory == null) {
                return;
            }
            // Example: with mAudio, mVideo and mData all false, error 5015 is reported,
            // subscribedDone is set, and no connection is created.
            if (!mAudio && !mVideo && !mData) {
                reportEventError("You are publishing a stream with no audio, no video and no data", 5015);
                subscribedDone = true;
                return;
            }
            // The observer is built before the next peer connection is created, so it receives the
            // previous value of pc_local_canvas, which is null on the first publish.
            pcObsPublishCanvas = new MyPcObserver(new VCXSdpObserver(localStream, from), localStream, true, pc_local_canvas);
            PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(mIceServers);
            // Publishers keep gathering candidates after the first round, which lets ICE follow
            // network changes; subscriptions gather only once.
            rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
            if (isForceTurn) {
                rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.RELAY;
            }
            pc_local_canvas = sFactory.createPeerConnection(rtcConfig, pcObsPublishCanvas);

            // Adds the whole local MediaStream; initLocal then gives the stream this connection
            // and the SDP observer so it can run the offer/answer exchange.
            pc_local_canvas.addStream(localStream.getMedia());
            localStream.initLocal(pc_local_canvas, pcObsPublishCanvas.getSdpObserver());

            mEnxUtilityManager.d(EnxConstant.LogId, "Publishing Stream:");
        } catch (Exception e) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Publishing Stream: Failed" + e.getMessage());
        }
    }

    /**
     * Works on the publishedStream field through EnxRoom.this, not on the parameter of the same
     * name, and does nothing unless an annotation observer is registered.
     */
    private void attachPublisherScreenView(EnxStream publishedStream) {
        if (mActivity != null) {
            // Views must be created and released on the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxAnnotationObserver != null) {
                        // Any earlier view is released first so that only one renderer stays
                        // attached to the stream.
                        if (EnxRoom.this.publishedStream.mEnxPlayerView != null) {
                            EnxRoom.this.publishedStream.mEnxPlayerView.release();
                            EnxRoom.this.publishedStream.mEnxPlayerView = null;
                        }
                        EnxPlayerView mEnxPlayerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_BALANCED, false);
                        mEnxPlayerView.setPlayerViewOptions(mPlayerConfiguration);
                        EnxRoom.this.publishedStream.attachRenderer(mEnxPlayerView);
                    }
                }
            });
        }
    }

    /**
     * The parameter shadows the field of the same name, so only the value passed in is checked.
     */
    private VideoCapturer createScreenCapturer(Intent intent, int mMediaProjectionResultCode) {
        if (mMediaProjectionResultCode != Activity.RESULT_OK) {
            return null;
        }
        // The projection's onStop callback is empty, so a stopped projection does not clean
        // anything up here.
        return new ScreenCapturerAndroid(
                intent, new MediaProjection.Callback() {
            @Override
            public void onStop() {
            }
        });
    }

    /**
     * Only a local stream that has media goes on to the peer-connection steps; any other stream is
     * just dropped from mLocalStream.
     */
    private void doUnpublish(EnxStream localStream) {
        if (!(localStream != null && localStream.isLocal() && (localStream.getMedia() != null))) {
            mLocalStream.remove(localStream.getId());
            return;
        }
        mEnxUtilityManager.d(EnxConstant.LogId, "local stream iceconnection : " + localStream.pc.iceConnectionState());
        // Only the CONNECTED, DISCONNECTED, FAILED and CHECKING states go on. Example: a
        // connection in NEW, COMPLETED or CLOSED returns here, and the stream stays in
        // mLocalStream.
        if ((localStream.pc.iceConnectionState() != PeerConnection.IceConnectionState.CONNECTED && localStream.pc.iceConnectionState() != PeerConnection.IceConnectionState.DISCONNECTED
                && localStream.pc.iceConnectionState() != PeerConnection.IceConnectionState.FAILED && localStream.pc.iceConnectionState() != PeerConnection.IceConnectionState.CHECKING)) {
            return;
        }
        try {
            // Screen and canvas streams do not change the publish event state; only an ordinary
            // published stream marks unpublish_in_progress.
            if(!localStream.hasCanvas() && !localStream.hasScreen())
                eventState.put("publish", "unpublish_in_progress");
            localStream.pc.removeStream(localStream.getMedia());
            streamRemoved(localStream, false);
            mEnxUtilityManager.d(EnxConstant.LogId, "Unpublish Successfully");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs even when removal threw, because the try block catches the exception.
        mLocalStream.remove(localStream.getId());
    }

    /**
     * Tears down media, views, receivers, windows, the socket and logging, then reports the
     * disconnect; errorType only reaches triggerDisconnect, which is used for the main room.
     */
    private void destroyAllObject(int errorType) {
        if (mRemoteStream != null) {
            for (Map.Entry<String, EnxStream> entry : mRemoteStream.entrySet()) {
                EnxStream enxStream1 = entry.getValue();
                if (enxStream1.mEnxPlayerView != null) {
                    enxStream1.detachRenderer();
                    enxStream1.mEnxPlayerView.release();
                    enxStream1.mEnxPlayerView = null;
                }
            }
        }
        // The voice recorder is stopped before the sources that feed the media are disposed.
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
        // close player view
        if (publishedStream != null && publishedStream.mEnxPlayerView != null) {
            publishedStream.detachRenderer();
            publishedStream.mEnxPlayerView.release();
            publishedStream.mEnxPlayerView = null;
        }
        if (publishedStream != null && publishedStream.getMedia() != null) {
            publishedStream.getMedia().dispose();
        }
        if (canvasStream != null && canvasStream.mEnxPlayerView != null) {
            canvasStream.detachRenderer();
            canvasStream.mEnxPlayerView.clearImage();
            canvasStream.mEnxPlayerView.release();
            canvasStream.mEnxPlayerView = null;
        }
        mEnxUtilityManager.d(EnxConstant.LogId, "Closing audio source.");
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
        mEnxUtilityManager.d(EnxConstant.LogId, "Stopping capture.");
        if (mVideoCapturer != null) {
            mVideoCapturer.dispose();
        }
        mVideoCapturer = null;
        if (mCanvasVideoCapturer != null) {
            mCanvasVideoCapturer.dispose();
        }
        mCanvasVideoCapturer = null;
        // The lifecycle observer is removed only for the main room.
        // Posted to the main thread, which the lifecycle library requires; teardown runs on
        // worker and timer threads.
        if (!isBreakoutRoom && mEnxAppLifecycleObserver != null)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ProcessLifecycleOwner.get().getLifecycle().removeObserver(mEnxAppLifecycleObserver);
                }
            });
        mEnxUtilityManager.d(EnxConstant.LogId, "Stopping video source.");
        if (mVideoSource != null && !mVideoStopped) {
            mVideoSource.dispose();
        }
        mVideoSource = null;
        options = null;
        mEnxUtilityManager.d(EnxConstant.LogId, "kEventState removing ");
        stasEnable = false;

        // The battery receiver is unregistered only when the advanced options observer, the
        // receiver and the activity are all still present.
        if (mEnxAdvancedOptionsObserver != null && mEnxBatteryLevelReceiver != null && mActivity != null) {
            mActivity.unregisterReceiver(mEnxBatteryLevelReceiver);
        }

        if (mEnxAnnotationSharingBar != null) {
            wm.removeView(mEnxAnnotationSharingBar);
            mEnxAnnotationSharingBar = null;
        }
        if (fileShare != null) {
            fileShare.removeFragment();
            fileShare = null;
        }
        mEnxUtilityManager.d(EnxConstant.LogId, "Socket closing ");
        if (enxSignaling != null) {
            enxSignaling.closeSocket();
            enxSignaling = null;
        }
        // For the main room only, the log file is closed, the buffered log entries are cleared
        // (removeAll on the list itself), and the logger token is dropped.
        if (!isBreakoutRoom && mEnxUtilityManager != null) {
            mEnxUtilityManager.closeFile();
            mEnxUtilityManager.bufferStore.removeAll(mEnxUtilityManager.bufferStore);
            mEnxUtilityManager.setEventLoggerToken(null);
        }
        stopFacialExpression();
        // A breakout room marks itself disconnected and reports it unless roomError is set; the
        // main room reports through triggerDisconnect with errorType.
        if(isBreakoutRoom){
            if(!roomError) {
                enxBreakoutRoom.isConnected = false;
                breakoutRoomDisconnected();
            }
        }else{
            triggerDisconnect(errorType);
        }
        mEnxUtilityManager.d(EnxConstant.LogId, "disposing factory ");
        // The factory goes last, after every source, capturer and stream created from it has been
        // disposed.
        if (sFactory != null) {
            sFactory.dispose();
        }
        sFactory = null;
        // After the main room closes, a breakout room that is still connected is told its parent
        // room has disconnected.
        if(!isBreakoutRoom && enxBreakoutRoom!=null && enxBreakoutRoom.isConnected){
            enxBreakoutRoom.parentsRoomDisconnected();
        }
    }

    /**
     * Drops every listener and the activity; after this, attachPublisherScreenView finds no
     * activity and does nothing.
     */
    private void destroyAllObservers() {
        mEnxRoomObserver = null;
        mEnxStreamObserver = null;
        mEnxRecordingObserver = null;
        mEnxChairControlObserver = null;
        mEnxLogsObserver = null;
        mEnxMuteRoomObserver = null;
        mEnxScreenShareObserver = null;
        mEnxTalkerObserver = null;
        mEnxBandwidthObserver = null;
        mEnxStatsObserver = null;
        mEnxNetworkObserver = null;
        mEnxReconnectObserver = null;
        mEnxBatteryLevelReceiver = null;
        mEnxAdvancedOptionsObserver = null;
        mEnxCanvasObserver = null;

        mActivity = null;
    }

    // private methods related to peerconnection and events
    private void streamRemoved(EnxStream stream, boolean myevent) {
        // Passes myevent unchanged to destroy, which does the actual cleanup.
        destroy(stream, myevent);
    }

    /**
     * PeerConnectionFactory.initialize must run before the builder. A networkIgnoreMask of 0
     * ignores no adapter type, and the network monitor is turned off.
     */
    private void initPeerFactory() {
        options = new PeerConnectionFactory.Options();
        options.networkIgnoreMask = 0;
        options.disableNetworkMonitor = true;
        // The field-trial string is passed to initialize as it stands.
        String fieldTrials = "WebRTC-IntelVP8/Enabled/"
                + "VideoFrameEmit/Enabled/";
        PeerConnectionFactory.initialize(
                PeerConnectionFactory.InitializationOptions.builder(mActivity.getApplicationContext())
                        .setFieldTrials(fieldTrials)
                        .createInitializationOptions()
        );
        // Encoder and decoder share the single EGL context, so hardware codecs can use the same
        // textures as the renderers; the two true flags enable the Intel VP8 encoder and H.264
        // High profile.
        DefaultVideoEncoderFactory defaultVideoEncoderFactory = new DefaultVideoEncoderFactory(EnxEglBased.getInstance().getEglBaseContext(), true, true);
        DefaultVideoDecoderFactory defaultVideoDecoderFactory = new DefaultVideoDecoderFactory(EnxEglBased.getInstance().getEglBaseContext());
        sFactory = PeerConnectionFactory.builder()
                .setVideoEncoderFactory(defaultVideoEncoderFactory)
                .setVideoDecoderFactory(defaultVideoDecoderFactory)
                .setOptions(options)
                .createPeerConnectionFactory();
    }

    /**
     * To Subscribe a stream
     * @param enxStream:   An #Enxstream class object that represents the stream to subscribe.
     * @param from:        An String passed on to the SDP observer of the subscription.
     */
    private void doSubscribe(EnxStream enxStream, String from) {
        try {
            // Local streams are never subscribed; publishing handles them.
            if (enxStream.isLocal()) {
                mEnxUtilityManager.d(EnxConstant.LogId, "doSubscribe: Its a local stream");
                return;
            }
            // The first subscription creates the factory, so later subscriptions reuse it.
            if (sFactory == null) {
                initPeerFactory();
            }
            // A stream that already has media is just passed on for rendering, with no second peer
            // connection.
            if (enxStream.getMedia() != null) {
                mEnxUtilityManager.d(EnxConstant.LogId, "doSubscribe: media available in stream and going for rendering");
                triggerMediaAvailable(enxStream);
                return;
            }

            MyPcObserver pcObserver = new MyPcObserver(new VCXSdpObserver(enxStream, from), enxStream, false, null);
            // The observer is stored before the connection exists, so if createPeerConnection
            // throws, the observer map keeps an entry that has no matching connection.
            pcObserverHashMap.put(enxStream.getId().trim(), pcObserver);
            PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(mIceServers);
            // Remote streams gather candidates only once, unlike the continual gathering used for
            // publishing.
            rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE;
            if (isForceTurn) {
                rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.RELAY;
            }
            PeerConnection pcc = sFactory.createPeerConnection(rtcConfig, pcObserver);
            // initRemote gives the stream its connection and SDP observer, which start the
            // receive-side negotiation.
            enxStream.initRemote(pcc, pcObserver.getSdpObserver());
            peerConnectionHashMap.put(enxStream.getId(), pcc);
            mEnxUtilityManager.d(EnxConstant.LogId, "Subscribing to " + enxStream.getId() + " : " + peerConnectionHashMap.size() );
        } catch (Exception ex) {
            // Failures are only logged; the caller is not told that the subscription failed.
            mEnxUtilityManager.e(EnxConstant.LogId, "Stream " + enxStream.getId() + " failed " + ex.getMessage());
        }
    }

    /*
     * Runs one conferencing room on the client side. It sends data messages over signaling, adapts
     * local video resolution from encoder bitrate stats, and lays remote video out in a grid. It also
     * tears down peer connections when streams go away, unpublishes and unsubscribes through signaling
     * acks, and replays room state after a reconnect. A one-second network watchdog, wake lock
     * handling and capture start and stop round it out. Signaling acks, timer threads, a single-thread
     * executor and the UI thread all share eventState, the two stream maps and publishedStream.
     * subscribeAllStream registers every entry of streams, and each attachRenderer call counts one up;
     * post-join work runs only when the count reaches streams.length().
     */

    /**
     * Acts as the signaling observer for its room, so the fields below are read and written from
     * socket callbacks as well as from the app.
     */

    /**
     * This api would be used to send Data to particular Client in a Room.
     *
     * @param msg       The Data which you want to Send.
     * @param broadcast If set to false, Pass the ClientIds also.
     * @param clients   if Broadcast is set to false, pass the list of client Ids.
     */
    protected void sendFileData(JSONObject msg, boolean broadcast, List<String> clients) {
        // Sending needs a connected room; otherwise error 5086 is reported and nothing is sent.
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086);
            return;
        }
        try {
            // Envelope sent as a private message: broadcast flag, the caller's msg, the type
            // "data-internal-in" and, for targeted sends, a clients array.
            JSONObject message = new JSONObject();
            message.put("broadcast", broadcast);
            message.put("msg", msg);
            message.put("type", "data-internal-in");
            if (!broadcast) {
                // A targeted send copies the ids in order, so clients ["a","b"] becomes the JSON
                // array ["a","b"].
                if (clients != null && clients.size() > 0) {
                    JSONArray arr = new JSONArray();
                    for (int i = 0; i < clients.size(); i++) {
                        arr.put(clients.get(i));
                    }
                    message.put("clients", arr);
                } else {
                    // With a null or empty list, error 1155 goes to the observer and the send
                    // stops; with no observer set, the message goes out without a clients key.
                    if (mEnxRoomObserver != null) {
                        JSONObject obj = getCustomJsonObject("clients undefined", 1155);
                        mEnxRoomObserver.onEventError(obj);
                        return;
                    }
                }
            }
            if (enxSignaling != null) {
                enxSignaling.sendPrivateMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    checking the stats report for current stream
    */
    private void getStatsLocal() {
        if (pc_local == null) {
            return;
        }
        // Stats arrive asynchronously on a WebRTC callback thread, so the resolution changes below
        // happen off the caller's thread.
        pc_local.getStats(new StatsObserver() {
            @Override
            public void onComplete(StatsReport[] statsReports) {
                // Adaptation is off while mSelfMaxBW is zero.
                if (mSelfMaxBW == 0) {
                    return;
                }
                for (StatsReport report : statsReports) {
                    // Only the "bweforvideo" report is read; the other reports are ignored.
                    if (report.id.equals("bweforvideo")) {
                        Map<String, String> reportMap = getReportMap(report);
                        String bitrate = reportMap.get("googActualEncBitrate");
                        // The encoder bitrate is reported in bit/s, so "250000" becomes 250
                        // kbit/s.
                        statsbitrate = Integer.valueOf(bitrate) / 1000;
                        // Under 100 kbit/s the output drops to 80x45 at 10 fps; from 350 to 400
                        // kbit/s inclusive it is held at 480x360 at 20 fps; any other rate falls
                        // through to setServerResolution.
                        if (statsbitrate < 100) {
                            publishedStream.mMaxWidth = 80;
                            publishedStream.mMaxHeight = 45;
                            if (mVideoSource != null) {
                                mVideoSource.adaptOutputFormat(80, 45, 10);
                            }
                        } else if (statsbitrate >= 350 && statsbitrate <= 400) {
                            publishedStream.mMaxWidth = 480;
                            publishedStream.mMaxHeight = 360;
                            if (mVideoSource != null) {
                                mVideoSource.adaptOutputFormat(480, 360, 20);
                            }
                        } else {
                            if (mSelfMaxBW == 0) {
                                if (statsbitrate < mServerMaxVideoBW) {
                                    setServerResolution(statsbitrate);
                                }
                            } else {
                                // With mSelfMaxBW 800, a rate of 500 calls
                                // setServerResolution(500), while 900 leaves the resolution
                                // unchanged.
                                if (statsbitrate < mSelfMaxBW) {
                                    setServerResolution(statsbitrate);
                                }
                            }
                        }
                    }
                }
            }
        }, null);
    }

    /*
    Multiple canvas rendering the recycler view with respect to the stream count
    */

    private RecyclerView handleView(List<EnxStream> mRemoteStream) {
        // Picks tile size and column count from the stream count; the defaults are a full-screen
        // tile and 2 columns.
        int heightRes = mScreenHeight;
        int widthRes = mScreenWidth;
        int columnCount = 2;
        // The first stream's view is always the highlighted one, with padding and the selected
        // background.
        if (mRemoteStream.size() > 0 && mRemoteStream.get(0).mEnxPlayerView != null) {
            mRemoteStream.get(0).mEnxPlayerView.setPadding(5, 5, 5, 5);
            mRemoteStream.get(0).mEnxPlayerView.setSelectedColorBackground();
        }
        // 1 to 3 streams stack in one column at full, half or third height; 4 uses half height,
        // full width and 2 columns; on a 1080x1920 screen that gives 1080x960 tiles. 5 or 6 use
        // third height and half width; 7 uses quarter height; 0 or 8 and more fall back to one
        // full-screen column.
        if (mRemoteStream.size() == 1) {
            heightRes = mScreenHeight;
            widthRes = mScreenWidth;
            columnCount = 1;
        } else if (mRemoteStream.size() == 2) {
            heightRes = mScreenHeight / 2;
            widthRes = mScreenWidth;
            columnCount = 1;
        } else if (mRemoteStream.size() == 3) {
            heightRes = mScreenHeight / 3;
            widthRes = mScreenWidth;
            columnCount = 1;
        } else if (mRemoteStream.size() == 4) {
            heightRes = mScreenHeight / 2;
            widthRes = mScreenWidth;
        } else if (mRemoteStream.size() == 5 || mRemoteStream.size() == 6) {
            heightRes = mScreenHeight / 3;
            widthRes = mScreenWidth / 2;

        } else if (mRemoteStream.size() == 7) {
            heightRes = mScreenHeight / 4;
            widthRes = mScreenWidth / 2;
        } else {
            columnCount = 1;
        }

        // A new adapter and layout manager replace the old ones on every call; since this touches
        // views, callers must be on the UI thread.
        mEnxRecyclerViewAdapter = new EnxRecyclerViewAdapter(mActivity, mRemoteStream, heightRes, widthRes);
        mGridLayoutManager = new GridLayoutManager(mActivity, columnCount, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mEnxRecyclerViewAdapter);
        return mRecyclerView;
    }

    /*
                closing the peerconnection and stop the renderer with respect to the stream
    */
    private void destroy(EnxStream stream, boolean local) {
        // Any failure during teardown is printed and swallowed, so callers cannot tell whether
        // cleanup finished.
        try {
            mEnxUtilityManager.d(EnxConstant.LogId, "stream removed before destroy :" + stream.getId()+" : "+peerConnectionHashMap.size());
            mEnxUtilityManager.d(EnxConstant.LogId, "stream removed in destroy duringautoboxing:" + stream);
            if (stream == null) {
                return;
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "stream removed checking stream:" + stream.pc);
            if (stream.pc != null) {
                mEnxUtilityManager.d(EnxConstant.LogId, "stream " + stream.getId() + " checking iceConnectionState " + stream.pc.iceConnectionState());
                // Both branches remove the stream and close and clear its peer connection; only
                // the branch for connected, completed, new or checking states also disposes it,
                // and only in group mode for a stream without canvas.
                if (stream.pc.iceConnectionState() != PeerConnection.IceConnectionState.CONNECTED && stream.pc.iceConnectionState() != PeerConnection.IceConnectionState.COMPLETED && stream.pc.iceConnectionState() != PeerConnection.IceConnectionState.NEW && stream.pc.iceConnectionState() != PeerConnection.IceConnectionState.CHECKING) {
                    removeStream(stream);
                    stream.pc.close();
                    stream.pc = null;
                    mEnxUtilityManager.d(EnxConstant.LogId, "stream " + stream.getId() + " peerconnection closed");
                } else {
                    removeStream(stream);
                    stream.pc.close();
                    if (getMode().equalsIgnoreCase("group")&&!stream.hasCanvas()){
                        try {
                            stream.pc.dispose();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    stream.pc = null;
                    mEnxUtilityManager.d(EnxConstant.LogId, "stream " + stream.getId() + " peerconnection closed");
                }
            }

            // onDestroyed runs when there is no reconnect state or it equals "reconnect"; during
            // "reconnect_in_progress" it is skipped, so the stream object stays usable for the
            // reconnect.
            if (eventState.has("reconnect")) {
                if (eventState.getString("reconnect").equalsIgnoreCase("reconnect")) {
                    stream.onDestroyed();
                }
            } else {
                stream.onDestroyed();
            }
            // A local stream is also unpublished when the caller asked for it; status true makes
            // the ack update state and notify the observer.
            if (stream.isLocal() && local) {
                unPublishStream(stream, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
        this method would be used to unPublished the stream
      */
    private void unPublishStream(final EnxStream stream, final boolean status) {
        if (enxSignaling != null) {
            // The ack's arguments are not read, so every ack counts as done.
            enxSignaling.unpublishStream("unpublish", stream.getId(), new Ack() {
                @Override
                public void call(Object... objects) {
                    try {
                        // With status false only the unpublish message is sent; no state changes
                        // and no callback follow.
                        if (status) {
                            // Canvas and screen-share streams leave the publish state alone and
                            // get no onUnPublishedStream callback; only the main stream resets
                            // "publish" and isPublish.
                            if (!stream.hasCanvas() && !stream.hasScreen()) {
                                eventState.put("publish", "publish");
                                isPublish = false;
                            }
                            // The ack comes on a socket thread, so the observer callback is posted
                            // to the UI thread.
                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!stream.hasCanvas() && !stream.hasScreen()) {
                                            if (mEnxRoomObserver != null) {
                                                mEnxRoomObserver.onUnPublishedStream(stream);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /*
      This API would be used to stop the stream and remove the renderer with respect to the stream
     */
    private void disable(final EnxStream stream) {
        // Local streams are never unsubscribed here.
        if (stream.isLocal()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (enxSignaling != null) {
                    // Both ack paths mark the stream's unsubscribe and subscribe states and fire
                    // triggerUnSubscribedStream; a null first argument also logs an
                    // unsubscribe-failed event.
                    enxSignaling.sendMessageSocket("unsubscribe", stream.getId(), new io.socket.client.Ack() {
                        @Override
                        public void call(Object... args) {
                            try {
                                if (args[0] != null) {
                                    // This needs the "unsubscribe" and "subscribe" objects to
                                    // exist in eventState; if either is missing the exception is
                                    // printed and no unsubscribed event fires.
                                    eventState.getJSONObject("unsubscribe").put(stream.getId(), "unsubscribe");
                                    eventState.getJSONObject("subscribe").put(stream.getId(), "subscribe");
                                    triggerUnSubscribedStream(stream);
                                } else {
                                    eventState.getJSONObject("unsubscribe").put(stream.getId(), "unsubscribe");
                                    eventState.getJSONObject("subscribe").put(stream.getId(), "subscribe");
                                    triggerUnSubscribedStream(stream);
                                    reportErrorEventLogs("0000", "event_stream_unsubscribe_failed", "UnSubscribed Failed for Stream ID " + stream.getId());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The peer connection is closed and disposed right after the message is sent,
                    // without waiting for the ack.
                    stream.pc.close();
                    stream.pc.dispose();
                    stream.onDisable();
                    mEnxUtilityManager.d(EnxConstant.LogId, "Unsubscribe Stream Successfully");
                }
            }
        });
    }

    private void attachRenderer(EnxStream enxStream) {
        // Counts one more attached stream before the subscribed event fires, so the last stream of
        // streams is the one that triggers the post-join work below.
        this.attachRendererIndex = this.attachRendererIndex + 1;
        triggerSubscribedStream(enxStream);
        // Runs only when active talker is on and every stream in streams has been attached; with 3
        // streams the third call resets the count and runs it.
        if (activeTalker && this.attachRendererIndex == streams.length()) {
            this.attachRendererIndex = 0;
            parseActiveTalkerList();
            boolean isBlueTooth = false;
            // Audio goes to Bluetooth if any listed device matches that name, otherwise to the
            // earpiece.
            List<String> arrayList = getDevices();
            for (int k = 0; k < arrayList.size(); k++) {
                if (arrayList.get(k).equalsIgnoreCase(EnxUtilityManager.AudioDevice.BLUETOOTH.name())) {
                    isBlueTooth = true;
                    switchMediaDevice(EnxUtilityManager.AudioDevice.BLUETOOTH.name());
                    break;
                }
            }
            if (!isBlueTooth) {
                switchMediaDevice(EnxUtilityManager.AudioDevice.EARPIECE.name());
            }
            // Canvas and screen-share start events saved earlier are fired again once all
            // renderers are in place.
            if (canvasJsonObject != null) {
                triggerCanvasStarted(canvasJsonObject);
            }
            if (screenSharedJsonObject != null) {
                triggerScreenSharedStart(screenSharedJsonObject);
            }
            try {
                // After a reconnect, room settings are restored first, and only then is the state
                // moved from "reconnect_in_progress" to "reconnect".
                if (eventState.has("reconnect") && eventState.getString("reconnect").equalsIgnoreCase("reconnect_in_progress")) {
                    reconnectStateMaintain();
                    eventState.put("reconnect", "reconnect");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void reconnectStateMaintain() {
        try {

            // Audio-only rooms send the talker count again as all audio and zero video, and call
            // muteSelfVideoForAudioOnly(false) unless the user has muted their own video.
            if (isAudioOnlyRoom) {
                videoTalkerCount = 0;
                audioTalkerCount = talkerCountByUser;
                enxSignaling.setTalkerCount(talkerCountByUser, audioTalkerCount, videoTalkerCount, true);
                if (!publishedStream.muteSelfVideo){
                    publishedStream.muteSelfVideoForAudioOnly(false);
                }
            }
            // A talker count the user set before is applied again.
            if (isSetTalkerCheck) {
                setTalkerCount(talkerCountByUser);
            }
            // The saved video quality is sent again for every remote stream except those with id
            // "11" or "21".
            if (mVideoQuality != null && mVideoQuality.length() != 0) {
                for (Map.Entry<String, EnxStream> entry : getRemoteStreams().entrySet()) {
                    String streamId = entry.getValue().getId();
                    if (!streamId.equalsIgnoreCase("11") && !streamId.equalsIgnoreCase("21")) {
                        if (enxSignaling != null) {
                            enxSignaling.setVideoQuality(mVideoQuality, streamId);
                        }
                    }
                }
            }
            // A pending floor request is set back to "requestfloor", so it is no longer marked as
            // already requested.
            if (eventState.has("requestfloor") && eventState.getString("requestfloor").equalsIgnoreCase("requestedfloor")) {
                eventState.put("requestfloor", "requestfloor");
            }
            // Stats that were subscribed are enabled again: group mode uses the published stream's
            // id, other modes use "localstream".
            if (eventState.has("subscribe_stats") && eventState.getString("subscribe_stats").equalsIgnoreCase("subscribed_stats")) {
                if (getMode().equalsIgnoreCase("group")) {
                    enxSignaling.enableStats(publishedStream.getId(), stasEnable);
                } else {
                    enxSignaling.enableStats("localstream", stasEnable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards a device change as a type-4 device notification carrying the selected device.
     */
    private void onmEnxUtilityManagerDevicesChanged(EnxUtilityManager.AudioDevice device, Set<EnxUtilityManager.AudioDevice> availableDevices) {
        mEnxUtilityManager.d(EnxConstant.LogId, "onmEnxUtilityManagerDevicesChanged: " + availableDevices + ", " + "selected: " + device);
        triggerNotifyDeviceUpdate(4, device, null);
    }

    private void handleNetworkTimer(final String networkType) {
        // Starts only when the network is "unknown" and no watchdog is running; it ticks every
        // 1000 ms, with the first tick right away.
        if (networkType.equalsIgnoreCase("unknown") && networkTimer == null) {
            networkTimer = new Timer();
            networkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // A finished reconnect stops the watchdog without raising any error.
                        if (eventState != null && eventState.has("reconnect") && eventState.getString("reconnect").equalsIgnoreCase("reconnect")) {
                            timeCount = 0;
                            networkTimer.cancel();
                            networkTimer = null;
                            mEnxUtilityManager.d(EnxConstant.LogId, "handleReconnect isReconnected true");
                        } else {
                            // timeCount goes up by one per tick, so when it reaches userTime,
                            // about 45 seconds later, with the network still unknown, the room
                            // reports connection lost and error 1161.
                            if (timeCount == userTime && currentNetwork.equalsIgnoreCase("unknown")) {
                                mEnxUtilityManager.d(EnxConstant.LogId, "handleReconnect timeCount " + timeCount + " " + currentNetwork);
                                timeCount = 0;
                                networkTimer.cancel();
                                networkTimer = null;
                                onConnectionLostInRoom();
                                JSONObject obj = getCustomJsonObject("Network connection lost", 1161);
                                onRoomErrorInRoom(obj, 0);
                                return;
                            } else if (!currentNetwork.equalsIgnoreCase("unknown")) {
                                mEnxUtilityManager.d(EnxConstant.LogId, "handleReconnect currentNetwork " + currentNetwork);
                                timeCount = 0;
                                networkTimer.cancel();
                                networkTimer = null;
                                onReconnect("NetworkConnectionChanged", "room error");
                            }
                            timeCount++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 0, 1000);
        }
    }

    private void subscribeAllStream() {
        // Chat-only rooms never build remote streams.
        if (!isChatOnly){
        if (streams != null) {
            for (int i = 0; i < streams.length(); i++) {
                try {
                    JSONObject stream = streams.getJSONObject(i);
                    // Each entry is parsed on its own, so a bad entry or one without an id is
                    // skipped without stopping the loop.
                    EnxStream enxStream = EnxStream.parseJson(stream, enxSignaling, mEnxStreamObserver);
                    if (enxStream.getId() != null) {
                        enxStream.setLocal(false);
                        enxStream.enxRoom = this;
                        enxStream.setRemoteStreamJsonObject(stream);
                        // Stored under its id, so a repeated id replaces the earlier stream before
                        // the added event fires.
                        mRemoteStream.put(enxStream.getId(), enxStream);
                        triggerStreamAdded(enxStream);
                        mEnxUtilityManager.d(EnxConstant.LogId, "triggerStreamAdded :");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            mEnxUtilityManager.d(EnxConstant.LogId, "subscribeAllStream failed:");
        }}
    }

    /**
     * On near, the wake lock is held; if the proximity feature is on and the user has not muted
     * video, video is muted.
     */
    protected void onSensorNearState() {
        try {
            if (!wl.isHeld()) {
                wl.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (proximitySensor) {
            if (!isVideoMute) {
                requestToMuteVideo(true);
            }
        }
    }

    /**
     * On far, the lock is released and video is unmuted, under the same conditions as on near.
     */
    protected void onSensorFarState() {
        try {
            if (wl.isHeld()) {
                wl.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (proximitySensor) {
            if (!isVideoMute) {
                requestToMuteVideo(false);
            }
        }
    }

    /**
     * Audio-only rooms skip capture; the media needs at least one video track, since track 0 is
     * enabled before the capturer restarts 100 ms later on the main looper.
     */
    protected void startCapture() {
        if (!isAudioOnlyRoom) {
            if (publishedStream != null && publishedStream.getMedia() != null) {
                publishedStream.getMedia().videoTracks.get(0).setEnabled(true);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mVideoCapturer != null) {
                                mVideoCapturer.startCapture(mMaxWidthSupported, mMaxHeightSupported, mFrameRate);
                            }
                            // Publisher resolution is applied again after capture restarts, so it
                            // matches the current settings.
                            setPublisherResolution();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
            }
        }
    }

    /**
     * Mirrors startCapture: the track is disabled at once, and after 100 ms the stats timer and
     * capturer are stopped.
     */
    protected void stopCapture() {
        if (!isAudioOnlyRoom) {
            if (publishedStream != null && publishedStream.getMedia() != null) {
                publishedStream.getMedia().videoTracks.get(0).setEnabled(false);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mVideoCapturer != null) {
                                stopLocalStas();
                            }
                            mVideoCapturer.stopCapture();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
            }
        }
    }

    /**
     * Can be called more than once; later calls find the timer null and do nothing.
     */
    private void stopLocalStas() {
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
    }

    /**
     * Drops every local stream that has media: lMS is detached from its peer connection, the
     * stream is removed and the recorder is stopped.
     */
    private void releaseFloor() {
        try {
            for (String key : ((AbstractMap<String, EnxStream>) mLocalStream).keySet()) {
                EnxStream tempEnx = mLocalStream.get(key);
                if (tempEnx != null) {
                    if (tempEnx.isLocal() && tempEnx.getMedia() != null) {
                        if (tempEnx.pc != null) {
                            tempEnx.pc.removeStream(lMS);
                        }
                        streamRemoved(tempEnx, true);
                        if (recorder != null) {
                            recorder.stop();
                        }
                    }
                }
            }
            // The published stream is kept but reset, with lMS as its media and an empty id, and
            // the local map ends empty.
            publishedStream.setMedia(lMS);
            publishedStream.setId("");
            mLocalStream.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Manages a room's published and remote media streams over the signaling connection, keeping local
     * and remote EnxStream maps keyed by stream id. Requested video limits are clamped by resolution
     * range and quality, adapted for bandwidth, then pushed to both the published stream and the
     * VideoSource. Info and error events reach the room observer on the UI thread of mActivity. Timers
     * delay publish and subscribe log emission by five seconds so WebRTC stats can name the active
     * candidate pair, and another feeds snapshots of the published view to a facial-expression
     * fragment. Room state, subscription preferences and file transfers are held as JSON that the
     * helpers read and rewrite.
     */

    /**
     * Fields here are written from timer threads, stats callbacks and the UI thread, so every method
     * below shares one mutable instance.
     */

    /**
     * tempLocalStream is the same map as mLocalStream, not a copy. The local entry whose id
     * matches the canvas stream, ignoring case, is reported removed, then canvasMediaStream is put
     * back on the canvas stream and its id cleared so a later canvas publish starts fresh.
     * Removing during the key loop works because ConcurrentHashMap iterators never throw
     * ConcurrentModificationException.
     */
    protected void unPublishCanvas() {
        try {
            ConcurrentHashMap<String, EnxStream> tempLocalStream = mLocalStream;
            for (String streamId : tempLocalStream.keySet()) {
                if (streamId.equalsIgnoreCase(canvasStream.getId())) {
                    EnxStream tempStream = tempLocalStream.get(streamId);
                    if (tempStream != null && tempStream.isLocal() && tempStream.getMedia() != null) {
                        streamRemoved(tempStream, true);
                        canvasStream.setMedia(canvasMediaStream);
                        canvasStream.setId("");
                        mLocalStream.remove(streamId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remembers which client the latest floor action targeted, then hands the action to signaling.
     */
    private void processFloorRequest(String action, String clientId) {
        processClientId = clientId;
        enxSignaling.processFloorRequest(action, clientId);
    }

    /**
     * Generic error payload: msg holds the text and result is the string "0", unlike
     * getInfoJsonObject, which stores a numeric code under result.
     */
    private JSONObject getJsonObject(String errorString) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", errorString);
            jsonObject.put("result", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Payload for onEventError: the code goes under errorCode, not result.
     */
    private JSONObject getCustomJsonObject(String errorString, int errorCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", errorString);
            jsonObject.put("errorCode", errorCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Payload for onEventInfo: the text goes under msg and the code under result as a number.
     */
    private JSONObject getInfoJsonObject(String errorString, int errorCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", errorString);
            jsonObject.put("result", errorCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Five seconds after the call, reads the local peer connection stats so the publish log
     * carries the active candidate pair addresses and codecs. If enxSignaling is null at that
     * point the timer is kept, not cancelled.
     */
    private void sendPublishLogs() {
        if (publishTimer != null) {
            publishTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    pc_local.getStats(new StatsObserver() {
                        @Override
                        public void onComplete(StatsReport[] statsReports) {
                            parseStatReports(statsReports);
                            if (enxSignaling != null) {
                                enxSignaling.socketEnxLogEmit(EnxLogParser.clientStreamPublishSuccess(EnxRoom.this, sendNegotiatedCodec(), googRemoteAddress, googLocalAddress, externalIp));
                                // Cancelling and nulling makes this one shot; later calls do
                                // nothing until a new Timer is assigned.
                                publishTimer.cancel();
                                publishTimer = null;
                            }
                        }
                    }, null);
                }
            }, 5000);
        }
    }

    /**
     * Same five-second delay as the publish log, but per subscribed peer connection. The shared
     * timer stays alive for further subscriptions and is cancelled only when isSubscribedDone is
     * true.
     */
    private void sendSubscribeLogs(final PeerConnection peerConnection, final String streamId, final boolean isSubscribedDone) {
        if (subscribeTimer != null) {
            subscribeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // A peer connection torn down before the delay ends produces no log.
                    if (peerConnection == null) return;
                    peerConnection.getStats(new StatsObserver() {
                        @Override
                        public void onComplete(StatsReport[] statsReports) {
                            parseStatReports(statsReports);
                            if (enxSignaling != null) {
                                enxSignaling.socketEnxLogEmit(EnxLogParser.clientStreamSubscribeSuccess(EnxRoom.this, streamId, sendNegotiatedCodec(), googRemoteAddress, googLocalAddress, externalIp));
                                if (subscribeTimer != null) {
                                    if(isSubscribedDone){
                                        subscribeTimer.cancel();
                                        subscribeTimer = null;
                                    }
                                }
                            }
                        }
                    }, null);
                }
            }, 5000);
        }
    }

    /**
     * Flattens a report's values into a name-to-value map; a repeated name keeps its last value.
     */
    private Map<String, String> getReportMap(StatsReport report) {
        Map<String, String> reportMap = new HashMap<>();
        for (StatsReport.Value value : report.values) {
            String name = value.name;
            reportMap.put(name, value.value);
        }
        return reportMap;
    }

    /**
     * Copies the local and remote address from the googCandidatePair report flagged
     * googActiveConnection true. With several active pairs the last one wins; with none, the
     * previous addresses stay.
     */
    private void parseStatReports(StatsReport[] reports) {
        for (StatsReport report : reports) {
            if (report.type.equals("googCandidatePair")) {
                Map<String, String> reportMap = getReportMap(report);
                String activeConnection = reportMap.get("googActiveConnection");
                if (activeConnection != null) {
                    if (activeConnection.equals("true")) {
                        for (StatsReport.Value v : report.values) {
                            if (v.name.equalsIgnoreCase("googLocalAddress") && v.value != null) googLocalAddress = v.value.toString();
                            if (v.name.equalsIgnoreCase("googRemoteAddress") && v.value != null) googRemoteAddress = v.value.toString();

                        }
                    }
                }
            }
        }
    }

    /**
     * Audio is always reported as opus; video uses loggingVideoCodecName as it currently stands.
     */
    private JSONObject sendNegotiatedCodec() {
        JSONObject object = new JSONObject();
        try {
            JSONObject audio = new JSONObject();
            audio.put("codec", ("opus"));
            object.put("audio", audio);
            JSONObject video = new JSONObject();
            video.put("codec", loggingVideoCodecName);
            object.put("video", video);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Compares areas, not sides. A user minimum or maximum whose width times height lies outside
     * the server range is replaced by the server bound and reported with code 1184, and an unset
     * value takes the bound silently. Example: server 320x240 to 1280x720 gives 76800 to 921600; a
     * user max of 1920x1080 is 2073600, so it becomes 1280x720. The max width is then adapted for
     * bandwidth.
     */
    private void handleResolutions(int minWidth, int minHeight, int maxWidth, int maxHeight) {
        int minResolution = minWidth * minHeight;
        int maxResolution = maxWidth * maxHeight;

        if (this.mMinWidth != 0 && this.mMinHeight != 0) {
            int mMinResolution = this.mMinWidth * this.mMinHeight;
            if (mMinResolution < minResolution || mMinResolution > maxResolution) {
                this.mMinWidth = minWidth;
                this.mMinHeight = minHeight;
                reportEventInfo("user video resolution invalid range", 1184);
            }
        } else {
            this.mMinWidth = minWidth;
            this.mMinHeight = minHeight;
        }

        if (this.mMaxWidth != 0 && this.mMaxHeight != 0) {
            int mMaxResolution = this.mMaxWidth * this.mMaxHeight;
            if (mMaxResolution < minResolution || mMaxResolution > maxResolution) {
                this.mMaxWidth = maxWidth;
                this.mMaxHeight = maxHeight;
                reportEventInfo("user video resolution invalid range", 1184);
            }
        } else {
            this.mMaxWidth = maxWidth;
            this.mMaxHeight = maxHeight;
        }

        // The controller returns width, height and frame rate at positions 0 to 2; because of
        // Math.max, the frame rate can only rise here, never drop.
        EnxCaptureQualityController captureQualityController = new EnxCaptureQualityController();
        List<Object> list = captureQualityController.adaptOutputFormat(mMaxWidth, mServerMaxVideoBW);
        this.mMaxWidth = Integer.parseInt(list.get(0).toString());
        this.mMaxHeight = Integer.parseInt(list.get(1).toString());
        mFrameRate = Math.max(mFrameRate, Integer.parseInt(list.get(2).toString()));

        publishedStream.mMinWidth = this.mMinWidth;
        publishedStream.mMinHeight = this.mMinHeight;
        publishedStream.mMaxWidth = this.mMaxWidth;
        publishedStream.mMaxHeight = this.mMaxHeight;

        // Without a video source the new limits live only on this room and the published stream.
        if (mVideoSource != null) {
            mVideoSource.adaptOutputFormat(this.mMaxWidth, this.mMaxHeight, mFrameRate);
        }
    }

    /**
     * Caps each side separately by the quality string: HD at 1280x720, SD at 640x480, anything
     * else at 352x288, so a smaller value is kept. Example: 1920x1080 with SD becomes 640x480
     * before bandwidth adaptation. A missing quality key throws before any field changes.
     */
    private void gettingPublishVideoQuality(JSONObject data) {
        try {
            quality = data.getString("quality");
            if (quality.equalsIgnoreCase("HD")) {
                if (mMaxWidth > 1280) mMaxWidth = 1280;
                if (mMaxHeight > 720) mMaxHeight = 720;
            } else if (quality.equalsIgnoreCase("SD")) {
                if (mMaxWidth > 640) mMaxWidth = 640;
                if (mMaxHeight > 480) mMaxHeight = 480;

            } else {
                if (mMaxWidth > 352) mMaxWidth = 352;
                if (mMaxHeight > 288) mMaxHeight = 288;
            }

            EnxCaptureQualityController captureQualityController = new EnxCaptureQualityController();
            List<Object> list = captureQualityController.adaptOutputFormat(mMaxWidth, mServerMaxVideoBW);
            mMaxWidth = Integer.parseInt(list.get(0).toString());
            mMaxHeight = Integer.parseInt(list.get(1).toString());
            mFrameRate = Math.max(mFrameRate, Integer.parseInt(list.get(2).toString()));
            publishedStream.mMaxWidth = mMaxWidth;
            publishedStream.mMaxHeight = mMaxHeight;

            if (mVideoSource != null) {
                mVideoSource.adaptOutputFormat(mMaxWidth, mMaxHeight, mFrameRate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry points for streams to raise room events through the same UI-thread dispatch.
     */
    protected void setEnxStreamEventInfo(String error, int code) {
        reportEventInfo(error, code);
    }

    protected void setEnxStreamEventError(String error, int code) {
        reportEventError(error, code);
    }


    /**
     * Posts to the UI thread so observers can touch views; the observer is checked inside the
     * Runnable because it may change before the post runs.
     */
    private void reportEventError(final String error, final int code) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onEventError(getCustomJsonObject(error, code));
                    }
                }
            });
        }
    }

    private void reportEventInfo(final String info, final int code) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onEventInfo(getInfoJsonObject(info, code));
                    }
                }
            });
        }
    }

    /**
     * Creates eventState on first use, sets publish, and marks every id in streams as subscribe,
     * replacing any earlier subscribe object; other keys such as startrecord stay. If parsing
     * fails partway, publish is set but subscribe is not replaced.
     */
    private JSONObject createStateMechanismJsonObject() {
        if (null == eventState) {
            eventState = new JSONObject();
        }
        try {
            eventState.put("publish", "publish");
            JSONObject pubObj = new JSONObject();
            for (int i = 0; i < streams.length(); i++) {
                pubObj.put(streams.getJSONObject(i).getString("id"), "subscribe");
            }

            eventState.put("subscribe", pubObj);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return eventState;
    }

    /**
     * Rebuilds the same base state as createStateMechanismJsonObject, restarts recording if the
     * state showed recording or recording_in_progress, then republishes the published stream.
     * eventState must already exist, or the first put throws and nothing is republished.
     */
    private void resetEventState() {
        try {
            eventState.put("publish", "publish");// initial publish state
            JSONObject pubObj = new JSONObject();
            for (int i = 0; i < streams.length(); i++) {
                pubObj.put(streams.getJSONObject(i).getString("id"), "subscribe");
            }
            eventState.put("subscribe", pubObj);// pushing remote stream in subscribe object
            mEnxUtilityManager.d(EnxConstant.LogId, "resetEventState : " + eventState);

            if (eventState.has("startrecord")
                    && (eventState.getString("startrecord")
                    .equalsIgnoreCase("recording")
                    || eventState.getString("startrecord")
                    .equalsIgnoreCase("recording_in_progress"))) {
                // The marker is reset before startRecord so the state shows a fresh request rather
                // than the old progress value.
                eventState.put("startrecord", "startrecord");
                startRecord();
            }
            publish(publishedStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when rtmpDetails has rtmpUrl and urlDetails has url; a non-object value under
     * either key throws and yields false.
     */
    private boolean validateStreamingConfig(JSONObject object) {
        JSONObject rtmpConfig = null;
        JSONObject httpConfig = null;
        try {
            if (object.has("rtmpDetails") && object.has("urlDetails")) {
                rtmpConfig = object.getJSONObject("rtmpDetails");
                httpConfig = object.getJSONObject("urlDetails");
                if (rtmpConfig.has("rtmpUrl") && httpConfig.has("url"))
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Groups statData.stats entries by subscriberStreamId in first-seen order, plus a group for
     * the published stream id that also collects selfPubStat entries. Each group goes to the
     * matching remote stream's player view, or to the published stream's view when the id is not
     * remote. All groups are returned keyed by id. Example: stats for A, B, A plus one selfPubStat
     * give A two entries, B one, and the published id one.
     */
    private JSONObject parseJsonStats(JSONObject object) {
        ConcurrentHashMap<String, EnxStream> stream = mRemoteStream;
        if (stream == null && stream.size() == 0) {
            return null;
        } else {
            JSONObject userStats = new JSONObject();
            try {
                JSONArray allStats = object.getJSONObject("statData").getJSONArray("stats");
                List<String> subscriberStreamIds = new ArrayList<>();
                for (int i = 0; i < allStats.length(); i++) {
                    JSONObject sinlgeStat = allStats.getJSONObject(i);
                    if (sinlgeStat.has("subscriberStreamId")) {
                        subscriberStreamIds.add(sinlgeStat.getString("subscriberStreamId"));
                    }
                }

                // LinkedHashSet drops duplicate ids while keeping their order, so each stream gets
                // exactly one group.
                Set<String> result = new LinkedHashSet<>(subscriberStreamIds);
                result.add(publishedStream.getId());

                for (String subscriberStreamId : result) {
                    JSONArray streamObject = new JSONArray();
                    for (int i = 0; i < allStats.length(); i++) {
                        JSONObject sinlgeStat = allStats.getJSONObject(i);
                        if (sinlgeStat.has("subscriberStreamId") && subscriberStreamId.equalsIgnoreCase(sinlgeStat.getString("subscriberStreamId"))) {
                            streamObject.put(sinlgeStat);
                        } else if (sinlgeStat.has("streamType") && sinlgeStat.getString("streamType").equalsIgnoreCase("selfPubStat") && subscriberStreamId.equalsIgnoreCase(publishedStream.getId())) {
                            streamObject.put(sinlgeStat);
                        }
                    }
                    JSONObject perSubscriberStream = new JSONObject();
                    perSubscriberStream.put(subscriberStreamId, streamObject);
                    EnxStream stream1 = mRemoteStream.get(subscriberStreamId);
                    if (stream1 != null) {
                        if (stream1.mEnxPlayerView != null)
                            stream1.mEnxPlayerView.setPlayerViewStats(perSubscriberStream);
                    } else {
                        if (publishedStream.mEnxPlayerView != null) {
                            publishedStream.mEnxPlayerView.setPlayerViewStats(perSubscriberStream);
                        }
                    }
                    userStats.put(subscriberStreamId, streamObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return userStats;
        }
    }

    /**
     * Copies six boolean preferences into a fresh object; a missing or non-boolean key throws and
     * stops copying, leaving only the keys copied before it.
     */
    private void handleSubscription(JSONObject serverPreferences) {
        try {
            subscriptionJsonObject = new JSONObject();
            subscriptionJsonObject.put("audio_video", serverPreferences.getBoolean("audio_video"));
            subscriptionJsonObject.put("audio_only", serverPreferences.getBoolean("audio_only"));
            subscriptionJsonObject.put("hd", serverPreferences.getBoolean("hd"));
            subscriptionJsonObject.put("recording", serverPreferences.getBoolean("recording"));
            subscriptionJsonObject.put("sip_outbound", serverPreferences.getBoolean("sip_outbound"));
            subscriptionJsonObject.put("canvas", serverPreferences.getBoolean("canvas"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the facial-expression fragment over the activity's content view, then starts the
     * capture timer immediately. Needs mActivity plus an activity set through
     * setEnxFacialExpressionObserver; only stopFacialExpression ends the timer.
     */
    protected void startFacialExpression() {
        final View content = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);

        enxFacialExpression = EnxFacialExpression.newInstance();
        enxFacialExpression.setEnxFacialExpressionObserver(mEnxFacialExpressionObserver, this);
        FragmentManager fm = ((FragmentActivity) mFacialExpressionActivity).getSupportFragmentManager();
        FragmentTransaction ftrans = fm.beginTransaction();
        // The fragment is added under the tag morphous-fragment in the content view's container.
        ftrans.add(content.getId(), enxFacialExpression, "morphous-fragment").commit();

        // Captures the published view every second as PNG for the facial expression analysis
        facialExpressionTimer = new Timer();
        facialExpressionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (publishedStream != null && publishedStream.mEnxPlayerView != null) {
                    publishedStream.mEnxPlayerView.captureScreenShot(new EnxScreenShotObserver() {
                        @Override
                        public void OnCapturedView(Bitmap b) {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            b.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            byte[] byteArray = stream.toByteArray();
                            // Each capture overwrites EnxConstant.g_data, so only the latest frame
                            // is held.
                            EnxConstant.g_data = byteArray;
                        }
                    });
                }
            }
        }, 0, 1000);

    }

    /**
     * The timer is nulled so a repeated call skips it, but the fragment reference is kept, so
     * removeFragment runs on every call.
     */
    protected void stopFacialExpression() {
        if (facialExpressionTimer != null) {

            facialExpressionTimer.cancel();
            facialExpressionTimer = null;
        }
        if (enxFacialExpression != null) {
            enxFacialExpression.removeFragment();
        }
    }

    // facialExpressionMap keys: Features, ArousalValence, Attention, Age, Pose, Gender, Emotion, Detector, Wish
    protected void setEnxFacialExpressionObserver(EnxFacialExpressionObserver observer, Activity activity) {
        mEnxFacialExpressionObserver = observer;
        mFacialExpressionActivity = activity;
    }

    /**
     * Each enable method writes one key in facialExpressionMap; a repeated call overwrites the
     * earlier value.
     */
    protected void enableFeatures(boolean value) {
        facialExpressionMap.put("Features", value);
    }

    protected void enableArousalValence(boolean value) {
        facialExpressionMap.put("ArousalValence", value);
    }

    protected void enableAttention(boolean value) {
        facialExpressionMap.put("Attention", value);
    }

    protected void enableAge(boolean value) {
        facialExpressionMap.put("Age", value);
    }

    protected void enablePose(boolean value) {
        facialExpressionMap.put("Pose", value);
    }

    protected void enableGender(boolean value) {
        facialExpressionMap.put("Gender", value);
    }

    protected void enableEmotion(boolean value) {
        facialExpressionMap.put("Emotion", value);
    }

    protected void enableDetector(boolean value) {
        facialExpressionMap.put("Detector", value);
    }

    protected void enableWish(boolean value) {
        facialExpressionMap.put("Wish", value);
    }

    // File transfer bookkeeping
    private void removeFromUploadList(JSONObject data) {
        // Removes only the first upload whose upJobId matches the data's, ignoring case; data
        // without upJobId removes nothing. Removal goes through the iterator so the list is not
        // changed behind the loop.
        try {
            if (uploadsInProgress.size() > 0) {
                Iterator<JSONObject> iterator = uploadsInProgress.iterator();
                while (iterator.hasNext()) {
                    JSONObject object = iterator.next();
                    if (data.has("upJobId")) {
                        if (object.optString("upJobId").equalsIgnoreCase(data.optString("upJobId"))) {
                            System.out.println("Removing " + object.toString());
                            iterator.remove();
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same as the upload removal, but keyed by jobId on the download list.
     */
    private void removeFromDownloadList(JSONObject data) {
        try {
            if (downloadInProgress.size() > 0) {
                Iterator<JSONObject> iterator = downloadInProgress.iterator();
                while (iterator.hasNext()) {
                    JSONObject object = iterator.next();
                    if (data.has("jobId")) {
                        if (object.optString("jobId").equalsIgnoreCase(data.optString("jobId"))) {
                            System.out.println("Removing " + object.toString());
                            iterator.remove();
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds the file description for an event type: available files carry timing and limits,
     * upload-started reads the entry under data.0, and other types give an empty object. optString
     * turns an absent field into an empty string, and size gets a KB suffix, so 120 becomes 120KB
     * and a missing size becomes just KB.
     */
    private JSONObject fileDetails(JSONObject data, String type) throws JSONException {
        JSONObject obj = new JSONObject();
        switch (type) {
            case "fs-file-available":
                obj.put("name", data.optString("name"));
                obj.put("size", data.optString("size") + "KB");
                obj.put("speed", data.optString("speed"));
                obj.put("createdAt", data.optString("createdAt"));
                obj.put("dlimit", data.optString("dlimit"));
                obj.put("time", data.optString("time"));
                obj.put("expiresAt", data.optString("expiresAt"));
                obj.put("timeLimit", data.optString("timeLimit"));
                return obj;
            case "fs-upload-started":
                // optJSONObject returns null for a missing key, so an absent data or 0 entry
                // throws a NullPointerException here instead of giving an empty object.
                JSONObject fileData = data.optJSONObject("data").optJSONObject("0");
                obj.put("name", fileData.optString("name"));
                obj.put("type", fileData.optString("type"));
                obj.put("size", fileData.optString("size") + "KB");
                obj.put("lastModifiedDate", fileData.optString("lastModifiedDate"));
                obj.put("lastModified", fileData.optString("lastModified"));
                return obj;

            default:
                return obj;
        }
    }

    /*
     * Manages the file-sharing, voice-activity and room-event side of a room connection and reports
     * results to observers registered on it. Upload and download listeners attached to the
     * EnxFileShare instance keep the downloadInProgress and uploadsInProgress lists current. They
     * relay upload notices through sendFileData and switch to the activity's UI thread before calling
     * observers. A voice recorder listener counts speech and noise detections and notifies the VAD
     * observer only at growing thresholds. Signaling events are turned into observer callbacks, or
     * into automatic subscriptions during breakout or reconnect.
     */

    /**
     * Observers are optional: every callback checks its observer for null, so an unset observer
     * silently drops that kind of notification.
     */

    /**
     * Builds a flat list from the stored file records, copying sender fields from each record and
     * the descriptive fields from its nested "message" object. It expects every record to carry
     * that object. Size gains a "KB" suffix, so "120" becomes "120KB". The method returns
     * {"files": [...]} with an empty array when the list is empty, and null when no list exists.
     */
    public JSONObject getAvailableFiles() throws JSONException {

        // Reports permission or policy errors through reportEventError but does not stop this
        // method, so the listing is still built afterwards.
        fileShareValidation();

        JSONObject mainobj = new JSONObject();
        JSONArray filesArray = new JSONArray();
        if (availableFilesJSON != null) {
            for (int i = 0; i < availableFilesJSON.size(); i++) {
                JSONObject obj = new JSONObject();
                obj.put("senderId", availableFilesJSON.get(i).optString("senderId"));
                obj.put("sender", availableFilesJSON.get(i).optString("sender"));

                JSONObject msgObj = availableFilesJSON.get(i).optJSONObject("message");
                obj.put("name", msgObj.optString("name"));
                obj.put("size", msgObj.optString("size") + "KB");
                obj.put("speed", msgObj.optString("speed"));
                obj.put("createdAt", msgObj.optString("createdAt"));
                obj.put("dlimit", msgObj.optString("dlimit"));
                obj.put("time", msgObj.optString("time"));
                obj.put("expiresAt", msgObj.optString("expiresAt"));
                obj.put("timeLimit", msgObj.optString("timeLimit"));
                obj.put("index", msgObj.optString("index"));
                filesArray.put(obj);
            }
            mainobj.put("files", filesArray);
            return mainobj;
        }

        return null;

    }

    /**
     * Both storage permissions must be granted; 0 is PackageManager.PERMISSION_GRANTED, so a grant
     * of only one of them returns false.
     */
    private boolean checkStoragePermissions() {
        int writePermission = ContextCompat.checkSelfPermission(mActivity.getApplicationContext(),
                "android.permission.WRITE_EXTERNAL_STORAGE");
        int readPermission = ContextCompat.checkSelfPermission(mActivity.getApplicationContext(),
                "android.permission.READ_EXTERNAL_STORAGE");
        return writePermission == 0 && readPermission == 0;
    }

    // File sharing is allowed when the room's file share details carry a host name
    private boolean isFileSharingAllowed() {
        if (fileObject == null)
            return false;
        return !fileObject.optJSONObject("fsDetails").optString("hostName").equalsIgnoreCase("");
    }

    /**
     * The permission check comes first and returns early, so a device without storage access
     * reports only 5089, never 5091 as well. Returns false when either error was reported.
     */
    private boolean fileShareValidation() {
        if (!checkStoragePermissions()) {
            reportEventError("Storage access Denied", 5089);
            return false;
        }
        if (!isFileSharingAllowed()) {
            reportEventError("File Sharing not allowed in your room", 5091);
            return false;
        }
        return true;
    }

    /**
     * Replaces any earlier download listener on the current fileShare and does nothing if none
     * exists yet; the parameters are not read by the listener.
     */
    private void setFileDownloadListener(JSONObject dlFileDetails, boolean selfDownload) {
        if (fileShare != null) {
            fileShare.setDownloadListener(new EnxFileShare.FileDownloadListener() {
                @Override
                public void onDownloadStarted(JSONObject data) {
                    mEnxUtilityManager.d("onDownloadStarted", data.toString());
                    // optJSONObject returns the stored object, so adding jobId below also changes
                    // the entry just placed in downloadInProgress. That happens only when an
                    // observer is set.
                    downloadInProgress.add(data.optJSONObject("downloadInfo"));
                    if (mEnxFileShareObserver != null) {
                        JSONObject obj = data.optJSONObject("downloadInfo");
                        try {
                            obj.put("jobId", data.optInt("jobId"));
                            mEnxFileShareObserver.onInitFileDownload(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onDownloadCompleted(String data, int jobId) {
                    mEnxUtilityManager.d("onDownloadCompleted", data);
                    // The completion result is wrapped as {"data", "jobId"}, and that object is
                    // both passed to removeFromDownloadList and delivered to the observer on the
                    // UI thread.
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            JSONObject downloadObj = new JSONObject();
                            try {
                                downloadObj.put("data", data);
                                downloadObj.put("jobId", jobId);
                                removeFromDownloadList(downloadObj);
                                if (mEnxFileShareObserver != null) {
                                    mEnxFileShareObserver.onFileDownloaded(downloadObj);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onDownloadCancelled(JSONObject data) {
                    mEnxUtilityManager.d("onDownloadCancelled", data.toString());
                    // A cancel-all is recognised only by this exact description, compared ignoring
                    // case. Any other cancel removes just the entry named by its downloadInfo.
                    if (data.optString("description").equalsIgnoreCase("Cancelled all downloads")) {
                        downloadInProgress.clear();
                        isAllDownloadCancelled = true;
                    } else {
                        removeFromDownloadList(data.optJSONObject("downloadInfo"));
                    }
                    if (mEnxFileShareObserver != null) {
                        mEnxFileShareObserver.onFileDownloadCancelled(data);
                    }
                }

                @Override
                public void onDownloadFailed(JSONObject data) {
                    mEnxUtilityManager.d("onDownloadFailed", data.toString());
                    if (isAllDownloadCancelled) {
                        return;
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mEnxFileShareObserver != null) {
                                try {
                                    // Three failure shapes are handled. An errorCode means the
                                    // file could not be saved: it is reported and nothing is
                                    // removed or forwarded. A result entry is reported only for
                                    // 1181 and is then removed and forwarded as a whole. Anything
                                    // else is removed by its downloadInfo and forwarded.
                                    if (data.has("errorCode")) {
                                        reportEventError("Failed to save file", data.optInt("errorCode"));
                                        return;
                                    } else if (data.has("result")) {
                                        if (data.optInt("result") == 1181) {
                                            reportEventError(data.optString("desc"), data.optInt("result"));
                                        }
                                        removeFromDownloadList(data);
                                        mEnxFileShareObserver.onFileDownloadFailed(data);
                                        return;
                                    }
                                    removeFromDownloadList(data.optJSONObject("downloadInfo"));
                                    mEnxFileShareObserver.onFileDownloadFailed(data);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The recipients given here are captured by the listener: onUploadStart sends its notice to
     * them and stores them, so onReceiveFile can later address the same peers.
     */
    private void setFileUploadListener(boolean isBroadcast, List<String> clientIdList) {
        if (fileShare != null) {
            fileShare.setUploadListener(new EnxFileShare.FileUploadListener() {
                @Override
                public void onUploadStart(JSONObject data) {
                    mEnxUtilityManager.d("onUploadStart", data.toString());
                    JSONObject socketjsonMessage;
                    try {
                        if (data.has("result")) {
                            // Results 1185 and 5100 end the upload start: the message is reported
                            // as an error and no start notice is sent or recorded.
                            if (data.optInt("result") == 1185) {
                                reportEventError(data.optString("msg"), data.optInt("result"));
                                return;
                            } else if (data.optInt("result") == 5100) {
                                reportEventError(data.optString("msg"), data.optInt("result"));
                                return;
                            }
                        }
                        socketjsonMessage = new JSONObject();
                        // The upload info is wrapped as an array-like object, {"0": uploadInfo,
                        // "length": 1}, under "data" with type "fs-upload-started".
                        JSONObject fName = new JSONObject();
                        fName.put("0", data.optJSONObject("uploadInfo"));
                        fName.put("length", 1);
                        socketjsonMessage.put("data", fName);
                        socketjsonMessage.put("type", "fs-upload-started");
                        sendFileData(socketjsonMessage, isBroadcast, clientIdList);
                        mEnxUtilityManager.d("onUploadStart", socketjsonMessage.toString());
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (mEnxFileShareObserver != null) {
                                    mEnxFileShareObserver.onInitFileUpload(data.optJSONObject("uploadInfo"));
                                    try {
                                        // The upload is tagged with its delivery mode and
                                        // recipients and then queued. This runs only when a file
                                        // share observer is set, so without one onReceiveFile
                                        // finds no matching entry and sends no file-available
                                        // message.
                                        data.put("isBroadcast", isBroadcast);
                                        if (clientIdList != null && clientIdList.size() > 0) {
                                            JSONArray clientIdArray = new JSONArray();
                                            for (int i = 0; i < clientIdList.size(); i++) {
                                                clientIdArray.put(clientIdList.get(i));
                                            }
                                            data.put("clientIdList", clientIdArray);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    uploadsInProgress.add(data);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onReceiveFile(String data) {
                    mEnxUtilityManager.d("onReceiveFile", data);
                    try {
                        JSONObject dataJsonObject = new JSONObject(data);

                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (mEnxFileShareObserver != null) {
                                    try {
                                        JSONObject fileDetailObj = fileDetails(dataJsonObject.optJSONObject("uploadInfo"), "fs-file-available");
                                        fileDetailObj.put("upJobId", dataJsonObject.optInt("upJobId"));
                                        mEnxFileShareObserver.onFileUploaded(fileDetailObj);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        JSONObject fileObj = dataJsonObject.optJSONObject("uploadInfo");
                        fileObj.put("type", "fs-file-available");

                        if (uploadsInProgress.size() > 0) {
                            for (int i = 0; i < uploadsInProgress.size(); i++) {
                                // Matches the pending upload by upJobId compared as strings and
                                // stops at the first match. A broadcast goes to everyone;
                                // otherwise the stored clientIdList array is rebuilt into a list,
                                // which is empty when none was stored.
                                if (uploadsInProgress.get(i).optString("upJobId").equalsIgnoreCase(dataJsonObject.optString("upJobId"))) {
                                    boolean mIsBroadcast = uploadsInProgress.get(i).optBoolean("isBroadcast");
                                    if (mIsBroadcast) {
                                        sendFileData(fileObj, mIsBroadcast, null);
                                    } else {
                                        List<String> mClientIdList = new ArrayList<>();
                                        JSONArray mClientIdListArray = uploadsInProgress.get(i).optJSONArray("clientIdList");

                                        if (mClientIdListArray != null) {
                                            for (int j = 0; j < mClientIdListArray.length(); j++) {
                                                mClientIdList.add(mClientIdListArray.get(j).toString());
                                            }
                                        }
                                        sendFileData(fileObj, mIsBroadcast, mClientIdList);
                                    }
                                    break;
                                }
                            }
                        }
                        // Runs whether or not a matching pending upload was found, so the entry is
                        // dropped even when no relay happened.
                        removeFromUploadList(dataJsonObject);
                        mEnxUtilityManager.d("onReceiveFile", dataJsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onUploadCancelled(JSONObject data) {
                    mEnxUtilityManager.d("onUploadCancelled", data.toString());
                    if (mEnxFileShareObserver != null) {
                        // List cleanup and the cancel-all flag are applied only when an observer
                        // is set; without one the cancel leaves uploadsInProgress unchanged.
                        if (data.optString("description").equalsIgnoreCase("Cancelled all uploads")) {
                            uploadsInProgress.clear();
                            isAllUploadCancelled = true;
                        } else {
                            removeFromUploadList(data);
                        }
                        mEnxFileShareObserver.onFileUploadCancelled(data);
                    }
                }

                @Override
                public void onUploadFailed(String data) {
                    mEnxUtilityManager.d("onUploadFailed", data);
                    if (isAllUploadCancelled) {
                        return;
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mEnxFileShareObserver != null) {
                                try {
                                    // The failure string must parse as JSON; the observer gets
                                    // only its uploadInfo part, and the whole parsed object is
                                    // then passed to removeFromUploadList.
                                    JSONObject dataJSON = new JSONObject(data);
                                    mEnxFileShareObserver.onFileUploadFailed(dataJSON.optJSONObject("uploadInfo"));
                                    removeFromUploadList(dataJSON);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });

        }
    }

    /*-------------------------- Ping Back for FaceX  ---------------------------*/

    public void pingBack(EnxFaceXObserver enxFaceXObserver) {
        // The observer is stored before the connection check, so it stays registered even when the
        // call fails with 5086.
        mEnxFaceXObserver = enxFaceXObserver;
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086);
        } else {
            if (enxSignaling != null) {
                enxSignaling.pingBack();
            }
        }
    }

    /*-------------------------- Ping Back for FaceX  ---------------------------*/

    /*-------------------------- Start Stop client usage  ---------------------------*/

    public void startClientUsage(JSONObject startClientUsageObj) {
        // Forwards the caller's object unchanged to signaling when connected; otherwise reports
        // 5086 and sends nothing.
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086);
        } else {
            if (enxSignaling != null) {
                enxSignaling.startClientUsage(startClientUsageObj);
            }
        }
    }

    public void stopClientUsage(JSONObject stopClientUsageObj) {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086);
        } else {
            if (enxSignaling != null) {
                enxSignaling.stopClientUsage(stopClientUsageObj);
            }
        }
    }

    /**
     * The five report helpers differ only in log level; each builds metadata from the message and
     * the formatted attributes and logs it under the "room-event" category.
     */
    private void reportErrorEventLogs(String message, String type, String attribute_format, Object... attribute_params) {
        JSONObject attribute = EnxUtils.getEventMeta(message, attribute_format, attribute_params);
        mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.ERROR, type, attribute);
    }

    private void reportDebugEventLogs(String message, String type, String attribute_format, Object... attribute_params) {
        JSONObject attribute = EnxUtils.getEventMeta(message, attribute_format, attribute_params);
        mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.DEBUG, type, attribute);
    }

    private void reportWarningEventLogs(String message, String type, String attribute_format, Object... attribute_params) {
        JSONObject attribute = EnxUtils.getEventMeta(message, attribute_format, attribute_params);
        mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.WARNING, type, attribute);
    }

    private void reportInfoEventLogs(String message, String type, String attribute_format, Object... attribute_params) {
        JSONObject attribute = EnxUtils.getEventMeta(message, attribute_format, attribute_params);
        mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.INFO, type, attribute);
    }

    private void reportTraceEventLogs(String message, String type, String attribute_format, Object... attribute_params) {
        JSONObject attribute = EnxUtils.getEventMeta(message, attribute_format, attribute_params);
        mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.TRACE, type, attribute);
    }

    /**
     * Builds the recorder with the default settings: 16K sample rate, 160-sample frames, very
     * aggressive mode, and 500 ms for both silence and voice duration.
     */
    private void initVad() {

        config = EnxVadConfig.newBuilder()
                .setSampleRate(DEFAULT_SAMPLE_RATE)
                .setFrameSize(DEFAULT_FRAME_SIZE)
                .setMode(DEFAULT_MODE)
                .setSilenceDurationMillis(DEFAULT_SILENCE_DURATION)
                .setVoiceDurationMillis(DEFAULT_VOICE_DURATION).build();

        recorder = new EnxVoiceRecorder(new EnxVoiceRecorder.Listener() {
            @Override
            public void onSpeechDetected() {
                // Detecting speech resets the noise run, so noise notifications restart from the
                // first threshold of 500.
                noiseDetectedCount = 0;
                resultForNoiseDedector = 1;
                exponentForNoiseDedector = 2;

                // Speech is handled only while the published stream reports isAudioActive() true,
                // and the count advances on the UI thread only when a VAD observer is set.
                if (publishedStream != null && publishedStream.isAudioActive()) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("result", 0);
                        result.put("msg", "Audio is muted, Please unmute");
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (mEnxVadObserver != null) {
                                    speechDetectedCount++;
                                    // With the initial result of 1, notifications fall at counts
                                    // 70 and 210. At 210 the exponent reaches 0, the count resets
                                    // and the result becomes 3, so later cycles notify at 210 and
                                    // 630.
                                    if (speechDetectedCount == (70 * resultForSpeechDedector)) {
                                        resultForSpeechDedector = resultForSpeechDedector * baseforSpeech;
                                        exponentForSpeechDedector--;
                                        if (exponentForSpeechDedector == 0) {
                                            exponentForSpeechDedector = 2;
                                            speechDetectedCount = 0;
                                            resultForSpeechDedector = 3;
                                        }
                                        mEnxVadObserver.onSpeechDetected(result);
                                    }
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNoiseDetected() {
                speechDetectedCount = 0;
                resultForSpeechDedector = 1;
                exponentForSpeechDedector = 2;

                // This branch mirrors the speech one for noise and needs isAudioActive() to be
                // false. The first cycle notifies at 500 and 2000, the reset sets the result to 8,
                // and later cycles notify at 4000 and 16000.
                if (publishedStream != null && !publishedStream.isAudioActive()) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("result", 0);
                        result.put("msg", "Too much Noise, Mute your audio");

                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (mEnxVadObserver != null) {
                                    noiseDetectedCount++;
                                    if (noiseDetectedCount == (500 * resultForNoiseDedector)) {
                                        resultForNoiseDedector = resultForNoiseDedector * baseforNoise;
                                        exponentForNoiseDedector--;
                                        if (exponentForNoiseDedector == 0) {
                                            exponentForNoiseDedector = 2;
                                            noiseDetectedCount = 0;
                                            resultForNoiseDedector = 8;
                                        }
                                        mEnxVadObserver.onNoiseDetected(result);
                                    }
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, config);
    }

    /* update vad config */
    public void updateVadConfig(EnxVadConfig enxVadConfig) {
        // Ignored until initVad has created the recorder. Each setting is copied into a fresh
        // config that replaces the stored one and is pushed to the recorder.
        if (recorder != null) {
            config = EnxVadConfig.newBuilder()
                    .setSampleRate(enxVadConfig.getSampleRate())
                    .setFrameSize(enxVadConfig.getFrameSize())
                    .setMode(enxVadConfig.getMode())
                    .setSilenceDurationMillis(enxVadConfig.getSilenceDurationMillis())
                    .setVoiceDurationMillis(enxVadConfig.getVoiceDurationMillis()).build();
            recorder.updateConfig(config);
        }

    }


    /*-------------------------- VAD  Code Ends---------------------------*/

    /*-------------------------- EventTrigger  Codes ---------------------------*/

    private void triggerStreamAdded(EnxStream stream) {
        // Streams are subscribed automatically in a breakout room or while a reconnect is in
        // progress. Only in the normal case is the app told through onStreamAdded, posted to the
        // UI thread and skipped when no activity is set.
        try {
            if (isBreakoutRoom) {
                subscribe(stream);
            } else {
                if (eventState != null && eventState.has("reconnect") && eventState.getString("reconnect").equalsIgnoreCase("reconnect_in_progress")) {
                    subscribe(stream);
                } else {
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (mEnxRoomObserver != null) {
                                    mEnxRoomObserver.onStreamAdded(stream);
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands incoming chat data to the published stream, so a stream must have been published
     * before chat arrives.
     */
    private void triggerChatAdded(JSONObject data) {
        publishedStream.receivedData(data);
    }

    /**
     * Both floor-request triggers relay the signaling payload unchanged to the chair-control
     * observer on the UI thread and drop it when no activity is set.
     */
    private void triggerReceivedFloorRequest(JSONObject dataJsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onFloorRequestReceived(dataJsonObject);
                    }
                }
            });
        }
    }

    private void triggerAcknowledgeProcessFloorRequest(JSONObject dataJsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onProcessFloorRequested(dataJsonObject);
                    }
                }
            });
        }
    }

    /*-------------------------- EventTrigger  Codes Ends ---------------------------*/

    /*
     * Receives room signaling events and turns each into state changes plus a callback to an
     * app-registered observer. Callbacks always run on mActivity's UI thread, and every path skips
     * that UI work when mActivity is null. Floor-control events pass their message straight to the
     * chair-control observer. Mute and recording events first update the shared eventState flags and
     * the published stream. Active-talker updates build or refresh player views, then deliver either a
     * RecyclerView or the raw list. Each active-talker update is compared with the list stored by the
     * previous update, so the order in which these updates arrive matters.
     */

    /**
     * Implements EnxSignalingObserver, so the trigger methods below are entry points for signaling
     * messages, not calls made by the app.
     */

    /**
     * Posts to the UI thread and reads mEnxChairControlObserver only when the runnable runs. An
     * observer set or cleared between the post and the run is therefore respected. The message is
     * forwarded unchanged to onFloorRequested.
     */
    private void triggerAcknowledgeFloorRequest(final JSONObject message) {
        if (mActivity != null) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onFloorRequested(message);
                    }
                }
            });
        }
    }

    /**
     * Same UI-thread relay, forwarding to onFloorCancelled.
     */
    private void triggerAcknowledgeFloorCancel(final JSONObject message) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onFloorCancelled(message);
                    }
                }
            });
        }

    }

    /**
     * Same UI-thread relay, forwarding to onFloorFinished.
     */
    private void triggerAcknowledgeFloorFinish(final JSONObject message) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onFloorFinished(message);
                    }
                }
            });
        }
    }

    /**
     * Same UI-thread relay, forwarding to onGrantedFloorRequest.
     */
    private void triggerGrantSuccess(final JSONObject message) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onGrantedFloorRequest(message);
                    }
                }
            });
        }
    }

    /**
     * Same UI-thread relay, forwarding to onDeniedFloorRequest.
     */
    private void triggerDenySuccess(final JSONObject message) {

        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onDeniedFloorRequest(message);
                    }
                }
            });
        }
    }

    /**
     * Same UI-thread relay, forwarding to onReleasedFloorRequest.
     */
    private void triggerReleasedSuccess(final JSONObject message) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onReleasedFloorRequest(message);
                    }
                }
            });
        }
    }

    /**
     * Same UI-thread relay, forwarding to onCancelledFloorRequest.
     */
    private void triggerCancelledSuccess(final JSONObject message) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onCancelledFloorRequest(message);
                    }
                }
            });
        }
    }

    /**
     * Same UI-thread relay, forwarding to onFinishedFloorRequest.
     */
    private void triggerFinishedSuccess(final JSONObject message) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxChairControlObserver != null) {
                        mEnxChairControlObserver.onFinishedFloorRequest(message);
                    }
                }
            });
        }

    }


    /**
     * Applies a room-wide hard mute. A moderator marks the room muted, mutes their own published
     * audio through muteAudioForModerator, and the observer is always notified. Anyone else is
     * notified only when hardMuteAudioRemotely reports the mute took effect. If eventState.put or
     * a stream call throws, the exception is caught and printed, and the notification is skipped
     * unless it was already posted.
     */
    private void triggerHardMuteRoom(final JSONObject message) {

        try {
            if (mRole != null && mRole.equalsIgnoreCase("moderator")) {

                // Writes "mutedroom"; triggerHardUnMuteRoom writes "muteroom" back under the same
                // key.
                eventState.put("muteroom", "mutedroom");
                publishedStream.muteAudioForModerator(true);
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mEnxMuteRoomObserver != null) {
                                mEnxMuteRoomObserver.onReceivedHardMute(message);
                            }
                        }
                    });
                }
            } else {

                // The first argument is false for a mute and true for an unmute. The returned flag
                // decides whether the state is recorded and the observer hears about it.
                boolean audioMute = publishedStream.hardMuteAudioRemotely(false, message, "");


                if (audioMute) {

                    eventState.put("self_mute_audio", "hard_mute_audio");
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mEnxMuteRoomObserver != null) {
                                    mEnxMuteRoomObserver.onReceivedHardMute(message);
                                }
                            }
                        });
                    }


                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses triggerHardMuteRoom, using the same moderator and non-moderator split.
     */
    private void triggerHardUnMuteRoom(final JSONObject message) {
        try {
            if (mRole != null && mRole.equalsIgnoreCase("moderator")) {

                eventState.put("muteroom", "muteroom");
                publishedStream.muteAudioForModerator(false);
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mEnxMuteRoomObserver != null) {
                                mEnxMuteRoomObserver.onReceivedHardUnMute(message);
                            }
                        }
                    });
                }
            } else {

                // Written before hardMuteAudioRemotely runs, so the self-mute flag is reset even
                // when that call returns false and no callback is sent. In the mute path the flag
                // is written only on success.
                eventState.put("self_mute_audio", "self_mute_audio");

                boolean audioMute = publishedStream.hardMuteAudioRemotely(true, message, "");

                if (audioMute) {
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mEnxMuteRoomObserver != null) {
                                    mEnxMuteRoomObserver.onReceivedHardUnMute(message);
                                }
                            }
                        });
                    }


                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the calling thread with no UI hop and no null check. The message is handed to the
     * published stream unchanged.
     */
    private void triggerUserAudioMuted(JSONObject message) {

        publishedStream.participantMutedAudio(message);
    }

    //    Passes a participant's audio unmute to the published Stream
    private void triggerUserAudioUnMuted(JSONObject message) {
        publishedStream.participantUnMutedAudio(message);
    }

    /**
     * Only moderators set "startrecord" to "recording". Every role is notified. A failed put is
     * caught on its own, so the notification still goes out.
     */
    private  void triggerRoomRecordOn() {
        if (mRole != null && mRole.equalsIgnoreCase("moderator")){
            try{
                eventState.put("startrecord","recording");
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        if(mActivity!= null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mEnxRecordingObserver != null){
                        // The payload is built inside the runnable, on the UI thread, from a fixed
                        // text.
                        mEnxRecordingObserver.onRoomRecordingOn(getJsonObject("Room Recording On"));
                    }
                }
            });
        }

    }

    /**
     * Mirrors triggerRoomRecordOn. Moderators reset "startrecord" to its idle value, and the
     * observer is always notified.
     */
    private  void triggerRoomRecordOff() {
        if (mRole != null && mRole.equalsIgnoreCase("moderator")){
            try{
                eventState.put("startrecord","startrecord");
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        if(mActivity!= null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mEnxRecordingObserver != null){
                        mEnxRecordingObserver.onRoomRecordingOff(getJsonObject("Room Recording Off"));
                    }
                }
            });
        }

    }

    /**
     * All work runs in one UI-thread runnable in four phases. First it prepares a player view for
     * each stream. Then it delivers either a RecyclerView ("view" mode) or the list. Next it
     * releases views of streams that dropped out when the list shrank. Finally it stores a copy of
     * the list for the next comparison. Nothing happens when mActivity is null.
     */
    private void triggerActiveTalkerList(final List<EnxStream> enxStreamList) {

        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    activeTalkerList = enxStreamList;

                    for (int i = 0; i < enxStreamList.size(); i++) {
                        EnxStream mStream = enxStreamList.get(i);

                        // A stream seen for the first time gets a SCALE_ASPECT_FILL view with
                        // false as the third argument; screen shares use true. Its overlays are
                        // set up to match the stream's current audio and video state.
                        if (mStream.mEnxPlayerView == null) {
                            mEnxUtilityManager.d(EnxConstant.LogId, "PlayerView Created");

                            EnxPlayerView playerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FILL, false);


                            playerView.setPlayerViewOptions(mPlayerConfiguration);
                            playerView.setScreenShotObserver(mEnxScreenShotObserver);
                            mStream.attachRenderer(playerView);

                            if (!isAudioOnlyRoom) {
                                playerView.createScreenShotOverlayIcons();
                            }
                            if (stasEnable) {
                                playerView.createStatsOverlayIcons();
                            } else playerView.removeStatsOverlayIcons();

                            // The audio overlay is set only here, when the view is created. The
                            // existing-view branch leaves it as it is.
                            if (mStream.mAudioActive) {
                                playerView.createAudioOverlayIcons();
                            } else
                                playerView.removeAudioOverlayIcons();

                            // Active video turns the first video track on and clears the video-off
                            // and low-bandwidth overlays. Muted video turns the track off and
                            // shows the video-off overlay, adding the bandwidth icon when the mute
                            // reason contains "bandwidth". getReasonForMuteVideo must not return
                            // null.
                            if (mStream.mVideoActive) {
                                if (mStream.getMedia() != null && mStream.getMedia().videoTracks.size() > 0) {
                                    mStream.getMedia().videoTracks.get(0).setEnabled(true);
                                }
                                playerView.removeVideoOverlayIcons();
                                playerView.removeBandwidthOverlayIcons();

                            } else {
                                if (mStream.getMedia() != null && mStream.getMedia().videoTracks.size() > 0) {
                                    mStream.getMedia().videoTracks.get(0).setEnabled(false);
                                }
                                playerView.createVideoOverlayIcons();
                                if (mStream.getReasonForMuteVideo().contains("bandwidth")) {
                                    playerView.createBandwidthOverlayIcons(R.drawable.enxlowbandwidth);
                                }
                            }


                        } else {
                            // A stream that already has a view only has its screenshot, stats,
                            // video and pinned overlays refreshed. The view itself is kept.
                            EnxPlayerView playerView = mStream.mEnxPlayerView;

                            if (playerView != null) {
                                if (!isAudioOnlyRoom) {
                                    playerView.createScreenShotOverlayIcons();
                                }
                                if (EnxRoom.stasEnable) {
                                    playerView.createStatsOverlayIcons();
                                } else playerView.removeStatsOverlayIcons();

                                if (mStream.mVideoActive) {
                                    if (playerView != null) {
                                        if (mStream.getMedia() != null && mStream.getMedia().videoTracks.size() > 0) {
                                            mStream.getMedia().videoTracks.get(0).setEnabled(true);
                                        }
                                        playerView.removeVideoOverlayIcons();
                                        playerView.removeBandwidthOverlayIcons();
                                    }
                                } else {
                                    if (playerView != null) {
                                        if (mStream.getMedia() != null && mStream.getMedia().videoTracks.size() > 0) {
                                            mStream.getMedia().videoTracks.get(0).setEnabled(false);
                                        }
                                        playerView.createVideoOverlayIcons();
                                        if (mStream.getReasonForMuteVideo().contains("bandwidth")) {
                                            playerView.createBandwidthOverlayIcons(R.drawable.enxlowbandwidth);
                                        }
                                    }
                                }
                                // Pinned state is applied only to existing views; newly created
                                // views get no pinned overlay here.
                                if (mStream.isPinned()){
                                    playerView.createPinnedOverlayIcons();
                                }
                                else playerView.removePinnedOverlayIcons();
                            }
                        }


                    }

                    if (isPlayerViewReturns.equalsIgnoreCase("view")) {

                        if (enxStreamList.size() != 0) {
                            // The RecyclerView is built once from the first non-empty list and
                            // handed to the observer. Later updates change that same RecyclerView
                            // in place instead of sending a new one.
                            if (!isSdkFirst) {
                                RecyclerView recyclerView = handleView(enxStreamList);

                                if (mEnxActiveTalkerViewObserver != null) {
                                    mEnxActiveTalkerViewObserver.onActiveTalkerList(recyclerView);
                                }

                                isSdkFirst = true;
                            } else {
                                if (enxStreamList.size() == 0 && storedActiveList.size() == 0) {
                                    return;
                                }
                                List<EnxStream> removeList;
                                List<Integer> removedItemPosition;

                                // Same count means some streams were swapped for others. Streams
                                // are matched by id, ignoring case. Example: stored [A,B,C] and
                                // incoming [A,C,D] give removeList [B], removedItemPosition [1]
                                // and addList [D].
                                if (storedActiveList.size() == enxStreamList.size()) {
                                    removeList = new ArrayList<>();
                                    removedItemPosition = new ArrayList<>();

                                    for (int i = 0; i < storedActiveList.size(); i++) {
                                        boolean itemFound = false;
                                        for (int j = 0; j < enxStreamList.size(); j++) {
                                            if (storedActiveList.get(i).getId().equalsIgnoreCase(enxStreamList.get(j).getId())) {
                                                itemFound = true;
                                            }
                                        }
                                        if (!itemFound) {
                                            removeList.add(storedActiveList.get(i));
                                            removedItemPosition.add(i);
                                        }
                                    }

                                    List<EnxStream> addList = new ArrayList<>();

                                    for (int i = 0; i < enxStreamList.size(); i++) {
                                        boolean alreadyStored = false;
                                        for (int j = 0; j < storedActiveList.size(); j++) {
                                            if (enxStreamList.get(i).getId().equalsIgnoreCase(storedActiveList.get(j).getId())) {
                                                alreadyStored = true;
                                            }
                                        }
                                        if (!alreadyStored) {
                                            addList.add(enxStreamList.get(i));
                                        }
                                    }


                                    // Detaches and releases the view of each departed stream. The
                                    // inner loop stops at the first matching stored entry that
                                    // still had a view.
                                    for (int i = 0; i < removeList.size(); i++) {
                                        for (int j = 0; j < storedActiveList.size(); j++) {
                                            if (removeList.get(i).getId().equalsIgnoreCase(storedActiveList.get(j).getId())) {
                                                EnxStream enxStream = storedActiveList.get(j);
                                                enxStream.detachRenderer();
                                                if(enxStream.mEnxPlayerView!= null) {
                                                    enxStream.mEnxPlayerView.clearImage();
                                                    enxStream.mEnxPlayerView.release();
                                                    enxStream.mEnxPlayerView = null;
                                                    mEnxUtilityManager.d(EnxConstant.LogId, "PlayerView removed");
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // Writes added streams into the vacated slots, resets the
                                    // adapter items and notifies only that slot, so just that cell
                                    // is rebound. In the example, slot 1 changes from B to D, and
                                    // the adapter shows [A,D,C].
                                    for (int i = 0; i < removedItemPosition.size(); i++) {
                                        for (int j = 0; j < addList.size(); j++) {
                                            int item = removedItemPosition.get(i);

                                            storedActiveList.set(item, addList.get(j));
                                            mEnxRecyclerViewAdapter.setItems(storedActiveList);
                                            mEnxRecyclerViewAdapter.notifyItemChanged(item);

                                        }
                                    }

                                    // Highlights the first incoming stream with padding 5 and the
                                    // selected background; all others get padding 2. Every stream
                                    // already has a view from the first loop.
                                    for (int i = 0; i < enxStreamList.size(); i++) {
                                        if (i == 0) {
                                            enxStreamList.get(i).mEnxPlayerView.setPadding(5, 5, 5, 5);
                                            enxStreamList.get(i).mEnxPlayerView.setSelectedColorBackground();
                                        } else {
                                            enxStreamList.get(i).mEnxPlayerView.setPadding(2, 2, 2, 2);
                                            enxStreamList.get(i).mEnxPlayerView.setUnSelectedColorBackground();
                                        }
                                    }
                                    // Returns early. The shrink cleanup and the snapshot below are
                                    // skipped, so storedActiveList keeps its slot-edited contents
                                    // for the next comparison.
                                    return;
                                } else {

                                    // The count changed. Entries are restyled and the layout is
                                    // recomputed for the new count. If the list shrank, the
                                    // cleanup below releases the departed views.
                                    if (enxStreamList.size() > 0) {


                                        for (int i = 0; i < enxStreamList.size(); i++) {
                                            if (i == 0) {
                                                enxStreamList.get(0).mEnxPlayerView.setPadding(5, 5, 5, 5);
                                                enxStreamList.get(0).mEnxPlayerView.setSelectedColorBackground();
                                            } else {
                                                enxStreamList.get(i).mEnxPlayerView.setPadding(2, 2, 2, 2);
                                                enxStreamList.get(i).mEnxPlayerView.setUnSelectedColorBackground();
                                            }
                                        }
                                    }
                                    adjustLayout(mScreenWidth, mScreenHeight);
                                }

                            }


                        } else {
                            // An empty list clears the RecyclerView state and tells the observer
                            // with null.
                            isSdkFirst = false;

                            if (mEnxActiveTalkerViewObserver != null) {
                                mEnxActiveTalkerViewObserver.onActiveTalkerList(null);
                            }
                        }


                    } else {
                        // List mode: the observer gets the incoming list itself, after its views
                        // were prepared above.
                        if (mEnxActiveTalkerListObserver != null) {
                            mEnxActiveTalkerListObserver.onActiveTalkerList(enxStreamList);
                        }

                    }

                    // Runs only when the list shrank. Example: stored [A,B,C] and incoming [A]
                    // give remainingItems [B,C]. Each of those has its renderer detached, its view
                    // cleared and released, and is removed from storedActiveList.
                    if (storedActiveList != null && storedActiveList.size() > enxStreamList.size()) {
                        List<EnxStream> remainingItems = new ArrayList<>();
                        for (int s = 0; s < storedActiveList.size(); s++) {
                            boolean completed = false;
                            for (int d = 0; d < enxStreamList.size(); d++) {
                                if (storedActiveList.get(s).getId().equalsIgnoreCase(enxStreamList.get(d).getId())) {
                                    completed = true;
                                }
                            }
                            if (!completed) {
                                remainingItems.add(storedActiveList.get(s));
                            }

                        }

                        for (int r = 0; r < remainingItems.size(); r++) {
                            for (int b = 0; b < storedActiveList.size(); b++) {
                                if (remainingItems.get(r).getId().equalsIgnoreCase(storedActiveList.get(b).getId())) {
                                    EnxStream enxremaningStream = storedActiveList.get(b);
                                    enxremaningStream.detachRenderer();
                                    enxremaningStream.mEnxPlayerView.clearImage();
                                    enxremaningStream.mEnxPlayerView.release();
                                    enxremaningStream.mEnxPlayerView = null;

                                    storedActiveList.remove(enxremaningStream);


                                    mEnxUtilityManager.d(EnxConstant.LogId, "PlayerView removed");


                                    break;
                                }

                            }
                        }

                    }

                    // Keeps a copy rather than the caller's list, so later edits to
                    // storedActiveList do not change the list that was delivered.
                    storedActiveList = new ArrayList<>();
                    storedActiveList.addAll(enxStreamList);


                }
            });
        }
    }

    /**
     * If eventState marks "annotations" as "screenshare_started", only onStartScreenShareACK is
     * called, on the calling thread, and no view work is done. Otherwise the message describes a
     * remote share. Its stream is reset and given a fresh view on the UI thread.
     */
    private void triggerScreenSharedStart(JSONObject message) {
        try {
            if (eventState.has("annotations") && eventState.getString("annotations").equalsIgnoreCase("screenshare_started")) {
                if (mEnxScreenShareObserver != null) {
                    mEnxScreenShareObserver.onStartScreenShareACK(message);
                }

            } else {
                // getString throws when "streamId", "clientId" or "name" is missing. An unknown id
                // gives a null stream. Both cases end in the catch below before anything is
                // posted.
                final EnxStream stream = mRemoteStream.get(message.getString("streamId"));
                // Clears the media type, mute reason and aspect ratio and marks the stream as not
                // audio-only. The name is stored both in the attributes and through setName.
                stream.setMediaType("");
                stream.mClientId = message.getString("clientId");
                stream.setAudioOnlyStream(false);
                String name = message.getString("name");
                stream.getAttributes().put("name", name);
                stream.setName(name);
                stream.setReasonForMuteVideo("");
                stream.setVideoAspectRatio("");

                if (mActivity != null) {

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Screen shares always get a SCALE_ASPECT_FIT view with true as the
                            // third argument. An existing view is released and replaced, because
                            // it may have been created as a FILL talker view. Screenshot icons are
                            // always added, whatever isAudioOnlyRoom says.
                            if (stream.mEnxPlayerView == null) {


                                EnxPlayerView playerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, true);

                                playerView.setPlayerViewOptions(mPlayerConfiguration);
                                stream.attachRenderer(playerView);

                                playerView.createScreenShotOverlayIcons();
                                playerView.setScreenShotObserver(mEnxScreenShotObserver);

                                if (stasEnable) {
                                    playerView.createStatsOverlayIcons();
                                } else playerView.removeStatsOverlayIcons();
                            } else {
                                stream.mEnxPlayerView.release();
                                stream.mEnxPlayerView = null;
                                EnxPlayerView playerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, true);

                                playerView.setPlayerViewOptions(mPlayerConfiguration);
                                stream.attachRenderer(playerView);
                                playerView.createScreenShotOverlayIcons();
                                playerView.setScreenShotObserver(mEnxScreenShotObserver);

                                if (stasEnable) {
                                    playerView.createStatsOverlayIcons();
                                } else playerView.removeStatsOverlayIcons();


                            }


                            // Called only after the new view is attached, so the observer receives
                            // a stream that is ready to display.
                            if (mEnxScreenShareObserver != null) {
                                mEnxScreenShareObserver.onScreenSharedStarted(stream);
                            }
                        }
                    });
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * Routes signaling and media events of a conference room to the application's observers. Most
     * trigger methods post a Runnable to mActivity's UI thread. There they call the matching observer
     * only if it is set, so an event is dropped when mActivity is null or that observer is absent. A
     * few handlers also change room state. Self bandwidth alerts set the self cap and rescale capture
     * through setServerResolution, and a screen share stop restores the bandwidth configuration. A
     * codec switch reapplies the saved SDPs, and a disconnect or room error marks eventState and
     * releases all observers.
     */

    /**
     * Room controller that receives signaling callbacks as an EnxSignalingObserver; the warning
     * suppression keeps the anonymous Runnable classes used for every UI-thread post.
     */

    /*-------------------
    ----(5) Conference signaling events trigger
    ------------------*/

    /**
     * Called when a remote stream is removed from the conference; hands the stream over
     * to the removal handling if a room observer is set.
     *
     * @param stream removed stream details
     */
    private void triggerStreamRemoved(EnxStream stream , String message) {
        // Only proceeds when a room observer is set; the removal itself is done by streamRemoved,
        // called directly on the current thread with false.
        if (mEnxRoomObserver != null)
        {
            streamRemoved(stream, false);
        }
    }

    /**
     * Called when media of a remote stream is available; attaches a renderer to the stream.
     *
     * @param stream stream whose media is available
     */
    private void triggerMediaAvailable(final EnxStream stream) {
        // Runs on the calling thread and checks neither mActivity nor any observer.
        attachRenderer(stream);
    }

    /**
     * Reports the maximum reconnect attempt to the user, or reconnects with the current token.
     */
    private void triggerReconnect(int restartAttempt) {
        // Both outcomes need a reconnect observer, otherwise the request is ignored. An attempt
        // value of 1 reports that the limit is reached; any other value reconnects by setting the
        // stored token again.
        if (mEnxReconnectObserver != null) {
            if (restartAttempt == 1) {
                triggerReconnectToUser("Maximum attempt reached");
                mEnxUtilityManager.d(EnxConstant.LogId, "triggerReconnect Maximum attempt reached");
            } else {
                setToken(mToken);
                mEnxUtilityManager.d(EnxConstant.LogId, "triggerReconnect Reconnecting");
            }

        }
    }

    /**
     * Posts the reconnect notice to the UI thread; the observer is checked again at run time, so
     * one cleared before the post runs is not called.
     */
    private void triggerReconnectToUser(String message) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxReconnectObserver != null) {
                        mEnxReconnectObserver.onReconnect(message);
                    }
                }
            });
        }
    }

    /**
     * Marks the room as disconnected, notifies the room observer and releases all observers.
     * Only acts when disconnectedSelf is 0.
     */
    private void triggerDisconnect(int disconnectedSelf) {
        if (mEnxRoomObserver != null) {
            // Nothing happens without a room observer or when disconnectedSelf is non-zero.
            if (disconnectedSelf == 0) {
                try {
                    if (eventState != null)
                    {
                        // State is marked before the callback is posted, so it already reads
                        // kDisconnected when the observer runs.
                        eventState.put("disconnect", "kDisconnected");
                    }

                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                // The observer is notified first and only then are all observers
                                // released, both within one UI-thread run.
                                mEnxRoomObserver.onRoomDisConnected(getJsonObject(roomDisconnected));
                                destroyAllObservers();
                            }
                        });
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * This util function is called when a client is connected to the group call, by triggering
     * new user data update.
     *
     * @param message details of the connected user
     */
    private void triggerUserConnected(final JSONObject message) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Checked on the UI thread at run time, so an observer released before the
                    // post runs is not called.
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onUserConnected(message);
                    }
                }
            });
        }
    }

    /**
     * This util function is called when a client is disconnected from the group call, by triggering
     * updated user data update.
     *
     * @param message details of the disconnected user
     */
    private void triggerUserDisConnected(final JSONObject message) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onUserDisConnected(message);
                    }
                }
            });
        }
    }

    /**
     * Handles received data: file share events go to the file share observer, chat messages
     * and other user data go to the room observer.
     *
     * @param jsonObject received data
     */
    private void triggerReceivedChatData(final JSONObject jsonObject) {
        // Events are processed on the UI thread; data without a type field is ignored, and any
        // exception is printed and swallowed.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (jsonObject.has("type")) {
                            String type = jsonObject.getString("type");
                            // Internal data carries a file share event whose own type sits inside
                            // message. Only fs-upload-started and fs-file-available reach the
                            // observer; other inner types are dropped, and nothing happens without
                            // a file share observer.
                            if (type.equalsIgnoreCase("data-internal-in")) {
                                JSONObject messageObject = jsonObject.optJSONObject("message");
                                String isAvailable = messageObject.optString("type");
                                if (mEnxFileShareObserver != null) {
                                    // The observer gets the fileDetails result extended with the
                                    // sender fields, not the raw event.
                                    JSONObject jsonobj = fileDetails(jsonObject.optJSONObject("message"), isAvailable);
                                    jsonobj.put("senderId", jsonObject.optString("senderId"));
                                    jsonobj.put("sender", jsonObject.optString("sender"));
                                    jsonobj.put("broadcast", jsonObject.optBoolean("broadcast"));
                                    switch (isAvailable) {
                                        case "fs-upload-started":
                                            mEnxFileShareObserver.onFileUploadStarted(jsonobj);
                                            break;
                                        case "fs-file-available":
                                            // The raw event kept in availableFilesJSON and the
                                            // object sent to the observer carry the same index.
                                            // For example the first available file gets 0 and the
                                            // second 1, while upload-started events take no index.
                                            jsonObject.put("index", fileIndex);
                                            jsonobj.put("index", fileIndex);
                                            fileIndex = fileIndex + 1;
                                            availableFilesJSON.add(jsonObject);
                                            mEnxFileShareObserver.onFileAvailable(jsonobj);
                                            break;
                                    }
                                }
                            } else if (type.equalsIgnoreCase("chat")) {
                                mEnxRoomObserver.onMessageReceived(jsonObject);
                            } else {
                                mEnxRoomObserver.onUserDataReceived(jsonObject);
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Builds a message for an audio or video device change and sends it to the room observer.
     *
     * @param message kind of device update
     */
    private void triggerNotifyDeviceUpdate(int message, EnxUtilityManager.AudioDevice audioType , String videoType) {

        // Maps the code to a notice. Codes 0 and 1 are Bluetooth connect and disconnect, and 2 and
        // 3 are wired headset attach and removal. Code 4 names the active audio device from
        // audioType, which must then be non-null, and 5 rejects videoType.
        if (message == 0) {
            messageToUser = "Bluetooth Connected";
        } else if (message == 1) {
            messageToUser = "Bluetooth Disconnected";
        } else if (message == 2) {
            messageToUser = "WireHeadset attached";
        } else if (message == 3) {
            messageToUser = "WireHeadset Removed";
        } else if (message == 4) {
            messageToUser = "Audio is on " + audioType.name();
        } else if(message ==5 ){
            messageToUser = videoType + " is not right input to switch your media device";
        }

        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxRoomObserver != null && messageToUser != null) {
                        mEnxRoomObserver.onNotifyDeviceUpdate(messageToUser);
                    }
                }
            });
        }
    }


    private void triggerRoomError(JSONObject jsonObject) {
        try {

            // Only with an Activity is the state marked and the error posted.
            if (mActivity != null) {
                if (eventState != null)
                {
                    eventState.put("disconnect", "kDisconnected");
                }
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mEnxRoomObserver != null) {
                            mEnxRoomObserver.onRoomError(jsonObject);
                            // After the error callback the Activity's cache directory is deleted
                            // and the observers released, but only when a room observer is set.
                            EnxUtils.deleteDir(mActivity.getCacheDir());
                            destroyAllObservers();
                        }
                    }
                });
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * This util function is called user join breakout room
     *
     */
    private void triggerUserJoinedBreakoutRoom(JSONObject message) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onUserJoinedBreakoutRoom(message);
                    }
                }
            });
        }
    }

    /*-------------------------
    ------(6) Local events triggers to conference observer
    -----------------*/

    private void triggerStreamingNotification(final JSONObject eventMessage) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxLiveStreamingObserver != null) {
                        mEnxLiveStreamingObserver.onStreamingNotification(eventMessage);
                    }
                }
            });
        }
    }

    /**
     * Restores the video bandwidth configuration after a screen share stops, then either
     * acknowledges the stop of an annotation share or releases the shared stream's player
     * and notifies the screen share observer.
     */
    private void triggerScreenSharedStop(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        JSONObject configuration = new JSONObject();
                        // Restores the cap: the self cap when one was set, else the server's. For
                        // example, mSelfMaxBW 0 with mServerMaxVideoBW 800 gives 800, while
                        // mSelfMaxBW 400 gives 400; the other three limits are fixed strings.
                        if (mSelfMaxBW == 0) {
                            configuration.put("maxVideoBW", mServerMaxVideoBW);
                        } else {
                            configuration.put("maxVideoBW", mSelfMaxBW);
                        }
                        configuration.put("minVideoBW", "120");
                        configuration.put("maxAudioBW", "120");
                        configuration.put("minAudioBW", "120");
                        // Applied before either branch, so the bandwidth is restored for an
                        // annotation share too.
                        updateConfiguration(configuration);
                        // While annotations reads screenshare_started, the stop only resets that
                        // state and acknowledges; returning here skips the remote stream lookup.
                        // eventState must be non-null.
                        if (eventState.has("annotations")
                                && eventState.getString("annotations").equalsIgnoreCase("screenshare_started")) {
                            eventState.put("annotations", "annotations");
                            if (mEnxScreenShareObserver != null) {
                                mEnxScreenShareObserver.onStoppedScreenShareACK(jsonObject);
                            }
                            return;
                        }
                        EnxStream stream = mRemoteStream.get(jsonObject.getString("streamId"));
                        // Tears down the player view in order: renderer detached, overlays
                        // removed, view released, then the field cleared so a repeated stop skips
                        // this block.
                        if (stream.mEnxPlayerView != null) {
                            stream.detachRenderer();
                            stream.mEnxPlayerView.removeStatsOverlayIcons();
                            stream.mEnxPlayerView.removeScreenShotOverlayIcons();
                            stream.mEnxPlayerView.release();
                            stream.mEnxPlayerView = null;
                        }
                        if (mEnxScreenShareObserver != null) {
                            mEnxScreenShareObserver.onScreenSharedStopped(stream);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    private void triggerBandwidthUpdate(final JSONArray jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxBandwidthObserver != null) {
                        mEnxBandwidthObserver.onBandWidthUpdated(jsonObject);
                    }

                }

            });
        }

    }
    /**
     * Share stream and canvas stream events go to the bandwidth observer, not to the screen share
     * observer.
     */
    private void triggerSharedStreamEvent(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxBandwidthObserver != null) {
                        mEnxBandwidthObserver.onShareStreamEvent(jsonObject);
                    }

                }

            });
        }

    }
    private void triggerCanvasStreamEvent(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxBandwidthObserver != null) {
                        mEnxBandwidthObserver.onCanvasStreamEvent(jsonObject);
                    }

                }

            });
        }

    }

    private void triggerAcknowledgeLogUpload(final JSONObject message) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxLogsObserver != null) {
                        mEnxLogsObserver.onLogUploaded(message);
                    }

                }

            });
        }

    }

    private void triggerAcknowledgeRecordingStart(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxRecordingObserver != null) {
                        mEnxRecordingObserver.onStartRecordingEvent(jsonObject);
                    }

                }

            });
        }

    }

    private void triggerAcknowledgeRecordingStop(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxRecordingObserver != null) {
                        mEnxRecordingObserver.onStopRecordingEvent(jsonObject);
                    }

                }

            });
        }

    }

    private void triggerAcknowledgeMuteAll(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxMuteRoomObserver != null) {
                        mEnxMuteRoomObserver.onHardMuted(jsonObject);
                    }

                }

            });
        }

    }

    private void triggerAcknowledgeUnMuteAll(final JSONObject jsonObject) {

        // The published audio is unmuted at once on the calling thread; the flag and the observer
        // callback follow later on the UI thread.
        if (publishedStream != null)
            publishedStream.muteAudioForModerator(false);

        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Cleared even when no mute observer is set.
                    moderatorHardMuteActiveState = false;
                    if (mEnxMuteRoomObserver != null) {
                        mEnxMuteRoomObserver.onHardUnMuted(jsonObject);
                    }

                }

            });
        }

    }

    /**
     * Per-user hard mute events skip the UI thread and every observer and go straight to
     * publishedStream.
     */
    private void triggerAcknowledgeMuteUser(JSONObject jsonObject) {
        publishedStream.hardMutedAudio(jsonObject);
    }

    private void triggerAcknowledgeUnMuteUser(JSONObject jsonObject) {
        publishedStream.hardUnMutedAudio(jsonObject);
    }

    private void triggerAcknowledgeHardMutedVideo(JSONObject jsonObject) {
        publishedStream.hardMutedVideo(jsonObject);
    }

    private void triggerAcknowledgeHardUnMutedVideo(JSONObject jsonObject) {
        publishedStream.hardUnMutedVideo(jsonObject);
    }

    private void triggerAcknowledgeSetTalkerCount(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxTalkerObserver != null) {
                        mEnxTalkerObserver.onSetTalkerCount(jsonObject);
                    }

                }

            });
        }

    }

    private void triggerAcknowledgeGetTalkerCount(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxTalkerObserver != null) {
                        mEnxTalkerObserver.onGetTalkerCount(jsonObject);
                    }

                }

            });
        }

    }

    private void triggerAcknowledgeMaxTalkerCount(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxTalkerObserver != null) {
                        mEnxTalkerObserver.onMaxTalkerCount(jsonObject);
                    }

                }

            });
        }

    }

    private void triggerAcknowledgeStats(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxStatsObserver != null) {
                        mEnxStatsObserver.onAcknowledgeStats(jsonObject);
                    }

                }

            });
        }

    }


    private void triggerAcknowledgeSendMessage(final JSONObject jsonObject){
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onAcknowledgedSendData(jsonObject);
                    }

                }

            });
        }
    }

    private void triggerAcknowledgeSwitchPublishMediaCodec(JSONObject jsonObject){

        try{
            // Only a result of "0" applies the switch; other results leave both peer connections
            // unchanged.
            if (jsonObject.getString("result").equalsIgnoreCase("0")){
                mediaConfiguration = jsonObject.getString("mediaConfiguration");
                SessionDescription localDesc = LocalSDPHashMap.get("");
                // The stored local description goes on the publishing peer connection first. Then
                // the saved answer, rewritten by modifySDP for the new configuration, is set as
                // remote on localAnswerStream; both steps use the publishing observer's SDP
                // observer.
                publishedStream.pc.setLocalDescription(pcObsPublish.getSdpObserver(), localDesc);
                SessionDescription sdp = modifySDP(localAnswerSdp, mediaConfiguration, "switchMediaCodec");
                localAnswerStream.pc.setRemoteDescription(pcObsPublish.getSdpObserver(), sdp);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void triggerAcknowledgeSelfBandwidthAlert(JSONObject jsonObject) {
        try {
            mEnxUtilityManager.d(EnxConstant.LogId, "SelfBandwidthAlert: " + jsonObject);
            // Alerts without a bandwidth field are ignored; a non-numeric value throws when parsed
            // and is caught below.
            if (jsonObject.has("bandwidth")) {
                String msg = jsonObject.getString("bandwidth");
                // A value of "1" turns self video on through callSelfVideo unless the room is
                // audio-only, and changes no cap.
                if (msg.equalsIgnoreCase("1")) {
                    if (!isAudioOnlyRoom) {
                        publishedStream.callSelfVideo(true);
                    }
                } else {
                    int value = Integer.valueOf(msg);

                    // Zero keeps the previous cap; any other value replaces it.
                    if (value != 0) {
                        mSelfMaxBW = value;
                    }

                    // Acts only when the alert is below the last measured bitrate. For example,
                    // statsbitrate 600 with alert "300" sets mSelfMaxBW to 300 and calls
                    // updateBitRate(300) and setServerResolution(300), while alert "700" only
                    // stores the cap.
                    if (value < statsbitrate) {
                        if (canvasJsonObject != null || screenSharedJsonObject != null) {
                            updateBitRate(mSelfMaxBW);
                        } else {
                            updateBitRate(mSelfMaxBW);
                        }
                        setServerResolution(value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the capture resolution and frame rate for the given bandwidth from the server's
     * quality map and applies them to the published video.
     */
    private void setServerResolution(int kbps) {

        try {
            // Both tables come from videoBitrateQualityMap; a missing key or table ends in an
            // exception that is caught and printed at the end.
            JSONArray camResArray = null;
            JSONArray bpsQualityMapTable = null;
            if (videoBitrateQualityMap.has("bpsQualityMapTable")) {
                bpsQualityMapTable = videoBitrateQualityMap.getJSONArray("bpsQualityMapTable");
            }
            if (videoBitrateQualityMap.has("camResTable")) {
                camResArray = videoBitrateQualityMap.getJSONArray("camResTable");
            }
            int resTableIndex = -1;
            // Takes the first entry, in table order, whose kbps is strictly below the requested
            // value. For example, entries 1000, 500 and 200 with kbps 600 skip 1000 and pick 500,
            // taking its resTable index and fps max. With no entry below, resTableIndex stays -1
            // and nothing is applied.
            for (int i = 0; i < bpsQualityMapTable.length(); i++) {
                JSONObject mapTable = bpsQualityMapTable.getJSONObject(i);
                int kbpss = mapTable.getInt("kbps");
                if (kbpss < kbps) {
                    resTableIndex = mapTable.getJSONObject("resTable").getInt("index");
                    mFrameRate = mapTable.getJSONObject("fps").getInt("max");
                    break;
                }
            }

            int height = 0, width = 0;

            // The camResTable entry at that index gives the first res width and height; an
            // out-of-range index or empty res list leaves width at 0.
            if (resTableIndex != -1) {
                if (camResArray.length() > resTableIndex) {
                    JSONObject resTable = camResArray.getJSONObject(resTableIndex);
                    JSONArray resArray = resTable.getJSONArray("res");
                    if (resArray.length() > 0) {
                        JSONObject res = resArray.getJSONObject(0);
                        height = res.getInt("height");
                        width = res.getInt("width");
                    }
                }
                mEnxUtilityManager.d(EnxConstant.LogId, "resolutions server: " + width + " :   " + height + " : " + mFrameRate + " : " + resTableIndex + " : " + kbps);


                EnxCaptureQualityController captureQualityController = new EnxCaptureQualityController();
                // The final size comes from the capture quality controller, fed the table width
                // and the kbps; its first two outputs are parsed as width and height.
                List<Object> outPuts = captureQualityController.adaptOutputFormat(width, kbps);
                mMaxWidth = Integer.parseInt(outPuts.get(0).toString());
                mMaxHeight = Integer.parseInt(outPuts.get(1).toString());
                publishedStream.mMaxWidth = mMaxWidth;
                publishedStream.mMaxHeight = mMaxHeight;

                // Without a video source the new limits are only stored, on the room and on
                // publishedStream.
                if (mVideoSource != null) {
                    mVideoSource.adaptOutputFormat(mMaxWidth, mMaxHeight, mFrameRate);
                }
                mEnxUtilityManager.d(EnxConstant.LogId, "resolutions setted: " + mMaxWidth + " :   " + mMaxHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void triggerAcknowledgeSwitchUserRole(final JSONObject jsonObject){
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onSwitchedUserRole(jsonObject);
                    }

                }

            });
        }

    }

    private void triggerAcknowledgeExtendConference(final JSONObject jsonObject){
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onConferencessExtended(jsonObject);
                    }

                }

            });
        }
    }

    /*
     * Turns room-level signaling results into observer callbacks, always posting to the UI thread of
     * mActivity before an observer is called. Each private trigger method takes a JSONObject, a stream
     * or a call state, may first update shared room state such as rooomLock, canvasJsonObject or the
     * lazily built enxBreakoutRoom, and then posts a Runnable that null-checks one observer and
     * forwards the payload to it. Canvas and annotation events look up a remote stream in
     * mRemoteStream by its streamId and rebuild its player view before notifying. The connect,
     * reconnect and breakout-connect paths call subscribeAllStream after their observer has been told.
     * While mActivity is null, no trigger delivers anything.
     */

    /**
     * EnxRoom is a fundamental entity in EnableX SDK. This class manages a Room and its
     * remote streams and delivers room events to the registered observers.
     */

    /*Private method for Acknowledgement of room lock*/
    private void triggerAcknowledgeLockedRoom(final JSONObject jsonObject) {
        // The flag changes immediately on the calling thread, even when there is no activity or
        // observer to receive the acknowledgement.
        rooomLock = true;
        if (mActivity != null) {
            // Observers are always called on the UI thread. The null check runs inside the
            // Runnable, so an observer removed after posting is skipped.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxLockRoomManagementObserver != null) {
                        mEnxLockRoomManagementObserver.onAckLockRoom(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of room Unlock*/
    private void triggerAcknowledgeUnLockedRoom(final JSONObject jsonObject) {
        rooomLock = false;
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxLockRoomManagementObserver != null) {
                        mEnxLockRoomManagementObserver.onAckUnLockRoom(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of Drop a user from room*/
    private void triggerAcknowledgeDropUserInRoom(final JSONObject jsonObject) {
        // The drop-user acknowledgement goes to the general room observer, not to the
        // lock-management observer.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onAckDropUser(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of Destroy Room*/
    private void triggerAcknowledgeDestroyInRoom(final JSONObject jsonObject) {
        // The destroy acknowledgement is forwarded as-is. No room state here is cleared by it.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onAckDestroy(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of Live Stream*/
    private void triggerAcknowledgeStreamingStartInRoom(final JSONObject jsonObject) {
        // Start and stop streaming acknowledgements both go only to the live-streaming observer.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxLiveStreamingObserver != null) {
                        mEnxLiveStreamingObserver.onAckStartStreaming(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of Live Stream stop*/
    private void triggerAcknowledgeStreamingStopInRoom(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxLiveStreamingObserver != null) {
                        mEnxLiveStreamingObserver.onAckStopStreaming(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for start Canvas stream*/
    private void triggerCanvasStarted(JSONObject object) {
        try {
            // The stream lookup and the field updates run on the calling thread. If streamId is
            // absent or no stream matches, the exception is caught below and nothing is posted to
            // the observer.
            final EnxStream stream = mRemoteStream.get(object.getString("streamId"));
            // The stream is reset to render as video: its media type, mute-video reason and aspect
            // ratio are cleared, and it is marked as not audio-only.
            stream.setMediaType("");
            stream.setAudioOnlyStream(false);

            // The payload's name is written both into the attributes map and into the name field,
            // so both views of the stream agree.
            String name = object.getString("name");
            stream.getAttributes().put("name", name);
            stream.setName(name);

            stream.setReasonForMuteVideo("");
            stream.setVideoAspectRatio("");

            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh player view is always built. An existing view is released and
                        // cleared first, so an old renderer is never reused. Both branches attach
                        // an aspect-fit, mirrored view with screenshot icons and the screenshot
                        // observer, and stats icons follow stasEnable.
                        if (stream.mEnxPlayerView == null) {
                            EnxPlayerView playerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, true);
                            playerView.setPlayerViewOptions(mPlayerConfiguration);
                            playerView.setMirror(true);
                            stream.attachRenderer(playerView);

                            playerView.createScreenShotOverlayIcons();
                            playerView.setScreenShotObserver(mEnxScreenShotObserver);
                            if (stasEnable) {
                                playerView.createStatsOverlayIcons();
                            } else {
                                playerView.removeStatsOverlayIcons();
                            }
                        } else {
                            stream.mEnxPlayerView.release();
                            stream.mEnxPlayerView = null;

                            EnxPlayerView playerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, true);
                            playerView.setPlayerViewOptions(mPlayerConfiguration);
                            playerView.setMirror(true);
                            stream.attachRenderer(playerView);

                            playerView.createScreenShotOverlayIcons();
                            playerView.setScreenShotObserver(mEnxScreenShotObserver);
                            if (stasEnable) {
                                playerView.createStatsOverlayIcons();
                            } else {
                                playerView.removeStatsOverlayIcons();
                            }
                        }

                        // The canvas observer receives the stream only after its new renderer is
                        // attached.
                        if (mEnxCanvasObserver != null) {
                            mEnxCanvasObserver.onCanvasStarted(stream);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any JSON or lookup failure ends here, and the canvas observer is not notified.
            e.printStackTrace();
        }
    }

    /*Private method for stop Canvas stream*/
    private void triggerCanvasStopped(JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Unlike the start path, the lookup here runs inside the Runnable on the
                        // UI thread, and its failure is caught inside the Runnable.
                        EnxStream stream = mRemoteStream.get(jsonObject.getString("streamId"));
                        // Teardown order: detach the renderer, remove the overlay icons, release
                        // the view, then drop the reference so a later start builds a new view.
                        // This is skipped when no view is attached, but the observer is still
                        // notified.
                        if (stream.mEnxPlayerView != null) {
                            stream.detachRenderer();
                            stream.mEnxPlayerView.removeStatsOverlayIcons();
                            stream.mEnxPlayerView.removeScreenShotOverlayIcons();
                            stream.mEnxPlayerView.release();
                            stream.mEnxPlayerView = null;
                        }
                        if (mEnxCanvasObserver != null) {
                            // canvasJsonObject is cleared just before the callback and only when a
                            // canvas observer exists.
                            canvasJsonObject = null;
                            mEnxCanvasObserver.onCanvasStopped(stream);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /*Private method for start Annotation stream */
    private void triggerAnnotationStarted(JSONObject object) {
        try {
            // The stream preparation is the same as in the canvas start path: the lookup is on the
            // calling thread, and any failure is caught at the end without notifying.
            final EnxStream stream = mRemoteStream.get(object.getString("streamId"));
            stream.setMediaType("");
            stream.setAudioOnlyStream(false);

            String name = object.getString("name");
            stream.getAttributes().put("name", name);
            stream.setName(name);

            stream.setReasonForMuteVideo("");
            stream.setVideoAspectRatio("");

            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When no view exists, the new view is built without calling setMirror.
                        // When one exists, it is released and replaced by a view with
                        // setMirror(true). In both cases, stats icons follow stasEnable.
                        if (stream.mEnxPlayerView == null) {
                            EnxPlayerView playerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, true);
                            playerView.setPlayerViewOptions(mPlayerConfiguration);
                            stream.attachRenderer(playerView);

                            playerView.createScreenShotOverlayIcons();
                            playerView.setScreenShotObserver(mEnxScreenShotObserver);
                            if (stasEnable) playerView.createStatsOverlayIcons();
                            else playerView.removeStatsOverlayIcons();

                        } else {
                            stream.mEnxPlayerView.release();
                            stream.mEnxPlayerView = null;

                            EnxPlayerView playerView = new EnxPlayerView(mActivity, EnxPlayerView.ScalingType.SCALE_ASPECT_FIT, true);
                            playerView.setPlayerViewOptions(mPlayerConfiguration);
                            playerView.setMirror(true);
                            stream.attachRenderer(playerView);

                            playerView.createScreenShotOverlayIcons();
                            playerView.setScreenShotObserver(mEnxScreenShotObserver);
                            if (stasEnable) playerView.createStatsOverlayIcons();
                            else playerView.removeStatsOverlayIcons();
                        }

                        // Only the annotation observer is notified, and only after the renderer is
                        // attached.
                        if (mEnxAnnotationObserver != null) {
                            mEnxAnnotationObserver.onAnnotationStarted(stream);
                        }
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Private method for stop Annotation stream */
    private void triggerAnnotationStopped(JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The teardown matches the canvas stop path: detach, remove icons,
                        // release, then set the reference to null.
                        EnxStream stream = mRemoteStream.get(jsonObject.getString("streamId"));
                        if (stream.mEnxPlayerView != null) {
                            stream.detachRenderer();
                            stream.mEnxPlayerView.removeStatsOverlayIcons();
                            stream.mEnxPlayerView.removeScreenShotOverlayIcons();
                            stream.mEnxPlayerView.release();
                            stream.mEnxPlayerView = null;
                        }
                        if (mEnxAnnotationObserver != null) {
                            // This clears the same canvasJsonObject that the canvas stop path
                            // clears, but here it is gated on the annotation observer.
                            canvasJsonObject = null;
                            mEnxAnnotationObserver.onAnnotationStopped(stream);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /*Private method for delivering the parsed stats data*/
    private void triggerStatsSubscription(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxStatsObserver != null) {
                        // Parsing happens on the UI thread and only when a stats observer is
                        // registered. A null result from parseJsonStats means nothing is
                        // delivered.
                        JSONObject jsonObject1 = parseJsonStats(jsonObject);
                        if (jsonObject1 != null) {
                            mEnxStatsObserver.onReceivedStats(jsonObject1);
                        }
                    }
                }
            });
        }
    }

    /*Private method for Advance Options*/
    private void triggerGenericEvents(final JSONObject jsonObject) {
        // Advanced-option changes pushed from the room are forwarded unchanged.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxAdvancedOptionsObserver != null) {
                        mEnxAdvancedOptionsObserver.onAdvancedOptionsUpdate(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of Pin user in Room*/
    private void triggerAckAddPinnedUser(final JSONObject jsonObject) {
        // Pin and unpin acknowledgements both go to the general room observer.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onAckPinUsers(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of Unpin user in Room*/
    private void triggerAckRemovePinnedUser(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onAckUnpinUsers(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of get  Advance Options*/
    private void triggerGetAdvancedOptions(final JSONObject jsonObject) {
        // The reply to an advanced-options query goes to the same observer as pushed updates,
        // through a separate callback.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxAdvancedOptionsObserver != null) {
                        mEnxAdvancedOptionsObserver.onGetAdvancedOptions(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of Role changed in Room*/
    private void triggerRoleChanged(final JSONObject jsonObject) {
        // The role-change payload is forwarded unchanged to the room observer.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onUserRoleChanged(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of Triggers Room Connect Event*/
    private void triggerRoomConnect(final JSONObject roomObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The whole branch depends on a room observer. Without one, neither the socket
                    // close nor the stream subscription below happens.
                    if (mEnxRoomObserver != null) {
                        // If the activity is finishing when the Runnable runs, the socket is
                        // closed instead of reporting the connection, so a closing screen never
                        // receives onRoomConnected.
                        if (mActivity != null && mActivity.isFinishing()) {
                            if (enxSignaling != null) {
                                enxSignaling.closeSocket();
                            }
                            System.out.print("Jordan  finish" + mActivity);
                        } else {
                            // subscribeAllStream runs only after the observer has been handed this
                            // room and the connect payload.
                            mEnxRoomObserver.onRoomConnected(EnxRoom.this, roomObject);

                            subscribeAllStream();
                        }
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of successful user reconnect*/
    private void triggerUserReconnectSuccess(final JSONObject roomObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both the isSdkFirst reset and the re-subscription need a reconnect observer.
                    // Without one, isSdkFirst keeps its value and streams are not re-subscribed
                    // here.
                    if (mEnxReconnectObserver != null) {
                        isSdkFirst = false;

                        mEnxReconnectObserver.onUserReconnectSuccess(EnxRoom.this, roomObject);
                        subscribeAllStream();
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of Stream Subscribed*/
    private void triggerSubscribedStream(final EnxStream stream) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        // A log line is written just before the stream is handed to the app for
                        // rendering.
                        mEnxUtilityManager.d(EnxConstant.LogId,"stream return to user for rendering");
                        mEnxRoomObserver.onSubscribedStream(stream);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of Stream UnSubscribed*/
    private void triggerUnSubscribedStream(final EnxStream stream) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxRoomObserver != null) {
                        // The unsubscribed stream is forwarded as-is. The map of remote streams is
                        // not changed here.
                        mEnxRoomObserver.onUnSubscribedStream(stream);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of Dial ongoing Call state*/
    private void triggerDialStateEvents(final EnxOutBoundCallState enxOutBoundCallState) {
        // Each call-state change is delivered separately, in the order the triggers are posted.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxOutBoundCallObserver != null) {
                        mEnxOutBoundCallObserver.onDialStateEvents(enxOutBoundCallState);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of CallOut*/
    private void triggerAcknowledgeOutboundCall(final JSONObject jsonObject) {
        // This acknowledgement of the outbound call request is separate from the later state
        // changes sent through onDialStateEvents.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxOutBoundCallObserver != null) {
                        mEnxOutBoundCallObserver.onOutBoundCallInitiated(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of Create to breakout room*/
    private void triggerAcknowledgeCreateBreakoutRoom(final JSONObject jsonObject) {
        // Create and create-and-invite acknowledgements reach separate breakout observer
        // callbacks.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onAckCreateBreakOutRoom(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of create and invite to breakout room*/
    private void triggerAcknowledgeCreateAndInviteBreakoutRoom(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onAckCreateAndInviteBreakOutRoom(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for user join to breakout room*/
    private void triggerAcknowledgeJoinBreakoutRoom(final String breakoutRoomToken, final int successIndex) {
        // successIndex 0 means success, and the string is then the token to join. Any other value
        // treats the same string as an error message. For example, successIndex 1 with "X"
        // delivers {"msg":"X"} to onFailedJoinBreakOutRoom.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        if (successIndex == 0) {
                            // The breakout room is created once, from mPublishStreamInfo, and
                            // reused on later joins.
                            if (enxBreakoutRoom == null) {
                                enxBreakoutRoom = new EnxBreakoutRoom(mPublishStreamInfo);
                            }
                            // The join happens only when a breakout observer is registered. The
                            // observer is attached to the breakout room after joinBreakOutRoom has
                            // been called.
                            enxBreakoutRoom.joinBreakOutRoom(mActivity, breakoutRoomToken, mRoomoInfo, mEnxRoomObserver, mEnxStreamObserver);
                            enxBreakoutRoom.setBreakoutRoomObserver(mEnxBreakoutRoomObserver);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("msg", breakoutRoomToken);
                                mEnxBreakoutRoomObserver.onFailedJoinBreakOutRoom(jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of invite to breakout room*/
    private void triggerAcknowledgeInviteBreakoutRoom(final JSONObject jsonObject) {
        // Invite, pause, resume, mute and unmute acknowledgements are forwarded unchanged to their
        // breakout observer callbacks.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onAckInviteBreakOutRoom(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of paused breakout room*/
    private void triggerAcknowledgePauseBreakoutRoom(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onAckPause(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of resumed breakout room*/
    private void triggerAcknowledgeResumeBreakoutRoom(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onAckResume(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of Mute Room of breakout room*/
    private void triggerAcknowledgeMuteRoomForBreakoutRoom(final JSONObject jsonObject) {
        // Mute and unmute acknowledgements for breakout rooms go to the breakout observer, not to
        // the room observer.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onAckMuteRoom(jsonObject);
                    }
                }
            });
        }
    }

    /*Private method for Acknowledgement of UnMuted Room of breakout room*/
    private void triggerAcknowledgeUnMuteRoomForBreakoutRoom(final JSONObject jsonObject) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onAckUnmuteRoom(jsonObject);
                    }
                }
            });
        }
    }


    /*Private method for Acknowledgement of Connect to breakout room*/
    private void triggerBreakoutRoomConnect(final JSONObject jsonObject) {
        // The breakout room instance is told synchronously on the calling thread, before the
        // activity check. So it is updated even when the app callback is dropped.
        if (enxBreakoutRoom != null) {
            enxBreakoutRoom.onBreakoutRoomConnected(jsonObject);
        }
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onConnectedBreakoutRoom(EnxRoom.this, jsonObject);
                    }
                    // Unlike the main connect path, subscribeAllStream runs here even without a
                    // breakout observer, as long as an activity exists.
                    subscribeAllStream();
                }
            });
        }
    }

    /*Private method for get invitation to breakout room*/
    private void triggerInvitationBreakoutRoom(final JSONObject jsonObject) {
        // The invitation payload is forwarded unchanged. Joining is a separate step that goes
        // through the join acknowledgement path.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onInvitationForBreakoutRoom(jsonObject);
                    }
                }
            });
        }
    }

    /*
     * Bridges the signaling socket and WebRTC peer connections for a room. Breakout-room and
     * waiting-room events are handed to the registered observers on the Activity's UI thread. A nested
     * SDP observer, one per stream, moves each stream through these steps: ICE ready, create an offer,
     * cap its bandwidth and cache it, apply it as the local description, send it on the "publish" or
     * "subscribe" socket event, then handle the server acknowledgement. That acknowledgement either
     * registers the published stream under its server id and emits the offer, or counts subscribe
     * replies toward a 30-second readiness check. The mute flags, eventState, the local stream map,
     * the subscribe counters and the timer are shared between the room and every observer instance.
     */

    /**
     * Signaling callbacks arrive here. The fields below are read and written directly by the UI-thread
     * dispatchers and by every VCXSdpObserver instance.
     */

    /**
     * This triggers when user is disconnected from breakoutroom
     *
     * @param jsonObject returns json object having details about the user
     */
    private void triggerBreakoutRoomUserDisconnected(final JSONObject jsonObject) {
        // Without an Activity there is no UI thread to post to, so the event is silently lost.
        if (mActivity != null) {
            // Posted to the UI thread so observer implementations can touch views directly. The
            // JSON payload is passed on unchanged.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Checked when the runnable runs, not when it is posted, so an observer
                    // removed in between is not called.
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onUserDisconnectedFromBreakoutRoom(jsonObject);
                    }
                }
            });
        }
    }

    /**
     * This triggers when breakoutroom is destroyed
     *
     * @param jsonObject
     */
    private void triggerBreakoutRoomDestroyed(final JSONObject jsonObject) {
        // Same dispatch rules as the disconnect event: dropped without an Activity, and skipped if
        // the breakout observer is gone by the time the UI thread runs it.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onDestroyedBreakoutRoom(jsonObject);
                    }
                }
            });
        }
    }

    /**
     * This will trigger event when waitingroom user is approved.
     *
     * @param jsonObject
     */
    private void triggerUserAllowed(final JSONObject jsonObject) {
        // Goes to the room observer, not the breakout observer, as the acknowledgement for
        // approving an awaited user.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onAckForApproveAwaitedUser(jsonObject);
                    }
                }
            });
        }
    }

    /**
     * This will trigger the event when denied by admin
     *
     * @param jsonObject
     */
    private void triggerUserDenied(final JSONObject jsonObject) {
        // Delivered to the room observer as the acknowledgement for denying an awaited user, with
        // the same Activity and observer checks.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onAckForDenyAwaitedUser(jsonObject);
                    }
                }
            });
        }
    }

    /**
     * This triggers when the user is in waitingroom for approval
     *
     * @param jsonObject
     */
    private void triggerUserAwaited(final JSONObject jsonObject) {
        // Raised on the room observer while a user waits for approval. It is lost if no Activity
        // is attached.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onUserAwaited(jsonObject);
                    }
                }
            });

        }
    }


    /**
     * One instance per stream and direction. The same instance is the SdpObserver for both
     * createOffer and setLocalDescription, so its success and failure callbacks fire for both
     * steps.
     */
    private class VCXSdpObserver implements SdpObserver {
        final EnxStream mStream;
        SessionDescription mLocalSdp = null;
        /**
         * mIsPublish picks the offer format in sendLocalDescription. mSignalChannel picks which
         * acknowledgement branch runs.
         */
        boolean mIsPublish = false;
        String mSignalChannel = "subscribe";
        /**
         * Only an offer created after iceReady is kept in mLocalSdp. Without it, onSetSuccess
         * returns early and nothing is sent.
         */
        boolean mIceReady = false;

        /**
         * "publish", "annotation", "canvas" and "screenshare" (any case) mark a sending stream.
         * Anything else, such as "subscribe", is receiving. The raw value is kept for branching.
         */
        VCXSdpObserver(EnxStream stream, String isPublish) {
            mStream = stream;
            if (isPublish.equalsIgnoreCase("publish") || isPublish.equalsIgnoreCase("annotation") || isPublish.equalsIgnoreCase("canvas") || isPublish.equalsIgnoreCase("screenshare")) {
                mIsPublish = true;
            } else {
                mIsPublish = false;
            }
            mSignalChannel = isPublish;
        }

        /**
         * A missing stream counts as not local.
         */
        public boolean isLocal() {
            if (mStream == null) {
                return false;
            }
            return mStream.isLocal();
        }

        /**
         * The flag must be set before offering so that the resulting description is kept.
         */
        public void iceReady() {
            mIceReady = true;
            startConnecting();
        }

        /**
         * An offer is made only when the peer connection and its constraints exist and ICE is not
         * closed. Otherwise nothing happens and nothing retries here.
         */
        private void startConnecting() {
            if (mStream.pc != null) {
                if (mStream.sdpConstraints() != null) {
                    if (mStream.pc.iceConnectionState() != PeerConnection.IceConnectionState.CLOSED) {
                        mStream.pc.createOffer(this, mStream.sdpConstraints());
                    }
                }
            }
        }

        /**
         * The failure is only logged. No error event is raised, so the stream is left without an
         * offer.
         */
        @Override
        public void onCreateFailure(String msg) {
            mEnxUtilityManager.d(EnxConstant.LogId, "SdpObserver#onCreateFailure: " + msg);
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            // The first kept offer wins, and later creations are ignored, so repeated offers are
            // never sent twice.
            if (mLocalSdp != null) {
                return;
            }
            if (mIceReady) {
                mLocalSdp = sdp;
            }

            if (mStream.getId().equalsIgnoreCase("")) {
                int vsl = mMaxVideoLayers;
            }

            // mLocalSdp keeps the uncapped offer. The capped copy goes into the map and the peer
            // connection. The camera publish acknowledgement re-applies modifySDP, while the other
            // publish types send mLocalSdp as is.
            sdp = modifySDP(sdp, null, String.valueOf(mServerMaxVideoBW));
            LocalSDPHashMap.put(mStream.getId(), sdp);

            if (mStream.pc != null) {
                // The description is not applied once ICE has failed.
                if (mStream.pc.iceConnectionState() != PeerConnection.IceConnectionState.FAILED) {
                    mStream.pc.setLocalDescription(this, sdp);
                }
            }
        }

        @Override
        public void onSetFailure(String msg) {
            // Any set failure marks subscribedDone, whatever the channel.
            subscribedDone = true;
            // The local description is checked first. When both are present, only the local one is
            // reported, with its type and SDP text.
            if (mStream.pc != null && mStream.pc.getLocalDescription() != null) {
                reportErrorEventLogs("0000", "event_set_local_description",
                        "Failed to setting local description",
                        mStream.pc.getLocalDescription().type,
                        mStream.pc.getLocalDescription().description);
            } else if (mStream.pc != null && mStream.pc.getRemoteDescription() != null) {
                reportErrorEventLogs("0000", "event_set_remote_description",
                        "Failed to setting remote description",
                        mStream.pc.getRemoteDescription().type,
                        mStream.pc.getRemoteDescription().description);
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "#onSetSdpObserverFailure: " + mStream.getId() + ": " + msg);
        }

        @Override
        public void onSetSuccess() {
            if (mLocalSdp == null) {
                return;
            }
            // After the remote answer is applied, onSetSuccess fires again, but the remote
            // description is then non-null, so the offer is not resent.
            if (mStream.pc.getRemoteDescription() == null) {
                // We're still waiting for the remote description.
                mEnxUtilityManager.d(EnxConstant.LogId, "onSetSuccess for sending local description" + mStream.getId());
                sendLocalDescription();
            }
        }

        /**
         * Expects args[0] to be a JSONObject whose "result" of "0" means accepted, with the server
         * stream id under "id".
         */
        private Ack onAcknowledgeSDPPacket = new Ack() {
            @Override
            public void call(Object... args) {
                mEnxUtilityManager.d(EnxConstant.LogId, "SdpObserver#sendLocalDescription#sendSDPSocket#Acknowledge: " + args.toString());
                if (mSignalChannel.equalsIgnoreCase("publish")) {
                    try {
                        final JSONObject response = (JSONObject) args[0];
                        if (response.getString("result").equalsIgnoreCase("0")) {
                            // Replays a video mute chosen before the server accepted the stream.
                            if (mVideoMuted) {
                                if (enxSignaling != null) {
                                    enxSignaling.muteSelfVideo();
                                }
                            }
                            // Records the audio mute in eventState and calls muteAudio on the
                            // published stream, only when audio is in use and was muted.
                            if (mAudio) {
                                if (mAudioMuted) {
                                    eventState.put("self_mute_audio", "self_mute_audio");
                                    publishedStream.muteAudio(false);
                                }
                            }

                            // Both the published wrapper and this observer's stream take the
                            // server id, so mLocalStream lookups and later messages use it.
                            localStreamID = response.getString("id");

                            if (mIsPublish) {
                                publishedStream.setId(localStreamID);
                                mStream.setId(localStreamID);
                                if (lMS != null && mStream.getMedia() == null) {
                                    publishedStream.setMedia(lMS);
                                    mStream.setMedia(lMS);
                                }
                                mLocalStream.put(localStreamID, mStream);
                                JSONObject streamDescription = new JSONObject();
                                streamDescription.put("streamId", localStreamID);
                                JSONObject sdpDescription = new JSONObject();
                                sdpDescription.put("type", "offer");
                                // Example: the acknowledgement {result:"0", id:"123"} emits
                                // {streamId:"123", msg:{type:"offer", sdp:<capped SDP>}} as
                                // "signaling_message".
                                sdpDescription.put("sdp", modifySDP(mLocalSdp, null, String.valueOf(mServerMaxVideoBW)).description);
                                streamDescription.put("msg", sdpDescription);
                                mEnxUtilityManager.d(EnxConstant.LogId, "SdpObserver#sendLocalDescription#sendSDPSocket#Acknowledge: " + localStreamID);
                                if (enxSignaling != null) {
                                    enxSignaling.emitEvent("signaling_message", streamDescription, null);
                                }
                                // The bitrate cap is applied only after the offer has been
                                // emitted.
                                updateBitRate(mServerMaxVideoBW);
                            }
                        } else {
                            // On rejection, a failure record with codec and addresses is logged,
                            // and the server's "msg" is reported with code 5013 (empty text if
                            // absent).
                            subscribedDone = true;
                            if (enxSignaling != null) {
                                enxSignaling.socketEnxLogEmit(EnxLogParser.clientStreamPublishFailed(EnxRoom.this, sendNegotiatedCodec(), googRemoteAddress, googLocalAddress, externalIp));
                            }
                            reportEventError(response.optString("msg"), 5013);
                        }
                    } catch (Exception e) {
                        mEnxUtilityManager.d(EnxConstant.LogId, "SdpObserver#sendLocalDescription#sendSDPSocket#Acknowledge: " + e.getMessage());
                        e.printStackTrace();
                    }
                } else if (mSignalChannel.equalsIgnoreCase("annotation")) {   //annotation
                    try {
                        final JSONObject response = (JSONObject) args[0];
                        if (response.getString("result").equalsIgnoreCase("0")) {
                            String id = response.getString("id");
                            canvasStream.setId(id);
                            mStream.setId(id);

                            if (canvasMediaStream != null && mStream.getMedia() == null) {
                                canvasStream.setMedia(canvasMediaStream);
                                mStream.setMedia(canvasMediaStream);
                            }

                            mLocalStream.put(id, mStream);
                            JSONObject streamDescription = new JSONObject();
                            streamDescription.put("streamId", id);
                            JSONObject sdpDescription = new JSONObject();
                            sdpDescription.put("type", "offer");
                            sdpDescription.put("sdp", mLocalSdp.description);
                            streamDescription.put("msg", sdpDescription);
                            mEnxUtilityManager.d(EnxConstant.LogId, "SdpObserver#sendLocalDescription#sendSDPSocket#Acknowledge: " + localStreamID);
                            if (enxSignaling != null) {
                                enxSignaling.emitEvent("signaling_message", streamDescription, null);
                            }
                        } else {
                            eventState.put("annotations", "annotations");
                            reportEventError("Annotation Stream Publish Failed", 5109);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (mSignalChannel.equalsIgnoreCase("canvas")) {
                    try {
                        final JSONObject response = (JSONObject) args[0];
                        if (response.getString("result").equalsIgnoreCase("0")) {
                            String id = response.getString("id");
                            canvasStream.setId(id);
                            mStream.setId(id);

                            if (canvasMediaStream != null && mStream.getMedia() == null) {
                                canvasStream.setMedia(canvasMediaStream);
                                mStream.setMedia(canvasMediaStream);
                            }

                            mLocalStream.put(id, mStream);
                            JSONObject streamDescription = new JSONObject();
                            streamDescription.put("streamId", id);
                            JSONObject sdpDescription = new JSONObject();
                            sdpDescription.put("type", "offer");
                            sdpDescription.put("sdp", mLocalSdp.description);
                            streamDescription.put("msg", sdpDescription);
                            mEnxUtilityManager.d(EnxConstant.LogId, "SdpObserver#sendLocalDescription#sendSDPSocket#Acknowledge: " + localStreamID);
                            if (enxSignaling != null) {
                                enxSignaling.emitEvent("signaling_message", streamDescription, null);
                            }
                        } else {
                            eventState.put("annotations", "annotations");
                            reportEventError("canvas Stream Publish Failed", 5110);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (mSignalChannel.equalsIgnoreCase("screenshare")) {
                    try {
                        final JSONObject response = (JSONObject) args[0];
                        if (response.getString("result").equalsIgnoreCase("0")) {
                            String id = response.getString("id");
                            canvasStream.setId(id);
                            mStream.setId(id);

                            if (canvasMediaStream != null && mStream.getMedia() == null) {
                                canvasStream.setMedia(canvasMediaStream);
                                mStream.setMedia(canvasMediaStream);
                            }

                            mLocalStream.put(id, mStream);
                            JSONObject streamDescription = new JSONObject();
                            streamDescription.put("streamId", id);
                            JSONObject sdpDescription = new JSONObject();
                            sdpDescription.put("type", "offer");
                            sdpDescription.put("sdp", mLocalSdp.description);
                            streamDescription.put("msg", sdpDescription);
                            mEnxUtilityManager.d(EnxConstant.LogId, "SdpObserver#sendLocalDescription#sendSDPSocket#Acknowledge: " + localStreamID);
                            if (enxSignaling != null) {
                                enxSignaling.emitEvent("signaling_message", streamDescription, null);
                            }
                        } else {
                            eventState.put("annotations", "annotations");
                            reportEventError("screenshare Stream Publish Failed", 5110);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Counted before the result is checked, so failed acknowledgements still
                    // complete the count.
                    subscribedCount++;
                    // Example: with 3 streams, the third acknowledgement schedules a check 30,000
                    // ms later. If subscribedReady is not 3 then, subscribeFailed runs for the
                    // stream whose acknowledgement completed the count.
                    if (subscribedCount == streams.length()) {
                        subscribedDone = true;
                        if (subscribeReadyTimer != null) {
                            subscribeReadyTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (subscribedReady == streams.length()) {
                                        if (subscribeReadyTimer != null) {
                                            subscribeReadyTimer.cancel();
                                            subscribeReadyTimer = null;
                                        }

                                    } else {
                                        subscribeFailed();
                                    }
                                }
                            }, 1000 * 30);
                        }
                    }
                    // An empty or null acknowledgement counts as a failure.
                    if (args.length <= 0 || args[0] == null) {
                        subscribeFailed();
                    } else {
                        try {
                            JSONObject json = (JSONObject) args[0];
                            if (json.getString("result").equalsIgnoreCase("0")) {
                                mEnxUtilityManager.d(EnxConstant.LogId, "Stream " + mStream.getId() + " subscribe acknowledged");
                            } else {
                                subscribeFailed();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        /**
         * Reports one failure three ways: a socket log record, an app error event with code 5014,
         * and an error event log carrying the stream id.
         */
        private void subscribeFailed() {
            if (enxSignaling != null) {
                enxSignaling.socketEnxLogEmit(EnxLogParser.clientStreamSusbscribeFailed(EnxRoom.this, sendNegotiatedCodec(), mStream.getId(), googRemoteAddress, googLocalAddress, externalIp));
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "Stream " + mStream.getId() + " subscribed failed");
            reportEventError("Stream Subscribe Failed", 5014);
            reportErrorEventLogs("5014", "event_stream_subscribe_failed", "subscribe failed Stream id = " + mStream.getId());
        }

        /**
         * Called from onSetSuccess once the kept offer is applied. If toJsonOffer returns null,
         * nothing is sent and no acknowledgement follows.
         */
        void sendLocalDescription() {
            JSONObject msg = null;
            if (mIsPublish) {
                msg = mStream.toJsonOffer("media_engine");
            } else {
                msg = mStream.toJsonOffer(null);
            }
            if (msg == null) {
                return;
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "SdpObserver#sendLocalDescription; to: " + mSignalChannel + "; msg: " + msg.toString());
            if (enxSignaling != null) {
                // All four sending channels go out on the "publish" socket event. The shared
                // acknowledgement still tells them apart by mSignalChannel.
                if (mSignalChannel.equalsIgnoreCase("publish") || mSignalChannel.equalsIgnoreCase("annotation")
                        || mSignalChannel.equalsIgnoreCase("canvas") || mSignalChannel.equalsIgnoreCase("screenshare")) {
                    enxSignaling.sendSDPSocket("publish", msg, onAcknowledgeSDPPacket, "");
                } else {
                    enxSignaling.sendSDPSocket("subscribe", msg, onAcknowledgeSDPPacket, "");
                }
            }
        }
    }

    /*
     * Room controller that receives signaling events and watches each WebRTC peer connection through
     * an inner observer. The observer logs connection events and sends each local ICE candidate to the
     * server as a "signaling_message". It reports when a publish or subscribe has media, and starts a
     * reconnect when ICE fails. Callback results are written back to the room's fields, which the
     * inner class reads and changes directly.
     */

    /**
     * The inner observer reads and writes this class's fields directly, so publish and subscribe state
     * can change from WebRTC callback threads.
     */

    /**
     * One instance is bound to each peer connection; mSdpObserver supplies the stream, and mDesc
     * is the stream named in logs and given remote media.
     */
    private class MyPcObserver implements PeerConnection.Observer {

        private boolean isPublishing = true;
        private VCXSdpObserver mSdpObserver;
        private EnxStream mDesc;
        /**
         * Makes sure the first gathered candidate calls iceReady only once for this observer.
         */
        private boolean isStartCall = false;


        public MyPcObserver(final VCXSdpObserver sdpObserver, final EnxStream desc,
                            boolean isPublish, PeerConnection peerConnection) {
            mSdpObserver = sdpObserver;
            mDesc = desc;
            isPublishing = isPublish;
            this.peerConnection = peerConnection;
        }

        public VCXSdpObserver getSdpObserver() {
            return mSdpObserver;
        }

        PeerConnection peerConnection;

        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            mEnxUtilityManager.d(EnxConstant.LogId, "onSignalingChange: Stream "
                    + mDesc.getId() + ":" + newState);
        }

        // Fired when a stream has been removed from ICE connection
        @Override
        public void onRemoveStream(MediaStream stream) {
            mEnxUtilityManager.d(EnxConstant.LogId, "IceRemoveStream: Stream "
                    + mDesc.getId() + ":" + stream);
        }

        // Fired when ICE Gathering state changes
        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {

            mEnxUtilityManager.d(EnxConstant.LogId, "IceGatheringState: Stream "
                    + mDesc.getId() + ":" + newState);

            // iceReady can be reached here or from the first candidate in onIceCandidate,
            // whichever comes first.
            if (newState == PeerConnection.IceGatheringState.COMPLETE) {
                mSdpObserver.iceReady();
            }
        }

        // Fired when ICE state changes
        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            mEnxUtilityManager.d(EnxConstant.LogId, "IceConnectionState: Stream "
                    + mDesc.getId() + ":" + newState.toString());
            // Both FAILED and DISCONNECTED set subscribedDone, but only FAILED starts a reconnect
            // and sends an error log.
            if (newState == PeerConnection.IceConnectionState.FAILED
                    || newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                subscribedDone = true;
                if (newState == PeerConnection.IceConnectionState.FAILED) {
                    onReconnect("onIceConnectionChange", "Media connection failure");
                    reportErrorEventLogs("1145","event_ice_failed","IceConnectionState failed:","IceConnectionState: Stream "
                            + mDesc.getId() + ":" + newState.toString());
                }
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            mEnxUtilityManager.d(EnxConstant.LogId, "IceConnectionReceiving changed to: Stream "
                    + mDesc.getId() + ":" + receiving);
        }


        /* Fire for every new ICE candidate - should be sent to the remote peer */
        @Override
        public void onIceCandidate(final IceCandidate candidate) {

            try {
                // If the remote description is already set, the candidate is also added to the
                // stream's own connection; in every case it is then sent to the server.
                if (mSdpObserver.mStream.pc.getRemoteDescription() != null) {
                    mSdpObserver.mStream.pc.addIceCandidate(candidate);
                    mEnxUtilityManager.d(EnxConstant.LogId, "Storing IceCandidate: Stream "
                            + mDesc.getId() + ": " + candidate.toString());
                }
                mEnxUtilityManager.d(EnxConstant.LogId, "Sending Signaling_Message: Stream "
                        + mDesc.getId() + ": " + candidate.toString());


                // Message shape is {streamId, msg:{type:"candidate", candidate:{sdpMid,
                // sdpMLineIndex, candidate}}}. An empty id is sent as "", and any other id is
                // parsed as an integer. A non-numeric id throws, and the catch below then drops
                // the candidate.
                JSONObject stream = new JSONObject();
                if (mSdpObserver.mStream.getId().equalsIgnoreCase("")) {
                    stream.put("streamId", "");
                } else {
                    stream.put("streamId", Integer.parseInt(mSdpObserver.mStream.getId()));
                }
                JSONObject msg = new JSONObject();
                stream.put("msg", msg);
                msg.put("type", "candidate");
                JSONObject subMsg = new JSONObject();
                msg.put("candidate", subMsg);

                subMsg.put("sdpMid", candidate.sdpMid);
                subMsg.put("sdpMLineIndex", candidate.sdpMLineIndex);


                // The candidate's text form is rewritten so a leading media prefix becomes an SDP
                // attribute. For example, "audio:0:candidate:1 ..." becomes "a=candidate:1 ...".
                // Only "audio:0:" and "video:1:" are rewritten; other prefixes are sent unchanged.
                String atrribute = candidate.toString();

                if (atrribute.contains("audio:0:")) {
                    atrribute = atrribute.replace("audio:0:", "a=");
                } else if (candidate.toString().contains("video:1:")) {
                    atrribute = atrribute.replace("video:1:", "a=");
                }
                subMsg.put("candidate", atrribute);
                if (enxSignaling != null) {
                    // The acknowledgement callback is empty, so the server's reply to a candidate
                    // is ignored.
                    enxSignaling.sendSDPSocket("signaling_message", stream, new Ack() {
                        @Override
                        public void call(Object... args) {

                        }
                    }, "");
                }

                if (!isStartCall) {
                    isStartCall = true;
                    mSdpObserver.iceReady();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /* Fires when an ICE candidate is removed */
        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            mEnxUtilityManager.d(EnxConstant.LogId, "IceCandidateRemoved: Stream "
                    + mDesc.getId() + ": " + candidates.toString());

        }


        @Override
        public void onDataChannel(DataChannel newDC) {
            mEnxUtilityManager.d(EnxConstant.LogId, "DataChannel: Stream "
                    + mDesc.getId() + ": " + newDC);
        }


        /* Fired when new streams are added */
        @Override
        public void onAddStream(MediaStream stream) {
            // The local branch handles our own published stream: it starts the voice recorder and
            // marks the room as publishing.
            if (mSdpObserver.isLocal()) {
                if (mDesc != null) {
                    if (recorder != null) {
                        recorder.start();

                    }
                    isPublish = true;
                    if (mEnxRoomObserver != null) {
                        publishDone = true;
                        // The callback passes the publishedStream field, not the stream argument,
                        // and is skipped when no activity is attached.
                        if(mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mEnxRoomObserver.onPublishedStream(publishedStream);
                                }
                            });
                        }

                        if(isAdvancedOptions&& !isAdvanceOptionSetting){
                            isAdvanceOptionSetting = true;
                            setLocalOptions();
                        }
                    }
                }
            } else {
                // For a remote stream, the media is attached to mDesc before listeners are told it
                // is available.
                if (mDesc != null) {
                    mDesc.setMedia(stream);
                    mEnxUtilityManager.d(EnxConstant.LogId, "Subscriber added");
                    triggerMediaAvailable(mDesc);
                }
            }
        }

        @Override
        public void onRenegotiationNeeded() {
            mEnxUtilityManager.v(EnxConstant.LogId, "Renegotiation Needed");
        }

        /**
         * Tracks are not handled here, so remote media reaches the room only through onAddStream.
         */
        @Override
        public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {

        }
    }
}
