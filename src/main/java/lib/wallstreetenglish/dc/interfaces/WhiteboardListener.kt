/*
 * Callback set for whiteboard events: onRemovePointer and onClearAll take no arguments, and every
 * other method receives the event's JSONObject payload.
 */
package lib.wallstreetenglish.dc.interfaces

import org.json.JSONObject

interface WhiteboardListener {

    fun onRemovePointer()
    fun onUpdatePointer(response: JSONObject)
    fun onAddBoard(response: JSONObject)
    fun onOpenBoard(response: JSONObject)
    fun onCloseBoard(response: JSONObject)
    fun onPPTAction(response: JSONObject)
    fun onAddAnnotation(response: JSONObject)
    fun onRemoveAnnotation(response: JSONObject)
    fun onClearAll()
    fun onImportFile(response: JSONObject)
}
