// Stand-in for the Fyber SDK (the SDK is a client of ad services that can't be reached here): a
// full-screen ad's events.
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullscreenAdEventsListener {
    void onAdImpression(InneractiveAdSpot spot);

    void onAdClicked(InneractiveAdSpot spot);

    void onAdWillOpenExternalApp(InneractiveAdSpot spot);

    void onAdEnteredErrorState(InneractiveAdSpot spot, InneractiveUnitController.AdDisplayError error);

    void onAdWillCloseInternalBrowser(InneractiveAdSpot spot);

    void onAdDismissed(InneractiveAdSpot spot);
}
