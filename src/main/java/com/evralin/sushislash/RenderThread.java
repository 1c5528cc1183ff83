/*
 * Runs a drawing loop for GameView2. Each pass locks the surface canvas, calls onDraw while
 * holding the holder's lock, posts the canvas, then sleeps. The loop continues until requestStop
 * clears running.
 */
package com.evralin.sushislash;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

final class RenderThread extends Thread {
	private GameView2 drawer;
	private SurfaceHolder holder;
	private boolean running = true;
	private GameView2 drawerRef;
	private int frameDelay = 50;

	public RenderThread(GameView2 drawer, SurfaceHolder holder, GameView2 drawerRef) {
		super();
		this.drawer = drawer;
		this.holder = holder;
		this.drawerRef = drawerRef;

	}

	public final void requestStop() {
		running = false;
	}

	/**
	 * Draws at fixed intervals until requestStop() is called.
	 */
	public final void run() {
		while (running) {
			Canvas c = null;
			try {
				c = this.holder.lockCanvas(null);
				synchronized (this.holder) {
					this.drawerRef.onDraw(c);
				}
			} finally {
				// The canvas is posted only when the lock succeeded, even if onDraw throws.
				if (c != null) {
					this.holder.unlockCanvasAndPost(c);
				}
			}
			try {
				// A delay of 50 ms limits drawing to about 20 frames per second.
				Thread.sleep(this.frameDelay);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
