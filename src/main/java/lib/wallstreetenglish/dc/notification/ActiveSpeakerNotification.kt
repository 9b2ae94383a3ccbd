/*
 * Shows one notification view with a speaker's name and an audio level meter, kept as a single
 * shared instance in the companion. showNotification and removeNotification both go through the
 * synchronized removeAddNotification. That method uses isShowing so the view is attached and
 * detached at most once per visible period, and the layout is told only of real changes. Unlike
 * the timed notifications, it never hides itself and stays until removeNotification is called.
 */
package lib.wallstreetenglish.dc.notification

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.utils.activespeaker.AudioMeter

class ActiveSpeakerNotification(context: Context, private val notificationLayout: NotificationLayout) : NotificationAbstract(context) {
    private val rootView: View
    private val userId = ""
    private val textView: TextView
    private var isShowing = false
    private val audioMeter: AudioMeter
    private val imageView: ImageView

    override fun isShowing(): Boolean {
        return isShowing
    }

    init {
        val layoutInflater = LayoutInflater.from(context)
        // Inflated with no parent, so the view joins the screen only when removeAddNotification
        // adds it to notificationLayout.
        rootView = layoutInflater.inflate(R.layout.notification_active_speaker, null)
        textView = view.findViewById(R.id.txt_alert)
        textView.typeface = Typeface.createFromAsset(context.assets, "fonts/proximanova_semibold.ttf")
        audioMeter = view.findViewById(R.id.audio_meter)
        imageView = view.findViewById(R.id.img_alert)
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
        // REMOVE detaches from the passed viewGroup, not from notificationLayout, and reports to
        // the layout only if the view was attached; a second remove just clears the flag.
        if (type == REMOVE) {
            if (isShowing) {
                viewGroup!!.removeView(view)
                notificationLayout.notificationAddRemoved(NotificationLayout.REMOVE)
            }
            isShowing = false
        } else if (type == ADD) {
            view!!.invalidate()
            // If userData or the looked-up name is null, the exception is caught and printed
            // before the view is added or isShowing is set, so the notification keeps its previous
            // state.
            try {
                val prevName = textView.text.toString()
                val name = notificationLayout.userData!!.getFirstLastName(notificationData!!.text)
                // The text is rewritten only when the name differs, compared ignoring case, so
                // repeated level updates for the same speaker only move the meter.
                if (!prevName.equals(name!!, ignoreCase = true)) textView.text = notificationLayout.userData!!.getFirstLastName(notificationData!!.text)
                audioMeter.setAudioLevel(notificationData.audioLevelValue)
                if (!isShowing) {
                    notificationLayout.addView(view)
                    notificationLayout.notificationAddRemoved(NotificationLayout.ADD)
                }
                isShowing = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        private var activeSpeakerNotification: ActiveSpeakerNotification? = null
        val ADD = 0
        val REMOVE = 1
        fun removeInstance() {
            activeSpeakerNotification = null
        }

        /**
         * Context and layout are used only when no instance exists; later calls return the
         * existing one until removeInstance clears it.
         */
        fun getInstance(context: Context, notificationLayout: NotificationLayout): ActiveSpeakerNotification {
            if (activeSpeakerNotification == null) {
                activeSpeakerNotification = ActiveSpeakerNotification(context, notificationLayout)
            }
            return activeSpeakerNotification as ActiveSpeakerNotification
        }
    }
}
