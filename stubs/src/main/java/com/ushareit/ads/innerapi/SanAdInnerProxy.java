// Replacement of the host mediation framework (not served anywhere): the app's Application and the
// Activity running on top, which it follows from the moment the app calls init.
package com.ushareit.ads.innerapi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class SanAdInnerProxy {

    private static volatile Application sApplication;
    private static volatile WeakReference<Activity> sTopActivity = new WeakReference<>(null);

    /** The app starts the host with its Application. */
    public static void init(Application application) {
        sApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sTopActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sTopActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (sTopActivity.get() == activity) {
                    sTopActivity = new WeakReference<>(null);
                }
            }
        });
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static Activity getRunningTopActivity() {
        return sTopActivity.get();
    }

    /** The app's launcher Activity, or null when it has none. */
    public static Class<?> getMainActivityClass() {
        Intent launch = sApplication.getPackageManager().getLaunchIntentForPackage(sApplication.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
