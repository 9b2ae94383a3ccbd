/*
 * Tracks which classroom users sit in which breakout room and turns server JSON events into room
 * moves, view updates and audio routing. Two maps mirror each other: roomListUser maps a room id
 * to its members, and userWithRoom maps a user id to its room. Room -1 is the shared default room
 * and rooms 0 to 3 are breakout rooms. loginData must run first, since most lookups use !! on
 * entries it fills. Each event moves a user through swapUserData, refreshes audio through
 * HandlingAudio, then tells the registered BreakoutCallback what to redraw, while a Handler timer
 * calls stop when time runs out.
 */
package lib.wallstreetenglish.dc.breakout

import android.os.Handler
import android.util.Log
import lib.wallstreetenglish.dc.VideoAudio.HandlingAudio
import lib.wallstreetenglish.dc.app.ApplicationClass
import org.json.JSONException
import org.json.JSONObject

class BreakOutHelper private constructor() {

    /**
     * Set by start, stop, loginData and checkAfterUserChange; other code can read it but only this
     * class changes it.
     */
    var isBreakoutStarted = false
        private set
    private var currentUserId: String = ""
    private var teacherId: String = ""

    /**
     * swapUserWithoutCheck needs every target room key present, so rooms -1 and 0 to 3 must exist
     * before any move.
     */
    var roomListUser: HashMap<Int, MutableList<String>> = HashMap()
    /**
     * Reverse index of roomListUser; swapUserWithoutCheck and stopData update both maps together
     * so each user's entry matches the list holding them.
     */
    var userWithRoom: HashMap<String, Int> = HashMap()

    /**
     * Built with the no-argument constructor, so timed stops run on the looper of the thread that
     * first creates the singleton.
     */
    private val handler = Handler()
    /**
     * A single shared Runnable lets removeCallbacks cancel a pending timed stop before a new one
     * is posted.
     */
    private val stopRunnable = Runnable { stop() }
    private var callback: BreakoutCallback? = null

    interface BreakoutCallback {
        fun start(usersList: List<String>, isTeacherShow: Boolean)
        fun stop(usersList: List<String>, isTeacherShow: Boolean)
        fun rearrangeUsers(usersList: List<String>, isTeacherShow: Boolean)
        fun onUserChange()
    }

    /**
     * In the default room the current user sees only themself. In a numbered room they see the
     * other members, with self and teacher removed: room 2 holding [s1, s2, teacher] gives [s2] to
     * s1. The teacher is decided separately by isTeacherToShow.
     */
    fun getUserToShow(): List<String> {
        val currentUserRoom = getCurrentUserRoom()
        val showUsers: MutableList<String> = ArrayList()
        if (currentUserRoom == defaultRoom) {
            showUsers.add(currentUserId)
        } else {
            val userList = roomListUser[currentUserRoom]!!
            showUsers.addAll(userList)
            showUsers.remove(currentUserId)
            showUsers.remove(teacherId)
        }
        return showUsers
    }

    /**
     * Returns the current user's own room list when that room qualifies as a breakout. Otherwise
     * it merges the default room with every numbered room that does not qualify, so users outside
     * active rooms hear each other.
     */
    val audioForUsers: List<String>? get() {
        if (getCurrentUserRoom() != defaultRoom && isRoomInBreakout(getCurrentUserRoom())) {
            return roomListUser[getCurrentUserRoom()]
        }
        val audioUsers: MutableList<String> = ArrayList()
        for (room in roomNotInBreakout()) {
            val userList = roomListUser[room]!!
            audioUsers.addAll(userList)
        }
        return audioUsers
    }

    /**
     * Throws if the current user was never registered by loginData or instantBooking.
     */
    val isSelfUserInBreakout: Boolean
        get() {
            val selfRoom = userWithRoom[currentUserId]!!
            return selfRoom != defaultRoom && isRoomInBreakout(selfRoom)
        }
    val isTeacherUserInBreakout: Boolean
        get() {
            val teacherRoom = userWithRoom[teacherId]!!
            return teacherRoom != defaultRoom && isRoomInBreakout(teacherRoom)
        }
    /**
     * The teacher is shown when online and in the current user's room, including both being in the
     * default room. The teacher is also shown when the current user sits in a numbered room that
     * does not qualify while the teacher is in the default room.
     */
    val isTeacherToShow: Boolean
        get() {
            if (!ApplicationClass.getInstance()!!.userDataInstance.isTeacherOnline) {
                Log.d(TAG, "Teacher Offline")
                return false
            }
            val teacherRoom = userWithRoom[teacherId]
            return if (teacherRoom != null && teacherRoom == getCurrentUserRoom()) {
                Log.d(TAG, "Teacher Self Student in same room")
                true
            } else if (getCurrentUserRoom() == defaultRoom) {
                Log.d(TAG, "Self Student in default room")
                false
            } else if (!isRoomInBreakout(getCurrentUserRoom())) {
                Log.d(TAG, "Self Student not in breakout Room")
                val teacherRoom1 = userWithRoom[teacherId]
                if (teacherRoom1 != null && teacherRoom1 == defaultRoom) {
                    Log.d(TAG, "Self Student not in breakout Room,Teacher is in default Room")
                    return true
                }
                false
            } else {
                false
            }
        }

    private fun getCurrentUserRoom(): Int = userWithRoom[currentUserId]!!

    /**
     * IN_BREAKOUT_COMMON_ROOM covers a started breakout where the current user's room does not
     * qualify, including the default room.
     */
    fun getBreakoutCategory(): BreakoutCategory {
        return if (isBreakoutStarted) {
            if (isSelfUserInBreakout) BreakoutCategory.IN_BREAKOUT_ROOM else BreakoutCategory.IN_BREAKOUT_COMMON_ROOM
        } else {
            BreakoutCategory.NO_BREAKOUT
        }
    }

    /**
     * timeSlot is in minutes: 15 becomes 900 seconds, which startTimer turns into 900000 ms. A
     * missing field is only logged, so the breakout still starts, but without a timer.
     */
    fun start(jsonObject: JSONObject) {
        isBreakoutStarted = true
        try {
            startTimer(jsonObject.getJSONObject("data").getInt("timeSlot") * 60)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        callback?.start(getUserToShow(), isTeacherToShow)
        manageAudioInBreakout()
    }

    /**
     * Any pending timed stop is cancelled first so it cannot fire again. The callback receives
     * views computed before stopData resets everyone to the default room.
     */
    fun stop() {
        handler.removeCallbacks(stopRunnable)
        isBreakoutStarted = false
        callback?.stop(getUserToShow(), isTeacherToShow)
        stopData()
        manageAudioInBreakout()
    }

    /**
     * Reads data.user and delegates; any parse error is logged and nothing changes.
     */
    fun removeUser(jsonObject: JSONObject) {
        try {
            val userId = jsonObject.getJSONObject("data").getString("user")
            removeUser(userId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An unknown user id makes the !! throw, which is caught and logged before either map changes.
     */
    fun removeUser(userId: String) {
        try {
            val previousRoom = userWithRoom[userId]!!
            swapUserData(userId, defaultRoom)
            manageAudioInBreakout()
            if (isBreakoutStarted) {
                triggerReorderUserCallback(userId, previousRoom)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Moves data.user into data.room. The previous room is read before the move so the reorder
     * check can compare both sides.
     */
    fun addUser(jsonObject: JSONObject) {
        try {
            val userId = jsonObject.getJSONObject("data").getString("user")
            val roomId = jsonObject.getJSONObject("data").getInt("room")
            val previousRoom = userWithRoom[userId]!!
            swapUserData(userId, roomId)
            manageAudioInBreakout()
            if (isBreakoutStarted) {
                triggerReorderUserCallback(userId, previousRoom)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same as addUser but takes the target from data.toRoom; the reorder call itself does nothing
     * while no breakout is running.
     */
    fun swapUser(jsonObject: JSONObject) {
        try {
            val previousRoom = userWithRoom[jsonObject.getJSONObject("data").getString("user")]!!
            val userId = jsonObject.getJSONObject("data").getString("user")
            val roomId = jsonObject.getJSONObject("data").getInt("toRoom")
            swapUserData(userId, roomId)
            manageAudioInBreakout()
            triggerReorderUserCallback(userId, previousRoom)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null data.room sends the teacher to the default room; nothing happens when the teacher is
     * already in the requested room.
     */
    fun switchTeacher(jsonObject: JSONObject) {
        try {
            val previousTeacherRoom = userWithRoom[teacherId]!!
            if (!jsonObject.getJSONObject("data").isNull("room")) {
                if (previousTeacherRoom != jsonObject.getJSONObject("data").getInt("room")) {
                    swapUserData(teacherId, jsonObject.getJSONObject("data").getInt("room"))
                    manageAudioInBreakout()
                    triggerReorderUserCallback(teacherId, previousTeacherRoom)
                }
            } else {
                if (previousTeacherRoom != defaultRoom) {
                    swapUserData(teacherId, defaultRoom)
                    manageAudioInBreakout()
                    triggerReorderUserCallback(teacherId, previousTeacherRoom)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Only a false data.status counts as going offline. A missing data object or status field
     * throws to the caller, while JSON errors inside the move are logged.
     */
    @Throws(JSONException::class)
    fun userOffline(jsonObject: JSONObject) {
        if (!jsonObject.getJSONObject("data").getBoolean("status")) {
            try {
                val previousRoom = userWithRoom[jsonObject.getJSONObject("data").getString("userId")]!!
                val userId = jsonObject.getJSONObject("data").getString("userId")
                swapUserData(userId, defaultRoom)
                manageAudioInBreakout()
                triggerReorderUserCallback(jsonObject.getJSONObject("data").getString("userId"), previousRoom)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    @Throws(JSONException::class)
    fun loginData(jsonObject: JSONObject, currentUserId: String) {
        this.currentUserId = currentUserId
        val studentList = jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONArray("students")
        val defaultList: MutableList<String> = ArrayList()
        val studentListLength = studentList.length()
        for (i in 0 until studentListLength) {
            val studentId = studentList.getJSONObject(i).getString("id")
            userWithRoom[studentId] = defaultRoom
            defaultList.add(studentList.getJSONObject(i).getString("id"))
        }
        defaultList.add(jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("teacher").getString("id"))
        roomListUser[defaultRoom] = defaultList
        for (i in 0..3) {
            roomListUser[i] = ArrayList()
        }

        teacherId = jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("teacher").getString("id")
        userWithRoom[teacherId] = defaultRoom

        val breakoutData = jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("wbData").getJSONObject("breakouts")
        val roomsArray = breakoutData.getJSONArray("rooms")
        val roomsArrayLength = roomsArray.length()
        for (i in 0 until roomsArrayLength) {
            val userArray = roomsArray.getJSONObject(i).getJSONArray("users")
            val blRoomId = roomsArray.getJSONObject(i).getInt("id")
            val userArrayLength = userArray.length()
            for (j in 0 until userArrayLength) {
                val userId = userArray.getString(j)
                swapUserWithoutCheck(userId, blRoomId)
            }
        }

        // A null teacherRoom leaves the teacher in the default room.
        if (!breakoutData.isNull("teacherRoom")) {
            swapUserWithoutCheck(teacherId, breakoutData.getInt("teacherRoom"))
        }
        isBreakoutStarted = breakoutData.getBoolean("isActive")
        // remainingTime is passed as seconds directly, unlike timeSlot in start, which is scaled
        // from minutes.
        if (isBreakoutStarted && !breakoutData.isNull("remainingTime")) {
            startTimer(breakoutData.getInt("remainingTime"))
        }
        printData()
        Log.d(TAG, "Login Data Breakout is $isBreakoutStarted")
    }

    /**
     * Every event move goes through here so the breakout can end, or the teacher can be pulled
     * out, when a room stops qualifying.
     */
    fun swapUserData(userId: String, roomId: Int) {
        swapUserWithoutCheck(userId, roomId)
        checkAfterUserChange()
    }

    /**
     * Throws if userId is unknown or roomId is not a room key created by loginData.
     */
    private fun swapUserWithoutCheck(userId: String, roomId: Int) {
        val room = userWithRoom[userId]!!
        // Rooms outside 0..3 are kept in the default room list
        val checkRoom = if (room < 0 || room > 3) defaultRoom else room
        roomListUser[checkRoom]!!.remove(userId)
        roomListUser[roomId]!!.add(userId)
        userWithRoom[userId] = roomId
    }

    /**
     * Setting values for existing keys while iterating is not a structural change to the HashMap,
     * so the loop does not fail. Afterwards the default list holds every known user and rooms 0 to
     * 3 are empty.
     */
    fun stopData() {
        val userIdList: MutableList<String> = ArrayList()
        for ((userId) in userWithRoom) {
            userWithRoom[userId] = defaultRoom
            userIdList.add(userId)
        }
        for (entry in roomListUser) {
            val key = entry.key
            val value = entry.value
            value.clear()
            if (key == defaultRoom) {
                value.addAll(userIdList)
            }
        }
    }

    fun setCallback(callback: BreakoutCallback) {
        this.callback = callback
    }

    /**
     * Clearing only when the same instance is passed keeps an older listener that unregisters from
     * dropping a newer one.
     */
    fun removeCallback(callback: BreakoutCallback) {
        if (this.callback === callback) {
            this.callback = null
        }
    }

    private fun manageAudioInBreakout() {
        HandlingAudio.getInstance().audioToHear()
    }

    // A room is in breakout when it holds at least two users, the teacher with a single student not counting
    fun isRoomInBreakout(room: Int): Boolean {
        // Three or more users always qualify. Two qualify only without the teacher, so [s1, s2] is
        // true and [teacher, s1] is false. A room key that does not exist throws.
        val userList = roomListUser[room]!!
        return userList.size >= 2 && userList.size != 2 || userList.size == 2 && !userList.contains(teacherId)
    }

    /**
     * The default room always comes first; with rooms 0 and 2 active the result is [-1, 1, 3].
     */
    fun roomNotInBreakout(): List<Int> {
        val roomList: MutableList<Int> = ArrayList()
        roomList.add(defaultRoom)
        for (i in 0..3) {
            if (!isRoomInBreakout(i)) {
                Log.d(TAG, "Not in breakout $i")
                roomList.add(i)
            }
        }
        return roomList
    }

    /**
     * A redraw is needed when the moved user left or entered the current user's room, or when
     * checkTriggerTeacherChange reports a teacher move that matters. onUserChange fires on every
     * change while a breakout runs.
     */
    private fun triggerReorderUserCallback(userId: String, previousRoom: Int) {
        if (isBreakoutStarted) {
            if (previousRoom == getCurrentUserRoom() || userWithRoom[userId] != null && userWithRoom[userId] == getCurrentUserRoom() || checkTriggerTeacherChange(userId, previousRoom)) {
                if (callback != null) {
                    callback!!.rearrangeUsers(getUserToShow(), isTeacherToShow)
                }
                Log.d(TAG, "triggerReorderUserCallback Breakout-true Triggered")
            } else {
                Log.d(TAG, "triggerReorderUserCallback Breakout-true Not Triggered")
            }
            if (callback != null) {
                callback!!.onUserChange()
            }
        } else {
            Log.d(TAG, "triggerReorderUserCallback Breakout-false Not Triggered")
        }
        printData()
    }

    /**
     * The id match ignores case. The teacher must have moved to or from the default room, and
     * isRoomInBreakout must be false for the current user's room.
     */
    private fun checkTriggerTeacherChange(id: String, previousRoom: Int): Boolean {
        var teacherCheck = false
        Log.d(TAG, "isTeacher - " + teacherId.equals(id, ignoreCase = true) + " (previousRoomId == defaultRoom || userWithRoom.get(teacherId) == defaultRoom) - " + (previousRoom == defaultRoom || userWithRoom[teacherId] != null && userWithRoom[teacherId] == defaultRoom) + " !isRoomInBreakout(getCurrentUserRoom()) - " + !isRoomInBreakout(getCurrentUserRoom()))
        if (teacherId.equals(id, ignoreCase = true) && (previousRoom == defaultRoom || userWithRoom[teacherId] != null && userWithRoom[teacherId] == defaultRoom) && !isRoomInBreakout(getCurrentUserRoom())) {
            teacherCheck = true
        }
        return teacherCheck
    }

    /**
     * Writes the same dump to Logcat entry by entry, and once as a whole to the file logger.
     */
    private fun printData() {
        var log = ""
        for ((key, value) in roomListUser) {
            var usersPrint = ""
            for (user in value) {
                usersPrint += "$user, "
            }
            log += "roomListUser\nRoom : $key\nUsers : $usersPrint\n"
            Log.d(TAG, """
     roomListUser
     Room : $key
     Users : $usersPrint
     """.trimIndent())
        }
        for ((key, value) in userWithRoom) {
            Log.d(TAG, """
     userWithRoom
     Room : $key
     Users : $value
     """.trimIndent())
            log += "userWithRoom\nRoom : $key\nUsers : $value\n"
        }
        log += "Breakout Started is " + isBreakoutStarted
        Log.d(TAG, "Breakout Started is $isBreakoutStarted")
        ApplicationClass.getFileLogger()!!.i(this.javaClass.simpleName, log)
    }

    /**
     * Leaves both maps empty, so getCurrentUserRoom and the other !! lookups throw until loginData
     * runs again.
     */
    fun clearBreakoutData() {
        roomListUser.clear()
        userWithRoom.clear()
        isBreakoutStarted = false
    }

    /**
     * With no breakout running, every user counts as being in the same room; unknown users count
     * as being elsewhere.
     */
    fun checkUserInSameRoomOfSelf(userId: String): Boolean {
        if (isBreakoutStarted) {
            if (userWithRoom.containsKey(userId)) {
                val userRoom = userWithRoom[userId]
                val sameUserRoom = userRoom != null && userRoom == getCurrentUserRoom()
                return sameUserRoom
            }
            return false
        }
        return true
    }

    fun checkBreakout(): Boolean {
        var breakoutStarted = false
        for (i in 0..3) {
            if (isRoomInBreakout(i)) {
                breakoutStarted = true
                break
            }
        }
        return breakoutStarted
    }

    /**
     * When no numbered room qualifies anymore, the breakout ends: the timer is cancelled, the
     * teacher returns to the default room and stop is reported. Students keep their room entries.
     * Otherwise, isTeacherRemove may pull the teacher out of a room that stopped qualifying.
     */
    fun checkAfterUserChange() {
        if (isBreakoutStarted) {
            if (!checkBreakout()) {
                handler.removeCallbacks(stopRunnable)
                isBreakoutStarted = false
                swapUserWithoutCheck(teacherId, defaultRoom)
                callback?.stop(getUserToShow(), isTeacherToShow)
                manageAudioInBreakout()
            } else {
                isTeacherRemove()
            }
        }
    }

    /**
     * Rooms 0 to 3 are the only non-negative ids. If the teacher's room no longer qualifies, for
     * example only the teacher and one student remain, the teacher returns to the default room.
     */
    fun isTeacherRemove() {
        val teacherRoom = userWithRoom[teacherId]!!
        if (teacherRoom >= 0) {
            Log.d(TAG, "Teacher in  room $teacherRoom")
            if (!isRoomInBreakout(teacherRoom)) {
                Log.d(TAG, "Teacher room not in breakout")
                swapUserWithoutCheck(teacherId, defaultRoom)
                callback?.rearrangeUsers(getUserToShow(), isTeacherToShow)
            } else {
                Log.d(TAG, "Teacher room has breakout")
            }
        } else {
            Log.d(TAG, "Teacher in default room")
        }
    }

    /**
     * Zero or negative durations are ignored; a positive one replaces any pending stop.
     */
    private fun startTimer(sec: Int) {
        if (sec > 0) {
            handler.removeCallbacks(stopRunnable)
            handler.postDelayed(stopRunnable, (sec * 1000).toLong())
        }
    }

    /**
     * Adds the id without a membership check, so a second call for the same user lists it twice in
     * the default room.
     */
    fun instantBooking(userId: String) {
        userWithRoom[userId] = defaultRoom
        roomListUser[defaultRoom]!!.add(userId)
    }

    enum class BreakoutCategory {
        IN_BREAKOUT_ROOM, IN_BREAKOUT_COMMON_ROOM, NO_BREAKOUT
    }

    /**
     * The instance is created on first access and then reused. JvmName makes Java callers use
     * instance(), and getInstance returns the same object.
     */
    companion object {
        fun getInstance() = instance
        private val TAG = BreakOutHelper::class.java.simpleName
        /**
         * -1 keeps the default room apart from breakout rooms 0 to 3.
         */
        private const val defaultRoom = -1
        private var breakOutHelper: BreakOutHelper? = null
        @get:JvmName("instance")
        val instance: BreakOutHelper
            get() {
                if (breakOutHelper == null) breakOutHelper = BreakOutHelper()
                return breakOutHelper!!
            }
    }
}
