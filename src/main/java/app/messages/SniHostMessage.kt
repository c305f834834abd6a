/*
 * Carries one SNI host string as an ON_UPDATE_SNI_HOST message, and its base data is empty.
 */
package app.messages

class SniHostMessage(private val snihost:String) :
    EventMessage(MessageType.ON_UPDATE_SNI_HOST, "") {
    fun getSniHost(): String {
        return snihost
    }
}
