/*
 * Hosts a navigation drawer and one fragment container, and creates its seven screens once in
 * onCreate, indexed by the *_FRAGMENT constants. Every screen change goes through
 * switchToFragment, which records selectedFragment, applies slide animations and pushes a
 * back-stack entry. Back-stack changes resync the checked side-menu item with selectedFragment.
 * Side-menu items either switch fragments or fire share and rate intents. Article completion is
 * stored in the activity's private preferences, after which the main-menu fragment refreshes its
 * markers, and ads are set up by an AsyncTask that holds only weak references.
 */
package com.obvonor.easythesis;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.material.navigation.NavigationView;

import java.lang.ref.WeakReference;

public class MainActivity extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener,
    FragmentManager.OnBackStackChangedListener {

  /**
   * Animation types accepted by switchToFragment; ANIMATION_NONE skips setCustomAnimations
   * entirely.
   */
  public static final int ANIMATION_NONE = -1;
  public static final int ANIMATION_BASIC = 0;
  public static final int ANIMATION_REVERSE = 1;
  /**
   * The package name is appended to this URL for both sharing and the rating fallback.
   */
  private static final String PLAY_STORE_BASE_URL = "http://play.google.com/store/apps/details?id=";

  /**
   * Holds the application context captured in onCreate; it stays null until the first onCreate
   * runs.
   */
  private static Context context;
  private NavigationView navigationView;
  private DrawerLayout drawer;
  /**
   * Positions must match the *_FRAGMENT constants below, because getFragment indexes this array
   * directly.
   */
  private Fragment[] fragments;
  private SharedPreferences sharedPreferences;
  /**
   * The fragment last passed to switchToFragment, used to skip repeated switches and to pick the
   * checked menu item.
   */
  private Fragment selectedFragment;

  public static final int MAIN_MENU_FRAGMENT = 0;
  public static final int ARTICLE_FRAGMENT = 1;
  public static final int CALENDAR_FRAGMENT = 2;
  public static final int SETTINGS_FRAGMENT = 3;
  public static final int RATE_US_FRAGMENT = 4;
  public static final int ABOUT_US_FRAGMENT = 5;
  public static final int SEARCH_FRAGMENT = 6;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme is set before super.onCreate so it is in effect when the window and content view
    // are created.
    setTheme(R.style.AppTheme_NoActionBar);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    context = getApplicationContext();
    fragments = new Fragment[] {
      new MainMenuFragment(),
      new ArticleFragment(),
      new CalendarFragment(),
      new SettingsFragment(),
      new RateUsFragment(),
      new AboutUsFragment(),
      new SearchFragment()
    };
    // Both views must be found before handleDrawer and handleNavigationView run, because those
    // methods dereference them.
    drawer = findViewById(R.id.drawer_layout);
    navigationView = findViewById(R.id.side_menu);
    handleDrawer();
    sharedPreferences = getPreferences(Context.MODE_PRIVATE);
    setStartFragment();
    handleNavigationView();
    handleBackStackChangeListener();

    // A single button toggles the drawer between open and closed.
    findViewById(R.id.nav_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(drawer.isDrawerOpen(GravityCompat.START)) {
          drawer.closeDrawer(GravityCompat.START);
        } else {
          drawer.openDrawer(GravityCompat.START);
        }
      }
    });

    handleAdMob();
  }
  /**
   * No range check is made, so an index outside 0 to 6 throws ArrayIndexOutOfBoundsException.
   */
  public Fragment getFragment(int index) {
    return fragments[index];
  }

  /**
   * The same drawable is used as the header background and added as a drawer listener, so sliding
   * the drawer redraws it.
   */
  private void handleDrawer() {
    LinearLayout topHolder = navigationView.getHeaderView(0).findViewById(R.id.side_menu_top_holder);
    Resources resource = getResources();
    int color1 = resource.getColor(R.color.primaryComplementDark, null);
    int color2 = resource.getColor(R.color.colorPrimary, null);
    int color3 = resource.getColor(R.color.colorPrimaryDark, null);
    FanSideMenuBackground drawable = new FanSideMenuBackground(color1, color2, color3);
    topHolder.setBackground(drawable);
    drawer.addDrawerListener(drawable);
  }

  /**
   * Persists read state, then refreshes the main menu's completed markers.
   */
  public void setArticleCompleted(Article article, boolean isCompleted) {
    // apply() updates the in-memory preferences at once, so the updateTopicsRead call that follows
    // already sees the new value.
    sharedPreferences.edit()
        .putBoolean(article.getIdentifier(), isCompleted)
        .apply();
    ((MainMenuFragment)fragments[MAIN_MENU_FRAGMENT]).updateTopicsRead();
  }

  private void setStartFragment() {
    // Even the first screen is added through a back-stack transaction with the forward animation.
    switchToFragment(getFragment(MAIN_MENU_FRAGMENT), null, true, ANIMATION_BASIC);
  }
  private void handleNavigationView() {
    navigationView.setNavigationItemSelectedListener(this);
    navigationView.setCheckedItem(R.id.side_menu_home);
  }

  private void handleBackStackChangeListener() {
    getSupportFragmentManager().addOnBackStackChangedListener(this);
  }

  @Override
  public void onBackStackChanged() {
    syncNavigationViewToSelectedFragment();
  }

  /**
   * The main menu and the article screen both check Home, and About checks its own item; any other
   * fragment leaves the current check unchanged.
   */
  private void syncNavigationViewToSelectedFragment() {
    if(selectedFragment instanceof MainMenuFragment)
      navigationView.setCheckedItem(R.id.side_menu_home);
    else if(selectedFragment instanceof ArticleFragment)
      navigationView.setCheckedItem(R.id.side_menu_home);
    else if(selectedFragment instanceof AboutUsFragment)
      navigationView.setCheckedItem(R.id.side_menu_about_us);
  }

  @Override
  public boolean onNavigationItemSelected(@NonNull MenuItem item) {
    // The tapped item is checked even for Share and Rate, which open other apps rather than a
    // fragment.
    item.setChecked(true);
    switch (item.getItemId()) {
      case R.id.side_menu_home:
        switchToFragment(getFragment(MAIN_MENU_FRAGMENT), null, true, ANIMATION_BASIC);
        break;
      case R.id.side_menu_about_us:
        switchToFragment(getFragment(ABOUT_US_FRAGMENT), null, true, ANIMATION_BASIC);
        break;
      case R.id.side_menu_search:
        switchToFragment(getFragment(SEARCH_FRAGMENT), null, true, ANIMATION_BASIC);
        break;
      case R.id.side_menu_calendar:
        switchToFragment(getFragment(CALENDAR_FRAGMENT), null, true, ANIMATION_BASIC);
        break;
      case R.id.side_menu_share:
        shareWithFriends();
        break;
      case R.id.side_menu_rate:
        linkToRateApp();
        break;
      default:
        break;
    }
    // The drawer closes after every selection, and returning true tells NavigationView to show the
    // item as selected.
    drawer.closeDrawer(GravityCompat.START);
    return true;
  }

  /**
   * Shares plain text made from the store URL plus the package name through a chooser that has no
   * title.
   */
  private void shareWithFriends() {
    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.putExtra(
        Intent.EXTRA_TEXT,
        PLAY_STORE_BASE_URL + getPackageName()
    );
    sendIntent.setType("text/plain");
    startActivity(Intent.createChooser(sendIntent, null));
  }
  /**
   * Tries the market: scheme first; if no app can handle it, startActivity throws and the web
   * store page is opened instead.
   */
  private void linkToRateApp() {
    String packageName = getPackageName();
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("market://details?id="+packageName));
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      //no app handles market links, open the store page instead
      startActivity(
          new Intent(
              Intent.ACTION_VIEW,
              Uri.parse(PLAY_STORE_BASE_URL + packageName)
      ));
    }
  }

  /**
   * Only the article identifier is passed, and the single shared ArticleFragment instance receives
   * it as its arguments.
   */
  public void setArticleView(Article article) {
    Bundle data = new Bundle();
    data.putString(ArticleFragment.ARTICLE_ID_KEY, article.getIdentifier());
    switchToFragment(getFragment(ARTICLE_FRAGMENT), data, true, ANIMATION_BASIC);
  }

  public void switchToFragment(Fragment fragment, Bundle data, boolean pushToBackStack, int animationType) {
    // Choosing the current fragment again does nothing, so tapping Home on the main menu is
    // ignored. The article fragment is always switched, so opening a second article replaces the
    // first one's arguments.
    if(selectedFragment == fragment && selectedFragment != getFragment(ARTICLE_FRAGMENT)) {
      return;
    }
    selectedFragment = fragment;
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // Any value other than BASIC or REVERSE also falls through the switch, so the transaction gets
    // no custom animation.
    if(animationType != ANIMATION_NONE) {
      switch (animationType) {
        case ANIMATION_BASIC:
          // Forward: the new screen enters from the right, and a back-stack pop plays the
          // mirror-image pair.
          transaction.setCustomAnimations(
              R.anim.enter_right,
              R.anim.exit_left,
              R.anim.enter_left,
              R.anim.exit_right
          );
          break;
        case ANIMATION_REVERSE:
          // The mirror of BASIC, used when going back toward the main menu.
          transaction.setCustomAnimations(
              R.anim.enter_left,
              R.anim.exit_right,
              R.anim.enter_right,
              R.anim.exit_left
          );
          break;
      }
    }
    transaction.replace(R.id.fragment_container, fragment);
    // Arguments are replaced only when a bundle is supplied, so otherwise the fragment keeps its
    // earlier ones.
    if(data != null) fragment.setArguments(data);
    // Entries are pushed unnamed, so they can only be popped in order.
    if(pushToBackStack) transaction.addToBackStack(null);
    transaction.commit();
  }
  private void handleAdMob() {
    new AdMobInitializer(this).execute();
  }

  @Override
  public void onBackPressed() {
    // When the drawer is closed, Back pushes the main menu as a new entry instead of popping. If
    // the main menu is already selected, switchToFragment returns early and Back has no effect.
    if(drawer.isDrawerOpen(GravityCompat.START))
      drawer.closeDrawer(GravityCompat.START);
    else
      switchToFragment(getFragment(MAIN_MENU_FRAGMENT), null, true, ANIMATION_REVERSE);
  }

  /**
   * Returns the application context, not this activity, and null before any onCreate.
   */
  public static Context getContext() {
    return context;
  }

  /**
   * Static and holding only weak references, so a running task does not keep the activity or its
   * views alive.
   */
  private static class AdMobInitializer extends AsyncTask<Void, Void, PublisherAdRequest> {

    WeakReference<PublisherAdView> publisherAdView;
    WeakReference<MainActivity> mainActivityWeakReference;

    public AdMobInitializer(MainActivity activity) {
      mainActivityWeakReference = new WeakReference<>(activity);
      // Looked up on the main thread in the constructor, so the task must be created after
      // setContentView.
      publisherAdView = new WeakReference<>(activity.findViewById(R.id.adView));
    }

    @Override
    protected PublisherAdRequest doInBackground(Void... voids) {
      MainActivity activity = mainActivityWeakReference.get();
      // A destroyed and collected activity leaves no banner to load.
      if (activity == null)
        return null;
      // Runs off the main thread, initializing the ads SDK with the app id from resources.
      MobileAds.initialize(activity, activity.getString(R.string.admob_app_id));
      return new PublisherAdRequest.Builder()
          .build();
    }

    @Override
    protected void onPostExecute(PublisherAdRequest request) {
      // Back on the UI thread, the ad loads only if its view has not been garbage collected.
      PublisherAdView adView = publisherAdView.get();
      if (adView != null)
        adView.loadAd(request);
    }
  }
}
