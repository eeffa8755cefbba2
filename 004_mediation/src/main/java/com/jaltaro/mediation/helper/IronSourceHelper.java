/*
 * Starts the IronSource SDK once per process and keeps it in step with the app's activities and
 * GDPR consent. initialize runs only on its first call, fetches the advertiser id in a TaskHelper
 * task, and hands it to initializeWithUserId, which sets it as the user id, tries
 * initializeIronSource and registers activity lifecycle callbacks. initializeIronSource needs both
 * a running top activity and a configured app key, and leaves the initialized flag unset when
 * either is missing. Because of that, those callbacks and the loaders keep calling it until it
 * succeeds. parseISError turns SDK load errors into AdException codes for the loaders.
 */
package com.jaltaro.mediation.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ushareit.ads.GdprHelper;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.common.tasks.TaskHelper;
import com.ushareit.ads.innerapi.AdSourceInitializeHelper;
import com.ushareit.ads.innerapi.SanAdInnerProxy;
import com.ushareit.ads.logger.LoggerEx;

import java.util.concurrent.atomic.AtomicBoolean;

public class IronSourceHelper {

    /**
     * Created lazily by getInstance; every other member is static and does not read it.
     */
    private static IronSourceHelper instance = null;
    /**
     * Set only once an app key was found and the SDK init calls are about to run, so SDK init and
     * GDPR listener registration happen once.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Starts true and is flipped to false by the first initialize call, so later calls return at
     * once.
     */
    private static AtomicBoolean initPending=new AtomicBoolean(true) ;


    private IronSourceHelper() {
    }

    public static void initialize(final Application application) {

        // compareAndSet succeeds only for the first caller; any later or concurrent call sees
        // false and returns without scheduling a second task.
        if(initPending != null&&!initPending.compareAndSet(true,false)){
            return;
        }

        TaskHelper.execZForSDK(new TaskHelper.RunnableWithName("iron-init") {
            @Override
            public void execute() {
                String advertisingId = IronSource.getAdvertiserId(application);
                // When the SDK returns a null or empty advertiser id, the literal "userId" is used
                // as the user id instead.
                if (TextUtils.isEmpty(advertisingId)) {
                    advertisingId = "userId";
                }
                initializeWithUserId(application, advertisingId);
            }
        });
    }

    public static void setTestingMode(Context context) {
        LoggerEx.v("IronSourceHelper", "setTestingMode");
        IronSource.setAdaptersDebug(true);
    }

    /**
     * The user id is set before initializeIronSource so the SDK has it at init. The lifecycle
     * callbacks are registered afterwards so init is retried whenever an activity appears.
     */
    private static void initializeWithUserId(Application application, String userId) {
        IronSource.setUserId(userId);
        initializeIronSource();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // A newly created activity may be the first top activity available, so init is
                // retried here; once init has succeeded the call returns at once.
                initializeIronSource();
                LoggerEx.d("IronSourceHelper", "onActivityCreated: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                LoggerEx.d("IronSourceHelper", "onActivityStarted: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                LoggerEx.d("IronSourceHelper", "onActivityResumed: " + activity.getClass().getSimpleName());
                initializeIronSource();
                // Only the activity whose class equals the reported main activity class drives
                // IronSource.onResume and onPause; other activities are only logged.
                if (activity.getClass() == SanAdInnerProxy.getMainActivityClass()) {
                    IronSource.onResume(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                LoggerEx.d("IronSourceHelper", "onActivityPaused: " + activity.getClass().getSimpleName());
                if (activity.getClass() == SanAdInnerProxy.getMainActivityClass()) {
                    IronSource.onPause(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                LoggerEx.d("IronSourceHelper", "onActivityStopped: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                LoggerEx.d("IronSourceHelper", "onActivitySaveInstanceState: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                LoggerEx.d("IronSourceHelper", "onActivityDestroyed: " + activity.getClass().getSimpleName());
            }
        });
    }

    /**
     * Reads the app key for the "IronSource" source from the running top activity. An empty key or
     * no top activity returns without setting initialized, so a later call can try again.
     */
    public static void initializeIronSource() {
        if (!initialized.get() && SanAdInnerProxy.getRunningTopActivity() != null) {
            final String appKey = AdSourceInitializeHelper.getAdSourceAppKey(SanAdInnerProxy.getRunningTopActivity(), "IronSource");

            LoggerEx.d("IronSourceHelper", "initializeIronSource appKey = " + appKey);
            if (TextUtils.isEmpty(appKey)) {
                return;
            }
            initialized.set(true);
            LoggerEx.d("IronSourceHelper", "initializeIronSource");
            // Interstitial and rewarded video are started in demand-only mode, matching the
            // demand-only calls in the interstitial loader, while banners go through the regular
            // init on the next line.
            IronSource.initISDemandOnly(SanAdInnerProxy.getRunningTopActivity(), appKey, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);
            IronSource.init(SanAdInnerProxy.getRunningTopActivity(), appKey, IronSource.AD_UNIT.BANNER);

            // Being inside the initialized guard, the GDPR listener is added once. The current
            // consent is pushed right after, so the SDK has a value before any change arrives.
            GdprHelper.getInstance().addGDPRListener(new GdprHelper.GDPRListener() {
                @Override
                public void onGDPRStatusChange(boolean status) {
                    notifyConsentStates(status);
                }
            });
            notifyConsentStates(GdprHelper.getInstance().getEuAgree());
        }
    }

    public static void notifyConsentStates(boolean status) {
        IronSource.setConsent(status);
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once instance exists, and
     * the check inside the lock stops two threads that both saw null from each creating one.
     */
    public static IronSourceHelper getInstance() {
        if (instance == null) {
            synchronized (IronSourceHelper.class) {
                if (instance == null) {
                    instance = new IronSourceHelper();
                }
            }
        }
        return instance;
    }

    // Maps IronSource error codes to AdException codes
    public static AdException parseISError(IronSourceError ironSourceError){
        // Codes not listed fall to default and keep 1; for example, code 605 gives
        // AdException(1001), code 1032 gives AdException(9011) and code 400 gives AdException(1).
        int adError=1;
        switch (ironSourceError.getErrorCode()){
            case 508:
            case 1032:
                adError=9011;
                break;
            case 605:
            case 606:
                adError=1001;
                break;
            case 607:
            case 608:
            case 609:
            case 1025:
            case 1052:
            case 1055:
                adError=9008;
                break;
            case 1020:
            case 1021:
                adError=1003;
                break;
            default:
                break;
        }
        return new AdException(adError);
    }


}
