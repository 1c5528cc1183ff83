/*
 * Draws one fragment of a sliced polygon, textured with the view's sushiLayer bitmap through a
 * repeating BitmapShader. updateBounds copies the fragment's vertex bounding box, the view
 * polygon's x bounds, and the cut angle and side from the view, and must run before draw reads
 * them. The game loop sets type 2 and then, each frame, grows scale, fades alpha and sets
 * drawOffset; draw turns those fields into an offset, a spin and a fall. While growing, the
 * fragment slides perpendicular to the cut; afterwards it falls and spins about a corner. When
 * alpha reaches 0 the loop sets type back to 1 and draw shows nothing.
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

public final class PolygonSprite {

   /**
    * One filter shared by all sprites turns on anti-aliasing, bitmap filtering and dithering; draw
    * sets it just around its own drawable and then clears it with null, so other drawing on the
    * canvas is untouched.
    */
   private static PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(
                                   Paint.ANTI_ALIAS_FLAG
                                   | Paint.FILTER_BITMAP_FLAG
                                   | Paint.DITHER_FLAG, 0);

   /**
    * The x bounds of view.polygon, refreshed in updateBounds; draw compares them with this
    * fragment's box to decide whether to spin.
    */
   private double polygonMaxX;
   private double polygonMinX;
   /**
    * Bounding box of this fragment's vertices; maxX and maxY also give the spin pivot when
    * direction is 0.
    */
   private double maxX;
   private double minX;
   private double maxY;
   private double minY;

   private double posX = 0;
   double posY = 0;
   private double velocityX = 0;
   double velocityY = 0;
   double length = 20.0;
   double scale = 1.0;    // push along the cut normal
   public int drawOffset = 0;    // fall distance added to y
   private int yOffset = 0;
   public int alpha = 255;   // opacity
   public boolean growing = true;
   private Paint paint = null;
   /**
    * Degrees, changed by 2 on each draw of type 2 whose box reaches the polygon's x bounds: minus
    * for direction 0, plus otherwise. The game loop resets it to 0.
    */
   float rotation = 0;
   private Path path = new Path();

   /**
    * 1 means idle and draw does nothing; 2 means the animation runs. The game loop sets it back to
    * 1 once alpha hits 0.
    */
   public int type = 1;

   private ShapeDrawable shapeDrawable;
   private Shader shader;
   private Matrix transform;
   private Matrix shaderMatrix;

   //....physicals
   public PolygonSlicer points;
   private int pointCount;
   /**
    * Cut angle in degrees and cut side, taken from the view in updateBounds; the side picks which
    * perpendicular the fragment moves along.
    */
   private double angle;
   private int direction;
   private double width;
   private double height;
   /**
    * Written by the game loop: nanoTime stamps for the fall start and for now, and the seconds
    * between them, from which it computes drawOffset.
    */
   double fallSeconds;
   double fallStartNanos;
   double nowNanos;

   private double moveX;
   private double moveY;

   private SushiView view;

   /**
    * Takes the fragment's vertex set as given; the activity's screen width and height become the
    * PathShape size and the drawable bounds.
    */
   public PolygonSprite(PolygonSlicer points, SushiView view){
      this.view = view;
      paint = new Paint();
      paint.setAlpha(alpha);
      transform = new Matrix();
      shaderMatrix = new Matrix();
      this.points = new PolygonSlicer();
      this.points = points;
      this.width = this.view.activity.screenWidth;
      this.height = this.view.activity.screenHeight;
      this.length = 30.0;
      view.getResources();
   }

   /**
    * Reads vertices[0] first, so the fragment needs at least one vertex. view.polygon.updateBounds
    * runs before its bounds are copied, so the comparison in draw uses current values.
    */
   public final void updateBounds(){
      view.polygon.updateBounds();     //forced update
      polygonMaxX = view.polygon.maxX;
      polygonMinX = view.polygon.minX;

      pointCount = this.points.getVertexCount();

      maxX = this.points.vertices[0].getX();
      minX = this.points.vertices[0].getX();
      maxY = this.points.vertices[0].getY();
      minY = this.points.vertices[0].getY();
      for (int i = 1; i < pointCount; i++) {
         if (this.points.vertices[i].getX() > maxX) {
            maxX = this.points.vertices[i].getX();
         }
         if (this.points.vertices[i].getX() < minX) {
            minX = this.points.vertices[i].getX();
         }

         if (this.points.vertices[i].getY() > maxY) {
            maxY = this.points.vertices[i].getY();
         }
         if (this.points.vertices[i].getY() < minY) {
            minY = this.points.vertices[i].getY();
         }
      }

      // A cutAngle of 0 keeps the angle from the previous update.
      if (view.cutAngle != 0) {
         angle = view.cutAngle;
      }
      direction = view.cutSide;

   }

   protected final void draw(Canvas canvas) {

      if (type == 2) {

         int polyCount = this.points.getEdgeCount();

         // Spins only while this fragment's box touches or extends past either x edge of the view
         // polygon. The step is per draw call, so the spin speed follows the draw rate.
         if (maxX - polygonMaxX >= 0 || polygonMinX - minX >= 0.0) {

            if (direction == 0) {
               rotation -= 2;
            } else {
               rotation += 2;
            }

         }

         // offset perpendicular to the slash angle, side chosen by direction
         if (direction == 0) {
            // With angle 30 and scale 10, direction 0 uses 120 degrees, giving moveX about -5 and
            // moveY about -8.7. Direction 1 uses 300 degrees, giving about +5 and +8.7, the
            // opposite side. The minus on the sine turns the math angle into screen y, which grows
            // downwards.
            moveX = Math.cos((angle + 90) * 3.14 / 180) * scale;
            moveY = -Math.sin((angle + 90) * 3.14 / 180) * scale;
         } else {
            moveX = Math.cos((angle + 270) * 3.14 / 180) * scale;
            moveY = -Math.sin((angle + 270) * 3.14 / 180) * scale;
         }

         // Any exception while drawing ends this draw with nothing shown for the sprite. One
         // example is a falling draw after releaseShader, before a growing draw has rebuilt the
         // drawable.
         try {

            // growing turns false once scale reaches length. The else
            // branch then draws the falling, turning piece.
            if (this.growing) {
               path.reset();

               path.moveTo(
                                       (float) (this.points.vertices[0].getX()
                                       + moveX),
                                       (float) (this.points.vertices[0].getY()
                                       + moveY));
               for (int i = 1; i < polyCount; i++) {
                  path.lineTo(
                                          (float) (this.points.vertices[i].getX()
                                          + moveX),
                                          (float) (this.points.vertices[i].getY()
                                          + moveY));
               }
               path.close();

               transform.reset();
               transform.postTranslate((float) moveX, (float) moveY);

               // Drawable and shader are built once, from the current sushiLayer and the display
               // size, and kept until releaseShader. The falling branch uses them as built here.
               if (shapeDrawable == null) {
                  shapeDrawable = new ShapeDrawable(
                                                          new PathShape(
                                          path,
                                          (float) width,
                                          (float) height));
                  shader = new BitmapShader(view.sushiLayer,
                                          Shader.TileMode.REPEAT,
                                          Shader.TileMode.REPEAT);
                  shapeDrawable.getPaint().setShader(shader);
                  shapeDrawable.setBounds(0, 0, (int) width, (int) height);

               }

               shapeDrawable.setAlpha(alpha);
               shader.setLocalMatrix(transform);

               canvas.setDrawFilter(PolygonSprite.drawFilter);
               shapeDrawable.draw(canvas);
               canvas.setDrawFilter(null);

            } else {
               //create graph
               path.reset();
               // Start with first vertex
               path.moveTo(
                                       (float) (this.points.vertices[0].getX()
                                       + moveX),
                                       (float) (this.points.vertices[0].getY()
                                       + moveY - this.yOffset + this.drawOffset));
               // add a line for each additional vertex
               for (int i = 1; i < polyCount; i++) {
                  path.lineTo(
                                          (float) (this.points.vertices[i].getX()
                                          + moveX),
                                          (float) (this.points.vertices[i].getY()
                                          + moveY - this.yOffset + this.drawOffset));
               }
               path.close();

               transform.reset();
               shaderMatrix.reset();
               if (direction == 0) {
                  // The same rotation goes into the path and into shaderMatrix, so the texture
                  // turns with the outline. Direction 0 pivots on the shifted bottom-right of the
                  // box and the other side on the shifted first vertex; both pivots include
                  // drawOffset, so the spin follows the fall.
                  transform.setRotate(
                                          rotation,
                                          (float) (maxX + moveX),
                                          (float) (maxY + moveY - this.yOffset + this.drawOffset));
                  shaderMatrix.postRotate(
                                          rotation,
                                          (float) (maxX + moveX),
                                          (float) (maxY + moveY - this.yOffset + this.drawOffset));
               } else {
                  transform.setRotate(
                                          rotation,
                                          (float) (this.points.vertices[0].getX()
                                          + moveX),
                                          (float) (this.points.vertices[0].getY()
                                          + moveY - this.yOffset + this.drawOffset));
                  shaderMatrix.postRotate(
                                          rotation,
                                          (float) (this.points.vertices[0].getX()
                                          + moveX),
                                          (float) (this.points.vertices[0].getY()
                                          + moveY - this.yOffset + this.drawOffset));
               }

               path.transform(transform);

               transform.reset();
               // The shader gets the slide and fall translation first and then the rotation, the
               // same order in which the path received them.
               transform.preTranslate(
                                       (float) moveX,
                                       (float) (moveY + this.drawOffset));
               transform.postConcat(shaderMatrix);

               shader.setLocalMatrix(transform);

               canvas.setDrawFilter(PolygonSprite.drawFilter);
               shapeDrawable.setAlpha(alpha);
               shapeDrawable.draw(canvas);
               canvas.setDrawFilter(null);

            }
         } catch (Exception ex) {

         }

      }

   }

   /**
    * Clears the cached drawable and shader; only the growing branch of draw creates them again.
    */
   public final void releaseShader() {
      // The next visible draw rebuilds both from the current sushiLayer.
      shapeDrawable = null;
      shader = null;
   }

}
