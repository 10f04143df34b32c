package unified.vpn.sdk

/**
 * Names the class to create, e.g. {"type":"com.example.EchoDaemon"}.
 */
class ClassSpec<T>(val type: String)
