/*
 * Failure callback for a Play services task that logs a warning tagged AdminCommands, naming the
 * stored description and attaching the exception.
 */
package app.settings

import app.logging.Logger2
import com.google.android.gms.tasks.OnFailureListener

internal class RemoteChangeListener(
    private val repository: RemoteChangeApplier,
    private val description: String,
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        Logger2.logWarning(
            "AdminCommands",
            "Could not report remote-change support for $description",
            exception
        )
    }
}
