/*
 * Runs a bound Android service that loads configured daemons and passes IPC messages to them.
 * IncomingHandler is the binder. It owns the daemon list and a coroutine scope on the IO
 * dispatcher. start, stop and sendMessage each launch a coroutine that holds one mutex, so they
 * never overlap. start and sendMessage first call ensureInitialized, which loads daemons through
 * DaemonConfigReader only while the list is empty. onCreate starts the daemons, onDestroy stops
 * them, and onBind returns the same handler.
 */
package unified.vpn.sdk

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException

import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class DaemonsService : Service() {
    /**
     * The handler is created once, so onCreate, onBind and onDestroy all share one handler and one
     * daemon list.
     */
    private val incomingHandler by lazy {
        IncomingHandler(this)
    }

    override fun onCreate() {
        super.onCreate()
        LOGGER.verbose("onCreate")
        incomingHandler.start()
    }

    override fun onDestroy() {
        LOGGER.verbose("onDestroy")
        incomingHandler.stop()
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        LOGGER.verbose("onBind")
        return incomingHandler
    }

    class IncomingHandler(
        private val context: Service
    ) : IDaemonsService.Stub() {
        private val scope = CoroutineScope(Dispatchers.IO)

        /**
         * In the shown code, this list is only touched while the mutex is held.
         */
        private val daemons: MutableList<Daemon> = ArrayList()
        private val mutex = Mutex()

        suspend fun ensureInitialized() {
            // An empty list counts as not loaded. If a load yields no daemons, each later start or
            // sendMessage tries the load again.
            if (daemons.isNotEmpty()) {
                return
            }
            withContext(Dispatchers.IO) {
                // When dependency initialization returns false, nothing is loaded and the list
                // stays empty.
                if (DependenciesInitializer.initialize(context)) {
                    // Failures while loading the daemon config are logged
                    runCatching {
                        val gson = DepsLocator.instance().provide(Gson::class.java)
                        val resourceReader = DepsLocator.instance().provide(ResourceReader::class.java)
                        val daemonConfigReader = DaemonConfigReader(resourceReader, gson, ClassInflator.getInstance())
                        daemons.addAll(daemonConfigReader.readConfig())
                    }.onFailure(LOGGER::error)
                }
            }
        }

        @Throws(RemoteException::class)
        override fun sendMessage(id: Int, params: Bundle, callback: DaemonCallback) {
            scope.launch {
                mutex.withLock {
                    ensureInitialized()
                    // Every daemon with a matching id gets the message. If no id matches, the
                    // message is dropped without notice.
                    daemons.forEach { daemon ->
                        if (daemon.getId() == id) {
                            LOGGER.verbose("Handling message with daemon id: %d", id)
                            daemon.handleMessage(context, params, callback)
                        }
                    }
                }
            }
        }

        /**
         * The scope is not cancelled and the list is not cleared. The stop runs after any start or
         * message already holding the mutex.
         */
        fun stop() {
            scope.launch {
                mutex.withLock {
                    LOGGER.info("Stop daemons")
                    daemons.forEach(Daemon::stop)
                }
            }
        }

        /**
         * The call returns at once, so the daemons start after onCreate has already returned.
         */
        fun start() {
            scope.launch {
                mutex.withLock {
                    ensureInitialized()
                    LOGGER.info("Start daemons")
                    daemons.forEach { daemon ->
                        daemon.start(context)
                    }
                }
            }
        }
    }

    companion object {
        private val LOGGER = Logger.create("DaemonsService")
    }
}
