/*
 * Stand-in for the GDPR consent dialog library's consent state: the consent given, in field a.
 */
package com.michaelflisar.gdprdialog;

public final class GDPRConsentState {
    public GDPRConsent a = GDPRConsent.UNKNOWN;
}
