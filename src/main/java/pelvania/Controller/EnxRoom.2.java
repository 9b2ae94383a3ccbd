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
package pelvania.Controller;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class EnxRoom  implements EnxSignalingObserver {
     private PeerConnectionFactory sFactory=null;
     private EnxSignaling enxSignaling=null;
     /**
      * Volatile because the executor thread reads and writes it while other threads call into the
      * room; the values set here are "kUninitialized" and "kConnecting".
      */
     private volatile String mState = "kUninitialized";
    private String mToken = null;
    private JSONObject mRoomoInfo= null;
    private boolean mAudio;
    private boolean mVideo;
    private boolean mData;
    private boolean mAudioMuted;
    private boolean mVideoMuted;
    private int mMinWidth;
    private int mMinHeight;
    private int mMaxWidth;
    private int mMaxHeight ;
    private int mFrameRate;
    private String publisherName;
    private JSONArray serverAdvancedOptions;
    public VideoCapturer mVideoCapturer;
    private VideoSource mVideoSource;
    private AudioSource audioSource;
    protected AudioTrack mAudioTrack;
    private  boolean publishByUser;
    private boolean subscribingStart;
    private boolean subscribedDone = false;
    /**
     * Passed as both talker counts to setTalkerCount when publish switches the room to audio-only.
     */
    private int talkerCountByUser =-1;
    private EnxUtilityManager mEnxUtilityManager = null;
    /**
     * The four supported-resolution fields are handed to handleResolutions on every publish call,
     * before the work is queued.
     */
    private int mMaxHeightSupported;
    private int mMaxWidthSupported;
    private int mMinHeightSupported;
    private int mMinWidthSupported;
    private int mMaxVideoLayers;
    private EnxStream publishedStream;
    /** store publish stream info as a JSONObject **/
    private JSONObject mPublishStreamInfo;

    /** store local stream details for local camera preview**/
    private MediaStream lMS;
    protected volatile Activity mActivity;
    /**
     * Starts as "list" and is replaced by the room's "activeviews" value in connect.
     */
    protected String isPlayerViewReturns ="list";
    protected JSONObject subscriptionJsonObject;
    /**
     * Created lazily in initLocalStream; the executor tasks read "publish" as a state string and
     * "subscribe" as an object keyed by stream id.
     */
    protected JSONObject eventState;

    /** store player configuration from the room info **/
    protected JSONObject mPlayerConfiguration;
    protected boolean isAudioOnlyRoom;
    /**
     * Default of 45, replaced by "timeout_interval" from the room JSON in connect.
     */
    private int userTime = 45;
    private SurfaceTextureHelper surfaceTextureHelper = null;
    protected boolean isForceTurn;
    protected boolean isChatOnly;

    /**
     * Set to true on the main thread 600 ms after a local stream is created with video muted.
     */
    protected boolean joinAsVideoMuted = false;
    /**
     * One worker thread, so queued connect, publish and subscribe tasks never overlap and run in
     * submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Store stream object as a key value pair **/
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<>();
    /** Store stream object as a key value pair **/
    private ConcurrentHashMap<String, EnxStream> mLocalStream = new ConcurrentHashMap<>();
    /**
     * Only checked for null in publish; the remote-id clash check is skipped while it is null.
     */
    private JSONArray streams;
    /**
     * Decides whether publish's switch to audio-only also resets the talker count and mutes self
     * video.
     */
    protected boolean isFirstTimemaxTalkerCount;
     private EnxStreamObserver mEnxStreamObserver;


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

}
