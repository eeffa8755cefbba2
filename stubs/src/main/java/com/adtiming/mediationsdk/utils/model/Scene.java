// Stand-in for the AdTiming SDK (the SDK is a client of ad services that can't be reached here): the scene a
// full-screen ad is shown in; the stand-in has only the default one.
package com.adtiming.mediationsdk.utils.model;

public class Scene {

    @Override
    public String toString() {
        return "default scene";
    }
}
