/*
 * Shows a chat-message alert that hides itself 2000 ms after the most recent show call. The shared
 * instance posts a removal runnable on its Handler, and showing again while visible cancels and
 * reposts it. Removing also cancels it, so a stale timer cannot hide a later showing early. Both
 * paths go through the synchronized removeAddNotification, which keeps isShowing in step with
 * whether the view is attached.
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

class ChatMessageNotification(context: Context, private val notificationLayout: NotificationLayout) : NotificationAbstract(context) {
    private val rootView: View
    private val textView: TextView
    private var isShowing = false
    override fun isShowing(): Boolean {
        return isShowing
    }

    /**
     * Built with no Looper argument, so runnables run on the thread that creates this instance;
     * the runnable detaches the view from notificationLayout itself.
     */
    private val handler = Handler()
    private val runnable = Runnable { removeNotification(notificationLayout) }

    init {
        val layoutInflater = LayoutInflater.from(context)
        rootView = layoutInflater.inflate(R.layout.notification_chat, null)
        textView = view.findViewById(R.id.txt_alert)
        textView.typeface = Typeface.createFromAsset(context.assets, "fonts/proximanova_semibold.ttf")
    }

    override fun getView(): View {
        return rootView
    }

    override fun removeNotification(viewGroup: ViewGroup) {
        removeAddNotification(null, viewGroup, REMOVE)
    }

    override fun showNotification(notificationData: NotificationData) {
        removeAddNotification(notificationData, null, ADD)
    }

    @Synchronized
    private fun removeAddNotification(notificationData: NotificationData?, viewGroup: ViewGroup?, type: Int) {
        if (type == REMOVE) {
            handler.removeCallbacks(runnable)
            if (isShowing) {
                viewGroup!!.removeView(view)
                notificationLayout.notificationAddRemoved(NotificationLayout.REMOVE)
            }
            isShowing = false
        } else if (type == ADD) {
            // notificationData is not read here, so the alert text stays as inflated.
            if (!isShowing) {
                notificationLayout.addView(view)
                notificationLayout.notificationAddRemoved(NotificationLayout.ADD)
                handler.postDelayed(runnable, 2000)
            } else {
                // Restart the auto-hide timer while already visible
                handler.removeCallbacks(runnable)
                // For example, shown at 0 ms and again at 1500 ms, it hides at 3500 ms.
                handler.postDelayed(runnable, 2000)
            }
            isShowing = true
        }
    }

    companion object {
        private var chatMessageNotification: ChatMessageNotification? = null
        private const val ADD = 0
        private const val REMOVE = 1
        fun removeInstance() {
            chatMessageNotification = null
        }

        /**
         * Context and layout are used only on first creation; later calls return the same instance
         * until removeInstance clears it.
         */
        fun getInstance(context: Context, notificationLayout: NotificationLayout): ChatMessageNotification {
            if (chatMessageNotification == null) {
                chatMessageNotification = ChatMessageNotification(context, notificationLayout)
            }
            return chatMessageNotification as ChatMessageNotification
        }
    }
}
