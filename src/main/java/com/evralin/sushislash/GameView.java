package com.evralin.sushislash;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Zeichnet den Hintergrund und die überlagerten Elemente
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
		// Das Callback einrichten und gewünschte Methoden überschreiben
		getHolder().addCallback(this);
		// Einen neuen DrawThread erzeugen
		loop = new DrawThread(this, getHolder(), this);

		paint = new Paint();
		dimPaint = new Paint();
		// Alpha 100 of 255 makes the overlay about 39 percent opaque, so the background stays
		// visible beneath it.
		dimPaint.setAlpha(100);
		// Hintergrund laden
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
	 * Hintergrund und Schriftzüge zeichnen
	 */
	public final void onDraw(Canvas canvas) {
		// Any exception is swallowed, so a failing frame is just skipped instead of propagating to
		// the caller.
		try {
			canvas.translate(activity.offsetX, 0.0F);
			// Aktuellen Ausschnitt im Canvas neu setzen
			canvas.clipRect(0.0F, 0.0F, activity.screenWidth, activity.screenHeight);
			// Wenn der Thread läuft...
			if (loop.running) {
				// Hintergrund zeichnen, falls er noch nicht freigegeben wurde
				if (background.isRecycled() == false) {
					canvas.drawBitmap(background, 0.0F, 0.0F, paint);
				}
				// Halbtransparente Fläche darüber legen
				canvas.drawRect(0.0F, 0.0F, (float) screenWidth, (float) screenHeight, dimPaint);
			}

			// Solange waitingForTap nicht gesetzt ist...
			if (!waitingForTap && loop.running) {
				// ... zeichnen wir den ersten Schriftzug mittig über den Hintergrund
				if (!loadingBitmap.isRecycled()) {
					// getWidth() / 2 is integer division done before the double subtraction: a 480
					// wide screen and a 201 wide bitmap give x = 140.
					canvas.drawBitmap(loadingBitmap, (float) (screenWidth / 2 - loadingBitmap.getWidth() / 2), (float) imageY,
							paint);
				}

				// ... sonst den zweiten Schriftzug
			} else
				if ((waitingForTap == true) && (loop.running)) {
					if (!readyBitmap.isRecycled()) {
						canvas.drawBitmap(readyBitmap, (float) (screenWidth / 2 - readyBitmap.getWidth() / 2), (float) imageY,
								paint);
					}
				}
		} catch (Exception e) {
		}
	}

	public final boolean onTouchEvent(MotionEvent event) {
		// Finger wurde angehoben
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Message 6 is sent once per wait for a tap. Clearing waitingForTap makes onDraw show the
			// first image again.
			if (waitingForTap == true) {
				// Nachricht 6 an den Handler der Activity senden
				activity.handler.sendEmptyMessage(6);
				waitingForTap = false;
			}
		}
		return true;
	}

	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Wenn die Oberfläche erzeugt wird
	 */
	public final void surfaceCreated(SurfaceHolder holder) {
		// Wenn der Thread noch nicht gestartet wurde
		if (loop.getState() == Thread.State.NEW) {
			// ... starten wir ihn
			loop.start();
		} else {
			// ... sonst erzeugen und starten wir einen neuen Thread
			loop = new DrawThread(this, getHolder(), this);
			// A Thread can be started only once, so a re-created surface needs the new DrawThread
			// made just above.
			loop.start();
		}
	}

	/**
	 *  Wenn die Oberfläche zerstört wird
	 */
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// Thread stoppen
		loop.stopRunning();
		try {
			// Gives the draw thread time to leave its loop before the bitmaps below are recycled.
			Thread.sleep(250L);
		} catch (Exception e) {
		}
		// Bilder freigeben, sofern activity.inBackground nicht gesetzt ist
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
