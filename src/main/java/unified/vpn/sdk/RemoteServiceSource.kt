/*
 * Binds the service class named by a RemoteServiceMapper and suspends until the binder arrives,
 * then maps it to T. The mapped value sits in a volatile field that onServiceDisconnected clears,
 * so bind returns it at once while it is set and binds again after a drop. A refused bind or a
 * null binder comes back as a failed Result.
 */
package unified.vpn.sdk

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import kotlinx.coroutines.suspendCancellableCoroutine

class RemoteServiceSource<T> private constructor(
    private val context: Context,
    private val mapper: RemoteServiceMapper<T>
) {
    @Volatile
    private var service: T? = null

    /**
     * Binds the service, or answers the one already bound while that binding lives.
     */
    suspend fun bind(): Result<T> = service?.let { Result.success(it) } ?: runCatching {
        suspendCancellableCoroutine { cont ->
            val connection = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                    service = binder?.let(mapper::map)
                    // The isActive guard matters because Android calls onServiceConnected again
                    // after a reconnect, long after the coroutine has resumed; in that case only
                    // the field is refreshed.
                    if (cont.isActive) cont.resumeWith(runCatching { checkNotNull(service) { "No binder for $name" } })
                }

                override fun onServiceDisconnected(name: ComponentName?) {
                    service = null
                }
            }
            val intent = Intent(context, mapper.serviceClass)
            check(context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) { "Can't bind ${intent.component}" }
        }
    }

    class Builder<T>(private val context: Context, private val mapper: RemoteServiceMapper<T>) {
        fun build() = RemoteServiceSource(context, mapper)
    }

    companion object {
        fun <T> newBuilder(context: Context, mapper: RemoteServiceMapper<T>) = Builder(context, mapper)
    }
}
