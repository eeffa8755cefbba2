/*
 * Loads IronSource demand-only interstitials keyed by placement id. doStartLoad rejects requests
 * with a recorded no-fill and retries SDK init. It also refuses to load while any placement this
 * instance has requested still has a ready interstitial. Otherwise loadInterstitial records the
 * request, installs the shared listener if needed and starts the load. The listener matches
 * results to requests by placement id, wraps ready ads in IronSourceInterstitialWrapper, and
 * passes the placement id as the tracking object for impression, click and close events.
 */
package com.jaltaro.mediation.loader;

import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.jaltaro.mediation.helper.IronSourceHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.IInterstitialAdWrapper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.loader.NetworkUnifiedBaseAdLoader;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads demand-only interstitials. One process-wide SDK listener reports each load result against
 * the request for the placement id it carries.
 */
public class IronSourceInterstitialAdLoader extends ISBaseAdLoader {
    public static final String PREFIX_IRONSOURCE_INTERSTITIAL = "ironsourceitl";
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour; used as the expiry of each loaded AdWrapper.
     */
    public static final long EXPIRED_DURATION = 60 * 60 * 1000;
    /**
     * The request waiting for each placement id's load result.
     */
    final Map<String, AdInfo> currentInfos = Collections.synchronizedMap(new HashMap<String, AdInfo>());

    /**
     * Static, so only the first instance that loads installs the listener. Its callbacks read that
     * instance's currentInfos.
     */
    private static AtomicBoolean listenerRegistered = new AtomicBoolean(false);

    public IronSourceInterstitialAdLoader(AdContext adContext) {
        super(adContext);
        // Both ids are replaced with the interstitial prefix, overriding the "ironsource" value
        // set by the base constructor. mMaxAdCount of 1 matches the single AdWrapper each ready
        // callback delivers.
        this.sourceId = PREFIX_IRONSOURCE_INTERSTITIAL;
        this.ID_NETWORK_UNIFIED = PREFIX_IRONSOURCE_INTERSTITIAL;
        this.mMaxAdCount = 1;
    }

    @Override
    public int isSupport(AdInfo adInfo) {
        // Exact match, unlike the banner loader's startsWith, so a prefix such as "ironsourceitl2"
        // is rejected with 9003.
        if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix) || !adInfo.mPrefix.equals(PREFIX_IRONSOURCE_INTERSTITIAL)) {
            return 9003;
        }
        if (FeaturesManager.isFeatureForbid(PREFIX_IRONSOURCE_INTERSTITIAL)) {
            return 9001;
        }
        // A recorded no-fill is turned down with 1001 before the base checks run; doStartLoad
        // repeats the same check and reports AdException(1001).
        if (hasNoFillError(adInfo)) {
            return 1001;
        }
        return super.isSupport(adInfo);
    }

    /**
     * Created only by the instance that wins listenerRegistered; stays null on every other
     * instance.
     */
    private ISDemandOnlyInterstitialListener demandOnlyListener;

    @Override
    protected void doStartLoad(final AdInfo adInfo) {
        LoggerEx.d("AD.Loader.ISItl", "doStartLoad:" + adInfo.mPlacementId);
        if (hasNoFillError(adInfo)) {
            notifyAdError(adInfo, new AdException(1001));
            return;
        }

        IronSourceHelper.initializeIronSource();
        // A ready ad on any earlier-requested placement, not just this one, ends the request with
        // 9018. For example, after loading A and B, a ready B blocks a new load for A.
        for (String id : requestedIds) {
            if (IronSource.isISDemandOnlyInterstitialReady(id)) {
                LoggerEx.d("AD.Loader.ISItl", adInfo.mPlacementId + "#doStartLoad: Return with cache " + id);
                notifyAdError(adInfo, new AdException(9018));
                return;
            }
        }

        loadInterstitial(adInfo);
    }

    private void loadInterstitial(final AdInfo adInfo) {
        // Stored before the load starts so the listener can find the request when the result for
        // this placement id arrives. A second request for the same id replaces the first, and only
        // the newer one receives the result.
        currentInfos.put(adInfo.mPlacementId, adInfo);
        requestedIds.add(adInfo.mPlacementId);
        LoggerEx.d("AD.Loader.ISItl", "doStartLoad() requestedIdList = " + requestedIds);
        adInfo.putExtra("st", System.currentTimeMillis());
        LoggerEx.d("AD.Loader.ISItl", "doStartLoad() " + adInfo.mPlacementId);
        Log.d("AD.Loader.ISItl", "#load placementId = " + adInfo.mPlacementId);
        // Called before loadISDemandOnlyInterstitial so the listener is set before any result is
        // reported.
        registerListener();
        IronSource.loadISDemandOnlyInterstitial(adInfo.mPlacementId);
    }

    /**
     * Ids are only added here, never removed, so the ready check in doStartLoad covers every
     * placement this instance has loaded.
     */
    private Set<String> requestedIds = new HashSet<>();

    // The demand-only listener is registered once for the whole process
    private void registerListener() {
        if(!listenerRegistered.compareAndSet(false,true)){
            return;
        }
        demandOnlyListener = new ISDemandOnlyInterstitialListener() {
            @Override
            public void onInterstitialAdReady(String s) {
                LoggerEx.d("AD.Loader.ISItl", "onInterstitialAdReady: " + s);
                // remove rather than get, so a repeated ready or failure callback for the same id
                // finds nothing.
                AdInfo currentInfo = currentInfos.remove(s);
                // Callbacks for a placement that no load on this instance waits for are dropped.
                if (currentInfo == null) {
                    return;
                }
                long duration = System.currentTimeMillis() - currentInfo.getLongExtra("st", 0);
                LoggerEx.d("AD.Loader.ISItl", "InterstitialAd onAdLoaded() " + currentInfo.mPlacementId + ", duration: " + duration);
                List<AdWrapper> resultList = new ArrayList<>();
                interstitialWrapper = new IronSourceInterstitialWrapper(currentInfo.mPlacementId);
                resultList.add(new AdWrapper(currentInfo, EXPIRED_DURATION, interstitialWrapper, getAdKeyword(currentInfo.mPlacementId)));
                notifyAdLoaded(currentInfo, resultList);
            }

            @Override
            public void onInterstitialAdLoadFailed(String s, IronSourceError ironSourceError) {
                LoggerEx.d("AD.Loader.ISItl", "InterstitialAd LoadFailed: " + s + "; ironSourceError = " + ironSourceError);
                AdInfo currentInfo = currentInfos.remove(s);
                if (currentInfo == null) {
                    return;
                }
                long duration = System.currentTimeMillis() - currentInfo.getLongExtra("st", 0);
                // Unlike the banner loader, the SDK error goes through parseISError; for example,
                // error code 606 becomes AdException(1001).
                AdException adError=IronSourceHelper.parseISError(ironSourceError);
                LoggerEx.d("AD.Loader.ISItl", "onError() " + currentInfo.mPlacementId + " error: " + adError.getMessage() + ", duration: " + duration);
                notifyAdError(currentInfo, adError);
            }

            @Override
            public void onInterstitialAdOpened(String s) {
                LoggerEx.d("AD.Loader.ISItl", "InterstitialAd Opened: " + s);
                // The placement id string is the tracking object, matching what
                // IronSourceInterstitialWrapper.getTrackingAd returns.
                notifyAdImpression(s);
            }

            @Override
            public void onInterstitialAdClosed(String s) {
                LoggerEx.d("AD.Loader.ISItl", "InterstitialAd Closed: " + s);
                notifyAdExtraEvent(2, s, null);
            }

            @Override
            public void onInterstitialAdShowFailed(String s, IronSourceError ironSourceError) {

            }

            @Override
            public void onInterstitialAdClicked(String s) {
                LoggerEx.d("AD.Loader.ISItl", "InterstitialAd Clicked: " + s);
                notifyAdClicked(s);
            }
        };
        IronSource.setISDemandOnlyInterstitialListener(demandOnlyListener);
    }

    /**
     * Overwritten by every ready callback, so it holds only the most recent wrapper.
     */
    IronSourceInterstitialWrapper interstitialWrapper;

    public static class IronSourceInterstitialWrapper implements IInterstitialAdWrapper {
        public String placementId;

        IronSourceInterstitialWrapper(String placementId) {
            this.placementId = placementId;
        }

        /**
         * Set after show so isValid turns false and the same wrapper is not shown twice.
         */
        private boolean shown;

        @Override
        public Object getTrackingAd() {
            return placementId;
        }

        @Override
        public void show() {
            if (!isValid()) {
                LoggerEx.w("AD.Loader.ISItl", "#show isCalled but it's not valid");
                return;
            }
            IronSource.showISDemandOnlyInterstitial(placementId);
            shown=true;
        }

        @Override
        public void destroy() {

        }

        @Override
        public boolean isValid() {
            // Valid only while unshown and while the SDK still reports the placement ready.
            return !shown &&IronSource.isISDemandOnlyInterstitialReady(placementId);
        }

        @Override
        public String getPrefix() {
            return PREFIX_IRONSOURCE_INTERSTITIAL;
        }
    }


}
