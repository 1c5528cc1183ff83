package com.evralin.sushislash;

/**
 * Game logic thread: every frame it advances the pieces' state machine, the
 * slice and cutter effects and the props, then sleeps the rest of the frame.
 */
public final class GameLoopThread extends Thread {

   private int frameCount;
   /**
    * Milliseconds: each frame is stretched to at least 30 ms, so at most about 33 updates a
    * second.
    */
   private int frameDelay = 30;
   private volatile boolean running = true;
   private int speedLevel = 0;
   /**
    * lastSpeedLevel/lastStretchLevel hold the highest level already applied; a level is acted on
    * only while the new level exceeds it.
    */
   int lastSpeedLevel = 0;
   private int stretchLevel = 0;
   int lastStretchLevel = 0;
   private SushiView game;

   public GameLoopThread(SushiView game) {
      this.game = game;
   }

   /**
    * Advances a single piece through its state machine: picking a
    * direction, receiving its target, moving towards it and settling.
    *
    * @param itemIndex index of the piece in the piece array
    */
   private void stepItem(int itemIndex) {

      // States 0 and any value not listed leave the piece unchanged. 1 picks a heading, 2 loads
      // the target, 3 moves, 4 and 5 retire it, 6 re-places it, 7 flies it off.
      switch (game.balls[itemIndex].state) {
         case 1 :
            //idle -> form a new ball
            game.balls[itemIndex].heading = (int) (Math.random() * 16);
            game.balls[itemIndex].tryPlacements();
            game.balls[itemIndex].state = 2;
            break;
         case 2 :
            //received destination point
            game.balls[itemIndex].destX = game.balls[itemIndex].targetX;
            game.balls[itemIndex].destY = game.balls[itemIndex].targetY;
            game.balls[itemIndex].state = 3;
            break;
         case 3 : {
            //in direction of destination...
            SushiPiece ball = game.balls[itemIndex];
            // Distance per frame. Example: baseSpeed 6 moves 6 px a frame, or 3 once
            // world.ironActive is set.
            double delta = ball.world.ironActive ? (ball.baseSpeed / 2) :
                           ball.baseSpeed;

            // Sixteen headings in clockwise order: 0 is up (Y shrinks), 4 right, 8 down, 12 left.
            // Cases 2, 6, 10 and 14 use diagTilt on both axes; the other in-between cases mix
            // sinTilt and cosTilt. Only prev moves here; pos is set after the arrival test.
            switch (ball.heading) {
               case 0 :
                  ball.prevY -= delta;
                  break;
               case 1 :
                  ball.prevX += ball.sinTilt * delta;
                  ball.prevY -= delta * ball.cosTilt;
                  break;
               case 2 :
                  ball.prevX += ball.diagTilt * delta;
                  ball.prevY -= delta * ball.diagTilt;
                  break;
               case 3 :
                  ball.prevX += ball.cosTilt * delta;
                  ball.prevY -= delta * ball.sinTilt;
                  break;
               case 4 :
                  ball.prevX += delta;
                  break;
               case 5 :
                  ball.prevX += ball.cosTilt * delta;
                  ball.prevY += delta * ball.sinTilt;
                  break;
               case 6 :
                  ball.prevX += ball.diagTilt * delta;
                  ball.prevY += delta * ball.diagTilt;
                  break;
               case 7 :
                  ball.prevX += ball.sinTilt * delta;
                  ball.prevY += delta * ball.cosTilt;
                  break;
               case 8 :
                  ball.prevY += delta;
                  break;
               case 9 :
                  ball.prevX -= ball.sinTilt * delta;
                  ball.prevY += delta * ball.cosTilt;
                  break;
               case 10 :
                  ball.prevX -= ball.diagTilt * delta;
                  ball.prevY += delta * ball.diagTilt;
                  break;
               case 11 :
                  ball.prevX -= ball.cosTilt * delta;
                  ball.prevY += delta * ball.sinTilt;
                  break;
               case 12 :
                  ball.prevX -= delta;
                  break;
               case 13 :
                  ball.prevX -= delta * ball.cosTilt;
                  ball.prevY -= delta * ball.sinTilt;
                  break;
               case 14 :
                  ball.prevX -= ball.diagTilt * delta;
                  ball.prevY -= delta * ball.diagTilt;
                  break;
               case 15 :
                  ball.prevX -= ball.sinTilt * delta;
                  ball.prevY -= delta * ball.cosTilt;
                  break;
            }

            ball = game.balls[itemIndex];

            // Each case checks whether this step has reached or passed the destination along its
            // direction of travel. If so, the piece snaps exactly onto destX/destY;
            // otherwise it takes the stepped position. A true findNewHeading sends it back to state
            // 2 to load a fresh target.
            switch (ball.heading) {
               case 0 :
                  // ↑ : y shrinks; arrival is tested on y
                  if (ball.prevY <= ball.destY) {
                     ball.posX = ball.destX;
                     ball.posY = ball.destY;
                     ball.homeX = ball.posX;
                     ball.homeY = ball.posY - ball.gap;
                     if (ball.findNewHeading()) {
                        ball.state = 2;
                     }
                  } else {
                     ball.posX = ball.prevX;
                     ball.posY = ball.prevY;
                  }
                  break;
               case 1 :
                  // ↗ : y shrinks and x grows; arrival is tested on both
                  if (ball.prevY <= ball.destY
                      || ball.prevX > ball.destX) {
                     ball.posX = ball.destX;
                     ball.posY = ball.destY;
                     ball.homeX = ball.posX + ball.gap;
                     ball.homeY = ball.posY - ball.gap;
                     if (ball.findNewHeading()) {
                        ball.state = 2;
                     }
                  } else {
                     ball.posX = ball.prevX;
                     ball.posY = ball.prevY;
                  }
                  break;
               case 2 :
                  // ↗ : y shrinks and x grows; arrival is tested on both
                  if (ball.prevY <= ball.destY
                      || ball.prevX > ball.destX) {
                     ball.posX = ball.destX;
                     ball.posY = ball.destY;
                     ball.homeX = ball.posX + ball.gap;
                     ball.homeY = ball.posY - ball.gap;
                     if (ball.findNewHeading()) {
                        ball.state = 2;
                     }
                  } else {
                     ball.posX = ball.prevX;
                     ball.posY = ball.prevY;
                  }
                  break;
               case 3 :
                  // ↗ : y shrinks and x grows; arrival is tested on both
                  if (ball.prevY <= ball.destY
                      || ball.prevX > ball.destX) {
                     ball.posX = ball.destX;
                     ball.posY = ball.destY;
                     ball.homeX = ball.posX + ball.gap;
                     ball.homeY = ball.posY - ball.gap;
                     if (ball.findNewHeading()) {
                        ball.state = 2;
                     }
                  } else {
                     ball.posX = ball.prevX;
                     ball.posY = ball.prevY;
                  }
                  break;
               case 4 :
                  // → : x grows; arrival is tested on x
                  if (ball.prevX > ball.destX) {

                     ball.posX = ball.destX;
                     ball.posY = ball.destY;
                     ball.homeX = ball.posX + ball.gap;
                     ball.homeY = ball.posY;
                     if (ball.findNewHeading()) {
                        ball.state = 2;
                     }
                  } else {
                     ball.posX = ball.prevX;
                     ball.posY = ball.prevY;
                  }
                  break;
               case 5 :
                  if (ball.prevX > ball.destX
                      || ball.prevY > ball.destY) {
                     ball.posX = ball.destX;
                     ball.posY = ball.destY;
                     ball.homeX = ball.posX + ball.gap;
                     ball.homeY = ball.posY + ball.gap;
                     if (ball.findNewHeading()) {
                        ball.state = 2;
                     }
                  } else {
                     ball.posX = ball.prevX;
                     ball.posY = ball.prevY;
                  }
                  break;
               case 6 :
                  if (ball.prevX > ball.destX
                      || ball.prevY > ball.destY) {
                     ball.posX = ball.destX;
                     ball.posY = ball.destY;
                     ball.homeX = ball.posX + ball.gap;
                     ball.homeY = ball.posY + ball.gap;
                     if (ball.findNewHeading()) {
                        ball.state = 2;
                     }
                  } else {
                     ball.posX = ball.prevX;
                     ball.posY = ball.prevY;
                  }
                  break;
               case 7 :
                  if (ball.prevX > ball.destX
                      || ball.prevY > ball.destY) {
                     ball.posX = ball.destX;
                     ball.posY = ball.destY;
                     ball.homeX = ball.posX + ball.gap;
                     ball.homeY = ball.posY + ball.gap;
                     if (ball.findNewHeading()) {
                        ball.state = 2;
                     }
                  } else {
                     ball.posX = ball.prevX;
                     ball.posY = ball.prevY;
                  }
                  break;
               case 8 :
                  // ↓ : y grows; arrival is tested on y
                  if (ball.prevY > ball.destY) {
                     ball.posX = ball.destX;
                     ball.posY = ball.destY;
                     ball.homeX = ball.posX;
                     ball.homeY = ball.posY + ball.gap;
                     if (ball.findNewHeading()) {
                        ball.state = 2;
                     }
                  } else {
                     ball.posX = ball.prevX;
                     ball.posY = ball.prevY;
                  }
                  break;
               case 9 :
                  if (ball.prevY > ball.destY
                      || ball.prevX < ball.destX) {
                     ball.posX = ball.destX;
                     ball.posY = ball.destY;
                     ball.homeX = ball.posX - ball.gap;
                     ball.homeY = ball.posY + ball.gap;
                     if (ball.findNewHeading()) {
                        ball.state = 2;
                     }
                  } else {
                     ball.posX = ball.prevX;
                     ball.posY = ball.prevY;
                  }
                  break;
               case 10 :
                  if (ball.prevY > ball.destY
                      || ball.prevX < ball.destX) {
                     ball.posX = ball.destX;
                     ball.posY = ball.destY;
                     ball.homeX = ball.posX - ball.gap;
                     ball.homeY = ball.posY + ball.gap;
                     if (ball.findNewHeading()) {
                        ball.state = 2;
                     }
                  } else {
                     ball.posX = ball.prevX;
                     ball.posY = ball.prevY;
                  }
                  break;
               case 11 :
                  if (ball.prevY > ball.destY
                      || ball.prevX < ball.destX) {
                     ball.posX = ball.destX;
                     ball.posY = ball.destY;
                     ball.homeX = ball.posX - ball.gap;
                     ball.homeY = ball.posY + ball.gap;
                     if (ball.findNewHeading()) {
                        ball.state = 2;
                     }
                  } else {
                     ball.posX = ball.prevX;
                     ball.posY = ball.prevY;
                  }
                  break;
               case 12 :
                  // ← : x shrinks; arrival is tested on x
                  if (ball.prevX < ball.destX) {
                     ball.posX = ball.destX;
                     ball.posY = ball.destY;
                     ball.homeX = ball.posX - ball.gap;
                     ball.homeY = ball.posY;
                     if (ball.findNewHeading()) {
                        ball.state = 2;
                     }
                  } else {
                     ball.posX = ball.prevX;
                     ball.posY = ball.prevY;
                  }
                  break;
               case 13 :
                  // ↖ : x and y shrink; arrival is tested on both
                  if (ball.prevX < ball.destX
                      || ball.prevY < ball.destY) {
                     ball.posX = ball.destX;
                     ball.posY = ball.destY;
                     ball.homeX = ball.posX - ball.gap;
                     ball.homeY = ball.posY - ball.gap;
                     if (ball.findNewHeading()) {
                        ball.state = 2;
                     }
                  } else {
                     ball.posX = ball.prevX;
                     ball.posY = ball.prevY;
                  }
                  break;
               case 14 :
                  // ↖ : x and y shrink; arrival is tested on both
                  if (ball.prevX < ball.destX
                      || ball.prevY < ball.destY) {
                     ball.posX = ball.destX;
                     ball.posY = ball.destY;
                     ball.homeX = ball.posX - ball.gap;
                     ball.homeY = ball.posY - ball.gap;
                     if (ball.findNewHeading()) {
                        ball.state = 2;
                     }
                  } else {
                     ball.posX = ball.prevX;
                     ball.posY = ball.prevY;
                  }
                  break;
               case 15 :
                  // ↖ : x and y shrink; arrival is tested on both
                  if (ball.prevX < ball.destX
                      || ball.prevY < ball.destY) {
                     ball.posX = ball.destX;
                     ball.posY = ball.destY;
                     ball.homeX = ball.posX - ball.gap;
                     ball.homeY = ball.posY - ball.gap;
                     if (ball.findNewHeading()) {
                        ball.state = 2;
                     }
                  } else {
                     ball.posX = ball.prevX;
                     ball.posY = ball.prevY;
                  }
                  break;
            }

            // The arrival branches above set homeX/homeY one gap past the destination only for the
            // findNewHeading call. Here prev and home are always reset to the current position, so
            // that offset never survives into the next frame.
            ball.prevX = ball.posX;
            ball.prevY = ball.posY;
            ball.homeX = ball.posX;
            ball.homeY = ball.posY;

            // Runs after the position is final for this frame.
            game.balls[itemIndex].checkBladeHit(); // did the blade touch it?

            // ** end of case 3
            break;
         }
         case 4 :

            game.balls[itemIndex].state = 0;
            break;
         // Retiring takes two calls: halted and state 4 now, state 0 on the next one.
         case 5 :
            game.balls[itemIndex].halted = true;
            game.balls[itemIndex].state = 4;
            break;
         // Keeps the current heading and only looks for new placements; the stretch level-up
         // uses this.
         case 6 :
            game.balls[itemIndex].tryPlacements();
            game.balls[itemIndex].state = 2;
            break;
         case 7 :
            // fly up
            game.balls[itemIndex].homeY -= 5.0;
            if (game.balls[itemIndex].homeY < 0.0) {
               game.balls[itemIndex].state = 0;
            }
            break;
      }

   }

   /**
    * Stops the loop after the current frame.
    */
   public final void stopRunning() {
      running = false;
   }

   /**
    * Main loop: advances the pieces, the slice and cutter effects and the
    * props, then sleeps the rest of the frame.
    */
   @Override
   public final void run() {
      // running is read only here, so stopRunning ends the loop after the current frame, sleep
      // included.
      while (running) {
         long start = System.currentTimeMillis();

         if (game.gameState == 2) {//be sure to be at running state

            //-----------pieces----------------
            for (int i = 0; i < game.ballCount; i++) {
               if (!game.balls[i].locked) {
                  if (game.balls[i].kind == 5) {
                     //speed level every 20 s
                     speedLevel = (int) game.timer.elapsedSeconds() / 20;
                     if (speedLevel > lastSpeedLevel) {//a level-up
                        //current base is startSpeed+speedLevel
                        game.balls[i].baseSpeed = game.balls[i].startSpeed
                                + speedLevel;
                        if (game.balls[i].baseSpeed >= game.balls[i].maxSpeed) {
                           game.balls[i].baseSpeed = game.balls[i].maxSpeed;
                        }
                     }
                  } else if (game.balls[i].kind == 3) {//stretching
                     //stretch level every 10 s
                     stretchLevel = (int) game.timer.elapsedSeconds() / 10;
                     if (stretchLevel > lastStretchLevel) {//a level-up

                        if (game.balls[i].size < game.balls[i].maxSize) {
                           // Grows only if there is room: the probed distance from the piece to
                           // its destination must exceed the new size plus 2. Example: baseSize
                           // 10 at level 3 needs more than 18 and gives size 16.
                           if (game.balls[i].probeDistance(
                                                   game.balls[i].posX,
                                                   game.balls[i].posY,
                                                   game.balls[i].destX,
                                                   game.balls[i].destY)
                               > game.balls[i].baseSize + 2.0 + stretchLevel * 2) {
                              game.balls[i].size = (int) game.balls[i].baseSize
                                      + stretchLevel * 2;
                              // ratio grows by 2/maxSize per level from baseRatio: maxSize
                              // 40 at level 3 adds 0.15. Reaching maxSize pins ratio to 1.
                              game.balls[i].ratio = game.balls[i].baseRatio
                                      + 2.0
                                              / game.balls[i].maxSize
                                              * stretchLevel;
                              if (game.balls[i].size >= game.balls[i].maxSize) {
                                 game.balls[i].ratio = 1;
                                 game.balls[i].size = (int) game.balls[i].maxSize;
                              }
                              // lastStretchLevel only advances on a successful stretch, so a blocked
                              // level is retried every frame until there is room.
                              lastStretchLevel = stretchLevel;

                              // Clearing prevZone and going to state 6 makes stepItem re-place the
                              // longer piece with its current heading.
                              game.balls[i].prevZone = null;
                              game.balls[i].state = 6;
                           }
                        }

                     }
                  } else if (game.balls[i].kind == 4) {
                     if (!game.balls[i].hasSplit) {
                        // Timeline against splitSeconds: ringShown from 10 s before it, aboutToSplit from
                        // 3 s before it, split once it is passed.
                        if (game.timer.elapsedSeconds() > (game.balls[i].splitSeconds - 10)) {
                           game.balls[i].ringShown = true;
                        }
                        if (game.timer.elapsedSeconds() > (game.balls[i].splitSeconds - 3)) {
                           game.balls[i].aboutToSplit = true;
                        }
                        if (game.timer.elapsedSeconds() > game.balls[i].splitSeconds) {
                           // replace this piece by three new ones at its position
                           game.balls[game.ballCount + 2] = new SushiPiece(
                                                   game,
                                                   game.balls[i].posX,
                                                   game.balls[i].posY,
                                                   6);
                           game.balls[game.ballCount] = new SushiPiece(
                                                   game,
                                                   game.balls[i].posX,
                                                   game.balls[i].posY,
                                                   6);
                           game.balls[game.ballCount + 1] = new SushiPiece(
                                                   game,
                                                   game.balls[i].posX,
                                                   game.balls[i].posY,
                                                   6);
                           game.balls[game.ballCount + 2].probe = game.balls[i].probe;
                           game.balls[game.ballCount].probe = game.balls[i].probe;
                           game.balls[game.ballCount + 1].probe = game.balls[i].probe;

                           game.balls[game.ballCount + 2].probe.rebuildEdges();
                           game.balls[game.ballCount].probe.rebuildEdges();
                           game.balls[game.ballCount + 1].probe.rebuildEdges();

                           game.balls[game.ballCount + 2].state = 1;
                           game.balls[game.ballCount].state = 1;
                           game.balls[game.ballCount + 1].state = 1;

                           game.ballCount += 3;

                           // hasSplit keeps this piece from splitting again; locked keeps it out of
                           // stepItem.
                           game.balls[i].hasSplit = true;
                           game.balls[i].locked = true;

                        }
                     }

                  }

               }
               // Locked pieces are stepped only while in state 7.
               if (!game.balls[i].locked || (game.balls[i].state == 7)) {
                  stepItem(i);
               }

            }
            // Set once every speed-up piece has had the level, so that all of them get it.
            lastSpeedLevel = speedLevel;
            //-----------pieces done-----------

         } else if (game.gameState == 3) {
            //all ball down
            for (int i = 0; i < game.ballCount; i++) {
               SushiPiece ball = game.balls[i];
               //baseSpeed decrease

               if ((ball.baseSpeed -= .1) < 0.0) {
                  ball.baseSpeed = 0.0;
               }

               stepItem(i);
            }

         }

         //canvas part{
         if (game.gameState == 2) {//be sure to be at running state
            for (int i = 0; i < 3; i++) {

               SliceShape barPiece = game.barPieces[i];
               switch (barPiece.mode) {
                  case 1 :
                     break;
                  case 2 :
                     // grow, then fall and fade
                     if (barPiece.fresh) {
                        barPiece.alpha = 255;
                        barPiece.scale += 2;
                        // Growth stops at half of size; fallStartNanos then records the start of the
                        // fall in nanoseconds.
                        if (barPiece.scale >= (barPiece.size / 2.0)) {
                           barPiece.scale = barPiece.size / 2.0;
                           barPiece.fresh = false;
                           barPiece.fallStartNanos = System.nanoTime();
                        }
                     } else {
                        // 255 fades to 0 in 17 frames (255 / 15), about half a second at 30 ms
                        // frames.
                        barPiece.alpha -= 15;
                        if (barPiece.alpha <= 0) {
                           barPiece.alpha = 0;
                        }

                        //moves
                        barPiece.nowNanos = System.nanoTime();
                        // nowNanos holds the raw nanoTime and fallSeconds the seconds since
                        // fallStartNanos. y = posY + velocityY*t + 200*t²/2, with 200 px/s² as
                        // gravity. Example: velocityY 0 and t 0.5 s gives posY + 25.
                        barPiece.fallSeconds = (barPiece.nowNanos - barPiece.fallStartNanos)
                                / 1000.0 / 1000.0 / 1000.0; //second;
                        int y = (int) (barPiece.posY + barPiece.velocityY
                                       * barPiece.fallSeconds + barPiece.fallSeconds
                                                           * barPiece.fallSeconds
                                                           * 200.0 / 2.0);
                        barPiece.offsetYPx = y;

                        // Back to mode 1 with scale 1 and fresh true, so the slot can be reused.
                        if (barPiece.alpha == 0) {
                           barPiece.mode = 1;
                           barPiece.scale = 1;
                           barPiece.fresh = true;
                        }

                     }
                     break;
               }
            }

            //cutter animation
            for (int i = 0; i < 5; i++) {
               // Same pattern as the debris: grow to length by 3 per frame, then fall and fade.
               // fallStartNanos/nowNanos hold nanoTime stamps and fallSeconds the elapsed seconds.
               PolygonSprite cutter = game.sprites[i];
               switch (cutter.type) {
                  case 1 :
                     break;
                  case 2 :
                     // grow, then fall and fade
                     if (cutter.growing) {
                        cutter.alpha = 255;
                        cutter.scale += 3;
                        if (cutter.scale >= cutter.length) {
                           cutter.scale = cutter.length;
                           cutter.growing = false;
                           cutter.fallStartNanos = System.nanoTime();
                        }
                     } else {
                        // 255 at 13 per step clamps to 0 on the 20th frame.
                        cutter.alpha -= 13;
                        if (cutter.alpha <= 0) {
                           cutter.alpha = 0;
                        }

                        //moves
                        cutter.nowNanos = System.nanoTime();
                        cutter.fallSeconds = ((cutter.nowNanos - cutter.fallStartNanos) / 1000.0 / 1000.0 / 1000.0); //s;
                        // drawOffset = posY + velocityY*t + 100*t², read by PolygonSprite.draw on
                        // its falling branch.
                        int y = (int) (cutter.posY
                                       + cutter.velocityY * cutter.fallSeconds
                                       + cutter.fallSeconds * cutter.fallSeconds * 200.0
                                               / 2.0);
                        cutter.drawOffset = y;

                        // rotation is reset too, because PolygonSprite.draw keeps changing it
                        // while the cutter falls.
                        if (cutter.alpha == 0) {
                           cutter.type = 1;
                           cutter.scale = 1;
                           cutter.growing = true;
                           cutter.rotation = 0;
                        }

                     }
                     break;
               }
            }

            //prop animation
            for (int i = 0; i < game.propCount; i++) {

               Sushi prop = game.props[i];
               // frameCount advances once per prop, so with n props it moves n per frame. The
               // sprite index cycles 0, 1, 2 on every fifth count.
               if (frameCount++ % 5 == 0) {
                  if (prop.glowFrame < 2) {
                     prop.glowFrame++;
                  } else {
                     prop.glowFrame = 0;
                  }
               }

               switch (prop.state) {
                  case 0 :
                     break;
                  case 1 :
                     // start;
                     if (prop.active) {
                        // floatDistance climbs by 3 until it reaches maxFloatDistance; fallStartNanos then stores the
                        // fall's start time in nanoseconds.
                        prop.floatDistance += 3;
                        if (prop.floatDistance >= prop.maxFloatDistance) {
                           prop.floatDistance = prop.maxFloatDistance;
                           prop.active = false;
                           prop.fallStartNanos = System.nanoTime();
                        }
                     } else {
                        prop.nowNanos = System.nanoTime();
                        prop.fallSeconds = (float) ((prop.nowNanos - prop.fallStartNanos) / 1000.0 / 1000.0 / 1000.0);
                        // dropY = fallStartY + fallStartSpeed*t + 100*t², where fallSeconds holds the seconds
                        // since fallStartNanos was set.
                        int y = (int) (prop.fallStartY
                                       + prop.fallStartSpeed * prop.fallSeconds + prop.fallSeconds
                                                                     * prop.fallSeconds
                                                                     * 200.0F
                               / 2.0F);
                        prop.dropY = y;
                        // The fall ends when drawY passes screenHeight; floatDistance 1 and active true
                        // prepare the next start.
                        if (prop.drawY > game.viewHeight) {
                           prop.state = 0;
                           prop.floatDistance = 1;
                           prop.active = true;
                        }
                     }
                     break;
                  case 2 :
                     // bouncing;
                     if (prop.flightSlope < 0
                         && prop.drawX > prop.targetX) {
                        prop.drawX -= prop.angle;
                        prop.drawY = (float) ((prop.drawX - prop.targetX)
                                * prop.flightSlope
                                + game.propBarY);
                     } else if (prop.flightSlope > 0
                                && prop.drawX < prop.targetX) {
                        prop.drawX += prop.angle;
                        prop.drawY = (float) ((prop.drawX - prop.targetX)
                                * prop.flightSlope
                                + game.propBarY);
                     } else {
                        //influence
                        switch (prop.type) {
                           case 1 :
                              game.dropIron();
                              game.ironActive = true;
                              prop.ironTimer.start();
                              break;
                        }
                        prop.drawX = (float) prop.targetX;
                        prop.drawY = game.propBarY;
                        prop.state = 3;
                     }
                     break;
                  case 3 :
                     // end
                     break;
               }
            }

         }

         // canvas end;
         long nowMs = System.currentTimeMillis();
         // Both stamps are in milliseconds. Example: 12 ms of work sleeps 18 ms; a frame of 30 ms
         // or more gets no sleep.
         long elapsedMs = nowMs - start;
         if (elapsedMs < frameDelay) {
            try {
               Thread.sleep(frameDelay - elapsedMs);
            } catch (Exception e) {
               // An interrupted sleep is only printed; the loop goes on until running is false.
               e.printStackTrace();
            }
         }
      }
   }
}
