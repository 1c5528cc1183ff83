package com.evralin.sushislash;

/**
 * The Class Body.
 */
public final class Body {
  
  /** The splash run: -1 before any, 1 while it plays, 0 once done. */
  int state;
  
  /** The frame. */
  public int frame = 0;
  
  /** The x. */
  public double x;
  
  /** The y. */
  public double y;
  
  /** The game. */
  SushiView game;
  
  /** The max speed. */
  private int maxSpeed = 50;
  
  /**
   * Instantiates a new body.
   * 
   * @param game the game
   */
  public Body(SushiView game) {
    this.game = game;
    // state starts at -1, neither playing (1) nor done (0).
    state = -1;
  }

}
