// Replacement of the host mediation framework (not served anywhere): the user's EU consent, which
// the app sets and the networks' helpers read and listen to.
package com.ushareit.ads;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GdprHelper {

    private static final GdprHelper sInstance = new GdprHelper();

    private final List<GDPRListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile boolean mEuAgree;

    public static GdprHelper getInstance() {
        return sInstance;
    }

    public boolean getEuAgree() {
        return mEuAgree;
    }

    /** The app records the user's choice; a change reaches every listener. */
    public void setEuAgree(boolean agree) {
        if (mEuAgree == agree) {
            return;
        }
        mEuAgree = agree;
        for (GDPRListener listener : mListeners) {
            listener.onGDPRStatusChange(agree);
        }
    }

    public void addGDPRListener(GDPRListener listener) {
        mListeners.add(listener);
    }

    public interface GDPRListener {
        void onGDPRStatusChange(boolean agree);
    }
}
