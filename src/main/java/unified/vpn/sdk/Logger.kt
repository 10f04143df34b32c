/*
 * Thin wrapper over android.util.Log for one tag; verbose formats with String.format, so a bad
 * format string throws before anything is logged.
 */
package unified.vpn.sdk

import android.util.Log

class Logger private constructor(private val tag: String) {

    fun verbose(format: String, vararg args: Any?) {
        Log.v(tag, String.format(format, *args))
    }

    fun info(message: String) {
        Log.i(tag, message)
    }

    fun error(throwable: Throwable) {
        Log.e(tag, throwable.toString(), throwable)
    }

    companion object {
        fun create(tag: String): Logger = Logger(tag)
    }
}
