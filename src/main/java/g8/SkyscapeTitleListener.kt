/*
 * Answers SkyscapeTitleManager.load, which calls exactly one of the two, on the main thread.
 */
package g8

interface SkyscapeTitleListener {
    fun onReady()
    fun onError()
}
