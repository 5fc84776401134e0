/*
 * OUT OF THE BUILD (README names it): PosFragmentActions kinds 2, 4, 5 and 6, moved verbatim out
 * of app/pos/ui/PosFragmentActions.kt. Kind 2 (cart + totals render) calls fragment.cartTotals /
 * renderCart, which stand nowhere: the POS screen renders its cart and totals through
 * PosStateCollector -> CartRenderJob, and kind 2's two builders (PosFragmentStatusUpdater mode 0,
 * PosLoadContinuation.observeUi) are called by nothing. Kinds 4-6 are built by no file and read
 * members no class has (checkoutState as text, onSalesUpdated, scannerOverlay).
 */
package app.pos.ui

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

// Branches of PosFragmentActions.run(), inside `when (kind)`:
            2 -> {
                var lastContent: List<CartItem> = emptyList()

                // Totals are recomputed from every uiState emission but passed on only when they
                // differ from the previous totals.
                val totalsFlow = fragment.viewModel.uiState
                    .map { fragment.cartTotals(it) }
                    .distinctUntilChanged()

                // Emits whenever either the displayed items or the totals change, and
                // distinctUntilChanged then drops equal pairs, so the same content isn't rendered
                // twice.
                val cartFlow =
                    combine(
                        fragment.viewModel.cartFlow,
                        totalsFlow
                    ) { items, totals ->
                        lastContent = items
                        items to totals
                    }.distinctUntilChanged()

                // With collectLatest, a newer pair cancels the block still handling the previous
                // one.
                cartFlow.collectLatest { (items, totals) ->
                    fragment.renderCart(items, totals)
                }
            }
            4 -> fragment.viewModel.checkoutState.collectLatest {
                fragment.binding.textCheckout.text = it
            }
            5 -> fragment.salesRepository.observeSales().collectLatest {
                fragment.onSalesUpdated(it)
            }
            6 -> fragment.viewModel.scannerOverlay.collectLatest {
                fragment.stickyScannerOverlay = it
            }
