/*
 * Base for the messages in this package, with a type fixed at construction and a data string that
 * no method changes.
 */
package app.messages

open class EventMessage(private val type: MessageType, private var data: String) {

    fun getData(): String {
        return data
    }

    open fun getType(): MessageType {
        return type
    }
}
