// Stand-in for Google Mobile Ads, which is not served here: no ad SDK is started and no network is
// reached. Only the members that MainActivity calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
  private MobileAds() {}

  public static void initialize(Context context, String applicationCode) {
  }
}
