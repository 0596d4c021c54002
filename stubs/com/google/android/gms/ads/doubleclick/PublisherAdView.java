// Stand-in for Google Mobile Ads, which is not served here: the banner view fetches no ad and shows
// a plain grey placeholder once an ad is requested. Only the members that MainActivity calls.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class PublisherAdView extends View {
  public PublisherAdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void loadAd(PublisherAdRequest request) {
    setBackgroundColor(Color.LTGRAY);
  }
}
