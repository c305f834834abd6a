package app.messages

/**
 * Of the message subclasses, this is the only one whose text goes into the base data, read via
 * getData.
 */
class MonitorInfoMessage(monitorInfo: String) :
    EventMessage(MessageType.ON_API_MONITOR_INFO_RESULT_NULL, monitorInfo) {

}
