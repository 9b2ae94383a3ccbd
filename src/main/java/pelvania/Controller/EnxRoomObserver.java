package pelvania.Controller;

import org.json.JSONObject;

/**
 * Room-level callbacks: connection, streams, users, messages and acknowledgements of room requests.
 */
public interface EnxRoomObserver {
    void onRoomConnected(EnxRoom enxRoom, JSONObject roomMetaData);

    void onRoomError(JSONObject jsonObject);

    void onRoomAwaited(EnxRoom enxRoom, JSONObject roomMetaData);

    void onUserConnected(JSONObject jsonObject);

    void onUserDisConnected(JSONObject jsonObject);

    void onPublishedStream(EnxStream enxStream);

    void onUnPublishedStream(EnxStream enxStream);

    void onStreamAdded(EnxStream enxStream);

    void onSubscribedStream(EnxStream enxStream);

    void onUnSubscribedStream(EnxStream enxStream);

    void onEventError(JSONObject jsonObject);

    void onEventInfo(JSONObject jsonObject);

    void onNotifyDeviceUpdate(String deviceName);

    void onAcknowledgedSendData(JSONObject jsonObject);

    void onMessageReceived(JSONObject jsonObject);

    void onUserRoleChanged(JSONObject jsonObject);

    void onSwitchedUserRole(JSONObject jsonObject);

    void onConferencessExtended(JSONObject jsonObject);

    void onConferenceRemainingDuration(JSONObject jsonObject);

    void onAckDropUser(JSONObject jsonObject);

    void onAckDestroy(JSONObject jsonObject);

    void onAckPinUsers(JSONObject jsonObject);

    void onAckUnpinUsers(JSONObject jsonObject);

    void onPinnedUsers(JSONObject jsonObject);

    void onUserAwaited(JSONObject jsonObject);

    void onAckForApproveAwaitedUser(JSONObject jsonObject);

    void onAckForDenyAwaitedUser(JSONObject jsonObject);

    /**
     * Called by the room; empty by default, so an observer that does not need it may leave it out.
     */

    default void onRoomDisConnected(JSONObject jsonObject) {
    }

    /**
     * Called by the room; empty by default, so an observer that does not need it may leave it out.
     */

    default void onUserDataReceived(JSONObject jsonObject) {
    }
}
