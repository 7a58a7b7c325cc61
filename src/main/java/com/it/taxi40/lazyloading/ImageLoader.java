package com.it.taxi40.lazyloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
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

/**
 * Loads images from URLs into ImageViews in the background: the placeholder is shown first, the downloaded file is kept
 * in the FileCache and the decoded (and shaped) bitmap in this loader's memory cache.
 */
public class ImageLoader {

	/**
	 * The memory cache holds a sixteenth of the heap limit, counted in bitmap bytes: a 256 MB
	 * limit gives 16 MB. The min keeps the size within int range.
	 */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 16, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	private final FileCache fileCache;
	/** The request each ImageView is waiting for; a finished load is shown only if its view still waits for it. */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	/**
	 * Shows url in imageView, the placeholder until it is loaded (and if it cannot be).
	 *
	 * @param cornerRadius rounded corners in px (0: square)
	 * @param borderWidth  border in px drawn in borderColor (0: none)
	 * @param requiredSize the image is subsampled while both sides stay at least this many px
	 * @param circle       crop to a centred circle
	 */
	public void DisplayImage(String url, Context context, ImageView imageView, int cornerRadius, int borderWidth,
			int borderColor, int placeholderRes, int requiredSize, boolean circle) {
		display(url, imageView, cornerRadius, borderWidth, borderColor, placeholderRes, requiredSize, circle, null);
	}

	/** Shows url in imageView (placeholder first) and hides progressView once the load is over. */
	public void DisplayImage(String url, ImageView imageView, int placeholderRes, int requiredSize, View progressView) {
		display(url, imageView, 0, 0, 0, placeholderRes, requiredSize, false, progressView);
	}

	private void display(final String url, final ImageView imageView, final int cornerRadius, final int borderWidth,
			final int borderColor, final int placeholderRes, final int requiredSize, final boolean circle,
			final View progressView) {
		// Every shaping parameter is part of the key, so one URL shown at two sizes or shapes is
		// cached twice and never served in the wrong shape.
		final String key = url + "|" + cornerRadius + "|" + borderWidth + "|" + borderColor + "|" + requiredSize + "|" + circle;
		// Registering before the cache lookup also covers a cache hit: a load still running for an
		// earlier request of this view will no longer replace what is shown now.
		imageViews.put(imageView, key);
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			hide(progressView);
			return;
		}
		imageView.setImageResource(placeholderRes);
		if (progressView != null) {
			progressView.setVisibility(View.VISIBLE);
		}
		// Download, decode and shaping run on the shared AsyncTask pool; the view is only touched
		// back on the main thread through the handler.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = getBitmap(url, requiredSize);
				if (bitmap != null) {
					bitmap = shape(bitmap, cornerRadius, borderWidth, borderColor, circle);
					// The cache is filled even if the view has moved on, so a later request for
					// the same key is served at once.
					memoryCache.put(key, bitmap);
				}
				final Bitmap loaded = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A view reused for another image keeps that image; the finished load only
						// fills the cache.
						if (key.equals(imageViews.get(imageView))) {
							imageViews.remove(imageView);
							// A failed load leaves the placeholder in place.
							if (loaded != null) {
								imageView.setImageBitmap(loaded);
							}
							hide(progressView);
						}
					}
				});
			}
		});
	}

	private static void hide(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * The image from the file cache, else downloaded into it; null when it cannot be had. A download is written to a file
	 * of its own and then renamed, so that loads of the same URL at once never read or write a half-written cache file.
	 */
	private Bitmap getBitmap(String url, int requiredSize) {
		File file = fileCache.getFile(url);
		if (file == null) {
			return null;
		}
		Bitmap bitmap = decodeFile(file, requiredSize);
		if (bitmap != null) {
			return bitmap;
		}
		HttpURLConnection conn = null;
		File part = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			// The temporary file lies in the cache directory, so the rename stays within one
			// directory.
			part = File.createTempFile(file.getName() + "-part", null, file.getParentFile());
			OutputStream os = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = is.read(buffer)) != -1) {
					os.write(buffer, 0, count);
				}
			} finally {
				os.close();
				is.close();
			}
			part.renameTo(file);
			bitmap = decodeFile(file, requiredSize);
			if (bitmap == null) {
				// An undecodable download is removed so that the next call downloads again rather
				// than decoding the same file.
				file.delete();
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return null;
		} catch (Error e) {
			e.printStackTrace();
			return null;
		} finally {
			// After a successful rename the part file no longer exists, so this only removes a
			// download that was not moved.
			if (part != null) {
				part.delete();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Decodes the file, subsampled by the largest power of two that keeps both sides at least requiredSize. */
	private static Bitmap decodeFile(File file, int requiredSize) {
		if (!file.exists() || file.length() == 0) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		// A file that is not a readable image gives null here.
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		int scale = 1;
		// 1600x1200 with requiredSize 300: scale 2 gives 800x600, 4 gives 400x300, 8 would give
		// 200 < 300, so scale is 4. requiredSize 0 or less decodes at full size.
		while (requiredSize > 0 && bounds.outWidth / (scale * 2) >= requiredSize && bounds.outHeight / (scale * 2) >= requiredSize) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	/** Crops to a circle or rounds the corners, and draws the border; the bitmap as it is when none applies. */
	private static Bitmap shape(Bitmap source, int cornerRadius, int borderWidth, int borderColor, boolean circle) {
		if (!circle && cornerRadius <= 0 && borderWidth <= 0) {
			return source;
		}
		int width = source.getWidth();
		int height = source.getHeight();
		float radius = cornerRadius;
		if (circle) {
			int side = Math.min(width, height);
			// Centred square: 400x300 gives side 300, cropped from x = 50, y = 0.
			source = Bitmap.createBitmap(source, (width - side) / 2, (height - side) / 2, side, side);
			width = side;
			height = side;
			radius = side / 2f;
		}
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF rect = new RectF(0, 0, width, height);
		// The rounded rectangle drawn first is the mask; SRC_IN then keeps the source only where
		// the mask is painted. With only a border, radius 0 gives a plain rectangle.
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);
		if (borderWidth > 0) {
			Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
			border.setStyle(Paint.Style.STROKE);
			border.setStrokeWidth(borderWidth);
			border.setColor(borderColor);
			// A stroke is centred on its path, so insetting by half its width keeps the whole
			// border inside the bitmap; the radius shrinks by the same half so the curve follows
			// the shape. Width 4 insets by 2.
			rect.inset(borderWidth / 2f, borderWidth / 2f);
			canvas.drawRoundRect(rect, Math.max(0, radius - borderWidth / 2f), Math.max(0, radius - borderWidth / 2f), border);
		}
		return output;
	}
}
