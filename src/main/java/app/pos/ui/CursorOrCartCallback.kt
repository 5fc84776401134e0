/*
 * Routes a four-argument call by kind. Kind 0 casts target to PosFragment and adds a product
 * variant through its view model, returning Unit. Any other kind binds the query arguments from
 * target onto p4 and returns a new SQLiteCursor over it. A target or argument of the wrong type
 * for the kind throws ClassCastException.
 */
package app.pos.ui

import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.ui.pos.PosFragment

class CursorOrCartCallback(
    private val target: Any,
    private val kind: Int
) : (Any?, Any?, Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        when (kind) {
            0 -> (target as PosFragment).viewModel.addVariant(
                p1 as ProductEntity,
                p2 as String,
                p3 as String,
                p4 as Double
            )

            else -> {
                // p4 must not be null, or the !! below throws before anything is bound.
                val query = p4 as SQLiteQuery?
                (target as SupportSQLiteQuery).bindTo(y2.i_2(query!!))
                return SQLiteCursor(p2 as SQLiteCursorDriver?, p3 as String?, query)
            }
        }
        return Unit
    }
}
