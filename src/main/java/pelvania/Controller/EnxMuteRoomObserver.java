/*
 * Four JSONObject callbacks in two pairs, each pair covering mute and unmute.
 */
package pelvania.Controller;

import org.json.JSONObject;

/**
 * Hard mute of the whole room.
 */
public interface EnxMuteRoomObserver {
    void onHardMuted(JSONObject jsonObject);

    void onHardUnMuted(JSONObject jsonObject);

    void onReceivedHardMute(JSONObject jsonObject);

    void onReceivedHardUnMute(JSONObject jsonObject);
}
