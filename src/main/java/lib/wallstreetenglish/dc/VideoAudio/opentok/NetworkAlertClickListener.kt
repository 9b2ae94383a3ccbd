/*
 * Dialog click listener that dismisses the AlertDialog it was given, whichever button was pressed,
 * rather than the dialog passed to onClick.
 */
package lib.wallstreetenglish.dc.VideoAudio.opentok

import android.app.AlertDialog
import android.content.DialogInterface

internal class NetworkAlertClickListener internal constructor(private val alertDialog: AlertDialog) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        alertDialog.dismiss()
    }
}
