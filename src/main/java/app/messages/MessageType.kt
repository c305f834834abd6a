/*
 * Lists the kinds of message, and each EventMessage subclass passes one of them as its fixed type.
 */
package app.messages

enum class MessageType {
    ACCOUNT_NAME,
    GID_RID_CHANGED,
    ON_PROXY_DEAL_FAILED,
    ON_SEND_USER_LOCAL_COUNTRY,
    ON_SHOW_UPDATE, //显示更新
    ON_VPN_STATUS_CHANGED,
    ON_VPN_CONNECTED_INFO_CHANGED,
    ON_UPDATE_SNI_HOST,
    ON_AD_SHOW_OR_HIDE,
    ON_INTERCOM_SUPPORT_CHANGE_CHANGE,
    ON_API_MONITOR_INFO_RESULT_NULL;

    companion object {
        /**
         * Builds a new array in declaration order, the same as values(). A new constant must be
         * added here as well, or allTypes will leave it out.
         */
        fun allTypes() : Array<MessageType>{
            return arrayOf(
                ACCOUNT_NAME,
                GID_RID_CHANGED,
                ON_PROXY_DEAL_FAILED,
                ON_SEND_USER_LOCAL_COUNTRY,
                ON_SHOW_UPDATE, //显示更新
                ON_VPN_STATUS_CHANGED,
                ON_VPN_CONNECTED_INFO_CHANGED,
                ON_UPDATE_SNI_HOST,
                ON_AD_SHOW_OR_HIDE,
                ON_INTERCOM_SUPPORT_CHANGE_CHANGE,
                ON_API_MONITOR_INFO_RESULT_NULL
            )
        }
    }
}
