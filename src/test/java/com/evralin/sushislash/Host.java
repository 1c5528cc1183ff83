// Host: the Android host's part for the start (Play) and the tests, and no more. It gives every
// SurfaceView a holder that draws into one 320x569 screen bitmap, plays the window system (the
// new content view's surface is created, the old one's destroyed), runs the main looper with its
// clock and feeds touches and the Back key. The game's own threads do the drawing.
package com.evralin.sushislash;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

final class Host {
	/** The display: 320x569 px, the most the activity uses (it caps width 320, height 569). */
	static final int WIDTH = 320, HEIGHT = 569;
	/** The display qualifiers that give the activity that screen. */
	static final String SCREEN = "w320dp-h569dp-port-mdpi";
	/** Real time between the points of a drag, and between a tap's down and up. */
	static final long MOVE_MS = 25, STEP_MS = 20;

	/**
	 * The one screen that all surfaces draw into, under NATIVE graphics. The tests run under
	 * LEGACY graphics, which records draw calls and cannot draw a bitmap that lies partly off a
	 * bitmap canvas: there every surface hands out a canvas without a bitmap.
	 */
	static Bitmap screen;

	/** SurfaceView whose holder hands out canvases on the shared screen. */
	@Implements(SurfaceView.class)
	public static class ScreenSurfaceView extends ShadowSurfaceView {
		/**
		 * Each shadowed view owns one holder, so the callbacks a view registers stay with it and
		 * surface() finds them again through getHolder().
		 */
		private final ScreenHolder holder = new ScreenHolder();

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	/** Keeps the view's callbacks (FakeSurfaceHolder) and draws on the screen bitmap. */
	public static class ScreenHolder extends ShadowSurfaceView.FakeSurfaceHolder {
		@Override
		public Canvas lockCanvas() {
			// With Host() the bare canvas has no bitmap, so drawing lands nowhere. With Host(true)
			// every surface draws straight into the same bitmap, and a shot sees the last frame
			// drawn.
			return screen != null ? new Canvas(screen) : new Canvas();
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		/**
		 * There is nothing to post, because the canvas already drew into the screen bitmap.
		 */
		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}

		@Override
		public Rect getSurfaceFrame() {
			// Every surface reports the full display, whatever the view's own layout size.
			return new Rect(0, 0, WIDTH, HEIGHT);
		}
	}

	final ActivityController<Sushi_Slash_Activity> controller;
	final Sushi_Slash_Activity activity;
	/** The content SurfaceView whose surface exists now, or null. */
	private SurfaceView shown;
	/** The view that got the current gesture's ACTION_DOWN. */
	private SurfaceView gestureView;

	/** Starts the game as a launcher would, and shows its first screen. */
	Host() {
		this(false);
	}

	Host(boolean pixels) {
		// This is static and reset by every Host, so a new Host never draws into an earlier one's
		// bitmap; it stays null when pixels is false.
		screen = pixels ? Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888) : null;
		// This runs before setup(), so players created while the activity starts already get a
		// clip.
		clips();
		controller = Robolectric.buildActivity(Sushi_Slash_Activity.class).setup();
		activity = controller.get();
		// The first step gives the first content view its surface, as a window would once the
		// activity is shown.
		step();
	}

	/**
	 * Any data source is a day-long clip, so MediaPlayer.create(ctx, R.raw.x) gives a player and
	 * looping music does not restart within a test or a script.
	 */
	static void clips() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(86_400_000, 0));
	}

	void tap(float x, float y) throws InterruptedException {
		// Both events carry this down time, so the ACTION_UP belongs to the same gesture. The 25
		// ms between them pass in real time as well as on the looper.
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, down);
		pass(MOVE_MS);
		touch(MotionEvent.ACTION_UP, x, y, down);
	}

	void drag(float x1, float y1, float x2, float y2) throws InterruptedException {
		long start = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x1, y1, start);
		// There are eight moves, 25 ms apart. From (0,100) to (320,100) the fourth lands at x =
		// 320 × 4/8 = 160, and the eighth at the end point, which the ACTION_UP repeats.
		int moves = 8;
		for (int i = 1; i <= moves; i++) {
			pass(MOVE_MS);
			float f = i / (float) moves;
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, start);
		}
		pass(MOVE_MS);
		touch(MotionEvent.ACTION_UP, x2, y2, start);
	}

	/** The Back key; on the title screen the game ends with System.exit(0), as on a phone. */
	void back() {
		// Only the key-down is delivered. step() then runs what it set off and swaps surfaces if
		// the content view changed.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		step();
	}

	/**
	 * One touch event, at screen coordinates. As in a window, a gesture belongs to the view that
	 * got its ACTION_DOWN: once that view has left the window, the rest of the gesture is dropped.
	 */
	private void touch(int action, float x, float y, long downTime) {
		if (action == MotionEvent.ACTION_DOWN) {
			// The owner is chosen at ACTION_DOWN. If the window then has no SurfaceView, it stays
			// null and the whole gesture is dropped.
			gestureView = contentView();
		}
		if (gestureView != null && gestureView == contentView()) {
			// The event time is the current uptime while the down time stays the gesture's, so
			// moves carry their real spacing.
			MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
			gestureView.dispatchTouchEvent(e);
			e.recycle();
		}
		// It steps after every event, even a dropped one, so a screen change from one event takes
		// effect before the next event picks its view.
		step();
	}

	/** Lets ms of real time pass, the main looper's clock keeping pace. */
	void pass(long ms) throws InterruptedException {
		// Time goes in slices of at most STEP_MS: pass(50) sleeps and idles 20, 20 and then 10 ms,
		// and steps after each slice so surfaces follow screen changes.
		for (long t = 0; t < ms; t += STEP_MS) {
			long n = Math.min(STEP_MS, ms - t);
			Thread.sleep(n);
			// Sleeping gives the game's own threads real time, and idleFor moves the looper's
			// clock by the same amount, so delayed messages come due in pace.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(n));
			step();
		}
	}

	/** Lets time pass until the condition holds; false if it still fails after ms. */
	boolean until(BooleanSupplier condition, long ms) throws InterruptedException {
		// The condition is checked before every slice, so one that already holds costs no time.
		// The loop can run a little past ms: until(c, 50) passes three slices, 60 ms.
		for (long t = 0; t < ms && !condition.getAsBoolean(); t += STEP_MS) {
			pass(STEP_MS);
		}
		return condition.getAsBoolean();
	}

	/** Runs what is due on the main looper, then gives a new content view its surface. */
	void step() {
		shadowOf(Looper.getMainLooper()).idle();
		// This loops rather than checking once, because the idle after giving a view its surface
		// may put up yet another view, and each swap needs its own destroy and create.
		while (contentView() != shown) {
			surface(contentView());
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The window's part: destroys the surface shown so far, then creates one for next. */
	void surface(SurfaceView next) {
		if (shown != null) {
			SurfaceHolder h = shown.getHolder();
			// All of the old view's callbacks hear surfaceDestroyed before any new one hears
			// surfaceCreated, so the old screen's threads stop before the new screen starts.
			for (SurfaceHolder.Callback c : callbacks(shown)) {
				c.surfaceDestroyed(h);
			}
		}
		// shown changes before the new callbacks run, so screenLock() already names the new holder
		// while they run.
		shown = next;
		if (next != null) {
			SurfaceHolder h = next.getHolder();
			for (SurfaceHolder.Callback c : callbacks(next)) {
				c.surfaceCreated(h);
			}
			// surfaceChanged comes only after every callback has had surfaceCreated, always with
			// the full 320x569 size in RGBA_8888.
			for (SurfaceHolder.Callback c : callbacks(next)) {
				c.surfaceChanged(h, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
			}
		}
	}

	/** The window goes away: the last surface is destroyed, which stops its threads. */
	void close() {
		surface(null);
	}

	private static List<SurfaceHolder.Callback> callbacks(SurfaceView view) {
		// The list is copied, so a callback that adds or removes callbacks while it runs does not
		// disturb these loops. The cast needs the ScreenSurfaceView shadow, which the classes that
		// build a Host with surfaces declare.
		return new ArrayList<>(((ScreenHolder) view.getHolder()).getCallbacks());
	}

	/** The SurfaceView among the window's content (an ad banner may sit beside it). */
	SurfaceView contentView() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			// The first SurfaceView child wins. With none, the result is null, which step() and
			// surface() treat as a window with no surface.
			if (content.getChildAt(i) instanceof SurfaceView) {
				return (SurfaceView) content.getChildAt(i);
			}
		}
		return null;
	}

	/** The drawing view's holder, to hold while reading the screen. */
	Object screenLock() {
		// With no shown view it falls back to the bitmap itself, so a caller has an object to
		// synchronize on as long as that bitmap exists.
		return shown != null ? shown.getHolder() : screen;
	}
}
