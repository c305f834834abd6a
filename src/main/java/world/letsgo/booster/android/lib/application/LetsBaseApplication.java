/*
 * Sets up process-wide state at start: the static INSTANCE, the MMKV store MK, an activity
 * lifecycle tracker and an EventBus subscription, and then marks itself initialized. The lifecycle
 * callbacks count started activities for the foreground check and keep a weak reference to the
 * latest created or resumed activity. The static accessors read INSTANCE and MK, so they work only
 * after onCreate has run; pages can wait on observeInitialized.
 */
package world.letsgo.booster.android.lib.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.tencent.mmkv.MMKV;
import com.valtavo.free.fast.safe.unlimite.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;

import app.messages.InterComSupportChangeMessage;
import core.lib.base.kit.common.aidl.config.ProxyConfig;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import world.letsgo.booster.android.lib.info.AppLaunchTime;

/**
 * The app's base Application: one key-value store (MK, also handed out as preferences()), the
 * device ids, the foreground and top-activity state kept from the activity lifecycle, and the
 * initialized signal that pages wait for.
 */
public abstract class LetsBaseApplication extends Application {
    public static LetsBaseApplication INSTANCE;
    public static MMKV MK;

    /**
     * It starts as false, so getValue in isInitialized never returns null.
     */
    private final BehaviorSubject<Boolean> initialized = BehaviorSubject.createDefault(false);
    private WeakReference<Activity> topActivity = new WeakReference<>(null);
    private int startedActivities = 0;
    private boolean intercomRegistered = false;

    public abstract ProxyConfig getProxyConfig();

    public static LetsBaseApplication instance() {
        return INSTANCE;
    }

    public static Context getAppContext() {
        return INSTANCE.getApplicationContext();
    }

    public static MMKV preferences() {
        return MK;
    }

    public static boolean isForeground() {
        return INSTANCE != null && INSTANCE.isVpnAppInForeground();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that anything called later in start-up can reach the application through
        // the statics.
        INSTANCE = this;
        AppLaunchTime.INSTANCE.markLaunch();
        // MMKV must be initialized before defaultMMKV is asked for the store.
        MMKV.initialize(this);
        MK = MMKV.defaultMMKV();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The reference is replaced here and on resume but never cleared on destroy, so
                // get() can return a finished activity, or null once it has been collected.
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Counting starts and stops rather than resumes keeps the app in the foreground
                // during a switch: moving from page A to page B starts B (count 2) before A stops
                // (count 1).
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // Registering is what delivers InterComSupportChangeMessage to onIntercomSupportChange
        // below.
        EventBus.getDefault().register(this);
        // Emitted last, so subscribers of observeInitialized see true only after the store and the
        // callbacks exist.
        initialized.onNext(true);
    }

    public boolean isInitialized() {
        return initialized.getValue();
    }

    /** Emits once, when start-up work is done. */
    public Observable<Boolean> observeInitialized() {
        // A late subscriber gets the stored true at once, and the stream completes after that
        // single item.
        return initialized.filter(done -> done).take(1);
    }

    public boolean isVpnAppInForeground() {
        return startedActivities > 0;
    }

    public WeakReference<Activity> topActivityRef() {
        return topActivity;
    }

    public String getAPIVersion() {
        return getProxyConfig().apiVersion;
    }

    public long getGid() {
        // An unset id reads as 0.
        return MK.decodeLong("gid", 0L);
    }

    public void setGid(long gid) {
        MK.encode("gid", gid);
    }

    public long getRid() {
        return MK.decodeLong("rid", 0L);
    }

    public void setRid(long rid) {
        MK.encode("rid", rid);
    }

    public boolean isIntercomEnabled() {
        return getResources().getBoolean(R.bool.is_support_intercom);
    }

    public boolean isIntercomRegistered() {
        return intercomRegistered;
    }

    /** The account changed: the support messenger is registered for it when enabled. */
    @Subscribe
    public void onIntercomSupportChange(InterComSupportChangeMessage message) {
        // The flag follows the support resource at the time of the message and stays false until
        // the first message arrives.
        intercomRegistered = isIntercomEnabled();
    }

    public boolean isAnalyticsEnabled() {
        // Analytics are on unless a stored flag turns them off.
        return MK.decodeBool("analytics_enabled", true);
    }
}
