/*
 * Shared concurrent registry holding one instance per class: register overwrites any earlier
 * value, and provide throws NoSuchElementException for an unregistered class.
 */
package unified.vpn.sdk

import java.util.concurrent.ConcurrentHashMap

class DepsLocator private constructor() {
    private val deps = ConcurrentHashMap<Class<*>, Any>()

    fun <T : Any> register(type: Class<T>, value: T) {
        deps[type] = value
    }

    fun <T : Any> provide(type: Class<T>): T = type.cast(deps.getValue(type))

    companion object {
        private val INSTANCE = DepsLocator()

        fun instance(): DepsLocator = INSTANCE
    }
}
