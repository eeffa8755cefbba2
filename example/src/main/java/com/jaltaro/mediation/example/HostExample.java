package com.jaltaro.mediation.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app that embeds the adapters: starts the host, then runs each network's loaders through it.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() {
        Host host = new Host();
        MintegralExample.run(host);
        InMobiExample.run(host);
        AdTimingExample.run(host);
        IronSourceExample.run(host);
        AppLovinExample.run(host);
        FacebookExample.run(host);
        AdColonyExample.run(host);
        TopOnExample.run(host);
        MopubExample.run(host);
        FyberExample.run(host);
    }
}
