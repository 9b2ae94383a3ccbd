package pelvania.Controller;

import org.json.JSONObject;

/**
 * Room lock acknowledgements and lock state changes.
 */
public interface EnxLockRoomManagementObserver {
    void onAckLockRoom(JSONObject jsonObject);

    void onAckUnLockRoom(JSONObject jsonObject);

    void onLockedRoom(JSONObject jsonObject);

    void onUnLockedRoom(JSONObject jsonObject);
}
