/*
 * Dispatches one two-argument callback to one of nine behaviours chosen by kind, casting receiver
 * and both arguments to the types that behaviour expects. The behaviours cover dashboard
 * navigation, a flow collector's context check, category toggles, product selection, stock counts,
 * purchase-save feedback, a confirmation dialog for archiving a support request, and delimiter
 * searches over a character sequence. No state is kept between calls beyond the two constructor
 * values. A wrong kind for a given receiver or argument pair fails with a ClassCastException at
 * the first cast.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.dashboard

import android.os.Bundle
import android.widget.Toast
import com.oblelin.datafleepos.ui.dashboard.DashboardFragment
import com.oblelin.datafleepos.ui.purchase.PurchaseEntryFragment
import com.oblelin.pos.R
import app.helpers.AppHelpers
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.internal.ScopeCoroutine
import app.model.AlertAction
import app.navigation.NavigationHelper

/** Two-argument callback shared by several screens; [kind] selects the behaviour, [receiver] is its target. */
public class ActionHandler(val receiver: Any, val kind: Int) : Function2<Any?, Any?, Any?> {
    /**
     * Returns Unit for the screen behaviours, an Int count for kind 1, and a Pair of match index
     * and match length, or null, for the two search kinds.
     */
    override fun invoke(obj: Any?, obj1: Any?): Any? {
        when (this.kind) {
            0 -> {
                val dashboardFragment = this.receiver as DashboardFragment
                val alertAction = obj as AlertAction
                val id: String? = obj1 as String?
                val expected: AlertAction? = runCatching { AlertAction.valueOf(alertAction.name) }.getOrNull()
                if (expected != null) {
                    var data: Bundle? = null
                    // A bundle is only built for a product edit with a non-blank id, and the id
                    // goes under both keys; every other destination gets a null bundle.
                    if (expected == AlertAction.NAVIGATE_PRODUCT_EDIT && !id.isNullOrBlank()) {
                        data = AppHelpers.bundleOf(Pair("product_id", id), Pair("productId", id))
                    }
                    // Only ordinals 0 to 6 and 9 have a destination; 7, 8 and any other ordinal
                    // return Unit without navigating.
                    val destination = when (expected.ordinal) {
                        0 -> R.id.action_dashboardFragment_to_productListFragment
                        1 -> R.id.action_dashboardFragment_to_productEditFragment
                        2 -> R.id.action_dashboardFragment_to_salesHistoryFragment
                        3 -> R.id.action_dashboardFragment_to_customersFragment
                        4 -> R.id.action_dashboardFragment_to_premiumUpgradeFragment
                        5 -> R.id.action_dashboardFragment_to_aboutFragment
                        6 -> R.id.action_dashboardFragment_to_syncQueueFragment
                        9 -> R.id.action_dashboardFragment_to_mySupportRequestsFragment
                        else -> return Unit
                    }
                    dashboardFragment.navigateWhenStarted(destination, data)
                }
                return Unit
            }
            1 -> {
                // Counts matching context elements and rejects emissions from a foreign coroutine.
                val collector = this.receiver as SafeCollector<*>
                // The count comes in as the running total and goes back out, so this branch can be
                // folded over every element of an emission context.
                var count = obj as Int
                val element = obj1 as CoroutineContext.Element
                val key = element.key
                val collectElement = collector.collectContext[key]
                // Job is compared by key identity because the emitting job may differ from the
                // collecting job yet still be legal.
                if (key === Job) {
                    val collectJob = collectElement as Job?
                    var emissionParentJob: Job? = null
                    var current: Job? = element as Job
                    // The walk skips ScopeCoroutine wrappers and stops at the collecting job or
                    // the first other job. For example, an emission from a ScopeCoroutine whose
                    // parent is the collect job stops on the collect job, matches it, and passes.
                    while (current != null) {
                        if (current === collectJob || current !is ScopeCoroutine<*>) {
                            emissionParentJob = current
                            break
                        }
                        current = current.parent
                    }
                    if (emissionParentJob !== collectJob) {
                        throw IllegalStateException(
                            ("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " +
                                emissionParentJob + ", expected child of " + collectJob +
                                ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'").toString()
                        )
                    }
                    // With no collecting job, both sides are null, the check above passes, and the
                    // count is left unchanged.
                    if (collectJob != null) {
                        count++
                    }
                } else if (element !== collectElement) {
                    // Int.MIN_VALUE marks a mismatch; later increments from other elements cannot
                    // bring it back to the expected size.
                    count = Int.MIN_VALUE
                } else {
                    count++
                }
                return count
            }
            2, 3, 4, 6 -> throw IllegalStateException("ActionHandler kind $kind is out of the build (see ActionHandlerUnbuilt.kt)")
            5 -> {
                val fragment = this.receiver as PurchaseEntryFragment
                val saved = obj as Boolean
                val error = obj1 as String?
                if (fragment.isAdded) {
                    if (saved) {
                        Toast.makeText(fragment.requireContext(), R.string.purchase_saved, Toast.LENGTH_SHORT).show()
                        // A successful save also leaves the screen by popping the back stack.
                        NavigationHelper.findNavController(fragment).popBackStack()
                    } else {
                        Toast.makeText(
                            fragment.requireContext(),
                            fragment.getString(R.string.purchase_save_failed, error ?: ""),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                return Unit
            }
            7 -> {
                val chArray = this.receiver as CharArray
                val sequence = obj as CharSequence
                val startIndex = obj1 as Int
                // Returns the first position at or after startIndex that holds any of the receiver
                // characters, with a match length that is always 1. A case-sensitive search of
                // "a,b;c" for ',' and ';' from 2 gives (3, 1).
                val index = sequence.indexOfAny(chArray, startIndex, false)
                return if (index >= 0) Pair(index, 1) else null
            }
            else -> {
                // Finds the first delimiter occurring at or after the start index.
                val delimiters = this.receiver as List<String>
                val sequence = obj as CharSequence
                val startIndex = obj1 as Int
                var match: Pair<Int, String>? = null
                // A single delimiter uses a plain indexOf. An empty list takes the loop below and
                // finds nothing, returning null.
                if (delimiters.size == 1) {
                    val delimiter = delimiters.single()
                    val index = sequence.indexOf(delimiter, startIndex)
                    if (index >= 0) {
                        match = Pair(index, delimiter)
                    }
                } else {
                    // The range runs up to and including the length, so an empty delimiter can
                    // still match at the very end. A negative start index is raised to 0.
                    val indices = IntRange(startIndex.coerceAtLeast(0), sequence.length)
                    if (sequence is String) {
                        for (index in indices) {
                            // At each position the first delimiter in list order that matches
                            // wins, so an earlier, shorter delimiter hides a later, longer one
                            // that starts at the same place.
                            val delimiter = delimiters.firstOrNull { it.regionMatches(0, sequence, index, it.length, false) }
                            if (delimiter != null) {
                                match = Pair(index, delimiter)
                                break
                            }
                        }
                    } else {
                        for (index in indices) {
                            val delimiter = delimiters.firstOrNull { it.regionMatches(0, sequence, index, it.length, false) }
                            if (delimiter != null) {
                                match = Pair(index, delimiter)
                                break
                            }
                        }
                    }
                }
                // Only the delimiter's length is returned. Searching "a--b" for "-" and "--" from
                // 0 gives (1, 1), because "-" comes first in the list.
                return if (match != null) Pair(match.first, match.second.length) else null
            }
        }
    }
}
