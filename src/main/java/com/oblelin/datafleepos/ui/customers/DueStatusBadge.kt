/*
 * Helpers of the customers screens: the due-status badge, the shop currency code as a stream, the
 * payment reminder kept by the dues tracker, and the customers phase of the walkthrough.
 */
package com.oblelin.datafleepos.ui.customers

import android.view.View
import android.widget.TextView
import app.spotlight.SpotlightStep
import app.spotlight.SpotlightTourView
import app.storage.OnboardingTourPrefs
import app.storage.SetupStatus
import androidx.core.content.ContextCompat
import app.currency.CurrencyFormatter
import app.customers.CustomerLedgerViewModel
import app.customers.LedgerAccount
import app.repository.DuesRecoveryRepository
import app.repository.SettingsManager
import com.oblelin.pos.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * A positive due reads "Due", a negative one "Advance" with the amount, zero "Settled". A badge
 * with an open balance is tagged STATUS_EXPANDED, which lets the due-since row show.
 */
fun TextView.applyProfessionalDueStatusBadge(due: Double, currencyCode: String) {
    val (label, color) = when {
        due > 0.0 -> "Due ${CurrencyFormatter.formatMoney(due, currencyCode)}" to R.color.color_error
        due < 0.0 -> "Advance ${CurrencyFormatter.formatMoney(-due, currencyCode)}" to R.color.color_success
        else -> "Settled" to R.color.color_success
    }
    text = label
    setTextColor(ContextCompat.getColor(context, color))
    tag = if (due != 0.0) CustomerLedgerViewModel.STATUS_EXPANDED else null
}

/** The shop's currency code, blank until settings are stored. */
fun SettingsManager.getCurrencyCode(): Flow<String> =
    observeSettings().map { it?.currencyCode.orEmpty() }.distinctUntilChanged()

/** Records a reminder for the account's open due, so a later payment counts as recovered. */
suspend fun DuesRecoveryRepository.sendReminder(account: LedgerAccount) =
    recordReminder(account.customerId, account.currentDue, System.currentTimeMillis())

/**
 * The customers phase of the onboarding walkthrough: the header, the summary card, then the add
 * button. Finishing (not skipping) the tour completes the phase and moves the walkthrough on.
 */
fun SpotlightTourView.startCustomersPhase(header: View, summaryCard: View, addButton: View, prefs: OnboardingTourPrefs) {
    onTourCompletedListener = { prefs.completePhaseAndAdvance(SetupStatus.MANAGE_CUSTOMERS) }
    val next = context.getString(R.string.spotlight_customers_step9_btn)
    startTour(
        listOf(
            SpotlightStep(header.id, 1, 3, context.getString(R.string.spotlight_customers_step9_title), "Your customer accounts and their dues.", next, 12f, 6f),
            SpotlightStep(summaryCard.id, 2, 3, context.getString(R.string.spotlight_customers_step9_title), "What customers owe you in total.", next, 16f, 6f),
            SpotlightStep(addButton.id, 3, 3, context.getString(R.string.spotlight_customers_step9_title), context.getString(R.string.spotlight_customers_step9_desc), next, 24f, 8f),
        )
    )
}
