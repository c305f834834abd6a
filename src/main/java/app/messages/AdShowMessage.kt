/*
 * Carries an ad unit and its index as an ON_AD_SHOW_OR_HIDE message, and its base data is empty.
 */
package app.messages

class AdShowMessage(private val adShowData: AdUnit, private val adIndex: Int) : EventMessage(MessageType.ON_AD_SHOW_OR_HIDE, "") {
    fun getAdShowData(): AdUnit {
        return adShowData
    }

    fun getAdIndex(): Int {
        return adIndex
    }

}
