/*
 * Layout container for an article screen, configured by the article attribute. It inflates the
 * article_view frame, fills the header with the article's heading and scrolls to the top after
 * layout. Views declared inside it in XML are moved into the inner container, and each HtmlView
 * among them receives the article's next HTML string.
 */
package com.obvonor.easythesis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

@SuppressLint("ViewConstructor")
public class ArticleView extends ConstraintLayout {
    private final Article article;
    private final TextView header;
    private final LinearLayout container;
    private int htmlViewCount;

    public ArticleView(Context context) {
        this(context, null, 0);
    }

    public ArticleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArticleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation happens before header, container and article are set. The frame's own views
        // carry the ids checked in addView, so they go to super and never touch those fields.
        LayoutInflater.from(context).inflate(R.layout.article_view, this, true);

        header = findViewById(R.id.article_view_textView);
        container = findViewById(R.id.article_view_container);
        htmlViewCount = 0;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArticleView, 0, 0);

        if (a == null)
            throw new RuntimeException("Missing attributes for ArticleView View");

        // An unknown article identifier gives a null article, and the next line then throws.
        String articleIdentifier = a.getString(R.styleable.ArticleView_article);
        article = ArticleLoader.getInstance().getArticle(articleIdentifier);
        // Html.fromHtml renders the heading's markup instead of showing the tags.
        header.setText(Html.fromHtml(article.getHeading(true), Html.FROM_HTML_MODE_COMPACT));
        a.recycle();

        this.post(new Runnable() { //scroll to top once the view has been laid out
            @Override
            public void run() {
                scrollToTop();
            }
        });
    }

    public void scrollToTop() {
        ScrollView scrollView = findViewById(R.id.article_view_scrollView);
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    @SuppressWarnings("ResourceAsColor")
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        int id = child.getId();
        // Anything without one of the frame's ids is treated as article content.
        if (id != R.id.article_view_container &&
                id != R.id.article_view_textView &&
                id != R.id.article_view_scrollView &&
                id != R.id.article_view_bar &&
                id != R.id.article_view_read_button &&
                id != R.id.article_view_scroll_container) {

            if (child instanceof HtmlView)
                ((HtmlView)child).setHtmlText(article.getHtml(htmlViewCount++, true));
            container.addView(child, index, params);

        } else
            super.addView(child, index, params);
    }
}
