// Stand-in for Picasso (with the fork's getDiskCacheFile): loads images through okhttp and its disk cache.
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okio.ByteString;

public class Picasso {
	private static Picasso singleton;

	final Context context;
	final OkHttpClient client = new OkHttpClient();
	final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "Picasso");
		t.setDaemon(true);
		return t;
	});
	final Handler mainHandler = new Handler(Looper.getMainLooper());
	final Map<ImageView, RequestCreator> targets = new WeakHashMap<ImageView, RequestCreator>();
	private final File cacheDir;

	private Picasso(Context context) {
		this.context = context;
		cacheDir = new File(context.getCacheDir(), "picasso-cache");
		client.setCache(new Cache(cacheDir, 50 * 1024 * 1024));
	}

	public static Picasso with(Context context) {
		synchronized (Picasso.class) {
			// one per application (a test host starts a new one for each test)
			if (singleton == null || singleton.context != context.getApplicationContext()) {
				singleton = new Picasso(context.getApplicationContext());
			}
		}
		return singleton;
	}

	/** The URL to fetch: as the app's network layer, under the system property beautyshop.server its scheme, host and port. */
	static HttpUrl url(String url) {
		HttpUrl httpUrl = HttpUrl.parse(url);
		String server = System.getProperty("beautyshop.server");
		HttpUrl to = httpUrl == null || server == null ? null : HttpUrl.parse(server.trim());
		return to == null ? httpUrl : httpUrl.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
	}

	public RequestCreator load(String path) {
		return new RequestCreator(this, path);
	}

	/** The okhttp disk cache file holding the body last downloaded from url, or null. */
	public File getDiskCacheFile(String url) {
		HttpUrl httpUrl = url(url);
		if (httpUrl == null) {
			return null;
		}
		File file = new File(cacheDir, ByteString.encodeUtf8(httpUrl.toString()).md5().hex() + ".1");
		return file.exists() ? file : null;
	}
}
