/*
 * Callback pair: response delivers a non-null Bitmap, and error carries no details.
 */
package lib.wallstreetenglish.dc.interfaces

import android.graphics.Bitmap

interface LoadImageListener {
    fun response(bitmap: Bitmap)

    fun error()
}
