/*
 * Shows the privacy policy on a screen locked to portrait. onCreate sets the layout and
 * orientation and logs the launch extras. It then calls init, which wires the back button and
 * passes the policy JSON held in the application's user data to loadText. loadText reads the
 * bundled policy.html asset, and parseAndReplaceData swaps its %NAME% tokens for strings from the
 * JSON. The result is put into the WebView as inline HTML, while loadPrivacyText loads a remote
 * page with JavaScript enabled instead. webView must be assigned in init before either loader
 * runs.
 */
package lib.wallstreetenglish.dc.activity.sidemenu

import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.utils.OrientationHelper

import org.json.JSONObject

class PrivacyPolicyMenuActivity : AppCompatActivity() {
    /**
     * Assigned in init; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var webView: WebView
    lateinit var userId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        OrientationHelper.setOrientationPortrit(this)
        // Extras are optional, and the from_dashboard flag and userid are only logged here,
        // changing nothing else.
        if (intent.extras != null) {
            val fromDashboard = intent.extras!!.getBoolean("from_dashboard", false)
            Log.d("PrivacyPolicyActivity", "fromDashboard : $fromDashboard userId : ${intent.extras!!.getString("userid")} ")
        }

        // Must come after setContentView, since init looks up views in that layout.
        init()
    }

    /**
     * Makes the back arrow act like the system back button, binds the WebView, then renders the
     * local policy page.
     */
    private fun init() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }
        webView  = findViewById(R.id.privacy_text)
        // getInstance() is forced non-null with !!, so a null application instance throws here;
        // the policy JSON itself may be null and is passed on as it is.
        val privacyJson = ApplicationClass.getInstance()!!.userDataInstance.privacyPolicyJson
        loadText(privacyJson)
    }

    private fun loadPrivacyText() {
        Log.d("PrivacyPolicyActivity", "printing privacy policy url" + "https://policy.example/privacy-policy")
        // JavaScript is switched on before loadUrl so the remote page's scripts run on the first
        // load.
        webView.settings.javaScriptEnabled = true
        webView.loadUrl("https://policy.example/privacy-policy")
    }

    /**
     * Builds the page from the bundled asset rather than the network; with a null base URL,
     * relative paths in the HTML have no base to resolve against.
     */
    private fun loadText(privacyJson: JSONObject?) {
        val inputStream1 = assets.open("policy.html")
        // The buffer is sized from available() and filled by a single read call, so the page text
        // is whatever that one read returns.
        val size2 = inputStream1.available()
        val buffer2 = ByteArray(size2)
        inputStream1.read(buffer2)
        inputStream1.close()
        // The file is decoded as UTF-8, which matches the charset passed to loadDataWithBaseURL.
        val userString = String(buffer2, Charsets.UTF_8)
        val data1 = parseAndReplaceData(userString, privacyJson)
        // The content is passed as-is, so characters such as '#' and '%' are kept literally.
        webView.loadDataWithBaseURL(null, data1, "text/html", "UTF-8", null)
    }

    // Fills the placeholders of policy.html with the texts of the PRIVACY_POLICY object.
    private fun parseAndReplaceData(userString: String?, privacyJson: JSONObject?): String? {
        // With a null privacyJson every lookup below short-circuits to null and toString() turns
        // it into the text "null", so each placeholder shows "null"; a missing key instead makes
        // getJSONObject or getString throw JSONException, which nothing here catches.
        val privacyPolicy = privacyJson?.getJSONObject("PRIVACY_POLICY")
        // Every token is wrapped in %, so a shorter one never matches inside a longer one:
        // %RETENTION_POLICY% does not hit %RETENTION_POLICY_DESCRIPTION_1% because POLICY is
        // followed by _ there, not %. %SUMMARY_TITLE% gets the same TITLE value as %TITLE%. Values
        // go in unescaped, so HTML in them renders as markup, and a value containing a token
        // handled later in the chain is replaced again.
        return userString?.replace("%TITLE%", privacyPolicy?.getString("TITLE").toString())
                ?.replace("%SUMMARY_TITLE%", privacyPolicy?.getString("TITLE").toString())
                ?.replace("%SUMMARY_ROW_1_COL_1%", privacyPolicy?.getJSONObject("SUMMARY")?.getJSONObject("ROW_1")?.getString("COL_1").toString())
                ?.replace("%SUMMARY_ROW_1_COL_2%", privacyPolicy?.getJSONObject("SUMMARY")?.getJSONObject("ROW_1")?.getString("COL_2").toString())
                ?.replace("%SUMMARY_ROW_2_COL_1%", privacyPolicy?.getJSONObject("SUMMARY")?.getJSONObject("ROW_2")?.getString("COL_1").toString())
                ?.replace("%SUMMARY_ROW_2_COL_2%", privacyPolicy?.getJSONObject("SUMMARY")?.getJSONObject("ROW_2")?.getString("COL_2").toString())
                ?.replace("%SUMMARY_ROW_3_COL_1%", privacyPolicy?.getJSONObject("SUMMARY")?.getJSONObject("ROW_3")?.getString("COL_1").toString())
                ?.replace("%SUMMARY_ROW_3_COL_2%", privacyPolicy?.getJSONObject("SUMMARY")?.getJSONObject("ROW_3")?.getString("COL_2").toString())
                ?.replace("%SUMMARY_ROW_4_COL_1%", privacyPolicy?.getJSONObject("SUMMARY")?.getJSONObject("ROW_4")?.getString("COL_1").toString())
                ?.replace("%SUMMARY_ROW_4_COL_2%", privacyPolicy?.getJSONObject("SUMMARY")?.getJSONObject("ROW_4")?.getString("COL_2").toString())
                ?.replace("%SCOPE_TITLE%", privacyPolicy?.getString("SCOPE_TITLE").toString())
                ?.replace("%SCOPE_DESCRIPTION%", privacyPolicy?.getString("SCOPE_DESCRIPTION").toString())
                ?.replace("%PURPOSE_TITLE%", privacyPolicy?.getString("PURPOSE_TITLE").toString())
                ?.replace("%PURPOSE_DESCRIPTION%", privacyPolicy?.getString("PURPOSE_DESCRIPTION").toString())
                ?.replace("%WHY_PROCESSING%", privacyPolicy?.getString("WHY_PROCESSING").toString())
                ?.replace("%PROCESSING_REASON_STATEMENT_1%", privacyPolicy?.getString("PROCESSING_REASON_STATEMENT_1").toString())
                ?.replace("%PROCESSING_REASON_STATEMENT_2%", privacyPolicy?.getString("PROCESSING_REASON_STATEMENT_2").toString())
                ?.replace("%WHICH_DATA_PROCESSING%", privacyPolicy?.getString("WHICH_DATA_PROCESSING").toString())
                ?.replace("%WHICH_DATA_PROCESSING_DESCRIPTION_1%", privacyPolicy?.getString("WHICH_DATA_PROCESSING_DESCRIPTION_1").toString())
                ?.replace("%WHICH_DATA_PROCESSING_DESCRIPTION_2%", privacyPolicy?.getString("WHICH_DATA_PROCESSING_DESCRIPTION_2").toString())
                ?.replace("%WHO_ARE_WE_SHARING%", privacyPolicy?.getString("WHO_ARE_WE_SHARING").toString())
                ?.replace("%WHO_ARE_WE_SHARING_DESCRIPTION_1%", privacyPolicy?.getString("WHO_ARE_WE_SHARING_DESCRIPTION_1").toString())
                ?.replace("%WHO_ARE_WE_SHARING_DESCRIPTION_2%", privacyPolicy?.getString("WHO_ARE_WE_SHARING_DESCRIPTION_2").toString())
                ?.replace("%WHO_ARE_WE_SHARING_DESCRIPTION_3%", privacyPolicy?.getString("WHO_ARE_WE_SHARING_DESCRIPTION_3").toString())
                ?.replace("%RETENTION_POLICY%", privacyPolicy?.getString("RETENTION_POLICY").toString())
                ?.replace("%RETENTION_POLICY_DESCRIPTION_1%", privacyPolicy?.getString("RETENTION_POLICY_DESCRIPTION_1").toString())
                ?.replace("%RETENTION_POLICY_DESCRIPTION_2%", privacyPolicy?.getString("RETENTION_POLICY_DESCRIPTION_2").toString())
                ?.replace("%CONTACT_DETAILS_TITLE%", privacyPolicy?.getString("CONTACT_DETAILS_TITLE").toString())
                ?.replace("%CONTACT_DETAILS_DESCRIPTION%", privacyPolicy?.getString("CONTACT_DETAILS_DESCRIPTION").toString())
                ?.replace("%CONTACT_PERSON%", privacyPolicy?.getString("CONTACT_PERSON").toString())
                ?.replace("%COMPANY_NAME%", privacyPolicy?.getString("COMPANY_NAME").toString())
                ?.replace("%STREET%", privacyPolicy?.getString("STREET").toString())
                ?.replace("%LOCATION%", privacyPolicy?.getString("LOCATION").toString())
                ?.replace("%EMAIL_TITLE%", privacyPolicy?.getString("EMAIL_TITLE").toString())
                ?.replace("%EMAIL_ID%", privacyPolicy?.getString("EMAIL_ID").toString())
                ?.replace("%LAST_UPDATED_TITLE%", privacyPolicy?.getString("LAST_UPDATED_TITLE").toString())
                ?.replace("%GROUP_COMPANIES%", privacyPolicy?.getString("GROUP_COMPANIES").toString())
    }
}
