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

  /** How far the falling prop has dropped, in px. */
  public int dropY = 0;
  
  /** Runs while the iron prop is in force. */
  public ElapsedTimer ironTimer;

  /** X-coord of target */
  public double targetX;

  /** Y-coord of target */
  public double targetY;

  /** The pos x. */
  public double posX;
  
  /** The pos y. */
  public double posY;

  /** The x where it is drawn. */
  public float drawX;
  
  /** The y where it is drawn. */
  public float drawY;

  /** The timer. */
  public double timer;

  /** The lane. */
  public int lane;
  
  double velocityX;
  
  private float lastTouchX = 0;
  
  float fallStartY = 0;
  float flightSlope;
  float iconSize;
  float width;
  float height;
  double nowNanos;
  float rotation;
  
  /** The angle. */
  public float angle;
  double fallStartNanos;
  float fallSeconds;
  private float startAngle = 0;
  float fallStartSpeed = 0;
  
  /** Whether the parked icon is still growing. */
  boolean growing;
  SushiView game;
  int glowFrame;
  public boolean done;
  Matrix matrix;
  Matrix glowMatrix;
  int glowSize;
  float maxFloatDistance = 40;
  float scale;
  float floatDistance = 1;
  Bitmap bitmap;
  Bitmap halfBitmap;
  boolean tapped;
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
    // Starts at glowFrame 0 and not done. The bitmaps stay null until loadBitmaps runs after type is
    // set.
    this.game = game;
    matrix = new Matrix();
    glowMatrix = new Matrix();
    glowFrame = 0;
    done = false;
    ironTimer = new ElapsedTimer();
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
    // glowSize comes from the first glow bitmap, not from the sushi image.
    glowSize = game.glowBitmaps[0].getWidth();
    iconSize = halfBitmap.getHeight();
    // Resets the slice state and the scale so the same instance can be loaded again.
    tapped = false;
    scale = 0.5f;
    growing = true;
  }

}
