/*
 * Three proxy modes, each with its own string key; BOOST and VPN share the "vpn" group key.
 */
package app.vpn

enum class ProxyMode(value: Int) {
    BOOST(0),
    VPN(1),
    GENERAL(2);

    val key: String get() = when (this) {
        BOOST -> "boost"
        VPN -> "vpn"
        GENERAL -> "general"
    }

    val groupKey: String get() = when (this) {
        BOOST, VPN -> "vpn"
        GENERAL -> "general"
    }
}
