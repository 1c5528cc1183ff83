package com.evralin.sushislash;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Turns a drawable into a bitmap of its own size. Every screen and the level view load their
 * images through it.
 */
final class BitmapUtil {
	static final Bitmap.Config ICON_CONFIG = Bitmap.Config.ARGB_8888;
	static final Bitmap.Config CARD_CONFIG = Bitmap.Config.ARGB_8888;
	static final Bitmap.Config BACKGROUND = Bitmap.Config.RGB_565;
	static final Bitmap.Config LOADING = Bitmap.Config.ARGB_8888;
	static final Bitmap.Config density = Bitmap.Config.ARGB_8888;
	static final Bitmap.Config menuScale = Bitmap.Config.ARGB_8888;
	static final Bitmap.Config pageScale = Bitmap.Config.ARGB_8888;
	static final Bitmap.Config scale = Bitmap.Config.ARGB_8888;
	static final Bitmap.Config bgMode = Bitmap.Config.RGB_565;
	static final Bitmap.Config spriteMode = Bitmap.Config.ARGB_8888;
	static final Bitmap.Config config = Bitmap.Config.ARGB_8888;

	private BitmapUtil() {
	}

	/**
	 * Always a new bitmap, so callers may recycle it without touching the drawable's own.
	 */
	static Bitmap toBitmap(Drawable d, Bitmap.Config c) {
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, c);
		d.setBounds(0, 0, w, h);
		d.draw(new Canvas(bitmap));
		return bitmap;
	}
}
