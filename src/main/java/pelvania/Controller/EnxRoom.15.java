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
package pelvania.Controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.enablex.vad.EnxVoiceRecorder;

import io.socket.client.Ack;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;

/**
 * Acts as the signaling observer for its room, so the fields below are read and written from
 * socket callbacks as well as from the app.
 */
public class EnxRoom implements EnxSignalingObserver {

    /**
     * Outbound signaling channel; sendFileData, unPublishStream and disable skip their send when
     * it is null.
     */
    private EnxSignaling        enxSignaling;
    /**
     * Keyed by event name, with status strings such as "reconnect", "reconnect_in_progress",
     * "publish", "requestedfloor" or "subscribed_stats"; "subscribe" and "unsubscribe" hold nested
     * objects keyed by stream id.
     */
    protected JSONObject        eventState;

    private int                 mMaxHeight;
    private int                 mMaxWidth;
    private int                 mFrameRate;
    /**
     * JSON descriptions of the remote streams; subscribeAllStream builds EnxStream objects from it
     * and attachRenderer compares its running count against its length.
     */
    private JSONArray streams;
    protected volatile Activity mActivity;
    /**
     * Both maps are keyed by stream id; ConcurrentHashMap lets ack threads, the executor and the
     * UI thread use them without extra locking.
     */
    private ConcurrentHashMap<String, EnxStream> mRemoteStream       = new ConcurrentHashMap<String, EnxStream>();
    private ConcurrentHashMap<String, EnxStream> mLocalStream        = new ConcurrentHashMap<String, EnxStream>();
    private EnxRoomObserver mEnxRoomObserver;
    private EnxStreamObserver mEnxStreamObserver;
    /**
     * The local stream; releaseFloor keeps this object but gives it back lMS and an empty id.
     */
    private EnxStream           publishedStream;
    /**
     * Local media that releaseFloor detaches from each local peer connection and then reattaches
     * to publishedStream.
     */
    private MediaStream         lMS;
    private String              mVideoQuality;
    private RecyclerView mRecyclerView;

    private EnxRecyclerViewAdapter mEnxRecyclerViewAdapter;
    private GridLayoutManager              mGridLayoutManager;
    private int                            mScreenHeight;
    private int                            mScreenWidth;
    private boolean     isPublish;
    protected boolean   isVideoMute      = false;
    private boolean     activeTalker;
    /**
     * Starts at -1; reconnectStateMaintain sends it again as the talker count after a reconnect.
     */
    private int         talkerCountByUser = -1;
    private boolean isSetTalkerCheck;
    private int videoTalkerCount,audioTalkerCount;

    /**
     * Peer connection whose stats drive getStatsLocal; while it is null no stats are requested.
     */
    private PeerConnection pc_local = null;
    private VideoSource         mVideoSource;

    private EnxVoiceRecorder recorder;

    /**
     * Bandwidth caps compared against statsbitrate, which is in kbit/s.
     */
    private int mSelfMaxBW;
    private int mServerMaxVideoBW;
    /**
     * Capture size that startCapture passes to the capturer, together with mFrameRate.
     */
    private int mMaxWidthSupported, mMaxHeightSupported;
    public VideoCapturer mVideoCapturer;

    private JSONObject canvasJsonObject;
    private JSONObject screenSharedJsonObject;
    /**
     * Number of renderers attached since the last reset; attachRenderer resets it to 0 once it
     * equals streams.length().
     */
    private int attachRendererIndex = 0;
    /**
     * statsTimer is cancelled by stopLocalStas; handleNetworkTimer creates networkTimer only when
     * none is running and sets it back to null when it stops.
     */
    private Timer statsTimer, networkTimer;
    private EnxUtilityManager mEnxUtilityManager = null;
    int statsbitrate;

    /**
     * Watchdog tick counter and its limit; with one tick per second, userTime 45 gives up after
     * about 45 seconds of unknown network.
     */
    private int timeCount = 0,userTime = 45;
    /**
     * Read on every watchdog tick to see whether a network has come back.
     */
    private String currentNetwork;
    /**
     * Acquired in onSensorNearState and released in onSensorFarState; isHeld checks keep acquire
     * and release from being doubled.
     */
    private PowerManager.WakeLock wl;
    private boolean proximitySensor = false;

    protected boolean isChatOnly,isAudioOnlyRoom;
    /**
     * Single thread, so unsubscribe jobs from disable run one at a time in the order they were
     * submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Static, so every room instance shares it; reconnectStateMaintain sends it again when stats
     * were subscribed.
     */
    protected static boolean stasEnable;

    /**
     * Only its size is read here, for logging in destroy.
     */
    private HashMap<String, PeerConnection> peerConnectionHashMap;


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
}
