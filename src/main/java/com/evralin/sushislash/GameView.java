package com.evralin.sushislash;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Loading screen: draws the background and the images laid over it.
 */
public final class GameView extends SurfaceView implements SurfaceHolder.Callback {
	private Sushi_Slash_Activity activity;
	private Paint paint;
	private Paint dimPaint;
	private Bitmap background;
	private Bitmap loadingBitmap;
	private Bitmap readyBitmap;
	private DrawThread loop;
	private double screenWidth;
	private double screenHeight;
	public boolean waitingForTap;
	int loadProgress = 0;
	private double imageY = 200;
	long startTime;

	public GameView(Sushi_Slash_Activity activity) {
		super(activity);
		this.activity = activity;
		// Take the surface callbacks
		getHolder().addCallback(this);
		// Make a new DrawThread
		loop = new DrawThread(this, getHolder(), this);

		paint = new Paint();
		dimPaint = new Paint();
		// Alpha 100 of 255 makes the overlay about 39 percent opaque, so the background stays
		// visible beneath it.
		dimPaint.setAlpha(100);
		// Load the background
		background = BitmapFactory.decodeResource(getResources(), R.drawable.bg_x);
		loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.l);
		readyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.t);

		waitingForTap = false;
		screenWidth = activity.screenWidth;
		screenHeight = activity.screenHeight;
		startTime = System.currentTimeMillis();
		// Screens up to 320 pixels wide use a fixed y of 200. Wider ones scale it, so an
		// activity.scaleY of 1.5 gives 300.
		if (activity.screenWidth <= 320.0F) {
			imageY = 200;
		} else {
			imageY = activity.scaleY * 200.0;
		}
	}

	/**
	 * Draws the background and the lettering.
	 */
	public final void onDraw(Canvas canvas) {
		// Any exception is swallowed, so a failing frame is just skipped instead of propagating to
		// the caller.
		try {
			canvas.translate(activity.offsetX, 0.0F);
			// Set the canvas clip anew
			canvas.clipRect(0.0F, 0.0F, activity.screenWidth, activity.screenHeight);
			// While the thread runs...
			if (loop.running) {
				// draw the background unless it has been freed
				if (!background.isRecycled()) {
					canvas.drawBitmap(background, 0.0F, 0.0F, paint);
				}
				// lay a half-transparent area over it
				canvas.drawRect(0.0F, 0.0F, (float) screenWidth, (float) screenHeight, dimPaint);
			}

			// Until waitingForTap is set...
			if (!waitingForTap && loop.running) {
				// ... draw the first lettering centred over the background
				if (!loadingBitmap.isRecycled()) {
					// getWidth() / 2 is integer division done before the double subtraction: a 480
					// wide screen and a 201 wide bitmap give x = 140.
					canvas.drawBitmap(loadingBitmap, (float) (screenWidth / 2 - loadingBitmap.getWidth() / 2), (float) imageY,
							paint);
				}

				// ... else the second lettering
			} else
				if (waitingForTap && loop.running) {
					if (!readyBitmap.isRecycled()) {
						canvas.drawBitmap(readyBitmap, (float) (screenWidth / 2 - readyBitmap.getWidth() / 2), (float) imageY,
								paint);
					}
				}
		} catch (Exception e) {
		}
	}

	public final boolean onTouchEvent(MotionEvent event) {
		// The finger was lifted
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Message 6 is sent once per wait for a tap. Clearing waitingForTap makes onDraw show the
			// first image again.
			if (waitingForTap) {
				// Send message 6 to the activity's handler
				activity.handler.sendEmptyMessage(6);
				waitingForTap = false;
			}
		}
		return true;
	}

	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * When the surface is created
	 */
	public final void surfaceCreated(SurfaceHolder holder) {
		// If the thread has not been started yet
		if (loop.getState() == Thread.State.NEW) {
			// ... start it
			loop.start();
		} else {
			// ... else make and start a new thread
			loop = new DrawThread(this, getHolder(), this);
			// A Thread can be started only once, so a re-created surface needs the new DrawThread
			// made just above.
			loop.start();
		}
	}

	/**
	 *  When the surface is destroyed
	 */
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// Stop the thread
		loop.stopRunning();
		try {
			// Gives the draw thread time to leave its loop before the bitmaps below are recycled.
			Thread.sleep(250L);
		} catch (Exception e) {
		}
		// Free the images unless activity.inBackground is set
		if (!activity.inBackground) {
			// Recycled bitmaps are not reloaded here. Afterwards onDraw skips them and draws only
			// the dim overlay.
			background.recycle();
			loadingBitmap.recycle();
			readyBitmap.recycle();
			System.gc();
		}
	}
}
