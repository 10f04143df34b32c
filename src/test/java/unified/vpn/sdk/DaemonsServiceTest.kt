/*
 * Robolectric tests that drive DaemonsService through its binder and through RemoteDaemonService,
 * with daemons listed as JSON in application meta-data. Test daemons write start, stop and echo
 * events into one shared queue, cleared before each test and polled with a five-second wait per
 * event, so a missing event reads as null.
 */
package unified.vpn.sdk

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.google.gson.Gson

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DaemonsServiceTest {
    /**
     * Open so that FirstDaemon and SecondDaemon can fix the id while keeping the no-argument
     * constructor that ClassInflator calls.
     */
    open class EchoDaemon(private val id: Int) : Daemon {
        override fun getId() = id

        override fun start(context: Context) = events.put("start $id ${context.javaClass.simpleName}")

        override fun stop() = events.put("stop $id")

        /**
         * The reply format is id:text, e.g. daemon 2 given text hi answers 2:hi.
         */
        override fun handleMessage(context: Context, params: Bundle, callback: DaemonCallback) =
            callback.onComplete(Bundle().apply { putString("echo", "$id:" + params.getString("text")) })
    }

    class FirstDaemon : EchoDaemon(1)

    class SecondDaemon : EchoDaemon(2)

    companion object {
        val events = LinkedBlockingQueue<String>()
        val started = listOf("start 1 DaemonsService", "start 2 DaemonsService")
    }

    private val app = RuntimeEnvironment.getApplication()
    private val params = Bundle().apply { putString("text", "hi") }
    private val callback = object : DaemonCallback.Stub() {
        override fun onComplete(result: Bundle?) = events.put(result?.getString("echo").toString())
    }

    @Before
    fun clear() = events.clear()

    private fun next(count: Int) = List(count) { events.poll(5, TimeUnit.SECONDS) }

    private fun create(config: String? = null) = Robolectric.buildService(DaemonsService::class.java).apply {
        // $$it yields a literal $ followed by the name, the binary form Class.forName needs for
        // nested classes; Missing names no class, yet both real daemons still start.
        val specs = listOf("FirstDaemon", "Missing", "SecondDaemon").map { mapOf("type" to "unified.vpn.sdk.DaemonsServiceTest$$it") }
        // The meta-data is written before create() runs the service's onCreate.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString(DaemonConfigReader.META_DATA, config ?: Gson().toJson(mapOf("daemons" to specs))) }
    }.create()

    @Test
    fun startsConfiguredDaemonsAndStopsThemOnDestroy() {
        val controller = create()
        assertEquals(started, next(2))
        controller.destroy()
        assertEquals(listOf("stop 1", "stop 2"), next(2))
    }

    @Test
    fun sendMessageReachesOnlyDaemonWithThatId() {
        IDaemonsService.Stub.asInterface(create().get().onBind(Intent())).sendMessage(2, params, callback)
        // Compared as sets, so order is not checked; the echo must be 2:hi, from daemon 2.
        assertEquals((started + "2:hi").toSet(), next(3).toSet())
    }

    @Test
    fun unreadableConfigIsLogged() {
        // The malformed JSON [ fails parsing; the test only asks that some DaemonsService log
        // entry carries a throwable.
        runBlocking { DaemonsService.IncomingHandler(create("[").get()).ensureInitialized() }
        assertTrue(ShadowLog.getLogsForTag("DaemonsService").any { it.throwable != null })
    }

    @Test
    fun noConfigReadsNoDaemons() {
        // No meta-data is set here, so readConfig yields no daemons.
        DependenciesInitializer.initialize(app)
        val locator = DepsLocator.instance()
        val reader = DaemonConfigReader(locator.provide(ResourceReader::class.java), locator.provide(Gson::class.java), ClassInflator.getInstance())
        assertEquals(emptyList<Daemon>(), reader.readConfig())
    }

    @Test
    fun remoteServiceForwardsToBoundDaemon() {
        val binder = create().get().onBind(Intent())
        // Any bind to DaemonsService gets this service's binder, and onServiceConnected is called
        // directly from bindService instead of being posted.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DaemonsService::class.java), binder)
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true)
        RemoteDaemonService(app, CoroutineScope(Dispatchers.IO)).sendMessageToDaemon(1, params, callback)
        assertEquals((started + "1:hi").toSet(), next(3).toSet())
    }

    @Test
    fun remoteServiceAnswersNullWhenUnbindable() {
        shadowOf(app).declareComponentUnbindable(ComponentName(app, DaemonsService::class.java))
        // The refused bind reaches the callback as a null result, which the callback queues as the
        // string null.
        RemoteDaemonService(app, CoroutineScope(Dispatchers.IO)).sendMessageToDaemon(1, params, callback)
        assertEquals(listOf("null"), next(1))
    }
}
