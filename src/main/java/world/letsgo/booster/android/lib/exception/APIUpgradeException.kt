/*
 * Turns an upgrade response into a BaseException with code 35 and the response's message.
 */
package world.letsgo.booster.android.lib.exception

import app.api.model.UpgradeInfo

class APIUpgradeException(val apiUpgradeInfo: UpgradeInfo) : BaseException(35, apiUpgradeInfo.message)
