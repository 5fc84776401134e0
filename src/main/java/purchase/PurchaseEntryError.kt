/*
 * Why a purchase line edit was refused: the line is no longer on the purchase, or its typed
 * quantity or unit cost does not parse (app.auth.ActionClickListener kind 2 marks the fields).
 */
package purchase

enum class PurchaseEntryError { NO_PRODUCT, INVALID_QUANTITY, INVALID_COST }
