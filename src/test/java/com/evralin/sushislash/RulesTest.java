/*
 * Checks the game's rules apart from any window: AssetConfig parsing through its private parse on
 * given text, IntParser, ElapsedTimer with real sleeps, LevelProgress against the activity's
 * preferences, PolygonSlicer areas and splits, the level select's star bands and the level-end
 * score. A fresh activity is launched before each test, since several tests read or write its
 * progress and preferences. end() builds a level view on that activity, with no threads running,
 * and forces its ending frame, which is how the score rules are reached.
 */
package com.evralin.sushislash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the jobs rest on: level data parsing, the clock, stored progress, geometry, scores. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public class RulesTest {
	private Sushi_Slash_Activity activity;

	@Before
	public void launch() {
		Host.clips();
		activity = Robolectric.buildActivity(Sushi_Slash_Activity.class).setup().get();
	}

	private static AssetConfig parse(String text) throws Exception {
		// AssetConfig's no-argument constructor is private, so reflection builds an empty config
		// for parse() to fill.
		Constructor<AssetConfig> empty = AssetConfig.class.getDeclaredConstructor();
		empty.setAccessible(true);
		AssetConfig config = empty.newInstance();
		Method parse = AssetConfig.class.getDeclaredMethod("parse", byte[].class);
		parse.setAccessible(true);
		// The cast to Object passes the byte array as one argument, not spread out as varargs.
		parse.invoke(config, (Object) text.getBytes(StandardCharsets.UTF_8));
		return config;
	}

	@Test
	public void assetConfigReadsSectionsCommentsNumbersAndArrays() throws Exception {
		// The text mixes CRLF and LF line ends and holds a comment line, a trailing comment, hex,
		// an empty array entry and a last line with no line end.
		AssetConfig config = parse("// a comment = 1\r\n"
				+ "top = 3 // trailing note\n"
				+ "Ball = {\n"
				+ "  Ballnum = 0x1F\n"
				+ "  speed = 2.5\n"
				+ "  Point1 = 10, -20.5,, 30\n"
				+ "}\n"
				+ "after = 7\n"
				+ "name = sushi\n"
				+ "unterminated = 9");
		assertEquals(3, config.getInt("top"));
		assertEquals(31, config.getInt("Ball.Ballnum"));
		assertEquals(2.5, config.getDouble("Ball.speed"), 0);
		// getInt gives -911 for 2.5, which is not an int, while getShort reads the same value as
		// 2.
		assertEquals(-911, config.getInt("Ball.speed"));
		assertEquals(2, config.getShort("Ball.speed"));
		// The empty entry between the commas is skipped, and -20.5 comes back as -21.
		assertArrayEquals(new int[] { 10, -21, 30 }, config.getIntArray("Ball.Point1"));
		assertEquals("a closed section leaves the root", 7, config.getInt("after"));
		// A key inside a section is reached only with its section prefix.
		assertEquals(-911, config.getInt("Ballnum"));
		assertEquals(-911, config.getDouble("name"), 0);
		// The last line, which has no line end, yields no key, so the given default comes back.
		assertEquals(-1, config.getInt("unterminated", -1));
		assertEquals(-911, config.getInt("a comment"));
		assertNull(config.getIntArray("missing"));
		// There is no such asset, so every key is missing; still, Ball.Ball1_splitin reads 30, and
		// have_props takes the given default.
		AssetConfig missing = new AssetConfig(activity, "s9_1.txt");
		assertEquals(-911, missing.getInt("Polygon.Pointnum"));
		assertEquals(30, missing.getShort("Ball.Ball1_splitin"));
		assertEquals(0, missing.getInt("have_props", 0));
	}

	@Test
	public void intParserReadsDecimalAndHexAndFallsBack() {
		assertEquals(42, IntParser.parseIntOrHex("42", -1));
		assertEquals(-7, IntParser.parseIntOrHex("-7", -1));
		assertEquals(31, IntParser.parseIntOrHex("0x1F", -1));
		assertEquals(255, IntParser.parseIntOrHex("0XfF", -1));
		// A decimal point or a bad hex digit gives the fallback, and so does null.
		assertEquals(-1, IntParser.parseIntOrHex("4.5", -1));
		assertEquals(-1, IntParser.parseIntOrHex("0xZZ", -1));
		assertEquals(-1, IntParser.parseIntOrHex(null, -1));
	}

	@Test
	public void elapsedTimerLeavesThePausedTimeOut() throws Exception {
		ElapsedTimer timer = new ElapsedTimer();
		timer.start();
		// 1.1 s of real time reads as one whole second.
		Thread.sleep(1100);
		assertEquals(1, timer.elapsedSeconds());
		timer.pause();
		// The second spent paused is left out, and resuming does not add it back.
		Thread.sleep(1000);
		assertEquals(1, timer.elapsedSeconds());
		timer.resume();
		assertEquals(1, timer.elapsedSeconds());
	}

	@Test
	public void levelProgressReadsItsStagesKeysAndSavesThePassLevel() {
		SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
		// Stage 2 gets a score and a pass level, and stage 1 gets a score that must survive the
		// save below.
		prefs.edit().putInt("s2Score3", 8000).putInt("s2passlevel", 5).putInt("s1Score3", 100).commit();
		LevelProgress stage2 = new LevelProgress(activity, 40, 2);
		// count starts at 1 whatever is stored, while passLevel and scores come from the s2 keys;
		// scores[3] is key s2Score3.
		assertEquals(1, stage2.count);
		assertEquals(5, stage2.passLevel);
		assertEquals(8000, stage2.scores[3]);
		assertEquals(0, stage2.scores[4]);
		// Stage 3 has nothing stored, so its pass level falls back to 1.
		assertEquals(1, new LevelProgress(activity, 40, 3).passLevel);
		stage2.passLevel = 6;
		stage2.scores[4] = 9999;
		// Only the pass level is written, and the other stage's keys are left alone.
		stage2.saveProgress();
		assertEquals(6, prefs.getInt("s2passlevel", 0));
		assertEquals("only the pass level is saved", 0, prefs.getInt("s2Score4", 0));
		assertEquals(100, prefs.getInt("s1Score3", 0));
	}

	private static PolygonSlicer square() {
		return outline(0, 0, 100, 0, 100, 100, 0, 100);
	}

	@Test
	public void polygonSlicerMeasuresTestsAndSplits() {
		PolygonSlicer square = square();
		assertEquals(10000, square.computeArea(), 1e-6);
		assertTrue(square.isInside(new Point(50, 50, 0)));
		assertFalse(square.isInside(new Point(150, 50, 0)));
		assertFalse(square.isInside(new Point(50, -1, 0)));
		assertFalse("a cut that misses", square.trySplit(new Point(200, -10, 0), new Point(201, 110, 0)));
		assertFalse("a cut that ends inside", square.trySplit(new Point(30, -10, 0), new Point(31, 50, 0)));
		// The line from (30,−10) to (31,110) crosses y = 0 at x ≈ 30.083 and y = 100 at x ≈
		// 30.917. The smaller part is a trapezium of mean width 30.5, so its area is 3050.
		assertTrue(square.trySplit(new Point(30, -10, 0), new Point(31, 110, 0)));
		PolygonSlicer left = square.getLeftPart(), right = square.getRightPart();
		left.rebuildEdges();
		right.rebuildEdges();
		double l = left.computeArea(), r = right.computeArea();
		assertEquals(10000, l + r, 1e-6);
		assertEquals(3050, Math.min(l, r), 1e-6);
		// The split leaves the original outline's area unchanged; the test rebuilds each part's
		// edges before measuring it.
		assertEquals(10000, square.computeArea(), 1e-6);
		square = square();
		assertTrue("an exactly vertical cut", square.trySplit(new Point(30, -10, 0), new Point(30, 110, 0)));
		left = square.getLeftPart();
		left.rebuildEdges();
		// A vertical cut at x = 30 leaves 30 × 100 = 3000 on the smaller side.
		assertEquals(3000, Math.min(left.computeArea(), 10000 - left.computeArea()), 1e-6);
		// Concave outlines: an ear whose chord is vertical, and rays that cross two sides of an ear.
		assertEquals(3035, outline(242, 150, 151, 152, 100, 186, 76, 96, 151, 148).computeArea(), 1e-6);
		assertEquals(6767.5, outline(242, 150, 231, 193, 180, 193, 155, 192, 139, 180, 134, 165, 90, 165,
				129, 145, 66, 76, 142, 129, 164, 39, 151, 148, 161, 144).computeArea(), 1e-6);
	}

	static PolygonSlicer outline(double... xy) {
		// Adds the x, y pairs in order and rebuilds the edges, so the outline is ready to measure,
		// test or split; LevelTest uses it as a probe box.
		PolygonSlicer outline = new PolygonSlicer();
		for (int i = 0; i < xy.length; i += 2) {
			outline.addVertex(xy[i], xy[i + 1]);
		}
		outline.rebuildEdges();
		return outline;
	}

	@Test
	public void levelSelectStarBands() throws Exception {
		int[] scores = activity.progress[0].scores;
		// The scores sit at the band edges: stars rise above 0, above 7500 and above 9000, so 7500
		// and 9000 stay in the lower band.
		int[] given = { 0, 1, 7500, 7501, 9000, 9001 };
		System.arraycopy(given, 0, scores, 0, given.length);
		GameView3 select = new GameView3(activity);
		Field stars = GameView3.class.getDeclaredField("starCounts");
		stars.setAccessible(true);
		int[] counts = (int[]) stars.get(select);
		assertArrayEquals(new int[] { 0, 1, 1, 2, 2, 3 }, Arrays.copyOf(counts, 6));
	}

	/** Ends s1_2 (success factor 0.49) after the given play time, cuts and area left. */
	private SushiView end(double millis, int cuts, double areaLeft) throws Exception {
		activity.mode = 0;
		activity.progress[0].count = 2;
		activity.gameView = new GameView(activity);
		// The view takes the level from the activity's mode and count, with a GameView built just
		// before it.
		SushiView view = new SushiView(activity);
		Field elapsed = SushiView.class.getDeclaredField("elapsedMillis");
		elapsed.setAccessible(true);
		// The ending frame itself adds one frame time.
		elapsed.setDouble(view, millis - view.renderLoop.frameDelay);
		view.cutCount = cuts;
		view.remainingRatio = areaLeft;
		view.startTime = System.currentTimeMillis();
		view.gameState = 2;
		// One frame with state 2 and these values ends the level and scores it.
		view.onDraw(new Canvas());
		assertEquals(5, view.gameState);
		return view;
	}

	@Test
	public void levelScoreTakesTimeAndCutsOffAddsTheAreaBonusAndGivesStars() throws Exception {
		SushiView view = end(95000, 3, 0.245);
		// 95 s is 1 min 35 s. The score is 10000, less 9 × 63 for the time and 3 × 123 for three
		// cuts, plus 500: 9564, with three stars.
		assertEquals(10000 - 9 * 63 - 3 * 123 + 500, view.score);
		assertEquals(3, view.stars);
		assertEquals(1, view.minutes);
		assertEquals(35, view.seconds);
		// Ten cuts cost 10 × 123 = 1230, with no time cost and no bonus, leaving 8770 and two
		// stars. That is below 9564, so the best score and its key s1Score1 (level 2 is index 1)
		// keep the first result.
		view = end(0, 10, 0.49);
		assertEquals(10000 - 1230, view.score);
		assertEquals(2, view.stars);
		assertEquals("the best stays", 9564, view.bestScore);
		assertEquals(9564, activity.getPreferences(Context.MODE_PRIVATE).getInt("s1Score1", 0));
		// 700 s and 40 cuts would take the score far down, but the caps hold it at 2000, one star.
		view = end(700000, 40, 0.49);
		assertEquals("both penalties are capped", 2000, view.score);
		assertEquals(1, view.stars);
	}
}
