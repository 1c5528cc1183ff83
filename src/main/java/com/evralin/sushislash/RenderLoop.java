/*
 * Drives a SushiView at a fixed frame period. Each pass draws one frame under the holder's lock,
 * advances the view's timed states, then sleeps for what is left of frameDelay. The loop ends once
 * stopRunning clears running.
 */
package com.evralin.sushislash;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

final class RenderLoop extends Thread {
	private int counter = 0;

	int frameDelay = 40; // 25 frames per second
	private boolean running = true;
	private SurfaceHolder holder;
	private SushiView game;
	private SushiView view;

	public RenderLoop(final SushiView view, final SurfaceHolder holder,
			final SushiView game) {
		super();
		this.view = view;
		this.holder = holder;
		this.game = game;
	}

	public final void stopRunning() {
		running = false;
	}

	@Override
	public final void run() {
		while (running) {
			long start = System.currentTimeMillis();
			Canvas canvas = null;
			try {
				canvas = holder.lockCanvas(null);
				synchronized (holder) {
					game.onDraw(canvas);
				}
			} catch (RuntimeException re) {
				re.printStackTrace();
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
			// startTime is stamped on the first frame in which this view is current.
			if (view.activity.currentView == view.activity.sushiView
					&& !view.startTimeSet) {
				view.startTime = System.currentTimeMillis();
				view.startTimeSet = true;
			}
			// The split completes once neither splash animation is running.
			if (view.exploding) {
				view.advanceSplash(0);
				view.advanceSplash(1);
				if (view.splashes[0].state != 1 && view.splashes[1].state != 1) {
					view.onSplitDone();
				}
			}

			// State 3 lasts 31 frames, about 1.24 seconds at 40 ms a frame, before it becomes
			// state 4.
			if (game.gameState == 3) {
				game.blinkCounter++;
				if (game.blinkCounter > 30) {
					game.blinkCounter = 0;
					game.gameState = 4;
				}
			}

			if (game.gameState == 5) {
				view.completeTicks++;
			}
			// In state 7, moves counts frames. Sound 7 plays on the third frame if sound is on,
			// and after the sixth the counter is cleared and the state returns to 1.
			if (game.gameState == 7) {
				game.moves++;
				if (game.moves == 3 && view.activity.soundOn) {
					view.playSound(7);
				}
				if (game.moves > 5) {
					game.moves = 0;
					game.gameState = 1;
				}
			}

			long elapsed = System.currentTimeMillis() - start;
			// Only the remainder is slept: a 15 ms frame sleeps 25 ms, and a frame of 40 ms or
			// more does not sleep.
			if (elapsed < frameDelay) {
				try {
					Thread.sleep(frameDelay - elapsed);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
