package unified.vpn.sdk

import android.app.Service
import android.os.IBinder

/**
 * Names the service that RemoteServiceSource binds and turns its binder into T.
 */
interface RemoteServiceMapper<T> {
    val serviceClass: Class<out Service>

    fun map(binder: IBinder): T
}

class DaemonMapper : RemoteServiceMapper<IDaemonsService> {
    override val serviceClass = DaemonsService::class.java

    override fun map(binder: IBinder): IDaemonsService = IDaemonsService.Stub.asInterface(binder)
}
