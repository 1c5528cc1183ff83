/*
 * Decodes the select screen's bitmaps on a background thread and writes them straight into fields
 * of the given GameView3. Card images are chosen by the activity's mode and the matching level
 * progress. When every image is stored, it flags the view as loaded and interrupts its render
 * thread.
 */
package com.evralin.sushislash;

import android.content.res.Resources;

final class BitmapLoader extends Thread {
	private final Resources resources;
	private GameView3 view;
	
	BitmapLoader(final GameView3 view, final Resources res) {
		super();
		this.view = view;
		this.resources = res;
	}
	
	@Override
	public final void run() {
		view.buttonBitmap = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.bc), BitmapUtil.ICON_CONFIG);
		view.pressedButtonBitmap = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.bc02), BitmapUtil.ICON_CONFIG);
		view.pageDotBitmap = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.d01), BitmapUtil.ICON_CONFIG);
		view.pageIndicatorBitmap = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.d02), BitmapUtil.ICON_CONFIG);
		view.starBitmap = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.star), BitmapUtil.ICON_CONFIG);
		view.cardBackBitmap = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.s_bkg), BitmapUtil.CARD_CONFIG);
		// Only modes 0 and 1 load card images. With maxCount 10 and passLevel 3, indices 0 to 2
		// fill unlockedBitmaps from the B array, and 3 to 9 fill lockedBitmaps from the A array.
		switch (view.activity.mode) {
		case 0:
			for (int i = 0; i < view.activity.progress[0].maxCount; i++) {
				if (i < view.activity.progress[0].passLevel) {
					view.unlockedBitmaps[i] = BitmapUtil.toBitmap(
							resources.getDrawable(view.SET1_IMAGES_B[i]), BitmapUtil.CARD_CONFIG);
				} else {
					view.lockedBitmaps[i] = BitmapUtil.toBitmap(
							resources.getDrawable(view.SET1_IMAGES_A[i]), BitmapUtil.CARD_CONFIG);
				}
			}
			break;
		case 1:
			for (int i = 0; i < view.activity.progress[1].maxCount; i++) {
				if (i < view.activity.progress[1].passLevel) {
					view.unlockedBitmaps[i] = BitmapUtil.toBitmap(
							resources.getDrawable(view.SET2_IMAGES_B[i]), BitmapUtil.CARD_CONFIG);
				} else {
					view.lockedBitmaps[i] = BitmapUtil.toBitmap(
							resources.getDrawable(view.SET2_IMAGES_A[i]), BitmapUtil.CARD_CONFIG);
				}
			}
			break;
		}
		// The card size is read from cardBackBitmap, so that bitmap must be decoded first, as it
		// is above.
		view.cardWidth = view.cardBackBitmap.getWidth();
		view.cardHeight = view.cardBackBitmap.getHeight();
		// loaded is set only after every field is written. If the render thread is sleeping, the
		// interrupt ends that sleep early.
		view.loaded = true; 
		view.renderThread.interrupt();
	}
}
