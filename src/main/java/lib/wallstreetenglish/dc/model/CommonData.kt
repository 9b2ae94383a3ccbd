/*
 * Groups a drawing path, its paint and optional text settings.
 */
package lib.wallstreetenglish.dc.model

import android.graphics.Path

class CommonData {
    var path: Path? = null
    var paint: android.graphics.Paint? = null
    var textbean: Textbean? = null
}
