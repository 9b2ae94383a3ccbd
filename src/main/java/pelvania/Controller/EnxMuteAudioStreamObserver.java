package pelvania.Controller;

import org.json.JSONObject;

/**
 * Hard audio mute of a single user.
 */
public interface EnxMuteAudioStreamObserver {
    void onHardMutedAudio(JSONObject jsonObject);

    void onHardUnMutedAudio(JSONObject jsonObject);

    void onReceivedHardMuteAudio(JSONObject jsonObject);

    void onReceivedHardUnMuteAudio(JSONObject jsonObject);
}
