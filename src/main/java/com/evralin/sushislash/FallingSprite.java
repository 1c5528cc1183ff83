package com.evralin.sushislash;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * A background item that drifts down the section screen of GameView2,
 * swaying sideways and spinning, after a random start delay.
 */

final class FallingSprite {
    /**
     * Starts 5 px above the top edge at a random x. swayAmplitude is 3 to 9 px, delay 0 to 179
     * frames, spin 5 to 15 degrees per frame and period 5 to 9.
     */
    public FallingSprite(GameView2 gameview) {
        view = gameview;
        matrix = new Matrix();
        rotateMatrix = new Matrix();

        x = (float) (Math.random() * gameview.activity.screenWidth);
        y = -5F;
        kind = (int) Math.floor(Math.random() * 2D);
        swayAmplitude = (float) (3D + Math.random() * 6D);
        delay = (int) (Math.random() * 180D);
        spin = (float) (Math.random() * 10D + 5D);
        period = (int) (Math.random() * 5D + 5D);
    }

    /**
     * Moves and draws the item once its delay is over; marks it finished
     * when it has left the bottom of the screen.
     */

    public final void draw(Canvas canvas) {
        // Nothing moves or draws until the delay has counted down to 0.
        delay--;
        if (delay > 0) {
            return;
        }
        // Falls 1 to 4 px per frame and sways by swayAmplitude * sin(y / period).
        y += 1.0D + Math.random() * 3D;
        x += (float) (swayAmplitude * Math.sin(y / period));
        matrix.reset();
        matrix.postTranslate(x, y);
        switch (kind) {
        case 0:
            // rotateMatrix is never reset, so the turn around the bitmap centre grows by spin each
            // frame.
            rotateMatrix.preRotate(spin,
                    view.floatOne.getWidth() / 2,
                    view.floatOne.getHeight() / 2);
            matrix.preConcat(rotateMatrix);
            canvas.drawBitmap(view.floatOne, matrix, null);
            break;

        case 1:
            rotateMatrix.preRotate(spin,
                    view.floatTwo.getWidth() / 2,
                    view.floatTwo.getHeight() / 2);
            matrix.preConcat(rotateMatrix);
            canvas.drawBitmap(view.floatTwo, matrix, null);
            break;
        default:
            break;
        }
        // Once it passes the bottom, GameView2 replaces it on its next draw.
        if (y > view.activity.screenHeight) {
            finished = true;
        }
    }

    boolean finished;
    private int kind;
    private float swayAmplitude;
    private int delay;
    private float spin;
    private int period;
    private GameView2 view;
    private Matrix matrix;
    private Matrix rotateMatrix;
    private float x;
    private float y;
    
}
