// Stand-in for xUtils' image loader (BitmapUtils): fetches a url over HTTP and shows the bitmap in a view.
package com.lidroid.xutils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

public class BitmapUtils {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// 每个 View 最新的 url（列表行会复用），只在主线程读写
	private final Map<View, String> mLatest = new WeakHashMap<View, String>();
	private final Resources mRes;
	private Drawable mLoading, mFailed;
	private Bitmap.Config mConfig = Bitmap.Config.ARGB_8888;

	public BitmapUtils(Context context) {
		mRes = context.getResources();
	}

	public void configDefaultLoadingImage(Drawable drawable) {
		mLoading = drawable;
	}

	public void configDefaultLoadFailedImage(Drawable drawable) {
		mFailed = drawable;
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		mConfig = config;
	}

	/**
	 * Unlike xUtils, which keeps memory and disk caches, this stub has no cache, so every display
	 * call fetches the url again over HTTP.
	 */
	public void display(final View container, final String url) {
		mLatest.put(container, url);
		show(container, null, mLoading);
		final Bitmap.Config config = mConfig;
		final Drawable failed = mFailed;
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = load(url, config);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (TextUtils.equals(url, mLatest.get(container))) {
							show(container, bmp, failed);
						}
					}
				});
			}
		});
	}

	private void show(View view, Bitmap bmp, Drawable drawable) {
		if (view instanceof ImageView) {
			if (bmp != null) {
				((ImageView) view).setImageBitmap(bmp);
			} else {
				((ImageView) view).setImageDrawable(drawable);
			}
		} else {
			view.setBackground(bmp != null ? new BitmapDrawable(mRes, bmp) : drawable);
		}
	}

	// 失败时为 null
	private static Bitmap load(String url, Bitmap.Config config) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = config;
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in, null, opts);
			} finally {
				in.close();
			}
		} catch (IOException | RuntimeException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
