/*
 * Receives the user's answer from the two buttons of the privacy consent dialog.
 */
package app.dialog.callback

interface PrivacyCallback {
    fun onAgree()

    fun onRefuse()
}
