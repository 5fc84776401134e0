/*
 * Wraps one of two suspend actions in an object whose invoke runs it: recording one part of a
 * split payment, or opening a cash shift. The private constructor stores a mode code and only the
 * fields that action reads, and each public constructor fills the rest with null or zero.
 */
package app.pos.ui

import app.dayend.DayEndViewModel

/**
 * Coroutine bodies for recording one part of a split payment and for opening a cash shift.
 */
class OpenShiftLambda private constructor(
    private val mode: Int,
    private val posViewModel: PosCartViewModel?,
    private val saleId: String?,
    private val dayEndViewModel: DayEndViewModel?,
    private val amount: Double,
    private val partCount: Int,
) {
    /** Opens a cash shift with [openingCash]. */
    constructor(dayEndViewModel: DayEndViewModel, openingCash: Double) :
        this(2, null, null, dayEndViewModel, openingCash, 0)

    /** Records a split payment; [mode] is 0 or 1. */
    constructor(posViewModel: PosCartViewModel, saleId: String, amount: Double, partCount: Int, mode: Int) :
        this(mode, posViewModel, saleId, null, amount, partCount)

    /**
     * Modes 0 and 1 take the same path, and any other mode opens a shift. The !! assertions hold
     * because each public constructor sets the references its mode uses.
     */
    suspend fun invoke() {
        when (mode) {
            0, 1 -> posViewModel!!.paymentRecorder.record(saleId!!, "SPLIT", amount, partCount)
            else -> {
                val viewModel = dayEndViewModel!!
                viewModel.shiftRepository.openShift(amount)
                    .onSuccess { viewModel.refresh() }
                    .onFailure { viewModel.messageFlow.emit(it.message ?: "Could not open shift.") }
            }
        }
    }
}
