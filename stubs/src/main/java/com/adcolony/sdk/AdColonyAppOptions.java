// Stand-in for the AdColony SDK (the SDK is a client of ad services that can't be reached here): the
// app's options given to configure, here the user's GDPR consent.
package com.adcolony.sdk;

public class AdColonyAppOptions {

    private String consent;
    private boolean required;

    public AdColonyAppOptions setGDPRConsentString(String consent) {
        this.consent = consent;
        return this;
    }

    public AdColonyAppOptions setGDPRRequired(boolean required) {
        this.required = required;
        return this;
    }

    @Override
    public String toString() {
        return "gdpr required=" + required + ", consent=" + consent;
    }
}
