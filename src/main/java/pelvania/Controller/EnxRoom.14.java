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
package pelvania.Controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.projection.MediaProjection;
import android.view.Gravity;
import android.view.WindowManager;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ProcessLifecycleOwner;
import com.enablex.vad.EnxVoiceRecorder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * The Enx Room holds information and APIs for the Enx conference and represents it.
 */
public class EnxRoom implements EnxSignalingObserver {
    /**
     * Volatile because UI-thread runnables and other callbacks read it; it is used for system
     * services, fragments and views, and destroyAllObservers clears it.
     */
    protected volatile Activity mActivity;
    protected JSONObject eventState;
    /**
     * Created on first use by initPeerFactory from doSubscribe; publishCanvas returns without
     * publishing while it is null, and destroyAllObject disposes it last.
     */
    private PeerConnectionFactory sFactory;
    private VideoSource mVideoSource;
    public VideoCapturer mVideoCapturer;
    /**
     * When true, destroyAllObject does not dispose mVideoSource but still clears the reference.
     */
    private boolean mVideoStopped = false;
    private PeerConnectionFactory.Options options = null;
    /**
     * When set, both publish and subscribe connections use the RELAY transport type, so ICE only
     * gathers TURN candidates.
     */
    protected boolean isForceTurn;

    /**
     * Set to true when publishCanvas rejects a stream that has no audio, video or data.
     */
    private boolean subscribedDone = false;

    private MyPcObserver pcObsPublishCanvas;

    private PeerConnection pc_local_canvas = null;
    private EnxUtilityManager mEnxUtilityManager = null;
    /**
     * Chooses the teardown path: a breakout room keeps the process lifecycle observer and the log
     * file, and reports through breakoutRoomDisconnected instead of triggerDisconnect.
     */
    protected boolean isBreakoutRoom;
    private EnxBreakoutRoom enxBreakoutRoom;
    /**
     * In a breakout room, a set flag stops destroyAllObject from marking the breakout room
     * disconnected and reporting it.
     */
    private boolean roomError = false;
    private EnxVoiceRecorder recorder;
    private VideoSource mCanvasVideoSource;
    private AudioSource mCanvasAudioSource;

    private EnxAnnotationBar mEnxAnnotationSharingBar;
    private EnxAnnotationFragment mEnxScreensharingFragment;
    private EnxStream annotationSharingStream;

    /**
     * Kept so that destroyAllObject can remove the annotation bar from the same WindowManager that
     * added it.
     */
    private WindowManager wm;

    private MediaStream canvasMediaStream;
    private VideoCapturer mCanvasVideoCapturer;
    /**
     * Together with the next field, holds the screen-capture grant; doStopCanvas resets the code
     * to -1 and clears the intent.
     */
    private int mMediaProjectionResultCode;
    private Intent mMediaProjectionResultData;
    private EnxStream canvasStream;

    /**
     * Keyed by the trimmed stream id, while peerConnectionHashMap uses the id exactly as getId
     * returns it.
     */
    private HashMap<String, MyPcObserver> pcObserverHashMap;

    private HashMap<String, PeerConnection> peerConnectionHashMap;
    /**
     * Static, so every room instance shares it; destroyAllObject resets it to false.
     */
    protected static boolean stasEnable;
    private EnxFileShare fileShare;
    private EnxStream publishedStream;
    /**
     * publishCanvas refuses to publish when all three are false, and mAudio decides whether a
     * canvas stream also gets a microphone track.
     */
    private boolean mAudio, mVideo, mData;
    private AudioSource audioSource;
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<String, EnxStream>();
    private ConcurrentHashMap<String, EnxStream> mLocalStream = new ConcurrentHashMap<String, EnxStream>();

    // Listeners
    private EnxRoomObserver mEnxRoomObserver;
    private EnxStreamObserver mEnxStreamObserver;
    private EnxBandwidthObserver mEnxBandwidthObserver;
    private EnxAnnotationObserver mEnxAnnotationObserver;

    private EnxRecordingObserver mEnxRecordingObserver;
    private EnxLogsObserver mEnxLogsObserver;
    private EnxMuteRoomObserver mEnxMuteRoomObserver;
    private EnxChairControlObserver mEnxChairControlObserver;
    private EnxTalkerObserver mEnxTalkerObserver;
    private EnxStatsObserver mEnxStatsObserver;
    private EnxNetworkObserever mEnxNetworkObserver;
    private EnxScreenShareObserver mEnxScreenShareObserver;
    private EnxReconnectObserver mEnxReconnectObserver;
    private EnxAdvancedOptionsObserver mEnxAdvancedOptionsObserver;
    private EnxBatteryLevelReceiver mEnxBatteryLevelReceiver;
    private EnxCanvasObserver mEnxCanvasObserver;
    private EnxAppLifeCycleObserver mEnxAppLifecycleObserver;

    //Signaling Etc
    private EnxSignaling enxSignaling;
    
    protected JSONObject mPlayerConfiguration;
    /**
     * Every RTCConfiguration, for both publishing and subscribing, is built from this list.
     */
    private volatile ArrayList<PeerConnection.IceServer> mIceServers = new ArrayList<PeerConnection.IceServer>();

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
        if (!isBreakoutRoom && mEnxAppLifecycleObserver != null)
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(mEnxAppLifecycleObserver);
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
}
