/*
 * Loads every level of both stages in turn, with no window or threads, and plays each to a win
 * with synthetic strokes. For each level, the activity's mode and progress count pick the data,
 * and a GameView is built before the SushiView that reads the level. The test puts the view into
 * play (state 2) and drives onTouchEvent and onDraw on a bare canvas until state 5. LevelTest
 * reuses the stroke helpers.
 */
package com.evralin.sushislash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Config.txt and the level files: every level of both stages loads and can be won by cutting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public class LevelDataTest {

	@Test
	public void everyLevelLoadsAndCanBeWonByCutting() {
		Host.clips();
		Sushi_Slash_Activity activity = Robolectric.buildActivity(Sushi_Slash_Activity.class).setup().get();
		Canvas canvas = new Canvas();
		// Both stages must hold exactly 40 levels, which is the bound of the loop below.
		assertEquals(40, activity.progress[0].maxCount);
		assertEquals(40, activity.progress[1].maxCount);
		for (int stage = 0; stage < 2; stage++) {
			for (int level = 1; level <= activity.progress[stage].maxCount; level++) {
				// Stage index 0, level 1 is named s1_1; the name labels every assertion.
				String name = "s" + (stage + 1) + "_" + level;
				activity.mode = stage;
				activity.progress[stage].count = level;
				// initLevel reports its progress to the loading screen.
				activity.gameView = new GameView(activity);
				SushiView view = new SushiView(activity);
				assertEquals(name, 100, activity.gameView.loadProgress);
				assertTrue(name, view.polygon.getVertexCount() >= 3 && view.ballCount > 0);
				// Play is set directly, passing over the tutorial state some levels start in.
				view.gameState = 2;
				winByCutting(view, canvas);
				assertEquals(name + " won", 5, view.gameState);
			}
		}
	}

	/**
	 * Cuts round the pieces from 24 sides, each just clear of the pieces, as a player cuts away
	 * the empty part, until the level is won; a cut ending on metal is refused and the next tried.
	 */
	static void winByCutting(SushiView view, Canvas canvas) {
		for (int k = 0; k < 24 && view.gameState == 2; k++) {
			// The normals turn 15° a step starting at 2°, so the 24 sides run from 2° to 347° and
			// none is exactly horizontal or vertical.
			double a = Math.toRadians(2 + 15 * k), nx = Math.cos(a), ny = Math.sin(a), d = -1e9;
			for (int i = 0; i < view.ballCount; i++) {
				SushiPiece piece = view.balls[i];
				// d is the farthest any piece reaches along the normal, plus half its size and 8
				// px, so the line n·p = d leaves every piece on one side.
				d = Math.max(d, nx * piece.posX + ny * piece.posY + piece.size / 2 + 8);
			}
			// The stroke runs 400 px each way from the foot (nx·d, ny·d) along the line. For k =
			// 6, a = 92°, so the line is nearly horizontal at y ≈ d.
			stroke(view, canvas, new double[] { nx * d - ny * 400, ny * d + nx * 400, nx * d + ny * 400, ny * d - nx * 400 });
		}
	}

	/**
	 * One stroke as a finger makes it: down, a first move where it began (the frame after it
	 * takes up that empty stroke), then a move to its end and up, and the frame that cuts.
	 */
	static void stroke(SushiView view, Canvas canvas, double[] line) {
		touch(view, MotionEvent.ACTION_DOWN, line[0], line[1]);
		touch(view, MotionEvent.ACTION_MOVE, line[0], line[1]);
		view.onDraw(canvas);
		touch(view, MotionEvent.ACTION_MOVE, line[2], line[3]);
		touch(view, MotionEvent.ACTION_UP, line[2], line[3]);
		view.onDraw(canvas);
	}

	static void touch(SushiView view, int action, double x, double y) {
		// Both times are 0; the view is given only the action and the position.
		MotionEvent e = MotionEvent.obtain(0, 0, action, (float) x, (float) y, 0);
		view.onTouchEvent(e);
		e.recycle();
	}
}
