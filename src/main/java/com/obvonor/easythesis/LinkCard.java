/*
 * A card that inflates the link_card layout into itself. When built from an Article, it shows the
 * article's heading as rendered HTML and opens that article in MainActivity on tap. It takes a
 * different background colour when the activity's private preferences mark the article as
 * completed.
 */
package com.obvonor.easythesis;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

public class LinkCard extends CardView {

  private String displayText;
  private View view;
  private TextView textView;
  /**
   * Needed by the click handler to open the article; it stays null when the card is built through
   * the three standard view constructors.
   */
  private MainActivity sourceActivity;

  public LinkCard(Context context) {
    this(context, null);
  }

  public LinkCard(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LinkCard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // With attachToRoot true, inflate returns the root, so view is this card with the layout added
    // as children.
    view = LayoutInflater.from(context).inflate(R.layout.link_card, this, true);
  }

  /**
   * Chains to the context constructor first so the layout exists before the text view is looked
   * up.
   */
  public LinkCard(MainActivity sourceActivity, final Article article) {
    this(sourceActivity);
    this.sourceActivity = sourceActivity;
    displayText = article.getHeading(true);
    textView = view.findViewById(R.id.link_card_text_view);
    // Compact mode with these separator flags puts single line breaks, not blank lines, between
    // lists, list items, paragraphs and headings.
    textView.setText(Html.fromHtml(displayText, Html.FROM_HTML_MODE_COMPACT |
                                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST |
                                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM |
                                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH |
                                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING
    ));
    textView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        LinkCard.this.sourceActivity.setArticleView(article);
      }
    });

    // Reads the activity's private preferences under the article identifier, the same key
    // MainActivity.setArticleCompleted writes; a missing key reads as not completed.
    boolean isCompleted = sourceActivity.getPreferences(Context.MODE_PRIVATE)
        .getBoolean(article.getIdentifier(), false);

    // The colour is only ever set here and never cleared, so an uncompleted card keeps the
    // layout's default background.
    if(isCompleted) {
      textView.setBackgroundColor(getResources().getColor(R.color.articleRead, null));
    }
  }
}
