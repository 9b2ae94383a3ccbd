/*
 * Classifies one runtime permission as granted, askable with a rationale, or not askable.
 */
package lib.wallstreetenglish.dc.utils

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

object PermissionCheck {

    /**
     * Below API 23 permissions are granted at install, so PERMITTED is returned unchecked.
     * CANT_ASK also covers a permission never yet requested, since the rationale check is false
     * then too.
     */
    fun hasPermissions(context: Activity, permissions: String): TYPE {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, permissions) != PackageManager.PERMISSION_GRANTED) {
                if (context.shouldShowRequestPermissionRationale(permissions))
                    TYPE.CAN_ASK
                else
                    TYPE.CANT_ASK
            } else
                TYPE.PERMITTED
        } else {
            TYPE.PERMITTED
        }
    }

    enum class TYPE {
        PERMITTED, CAN_ASK, CANT_ASK
    }
}
