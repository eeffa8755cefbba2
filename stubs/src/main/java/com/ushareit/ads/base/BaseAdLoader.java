// Replacement of the host mediation framework (not served anywhere), written from the loaders that
// extend it: it queues the host's requests, runs the loader's doStartLoad one request at a time,
// hands each result to whoever asked for that load and routes the shown ad's events to the same
// caller. It also keeps the no-fill marks, the backload counts and the ad lifetimes.
package com.ushareit.ads.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ushareit.ads.config.base.CloudConfigEx;
import com.ushareit.ads.logger.LoggerEx;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class BaseAdLoader {

    private static final String TAG = "AD.Loader.Base";
    /** A no-fill answer keeps its placement from loading for this long. */
    private static final long NO_FILL_INTERVAL = 10 * 60 * 1000L;
    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;

    protected AdContext mAdContext;
    protected String sourceId;
    protected int mMaxAdCount = 1;
    protected int mMaxBackloadCountHour = Integer.MAX_VALUE;
    protected int mMaxBackloadCountDay = Integer.MAX_VALUE;
    protected boolean mSupportNoNetLoad = false;
    protected long mRunningTimeout = 60 * 1000L;

    protected final Object mQueueLocker = new Object();
    protected List<AdInfo> mWaitingQueue = new LinkedList<>();
    protected List<AdInfo> mRunningQueue = new ArrayList<>();

    private final Map<AdInfo, AdLoadCallback> mCallbacks = new IdentityHashMap<>();
    private final Map<AdInfo, Runnable> mTimeouts = new IdentityHashMap<>();
    private final List<Map.Entry<AdWrapper, AdLoadCallback>> mLoaded = new ArrayList<>();
    private final Map<String, Long> mNoFillTimes = new HashMap<>();
    private final Map<String, List<Long>> mBackloadEvents = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public BaseAdLoader(AdContext adContext) {
        mAdContext = adContext;
    }

    /**
     * The host's entry: queues the request and answers the callback with its result, then with
     * the events of the ads it loaded. Requests run one at a time, each bounded by mRunningTimeout.
     */
    public void requestLoad(AdInfo adInfo, AdLoadCallback callback) {
        synchronized (mQueueLocker) {
            mCallbacks.put(adInfo, callback);
            mWaitingQueue.add(adInfo);
        }
        startNextLoad();
    }

    private void startNextLoad() {
        final AdInfo next;
        synchronized (mQueueLocker) {
            if (!mRunningQueue.isEmpty()) {
                return;
            }
            AdInfo found = null;
            for (Iterator<AdInfo> it = mWaitingQueue.iterator(); it.hasNext() && found == null; ) {
                AdInfo waiting = it.next();
                it.remove();
                // A waiting request that was already answered is dropped.
                if (mCallbacks.containsKey(waiting)) {
                    found = waiting;
                }
            }
            if (found == null) {
                return;
            }
            next = found;
            mRunningQueue.add(next);
            Runnable timeout = new Runnable() {
                @Override
                public void run() {
                    notifyAdError(next, new AdException(9008, "load timed out"));
                }
            };
            mTimeouts.put(next, timeout);
            mMainHandler.postDelayed(timeout, mRunningTimeout);
        }
        LoggerEx.d(TAG, "start load " + next + " on " + getClass().getSimpleName());
        doStartLoad(next);
    }

    /** Ends a pending request and gives its caller, or null when it was already answered. */
    private AdLoadCallback finish(AdInfo adInfo) {
        synchronized (mQueueLocker) {
            AdLoadCallback callback = mCallbacks.remove(adInfo);
            if (callback == null) {
                return null;
            }
            Runnable timeout = mTimeouts.remove(adInfo);
            if (timeout != null) {
                mMainHandler.removeCallbacks(timeout);
            }
            // A waiting request stays in mWaitingQueue: its caller may be iterating it.
            if (mRunningQueue.remove(adInfo)) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startNextLoad();
                    }
                });
            }
            return callback;
        }
    }

    public int isSupport(AdInfo adInfo) {
        if (hasNoFillError(adInfo)) {
            return 1001;
        }
        if (!mSupportNoNetLoad && !isNetworkConnected()) {
            return 1000;
        }
        return 0;
    }

    protected abstract void doStartLoad(AdInfo adInfo);

    public void release() {
        synchronized (mQueueLocker) {
            for (Runnable timeout : mTimeouts.values()) {
                mMainHandler.removeCallbacks(timeout);
            }
            mTimeouts.clear();
            mCallbacks.clear();
            mWaitingQueue.clear();
            mRunningQueue.clear();
        }
    }

    protected void notifyAdLoaded(AdInfo adInfo, List<AdWrapper> adWrappers) {
        AdLoadCallback callback = finish(adInfo);
        if (callback == null) {
            LoggerEx.d(TAG, "late result ignored: " + adInfo);
            return;
        }
        List<AdWrapper> ads = new ArrayList<>(adWrappers.subList(0, Math.min(adWrappers.size(), Math.max(1, mMaxAdCount))));
        synchronized (mQueueLocker) {
            for (AdWrapper ad : ads) {
                mLoaded.add(new AbstractMap.SimpleEntry<>(ad, callback));
            }
        }
        callback.onAdLoaded(adInfo, ads);
    }

    public void notifyAdError(AdInfo adInfo, AdException exception) {
        AdLoadCallback callback = finish(adInfo);
        if (callback == null) {
            LoggerEx.d(TAG, "error for a request no longer pending: " + adInfo + " " + exception.getMessage());
            return;
        }
        callback.onAdError(adInfo, exception);
    }

    protected void notifyAdImpression(Object trackingAd) {
        Map.Entry<AdWrapper, AdLoadCallback> ad = findLoaded(trackingAd);
        if (ad != null) {
            ad.getValue().onAdImpression(ad.getKey());
        }
    }

    protected void notifyAdClicked(Object trackingAd) {
        Map.Entry<AdWrapper, AdLoadCallback> ad = findLoaded(trackingAd);
        if (ad != null) {
            ad.getValue().onAdClicked(ad.getKey());
        }
    }

    protected void notifyAdExtraEvent(int event, Object trackingAd, Map<String, ?> extras) {
        Map.Entry<AdWrapper, AdLoadCallback> ad = findLoaded(trackingAd);
        if (ad != null) {
            ad.getValue().onAdExtraEvent(event, ad.getKey(), extras);
        }
    }

    /** The latest loaded ad that the tracking object names; expired ones are forgotten. */
    private Map.Entry<AdWrapper, AdLoadCallback> findLoaded(Object trackingAd) {
        if (trackingAd == null) {
            return null;
        }
        synchronized (mQueueLocker) {
            Map.Entry<AdWrapper, AdLoadCallback> found = null;
            for (Iterator<Map.Entry<AdWrapper, AdLoadCallback>> it = mLoaded.iterator(); it.hasNext(); ) {
                Map.Entry<AdWrapper, AdLoadCallback> ad = it.next();
                if (ad.getKey().isExpired()) {
                    it.remove();
                } else if (trackingAd.equals(ad.getKey().getTrackingObject())) {
                    found = ad;
                }
            }
            if (found == null) {
                LoggerEx.d(TAG, "event for an unknown ad: " + trackingAd);
            }
            return found;
        }
    }

    protected String getAdKeyword(Object ad) {
        try {
            return ad == null ? "" : String.valueOf(ad);
        } catch (RuntimeException e) {
            return "";
        }
    }

    protected boolean hasNoFillError(AdInfo adInfo) {
        synchronized (mNoFillTimes) {
            Long time = mNoFillTimes.get(noFillKey(adInfo));
            return time != null && System.currentTimeMillis() - time < NO_FILL_INTERVAL;
        }
    }

    public void setHasNoFillError(AdInfo adInfo) {
        synchronized (mNoFillTimes) {
            mNoFillTimes.put(noFillKey(adInfo), System.currentTimeMillis());
        }
    }

    private static String noFillKey(AdInfo adInfo) {
        return adInfo.mPrefix + "_" + adInfo.mPlacementId;
    }

    /** The setting "ad_expired_&lt;prefix&gt;" (ms), or the default. */
    protected long getExpiredDuration(String prefix, long defaultDuration) {
        long[] values = readLongs("ad_expired_" + prefix);
        return values.length == 1 ? values[0] : defaultDuration;
    }

    /** The setting "ad_backload_&lt;prefix&gt;" ("perHour,perDay") replaces the caps already set. */
    protected void initBackloadConfig(String prefix) {
        long[] values = readLongs("ad_backload_" + prefix);
        if (values.length == 2) {
            mMaxBackloadCountHour = (int) values[0];
            mMaxBackloadCountDay = (int) values[1];
        }
    }

    protected void insertBackloadEvent(String prefix) {
        synchronized (mBackloadEvents) {
            List<Long> events = mBackloadEvents.get(prefix);
            if (events == null) {
                events = new ArrayList<>();
                mBackloadEvents.put(prefix, events);
            }
            events.add(System.currentTimeMillis());
        }
    }

    protected boolean hasExceedBackloadCount(String prefix) {
        long now = System.currentTimeMillis();
        int lastHour = 0;
        int lastDay = 0;
        synchronized (mBackloadEvents) {
            List<Long> events = mBackloadEvents.get(prefix);
            if (events != null) {
                for (Iterator<Long> it = events.iterator(); it.hasNext(); ) {
                    long age = now - it.next();
                    if (age >= DAY) {
                        it.remove();
                        continue;
                    }
                    lastDay++;
                    if (age < HOUR) {
                        lastHour++;
                    }
                }
            }
        }
        return lastHour >= mMaxBackloadCountHour || lastDay >= mMaxBackloadCountDay;
    }

    /**
     * The setting "ad_forbid_channels_&lt;prefix&gt;" lists the installers (comma separated) whose
     * installs may not use this ad source.
     */
    protected boolean isInstallChannelLegal(String prefix) {
        String forbidden = CloudConfigEx.getStringConfig(mAdContext.getContext(), "ad_forbid_channels_" + prefix);
        if (TextUtils.isEmpty(forbidden)) {
            return true;
        }
        Context context = mAdContext.getContext();
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return !Arrays.asList(forbidden.split(",")).contains(installer == null ? "" : installer);
    }

    private long[] readLongs(String key) {
        String value = CloudConfigEx.getStringConfig(mAdContext.getContext(), key);
        if (TextUtils.isEmpty(value)) {
            return new long[0];
        }
        try {
            String[] parts = value.split(",");
            long[] values = new long[parts.length];
            for (int i = 0; i < parts.length; i++) {
                values[i] = Long.parseLong(parts[i].trim());
            }
            return values;
        } catch (NumberFormatException e) {
            LoggerEx.d(TAG, "bad setting " + key + "=" + value);
            return new long[0];
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) mAdContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
