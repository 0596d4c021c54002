/*
 * Image view for articles whose picture comes from the image attribute. It first shows a quick
 * low-quality decode. Once the view is laid out, it decodes the resource again in the background,
 * scaled to the view's width, and swaps that in. Tapping the image opens a zoomable dialog for the
 * same resource.
 */
package com.obvonor.easythesis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import java.lang.ref.WeakReference;

public class ArticleImageView extends AppCompatImageView {
    private final int resId;
    private Bitmap bitmap;

    public ArticleImageView(Context context) {
        this(context, null, 0, 0);
    }

    public ArticleImageView(Context context, AttributeSet attrs) {
       this(context, attrs, 0, 0);
    }

    public ArticleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ArticleImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        setAdjustViewBounds(true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArticleImageView,
                defStyleAttr, defStyleRes);

        // 0 means no image was set, and then nothing is loaded.
        resId = a.getResourceId(R.styleable.ArticleImageView_image, 0);

        if(resId != 0) {
            // The 1/8 sample decode runs synchronously here as a placeholder, so the view has
            // content before the full-width decode finishes.
            BitmapLoader.loadLowQualityBitmap(this, resId);
            // Posted so it runs after layout, when getWidth returns the real width that the bitmap
            // is scaled to.
            post(new Runnable() {
                @Override
                public void run() {
                    new BitmapLoader(ArticleImageView.this,
                            resId, getWidth()).execute();
                }
            });
        }

        handleClickEventListener();
        a.recycle();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
    }

    public void handleClickEventListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = CustomDialogGetter.getZoomableImageDialog(getActivity(), resId);
                dialog.show();
                // The window is sized after show(), so the dialog spans the full width and its
                // height follows its content.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
            }
        });
    }

    private Activity getActivity() {
        Context context = getContext();
        // Walks the chain of wrapped base contexts until it finds an Activity, and returns null if
        // the chain ends without one.
        while(context instanceof ContextWrapper) {
            if(context instanceof Activity)
                return (Activity)context;
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    public static class BitmapLoader extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Weak references let the view and its resources be collected if the task outlives them.
         * onPostExecute drops the result when the view is gone.
         */
        private WeakReference<ImageView> imageView;
        private WeakReference<Resources> resources;
        private int id, viewWidth;

        public BitmapLoader(ImageView imageView, int id, int viewWidth) {
            this.imageView = new WeakReference<>(imageView);
            this.id = id;

            resources = new WeakReference<>(imageView.getResources());
            this.viewWidth = viewWidth;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            //load bitmap meta data
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only reads the bounds into options.outWidth and allocates no
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources.get(), id, options);

            int bitmapWidth = options.outWidth;

            //load Bitmap and scale it down to match the ImageView width
            options.inJustDecodeBounds = false;
            options.inScaled = true;

            // Sampling first shrinks the image by a whole factor, and the density ratio then
            // scales the rest of the way. With a 2000 px image and a 500 px view, inSampleSize is
            // 3 (about 666 px), inDensity is 2000 and inTargetDensity is 1500, so 666 × 1500 /
            // 2000 gives 500 px.
            options.inSampleSize = calculateInSampleSize(bitmapWidth, viewWidth);
            options.inDensity = bitmapWidth;
            options.inTargetDensity = viewWidth * options.inSampleSize;

            //load Bitmap from resources
            return BitmapFactory.decodeResource(resources.get(), id, options);
        }

        /**
         * Loads a lower quality Bitmap (sample size 8) into the {@code ImageView}.
         */
        public static void loadLowQualityBitmap(ImageView imageView, int id) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;

            Bitmap bitmap = BitmapFactory.decodeResource(imageView.getResources(),
                    id, options);
            imageView.setImageBitmap(bitmap);
        }

        /**
         * Calculates the Sample Size of the bitmap depending on how much smaller the Image
         * should get compared to its original size.
         */
        public int calculateInSampleSize(int bitmapWidth, int viewWidth) {
            int sampleSize = 1;
            // Steps up while the next factor still leaves the width above viewWidth. For 2000 and
            // 500: 2000/2 = 1000 and 2000/3 = 666 are above 500, but 2000/4 = 500 is not, so 3 is
            // returned. The result is 1 when halving would already reach viewWidth.
            while(bitmapWidth / (sampleSize + 1) > viewWidth)
                sampleSize++;
            return sampleSize;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView view = imageView.get();
            // The bitmap is only applied if the view still exists; ArticleImageView's override
            // also stores it.
            if (view != null)
                view.setImageBitmap(bitmap);
        }

        public void loadLowQuality() {
        }
    }
}
