/*
 * Loads server images into views through one lazily created BitmapUtils instance, which shows a
 * transparent drawable while loading and on failure and decodes as RGB_565. The two-argument
 * display finds the view's pixel size: it tries the current size, then a measure pass, then the
 * first layout pass. It hands that size to the four-argument display, which builds the image URL
 * and starts the load.
 */
package com.dorlanor.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dorlanor.main.MyApplication;
import com.dorlanor.net.ServletClient;
import com.lidroid.xutils.BitmapUtils;

public class BitmapMgr {

	private static BitmapUtils bitmapUtils = null;
	private static final Drawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			Color.TRANSPARENT);
	
	/**
	 * Created on first use; the defaults are reapplied on each call, so every display goes through
	 * the same configuration.
	 */
	private static BitmapUtils getBitmapUtils() {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(
					MyApplication.getInstance());
		}
		bitmapUtils.configDefaultLoadingImage(TRANSPARENT_DRAWABLE);
		bitmapUtils.configDefaultLoadFailedImage(TRANSPARENT_DRAWABLE);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		return bitmapUtils;
	}
	
	public static void display(View container, String id, int width, int height) {
		// The size is sent as "width_height", e.g. a 200 by 150 view gives "&size=200_150".
		String url = ServletClient.SERVLET_HOST + "image/show.do?id=" + id
				+ "&size=" + width + "_" + height;
		LULog.i(url);
		getBitmapUtils().display(container, url);
	}
	
	public static void display(final View container, final String id) {
		int width = container.getWidth();
		int height = container.getHeight();
		// A width or height of 0 or 1 counts as not yet laid out.
		if (width <= 1 || height <= 1) {
			// Measuring with AT_MOST 0 in both directions lets a view with a fixed size report it
			// before layout.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.AT_MOST);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.AT_MOST);
			container.measure(w, h);
			width = container.getMeasuredWidth();
			height = container.getMeasuredHeight();
			if (width <= 1 || height <= 1) {
				// Size still unknown: wait for the first layout pass
				ViewTreeObserver vto = container.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The listener removes itself first so it runs once; if the size is still
						// 1 or less after that pass, no image is requested.
						container.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						if (container.getWidth() > 1 && container.getHeight() > 1) {
							display(container, id, container.getWidth(),
									container.getHeight());
						}
					}
				});
				return;
			}
		}
		display(container, id, width, height);
	}
	
}
