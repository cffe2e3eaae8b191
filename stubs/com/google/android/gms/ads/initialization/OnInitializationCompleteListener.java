/* Stand-in for the ad SDK, which is not served: it loads no ad and shows nothing. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
