package com.obvonor.easythesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

/**
 * Starts the app as Android would: the launcher intent of the package, resolved from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  /** Also runs each AsyncTask's background work at once, so that tests need no waiting. */
  static MainActivity start() {
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    Context context = RuntimeEnvironment.getApplication();
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    MainActivity activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch)
        .setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  @Test
  public void startsOnTheMainMenuWithTheFirstTopic() throws Exception {
    MainActivity activity = start();
    Context context = RuntimeEnvironment.getApplication();
    int articles = Integer.parseInt(XPathFactory.newInstance().newXPath().evaluate(
        "count(//topic[@id='0']/article)", DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(context.getResources().openRawResource(R.raw.articles))));

    assertEquals("Themenwahl", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
    LinearLayout cards = activity.findViewById(R.id.link_card_container);
    assertEquals(articles, cards.getChildCount());
    for (int i = 0; i < articles; i++)
      assertEquals(LinkCard.class, cards.getChildAt(i).getClass());
    PublisherAdView adView = activity.findViewById(R.id.adView);
    assertNotNull("the banner was requested", adView.getBackground());
  }
}
