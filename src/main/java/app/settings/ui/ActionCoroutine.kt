/*
 * Small suspend helpers for settings and related screens: showing toasts, running work on a
 * database connection, connecting a Bluetooth socket and updating view-model UI state.
 */
package app.settings.ui

import android.bluetooth.BluetoothSocket
import android.widget.Toast
import androidx.room.coroutines.RawConnectionAccessor
import androidx.sqlite.SQLiteConnection
import app.about.AboutViewModel
import app.model.LicenseEntitlement
import app.model.LicenseStatus
import app.printer.PrintResult
import app.sync.ui.SyncQueueUiState
import com.oblelin.datafleepos.ui.settings.StoreProfileFragment
import com.oblelin.datafleepos.ui.syncqueue.SyncQueueFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runInterruptible

internal suspend fun showStoreProfileResult(fragment: StoreProfileFragment, message: PrintResult) = Toast.makeText(fragment.requireContext(), message.message, Toast.LENGTH_SHORT).show()

/**
 * Both connection helpers cast the holder to RawConnectionAccessor, which throws
 * ClassCastException if it does not implement that interface.
 */
internal suspend fun DbHolder.dispatchOnConnection(action: DispatchingFunction): Any? = action.invoke((this as RawConnectionAccessor).rawConnection)

internal suspend fun DbHolder.applyOnConnection(action: (SQLiteConnection) -> Any?): Any? = action.invoke((this as RawConnectionAccessor).rawConnection)

/**
 * Failures of any Throwable type are stored in errorRef instead of thrown, so the caller must
 * check errorRef after this returns.
 */
internal suspend fun connectSocket(socket: BluetoothSocket, errorRef: Ref.ObjectRef<Any?>) {
    runCatching { socket.connect() }
        .onFailure { errorRef.element = it }
}

internal suspend fun showSyncQueueMessage(state: SyncQueueUiState, fragment: SyncQueueFragment) {
    // The message is cleared after being shown so the next state emission does not show it again.
    state.message?.let { message ->
        Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
        val uiState = fragment.viewModel.uiState
        uiState.value = uiState.value.copy(message = null)
    }
}

internal suspend fun updateLicensePremium(entitlement: LicenseEntitlement, viewModel: AboutViewModel) {
    val status = entitlement.license.status
    // Only the two active statuses count as premium; every other status sets isPremium to false.
    val isPremium = status == LicenseStatus.PREMIUM_ACTIVE || status == LicenseStatus.CUSTOM_ACTIVE
    val uiState = viewModel.uiState
    uiState.value = uiState.value.copy(isPremium = isPremium)
}

/** Runs [block] on the current thread and interrupts it if the scope's job is cancelled. */
internal suspend fun <R> runBlockingCall(scope: CoroutineScope, block: () -> Any?): Any? = runInterruptible(scope.coroutineContext) { block() }
