/*
 * Loads ironSource demand-only rewarded videos for requests with the "ironsourcerwd" prefix and
 * hands each loaded placement to the ad framework as a wrapped ad. doStartLoad checks for no-fill
 * and for cached availability, then loadAd files the request under its placement id and asks the
 * SDK to load. One shared SDK listener takes the waiting request out of adInfos and reports
 * success with an IronSourceRewardWrapper, or reports an error. Open, close, click and reward
 * callbacks are forwarded by placement id. The wrapper shows its video at most once and is valid
 * only while it is unshown and the SDK still reports it available.
 */
package com.jaltaro.mediation.loader;

import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.jaltaro.mediation.helper.IronSourceHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.IRewardAdWrapper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class IronSourceRewardAdLoader extends ISBaseAdLoader {

    public static final String PREFIX_IRONSOURCE_REWARD = "ironsourcerwd";
    /**
     * 60 * 60 * 1000 ms is one hour, which each loaded AdWrapper gets as its expiry span.
     */
    public final static long EXPIRED_DURATION = 60 * 60 * 1000;

    /**
     * Process-wide flag: only the first loader instance to reach registerListener installs the SDK
     * listener, and every callback then reads that instance's adInfos and rewardWrapper.
     */
    private static AtomicBoolean listenerRegistered = new AtomicBoolean(false);
    private ISDemandOnlyRewardedVideoListener demandOnlyListener;

    /** The request waiting for each placement id's load result. */
    final Map<String, AdInfo> adInfos = Collections.synchronizedMap(new HashMap<String, AdInfo>());
    /**
     * Replaced on every load success, so it holds only the most recently loaded wrapper.
     */
    IronSourceRewardWrapper rewardWrapper;

    /**
     * Every placement id this instance has loaded; ids are added and never removed, so doStartLoad
     * checks all of them.
     */
    private Set<String> requestedIds = new HashSet<>();

    /**
     * Sets both source and network ids to the reward prefix, and allows one ad per load.
     */
    public IronSourceRewardAdLoader(AdContext context) {
        super(context);
        sourceId = PREFIX_IRONSOURCE_REWARD;
        ID_NETWORK_UNIFIED = PREFIX_IRONSOURCE_REWARD;
        mMaxAdCount = 1;
    }

    private void loadAd(final AdInfo adInfo) {
        // Load results report against the request for the placementId they receive.
        adInfos.put(adInfo.mPlacementId, adInfo);
        requestedIds.add(adInfo.mPlacementId);
        LoggerEx.d("AD.Loader.ISRwd", "doStartLoad() requestedIdList = " + requestedIds);
        // The start time is read back by the load callbacks to work out the load duration.
        adInfo.putExtra("st", System.currentTimeMillis());
        LoggerEx.d("AD.Loader.ISRwd", "doStartLoad() " + adInfo.mPlacementId);
        Log.d("AD.Loader.ISRwd", "#load placementId = " + adInfo.mPlacementId);

        // The listener must be in place before the SDK is asked to load, or the result has nowhere
        // to go; later calls return at once.
        registerListener();
        IronSource.loadISDemandOnlyRewardedVideo(adInfo.mPlacementId);
    }

    /**
     * compareAndSet lets exactly one caller install the listener, even when two threads race; the
     * anonymous listener reads this instance's fields.
     */
    private void registerListener() {
        if (!listenerRegistered.compareAndSet(false, true)) {
            return;
        }
        demandOnlyListener = new ISDemandOnlyRewardedVideoListener() {
            @Override
            public void onRewardedVideoAdLoadSuccess(String placementId) {
                LoggerEx.d("AD.Loader.ISRwd", "#onRewardedVideoAdLoadSuccess: " + placementId);
                AdInfo adInfo = adInfos.remove(placementId);
                // Callbacks for a placement that no load on this instance waits for are ignored.
                if (adInfo == null) {
                    return;
                }
                // Example: "st" of 1000 and a current time of 3500 give 2500 ms; with no "st" the
                // default 0 yields the full epoch time.
                long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
                LoggerEx.d("AD.Loader.ISRwd", "RewardedAd onAdLoaded() " + adInfo.mPlacementId + ", duration: " + duration);

                List<AdWrapper> wrapperList = new ArrayList<>();
                // A new wrapper is built per success, and its placement id is what show and
                // isValid pass to the SDK.
                rewardWrapper = new IronSourceRewardWrapper(adInfo.mPlacementId);

                wrapperList.add(new AdWrapper(adInfo, EXPIRED_DURATION, rewardWrapper, getAdKeyword(adInfo.mPlacementId)));
                notifyAdLoaded(adInfo, wrapperList);
            }

            @Override
            public void onRewardedVideoAdLoadFailed(String placementId, IronSourceError ironSourceError) {
                LoggerEx.d("AD.Loader.ISRwd", "RewardedAd Failed: " + placementId + "; ironSourceError = " + ironSourceError);
                AdInfo adInfo = adInfos.remove(placementId);
                if (adInfo == null) {
                    return;
                }
                long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
                // The SDK error is turned into the framework's AdException before it is reported.
                AdException adException = IronSourceHelper.parseISError(ironSourceError);
                LoggerEx.d("AD.Loader.ISRwd", "onError() " + adInfo.mPlacementId +
                        " error: " + adException.getMessage() + ", duration: " + duration);

                notifyAdError(adInfo, adException);
            }

            @Override
            public void onRewardedVideoAdOpened(String placementId) {
                LoggerEx.d("AD.Loader.ISRwd", "RewardedAd onRewardedVideoAdOpened: " + placementId);
                // Impressions and clicks are reported by placement id alone, since these callbacks
                // carry no AdInfo.
                notifyAdImpression(placementId);
            }

            @Override
            public void onRewardedVideoAdClosed(String placementId) {
                LoggerEx.d("AD.Loader.ISRwd", "RewardedAd onRewardedVideoAdClosed: " + placementId);
                // Close and reward go out as extra events keyed by placement id; only the reward
                // event carries data, the placement under "placement".
                notifyAdExtraEvent(2, placementId, null);
            }

            @Override
            public void onRewardedVideoAdShowFailed(String placementId, IronSourceError ironSourceError) {
                // A show failure is only logged; no event reaches the framework.
                LoggerEx.d("AD.Loader.ISRwd", "RewardedAd onRewardedVideoAdShowFailed: %s %s", placementId, ironSourceError);
            }

            @Override
            public void onRewardedVideoAdClicked(String id) {
                LoggerEx.d("AD.Loader.ISRwd", "RewardedAd onRewardedVideoAdClicked: %s", id);
                notifyAdClicked(id);
            }

            @Override
            public void onRewardedVideoAdRewarded(String placementId) {
                LoggerEx.d("AD.Loader.ISRwd", "RewardedAd onRewardedVideoAdRewarded: %s", placementId);
                Map<String, String> extra = new HashMap<>();
                extra.put("placement", placementId);
                notifyAdExtraEvent(4, placementId, extra);
            }
        };
        IronSource.setISDemandOnlyRewardedVideoListener(demandOnlyListener);
    }

    @Override
    public int isSupport(AdInfo adInfo) {
        // Checks run in order: wrong or empty prefix (9003), forbidden feature (9001), no-fill
        // (1001), then the base checks; a null adInfo gives 9003.
        if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix) || !adInfo.mPrefix.equals(PREFIX_IRONSOURCE_REWARD)) {
            return 9003;
        }
        if (FeaturesManager.isFeatureForbid(PREFIX_IRONSOURCE_REWARD)) {
            return 9001;
        }

        if (hasNoFillError(adInfo)) {
            return 1001;
        }
        return super.isSupport(adInfo);
    }

    @Override
    protected void doStartLoad(final AdInfo adInfo) {
        LoggerEx.d("AD.Loader.ISRwd", "doStartLoad:" + adInfo.mPlacementId);
        // No-fill is checked again at load time and reported as error 1001 instead of loading.
        if (hasNoFillError(adInfo)) {
            notifyAdError(adInfo, new AdException(1001));
            return;
        }

        // The SDK is initialized before any availability check or load call.
        IronSourceHelper.initializeIronSource();
        // If any earlier placement still has a ready video, this request fails with 9018 instead
        // of loading. Example: with {A, B} requested and B available, a request for C fails.
        for (String requestId : requestedIds) {
            if (IronSource.isISDemandOnlyRewardedVideoAvailable(requestId)) {
                LoggerEx.d("AD.Loader.ISRwd", adInfo.mPlacementId + "#doStartLoad: Return with cache " + requestId);
                notifyAdError(adInfo, new AdException(9018));
                return;
            }
        }
        loadAd(adInfo);
    }

    /**
     * Ties one loaded placement to the SDK's show and availability calls; it keeps no ad object of
     * its own.
     */
    public static class IronSourceRewardWrapper implements IRewardAdWrapper {
        public String placementId;
        private boolean shown;

        IronSourceRewardWrapper(String placementId) {
            this.placementId = placementId;
        }

        @Override
        public Object getTrackingAd() {
            return placementId;
        }

        @Override
        public void show() {
            // Blocks a second show and a show of a video the SDK no longer has.
            if (!isValid()) {
                LoggerEx.w("AD.Loader.ISRwd", "#show isCalled but it's not valid");
                return;
            }

            IronSource.showISDemandOnlyRewardedVideo(placementId);
            // Set after the show call, so isValid returns false from then on.
            shown = true;
        }

        /**
         * Nothing to release: the wrapper holds only a placement id and a flag.
         */
        @Override
        public void destroy() {
        }

        @Override
        public boolean isValid() {
            return !shown && IronSource.isISDemandOnlyRewardedVideoAvailable(placementId);
        }

        @Override
        public String getPrefix() {
            return PREFIX_IRONSOURCE_REWARD;
        }
    }
}
