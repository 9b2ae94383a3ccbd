/*
 * Opens and runs a Socket.IO connection to a room's signaling server, using a Base64 JSON token to
 * pick the host, an optional gateway and the room mode, then registering listeners for server
 * events before connecting. Incoming events and acknowledgements are mostly passed unchanged, as
 * raw argument arrays, to the EnxSignalingObserver, and a few are only logged. Outgoing requests
 * are protected methods that check mSocket for null and then emit a named event with a payload and
 * an Ack that hands the server's reply to the observer. connectSignaling must run first because it
 * stores the decoded token and creates mSocket. The "connect" listener then sends that token back
 * with client details, and the reply to that handshake goes to the observer. closeSocket removes
 * the listeners and clears mSocket, after which the methods that test for null return without
 * sending anything.
 */
package pelvania.Controller;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one room connection. The observer, context and room are fixed when it is
 * built. The token, the mode and the cached identity fields are replaced by each connectSignaling
 * call and by each room-connected event.
 */
public class EnxSignaling {
    /**
     * Receives every forwarded event and every acknowledgement. Nearly all listeners test it for
     * null before calling it, so a null observer makes those events disappear without any error.
     */
    private EnxSignalingObserver mEnxSignalingObserver;
    private EnxUtilityManager mEnxUtilityManager;
    /**
     * Holds the decoded JSON text, not the Base64 string the caller passed in. sendTokenToSocket
     * and sendMessageSocket each parse it into a fresh JSONObject, so fields added for one emit
     * never carry over into the next.
     */
    private String token;
    /**
     * Stored exactly as given to connectSignaling and sent under "advancedOptions" in the token
     * handshake payload.
     */
    private JSONArray advancedOptions;
    private Context mContext;
    /**
     * Only disconnect, sendMessageSocket and sendSDPSocket hold this lock. Every other method
     * reads mSocket without it, and closeSocket also clears mSocket without it.
     */
    private Object mSocketLock = new Object();
    /**
     * Stays null until connectSignaling gets past token and host parsing. closeSocket sets it back
     * to null, and most outgoing methods use that null as their signal to do nothing.
     */
    private Socket mSocket;
    /**
     * Read only in sendTokenToSocket, to check whether its eventState shows a reconnect in
     * progress.
     */
    private EnxRoom mEnxRoom;
    /**
     * Starts at 3 and true. setReconnectAttempt replaces both values together.
     */
    protected int reConnectAttempt = 3;
    protected boolean allowReconnect = true;
    /**
     * This class only reads the counter and never changes it. It is sent as "reconnectAttempt"
     * when the token is resent during a reconnect.
     */
    protected int reConnectCounter;
    /**
     * clientId, roomId, role and name are filled from the room-connected event. They are sent back
     * in the token payload on reconnect, so the server receives the previous identity.
     */
    protected String clientId;
    /**
     * Taken from the token's roomMeta settings. enableStats uses it to decide whether a stream id
     * is sent as a number ("group") or as a string.
     */
    protected String mode;
    protected String roomId;
    protected String role;
    protected String name;

    /**
     * Only stores the references and fetches the shared utility manager instance. No socket exists
     * until connectSignaling is called.
     */
    protected EnxSignaling(EnxSignalingObserver enxSignalingObserver, Context context, EnxRoom enxRoom) {
        mEnxSignalingObserver = enxSignalingObserver;
        mContext = context;
        mEnxRoom = enxRoom;
        mEnxUtilityManager = EnxUtilityManager.getInstance();
    }

    //Connect to Socket
    protected void connectSignaling(String _token,JSONArray _advancedOptions) {
        // decodeToken returns null on any decoding or parsing failure. A bad token therefore ends
        // here, with a report carrying result 1161, instead of throwing to the caller.
        token = decodeToken(_token);
        advancedOptions = _advancedOptions;
        try {
            if (token == null) {
                if (mEnxSignalingObserver != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("msg", "Token validation failed");
                    jsonObject.put("result", 1161);
                    mEnxSignalingObserver.onRoomErrorInRoom(jsonObject,0);
                }
                return;
            }
            String gateway = null;
            // The token nests JSON inside strings: roomMeta is a JSON string, and settings is a
            // JSON string inside it, so each level is parsed again. A missing key makes getString
            // throw JSONException, which the catch below reports to the observer.
            JSONObject jsonObject = new JSONObject(token);
            String roomMeta = jsonObject.getString("roomMeta");
            JSONObject jsonObjectRoom = new JSONObject(roomMeta);
            String settings = jsonObjectRoom.getString("settings");

            JSONObject jsonObjectSettings = new JSONObject(settings);
            // The mode is reported to the observer before any socket is built, so the observer
            // learns it even when later steps such as host parsing or socket creation fail.
            mode = jsonObjectSettings.getString("mode");
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onAcknowledgeMode(mode);
            }
            // The gateway is optional. It stays null when the token has no "gateway" key, and that
            // sends the host-only branch below to a direct connection.
            if (jsonObject.has("gateway")) {
                gateway = jsonObject.getString("gateway");
            }
            // "secure" comes from the token, and getBoolean throws if it is absent. The timeout is
            // in milliseconds, so 10 seconds. The client's own reconnection is switched off, and
            // only the websocket transport is allowed, so the connection never starts with HTTP
            // polling.
            IO.Options options = new IO.Options();
            options.secure = jsonObject.getBoolean("secure");
            options.timeout = 10000;
            options.reconnection = false;
            options.transports = new String[]{"websocket"};

            // host is required. If it is missing, getString throws, no socket is created and the
            // catch below reports the error to the observer.
            final String x_forwarded_host = jsonObject.getString("host");


            mEnxUtilityManager.d(EnxConstant.LogId, "Connecting socket with host " + x_forwarded_host);

            if ((!x_forwarded_host.startsWith("http://")) && (!x_forwarded_host.startsWith("https://"))) {
                if (gateway != null && gateway.length() > 0) {
                    mSocket = IO.socket("https://" + gateway, options);
                    // The Manager emits "transport" whenever it creates a transport. Hooking
                    // requestHeaders at that point puts the forwarded-host header on every
                    // handshake request made through the gateway.
                    mSocket.io().on("transport",
                            new Emitter.Listener() {
                                @Override
                                public void call(Object... args) {
                                    Transport transport = (Transport) args[0];
                                    transport.on("requestHeaders", new Emitter.Listener() {
                                        @Override
                                        public void call(Object... args) {
                                            // args[0] is the transport's mutable request-header
                                            // map. put replaces any X-Forwarded-Host value already
                                            // present with a one-element list holding the original
                                            // host.
                                            @SuppressWarnings("unchecked")
                                            Map<String, List<String>> headers = (Map<String, List<String>>) args[0];
                                            headers.put("X-Forwarded-Host", Arrays.asList(x_forwarded_host));
                                        }
                                    });
                                }
                            });

                } else {
                    mSocket = IO.socket("https://" + x_forwarded_host, options);
                }
            } else {
                mSocket = IO.socket(x_forwarded_host, options);
            }

            // All listeners are registered before connect() is called, so no server event that
            // arrives early finds the socket without a handler. Some listeners serve more than one
            // event name. For example, onSubscribeP2PListener handles both "onSubscribeP2P" and
            // "subscribe".
            mSocket.on("connect", onConnect);
            mSocket.on("disconnect", onDisconnect);
            mSocket.on("connect_error", onConnectError);
            mSocket.on("connect_timeout", onTimeOutError);
            mSocket.on("media_engine_connecting", onSignalingMediaConnecting);
            mSocket.on("signaling_message_peer", onSignalingMessagePeer);
            mSocket.on("publish_me", onPublishMe);
            mSocket.on("onUpdateAttributeStream",onSignalingMessage);
            mSocket.on("onAddStream", onAddStreamListener);
            mSocket.on("onSubscribeP2P", onSubscribeP2PListener);
            mSocket.on("onPublishP2P", onPublishP2PListener);
            mSocket.on("onDataStream", onDataStreamListener);

            mSocket.on("onRemoveStream", onRemoveStreamListener);


            // "subscribe" and "publish" reuse the P2P listeners from above, so these events are
            // logged in the same way and go no further.
            mSocket.on("subscribe", onSubscribeP2PListener);
            mSocket.on("publish", onPublishP2PListener);
            mSocket.on("onRemoveTrack", onRemoveTrack);
            mSocket.on("unpublish_me", onUnpublishMe);
            mSocket.on("onBandwidthAlert", onBandwidthAlert);
            mSocket.on("canvasStateEvents", onCanvasStateEvent);
            mSocket.on("shareStateEvents",onShareStateEvent);

            //Socket reconnection events
            mSocket.on("connection_failed", onConnectionFailed);
            mSocket.on("error", onError);
            mSocket.on("reconnecting", onReconnecting);
            mSocket.on("reconnect", onReconnect);
            mSocket.on("reconnected", onReconnected);
            mSocket.on("reconnect_attempt", onReconnect_attempt);
            mSocket.on("reconnect_error", onReconnect_error);
            mSocket.on("reconnect_failed", onReConnectFailed);

            //Enx Socket events
            mSocket.on("user-connected", onUserConnected);
            mSocket.on("user-disconnected", onUserDisconnected);
            mSocket.on("user-subscribed", onUserSubscribed);
            mSocket.on("user-unsubscribed", onUserUnsubscribed);
            mSocket.on("room-muted", onRoomMuted);
            mSocket.on("room-unmuted", onRoomUnMuted);
            mSocket.on("user-audio-muted", onUserAudioMuted);
            mSocket.on("user-audio-unmuted", onUserAudioUnMuted);
            mSocket.on("hardmute-user-audio", onUserHardAudioMuted);
            mSocket.on("hardunmute-user-audio", onUserHardAudioUnMuted);


            // Recording, room-connected and active-talker events each map to a single observer
            // call. room-connected also fills the identity fields used for reconnects.
            mSocket.on("room-record-on", roomRecordOn);
            mSocket.on("room-record-off", roomRecordOff);
            mSocket.on("room-connected", roomConnected);
            mSocket.on("active-talkers-updated",activeTalkerList);

            mSocket.on("shareStarted",screenSharedStart);

            mSocket.on("shareStopped", screenSharedStop);

            //Video Muting and Unmuting
            mSocket.on("user-video-muted",userMuteVideo);
            mSocket.on("user-video-unmuted", userUnMutedVideo);
            mSocket.on("hardmute-user-video", userHardMuteVideo);
            mSocket.on("hardunmute-user-video", userHardUnMutedVideo);

            mSocket.on("switch-publish-media-codec", switchPublishMediaCodec);


            //Bandwidth alert and canvas events
            mSocket.on("onSelfBandwidthAlert",onSelfBandwidthAlert);
            mSocket.on("canvasStarted",onCanvasStarted);
            mSocket.on("canvasStopped",onCanvasStopped);

            //Event for Publish/Subscribe of remote stats
            mSocket.on("onStatSubscription",onStatSubscription);

            //Data stream sent to the room
            mSocket.on("onDataStreamToRoom",onSendDataStreamToRoom);
            //Generic events
            mSocket.on("genericEvents",onGenericEvents);

            mSocket.on("userRoleChanged",onUserRoleChanged);

            mSocket.on("dialStateEvents",onDialStateEvents);

            mSocket.on("roomManagementEvents",onRoomManagementEvents);

            mSocket.on("room-disconnected",onRoomDisconnectEvents);

            mSocket.on("floorManagementEvents",onFloorManagementEvents);

            mSocket.on("onStreamingNotification",onStreamingNotification);
            // Events for Breakout
            mSocket.on("invite-breakout-room" ,onInvitedBreakoutRoom);
            mSocket.on("user-joined-breakout-room" ,onUserJoinBreakOutRoom  );
            mSocket.on("breakout-room-destroyed" ,onBreakoutRoomDestroyed  );
            mSocket.on("breakout-user-disconnected" ,onBreakoutRoomUserDisconnected  );
            mSocket.on("user-awaited" ,onUserAwaited  );

            // connect() starts the handshake without waiting for it to finish. Success later
            // arrives as the "connect" event, and the onConnect listener then sends the token.
            mSocket.connect();

        } catch (Exception e) {
            // Reached when token fields are missing, when "secure" or "host" is absent, or when
            // IO.socket rejects the URL. The exception message, or "null" if it has none, is
            // reported with integer result 1161 and second argument 0, the same shape as the token
            // failure above.
            e.printStackTrace();
            if (mEnxSignalingObserver != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("msg", String.valueOf(e.getMessage()));
                    jsonObject.put("result", 1161);
                    mEnxSignalingObserver.onRoomErrorInRoom(jsonObject, 0);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * This is the second step of joining. Once the transport is up, the decoded token is sent
     * under the "token" event. The server's reply reaches the observer through onAcknowledge as
     * onAcknowledgeInRoom.
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            sendTokenToSocket("token", onAcknowledge);
        }
    };

    /**
     * The whole args array is forwarded, but only when its first element is non-null. A disconnect
     * with a null reason is logged nowhere and reaches no observer.
     */
    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                if (args[0] != null) {
                    mEnxUtilityManager.d(EnxConstant.LogId, "Socket DisConnected " + args[0].toString());
                    if (mEnxSignalingObserver != null) {
                        mEnxSignalingObserver.onDisconnect(args);
                    }
                }
            } catch (Exception e) {
                mEnxUtilityManager.d(EnxConstant.LogId, "Socket DisConnected " + args[1].toString());

                e.printStackTrace();
            }
        }
    };
    /**
     * This listener sends result as the string "1161", while connectSignaling sends the integer
     * 1161. Any exception raised here, including one thrown from the observer call, is caught and
     * only printed.
     */
    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                if (args[0] != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("msg", args[0].toString());
                    jsonObject.put("result", "1161");
                    mEnxSignalingObserver.onRoomErrorInRoom(jsonObject, 0);
                    mEnxUtilityManager.d(EnxConstant.LogId, "Socket Error: " + args[0].toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * A connect timeout is not reported as a room error. It goes to onReconnect with the tag
     * "timeOutError" and the first argument's text, so the observer handles it as a reconnect
     * trigger.
     */
    private Emitter.Listener onTimeOutError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                if (args[0] != null) {
                    if (mEnxSignalingObserver != null) {
                        mEnxSignalingObserver.onReconnect("timeOutError", args[0].toString());
                    }
                    mEnxUtilityManager.d(EnxConstant.LogId, "TimeOutError: " + args[0].toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Log-only listener: the event is recorded through the utility manager, and nothing reaches
     * the observer.
     */
    private Emitter.Listener onRemoveTrack = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "RemoveTrack: " + args);
        }
    };

    private Emitter.Listener onUnpublishMe = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Unpublish_me: " + args);
        }
    };
    /**
     * A bandwidth alert about other streams goes to onBandWidthAlert. The one about this client's
     * own stream is a separate event, "onSelfBandwidthAlert", handled by onSelfBandwidthAlert.
     */
    private Emitter.Listener onBandwidthAlert = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            if(mEnxSignalingObserver != null){
                mEnxSignalingObserver.onBandWidthAlert(args);
            }
        }
    };

    private Emitter.Listener onCanvasStateEvent = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            if(mEnxSignalingObserver != null){
                mEnxSignalingObserver.onCanvasStateEvent(args);
            }
        }
    };

    /**
     * shareStateEvents goes to onShareStateEvent. The separate shareStarted and shareStopped
     * events go to onScreenSharedStart and onScreenSharedStop.
     */
    private Emitter.Listener onShareStateEvent = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if(mEnxSignalingObserver != null){
                mEnxSignalingObserver.onShareStateEvent(args);
            }
        }
    };

    private Emitter.Listener onConnectionFailed = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Connection_failed: " + args);
        }
    };

    /**
     * Like a timeout, a socket "error" goes to onReconnect, here with the tag "onError". Nothing
     * happens when the first argument is null.
     */
    private Emitter.Listener onError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args[0] != null) {
                if (mEnxSignalingObserver != null) {
                    mEnxSignalingObserver.onReconnect("onError", args[0].toString());
                }
                mEnxUtilityManager.d(EnxConstant.LogId, "onError: " + args[0].toString());
            }
        }
    };


    private Emitter.Listener onReconnecting = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Reconnecting: " + args);
        }
    };

    /**
     * Receives "reconnect" and does nothing with it, not even logging.
     */
    private Emitter.Listener onReconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
        }
    };

    private Emitter.Listener onReconnected = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Reconnected: " + args);
        }
    };

    private Emitter.Listener onReconnect_attempt = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Reconnect_attempt: " + args);
        }
    };

    private Emitter.Listener onReconnect_error = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Reconnect_error: " + args);
        }
    };

    private Emitter.Listener onReConnectFailed = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "ReConnectFailed: " + args);
        }
    };

    /**
     * User join and leave events are forwarded with their raw arguments. Parsing the payload is
     * left to the observer.
     */
    private Emitter.Listener onUserConnected = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onUserConnect(args);
            }
        }
    };


    private Emitter.Listener onUserDisconnected = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onUserDisConnect(args);
            }
        }
    };
    /**
     * Subscribe and unsubscribe notifications about users are only logged.
     */
    private Emitter.Listener onUserSubscribed = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "UserSubscribed: " + args);
        }
    };

    private Emitter.Listener onUserUnsubscribed = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "UserUnsubscribed: " + args);
        }
    };

    /**
     * Registered for both "onSubscribeP2P" and "subscribe", and it only logs.
     */
    private Emitter.Listener onSubscribeP2PListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "SubsCribeP2PListener: " + args);
        }
    };
    private Emitter.Listener onPublishP2PListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "PublishP2PListener: " + args);
        }
    };
    /**
     * "signaling_message_peer", "publish_me" and "onUpdateAttributeStream" (handled by
     * onSignalingMessage) are only logged. Media signaling that the observer acts on comes through
     * "media_engine_connecting" instead.
     */
    private Emitter.Listener onSignalingMessagePeer = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "SignalingMessagePeer: " + args);
        }
    };

    private Emitter.Listener onPublishMe = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "PublishMe: " + args);
        }
    };

    private Emitter.Listener onSignalingMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEnxUtilityManager.d(EnxConstant.LogId, "SignalingMessage: " + args);
        }
    };

    /**
     * Registered for "media_engine_connecting" and forwarded as onReceiveSignalingMessage. It is
     * the only listener that carries signaling messages on to the observer.
     */
    private Emitter.Listener onSignalingMediaConnecting = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onReceiveSignalingMessage(args);
            }
        }
    };

    //Stream Added to room Callback
    private Emitter.Listener onAddStreamListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onAddStream(args);
            }
        }
    };

    /**
     * "onDataStream" is reported through onDataAdded.
     */
    private Emitter.Listener onDataStreamListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onDataAdded(args);
            }
        }
    };

    //Stream Removed from room Callback
    private Emitter.Listener onRemoveStreamListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onRemoveStream(args);
            }
        }
    };

    //Room Mute
    private Emitter.Listener onRoomMuted = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The server's room-muted event is reported as a hard room mute. A single user's
            // user-audio-muted goes to userMuteAudioInRoom instead.
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onHardMuteRoom(args);
            }
        }
    };
    //Room Unmute
    private Emitter.Listener onRoomUnMuted = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onHardUnMuteRoom(args);
            }
        }
    };

    //User Audio mute
    private Emitter.Listener onUserAudioMuted = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.userMuteAudioInRoom(args);
            }
        }
    };
    //User Audio Unmute
    private Emitter.Listener onUserAudioUnMuted = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.userUnMuteAudioInRoom(args);
            }
        }
    };
    //User Audio hard mute
    private Emitter.Listener onUserHardAudioMuted = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The hardmute-user-audio event name is both received here and emitted by muteUser.
            // The incoming event goes to userHardAudioMutedInRoom, and the reply to the client's
            // own request goes to onAcknowledgeMuteUser.
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.userHardAudioMutedInRoom(args);

            }
        }
    };
    //User Audio hard unmute
    private Emitter.Listener onUserHardAudioUnMuted = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.userHardAudioUnMutedInRoom(args);
            }
        }
    };

    //Recording Start
    private Emitter.Listener roomRecordOn = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onRecordingStart(args);
            }
        }
    };
    //Recording Stop
    private Emitter.Listener roomRecordOff = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onRecordingStop(args);
            }
        }
    };

    /**
     * Caches the client's identity before telling the observer, so a later reconnect can send it.
     * The fields are read in order: if "user" or "role" is missing, clientId and roomId are
     * already updated while role and name keep their old values. A non-JSONObject argument throws
     * a ClassCastException, which is caught.
     */
    private Emitter.Listener roomConnected = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                if (args[0] != null) {
                    JSONObject jsonObject = (JSONObject) args[0];
                    clientId = jsonObject.getString("clientId");
                    roomId = jsonObject.getString("id");
                    role = jsonObject.getJSONObject("user").getString("role");
                    name = jsonObject.getJSONObject("user").getString("name");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // The observer is told about the connection even when reading the identity failed, so
            // onConnected runs whether or not the cached fields are current.
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onConnected(args);
            }
        }
    };

    /**
     * "active-talkers-updated" goes to onTalkerList with the raw arguments.
     */
    private Emitter.Listener activeTalkerList = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onTalkerList(args);
            }
        }
    };

    private Emitter.Listener screenSharedStart = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onScreenSharedStart(args);
            }
        }
    };

    private Emitter.Listener screenSharedStop = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onScreenSharedStop(args);
            }
        }
    };

    /**
     * Video mute state changes split into soft changes (user-video-muted and user-video-unmuted)
     * and hard changes (hardmute-user-video and hardunmute-user-video). Each of the four has its
     * own observer method.
     */
    private Emitter.Listener userMuteVideo = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.userMuteVideoInRoom(args);
            }
        }
    };

    private Emitter.Listener userHardMuteVideo = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.userHardMuteVideoInRoom(args);
            }
        }
    };

    private Emitter.Listener userUnMutedVideo = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) { mEnxSignalingObserver.userUnMuteVideoInRoom(args); }
        }
    };

    private Emitter.Listener userHardUnMutedVideo = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) { mEnxSignalingObserver.userHardUnMutedVideoInRoom(args); }
        }
    };

    /**
     * A server request to switch the publishing codec is passed to the observer, which acts on it.
     * This class does not change any media itself.
     */
    private Emitter.Listener switchPublishMediaCodec = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onSwitchPublishMediaCodec(args);
            }
        }
    };

    private Emitter.Listener onSelfBandwidthAlert = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onSelfBandwidthAlert(args);
            }
        }
    };

    private Emitter.Listener onCanvasStarted = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onCanvasStarted(args);
            }
        }
    };

    private Emitter.Listener onCanvasStopped = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onCanvasStopped(args);
            }
        }
    };

    /**
     * "onStatSubscription" is forwarded. Requests to turn stats on or off go out through
     * enableStats.
     */
    private Emitter.Listener onStatSubscription = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onStatSubscription(args);
            }
        }
    };

    /**
     * genericEvents goes to OnGenericEvents. The same observer method also receives the replies to
     * setVideoResolutionChange and setAdvanceOption, through onAckSetVideoResolutionChange.
     */
    private Emitter.Listener onGenericEvents = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.OnGenericEvents(args);
            }
        }
    };

    private Emitter.Listener onUserRoleChanged = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onUserRoleChanged(args);
            }
        }
    };

    /**
     * Room-wide data messages arrive as "onDataStreamToRoom" and are reported through
     * OnSendDataStream. They are sent from this client by sendPrivateMessage.
     */
    private Emitter.Listener onSendDataStreamToRoom = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.OnSendDataStream(args);
            }
        }
    };

    private Emitter.Listener onDialStateEvents = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onDialStateEvents(args);
            }
        }
    };

    /**
     * Room management, room-disconnected, floor and streaming notifications are each passed
     * through unchanged to their own observer method.
     */
    private Emitter.Listener onRoomManagementEvents = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onRoomManagementEvents(args);
            }
        }
    };

    private Emitter.Listener onRoomDisconnectEvents = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onRoomDisconnectEvents(args);
            }
        }
    };

    private Emitter.Listener onFloorManagementEvents = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onFloorManagementEvents(args);
            }
        }
    };

    private Emitter.Listener onStreamingNotification = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onStreamingNotification(args);
            }
        }
    };

    /**
     * "invite-breakout-room" is received here as an invitation, and requestForinviteToBreakOutRoom
     * also emits it outward. Only the incoming event reaches onGotInvitationForBreakoutRoom.
     */
    private Emitter.Listener onInvitedBreakoutRoom = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onGotInvitationForBreakoutRoom(args);
            }
        }
    };

    private Emitter.Listener onUserJoinBreakOutRoom = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onUserJoinedBreakoutRoomEvent(args);
            }
        }
    };
	
	private Emitter.Listener onBreakoutRoomDestroyed = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onBreakoutRoomDestroyedEvent(args);
            }
        }
    };

	private Emitter.Listener onBreakoutRoomUserDisconnected = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onBreakoutRoomUserDisconnectedEvent(args);
            }
        }
    };

    /**
     * Reports a user waiting to be admitted. The client answers with approveAwaitedUser or
     * denyAwaitedUser, which emit "user-allowed" or "user-denied".
     */
    private Emitter.Listener onUserAwaited = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onUserAwaited(args);
            }
        }
    };

    /// Acknowledgment Methods///


    private Ack onAcknowledgeGetTalkerCount = new Ack() {
        @Override
        public void call(Object... args) {
            // Every Ack field is a single shared instance reused by all requests of its kind. If
            // two such requests are in flight at once, their replies can only be told apart by
            // payload.
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onAcknowledgeGetTalkerCount(args);
            }
        }
    };

    private Ack onAcknowledgeSubscriberVideoMute = new Ack() {
        @Override
        public void call(Object... args) {
            // The reply to subscriberVideoMute is only logged, and only when an observer is set.
            // No observer method is called.
            if (mEnxSignalingObserver != null) {
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeSubscriberVideoMute: ");
            }
        }
    };

    //MuteAll
    private Ack onAcknowledgeMuteAll = new Ack() {
        @Override
        public void call(final Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onAcknowledgeMuteAll(args);
            }
        }
    };
    //Unmute all
    private Ack onAcknowledgeUnMuteAll = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onAcknowledgeUnMuteAll(args);
            }
        }
    };

    //Mute user
    private Ack onAcknowledgeMuteUser = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onAcknowledgeMuteUser(args);
            }
        }
    };

    //Unmute user
    private Ack onAcknowledgeUnMuteUser = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onAcknowledgeUnMuteUser(args);
            }
        }
    };
    //Mute self
    private Ack onAcknowledgeMuteSelfVideo = new Ack() {
        @Override
        public void call(Object... args) {
            // All four self mute and unmute acknowledgements only log. The observer hears about
            // these changes only through the matching room events, if the server sends them.
            if (mEnxSignalingObserver != null) {
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeMuteSelfVideo: ");
            }
        }
    };
    //Unmute self
    private Ack onAcknowledgeUnMuteSelfVideo = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeUnMuteSelfVideo: ");
            }
        }
    };
    //Mute self
    private Ack onAcknowledgeMuteSelfAudio = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeMuteSelfAudio: ");
            }
        }
    };
    //Unmute self
    private Ack onAcknowledgeUnMuteSelfAudio = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxUtilityManager.d(EnxConstant.LogId, "onAcknowledgeUnMuteSelfAudio: ");
            }
        }
    };

    //Hard mute user video
    private Ack onAcknowledgeHardMuteVideo = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                // The replies to hardMuteVideo and hardUnMuteVideo go to the observer, unlike the
                // self video acknowledgements, which only log.
                mEnxSignalingObserver.onAcknowledgeHardMuteVideo(args);
            }
        }
    };

    //Hard unmute user video
    private Ack onAcknowledgeHardUnMuteVideo = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onAcknowledgeHardUnMuteVideo(args);
            }
        }
    };
    //Client logs posted
    private Ack onAcknowledgeClientLogs = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                // Receives the server's reply to the "clientLogPosted" emit made by
                // postClientLogs.
                mEnxSignalingObserver.onAcknowledgeLogs(args);
            }
        }
    };
    private Ack onAcknowledgeProcessFloorRequest = new Ack() {
        @Override
        public void call(Object... args) {
            // Receives the reply to processFloorRequest.
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onAcknowledgeProcessFloor(args);
            }
        }
    };
    //Room recording Start Ack
    private Ack onAcknowledgeStartRecording = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                // Recording replies are forwarded and then logged.
                mEnxSignalingObserver.onAcknowledgeStartRecording(args);
                mEnxUtilityManager.d(EnxConstant.LogId, "Recording start Acknowledge: " + args);
            }
        }
    };
    //Room recording Stop Ack
    private Ack onAcknowledgeStopRecording = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onAcknowledgeStopRecording(args);
                mEnxUtilityManager.d(EnxConstant.LogId, "Recording stop Acknowledge: " + args);
            }
        }
    };


    /**
     * Shared by the token handshake in onConnect and by the two-argument emitEvent. Replies from
     * both therefore arrive at onAcknowledgeInRoom, and the observer has to tell them apart by
     * content.
     */
    private Ack onAcknowledge = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onAcknowledgeInRoom(args);
            }
        }
    };

    private Ack onAcknowledgeStats = new Ack() {
        @Override
        public void call(Object... args) {
            // Receives the reply to enableStats, sent on "subscribeStreamStatsForClient".
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onAcknowledgeStats(args);
            }
        }
    };

    //switch user role
    private Ack onAcknowledgeSwitchUserRole = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onAcknowledgeSwitchUserRole(args);
            }
        }
    };

    //makeOutboundCall Callback
    private Ack onAcknowledgeMakeOutboundCall = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                if (mEnxSignalingObserver != null) {
                    mEnxSignalingObserver.onAcknowledgeOutboundCall(args);
                }
            }
        }
    };

    private Ack onAckSetVideoResolutionChange = new Ack() {
        @Override
        public void call(Object... args) {
            // Used by both setVideoResolutionChange and setAdvanceOption. The reply is passed to
            // OnGenericEvents rather than to a dedicated observer method.
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.OnGenericEvents(args);
                mEnxUtilityManager.d(EnxConstant.LogId, "onAckSetVideoResolutionChange " + args);
            }
        }
    };

    private Ack onAckGetVideoResolutionChange = new Ack() {
        @Override
        public void call(Object... args) {
            // The reply to "getAdvancedOptions" goes to OnGetAdvancedOptions.
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.OnGetAdvancedOptions(args);
                mEnxUtilityManager.d(EnxConstant.LogId, "onAckGetVideoResolutionChange " + args);
            }
        }
    };

    //extendConferenceDuration Callback
    private Ack onAcknowledgeExtendConferenceDuration = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onAcknowledgeExtendConferenceDuration(args);
            }
        }
    };

    private Ack onAckCreateBreakoutRoom = new Ack() {
        @Override
        public void call(Object... args) {
            // Each breakout request has its own acknowledgement. Pause and mute both emit
            // "muteRoom", and resume and unmute both emit "unMuteRoom", so the chosen Ack is the
            // only thing that decides which observer method gets the reply.
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onAcknowledgeCreateBreakoutRoom(args);
            }
        }
    };

    private Ack onAckCreateAndInviteBreakoutRoom = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onAcknowledgeCreateAndInviteBreakoutRoom(args);
            }
        }
    };

    private Ack onAckJoinBreakoutRoom = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onAcknowledgeJoinBreakoutRoom(args);
            }

        }
    };

    private Ack onAckInviteBreakoutRoom = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onAcknowledgeInviteBreakoutRoom(args);
            }
        }
    };

    private Ack onAckPauseBreakoutRoom = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onAcknowledgePauseBreakoutRoom(args);
            }
        }
    };

    private Ack onAckResumeBreakoutRoom = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onAcknowledgeResumeBreakoutRoom(args);
            }
        }
    };

    private Ack onAckMuteRoomForBreakoutRoom = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onAcknowledgeMuteRoomForBreakoutRoom(args);
            }
        }
    };

    private Ack onAckUnMuteRoomForBreakoutRoom = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onAcknowledgeUnMuteRoomForBreakoutRoom(args);
            }
        }
    };

    private Ack onAckUserAllowed = new Ack() {
        @Override
        public void call(Object... args) {
            // Replies to admitting and refusing a waiting user go to separate observer methods.
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onAcknowledgeUserAllowed(args);
            }
        }
    };

    private Ack onAckUserDenied = new Ack() {
        @Override
        public void call(Object... args) {
            if (mEnxSignalingObserver != null) {
                mEnxSignalingObserver.onAcknowledgeUserDenied(args);
            }
        }
    };


    ///End of Acknowledgment Methods///

    protected void disconnect() {
        // Unlike closeSocket, this keeps the listeners and the mSocket reference. Calls made
        // afterwards still pass their null checks and emit on the disconnected socket.
        synchronized (mSocketLock) {
            if (mSocket != null) {
                mSocket.disconnect();
            }
        }
    }

    /**
     * The listeners are removed before close, so the "disconnect" that closing produces is not
     * passed to the observer. After mSocket is cleared, most outgoing methods return early.
     */
    protected void closeSocket() {
        if (mSocket != null) {
            mSocket.off();
            mSocket.close();
            mSocket = null;
        }
    }

    /**
     * Decodes Base64 into UTF-8 JSON, requires a "logId" key, and returns the decoded text, not
     * the input. A null token fails at getBytes, and any failure, such as invalid Base64, a
     * non-JSON body or a missing logId, returns null. For example, Base64 of
     * {"logId":"L","host":"h"} returns that JSON text.
     */
    private final String decodeToken(String token) {
        try {

            byte[] data = Base64.decode(token.getBytes(), Base64.DEFAULT);

            token = new String(data, StandardCharsets.UTF_8);
            JSONObject jsonObject = new JSONObject(token);
            // LogId is a static field shared by all logging. Decoding a second token replaces the
            // id used by every later log line, including lines written for an earlier connection.
            EnxConstant.LogId = jsonObject.getString("logId");
            System.out.println("logId" + EnxConstant.LogId);

            mEnxUtilityManager.d(EnxConstant.LogId, "token decoded");

            if(jsonObject.has("eventServer")) {
                JSONObject evetServer = jsonObject.getJSONObject("eventServer");
                if (evetServer.has("url")) {
                    String url = "https://" + evetServer.getString("url");
                    mEnxUtilityManager.initLogger(url, mContext);
                }
            }

        } catch (Exception e) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Failed to decode token: " + e.getMessage());
            return null;
        }
        return token;
    }


    /**
     * Requires an open socket reference. org.json removes a key when it is put with a null value,
     * so the "startRecord" payload goes out as an empty object. The reply reaches
     * onAcknowledgeStartRecording.
     */
    protected void startRecording() {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during startRecording");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("to", null);
            mSocket.emit("startRecord", jsonObject, onAcknowledgeStartRecording);
            mEnxUtilityManager.d(EnxConstant.LogId, "Recording start:");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void stopRecording() {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during stopRecording");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // The same org.json rule applies here: putting a null "id" leaves an empty object for
            // "stopRecord".
            jsonObject.put("id", null);
            mSocket.emit("stopRecord", jsonObject, onAcknowledgeStopRecording);
            mEnxUtilityManager.d(EnxConstant.LogId, "Recording stop:");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reading the log file runs on a background task through AsyncTask.execute, so the caller's
     * thread never waits on file input.
     */
    protected void postClientLogs() {
        if(mSocket == null)
        {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during postClientLogs");
            return;
        }
        //ClientLogs
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                String mLogsData = mEnxUtilityManager.readLogsFromFile();
                mEnxUtilityManager.d(EnxConstant.LogId, "posting client logs:");
                if(!mLogsData.isEmpty()) {
                    // mSocket is copied into a local and checked again, because the socket may
                    // have been closed after the check at the top but before the background task
                    // runs.
                    Socket socket = mSocket;
                    if (EnxConstant.LogId != null && socket != null) {
                        socket.emit("clientLogPosted", EnxConstant.LogId, mLogsData, onAcknowledgeClientLogs);
                    }
                }
                else
                {
                    // An empty log is not sent. The observer gets a failure message with code 5083
                    // instead.
                    if (mEnxSignalingObserver != null) {
                        mEnxSignalingObserver.onAcknowledgeFailLogs("Empty log\u00a0can not\u00a0be\u00a0send", 5083);
                    }
                }
            }
        });
    }

    protected void processFloorRequest(String streamId, String message){
        if(mSocket == null)
        {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestFloor");
            return;
        }
        // The arguments are emitted as message first and then streamId, the reverse of the
        // parameter order.
        mSocket.emit("processFloorRequest",message,streamId,onAcknowledgeProcessFloorRequest);
        mEnxUtilityManager.d(EnxConstant.LogId, "processFloorRequest: "+streamId + " "+message);
    }

    protected void muteAll() {
        if(mSocket == null)
        {

            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during muteAll"+mSocket);
            return;
        }
        // Room-wide mute and unmute send no payload, only the event name and the shared
        // acknowledgement.
        mSocket.emit("room-muted", onAcknowledgeMuteAll);
        mEnxUtilityManager.d(EnxConstant.LogId, "muteAll: room-muted" );
    }

    protected void unMuteAll() {

        if(mSocket == null)
        {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during unMuteAll"+mSocket);
            return;
        }
        mSocket.emit("room-unmuted", onAcknowledgeUnMuteAll);
        mEnxUtilityManager.d(EnxConstant.LogId, "muteAll: room-unmuted" );
    }

    /**
     * A null clientId is refused just like a missing socket: the call is logged and nothing is
     * sent. The target goes out as {"clientId": id} on the same event name that the server uses to
     * announce a hard audio mute.
     */
    protected void muteUser(String clientId) {
        if(mSocket == null||(clientId==null))
        {

            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during muteUser"+mSocket+" : clientId: "+ clientId);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("clientId", clientId);
            mSocket.emit("hardmute-user-audio", jsonObject, onAcknowledgeMuteUser);
            mEnxUtilityManager.d(EnxConstant.LogId, "muteUser: hardmute-user-audio"+ jsonObject);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void unMuteUser(String clientId) {

        // Mirrors muteUser, using "hardunmute-user-audio" and the unmute acknowledgement.
        if(mSocket == null||(clientId==null))
        {

            mEnxUtilityManager.d(EnxConstant.LogId, "mSocket: " +mSocket+" : clientId: "+ clientId);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("clientId", clientId);
            mSocket.emit("hardunmute-user-audio", jsonObject, onAcknowledgeUnMuteUser);
            mEnxUtilityManager.d(EnxConstant.LogId, "muteUser: hardmute-user-audio"+ jsonObject);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Self video and audio mute requests send only the event name. Their acknowledgements only
     * log.
     */
    protected void muteSelfVideo() {
        if(mSocket == null)
        {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during muteSelfVideo"+ mSocket);
            return;
        }
        mSocket.emit("user-video-muted", onAcknowledgeMuteSelfVideo);
        mEnxUtilityManager.d(EnxConstant.LogId, "muteSelfVideo: user-video-muted" );
    }

    protected void unMuteSelfVideo() {
        if(mSocket == null)
        {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during unMuteSelfVideo"+ mSocket);
            return;
        }
        mSocket.emit("user-video-unmuted", onAcknowledgeUnMuteSelfVideo);
        mEnxUtilityManager.d(EnxConstant.LogId, "unMuteSelfVideo: user-video-unmuted" );
    }

    protected void muteSelfAudio() {
        if(mSocket == null)
        {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during muteSelfAudio"+ mSocket);
            return;
        }
        mSocket.emit("user-audio-muted", onAcknowledgeMuteSelfAudio);
        mEnxUtilityManager.d(EnxConstant.LogId, "muteSelfAudio: user-audio-muted" );
    }

    protected void unMuteSelfAudio() {
        if(mSocket == null)
        {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during unMuteSelfAudio"+ mSocket);
            return;
        }
        mSocket.emit("user-audio-unmuted", onAcknowledgeUnMuteSelfAudio);
        mEnxUtilityManager.d(EnxConstant.LogId, "unMuteSelfAudio: user-audio-unmuted" );
    }

    /**
     * Same pattern as muteUser, but for video: {"clientId": id} is sent on "hardmute-user-video",
     * and the reply goes to onAcknowledgeHardMuteVideo.
     */
    protected void hardMuteVideo(String clientId) {
        if(mSocket == null||(clientId==null))
        {
            mEnxUtilityManager.d(EnxConstant.LogId, "mSocket: during hardmutevideo : clientId: "+ clientId);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("clientId", clientId);
            mSocket.emit("hardmute-user-video", jsonObject, onAcknowledgeHardMuteVideo);
            mEnxUtilityManager.d(EnxConstant.LogId, "hardMuteVideo: hardmute-user-video"+ jsonObject);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void hardUnMuteVideo(String clientId) {

        if(mSocket == null||(clientId==null))
        {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket: "+ mSocket  +" : clientId: "+ clientId);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("clientId", clientId);
            mSocket.emit("hardunmute-user-video", jsonObject, onAcknowledgeHardUnMuteVideo);
            mEnxUtilityManager.d(EnxConstant.LogId, "hardUnMuteVideo: hardunmute-user-video"+ jsonObject);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Api set TakerCount
    protected void setTalkerCount(int numTalker,int numAudioTalkers,int numVideoTalkers,boolean talkerObserver) {
        // Returns without logging when there is no socket, unlike most other methods here.
        if(mSocket == null)
        {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("numTalkers",numTalker);
            jsonObject.put("numAudioTalkers",numAudioTalkers);
            jsonObject.put("numVideoTalkers",numVideoTalkers);
            // A new Ack is created for each call so that it can capture talkerObserver. The flag
            // is given back to the observer with the reply, so the caller's choice travels through
            // the round trip.
            mSocket.emit("setNumberOfTalker", jsonObject, new Ack() {
                @Override
                public void call(Object... args) {
                    if (mEnxSignalingObserver != null) {
                        mEnxSignalingObserver.onAcknowledgeSetTalkerCount(talkerObserver,args);
                    }
                }
            });
            mEnxUtilityManager.d(EnxConstant.LogId, "setTalkerCount: setNumberOfTalker"+ jsonObject);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Api get Taker Count
    protected void getTalkerCount() {
        if(mSocket == null)
        {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during getTalkerCount"+ mSocket);
            return;
        }
        mSocket.emit("getNumberOfTalker",onAcknowledgeGetTalkerCount);
        mEnxUtilityManager.d(EnxConstant.LogId, "getTalkerCount: getNumberOfTalker");
    }

    /**
     * state is not sent to the server. The per-call Ack holds it and passes it to
     * onAcknowledgeMaxTalkerCount with the reply.
     */
    protected void getMaxTalkers(final int state) {
        if(mSocket == null)
        {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during getMaxTalkers"+ mSocket);
            return;
        }
        mSocket.emit("getMaxNumberOfTalker", new Ack() {
            @Override
            public void call(Object... args) {
                if (mEnxSignalingObserver != null) {
                    mEnxSignalingObserver.onAcknowledgeMaxTalkerCount(state,args);
                }
            }
        });
        mEnxUtilityManager.d(EnxConstant.LogId, "getMaxTalkers: getMaxNumberOfTalker");
    }

    protected void subscriberVideoMute(String clientId) {

        if(mSocket == null||(clientId==null))
        {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket: "+ mSocket  +" : streamId: "+ clientId);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // The parameter named clientId is sent under the key "streamId".
            jsonObject.put("streamId", clientId);
            mSocket.emit("subscriber-video-mute", jsonObject, onAcknowledgeSubscriberVideoMute);
            mEnxUtilityManager.d(EnxConstant.LogId, "subscriberVideoMute: setNumberOfTalker"+ jsonObject);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps a quality name, ignoring case, to a video size: "hd" gives 960x720, "SD" gives 640x480,
     * "ld" gives 320x240, and "auto" gives -1x-1, which is sent as a marker value. Any other name
     * leaves 0x0 and is refused below. The frame rate is always 30.
     */
    protected void setVideoQuality(String videoQuality, String streamId) {

        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized  during setVideoQuality" + mSocket);
            return;
        }

        int width = 0;
        int height = 0;

        if (videoQuality.equalsIgnoreCase("HD")) {
            width = 960;
            height = 720;
        } else if (videoQuality.equalsIgnoreCase("SD")) {
            width = 640;
            height = 480;
        } else if (videoQuality.equalsIgnoreCase("LD")) {
            width = 320;
            height = 240;
        }else if(videoQuality.equalsIgnoreCase("AUTO")){
            width = -1;
            height = -1;
        }
        // This check catches both an unknown quality name and a missing stream id. Either way the
        // values are logged and nothing is emitted.
        if ((width == 0 || height == 0) || (streamId == null)) {
            mEnxUtilityManager.d(EnxConstant.LogId, "width: " + width + " height: " + height + " streamId: " + streamId);
            return;
        }
        try {

            // The resulting payload is
            // {"streamId":id,"msg":{"type":"updatestream","config":{"video":{"width":w,"height":h,"frameRate":30}}}},
            // sent on "signaling_message".
            JSONObject mainJsonObject = new JSONObject();
            mainJsonObject.put("streamId", streamId);

            JSONObject msgJsonObject = new JSONObject();
            msgJsonObject.put("type", "updatestream");

            JSONObject configJsonobject = new JSONObject();
            JSONObject videoJsonobject = new JSONObject();

            videoJsonobject.put("width", width);
            videoJsonobject.put("height", height);
            videoJsonobject.put("frameRate", 30);
            configJsonobject.put("video", videoJsonobject);

            msgJsonObject.put("config", configJsonobject);
            mainJsonObject.put("msg", msgJsonObject);

            mSocket.emit("signaling_message", mainJsonObject, null);
            mEnxUtilityManager.d(EnxConstant.LogId, "setVideoQuality : " + mainJsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Rejects a missing socket and a null streamId separately.
     */
    protected void enableStats(String streamId, boolean isStatsEnabled) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized  during enableStats: " + mSocket);
            return;
        }
        if (streamId == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "StreamId is null  during enableStats: " + mSocket);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // In group mode the id must be numeric, so "12" is sent as the number 12. Text that is
            // not a number throws NumberFormatException, which is caught, and nothing is emitted.
            // In every other mode the string is sent as it is.
            if(mode.equalsIgnoreCase("group")){
                jsonObject.put("streamId", Integer.parseInt(streamId));
            }else{
                jsonObject.put("streamId", streamId);
            }
            jsonObject.put("statsEnabled", isStatsEnabled);
            mSocket.emit("subscribeStreamStatsForClient", jsonObject, onAcknowledgeStats);
            mEnxUtilityManager.d(EnxConstant.LogId, "enableStats: " + jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the handshake payload from a fresh parse of the decoded token. It adds client version
     * fields, "hostType" Android, the device SDK level as a string, and the stored advanced
     * options.
     */
    private void sendTokenToSocket(String even, Ack ack) {
        if (mSocket == null) {
            return;
        }
        try {
            int androidVersion = Build.VERSION.SDK_INT;
            JSONObject jsonObject = new JSONObject(token);
            jsonObject.put("version", "1.9.2");
            jsonObject.put("sdkVersion", "1.9.2");
            jsonObject.put("hostType", "Android");
            jsonObject.put("hostVersion", String.valueOf(androidVersion));
            jsonObject.put("advancedOptions", advancedOptions);

            // The reconnect fields are added only when the room's eventState has "reconnect" equal
            // to "reconnect_in_progress", ignoring case. The values are the ones cached by the
            // last room-connected event. Any of them that is still null is left out, because
            // org.json removes keys put with null.
            if(mEnxRoom.eventState != null){
                if(mEnxRoom.eventState.has("reconnect")){
                    if(mEnxRoom.eventState.getString("reconnect").equalsIgnoreCase("reconnect_in_progress")){
                        jsonObject.put("isReconnecting", true);
                        jsonObject.put("reconnectAttempt", reConnectCounter);
                        jsonObject.put("oldClientIdForReconnect", clientId);
                        jsonObject.put("room",roomId);
                        jsonObject.put("role",role);
                        jsonObject.put("name",name);
                    }
                }
            }
            mEnxUtilityManager.d(EnxConstant.LogId, "sendTokenToSocket");
            mSocket.emit(even, jsonObject, ack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void sendMessageSocket(String event, Object message, Ack ack) {

        // Holds mSocketLock, so it cannot run at the same moment as disconnect or sendSDPSocket.
        synchronized (mSocketLock) {
            if (mSocket == null) {
                mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during sendMessageSocket");
                return;
            }
            JSONArray args = new JSONArray();
            args.put(message);

            try {
                // What is emitted is a fresh copy of the decoded token with "version" set to
                // "1.0", under the given event and acknowledgement.
                JSONObject jsonObject = new JSONObject(token);
                jsonObject.put("version", "1.0");
                mSocket.emit(event, jsonObject, ack);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void unpublishStream(String streamId, String streamIdSocket, Ack ack) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at unpublishStream");
            return;
        }
        if (mSocket != null) {
            try {
                // The first parameter is used as the event name. The second is parsed to a long,
                // so "7" is sent as 7L. Text that is not a number throws NumberFormatException,
                // which is caught, and nothing is sent.
                mSocket.emit(streamId, Long.parseLong(streamIdSocket), ack);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void switchUserRole(String role) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at switchUserRole");
            return;
        }
        if (mSocket != null) {
            // The role is sent as a bare string, not wrapped in JSON.
            mSocket.emit("switchUserRole", role, onAcknowledgeSwitchUserRole);
        }
    }

    protected void makeOutboundCall(String dialNumber, String userNumber) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at makeOutboundCall");
            return;
        }
        if (mSocket != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                // The payload is {"number": dialNumber, "caller_id": userNumber}. A null value for
                // either would leave that key out.
                jsonObject.put("number", dialNumber);
                jsonObject.put("caller_id", userNumber);
                mSocket.emit("makeOutboundCall", jsonObject, onAcknowledgeMakeOutboundCall);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void extendConferenceDuration() {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at extendConferenceDuration");
            return;
        }
        if (mSocket != null) {
            try {
                // Sends no payload. The reply goes to onAcknowledgeExtendConferenceDuration.
                mSocket.emit("extendConferenceDuration", onAcknowledgeExtendConferenceDuration);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void lockRoom(final boolean lockRoom) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at lockRoom");
            return;
        }
        if (mSocket != null) {
            try {
                // Both branches emit "lockRoom" with the flag as the payload. Only the per-call
                // Ack differs, so lock replies reach onAcknowledgeLockRoom and unlock replies
                // reach onAcknowledgeUnLockRoom.
                if (lockRoom) {
                    mSocket.emit("lockRoom", lockRoom, new Ack() {
                        @Override
                        public void call(Object... args) {
                            if (mEnxSignalingObserver != null) {
                                mEnxSignalingObserver.onAcknowledgeLockRoom(args);
                            }
                        }
                    });
                } else {
                    mSocket.emit("lockRoom", lockRoom, new Ack() {
                        @Override
                        public void call(Object... args) {
                            if (mEnxSignalingObserver != null) {
                                mEnxSignalingObserver.onAcknowledgeUnLockRoom(args);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void dropUser(JSONObject jsonObject) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at dropUser");
            return;
        }
        if (mSocket != null) {
            try {
                // The caller's JSONObject is sent as given. Each call gets its own Ack that
                // forwards the reply to onAcknowledgeDropUser.
                mSocket.emit("drop", jsonObject, new Ack() {
                    @Override
                    public void call(Object... args) {
                        if (mEnxSignalingObserver != null) {
                            mEnxSignalingObserver.onAcknowledgeDropUser(args);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void startStreaming(JSONObject message) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at startStreaming");
            return;
        }
        if (mSocket != null) {
            try {
                // The start and stop streaming requests pass the caller's message through
                // unchanged. Each reply goes to its own observer method.
                mSocket.emit("startStreaming", message, new Ack() {
                    @Override
                    public void call(Object... args) {
                        if (mEnxSignalingObserver != null) {
                            mEnxSignalingObserver.onAcknowledgeStreamingStart(args);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void stopStreaming(JSONObject message) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at stopStreaming");
            return;
        }
        if (mSocket != null) {
            try {
                mSocket.emit("stopStreaming", message, new Ack() {
                    @Override
                    public void call(Object... args) {
                        if (mEnxSignalingObserver != null) {
                            mEnxSignalingObserver.onAcknowledgeStreamingStop(args);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void pingBack() {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at pingBack");
            return;
        }
        if (mSocket != null) {
            try {
                // Sends no payload. The reply is passed to onAcknowledgePingBack.
                mSocket.emit("pingBack", new Ack() {
                    @Override
                    public void call(Object... args) {
                        if (mEnxSignalingObserver != null) {
                            mEnxSignalingObserver.onAcknowledgePingBack(args);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void startClientUsage(JSONObject jsonObject) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at startClientUsage");
            return;
        }
        if (mSocket != null) {
            try {
                // The client usage start and stop requests forward the caller's JSON. Their
                // replies go to separate observer methods.
                mSocket.emit("startClientUsage", jsonObject, new Ack() {
                    @Override
                    public void call(Object... args) {
                        if (mEnxSignalingObserver != null) {
                            mEnxSignalingObserver.onAcknowledgeStartClientUsage(args);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void stopClientUsage(JSONObject jsonObject) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized at stopClientUsage");
            return;
        }
        if (mSocket != null) {
            try {
                mSocket.emit("stopClientUsage", jsonObject, new Ack() {
                    @Override
                    public void call(Object... args) {
                        if (mEnxSignalingObserver != null) {
                            mEnxSignalingObserver.onAcknowledgeStopClientUsage(args);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /// Socket Generic Event Emitter ////

    protected void emitEvent(String event,JSONObject mJSONObject){
        // This two-argument form uses the shared onAcknowledge, so its reply arrives at
        // onAcknowledgeInRoom like the token handshake's. The three-argument form below takes the
        // caller's own Ack.
        if(mSocket == null){
            return;
        }
        mSocket.emit(event,mJSONObject,onAcknowledge);
    }

    protected void emitEvent(String event,JSONObject mJSONObject,Ack ack){
        if(mSocket == null){
            return;
        }
        mSocket.emit(event,mJSONObject,ack);
    }

    protected void sendMessage(String message, JSONObject jsonObject) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during sendMessage");
            return;
        }
        // Fire-and-forget: the caller's payload is sent under the caller's event name with no
        // acknowledgement handler.
        mSocket.emit(message, jsonObject, null);
    }

    protected void sendPrivateMessage(final JSONObject jsonObject) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during sendPrivateMessage");
            return;
        }
        // Room data messages go out on "sendDataStreamToRoom". The per-call Ack keeps the original
        // payload, so a failed send can be logged together with what was sent.
        mSocket.emit("sendDataStreamToRoom", jsonObject, new Ack() {
            @Override
            public void call(Object... args) {
                try {
                    // A null first reply argument counts as a failure. It is logged as
                    // event_send_message_failed for type "chat", or as event_send_data_failed for
                    // type "user_data", ignoring case; other types are not logged. If "type" is
                    // missing, getString throws and the observer is not called.
                    if(args[0] == null){
                        if(jsonObject.getString("type").equalsIgnoreCase("chat")){
                            mEnxUtilityManager.eventLogging("socket-event", EnxUtilityManager.LogsLavel.ERROR, "event_send_message_failed", jsonObject);
                        }else if(jsonObject.getString("type").equalsIgnoreCase("user_data")){
                            mEnxUtilityManager.eventLogging("socket-event", EnxUtilityManager.LogsLavel.ERROR, "event_send_data_failed", jsonObject);
                        }
                    }
                    if (mEnxSignalingObserver != null) {
                        mEnxSignalingObserver.onAcknowledgeSendMessage(args);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    //SDP Socket Send
    protected void sendSDPSocket(String message, JSONObject jsonObject, Ack ack, String signalingId) {
        synchronized (mSocketLock) {
            if (mSocket == null) {
                return;
            }
            if (mSocket != null) {
                // Holds the lock. It emits the payload, then a null as a second argument, then the
                // caller's acknowledgement.
                mSocket.emit(message, jsonObject, null, ack);
            }
        }
    }

    /* Socket Log response*/
    protected void socketEnxLogEmit(JSONObject jsonObject) {
        if (mSocket == null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during socketEnxLogEmit");
            return;
        }
        // The server's reply is only logged, under the tag "responselogClientEvents". The payload
        // is logged after the emit call.
        mSocket.emit("logClientEvents", jsonObject, new Ack() {
            @Override
            public void call(Object... args) {
                mEnxUtilityManager.d("responselogClientEvents", args[0].toString());
            }
        });
        mEnxUtilityManager.d(EnxConstant.LogId, jsonObject.toString());
    }

    /**
     * Only stores the two values. Nothing in this method opens, closes or retries a connection.
     */
    protected void setReconnectAttempt(boolean reconnect, int reconnectionAttempt) {
        allowReconnect = reconnect;
        reConnectAttempt = reconnectionAttempt;
    }

    protected void setVideoResolutionChange(boolean isEnabled) {
        if(mSocket == null)
        {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during startRecording");
            return;
        }
        // Sends a one-element array, [{"id":"notify-video-resolution-change","enable":flag}], on
        // "setAdvancedOptions". The reply goes to OnGenericEvents.
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", "notify-video-resolution-change");
            jsonObject.put("enable", isEnabled);

            jsonArray.put(jsonObject);
            mSocket.emit("setAdvancedOptions", jsonArray, onAckSetVideoResolutionChange);
            mEnxUtilityManager.d(EnxConstant.LogId, "setVideoResolutionChange:");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void setAdvanceOption(JSONObject advanceOption) {
        if(mSocket == null)
        {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during setAdvanceOption");
        }
        // Wraps the caller's object in a one-element array and sends it on the same event, with
        // the same acknowledgement, as setVideoResolutionChange.
        try {
            JSONArray jsonArray = new JSONArray();

            jsonArray.put(advanceOption);
            mSocket.emit("setAdvancedOptions", jsonArray, onAckSetVideoResolutionChange);
            mEnxUtilityManager.d(EnxConstant.LogId, "setAdvanceOptionChange:");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void getVideoResolutionChange(){
        if(mSocket == null)
        {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during startRecording");
            return;
        }
        // Sends no payload. The reply is passed to OnGetAdvancedOptions.
        mSocket.emit("getAdvancedOptions", onAckGetVideoResolutionChange);
        mEnxUtilityManager.d(EnxConstant.LogId, "getVideoResolutionChange:");
    }

    protected void requestForCreateBreakOutRoom(JSONObject breakoutRoomojJsonObject){
        if(mSocket == null)
        {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestForCreateBreakOutRoom");
            return;
        }

        // The caller's breakout room description is sent unchanged to "create-breakout-room". The
        // create-and-invite variant below uses "create-invite-breakout-room" and its own
        // acknowledgement.
        mSocket.emit("create-breakout-room",breakoutRoomojJsonObject, onAckCreateBreakoutRoom );
        mEnxUtilityManager.d(EnxConstant.LogId, "requestForCreateBreakOutRoom:");
    }

    protected void requestForCreateAndInviteBreakOutRoom(JSONObject breakoutRoomojJsonObject){
        if(mSocket == null)
        {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestForCreateBreakOutRoom");
            return;
        }

        mSocket.emit("create-invite-breakout-room",breakoutRoomojJsonObject, onAckCreateAndInviteBreakoutRoom );
        mEnxUtilityManager.d(EnxConstant.LogId, "requestForCreateBreakOutRoom:");
    }

    protected void requestForJoinBreakOutRoom(JSONObject breakoutRoomojJsonObject, JSONObject user){
        if(mSocket == null)
        {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestForCreateBreakOutRoom");
            return;
        }

        // Only the breakout room object is sent on "join-breakout-room". The user parameter is not
        // part of the emitted payload.
        mSocket.emit("join-breakout-room",breakoutRoomojJsonObject, onAckJoinBreakoutRoom);
        mEnxUtilityManager.d(EnxConstant.LogId, "requestForCreateBreakOutRoom:");
    }


    protected void requestForinviteToBreakOutRoom(JSONObject breakoutRoomojJsonObject){
        if(mSocket == null)
        {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestForCreateBreakOutRoom");
            return;
        }

        mSocket.emit("invite-breakout-room",breakoutRoomojJsonObject, onAckInviteBreakoutRoom);
        mEnxUtilityManager.d(EnxConstant.LogId, "requestForCreateBreakOutRoom:");
    }

    protected void requestForPause(JSONObject breakoutRoomojJsonObject){
        if(mSocket == null)
        {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestForCreateBreakOutRoom");
            return;
        }

        // Emits "muteRoom", the same event as requestForMuteRoom. Only the acknowledgement
        // differs, so replies here reach onAcknowledgePauseBreakoutRoom.
        mSocket.emit("muteRoom",breakoutRoomojJsonObject, onAckPauseBreakoutRoom);
        mEnxUtilityManager.d(EnxConstant.LogId, "requestForCreateBreakOutRoom:");
    }

    protected void requestForResume(JSONObject breakoutRoomojJsonObject){
        if(mSocket == null)
        {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestForCreateBreakOutRoom");
            return;
        }

        // Emits "unMuteRoom", like requestForUnMuteRoom, with the resume acknowledgement.
        mSocket.emit("unMuteRoom",breakoutRoomojJsonObject, onAckResumeBreakoutRoom);
        mEnxUtilityManager.d(EnxConstant.LogId, "requestForCreateBreakOutRoom:");
    }

    protected void requestForMuteRoom(JSONObject breakoutRoomojJsonObject){
        if(mSocket == null)
        {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestForCreateBreakOutRoom");
            return;
        }

        // Emits "muteRoom" with the acknowledgement for muting a room for breakout.
        mSocket.emit("muteRoom",breakoutRoomojJsonObject, onAckMuteRoomForBreakoutRoom);
        mEnxUtilityManager.d(EnxConstant.LogId, "requestForCreateBreakOutRoom:");
    }

    protected void requestForUnMuteRoom(JSONObject breakoutRoomojJsonObject){
        if(mSocket == null)
        {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestForCreateBreakOutRoom");
            return;
        }

        // Emits "unMuteRoom" with the acknowledgement for unmuting a room for breakout.
        mSocket.emit("unMuteRoom",breakoutRoomojJsonObject, onAckUnMuteRoomForBreakoutRoom);
        mEnxUtilityManager.d(EnxConstant.LogId, "requestForCreateBreakOutRoom:");
    }

    protected void approveAwaitedUser(String clientId){
        if(mSocket == null)
        {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestForCreateBreakOutRoom");
            return;
        }

        // Admits a user reported through user-awaited. The client id is sent as a bare string.
        mSocket.emit("user-allowed",clientId, onAckUserAllowed);
        mEnxUtilityManager.d(EnxConstant.LogId, "approveAwaitedUser:");
    }

    protected void denyAwaitedUser(String clientId){
        if(mSocket == null)
        {
            mEnxUtilityManager.d(EnxConstant.LogId, "Socket is not initialized during requestForCreateBreakOutRoom");
            return;
        }

        // Refuses a waiting user by sending the bare client id on "user-denied". The reply goes to
        // onAcknowledgeUserDenied.
        mSocket.emit("user-denied",clientId, onAckUserDenied);
        mEnxUtilityManager.d(EnxConstant.LogId, "denyAwaitedUser:");
    }
}
