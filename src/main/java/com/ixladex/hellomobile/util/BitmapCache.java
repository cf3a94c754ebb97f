/*
 * Keeps up to 20 bitmaps per instance in an access-ordered map. Older entries move into a
 * soft-reference map shared by all instances.
 */
package com.ixladex.hellomobile.util;

import android.app.Activity;
import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapCache {
	public static enum LoadMode {
		NO_ASYNC_TASK, NO_DOWNLOADED_DRAWABLE, CORRECT
	}

	final private HashMap<String, Bitmap> lruCache;
	private final static ConcurrentHashMap<String, SoftReference<Bitmap>> softCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(10);

	public BitmapCache(Activity activity) {
		// The true argument selects access order, so each get moves an entry to the young end and
		// the eldest is the least recently used.
		lruCache = new LinkedHashMap<String, Bitmap>(10, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
				// The 21st insertion evicts the least recently used entry.
				if (size() > 20) {
					// entries pushed out of the LRU map are kept as soft references
					softCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
					return true;
				}
				return false;
			}
		};
	}

	public void clear() {
		// softCache is static, so this empties the soft entries of every instance.
		lruCache.clear();
		softCache.clear();
	}
}
