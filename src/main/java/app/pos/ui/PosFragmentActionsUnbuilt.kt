/*
 * OUT OF THE BUILD (README names it): PosFragmentActions kinds 4, 5 and 6, moved verbatim out
 * of app/pos/ui/PosFragmentActions.kt. They are built by no file and read members no class has
 * (checkoutState as text, onSalesUpdated, scannerOverlay).
 */
package app.pos.ui

import kotlinx.coroutines.flow.collectLatest

// Branches of PosFragmentActions.run(), inside `when (kind)`:
            4 -> fragment.viewModel.checkoutState.collectLatest {
                fragment.binding.textCheckout.text = it
            }
            5 -> fragment.salesRepository.observeSales().collectLatest {
                fragment.onSalesUpdated(it)
            }
            6 -> fragment.viewModel.scannerOverlay.collectLatest {
                fragment.stickyScannerOverlay = it
            }
