/*
 * Keeps the sign-up phone field to digits and to the length the dial code allows (10 for India,
 * 15 elsewhere): typed or pasted characters that are not digits are dropped, and input past the
 * limit is cut off.
 */
package app.auth

import android.text.InputFilter
import android.text.Spanned

class PhoneNumberInputFilter(val isIndia: Boolean, val maxLength: Int) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val digits = source.subSequence(start, end).filter { it.isDigit() }
        val room = maxLength - (dest.length - (dend - dstart))
        val accepted = if (digits.length > room) digits.take(room.coerceAtLeast(0)) else digits
        // null keeps the source as it is, when nothing had to be dropped.
        return if (accepted.length == end - start) null else accepted
    }
}
