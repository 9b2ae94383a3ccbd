/*
 * Binds one teacher tile and eight student tiles in a single layout to live audio and video
 * streams. It keeps each tile's name, online state, mute, video, low-network and speaker state in
 * step with session events. Tiles are found through viewHashMap, keyed by "teacher" or by an entry
 * of the shared students array, which add() overwrites with user ids from the activity's order
 * list so later lookups by user id reach the right tile. onResume calls add() to register as the
 * activity's videoListener and BreakOutHelper callback and to replay streams the activity already
 * holds; onPause calls remove() to undo both. Every stream and status callback funnels into
 * video(), which dispatches on OPERATION_TYPE and maps a user id to a tile through UserData's user
 * type and order position.
 */
package lib.wallstreetenglish.dc.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.VideoAudio.VideoAudioData
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.breakout.BreakOutHelper
import lib.wallstreetenglish.dc.interfaces.VideoListener
import lib.wallstreetenglish.dc.model.UserData
import lib.wallstreetenglish.dc.utils.Analytics
import lib.wallstreetenglish.dc.utils.OrientationHelper
import lib.wallstreetenglish.dc.utils.VideoView

/**
 * Gets session events through VideoListener and breakout changes through
 * BreakOutHelper.BreakoutCallback, both wired by add() and unwired by remove().
 */
class VideoAllFragment : Fragment(), VideoListener, BreakOutHelper.BreakoutCallback {

    /**
     * Set in onCreateView; add() returns early while it is null, so nothing is bound before the
     * view exists.
     */
    private var activity: DashboardActivity? = null
    private var userData: UserData? = null
    /**
     * Root of the inflated layout; add() skips all tile binding while it is null.
     */
    private var v: View? = null
    /**
     * Layout ids of the eight student tiles; index p pairs with students[p], so both arrays must
     * keep the same length.
     */
    private val id = arrayOf(
            R.id.vid_stu_0,
            R.id.vid_stu_1,
            R.id.vid_stu_2,
            R.id.vid_stu_3,
            R.id.vid_stu_4,
            R.id.vid_stu_5,
            R.id.vid_stu_6,
            R.id.vid_stu_7)

    /**
     * Maps "teacher" or a students entry to its tile; whenever a students entry changes, the new
     * key needs a matching put here, as add() does.
     */
    private val viewHashMap = HashMap<String, VideoView?>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        Log.d(TAG, "onCreateView")
        v = inflater.inflate(R.layout.fragment_video_all, container, false)
        // Joined users, mute flags, user types and order positions all come from this
        // application-wide UserData.
        userData = (getActivity()?.application as ApplicationClass).userDataInstance
        activity = getActivity() as DashboardActivity?
        Analytics.instance.sendScreenName(activity, Analytics.SCREEN_MUS)
        // The teacher tile stays under the fixed TEACHER key and is never rekeyed.
        viewHashMap[TEACHER] = v!!.findViewById(R.id.vid_teacher)
        viewHashMap[TEACHER]?.isInMultiUser = true
        viewHashMap[TEACHER]?.contentDescription = "Teacher not Joined"
        // Keys come from the companion students array, which every instance shares; after an
        // earlier add() they may already be user ids rather than stu1 to stu8.
        for (p in students.indices) {
            val student = students[p]
            viewHashMap[student] = v!!.findViewById(id[p])
            viewHashMap[students[p]]?.isInMultiUser = true
            viewHashMap[students[p]]?.contentDescription = "Student not Joined"
        }
        // onResume calls add() again without this check, so an available user is bound twice when
        // the fragment first shows.
        if (userData != null && !userData!!.isUnAvailable) {
            add()
        }
        return v
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
        add()
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause")
        remove()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d(TAG, "onDestroyView")
    }

    override fun onAutoHideMenu(isMenuHide: Boolean, thumbnailPadding: Int) {

    }

    override fun rearrangeUsers(usersList: List<String>, isTeacherShow: Boolean) {

    }

    /**
     * Breakout start and stop only repaint breakout colours; the user lists and teacher flag are
     * not read.
     */
    override fun start(usersList: List<String>, isTeacherShow: Boolean) {
        updateBreakoutColor()
    }

    override fun stop(usersList: List<String>, isTeacherShow: Boolean) {
        updateBreakoutColor()
    }

    override fun userJoined(userId: String) {

    }

    override fun onUserChange() {
        updateBreakoutColor()
    }

    /**
     * Walks id.indices, so all eight student slots are repainted even when fewer users have
     * joined.
     */
    private fun updateBreakoutColor() {
        viewHashMap[TEACHER]?.updateBreakoutColor()
        for (p in id.indices) {
            viewHashMap[students[p]]?.updateBreakoutColor()
        }
    }

    /**
     * Shares the instance monitor with the synchronized stream callbacks, so a replay cannot
     * interleave with onStreamReceive or onStreamDrop on this fragment.
     */
    @Synchronized
    fun add() {
        if (activity == null) {
            return
        }
        activity!!.videoListener = this
        if (v != null) {
            if (activity != null) {
                // Rekeys slot p to the user id at position p of the order list, so handlers that
                // look up tiles by user id find them; the list must not be longer than the eight
                // tile ids. Example: an order list [a, b] makes students start a, b, stu3 and
                // rekeys tiles 0 and 1.
                for (p in activity!!.userIdOrderlist.indices) {
                    students[p] = activity!!.userIdOrderlist[p]!!
                    val student = students[p]
                    viewHashMap[student] = v!!.findViewById(id[p])
                    viewHashMap[students[p]]?.contentDescription = activity!!.userIdOrderlist[p]!! +
                            " Video On"
                }
            }
            if (userData!!.isTeacherJoined) {
                val view = viewHashMap[TEACHER]
                view?.setTextView(userData!!.teacherName)
                view?.setOnline(userData!!.getUserOnlineStatus(userData!!.teacherName))
                view?.contentDescription = "Teacher Video On"
            }
            // Names and mute marks go to slots in joinedUser order, the i-th joined user to slot
            // i, while stream handlers place tiles by getUserOrderPosition.
            var i = 0
            for (user in userData!!.joinedUser) {
                val view = viewHashMap[students[i]]
                view?.setTextView(user)
                view?.setOnline(userData!!.getUserOnlineStatus(user))
                view?.setTeacherMuted(userData!!.getTeacherMuteUser(user))
                i++
            }
            // Replays the streams the activity already holds, so tiles show video that started
            // while this fragment was paused; the ADD branch does not read the true passed as
            // isOn.
            if (activity!!.videoAudioWrapper.mVideoAudioDatas != null) {
                for (data in activity!!.videoAudioWrapper.mVideoAudioDatas) {
                    video(true, data, OPERATION_TYPE.ADD, null, false)
                }
            }
        }
        BreakOutHelper.instance.setCallback(this)
    }

    override fun onLowInternet(isLowInternet: Boolean, subscriber: VideoAudioData) {
        lowInternet(isLowInternet, subscriber.name)
    }

    @Synchronized
    fun remove() {
        // Cleared only while it still points here, so a listener another fragment has set is left
        // in place.
        if (activity != null && activity!!.videoListener === this) {
            activity!!.videoListener = null
        }
        // Detaches every held stream from its tile; remove() itself does not clear the activity's
        // list, so the next add() replays it.
        if (activity != null && activity!!.videoAudioWrapper.mVideoAudioDatas != null) {
            for (data in activity!!.videoAudioWrapper.mVideoAudioDatas) {
                video(false, data, OPERATION_TYPE.REMOVE)
            }
        }
        BreakOutHelper.instance.removeCallback(this)
    }

    @Synchronized
    private fun addVideoToView(subscriber: VideoAudioData) {
        if (userData != null) {
            when (userData!!.getUserType(subscriber.name)) {
                UserData.USER_TYPE.TEACHER -> {
                    val view = viewHashMap[TEACHER]
                    if (view != null) {
                        view.addVideo(subscriber)
                        view.contentDescription = if (subscriber.isVideoOn) "Teacher Video On" else "Teacher Video Off"
                    }
                }
                UserData.USER_TYPE.OTHERS, UserData.USER_TYPE.SELF -> {
                    // A position of -1 means the user has no slot; the check skips it instead of
                    // indexing students[-1].
                    val position = userData!!.getUserOrderPosition(subscriber.name)
                    if (position != -1) {
                        val view = viewHashMap[students[position]]
                        if (view != null) {
                            view.addVideo(subscriber)
                            view.contentDescription = if (subscriber.isVideoOn) "${subscriber.name} Video On" else "${subscriber.name} Video Off"
                        }
                    }
                }
                UserData.USER_TYPE.NOT_EXIST -> {}
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        OrientationHelper.orientationChange(newConfig, fragmentManager!!, this)

    }

    /**
     * Remote stream arrivals and the local publisher's connect both become ADD; drops and
     * disconnects become REMOVE.
     */
    @Synchronized
    override fun onStreamReceive(subscriber: VideoAudioData) {
        Log.d(TAG, "onStreamReceive video all" + subscriber.name)
        video(false, subscriber, OPERATION_TYPE.ADD)
    }

    @Synchronized
    override fun onStreamDrop(subscriber: VideoAudioData) {
        Log.d(TAG, "onStreamDrop " + subscriber.name)
        video(false, subscriber, OPERATION_TYPE.REMOVE)
    }

    @Synchronized
    override fun onConnect(publisher: VideoAudioData) {
        Log.d(TAG, "onConnect " + publisher.name)
        video(false, publisher, OPERATION_TYPE.ADD)
    }

    /**
     * A null publisher is ignored.
     */
    @Synchronized
    override fun onDisconnect(publisher: VideoAudioData?) {
        if (publisher != null) {
            Log.d(TAG, "onDisconnect " + publisher.name)
            video(false, publisher, OPERATION_TYPE.REMOVE)
        }
    }

    @Synchronized
    override fun onVideoOnOff(status: Boolean, userId: String) {
        Log.d(TAG, "onVideoOnOff $userId $status")
        video(status, operator = OPERATION_TYPE.VIDEO, userId = userId)
    }

    override fun onAudioOnOff(status: Boolean, userId: String, teacherMuteStatus: Boolean) {
        Log.d(TAG, "onAudioOnOff $userId $status")
        video(status, operator = OPERATION_TYPE.AUDIO, userId = userId, isTeacherMute = teacherMuteStatus)
    }

    override fun userOnline(status: Boolean, userId: String) {
        Log.d(TAG, "userOnline $userId $status")
        video(status, operator = OPERATION_TYPE.OFFLINE, userId = userId)
    }

    override fun onTeacherMute(id: String, status: Boolean) {
        video(status, operator = OPERATION_TYPE.TEACHER_MUTE, userId = id)
    }

    override fun onTeacherMuteAll() {
        video(operator = OPERATION_TYPE.MUTE_ALL)
    }

    /**
     * ADD and REMOVE need subscriber and the other branches need userId. A missing subscriber
     * throws on !!, and the catch prints and drops that and any other Exception from a branch.
     * userId defaults to an empty string, so its !! does not throw on the default.
     */
    @Synchronized
    private fun video(isOn: Boolean = false, subscriber: VideoAudioData? = null,
                      operator: OPERATION_TYPE, userId: String? = "", isTeacherMute: Boolean = false) {
        try {
            when (operator) {
                OPERATION_TYPE.ADD -> {
                    addOperation(subscriber!!)
                }
                OPERATION_TYPE.REMOVE -> {
                    removeOperation(subscriber!!)
                }
                OPERATION_TYPE.VIDEO -> {
                    videoOnOff(isOn, userId!!)
                }
                OPERATION_TYPE.AUDIO -> {
                    audioOnOff(isOn, userId!!)
                }
                OPERATION_TYPE.OFFLINE -> {
                    online(isOn, userId!!)
                }
                OPERATION_TYPE.TEACHER_MUTE -> {
                    teacherMute(userId!!, isOn)
                }
                OPERATION_TYPE.MUTE_ALL -> {
                    teacherMuteAll()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun addOperation(subscriber: VideoAudioData) {
        addVideoToView(subscriber)
    }

    /**
     * Unlike addVideoToView there is no -1 check: for a user without a slot, students[-1] throws
     * and the catch leaves every tile unchanged.
     */
    private fun removeOperation(subscriber: VideoAudioData) {
        try {
            if (userData != null) {
                when (userData!!.getUserType(subscriber.name)) {
                    UserData.USER_TYPE.TEACHER -> {
                        viewHashMap[TEACHER]?.removeVideo()
                        viewHashMap[TEACHER]?.contentDescription = "${subscriber.name} Offline"
                    }
                    UserData.USER_TYPE.OTHERS, UserData.USER_TYPE.SELF -> {
                        val position = userData!!.getUserOrderPosition(subscriber.name)
                        viewHashMap[students[position]]?.removeVideo()
                    }
                    UserData.USER_TYPE.NOT_EXIST -> {}
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun videoOnOff(isOn: Boolean, userId: String) {
        try {
            if (userData != null) {
                when (userData!!.getUserType(userId)) {
                    UserData.USER_TYPE.TEACHER ->{

                        viewHashMap[TEACHER]?.setVideoOn(isOn)
                        viewHashMap[TEACHER]?.contentDescription = if (isOn) "Teacher Video On" else "Teacher Video Off"
                    }
                    UserData.USER_TYPE.OTHERS, UserData.USER_TYPE.SELF -> {
                        // A -1 position is handled the same way as in removeOperation, by the
                        // exception being caught.
                        val position = userData!!.getUserOrderPosition(userId)
                        viewHashMap[students[position]]?.setVideoOn(isOn)
                        viewHashMap[students[position]]?.contentDescription = if (isOn) "$userId Video On" else "$userId Video Off"
                    }
                    UserData.USER_TYPE.NOT_EXIST -> {

                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun audioOnOff(isOn: Boolean, userId: String) {
        try {
            if (userData != null) {
                when (userData!!.getUserType(userId)) {
                    UserData.USER_TYPE.TEACHER -> {
                        viewHashMap[TEACHER]?.setAudioOn(isOn)
                    }
                    UserData.USER_TYPE.OTHERS, UserData.USER_TYPE.SELF -> {
                        val position = userData!!.getUserOrderPosition(userId)
                        viewHashMap[students[position]]?.setAudioOn(isOn)
                    }
                    UserData.USER_TYPE.NOT_EXIST -> {}
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * userData is not null-checked here; a null userData or a missing tile throws and is printed
     * by the catch.
     */
    private fun lowInternet(isOn: Boolean, userId: String) {
        try {
            when (userData!!.getUserType(userId)) {
                UserData.USER_TYPE.TEACHER -> {
                    viewHashMap[TEACHER]!!.setLowInternet(isOn)
                }
                UserData.USER_TYPE.OTHERS, UserData.USER_TYPE.SELF -> {
                    // Example: position 2 selects students[2], the third student tile; any
                    // negative position is skipped.
                    if (userData!!.getUserOrderPosition(userId) >= 0) {
                        viewHashMap[students[userData!!.getUserOrderPosition(userId)]]!!.setLowInternet(isOn)
                    }
                }
                else -> {}
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Also rewrites the tile label with userId, so a tile gets a name even if add() never labelled
     * it.
     */
    private fun online(isOn: Boolean, userId: String) {
        try {
            if (userData != null) {
                when (userData!!.getUserType(userId)) {
                    UserData.USER_TYPE.TEACHER -> {
                        viewHashMap[TEACHER]?.setTextView(userId)
                        viewHashMap[TEACHER]?.setOnline(isOn)
                        viewHashMap[TEACHER]?.contentDescription = if (isOn) "Teacher Online" else "Teacher Offline"
                    }
                    UserData.USER_TYPE.OTHERS, UserData.USER_TYPE.SELF -> {
                        val position = userData!!.getUserOrderPosition(userId)
                        viewHashMap[students[position]]?.setTextView(userId)
                        viewHashMap[students[position]]?.setOnline(isOn)
                        viewHashMap[students[position]]?.contentDescription = if (isOn) "$userId Online" else "$userId Offline"
                    }
                    UserData.USER_TYPE.NOT_EXIST -> {}
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun teacherMute(userId: String, isTeacherMute: Boolean) {
        try {
            if (userData != null) {
                when (userData!!.getUserType(userId)) {
                    // Teacher-mute marks apply only to student tiles; the teacher branch does
                    // nothing.
                    UserData.USER_TYPE.TEACHER -> {
                    }
                    UserData.USER_TYPE.OTHERS, UserData.USER_TYPE.SELF -> {
                        val position = userData!!.getUserOrderPosition(userId)
                        viewHashMap[students[position]]?.setTeacherMuted(isTeacherMute)
                    }
                    UserData.USER_TYPE.NOT_EXIST -> {}
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rereads each joined user's own mute flag from UserData rather than setting one value for
     * all, so the tiles end up matching UserData.
     */
    private fun teacherMuteAll() {
        try {
            if (userData != null) {
                for (userId in userData!!.joinedUser) {
                    when (userData!!.getUserType(userId)) {
                        UserData.USER_TYPE.OTHERS, UserData.USER_TYPE.SELF -> {
                            val position = userData!!.getUserOrderPosition(userId)
                            viewHashMap[students[position]]?.setTeacherMuted(userData!!.getTeacherMuteUser(userId))
                        }
                        else -> {}
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Has no catch, unlike the handlers above, so a null userData or a user id with no tile throws
     * to the caller; a negative position is skipped.
     */
    fun setActiveSpeaker(audioLevel: Float, userId: String) {
        when (userData!!.getUserType(userId)) {
            UserData.USER_TYPE.TEACHER -> {
                viewHashMap[TEACHER]!!.setActiveSpeaker(audioLevel)
            }
            UserData.USER_TYPE.OTHERS, UserData.USER_TYPE.SELF -> {
                if (userData!!.getUserOrderPosition(userId) >= 0) {
                    viewHashMap[students[userData!!.getUserOrderPosition(userId)]]!!.setActiveSpeaker(audioLevel)
                }
            }
            else -> {}
        }
    }

    /**
     * Clears the teacher tile and the first joinedUser.size student slots; with more than eight
     * joined users, students[8] throws and the catch ends the loop after all eight are cleared.
     */
    fun removeALLActiveSpeaker() {
        try {
            viewHashMap[TEACHER]?.removeActiveSpeaker()
            for (p in userData!!.joinedUser.indices) {
                viewHashMap[students[p]]?.removeActiveSpeaker()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * ADD and REMOVE carry a VideoAudioData, MUTE_ALL carries nothing, and the rest carry a user
     * id and a boolean.
     */
    internal enum class OPERATION_TYPE {
        AUDIO, VIDEO, ADD, REMOVE, OFFLINE, TEACHER_MUTE, MUTE_ALL
    }

    companion object {
        private val TAG = VideoAllFragment::class.java.simpleName
        private const val TEACHER = "teacher"
        /**
         * Shared by all instances and changed at runtime: add() overwrites entries with user ids,
         * so stu1 to stu8 are only the initial keys.
         */
        private val students = arrayOf("stu1", "stu2", "stu3", "stu4", "stu5", "stu6", "stu7", "stu8")
    }
}
