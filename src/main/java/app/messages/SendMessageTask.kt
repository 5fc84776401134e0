/*
 * Sends the merchant's reply on a support request (the support detail screen's "Send reply"):
 * the reply goes through SupportRequestRepository.replyToRequest for the signed-in shop. On success
 * the reply shows in the merchant-reply card and the input is cleared; either way the send button
 * comes back and a toast tells the outcome.
 */
package app.messages

import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.support.SupportRequestDetailFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

class SendMessageTask(
    private val owner: SupportRequestDetailFragment,
    private val docId: String,
    private val message: String,
    private val reply: String,
    private val sendButton: MaterialButton,
    private val replyCard: View,
    private val replyText: TextView,
    private val input: TextInputEditText,
    private val statusView: TextView,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val shopId = owner.authRepository.licensePreferences.first()?.shopId.orEmpty()
        val result = owner.supportRequestRemoteDataSource.replyToRequest(docId, shopId, message, reply)
        sendButton.isEnabled = true
        sendButton.text = "Send Reply"
        if (!owner.isAdded) return
        if (result.isSuccess) {
            replyCard.visibility = View.VISIBLE
            replyText.text = reply
            input.text?.clear()
            Toast.makeText(owner.requireContext(), "Reply sent", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(owner.requireContext(), result.exceptionOrNull()?.message ?: "Could not send the reply", Toast.LENGTH_SHORT).show()
        }
    }
}
