/*
 * Binds the remote daemons service in a coroutine and forwards a message to it; any bind or send
 * failure is logged and reported through the callback with null.
 */
package unified.vpn.sdk

import android.content.Context
import android.os.Bundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Forwards messages to the remote daemons service.
 */
internal class RemoteDaemonService(
    private val scope: CoroutineScope,
    private val daemonsServiceSource: RemoteServiceSource<IDaemonsService>,
) {
    companion object {
        private val LOGGER = Logger.create("RemoteDaemonService")
    }

    /**
     * Builds its own source from the context with a DaemonMapper.
     */
    constructor(context: Context, scope: CoroutineScope) : this(
        scope,
        RemoteServiceSource.newBuilder(context, DaemonMapper()).build()
    )

    /**
     * Returns at once, so the callback may run later.
     */
    fun sendMessageToDaemon(id: Int, args: Bundle, callback: DaemonCallback) {
        scope.launch {
            daemonsServiceSource.bind()
                .onSuccess {
                    runCatching {
                        it.sendMessage(id, args, callback)
                    }.onFailure {
                        // A failed send still completes the callback, so the caller isn't left
                        // waiting.
                        callback.onComplete(null)
                        LOGGER.error(it)
                    }
                }.onFailure {
                    callback.onComplete(null)
                    LOGGER.error(it)
                }
        }
    }
}
