/*
 * Models one piece on the board. The constructor sets its size and speed from its kind and the
 * screen width, loads its bitmaps and gives it a random starting rotation. checkBladeHit measures
 * how far the piece's centre lies from the segment in world.guideLine and, on contact, changes
 * this piece, world, or both in one of three ways. findNewHeading picks ray directions from tables
 * keyed on heading and calls tryPlacements for each, which casts rays from the piece's edges
 * through the shared PolygonSlicer probe and turns the nearest hit into targetX and targetY. The
 * two methods share heading, the target, candidateZone and prevZone, and findNewHeading reads the
 * target only after each tryPlacements call.
 */
package com.evralin.sushislash;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.Log;

public final class SushiPiece {

    /**
     * Built in the constructor with 0 as the flags to clear and ANTI_ALIAS_FLAG |
     * FILTER_BITMAP_FLAG as the flags to set, so a canvas it is installed on draws with
     * anti-aliasing and bitmap filtering on.
     */
    PaintFlagsDrawFilter drawFilter;

    /**
     * Read by the constructor (viewWidth, getResources) and by checkBladeHit (guideLine,
     * cutBlocked, gameState, activity, hudText and its sound, prop and spike calls). viewWidth is
     * read once, at construction; any value of 320 or less, 0 included, selects the narrow size
     * and speed set.
     */
    SushiView world;

    /**
     * Chosen by kind from six drawables; its half-width and half-height, each found by integer
     * division, are the pivot for the random starting rotation stored in rotMatrix.
     */
    Bitmap pieceBitmap;
    /**
     * Built from the same drawable, gy01, whatever the kind.
     */
    Bitmap shadowBitmap;
    /**
     * new Matrix() starts as the identity. The constructor gives rotMatrix one rotation about the
     * bitmap centre and leaves shadowMatrix and transform as the identity.
     */
    Matrix rotMatrix, shadowMatrix, transform;

    /**
     * Full side of the square footprint that the rays start from. Both users halve it with integer
     * division: checkBladeHit's hit radius is size / 2 - 2, and tryPlacements offsets its rays by
     * size / 2 * cellScale. So 33 gives 16 and 39 gives 19. Each of the kinds 1 to 6 replaces the
     * 22 set here.
     */
    int size = 22;
    
    double destX, destY;
    /**
     * posX and posY are the centre used by both the hit test and every ray. prevX, prevY, homeX
     * and homeY all start at the construction point. The halting branch of checkBladeHit moves
     * home to wherever the piece was hit.
     */
    double posX, posY, prevX, prevY, homeX, homeY;
    public double baseSize;
    public double ratio, baseRatio, maxSize;
    /**
     * Must be 1 to 6. Both constructor switches handle only those values, and any other kind
     * leaves pieceBitmap null, so the getWidth call at the end of the constructor throws
     * NullPointerException.
     */
    public int kind;
    private float angleOffset = -0.0f;
    public int frameIndex;
    private Matrix tempMatrix;
    
    /**
     * findNewHeading compares this target with posX and posY. While heading is -1, no ray
     * updates it, so these starting values decide the first pass.
     */
    double targetX = 1000;
    double targetY = 1000;
    
    /**
     * Ray length in pixels. Horizontal rays (headings 4 and 12) run exactly reach from their
     * start. Vertical rays (0 and 8) end at posY minus or plus reach, measured from the centre.
     * Off-axis rays use reach scaled by the tilt factors.
     */
    private int reach = 500;
    /**
     * When the nearest hit is closer than this to its ray start, tryPlacements keeps the target on
     * the current position. The test is strict, so a hit at 9.9 cancels the move and one at 10.0
     * is accepted.
     */
    private int minDistance = 10;
    /**
     * Extra pixel offset that tryPlacements adds to or subtracts from the hit point, per ray and
     * per axis, when it turns a hit into a target position.
     */
    int gap = 1;
    /**
     * Multiplies every size / 2 offset in tryPlacements. At 1.0 the offset is just the integer
     * half-size, for example 16.0 for size 33.
     */
    private double cellScale = 1.0f;
    
    float angle;
    public double maxSpeed = 7;
    public double startSpeed = 0;
    /**
     * Speed picked by kind at construction, and startSpeed starts equal to it. The halting branch
     * of checkBladeHit sets it to 0.
     */
    public double baseSpeed;
    /**
     * The constructor overwrites both before any kind reads them: 4.5 and 2.5 for a view 320 wide
     * or less, and 9 and 6 otherwise.
     */
    private double normalSpeed = 5;
    private double slowSpeed = 4;
    /**
     * Starts at 0. In this class only checkBladeHit writes it after that, with 7 in the
     * rolling-prop branch and 5 in the halting branch.
     */
    public int state;
    long startTime;
    /**
     * In this class locked is set only together with state 7, and halted only in the halting
     * branch of checkBladeHit.
     */
    public boolean ringRising, ringShown, hasSplit, shakeFlip, aboutToSplit, finished, locked, halted;
    private int hitCount;
    
    /**
     * Edge from the last successful findNewHeading. Corner rays reject a hit on this same object.
     */
    public ShapePair prevZone;
    /**
     * Edge recorded by the latest ray that became the nearest so far and records edges: every
     * corner ray, plus the centre rays of headings 7 and 9 and the left-centre ray of heading 15.
     * findNewHeading copies this reference into prevZone when it accepts a target.
     */
    private ShapePair candidateZone;
    /**
     * One PolygonSlicer shared by every ray. tryPlacements reads hitX, hitY, hitCount and
     * nearestEdge from it right after each findNearest, before it casts the next ray.
     */
    public PolygonSlicer probe;
    /**
     * Reused for every ray, so no new points are made per cast. When probeDistance sees no hit,
     * rayStart also supplies the fallback hit point.
     */
    private Point rayStart;
    private Point rayEnd;
    
    /**
     * Ray direction factors. 0.38² + 0.92² = 0.9908, so an odd-heading ray with reach 500 runs
     * about 497.7 pixels. 2 · 0.7² = 0.98, so a diagonal ray runs about 495. With reach 500 these
     * give offsets of 190 and 460 on the two axes, or 350 on both.
     */
    float sinTilt = 0.38f;
    float cosTilt = 0.92f;
    float diagTilt = 0.7f;
    private int maxTries = 50;
    private float halfFactor = 0.5f;
    
    /**
     * -1 matches no direction in tryPlacements or findNewHeading. After any call to findNewHeading
     * it holds the last direction tried, in 0–15, or stays -1.
     */
    int heading = -1;
    short splitSeconds = 30;
     
    float spinSpeed;
    /** Jitter of a shaking piece, and whether it has been drawn; written by SushiView. */
    double shakeAmount;
    boolean dirty;

    /**
     * Needs worldIn with its resources available and a style from 1 to 6. The ray tools are built
     * first, then position, speed and size, then state, matrices and bitmaps. The rotation pivot
     * at the end reads pieceBitmap, so the bitmap switch must run before it.
     */
    public SushiPiece(SushiView worldIn, double px, double py, int style)
    {
    	this.world = worldIn;
        probe = new PolygonSlicer();
        // posX and posY are still 0 here, so both points start at (0, 0). tryPlacements sets their
        // coordinates before every findNearest.
        rayStart = new Point(posX, posY, 1);
        rayEnd = new Point(posX, posY, 2);
        // candidateZone and prevZone start as two distinct objects. They share a reference only
        // after findNewHeading copies candidateZone into prevZone.
        candidateZone = new ShapePair();
        prevZone = new ShapePair();
        posX = px;
        posY = py;
        // The previous and home positions both start at the construction point.
        prevX = posX;
        prevY = posY;
        homeX = posX;
        homeY = posY;
        kind = style;
        
        // 320 is the width threshold. The narrow normalSpeed of 4.5 is half the wide 9, and the
        // narrow slowSpeed is 2.5 against 6.
        if(world.viewWidth <= 320){
        	this.normalSpeed = 4.5;
            this.slowSpeed = 2.5;
        }else{
            this.normalSpeed = 9;
            this.slowSpeed = 6;
        }
        
        // Each kind sets size and baseSpeed, and startSpeed starts equal to baseSpeed. size
        // drives the hit radius in checkBladeHit and every ray offset in tryPlacements.
        switch(kind)
        {
        
        case 1:
        	if(world.viewWidth <= 320){
                size = 22;
                baseSpeed = normalSpeed;
                startSpeed = baseSpeed;
        	}else{
                // For kinds 1 and 2 the wide sizes are 1.5 times the narrow ones: 22 becomes 33
                // and 26 becomes 39.
                size = 33;
                baseSpeed = normalSpeed;
                startSpeed = baseSpeed;
        	}
            break;
            
        case 2:
        	if(world.viewWidth <= 320){
                size = 26;
                baseSpeed = slowSpeed;
                startSpeed = baseSpeed;
        	}else{
                size = 39;
                baseSpeed = slowSpeed;
                startSpeed = baseSpeed;
        	}
            break;
            
        case 3:
        	if(world.viewWidth <= 320){
                size = 21;
                // Only kind 3 on a narrow screen sets ratio, baseRatio, baseSize and maxSize;
                // on wider screens they stay 0.
                ratio = 0.6;
                baseRatio = ratio;
                baseSize = size;
                maxSize = 35.0;
                // This literal 2.5 equals the narrow slowSpeed. On a wide screen kind 3 takes
                // slowSpeed (6), as kind 2 does.
                baseSpeed = 2.5;
                startSpeed = baseSpeed;
        	}else{
                size = 39;
                baseSpeed = slowSpeed;
                startSpeed = baseSpeed;
        	}
            break;
        case 4:  
        	if(world.viewWidth <= 320){
                size = 28;
                baseSpeed = 2;
                startSpeed = baseSpeed;
                // These flags are set only for kind 4 on a narrow screen. Everywhere else ringRising
                // keeps the Java default of false.
                hasSplit = false;
                ringRising = true;
                ringShown = false;
                shakeFlip = false;
                aboutToSplit = false;
                frameIndex = 0;
        	}else{
                size = 39;
                baseSpeed = slowSpeed;
                startSpeed = baseSpeed;
        	}
            break;
        case 5:
        	if(world.viewWidth <= 320){
        		size = 27;
        		// 2.8f is a float literal widened to the double field, so baseSpeed becomes
        		// 2.799999952316284 rather than 2.8. The 3.5f below is exact, and kind 6's 3.8f
        		// widens to 3.799999952316284.
        		baseSpeed = 2.8f;
        		startSpeed = baseSpeed;
        	}else{
        		size = 33;
        		baseSpeed = 3.5f;
        		startSpeed = baseSpeed;
        	}
        	break;
        case 6:
        	if(world.viewWidth <= 320){
                size = 20;
                baseSpeed = 3.8f;
                startSpeed = baseSpeed;
        	}else{
        		this.size = 33;
        		baseSpeed = slowSpeed;
        		startSpeed = baseSpeed;
        	}
        	break;
        }
        // Every kind starts in state 0, which passes the state check in checkBladeHit's guard.
        state = 0;
    
        this.rotMatrix = new Matrix();
        shadowMatrix = new Matrix();
        this.transform = new Matrix();
        this.drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
        Resources resources = world.getResources();
        tempMatrix = new Matrix();
        
        shadowBitmap = BitmapUtil.toBitmap(resources
		        .getDrawable(R.drawable.gy01), BitmapUtil.PIECE_CONFIG);
        
        // spinSpeed is 320 for kinds 1, 3, 4 and 5, 220 for kind 2 and 640 for kind 6.
        switch(kind){
        case 1:
            pieceBitmap = BitmapUtil.toBitmap(resources
        	        .getDrawable(R.drawable.ss01), BitmapUtil.PIECE_CONFIG);
            spinSpeed = 320;
            break;
        case 2:
            pieceBitmap = BitmapUtil.toBitmap(resources
        	        .getDrawable(R.drawable.ss02), BitmapUtil.PIECE_CONFIG);
            spinSpeed = 220;
            break;
        case 3:
            pieceBitmap = BitmapUtil.toBitmap(resources
        	        .getDrawable(R.drawable.ss03), BitmapUtil.PIECE_CONFIG);
            spinSpeed = 320;
            break;
        case 4:
            pieceBitmap = BitmapUtil.toBitmap(resources
        	        .getDrawable(R.drawable.ss04), BitmapUtil.PIECE_CONFIG);
            spinSpeed = 320;
            break;
        case 5:
            pieceBitmap = BitmapUtil.toBitmap(resources
        	        .getDrawable(R.drawable.ss05), BitmapUtil.PIECE_CONFIG);
            spinSpeed = 320;
            break;
        case 6:
            pieceBitmap = BitmapUtil.toBitmap(resources
        	        .getDrawable(R.drawable.ss06), BitmapUtil.PIECE_CONFIG);
            spinSpeed = 640;
            break;
        }
        
        // The integer division runs before the cast, so an odd width loses its half pixel: a width
        // of 45 gives a pivot x of 22.0, not 22.5. x1 holds the same value under a second name.
        float halfX = (float) (pieceBitmap.getWidth() / 2);
        float x1 = halfX;
        float halfY = (float) (pieceBitmap.getHeight() / 2);
        // Math.random() is in [0, 1), so rotAmount is in [0, 360). postRotate on the identity
        // rotMatrix leaves a pure rotation about (halfX, halfY), chosen once per piece.
        float rotAmount = ((float) Math.random()) * 360;
        rotMatrix.postRotate(rotAmount, x1, halfY);
    }
    
    /**
     * Euclidean distance between (x, y) and (x1, y1); for example, (0, 0) to (3, 4) is 5.
     * checkBladeHit uses it for the three sides of the triangle formed by the cut endpoints and
     * the piece centre.
     */
    private static double distance(double x,double y,double x1,double y1)
    {
        return Math.sqrt((x-x1)*(x-x1)+(y-y1)*(y-y1));
    }
    
    /**
     * With a hit, returns the distance from (sX, sY) to (eX, eY). With no hit it ignores the
     * arguments, resets the probe's hit point to rayStart and returns 0. tryPlacements passes
     * rayStart and the probe's hit, and it reads 0 as a hit inside minDistance, so a ray that
     * finds nothing cancels the move.
     */
    public final double probeDistance(double sX, double sY, double eX, double eY) 
    {
        double dist = 0.0D;
        // Without a hit the probe point falls back to the ray start.
        if (probe.hitCount == 0) 
        {
            probe.hitX = rayStart.getX();
            probe.hitY = rayStart.getY();
        } else 
        {
            dist = Math.sqrt((sX - eX) * (sX - eX) + (sY - eY) * (sY - eY));
        }
        return dist;
    }
    
    /**
     * Tests the segment in world.guideLine against a circle of radius size / 2 - 2 around the
     * piece centre. On contact it takes one of three branches, chosen by world's state. Nothing
     * changes when the guard fails, when the distance is too large, or when gameState is already
     * 3.
     */
    public final void checkBladeHit() 
    {
        // Skips a piece that is already sliced (locked, or state 7), any hit while
        // world.cutBlocked is set, a cut that lacks either point, and a cut made while the touch
        // is being previewed unless activity.cutReady is set.
        if (!locked && state != 7 && !world.cutBlocked
            && world.guideLine[0] != null && world.guideLine[1] != null && (!world.activity.previewing || world.activity.cutReady)) 
        {
        	double Xa = world.guideLine[0].getX();
            double Ya = world.guideLine[0].getY();
            double Xb = world.guideLine[1].getX();
            double Yb = world.guideLine[1].getY();
            double Xc = posX;
            double Yc = posY;
            // These are the sides of triangle A (first cut point), B (second cut point) and C
            // (piece centre). The nearest point of AB to C is A, B, or a point between them, and
            // the obtuse-angle tests below decide which.
            double DistanceAB = distance(Xa, Ya, Xb, Yb);
            double DistanceAC = distance(Xa, Ya, Xc, Yc);
            double DistanceBC = distance(Xb, Yb, Xc, Yc);
            // Distance from the piece centre to the cut segment AB.
            double cutDistance = 0;
            // If C sits on an endpoint the distance is 0 straight away, which also keeps those
            // zero lengths out of the tests below.
            if (DistanceBC <= 0.0001 || DistanceAC <= 0.0001)
            {
                cutDistance = 0;
            }
            else
            {
                // An AB near zero shrinks the segment to A and keeps the division by AB further
                // down from running. Otherwise, BC² ≥ AB² + AC² means the angle at A is 90 degrees
                // or more, so A is the nearest point. For A(0,0), B(6,0), C(-3,4): BC² is 97,
                // which is at least 36 + 25 = 61, so the distance is AC = 5.
                if (DistanceAB <= 0.0001 ||
                    DistanceBC * DistanceBC >= DistanceAB * DistanceAB + DistanceAC * DistanceAC)
                {
                    cutDistance = DistanceAC;
                }
                else
                {
                    // The mirror test: an angle of 90 degrees or more at B makes B the nearest
                    // point. For A(0,0), B(6,0), C(9,4): AC² is 97, which is at least 36 + 25, so
                    // the distance is BC = 5.
                    if (DistanceAC * DistanceAC >= DistanceAB * DistanceAB + DistanceBC * DistanceBC)
                    {
                        cutDistance = DistanceBC;
                    }
                    else 
                    { 
                        // In the remaining case the nearest point lies inside the segment, so the
                        // distance is the triangle's height on AB, taken from Heron's formula as 2
                        // * area / AB. For A(0,0), B(6,0), C(3,4): AB 6, AC 5, BC 5, S 8, areaSquared
                        // 8*2*3*3 = 144, area 12, height 4.
                        double S = (DistanceAB + DistanceAC + DistanceBC) / 2; 
                        double areaSquared = S*(S-DistanceAB)*(S-DistanceAC)*(S-DistanceBC);
                        cutDistance = Math.sqrt(areaSquared) * 2 / DistanceAB; 
                    }
                }
            }
            
            // Contact needs a distance of at most size / 2 - 2, worked out in integers: 9 for size
            // 22, 14 for size 33 and 17 for size 39. The gameState 3 check comes after the
            // geometry, so the distance is computed even when the result is dropped.
            if (!(cutDistance <= (size / 2 - 2)) || world.gameState == 3)
            {
                return;
            }
            // A rolling prop is handled first. Without one, a spike count of 0 or less halts the
            // piece, and a positive count takes the extra-blade branch.
            if (world.hasRollingProp())
            {
                // Sound 10 plays only when the activity's soundOn is set; the state changes below
                // happen either way.
                if (world.activity.soundOn)
                {
                    world.playSound(10);
                }
                // state 7 and locked make the guard above skip this piece from now on. cutBlocked
                // makes the guard skip every piece for as long as it stays set.
                state = 7;
                locked = true;
                world.releaseRolling();
                world.cutBlocked = true;
            }
            else if (world.countSpikes() <= 0)
            {
                // The piece stops where it was hit: baseSpeed drops to 0 and home moves to the
                // current position. cutBlocked is not set here; the gameState 3 check above
                // blocks any later hit.
                halted = true;
                baseSpeed = 0;
                state = 5;
                homeX = posX;
                homeY = posY;
                world.gameState = 3;
            }
            else
            {
                // Only the HUD text and cutBlocked change in this branch; this piece keeps its
                // state and its locked flag.
                world.hudText.setText("Extra Blade!");
                world.hudText.textSize = 27;
                BlurText t1 = world.hudText;
                // As Android colour ints, -1 is 0xFFFFFFFF (opaque white) and -16777216 is
                // 0xFF000000 (opaque black).
                t1.fillColor = -1;
                t1.strokeColor = -16777216;
                // The extra-blade path also sets cutBlocked, so no further hit registers while it
                // stays set.
                world.cutBlocked = true;
                world.releaseSpikes();
            }
        }
    }
    
    // Tries a sequence of ray directions until one yields a new target position.
    public final boolean findNewHeading(){
        // startHeading is put back before each later table, so every fallback maps from the direction
        // this call started with, not from the one that just failed.
        int startHeading = heading;
        boolean pass = true;
        boolean result = false;

        // Pass 1 picks a random nearby direction. Math.random() is in [0, 1), so
        // (int)(Math.random()*3+13) is 13, 14 or 15, and each *2 form has two outcomes: a previous
        // 0 gives 5 or 6. A previous -1 matches no case, so heading stays -1.
        switch(heading){
        case 0:
            // Each axis heading (0, 4, 8 and 12) turns clockwise by five or six steps of 22.5
            // degrees, that is 112.5 or 135 degrees: 0 gives 5 or 6, 4 gives 9 or 10, 8 gives 13
            // or 14, and 12 gives 1 or 2.
            heading = (int)(Math.random()*2+5);
            break;
        case 1:
            // An off-axis heading keeps its vertical half and flips its horizontal half, landing
            // at random within the mirrored group. 1 to 3 go to 13 to 15, 5 to 7 go to 9 to 11, 9
            // to 11 go to 5 to 7, and 13 to 15 go to 1 to 3.
            heading = (int)(Math.random()*3+13);
            break;
        case 2:
            heading = (int)(Math.random()*3+13);
            break;
        case 3:
            heading = (int)(Math.random()*3+13);
            break;
        case 4:
            heading = (int)(Math.random()*2+9);
            break;
        case 5:
            heading = (int)(Math.random()*3+9);
            break;
        case 6:
            heading = (int)(Math.random()*3+9);
            break;
        case 7:
            heading = (int)(Math.random()*3+9);
            break;
        case 8:
            heading = (int)(Math.random()*2+13);
            break;
        case 9:
            heading = (int)(Math.random()*3+5);
            break;
        case 10:
            heading = (int)(Math.random()*3+5);
            break;
        case 11:
            heading = (int)(Math.random()*3+5);
            break;
        case 12:
            heading = (int)(Math.random()*2+1);
            break;
        case 13:
            heading = (int)(Math.random()*3+1);
            break;
        case 14:
            heading = (int)(Math.random()*3+1);
            break;
        case 15:
            heading = (int)(Math.random()*3+1);
            break;
        }

        // tryPlacements reads heading and writes the target and candidateZone; prevZone changes
        // only if the test below passes.
        tryPlacements();
        // The first three passes accept a target only when it differs from the position on both
        // axes; pass 4 and the final tries accept a change on either axis. With heading -1 no
        // ray is cast, so this test only compares the stored target (1000, 1000 after
        // construction) with the position.
        if(targetX != posX && targetY != posY){
            // prevZone becomes the very object candidateZone refers to, so the next tryPlacements
            // rejects a corner hit on that same edge.
            prevZone = candidateZone;
            result = true;
        }else{
            pass = false;
        }

        // Each fallback runs only when the pass before it failed. A success leaves pass true,
        // skips the rest, and keeps heading on the winning direction.
        if(pass == false){
            // Pass 1 overwrote heading, so startHeading is put back and pass 2's table is keyed on
            // the original direction.
            heading = startHeading;
            pass = true;

            // Pass 2 keeps the horizontal half and flips the vertical one. 0 to 3 go to 5 to 7, 4
            // to 7 go to 1 to 3, 8 to 11 go to 13 to 15, and 12 to 15 go to 9 to 11. Starting at
            // 2, the up-right diagonal, the result is 5, 6 or 7.
            switch(heading){
            case 0:
                heading = (int)(Math.random()*3+5);
                break;
            case 1:
                heading = (int)(Math.random()*3+5);
                break;
            case 2:
                heading = (int)(Math.random()*3+5);
                break;
            case 3:
                heading = (int)(Math.random()*3+5);
                break;
            case 4:
                heading = (int)(Math.random()*3+1);
                break;
            case 5:
                heading = (int)(Math.random()*3+1);
                break;
            case 6:
                heading = (int)(Math.random()*3+1);
                break;
            case 7:
                heading = (int)(Math.random()*3+1);
                break;
            case 8:
                heading = (int)(Math.random()*3+13);
                break;
            case 9:
                heading = (int)(Math.random()*3+13);
                break;
            case 10:
                heading = (int)(Math.random()*3+13);
                break;
            case 11:
                heading = (int)(Math.random()*3+13);
                break;
            case 12:
                heading = (int)(Math.random()*3+9);
                break;
            case 13:
                heading = (int)(Math.random()*3+9);
                break;
            case 14:
                heading = (int)(Math.random()*3+9);
                break;
            case 15:
                heading = (int)(Math.random()*3+9);
                break;
            }

            tryPlacements();
            if(targetX != posX && targetY != posY){
                prevZone = candidateZone;
                result = true;
            }else{
                pass = false;
            }
        }

        if(pass == false){
            heading = startHeading;
            pass = true;

            // Pass 3 involves no randomness. Each heading maps to its reverse, heading + 8 mod 16
            // (5 gives 13, 9 gives 1), except 12, which maps to 8 rather than 4.
            switch(heading){
            case 0:
                heading = 8;
                break;
            case 1:
                heading = 9;
                break;
            case 2:
                heading = 10;
                break;
            case 3:
                heading = 11;
                break;
            case 4:
                heading = 12;
                break;
            case 5:
                heading = 13;
                break;
            case 6:
                heading = 14;
                break;
            case 7:
                heading = 15;
                break;
            case 8:
                heading = 0;
                break;
            case 9:
                heading = 1;
                break;
            case 10:
                heading = 2;
                break;
            case 11:
                heading = 3;
                break;
            case 12:
                heading = 8;
                break;
            case 13:
                heading = 5;
                break;
            case 14:
                heading = 6;
                break;
            case 15:
                heading = 7;
                break;
            }

            tryPlacements();
            // For a hit on the ray, an axis heading puts the target back on the centre's own x
            // (headings 0 and 8) or y (headings 4 and 12), up to rounding, because the half-size
            // offset cancels the corner offset. This && test then fails. Pass 3 is the only table
            // pass that can pick an axis heading, and it does so only from an axis startHeading.
            if(targetX != posX && targetY != posY){
                prevZone = candidateZone;
                result = true;
            }else{
                pass = false;
            }
        }

        // Pass 4 tries fixed directions chosen by ranges of startHeading and returns true at the
        // first target that moved. The ranges overlap at 4, 8 and 12, so those start values get
        // more tries, and 0 and 12 also have single-value entries. A startHeading of -1 matches none
        // of them and falls through to the axis tries.
        if(pass == false){
            heading = startHeading;
            // Per start value, the ranged tries are: 4 gives 2, 14, 6 and 10; 8 gives 2, 14, 14
            // and 2; 12 gives 14, 2, 10, 5 and 0; 0 gives 14, 6 and 10. A direction that comes up
            // twice is cast again from the same position.
            if(heading >= 4 && heading <= 8){
                heading = 2;
                tryPlacements();
                if(targetX != posX || targetY != posY){
                    prevZone = candidateZone;
                    return true;
                }
            }

            // Starts 5 to 7 match only this range and the one above, so 2 and then 14 are their
            // only ranged tries.
            heading = startHeading;
            if(heading >= 4 && heading <= 8){
                heading = 14;
                tryPlacements();
                if(targetX != posX || targetY != posY){
                    prevZone = candidateZone;
                    return true;
                }
            }

            // Starts 9 to 11 match only this range and the next one, so they try 14 and then 2.
            heading = startHeading;
            if(heading >= 8 && heading <= 12){
                heading = 14;
                tryPlacements();
                if(targetX != posX || targetY != posY){
                    prevZone = candidateZone;
                    return true;
                }
            }

            heading = startHeading;
            if(heading >= 8 && heading <= 12){
                heading = 2;
                tryPlacements();
                if(targetX != posX || targetY != posY){
                    prevZone = candidateZone;
                    return true;
                }
            }

            heading = startHeading;
            // Starts 12 to 15 try 10 and then 5. From 14, the up-left diagonal, these point
            // down-left and then down-right.
            if(heading >= 12 && heading <= 15){
                heading = 10;
                tryPlacements();
                if(targetX != posX || targetY != posY){
                    prevZone = candidateZone;
                    return true;
                }
            }

            heading = startHeading;
            if(heading >= 12 && heading <= 15){
                heading = 5;
                tryPlacements();
                if(targetX != posX || targetY != posY){
                    prevZone = candidateZone;
                    return true;
                }
            }

            heading = startHeading;
            if(heading == 0){
                heading = 14;
                tryPlacements();
                if(targetX != posX || targetY != posY){
                    prevZone = candidateZone;
                    return true;
                }
            }

            heading = startHeading;
            if(heading == 12){
                heading = 0;
                tryPlacements();
                if(targetX != posX || targetY != posY){
                    prevZone = candidateZone;
                    return true;
                }
            }

            heading = startHeading;
            // Starts 1 to 3 match only this range, so 6 and then 10 are their only ranged tries
            // before the axis headings.
            if(heading >= 0 && heading <= 4){
                heading = 6;
                tryPlacements();
                if(targetX != posX || targetY != posY){
                    prevZone = candidateZone;
                    return true;
                }
            }

            heading = startHeading;
            if(heading >= 0 && heading <= 4){
                heading = 10;
                tryPlacements();
                if(targetX != posX || targetY != posY){
                    prevZone = candidateZone;
                    return true;
                }
            }

            // Last resort: the axis directions 0, 4, 8 and 12 in turn, each tried only while
            // nothing has succeeded. If all of them fail, heading is left at 12 and the method
            // returns false.
            heading = 0;
            tryPlacements();
            if(targetX != posX || targetY != posY){
                prevZone = candidateZone;
                result = true;
            }

            if(result == false){
                // For a hit on its ray, an axis heading moves the target along one axis only, and
                // the || test used here accepts that.
                heading = 4;
                tryPlacements();
                if(targetX != posX || targetY != posY){
                    prevZone = candidateZone;
                    result = true;
                }

                if(result == false){
                    heading = 8;
                    tryPlacements();
                    if(targetX != posX || targetY != posY){
                        prevZone = candidateZone;
                        result = true;
                    }

                    if(result == false){
                        heading = 12;
                        tryPlacements();
                        if(targetX != posX || targetY != posY){
                            prevZone = candidateZone;
                            result = true;
                        }
                    }
                }
            }
        }

        // heading is left at the last direction tried. On success that is the direction whose
        // rays set the target, and the next call's tables start from it.
        return result;
    }

// Casts rays from the piece's edges in the direction selected by heading;
// the nearest hit sets the new target, otherwise the target stays at the current position.
public final void tryPlacements(){
// 1000 is larger than any ray cast here (at most 500 long), so for a hit on the ray the first ray
// of each case passes the comparison and either sets or cancels the target. The best distance is
// local, so each call starts fresh.
double distance = 1000;
    // heading picks one of 16 ray directions in screen coordinates, where y grows downward,
    // stepping clockwise: 0 is straight up, 4 right, 8 down and 12 left. Odd indices lean about 22
    // degrees off an axis using sinTilt and cosTilt, and 2, 6, 10 and 14 are the 45-degree
    // diagonals using diagTilt. Any other value, including the initial -1, matches no case and
    // leaves targetX and targetY as they were.
    switch(heading){
    // Heading 0 casts three vertical rays up from the top edge: from the left corner, the centre
    // and the right corner. Each ends at y = posY - reach, measured from the centre, so with size
    // 33 (half 16) a ray spans 500 - 16 = 484. A left-corner hit at (84, 40) for a piece at (100,
    // 200) gives target (100, 57): x is 84 + 16, y is 40 + 16 + gap 1.
    case 0:
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale));
        rayEnd.setY(this.posY - this.reach);
        this.probe.findNearest(rayStart, rayEnd);
        // A ray becomes the best so far only when strictly nearer: hits at 200, 150 and 300 on
        // three rays leave distance 150 and the target from the second ray. A miss makes
        // probeDistance return 0, which passes this test and then fails the minDistance check. So
        // a ray that finds nothing cancels the move for the whole heading, even after earlier
        // hits.
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);    
            // When the best hit is within minDistance, the target stays on the current position,
            // and break ends the whole switch, skipping the remaining rays of this heading.
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX+(this.size / 2 * this.cellScale);
                this.targetY = this.probe.hitY+(this.size / 2 * this.cellScale)+this.gap;
                this.candidateZone = this.probe.nearestEdge;
                // Corner rays record the edge they hit. The test is by reference, so only the same
                // Edge object stored by the last successful findNewHeading counts as a repeat. A
                // repeat cancels the target and ends the case.
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                }
            }
        }
        // The centre ray puts the top edge one pixel below its hit but records no edge. If it ends
        // up nearest, candidateZone still holds the left corner's edge, or whatever an earlier
        // call left there.
        rayStart.setX(this.posX);
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX);
        rayEnd.setY(this.posY - this.reach);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX;
                this.targetY = this.probe.hitY+(this.size / 2 * this.cellScale)+this.gap;
            }
        }
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        // This end x multiplies the whole of (posX + size / 2) by cellScale, unlike the start x.
        // The two agree while cellScale is 1.0, which keeps the ray vertical.
        rayEnd.setX((this.posX + (this.size / 2)) * this.cellScale);
        rayEnd.setY(this.posY - this.reach);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY) < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{              
                // For a right-corner hit, the centre goes half a size left of the hit and half a
                // size plus gap below it. A hit at (116, 40) gives (100, 57) for the same piece.
                this.targetX = this.probe.hitX - this.size / 2 * this.cellScale;
                this.targetY = this.probe.hitY + this.size / 2 * this.cellScale+this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                }
            }
        }
        break;
    // Heading 1 leans 22.5 degrees right of up. It is the only off-axis heading with four rays:
    // from the top-right corner, the top centre, the right centre and the bottom-right corner.
    // Each ends at its start plus (reach · sinTilt, -reach · cosTilt), which is (190, -460) for
    // reach 500.
    case 1:
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) + this.reach * this.sinTilt);
        rayEnd.setY(this.posY - (this.size / 2 * this.cellScale) - this.reach * this.cosTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);    
            if(this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY) < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;

            }else{
                // A top-right hit puts the centre half a size plus gap left of the hit and half a
                // size plus gap below it. With size 33, a hit at (300, 50) gives (283, 67).
                this.targetX = this.probe.hitX - this.size / 2 * this.cellScale - this.gap;
                this.targetY = this.probe.hitY + this.size / 2 * this.cellScale+this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                }
            }
        }
        rayStart.setX(this.posX);
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + this.reach * this.sinTilt);
        rayEnd.setY(this.posY - this.size / 2 * this.cellScale - this.reach * this.cosTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX;
                this.targetY = this.probe.hitY+(this.size / 2 * this.cellScale)+this.gap;
            }
        }
        // The right-centre ray shifts the target on x only, to half a size plus gap left of the
        // hit, and keeps the hit's y: a hit at (300, 150) gives (283, 150).
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY);
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) + this.reach * this.sinTilt);
        rayEnd.setY(this.posY - this.reach * this.cosTilt); 
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX-(this.size / 2 * this.cellScale)-this.gap;
                this.targetY = this.probe.hitY;
            }
        }
        // The bottom-right ray starts below the centre, so its target sits half a size above the
        // hit and is then moved down by gap: a hit at (300, 150) gives (283, 135).
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) + this.reach * this.sinTilt);
        rayEnd.setY(this.posY + (this.size / 2 * this.cellScale) - this.reach * this.cosTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY) < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX - this.size / 2 * this.cellScale - this.gap;
                this.targetY = this.probe.hitY - this.size / 2 * this.cellScale + this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                }
            }
        }
        break;
    // Heading 2 is the up-right diagonal, with five rays: from the top-right corner, the top
    // centre and the right centre, then from the trailing top-left and bottom-right corners. Each
    // ray runs (reach · diagTilt, -reach · diagTilt) from its start, which is (350, -350) for
    // reach 500.
    case 2:
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) + this.reach * this.diagTilt);
        rayEnd.setY(this.posY - (this.size / 2 * this.cellScale) - this.reach * this.diagTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);    
            if(this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY) < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX - this.size / 2 * this.cellScale - this.gap;
                this.targetY = this.probe.hitY + this.size / 2 * this.cellScale+this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                }
            }
        }
        rayStart.setX(this.posX);
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + this.reach * this.diagTilt);
        rayEnd.setY(this.posY - this.size / 2 * this.cellScale - this.reach * this.diagTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX;
                this.targetY = this.probe.hitY+(this.size / 2 * this.cellScale)+this.gap;
            }
        }
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY);
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) + this.reach * this.diagTilt);
        rayEnd.setY(this.posY - this.reach * this.diagTilt); 
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX-(this.size / 2 * this.cellScale)-this.gap;
                this.targetY = this.probe.hitY;
            }
        }
        // For a top-left corner hit, the centre lands half a size right of the hit and half a size
        // below it, with gap taken off x and added to y. With size 33, a hit at (200, 100) gives
        // (215, 117).
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale) + this.reach * this.diagTilt);
        rayEnd.setY(this.posY - (this.size / 2 * this.cellScale) - this.reach * this.diagTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX + this.size / 2 * this.cellScale - this.gap;
                this.targetY = this.probe.hitY + this.size / 2 * this.cellScale+this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                    this.targetX = this.posX;
                    this.targetY = this.posY;
                    break;
                }
            }
        }
        // For a bottom-right corner hit, the centre goes half a size plus gap left of the hit and
        // half a size minus gap above it: (200, 100) gives (183, 85).
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) + this.reach * this.diagTilt);
        rayEnd.setY(this.posY + (this.size / 2 * this.cellScale) - this.reach * this.diagTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY) < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX - this.size / 2 * this.cellScale - this.gap;
                this.targetY = this.probe.hitY - this.size / 2 * this.cellScale + this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                }
            }
        }
        break;
    // Heading 3 leans 22.5 degrees up from right, 67.5 degrees clockwise from up. It uses heading
    // 2's five starting points, but cosTilt now scales x and sinTilt scales y, so each ray runs
    // (460, -190) for reach 500.
    case 3:
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) + this.reach * this.cosTilt);
        rayEnd.setY(this.posY - (this.size / 2 * this.cellScale) - this.reach * this.sinTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);    
            if(this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY) < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX - this.size / 2 * this.cellScale - this.gap;
                this.targetY = this.probe.hitY + this.size / 2 * this.cellScale+this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                }
            }
        }
        // The top-centre ray keeps the hit's x and puts the top edge one pixel below the hit. With
        // size 33, a hit at (400, 90) gives (400, 107).
        rayStart.setX(this.posX);
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + this.reach * this.cosTilt);
        rayEnd.setY(this.posY - this.size / 2 * this.cellScale - this.reach * this.sinTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX;
                this.targetY = this.probe.hitY+(this.size / 2 * this.cellScale)+this.gap;
            }
        }
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY);
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) + this.reach * this.cosTilt);
        rayEnd.setY(this.posY - this.reach * this.sinTilt); 
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX-(this.size / 2 * this.cellScale)-this.gap;
                this.targetY = this.probe.hitY;
            }
        }
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale) + this.reach * this.cosTilt);
        rayEnd.setY(this.posY - (this.size / 2 * this.cellScale) - this.reach * this.sinTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                // For a trailing top-left hit, the centre goes right of the hit by half a size
                // less gap and down by half a size plus gap: (200, 100) gives (215, 117).
                this.targetX = this.probe.hitX + this.size / 2 * this.cellScale - this.gap;
                this.targetY = this.probe.hitY + this.size / 2 * this.cellScale+this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                }
            }
        }
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) + this.reach * this.cosTilt);
        rayEnd.setY(this.posY + (this.size / 2 * this.cellScale) - this.reach * this.sinTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY) < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX - this.size / 2 * this.cellScale - this.gap;
                this.targetY = this.probe.hitY - this.size / 2 * this.cellScale + this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                }
            }
        }
        break;
    // Heading 4 casts three horizontal rays right from the right edge: from the top corner, the
    // centre and the bottom corner, each exactly reach long. Corner targets add no gap on y. For a
    // piece at (300, 200) with size 33, a top-corner hit at (400, 184) gives (383, 200).
    case 4:
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) + this.reach);
        rayEnd.setY(this.posY - (this.size / 2 * this.cellScale));
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY); 
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX - this.size / 2 * this.cellScale - this.gap;
                this.targetY = this.probe.hitY + this.size / 2 * this.cellScale;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                }
            }
        }
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY);
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) + this.reach);
        rayEnd.setY(this.posY);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX-(this.size / 2 * this.cellScale)-this.gap;
                this.targetY = this.probe.hitY;
            }
        }
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) + this.reach);
        rayEnd.setY(this.posY + (this.size / 2 * this.cellScale));
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                // The bottom corner mirrors the top one, with the centre half a size above the
                // hit, so a hit at (400, 216) also gives (383, 200).
                this.targetX = this.probe.hitX - this.size / 2 * this.cellScale - this.gap;
                this.targetY = this.probe.hitY - this.size / 2 * this.cellScale;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                }
            }
        }
        break;
    // Heading 5 leans 22.5 degrees down from right, 112.5 degrees clockwise from up. Its five rays
    // start at the bottom-right corner, the bottom centre and the right centre, then at the
    // trailing bottom-left and top-right corners, and each runs (460, 190) for reach 500.
    case 5:
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) + this.reach * this.cosTilt);
        rayEnd.setY(this.posY + (this.size / 2 * this.cellScale) + this.reach * this.sinTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);    
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                // For the leading corner, the centre goes half a size plus gap left of the hit and
                // half a size plus gap above it. With size 33, (400, 300) gives (383, 283).
                this.targetX = this.probe.hitX - this.size / 2 * this.cellScale - this.gap;
                this.targetY = this.probe.hitY - this.size / 2 * this.cellScale - this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                }
            }
        }
        rayStart.setX(this.posX);
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + this.reach * this.cosTilt);
        rayEnd.setY(this.posY + this.size / 2 * this.cellScale + this.reach * this.sinTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                // The bottom-centre ray keeps the hit's x and puts the bottom edge one pixel above
                // the hit.
                this.targetX = this.probe.hitX;
                this.targetY = this.probe.hitY-(this.size / 2 * this.cellScale)-this.gap;
            }
        }
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY);
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) + this.reach * this.cosTilt);
        rayEnd.setY(this.posY + this.reach * this.sinTilt); 
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX-(this.size / 2 * this.cellScale)-this.gap;
                this.targetY = this.probe.hitY;
            }
        }
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale) + this.reach * this.cosTilt);
        rayEnd.setY(this.posY + (this.size / 2 * this.cellScale) + this.reach * this.sinTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX + this.size / 2 * this.cellScale - this.gap;
                this.targetY = this.probe.hitY - this.size / 2 * this.cellScale - this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                }
            }
        }
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) + this.reach * this.cosTilt);
        rayEnd.setY(this.posY - (this.size / 2 * this.cellScale) + this.reach * this.sinTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY) < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                // For a trailing top-right hit, the centre goes half a size plus gap left of the
                // hit and half a size minus gap below it: (400, 300) gives (383, 315).
                this.targetX = this.probe.hitX - this.size / 2 * this.cellScale - this.gap;
                this.targetY = this.probe.hitY + this.size / 2 * this.cellScale - this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                }
            }
        }
        break;
    // Heading 6 is the down-right diagonal. It uses heading 5's five starting points, and each ray
    // runs (350, 350) for reach 500.
    case 6:
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) + this.reach * this.diagTilt);
        rayEnd.setY(this.posY + (this.size / 2 * this.cellScale) + this.reach * this.diagTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX - this.size / 2 * this.cellScale - this.gap;
                this.targetY = this.probe.hitY - this.size / 2 * this.cellScale - this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                }
            }
        }
        rayStart.setX(this.posX);
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + this.reach * this.diagTilt);
        rayEnd.setY(this.posY + this.size / 2 * this.cellScale + this.reach * this.diagTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX;
                this.targetY = this.probe.hitY-(this.size / 2 * this.cellScale)-this.gap;
            }
        }
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY);
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) + this.reach * this.diagTilt);
        rayEnd.setY(this.posY + this.reach * this.diagTilt); 
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX-(this.size / 2 * this.cellScale)-this.gap;
                this.targetY = this.probe.hitY;
            }
        }
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale) + this.reach * this.diagTilt);
        rayEnd.setY(this.posY + (this.size / 2 * this.cellScale) + this.reach * this.diagTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                // For a trailing bottom-left hit, the centre goes right of the hit by half a size
                // less gap and up by half a size plus gap. With size 33, (200, 300) gives (215,
                // 283).
                this.targetX = this.probe.hitX + this.size / 2 * this.cellScale - this.gap;
                this.targetY = this.probe.hitY - this.size / 2 * this.cellScale - this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                }
            }
        }
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) + this.reach * this.diagTilt);
        rayEnd.setY(this.posY - (this.size / 2 * this.cellScale) + this.reach * this.diagTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY) < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX - this.size / 2 * this.cellScale - this.gap;
                this.targetY = this.probe.hitY + this.size / 2 * this.cellScale - this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                }
            }
        }
        break;
    // Heading 7 leans 22.5 degrees right of down, 157.5 degrees clockwise from up. It uses heading
    // 5's starting points, and each ray runs (190, 460) for reach 500.
    case 7:
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) + this.reach * this.sinTilt);
        rayEnd.setY(this.posY + (this.size / 2 * this.cellScale) + this.reach * this.cosTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX - this.size / 2 * this.cellScale - this.gap;
                this.targetY = this.probe.hitY - this.size / 2 * this.cellScale - this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                		// Writes an info-level log entry tagged "ok" each time the leading corner
                		// hits the edge already held in prevZone.
                		Log.i("ok", "ok");
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                }
            }
        }
        rayStart.setX(this.posX);
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + this.reach * this.sinTilt);
        rayEnd.setY(this.posY + this.size / 2 * this.cellScale + this.reach * this.cosTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX;
                this.targetY = this.probe.hitY-(this.size / 2 * this.cellScale)-this.gap;
                // Unlike most centre rays, this one records its edge, so a win here leaves
                // candidateZone on the edge this ray hit. No repeat test follows it.
                this.candidateZone = this.probe.nearestEdge;
            }
        }
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY);
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) + this.reach * this.sinTilt);
        rayEnd.setY(this.posY + this.reach * this.cosTilt); 
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX-(this.size / 2 * this.cellScale)-this.gap;
                this.targetY = this.probe.hitY;
            }
        }
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale) + this.reach * this.sinTilt);
        rayEnd.setY(this.posY + (this.size / 2 * this.cellScale) + this.reach * this.cosTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX + this.size / 2 * this.cellScale - this.gap;
                this.targetY = this.probe.hitY - this.size / 2 * this.cellScale - this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                }
            }
        }
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) + this.reach * this.sinTilt);
        rayEnd.setY(this.posY - (this.size / 2 * this.cellScale) + this.reach * this.cosTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY) < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX - this.size / 2 * this.cellScale - this.gap;
                this.targetY = this.probe.hitY + this.size / 2 * this.cellScale - this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                }
            }
        }
        break;
    // Heading 8 mirrors heading 0 downward, with rays from the bottom-left corner, the bottom
    // centre and the bottom-right corner, each ending at y = posY + reach, so with size 33 each
    // spans 484. For a piece at (100, 200), a bottom-left hit at (84, 400) gives (100, 383).
    case 8:
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale));
        rayEnd.setY(this.posY + this.reach);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY); 
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX + this.size / 2 * this.cellScale;
                this.targetY = this.probe.hitY - this.size / 2 * this.cellScale - this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                }
            }
        }
        rayStart.setX(this.posX);
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX);
        rayEnd.setY(this.posY + this.reach);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX;
                this.targetY = this.probe.hitY-(this.size / 2 * this.cellScale)-this.gap;
            }
        }
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale));
        rayEnd.setY(this.posY + this.reach);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY) < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX - this.size / 2 * this.cellScale;
                this.targetY = this.probe.hitY - this.size / 2 * this.cellScale - this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                }
            }
        }
        break;
    // Heading 9 leans 22.5 degrees left of down. Its five rays start at the bottom-left corner,
    // the bottom centre and the left centre, then at the trailing bottom-right and top-left
    // corners, and each runs (-190, 460) for reach 500.
    case 9:
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale) - this.reach * this.sinTilt);
        rayEnd.setY(this.posY + (this.size / 2 * this.cellScale) + this.reach * this.cosTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);    
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                // For the leading corner, the centre goes half a size plus gap right of the hit
                // and half a size plus gap above it. With size 33, (100, 400) gives (117, 383).
                this.targetX = this.probe.hitX + this.size / 2 * this.cellScale + this.gap;
                this.targetY = this.probe.hitY - this.size / 2 * this.cellScale - this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                }
            }
        }
        rayStart.setX(this.posX);
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - this.reach * this.sinTilt);
        rayEnd.setY(this.posY + this.size / 2 * this.cellScale + this.reach * this.cosTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX;
                this.targetY = this.probe.hitY - this.size / 2 * this.cellScale - this.gap;
                // This centre ray records its edge, as heading 7's does, so a win here hands that
                // edge to findNewHeading without a repeat test.
                this.candidateZone = this.probe.nearestEdge;
            }
        }
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY);
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale) - this.reach * this.sinTilt);
        rayEnd.setY(this.posY + this.reach * this.cosTilt); 
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX+(this.size / 2 * this.cellScale)+this.gap;
                this.targetY = this.probe.hitY;
            }
        }
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) - this.reach * this.sinTilt);
        rayEnd.setY(this.posY + (this.size / 2 * this.cellScale) + this.reach * this.cosTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                // For a trailing bottom-right hit, the centre goes left of the hit by half a size
                // less gap and up by half a size plus gap: (100, 400) gives (85, 383).
                this.targetX = this.probe.hitX - this.size / 2 * this.cellScale + this.gap;
                this.targetY = this.probe.hitY - this.size / 2 * this.cellScale - this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                }
            }
        }
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale) - this.reach * this.sinTilt);
        rayEnd.setY(this.posY - (this.size / 2 * this.cellScale) + this.reach * this.cosTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY) < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                // For a trailing top-left hit, the centre goes half a size plus gap right of the
                // hit and half a size minus gap below it: (100, 400) gives (117, 415).
                this.targetX = this.probe.hitX + this.size / 2 * this.cellScale + this.gap;
                this.targetY = this.probe.hitY + this.size / 2 * this.cellScale - this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                }
            }
        }
        break;
    // Heading 10 is the down-left diagonal. It uses heading 9's five starting points, and each ray
    // runs (-350, 350) for reach 500.
    case 10:
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale) - this.reach * this.diagTilt);
        rayEnd.setY(this.posY + (this.size / 2 * this.cellScale) + this.reach * this.diagTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);    
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX + this.size / 2 * this.cellScale + this.gap;
                this.targetY = this.probe.hitY - this.size / 2 * this.cellScale - this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                }
            }
        }
        rayStart.setX(this.posX);
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - this.reach * this.diagTilt);
        rayEnd.setY(this.posY + this.size / 2 * this.cellScale + this.reach * this.diagTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX;
                this.targetY = this.probe.hitY - this.size / 2 * this.cellScale - this.gap;
            }
        }
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY);
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale) - this.reach * this.diagTilt);
        rayEnd.setY(this.posY + this.reach * this.diagTilt); 
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                // The left-centre ray keeps the hit's y and puts the centre half a size plus gap
                // right of the hit. With size 33, (100, 250) gives (117, 250).
                this.targetX = this.probe.hitX+(this.size / 2 * this.cellScale)+this.gap;
                this.targetY = this.probe.hitY;
            }
        }
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) - this.reach * this.diagTilt);
        rayEnd.setY(this.posY + (this.size / 2 * this.cellScale) + this.reach * this.diagTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX - this.size / 2 * this.cellScale + this.gap;
                this.targetY = this.probe.hitY - this.size / 2 * this.cellScale - this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                }
            }
        }
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale) - this.reach * this.diagTilt);
        rayEnd.setY(this.posY - (this.size / 2 * this.cellScale) + this.reach * this.diagTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY) < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX + this.size / 2 * this.cellScale + this.gap;
                this.targetY = this.probe.hitY + this.size / 2 * this.cellScale - this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                }
            }
        }
        break;
    // Heading 11 leans 22.5 degrees down from left, 247.5 degrees clockwise from up. It uses
    // heading 9's starting points, and each ray runs (-460, 190) for reach 500.
    case 11:
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale) - this.reach * this.cosTilt);
        rayEnd.setY(this.posY + (this.size / 2 * this.cellScale) + this.reach * this.sinTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);    
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX + this.size / 2 * this.cellScale + this.gap;
                this.targetY = this.probe.hitY - this.size / 2 * this.cellScale - this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                }
            }
        }
        rayStart.setX(this.posX);
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - this.reach * this.cosTilt);
        rayEnd.setY(this.posY + this.size / 2 * this.cellScale + this.reach * this.sinTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                // The bottom-centre ray keeps the hit's x and places the centre half a size plus
                // gap above the hit.
                this.targetX = this.probe.hitX;
                this.targetY = this.probe.hitY - this.size / 2 * this.cellScale - this.gap;
            }
        }
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY);
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale) - this.reach * this.cosTilt);
        rayEnd.setY(this.posY + this.reach * this.sinTilt); 
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX+(this.size / 2 * this.cellScale)+this.gap;
                this.targetY = this.probe.hitY;
            }
        }
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) - this.reach * this.cosTilt);
        rayEnd.setY(this.posY + (this.size / 2 * this.cellScale) + this.reach * this.sinTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX - this.size / 2 * this.cellScale + this.gap;
                this.targetY = this.probe.hitY - this.size / 2 * this.cellScale - this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                }
            }
        }
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale) - this.reach * this.cosTilt);
        rayEnd.setY(this.posY - (this.size / 2 * this.cellScale) + this.reach * this.sinTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY) < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX + this.size / 2 * this.cellScale + this.gap;
                this.targetY = this.probe.hitY + this.size / 2 * this.cellScale - this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                }
            }
        }
        break;
    // Heading 12 mirrors heading 4 to the left, with rays from the top-left corner, the left
    // centre and the bottom-left corner, each running exactly reach leftward. For a piece at (300,
    // 200) with size 33, a top-left hit at (100, 184) gives (117, 200), again with no gap on y.
    case 12:
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale) - this.reach);
        rayEnd.setY(this.posY - (this.size / 2 * this.cellScale));
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY); 
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX + this.size / 2 * this.cellScale + this.gap;
                this.targetY = this.probe.hitY + this.size / 2 * this.cellScale;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                }
            }
        }
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY);
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale) - this.reach);
        rayEnd.setY(this.posY);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX + this.size / 2 * this.cellScale + this.gap;
                this.targetY = this.probe.hitY;
            }
        }
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale) - this.reach);
        rayEnd.setY(this.posY + (this.size / 2 * this.cellScale));
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY) < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                // The bottom-left corner mirrors the top one, so a hit at (100, 216) also gives
                // (117, 200).
                this.targetX = this.probe.hitX + this.size / 2 * this.cellScale + this.gap;
                this.targetY = this.probe.hitY - this.size / 2 * this.cellScale;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                }
            }
        }
        break;
    // Heading 13 leans 22.5 degrees up from left. Its five rays start at the top-left corner, the
    // top centre and the left centre, then at the trailing top-right and bottom-left corners, and
    // each runs (-460, -190) for reach 500.
    case 13:
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale) - this.reach * this.cosTilt);
        rayEnd.setY(this.posY - (this.size / 2 * this.cellScale) - this.reach * this.sinTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);    
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                // For the leading corner, the centre goes half a size plus gap right of the hit
                // and half a size plus gap below it. With size 33, (100, 100) gives (117, 117).
                this.targetX = this.probe.hitX + this.size / 2 * this.cellScale + this.gap;
                this.targetY = this.probe.hitY + this.size / 2 * this.cellScale + this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                }
            }
        }
        rayStart.setX(this.posX);
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - this.reach * this.cosTilt);
        rayEnd.setY(this.posY - this.size / 2 * this.cellScale - this.reach * this.sinTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX;
                this.targetY = this.probe.hitY + this.size / 2 * this.cellScale + this.gap;
            }
        }
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY);
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale) - this.reach * this.cosTilt);
        rayEnd.setY(this.posY - this.reach * this.sinTilt); 
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX+(this.size / 2 * this.cellScale)+this.gap;
                this.targetY = this.probe.hitY;
            }
        }
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) - this.reach * this.cosTilt);
        rayEnd.setY(this.posY - (this.size / 2 * this.cellScale) - this.reach * this.sinTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                // For a trailing top-right hit, the centre goes left of the hit by half a size
                // less gap and down by half a size plus gap: (100, 100) gives (85, 117).
                this.targetX = this.probe.hitX - this.size / 2 * this.cellScale + this.gap;
                this.targetY = this.probe.hitY + this.size / 2 * this.cellScale + this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                }
            }
        }
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale) - this.reach * this.cosTilt);
        rayEnd.setY(this.posY + (this.size / 2 * this.cellScale) - this.reach * this.sinTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY) < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                // For a trailing bottom-left hit, the centre goes half a size plus gap right of
                // the hit and half a size less gap above it: (100, 100) gives (117, 85).
                this.targetX = this.probe.hitX + this.size / 2 * this.cellScale + this.gap;
                this.targetY = this.probe.hitY - this.size / 2 * this.cellScale + this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                }
            }
        }
        break;
    // Heading 14 is the up-left diagonal. It uses heading 13's five starting points, and each ray
    // runs (-350, -350) for reach 500.
    case 14:
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale) - this.reach * this.diagTilt);
        rayEnd.setY(this.posY - (this.size / 2 * this.cellScale) - this.reach * this.diagTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);    
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX + this.size / 2 * this.cellScale + this.gap;
                this.targetY = this.probe.hitY + this.size / 2 * this.cellScale + this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                }
            }
        }
        rayStart.setX(this.posX);
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - this.reach * this.diagTilt);
        rayEnd.setY(this.posY - this.size / 2 * this.cellScale - this.reach * this.diagTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                // The top-centre ray keeps the hit's x and places the centre half a size plus gap
                // below the hit.
                this.targetX = this.probe.hitX;
                this.targetY = this.probe.hitY + this.size / 2 * this.cellScale + this.gap;
            }
        }
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY);
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale) - this.reach * this.diagTilt);
        rayEnd.setY(this.posY - this.reach * this.diagTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX + this.size / 2 * this.cellScale + this.gap;
                this.targetY = this.probe.hitY;
            }
        }
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) - this.reach * this.diagTilt);
        rayEnd.setY(this.posY - (this.size / 2 * this.cellScale) - this.reach * this.diagTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX - this.size / 2 * this.cellScale + this.gap;
                this.targetY = this.probe.hitY + this.size / 2 * this.cellScale + this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                }
            }
        }
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale) - this.reach * this.diagTilt);
        rayEnd.setY(this.posY + (this.size / 2 * this.cellScale) - this.reach * this.diagTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY) < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX + this.size / 2 * this.cellScale + this.gap;
                this.targetY = this.probe.hitY - this.size / 2 * this.cellScale + this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                }
            }
        }
        break;
    // Heading 15 leans 22.5 degrees left of up, 337.5 degrees clockwise from up. It uses heading
    // 13's five starting points, and each ray runs (-190, -460) for reach 500.
    case 15:
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale) - this.reach * this.sinTilt);
        rayEnd.setY(this.posY - (this.size / 2 * this.cellScale) - this.reach * this.cosTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);    
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX + this.size / 2 * this.cellScale + this.gap;
                this.targetY = this.probe.hitY + this.size / 2 * this.cellScale + this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                }
            }
        }
        rayStart.setX(this.posX);
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - this.reach * this.sinTilt);
        rayEnd.setY(this.posY - this.size / 2 * this.cellScale - this.reach * this.cosTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX;
                this.targetY = this.probe.hitY + this.size / 2 * this.cellScale + this.gap;
            }
        }
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY);
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale) - this.reach * this.sinTilt);
        rayEnd.setY(this.posY - this.reach * this.cosTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX + this.size / 2 * this.cellScale + this.gap;
                this.targetY = this.probe.hitY;
                // Here the left-centre ray records its edge, unlike the left-centre rays of
                // headings 13 and 14, and no repeat test follows it.
                this.candidateZone = this.probe.nearestEdge;
            }
        }
        rayStart.setX(this.posX + (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY - (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX + (this.size / 2 * this.cellScale) - this.reach * this.sinTilt);
        rayEnd.setY(this.posY - (this.size / 2 * this.cellScale) - this.reach * this.cosTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(distance < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                this.targetX = this.probe.hitX - this.size / 2 * this.cellScale + this.gap;
                this.targetY = this.probe.hitY + this.size / 2 * this.cellScale + this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                        break;
                }
            }
        }
        rayStart.setX(this.posX - (this.size / 2 * this.cellScale));
        rayStart.setY(this.posY + (this.size / 2 * this.cellScale));
        rayEnd.setX(this.posX - (this.size / 2 * this.cellScale) - this.reach * this.sinTilt);
        rayEnd.setY(this.posY + (this.size / 2 * this.cellScale) - this.reach * this.cosTilt);
        this.probe.findNearest(rayStart, rayEnd);
        if(distance > this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY)){
            distance = this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY);
            if(this.probeDistance(rayStart.getX(), rayStart.getY(), this.probe.hitX,this.probe.hitY) < this.minDistance){
                this.targetX = this.posX;
                this.targetY = this.posY;
                break;
            }else{
                // This is the case's last ray, so a repeated edge only resets the target; the
                // break below ends the case either way.
                this.targetX = this.probe.hitX + this.size / 2 * this.cellScale + this.gap;
                this.targetY = this.probe.hitY - this.size / 2 * this.cellScale + this.gap;
                this.candidateZone = this.probe.nearestEdge;
                if(this.candidateZone == this.prevZone){
                        this.targetX = this.posX;
                        this.targetY = this.posY;
                }
            }
        }
        break;
        }
    }
    
}
