/*
 * Shows and drives a paged level-select screen on a SurfaceView: ten level cards per page, each
 * drawn locked or unlocked from the active mode's progress, with star ratings, page dots and a
 * button. The constructor lays out every level's card position, swaps the background music for the
 * mode and starts a BitmapLoader, while onDraw shows a loading image until loaded is true.
 * onTouchEvent only sets state fields (scroll state and direction, buttonPressed, selectionPending
 * with selectedIndex). The next onDraw call acts on them: it draws the pressed button and sends
 * handler message 7, or it stores the chosen level in count and may send message 5. surfaceCreated
 * starts a RenderThread2, and surfaceDestroyed stops it and recycles the bitmaps.
 */
package com.evralin.sushislash;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public final class GameView3 extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Forty drawable ids in a fixed order; each of the four public arrays holds forty entries, and
	 * the a and b arrays of a set line up index by index.
	 */
	public static final int[] SET1_IMAGES_A = { R.drawable.s1_g1a, R.drawable.s1_g2a,
			R.drawable.s1_g3a, R.drawable.s1_g4a, R.drawable.s1_g5a, R.drawable.s1_g6a,
			R.drawable.s1_g7a, R.drawable.s1_g8a, R.drawable.s1_g9a, R.drawable.s1_g10a,
			R.drawable.s1_g11a, R.drawable.s1_g12a, R.drawable.s1_g13a, R.drawable.s1_g14a,
			R.drawable.s1_g15a, R.drawable.s1_g16a, R.drawable.s1_g17a, R.drawable.s1_g18a,
			R.drawable.s1_g19a, R.drawable.s1_g20a, R.drawable.s1_g21a, R.drawable.s1_g22a,
			R.drawable.s1_g23a, R.drawable.s1_g24a, R.drawable.s1_g25a, R.drawable.s1_g26a,
			R.drawable.s1_g27a, R.drawable.s1_g28a, R.drawable.s1_g29a, R.drawable.s1_g30a,
			R.drawable.s1_g31a, R.drawable.s1_g32a, R.drawable.s1_g33a, R.drawable.s1_g34a,
			R.drawable.s1_g35a, R.drawable.s1_g36a, R.drawable.s1_g37a, R.drawable.s1_g38a,
			R.drawable.s1_g39a, R.drawable.s1_g40a };
	public static final int[] SET1_IMAGES_B = { R.drawable.s1_g1b, R.drawable.s1_g2b,
			R.drawable.s1_g3b, R.drawable.s1_g4b, R.drawable.s1_g5b, R.drawable.s1_g6b,
			R.drawable.s1_g7b, R.drawable.s1_g8b, R.drawable.s1_g9b, R.drawable.s1_g10b,
			R.drawable.s1_g11b, R.drawable.s1_g12b, R.drawable.s1_g13b, R.drawable.s1_g14b,
			R.drawable.s1_g15b, R.drawable.s1_g16b, R.drawable.s1_g17b, R.drawable.s1_g18b,
			R.drawable.s1_g19b, R.drawable.s1_g20b, R.drawable.s1_g21b, R.drawable.s1_g22b,
			R.drawable.s1_g23b, R.drawable.s1_g24b, R.drawable.s1_g25b, R.drawable.s1_g26b,
			R.drawable.s1_g27b, R.drawable.s1_g28b, R.drawable.s1_g29b, R.drawable.s1_g30b,
			R.drawable.s1_g31b, R.drawable.s1_g32b, R.drawable.s1_g33b, R.drawable.s1_g34b,
			R.drawable.s1_g35b, R.drawable.s1_g36b, R.drawable.s1_g37b, R.drawable.s1_g38b,
			R.drawable.s1_g39b, R.drawable.s1_g40b };
	/**
	 * Same shape as the set 1 arrays: forty ids each for set 2, with the a and b arrays matching
	 * by index.
	 */
	public static final int[] SET2_IMAGES_A = { R.drawable.s2_g1a, R.drawable.s2_g2a,
			R.drawable.s2_g3a, R.drawable.s2_g4a, R.drawable.s2_g5a, R.drawable.s2_g6a,
			R.drawable.s2_g7a, R.drawable.s2_g8a, R.drawable.s2_g9a, R.drawable.s2_g10a,
			R.drawable.s2_g11a, R.drawable.s2_g12a, R.drawable.s2_g13a, R.drawable.s2_g14a,
			R.drawable.s2_g15a, R.drawable.s2_g16a, R.drawable.s2_g17a, R.drawable.s2_g18a,
			R.drawable.s2_g19a, R.drawable.s2_g20a, R.drawable.s2_g21a, R.drawable.s2_g22a,
			R.drawable.s2_g23a, R.drawable.s2_g24a, R.drawable.s2_g25a, R.drawable.s2_g26a,
			R.drawable.s2_g27a, R.drawable.s2_g28a, R.drawable.s2_g29a, R.drawable.s2_g30a,
			R.drawable.s2_g31a, R.drawable.s2_g32a, R.drawable.s2_g33a, R.drawable.s2_g34a,
			R.drawable.s2_g35a, R.drawable.s2_g36a, R.drawable.s2_g37a, R.drawable.s2_g38a,
			R.drawable.s2_g39a, R.drawable.s2_g40a };
	public static final int[] SET2_IMAGES_B = { R.drawable.s2_g1b, R.drawable.s2_g2b,
			R.drawable.s2_g3b, R.drawable.s2_g4b, R.drawable.s2_g5b, R.drawable.s2_g6b,
			R.drawable.s2_g7b, R.drawable.s2_g8b, R.drawable.s2_g9b, R.drawable.s2_g10b,
			R.drawable.s2_g11b, R.drawable.s2_g12b, R.drawable.s2_g13b, R.drawable.s2_g14b,
			R.drawable.s2_g15b, R.drawable.s2_g16b, R.drawable.s2_g17b, R.drawable.s2_g18b,
			R.drawable.s2_g19b, R.drawable.s2_g20b, R.drawable.s2_g21b, R.drawable.s2_g22b,
			R.drawable.s2_g23b, R.drawable.s2_g24b, R.drawable.s2_g25b, R.drawable.s2_g26b,
			R.drawable.s2_g27b, R.drawable.s2_g28b, R.drawable.s2_g29b, R.drawable.s2_g30b,
			R.drawable.s2_g31b, R.drawable.s2_g32b, R.drawable.s2_g33b, R.drawable.s2_g34b,
			R.drawable.s2_g35b, R.drawable.s2_g36b, R.drawable.s2_g37b, R.drawable.s2_g38b,
			R.drawable.s2_g39b, R.drawable.s2_g40b };

	/**
	 * Created in the constructor, then replaced in surfaceCreated after the first surface;
	 * surfaceDestroyed calls stopRunning on whichever one is current.
	 */
	RenderThread2 renderThread;
	private Paint textPaint;

	private double screenHeight;
	public double screenWidth;
	/**
	 * Set true only in surfaceDestroyed, just before the bitmaps are recycled; onDraw then skips
	 * every card, button and dot draw.
	 */
	private boolean destroyed;
	/**
	 * One fade value per first-page slot, stored as short so it can start below zero; onDraw draws
	 * a negative value as alpha 0 and caps growth at 255.
	 */
	private short[] cardAlphas;
	/**
	 * Stars per level, 0 to 3, filled once by computeStarCounts from the mode's scores; nothing
	 * here refreshes them while the view lives.
	 */
	private int[] starCounts;
	/**
	 * Per-level positions for locked cards; the constructor fills them with the same values as
	 * cardX and cardY, including each page's offset of page * screenWidth.
	 */
	private double[] lockedCardX, lockedCardY;
	private double[] cardX, cardY;
	Bitmap buttonBitmap, pressedButtonBitmap, pageDotBitmap,
			pageIndicatorBitmap, starBitmap, cardBackBitmap;
	private Bitmap backgroundBitmap, loadingBitmap;
	Bitmap[] unlockedBitmaps, lockedBitmaps;
	/**
	 * False on a new view; onDraw shows the loading image and onTouchEvent ignores taps until it
	 * becomes true.
	 */
	boolean loaded;
	/**
	 * Set by onTouchEvent and consumed by the next onDraw, which handles the press or the
	 * selection and then clears the flag.
	 */
	private Boolean buttonPressed = false, selectionPending = false;
	/**
	 * scrollState 0 means the static page is drawn and swipes are accepted; onTouchEvent sets it
	 * to 1. scrollDirection 1 follows a leftward swipe toward a higher page, 2 a rightward swipe
	 * toward a lower page; onDraw reads it only while scrollState is non-zero.
	 */
	public int scrollState, scrollDirection;
	/**
	 * One-based page number, kept between 1 and activity.pageCount by the swipe checks.
	 */
	public int currentPage = 1;
	/**
	 * slideOffset moves every card during a scroll; cardWidth and cardHeight size the tap boxes
	 * and center each card image.
	 */
	int slideOffset, cardWidth, cardHeight;
	/**
	 * Used only when turning a selection into a level number; layout, paging and drawing use a
	 * literal 10, so this must stay 10 to keep them in step.
	 */
	private int cardsPerPage = 10;
	private double buttonX, buttonY, iconRowX, iconRowY, pageIndicatorX,
			pageIndicatorY;
	private float touchX, touchY;
	/**
	 * upX and downX are finger x positions already shifted by activity.offsetX, with 0 meaning no
	 * value. selectedIndex is one-based, 1 to 10.
	 */
	private int upX, downX, selectedIndex;
	/**
	 * swipeThreshold is the minimum horizontal travel in pixels for a swipe; buttonSlideOffset is
	 * how far right the button is still drawn while it slides in.
	 */
	private int swipeThreshold, buttonSlideOffset;
	/**
	 * Horizontal gap in pixels between page dots, also used to step the page indicator.
	 */
	private int iconSpacing = 25;
	Sushi_Slash_Activity activity;

	/**
	 * Grid origin and cell size in pixels; the constructor builds every card position from these
	 * four values.
	 */
	private int gridLeft = 36, gridTop = 44, cellWidth = 90, cellHeight = 90;

	/**
	 * Expects activity.music to hold a player, since it is stopped and released before a new one
	 * is made, and expects the mode's progress entry to have maxCount, count and scores ready.
	 */
	public GameView3(Sushi_Slash_Activity context) {
		super(context);

		activity = context;
		screenWidth = activity.screenWidth;
		screenHeight = activity.screenHeight;

		textPaint = new Paint();

		// Every per-level array has length maxCount, so any level index from 0 to maxCount - 1 is
		// valid in all of them.
		unlockedBitmaps = new Bitmap[activity.progress[activity.mode].maxCount];
		lockedBitmaps = new Bitmap[activity.progress[activity.mode].maxCount];
		lockedCardX = new double[activity.progress[activity.mode].maxCount];
		lockedCardY = new double[activity.progress[activity.mode].maxCount];
		cardX = new double[activity.progress[activity.mode].maxCount];
		cardY = new double[activity.progress[activity.mode].maxCount];
		starCounts = new int[activity.progress[activity.mode].maxCount];

		this.setBackgroundDrawable(null);
		this.setDrawingCacheEnabled(false);
		this.setWillNotCacheDrawing(true);

		scrollState = 0;
		scrollDirection = 0;
		// count is treated as a one-based level number: count 23 gives 22 / 10 + 1 = 3, and count
		// 0 or 1 gives page 1 because Java integer division truncates toward zero.
		currentPage = (activity.progress[activity.mode].count - 1) / 10 + 1;

		Typeface typeface = Typeface.createFromAsset(activity.getResources()
				.getAssets(), "fn.ttf");
		textPaint.setTypeface(typeface);
		textPaint.setColor(0xFF631A0B);
		textPaint.setTextSize(14);
		textPaint.setFakeBoldText(true);
		textPaint.setAntiAlias(true);

		// Narrow screens need less travel: 30 pixels at 320 wide or less, 60 otherwise.
		if (screenWidth <= 320)
			swipeThreshold = 30;
		else
			swipeThreshold = 60;
		// Starts at half the screen width; onDraw shrinks it each frame so the button slides in
		// from the right.
		buttonSlideOffset = ((int) screenWidth) >> 1;
		destroyed = false;

		this.getHolder().addCallback(this);
		// surfaceCreated starts this thread once the holder reports a surface.
		renderThread = new RenderThread2(this, this.getHolder(), this);

		// The player in use is stopped and released before replacement; modes 0 and 1 each load
		// their own track, set to loop and started only when musicOn is set.
		activity.music.stop();
		activity.music.release();

		switch (activity.mode) {
			case 0:
				 activity.music =
				 MediaPlayer.create(activity, R.raw.music1);
				break;
			case 1:
				 activity.music =
				 MediaPlayer.create(activity, R.raw.music2);
				break;
		}
		 activity.music.setLooping(true);
		 if(activity.musicOn)
		 activity.music.start();

		Resources resources = activity.getResources();

		backgroundBitmap = BitmapUtil.toBitmap(resources
				.getDrawable(R.drawable.bg_x), BitmapUtil.BACKGROUND);

		loadingBitmap = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.l),
				BitmapUtil.LOADING);

		// loaded is false on a new view, so this always starts a loader given the view and its
		// resources.
		if (!loaded) {
			BitmapLoader loader = new BitmapLoader(this, resources);
			loader.start();
		}

		// Must run after starCounts is allocated above, since it writes into it.
		computeStarCounts();

		// fade-in start alpha per card; raised by 128 each frame
		cardAlphas = new short[] { -256, -128, -128, -256, -128, 0, -128,
				-256, -128, -128, -256 };

		buttonX = 195;

		// Taller screens place the button lower: y 446 above 480 pixels of height, 390 otherwise.
		if (activity.screenHeight > 480)
			buttonY = 446;
		else
			buttonY = 390;

		iconRowX = 48;
		iconRowY = 410;

		pageIndicatorX = 48;
		pageIndicatorY = 410;
		int i, page;

		// The first ten slots hold screen positions for one page; level i goes to page = i /
		// 10, shifted right by page * screenWidth. The slot index i % 10 + 10 * page always equals
		// i. Slots 0-3 form the left column at x 36 and y 44, 134, 224, 314. Slots 4-6 are at x
		// 126 and y 96, 186, 276. Slots 7-9 are at x 216 and y 52, 142, 232.
		for (i = 0; i < activity.progress[activity.mode].maxCount; i++) {
			// Example with screenWidth 320: level index 13 gives page 1 and slot 3, so x = 36 +
			// 320 = 356 and y = 44 + 3 * 90 = 314.
			page = i / 10;

			if ((i % 10 >= 0) && (i % 10 < 4)) {
				lockedCardX[i % 10 + 10 * page] = gridLeft + page
						* screenWidth;
				cardX[i % 10 + 10 * page] = gridLeft + page * screenWidth;
				lockedCardY[i % 10 + 10 * page] = gridTop + (i % 10)
						* cellHeight;
				cardY[page * 10 + (i % 10)] = gridTop + (i % 10) * cellHeight;
			} else if ((i % 10 >= 4) && (i % 10 < 7)) {
				lockedCardX[i % 10 + 10 * page] = (gridLeft + (int) cellWidth)
						+ page * screenWidth;
				cardX[i % 10 + 10 * page] = (gridLeft + (int) cellWidth) + page
						* screenWidth;
				lockedCardY[i % 10 + 10 * page] = (int) (cellHeight + 6)
						+ (i % 10 - 4) * (int) cellHeight;
				cardY[page * 10 + (i % 10)] = (int) (cellHeight + 6)
						+ (i % 10 - 4) * (int) cellHeight;
			} else if ((i % 10 >= 7) && (i % 10 <= 9)) {
				lockedCardX[i % 10 + 10 * page] = ((gridLeft + 2 * (int) cellWidth))
						+ page * screenWidth;
				cardX[i % 10 + 10 * page] = ((gridLeft + 2 * (int) cellWidth))
						+ page * screenWidth;
				lockedCardY[i % 10 + 10 * page] = gridTop + 8
						+ (i % 10 - 7) * (int) cellHeight;
				cardY[page * 10 + (i % 10)] = gridTop + 8 + (i % 10 - 7)
						* (int) cellHeight;
			}
		}
	}

	/**
	 * Maps each level's saved score to a star count: 0 for a score of exactly 0, 1 up to 7500 (a
	 * negative score included), 2 from 7501 to 9000, 3 above 9000. For example, 8200 gives 2
	 * stars.
	 */
	private void computeStarCounts() {
		int levelCount = activity.progress[activity.mode].maxCount;
		int[] scores = activity.progress[activity.mode].scores;

		for (int j = 0; j < levelCount; j++) {
			if (scores[j] == 0)
				starCounts[j] = 0;
			else if (scores[j] <= 7500)
				starCounts[j] = 1;
			else if ((scores[j] > 7500) && (scores[j] <= 9000))
				starCounts[j] = 2;
			else if (scores[j] > 9000)
				starCounts[j] = 3;
		}
	}

	/**
	 * Draws one frame: background, then either the loaded screen or the loading image, then
	 * commits any pending selection. Bitmaps are checked with isRecycled before most draws, since
	 * surfaceDestroyed can recycle them.
	 */
	@Override
	public final void onDraw(Canvas canvas) {

		// Shifts everything by activity.offsetX; onTouchEvent subtracts the same offset, so
		// touches and drawings share coordinates.
		canvas.translate(activity.offsetX, 0);
		if (!backgroundBitmap.isRecycled()) {
			canvas.drawBitmap(backgroundBitmap, 0, 0, textPaint);
			// Clips to a screen-sized rectangle in the shifted coordinates, so scrolling cards
			// outside it are not painted.
			canvas.clipRect(0, 0, activity.screenWidth, activity.screenHeight);
		}

		// Until loaded is true the button, dot and card bitmaps may be null, so all of them are
		// drawn only inside this branch.
		if (!destroyed && loaded) {
			if (buttonPressed == false) {
				if (!buttonBitmap.isRecycled()) {
					canvas.drawBitmap(buttonBitmap, ((float) buttonX)
							+ buttonSlideOffset, (float) buttonY, textPaint);
					// With screenWidth 320 the offset runs 160, 96, 32, then clamps to 0, so the
					// button settles after three frames.
					buttonSlideOffset = (int) (buttonSlideOffset - screenWidth / 5);
					if (buttonSlideOffset < 0)
						buttonSlideOffset = 0;
				}
			} else {
				if (!pressedButtonBitmap.isRecycled())
					canvas.drawBitmap(pressedButtonBitmap, ((float) buttonX),
							(float) buttonY, textPaint);
				// Shows the pressed image for a single frame: the flag goes back to false and
				// handler message 7 is sent each time this branch runs.
				buttonPressed = !buttonPressed;
				activity.handler.sendEmptyMessage(7);
			}

			// One dot per page at iconRowX + 25 * i.
			if (!pageDotBitmap.isRecycled())
				for (int i = 0; i < activity.pageCount; i++)
					canvas.drawBitmap(pageDotBitmap, (float) iconRowX + iconSpacing
							* i, (float) iconRowY, textPaint);

			if (scrollState == 0) {
				// The indicator sits over the dot of the current page; page 3 puts it at 48 + 2 *
				// 25 = 98.
				if (!pageIndicatorBitmap.isRecycled())

					canvas.drawBitmap(pageIndicatorBitmap, (float) pageIndicatorX
							+ (currentPage - 1) * iconSpacing,
							(float) pageIndicatorY, textPaint);

				// Every page reuses the first-page slots 0-9 for position, and cardNo picks the
				// level. cardNo must stay below maxCount, so every page that can be reached
				// needs ten levels.
				for (int i = 0; i < 10; i++) {
					int cardNo = (currentPage - 1) * 10 + i;

					// The shared textPaint carries this slot's fade alpha for its card back,
					// number, card image and stars.
					textPaint.setAlpha((cardAlphas[i] < 0) ? 0 : cardAlphas[i]);

					canvas.drawBitmap(cardBackBitmap, (float) cardX[i],
							(float) cardY[i], textPaint);

					canvas.drawText((cardNo + 1) + "", (float) cardX[i] + 10,
							(float) cardY[i] + 15, textPaint);

					// Level cardNo + 1 counts as unlocked while cardNo is below passLevel,
					// matching the count <= passLevel test when a selection is committed; a
					// recycled unlocked bitmap falls back to the locked image. Images are centered
					// across cardWidth with integer division and within the top three quarters of
					// cardHeight: cardWidth 80 and a 60-wide image give cardX + 10.
					if ((cardNo < activity.progress[activity.mode].passLevel)
							&& !unlockedBitmaps[cardNo].isRecycled())
						canvas.drawBitmap(unlockedBitmaps[cardNo],
								(float) cardX[i]
										+ (cardWidth - unlockedBitmaps[cardNo]
												.getWidth()) / 2,
								(float) cardY[i]
										+ (0.75f * cardHeight - unlockedBitmaps[cardNo]
												.getHeight()) / 2f, textPaint);
					else
						canvas.drawBitmap(lockedBitmaps[cardNo], (float) lockedCardX[i]
								+ (cardWidth - lockedBitmaps[cardNo]
										.getWidth()) / 2,
								(float) lockedCardY[i]
										+ (0.75f * cardHeight - lockedBitmaps[cardNo]
												.getHeight()) / 2f, textPaint);

					// Stars sit in a row at offsets 8, 27 and 46 from the card's left edge, 64
					// below its top.
					int stars = starCounts[cardNo];

					// cases fall through so that each tier also draws the lower stars
					for (int j = 0; j < stars; j++) {
						switch (stars) {
							case 3:
								canvas.drawBitmap(starBitmap, (float) (cardX[i] + 46),
										(float) cardY[i] + 64, textPaint);
							case 2:
								canvas.drawBitmap(starBitmap, (float) (cardX[i] + 27),
										(float) cardY[i] + 64, textPaint);
							case 1:
								canvas.drawBitmap(starBitmap, (float) (cardX[i] + 8),
										(float) cardY[i] + 64, textPaint);
						}
					}
					// A slot starting at -256 draws at alpha 0 for three frames while its value
					// climbs to -128, 0 and 128, then at 128, then at 255 once 256 is capped; a
					// slot starting at 0 reaches 255 on its third frame.
					cardAlphas[i] = (short) (cardAlphas[i] + 128);
					if (cardAlphas[i] > 0xFF)
						cardAlphas[i] = 0xFF;
				}
				// Restores full opacity so later draws with the same paint, including the next
				// frame's background, are not left faded.
				textPaint.setAlpha(0xFF);
			} else if (scrollDirection == 1) {
				// Scroll toward a higher page: every level is drawn shifted by -(currentPage - 2)
				// * screenWidth - slideOffset. With screenWidth 320 and currentPage 2, level 11
				// (cardX 356) lands at 356 - slideOffset and reaches its slot x of 36 at
				// slideOffset 320, while page 1 cards stand in their slots at slideOffset 0.
				final int levelCount = activity.progress[activity.mode].maxCount;

				for (int j = 0; j < levelCount; j++) {
					// An unlocked level whose bitmap is recycled gets no card back, image or
					// number, though its stars are still drawn below. Fade alphas are not applied
					// while scrolling.
					if (j < activity.progress[activity.mode].passLevel) {
						if (!unlockedBitmaps[j].isRecycled()) {
							canvas
									.drawBitmap(
											cardBackBitmap,
											(float) (cardX[j]
													- (currentPage - 2)
													* screenWidth)
													- slideOffset, (float) cardY[j],
											textPaint);

							canvas.drawBitmap(unlockedBitmaps[j],
									(float) (cardX[j]
											+ (cardWidth - unlockedBitmaps[j]
													.getWidth()) / 2
											- (currentPage - 2)
											* screenWidth) - slideOffset,
									(float) cardY[j]
											+ (0.75f * (float) cardHeight - unlockedBitmaps[j]
													.getHeight()) / 2f,
									textPaint);

							canvas
									.drawText(
											j + 1 + "",
											(float) (cardX[j]
													+ 10.0
													- (currentPage - 2)
													* screenWidth
													- slideOffset),
											(float) cardY[j] + 15, textPaint);
						}
					} else {
						canvas
								.drawBitmap(
										cardBackBitmap,
										(float) (lockedCardX[j]
												- (currentPage - 2)
												* screenWidth)
												- slideOffset, (float) lockedCardY[j],
										textPaint);

						canvas
								.drawBitmap(
										lockedBitmaps[j],
										(float) (lockedCardX[j]
												+ (cardWidth - lockedBitmaps[j]
														.getWidth()) / 2
												- (currentPage - 2)
												* screenWidth)
												- slideOffset,
										(float) lockedCardY[j]
												+ (0.75f * (float) cardHeight - lockedBitmaps[j]
														.getHeight()) / 2f,
										textPaint);

						canvas.drawText(j + 1 + "", (float) (lockedCardX[j] + 10.0
								- (currentPage - 2) * screenWidth
								- slideOffset), (float) lockedCardY[j] + 15,
								textPaint);
					}

					// Same star row as on the static page, moved by the same scroll shift.
					int stars = starCounts[j];

					for (int k = 0; k < stars; k++) {
						switch (stars) {
							case 3:
								canvas.drawBitmap(starBitmap, (float) (cardX[j]
										- (currentPage - 2) * screenWidth
										- slideOffset + 46),
										(float) cardY[j] + 64, textPaint);
							case 2:
								canvas.drawBitmap(starBitmap, (float) (cardX[j]
										- (currentPage - 2) * screenWidth
										- slideOffset + 27),
										(float) cardY[j] + 64, textPaint);
							case 1:
								canvas.drawBitmap(starBitmap, (float) (cardX[j]
										- (currentPage - 2) * screenWidth
										- slideOffset + 8),
										(float) cardY[j] + 64, textPaint);
						}
					}

				}
			} else if (scrollDirection == 2) {
				// Scroll toward a lower page: the shift is -currentPage * screenWidth +
				// slideOffset. With screenWidth 320 and currentPage 1, level 1 (cardX 36) sits at
				// 36 - 320 + slideOffset and reaches its slot at slideOffset 320, while page 2
				// cards stand in their slots at slideOffset 0.
				final int levelCount = activity.progress[activity.mode].maxCount;

				for (int j = 0; j < levelCount; j++) {
					if (j < activity.progress[activity.mode].passLevel) {
						if (!unlockedBitmaps[j].isRecycled()) {
							canvas
									.drawBitmap(cardBackBitmap, (float) (cardX[j]
											- currentPage * screenWidth)
											+ slideOffset, (float) cardY[j], textPaint);

							canvas
									.drawBitmap(
											unlockedBitmaps[j],
											(float) (cardX[j]
													+ (cardWidth - unlockedBitmaps[j]
															.getWidth()) / 2
													- currentPage
													* screenWidth)
													+ slideOffset,
											(float) cardY[j]
													+ (0.75f * cardHeight - unlockedBitmaps[j]
															.getHeight()) / 2f,
											textPaint);

							canvas.drawText(j + 1 + "", (float) (cardX[j] + 10.0
									- currentPage * screenWidth
									+ slideOffset), (float) cardY[j] + 15,
									textPaint);
						}
					} else {
						canvas.drawBitmap(cardBackBitmap, (float) (lockedCardX[j]
								- currentPage * screenWidth)
								+ slideOffset, (float) lockedCardY[j],
								textPaint);

						canvas.drawBitmap(lockedBitmaps[j], (float) (lockedCardX[j]
								+ (cardWidth - lockedBitmaps[j].getWidth()) / 2
								- currentPage * screenWidth)
								+ slideOffset, (float) lockedCardY[j]
								+ (0.75f * cardHeight - lockedBitmaps[j]
										.getHeight()) / 2f, textPaint);

						canvas.drawText(j + 1 + "", (float) (lockedCardX[j] + 10.0
								- currentPage * screenWidth
								+ slideOffset), (float) lockedCardY[j] + 15,
								textPaint);
					}

					int stars = starCounts[j];

					for (int k = 0; k < stars; k++) {
						switch (stars) {
							case 3:
								canvas
										.drawBitmap(starBitmap, (float) (cardX[j]
												- currentPage * screenWidth
												+ slideOffset + 46),
												(float) cardY[j] + 64,
												textPaint);
							case 2:
								canvas
										.drawBitmap(starBitmap, (float) (cardX[j]
												- currentPage * screenWidth
												+ slideOffset + 27),
												(float) cardY[j] + 64,
												textPaint);
							case 1:
								canvas
										.drawBitmap(starBitmap, (float) (cardX[j]
												- currentPage * screenWidth
												+ slideOffset + 8),
												(float) cardY[j] + 64,
												textPaint);
						}
					}

				}
			}
		} else
			// showLoading screen
			if (!loadingBitmap.isRecycled())
				canvas.drawBitmap(loadingBitmap, (float) ((screenWidth - loadingBitmap
						.getWidth()) / 2.0), (float) ((screenHeight - loadingBitmap
						.getHeight()) / 2.0), textPaint);
		// Checked on every call, even while loading. Tapping slot 3 (selectedIndex 4) on page 2
		// gives count = 1 * 10 + 4 = 14.
		if (selectionPending) {
			activity.progress[activity.mode].count = (currentPage - 1) * cardsPerPage
					+ selectedIndex;
			selectionPending = false;

			// count is stored even for a locked level; message 5 is sent only when count is at
			// most passLevel.
			if (activity.progress[activity.mode].count <= activity.progress[activity.mode].passLevel)
				activity.handler.sendEmptyMessage(5);
		}
	}

	/**
	 * A press records downX, and a release decides between a page swipe and a tap. Returning true
	 * keeps the rest of each gesture coming to this view.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// touchX and touchY are updated on every action, so the tap test on release uses the
		// release point.
		touchX = event.getX() - activity.offsetX;
		touchY = event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) (event.getX() - activity.offsetX);
				break;
			case MotionEvent.ACTION_UP:
				upX = (int) (event.getX() - activity.offsetX);

				// A downX of 0, from no recorded press or a press at x 0, blocks a swipe. A left
				// swipe needs a later page, a right swipe needs a page above 1, and both need
				// scrollState 0; otherwise the release falls through to the tap test.
				if (downX != 0 && (Math.abs(upX - downX) > swipeThreshold)) {
					if ((upX < downX) && (currentPage < activity.pageCount)
							&& (scrollState == 0)) {
						scrollState = 1;
						scrollDirection = 1;
						// Both are cleared and the switch is left, so a swipe never also counts as
						// a tap.
						downX = 0;
						upX = 0;
						break;
					}

					if ((upX > downX) && (currentPage > 1)
							&& (scrollState == 0)) {
						scrollState = 1;
						scrollDirection = 2;
						downX = 0;
						upX = 0;
						break;
					}
				}

				// A tap is either a press with no swipe or a movement shorter than swipeThreshold.
				// A movement of exactly swipeThreshold pixels counts as neither a swipe nor a tap.
				// The hit boxes test only slots 0-9, which fits the static page, because every
				// page reuses those positions. No tap counts until the loader has set the bitmaps.
				if (loaded && ((upX == 0)
						|| Math.abs(upX - downX) < swipeThreshold))
					if ((touchX > buttonX)
							&& (touchX < buttonX
									+ buttonBitmap.getWidth())
							&& (touchY > buttonY)
							&& (touchY < buttonY + buttonBitmap
									.getHeight())) {
						// The button is tested before the card slots, so it wins wherever they
						// overlap; onDraw shows the pressed image on its next call.
						buttonPressed = true;
						if (activity.soundOn)
							activity.playClick();
					} else if ((touchX > cardX[0]) && (touchX < cardX[0] + cardWidth)
							&& (touchY > cardY[0])
							&& (touchY < cardY[0] + cardHeight)) {
						// Hit boxes use strict inequalities, so a touch exactly on an edge misses.
						// selectedIndex is the slot plus one: slot 0 gives 1 and slot 9 gives 10.
						selectionPending = true;
						selectedIndex = 1;
						
						if (activity.soundOn)
							activity.playClick();
					} else if ((touchX > cardX[1]) && (touchX < cardX[1] + cardWidth)
							&& (touchY > cardY[1])
							&& (touchY < cardY[1] + cardHeight)) {
						selectionPending = true;
						selectedIndex = 2;
						
						if (activity.soundOn)
							activity.playClick();
					} else if ((touchX > cardX[2]) && (touchX < cardX[2] + cardWidth)
							&& (touchY > cardY[2])
							&& (touchY < cardY[2] + cardHeight)) {
						selectionPending = true;
						selectedIndex = 3;
						
						if (activity.soundOn)
							activity.playClick();
					} else if ((touchX > cardX[3]) && (touchX < cardX[3] + cardWidth)
							&& (touchY > cardY[3])
							&& (touchY < cardY[3] + cardHeight)) {
						selectionPending = true;
						selectedIndex = 4;
						
						if (activity.soundOn)
							activity.playClick();
					} else if ((touchX > cardX[4]) && (touchX < cardX[4] + cardWidth)
							&& (touchY > cardY[4])
							&& (touchY < cardY[4] + cardHeight)) {
						selectionPending = true;
						selectedIndex = 5;
						
						if (activity.soundOn)
							activity.playClick();
					} else if ((touchX > cardX[5]) && (touchX < cardX[5] + cardWidth)
							&& (touchY > cardY[5])
							&& (touchY < cardY[5] + cardHeight)) {
						selectionPending = true;
						selectedIndex = 6;
						
						if (activity.soundOn)
							activity.playClick();
					} else if ((touchX > cardX[6]) && (touchX < cardX[6] + cardWidth)
							&& (touchY > cardY[6])
							&& (touchY < cardY[6] + cardHeight)) {
						selectionPending = true;
						selectedIndex = 7;
						
						if (activity.soundOn)
							activity.playClick();
					} else if ((touchX > cardX[7]) && (touchX < cardX[7] + cardWidth)
							&& (touchY > cardY[7])
							&& (touchY < cardY[7] + cardHeight)) {
						selectionPending = true;
						selectedIndex = 8;
						
						if (activity.soundOn)
							activity.playClick();
					} else if ((touchX > cardX[8]) && (touchX < cardX[8] + cardWidth)
							&& (touchY > cardY[8])
							&& (touchY < cardY[8] + cardHeight)) {
						selectionPending = true;
						selectedIndex = 9;
						
						if (activity.soundOn)
							activity.playClick();
					} else if ((touchX > cardX[9]) && (touchX < cardX[9] + cardWidth)
							&& (touchY > cardY[9])
							&& (touchY < cardY[9] + cardHeight)) {
						selectionPending = true;
						selectedIndex = 10;
						
						if (activity.soundOn)
							activity.playClick();
					} 

				break;
		}
		return true;
	}

	/**
	 * Size and format changes are ignored; card positions stay as computed in the constructor.
	 */
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * A Java thread can be started only once. The first surface starts the thread made in the
	 * constructor, and any later surface, after surfaceDestroyed stopped the old one, gets a new
	 * RenderThread2.
	 */
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		if (renderThread.getState() == Thread.State.NEW)
			renderThread.start();
		else {
			renderThread = new RenderThread2(this, this.getHolder(), this);
			renderThread.start();
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {

		// The 250 ms sleep sits between stopping the thread and recycling bitmaps, giving the
		// render thread time to leave its current frame; an interrupted sleep is ignored.
		renderThread.stopRunning();
		try { Thread.sleep(250); }
		catch(Exception e){}

		// When the activity asks for bitmaps to be kept, or the loader has not yet set them,
		// nothing is recycled and destroyed stays false.
		if(!activity.inBackground && loaded){
			// Set before any recycle call, so a later onDraw skips the card and button draws; the
			// background and loading draws rely on their own isRecycled checks.
			destroyed = true;

			backgroundBitmap.recycle();
			buttonBitmap.recycle();
			pressedButtonBitmap.recycle();
			pageDotBitmap.recycle();
			pageIndicatorBitmap.recycle();
			starBitmap.recycle();
			loadingBitmap.recycle();

			cardBackBitmap.recycle();
			int levelCount = activity.progress[activity.mode].maxCount;
	
			// Entries are recycled and set to null one by one; a null entry is skipped, and an
			// index past either array's end stops the loop.
			for (int j = 0; j < levelCount; j++)
				try {

					if (unlockedBitmaps[j] != null) {
						unlockedBitmaps[j].recycle();
						unlockedBitmaps[j] = null;
					}

					if (lockedBitmaps[j] != null) {
						lockedBitmaps[j].recycle();
						lockedBitmaps[j] = null;
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					break;
				}

			// Asks the runtime to collect the released bitmap objects; the call is only a request.
			System.gc();
		}
	}
}
