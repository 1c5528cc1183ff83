package com.evralin.sushislash;

/**
 * Counts play time in whole seconds, leaving out paused spans. Start at 0 ms, pause at 5000 and
 * resume at 8000: startTime moves to 3000, so at 10000 ms 7 seconds have elapsed.
 */
public final class ElapsedTimer {

    /** The start time of the timer, shifted forward by the time spent paused. */
    private long startTime;

    /** The time when the timer was paused. */
    private long pauseTime;

    /** Set if this timer has been paused. */
    private boolean paused = false;

    /**
     * Starts the timer. Stores a reference to the current time.
     */
    final void start() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Pauses the timer. Stores a reference to the time when this pause occurred.
     */
    final void pause() {
        paused = true;
        pauseTime = System.currentTimeMillis();
    }

    /**
     * Resumes the timer. Calculates the amount of time the timer was paused and shifts
     * the start time forward by it.
     */
    final void resume() {
        // Each call must follow its own pause(), since a second resume shifts startTime again.
        paused = false;
        startTime += System.currentTimeMillis() - pauseTime;
    }

    /**
     * Returns the number of seconds elapsed since the timer was started.
     * @return The number of elapsed seconds (truncated to whole seconds).
     */
    final long elapsedSeconds() {
        // While paused, the count freezes at pauseTime. Division truncates, so 1999 ms reads as 1.
        return !paused ?
            ((System.currentTimeMillis() - startTime) / 1000) :
            ((pauseTime - startTime) / 1000);
    }
    
}
