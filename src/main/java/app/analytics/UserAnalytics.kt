package app.analytics

import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.perf.metrics.Trace
import l.b.a.b.c
import l.b.a.b.d
import l.b.a.h.a_2
import app.notify.AppLogger
import app.notify.ServiceController
import world.letsgo.booster.android.lib.application.LetsBaseApplication

object UserAnalytics {
    /**
     * The same gid string becomes the AppsFlyer customer id and the Firebase user id. prepare runs
     * first, as on every send path.
     */
    fun setUserId(gid : Long){
        ServiceController.prepare();
        AppLogger.log("DI","debug DI setUserId gid = "+gid);
        AppsFlyerLib.getInstance().setCustomerUserId(gid.toString());
        FirebaseAnalytics.getInstance(LetsBaseApplication.instance()).setUserId(gid.toString());
    }

    fun setUserProperty(key : String, value : String){
        // The work goes through c.d and x(a_2.b()), and its result and errors reach empty
        // handlers.
        c.d<Boolean> { emitter -> setUserPropertyWork(key,value,emitter);}.x(a_2.b())
            .u({ onSuccess(it); }, {  onError(it); });
    }

    fun setUserPropertyWork(key: String, value: String, emitter: d){
        ServiceController.prepare();
        AppLogger.log("DI","debug DI setUserProperty key = "+key+" value="+value);
        FirebaseAnalytics.getInstance(LetsBaseApplication.instance()).setUserProperty(key,value);
        // This is signalled only after the Firebase call returns.
        emitter.c(true)
    }

    fun onSuccess(b : Boolean?){

    }
    fun onError(e : Throwable){
    }

    fun stopPerfTrace(trace : k.d.d.x.j.a_2){
        trace.h();
    }

    fun stopTrace(t : Trace){
        t.stop();
    }
}
