/*
 * Checks a local user's requests about the speaking floor, room-wide muting, talker counts,
 * audio-only switching, outbound calls and remote audio, then passes them on to the signaling
 * object. Each public method first refuses the call when the room isn't connected or is chat only.
 * It then checks role, mode, subscription flags and membership, and reports any refusal through
 * reportEventError with a message and a code. The JSONObject eventState and the map
 * storedProcessFloorRequest hold string progress markers, written as soon as a request is sent, so
 * a repeated call is refused while a marker says in progress. Exceptions inside the guarded bodies
 * are caught and only printed.
 */
package pelvania.Controller;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.AudioTrack;

/**
 * Implements EnxSignalingObserver; the methods shown send their requests through enxSignaling and
 * record each one as in progress before any reply arrives.
 */
public class EnxRoom implements EnxSignalingObserver {
    private int talkerCountByUser=-1;// talker count applied when switching between audio-only and audio-video mode
    /**
     * Client ids known in the room. grantFloor, denyFloor and releaseFloor refuse any id not found
     * here, comparing case-insensitively, so "ABC" matches "abc".
     */
    List<String> clientList = new ArrayList<>();
    /**
     * Users in the room as JSON objects, each read for a "role" string. cancelFloor and
     * finishFloor scan it for any moderator before letting a participant act; an entry without
     * "role" makes getString throw, and the caller's catch ends the call.
     */
    private JSONArray userList;
    /**
     * Per-client floor status written by the moderator methods: grantingfloorrequest,
     * deningfloorrequest or releasingfloorrequest while pending, with grantedfloorrequest checked
     * as the granted state. No entry means no request has been made for that client.
     */
    private HashMap<String, String> storedProcessFloorRequest;
    /**
     * Own client id, sent with the participant's cancelFloor and finishFloor requests.
     */
    private String mClientId;
    /**
     * Audio and video talker counts last sent by setAudioOnlyMode; video is 0 for audio-only and
     * equal to talkerCountByUser for audio-video.
     */
    private int audioTalkerCount, videoTalkerCount;
    /**
     * Set to true by every setTalkerCount call that passes the connection and chat checks, even
     * when the request is then refused as still in progress.
     */
    private boolean isSetTalkerCheck;
    /**
     * Local published stream; setAudioOnlyMode reads its self-video mute flag and updates its
     * player view.
     */
    private EnxStream publishedStream;
    private EnxSignaling enxSignaling;
    private EnxRoomObserver mEnxRoomObserver;
    /**
     * Progress markers keyed by action name: requestfloor, cancelfloor, finishfloor, muteroom,
     * set_active_talker and change_to_audio. While a value is the matching in-progress marker, the
     * same request is refused.
     */
    protected JSONObject eventState;
    /**
     * True after a switch to audio-only; setTalkerCount then asks for zero video talkers, and
     * setAudioOnlyMode passes it to the player view.
     */
    protected boolean isAudioOnlyRoom;
    /**
     * When true, every public method here returns early with code 5097.
     */
    protected boolean isChatOnly;
    /**
     * Feature flags read as booleans: sip_outbound gates makeOutboundCall, and audio_only with
     * audio_video gates setAudioOnlyMode. When the object or a key is missing, makeOutboundCall
     * refuses, while setAudioOnlyMode goes ahead.
     */
    protected JSONObject subscriptionJsonObject;

    /**
     * Lets a participant in lecture mode withdraw a raised hand. The checks run in order:
     * moderator present, connected, not chat only, lecture mode, participant role, then the
     * eventState markers. The first failure reports its error and stops the call, and a request is
     * sent only when requestfloor reads requestedfloor.
     */
    public void cancelFloor() {
        try {

            // The scan stops at the first user whose role equals moderator, ignoring case. With an
            // empty userList the flag stays false and the call is refused with 5041.
            boolean isModeratorInRoom = false;
            for (int i=0;i<userList.length();i++) {
                JSONObject userObj=userList.getJSONObject(i);
                if (userObj.getString("role").equalsIgnoreCase("moderator")) {
                    isModeratorInRoom=true;
                    break;
                }
            }

            if(!isConnected()){
                reportEventError("Room is not connected", 5086);
                return;
            }

            if (isChatOnly){
                reportEventError("Room is chat only", 5097);
                return;
            }
            // The empty branch is the pass case; only the else returns.
            if (isModeratorInRoom) {

            } else {
                reportEventError("Wait for moderator to join", 5041);
                return;
            }

            // With no signaling object or observer, or with a null mode, the method returns
            // silently without reporting any error.
            if (enxSignaling != null && mEnxRoomObserver != null) {
                if(getMode()!=null){
                    if (getMode().equalsIgnoreCase("lecture")) {
                    } else {
                        reportEventError("You are in group mode so your request is not processed", 5082);
                        return;
                    }

                    // Only participants may cancel; a moderator or any other role gets 5003.
                    if(getRole().equalsIgnoreCase("participant")){
                        // When a cancelfloor marker exists, requestfloor is read too; if that key
                        // is absent, getString throws and the catch ends the call.
                        if(eventState.has("cancelfloor"))
                        {
                            // A request still on its way to the moderator is checked before a
                            // cancel already in progress, so when both are pending the 5041 error
                            // wins.
                            if(eventState.getString("requestfloor").equalsIgnoreCase("requestfloor_in_progress")) {
                                reportEventError("Wait, your request is going to moderator", 5041);
                                return;
                            }
                            else if(eventState.getString("cancelfloor").equalsIgnoreCase("cancelfloor_in_progress")){
                                reportEventError("You have already requested. ", 5042);
                                return;
                            }

                            // Example: requestfloor = requestedfloor, with cancelfloor holding
                            // anything not in progress, sends cancelFloor with mClientId and marks
                            // cancelfloor as cancelfloor_in_progress.
                            if(eventState.getString("requestfloor").equalsIgnoreCase("requestedfloor")){
                                enxSignaling.processFloorRequest("cancelFloor", mClientId);
                                eventState.put("cancelfloor", "cancelfloor_in_progress");
                            }
                            else{
                                reportEventError("can not cancel before raise hand", 5117);
                            }

                        }else{
                            // Without a cancelfloor marker, a raised hand (requestedfloor) is
                            // cancelled and requestfloor itself becomes requestfloor_in_progress,
                            // so a later call no longer sees requestedfloor and is refused.
                            if(eventState.has("requestfloor")){
                                if(eventState.getString("requestfloor").equalsIgnoreCase("requestedfloor")){
                                    enxSignaling.processFloorRequest("cancelFloor", mClientId);
                                    eventState.put("requestfloor", "requestfloor_in_progress");
                                }
                                else{
                                    reportEventError("can not cancel before raise hand", 5117);
                                }
                            }else{
                                reportEventError("can not cancel before raise hand", 5117);
                            }
                        }
                    }
                    else{
                        reportEventError("Unauthorized Access", 5003);
                    }

                }
            }
        } catch (Exception exp){
            exp.printStackTrace();
        }
    }

    /**
     * Grants the floor to the given client (moderator only)
     */
    public void grantFloor(String clientId) {
        // The checks run in a fixed order: connected, not chat only, non-empty id with signaling,
        // observer and mode present, lecture mode, id in clientList, moderator role, then the
        // stored status. Only the last step can send the grant.
        try{
            if(!isConnected()){
                reportEventError("Room is not connected", 5086);
                return;
            }

            if (isChatOnly){
                reportEventError("Room is chat only", 5097);
                return;
            }

            // A null or empty id and a missing signaling object, observer or mode all get the same
            // 5045 error from the outer else.
            if(clientId != null && !clientId.equalsIgnoreCase("") && enxSignaling != null && mEnxRoomObserver != null && getMode()!=null)
            {
                if(getMode().equalsIgnoreCase("lecture")){

                }
                else{
                    reportEventError("You are in group mode so your request is not processed", 5067);
                    return;
                }

                boolean isUserExist = false;
                // Linear, case-insensitive search of clientList.
                for(int index=0; index < clientList.size(); index++) {
                    if(clientList.get(index).equalsIgnoreCase(clientId)) {
                        isUserExist = true;
                        break;
                    }
                }

                if (isUserExist) {

                } else {
                    reportEventError("Client not found", 5045);
                    return;
                }

                if(getRole().equalsIgnoreCase("moderator")){

                }
                else{
                    reportEventError("Unauthorized to grant Floor Request", 5004);
                    return;
                }

                // Both branches send the grant when the client has no stored status; the size test
                // only skips the lookup on an empty map.
                if(storedProcessFloorRequest.size() > 0) {
                    // Stored status releasing gives 5069, granting gives 5043 and granted gives
                    // 5044. Any other value, such as deningfloorrequest, matches none of them, so
                    // the call ends with no request and no error.
                    String requestStatus = storedProcessFloorRequest.get(clientId);
                    if(requestStatus != null) {
                        if(requestStatus.equalsIgnoreCase("releasingfloorrequest")) {
                            reportEventError("Can not be granted , As same client is releasing", 5069);
                        } else if(requestStatus.equalsIgnoreCase("grantingfloorrequest")) {
                            reportEventError("Wait, your request is processing for floor granting", 5043);
                        } else if(requestStatus.equalsIgnoreCase("grantedfloorrequest"))
                            reportEventError("Floor has already granted", 5044);
                    } else {
                        processFloorRequest("grantFloor", clientId);
                        // The status is recorded after the request is sent; a second grant for the
                        // same id then gets 5043.
                        storedProcessFloorRequest.put(clientId, "grantingfloorrequest");
                    }
                } else {
                    processFloorRequest("grantFloor", clientId);
                    storedProcessFloorRequest.put(clientId, "grantingfloorrequest");
                }
            } else {
                reportEventError("Client not found", 5045);
            }
        }catch(Exception exp){
            exp.printStackTrace();
        }
    }

    /**
     * Denies the floor request of the given client (moderator only)
     */
    public void denyFloor(String clientId) {
        // Uses the same check order as grantFloor, with 5005 for a non-moderator.
        try{
            if(!isConnected()){
                reportEventError("Room is not connected", 5086);
                return;
            }

            if (isChatOnly){
                reportEventError("Room is chat only", 5097);
                return;
            }

            if(clientId != null && !clientId.equalsIgnoreCase("") && enxSignaling != null && mEnxRoomObserver != null && getMode()!=null)
            {
                if(getMode().equalsIgnoreCase("lecture")){

                }
                else{
                    reportEventError("You are in group mode so your request is not processed", 5067);
                    return;
                }

                boolean isUserExist = false;
                for(int index=0; index < clientList.size(); index++) {
                    if(clientList.get(index).equalsIgnoreCase(clientId)) {
                        isUserExist = true;
                        break;
                    }
                }

                if (isUserExist) {

                } else {
                    reportEventError("Client not found", 5045);
                    return;
                }

                if(getRole().equalsIgnoreCase("moderator")){

                }
                else{
                    reportEventError("Unauthorized to deny Floor Request", 5005);
                    return;
                }

                // A deny is refused with 5048 after a grant and with 5047 while a deny is pending.
                // Other stored statuses, such as granting or releasing, fall through with no
                // request and no error.
                if(storedProcessFloorRequest.size() > 0) {
                    String requestStatus = storedProcessFloorRequest.get(clientId);
                    if(requestStatus != null) {
                        if (requestStatus.equalsIgnoreCase("grantedfloorrequest")) {
                            reportEventError("Floor has already granted can not be deny", 5048);
                        } else if (requestStatus.equalsIgnoreCase("deningfloorrequest")) {
                            reportEventError("Wait, your request is processing for deny floor", 5047);
                        }
                    } else {
                        // Here the status is stored before the request is sent; either way, a
                        // repeat call finds deningfloorrequest.
                        storedProcessFloorRequest.put(clientId, "deningfloorrequest");
                        processFloorRequest("denyFloor", clientId);
                    }
                } else {
                    storedProcessFloorRequest.put(clientId, "deningfloorrequest");
                    processFloorRequest("denyFloor", clientId);
                }
            } else {
                reportEventError("Client not found", 5045);
            }
        } catch(Exception exp){
            exp.printStackTrace();
        }
    }

    /**
     * Releases the floor granted to the given client (moderator only)
     */
    public void releaseFloor(String clientId) {
        // Same checks as grantFloor, with 5006 for a non-moderator. A release is sent only for a
        // client whose stored status is grantedfloorrequest.
        try{
            if(!isConnected()){
                reportEventError("Room is not connected", 5086);
                return;
            }

            if (isChatOnly){
                reportEventError("Room is chat only", 5097);
                return;
            }

            if(clientId != null && !clientId.equalsIgnoreCase("") && enxSignaling != null && mEnxRoomObserver != null && getMode()!=null)
            {
                if(getMode().equalsIgnoreCase("lecture")){

                }
                else{
                    reportEventError("You are in group mode so your request is not processed", 5067);
                    return;
                }

                boolean isUserExist = false;
                for(int index=0; index < clientList.size(); index++) {
                    if(clientList.get(index).equalsIgnoreCase(clientId)) {
                        isUserExist = true;
                        break;
                    }
                }

                if (isUserExist) {

                } else {
                    reportEventError("Client not found", 5045);
                    return;
                }

                if(getRole().equalsIgnoreCase("moderator")) {

                }
                else{
                    reportEventError("Unauthorized to release Floor Request", 5006);
                    return;
                }

                if(storedProcessFloorRequest.size() > 0) {
                    String requestStatus = storedProcessFloorRequest.get(clientId);
                    // Example: status granted sends releaseFloor and changes the status to
                    // releasingfloorrequest. Granting gives 5043, releasing gives 5049, and
                    // denying or no status gives 5050.
                    if(requestStatus != null) {
                        if(requestStatus.equalsIgnoreCase("grantingfloorrequest")) {
                            reportEventError("Wait, your request is processing for floor granting", 5043);
                        } else if(requestStatus.equalsIgnoreCase("releasingfloorrequest")) {
                            reportEventError("Wait, your request is processing for release floor", 5049);
                        } else if(requestStatus.equalsIgnoreCase("grantedfloorrequest")) {
                            processFloorRequest("releaseFloor", clientId);
                            storedProcessFloorRequest.put(clientId, "releasingfloorrequest");
                        } else
                            reportEventError("Can not be release before floor granted ", 5050);
                    } else {
                        reportEventError("Can not be release before floor granted ", 5050);
                    }
                } else {
                    // An empty map means no client has any status, so none can have been granted.
                    reportEventError("Can not be release before floor granted ", 5050);
                }
            } else {
                reportEventError("Client not found", 5045);
            }

        } catch(Exception exp){
            exp.printStackTrace();
        }
    }

    /**
     * Lets a participant in lecture mode end their own floor. It follows cancelFloor but uses the
     * finishfloor marker and error 5118, and here the connection and chat checks run before the
     * moderator scan.
     */
    public void finishFloor() {
        try{
            if(!isConnected()){
                reportEventError("Room is not connected", 5086);
                return;
            }

            if (isChatOnly){
                reportEventError("Room is chat only", 5097);
                return;
            }

            boolean isModeratorInRoom = false;

            for (int i=0;i<userList.length();i++) {
                JSONObject userObj=userList.getJSONObject(i);
                if (userObj.getString("role").equalsIgnoreCase("moderator")) {
                    isModeratorInRoom=true;
                    break;
                }
            }


            if (isModeratorInRoom) {


            } else {
                reportEventError("Wait for moderator to join", 5041);
                return;
            }

            if (enxSignaling != null && mEnxRoomObserver != null) {
                if(getMode()!=null){
                    if (getMode().equalsIgnoreCase("lecture")) {
                    } else {
                        reportEventError("You are in group mode so your request is not processed", 5082);
                        return;
                    }

                    if(getRole().equalsIgnoreCase("participant")){

                        // As in cancelFloor, a pending requestfloor is checked first, then a
                        // pending finishfloor.
                        if(eventState.has("finishfloor")) {

                            if(eventState.getString("requestfloor").equalsIgnoreCase("requestfloor_in_progress")){
                                reportEventError("Wait, your request is going to moderator", 5041);
                                return;
                            }else if (eventState.getString("finishfloor").equalsIgnoreCase("finishfloor_in_progress")) {
                                reportEventError("You have already requested. ", 5042);
                                return;
                            }

                            // Sending sets requestfloor to requestfloor_in_progress, so a repeat
                            // call with the finishfloor marker present hits the 5041 check, and
                            // one without it gets 5118.
                            if(eventState.getString("requestfloor").equalsIgnoreCase("requestedfloor")) {
                                enxSignaling.processFloorRequest("finishFloor", mClientId);
                                eventState.put("requestfloor", "requestfloor_in_progress");
                            }
                            else{
                                reportEventError("can not finish before raise hand", 5118);
                            }


                        }
                        else {
                            if(eventState.has("requestfloor")){
                                if(eventState.getString("requestfloor").equalsIgnoreCase("requestedfloor")) {
                                    enxSignaling.processFloorRequest("finishFloor", mClientId);
                                    eventState.put("requestfloor", "requestfloor_in_progress");
                                }
                                else{
                                    reportEventError("can not finish before raise hand", 5118);
                                }
                            }
                            else{
                                reportEventError("can not finish before raise hand", 5118);
                            }

                        }
                    }
                    else{
                        reportEventError("Unauthorized Access", 5003);
                    }

                }
            }
        } catch (Exception exp){
            exp.printStackTrace();
        }
    }

    /**
     * To make an outbound SIP call to a mobile number
     */
    public void makeOutboundCall(String MobileNum, String callerID) {
        // These two checks sit outside the try block. The rest needs sip_outbound present and true
        // in subscriptionJsonObject, or the call gets 1170.
        if(!isConnected()){
            reportEventError("Room is not connected", 5086);
            return;
        }

        if (isChatOnly){
            reportEventError("Room is chat only", 5097);
            return;
        }
        try {
            if(subscriptionJsonObject!=null && subscriptionJsonObject.has("sip_outbound")){
                if(subscriptionJsonObject.getBoolean("sip_outbound")){
                    // The number is checked before the caller id, both use code 5095, and an empty
                    // string counts as invalid. With valid values but no signaling object, nothing
                    // happens.
                    if(MobileNum != null && MobileNum.length() > 0) {
                        if(callerID != null && callerID.length() > 0) {
                            if(enxSignaling != null) {
                                enxSignaling.makeOutboundCall(MobileNum, callerID);
                            }
                        } else
                            reportEventError("Please enter valid caller Id", 5095);

                    } else
                        reportEventError("Please enter valid mobile number", 5095);

                }
                else{
                    reportEventError("Not supported", 1170);
                }
            }
            else{
                reportEventError("Not supported", 1170);
            }

        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    /**
     * Moderator-only room-wide mute, guarded by the muteroom marker; a non-moderator gets 5001.
     */
    public void hardMute() {
        try{
            if(!isConnected()){
                reportEventError("Room is not connected", 5086);
                return;
            }

            if (isChatOnly){
                reportEventError("Room is chat only", 5097);
                return;
            }

            if(enxSignaling != null && mEnxRoomObserver != null){
                if(getRole().equalsIgnoreCase("moderator")) {
                    // Example: muteroom = muteroom_in_progress gives 5037 and mutedroom gives
                    // 5038. Any other value, such as unmuteroom_in_progress, sends muteAll and
                    // sets muteroom_in_progress, and a missing marker does the same.
                    if(eventState.has("muteroom")) {
                        if(eventState.getString("muteroom").equalsIgnoreCase("muteroom_in_progress")) {
                            reportEventError("Wait, Mute Room is in progress", 5037);
                        } else if(eventState.getString("muteroom").equalsIgnoreCase("mutedroom")) {
                            reportEventError("Room has already muted", 5038);
                        } else {
                            enxSignaling.muteAll();
                            eventState.put("muteroom", "muteroom_in_progress");
                        }
                    } else {
                        enxSignaling.muteAll();
                        eventState.put("muteroom", "muteroom_in_progress");
                    }
                } else
                    reportEventError("Unauthorized Access", 5001);
            }
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    /**
     * Moderator-only room-wide unmute; a non-moderator gets 5002.
     */
    public void hardUnMute() {
        try{
            if(!isConnected()){
                reportEventError("Room is not connected", 5086);
                return;
            }

            if (isChatOnly){
                reportEventError("Room is chat only", 5097);
                return;
            }

            if(enxSignaling != null && mEnxRoomObserver != null){
                if(getRole().equalsIgnoreCase("moderator")) {
                    // Unmute is sent only from the mutedroom state. muteroom_in_progress or no
                    // marker at all gives 5039, and unmuteroom_in_progress gives 5040.
                    if(eventState.has("muteroom")) {
                        if(eventState.getString("muteroom").equalsIgnoreCase("unmuteroom_in_progress")) {
                            reportEventError("Wait, UnMute Room is in progress ", 5040);
                        } else if(eventState.getString("muteroom").equalsIgnoreCase("mutedroom")) {
                            enxSignaling.unMuteAll();
                            eventState.put("muteroom", "unmuteroom_in_progress");
                        } else
                            reportEventError("Room can not be unmute without muting ", 5039);
                    } else {
                        reportEventError("Room can not be unmute without muting ", 5039);
                    }
                } else
                    reportEventError("Unauthorized Access", 5002);
            }
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    /// sets the talker count; in audio-only mode no video talkers are requested
    public void setTalkerCount(int talkerCount) {

        // The same value fills every count it sends, and the fourth argument is false here but
        // true in setAudioOnlyMode. While set_active_talker is activetalker_in_progress, a second
        // call gets 5055; any other value, or none, sends again. Example: setTalkerCount(3) sends
        // (3, 3, 3, false) in audio-video and (3, 3, 0, false) in audio-only.
        try{   if(!isConnected()){
            reportEventError("Room is not connected", 5086);
            return;
        }

            if (isChatOnly){
                reportEventError("Room is chat only", 5097);
                return;
            }

            if(!isAudioOnlyRoom)
            {
               isSetTalkerCheck=true;
                if (enxSignaling != null && mEnxRoomObserver != null) {

                    if (eventState.has("set_active_talker")) {
                        if (eventState.getString("set_active_talker").equalsIgnoreCase("activetalker_in_progress")) {
                            reportEventError("Wait, your active talker request is processing", 5055);
                        } else {
                            enxSignaling.setTalkerCount(talkerCount,talkerCount,talkerCount,false);
                            eventState.put("set_active_talker", "activetalker_in_progress");
                        }
                    } else {
                            enxSignaling.setTalkerCount(talkerCount,talkerCount,talkerCount,false);
                        eventState.put("set_active_talker", "activetalker_in_progress");
                    }
                }
            }
            else{
                isSetTalkerCheck=true;
                if (enxSignaling != null && mEnxRoomObserver != null) {

                    if (eventState.has("set_active_talker")) {
                        if (eventState.getString("set_active_talker").equalsIgnoreCase("activetalker_in_progress")) {
                            reportEventError("Wait, your active talker request is processing", 5055);
                        } else {
                            enxSignaling.setTalkerCount(talkerCount,talkerCount,0,false);
                            eventState.put("set_active_talker", "activetalker_in_progress");
                        }
                    } else {
                        enxSignaling.setTalkerCount(talkerCount,talkerCount,0,false);
                        eventState.put("set_active_talker", "activetalker_in_progress");
                    }
                }
            }

        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    /**
     * Returns nothing itself; it only asks enxSignaling, and does nothing when that is null.
     */
    public void getTalkerCount () {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086);
            return;
        }

        if (isChatOnly){
            reportEventError("Room is chat only", 5097);
            return;
        }

            if (enxSignaling != null) {
                enxSignaling.getTalkerCount();
            }
    }

    /**
     * Same guards as getTalkerCount; the fixed 0 is the only value it passes on.
     */
    public void getMaxTalkers() {
        if (!isConnected()) {
            reportEventError("Room is not connected", 5086);
            return;
        }

        if (isChatOnly){
            reportEventError("Room is chat only", 5097);
            return;
        }

            if (enxSignaling != null) {
                enxSignaling.getMaxTalkers(0);
            }

    }

    /**
     * Switches between audio-only and audio-video. It resends talker counts with the last argument
     * true, toggles local video through publishedStream and updates the player view.
     */
    public void setAudioOnlyMode(boolean isAudioOnly) {
        try {
            if(!isConnected()){
                reportEventError("Room is not connected", 5086);
                return;
            }

            if (isChatOnly){
                reportEventError("Room is chat only", 5097);
                return;
            }

            // The flags are checked only when both keys exist. Together the two tests refuse every
            // case where audio_video is false: audio_only/audio_video as false/false or true/false
            // gives 1170, while audio_video true passes whatever audio_only is.
            if(subscriptionJsonObject!=null && subscriptionJsonObject.has("audio_video") && subscriptionJsonObject.has("audio_only")){
                if(!subscriptionJsonObject.getBoolean("audio_only") && !subscriptionJsonObject.getBoolean("audio_video")){
                    reportEventError("Not supported", 1170);
                    return;
                }
                if(subscriptionJsonObject.getBoolean("audio_only") && !subscriptionJsonObject.getBoolean("audio_video")){
                    reportEventError("Not supported", 1170);
                    return;
                }
            }

                if (enxSignaling != null && mEnxRoomObserver != null) {

                    // The change_to_audio marker is compared with change_to_audio_in_progress and
                    // changed_to_audio for the audio-only side, and with
                    // changed_to_audiovideo_in_progress and change_to_audio for the audio-video
                    // side.
                    if (eventState.has("change_to_audio")) {

                        if (isAudioOnly) {

                            if (eventState.getString("change_to_audio").equalsIgnoreCase("change_to_audio_in_progress")) {
                                reportEventError("Wait, your request is processing for audioonly", 5051);
                            } else if (eventState.getString("change_to_audio").equalsIgnoreCase("changed_to_audio")) {
                                reportEventError("Room is already in audioOnly mode. ", 5052);
                            } else {
                                eventState.put("change_to_audio", "change_to_audio_in_progress");
                                // With talkerCountByUser still at its initial -1, this sends (-1,
                                // -1, 0, true).
                                audioTalkerCount = talkerCountByUser;
                                videoTalkerCount = 0;
                                enxSignaling.setTalkerCount(talkerCountByUser, audioTalkerCount, videoTalkerCount, true);
                                // The local video is switched only when
                                // publishedStream.muteSelfVideo is false.
                                // muteSelfVideoForAudioOnly gets false on the way to audio-only
                                // and true on the way back.
                                if (!publishedStream.muteSelfVideo) {
                                    publishedStream.muteSelfVideoForAudioOnly(false);
                                }
                                isAudioOnlyRoom = isAudioOnly;
                            }
                        } else {

                            if (eventState.getString("change_to_audio").equalsIgnoreCase("change_to_audio")) {
                                reportEventError("Room is already in audiovideo mode. ", 5053);
                            } else if (eventState.getString("change_to_audio").equalsIgnoreCase("changed_to_audiovideo_in_progress")) {
                                reportEventError("Wait, your request is processing for audiovideo", 5054);
                            } else if (eventState.getString("change_to_audio").equalsIgnoreCase("changed_to_audio")) {
                                isAudioOnlyRoom = isAudioOnly;
                                eventState.put("change_to_audio", "changed_to_audiovideo_in_progress");
                                audioTalkerCount = talkerCountByUser;
                                videoTalkerCount = talkerCountByUser;
                                enxSignaling.setTalkerCount(talkerCountByUser, audioTalkerCount, videoTalkerCount, true);
                                if (!publishedStream.muteSelfVideo) {
                                    publishedStream.muteSelfVideoForAudioOnly(true);
                                }
                            } else {
                                // Any other marker, including change_to_audio_in_progress, is
                                // rewritten to change_to_audio and reported as already in
                                // audio-video mode with 5053.
                                eventState.put("change_to_audio", "change_to_audio");
                                reportEventError("Room is already in audiovideo mode. ", 5053);
                            }
                        }
                    } else {
                        // With no marker yet, the request is sent at once in either direction,
                        // skipping the already-in-mode checks.
                        if (isAudioOnly) {
                            audioTalkerCount = talkerCountByUser;
                            videoTalkerCount = 0;
                            enxSignaling.setTalkerCount(talkerCountByUser, audioTalkerCount, videoTalkerCount, true);
                            if (!publishedStream.muteSelfVideo) {
                                publishedStream.muteSelfVideoForAudioOnly(false);
                            }
                            isAudioOnlyRoom = isAudioOnly;
                            eventState.put("change_to_audio", "change_to_audio_in_progress");
                        } else {
                            isAudioOnlyRoom = isAudioOnly;
                            eventState.put("change_to_audio", "changed_to_audiovideo_in_progress");
                            audioTalkerCount = talkerCountByUser;
                            videoTalkerCount = talkerCountByUser;
                            enxSignaling.setTalkerCount(talkerCountByUser, audioTalkerCount, videoTalkerCount, true);
                            if (!publishedStream.muteSelfVideo) {
                                publishedStream.muteSelfVideoForAudioOnly(true);
                            }
                        }
                    }

                    // Runs after every branch, refused ones included, so the view is set from
                    // isAudioOnlyRoom even when that value did not change.
                    if (publishedStream.mEnxPlayerView != null) {
                        publishedStream.mEnxPlayerView.updateAudioOnlyPlayer(isAudioOnlyRoom);
                    }
                }
            } catch (Exception exp) {
                exp.printStackTrace();
        }
    }

    /**
     * Mutes or unmutes playback of remote audio locally by enabling or disabling tracks; no
     * signaling call is made.
     */
    public void muteSubscribeStreamsAudio(boolean muteStatus) {
        if(!isConnected()){
            reportEventError("Room is not connected", 5086);
            return;
        }

        if (isChatOnly){
            reportEventError("Room is chat only", 5097);
            return;
        }

            // getRemoteStreams is called again for each entry to fetch the stream by its key.
            for (Map.Entry<String, EnxStream> entry : getRemoteStreams().entrySet()) {
                String receivedStramkey = entry.getKey().toString();
                List<AudioTrack> audioTracks = getRemoteStreams().get(receivedStramkey).getMedia().audioTracks;
                // Only the first audio track of each stream is toggled, and a stream with no audio
                // tracks is skipped. muteStatus true disables the track; false enables it.
                if (audioTracks.size() > 0)
                    audioTracks.get(0).setEnabled(!muteStatus);
            }

    }
}
