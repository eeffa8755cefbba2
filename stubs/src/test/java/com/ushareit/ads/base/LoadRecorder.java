package com.ushareit.ads.base;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ushareit.ads.innerapi.SanAdInnerProxy;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the adapter modules: asks a loader for one ad through the host replacement, as
 * the host does, and records the result and the shown ad's events as the host receives them.
 */
public class LoadRecorder implements AdLoadCallback {

    public volatile AdWrapper ad;
    public volatile AdException error;
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /** Starts the host replacement with the test's Application. */
    public static Application startHost() {
        Application application = RuntimeEnvironment.getApplication();
        SanAdInnerProxy.init(application);
        return application;
    }

    /** Requests one ad and waits for its answer. */
    public static LoadRecorder load(BaseAdLoader loader, String prefix, String placementId) {
        LoadRecorder recorder = new LoadRecorder();
        loader.requestLoad(new AdInfo(prefix, placementId), recorder);
        long deadline = System.currentTimeMillis() + 5000;
        while (recorder.ad == null && recorder.error == null && System.currentTimeMillis() < deadline) {
            settle(1);
        }
        return recorder;
    }

    /** Runs the main looper, giving the SDKs' own threads time, the given number of rounds. */
    public static void settle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void settle() {
        settle(20);
    }

    /** Attaches a view to the running Activity, as the host shows an ad's view, then clicks the other. */
    public static void attachAndClick(View attached, View clicked) {
        Activity activity = SanAdInnerProxy.getRunningTopActivity();
        if (activity == null) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
        }
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(attached);
        settle();
        clicked.performClick();
        settle();
    }

    public static void attachAndClick(View view) {
        attachAndClick(view, view);
    }

    /**
     * Shows the loaded interstitial or rewarded ad as the host does and gives the events the host
     * received; the ad may not be shown twice.
     */
    public List<String> showOnce() {
        Object loaded = ad.getAd();
        boolean validAfterShow;
        if (loaded instanceof IRewardAdWrapper) {
            ((IRewardAdWrapper) loaded).show();
            settle();
            validAfterShow = ((IRewardAdWrapper) loaded).isValid();
        } else {
            ((IInterstitialAdWrapper) loaded).show();
            settle();
            validAfterShow = ((IInterstitialAdWrapper) loaded).isValid();
        }
        if (validAfterShow) {
            throw new AssertionError("still valid after show: " + loaded);
        }
        return events;
    }

    /** The loaded ad, cast to what the test expects. */
    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) ad.getAd();
    }

    @Override
    public void onAdLoaded(AdInfo adInfo, List<AdWrapper> adWrappers) {
        ad = adWrappers.get(0);
    }

    @Override
    public void onAdError(AdInfo adInfo, AdException exception) {
        error = exception;
    }

    @Override
    public void onAdImpression(AdWrapper adWrapper) {
        events.add("impression");
    }

    @Override
    public void onAdClicked(AdWrapper adWrapper) {
        events.add("click");
    }

    @Override
    public void onAdExtraEvent(int event, AdWrapper adWrapper, Map<String, ?> extras) {
        events.add("extra " + event + (extras == null ? "" : " " + new TreeMap<>(extras)));
    }
}
