/*
 * Runs the game in one activity and swaps the whole content view when the handler gets a message:
 * 1 shows a MenuView; 2, 4 and 7 show a GameView2 through showMenu; 3 shows a GameView3; 5 shows a
 * GameView and starts LoaderThread; 6 shows the sushi view. The activity also holds state the
 * views read, such as the clamped screen size and scale, per-set level progress, touch points and
 * sound settings. The wake lock and music follow pause and resume, and progress is saved on pause
 * and before exit.
 */
package com.evralin.sushislash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;

public class Sushi_Slash_Activity extends Activity implements Handler.Callback {
	private GameView3 selectView;
	private AdManager adManager;
	public View currentView;
	private SoundPool soundPool;
	public MediaPlayer music;
	public GameView gameView;
	public int mode;
	SharedPreferences prefs;
	SharedPreferences unusedPrefs;
	SharedPreferences statePrefs;
	public int pageCount;
	private HashMap soundIds;
	private double scaleX;
	public double scaleY;
	public Point[] points = new Point[3];
	public float screenWidth;
	public float screenHeight;
	boolean inBackground;
	double dragX = 0;
	double dragY = 0;
	Handler handler;
	private GameView2 menuView;
	private MenuView titleView;
	boolean cutReady;
	boolean previewing = false;
	boolean restartPending = false;
	private DisplayMetrics metrics = new DisplayMetrics();
	private PowerManager.WakeLock wakeLock;
	private AssetConfig config;
	/**
	 * Index i holds the progress of set i+1, or null when Config.txt has no level count for it;
	 * saveAllProgress skips the nulls.
	 */
	LevelProgress[] progress = new LevelProgress[4];
	private int frameDelay = 20;
	boolean soundOn;
	boolean musicOn;
	SushiView sushiView;
	float offsetX;
	private boolean created;

	/**
	 * skip is passed to startPlaying. The ad is shown again only on screens taller than 533
	 * pixels, as on the MenuView and select screens.
	 */
	private void showMenu(boolean skip) {
		menuView = new GameView2(this);
		menuView.startPlaying(skip);
		currentView = menuView;
		this.setContentView(menuView);
		if (screenHeight > 533) {
			adManager.showAd();
		}
	}

	private void showSushi() {
		currentView = sushiView;
		this.setContentView(sushiView);
		adManager.showAd();
	}

	/**
	 * A lock is created and acquired only while this field is null. onPause releases and clears
	 * it, so each resume gets a fresh one.
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) (this
					.getSystemService(Context.POWER_SERVICE));
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
					this.getClass().getCanonicalName());
			wakeLock.acquire();
		}
	}

	private void saveAllProgress() {
		for (LevelProgress lpg : progress) {
			if (lpg != null) {
				lpg.saveProgress();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		acquireWakeLock();
		created = true;

		// The window flags and the no-title feature are set before showMenu calls setContentView;
		// the platform requires requestWindowFeature to come first.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// The play area is capped at 320 by 569 pixels and centred across the width. A 480 by 800
		// screen gives offsetX 80, scaleX 1.0 and scaleY 569/480, about 1.19.
		if (screenWidth > 320) {
			offsetX = (screenWidth - 320) / 2;
			screenWidth = 320;
		}
		if (screenHeight > 569) {
			screenHeight = 569;
		}
		scaleX = screenWidth / 320.0;
		scaleY = screenHeight / 480.0;
		mode = 0;
		config = new AssetConfig(this, "Config.txt");
		for (int i = 0; i < 4; i++) {
			// Keys s1 to s4 give each set's level count. The default -1 marks a missing key and
			// leaves that slot null.
			int levelCount = config.getInt("s" + (i + 1), -1);
			if (levelCount != -1) {
				progress[i] = new LevelProgress(this, levelCount, i + 1);
			}
		}
		if (screenWidth <= 320) {
			frameDelay = 30;
		} else {
			frameDelay = 60;
		}
		previewing = false;
		points[0] = new Point(-100, -100, 0);
		points[1] = new Point(-100, -100, 0);
		points[2] = new Point(-100, -100, 0);
		this.getResources();
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundIds = new HashMap();
		soundIds.put(1, soundPool.load(this, R.raw.kaka, 1));
		prefs = getPreferences(MODE_PRIVATE);
		musicOn = prefs.getBoolean("Music", true);
		// statePrefs refers to the same activity preferences file as prefs, and the Sound flag is
		// read from prefs.
		statePrefs = getPreferences(MODE_PRIVATE);
		soundOn = prefs.getBoolean("Sound", true);
		if (musicOn) {
			try {
				if (music != null && !music.isPlaying()) {
					music.start();
					music.setLooping(true);
				}
			} catch (Exception e) {
			}
		}

		handler = new Handler(this);
		adManager = new AdManager(this);
		adManager.showBanner((int) screenHeight);

		showMenu(false);

		// count is the value read before this launch's increment. The stored value stops at 31,
		// and the dialog appears only when count reads 4, 12 or 30.
		CountStore countStore = new CountStore(this);
		countStore.open();
		int count = countStore.readCount();
		if (count < 31) {
			countStore.increment();
		}
		countStore.close();
		if (count == 4 || count == 12 || count == 30) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.dearuser_title)
					.setMessage(R.string.dearuser_content)
					.setPositiveButton(R.string.dearuser_OK,
							new RateClickListener(this))
					.setNegativeButton(R.string.dearuser_skip,
							new DismissClickListener(this)).create().show();
		}

	}

	/**
	 * Plays sound 1 at the music stream's current fraction of its maximum: a volume of 6 out of 15
	 * plays at 0.4 on both channels.
	 */
	public final void playClick() {
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		float audioMaxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volumeCurrent = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float wantVolume = volumeCurrent / audioMaxVolume;
		soundPool.play((Integer) soundIds.get(1), wantVolume, wantVolume, 1, 0,
				1);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			titleView = new MenuView(this);
			currentView = titleView;
			this.setContentView(titleView);
			if (screenHeight > 533) {
				adManager.showAd();
			}
			break;
		case 2:
			showMenu(false);
			break;
		case 3:
			// currentView is cleared and a collection is requested before the new select view is
			// built.
			currentView = null;
			System.gc();
			selectView = new GameView3(this);
			this.setContentView(selectView);
			currentView = selectView;
			if (screenHeight > 533) {
				adManager.showAd();
			}
			break;
		case 4:
			showMenu(false);
			break;
		case 5:
			// Both threads of any previous sushiView are stopped before it is dropped. sushiView
			// is always null afterwards, so LoaderThread always runs.
			if (sushiView != null) {
				sushiView.renderLoop.stopRunning();
				sushiView.gameLoop.stopRunning();
				sushiView = null;
			}
			menuView = null;
			titleView = null;
			gameView = new GameView(this);
			this.setContentView(gameView);
			adManager.showAd();
			currentView = gameView;
			if (sushiView == null) {
				new LoaderThread(this).start();
			} else {
				showSushi();
			}
			break;
		case 6:
			// Case 6 needs sushiView to be set before the message arrives; it starts the timer and
			// then shows the view.
			sushiView.timer.start();
			showSushi();
			break;
		case 7:
			showMenu(true);
			break;
		// Returning false for any other code lets the Handler fall back to its own handleMessage.
		default:
			return false;
		}
		return true;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public void onAttachedToWindow() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// On the sushi view, Back is always consumed, and state 5 is moved to 6 before the
			// pause toggle below.
			if (currentView == sushiView) {
				if (sushiView.gameState == 5){
					sushiView.gameState = 6;
					sushiView.stageRenderer.setScreenMode(1);
				}
				// stopPressed acts as the pause flag here. The first Back pauses; the next one
				// resumes and resets startTime.
				if (!sushiView.stopPressed) {
					sushiView.stopPressed = true;
					sushiView.gameState = 6;
					sushiView.stageRenderer.setScreenMode(0);
					sushiView.timer.pause();
				} else {
					sushiView.gameState = 2;
					sushiView.startTime = System.currentTimeMillis();
					sushiView.stopPressed = false;
					sushiView.timer.resume();
				}
				return true;
			} else if (currentView == selectView) {
				handler.sendEmptyMessage(7);
				return true;
			} else if (currentView == menuView) {
				// On the menu, Back in state 1 returns to state 0; in any other state, progress is
				// saved and the process exits.
				if (menuView.state == 1) {
					menuView.state = 0;
					return true;
				} else {
					saveAllProgress();
					System.exit(0);
				}
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		inBackground = false;
		acquireWakeLock();
		if (musicOn) {
			try {
				if (music != null && !music.isPlaying()) {
					music.start();
					music.setLooping(true);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		inBackground = true;
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
		if (music != null && music.isPlaying()) {
			music.pause();
		}
		// Progress is saved each time the activity pauses, not only when Back exits.
		saveAllProgress();
	}
}
