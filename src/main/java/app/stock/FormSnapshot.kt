/*
 * Captures a product form's field values as strings so they can travel through a Parcel.
 */
package app.stock

import android.os.Parcel
import android.os.Parcelable
import app.model.ParcelableCreator

data class FormSnapshot(
    val name: String,
    val voiceNames: String,
    val sku: String,
    val barcode: String,
    val price: String,
    val purchasePrice: String,
    val stock: String,
    val unit: String,
    val category: String,
    val brand: String,
    val status: String,
    val photoPath: String
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Writes the fields in declaration order; the reading side must consume them in exactly this
     * order or values land in the wrong fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(voiceNames)
        dest.writeString(sku)
        dest.writeString(barcode)
        dest.writeString(price)
        dest.writeString(purchasePrice)
        dest.writeString(stock)
        dest.writeString(unit)
        dest.writeString(category)
        dest.writeString(brand)
        dest.writeString(status)
        dest.writeString(photoPath)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, which is where Android looks it up
         * when unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<FormSnapshot> = ParcelableCreator(1)
    }
}
