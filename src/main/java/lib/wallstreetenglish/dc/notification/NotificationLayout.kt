/*
 * Manages a vertical LinearLayout that hosts in-class notification views, letting at most two be
 * visible at once and queuing the rest. At construction it resets state through logout, then gets
 * one object per notification kind from that kind's getInstance, passing the context and this
 * layout. Callers ask addNotification for a kind. It refreshes a kind that is already visible,
 * shows it while notificationShowing is under two, and otherwise appends it to notificationQueue,
 * merging some kinds with an entry already waiting. removeNotification hides one kind, then passes
 * the oldest queued entry back through addNotification.
 */
package lib.wallstreetenglish.dc.notification

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.LinearLayout
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.model.UserData

class NotificationLayout : LinearLayout {

    companion object {

        /**
         * Codes passed to notificationAddRemoved: ADD raises the visible count by one, REMOVE
         * lowers it, and any other value leaves it unchanged.
         */
        val ADD = 0
        val REMOVE = 1

        private val TAG = NotificationLayout::class.java.simpleName
    }

    /**
     * Number of notifications currently reported as visible, changed through
     * notificationAddRemoved and reset by logout. A kind is shown directly only while this is
     * below two, so with 0 or 1 visible it appears at once, and with 2 it is queued.
     */
    var notificationShowing = 0

    var userData: UserData? = null
    private var activeSpeakerNotification: ActiveSpeakerNotification? = null
    private var chatMessageNotification: ChatMessageNotification? = null
    private var firstParticipantNotification: FirstParticipantNotification? = null
    private var lowInternetNotification: LowInternetNotification? = null
    private var mobileDataNotification: MobileDataNotification? = null
    private var teacherJoinedNotification: TeacherJoinedNotification? = null
    private var teacherMuteNotification: TeacherMuteNotification? = null
    private var userJoinedNotification: UserJoinedNotification? = null
    private var teacherToReturnNotification: TeacherToReturnNotification? = null
    /**
     * A second object of the TeacherToReturnNotification class, obtained through getScreenInstance
     * rather than getInstance, and used for the SCREEN_SHARE_WAITING kind.
     */
    private var waitToScreenNotification: TeacherToReturnNotification? = null
    /**
     * Entries waiting for a free slot, kept in arrival order; index 0 is the oldest and is the one
     * showNotification promotes.
     */
    var notificationQueue: MutableList<NotificationData> = mutableListOf()

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    /**
     * Scans the queue and returns the first ACTIVE_SPEAKER entry, or null when none is waiting;
     * addNotification uses it to update a waiting entry instead of adding another.
     */
    private val activeSpeakerData: NotificationData?
        get() {
            for (notificationData in notificationQueue) {
                if (notificationData.type == NotificationData.Type.ACTIVE_SPEAKER) {
                    return notificationData
                }
            }
            return null
        }

    /**
     * Same linear scan for a waiting TEACHER_MUTE entry, used to keep at most one queued.
     */
    private val teacherMuteData: NotificationData?
        get() {
            for (notificationData in notificationQueue) {
                if (notificationData.type == NotificationData.Type.TEACHER_MUTE) {
                    return notificationData
                }
            }
            return null
        }

    /**
     * Same linear scan for a waiting USER_JOINED entry, used to decide between queuing and calling
     * update.
     */
    private val userJoinedData: NotificationData?
        get() {
            for (notificationData in notificationQueue) {
                if (notificationData.type == NotificationData.Type.USER_JOINED) {
                    return notificationData
                }
            }
            return null
        }

    private fun init() {

        // Runs the reset first, so the removeInstance calls, the queue clear and the counter reset
        // all happen before the getInstance calls below.
        logout()

        orientation = LinearLayout.VERTICAL

        // Casts the application context, so construction throws ClassCastException unless the
        // application class is ApplicationClass.
        userData = (context.applicationContext as ApplicationClass).userDataInstance
        activeSpeakerNotification = ActiveSpeakerNotification.getInstance(context, this)
        firstParticipantNotification = FirstParticipantNotification.getInstance(context, this)
        mobileDataNotification = MobileDataNotification.getInstance(context, this)
        teacherJoinedNotification = TeacherJoinedNotification.getInstance(context, this)
        teacherMuteNotification = TeacherMuteNotification.getInstance(context, this)
        userJoinedNotification = UserJoinedNotification.getInstance(context, this)
        chatMessageNotification = ChatMessageNotification.getInstance(context, this)
        lowInternetNotification = LowInternetNotification.getInstance(context, this)
        teacherToReturnNotification = TeacherToReturnNotification.getInstance(context, this)
        waitToScreenNotification = TeacherToReturnNotification.getScreenInstance(context, this)
    }

    /**
     * Only delegates to the LinearLayout measurement.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Holds this instance's monitor, the same lock addNotification and removeNotification take, so
     * count changes and the checks against the count do not run at the same time on different
     * threads.
     */
    @Synchronized
    fun notificationAddRemoved(type: Int) {

        if (type == ADD) {
            notificationShowing++
        } else if (type == REMOVE) {
            notificationShowing--
        }
    }

    @Synchronized
    fun removeNotification(type: NotificationData.Type) {

        // Routes the removal to the object for that kind, passing this layout; kinds with no
        // branch are only logged.
        when (type) {
            NotificationData.Type.ACTIVE_SPEAKER -> activeSpeakerNotification!!.removeNotification(this)
            NotificationData.Type.FIRST_PARTICIPANT -> firstParticipantNotification!!.removeNotification(this)
            NotificationData.Type.MOBILE_DATA -> mobileDataNotification!!.removeNotification(this)
            // Removing the teacher-joined notification also removes the low-internet one.
            NotificationData.Type.TEACHER_JOINED -> {
                teacherJoinedNotification!!.removeNotification(this)
                lowInternetNotification!!.removeNotification(this)
            }
            NotificationData.Type.LOWINTERNET -> lowInternetNotification!!.removeNotification(this)
            NotificationData.Type.TEACHER_MUTE -> teacherMuteNotification!!.removeNotification(this)
            NotificationData.Type.USER_JOINED -> userJoinedNotification!!.removeNotification(this)
            NotificationData.Type.MESSAGE -> chatMessageNotification!!.removeNotification(this)
            NotificationData.Type.TEACHER_TO_RETURN -> teacherToReturnNotification!!.removeNotification(this)
            NotificationData.Type.SCREEN_SHARE_WAITING -> waitToScreenNotification!!.removeNotification(this)
            else -> Log.d(TAG, "fun removeNotification default")
        }

        // Promotes the oldest waiting entry after a removal; if the count is still two at this
        // point, the promoted entry is queued again instead of shown.
        showNotification()
    }

    // Takes the oldest queued notification and tries to show it
    private fun showNotification() {
        val notificationSize = notificationQueue.size
        if (notificationSize > 0) {
            // Kotlin Synchronized monitors are reentrant, so calling the synchronized
            // addNotification from inside removeNotification does not block.
            val notificationData = notificationQueue[0]
            if (notificationData != null) {
                // addNotification runs before the head is removed, so when no slot is free it may
                // append a new copy to the tail.
                addNotification(notificationData.type, notificationData.text, notificationData.audioLevelValue)
            }
            // remove drops the first equal element, which is this head entry.
            notificationQueue.remove(notificationData)
        }
    }

    /**
     * Defaults let callers pass only a kind; the audio level defaults to 0.
     */
    @Synchronized
    fun addNotification(type: NotificationData.Type, text: String = "", audioLevel: Float = 0.0f) {

        when (type) {
            NotificationData.Type.ACTIVE_SPEAKER -> {
                // Every kind follows the same steps. A kind already visible is refreshed without
                // looking at the count. Otherwise it is shown if fewer than two are visible, or
                // else queued.
                if (activeSpeakerNotification!!.isShowing) {
                    activeSpeakerNotification!!.showNotification(NotificationData(text, type, audioLevel))
                } else {
                    if (notificationShowing < 2) {
                        activeSpeakerNotification!!.showNotification(NotificationData(text, type, audioLevel))
                    } else {
                        // Keeps one waiting active-speaker entry. A newer level and text overwrite
                        // it in place, so it keeps its original queue position. Example: with two
                        // visible, levels 0.3 and then 0.7 arrive, and the queue holds one entry
                        // with 0.7.
                        val activeSpeakerData = activeSpeakerData
                        if (activeSpeakerData == null) {
                            notificationQueue.add(NotificationData(text, type, audioLevel))
                        } else {
                            activeSpeakerData.audioLevelValue = audioLevel
                            activeSpeakerData.text = text
                        }
                    }
                }
            }

            NotificationData.Type.FIRST_PARTICIPANT -> {
                if (firstParticipantNotification!!.isShowing) {
                    firstParticipantNotification!!.showNotification(NotificationData(text, type, audioLevel))
                } else {
                    if (notificationShowing < 2) {
                        firstParticipantNotification!!.showNotification(NotificationData(text, type, audioLevel))
                    } else {
                        // Unlike the speaker, mute and user-joined kinds, this kind queues every
                        // request, so duplicates can wait side by side; the later kinds below do
                        // the same.
                        notificationQueue.add(NotificationData(text, type, audioLevel))
                    }
                }
            }

            NotificationData.Type.MOBILE_DATA -> {
                if (mobileDataNotification!!.isShowing()) {
                    mobileDataNotification!!.showNotification(NotificationData(text, type, audioLevel))
                } else {
                    if (notificationShowing < 2) {
                        mobileDataNotification!!.showNotification(NotificationData(text, type, audioLevel))
                    } else {
                        notificationQueue.add(NotificationData(text, type, audioLevel))
                    }
                }
            }
            NotificationData.Type.TEACHER_JOINED -> {
                if (teacherJoinedNotification!!.isShowing) {
                    teacherJoinedNotification!!.showNotification(NotificationData(text, type, audioLevel))
                } else {
                    if (notificationShowing < 2) {
                        teacherJoinedNotification!!.showNotification(NotificationData(text, type, audioLevel))
                    } else {
                        notificationQueue.add(NotificationData(text, type, audioLevel))
                    }
                }
            }
            NotificationData.Type.LOWINTERNET -> {
                if (lowInternetNotification!!.isShowing()) {
                    lowInternetNotification!!.showNotification(NotificationData(text, type, audioLevel))
                } else {
                    if (notificationShowing < 2) {
                        lowInternetNotification!!.showNotification(NotificationData(text, type, audioLevel))
                    } else {
                        notificationQueue.add(NotificationData(text, type, audioLevel))
                    }
                }
            }
            NotificationData.Type.TEACHER_MUTE -> {
                if (teacherMuteNotification!!.isShowing) {
                    teacherMuteNotification!!.showNotification(NotificationData(text, type, audioLevel))
                } else {
                    if (notificationShowing < 2) {
                        teacherMuteNotification!!.showNotification(NotificationData(text, type, audioLevel))
                    } else {
                        // Only the first waiting teacher-mute entry is kept; requests that arrive
                        // while it waits are dropped along with their text.
                        if (teacherMuteData == null) {
                            notificationQueue.add(NotificationData(text, type, audioLevel))
                        }
                    }
                }
            }

            NotificationData.Type.USER_JOINED -> {
                if (userJoinedNotification!!.isShowing) {
                    userJoinedNotification!!.showNotification(NotificationData(text, type, audioLevel))
                } else {
                    if (notificationShowing < 2) {
                        userJoinedNotification!!.showNotification(NotificationData(text, type, audioLevel))
                    } else {
                        // When a user-joined entry is already waiting, the new request is not
                        // queued; update is called on the notification object instead.
                        if (userJoinedData == null) {
                            notificationQueue.add(NotificationData(text, type, audioLevel))
                        } else {
                            userJoinedNotification!!.update()
                        }
                    }
                }
            }
            NotificationData.Type.MESSAGE -> {
                if (chatMessageNotification!!.isShowing) {
                    chatMessageNotification!!.showNotification(NotificationData(text, type, audioLevel))
                } else {
                    if (notificationShowing < 2) {
                        chatMessageNotification!!.showNotification(NotificationData(text, type, audioLevel))
                    } else {
                        notificationQueue.add(NotificationData(text, type, audioLevel))
                    }
                }
            }
            NotificationData.Type.TEACHER_TO_RETURN -> {
                if (teacherToReturnNotification!!.isShowing) {
                    teacherToReturnNotification!!.showNotification(NotificationData(text, type, audioLevel))
                } else {
                    if (notificationShowing < 2) {
                        teacherToReturnNotification!!.showNotification(NotificationData(text, type, audioLevel))
                    } else {
                        notificationQueue.add(NotificationData(text, type, audioLevel))
                    }
                }
            }
            NotificationData.Type.SCREEN_SHARE_WAITING -> {
                if (waitToScreenNotification!!.isShowing) {
                    waitToScreenNotification!!.showNotification(NotificationData(text, type, audioLevel))
                } else {
                    if (notificationShowing < 2) {
                        waitToScreenNotification!!.showNotification(NotificationData(text, type, audioLevel))
                    } else {
                        notificationQueue.add(NotificationData(text, type, audioLevel))
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Calls removeInstance for the listed kinds, drops all waiting entries and sets the visible
     * count back to 0. init also calls it before creating the notification objects.
     */
    fun logout() {

        ActiveSpeakerNotification.removeInstance()
        FirstParticipantNotification.removeInstance()
        TeacherJoinedNotification.removeInstance()
        TeacherMuteNotification.removeInstance()
        UserJoinedNotification.removeInstance()
        ChatMessageNotification.removeInstance()
        LowInternetNotification.removeInstance()
        TeacherToReturnNotification.removeInstance()

        notificationQueue.clear()
        notificationShowing = 0
    }
}
