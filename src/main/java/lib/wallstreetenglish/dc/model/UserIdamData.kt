/*
 * A shared holder for a user JSON object that is supplied through setJson. Each name getter reads
 * its key again on every call and returns an empty string when no JSON has been set or the key is
 * absent. fullName and the initials are built from those getters. clearUserIdamData drops the
 * shared instance, so the next getInstance call creates an empty one, while references taken
 * earlier still point to the old object and its data.
 */
package lib.wallstreetenglish.dc.model

import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class UserIdamData private constructor() {
    private var jsonObject: JSONObject? = null

    val userId: String
        get() {
            if (jsonObject != null) {
                try {
                    // getString throws JSONException when the key is missing; the catch below
                    // prints the error and execution falls through to the empty string.
                    return jsonObject!!.getString("userId")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            return ""
        }

    val ssdsId: String
        get() {
            if (jsonObject != null) {
                try {
                    return jsonObject!!.getString("ssdsRefId")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            return ""
        }

    val firstName: String?
        get() {
            if (jsonObject != null) {
                try {
                    return jsonObject!!.getString("firstName")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            return ""
        }

    val lastName: String?
        get() {
            if (jsonObject != null) {
                try {
                    return jsonObject!!.getString("lastName")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            return ""
        }

    val fullName: String?
        get() = if (firstName != null && lastName != null) {
            "${firstName} ${lastName}"
        } else ""

    val initialsOfFirstNameAndLastName: String?
        get() {
            if (firstName != null) {
                val builder = StringBuilder()
                // Each non-empty part adds its first character, and the result is uppercased in
                // the default locale; for example, "ana" and "lee" give "AL", and an empty last
                // name gives just "A".
                if (firstName!!.isNotEmpty())
                    builder.append(firstName!![0])
                if (lastName!!.isNotEmpty())
                    builder.append(lastName!![0])
                val s = builder.toString()
                return s.uppercase(Locale.getDefault())
            }
            return ""
        }

    fun setJson(json: JSONObject) {
        this.jsonObject = json
    }

    fun clearUserIdamData() { instance = null }

    companion object {
        private val TAG = UserIdamData::class.java.simpleName
        private var instance: UserIdamData? = null

        /**
         * Creates the shared instance on the first call, and again after clearUserIdamData has
         * cleared it.
         */
        fun getInstance(): UserIdamData {
            if (instance == null) {
                instance = UserIdamData()
            }

            return instance!!
        }
    }
}
