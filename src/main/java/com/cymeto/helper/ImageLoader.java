/*
 * Loads images for ImageViews from URLs on a four-thread pool. It looks first in an in-memory LRU
 * cache, then in files under the app cache's images folder, and then over HTTP. DisplayImage
 * records the URL last asked of each view, and a finished background load is set on the main
 * thread only if the view still wants that URL. getBitmap writes each download to the file cache
 * before decoding it, so later loads of the same URL can skip the network.
 */
package com.cymeto.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loads image URLs into ImageViews off the main thread, with a memory cache and a file cache. */
public class ImageLoader {
	private final LruCache<String, Bitmap> memoryCache;
	private final File cacheDir;
	// The URL last asked for each view, so a recycled list row never gets an older row's image.
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		// The cache budget is one eighth of the VM's maximum heap, counted in bitmap bytes. With a
		// 256 MB heap that is 32 MB, about 32 images of 512x512 at 4 bytes per pixel.
		memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before the empty check, so an empty URL still stops any pending load from
		// landing in this view. The view keeps whatever image it already shows.
		imageViews.put(imageView, url);
		if (url == null || url.length() == 0)
			return;
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = getBitmap(url);
				if (loaded == null)
					return;
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Skips the update if the view has since been given another URL or an
						// empty one.
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		// Cache files are named by the URL's String.hashCode in decimal, which can carry a minus
		// sign.
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		// A file that exists but does not decode falls through to a fresh download, which
		// overwrites it.
		Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (bitmap != null)
			return bitmap;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			// Streams in 8 KB chunks straight to the file, so the whole download is never held in
			// memory as bytes.
			while ((n = is.read(buffer)) != -1)
				os.write(buffer, 0, n);
			os.close();
			is.close();
			conn.disconnect();
			// Decodes from the written file. A body that is not an image gives null, and the view
			// keeps its old image.
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a 30-second timeout, an HTTP error status or a disk error,
			// removes the partial file so it is not decoded later.
			file.delete();
			return null;
		}
	}
}
