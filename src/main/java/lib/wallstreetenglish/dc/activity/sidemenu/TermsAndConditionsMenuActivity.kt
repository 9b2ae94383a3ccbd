/*
 * Shows the terms page in a WebView on a portrait-locked screen that reuses the privacy layout
 * with its own header title. onCreate sets the layout, header and orientation, logs the intent
 * extras, then calls init. init wires the back button, finds the WebView and fills it from the
 * bundled HTML asset.
 */
package lib.wallstreetenglish.dc.activity.sidemenu

import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.utils.OrientationHelper
import lib.wallstreetenglish.dc.webservices.APIconstants

class TermsAndConditionsMenuActivity : AppCompatActivity() {

    lateinit var userId: String
    lateinit var webView: WebView

    /**
     * Must run after setContentView, since both views are found by id. webView is assigned before
     * loadText, which reads it; reversing these steps would throw on the uninitialized lateinit.
     */
    private fun init() {

        findViewById<ImageView>(R.id.back).setOnClickListener{
            onBackPressed()
        }

        webView = findViewById(R.id.privacy_text)
        loadText()
    }

    // loads the terms page from the app assets
    private fun loadText() {
        // The whole asset is read into memory and closed before the WebView is touched, so the
        // page is rendered from a String.
        val inputStream = assets.open("terms.html")
        val size = inputStream.available()
        val buffer = ByteArray(size)
        inputStream.read(buffer)
        inputStream.close()
        // String(ByteArray) decodes as UTF-8, matching the charset declared to loadDataWithBaseURL below.
        val text = String(buffer)
       // The content is passed as-is, so characters such as '#' and '%' are kept literally.
       webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        OrientationHelper.setOrientationPortrit(this)

        val nameTV = findViewById<TextView>(R.id.policy_header_name)
        nameTV.text = getString(R.string.terms_and_policies)

        // Stays false when the intent has no extras; here its value only feeds the debug log line.
        var fromDashBoard = false
        if(intent.extras != null ) {
            fromDashBoard = intent.extras!!.getBoolean("from_dashboard", false)
            Log.d("PrivacyPolicyActivity", "fromDashboard : $fromDashBoard userId : ${ intent.extras!!.getString("userid")} " )
        }



        init()



    }

    private fun loadPrivacyText() {
        val url = APIconstants.TERMS_CONDITIONS
        Log.d("Terms and conditions", "printing  url$url")
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(url)
    }
}
