/*
 * Runs real levels in a Robolectric window through Host, with the level's render and game threads
 * live, and checks play, props, pausing, win boards and cutting. enter() starts a fresh game and
 * opens a level through its loading screen. Most tests then freeze() the threads and call
 * onTouchEvent and onDraw themselves through the LevelDataTest helpers. Others keep the threads
 * running and wait on conditions with host.until. Private members are reached by reflection, and
 * the Host is closed after each test.
 */
package com.evralin.sushislash;

import static com.evralin.sushislash.LevelDataTest.stroke;
import static com.evralin.sushislash.LevelDataTest.touch;
import static com.evralin.sushislash.LevelDataTest.winByCutting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.view.MotionEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

/** The level view: its board, loop, pieces, props, boards and the cutting geometry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN, shadows = Host.ScreenSurfaceView.class)
public class LevelTest {
	/**
	 * This canvas has no bitmap, so onDraw runs its logic while nothing is drawn.
	 */
	private final Canvas canvas = new Canvas();
	private Host host;
	private SushiView view;

	@After
	public void closeWindow() {
		// host is null if a test failed before enter(), and then there is nothing to close.
		if (host != null) {
			host.close();
		}
	}

	/** Opens a level as its card does: the loading screen, then a tap once it says so. */
	private SushiView enter(int stage, int level) throws Exception {
		// Each enter() starts a new game, closing the old window first so its threads stop before
		// the new activity starts.
		if (host != null) {
			host.close();
		}
		host = new Host();
		Sushi_Slash_Activity activity = host.activity;
		activity.mode = stage;
		activity.progress[stage].count = level;
		// passLevel is raised to at least the level and never lowered.
		activity.progress[stage].passLevel = Math.max(activity.progress[stage].passLevel, level);
		// step() runs this message and gives the view it puts up a surface; the loading screen
		// then sets waitingForTap.
		activity.handler.sendEmptyMessage(5);
		host.step();
		assertTrue(host.until(() -> activity.gameView.waitingForTap, 10000));
		// Any tap goes once the loading screen waits; (160, 300) is near the middle of the 320x569
		// screen.
		host.tap(160, 300);
		// Play begins in state 2, or in state 8 while a tutorial shows.
		assertTrue(host.until(() -> activity.sushiView != null && activity.currentView == activity.sushiView
				&& (activity.sushiView.gameState == 2 || activity.sushiView.gameState == 8), 5000));
		view = activity.sushiView;
		return view;
	}

	/** Steps through a level's tutorial pages by taps, until play begins. */
	private void passPages(int pages) throws Exception {
		for (int page = 0; page < pages; page++) {
			// It waits for each page's slide to end before tapping.
			assertTrue(host.until(() -> view.stageRenderer.isSlideDone(), 3000));
			host.tap(160, 300);
		}
		assertTrue(host.until(() -> view.gameState == 2, 3000));
	}

	/** Stops the level's two threads, so that the test draws its frames itself. */
	private void freeze() throws InterruptedException {
		// Both threads are told to stop before either is joined. After the joins, only the test
		// touches the view.
		view.renderLoop.stopRunning();
		view.gameLoop.stopRunning();
		view.renderLoop.join();
		view.gameLoop.join();
	}

	private void frame() {
		view.onDraw(canvas);
	}

	/**
	 * Puts a prop of the given type straight into the next slot in state 3, with its slot index as
	 * its lane. The tests use type 2 as the rolling prop, 3 as the bomb and 4 as the spike.
	 */
	private Sushi park(int type) {
		Sushi prop = new Sushi(view);
		prop.type = type;
		prop.loadBitmaps();
		prop.state = 3;
		prop.lane = view.propCount;
		view.props[view.propCount++] = prop;
		return prop;
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class, so a field declared in a superclass is
		// not found.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Moves a timer's start back, as if ms more had run. */
	private static void rewind(ElapsedTimer timer, long ms) throws Exception {
		Field start = ElapsedTimer.class.getDeclaredField("startTime");
		start.setAccessible(true);
		// Moving startTime back by ms makes the timer read ms more at once, with no sleep.
		start.setLong(timer, start.getLong(timer) - ms);
	}

	private ShadowSoundPool sounds() throws Exception {
		return shadowOf((SoundPool) field(view, "soundPool"));
	}

	/** A stroke straight through a piece's centre. */
	private double[] through(SushiPiece piece) {
		// The line spans the full 320 px width and drops 8 px, passing the piece's height at x =
		// 160.
		return new double[] { 0, piece.posY - 4, 320, piece.posY + 4 };
	}

	@Test
	public void tutorialPagesStepByTapsThenPlay() throws Exception {
		enter(0, 1);
		// s1_1 opens with three tutorial pages, s1_21 and s2_1 with one each, and s1_2 with none,
		// so s1_2 reaches state 2 without a tap.
		assertEquals(8, view.gameState);
		assertEquals(3, view.stageRenderer.frames.length);
		passPages(3);
		int[][] others = { { 0, 21 }, { 1, 1 } };
		for (int[] level : others) {
			enter(level[0], level[1]);
			assertEquals(8, view.gameState);
			assertEquals(1, view.stageRenderer.frames.length);
			passPages(1);
		}
		enter(0, 2);
		assertTrue(host.until(() -> view.gameState == 2, 3000));
	}

	@Test
	public void piecesMoveAndStayInsideTheOutline() throws Exception {
		enter(1, 40);
		// The starting x positions, kept to show below that every piece moved.
		double[] startX = new double[view.ballCount];
		for (int i = 0; i < view.ballCount; i++) {
			startX[i] = view.balls[i].posX;
		}
		// Runs 60 slices of 50 ms, three seconds of real play, checking every piece's centre
		// against the outline after each slice.
		for (int t = 0; t < 60; t++) {
			host.pass(50);
			for (int i = 0; i < view.ballCount; i++) {
				SushiPiece piece = view.balls[i];
				assertTrue("piece " + i, view.polygon.isInside(new Point(piece.posX, piece.posY, 0)));
			}
		}
		for (int i = 0; i < view.ballCount; i++) {
			assertTrue("piece " + i + " moves", view.balls[i].posX != startX[i]);
		}
	}

	@Test
	public void piecesGrowSpeedUpAndSplitOnTheClock() throws Exception {
		enter(1, 40);
		// Only the game loop stops; a new loop later does the growth and the split against the
		// rewound timer.
		view.gameLoop.stopRunning();
		view.gameLoop.join();
		// s2_40 holds a growing (3), a speeding (5) and a splitting (4) piece.
		SushiPiece[] byKind = new SushiPiece[7];
		// byKind is indexed by kind, so kinds must be below 7, and a later piece of the same kind
		// replaces an earlier one.
		for (int i = 0; i < view.ballCount; i++) {
			byKind[view.balls[i].kind] = view.balls[i];
		}
		int size = byKind[3].size, pieces = view.ballCount;
		double speed = byKind[5].baseSpeed;
		// A second speed-up piece, later in the array.
		SushiPiece second = byKind[6];
		// Turning the kind-6 piece into a speed-up piece checks that speed-ups reach every such
		// piece, not only the first.
		second.kind = 5;
		double secondSpeed = second.baseSpeed;
		// 31 s of play: a speed-up (every 20 s), three growth steps (every 10 s) and the split are due.
		rewind(view.timer, 31000);
		// A Java thread cannot be started twice, so a new GameLoopThread takes over.
		view.gameLoop = new GameLoopThread(view);
		view.gameLoop.start();
		// The split adds three pieces at the end of the array, the first of kind 6, and locks the
		// piece that split.
		assertTrue(host.until(() -> view.ballCount == pieces + 3, 3000));
		assertEquals(6, view.balls[pieces].kind);
		assertTrue(byKind[4].locked);
		// Three growth steps, at 10, 20 and 30 s, add 6 to the size in all. The one speed-up at 20
		// s adds 1 to the baseSpeed of each speed-up piece.
		assertTrue(host.until(() -> byKind[3].size == size + 6, 3000));
		assertEquals(speed + 1, byKind[5].baseSpeed, 1e-9);
		assertEquals(secondSpeed + 1, second.baseSpeed, 1e-9);
	}

	@Test
	public void aPieceFindsItsNextPlaceAndABoxedInOneGoesOnMoving() throws Exception {
		enter(0, 2);
		freeze();
		SushiPiece piece = view.balls[0];
		// Up and to the right (heading 1) the outline is far off: the piece gets a place there.
		piece.heading = 1;
		piece.tryPlacements();
		// Screen y grows downward, so up and to the right means a larger x and a smaller y.
		assertTrue(piece.targetX > piece.posX && piece.targetY < piece.posY);
		// Walls 6 px round the piece: every ray meets one at once, so no new target is found.
		double r = piece.size / 2 + 6;
		// The probe outline is a square of half-side r = size/2 + 6 around the piece's centre.
		piece.probe = RulesTest.outline(piece.posX - r, piece.posY - r, piece.posX + r, piece.posY - r,
				piece.posX + r, piece.posY + r, piece.posX - r, piece.posY + r);
		// stepItem is private, so it is called by reflection on the frozen game loop, for item 0.
		Method step = GameLoopThread.class.getDeclaredMethod("stepItem", int.class);
		step.setAccessible(true);
		// Heading 5 (down and right) reaches its destination, the piece's own place, in one step.
		piece.heading = 5;
		piece.destX = piece.posX;
		piece.destY = piece.posY;
		piece.state = 3;
		step.invoke(view.gameLoop, 0);
		// With no target found, the piece keeps state 3 instead of changing state.
		assertEquals(3, piece.state);
	}

	@Test
	public void theBladeOnAPieceFailsAndTheLevelRestartsByItself() throws Exception {
		enter(0, 2);
		// Only the game loop is stopped, so the piece stays where the drag is aimed.
		view.gameLoop.stopRunning();
		view.gameLoop.join();
		SushiPiece piece = view.balls[0];
		// The drag crosses the whole screen through the piece's height, as through() does.
		host.drag(0, (float) piece.posY - 4, 320, (float) piece.posY + 4);
		assertTrue(host.until(() -> view.gameState == 3, 2000));
		// State 3 turns back into 2 with no input, because the level restarts itself.
		assertTrue(host.until(() -> view.gameState == 2, 5000));
		assertEquals(0, view.cutCount);
		assertEquals(1.0, view.remainingRatio, 0);
		// A new piece object shows the level was loaded again, not just reset.
		assertTrue(view.balls[0] != piece);
	}

	@Test
	public void aRollingPropDestroysThePieceAndASpikeGivesAnExtraBlade() throws Exception {
		enter(0, 22);
		freeze();
		// With a rolling prop parked, a cut through piece 0 leaves play going on (state 2), locks
		// the piece, uses the prop and plays delsushi.
		Sushi rolling = park(2);
		stroke(view, canvas, through(view.balls[0]));
		assertEquals(2, view.gameState);
		assertTrue(view.balls[0].locked);
		assertTrue(rolling.done);
		assertTrue(sounds().wasResourcePlayed(R.raw.delsushi));
		// A spike lets a stroke through piece 1 pass without failing and leaves the piece
		// unlocked. Once the spike is used, the same stroke fails (state 3).
		Sushi spike = park(4);
		stroke(view, canvas, through(view.balls[1]));
		assertEquals(2, view.gameState);
		assertFalse(view.balls[1].locked);
		assertTrue(spike.done);
		assertEquals("Extra Blade!", field(view.hudText, "text"));
		assertFalse(view.hudText.finished);
		stroke(view, canvas, through(view.balls[1]));
		assertEquals(3, view.gameState);
	}

	@Test
	public void propsAppearOnlyInLevelsThatHaveThem() throws Exception {
		Method spawn = SushiView.class.getDeclaredMethod("spawnProp");
		spawn.setAccessible(true);
		enter(0, 2);
		freeze();
		// s1_2 has no props, so 60 spawns put none up.
		for (int i = 0; i < 60; i++) {
			spawn.invoke(view);
		}
		assertEquals(0, view.propCount);
		enter(0, 22);
		freeze();
		// Spawning can take several tries, so up to 60 are made until one prop appears, in state
		// 1.
		for (int i = 0; i < 60 && view.propCount == 0; i++) {
			spawn.invoke(view);
		}
		assertEquals(1, view.propCount);
		assertEquals(1, view.props[0].state);
		// More spawns than there are slots leave the array whole.
		for (int i = 0; i < 600; i++) {
			// Each round sets the last prop's state to 0 before spawning. After 600 rounds, far
			// more than there are slots, propCount stops at props.length, and a frame still draws.
			view.props[view.propCount - 1].state = 0;
			spawn.invoke(view);
		}
		assertEquals(view.props.length, view.propCount);
		frame();
	}

	@Test
	public void aTappedPropFliesToTheBarAndIronSlowsThePiecesForTenSeconds() throws Exception {
		enter(0, 22);
		Sushi iron = new Sushi(view), falling = new Sushi(view);
		// Two type-1 props start in state 1 at y 250, iron at x 160 and the other at x 60; each
		// gets its slot as its lane.
		for (Sushi prop : new Sushi[] { iron, falling }) {
			prop.type = 1;
			prop.loadBitmaps();
			prop.posX = prop == iron ? 160 : 60;
			prop.posY = 250;
			prop.lane = view.propCount;
			prop.state = 1;
			view.props[view.propCount++] = prop;
		}
		// The tap is made only once iron is no longer active, 10 px inside the point it is drawn
		// at.
		assertTrue(host.until(() -> !iron.active, 2000));
		host.tap(iron.drawX + 10, iron.drawY + 10);
		assertEquals(2, iron.state);
		assertTrue(host.until(() -> iron.state == 3, 3000));
		// In state 3 the prop has reached the bar, and its target x is the view's propBarX.
		assertEquals((float) field(view, "propBarX"), iron.targetX, 1e-6);
		assertTrue(view.ironActive);
		// While iron is active, the other prop runs to state 0 without being marked done.
		assertTrue(host.until(() -> falling.state == 0, 5000));
		assertFalse(falling.done);
		// Rewinding its ironTimer by 11 s passes the ten seconds, which ends iron's effect and
		// marks the prop done.
		rewind(iron.ironTimer, 11000);
		assertTrue(host.until(() -> !view.ironActive, 2000));
		assertTrue(iron.done);
	}

	@Test
	public void pauseButtonAndBackPauseAndResumeWithoutCountingThePause() throws Exception {
		enter(0, 2);
		// A tap at (285, 489) hits the pause button, giving state 6 and stopPressed.
		host.tap(285, 489);
		assertEquals(6, view.gameState);
		assertTrue(view.stopPressed);
		// The seconds at the pause; the 1.5 s spent paused below must not add to them.
		long paused = view.timer.elapsedSeconds();
		host.pass(1500);
		// Back while paused resumes play (state 2), and back while playing pauses again.
		host.back();
		assertEquals(2, view.gameState);
		assertEquals(paused, view.timer.elapsedSeconds());
		host.back();
		assertEquals(6, view.gameState);
		StageRenderer board = view.stageRenderer;
		assertTrue(host.until(board::isSlideDone, 3000));
		// Once the board has slid in, the next button, pressed 5 px inside its corner, also
		// resumes play and clears stopPressed.
		host.tap(board.nextButtonX + 5, board.buttonY + 5);
		assertTrue(host.until(() -> view.gameState == 2, 2000));
		assertFalse(view.stopPressed);
	}

	/** Wins the level by cutting, then lets the board come up. */
	private StageRenderer win() throws Exception {
		freeze();
		winByCutting(view, canvas);
		// The finger that made the winning cut lifts after the level end; the end stays.
		touch(view, MotionEvent.ACTION_UP, 160, 300);
		frame();
		assertEquals(5, view.gameState);
		// Setting completeTicks to 60 skips the wait before the board, and then up to 100 frames
		// let its slide finish.
		view.completeTicks = 60;
		frame();
		for (int i = 0; i < 100 && !view.stageRenderer.isSlideDone(); i++) {
			frame();
		}
		return view.stageRenderer;
	}

	private void press(float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x + 5, y + 5);
		touch(view, MotionEvent.ACTION_UP, x + 5, y + 5);
		// step() runs what the press left on the main looper and gives any new screen its surface.
		host.step();
	}

	@Test
	public void winningSavesTheBestScoreUnlocksTheNextLevelAndLevelsShowsIt() throws Exception {
		// A level that opens with tutorial pages, which the taps step through.
		enter(0, 1);
		// Level 1 opens with three tutorial pages, which the taps step through before play.
		passPages(3);
		StageRenderer board = win();
		assertTrue(view.score > 0 && view.stars >= 1);
		assertEquals(view.score, view.bestScore);
		// Level 1's best score is stored under s1Score0, index 0, and the pass level becomes 2.
		assertEquals(view.score, host.activity.getPreferences(Context.MODE_PRIVATE).getInt("s1Score0", 0));
		assertEquals(2, host.activity.getPreferences(Context.MODE_PRIVATE).getInt("s1passlevel", 0));
		assertTrue(sounds().wasResourcePlayed(R.raw.ok));
		press(board.menuButtonX, board.buttonY);
		// The menu button leads to the level select, GameView3, whose level-2 card now has an
		// unlocked bitmap.
		assertTrue(host.until(() -> host.activity.currentView instanceof GameView3, 3000));
		GameView3 select = (GameView3) host.activity.currentView;
		assertTrue(host.until(() -> select.loaded, 5000));
		assertNotNull(select.unlockedBitmaps[1]);
	}

	@Test
	public void retryPlaysTheLevelAgainAndNextLoadsTheNextOne() throws Exception {
		enter(0, 2);
		StageRenderer board = win();
		press(board.restartButtonX, board.buttonY);
		// Retry puts the view in state 4, and one frame resets the area and the cut count.
		assertEquals(4, view.gameState);
		frame();
		assertEquals(1.0, view.remainingRatio, 0);
		assertEquals(0, view.cutCount);
		enter(0, 3);
		board = win();
		press(board.nextButtonX, board.buttonY);
		// Next from s1_3 moves the count to 4 and goes back through the loading screen.
		assertEquals(4, host.activity.progress[0].count);
		assertTrue(host.activity.currentView instanceof GameView);
		assertTrue(host.until(() -> host.activity.gameView.waitingForTap, 10000));
	}

	@Test
	public void winningTheLastLevelOfStageTwoThanksThePlayer() throws Exception {
		enter(1, 40);
		freeze();
		winByCutting(view, canvas);
		frame();
		// Each label is a private field of the view, and its text a private field of the label, so
		// both are read by reflection.
		assertEquals("Thank You", field(field(view, "firstLabel"), "text"));
		assertEquals("New Levels Package Is", field(field(view, "secondLabel"), "text"));
		assertEquals("Coming Soon!!!", field(field(view, "endLabel"), "text"));
	}

	// The cutting geometry, on s1_2 (one piece, no metal) and s1_12 (two pieces, metal on top).

	@Test
	public void aStrokeAcrossTheSushiRemovesTheSideWithoutPieces() throws Exception {
		enter(0, 2);
		freeze();
		// barX1 before any cut, kept to show that a cut moves it.
		double barX = (double) field(view, "barX1");
		// This stroke ends at y 250, inside the sushi, so it crosses the outline once and cuts
		// nothing.
		stroke(view, canvas, new double[] { 200, 100, 202, 250 });
		assertEquals("one crossing cuts nothing", 1.0, view.remainingRatio, 0);
		// Extended to y 450, the stroke crosses twice and removes the side with no piece, leaving
		// between 50% and 90% of the area.
		stroke(view, canvas, new double[] { 200, 100, 203, 450 });
		assertEquals(1, view.cutCount);
		assertTrue(view.remainingRatio < 0.9 && view.remainingRatio > 0.5);
		assertTrue(view.polygon.isInside(new Point(view.balls[0].posX, view.balls[0].posY, 0)));
		boolean falling = false;
		// The cut must leave at least one sprite of type 2 among the view's sprites.
		for (PolygonSprite sprite : view.sprites) {
			falling |= sprite.type == 2;
		}
		assertTrue(falling);
		// After one more frame, barX1 has grown past its old value.
		frame();
		assertTrue((double) field(view, "barX1") > barX);
	}

	@Test
	public void exactlyHorizontalAndVerticalStrokesCutAndCentreOnTheCut() throws Exception {
		enter(0, 2);
		freeze();
		SushiPiece piece = view.balls[0];
		// A horizontal stroke 12 px below the piece's edge, both ends at the same y, puts
		// cutCenterY exactly on that y.
		double y = piece.posY + piece.size / 2 + 12;
		stroke(view, canvas, new double[] { 0, y, 320, y });
		double left = view.remainingRatio;
		assertTrue(left < 1.0);
		assertEquals(y, (double) field(view, "cutCenterY"), 1e-9);
		double x = piece.posX + piece.size / 2 + 12;
		// A vertical stroke 12 px right of the piece puts cutCenterX on x and moves cutCenterY to
		// between 0 and y.
		stroke(view, canvas, new double[] { x, 0, x, 560 });
		assertTrue(view.remainingRatio < left);
		assertEquals(x, (double) field(view, "cutCenterX"), 1e-9);
		double centreY = (double) field(view, "cutCenterY");
		assertTrue(centreY > 0 && centreY < y);
	}

	@Test
	public void aCutOnMetalFailsWithASparkUnlessABombIsParked() throws Exception {
		enter(0, 12);
		freeze();
		// The same stroke is used twice: first it fails on the metal, then it cuts with bombs
		// parked.
		double[] corner = { 180, 150, 300, 230 };
		stroke(view, canvas, corner);
		assertEquals(1.0, view.remainingRatio, 0);
		assertTrue(view.exploding);
		assertTrue(sounds().wasResourcePlayed(R.raw.no2));
		// Two bombs are parked; after the stroke, four frames let the cut go through, using only
		// the first bomb.
		Sushi bomb = park(3), spare = park(3);
		stroke(view, canvas, corner);
		for (int i = 0; i < 4; i++) {
			frame();
		}
		assertTrue(view.remainingRatio < 1.0);
		assertTrue(bomb.done);
		assertFalse("one cut uses one bomb", spare.done);
	}

	@Test
	public void aCutWithPiecesOnBothSidesIsRefused() throws Exception {
		enter(0, 12);
		freeze();
		// This line passes between the two pieces of s1_12, leaving one on each side. The cut is
		// refused, play stays in state 2 and the no sound plays.
		stroke(view, canvas, new double[] { -10, 327.2, 320, 195.2 });
		assertEquals(1.0, view.remainingRatio, 0);
		assertEquals(0, view.cutCount);
		assertEquals(2, view.gameState);
		assertTrue(sounds().wasResourcePlayed(R.raw.no));
	}
}
