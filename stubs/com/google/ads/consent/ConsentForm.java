// Stand-in for the Consent SDK's ConsentForm (com.google.android.ads.consent); not the real library.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

/**
 * A consent form that shows nothing: load() reports it loaded, show() marks it showing, and a test
 * closes it with close(status, userPrefersAdFree).
 */
public class ConsentForm {
    private static ConsentForm s_lastShown = null;

    private final ConsentFormListener m_listener;
    private boolean m_isShowing = false;

    private ConsentForm(Builder builder) {
        m_listener = builder.m_listener != null ? builder.m_listener : new ConsentFormListener() { };
    }

    public void load() {
        // The listener is called at once on the caller's thread; the SDK reports it only after its
        // page loads.
        m_listener.onConsentFormLoaded();
    }

    public void show() {
        m_isShowing = true;
        synchronized (ConsentForm.class) {
            s_lastShown = this;
        }
    }

    public boolean isShowing() {
        return m_isShowing;
    }

    // ----- test-only hooks -----

    /** Test-only: the user closes the form; the status is stored in ConsentInformation. */
    public void close(ConsentStatus status, boolean userPrefersAdFree) {
        m_isShowing = false;
        ConsentInformation.getInstance(null).setConsentStatus(status);
        m_listener.onConsentFormClosed(status, userPrefersAdFree);
    }

    /** Test-only: the form most recently shown since ConsentInformation.reset(), or null. */
    public static ConsentForm getLastShownForm() {
        synchronized (ConsentForm.class) {
            return s_lastShown;
        }
    }

    static void clearLastShown() {
        synchronized (ConsentForm.class) {
            s_lastShown = null;
        }
    }

    public static class Builder {
        private ConsentFormListener m_listener;

        public Builder(Context context, URL privacyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            m_listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
