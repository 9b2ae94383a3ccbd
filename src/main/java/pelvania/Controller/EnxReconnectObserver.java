package pelvania.Controller;

import org.json.JSONObject;

/**
 * Reconnection progress of a room after the connection dropped.
 */
public interface EnxReconnectObserver {
    void onReconnect(String message);

    void onUserReconnectSuccess(EnxRoom enxRoom, JSONObject jsonObject);
}
