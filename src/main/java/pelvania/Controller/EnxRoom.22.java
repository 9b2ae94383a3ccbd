/*
 * Room controller that receives signaling events and watches each WebRTC peer connection through
 * an inner observer. The observer logs connection events and sends each local ICE candidate to the
 * server as a "signaling_message". It reports when a publish or subscribe has media, and starts a
 * reconnect when ICE fails. Callback results are written back to the room's fields, which the
 * inner class reads and changes directly.
 */
package pelvania.Controller;

import android.app.Activity;
import com.enablex.vad.EnxVoiceRecorder;

import io.socket.client.Ack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

/**
 * The inner observer reads and writes this class's fields directly, so publish and subscribe state
 * can change from WebRTC callback threads.
 */
public class EnxRoom implements EnxSignalingObserver {

    private JSONArray streams;
    private boolean isPublish;
    /**
     * Set to true by the observer when a connection reaches FAILED or DISCONNECTED.
     */
    private boolean subscribedDone = false;
    /**
     * Set only when a local stream is added while a room observer is registered.
     */
    private boolean publishDone = false;
    long start;

    private EnxUtilityManager mEnxUtilityManager = null;
    private EnxVoiceRecorder recorder;
    private EnxStream publishedStream;

    /**
     * Volatile so a change made on one thread is seen by WebRTC callback threads, which use it to
     * post work to the UI thread.
     */
    protected volatile Activity mActivity;
    private boolean isAdvancedOptions = false;
    /**
     * Latch so setLocalOptions runs at most once, on the first local stream added after advanced
     * options are requested.
     */
    private boolean isAdvanceOptionSetting = false;
    private EnxRoomObserver mEnxRoomObserver;
    private EnxSignaling enxSignaling;



    /**
     * One instance is bound to each peer connection; mSdpObserver supplies the stream, and mDesc
     * is the stream named in logs and given remote media.
     */
    private class MyPcObserver implements PeerConnection.Observer {

        private boolean isPublishing = true;
        private VCXSdpObserver mSdpObserver;
        private EnxStream mDesc;
        /**
         * Makes sure the first gathered candidate calls iceReady only once for this observer.
         */
        private boolean isStartCall = false;


        public MyPcObserver(final VCXSdpObserver sdpObserver, final EnxStream desc,
                            boolean isPublish, PeerConnection peerConnection) {
            mSdpObserver = sdpObserver;
            mDesc = desc;
            isPublishing = isPublish;
            this.peerConnection = peerConnection;
        }

        public VCXSdpObserver getSdpObserver() {
            return mSdpObserver;
        }

        PeerConnection peerConnection;

        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            mEnxUtilityManager.d(EnxConstant.LogId, "onSignalingChange: Stream "
                    + mDesc.getId() + ":" + newState);
        }

        // Fired when a stream has been removed from ICE connection
        @Override
        public void onRemoveStream(MediaStream stream) {
            mEnxUtilityManager.d(EnxConstant.LogId, "IceRemoveStream: Stream "
                    + mDesc.getId() + ":" + stream);
        }

        // Fired when ICE Gathering state changes
        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {

            mEnxUtilityManager.d(EnxConstant.LogId, "IceGatheringState: Stream "
                    + mDesc.getId() + ":" + newState);

            // iceReady can be reached here or from the first candidate in onIceCandidate,
            // whichever comes first.
            if (newState == PeerConnection.IceGatheringState.COMPLETE) {
                mSdpObserver.iceReady();
            }
        }

        // Fired when ICE state changes
        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            mEnxUtilityManager.d(EnxConstant.LogId, "IceConnectionState: Stream "
                    + mDesc.getId() + ":" + newState.toString());
            // Both FAILED and DISCONNECTED set subscribedDone, but only FAILED starts a reconnect
            // and sends an error log.
            if (newState == PeerConnection.IceConnectionState.FAILED
                    || newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                subscribedDone = true;
                if (newState == PeerConnection.IceConnectionState.FAILED) {
                    onReconnect("onIceConnectionChange", "Media connection failure");
                    reportErrorEventLogs("1145","event_ice_failed","IceConnectionState failed:","IceConnectionState: Stream "
                            + mDesc.getId() + ":" + newState.toString());
                }
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            mEnxUtilityManager.d(EnxConstant.LogId, "IceConnectionReceiving changed to: Stream "
                    + mDesc.getId() + ":" + receiving);
        }


        /* Fire for every new ICE candidate - should be sent to the remote peer */
        @Override
        public void onIceCandidate(final IceCandidate candidate) {

            try {
                // If the remote description is already set, the candidate is also added to the
                // stream's own connection; in every case it is then sent to the server.
                if (mSdpObserver.mStream.pc.getRemoteDescription() != null) {
                    mSdpObserver.mStream.pc.addIceCandidate(candidate);
                    mEnxUtilityManager.d(EnxConstant.LogId, "Storing IceCandidate: Stream "
                            + mDesc.getId() + ": " + candidate.toString());
                }
                mEnxUtilityManager.d(EnxConstant.LogId, "Sending Signaling_Message: Stream "
                        + mDesc.getId() + ": " + candidate.toString());


                // Message shape is {streamId, msg:{type:"candidate", candidate:{sdpMid,
                // sdpMLineIndex, candidate}}}. An empty id is sent as "", and any other id is
                // parsed as an integer. A non-numeric id throws, and the catch below then drops
                // the candidate.
                JSONObject stream = new JSONObject();
                if (mSdpObserver.mStream.getId().equalsIgnoreCase("")) {
                    stream.put("streamId", "");
                } else {
                    stream.put("streamId", Integer.parseInt(mSdpObserver.mStream.getId()));
                }
                JSONObject msg = new JSONObject();
                stream.put("msg", msg);
                msg.put("type", "candidate");
                JSONObject subMsg = new JSONObject();
                msg.put("candidate", subMsg);

                subMsg.put("sdpMid", candidate.sdpMid);
                subMsg.put("sdpMLineIndex", candidate.sdpMLineIndex);


                // The candidate's text form is rewritten so a leading media prefix becomes an SDP
                // attribute. For example, "audio:0:candidate:1 ..." becomes "a=candidate:1 ...".
                // Only "audio:0:" and "video:1:" are rewritten; other prefixes are sent unchanged.
                String atrribute = candidate.toString();

                if (atrribute.contains("audio:0:")) {
                    atrribute = atrribute.replace("audio:0:", "a=");
                } else if (candidate.toString().contains("video:1:")) {
                    atrribute = atrribute.replace("video:1:", "a=");
                }
                subMsg.put("candidate", atrribute);
                if (enxSignaling != null) {
                    // The acknowledgement callback is empty, so the server's reply to a candidate
                    // is ignored.
                    enxSignaling.sendSDPSocket("signaling_message", stream, new Ack() {
                        @Override
                        public void call(Object... args) {

                        }
                    }, "");
                }

                if (!isStartCall) {
                    isStartCall = true;
                    mSdpObserver.iceReady();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /* Fires when an ICE candidate is removed */
        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            mEnxUtilityManager.d(EnxConstant.LogId, "IceCandidateRemoved: Stream "
                    + mDesc.getId() + ": " + candidates.toString());

        }


        @Override
        public void onDataChannel(DataChannel newDC) {
            mEnxUtilityManager.d(EnxConstant.LogId, "DataChannel: Stream "
                    + mDesc.getId() + ": " + newDC);
        }


        /* Fired when new streams are added */
        @Override
        public void onAddStream(MediaStream stream) {
            // The local branch handles our own published stream: it starts the voice recorder and
            // marks the room as publishing.
            if (mSdpObserver.isLocal()) {
                if (mDesc != null) {
                    if (recorder != null) {
                        recorder.start();

                    }
                    isPublish = true;
                    if (mEnxRoomObserver != null) {
                        publishDone = true;
                        // The callback passes the publishedStream field, not the stream argument,
                        // and is skipped when no activity is attached.
                        if(mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mEnxRoomObserver.onPublishedStream(publishedStream);
                                }
                            });
                        }

                        if(isAdvancedOptions&& !isAdvanceOptionSetting){
                            isAdvanceOptionSetting = true;
                            setLocalOptions();
                        }
                    }
                }
            } else {
                // For a remote stream, the media is attached to mDesc before listeners are told it
                // is available.
                if (mDesc != null) {
                    mDesc.setMedia(stream);
                    mEnxUtilityManager.d(EnxConstant.LogId, "Subscriber added");
                    triggerMediaAvailable(mDesc);
                }
            }
        }

        @Override
        public void onRenegotiationNeeded() {
            mEnxUtilityManager.v(EnxConstant.LogId, "Renegotiation Needed");
        }

        /**
         * Tracks are not handled here, so remote media reaches the room only through onAddStream.
         */
        @Override
        public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {

        }
    }


    /**
     * States an outbound call can be in, from Initiated through Ringing and Connected, ending in
     * Failed or Disconnected.
     */
    public enum EnxOutBoundCallState {
        Initiated,
        Ringing,
        Connected,
        Failed,
        Disconnected
    }

}
