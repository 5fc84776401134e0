/*
 * The text a user typed into a field, without surrounding spaces (the form checks of sign-up,
 * sign-in and settings read fields this way).
 */
package app.util

import android.widget.EditText

fun EditText.inputText(): String = text.toString().trim()
