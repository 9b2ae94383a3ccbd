/*
 * Holds one class session's JSON payload plus the local user's id and answers questions about the
 * session, the teacher and each student by walking the nested data → dcAppData → teacher/students
 * objects. setUserData must run after userId is assigned: it stores the payload, picks the
 * audio/video provider, reads the expelled flag, rebuilds the joining order, copies the active
 * screen and pushes remaining time and this object to SessionEnd and UserWelcomeData. Later event
 * handlers mutate the stored JSON in place through the objects returned by getUserData, so every
 * reader sees their updates. Most readers catch parse errors and fall back to an empty string,
 * null, false, true or zero.
 */
package lib.wallstreetenglish.dc.model

import android.util.Log

import com.google.gson.JsonObject

import java.util.Date

import lib.wallstreetenglish.dc.breakout.BreakOutHelper
import lib.wallstreetenglish.dc.utils.SessionEnd

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Every reader assumes the payload shape data.dcAppData.{teacher, students[], session}; ids are
 * compared ignoring case except where a method says otherwise.
 */
class UserData {

    var privacyPolicyJson: JSONObject? = null
    private var jsonObject: JSONObject? = null
    var userId: String = ""
    /**
     * Student ids sorted by joinedTime, oldest first; rebuilt only by updateOrderList and read by
     * joinedUser, isStudentJoinFirst, getUserOrderPosition and isStudentJoinBefore.
     */
    private val joiningOrder = ArrayList<String>()
    /**
     * Filled only by getJoiningOrderTime and never cleared here; two students with the same
     * joinedTime share a key, so the one later in the array wins.
     */
    var joiningOrderHashMap = HashMap<Long, String>()
    /**
     * Starts as AV and is replaced by the payload's activeScreen string in setUserData.
     */
    var currentFragment = AV
    /**
     * Chosen in setUserData; getSessionJson uses it to pick which session sub-object supplies keys
     * and room ids.
     */
    var avProvider: AVProviderSupport = AVProviderSupport.ENABLEX

    companion object {

        val WHITEBOARD = "whiteboard"
        val AV = "avchat"
        val SCREEN_SHARE = "screenshare"

        val TAG = "UserData"
        /**
         * These flags live in the companion, so they are shared by every UserData instance and
         * survive a new payload being set.
         */
        private var sessionEnded = false
        private var endedSession = false
        private var isUserExpelled = false

        /**
         * Reads a fresh Date on each access, giving the current wall-clock time in milliseconds
         * since the epoch.
         */
        val currentTime: Long
            get() = Date().time
    }

    /**
     * True until a payload is set and userId is non-empty; the empty-id check ignores case, which
     * makes no difference for an empty string.
     */
    val isUnAvailable: Boolean get() {
        return jsonObject == null || userId.equals("", true)
    }

    /**
     * Returns the top-level data.id, or an empty string when no payload is set or the key is
     * missing.
     */
    val activityId: String get() {
        try {
            if (jsonObject != null)
                return jsonObject!!.getJSONObject("data").getString("id")

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Reads otSessionId from the provider-specific session object; because getSessionJson returns
     * an empty object on failure, a missing session ends up as null here.
     */
    val sessionId: String? get() {
        try {
            return getSessionJson().getString("otSessionId")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    val apiKey: String? get() {
        try {
            return getSessionJson().getString("otKey")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Scans students for the entry whose id matches userId and returns its otToken; null when no
     * entry matches or a key is missing.
     */
    val tokenId: String? get() {
        try {
            val jsonArray = jsonObject!!.getJSONObject("data")
                .getJSONObject("dcAppData").getJSONArray("students")
            for (i in 0 until jsonArray.length()) {
                if (jsonArray.getJSONObject(i).getString("id").equals(userId, true)) {
                    return jsonArray.getJSONObject(i).getString("otToken")
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns the raw rtcServiceProvider string; setUserData maps "1" to ENABLEX and any other
     * value to OPENTOK.
     */
    fun getRtcProvider(): String? {
        try {
            return jsonObject!!.getJSONObject("data").getJSONObject("dcAppData").getString("rtcServiceProvider")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Same scan as tokenId but returns the matching student's userSignature.
     */
    fun getTencentTokenId(): String? {
        try {
            val jsonArray = jsonObject!!.getJSONObject("data")
                .getJSONObject("dcAppData").getJSONArray("students")
            for (i in 0 until jsonArray.length()) {
                if (jsonArray.getJSONObject(i).getString("id").equals(userId, true)) {
                    return jsonArray.getJSONObject(i).getString("userSignature")
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Reads the teacher object's id field; getUserType compares subscriber ids against it.
     */
    val teacherName: String get() {
        try {
            if (jsonObject != null)
                return jsonObject!!.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("teacher").getString("id")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun getLastMsgId(): Int {
        try {
            return jsonObject!!.getJSONObject("data").getJSONObject("dcAppData").getInt("lastMsgId")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * True only when the local user's student entry has a joinedTime key, whatever its value.
     */
    val joinedTime: Boolean get() {
        try {
            val jsonArray = jsonObject!!.getJSONObject("data")
                .getJSONObject("dcAppData").getJSONArray("students")
            for (i in 0 until jsonArray.length()) {

                if (jsonArray.getJSONObject(i).getString("id").equals(userId, true)) {
                    if (jsonArray.getJSONObject(i).has("joinedTime")) {
                        return true
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Collects joinedTime of every student that has one, in array order, and records each
     * time-to-id pair in joiningOrderHashMap as a side effect.
     */
    fun getJoiningOrderTime(): ArrayList<Long> {
        val timeList = ArrayList<Long>()
        try {
            val jsonArray = jsonObject!!.getJSONObject("data")
                .getJSONObject("dcAppData").getJSONArray("students")

            for (i in 0 until jsonArray.length()) {
                if (jsonArray.getJSONObject(i).has("joinedTime")) {
                    timeList.add(jsonArray.getJSONObject(i).getLong("joinedTime"))
                    joiningOrderHashMap[jsonArray.getJSONObject(i).getLong("joinedTime")] = jsonArray.getJSONObject(i).getString("id")
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return timeList
    }

    /**
     * Returns the live student JSON for userId, so puts on it change the stored payload; only
     * students are searched, unlike getUserData(id), which checks the teacher first.
     */
    fun getUserData(): JSONObject? {
        try {
            val jsonArray = jsonObject!!.getJSONObject("data")
                .getJSONObject("dcAppData").getJSONArray("students")
            for (i in 0 until jsonArray.length()) {
                if (jsonArray.getJSONObject(i).getString("id").equals(userId, true)) {
                    return jsonArray.getJSONObject(i)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The payload is stored before parsing, so it stays stored even when rtcServiceProvider is
     * missing and a JSONException reaches the caller before any later step runs.
     */
    @Throws(JSONException::class)
    fun setUserData(jsonObject: JSONObject?) {
        this.jsonObject = jsonObject
        // Set first so that anything reading getSessionJson during the later steps already uses
        // the new provider.
        when (jsonObject!!.getJSONObject("data").getJSONObject("dcAppData").getString("rtcServiceProvider")) {
            "1" -> {
                avProvider = AVProviderSupport.ENABLEX
            }
            else -> {
                avProvider = AVProviderSupport.OPENTOK
            }
        }
        // Later steps depend on the payload and userId already being in place: the expelled flag,
        // order list and welcome data are all derived from the stored JSON.
        setUserExpelled(jsonObject)
        updateOrderList()
        updateCurrentFragment()
        // Hands remainTimeLeft over unchanged, with no unit conversion.
        SessionEnd.instance.setLeftTime(remainTimeLeft)
        UserWelcomeData.instance.setDataFromUserData(this)
    }

    /**
     * Reads camAvailable from the local student entry and defaults to true when the key is
     * missing; the setter writes into the stored payload.
     */
    var isVideoOn: Boolean get() {
        try {
            return getUserData()!!.getBoolean("camAvailable")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return true
    }

    set(status) {
        try {
            getUserData()!!.put("camAvailable", status)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Mirrors isVideoOn for micAvailable; the setter catches every exception, so a missing self
     * entry is ignored.
     */
    var isAudioOn: Boolean get() {
        try {
            return getUserData()!!.getBoolean("micAvailable")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return true
    }

    set(status) {
        try {
            getUserData()!!.put("micAvailable", status)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * For the teacher, both micAvailable and micEnabled must be true; nothing here catches parse
     * errors, so a missing key reaches the caller.
     */
    fun isAudioOnForUser(userId: String): Boolean {
        if (this.getTeacherId() == userId) {
            val teacherJson = jsonObject!!.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("teacher")
            return if (teacherJson.getBoolean("micAvailable") && teacherJson.getBoolean("micEnabled")) {
                true
            } else {
                false
            }
        }
        val jsonArray = jsonObject!!.getJSONObject("data")
            .getJSONObject("dcAppData").getJSONArray("students")

        for (i in 0 until jsonArray.length()) {
            // This id comparison is case-sensitive, unlike most lookups in this class, and a
            // matching entry without both mic keys throws.
            if (jsonArray.getJSONObject(i).getString("id") == userId &&
                jsonArray.getJSONObject(i).getBoolean("micAvailable") && jsonArray.getJSONObject(i).getBoolean("micEnabled")) {
                return true
            }
        }
        return false
    }

    /**
     * True when the teacher has joined or any other student has joined set; a student missing the
     * joined key throws, and the catch then returns false even if a later student has joined.
     */
    val isStudentsJoined: Boolean get() {
        try {
            if (isTeacherJoined) return true

            val studentsArray = jsonObject!!.getJSONObject("data").getJSONObject("dcAppData").getJSONArray("students")
            for (i in 0 until studentsArray.length()) {
                if (studentsArray.getJSONObject(i).getBoolean("joined")
                    && !studentsArray.getJSONObject(i).getString("id").equals(userId, true)
                ) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Falls back to false without a payload; the setter writes the teacher's joined flag into the
     * stored JSON.
     */
    var isTeacherJoined: Boolean get() {
        try {
            if (jsonObject != null)
                return jsonObject!!.getJSONObject("data").getJSONObject("dcAppData")
                    .getJSONObject("teacher").getBoolean("joined")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return false
    }

    set(status) {
        try {
            jsonObject!!.getJSONObject("data").getJSONObject("dcAppData")
                .getJSONObject("teacher").put("joined", status)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a new list of (joinedTime, id) pairs in array order on each call, so updateOrderList
     * can reorder it without touching the payload.
     */
    val joinedStudents: List<JoiningOrderStudentVideo> get() {
        val list = ArrayList<JoiningOrderStudentVideo>()
        try {

            val jsonArray = jsonObject!!.getJSONObject("data")
                .getJSONObject("dcAppData").getJSONArray("students")

            for (i in 0 until jsonArray.length()) {
                if (jsonArray.getJSONObject(i).has("joinedTime")) {
                    val joinedTime = jsonArray.getJSONObject(i).getLong("joinedTime")
                    val userId = jsonArray.getJSONObject(i).getString("id")
                    list.add(
                        JoiningOrderStudentVideo(
                            joinedTime,
                            userId
                        )
                    )
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * Returns the internal list itself, so callers see later reorders made by updateOrderList.
     */
    val joinedUser: List<String> get() {
        return joiningOrder
    }

    val sessionStartTime: String get() {
        try {
            return jsonObject!!.getJSONObject("data").getString("date")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * The key is "1" for ENABLEX and "2" otherwise; on any parse error an empty JSONObject is
     * returned, so callers' getString calls then throw and hit their own catches.
     */
    private fun getSessionJson(): JSONObject {
        try {
            return jsonObject!!.getJSONObject("data")
                .getJSONObject("dcAppData")
                .getJSONObject("session")
                .getJSONObject(if (avProvider == AVProviderSupport.ENABLEX) "1" else "2")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return JSONObject()
    }

    /**
     * Converts minutes to milliseconds: 45 becomes 45 × 60 × 1000 = 2,700,000.
     */
    val duration: Int get() {
        try {
            return jsonObject!!.getJSONObject("data").getInt("duration") * 60 * 1000

        }catch (e:Exception){
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Returns session.timeLeft exactly as stored, or 0 when missing.
     */
    val remainTimeLeft: Int get() {
        try {

            val duration = jsonObject!!.getJSONObject("data").getJSONObject("dcAppData")
                .getJSONObject("session")
                .getInt("timeLeft")
            Log.d(TAG, "remainTime " + duration)

            return duration

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Converts seconds to milliseconds as a Long: a waitTime of 30 gives 30,000.
     */
    val waitTimeLeft: Long get() {
        try {
            val duration = jsonObject!!.getJSONObject("data")
                .getJSONObject("dcAppData")
                .getJSONObject("session")
                .getInt("waitTime") * 1000L
            Log.d(TAG, "timeLeft " + duration)
            return duration
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return 0
    }

    val unit: String get() {
        try {
            return jsonObject!!.getJSONObject("data").getJSONObject("unit").getString("id")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Returns the data.Levels entries as strings in order, an empty list for an empty array, or
     * null when the array is missing.
     */
    val categories: List<String>? get() {
        try {
            val categoryList = ArrayList<String>()
            val jsonArray = jsonObject!!.getJSONObject("data").getJSONArray("Levels")
            for (i in 0 until jsonArray.length()) {
                categoryList.add(jsonArray.getString(i))
            }
            return categoryList
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    val classType: String get() {
        try {
            return jsonObject!!.getJSONObject("data").getString("classTypeName")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * True only when the teacher has not joined and joiningOrder is empty or holds only ids equal
     * to userId; one other id, or the teacher having joined, gives false.
     */
    val isStudentJoinFirst: Boolean get() {
        if (isTeacherJoined) return false
        joiningOrder.forEach {
            if (!it.equals(userId, true)) {
                return false
            }
        }
        return true
    }

    /**
     * Looks up the local user through getUserData(id), which checks the teacher entry first, and
     * then reads its joined flag.
     */
    val isSelfStudentJoined: Boolean get() {
        try {
            if(getUserData(userId) != null){
                return getUserData(userId)!!.getBoolean("joined")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Reads the teacher's online flag; false when the payload or key is missing.
     */
    val isTeacherOnline: Boolean get() {
        try {
            return jsonObject!!.getJSONObject("data").getJSONObject("dcAppData")
                .getJSONObject("teacher").getBoolean("online")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun getTeacherId(): String {
        try {
            return jsonObject!!.getJSONObject("data").getJSONObject("dcAppData")
                .getJSONObject("teacher").getString("id")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    val teacherProfilePictureUrl: String get() {
        return getProfilePictureUrl(getTeacherId())
    }

    val currentProfilePictureUrl: String get() {
        return getProfilePictureUrl(userId)
    }

    fun getUserList(): List<String> {
        val list = ArrayList<String>()
        try {

            val jsonArray = jsonObject!!.getJSONObject("data").getJSONObject("dcAppData").getJSONArray("students")
            for (i in 0 until jsonArray.length()) {
                list.add(jsonArray.getJSONObject(i).getString("id"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return list
    }

    fun setTeacherEndedSession() {
        endedSession = true
    }

    fun getTeacherEndedSession(): Boolean {
        return endedSession
    }

    /**
     * Returns the shared flag last set by setUserExpelled, which is called from setUserData.
     */
    fun isUserExpelled(): Boolean {
        return isUserExpelled
    }

    fun setUserExpelled(jsonObject: JSONObject) {
        try {
            val jsonArray = jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONArray("students")
            for (i in 0 until jsonArray.length()) {
                if (jsonArray.getJSONObject(i).getString("id").equals(userId, true)) {
                    isUserExpelled = jsonArray.getJSONObject(i).getBoolean("expelled")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun didSessionEnded(): Boolean {
        return sessionEnded
    }


    /**
     * A timeLeft of 0 forces the flag true; otherwise the session's ended flag is copied, and on
     * any parse error the flag keeps its earlier value.
     */
    fun setSessionEnded(jsonObject: JSONObject) {
        try {
            if (jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("session").getInt("timeLeft") == 0) {
                sessionEnded = true
            } else {
                sessionEnded = jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("session").getBoolean("ended")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Checks the teacher id first, then each student id, ignoring case.
     */
    fun doesIdExists(id: String): Boolean {
        try {
            if (jsonObject!!.getJSONObject("data").getJSONObject("dcAppData")
                    .getJSONObject("teacher").getString("id").equals(id, true)) {
                return true
            }

            val jsonArray = jsonObject!!.getJSONObject("data").getJSONObject("dcAppData").getJSONArray("students")
            for (i in 0 until jsonArray.length()) {
                if (jsonArray.getJSONObject(i).getString("id").equals(id, true)) {
                    return true
                }
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Returns the live JSON for the teacher or a student, so the setters below change the stored
     * payload through it; null when no payload is set or nothing matches.
     */
    fun getUserData(id: String?): JSONObject? {
        try {
            if (jsonObject != null) {
                val teacherId = jsonObject!!.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("teacher")
                    .getString("id")
                if (teacherId.equals(id!!, true)) { //Teacher Json Object
                    return jsonObject!!.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("teacher")
                }

                val jsonArray = jsonObject!!.getJSONObject("data").getJSONObject("dcAppData").getJSONArray("students")
                for (i in 0 until jsonArray.length()) {
                    if (jsonArray.getJSONObject(i).getString("id").equals(id, true)) {
                        return jsonArray.getJSONObject(i)
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Writes micEnabled for the given id; an unknown id makes the !! throw, which the catch
     * swallows.
     */
    fun setAudioOn(userId: String, status: Boolean) {
        try {
            getUserData(userId)!!.put("micEnabled", status)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The local user always reports true; an unknown id or missing key also falls back to true.
     */
    fun isAudioOn(userId: String): Boolean {
        try {
            if (this.userId.equals(userId, true)) return true
            Log.d(TAG, "isAudioOn UserId : $userId " + getUserData(userId)!!.getBoolean("micEnabled"))
            return getUserData(userId)!!.getBoolean("micEnabled")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    fun setUserJoinedJoined(userId: String, status: Boolean) {
        try {
            getUserData(userId)!!.put("joined", status)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * For the teacher, returns the firstName read straight from the teacher object; for a student,
     * from the matched entry; null when nothing matches.
     */
    fun getFirstLastName(id: String): String? {
        try {
            val teacherObject = jsonObject!!.getJSONObject("data").getJSONObject("dcAppData")
                .getJSONObject("teacher")
            if (teacherObject.getString("id").equals(id, true)) {
                return teacherObject.getString("firstName")
            }

            val userDataObj = getUserData(id)
            if (userDataObj != null) {
                return userDataObj.getString("firstName")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns the literal "Teacher" for the teacher id instead of a name; students get their
     * firstName.
     */
    fun getFirsTeacherName(id: String): String? {
        try {
            val teacherId = jsonObject!!.getJSONObject("data").getJSONObject("dcAppData")
                .getJSONObject("teacher").getString("id")
            if (teacherId.equals(id, true)) {
                return "Teacher"
            }

            val userDataObj = getUserData(id)
            if (userDataObj != null) {
                return userDataObj.getString("firstName")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Joins firstName and lastName with one space, such as "Jo Ng"; an empty string comes back
     * when the id is unknown or no payload is set.
     */
    fun getFullName(id: String): String {
        try {
            if (jsonObject != null) {
                val teacherObject = jsonObject!!.getJSONObject("data").getJSONObject("dcAppData")
                    .getJSONObject("teacher")
                if (teacherObject.getString("id").equals(id, true)) {

                    return teacherObject.getString("firstName") + " " +
                            teacherObject.getString("lastName")
                }
                val userDataObj = getUserData(id)
                if (userDataObj != null) {
                    return userDataObj.getString("firstName") + " " +
                            userDataObj.getString("lastName")
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Takes the first character of each non-empty name and uppercases the result: "jo" and "ng"
     * give "JN", and an empty first name with "ng" gives "N".
     */
    fun getInitialsOfFirstNameAndLastName(id: String): String? {
        try {
            val userDataObj = getUserData(id)
            if (userDataObj != null) {
                val nameString = StringBuilder()
                if (userDataObj.getString("firstName").isNotEmpty()) {
                    nameString.append(userDataObj.getString("firstName")[0])
                }
                if (userDataObj.getString("lastName").isNotEmpty()) {
                    nameString.append(userDataObj.getString("lastName")[0])
                }
                return nameString.toString().toUpperCase()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    fun updateUserOnlineStatus(id: String, status: Boolean) {
        try {
            getUserData(id)!!.put("online", status)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun getUserOnlineStatus(id: String): Boolean {
        try {
            if (getUserData(id) != null) {
                return getUserData(id)!!.getBoolean("online")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Checks in order self, then teacher, then any known id, so a student id that is not the local
     * user falls through to OTHERS.
     */
    fun getUserType(subscriber: String): USER_TYPE {
        if (subscriber.equals(userId, true)) return USER_TYPE.SELF
        if (subscriber.equals(teacherName, true)) return USER_TYPE.TEACHER
        if (doesIdExists(subscriber)) return USER_TYPE.OTHERS
        return USER_TYPE.NOT_EXIST
    }

    /**
     * Re-derives the order from the joinedTime keys in the payload each time, so callers must run
     * it after any joinedTime change.
     */
    fun updateOrderList() {

        val jsonArrayList = joinedStudents

        // Sort joined students by joining timestamp, oldest first
        for (i in jsonArrayList.indices) {
            // Exchange sort that swaps id and timestamp between entries: timestamps [300, 100,
            // 200] become [100, 300, 200] on the first pass, then [100, 200, 300].
            for (j in i + 1 until jsonArrayList.size) {
                if (jsonArrayList[i].timestamp > jsonArrayList[j].timestamp) {
                    val iId = jsonArrayList[i].userId
                    val iTS = jsonArrayList[i].timestamp
                    jsonArrayList[j].userId?.let { jsonArrayList[i].setUserid(it) }
                    jsonArrayList[i].timestamp = jsonArrayList[j].timestamp
                    iId?.let { jsonArrayList[j].setUserid(it) }
                    jsonArrayList[j].timestamp = iTS
                }
            }
        }

        // Cleared and refilled so the list always reflects the current payload; entries with a
        // null id are left out.
        joiningOrder.clear()
        jsonArrayList.forEach {
            it.userId?.let { id -> joiningOrder.add(id) }
        }
    }

    /**
     * Stores the time on the user's entry and then re-sorts; nothing happens when no payload is
     * set.
     */
    fun setJoiningTime(userId: String, l: Long) {
        try {
            if (jsonObject != null) {
                getUserData(userId)!!.put("joinedTime", l)
                updateOrderList()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the zero-based place in the joining order, ignoring case, or -1 when the id has not
     * joined.
     */
    fun getUserOrderPosition(userId: String): Int {
        Log.d("User Data", joiningOrder.toString())
        for (i in joiningOrder.indices) {
            if (joiningOrder[i].equals(userId, true)) {
                return i
            }
        }
        return -1
    }

    /**
     * A hard mute also turns the mic off: status true writes micHardMuted true and micEnabled
     * false, and false reverses both.
     */
    fun setTeacherMuteUser(id: String, status: Boolean) {
        try {
            getUserData(id)!!.put("micHardMuted", status)

            getUserData(id)!!.put("micEnabled", !status)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun getTeacherMuteUser(id: String): Boolean {
        try {
            return getUserData(id)!!.getBoolean("micHardMuted")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Applies the same hard-mute pair, but only to students whose online flag is true.
     */
    fun setTeacherMuteAll(status: Boolean) {
        try {
            val studentArray = jsonObject!!.getJSONObject("data")
                .getJSONObject("dcAppData").getJSONArray("students")

            for (i in 0 until studentArray.length()) {
                // A student missing the online key throws here and ends the loop; students already
                // updated keep their new values.
                if (studentArray.getJSONObject(i).getBoolean("online")) {
                    studentArray.getJSONObject(i).put("micHardMuted", status)
                    studentArray.getJSONObject(i).put("micEnabled", !status)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Clears hard mute and turns the mic on for every student, whether online or not.
     */
    fun setTeacherOffline() {
        try {
            val studentArray = jsonObject!!.getJSONObject("data")
                .getJSONObject("dcAppData").getJSONArray("students")
            for (i in 0 until studentArray.length()) {
                studentArray.getJSONObject(i).put("micHardMuted", false)
                studentArray.getJSONObject(i).put("micEnabled", true)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun updateCurrentFragment() {
        try {
            currentFragment = jsonObject!!.getJSONObject("data").getJSONObject("dcAppData").getString("activeScreen")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Exact, case-sensitive membership test on the joining order.
     */
    fun isStudentJoinBefore(userId: String): Boolean {
        return joiningOrder.contains(userId)
    }

    /**
     * Returns photoUri for the teacher or student with that id, or an empty string when it is
     * absent or the id is unknown.
     */
    fun getProfilePictureUrl(userId: String?): String {
        try {
            if (getUserData(userId)!!.has("photoUri"))
                return getUserData(userId)!!.getString("photoUri")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Appends incoming student objects whose id is not yet present and reports each new id to
     * BreakOutHelper.
     */
    fun updateUser(jsonArray: JSONArray) {

        // The id list is taken once before the loop, so two new entries with the same id in one
        // call are both appended.
        val userList = getUserList()

        for (i in 0 until jsonArray.length()) {
            try {
                // This contains check is case-sensitive, unlike most id comparisons here.
                if (!userList.contains(jsonArray.getJSONObject(i).getString("id"))) {
                    jsonObject!!.getJSONObject("data").getJSONObject("dcAppData").getJSONArray("students").put(jsonArray.getJSONObject(i))
                    BreakOutHelper.getInstance().instantBooking(jsonArray.getJSONObject(i).getString("id"))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Result of getUserType, telling apart the local user, the teacher, another known participant
     * and an unknown id.
     */
    enum class USER_TYPE {
        TEACHER,
        SELF,
        OTHERS,
        NOT_EXIST
    }

    /**
     * Picked in setUserData from rtcServiceProvider and used by getSessionJson to choose the
     * session sub-object.
     */
    enum class AVProviderSupport {
        OPENTOK, ENABLEX
    }


    /**
     * Builds a Gson object with the local user's name, id and role under userData, plus the roomId
     * from the provider-specific session object.
     */
    val enablexTokenJson: JsonObject get() {
        val root = JsonObject()
        val userJson = JsonObject()

        userJson.addProperty("firstName", getUserData()?.getString("firstName"))
        userJson.addProperty("id", getUserData()?.getString("id"))
        userJson.addProperty("lastName", getUserData()?.getString("lastName"))
        userJson.addProperty("role", getUserData()?.getString("role"))

        root.add("userData", userJson)
        // The roomId comes from getSessionJson, so it follows the current avProvider.
        root.addProperty("roomId", getSessionJson().getString("roomId"))
        return root
    }
}
