/*
 * Starts the AdTiming SDK for the process and passes the outcome to queued listeners. Any
 * initialize overload leads into init, which queues the listener, returns early when the SDK is
 * already up or an attempt is running, resolves an Activity, registers lifecycle forwarding once,
 * and hands off to initSdk. initSdk reads the app key, wires GDPR consent and calls
 * AdTimingAds.init on a UI task; its callbacks set the shared flags and drain the queue through
 * notifyInitListeners. parseATError separately turns numeric AdTiming error codes into AdException
 * codes.
 */
package com.jaltaro.mediation.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adtiming.mediationsdk.AdTimingAds;
import com.adtiming.mediationsdk.InitCallback;
import com.adtiming.mediationsdk.utils.error.AdTimingError;
import com.ushareit.ads.ContextUtils;
import com.ushareit.ads.GdprHelper;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.common.tasks.TaskHelper;
import com.ushareit.ads.innerapi.AdSourceInitializeHelper;
import com.ushareit.ads.innerapi.SanAdInnerProxy;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static entry point that initializes the AdTiming SDK once per process, trying again after a
 * failed attempt, and passes the result to every listener waiting for it.
 */
public class AdTimingHelper {

    /**
     * Set once the SDK reports success. Later init calls then report success to their listeners
     * at once.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Set while an init attempt runs, so a call meanwhile only queues its listener. Cleared when the
     * attempt fails, so a later call tries again.
     */
    private static final AtomicBoolean initializing = new AtomicBoolean(false);
    /** The lifecycle callbacks are registered by the first attempt only. */
    private static final AtomicBoolean lifecycleRegistered = new AtomicBoolean(false);
    /**
     * Listeners waiting for the current or next outcome; guarded by its own monitor and emptied on
     * every notification, so each listener hears one result only.
     */
    private static final List<AdTimingInitializationListener> initListeners = new ArrayList<>();

    private AdTimingHelper() {
    }

    /**
     * Passes the running top Activity, which may be null; init then falls back as it does for any
     * non-Activity context.
     */
    public static void initialize() {
        initialize(SanAdInnerProxy.getRunningTopActivity());
    }

    public static void initialize(Activity activity) {
        initialize(activity, null);
    }

    /**
     * An Application is never an Activity, so init always swaps it for the running top Activity.
     */
    public static void initialize(Application app) {
        initialize(app, null);
    }

    public static void initialize(Context context) {
        initialize(context, null);
    }

    /**
     * 初始化AdTiming，允许传入initListener
     */
    public static void initialize(Context context, AdTimingInitializationListener initListener) {
        init(context, initListener);
    }

    /**
     * The listener is queued before the initialized check, so it is notified both on the early
     * return and after the SDK callback, or the failure of the attempt already running.
     */
    private static void init(Context context, AdTimingInitializationListener listener) {
        if (listener != null) {
            synchronized (initListeners) {
                initListeners.add(listener);
            }
        }
        if (initialized.get()) {
            notifyInitListeners(true);
            return;
        }
        // Only the caller that flips the flag from false to true runs the attempt; the others rely
        // on their queued listener being notified when it ends. After success the flag stays set,
        // but the initialized check above returns first.
        if (!initializing.compareAndSet(false, true)) {
            return;
        }

        // The SDK needs an Activity: a missing or non-Activity context is replaced by the top
        // Activity, else by the application context, which must itself pass the check below.
        if (context == null || !(context instanceof Activity)) {
            context = SanAdInnerProxy.getRunningTopActivity();
            if (context == null) {
                context = ContextUtils.getAplContext();
            }
        }

        // Failing here clears the running flag before notifying, so a listener that calls
        // initialize again starts a new attempt.
        if (context == null || !(context instanceof Activity)) {
            LoggerEx.e("AdTimingHelper", "AdTiming Init fail for no Activity");
            initializing.set(false);
            notifyInitListeners(false);
            return;
        }

        // Guarded apart from initialized, so retries after a failure do not register the callbacks
        // a second time.
        if (lifecycleRegistered.compareAndSet(false, true)) {
            registerLifecycleCallbacks();
        }
        initSdk(context);
    }

    /**
     * Forwards each Activity resume and pause in the app to AdTimingAds.onResume and onPause; the
     * other lifecycle events are only logged. The application context is cast to Application, so
     * it must be one.
     */
    private static void registerLifecycleCallbacks() {
        Application app = (Application) ContextUtils.getAplContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                LoggerEx.d("AdTimingHelper", "onActivityCreated: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                LoggerEx.d("AdTimingHelper", "onActivityStarted: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                LoggerEx.d("AdTimingHelper", "onActivityResumed: " + activity.getClass().getSimpleName());
                AdTimingAds.onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                LoggerEx.d("AdTimingHelper", "onActivityPaused: " + activity.getClass().getSimpleName());
                AdTimingAds.onPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                LoggerEx.d("AdTimingHelper", "onActivityStopped: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                LoggerEx.d("AdTimingHelper", "onActivitySaveInstanceState: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                LoggerEx.d("AdTimingHelper", "onActivityDestroyed: " + activity.getClass().getSimpleName());
            }
        });
    }

    /**
     * A null or empty app key fails the attempt: queued listeners get a failure, and a later init
     * call tries again.
     */
    private static void initSdk(final Context context) {
        final String appKey =
                AdSourceInitializeHelper.getAdSourceAppKey(context, "AdTiming");
        if (TextUtils.isEmpty(appKey)) {
            Log.d("AdTimingHelper", "initializeInMobiAd return: fetch app key fail!");
            initializing.set(false);
            notifyInitListeners(false);
            return;
        }

        // Consent is pushed now from the current EU agreement and again whenever it changes; each
        // attempt that reaches this point adds one more listener.
        GdprHelper.getInstance().addGDPRListener(new GdprHelper.GDPRListener() {
            @Override
            public void onGDPRStatusChange(boolean agree) {
                AdTimingAds.setGDPRConsent(agree);
            }
        });
        AdTimingAds.setGDPRConsent(GdprHelper.getInstance().getEuAgree());

        // AdTimingAds.init runs inside a UI task; the cast to Activity holds because init checked
        // the context before calling here.
        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception e) {
                AdTimingAds.init(((Activity)context), appKey, new InitCallback() {
                    @Override
                    public void onSuccess() {
                        LoggerEx.e("AdTimingHelper", "AdTiming Init success");
                        // The flag is set before notifying, so a listener that calls initialize
                        // from onInitSucceed is answered at once.
                        initialized.set(true);
                        notifyInitListeners(true);
                    }

                    @Override
                    public void onError(AdTimingError adTimingError) {
                        LoggerEx.e("AdTimingHelper", "AdTiming Init failed -" + adTimingError.toString());
                        // Clearing the running flag lets the next initialize call start a fresh
                        // attempt.
                        initializing.set(false);
                        notifyInitListeners(false);
                    }
                });
            }
        });
    }

    /**
     * Copies and clears the queue under the lock, then calls listeners outside it, so a callback
     * that calls initialize adds to the emptied list instead of changing the one being iterated;
     * such a listener waits for the next outcome, or is answered at once if the SDK is
     * initialized.
     */
    private static void notifyInitListeners(boolean success) {
        ArrayList<AdTimingInitializationListener> cloneList;
        synchronized (initListeners) {
            cloneList = new ArrayList<>(initListeners);
            initListeners.clear();
        }

        for (AdTimingInitializationListener listener : cloneList) {
            if (success) {
                listener.onInitSucceed();
            } else {
                listener.onInitFailed();
            }
        }
    }

    /**
     * Maps an AdTiming error code to an AdException code through fixed groups; for example 242 and
     * 342 both give 1006, 131 gives 2000, and any unlisted value such as 500 keeps the default 1.
     */
    public static AdException parseATError(int err) {
        int code = 1;
        switch(err) {
            case 111:
            case 211:
            case 311:
                code = 1003;
                break;

            case 121:
            case 221:
                code = 1000;
                break;

            case 131:
            case 231:
                code = 2000;
                break;

            case 151:
            case 251:
            case 345:
            case 351:
                code = 2001;
                break;

            case 241:
            case 245:
            case 341:
                code = 1001;
                break;

            case 242:
            case 342:
                code = 1006;
                break;

            case 243:
            case 343:
                code = 9007;
                break;

            default:
                break;
        }
        return new AdException(code);
    }

    public interface AdTimingInitializationListener {
        void onInitSucceed();

        void onInitFailed();
    }
}
