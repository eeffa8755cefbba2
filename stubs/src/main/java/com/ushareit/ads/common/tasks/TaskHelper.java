// Replacement of the host mediation framework (not served anywhere): runs work on the main thread
// or on a background thread for the ad SDKs.
package com.ushareit.ads.common.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskHelper {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService sSdkExecutor = Executors.newSingleThreadExecutor();

    /** Posts the task's callback to the main looper. */
    public static void exec(final UITask task) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                task.callback(null);
            }
        });
    }

    /** Runs the task off the main thread. */
    public static void execZForSDK(RunnableWithName task) {
        sSdkExecutor.execute(task);
    }

    public static abstract class UITask {

        public UITask() {
        }

        public abstract void callback(Exception e);
    }

    public static abstract class RunnableWithName implements Runnable {

        private final String mName;

        public RunnableWithName(String name) {
            mName = name;
        }

        public abstract void execute();

        @Override
        public void run() {
            Thread thread = Thread.currentThread();
            String oldName = thread.getName();
            thread.setName(mName);
            try {
                execute();
            } finally {
                thread.setName(oldName);
            }
        }
    }
}
