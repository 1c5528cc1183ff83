package com.evralin.sushislash;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Draws the overlay board for the current screen mode and turns taps on it into game actions. Mode
 * 0 uses the level-fail background with a resume button, mode 1 the level board with score rows,
 * and mode 2 a sequence of page bitmaps. Any other mode draws nothing.
 */
public final class StageRenderer {

    
	//defines the different things that can be on the screen
	private int screenMode;
	
	/**
	 * Copied from the activity once in the constructor, so later changes to the activity's values
	 * are not seen here.
	 */
	private float screenWidth, screenHeight;
	private SushiView state;
	private Sushi_Slash_Activity activity;
	
	private Context context;
	
	
	Paint paint = new Paint();
	
	/** To use or not to use Anti-Aliasing? */
	private PaintFlagsDrawFilter drawFilter =
	new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	
	private boolean visible = true;
	Bitmap menuBackground;
	Bitmap levelFailBackground;
	Bitmap boardBackground;
	Bitmap finishBackground;
	Bitmap resumeButton1;
	Bitmap resumeButton2;
	Bitmap stageButton1;
	Bitmap stageButton2;
	Bitmap restartButton1;
	Bitmap restartButton2;
	Bitmap menuSymbol1;
	Bitmap menuSymbol2;
	Bitmap nextButton1;
	Bitmap nextButton2;
	Bitmap bird;
	Bitmap woodPost1;
	Bitmap woodPost2;
	Bitmap star1;
	Bitmap star2;
	Bitmap[] frames;
	
	// is stage button pressed
	boolean menuPressed;
	
	/**
	 * Button positions from the latest draw call. They stay 0 until the first frame of mode 0 or 1
	 * has been drawn.
	 */
	float menuButtonX;
    float restartButtonX;
    float nextButtonX;
    float buttonY;
    
    // is restart button pressed
	boolean restartPressed;
	
	// is next/resume button pressed
	boolean nextPressed;
	
	// remaining slide distance and current slide speed
	private int slideOffset;
	/**
	 * Grows by 2 per frame while sliding and is zeroed only when a slide finishes. setScreenMode
	 * does not touch it.
	 */
	private int slideSpeed;
	
	
	// zoom of the background image once the slide-in is done
	private float scale;
	
	// clip rect
	private Rect clipRect = new Rect();
	
	private Rect itemRect = new Rect();
	
	// 9 plate objects on the level finished screen
    private PlateSprite[] items = new PlateSprite[9];
    
    // Used for formatting the time display
  	private NumberFormat timeFormat = new DecimalFormat("00");
  	
  	private boolean hasFrames;
    private int frameIndex;
    
    private Matrix matrix = new Matrix();
    
	/**
	 * Loads every overlay bitmap at menuScale. The closing setScreenMode(1) call must come after
	 * the loads because it reads boardBackground's height.
	 */
	public StageRenderer(Typeface tf, Sushi_Slash_Activity activity, Context context,SushiView state) {
	
		this.activity = activity;
		screenWidth = activity.screenWidth;
		screenHeight = activity.screenHeight;
		this.state = state;
		
		paint.setTypeface(tf);
		
		this.context = context;

		for (int i = 0; i < items.length; ++i) {
			items[i] = new PlateSprite(this);
		}
		
		// grab the resources reference
		Resources res = context.getResources();
		
		// generate the background graphics
		menuBackground = BitmapUtil.toBitmap(res.getDrawable(R.drawable.msbkg), BitmapUtil.OVERLAY_CONFIG);
		
		levelFailBackground = BitmapUtil.toBitmap(res.getDrawable(R.drawable.mflbkg), BitmapUtil.OVERLAY_CONFIG);
		boardBackground = BitmapUtil.toBitmap(res.getDrawable(R.drawable.mfbkg), BitmapUtil.OVERLAY_CONFIG);
		
		finishBackground = BitmapUtil.toBitmap(res.getDrawable(R.drawable.mffbkg), BitmapUtil.OVERLAY_CONFIG);
		
		resumeButton1 = BitmapUtil.toBitmap(res.getDrawable(R.drawable.mresume1), BitmapUtil.OVERLAY_CONFIG);
		resumeButton2 = BitmapUtil.toBitmap(res.getDrawable(R.drawable.mresume2), BitmapUtil.OVERLAY_CONFIG);
		stageButton1 = BitmapUtil.toBitmap(res.getDrawable(R.drawable.mstage1), BitmapUtil.OVERLAY_CONFIG);
		
		stageButton2 = BitmapUtil.toBitmap(res.getDrawable(R.drawable.mstage2), BitmapUtil.OVERLAY_CONFIG);
		restartButton1 = BitmapUtil.toBitmap(res.getDrawable(R.drawable.mrestart1), BitmapUtil.OVERLAY_CONFIG);
		restartButton2 = BitmapUtil.toBitmap(res.getDrawable(R.drawable.mrestart2), BitmapUtil.OVERLAY_CONFIG);
		
		menuSymbol1 = BitmapUtil.toBitmap(res.getDrawable(R.drawable.ms1), BitmapUtil.OVERLAY_CONFIG);
		menuSymbol2 = BitmapUtil.toBitmap(res.getDrawable(R.drawable.ms2), BitmapUtil.OVERLAY_CONFIG);
		
		nextButton1 = BitmapUtil.toBitmap(res.getDrawable(R.drawable.mnext1), BitmapUtil.OVERLAY_CONFIG);
		nextButton2 = BitmapUtil.toBitmap(res.getDrawable(R.drawable.mnext2), BitmapUtil.OVERLAY_CONFIG);
		
		bird = BitmapUtil.toBitmap(res.getDrawable(R.drawable.mbird), BitmapUtil.OVERLAY_CONFIG);
		
		woodPost1 = BitmapUtil.toBitmap(res.getDrawable(R.drawable.mwd1), BitmapUtil.OVERLAY_CONFIG);
		woodPost2 = BitmapUtil.toBitmap(res.getDrawable(R.drawable.mwd2), BitmapUtil.OVERLAY_CONFIG);
		
		star1 = BitmapUtil.toBitmap(res.getDrawable(R.drawable.mstar1), BitmapUtil.OVERLAY_CONFIG);
		star2 = BitmapUtil.toBitmap(res.getDrawable(R.drawable.mstar2), BitmapUtil.OVERLAY_CONFIG);
		
		// assign the initial screen to be a menu screen
		setScreenMode(1);
	}
	
	/**
	 * Recycles every loaded page bitmap and drops the array, so a later tap in mode 2 only
	 * clears the flags until setScreenMode(2) loads a new array.
	 */
	void releaseFrames() {
		if(frames != null) {
			for (int i = 0; i < frames.length; i++) {
				frames[i].recycle();
			}
			frames = null;
		}
	}
	
	/**
	 * Acts only once the slide-in has finished, so taps during the slide change nothing and the
	 * pressed flags keep their values. If several flags are set, menu wins over restart and
	 * restart wins over next. Every handled tap clears all flags.
	 */
	public void onTap() {
	
		switch (screenMode) {
		
			case 0:
		
				if (isSlideDone()) {
				
					if (menuPressed) {
					
						state.activity.handler.sendEmptyMessage(3);
					}
					
					else if (restartPressed) {
					
						state.gameState = 4;
						state.timer.resume();
						
					} else if (nextPressed) {
					
						state.gameState = 2;
						state.startTime = System.currentTimeMillis();
						state.stopPressed = false;
						state.stageRenderer.setScreenMode(1);
						state.timer.resume();
					}
					
					nextPressed = false;
					restartPressed = false;
					menuPressed = false;
				}
				
				break;
		
		
			case 1:
			
				if (isSlideDone()) {
				
					if (menuPressed) {
					
						state.activity.handler.sendEmptyMessage(3);
					}
					
					else if (restartPressed) {
					
						state.gameState = 4;
						state.timer.resume();
						
					} else if (nextPressed) {
					
						LevelProgress levelProgress = state.activity.progress[state.activity.mode];
						
						// Advances the stage's level count and holds it at maxCount: with maxCount
						// 21, a count of 21 stays 21. The activity handler then gets message 5.
						levelProgress.count = levelProgress.count + 1;
						
						if(levelProgress.count > levelProgress.maxCount) {
							levelProgress.count = levelProgress.maxCount;
						}
						
						state.activity.handler.sendEmptyMessage(5);
					}
					
					nextPressed = false;
					restartPressed = false;
					menuPressed = false;
				}
				
				break;
				
			case 2:
			
				if (isSlideDone()) {
				
					if(frames != null) {
					
						// Each tap shows the next page. A tap on the last page sets gameState 1
						// and leaves frameIndex there. With frames null, the tap only clears the
						// flags.
						if (frameIndex + 1 < frames.length) {
						
							frameIndex += 1;
						} else {
						
							state.gameState = 1;
						}
					}
					
					nextPressed = false;
					restartPressed = false;
					menuPressed = false;
				}
				break;
				
			default:
			
				if (isSlideDone()) {
					nextPressed = false;
					restartPressed = false;
					menuPressed = false;
				}
				break;
			
		}
	}
	
	
	
	
	/**
	 * Switches the overlay and restarts its animation. The slide starts at half the board's width
	 * (mode 0) or half its height (mode 1), so the clip rect, which is narrowed from both edges,
	 * starts empty. Other modes keep the current slideOffset.
	 */
	public void setScreenMode(int newMode) {
	
		screenMode = newMode;
		hasFrames = false;
		
		// reset all pressed button flags
		nextPressed = false;
		restartPressed = false;
		menuPressed = false;
		
		switch (screenMode) {
		
			case 0:	
				slideOffset = menuBackground.getWidth() / 2;
				break;				
				
			case 1:
			
				slideOffset = boardBackground.getHeight() / 2;
				break;
		}
		
		// At 0.9 the fade-in alpha, 255 * (scale - 0.9) * 10, is 0. At 0.005 per frame, scale
		// reaches 1.0 and full opacity after 20 frames.
		scale = 0.9f;
		
		// reset plate positions
		for (PlateSprite item : items) {
			item.needsReset = true;
		}
		
		// Pages are loaded only for stage 0 at count 1 or 21 and for stage 1 at count 1. In every
		// other case frames keeps its earlier array.
		if (newMode == 2) {
			frameIndex = 0;
			Resources res = context.getResources();
			
			switch (activity.mode) {
				case 0:
					if (activity.progress[activity.mode].count == 1) {
						frames = new Bitmap[3];
					
						// Display order follows the array index, not the load order: hp02 is shown
						// first, then hp01, then hp05.
						frames[1] = BitmapUtil.toBitmap(res.getDrawable(R.drawable.hp01), BitmapUtil.PAGE_CONFIG);
						frames[0] = BitmapUtil.toBitmap(res.getDrawable(R.drawable.hp02), BitmapUtil.PAGE_CONFIG);	
						frames[2] = BitmapUtil.toBitmap(res.getDrawable(R.drawable.hp05), BitmapUtil.PAGE_CONFIG);	
						hasFrames = true;
					} else if (activity.progress[activity.mode].count == 21) {
						frames = new Bitmap[1];
						frames[0] = BitmapUtil.toBitmap(res.getDrawable(R.drawable.hp03), BitmapUtil.PAGE_CONFIG);	
					}
					break;
					
				case 1:	
					if (activity.progress[activity.mode].count == 1) {
						frames = new Bitmap[1];
						frames[0] = BitmapUtil.toBitmap(res.getDrawable(R.drawable.hp04), BitmapUtil.PAGE_CONFIG);
					}
					break;
			}
		}
	}
	
	
	/**
	 * Draws mode 1. The level board slides open from its vertical middle. Once the slide is done,
	 * the finish background zooms in and the bird appears, with stats and three buttons over the
	 * board. The offset is tested before this frame's slide step, so the bird first appears one
	 * frame after the board is fully open.
	 */
	private void drawLevel(Canvas canvas){
	
        // enable Anti-Aliasing
        canvas.setDrawFilter(drawFilter);

        
        // grab the center of the screen
        float bkgX = (screenWidth - finishBackground.getWidth()) / 2f;
        // Centred within the screen height minus 50 px.
        float bkgY = (screenHeight - 50f - finishBackground.getHeight()) / 2f;
        float bkgX1;
        float bkgY1;
        
        // draw bird only if slide in is done
        if (slideOffset == 0){
        
            /*
             * Increase the scale until it reaches 1.0f.
             * Once at 1.0f, don't allow it to go any bigger.
             */
                    
            scale += 0.005f;
                        
            // The clamp keeps alpha at most 255. At scale 0.95 alpha is 127; at 1.0 it is 255.
            if (scale > 1.0f) {
                scale = 1.0f;
            }
                        
            matrix.reset();
                        
            // Scale the bitmap matrix for a pinch effect
            matrix.postScale(scale, scale, finishBackground.getWidth() / 2, finishBackground.getHeight() / 2 );
                        
            // Offset the matrix to place the bitmap in the proper position
            matrix.postTranslate(bkgX, bkgY);
                        
            /*
             * 255 * ((scale minus 0.9f) * 10f)
             * This will make value jump from 0-255 as the scaling 
             * begins to show itself.
             */
            paint.setAlpha((int) (255f * ((scale - 0.9f) * 10f)));
            
            // Draw the resulting bitmap
            canvas.drawBitmap(finishBackground, matrix, paint);
        
            bkgX1 = (screenWidth - boardBackground.getWidth()) / 2f;
            bkgY1 = (screenHeight - 50f - boardBackground.getHeight()) / 2f;
            
            // Integer division: a 350 px wide board gives 350 / 7 * 5 = 250, so the bird sits
            // about five sevenths across.
            canvas.drawBitmap(bird, bkgX1 + ((boardBackground.getWidth() / 7) * 5), bkgY1 - bird.getHeight() - 5f, paint);
            
        }else{
        
            bkgX1 = (screenWidth - boardBackground.getWidth()) / 2f;
            bkgY1 = (screenHeight - 50f - boardBackground.getHeight()) / 2f;
        }
		
		
		// return to full opacity
        paint.setAlpha(255);
        
        // Adjust both the slide offset and the speed
        // speed is linear
        slideOffset -= slideSpeed;
        
        // The slide accelerates. From offset 100 and speed 0, the offsets run 100, 98, 94, 88, 80
        // and so on. An overshoot past 0 is snapped to 0, which also ends the slide.
        if (slideOffset > 0) {
            slideSpeed += 2;
        } else {
            slideOffset = slideSpeed = 0;
        }

        // save/restore limits both clips to the board. The wood posts are drawn after restore, so
        // they are not clipped.
        canvas.save();
        
        // set clip rect to the size of the board background
        clipRect.set((int) bkgX1, (int) bkgY1 + slideOffset, (int) (bkgX1 + boardBackground.getWidth()), 
                (int) (bkgY1 + boardBackground.getHeight() - slideOffset));
        
        // clipRect intersects with the current clip, so the inset clip set further down can only
        // narrow this one.
        canvas.clipRect(clipRect);

        // Draw the background image
        canvas.drawBitmap(boardBackground, bkgX1, bkgY1, paint);
        
        // lower the opacity of the plates
        paint.setAlpha(136);
        
        // set clip rect to inset
        clipRect.set((int) bkgX1 + 10, (int) bkgY1 + slideOffset + 10 ,
                (int) (bkgX1 + boardBackground.getWidth() - 10f), 
                (int) (bkgY1 + boardBackground.getHeight() - slideOffset - 10f));
        
        // set clip rect
        canvas.clipRect(clipRect);

        // Draw the plate graphics, and animate them off as necessary
        for (PlateSprite item : items) {
            // Bounds go only to plates that ask for them, and they use the full board rect, not
            // the inset clip.
            if (item.needsReset) {
                itemRect.set((int) bkgX1, (int) bkgY1, (int) (bkgX1 + boardBackground.getWidth()), 
                        (int) (bkgY1 + boardBackground.getHeight()));
                item.reset(itemRect);
            }
            item.draw(canvas);
        }
        
        // The paint is shared by every draw call here, so alpha, colour and text size are set
        // again before the text.
        paint.setAlpha(255);
        paint.setColor(Color.BLACK);
        
        paint.setTextSize(30f);
        canvas.drawText("Level " + state.level, bkgX1 + 25f, bkgY1 + 50f, paint);
        
        Bitmap starLeft = null;
        Bitmap starCenter = null;
        Bitmap starRight = null;
        
        // stars 1 shows star1 in the centre and right slots, and stars 2 shows it only in the
        // right slot. Any other value, 0 included, shows star2 in all three.
        switch (state.stars) {
            default:
            	starLeft = star2;
                starCenter = star2;
                starRight = star2;
            break;
            case 1:
            	starLeft = star2;
                starCenter = star1;
                starRight = star1;
            break;
            case 2:
            	starLeft = star2;
                starCenter = star2;
                starRight = star1;
            break;
        }
        
        canvas.drawBitmap(starLeft, bkgX1 + 100f, bkgY1 + 50f, paint);
        canvas.drawBitmap(starCenter, bkgX1 + 134f, bkgY1 + 50f, paint);
        canvas.drawBitmap(starRight, bkgX1 + 168f, bkgY1 + 50f, paint);
        
        
        paint.setTextSize(21f);
        canvas.drawText("Time", bkgX1 + 25f, bkgY1 + 50f + 24f, paint);
        // The "00" pattern pads to two digits: 5 becomes "05", while 123 stays "123".
        canvas.drawText(timeFormat.format(state.minutes) + ":" + timeFormat.format(state.seconds), 
                bkgX1 + 25f, bkgY1 + 50f + 24f + 24f, paint);
        
        canvas.drawText("Area Left", bkgX1 + 25f, bkgY1 + 50f + 24f + 24f + 24f, paint);
        canvas.drawText("Score", bkgX1 + 130f, bkgY1 + 50f + 24f + 24f + 24f, paint);
        
        // remainingRatio is scaled to a percentage and truncated, so 0.456 shows as 45.
        canvas.drawText(((int)(state.remainingRatio * 100.0)) + " Percent", bkgX1 + 25f, bkgY1 + 50f + 24f + 24f + 24f + 24f, paint);
        canvas.drawText(Integer.toString(state.score), bkgX1 + 130f, bkgY1 + 50f + 24f + 24f + 24f + 24f, paint);
        
        canvas.drawText("Slashes", bkgX1 + 25f, bkgY1 + 50f + 24f + 24f + 24f + 24f + 24f, paint);
        canvas.drawText("Highest", bkgX1 + 130f, bkgY1 + 50f + 24f + 24f + 24f + 24f + 24f, paint);
        
        canvas.drawText(Integer.toString(state.cutCount), bkgX1 + 25f, bkgY1 + 50f + 24f + 24f + 24f + 24f + 24f + 24f, paint);
        canvas.drawText(Integer.toString(state.bestScore), bkgX1 + 130f, bkgY1 + 50f + 24f + 24f + 24f + 24f + 24f + 24f, paint);
          
        // turn filtering off for the buttons
        canvas.setDrawFilter(null);
        
        // Integer division happens before widening: a 350 px board gives 58 px segments, so the
        // buttons are centred near 58, 174 and 290 px, i.e. 1/6, 3/6 and 5/6 of the width.
        float segWidth = boardBackground.getWidth() / 6;
        
        menuButtonX = (bkgX1 + 3) + segWidth - (stageButton1.getWidth() / 2);
        restartButtonX = (bkgX1 + 3) + (segWidth * 3) - (restartButton1.getWidth() / 2);           
        nextButtonX = (bkgX1 + 3) + (segWidth * 5) - (nextButton1.getWidth() / 2);                 
        buttonY = bkgY1 + 190f; 

        canvas.drawBitmap(menuPressed ? stageButton2 : stageButton1, menuButtonX, buttonY, paint);
        canvas.drawBitmap(restartPressed ? restartButton2 : restartButton1, restartButtonX, buttonY, paint);
        canvas.drawBitmap(nextPressed ? nextButton2 : nextButton1, nextButtonX, buttonY , paint);
                
        // restore the canvas clip
        canvas.restore();

        // draw the wood posts above and below the board
        float bkgLeftX1 = (screenWidth - woodPost2.getWidth()) / 2f; 
        // Each post is centred on a board edge and moved toward the middle by slideOffset, so it
        // travels with the clip edge.
        float bkgLeftY1 = bkgY1 - woodPost2.getHeight() / 2 ;        
        
        canvas.drawBitmap(woodPost2, bkgLeftX1, bkgLeftY1 + slideOffset, paint);
        bkgLeftY1 += boardBackground.getHeight();
        canvas.drawBitmap(woodPost2, bkgLeftX1, bkgLeftY1 - slideOffset, paint);
	}
	
	
	
	/**
	 * Draws one frame and advances the slide and zoom, so it has to be called once per frame for
	 * the animations to run.
	 */
	public void draw(Canvas canvas) {
		if (!visible) {
			return;
		}
			
		switch (screenMode) {
		
			// Mode 0 follows the same steps as drawLevel but slides horizontally: slideOffset
			// narrows the clip and moves the posts along x, and the zoomed background sits 10 px
			// lower.
			case 0:
			
				// enable Anti-Aliasing
                canvas.setDrawFilter(drawFilter);
				
				float bkgX = (screenWidth - levelFailBackground.getWidth()) / 2f;
                float bkgY = (screenHeight - 50f - levelFailBackground.getHeight()) / 2f + 10f;
                float bkgX1;
                float bkgY1;
                
                // draw bird only if slide in is done
                if (slideOffset == 0){
					
                    /*
                     * Increase the scale until it reaches 1.0f.
                     * Once at 1.0f, don't allow it to go any bigger.
                     */
                            
                    scale += 0.005f;
                                
                    if (scale > 1.0f) {
                        scale = 1.0f;
                    }
                                
                    matrix.reset();
                                
                    // Scale the bitmap matrix for a pinch effect
                    matrix.postScale(scale, scale, levelFailBackground.getWidth() / 2, levelFailBackground.getHeight() / 2 );
                                
                    // Offset the matrix to place the bitmap in the proper position
                    matrix.postTranslate(bkgX, bkgY);
                                
                    /*
                     * 255 * ((scale minus 0.9f) * 10f)
                     * This will make value jump from 0-255 as the scaling 
                     * begins to show itself.
                     */
                    paint.setAlpha((int) (255f * ((scale - 0.9f) * 10f)));
                    
                    // Draw the resulting bitmap
                    canvas.drawBitmap(levelFailBackground, matrix, paint);
                
                    bkgX1 = (screenWidth - menuBackground.getWidth()) / 2f;
                    bkgY1 = (screenHeight - 50f - menuBackground.getHeight()) / 2f;
                    
                    canvas.drawBitmap(bird, bkgX1 + ((menuBackground.getWidth() / 7) * 5), bkgY1 - bird.getHeight() + 10f, paint);
                    
                } else{
                
                    bkgX1 = (screenWidth - menuBackground.getWidth()) / 2f;
                    bkgY1 = (screenHeight - 50f - menuBackground.getHeight()) / 2f;
                }
			    
                
                // return to full opacity
                paint.setAlpha(255);
                
                // Adjust both the slide offset and the speed
                // speed is linear
                slideOffset -= slideSpeed;
                
                if (slideOffset > 0) {
                    slideSpeed += 2;
                } else {
                    slideOffset = slideSpeed = 0;
                }

                canvas.save();
                
                // set clip rect to the size of the board background
                clipRect.set((int) bkgX1 + slideOffset, (int) bkgY1, (int) (bkgX1 + menuBackground.getWidth() - slideOffset), 
                        (int) (bkgY1 + menuBackground.getHeight()));
                
                canvas.clipRect(clipRect);

                // Draw the background image
                canvas.drawBitmap(menuBackground, bkgX1, bkgY1, paint);
                
                // lower the opacity of the plates
                paint.setAlpha(136);
                
                // set clip rect to inset
                clipRect.set((int) bkgX1 + slideOffset, (int) bkgY1 + 10,
                        (int) (bkgX1 + menuBackground.getWidth() - slideOffset), 
                        (int) (bkgY1 + menuBackground.getHeight() - 10f));
                
                // set clip rect
                canvas.clipRect(clipRect);

                // Draw the plate graphics, and animate them off as necessary
                for (PlateSprite item : items) {
                    if (item.needsReset) {
                        itemRect.set((int) bkgX1, (int) bkgY1, (int) (bkgX1 + menuBackground.getWidth()), 
                                (int) (bkgY1 + menuBackground.getHeight()));
                        item.reset(itemRect);
                    }
                    item.draw(canvas);
                }
                
                paint.setAlpha(255);
                paint.setColor(Color.BLACK);
                
                paint.setTextSize(30f);
                
                canvas.drawText("Level " + state.level, bkgX1 + menuBackground.getWidth() / 8, bkgY1 + menuBackground.getHeight() / 3, paint);
                
                // turn filtering off for the buttons
                canvas.setDrawFilter(null);
                
                float segWidth = menuBackground.getWidth() / 6;
                
                menuButtonX = bkgX1 + segWidth - (stageButton1.getWidth() / 2);  
                restartButtonX = bkgX1 + (segWidth * 3) - (restartButton1.getWidth() / 2);
                // In this mode the right-hand slot shows the resume images, and onTap mode 0
                // treats nextPressed as resuming play.
                nextButtonX = bkgX1 + (segWidth * 5) - (resumeButton1.getWidth() / 2); 
                buttonY = bkgY1 + 70f; 
                
                canvas.drawBitmap(menuPressed ? stageButton2 : stageButton1, menuButtonX, buttonY, paint);
                canvas.drawBitmap(restartPressed ? restartButton2 : restartButton1, restartButtonX, buttonY, paint);
                canvas.drawBitmap(nextPressed ? resumeButton2 : resumeButton1, nextButtonX, buttonY , paint); 
                
                // restore the canvas clip
                canvas.restore();
                
                // Posts hang two thirds of their width past the board's left edge, and past the
                // right edge after adding the board width plus 5. Each is moved inward by
                // slideOffset.
                float bkgLeftX = (bkgX1 - (woodPost1.getWidth() / 3) * 2);
                float bkgLeftY = (screenHeight - 50f - woodPost1.getHeight()) / 2f;        
                
                canvas.drawBitmap(woodPost1, bkgLeftX + slideOffset, bkgLeftY, paint);
                bkgLeftX += menuBackground.getWidth() + 5;
                canvas.drawBitmap(woodPost1, bkgLeftX - slideOffset, bkgLeftY, paint);
                
				break;
		
			case 1:		
				
				drawLevel(canvas);
				
				break;
				
			// Mode 2 shows frames[frameIndex] inside the same vertical slide as mode 1. frames has
			// to be loaded by setScreenMode(2) before this runs.
			case 2:
			    
			    canvas.setDrawFilter(drawFilter);
			    
			    float bkgX2 = (screenWidth - finishBackground.getWidth()) / 2f;
		        float bkgY2 = (screenHeight - 50f - finishBackground.getHeight()) / 2f;
		        float bkgX3;
		        float bkgY3;
		        
		        // draw bird only if slide in is done
		        if (slideOffset == 0){
		        
		            /*
		             * Increase the scale until it reaches 1.0f.
		             * Once at 1.0f, don't allow it to go any bigger.
		             */
		                    
		            scale += 0.005f;
		                        
		            if (scale > 1.0f) {
		                scale = 1.0f;
		            }
		                        
		            matrix.reset();
		                        
		            // Scale the bitmap matrix for a pinch effect
		            matrix.postScale(scale, scale, finishBackground.getWidth() / 2, finishBackground.getHeight() / 2 );
		                        
		            // Offset the matrix to place the bitmap in the proper position
		            matrix.postTranslate(bkgX2, bkgY2);
		                        
		            /*
		             * 255 * ((scale minus 0.9f) * 10f)
		             * This will make value jump from 0-255 as the scaling 
		             * begins to show itself.
		             */
		            paint.setAlpha((int) (255f * ((scale - 0.9f) * 10f)));
		            
		            // Draw the resulting bitmap
		            canvas.drawBitmap(finishBackground, matrix, paint);
		        
		            bkgX3 = (screenWidth - boardBackground.getWidth()) / 2f;
		            bkgY3 = (screenHeight - 50f - boardBackground.getHeight()) / 2f;
		            
		            canvas.drawBitmap(bird, bkgX3 + ((boardBackground.getWidth() / 7) * 5), bkgY3 - bird.getHeight() - 5f, paint);
		            
		        }else{
		        
		            bkgX3 = (screenWidth - boardBackground.getWidth()) / 2f;
		            bkgY3 = (screenHeight - 50f - boardBackground.getHeight()) / 2f;
		        }
                
                // return to full opacity
                paint.setAlpha(255);
                
                // Adjust both the slide offset and the speed
                // speed is linear
                slideOffset -= slideSpeed;
                
                if (slideOffset > 0) {
                    slideSpeed += 2;
                } else {
                    slideOffset = slideSpeed = 0;
                }
			    
			    canvas.save();
			    
			    clipRect.set((int) bkgX3, (int) bkgY3 + slideOffset, (int) (bkgX3 + boardBackground.getWidth()), 
			            (int) (bkgY3 + boardBackground.getHeight() - slideOffset));
                
			    canvas.clipRect(clipRect);
			    
    	        canvas.drawBitmap(frames[frameIndex], bkgX3, bkgY3, paint);
    	            
    	        paint.setAlpha(136);
    	            
    	        clipRect.set((int) bkgX3 + 10, (int) bkgY3 + slideOffset + 10 ,
    	                (int) (bkgX3 + boardBackground.getWidth() - 10), 
    	                (int) (bkgY3 + boardBackground.getHeight() - slideOffset - 10 ));
    				
    	        canvas.clipRect(clipRect);
    			
    	        paint.setAlpha(255);
    			
                canvas.restore();
    			
                float bkgLeftX2 = (screenWidth - woodPost2.getWidth()) / 2f; 
                float bkgLeftY2 = bkgY3 - woodPost2.getHeight() / 2 ;        
                
                canvas.drawBitmap(woodPost2, bkgLeftX2, bkgLeftY2 + slideOffset, paint);
                bkgLeftY2 += boardBackground.getHeight();
                canvas.drawBitmap(woodPost2, bkgLeftX2, bkgLeftY2 - slideOffset, paint);
                
			    break;
		}
		
	}
	
	/**
	 * True once the slide offset has reached 0. For modes 0 and 1, setScreenMode makes it false
	 * again whenever the board has a non-zero size.
	 */
	boolean isSlideDone() {
		return slideOffset == 0;
	}
}
