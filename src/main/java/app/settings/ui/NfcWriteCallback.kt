/*
 * Writes one URI record, built from the dialog's "url" argument, to a discovered NFC tag and
 * reports a WriteResult back on the UI thread. A tag that already speaks NDEF is connected,
 * checked and written. A tag that is only NdefFormatable is formatted with the message in one
 * step. Any other tag fails. Each branch turns exceptions into a FailureResult and closes its
 * connection before the result goes to a DispatchRunnable with code 19.
 */
package app.settings.ui

import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.nfc.tech.NdefFormatable
import app.auth.DispatchRunnable
import app.menu.FailureResult
import app.menu.WriteResult
import app.menu.WriteSuccess

class NfcWriteCallback(val fragment: NfcWriteDialogFragment) :
    NfcAdapter.ReaderCallback {

    override fun onTagDiscovered(tag: Tag) {
        val url = fragment.requireArguments().getString("url").orEmpty()
        val message = NdefMessage(arrayOf(NdefRecord.createUri(url)))
        // The serialized message size is compared with the tag's capacity: a 60-byte message on a
        // tag with maxSize 48 fails with "needs 60 bytes, has 48".
        val size = message.toByteArray().size
        val result: WriteResult =
            Ndef.get(tag)?.let { ndef ->
                val written: WriteResult =
                    runCatching<WriteResult> {
                        ndef.connect()
                        // Writability is checked first, so a read-only tag reports read-only even
                        // when it is also too small.
                        when {
                            !ndef.isWritable -> FailureResult("This tag is read-only.")
                            ndef.maxSize < size ->
                                FailureResult("Tag is too small: needs $size bytes, has ${ndef.maxSize}.")
                            else -> {
                                ndef.writeNdefMessage(message)
                                WriteSuccess
                            }
                        }
                    }.getOrElse { e -> FailureResult(e.message ?: "Could not write to the tag.") }
                // Closing errors are ignored; the write outcome is already decided.
                runCatching { ndef.close() }
                written
            } ?: run {
                // Reached only when Ndef.get returns null, meaning the tag is not yet
                // NDEF-formatted.
                NdefFormatable.get(tag)?.let { fmt ->
                    val formatted: WriteResult =
                        runCatching<WriteResult> {
                            fmt.connect()
                            fmt.format(message)
                            WriteSuccess
                        }.getOrElse { e -> FailureResult(e.message ?: "Could not format the tag.") }
                    runCatching { fmt.close() }
                    formatted
                } ?: FailureResult("This tag does not support NDEF and cannot store a web link.")
            }
        // The callback runs off the main thread, so the result is posted through runOnUiThread. If
        // the fragment has no activity any more, the result is dropped.
        fragment.activity?.let { activity ->
            activity.runOnUiThread(DispatchRunnable(fragment, result, activity, 19))
        }
    }
}
