/*
 * Plain mutable holder for the account fields. Strings start empty and numbers start at zero until
 * something sets them.
 */
package app.client.android.core.main.data.model

/**
 * The account the backend answers for this device: gid, rid, user name, expiry date, help code and
 * level (0 free, 2 standard, 3 platinum).
 */
class Account {
    var gearId: String = ""
    var regId: String = ""
    var name: String = ""
    var edate: Long = 0L
    var code: String = ""
    var level: Int = 0
}
