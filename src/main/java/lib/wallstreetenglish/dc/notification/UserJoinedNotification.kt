/*
 * Shows a join banner in a NotificationLayout that names the first person to join and becomes a
 * running count when more people join while it is visible. Every show request restarts a 2000 ms
 * dismiss timer, so the banner stays until joins stop for that long. Show, remove and the timer
 * all go through one synchronized method that tracks visibility and the join count. The companion
 * caches one instance until removeInstance clears it.
 */
package lib.wallstreetenglish.dc.notification

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import lib.wallstreetenglish.dc.R

class UserJoinedNotification(context: Context, private val notificationLayout: NotificationLayout) : NotificationAbstract(context) {
    private val notificationView: View
    private var showing = false
    private val textView: TextView
    private val handler: Handler
    private val runnable: Runnable
    /**
     * Joins counted during the current showing, plus any added through update(); reset to 0 on
     * every removal.
     */
    private var noUserJoined = 0
    override fun isShowing(): Boolean {
        return showing
    }

    override fun getView(): View {
        return notificationView
    }

    override fun removeNotification(viewGroup: ViewGroup) {
        removeAddNotification(null, null, REMOVE)
    }

    override fun showNotification(notificationData: NotificationData) {
        removeAddNotification(notificationData, null, ADD)
    }

    @Synchronized
    private fun removeAddNotification(data: NotificationData?, view: ViewGroup?, type: Int) {
        if (type == REMOVE) {
            handler.removeCallbacks(runnable)
            if (isShowing) {
                notificationLayout.removeView(notificationView)
                notificationLayout.notificationAddRemoved(NotificationLayout.REMOVE)
            }
            // Resetting the count here makes the first show after a dismissal name a single person
            // again.
            noUserJoined = 0
            showing = false
        } else if (type == ADD) {
            if (!isShowing) {
                // At a count of 0, data, the layout's userData and the getFirstLastName result
                // must all be non-null, or the !! throws; above 0, data is not read. Example: one
                // update() while hidden, then a show, gives "1 people Joined" and leaves the count
                // at 2.
                if (noUserJoined == 0) textView.text = notificationLayout.userData!!.getFirstLastName(data!!.text)!! + " Joined" else textView.text = "$noUserJoined people Joined"
                notificationLayout.addView(notificationView)
                notificationLayout.notificationAddRemoved(NotificationLayout.ADD)
                handler.postDelayed(runnable, 2000)
                noUserJoined++
            } else {
                handler.removeCallbacks(runnable)
                // Example: a first join at t=0 shows the name with a count of 1. A second join at
                // t=1000 ms raises the count to 2, shows "2 people Joined" and moves the dismissal
                // to t=3000 ms.
                noUserJoined++
                textView.text = "$noUserJoined people Joined"
                handler.postDelayed(runnable, 2000)
            }
            showing = true
        }
    }

    /**
     * Counts a join without touching the view or the timer, and is not synchronized; the count
     * shows up in the text of the next show request.
     */
    fun update() {
        noUserJoined++
    }

    companion object {
        private var userJoinedNotification: UserJoinedNotification? = null
        private const val REMOVE = 1
        private const val ADD = 0
        /**
         * Later calls return the cached instance and ignore the context and layout passed in.
         */
        fun getInstance(context: Context, notificationLayout: NotificationLayout): UserJoinedNotification {
            if (userJoinedNotification == null) {
                userJoinedNotification = UserJoinedNotification(context, notificationLayout)
            }
            return userJoinedNotification as UserJoinedNotification
        }

        fun removeInstance() {
            userJoinedNotification = null
        }
    }

    init {
        notificationView = LayoutInflater.from(context).inflate(R.layout.notification_user_joined, null)
        textView = notificationView.findViewById<View>(R.id.txt_alert) as TextView
        textView.typeface = Typeface.createFromAsset(context.assets, "fonts/proximanova_semibold.ttf")
        // Handler() binds to the constructing thread's Looper, so the timed removal runs on that
        // thread.
        handler = Handler()
        runnable = Runnable { this@UserJoinedNotification.removeNotification(notificationLayout) }
    }
}
