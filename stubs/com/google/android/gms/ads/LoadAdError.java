/* Stand-in for the ad SDK, which is not served: it loads no ad and shows nothing. */
package com.google.android.gms.ads;

public class LoadAdError {
}
