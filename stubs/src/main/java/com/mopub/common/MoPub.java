// Stand-in for the MoPub SDK (the SDK is a client of ad services that can't be reached here): the
// SDK's start-up, with a non-empty id, and the consent manager it has once started.
package com.mopub.common;

import android.content.Context;
import android.text.TextUtils;

import com.mopub.common.privacy.PersonalInfoManager;

import standin.StandIn;

public class MoPub {

    private static volatile boolean initialized;
    private static volatile PersonalInfoManager personalInfoManager;

    public static boolean isSdkInitialized() {
        return initialized;
    }

    /** null until the SDK has started. */
    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }

    /**
     * Starts with a non-empty id. The start-up listener has no failure callback: with an empty id
     * the SDK stays not started and the listener is never called.
     */
    public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
        if (TextUtils.isEmpty(configuration.adUnitId)) {
            return;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (personalInfoManager == null) {
                    personalInfoManager = new PersonalInfoManager() {
                        private boolean consent;

                        @Override
                        public void grantConsent() {
                            consent = true;
                        }

                        @Override
                        public void revokeConsent() {
                            consent = false;
                        }
                    };
                }
                initialized = true;
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }
}
