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
package pelvania.Controller;

import android.app.Activity;

import com.enablex.pelvania.R;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.PeerConnection;

public class EnxRoom implements EnxSignalingObserver {

    /**
     * Used to post observer callbacks onto the UI thread. The canvas handlers drop their
     * acknowledgements when it is null, but the knock-room path in onConnected calls it without a
     * check.
     */
    protected volatile Activity mActivity;
    protected boolean isChatOnly;
    protected boolean appIsInBackground;
    protected boolean isAudioOnlyRoom;
    /**
     * Per-session flags read by the handlers: "annotations" tells whether this client started or
     * stopped an annotation, "reconnect" marks a reconnect, and "startrecord" is written when
     * recording is already on at connect.
     */
    protected JSONObject eventState;
    /**
     * True while this client owns the running canvas. A canvas start then becomes an
     * acknowledgement instead of a started notice, and the stop acknowledgement sets it back to
     * false on the UI thread.
     */
    private boolean localCanvasStarted;
    /**
     * Moves from "kUninitialized" to "kAwaited" for a participant in a knock room, or to
     * "kConnected" part way through connectedToUser.
     */
    private volatile String mState = "kUninitialized";
    private EnxStream publishedStream;
    private EnxSignaling enxSignaling;
    private EnxRoomObserver mEnxRoomObserver;
    private EnxCanvasObserver mEnxCanvasObserver;
    private EnxAnnotationObserver mEnxAnnotationObserver;
    private String mRole;
    private String mClientId;
    private JSONObject whoAmI;
    private String externalIp = "";
    private String loggingVideoCodecName = "";
    private EnxUtilityManager mEnxUtilityManager = null;
    /**
     * Taken from the room's "locked" flag, and only on a first connect whose room also carries a
     * "mute" key.
     */
    private boolean rooomLock = false;
    private boolean roomScreenShareEnable;
    private JSONObject fileObject;
    /**
     * Payload of the last canvas start. onCanvasStopped ignores its own arguments and reads
     * canvasType from this object, so a stop that arrives without an earlier start does nothing.
     */
    private JSONObject canvasJsonObject;
    // Remote streams in the room, keyed by stream id
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<String, EnxStream>();
    /**
     * onConnected appends one entry per usable ICE server, and nothing in this class clears the
     * list.
     */
    private volatile ArrayList<PeerConnection.IceServer> mIceServers = new ArrayList<PeerConnection.IceServer>();
    private String mStunServerUrl;
    /**
     * Upper bound on video layers. A value sent by the server can lower it but never raise it.
     */
    private int mMaxVideoLayers;
    private JSONObject roomMetadata;
    /**
     * Server video bandwidth cap, set to 1500 when the connect response has no "maxVideoBW".
     */
    private int mServerMaxVideoBW;
    private JSONArray streams;
    private boolean activeTalker;
    private String quality;
    /**
     * Self-imposed video bandwidth cap. A value of 0 means none, and the server cap is used when
     * constraints are rebuilt after a canvas stops.
     */
    private int mSelfMaxBW;
    private String mediaConfiguration;
    private JSONObject videoBitrateQualityMap;
    /**
     * Streams searched by client id to add or remove the audio-mute overlay on their player view.
     */
    private List<EnxStream> storedActiveList;
    /**
     * The four resolution limits below come from the room's "videoResolutionRange", parsed from
     * strings with Integer.parseInt. They stay 0 when the range is absent.
     */
    private int mMinHeightSupported;
    private int mMinWidthSupported;
    private int mMaxHeightSupported;
    private int mMaxWidthSupported;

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


}
