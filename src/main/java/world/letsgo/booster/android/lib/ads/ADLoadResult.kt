/*
 * An ADException that carries only a code, with an empty message.
 */
package world.letsgo.booster.android.lib.ads

class ADLoadResult(diConstant: String) :
    ADException(diConstant, "")
