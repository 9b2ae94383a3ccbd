/*
 * Keeps login tokens, their computed expiry times, review-prompt state and a few user settings in
 * one private SharedPreferences file, opened once in init. Getters read a key with a default, and
 * setters open an editor, change one or more keys and commit synchronously. A JSON login response
 * enters through setIDAMLoginInfo, which writes all six token keys together.
 * setClearIDAMLoginInfo, setClearAccessToken and logout each remove part or all of that token set.
 * The review keys are written one at a time but are cleared together.
 */
package lib.wallstreetenglish.dc.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import java.util.Calendar
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

/**
 * Every instance opens the same named file, so a value written through one instance can be read
 * through another.
 */
class SharedPreference(private val context: Context) {
    /**
     * These six token keys are exactly the set that logout removes.
     */
    private val KEY_ACCESS_TOKEN = "access_token"
    private val KEY_EXPIRES_IN = "expires_in"
    private val KEY_TOKEN_TYPE = "token_type"
    private val KEY_REFRESH_TOKEN = "refresh_token"
    private val KEY_ACCESS_TOKEN_VALIDITY = "access_token_validity"
    private val KEY_REFRESH_TOKEN_VALIDITY = "refresh_token_validity"

    /**
     * These three keys are the set that clearReviewData removes.
     */
    private val APP_LAUNCH_COUNT = "app_launch_count"
    private val REVIEW_DENIED = "deny_review"
    private val REVIEW_APPEARED = "shown_review"
    private val sharedPreferences: SharedPreferences
    /**
     * Stays true until setFirstTimeLogin stores false.
     */
    val isFirstTimeLogin: Boolean
        get() = sharedPreferences.getBoolean(LOGINFIRSTTIME, true)

    /**
     * Declared nullable but never returns null, because the default is 0 when no count is stored.
     */
    val appLaunchCount: Int?
        get() = sharedPreferences.getInt(APP_LAUNCH_COUNT, 0)

    /**
     * Stores the given value as is and does not add to the current count.
     */
    fun setAppLaunchCount(launchCount: Int?) {
        val editor = sharedPreferences.edit()
        // A null count throws here.
        editor.putInt(APP_LAUNCH_COUNT, launchCount!!)
        editor.commit()
    }

    val isDeniedGivingReview: Boolean
        get() = sharedPreferences.getBoolean(REVIEW_DENIED, false)

    /**
     * Returns 0 when no date is stored. The value is whatever setReviewLaunchDate received, since
     * no unit is applied here.
     */
    fun getReviewLaunchedDate(): Long {
        return sharedPreferences.getLong(REVIEW_APPEARED, 0)
    }

    /**
     * Returns "" rather than null when no id is stored.
     */
    fun getLoginId(): String? {
        return sharedPreferences.getString(LOGINID, "")
    }

    fun setLoginId(loginId: String?) {
        Log.d(TAG, "login$loginId")
        val editor = sharedPreferences.edit()
        editor.putString(LOGINID, loginId)
        editor.commit()
    }

    val isFirstTimeGuide: Boolean
        get() = sharedPreferences.getBoolean(GUIDEFIRSTTIME, true)
    val accessToken: String?
        get() = sharedPreferences.getString(KEY_ACCESS_TOKEN, null)

    /**
     * A null token is ignored and the stored one stays; use setClearAccessToken to remove it.
     */
    fun setAccessToken(accessToken: String?) {
        if (accessToken != null) {
            val editor = sharedPreferences.edit()
            editor.putString(KEY_ACCESS_TOKEN, accessToken)
            editor.commit()
        }
    }

    /**
     * Never null; "" when no refresh token is stored.
     */
    val refreshToken: String
        get() = sharedPreferences.getString(KEY_REFRESH_TOKEN, "") ?: ""
    /**
     * Holds the raw expires_in string from the last response, not a timestamp. The computed expiry
     * time is in accessTokenValidity.
     */
    val expriesIn: String?
        get() = sharedPreferences.getString(KEY_EXPIRES_IN, null)
    val tokenType: String?
        get() = sharedPreferences.getString(KEY_TOKEN_TYPE, null)
    /**
     * 0 when nothing is stored.
     */
    val accessTokenValidity: Long
        get() = sharedPreferences.getLong(KEY_ACCESS_TOKEN_VALIDITY, 0)
    /**
     * Returns 0 when nothing is stored. Each read also logs the value.
     */
    val refreshTokenValidity: Long
        get() {
            Log.d(
                TAG,
                "getRefreshTokenValidity " + sharedPreferences.getLong(
                    KEY_REFRESH_TOKEN_VALIDITY,
                    0
                )
            )
            return sharedPreferences.getLong(KEY_REFRESH_TOKEN_VALIDITY, 0)
        }

    /**
     * Can only store false, and logout leaves this flag alone, so first-time login stays off after
     * the user signs out.
     */
    fun setFirstTimeLogin() {
        val editor = sharedPreferences.edit()
        editor.putBoolean(LOGINFIRSTTIME, false)
        editor.commit()
    }

    fun setDenyToGiveReview(isDenied: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(REVIEW_DENIED, isDenied)
        editor.commit()
    }

    /**
     * Removes all three review keys together, so the launch count, denial and shown date start
     * over.
     */
    fun clearReviewData() {
        val editor = sharedPreferences.edit()
        editor.remove(APP_LAUNCH_COUNT)
        editor.remove(REVIEW_DENIED)
        editor.remove(REVIEW_APPEARED)
        editor.commit()
    }

    fun setReviewLaunchDate(dateValue: Long) {
        val editor = sharedPreferences.edit()
        editor.putLong(REVIEW_APPEARED, dateValue)
        editor.commit()
    }

    /**
     * Defaults to false until setUseMobileDataInDC stores a value.
     */
    fun shouldUseMobileDataInDC(): Boolean {
        return sharedPreferences.getBoolean(SHOULDUSEMOBILEDATAINDC, false)
    }

    fun setUseMobileDataInDC(shouldUseMobileDataInDC: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(SHOULDUSEMOBILEDATAINDC, shouldUseMobileDataInDC)
        editor.commit()
    }

    fun shouldMuteOnJoining(): Boolean {
        return sharedPreferences.getBoolean(MUTE_ON_JOINING, false)
    }

    fun setMuteOnJoining(muteOnJoining: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(MUTE_ON_JOINING, muteOnJoining)
        editor.commit()

    }

    /**
     * Like setFirstTimeLogin, this only stores false and survives logout.
     */
    fun setFirstTimeGuide() {
        val editor = sharedPreferences.edit()
        editor.putBoolean(GUIDEFIRSTTIME, false)
        editor.commit()
    }

    /**
     * Access validity is currentTime plus expires_in seconds, e.g. 0 and 3600 give 3600000.
     * Refresh validity is currentTime plus 30 calendar days in the device's time zone.
     */
    fun setIDAMLoginInfo(response: JSONObject, currentTime: Long) {
        try {
            val date = Date(currentTime)
            Log.d("TEST", "timestamp -> date $date")
            // Adding seconds to a Calendar moves the time by the same number of milliseconds in
            // any time zone.
            val calendar = Calendar.getInstance()
            calendar.setTime(date)
            // A missing or non-integer expires_in throws here, before any edit is made.
            calendar.add(Calendar.SECOND, response.getInt("expires_in"))
            Log.d("TEST", "10 th date " + calendar.getTimeInMillis())
            val valueexpriesread = calendar.getTimeInMillis()
            Log.d("TEST", "date -> timestamp $valueexpriesread")
            // Despite its name, this Calendar holds the refresh-token expiry. Adding 30 DATE units
            // keeps the local clock time, so across a daylight-saving change the result can differ
            // from 30 × 86400000 ms by an hour.
            val accessTokenValidityInfo = Calendar.getInstance()
            accessTokenValidityInfo.setTime(date)
            accessTokenValidityInfo.add(Calendar.DATE, 30)
            val calendarValueexpriesread = accessTokenValidityInfo.getTimeInMillis()
            Log.d("TEST", "date -> timestamp $calendarValueexpriesread")

            // All six keys go through one editor and one commit, so a successful call replaces the
            // whole token set at once.
            val editor = sharedPreferences.edit()
            // If any field is missing, the exception skips commit, so nothing is written and
            // earlier values stay.
            editor.putString(KEY_ACCESS_TOKEN, response.getString("access_token"))
            // Stored as the raw string, while the computed expiry time goes under
            // KEY_ACCESS_TOKEN_VALIDITY.
            editor.putString(KEY_EXPIRES_IN, response.getString("expires_in"))
            editor.putString(KEY_TOKEN_TYPE, response.getString("token_type"))
            editor.putString(KEY_REFRESH_TOKEN, response.getString("refresh_token"))
            editor.putLong(KEY_ACCESS_TOKEN_VALIDITY, valueexpriesread)
            editor.putLong(KEY_REFRESH_TOKEN_VALIDITY, calendarValueexpriesread)
            editor.commit()
            Log.d(TAG, "IDAM login info saved")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Keeps KEY_ACCESS_TOKEN; logout removes it together with these keys.
     */
    fun setClearIDAMLoginInfo() {
        val editor = sharedPreferences.edit()
        editor.remove(KEY_EXPIRES_IN)
        editor.remove(KEY_TOKEN_TYPE)
        editor.remove(KEY_REFRESH_TOKEN)
        editor.remove(KEY_ACCESS_TOKEN_VALIDITY)
        editor.remove(KEY_REFRESH_TOKEN_VALIDITY)
        editor.commit()
    }

    /**
     * Calling this together with setClearIDAMLoginInfo removes the same six keys as logout.
     */
    fun setClearAccessToken() {
        val editor = sharedPreferences.edit()
        editor.remove(KEY_ACCESS_TOKEN)
        editor.commit()
    }

    /**
     * Removes only the six token keys. The login id, first-time flags, settings and review data
     * stay in place.
     */
    fun logout() {
        val editor = sharedPreferences.edit()
        editor.remove(KEY_ACCESS_TOKEN)
        editor.remove(KEY_EXPIRES_IN)
        editor.remove(KEY_TOKEN_TYPE)
        editor.remove(KEY_REFRESH_TOKEN)
        editor.remove(KEY_ACCESS_TOKEN_VALIDITY)
        editor.remove(KEY_REFRESH_TOKEN_VALIDITY)
        editor.commit()
    }

    companion object {
        private val TAG = SharedPreference::class.java.simpleName
        /**
         * This is the file name on the device. Changing it would leave values already saved in the
         * old file unread.
         */
        private const val MyPREFERENCES = "DigitalClassRoom"
        private const val LOGINFIRSTTIME = "loginFirstTime"
        private const val LOGINID = "userid"
        private const val SHOULDUSEMOBILEDATAINDC = "shouldUseMobileDataInDC"
        private const val MUTE_ON_JOINING = "muteOnJoining"
        private const val GUIDEFIRSTTIME = "guideFirstTime"
        private const val USERFIRSTTIMEJOINED = "userFirstTimeJoinInSession"
    }

    init {
        // Every accessor shares this one private file, so key names must not collide.
        sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE)
    }
}
