// Stand-in for the Mintegral SDK (the SDK is a client of ad services that can't be reached here): the banner listener.
package com.mintegral.msdk.out;

public interface BannerAdListener {
    void onLoadFailed(String message);

    void onLoadSuccessed();

    void onClick();

    void onLeaveApp();

    void showFullScreen();

    void closeFullScreen();

    void onLogImpression();

    void onCloseBanner();
}
