/*
 * Holds one ad unit id string, which AdShowMessage carries.
 */
package app.messages

class AdUnit(private val adUnitId:String) {

        fun getAdUnitId(): String {
            return adUnitId
        }
    }
