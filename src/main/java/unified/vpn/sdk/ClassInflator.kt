/*
 * Creates an object from a ClassSpec's class name through its no-argument constructor. Any
 * reflective failure is wrapped in ClassInflateException, and one shared instance serves all
 * callers.
 */
package unified.vpn.sdk

class ClassInflateException(cause: Throwable) : Exception(cause)

class ClassInflator {

    @Throws(ClassInflateException::class)
    fun inflateClass(spec: ClassSpec<*>): Any = try {
        Class.forName(spec.type).getDeclaredConstructor().newInstance()
    } catch (e: Exception) {
        throw ClassInflateException(e)
    }

    companion object {
        private val INSTANCE = ClassInflator()

        fun getInstance(): ClassInflator = INSTANCE
    }
}
