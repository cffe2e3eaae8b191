/* Stand-in for the consent SDK, which is not served: no consent server answers, so the location stays unknown. */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onFailedToUpdateConsentInfo(String reason);

    void onConsentInfoUpdated(ConsentStatus consentStatus);
}
