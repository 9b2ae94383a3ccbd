/*
 * Checks with Robolectric that the login screen keeps its button disabled while the user name or
 * the password is empty, and that the keyboard's done action on the password field then shows an
 * alert naming the empty field. Each case checks the latest alert dialog.
 */
package lib.wallstreetenglish.dc.activity

import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import lib.wallstreetenglish.dc.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Test
    fun refusesAnEmptyUserNameAndAnEmptyPassword() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val userName = login.findViewById<EditText>(R.id.ed_UserName)
        val password = login.findViewById<EditText>(R.id.ed_ActivityId)
        val button = login.findViewById<Button>(R.id.btn_Login)

        // Password filled, user name empty.
        userName.setText("")
        password.setText("secret")
        assertFalse(button.isEnabled)
        // The keyboard's done action is the other way to submit and must still raise the alert.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("Username is mandatory", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        // User name filled, password empty.
        userName.setText("student1")
        password.setText("")
        assertFalse(button.isEnabled)
        password.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("Password is mandatory", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }
}
