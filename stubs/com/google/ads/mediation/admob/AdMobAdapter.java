/* Stand-in for the ad SDK, which is not served: it loads no ad and shows nothing. */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
