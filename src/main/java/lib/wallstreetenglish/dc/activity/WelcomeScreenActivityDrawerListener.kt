/*
 * Implements DrawerLayout.DrawerListener with every callback left empty, so a drawer using it
 * ignores slides, opens, closes and state changes.
 */
package lib.wallstreetenglish.dc.activity

import android.view.View

import androidx.drawerlayout.widget.DrawerLayout

internal class WelcomeScreenActivityDrawerListener : DrawerLayout.DrawerListener {

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

    }

    override fun onDrawerOpened(drawerView: View) {

    }

    override fun onDrawerClosed(drawerView: View) {

    }

    override fun onDrawerStateChanged(newState: Int) {

    }
}
