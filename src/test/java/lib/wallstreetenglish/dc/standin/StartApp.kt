package lib.wallstreetenglish.dc.standin

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import java.io.File
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.activity.sidemenu.GuideActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The README's start command (not one of the tests: run with `-Dtest=StartApp`): starts the
 * manifest's launcher activity under Robolectric, as Android would on a phone on Wi-Fi, against the
 * stand-in servers, follows the activities the app starts (ending the first-run guide with Done, as
 * a user does), and for each screen prints its activity
 * and visible texts and saves a screenshot under target/screens/. With `-Dlink=<url>` it starts
 * the activity that Android picks for a tap on that link instead of the launcher.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun run() {
        StandIn.wifiOn()
        val app = RuntimeEnvironment.getApplication()
        val launch = System.getProperty("link")?.let { link ->
            val view = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
            val found = app.packageManager.queryIntentActivities(view, 0).single().activityInfo
            view.setClassName(found.packageName, found.name)
        } ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val dir = File("target/screens").apply { deleteRecursively(); mkdirs() }
        var screen: Activity? = Robolectric.buildActivity(
            Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch).setup().get()
        var number = 0
        while (screen != null && number < MAX_SCREENS) {
            var next: Activity? = null
            StandIn.waitUntil(SETTLE_SECONDS) { StandIn.nextActivity()?.also { next = it } != null }
            show(++number, screen, dir)
            if (next == null && screen is GuideActivity) {
                // the user ends the first-run guide with its Done button
                screen.findViewById<View>(R.id.btn_Done).performClick()
                StandIn.waitUntil(SETTLE_SECONDS) { StandIn.nextActivity()?.also { next = it } != null }
            }
            screen = next
        }
    }

    private fun show(number: Int, activity: Activity, dir: File) {
        val file = File(dir, "%02d-%s.png".format(number, activity.javaClass.simpleName))
        println("== Screen $number: ${activity.javaClass.name} (${file.path})")
        StandIn.texts(activity.window.decorView).forEach { println("   $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("   [dialog] " + StandIn.texts(dialog.window!!.decorView).joinToString(" | "))
        }
        save(activity.window.decorView, file)
    }

    private fun save(view: View, file: File) {
        val metrics = view.resources.displayMetrics
        if (view.width == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private companion object {
        const val MAX_SCREENS = 12
        /** How long a screen may take (its server calls) before it counts as the last one. */
        const val SETTLE_SECONDS = 8
    }
}
