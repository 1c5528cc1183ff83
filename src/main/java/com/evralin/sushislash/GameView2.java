/*
 * Draws and drives the menu on a SurfaceView in two states: 0, a title screen that fades in and
 * then slides its buttons in from the right, and 1, a section screen of four boxes with wobbling
 * foreground layers and falling sprites. A RenderThread is built in the constructor, started in
 * surfaceCreated and stopped in surfaceDestroyed, and each onDraw call advances every animation by
 * one step. Touches only set flags or counters, and the next onDraw acts on them, so a pressed
 * button image shows for one frame before the state changes or a message goes to the activity
 * handler. The activity supplies screen size, horizontal offset, sound settings, the music player
 * and the chosen mode.
 */
package com.evralin.sushislash;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Menu view: the title screen with its buttons (state 0) and the section
 * selection screen with its boxes (state 1).
 */

public final class GameView2 extends SurfaceView implements SurfaceHolder.Callback {
	Sushi_Slash_Activity activity;
	private RenderThread renderThread;

	/**
	 * Both onDraw and onTouchEvent switch on this value; startPlaying(true) and the play button
	 * move it to 1, and the back button moves it to 0.
	 */
	int state;
	/**
	 * Title paint alpha, raised by 50 per frame and capped: frames draw at 0, 50, 100, 150, 200
	 * and 250, and during that sixth frame it becomes 300, is clamped to 255, and the buttons
	 * start sliding.
	 */
	private int fadeAlpha;
	private Paint paint;

	/**
	 * Pairs of (x, y) per section: x is the box centre and y its bottom edge, read at s << 1 and 1
	 * + (s << 1), so section 2 is at (210, 300).
	 */
	private static int[] sectionPositions = new int[] { 110, 100, 110, 200, 210, 300, 210, 400 };
	/**
	 * Per-section slice countdown: a tap sets 3, and each frame draws the sliced box and
	 * decrements it, so message 3 is sent on the third frame, when it reads 1, and the box returns
	 * to normal on the fourth.
	 */
	private byte[] sectionAnimation = new byte[4];

	private Bitmap background;
	private Bitmap backgroundSecond;
	private Bitmap backgroundFront1;
	private Bitmap backgroundFront2;

	
	private float moreButtonX;
	private float moreButtonY;
	private Boolean playPressed;
	private Boolean optionsPressed;
	private Bitmap playButton;
	private Bitmap optionsButton;
	private float playButtonX;
	private float playButtonY;
	private float optionsButtonX;
	private float optionsButtonY;

	private Bitmap playButtonPressed;
	private Bitmap optionsButtonPressed;

	private Bitmap boxClosed;
	private Bitmap boxOpen;
	private Bitmap boxSliced;

	private Bitmap backButton;
	private Bitmap backButtonPressed;
	private Bitmap moreButton;

	private Bitmap sushiPiece1;
	private Bitmap sushiPiece2;
	private Bitmap sushiPiece3;
	private Bitmap sushiPiece4;

	private short[] sushiPieceAlpha;
	private short[] sushiFadeInAlpha;
	private int backSlide;

	private float backButtonX;
	private float backButtonY;
	private boolean backPressed;

	/**
	 * Per-frame pixel offsets for the wobble of the lower foreground layer; 31 entries, indexed by
	 * front2Frame.
	 */
	private static byte[] front2YShifts = {
		0, 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
		-1, -1, -1, -1, -1, -1, -1, 0, 0, 0
	};
	private static byte[] front2XShifts = {
		0, 0, 0, -1, -1, -1, -2, -2, -2, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3,
		-3, -2, -2, -2, -1, -1, -1, 0, 0, 0
	};

	/**
	 * Offsets for the upper foreground layer; 28 entries, indexed by front1Frame.
	 */
	private static byte[] front1XShifts = {
		0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 3, 3, 4, 5, 4, 3, 3, 3, 2, 2, 2, 2, 1, 1, 1, 1, 0, 0
	};
	private static byte[] front1YShifts = {
		0, 0, 0, 1, 1, 1, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2, 1, 1, 1, 1, 0, 0
	};

	Bitmap floatOne;
	Bitmap floatTwo;

	private int front1Frame;
	private int front2Frame;

	/**
	 * Type 1 sections are drawn with the open box and respond to taps; type 0 sections are drawn
	 * closed and ignore them.
	 */
	private static byte[] sectionTypes = {
		1, 1, 0, 0
	};

	/**
	 * Extra x offsets of the title buttons, starting at half and full screen width and shrinking
	 * by width / 5 per frame: with width 320, play goes 160, 96, 32, then 0, and options reaches 0
	 * after five steps.
	 */
	private int playSlide;
	private int optionsSlide;

	/**
	 * Slots 0 to 2 are drawn behind the boxes and slots 3 and 4 in front of them.
	 */
	private FallingSprite[] floats = new FallingSprite[5];

	public GameView2(Sushi_Slash_Activity activity) {
		super(activity);
		this.activity = activity;

		backButtonX = 195;

		// Screens taller than 480 px use the lower button layout.
		if (activity.screenHeight > 480) {
			playButtonX = 132;
			playButtonY = 410;
			optionsButtonX = 150;
			optionsButtonY = 453;

			backButtonY = 458;

			moreButtonX = 20;
			moreButtonY = 480;

		} else {
			playButtonX = 165;
			playButtonY = 365;
			optionsButtonX = 175;
			optionsButtonY = 407;

			backButtonY = 410;

			moreButtonX = 20;
			moreButtonY = 430;
		}

		playPressed = false;
		optionsPressed = false;

		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		// Created here but started in surfaceCreated, once there is a surface to draw on.
		renderThread = new RenderThread(this, holder, this);


		Resources resources = activity.getResources();

		background = BitmapFactory.decodeResource(resources, R.drawable.bg);

		backgroundSecond = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.bg_bx), BitmapUtil.MENU_CONFIG);

		backgroundFront1 = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.bg_f1), BitmapUtil.MENU_CONFIG);
		backgroundFront2 = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.bg_f2), BitmapUtil.MENU_CONFIG);

		playButton = BitmapFactory.decodeResource(resources, R.drawable.play);
		optionsButton = BitmapFactory.decodeResource(resources, R.drawable.op);

		playButtonPressed = BitmapFactory.decodeResource(resources, R.drawable.play02);
		optionsButtonPressed = BitmapFactory.decodeResource(resources, R.drawable.op02);

		backButton = BitmapFactory.decodeResource(resources, R.drawable.bc);
		backButtonPressed = BitmapFactory.decodeResource(resources, R.drawable.bc02);

		boxClosed = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.box01), BitmapUtil.MENU_CONFIG);
		boxOpen = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.box02), BitmapUtil.MENU_CONFIG);

		boxSliced = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.box03), BitmapUtil.MENU_CONFIG);

		sushiPiece1 = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.f1), BitmapUtil.MENU_CONFIG);
		sushiPiece2 = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.f2), BitmapUtil.MENU_CONFIG);
		sushiPiece3 = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.f3), BitmapUtil.MENU_CONFIG);
		sushiPiece4 = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.f4), BitmapUtil.MENU_CONFIG);

		floatOne = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.flo1), BitmapUtil.MENU_CONFIG);
		floatTwo = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.flo2), BitmapUtil.MENU_CONFIG);

		moreButton = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.more), BitmapUtil.MENU_CONFIG);

		paint = new Paint();

		playSlide = (int) activity.screenWidth >> 1;
		optionsSlide = playSlide << 1;

		resetLayout();

		// The previous player is stopped and released before a new one replaces it, so only one
		// track plays.
		if (activity.music != null) {
			activity.music.stop();
			activity.music.release();
		}
		activity.music = MediaPlayer.create(activity, R.raw.music1);
		activity.music.setLooping(true);
		if (activity.musicOn) {
			activity.music.start();
		}
	}

	// Resets the fade-in of the sushi pieces and the slide-in of the back button.
	private void resetLayout() {
		// Negative starts hold each box at alpha 0 for some frames: -256 gives 0, 0, 0, 128, 255
		// and -128 gives 0, 0, 128, 255, so the outer boxes appear one frame after the inner ones.
		sushiFadeInAlpha = new short[] {
				-256, -128, -128, -256
		};
		sushiPieceAlpha = new short[] {
				20, 10, 10, 20
		};
		backSlide = (int) activity.screenWidth >> 1;
	}

	/**
	 * A false flag leaves the state unchanged.
	 */
	public final void startPlaying(boolean flag) {
		if (flag) {
			state = 1;
		}
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// The touch handler subtracts the same offsetX, so hit tests match what is drawn.
		canvas.translate(activity.offsetX, 0);
		canvas.clipRect(0, 0, activity.screenWidth, activity.screenHeight);
		switch (state) {
		case 0:
			// Set before the increment, so the first frame draws at alpha 0.
			paint.setAlpha(fadeAlpha);
			fadeAlpha += 50;
			if (fadeAlpha > 255) {
				fadeAlpha = 255;
			}
			// Bitmaps may have been recycled in surfaceDestroyed, and drawing a recycled bitmap
			// throws, so each draw checks first.
			if (!background.isRecycled()) {
				canvas.drawBitmap(background, 0, 0, paint);
				canvas.drawBitmap(moreButton, moreButtonX, moreButtonY, paint);
			}

			// once faded in, the buttons slide in from the right
			if (fadeAlpha == 255) {
				playSlide -= activity.screenWidth / 5;
				optionsSlide -= activity.screenWidth / 5;
				if (playSlide < 0) {
					playSlide = 0;
				}
				if (optionsSlide < 0) {
					optionsSlide = 0;
				}
			}

			if (!playPressed) {
				if (!playButton.isRecycled()) {
					canvas.drawBitmap(playButton, playButtonX + playSlide, playButtonY, paint);
				}
			} else {
				if (!playButtonPressed.isRecycled()) {
					canvas.drawBitmap(playButtonPressed, playButtonX + playSlide, playButtonY, paint);
				}
				// The pressed image has now been shown once; clearing the flag and resetting the
				// layout make the section screen fade in from the start.
				playPressed = !playPressed;
				state = 1;
				resetLayout();
			}
			if (!optionsPressed) {
				if (!optionsButton.isRecycled()) {
					canvas.drawBitmap(optionsButton, optionsButtonX + optionsSlide, optionsButtonY, paint);
				}
				break;
			}
			if (!optionsButtonPressed.isRecycled()) {
				canvas.drawBitmap(optionsButtonPressed, optionsButtonX + optionsSlide, optionsButtonY, paint);
			}
			// Options keeps state 0 and only posts message 1 to the activity handler.
			optionsPressed = !optionsPressed;
			activity.handler.sendEmptyMessage(1);
			break;
		case 1:
			// boxes and background here
			canvas.drawBitmap(backgroundSecond, 0, 0, paint);

			// Both counters advance once per frame. front1Frame wraps at its 28 entries and
			// front2Frame at its 31.
			front1Frame += 1;
			if (front1Frame == front1XShifts.length) {
				front1Frame = 0;
			}
			front2Frame += 1;
			if (front2Frame == front2XShifts.length) {
				front2Frame = 0;
			}
			// for the front
			canvas.drawBitmap(backgroundFront1, activity.screenWidth - backgroundFront1.getWidth() + front1XShifts[front1Frame],
					front1YShifts[front1Frame], paint);

			canvas.drawBitmap(backgroundFront2, front2XShifts[front2Frame],
					activity.screenHeight - backgroundFront2.getHeight()
					+ front2YShifts[front2Frame], paint);
			int s;

			// A finished or still empty slot gets a new random sprite before drawing, so the slots
			// never run dry.
			for (s = 0; s < floats.length - 2; s++) {
				if (floats[s] == null || floats[s].finished) {
					floats[s] = new FallingSprite(this);
				}
				floats[s].draw(canvas);
			}

			int spriteX = 0;
			int spriteY = 0;
			for (s = 0; s < sectionTypes.length; s++) {
				// fade in the animation for each section
				paint.setAlpha(sushiFadeInAlpha[s] >= 0 ? (int) sushiFadeInAlpha[s] : 0);
				sushiFadeInAlpha[s] += 0x80;
				if (sushiFadeInAlpha[s] > 0xFF) {
					sushiFadeInAlpha[s] = 0xFF;
				}
				// Vertical offset of the sushi piece: 16 px down inside an idle box, none over a
				// sliced box.
				int i = 0;
				// in here we draw the boxes
				if (sectionAnimation[s] == 0) {
					if (sectionTypes[s] == 0) {
						// Centres the box on x and puts its bottom on y; a 60 by 50 box for
						// section 2 would be drawn at (180, 250).
						spriteX = sectionPositions[s << 1] - boxClosed.getWidth() / 2;
						spriteY = sectionPositions[1 + (s << 1)] - boxClosed.getHeight();
						canvas.drawBitmap(boxClosed, spriteX, spriteY, paint);
					} else if (sectionTypes[s] == 1) {
						spriteX = sectionPositions[s << 1] - boxOpen.getWidth() / 2;
						spriteY = sectionPositions[1 + (s << 1)] - boxOpen.getHeight();
						canvas.drawBitmap(boxOpen, spriteX, spriteY, paint);
					}
					
					i = 16;
				} else { // slice the box
					spriteX = sectionPositions[s << 1] - boxSliced.getWidth() / 2;
					spriteY = sectionPositions[1 + (s << 1)] - boxSliced.getHeight();
					canvas.drawBitmap(boxSliced, spriteX, spriteY, paint);

  				// The message and mode fire once, on the countdown's last step.
  				if (sectionAnimation[s] == 1)
  				{
  					activity.handler.sendEmptyMessage(3);

  					activity.mode = s;
  				}

					sectionAnimation[s] -= 1;
				}
				switch (s) {
				case 0:
					canvas.drawBitmap(sushiPiece1, spriteX + 40, i + spriteY,
							paint);
					break;

				case 1:
					canvas.drawBitmap(sushiPiece2, spriteX + 40, i + spriteY,
							paint);
					break;

				case 2:
					canvas.drawBitmap(sushiPiece3, spriteX + 40, i + spriteY,
							paint);
					break;

				case 3:
					canvas.drawBitmap(sushiPiece4, spriteX + 40, i + spriteY,
							paint);
					break;
				}


			}

			// Full alpha again for the front sprites and the back button, whatever the last
			// section left in the paint.
			paint.setAlpha(255);

			// float
			for (s = floats.length - 2; s < floats.length; s++) {
				if (floats[s] == null || floats[s].finished) {
					floats[s] = new FallingSprite(this);
				}
				floats[s].draw(canvas);
			}

			// Slides the back button in by width / 5 per frame, like the title buttons.
			backSlide -= activity.screenWidth / 5;
			if (backSlide < 0) {
				backSlide = 0;
			}

			if (!backPressed) {
				if (!backButton.isRecycled()) {
					canvas.drawBitmap(backButton,
							backButtonX + backSlide, backButtonY, paint);
				}
				break;
			}
			if (!backButtonPressed.isRecycled()) {
				canvas.drawBitmap(backButtonPressed,
						backButtonX + backSlide, backButtonY, paint);
			}
			// Returns to the title at full alpha with the buttons set back off screen, so they
			// slide in again without the fade.
			backPressed = false;
			// we set the fadeAlpha to avoid the main menu fading in from black;
			fadeAlpha = 255;
			// we reset the menu values animation as well
			playSlide = (int) activity.screenWidth >> 1;
			optionsSlide = 2 * playSlide;
			state = 0;
			break;
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Only releases count as clicks.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Undoes the canvas translation from onDraw; hit tests use the buttons' home
			// positions, ignoring any slide offset, and strict comparisons, so edge pixels miss.
			float touchX = event.getX() - activity.offsetX;
			float touchY = event.getY();
			switch (state) { // the state machine
			case 0:
				if (touchX > playButtonX
						&& touchX < playButtonX + playButton.getWidth()
						&& touchY > playButtonY
						&& touchY < playButtonY + playButton.getHeight()) {
					playPressed = true;
					if (activity.soundOn) {
						activity.playClick();
					}
				} else if (touchX > optionsButtonX
						&& touchX < optionsButtonX + optionsButton.getWidth()
						&& touchY > optionsButtonY
						&& touchY < optionsButtonY + optionsButton.getHeight()) {
					optionsPressed = true;
					if (activity.soundOn) {
						activity.playClick();
					}
				} else if (touchX > moreButtonX
						&& touchX < moreButtonX + moreButton.getWidth()
						&& touchY > moreButtonY
						&& touchY < moreButtonY + moreButton.getHeight()) {
					Intent intent = new Intent();
					intent.setClass(activity, More.class);
					activity.startActivity(intent);
					break;
				}
				break;
			case 1:
				// A back hit with sound on ends the handling here; with sound off the section scan
				// below still runs.
				if (touchX > backButtonX && touchX < backButtonX + backButton.getWidth()
						&& touchY > backButtonY
						&& touchY < backButtonY + backButton.getHeight()) {
					backPressed = true;
					if (activity.soundOn) {
						activity.playClick();
						break;
					}
				}
				// Every box is tested with the closed box's size, and only type 1 sections
				// respond; the first hit ends the scan.
				for (int sectionIndex = 0; sectionIndex < sectionPositions.length / 2; sectionIndex++) {
					int sectPosX = sectionPositions[sectionIndex << 1] - boxClosed.getWidth() / 2;
					int sectPosY = sectionPositions[1 + (sectionIndex << 1)] - boxClosed.getHeight();
					if (touchX > sectPosX && touchX < sectPosX + boxClosed.getWidth()
							&& touchY > sectPosY && touchY < sectPosY + boxClosed.getHeight()
							&& sectionTypes[sectionIndex] == 1) {
						sectionAnimation[sectionIndex] = 3;
						activity.mode = sectionIndex;
						// Ten levels to a page, e.g. 40 levels give 4 pages.
						activity.pageCount = activity.progress[activity.mode].maxCount / 10;
					      if (activity.soundOn) {
					        activity.playClick();
					      }
						break;
					}
				}
				break;
			}
		}
		// Returning true for every event, including ACTION_DOWN, keeps the view receiving the
		// later ACTION_UP.
		return true;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
	}

	@Override
	public final void surfaceCreated(SurfaceHolder surfaceholder) {
		// A Thread can be started only once, so after a stop a fresh RenderThread replaces the
		// finished one.
		if (renderThread.getState() == Thread.State.NEW) {
			renderThread.start();
			return;
		} else {
			renderThread = new RenderThread(this, getHolder(), this);
			renderThread.start();
			return;
		}
	}

	// Stops the render thread and, unless the activity keeps them, frees the bitmaps.
	@Override
	public final void surfaceDestroyed(SurfaceHolder surfaceholder) {
		renderThread.requestStop();
		try {
			// Gives the render thread time to finish its current frame before the bitmaps are
			// recycled; an interruption just ends the wait early.
			Thread.sleep(400L);
		} catch (InterruptedException interruptedexception) {
		}
		// While the activity is in the background the bitmaps are kept for reuse.
		if (!activity.inBackground) {
			background.recycle();
			playButton.recycle();
			optionsButton.recycle();
			playButtonPressed.recycle();
			optionsButtonPressed.recycle();
			boxClosed.recycle();
			boxOpen.recycle();
			boxSliced.recycle();
			backButton.recycle();
			backButtonPressed.recycle();
			backgroundSecond.recycle();
			backgroundFront1.recycle();
			backgroundFront2.recycle();
			sushiPiece1.recycle();
			sushiPiece2.recycle();
			sushiPiece3.recycle();
			sushiPiece4.recycle();
			floatOne.recycle();
			floatTwo.recycle();
			moreButton.recycle();
			System.gc();
		}
	}
}
