/*
 * Receives the result of posting device info and only logs a debug line for success or failure;
 * neither the reply body nor the error title and message are used.
 */
package lib.wallstreetenglish.dc.VideoAudio.opentok

import android.util.Log
import lib.wallstreetenglish.dc.interfaces.WebServiceListener
import org.json.JSONException
import org.json.JSONObject

internal class PostDeviceInfoListener internal constructor() : WebServiceListener {
    @Throws(JSONException::class)
    override fun response(arg: JSONObject?) {
        Log.d("", "postDeviceInfo success")
    }

    override fun error(title: String, message: String) {
        Log.d("", "postDeviceInfo error")
    }
}
