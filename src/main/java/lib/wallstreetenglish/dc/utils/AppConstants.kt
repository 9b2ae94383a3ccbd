/*
 * Holds app-wide mutable settings: the current build flavour with a check for ROW variants, string
 * keys, millisecond timing values, breakout-room colours, and a case-insensitive lookup of
 * quick-slot user IDs.
 */
package lib.wallstreetenglish.dc.utils

object AppConstants {
    var buildFlavour = BuildFlavour.ROW_STAGE
    /**
     * True only for ROW_QUAL, ROW_STAGE and ROW_PROD; null or any other flavour gives false.
     */
    fun isRowApp(buildFlavour: BuildFlavour?): Boolean =
            buildFlavour == BuildFlavour.ROW_QUAL ||
                    buildFlavour == BuildFlavour.ROW_STAGE ||
                    buildFlavour == BuildFlavour.ROW_PROD

    var USER_ID = "user_id"

    var ACTIVITY_ID = "activity_id"

    var FORCE_UPDATE_DATA = "force_update_data"

    var BREAK_OUT_ROOM_COLOR = arrayOf("#F12C3E", "#F69022", "#6DBD46", "#713E97")

    var DIALOG_TIME_EXPELL = 5000

    /** Chat key for public chat */
    val KEY_PUBLIC_CHAT = "EVERYONE"

    var FROM_WELCOME = "fromWelcome"

    @JvmField
    var ALLOWED_MINUTES_BEFORE_TO_CLASS_START = 60 * 1000 // 1 minute

    @JvmField
    var TIMER_START_BEFORE_10Minutes = 10 * 60 * 1000 // 10 minutes

    @JvmField
    var TIMER_TO_DENY = 20 * 60 * 1000 // 20 minutes

    /** SSO Login */
    var isIdam = true

    /**
     * Scans the list in order and compares ignoring case, so "ustudent3" matches "USTUDENT3".
     * QUICK_SLOT_USERS is read at call time, so reassigning that array changes the result.
     */
    fun checkQuickSlotUser(userId : String) : Boolean{
        val length = QUICK_SLOT_USERS.size
        for (i in 0 until length) {
            if (QUICK_SLOT_USERS[i].equals(userId, true)) {
                return true
            }
        }
        return false
    }

    var QUICK_SLOT_USERS = arrayOf(
            "USTUDENT1",
            "USTUDENT2",
            "USTUDENT3",
            "USTUDENT4",
            "USTUDENT5",
            "USTUDENT6",
            "USTUDENT7",
            "USTUDENT8"
    )

    enum class BuildFlavour {
        CHINA_QUAL,//-china(qual)
        CHINA_STAGE,//-china(stage)
        CHINA_PROD,//-china(prod)
        ROW_QUAL,//-row(qual)
        ROW_STAGE,//-row(stage)
        ROW_PROD,//-row(prod)
        TEST,
        DEV,
        LOCAL
    }
}
