/* Stand-in for the consent SDK, which is not served: no consent server answers, so the location stays unknown. */
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    public static ConsentInformation e(Context context) {
        return new ConsentInformation();
    }

    /** Asks for the consent status of the publisher ids: with no server, the update fails. */
    public void l(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.a("No consent server");
    }

    /** Whether the request location is in the EEA or unknown: unknown here. */
    public boolean h() {
        return true;
    }
}
