/*
 * Reads gid and rid from a JSON string. When both are present and either differs from the values
 * stored in the application, it stores them, passes the gid to UserAnalytics as the user id and
 * posts a GidRidChangedMessage on the default EventBus. If the ids are equal, nothing is stored or
 * posted.
 */
package app.messages

import app.analytics.UserAnalytics
import app.notify.CrashLogger
import org.json.JSONObject
import world.letsgo.booster.android.lib.application.LetsBaseApplication
import org.greenrobot.eventbus.EventBus

class GidRidChangedMessage(gid : String, rid : String) : EventMessage(MessageType.GID_RID_CHANGED, "") {
    companion object {
        fun checkIdChanged(idJson: String?) {
            // A null or empty string returns without any work or logging.
            if(idJson == null || idJson.isEmpty()) return;
            try{
                val jsonObject = JSONObject(idJson);
                val gid = jsonObject.optString("gid");
                val rid = jsonObject.optString("rid");
                // optString yields an empty string for a missing key, so both keys must be present
                // and nonempty.
                if(gid.isNotEmpty() && rid.isNotEmpty()) {
                    // Compares as decimal strings. For example, a stored gid of 42 against "042"
                    // counts as changed, and "042".toLong() then stores 42 again.
                    if(
                        LetsBaseApplication.instance().getGid().toString() != gid ||
                        LetsBaseApplication.instance().getRid().toString() != rid
                    ){
                        // The ids are stored before setUserId, which reads the gid back from the
                        // application.
                        LetsBaseApplication.instance().setGid(gid.toLong());
                        LetsBaseApplication.instance().setRid(rid.toLong());
                        UserAnalytics.setUserId(LetsBaseApplication.instance().getGid())
                        EventBus.getDefault().post(GidRidChangedMessage(gid,rid))
                    }
                }
            }catch (e: Exception){
                // A non-numeric id makes toLong throw and bad JSON throws too, and both are logged
                // here. If gid parses but rid does not, the new gid is already stored.
                CrashLogger.log("checkIdHadChanged error",e);
            }
        }
    }
}
