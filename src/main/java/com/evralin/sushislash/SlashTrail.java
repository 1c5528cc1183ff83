package com.evralin.sushislash;

import android.graphics.Matrix;
import android.graphics.Path;

/**
 * The Class SlashTrail.
 */
final class SlashTrail {

  /** The game. */
  private SushiView game;
  
  /** The start x. */
  float startX;
  
  /** The start y. */
  float startY;
  
  /** The end x. */
  float endX;
  
  /** The end y. */
  float endY;
  
  /** The transform. */
  Matrix transform;
  
  /** The outer path. */
  Path outerPath;
  
  /** The inner path. */
  Path innerPath;
  
  /** The slash stage: 0 idle, 1 to 3 drawn, 4 done. */
  int stage;

  /**
   * Instantiates a new slash trail.
   * 
   * @param game the game
   */
  public SlashTrail(SushiView game) {
    // The paths and the matrix are allocated once here; the coordinates and the stage stay zero
    // until the caller sets them.
    this.game = game;
    outerPath = new Path();
    innerPath = new Path();
    transform = new Matrix();
  }

}
