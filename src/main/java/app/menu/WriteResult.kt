/*
 * The outcome of writing the QR menu link to an NFC tag: success, or FailureResult with the reason
 * shown to the user.
 */
package app.menu

sealed interface WriteResult

object WriteSuccess : WriteResult
