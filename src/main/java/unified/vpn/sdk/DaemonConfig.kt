/*
 * Holds the daemon class specs parsed by Gson and hands them out as a read-only list.
 */
package unified.vpn.sdk

import com.google.gson.annotations.SerializedName

import java.util.Collections

class DaemonConfig(@SerializedName("daemons") private val daemonSpecs: List<ClassSpec<Daemon>>) {
    val daemons: List<ClassSpec<Daemon>>
        get() = Collections.unmodifiableList(daemonSpecs)

}
