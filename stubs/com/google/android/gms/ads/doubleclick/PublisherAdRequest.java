// Stand-in for Google Mobile Ads, which is not served here: a request carries no targeting.
// Only the members that MainActivity calls.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {
  private PublisherAdRequest() {}

  public static class Builder {
    public PublisherAdRequest build() {
      return new PublisherAdRequest();
    }
  }
}
