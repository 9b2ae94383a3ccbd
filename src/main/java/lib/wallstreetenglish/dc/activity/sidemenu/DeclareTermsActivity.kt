/*
 * Shows the privacy policy and the terms in a swipeable pager, with each page a WebView that loads
 * a URL from APIconstants, and a row of bullet dots underneath. init() must run after
 * setContentView, because it touches the layout's views and fills layouts. The size of layouts
 * sets both the adapter's page count and the number of dots. A page-change listener redraws the
 * dots on each selection. The accept button stays disabled until the checkbox is ticked, and
 * cancel returns to LoginActivity.
 */
package lib.wallstreetenglish.dc.activity.sidemenu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import kotlinx.android.synthetic.main.activity_declare_privacy_and_terms.*

import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.activity.LoginActivity
import lib.wallstreetenglish.dc.webservices.APIconstants

class DeclareTermsActivity : AppCompatActivity() {

    lateinit var userId: String
    private var myViewPagerAdapter: MyViewPagerAdapter? = null

    /**
     * Only page selection matters here; each newly selected position repaints the dots.
     */
    internal var viewPagerPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {
            addBottomDots(position)
        }

        override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {

        }

        override fun onPageScrollStateChanged(arg0: Int) {

        }
    }
    private var dots: Array<TextView?>? = null
    /**
     * Only the size of this array is read, by getCount and addBottomDots, not its text.
     */
    private var layouts: Array<String>? = null

    /**
     * Rebuilds every dot from scratch on each call: it clears the container, adds one bullet
     * TextView per entry in layouts, then colors the current one blue. For example, with two
     * entries and currentPage 1, the second dot turns blue and the first keeps the minimize_bg
     * color.
     */
    private fun addBottomDots(currentPage: Int) {

        // layouts must already be set by init(), or the !! throws.
        dots = arrayOfNulls(layouts!!.size)

        val layout_dots = findViewById<View>(R.id.layout_dots) as LinearLayout

        layout_dots.removeAllViews()

        for (id in dots!!.indices) {

            dots!![id] = TextView(this)

            dots!![id]?.text = Html.fromHtml("&#8226;")

            dots!![id]?.textSize = 35f
            dots!![id]?.setTextColor(resources.getColor(R.color.minimize_bg))
            layout_dots.addView(dots!![id])

        }

        // Highlight the dot of the current page
        if (dots!!.isNotEmpty())
            dots!![currentPage]?.setTextColor(resources.getColor(R.color.blue))


    }

    private fun init() {
        layouts = arrayOf(getResources().getString(R.string.privacy_policy),
            getResources().getString(R.string.terms_and_policies))

        myViewPagerAdapter = MyViewPagerAdapter()

        policy_view_pager.setAdapter(myViewPagerAdapter)
        policy_view_pager.addOnPageChangeListener(viewPagerPageChangeListener)

        // Starts disabled, and the checkbox listener below then mirrors the checked state onto the
        // button.
        accept_button.isEnabled = false

        checkBox.setOnCheckedChangeListener { b, isChecked ->

            accept_button.isEnabled = isChecked

        }

        accept_button.setOnClickListener {

        }

        cancel_button.setOnClickListener {

            // Finishing after starting login keeps this screen off the back stack.
            val intent = Intent(this@DeclareTermsActivity, LoginActivity::class.java)
            startActivity(intent)
            finish()

        }

        val back: ImageView = findViewById(R.id.back)
        back.setOnClickListener {

            onBackPressed()

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_declare_privacy_and_terms)
        // The extras are read here only to be logged.
        val fromDashboard: Boolean
        if (intent.extras != null) {
            fromDashboard = intent.extras!!.getBoolean("from_dashboard", false)

            Log.d(
                "PrivacyPolicyActivity",
                "fromDashboard : $fromDashboard userId : ${intent.extras!!.getString("userid")} "
            )

        }

        // Runs after setContentView so the synthetic view references resolve.
        init()
    }


    inner class MyViewPagerAdapter : PagerAdapter() {
        private var layoutInflater: LayoutInflater? = null


        /**
         * Inflates a fresh page on each call. Position 0 loads the privacy URL, 1 loads the terms
         * URL, and any other position falls back to privacy. The view is added to the container
         * and also returned as the page key, which isViewFromObject compares by identity.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            layoutInflater =
                getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = layoutInflater!!.inflate(R.layout.policies_view, container, false)
            val webView = view.findViewById<WebView>(R.id.privacy_text)

            val url = when (position) {
                0 -> APIconstants.PRIVACY_POLICY
                1 -> APIconstants.TERMS_CONDITIONS
                else -> APIconstants.PRIVACY_POLICY
            }
            Log.d("PrivacyPolicyActivity", "printing privacy policy url" + url)
            webView.settings.javaScriptEnabled = true
            webView.loadUrl(url)

            container.addView(view)

            return view
        }


        override fun getCount(): Int {
            // Gives two pages once init() has filled layouts.
            return layouts!!.size
        }


        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }


        /**
         * The object is the view that instantiateItem returned, so removing it undoes that
         * addView.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val view = `object` as View
            container.removeView(view)
        }
    }

}
