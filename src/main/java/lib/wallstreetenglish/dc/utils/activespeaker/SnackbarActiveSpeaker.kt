/*
 * Wraps an indefinite Material Snackbar, placed at the top centre, whose content is replaced by a
 * custom layout holding an image, an AudioMeter and a name label. The constructor builds the
 * snackbar and looks up those views once. show, hide, setText and setAudioMeterValue then only
 * forward to them, each dereferencing with !!.
 */
package lib.wallstreetenglish.dc.utils.activespeaker

import android.app.Activity
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.snackbar.Snackbar

import lib.wallstreetenglish.dc.R

class SnackbarActiveSpeaker(view: View, activity: Activity) {

    private val activity: Activity
    private var snackbar: Snackbar? = null
    private var imageView: ImageView? = null
    private var audioMeter: AudioMeter? = null
    private var textView: TextView? = null

    init {
        this.activity = activity
        init(view, activity)
    }

    val isShown: Boolean
        get() = snackbar!!.isShown

    private fun init(view: View, activity: Activity) {
        snackbar = Snackbar.make(view, "", Snackbar.LENGTH_INDEFINITE)
        val layout = snackbar!!.view as Snackbar.SnackbarLayout
        // Hides the snackbar's own message so only the inflated layout is visible.
        val tv = layout.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
        tv.visibility = View.INVISIBLE
        layout.setPadding(0, 0, 0, 0)
        val inflate =
            activity.layoutInflater.inflate(R.layout.snackbar_active_speaker, layout)
        // The cast requires the snackbar to have FrameLayout parameters; the gravity places it at
        // the top centre.
        val params = layout.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        layout.layoutParams = params
        imageView = inflate.findViewById<View>(R.id.img_snackbar) as ImageView
        audioMeter = inflate.findViewById<View>(R.id.audio_meter) as AudioMeter
        textView = inflate.findViewById<View>(R.id.txt_snackbar) as TextView
        // createFromAsset throws if this asset file is absent.
        val tf = Typeface.createFromAsset(activity.assets, "fonts/proximanova_reg.ttf")
        textView!!.typeface = tf
    }

    fun show() {
        snackbar!!.show()
    }

    fun hide() {
        snackbar!!.dismiss()
    }

    fun setText(txt: String) {
        textView!!.text = txt
    }

    fun setAudioMeterValue(audioMeterValue: Float) {
        audioMeter!!.setAudioLevel(audioMeterValue)
    }

    companion object {
        private val TAG = SnackbarActiveSpeaker::class.java.simpleName
    }

}
