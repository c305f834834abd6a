/*
 * Sets the user id in AppsFlyer and Firebase Analytics on the caller's thread. It sets Firebase
 * user properties on the RxJava io scheduler and stops Firebase Performance traces.
 */
package app.analytics

import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.perf.metrics.Trace
import app.notify.AppLogger
import app.notify.ServiceController
import world.letsgo.booster.android.lib.application.LetsBaseApplication
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.Observable

object UserAnalytics {
    /**
     * Both SDKs receive the same gid as a decimal string. GidRidChangedMessage.checkIdChanged
     * calls this after it stores a new gid.
     */
    fun setUserId(gid : Long){
        ServiceController.prepare();
        AppLogger.log("DI","debug DI setUserId gid = "+gid);
        AppsFlyerLib.getInstance().setCustomerUserId(gid.toString());
        FirebaseAnalytics.getInstance(LetsBaseApplication.instance()).setUserId(gid.toString());
    }

    fun setUserProperty(key : String, value : String){
        // The work runs on the io scheduler, and its result and errors reach empty handlers.
        Observable.create<Boolean> { emitter -> setUserPropertyWork(key,value,emitter);}.subscribeOn(Schedulers.io())
            .subscribe({ onSuccess(it); }, {  onError(it); });
    }

    /**
     * Emits true once after the property is set. An exception here goes to onError, which ignores
     * it.
     */
    fun setUserPropertyWork(key: String, value: String, emitter: ObservableEmitter<Boolean>){
        ServiceController.prepare();
        AppLogger.log("DI","debug DI setUserProperty key = "+key+" value="+value);
        FirebaseAnalytics.getInstance(LetsBaseApplication.instance()).setUserProperty(key,value);
        emitter.onNext(true)
    }

    fun onSuccess(b : Boolean?){

    }
    fun onError(e : Throwable){
    }

    fun stopPerfTrace(trace : Trace){
        trace.stop();
    }

    /**
     * Does the same as stopPerfTrace: it stops the given trace.
     */
    fun stopTrace(trace : Trace){
        trace.stop();
    }
}
