/*
 * Holds the string keys the package compares against: client state labels, server event names,
 * codec, role and subscription names, speakerphone settings and field-trial strings, plus a few
 * mutable static fields. Each String constant is declared static final with a literal, so Java
 * copies its value into every class that reads it at compile time, and changing a value means
 * recompiling those readers. The class is final and its constants are protected, which in a final
 * class leaves them visible only to code in pelvania.Controller. The non-final statics (LogId,
 * g_data, g_rotation, g_flag, CUSTOM_EVENTS) exist once per loaded class and are shared by every
 * reader and writer.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * No constructor is declared, so the default one exists, but every member is static and an
 * instance would carry no state of its own.
 */
public final class EnxConstant {

    /**
     * Read as milliseconds, as the name states, 4000 is four seconds.
     */
    protected static final int BLUETOOTH_SCO_TIMEOUT_MS = 4000;
    /**
     * A primitive with a literal initializer, so like the strings it is inlined into callers at
     * compile time.
     */
    protected static final int MAX_SCO_CONNECTION_ATTEMPTS = 2;

    /**
     * Not final: any class in the package can reassign it, and the single shared value is what
     * every later reader sees.
     */
    protected static String LogId = "";

    /**
     * WebRTC field-trial strings take the form Name/Group/ with a trailing slash, so several can
     * be joined by plain concatenation; these two together give
     * WebRTC-IntelVP8/Enabled/WebRTC-H264HighProfile/Enabled/.
     */
    protected static final String VIDEO_VP8_INTEL_HW_ENCODER_FIELDTRIAL =
            "WebRTC-IntelVP8/Enabled/";
    protected static final String VIDEO_H264_HIGH_PROFILE_FIELDTRIAL =
            "WebRTC-H264HighProfile/Enabled/";

    /**
     * The bare H264 differs from H264 High and H264 Baseline only by the text after a space, so
     * equals on VIDEO_CODEC_H264 matches neither profiled name, while a startsWith test on it
     * would match all three.
     */
    protected static final String VIDEO_CODEC_H264 = "H264";
    protected static final String VIDEO_CODEC_VP8 = "VP8";
    protected static final String VIDEO_CODEC_VP9 = "VP9";
    protected static final String VIDEO_CODEC_H264_HIGH = "H264 High";
    protected static final String VIDEO_CODEC_H264_BASELINE = "H264 Baseline";

    /**
     * CHANGE_TO_AUDIO_IN_PROGRESS and CHANGED_TO_AUDIOVIDEO_IN_PROGRESS differ in tense as well as
     * target, so each state must be referenced through its own constant rather than built from a
     * pattern.
     */
    protected static final String HARD_MUTE_AUDIO  = "hard_mute_audio";
    protected static final String SINGLE_HARD_MUTE_VIDEO  = "single_hardmute_video";
    protected static final String CHANGE_TO_AUDIO_IN_PROGRESS  = "change_to_audio_in_progress";
    protected static final String CHANGED_TO_AUDIOVIDEO_IN_PROGRESS  = "changed_to_audiovideo_in_progress";

    //stats
    protected static final String SUBSCRIBE_STATS = "subscribe_stats";
    /**
     * These stats labels write in-progress with a hyphen, as in subscribe_in-progress, where most
     * other labels use _in_progress; a state check must use the constant, since a built string
     * would not match.
     */
    protected static final String STOP_SUBSCRIBE_STATS_IN_PROGRESS = "stop_subscribe_in-progress";
    protected static final String SUBSCRIBED_STATS = "subscribed_stats";
    protected static final String SUBSCRIBE_STATS_IN_PROGRESS= "subscribe_in-progress";

    //network
    protected static final String RECONNECT= "reconnect";
    /**
     * RECONNECT holds reconnect, the same value as kEventOnReconnect, so String.equals cannot tell
     * this state label from that event name.
     */
    protected static final String RECONNECT_IN_PROGRESS= "reconnect_in_progress";

    //floor control
    protected static final String DENIED_FLOOR_REQUEST= "deniedfloorrequest";
    protected static final String GRANTED_FLOOR_REQUEST= "grantedfloorrequest";

    protected static final String CANCEL_FLOOR= "cancelfloor";
    protected static final String CANCEL_FLOOR_IN_PROGRESS= "cancelfloor_in_progress";

    protected static final String REQUESTED_FLOOR= "requestedfloor";
    protected static final String REQUEST_FLOOR_IN_PROGRESS= "requestfloor_in_progress";

    protected static final String REQUEST_FLOOR= "requestfloor";

    protected static final String DENY_FLOOR_REQUEST= "denyfloorrequest";
    /**
     * The pending floor labels share no common suffix: DENY uses deningfloorrequest and GRANT uses
     * grantingfloorrequest, with no in_progress marker, so no single substring test finds every
     * pending floor state.
     */
    protected static final String DENY_FLOOR_REQUEST_IN_PROGRESS= "deningfloorrequest";

    protected static final String GRANT_FLOOR_REQUEST= "grantfloorrequest";
    protected static final String GRANT_FLOOR_REQUEST_IN_PROGRESS= "grantingfloorrequest";

    protected static final String RELEASE_FLOOR_REQUEST_IN_PROGRESS= "releasingfloorrequest";

    protected static final String FINISH_FLOOR= "finishfloor";
    protected static final String FINISH_FLOOR_IN_PROGRESS= "finishfloor_in_progress";

    //client logging
    protected static final String SENDLOGS= "sendlogs";
    /**
     * Follows the usual pair of an action label and its _in_progress label, here sendlogs and
     * sendlogs_in_progress.
     */
    protected static final String SENDLOGS_IN_PROGRESS= "sendlogs_in_progress";


    //AUDIO MANAGER CONSTANTS
    // Constants for the speakerphone device state.
      protected static final String SPEAKERPHONE_AUTO = "auto";
      /**
       * These settings are strings, not booleans. A value read at runtime, such as from JSON, must
       * be compared with equals, because == only matches the same interned instance.
       */
      protected static final String SPEAKERPHONE_TRUE = "true";
      protected static final String SPEAKERPHONE_FALSE = "false";

    protected static final String Scheme = "notify-break-recover";
    protected static final String RECORD = "startrecord";
    protected static final String RECORDING_IN_PROGRESS = "recording_in_progress";
    protected static final String RECORDING = "recording";
    protected static final String RECORDING_STOPPING = "recordingstopping";
    protected static final String SELF_MUTE_VIDEO = "selfmutevideo";
    protected static final String SELF_MUTE_VEDIO_IN_PROGRESS = "self_mute_video_in_progress";
    protected static final String MUTEROOM = "muteroom";
    protected static final String MUTEROOM_IN_PROGRESS = "muteroom_in_progress";
    protected static final String MUTEDROOM = "mutedroom";
    /**
     * Unmuting the room has only an in-progress label here; the settled muted state is mutedroom.
     */
    protected static final String UNMUTEROOM_IN_PROGRESS = "unmuteroom_in_progress";

    protected static final String SELF_UNMUTED_VIDEO = "self_unmuted_video";
    protected static final String SELF_UNMUTED_AUDIO = "self_unmuted_audio";
    protected static final String SELF_MUTED_VIDEO = "self_muted_video";
    protected static final String SELF_MUTED_AUDIO = "self_muted_audio";
    protected static final String SELF_UNMUTE_VIDEO_IN_PROGRESS  = "self_unmute_video_in_progress";
    protected static final String SELF_UNMUTE_AUDIO_IN_PROGRESS  = "self_unmute_audio_in_progress";
    protected static final String SELF_MUTE_AUDIO_IN_PROGRESS  = "self_mute_audio_in_progress";
    protected static final String CHANGED_TO_AUDIO  = "changed_to_audio";
    protected static final String CHANGE_TO_AUDIO  = "change_to_audio";
    protected static final String DISCONNECT_IN_PROGRESS = "disconnecting";
    protected static final String DISCONNECT = "disconnect";
    protected static final String PUBLISH = "publish";
    /**
     * PUBLISH has the same value as kEventOnPublish, publish, so either constant matches the other
     * in any equals comparison.
     */
    protected static final String PUBLISHED = "published";
    protected static final String UNPUBLISH_IN_PROGRESS ="unpublish_in_progress";
    protected static final String PUBLISH_IN_PROGRESS = "publish_in_progress";
    /**
     * Role values are lower case, and equals is case-sensitive, so Moderator with a capital M
     * would not match.
     */
    protected static final String Participant = "participant";
    protected static final String Moderator = "moderator";

    /**
     * CANVAS shares its value, canvas, with SUBSCRIPTION_CANVAS, so a canvas state label and a
     * canvas subscription type compare equal.
     */
    protected static final String CANVAS  = "canvas";
    protected static final String CANVAS_IN_PROGRESS  = "canvas_in_progress";
    protected static final String CANVAS_STARTED  = "canvas_started";
    protected static final String CANVAS_STOPPED  = "canvas_stopped";
    protected static final String CANVAS_VIDEO_QUALITY  = "canvas_video_quality";
    protected static final String CURRENT_VIDEO_QUALITY  = "current_video_quality";

    protected static final String SCREENSHARE_IN_PROGRESS = "screenshare_in_progress";
    protected static final String SCREENSHARE_STARTED = "screenshare_started";
    protected static final String SELF_MUTE_AUDIO  = "self_mute_audio";
    protected static final String SELF_UNMUTE_AUDIO = "self_unmute_audio";
    protected static final String STREAMING_STARTED = "streamingstarted";
    protected static final String STREAMING_START_IN_PROGRESS  = "streamingstart_in_progress";
    protected static final String STREAMING_STOP_IN_PROGRESS = "streamingstop_in_progress";

    // ROOM
    protected static final String kEventCanvasStateEvent = "canvasStateEvents";
    /**
     * Event names mix hyphenated, camelCase and underscored forms, such as join-breakout-room
     * beside muteRoom, so each must be used exactly as written here.
     */
    protected static final String kEventOnSendDataStreamToRoom = "onDataStreamToRoom";
    protected static final String kEventMuteRoom = "muteRoom";
    protected static final String kEventUnMuteRoom = "unMuteRoom";
    protected static final String kEventJoinBreakOutRoom = "join-breakout-room";
    protected static final String kEventExtendConferenceDuration = "extendConferenceDuration";
    protected static final String kEventLock = "lockRoom";
    protected static final String kEventShareStateEvent = "shareStateEvents";
    protected static final String kEventOnRoomManagementEvents = "roomManagementEvents";
    protected static final String kEventOnDialStateEventsEvents = "dialStateEvents";
    protected static final String kEventgetMaxNumberOfTalker = "getMaxNumberOfTalker";
    protected static final String kEventgetNumberOfTalker = "getNumberOfTalker";
    // sets the number of active talkers in room
    protected static final String kEventsetNumberOfTalker = "setNumberOfTalker";
    /**
     * Breakout-room event names are hyphenated, unlike the camelCase room events just above.
     */
    protected static final String kEventInviteBreakOutRoom = "invite-breakout-room";
    protected static final String kEventMediaCodecChange= "switch-publish-media-codec";
    protected static final String kEventCreatAndInviteBreakoutRoom = "create-invite-breakout-room";
    protected static final String kEventCreatBreakoutRoom = "create-breakout-room";
    protected static final String kEventPingBack = "pingBack";

    protected static final String kEventOnHardmutUserAudio = "hardmute-user-audio";
    protected static final String kEventOnHardUnmutUserAudio = "hardunmute-user-audio";
    protected static final String kEventOnHardmutUserVideo = "hardmute-user-video";
    protected static final String kEventOnHardUnmutUserVideo = "hardunmute-user-video";
    protected static final String kEventUserdenied = "user-denied";
    protected static final String kEventUserAllowed = "user-allowed";

    protected static final String kEventOnUserAudiomuted = "user-audio-muted";
    protected static final String kEventOnUserAudioUnmuted = "user-audio-unmuted";
    protected static final String kEventOnUserVideoUnmuted  = "user-video-unmuted";
    protected static final String kEventOnUserVideomuted  = "user-video-muted";
    protected static final String kEventOnRoomUnMuted  = "room-unmuted";
    protected static final String kEventOnRoomrecordOn  = "room-record-on";
    protected static final String kEventOnRoomrecordOff  = "room-record-off";
    protected static final String kEventOnRoomMuted  = "room-muted";
    protected static final String kEventOnReconnecting  = "reconnecting";
    protected static final String kEventOnReconnected = "reconnected";
    /**
     * kEventOnPublish is publish and kEventPublishMe is publish_me; they are distinct values, so a
     * handler for one does not receive the other.
     */
    protected static final String kEventOnPublish = "publish";
    protected static final String kEventPublishMe = "publish_me";

    protected static final String kEventOnUnpublishme = "unpublish_me";
    protected  static final String kEventOnSubscriberVideoMute = "subscriber-video-mute";
    protected static final String kEventOnUserSubscribed = "user-subscribed";
    protected static final String kEventOnUserUnsubscribed = "user-unsubscribed";

    protected static final String kEventOnUserConnected = "user-connected";
    protected static final String kEventOnUserDisconnected = "user-disconnected";

    protected static final String kEventOnUserAwaited = "user-awaited";
    //Breakout room events
    protected static final String kEventOnUserJoinBreakOutRoom = "user-joined-breakout-room";
    protected static final String kEventBreakoutRoomUserDisconnected = "breakout-user-disconnected";
    protected static final String kEventBreakoutRoomDestroyed = "breakout-room-destroyed";

    /**
     * Connection failure uses an underscore, connection_failed, while room-connected and
     * room-disconnected are hyphenated.
     */
    protected static final String kEventOnError = "error";
    protected static final String kEventOnConnectionFailed = "connection_failed";
    protected static final String kEventOnReconnect = "reconnect";
    protected static final String kEventOnRoomConnected = "room-connected";
    protected static final String kEventOnRoomDisconnectEvents = "room-disconnected";

    protected static final String kEventMakeOutboundCallEvents = "makeOutboundCall";
    protected static final String kEventStartClientUsage = "startClientUsage";
    protected static final String kEventStopClientUsage = "stopClientUsage";
    protected static final String kEventOnClientLogPosted = "clientLogPosted";

    protected static final String kEventOnRequestFloor = "requestFloor";
    protected static final String kEventOnfloorRequested = "floorRequested";
    protected static final String kEventOnfloorReleased = "floorReleased";
    protected static final String kEventOnfloorGranted = "floorGranted";
    protected static final String kEventOnfloorDenied = "floorDenied";
    protected static final String kEventLogRequestId = "logClientEvents";

    protected static final String kEventOnUpdateAttributeStream = "onUpdateAttributeStream";
    protected static final String kEventOnProcessFloorRequest = "processFloorRequest";
    protected static final String kEventOnStatSubscription = "onStatSubscription";
    protected static final String kEventonSelfBandwidthAlert = "onSelfBandwidthAlert";
    protected static final String kEventOnBandwidthAlert = "onBandwidthAlert";
    /**
     * The value is just drop, shorter than the constant name suggests.
     */
    protected static final String kEventDropUserEvents = "drop";
    protected static final String kEventOnGenericEvents = "genericEvents";
    protected static final String kEventSwitchUserRoleEvents = "switchUserRole";

    /**
     * The value is media_engine_connecting, unrelated in form to this constant's name, so search
     * by value when tracing where it is matched.
     */
    protected static final String kEventSignalingMessageEnx = "media_engine_connecting";

    protected static final String kEventSignalingMessage = "signaling_message";
    protected static final String kEventSignalingMessagePeer = "signaling_message_peer";

    protected static final String kEventOnStartRecord = "startRecord";
    protected static final String kEventOnStopRecord = "stopRecord";

    protected static final String kEventOnFloorManagementEvents = "floorManagementEvents";
    protected static final String kEventOnUserRoleChangedEvents = "userRoleChanged";

    protected static final String kEventOnAddStream = "onAddStream";
    protected static final String kEventOnStreamingNotification = "onStreamingNotification";
    protected static final String kEventOnRemoveStream = "onRemoveStream";
    protected static final String kEventOnRemoveTrack = "onRemoveTrack";
    protected static final String kEventOnDataStream = "onDataStream";
    /**
     * subscribe and unsubscribe here equal SUBSCRIBE and UNSUBSCRIBE further down, so event names
     * and state labels with these values are interchangeable in comparisons.
     */
    protected static final String kEventOnSubscribe = "subscribe";
    protected static final String kEventOnUnSubscribe = "unsubscribe";
    protected static final String kEventOnPublishP2P = "onPublishP2P";
    protected static final String kEventOnSubscribeP2P = "onSubscribeP2P";

    protected static final String kEventSubscribeStreamStatsForClient = "subscribeStreamStatsForClient";

    protected static final String kEventOnCanvasStarted = "canvasStarted";
    protected static final String kEventOnCanvasStopped = "canvasStopped";

    protected static final String kEventSendDataStreamToRoom = "sendDataStreamToRoom";

    protected static final String kEventActiveTalkerList = "active-talkers-updated";

    protected static final String kEventshareStarted = "shareStarted";
    protected static final String kEventshareStopped = "shareStopped";
    protected static final String kEventStartStreaming = "startStreaming";
    protected static final String kEventStopStreaming = "stopStreaming";

    //Advance settings

    protected static final String kEventSetAdvancedOptions = "setAdvancedOptions";
    protected static final String kEventGetAdvancedOptions = "getAdvancedOptions";

    protected static final String kEventOnReconnectAttempt = "reconnect_attempt";
    protected static final String kEventOnReconnectError = "reconnect_error";
    protected static final String kEventOnReconnectFailed = "reconnect_failed";

    protected static final String kEventClientConnSuccess = "clientConnSuccess";
    protected static final String kEventClientConnFailed = "clientConnFailed";
    protected static final String kEventClientStreamPublishSuccess = "clientStreamPublishSuccess";
    protected static final String kEventClientStreamPublishFailed = "clientStreamPublishFailed";
    protected static final String kEventClientStreamSubscribeSuccess = "clientStreamSubscribeSuccess";
    /**
     * The value keeps the spelling Susbscribe, so it matches only that exact text and not
     * clientStreamSubscribeFailed.
     */
    protected static final String kEventClientStreamSusbscribeFailed = "clientStreamSusbscribeFailed";


    /**
     * The C-style declarator means the same as byte[] g_data. It starts null, so a reader must
     * check for null before indexing, and being public and non-final it can be replaced, or its
     * bytes changed, from any package.
     */
    public static byte g_data[] = null;
    /**
     * An int field without an initializer, so it holds 0 until assigned; public and mutable like
     * g_data.
     */
    public static int g_rotation;
    /**
     * A boxed Boolean that starts true. It can be set to null, and unboxing null, as in an if test
     * or assignment to boolean, throws NullPointerException.
     */
    public static Boolean g_flag = true;


    /**
     * Stream states are upper-case words, so they never equal the lower-case action labels above.
     */
    protected static final String ACTIVE = "ACTIVE";
    protected static final String BLOCKED = "BLOCKED";
    protected static final String CLOSING = "CLOSING";
    protected static final String DESTROYED = "DESTROYED";
    protected static final String LOCAL = "LOCAL";
    protected static final String OPENING = "OPENING";
    protected static final String UNKNOWN = "UNKNOWN";

    /**
     * Connection states carry a k prefix in their values, such as CONNECTED being kConnected,
     * which keeps them distinct from every other constant in the class.
     */
    protected static final String UNINITIALIZED = "kUninitialized";
    protected static final String CONNECTED = "kConnected";
    protected static final String DISCONNECTED = "kDisconnected";
    protected static final String DISCONNECTING = "kDisconnecting";
    protected static final String AWAITED = "kAwaited";
    protected static final String CONNECTING = "kConnecting";
    protected static final String CONNECTINGWAITINGFORTOKEN = "kConnectingWaitingForToken";

    protected static final String SUBSCRIBE = "subscribe";
    protected static final String UNSUBSCRIBE = "unsubscribe";

    /**
     * The subscription lifecycle runs through subscribing, subscribed, unsubscribe_in_progress and
     * unsubscribed, each compared by exact value.
     */
    protected static final String UNSUBSCRIBED = "unsubscribed";
    protected static final String SUBSCRIBING = "subscribing";
    protected static final String SUBSCRIBED = "subscribed";
    protected static final String UNSUBSCRIBE_IN_PROGRESS = "unsubscribe_in_progress";

    protected static final String STREAMING_START  = "streamingstart";

    //active talker
    protected static final String SET_ACTIVE_TALKER = "set_active_talker";
    /**
     * The in-progress value is activetalker_in_progress, not set_active_talker_in_progress, so it
     * cannot be derived from SET_ACTIVE_TALKER.
     */
    protected static final String SET_ACTIVE_TALKER_IN_PROGRESS = "activetalker_in_progress";

    /**
     * Mode values are plain lower-case words, group and lecture.
     */
    protected static final String groupMode = "group";
    protected static final String lectureMode = "lecture";
    protected static final String SUBSCRIPTION_AUDIO_VIDEO = "audio_video";
    protected static final String SUBSCRIPTION_AUDIO_ONLY = "audio_only";
    protected static final String SUBSCRIPTION_CANVAS = "canvas";
    /**
     * SUBSCRIPTION_RECORDING repeats RECORDING's value, recording, so the two compare equal.
     */
    protected static final String SUBSCRIPTION_RECORDING = "recording";
    protected static final String SUBSCRIPTION_HD = "hd";
    protected static final String SUBSCRIPTION_MORPHCAST = "morphcast";
    protected static final String SUBSCRIPTION_SIP_OUTBOUND = "sip_outbound";

    protected static final String ANNOTATIONS  = "annotations";
    protected static final String ANNOTATIONS_IN_PROGRESS = "annotations_in_progress";
    protected static final String ANNOTATIONS_STARTED = "annotations_started";
    protected static final String ANNOTATIONS_STOPPED = "annotations_stopped";

    /**
     * Declared without an initializer, so it stays null until some code assigns it, and calling a
     * method on it before then throws NullPointerException.
     */
    protected static JSONObject CUSTOM_EVENTS;

    /**
     * Each value here is the constant's own name in lower case, so the value can be found from the
     * name alone.
     */
    protected static final String event_set_local_description = "event_set_local_description";
    protected final static String event_set_remote_description = "event_set_remote_description";
    protected final static String event_stream_unsubscribe_failed = "event_stream_unsubscribe_failed";
    protected final static String event_stream_subscribe_failed = "event_stream_subscribe_failed";
    protected final static String event_stream_publish_failed = "event_stream_publish_failed";
    protected final static String event_stream_unpublish_failed = "event_stream_unpublish_failed";
    protected final static String event_stop_recording_failed = "event_stop_recording_failed";
    protected final static String event_start_recording_failed = "event_start_recording_failed";
    protected final static String event_socket_connect_failed = "event_socket_connect_failed";
    protected final static String event_send_message_failed = "event_send_message_failed";
    protected final static String event_send_data_failed = "event_send_data_failed";
    protected final static String event_media_access_denied = "event_media_access_denied";
    protected final static String event_ice_failed = "event_ice_failed";
    protected final static String event_gum_failed = "event_gum_failed";
    protected final static String event_audio_device_access_failed = "event_audio_device_access_failed";
    protected final static String event_video_device_access_failed = "event_video_device_access_failed";



}
