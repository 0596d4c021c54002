/*
 * A reusable card view that shows one search match: the article heading and, for body matches, a
 * short snippet around the match with the matched text highlighted through inline HTML markup.
 * populate rebinds the shown text and the click target, which opens the matched article in the
 * owning MainActivity. The highlight is inserted into the raw text before the snippet is cut, so
 * getDisplayText has to allow for the markup's length when measuring.
 */
package com.obvonor.easythesis;

import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

public class SearchResultCard extends CardView
{
    private View view;
    private TextView textView;
    private TextView headline;
    private MainActivity mainActivity;

    /**
     * Markup wrapped around the matched range; it only has effect because the views are set
     * through Html.fromHtml.
     */
    private static final String MARK_OPEN = "<span style=\"background-color: #FFFF00\">";
    private static final String MARK_CLOSE = "</span>";

    public SearchResultCard(MainActivity mainActivity)
    {
        this(mainActivity, null);
    }

    public SearchResultCard(MainActivity mainActivity, AttributeSet attr)
    {
        this(mainActivity, attr, 0);
    }

    public SearchResultCard(MainActivity mainActivity, AttributeSet attrSet, int defStyleAttr)
    {
        super(mainActivity, attrSet, defStyleAttr);

        // Inflating with attachToRoot true adds the card layout as a child of this card and
        // returns this card itself, so view and this refer to the same object.
        view = LayoutInflater.from(mainActivity).inflate(R.layout.search_result_card, this, true);
        textView = view.findViewById(R.id.search_result_card_text_view);
        headline = view.findViewById(R.id.search_result_card_headline_view);
        this.mainActivity = mainActivity;
    }

    /**
     * Cuts a snippet reaching charsBeforeKeyword characters before the match start and
     * charsAfterKeyword characters past the match end plus the markup length, then widens both
     * ends to the nearest space so words stay whole, and wraps it in ellipses. Example: start 50,
     * end 55, before 20 and after 60 give a start of 30 and an end of 115 plus the markup length,
     * then move back to the last space before index 30 and forward to the first space at or after
     * the end.
     */
    private String getDisplayText(int keywordStartIndex, int keywordEndIndex, String text, int charsBeforeKeyword, int charsAfterKeyword)
    {
        // Clamped at zero so a match near the beginning starts the snippet at index 0.
        int startIndex = keywordStartIndex - charsBeforeKeyword < 0 ? 0 : keywordStartIndex - charsBeforeKeyword;
        // The text already contains the highlight markup, so skip over its length as well
        int metaCharsLength = MARK_OPEN.length() + MARK_CLOSE.length();
        int endIndex = keywordEndIndex + charsAfterKeyword + metaCharsLength;
        if (endIndex > text.length()) endIndex = text.length();

        // Searches backwards from the tentative start for a space; when none exists the snippet
        // begins at the start of the text.
        int firstWhitespace = text.substring(0, startIndex).lastIndexOf(' ');
        if (firstWhitespace < 0) firstWhitespace = 0;

        // indexOf returns -1 when no space follows, which the return statement treats as running
        // to the end of the text.
        int lastWhitespace = text.indexOf(' ', endIndex);
        if (lastWhitespace > text.length()) lastWhitespace = text.length();

        return "... " + text.substring(firstWhitespace, lastWhitespace == -1 ? text.length() : lastWhitespace) + " ...";
    }


    /**
     * Binds a match to this card. Cards are reused, so each call overwrites the heading, the
     * snippet and the click target.
     */
    public void populate(ArticleSearcher.SearchMatch searchMatch)
    {
        // Final so the click listener below can capture it.
        final Article article = searchMatch.getArticle();

        headline.setText(Html.fromHtml(article.getHeading(true), Html.FROM_HTML_MODE_COMPACT));

        // A headline match indexes into the heading, any other into the article's full text, so
        // the match indices must refer to whichever string is chosen here.
        String body;
        if (searchMatch.isHeadlineMatch())
            body = article.getHeading(true);
        else
            body = article.getAllText(true, false);
        // The chosen text is split at the match range and rejoined with the markup around the
        // matched part; the indices must satisfy 0 <= start <= end <= length or substring throws.
        String bodyStart = body.substring(0, searchMatch.getStartIndex());
        String bodyMarked = body.substring(searchMatch.getStartIndex(), searchMatch.getEndIndex());
        String bodyEnd = body.substring(searchMatch.getEndIndex());
        body = bodyStart + MARK_OPEN + bodyMarked + MARK_CLOSE + bodyEnd;

        // These limits are only read in the body-match branch, where the snippet reaches 20
        // characters before and 60 after the match.
        int before = Integer.MAX_VALUE;
        int after = Integer.MAX_VALUE;
        if (!searchMatch.isHeadlineMatch())
        {
            before = 20;
            after = 60;
        }

        if (searchMatch.isHeadlineMatch())
        {
            // For a headline match, the heading view shows the match highlighted and the
            // reused card's snippet is emptied.
            headline.setText(Html.fromHtml(body, Html.FROM_HTML_MODE_COMPACT));
            textView.setText("");
        }
        else
        {
            String text = getDisplayText(searchMatch.getStartIndex(), searchMatch.getEndIndex(),
                    body, before, after);

            headline.setText(Html.fromHtml(article.getHeading(true), Html.FROM_HTML_MODE_COMPACT));
            textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        }

        // A new listener replaces the previous one on each populate, so a reused card opens the
        // article it currently shows.
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mainActivity.setArticleView(article);
            }
        });
    }
}
