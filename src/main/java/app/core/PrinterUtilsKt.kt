/*
 * Collects stand-alone helpers used across the app. They cover printer error handling, a
 * forced-update decision, Bundle readers and sync-queue mapping. Printer
 * errors pass through a fixed path: classifyError turns an exception message into a
 * ConnectionState, toUserMessage picks the text the user sees, and for a blank message it falls
 * back to successMessage. promptDecision is pure: it reads only its arguments and the build's own
 * version code. The Bundle readers throw for a missing key instead of returning a default.
 */
package app.core

import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Bundle
import androidx.work.impl.model.WorkSpec
import app.printer.ConnectionState
import app.sync.DeleteSale
import app.sync.SyncOperation
import app.sync.SyncStateException
import app.sync.UploadSale
import app.update.CachedUpdateConfig
import app.update.ForcedUpdateState
import app.update.InstallSource
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SalePaymentEntity
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity

/**
 * Returns true at the first character that is a letter or has a code of 128 or more, so any
 * non-ASCII character counts, even punctuation; "123" gives false, "12é" gives true and an empty
 * string gives false.
 */
fun String.containsLetter(): Boolean {
    for (c in this) {
        if (c.code >= 128 || Character.isLetter(c)) return true
    }
    return false
}

/**
 * Lowercases the message (null becomes empty) and takes the first branch that matches, so order
 * decides ties: "paper jam" yields JAMMED because jam is checked before paper, and an empty
 * message yields UNKNOWN_ERROR.
 */
fun classifyError(e: Throwable): ConnectionState {
    val msg = e.message?.lowercase().orEmpty()
    return when {
        msg.contains("jam") -> ConnectionState.JAMMED
        msg.contains("paper") -> ConnectionState.OUT_OF_PAPER
        msg.contains("cover") -> ConnectionState.COVER_OPEN
        msg.contains("heat") || msg.contains("overheat") -> ConnectionState.OVERHEATED
        msg.contains("battery") || msg.contains("low power") || msg.contains("power too low") -> ConnectionState.LOW_BATTERY

        // Transport keywords are reached only when no hardware keyword matched first, so "socket
        // closed: out of paper" becomes OUT_OF_PAPER, not DISCONNECTED.
        msg.contains("not connected") ||
                msg.contains("not paired") ||
                msg.contains("permission") ||
                msg.contains("selected") ||
                msg.contains("socket") ||
                msg.contains("broken pipe") ||
                msg.contains("timeout") ||
                msg.contains("timed out") ||
                msg.contains("time out") ||
                msg.contains("connection reset") ||
                msg.contains("read failed") ||
                msg.contains("write failed") ||
                msg.contains("ret: -1") ||
                msg.contains("refused") ||
                msg.contains("unreachable") ||
                msg.contains("route to host") ->
            ConnectionState.DISCONNECTED

        else -> ConnectionState.UNKNOWN_ERROR
    }
}

/**
 * Works through the checks in a fixed order and returns at the first one that decides. OK comes
 * back when there is no config, no positive minimum, or this build already meets the minimum.
 * HARD_BLOCK or DEFER_UNTIL_IDLE is returned only after the deadline has passed, no snooze is
 * active and a build that meets the minimum is available. Every other path ends in SOFT_PROMPT.
 */
fun promptDecision(
    config: CachedUpdateConfig?,
    installSource: InstallSource,
    installedVersionCode: Long?,
    hasVersionInfo: Boolean,
    latestSeenVersionCode: Long?,
    nowMs: Long,
    canDefer: Boolean,
    isSnoozed: Boolean,
): ForcedUpdateState {
    // Version code of this build.
    val currentVersionCode = 139L
    if (config == null) return ForcedUpdateState.OK
    val minRequired = config.minRequiredVersionCode
    if (minRequired <= 0L) return ForcedUpdateState.OK
    if (currentVersionCode >= minRequired) return ForcedUpdateState.OK

    val latest = config.latestVersionCode
    // A minimum above the published latest cannot be met by any build, so only a soft prompt is
    // shown; for example min 150 with latest 145 returns SOFT_PROMPT, while latest 0 skips this
    // check.
    if (latest > 0L && minRequired > latest) {
        return ForcedUpdateState.SOFT_PROMPT
    }

    // Without an explicit deadline, enforcement starts three days after the config was first read.
    val enforceDeadline = config.minRequiredEnforceAt
        ?: (config.firstReadAt + 259_200_000L)
    // With firstReadAt = 1_000 and no explicit deadline, the deadline is 259_201_000, and any
    // nowMs below it still returns SOFT_PROMPT.
    if (nowMs < enforceDeadline) return ForcedUpdateState.SOFT_PROMPT

    if (isSnoozed) return ForcedUpdateState.SOFT_PROMPT

    // Blocking requires proof that an update meeting the minimum is available. For a Play Store
    // install that means reported version info with an installed code of at least minRequired. For
    // a direct APK it means the latest version code seen is at least minRequired.
    val installedMeetsMinimum = when (installSource) {
        InstallSource.PLAY_STORE -> {
            hasVersionInfo &&
                installedVersionCode != null &&
                installedVersionCode >= minRequired
        }
        InstallSource.SIDELOADED -> {
            latestSeenVersionCode != null && latestSeenVersionCode >= minRequired
        }
    }
    if (!installedMeetsMinimum) return ForcedUpdateState.SOFT_PROMPT

    // canDefer is the only thing that separates a postponed enforcement from an immediate block.
    return if (canDefer) {
        ForcedUpdateState.DEFER_UNTIL_IDLE
    } else {
        ForcedUpdateState.HARD_BLOCK
    }
}

/**
 * Projects a [WorkSpec] onto its id and generation.
 */
fun WorkSpec.toCompat(): WorkGenerationalId =
    WorkGenerationalId(id, generation)

/**
 * A missing key returns the default both times: the first read gives MIN_VALUE and the second
 * gives MAX_VALUE, so missingKey throws. A stored MIN_VALUE makes the second read return
 * MIN_VALUE again, so it is returned normally.
 */
fun Bundle.getIntOrThrow(key: String): Int {
    val value = getInt(key, Int.MIN_VALUE)
    // MIN_VALUE may be stored on purpose; a second read with another default tells a missing key apart.
    if (value == Int.MIN_VALUE && getInt(
            key,
            Int.MAX_VALUE,
        ) == Int.MAX_VALUE
    ) {
        missingKey(key)
    }
    return value
}

/**
 * Reads the list of [Bundle]s stored under [key], using the typed lookup on Android 14+.
 * Throws if the key holds no list.
 */
fun getParcelableArrayListOrThrow(
    bundle: Bundle,
    key: String,
): ArrayList<Bundle> {
    val elementClass = Bundle::class.java
    val list = if (Build.VERSION.SDK_INT >= 34) {
        bundle.getParcelableArrayList(key, elementClass)
    } else {
        @Suppress("DEPRECATION")
        bundle.getParcelableArrayList<Bundle>(key)
    }
    // The elvis branch never returns.
    return list
        ?: missingKey(key)
}

/**
 * Returns true only when the key is present and mapped to null; a missing key gives false.
 */
fun Bundle.isNullValue(key: String): Boolean = this.containsKey(key) &&
    this.get(key) == null

/**
 * Turns one queue row into a sync operation, taking the related sale, items and payments from maps
 * keyed by the row's entityId.
 */
fun SyncQueueEntity.toSyncOperation(
    salesMap: Map<String, SaleEntity>,
    saleItemsMap: Map<String, List<SaleItemEntity>>,
    salePaymentsMap: Map<String, List<SalePaymentEntity>>,
): SyncOperation {
    val saleId = this.entityId

    // The operation text is compared case-sensitively, and any value other than "DELETE" takes the
    // upload path; a delete never needs the sale to still be in salesMap.
    if (this.operation == "DELETE") {
        return DeleteSale(saleId)
    }

    // An upload whose sale is missing from salesMap fails with SyncStateException, while missing
    // items or payments simply become empty lists.
    val sale = salesMap[saleId]
        ?: throw SyncStateException("Sale $saleId was deleted on this device before it uploaded")

    val items = saleItemsMap[saleId] ?: emptyList()
    val payments = salePaymentsMap[saleId] ?: emptyList()

    return UploadSale(sale, items, payments)
}

/**
 * The transport check runs first and overrides the given state: OUT_OF_PAPER with the message
 * "read failed" still gets the disconnected text. After that, each hardware case matches on either
 * the state or a message keyword.
 */
fun Throwable.toUserMessage(state: ConnectionState): String {
    val raw = message.orEmpty()
    val msg = raw.lowercase()

    val isTransportError =
        state == ConnectionState.DISCONNECTED ||
            msg.contains("read failed") ||
            msg.contains("socket") ||
            msg.contains("ret: -1") ||
            msg.contains("broken pipe") ||
            msg.contains("connection reset") ||
            msg.contains("timed out") ||
            msg.contains("timeout") ||
            msg.contains("time out") ||
            msg.contains("failed to connect") ||
            msg.contains("not connected") ||
            msg.contains("not paired")

    return when {
        isTransportError ->
            "Printer is disconnected. Ensure it is powered on, paired, and within range."

        state == ConnectionState.JAMMED || msg.contains("jam") ->
            "Printer paper is jammed. Clear the jam and reprint anytime."

        state == ConnectionState.OUT_OF_PAPER || msg.contains("paper") ->
            "Printer is out of paper. Reload paper and reprint anytime."

        state == ConnectionState.COVER_OPEN || msg.contains("cover") ->
            "Close the printer cover and reprint anytime."

        state == ConnectionState.OVERHEATED || msg.contains("heat") ->
            "Printer is overheated. Let it cool down and reprint anytime."

        state == ConnectionState.LOW_BATTERY || msg.contains("battery") ->
            "Printer battery is low. Charge it and reprint anytime."

        // A blank message falls back to the state's sale-saved text; for example UNKNOWN_ERROR
        // with a null message gives "Sale saved. Printer failed. Check the printer and reprint
        // anytime."
        raw.isBlank() || raw.contains("ret: -1", ignoreCase = true) || raw.contains("socket", ignoreCase = true) ->
            state.successMessage()

        else -> raw
    }
}

/**
 * This when is used as an expression and must be exhaustive, so a new ConnectionState entry cannot
 * compile until it gets a branch here; every state except READY starts with "Sale saved.".
 */
fun ConnectionState.successMessage(): String = when (this) {
    ConnectionState.READY ->
        "Printer ready."

    ConnectionState.OUT_OF_PAPER ->
        "Sale saved. Printer is out of paper. Reload paper and reprint anytime."

    ConnectionState.JAMMED ->
        "Sale saved. Printer paper is jammed. Clear the jam and reprint anytime."

    ConnectionState.COVER_OPEN ->
        "Sale saved. Close the printer cover and reprint anytime."

    ConnectionState.OVERHEATED ->
        "Sale saved. Printer is overheated. Let it cool down and reprint anytime."

    ConnectionState.LOW_BATTERY ->
        "Sale saved. Printer battery is low. Charge it and reprint anytime."

    ConnectionState.DISCONNECTED ->
        "Sale saved. Printer disconnected. Reconnect it and reprint anytime."

    ConnectionState.UNKNOWN_ERROR ->
        "Sale saved. Printer failed. Check the printer and reprint anytime."
}

/** Throws for a saved-state key that is missing or holds no value of the expected type. */
private fun missingKey(key: String): Nothing =
    throw IllegalArgumentException("No valid saved state was found for the key '$key'.")
