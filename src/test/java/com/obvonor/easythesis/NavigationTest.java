/*
 * Robolectric tests for moving around the app: browsing topics with the arrows, swipes and
 * thumbnails, the swipe layout's threshold, the side drawer's screens and intents, the calendar
 * screen and the back button. assertTopic checks everything one topic changes at once: title,
 * centre image colour, the single selected thumbnail border and the list of card headings. Since
 * nothing draws under Robolectric, settle draws the window frame by frame so drawer slides finish,
 * and select pairs each menu action with it.
 */
package com.obvonor.easythesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
  /**
   * Indexed by topic number, as are TITLES and COLOURS.
   */
  private static final int[] THUMBNAILS = {
    R.id.top_image1, R.id.top_image2, R.id.top_image3, R.id.top_image4, R.id.top_image5
  };
  private static final int[] TITLES = {R.string.topic1, R.string.topic2, R.string.topic3, R.string.topic4, R.string.topic5};
  /**
   * Expected colour of the centre image's top-left pixel for each topic.
   */
  private static final int[] COLOURS = {0xFF1E88E5, 0xFF43A047, 0xFF3949AB, 0xFFFB8C00, 0xFF8E24AA};

  /**
   * Exactly one thumbnail, the one at the topic's index, may carry the selected-border foreground,
   * and the cards must list that topic's stripped headings in article order.
   */
  private static void assertTopic(MainActivity activity, int topic) {
    assertEquals(activity.getString(TITLES[topic]), ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
    Bitmap centre = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView)).getDrawable()).getBitmap();
    assertEquals(COLOURS[topic], centre.getPixel(0, 0));
    for (int i = 0; i < THUMBNAILS.length; i++) {
      Drawable border = activity.findViewById(THUMBNAILS[i]).getForeground();
      assertEquals(i == topic, border != null
          && shadowOf(border).getCreatedFromResId() == R.drawable.top_images_border_selected);
    }
    List<String> headings = new ArrayList<>();
    for (Article article : ArticleLoader.getInstance().getTopic(topic).getArticles())
      headings.add(article.getHeading(false));
    LinearLayout cards = activity.findViewById(R.id.link_card_container);
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < cards.getChildCount(); i++)
      shown.add(((TextView) cards.getChildAt(i).findViewById(R.id.link_card_text_view)).getText().toString());
    assertEquals(headings, shown);
  }

  /** Sent to the window, as a finger would, across the middle of the view. */
  private static void swipe(View view, float fromX, float toX) {
    // Events go to the root view, so the view's own x offsets are shifted by its place in the
    // window and y is its vertical middle; the up comes 10 ms after the down.
    int[] at = new int[2];
    view.getLocationInWindow(at);
    float y = at[1] + view.getHeight() / 2f;
    View window = view.getRootView();
    window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + fromX, y, 0));
    window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, at[0] + toX, y, 0));
  }

  @Test
  public void arrowsSwipesAndThumbnailsBrowseTheTopics() {
    MainActivity activity = StartTest.start();
    ImageButton left = activity.findViewById(R.id.buttonL);
    ImageButton right = activity.findViewById(R.id.buttonR);
    assertTopic(activity, 0);
    // At the first topic the left arrow shows no image.
    assertNull(left.getDrawable());
    // Five right clicks from topic 0: the first four reach topic 4, the fifth changes nothing.
    for (int topic = 1; topic <= 5; topic++) {
      right.performClick();
      assertTopic(activity, Math.min(topic, 4));
    }
    assertNull(right.getDrawable());
    left.performClick();
    assertTopic(activity, 3);
    assertTrue(left.getDrawable() != null && right.getDrawable() != null);
    // Four left clicks from topic 3 reach 0 with one to spare, which again changes nothing.
    for (int topic = 2; topic >= -1; topic--)
      left.performClick();
    assertTopic(activity, 0);

    // Dragging from x 200 to 100 over a card moves to the next topic; 100 to 200 over the title
    // goes back, so both areas take swipes.
    swipe(((LinearLayout) activity.findViewById(R.id.link_card_container)).getChildAt(0), 200, 100);
    assertTopic(activity, 1);
    swipe(activity.findViewById(R.id.titleText), 100, 200);
    assertTopic(activity, 0);
    activity.findViewById(R.id.top_image4).performClick();
    assertTopic(activity, 3);
  }

  @Test
  public void swipeNeedsTheToleranceAndTellsTheDirection() {
    // Swipe listeners are called directly here, with no window around the layout.
    SwiperLinearLayout layout = new SwiperLinearLayout(RuntimeEnvironment.getApplication());
    StringBuilder fired = new StringBuilder();
    layout.addSwipeListener(new SwiperLinearLayout.SwipeListener() {
      @Override public void onSwipeRight() { fired.append('R'); }
      @Override public void onSwipeLeft() { fired.append('L'); }
    });
    // The down returns true so the layout keeps getting the gesture. A 99 px move, 200 to 101,
    // fires nothing and returns false; a 100 px move fires.
    assertTrue(layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 0, 0)));
    assertFalse(layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 101, 0, 0)));
    layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 0, 0));
    // Finger moving from 200 to 100 fires onSwipeRight, giving the R.
    assertTrue(layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 0, 0)));
    layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 0, 0));
    // The start point kept from the down in onTouchEvent is used by onInterceptTouchEvent too;
    // moving from 100 to 200 fires onSwipeLeft.
    assertTrue(layout.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 0, 0)));
    assertEquals("RL", fired.toString());
  }

  /** Nothing draws under Robolectric: the drawer's slide advances only when it is drawn. */
  private static void settle(MainActivity activity) {
    View decor = activity.getWindow().getDecorView();
    // The canvas matches the window's size, so the whole decor view is drawn each frame.
    Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
    // Sixty 16 ms frames, about a second, give a drawer animation time to end.
    for (int i = 0; i < 60; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
      decor.draw(canvas);
    }
  }

  private static void select(MainActivity activity, int item) {
    NavigationView side = activity.findViewById(R.id.side_menu);
    // Runs the item's action as a tap on it would, then settles the drawer.
    side.getMenu().performIdentifierAction(item, 0);
    settle(activity);
  }

  private static Object screen(MainActivity activity) {
    return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
  }

  @Test
  public void sideDrawerOpensClosesAndSwitchesScreens() {
    MainActivity activity = StartTest.start();
    DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
    NavigationView side = activity.findViewById(R.id.side_menu);
    View navButton = activity.findViewById(R.id.nav_button);
    // The nav button opens the drawer when closed and closes it when open.
    navButton.performClick();
    settle(activity);
    assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    navButton.performClick();
    settle(activity);
    assertFalse(drawer.isDrawerOpen(GravityCompat.START));

    navButton.performClick();
    settle(activity);
    // Choosing a screen swaps the fragment, checks its menu item and closes the drawer.
    select(activity, R.id.side_menu_about_us);
    assertTrue(screen(activity) instanceof AboutUsFragment);
    assertEquals(R.id.side_menu_about_us, side.getCheckedItem().getItemId());
    assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    select(activity, R.id.side_menu_home);
    assertTrue(screen(activity) instanceof MainMenuFragment);
    assertEquals(R.id.side_menu_home, side.getCheckedItem().getItemId());

    // Share starts a chooser wrapping a plain-text ACTION_SEND whose text is the store's web link.
    select(activity, R.id.side_menu_share);
    ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    Intent chooser = app.getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("text/plain", send.getType());
    String store = "http://play.google.com/store/apps/details?id=com.obvonor.easythesis";
    assertEquals(store, send.getStringExtra(Intent.EXTRA_TEXT));

    select(activity, R.id.side_menu_rate);
    Intent rate = app.getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, rate.getAction());
    assertEquals(Uri.parse("market://details?id=com.obvonor.easythesis"), rate.getData());

    // With no app for market links, the store's web page opens instead.
    app.checkActivities(true);
    ResolveInfo browser = new ResolveInfo();
    browser.activityInfo = new ActivityInfo();
    browser.activityInfo.packageName = "browser";
    browser.activityInfo.name = "Browser";
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_VIEW, Uri.parse(store)), browser);
    select(activity, R.id.side_menu_rate);
    assertEquals(Uri.parse(store), app.getNextStartedActivity().getData());
  }

  @Test
  public void kalenderShowsTheCalendar() {
    MainActivity activity = StartTest.start();
    select(activity, R.id.side_menu_calendar);
    assertTrue(screen(activity) instanceof CalendarFragment);
    CustomCalendarView calendar = activity.findViewById(R.id.calendarView);
    // A device opens on the selected day's week; Robolectric's list stays at the first week,
    // so a day is chosen, which scrolls to it.
    long day = calendar.getDate() + Duration.ofDays(1).toMillis();
    // One day after the current date is chosen, and the view must keep it after the list settles.
    calendar.setDate(day);
    settle(activity);
    assertEquals(day, calendar.getDate());
  }

  @Test
  public void backClosesTheDrawerElseGoesToTheMainMenu() {
    // The drawer is opened over the About us screen, so two back presses are needed.
    MainActivity activity = StartTest.start();
    DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
    NavigationView side = activity.findViewById(R.id.side_menu);
    select(activity, R.id.side_menu_about_us);
    activity.findViewById(R.id.nav_button).performClick();
    settle(activity);

    // The first back only closes the drawer and leaves the screen as it is.
    activity.onBackPressed();
    settle(activity);
    assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    assertTrue(screen(activity) instanceof AboutUsFragment);

    // The second back returns to the main menu and re-checks the home item.
    activity.onBackPressed();
    settle(activity);
    assertTrue(screen(activity) instanceof MainMenuFragment);
    assertEquals(R.id.side_menu_home, side.getCheckedItem().getItemId());
  }
}
