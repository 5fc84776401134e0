/*
 * Maps one value to another, with the integer kind choosing the mapping. Uses include CSV
 * escaping, hex bytes, labels for payment types and refund tenders, stepping SQL statements,
 * navigation pop-up options, text cleanup and a JSON serial descriptor. Any kind without a branch
 * takes a nullable String, trims and uppercases it, and keeps it only if exactly two characters
 * remain, otherwise returning null.
 */
package app.repository

import android.content.Context
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder
import app.currency.CurrencyFormatter
import app.model.CartItemModifier
import app.sqlite.SqlStatement
import app.helpers.AppHelpers
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SalePaymentEntity
import com.oblelin.pos.R
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Single-argument functions; [kind] selects which one [invoke] applies.
 */
class MappingFunction(val kind: Int) : (Any?) -> Any? {
    /**
     * Each branch casts o to the type it expects, so a value of another type throws
     * ClassCastException.
     */
    override fun invoke(o: Any?): Any? = when (kind) {
        // toString runs first, so a null input is escaped as the text "null".
        0 -> AppHelpers.escapeCsvField(o.toString())
        // Always gives two lowercase hex digits, and a negative byte shows unsigned, so -1 gives
        // "ff".
        1 -> "%02x".format(o as Byte)
        2 -> "%02x".format(o as Byte)
        // Kinds 3 and 5 only check the type, then return Unit and a new empty list.
        3 -> {
            o as Boolean
            Unit
        }
        // Formats a modifier as "modifierId:modifierName".
        4 -> (o as CartItemModifier).let { mod -> "${mod.modifierId}:${mod.modifierName}" }
        5 -> {
            o as List<*>
            emptyList<Any?>()
        }
        6 -> {
            val paymentType = (o as String)
            // The match is case-sensitive: "upi" gives "UPI" and "cash" gives "Cash", while "UPI"
            // takes the else branch and stays as it is.
            when (paymentType) {
                "upi", "qr" -> paymentType.uppercase()
                else -> paymentType.replaceFirstChar { ch ->
                    if (ch.isLowerCase()) {
                        ch.titlecase(java.util.Locale.getDefault())
                    } else {
                        ch.toString()
                    }
                }
            }
        }
        // Returns the Boolean from a single step.
        7 -> (o as SqlStatement).run { ((o as SqlStatement).step()) }
        // Steps until step returns false and collects column 0 of each row, and toInt wraps values
        // outside the Int range.
        8 -> (o as SqlStatement).run { ((o as SqlStatement).let { stmt -> buildList { while (stmt.step()) add(stmt.getLong(0).toInt()) } }) }
        // Pops back to dashboardFragment, removing it as well, and launches single-top.
        9 -> (o as NavOptionsBuilder).run { popUpTo(R.id.dashboardFragment) { inclusive = true }; launchSingleTop = true }
        10 -> (o as PopUpToBuilder).run { inclusive = true }
        11 -> (o as PopUpToBuilder).run { inclusive = true }
        // Int overflow wraps.
        12 -> (o as Int) * 2
        // For example, "  a \t b " becomes "a b".
        13 -> (o as String).replace(Regex("\\s+"), " ").trim()
        14 -> (o as String).length >= 2
        // For example, "hELLO" becomes "Hello".
        15 -> (o as String).lowercase().replaceFirstChar { it.titlecaseChar() }
        16 -> (o as ProductEntity).name
        17 -> (o as ProductEntity).name
        18 -> (o as ProductEntity).name
        19 -> (o as ProductEntity).name
        20 -> (o as Context).let { ctx -> GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS }
        21 -> "%02x".format(o as Byte)
        22 -> "%02x".format(o as Byte)
        // Registers the five JSON element kinds in this order, each with its serializer's
        // descriptor (a literal is a primitive).
        23 -> (o as ClassSerialDescriptorBuilder).run {
            element("JsonPrimitive", JsonPrimitive.serializer().descriptor)
            element("JsonNull", JsonNull.serializer().descriptor)
            element("JsonLiteral", JsonPrimitive.serializer().descriptor)
            element("JsonObject", JsonObject.serializer().descriptor)
            element("JsonArray", JsonArray.serializer().descriptor)
        }
        24 -> (o as Map.Entry<*, *>).let { (key, value) ->
            val builder = StringBuilder()
            // The key is written quoted and escaped, as JSON prints a string, then ':' and the
            // element's string form are appended.
            builder.append(JsonPrimitive(key as String).toString())
            builder.append(':').append(value as JsonElement).toString()
        }
        // The method is uppercased only for matching. For example, "upi" gives "• Reverse UPI /
        // Bank: " followed by the formatted amount, and an unknown method keeps its original case.
        25 -> (o as SalePaymentEntity).let { p ->
            val method = p.method.uppercase()
            val tenderDescription = when (method) {
                "CASH" -> "Return Cash"
                "CARD" -> "Reverse Card (via Terminal)"
                "UPI", "UPI_QR" -> "Reverse UPI / Bank"
                "DIGITAL_OTHER" -> "Reverse Bank Transfer"
                else -> "Refund via ${p.method}"
            }
            "• $tenderDescription: ${CurrencyFormatter.formatMoney(p.amount)}"
        }

        26 -> (o as PopUpToBuilder).run { inclusive = true }
        27 -> (o as PopUpToBuilder).run { inclusive = true }
        // Returns the throwable's cause, which may be null.
        28 -> (o as Throwable).cause
        else -> (o as String?)?.trim()?.uppercase()?.takeIf { it.length == 2 }
    }
}
