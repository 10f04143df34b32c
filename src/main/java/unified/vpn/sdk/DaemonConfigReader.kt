/*
 * Builds the daemon list. It reads a JSON string through resourceReader under the META_DATA key,
 * parses it with Gson into a DaemonConfig, and inflates each class spec. A spec that fails with
 * ClassInflateException is logged and skipped, so the result is never null but may be empty. The
 * returned list cannot be modified.
 */
package unified.vpn.sdk

import com.google.gson.Gson

import java.util.Collections
import java.util.LinkedList

class DaemonConfigReader(
    private val resourceReader: ResourceReader,
    private val gson: Gson,
    private val classInflator: ClassInflator
) {

    fun readConfig(): List<Daemon> {
        val configStr = resourceReader.readMetadataConfig(META_DATA)
        val config = gson.fromJson(configStr, DaemonConfig::class.java)
        val daemons = LinkedList<Daemon>()

        // If Gson yields no config, or the config has no daemon list, nothing is inflated and an
        // empty list is returned.
        config?.daemons?.forEach { spec ->
            try {
                daemons.add(classInflator.inflateClass(spec) as Daemon)
            } catch (e: ClassInflateException) {
                LOGGER.error(e)
            }
        }

        return Collections.unmodifiableList(daemons)
    }

    companion object {
        private val LOGGER = Logger.create("DaemonConfigReader")
        internal const val META_DATA = "com.anchorfree.sdk.daemons"
    }
}
