/*
 * Parcelable carrying one nullable string, which is all that writeToParcel writes.
 */
package requests

import android.os.Parcel
import android.os.Parcelable

class RequestParams(val value: String?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(value)
    }
}
