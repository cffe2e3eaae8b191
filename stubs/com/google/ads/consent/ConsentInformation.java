/* Stand-in for the consent SDK, which is not served: no consent server answers, so the location stays unknown. */
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    /**
     * Builds a new object on each call, unlike the SDK's single shared instance.
     */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation();
    }

    /** Asks for the consent status of the publisher ids: with no server, the update fails. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onFailedToUpdateConsentInfo("No consent server");
    }

    /** Whether the request location is in the EEA or unknown: unknown here. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
