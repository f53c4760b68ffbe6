package com.hk1949.jkhypat.device.electrocardio.data;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Drawn ECG pieces by position, so a piece scrolled back into view is not drawn again. Holds at
 * most an eighth of the memory the VM may use; the least recently used pieces go first.
 */
public class BitmapCache {

    private final LruCache<Integer, Bitmap> cache = new LruCache<Integer, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(Integer key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public Bitmap get(int position) {
        return cache.get(position);
    }

    public void put(int position, Bitmap bitmap) {
        cache.put(position, bitmap);
    }
}
