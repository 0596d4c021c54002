/*
 * Robolectric tests for the article screens and the classes behind them: opening an article from a
 * link card, marking it read, the zoomable image dialog, the loaders, the XML loader, tag
 * stripping and bitmap sample sizes. Most tests start the app through StartTest.start, which runs
 * each AsyncTask's background work at once, so `idle` only has to advance the paused main looper
 * for posted work and animations to finish. The touch helpers build raw MotionEvents, so taps,
 * double taps and pinches reach the views exactly as the test lays them out.
 */
package com.obvonor.easythesis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

  /**
   * Card order in link_card_container follows the shown topic's article order, so index 0 at start
   * is article 0 of topic 0.
   */
  private static View linkCardText(MainActivity activity, int index) {
    LinearLayout cards = activity.findViewById(R.id.link_card_container);
    return cards.getChildAt(index).findViewById(R.id.link_card_text_view);
  }

  /**
   * Moves the paused main looper's clock forward by millis and runs every task and animation frame
   * due by then.
   */
  private static void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /**
   * xy holds one x,y pair per pointer and pointer ids run 0..n-1 in that order, so (140, 100, 180,
   * 100) makes two pointers; an odd trailing value is dropped by the integer division.
   */
  private static void touch(View view, int action, float... xy) {
    int pointers = xy.length / 2;
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
    for (int i = 0; i < pointers; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = xy[2 * i];
      coords[i].y = xy[2 * i + 1];
    }
    // Down time and event time are both now; the eight trailing arguments are meta state 0, button
    // state 0, x and y precision 1, device 0, edge flags 0, source 0 and flags 0.
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, pointers, properties, coords,
        0, 0, 1, 1, 0, 0, 0, 0));
  }

  /**
   * No idle runs between the four events, so the looper clock stands still and both taps share one
   * timestamp, which puts the second tap well inside any double-tap window.
   */
  private static void doubleTap(View view) {
    touch(view, MotionEvent.ACTION_DOWN, 100, 100);
    touch(view, MotionEvent.ACTION_UP, 100, 100);
    touch(view, MotionEvent.ACTION_DOWN, 100, 100);
    touch(view, MotionEvent.ACTION_UP, 100, 100);
  }

  /**
   * Reads only the X scale of the image matrix; the cast fails for any view that is not a
   * ZoomableImageView.
   */
  private static float scaleOf(View view) {
    float[] values = new float[9];
    ((ZoomableImageView) view).getImageMatrix().getValues(values);
    return values[Matrix.MSCALE_X];
  }

  /**
   * The first idle lets the article screen replace the menu before the read button is looked up;
   * the second lets the return to the main menu finish before callers assert on it.
   */
  private static void readArticle(MainActivity activity, int card) {
    linkCardText(activity, card).performClick();
    idle(1000);
    View button = activity.findViewById(R.id.article_view_read_button);
    touch(button, MotionEvent.ACTION_DOWN, 10, 10);
    touch(button, MotionEvent.ACTION_UP, 10, 10);
    idle(1000);
  }

  @Test
  public void tapOnLinkCardOpensTheArticle() {
    MainActivity activity = StartTest.start();
    // Card 0 opens this article because cards list the first topic's articles in order.
    Article article = ArticleLoader.getInstance().getTopic(0).getArticles()[0];
    linkCardText(activity, 0).performClick();
    idle(1000);

    assertEquals(activity.getFragment(MainActivity.ARTICLE_FRAGMENT),
        activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    assertEquals(article.getHeading(false),
        ((TextView) activity.findViewById(R.id.article_view_textView)).getText().toString());
    LinearLayout container = activity.findViewById(R.id.article_view_container);
    String css = activity.getString(R.string.html_view_css);
    // Counts only HtmlView children and skips images, so each must load the CSS head and its own
    // fragment in order, and the final count proves no fragment is missing or repeated.
    int html = 0;
    for (int i = 0; i < container.getChildCount(); i++) {
      if (!(container.getChildAt(i) instanceof HtmlView)) continue;
      String data = shadowOf((HtmlView) container.getChildAt(i)).getLastLoadDataWithBaseURL().data;
      assertEquals("<head><style>" + css + "</style></head><body>" + article.getHtml(html++, true)
          + "</body>", data);
    }
    assertEquals(article.getHtmls(true).length, html);
  }

  @Test
  public void readButtonMarksTheArticleReadAndTheTopicOnceAllAreRead() {
    MainActivity activity = StartTest.start();
    Article[] articles = ArticleLoader.getInstance().getTopic(0).getArticles();
    int readColor = activity.getColor(R.color.articleRead);

    readArticle(activity, 0);
    // Read state lives in the activity's private preferences, keyed by the article identifier.
    assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean(articles[0].getIdentifier(), false));
    assertEquals(activity.getFragment(MainActivity.MAIN_MENU_FRAGMENT),
        activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    // Only the read card gets a ColorDrawable in the read colour; the unread card and the topic
    // thumbnail keep no background.
    assertEquals(readColor, ((ColorDrawable) linkCardText(activity, 0).getBackground()).getColor());
    assertNull(linkCardText(activity, 1).getBackground());
    assertNull(activity.findViewById(R.id.top_image1).getBackground());

    // After the second read every article of topic 0 is read in this test, so its thumbnail gets a
    // GradientDrawable in the read colour while the next topic's stays bare.
    readArticle(activity, 1);
    GradientDrawable completed = (GradientDrawable) activity.findViewById(R.id.top_image1).getBackground();
    assertEquals(readColor, completed.getColor().getDefaultColor());
    assertNull(activity.findViewById(R.id.top_image2).getBackground());
  }

  @Test
  public void tapOnImageOpensTheZoomableDialog() {
    MainActivity activity = StartTest.start();
    linkCardText(activity, 0).performClick();
    idle(1000);
    LinearLayout container = activity.findViewById(R.id.article_view_container);
    View image = null;
    // Keeps the last ArticleImageView child; with none, image stays null and the click below
    // throws.
    for (int i = 0; i < container.getChildCount(); i++)
      if (container.getChildAt(i) instanceof ArticleImageView) image = container.getChildAt(i);
    image.performClick();

    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    ZoomableImageView zoom = dialog.findViewById(R.id.zoom_dialog_image_holder);
    // An animated vector shows while the bitmap loads; after the idle the loader has run and a
    // BitmapDrawable replaces it.
    assertTrue(zoom.getDrawable() instanceof AnimatedVectorDrawable);
    idle(1000);
    assertTrue(zoom.getDrawable() instanceof BitmapDrawable);

    // A double tap from scale 1 jumps to 3 and the next one returns to 1; the idle between them
    // moves the clock so the two pairs stay separate.
    doubleTap(zoom);
    assertEquals(3f, scaleOf(zoom), 0.001f);
    idle(300);
    doubleTap(zoom);
    assertEquals(1f, scaleOf(zoom), 0.001f);

    dialog.findViewById(R.id.zoomable_image_dialog_back_button).performClick();
    idle(100);
    assertFalse(dialog.isShowing());
  }

  @Test
  public void zoomIsRefusedPastFiveOrBelowTheViewSize() {
    // Built straight from the application context, with no activity or dialog around it.
    ZoomableImageView zoom = new ZoomableImageView(RuntimeEnvironment.getApplication());
    zoom.setScaleType(android.widget.ImageView.ScaleType.MATRIX);
    zoom.setImageResourceId(R.drawable.mindmap);
    // Detached, the view never runs its posted loader: the test hands it the bitmap.
    zoom.setImageBitmap(BitmapFactory.decodeResource(zoom.getResources(), R.drawable.mindmap));
    // Gives the view its 320 by 240 size, which the lower zoom bound is checked against.
    zoom.layout(0, 0, 320, 240);

    // A quarter pinch from scale 1 would leave the image smaller than the view in both directions,
    // so it is refused and the scale stays 1. After the double tap to 3, a pinch of 2 would reach
    // 6, past 5, and is refused; a pinch of 1.5 gives 4.5 and is kept.
    pinch(zoom, 0.25f);
    assertEquals("smaller than the view both ways", 1f, scaleOf(zoom), 0.001f);
    idle(300);
    doubleTap(zoom);
    idle(300);
    pinch(zoom, 2f);
    assertEquals("past 5", 3f, scaleOf(zoom), 0.001f);
    idle(300);
    pinch(zoom, 1.5f);
    assertEquals(4.5f, scaleOf(zoom), 0.001f);
  }

  @Test
  public void imageLoadersEndQuietlyOnceTheirViewsAreGone() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    AppCompatImageView zoom = new AppCompatImageView(context);
    ImageView image = new ImageView(context);
    // Both loaders are made while the views are still referenced; collect then proves neither
    // loader keeps its view alive.
    ZoomableImageView.ImageLoader zoomLoader = new ZoomableImageView.ImageLoader(zoom, R.drawable.mindmap);
    ArticleImageView.BitmapLoader imageLoader = new ArticleImageView.BitmapLoader(image, R.drawable.mindmap, 600);
    WeakReference<View> zoomProbe = new WeakReference<>(zoom);
    WeakReference<View> imageProbe = new WeakReference<>(image);
    // Clearing the locals drops the last strong references, so the views can be collected.
    zoom = null;
    image = null;
    StartTest.collect(zoomProbe);
    StartTest.collect(imageProbe);

    // Runs both loaders by hand after their views are gone; the test passes if neither call
    // throws.
    zoomLoader.onPostExecute(zoomLoader.doInBackground());
    imageLoader.onPostExecute(imageLoader.doInBackground());
  }

  /**
   * The fingers start 40 px apart at x 140 and 180 around centre 160, then move to 40 × ratio
   * apart around the same centre, so the span changes by exactly ratio; for ratio 2 they end at
   * 120 and 200, 80 px apart.
   */
  private static void pinch(View view, float ratio) {
    touch(view, MotionEvent.ACTION_DOWN, 140, 100);
    // Pointer index 1 is shifted into the action so the second finger is the one going down, and
    // later up.
    touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
        140, 100, 180, 100);
    touch(view, MotionEvent.ACTION_MOVE, 160 - 20 * ratio, 100, 160 + 20 * ratio, 100);
    touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
        160 - 20 * ratio, 100, 160 + 20 * ratio, 100);
    touch(view, MotionEvent.ACTION_UP, 160 - 20 * ratio, 100);
  }

  @Test
  public void loaderReadsTopicsArticlesAndFragments() throws Exception {
    // Covers an entity-escaped heading attribute, escaped and CDATA paragraph markup, a
    // whitespace-only paragraph, an empty topic 0 and a missing topic 1.
    String xml = "<articles><topic id=\"3\">\n"
        + "<article heading=\"&lt;b&gt;Eins&lt;/b&gt;\" name=\"eins\"><p>&lt;i&gt;a&lt;/i&gt;</p>\n <p> </p>"
        + "<p><![CDATA[<b>b</b>]]></p></article>\n"
        + "<article heading=\"Zwei\" name=\"literaturverzeichnis\"><p>c</p></article>"
        + "</topic><topic id=\"0\"/></articles>";
    // The constructor taking an InputStream is reached by reflection so the test can feed its own
    // XML instead of the app's resource.
    Constructor<ArticleLoader> constructor = ArticleLoader.class.getDeclaredConstructor(java.io.InputStream.class);
    constructor.setAccessible(true);
    ArticleLoader loader = constructor.newInstance(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

    Article[] articles = loader.getTopic(3).getArticles();
    assertEquals(2, articles.length);
    assertEquals("eins", articles[0].getIdentifier());
    assertEquals("<b>Eins</b>", articles[0].getHeading(true));
    assertEquals(3, articles[0].getTopic());
    // The whitespace-only paragraph is dropped, and the escaped and CDATA paragraphs both come
    // back as raw markup.
    assertArrayEquals(new String[] {"<i>a</i>", "<b>b</b>"}, articles[0].getHtmls(true));
    // Lookup by name finds the article in any topic and returns the same object the topic holds.
    assertEquals(articles[1], loader.getArticle("literaturverzeichnis"));
    assertEquals(0, loader.getTopic(0).getArticles().length);
    assertNull(loader.getTopic(1));
  }

  @Test
  public void articleStripsTags() {
    // Tags are removed only when they have content and fit on one line: "<p>" and "</p>" go, while
    // "<>" and "<a\nb>" stay.
    Article article = new Article("a", "<b>The</b>sis", new String[] {"<p>x</p><>", "<a\nb>z"}, 0);
    assertEquals("Thesis", article.getHeading(false));
    assertArrayEquals(new String[] {"x<>", "<a\nb>z"}, article.getHtmls(false));
    assertEquals("x<>", article.getHtml(0, false));
    // The first argument keeps raw markup and the second puts the heading first: here the stripped
    // heading leads the stripped fragments, while (true, false) joins the raw fragments without
    // the heading.
    assertEquals("Thesisx<><a\nb>z", article.getAllText(false, true));
    assertEquals("<p>x</p><><a\nb>z", article.getAllText(true, false));
  }

  @Test
  public void sampleSizeKeepsTheImageAtLeastAsWideAsTheView() {
    ArticleImageView.BitmapLoader loader = new ArticleImageView.BitmapLoader(
        new android.widget.ImageView(RuntimeEnvironment.getApplication()), R.drawable.mindmap, 600);
    // The sample size is the largest divisor that keeps the width at or above the target 600: 2000
    // / 3 gives about 666, while 2000 / 4 gives 500, so 3. A width of 600 or less stays at 1.
    assertEquals(3, loader.calculateInSampleSize(2000, 600));
    assertEquals(1, loader.calculateInSampleSize(600, 600));
    assertEquals(1, loader.calculateInSampleSize(400, 600));
  }
}
