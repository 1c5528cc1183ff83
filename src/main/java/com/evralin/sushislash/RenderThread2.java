/*
 * Runs a redraw loop for GameView3: each pass locks the surface canvas, advances any page slide,
 * lets the renderer draw, posts the canvas and sleeps. A slide changes currentPage once, on its
 * first frame, within the range 1 to pageCount. It then moves slideOffset by a tenth of the screen
 * width per frame until the slide resets.
 */
package com.evralin.sushislash;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

final class RenderThread2 extends Thread {
   private GameView3 view;
   private int frameDelay = 50;
   private boolean running = true;
   private SurfaceHolder holder;
   private GameView3 renderer;

   public RenderThread2(GameView3 view, SurfaceHolder holder,
                        GameView3 renderer) {
      this.view = view;
      this.holder = holder;
      this.renderer = renderer;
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

               if (view.scrollState == 1) {
                  // page slide in progress

                  if (view.scrollDirection == 1) {
                     // Offset 0 marks the first frame of a slide, so the page steps only once per
                     // slide. At the last or the first page the slide still plays, but the page
                     // stays the same.
                     if (view.slideOffset == 0) {
                        if (view.currentPage < renderer.activity.pageCount) {
                           view.currentPage++;
                        }
                     }

                  } else if (view.scrollDirection == 2) {

                     if (view.slideOffset == 0) {
                        if (view.currentPage > 1) {
                           view.currentPage--;
                        }
                     }
                  }

                  // Example: with screenWidth 1080, each frame adds 108, so the offset reaches
                  // 1080 on the tenth frame and the slide ends, clearing the state and the
                  // direction.
                  view.slideOffset = (int) (view.slideOffset + renderer.screenWidth / 10.0d);
                  if (view.slideOffset >= renderer.screenWidth) {
                     view.slideOffset = 0;
                     view.scrollState = 0;
                     view.scrollDirection = 0;
                  }

               }

               renderer.onDraw(canvas);
            }
         } finally {
            // do this in a finally so that if an exception is thrown
            // during the above, we don't leave the Surface in an
            // inconsistent state
            if (canvas != null) {
               holder.unlockCanvasAndPost(canvas);
            }
         }
         try {
            // Sleeps a fixed 50 ms after each frame, so one frame takes 50 ms plus the drawing
            // time.
            Thread.sleep(frameDelay);
         } catch (Exception ex) {

         }
      }
   }
}
