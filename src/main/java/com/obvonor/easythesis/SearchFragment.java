/*
 * Shows live search results for articles: each change of the query text runs a search and fills a
 * fixed pool of reusable result cards, while submitting the query or scrolling the results hides
 * the soft keyboard. The searcher is built in onCreate and the view, the card pool and both
 * listeners in onCreateView, so the text and scroll callbacks rely on both having run. Cards are
 * never added or removed after creation; a query only rebinds the leading cards and toggles the
 * visibility of the rest.
 */
package com.obvonor.easythesis;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;

public class SearchFragment extends Fragment implements SearchView.OnQueryTextListener, View.OnScrollChangeListener
{
    /**
     * Size of the card pool and the result limit passed to the searcher; every loop over cards
     * relies on the array having exactly this length.
     */
    private static final int MAX_DISPLAYED_RESULTS = 30;

    /**
     * Root of the inflated layout, kept so hideKeyboard can take its window token.
     */
    private View view;
    private SearchView searchView;
    private LinearLayout searchResultContainer;
    /**
     * Card pool created once per view; the card at index i shows the i-th search result or is
     * hidden.
     */
    private SearchResultCard[] cards;
    private ScrollView scrollView;
    private ArticleSearcher articleSearcher;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Built once per fragment instance from the shared loader, so every query reuses the same
        // searcher.
        articleSearcher = new ArticleSearcher(ArticleLoader.getInstance());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.search_fragment,container,false);

        searchView = view.findViewById(R.id.search_view);
        searchResultContainer = view.findViewById(R.id.search_result_card_container);
        scrollView = view.findViewById(R.id.search_fragment_scrollview);

        searchView.setOnQueryTextListener(this);
        scrollView.setOnScrollChangeListener(this);

        cards = new SearchResultCard[MAX_DISPLAYED_RESULTS];
        for (int i = 0; i < cards.length; ++i)
        {
            // Cards are created up front and start INVISIBLE rather than GONE, so they keep their
            // layout space in the container while hidden.
            cards[i] = new SearchResultCard((MainActivity)getActivity());
            searchResultContainer.addView(cards[i]);
            cards[i].setVisibility(View.INVISIBLE);
        }// end for

        return view;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        hideKeyboard();
        // Returning true marks the submit as handled, so the SearchView does not run its default
        // search action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String searchQuery)
    {
        long beg = System.nanoTime();

        System.out.println("REPLACE VIEWSTIME: " + (System.nanoTime() - beg));

        // Angle brackets, dots and slashes are removed before searching; for example "a.b/c"
        // becomes "abc", and a query made only of these characters becomes empty and clears the
        // results.
        searchQuery = searchQuery.replaceAll("[<>./]","");

        // An empty query hides every card and skips the search entirely.
        if (searchQuery.length() <= 0)
        {
            for (int i = 0; i < MAX_DISPLAYED_RESULTS; ++i)
                cards[i].setVisibility(View.INVISIBLE);

            return true;
        }

        beg = System.nanoTime();
        // At most the pool size is requested; the loop below still checks the result length, so a
        // shorter array leaves the remaining cards hidden.
        ArticleSearcher.SearchMatch[] results = articleSearcher.search(searchQuery, MAX_DISPLAYED_RESULTS);
        System.out.println("SEARCH TIME: " + (System.nanoTime() - beg));

        beg = System.nanoTime();
        for (int i = 0; i < MAX_DISPLAYED_RESULTS; ++i)
        {
            // Example: with 4 results, cards 0 to 3 are rebound and shown and cards 4 to 29 are
            // hidden, which also clears cards left over from a longer previous query.
            if (i < results.length)
            {
                cards[i].populate(results[i]);
                cards[i].setVisibility(View.VISIBLE);
            }// end if
            else
                cards[i].setVisibility(View.INVISIBLE);
        }// end for
        System.out.println("ADDING TIME: " + (System.nanoTime() - beg));

        return true;
    }

    /**
     * Every scroll change of the result list, in either direction, hides the keyboard.
     */
    @Override
    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) { hideKeyboard(); }

    private void hideKeyboard()
    {
        // getActivity must be non-null here, and view must already be set by onCreateView, because
        // its window token identifies the window to hide the keyboard from.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
