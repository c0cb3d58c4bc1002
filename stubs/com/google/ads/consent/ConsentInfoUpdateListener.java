/*
 * Stand-in for the ads consent library (com.google.ads.consent): told the outcome of a consent
 * status update.
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
