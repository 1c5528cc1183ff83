/*
 * Runs one level of a slicing game on a SurfaceView. It loads an outline polygon, metal lines,
 * balls and a success factor from an asset config, turns finger strokes into cuts, and draws each
 * frame. Touch handling only records points in the activity's points array and sets cutReady.
 * onDraw, driven by the render loop, does the cutting: it splits the polygon with PolygonSlicer,
 * keeps the part that holds every free ball, shrinks the area bar and finally scores the level. A
 * gameState integer, shared with the activity, game loop and StageRenderer, selects what each
 * frame does.
 */
package com.evralin.sushislash;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.HashMap;

public final class SushiView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Background drawables indexed first by activity.mode, then by 0 for levels 1 to 20 and 1 for
     * any later level, as initLevel chooses them.
     */
    private static int[][] backgroundIds = {{
            R.drawable.bg01, R.drawable.bg02
    }, {
            R.drawable.bg03, R.drawable.bg04
    }};
    /**
     * Sushi images indexed by activity.mode and then by level number minus one, so each of the two
     * rows holds the images for levels 1 to 40.
     */
    private static int[][] sushiImageIds = {{
            R.drawable.s1_g1, R.drawable.s1_g2, R.drawable.s1_g3, R.drawable.s1_g4, R.drawable.s1_g5, R.drawable.s1_g6,
            R.drawable.s1_g7, R.drawable.s1_g8, R.drawable.s1_g9, R.drawable.s1_g10, R.drawable.s1_g11,
            R.drawable.s1_g12, R.drawable.s1_g13, R.drawable.s1_g14, R.drawable.s1_g15, R.drawable.s1_g16,
            R.drawable.s1_g17, R.drawable.s1_g18, R.drawable.s1_g19, R.drawable.s1_g20, R.drawable.s1_g21,
            R.drawable.s1_g22, R.drawable.s1_g23, R.drawable.s1_g24, R.drawable.s1_g25, R.drawable.s1_g26,
            R.drawable.s1_g27, R.drawable.s1_g28, R.drawable.s1_g29, R.drawable.s1_g30, R.drawable.s1_g31,
            R.drawable.s1_g32, R.drawable.s1_g33, R.drawable.s1_g34, R.drawable.s1_g35, R.drawable.s1_g36,
            R.drawable.s1_g37, R.drawable.s1_g38, R.drawable.s1_g39, R.drawable.s1_g40
    }, {
            R.drawable.s2_g1, R.drawable.s2_g2, R.drawable.s2_g3, R.drawable.s2_g4, R.drawable.s2_g5, R.drawable.s2_g6,
            R.drawable.s2_g7, R.drawable.s2_g8, R.drawable.s2_g9, R.drawable.s2_g10, R.drawable.s2_g11,
            R.drawable.s2_g12, R.drawable.s2_g13, R.drawable.s2_g14, R.drawable.s2_g15, R.drawable.s2_g16,
            R.drawable.s2_g17, R.drawable.s2_g18, R.drawable.s2_g19, R.drawable.s2_g20, R.drawable.s2_g21,
            R.drawable.s2_g22, R.drawable.s2_g23, R.drawable.s2_g24, R.drawable.s2_g25, R.drawable.s2_g26,
            R.drawable.s2_g27, R.drawable.s2_g28, R.drawable.s2_g29, R.drawable.s2_g30, R.drawable.s2_g31,
            R.drawable.s2_g32, R.drawable.s2_g33, R.drawable.s2_g34, R.drawable.s2_g35, R.drawable.s2_g36,
            R.drawable.s2_g37, R.drawable.s2_g38, R.drawable.s2_g39, R.drawable.s2_g40
    }};
    /**
     * Set for each cut in onDraw: 0 when a test point on the normal through the cut center lies
     * inside the kept polygon, 1 otherwise. drawSlice and the floating props then offset along
     * cutAngle + 90 degrees for 0 and cutAngle + 270 degrees for 1.
     */
    public int cutSide;
    /**
     * Values used in this class: 1 moves to 2 on the next frame, 2 is play, 3 means a ball halted
     * the cut and the guide line blinks, 4 resets the level, 5 is level complete, 6 shows the
     * pause overlay, 7 is set by resetLevel and 8 shows the tutorial.
     */
    public int gameState;
    GameLoopThread gameLoop;
    public Bitmap sushiLayer;
    public Bitmap bladeTexture;
    Bitmap ptBitmap;
    Bitmap hyBitmap;
    Bitmap sdBitmap;
    Bitmap ysBitmap;
    Bitmap pt01Bitmap;
    Bitmap hy01Bitmap;
    Bitmap sd01Bitmap;
    Bitmap ys01Bitmap;
    BlurText hudText;
    StageRenderer stageRenderer;
    /**
     * Set by surfaceDestroyed after the ball bitmaps are recycled; onDraw then skips every ball so
     * none of those bitmaps is drawn again.
     */
    private boolean released;
    private boolean pending;
    private Point testPoint;
    private double sushiWidth;
    private double sushiHeight;
    private double sushiTop;
    private double sushiLeft;
    private int pendingHits;
    private boolean cutSoundPlayed;
    private boolean failSoundPlayed;
    private boolean stuckSoundPlayed;
    private boolean metalSoundPlayed;
    private boolean awarded;
    private boolean winSoundPlayed;
    private boolean cutCounted;
    private boolean finished;
    /**
     * Remaining-area ratio from the config at or below which the level is won; it also places the
     * ruler over the area bar.
     */
    private double successFactor;
    private Paint dashPaint;
    private Paint plainPaint;
    private Paint slashPaint;
    private Paint dimPaint;
    private Path barPath;
    private double barLength;
    private Matrix sushiMatrix;
    /**
     * Area of the full outline computed once in initLevel; remainingRatio is currentArea divided
     * by this value.
     */
    private double initialArea;
    private double removedArea;
    private AssetConfig config;
    private double elapsedMillis;
    private Long endTime;
    /**
     * After each successful split, polygon points at the kept half and removedPart at the cut-off
     * half that a PolygonSprite animates; leftPart and rightPart hold the two candidates before
     * computeSplit chooses.
     */
    private PolygonSlicer removedPart;
    private PolygonSlicer rightPart;
    private PolygonSlicer leftPart;
    boolean exploding;
    private int areaBonus;
    private int timePenalty;
    private int cutPenalty;
    private boolean hitsCopied;
    private boolean cutThroughMetal;
    private Point sideTestPoint;
    private double barStartX;
    private double oldBarX;
    private double offsetX;
    private double offsetY;
    private double cutCenterX;
    private double cutCenterY;
    private boolean ballsUpdated;
    private boolean splitDone;
    private boolean barChanged;
    private boolean cutCentered;
    private boolean showTutorial;
    private Bitmap sushiBitmap;
    private Bitmap backgroundBitmap;
    private Bitmap rulerBitmap;
    private Bitmap explodeSmall;
    private Bitmap explodeMedium;
    private Bitmap explodeLarge;
    private Bitmap stopBitmap;
    /**
     * Area removed by the latest split; compared with currentArea for the shake and cut sound, and
     * with previousArea in spawnProp.
     */
    private double lastCutArea;
    /**
     * currentArea just before the latest split, so lastCutArea / previousArea is the fraction that
     * cut removed.
     */
    private double previousArea;
    private double cutLength;
    private double slashStartX;
    private double slashStartY;
    private double slashEndX;
    private double slashEndY;
    private double innerX;
    private double innerY;
    private double outerX;
    private double outerY;
    private double leftEndX;
    private double leftEndY;
    private double rightEndX;
    private double rightEndY;
    private double barX1;
    private double barY1;
    private double barX2;
    private double barY2;
    private double barX3;
    private double barY3;
    private double barX4;
    private double barY4;
    Long startTime;
    private boolean shaking;
    private int shakeIndex;
    private float touchX;
    private float touchY;
    private double rulerX;
    private double rulerY;
    private SoundPool soundPool;
    /**
     * Maps sound slot numbers 1 to 11 to the SoundPool ids loaded in initLevel; the map is raw, so
     * playSound casts the looked-up value.
     */
    private HashMap soundIds;
    private Canvas sushiCanvas;
    private Typeface typeface;
    private BlurText firstLabel;
    private BlurText secondLabel;
    private BlurText endLabel;
    private ShapeDrawable barDrawable;
    private ShapeDrawable sushiDrawable;
    private Paint glowPaint;
    private Shader sushiShader;
    int minutes;
    int seconds;
    boolean startTimeSet;
    public PolygonSlicer polygon;
    public int propCount;
    public boolean ironActive;
    int score;
    int bestScore;
    int cutCount;
    public boolean cutBlocked;
    public int ballCount;
    int stars;
    int level;
    /**
     * currentArea / initialArea, starting at 1.0; drives the bar length and the win test in
     * onDraw.
     */
    double remainingRatio;
    private boolean separated = false;
    private boolean initialized = false;
    private int hasProps = 0;
    /**
     * Five slots for animating cut-off pieces: type 1 is idle and type 2 is drawn; each cut takes
     * the first idle slot.
     */
    PolygonSprite[] sprites = new PolygonSprite[5];
    /**
     * Three slots for chunks that fall off the area bar: mode 1 is free and mode 2 is falling.
     */
    SliceShape[] barPieces = new SliceShape[3];
    /**
     * cutLine starts as the stroke's two finger points and is then replaced by the polygon
     * crossings; dragLine and guideLine hold the live preview line and the line shown while
     * blinking.
     */
    private Point[] cutLine = new Point[2];
    private Point[] dragLine = new Point[2];
    public Point[] guideLine = new Point[2];
    /**
     * Crossing points of one stroke, copied once per stroke and consumed two at a time when a
     * stroke crosses the outline more than twice.
     */
    private Point[] hitPoints = new Point[15];
    /**
     * Metal segments read from the config, in screen coordinates; metalLineCount says how many are
     * filled.
     */
    private ShapePair[] metalLines = new ShapePair[30];
    Body[] splashes = new Body[2];
    /**
     * Prop slots filled in order by spawnProp; propCount is the next free index and never drops
     * within a level except on reset.
     */
    public Sushi[] props = new Sushi[20];
    private int propLimit = 10;
    private int metalLineCount = 0;
    private int metalHits = 0;
    /**
     * Crossings of the current cut that lie on a metal line; a null entry means that crossing
     * missed metal, and updateSplashes starts a splash at each non-null entry.
     */
    private Point[] metalHitPoints = new Point[2];
    private ShapePair[] hitEdges = new ShapePair[15];
    private boolean hitsPending = false;
    public boolean hitMetal = false;
    public boolean validCut = false;
    /**
     * Ball slots filled by loadBalls; ballCount says how many are valid.
     */
    public SushiPiece[] balls = new SushiPiece[20];
    int moves = 0;
    private int edgeMargin = 80;
    private double currentArea = 0.0;
    public double cutAngle = 0.0;
    private double cutSlope = 0.0;
    private double normalSlope = 0.0;
    private boolean cutHappened = false;
    public boolean stopPressed = false;
    private boolean slashDone = false;
    private boolean firstPieceDropped = false;
    public int blinkCounter = 0;
    /**
     * Three frames of the ring animation for kind 4 balls, indexed by the ball's frameIndex, which
     * moves between 0 and 2.
     */
    private Bitmap[] ringBitmaps = new Bitmap[3];
    Bitmap[] glowBitmaps = new Bitmap[3];
    private double buttonWidth = 57.0;
    private double buttonHeight = 70.0;
    long completeTicks = 0L;
    /**
     * Default positions of the stop button; the constructor replaces stopY so the button sits 105
     * px above the bottom edge.
     */
    private double stopX = 260.0;
    private double stopY = 407.0;
    private double menuX = 208.0;
    private double menuY = 364.0;
    private float propBarX = 15.0F;
    private double hintX = 90.0;
    private double hintY = 230.0;
    /**
     * Horizontal slant of the bar's left edge once the bar has shrunk: drawBlade sets barX2 to
     * barX1 plus this value.
     */
    private double barStep = 10.0;
    private double barHeight = 100.0;
    private double pieceOffset = 10.0;
    /**
     * Five slash animations: stage 0 is free, stages 1 to 3 draw, and 4 marks a finished trail
     * that onDraw returns to 0.
     */
    private SlashTrail[] trails = new SlashTrail[5];
    /**
     * Starts true so the first drawBlade call builds the bar drawable; resetLevel sets it again.
     */
    private boolean barDirty = true;
    /**
     * 0 makes onDraw rebuild the sushi path from the polygon and then advance to 1, where the
     * stored path is reused; each split sets it back to 0.
     */
    private int shapeStage = 0;
    private Path sushiPath = new Path();
    /**
     * Outer 6 px blur drawn around the sushi outline as a halo.
     */
    private BlurMaskFilter glowFilter = new BlurMaskFilter(6.0F, BlurMaskFilter.Blur.OUTER);
    private byte[] shakeOffsets;
    private Matrix shakeMatrix;
    /**
     * Unshaken copy of sushiPath; the shake transforms a fresh copy of it every frame and restores
     * it when the cycle ends.
     */
    private Path sushiOutline;
    Sushi_Slash_Activity activity;
    public RenderLoop renderLoop;
    public double viewWidth;
    public double viewHeight;
    public ElapsedTimer timer;
    /**
     * Baseline of the parked prop icons, 50 px above the bottom edge, set in the constructor.
     */
    public float propBarY;

    public SushiView(Sushi_Slash_Activity activity) {
        super(activity);
        // Seven offsets with the last entry left at 0 by Java's array default, so a shake runs 1,
        // -1, 2, -2, 1, -1, 0 px and ends at rest.
        byte[] offsets = new byte[7];
        offsets[0] = 1;
        offsets[1] = -1;
        offsets[2] = 2;
        offsets[3] = -2;
        offsets[4] = 1;
        offsets[5] = -1;
        shakeOffsets = offsets;
        shakeMatrix = new Matrix();
        sushiOutline = new Path();
        // Registers this view for surface callbacks, so surfaceCreated starts the render and game
        // threads and surfaceDestroyed releases resources.
        getHolder().addCallback(this);
        this.activity = activity;
        renderLoop = new RenderLoop(this, getHolder(), this);
        viewWidth = activity.screenWidth;
        viewHeight = activity.screenHeight;
        timer = new ElapsedTimer();
        // Anchors the stop button and the prop bar to the screen height the activity reports, not
        // to the default field values.
        stopY = viewHeight - 105.0;
        propBarY = (float) (viewHeight - 50.0);
        // No background drawable or drawing cache; onDraw paints the full background itself each
        // frame.
        setBackgroundDrawable(null);
        setDrawingCacheEnabled(false);
        setWillNotCacheDrawing(true);
        // Called last because it reads viewWidth, viewHeight and the activity's mode and progress,
        // which must already be set.
        initLevel();
    }

    // Walks along the line from the center point until halfLength is reached and stores the end point
    // in leftEnd (dir 0) or rightEnd (dir 1).
    private void findLineEnd(double centerX, double centerY, double halfLength, double slope, int dir) {
        if (dir == 0) {
            double x = centerX - 1.0;
            double y = (x - centerX) * slope + centerY;
            // Steps x by one pixel and recomputes y on the line, stopping at the first point at
            // least halfLength away. Example: center (100, 50), slope 0.5, halfLength 3: x = 99
            // gives distance 1.12, x = 98 gives 2.24, x = 97 gives 3.35, so leftEnd becomes (97,
            // 48.5).
            for (double dist = Math.sqrt((centerX - x) * (centerX - x) + (centerY - y) * (centerY - y)); dist < halfLength;
                    dist = Math.sqrt((centerX - x) * (centerX - x) + (centerY - y) * (centerY - y))) {
                x -= 1.0;
                y = (x - centerX) * slope + centerY;
            }
            leftEndX = x;
            leftEndY = y;
            return;
        }
        // Same walk as above but toward larger x; the end point lies within one x step of the
        // exact distance.
        double x = 1.0 + centerX;
        double y = (x - centerX) * slope + centerY;
        for (double dist = Math.sqrt((centerX - x) * (centerX - x) + (centerY - y) * (centerY - y)); dist < halfLength;
                dist = Math.sqrt((centerX - x) * (centerX - x) + (centerY - y) * (centerY - y))) {
            x = 1.0 + x;
            y = (x - centerX) * slope + centerY;
        }
        rightEndX = x;
        rightEndY = y;
    }

    private void drawBlade(Canvas canvas) {
        // A finished cut moves the bar's left edge right in proportion to the area removed.
        // Example: remainingRatio 0.8 gives barX1 = 26 + 0.2 * 270 = 80 and barX2 = 90.
        if (barChanged) {
            oldBarX = barX1;
            barX1 = barStartX + (1.0 - remainingRatio) * barLength;
            barX2 = barStartX + (1.0 - remainingRatio) * barLength + barStep;
            barChanged = false;
            barDirty = true;
            // Launches the first free chunk as a falling quad from the old left edge to the new
            // one; setting i to 4 ends the loop after one chunk.
            for (int i = 0; i < 3; i++) {
                if (barPieces[i].mode == 1) {
                    barPieces[i].reset();
                    barPieces[i].offsetYPx = 0;
                    barPieces[i].fallSeconds = 0.0;
                    barPieces[i].mode = 2;
                    barPieces[i].fallStartNanos = System.nanoTime();
                    barPieces[i].pt1X = oldBarX;
                    barPieces[i].pt1Y = barY1;
                    // The unshrunk bar starts with barX1 equal to barX2, so only the first chunk
                    // gets a straight left side; later chunks match the slanted edge.
                    if (!firstPieceDropped) {
                        barPieces[i].pt2X = oldBarX;
                        firstPieceDropped = true;
                    } else {
                        barPieces[i].pt2X = oldBarX + pieceOffset;
                    }
                    barPieces[i].pt2Y = barY2;
                    barPieces[i].pt3X = barX1 + pieceOffset;
                    barPieces[i].pt3Y = barY3;
                    barPieces[i].pt4X = barX1;
                    barPieces[i].pt4Y = barY4;
                    i = 4;
                }
            }
        }
        if (barDirty) {
            barDirty = false;
            barPath.reset();
            barPath.moveTo((float) barX1, (float) barY1);
            barPath.lineTo((float) barX2, (float) barY2);
            barPath.lineTo((float) barX3, (float) barY3);
            barPath.lineTo((float) barX4, (float) barY4);
            barPath.close();
            // The PathShape is sized to screenWidth by barHeight and the bounds match, so path
            // coordinates map one to one to canvas pixels; the blade texture tiles across the
            // fill.
            barDrawable = new ShapeDrawable(new PathShape(barPath, activity.screenWidth, (float) barHeight));
            BitmapShader shader = new BitmapShader(bladeTexture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            barDrawable.getPaint().setShader(shader);
            barDrawable.setBounds(0, 0, (int) activity.screenWidth, (int) barHeight);
        }
        if (gameState != 6) {
            barDrawable.draw(canvas);
        }
    }

    private void drawSlice(Canvas canvas, SlashTrail trail) {
        // Trail size comes from the cut length. Example: cutLength 64 extends each end by 16 px
        // and gives a spread of 2.
        double halfLength = cutLength / 4.0;
        double spread = cutLength / 32.0;
        // A cut through metal uses the other trail color and, on its first stage, consumes the
        // first parked bomb.
        if (!cutThroughMetal) {
            slashPaint.setColor(-10843649);
        } else {
            slashPaint.setColor(-65536);
            // Runs only on a trail's first stage; setting i to propCount stops after the first
            // parked type 3 prop is marked done.
            for (int i = 0; trail.stage == 1 && i < propCount; i++) {
                if (props[i].type == 3 && props[i].state == 3) {
                    props[i].done = true;
                    props[i].state = 0;
                    i = propCount;
                }
            }
        }
        // Geometry is computed once, on stage 1, and later stages redraw the stored paths.
        if (trail.stage == 1) {
            double maxX;
            double maxY;
            double minX;
            double minY;
            if (cutSide == 0) {
                // Unit offset along the normal, with angles in degrees converted using 3.14 and
                // the sine negated because screen y grows downward. Example: cutAngle 0 gives an
                // offset of about (0, -1), one pixel up.
                offsetX = Math.cos((cutAngle + 90.0) * 3.14 / 180.0) * 1.0;
                offsetY = -Math.sin((cutAngle + 90.0) * 3.14 / 180.0) * 1.0;
                slashStartX = cutLine[0].getX() + offsetX;
                slashStartY = cutLine[0].getY() + offsetY;
                slashEndX = cutLine[1].getX() + offsetX;
                slashEndY = cutLine[1].getY() + offsetY;
                // Orders the two shifted endpoints by x, so the left walk starts from the
                // smaller-x end and the right walk from the larger.
                if (slashStartX > slashEndX) {
                    maxX = slashStartX;
                    minX = slashEndX;
                    maxY = slashStartY;
                    minY = slashEndY;
                } else {
                    minX = 0.0;
                    maxY = 0.0;
                    minY = 0.0;
                    maxX = 0.0;
                }
                if (slashEndX > slashStartX) {
                    maxX = slashEndX;
                    minX = slashStartX;
                    maxY = slashEndY;
                    minY = slashStartY;
                }
                // Extends the slash beyond both crossings by halfLength along the cut slope;
                // findLineEnd leaves its results in leftEnd and rightEnd.
                findLineEnd(minX, minY, halfLength, cutSlope, 0);
                findLineEnd(maxX, maxY, halfLength, cutSlope, 1);
                slashStartX = leftEndX;
                slashStartY = leftEndY;
                slashEndX = rightEndX;
                slashEndY = rightEndY;
                // Inner and outer points sit on the normal through the cut center at 1 - spread
                // and 1 + spread px. Example: spread 2 gives -1 and 3 px, so the quad is a thin
                // diamond across the cut.
                offsetX = Math.cos((cutAngle + 90.0) * 3.14 / 180.0) * (1.0 - spread);
                offsetY = -Math.sin((cutAngle + 90.0) * 3.14 / 180.0) * (1.0 - spread);
                innerX = cutCenterX + offsetX;
                innerY = cutCenterY + offsetY;
                offsetX = Math.cos((cutAngle + 90.0) * 3.14 / 180.0) * (1.0 + spread);
                offsetY = -Math.sin((cutAngle + 90.0) * 3.14 / 180.0) * (1.0 + spread);
                outerX = cutCenterX + offsetX;
                outerY = cutCenterY + offsetY;
            } else {
                minX = 0.0;
                maxY = 0.0;
                minY = 0.0;
                maxX = 0.0;
            }
            if (cutSide == 1) {
                // Mirror of the side 0 case, using the normal at cutAngle + 270 degrees.
                offsetX = Math.cos((cutAngle + 270.0) * 3.14 / 180.0) * 1.0;
                offsetY = -Math.sin((cutAngle + 270.0) * 3.14 / 180.0) * 1.0;
                slashStartX = cutLine[0].getX() + offsetX;
                slashStartY = cutLine[0].getY() + offsetY;
                slashEndX = cutLine[1].getX() + offsetX;
                slashEndY = cutLine[1].getY() + offsetY;
                if (slashStartX > slashEndX) {
                    maxX = slashStartX;
                    minX = slashEndX;
                    maxY = slashStartY;
                    minY = slashEndY;
                }
                if (slashEndX > slashStartX) {
                    maxX = slashEndX;
                    minX = slashStartX;
                    maxY = slashEndY;
                    minY = slashStartY;
                }
                findLineEnd(minX, minY, halfLength, cutSlope, 0);
                findLineEnd(maxX, maxY, halfLength, cutSlope, 1);
                findLineEnd(minX, minY, halfLength, cutSlope, 0);
                findLineEnd(maxX, maxY, halfLength, cutSlope, 1);
                slashStartX = leftEndX;
                slashStartY = leftEndY;
                slashEndX = rightEndX;
                slashEndY = rightEndY;
                offsetX = Math.cos((cutAngle + 270.0) * 3.14 / 180.0) * (1.0 - spread);
                offsetY = -Math.sin((cutAngle + 270.0) * 3.14 / 180.0) * (1.0 - spread);
                innerX = cutCenterX + offsetX;
                innerY = cutCenterY + offsetY;
                offsetX = Math.cos((cutAngle + 270.0) * 3.14 / 180.0) * (1.0 + spread);
                offsetY = -Math.sin((cutAngle + 270.0) * 3.14 / 180.0) * (1.0 + spread);
                outerX = cutCenterX + offsetX;
                outerY = cutCenterY + offsetY;
            }
            // Quad order is start, inner, end, outer, so the two long points are joined through
            // both diamond tips.
            trail.outerPath.reset();
            trail.outerPath.moveTo((float) slashStartX, (float) slashStartY);
            trail.outerPath.lineTo((float) innerX, (float) innerY);
            trail.outerPath.lineTo((float) slashEndX, (float) slashEndY);
            trail.outerPath.lineTo((float) outerX, (float) outerY);
            trail.outerPath.close();
            // innerPath keeps the unscaled quad. outerPath is enlarged 1.25 times about the trail's
            // midpoint for the stage 2 stroke.
            trail.innerPath.set(trail.outerPath);
            trail.startX = (float) slashStartX;
            trail.startY = (float) slashStartY;
            trail.endX = (float) slashEndX;
            trail.endY = (float) slashEndY;
            trail.transform.reset();
            trail.transform.setScale(1.25F, 1.25F, (trail.startX + trail.endX) / 2.0F, (trail.startY + trail.endY) / 2.0F);
            trail.outerPath.transform(trail.transform);
            hitMetal = false;
            // Sound is chosen once per stroke: a cut removing at least a quarter of the remaining
            // area plays slot 1, a metal cut plays slot 11 without marking the sound as played,
            // and any other cut plays slot 2.
            if (!cutSoundPlayed && activity.soundOn) {
                if (lastCutArea >= currentArea * 0.25) {
                    playSound(1);
                    cutSoundPlayed = true;
                } else if (cutThroughMetal) {
                    playSound(11);
                } else {
                    playSound(2);
                    cutSoundPlayed = true;
                }
            }
        }
        trail.transform.reset();
        // Each stage draws a path in the trail color, then shrinks it to 0.8 by 0.82 about the
        // midpoint and draws it again in the second color. The shrink stays in the path, so stage
        // 3 draws innerPath already shrunk once at stage 1.
        switch (trail.stage) {
            case 1:
                trail.transform.setScale(0.8F, 0.82F, (trail.startX + trail.endX) / 2.0F, (trail.startY + trail.endY) / 2.0F);
                canvas.drawPath(trail.innerPath, slashPaint);
                slashPaint.setColor(-1);
                trail.innerPath.transform(trail.transform);
                canvas.drawPath(trail.innerPath, slashPaint);
                break;
            case 2:
                trail.transform.setScale(0.8F, 0.82F, (trail.startX + trail.endX) / 2.0F, (trail.startY + trail.endY) / 2.0F);
                canvas.drawPath(trail.outerPath, slashPaint);
                slashPaint.setColor(-1);
                trail.outerPath.transform(trail.transform);
                canvas.drawPath(trail.outerPath, slashPaint);
                break;
            case 3:
                trail.transform.setScale(0.8F, 0.82F, (trail.startX + trail.endX) / 2.0F, (trail.startY + trail.endY) / 2.0F);
                canvas.drawPath(trail.innerPath, slashPaint);
                slashPaint.setColor(-1);
                trail.innerPath.transform(trail.transform);
                canvas.drawPath(trail.innerPath, slashPaint);
                // The last drawing stage marks the slash done and clears the metal flag, so the
                // next cut starts in the normal trail color.
                slashDone = true;
                cutThroughMetal = false;
                trail.transform.reset();
                break;
            case 4:
                trail.stage = 4;
                return;
            default:
                break;
        }
        // Advances one stage per frame, so a trail draws on three frames and then sits at 4 until
        // onDraw frees it.
        trail.stage++;
    }

    private int countParked(int index) {
        // Counts parked, not-done props in slots before index; this gives a prop's position in the
        // icon bar. Example: two such props before it and iconSize 30 give targetX = 15 + 33 * 2 =
        // 81.
        int parkedCount = 0;
        for (int i = 0; i < index; i++) {
            if (props[i].state == 3 && !props[i].done) {
                parkedCount++;
            }
        }
        return parkedCount;
    }

    /**
     * Loads level "s{stage+1}_{level}.txt", e.g. stage 0 level 5 reads "s1_5.txt". activity.mode
     * must be 0 or 1 and level 1 to 40 to index the image tables.
     */
    private void initLevel() {
        // The game loop thread is created here but started only in surfaceCreated.
        gameLoop = new GameLoopThread(this);
        config = new AssetConfig(activity, "s" + (activity.mode + 1) + "_" + activity.progress[activity.mode].count + ".txt");
        level = activity.progress[activity.mode].count;
        // Bar quad corners: left edge at x 26 and right edge at x 295, between y 20 and 40;
        // barLength sets how far the left edge can travel as area is removed.
        barX1 = 26.0;
        barY1 = 20.0;
        barX2 = 26.0;
        barY2 = 40.0;
        barX3 = 295.0;
        barY3 = 40.0;
        barX4 = 295.0;
        barY4 = 20.0;
        barLength = 270.0;
        metalHits = 0;
        completeTicks = 0L;
        propCount = 0;
        elapsedMillis = 0.0;
        hitMetal = false;
        validCut = false;
        cutSoundPlayed = false;
        failSoundPlayed = false;
        stuckSoundPlayed = false;
        metalSoundPlayed = false;
        winSoundPlayed = false;
        pending = false;
        released = false;
        firstPieceDropped = false;
        awarded = false;
        startTimeSet = false;
        cutCounted = false;
        finished = false;
        barStartX = barX1;
        barChanged = false;
        stopPressed = false;
        hitsPending = false;
        exploding = false;
        hitsCopied = false;
        ironActive = false;
        pendingHits = 0;
        cutCount = 0;
        // Every level starts from 10000; the completion step subtracts time and cut penalties and
        // adds an area bonus.
        score = 10000;
        ballsUpdated = false;
        splitDone = false;
        cutBlocked = false;
        cutThroughMetal = false;
        remainingRatio = 1.0;
        cutCentered = false;
        metalHitPoints[0] = new Point();
        metalHitPoints[1] = new Point();
        plainPaint = new Paint();
        slashPaint = new Paint();
        slashPaint.setAntiAlias(true);
        dimPaint = new Paint();
        dimPaint.setAntiAlias(true);
        dimPaint.setColor(-16777216);
        dimPaint.setAlpha(128);
        barPath = new Path();
        // Flag 1 turns on antialiasing; the dash effect draws 6 px on and 6 px off for the guide
        // line.
        dashPaint = new Paint(1);
        dashPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        DashPathEffect dashEffect = new DashPathEffect(new float[]{6.0F, 6.0F, 6.0F, 6.0F}, 1.0F);
        dashPaint.setPathEffect(dashEffect);
        dashPaint.setStrokeWidth(2.0F);
        polygon = new PolygonSlicer();
        polygon.hitCount = 0;
        removedPart = new PolygonSlicer();
        rightPart = new PolygonSlicer();
        leftPart = new PolygonSlicer();
        cutLine[0] = new Point();
        cutLine[1] = new Point();
        dragLine[0] = null;
        dragLine[1] = null;
        testPoint = new Point();
        typeface = Typeface.createFromAsset(activity.getResources().getAssets(), "fn04.ttf");
        stageRenderer = new StageRenderer(typeface, activity, getContext(), this);
        hudText = new BlurText(activity, typeface, "");
        hudText.finished = true;
        Resources resources = activity.getResources();
        // Levels 1 to 20 use the first background of the mode and later levels the second.
        if (activity.progress[activity.mode].count <= 20) {
            backgroundBitmap = BitmapUtil.toBitmap(resources.getDrawable(backgroundIds[activity.mode][0]), BitmapUtil.BACKGROUND);
        } else {
            backgroundBitmap = BitmapUtil.toBitmap(resources.getDrawable(backgroundIds[activity.mode][1]), BitmapUtil.BACKGROUND);
        }
        // A level number outside 1 to 40 would fall outside the image table row.
        sushiBitmap = BitmapUtil.toBitmap(resources.getDrawable(sushiImageIds[activity.mode][activity.progress[activity.mode].count - 1]),
                BitmapUtil.SPRITE_CONFIG);
        sushiWidth = sushiBitmap.getWidth();
        sushiHeight = sushiBitmap.getHeight();
        // Centers the sushi horizontally and 15 px above the vertical center; every config
        // coordinate is shifted by sushiLeft and sushiTop into screen space.
        sushiLeft = viewWidth / 2.0 - sushiWidth / 2.0;
        sushiTop = viewHeight / 2.0 - 15.0 - sushiHeight / 2.0;
        // Full-screen layer with the sushi image drawn in place; used as a repeating shader, it
        // lets the polygon path show exactly the matching pixels as the outline shrinks.
        sushiLayer = Bitmap.createBitmap((int) viewWidth, (int) viewHeight, BitmapUtil.LAYER_CONFIG);
        sushiMatrix = new Matrix();
        sushiMatrix.reset();
        sushiMatrix.postTranslate((float) sushiLeft, (float) sushiTop);
        sushiCanvas = new Canvas(sushiLayer);
        sushiCanvas.drawBitmap(sushiBitmap, sushiMatrix, null);
        bladeTexture = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.k1), BitmapUtil.SPRITE_CONFIG);
        rulerBitmap = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.r), BitmapUtil.SPRITE_CONFIG);
        explodeSmall = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.explode2), BitmapUtil.SPRITE_CONFIG);
        explodeMedium = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.explode4), BitmapUtil.SPRITE_CONFIG);
        explodeLarge = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.explode6), BitmapUtil.SPRITE_CONFIG);
        stopBitmap = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.stop), BitmapUtil.SPRITE_CONFIG);
        glowBitmaps[0] = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.gy01), BitmapUtil.SPRITE_CONFIG);
        glowBitmaps[1] = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.gy02), BitmapUtil.SPRITE_CONFIG);
        glowBitmaps[2] = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.gy03), BitmapUtil.SPRITE_CONFIG);
        ys01Bitmap = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.ys01), BitmapUtil.SPRITE_CONFIG);
        ysBitmap = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.ys), BitmapUtil.SPRITE_CONFIG);
        hy01Bitmap = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.hy01), BitmapUtil.SPRITE_CONFIG);
        hyBitmap = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.hy), BitmapUtil.SPRITE_CONFIG);
        pt01Bitmap = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.pt01), BitmapUtil.SPRITE_CONFIG);
        ptBitmap = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.pt), BitmapUtil.SPRITE_CONFIG);
        sd01Bitmap = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.sd01), BitmapUtil.SPRITE_CONFIG);
        sdBitmap = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.sd), BitmapUtil.SPRITE_CONFIG);
        // Tutorial shows on levels 1 and 21 of mode 0 and on level 1 of mode 1.
        switch (activity.mode) {
            case 0:
                if (activity.progress[activity.mode].count != 1 && activity.progress[activity.mode].count != 21) {
                    break;
                }
                showTutorial = true;
                break;
            case 1:
                if (activity.progress[activity.mode].count == 1) {
                    showTutorial = true;
                }
                break;
            default:
                break;
        }
        ringBitmaps[0] = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.round01), BitmapUtil.SPRITE_CONFIG);
        ringBitmaps[1] = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.round02), BitmapUtil.SPRITE_CONFIG);
        ringBitmaps[2] = BitmapUtil.toBitmap(resources.getDrawable(R.drawable.round03), BitmapUtil.SPRITE_CONFIG);
        // Adds 15 to the load progress, loadPolygon adds 10, and the end of this method sets it to
        // 100.
        activity.gameView.loadProgress += 15;
        // Must come before the ruler and area steps, because it fills the polygon and sets
        // successFactor.
        loadPolygon();
        // The ruler marks where the bar's left edge stands when the level is won. Example:
        // successFactor 0.4 puts it at 26 + 270 * 0.6 = 188; its height above the bar depends on
        // screen width.
        if (activity.screenWidth <= 320.0F) {
            rulerX = barStartX + barLength * (1.0 - successFactor);
            rulerY = barY1 - 10.0;
        } else {
            rulerX = barStartX + barLength * (1.0 - successFactor);
            rulerY = barY1 - 18.0;
        }
        currentArea = polygon.computeArea();
        initialArea = currentArea;
        // Up to 4 simultaneous sounds on stream type 3, the music stream; slots 1 to 11 are the
        // keys playSound accepts.
        soundPool = new SoundPool(4, 3, 100);
        soundIds = new HashMap<>();
        soundIds.put(1, soundPool.load(getContext(), R.raw.cut, 1));
        soundIds.put(2, soundPool.load(getContext(), R.raw.cut1, 1));
        soundIds.put(3, soundPool.load(getContext(), R.raw.no, 1));
        soundIds.put(4, soundPool.load(getContext(), R.raw.no1, 1));
        soundIds.put(6, soundPool.load(getContext(), R.raw.ok, 1));
        soundIds.put(7, soundPool.load(getContext(), R.raw.reset, 1));
        soundIds.put(5, soundPool.load(getContext(), R.raw.no2, 1));
        soundIds.put(8, soundPool.load(getContext(), R.raw.fprop, 1));
        soundIds.put(9, soundPool.load(getContext(), R.raw.tprop, 1));
        soundIds.put(10, soundPool.load(getContext(), R.raw.delsushi, 1));
        soundIds.put(11, soundPool.load(getContext(), R.raw.cutiron, 1));
        for (int i = 0; i < 2; i++) {
            splashes[i] = new Body(this);
        }
        // Each cut-off sprite starts bound to the empty removedPart; a split later points it at
        // the real removed piece.
        for (int i = 0; i < 5; i++) {
            sprites[i] = new PolygonSprite(removedPart, this);
            trails[i] = new SlashTrail(this);
        }
        for (int i = 0; i < 3; i++) {
            barPieces[i] = new SliceShape(this);
        }
        timer.start();
        // Balls load after the polygon so each ball's probe can receive a copy of the outline
        // vertices below.
        loadBalls();
        for (int i = 0; i < polygon.getVertexCount(); i++) {
            for (int j = 0; j < ballCount; j++) {
                balls[j].probe.addVertex(polygon.vertices[i].getX(), polygon.vertices[i].getY());
            }
        }
        for (int i = 0; i < ballCount; i++) {
            balls[i].probe.rebuildEdges();
            // Each ball gets state 1 once its probe edges are rebuilt.
            balls[i].state = 1;
        }
        activity.gameView.loadProgress = 100;
    }

    private void loadBalls() {
        // Reads keys such as "Ball.Ball2_x" and "Ball.Ball2_y" for the second ball; positions are
        // shifted into screen space and splitSeconds comes from the "_splitin" key.
        ballCount = config.getInt("Ball.Ballnum");
        for (int i = 0; i < ballCount; i++) {
            int type = config.getInt("Ball.Ball" + (i + 1) + "_type");
            int x = (int) (config.getInt("Ball.Ball" + (i + 1) + "_x") + sushiLeft);
            int y = (int) (config.getInt("Ball.Ball" + (i + 1) + "_y") + sushiTop);
            balls[i] = new SushiPiece(this, x, y, type);
            balls[i].splitSeconds = config.getShort("Ball.Ball" + (i + 1) + "_splitin");
        }
    }

    private void loadPolygon() {
        // Each vertex is an [x, y] pair under "Polygon.Point{n}", shifted into screen space before
        // it is added; rebuildEdges follows once all vertices are in.
        for (int i = 0; i < config.getInt("Polygon.Pointnum"); i++) {
            int[] point = config.getIntArray("Polygon.Point" + (i + 1));
            point[0] = (int) (point[0] + sushiLeft);
            point[1] = (int) (point[1] + sushiTop);
            polygon.addVertex(point[0], point[1]);
        }
        polygon.rebuildEdges();
        // Metal lines come as "_start" and "_stop" pairs under "metalLine.Line{n}", shifted by the
        // same sushi offset.
        metalLineCount = config.getInt("metalLine.Linenum");
        for (int i = 0; i < metalLineCount; i++) {
            int[] start = config.getIntArray("metalLine.Line" + (i + 1) + "_start");
            metalLines[i] = new ShapePair();
            metalLines[i].first.setX((int) (start[0] + sushiLeft));
            metalLines[i].first.setY((int) (start[1] + sushiTop));
            int[] stop = config.getIntArray("metalLine.Line" + (i + 1) + "_stop");
            metalLines[i].second.setX((int) (stop[0] + sushiLeft));
            metalLines[i].second.setY((int) (stop[1] + sushiTop));
        }
        successFactor = config.getDouble("success_factor");
        // have_props defaults to 0, which turns off prop spawning in spawnProp.
        hasProps = config.getInt("have_props", 0);
        activity.gameView.loadProgress += 10;
    }

    private boolean computeSplit() {
        separated = false;
        // Splits only when no ball halted the stroke and either no metal was hit or a bomb lets
        // the cut go through metal.
        if (!cutBlocked && (!hitMetal || cutThroughMetal)) {
            int ballsInLeft = 0;
            int ballsInRight = 0;
            // Tests each free ball against both halves; a flag is set for each half that contains
            // at least one free ball.
            for (int i = 0; i < ballCount; i++) {
                if (!balls[i].locked) {
                    testPoint.setX(balls[i].posX);
                    testPoint.setY(balls[i].posY);
                    testPoint.setIndex(i);
                    if (rightPart.isInside(testPoint)) {
                        ballsInRight = 1;
                    }
                    if (leftPart.isInside(testPoint)) {
                        ballsInLeft = 1;
                    }
                }
            }
            // The half without balls is removed. When neither half holds a ball, the second test
            // wins and the right part is kept.
            if (ballsInRight == 0) {
                polygon = leftPart;
                removedPart = rightPart;
                separated = true;
            }
            if (ballsInLeft == 0) {
                polygon = rightPart;
                removedPart = leftPart;
                separated = true;
            }
            if (separated) {
                // Every free ball's probe is rebuilt from the new outline and its state set to 6.
                for (int i = 0; i < ballCount; i++) {
                    if (!balls[i].locked) {
                        balls[i].probe.clearEdges();
                        balls[i].probe.clearVertices();
                        for (int j = 0; j < polygon.getVertexCount(); j++) {
                            balls[i].probe.addVertex(polygon.vertices[j].getX(), polygon.vertices[j].getY());
                        }
                        balls[i].probe.rebuildEdges();
                        balls[i].state = 6;
                    }
                }
                return true;
            }
            // Balls on both sides: nothing is removed, the failure sound plays once per stroke and
            // all balls go to state 2. The method returns true on every path.
            if (activity.soundOn && !failSoundPlayed) {
                playSound(3);
                failSoundPlayed = true;
            }
            for (int i = 0; i < ballCount; i++) {
                balls[i].state = 2;
                balls[i].halted = false;
            }
            return true;
        }
        separated = false;
        return true;
    }

    /**
     * Restores the level to its starting state without reloading bitmaps: flags and bar geometry
     * return to initLevel values, and the outline, metal lines and balls are read again from the
     * config.
     */
    private void resetLevel() {
        moves = 0;
        barX1 = 26.0;
        barY1 = 20.0;
        barX2 = 26.0;
        barY2 = 40.0;
        barX3 = 295.0;
        barY3 = 40.0;
        barX4 = 295.0;
        barY4 = 20.0;
        barLength = 270.0;
        completeTicks = 0L;
        firstPieceDropped = false;
        metalHits = 0;
        elapsedMillis = 0.0;
        // Both timestamps restart at the same moment, so a new run shows zero elapsed time.
        startTime = System.currentTimeMillis();
        endTime = startTime;
        barStartX = barX1;
        barChanged = false;
        released = false;
        hitsPending = false;
        hitsCopied = false;
        hitMetal = false;
        validCut = false;
        pending = false;
        cutCounted = false;
        pendingHits = 0;
        ballsUpdated = false;
        score = 10000;
        exploding = false;
        cutSoundPlayed = false;
        failSoundPlayed = false;
        stuckSoundPlayed = false;
        metalSoundPlayed = false;
        winSoundPlayed = false;
        awarded = false;
        stopPressed = false;
        finished = false;
        cutBlocked = false;
        cutThroughMetal = false;
        ironActive = false;
        cutCount = 0;
        remainingRatio = 1.0;
        // polygon may now be a half from an earlier cut; that object is emptied and loadPolygon
        // refills it with the full outline.
        polygon.clearVertices();
        polygon.clearEdges();
        polygon.splitCount = 0;
        polygon.hitCount = 0;
        leftPart.clearVertices();
        leftPart.clearEdges();
        leftPart.splitCount = 0;
        loadPolygon();
        currentArea = polygon.computeArea();
        timer.start();
        gameLoop.lastSpeedLevel = 0;
        gameLoop.lastStretchLevel = 0;
        loadBalls();
        timer.start();
        for (int i = 0; i < ballCount; i++) {
            balls[i].probe.clearEdges();
            balls[i].probe.clearVertices();
            balls[i].probe.splitCount = 0;
        }
        for (int i = 0; i < polygon.getVertexCount(); i++) {
            for (int j = 0; j < ballCount; j++) {
                balls[j].probe.addVertex(polygon.vertices[i].getX(), polygon.vertices[i].getY());
            }
        }
        for (int i = 0; i < ballCount; i++) {
            balls[i].probe.rebuildEdges();
            balls[i].homeX = balls[i].posX;
            balls[i].homeY = balls[i].posY;
            balls[i].halted = false;
            balls[i].state = 1;
        }
        propCount = 0;
        // All cut-off sprites return to idle with normal scale and rotation.
        for (PolygonSprite sprite : sprites) {
            sprite.type = 1;
            sprite.scale = 1.0;
            sprite.growing = true;
            sprite.rotation = 0.0F;
        }
        // Fresh trails drop any slash still drawing from the previous run.
        for (int i = 0; i < trails.length; i++) {
            trails[i] = new SlashTrail(this);
        }
        activity.cutReady = false;
        guideLine[0] = null;
        guideLine[1] = null;
        shapeStage = 0;
        barDirty = true;
        // Completion labels are freed so the next completion creates new ones.
        if (firstLabel != null) {
            firstLabel.recycleBuffer();
        }
        firstLabel = null;
        if (secondLabel != null) {
            secondLabel.recycleBuffer();
        }
        secondLabel = null;
        if (endLabel != null) {
            endLabel.recycleBuffer();
        }
        endLabel = null;
        gameState = 7;
    }

    private boolean updateBalls() {
        // After each ball's checkBladeHit, the first ball found halted moves the game to state 3;
        // setting i to ballCount stops the scan. The method always returns true.
        for (int i = 0; i < ballCount; i++) {
            balls[i].checkBladeHit();
        }
        for (int i = 0; i < ballCount; i++) {
            if (balls[i].halted) {
                i = ballCount;
                gameState = 3;
            }
        }
        return true;
    }

    private void updateSplashes() {
        // Starts a splash at each crossing that hit metal and marks the view as exploding.
        for (int i = 0; i < 2; i++) {
            if (metalHitPoints[i] != null) {
                splashes[i].x = metalHitPoints[i].getX();
                splashes[i].y = metalHitPoints[i].getY();
                splashes[i].state = 1;
                exploding = true;
            }
        }
    }

    private void spawnProp() {
        // A cut removing at least a quarter of what remains shakes the sushi. Example: 1000 area,
        // 300 removed: 300 is at least 0.25 * 700, so it shakes.
        if (lastCutArea >= currentArea * 0.25) {
            shaking = true;
        }
        // A prop needs props enabled and a free slot. Then it spawns either 55% of the time when
        // no prop is in flight and the cut removed at least a quarter of the prior area, or 6% of
        // the time regardless.
        if (hasProps != 0 && propCount < props.length && (!hasMovingProp() && lastCutArea >= previousArea * 0.25 && Math.random() < 0.55
                || Math.random() < 0.06)) {
            props[propCount] = new Sushi(this);
            props[propCount].state = 1;
            props[propCount].posX = cutCenterX;
            props[propCount].posY = cutCenterY;
            props[propCount].lane = propCount;
            // Roll 0 to 9: 0 to 2 give type 1, 3 to 5 give type 4 only while fewer than two type 4
            // props are parked, 6 and 7 give type 3, 8 and 9 give type 2.
            int roll = (int) (Math.random() * 10.0);
            if (activity.soundOn) {
                playSound(8);
            }
            switch (roll) {
                case 0:
                case 1:
                case 2:
                    {
                        props[propCount].type = 1;
                        Sushi prop = props[propCount];
                        getResources();
                        prop.loadBitmaps();
                        break;
                    }
                case 3:
                case 4:
                case 5:
                    // With two type 4 props already parked, the slot keeps whatever type its
                    // constructor gave it and no bitmaps are loaded here, but propCount still
                    // advances.
                    if (countSpikes() < 2) {
                        props[propCount].type = 4;
                        Sushi prop = props[propCount];
                        getResources();
                        prop.loadBitmaps();
                    }
                    break;
                case 6:
                case 7:
                    {
                        props[propCount].type = 3;
                        Sushi prop = props[propCount];
                        getResources();
                        prop.loadBitmaps();
                        break;
                    }
                case 8:
                case 9:
                    {
                        props[propCount].type = 2;
                        Sushi prop = props[propCount];
                        getResources();
                        prop.loadBitmaps();
                        break;
                    }
                default:
                    break;
            }
            propCount++;
        }
    }

    private int countBombs() {
        // Counts parked type 3 props; a positive count lets a cut pass through metal.
        int count = 0;
        for (int i = 0; i < propCount; i++) {
            if (props[i].type == 3 && props[i].state == 3) {
                count++;
            }
        }
        return count;
    }

    private boolean hasMovingProp() {
        // A prop in state 1 floats at the cut and one in state 2 flies to the bar; either counts
        // as moving.
        boolean moving;
        for (int i = 0; i < propCount; i++) {
            if (props[i].state == 1 || props[i].state == 2) {
                moving = true;
                return moving;
            }
        }
        moving = false;
        return moving;
    }

    public final void dropIron() {
        // Consumes the first parked, not-done type 1 prop; setting i to propCount ends the scan.
        for (int i = 0; i < propCount; i++) {
            if (props[i].type == 1 && !props[i].done && props[i].state == 3) {
                props[i].done = true;
                props[i].state = 0;
                i = propCount;
            }
        }
    }

    public final void playSound(int slot) {
        // Volume is the music stream's current level over its maximum, used for both channels with
        // priority 1, no loop and normal rate.
        AudioManager audioManager = (AudioManager) getContext().getSystemService("audio");
        float volume = (float) audioManager.getStreamVolume(3) / audioManager.getStreamMaxVolume(3);
        soundPool.play((Integer) soundIds.get(slot), volume, volume, 1, 0, 1.0F);
    }

    public final void advanceSplash(int slot) {
        // A running splash steps through frames 0 to 2, then stops with frame left at -1.
        switch (splashes[slot].state) {
            case 1:
                splashes[slot].frame++;
                if (splashes[slot].frame > 2) {
                    splashes[slot].frame = -1;
                    splashes[slot].state = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called by the render loop once no splash is running.
     */
    final void onSplitDone() {
        exploding = false;
    }

    public final boolean hasRollingProp() {
        // True when any type 2 prop is parked.
        boolean found;
        for (int i = 0; i < propCount; i++) {
            if (props[i].type == 2 && props[i].state == 3) {
                found = true;
                return found;
            }
        }
        found = false;
        return found;
    }

    public final int countSpikes() {
        // Counts parked type 4 props; spawnProp stops adding them at two.
        int count = 0;
        for (int i = 0; i < propCount; i++) {
            if (props[i].type == 4 && props[i].state == 3) {
                count++;
            }
        }
        return count;
    }

    public final void releaseRolling() {
        // Consumes the first parked type 2 prop.
        for (int i = 0; i < propCount; i++) {
            if (props[i].type == 2 && props[i].state == 3) {
                props[i].done = true;
                props[i].state = 0;
                i = propCount;
            }
        }
    }

    public final void releaseSpikes() {
        // Consumes the first parked type 4 prop.
        for (int i = 0; i < propCount; i++) {
            if (props[i].type == 4 && props[i].state == 3) {
                props[i].done = true;
                props[i].state = 0;
                i = propCount;
            }
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All drawing is shifted by activity.offsetX. Touch handlers subtract the same offset to
        // match.
        canvas.translate(activity.offsetX, 0.0F);
        canvas.clipRect(0.0F, 0.0F, activity.screenWidth, activity.screenHeight);
        // surfaceDestroyed recycles this bitmap, so each frame checks it before drawing.
        if (!backgroundBitmap.isRecycled()) {
            canvas.drawBitmap(backgroundBitmap, 0.0F, 0.0F, null);
        }
        dashPaint.setColor(-1);
        // The labelled block draws the sushi for shapeStage 0 and 1 and is skipped for any other
        // value.
        shape: {
            switch (shapeStage) {
                case 0:
                    {
                        // Rebuilds the outline from the current polygon, using its edge count as
                        // the number of vertices to join.
                        sushiPath.reset();
                        sushiMatrix = new Matrix();
                        int count = polygon.getEdgeCount();
                        sushiPath.moveTo((float) polygon.vertices[0].getX(), (float) polygon.vertices[0].getY());
                        for (int i = 1; i < count; i++) {
                            sushiPath.lineTo((float) polygon.vertices[i].getX(), (float) polygon.vertices[i].getY());
                        }
                        sushiPath.close();
                        sushiOutline.set(sushiPath);
                        // The drawable and its layer shader are built once around sushiPath; later
                        // frames only reset and refill that same Path object.
                        if (sushiDrawable == null) {
                            sushiDrawable = new ShapeDrawable(new PathShape(sushiPath, (float) viewWidth, (float) viewHeight));
                            sushiShader = new BitmapShader(sushiLayer, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                            sushiDrawable.getPaint().setShader(sushiShader);
                            sushiDrawable.setBounds(0, 0, (int) viewWidth, (int) viewHeight);
                        }
                        if (glowPaint == null) {
                            glowPaint = new Paint();
                            glowPaint.setMaskFilter(glowFilter);
                        }
                        shapeStage++;
                        break;
                    }
                case 1:
                    break;
                default:
                    break shape;
            }
            // Shake the sushi up and down by the offsets after a big cut
            if (shaking) {
                // Each frame of a shake draws a translated copy of the outline and shifts the
                // drawable's bounds by the same amount, so shader and path move together; after
                // seven frames the path is restored.
                shakeMatrix.reset();
                shakeMatrix.postTranslate(0.0F, shakeOffsets[shakeIndex]);
                sushiPath.set(sushiOutline);
                sushiPath.transform(shakeMatrix);
                sushiDrawable.setBounds(0, shakeOffsets[shakeIndex], (int) viewWidth, (int) viewHeight);
                shakeIndex = shakeIndex + 1;
                if (shakeIndex == shakeOffsets.length) {
                    shakeIndex = 0;
                    sushiPath.set(sushiOutline);
                    shaking = false;
                }
            }
            // The blurred halo is drawn first so the shaded sushi covers its inner edge.
            canvas.drawPath(sushiPath, glowPaint);
            sushiDrawable.draw(canvas);
        }
        if (!stopBitmap.isRecycled()) {
            canvas.drawBitmap(stopBitmap, (float) stopX, (float) stopY, null);
        }
        // Balls and props are drawn only during play and while the guide line blinks.
        if (gameState == 2 || gameState == 3) {
            for (int i = 0; i < ballCount; i++) {
                if (balls[i] != null && !released) {
                    SushiPiece ball = balls[i];
                    float halfWidth = ball.pieceBitmap.getWidth() / 2;
                    float halfHeight = ball.pieceBitmap.getHeight() / 2;
                    // Balls in state 7 are drawn at their home position with their shadow; kind 3
                    // is scaled by ratio around half its size.
                    if (ball.state == 7) {
                        ball.transform.reset();
                        ball.shadowMatrix.reset();
                        if (ball.kind == 3) {
                            halfHeight = ball.size / 2;
                            ball.transform.postScale((float) ball.ratio, (float) ball.ratio);
                            ball.transform.postTranslate((float) (ball.homeX - halfHeight), (float) (ball.homeY - halfHeight));
                            ball.transform.preConcat(ball.rotMatrix);
                            halfWidth = halfHeight;
                        } else {
                            ball.transform.postTranslate((float) (ball.homeX - halfWidth), (float) (ball.homeY - halfHeight));
                        }
                        ball.shadowMatrix.postTranslate((float) (ball.homeX - ball.shadowBitmap.getWidth() / 2),
                                (float) (ball.homeY - ball.shadowBitmap.getHeight() / 2));
                        canvas.drawBitmap(ball.pieceBitmap, ball.transform, null);
                        canvas.drawBitmap(ball.shadowBitmap, ball.shadowMatrix, null);
                    }
                    if (!ball.locked) {
                        if (ball.world.gameState == 2) {
                            // Spin angle is elapsed seconds times spinSpeed in degrees, added to
                            // rotMatrix each frame. Example: 50 ms at 200 degrees per second adds
                            // 10 degrees.
                            long now = System.currentTimeMillis();
                            ball.angle = (now - ball.startTime) / 1000.0F * ball.spinSpeed;
                            ball.startTime = now;
                            ball.rotMatrix.postRotate(ball.angle, halfWidth, halfHeight);
                        } else if (!ball.halted) {
                            // Outside play, a ball not halted slows by 10 per frame; 200 reaches 0
                            // after 20 frames.
                            ball.spinSpeed -= 10.0F;
                            if (ball.spinSpeed < 0.0F) {
                                ball.spinSpeed = 0.0F;
                            }
                            long now = System.currentTimeMillis();
                            ball.angle = (now - ball.startTime) / 1000.0F * ball.spinSpeed;
                            ball.startTime = now;
                            ball.rotMatrix.postRotate(ball.angle, halfWidth, halfHeight);
                        }
                        if (!ball.pieceBitmap.isRecycled()) {
                            ball.transform.reset();
                            if (ball.kind == 3) {
                                float half = ball.size / 2;
                                ball.transform.postScale((float) ball.ratio, (float) ball.ratio);
                                ball.transform.postTranslate((float) (ball.homeX - half), (float) (ball.homeY - half));
                                ball.transform.preConcat(ball.rotMatrix);
                            } else if (ball.kind == 4 && ball.ringShown) {
                                // Ring frame moves 0, 1, 2, 1, 0 and repeats, reversing at each
                                // end.
                                if (ball.ringRising) {
                                    ball.frameIndex++;
                                    if (ball.frameIndex == 2) {
                                        ball.ringRising = false;
                                    }
                                } else {
                                    ball.frameIndex--;
                                    if (ball.frameIndex == 0) {
                                        ball.ringRising = true;
                                    }
                                }
                                if (ball.aboutToSplit) {
                                    ball.shakeAmount -= 0.15;
                                    if (ball.shakeAmount < 0.0) {
                                        ball.shakeAmount = 0.0;
                                    }
                                }
                                // A ball about to split is drawn 2 px down-right or up-left,
                                // alternating each frame as shakeFlip toggles.
                                if (ball.shakeFlip) {
                                    if (ball.aboutToSplit) {
                                        ball.transform.postTranslate((float) (ball.homeX - halfWidth + 2.0), (float) (ball.homeY - halfHeight + 2.0));
                                    } else {
                                        ball.transform.postTranslate((float) (ball.homeX - halfWidth), (float) (ball.homeY - halfHeight));
                                    }
                                } else if (ball.aboutToSplit) {
                                    ball.transform.postTranslate((float) (ball.homeX - halfWidth - 2.0), (float) (ball.homeY - halfHeight - 2.0));
                                } else {
                                    ball.transform.postTranslate((float) (ball.homeX - halfWidth), (float) (ball.homeY - halfHeight));
                                }
                                ball.transform.preConcat(ball.rotMatrix);
                            } else {
                                ball.transform.postTranslate((float) (ball.homeX - halfWidth), (float) (ball.homeY - halfHeight));
                                ball.transform.preConcat(ball.rotMatrix);
                            }
                            // The ball's draw filter applies only to its own bitmap and ring, and
                            // is cleared afterwards.
                            canvas.setDrawFilter(ball.drawFilter);
                            canvas.drawBitmap(ball.pieceBitmap, ball.transform, null);
                            if (ball.kind == 4 && ball.ringShown) {
                                int ringHalf = ball.world.ringBitmaps[ball.frameIndex].getWidth() / 2;
                                if (ball.aboutToSplit) {
                                    if (ball.shakeFlip) {
                                        canvas.drawBitmap(ball.world.ringBitmaps[ball.frameIndex], (float) (ball.homeX - ringHalf + 2.0),
                                                (float) (ball.homeY - ringHalf + 2.0), null);
                                    } else {
                                        canvas.drawBitmap(ball.world.ringBitmaps[ball.frameIndex], (float) (ball.homeX - ringHalf - 2.0),
                                                (float) (ball.homeY - ringHalf - 2.0), null);
                                    }
                                    ball.shakeFlip = !ball.shakeFlip;
                                } else {
                                    canvas.drawBitmap(ball.world.ringBitmaps[ball.frameIndex], (float) (ball.homeX - ringHalf),
                                            (float) (ball.homeY - ringHalf), null);
                                }
                            }
                            canvas.setDrawFilter(null);
                        }
                        ball.dirty = false;
                    }
                }
            }
            for (int i = 0; i < propCount; i++) {
                if (props[i] != null && !props[i].done) {
                    Sushi prop = props[i];
                    prop.matrix.reset();
                    prop.glowMatrix.reset();
                    switch (prop.state) {
                        case 0:
                            continue;
                        case 1:
                            {
                                if (prop.game.cutAngle != 0.0) {
                                    prop.angle = (float) prop.game.cutAngle;
                                }
                                // The prop floats prop.floatDistance px along the cut normal, on the
                                // same side rule as drawSlice. Example: angle 0 with side 0 gives
                                // an offset of (0, -distance).
                                if (prop.game.cutSide == 0) {
                                    prop.offsetX = Math.cos((prop.angle + 90.0) * 3.14 / 180.0) * prop.floatDistance;
                                    prop.offsetY = -Math.sin((prop.angle + 90.0) * 3.14 / 180.0) * prop.floatDistance;
                                } else {
                                    prop.offsetX = Math.cos((prop.angle + 270.0) * 3.14 / 180.0) * prop.floatDistance;
                                    prop.offsetY = -Math.sin((prop.angle + 270.0) * 3.14 / 180.0) * prop.floatDistance;
                                }
                                // An active prop floats at its offset; an inactive one is also
                                // lowered by dropY. drawX and drawY end at the glow's top-left,
                                // which the touch test uses.
                                if (prop.active) {
                                    prop.drawX = (float) (prop.posX + prop.offsetX - prop.width / 2.0F);
                                    prop.drawY = (float) (prop.posY + prop.offsetY - prop.height / 2.0F);
                                    prop.matrix.postTranslate(prop.drawX, prop.drawY);
                                    prop.drawX = (float) (prop.posX + prop.offsetX - prop.glowSize / 2);
                                    prop.drawY = (float) (prop.posY + prop.offsetY - prop.glowSize / 2);
                                    prop.glowMatrix.postTranslate(prop.drawX, prop.drawY);
                                    break;
                                }
                                prop.drawX = (float) (prop.posX + prop.offsetX - prop.width / 2.0F);
                                prop.drawY = (float) (prop.posY + prop.offsetY + prop.dropY - prop.height / 2.0F);
                                prop.matrix.postTranslate(prop.drawX, prop.drawY);
                                prop.drawX = (float) (prop.posX + prop.offsetX - prop.glowSize / 2);
                                prop.drawY = (float) (prop.posY + prop.offsetY + prop.dropY - prop.glowSize / 2);
                                prop.glowMatrix.postTranslate(prop.drawX, prop.drawY);
                                break;
                            }
                        case 2:
                            {
                                prop.popScale = 1.0F;
                                // After a tap the prop pops over a few frames. Example: phases 0,
                                // 1.2 and 2.4 give scales 1.0, 1.47 and 1.34, then 3.6 passes pi
                                // and the scale stays at 1.
                                if (prop.tapped && prop.popPhase < Math.PI) {
                                    prop.popScale = (float) (1.0 + Math.sin(prop.popPhase) * 0.5);
                                    prop.popPhase = (float) (prop.popPhase + 1.2);
                                }
                                prop.matrix.postScale(prop.popScale, prop.popScale, prop.width / 2.0F, prop.height / 2.0F);
                                prop.glowMatrix.postScale(prop.popScale, prop.popScale, prop.glowSize / 2, prop.glowSize / 2);
                                // A flying prop is drawn at drawX and drawY as they stand, with
                                // the glow centered on it.
                                prop.matrix.postTranslate(prop.drawX, prop.drawY);
                                prop.glowMatrix.postTranslate(prop.drawX - (prop.glowSize - prop.width) / 2.0F,
                                        prop.drawY - (prop.glowSize - prop.height) / 2.0F);
                                break;
                            }
                        case 3:
                            {
                                prop.iconScale = 1.0F;
                                // A parked icon grows 0.19 per frame; the frame that sees scale at
                                // least 1 stops growth and draws at that scale, and later frames
                                // draw at 1.
                                if (prop.growing) {
                                    if (prop.scale >= 1.0F) {
                                        prop.growing = false;
                                    }
                                    prop.iconScale = prop.scale;
                                    prop.scale += 0.19F;
                                }
                                // A parked type 1 prop expires after more than 10 s on its timer
                                // and clears ironActive.
                                if (prop.type == 1 && prop.ironTimer.elapsedSeconds() > 10L) {
                                    prop.done = true;
                                    prop.game.ironActive = false;
                                    prop.state = 0;
                                }
                                // Icons sit side by side from propBarX, one slot per earlier
                                // parked prop, 2 px above propBarY.
                                prop.targetX = prop.game.propBarX + (3.0F + prop.iconSize) * prop.game.countParked(prop.lane);
                                prop.matrix.setScale(prop.iconScale, prop.iconScale, prop.iconSize / 2.0F, prop.iconSize / 2.0F);
                                prop.matrix.postTranslate((float) prop.targetX, prop.game.propBarY - prop.iconSize - 2.0F);
                                break;
                            }
                        default:
                            break;
                    }
                    switch (prop.state) {
                        case 1:
                        case 2:
                            // Floating and flying props draw their bitmap with the current glow
                            // frame; parked ones draw only the small bitmap.
                            if (prop.bitmap != null) {
                                canvas.drawBitmap(prop.bitmap, prop.matrix, null);
                                canvas.drawBitmap(prop.game.glowBitmaps[prop.glowFrame], prop.glowMatrix, null);
                            }
                            break;
                        case 3:
                            canvas.drawBitmap(prop.halfBitmap, prop.matrix, null);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        switch (gameState) {
            case 1:
                // Tutorial frames are released the first time play begins.
                if (showTutorial) {
                    showTutorial = false;
                    stageRenderer.releaseFrames();
                }
                gameState = 2;
                break;
            case 2:
                // Time is summed from frame delays only during play, so paused time is not
                // counted.
                elapsedMillis += (double) renderLoop.frameDelay;
                // A finished stroke is cut only when both its ends are set; -100 marks an unset
                // point.
                if (activity.cutReady && activity.points[0].getX() != -100.0 && activity.points[1].getX() != -100.0) {
                    cutLine[0] = activity.points[0];
                    cutLine[1] = activity.points[1];
                    metalHits = 0;
                    cutCentered = false;
                    // trySplit reports whether the stroke crosses the outline at all. When it returns
                    // false, the else branch below drops the stroke.
                    if (polygon.trySplit(cutLine[0], cutLine[1])) {
                        // Each of the first two crossings is tested against every metal line; the
                        // scan stops once two hits are found.
                        if (polygon.hitCount >= 2) {
                            metalHitPoints[0] = null;
                            metalHitPoints[1] = null;
                            for (int i = 0; i < metalLineCount; i++) {
                                if (PolygonSlicer.onSegment(polygon.splitVertices[0].getX(), polygon.splitVertices[0].getY(), metalLines[i].first,
                                        metalLines[i].second)) {
                                    hitMetal = true;
                                    metalHitPoints[0] = polygon.splitVertices[0];
                                    metalHits++;
                                }
                                if (PolygonSlicer.onSegment(polygon.splitVertices[1].getX(), polygon.splitVertices[1].getY(), metalLines[i].first,
                                        metalLines[i].second)) {
                                    hitMetal = true;
                                    metalHitPoints[1] = polygon.splitVertices[1];
                                    metalHits++;
                                }
                                if (metalHits >= 2) {
                                    i = metalLineCount;
                                }
                            }
                        }
                        // The cut stays valid when no metal was hit, or when exactly one hit was
                        // found and it is the second crossing.
                        if (!hitMetal || metalHits == 1 && metalHitPoints[0] == null) {
                            validCut = true;
                        }
                        // A metal hit with at least one parked type 3 prop becomes a cut through
                        // metal.
                        if (countBombs() > 0 && hitMetal) {
                            cutThroughMetal = true;
                        }
                        if (validCut || cutThroughMetal) {
                            // The crossing count is taken once per stroke; later frames work
                            // through the stored copy.
                            if (!hitsPending) {
                                pendingHits = polygon.hitCount;
                            }
                            if (pendingHits >= 2 && !hitsCopied) {
                                hitsPending = true;
                                for (int i = 0; i < pendingHits; i++) {
                                    hitPoints[i] = new Point();
                                    hitPoints[i] = polygon.splitVertices[i];
                                    hitEdges[i] = new ShapePair();
                                    hitEdges[i] = polygon.splitEdges[i];
                                    hitsCopied = true;
                                }
                            }
                            guideLine[0] = polygon.crossings[0];
                            guideLine[1] = polygon.crossings[1];
                            PolygonSlicer shape = polygon;
                            // Angle of the crossing line in degrees, with the slope negated
                            // because screen y grows downward and negatives raised by 180 into 0
                            // to 180. Example: slope -1 gives 45, slope 1 gives 135.
                            double angle = Math.atan(-PolygonSlicer.slope(shape.crossings[0], shape.crossings[1])) * 180.0 / 3.1415926;
                            cutAngle = angle < 0.0 ? angle + 180.0 : angle;
                            cutSlope = PolygonSlicer.slope(cutLine[0], cutLine[1]);
                            // A horizontal cut makes normalSlope infinite in Java doubles, which
                            // is why the side test below has a separate branch for equal y.
                            normalSlope = -1.0 / cutSlope;
                            cutLength = PolygonSlicer.distance(polygon.crossings[0].getX(), polygon.crossings[0].getY(),
                                    polygon.crossings[1].getX(), polygon.crossings[1].getY());
                            // From here the cut runs only between the outline crossings, not the
                            // finger points.
                            cutLine[0] = polygon.crossings[0];
                            cutLine[1] = polygon.crossings[1];
                            // When a ball halts the stroke, the state becomes 3 and no split is
                            // computed.
                            ballsUpdated = updateBalls();
                            if (ballsUpdated && gameState != 3) {
                                leftPart = polygon.getLeftPart();
                                rightPart = polygon.getRightPart();
                                leftPart.rebuildEdges();
                                leftPart.updateBounds();
                                rightPart.rebuildEdges();
                                rightPart.updateBounds();
                                splitDone = computeSplit();
                                if (splitDone) {
                                    slashDone = false;
                                    double minX = 0.0;
                                    // minX becomes the smaller x of the two crossings, or either
                                    // one when they share x.
                                    if (cutLine[0].getX() > cutLine[1].getX()) {
                                        minX = cutLine[1].getX();
                                    }
                                    if (cutLine[1].getX() > cutLine[0].getX()) {
                                        minX = cutLine[0].getX();
                                    }
                                    if (Math.abs(cutLine[0].getX() - cutLine[1].getX()) < 0.001) {
                                        minX = cutLine[0].getX();
                                    }
                                    // Test a point on the normal through the cut center to find which side the polygon is on
                                    if (Math.abs(cutLine[0].getY() - cutLine[1].getY()) < 0.001) {
                                        cutCenterX = minX + Math.abs(cutLine[0].getX() - cutLine[1].getX()) / 2.0;
                                        cutCenterY = cutLine[0].getY();
                                        // The normal is vertical here: the point 3 px below the
                                        // center lies on the side that cutAngle + 270 points at.
                                        double testX = cutCenterX;
                                        double testY = cutCenterY + 3.0;
                                        sideTestPoint = null;
                                        sideTestPoint = new Point(testX, testY, 0);
                                        if (polygon.isInside(sideTestPoint)) {
                                            cutSide = 0;
                                        } else {
                                            cutSide = 1;
                                        }
                                    } else {
                                        // The test point is 3 px right of the midpoint on the
                                        // normal line; whether it lies inside the kept polygon
                                        // fixes cutSide.
                                        cutCenterX = minX + Math.abs(cutLine[0].getX() - cutLine[1].getX()) / 2.0;
                                        cutCenterY = (cutLine[0].getY() + cutLine[1].getY()) / 2.0;
                                        double testX = cutCenterX + 3.0;
                                        double testY = normalSlope * (testX - cutCenterX) + cutCenterY;
                                        sideTestPoint = null;
                                        sideTestPoint = new Point(testX, testY, 0);
                                        if (polygon.isInside(sideTestPoint)) {
                                            cutSide = 0;
                                        } else {
                                            cutSide = 1;
                                        }
                                    }
                                    cutCentered = true;
                                    if (cutCentered && separated) {
                                        previousArea = currentArea;
                                        // Whichever piece has fewer vertices is measured. Example:
                                        // 1000 area with a kept piece of 600 and fewer vertices:
                                        // lastCutArea = 1000 - 600 = 400.
                                        if (polygon.getVertexCount() > removedPart.getVertexCount()) {
                                            removedArea = 0.0;
                                            removedArea = removedPart.computeArea();
                                            lastCutArea = removedArea;
                                            currentArea -= removedArea;
                                        } else {
                                            removedArea = currentArea;
                                            currentArea = 0.0;
                                            currentArea = polygon.computeArea();
                                            lastCutArea = removedArea - currentArea;
                                        }
                                        // Example: 400 area left of an initial 1000 gives 0.4,
                                        // which the bar and the win test then use.
                                        remainingRatio = currentArea / initialArea;
                                        // A stroke that crosses several times still counts as one
                                        // cut.
                                        if (!cutCounted) {
                                            cutCount++;
                                            cutCounted = true;
                                        }
                                        // These flags make drawBlade drop a bar chunk and make the
                                        // next frame start a trail and try spawnProp.
                                        barChanged = true;
                                        cutHappened = true;
                                        // restartPending makes the next move event start a new
                                        // stroke at the finger, so slashing can go on without
                                        // lifting.
                                        activity.restartPending = true;
                                        // The first idle sprite takes the removed piece;
                                        // shapeStage 0 makes the next frame rebuild the outline
                                        // from the kept half.
                                        for (int i = 0; i < 5; i++) {
                                            if (sprites[i].type == 1) {
                                                sprites[i].drawOffset = 0;
                                                sprites[i].fallSeconds = 0.0;
                                                sprites[i].type = 2;
                                                sprites[i].points = removedPart;
                                                sprites[i].updateBounds();
                                                i = 5;
                                                shapeStage = 0;
                                            }
                                        }
                                        separated = false;
                                        cutBlocked = false;
                                        validCut = false;
                                        hitMetal = false;
                                    }
                                    // Once the last crossing pair is used, all stroke input and
                                    // per-stroke flags are cleared, ready for the next stroke.
                                    if (pendingHits <= 2) {
                                        dragLine[0] = null;
                                        dragLine[1] = null;
                                        activity.points[0].setX(-100.0);
                                        activity.points[1].setX(-100.0);
                                        activity.cutReady = false;
                                        guideLine[0] = null;
                                        guideLine[1] = null;
                                        splitDone = false;
                                        ballsUpdated = false;
                                        hitsPending = false;
                                        cutCounted = false;
                                        hitsCopied = false;
                                        pendingHits = 0;
                                        cutBlocked = false;
                                        validCut = false;
                                    } else if (pendingHits >= 2) {
                                        for (int i = 0; i < pendingHits - 2; i++) {
                                            hitPoints[i] = hitPoints[i + 2];
                                        }
                                        activity.points[0] = hitPoints[0];
                                        activity.points[1] = hitPoints[1];
                                        pendingHits -= 2;
                                    }
                                }
                            }
                        }
                        // A metal hit without a bomb starts splashes; an invalid cut also drops
                        // the stroke and plays the metal sound once.
                        if (hitMetal && !cutThroughMetal) {
                            updateSplashes();
                            if (!validCut) {
                                dragLine[0] = null;
                                dragLine[1] = null;
                                activity.points[0].setX(-100.0);
                                activity.points[1].setX(-100.0);
                                activity.cutReady = false;
                                validCut = false;
                                guideLine[0] = null;
                                guideLine[1] = null;
                                splitDone = false;
                                ballsUpdated = false;
                                hitsPending = false;
                                cutCounted = false;
                                hitsCopied = false;
                                pendingHits = 0;
                                hitMetal = false;
                                if (activity.soundOn && !metalSoundPlayed) {
                                    playSound(5);
                                    metalSoundPlayed = true;
                                }
                            }
                        }
                    } else {
                        // The stroke missed the outline; with a guide line still shown, the balls
                        // are checked again, and unless one halted the stroke, the stroke and
                        // preview are cleared.
                        if (guideLine[0] != null && guideLine[1] != null) {
                            ballsUpdated = updateBalls();
                        }
                        if (gameState != 3) {
                            dragLine[0] = null;
                            dragLine[1] = null;
                            activity.cutReady = false;
                            activity.previewing = false;
                            guideLine[0] = null;
                            guideLine[1] = null;
                            cutCounted = false;
                            ballsUpdated = false;
                            cutBlocked = false;
                        }
                    }
                } else if (activity.previewing && activity.points[0].getX() != -100.0 && activity.points[2].getX() != -100.0) {
                    // Preview while dragging: the line from the down point to the current finger
                    // point is checked against metal before any cut.
                    if (polygon.hasIntersection(activity.points[0], activity.points[2])) {
                        if (polygon.splitCount < 2) {
                            dragLine[0] = polygon.crossings[0];
                        } else {
                            dragLine[0] = null;
                        }
                    }
                    // dragLine[0] always ends up as the down point, whatever the branch above set, and
                    // dragLine[1] as the preview end.
                    dragLine[0] = activity.points[0];
                    dragLine[1] = activity.points[2];
                    guideLine[0] = dragLine[0];
                    guideLine[1] = dragLine[1];
                    // Uses the two-line determinant form for the crossing point; hitMetal is set
                    // only when that point lies on both segments, not merely on their extensions.
                    if (guideLine[0] != null && guideLine[1] != null) {
                        for (int i = 0; i < metalLineCount; i++) {
                            Point lineStart = guideLine[0];
                            Point lineEnd = guideLine[1];
                            Point metalStart = metalLines[i].first;
                            Point metalEnd = metalLines[i].second;
                            // Intersection of the drag line with the metal line
                            double crossX = ((lineStart.getX() - lineEnd.getX()) * (metalStart.getX() * metalEnd.getY() - metalEnd.getX() * metalStart.getY())
                                    - (metalStart.getX() - metalEnd.getX()) * (lineStart.getX() * lineEnd.getY() - lineEnd.getX() * lineStart.getY()))
                                    / ((metalStart.getX() - metalEnd.getX()) * (lineStart.getY() - lineEnd.getY())
                                    - (lineStart.getX() - lineEnd.getX()) * (metalStart.getY() - metalEnd.getY()));
                            double crossY = ((lineStart.getY() - lineEnd.getY()) * (metalStart.getX() * metalEnd.getY() - metalEnd.getX() * metalStart.getY())
                                    - (lineStart.getX() * lineEnd.getY() - lineEnd.getX() * lineStart.getY()) * (metalStart.getY() - metalEnd.getY()))
                                    / ((lineStart.getY() - lineEnd.getY()) * (metalStart.getX() - metalEnd.getX())
                                    - (lineStart.getX() - lineEnd.getX()) * (metalStart.getY() - metalEnd.getY()));
                            if (PolygonSlicer.onSegment(crossX, crossY, lineStart, lineEnd)
                                    && PolygonSlicer.onSegment(crossX, crossY, metalStart, metalEnd)) {
                                hitMetal = true;
                            }
                        }
                    }
                    // A preview crossing metal frees halted balls to state 6 and drops the
                    // preview; otherwise any halted ball switches to state 3.
                    if (hitMetal) {
                        for (int i = 0; i < ballCount; i++) {
                            if (balls[i].halted) {
                                balls[i].halted = false;
                                balls[i].state = 6;
                            }
                        }
                        hitMetal = false;
                        validCut = false;
                        activity.points[2].setX(-100.0);
                        dragLine[0] = null;
                        dragLine[1] = null;
                        guideLine[0] = null;
                        guideLine[1] = null;
                        cutCounted = false;
                        ballsUpdated = false;
                        cutBlocked = false;
                    } else {
                        for (int i = 0; i < ballCount; i++) {
                            if (balls[i].halted) {
                                i = ballCount;
                                gameState = 3;
                            }
                        }
                    }
                }
                // Cut-off pieces draw while they fall. Each cut starts the first free trail and
                // calls spawnProp once; with all five trails busy, neither happens.
                if (sprites != null && gameState != 3) {
                    for (int i = 0; i < 5; i++) {
                        if (sprites[i].type == 2) {
                            sprites[i].draw(canvas);
                        }
                    }
                    if (cutHappened) {
                        for (SlashTrail trail : trails) {
                            if (trail.stage == 0) {
                                trail.stage = 1;
                                spawnProp();
                                break;
                            }
                        }
                        cutHappened = false;
                    }
                }
                // Trails left at stage 4 are freed here before drawSlice could see them.
                for (SlashTrail trail : trails) {
                    if (trail.stage == 4) {
                        trail.stage = 0;
                    } else if (trail.stage > 0) {
                        drawSlice(canvas, trail);
                    }
                }
                // Splash frames 0, 1 and 2 draw the small, medium and large bitmaps centered on
                // the hit point.
                for (int i = 0; i < 2; i++) {
                    if (splashes[i].state == 1) {
                        Body splash = splashes[i];
                        if (splash.frame == 0) {
                            canvas.drawBitmap(splash.game.explodeSmall, (float) (splash.x - splash.game.explodeSmall.getWidth() / 2),
                                    (float) (splash.y - splash.game.explodeSmall.getHeight() / 2), null);
                        } else if (splash.frame == 1) {
                            canvas.drawBitmap(splash.game.explodeMedium, (float) (splash.x - splash.game.explodeMedium.getWidth() / 2),
                                    (float) (splash.y - splash.game.explodeMedium.getHeight() / 2), null);
                        } else if (splash.frame == 2) {
                            canvas.drawBitmap(splash.game.explodeLarge, (float) (splash.x - splash.game.explodeLarge.getWidth() / 2),
                                    (float) (splash.y - splash.game.explodeLarge.getHeight() / 2), null);
                        }
                    }
                }
                // Example score: 65 s gives (int) 6.5 = 6, times 63 = 378; 3 cuts give 369;
                // successFactor 0.4 and ratio 0.3 give a bonus of 250; 10000 - 378 - 369 + 250 =
                // 9503.
                if (remainingRatio <= successFactor && remainingRatio != 1.0) {
                    endTime = System.currentTimeMillis();
                    timePenalty = (int) (elapsedMillis / 1000.0 / 10.0) * 63;
                    // Each penalty is capped at 4000, reached after 640 s or 33 cuts.
                    if (timePenalty > 4000) {
                        timePenalty = 4000;
                    }
                    score -= timePenalty;
                    cutPenalty = cutCount * 123;
                    if (cutPenalty > 4000) {
                        cutPenalty = 4000;
                    }
                    score -= cutPenalty;
                    bestScore = activity.progress[activity.mode].scores[activity.progress[activity.mode].count - 1];
                    areaBonus = (int) ((successFactor - remainingRatio) * 1000.0 / successFactor);
                    score += areaBonus;
                    // Up to 7500 earns one star, up to 9000 two, and above 9000 three.
                    if (score <= 7500) {
                        stars = 1;
                    } else if (score > 7500 && score <= 9000) {
                        stars = 2;
                    } else if (score > 9000) {
                        stars = 3;
                    }
                    // A new best is stored in the level's scores and committed to preferences
                    // under "s{stageNumber}Score{index}".
                    if (score > bestScore) {
                        bestScore = score;
                        LevelProgress stageConfig = activity.progress[activity.mode];
                        int newScore = score;
                        int index = stageConfig.count - 1;
                        stageConfig.scores[index] = newScore;
                        SharedPreferences.Editor editor = stageConfig.activity.prefs.edit();
                        editor.putInt("s" + stageConfig.stageNumber + "Score" + index, newScore);
                        editor.commit();
                    }
                    // Whole seconds of play, split into minutes and seconds for display.
                    minutes = (int) (elapsedMillis / 1000.0) / 60;
                    seconds = (int) (elapsedMillis / 1000.0) % 60;
                    // Finishing the highest unlocked level unlocks the next one and saves
                    // progress.
                    if (activity.progress[activity.mode].count >= activity.progress[activity.mode].passLevel) {
                        activity.progress[activity.mode].passLevel++;
                        activity.progress[activity.mode].saveProgress();
                    }
                    gameState = 5;
                }
                // Pausing clears both timestamps; elapsedMillis counts only frames in play.
                if (stopPressed) {
                    endTime = System.currentTimeMillis();
                    startTime = 0L;
                    endTime = startTime;
                    gameState = 6;
                }
                // The HUD text shows only while unfinished, centered above the bottom 50 px.
                if (!hudText.finished) {
                    hudText.draw(canvas, activity.screenWidth / 2.0F, (activity.screenHeight - 50.0F) / 2.0F);
                }
                break;
            case 3:
                // The stuck sound plays once until a reset clears its flag.
                if (activity.soundOn && !stuckSoundPlayed) {
                    playSound(4);
                    stuckSoundPlayed = true;
                }
                // The dashed guide line alternates colors every 10 counts: 0 to 9 the first color,
                // 10 to 19 the second, and so on.
                if (blinkCounter / 10 % 2 == 0) {
                    if (guideLine[0] != null && guideLine[1] != null) {
                        dashPaint.setColor(-1);
                        canvas.drawLine((float) guideLine[0].getX(), (float) guideLine[0].getY(), (float) guideLine[1].getX(),
                                (float) guideLine[1].getY(), dashPaint);
                    }
                    break;
                }
                if (guideLine[0] != null && guideLine[1] != null) {
                    dashPaint.setColor(-16777216);
                    canvas.drawLine((float) guideLine[0].getX(), (float) guideLine[0].getY(), (float) guideLine[1].getX(),
                            (float) guideLine[1].getY(), dashPaint);
                }
                break;
            case 4:
                // A reset clears all stroke input, frees the bar chunks and props, then resetLevel
                // sets state 7.
                dragLine[0] = null;
                dragLine[1] = null;
                activity.points[0].setX(-100.0);
                activity.points[1].setX(-100.0);
                activity.points[2].setX(-100.0);
                activity.cutReady = false;
                activity.previewing = false;
                guideLine[0] = null;
                guideLine[1] = null;
                for (int i = 0; i < 3; i++) {
                    barPieces[i].mode = 1;
                }
                for (int i = 0; i < propCount; i++) {
                    props[i] = null;
                }
                System.gc();
                resetLevel();
                break;
            case 5:
                // Input is cleared on every completed-level frame so no stroke can start; all
                // balls go to state 0.
                dragLine[0] = null;
                dragLine[1] = null;
                activity.points[0].setX(-100.0);
                activity.points[1].setX(-100.0);
                activity.points[2].setX(-100.0);
                activity.cutReady = false;
                activity.previewing = false;
                guideLine[0] = null;
                guideLine[1] = null;
                for (int i = 0; i < ballCount; i++) {
                    balls[i].state = 0;
                    balls[i].halted = false;
                }
                break;
            case 6:
                // Pause dims the whole view before the renderer draws its panel.
                canvas.drawRect(0.0F, 0.0F, (float) viewWidth, (float) viewHeight, dimPaint);
                stageRenderer.draw(canvas);
                break;
            case 8:
                stageRenderer.draw(canvas);
                break;
            default:
                break;
        }
        // Ruler and bar are hidden behind the pause and tutorial screens.
        if (gameState != 8 && gameState != 6) {
            if (!rulerBitmap.isRecycled()) {
                canvas.drawBitmap(rulerBitmap, (float) rulerX, (float) rulerY, null);
            }
            drawBlade(canvas);
        }
        // Falling bar chunks draw in every state except 3.
        if (barPieces != null && gameState != 3) {
            for (int i = 0; i < 3; i++) {
                if (barPieces[i].mode == 2) {
                    barPieces[i].drawSlice(canvas);
                }
            }
        }
        if (gameState == 5) {
            canvas.drawRect(0.0F, 0.0F, (float) viewWidth, (float) viewHeight, dimPaint);
            if (activity.soundOn && !winSoundPlayed) {
                playSound(6);
                winSoundPlayed = true;
            }
            // Level 40 of mode 1 shows a three-line message stacked around the center by each
            // label's measured height; other levels show one label.
            if (activity.mode == 1 && level == 40) {
                // The first completed frame only creates the labels; later frames draw them while
                // completeTicks is below 60.
                if (firstLabel == null) {
                    firstLabel = new BlurText(activity, typeface, "Thank You");
                    secondLabel = new BlurText(activity, typeface, "New Levels Package Is");
                    endLabel = new BlurText(activity, typeface, "Coming Soon!!!");
                    firstLabel.textSize = 25.0F;
                    secondLabel.textSize = 25.0F;
                    endLabel.textSize = 25.0F;
                } else if (completeTicks < 60L) {
                    firstLabel.draw(canvas, activity.screenWidth / 2.0F, (float) (viewHeight - 50.0) / 2.0F - firstLabel.measureHeight());
                    secondLabel.draw(canvas, activity.screenWidth / 2.0F, (float) (viewHeight - 50.0) / 2.0F);
                    endLabel.draw(canvas, activity.screenWidth / 2.0F, (float) (viewHeight - 50.0) / 2.0F + endLabel.measureHeight());
                }
            } else if (firstLabel == null) {
                firstLabel = new BlurText(activity, typeface, "Level Completed");
                firstLabel.padding = 14;
                firstLabel.textSize = 32.0F;
            } else if (completeTicks < 60L) {
                firstLabel.draw(canvas, activity.screenWidth / 2.0F, (activity.screenHeight - 50.0F - firstLabel.measureHeight()) / 2.0F);
            }
            // At exactly 60 ticks the renderer switches to mode 1 and the count is bumped once, so
            // the switch does not repeat; from then on the renderer draws.
            if (completeTicks >= 60L) {
                if (completeTicks == 60L) {
                    stageRenderer.setScreenMode(1);
                    completeTicks += 1L;
                }
                stageRenderer.draw(canvas);
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Action 0 is a press, 1 a lift and 2 a move.
        switch (event.getAction()) {
            case 0:
                try {
                    // The offset is removed to match the translated canvas in onDraw.
                    touchX = event.getX() - activity.offsetX;
                    touchY = event.getY();
                    switch (gameState) {
                        case 2:
                            // A press within glowSize of a floating prop's drawX, drawY sends it
                            // toward its bar slot along flightSlope. The stroke points are cleared
                            // so the same tap does not also cut.
                            if (hasMovingProp()) {
                                for (int i = 0; i < propCount; i++) {
                                    if (props[i] != null && props[i].state == 1) {
                                        Sushi prop = props[i];
                                        float distX = touchX - prop.drawX;
                                        float distY = touchY - prop.drawY;
                                        if (Math.sqrt(distX * distX + distY * distY) <= prop.glowSize) {
                                            prop.targetX = prop.game.propBarX + (3.0F + prop.iconSize) * prop.game.countParked(prop.lane);
                                            prop.flightSlope = (prop.game.propBarY - prop.drawY) / ((float) prop.targetX - prop.drawX);
                                            prop.state = 2;
                                            prop.angle = Math.abs((float) prop.targetX - prop.drawX) / 20.0F;
                                            prop.game.activity.points[0].setX(-100.0);
                                            prop.game.activity.points[1].setX(-100.0);
                                            prop.game.guideLine[0] = null;
                                            prop.game.guideLine[1] = null;
                                            prop.game.activity.cutReady = false;
                                            prop.tapped = true;
                                            if (prop.game.activity.soundOn) {
                                                prop.game.playSound(9);
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        case 5:
                        case 6:
                            {
                                StageRenderer renderer = stageRenderer;
                                // Buttons answer only after the renderer's slide ends; every hit
                                // box uses the size of stageButton1.
                                if (renderer.isSlideDone()) {
                                    int width = renderer.stageButton1.getWidth();
                                    int height = renderer.stageButton1.getHeight();
                                    if (touchX > renderer.menuButtonX && touchX < renderer.menuButtonX + width
                                            && touchY > renderer.buttonY && touchY < renderer.buttonY + height) {
                                        renderer.menuPressed = true;
                                    }
                                    if (touchX > renderer.restartButtonX && touchX < renderer.restartButtonX + width
                                            && touchY > renderer.buttonY && touchY < renderer.buttonY + height) {
                                        renderer.restartPressed = true;
                                    }
                                    if (touchX > renderer.nextButtonX && touchX < width + renderer.nextButtonX
                                            && touchY > renderer.buttonY && touchY < renderer.buttonY + height) {
                                        renderer.nextPressed = true;
                                    }
                                }
                                break;
                            }
                        default:
                            break;
                    }
                    // A press sets the stroke start, end and preview to the same point.
                    activity.points[0].setX(touchX);
                    activity.points[0].setY(touchY);
                    activity.points[1].setX(touchX);
                    activity.points[1].setY(touchY);
                    activity.points[2].setX(touchX);
                    activity.points[2].setY(touchY);
                    // A press inside the stop bitmap, while not already paused, pauses the timer
                    // and shows the pause overlay.
                    if (touchX > stopX && touchX < stopX + stopBitmap.getWidth() && touchY > stopY && touchY < stopY + stopBitmap.getHeight()
                            && (activity.points[0].getX() == -100.0 || !(Math.abs(touchX - activity.points[0].getX()) > 1.0))
                            && !stopPressed) {
                        stopPressed = true;
                        stageRenderer.setScreenMode(0);
                        gameState = 6;
                        timer.pause();
                    }
                    break;
                } catch (Exception e) {
                    break;
                }
            case 1:
                // On lift during play, the stroke end is the last touchX and touchY stored by a
                // press or move, and cutReady makes the next frame cut.
                activity.cutReady = false;
                switch (gameState) {
                    case 2:
                        activity.dragX = (int) (event.getX() - activity.offsetX);
                        activity.dragY = (int) event.getY();
                        activity.points[1].setX(touchX);
                        activity.points[1].setY(touchY);
                        cutSoundPlayed = false;
                        failSoundPlayed = false;
                        metalSoundPlayed = false;
                        activity.cutReady = true;
                        break;
                    case 5:
                    case 6:
                    case 8:
                        // Overlays and the tutorial take the lift as a tap.
                        stageRenderer.onTap();
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                // The preview moves only when the finger has left the down point by more than
                // 0.001 px.
                if (!activity.cutReady && gameState == 2) {
                    touchX = event.getX() - activity.offsetX;
                    touchY = event.getY();
                    if (activity.points[0].getX() != -100.0) {
                        if (!(Math.abs(touchX - activity.points[0].getX()) > 0.001)
                                && !(Math.abs(touchY - activity.points[0].getY()) > 0.001)) {
                            activity.previewing = false;
                        } else {
                            activity.points[2].setX(touchX);
                            activity.points[2].setY(touchY);
                            activity.previewing = true;
                        }
                    }
                }
                // After a split, the next move starts a new stroke at the finger.
                if (activity.restartPending) {
                    activity.points[0].setX(touchX);
                    activity.points[0].setY(touchY);
                    activity.restartPending = false;
                }
                // A move also arms a cut whenever none is pending, so cuts happen while dragging,
                // not only on lift.
                if (!activity.cutReady) {
                    activity.dragX = (int) event.getX() - activity.offsetX;
                    activity.dragY = (int) event.getY();
                    activity.points[1].setX(touchX);
                    activity.points[1].setY(touchY);
                    cutSoundPlayed = false;
                    failSoundPlayed = false;
                    metalSoundPlayed = false;
                    activity.cutReady = true;
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // The first surface starts the render loop and chooses the tutorial or the ready state.
        // Java threads cannot be restarted, so a later surface gets a new RenderLoop.
        if (renderLoop.getState() == Thread.State.NEW) {
            renderLoop.start();
            if (showTutorial) {
                stageRenderer.setScreenMode(2);
                gameState = 8;
            } else {
                gameState = 1;
            }
        } else {
            renderLoop = new RenderLoop(this, getHolder(), this);
            renderLoop.start();
        }
        // The game loop is started only once.
        if (gameLoop.getState() == Thread.State.NEW) {
            gameLoop.start();
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // The loop is told to stop and given 200 ms before anything it draws is recycled.
        renderLoop.stopRunning();
        try {
            Thread.sleep(200L);
        } catch (Exception e) {
        }
        // Leaving for the background keeps every resource and only shows the pause overlay; any
        // other destroy stops the game loop and recycles all bitmaps, sounds and label buffers.
        if (!activity.inBackground) {
            gameLoop.stopRunning();
            released = true;
            for (int i = 0; i < ballCount; i++) {
                balls[i].pieceBitmap.recycle();
            }
            for (int i = 0; i < 5; i++) {
                sprites[i].releaseShader();
            }
            for (int i = 0; i < 3; i++) {
                barPieces[i].release();
            }
            sushiBitmap.recycle();
            sushiLayer.recycle();
            backgroundBitmap.recycle();
            explodeSmall.recycle();
            explodeMedium.recycle();
            explodeLarge.recycle();
            bladeTexture.recycle();
            soundPool.release();
            for (Bitmap bitmap : ringBitmaps) {
                bitmap.recycle();
            }
            for (Bitmap bitmap : glowBitmaps) {
                bitmap.recycle();
            }
            if (hudText != null) {
                hudText.recycleBuffer();
            }
            if (firstLabel != null) {
                firstLabel.recycleBuffer();
            }
            if (secondLabel != null) {
                secondLabel.recycleBuffer();
            }
            if (endLabel != null) {
                endLabel.recycleBuffer();
            }
            StageRenderer renderer = stageRenderer;
            renderer.boardBackground.recycle();
            renderer.finishBackground.recycle();
            renderer.menuBackground.recycle();
            renderer.restartButton1.recycle();
            renderer.nextButton1.recycle();
            renderer.resumeButton1.recycle();
            renderer.star2.recycle();
            renderer.star1.recycle();
            renderer.restartButton2.recycle();
            renderer.nextButton2.recycle();
            renderer.stageButton1.recycle();
            renderer.resumeButton2.recycle();
            renderer.levelFailBackground.recycle();
            renderer.stageButton2.recycle();
            renderer.bird.recycle();
            renderer.woodPost1.recycle();
            renderer.woodPost2.recycle();
            renderer.menuSymbol1.recycle();
            renderer.menuSymbol2.recycle();
            if (renderer.frames != null) {
                for (int i = 0; i < renderer.frames.length; i++) {
                    renderer.frames[i].recycle();
                }
            }
            ys01Bitmap.recycle();
            ysBitmap.recycle();
            hyBitmap.recycle();
            hy01Bitmap.recycle();
            pt01Bitmap.recycle();
            ptBitmap.recycle();
            sd01Bitmap.recycle();
            sdBitmap.recycle();
            sushiCanvas = null;
            sushiPath = null;
            glowPaint = null;
            sushiDrawable = null;
            sushiShader = null;
            System.gc();
            return;
        }
        gameState = 6;
    }
}
