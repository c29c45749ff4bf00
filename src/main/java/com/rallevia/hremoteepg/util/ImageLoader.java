/*
 * Looks up each picture under a name built from its programme id and optional type, first in
 * memoryCache and then in the file cache; a file hit is decoded and memorised. On a miss the view
 * shows the default image. Unless the list is busy, a pool of three threads then downloads the
 * picture into the file cache and posts the result to the main thread. The view's tag holds the
 * requested URL, so a late download cannot overwrite a view that has since been reused for another
 * picture.
 */
package com.rallevia.hremoteepg.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.rallevia.hremoteepg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows programme pictures from a memory cache, then the FileCache, then the network. While the
 * list is busy only cached pictures are shown; downloads run off the main thread.
 */
public class ImageLoader {
	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final FileCache fileCache;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	/**
	 * image holds image_url and program_id, and type for a picture of another size.
	 */
	public void DisplayImage(Map<String, String> image, final ImageView imageView, boolean busy) {
		final String url = image.get("image_url");
		// For example, program_id 42 with type big gives 42_big, and without a type just 42.
		final String name = image.get("program_id") + (image.get("type") == null ? "" : "_" + image.get("type"));
		// Set before any early return, so every later request on a reused view replaces the tag.
		imageView.setTag(url);
		Bitmap bitmap = memoryCache.get(name);
		if (bitmap == null) {
			// This disk read and decode run on the caller's thread.
			bitmap = decode(fileCache.getFile(name), name);
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.epg_default);
		if (busy) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = download(url, fileCache.getFile(name), name);
				if (loaded == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Skips the bitmap when the view has since been bound to a different URL.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private Bitmap decode(File file, String name) {
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		// Only decoded bitmaps are memorised. A file that fails to decode returns null, and the
		// next non-busy request downloads the picture again.
		if (bitmap != null) {
			memoryCache.put(name, bitmap);
		}
		return bitmap;
	}

	private Bitmap download(String url, File file, String name) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			conn.disconnect();
			return decode(file, name);
		} catch (Exception e) {
			// Removes a partly written file, so a later call does not decode a truncated picture.
			file.delete();
			return null;
		}
	}

	public void clearCache() {
		memoryCache.clear();
		fileCache.clear();
	}
}
