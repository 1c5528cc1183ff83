package com.evralin.sushislash;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * The Class Sushi.
 */
public final class Sushi {

  /** Sushi type */
  public int type;

  /** The state. */
  public int state = 0;

  /** The active flag. */
  public boolean active = true;

  /** The hits. */
  public int hits = 0;
  
  /** The trail. */
  public ElapsedTimer trail;

  /** X-coord of target */
  public double targetX;

  /** Y-coord of target */
  public double targetY;

  /** The pos x. */
  public double posX;
  
  /** The pos y. */
  public double posY;

  /** The speed x. */
  public float speedX;
  
  /** The speed y. */
  public float speedY;

  /** The timer. */
  public double timer;

  /** The lane. */
  public int lane;
  
  double velocityX;
  
  private float lastTouchX = 0;
  
  float lastTouchY = 0;
  float pivotX;
  float bottomHeight;
  float width;
  float height;
  double lastX;
  float rotation;
  
  /** The angle. */
  public float angle;
  double gravity;
  float spin;
  private float startAngle = 0;
  float endAngle = 0;
  
  /** The ready. */
  boolean ready;
  SushiView game;
  int index;
  public boolean done;
  Matrix matrix;
  Matrix tempMatrix;
  int bitmapWidth;
  float radius = 40;
  float scale;
  float alpha = 1;
  Bitmap bitmap;
  Bitmap halfBitmap;
  boolean sliced;
  double offsetX;
  double offsetY;
  /** Phase and scale of the pop after a tap, and the scale of the parked icon. */
  float popPhase = 0;
  float popScale;
  float iconScale;

  /**
   * Instantiates a new sushi.
   * 
   * @param game
   *          the game
   */
  public Sushi(SushiView game) {
    // Starts at index 0 and not done. The bitmaps stay null until loadBitmaps runs after type is
    // set.
    this.game = game;
    matrix = new Matrix();
    tempMatrix = new Matrix();
    index = 0;
    done = false;
    trail = new ElapsedTimer();
  }

  /**
   * Load bitmaps.
   */
  public final void loadBitmaps() {
    // type must be 1 to 4. Any other value leaves bitmap unchanged, which is null on a fresh
    // instance, so getWidth below would fail.
    switch (type) {
    case 1:
      bitmap = game.ptBitmap;
      halfBitmap = game.pt01Bitmap;
      break;
    case 2:
      bitmap = game.hyBitmap;
      halfBitmap = game.hy01Bitmap;
      break;
    case 3:
      bitmap = game.sdBitmap;
      halfBitmap = game.sd01Bitmap;
      break;
    case 4:
      bitmap = game.ysBitmap;
      halfBitmap = game.ys01Bitmap;
      break;
    }

    width = bitmap.getWidth();
    height = bitmap.getHeight();
    // bitmapWidth comes from the first glow bitmap, not from the sushi image.
    bitmapWidth = game.glowBitmaps[0].getWidth();
    bottomHeight = halfBitmap.getHeight();
    // Resets the slice state and the scale so the same instance can be loaded again.
    sliced = false;
    scale = 0.5f;
    ready = true;
  }

}
