/*
 * Robolectric tests for search: the search screen opened from the side menu, and ArticleSearcher
 * on its own. The screen test builds its expected card count from the articles themselves and
 * checks the highlighted words, the result cap, clearing on empty or markup-only queries, and that
 * a card opens its article. The searcher tests pin down the match indexes: case is ignored,
 * headings are indexed as stripped text, and body matches are ranges in the raw markup, which may
 * span tags.
 */
package com.obvonor.easythesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

  /**
   * Cards that are not VISIBLE are skipped, so only the current query's results count.
   */
  private static List<View> visibleCards(MainActivity activity) {
    LinearLayout container = activity.findViewById(R.id.search_result_card_container);
    List<View> cards = new ArrayList<>();
    for (int i = 0; i < container.getChildCount(); i++)
      if (container.getChildAt(i).getVisibility() == View.VISIBLE) cards.add(container.getChildAt(i));
    return cards;
  }

  /**
   * Returns the text under the first background-colour span, or null when nothing in that view is
   * highlighted.
   */
  private static String highlighted(View card, int textView) {
    Spanned text = (Spanned) ((TextView) card.findViewById(textView)).getText();
    BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
    return spans.length == 0 ? null
        : text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString();
  }

  /**
   * Restarts one character after each hit, so overlapping hits count: "aa" occurs twice in "aaa".
   */
  private static int occurrences(String text, String word) {
    int count = 0;
    for (int i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + 1)) count++;
    return count;
  }

  @Test
  public void searchShowsHighlightedMatchesAndOpensTheArticle() {
    MainActivity activity = StartTest.start();
    ((NavigationView) activity.findViewById(R.id.side_menu)).getMenu()
        .performIdentifierAction(R.id.side_menu_search, 0);
    shadowOf(Looper.getMainLooper()).idle();
    SearchView search = activity.findViewById(R.id.search_view);

    // One card per occurrence, so the expected count adds hits in each stripped heading and in the
    // stripped body text without the heading, lower-cased as the search ignores case.
    int expected = 0;
    for (Article article : ArticleLoader.getInstance().getAllArticles().values())
      expected += occurrences(article.getHeading(false).toLowerCase(), "die")
          + occurrences(article.getAllText(false, false).toLowerCase(), "die");
    search.setQuery("Die", false);
    List<View> cards = visibleCards(activity);
    assertEquals(expected, cards.size());
    boolean headingMatch = false;
    for (View card : cards) {
      String heading = highlighted(card, R.id.search_result_card_headline_view);
      headingMatch |= heading != null;
      // Each card highlights exactly the matched word, in its heading if that is where the match
      // is, else in its text.
      assertEquals("die", (heading != null ? heading : highlighted(card, R.id.search_result_card_text_view)).toLowerCase());
    }
    assertTrue(headingMatch);

    search.setQuery("e", false);
    // A letter as common as e yields exactly 30 visible cards.
    assertEquals(30, visibleCards(activity).size());
    search.setQuery("", false);
    assertEquals(0, visibleCards(activity).size());
    // A query of markup characters finds nothing and also clears the cards left by the previous
    // "die" query.
    search.setQuery("die", false);
    search.setQuery("<>./", false);
    assertEquals(0, visibleCards(activity).size());

    // After a query with results, a heading-only match shows one card, with its heading
    // highlighted and an empty text line.
    search.setQuery("Quelle", false);
    search.setQuery("Recherche", false);
    cards = visibleCards(activity);
    assertEquals(1, cards.size());
    assertEquals("Recherche", highlighted(cards.get(0), R.id.search_result_card_headline_view));
    assertEquals("", ((TextView) cards.get(0).findViewById(R.id.search_result_card_text_view)).getText().toString());

    search.setQuery("Quelle", false);
    View card = visibleCards(activity).get(0);
    String heading = ((TextView) card.findViewById(R.id.search_result_card_headline_view)).getText().toString();
    // Clicking a card opens that article, whose heading then shows on the article screen.
    card.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(heading, ((TextView) activity.findViewById(R.id.article_view_textView)).getText().toString());
  }

  private static Article article(String heading, String body) {
    return new Article(heading, heading, new String[] {body}, 0);
  }

  @Test
  public void searcherIgnoresCaseAndSkipsMarkup() {
    // The constructor argument plays no part in the search calls these tests make.
    ArticleSearcher searcher = new ArticleSearcher(null);
    Article article = article("Die These", "<p>Eine T<b>he</b>se, <i>these</i>.</p>");
    // The heading "Die These" yields one match at 4..9; the body yields "T<b>he</b>se", where the
    // tags are skipped, and "these", with case ignored.
    ArticleSearcher.SearchMatch[] matches = searcher.search(new Article[] {article}, "THESE", 30);
    assertEquals(3, matches.length);
    assertTrue(matches[0].isHeadlineMatch());
    assertEquals(4, matches[0].getStartIndex());
    assertEquals(9, matches[0].getEndIndex());
    // Body match indexes point into the raw markup text without the heading.
    assertEquals("T<b>he</b>se", article.getAllText(true, false)
        .substring(matches[1].getStartIndex(), matches[1].getEndIndex()));
    assertEquals("these", article.getAllText(true, false)
        .substring(matches[2].getStartIndex(), matches[2].getEndIndex()));
    // Markup characters are not searchable text, so "<>" matches nothing.
    assertEquals(0, searcher.search(new Article[] {article}, "<>", 30).length);
  }

  @Test
  public void searcherCountsEveryArticleUpToMaxResults() {
    Article[] articles = new Article[3];
    // Headings hold no "wort", and each body holds five, one inside <b> tags, so three articles
    // give 15.
    for (int i = 0; i < articles.length; i++)
      articles[i] = article("Kapitel " + i, "Wort wort <b>Wort</b> wort, wort.");
    ArticleSearcher searcher = new ArticleSearcher(null);
    assertEquals(15, searcher.search(articles, "wort", 30).length);

    // A cap of 7 keeps matches in article order: five from the first article, then two from the
    // second, which i / 5 maps.
    ArticleSearcher.SearchMatch[] capped = searcher.search(articles, "wort", 7);
    assertEquals(7, capped.length);
    for (int i = 0; i < capped.length; i++)
      assertEquals(articles[i / 5], capped[i].getArticle());
  }
}
