/*
 * Which order modes a business type may use. Food businesses (the types for which QR menu
 * ordering exists) may use every mode; any other business bills at the counter only.
 */
package app.businessrules

/** Business type keys that serve food and so take table, QR and self ordering. */
private val restaurantTypes = setOf("restaurant", "cafe", "food_truck", "sweets")

fun isRestaurant(businessType: String): Boolean = businessType in restaurantTypes

fun isOrderModeAllowed(businessType: String, orderMode: String): Boolean =
    orderMode == "staff_billing" || isRestaurant(businessType)
