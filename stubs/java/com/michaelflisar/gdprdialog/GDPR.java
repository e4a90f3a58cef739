/*
 * Stand-in for the GDPR consent dialog library (shortened names): the one instance a(), its consent
 * state b(), held in memory and UNKNOWN until something sets it, and d() resetting it.
 */
package com.michaelflisar.gdprdialog;

public final class GDPR {
    private static final GDPR INSTANCE = new GDPR();

    private final GDPRConsentState state = new GDPRConsentState();

    public static GDPR a() {
        return INSTANCE;
    }

    public GDPRConsentState b() {
        return state;
    }

    /** Resets the consent to UNKNOWN. */
    public void d() {
        state.a = GDPRConsent.UNKNOWN;
    }
}
