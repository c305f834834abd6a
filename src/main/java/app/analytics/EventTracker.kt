/*
 * Builds one payload per event from the base values, the overrides for the chosen destination and
 * the stored user and device ids. It logs ad request counts, then dispatches on destination.
 * Destination 1 only logs the payload. Destination 2 turns every value into a string and logs it
 * when analytics is enabled. Destination 3 fills a Bundle and logs it to Firebase Analytics under
 * the event key. trackEvent stamps the time and runs sendEvent on the RxJava io scheduler, while
 * fetchCount is state shared by every call.
 */
package app.analytics

import android.os.Build
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONObject
import app.notify.AppLogger
import app.notify.ServiceController
import world.letsgo.booster.android.lib.application.LetsBaseApplication
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.Observable

object EventTracker {

    /**
     * Goes up on "ad_request_sent" and down on "ad_request_successful" or "ad_request_failed", so
     * it counts requests still waiting for a result. It is used only in log text.
     */
    var fetchCount: Int = 0

    /**
     * Every branch returns the caller's params and not the merged copy, so the ids and overrides
     * added below stay local to this call.
     */
    fun sendEvent(params : EventParams, destination : Int, key : String) : EventParams {
        // Merging into a fresh map keeps overrides and ids out of the caller's map. For example,
        // Position "home" with subParams[3] Position "splash" and destination 3 gives merged
        // Position "splash".
        val merged  =EventParams();
        merged.putAll(params);
        if(params.getSubParams().containsKey(destination)){
            params.getSubParams()[destination]?.let { merged.putAll(it) };
        }
        // Ids are added only when nonzero, and they replace any "User" or "Device" value the
        // caller set.
        if(LetsBaseApplication.instance().getRid() != 0L){
            merged["User"] = LetsBaseApplication.instance().getRid();
        }
        if(LetsBaseApplication.instance().getGid() != 0L){
            merged["Device"] = LetsBaseApplication.instance().getGid();
        }
        // For example, three "ad_request_sent" events then one "ad_request_successful" log counts
        // 1, 2, 3, then 2.
        if(key == "ad_request_sent") {
            AppLogger.log("DI", " debug DI dletsad >>> ad fetch number = ${++fetchCount}")
        } else if(key == "ad_request_successful" || key == "ad_request_failed"){
            AppLogger.log("DI", "debug DI dletsad >>> ad fetch number = ${--fetchCount}")
        }

        if(key == "ad_request_sent" || key == "ad_request_successful" || key == "ad_request_failed" || key == "ad_request_broken" || key == "ad_show_successful" || key == "ad_show_failed" || key == "ad_earning") {
            AppLogger.log(
                "DI",
                "debug DI dletsad >>>>>>>>: key=$key Position=${merged["Position"]} Connection=${merged["Connection"]} Target=${merged["Target"]}"
            )
        }
        ServiceController.prepare();
        // Destinations other than 1, 2 and 3 send nothing beyond the logging above.
        when(destination){
            1 -> {
                AppLogger.log("DI","debug DI trackEvent AppsFlyerLib key = "+key+" value="+JSONObject(merged));
            }
            2 -> {
                // When analytics is disabled the method returns before converting or logging
                // anything.
                if(!LetsBaseApplication.instance().isAnalyticsEnabled()) return params;
                // Non-string values go through toString. User_Source and Brand are put after the
                // loop, so they replace same-named keys from merged.
                val stringParams = mutableMapOf<String,String>().apply {
                    for (entry in merged.allEntries()) {
                        if(entry.value is String) {
                            this[entry.key] = entry.value as String
                        }else{
                            this[entry.key] = entry.value.toString()
                        }
                    }
                    put("User_Source", "free");
                    put("Brand", Build.BRAND);
                };
                AppLogger.log("DI","debug DI trackEvent Analytics key = "+key+" value="+JSONObject(stringParams))

            }
            3 -> {
                val bundle = Bundle().apply {
                    for (entry in merged.allEntries()) {
                        // User and Device are always put as strings, even though they are stored
                        // as Long.
                        if(entry.key == "User" || entry.key == "Device"){
                            this.putString(entry.key,entry.value.toString());
                        }else{
                            // Only String, Long, Int, Double and Boolean reach the bundle. A Float
                            // value, for example, falls to the else branch and is not put.
                            when(entry.value) {
                                is String -> {
                                    this.putString(entry.key, entry.value as String)
                                }
                                is Long -> {
                                    this.putLong(entry.key, entry.value as Long)
                                }

                                is Int -> {
                                    this.putInt(entry.key, entry.value as Int)
                                }
                                is Double -> {
                                    this.putDouble(entry.key, entry.value as Double)
                                }

                                is Boolean -> {
                                    this.putBoolean(entry.key, entry.value as Boolean)
                                }

                                else -> {
                                    params[entry.key] = entry.value;
                                }
                            }
                        }
                    }
                }
                // The log shows merged, which can hold entries that the bundle lacks.
                AppLogger.log("DI","debug DI trackEvent letsfirebase key = "+key+" value="+JSONObject(merged));
                FirebaseAnalytics.getInstance(LetsBaseApplication.instance()).logEvent(key, bundle);
            }
        }
        return params;
    }


    /**
     * Stamp is written into the caller's map before the background work starts, so it appears in
     * merged and the caller sees it at once. The method returns before the event is sent.
     */
    fun trackEvent(params : EventParams, destination : Int, key : String) : EventParams{
        params["Stamp"] = System.currentTimeMillis();
        // Both callbacks passed to subscribe are empty, so success and errors are both discarded.
        Observable.create<Boolean> { emitter -> trackEventWork(params, destination , key, emitter);}.subscribeOn(Schedulers.io())
            .subscribe({ onTrackSuccess(it); }, { onTrackError(it);});
        return params;
    }

    /**
     * Emits true once and never completes. An exception thrown by sendEvent inside
     * Observable.create goes to the error callback.
     */
    fun trackEventWork(params : EventParams, destination : Int, key : String, emitter: ObservableEmitter<Boolean>){
        sendEvent(params, destination, key);
        emitter.onNext(true);
    }

    fun onTrackSuccess(b : Boolean?){

    }

    fun onTrackError(e : Throwable){

    }
}
