package app.vpn

/**
 * Callbacks for the VPN states: connecting and disconnecting carry the status count shown on the
 * button.
 */
interface ProxyStateListener {
    fun onConnecting(errCode: Int)

    fun onConnected()

    fun onDisconnecting(errCode: Int)

    fun onDisconnected()
}
