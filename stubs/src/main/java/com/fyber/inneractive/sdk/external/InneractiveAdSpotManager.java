// Stand-in for the Fyber SDK (the SDK is a client of ad services that can't be reached here): makes the
// ad spots, each with an id of its own.
package com.fyber.inneractive.sdk.external;

import java.util.concurrent.atomic.AtomicInteger;

public class InneractiveAdSpotManager {

    private static final InneractiveAdSpotManager sInstance = new InneractiveAdSpotManager();

    private final AtomicInteger nextId = new AtomicInteger(1);

    public static InneractiveAdSpotManager get() {
        return sInstance;
    }

    public InneractiveAdSpot createSpot() {
        return new InneractiveAdSpot(String.valueOf(nextId.getAndIncrement()));
    }
}
