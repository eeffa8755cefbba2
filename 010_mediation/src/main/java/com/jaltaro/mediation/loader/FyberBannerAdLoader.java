/*
 * Loads 320x50 Inneractive banners for the ad framework's loader pipeline. `doStartLoad` stamps a
 * start time, then, inside a `UITask`, initializes the SDK, sets GDPR consent and calls
 * `requestSpot`, which replaces any earlier spot with a new one carrying a view controller. On
 * success the listener creates a `FrameLayout` container and a wrapper, binds the ad into the
 * container with an events listener that forwards impressions and clicks, and reports one
 * `AdWrapper`; failure reports an `AdException`. The spot, controller, container and wrapper
 * fields describe only the most recent request.
 */
package com.jaltaro.mediation.loader;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.jaltaro.mediation.helper.FyberHelper;
import com.ushareit.ads.GdprHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.BaseAdLoader;
import com.ushareit.ads.base.IBannerAdWrapper;
import com.ushareit.ads.common.tasks.TaskHelper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;

public class FyberBannerAdLoader extends BaseAdLoader {
    public static final String PREFIX_FYBER_BANNER_320_50 = "fyberbanner-320x50";
    /**
     * Spot of the latest request; `requestSpot` destroys the previous one before replacing it, and
     * `bindEventsListener` reads it.
     */
    private InneractiveAdSpot spot;
    private FrameLayout adContainer;
    private InneractiveAdViewUnitController viewController;
    /**
     * Replaced on each successful request. The events listener reads this field when each event
     * fires, not a copy taken at bind time.
     */
    private FyberBannerWrapper bannerWrapper;

    public FyberBannerAdLoader(AdContext context) {
        super(context);
    }

    @Override
    public int isSupport(AdInfo info) {
        // Checks run in order: wrong or empty prefix gives 9003, old API level 9002, forbidden
        // feature 9001, a recorded no-fill 1001, and otherwise the base class decides. A prefix
        // such as "fyberbanner-320x50-x" passes the `startsWith` test.
        if (info == null || TextUtils.isEmpty(info.mPrefix) || !info.mPrefix.startsWith(PREFIX_FYBER_BANNER_320_50)) {
            return 9003;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return 9002;
        }
        if (FeaturesManager.isFeatureForbid(PREFIX_FYBER_BANNER_320_50)) {
            return 9001;
        }
        if (hasNoFillError(info)) {
            return 1001;
        }
        return super.isSupport(info);
    }

    private void requestSpot(final AdInfo info) {
        // One spot per loader: a new load destroys the one before it.
        if (spot != null) {
            spot.destroy();
            spot = null;
        }
        spot = InneractiveAdSpotManager.get().createSpot(); // first create ad spot
        viewController = new InneractiveAdViewUnitController();
        spot.addUnitController(viewController);

        // The placement id from `AdInfo` names the ad unit being requested.
        InneractiveAdRequest request = new InneractiveAdRequest(info.mPlacementId); // create your request
        configureRequest(spot, request);

        // The listener keeps this `AdInfo` so the result is reported against the load that asked
        // for it; the spot argument is not stored.
        spot.setRequestListener(new RequestListenerWrapper(info, spot));
        spot.requestAd(request);
    }

    private void configureRequest(InneractiveAdSpot spot, InneractiveAdRequest request) {
    }

    @Override
    protected void doStartLoad(final AdInfo info) {
        LoggerEx.d("AD.Loader.FyberBanner", "doStartLoad() " + info.mPlacementId);
        // Start time in milliseconds; both request callbacks subtract it to log load duration,
        // reading 0 if it is absent.
        info.putExtra("st", System.currentTimeMillis());

        // The SDK calls below run in this `UITask`'s callback, and its exception argument is not
        // checked.
        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception e) {
                FyberHelper.initialize(mAdContext.getContext().getApplicationContext());
                // Consent is set after `initialize` and before every request, so each request sees
                // the current EU agreement value.
                InneractiveAdManager.setGdprConsent(GdprHelper.getInstance().getEuAgree());
                requestSpot(info);
            }
        });
    }

    public class RequestListenerWrapper implements InneractiveAdSpot.RequestListener {
        AdInfo adInfo;

        public RequestListenerWrapper(AdInfo adInfo, InneractiveAdSpot spot) {
            this.adInfo = adInfo;
        }

        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot) {
            LoggerEx.d("AD.Loader.FyberBanner", "onInneractiveSuccessfulAdRequest() " + spot);
            // The container and wrapper are created before bindEventsListener. That method binds
            // the ad into adContainer, and its callbacks read bannerWrapper.getAdView().
            adContainer = new FrameLayout(mAdContext.getContext());
            bannerWrapper = new FyberBannerWrapper(adContainer, spot);
            bindEventsListener();
            // Milliseconds since `doStartLoad` stored "st".
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            List<AdWrapper> loadedAdList = new ArrayList<>();
            // Expiry is 3600 * 1000 = 3,600,000 ms, one hour.
            loadedAdList.add(new AdWrapper(adInfo, 3600 * 1000L, bannerWrapper, getAdKeyword(bannerWrapper)));
            LoggerEx.d("AD.Loader.FyberBanner", "onAdLoaded() " + adInfo.mPlacementId + ", duration: " + duration);
            notifyAdLoaded(adInfo, loadedAdList);
        }

        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode inneractiveErrorCode) {
            LoggerEx.d("AD.Loader.FyberBanner", "onInneractiveFailedAdRequest() " + spot + " inneractiveErrorCode = " + inneractiveErrorCode);
            // A null error code gives code 1 with no message; otherwise the code's text becomes
            // the message.
            AdException e = inneractiveErrorCode == null ? new AdException(1) : new AdException(1, inneractiveErrorCode.toString());
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            LoggerEx.d("AD.Loader.FyberBanner", "onError() " + adInfo.mPlacementId + " error: " + e.getMessage() + ", duration: " + duration);
            notifyAdError(adInfo, e);
        }
    }

    private void bindEventsListener() {
        // The cast relies on the selected controller being the view controller added in
        // `requestSpot`, and it reads the `spot` field, so this must run right after that spot's
        // request succeeds.
        InneractiveAdViewUnitController selectedUnitController = (InneractiveAdViewUnitController) spot.getSelectedUnitController();
        selectedUnitController.setEventsListener(new InneractiveAdViewEventsListener() {
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                LoggerEx.d("AD.Loader.FyberBanner", "onAdImpression() " + inneractiveAdSpot);
                // Impressions and clicks are reported with the container view held by the current
                // wrapper.
                notifyAdImpression(bannerWrapper.getAdView());
            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                LoggerEx.d("AD.Loader.FyberBanner", "onAdClicked() " + inneractiveAdSpot);
                notifyAdClicked(bannerWrapper.getAdView());
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                // Browser, external-app, error, expand, resize and collapse events are only
                // logged.
                LoggerEx.d("AD.Loader.FyberBanner", "onAdWillCloseInternalBrowser() " + inneractiveAdSpot);
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                LoggerEx.d("AD.Loader.FyberBanner", "onAdWillOpenExternalApp() " + inneractiveAdSpot);
            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                LoggerEx.d("AD.Loader.FyberBanner", "onAdEnteredErrorState() " + inneractiveAdSpot);
            }

            @Override
            public void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {
                LoggerEx.d("AD.Loader.FyberBanner", "onAdExpanded() " + inneractiveAdSpot);
            }

            @Override
            public void onAdResized(InneractiveAdSpot inneractiveAdSpot) {
                LoggerEx.d("AD.Loader.FyberBanner", "onAdResized() " + inneractiveAdSpot);
            }

            @Override
            public void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {
                LoggerEx.d("AD.Loader.FyberBanner", "onAdCollapsed() " + inneractiveAdSpot);
            }
        });
        // Binding comes last and attaches the ad into the container that the wrapper returns as
        // its view.
        selectedUnitController.bindView(adContainer);
    }

    public class FyberBannerWrapper implements IBannerAdWrapper {
        FrameLayout adView;
        InneractiveAdSpot spot;

        public FyberBannerWrapper(FrameLayout adView, InneractiveAdSpot spot) {
            this.adView = adView;
            this.spot = spot;
        }

        @Override
        public View getAdView() {
            return adView;
        }

        @Override
        public void destroy() {
            // This destroys the spot of this banner's own request, not the loader's latest one.
            if(spot != null && adView != null) {
                spot.destroy();
            }
        }
    }
}
