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
package pelvania.Controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.view.View;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CapturerObserver;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.YuvConverter;

public class EnxRoom implements EnxSignalingObserver{
    private EnxStreamObserver mEnxStreamObserver;
    private EnxAdvancedOptionsObserver mEnxAdvancedOptionsObserver;
    private EnxStream publishedStream;
    private EnxStream canvasStream;
    private int mFrameRate;
    private MediaStream canvasMediaStream;
    private JSONObject canvasJsonObject;
    private MyPcObserver pcObsPublish;
    private JSONObject screenSharedJsonObject;
    private int mServerMaxVideoBW;
    private int mSelfMaxBW;
    private boolean updateConfigureOption;
    /**
     * Holds the connection state as a string such as "kUninitialized" or "kConnecting". It is
     * volatile so that a write made on one thread is seen by reads on timer or executor threads.
     */
    private volatile String  mState = "kUninitialized";
    /**
     * Used together with mState by setToken to ignore a repeated token while the room is still
     * uninitialized.
     */
    private boolean isSetTokenCalled;
    private EnxStream annotationSharingStream;
    private boolean localCanvasStarted ;
    private JSONArray serverAdvancedOptions;
    private boolean startAnnotationSharing;
    private Timer statsTimer;
    private AudioSource audioSource;
    private boolean mVideoMuted;
    private boolean mAudioMuted;
    /**
     * Counts the calls to closePeersDuringReconnect that found remote streams still present. On
     * the 50th such call error 5087 is reported.
     */
    private int closePeersDuringReconnect;
    private EnxSignaling enxSignaling;
    protected JSONObject eventState;
    protected boolean isChatOnly;
    protected boolean isForceTurn;
    protected volatile Activity mActivity;
    private boolean mAudio;
    private boolean mData;
    private boolean mVideo;
    private String quality;
    private Timer reConnectTimer;
    private PeerConnectionFactory sFactory;
    private boolean subscribedDone = false;
    private PeerConnection pc_local = null;
    private EnxUtilityManager mEnxUtilityManager = null;
    private boolean isAdvancedOptions = false;
    /**
     * A single thread, so the periodic getStatsLocal calls run one at a time and never overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Remote streams keyed by a string id. Because this is a ConcurrentHashMap, its keySet can be
     * iterated while other threads change the map without a ConcurrentModificationException.
     */
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, EnxStream> mLocalStream = new ConcurrentHashMap<>();
    /**
     * Used to build the RTCConfiguration for every publishing PeerConnection in doPublish.
     */
    private volatile ArrayList<PeerConnection.IceServer> mIceServers = new ArrayList<>();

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
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    // Stops pushing frames once mActivity has been cleared, although the timer
                    // itself keeps firing.
                    if (mActivity == null)
                        return;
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
     * These fields are written during canvas setup and read later on the helper's handler thread
     * by the frame-pushing code.
     */
    YuvConverter yuvConverter;
    long start ;
    TextureBufferImpl buffer;
    CapturerObserver capturerObserver;
    SurfaceTextureHelper canvasSurfaceTextureHelper;

    /**
     * The latest view snapshot. It is written on the UI thread and read on the helper handler
     * thread.
     */
    private Bitmap bitmap;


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
}
