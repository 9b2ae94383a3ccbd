/*
 * Records a positive dialog answer by setting the shared Flags.isWentForPerSet to true; other
 * answers change nothing.
 */
package lib.wallstreetenglish.dc.activity

import lib.wallstreetenglish.dc.dashboardHelper.Flags
import lib.wallstreetenglish.dc.utils.Dialog

class WentForPerSetDialogListener : Dialog.Listener {
    override fun positive() {
        Flags.isWentForPerSet = true
    }

    override fun negative() {

    }

    override fun neutral() {

    }
}
