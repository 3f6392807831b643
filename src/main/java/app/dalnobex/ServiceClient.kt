/*
 * Connects through the Play services client supervisor to the service started by the
 * app.dalnobex.service.START action, and wraps the binder it gets back in a ServiceProxy.
 */
package app.dalnobex

import android.content.Context
import android.os.IBinder
import android.os.Looper
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.gms.common.internal.BaseGmsClient
import com.google.android.gms.common.internal.GmsClientSupervisor

class ServiceClient(context: Context, looper: Looper) : BaseGmsClient<ServiceProxy>(
    context, looper, GmsClientSupervisor.getInstance(context), GoogleApiAvailabilityLight.getInstance(), 0, null, null, null
) {
    /**
     * The proxy sends calls to this binder as one-way transactions, with DESCRIPTOR as their
     * token.
     */
    override fun createServiceInterface(binder: IBinder): ServiceProxy {
        return ServiceProxy(binder)
    }

    /**
     * Must equal the token the proxy writes, or the remote side will reject its calls.
     */
    override fun getServiceDescriptor(): String {
        return ServiceProxy.DESCRIPTOR
    }

    override fun getStartServiceAction(): String {
        return "app.dalnobex.service.START"
    }
}
