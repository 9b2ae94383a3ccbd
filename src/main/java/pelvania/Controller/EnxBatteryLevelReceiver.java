/*
 * Four broadcast actions are turned into a JSON update with "id" set to "battery_updates", a "msg"
 * and, when it can be read, a "batteryLevel" percentage. Any other action is ignored. The level
 * comes from the last sticky battery-status broadcast, not from the intent that was received.
 */
package pelvania.Controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered by the room for charger and battery-level broadcasts while the battery_updates
 * advanced option is on; reports each one, with the battery level, to the advanced options
 * observer.
 */
public class EnxBatteryLevelReceiver extends BroadcastReceiver {

    /** Set by the room once the observer has been told that battery updates are enabled. */
    protected boolean mBattery;

    private final EnxAdvancedOptionsObserver mEnxAdvancedOptionsObserver;
    private final EnxUtilityManager mEnxUtilityManager;

    public EnxBatteryLevelReceiver(EnxAdvancedOptionsObserver advancedOptionsObserver, EnxRoom enxRoom,
                                   EnxUtilityManager utilityManager) {
        mEnxAdvancedOptionsObserver = advancedOptionsObserver;
        mEnxUtilityManager = utilityManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Until the room sets mBattery, and whenever there is no observer, every broadcast is
        // dropped.
        if (!mBattery || mEnxAdvancedOptionsObserver == null || intent.getAction() == null) {
            return;
        }
        String msg;
        switch (intent.getAction()) {
            case Intent.ACTION_POWER_CONNECTED:
                msg = "Charger connected";
                break;
            case Intent.ACTION_POWER_DISCONNECTED:
                msg = "Charger disconnected";
                break;
            case Intent.ACTION_BATTERY_LOW:
                msg = "Battery low";
                break;
            case Intent.ACTION_BATTERY_OKAY:
                msg = "Battery okay";
                break;
            default:
                return;
        }
        JSONObject update = new JSONObject();
        try {
            update.put("id", "battery_updates");
            update.put("msg", msg);
            // Passing a null receiver registers nothing and only returns the last sticky
            // ACTION_BATTERY_CHANGED intent, or null.
            Intent status = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (status != null) {
                int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Integer percentage: level 45 with scale 50 gives 90. A missing level (-1) leaves
                // "batteryLevel" out, and a missing scale counts as 100.
                if (level >= 0 && scale > 0) {
                    update.put("batteryLevel", level * 100 / scale);
                }
            }
        } catch (JSONException e) {
            // If a put fails, the observer still gets whatever fields were already set.
            e.printStackTrace();
        }
        if (mEnxUtilityManager != null) {
            mEnxUtilityManager.d(EnxConstant.LogId, "battery update " + update);
        }
        mEnxAdvancedOptionsObserver.onAdvancedOptionsUpdate(update);
    }
}
