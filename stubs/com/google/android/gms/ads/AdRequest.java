/* Stand-in for the ad SDK, which is not served: it loads no ad and shows nothing. */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static class Builder {
        /**
         * The network extras are dropped, unlike the SDK, which keeps them for the request.
         */
        public Builder addNetworkExtrasBundle(Class adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
