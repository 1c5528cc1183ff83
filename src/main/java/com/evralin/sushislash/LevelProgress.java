package com.evralin.sushislash;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Level progress and stored scores of one stage.
 */
final class LevelProgress {
    
    // Owning activity.
	final Sushi_Slash_Activity activity;
    
    public int count;
    
    public int maxCount;
    
    public int stageNumber;
    
    public int passLevel;
    
    // Stored score of each level.
    public int[] scores;
    
    /**
     * count starts at 1 and scores holds maxCount entries, so a negative number throws
     * NegativeArraySizeException. loadScores sets activity.prefs itself, so calling it
     * before the assignment below works.
     */
    public LevelProgress(Sushi_Slash_Activity activity, int maxCount, int stageNumber) {
    	this.activity = activity;
    	this.count = 1;
        this.maxCount = maxCount;
        this.stageNumber = stageNumber; 
        this.count=1;
        this.scores = new int[maxCount];
        loadScores();  // Read in the stored scores
        activity.prefs = this.activity.getPreferences(Context.MODE_PRIVATE);
        this.passLevel = activity.prefs.getInt("s" + stageNumber + "passlevel", 1);
        this.count=1;
    }
    
    private void loadScores() {

        for (int i = 0; i < this.maxCount; i++){
            activity.prefs = activity.getPreferences(Context.MODE_PRIVATE);
            // Keys are "s<stageNumber>Score<i>", and missing keys read as 0.
            this.scores[i] = activity.prefs.getInt("s" + stageNumber + "Score" + i, 0); 
        }

    }
    
    /**
     * Writes only passLevel; the scores array is not stored here. commit() writes synchronously.
     */
    public void saveProgress() {
        
        SharedPreferences.Editor editor = activity.prefs.edit();
       
        editor.putInt("s" + stageNumber + "passlevel", passLevel);

        // Commit the changes you just made.
        editor.commit(); 

    }

 } // class
