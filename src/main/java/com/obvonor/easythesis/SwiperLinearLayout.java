/*
 * A LinearLayout that reports horizontal swipes to registered listeners. It records the x position
 * at a gesture's down event and compares it with the x at the up event; if they differ by at least
 * the tolerance, 100 pixels unless changed, every listener is told the direction. Detection runs
 * both while intercepting events headed for children and in the layout's own touch handling, and
 * the stored down position is shared between those two entry points.
 */
package com.obvonor.easythesis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.LinkedList;

public class SwiperLinearLayout extends LinearLayout
{
    /**
     * x at the last down event seen by either entry point, read when the matching up arrives.
     */
    private float x1;
    private float x2;
    private int swipeTolerance;
    /**
     * Listeners are called in registration order; a listener added twice is called twice.
     */
    private LinkedList<SwipeListener> swipeListeners;

    public SwiperLinearLayout(Context context)
    {
        this(context, null);
    }

    public SwiperLinearLayout(Context context, AttributeSet attr)
    {
        this(context, attr, 0);
    }

    public SwiperLinearLayout(Context context, AttributeSet attrSet, int defStyleAttr)
    {
        super(context, attrSet, defStyleAttr);

        swipeTolerance = 100;
        swipeListeners = new LinkedList<>();
    }

    public void addSwipeListener(SwipeListener listener)
    {
        swipeListeners.add(listener);
    }

    public void setSwipeTolerance(int pixels)
    {
        swipeTolerance = pixels;
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchEvent)
    {
        // Taking the down, which no child took, keeps the gesture's up coming here.
        return checkIfSwipeAndHandle(touchEvent) || touchEvent.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent touchEvent)
    {
        // Only an up completing a swipe returns true, which takes the rest of the event from the
        // child; downs are never intercepted, so children still receive taps.
        if (checkIfSwipeAndHandle(touchEvent))
            return true;

        return super.onInterceptTouchEvent(touchEvent);
    }

    private boolean checkIfSwipeAndHandle(MotionEvent touchEvent)
    {
        boolean hasFired = false;
        if (touchEvent.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            x1 = touchEvent.getX();
        }// end if
        else if (touchEvent.getActionMasked() == MotionEvent.ACTION_UP)
        {
            x2 = touchEvent.getX();

            float absDiff = Math.abs(x1 - x2);
            // Example: down at x 300 and up at x 150 differ by 150, at least the default tolerance
            // of 100, so a swipe fires; a difference of 99 does not.
            if (absDiff < swipeTolerance)
            {
                hasFired = false;
            }// end if
            else
            {
                hasFired = true;
                // When x grew between down and up onSwipeLeft is called, and when it shrank
                // onSwipeRight.
                if (x1 - x2 < 0)
                {
                    for (SwipeListener listener : swipeListeners) listener.onSwipeLeft();
                }// end if
                else
                {
                    for (SwipeListener listener : swipeListeners) listener.onSwipeRight();
                }// end else
            }// end else
        }// end else

        // Move and cancel events leave the stored position as it is and return false.
        return hasFired;
    }

    public interface SwipeListener
    {
        void onSwipeRight();
        void onSwipeLeft();
    }
}
