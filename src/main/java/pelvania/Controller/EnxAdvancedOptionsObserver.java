package pelvania.Controller;

import org.json.JSONObject;

/**
 * Advanced options of the room: updates and the answer to getAdvancedOptions.
 */
public interface EnxAdvancedOptionsObserver {
    void onAdvancedOptionsUpdate(JSONObject jsonObject);

    void onGetAdvancedOptions(JSONObject jsonObject);
}
