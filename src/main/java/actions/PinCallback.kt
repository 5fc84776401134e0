/*
 * Result callbacks handed to MainActivity.showPinDialog, chosen by kind. Kind 3 (the POS title's
 * long press, RowLongClickListener) captures nothing: the PIN dialog itself does the unlocking, so
 * the result needs no further step.
 */
package actions

class PinCallback(@Suppress("UNUSED_PARAMETER") kind: Int) : (Boolean) -> Unit {
    override fun invoke(unlocked: Boolean) = Unit
}
