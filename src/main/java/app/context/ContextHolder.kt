/*
 * Holds an Android Context in one read-only property so it can be passed around.
 */
package app.context

import android.content.Context

class ContextHolder(val context: Context)
