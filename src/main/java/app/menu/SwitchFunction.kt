/*
 * Bundles many unrelated one-argument lambdas into one function object, with caseId picking the
 * branch that invoke runs. Each branch casts the input to the type it expects and returns its own
 * result. The branches cover quoting and URL-encoding strings, navigation graph lookups and
 * popUpTo options, SQL column fragments, hex-formatting bytes, queries on a SQLiteConnection and
 * sale item labels. caseId is fixed at construction and no state is shared, so an instance always
 * runs the same branch. A wrong input type throws ClassCastException, and any caseId outside 0–28
 * falls to the sale item branch.
 */
package app.menu

import android.content.res.Resources
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavDestination
import androidx.navigation.PopUpToBuilder
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection
import app.database.TableColumn
import app.helpers.AppHelpers
import app.state.SavedStateViewModel
import com.oblelin.datafleepos.data.local.entity.MasterProductEntity
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import com.oblelin.datafleepos.ui.dashboard.DashboardFragment
import com.oblelin.datafleepos.ui.onboarding.OnboardingWizardFragment
import java.net.URLEncoder
import java.util.Locale

class SwitchFunction(val caseId: Int) : (Any) -> Any? {

    override fun invoke(input: Any): Any? {
        return when (caseId) {
            // Wraps the text in double quotes and appends an asterisk, so milk becomes "milk"*.
            0 -> {
                val it = input as String
                "\"$it\"*"
            }
            // Joins a URL-encoded key and value with '='. Both must be Strings. URLEncoder turns
            // spaces into '+', and the replace turns those into %20, so ("store name", "A&B")
            // gives store%20name=A%26B. A literal plus was already encoded as %2B, so the replace
            // leaves it alone.
            1 -> {
                val it = input as Pair<*, *>
                (URLEncoder.encode(
                    it.first as String,
                    Charsets.UTF_8.name()
                ).replace("+", "%20")
                    .toString() + '=' + URLEncoder.encode(
                    it.second as String,
                    Charsets.UTF_8.name()
                )
                    .replace("+", "%20")).toString()
            }
            2, 15 -> throw IllegalStateException("SwitchFunction case $caseId is out of the build (see SwitchFunctionUnbuilt.kt)")
            3 -> {
                // Renders a map entry as key:value, so a=1 gives "a:1". A null key or value prints
                // as "null".
                val (first, second) = input as Map.Entry<*, *>
                "$first:$second"
            }
            4 -> {
                // Builds the view model around a SavedStateHandle created from the creation
                // extras.
                val it = input as CreationExtras
                SavedStateViewModel(it.createSavedStateHandle())
            }
            5 -> {
                val it = input as NavDestination
                // Returns the parent graph only when this destination is that graph's start
                // destination. It returns null at the root or for any other child.
                val parent = it.parent
                if (parent != null && parent.startDestinationId == it.id) parent else null
            }
            6 -> {
                val it = input as NavDestination
                // Same rule as the previous branch.
                val parent = it.parent
                if (parent != null && parent.startDestinationId == it.id) parent else null
            }
            7 -> {
                val it = input as NavDestination
                it.id
            }
            8 -> {
                // Builds one column definition. With name qty, type REAL, notNull true and default
                // 0, the result is `qty` REAL NOT NULL DEFAULT 0. The default is inserted
                // verbatim, so a text default must already carry its SQL quotes.
                val it = input as TableColumn
                val sb = StringBuilder()
                sb.append("`${it.name}` ${it.type}")
                if (it.notNull) {
                    sb.append(" NOT NULL")
                }
                val str = it.defaultValue
                if (str != null) {
                    sb.append(" DEFAULT $str")
                }
                sb.toString()
            }
            9 -> {
                // This branch and the next two backtick-quote the column name, so a name that
                // matches an SQL keyword stays a valid identifier.
                val it = input as TableColumn
                "`${it.name}`"
            }
            10 -> {
                val it = input as TableColumn
                "`${it.name}`"
            }
            11 -> {
                val it = input as TableColumn
                "`${it.name}`"
            }
            12 -> {
                val b = input as Byte
                // Masking with 0xff makes a negative byte print as exactly two digits, so -1 gives
                // ff.
                String.format("%02x", b.toInt() and 0xff)
            }
            13 -> {
                // Ignores the input and always returns 200L.
                200L
            }
            14 -> {
                // Returns the input unchanged.
                input
            }
            16 -> {
                val it = input as Resources
                // Compares the night-mode bits of uiMode with the night-yes value, so the result
                // is true only while the dark theme is active.
                if ((it.configuration.uiMode and 0x30) == 0x20) true else false
            }
            17 -> {
                val it = input as SQLiteConnection
                // Binding 60 to the placeholder caps the result at 60 rows. With no ORDER BY, the
                // query does not fix which rows come back.
                val stmt = it.prepare("SELECT * FROM master_products LIMIT ?")
                try {
                    stmt.bindLong(1, 60L)
                    // Column indexes are resolved by name once, before stepping. A missing column
                    // throws before any row is read.
                    val c_barcode = getColumnIndexOrThrow(stmt, "barcode")
                    val c_name = getColumnIndexOrThrow(stmt, "name")
                    val c_brand = getColumnIndexOrThrow(stmt, "brand")
                    val c_category = getColumnIndexOrThrow(stmt, "category")
                    val c_measurementUnit = getColumnIndexOrThrow(stmt, "measurement_unit")
                    val c_mrp = getColumnIndexOrThrow(stmt, "mrp")
                    val c_imageUrl = getColumnIndexOrThrow(stmt, "imageUrl")
                    val destination = ArrayList<MasterProductEntity>()
                    while (stmt.step()) {
                        // Every column except imageUrl is read as non-null. imageUrl is checked
                        // with isNull so that a stored NULL becomes a null image.
                        val item = MasterProductEntity(
                            stmt.getText(c_barcode),
                            stmt.getText(c_name),
                            stmt.getText(c_brand),
                            stmt.getText(c_category),
                            stmt.getText(c_measurementUnit),
                            stmt.getDouble(c_mrp),
                            if (stmt.isNull(c_imageUrl)) null else stmt.getText(c_imageUrl)
                        )
                        destination.add(item)
                    }
                    destination
                } finally {
                    // Closing in finally releases the statement even when a lookup or a row read
                    // throws.
                    stmt.close()
                }
            }
            18 -> {
                val it = input as SQLiteConnection
                // Keeps the 5000 newest log rows by createdAt and deletes the rest, so a table of
                // 5200 rows loses 200.
                val stmt = it.prepare(
                    "\n        DELETE FROM system_logs\n        WHERE id NOT IN (\n            SELECT id FROM system_logs ORDER BY createdAt DESC LIMIT ?\n        )\n        "
                )
                try {
                    stmt.bindLong(1, 5000L)
                    stmt.step()
                    // The branch result is the number of rows the delete just changed on this
                    // connection.
                    getTotalChangedRows(it)
                } finally {
                    stmt.close()
                }
            }
            19 -> {
                input as Boolean
                DashboardFragment.SCAN_MODES
                // Returns Unit whatever the flag is.
                Unit
            }
            20 -> {
                val it = input as PopUpToBuilder
                // inclusive makes popUpTo remove the target destination as well as the entries
                // above it. The later PopUpToBuilder branches set the same option.
                it.inclusive = true
                Unit
            }
            21 -> {
                val it = input as PopUpToBuilder
                it.inclusive = true
                Unit
            }
            22 -> {
                val map = input as Map<*, *>
                (map.get("likelyPrinter") as Boolean).not()
            }
            23 -> {
                val map = input as Map<*, *>
                (map.get("displayName") as String).lowercase(Locale.ROOT)
            }
            24 -> {
                val it = input as PopUpToBuilder
                it.inclusive = true
                Unit
            }
            25 -> {
                val it = input as PopUpToBuilder
                OnboardingWizardFragment.businessTypes
                it.inclusive = true
                Unit
            }
            26 -> {
                val it = input as Byte
                // Formats the byte directly. The formatter treats a negative byte as unsigned, so
                // the output matches the masked branch above, with -1 giving ff.
                String.format("%02x", it)
            }
            27 -> {
                val it = input as String
                // This branch and the next pass the text through the CSV field escaper.
                AppHelpers.escapeCsvField(it.toString())
            }
            28 -> {
                val it = input as String
                AppHelpers.escapeCsvField(it.toString())
            }
            else -> {
                // Any caseId below 0 or above 28 lands here and formats a sale item label.
                val it = input as SaleItemEntity
                val qVal = it.quantity
                // Whole quantities drop their decimal part, so 2.0 gives "Rice (2 kg)" while 1.5
                // stays "Rice (1.5 kg)".
                val qStr = if (qVal % 1.0 == 0.0) qVal.toInt() else qVal
                "${it.productName} (${qStr} ${it.measurementUnit})"
            }
        }
    }
}
