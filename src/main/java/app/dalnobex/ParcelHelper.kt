/*
 * Writes a nullable Parcelable as a 1 or 0 presence flag, followed by its contents only when
 * present.
 */
package app.dalnobex

import android.os.Parcel
import android.os.Parcelable

object ParcelHelper {
    @JvmStatic
    fun writeParcelable(parcel: Parcel, value: Parcelable?) {
        parcel.writeInt(if (value == null) 0 else 1)
        value?.writeToParcel(parcel, 0)
    }
}
