// Stand-in for the voice-activity-detection library's observer interface (com.enablex.vad): the
// app side of the SDK's speech and noise notifications, each with a JSON result.
package com.enablex.vad;

import org.json.JSONObject;

public interface EnxVadObserver {
    void onSpeechDetected(JSONObject result);

    void onNoiseDetected(JSONObject result);
}
