/*
 * Shows the start menu: a background, a start button that slides in from the right, and music and
 * sound icons, each with a marker on its on or off spot. A GameThread built with this view and its
 * holder is started when the surface appears and stopped when it goes away. onDraw must be called
 * repeatedly for the slide to animate. Tapping the start button shows its pressed image for one
 * frame and then posts message 2 to the activity's handler. Tapping an on or off spot saves the
 * setting to shared preferences, mirrors it into the activity, and starts or pauses the music.
 */
package com.evralin.sushislash;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The Class MenuView.
 */
public final class MenuView extends SurfaceView implements SurfaceHolder.Callback {
  
  /** The thread. */
  private GameThread thread;

  /** The start pressed. */
  private Boolean startPressed = false;
  
  /** The play bitmap. */
  private Bitmap playBitmap;
  
  /** The start bitmap. */
  private Bitmap startBitmap;
  
  /** The start pressed bitmap. */
  private Bitmap startPressedBitmap;
  
  /** The music bitmap. */
  private Bitmap musicBitmap;
  
  /** The sound bitmap. */
  private Bitmap soundBitmap;
  
  /** The music on bitmap. */
  private Bitmap musicOnBitmap;
  
  /** The sound on bitmap. */
  private Bitmap soundOnBitmap;
  
  /** The activity. */
  private Sushi_Slash_Activity activity;
  
  /** The play button x. */
  private double playButtonX = 195;
  
  /** The play button y. */
  private double playButtonY = 390;
  
  /** The music icon x. */
  private double musicIconX = 30;
  
  /** The music icon y. */
  private double musicIconY = 90;
  
  /** The sound icon x. */
  private double soundIconX = 30;
  
  /** The sound icon y. */
  private double soundIconY = 150;
  
  /** The music on x. */
  private double musicOnX = 170;
  
  /** The music on y. */
  private double musicOnY= 101;
  
  /** The music off x. */
  private double musicOffX= 218;
  
  /** The music off y. */
  private double musicOffY= 101;
  
  /** The sound on x. */
  private double soundOnX= 170;
  
  /** The sound on y. */
  private double soundOnY= 161;
  
  /** The sound off x. */
  private double soundOffX= 218;
  
  /** The sound off y. */
  private double soundOffY= 161;
  
  /** The logo offset. */
  private int logoOffset;
  
  /** The paint. */
  private Paint paint = new Paint();

  /** The music on. */
  private Boolean musicOn;
  
  /** The sound on. */
  private Boolean soundOn;
  
  /**
   * Instantiates a new menu view.
   * 
   * @param context the context
   */
  public MenuView(Sushi_Slash_Activity context) {
    
    super(context);
    activity = context;

    // Copy the activity's sound status
    musicOn = activity.musicOn;
    soundOn = activity.soundOn;
    
    getHolder().addCallback(this);

    // The thread is only created here; surfaceCreated starts it once the surface exists.
    thread = new GameThread(this, getHolder(), this);

    // Button and icon positions
    playButtonX = 195;
    
    // Lower play button position on taller screens
    if (activity.screenHeight > 480) {
      playButtonY = 458;
    } else {
      playButtonY = 410;
    }

    // These assignments repeat the field initializers; only playButtonY ends up different from its
    // default of 390.
    musicIconX = 30;
    musicIconY = 90;
    soundIconX = 30;
    soundIconY = 150;
    musicOnX = 170;
    musicOnY = 101;
    musicOffX = 218;
    musicOffY = 101;
    soundOnX = 170;
    soundOnY = 161;
    soundOffX = 218;
    soundOffY = 161;
    
    Resources res = context.getResources();
    
    playBitmap = BitmapFactory.decodeResource(res, R.drawable.bg_y);    
    startBitmap = BitmapFactory.decodeResource(res, R.drawable.bc);
    startPressedBitmap = BitmapFactory.decodeResource(res, R.drawable.bc02);    
    musicBitmap = BitmapFactory.decodeResource(res, R.drawable.music);
    soundBitmap = BitmapFactory.decodeResource(res, R.drawable.sound);    
    musicOnBitmap = BitmapFactory.decodeResource(res, R.drawable.music_k);
    // Both markers are decoded from the same resource, so the music and sound markers look alike.
    soundOnBitmap = BitmapFactory.decodeResource(res, R.drawable.music_k);
    
    // The cast binds before the shift, so this is half the screen width in whole pixels, which
    // onDraw then shrinks to zero.
    logoOffset = (int) activity.screenWidth >> 1;
    
  }

  /* (non-Javadoc)
   * @see android.view.SurfaceView#onDraw(android.graphics.Canvas)
   */
  @Override
  public final void onDraw(Canvas canvas) {
    
    // Each frame removes a fifth of the screen width and clamps at zero; on a 480 px screen the
    // offset goes 240, 144, 48, 0, so the start button, the only thing using it, settles after
    // three frames.
    logoOffset = (int) (logoOffset - (activity.screenWidth / 5));
    if (logoOffset < 0) {
      logoOffset = 0;
    }
    
    // Draw the play background
    if (!playBitmap.isRecycled()) {
      // Everything after this translate is shifted by the activity's horizontal offset, and the
      // clip keeps drawing within one screen's width and height.
      canvas.translate(activity.offsetX, 0);
      canvas.clipRect(0, 0, activity.screenWidth, activity.screenHeight);
      canvas.drawBitmap(playBitmap, 0, 0, paint);
    }
    
    // Draw the start button
    if (!startPressed) {
      // Each bitmap is checked before use because surfaceDestroyed may recycle them while this
      // view still exists.
      if (!startBitmap.isRecycled()) {
        canvas.drawBitmap(startBitmap, (float) playButtonX + logoOffset, (float) playButtonY, paint); 
      }
    } else {
      if (!startPressedBitmap.isRecycled()) { 
        canvas.drawBitmap(startPressedBitmap, (float) playButtonX + logoOffset, (float) playButtonY, paint); 
      }
      // The pressed image lasts a single frame: the flag flips back at once and the activity is
      // sent message 2.
      startPressed = !startPressed;
      activity.handler.sendEmptyMessage(2);
    }
    
    // Icons
    if (!musicBitmap.isRecycled() && !soundBitmap.isRecycled()) {
      canvas.drawBitmap(musicBitmap, (float) musicIconX, (float) musicIconY, paint);    
      canvas.drawBitmap(soundBitmap, (float) soundIconX, (float) soundIconY, paint);
    }
    
    // One marker bitmap is drawn at either the on or the off position to show the current setting.
    if (musicOn) {
      if (!musicOnBitmap.isRecycled()) {
        canvas.drawBitmap(musicOnBitmap, (float) musicOnX, (float) musicOnY, paint);
      } 
    } else {
      if (!musicOnBitmap.isRecycled()) {
        canvas.drawBitmap(musicOnBitmap, (float) musicOffX, (float) musicOffY, paint); 
      }
    }
    
    if (soundOn) {
      if (!soundOnBitmap.isRecycled()) {
        canvas.drawBitmap(soundOnBitmap, (float) soundOnX, (float) soundOnY, paint); 
      }
    } else {
      if (!soundOnBitmap.isRecycled()) {
        canvas.drawBitmap(soundOnBitmap, (float) soundOffX, (float) soundOffY, paint); 
      }
    }
        
  }
  
  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    
    switch (event.getAction()) {
    
    case MotionEvent.ACTION_DOWN:
      
      // Subtracting offsetX maps the touch into the same coordinates the translated canvas draws
      // in.
      int x = (int) (event.getX() - activity.offsetX);
      // Each region below is tested on its own with strict bounds, so a touch exactly on an edge
      // misses, and one touch can match several regions if they overlap.
      int y = (int) event.getY();
      
      // Play key
      if ((x > playButtonX) && (x < (playButtonX + startBitmap.getWidth())) && 
              (y > playButtonY) && (y < (playButtonY + startBitmap.getHeight()))) {
        // Only the flag is set here; the next onDraw shows the pressed image and notifies the
        // activity.
        startPressed = true;
        
        if (activity.soundOn) {
          activity.playClick();
        }
      }
      
      // Music on
      if ((x > musicOnX) && (x < (musicOnX + musicBitmap.getWidth())) && 
              (y > musicOnY) && (y < (musicOnY + musicBitmap.getHeight()))) {
        // This acts only when music is off, so repeated taps on the on spot do nothing.
        if (musicOn == false) {
          musicOn = true;
          //Save music setting
          SharedPreferences.Editor editor = activity.prefs.edit();
          // The preference key Music is written and committed, which saves it synchronously before
          // returning.
          editor.putBoolean("Music", true);
          activity.musicOn = true;
          editor.commit();
          
          // Music is started only if it is not already playing, and looping is turned on so it
          // repeats.
          if (!activity.music.isPlaying()) {
            activity.music.start();
            activity.music.setLooping(true);
          }
          
          if (activity.soundOn) {
            activity.playClick();
          }
        }
      }
      
      // Music off
      if ((x > musicOffX) && (x < (musicOffX + musicBitmap.getWidth())) && 
              (y > musicOffY) && (y < (musicOffY + musicBitmap.getHeight()))) {
        if (musicOn) {
                   
          //Save music setting
          SharedPreferences.Editor editor = activity.prefs.edit();
          editor.putBoolean("Music", false);
          editor.commit();
          activity.musicOn = false;
          
          if (activity.music.isPlaying()) {
            activity.music.pause();
          }
          
          musicOn = false;
          
          if (activity.soundOn) {
            activity.playClick();
          }
          
        }
      }
      
      // Sound on
      if ((x > soundOnX) && (x < (soundOnX + musicBitmap.getWidth())) && 
              (y > soundOnY) && (y < (soundOnY + musicBitmap.getHeight()))) {
        
        // The sound on and off hit boxes reuse the music icon's width and height. Here the
        // activity flag is set before the check, so the click plays.
        if (soundOn == false) {
          soundOn = true;
          //Save sound setting
          SharedPreferences.Editor editor = activity.prefs.edit();
          editor.putBoolean("Sound", true);
          editor.commit();
          activity.soundOn = true;
          
          if (activity.soundOn) {
            activity.playClick();
          }
        }
      }
      
      // Sound off
      if ((x > soundOffX) && (x < (soundOffX + musicBitmap.getWidth())) && 
              (y > soundOffY) && (y < (soundOffY + musicBitmap.getHeight()))) {
        // The activity flag is cleared before the check that follows, so turning sound off plays
        // no click.
        if (soundOn) {
          soundOn = false;
          //Save sound setting
          SharedPreferences.Editor editor = activity.prefs.edit();
          editor.putBoolean("Sound", false);
          editor.commit();
          activity.soundOn = false;
          
          if (activity.soundOn) {
            activity.playClick();
          }
        }
      }
      
      // MOVE, UP and CANCEL events change nothing.
      break;
      
    case MotionEvent.ACTION_MOVE:
      break;
      
    case MotionEvent.ACTION_UP:
      break;
      
    case MotionEvent.ACTION_CANCEL:
      break;
    }
    
    // Returning true for every event claims the gesture, so the view keeps receiving its later
    // events.
    return true;
    
  }
  
  /* (non-Javadoc)
   * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
   */
  @Override
  public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

  /* (non-Javadoc)
   * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
   */
  @Override
  public final void surfaceCreated(SurfaceHolder holder) {
    // A Thread can be started only once, so if the current one has already run, a fresh GameThread
    // is built and started.
    if (thread.getState() == Thread.State.NEW) {
      thread.start();
    } else {
      thread = new GameThread(this, getHolder(), this);
      thread.start();
    }
  }

  /* (non-Javadoc)
   * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
   */
  @Override
  public final void surfaceDestroyed(SurfaceHolder holder) {
    // The thread is asked to stop and then given 250 ms to leave its loop rather than being
    // joined.
    thread.stopRunning();
    
    try {
      Thread.sleep(250);
    } catch (Exception e) {
    }
    
    // Recycle bitmaps
    if (!activity.inBackground) {
      playBitmap.recycle();
      startBitmap.recycle();
      startPressedBitmap.recycle();      
      musicBitmap.recycle();
      soundBitmap.recycle();      
      musicOnBitmap.recycle();
      soundOnBitmap.recycle();
    }
    
  }

}
