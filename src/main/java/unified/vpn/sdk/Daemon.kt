/*
 * Identified by getId; it is started, stopped, and answers Bundle messages through a
 * DaemonCallback.
 */
package unified.vpn.sdk

import android.content.Context
import android.os.Bundle

interface Daemon {
    fun getId(): Int

    fun start(context: Context)

    fun stop()

    fun handleMessage(context: Context, params: Bundle, callback: DaemonCallback)
}
