/*
 * Carries a VPN state int and a timeStep int as an ON_VPN_STATUS_CHANGED message. Equality, hash
 * and text use only these two ints, so two messages with the same values compare equal whatever
 * their base data.
 */
package app.messages

import app.vpn.ProxyServiceManager

class VpnStatusMessage(private val state:Int, private val timeStep:Int) :
    EventMessage(MessageType.ON_VPN_STATUS_CHANGED, "") {

    fun getState(): Int {
        return state
    }

    fun getTimeStep(): Int {
        return timeStep
    }

    /**
     * The name comes from ProxyServiceManager.VpnStateNames and may be null.
     */
    fun getStateName() : String?
    {
        return ProxyServiceManager.VpnStateNames.stateName(state);
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The javaClass check means an instance of a subclass never equals a VpnStatusMessage.
        if (other == null || javaClass != other.javaClass) return false
        val message = other as VpnStatusMessage
        return if (state != message.state) false else timeStep == message.timeStep
    }

    override fun hashCode(): Int {
        var result = state
        // For example, state 2 and timeStep 5 give 31 * 2 + 5 = 67, which stays consistent with
        // equals.
        result = 31 * result + timeStep
        return result
    }

    override fun toString(): String {
        return "MessageVpnStatus(state=$state, timeStep=$timeStep)"
    }
}
