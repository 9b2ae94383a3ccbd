/*
 * Represents one media stream of a room, local or remote. It keeps the stream's declared flags and
 * video size limits, parsed from a server JSON object, and turns them back into publish or mute
 * JSON for signaling. A peer connection handed to initLocal or initRemote is asked for an offer.
 * Video is drawn by routing the single video track through a proxy sink into a player view. The
 * self, moderator and remote hard-mute paths share the room's eventState map as a mute record,
 * change the track or the capture, signal, and report to observers on the UI thread.
 */
package pelvania.Controller;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.PermissionChecker;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Most behaviour depends on enxRoom and the signaling object being set by the caller. Public
 * operations return silently while enxRoom is null. Once it is set, they report failures through
 * the room's stream-event error call with a message and a code.
 */
public class EnxStream {

    /**
     * mStreamId starts as given to the constructor, and only setId can change it, only on a local
     * stream. The other four fields are filled by their protected setters and stay null until
     * then.
     */
    private String mStreamId, mMediaType, mName, mReasonForMuteVideo, mVideoAspectRatio;
    protected String mClientId;
    /**
     * Always one of the literals assigned in this class. It is UNKNOWN until initLocal sets LOCAL
     * or initRemote sets OPENING, and ACTIVE once a renderer is attached to a one-track video
     * stream. The lifecycle callbacks set CLOSING, DESTROYED or BLOCKED.
     */
    private String mState = "UNKNOWN";
    /**
     * Starts as an empty object, so getAttributes and toJsonOffer have an object to work on when
     * no attributes arrive. The constructor replaces it only with a non-null argument.
     */
    private JSONObject mAttributes = new JSONObject();
    /**
     * The remote descriptor kept by setRemoteStreamJsonObject, with id and attributes removed. The
     * null-state branch of toJsonOffer writes into this object and returns it.
     */
    private JSONObject mStreamJsonObject;

    private EnxUtilityManager mEnxUtilityManager;

    private String mScheme;
    /**
     * These record what the stream was declared to carry, not which tracks it holds now. mAudio
     * and mVideo, together with the runtime permission checks, gate self-mute and camera
     * switching.
     */
    private boolean mData, mVideo, mAudio, mScreen, mCanvas;
    /**
     * Sent in the videoSize object of toJsonOffer. parseJson leaves any missing bound at 0.
     */
    protected int mMinWidth, mMinHeight, mMaxWidth, mMaxHeight;
    /**
     * Both flags carry the muted sense. parseJson fills them from audioMuted and videoMuted,
     * toJsonOffer writes them back under those keys, and the mute paths set true on mute and false
     * on unmute. The sole constructor always overwrites the initial true values.
     */
    protected boolean mAudioActive = true, mVideoActive = true;
    private boolean isAudioOnlyStream;
    private String mCanvasType;
    private boolean isPinned;

    /**
     * The owning room, assigned outside this class. It supplies the activity, the audio track, the
     * capturer, the eventState map and error reporting for almost every method here.
     */
    protected EnxRoom enxRoom;

    /**
     * The last player view given to attachRenderer that contained a SurfaceViewRenderer.
     * detachRenderer does not clear it.
     */
    public EnxPlayerView mEnxPlayerView;
    /**
     * The one sink ever added to the video track. Changing its target moves rendering between
     * views without taking the sink off the track and adding it back.
     */
    private final ProxyVideoSink mRenderer = new ProxyVideoSink();

    /**
     * Set by initLocal or initRemote, and handed to the player view on every successful attach.
     */
    protected PeerConnection pc = null;
    /**
     * False until setLocal(true). It decides whether setId may change the id and whether face
     * features can be enabled on this stream.
     */
    private boolean mLocal;
    /**
     * Volatile, so a stream set or cleared on one thread is seen by renderer and mute calls on
     * another. onDestroyed and onDisable set it to null, after which hasAudio and hasVideo throw
     * NullPointerException.
     */
    private volatile MediaStream mMediaStream;
    /**
     * Built fresh by each initLocal or initRemote call. It is null before either has run.
     */
    private MediaConstraints mSdpConstraints;

    /**
     * Receives audio and video events, remote mute notices and incoming data. muteAudio does
     * nothing while it is null, and the video paths then only skip the event.
     */
    private EnxStreamObserver mEnxStreamObserver;
    /**
     * Optional listeners for hard-mute notices. Each callback checks them for null when it runs on
     * the UI thread, not when it is scheduled.
     */
    private EnxMuteAudioStreamObserver mEnxMuteAudioStreamObserver;
    private EnxMuteVideoStreamObserver mEnxMuteVideoStreamObserver;
    /**
     * The outbound signaling channel. Every mute, data and moderator call checks it for null and
     * then sends nothing.
     */
    private EnxSignaling mEnxSignaling;

    /**
     * Raised only when muteAudioForModerator removed the track. While eventState reads
     * self_muted_audio and this flag is false, moderator calls are ignored, so a moderator unmute
     * cannot lift a mute the user chose. muteSelfAudio lowers it on every call.
     */
    boolean checkingModeratorMuteAudio = false;
    /**
     * Video counterpart of the audio flag: raised by muteVideoForModerator when it mutes, and
     * lowered by muteSelfVideo on every call and by a moderator unmute.
     */
    boolean checkingModeratorMuteVideo = false;

    /**
     * hardMuteAudio and hardMuteVideo are true while a moderator hard mute is in force, and they
     * block the user's own mute calls. muteSelfAudio and muteSelfVideo record a mute the user
     * chose. While they are set, the remote hard-mute handlers update their flag and return
     * without touching media.
     */
    protected boolean hardMuteAudio, muteSelfVideo;
    /**
     * isFacialExpression is true between startFacialExpression and stopFacialExpression. The
     * enable methods use it to start the room's analysis only once per run.
     */
    private boolean muteSelfAudio, hardMuteVideo, isFacialExpression;
    /**
     * Created on the first callSelfVideo and reused for every later delayed video change.
     */
    Handler handler;


    /**
     * Copies every argument as given; only attributes is guarded, so a null argument keeps the
     * empty object. The utility manager comes from getInstance and is used only for debug logging.
     */
    protected EnxStream(String streamId, boolean hasData, boolean hasVideo, boolean hasAudio,
                        boolean hasScreen, boolean hasCanvas, String canvasType, String scheme, int minWidth, int minHeight, int maxWidth,
                        int maxHeight, boolean audioActive, boolean videoActive, JSONObject attributes, EnxSignaling enxSignaling, EnxStreamObserver enxStreamObserver) {
        mStreamId = streamId;
        mData = hasData;
        mVideo = hasVideo;
        mAudio = hasAudio;
        mAudioActive = audioActive;
        mVideoActive = videoActive;
        mScreen = hasScreen;
        mCanvas = hasCanvas;
        mCanvasType = canvasType;
        mScheme = scheme;
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;


        mEnxSignaling = enxSignaling;
        if (attributes != null) {
            mAttributes = attributes;
        }

        mEnxStreamObserver = enxStreamObserver;
        mEnxUtilityManager = EnxUtilityManager.getInstance();
    }


    /**
     * Reads each key only when it is present, so absent keys keep their defaults: null strings,
     * false flags and zero sizes. For {"id":"42","video":true,"maxWidth":640} the stream gets id
     * 42, hasVideo true, maxWidth 640 and every other field at its default. A value of the wrong
     * type throws, the exception is printed, and every later key is skipped while the keys already
     * read are kept. canvasType is always passed as an empty string.
     */
    protected static EnxStream parseJson(JSONObject streamsJsonObject, EnxSignaling enxSignaling, EnxStreamObserver enxStreamObserver) {
        String streamId = null;
        boolean hasData = false, hasVideo = false, hasAudio = false, hasScreen = false, hasCanvas = false;
        JSONObject attributes = null;
        int minWidth = 0, minHeight = 0, maxWidth = 0, maxHeight = 0;
        boolean audioActive = false, videoActive = false;
        String scheme = null;

        try {

            if (streamsJsonObject.has("id")) {
                streamId = streamsJsonObject.getString("id");
            }

            if (streamsJsonObject.has("data")) {
                hasData = streamsJsonObject.getBoolean("data");
            }

            if (streamsJsonObject.has("video")) {
                hasVideo = streamsJsonObject.getBoolean("video");
            }

            if (streamsJsonObject.has("audio")) {
                hasAudio = streamsJsonObject.getBoolean("audio");
            }

            if (streamsJsonObject.has("screen")) {
                hasScreen = streamsJsonObject.getBoolean("screen");
            }

            if (streamsJsonObject.has("canvas")) {
                hasCanvas = streamsJsonObject.getBoolean("canvas");
            }

            // bandwidth values are read but not used
            if (streamsJsonObject.has("minVideoBW")) {
                // getInt still throws on a value that is not an integer, and that ends parsing at
                // this point just as for the used keys.
                streamsJsonObject.getInt("minVideoBW");
            }
            if (streamsJsonObject.has("maxVideoBW")) {
                streamsJsonObject.getInt("maxVideoBW");
            }

            if (streamsJsonObject.has("scheme")) {
                scheme = streamsJsonObject.getString("scheme");
            }

            if (streamsJsonObject.has("minWidth")) {
                minWidth = streamsJsonObject.getInt("minWidth");
            }

            if (streamsJsonObject.has("minHeight")) {
                minHeight = streamsJsonObject.getInt("minHeight");
            }

            if (streamsJsonObject.has("maxWidth")) {
                maxWidth = streamsJsonObject.getInt("maxWidth");
            }

            if (streamsJsonObject.has("maxHeight")) {
                maxHeight = streamsJsonObject.getInt("maxHeight");
            }

            if (streamsJsonObject.has("attributes")) {
                attributes = streamsJsonObject.getJSONObject("attributes");
            }

            // audioActive takes the server's audioMuted value directly, and videoActive likewise
            // takes videoMuted, so true here means muted, as described at the fields.
            if (streamsJsonObject.has("audioMuted")) {
                audioActive = streamsJsonObject.getBoolean("audioMuted");
            }

            if (streamsJsonObject.has("videoMuted")) {
                videoActive = streamsJsonObject.getBoolean("videoMuted");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The stream is built even when parsing stopped part way, so a malformed object gives a
        // stream with defaults and possibly a null id.
        return new EnxStream(streamId, hasData, hasVideo, hasAudio, hasScreen, hasCanvas, "", scheme, minWidth, minHeight, maxWidth, maxHeight, audioActive, videoActive
                , attributes, enxSignaling, enxStreamObserver);
    }

    public String getId() {
        return this.mStreamId;
    }

    /**
     * The id of a stream that was not marked local with setLocal(true) is fixed. Calling this on
     * such a stream throws UnsupportedOperationException and changes nothing.
     */
    protected void setId(String streamId) {
        if (!mLocal) {
            throw new UnsupportedOperationException(
                    "May not change id of a non-local stream!");
        }
        mStreamId = streamId;
    }

    protected void setLocal(boolean isLocal) {
        mLocal = isLocal;
    }

    public boolean isLocal() {
        return mLocal;
    }

    /**
     * Observers may be set or replaced at any time. Callbacks already handed to the UI thread read
     * the field when they run.
     */
    public void setMuteAudioStreamObserver(EnxMuteAudioStreamObserver enxMuteAudioStreamObserver) {
        mEnxMuteAudioStreamObserver = enxMuteAudioStreamObserver;
    }

    public void setMuteVideoStreamObserver(EnxMuteVideoStreamObserver enxMuteVideoStreamObserver) {
        mEnxMuteVideoStreamObserver = enxMuteVideoStreamObserver;
    }

    /**
     * Removes id and attributes from the caller's own object before keeping it, so the caller sees
     * them gone. It must run before toJsonOffer(null), which writes into the kept object.
     */
    protected void setRemoteStreamJsonObject(JSONObject streamJsonObject) {
        streamJsonObject.remove("id");
        streamJsonObject.remove("attributes");
        mStreamJsonObject = streamJsonObject;
    }

    /**
     * With a state value it builds a publish description from the stored flags. With null it
     * returns the remote descriptor carrying this stream's numeric id and a muteStream of audio
     * false and video false: for id "42", the kept object gains streamId 42 and muteStream
     * {"audio":false,"video":false}. A JSONException gives null. A non-numeric id throws
     * NumberFormatException out of the method, because only JSONException is caught.
     */
    protected JSONObject toJsonOffer(String publishVal) {
        JSONObject json = null;
        try {

            if (publishVal != null) {
                json = new JSONObject();
                json.put("state", publishVal);
                json.put("data", mData);

                // type public is written on every publish call into the same object that
                // getAttributes returns, so callers of getAttributes see it too.
                if (mAttributes == null) mAttributes = new JSONObject();
                mAttributes.put("type", "public");
                JSONObject videoSize = new JSONObject();
                videoSize.put("minWidth", mMinWidth);
                videoSize.put("minHeight", mMinHeight);
                videoSize.put("maxWidth", mMaxWidth);
                videoSize.put("maxHeight", mMaxHeight);

                json.put("audio", mAudio);
                json.put("video", mVideo);

                json.put("videoSize", videoSize);
                json.put("screen", mScreen);
                json.put("canvas", mCanvas);
                json.put("canvasType", mCanvasType);
                json.put("scheme", mScheme);
                // These keys carry mAudioActive and mVideoActive, whose true means muted.
                json.put("audioMuted", mAudioActive);
                json.put("videoMuted", mVideoActive);
                json.put("attributes", mAttributes);
            } else {
                json = new JSONObject();
                json.put("audio", false);
                json.put("video", false);
                // mStreamJsonObject is null unless setRemoteStreamJsonObject has run, and then
                // this line throws NullPointerException.
                mStreamJsonObject.put("streamId", Integer.parseInt(getId()));
                mStreamJsonObject.put("muteStream", json);
                return mStreamJsonObject;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    public JSONObject getAttributes() {
        return mAttributes;
    }

    /**
     * Returns null until initLocal or initRemote has run.
     */
    protected MediaConstraints sdpConstraints() {
        return mSdpConstraints;
    }

    /**
     * Stores the connection and builds constraints asking to receive both audio and video. It then
     * requests an offer whose result goes to sdpObserver. The state and constraints are set even
     * when pc is null or its ICE state is CLOSED; in those cases no offer is requested.
     */
    protected void initLocal(PeerConnection pc, SdpObserver sdpObserver) {
        mState = "LOCAL";
        this.pc = pc;
        mSdpConstraints = new MediaConstraints();
        mSdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        mSdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        if (this.pc != null) {
            if (pc.iceConnectionState() != PeerConnection.IceConnectionState.CLOSED) {
                pc.createOffer(sdpObserver, mSdpConstraints);
                mEnxUtilityManager.d(EnxConstant.LogId, "Creating Offer for Local Stream");
            }
        }
    }

    /**
     * Takes the same steps as initLocal, differing only in the OPENING state and the log text. A
     * remote stream therefore also creates the offer from this side.
     */
    protected void initRemote(PeerConnection pc, SdpObserver sdpObserver) {
        //init remote
        mState = "OPENING";
        this.pc = pc;
        mSdpConstraints = new MediaConstraints();
        mSdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        mSdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        if (this.pc != null) {
            if (pc.iceConnectionState() != PeerConnection.IceConnectionState.CLOSED) {
                pc.createOffer(sdpObserver, mSdpConstraints);
                mEnxUtilityManager.d(EnxConstant.LogId, "Creating Offer for Remote Stream");
            }
        }
    }

    /**
     * Replaces the stream reference without moving sinks, so a renderer already attached to the
     * old stream's track stays on that track.
     */
    protected void setMedia(MediaStream mediaStream) {
        mMediaStream = mediaStream;
    }

    public MediaStream getMedia() {
        return mMediaStream;
    }


    /**
     * Forwards straight to the room, so enxRoom must be set.
     */
    public void updateConfiguration(JSONObject constraints) {
        enxRoom.updateConfiguration(constraints);
    }

    /*==============================================================================
                                RENDER MANAGEMENT
    ==============================================================================*/

    private static class ProxyVideoSink implements VideoSink {
        /**
         * A null target means incoming frames are dropped.
         */
        private VideoSink target;

        /**
         * Both methods lock the sink, so a frame delivery never runs while the target is being
         * changed. Once setTarget(null) returns, no later frame reaches the old view.
         */
        @Override
        synchronized public void onFrame(VideoFrame frame) {
            if (target == null) {
                return;
            }
            target.onFrame(frame);
        }

        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }
    }

    /**
     * Scans every child of the view and keeps the last SurfaceViewRenderer it finds; with none,
     * nothing changes. Otherwise the proxy sink targets that renderer, and the view gets this
     * stream's id, its connection and the room's audio-only flag. The sink joins the track, and
     * the state becomes ACTIVE, only when there is exactly one video track; with zero tracks
     * nothing is drawn. Any exception, such as from a null room, is logged and leaves the earlier
     * steps in place.
     */
    public synchronized void attachRenderer(EnxPlayerView enxPlayerView) {
        try {

            SurfaceViewRenderer mSurfaceViewRenderer = null;
            for (int j = 0; j < enxPlayerView.getChildCount(); j++) {
                if (enxPlayerView.getChildAt(j) instanceof SurfaceViewRenderer) {
                    mSurfaceViewRenderer = (SurfaceViewRenderer) enxPlayerView.getChildAt(j);
                }
            }
            if (mSurfaceViewRenderer != null) {
                mRenderer.setTarget(mSurfaceViewRenderer);
                mEnxPlayerView = enxPlayerView;
                if (mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                    mState = "ACTIVE";
                    if (mRenderer != null) {
                        mMediaStream.videoTracks.get(0).addSink(mRenderer);
                    }
                }
                mEnxPlayerView.setPlayerId(mStreamId);
                mEnxPlayerView.setPeerConnection(pc);
                mEnxPlayerView.setIsAudioOnlyPlayer(enxRoom.isAudioOnlyRoom);
            }

        } catch (Exception e) {
            // Reads the volatile field once, so the null check and getId use the same reference.
            MediaStream mediaStream = mMediaStream;
            mEnxUtilityManager.d(EnxConstant.LogId, "attach rendering failed for stream " + (mediaStream != null ? mediaStream.getId() : mStreamId));
        }
    }

    /**
     * Takes the proxy sink off the single video track only if it has a target, then clears the
     * target. A null stream, or a stream without exactly one video track, is left untouched, and
     * so is the sink's target.
     */
    public synchronized void detachRenderer() {
        try {
            if (mRenderer != null && mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                if (mRenderer.target != null) {
                    mMediaStream.videoTracks.get(0).removeSink(mRenderer);
                }
                mRenderer.setTarget(null);
            }
        } catch (Exception e) {
            mEnxUtilityManager.d(EnxConstant.LogId, "detachRenderer: " + e.getMessage());
        }
    }

    /**
     * Stops frames reaching the view without taking the sink off the track and without
     * detachRenderer's stream checks, so it still works after mMediaStream was cleared.
     */
    void clearProxySink() {
        if (mRenderer != null) {
            mRenderer.setTarget(null);
        }
    }

    /*==============================================================================
                           CONNECTION TIME MANAGEMENT
    ==============================================================================*/

    protected void onClosing() {

        // Only sets the label, which isClosing then reports.
        mState = "CLOSING";
    }

    protected void onDestroyed() {

        // After this, hasAudio and hasVideo throw, and the renderer methods skip the track because
        // the stream reference is null.
        mState = "DESTROYED";
        mMediaStream = null;
    }

    protected void onDisable() {

        // Has the same effect on the stream reference as onDestroyed, with the BLOCKED label.
        mState = "BLOCKED";
        mMediaStream = null;
    }

    public String getState() {
        return mState;
    }


    /*==============================================================================
                                    MUTE AUDIO MANAGEMENT
    ==============================================================================*/

    protected boolean hardMuteAudioRemotely(boolean audioHardMute, JSONObject muteAudioStreamJsonObject, String muteType) {
        // audioHardMute true lifts a moderator hard mute, and false applies one. hardMuteAudio is
        // set to the opposite first, so it tracks the moderator even when a self mute makes the
        // method return false at once. Lifting adds the room's audio track, signals unmute and
        // returns true. Applying acts only with exactly one audio track: it removes the track,
        // marks the state self_muted_audio, signals the mute and returns true, and otherwise
        // returns false.
        boolean isAudioHardUnMuted = false;
        hardMuteAudio = !audioHardMute;
        if (muteSelfAudio) {
            return isAudioHardUnMuted;
        }
        if (audioHardMute) {

            mMediaStream.addTrack(enxRoom.mAudioTrack);
            if (enxRoom.eventState != null) {
                try {
                    // After a lift the key holds self_mute_audio, which matches none of
                    // muteSelfAudio's checks, so a following self mute or unmute goes through.
                    enxRoom.eventState.put("self_mute_audio", "self_mute_audio");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            isAudioHardUnMuted = true;
            if (mEnxSignaling != null) {
                mEnxSignaling.unMuteSelfAudio();
            }

            // Only the userHardMute type notifies the mute observer, on the UI thread; other types
            // change the media and the state without a callback.
            if (muteType.equalsIgnoreCase("userHardMute")) {
                if (enxRoom != null && enxRoom.mActivity != null) {
                    enxRoom.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mEnxMuteAudioStreamObserver != null) {
                                mEnxMuteAudioStreamObserver.onReceivedHardUnMuteAudio(muteAudioStreamJsonObject);
                            }
                        }
                    });
                }
            }

            return isAudioHardUnMuted;
        } else {
            // With no audio track, or more than one, nothing is removed or signaled and the call
            // reports false.
            if (mMediaStream.audioTracks.size() == 1) {
                mMediaStream.removeTrack(enxRoom.mAudioTrack);
                if (enxRoom.eventState != null) {
                    try {
                        enxRoom.eventState.put("self_mute_audio", "self_muted_audio");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (mEnxSignaling != null) {
                    mEnxSignaling.muteSelfAudio();
                }
                if (muteType.equalsIgnoreCase("userHardMute")) {
                    if (enxRoom != null && enxRoom.mActivity != null) {
                        enxRoom.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mEnxMuteAudioStreamObserver != null) {
                                    mEnxMuteAudioStreamObserver.onReceivedHardMuteAudio(muteAudioStreamJsonObject);
                                }
                            }
                        });
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Mute self audio
     *
     * @param muted true to mute audio otherwise false
     **/
    public void muteSelfAudio(boolean muted) {

        // Checks run in this order: no room returns silently; not connected gives 5086, chat-only
        // 5097 and a moderator hard mute 5062. Then the record-audio permission and mAudio must
        // both hold, or 5019 is reported. The eventState key decides the rest: muted=false with
        // state self_muted_audio unmutes, and muted=true with no key mutes. Every exception, such
        // as from a null activity, is printed and swallowed.
        try {
            // Every user call lowers this flag, so from then on moderator calls are ignored while
            // the state reads self_muted_audio.
            checkingModeratorMuteAudio = false;

            if (enxRoom == null) {
                return;
            }

            if (!enxRoom.isConnected()) {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086);
                return;
            }

            if (enxRoom.isChatOnly) {
                enxRoom.setEnxStreamEventError("Room is chat only", 5097);
                return;
            }


            if (hardMuteAudio) {
                enxRoom.setEnxStreamEventError("Audio is hard muted by moderator", 5062);
                return;
            }

            if (PermissionChecker.checkSelfPermission(enxRoom.mActivity.getApplicationContext(), Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED
                    && mAudio) {
                if (enxRoom != null) {
                    // Unmute request: the state must be something other than mute in progress,
                    // unmuted or hard-muted. A missing key or a missing map reports 5061, because
                    // nothing was muted yet.
                    if (!muted) {
                        if (enxRoom.eventState != null) {
                            if (enxRoom.eventState.has("self_mute_audio")) {
                                String stateValue = enxRoom.eventState.getString("self_mute_audio");
                                if (stateValue.equalsIgnoreCase("self_mute_audio_in_progress")) {
                                    enxRoom.setEnxStreamEventError("Wait, your request is processing", 5059);
                                    return;
                                } else if (stateValue.equalsIgnoreCase("self_unmuted_audio")) {
                                    enxRoom.setEnxStreamEventError("Can not be unmute without mute", 5061);
                                    return;
                                } else if (stateValue.equalsIgnoreCase("hard_mute_audio")) {
                                    enxRoom.setEnxStreamEventError("Audio is hard muted by moderator", 5062);
                                    return;
                                } else {
                                    // muteAudio takes an unmute flag, so the request is inverted:
                                    // muted=false becomes muteAudio(true).
                                    muteAudio(!muted);
                                    return;
                                }
                            } else {
                                enxRoom.setEnxStreamEventError("Can not be unmute without mute", 5061);
                            }
                        } else {
                            enxRoom.setEnxStreamEventError("Can not be unmute without mute", 5061);
                        }
                    } else {
                        // Mute request: 5058 while a mute is in progress, 5060 when already muted,
                        // 5062 under hard mute. With no recorded state the mute goes ahead.
                        if (enxRoom.eventState != null) {
                            if (enxRoom.eventState.has("self_mute_audio")) {
                                String stateValue = enxRoom.eventState.getString("self_mute_audio");
                                if (stateValue.equalsIgnoreCase("self_mute_audio_in_progress")) {
                                    enxRoom.setEnxStreamEventError("Wait, your request is processing", 5058);
                                    return;
                                } else if (stateValue.equalsIgnoreCase("self_muted_audio")) {
                                    enxRoom.setEnxStreamEventError("Already, Audio is muted", 5060);
                                    return;
                                } else if (stateValue.equalsIgnoreCase("hard_mute_audio")) {
                                    enxRoom.setEnxStreamEventError("Audio is hard muted by moderator", 5062);
                                    return;
                                } else {
                                    muteAudio(!muted);
                                    return;
                                }
                            }
                        }
                        muteAudio(!muted);
                    }
                }
            } else {
                enxRoom.setEnxStreamEventError("Does not have permission to access audio", 5019);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param unMute true to unmute the local audio, false to mute it
     **/
    protected void muteAudio(boolean unMute) {
        // Does nothing without a stream observer or signaling. Each branch writes an in-progress
        // value, changes the track, signals, writes the final value and sends an audio event with
        // result 0, all within this one call. The in-progress values are therefore visible only to
        // code running meanwhile on another thread. Muting needs exactly one audio track; unmuting
        // adds the room's track without counting.
        try {
            if (mEnxStreamObserver == null) {
                return;
            }

            if (mEnxSignaling == null) {
                return;
            }

            if (!unMute) {
                try {
                    if (mMediaStream.audioTracks.size() == 1) {
                        if (enxRoom.eventState != null) {
                            enxRoom.eventState.put("self_mute_audio", "self_mute_audio_in_progress");
                        }
                        // Recorded before the track changes; while it is set,
                        // hardMuteAudioRemotely returns early.
                        muteSelfAudio = true;

                        mMediaStream.removeTrack(enxRoom.mAudioTrack);
                        // True records muted, matching the audioMuted key that toJsonOffer sends.
                        mAudioActive = true;
                        mEnxSignaling.muteSelfAudio();
                        if (enxRoom.eventState != null) {
                            enxRoom.eventState.put("self_mute_audio", "self_muted_audio");
                        }
                        triggerAudioEvent(getCustomJsonObject(0, "Audio Off"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (enxRoom.eventState != null) {
                        enxRoom.eventState.put("self_mute_audio", "self_unmute_audio_in_progress");
                    }
                    muteSelfAudio = false;
                    mMediaStream.addTrack(enxRoom.mAudioTrack);
                    mAudioActive = false;
                    mEnxSignaling.unMuteSelfAudio();
                    if (enxRoom.eventState != null) {
                        enxRoom.eventState.put("self_mute_audio", "self_unmuted_audio");
                    }
                    triggerAudioEvent(getCustomJsonObject(0, "Audio On"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a moderator's request through the same track and signaling steps as muteAudio,
     * without touching muteSelfAudio. For example, if the user muted through muteSelfAudio, the
     * state is self_muted_audio and the flag is false, so a moderator unmute returns at the first
     * check. If the moderator did the muting, the flag is true and the unmute goes through and
     * lowers it.
     */
    protected void muteAudioForModerator(boolean muted) {
        try {
            if (enxRoom.eventState != null) {
                if (enxRoom.eventState.has("self_mute_audio")) {
                    String stateValue = enxRoom.eventState.getString("self_mute_audio");
                    if (stateValue.equalsIgnoreCase("self_muted_audio") && !checkingModeratorMuteAudio) {
                        return;
                    }
                }
            }
            if (mEnxStreamObserver == null) {
                return;
            }
            if (mEnxSignaling == null) {
                return;
            }
            if (!muted) {
                try {
                    if (enxRoom.eventState != null) {
                        enxRoom.eventState.put("self_mute_audio", "self_unmute_audio_in_progress");
                    }
                    checkingModeratorMuteAudio = false;
                    mMediaStream.addTrack(enxRoom.mAudioTrack);
                    mAudioActive = false;
                    mEnxSignaling.unMuteSelfAudio();
                    if (enxRoom.eventState != null) {
                        enxRoom.eventState.put("self_mute_audio", "self_unmuted_audio");
                    }
                    triggerAudioEvent(getCustomJsonObject(0, "Audio On"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Muting needs exactly one audio track. The flag is raised before the track is
                // removed, so the later moderator unmute is accepted.
                if (mMediaStream.audioTracks.size() == 1) {
                    if (enxRoom.eventState != null) {
                        enxRoom.eventState.put("self_mute_audio", "self_mute_audio_in_progress");
                    }
                    checkingModeratorMuteAudio = true;
                    mMediaStream.removeTrack(enxRoom.mAudioTrack);
                    mAudioActive = true;
                    mEnxSignaling.muteSelfAudio();
                    if (enxRoom.eventState != null) {
                        enxRoom.eventState.put("self_mute_audio", "self_muted_audio");
                    }
                    triggerAudioEvent(getCustomJsonObject(0, "Audio Off"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same guard as the audio version, on the selfmutevideo key. An accepted request goes
     * to callSelfVideo inverted to an active flag, so the change happens after its 500 ms delay.
     */
    protected void muteVideoForModerator(boolean muted) {
        try {
            if (enxRoom.eventState != null) {
                if (enxRoom.eventState.has("selfmutevideo")) {
                    String stateValue = enxRoom.eventState.getString("selfmutevideo");
                    if (stateValue.equalsIgnoreCase("self_muted_video") && !checkingModeratorMuteVideo) {
                        return;
                    }
                }
            }

            if (!muted) {
                checkingModeratorMuteVideo = false;
                callSelfVideo(true);
            } else {
                checkingModeratorMuteVideo = true;
                callSelfVideo(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks signaling to hard-mute another participant by client id. It checks chat-only first,
     * then the connection, then a case-insensitive moderator role; a non-moderator gets 5009.
     * Nothing on this stream changes here.
     */
    public void hardMuteAudio(String clientId) {

        if (enxRoom == null) {
            return;
        }

        if (enxRoom.isChatOnly) {
            enxRoom.setEnxStreamEventError("Room is chat only", 5097);
            return;
        }

        if (!enxRoom.isConnected()) {
            enxRoom.setEnxStreamEventError("Room is not connected", 5086);
            return;
        }
        if (enxRoom.getRole().equalsIgnoreCase("moderator")) {
            if (mEnxSignaling != null) {
                mEnxSignaling.muteUser(clientId);
            }
        } else {
            enxRoom.setEnxStreamEventError("Unauthorised to Mute Audio", 5009);
        }


    }

    /**
     * Same checks and order as hardMuteAudio, for lifting a hard mute; a non-moderator gets 5010.
     */
    public void hardUnMuteAudio(String clientId) {
        if (enxRoom == null) {
            return;
        }

        if (enxRoom.isChatOnly) {
            enxRoom.setEnxStreamEventError("Room is chat only", 5097);
            return;
        }

        if (!enxRoom.isConnected()) {
            enxRoom.setEnxStreamEventError("Room is not connected", 5086);
            return;
        }
        if (enxRoom.getRole().equalsIgnoreCase("moderator")) {
            if (mEnxSignaling != null) {
                mEnxSignaling.unMuteUser(clientId);
            }
        } else {
            enxRoom.setEnxStreamEventError("Unauthorised to Unmute Audio", 5010);
        }

    }

    /**
     * Runs the callback on the activity's UI thread. Without a room or an activity the notice is
     * dropped.
     */
    protected void hardMutedAudio(JSONObject muteAudioStreamJsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxMuteAudioStreamObserver != null) {
                        mEnxMuteAudioStreamObserver.onHardMutedAudio(muteAudioStreamJsonObject);
                    }
                }
            });
        }
    }

    /**
     * Same delivery as hardMutedAudio, to the unmute callback.
     */
    protected void hardUnMutedAudio(JSONObject unMuteAudioStreamJsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxMuteAudioStreamObserver != null) {
                        mEnxMuteAudioStreamObserver.onHardUnMutedAudio(unMuteAudioStreamJsonObject);
                    }
                }
            });
        }
    }

    /**
     * Reports another participant's audio mute to the main stream observer, not the mute observer,
     * on the UI thread.
     */
    protected void participantMutedAudio(JSONObject muteAudioStreamJsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxStreamObserver != null) {
                        mEnxStreamObserver.onRemoteStreamAudioMute(muteAudioStreamJsonObject);
                    }
                }
            });
        }
    }

    /**
     * Counterpart of participantMutedAudio for an unmute.
     */
    protected void participantUnMutedAudio(JSONObject unMuteAudioStreamJsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxStreamObserver != null) {
                        mEnxStreamObserver.onRemoteStreamAudioUnMute(unMuteAudioStreamJsonObject);
                    }
                }
            });
        }
    }

    /*==============================================================================
                                    MUTE VIDEO MANAGEMENT
    ==============================================================================*/

    protected void hardMuteVideoRemotely(boolean videoHardMute, JSONObject muteVideoStreamJsonObject, String muteType) {
        // Follows the audio version: videoHardMute true lifts the moderator mute, and false
        // applies it. hardMuteVideo is set to the opposite even when a self mute makes the method
        // return at once. Both branches set the room's isVideoMute, but starting or stopping
        // capture, marking the state, signaling and notifying need exactly one video track. A lift
        // leaves the key at selfmutevideo, which muteSelfVideo lets through in either direction.
        hardMuteVideo = !videoHardMute;
        if (muteSelfVideo) {
            return;
        }

        if (videoHardMute) {
            enxRoom.isVideoMute = false;
            if (mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                enxRoom.startCapture();
                if (enxRoom.eventState != null) {
                    try {
                        enxRoom.eventState.put("selfmutevideo", "selfmutevideo");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (mEnxSignaling != null) {
                    mEnxSignaling.unMuteSelfVideo();
                }
                if (muteType.equalsIgnoreCase("userHardMute")) {
                    if (enxRoom != null && enxRoom.mActivity != null) {
                        enxRoom.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mEnxMuteVideoStreamObserver != null) {
                                    mEnxMuteVideoStreamObserver.onReceivedHardUnMuteVideo(muteVideoStreamJsonObject);
                                }
                            }
                        });
                    }
                }
            }
        } else {
            if (enxRoom != null) {
                enxRoom.isVideoMute = true;
                if (mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                    enxRoom.stopCapture();
                    if (enxRoom.eventState != null) {
                        try {
                            enxRoom.eventState.put("selfmutevideo", "self_muted_video");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (mEnxSignaling != null) {
                        mEnxSignaling.muteSelfVideo();
                    }

                    if (muteType.equalsIgnoreCase("userHardMute")) {
                        if (enxRoom != null && enxRoom.mActivity != null) {
                            enxRoom.mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mEnxMuteVideoStreamObserver != null) {
                                        mEnxMuteVideoStreamObserver.onReceivedHardMuteVideo(muteVideoStreamJsonObject);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Mute self video
     *
     * @param muted true to mute video otherwise false
     **/
    public void muteSelfVideo(boolean muted) {
        // Checks run in this order: no room returns silently; not connected gives 5086. An
        // audio-only room gets an info event with code 0, chat-only 5097 and a moderator hard mute
        // 5066. Then the camera permission and mVideo must both hold, or 5020 is reported. The
        // selfmutevideo state decides the rest. An accepted request goes to callSelfVideo, so the
        // change itself happens 500 ms later.
        try {
            checkingModeratorMuteVideo = false;

            if (enxRoom == null) {
                return;
            }

            if (!enxRoom.isConnected()) {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086);
                return;
            }

            if (enxRoom.isAudioOnlyRoom) {
                enxRoom.setEnxStreamEventInfo("Your video has been muted because it is a Audio Only Room.", 0);
                return;
            }

            if (enxRoom.isChatOnly) {
                enxRoom.setEnxStreamEventError("Room is chat only", 5097);
                return;
            }

            if (hardMuteVideo) {
                enxRoom.setEnxStreamEventError("Video is hard muted by moderator", 5066);
                return;
            }

            if (PermissionChecker.checkSelfPermission(enxRoom.mActivity.getApplicationContext(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED
                    && mVideo) {
                if (enxRoom != null) {
                    if (!muted) {
                        if (enxRoom.isAudioOnlyRoom) {
                            enxRoom.setEnxStreamEventError("Room is Audio Only", 5070);
                        } else {
                            // Unmute request: a missing key reports 5065, but a missing eventState
                            // map unmutes directly.
                            if (enxRoom.eventState != null) {
                                if (enxRoom.eventState.has("selfmutevideo")) {
                                    String stateValue = enxRoom.eventState.getString("selfmutevideo");
                                    if (stateValue.equalsIgnoreCase("self_unmute_video_in_progress")) {
                                        enxRoom.setEnxStreamEventError("Wait, your request is processing.", 5071);
                                        return;
                                    } else if (stateValue.equalsIgnoreCase("self_unmuted_video")) {
                                        enxRoom.setEnxStreamEventError("Already, video is unmuted", 5064);
                                        return;
                                    } else if (stateValue.equalsIgnoreCase("single_hardmute_video")) {
                                        enxRoom.setEnxStreamEventError("Video is hard muted by moderator", 5066);
                                        return;
                                    } else {
                                        callSelfVideo(!muted);
                                        return;
                                    }
                                } else {
                                    enxRoom.setEnxStreamEventError("Can not be unmute video without mute", 5065);
                                    return;
                                }
                            } else {
                                callSelfVideo(!muted);
                            }
                        }
                    } else {
                        // Mute request: with no key, the state is marked in progress before the
                        // call; with no map, the mute goes ahead.
                        if (enxRoom.eventState != null) {
                            if (enxRoom.eventState.has("selfmutevideo")) {
                                String stateValue = enxRoom.eventState.getString("selfmutevideo");
                                if (stateValue.equalsIgnoreCase("self_mute_video_in_progress")) {
                                    enxRoom.setEnxStreamEventError("Wait, your request is processing.", 5071);
                                    return;
                                } else if (stateValue.equalsIgnoreCase("self_muted_video")) {
                                    enxRoom.setEnxStreamEventError("Already, video is muted", 5063);
                                    return;
                                } else if (stateValue.equalsIgnoreCase("single_hardmute_video")) {
                                    enxRoom.setEnxStreamEventError("Video is hard muted by moderator", 5066);
                                    return;
                                } else {
                                    callSelfVideo(!muted);
                                    return;
                                }
                            } else {
                                enxRoom.eventState.put("selfmutevideo", "self_mute_video_in_progress");
                                callSelfVideo(!muted);
                            }
                        } else {
                            callSelfVideo(!muted);
                        }

                    }
                }
            } else {
                enxRoom.setEnxStreamEventError("Does not have permission that's why its a audio only call. If you want to get audio and video both then you have to restart the app with both camera and audio permission ", 5020);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param videoActive true to unmute the local video, false to mute it
     **/
    protected void callSelfVideo(boolean videoActive) {
        // Marks the request in progress, then runs muteProcessSelfVideo with the same flag 500 ms
        // later. If eventState is null the write throws, the exception is printed, and the delayed
        // call is still scheduled. Two calls within the delay both run, in the order they were
        // made.
        try {
            if (videoActive) {
                enxRoom.eventState.put("selfmutevideo", "self_unmute_video_in_progress");
            } else {
                enxRoom.eventState.put("selfmutevideo", "self_mute_video_in_progress");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Bound to the main looper, so the delayed work runs on the UI thread whichever thread
        // called.
        if (handler == null) {
            Looper looper = Looper.getMainLooper();
            handler = new Handler(looper);
        }
        // Each scheduled task keeps its own videoActive argument, so every request applies its own
        // direction.
        handler.postDelayed(new Runnable() {
            public void run() {
                muteProcessSelfVideo(videoActive);
            }
        }, 500);

    }

    /**
     * Reads the audio-only flag when the delayed task runs, not when it was scheduled. If the flag
     * is set, it reports 5070 instead of changing the video.
     */
    private void muteProcessSelfVideo(boolean videoActive) {
        if (enxRoom.isAudioOnlyRoom) {
            if (mEnxStreamObserver != null) {
                triggerVideoEvent(getCustomJsonObject(5070, "Room is Audio Only"));
            }
        } else {
            try {
                muteVideo(videoActive);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Clears the room's joinAsVideoMuted on every call. isVideoMute and muteSelfVideo change even
     * without a single video track. Capture, signaling, the final state value and the Video On or
     * Video Off event need exactly one track; without it, the key keeps the in-progress value that
     * callSelfVideo wrote.
     */
    private void muteVideo(boolean videoActive) {
        try {
            enxRoom.joinAsVideoMuted = false;
            if (videoActive) {
                //unMutevideo
                enxRoom.isVideoMute = false;
                muteSelfVideo = false;
                if (mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                    enxRoom.startCapture();
                    // False records unmuted, matching the videoMuted key that toJsonOffer sends.
                    mVideoActive = false;
                    if (mEnxSignaling != null) {
                        mEnxSignaling.unMuteSelfVideo();
                    }
                    if (enxRoom.eventState != null) {
                        enxRoom.eventState.put("selfmutevideo", "self_unmuted_video");
                    }
                    JSONObject customJsonObject = getCustomJsonObject(0, "Video On");
                    if (mEnxStreamObserver != null) {
                        triggerVideoEvent(customJsonObject);
                    }
                }
            } else {
                //MutevideoStream
                enxRoom.isVideoMute = true;
                muteSelfVideo = true;
                if (mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                    enxRoom.stopCapture();
                    if (mEnxSignaling != null) {
                        mEnxSignaling.muteSelfVideo();
                    }
                    mVideoActive = true;

                    if (enxRoom.eventState != null) {
                        enxRoom.eventState.put("selfmutevideo", "self_muted_video");
                    }

                    JSONObject customJsonObject = getCustomJsonObject(0, "Video Off");
                    if (mEnxStreamObserver != null) {
                        triggerVideoEvent(customJsonObject);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts or stops capture and signals as muteVideo does, but at once and without the delay. It
     * leaves muteSelfVideo, mVideoActive, joinAsVideoMuted and eventState unchanged, so the user's
     * own mute record survives.
     */
    protected void muteSelfVideoForAudioOnly(boolean videoActive) {
        if (videoActive) {
            if (enxRoom != null) {
                enxRoom.isVideoMute = false;
                if (mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                    enxRoom.startCapture();
                    if (mEnxSignaling != null) {
                        mEnxSignaling.unMuteSelfVideo();
                    }
                    JSONObject customJsonObject = getCustomJsonObject(0, "Video On");
                    if (mEnxStreamObserver != null) {
                        triggerVideoEvent(customJsonObject);
                    }
                }
            }
        } else {
            if (enxRoom != null) {
                enxRoom.isVideoMute = true;
                if (mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                    enxRoom.stopCapture();
                    if (mEnxSignaling != null) {
                        mEnxSignaling.muteSelfVideo();
                    }
                    JSONObject customJsonObject = getCustomJsonObject(0, "Video Off");
                    if (mEnxStreamObserver != null) {
                        triggerVideoEvent(customJsonObject);
                    }
                }
            }
        }
    }

    /**
     * Checks the connection before chat-only, the reverse of the audio pair, then requires the
     * moderator role; a non-moderator gets 5011.
     */
    public void hardMuteVideo(String clientId) {

        if (enxRoom == null) {
            return;
        }

        if (!enxRoom.isConnected()) {
            enxRoom.setEnxStreamEventError("Room is not connected", 5086);
            return;
        }

        if (enxRoom.isChatOnly) {
            enxRoom.setEnxStreamEventError("Room is chat only", 5097);
            return;
        }

        if (enxRoom.getRole().equalsIgnoreCase("moderator")) {
            if (mEnxSignaling != null) {
                mEnxSignaling.hardMuteVideo(clientId);
            }
        } else {
            enxRoom.setEnxStreamEventError("Unauthorised to Stop Video", 5011);
        }

    }

    /**
     * Same checks as hardMuteVideo, for lifting the mute; a non-moderator gets 5012.
     */
    public void hardUnMuteVideo(String clientId) {
        if (enxRoom == null) {
            return;
        }

        if (!enxRoom.isConnected()) {
            enxRoom.setEnxStreamEventError("Room is not connected", 5086);
            return;
        }

        if (enxRoom.isChatOnly) {
            enxRoom.setEnxStreamEventError("Room is chat only", 5097);
            return;
        }

        if (enxRoom.getRole().equalsIgnoreCase("moderator")) {
            if (mEnxSignaling != null) {
                mEnxSignaling.hardUnMuteVideo(clientId);
            }
        } else {
            enxRoom.setEnxStreamEventError("Unauthorised to Start Audio", 5012);
        }

    }

    /**
     * Delivers to the video mute observer on the UI thread, and is dropped without a room or an
     * activity.
     */
    protected void hardMutedVideo(JSONObject muteVideoStreamJsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxMuteVideoStreamObserver != null) {
                        mEnxMuteVideoStreamObserver.onHardMutedVideo(muteVideoStreamJsonObject);
                    }
                }
            });
        }

    }

    /**
     * Same as hardMutedVideo, to the unmute callback.
     */
    protected void hardUnMutedVideo(JSONObject unMuteVideoStreamJsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxMuteVideoStreamObserver != null) {
                        mEnxMuteVideoStreamObserver.onHardUnMutedVideo(unMuteVideoStreamJsonObject);
                    }
                }
            });
        }

    }

    /**
     * Reports another participant's video mute to the main stream observer on the UI thread.
     */
    protected void participantMutedVideo(JSONObject muteVideoStreamJsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxStreamObserver != null) {
                        mEnxStreamObserver.onRemoteStreamVideoMute(muteVideoStreamJsonObject);
                    }
                }
            });
        }

    }

    /**
     * Counterpart of participantMutedVideo for an unmute.
     */
    protected void participantUnMutedVideo(JSONObject unMuteVideoStreamJsonObject) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxStreamObserver != null) {
                        mEnxStreamObserver.onRemoteStreamVideoUnMute(unMuteVideoStreamJsonObject);
                    }
                }
            });
        }

    }


    /*==============================================================================
                                DATA MANAGEMENT
     ============================================================================*/

    public void sendData(JSONObject message) {

        // Returns silently without a room and reports 5086 when disconnected. Otherwise the
        // message is sent tagged with this stream's id.
        if (enxRoom == null) {
            return;
        }

        if (!enxRoom.isConnected()) {
            enxRoom.setEnxStreamEventError("Room is not connected", 5086);
            return;
        }

        sendDataSocket(mStreamId, message);
    }

    /**
     * Hands incoming data to the stream observer on the UI thread. It is dropped when the room or
     * the activity is missing.
     */
    protected void receivedData(JSONObject message) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxStreamObserver != null) {
                        mEnxStreamObserver.onReceivedData(message);
                    }
                }
            });
        }
    }

    /**
     * The stream id must be numeric: "17" goes out as {"id":17,"msg":...} under the sendDataStream
     * event. A null or blank id returns without sending or logging. A non-numeric id throws
     * NumberFormatException, which is printed. The log line is written even when signaling is null
     * and nothing was sent.
     */
    private void sendDataSocket(String streamId, JSONObject message) {
        try {
            JSONObject json = new JSONObject();
            if (streamId != null && !streamId.trim().equalsIgnoreCase("")) {
                json.put("id", Long.parseLong(streamId));
                json.put("msg", message);
            } else {
                return;
            }
            if (mEnxSignaling != null) {
                mEnxSignaling.sendMessage("sendDataStream", json);
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "data sent: " + json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*==============================================================================
                                SWITCH CAMERA
     ============================================================================*/

    public void switchCamera() {
        // Checks run in this order: no room; 5086; an info event for an audio-only room; 5097; an
        // info event when video is muted; then the camera permission and mVideo, or 5021. The
        // switch is sent to the room's capturer with no completion handler.
        if (enxRoom == null) {
            return;
        }

        if (!enxRoom.isConnected()) {
            enxRoom.setEnxStreamEventError("Room is not connected", 5086);
            return;
        }

        if (enxRoom.isAudioOnlyRoom) {
            enxRoom.setEnxStreamEventInfo("Camera switching is not supported in Audio only mode", 0);
            return;
        }

        if (enxRoom.isChatOnly) {
            enxRoom.setEnxStreamEventError("Room is chat only", 5097);
            return;
        }

        if (muteSelfVideo) {
            enxRoom.setEnxStreamEventInfo("Camera switching is not supported as video is muted ", 0);
            return;
        }

        if (PermissionChecker.checkSelfPermission(enxRoom.mActivity.getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && mVideo) {
            try {
                // A null capturer is skipped silently. A capturer that is not a camera capturer
                // makes the cast throw, and that exception is printed.
                if (enxRoom.mVideoCapturer != null) {
                    ((CameraVideoCapturer) enxRoom.mVideoCapturer).switchCamera(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String errorMsg = "Its a audio only call. You can not switch the camera";
            enxRoom.setEnxStreamEventError(errorMsg, 5021);
        }

    }

    /*==============================================================================
                    GETTERS FOR LOCAL AND REMOTE STREAM
     ============================================================================*/

    public boolean hasData() {
        return mData;
    }

    public boolean hasScreen() {
        return mScreen;
    }

    public boolean hasCanvas() {
        return mCanvas;
    }

    /**
     * Counts the tracks now in the stream rather than reading mAudio, so after a self mute removes
     * the audio track this returns false. It throws once the stream reference is null.
     */
    public boolean hasAudio() {
        return mMediaStream.audioTracks.size() > 0;
    }


    /**
     * Same as hasAudio for video. Muting video stops capture but keeps the track, so this stays
     * true while muted.
     */
    public boolean hasVideo() {
        return mMediaStream.videoTracks.size() > 0;
    }

    /**
     * Returns the muted-sense flag described at the field: true means muted.
     */
    public boolean isAudioActive() {
        return mAudioActive;
    }

    public boolean isVideoActive() {
        return mVideoActive;
    }

    public boolean isAudioOnlyStream() {
        return isAudioOnlyStream;
    }

    protected void setAudioOnlyStream(boolean audioOnlyStream) {
        isAudioOnlyStream = audioOnlyStream;
    }

    public boolean isPinned() {
        return isPinned;
    }

    protected void setPinned(boolean pinned) {
        isPinned = pinned;
    }

    public String getMediaType() {
        return mMediaType;
    }

    protected void setMediaType(String mediaType) {
        mMediaType = mediaType;
    }

    public String getName() {
        return mName;
    }

    protected void setName(String name) {
        mName = name;
    }

    public String getReasonForMuteVideo() {
        return mReasonForMuteVideo;
    }

    protected void setReasonForMuteVideo(String reasonForMuteVideo) {
        mReasonForMuteVideo = reasonForMuteVideo;
    }

    public String getVideoAspectRatio() {
        return mVideoAspectRatio;
    }

    protected void setVideoAspectRatio(String videoAspectRatio) {
        mVideoAspectRatio = videoAspectRatio;
    }

    public String getClientId() {
        return mClientId;
    }

    /**
     * Compares references with the literal that onClosing stores. Every assignment to mState uses
     * a string literal, so this is true exactly while the state is CLOSING.
     */
    protected boolean isClosing() {
        return (mState == "CLOSING");
    }

    /**
     * Builds event payloads such as {"msg":"Audio Off","result":0,"breakoutroom":false}; result 0
     * marks success in this class. With a null room the last put throws, the exception is printed,
     * and the object comes back holding only msg and result.
     */
    private JSONObject getCustomJsonObject(int errorCode, String errorMessage) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", errorMessage);
            json.put("result", errorCode);
            json.put("breakoutroom", enxRoom.isBreakoutRoom);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Runs on the UI thread without a null check on the observer inside, so callers check
     * mEnxStreamObserver first, as muteAudio and muteAudioForModerator do on entry.
     */
    private void triggerAudioEvent(final JSONObject message) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEnxStreamObserver.onAudioEvent(message);
                }
            });
        }
    }

    /**
     * Same as triggerAudioEvent for video. The video paths check the observer just before calling
     * it.
     */
    private void triggerVideoEvent(JSONObject message) {
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEnxStreamObserver.onVideoEvent(message);
                }
            });
        }
    }

    /**
     * Passes the observer and activity to the room, and is ignored without a room.
     */
    public void setEnxFacialExpressionObserver(EnxFacialExpressionObserver enxFacialExpressionObserver, Activity activity) {
        if (enxRoom != null) {
            enxRoom.setEnxFacialExpressionObserver(enxFacialExpressionObserver, activity);
        }
    }

    /**
     * Raises the flag and starts the room's analysis. The enable methods call it only while the
     * flag is down.
     */
    private void startFacialExpression() {
        if (enxRoom != null) {
            isFacialExpression = true;
            enxRoom.startFacialExpression();
        }
    }

    /**
     * Lowers the flag and stops the room's analysis. Disable calls reach it only when no map entry
     * is true.
     */
    private void stopFacialExpression() {
        if (enxRoom != null) {
            isFacialExpression = false;
            enxRoom.stopFacialExpression();
        }
    }

    /**
     * True only when the room's subscription object holds true under the key read here. A missing
     * object or key, a false value, or a value getBoolean rejects all give false; a rejected value
     * is also printed.
     */
    private boolean isMorphCastSubscriptionEnable() {
        boolean isSubscribed = false;
        try {
            if (enxRoom.subscriptionJsonObject != null) {
                if (enxRoom.subscriptionJsonObject.has("morphcast")) {
                    boolean morphcast = enxRoom.subscriptionJsonObject.getBoolean("morphcast");
                    if (morphcast) {
                        isSubscribed = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSubscribed;
    }

    /**
     * All nine enable methods share this flow. Disabling first asks the room to turn the feature
     * off, then scans facialExpressionMap and stops analysis if no entry is true. Enabling reads
     * this feature's entry, defaulting to false, and reports 5120 if it is already on. Otherwise a
     * local stream starts analysis if needed and enables the feature, and any other stream gets
     * 5119. Without a room nothing happens; disconnected gives 5086, and no subscription gives
     * 1170.
     */
    public void enableFaceFeatures(boolean isEnable) {

        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    boolean isAvailableFacialExpression = false;
                    boolean isFacialExpressionEnabled = false;
                    if (!isEnable) {
                        enxRoom.enableFeatures(isEnable);
                        // Stops at the first true value: with {"Age":true,"Pose":false} analysis
                        // keeps running, and with every entry false it stops if it was running.
                        for (Map.Entry mapElement : enxRoom.facialExpressionMap.entrySet()) {
                            isAvailableFacialExpression = (boolean) mapElement.getValue();
                            if (isAvailableFacialExpression) {
                                break;
                            }
                        }

                        if (!isAvailableFacialExpression) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }
                        return;
                    }
                    // isAvailableFacialExpression is still false on this path, so a missing
                    // Features key counts as not enabled.
                    isFacialExpressionEnabled = enxRoom.facialExpressionMap.get("Features") != null ? enxRoom.facialExpressionMap.get("Features") : isAvailableFacialExpression;
                    if (isFacialExpressionEnabled) {
                        enxRoom.setEnxStreamEventError("Face feature is already enabled", 5120);
                    } else {
                        if (isLocal()) {

                            // Analysis starts only once; features enabled later just join the
                            // analysis that is already running.
                            if (!isFacialExpression) {
                                startFacialExpression();
                                enxRoom.enableFeatures(isEnable);
                            } else {
                                enxRoom.enableFeatures(isEnable);
                            }
                        } else {
                            enxRoom.setEnxStreamEventError("You can enable facial expression on local stream only", 5119);
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Not supported", 1170);
                }
            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086);
            }
        }
    }

    /**
     * Same flow as enableFaceFeatures, using the ArousalValence map key and the room's
     * enableArousalValence call.
     */
    public void enableFaceArousalValence(boolean isEnable) {

        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    boolean isAvailableFacialExpression = false;
                    boolean isFacialExpressionEnabled = false;
                    if (!isEnable) {
                        enxRoom.enableArousalValence(isEnable);
                        for (Map.Entry mapElement : enxRoom.facialExpressionMap.entrySet()) {
                            isAvailableFacialExpression = (boolean) mapElement.getValue();
                            if (isAvailableFacialExpression) {
                                break;
                            }
                        }

                        if (!isAvailableFacialExpression) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }

                        return;
                    }
                    // With {"ArousalValence":true} an enable request reports 5120. With the key
                    // absent, or false, the request goes on to the local-stream check.
                    isFacialExpressionEnabled = enxRoom.facialExpressionMap.get("ArousalValence") != null ? enxRoom.facialExpressionMap.get("ArousalValence") : isAvailableFacialExpression;
                    if (isFacialExpressionEnabled) {
                        enxRoom.setEnxStreamEventError("Face Arousal Valence is already enabled", 5120);
                    } else {
                        if (isLocal()) {

                            if (!isFacialExpression) {
                                startFacialExpression();
                                enxRoom.enableArousalValence(isEnable);
                            } else {
                                enxRoom.enableArousalValence(isEnable);
                            }
                        } else {
                            enxRoom.setEnxStreamEventError("You can enable facial expression on local stream only", 5119);
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Not supported", 1170);
                }
            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086);
            }
        }
    }

    /**
     * Same flow as enableFaceFeatures, using the Attention map key and the room's enableAttention
     * call.
     */
    public void enableFaceAttention(boolean isEnable) {

        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    boolean isAvailableFacialExpression = false;
                    boolean isFacialExpressionEnabled = false;
                    if (!isEnable) {
                        enxRoom.enableAttention(isEnable);
                        for (Map.Entry mapElement : enxRoom.facialExpressionMap.entrySet()) {
                            isAvailableFacialExpression = (boolean) mapElement.getValue();
                            if (isAvailableFacialExpression) {
                                break;
                            }
                        }

                        if (!isAvailableFacialExpression) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }

                        return;
                    }
                    // A true Attention entry reports 5120. Otherwise a remote stream gets 5119,
                    // and a local one starts analysis if needed.
                    isFacialExpressionEnabled = enxRoom.facialExpressionMap.get("Attention") != null ? enxRoom.facialExpressionMap.get("Attention") : isAvailableFacialExpression;
                    if (isFacialExpressionEnabled) {
                        enxRoom.setEnxStreamEventError("Face Attention is already enabled", 5120);
                    } else {
                        if (isLocal()) {

                            if (!isFacialExpression) {
                                startFacialExpression();
                                enxRoom.enableAttention(isEnable);
                            } else {
                                enxRoom.enableAttention(isEnable);
                            }
                        } else {
                            enxRoom.setEnxStreamEventError("You can enable facial expression on local stream only", 5119);
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Not supported", 1170);
                }
            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086);
            }
        }
    }

    /**
     * Same flow as enableFaceFeatures, using the Age map key and the room's enableAge call.
     */
    public void enableFaceAge(boolean isEnable) {
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    boolean isAvailableFacialExpression = false;
                    boolean isFacialExpressionEnabled = false;
                    if (!isEnable) {
                        enxRoom.enableAge(isEnable);
                        for (Map.Entry mapElement : enxRoom.facialExpressionMap.entrySet()) {
                            isAvailableFacialExpression = (boolean) mapElement.getValue();
                            if (isAvailableFacialExpression) {
                                break;
                            }
                        }

                        if (!isAvailableFacialExpression) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }

                        return;
                    }
                    // A true Age entry reports 5120. A missing entry counts as false, so the
                    // request goes on to the local-stream check.
                    isFacialExpressionEnabled = enxRoom.facialExpressionMap.get("Age") != null ? enxRoom.facialExpressionMap.get("Age") : isAvailableFacialExpression;
                    if (isFacialExpressionEnabled) {
                        enxRoom.setEnxStreamEventError("Face Age is already enabled", 5120);
                    } else {
                        if (isLocal()) {
                            if (!isFacialExpression) {
                                startFacialExpression();
                                enxRoom.enableAge(isEnable);
                            } else {
                                enxRoom.enableAge(isEnable);
                            }
                        } else {
                            enxRoom.setEnxStreamEventError("You can enable facial expression on local stream only", 5119);
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Not supported", 1170);
                }
            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086);
            }
        }
    }

    /**
     * Same flow as enableFaceFeatures, using the Pose map key and the room's enablePose call.
     */
    public void enableFacePose(boolean isEnable) {
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    boolean isAvailableFacialExpression = false;
                    boolean isFacialExpressionEnabled = false;
                    if (!isEnable) {
                        enxRoom.enablePose(isEnable);
                        for (Map.Entry mapElement : enxRoom.facialExpressionMap.entrySet()) {
                            isAvailableFacialExpression = (boolean) mapElement.getValue();
                            if (isAvailableFacialExpression) {
                                break;
                            }
                        }

                        if (!isAvailableFacialExpression) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }

                        return;
                    }
                    // A true Pose entry reports 5120. Otherwise a local stream enables pose,
                    // starting analysis first if the flag is down.
                    isFacialExpressionEnabled = enxRoom.facialExpressionMap.get("Pose") != null ? enxRoom.facialExpressionMap.get("Pose") : isAvailableFacialExpression;
                    if (isFacialExpressionEnabled) {
                        enxRoom.setEnxStreamEventError("Face pose is already enabled", 5120);
                    } else {
                        if (isLocal()) {

                            if (!isFacialExpression) {
                                startFacialExpression();
                                enxRoom.enablePose(isEnable);
                            } else {
                                enxRoom.enablePose(isEnable);
                            }
                        } else {
                            enxRoom.setEnxStreamEventError("You can enable facial expression on local stream only", 5119);
                        }
                    }

                } else {
                    enxRoom.setEnxStreamEventError("Not supported", 1170);
                }

            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086);
            }
        }
    }

    /**
     * Same flow as enableFaceFeatures, using the Gender map key and the room's enableGender call;
     * its 5120 message text is the same as enableFaceFeatures'.
     */
    public void enableFaceGender(boolean isEnable) {

        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    boolean isAvailableFacialExpression = false;
                    boolean isFacialExpressionEnabled = false;
                    if (!isEnable) {
                        enxRoom.enableGender(isEnable);
                        for (Map.Entry mapElement : enxRoom.facialExpressionMap.entrySet()) {
                            isAvailableFacialExpression = (boolean) mapElement.getValue();
                            if (isAvailableFacialExpression) {
                                break;
                            }
                        }

                        if (!isAvailableFacialExpression) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }
                        return;
                    }
                    // A true Gender entry reports 5120. A missing entry lets a local stream enable
                    // gender.
                    isFacialExpressionEnabled = enxRoom.facialExpressionMap.get("Gender") != null ? enxRoom.facialExpressionMap.get("Gender") : isAvailableFacialExpression;
                    if (isFacialExpressionEnabled) {
                        enxRoom.setEnxStreamEventError("Face feature is already enabled", 5120);
                    } else {
                        if (isLocal()) {

                            if (!isFacialExpression) {
                                startFacialExpression();
                                enxRoom.enableGender(isEnable);
                            } else {
                                enxRoom.enableGender(isEnable);
                            }
                        } else {
                            enxRoom.setEnxStreamEventError("You can enable facial expression on local stream only", 5119);
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Not supported", 1170);
                }
            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086);
            }
        }
    }

    /**
     * Same flow as enableFaceFeatures, using the Emotion map key and the room's enableEmotion
     * call.
     */
    public void enableFaceEmotion(boolean isEnable) {

        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    boolean isAvailableFacialExpression = false;
                    boolean isFacialExpressionEnabled = false;
                    if (!isEnable) {
                        enxRoom.enableEmotion(isEnable);
                        for (Map.Entry mapElement : enxRoom.facialExpressionMap.entrySet()) {
                            isAvailableFacialExpression = (boolean) mapElement.getValue();
                            if (isAvailableFacialExpression) {
                                break;
                            }
                        }

                        if (!isAvailableFacialExpression) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }
                        return;
                    }
                    // A true Emotion entry reports 5120. Otherwise a local stream starts analysis
                    // if needed and enables emotion.
                    isFacialExpressionEnabled = enxRoom.facialExpressionMap.get("Emotion") != null ? enxRoom.facialExpressionMap.get("Emotion") : isAvailableFacialExpression;
                    if (isFacialExpressionEnabled) {
                        enxRoom.setEnxStreamEventError("Face feature is already enabled", 5120);
                    } else {
                        if (isLocal()) {

                            if (!isFacialExpression) {
                                startFacialExpression();
                                enxRoom.enableEmotion(isEnable);
                            } else {
                                enxRoom.enableEmotion(isEnable);
                            }
                        } else {
                            enxRoom.setEnxStreamEventError("You can enable facial expression on local stream only", 5119);
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Not supported", 1170);
                }
            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086);
            }
        }
    }

    /**
     * Same flow as enableFaceFeatures, using the Detector map key and the room's enableDetector
     * call.
     */
    public void enableFaceDetector(boolean isEnable) {

        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    boolean isAvailableFacialExpression = false;
                    boolean isFacialExpressionEnabled = false;
                    if (!isEnable) {
                        enxRoom.enableDetector(isEnable);
                        for (Map.Entry mapElement : enxRoom.facialExpressionMap.entrySet()) {
                            isAvailableFacialExpression = (boolean) mapElement.getValue();
                            if (isAvailableFacialExpression) {
                                break;
                            }
                        }

                        if (!isAvailableFacialExpression) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }

                        return;
                    }
                    // A true Detector entry reports 5120. Otherwise only a local stream proceeds,
                    // and others get 5119.
                    isFacialExpressionEnabled = enxRoom.facialExpressionMap.get("Detector") != null ? enxRoom.facialExpressionMap.get("Detector") : isAvailableFacialExpression;
                    if (isFacialExpressionEnabled) {
                        enxRoom.setEnxStreamEventError("Face Detector is already enabled", 5120);
                    } else {
                        if (isLocal()) {

                            if (!isFacialExpression) {
                                startFacialExpression();
                                enxRoom.enableDetector(isEnable);
                            } else {
                                enxRoom.enableDetector(isEnable);
                            }
                        } else {
                            enxRoom.setEnxStreamEventError("You can enable facial expression on local stream only", 5119);
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Not supported", 1170);
                }
            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086);
            }
        }
    }

    /**
     * Same flow as enableFaceFeatures, using the Wish map key and the room's enableWish call.
     */
    public void enableFaceWish(boolean isEnable) {

        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    boolean isAvailableFacialExpression = false;
                    boolean isFacialExpressionEnabled = false;
                    if (!isEnable) {
                        enxRoom.enableWish(isEnable);
                        for (Map.Entry mapElement : enxRoom.facialExpressionMap.entrySet()) {
                            isAvailableFacialExpression = (boolean) mapElement.getValue();
                            if (isAvailableFacialExpression) {
                                break;
                            }
                        }

                        if (!isAvailableFacialExpression) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }

                        return;
                    }
                    // A true Wish entry reports 5120 with the same message text as
                    // enableFaceDetector. A missing entry lets a local stream enable wish.
                    isFacialExpressionEnabled = enxRoom.facialExpressionMap.get("Wish") != null ? enxRoom.facialExpressionMap.get("Wish") : isAvailableFacialExpression;
                    if (isFacialExpressionEnabled) {
                        enxRoom.setEnxStreamEventError("Face Detector is already enabled", 5120);
                    } else {
                        if (isLocal()) {

                            if (!isFacialExpression) {
                                startFacialExpression();
                                enxRoom.enableWish(isEnable);
                            } else {
                                enxRoom.enableWish(isEnable);
                            }
                        } else {
                            enxRoom.setEnxStreamEventError("You can enable facial expression on local stream only", 5119);
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Not supported", 1170);
                }
            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086);
            }
        }
    }

}
