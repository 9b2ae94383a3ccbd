/*
 * Shows a slide deck inside a web page at a fixed 16:9 size and drives it through JavaScript
 * bridge handlers. The first measure pass configures the WebView, loads the page at PPT_URL and
 * registers the handlers. onPageFinished then marks the page ready and replays any deck that was
 * requested earlier. callloadPPT and callgoToSlide record a target slide and step, and the
 * pptLoaded, slideIndex and stepIndex handlers compare each position the page reports with that
 * target, sending goToSlide again until both match. Once they match, isPptLoading is set true and
 * the CallbackPptView listener is told.
 */
package lib.wallstreetenglish.dc.whiteboard

import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.gzsll.jsbridge.WVJBWebView
import com.gzsll.jsbridge.WVJBWebViewClient
import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.webservices.APIconstants
import org.json.JSONException
import org.json.JSONObject

class PptView : WVJBWebView {
    /**
     * Receives canvasClear, pptLoaded and slideChanged; each call is skipped while this is null.
     */
    var callbackPptViewPptView: CallbackPptView? = null
    /**
     * Deck url kept so onPageFinished can send a load that was requested before the page was
     * ready.
     */
    private var urlPptView: String? = null
    private var finalWidthPptView: Int = 0
    private var finalHeightPptView: Int = 0
    /**
     * Target slide and step as strings; the bridge handlers compare the values the page reports
     * against them as text, so "0" means the first slide or step.
     */
    private var indexIdPptView: String = "0"
    private var stepIndexPptView: String = "0"
    /**
     * Set once assignWebView has configured and loaded the page, so later measure passes do not
     * reload it.
     */
    var isLoadedPptView: Boolean = false
    private var currentStepPptView: Int = 0
    private var currentSlidePptView: Int = 0
    private val mAspectRatioWidthPptView = 16
    private val mAspectRatioHeightPptView = 9
    /**
     * Becomes true at the first onPageFinished; until then no bridge call is sent, and callloadPPT
     * and callgoToSlide only store their arguments.
     */
    var isPageLoadedPptView: Boolean = false
    /**
     * Reset to false by callloadPPT and set true only when the page reports the target slide and
     * step.
     */
    var isPptLoading: Boolean = false
    private var mContext: Context? = null


    companion object {

        private val TAG = PptView::class.java.simpleName

    }


    constructor(context: Context) : super(context) {
        mContext = context
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mContext = context
        init()

    }

    private fun init() {
        Log.d(TAG, "Created")

    }

    /**
     * Runs from every onMeasure; the isLoadedPptView guard makes the setup, page load and handler
     * registration happen once per view. Zoom and wide viewport are off, so the page is laid out
     * at the view's measured size.
     */
    fun assignWebView() {
        if (!isLoadedPptView) {
            this.settings.loadWithOverviewMode = false
            this.settings.useWideViewPort = false
            this.settings.builtInZoomControls = false
            this.settings.displayZoomControls = false
            this.settings.setSupportZoom(false)
            setWebViewClient(CustomWebViewClient(this))
            loadUrl(APIconstants.PPT_URL)
            Log.d(TAG, "assignWebView")
            assignHandler()
            isLoadedPptView = true
        } else {
            Log.d(TAG, "assignWebView Already Loaded")
        }


    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        init(widthMeasureSpec, heightMeasureSpec)
        // The parent receives the 16:9 size computed by init as EXACTLY specs, whatever modes the
        // original specs had.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(finalWidthPptView, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(finalHeightPptView, View.MeasureSpec.EXACTLY))
        Log.d(TAG, "onMeasure")
        assignWebView()


    }

    /**
     * Fits the largest 16:9 box into the offered size using integer division. For 1000 by 600, the
     * height 1000*9/16 = 562 fits, giving 1000 by 562. For 1920 by 900, 1080 exceeds 900, so the
     * width becomes 900*16/9 = 1600, giving 1600 by 900.
     */
    private fun init(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val originalWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val originalHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        var calculatedHeight = originalWidth * mAspectRatioHeightPptView / mAspectRatioWidthPptView
        if (calculatedHeight > originalHeight) {
            finalWidthPptView = originalHeight * mAspectRatioWidthPptView / mAspectRatioHeightPptView
            finalHeightPptView = originalHeight
        } else {
            finalWidthPptView = originalWidth
            finalHeightPptView = calculatedHeight
        }
    }

    /**
     * Stores the target slide and step, then loads the deck at slide 0 and step 0; the pptLoaded
     * handler moves on to the target. url must not be null because of the !! check, and an empty
     * url skips canvasClear. Before the page is ready nothing is sent, and onPageFinished repeats
     * this call with the stored values.
     */
    @Throws(JSONException::class)
    fun callloadPPT(url: String?, indexId: String, stepIndexId: String) {
        urlPptView = url
        indexIdPptView = indexId
        stepIndexPptView = stepIndexId
        isPptLoading = false
        if (!url!!.equals("", ignoreCase = true)) {
            callbackPptViewPptView?.canvasClear()
        }

        if (isPageLoadedPptView) {
            val jsonPptView = JSONObject()
            jsonPptView.put("url", url)
            jsonPptView.put("index", "0")
            jsonPptView.put("currentStepIndex", "0")
            currentSlidePptView = 0
            currentStepPptView = 0

            Log.d(TAG, jsonPptView.toString())
            callHandler("loadPPT", jsonPptView.toString())
        }


    }

    /**
     * Updates the target and asks the page to go there; the slideIndex and stepIndex handlers then
     * confirm it or resend. Those handlers also call this with the current target to retry.
     */
    @Throws(JSONException::class)
    fun callgoToSlide(indexId: String, stepIndexId: String) {
        indexIdPptView = indexId
        stepIndexPptView = stepIndexId
        Log.d(TAG, "callgoToSlide isPageLoadedPptView:" + isPageLoadedPptView)
        if (isPageLoadedPptView) {
            val jsonPptView = JSONObject()
            jsonPptView.put("index", indexId)
            jsonPptView.put("stepIndex", stepIndexId)
            Log.d(TAG, jsonPptView.toString())
            callHandler("goToSlide", jsonPptView.toString())
        }

    }

    /**
     * Sends an empty JSON object to the page's orientationChange handler, only once the page has
     * loaded.
     */
    @Throws(JSONException::class)
    fun callOrientationChange() {
        Log.d(TAG, "pptviewtest callOrientationChange")
        if (isPageLoadedPptView) {
            val `object` = JSONObject()

            Log.d(TAG, `object`.toString())
            callHandler("orientationChange", `object`.toString())
        }

    }

    /**
     * Registers the handlers the page calls back on. For a target of slide 3 step 2: pptLoaded
     * sends goToSlide with index 3 and step 0. slideIndex reports 3, but the target step is not
     * "0", so goToSlide is sent with step 2. stepIndex then reports 2, which matches, so
     * slideChanged("3") fires.
     */
    private fun assignHandler() {
        Log.d(TAG, "Assign Handler")
        registerHandler("pptLoaded", object : WVJBHandler {
            override fun request(data: Any, callback: WVJBResponseCallback) {
                Log.d(TAG, "pptLoaded " + data.toString())
                try {
                    // A target of slide 0 step 0 is already reached once the deck loads; any other
                    // target is first approached at step 0, and the step is resent after
                    // slideIndex reports.
                    if (indexIdPptView.equals("0", ignoreCase = true) && stepIndexPptView.equals("0", ignoreCase = true)) {
                        Log.d(TAG, "pptLoaded")
                        isPptLoading = true
                        callbackPptViewPptView?.pptLoaded()

                    } else {


                        val `object` = JSONObject()
                        `object`.put("index", indexIdPptView)
                        `object`.put("stepIndex", "0")

                        Log.d(TAG, `object`.toString())
                        callHandler("goToSlide", `object`.toString())
                        currentStepPptView = 0


                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        })

        registerHandler("stepIndex", object : WVJBHandler {
            // Null data is ignored. A reported step equal to the target finishes the move; any
            // other value resends goToSlide with the full target.
            override fun request(data: Any?, callback: WVJBResponseCallback) {
                data?.let {
                    Log.d(TAG, "stepIndexPptView " + data.toString() + "  to Change Step index " + stepIndexPptView)
                    currentStepPptView = Integer.parseInt(data.toString())
                    if (stepIndexPptView.equals(data.toString(), ignoreCase = true)) {
                        isPptLoading = true
                        callbackPptViewPptView?.slideChanged(indexIdPptView)
                        Log.d(TAG, " Step Index is Changed")
                    } else {
                        try {
                            callgoToSlide(indexIdPptView, stepIndexPptView)
                            Log.d(TAG, " Step Index is not Changed")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                }
            }
        })

        //Called if index is changed
        registerHandler("slideIndex", object : WVJBHandler {
            // Completes only when the reported slide equals the target and the target step is "0";
            // a nonzero target step is reached by resending goToSlide and is then confirmed by the
            // stepIndex handler.
            override fun request(data: Any, callback: WVJBResponseCallback) {
                Log.d(TAG, "slideIndex " + data.toString())
                currentSlidePptView = Integer.parseInt(data.toString())
                if (indexIdPptView.equals(data.toString(), ignoreCase = true) && stepIndexPptView.equals("0", ignoreCase = true)) {
                    isPptLoading = true
                    callbackPptViewPptView?.slideChanged(indexIdPptView)
                } else {
                    try {
                        callgoToSlide(indexIdPptView, stepIndexPptView)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
            }

        })


    }

    /**
     * Returning false leaves every touch unconsumed, so the slides cannot be scrolled or tapped
     * through this view and the event is offered to the views behind it or to the parent.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    /**
     * Adds logging around the bridge client's page handling and turns the first finished page load
     * into the ready state.
     */
    inner class CustomWebViewClient(webView: WVJBWebView) : WVJBWebViewClient(webView) {

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {

            Log.d(TAG, "shouldOverrideUrlLoading " + view.url)
            Log.d(TAG, "shouldOverrideUrlLoading isPageLoadedPptView " + isPageLoadedPptView)
            return super.shouldOverrideUrlLoading(view, request)

        }

        override fun onPageFinished(view: WebView, url: String) {
            Log.d(TAG, "onPageFinished " + url)
            Log.d(TAG, "onPageFinished isPageLoadedPptView " + isPageLoadedPptView)
            super.onPageFinished(view, url)
            // Only the first finish sets isPageLoadedPptView and replays a deck requested while
            // the page was loading; this runs after super.onPageFinished.
            if (!isPageLoadedPptView) {
                isPageLoadedPptView = true
                if (urlPptView != null) {
                    try {
                        callloadPPT(urlPptView, indexIdPptView, stepIndexPptView)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }


            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            Log.d(TAG, "onPageStarted " + url)
            super.onPageStarted(view, url, favicon)
        }

        /**
         * Each path cancels the request: with a context, a dialog is shown whose button and cancel
         * action both call handler.cancel(); without a context the request is cancelled at once.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            if (mContext != null) {
                val dialog = AlertDialog.Builder(mContext!!)
                dialog.setMessage(R.string.notification_ssl_error)
                dialog.setNegativeButton("cancel") { _, _ -> handler.cancel() }
                dialog.setOnCancelListener { handler.cancel() }
                dialog.create().show()
                return
            }
            handler.cancel()
        }
    }


    /**
     * Implemented by the host; slideChanged receives the target slide index as text.
     */
    interface CallbackPptView {
        fun slideChanged(slideIndex: String?)
        fun pptLoaded()
        fun canvasClear()
    }
}
