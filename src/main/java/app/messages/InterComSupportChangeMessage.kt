/*
 * A message of type ON_INTERCOM_SUPPORT_CHANGE_CHANGE with no payload and empty data.
 */
package app.messages

class InterComSupportChangeMessage() : EventMessage(MessageType.ON_INTERCOM_SUPPORT_CHANGE_CHANGE, "") {

}
