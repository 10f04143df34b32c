/*
 * Holds the binary class name that ClassInflator loads and instantiates.
 */
package unified.vpn.sdk

class ClassSpec<T>(val type: String)
