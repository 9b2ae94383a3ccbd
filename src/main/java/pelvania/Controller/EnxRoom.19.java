/*
 * Routes signaling and media events of a conference room to the application's observers. Most
 * trigger methods post a Runnable to mActivity's UI thread. There they call the matching observer
 * only if it is set, so an event is dropped when mActivity is null or that observer is absent. A
 * few handlers also change room state. Self bandwidth alerts set the self cap and rescale capture
 * through setServerResolution, and a screen share stop restores the bandwidth configuration. A
 * codec switch reapplies the saved SDPs, and a disconnect or room error marks eventState and
 * releases all observers.
 */
package pelvania.Controller;

import android.app.Activity;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSource;

/**
 * Room controller that receives signaling callbacks as an EnxSignalingObserver; the warning
 * suppression keeps the anonymous Runnable classes used for every UI-thread post.
 */
@SuppressWarnings("Convert2Lambda")
public class EnxRoom implements EnxSignalingObserver
{
    //---------------Initialize Observers
    private EnxRoomObserver mEnxRoomObserver;
    /**
     * Optional feature observers set by the app; each trigger checks its own observer for null
     * before calling it, and destroyAllObservers releases them on disconnect or room error.
     */
    private EnxStatsObserver mEnxStatsObserver;
    private EnxScreenShareObserver mEnxScreenShareObserver;
    private EnxRecordingObserver mEnxRecordingObserver;
    private EnxBreakoutRoomObserver mEnxBreakoutRoomObserver;
    private EnxMuteRoomObserver mEnxMuteRoomObserver;
    private EnxTalkerObserver mEnxTalkerObserver;
    private EnxFileShareObserver mEnxFileShareObserver;
    private EnxLiveStreamingObserver mEnxLiveStreamingObserver;
    private EnxBandwidthObserver mEnxBandwidthObserver;
    private EnxReconnectObserver mEnxReconnectObserver;
    private EnxLogsObserver mEnxLogsObserver;


    /**
     * Video bandwidth caps; mSelfMaxBW stays 0 until a self bandwidth alert reports a non-zero
     * value, and while it is 0 a screen share stop falls back to mServerMaxVideoBW.
     */
    private int mServerMaxVideoBW, mSelfMaxBW;


    //----------------------------
    private HashMap<String,SessionDescription> LocalSDPHashMap=new HashMap<>();
    /**
     * Media configuration taken from a successful codec switch acknowledgement and passed to
     * modifySDP together with localAnswerSdp.
     */
    private String mediaConfiguration;
    private SessionDescription localAnswerSdp;
    /**
     * Stream whose peer connection receives the rewritten answer SDP during a codec switch.
     */
    private EnxStream localAnswerStream;
    private EnxUtilityManager mEnxUtilityManager = null;
    private MyPcObserver pcObsPublish;
    private VideoSource mVideoSource;
    /**
     * Remote streams keyed by stream id; a screen share stop looks its stream up here by the
     * event's streamId.
     */
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<>();
    /**
     * Cleared on the UI thread when the moderator lifts the hard mute for everyone.
     */
    private boolean moderatorHardMuteActiveState;

    /**
     * Capture limits last chosen by setServerResolution; width and height are copied to
     * publishedStream as well.
     */
    private int mMaxWidth;
    private int mMaxHeight;
    private int mFrameRate;
    /**
     * Token reused unchanged by triggerReconnect when it reconnects.
     */
    private String mToken;
    /**
     * When set, the self bandwidth alert value "1" does not turn self video on.
     */
    protected boolean isAudioOnlyRoom;
    /**
     * Shared text for device update notices; the posted Runnable reads this field when it runs,
     * not when it is posted, and a code outside 0 to 5 leaves whatever was stored before.
     */
    private String messageToUser = "";
    private String roomDisconnected = "Room Disconnected";
    /**
     * Server quality map read by setServerResolution: a bpsQualityMapTable array of entries with
     * kbps, resTable.index and fps.max, and a camResTable array of res lists with width and
     * height.
     */
    private JSONObject videoBitrateQualityMap;
    private JSONObject canvasJsonObject;
    private JSONObject screenSharedJsonObject;
    /**
     * Room event state; this code writes "disconnect" as "kDisconnected" on disconnect or error,
     * and moves "annotations" from "screenshare_started" back to "annotations" when an annotation
     * share stops.
     */
    protected JSONObject eventState;
    /**
     * Raw file share events, each stamped with the index it was announced under; the list must
     * exist before a file-available event arrives.
     */
    private List<JSONObject> availableFilesJSON;
    /**
     * Next index to give an available file; starts at 0 and grows by one per fs-file-available
     * event.
     */
    private int fileIndex=0;
    /**
     * Local published stream; the hard mute handlers, codec switch, self bandwidth alert and
     * setServerResolution all require it to be set when their events arrive.
     */
    private EnxStream publishedStream;
    /**
     * Last measured bitrate; a self bandwidth alert below it lowers the bitrate and the capture
     * resolution.
     */
    int statsbitrate;

    /**
     * Activity whose UI thread runs the observer callbacks; when it is null those callbacks are
     * skipped. Volatile, so a new value written on one thread is visible to others.
     */
    protected volatile Activity mActivity;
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

}
