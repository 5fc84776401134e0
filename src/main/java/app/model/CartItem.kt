/*
 * Models one cart line that Android can pass between components as a Parcel. The line total is
 * computed from the price in minor units times the quantity, using CurrencyMath. The stored paise
 * value is preferred over converting the double price. The secondary constructor must read fields
 * in exactly the order writeToParcel writes them, including the null flag before the optional long
 * and the count before the modifiers.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import app.pos.ui.CurrencyMath
import java.math.BigDecimal
import java.math.RoundingMode

data class CartItem(
    val productId: String,
    val productName: String,
    val unitPrice: Double,
    val unitPricePaise: Long? = null,
    val quantity: Double,
    val measurementUnit: String = "UNIT",
    val variantId: String? = null,
    val variantName: String? = null,
    val modifiersJson: String? = null,
    val imagePath: String? = null,
    val stockQuantity: Double = 0.0,
    val modifiers: List<app.model.CartItemModifier> = emptyList(),
    val currencyCode: String? = null
) : android.os.Parcelable {
    /**
     * Multiplies minor units by quantity in BigDecimal and rounds half up to a whole minor unit
     * before converting back; e.g. 1999 paise × 1.5 = 2998.5, which gives 2999.
     */
    val totalPrice: Double
        get() = CurrencyMath.toMajorUnits(
            BigDecimal.valueOf(unitPricePaise ?: CurrencyMath.toMinorUnits(unitPrice, currencyCode))
                .multiply(BigDecimal.valueOf(quantity))
                .setScale(0, RoundingMode.HALF_UP)
                .toLong(),
            currencyCode,
        )

    constructor(parcel: android.os.Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readDouble(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        mutableListOf<app.model.CartItemModifier>().apply {
            // Reads the count written by writeToParcel, then reads each modifier in the same
            // order.
            repeat(parcel.readInt()) {
                add(app.model.CartItemModifier.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.readString()
    )

    override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
        dest.writeString(productId)
        dest.writeString(productName)
        dest.writeDouble(unitPrice)
        // A 0/1 flag comes before the long so that null can be told apart, and the constructor
        // checks it before reading.
        dest.writeInt(if (unitPricePaise == null) 0 else 1)
        unitPricePaise?.let(dest::writeLong)
        dest.writeDouble(quantity)
        dest.writeString(measurementUnit)
        dest.writeString(variantId)
        dest.writeString(variantName)
        dest.writeString(modifiersJson)
        dest.writeString(imagePath)
        dest.writeDouble(stockQuantity)
        dest.writeInt(modifiers.size)
        modifiers.forEach { it.writeToParcel(dest, flags) }
        // Currency code is written last, matching the constructor's final read.
        dest.writeString(currencyCode)
    }

    override fun describeContents(): Int = 0

    companion object {
        /** One unit of [product] at its sale price, with its unit, image, stock and modifiers. */
        fun fromProduct(product: com.oblelin.datafleepos.data.local.entity.ProductEntity): CartItem = CartItem(
            productId = product.id,
            productName = product.name,
            unitPrice = product.price,
            unitPricePaise = product.pricePaise,
            quantity = 1.0,
            measurementUnit = product.measurementUnit,
            modifiersJson = product.modifiersJson,
            imagePath = product.imagePath,
            stockQuantity = product.stockQuantity
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<CartItem> {
            override fun createFromParcel(parcel: Parcel): CartItem = CartItem(parcel)

            override fun newArray(size: Int): Array<CartItem?> = arrayOfNulls(size)
        }
    }
}
