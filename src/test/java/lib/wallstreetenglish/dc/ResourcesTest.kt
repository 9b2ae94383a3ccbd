/*
 * Checks with Robolectric that each app layout inflates in an AppCompatActivity, and that the
 * drawer, welcome and policies layouts hold the views read from them by id. Every listed layout is
 * inflated once; any inflation error fails the test. Then a few layouts are inflated again to
 * check the nested views: the navigation header's profile image, a hidden menu item, and the two
 * web views of the policies layout.
 */
package lib.wallstreetenglish.dc

import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.navigation.NavigationView
import de.hdodenhof.circleimageview.CircleImageView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Every layout inflates, through an AppCompatActivity's inflater and theme as the screens do,
 * with the views that the code looks up where it looks for them.
 */
@RunWith(RobolectricTestRunner::class)
class ResourcesTest {

    /**
     * Every layout resource the test inflates.
     */
    private val layouts = intArrayOf(
        R.layout.activity_about, R.layout.activity_dashboard, R.layout.activity_declare_privacy_and_terms,
        R.layout.activity_force_update, R.layout.activity_guide, R.layout.activity_login,
        R.layout.activity_no_internet, R.layout.activity_privacy, R.layout.activity_schedule,
        R.layout.activity_session_end, R.layout.activity_settings_menu, R.layout.activity_splash,
        R.layout.activity_welcome_screen, R.layout.chat_keyboard_item, R.layout.expel_dialog,
        R.layout.fragment_chat, R.layout.fragment_chat_list, R.layout.fragment_screen_share,
        R.layout.fragment_video_all, R.layout.fragment_video_two, R.layout.fragment_whiteboard,
        R.layout.item_chat_list, R.layout.item_others_chat, R.layout.item_schedule_list,
        R.layout.item_self_chat, R.layout.mobile_data_attention_dialog, R.layout.nav_header,
        R.layout.notification_active_speaker, R.layout.notification_chat, R.layout.notification_first_part,
        R.layout.notification_low_internet, R.layout.notification_mobile_data,
        R.layout.notification_teacher_mute, R.layout.notification_teacher_to_return,
        R.layout.notification_user_joined, R.layout.policies_view, R.layout.review,
        R.layout.snackbar_active_speaker, R.layout.thumb_nail_self_av, R.layout.thumb_nail_whteboard_frame,
        R.layout.thumb_nail_whteboard_frame_teacher, R.layout.video_low_internet_multiple,
        R.layout.video_thumbnail_multiple, R.layout.welcome_slide1, R.layout.welcome_slide2,
        R.layout.welcome_slide3
    )

    @Test
    fun everyLayoutInflatesWithTheViewsTheCodeReads() {
        // setup runs the activity through its start-up lifecycle, so its AppCompat theme applies
        // while inflating.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val parent = FrameLayout(activity)
        // Not attached to the parent, which only supplies layout params.
        val inflate = { id: Int -> activity.layoutInflater.inflate(id, parent, false) }
        // Results are discarded; only a thrown inflation error matters here.
        layouts.forEach { inflate(it) }

        // the drawer's header and menu, read by the dashboard, welcome and no-internet screens
        val noInternet = inflate(R.layout.activity_no_internet)
        noInternet.findViewById<AppCompatButton>(R.id.joinClassButton)
        // The drawer sits inside the no-internet layout.
        val nav = noInternet.findViewById<NavigationView>(R.id.nav_view)
        // Header 0 is the layout the navigation view inflates as its header.
        assertNotNull(nav.getHeaderView(0).findViewById<CircleImageView>(R.id.profile_image))
        // The menu item is present but hidden.
        assertFalse(nav.menu.findItem(R.id.dummuyItem).isVisible)
        // the welcome screen reads profile_image from its body before the header is attached
        assertNotNull(inflate(R.layout.activity_welcome_screen).findViewById<View>(R.id.profile_image))
        // the terms pages and the policies fragment each read their own web view
        val policies = inflate(R.layout.policies_view)
        // The policies layout has both web views.
        assertNotNull(policies.findViewById<WebView>(R.id.privacy_text))
        assertNotNull(policies.findViewById<WebView>(R.id.privacy_web_view))
    }
}
