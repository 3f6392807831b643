/*
 * Sends one-way binder calls: obtainParcel writes the interface token first, then the caller fills
 * the parcel and passes it to transact.
 */
package app.dalnobex

import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

open class BaseServiceProxy(private val remote: IBinder, private val descriptor: String) : IInterface {
    override fun asBinder(): IBinder {
        return remote
    }

    fun obtainParcel(): Parcel {
        val parcel: Parcel = Parcel.obtain()
        parcel.writeInterfaceToken(descriptor)
        return parcel
    }

    fun transact(parcel: Parcel, code: Int) {
        try {
            remote.transact(code, parcel, null, IBinder.FLAG_ONEWAY)
        } finally {
            // Recycled even when transact throws, so the caller must not touch the parcel
            // afterwards.
            parcel.recycle()
        }
    }
}
