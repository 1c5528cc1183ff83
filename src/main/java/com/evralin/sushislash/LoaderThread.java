package com.evralin.sushislash;

import android.os.Looper;

/**
 * LoaderThread creates the SushiView of the activity on its own looper.
 */

final class LoaderThread extends Thread {
	private Sushi_Slash_Activity activity;

	LoaderThread(Sushi_Slash_Activity sushi_slash_activity) {
		super();
		activity = sushi_slash_activity;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(300L);
		} catch (Exception e) {}
		// Gives this thread a message queue before the view is built; loop() then blocks for the
		// life of the thread.
		Looper.prepare();
		// Drops the old view before gc so it can be collected before the new one allocates.
		activity.sushiView = null;
		System.gc();
		activity.sushiView = new SushiView(activity);
		Looper.loop();
	}
}
