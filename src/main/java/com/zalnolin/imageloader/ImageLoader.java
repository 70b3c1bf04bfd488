/*
 * Shows pictures from web addresses in ImageViews, loading them on a shared pool of three threads
 * and keeping them in a static in-memory cache. DisplayImage shows a cached bitmap at once.
 * Otherwise it sets a placeholder, records which key the view now wants in requested and queues a
 * download. When the download finishes, the bitmap is cached and posted to the main thread, and it
 * is shown only if the view still wants that key. clearCache drops the entries of a given file
 * name so the next display fetches the file again.
 */
package com.zalnolin.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.zalnolin.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures in the background and keeps them in memory, keyed by the address without its
 * query (signed addresses change on every call) and the picture's updated_at.
 */
public class ImageLoader {

	/**
	 * Static, so every loader shares these pictures. Entries leave only through clearCache.
	 */
	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Weak keys let views that are no longer used be collected. The map holds the latest key asked
	 * for each view.
	 */
	private final Map<ImageView, String> requested = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView, long updated_at) {
		final String key = url == null ? null : url.split("\\?")[0] + "#" + updated_at;
		// The key is recorded first, so a slower download still pending for this view's previous
		// address will not overwrite it.
		requested.put(imageView, key);
		Bitmap bitmap = key == null ? null : cache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.loading_img);
		if (key == null)
			return;
		executor.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = null;
				try {
					InputStream is = new URL(url).openStream();
					loaded = BitmapFactory.decodeStream(is);
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed download caches nothing and leaves the placeholder, so a later call
				// tries again.
				if (loaded == null)
					return;
				cache.put(key, loaded);
				final Bitmap shown = loaded;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// This check runs on the main thread, and it skips the bitmap if the view
						// has since been given another address, as happens when list rows are
						// recycled.
						if (key.equals(requested.get(imageView)))
							imageView.setImageBitmap(shown);
					}
				});
			}
		});
	}

	/**
	 * Drops every cached picture whose address ends with the given key, e.g. "p1_2.jpg".
	 */
	public void clearCache(String key) {
		// The lock is taken by hand because iterating a synchronizedMap's key set is not guarded
		// by the map itself.
		synchronized (cache) {
			for (Iterator<String> itr = cache.keySet().iterator(); itr.hasNext();) {
				// The "#updated_at" part is cut off first, so "p1_2.jpg" matches ".../p1_2.jpg#42"
				// and every other version of that file, but not ".../xp1_2.jpg".
				if (itr.next().split("#")[0].endsWith("/" + key))
					itr.remove();
			}
		}
	}
}
