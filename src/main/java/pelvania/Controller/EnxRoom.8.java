/*
 * Receives signaling callbacks for a conference room and turns each one into local bookkeeping
 * followed by a trigger* notification. The callbacks cover floor control, room and per-user mute
 * acknowledgements, recording, screen share, users joining and leaving, stream removal, bandwidth
 * alerts, reconnects and disconnects. State is shared through fields: eventState holds a status
 * string per action, roomMetadata holds the raisedHands and approvedHands arrays, clientList and
 * storedProcessFloorRequest track floor requests, and userList and mRemoteStream track users and
 * remote streams. Most handlers read args[0] and, when it is null, forward args[1] as the error
 * payload instead.
 */
package pelvania.Controller;

import android.app.Activity;

import com.enablex.pelvania.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.VideoSource;

/**
 * Implements EnxSignalingObserver so the signaling layer can call back into the room; each
 * callback gets its payload as Object varargs and casts it itself.
 */
public class EnxRoom implements EnxSignalingObserver {

    /**
     * Volatile, so a write on one thread is visible to other threads without locking.
     */
    protected volatile Activity mActivity;
    private EnxRoomObserver mEnxRoomObserver;
    /**
     * Maps an action name to its current status, e.g. requestfloor to requestfloor or
     * requestedfloor, startrecord to recording or startrecord, muteroom to muteroom or mutedroom;
     * onReconnect also reads its reconnect key. When it is null, the handlers' put calls throw,
     * and the catch blocks absorb the exception.
     */
    protected JSONObject eventState;
    protected boolean isBreakoutRoom;
    private EnxBreakoutRoom enxBreakoutRoom;
    /**
     * Latch set by the first onRoomErrorInRoom call; once it is true, later calls return
     * immediately.
     */
    private boolean roomError = false;
    /**
     * Client ids that raised a hand, appended on floorRequested and removed on deny, release or
     * disconnect; add does no duplicate check.
     */
    List<String> clientList = new ArrayList<String>();
    /**
     * mFrameRate, mMaxWidthSupported and mMaxHeightSupported are handed to
     * mVideoSource.adaptOutputFormat when the room drops back to one user.
     */
    private int mFrameRate;
    private int mMaxHeightSupported;
    private int mMaxWidthSupported;
    private EnxStream publishedStream;
    /**
     * Remote streams keyed by stream id; removal, bandwidth and canvas events look streams up
     * here.
     */
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<>();
    private EnxSignaling enxSignaling;
    private EnxRtc enxRtc;
    private String mRole;
    private JSONObject roomMetadata;
    /**
     * Moderator-side floor state per client id: set to grantedfloorrequest when a grant is
     * acknowledged, removed on release, deny, grant result 1710 or disconnect.
     */
    private HashMap<String, String> storedProcessFloorRequest;
    /**
     * True after a successful mute-all acknowledgement and false after a successful unmute-all;
     * while true, a granted floor unmutes processClientId and a release mutes it again.
     */
    private boolean moderatorHardMuteActiveState;
    /**
     * Client whose mute state is switched by grant and release acknowledgements; also the entry
     * removed from clientList on release and deny.
     */
    private String processClientId;
    private VideoSource mVideoSource;
    private JSONObject activeTalkerJsonObject;
    private JSONObject screenSharedJsonObject;
    /**
     * Connected users in arrival order; the count drives video sizing, since more than one user
     * calls setPublisherResolution and exactly one restores the stored capture limits.
     */
    private JSONArray userList;
    /**
     * Passed to EnxLogParser.clientConnFailed when a room error is reported.
     */
    private String externalIp = "";
    private boolean subscribedDone = false;
    private EnxUtilityManager mEnxUtilityManager = null;
    /**
     * Single worker thread, so reconnect checks queued by onReconnect run one at a time in arrival
     * order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Dispatches on the payload's id: floorRequested, floorGranted, floorDenied, floorReleased,
     * floorCancelled or floorFinished; any other id is ignored. A moderator passes the event to
     * handleProcessFloorOnModeratorSide, while a participant updates its own state; each branch
     * then fires its trigger.
     */
    @Override
    public void onFloorManagementEvents(Object... args) {

        try {
            if (args[0] != null) {
                JSONObject floorResponse = (JSONObject) args[0];
                String action = floorResponse.optString("result");
                String floorType = floorResponse.optString("id");
                if ((floorType != null) && (floorType.equalsIgnoreCase("floorRequested"))) {
                    // Stored in raisedHands before listeners are told; if roomMetadata or the
                    // array is missing, the exception jumps to the catch and neither the trigger
                    // nor clientList.add runs.
                    roomMetadata.getJSONArray("raisedHands").put(floorResponse);
                    triggerReceivedFloorRequest(floorResponse);
                    clientList.add(floorResponse.getString("clientId"));
                } else if ((floorType != null) && (floorType.equalsIgnoreCase("floorGranted"))) {
                    // Only result 1708 is acted on; a floorGranted with any other result fires no
                    // callback.
                    if (action.equalsIgnoreCase("1708")) {
                        if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                            handleProcessFloorOnModeratorSide(args);
                        } else {
                            // A participant whose floor was granted starts publishing its own
                            // stream.
                            doPublish(publishedStream, "publish");
                        }
                        triggerGrantSuccess(floorResponse);
                    }
                } else if ((floorType != null) && (floorType.equalsIgnoreCase("floorDenied"))) {
                    // Only result 1709 is acted on, mirroring the grant branch.
                    if (action.equalsIgnoreCase("1709")) {
                        if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                            handleProcessFloorOnModeratorSide(args);
                        } else {
                            // Resets the participant's status so it can request the floor again.
                            eventState.put("requestfloor","requestfloor");
                        }
                        triggerDenySuccess(floorResponse);
                    }
                } else if ((floorType != null) && (floorType.equalsIgnoreCase("floorReleased"))) {
                    if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                        handleProcessFloorOnModeratorSide(args);
                    } else {
                        // Participant side drops the floor locally and resets requestfloor so a
                        // new request is allowed.
                        releaseFloor();
                        eventState.put("requestfloor","requestfloor");
                    }
                    triggerReleasedSuccess(floorResponse);
                } else if ((floorType != null) && (floorType.equalsIgnoreCase("floorCancelled"))) {
                    // Cancelled and finished events change no state on the participant side; only
                    // the trigger fires.
                    if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                        handleProcessFloorOnModeratorSide(args);
                    }
                    triggerCancelledSuccess(floorResponse);
                } else if ((floorType != null) && (floorType.equalsIgnoreCase("floorFinished"))) {
                    if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                        handleProcessFloorOnModeratorSide(args);
                    }
                    triggerFinishedSuccess(floorResponse);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the room-wide hard mute notice; the log line runs only after the trigger returns
     * normally.
     */
    @Override
    public void onHardMuteRoom(Object... args) {

        try {


            JSONObject onHardMuteRoom = (JSONObject) args[0];
            triggerHardMuteRoom(onHardMuteRoom);
            mEnxUtilityManager.d(EnxConstant.LogId, "onHardMuteRoomSuccessInRoom: " + onHardMuteRoom);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of onHardMuteRoom for the unmute notice.
     */
    @Override
    public void onHardUnMuteRoom(Object... args) {

        try {


            JSONObject onHardUnMuteRoom = (JSONObject) args[0];
            triggerHardUnMuteRoom(onHardUnMuteRoom);
            mEnxUtilityManager.d(EnxConstant.LogId, "onHardUnMuteRoomSuccessInRoom : " + onHardUnMuteRoom);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets startrecord to recording, and onRecordingStop sets it back to startrecord; the payload
     * itself is only logged.
     */
    @Override
    public void onRecordingStart(Object... args) {

        try {


            JSONObject onRecordingStart = (JSONObject) args[0];
            triggerRoomRecordOn();
            eventState.put("startrecord","recording");
            mEnxUtilityManager.d(EnxConstant.LogId, "roomRecordOnSuccessInRoom : " + onRecordingStart);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRecordingStop(Object... args) {

        try {
            JSONObject onRecordingStop = (JSONObject) args[0];
            triggerRoomRecordOff();
            eventState.put("startrecord","startrecord");
            mEnxUtilityManager.d(EnxConstant.LogId, "roomRecordOffSuccessInRoom : " + onRecordingStop);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Stores the latest active-talker payload before parseActiveTalkerList runs; failures are
     * logged through the utility manager rather than printed.
     */
    @Override
    public void onTalkerList(Object... args) {

        try {
            activeTalkerJsonObject = (JSONObject) args[0];
            parseActiveTalkerList();
            mEnxUtilityManager.d(EnxConstant.LogId, "ActiveList: " + activeTalkerJsonObject);
        } catch (Exception e) {

            mEnxUtilityManager.d(EnxConstant.LogId, "ActiveList: " + e.getMessage());
        }
    }

    @Override
    public void onScreenSharedStart(Object... args) {

        try {

            // Remembers the current share payload; onScreenSharedStop clears it.
            screenSharedJsonObject = (JSONObject) args[0];

            triggerScreenSharedStart(screenSharedJsonObject);

            mEnxUtilityManager.d(EnxConstant.LogId, "screenSharedStart : " + screenSharedJsonObject);


        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    @Override
    public void onScreenSharedStop(Object... args) {

        try {

            // Cleared before the trigger runs, so the field is null even if the trigger throws.
            screenSharedJsonObject = null;

            triggerScreenSharedStop((JSONObject) args[0]);

            mEnxUtilityManager.d(EnxConstant.LogId, "screenSharedStop : " + (JSONObject) args[0]);


        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Forwards streaming notifications unchanged.
     */
    @Override
    public void onStreamingNotification(Object... args) {


        try {

            triggerStreamingNotification((JSONObject) args[0]);

            mEnxUtilityManager.d(EnxConstant.LogId, "onStreamingNotification : " + (JSONObject) args[0]);


        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Forwards breakout-room join events unchanged; the log line reuses the streaming label.
     */
    @Override
    public void onUserJoinedBreakoutRoomEvent(Object... args) {

        try {

            triggerUserJoinedBreakoutRoom((JSONObject) args[0]);

            mEnxUtilityManager.d(EnxConstant.LogId, "onStreamingNotification : " + (JSONObject) args[0]);


        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Forwards the success payload in args[0], or args[1] when that is null; in both cases
     * sendlogs is reset to sendlogs.
     */
    @Override
    public void onAcknowledgeLogs(Object... args) {
        try {
            if (args[0] != null) {

                triggerAcknowledgeLogUpload((JSONObject) args[0]);

            } else {

                triggerAcknowledgeLogUpload((JSONObject) args[1]);
            }

            eventState.put("sendlogs","sendlogs");

        } catch (Exception e) {

            e.printStackTrace();
        }

    }
    /**
     * Handles the server's answer to a floor action, branching on the action in request.params and
     * the numeric result. For example, grantFloor with result 0 for client c1 moves c1 from
     * raisedHands to approvedHands, stores c1 as grantedfloorrequest and, if the room is hard
     * muted, unmutes processClientId.
     */
    @Override
    public void onAcknowledgeProcessFloor(Object... args) {
        try {
            if (args[0] != null) {

                JSONObject response = (JSONObject) args[0];
                int result = response.optInt("result");
                JSONObject request = response.getJSONObject("request").getJSONObject("params");
                String clientId = request.getString("clientId");
                String mAction = request.getString("action");


                 // Results 0 and 1719 both mark the local request as requestedfloor and use the
                 // same callback.
                 if (mAction.equalsIgnoreCase("requestFloor") && result == 0) {
                     eventState.put("requestfloor","requestedfloor");
                    triggerAcknowledgeFloorRequest(response);
                } else if (mAction.equalsIgnoreCase("requestFloor") && result == 1719) {
                     eventState.put("requestfloor","requestedfloor");
                    triggerAcknowledgeFloorRequest(response);
                } else {
                    // Cancel and finish acknowledgements end here without the process-floor callback or log
                    if (mAction.equalsIgnoreCase("cancelFloor") && result == 0) {
                        eventState.put("requestfloor","requestfloor");
                        eventState.put("cancelfloor","cancelfloor");
                        triggerAcknowledgeFloorCancel(response);
                        return;
                    }
                    if (mAction.equalsIgnoreCase("finishFloor") && result == 0) {
                        eventState.put("requestfloor","requestfloor");
                        eventState.put("finishfloor","finishfloor");
                        triggerAcknowledgeFloorFinish(response);
                        releaseFloor();
                        return;
                    }
                    if (mAction.equalsIgnoreCase("grantFloor") && result == 0) {
                        // Moves the first raisedHands entry matching clientId, ignoring case, into
                        // approvedHands; break stops after one move.
                        JSONArray raisedHands = roomMetadata.getJSONArray("raisedHands");
                        JSONArray approvedHands = roomMetadata.getJSONArray("approvedHands");
                        for (int i = 0; i < raisedHands.length(); i++) {

                            JSONObject selectedClientObj = raisedHands.getJSONObject(i);
                            if (selectedClientObj.getString("clientId").equalsIgnoreCase(clientId)) {
                                approvedHands.put(selectedClientObj);
                                raisedHands.remove(i);
                                break;
                            }
                        }
                        storedProcessFloorRequest.put(clientId, "grantedfloorrequest");


                        // Under room-wide hard mute the granted client is unmuted; the null checks
                        // skip this when there is no client or signaling.
                        if (moderatorHardMuteActiveState && processClientId != null && enxSignaling != null) {
                            enxSignaling.unMuteUser(processClientId);
                        }

                    } else if (mAction.equalsIgnoreCase("releaseFloor") && result == 0) {
                        // A release clears every record of the request: the metadata entry, the
                        // clientList entry and the stored state.
                        removeRaiseHandFromRoomMeta(clientId);
                        clientList.remove(processClientId);
                        storedProcessFloorRequest.remove(clientId);

                        // Re-mutes the released client while the room is hard muted.
                        if (moderatorHardMuteActiveState && processClientId != null && enxSignaling != null) {
                            enxSignaling.muteUser(processClientId);
                        }
                    } else if (mAction.equalsIgnoreCase("denyFloor") && result == 0) {
                        removeRaiseHandFromRoomMeta(clientId);
                        clientList.remove(processClientId);
                        storedProcessFloorRequest.remove(clientId);

                    } else if (mAction.equalsIgnoreCase("grantFloor") && result == 1710) {
                        // Result 1710 on a grant drops only the stored state and leaves the
                        // metadata and clientList unchanged.
                        storedProcessFloorRequest.remove(clientId);

                    } else if (mAction.equalsIgnoreCase("denyFloor") && result == 1709) {
                        // Result 1709 on a deny clears the same records as a successful deny.
                        removeRaiseHandFromRoomMeta(clientId);
                        clientList.remove(processClientId);
                        storedProcessFloorRequest.remove(clientId);

                    } else if (mAction.equalsIgnoreCase("releaseFloor") && result == 1712) {
                        // Result 1712 on a release is handled like a successful release, including
                        // the re-mute.
                        removeRaiseHandFromRoomMeta(clientId);
                        clientList.remove(processClientId);
                        storedProcessFloorRequest.remove(clientId);

                        if (moderatorHardMuteActiveState && processClientId != null && enxSignaling != null) {
                            enxSignaling.muteUser(processClientId);
                        }

                    }
                    // Every outcome except the request, cancel and finish acknowledgements reaches
                    // this callback, including action and result pairs not matched above.
                    triggerAcknowledgeProcessFloorRequest(response);
                }
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeProcessFloorInRoom: " + response);
            } else {

                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeProcessFloorInRoom error: ");

            }

        } catch (Exception e) {
            mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeprocessFloorRequest" + e);

        }
    }
    /**
     * Success sets the hard-mute flag and muteroom to mutedroom. On failure (args[0] null) the
     * flag is left alone, muteroom returns to muteroom and args[1] is forwarded.
     */
    @Override
    public void onAcknowledgeMuteAll(Object... args) {
        try {
            if (args[0] != null) {
                moderatorHardMuteActiveState = true;
                eventState.put("muteroom","mutedroom");
                triggerAcknowledgeMuteAll((JSONObject) args[0]);
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeMuteAllInRoom success");
            } else {
                eventState.put("muteroom","muteroom");
                triggerAcknowledgeMuteAll((JSONObject) args[1]);
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeMuteAllInRoom failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Mirror of onAcknowledgeMuteAll: success clears the flag, and failure sets muteroom back to
     * mutedroom.
     */
    @Override
    public void onAcknowledgeUnMuteAll(Object... args) {
        try {
            if (args[0] != null) {
                moderatorHardMuteActiveState = false;
                eventState.put("muteroom","muteroom");
                triggerAcknowledgeUnMuteAll((JSONObject) args[0]);
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeUnMuteAllInRoom success");
            } else {
                triggerAcknowledgeUnMuteAll((JSONObject) args[1]);
                eventState.put("muteroom","mutedroom");
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeUnMuteAllInRoom failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Forwards the per-user mute acknowledgement; it makes no local state change.
     */
    @Override
    public void onAcknowledgeMuteUser(Object... args) {
        try {
            JSONObject obj = (JSONObject) args[0];
            triggerAcknowledgeMuteUser(obj);
            mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeMuteUserInRoom");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Forwards the per-user unmute acknowledgement; it makes no local state change.
     */
    @Override
    public void onAcknowledgeUnMuteUser(Object... args) {
        try {
            JSONObject obj = (JSONObject) args[0];
            triggerAcknowledgeUnMuteUser(obj);
            mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeUnMuteUserInRoom");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Forwards args[0] on success or args[1] when args[0] is null.
     */
    @Override
    public void onAcknowledgeSwitchUserRole(Object... args) {
        try {
            if (args[0] != null) {

                triggerAcknowledgeSwitchUserRole((JSONObject) args[0]);
            } else {

                triggerAcknowledgeSwitchUserRole((JSONObject) args[1]);
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeSwitchUserRoleInRoom");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When eventState exists, the reconnect check is queued on the executor and skipped while the
     * reconnect key reads reconnect_in_progress. Without eventState, a timeout error is raised
     * only if signaling exists and its clientId, roomId and role are all null.
     */
    @Override
    public void onReconnect(String tag, String message) {

        mEnxUtilityManager.d(EnxConstant.LogId, "Reconnecting In Room " + tag + " : " + message);

        if (eventState != null) {

            // Runs on the executor thread, so onReconnect returns at once; tag and message are
            // captured as effectively final values.
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    try {

                        if (eventState.has("reconnect")) {

                            if (!eventState.getString("reconnect").equalsIgnoreCase("reconnect_in_progress")) {

                                validateReconnect(tag, message);
                            }
                        } else {

                            validateReconnect(tag, message);
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            });

        } else {


            if (enxSignaling != null && enxSignaling.clientId == null && enxSignaling.roomId == null && enxSignaling.role == null) {

                // Code 0 makes onRoomErrorInRoom tear down without calling triggerReconnect.
                onRoomErrorInRoom(getCustomJsonObject("Time Out Error", 1161), 0);
            }
        }
    }

    /**
     * Maps disconnect reasons. On a server disconnect it calls disconnect() and destroys enxRtc,
     * on a client disconnect it only destroys enxRtc, and on a ping timeout it goes through
     * onReconnect. Any other reason is ignored.
     */
    @Override
    public void onDisconnect(Object... args) {
        try {
            if (args[0] != null) {
                String msg = args[0].toString();
                if (msg.equalsIgnoreCase("io server disconnect")) {
                    disconnect();
                    if (enxRtc != null && enxSignaling != null) {
                        enxRtc.destroy();
                        // Nulling enxRtc after destroy means a second disconnect event skips
                        // destroy, because of the null check.
                        enxRtc = null;
                    }
                } else if (msg.equalsIgnoreCase("io client disconnect")) {
                    if (enxRtc != null && enxSignaling != null) {
                        enxRtc.destroy();
                        enxRtc = null;
                    }
                } else if (msg.equalsIgnoreCase("ping timeout")) {
                    onReconnect("ping timeout", "room Error");
                }
            }
        } catch (Exception e) {


            e.printStackTrace();
        }
    }

    /**
     * Guarded by the roomError latch: it reports the failed connection to the server and to the
     * local event log, tears down the connection, then notifies either the breakout-room path or
     * the room observer.
     */
    @Override
    public void onRoomErrorInRoom(JSONObject arg, int errorCode) {


        if (roomError) {

            return;
        }

        // subscribedDone and roomError are both set before any teardown starts.
        subscribedDone = true;

        roomError = true;


        if (enxSignaling != null) {

            // Sent while signaling still exists, before disconnectingConnection runs.
            enxSignaling.socketEnxLogEmit(EnxLogParser.clientConnFailed(EnxRoom.this, externalIp));
        }


        mEnxUtilityManager.d(EnxConstant.LogId, "triggerRoomError " + mActivity + " " + mEnxRoomObserver);


        mEnxUtilityManager.eventLogging("room-event", "event_socket_connect_failed", arg, EnxUtilityManager.LogsLavel.ERROR);


        // Code 0 only tears down; any other code calls triggerReconnect(1) first and then tears
        // down.
        if (errorCode == 0) {

            disconnectingConnection(1);
        } else {

            triggerReconnect(1);
            disconnectingConnection(1);
        }

        // A breakout room marks its EnxBreakoutRoom as disconnected and takes its own error path
        // instead of triggerRoomError.
        if (isBreakoutRoom) {

            enxBreakoutRoom.isConnected = false;
            breakoutRoomError();
        } else {

            triggerRoomError(arg);
        }
    }

    /**
     * Parses args[0] from its string form and reads the stream id; ids not in mRemoteStream are
     * ignored.
     */
    @Override
    public void onRemoveStream(Object... args) {
        try {

            JSONObject message = new JSONObject(args[0].toString());


            String streamId = message.getString("id");


            EnxStream enxStream = mRemoteStream.get(streamId);

            if (enxStream != null) {

                mEnxUtilityManager.d(EnxConstant.LogId, "RemoveStreamInRoom: " + enxStream);

                // Local cleanup and the map removal happen before listeners are told, and the peer
                // connection is closed last.
                removeStream(enxStream);

                mRemoteStream.remove(streamId);

                triggerStreamRemoved(enxStream, streamId);

                if (enxStream.pc != null) {

                    enxStream.pc.close();
                }
            }

        } catch (Exception e) {

            mEnxUtilityManager.d(EnxConstant.LogId, "RemoveStreamInRoom: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Appends the user after notifying listeners; for example, the second join makes the length 2
     * and calls setPublisherResolution, and every later join calls it again.
     */
    @Override
    public void onUserConnect(Object... args) {
        try {
            if (args[0] != null) {

                JSONObject user = (JSONObject) args[0];
                triggerUserConnected(user);
                userList.put(user);
                if (userList.length() > 1) {

                    setPublisherResolution();
                }

            }
            mEnxUtilityManager.d(EnxConstant.LogId, "onUserConnectedInRoom");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserDisConnect(Object... args) {
        try {
            if (args[0] != null) {

                JSONObject user = (JSONObject) args[0];
                triggerUserDisConnected(user);
                // Removes entries whose clientId matches the leaving user's, ignoring case.
                for (int i = 0; i < userList.length(); i++) {

                    if (userList.getJSONObject(i).getString("clientId").equalsIgnoreCase(user.getString("clientId"))) {

                        userList.remove(i);
                    }
                }

                // Only a moderator keeps pending floor requests, so only a moderator drops the
                // leaving user's entry from clientList and storedProcessFloorRequest.
                if (getRole() != null && getRole().equalsIgnoreCase("moderator")) {
                    for (int i = 0; i < clientList.size(); i++) {
                        String clientId = clientList.get(i);
                        try {
                            if (clientId.equalsIgnoreCase(((JSONObject) args[0]).getString("clientId"))) {
                                clientList.remove(clientId);
                                storedProcessFloorRequest.remove(clientId);
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }


                // When one user is left, local stats stop and capture returns to
                // mMaxWidthSupported by mMaxHeightSupported at mFrameRate.
                if (userList.length() == 1) {
                    stopLocalStas();
                    mVideoSource.adaptOutputFormat(mMaxWidthSupported, mMaxHeightSupported, mFrameRate);
                }

            }
            mEnxUtilityManager.d(EnxConstant.LogId, "onUserDisConnectedInRoom");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each entry with a type, looks up the stream by streamId and shows the bandwidth overlay
     * when bw contains low, removing it otherwise. A null args[0] forwards args[1] instead.
     */
    @Override
    public void onBandWidthAlert(Object... args) {
        mEnxUtilityManager.d(EnxConstant.LogId, "BandWidthAlert: " + (JSONArray) args[0]);

        if ((JSONArray) args[0] != null) {
            try {

                JSONArray recvData = (JSONArray) args[0];
                for (int i = 0; i < recvData.length(); i++) {

                    JSONObject selectedJsonObject = recvData.getJSONObject(i);

                    // Entries without a type get no overlay change but are still part of the
                    // forwarded array.
                    if (selectedJsonObject.has("type")) {
                        if (!selectedJsonObject.getString("type").equalsIgnoreCase("subscriber")) {
                            selectedJsonObject.getString("name");
                        }
                        EnxStream remoteStream = mRemoteStream.get(selectedJsonObject.getString("streamId"));
                        if (remoteStream.mEnxPlayerView != null) {
                            if (selectedJsonObject.getString("bw").contains("low")) {

                                remoteStream.mEnxPlayerView.createBandwidthOverlayIcons(R.drawable.enxbandwidth);

                            } else {
                                remoteStream.mEnxPlayerView.removeBandwidthOverlayIcons();
                            }
                        }
                    }
                }


            } catch (Exception e) {

                e.printStackTrace();
            }

            // Outside the try, so the update is sent even if overlay handling stopped partway.
            triggerBandwidthUpdate((JSONArray) args[0]);

        } else {
            triggerBandwidthUpdate((JSONArray) args[1]);
        }
    }

    /**
     * Forwards the event first, then shows or removes the bandwidth overlay of the stream named by
     * streamId according to bw. A null args[0] forwards args[1] instead.
     */
    @Override
    public void onCanvasStateEvent(Object... args) {

        mEnxUtilityManager.d(EnxConstant.LogId, "onCanvasStateEventInRoom: " + (JSONObject) args[0]);

        if ((JSONObject) args[0] != null) {

            triggerCanvasStreamEvent((JSONObject) args[0]);

            try {

                JSONObject recvData = (JSONObject) args[0];

                EnxStream remoteStream = mRemoteStream.get(recvData.getString("streamId"));

                if (recvData.getString("bw").contains("low")) {

                    remoteStream.mEnxPlayerView.createBandwidthOverlayIcons(R.drawable.enxbandwidth);

                } else {
                    remoteStream.mEnxPlayerView.removeBandwidthOverlayIcons();
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

        } else {

            triggerCanvasStreamEvent((JSONObject) args[1]);
        }
    }
}
