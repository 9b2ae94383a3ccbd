/*
 * Callback pair: response gets a nullable JSONObject and may throw JSONException, while error gets
 * a title and a message.
 */
package lib.wallstreetenglish.dc.interfaces

import org.json.JSONException
import org.json.JSONObject

interface WebServiceListener {
    @Throws(JSONException::class)
    fun response(jsonObject: JSONObject?)

    fun error(title: String, message: String)
}
