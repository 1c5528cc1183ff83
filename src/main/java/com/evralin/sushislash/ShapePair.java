package com.evralin.sushislash;

/**
 * The Class ShapePair.
 */
public final class ShapePair {
  
  /** The count. */
  public int count = 0;
  
  /** The first. */
  public Point first = new Point();
  
  /** The second. */
  public Point second = new Point();
  
  /**
   * Instantiates a new shape pair.
   * 
   * @param first the first
   * @param second the second
   */
  public ShapePair(Point first, Point second) {
    // Stores the given references in place of the default points; count stays 0.
    this.first = first;
    this.second = second;
  }

  /**
   * Instantiates a new shape pair.
   */
  public ShapePair() {
  }
  
}
