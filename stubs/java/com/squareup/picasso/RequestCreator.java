// Stand-in for Picasso's request builder: decodes on a background thread, sets the image on the main thread.
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class RequestCreator {
	private final Picasso picasso;
	private final String path;
	private int placeholderResId;
	private Drawable placeholderDrawable;
	private int targetWidth;
	private int targetHeight;
	private boolean centerInside;
	private boolean skipMemoryCache;
	private boolean skipDiskCache;

	RequestCreator(Picasso picasso, String path) {
		this.picasso = picasso;
		this.path = path;
	}

	public RequestCreator placeholder(int placeholderResId) {
		this.placeholderResId = placeholderResId;
		return this;
	}

	public RequestCreator placeholder(Drawable placeholderDrawable) {
		this.placeholderDrawable = placeholderDrawable;
		return this;
	}

	public RequestCreator resize(int targetWidth, int targetHeight) {
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
		return this;
	}

	public RequestCreator resizeDimen(int targetWidthResId, int targetHeightResId) {
		return resize(picasso.context.getResources().getDimensionPixelSize(targetWidthResId),
				picasso.context.getResources().getDimensionPixelSize(targetHeightResId));
	}

	public RequestCreator centerInside() {
		centerInside = true;
		return this;
	}

	/**
	 * Any policy given here only skips the memory-cache lookup, and the decoded bitmap is still
	 * stored; Picasso applies the given policies, where NO_CACHE skips the lookup and NO_STORE
	 * skips the store.
	 */
	public RequestCreator memoryPolicy(MemoryPolicy policy, MemoryPolicy... additional) {
		skipMemoryCache = true;
		return this;
	}

	/**
	 * Any policy forces a network fetch in this stub; Picasso applies the given ones, so OFFLINE,
	 * for one, reads only from the disk cache.
	 */
	public RequestCreator networkPolicy(NetworkPolicy policy, NetworkPolicy... additional) {
		skipDiskCache = true;
		return this;
	}

	public void into(final ImageView target) {
		picasso.targets.put(target, this);
		final String key = path + "\n" + targetWidth + "x" + targetHeight + (centerInside ? "i" : "");
		Bitmap cached = skipMemoryCache || path == null ? null : picasso.memoryCache.get(key);
		if (cached != null) {
			target.setImageBitmap(cached);
			return;
		}
		target.setImageDrawable(placeholderResId != 0
				? picasso.context.getResources().getDrawable(placeholderResId) : placeholderDrawable);
		if (path == null || path.isEmpty()) {
			return;
		}
		picasso.executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode();
				if (bitmap == null) {
					return;
				}
				picasso.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						picasso.memoryCache.put(key, bitmap);
						if (picasso.targets.get(target) == RequestCreator.this) {
							picasso.targets.remove(target);
							target.setImageDrawable(new BitmapDrawable(picasso.context.getResources(), bitmap));
						}
					}
				});
			}
		});
	}

	private Bitmap decode() {
		try {
			Bitmap bitmap;
			if (path.startsWith("file:")) {
				bitmap = BitmapFactory.decodeFile(Uri.parse(path).getPath());
			} else {
				Request.Builder request = new Request.Builder().url(Picasso.url(path));
				if (skipDiskCache) {
					request.cacheControl(CacheControl.FORCE_NETWORK);
				}
				Response response = picasso.client.newCall(request.build()).execute();
				if (!response.isSuccessful()) {
					response.body().close();
					return null;
				}
				byte[] bytes = response.body().bytes();
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
			if (bitmap == null || targetWidth == 0 || targetHeight == 0) {
				return bitmap;
			}
			float sx = (float) targetWidth / bitmap.getWidth();
			float sy = (float) targetHeight / bitmap.getHeight();
			if (centerInside) {
				sx = sy = Math.min(sx, sy);
			}
			return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * sx)),
					Math.max(1, Math.round(bitmap.getHeight() * sy)), true);
		} catch (Exception e) {
			return null;
		}
	}
}
