// Shared by the ad SDK stand-ins in stubs/ (the SDKs are clients of ad services that can't be
// reached here): callbacks posted to the main looper and a view's impression once it is attached.
package standin;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class StandIn {

    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void post(Runnable callback) {
        main.post(callback);
    }

    /** Runs onShown once the view is attached to a window. */
    public static void whenAttached(View view, final Runnable onShown) {
        if (view.isAttachedToWindow()) {
            post(onShown);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                onShown.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
