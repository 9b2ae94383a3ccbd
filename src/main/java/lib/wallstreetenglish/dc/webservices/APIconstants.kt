/*
 * Picks the backend hosts the app calls from the build flavour reported by the ApplicationClass
 * instance, and holds fixed endpoint paths, HTTP status codes and error messages. Reads of
 * SERVER_URL, IDAM_URL, SNB_URL, LS_URL and ASSET_URL go through custom getters that run a private
 * when-lookup on every read, so they follow the flavour at that moment. The page links such as
 * PRIVACY_POLICY embed SERVER_URL only once, when the object is first initialised. A flavour with
 * no matching branch, or a null one when no application instance exists, takes the else branch of
 * each lookup.
 */
package lib.wallstreetenglish.dc.webservices

import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.utils.AppConstants.BuildFlavour

object APIconstants {
    const val SET_DEVICE_TYPE = "/api/auth/check"
    const val VALIDATE_CLASS = "/api/auth/validateUser"
    const val USERS = "/api/v2/users/"
    const val ENABLEX_TOKEN_POST = "/api/token"
    const val LOGIN = "/api/activity/"
    const val DEVICE_INFO = "/api/collectDeviceInformation/"
    const val FORCE_UPDATE = "/api/mobile/fetchVersion/android/"
    const val LOG = "/api/logger/uploadLogFile"
    /**
     * These base hosts must stay declared above SERVER_URL and the page links. Object properties
     * initialise in declaration order, and the page links call getServerUrl() during that
     * initialisation, so hosts declared later would not yet be assigned.
     */
    var SERVER_URL_TEST = "https://digitalclassroom-test.learning.example"
    var SERVER_URL_DEV = "https://digitalclassroom-dev.learning.example"
    var SERVER_URL_LOCAL = "https://10.80.4.217:2000"
    var SERVER_URL_STG = "https://digitalclassroom-stg.learning-cn.example"
    var SERVER_URL_PROD = "https://digitalclassroom.learning-cn.example"
    var SERVER_URL_QUAL = "https://digitalclassroom-qual.learning-cn.example"

    var SERVER_URL_STG_ROW = "https://digitalclassroom-stg.learning.example"
    var SERVER_URL_PROD_ROW = "https://digitalclassroom.learning.example"
    var SERVER_URL_QUAL_ROW = "https://digitalclassroom-qual.learning.example"

    var IDAM_URL_STG = "https://iamapi-stg.learning-cn.example"
    var IDAM_URL_PROD = "https://iamapi.learning-cn.example"
    var IDAM_URL_QUAL = "https://iamapi-qa.learning-cn.example"

    var IDAM_URL_STG_ROW = "https://stageworld.learning.example"
    var IDAM_URL_PROD_ROW = "https://world.learning.example"
    var IDAM_URL_QUAL_ROW = "https://qualworld.learning.example"
    /**
     * The getter ignores the backing field, so assigning SERVER_URL has no effect on what a later
     * read returns. The same holds for IDAM_URL, SNB_URL, LS_URL and ASSET_URL.
     */
    var SERVER_URL: String = ""
        get() = getServerUrl()

    var IDAM_URL: String = ""
        get() = getIDAMUrl()

    var SNB_URL: String = ""
        get() = getSnBUrl()

    var LS_URL: String = ""
        get() = getLSUrl()

    var ASSET_URL: String = ""
        get() = getASSETUrl()

    @JvmField
    var PRIVACY_POLICY = "$SERVER_URL/mobile/privacy-policy.html"

    @JvmField
    var TERMS_CONDITIONS = "$SERVER_URL/mobile/terms-and-condition.html"


    /**
     * Fixed at object initialisation in the same way as PRIVACY_POLICY.
     */
    @JvmField
    var PPT_URL = "$SERVER_URL/mobile/android_ppt_frame_new.html"

    @JvmField
    var PRIMUS = "$SERVER_URL/mobile/androidprimus.html"

    // Upcoming classes
    const val SCHEDULE_WEBSERVICE = "/api/classes/upcomingClasses/"

    // Http response codes
    const val CODE_SUCCESS = 200
    const val CODE_AUTH_ERROR = 401
    const val CODE_NOT_FOUND = 404

    // Common messages
    const val ERROR_UNEXPECTED = "Unexpected error"
    const val ERROR_SLOW_INTERNET = "Internet is too slow"
    const val ERROR_AUTH_FAILURE = "AuthFailure"
    const val ERROR_NETWORK_UNAVAILABLE = "Network is unavailable"
    const val SERVER_ERROR =
        "There was a problem communicating with the server. Please try again."
    const val PRIVACY = "/privacy-policy"


    //PrivacyPolicy
    const val PUBLIC_PRIVACY_POLICY = "/policies/privacy_policy.json"
    const val PUBLIC_PRIVACY_POLICY_POST = "/api/students/"
    const val PUBLIC_PRIVACY_POLICY_APPROVE = "/privacyPolicyApprove"
    /**
     * This path ends in a query string, so it has to be appended last; anything appended after it
     * would become part of the query value.
     */
    const val STATE = "/state?fields=privacyPolicyApprove"

    const val USER_INFO = "/iamapi/api/connect/userinfo"



    const val VALIDATE_TIME = "/api/data/validateTime"

    //Login
    const val LOGIN_IDAM = "/iamapi/api/connect/token"
    const val REFRESH_URL = "/iamapi/api/connect/renewtoken"

    const val UPDATE_NSE_STUDENT_URL = "/Student/Url"

    //snb
    const val UPDATE_NSE_SNB = "/scheduledClass/"
    //Asset url
    const val ASSET_URL_PROD = "https://assets.learning-cn.example"
    const val ASSET_URL_QA = "https://assets-qa.learning-cn.example"
    const val ASSET_URL_STG = "https://assets-stg.learning-cn.example"

    const val ASSET_URL_PROD_ROW = "https://assets.learning.example"
    const val ASSET_URL_QA_ROW = "https://assets-qa.learning.example"
    const val ASSET_URL_STG_ROW = "https://assets-stg.learning.example"

    //For China
    const val SNB_URL_STG = "https://stageworld.learning-cn.example"
    const val SNB_URL_QA = "https://qualworld.learning-cn.example"
    const val SNB_URL_PROD = "https://world.learning-cn.example"

    //For Row
    const val SNB_URL_STG_ROW = "https://stageworld.learning.example"
    const val SNB_URL_QA_ROW = "https://qualworld.learning.example"
    const val SNB_URL_PROD_ROW = "https://world.learning.example"

    //For LS
    const val LS_URL_STG ="https://lsapi-stg.learning-cn.example"
    const val LS_URL_QA = "https://lsapi-qa.learning-cn.example"
    const val LS_URL_PROD="https://lsapi.learning-cn.example"

    //For LS
    const val LS_URL_STG_ROW ="https://stageworld.learning.example"
    const val LS_URL_QA_ROW = "https://qualworld.learning.example"
    const val LS_URL_PROD_ROW="https://world.learning.example"

    /**
     * Each of the nine named flavours maps to its own host: ROW_QUAL yields SERVER_URL_QUAL_ROW
     * and CHINA_QUAL yields SERVER_URL_QUAL. Because the subject uses ?., the else branch also
     * covers a missing application instance and returns SERVER_URL_PROD_ROW.
     */
    private fun getServerUrl(): String {
        return when (ApplicationClass.getInstance()?.buildFlavour) {
            BuildFlavour.ROW_PROD -> SERVER_URL_PROD_ROW

            BuildFlavour.ROW_STAGE -> SERVER_URL_STG_ROW

            BuildFlavour.ROW_QUAL -> SERVER_URL_QUAL_ROW

            BuildFlavour.CHINA_PROD -> SERVER_URL_PROD

            BuildFlavour.CHINA_STAGE -> SERVER_URL_STG

            BuildFlavour.CHINA_QUAL -> SERVER_URL_QUAL

            BuildFlavour.TEST -> SERVER_URL_TEST

            BuildFlavour.DEV -> SERVER_URL_DEV

            BuildFlavour.LOCAL -> SERVER_URL_LOCAL

            else -> SERVER_URL_PROD_ROW
        }
    }

    /**
     * Only the six ROW and CHINA flavours have explicit branches. TEST, DEV and LOCAL fall to else
     * and get IDAM_URL_PROD_ROW, the same result as a null flavour.
     */
    private fun getIDAMUrl(): String {
        return when (ApplicationClass.getInstance()?.buildFlavour) {
            BuildFlavour.ROW_PROD -> IDAM_URL_PROD_ROW

            BuildFlavour.ROW_STAGE -> IDAM_URL_STG_ROW

            BuildFlavour.ROW_QUAL -> IDAM_URL_QUAL_ROW

            BuildFlavour.CHINA_PROD -> IDAM_URL_PROD

            BuildFlavour.CHINA_STAGE -> IDAM_URL_STG

            BuildFlavour.CHINA_QUAL -> IDAM_URL_QUAL

            else -> IDAM_URL_PROD_ROW
        }
    }

    //SNB url
    private fun getSnBUrl(): String {
        // ROW_PROD has no branch here and reaches SNB_URL_PROD_ROW through else, as do TEST, DEV,
        // LOCAL and a null flavour.
        return when (ApplicationClass.getInstance()?.buildFlavour) {

            BuildFlavour.CHINA_PROD -> SNB_URL_PROD

            BuildFlavour.CHINA_STAGE -> SNB_URL_STG

            BuildFlavour.CHINA_QUAL -> SNB_URL_QA

            BuildFlavour.ROW_STAGE -> SNB_URL_STG_ROW

            BuildFlavour.ROW_QUAL -> SNB_URL_QA_ROW

            else -> SNB_URL_PROD_ROW
        }
    }

    //LS url
    private fun getLSUrl(): String {
        // Routes flavours the same way as getSnBUrl, so ROW_PROD returns LS_URL_PROD_ROW. The ROW
        // LS constants hold the same host strings as the ROW SNB ones but are separate constants,
        // so editing one set leaves the other unchanged.
        return when (ApplicationClass.getInstance()?.buildFlavour) {

            BuildFlavour.CHINA_PROD -> LS_URL_PROD

            BuildFlavour.CHINA_STAGE -> LS_URL_STG

            BuildFlavour.CHINA_QUAL -> LS_URL_QA

            BuildFlavour.ROW_STAGE -> LS_URL_STG_ROW

            BuildFlavour.ROW_QUAL -> LS_URL_QA_ROW

            else -> LS_URL_PROD_ROW
        }
    }
    //Asset url
    private fun getASSETUrl(): String {
        // Uses the same five branches: CHINA_QUAL returns ASSET_URL_QA, while ROW_PROD, TEST, DEV,
        // LOCAL or a null flavour return ASSET_URL_PROD_ROW.
        return when (ApplicationClass.getInstance()?.buildFlavour) {

            BuildFlavour.CHINA_PROD -> ASSET_URL_PROD

            BuildFlavour.CHINA_STAGE -> ASSET_URL_STG

            BuildFlavour.CHINA_QUAL -> ASSET_URL_QA

            BuildFlavour.ROW_STAGE -> ASSET_URL_STG_ROW

            BuildFlavour.ROW_QUAL -> ASSET_URL_QA_ROW

            else -> ASSET_URL_PROD_ROW
        }
    }



}
