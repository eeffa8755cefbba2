// Replacement of the host mediation framework (not served anywhere): one ad request, as the host
// builds it from a placement ("prefix" and the network's placement id) and hands it to a loader.
package com.ushareit.ads.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AdInfo {

    private static final AtomicInteger sNextId = new AtomicInteger(1);

    public String mPrefix;
    public String mPlacementId;
    public String mLayerSId = "";

    private final String mId = "req" + sNextId.getAndIncrement();
    private final Map<String, Object> mExtras = new ConcurrentHashMap<>();

    public AdInfo(String prefix, String placementId) {
        mPrefix = prefix;
        mPlacementId = placementId;
    }

    public String getId() {
        return mId;
    }

    public void putExtra(String key, Object value) {
        if (value == null) {
            mExtras.remove(key);
        } else {
            mExtras.put(key, value);
        }
    }

    public long getLongExtra(String key, long defaultValue) {
        Object value = mExtras.get(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public boolean getBooleanExtra(String key, boolean defaultValue) {
        Object value = mExtras.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public String getStringExtra(String key) {
        Object value = mExtras.get(key);
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public String toString() {
        return "AdInfo{" + mId + " " + mPrefix + "_" + mPlacementId + "}";
    }
}
