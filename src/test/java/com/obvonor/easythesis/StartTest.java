/*
 * Robolectric tests of app start-up, plus helpers the other test classes use. start launches
 * MainActivity from the package's launcher intent with every AsyncTask run at once and the main
 * looper idled, so tests can assert straight away. collect forces garbage collection until a weak
 * probe clears, which lets tests show that pending work does not keep an activity or view alive.
 * The last test queues the AsyncTasks instead, destroys the activity, then runs the one pending
 * task to show it ends quietly.
 */
package com.obvonor.easythesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

/**
 * Starts the app as Android would: the launcher intent of the package, resolved from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  /** Also runs each AsyncTask's background work at once, so that tests need no waiting. */
  static MainActivity start() {
    // Background work then runs on the calling thread as soon as it is submitted.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    Context context = RuntimeEnvironment.getApplication();
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    MainActivity activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch)
        .setup().get();
    // Runs the work posted during setup, such as the first topic's cards.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  @Test
  public void startsOnTheMainMenuWithTheFirstTopic() throws Exception {
    MainActivity activity = start();
    Context context = RuntimeEnvironment.getApplication();
    // The expected card count is read from the raw articles XML with an XPath count, independent
    // of the app's loader.
    int articles = Integer.parseInt(XPathFactory.newInstance().newXPath().evaluate(
        "count(//topic[@id='0']/article)", DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(context.getResources().openRawResource(R.raw.articles))));

    assertEquals("Themenwahl", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
    LinearLayout cards = activity.findViewById(R.id.link_card_container);
    assertEquals(articles, cards.getChildCount());
    for (int i = 0; i < articles; i++)
      assertEquals(LinkCard.class, cards.getChildAt(i).getClass());
    PublisherAdView adView = activity.findViewById(R.id.adView);
    // PublisherAdView.loadAd sets a grey background, so a non-null background shows an ad was
    // requested.
    assertNotNull("the banner was requested", adView.getBackground());
  }

  /** Collects garbage until nothing but weak references holds the probed object. */
  static void collect(WeakReference<?> probe) throws InterruptedException {
    // At most 20 rounds of collection, 20 ms apart, before the assertion gives up.
    for (int i = 0; i < 20 && probe.get() != null; i++) {
      System.gc();
      Thread.sleep(20);
    }
    assertNull(probe.get());
  }

  private static WeakReference<MainActivity> startAndDestroy(List<Runnable> pendingTasks) {
    // Tasks are queued rather than run, so they are still pending when the activity is destroyed.
    ShadowPausedAsyncTask.overrideExecutor(pendingTasks::add);
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    WeakReference<MainActivity> activity = new WeakReference<>(controller.get());
    controller.pause().stop().destroy();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  @Test
  public void pendingAdTaskEndsQuietlyOnceTheActivityIsGone() throws Exception {
    List<Runnable> pendingTasks = new ArrayList<>();
    collect(startAndDestroy(pendingTasks));
    // Exactly one task was queued during setup; running it after the activity is collected must
    // not throw.
    assertEquals(1, pendingTasks.size());
    pendingTasks.get(0).run();
    shadowOf(Looper.getMainLooper()).idle();
  }
}
