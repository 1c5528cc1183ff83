package com.evralin.sushislash;

public final class Point {
	 /**
	 * @return the x
	 */
	public final double getX() {
		return x;
	}
	/**
	 * @param x the x to set
	 */
	public final void setX(double x) {
		this.x = x;
	}
	/**
	 * @param index the index to set
	 */
	public final void setIndex(int index) {
		this.index = index;
	}
	/**
	 * @return the y
	 */
	public final double getY() {
		return y;
	}
	/**
	 * @param y the y to set
	 */
	public final void setY(double y) {
		this.y = y;
	}
	private double x;
	 private double y;
	 private int index;
	 private boolean dirty = false;
	 
	 public  Point() {
		
		 this.x = 0;
		 this.y = 0;
		 this.index = 0;
	 }

	 /**
	  * The activity uses (-100, -100) to mean off screen.
	  */
	 public Point(double x, double y, int index) {
		 this.x = x;
		 this.y = y;
		 this.index = index;
	 }
	
}
