/*
 * Redraws a MenuView at most twenty times a second until stopRunning is called. Each pass locks
 * the surface canvas, draws under the holder's lock, posts the canvas and then sleeps 50 ms.
 */
package com.evralin.sushislash;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

final class GameThread extends Thread{
	private int frameDelay = 50;

	private volatile boolean running = true;
	private SurfaceHolder holder;
	private MenuView view;
	private MenuView menu;
	
	public GameThread(final MenuView view, final SurfaceHolder holder, MenuView menu) {
		super();
		this.view = view;
		this.holder = holder; 	
		this.menu = menu;
	}	
	
	public final void stopRunning() {
		running = false;
	}
	
	@Override
	public final void run() {
		while (running) {
			Canvas canvas = null;
			try {
				canvas = holder.lockCanvas(null);
				synchronized (holder) {
					view.onDraw(canvas);
				}
			} catch (RuntimeException re) {
				re.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Posting in finally releases the surface even when the draw throws. A null canvas
				// was never locked, so there is nothing to post.
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
			
			try {
				Thread.sleep(frameDelay);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
