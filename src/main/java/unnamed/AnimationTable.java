package unnamed;

/**
 * Per-frame camera tracking, sprite projection and draw ordering for the match view.
 */
public final class AnimationTable implements AssetHost {
    private static int canvasWidth;
    public static int animTick;
    public static boolean levelDone;
    public static int cameraX;
    public static int cameraY;
    private static byte[] byteTable;
    public static boolean enabled;
    public static int screenWidth;
    public static int screenHeight;
    private static int[] lookupTable;
    private static int markerMarginX;
    private static int markerMarginY;
    private static int[][] replayMarker;
    private static int frameTimer;
    private static int frameCounter;
    private static int animFrame;
    private static int[][] cornerPoints;
    private static int cornerMarginX;
    private static int cornerMarginY;
    private static int[] frameTable;
    private static int kickPower;
    private static int leftLimit;
    private static int rightLimit;
    private static int maxDist;
    private static int dist;
    private static boolean dragMode;
    private static int anchorX;
    private static int anchorY;
    private static int stepX;
    private static int stepY;
    private static int elapsed;
    private static int duration;
    private static int lastMode;
    private static int speedLimit;
    public static int cameraMode;
    private static int[] markerPositionsB;
    private static int cameraPivotX;
    private static int cameraAngle;
    private static boolean clampView;
    private static boolean flipped;
    private static boolean snapY;
    public static boolean skipMove;
    private static int prevCamX;
    private static int prevCamY;
    private static int cameraHoldTimer;
    private static int divisor;
    private static int[] cameraPath;
    public static int[] screenPos;
    private static int lookDir;
    private static SpriteSheet spriteSheet;
    private static ImageStore imageStore;
    public static int playerMarginX;
    public static int playerMarginY;
    public static int bannerState;
    private static int bannerPendingFrame;
    private static int bannerFrame;
    private static int bannerSpeed;
    private static int bannerX;
    private static int bannerAlpha;
    private static int bannerAlphaDir;
    public static int bannerAlphaStep;
    private static int bannerMode;
    private static int[] bannerFlags;
    private static int bannerHoldTimer;
    private static int messageId;
    private static boolean messageActive;
    private static int pendingMessage;
    private static int messageArg;
    private static int messageTimer;
    private static int messageType;
    public static int blinkIndex;
    private static int blinkCounter;
    private static int[] blinkPeriods;
    // Screen position {x, y} of every drawable slot
    private static int[][] spritePos;
    private static int[][] eventBuffer;
    private static int drawCount;
    private static byte[] priorityCounters;
    private static int sortCount;
    private static int[] spriteDepth;
    private static int offscreenMarker;
    private static int tickCycle;
    private static int stepSkipped;
    public static int stepDelay;
    private static int[] stepTable;
    private static int stepIndex;
    private static int stepLimit;
    private static int animTimer;
    private static int pointerX;
    private static int pointerY;
    public static boolean finished;

    public static void updateCamera() {
        if (Config.screenState == 7) {
            return;
        }

        // These per-frame flags are reset here, and each phase below may override them.
        MatchUtil.ball[9] = 0;
        // The hold timer counts down every frame and is not floored, so it stays negative until
        // reset.
        cameraHoldTimer--;
        flipped = false;
        snapY = false;
        speedLimit = 7;
        dragMode = false;

        // Choose the camera mode from the current game phase
        switch (GameState.phase) {
            case 1:
                switch (GameState.subPhase) {
                    case 1:
                    case 55:
                        cameraMode = 3;
                        cameraPivotX = MatchUtil.players[0][0][0] - 6400;
                        cameraAngle = MatchUtil.players[0][0][1];
                        break;

                    case 2:
                        if (TextRenderer.demoMode) {
                            GameState.resetTeams();
                            GameState.teams[1].actionTimer = 0;
                            GameState.teams[0].actionTimer = 0;
                            GameState.teams[1].busy = false;
                            GameState.teams[0].busy = false;
                        } else if (GameState.restartState == 0) {
                            cameraMode = 3;
                            cameraPivotX = 12311;
                            if (MatchUtil.players[0][5][0] < 12311) {
                                cameraMode = 2;
                                markerPositionsB = MatchUtil.players[0][5];
                                skipMove = false;
                            } else {
                                cameraMode = 3;
                                cameraPivotX = 12311;
                            }
                        } else {
                            cameraMode = 0;
                        }
                        break;

                    case 3:
                    case 4:
                        cameraMode = 0;
                        break;

                    case 5:
                        if (GameState.restartPlayer != null) {
                            cameraMode = 2;
                            markerPositionsB = GameState.restartPlayer;
                            skipMove = false;
                        }
                        break;

                    case 8:
                        // Entering mode 12 is done once; later frames keep the already chosen
                        // focus player and clampView setting.
                        if (cameraMode == 12) {
                            break;
                        }
                        cameraMode = 12;
                        markerPositionsB = MatchUtil.players[GameState.focusTeam][GameState.focusIndex];
                        clampView = false;
                        break;

                    case 11:
                        // The path is started only when not already in modes 5 to 9, so the
                        // running sequence is not restarted every frame.
                        if (cameraMode != 5 && cameraMode != 6 && cameraMode != 7 && cameraMode != 8 && cameraMode != 9) {
                            cameraPivotX = cameraPath[2];
                            if (GameState.getHumanSide() == 0) {
                                cameraAngle = cameraPath[1];
                            } else {
                                cameraAngle = cameraPath[0];
                            }
                            flipped = false;
                            snapY = false;
                            speedLimit = 4;
                            cameraMode = 5;
                            skipMove = true;
                            clampView = false;
                        }

                        adjustCameraAngle();
                        break;

                    case 20:
                        cameraMode = 0;
                        clampView = false;
                        break;

                    case 31:
                        if (GameState.secondPlayer != null) {
                            cameraMode = 2;
                            markerPositionsB = GameState.restartPlayer;
                            skipMove = false;
                        }
                        break;

                    case 54:
                        cameraMode = 3;
                        cameraPivotX = MatchUtil.players[1][0][0] - 6400;
                        cameraAngle = MatchUtil.players[1][0][1];
                        break;

                    default:
                        break;
                }
                break;

            case 2:
                if (GameState.playMode != 2) {
                    if (!GameState.isHalted() && !MatchUtil.isBallLoose() && !MatchUtil.isBallInAir()) {
                        if ((markerPositionsB = MatchUtil.findFocusPlayer()) != null
                                && MathUtil.distance(markerPositionsB, MatchUtil.ball) >> 8 < 512) {
                            cameraMode = 2;
                        } else {
                            cameraMode = 0;
                        }
                    } else if (GameState.isHalted()) {
                        cameraMode = 0;
                        clampView = true;
                    } else {
                        cameraMode = 1;
                        clampView = true;
                    }
                } else if (GameState.isHalted() || MatchUtil.isBallLoose() || MatchUtil.isBallInAir()) {
                    cameraMode = 0;
                    clampView = true;
                } else if ((markerPositionsB = MatchUtil.findFocusPlayer()) == null) {
                    cameraMode = 0;
                }
                break;

            case 5:
                if (GameState.activePlayer != null && GameState.activePlayer[28] == 11) {
                    cameraMode = 2;
                    markerPositionsB = GameState.activePlayer;
                } else if (MatchUtil.getControlType(GameState.controlSide) == 2
                        && !GameState.teams[GameState.controlSide].autoControlled) {
                    cameraMode = 2;
                    if ((markerPositionsB = MatchUtil.findPassTarget(GameState.activePlayer)) == null) {
                        cameraMode = 0;
                    }
                } else {
                    cameraMode = 0;
                }
                break;

            case 6:
            case 9:
                if (MatchUtil.getControlType(GameState.controlSide) == 2) {
                    // Aim and target views wait until cameraHoldTimer, set to 24 in subphase 25,
                    // has run out.
                    if (GameState.subPhase == 27 && cameraHoldTimer <= 0) {
                        if (GameState.teams[GameState.controlSide].aimState != 0) {
                            cameraMode = 13;
                        } else if (GameState.targetPoint != null) {
                            cameraMode = 10;
                        }
                    } else if (GameState.subPhase == 25) {
                        cameraMode = 0;
                        skipMove = true;
                        cameraHoldTimer = 24;
                    } else if (GameState.subPhase == 28 || GameState.subPhase == 18 || GameState.subPhase == 19) {
                        cameraMode = 2;
                        markerPositionsB = GameState.activePlayer;
                    } else if (GameState.subPhase == 26 || GameState.subPhase == 17) {
                        if (GameState.teams[GameState.controlSide].aimState != 0) {
                            cameraMode = 13;
                        } else {
                            cameraMode = 2;
                            if ((markerPositionsB = MatchUtil.findPassTarget(GameState.activePlayer)) == null) {
                                cameraMode = 0;
                            }
                        }
                    } else {
                        cameraMode = 0;
                    }
                }
                break;

            case 7:
            case 16:
                if (cameraMode != 11) {
                    cameraMode = 11;
                }
                break;

            case 8:
                if (animTick == 1) {
                    cameraMode = 3;
                    skipMove = true;
                    cameraPivotX = 12311;
                    cameraAngle = 16007;
                } else if (animTick > 22) {
                    if (GameState.activePlayer == null || (GameState.subPhase != 12 && GameState.subPhase != 13)) {
                        cameraMode = 0;
                    } else if (GameState.activePlayer[28] == 12) {
                        if (GameState.targetPoint != null) {
                            if (GameState.teams[GameState.controlSide].aimState != 0) {
                                cameraMode = 13;
                            } else {
                                cameraMode = 10;
                            }
                        }
                    } else if (GameState.passCounter == 0 && GameState.targetPoint != null) {
                        cameraMode = 2;
                        markerPositionsB = GameState.activePlayer;
                    }
                }
                break;

            case 18:
                cameraMode = 3;
                skipMove = true;
                switch (GameState.subPhase) {
                    case 48:
                        cameraMode = 2;
                        markerPositionsB = GameState.secondPlayer;
                        break;

                    case 49:
                        break;

                    case 53:
                        cameraMode = 0;
                        break;

                    default:
                        cameraPivotX = 0;
                        cameraAngle = 16007;
                        clampView = false;
                }
                break;

            case 19: {
                int side = GameState.getHumanSide();
                cameraMode = 3;
                cameraPivotX = MatchUtil.players[side][0][0] - 1792;
                cameraAngle = 16007;
                clampView = false;
                MatchUtil.ball[6] &= 0xFFFFFFDF;
                break;
            }

            default:
                cameraMode = 0;
        }

        // Work out the point the camera should aim at for the chosen mode
        switch (cameraMode) {
            case 0:
                // The ball is followed only while its y lies strictly between -768 and 32783;
                // outside that range the previous aim is kept.
                if (MatchUtil.ball[1] > -768 && MatchUtil.ball[1] < 32783) {
                    cameraPivotX = MatchUtil.ball[0];
                    // The ball's height, ball[2], scaled by -3780 >> 16, is added to the y aim so
                    // the camera tracks the raised ball rather than its shadow; a height of 1000
                    // gives -58.
                    cameraAngle = MatchUtil.ball[1] + (MatchUtil.ball[2] * -3780 >> 16);
                }
                break;

            case 1:
                if (MatchUtil.hasBallOwner() && MatchUtil.ballOwner != null
                        && GameState.teams[GameState.controlSide].selectedPlayer != null
                        && MatchUtil.ballOwner == GameState.teams[GameState.controlSide].selectedPlayer) {
                    cameraPivotX = GameState.teams[GameState.controlSide].selectedPlayer[0];
                    cameraAngle = GameState.teams[GameState.controlSide].selectedPlayer[1] + (MatchUtil.ball[2] * -3780 >> 16);
                    break;
                }

                if (MatchUtil.ballOwner != null && MatchUtil.hasBallOwner()) {
                    cameraPivotX = MatchUtil.ballOwner[0];
                    cameraAngle = MatchUtil.ballOwner[1] + (MatchUtil.ball[2] * -3780 >> 16);
                } else if (MatchUtil.ball[1] > -768 && MatchUtil.ball[1] < 32783) {
                    cameraPivotX = MatchUtil.ball[0];
                    cameraAngle = MatchUtil.ball[1] + (MatchUtil.ball[2] * -3780 >> 16);
                }
                break;

            case 2:
                cameraPivotX = markerPositionsB[0];
                cameraAngle = markerPositionsB[1];
                flipped = false;
                snapY = false;
                break;

            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // skipMove is set when the sequence starts, so on that frame the path targets are
                // not reloaded and the camera snaps to the subphase 11 start point instead.
                if (skipMove) {
                    break;
                }

                switch (cameraMode) {
                    case 6:
                        cameraPivotX = cameraPath[5];
                        if (GameState.getHumanSide() == 0) {
                            cameraAngle = cameraPath[4];
                        } else {
                            cameraAngle = cameraPath[3];
                        }
                        adjustCameraAngle();
                        speedLimit = 4;
                        break;

                    case 7:
                        cameraPivotX = cameraPath[8];
                        if (GameState.getHumanSide() == 0) {
                            cameraAngle = cameraPath[7];
                        } else {
                            cameraAngle = cameraPath[6];
                        }
                        adjustCameraAngle();
                        speedLimit = 4;
                        break;

                    case 8:
                        cameraPivotX = -176;
                        flipped = true;
                        cameraAngle = cameraPath[10];
                        speedLimit = 5;
                        break;

                    default:
                        break;
                }

                dragMode = true;
                if (isAtTarget()) {
                    if (cameraMode == 9) {
                        levelDone = true;
                        break;
                    }

                    // Modes 5 to 8 advance to the next mode when the camera reaches its target,
                    // and reaching the target in mode 9 ends the sequence by setting levelDone.
                    cameraMode++;
                }
                break;

            case 10:
                cameraPivotX = GameState.targetPoint[0];
                cameraAngle = GameState.targetPoint[1];
                break;

            case 12:
                cameraPivotX = markerPositionsB[0] - 768;
                cameraAngle = markerPositionsB[1];
                flipped = false;
                snapY = false;
                break;

            case 13:
                cameraPivotX = GameState.teams[GameState.controlSide].aimX;
                cameraAngle = GameState.teams[GameState.controlSide].aimY;
                break;

            default:
                break;
        }

        // Clamping keeps the aim point inside the pitch before projecting, so the view stops at
        // the touchlines instead of following the ball past them.
        if (clampView) {
            if (cameraPivotX < 1536) {
                cameraPivotX = 1536;
            }

            if (cameraPivotX > 21806) {
                cameraPivotX = 21806;
            }

            if (cameraAngle < 0) {
                cameraAngle = 0;
            }

            if (cameraAngle > 32015) {
                cameraAngle = 32015;
            }
        }

        // The aim point is projected at height 0; screenPos then holds its screen position for the
        // lead shift and centring below.
        projectToScreen(cameraPivotX, cameraAngle, 0);

        // Lead the camera in the direction the ball owner is facing
        if ((cameraMode == 1 || cameraMode == 2)
                && (MatchUtil.ball[6] & 0x20) != 0
                && MatchUtil.ballOwner != null
                && MatchUtil.getControlType(GameState.controlSide) == 2) {
            boolean shiftLeft = false;
            boolean shiftRight = false;
            int tempAngle = MatchUtil.ballOwner[22];

            if (tempAngle > 192 || tempAngle < 64) {
                shiftRight = true;
            } else if (tempAngle < 192 && tempAngle > 64) {
                shiftLeft = true;
            }

            // When the attack direction is 1 the offsets are subtracted instead of added, so the
            // lead still points the way the team attacks.
            if (MatchUtil.getAttackDirection(GameState.controlSide) == 1) {
                if (shiftLeft) {
                    updateStreak(0);
                    screenPos[0] -= kickPower;
                } else if (shiftRight) {
                    updateStreak(1);
                    screenPos[0] -= leftLimit;
                } else {
                    updateStreak(4);
                }
            } else if (shiftLeft) {
                updateStreak(1);
                screenPos[0] += leftLimit;
            } else if (shiftRight) {
                updateStreak(0);
                screenPos[0] += kickPower;
            } else {
                updateStreak(4);
            }

        } else if ((MatchUtil.ball[6] & 0x20) != 0 && MatchUtil.getControlType(GameState.controlSide) == 0
                && MatchUtil.ballOwner != null) {
            int tempAngle2;
            if ((tempAngle2 = MatchUtil.ballOwner[22]) > 192 || tempAngle2 < 64) {
                updateStreak(2);
                screenPos[0] += rightLimit;
            } else if (tempAngle2 < 192 && tempAngle2 > 64) {
                updateStreak(3);
                screenPos[0] -= rightLimit;
            } else {
                updateStreak(5);
            }

        } else {
            updateStreak(6);
        }

        // The camera origin is the target projection minus half the view, which centres the target
        // on screen.
        cameraX = screenPos[0] - (screenWidth >> 1);
        if (!flipped) {
            cameraY = screenPos[1] - (canvasWidth >> 1);
        } else {
            cameraY = cameraPivotX - (canvasWidth >> 1);
        }

        if (!skipMove) {
            int panX = cameraX - prevCamX;
            int panY = cameraY - prevCamY;

            if (!dragMode) {
                // Ease towards the target in 8.8 fixed point, capped per frame
                panX <<= 8;
                panY <<= 8;
                if ((MatchUtil.ball[6] & 4) != 0 && (MatchUtil.ball[6] & 256) == 0
                        || ((((MatchUtil.ball[6] & 16) | (MatchUtil.ball[6] & 8)) != 0 ? 1 : 0)) != 0) {
                    divisor = 4;
                } else if (GameState.phase == 9 && GameState.subPhase == 27 && GameState.previousSubPhase == 25) {
                    divisor = 20;
                } else {
                    divisor = 6;
                }

                // With speedSetting 12 the divisor is halved, so the camera closes the gap twice
                // as fast per frame.
                if (Config.speedSetting == 12) {
                    divisor /= 2;
                }

                panX /= divisor;
                panY /= divisor;
                // Inside maxDist the pan is scaled by dist/maxDist in 8.8 form; dist 64 with
                // maxDist 256 gives a factor of 64, so the pan shrinks to a quarter.
                if (dist < maxDist) {
                    panX = panX * ((dist << 8) / maxDist) >> 8;
                    panY = panY * ((dist << 8) / maxDist) >> 8;
                }

                // speedLimit is multiplied by 16 here, so the limit of 7 becomes 112 pixels per
                // frame, except in subphases 54 and 55 where it is forced to 4.
                speedLimit <<= 4;
                if (GameState.phase == 1 && (GameState.subPhase == 54 || GameState.subPhase == 55)) {
                    speedLimit = 4;
                }

                if (panX > speedLimit << 8) {
                    panX = speedLimit << 8;
                }

                if (panY > speedLimit << 8) {
                    panY = speedLimit << 8;
                }

                if (panX < -speedLimit << 8) {
                    panX = -speedLimit << 8;
                }

                if (panY < -speedLimit << 8) {
                    panY = -speedLimit << 8;
                }

                cameraX = prevCamX + (panX >> 8);
                cameraY = prevCamY + (panY >> 8);
            } else {
                // Linear move at constant speed, recomputed whenever the mode changes
                if (lastMode != cameraMode) {
                    int tValue;
                    // When the distance exceeds speedLimit, dividing by tValue / speedLimit scales
                    // the step down by an integer factor; a distance of 100 with limit 7 gives
                    // factor 14, turning a pan of 100 into steps of 7.
                    if ((tValue = MathUtil.sqrt(panX * panX + panY * panY)) > speedLimit) {
                        panX /= tValue / speedLimit;
                        panY /= tValue / speedLimit;
                    }

                    stepX = panX;
                    stepY = panY;
                    anchorX = prevCamX;
                    anchorY = prevCamY;
                    elapsed = 0;
                    // The duration counts frames of the constant step; with distance 100 and limit
                    // 7 the move lasts 14 frames.
                    duration = tValue / speedLimit;
                    lastMode = cameraMode;
                }

                cameraX = anchorX + stepX * elapsed;
                cameraY = anchorY + stepY * elapsed;
                elapsed++;
            }

            prevCamX = cameraX;
            prevCamY = cameraY;
        } else {
            skipMove = false;
            prevCamX = cameraX;
            prevCamY = cameraY;
        }

        // These bounds are applied after easing, so the view can never leave the pitch area,
        // whatever the mode.
        if (cameraX < 0) {
            cameraX = 0;
        }

        if (cameraX > 1776 - screenWidth) {
            cameraX = 1776 - screenWidth;
        }

        if (cameraY < -176) {
            cameraY = -176;
        }

        if (cameraY > 512 - canvasWidth) {
            cameraY = 512 - canvasWidth;
        }

        // In subphase 11 of phase 1 the player, ball and highlight slots are not reprojected and
        // keep their previous values.
        if (GameState.phase != 1 || GameState.subPhase != 11) {
            // Slots 46 to 49 are reset to the offscreen marker each frame and are only filled when
            // a matching highlighted player is found.
            spritePos[46][0] = offscreenMarker;
            spritePos[47][0] = offscreenMarker;
            spritePos[48][0] = offscreenMarker;
            spritePos[49][0] = offscreenMarker;

            for (int row2 = 0; row2 < 2; row2++) {
                for (int col2 = 0; col2 < 11; col2++) {
                    if (col2 > 4 && TextRenderer.demoMode) {
                        MatchUtil.players[row2][col2][52] = 2;
                        MatchUtil.players[row2][col2][28] = 0;
                    }

                    int[] player;
                    // A player with state 2 is skipped unless its action is 75, so such players
                    // keep their old slot values.
                    if ((player = MatchUtil.players[row2][col2])[52] != 2 || player[28] == 75) {
                        projectToScreen(player[0], player[1], player[2]);
                        spritePos[row2 * 11 + col2][0] = screenPos[0];
                        spritePos[row2 * 11 + col2][1] = screenPos[1];
                        projectToScreen(player[0], player[1], 0);
                        // Depth comes from the ground projection at height 0, so airborne players
                        // sort by where they stand.
                        spriteDepth[row2 * 11 + col2] = screenPos[1];
                        if (row2 == GameState.getHumanSide()) {
                            if (player == GameState.teams[GameState.getHumanSide()].selectedPlayer
                                    || (GameState.phase == 17 || GameState.phase == 10) && col2 == 0
                                    || player == GameState.activePlayer && GameState.phase == 9) {
                                projectToScreen(player[0], player[1], player[2]);
                                spritePos[46][0] = screenPos[0];
                                spritePos[46][1] = screenPos[1];
                                spriteDepth[46] = screenPos[1];
                            } else if (GameState.teams[GameState.getHumanSide()].selectedPlayer != null) {
                                if (player[9] == GameState.teams[GameState.getHumanSide()].selectedPlayer[32]) {
                                    projectToScreen(player[0], player[1], player[2]);
                                    spritePos[47][0] = screenPos[0];
                                    spritePos[47][1] = screenPos[1];
                                    spriteDepth[47] = screenPos[1];
                                } else if (player[9] == GameState.teams[GameState.getHumanSide()].selectedPlayer[33]) {
                                    projectToScreen(player[0], player[1], player[2]);
                                    spritePos[48][0] = screenPos[0];
                                    spritePos[48][1] = screenPos[1];
                                    spriteDepth[48] = screenPos[1];
                                }
                            }

                            if (TextRenderer.menuState == 3
                                    && GameState.teams[GameState.getHumanSide()].selectedPlayer != null
                                    && col2 == TextRenderer.highlightIndex
                                    && TextRenderer.highlightIndex != GameState.teams[GameState.getHumanSide()].selectedPlayer[32]
                                    && TextRenderer.highlightIndex != GameState.teams[GameState.getHumanSide()].selectedPlayer[33]) {
                                projectToScreen(player[0], player[1], player[2]);
                                spritePos[49][0] = screenPos[0];
                                spritePos[49][1] = screenPos[1];
                                spriteDepth[49] = screenPos[1];
                                if (col2 == GameState.teams[GameState.getHumanSide()].selectedPlayer[33]) {
                                    lookDir = 2;
                                } else if (col2 == GameState.teams[GameState.getHumanSide()].selectedPlayer[32]) {
                                    lookDir = 3;
                                } else if (col2 == GameState.teams[GameState.getHumanSide()].selectedPlayer[9]) {
                                    lookDir = 0;
                                } else {
                                    lookDir = 5;
                                }
                            }
                        }
                    }
                }
            }

            projectToScreen(MatchUtil.ball[0], MatchUtil.ball[1], 0);
            spritePos[44][0] = screenPos[0];
            spritePos[44][1] = screenPos[1];
            spriteDepth[44] = screenPos[1];
            int tempValue;
            // A ball projected more than 36 pixels above the ground is sorted behind everything by
            // adding screenHeight to its depth.
            if (-(tempValue = MatchUtil.ball[2] * -3780 >> 16) > 36) {
                spriteDepth[44] += screenHeight;
            }

            projectToScreen(MatchUtil.ball[0], MatchUtil.ball[1], MatchUtil.ball[2]);
            spritePos[45][0] = screenPos[0];
            spritePos[45][1] = screenPos[1];
            projectToScreen(MatchUtil.ball[0], MatchUtil.ball[1], 0);
            spriteDepth[45] = screenPos[1];
        }

        for (int i = 0; i < 4; i++) {
            projectToScreen(cornerPoints[i][0], cornerPoints[i][1], 0);
            spritePos[i + 50][0] = screenPos[0];
            spritePos[i + 50][1] = screenPos[1];
            spriteDepth[i + 50] = screenPos[1];
        }

        if (MatchUtil.markedPlayer != null && MatchUtil.markedPlayer[28] != 0) {
            projectToScreen(MatchUtil.markedPlayer[0], MatchUtil.markedPlayer[1], MatchUtil.markedPlayer[2]);
            spritePos[54][0] = screenPos[0];
            spritePos[54][1] = screenPos[1];
            spriteDepth[54] = screenPos[1];
        }

        for (int marker = 0; marker < 4; marker++) {
            spritePos[marker + 55][0] = replayMarker[marker][0];
            spritePos[marker + 55][1] = replayMarker[marker][1];
            spriteDepth[marker + 55] = replayMarker[marker][1];
        }

        if (GameState.playMode != 2) {
            projectToScreen(pointerX, pointerY, 0);
            spritePos[75][0] = screenPos[0];
            spritePos[75][1] = screenPos[1];
            spriteDepth[75] = screenPos[1];
        }

        // Convert world-projected positions into view-relative ones
        for (int i = 0; i < 128; i++) {
            if (spritePos[i][0] != offscreenMarker) {
                spritePos[i][0] -= cameraX;
                spritePos[i][1] -= cameraY;
                spriteDepth[i] -= cameraY;
            }
        }

        drawCount = 0;

        // Collect the slots that are visible this frame
        for (int i = 0; i < 128; i++) {
            // Each slot range has its own visibility margin; ball slots 44 and 45 are always
            // drawn, and slot 75 is drawn only in phase 1 subphase 5.
            if ((i < 22 || i == 54) && spritePos[i][0] > -playerMarginX && spritePos[i][0] < screenWidth + playerMarginX
                    && spritePos[i][1] > -playerMarginY && spritePos[i][1] < canvasWidth + playerMarginY
                    || i >= 50 && i < 54 && spritePos[i][0] > -cornerMarginX << 1
                    && spritePos[i][0] < screenWidth + cornerMarginX << 1 && spritePos[i][1] > -cornerMarginY << 1
                    && spritePos[i][1] < canvasWidth + cornerMarginY << 1
                    || i >= 55 && i < 59 && spritePos[i][0] > -markerMarginX && spritePos[i][0] < screenWidth + markerMarginX
                    && spritePos[i][1] > -markerMarginY && spritePos[i][1] < canvasWidth + markerMarginY
                    || i >= 59 && i < 75 && spritePos[i][0] > 0 && spritePos[i][0] < screenWidth && spritePos[i][1] > 0
                    && spritePos[i][1] < canvasWidth
                    || i >= 76 && i < 128 && spritePos[i][0] > 0 && spritePos[i][0] < screenWidth && spritePos[i][1] > 0
                    && spritePos[i][1] < canvasWidth
                    || i == 75 && GameState.phase == 1 && GameState.subPhase == 5
                    || i >= 44 && i < 46
                    || i >= 46 && i < 50 && spritePos[i][0] != offscreenMarker) {
                if (i < 22) {
                    eventBuffer[drawCount][0] = 0;
                    eventBuffer[drawCount][1] = i / 11;
                    // Slots 0 to 21 map to team i / 11 and player i % 11.
                    eventBuffer[drawCount][2] = (i - i / 11 * 11) % 11;
                    advanceFrame(MatchUtil.players[eventBuffer[drawCount][1]][eventBuffer[drawCount][2]]);
                } else if (i == 44) {
                    eventBuffer[drawCount][0] = 2;
                } else if (i == 45) {
                    eventBuffer[drawCount][0] = 3;
                } else if (i == 46) {
                    eventBuffer[drawCount][0] = 4;
                } else if (i == 47) {
                    eventBuffer[drawCount][0] = 5;
                } else if (i == 48) {
                    eventBuffer[drawCount][0] = 6;
                } else if (i == 49) {
                    eventBuffer[drawCount][0] = 7;
                } else if (i < 54) {
                    eventBuffer[drawCount][0] = i - 50 + 8;
                } else if (i == 54) {
                    if (MatchUtil.markedPlayer != null && MatchUtil.markedPlayer[28] != 0) {
                        eventBuffer[drawCount][0] = 13;
                        eventBuffer[drawCount][1] = MatchUtil.markedPlayer[12];
                        eventBuffer[drawCount][2] = MatchUtil.markedPlayer[9];
                    }
                } else if (i < 59) {
                    eventBuffer[drawCount][0] = i - 55 + 14;
                } else if (i < 75) {
                    eventBuffer[drawCount][0] = 18;
                    eventBuffer[drawCount][1] = i - 59;
                } else if (i == 75) {
                    eventBuffer[drawCount][0] = 19;
                } else if (i >= 76 && i < 128) {
                    eventBuffer[drawCount][0] = 20;
                    eventBuffer[drawCount][1] = i - 76;
                }

                eventBuffer[drawCount][3] = i;
                drawCount++;
            }
        }

        // Clear every bucket to -1 before filling; the probe loop below treats any value of 0 or
        // above as taken.
        for (int slot = 0; slot < sortCount; slot++) {
            priorityCounters[slot] = -1;
        }

        // Bucket the visible entries by screen depth, probing for a free slot
        for (byte entry = 0; entry < drawCount; entry++) {
            int depth;
            // Depths are capped at screenHeight so the overlay types 4 to 7 are the only entries
            // that can sit past it.
            if ((depth = spriteDepth[eventBuffer[entry][3]]) > screenHeight) {
                depth = screenHeight;
            }

            // Entry types 4 to 7 are forced below every clamped depth, so they sort after all
            // other sprites, with type 4 last.
            if (eventBuffer[entry][0] == 4) {
                depth = screenHeight + 39;
            } else if (eventBuffer[entry][0] == 5) {
                depth = screenHeight + 38;
            } else if (eventBuffer[entry][0] == 6) {
                depth = screenHeight + 37;
            } else if (eventBuffer[entry][0] == 7) {
                depth = screenHeight + 36;
            }

            int slot;
            // Depth is halved to pick a bucket, so two sprites whose depths differ by one can land
            // in the same bucket; for example depths 100 and 101 both map to bucket 50.
            if ((slot = depth >> 1) < 0) {
                slot = 0;
            }

            // An entry whose bucket index is at or past sortCount is never placed in
            // priorityCounters, so it is not drawn in depth order this frame.
            if (slot < sortCount) {
                while (priorityCounters[slot] >= 0) {
                    if (depth < screenHeight >> 2) {
                        slot++;
                    } else {
                        slot--;
                    }
                }

                priorityCounters[slot] = entry;
            }
        }

        if (GameState.playMode != 2) {
            // The frame timer only advances on even ticks; after it runs out, 15 more countdowns
            // pass before the animation frame steps through 9 values and the timer resets to 240.
            if (--frameTimer < 0 && animTick % 2 == 0) {
                if (--frameCounter < -14) {
                    frameCounter = 0;
                    animFrame = ++animFrame % 9;
                    frameTimer = 240;
                }
            }
        }

        if (messageActive) {
            int shownMessage = -1;
            if (messageType != 9) {
                shownMessage = pendingMessage;
            }

            if (Config.screenState != 7 && shownMessage >= 0) {
                showMessage(0, messageId, 1, messageArg, pendingMessage, 1, 1, false);
                pendingMessage = -1;
            }
        }

        if (messageActive && --messageTimer == 0) {
            selectFrame(false, -1);
        }

        int blinkPhase;
        // blinkPhase is 0 or 1 during each period, and the counter restarts once two periods have
        // elapsed.
        if ((blinkPhase = ++blinkCounter / blinkPeriods[blinkIndex]) >= 2) {
            blinkCounter = 0;
        }

        if (!finished && --animTimer == 0) {
            animTimer = stepDelay;
            // On reaching stepLimit the index is pulled back to the last entry and finished is
            // set, so it never runs past the table.
            if (++stepIndex == stepLimit) {
                finished = true;
                stepIndex--;
            }

            // An entry of -1 is skipped by moving one step further and setting stepSkipped.
            if (stepTable[stepIndex] == -1) {
                stepIndex++;
                stepSkipped = 1;
            }
        }

        // Banner: slide in, fade, hold, fade, slide out
        if (bannerState != 5) {
            switch (bannerState) {
                case 0:
                    if ((bannerX -= bannerSpeed) < 24) {
                        bannerX = 24;
                        bannerState = 1;
                    }
                    break;

                case 1:
                    // While fading in, reaching 100 switches to the hold state; reaching 0 loads
                    // the pending frame and reverses direction.
                    if ((bannerAlpha += bannerAlphaStep * bannerAlphaDir) >= 100) {
                        bannerAlphaDir = -1;
                        bannerState = 2;
                    } else if (bannerAlpha <= 0) {
                        bannerFrame = bannerPendingFrame;
                        bannerAlphaDir = 1;
                    }
                    break;

                case 2:
                    if (--bannerHoldTimer < 0) {
                        if (bannerFlags[7] == 1 && bannerMode != 2 || bannerMode == 2) {
                            bannerState = 3;
                        } else if (bannerMode == 0) {
                        }
                    }
                    break;

                case 3:
                    if ((bannerAlpha += bannerAlphaStep * bannerAlphaDir) >= 100) {
                        bannerState = 4;
                    } else if (bannerAlpha <= 0) {
                        bannerFrame = 0;
                        bannerAlphaDir = 1;
                    }
                    break;

                case 4:
                    if ((bannerX += bannerSpeed) > screenWidth + 24) {
                        bannerState = 5;
                    }
                    break;

                default:
                    break;
            }
        }

        if (GameState.phase == 19) {
            int side = GameState.getHumanSide();
            if (MatchUtil.players[side][0][30] > 0) {
                MatchUtil.players[side][0][62] = 0;
                MatchUtil.players[side][0][30]--;
            }
        }

        GameState.tick();
        // tickCycle counts 0 to 12 and wraps.
        if (++tickCycle > 12) {
            tickCycle = 0;
        }

        updateFade();
    }
}
