/*
 * Shows one article in a fragment. onCreateView looks the article up in ArticleLoader by the
 * identifier passed under ARTICLE_ID_KEY, then inflates the article_fragment shell and puts the
 * article's own layout resource into its container. Other views, such as ArticleReadButton, read
 * the article back through getArticle.
 */
package com.obvonor.easythesis;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

public class ArticleFragment extends Fragment {
    public static final String ARTICLE_ID_KEY = "article";
    private Article article;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is kept across configuration changes, so the article field keeps
        // its value.
        setRetainInstance(true);
    }

    @SuppressLint({ "InflateParams", "CommitTransaction" })
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();

        // Without arguments, the article keeps whatever value the field already held.
        if(arguments != null)
            article = ArticleLoader.getInstance().getArticle(arguments.getString(ARTICLE_ID_KEY));

        View v = inflater.inflate(R.layout.article_fragment, container, false);
        insertArticleView(v);
        return v;
    }

    private void insertArticleView(View v) {
        ConstraintLayout articleFragmentContainer = v.findViewById(R.id.article_fragment_container);

        if(articleFragmentContainer.getChildCount() > 0)
            articleFragmentContainer.removeAllViews();

        try {
            // generateLayoutId resolves a layout named "a_" plus the identifier, and attaching it
            // adds it straight into the container.
            LayoutInflater.from(getContext()).inflate(article.generateLayoutId(),
                    articleFragmentContainer, true);
        }
        catch (Exception e) {
            System.out.println(article.generateLayoutId());
            e.printStackTrace();
        }

        articleFragmentContainer.invalidate();
        articleFragmentContainer.requestLayout();
    }

    public Article getArticle() {
        return article;
    }
}
