/*
 * Drives the game's activity under Robolectric through its title, options, section, level-select,
 * loading and More screens by tapping fixed coordinates and waiting on the current view's state
 * fields. Each test builds a Host, either directly or through sections() and levelSelect(), which
 * reach a screen first. The @After hook closes whatever Host is left. Launch counts and
 * preferences are written before a Host is built, since the activity reads them when it is
 * created. Private fields (soundPool, starCounts) are read by reflection.
 */
package com.evralin.sushislash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.google.ads.AdView;
import java.lang.reflect.Field;
import java.security.Permission;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSoundPool;

/** The activity and its screens: title, options, sections, level select, loading and More. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN, shadows = Host.ScreenSurfaceView.class)
public class ScreensTest {
	// Hit boxes on a 320x569 screen (the layout for screens taller than 480 px).
	static final float[] PLAY = { 200, 430 }, OPTIONS = { 215, 473 }, MORE = { 65, 498 },
			SECTION_BACK = { 250, 480 }, BOX1 = { 110, 55 }, BOX2 = { 110, 155 }, BOX3 = { 210, 255 },
			MUSIC_OFF = { 242, 121 }, SOUND_OFF = { 242, 181 }, OPTIONS_BACK = { 250, 480 },
			CARD1 = { 78, 86 }, CARD2 = { 78, 176 }, SELECT_BACK = { 250, 468 };

	/**
	 * Null until a test launches the activity; tests that close it themselves set it back to null
	 * so closeWindow does not close it a second time.
	 */
	private Host host;

	@After
	public void closeWindow() {
		if (host != null) {
			host.close();
		}
	}

	private void tap(float[] at) throws InterruptedException {
		host.tap(at[0], at[1]);
	}

	/**
	 * Polls for up to 5000 ms rather than checking once, so a screen switch that lands after the
	 * tap returns is still seen.
	 */
	private boolean showing(Class<?> screen) throws InterruptedException {
		return host.until(() -> screen.isInstance(host.activity.currentView), 5000);
	}

	/**
	 * The title view becomes the section screen in place: the test sees state go from 0 to 1 on
	 * the same GameView2, not a new view.
	 */
	private GameView2 sections() throws InterruptedException {
		host = new Host();
		tap(PLAY);
		GameView2 menu = (GameView2) host.activity.currentView;
		assertTrue(host.until(() -> menu.state == 1, 3000));
		return menu;
	}

	private GameView3 levelSelect(float[] box) throws InterruptedException {
		sections();
		host.pass(300);
		tap(box);
		assertTrue(showing(GameView3.class));
		GameView3 select = (GameView3) host.activity.currentView;
		// Waits for loaded, which the screen sets once its bitmaps are ready; a test below clears
		// it again to recreate the pre-load state.
		assertTrue(host.until(() -> select.loaded, 5000));
		return select;
	}

	/**
	 * soundPool is private, so it is read by reflection and wrapped in its shadow to check which
	 * sounds were played.
	 */
	private ShadowSoundPool clicks() throws Exception {
		Field pool = Sushi_Slash_Activity.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(host.activity));
	}

	@Test
	public void launchShowsTheMenuWithMusicBannerAndWakeLock() throws Exception {
		host = new Host();
		assertTrue(host.activity.currentView instanceof GameView2);
		assertEquals(0, ((GameView2) host.activity.currentView).state);
		assertTrue(host.activity.music.isPlaying());
		assertEquals(R.raw.music1, shadowOf(host.activity.music).getSourceResId());
		ViewGroup content = host.activity.findViewById(android.R.id.content);
		boolean banner = false;
		// Only the content root's direct children are scanned, so an AdView nested deeper would
		// not count as the banner.
		for (int i = 0; i < content.getChildCount(); i++) {
			banner |= content.getChildAt(i) instanceof AdView;
		}
		assertTrue(banner);
		// The wake lock from the latest creation in the run must already be held right after
		// launch.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void ratingDialogShowsWhenTheStoredLaunchCountIsFourAndItsButtonsWork() throws Exception {
		// This leaves the stored count at 4 before launch; the launch itself adds one, as the next
		// test shows going from 5 to 6.
		launchesBefore(4);
		host = new Host();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs a step so anything the click queued has run before the started intent is read.
		host.step();
		Intent rate = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(host.activity.getString(R.string.dearuser_appurl), rate.getData().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.step();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void launchCountStopsAtThirtyOneAndOtherCountsShowNoDialog() throws Exception {
		launchesBefore(5);
		host = new Host();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(6, storedLaunches());
		host.close();
		host = null;
		// launchesBefore adds to the stored 6, so 25 more gives 31 before this launch; the count
		// still reads 31 afterwards, so counting stops there.
		launchesBefore(31 - 6);
		// Launched without a Host, so closeWindow has nothing to close for this second activity.
		Robolectric.buildActivity(Sushi_Slash_Activity.class).setup();
		assertEquals(31, storedLaunches());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Increments add to whatever count is already stored rather than setting it, which the
	 * two-step count test relies on.
	 */
	private static void launchesBefore(int launches) {
		CountStore store = new CountStore(RuntimeEnvironment.getApplication());
		store.open();
		for (int i = 0; i < launches; i++) {
			store.increment();
		}
		store.close();
	}

	private static int storedLaunches() {
		CountStore store = new CountStore(RuntimeEnvironment.getApplication());
		store.open();
		int count = store.readCount();
		store.close();
		return count;
	}

	@Test
	public void optionsSwitchMusicAndSoundKeepThemAndGoBack() throws Exception {
		host = new Host();
		tap(OPTIONS);
		assertTrue(showing(MenuView.class));
		tap(MUSIC_OFF);
		assertFalse(host.activity.musicOn);
		assertFalse(host.activity.music.isPlaying());
		tap(SOUND_OFF);
		assertFalse(host.activity.soundOn);
		tap(OPTIONS_BACK);
		assertTrue(showing(GameView2.class));
		// The new Host rebuilds the activity, so the off settings checked next can only come from
		// saved preferences.
		host.close();
		host = new Host();
		assertFalse(host.activity.musicOn);
		assertFalse(host.activity.soundOn);
		assertFalse(host.activity.music.isPlaying());
		tap(OPTIONS);
		assertTrue(showing(MenuView.class));
		// Tapping 48 px left of MUSIC_OFF, at (194, 121), turns music back on and writes "Music"
		// as true.
		tap(new float[] { MUSIC_OFF[0] - 48, MUSIC_OFF[1] });
		assertTrue(host.activity.music.isPlaying());
		assertTrue(host.activity.getPreferences(Context.MODE_PRIVATE).getBoolean("Music", false));
	}

	@Test
	public void buttonsClickOnlyWhileSoundIsOn() throws Exception {
		sections();
		ShadowSoundPool clicks = clicks();
		// The Play tap made in sections() has already played kaka once.
		assertTrue(clicks.wasResourcePlayed(R.raw.kaka));
		clicks.clearPlayed();
		// soundOn is cleared directly on the activity, and earlier plays are cleared, so the BOX1
		// tap is checked alone.
		host.activity.soundOn = false;
		host.pass(300);
		tap(BOX1);
		assertTrue(showing(GameView3.class));
		assertFalse(clicks.wasResourcePlayed(R.raw.kaka));
	}

	@Test
	public void playShowsTheSectionsAndBackReturnsToTheTitle() throws Exception {
		GameView2 menu = sections();
		host.pass(300);
		tap(BOX3);
		host.pass(300);
		// BOX3 leaves the same view in place, so that box opens no stage here.
		assertSame(menu, host.activity.currentView);
		// Back on the section screen returns to the title state 0 on the same view.
		host.back();
		assertEquals(0, menu.state);
		tap(PLAY);
		assertTrue(host.until(() -> menu.state == 1, 3000));
		host.pass(300);
		tap(SECTION_BACK);
		assertTrue(host.until(() -> menu.state == 0, 3000));
	}

	@Test
	public void levelSelectShowsTheStageSwipesItsPagesAndGoesBack() throws Exception {
		// A stored best score for stage 2's first level, read when the stage opens.
		RuntimeEnvironment.getApplication().getSharedPreferences("Sushi_Slash_Activity", Context.MODE_PRIVATE)
				.edit().putInt("s2Score0", 9500).commit();
		// The preferences file name matches the activity's local class name, the one
		// getPreferences uses, so the screen sees this stored score.
		GameView3 select = levelSelect(BOX2);
		// BOX2 picks mode 1 and switches the music to music2.
		assertEquals(1, host.activity.mode);
		assertEquals(R.raw.music2, shadowOf(host.activity.music).getSourceResId());
		assertEquals(4, host.activity.pageCount);
		// Only the first level is open: its card has an unlocked bitmap, and the second card has
		// only a locked one.
		assertNotNull(select.unlockedBitmaps[0]);
		assertNull(select.unlockedBitmaps[1]);
		assertNotNull(select.lockedBitmaps[1]);
		Field stars = GameView3.class.getDeclaredField("starCounts");
		stars.setAccessible(true);
		// The stored best of 9500 for s2 level 0 gives the first card 3 stars.
		assertEquals(3, ((int[]) stars.get(select))[0]);
		// A 150 px leftward drag from x 250 to 100; the wait ends on page 2 once scrollState is
		// back to 0.
		host.drag(250, 300, 100, 300);
		assertTrue(host.until(() -> select.currentPage == 2 && select.scrollState == 0, 3000));
		host.back();
		assertTrue(showing(GameView2.class));
		// Back from level select goes to the section screen (state 1), not the title.
		assertEquals(1, ((GameView2) host.activity.currentView).state);
	}

	@Test
	public void levelSelectTakesNoTapAndFreesNothingBeforeItsBitmapsAreSet() throws Exception {
		GameView3 select = levelSelect(BOX1);
		host.pass(100);
		// As the screen stands until its loader has set the bitmaps.
		select.loaded = false;
		select.buttonBitmap = select.pressedButtonBitmap = select.pageDotBitmap = null;
		select.pageIndicatorBitmap = select.starBitmap = select.cardBackBitmap = null;
		// With loaded false both taps must be ignored, and after 300 ms the same screen is still
		// current.
		tap(SELECT_BACK);
		tap(CARD1);
		host.pass(300);
		assertSame(select, host.activity.currentView);
		// Closing here tears the screen down with its bitmaps null and must not throw; host is
		// then cleared for closeWindow.
		host.close();
		host = null;
	}

	@Test
	public void anUnlockedCardLoadsItsLevelAndALockedOneDoesNothing() throws Exception {
		levelSelect(BOX1);
		// CARD2 is locked, so the level-select screen stays current.
		tap(CARD2);
		host.pass(300);
		assertTrue(host.activity.currentView instanceof GameView3);
		tap(CARD1);
		assertTrue(showing(GameView.class));
		GameView loading = (GameView) host.activity.currentView;
		// Loading may take up to 10 s; once waitingForTap is set, loadProgress reads 100 and any
		// tap starts the level.
		assertTrue(host.until(() -> loading.waitingForTap, 10000));
		assertEquals(100, loading.loadProgress);
		host.tap(160, 300);
		assertTrue(showing(SushiView.class));
		// Starting the stage-index-0 level raises progress[0].count to 1.
		assertEquals(1, host.activity.progress[0].count);
	}

	@Test
	public void moreOpensThePageAndHidesItsBarAt100() throws Exception {
		host = new Host();
		host.pass(1500);
		tap(MORE);
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(More.class.getName(), intent.getComponent().getClassName());
		// The started intent is only recorded, so More is built from it by hand.
		More more = Robolectric.buildActivity(More.class, intent).setup().get();
		WebView web = findWebView(more.findViewById(android.R.id.content));
		assertEquals(more.getString(R.string.more_url), shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, more.progressBar.getVisibility());
		// Progress 60 keeps the bar shown; only 100 hides it.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
		assertEquals(View.VISIBLE, more.progressBar.getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, more.progressBar.getVisibility());
	}

	/**
	 * Depth-first search that returns the first WebView in child order, or null when the tree has
	 * none.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	@SuppressWarnings("removal")
	public void backOnTheTitleSavesProgressAndExits() throws Exception {
		host = new Host();
		host.activity.progress[1].passLevel = 7;
		SecurityManager before = System.getSecurityManager();
		// Allows every permission but turns System.exit into a SecurityException carrying the
		// status, so the exit is seen without ending the test run; the old manager is restored in
		// finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			host.back();
			fail("Back on the title exits");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// progress[1].passLevel is saved under "s2passlevel", so index 1 maps to s2 and the stored
		// value is 7.
		assertEquals(7, host.activity.getPreferences(Context.MODE_PRIVATE).getInt("s2passlevel", 0));
	}

	@Test
	public void leavingAndComingBackPausesAndResumes() throws Exception {
		host = new Host();
		host.activity.progress[0].passLevel = 3;
		host.controller.pause();
		assertFalse(host.activity.music.isPlaying());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Pausing saves progress[0] under "s1passlevel", giving 3.
		assertEquals(3, host.activity.getPreferences(Context.MODE_PRIVATE).getInt("s1passlevel", 0));
		// The window takes the surface away while the activity is in the background.
		host.surface(null);
		// Losing the surface must not recycle the title's floatOne bitmap, which is still drawn
		// after resume.
		assertFalse(((GameView2) host.activity.currentView).floatOne.isRecycled());
		host.controller.resume();
		host.step();
		assertTrue(host.activity.music.isPlaying());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
