/*
 * Shows a legal text page in a WebView built from bundled HTML assets instead of a remote page.
 * newInstance puts the requested url into the fragment's arguments. onCreateView inflates the
 * layout and keeps the WebView in a lateinit field, and onActivityCreated then uses it, so that
 * order must hold. onActivityCreated shows a loading dialog, installs a client that hands non-web
 * links to other apps, and picks the privacy policy or the terms page by comparing the argument
 * with APIconstants.PRIVACY_POLICY. For the privacy policy, loadText fills %KEY% placeholders in
 * the template from the stored JSON before loading the page.
 */
package lib.wallstreetenglish.dc.activity.sidemenu

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.fragment.app.Fragment

import java.io.InputStream

import kotlin.text.Charsets

import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.webservices.APIconstants

import org.json.JSONObject

class PoliciesFragment: Fragment() {
    /**
     * Only assigned by newInstance; nothing else in this class reads it.
     */
    lateinit var mContext: Context
    lateinit var webView: WebView
    lateinit var progressDialog: ProgressDialog

    companion object {

        /**
         * Stores the context and the url in the new fragment; the url is read back in
         * onActivityCreated to choose which page to show.
         */
        fun newInstance(ctx: Context, url: String): PoliciesFragment {

            val args = Bundle().apply {
                // The value is a String, so the getString calls later return it even though it is
                // stored with putSerializable.
                putSerializable("url", url)
            }
            val fragment = PoliciesFragment()
            fragment.mContext = ctx
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * Runs after onCreateView, so webView is already assigned when the client is set and loadText
     * is called.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog stays up until onPageFinished dismisses it.
        progressDialog =  ProgressDialog(context)
        progressDialog.setMessage("Loading...")
        progressDialog.show()

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView, url: String): Boolean {
                // Returning false lets the WebView load http and https pages itself; returning
                // true stops it from loading the url.
                var isContinue = false
                // Links with schemes other than http(s) are handed to another app
                if (!url.startsWith("http://") &&! url.startsWith(
                        "https://")) {
                    try {
                        val mIntent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url))
                        // For example, a mailto: link goes to a mail app. If no app can handle it,
                        // the exception is logged and the method still returns true, so the
                        // WebView never tries the link.
                        view.context.startActivity(mIntent)
                    } catch (e: Exception) {
                        Log.i("",
                            "shouldOverrideUrlLoading Exception:$e")
                    }
                    isContinue = true
                }
                return isContinue
            }

            // Runs for every page load, but the isShowing check means dismiss only acts the first
            // time.
            override fun onPageFinished(view: WebView, url: String) {
                if (::progressDialog.isInitialized && progressDialog.isShowing)
                    progressDialog.dismiss()
            }

            // Reports the failure in a short toast; the dialog is left as it is.
            override fun onReceivedError(
                view: WebView, errorCode: Int, description: String, failingUrl: String) {
                Toast.makeText(this@PoliciesFragment.context, "Error:$description", Toast.LENGTH_SHORT).show()
            }
        }
        // A missing argument bundle throws here at the !!, before any page is loaded.
        Log.d("test", "test${arguments!!.getString("url")}")
        // The privacy policy is filled from JSON; anything else shows the terms page
        if (APIconstants.PRIVACY_POLICY == arguments!!.getString("url")) {
            loadText(ApplicationClass.instance!!.userDataInstance.privacyPolicyJson)
        } else {
            loadText(null)
        }
    }

    /**
     * A non-null JSON object selects policy.html and fills its placeholders. Null loads terms.html
     * unchanged.
     */
    private fun loadText(jsonObject: JSONObject?) {
        // terms.html is always opened first, then closed and swapped for policy.html when JSON is
        // given.
        var inputStream: InputStream = context!!.assets.open("terms.html")
        if (jsonObject != null) {
            inputStream.close()
            inputStream = context!!.assets.open("policy.html")
        }
        // The buffer is sized from available(), and one read call fills it with the asset's bytes.
        val bArray = ByteArray(inputStream.available())
        inputStream.read(bArray)
        inputStream.close()
        // The bytes are decoded as UTF-8, which matches the encoding passed to loadDataWithBaseURL
        // below.
        var text: String? = bArray.toString(Charsets.UTF_8)
        if (jsonObject != null) {
            text = parseAndReplaceData(text, jsonObject)
        }
        // The content is passed as-is, so characters such as '#' and '%' are kept literally.
        webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null)
    }

    /**
     * Applies one String.replace per placeholder, in order, and returns the finished HTML. It
     * returns null only when dataString is null.
     */
    private fun parseAndReplaceData(dataString: String?, jsonObject: JSONObject?): String? {
        // All values come from the nested PRIVACY_POLICY object. With org.json, a missing key
        // makes getJSONObject or getString throw JSONException, and nothing here catches it.
        val jsonObject1 = jsonObject?.getJSONObject("PRIVACY_POLICY")
        // Each placeholder ends with '%', so shorter keys never match inside longer ones. For
        // example, %TITLE% does not match inside %SUMMARY_TITLE%, because that text has '_' before
        // TITLE.
        var replaceText = dataString?.replace("%TITLE%", "${jsonObject1?.getString("TITLE")}")
        // The summary heading reuses the TITLE value, so both placeholders show the same text.
        replaceText = replaceText?.replace("%SUMMARY_TITLE%", "${jsonObject1?.getString("TITLE")}")
        // Each summary cell reads SUMMARY, then ROW_n, then COL_m. For example, ROW_2/COL_1 fills
        // %SUMMARY_ROW_2_COL_1%.
        replaceText = replaceText?.replace("%SUMMARY_ROW_1_COL_1%", "${jsonObject1?.getJSONObject("SUMMARY")?.getJSONObject("ROW_1")?.getString("COL_1")}")
        replaceText = replaceText?.replace("%SUMMARY_ROW_1_COL_2%", "${jsonObject1?.getJSONObject("SUMMARY")?.getJSONObject("ROW_1")?.getString("COL_2")}")
        replaceText = replaceText?.replace("%SUMMARY_ROW_2_COL_1%", "${jsonObject1?.getJSONObject("SUMMARY")?.getJSONObject("ROW_2")?.getString("COL_1")}")
        replaceText = replaceText?.replace("%SUMMARY_ROW_2_COL_2%", "${jsonObject1?.getJSONObject("SUMMARY")?.getJSONObject("ROW_2")?.getString("COL_2")}")
        replaceText = replaceText?.replace("%SUMMARY_ROW_3_COL_1%", "${jsonObject1?.getJSONObject("SUMMARY")?.getJSONObject("ROW_3")?.getString("COL_1")}")
        replaceText = replaceText?.replace("%SUMMARY_ROW_3_COL_2%", "${jsonObject1?.getJSONObject("SUMMARY")?.getJSONObject("ROW_3")?.getString("COL_2")}")
        replaceText = replaceText?.replace("%SUMMARY_ROW_4_COL_1%", "${jsonObject1?.getJSONObject("SUMMARY")?.getJSONObject("ROW_4")?.getString("COL_1")}")
        replaceText = replaceText?.replace("%SUMMARY_ROW_4_COL_2%", "${jsonObject1?.getJSONObject("SUMMARY")?.getJSONObject("ROW_4")?.getString("COL_2")}")
        // Replacements run in sequence on the growing result. If an inserted value contains a
        // placeholder that is replaced later, that text is replaced too.
        replaceText = replaceText?.replace("%SCOPE_TITLE%", "${jsonObject1?.getString("SCOPE_TITLE")}")
        replaceText = replaceText?.replace("%SCOPE_DESCRIPTION%", "${jsonObject1?.getString("SCOPE_DESCRIPTION")}")
        replaceText = replaceText?.replace("%PURPOSE_TITLE%", "${jsonObject1?.getString("PURPOSE_TITLE")}")
        replaceText = replaceText?.replace("%PURPOSE_DESCRIPTION%", "${jsonObject1?.getString("PURPOSE_DESCRIPTION")}")
        replaceText = replaceText?.replace("%WHY_PROCESSING%", "${jsonObject1?.getString("WHY_PROCESSING")}")
        replaceText = replaceText?.replace("%PROCESSING_REASON_STATEMENT_1%", "${jsonObject1?.getString("PROCESSING_REASON_STATEMENT_1")}")
        replaceText = replaceText?.replace("%PROCESSING_REASON_STATEMENT_2%", "${jsonObject1?.getString("PROCESSING_REASON_STATEMENT_2")}")
        replaceText = replaceText?.replace("%WHICH_DATA_PROCESSING%", "${jsonObject1?.getString("WHICH_DATA_PROCESSING")}")
        replaceText = replaceText?.replace("%WHICH_DATA_PROCESSING_DESCRIPTION_1%", "${jsonObject1?.getString("WHICH_DATA_PROCESSING_DESCRIPTION_1")}")
        replaceText = replaceText?.replace("%WHICH_DATA_PROCESSING_DESCRIPTION_2%", "${jsonObject1?.getString("WHICH_DATA_PROCESSING_DESCRIPTION_2")}")
        replaceText = replaceText?.replace("%WHO_ARE_WE_SHARING%", "${jsonObject1?.getString("WHO_ARE_WE_SHARING")}")
        replaceText = replaceText?.replace("%WHO_ARE_WE_SHARING_DESCRIPTION_1%", "${jsonObject1?.getString("WHO_ARE_WE_SHARING_DESCRIPTION_1")}")
        replaceText = replaceText?.replace("%WHO_ARE_WE_SHARING_DESCRIPTION_2%", "${jsonObject1?.getString("WHO_ARE_WE_SHARING_DESCRIPTION_2")}")
        replaceText = replaceText?.replace("%WHO_ARE_WE_SHARING_DESCRIPTION_3%", "${jsonObject1?.getString("WHO_ARE_WE_SHARING_DESCRIPTION_3")}")
        replaceText = replaceText?.replace("%RETENTION_POLICY%", "${jsonObject1?.getString("RETENTION_POLICY")}")
        replaceText = replaceText?.replace("%RETENTION_POLICY_DESCRIPTION_1%", "${jsonObject1?.getString("RETENTION_POLICY_DESCRIPTION_1")}")
        replaceText = replaceText?.replace("%RETENTION_POLICY_DESCRIPTION_2%", "${jsonObject1?.getString("RETENTION_POLICY_DESCRIPTION_2")}")
        replaceText = replaceText?.replace("%CONTACT_DETAILS_TITLE%", "${jsonObject1?.getString("CONTACT_DETAILS_TITLE")}")
        replaceText = replaceText?.replace("%CONTACT_DETAILS_DESCRIPTION%", "${jsonObject1?.getString("CONTACT_DETAILS_DESCRIPTION")}")
        replaceText = replaceText?.replace("%CONTACT_PERSON%", "${jsonObject1?.getString("CONTACT_PERSON")}")
        replaceText = replaceText?.replace("%COMPANY_NAME%", "${jsonObject1?.getString("COMPANY_NAME")}")
        replaceText = replaceText?.replace("%STREET%", "${jsonObject1?.getString("STREET")}")
        replaceText = replaceText?.replace("%LOCATION%", "${jsonObject1?.getString("LOCATION")}")
        replaceText = replaceText?.replace("%EMAIL_TITLE%", "${jsonObject1?.getString("EMAIL_TITLE")}")
        replaceText = replaceText?.replace("%EMAIL_ID%", "${jsonObject1?.getString("EMAIL_ID")}")
        replaceText = replaceText?.replace("%LAST_UPDATED_TITLE%", "${jsonObject1?.getString("LAST_UPDATED_TITLE")}")
        // Placeholders in the template with no line here stay in the page as literal %KEY% text.
        replaceText = replaceText?.replace("%GROUP_COMPANIES%", "${jsonObject1?.getString("GROUP_COMPANIES")}")
        return replaceText
    }



    /**
     * Must run before onActivityCreated, because that method uses the lateinit webView set here.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing null as the parent means the layout is inflated without a parent's layout
        // parameters.
        val view = inflater.inflate(R.layout.policies_view, null)

        webView = view.findViewById<View>(R.id.privacy_web_view) as WebView
        // JavaScript is enabled for every page this WebView loads, including links followed from
        // the local HTML.
        webView.settings.javaScriptEnabled = true
        return view
    }


}
