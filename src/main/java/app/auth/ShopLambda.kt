/*
 * Packs three unrelated callbacks into one function object: the type field picks the case, and
 * each case casts the five constructor slots and the argument to what it needs. Type 0 applies
 * credentials handed back from registration and signs in. Type 1 records a navigated back-stack
 * entry and forwards it together with the entries passed since the previous one. Any other type
 * looks up one active product in a shop whose barcode, sku or name clashes with the given values.
 * A slot holding the wrong type for the chosen case fails with ClassCastException on invoke.
 */
package app.auth

import android.os.Bundle
import android.widget.EditText
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.ui.auth.LoginFragment
import kotlin.jvm.internal.Ref

class ShopLambda(
    val targetEntry: Any?, val backStackEntries: Any?, val activity: Any?, val activityArgs: Any?,
    val context: Any?, val type: Int
) : (Any?) -> Any? {
    /**
     * Cases 0 and 1 return Unit; the else case returns a ProductEntity or null.
     */
    override fun invoke(value: Any?): Any? = when (type) {
        0 -> {
            // Fills in the credentials handed back by the registration screen and signs in with them
            val passwordData = targetEntry as LiveData<String>
            val savedStateHandle = backStackEntries as SavedStateHandle
            val emailInput = activity as EditText
            val passwordInput = activityArgs as EditText
            val fragment = context as LoginFragment
            val email = value as String?
            if (email != null && !email.isBlank()) {
                val password = passwordData.value ?: ""
                // Removing both keys means later reads of this SavedStateHandle no longer see the
                // handed-back credentials.
                savedStateHandle.remove<String>("registeredEmail")
                savedStateHandle.remove<String>("registeredPassword")
                // The inputs are filled before signIn, so the form shows the values being signed
                // in with.
                emailInput.setText(email)
                passwordInput.setText(password)
                fragment.viewModel.signIn(email, password)
            }
            Unit
        }
        // Kind 1 is the navigation library's own back-stack lambda (NavController internals);
        // it stands in ShopLambdaUnbuilt.kt, out of the build.
        1 -> throw IllegalStateException("ShopLambda kind 1 is not built")
        else -> {
            val shopId = targetEntry as String
            val currentEditingId = backStackEntries as String?
            val barCode = activity as String
            val sku = activityArgs as String
            val name = context as String
            (value as SQLiteConnection).prepare(
                "\n        SELECT * FROM products\n        WHERE shopId = ?\n          AND isActive = 1\n          AND (? IS NULL OR id != ?)\n          AND (\n            (? != '' AND barcode = ?)\n            OR (? != '' AND sku = ? COLLATE NOCASE)\n            OR name = ? COLLATE NOCASE\n          )\n        LIMIT 1\n        "
            ).use { statement ->
                statement.bindText(1, shopId)
                // Parameters 2 and 3 both carry the id being edited. When it is null, the IS NULL
                // test passes for every row; otherwise that product is left out of the clash
                // check.
                if (currentEditingId == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindText(2, currentEditingId)
                }
                if (currentEditingId == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindText(3, currentEditingId)
                }
                // Barcode and sku are each bound twice, once for the non-empty guard and once for
                // the comparison, so an empty value never matches on that field, while name always
                // takes part. For example, while editing id p7 with sku AB-1, a different active
                // product in the same shop with sku ab-1 is returned.
                statement.bindText(4, barCode)
                statement.bindText(5, barCode)
                statement.bindText(6, sku)
                statement.bindText(7, sku)
                statement.bindText(8, name)
                // Every column index is resolved before stepping, so a missing column throws even
                // when no row would match.
                val idIndex = getColumnIndexOrThrow(statement, "id")
                val shopIdIndex = getColumnIndexOrThrow(statement, "shopId")
                val nameIndex = getColumnIndexOrThrow(statement, "name")
                val skuIndex = getColumnIndexOrThrow(statement, "sku")
                val barcodeIndex = getColumnIndexOrThrow(statement, "barcode")
                val priceIndex = getColumnIndexOrThrow(statement, "price")
                val pricePaiseIndex = getColumnIndexOrThrow(statement, "pricePaise")
                val purchasePriceIndex = getColumnIndexOrThrow(statement, "purchasePrice")
                val purchasePricePaiseIndex = getColumnIndexOrThrow(statement, "purchasePricePaise")
                val stockQuantityIndex = getColumnIndexOrThrow(statement, "stockQuantity")
                val measurementUnitIndex = getColumnIndexOrThrow(statement, "measurementUnit")
                val imagePathIndex = getColumnIndexOrThrow(statement, "imagePath")
                val categoryIndex = getColumnIndexOrThrow(statement, "category")
                val brandIndex = getColumnIndexOrThrow(statement, "brand")
                val isActiveIndex = getColumnIndexOrThrow(statement, "isActive")
                val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
                val updatedAtIndex = getColumnIndexOrThrow(statement, "updatedAt")
                val syncStatusIndex = getColumnIndexOrThrow(statement, "syncStatus")
                val parentIdIndex = getColumnIndexOrThrow(statement, "parentId")
                val hasVariantsIndex = getColumnIndexOrThrow(statement, "hasVariants")
                val variantAxesIndex = getColumnIndexOrThrow(statement, "variantAxes")
                val variantValuesIndex = getColumnIndexOrThrow(statement, "variantValues")
                val variantsJsonIndex = getColumnIndexOrThrow(statement, "variantsJson")
                val modifiersJsonIndex = getColumnIndexOrThrow(statement, "modifiersJson")
                val imageUrlIndex = getColumnIndexOrThrow(statement, "imageUrl")
                val itemTypeIndex = getColumnIndexOrThrow(statement, "itemType")
                // LIMIT 1 and a single step give the first clashing row, or null when nothing
                // clashes; use closes the statement either way.
                if (statement.step()) {
                    // Only pricePaise, purchasePricePaise, parentId, variantsJson, modifiersJson
                    // and imageUrl are checked for SQL NULL; isActive and hasVariants become true
                    // for any nonzero value.
                    ProductEntity(
                        statement.getText(idIndex), statement.getText(shopIdIndex), statement.getText(nameIndex), statement.getText(skuIndex), statement.getText(barcodeIndex), statement.getDouble(priceIndex), if (statement.isNull(pricePaiseIndex)) null else statement.getLong(pricePaiseIndex), statement.getDouble(purchasePriceIndex), if (statement.isNull(purchasePricePaiseIndex)) null else statement.getLong(purchasePricePaiseIndex), statement.getDouble(stockQuantityIndex), statement.getText(measurementUnitIndex), statement.getText(imagePathIndex), statement.getText(categoryIndex), statement.getText(brandIndex), statement.getLong(isActiveIndex).toInt() != 0, statement.getLong(createdAtIndex), statement.getLong(updatedAtIndex), statement.getText(syncStatusIndex), if (statement.isNull(parentIdIndex)) null else statement.getText(parentIdIndex), statement.getLong(hasVariantsIndex).toInt() != 0, statement.getText(variantAxesIndex), statement.getText(variantValuesIndex), if (statement.isNull(variantsJsonIndex)) null else statement.getText(variantsJsonIndex), if (statement.isNull(modifiersJsonIndex)) null else statement.getText(modifiersJsonIndex), if (statement.isNull(imageUrlIndex)) null else statement.getText(imageUrlIndex), statement.getText(itemTypeIndex)
                    )
                } else null
            }
        }
    }
}
