/*
 * Loads images through Glide and reports the outcome to an IServiceCallback. load checks its
 * arguments and builds a request only when the source is a String URL, adding center-crop and
 * rounded-corner transformations when radius is positive; any other source type is ignored with no
 * request and no callback. loadReal then applies the placeholder and error images, source-only
 * disk caching and a result listener, and either shows the image in the ImageView or only preloads
 * it. The two nested BitmapTransformation classes do the pixel work, and their getId values give
 * Glide's caches a key for each transformation.
 */
package com.tencent.grobot.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tencent.grobot.core.IServiceCallback;

public class ImageLoader {

    public static void load(Context context, Object source, Object placeholder, Object error, int radius, ImageView imageView,
            final IServiceCallback callback) {
        // Only context and source are required; a null imageView is allowed and switches loadReal
        // to preloading.
        if (context == null || source == null) {
            throw new IllegalArgumentException("ImageBridge has illegal argument!!");
        }
        DrawableRequestBuilder drawableRequestBuilder = null;
        if (source instanceof String) {
            String url = (String) source;
            // Transformations run in the order given: the image is first cropped to the target
            // size, then its corners are rounded. A radius of 0 or less gives a plain load with no
            // transformation.
            if (radius > 0) {
                drawableRequestBuilder = Glide.with(context)
                        .load(url)
                        .crossFade()
                        .transform(new CenterCrop(context), new GlideRoundTransform(context, radius));
            } else {
                drawableRequestBuilder = Glide.with(context).load(url);
            }
            loadReal(placeholder, error, imageView, callback, drawableRequestBuilder);
        } 
    }

    /**
     * Expects a non-null builder; load only calls it after building one.
     */
    private static void loadReal(Object placeholder, Object error, ImageView imageView, final IServiceCallback callback,
            DrawableRequestBuilder drawableRequestBuilder) {
        // A placeholder that is neither a Drawable nor an Integer resource id is ignored, while
        // null explicitly sets no placeholder.
        if (placeholder != null) {
            if (placeholder instanceof Drawable) {
                drawableRequestBuilder.placeholder((Drawable) placeholder);
            } else if (placeholder instanceof Integer) {
                drawableRequestBuilder.placeholder((Integer) placeholder);
            }
        } else {
            drawableRequestBuilder.placeholder(null);
        }
        if (error != null) {
            if (error instanceof Drawable) {
                drawableRequestBuilder.error((Drawable) error);
            } else if (error instanceof Integer) {
                drawableRequestBuilder.error((Integer) error);
            }
        }
        // SOURCE caches the downloaded original rather than the transformed bitmap, so loads with
        // different radii share one disk entry and the transformations run again on each load.
        drawableRequestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        // Both callbacks return false, so Glide still does its own handling: it shows the error
        // image on failure and sets the loaded resource on success. The callback gets -1 with a
        // message on failure, or 0 with the loaded resource.
        drawableRequestBuilder.listener(new RequestListener() {
            @Override
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                if (callback != null) {
                    callback.onResult(-1, e != null ? e.getMessage() : "image load error", 0);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache,
                    boolean isFirstResource) {
                if (callback != null) {
                    callback.onResult(0, "image load success", resource);
                }
                return false;
            }
        });

        drawableRequestBuilder.dontAnimate();
        // With no view, preload only fetches the image into the cache, but the listener still
        // reports the result.
        if (imageView != null) {
            drawableRequestBuilder.into(imageView);
        } else {
            drawableRequestBuilder.preload();
        }
    }

    /**
     * 圆角处理
     */
    public static class GlideRoundTransform extends BitmapTransformation {
        /**
         * Corner radius in pixels, set once by the constructor.
         */
        private float radius = 0f;

        public GlideRoundTransform(Context context, int px) {
            super(context);
            // The given value is scaled by the system display density; for example, 4 at density
            // 3.0 gives a radius of 12 pixels.
            this.radius = Resources.getSystem().getDisplayMetrics().density * px;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // outWidth and outHeight are not used here; the source size is used instead, which is
            // already the output size once CenterCrop has run.
            return roundCrop(pool, toTransform);
        }

        private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
            if (source == null)
                return null;

            // Reuses a pooled bitmap of the same size when there is one; ARGB_8888 keeps an alpha
            // channel so the corners outside the rounded rectangle can be transparent.
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The shader fills the rounded rectangle with the source pixels at their own
            // positions; CLAMP only matters at the edges.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // The rounded radius is part of the cache key, so different radii are cached
            // separately; a radius of 12.0 gives the class name followed by "12".
            return getClass().getName() + Math.round(radius);
        }
    }

    /**
     * 中心裁剪
     */
    public static class CenterCrop extends BitmapTransformation {

        public CenterCrop(Context context) {
            super(context);
        }

        public CenterCrop(BitmapPool pool) {
            super(pool);
        }

        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Takes a pooled bitmap of the output size, using ARGB_8888 when the source config is
            // null; if the pool has none, toReuse is null and centerCrop allocates its own bitmap.
            Bitmap toReuse = pool.get(outWidth, outHeight,
                    toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
            // Scales by the larger of the width and height ratios and trims the overflow; for
            // example, a 200×100 source cropped to 100×100 keeps its scale (max(0.5, 1.0)) and
            // loses 50 pixels from each side.
            Bitmap transformed = TransformationUtils.centerCrop(toReuse, toTransform, outWidth, outHeight);
            // return the pooled bitmap if it was not used for the result
            if (toReuse != null && toReuse != transformed && !pool.put(toReuse)) {
                toReuse.recycle();
            }
            return transformed;
        }

        @Override
        public String getId() {
            // A fixed key, since this transformation has no parameters that change its output.
            return "CenterCrop.com.bumptech.glide.load.resource.bitmap";
        }

    }

}
