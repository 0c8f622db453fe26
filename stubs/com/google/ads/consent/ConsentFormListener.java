// Stand-in for the Consent SDK's ConsentFormListener (com.google.android.ads.consent); not the real library.
package com.google.ads.consent;

/** Callbacks of a ConsentForm; every method is a no-op unless overridden. */
public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {
    }

    public void onConsentFormError(String errorDescription) {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }
}
