/*
 * Ties BaseServiceProxy to one interface descriptor, which it writes as the token of every parcel.
 */
package app.dalnobex

import android.os.IBinder

class ServiceProxy(remote: IBinder) : BaseServiceProxy(remote, DESCRIPTOR) {
    companion object {
        const val DESCRIPTOR: String = "app.dalnobex.IRemoteService"
    }
}
