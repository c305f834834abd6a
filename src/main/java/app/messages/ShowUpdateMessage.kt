/*
 * Carries a download link and whether the update is forced as an ON_SHOW_UPDATE message.
 */
package app.messages

class ShowUpdateMessage(private val isForceUpdate:Boolean, private val downUrl:String) :
    EventMessage(MessageType.ON_SHOW_UPDATE, "") {
    fun getDownUrl(): String {
        return downUrl
    }

    fun isForceUpdate(): Boolean {
        return isForceUpdate
    }

}
