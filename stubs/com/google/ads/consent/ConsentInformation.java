// Stand-in for the Consent SDK's ConsentInformation (com.google.android.ads.consent); not the real library.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Keeps a consent status and an "in the EEA" flag per process. Nothing is fetched: only tests set
 * them, through the test-only setters. Defaults: UNKNOWN, outside the EEA.
 */
public class ConsentInformation {
    private static final ConsentInformation INSTANCE = new ConsentInformation();

    private static ConsentStatus s_status = ConsentStatus.UNKNOWN;
    private static boolean s_inEea = false;

    private ConsentInformation() {
    }

    public static ConsentInformation getInstance(Context context) {
        return INSTANCE;
    }

    /** Answers with the stored status, posted on the main looper as if it came from the network. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Never calls onFailedToUpdateConsentInfo, which the SDK does when the request fails.
        final ConsentStatus status = getConsentStatus();
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(status));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        synchronized (ConsentInformation.class) {
            return s_inEea;
        }
    }

    // ----- test-only hooks -----

    /** Test-only: the status the next requestConsentInfoUpdate answers with. */
    public void setConsentStatus(ConsentStatus status) {
        synchronized (ConsentInformation.class) {
            s_status = status;
        }
    }

    /** Test-only: the stored status (also set by ConsentForm.close). */
    public ConsentStatus getConsentStatus() {
        synchronized (ConsentInformation.class) {
            return s_status;
        }
    }

    /** Test-only: whether isRequestLocationInEeaOrUnknown() answers true. */
    public void setInEea(boolean inEea) {
        synchronized (ConsentInformation.class) {
            s_inEea = inEea;
        }
    }

    /** Test-only: back to UNKNOWN, outside the EEA, and no form shown. */
    public static void reset() {
        synchronized (ConsentInformation.class) {
            s_status = ConsentStatus.UNKNOWN;
            s_inEea = false;
        }
        ConsentForm.clearLastShown();
    }
}
