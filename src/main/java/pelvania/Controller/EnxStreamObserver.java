package pelvania.Controller;

import org.json.JSONObject;

/**
 * Stream-level callbacks: own mute results, remote mute changes and data received on a stream.
 */
public interface EnxStreamObserver {
    void onAudioEvent(JSONObject jsonObject);

    void onVideoEvent(JSONObject jsonObject);

    void onReceivedData(JSONObject jsonObject);

    void onRemoteStreamAudioMute(JSONObject jsonObject);

    void onRemoteStreamAudioUnMute(JSONObject jsonObject);

    void onRemoteStreamVideoMute(JSONObject jsonObject);

    void onRemoteStreamVideoUnMute(JSONObject jsonObject);
}
