package app.vpn

/**
 * Callbacks for proxy state changes, connecting, stopping and error codes.
 */
interface ProxyStateListener {
    fun onStateChanged(state: Int)

    fun onConnecting()

    fun onStopped()

    fun onError(code: Int)
}
