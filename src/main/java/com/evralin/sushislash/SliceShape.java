/*
 * Draws a closed four-corner path whose points the caller sets through public fields, filled with
 * the host's blade texture tiled by a BitmapShader. drawSlice draws only in mode 2: while fresh it
 * builds the path once per reset and creates the drawable and shader on first use, and afterwards
 * it rebuilds the path each call, shifted down by offsetYPx. reset makes the next draw rebuild the
 * path from the current points, and release drops the drawing objects. Any exception during
 * drawing is caught and ignored, so a failed draw shows nothing.
 */
package com.evralin.sushislash;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

/**
 * A four-cornered shape filled with the tiled blade texture of SushiView.
 */

public final class SliceShape {
    private static PaintFlagsDrawFilter antialiasFilter = new PaintFlagsDrawFilter(7, 0);
    private ShapeDrawable shapeDrawable;
    private Shader shader;
    /**
     * 0 until the fresh path is built, raised again when the drawable is created; reset sets it
     * back to 0.
     */
    private byte phase;
    /**
     * Starts at 1; only 2 makes drawSlice draw.
     */
    public int mode;
    private SushiView host;
    private Paint paint;
    private Path path;
    private double shiftX;
    private double shiftY;
    private Matrix matrix;
    private double widthPx;
    private double heightPx;
    public int alpha;
    /**
     * Corners in drawing order, with the path closed from point 4 back to point 1.
     */
    public double pt1X;
    public double pt1Y;
    public double pt2X;
    public double pt2Y;
    public double pt3X;
    public double pt3Y;
    public double pt4X;
    public double pt4Y;
    double nowNanos;
    double fallSeconds;
    private double trailX;
    double posY;
    private double trailY;
    double velocityY;
    double size;
    double scale;
    double fallStartNanos;
    /**
     * While true, the path stays at its built position; once false, each draw places it by
     * offsetYPx.
     */
    boolean fresh;
    public int offsetYPx;
    private int frameCount;

    /**
     * Screen width and height come from the host activity; the width sets the drawable's square
     * bounds.
     */
    public SliceShape(SushiView gameview) {
        trailX = 0.0D;
        posY = 0.0D;
        trailY = 0.0D;
        velocityY = 0.0D;
        size = 10D;
        fresh = true;
        scale = 1.0D;
        offsetYPx = 0;
        frameCount = 0;
        alpha = 255;
        paint = null;
        path = new Path();
        mode = 1;
        host = gameview;
        shiftX = -10D;
        shiftY = -10D;
        paint = new Paint();
        paint.setAlpha(alpha);
        matrix = new Matrix();
        widthPx = host.activity.screenWidth;
        heightPx = host.activity.screenHeight;
        size = 10D;
        size = 16D;
        host.getResources();
    }

    /**
     * The drawable and shader are kept, so only the path is rebuilt on the next fresh draw.
     */
    final void reset() {
        fresh = true;
        phase = 0;
    }


    /**
     * Draws the shape when in mode 2. While fresh, the path and drawable are
     * built on first use; afterwards the shape is drawn shifted down by offsetYPx.
     */

    protected final void drawSlice(Canvas canvas) {
    	int i = mode;
    	try {
            if (i == 2) {
            	if (fresh) {
            		// Shape and texture both move by -scale: with scale 1, a corner at (50, 80) is
            		// drawn at (49, 79), and the same translate on the shader matrix keeps the
            		// texture fixed to the shape.
            		shiftX = -scale;
                	shiftY = -scale;
                	if (phase == 0) {
                		phase++;
                		path.reset();
                		path.moveTo((float) (pt1X + shiftX), (float) (pt1Y + shiftY));
                		path.lineTo((float) (pt2X + shiftX), (float) (pt2Y + shiftY));
                		path.lineTo((float) (pt3X + shiftX), (float) (pt3Y + shiftY));
                		path.lineTo((float) (pt4X + shiftX), (float) (pt4Y + shiftY));
                		path.close();
                	}
                	matrix.reset();
                	matrix.postTranslate((float)shiftX, (float)shiftY);
                	if (shapeDrawable == null) {
                		phase++;
                		// Standard size and bounds are both widthPx square, so the path's
                		// coordinates map one to one onto pixels with no scaling.
                		shapeDrawable = new ShapeDrawable(new PathShape(path, (float) widthPx, (float) widthPx));
                        // REPEAT on both axes tiles the texture over a shape of any size.
                        shader = new BitmapShader(host.bladeTexture, android.graphics.Shader.TileMode.REPEAT, android.graphics.Shader.TileMode.REPEAT);
                        shapeDrawable.getPaint().setShader(shader);
                        shapeDrawable.setBounds(0, 0, (int)widthPx, (int)widthPx);
                	}
                	shader.setLocalMatrix(matrix);
                	shapeDrawable.setAlpha(alpha);
                	shapeDrawable.draw(canvas);
            	} else {
            		// Relies on a fresh draw having created the drawable and shader; e.g. pt1Y 80,
            		// shiftY -1 and offsetYPx 20 place that corner at y 99.
            		path.reset();
                	path.moveTo((float) (pt1X + shiftX), (float) (pt1Y + shiftY + offsetYPx));
                	path.lineTo((float) (pt2X + shiftX), (float) (pt2Y + shiftY + offsetYPx));
                	path.lineTo((float) (pt3X + shiftX), (float) (pt3Y + shiftY + offsetYPx));
                	path.lineTo((float) (pt4X + shiftX), (float) (pt4Y + shiftY + offsetYPx));
                	path.close();
                	matrix.reset();
                	matrix.postTranslate((float) shiftX, (float) shiftY + (offsetYPx));
                	shapeDrawable.setAlpha(alpha);
                	shader.setLocalMatrix(matrix);
                	shapeDrawable.draw(canvas);
            	}
            }
        }
        catch(Exception exception) {
        }
    }
    
    
    /**
     * Drops the path, drawable and shader.
     */

    public final void release() {
		// Later drawSlice calls fail inside its try block and draw nothing.
		path = null;
		shapeDrawable = null;
		shader = null;
	}
}
