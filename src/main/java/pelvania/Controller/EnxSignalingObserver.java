/*
 * Declares one callback per signaling event, covering connection, streams, muting, talkers,
 * recording, breakout rooms, canvas and floor control. Most take raw Object varargs, so the
 * compiler checks neither the count nor the types of what arrives, and each implementer must
 * inspect args before indexing into them. A few carry typed values instead: strings for reconnect,
 * fail logs and mode, an int code and an int talker maximum, a boolean ahead of the args, and a
 * JSONObject with an int status for room errors. The interface has no default methods, so an
 * implementing class must define every callback.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Callback methods for signaling events
 */
public interface EnxSignalingObserver // listening the signaling events
{
    /**
     * Two plain strings instead of varargs, so implementers receive both values without casting.
     */
    void onReconnect(String reconnecting, String reconnectingMessage);

    void onAcknowledgeLogs(Object... args);

    void onSwitchPublishMediaCodec(Object... args);

    /**
     * A typed message and int code, unlike the varargs form of the other acknowledgement
     * callbacks.
     */
    void onAcknowledgeFailLogs(String failMessage, int code);

    void onConnected(Object... args);

    void onDisconnect(Object... args);

    void onUserConnect(Object... args);

    void onUserDisConnect(Object... args);

    void onStreamingNotification(Object... args);

    void onAddStream(Object... args);

    void onRemoveStream(Object... args);

    void onAcknowledgeStreamingStart(Object... args);

    void onAcknowledgeStreamingStop(Object... args);

    void onTalkerList(Object... args);

    void userHardAudioMutedInRoom(Object... args);

    void userHardAudioUnMutedInRoom(Object... args);

    /**
     * The boolean comes before the varargs, so it is always present even when args is empty.
     */
    void onAcknowledgeSetTalkerCount(boolean status, Object... args);

    void onAcknowledgeGetTalkerCount(Object... args);

    /**
     * The int precedes the varargs and is always supplied, whatever args holds.
     */
    void onAcknowledgeMaxTalkerCount(int maxTalkers, Object... args);

    void onAcknowledgeLockRoom(Object... args);

    void onAcknowledgeUnLockRoom(Object... args);

    void onAcknowledgeSendMessage(Object... args);

    void onDataAdded(Object... args);

    /**
     * A single string with no varargs.
     */
    void onAcknowledgeMode(String mode);

    void userMuteAudioInRoom(Object... args);

    void userUnMuteAudioInRoom(Object... args);

    void userMuteVideoInRoom(Object... args);

    void userUnMuteVideoInRoom(Object... args);

    void onAcknowledgeMuteUser(Object... args);

    void onAcknowledgeUnMuteUser(Object... args);

    void onAcknowledgeDropUser(Object... args);

    void onAcknowledgeMuteAll(Object... args);

    void onAcknowledgeUnMuteAll(Object... args);

    void onAcknowledgeHardMuteVideo(Object... args);

    void onAcknowledgeHardUnMuteVideo(Object... args);

    void userHardMuteVideoInRoom(Object... args);

    void userHardUnMutedVideoInRoom(Object... args);

    void onRoomManagementEvents(Object... args);

    void onRoomDisconnectEvents(Object... args);

    void onSelfBandwidthAlert(Object... args);

    void onBandWidthAlert(Object... args);

    void onAcknowledgeInRoom(Object... args);

    void onHardMuteRoom(Object... args);

    void onHardUnMuteRoom(Object... args);

    /**
     * Error data arrives as a JSONObject together with a separate int status, not as raw args.
     */
    void onRoomErrorInRoom(JSONObject data, int status);

    void onUserRoleChanged(Object... args);

    void onAcknowledgeSwitchUserRole(Object... args);

    void onStatSubscription(Object... args);

    void onScreenSharedStart(Object... args);

    void onScreenSharedStop(Object... args);

    void onRecordingStart(Object... args);

    void onRecordingStop(Object... args);

    void onReceiveSignalingMessage(Object... args);

    void onAcknowledgeUserAllowed(Object... args);

    void onAcknowledgeUserDenied(Object... args);

    void onUserAwaited(Object... args);

    /**
     * This name, OnGetAdvancedOptions and OnSendDataStream begin with a capital O, and overriding
     * methods must match that spelling exactly or they will not implement the interface.
     */
    void OnGenericEvents(Object... args);

    void onAcknowledgeStartRecording(Object... args);

    void onAcknowledgeStopRecording(Object... args);

    void onAcknowledgeStartClientUsage(Object... args);

    void onAcknowledgeStopClientUsage(Object... args);

    void onBreakoutRoomUserDisconnectedEvent(Object... args);

    void onBreakoutRoomDestroyedEvent(Object... args);

    void onGotInvitationForBreakoutRoom(Object... args);

    void onAcknowledgeCreateAndInviteBreakoutRoom(Object... args);

    void onAcknowledgeCreateBreakoutRoom(Object... args);

    void onUserJoinedBreakoutRoomEvent(Object... args);

    void onAcknowledgeInviteBreakoutRoom(Object... args);

    void onAcknowledgeMuteRoomForBreakoutRoom(Object... args);

    void onAcknowledgeUnMuteRoomForBreakoutRoom(Object... args);

    void onAcknowledgeResumeBreakoutRoom(Object... args);

    void onAcknowledgePauseBreakoutRoom(Object... args);

    void onAcknowledgeJoinBreakoutRoom(Object... args);

    void onAcknowledgeExtendConferenceDuration(Object... args);

    void onCanvasStarted(Object... args);

    void onCanvasStopped(Object... args);

    void onAcknowledgeOutboundCall(Object... args);

    void OnGetAdvancedOptions(Object... args);

    void onAcknowledgeStats(Object... args);

    void onDialStateEvents(Object... args);

    void onCanvasStateEvent(Object... args);

    void onShareStateEvent(Object... args);

    void onFloorManagementEvents(Object... args);

    void onAcknowledgeProcessFloor(Object... args);

    void onAcknowledgePingBack(Object... args);

    void OnSendDataStream(Object... args);

}
