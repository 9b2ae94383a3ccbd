/*
 * Implements every DrawerLayout.DrawerListener callback with an empty body, so drawer slides,
 * opening, closing and state changes cause no action.
 */
package lib.wallstreetenglish.dc.activity

import android.view.View

import androidx.drawerlayout.widget.DrawerLayout

class DashboardDrawerListener : DrawerLayout.DrawerListener {

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

    }

    override fun onDrawerOpened(drawerView: View) {

    }

    override fun onDrawerClosed(drawerView: View) {

    }

    override fun onDrawerStateChanged(newState: Int) {

    }
}
