/*
 * Holds one participant's view of a real-time media room: it keeps maps of remote and locally
 * published streams, the user list, the active-talker data and a connection state string.
 * Audio-focus handlers switch the first audio track of the published stream and every remote
 * stream on or off. Disconnection removes every remote stream, unpublishes local ones, closes
 * signaling and destroys the room objects. SDP text is rewritten for bandwidth caps, codec
 * switching, simulcast layers and codec ordering, and active-talker JSON is merged into the stored
 * remote streams before the list is handed on. Video mute requests run in order on a single
 * background thread.
 */
package pelvania.Controller;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;

/**
 * Enablex room object
 * Room object are created to notify about any event received from Enablex room
 * Room object can be joined after room connection is done successfully.
 */

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class EnxRoom implements EnxSignalingObserver {

    // Signaling link to the room; doDisconnect checks it for null before closing it, so a room
    // that never connected can still be torn down.
    private EnxSignaling enxSignaling;
    private EnxRtc enxRtc;
    // Client ids of raised and approved hands; parseMetaData empties it before each refill, so it
    // only mirrors the latest metadata.
    List<String> clientList = new ArrayList<>();

    // Last known self-mute state; its "self_mute_audio" key decides whether audio-focus changes
    // may touch the local microphone track.
    protected JSONObject eventState;

    // Video payload types that the codec switch in modifySDP removes from the m=video line; while
    // the needed one is null the SDP is returned unchanged.
    private String defaultPayload,changedPayload;

    // Number of simulcast layers; modifySDP adds layers only when it is above 1, and builds SSRC
    // groups only for 2 or 3.
    private int mMaxVideoLayers;
    // Participant records; parseActiveTalkerList reads each "clientId" and "audioMuted" from it,
    // so it must be set before active-talker data is parsed.
    private JSONArray userList;
    // Stream published by the local peer; the audio-focus and video-mute paths act on its first
    // audio or video track.
    private EnxStream publishedStream;
    private EnxBreakoutRoom enxBreakoutRoom;

    /**
     * Single thread executor for asynchronous track operations
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Map of stores all remote streams available in room
     */
    private ConcurrentHashMap<String, EnxStream> mRemoteStream = new ConcurrentHashMap<>();

    /**
     * Map of stores streams published by local peer
     */
    private ConcurrentHashMap<String, EnxStream> mLocalStream = new ConcurrentHashMap<>();

    // Stores the owning EnxRtc instance; it is only kept here and not read in the code shown.
    protected void setRtcObject(EnxRtc enxRtc){
        this.enxRtc = enxRtc;
    }

    // Keeps the breakout-room object for later breakout operations.
    protected void setBreakoutRoom(EnxBreakoutRoom enxBreakoutRoom){this.enxBreakoutRoom = enxBreakoutRoom;}

    // Returns true for "audio" or "audioOnly" in any letter case, for example "AUDIOONLY", and
    // false for everything else, including "video".
    private boolean getAudioOnly(String mediaType){
        // A null mediaType throws NullPointerException on the first equalsIgnoreCase call.
        boolean isAudioOnly = false;
        if (mediaType.equalsIgnoreCase("audio")){
            isAudioOnly =  true;
        } else if (mediaType.equalsIgnoreCase("audioOnly")){
            isAudioOnly = true;
        }
        return isAudioOnly;
    }

    // Called when audio focus is lost: it silences the local microphone track and every remote
    // audio track, and only if a published stream with at least one audio track exists.
    protected void disableAudio() {
        mEnxUtilityManager.d(EnxConstant.LogId,"disableAudio from onAudioFocusChange");
        if(publishedStream != null)
            if (publishedStream.getMedia() != null && publishedStream.getMedia().audioTracks.size()>0) {
                try{
                // When eventState is null the local track is left as it is, but the remote tracks
                // below are still disabled.
                if (eventState!=null)
                {
                    // With a stored mute state the local track is turned off only if the user is
                    // currently unmuted, so a user who muted themselves stays that way.
                    if (eventState.has("self_mute_audio")){
                        if(eventState.getString("self_mute_audio").equalsIgnoreCase("self_unmute_audio") ||
                                eventState.getString("self_mute_audio").equalsIgnoreCase("self_unmuted_audio")){
                            publishedStream.getMedia().audioTracks.get(0).setEnabled(false);
                        }
                    }else{

                            // With no mute state recorded, the local track is turned off without
                            // further checks.
                            publishedStream.getMedia().audioTracks.get(0).setEnabled(false);
                    }
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each remote stream is checked for media and at least one audio track before its
                // first track is disabled; streams without audio are skipped.
                for (Map.Entry<String, EnxStream> entry : mRemoteStream.entrySet()) {
                    EnxStream value = entry.getValue();
                    if (value.getMedia() != null && value.getMedia().audioTracks != null
                            && value.getMedia().audioTracks.size()>0) {
                        value.getMedia().audioTracks.get(0).setEnabled(false);
                    }
                }
            }
    }

    // Reverse of disableAudio, called when audio focus returns, with the same checks and the same
    // order.
    protected void enableAudio() {
        mEnxUtilityManager.d(EnxConstant.LogId,"enableAudio from onAudioFocusChange");
        if(publishedStream != null)
            if (publishedStream.getMedia() != null && publishedStream.getMedia().audioTracks.size()>0) {
                try {
                if (eventState!=null)
                {
                    // The local microphone is switched back on only when the stored state says
                    // unmuted, so a self-mute set while focus was lost is kept.
                    if (eventState.has("self_mute_audio")){
                        if(eventState.getString("self_mute_audio").equalsIgnoreCase("self_unmute_audio") ||
                                eventState.getString("self_mute_audio").equalsIgnoreCase("self_unmuted_audio")){
                            publishedStream.getMedia().audioTracks.get(0).setEnabled(true);
                        }
                    }else{

                        publishedStream.getMedia().audioTracks.get(0).setEnabled(true);
                    }
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Every remote stream that has an audio track gets its first track enabled again,
                // no matter what eventState holds.
                for (Map.Entry<String, EnxStream> entry : mRemoteStream.entrySet()) {
                    EnxStream value = entry.getValue();
                    if (value.getMedia() != null && value.getMedia().audioTracks != null
                            && value.getMedia().audioTracks.size()>0) {
                        value.getMedia().audioTracks.get(0).setEnabled(true);
                    }
                }
            }
    }


    // Hands the stream to its own onClosing step; nothing is taken out of either stream map here.
    private void removeStream(EnxStream enxStream) {
        enxStream.onClosing();
    }

    // Returns a camera capturer built through the Camera1 enumerator, or null when no camera could
    // be opened, because the exception from createCameraCapturer is caught and logged here.
    private VideoCapturer getVideoCapturer() {
        // Create video capturer using native Camera1 API.
        VideoCapturer videoCapturer=null;
        try {
            // The false argument is passed to the Camera1Enumerator constructor, which selects the
            // texture-capture option.
            videoCapturer = createCameraCapturer(new Camera1Enumerator(false));
            mEnxUtilityManager.d(EnxConstant.LogId,"Creating capturer using camera1 API.");
        } catch (Exception e) {

            mEnxUtilityManager.d(EnxConstant.LogId,"Creating capturer using camera1 API." + e.getMessage());

            e.printStackTrace();
        }

        return videoCapturer;
    }

    // Tries every front-facing camera first and then every other camera, and returns the first
    // capturer that is not null. With one back camera and no front camera, the first loop skips it
    // and the second loop returns it.
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();
        mEnxUtilityManager.d(EnxConstant.LogId,"Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                mEnxUtilityManager.d(EnxConstant.LogId,"Creating front facing camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        mEnxUtilityManager.d(EnxConstant.LogId,"Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                mEnxUtilityManager.d(EnxConstant.LogId,"Creating other camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        // Reached when no device produced a capturer, including when the device list is empty;
        // getVideoCapturer turns this into a null result.
        throw new RuntimeException("Failed to open capturer");
    }


    // Tears the room down in a fixed order: state to disconnecting, remove-events for every remote
    // stream, clear the remote map, unpublish when local streams exist, close signaling, destroy
    // objects, then state to disconnected.
    private void doDisconnect(final int eventType) {
        mState =  "kDisconnecting";
        // The key set is live on the concurrent map, so streams added during the loop may or may
        // not be visited; the loop never throws ConcurrentModificationException.
        Set set = mRemoteStream.keySet();
        mEnxUtilityManager.d(EnxConstant.LogId, "keyset size : "+set.size());
        for (Object name : set) {
            // The removal event for each remote stream is fired before the map is cleared, so
            // listeners still get the stream object and its id.
            triggerStreamRemoved(mRemoteStream.get(name),(String)name);
        }
        if(mRemoteStream != null && mRemoteStream.size() > 0){
            mRemoteStream.clear();
        }
        mEnxUtilityManager.d(EnxConstant.LogId, "remoteStream cleared : "+mRemoteStream.size()+" mLocalStream size "+mLocalStream.size());
        if (mLocalStream.size() > 0) {
            // Local streams are unpublished before signaling is closed, so the unpublish can still
            // be sent over the link.
            unpublish();
            if (enxSignaling!=null){
                enxSignaling.disconnect();
            }
            destroyAllObject(eventType);
            mState = "kDisconnected";
        }else{
            if (enxSignaling!=null){
                enxSignaling.disconnect();
            }
            // In this branch the state becomes kDisconnected before destroyAllObject runs; in the
            // branch above it changes only afterwards.
            mState = "kDisconnected";
            destroyAllObject(eventType);
        }

    }


    /**
     * Rewrites the SDP. Without a payload type the third argument is the video bandwidth
     * limit; otherwise it selects a codec switch or the simulcast layers.
     */
    private SessionDescription modifySDP(SessionDescription sdp, String newPayloadType, String changeType) {
        // Layer count is read once here; for simulcast only 2 and 3 add SSRC groups.
        int numLayer = mMaxVideoLayers;
        StringBuffer sdpBuilder = new StringBuffer();

        // Bandwidth mode: a "b=AS:<changeType>" line is added after every m=video line. For
        // example, "m=video 9 UDP/TLS/RTP/SAVPF 96" with changeType "500" is followed by
        // "b=AS:500".
        if (newPayloadType == null) {

            List<Integer> indexToRemove = new ArrayList<>();
            String[] sdpLineArr = sdp.description.split("\r\n");
            for (int i = 0; i < sdpLineArr.length; i++) {
                if (sdpLineArr[i].startsWith("m=video")) {
                    sdpBuilder.append(sdpLineArr[i]).append("\r\n");

                    sdpBuilder.append("b=AS:" + changeType).append("\r\n");

                } else {
                    indexToRemove.add(i);
                    sdpBuilder.append(sdpLineArr[i]).append("\r\n");
                }
            }
            // Every line gets CRLF, including the last, so the result always ends with a line
            // break.
            return new SessionDescription(sdp.type, sdpBuilder.toString());
        }

        if (changeType.equalsIgnoreCase("switchMediaCodec")) {

                // "default" removes changedPayload to return to the default codec; any other value
                // removes defaultPayload instead.
                if(newPayloadType.equalsIgnoreCase("default")){
                    if(changedPayload == null ){
                        return sdp;
                    }
                    List<Integer> indexToRemove = new ArrayList<>();
                    String[] sdpLineArr = sdp.description.split("\r\n");
                    for (int i = 0; i < sdpLineArr.length; i++) {
                        if (sdpLineArr[i].startsWith("m=video")) {
                            indexToRemove.add(i);
                            if (sdpLineArr[i].contains(changedPayload)) {
                                // The payload number is removed by plain text replacement on the
                                // m= line, and the double space left behind is reduced to one. For
                                // example, "m=video 9 RTP/SAVPF 96 98 100" without 98 becomes
                                // "m=video 9 RTP/SAVPF 96 100".
                                sdpLineArr[i] = sdpLineArr[i].replace(changedPayload, "");
                            }
                            if(sdpLineArr[i].contains("  ")){
                                sdpLineArr[i] = sdpLineArr[i].replace("  "," ");
                            }

                            sdpBuilder.append(sdpLineArr[i]).append("\r\n");

                        } else if (sdpLineArr[i].startsWith("a=rtpmap:" + changedPayload)
                                || sdpLineArr[i].startsWith("a=fmtp:" + changedPayload) ||
                                sdpLineArr[i].startsWith("a=rtcp-fb:" + changedPayload)) {
                            // attribute lines of the dropped payload are left out

                        } else {
                            indexToRemove.add(i);
                            sdpBuilder.append(sdpLineArr[i]).append("\r\n");
                        }
                    }

                }else{
                    // Nothing is rewritten until defaultPayload has been set.
                    if(defaultPayload == null ){
                        return sdp;
                    }
                    List<Integer> indexToRemove = new ArrayList<>();
                    String[] sdpLineArr = sdp.description.split("\r\n");
                    // Same filter as the branch above, except that a=fmtp lines of defaultPayload
                    // are kept; only its rtpmap and rtcp-fb lines are dropped.
                    for (int i = 0; i < sdpLineArr.length; i++) {
                        if (sdpLineArr[i].startsWith("m=video")) {
                            indexToRemove.add(i);
                            if (sdpLineArr[i].contains(defaultPayload)) {
                                sdpLineArr[i] = sdpLineArr[i].replace(defaultPayload, "");
                            }
                            if(sdpLineArr[i].contains("  ")){
                                sdpLineArr[i] = sdpLineArr[i].replace("  "," ");
                            }

                            sdpBuilder.append(sdpLineArr[i]).append("\r\n");

                        } else if (sdpLineArr[i].startsWith("a=rtpmap:" + defaultPayload)
                                || sdpLineArr[i].startsWith("a=rtcp-fb:" + defaultPayload)) {
                            // attribute lines of the dropped payload are left out

                        } else {
                            indexToRemove.add(i);
                            sdpBuilder.append(sdpLineArr[i]).append("\r\n");
                        }
                    }

                }

        } else if (changeType.equalsIgnoreCase("simulcast") && numLayer > 1) {
                    new ArrayList<Integer>();
                    String[] sdpLineArr = sdp.description.split("\r\n");
                    long simLayer0 = 0;
                    long simLayer1 = 0;
                    long baseSSRC = 0;

                    long fidBase1 = 0;
                    long fidLayer1 = 0;
                    int simLineIndex = 0;

                    for (int i = 0; i < sdpLineArr.length; i++) {
                        // The FID line gives the base SSRC and its retransmission SSRC. Example
                        // with "a=ssrc-group:FID 111 222" and 3 layers: SIM is "111 1111 2111" and
                        // the added FID groups are "1111 1222" and "2111 2222".
                        if (sdpLineArr[i].startsWith("a=ssrc-group:FID")) {
                            String[] ssrc = sdpLineArr[i].split(" ");
                            if (ssrc.length > 1) {
                                String refreshOnPCodec = ssrc[1];
                                String refreshOnSCodec = ssrc[2];

                                fidBase1 = Long.parseLong(refreshOnPCodec);
                                fidLayer1 = Long.parseLong(refreshOnSCodec);
                                baseSSRC = Long.parseLong(refreshOnPCodec);

                                if (numLayer == 2) {
                                    simLayer0 = baseSSRC + 1000;

                                    // The SIM group is written just before the FID line it comes
                                    // from, and the added FID groups just after it.
                                    sdpBuilder.append("a=ssrc-group:SIM " + baseSSRC + " " + simLayer0);
                                    sdpBuilder.append("\r\n");
                                } else if (numLayer == 3) {
                                    simLayer0 = baseSSRC + 1000;
                                    simLayer1 = simLayer0 + 1000;
                                    sdpBuilder.append("a=ssrc-group:SIM " + baseSSRC + " " + simLayer0 + " " + simLayer1);
                                    sdpBuilder.append("\r\n");
                                }
                            }

                            sdpBuilder.append(sdpLineArr[i]);
                            sdpBuilder.append("\r\n");

                            long fidLayerNext = fidLayer1;
                            long fidBaseNext = fidBase1;
                            for (int j = 0; j < (numLayer - 1); j++) {

                                fidBaseNext += 1000;
                                fidLayerNext += 1000;
                                sdpBuilder.append("a=ssrc-group:FID " + fidBaseNext + " " + fidLayerNext);
                                sdpBuilder.append("\r\n");
                            }
                            // Remembers where the FID line was, because the per-layer ssrc
                            // attribute lines are copied from the lines that follow it.
                            simLineIndex = i;
                        } else {
                            sdpBuilder.append(sdpLineArr[i]);
                            sdpBuilder.append("\r\n");
                        }
                    }
                    // For each added layer, two SSRCs get their own ssrc lines: the SIM layer
                    // value (k 0) and its retransmission value (k 1), 1222 and 2222 in the example
                    // above.
                    if (numLayer > 1) {
                        for (int i = 0; i < numLayer - 1; i++) {
                            for (int k = 0; k < 2; k++) {
                                long newSSRCValue = 0;
                                if (i == 0) {

                                    if (k == 0) {
                                        newSSRCValue = simLayer0;

                                    } else {
                                        newSSRCValue = fidLayer1 + 1000;

                                    }
                                } else if (i == 1) {

                                    if (k == 0) {
                                        newSSRCValue = simLayer1;
                                    } else {
                                        newSSRCValue = (fidLayer1 + 1000) + 1000;
                                    }
                                }
                                // Copies the four lines after the FID line with the base SSRC text
                                // replaced, so the FID line must be followed by at least four
                                // lines; these copies go at the end of the SDP.
                                for (int j = 0; j < 4; j++) {
                                    if (j == 0) {

                                        sdpBuilder.append(sdpLineArr[simLineIndex + 1].replace(String.valueOf(baseSSRC), String.valueOf(newSSRCValue)));
                                        sdpBuilder.append("\r\n");
                                    } else if (j == 1) {

                                        sdpBuilder.append(sdpLineArr[simLineIndex + 2].replace(String.valueOf(baseSSRC), String.valueOf(newSSRCValue)));
                                        sdpBuilder.append("\r\n");
                                    } else if (j == 2) {

                                        sdpBuilder.append(sdpLineArr[simLineIndex + 3].replace(String.valueOf(baseSSRC), String.valueOf(newSSRCValue)));
                                        sdpBuilder.append("\r\n");

                                    } else if (j == 3) {

                                        sdpBuilder.append(sdpLineArr[simLineIndex + 4].replace(String.valueOf(baseSSRC), String.valueOf(newSSRCValue)));
                                        sdpBuilder.append("\r\n");
                                    }
                                }
                            }
                        }
                    }
        }
        return new SessionDescription(sdp.type, sdpBuilder.toString());
    }

    /**
     * Logging utility
     */
    private EnxUtilityManager mEnxUtilityManager = null;
    // Last active-talker payload; parseActiveTalkerList does nothing while it is null.
    private JSONObject activeTalkerJsonObject;

    // Volatile, so a state change made on one thread is seen by reads on other threads.
    private volatile String mState = "kUninitialized";
    // Client id to floor-request status; parseMetaData marks every approved hand as
    // "grantedfloorrequest" in it.
    private HashMap<String, String> storedProcessFloorRequest;

    // Rebuilds clientList from the raised hands and then the approved hands, records the approved
    // ones as granted, takes "result" and "iceServers" out of the object and returns that same
    // object after logging it.
    private JSONObject parseMetaData(JSONObject result) {
        try {
            clientList.removeAll(clientList);
            // A missing "raisedHands" or "approvedHands" array throws and is caught below, leaving
            // the list cleared or only partly filled.
            JSONArray arrayList = result.getJSONArray("raisedHands");
            if(arrayList.length() > 0){
                for(int i=0 ; i< arrayList.length(); i++){
                    JSONObject jsonObject = arrayList.getJSONObject(i);
                    String clientId = jsonObject.getString("clientId");
                    clientList.add(clientId);
                }
            }
            JSONArray approvedHands = result.getJSONArray("approvedHands");
            if(approvedHands.length() > 0){
                for(int i =0 ; i< approvedHands.length(); i++){
                    JSONObject jsonObject = approvedHands.getJSONObject(i);
                    String clientId = jsonObject.getString("clientId");
                    clientList.add(clientId);
                    storedProcessFloorRequest.put(jsonObject.getString("clientId"),"grantedfloorrequest");
                }
            }

            // The object is changed in place, so the caller's JSON also loses these keys.
            if(result.has("result")){
                result.remove("result");
            }
            if(result.has("iceServers")){
                result.remove("iceServers");
            }

            mEnxUtilityManager.d(EnxConstant.LogId,"Room MetaData: "+result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // Merges each active-talker entry into the remote stream that has the same streamId, then
    // passes the finished list to triggerActiveTalkerList.
    private void parseActiveTalkerList() {

        if (activeTalkerJsonObject == null) {
            return;
        }

        try {
            List<EnxStream> arrActiveTalker = new java.util.ArrayList<>();

            JSONArray activeListArray = activeTalkerJsonObject.getJSONArray("activeList");
            for (int i = 0; i < activeListArray.length(); i++) {
                JSONObject activeObject = activeListArray.getJSONObject(i);
                String mediaType = activeObject.getString("mediatype");

                String streamId = activeObject.getString("streamId");
                EnxStream enxStream = mRemoteStream.get(streamId);

                // A streamId that is not in mRemoteStream ends the whole method, so no
                // active-talker list is sent for this update.
                if (enxStream == null) {
                    return;
                }
                enxStream.setPinned(activeObject.getBoolean("pinned"));

                String clientID = activeObject.getString("clientId");

                // The stream's mAudioActive is set to that participant's "audioMuted" value; when
                // several entries share the client id, the last one wins.
                for (int ii = 0; ii < userList.length(); ii++) {
                    JSONObject obj = userList.getJSONObject(ii);
                    if (obj.getString("clientId").equalsIgnoreCase(clientID)){
                        enxStream.mAudioActive = obj.getBoolean("audioMuted");
                    }
                }
                enxStream.mClientId = clientID;
                enxStream.setMediaType(mediaType);
                enxStream.setAudioOnlyStream(getAudioOnly(mediaType));
                String name = activeObject.getString("name");

                String mutedBy = activeObject.getString("reason");
                // "bw" becomes the low-bandwidth message, an empty reason stays empty, and any
                // other value x becomes "Video muted by x".
                if(mutedBy.equalsIgnoreCase("bw")){
                    mutedBy = "Video muted due to low bandwidth";
                }else{
                    if(mutedBy.equalsIgnoreCase("")){
                        mutedBy = "";
                    }else{
                        mutedBy = "Video muted by "+mutedBy;
                    }

                }
                // optString gives an empty string when the key is missing, whereas the getString
                // reads above throw.
                String videoaspectratio = activeObject.optString("videoaspectratio");

                enxStream.getAttributes().put("name",name);
                enxStream.setName(name);
                enxStream.setReasonForMuteVideo(mutedBy);
                enxStream.setVideoAspectRatio(videoaspectratio);

                // The stream counts as video-active exactly when the entry is not flagged
                // "videomuted".
                enxStream.mVideoActive = !activeObject.getBoolean("videomuted");

                arrActiveTalker.add(enxStream);
            }

            triggerActiveTalkerList(arrActiveTalker);
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    // Action true turns the first published video track off and false turns it back on. The work
    // is queued on the single-thread executor, so requests take effect in the order they were
    // made.
    private void requestToMuteVideo(final boolean action) {
        if (!action) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A missing published stream or an empty track list throws inside the
                        // task; the error is logged and the track keeps its state.
                        if (publishedStream.getMedia() != null) {
                            publishedStream.getMedia().videoTracks.get(0).setEnabled(true);
                        }
                    } catch (Exception e) {
                        mEnxUtilityManager.d(EnxConstant.LogId,"MuteUnMuteVideo: " + e);
                    }
                }
            });
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (publishedStream.getMedia() != null) {
                            publishedStream.getMedia().videoTracks.get(0).setEnabled(false);
                        }
                    } catch (Exception e) {
                        mEnxUtilityManager.d(EnxConstant.LogId,"MuteUnMuteVideo: " + e);
                    }
                }
            });

        }
    }

    // Moves the payload types whose rtpmap line names the given codec to the front of the audio or
    // video m= line, and returns the original text when the m= line, a matching payload or a valid
    // m= line is missing.
    private static String preferCodec(String sdp, String codec, boolean isAudio) {
        final String[] lines = sdp.split("\r\n");
        final int mLineIndex = findMediaDescriptionLine(isAudio, lines);
        if (mLineIndex == -1) {
            return sdp;
        }
        final List<String> codecPayloadTypes = new ArrayList<>();
        // Group 1 captures the payload number, for example 96 from "a=rtpmap:96 VP8/90000".
        final Pattern codecPattern = Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$");
        for (int i = 0; i < lines.length; ++i) {
            final Matcher codecMatcher = codecPattern.matcher(lines[i]);
            // A payload number is kept only if its captured group also contains "H264"; the list
            // stays empty otherwise and the SDP comes back unchanged.
            if (codecMatcher.matches() && codecMatcher.group(1).trim().contains("H264")) {
                codecPayloadTypes.add(codecMatcher.group(1));
            }
        }
        if (codecPayloadTypes.isEmpty()) {
            return sdp;
        }
        final String newMLine = movePayloadTypesToFront(codecPayloadTypes, lines[mLineIndex]);
        if (newMLine == null) {
            return sdp;
        }

        lines[mLineIndex] = newMLine;
        // Lines are joined again with CRLF, including a trailing one.
        return joinString(Arrays.asList(lines), "\r\n", true);
    }

    // Keeps the first three fields of the m= line, then the preferred payloads, then the remaining
    // ones in their old order. Example: "m=video 9 UDP/TLS/RTP/SAVPF 96 97 98" with preferred [98]
    // becomes "m=video 9 UDP/TLS/RTP/SAVPF 98 96 97".
    private static String movePayloadTypesToFront(final List<String> preferedPayloadTypes, final String mLine) {
        // rfc4566
        // m=<media> <port> <proto> <fmt> ...
        final List<String> origLineParts = Arrays.asList(mLine.split(" "));
        // A line with no format fields cannot be reordered; null tells preferCodec to keep the SDP
        // as it is.
        if (origLineParts.size() <= 3) {
            return null;
        }
        final List<String> header = origLineParts.subList(0, 3);
        final List<String> unpreferredPayloadTypes =
                new ArrayList<>(origLineParts.subList(3, origLineParts.size()));
        // Preferred types are taken out of the rest so none appears twice in the new line.
        unpreferredPayloadTypes.removeAll(preferedPayloadTypes);
        // move preferred payload types to front
        final List<String> newLineParts = new ArrayList<>();
        newLineParts.addAll(header);
        newLineParts.addAll(preferedPayloadTypes);
        newLineParts.addAll(unpreferredPayloadTypes);
        return joinString(newLineParts, " ", false);
    }

    // Returns the index of the first "m=audio " or "m=video " line, or -1 when none exists; the
    // trailing space keeps other media words from matching.
    private static int findMediaDescriptionLine(final boolean isAudio, final String[] sdpLines) {
        final String mediaDescription = isAudio ? "m=audio " : "m=video ";
        for (int i = 0; i < sdpLines.length; ++i) {
            if (sdpLines[i].startsWith(mediaDescription)) {
                return i;
            }
        }
        return -1;
    }

    // Joins the items with the delimiter and, if asked, adds one more at the end.
    private static String joinString(final Iterable<? extends CharSequence> s, final String delimiter,
                                     final boolean delimiterAtEnd) {
        final Iterator<? extends CharSequence> iter = s.iterator();
        // An empty input gives an empty string even when delimiterAtEnd is true.
        if (!iter.hasNext()) {
            return "";
        }
        final StringBuilder builder = new StringBuilder(iter.next());
        while (iter.hasNext()) {
            builder.append(delimiter).append(iter.next());
        }
        if (delimiterAtEnd) {
            builder.append(delimiter);
        }
        return builder.toString();
    }
}
