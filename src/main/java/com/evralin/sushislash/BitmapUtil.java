/*
 * Draws a drawable into a new bitmap of the drawable's intrinsic size, in the pixel config the
 * caller passes. The constants name the config each kind of image is loaded with, and all of them
 * but BACKGROUND keep an alpha channel.
 */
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
	/**
	 * The one RGB_565 config: it has no alpha and takes 2 bytes a pixel, against 4 for ARGB_8888.
	 */
	static final Bitmap.Config BACKGROUND = Bitmap.Config.RGB_565;
	static final Bitmap.Config LOADING = Bitmap.Config.ARGB_8888;
	static final Bitmap.Config MENU_CONFIG = Bitmap.Config.ARGB_8888;
	static final Bitmap.Config OVERLAY_CONFIG = Bitmap.Config.ARGB_8888;
	static final Bitmap.Config PAGE_CONFIG = Bitmap.Config.ARGB_8888;
	static final Bitmap.Config PIECE_CONFIG = Bitmap.Config.ARGB_8888;
	static final Bitmap.Config SPRITE_CONFIG = Bitmap.Config.ARGB_8888;
	static final Bitmap.Config LAYER_CONFIG = Bitmap.Config.ARGB_8888;

	private BitmapUtil() {
	}

	/**
	 * Always a new bitmap, so callers may recycle it without touching the drawable's own.
	 */
	static Bitmap toBitmap(Drawable d, Bitmap.Config c) {
		// A drawable with no intrinsic size reports -1, and createBitmap throws
		// IllegalArgumentException for a width or height of 0 or less.
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, c);
		// The bounds must match the bitmap, or draw() paints into whatever bounds the drawable had
		// before.
		d.setBounds(0, 0, w, h);
		d.draw(new Canvas(bitmap));
		return bitmap;
	}
}
