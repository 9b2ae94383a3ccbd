/*
 * Handles the room's signaling acknowledgements and server events, each delivered as an Object
 * array in which index 0 holds the success JSON and index 1 holds the error JSON; most handlers
 * branch on whichever slot is non-null. The handlers keep shared room state up to date: the
 * eventState JSON (keys such as startrecord, change_to_audio, muteroom, self_mute_audio,
 * subscribe_stats, streamingstart), the talker counts, the role, the lock flag and the disconnect
 * reason. They then call trigger methods or observers, often by posting to mActivity's UI thread.
 * Later handlers read what earlier ones stored, so onUserRoleChanged relies on the recording and
 * mute values the other handlers leave in eventState. Most handlers catch every exception, so a
 * malformed payload is logged or printed and is not thrown back into the signaling layer.
 */
package pelvania.Controller;

import android.app.Activity;
import org.json.JSONObject;

// Signaling acknowledgement and event callbacks of the room: they parse incoming
// JSON, update room state and forward results to the registered observers.
public class EnxRoom implements EnxSignalingObserver {
/**
 * @exclude
 */
    public enum EnxOutBoundCallState {
        /**
         * onDialStateEvents sets these from the dial status string: initiated, proceeding (mapped
         * to Ringing), connected, failed and disconnected, each compared without regard to case.
         */
        Initiated,
        Ringing,
        Connected,
        Failed,
        Disconnected ;

    }
/**
 * @exclude
 */
    private boolean isPublish;
/**
 * @exclude
 */
    protected boolean isAudioOnlyRoom;
/**
 * @exclude
 */
    private String mClientId;
/**
 * @exclude
 */
    private String mRole;
/**
 * @exclude
 */
    protected boolean  isFirstTimemaxTalkerCount;
/**
 * @exclude
 */
    private int audioTalkerCount;
/**
 * @exclude
 */
    private int videoTalkerCount;
/**
 * @exclude
 */
    private EnxSignaling enxSignaling ;
/**
 * @exclude
 */
    private String externalIp = "";
/**
 * @exclude
 */
    private int talkerCountByUser=-1;
/**
 * @exclude
 */
    private EnxStream publishedStream;
/**
 * @exclude
 */
    private JSONObject roomMetadata;
/**
 * @exclude
 */
    protected JSONObject eventState;
/**
 * @exclude
 */
    private boolean moderatorHardMuteActiveState;
/**
 * @exclude
 */
    private EnxRoomObserver mEnxRoomObserver;
/**
 * @exclude
 */
    private EnxMuteRoomObserver mEnxMuteRoomObserver;
/**
 * @exclude
 */
    private EnxLockRoomManagementObserver mEnxLockRoomManagementObserver;
/**
 * @exclude
 */
    protected volatile Activity mActivity;
/**
 * @exclude
 */
    private EnxUtilityManager mEnxUtilityManager = null;
/**
 * @exclude
 */
    private boolean  rooomLock = false;
/**
 * @exclude
 */
    private String roomDisconnected = "Room Disconnected";
    @Override
    public void onAcknowledgeInRoom(Object... object) {

        // The result string "0" means success. getString throws when result or msg is missing, and
        // that case goes to the catch block below.
        try {
            JSONObject obj = (JSONObject)object[0];
            String result = obj.getString("result");
            String msg = obj.getString("msg");
            // connectedIP is stored before result is checked, so externalIp is updated even when
            // the acknowledgement reports a failure.
            if (obj.has("connectedIP")){
                externalIp= obj.getString("connectedIP");
            }
            // On any non-"0" result the whole server JSON, including its own result and msg, is
            // passed to onRoomErrorInRoom with 0 as the second argument.
            if (!result.equalsIgnoreCase("0")){
                mEnxUtilityManager.d(EnxConstant.LogId,"Token Acknowledged failed: "+msg );
                onRoomErrorInRoom(obj, 0);
            }else {
                mEnxUtilityManager.d(EnxConstant.LogId,"Token Acknowledged" );
            }
        }catch (Exception e){
            // When parsing itself fails, for example because of a missing key or a payload that is
            // not a JSONObject, a substitute error with result "1161" is built, so the room error
            // path still runs.
            try {
                JSONObject error = new JSONObject();
                error.put("msg","Token Acknowledged Failed");
                error.put("result","1161");
                onRoomErrorInRoom(error, 0);
            }catch (Exception err){
                err.printStackTrace();
            }
            mEnxUtilityManager.d(EnxConstant.LogId,"Token Acknowledge failed: "+e.getMessage() );
        }
    }
    @Override
    public void onAcknowledgeStartRecording(Object... object) {
        // eventState.startrecord is "recording" after a successful start and "startrecord"
        // otherwise; onUserRoleChanged reads it to tell a new or old moderator that recording is
        // running. If both slots are null, nothing changes.
        try {
            if (object[0] != null){
                eventState.put("startrecord", "recording");
                triggerAcknowledgeRecordingStart((JSONObject) object[0]);
            }else if(object[1] != null){
                triggerAcknowledgeRecordingStart((JSONObject) object[1]);
                eventState.put("startrecord", "startrecord");
                mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.ERROR, "event_start_recording_failed", (JSONObject) object[1]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeStopRecording(Object... object) {
        // This mirrors the start handler. A successful stop returns startrecord to "startrecord",
        // and a failed stop leaves it at "recording" and logs an error event.
        try {
            if (object[0] != null){
                triggerAcknowledgeRecordingStop((JSONObject) object[0]);
                eventState.put("startrecord", "startrecord");
            }else if(object[1] != null) {
                eventState.put("startrecord", "recording");
                triggerAcknowledgeRecordingStop((JSONObject) object[1]);
                mEnxUtilityManager.eventLogging("room-event", EnxUtilityManager.LogsLavel.ERROR, "event_stop_recording_failed", (JSONObject) object[1]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeSetTalkerCount(boolean fromAudio,Object... object) {
        // fromAudio separates two callers. A false value means a count the user chose, which is
        // stored and reported to the observer. A true value means an audio-only switch, which only
        // records the change_to_audio state and notifies no one.
        try {
            if (object[0] != null){
                JSONObject obj = (JSONObject)object[0];
                String result = obj.getString("result");
                // A non-"0" result is dropped silently: there is no state change, no trigger and
                // no log.
                if (result.equalsIgnoreCase("0")){
                    String audioTalkerCount = obj.getString("numTalkers");
                    if (!fromAudio) {
                        eventState.put("set_active_talker", "set_active_talker");
                        // Integer.valueOf throws NumberFormatException on a non-numeric
                        // numTalkers; the catch below absorbs it before the observer is notified.
                        // On success, talkerCountByUser keeps the user's choice so that
                        // onAcknowledgeMaxTalkerCount does not overwrite it.
                        talkerCountByUser =  Integer.valueOf(audioTalkerCount);
                        triggerAcknowledgeSetTalkerCount(obj);
                        parseActiveTalkerList();
                    }else {
                        String videoTalker = obj.getString("numVideoTalkers");
                        // "changed_to_audio" is recorded only when the server reports zero video
                        // talkers and the room is already audio-only. For example, numVideoTalkers
                        // "0" with isAudioOnlyRoom true gives "changed_to_audio"; "2" gives
                        // "change_to_audio" whatever the room mode.
                        if (videoTalker.equalsIgnoreCase("0")) {
                            if (isAudioOnlyRoom) {
                                eventState.put("change_to_audio", "changed_to_audio");
                            } else {
                                eventState.put("change_to_audio", "change_to_audio");
                            }
                        }else {
                            eventState.put("change_to_audio", "change_to_audio");
                        }
                    }
                    mEnxUtilityManager.d(EnxConstant.LogId,"onAcknowledgeSetTalkerCountInRoom: " + obj );
                }
            }else{
                // The error slot is read with the same keys. A failed reply whose result is still
                // "0" is treated like a success.
                JSONObject obj = (JSONObject)object[1];
                String result = obj.getString("result");
                if (result.equalsIgnoreCase("0")){
                    String audioTalkerCount = obj.getString("numTalkers");
                    if (!fromAudio) {
                        eventState.put("set_active_talker", "set_active_talker");
                        talkerCountByUser =  Integer.valueOf(audioTalkerCount);
                        triggerAcknowledgeSetTalkerCount(obj);
                        parseActiveTalkerList();
                    }else {
                        // This branch never reads numVideoTalkers; numTalkers stands in for the
                        // video count, so a payload with numTalkers "0" in an audio-only room
                        // gives "changed_to_audio".
                        String videoTalker = audioTalkerCount;
                        if (videoTalker.equalsIgnoreCase("0")) {
                            if (isAudioOnlyRoom) {
                                eventState.put("change_to_audio", "changed_to_audio");
                            } else {
                                eventState.put("change_to_audio", "change_to_audio");
                            }
                        }else {
                            eventState.put("change_to_audio", "change_to_audio");
                        }
                    }
                    mEnxUtilityManager.d(EnxConstant.LogId,"onAcknowledgeSetTalkerCountInRoom: " + obj );
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeGetTalkerCount(Object... object) {
        try {
            // object[0] is cast without a null check. A null success slot is forwarded to
            // triggerAcknowledgeGetTalkerCount as null, and the error slot is never looked at.
            triggerAcknowledgeGetTalkerCount((JSONObject) object[0]);
            mEnxUtilityManager.d(EnxConstant.LogId,"onAcknowledgeGetTalkerCountInRoom" );
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeMaxTalkerCount(int talkerCountUpdate,Object... object) {
        try {
            if (object[0] != null){
                // A talkerCountUpdate of 0 only reports the maximum to the observer. Any other
                // value runs the internal setup below, which seeds the working talker count and,
                // in an audio-only room, pushes it to the server.
                if (talkerCountUpdate == 0) {
                    triggerAcknowledgeMaxTalkerCount((JSONObject) object[0]);
                }else{
                    isFirstTimemaxTalkerCount = true;
                   int maxTalker = Integer.parseInt(((JSONObject) object[0]).getString("maxTalkers"));
                    // The server maximum seeds talkerCountByUser only while it still holds its
                    // initial value of -1. For example, maxTalkers "6" with no earlier choice
                    // gives 6, while an earlier user choice of 3 stays at 3.
                    if (talkerCountByUser == -1){
                        talkerCountByUser = maxTalker;
                    }
                        // In an audio-only room all talkers are sent as audio and none as video.
                        // The sent audio count is talkerCountByUser, not maxTalker, even though
                        // the log line prints maxTalker.
                        if (isAudioOnlyRoom) {
                    mEnxUtilityManager.d(EnxConstant.LogId,"setTalkerCount: "+"setNumberOfTalker" +maxTalker + " "+ isAudioOnlyRoom );
                        audioTalkerCount = talkerCountByUser;
                        videoTalkerCount =0;
                        enxSignaling.setTalkerCount(talkerCountByUser,audioTalkerCount,videoTalkerCount,true);
                        // publishedStream must already exist here. If it is null, the exception is
                        // caught only after setTalkerCount has been sent, and the player and video
                        // updates are skipped.
                        if (publishedStream.mEnxPlayerView != null){
                            publishedStream.mEnxPlayerView.updateAudioOnlyPlayer(isAudioOnlyRoom);
                        }
                        // Local video is muted for audio-only mode only when the user has not
                        // already muted it, so an existing self-mute is not changed.
                        if (!publishedStream.muteSelfVideo){
                            publishedStream.muteSelfVideoForAudioOnly(false);
                        }
                    }
                }
            }
            mEnxUtilityManager.d(EnxConstant.LogId,"onAcknowledgeMaxTalkerCountInRoom" );
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAcknowledgeStats(Object... object) {
        try {
            if (object[0] != null) {
                // getString throws when status or details is missing. A Success payload without
                // details is still forwarded, because the trigger runs before details is read, but
                // subscribe_stats is then left unchanged.
                if (((JSONObject) object[0]).getString("status").equalsIgnoreCase("Success")){
                    triggerAcknowledgeStats((JSONObject) object[0]);
                    if (((JSONObject) object[0]).getString("details").equalsIgnoreCase("subscription started")) {
                        // subscribe_stats becomes "subscribed_stats" only when details is exactly
                        // "subscription started", ignoring case; any other successful detail, such
                        // as an unsubscribe, resets it to "subscribe_stats".
                        eventState.put("subscribe_stats", "subscribed_stats");
                    }else{
                        eventState.put("subscribe_stats", "subscribe_stats");
                    }
                    mEnxUtilityManager.d(EnxConstant.LogId,"onAcknowledgeStatsInRoom" );
                }else{
                    // A failed stats request is reported with code 5081 only when a room observer
                    // is registered and details is present; otherwise it is dropped without a log.
                    if (mEnxRoomObserver != null){
                        if (((JSONObject) object[0]).has("details")) {
                            reportEventError(((JSONObject) object[0]).getString("details"), 5081);
                        }
                    }
                }
            }else{
                if (mEnxRoomObserver != null){
                    if (mEnxRoomObserver != null){
                        if (((JSONObject) object[1]).has("details")) {
                            reportEventError(((JSONObject) object[1]).getString("details"), 5081);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onAcknowledgeFailLogs(String msg, int errorcode) {
        // Server failure messages are passed straight to reportEventError with the server's own
        // code.
        reportEventError(msg, errorcode);
    }
    @Override
    public void OnGenericEvents(Object... object) {
        try{
            if (object[0] != null){
                JSONObject obj = (JSONObject)object[0];
                // org.json's optString returns an empty string, not null, for a missing key. A
                // payload without an id therefore always reaches triggerGenericEvents.
                String  id = obj.optString("id");
                if (id != null && id.equalsIgnoreCase("update-pin-users")){
                    // Only a request equal to "add" counts as adding a pinned user; any other
                    // value, including a missing request, is handled as a removal.
                    if (obj.optString("request").equalsIgnoreCase("add")){
                        triggerAckAddPinnedUser(obj);
                    }else {
                        triggerAckRemovePinnedUser(obj);
                    }
                }else {
                    triggerGenericEvents((JSONObject) object[0]);
                }
                mEnxUtilityManager.d(EnxConstant.LogId,"OnGenericEventsInRoom :" + (JSONObject)object[0]);
            }else{
                // An error payload is only logged; no trigger fires.
                mEnxUtilityManager.d(EnxConstant.LogId,"OnGenericEventsInRoom :" + (JSONObject)object[1]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void OnGetAdvancedOptions(Object... object) {
        try{
            if (object[0] != null){
                // The success payload passes through parseAdvancedOptions, but the error payload
                // below is forwarded as it arrives, so the observer may receive either shape.
                triggerGetAdvancedOptions(parseAdvancedOptions((JSONObject) object[0]));
                mEnxUtilityManager.d(EnxConstant.LogId,"OnGetAdvancedOptionsInRoom :" + (JSONObject)object[0]);
            }else{
                triggerGetAdvancedOptions((JSONObject) object[1]);
                mEnxUtilityManager.d(EnxConstant.LogId,"OnGetAdvancedOptionsInRoom :" + (JSONObject)object[1]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onUserRoleChanged(Object... object) {
        try{
            if (object[0] != null) {
                JSONObject obj = (JSONObject) object[0];
                // The observer hears of every role change first. The moderator block then updates
                // this client only when its own id matches the old or the new moderator id.
                triggerRoleChanged(obj);
                if (obj.has("moderator")) {
                    JSONObject moderator = obj.getJSONObject("moderator");
                    String oldId = moderator.getString("old");
                    String newId = moderator.getString("new");
                    // mClientId must be non-null, or the exception is caught and the rest of the
                    // handover is skipped. If old and new ids are the same, both this branch and
                    // the one below run, in this order.
                    if (mClientId.equalsIgnoreCase(oldId)) {
                        // A demoted moderator who is publishing in lecture mode gives up the floor
                        // before the role fields are changed.
                        if (getMode()!=null && getMode().equalsIgnoreCase("lecture")&& isPublish) {
                            releaseFloor();
                        }
                        // The role is written in four places (room metadata, whoAmI, the user list
                        // and mRole), and all of them must agree for later role checks such as the
                        // lock handling.
                        roomMetadata.getJSONObject("user").put("role", "participant");
                        updateWhoAmI("participant");
                        updateUserList("participant", oldId);
                        updateUserList("moderator", newId);
                        setRole("participant");
                        // A room mute this client set as moderator ("mutedroom") is returned to
                        // "muteroom". The client's own audio is hard-unmuted, and self_mute_audio
                        // is set to "hard_mute_audio" so that the new-moderator branch below can
                        // reverse it if this client is promoted again.
                        if (eventState.has("muteroom") && eventState.getString("muteroom").equalsIgnoreCase("mutedroom")) {
                            eventState.put("muteroom", "muteroom");
                            boolean isSuccess =  publishedStream.hardMuteAudioRemotely(false, obj,"");
                            eventState.put("self_mute_audio", "hard_mute_audio");
                            // The observer is notified only when the stream call succeeded and an
                            // Activity is available, and the notice is delivered on the UI thread.
                            if (isSuccess && mActivity != null){
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mEnxMuteRoomObserver != null){
                                            try {
                                                JSONObject obj = new JSONObject();
                                                obj.put("status",true);
                                                mEnxMuteRoomObserver.onReceivedHardMute(obj);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                            /**
                             * disabling mute all active true state As role change to participant from moderator
                             */

                         if (mActivity != null){
                             mActivity.runOnUiThread(new Runnable() {
                                 @Override
                                 public void run() {
                                     // The flag is cleared inside the posted runnable, so it
                                     // changes only when the UI thread runs it, not at the time
                                     // this handler returns.
                                     moderatorHardMuteActiveState = false;
                                     if (mEnxMuteRoomObserver != null){
                                         mEnxMuteRoomObserver.onHardUnMuted(getJsonObject("success"));
                                     }
                                 }
                             });
                         }
                        }
                         // While recording is still marked as running, the demoted client gets a
                         // stop acknowledgement followed by a record-on notice;
                         // eventState.startrecord itself is not changed.
                         if (eventState.has("startrecord") && eventState.getString("startrecord").equalsIgnoreCase("recording")) {
                            triggerAcknowledgeRecordingStop(getJsonObject("Success"));
                            triggerRoomRecordOn();
                        }
                        updateChairControlStates(obj);
                    }
                    if (mClientId.equalsIgnoreCase(newId)) {
                        // In lecture mode a newly promoted moderator publishes its stream at once,
                        // and requestfloor is reset, since no floor request is needed for that
                        // stream.
                        if (getMode()!=null && getMode().equalsIgnoreCase("lecture")) {
                            doPublish(publishedStream, "publish");
                            eventState.put("requestfloor","requestfloor");
                        }
                        roomMetadata.getJSONObject("user").put("role", "moderator");
                        updateWhoAmI("moderator");
                        updateUserList("moderator", newId);
                        updateUserList("participant", oldId);
                        setRole("moderator");
                        // This undoes the state the demotion branch left behind. hardMuteAudio is
                        // cleared both before and after the remote unmute, so it ends false
                        // whatever the call sets, and muteroom becomes "mutedroom", marking the
                        // room mute as held by this moderator.
                        if (eventState.has("self_mute_audio") && eventState.getString("self_mute_audio").equalsIgnoreCase("hard_mute_audio")) {
                            eventState.put("self_mute_audio", "self_mute_audio");
                            publishedStream.hardMuteAudio = false;
                            boolean isSuccess =  publishedStream.hardMuteAudioRemotely(false, obj,"");
                            publishedStream.hardMuteAudio = false;
                            eventState.put("muteroom", "mutedroom");
                            if (isSuccess && mActivity != null){
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mEnxMuteRoomObserver != null){
                                            mEnxMuteRoomObserver.onReceivedHardUnMute(getJsonObject("success"));
                                        }
                                    }
                                });
                            }
                            // The mute-all acknowledgement is sent whether or not the unmute call
                            // succeeded; only the UI notice above depends on isSuccess.
                            triggerAcknowledgeMuteAll(getJsonObject("success"));
                        }
                        if (eventState.has("startrecord") && eventState.getString("startrecord").equalsIgnoreCase("recording")) {
                            triggerAcknowledgeRecordingStart(getJsonObject("Success"));
                            triggerRoomRecordOn();
                        }
                        updateChairControlStates(obj);
                    }
                }
                mEnxUtilityManager.d(EnxConstant.LogId,"onUserRoleChangedInRoom :" + (JSONObject) object[0] );
            }else{
                // For an error payload the observer gets the raw error, and no role or mute state
                // changes.
                triggerRoleChanged((JSONObject) object[1]);
                mEnxUtilityManager.d(EnxConstant.LogId,"onUserRoleChangedInRoom :" + (JSONObject) object[1] );
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void OnSendDataStream(Object... object) {
        // There is no try block here, so a payload that is not a JSONObject throws
        // ClassCastException to the caller.
        if (object[0] != null) {
            triggerReceivedChatData((JSONObject) object[0]);
        }else{
            triggerReceivedChatData((JSONObject) object[1]);
        }
    }

    @Override
    public void onDialStateEvents(Object... object) {
        if (object[0] != null) {
            mEnxUtilityManager.d(EnxConstant.LogId,"onDialStateEventsnRoom  "+ object[0]);
            try {
                // A status outside the five known values leaves state null, and null is then
                // passed on just as in the error branch, so the observer must accept a null state.
                EnxOutBoundCallState state = null;
                String dailStatus =  ((JSONObject)object[0]).getString("status");
                if (dailStatus.equalsIgnoreCase("initiated")){
                    state = EnxOutBoundCallState.Initiated;
                }else if (dailStatus.equalsIgnoreCase("proceeding")){
                    state = EnxOutBoundCallState.Ringing;
                }else if(dailStatus.equalsIgnoreCase("connected")){
                    state = EnxOutBoundCallState.Connected;
                }else if (dailStatus.equalsIgnoreCase("failed")){
                    state = EnxOutBoundCallState.Failed;
                }else if(dailStatus.equalsIgnoreCase("disconnected")){
                    state = EnxOutBoundCallState.Disconnected;
                }
                triggerDialStateEvents(state);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            triggerDialStateEvents(null);
            mEnxUtilityManager.d(EnxConstant.LogId,"onDialStateEventsnRoom  "+ object[1]);
        }
    }

    @Override
    public void onAcknowledgeOutboundCall(Object... object) {
        try {
            if (object[0] != null) {
                String result = ((JSONObject) object[0]).getString("result");
                // A non-"0" result is used as the error code. For example, result "1141" with msg
                // "x" calls reportEventError("x", 1141). A non-numeric result throws inside
                // parseInt and nothing is reported.
                if (result.equalsIgnoreCase("0")) {
                    triggerAcknowledgeOutboundCall((JSONObject) object[0]);
                }else{
                    reportEventError(((JSONObject) object[0]).getString("msg"), Integer.parseInt(result));
                }
                mEnxUtilityManager.d(EnxConstant.LogId,"onAcknowledgeOutboundCallInRoom  "+ object[0]);
            } else {
                // The error slot is always reported as an error; its result must be numeric, or
                // the report is skipped.
                JSONObject obj = (JSONObject) object[1];
                reportEventError(obj.getString("msg"), Integer.parseInt(obj.getString("result")));
                mEnxUtilityManager.d(EnxConstant.LogId,"onAcknowledgeOutboundCallInRoom  "+ object[1]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onRoomManagementEvents(Object... object) {
        try{
            if (object[0] != null){
                JSONObject obj = (JSONObject) object[0];
                String id = obj.getString("id");
                // Events are dispatched by id, and ids that are not listed are only logged. Every
                // UI post dereferences mActivity, so a null Activity throws and the catch below
                // ends the handler.
                if (id.equalsIgnoreCase("conference-remaining-duration")){
                    if (mEnxRoomObserver != null){
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The runnable reads the array again rather than capturing obj;
                                // both refer to the same payload.
                                JSONObject objone = (JSONObject) object[0];
                                mEnxRoomObserver.onConferenceRemainingDuration(objone);
                            }
                        });
                    }
                }else if (id.equalsIgnoreCase("room-locked")) {
                    // Only a moderator records the lock in rooomLock, but registered lock
                    // observers are told of the lock or unlock whatever this client's role.
                    if (mRole!= null && mRole.equalsIgnoreCase("moderator")){
                        rooomLock = true;
                    }
                    if (mEnxLockRoomManagementObserver != null){
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mEnxLockRoomManagementObserver.onLockedRoom(obj);
                            }
                        });
                    }
                }else if (id.equalsIgnoreCase("room-unlocked")) {
                    if (mRole!= null && mRole.equalsIgnoreCase("moderator")){
                        rooomLock = false;
                    }
                    if (mEnxLockRoomManagementObserver != null){
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mEnxLockRoomManagementObserver.onUnLockedRoom(obj);
                            }
                        });
                    }
                }else if (id.equalsIgnoreCase("updated-pinned-users")){
                    if (mEnxRoomObserver != null){
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mEnxRoomObserver.onPinnedUsers(obj);
                            }
                        });
                    }
                } else if (id.equalsIgnoreCase("wait-room-disabled")){
                    // This applies only when a room observer is registered and event_type is
                    // present. Both "user-allowed" and "wait_for_moderator" finish the connection
                    // from the stored roomMetadata; any other type disconnects.
                    if (mEnxRoomObserver != null && obj.has("event_type")){
                        String eventType = obj.getString("event_type");
                        if (eventType.equalsIgnoreCase("user-allowed")){
                            connectedToUser(roomMetadata);
                        }else if (eventType.equalsIgnoreCase("wait_for_moderator")){
                            connectedToUser(roomMetadata);
                        }else {
                            disconnect();
                        }
                    }
                }
                mEnxUtilityManager.d(EnxConstant.LogId,"onRoomManagementEventsInRoom "+ object[0]);
            }else{
                mEnxUtilityManager.d(EnxConstant.LogId,"onRoomManagementEventsInRoom "+ object[1]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRoomDisconnectEvents(Object... object) {
        try{
            if (object[0] != null){
                JSONObject obj = (JSONObject) object[0];
                // The reason comes from cause.msg when a cause object is present, and from the
                // top-level msg otherwise. roomDisconnected is always assigned before disconnect()
                // is called.
                if (obj.has("cause")){
                    JSONObject custom = obj.getJSONObject("cause");
                    String msg = custom.optString("msg");
                    if (msg.equalsIgnoreCase("disconnected-by-moderator")){
                        roomDisconnected = "disconnected-by-moderator";
                        disconnect();
                    }else if (msg.equalsIgnoreCase("user-denied")){
                        roomDisconnected = "user-denied";
                        disconnect();
                    }else {
                        // Any message that is not one of the two named ones becomes "Conference
                        // Expired". This includes the empty string optString returns when cause
                        // has no msg.
                        roomDisconnected = "Conference Expired";
                        disconnect();
                    }
                }else{
                    // Here getString throws when msg is missing, so the catch below runs and no
                    // disconnect happens. Error payloads in object[1] are ignored entirely.
                    String msg = obj.getString("msg");
                    if (msg.equalsIgnoreCase("disconnected-by-moderator")){
                        roomDisconnected = "disconnected-by-moderator";
                        disconnect();
                    }else if (msg.equalsIgnoreCase("user-denied")){
                        roomDisconnected = "user-denied";
                        disconnect();
                    }else{
                        roomDisconnected = "Conference Expired";
                        disconnect();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onAcknowledgeExtendConferenceDuration(Object... object) {
        // Only the success payload is forwarded; failures are dropped without a log.
        if (object[0] != null){
            triggerAcknowledgeExtendConference((JSONObject)object[0]);
        }
    }

    @Override
    public void onAcknowledgeSendMessage(Object... object) {
        // Unlike the handlers next to it, this one forwards the error payload to the same trigger,
        // so the observer receives both outcomes.
        if (object[0] != null){
            triggerAcknowledgeSendMessage((JSONObject) object[0]);
        }else {
            triggerAcknowledgeSendMessage((JSONObject)object[1]);
        }
    }

    @Override
    public void onAcknowledgeLockRoom(Object... object) {
        // Lock, unlock and drop-user acknowledgements forward only success payloads; a null
        // success slot produces no callback at all.
        if (object[0] != null){
            triggerAcknowledgeLockedRoom((JSONObject) object[0]);
        }
    }

    @Override
    public void onAcknowledgeUnLockRoom(Object... object) {
        if (object[0] != null){
            triggerAcknowledgeUnLockedRoom((JSONObject) object[0]);
        }
    }

    @Override
    public void onAcknowledgeDropUser(Object... object) {
        if (object[0] != null){
            triggerAcknowledgeDropUserInRoom((JSONObject) object[0]);
        }
    }

    @Override
    public void onAcknowledgeStreamingStart(Object... object) {
        try {
            // streamingstart is "streamingstarted" after success and "streamingstart" after
            // failure. The failure payload goes to the same trigger, so the observer must inspect
            // it to tell the two apart.
            if (object[0] != null) {
                eventState.put("streamingstart", "streamingstarted");
                triggerAcknowledgeStreamingStartInRoom((JSONObject) object[0]);
            } else {
                eventState.put("streamingstart", "streamingstart");
                triggerAcknowledgeStreamingStartInRoom((JSONObject) object[1]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
