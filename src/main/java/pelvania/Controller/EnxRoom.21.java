/*
 * Bridges the signaling socket and WebRTC peer connections for a room. Breakout-room and
 * waiting-room events are handed to the registered observers on the Activity's UI thread. A nested
 * SDP observer, one per stream, moves each stream through these steps: ICE ready, create an offer,
 * cap its bandwidth and cache it, apply it as the local description, send it on the "publish" or
 * "subscribe" socket event, then handle the server acknowledgement. That acknowledgement either
 * registers the published stream under its server id and emits the offer, or counts subscribe
 * replies toward a 30-second readiness check. The mute flags, eventState, the local stream map,
 * the subscribe counters and the timer are shared between the room and every observer instance.
 */
package pelvania.Controller;

import android.app.Activity;

import io.socket.client.Ack;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Signaling callbacks arrive here. The fields below are read and written directly by the UI-thread
 * dispatchers and by every VCXSdpObserver instance.
 */
public class EnxRoom implements EnxSignalingObserver {
    /**
     * These three values are copied into the publish-failure and subscribe-failure log records
     * sent over the socket.
     */
    private String googLocalAddress = "";
    private String googRemoteAddress = "";
    private String externalIp = "";
    /**
     * subscribedCount counts every subscribe acknowledgement, successful or not. When it reaches
     * streams.length(), the delayed readiness check is scheduled, and that check compares
     * subscribedReady with the same length.
     */
    private int subscribedCount = 0;
    private int subscribedReady = 0;
    /**
     * Set true when all subscribe acknowledgements have arrived, on any set-description failure,
     * and when a camera publish is rejected.
     */
    private boolean subscribedDone = false;
    private EnxUtilityManager mEnxUtilityManager = null;

    /**
     * volatile, so a change made on one thread is seen by callback threads before they post. While
     * it is null, events are dropped rather than queued.
     */
    protected volatile Activity mActivity;
    /**
     * Holds marker keys such as "self_mute_audio" and "annotations", written when a mute is
     * replayed or a canvas-type publish is rejected.
     */
    protected JSONObject eventState;
    /**
     * Its length is the number of subscribe acknowledgements expected. It must be set before the
     * first subscribe acknowledgement arrives.
     */
    private JSONArray streams;
    /**
     * When null, no readiness check is scheduled. It is cancelled and cleared once every
     * subscription is ready, so no further tasks run on it.
     */
    private Timer subscribeReadyTimer;

    private EnxBreakoutRoomObserver mEnxBreakoutRoomObserver;

    /**
     * This triggers when user is disconnected from breakoutroom
     *
     * @param jsonObject returns json object having details about the user
     */
    private void triggerBreakoutRoomUserDisconnected(final JSONObject jsonObject) {
        // Without an Activity there is no UI thread to post to, so the event is silently lost.
        if (mActivity != null) {
            // Posted to the UI thread so observer implementations can touch views directly. The
            // JSON payload is passed on unchanged.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Checked when the runnable runs, not when it is posted, so an observer
                    // removed in between is not called.
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onUserDisconnectedFromBreakoutRoom(jsonObject);
                    }
                }
            });
        }
    }

    /**
     * This triggers when breakoutroom is destroyed
     *
     * @param jsonObject
     */
    private void triggerBreakoutRoomDestroyed(final JSONObject jsonObject) {
        // Same dispatch rules as the disconnect event: dropped without an Activity, and skipped if
        // the breakout observer is gone by the time the UI thread runs it.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxBreakoutRoomObserver != null) {
                        mEnxBreakoutRoomObserver.onDestroyedBreakoutRoom(jsonObject);
                    }
                }
            });
        }
    }

    /**
     * This will trigger event when waitingroom user is approved.
     *
     * @param jsonObject
     */
    private void triggerUserAllowed(final JSONObject jsonObject) {
        // Goes to the room observer, not the breakout observer, as the acknowledgement for
        // approving an awaited user.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onAckForApproveAwaitedUser(jsonObject);
                    }
                }
            });
        }
    }

    /**
     * This will trigger the event when denied by admin
     *
     * @param jsonObject
     */
    private void triggerUserDenied(final JSONObject jsonObject) {
        // Delivered to the room observer as the acknowledgement for denying an awaited user, with
        // the same Activity and observer checks.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onAckForDenyAwaitedUser(jsonObject);
                    }
                }
            });
        }
    }

    /**
     * This triggers when the user is in waitingroom for approval
     *
     * @param jsonObject
     */
    private void triggerUserAwaited(final JSONObject jsonObject) {
        // Raised on the room observer while a user waits for approval. It is lost if no Activity
        // is attached.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mEnxRoomObserver != null) {
                        mEnxRoomObserver.onUserAwaited(jsonObject);
                    }
                }
            });

        }
    }

    /**
     * Holds publish, annotation, canvas and screenshare streams keyed by the server-assigned id.
     * Entries are added only after a positive acknowledgement. The concurrent map lets other code
     * read it while acknowledgement callbacks insert.
     */
    private ConcurrentHashMap<String, EnxStream> mLocalStream = new ConcurrentHashMap<>();
    /**
     * Stores the bandwidth-capped local SDP keyed by the stream's id at offer time. For a stream
     * not yet acknowledged, that key can differ from the id the server assigns later.
     */
    private HashMap<String, SessionDescription> LocalSDPHashMap = new HashMap<String, SessionDescription>();
    /**
     * Media attached to the camera publish stream when its acknowledgement arrives, but only if
     * the stream has no media yet.
     */
    private MediaStream lMS;

    /**
     * Mute choices made before the publish acknowledgement. They are replayed once the server
     * accepts the publish, and mAudio gates the audio replay.
     */
    private boolean mAudioMuted;
    private boolean mVideoMuted;
    private boolean mAudio;
    private int mMaxVideoLayers;

    /**
     * Server id from the most recent successful camera publish acknowledgement.
     */
    private String localStreamID;

    /**
     * publishedStream takes the camera publish id. canvasStream takes the id from annotation,
     * canvas and screenshare acknowledgements alike.
     */
    private EnxStream publishedStream, canvasStream;
    private MediaStream canvasMediaStream;

    /**
     * Bandwidth cap passed as a string into modifySDP for every offer, and to updateBitRate after
     * a camera publish.
     */
    private int mServerMaxVideoBW;

    /**
     * Null-checked before every use, so acknowledgements that arrive without a signaling client
     * emit nothing.
     */
    private EnxSignaling enxSignaling;

    private EnxRoomObserver mEnxRoomObserver;


    /**
     * One instance per stream and direction. The same instance is the SdpObserver for both
     * createOffer and setLocalDescription, so its success and failure callbacks fire for both
     * steps.
     */
    private class VCXSdpObserver implements SdpObserver {
        final EnxStream mStream;
        SessionDescription mLocalSdp = null;
        /**
         * mIsPublish picks the offer format in sendLocalDescription. mSignalChannel picks which
         * acknowledgement branch runs.
         */
        boolean mIsPublish = false;
        String mSignalChannel = "subscribe";
        /**
         * Only an offer created after iceReady is kept in mLocalSdp. Without it, onSetSuccess
         * returns early and nothing is sent.
         */
        boolean mIceReady = false;

        /**
         * "publish", "annotation", "canvas" and "screenshare" (any case) mark a sending stream.
         * Anything else, such as "subscribe", is receiving. The raw value is kept for branching.
         */
        VCXSdpObserver(EnxStream stream, String isPublish) {
            mStream = stream;
            if (isPublish.equalsIgnoreCase("publish") || isPublish.equalsIgnoreCase("annotation") || isPublish.equalsIgnoreCase("canvas") || isPublish.equalsIgnoreCase("screenshare")) {
                mIsPublish = true;
            } else {
                mIsPublish = false;
            }
            mSignalChannel = isPublish;
        }

        /**
         * A missing stream counts as not local.
         */
        public boolean isLocal() {
            if (mStream == null) {
                return false;
            }
            return mStream.isLocal();
        }

        /**
         * The flag must be set before offering so that the resulting description is kept.
         */
        public void iceReady() {
            mIceReady = true;
            startConnecting();
        }

        /**
         * An offer is made only when the peer connection and its constraints exist and ICE is not
         * closed. Otherwise nothing happens and nothing retries here.
         */
        private void startConnecting() {
            if (mStream.pc != null) {
                if (mStream.sdpConstraints() != null) {
                    if (mStream.pc.iceConnectionState() != PeerConnection.IceConnectionState.CLOSED) {
                        mStream.pc.createOffer(this, mStream.sdpConstraints());
                    }
                }
            }
        }

        /**
         * The failure is only logged. No error event is raised, so the stream is left without an
         * offer.
         */
        @Override
        public void onCreateFailure(String msg) {
            mEnxUtilityManager.d(EnxConstant.LogId, "SdpObserver#onCreateFailure: " + msg);
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            // The first kept offer wins, and later creations are ignored, so repeated offers are
            // never sent twice.
            if (mLocalSdp != null) {
                return;
            }
            if (mIceReady) {
                mLocalSdp = sdp;
            }

            if (mStream.getId().equalsIgnoreCase("")) {
                int vsl = mMaxVideoLayers;
            }

            // mLocalSdp keeps the uncapped offer. The capped copy goes into the map and the peer
            // connection. The camera publish acknowledgement re-applies modifySDP, while the other
            // publish types send mLocalSdp as is.
            sdp = modifySDP(sdp, null, String.valueOf(mServerMaxVideoBW));
            LocalSDPHashMap.put(mStream.getId(), sdp);

            if (mStream.pc != null) {
                // The description is not applied once ICE has failed.
                if (mStream.pc.iceConnectionState() != PeerConnection.IceConnectionState.FAILED) {
                    mStream.pc.setLocalDescription(this, sdp);
                }
            }
        }

        @Override
        public void onSetFailure(String msg) {
            // Any set failure marks subscribedDone, whatever the channel.
            subscribedDone = true;
            // The local description is checked first. When both are present, only the local one is
            // reported, with its type and SDP text.
            if (mStream.pc != null && mStream.pc.getLocalDescription() != null) {
                reportErrorEventLogs("0000", "event_set_local_description",
                        "Failed to setting local description",
                        mStream.pc.getLocalDescription().type,
                        mStream.pc.getLocalDescription().description);
            } else if (mStream.pc != null && mStream.pc.getRemoteDescription() != null) {
                reportErrorEventLogs("0000", "event_set_remote_description",
                        "Failed to setting remote description",
                        mStream.pc.getRemoteDescription().type,
                        mStream.pc.getRemoteDescription().description);
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "#onSetSdpObserverFailure: " + mStream.getId() + ": " + msg);
        }

        @Override
        public void onSetSuccess() {
            if (mLocalSdp == null) {
                return;
            }
            // After the remote answer is applied, onSetSuccess fires again, but the remote
            // description is then non-null, so the offer is not resent.
            if (mStream.pc.getRemoteDescription() == null) {
                // We're still waiting for the remote description.
                mEnxUtilityManager.d(EnxConstant.LogId, "onSetSuccess for sending local description" + mStream.getId());
                sendLocalDescription();
            }
        }

        /**
         * Expects args[0] to be a JSONObject whose "result" of "0" means accepted, with the server
         * stream id under "id".
         */
        private Ack onAcknowledgeSDPPacket = new Ack() {
            @Override
            public void call(Object... args) {
                mEnxUtilityManager.d(EnxConstant.LogId, "SdpObserver#sendLocalDescription#sendSDPSocket#Acknowledge: " + args.toString());
                if (mSignalChannel.equalsIgnoreCase("publish")) {
                    try {
                        final JSONObject response = (JSONObject) args[0];
                        if (response.getString("result").equalsIgnoreCase("0")) {
                            // Replays a video mute chosen before the server accepted the stream.
                            if (mVideoMuted) {
                                if (enxSignaling != null) {
                                    enxSignaling.muteSelfVideo();
                                }
                            }
                            // Records the audio mute in eventState and calls muteAudio on the
                            // published stream, only when audio is in use and was muted.
                            if (mAudio) {
                                if (mAudioMuted) {
                                    eventState.put("self_mute_audio", "self_mute_audio");
                                    publishedStream.muteAudio(false);
                                }
                            }

                            // Both the published wrapper and this observer's stream take the
                            // server id, so mLocalStream lookups and later messages use it.
                            localStreamID = response.getString("id");

                            if (mIsPublish) {
                                publishedStream.setId(localStreamID);
                                mStream.setId(localStreamID);
                                if (lMS != null && mStream.getMedia() == null) {
                                    publishedStream.setMedia(lMS);
                                    mStream.setMedia(lMS);
                                }
                                mLocalStream.put(localStreamID, mStream);
                                JSONObject streamDescription = new JSONObject();
                                streamDescription.put("streamId", localStreamID);
                                JSONObject sdpDescription = new JSONObject();
                                sdpDescription.put("type", "offer");
                                // Example: the acknowledgement {result:"0", id:"123"} emits
                                // {streamId:"123", msg:{type:"offer", sdp:<capped SDP>}} as
                                // "signaling_message".
                                sdpDescription.put("sdp", modifySDP(mLocalSdp, null, String.valueOf(mServerMaxVideoBW)).description);
                                streamDescription.put("msg", sdpDescription);
                                mEnxUtilityManager.d(EnxConstant.LogId, "SdpObserver#sendLocalDescription#sendSDPSocket#Acknowledge: " + localStreamID);
                                if (enxSignaling != null) {
                                    enxSignaling.emitEvent("signaling_message", streamDescription, null);
                                }
                                // The bitrate cap is applied only after the offer has been
                                // emitted.
                                updateBitRate(mServerMaxVideoBW);
                            }
                        } else {
                            // On rejection, a failure record with codec and addresses is logged,
                            // and the server's "msg" is reported with code 5013 (empty text if
                            // absent).
                            subscribedDone = true;
                            if (enxSignaling != null) {
                                enxSignaling.socketEnxLogEmit(EnxLogParser.clientStreamPublishFailed(EnxRoom.this, sendNegotiatedCodec(), googRemoteAddress, googLocalAddress, externalIp));
                            }
                            reportEventError(response.optString("msg"), 5013);
                        }
                    } catch (Exception e) {
                        mEnxUtilityManager.d(EnxConstant.LogId, "SdpObserver#sendLocalDescription#sendSDPSocket#Acknowledge: " + e.getMessage());
                        e.printStackTrace();
                    }
                } else if (mSignalChannel.equalsIgnoreCase("annotation")) {   //annotation
                    try {
                        final JSONObject response = (JSONObject) args[0];
                        if (response.getString("result").equalsIgnoreCase("0")) {
                            String id = response.getString("id");
                            canvasStream.setId(id);
                            mStream.setId(id);

                            if (canvasMediaStream != null && mStream.getMedia() == null) {
                                canvasStream.setMedia(canvasMediaStream);
                                mStream.setMedia(canvasMediaStream);
                            }

                            mLocalStream.put(id, mStream);
                            JSONObject streamDescription = new JSONObject();
                            streamDescription.put("streamId", id);
                            JSONObject sdpDescription = new JSONObject();
                            sdpDescription.put("type", "offer");
                            sdpDescription.put("sdp", mLocalSdp.description);
                            streamDescription.put("msg", sdpDescription);
                            mEnxUtilityManager.d(EnxConstant.LogId, "SdpObserver#sendLocalDescription#sendSDPSocket#Acknowledge: " + localStreamID);
                            if (enxSignaling != null) {
                                enxSignaling.emitEvent("signaling_message", streamDescription, null);
                            }
                        } else {
                            eventState.put("annotations", "annotations");
                            reportEventError("Annotation Stream Publish Failed", 5109);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (mSignalChannel.equalsIgnoreCase("canvas")) {
                    try {
                        final JSONObject response = (JSONObject) args[0];
                        if (response.getString("result").equalsIgnoreCase("0")) {
                            String id = response.getString("id");
                            canvasStream.setId(id);
                            mStream.setId(id);

                            if (canvasMediaStream != null && mStream.getMedia() == null) {
                                canvasStream.setMedia(canvasMediaStream);
                                mStream.setMedia(canvasMediaStream);
                            }

                            mLocalStream.put(id, mStream);
                            JSONObject streamDescription = new JSONObject();
                            streamDescription.put("streamId", id);
                            JSONObject sdpDescription = new JSONObject();
                            sdpDescription.put("type", "offer");
                            sdpDescription.put("sdp", mLocalSdp.description);
                            streamDescription.put("msg", sdpDescription);
                            mEnxUtilityManager.d(EnxConstant.LogId, "SdpObserver#sendLocalDescription#sendSDPSocket#Acknowledge: " + localStreamID);
                            if (enxSignaling != null) {
                                enxSignaling.emitEvent("signaling_message", streamDescription, null);
                            }
                        } else {
                            eventState.put("annotations", "annotations");
                            reportEventError("canvas Stream Publish Failed", 5110);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (mSignalChannel.equalsIgnoreCase("screenshare")) {
                    try {
                        final JSONObject response = (JSONObject) args[0];
                        if (response.getString("result").equalsIgnoreCase("0")) {
                            String id = response.getString("id");
                            canvasStream.setId(id);
                            mStream.setId(id);

                            if (canvasMediaStream != null && mStream.getMedia() == null) {
                                canvasStream.setMedia(canvasMediaStream);
                                mStream.setMedia(canvasMediaStream);
                            }

                            mLocalStream.put(id, mStream);
                            JSONObject streamDescription = new JSONObject();
                            streamDescription.put("streamId", id);
                            JSONObject sdpDescription = new JSONObject();
                            sdpDescription.put("type", "offer");
                            sdpDescription.put("sdp", mLocalSdp.description);
                            streamDescription.put("msg", sdpDescription);
                            mEnxUtilityManager.d(EnxConstant.LogId, "SdpObserver#sendLocalDescription#sendSDPSocket#Acknowledge: " + localStreamID);
                            if (enxSignaling != null) {
                                enxSignaling.emitEvent("signaling_message", streamDescription, null);
                            }
                        } else {
                            eventState.put("annotations", "annotations");
                            reportEventError("screenshare Stream Publish Failed", 5110);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Counted before the result is checked, so failed acknowledgements still
                    // complete the count.
                    subscribedCount++;
                    // Example: with 3 streams, the third acknowledgement schedules a check 30,000
                    // ms later. If subscribedReady is not 3 then, subscribeFailed runs for the
                    // stream whose acknowledgement completed the count.
                    if (subscribedCount == streams.length()) {
                        subscribedDone = true;
                        if (subscribeReadyTimer != null) {
                            subscribeReadyTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (subscribedReady == streams.length()) {
                                        if (subscribeReadyTimer != null) {
                                            subscribeReadyTimer.cancel();
                                            subscribeReadyTimer = null;
                                        }

                                    } else {
                                        subscribeFailed();
                                    }
                                }
                            }, 1000 * 30);
                        }
                    }
                    // An empty or null acknowledgement counts as a failure.
                    if (args.length <= 0 || args[0] == null) {
                        subscribeFailed();
                    } else {
                        try {
                            JSONObject json = (JSONObject) args[0];
                            if (json.getString("result").equalsIgnoreCase("0")) {
                                mEnxUtilityManager.d(EnxConstant.LogId, "Stream " + mStream.getId() + " subscribe acknowledged");
                            } else {
                                subscribeFailed();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        /**
         * Reports one failure three ways: a socket log record, an app error event with code 5014,
         * and an error event log carrying the stream id.
         */
        private void subscribeFailed() {
            if (enxSignaling != null) {
                enxSignaling.socketEnxLogEmit(EnxLogParser.clientStreamSusbscribeFailed(EnxRoom.this, sendNegotiatedCodec(), mStream.getId(), googRemoteAddress, googLocalAddress, externalIp));
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "Stream " + mStream.getId() + " subscribed failed");
            reportEventError("Stream Subscribe Failed", 5014);
            reportErrorEventLogs("5014", "event_stream_subscribe_failed", "subscribe failed Stream id = " + mStream.getId());
        }

        /**
         * Called from onSetSuccess once the kept offer is applied. If toJsonOffer returns null,
         * nothing is sent and no acknowledgement follows.
         */
        void sendLocalDescription() {
            JSONObject msg = null;
            if (mIsPublish) {
                msg = mStream.toJsonOffer("media_engine");
            } else {
                msg = mStream.toJsonOffer(null);
            }
            if (msg == null) {
                return;
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "SdpObserver#sendLocalDescription; to: " + mSignalChannel + "; msg: " + msg.toString());
            if (enxSignaling != null) {
                // All four sending channels go out on the "publish" socket event. The shared
                // acknowledgement still tells them apart by mSignalChannel.
                if (mSignalChannel.equalsIgnoreCase("publish") || mSignalChannel.equalsIgnoreCase("annotation")
                        || mSignalChannel.equalsIgnoreCase("canvas") || mSignalChannel.equalsIgnoreCase("screenshare")) {
                    enxSignaling.sendSDPSocket("publish", msg, onAcknowledgeSDPPacket, "");
                } else {
                    enxSignaling.sendSDPSocket("subscribe", msg, onAcknowledgeSDPPacket, "");
                }
            }
        }
    }
}
