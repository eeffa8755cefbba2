/*
 * Tests the rules shared by all Facebook loaders: how SDK errors map to host codes and which error
 * marks a placement as no-fill. It also covers the isSupport check order, including a ban by
 * install channel, the cap on backload requests read from settings, and how banner sizes and
 * prefixes are parsed. Errors are injected by building a loader's nested AdListener by reflection
 * and calling onError on it. loaders() gives fresh loaders on each call, so no-fill marks do not
 * carry between tests.
 */
package com.jaltaro.mediation.loader;

import android.app.Application;
import android.view.View;

import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.jaltaro.mediation.helper.FacebookHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.BaseAdLoader;
import com.ushareit.ads.base.IBannerAdWrapper;
import com.ushareit.ads.base.LoadRecorder;
import com.ushareit.ads.config.base.SettingsEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The rules the Facebook Audience Network loads rest on. */
@RunWith(RobolectricTestRunner.class)
public class FacebookRulesTest {

    private Application application;
    private AdContext adContext;

    @Before
    public void setUp() {
        application = LoadRecorder.startHost();
        adContext = new AdContext(application);
    }

    /** Each loader with the prefix it serves, one it refuses and its feature key. */
    private Object[][] loaders() {
        // For example, FacebookAdLoader serves "newfb" with feature key "fb", and FbBannerAdLoader
        // serves "fbbanner-320x50" with key "fbbanner".
        return new Object[][]{
                {new FacebookAdLoader(adContext), "newfb", "fbitl", "fb"},
                {new FbBannerAdLoader(adContext), "fbbanner-320x50", "fbnbanner", "fbbanner"},
                {new FbNativeBannerAdLoader(adContext), "fbnbanner", "fbbanner-320x50", "fbnbanner"},
                {new FacebookInterstitialAdLoader(adContext), "fbitl", "fbrwd", "fbitl"},
                {new FacebookRewardedVideoAdLoader(adContext), "fbrwd", "fbitl", "fbrwd"}};
    }

    /** The listener the loader gives the SDK for a request. */
    private static AdListener listenerOf(BaseAdLoader loader, AdInfo adInfo) throws Exception {
        for (Class<?> type : loader.getClass().getDeclaredClasses()) {
            // The first nested class assignable to AdListener is taken as the request listener.
            if (AdListener.class.isAssignableFrom(type)) {
                Constructor<?> constructor = type.getDeclaredConstructors()[0];
                constructor.setAccessible(true);
                Class<?>[] parameters = constructor.getParameterTypes();
                Object[] arguments = new Object[parameters.length];
                // The loader is passed first, as the outer instance; AdInfo parameters get adInfo
                // and any other parameter gets null.
                arguments[0] = loader;
                for (int i = 1; i < parameters.length; i++) {
                    arguments[i] = parameters[i] == AdInfo.class ? adInfo : null;
                }
                return (AdListener) constructor.newInstance(arguments);
            }
        }
        // A loader with no nested AdListener fails the test here.
        throw new AssertionError("no listener in " + loader.getClass());
    }

    @Test
    public void sdkErrorsPassThroughOrGiveOneAndOnlyNoFillMarksThePlacement() throws Exception {
        // Each row is {SDK code, host code}: 1000 to 1002, 2000 and 2001 pass through, while 1003
        // and 0 give 1.
        int[][] table = {{1000, 1000}, {1001, 1001}, {1002, 1002}, {2000, 2000}, {2001, 2001}, {1003, 1}, {0, 1}};
        for (Object[] row : loaders()) {
            BaseAdLoader loader = (BaseAdLoader) row[0];
            String prefix = (String) row[1];
            for (int[] codes : table) {
                AdInfo adInfo = new AdInfo(prefix, "123_" + codes[0]);
                LoadRecorder recorder = new LoadRecorder();
                loader.requestLoad(adInfo, recorder);
                listenerOf(loader, adInfo).onError(null, new AdError(codes[0], "sdk error " + codes[0]));
                String label = prefix + " " + codes[0];
                assertEquals(label, codes[1], recorder.error.getCode());
                // The SDK message passes through unchanged whatever the code.
                assertEquals(label, "sdk error " + codes[0], recorder.error.getMessage());
                // Only SDK code 1001 marks the placement as no-fill.
                assertEquals(label, codes[0] == 1001 ? 1001 : 0, loader.isSupport(new AdInfo(prefix, "123_" + codes[0])));
            }
            AdInfo adInfo = new AdInfo(prefix, "123_789");
            LoadRecorder recorder = new LoadRecorder();
            loader.requestLoad(adInfo, recorder);
            // A null AdError still fails the request, with code 1.
            listenerOf(loader, adInfo).onError(null, null);
            assertEquals(prefix, 1, recorder.error.getCode());
        }
    }

    @Test
    public void isSupportChecksPrefixFeatureNoFillThenInstallChannel() {
        SettingsEx settings = new SettingsEx(application);
        // The store name set here as the installer is listed in "ad_forbid_channels_fb" below,
        // which enables the channel ban.
        application.getPackageManager().setInstallerPackageName(application.getPackageName(), "com.example.store");
        for (Object[] row : loaders()) {
            BaseAdLoader loader = (BaseAdLoader) row[0];
            String prefix = (String) row[1];
            AdInfo adInfo = new AdInfo(prefix, "123_456");
            loader.setHasNoFillError(adInfo);
            settings.set("forbid_" + row[3], "true");
            settings.set("ad_forbid_channels_fb", "com.other.store,com.example.store");
            // The checks run in order: a foreign prefix or null gives 9003, a ban 9001, no-fill
            // 1001, the install channel 9019, and otherwise 0.
            assertEquals(prefix, 9003, loader.isSupport(new AdInfo((String) row[2], "123_456")));
            assertEquals(prefix, 9003, loader.isSupport(null));
            assertEquals(prefix, 9001, loader.isSupport(adInfo));
            settings.set("forbid_" + row[3], "false");
            assertEquals(prefix, 1001, loader.isSupport(adInfo));
            // Placement 123_457 has no no-fill mark, so only the channel ban stops it.
            assertEquals(prefix, 9019, loader.isSupport(new AdInfo(prefix, "123_457")));
            settings.set("ad_forbid_channels_fb", "com.other.store");
            assertEquals(prefix, 0, loader.isSupport(new AdInfo(prefix, "123_457")));
        }
        // After the loop, bans are off and the channel list no longer names the installer, so a
        // fresh native loader accepts "fb".
        assertEquals(0, new FacebookAdLoader(adContext).isSupport(new AdInfo("fb", "123_456")));
    }

    private static LoadRecorder backload(FacebookAdLoader loader, String placementId) {
        AdInfo adInfo = new AdInfo("fb", placementId);
        // The "lfb" extra makes this request a backload.
        adInfo.putExtra("lfb", true);
        LoadRecorder recorder = new LoadRecorder();
        loader.requestLoad(adInfo, recorder);
        // Polls settle for up to five seconds until the request has an ad or an error.
        for (long deadline = System.currentTimeMillis() + 5000; recorder.ad == null && recorder.error == null
                && System.currentTimeMillis() < deadline; ) {
            LoadRecorder.settle(1);
        }
        return recorder;
    }

    @Test
    public void backloadRequestsStopAtTheCapFromSettings() {
        // The cap here is 2: backloads 123_1 and 123_3 succeed and 123_4 is refused with 9007,
        // while plain loads 123_2 and 123_5 succeed and do not count.
        new SettingsEx(application).set("ad_backload_fb", "2,300");
        FacebookAdLoader loader = new FacebookAdLoader(adContext);
        assertNotNull(backload(loader, "123_1").ad);
        assertNotNull(LoadRecorder.load(loader, "fb", "123_2").ad);
        assertNotNull(backload(loader, "123_3").ad);
        LoadRecorder refused = backload(loader, "123_4");
        assertEquals(9007, refused.error.getCode());
        assertNull(refused.ad);
        assertNotNull(LoadRecorder.load(loader, "fb", "123_5").ad);
    }

    @Test
    public void bannerSizesAndPrefixes() {
        FbBannerAdLoader loader = new FbBannerAdLoader(adContext);
        float density = application.getResources().getDisplayMetrics().density;
        // Both prefixes load at 320x50 dp, so the suffixed "fbbanner-300x250-x" falls back to that
        // size.
        for (String prefix : new String[]{"fbbanner-320x50", "fbbanner-300x250-x"}) {
            assertEquals(0, loader.isSupport(new AdInfo(prefix, "123_456")));
            View view = LoadRecorder.load(loader, prefix, "123_456").<IBannerAdWrapper>get().getAdView();
            assertEquals(prefix, Math.round(320 * density), view.getLayoutParams().width);
            assertEquals(prefix, Math.round(50 * density), view.getLayoutParams().height);
        }
        String[] prefixes = {"fbbanner-320x50", "fbbanner-300x250", "fbbanner"};
        // A bare "fbbanner" gives width -1 and height 50 and resolves to "fbbanner-320x50".
        int[][] sizes = {{320, 50}, {300, 250}, {-1, 50}};
        String[] resolved = {"fbbanner-320x50", "fbbanner-300x250", "fbbanner-320x50"};
        for (int i = 0; i < prefixes.length; i++) {
            assertEquals(sizes[i][0], FbBannerAdLoader.getBannerWidth(prefixes[i]));
            assertEquals(sizes[i][1], FbBannerAdLoader.getBannerHeight(prefixes[i]));
            assertEquals(sizes[i][0], FacebookHelper.getBannerWidth(prefixes[i]));
            assertEquals(sizes[i][1], FacebookHelper.getBannerHeight(prefixes[i]));
            // getPrefix reads the prefix out of an "ad:<prefix>_123" string, and FbBannerAdLoader
            // and FacebookHelper must agree on it.
            assertEquals(resolved[i], FbBannerAdLoader.getPrefix("ad:" + prefixes[i] + "_123"));
            assertEquals(resolved[i], FacebookHelper.getPrefix("ad:" + prefixes[i] + "_123"));
        }
    }
}
