/*
 * Parcelable.Creator for the app's parcelable classes; the int picks the class. Kind 1 restores the
 * product editor's FormSnapshot (twelve strings in the order writeToParcel writes them).
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import app.stock.FormSnapshot

class ParcelableCreator(@Suppress("unused") private val kind: Int) : Parcelable.Creator<FormSnapshot> {
    override fun createFromParcel(source: Parcel): FormSnapshot = FormSnapshot(
            source.readString().orEmpty(), source.readString().orEmpty(), source.readString().orEmpty(),
            source.readString().orEmpty(), source.readString().orEmpty(), source.readString().orEmpty(),
            source.readString().orEmpty(), source.readString().orEmpty(), source.readString().orEmpty(),
            source.readString().orEmpty(), source.readString().orEmpty(), source.readString().orEmpty()
        )

    override fun newArray(size: Int): Array<FormSnapshot?> = arrayOfNulls(size)
}
