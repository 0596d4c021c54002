/*
 * An image view that loads a drawable resource in the background while showing a looping loading
 * animation, then lets the user pan with one finger, pinch to zoom with two and double-tap to
 * toggle zoom. All gestures edit the view's image matrix: translate only moves along an axis where
 * the image would still cover the view, and scale refuses changes that leave the image smaller
 * than the view in both dimensions or exceed five times zoom, then pushes the image back against
 * the edges. totalScale tracks the combined zoom for the double tap and the limit, and
 * setImageResourceId resets it.
 */
package com.obvonor.easythesis;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;

import java.lang.ref.WeakReference;

public class ZoomableImageView extends AppCompatImageView
{
    private static final float MAX_ZOOM = 5.0F;

    /**
     * Product of all accepted scale factors since the last setImageResourceId; 1 means the
     * original scale.
     */
    private float totalScale;
    /**
     * Midpoint of the two pointers at the previous pinch event, used to pan the image along with
     * the pinch.
     */
    private float lastMidX;
    private float lastMidY;

    /**
     * Last known positions of the first and second pointer; the second pair is only kept current
     * while two pointers are down.
     */
    private float moveLastXp1;
    private float moveLastYp1;
    private float moveLastXp2;
    private float moveLastYp2;

    /**
     * Time of the previous single-finger down in milliseconds, or -1 before any down since the
     * image was set.
     */
    private long lastDownTime;

    private Bitmap bitmap;

    public ZoomableImageView(Context context)
    {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attr)
    {
        this(context, attr, 0);
    }

    public ZoomableImageView(Context context, AttributeSet attr, int defStyleAttr)
    {
        this(context, attr, defStyleAttr, 0);
    }

    public ZoomableImageView(Context context, AttributeSet attr, int defStyleAttr, int defStyleRes)
    {
        super(context, attr, defStyleAttr);

    }

    /**
     * Decodes the drawable off the UI thread. The view is held through a WeakReference, so the
     * task does not keep it reachable; its resources are taken at creation, so the decode does
     * not need the view.
     */
    public static class ImageLoader extends AsyncTask<Void, Void, Bitmap>
    {
        private WeakReference<AppCompatImageView> imageView;
        private Resources resources;
        private int id;

        public ImageLoader(AppCompatImageView imgView, int drawableId)
        {
            imageView = new WeakReference<AppCompatImageView>(imgView);
            resources = imgView.getResources();
            id = drawableId;
        }

        private Resources getResources()
        {
            return resources;
        }

        // Decodes the resource, halving the resolution until it fits into 100 MB
        private Bitmap getBitmap()
        {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // RGB_565 stores two bytes per pixel with no alpha, half the memory of the default
            // ARGB_8888.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;

            // Example: a decode of 300 MB at sample size 1 is retried at sample size 2, which
            // halves each dimension and gives about 75 MB, so that bitmap is returned.
            opt.inSampleSize = 1;
            Bitmap result;
            do
            {
                result = BitmapFactory.decodeResource(getResources(), id, opt);
                opt.inSampleSize *= 2;
            } while (result.getByteCount() > 100 * 1024 * 1024);

            return result;
        }

        @Override
        protected Bitmap doInBackground(Void... voids)
        {
            return getBitmap();
        }

        @Override
        protected void onPostExecute(Bitmap bmp)
        {
            // The view may have been collected during the decode; the bitmap is then dropped.
            AppCompatImageView view = imageView.get();
            if (view != null)
                view.setImageBitmap(bmp);
        }
    }

    public void setImageResourceId(int resId)
    {
        // This animated drawable is shown until the decoded bitmap replaces it.
        AnimatedVectorDrawable animDrawable = (AnimatedVectorDrawable)
                AppCompatResources.getDrawable(getContext(), R.drawable.zoomable_image_load_animated);
        animDrawable.registerAnimationCallback(new Animatable2.AnimationCallback()
        {
            @Override
            public void onAnimationEnd(Drawable drawable)
            {
                super.onAnimationEnd(drawable);
                // The animation restarts each time it ends while it is still the displayed
                // drawable, and the callback removes itself once another drawable, such as the
                // loaded bitmap, has replaced it.
                if (getDrawable() == animDrawable)
                    animDrawable.start();
                else
                    animDrawable.unregisterAnimationCallback(this);
            }
        });
        setImageDrawable(animDrawable);
        animDrawable.start();

        // The loader is started from a posted runnable, so it begins on a later pass of the UI
        // thread's message queue, after this method has returned.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                new ImageLoader(ZoomableImageView.this, resId).execute();
            }
        });
        // Zoom state is reset for the new image; the matrix itself is not touched here.
        totalScale = 1;
        lastDownTime = -1;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        // ImageLoader.onPostExecute reaches this override through its view reference, so the
        // loaded bitmap is recorded here as well.
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchEvent)
    {
        // Call this first so we can get access to performClick.
        if (super.onTouchEvent(touchEvent))
            return true;

        int eventAction = touchEvent.getActionMasked();
        // The current matrix is edited and written back with setImageMatrix at the end; the
        // changes only show when the view's scale type is MATRIX.
        Matrix matrix = getImageMatrix();

        int nPointers = touchEvent.getPointerCount();

        // Events with more than two pointers change nothing, apart from writing the unchanged
        // matrix back.
        if (nPointers == 1)
        {
            switch(eventAction)
            {
                case MotionEvent.ACTION_DOWN:
                {
                    // Example: two downs 200 ms apart at scale 1.0 zoom to 3, and another double
                    // tap at scale 3 applies 1/3 to return to 1; downs 250 ms or more apart never
                    // toggle, and a scale within 0.1 of 1 counts as the original.
                    long currentTime = System.currentTimeMillis();
                    // Double tap toggles between zoomed in and original scale
                    if (lastDownTime != -1 && currentTime - lastDownTime < 250)
                        if (Math.abs(totalScale - 1) < 0.1)
                            scale(matrix, 3, touchEvent.getX(), touchEvent.getY());
                        else
                            scale(matrix, 1 / totalScale, touchEvent.getX(), touchEvent.getY());

                    lastDownTime = currentTime;

                    // Records the drag start so the first move translates only by the finger's
                    // movement since down.
                    moveLastXp1 = touchEvent.getX();
                    moveLastYp1 = touchEvent.getY();
                    break;
                }

                case MotionEvent.ACTION_UP:
                {
                    moveLastXp1 = touchEvent.getX();
                    moveLastYp1 = touchEvent.getY();
                    break;
                }

                case MotionEvent.ACTION_MOVE:
                {
                    float currXp1 = touchEvent.getX();
                    float currYp1 = touchEvent.getY();

                    // translate may drop either axis on its own when the image would stop covering
                    // the view along it.
                    translate(matrix, currXp1 - moveLastXp1, currYp1 - moveLastYp1);

                    moveLastXp1 = currXp1;
                    moveLastYp1 = currYp1;
                    break;
                }
            }// end switch
        }// end if
        else if (nPointers == 2)
        {
            switch (eventAction)
            {
                case MotionEvent.ACTION_UP:
                {
                    break;
                }

                case MotionEvent.ACTION_MOVE:
                {
                    float currXp1 = touchEvent.getX(0);
                    float currYp1 = touchEvent.getY(0);

                    float currXp2 = touchEvent.getX(1);
                    float currYp2 = touchEvent.getY(1);

                    double newDist = Math.sqrt((currXp1 - currXp2) * (currXp1 - currXp2) + (currYp1 - currYp2) * (currYp1 - currYp2));
                    // Example: fingers 100 pixels apart moving to 120 apart give a ratio of 1.2,
                    // which scale applies around their new midpoint.
                    double oldDist = Math.sqrt((moveLastXp1 - moveLastXp2) * (moveLastXp1 - moveLastXp2) + (moveLastYp1 - moveLastYp2) * (moveLastYp1 - moveLastYp2));

                    float ratio = (float) (newDist / oldDist);

                    float midX = currXp2 + (currXp1 - currXp2)*0.5f;
                    float midY = currYp2 + (currYp1 - currYp2)*0.5f;

                    // The image first follows the movement of the midpoint and then scales around
                    // the new midpoint.
                    translate(matrix, midX - lastMidX, midY - lastMidY);
                    scale(matrix, ratio, midX, midY);

                    lastMidX = midX;
                    lastMidY = midY;

                    moveLastXp1 = currXp1;
                    moveLastYp1 = currYp1;

                    moveLastXp2 = currXp2;
                    moveLastYp2 = currYp2;
                    break;
                }

                case MotionEvent.ACTION_POINTER_DOWN:
                {
                    // Seeds both pointer positions and the midpoint when the second finger lands,
                    // so the first pinch move compares against these values.
                    moveLastXp1 = touchEvent.getX(0);
                    moveLastYp1 = touchEvent.getY(0);

                    moveLastXp2 = touchEvent.getX(1);
                    moveLastYp2 = touchEvent.getY(1);

                    lastMidX = moveLastXp1 + 0.5f*(moveLastXp2 - moveLastXp1);
                    lastMidY = moveLastYp1 + 0.5f*(moveLastYp2 - moveLastYp1);
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP:
                {
                    // Keeps the finger that stays down as the first pointer, so a later
                    // single-finger move continues from its position rather than from the lifted
                    // one.
                    int index = touchEvent.getActionIndex() == 0 ? 1 : 0;
                    moveLastXp1 = touchEvent.getX(index);
                    moveLastYp1 = touchEvent.getY(index);
                    break;
                }
            }// end switch
        }// end else if

        // Returning true consumes every event that reaches this point, so the rest of the gesture
        // keeps coming to this view.
        setImageMatrix(matrix);
        invalidate();

        return true;
    }

    /**
     * Tries the scale on a copy first: the drawable bounds are mapped through the scaled copy, and
     * the scale is refused if the result is narrower and shorter than the view or if totalScale
     * would pass MAX_ZOOM. Otherwise it is applied and the image is shifted using the edges
     * measured on the copy. Example: at totalScale 4 a factor of 1.5 would give 6 and is ignored.
     */
    private void scale(Matrix matrix, float sf, float pivotX, float pivotY)
    {
        RectF tempRect = new RectF(getDrawable().getBounds());
        Matrix temp = new Matrix(matrix);
        boolean topOverflow, bottomUnderflow, leftOverflow, rightUnderflow, heightSmaller, widthSmaller;
        temp.postScale(sf, sf, pivotX, pivotY);
        temp.mapRect(tempRect);
        topOverflow = tempRect.top > 0;
        bottomUnderflow = tempRect.bottom < getHeight();
        leftOverflow = tempRect.left > 0;
        rightUnderflow = tempRect.right < getWidth();

        heightSmaller = tempRect.height() < getHeight();
        widthSmaller = tempRect.width() < getWidth();
        if (widthSmaller && heightSmaller)
            return;

        float newScale = sf * totalScale;
        if (newScale > MAX_ZOOM)
            return;
        totalScale = newScale;

        matrix.postScale(sf, sf, pivotX, pivotY);
        // If the top edge would sit below the view's top, the image is centred vertically when
        // shorter than the view and otherwise moved up to the top; failing that, a bottom edge
        // above the view's bottom is moved down to it. The horizontal edges below follow the same
        // rule.
        if (topOverflow)
            if (heightSmaller)
                matrix.postTranslate(0, (getHeight() - tempRect.height())/2 - tempRect.top);
            else
                matrix.postTranslate(0, -tempRect.top);
        else if (bottomUnderflow)
            matrix.postTranslate(0, getHeight() - tempRect.bottom);

        if (leftOverflow)
            if (widthSmaller)
                matrix.postTranslate((getWidth() - tempRect.width())/2 - tempRect.left, 0);
            else
                matrix.postTranslate(-tempRect.left, 0);
        else if (rightUnderflow)
            matrix.postTranslate(getWidth() - tempRect.right, 0);
    }

    /**
     * Each axis of the move is applied only if the image, after the move, would still reach from
     * edge to edge of the view along that axis, so an image narrower than the view never moves
     * sideways. Example: a move that would put the left edge at 10 keeps the x position, while the
     * y move still applies if the top and bottom stay outside the view.
     */
    private void translate(Matrix matrix, float dx, float dy)
    {
        RectF tempRect = new RectF(getDrawable().getBounds());
        Matrix temp = new Matrix(matrix);

        temp.postTranslate(dx, dy);
        temp.mapRect(tempRect);
        if (tempRect.left <= 0 && tempRect.right >= getWidth())
            matrix.postTranslate(dx, 0);
        if (tempRect.top <= 0 && tempRect.bottom >= getHeight())
            matrix.postTranslate(0, dy);
    }
}
