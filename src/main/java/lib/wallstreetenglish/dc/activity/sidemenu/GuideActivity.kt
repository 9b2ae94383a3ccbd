/*
 * Shows a three-slide welcome guide in a ViewPager, with a row of bullet dots marking the current
 * slide and a Done button whose action depends on how the activity was opened. onCreate reads the
 * intent extras into fields, builds the dots, makes the status bar transparent and attaches the
 * adapter, whose page-change listener redraws the dots and toggles Done. Pressing Done either goes
 * back when the activity was opened from the dashboard, or calls launchHomeScreen. That method
 * opens LoginActivity, or for URL launches requests login data with the stored user and activity
 * ids. The progress bar is shown when Done is pressed and hidden when each path ends.
 */
package lib.wallstreetenglish.dc.activity.sidemenu

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import kotlinx.android.synthetic.main.activity_guide.*
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.activity.DashboardActivity
import lib.wallstreetenglish.dc.activity.LoginActivity
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.interfaces.WebServiceListener
import lib.wallstreetenglish.dc.model.UserData
import lib.wallstreetenglish.dc.utils.Analytics
import lib.wallstreetenglish.dc.utils.ApplicationLifeCycleCallback
import lib.wallstreetenglish.dc.utils.OrientationHelper
import lib.wallstreetenglish.dc.utils.helper.WelcomeScreenHelper
import org.json.JSONException
import org.json.JSONObject

class GuideActivity : AppCompatActivity() {

    private var dots: Array<TextView?>? = null
    private var layouts: IntArray? = null
    private var myViewPagerAdapter: MyViewPagerAdapter? = null
    private var context: Context? = null
    /**
     * Set to true together with guideFirstTime in launchHomeScreen, once Done leads on past the
     * guide.
     */
    internal var isFromUrl: Boolean = false
    internal var userData: UserData? = null
    private var fromDashboard: Boolean = false
    private var fromURL: Boolean = false
    private var userId: String? = null
    private var activityId: String? = null
    internal var guideFirstTime: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ApplicationClass.fileLogger!!.i(this.javaClass.simpleName, "onCreate")
        context = this

        Analytics.getInstance().sendScreenName(this, Analytics.SCREEN_GUIDE)

        // These layout flags let content draw behind the status bar; changeStatusBarColor then
        // makes that bar transparent.
        if (Build.VERSION.SDK_INT >= 21) {
            val w = window
            w.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        OrientationHelper.setOrientationPortrit(this@GuideActivity)
        setContentView(R.layout.activity_guide)
        userData = ApplicationClass.getInstance()!!.userDataInstance

        // Without extras all flags stay false and both ids stay null, so Done ends in
        // LoginActivity.
        if (intent.extras != null) {
            fromDashboard = intent.extras!!.getBoolean("from_dashboard", false)
            fromURL = intent.extras!!.getBoolean("from_URL", false)
            userId = intent.extras!!.getString("userid")
            activityId = intent.extras!!.getString("activityid")

            Log.d(TAG, "fromDashboard : $fromDashboard fromURL : $fromURL userId : $userId activityId : $activityId")

        }

        // layouts must be assigned before addBottomDots runs, since it reads layouts!!.size and
        // would throw on null.
        btn_Done.setText("Done");
        // layouts of all welcome sliders
        layouts = intArrayOf(R.layout.welcome_slide1, R.layout.welcome_slide2, R.layout.welcome_slide3);

        // adding bottom dots
        addBottomDots(0);

        // making notification bar transparent
        changeStatusBarColor();


        btn_Done.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {

                // A dashboard launch just goes back, which also reports the interaction in
                // onBackPressed.
                if (fromDashboard) {
                    onBackPressed()
                }else {
                    progressBar.visibility = View.VISIBLE
                    launchHomeScreen();
                }

            }
        })



        // Attached after layouts is set, because getCount and instantiateItem read layouts.
        myViewPagerAdapter = MyViewPagerAdapter();
        policy_view_pager.setAdapter(myViewPagerAdapter);
        policy_view_pager.addOnPageChangeListener(viewPagerPageChangeListener);

    }

    /**
     * Adds bottom dots indicator
     */
    private fun addBottomDots(currentPage: Int) {
        // Every call discards and recreates all dots. For example, with three layouts and
        // currentPage 2, three inactive bullets are added and then the third is coloured blue.
        dots = arrayOfNulls(layouts!!.size);

        val colorsActive = resources.getColor(R.color.blue);
        val colorsInactive = resources.getColor(R.color.minimize_bg);

        layoutDots.removeAllViews();
        for (i in dots!!.indices) {
            dots!![i] = TextView(this);
            dots!![i]?.setText(Html.fromHtml("&#8226;"));
            dots!![i]?.setTextSize(35f);
            dots!![i]?.setTextColor(colorsInactive);
            layoutDots.addView(dots!![i]);
        }

        // This skips colouring when there are no layouts; otherwise currentPage must lie in 0
        // until size or the index throws.
        if (dots!!.size > 0) {
            dots!![currentPage]?.setTextColor(colorsActive);

        }
    }

    /**
     * Offsets the current page index, e.g. current page 1 with i = 1 gives 2.
     */
    private fun getItem(i: Int): Int {
        return policy_view_pager.getCurrentItem() + i;
    }

    private fun launchHomeScreen() {
        isFromUrl = true
        guideFirstTime = true
        // The URL path needs both userId and activityId; getLoginFromGoToClass unwraps them with
        // !! and throws if either extra was missing.
        if (fromURL) {
            getLoginFromGoToClass()
        } else {
            progressBar.visibility = View.GONE
            startActivity(Intent(this@GuideActivity, LoginActivity::class.java))
            finish()
        }

    }

    // viewpager change listener
    internal var viewPagerPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {

        // With three layouts, only position 2 shows Done; INVISIBLE rather than GONE keeps the
        // button's space so the layout does not shift.
        override fun onPageSelected(position: Int) {
            addBottomDots(position);

            // the Done button is shown only on the last page
            if (position == layouts!!.size - 1) {
                // last page
                btn_Done.setVisibility(View.VISIBLE);
            } else {
                // still pages are left
                btn_Done.setVisibility(View.INVISIBLE);
            }
        }

        override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {

        }

        override fun onPageScrollStateChanged(arg0: Int) {

        }
    }


    /**
     * It has no effect below API 21, where statusBarColor is unavailable.
     */
    private fun changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * View pager adapter
     */
    inner class MyViewPagerAdapter : PagerAdapter() {
        private var layoutInflater: LayoutInflater? = null

        /**
         * Inflates the slide for this position without attaching, then adds it itself. The view is
         * returned as the page key, which isViewFromObject compares by identity.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = layoutInflater!!.inflate(layouts!![position], container, false)
            container.addView(view)

            return view
        }

        override fun getCount(): Int {
            return layouts!!.size
        }

        /**
         * Identity comparison works because instantiateItem returns the inflated view itself as
         * the key.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }


        /**
         * The key is the same view that instantiateItem added, so removing it undoes that add.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val view = `object` as View
            container.removeView(view)
        }
    }

    override fun onResume() {
        ApplicationClass.fileLogger!!.i(this.javaClass.simpleName, "onResume")
        super.onResume()
    }

    override fun onPause() {
        ApplicationClass.fileLogger!!.i(this.javaClass.simpleName, "onPause")
        super.onPause()
    }

    override fun onBackPressed() {
        ApplicationClass.fileLogger!!.i(this.javaClass.simpleName, "onBackPressed")

        // Before the default back handling finishes this screen, the lifecycle callback is told of
        // the interaction against the live DashboardActivity, or a new instance if none is stored.
        if (fromDashboard) {
            ApplicationLifeCycleCallback.getInstance().userInteraction(
                    this@GuideActivity, DashboardActivity.activity ?: DashboardActivity())
        }
        super.onBackPressed()
    }

    private fun getLoginFromGoToClass() {

        // A successful response only hides the progress bar. An error also shows its title and
        // message in a dialog, skipped while the activity is finishing so no dialog is built for a
        // closing window.
        WelcomeScreenHelper.getLoginData(this, userId!!, activityId!!, object : WebServiceListener{
            @Throws(JSONException::class)
            override fun response(json: JSONObject?) {
                progressBar.visibility = View.GONE

            }

            override fun error(title: String, message: String) {
                progressBar.visibility = View.GONE
                if (!isFinishing) {
                    AlertDialog.Builder(this@GuideActivity)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, null)
                            .show()
                }
            }
        })
    }

    companion object {

        /**
         * Tag for the debug log of the intent extras in onCreate.
         */
        private val TAG = GuideActivity::class.java.getSimpleName()
    }

}
