/*
 * Drives the ad loaders the way an app's host would, under Robolectric. The constructor sets up
 * the application, SanAdInnerProxy, one running activity and the AdContext that every loader is
 * built with, so a Host must exist before any loader does. load asks isSupport and requests a load
 * only when it returns 0. It then polls the main looper until its Recorder holds an AdWrapper or
 * an AdException. show presents the ad by its type and prints its events. Events sit in Recorder's
 * static map, keyed by wrapper identity, so they stay readable after the request's recorder is
 * gone.
 */
package com.jaltaro.mediation.example;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.san.ads.CustomNativeAd;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdLoadCallback;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.BaseAdLoader;
import com.ushareit.ads.base.IBannerAdWrapper;
import com.ushareit.ads.base.IInterstitialAdWrapper;
import com.ushareit.ads.base.IRewardAdWrapper;
import com.ushareit.ads.config.base.SettingsEx;
import com.ushareit.ads.innerapi.SanAdInnerProxy;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does for each loader: asks isSupport, loads through BaseAdLoader.requestLoad,
 * prints the ad or the error, shows the ad as a host would and prints the events it received.
 */
public class Host {

    /**
     * Upper bound on how long load waits for a callback; settle has no deadline of its own.
     */
    private static final long WAIT_MS = 5000;

    public final Application application;
    public final Activity activity;
    public final AdContext adContext;
    private final ViewGroup content;

    public Host() {
        application = RuntimeEnvironment.getApplication();
        SanAdInnerProxy.init(application);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity's content frame; showView adds every shown view here and nothing removes
        // them.
        content = activity.findViewById(android.R.id.content);
        adContext = new AdContext(application);
    }

    /** The app gives a network's app key to the host as a setting. */
    public void setAppKey(String network, String key) {
        // Stored under "app_key_" plus the network name, e.g. setAppKey("Fyber", "key_id") writes
        // the key "app_key_Fyber"; the examples call it before that network's loads.
        new SettingsEx(application).set("app_key_" + network, key);
    }

    public void title(String network) {
        System.out.println();
        System.out.println("== " + network + " ==");
    }

    /** Asks isSupport, loads when it says 0 and prints the ad or the error; null when none loaded. */
    public AdWrapper load(BaseAdLoader loader, String prefix, String placementId) {
        AdInfo adInfo = new AdInfo(prefix, placementId);
        String label = "[" + prefix + " " + placementId + "]";
        int support = loader.isSupport(adInfo);
        System.out.println(label + " " + loader.getClass().getSimpleName() + ".isSupport = " + support);
        // Only 0 leads to a load; any other code returns null without calling requestLoad, which
        // is how the unusable-id cases end.
        if (support != 0) {
            return null;
        }
        // A fresh Recorder per request, so a late callback from an earlier request cannot fill
        // this result.
        Recorder recorder = new Recorder();
        loader.requestLoad(adInfo, recorder);
        long deadline = System.currentTimeMillis() + WAIT_MS;
        // Each round runs what is due on the main looper, where loaders may deliver callbacks,
        // then sleeps 5 ms; the loop stops at the first result or after 5000 ms.
        while (recorder.result() == null && System.currentTimeMillis() < deadline) {
            idle();
            sleep();
        }
        Object result = recorder.result();
        if (result == null) {
            System.out.println(label + " no answer within " + WAIT_MS + " ms");
            return null;
        }
        if (result instanceof AdException) {
            AdException error = (AdException) result;
            System.out.println(label + " error " + error.getCode() + " (" + error.getMessage() + ")");
            return null;
        }
        // Any other non-null result is an AdWrapper, since only onAdLoaded and onAdError set it.
        AdWrapper ad = (AdWrapper) result;
        System.out.println(label + " loaded " + describe(ad.getAd()) + ", expired=" + ad.isExpired());
        return ad;
    }

    /** Shows the ad as a host would, then prints the events the host received. */
    public void show(AdWrapper ad) {
        if (ad == null) {
            return;
        }
        Object object = ad.getAd();
        // Full-screen ads are shown only while isValid, then settled so that show callbacks
        // arrive, and isValid is printed again to give its state after showing.
        if (object instanceof IInterstitialAdWrapper) {
            IInterstitialAdWrapper interstitial = (IInterstitialAdWrapper) object;
            if (interstitial.isValid()) {
                interstitial.show();
            }
            settle();
            printEvents(ad, "isValid after show = " + interstitial.isValid());
        } else if (object instanceof IRewardAdWrapper) {
            IRewardAdWrapper reward = (IRewardAdWrapper) object;
            if (reward.isValid()) {
                reward.show();
            }
            settle();
            printEvents(ad, "isValid after show = " + reward.isValid());
        } else if (object instanceof IBannerAdWrapper) {
            View view = ((IBannerAdWrapper) object).getAdView();
            showView(view, view);
            printEvents(ad, null);
        } else if (object instanceof CustomNativeAd) {
            showNative(ad, (CustomNativeAd) object);
        } else {
            // Any other type, such as an SDK's own ad object, gets no showing step and no event
            // print.
            System.out.println("  the raw SDK ad goes to the app unchanged: " + describe(object));
        }
    }

    /** Lays the native ad out in a view of the host's, prepares it, attaches it and clicks it. */
    private void showNative(AdWrapper ad, CustomNativeAd nativeAd) {
        FrameLayout adView = new FrameLayout(activity);
        TextView title = new TextView(activity);
        title.setText(nativeAd.getTitle());
        adView.addView(title);
        // Asks for a media view 320 wide inside adView; the media and icon views are added only
        // when the ad supplies them.
        View media = nativeAd.getAdMediaView(adView, 320);
        if (media != null) {
            adView.addView(media);
        }
        View icon = nativeAd.getAdIconView();
        if (icon != null) {
            adView.addView(icon);
        }
        ViewGroup container = nativeAd.getCustomAdContainer();
        // With a custom container, adView goes inside it and the container is what gets attached;
        // otherwise adView itself is attached.
        if (container != null) {
            container.addView(adView);
        }
        // adView and title are passed as the clickable views; prepare runs before attaching, so
        // the click in showView reaches a prepared view.
        nativeAd.prepare(adView, new ArrayList<>(Arrays.asList(adView, title)),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        showView(container != null ? container : adView, adView);
        printEvents(ad, null);
        // Destroyed only after printEvents has read the events of the click.
        nativeAd.destroy();
    }

    /** Attaches the view to the running activity, then clicks it. */
    public void showView(View attached, View clicked) {
        // Attach, settle, click, settle: the first settle lets work started by attaching run
        // before the click, and the second lets click callbacks arrive before the caller prints
        // events.
        content.addView(attached);
        settle();
        clicked.performClick();
        settle();
    }

    public void printEvents(AdWrapper ad, String after) {
        // An ad with no recorded events prints "none"; after adds a note such as the isValid
        // state.
        List<String> events = Recorder.events(ad);
        System.out.println("  shown: events " + (events.isEmpty() ? "none" : String.join(", ", events))
                + (after == null ? "" : "; " + after));
    }

    /** isSupport of each loader for a prefix that none of them serves. */
    public void unsupported(String prefix, BaseAdLoader... loaders) {
        StringBuilder line = new StringBuilder("[" + prefix + "] isSupport on each loader:");
        for (BaseAdLoader loader : loaders) {
            // Every loader gets the same AdInfo shape, and the codes print in argument order on
            // one line.
            line.append(' ').append(loader.isSupport(new AdInfo(prefix, "123-456")));
        }
        System.out.println(line);
    }

    public static String describe(Object ad) {
        if (ad instanceof CustomNativeAd) {
            CustomNativeAd nativeAd = (CustomNativeAd) ad;
            return "native " + ad.getClass().getSimpleName() + " {title=" + nativeAd.getTitle()
                    + ", content=" + nativeAd.getContent() + ", icon=" + nativeAd.getIconUrl()
                    + ", poster=" + nativeAd.getPosterUrl() + ", cta=" + nativeAd.getCallToAction() + "}";
        }
        if (ad instanceof IBannerAdWrapper) {
            View view = ((IBannerAdWrapper) ad).getAdView();
            // Sizes print in dp: pixel width and height are divided by density and rounded, e.g.
            // 960x150 px at density 3.0 prints 320x50dp; a view without layout params prints no
            // size.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            float density = view.getResources().getDisplayMetrics().density;
            return "banner " + ad.getClass().getSimpleName() + " {view=" + view.getClass().getSimpleName()
                    + (params == null ? "" : ", size=" + Math.round(params.width / density) + "x" + Math.round(params.height / density) + "dp") + "}";
        }
        if (ad instanceof IInterstitialAdWrapper) {
            IInterstitialAdWrapper interstitial = (IInterstitialAdWrapper) ad;
            return "interstitial " + ad.getClass().getSimpleName() + " {prefix=" + interstitial.getPrefix() + ", valid=" + interstitial.isValid() + "}";
        }
        if (ad instanceof IRewardAdWrapper) {
            IRewardAdWrapper reward = (IRewardAdWrapper) ad;
            return "rewarded " + ad.getClass().getSimpleName() + " {prefix=" + reward.getPrefix() + ", valid=" + reward.isValid() + "}";
        }
        return "raw " + (ad == null ? "null" : ad.getClass().getName());
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the SDKs' own threads finish what they started. */
    public static void settle() {
        // Twenty rounds of idle plus a 5 ms sleep, at least about 100 ms per call, with no check
        // for whether work remains.
        for (int i = 0; i < 20; i++) {
            idle();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The callback of one request: its result, then the events of the ads it loaded. */
    static class Recorder implements AdLoadCallback {

        /**
         * Keyed by identity, so events collect under the very wrapper object that load returned,
         * whichever recorder reports them; the map and its lists are synchronized for callbacks on
         * other threads.
         */
        private static final Map<AdWrapper, List<String>> sEvents = Collections.synchronizedMap(new IdentityHashMap<>());
        /**
         * Volatile because a callback may set it on another thread while load polls it.
         */
        private volatile Object result;

        Object result() {
            return result;
        }

        static List<String> events(AdWrapper ad) {
            List<String> events = sEvents.get(ad);
            return events == null ? Collections.emptyList() : events;
        }

        private void add(AdWrapper ad, String event) {
            sEvents.computeIfAbsent(ad, k -> Collections.synchronizedList(new ArrayList<>())).add(event);
        }

        @Override
        public void onAdLoaded(AdInfo adInfo, List<AdWrapper> adWrappers) {
            // Only the first wrapper of a batch is kept and shown.
            result = adWrappers.get(0);
        }

        @Override
        public void onAdError(AdInfo adInfo, AdException exception) {
            result = exception;
        }

        @Override
        public void onAdImpression(AdWrapper adWrapper) {
            add(adWrapper, "impression");
        }

        @Override
        public void onAdClicked(AdWrapper adWrapper) {
            add(adWrapper, "click");
        }

        @Override
        public void onAdExtraEvent(int event, AdWrapper adWrapper, Map<String, ?> extras) {
            // Extras are copied into a TreeMap so that they print in key order.
            add(adWrapper, "extra " + event + (extras == null ? "" : " " + new TreeMap<>(extras)));
        }
    }
}
