/*
 * Moves and spins one falling plate, drawn as one of the renderer's two menu symbols. reset must
 * run before the first draw, because draw reads bounds.
 */
package com.evralin.sushislash;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * A falling plate decoration. needsReset becomes true once the plate passes bounds.bottom and needs a
 * reset.
 */
final class PlateSprite {
	private Rect bounds;
	private int speed;
	private byte kind;
	private float x;
	private float y;
	private float rotation;
	private Matrix matrix;
	private StageRenderer renderer;
	boolean needsReset;
	boolean needsInit;
	private Matrix matrixCopy;

	public PlateSprite(StageRenderer render) {
		this.renderer = render;
		this.needsReset = true;
		needsInit = true;
		matrix = new Matrix();
		matrixCopy = new Matrix();
	}

	/**
	 * matrix builds up the spin since the last reset, adding rotation degrees about the bitmap
	 * centre on each frame. matrixCopy applies that spin first and the move to x, y after it.
	 */
	public final void draw(Canvas canvas) {
		switch (kind) {
		case 0:
			matrix.postRotate(rotation, renderer.menuSymbol1.getWidth() / 2,
					renderer.menuSymbol1.getHeight() / 2);
			matrixCopy.reset();
			matrixCopy.postTranslate(x, y);
			matrixCopy.preConcat(matrix);
			canvas.drawBitmap(renderer.menuSymbol1,
					matrixCopy,
					renderer.paint);
			break;
		case 1:
			matrix.postRotate(rotation, renderer.menuSymbol2.getWidth() / 2,
					renderer.menuSymbol2.getHeight() / 2);
			matrixCopy.reset();
			matrixCopy.postTranslate(x, y);
			matrixCopy.preConcat(matrix);
			canvas.drawBitmap(renderer.menuSymbol2,
					matrixCopy,
					renderer.paint);
			break;
		}
		y += speed;
		if (y > bounds.bottom) {
			needsReset = true;
		}
	}

	final void reset(Rect bnds) {
		bounds = bnds;
		x = (float) (Math.random() * (bounds.right - bounds.left) + bounds.left);
		// The first placement spreads plates over the whole height; later ones start between 0 and
		// bounds.top.
		if (needsInit) {
			y = (float) (Math.random() * bounds.bottom);
			needsInit = false;
		} else {
			y = (float) (Math.random() * bounds.top);
		}
		// Math.random() * 1 + 1 lies in [1, 2), so speed is always 1 pixel per draw. kind is 0 or
		// 1, and rotation lies between 1 and 8 degrees, negated about 30% of the time.
		speed = (int) (Math.random() * 1 + 1);
		kind = (byte) (Math.random() * 2);
		rotation = (float) (Math.random() * 7 + 1);
		matrix.reset();
		if ((Math.random() > 0.7)) {
			rotation = -rotation;
		}
		needsReset = false;
	}

}
