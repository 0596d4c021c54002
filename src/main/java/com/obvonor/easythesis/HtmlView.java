/*
 * A WebView that wraps a given HTML fragment in a head holding CSS from a string resource and a
 * body, then loads the result.
 */
package com.obvonor.easythesis;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.annotation.Nullable;

public class HtmlView extends WebView {
  public HtmlView(Context context) {
    this(context, null);
  }

  public HtmlView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public HtmlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setHtmlText(String html) {
    String head = "<head><style>" +
                  (getResources().getString(R.string.html_view_css))
                  + "</style></head><body>";
    // The fragment is inserted verbatim between the body tags, and no enclosing html element is
    // added.
    html = head + html + "</body>";
    // A null MIME type makes WebView treat the data as text/html, and the null base URL gives the
    // page no origin for relative links.
    loadDataWithBaseURL(null, html, null, "UTF-8", null);
  }
}
