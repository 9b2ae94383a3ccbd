/*
 * Checks and forwards a client's room-level actions: advanced options, screen sharing, canvas,
 * annotation, role switching, room locking, dropping users and pinning users. Each public method
 * runs a chain of checks and stops at the first one that fails, after reporting an error message
 * and code. The checks cover connection, chat-only mode, role, feature flags and the shared
 * "annotations" entry in eventState. Requests that pass are handed to enxSignaling. Screen share
 * and annotation read and set that same entry, so while one is starting or running the other is
 * refused. JSON and other exceptions are caught and printed, never thrown to the caller.
 */
package pelvania.Controller;
import android.view.View;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnxRoom implements EnxSignalingObserver{

    /**
     * Checked only by setAdvancedOptions; a true value rejects the call with code 5081.
     */
    private boolean isAdvancedOptions = false;
    /**
     * Set to true before any option is parsed, so a second setAdvancedOptions call is refused even
     * if the first one threw partway through.
     */
    private boolean isAdvanceOptionSetting = false;
    /**
     * Read by lockRoom and unLockRoom to refuse locking a locked room or unlocking an unlocked
     * one; neither method changes it, since lockedRoom only sends the request.
     */
    private boolean rooomLock=false;
    /**
     * When true, screen share, canvas and annotation calls are refused with code 5097.
     */
    protected boolean isChatOnly;
    /**
     * Role read directly by pinUsers and unpinUsers, compared to "moderator" ignoring case; the
     * other methods go through getRole().
     */
    private String mRole;
    /**
     * When false, both startScreenShare and stopScreenShare are refused with code 1170.
     */
    private boolean roomScreenShareEnable;
    /**
     * Entries are objects with "clientId" and "role" strings, scanned by switchUserRole; an entry
     * missing either key makes getString throw, which ends that call.
     */
    private JSONArray userList;
    private boolean startAnnotationSharing;
    /**
     * Set by the first successful startCanvas; while it is true, later startCanvas calls report
     * code 5105 instead of capturing the view again.
     */
    private boolean localCanvasStarted;
    /**
     * Stream returned by startTakingViewScreenShot in startCanvas and handed to the unpublish
     * calls in stopCanvas.
     */
    private EnxStream canvasStream;
    /**
     * Stream chosen in startAnnotation; stopAnnotations removes the annotation view from its
     * player view, so it has to be set by then.
     */
    private EnxStream annotationSharingStream;

    /**
     * A non-null value makes startScreenShare refuse with code 5108.
     */
    private JSONObject screenSharedJsonObject;
    /**
     * A non-null value blocks both startScreenShare and startAnnotation with code 5108, before any
     * other check.
     */
    private JSONObject canvasJsonObject;
    /**
     * Its "annotations" string is the shared phase for screen share and annotation, for example
     * "screenshare_in_progress", "annotations_started" or "annotations_stopped"; every comparison
     * ignores case.
     */
    protected JSONObject eventState;
    /**
     * Its boolean "canvas" gates canvas and annotation; a null object or a missing key gives "Not
     * supported" with code 1170.
     */
    protected  JSONObject subscriptionJsonObject;
    /**
     * Walked by setAdvancedOptions after parsing; each entry is handled by its "id".
     */
    private JSONArray serverAdvancedOptions;
    private EnxAdvancedOptionsObserver mEnxAdvancedOptionsObserver;
    /**
     * Every outgoing request goes through this; when it is null the request is skipped silently,
     * with no error reported.
     */
    private EnxSignaling enxSignaling;

    /**
     * Runs at most once per room: connection check, then the two once-only flags, then stores the
     * observer, parses and applies options locally, and sends the server-side entries.
     */
    public void setAdvancedOptions(JSONArray jsonArray, EnxAdvancedOptionsObserver mAdvancedOptionsObserver){
        if(!isConnected()){
            reportEventError("Room is not connected",5086);
            return;
        }
        if(isAdvancedOptions){
            setEnxStreamEventError("already advance option has been setted",5081);
            return;
        }
        if(isAdvanceOptionSetting) {
            setEnxStreamEventError("already advance option has been setted",5081);
            return;
        }
        // The observer is stored before parsing so the resolution-change branch below can test it
        // for null.
        this.mEnxAdvancedOptionsObserver = mAdvancedOptionsObserver;
        isAdvanceOptionSetting = true;
        try{

            // Parsing, local setup and the server loop run in that order inside one try; a throw
            // at any step skips the rest but leaves isAdvanceOptionSetting true.
            parseOptions(jsonArray);

             setLocalOptions();

            // Entries without "id", or with any other id, are ignored. For example,
            // {"id":"notify-video-resolution-change","enable":true} leads to
            // setVideoResolutionChange(true).
            for(int i=0;i<serverAdvancedOptions.length();i++) {
                JSONObject jsonObject = serverAdvancedOptions.getJSONObject(i);
                if(jsonObject.has("id")) {
                    String value =  jsonObject.getString("id");
                    if (value.equalsIgnoreCase("notify-video-resolution-change")){
                        // This option is sent only when an observer was given; optBoolean turns a
                        // missing "enable" into false.
                        if (enxSignaling != null && mEnxAdvancedOptionsObserver != null) {
                            try {
                                // Its own try keeps a failure here from stopping the loop over the
                                // remaining entries.
                                enxSignaling.setVideoResolutionChange(jsonObject.optBoolean("enable"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }else if (value.equalsIgnoreCase("publisher-video-bw-update"))
                    {
                        if (enxSignaling != null) {
                            // The whole entry object is forwarded unchanged.
                            enxSignaling.setAdvanceOption(jsonObject);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     *  get video resolution advanced options
     */

    public void getAdvancedOptions(){
        // Only sends the query; no result is returned here.
        if(!isConnected()){
            reportEventError("Room is not connected",5086);
            return;
        }

        if (enxSignaling != null) {
            enxSignaling.getVideoResolutionChange();
        }

    }


    /***
     * Starts Screen Sharing in an inprogress Room
     */
    public void startScreenShare() {

        // Local sharing objects are checked first, so a running annotation or share is reported
        // even when disconnected.
        try {
            if (canvasJsonObject != null){
                reportEventError("Annotation is already running in Room", 5108);
                return;
            } else if (screenSharedJsonObject != null) {
                reportEventError("Screen share is already running in the room", 5108);
                return;
            } else if (!isConnected()){
                reportEventError("Room is not connected",5086);
                return;
            } else if ( !roomScreenShareEnable) {
                reportEventError("Feature is not enabled because of room config or no licence",1170);
                return;
            } else if (isChatOnly){
                reportEventError("Room is chat only", 5097);
                return;
            } else if (eventState.has("annotations")) {
                if (eventState.getString("annotations").equalsIgnoreCase("annotations_in_progress")) {
                    reportEventError("Annotations is starting", 5094);
                    return;
                } else if (eventState.getString("annotations").equalsIgnoreCase("canvas_in_progress")) {
                    reportEventError("Canvas is starting", 5107);
                    return;
                } else if (eventState.getString("annotations").equalsIgnoreCase("screenshare_in_progress")) {
                    reportEventError("Screen Sharing is starting", 5107);
                    return;
                } else if (eventState.getString("annotations").equalsIgnoreCase("canvas_started")) {
                    reportEventError("Canvas is already in progress. Please stop this first", 5103);
                    return;
                } else if (eventState.getString("annotations").equalsIgnoreCase("annotations_started")) {
                    reportEventError("Annotation is already in progress", 5094);
                    return;
                } else if (eventState.getString("annotations").equalsIgnoreCase("screenshare_started")) {
                    reportEventError("Screen Share is already in progress", 5103);
                    return;
                } else {
                    // Any other phase, such as "annotations_stopped", lets the share start; the
                    // phase is set to in-progress before the publisher is created, so a second
                    // call meanwhile gets code 5107.
                    eventState.put("annotations", "screenshare_in_progress");
                    createScreenSharePublisher();
                }
            } else {

                // With no phase recorded yet, the share starts the same way.
                eventState.put("annotations", "screenshare_in_progress");
                createScreenSharePublisher();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /***
     * Stops Screen Sharing in an inprogress screenshare
     */
    public void stopScreenShare() {

        // Unlike starting, this checks connection before the feature flag and does not look at
        // screenSharedJsonObject.
        try {
            if (!isConnected()) {
                reportEventError("Room is not connected",5086);
                return;
            } else if (isChatOnly){
                reportEventError("Room is chat only", 5097);
                return;
            } else if ( !roomScreenShareEnable){
                reportEventError("Feature is not enabled because of room config or no licence",1170);
                return;
            } else if (eventState.has("annotations")) {
                if (eventState.getString("annotations").equalsIgnoreCase("screenshare_in_progress")) {
                    reportEventError("Screen Share is starting", 5107);
                    return;
                } else if (eventState.getString("annotations").equalsIgnoreCase("canvas_in_progress")) {
                    reportEventError("Canvas is starting", 5107);
                    return;
                } else if (eventState.getString("annotations").equalsIgnoreCase("canvas_started")) {
                    reportEventError("Canvas is already in progress. Please stop this first", 5103);
                    return;
                } else if (eventState.getString("annotations").equalsIgnoreCase("annotations_started")) {
                    reportEventError("Canvas is already in progress. Please stop this first", 5103);
                    return;
                } else if (eventState.getString("annotations").equalsIgnoreCase("annotations")) {
                    reportEventError("screen share is not in progress", 5094);
                    return;
                } else {
                    // Every other phase, for example "screenshare_started", tears down through
                    // unPublishCanvas and then doStopCanvas, in that order.
                    unPublishCanvas();
                    doStopCanvas();
                }
            } else {
                unPublishCanvas();
                doStopCanvas();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts Canvas Sharing in an inprogress Room
     * @param view canvas View
     */
    public void startCanvas(View view) {

        // A null view returns silently, with no error reported.
        if(view == null){
            return;
        }else if(!isConnected()){
            reportEventError("Room is not connected",5086);
            return;
        }else if(isChatOnly){
            reportEventError("Room is chat only", 5097);
            return;
        } else if (startAnnotationSharing) {
            // Reports code 5104 and does not return, so the canvas checks below still run.
            reportEventError("Annotations is already in progress. Please stop annotation first", 5104);
        }
        try {
            // Canvas needs the subscription's "canvas" flag set to true; getBoolean throws on a
            // non-boolean value, caught below.
            if (subscriptionJsonObject != null && subscriptionJsonObject.has("canvas")) {
                boolean canvas = subscriptionJsonObject.getBoolean("canvas");
                if(canvas){
                    // The flag is set before the capture starts, so a repeat call reports code
                    // 5105 instead of capturing twice.
                    if(!localCanvasStarted){
                        localCanvasStarted = true;
                        canvasStream = startTakingViewScreenShot(view);
                    }else {
                     reportEventError("Canvas is already in progress", 5105);
                    }

                }else{
                    reportEventError("Not supported",1170);
                }
            }else {
                reportEventError("Not supported",1170);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /***
     * Stops Canvas Sharing
     */
    public void stopCanvas() {

        // Checks only the subscription's canvas flag, with no connection or state check, then
        // unpublishes canvasStream through doUnpublish first and unPublishStream with false
        // second.
        try {
            if (subscriptionJsonObject != null && subscriptionJsonObject.has("canvas")) {
                boolean canvas = subscriptionJsonObject.getBoolean("canvas");
                if(canvas){
                        doUnpublish(canvasStream);
                        unPublishStream(canvasStream,false);
                }else{
                    reportEventError("Not supported",1170);
                }
            }else {
                reportEventError("Not supported",1170);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***
     * Starts Annotation in an inprogress Room
     *  @param stream Start Annotation will sync on this stream
     */
    public void startAnnotation(EnxStream stream) {


        // Checks run in order: canvasJsonObject, null stream, connection, chat-only, subscription
        // canvas flag, then the annotations phase.
        try {
            if (canvasJsonObject != null){
                reportEventError("Annotation is already running in Room", 5108);
                return;
            }else if (stream == null){
                reportEventError("Stream is not valid", 5108);
                return;
            } else if (!isConnected()){
                reportEventError("Room is not connected",5086);
                return;
            } else if (isChatOnly){
                reportEventError("Room is chat only", 5097);
                return;
            } else if (subscriptionJsonObject != null && subscriptionJsonObject.has("canvas")){
                boolean canvas = subscriptionJsonObject.getBoolean("canvas");
                if(canvas){

                    if (eventState.has("annotations")) {
                        if (eventState.getString("annotations").equalsIgnoreCase("annotations_in_progress")) {
                            reportEventError("Annotations is starting", 5094);
                            return;
                        }
                        else if (eventState.getString("annotations").equalsIgnoreCase("canvas_in_progress")) {
                            reportEventError("Canvas is starting", 5107);
                            return;
                        }
                        else if (eventState.getString("annotations").equalsIgnoreCase("canvas_started")) {
                            reportEventError("Canvas is already in progress. Please stop this first", 5103);
                            return;
                        } else if (eventState.getString("annotations").equalsIgnoreCase("annotations_started")) {
                            reportEventError("Annotation is already in progress", 5094);
                            return;
                        }else {
                            // The phase becomes in-progress and the stream is remembered before
                            // createScreenPublisher runs, so a second call meanwhile gets code
                            // 5094.
                            eventState.put("annotations", "annotations_in_progress");
                            annotationSharingStream = stream;
                            createScreenPublisher();
                        }
                    }else{
                        eventState.put("annotations", "annotations_in_progress");
                        annotationSharingStream = stream;
                        createScreenPublisher();
                    }
                }else{
                    reportEventError("Not supported",1170);
                }
            }else {
                reportEventError("Not supported",1170);
            }



        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /***
     * Stops Annotation in an inprogress annotation
     */
    public void stopAnnotations() {
        // Needs the connection, a non-chat-only room and the subscription's canvas flag before it
        // looks at the annotations phase.
        try {
            if (!isConnected()) {
                reportEventError("Room is not connected",5086);
                return;
            } else if (isChatOnly){
                reportEventError("Room is chat only", 5097);
                return;
            } else if (subscriptionJsonObject != null && subscriptionJsonObject.has("canvas")){
                boolean canvas = subscriptionJsonObject.getBoolean("canvas");
                if(canvas){

                    if (eventState.has("annotations")) {
                        if (eventState.getString("annotations").equalsIgnoreCase("canvas_in_progress")) {
                            reportEventError("Canvas is starting", 5107);
                            return;
                        }
                        else if (eventState.getString("annotations").equalsIgnoreCase("canvas_started")) {
                            reportEventError("Canvas is already in progress. Please stop this first", 5103);
                            return;
                        } else if (eventState.getString("annotations").equalsIgnoreCase("annotations_stopped") || eventState.getString("annotations").equalsIgnoreCase("annotations")  ) {
                            reportEventError("Annotation is not in progress", 5094);
                            return;
                        } else {
                            // The phase is set to stopped first, so a repeat call reports 5094;
                            // teardown then unpublishes, removes the annotation view and stops the
                            // canvas, in that order.
                            eventState.put("annotations", "annotations_stopped");
                            unPublishCanvas();
                            annotationSharingStream.mEnxPlayerView.removeAnnotationView();
                            doStopCanvas();
                        }
                    } else {
                        eventState.put("annotations", "annotations_stopped");
                        unPublishCanvas();
                        annotationSharingStream.mEnxPlayerView.removeAnnotationView();
                        doStopCanvas();
                    }
                }else{
                    reportEventError("Not supported",1170);
                }
            }else {
                reportEventError("Not supported",1170);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /***
     * Switches the role of a user
     * @param ClientId Switch user role ClientId
     */
    public void switchUserRole(String ClientId) {

        if(!isConnected()){
            reportEventError("Room is not connected",5086);
            return;
        }
        try {
            // Only a moderator may switch roles; getRole() must be non-null here or the exception
            // ends the call.
            if (getRole().equalsIgnoreCase("moderator")) {
                for (int i = 0; i < userList.length(); i++) {
                JSONObject j=userList.getJSONObject(i);
                String user_id=j.getString("clientId");
                String user_role=j.getString("role");
                    // Target "abc" listed with role "Moderator" is refused with code 5085; a
                    // participant, or an id not in userList, goes on to the request.
                    if (user_id.equalsIgnoreCase(ClientId) && user_role.equalsIgnoreCase("moderator")) {
                        reportEventError("Its already moderaor can not be Switch User Role",5085);
                        return;
                    }
                }
                if (enxSignaling != null) {
                    enxSignaling.switchUserRole(ClientId);
                }
            } else {
                reportEventError("Unauthorized to Switch User Role",5085);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    /**
     * Only the connection is checked; the request is sent whatever the role.
     */
    public void extendConferenceDuration() {
        if(!isConnected()){
            reportEventError("Room is not connected",5086);
            return;
        }
        if (enxSignaling != null) {
            enxSignaling.extendConferenceDuration();
        }

    }
    public void lockRoom(){
        if(!isConnected()){
            reportEventError("Room is not connected",5086);
            return;
        }
        // Only the "participant" role is refused; a null role, or any other role, may lock.
        if (getRole() != null && getRole().equalsIgnoreCase("participant")) {
            reportEventError("Unauthorized to lock Room",5115);
            return;
        }  else if (rooomLock) {
            reportEventError("Room is already locked",5117);
             return;
        }
        lockedRoom(true);
    }
    public void unLockRoom(){
        if(!isConnected()){
            reportEventError("Room is not connected",5086);
            return;
        }
        if (getRole() != null && getRole().equalsIgnoreCase("participant")) {
            reportEventError("Unauthorized to unlock Room",5115);
            return;
        } else if (!rooomLock) {
            reportEventError("You cannot unlock without lock room",5118);
            return;
        }
        lockedRoom(false);
    }
    /**
     * Sends true to lock and false to unlock; rooomLock is not changed here.
     */
    private void lockedRoom(boolean lockRoom){
        if (enxSignaling != null) {
            enxSignaling.lockRoom(lockRoom);
        }

    }


    /**
     * Refuses participants after the connection check; a null role passes. The ids go out as
     * {"all":false,"clientIds":[...]}.
     */
    public void dropUser(List<String> clientId) {

        if (!isConnected()) {
            reportEventError("Room is not connected",5086);
            return;
        }else if (getRole() != null) {
            if(getRole().equalsIgnoreCase("participant")) {
                reportEventError("Unauthorized to drop User",5116);
                return;
            }
        }


        try {
            // A null list is refused with code 1155, but an empty list is still sent with an empty
            // clientIds array.
            if(clientId == null){
                reportEventError("clients undefined",1155);
                return;
            }else {
                JSONObject stream = new JSONObject();
                stream.put("all", false);
                JSONArray jsonArray = new JSONArray();
                // Example: ["a","b"] produces {"all":false,"clientIds":["a","b"]}.
                for(int i=0; i<clientId.size();i++) {
                    jsonArray.put(clientId.get(i));
                }

                stream.put("clientIds",jsonArray);
                if (enxSignaling != null) {
                    enxSignaling.dropUser(stream);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Drops everyone in one request with "all" set to true; the same role rules as dropUser apply.
     */
    public void destroy( ) {
        if (!isConnected()) {
            reportEventError("Room is not connected",5086);
            return;
        }else if (getRole() != null) {
            if ( getRole().equalsIgnoreCase("participant")){
                reportEventError("Unauthorized to destroy room",5116);
                return;

            }
        }
        try {

                if (enxSignaling != null) {
                    JSONObject stream = new JSONObject();
                    stream.put("all", true);
                    // In org.json, putting null removes the key, so the payload sent is just
                    // {"all":true}.
                    stream.put("clientIds",null);
                    enxSignaling.dropUser(stream);
                }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * No connection check; a null or empty list is refused with 5126 before the role check, and a
     * non-moderator mRole gets 5003.
     */
    public void pinUsers(List<String> pinnedClientIds){
        try {
            if(pinnedClientIds!=null && pinnedClientIds.size()>0){
                if(mRole!=null && mRole.equalsIgnoreCase("moderator")){
                    if (enxSignaling != null) {
                        JSONObject pinusers = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        for(int i=0; i<pinnedClientIds.size();i++) {
                            jsonArray.put(pinnedClientIds.get(i));
                        }

                        // Example: ["x"] is sent as
                        // {"clientIds":["x"],"id":"update-pin-users","request":"add"} through the
                        // advanced-option channel.
                        pinusers.put("clientIds", jsonArray);
                        pinusers.put("id","update-pin-users");
                        pinusers.put("request","add");
                        enxSignaling.setAdvanceOption(pinusers);
                    }
                }else{
                    reportEventError("Unauthorised Access", 5003);
                }
            }else{
                reportEventError("ClientID Undefined", 5126);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }
    /**
     * Same checks and payload as pinUsers, except that "request" is "remove".
     */
    public void unpinUsers(List<String> pinnedClientIds) {
        try {
            if (pinnedClientIds != null && pinnedClientIds.size() > 0) {
                if (mRole != null && mRole.equalsIgnoreCase("moderator")) {
                    if (enxSignaling != null) {
                        JSONObject pinUsers = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < pinnedClientIds.size(); i++) {
                            jsonArray.put(pinnedClientIds.get(i));
                        }

                        pinUsers.put("clientIds", jsonArray);
                        pinUsers.put("id", "update-pin-users");
                        pinUsers.put("request", "remove");
                        enxSignaling.setAdvanceOption(pinUsers);
                    }
                } else {
                    reportEventError("Unauthorised Access", 5003);
                }
            } else {
                reportEventError("ClientID Undefined", 5126);
            }
        }catch (Exception e){
        e.printStackTrace();
        }


    }
}
