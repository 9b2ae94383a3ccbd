package pelvania.Controller;

import org.json.JSONObject;

/**
 * Hard video mute of a single user.
 */
public interface EnxMuteVideoStreamObserver {
    void onHardMutedVideo(JSONObject jsonObject);

    void onHardUnMutedVideo(JSONObject jsonObject);

    void onReceivedHardMuteVideo(JSONObject jsonObject);

    void onReceivedHardUnMuteVideo(JSONObject jsonObject);
}
