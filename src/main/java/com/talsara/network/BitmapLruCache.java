/*
 * An in-memory LRU bitmap cache for Volley's ImageLoader, keyed by URL and bounded by total bytes
 * rather than by entry count.
 */
package com.talsara.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String,Bitmap> implements ImageLoader.ImageCache {
    private static final int NB_SCREEN_MEMORY_FACTOR = 3;
    /**
     * A 1080x1920 screen gives 1080 * 1920 * 4 * 3 = 24,883,200 bytes of capacity.
     */
    public BitmapLruCache(Context context)
    {
        // 4 bytes per pixel, for NB_SCREEN_MEMORY_FACTOR screens
        super(context.getResources().getDisplayMetrics().widthPixels
                * context.getResources().getDisplayMetrics().heightPixels * 4 * NB_SCREEN_MEMORY_FACTOR);
        Log.d("BitmapLruCache", "New cache size: " + maxSize());
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // This must use the same byte unit as the size passed to super, or eviction would not
        // match the budget.
        return bitmap.getRowBytes() * bitmap.getHeight();   // size (byte) of data contained by bitmap
    }

    @Override
    public Bitmap getBitmap(String url) {
        return this.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        this.put(url,bitmap);
    }
}
