/*
 * Starts the MoPub SDK at most once per success and tells every waiting caller whether it started,
 * using a static listener queue, a ready flag and a one-time consent hook that all calls share. A
 * call first queues its listener. If the SDK is already up, the queue is flushed as a success.
 * Otherwise the call needs an Activity, registers each mediated adapter whose classes are present,
 * and runs MoPub.initializeSdk on the main thread. The finish callback applies the stored GDPR
 * consent and then flushes the queue. The remaining helpers map banner prefixes to sizes and push
 * later consent changes into MoPub.
 */
package com.jaltaro.mediation.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.PersonalInfoManager;
import com.ushareit.ads.ContextUtils;
import com.ushareit.ads.GdprHelper;
import com.ushareit.ads.common.tasks.TaskHelper;
import com.ushareit.ads.constants.AdsConstants;
import com.ushareit.ads.innerapi.SanAdInnerProxy;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MopubHelper {

    /**
     * Holds the single instance, which only the instance methods notifyMopubSDK and
     * getApplicationContext need; everything else is static.
     */
    private static volatile MopubHelper instance;
    /**
     * Stays null until an initialize call finds an Activity, so getApplicationContext returns null
     * before that point.
     */
    private static Context appContext;

    private static String defaultAppId = "YOUR_MOPUB_AD_UNIT_ID";
    /**
     * Listeners waiting for the outcome of initialization. notifyInitListeners empties the queue,
     * so each one is called once, and this queue has its own lock because the SDK finish callback
     * notifies it outside the class lock.
     */
    private static final List<MopubInitializationListener> initListeners = new ArrayList<>();
    /**
     * Set only by the SDK finish callback; initialize also checks MoPub.isSdkInitialized so that
     * an SDK started by other code counts as ready.
     */
    private static boolean sdkReady = false;
    /**
     * Set when the consent listener is added, so repeated start-ups add it only once.
     */
    private static boolean consentListenerAdded = false;

    private MopubHelper() {
    }

    public static MopubHelper getInstance() {
        if (null == instance) {
            synchronized (MopubHelper.class) {
                if (instance == null) {
                    instance = new MopubHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Grants or revokes the user's personal data consent in MoPub.
     * @param agree whether the user agreed
     */
    private static void applyConsent(boolean agree){
        // If MoPub returns no manager, the consent value is dropped, and the finish callback
        // applies GdprHelper's stored value once the SDK is up.
        PersonalInfoManager manager = MoPub.getPersonalInformationManager();
        if (null == manager) {
            return;
        }
        if(agree){
            manager.grantConsent();
        }else{
            manager.revokeConsent();
        }
    }

    public static void initialize(Activity activity) {
        initialize(activity, null);
    }

    public static void initialize(Application application) {
        initialize(application, null);
    }

    public static void setTestingMode(Context context) {
        LoggerEx.v("AD.MopubHelper", "setTestingMode");
    }

    public static void initialize(Context context, final MopubInitializationListener listener) {
        initialize(context, defaultAppId, listener);
    }

    /**
     * Class-level synchronized, so queueing and deciding to start happen one caller at a time; the
     * actual SDK start may run later on the main thread.
     */
    public synchronized static void initialize(Context context, String appId, final MopubInitializationListener listener) {
        LoggerEx.d("AD.MopubHelper", "#initialize isActContext = " + (context instanceof Activity));
        try {
            synchronized (initListeners) {
                if (listener != null) {
                    initListeners.add(listener);
                }
            }
            // Flushes the whole queue as a success, including the listener added just above, so a
            // caller arriving after startup is answered at once.
            if (sdkReady || MoPub.isSdkInitialized()) {
                notifyInitListeners(true);
            } else {
                final Context ctx;
                if(context instanceof Activity){
                    ctx = context;
                }else{
                    // A non-Activity context is replaced by the running top activity. If there is
                    // none, every queued listener, not only this caller's, gets onInitFailed and
                    // the queue is cleared.
                    ctx = SanAdInnerProxy.getRunningTopActivity();
                }
                if(!(ctx instanceof Activity)){
                    notifyInitListeners(false);
                    return;
                }
                appContext = ctx.getApplicationContext();

                Map<String, String> config = new HashMap<String, String>();

                // appId comes from the caller, and MoPubAdLoader passes a placement id here; SDK
                // logging follows LoggerEx's debug switch.
                final SdkConfiguration.Builder builder = new SdkConfiguration.Builder(appId)
                        .withLogLevel(LoggerEx.isDebugging() ? MoPubLog.LogLevel.DEBUG : MoPubLog.LogLevel.NONE)
                        .withLegitimateInterestAllowed(true);

                //facebook  if meta audience network exists
                if (hasClass("com.mopub.mobileads.FacebookAdapterConfiguration")
                        && hasClass("com.facebook.ads.AudienceNetworkAds")) {
                    // An adapter is registered only when both it and its network SDK load, so a
                    // build without those libraries still initializes. All adapters share one
                    // empty config map.
                    builder.withMediatedNetworkConfiguration("com.mopub.mobileads.FacebookAdapterConfiguration", config);
                }
                //admob  if play service exists
                if (hasClass("com.mopub.mobileads.GooglePlayServicesAdapterConfiguration")
                        && hasClass("com.google.android.gms.ads.MobileAds")) {
                    builder.withMediatedNetworkConfiguration("com.mopub.mobileads.GooglePlayServicesAdapterConfiguration", config);
                }
                //san
                if (hasClass("com.mopub.mobileads.SanAdapterConfiguration")) {
                    builder.withMediatedNetworkConfiguration("com.mopub.mobileads.SanAdapterConfiguration", config);
                }

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The runnable only ever executes on the main thread, so this flag is read
                        // and set from one thread and the GDPR listener is added once per process.
                        if (!consentListenerAdded) {
                            consentListenerAdded = true;
                            GdprHelper.getInstance().addGDPRListener(new GdprHelper.GDPRListener() {
                                @Override
                                public void onGDPRStatusChange(boolean agree) {
                                    applyConsent(agree);
                                }
                            });
                        }
                        MoPub.initializeSdk(ctx, builder.build(), new SdkInitializationListener() {
                            @Override
                            public void onInitializationFinished() {
                                // The ready flag and consent are set before the listeners are
                                // notified, so listeners that load ads immediately do so with
                                // consent already applied.
                                sdkReady = true;
                                applyConsent(GdprHelper.getInstance().getEuAgree());
                                notifyInitListeners(true);
                                LoggerEx.i("AD.MopubHelper", "#initialize Finished");
                            }
                        });
                    }
                };
                // MoPub.initializeSdk is called directly when already on the main thread;
                // otherwise it is posted as a TaskHelper UI task.
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    runnable.run();
                } else {
                    TaskHelper.exec(new TaskHelper.UITask() {
                        @Override
                        public void callback(Exception e) {
                            runnable.run();
                        }
                    });
                }
            }
        } catch (Throwable throwable) {
            // Any failure is only logged, and a listener queued earlier in this call stays queued
            // until a later initialize call flushes the queue.
            LoggerEx.e("AD.MopubHelper", "#initialize throwable = " + throwable);
        }
    }

    /**
     * Copies and clears the queue under its lock, then calls out without the lock. A listener
     * added during the callbacks therefore lands in the fresh queue and waits for the next flush.
     */
    private static void notifyInitListeners(boolean status) {
        ArrayList<MopubInitializationListener> listeners;
        synchronized (initListeners) {
            listeners = new ArrayList<>(initListeners);
            initListeners.clear();
        }
        for (MopubInitializationListener item : listeners) {
            if (status) {
                item.onInitSucceed();
            } else {
                item.onInitFailed();
            }
        }
    }

    /**
     * Catches Throwable, so both a missing class and a class that fails to link count as absent.
     */
    private static boolean hasClass(String clazz) {
        try {
            Class.forName(clazz);
            return true;
        } catch (Throwable throwable) {
            LoggerEx.d("AD.MopubHelper", "#hasClazz hasNo = " + clazz);
        }
        return false;
    }

    /**
     * Returns 320 or 300 for the two known prefixes and -1 otherwise. Combined with
     * getBannerHeight, an unknown prefix yields -1 by 50.
     */
    public static int getBannerWidth(final String prefix) {
        if (TextUtils.equals(prefix, AdsConstants.AdPrefix.PREFIX_MOPUB_BANNER_320_50)) {
            return 320;
        }
        if (TextUtils.equals(prefix, AdsConstants.AdPrefix.PREFIX_MOPUB_BANNER_300_250)) {
            return 300;
        }
        return -1;
    }

    public static int getBannerHeight(final String prefix) {
        if (TextUtils.equals(prefix, AdsConstants.AdPrefix.PREFIX_MOPUB_BANNER_300_250)) {
            return 250;
        }
        return 50;
    }

    /**
     * The 320x50 prefix is tested first, so an id containing both prefixes, or neither, maps to
     * 320x50; adId must not be null.
     */
    public static String getPrefix(String adId) {
        if (adId.contains(AdsConstants.AdPrefix.PREFIX_MOPUB_BANNER_320_50)) {
            return AdsConstants.AdPrefix.PREFIX_MOPUB_BANNER_320_50;
        } else if (adId.contains(AdsConstants.AdPrefix.PREFIX_MOPUB_BANNER_300_250)) {
            return AdsConstants.AdPrefix.PREFIX_MOPUB_BANNER_300_250;
        } else {
            return AdsConstants.AdPrefix.PREFIX_MOPUB_BANNER_320_50;
        }
    }

    /**
     * If the SDK is not up, this starts it with the application context, so initialize falls back
     * to the top activity. The finish callback then applies GdprHelper's stored consent rather
     * than the agree argument, and any error is swallowed.
     */
    public void notifyMopubSDK(boolean agree) {
        try {
            if(!MoPub.isSdkInitialized()){
                initialize(ContextUtils.getAplContext(), null);
            }else{
                applyConsent(agree);
            }
        } catch (Throwable ignore) {
        }
    }

    public Context getApplicationContext(){
        return appContext;
    }

    /**
     * For each registration, exactly one of these methods is called, and only once.
     */
    public interface MopubInitializationListener {
        void onInitSucceed();
        void onInitFailed();
    }
}
