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
package pelvania.Controller;

import android.app.Activity;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the signaling observer for the room. Its mutable fields are shared between the caller's
 * thread, the disconnect Timer thread and the quality executor thread.
 */
public class EnxRoom implements EnxSignalingObserver {

    /**
     * Read only by disconnect, which removes the stats overlay icons from each stream's player
     * view before teardown starts.
     */
    private List<EnxStream> storedActiveList;
    /**
     * disconnect schedules a repeating check on this timer. The group-mode path that destroys
     * objects directly also cancels it and clears the reference.
     */
    private Timer disconnectingTimer;
    /**
     * The disconnect tasks read these flags on each tick. publishByUser chooses between
     * disconnectingConnection and destroyAllObject, and the two subscription flags hold teardown
     * back until a started subscription has finished.
     */
    private boolean publishByUser;
    private boolean subscribingStart;
    private boolean subscribedDone = false;

    /**
     * Holds one entry per operation, such as "disconnect", "startrecord", "sendlogs",
     * "requestfloor", "unsubscribe" and "current_video_quality". A method reads its key before
     * acting and writes an in-progress value after sending the request, so a duplicate call is
     * reported instead of being sent again.
     */
    protected JSONObject eventState;
    /**
     * Both objects carry a "streamId" that disconnect uses to find the matching remote stream and
     * strip its overlay icons.
     */
    private JSONObject screenSharedJsonObject;
    private JSONObject canvasJsonObject;
    /**
     * Feature flags read by name, such as "recording" and "hd". When a key is absent, the matching
     * feature check is skipped.
     */
    protected JSONObject subscriptionJsonObject;
    /**
     * requestFloor scans this list for an entry whose "role" is moderator.
     */
    private JSONArray userList;
    private EnxUtilityManager mEnxUtilityManager = null;

    private String mClientId;
    private String mVideoQuality;
    /**
     * These defaults are what getReceiveVideoQuality returns until setReceiveVideoQuality changes
     * them.
     */
    private String videoQualityForTalker = "Auto";
    private String videoQualityForCanvas = "HD";

    protected boolean isChatOnly;
    private boolean proximitySensor = false;
    /**
     * Set once a timer tick has called disconnectingConnection, so later ticks in the subscribing
     * branch do not call it again.
     */
    private boolean disconnectingState;

    private EnxRoomObserver mEnxRoomObserver;
    protected volatile Activity mActivity;
    /**
     * When eventState is null, disconnect still proceeds in the "kAwaited" state even though the
     * room is not connected.
     */
    private volatile String mState = "kUninitialized";
    /**
     * A single worker thread runs quality changes one at a time in submission order. Their
     * eventState updates therefore never interleave with each other.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Remote streams keyed by stream id. It is a concurrent map because it is read from worker
     * threads.
     */
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<>();


    //for signaling part
    private EnxSignaling enxSignaling;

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
}
