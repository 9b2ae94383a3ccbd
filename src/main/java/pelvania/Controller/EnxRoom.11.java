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
package pelvania.Controller;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;

public class EnxRoom implements EnxSignalingObserver {
    /**
     * Camera capturer that the foreground path restarts with the stored mMaxWidthSupported,
     * mMaxHeightSupported and mFrameRate values.
     */
    public VideoCapturer mVideoCapturer;
    Timer userDataTimer;
    /**
     * Holds the "audio_only" and "audio_video" subscription flags; when both keys are present and
     * audio_video is false, the background and foreground video handling returns early.
     */
    protected JSONObject subscriptionJsonObject;
    private EnxSignaling enxSignaling;

    private String mRoomId;
    /**
     * Connection state string, always compared case-insensitively; volatile so a thread reading it
     * sees the latest write. For kUninitialized, kDisconnected and kDisconnecting,
     * disconnectingConnection returns without calling doDisconnect.
     */
    private volatile String mState = "kUninitialized";
    /**
     * Event flags keyed by name; the "selfmutevideo" entry decides whether the background and
     * foreground paths stop or restart the camera.
     */
    protected JSONObject eventState;
    /**
     * disconnectingConnection cancels and nulls every one of these timers.
     */
    private Timer publishTimer, subscribeTimer, subscribeReadyTimer, statsTimer, reConnectTimer, networkTimer, disconnectingTimer, facialExpressionTimer;
    protected boolean appIsInBackground;
    /**
     * Record what the background path stopped, so that the foreground path restarts only those
     * tracks.
     */
    private boolean mVideoStopped = false, mRemoteVideoStopped = false;
    private VideoSource mVideoSource;
    /**
     * talkerCountByUser starts at -1; the background path sets the audio talker count to it and
     * the video count to 0, and the foreground path sets both back to it.
     */
    private int talkerCountByUser = -1, audioTalkerCount, videoTalkerCount, mMaxWidthSupported, mMaxHeightSupported, mFrameRate;
    private EnxUtilityManager mEnxUtilityManager = null;
    private EnxBatteryLevelReceiver mEnxBatteryLevelReceiver;
    protected boolean isBreakoutRoom;
    private JSONObject whoAmI, roomMetadata;
    /**
     * Client ids taken from the raisedHands and approvedHands arrays; ids are appended, and the
     * list is emptied only when both arrays arrive empty.
     */
    List<String> clientList = new ArrayList<>();
    private JSONArray userList;
    private boolean proximitySensor = false;
    private String clientName;
    private String localStreamID;
    protected boolean isAudioOnlyRoom, isChatOnly;
    /**
     * localAdvancedOptions keeps battery_updates entries handled on the device;
     * serverAdvancedOptions keeps the resolution-change and bandwidth-update entries.
     */
    private JSONArray localAdvancedOptions, serverAdvancedOptions;
    /**
     * Maps each approved client id to "grantedfloorrequest".
     */
    private HashMap<String, String> storedProcessFloorRequest;
    protected volatile Activity mActivity;
    private EnxFaceXObserver mEnxFaceXObserver;
    /**
     * Set on the UI thread when battery updates are enabled, which makes parseAdvancedOptions add
     * a battery_updates option to outgoing options.
     */
    private boolean mBatteryUpdate;

    private EnxAdvancedOptionsObserver mEnxAdvancedOptionsObserver;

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
                                            mEnxBatteryLevelReceiver.mBattery = true;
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

}
