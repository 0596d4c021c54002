/*
 * Touch-driven button that confirms an article as read. Pressing scales it up; releasing scales it
 * back, then records completion through MainActivity and returns to the main menu. Two flags
 * coordinate the press and release animations, so the release animation never starts before the
 * press animation has finished. Whether the article was already read decides the text colour and
 * whether the press also plays the drawable animation and colour fade; this is read from the
 * activity's preferences under the article identifier.
 */
package com.obvonor.easythesis;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Button at the end of an article. Pressing it plays a scale animation. Releasing it marks the
 * article completed and switches to the main menu.
 */
public class ArticleReadButton extends AppCompatTextView {
    /**
     * animationDownPlaying is true while the press animation runs, and animationUpQueued records a
     * release that arrived during it.
     */
    private boolean animationDownPlaying, animationUpQueued;
    private boolean articleAlreadyRead;

    private Article article;
    private ArticleFragment articleFragment;
    private MainActivity mainActivity;
    private AnimatedVectorDrawable image;

    public ArticleReadButton(Context context) {
        this(context, null, 0);
    }

    public ArticleReadButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArticleReadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // This must be inflated inside MainActivity, whose ARTICLE_FRAGMENT has its article
        // already set. Otherwise the casts or the article lookup fail here.
        mainActivity = (MainActivity)getActivity();
        articleFragment = (ArticleFragment)mainActivity.getFragment(MainActivity.ARTICLE_FRAGMENT);
        article = articleFragment.getArticle();
        // Missing keys default to false, so an article never opened counts as unread.
        articleAlreadyRead = getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean(article.getIdentifier(), false);

        image = (AnimatedVectorDrawable)context.getDrawable(R.drawable.article_read_button_animated);
        // reset puts the animated drawable at its first frame before it becomes the background.
        image.reset();
        setBackground(image);

        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        if(articleAlreadyRead)
            setTextColor(getResources().getColor(R.color.black, null));
        else setTextColor(getResources().getColor(R.color.darkGray, null));

        setText(getResources().getString(R.string.article_read).toUpperCase());

        handleTouch();

        animationUpQueued = false;
        animationDownPlaying = false;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void handleTouch() {
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Returning true for ACTION_DOWN keeps the later events of this gesture,
                        // including ACTION_UP, coming to this listener.
                        animationDownPlaying = true;
                        animationDown();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A release during the press animation is deferred, and the end of that
                        // animation starts animationUp. For an unread article the press takes 600
                        // ms (a 400 ms delay plus 200 ms). A release after 100 ms therefore starts
                        // animationUp at 600 ms, and the exit follows at 725 ms.
                        if(animationDownPlaying)
                            animationUpQueued = true;
                        else animationUp();
                        return v.performClick();
                }
                // Other actions, such as ACTION_MOVE, are not consumed.
                return false;
            }
        });
    }

    private void animationDown() {
        PropertyValuesHolder valuesHolderX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.02f);
        PropertyValuesHolder valuesHolderY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.02f);
        // ofArgb interpolates the colour in ARGB space rather than as a plain integer.
        ObjectAnimator textColorAnimator = ObjectAnimator.ofArgb(this, "textColor", getResources()
                .getColor(R.color.black, null));

        textColorAnimator.setDuration(200);
        textColorAnimator.setInterpolator(new LinearInterpolator());

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, valuesHolderX, valuesHolderY);

        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The flag is cleared before the queue is checked, so a later press starts a fresh
                // cycle.
                animationDownPlaying = false;
                if(animationUpQueued)
                    animationUp();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        //img animations
        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorSet.Builder builder = animatorSet.play(animator);

        if(!articleAlreadyRead) {
            // Only for an unread article, the scale waits 400 ms while the colour fades to black
            // and the drawable animation plays; a read article scales at once.
            animator.setStartDelay(400);
            builder.with(textColorAnimator);
            image.start();
        }

        animatorSet.start();
    }

    private void animationUp() {
        // Scales from the 1.02 the press left it at back to normal size.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.02f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.02f, 1f));

        animator.setDuration(125);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Reset before exitArticle, which leaves this screen.
                animationUpQueued = false;
                exitArticle();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animator.start();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void exitArticle() {
        System.out.println("EXIT ARTICLE");
        // Completion is recorded before the fragment switch replaces this view.
        mainActivity.setArticleCompleted(article, true);
        mainActivity.switchToFragment(mainActivity.getFragment(MainActivity.MAIN_MENU_FRAGMENT), null, true,
                MainActivity.ANIMATION_REVERSE);
    }

    private Activity getActivity() {
        Context context = getContext();
        // Unwraps context wrappers until an Activity is found, and returns null when none is.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity)context;
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

}
