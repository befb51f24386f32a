/*
 * Glide bitmap transformation that shrinks the source by an integer sample size and draws it with
 * bitmap filtering onto a pooled or newly created ARGB_8888 bitmap. It then blurs that bitmap with
 * RenderScript, and uses the Java blur when RenderScript throws. Radius and sample size are the
 * only state that tells instances apart. equals, hashCode and the disk cache key are all built
 * from that pair, so Glide treats two instances with the same pair as the same transformation for
 * caching.
 */
package com.smart.app.gameToOverseas.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.renderscript.RSRuntimeException;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

import blur.FastBlur;
import blur.RenderScriptBlur;

/**
 * Blurs a downscaled copy of the bitmap.
 */
public class BlurTransformation extends BitmapTransformation {

    /**
     * Holds the application context taken in the constructor rather than the caller's context; it
     * is only passed to the RenderScript blur.
     */
    private Context appContext;

    /**
     * Pool that transform takes its output bitmap from; the constructor that takes only a Context
     * fills it from Glide's shared pool.
     */
    private BitmapPool bitmapPool;

    private int radius;
    /**
     * Divisor for both source dimensions, and it must be at least 1, because zero makes transform
     * divide by zero. With 4, a 400x300 source becomes a 100x75 blurred bitmap.
     */
    private int sampleSize;

    private static Charset utf8Charset = Charset.forName("UTF-8");
    /**
     * Constant prefix of the disk cache key, written before the parameters in updateDiskCacheKey.
     */
    private static final byte[] cacheKeyBytes = "com.example.glidetest.BlurTransformation".getBytes(utf8Charset);
    private static int blurRadius = 25;
    private static int defaultSampleSize = 1;

    public BlurTransformation(Context context, int radius, int sampleSize) {
        this(context, Glide.get(context).getBitmapPool(), radius, sampleSize);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof BlurTransformation && ((BlurTransformation) obj).radius == radius
                && ((BlurTransformation) obj).sampleSize == sampleSize;
    }

    public BlurTransformation(Context context, BitmapPool pool, int radius, int sampleSize) {
        this.appContext = context.getApplicationContext();
        this.bitmapPool = pool;
        this.radius = radius;
        this.sampleSize = sampleSize;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Integer division rounds down: a 101-pixel width with sample size 2 gives 50.
        int scaledWidth = toTransform.getWidth() / sampleSize;
        int scaledHeight = toTransform.getHeight() / sampleSize;
        // Reuses a free pooled bitmap of this exact size and config; if the pool returns null, a
        // new one is allocated below.
        Bitmap bitmap = bitmapPool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sampleSize makes the full-size source, drawn at the origin, fill
        // exactly the smaller bitmap; the filter flag smooths the downsampling.
        canvas.scale(1 / (float) sampleSize, 1 / (float) sampleSize);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);
        try {
            // The blur runs on the downscaled bitmap, so its cost follows the reduced size; the
            // blurred result replaces bitmap and is what Glide receives.
            bitmap = RenderScriptBlur.blur(appContext, bitmap, radius);
        } catch (RSRuntimeException e) {
            // RenderScript unavailable: fall back to the Java blur
            bitmap = FastBlur.blur(bitmap, radius, true);
        }
        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(cacheKeyBytes);
        // Eight bytes, radius then sampleSize, each as a big-endian int; radius 25 with sample
        // size 1 adds 00 00 00 19 00 00 00 01, so a change to either value gives a different key.
        messageDigest.update(ByteBuffer.allocate(8).putInt(radius).putInt(sampleSize).array());
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares, so equal instances always hash the
        // same.
        return -1101041951 + radius * 31 + sampleSize;
    }
}
