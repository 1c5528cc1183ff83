package com.evralin.sushislash;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * The Class DrawThread.
 */
final class DrawThread extends Thread {

  /** The game. */
  private GameView game;
  
  /** The holder. */
  private SurfaceHolder holder;
  
  /** The frame delay. */
  private int frameDelay = 80;
  
  /** The running. */
  volatile boolean running = true;
  
  /** The view. */
  private GameView view;

  /**
   * Instantiates a new draw thread.
   * 
   * @param game the game
   * @param holder the holder
   * @param view the view
   */
  public DrawThread(GameView game, SurfaceHolder holder, GameView view) {
    this.game = game;
    this.holder = holder;
    this.view = view;
  }
  
  /**
   * Stop running.
   */
  public final void stopRunning() {
    running = false;
  }
  
  /*
   * (non-Javadoc)
   * @see java.lang.Thread#run()
   */
  @Override
  public final void run() {
    
    Canvas c = null;
    while (running) {
      
      c = null;
      try {
        // The finally block posts the canvas whenever it was locked, even if drawing throws.
        c = holder.lockCanvas(null);
        synchronized (holder) {
          view.onDraw(c);
        }
      } finally {
        if (c != null) {
          holder.unlockCanvasAndPost(c);
        }
      }

      // Enable waitingForTap once the loadProgress reaches 100 and a second has passed since start
      if (view.loadProgress >= 100) {
        // Both conditions must hold. Only this line sets waitingForTap; a tap clears it.
        if (System.currentTimeMillis() - game.startTime > 1000) {
          game.waitingForTap = true;
        }
      }
      
      try {
        // The 80 ms sleep after each frame caps the rate near 12 frames per second, and lower when
        // drawing is slow.
        Thread.sleep(frameDelay);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
  }

}
