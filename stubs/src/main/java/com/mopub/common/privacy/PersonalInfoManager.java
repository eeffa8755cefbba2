// Stand-in for the MoPub SDK (the SDK is a client of ad services that can't be reached here): the user's
// consent to personal data use.
package com.mopub.common.privacy;

public interface PersonalInfoManager {
    void grantConsent();

    void revokeConsent();
}
