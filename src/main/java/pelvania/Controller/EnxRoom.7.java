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
package pelvania.Controller;

import android.app.Activity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public class EnxRoom implements EnxSignalingObserver {
    private EnxStream localAnswerStream;                    //Local stream whose answer sdp was received.
    private SessionDescription localAnswerSdp;              //Answer Sdp for the negotiation of the stream.
    /**
     * Peer connections keyed by peer id; the "ready" branch of onReceiveSignalingMessage looks one
     * up to pass to sendSubscribeLogs.
     */
    private HashMap<String, PeerConnection> peerConnectionHashMap;
    /**
     * Observers keyed by peer id, whose SDP observer both receives the remote answer for a
     * subscribed stream and supplies the local offer SDP that is re-sent for other message types.
     */
    private HashMap<String, MyPcObserver> pcObserverHashMap;
    /**
     * Reset to 0 by handleReconnect just before its timer starts, and logged on every timer tick.
     */
    private int closePeersDuringReconnect;
    private EnxSignaling enxSignaling;                      //signaling instance
    private JSONObject roomMetadata;
    /**
     * Maps a clientId to "grantedfloorrequest" after result 1708; other floor outcomes except 1709
     * remove the entry.
     */
    private HashMap<String, String> storedProcessFloorRequest;
    private JSONArray userList;
    /**
     * Passed to modifySDP when the answer's video section lists more than one codec.
     */
    private String mediaConfiguration;
    /**
     * Non-null while a reconnect is in progress; handleReconnect creates a new timer and counts an
     * attempt only while this is null.
     */
    private Timer reConnectTimer;
    private JSONObject whoAmI;
    private EnxBreakoutRoomObserver mEnxBreakoutRoomObserver;  //Listener for Breakout Room.
    /**
     * Holds a "reconnect" flag, a "publish" status and a "subscribe" object keyed by peer id; a
     * ready message for a peer needs "subscribe" to exist already, otherwise getJSONObject throws
     * and the message is dropped by the outer catch.
     */
    protected JSONObject eventState;
    private EnxStreamObserver mEnxStreamObserver;
    /**
     * Volatile so that signaling and timer threads see the latest activity before posting work to
     * its UI thread.
     */
    protected volatile Activity mActivity;
    private volatile String mState = "kUninitialized";
    private String mMode;
    /**
     * Its SDP observer receives the remote answer for the published local stream.
     */
    private MyPcObserver pcObsPublish;                      //Publish PeerConnection Observer
    /**
     * Payload of the H264 codec from the last answer's video codec list.
     */
    private String changedPayload;
    /**
     * Payload of the last non-H264 codec in that same list.
     */
    private String defaultPayload;
    /**
     * Read by the fallback branches of handleProcessFloorOnModeratorSide when removing from
     * clientList.
     */
    private String processClientId;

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

    private String mClientId;                                   //ClientId of the Room client.
    private String mRoomId;                                     //RoomId of the Room.
    private String mRole;                                       //Role of the client.
    private String clientName;                                  //Name of the client.
    /**
     * Set through setActiveTalker and reported by isRoomActiveTalker.
     */
    private boolean activeTalker;
    private List<EnxStream> activeTalkerList;
    private String localStreamID;
    protected boolean isBreakoutRoom;
    /**
     * Counts ready messages that carry a peerId; subscribedDone is set true by handleReconnect and
     * passed to sendSubscribeLogs.
     */
    private int subscribedReady = 0;
    private boolean subscribedDone = false;

    private String currentNetwork;

    private EnxUtilityManager mEnxUtilityManager = null;
    private EnxNetworkObserever mEnxNetworkObserver;
    /**
     * Once reconnect attempts are exhausted, validateReconnect reports result 1161 while this is
     * false; when it is true, only ICE connection events still produce a report, with 1160.
     */
    private boolean roomError = false;
    /**
     * Client ids removed from here when floor requests resolve in
     * handleProcessFloorOnModeratorSide.
     */
    List<String> clientList = new ArrayList<>();
    /**
     * Concurrent maps, because signaling callbacks and the app can read and write them from
     * different threads; onAddStream skips ids already present in mLocalStream so the client's own
     * published stream is not added as remote.
     */
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<>(); //subscribed Streams.
    private ConcurrentHashMap<String, EnxStream> mLocalStream = new ConcurrentHashMap<>();   //published Streams.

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

    private boolean isPublish;

    public boolean isPublishing() {
        return isPublish;
    }

    long start;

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
}
