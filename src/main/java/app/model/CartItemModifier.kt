/*
 * Carries one modifier chosen for a cart item, with its ID, name and price, and can be passed
 * between Android components as a Parcelable.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

data class CartItemModifier(
    val modifierId: String,
    val modifierName: String,
    val price: Double
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them; the !! throws if a string
     * comes back null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readDouble()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(modifierId)
        parcel.writeString(modifierName)
        parcel.writeDouble(price)
    }

    override fun describeContents(): Int = 0

    /**
     * Android looks up this CREATOR object by name to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<CartItemModifier> {
        override fun createFromParcel(p: Parcel): CartItemModifier = CartItemModifier(p)
        override fun newArray(size: Int): Array<CartItemModifier?> = arrayOfNulls(size)
    }
}
