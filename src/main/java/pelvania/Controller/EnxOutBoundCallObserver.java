package pelvania.Controller;

import org.json.JSONObject;

/**
 * Outbound (dial-out) call: the request's acknowledgement and the call state.
 */
public interface EnxOutBoundCallObserver {
    void onOutBoundCallInitiated(JSONObject jsonObject);

    void onDialStateEvents(EnxRoom.EnxOutBoundCallState enxOutBoundCallState);
}
