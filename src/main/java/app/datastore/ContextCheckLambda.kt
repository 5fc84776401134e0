/*
 * Supplies an empty migration list for any context and ignores the context it is given.
 */
package app.datastore

import android.content.Context

object ContextCheckLambda : (Context) -> List<Any?> {
    override fun invoke(context: Context): List<Any?> {
        return emptyList()
    }
}
