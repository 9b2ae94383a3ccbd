/*
 * Login screen that validates a user name and a second field (the alerts call it the password),
 * then signs in by one of two routes. onCreate clears any previous session state, prefills the
 * user name from shared preferences and wires watchers that toggle the login button. The keyboard
 * Done action and the button run the same checks: when WelcomeScreenActivity.isIdam is set,
 * LoginFn.loginIdamCompleted runs behind a progress dialog, otherwise loginCall runs. loginCall
 * disables the button until LoginFn answers, then opens the dashboard or the welcome screen. The
 * back key asks before exiting the process.
 */
package lib.wallstreetenglish.dc.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_login.*

import lib.wallstreetenglish.dc.R
import lib.wallstreetenglish.dc.app.ApplicationClass
import lib.wallstreetenglish.dc.interfaces.WebServiceListener
import lib.wallstreetenglish.dc.utils.Analytics
import lib.wallstreetenglish.dc.utils.OrientationHelper
import lib.wallstreetenglish.dc.utils.SharedPreference
import lib.wallstreetenglish.dc.utils.helper.LoginFn
import lib.wallstreetenglish.dc.utils.helper.WelcomeScreenHelper
import lib.wallstreetenglish.dc.utils.timer.WaitTimeToSessionStart

import org.json.JSONObject

import kotlin.system.exitProcess

class LoginActivity : AppCompatActivity() {

    var sharedPreference: SharedPreference? = null
    /**
     * Set to true when LoginFn.login reports success.
     */
    internal var loginFirstTime: Boolean = false
    private var strTimestamp: Long = 0
    private var context: Context? = null
    /**
     * Built once in onCreate and shared by showProgressDialog and hideProgressDialog, so both
     * dialog calls act on the same instance.
     */
    private var pDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        OrientationHelper.setOrientationPortrit(this)
        super.onCreate(savedInstanceState)
        ApplicationClass.fileLogger!!.i("onCreate", javaClass.name)
        this.context = this
        setContentView(R.layout.activity_login)
        Analytics.instance.sendScreenName(this, Analytics.SCREEN_LOGIN)
        // Relies on context being assigned above; the non-null assertion would throw if this ran
        // first.
        sharedPreference = ApplicationClass.instance!!.getSharedPreferenceInstance(context!!)


        ed_UserName.typeface = ApplicationClass.instance!!.typeface
        ed_ActivityId.typeface = ApplicationClass.instance!!.typeface

        // Fills the user name from the stored login id; a null id leaves the field empty.
        ed_UserName.setText(sharedPreference?.getLoginId())

        // Must exist before either submit path can run, since showProgressDialog dereferences it
        // with !!.
        pDialog = ProgressDialog(this)

        // Stop the session timer and drop any stored user data before a new login
        clearAllData()

        // Enables the button on any non-empty text, while submitting needs more than one
        // character. For example, typing "a" enables the button, but a tap then shows the
        // mandatory alert.
        ed_UserName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                checkEnableLoginButton()
            }
        })

        ed_ActivityId.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                checkEnableLoginButton()
            }
        })

        ed_ActivityId.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the Done action submits. The listener returns false either way, so the
                // editor's default Done handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Checks the untrimmed length, but trimmed text is what gets sent. Two spaces
                    // pass this check and reach the login as an empty string.
                    if (ed_UserName.length() > 1) {
                        if (ed_ActivityId.length() > 1) {
                            if (WelcomeScreenActivity.isIdam) {
                                showProgressDialog(this@LoginActivity)
                                // The progress dialog is dismissed by either callback; an error
                                // shows errorType, which showAlertDialog rewrites when it is
                                // "AuthFailure".
                                LoginFn.loginIdamCompleted(
                                    this@LoginActivity, TAG, ed_UserName.text.toString().trim { it <= ' ' },
                                    ed_ActivityId.text.toString().trim { it <= ' ' }, object : WebServiceListener {
                                        override fun response(jsonObject: JSONObject?) {
                                            hideProgressDialog()
                                        }

                                        override fun error(errorType: String, errorMessage: String) {
                                            hideProgressDialog()
                                            showAlertDialog(errorType)
                                        }
                                    }
                                )
                            } else {
                                loginCall()
                            }
                        } else {
                            ed_ActivityId.requestFocus()
                            showAlertDialog("Password is mandatory")
                        }
                    } else {
                        ed_UserName.requestFocus()
                        showAlertDialog("Username is mandatory")
                    }
                }
                return false
            }
        })

        btn_Login.typeface = ApplicationClass.instance!!.typefaceSemiBold

        // Same checks and routing as the Done action, with different alert wording.
        btn_Login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ed_UserName.length() > 1) {
                    if (ed_ActivityId.length() > 1) {
                        if (WelcomeScreenActivity.isIdam) {
                            showProgressDialog(this@LoginActivity)
                            LoginFn.loginIdamCompleted(
                                this@LoginActivity, TAG, ed_UserName.text.toString().trim { it <= ' ' },
                                ed_ActivityId.text.toString().trim { it <= ' ' }, object : WebServiceListener {
                                    override fun response(jsonObject: JSONObject?) {
                                        hideProgressDialog()
                                    }

                                    override fun error(errorType: String, errorMessage: String) {
                                        hideProgressDialog()
                                        showAlertDialog(errorType)
                                    }
                                }
                            )
                        } else {
                            loginCall()
                        }
                    } else {
                        ed_ActivityId.requestFocus()
                        showAlertDialog("Please Enter the Password")
                    }
                } else {
                    ed_UserName.requestFocus()
                    showAlertDialog("Please Enter the User Name")
                }
            }
        })
    }

    /**
     * Dismisses any open progress dialog so it is not left showing while the activity is paused.
     */
    override fun onPause() {
        hideProgressDialog()
        super.onPause()
    }

    internal fun loginCall() {
        // Blocks repeat taps while the request runs; both callbacks turn the button back on.
        btn_Login.isEnabled = false
        LoginFn.login(
            this@LoginActivity, ed_UserName.text.toString().trim { it <= ' ' },
            ed_ActivityId.text.toString().trim { it <= ' ' }, object : LoginFn.LoginInterface {
                override fun success() {
                    loginFirstTime = true
                    btn_Login.isEnabled = true
                    // Keeps the soft keyboard hidden when this window regains focus after a
                    // successful login.
                    this@LoginActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                    // The dashboard opens only outside IDAM mode, for a session that hasn't ended
                    // and a user who isn't expelled. Any other case goes to the welcome screen
                    // with an empty string and the stored user id.
                    if (!WelcomeScreenActivity.isIdam && !ApplicationClass.instance!!.userDataInstance.didSessionEnded() && !ApplicationClass.instance!!.userDataInstance.isUserExpelled()) {
                        val intent = Intent(this@LoginActivity, DashboardActivity::class.java)
                        startActivity(intent)
                        finish()
                    } else {
                        // The cast throws ClassCastException if the application object is not an
                        // ApplicationClass.
                        val applicationClass = context!!.applicationContext as ApplicationClass
                        WelcomeScreenHelper.openWelcomeScreen(
                            this@LoginActivity, "",
                            applicationClass.userDataInstance.userId, null
                        )
                    }
                }

                override fun error(error: LoginFn.ERROR) {
                    // Moves focus to the field the error names; other errors only re-enable the
                    // button.
                    when (error) {
                        LoginFn.ERROR.ACTIVITYID -> ed_ActivityId.requestFocus()
                        LoginFn.ERROR.USERID -> ed_UserName.requestFocus()
                        else -> {

                        }
                    }
                    btn_Login.isEnabled = true
                }
            }
        )
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Only the exact text "AuthFailure" is
     * replaced with a readable message; any other text is shown as given.
     */
    fun showAlertDialog(Message: String) {
        val alertDialog = AlertDialog.Builder(context).create()
        alertDialog.setCancelable(false)
        alertDialog.setMessage(if (Message == "AuthFailure") "Invalid username or password" else Message)
        alertDialog.setButton(
            "OK"
        )
        { dialog, which -> dialog.cancel() }
        alertDialog.show()
    }

    private fun showExitMessage() {

        try {
            val builder = AlertDialog.Builder(this)
            // "Yes" finishes this activity and every activity below it in the task, then ends the
            // process with status 0. Any exception while building the dialog is printed and
            // ignored.
            builder.setMessage("Are You Sure Want to Exit?").setCancelable(false)
                .setPositiveButton("Yes") { dialog, id ->
                    //if user pressed "yes", then he is allowed to exit from application
                    this@LoginActivity.finish()
                    finishAffinity()
                    exitProcess(0)
                }
                .setNegativeButton("No") { dialog, id -> //if user select "No", just cancel this dialog and continue with app
                    dialog.cancel()
                }
            builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes Back, so the default finish never runs and the exit prompt
        // replaces it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            showExitMessage()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }


    fun showProgressDialog(context: Context) {
        pDialog!!.setMessage("Loading...")
        pDialog!!.setCancelable(false)
        // An exception from show, for example when the window can no longer display, is printed
        // rather than thrown.
        try {
            pDialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun hideProgressDialog() {
        try {
            // The null check allows this to be called from onPause or from callbacks at any time.
            if (pDialog != null)
                pDialog!!.dismiss()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Called on every text change in either field, so the button state always matches the current
     * text.
     */
    private fun checkEnableLoginButton() {
        btn_Login.isEnabled = ed_UserName.text.toString().isNotEmpty() && ed_ActivityId.text.toString().isNotEmpty()
    }

    private fun clearAllData() {
        // Stops the session wait timer, drops stored user data and clears the welcome screen URL,
        // so no earlier session carries into this login.
        WaitTimeToSessionStart.instance.stopTimer()
        ApplicationClass.instance!!.removeUserData()
        WelcomeScreenHelper.clearUrl()
    }


    companion object {
        /**
         * Passed to LoginFn.loginIdamCompleted on the IDAM path.
         */
        val TAG = LoginActivity::class.java.simpleName
    }
}
