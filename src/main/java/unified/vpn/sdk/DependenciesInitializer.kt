/*
 * Registers a Gson and a context-bound ResourceReader in DepsLocator; provide calls for these
 * types need this to run first.
 */
package unified.vpn.sdk

import android.content.Context

import com.google.gson.Gson

object DependenciesInitializer {

    fun initialize(context: Context): Boolean {
        DepsLocator.instance().register(Gson::class.java, Gson())
        DepsLocator.instance().register(ResourceReader::class.java, ResourceReader(context))
        return true
    }
}
