// Stand-in for Google Play services, which can't run here: the broker a BaseGmsClient binds to, whose service
// takes transaction 63, keeps the parameters and sends the answer back through the callback binder.
package gms

import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import app.dalnobex.ServiceProxy
import com.google.android.gms.common.internal.GetServiceRequest
import com.google.android.gms.common.internal.IGmsCallbacks
import com.google.android.gms.common.internal.IGmsServiceBroker

class PlayServicesStandIn(private val answer: String) : IGmsServiceBroker.Stub() {
    var params: String? = null

    private val service: Binder = object : Binder(ServiceProxy.DESCRIPTOR) {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            if (code != 63) return super.onTransact(code, data, reply, flags)
            data.enforceInterface(ServiceProxy.DESCRIPTOR)
            params = if (data.readInt() == 1) data.readString() else null
            val callback = data.readStrongBinder()
            data.readString()
            val answerParcel: Parcel = Parcel.obtain()
            answerParcel.writeString(answer)
            callback.transact(FIRST_CALL_TRANSACTION, answerParcel, null, FLAG_ONEWAY)
            answerParcel.recycle()
            return true
        }
    }

    override fun getService(callbacks: IGmsCallbacks, request: GetServiceRequest?) {
        callbacks.onPostInitComplete(0, service, Bundle())
    }
}
