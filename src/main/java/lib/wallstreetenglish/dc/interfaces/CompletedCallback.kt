/*
 * Declares a single no-argument callback, completed, for implementers to receive.
 */
package lib.wallstreetenglish.dc.interfaces

interface CompletedCallback {
    fun completed()
}
