/*
 * Shows the privacy policy and then the terms in a two-page pager, with one checkbox shared by
 * both pages. Each page's fragment loads its document from a URL. The checkbox is read and written
 * through the acceptance flags in the companion object, picking the flag by the page index stored
 * there. Checking privacy moves to the terms page. The accept button is enabled only while both
 * flags are true; it posts the acceptance and then opens the welcome screen. The adapter and
 * listeners are set up again from onResume, and the flags and page are reset in onDestroy.
 */
package lib.wallstreetenglish.dc.activity.sidemenu

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import kotlinx.android.synthetic.main.activity_declare_privacy_and_terms.*

import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.activity.LoginActivity
import lib.wallstreetenglish.dc.utils.NonSwipableViewPager
import lib.wallstreetenglish.dc.utils.OrientationHelper
import lib.wallstreetenglish.dc.utils.helper.WelcomeScreenHelper
import lib.wallstreetenglish.dc.webservices.APIconstants
import lib.wallstreetenglish.dc.interfaces.WebServiceListener
import lib.wallstreetenglish.dc.model.UserIdamData
import lib.wallstreetenglish.dc.webservices.WebService

import org.json.JSONObject

class DeclarePrivacyActivity : AppCompatActivity() {
    /**
     * Stores the selected page in the companion, redraws the header and dots, then shows the
     * stored flag for that page on the shared checkbox, so each page keeps its own checked state.
     */
    internal var viewPagerPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) {
            currentPage = position
            addBottomDots(position)
            if (position == 0) {
                checkBox.isChecked = isPrivacyAccepted
            } else if (position == 1) {
                checkBox.isChecked = isTermsAccepted
            }
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }
    private var pDialog: ProgressDialog? = null
    private lateinit var dots: Array<TextView?>
    private var myViewPagerAdapter: viewPagerAdapter? = null
    var policyType: Array<String>? = null
    lateinit var userId: String

    /**
     * Rebuilds the header text, the declaration text and one dot per entry of policyType. It
     * depends on init having filled policyType first, or the !! throws.
     */
    private fun addBottomDots(currentPage: Int) {
        dots = arrayOfNulls(policyType!!.size)
        val header_name = findViewById<TextView>(R.id.pheader_name)
        header_name.text = policyType!![currentPage]

        if(currentPage==0) {
            val declare_text = findViewById<TextView>(R.id.declare_text)
            declare_text.text = getString(R.string.declare_text_en)
        }
        else if(currentPage==1) {
            val declare_text = findViewById<TextView>(R.id.declare_text)
            declare_text.text = getString(R.string.declare_text)
        }

        val layoutDots = findViewById<LinearLayout>(R.id.layout_dots)
        // Needed because this runs on every page change; without clearing, each call would append
        // another full set of dots.
        layoutDots.removeAllViews()
        for (i in dots.indices) {
            val aDot = TextView(this)
            dots[i] = aDot
            aDot.text = Html.fromHtml("&#8226;")
            aDot.textSize = 35f
            aDot.setTextColor(resources.getColor(R.color.minimize_bg))
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(10, 0, 10, 0)
            aDot.setLayoutParams(layoutParams)
            // Each dot captures its own index i. A dot only navigates after privacy is accepted,
            // so the terms page cannot be reached by dots before that.
            aDot.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (isPrivacyAccepted)
                        findViewById<NonSwipableViewPager>(R.id.policy_view_pager).setCurrentItem(i, true)
                }
            })
            findViewById<LinearLayout>(R.id.layout_dots)!!.addView(aDot)
        }
        // Only the current page's dot turns blue; the rest keep minimize_bg, so on page 1 dots[1]
        // is blue and dots[0] is not.
        if (dots.size > 0) dots[currentPage]?.setTextColor(resources.getColor(R.color.blue))
    }

    private fun init() {
        policyType = arrayOf(resources.getString(R.string.privacy_policy),
                resources.getString(R.string.terms_and_policies)
        )
        val manager = supportFragmentManager
        myViewPagerAdapter = viewPagerAdapter(manager)
        findViewById<NonSwipableViewPager>(R.id.policy_view_pager).adapter = myViewPagerAdapter
        currentPage = 0
        checkBox.isChecked = isPrivacyAccepted
        findViewById<NonSwipableViewPager>(R.id.policy_view_pager)!!.addOnPageChangeListener(viewPagerPageChangeListener)
        val acceptButton = findViewById<Button>(R.id.accept_button)
        // Derived from the stored flags, so after a resume with both flags true the button starts
        // enabled.
        acceptButton.isEnabled = isPrivacyAccepted && isTermsAccepted
        addBottomDots(0)
        findViewById<CheckBox>(R.id.checkBox)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The flag written depends on the page index read through the adapter from the
                // companion. For example, checking on page 0 sets isPrivacyAccepted true and
                // scrolls to page 1, where the page listener then resets the checkbox to
                // isTermsAccepted.
                if (myViewPagerAdapter!!.currentPage == 0) {
                    isPrivacyAccepted = checkBox.isChecked
                    if (isPrivacyAccepted)
                        findViewById<NonSwipableViewPager>(R.id.policy_view_pager).setCurrentItem(1, true)
                } else if (myViewPagerAdapter!!.currentPage == 1) {
                    isTermsAccepted = checkBox.isChecked
                }
                // Recomputed after every click, so unchecking either page disables the button
                // again.
                if (isPrivacyAccepted && isTermsAccepted) findViewById<Button>(R.id.accept_button).isEnabled = true else findViewById<Button>(R.id.accept_button).isEnabled = false
            }
        })
        findViewById<Button>(R.id.accept_button)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showProgressDialog(this@DeclarePrivacyActivity)
                val s = ""
                // On success the welcome screen is opened for the current user, and the dialog is
                // hidden once that call answers either way. On error only the dialog is hidden and
                // the user stays on this screen.
                WebService.postPolicyAccepted(this@DeclarePrivacyActivity, s, UserIdamData.getInstance().ssdsId, object : WebServiceListener {
                    override fun response(result: JSONObject?) {
                        WelcomeScreenHelper.openWelcomeScreen(this@DeclarePrivacyActivity, UserIdamData.getInstance().ssdsId, UserIdamData.getInstance().userId, object : WebServiceListener {
                            override fun response(result: JSONObject?) {
                                hideProgressDialog()
                            }

                            override fun error(errorTitle: String, msg: String) {
                                hideProgressDialog()
                            }
                        })
                    }

                    override fun error(errorTitle: String, msg: String) {
                        Log.d("", "userinfo error")
                        hideProgressDialog()
                    }
                })
            }
        })
        // Logs out, returns to the login screen and finishes this activity, so it is not left on
        // the back stack.
        findViewById<Button>(R.id.cancel_button)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                WelcomeScreenHelper.logout(this@DeclarePrivacyActivity)
                val loginIntent = Intent(this@DeclarePrivacyActivity, LoginActivity::class.java)
                startActivity(loginIntent)
                finish()
            }
        })
        findViewById<ImageView>(R.id.back)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })
    }

    /**
     * Always has two pages: position 0 loads the privacy policy URL and position 1 loads the terms
     * URL; any other position would fall back to the privacy URL.
     */
    inner class viewPagerAdapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager) {
        val currentPage: Int
            get() = DeclarePrivacyActivity.currentPage

        override fun getItem(position: Int): Fragment {
            var urlToLoad = APIconstants.PRIVACY_POLICY
            if (position == 0) {
                // When a page fragment is created for the current page, the shared checkbox is set
                // to the stored flag for that position.
                if (currentPage == 0) checkBox.isChecked = isPrivacyAccepted
                urlToLoad = APIconstants.PRIVACY_POLICY
            } else if (position == 1) {
                if (currentPage == 1) checkBox.isChecked = isTermsAccepted
                urlToLoad = APIconstants.TERMS_CONDITIONS
            }
            return PoliciesFragment.newInstance(this@DeclarePrivacyActivity, urlToLoad)
        }

        override fun getCount(): Int {
            return 2
        }
    }

    /**
     * The dialog must already exist from onCreate. Showing it is wrapped so that a failure to show
     * is only logged instead of crashing.
     */
    fun showProgressDialog(context: Context?) {
        pDialog!!.setMessage("Loading...")
        pDialog!!.setCancelable(false)
        try {
            pDialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hideProgressDialog() {
        try {
            if (pDialog != null) {
                pDialog!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clearing the shared state means a new instance starts on page 0 with nothing accepted.
     */
    override fun onDestroy() {
        super.onDestroy()
        isPrivacyAccepted = false
        isTermsAccepted = false
        currentPage = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_declare_privacy_and_terms)
        // Created before onResume calls init, so the accept handler's call to showProgressDialog
        // finds a dialog.
        pDialog = ProgressDialog(this)
        OrientationHelper.setOrientationPortrit(this)
        // The extras are only logged here; userId is not assigned from them.
        if (intent.extras != null) {
            val fromDashboard = intent.extras!!.getBoolean("from_dashboard", false)
            val userid = intent.extras!!.getString("userid")
            Log.d("PrivacyPolicyActivity", "fromDashboard : $fromDashboard userId : $userid ")
        }
    }

    override fun onResume() {
        super.onResume()
        init()
    }

    /**
     * Left empty so the system back key cannot leave this screen; the user has to accept or
     * cancel.
     */
    override fun onBackPressed() {}

    /**
     * Static state shared by every instance of this activity; it persists across onResume calls
     * until onDestroy resets it.
     */
    companion object {
        var isPrivacyAccepted = false
        var isTermsAccepted = false
        var currentPage = 0
    }
}
