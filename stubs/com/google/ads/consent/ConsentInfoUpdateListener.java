// Stand-in for the Consent SDK's ConsentInfoUpdateListener (com.google.android.ads.consent); not the real library.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
