/*
 * Tracks dues reminders per shop customer in private SharedPreferences and turns later payments
 * into a monthly recovered total. recordReminder stores the reminder time and the open amount in
 * minor units, under keys built from the customer id and dues key. recoverReminderAmount, called
 * within 30 days, credits the passed amount to a calendar-month bucket, capped at what is still
 * stored, and lowers the stored remainder; loadRecoveredAmount reads that bucket. Every call first
 * resolves the active customer id and does nothing, or returns 0.0, when there is none, so each
 * shop's keys stay apart.
 */
package app.repository

import android.content.Context
import app.pos.ui.CurrencyMath
import kotlinx.coroutines.flow.first
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DuesRecoveryRepository(
    context: Context,
    private val authRepository: AuthRepository
) {
    private val preferences =
        context.getSharedPreferences("oblelin_dues_recovery", Context.MODE_PRIVATE)

    suspend fun loadActiveCustomerId(): String? =
        authRepository.licensePreferences.first()
            ?.shopId
            ?.takeIf { it.isNotBlank() }

    suspend fun recordReminder(duesKey: String, amount: Double, nowMillis: Long) {
        val customerId = loadActiveCustomerId() ?: return
        val amountMinor = CurrencyMath.toMinorUnits(amount, null)
        preferences.edit()
            .putLong(reminderTimeKey(customerId, duesKey), nowMillis)
            .putLong(reminderOpenAmountKey(customerId, duesKey), amountMinor)
            .apply()
    }

    suspend fun recoverReminderAmount(
        duesKey: String,
        latestOpenAmount: Double,
        nowMillis: Long
    ): Double {
        val customerId = loadActiveCustomerId() ?: return 0.0
        val remindedAt = preferences.getLong(reminderTimeKey(customerId, duesKey), 0L)
        val elapsed = nowMillis - remindedAt
        // A stored time of 0 means no reminder was recorded, and a reminder older than 30 days
        // (2,592,000,000 ms) earns no credit.
        if (remindedAt <= 0L || elapsed > RECOVERY_WINDOW_MILLIS) return 0.0

        val openKey = reminderOpenAmountKey(customerId, duesKey)
        val openAtReminder = readStoredLong(openKey)
        // Caps the credit at the remaining open amount: if 5000 minor units are stored and 70.00
        // converts to 7000, then 5000 is credited and 0 remains, so later calls for this reminder
        // return 0.0.
        val recoveredMinor = CurrencyMath.toMinorUnits(latestOpenAmount, null).coerceAtMost(openAtReminder)
        if (recoveredMinor <= 0L) return 0.0

        val recoveryKey = recoveredMonthKey(nowMillis, customerId)
        val currentRecovered = readStoredLong(recoveryKey)
        preferences.edit()
            .putLong(openKey, openAtReminder - recoveredMinor)
            .putLong(recoveryKey, currentRecovered + recoveredMinor)
            .apply()
        return CurrencyMath.toMajorUnits(recoveredMinor, null)
    }

    suspend fun loadRecoveredAmount(nowMillis: Long): Double {
        val customerId = loadActiveCustomerId() ?: return 0.0
        return CurrencyMath.toMajorUnits(readStoredLong(recoveredMonthKey(nowMillis, customerId)), null)
    }

    // Older installs may have stored the value as a float.
    private fun readStoredLong(key: String): Long =
        try {
            preferences.getLong(key, 0L)
        } catch (_: ClassCastException) {
            CurrencyMath.toMinorUnits(preferences.getFloat(key, 0f).toDouble(), null)
        }

    private companion object {
        const val RECOVERY_WINDOW_MILLIS = 30L * 24L * 60L * 60L * 1000L

        fun reminderTimeKey(customerId: String, duesKey: String): String =
            "reminded_at_${customerId}_$duesKey"

        fun reminderOpenAmountKey(customerId: String, duesKey: String): String =
            "reminded_open_${customerId}_$duesKey"

        /**
         * The month comes from the device's default time zone, and Locale.US keeps the digits
         * ASCII, so each customer gets one bucket per yyyy-MM month.
         */
        fun recoveredMonthKey(nowMillis: Long, customerId: String): String {
            val month = SimpleDateFormat("yyyy-MM", Locale.US).format(Date(nowMillis))
            return "recovered_${customerId}_$month"
        }
    }
}
