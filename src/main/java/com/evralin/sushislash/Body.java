package com.evralin.sushislash;

/**
 * The Class Body.
 */
public final class Body {
  
  /** The id. */
  int id;
  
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
    // id starts at -1, distinct from any non-negative id value.
    id = -1;
  }

}
