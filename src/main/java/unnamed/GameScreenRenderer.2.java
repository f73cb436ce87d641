package unnamed;

public final class GameScreenRenderer implements AssetHost {
    private static int canvasWidth;
    public static int animTick;
    public static boolean levelDone;
    private static int tickerOffset = 0;
    private static Canvas pitchStageRef;
    public static int cameraX; public static int cameraY;
    private static Sprite centerMarker;
    private static short[] crowdChars; private static byte[] grassMask; private static byte[] crowdMask;
    public static int screenWidth; public static int screenHeight;
    private static int[] adTable05; private static int[] adTable06; private static int[] adTable07;
    private static int[] adTable08; private static int[] adTable09; private static int[] adTable10;
    private static int[] adTable11; private static int[] adTable12; private static int[] adTable13;
    private static Sprite adBoardsSprite; private static Sprite adBoardsTopSprite; private static Sprite botAdsSprite;
    private static int topBoardWidth; private static int frameCounter; private static int animFrame;
    private static Sprite groundSprite;
    private static boolean snapY;
    public static int[] screenPos;
    public static int highlightColor;
    private static Sprite powerBarSprite;
    private static int[] heightMap;
    private static Sprite pointersSprite;
    private static short[] cardValues; private static boolean[] cardFlags;
    private static int lookDir;
    private static Sprite ballShadow;
    private static int[] pointerPos;
    private static Sprite penScoresSprite;
    public static AnimatedSprite hudText;
    private static AnimatedSprite scoreDigits; private static AnimatedSprite scoreImage;
    private static AnimatedSprite hundredthsText; private static AnimatedSprite scoreText;
    private static Sprite scoreIcon; private static Sprite hudBackground;
    private static int lineHeight; private static int rowHeight;
    private static Sprite stopwatchIcon;
    private static int tableX; private static int tableY; private static int tableWidth;
    private static int leftBoardX; private static int rightBoardX; private static int scoreX;
    public static long frameTimeA;
    private static Sprite[][] playerSprites;
    public static short[][][] frameData;
    public static int messageBoxState;
    private static Image[] boxIcons;
    private static int counter; private static int posX; private static int posY; private static int alpha;
    private static AnimatedSprite boxText;
    private static int loadState; private static int textY;
    private static int[] boxValues;
    public static AnimatedSprite emptyText;
    private static Sprite managerSprite;
    public static int pointerKind;
    private static int tickAccum;
    private static int[] cameraSteps;
    private static int[][] positions; private static int[][] eventSlots;
    public static int fadeState;
    protected static int[] arcOffsets;
    protected static int[] arcOffsetsLeft;
    private static Sprite podiumSprite;
    private static int[] flashColors; private static int flashIndex;
    private static Sprite ballHeightSprite; private static Sprite spriteD; private static Sprite spriteC;

    public static void render(Canvas canvas) {
        Canvas g = canvas;
        int i, j, k, l, a1, b1, a5, b5, c5, x1, y1, x2, y2, e, f, h;
        // The clip is reset to the full 240x320 area so that clipping left over from the previous
        // frame does not cut into the pitch.
        canvas.setClip(0, 0, 240, 320);

        //pitch view
        if (!GameState.isCloseUp()) {
            drawPitch(g);
            g.setClip(0, 0, 240, canvasWidth);
            g.setClip(0, 0, 240, 320);

            //Draw advertising section (firstly the top line of sidings)
            g.setColor(0xBAE896);
            drawLines(g, adTable10, 0, 14);
            int color = highlightColor;

            //Next the big main sidings
            g.setColor(0xBAE896);
            drawLines(g, adTable05, 0, 14);
            drawLines(g, adTable06, 0, 8);
            drawLines(g, adTable07, 0, 8);
            drawLines(g, adTable08, 0, 8);
            drawLines(g, adTable09, 0, 8);

            g.setColor(0xBAE896);
            //Next, the ads along the wall
            for (i = 0; i < 10; i++) {
                if (i == 2) {
                    g.setColor(0xBAE896);
                }
                //determine top-left co-ordinates of this ad and its width/height.
                x1 = adTable12[i * 2] - (adTable11[i * 2] >> 1); //left
                y1 = adTable12[i * 2 + 1] - (adTable11[i * 2 + 1] >> 1); //top
                a1 = adTable11[i * 2]; //width
                b1 = adTable11[i * 2 + 1]; //height
                x2 = adTable13[i * 2];
                y2 = adTable13[i * 2 + 1];

                //disregard ads which aren't on-screen
                if ((x1 + a1 < cameraX) || (x1 > cameraX + screenWidth)
                        || (y1 + a1 < cameraY) || (y1 > cameraY + canvasWidth)) {
                    continue;
                }

                if (i < 7) {
                    Sprite.drawAdPanel(g, x1 - cameraX, y1 - cameraY, a1, b1, x2, y2);
                } else {
                    Sprite.drawAdPanelAlt(g, x1 - cameraX, y1 - cameraY, a1, b1, x2, y2);
                }
            }

            //Render the top advertising wall
            if (GameState.gameMode != 2 && (j = -132 - cameraY) + 12 >= 0 && j <= screenHeight) {
                g.setClip(0, 0, 240, 320);

                // The three top boards per side are spaced 144 px apart and cycle through frames 1
                // to 3. The centre board at 840 always uses frame 0.
                for (i = 0; i < 3; i++) {
                    k = 376 + i * 144 - cameraX; //left side of coliseum
                    l = 1016 + i * 144 - cameraX; //right side of coliseum
                    if (k + topBoardWidth >= 0 && k <= screenWidth) {
                        adBoardsTopSprite.drawFrame(g, k, j, (1 + i) % 9, 0, 20, 0);
                    }
                    if (l + topBoardWidth >= 0 && l <= screenWidth) {
                        adBoardsTopSprite.drawFrame(g, l, j, (1 + i) % 9, 0, 20, 0);
                    }
                }

                if (840 - cameraX + topBoardWidth >= 0 && 840 - cameraX <= screenWidth) {
                    adBoardsTopSprite.drawFrame(g, 840 - cameraX, j, 0, 0, 20, 0);
                }
            }

            // Entities are drawn in two passes so that the stands and boards drawn between the
            // passes overlap the first group and are covered by the second.
            drawEntities(g, true);

            if ((0 - cameraX + 32) >= 0 && (0 - cameraX <= screenWidth) && (0
                    - cameraY + 48 >= 0) && (0 - cameraY <= screenHeight)) {
                // The frame index is the tick count divided by the step length for pointerKind,
                // plus 2 per pointerKind, so each kind owns its own pair of frames.
                i = tickAccum / cameraSteps[pointerKind];
                managerSprite.drawFrame(g, 0 - cameraX, 0 - cameraY,
                        AssetHost.managerFrames[(i) + (pointerKind << 1)], 0, 20, 0);
            }

            //Start and end markers
            if (GameState.matchState == 19) {
                int arrowX;
                i = GameState.activeTeam();

                g.setClip(0, 0, 240, 320);

                // updateCamera is called only for its side effect: it writes the projected screen
                // point into screenPos, which is read on the next lines. Each call overwrites that
                // result, so read screenPos before calling it again.
                updateCamera(2077, 16007, 0);
                int startPX = screenPos[0] - cameraX;
                arrowX = screenPos[1] - cameraY;
                startPX -= (spriteC.frameWidth(0) >> 1);
                spriteC.drawFrame(g, startPX, arrowX, 0, 0, 20, 0);

                updateCamera(4877, 16007, 0);
                int endPX = screenPos[0] - cameraX;
                int arrowY = screenPos[1] - cameraY;
                endPX -= (spriteD.frameWidth(0) >> 1);
                spriteD.drawFrame(g, endPX, arrowY, 0, 0, 20, 0);

                // The banner row sits one and a half badge heights above the bottom edge.
                j = TextRenderer.teamBadges[i].getHeight() + (TextRenderer.teamBadges[i].getHeight() >> 1);

                if (GameState.ballRaised) {
                    //Team name and badges
                    TextRenderer.drawText(g, (screenWidth >> 1), (screenHeight - j), 0,
                            TextRenderer.teamNames[i], 0, TextRenderer.teamNames[i].length(), 5, 0, 17);

                    Sprite.drawImage(g, TextRenderer.teamBadges[i],
                            (screenWidth >> 3), screenHeight - j);
                    Sprite.drawImage(g, TextRenderer.teamBadges[i],
                            (screenWidth - (screenWidth >> 3) - TextRenderer.teamBadges[i].getWidth()), screenHeight - j);
                }
            }

            //Box seat section
            if (GameState.gameMode != 2 && cameraY < 0) {
                // During states 13, 16 and 7, the crowd offset and animation frame are frozen at
                // 0, so the stands stay still.
                if (GameState.matchState == 13 || GameState.matchState == 16 || GameState.matchState == 7) {
                    f = e = 0;
                } else {
                    f = frameCounter;
                    e = animFrame;
                }

                g.setClip(0, 0, 240, 320);

                //Rear ad boards
                j = -12 - cameraY + MathUtil.max(f, -12);
                x2 = j - MathUtil.max(f, -12);
                if (x2 + 12 >= 0 && x2 <= screenHeight) {
                    g.setClip(0, x2, 240, 12);
                    for (i = 0; i < 5; i++) {
                        k = 366 + i * 96 - cameraX; //left side
                        l = 930 + i * 96 - cameraX; //right side
                        // A negative offset means the boards are raised, so a second row is drawn
                        // 12 px lower to fill the gap below them.
                        if (f < 0) {
                            if (k + adBoardsTopSprite.frameWidth(0) >= 0 && k <= screenWidth) {
                                adBoardsTopSprite.drawFrame(g, k,
                                        j + 12, (1 + i + e) % 9, 0, 20, 0);
                            }
                            if (l + adBoardsTopSprite.frameWidth(0) >= 0 && l <= screenWidth) {
                                adBoardsTopSprite.drawFrame(g, l,
                                        j + 12, (1 + i + e) % 9, 0, 20, 0);
                            }
                        }

                        if (k + adBoardsTopSprite.frameWidth(0) >= 0 && k <= screenWidth) {
                            adBoardsTopSprite.drawFrame(g, k,
                                    j, (i + e) % 9, 0, 20, 0);
                        }
                        if (l + adBoardsTopSprite.frameWidth(0) >= 0 && l <= screenWidth) {
                            adBoardsTopSprite.drawFrame(g, l,
                                    j, (i + e) % 9, 0, 20, 0);
                        }
                    }
                }
            }

            //Front of the box seats
            if (GameState.gameMode != 2 && (cameraX <= 327 || cameraX + screenWidth >= 1449)) {
                if (GameState.matchState == 13 || GameState.matchState == 16 || GameState.matchState == 7) {
                    f = e = 0;
                } else {
                    f = frameCounter;
                    e = animFrame;
                }

                int k2 = 301; //top left of coliseum
                int l2 = 1449; //top right of coliseum
                g.setClip(0, 0, 240, 320);
                // Box rows start at y = 17 and repeat every 45 px up to 497, which is 12 rows.
                // Each row steps 25 px outward on both sides to follow the coliseum curve.
                for (i = 0, y2 = 17; y2 < 512; y2 += 45, k2 -= 25, l2 += 25, i = (i + 1) % 9) { //y2 = row
                    if (f < 0) {
                        if (y2 - cameraY + f + 14 + adBoardsSprite.frameHeight(0) >= 0
                                && (y2 - cameraY + f + 14) <= screenHeight) {

                            if (k2 - cameraX + 26 >= 0 && k2 - cameraX <= screenWidth) {
                                //Left side box
                                adBoardsSprite.drawFrame(g, k2 - cameraX,
                                        (y2 - cameraY + f + 14), (9 - i + e) % 5, 0, 20, 0);
                            }

                            if (l2 - cameraX + 26 >= 0 && l2 - cameraX <= screenWidth) {
                                //Right side box
                                adBoardsSprite.drawFrame(g, l2 - cameraX,
                                        (y2 - cameraY + f + 14), (i + 1 + e) % 5 + 5, 0, 20, 0);
                            }
                        }
                    }

                    if (y2 - cameraY + f + adBoardsSprite.frameHeight(0) >= 0
                            && (y2 - cameraY + f) <= screenHeight) {
                        if (k2 - cameraX + 26 >= 0 && k2 - cameraX <= screenWidth) {
                            // left side
                            adBoardsSprite.drawFrame(g, (k2 - cameraX),
                                    y2 - cameraY + f, (9 - i - 1 + e) % 5, 0, 20, 0);
                        }

                        if (l2 - cameraX + 26 >= 0 && l2 - cameraX <= screenWidth) {
                            //right side
                            adBoardsSprite.drawFrame(g, (l2 - cameraX),
                                    y2 - cameraY + f, (i + e) % 5 + 5, 0, 20, 0);
                        }
                    }
                }
            }

            // The trajectory is also drawn in two passes, one on each side of the bottom banners,
            // to get the same layering.
            drawTrajectory(g, true);

            //Draw the bottom advertising banners
            drawEntities(g, false);
            drawBallMarkers(g);
            if (GameState.gameMode != 2 && (y2 = 470 - cameraY) + botAdsSprite.frameHeight(0) >= 0
                    && y2 <= screenHeight) {
                g.setClip(0, 0, 240, 320);

                i = 103 - cameraX;
                j = 953 - cameraX;
                if (i + botAdsSprite.frameWidth(0) >= 0 && i <= screenWidth) {
                    botAdsSprite.drawFrame(g, i, y2, 0, 0, 20, 0);
                }
                if (j + botAdsSprite.frameWidth(0) >= 0 && j <= screenWidth) {
                    botAdsSprite.drawFrame(g, j, y2, 0, 0, 20, 0);
                }

                i = 1064 - cameraX;
                j = 1914 - cameraX;
                if (i + botAdsSprite.frameWidth(2) >= 0 && i <= screenWidth) {
                    botAdsSprite.drawFrame(g, i, y2, 2, 0, 20, 0);
                }
                if (j + botAdsSprite.frameWidth(2) >= 0 && j <= screenWidth) {
                    botAdsSprite.drawFrame(g, j, y2, 2, 0, 20, 0);
                }

                // Thirty copies of frame 1 are tiled after each end piece, starting 1 px to the
                // right of it.
                for (i = 0; i < 30; ++i) {
                    k = (104 + i * botAdsSprite.frameWidth(1) - cameraX); //left
                    l = (954 + i * botAdsSprite.frameWidth(1) - cameraX); //right
                    if (k + botAdsSprite.frameWidth(1) >= 0
                            && k <= screenWidth) {
                        botAdsSprite.drawFrame(g, k, y2, 1,
                                0, 20, 0);
                    }
                    if (l + botAdsSprite.frameWidth(1) >= 0
                            && l <= screenWidth) {
                        botAdsSprite.drawFrame(g, l, y2, 1,
                                0, 20, 0);
                    }
                }
            }

            drawTrajectory(g, false);

            if (GameState.matchState == 19) {
                int nZ;
                i = GameState.activeTeam();

                updateCamera(MatchUtil.players[i][0][0], MatchUtil.players[i][0][1], 0);
                int ballX = screenPos[0] - cameraX;
                int ballY = screenPos[1] - cameraY;

                //height frame, clamped to 0..2
                if ((nZ = (MatchUtil.players[i][0][62] / getFrameDuration(93))) > 2) {
                    nZ = 2;
                }
                if (nZ < 0) {
                    nZ = 0;
                }

                switch (nZ) {
                    case 0:
                        ballX -= 3;
                        ballY -= 20;
                        break;
                    case 1:
                        ballX -= 2;
                        ballY -= 31;
                        break;
                    case 2:
                        ballX -= 2;
                        ballY -= 38;
                        // Reaching the top frame sets ballRaised, which enables the team name and
                        // badges in the start-marker block on later frames.
                        GameState.ballRaised = true;
                        break;
                }

                ballHeightSprite.drawFrame(g, ballX, ballY, nZ, 0, 20, 0);
            }

            if (GameState.matchPeriod == 6 && (Config.screenState != 7)) {
                AnimatedSprite as = emptyText;

                // The ticker scrolls 2 px per frame leftward from the right edge. It restarts once
                // the offset passes half the screen width, which is when x reaches 0.
                if (tickerOffset > screenWidth / 2)
                    tickerOffset = 0;

                TextRenderer.drawTicker(screenWidth - (2 * tickerOffset++), 2, 1, as, 0, as.length(), 1, 0);
            }
        } else {
            drawScene(g);
        }

        // The fade is drawn twice: before the HUD so the HUD stays visible, and again at the end
        // for fades that must cover everything.
        drawFade(g, false);
        if (Config.screenState != 7 && GameState.matchState != 7 && GameState.matchState != 16
                && GameState.matchState != 19 && GameState.gameMode != 2) {
            if (GameState.gameMode == 3 || (GameState.matchPeriod == 4)) {
                g.setClip(0, 0, 240, canvasWidth);

                for (k = 0; k < 2; k++) {
                    e = (k == 0) ? 4 : 84;
                    //Draw the penalty scoreboard
                    penScoresSprite.drawFrame(g, e, 24, 0, 0, 20, 0);
                    for (i = 0; i < 5; i++) {
                        // The kicks shown per side come from f >> 1, where f = (1 - k) +
                        // penaltyCount % 10. For example, with a count of 3, side 0 gets f = 4 and
                        // shows 2 kicks, while side 1 gets f = 3 and shows 1. The home side
                        // therefore shows a kick first.
                        f = (1 - k) + (GameState.penaltyCount % 10);
                        if (((i) < ((f >> 1)))) {
                            j = 1;
                        } else {
                            j = 0;
                        }
                        // At state 15 with all 10 kicks taken, every slot is shown. The modulo
                        // would otherwise turn a count of 10 into 0 and hide them all.
                        if ((GameState.matchState == 15) && (GameState.penaltyCount == 10)) {
                            j = 1;
                        }
                        if (j != 0) {
                            if (GameState.penaltyResults[k][i]) {
                                penScoresSprite.drawFrame(g,
                                        4 + e + (i * (penScoresSprite.frameWidth(1) + 3)), 27, 1, 0, 20, 0);
                                if (GameState.penaltyHighlights[i] && k == 0) {
                                    // flashIndex is reset only once it passes 10, so it reaches 10
                                    // before wrapping. flashColors must hold at least 11 entries.
                                    if (flashIndex > 10) {
                                        flashIndex = 0;
                                    }
                                    g.setColor(flashColors[flashIndex++]);
                                    // A 12 px flashing disc is drawn behind the scored slot, with
                                    // a 6 px dark centre over it, to ring the highlighted kick.
                                    g.fillArc(
                                            4 + e + (i * (penScoresSprite.frameWidth(1) + 3)) - 1, 26, 12, 12, 0, 360);

                                    g.setColor(0x455644);
                                    g.fillArc(
                                            4 + e + (i * (penScoresSprite.frameWidth(1) + 3)) + 2, 29, 6, 6, 0, 360);
                                }
                            } else {
                                penScoresSprite.drawFrame(g,
                                        4 + e + (i * (penScoresSprite.frameWidth(1) + 3)), 27, 2, 0, 20, 0);
                            }
                        }
                    }
                }
            }
        }

        //Draw the power bar
        if (GameState.controllers[GameState.activeTeam()].shotMeter.isCharging()
                && GameState.controllers[GameState.activeTeam()].shotMeter.inputType != 4
                && GameState.controllers[GameState.activeTeam()].player != null) {
            int pBarX, pBarY;
            if (GameState.isCloseUp()) {
                pBarX = 37;
                pBarY = 199;
            } else {
                updateCamera(GameState.controllers[GameState.activeTeam()].player[0],
                        GameState.controllers[GameState.activeTeam()].player[1],
                        GameState.controllers[GameState.activeTeam()].player[2]);
                // screenPos is changed in place here to turn the player's projected point into the
                // bar's top-left corner. Later code that reads screenPos must call updateCamera
                // again first.
                screenPos[0] -= cameraX;
                screenPos[0] -= 35;
                screenPos[1] -= cameraY;
                pBarX = screenPos[0];
                pBarY = screenPos[1];
            }

            x1 = pBarX + 6;
            y1 = pBarY - 35;
            a1 = 58;
            b1 = 10;
            g.setClip(0, 0, 240, canvasWidth);

            powerBarSprite.drawFrame(g, pBarX, y1, 0, 0, 0, 0);

            //Fill each segment of the bar, rows shaded from edge to centre
            int c1, c2, c3, c4;
            for (j = 0; j < GameState.controllers[GameState.activeTeam()].shotMeter.segmentCount; ++j) {
                k = GameState.controllers[GameState.activeTeam()].shotMeter.segments[j * 3];
                l = GameState.controllers[GameState.activeTeam()].shotMeter.segments[j * 3 + 1];
                i = GameState.controllers[GameState.activeTeam()].shotMeter.segments[j * 3 + 2];

                // Segment bounds are scaled by a1*b1/1000 = 580/1000. For example, a bound of 50
                // maps to column 29, and an end bound of 50 becomes 1 + 29 = 30, so the column at
                // the end is included.
                k = (k * a1 * b1) / 1000;
                l = 1 + (l * a1 * b1) / 1000;
                // The end column is capped at 70, the row stride of heightMap, so a row never
                // spills into the next one.
                l = MathUtil.min(l, a1 + 12);
                switch (i) {
                    default: {
                        c1 = 0x315000;
                        c2 = 0x6AB100;
                        c3 = 0x84D100;
                        c4 = 0x9DFC00;
                        break;
                    }
                    case 0: {
                        c1 = 0x980000;
                        c2 = 0xDC0000;
                        c3 = 0xE20000;
                        c4 = 0xFD0000;
                        break;
                    }
                    case 2: {
                        c1 = 0x792800;
                        c2 = 0xCF6A00;
                        c3 = 0xF58F00;
                        c4 = 0xFFAD01;
                        break;
                    }
                    case 3: {
                        c1 = 0x989A00;
                        c2 = 0xDCDF03;
                        c3 = 0xE2E501;
                        c4 = 0xFDFF49;
                        break;
                    }
                }
                for (int col = k; col < l; ++col) {
                    for (int row = 0; row < b1; ++row) {
                        // -16777216 is 0xFF000000, the fully opaque alpha byte. Each colour below
                        // is ORed into it.
                        int nA = -16777216;
                        // The b1 = 10 rows are shaded symmetrically: rows 0 and 9 use c1, rows 1
                        // and 8 use c2, rows 2 and 7 use c3, and rows 3 to 6 use c4. This gives
                        // the bar a rounded look.
                        if (row == 0 || row == b1 - 1) {
                            nA |= c1;
                        } else if (row == 1 || row == b1 - 2) {
                            nA |= c2;
                        } else if (row == 2 || row == b1 - 3) {
                            nA |= c3;
                        } else {
                            nA |= c4;
                        }
                        heightMap[col + row * 70] = nA;
                    }
                }
            }

            int c6, c7, c8, c9, return2;
            // This runs over every boundary except the last, so it always has a following segment
            // to blend into.
            for (j = 0; j < GameState.controllers[GameState.activeTeam()].shotMeter.segmentCount - 1; ++j) {
                y2 = GameState.controllers[GameState.activeTeam()].shotMeter.segments[j * 3 + 1];
                y2 = (y2 * a1 * b1) / 1000;
                // The boundary is raised to at least 5, so f = y2 - 5 never goes negative when
                // indexing heightMap.
                y2 = MathUtil.max(y2, 5);
                f = y2 - 5;
                e = y2 + 5;
                for (i = 0; i < b1; ++i) {
                    //Blend in with next colour
                    c6 = heightAt(MathUtil.max(f - 1, 0), i);
                    c7 = (c6 >> 16) & 0xFF;
                    c8 = (c6 >> 8) & 0xFF;
                    c9 = c6 & 0xFF;
                    c6 = heightAt(e + 1, i);
                    a5 = (c6 >> 16) & 0xFF;
                    b5 = (c6 >> 8) & 0xFF;
                    c5 = c6 & 0xFF;
                    x2 = 0;
                    // The blend weight x2 rises by 10 percent per column. Across the 8 columns
                    // from f+1 to e-2 the weight goes 0, 10, ..., 70, blending the left colour
                    // towards the right one.
                    for (k = f + 1; k < e - 1; ++k) {
                        c6 = (-16777216)
                                | (((((100 - x2) * c7 + x2 * a5) / 100) & 0xFF) << 16) //red
                                | (((((100 - x2) * c8 + x2 * b5) / 100) & 0xFF) << 8) //green
                                | (((((100 - x2) * c9 + x2 * c5) / 100) & 0xFF)); //blue
                        heightMap[k + (i * 70)] = c6;
                        x2 += 10;
                    }
                }
            }

            Sprite.shadeRect(g, x1, (y1 + 3), 58, 4);
            Sprite.drawRgb(g, heightMap, x1, y1, 70, b1, false);

            g.setClip(0, 0, 240, canvasWidth);

            if (GameState.controllers[GameState.activeTeam()].shotMeter.showSweetSpot != 0) {
                return2 = -1;
                ShotMeter shot = GameState.controllers[GameState.activeTeam()].shotMeter;
                for (j = 0; j < shot.segmentCount; ++j) {
                    if (shot.segments[j * 3 + 2] == 2) {
                        return2 = shot.segments[j * 3] + (shot.segments[j * 3 + 1] - shot.segments[j * 3]) / 2;
                        break;
                    }
                }
                // The sweet-spot marker sits at the midpoint of the first segment of type 2,
                // scaled like the bar. For example, a segment from 40 to 60 gives 50, then
                // 50*580/1000 = 29 px.
                return2 = ((return2 * a1 * b1) / 1000);
                powerBarSprite.drawFrame(g, pBarX + return2 + 6, y1, 1, 0, 0, 0);
            }

            return2 = GameState.controllers[GameState.activeTeam()].shotMeter.power;
            // The power needle uses the same 580/1000 scaling, offset by 6 px to match the bar's
            // inner left edge at x1.
            return2 = ((return2 * a1 * b1) / 1000);
            powerBarSprite.drawFrame(g, pBarX + return2 + 6, y1, 1, 0, 0, 0);
        }

        if (!(GameState.matchState == 1
                && (GameState.subState == 11 || GameState.subState == 1 || GameState.subState == 55 || GameState.subState == 54
                || GameState.subState == 2 || GameState.subState == 4 || GameState.subState == 3))) {
            g.setClip(0, 0, 240, canvasWidth);

            int bubbles = 3;
            if (TextRenderer.pointerMode == 3)
                bubbles = 4;

            for (l = 0; l < bubbles; l++) {
                // A pair of -999 in cardValues marks an unused pointer slot, which is skipped.
                if ((cardValues[l << 1] != -999
                        || cardValues[(l << 1) + 1] != -999) && ((Config.screenState != 7))) {
                    i = l;
                    pointerPos[0] = cardValues[i << 1];
                    pointerPos[1] = cardValues[(i << 1) + 1];

                    b1 = 0;
                    switch (i) {
                        case 0:
                            if (GameState.controllers[GameState.activeTeam()].shotMeter.isCharging()
                                    || (GameState.matchState == 17 && GameState.subState == 40)) {
                                // The player's own pointer is hidden while the shot meter charges,
                                // because the power bar takes its place.
                                continue;
                            }
                            if (GameState.controllers[GameState.activeTeam()].player != null) {
                                if (TextRenderer.pointerMode == 3 && GameState.controllers[GameState.activeTeam()].player[9] == TextRenderer.selectedIndex) {
                                    // i is changed to 3 here, so from this point i selects the
                                    // sprite frame and target rather than the loop slot. l still
                                    // holds the slot.
                                    i = 3;
                                } else if (GameState.possessionTeam == GameState.controllers[GameState.activeTeam()].player[12]) {
                                    b1 = 6;
                                }
                            }
                            break;
                        case 1:
                            if (MatchUtil.roleOf(GameState.possessionTeam) != 0 && GameState.possessionTeam == GameState.activeTeam()
                                    && (MatchUtil.passTarget(GameState.controllers[GameState.possessionTeam].player) != null
                                    || MatchUtil.passTarget(GameState.lastPlayer) != null)) {
                                if (TextRenderer.pointerMode == 3
                                        && GameState.controllers[GameState.activeTeam()].player != null
                                        && GameState.controllers[GameState.activeTeam()].player[32] == TextRenderer.selectedIndex) {
                                    i = 3;
                                }
                                b1 = 3;
                                break;
                            } else {
                                continue;
                            }
                        case 2:
                            if (TextRenderer.pointerMode == 3 && GameState.controllers[GameState.activeTeam()].player
                                    != null && GameState.controllers[GameState.activeTeam()].player[33] == TextRenderer.selectedIndex) {
                                i = 3;
                            }
                            b1 = 2;
                            break;

                        case 3:
                            if (!GameState.controllers[GameState.activeTeam()].shotMeter.isCharging()) {
                                b1 = lookDir;
                            } else {
                                continue;
                            }
                            break;
                    }

                    b5 = 0;
                    if ((GameState.gameMode == 3)
                            || (GameState.gameMode == 1 && GameState.matchPeriod == 4)
                            || (GameState.matchState == 1
                            && ((GameState.subState == 10) || (GameState.subState == 12)
                            || (GameState.subState == 13) || (GameState.subState == 14)
                            || (GameState.subState == 15) || (GameState.subState == 8)))) {
                        continue;
                    }

                    if (MatchUtil.roleOf(GameState.possessionTeam) == 2
                            && GameState.possessionTeam == GameState.activeTeam()) {
                        if ((MatchUtil.flags[6] & 4) != 0) {
                            continue;
                        }
                        if (GameState.isHumanSide(MatchUtil.attackDirection(GameState.possessionTeam)) && (i == 1 || i == 2)) {
                            b5 = 1;
                        }
                        if (GameState.matchState != 17) {
                            if (GameState.controllers[GameState.possessionTeam].lastPassTarget != null
                                    && GameState.controllers[GameState.possessionTeam].lastPassTarget == MatchUtil.passTarget(GameState.controllers[GameState.possessionTeam].player)
                                    && i == 1) {
                                b5 = 1;
                            }
                            if (GameState.controllers[GameState.possessionTeam].lastAltTarget != null
                                    && GameState.controllers[GameState.possessionTeam].lastAltTarget == MatchUtil.altTarget(GameState.controllers[GameState.possessionTeam].player)
                                    && i == 2) {
                                b5 = 1;
                            }
                        }
                    }

                    //blink the pointer every other frame
                    if (b5 != 0 && ((animTick & 1) != 0)) {
                        if (cardFlags[i]) {
                            b1 = 1;
                            cardFlags[i] = false;
                        } else {
                            b1 = 4;
                            cardFlags[i] = true;
                        }
                    }

                    if ((i == 1 || i == 2 || i == 3) && GameState.possessionTeam == GameState.activeTeam()) {
                        int[] p;
                        if (i == 3) {
                            p = MatchUtil.players[GameState.activeTeam()][TextRenderer.selectedIndex];
                        } else if (i == 1) {
                            if ((p = MatchUtil.passTarget(GameState.controllers[GameState.activeTeam()].player)) == null
                                    && GameState.matchState != 2 && GameState.lastPlayer != null
                                    && (p = MatchUtil.passTarget(GameState.lastPlayer)) != null) {
                                b1 = GameState.isHumanPlayer(GameState.currentPlayer()) ? 3 : 2;
                                updateCamera(p[0], p[1], p[2]);
                                pointerPos[0] = screenPos[0] - cameraX;
                                pointerPos[1] = screenPos[1] - cameraY;
                            }
                        } else {
                            p = MatchUtil.altTarget(GameState.controllers[GameState.possessionTeam].player);
                        }

                        if (p == null) {
                            continue;
                        }

                        // The pointer turns into the offside marker (b1 = 7) when the target
                        // stands beyond the opponents' line in the attacking direction. Direction
                        // 1 compares with less-than and direction 0 with greater-than.
                        if ((MatchUtil.attackDirection(GameState.activeTeam()) == 1
                                && p[1] < GameState.offsideLine[GameState.otherTeam()]
                                || MatchUtil.attackDirection(GameState.activeTeam()) == 0
                                && p[1] > GameState.offsideLine[GameState.otherTeam()])
                                && !GameState.isOffsideExempt(p[12], p)
                                && GameState.gameMode != 2 && GameState.matchState != 5) {
                            b1 = 7;
                        }
                    }

                    pointerPos[0] -= 10;
                    pointerPos[1] -= 43;

                    int pW = ((i == 3) ? pointersSprite.frameWidth(i) : pointersSprite.frameWidth(0));
                    int pH = ((i == 3) ? pointersSprite.frameHeight(i) : pointersSprite.frameHeight(0));
                    int kA;

                    //keep the pointer on screen and pick the frame facing its target
                    if (i != 3) {
                        if (pointerPos[0] < 0) {
                            pointerPos[0] = 0;
                            if (pointerPos[1] < 0) {
                                pointerPos[1] = 0;
                                kA = 0;
                            } else if (pointerPos[1] > screenHeight - pW) {
                                pointerPos[1] = screenHeight - pW;
                                kA = 2;
                            } else {
                                kA = 1;
                            }
                        } else if (pointerPos[0] > screenWidth - pH) {
                            pointerPos[0] = (screenWidth - pH) - pH;
                            if (pointerPos[1] < 0) {
                                pointerPos[1] = 0;
                                kA = 0;
                            } else if (pointerPos[1] > screenHeight - pW) {
                                pointerPos[1] = screenHeight - pW;
                                kA = 2;
                            } else {
                                kA = 3;
                            }
                        } else if (pointerPos[1] < 0) {
                            kA = 2;
                            pointerPos[1] = 0;
                        } else if (pointerPos[1] > screenHeight - pH) {
                            kA = 0;
                            pointerPos[1] = (screenHeight - pH) - pH;
                        } else {
                            kA = 0;
                        }
                    } else {
                        // The selected-player pointer (i == 3) always uses frame 5. It is only
                        // nudged to stay visible and does not change direction.
                        kA = 5;
                        if (pointerPos[0] < 0) {
                            pointerPos[0] = -5;
                        } else if (pointerPos[0] > screenWidth - 5) {
                            pointerPos[0] = (screenWidth - pW) - 5;
                        }

                        if (pointerPos[1] < 0) {
                            pointerPos[1] = 0;
                        } else if (pointerPos[1] > screenHeight + pH) {
                            pointerPos[1] = screenHeight - pH;
                        }
                    }

                    int[] p = null;
                    switch (i) {
                        case 0:
                            p = GameState.controllers[GameState.activeTeam()].player;
                            break;
                        case 1:
                            p = MatchUtil.passTarget(GameState.controllers[GameState.activeTeam()].player);
                            break;
                        case 2:
                            p = MatchUtil.altTarget(GameState.controllers[GameState.activeTeam()].player);
                            break;
                        case 3:
                            p = MatchUtil.players[GameState.activeTeam()][TextRenderer.selectedIndex];
                            break;
                    }

                    if (p != null
                            || ((GameState.matchState == 9)
                            && (GameState.kickerSide == 1
                            && ((p = GameState.currentPlayer()) != null)))) {
                        // Bit 0x80000 of p[6] switches to frame 4, but only when both highlight
                        // settings equal 1.
                        if (((p[6]) & 0x80000) != 0) {
                            if (TextRenderer.highlightOption == 1 && TextRenderer.highlightSetting == 1) {
                                kA = 4;
                            }
                        }

                        if (b1 == 7) {
                            // For an offside target, ballShadow is drawn in place of the pointer
                            // sprite.
                            ballShadow.drawFrame(g, pointerPos[0], pointerPos[1], 0, 0, 0, 0);
                        } else {
                            if (kA == 5) {
                                // Frame 5 is lifted by its own height so it sits above the
                                // pointed-at position.
                                pointerPos[1] -= pointersSprite.frameHeight(kA);
                            }

                            AnimatedSprite as = new AnimatedSprite(new StringBuffer().append(" ").append(GameState.statusCode)
                                    .append(":").append(GameState.statusDetail).toString());
                            if (kA == 0) {
                                // The status text appears only with frame 0, in the table layout,
                                // and only for codes 0 to 5.
                                if (GameState.statusCode <= 5 && GameState.statusCode >= 0) {
                                    if (TextRenderer.tableLayout) {
                                        ImageLoader.drawSmallText(as, 0, as.length(), pointerPos[0] + 10, pointerPos[1], Sprite.paletteColor(20));
                                    }
                                }
                            }

                            pointersSprite.drawFrame(g, pointerPos[0], pointerPos[1], kA,
                                    b1, 0, 0);
                        }
                    }
                }
            }
        }

        if (GameState.gameMode == 5) {
            // The remaining time is clamped at 0 so the display never goes negative. For example,
            // 12345 ms left gives k = 12 seconds and l = 34 hundredths.
            j = MathUtil.max((GameState.timeLimit() * 1000) - GameState.elapsedMillis, 0);
            k = (j / 1000); //secs
            l = ((j % 1000) / 10); //hundredths

            scoreImage.setLength(0);
            scoreImage.append(":");
            scoreImage.appendNumber(k / 10);
            scoreImage.appendNumber(k % 10);

            hundredthsText.setLength(0);
            hundredthsText.appendNumber(l / 10);
            hundredthsText.appendNumber(l % 10);

            TextRenderer.textBuffer = TextRenderer.copyText(TextRenderer.textBuffer, scoreImage);

            x2 = screenWidth - 100; //X
            y2 = 14;
            stopwatchIcon.drawFrame(g, x2, y2,
                    0, 0, 20, 0);

            TextRenderer.drawText(g, x2 + 20, y2 + 9, 4, TextRenderer.textBuffer, 0, TextRenderer.textBuffer.length(), 0, 0, 20);
            TextRenderer.textBuffer = TextRenderer.copyText(TextRenderer.textBuffer, hundredthsText);

            TextRenderer.drawText(g, x2 + 55, y2 + 14, 3, TextRenderer.textBuffer, 0, TextRenderer.textBuffer.length(), 0, 0, 20);

            x2 = -50; //X
            hudBackground.drawFrame(g, x2, y2,
                    0, 0, 0, 0);

            AnimatedSprite as = ImageLoader.getText(72, (AnimatedSprite) null); //score
            TextRenderer.drawText(g, x2 + 51, y2 + 1, 1, as, 0, as.length(), 1, 0, 20);

            scoreText.setLength(0);
            scoreText.append(String.valueOf(GameState.score));
            TextRenderer.textBuffer = TextRenderer.copyText(TextRenderer.textBuffer, scoreText);
            TextRenderer.drawText(g, x2 + 103, y2 + 1, 1, TextRenderer.textBuffer, 0, TextRenderer.textBuffer.length(), 1, 0, 20);

            if (fadeState != 0) {
                if (GameState.bonusActive && (animTick % 8 != 0)) {
                    scoreImage.setLength(0);
                    scoreImage.append("+");
                    scoreImage.append(String.valueOf(GameState.bonusPoints(GameState.streak + 1)));
                    TextRenderer.textBuffer = TextRenderer.copyText(TextRenderer.textBuffer, scoreImage);
                    TextRenderer.drawText(g, screenWidth - (stopwatchIcon.frameWidth(0) / 2) - (stopwatchIcon.frameWidth(0) >> 3),
                            y2 + stopwatchIcon.frameHeight(0) + (stopwatchIcon.frameHeight(0) / 20), 1, TextRenderer.textBuffer, 0,
                            TextRenderer.textBuffer.length(), 1, 0, 17);
                }
            }
        }

        if ((Config.screenState != 7) && GameState.matchState != 7 && GameState.matchState != 16 && GameState.matchState != 15
                && GameState.matchState != 19 && GameState.matchState != 4) {
            if (GameState.gameMode != 2 && GameState.gameMode != 5
                    && (GameState.matchState != 1 || GameState.subState != 8
                    || GameState.activeTeam() != (MatchUtil.flags[10] & 1))) {
                if (!TextRenderer.tableLayout) {
                    if (!(GameState.matchState == 1 && (GameState.subState == 11 || GameState.subState == 1
                            || GameState.subState == 55 || GameState.subState == 54 || GameState.subState == 2))) {
                        g.setClip(0, 0, 240, 320);
                        scoreIcon.drawFrame(g, 9, rowHeight, 0, 0, 0, 0);

                        TextRenderer.drawText(g, 9 + 7, lineHeight, 1, TextRenderer.teamShortNames[0], 0, TextRenderer.teamShortNames[0].length(), 1, 0, 20);
                        TextRenderer.drawText(g, 91 + 7, lineHeight, 1, TextRenderer.teamShortNames[1], 0, TextRenderer.teamShortNames[1].length(), 1, 0, 20);

                        i = MatchUtil.teamStats[0][6];

                        if (i >= 10) {
                            // Adding 48 turns a digit into its character ('0' is 48). Scores under
                            // 10 get a leading space (32), so the two-character field stays
                            // aligned.
                            scoreDigits.setCharAt(0, (char) ((i / 10) + 48));
                            scoreDigits.setCharAt(1, (char) ((i % 10) + 48));
                        } else {
                            scoreDigits.setCharAt(0, (char) 32);
                            scoreDigits.setCharAt(1, (char) (i + 48));
                        }

                        TextRenderer.drawText(g, 28 + 9, lineHeight, 1, scoreDigits, 0, 2, 1, 0, 20);

                        i = MatchUtil.teamStats[1][6];

                        if (i >= 10) {
                            scoreDigits.setCharAt(0, (char) ((i / 10) + 48));
                            scoreDigits.setCharAt(1, (char) ((i % 10) + 48));
                        } else {
                            scoreDigits.setCharAt(0, (char) 32);
                            scoreDigits.setCharAt(1, (char) (i + 48));
                        }

                        TextRenderer.drawText(g, 110 + 9, lineHeight, 1, scoreDigits, 0, 2, 1, 0, 20);
                    }
                } else {
                    if (!(GameState.matchState == 1 && (GameState.subState == 11 || GameState.subState == 1
                            || GameState.subState == 55 || GameState.subState == 54 || GameState.subState == 2))) {
                        g.drawImage(Config.hudBarImage, tableX, tableY - 1, 0);

                        x2 = tableX + 5;
                        y2 = tableY;
                        Sprite.drawImage(g, TextRenderer.teamBadges[0], x2, y2);
                        Sprite.drawImage(g, TextRenderer.teamBadges[1], tableX + tableWidth - TextRenderer.teamBadges[1].getWidth() - 5, y2);

                        if (System.currentTimeMillis() - frameTimeA < 2000) {
                        }

                        g.drawImage(Config.scoreMarkerImage, scoreX, tableY - 10, 0);

                        //slide the score marker towards the side in possession
                        if (GameState.matchState != 5 && GameState.subState != 45 && GameState.matchState != 3
                                && GameState.subState != 31 && GameState.subState != 32 && GameState.subState != 56
                                && GameState.subState != 3 && GameState.subState != 4 && GameState.matchState != 6
                                && GameState.subState != 18 && GameState.matchState != 9 && GameState.subState != 28
                                && GameState.stateTicks % 10 == 0) {
                            if (GameState.possessionTeam == 0) {
                                if (scoreX >= leftBoardX) {
                                    scoreX--;
                                } else {
                                    GameState.postEvent(15, -1, -1, -1);
                                }
                            } else {
                                if (scoreX < rightBoardX) {
                                    scoreX++;
                                } else {
                                    GameState.postEvent(15, -1, -1, -1);
                                }
                            }
                        }
                    }
                }

                if ((!(GameState.matchState == 1
                        && ((GameState.subState == 11) || (GameState.subState == 1)
                        || (GameState.subState == 55) || (GameState.subState == 54)
                        || (GameState.subState == 2))) && (GameState.gameMode != 3)) && (GameState.matchPeriod != 4)) {
                    i = GameState.periodStart[GameState.matchPeriod] + GameState.minutes;
                    // Once the period's length is passed, the clock shows "  +N  ", where 43 is
                    // '+'. N is addedMinutes as a single character.
                    if (GameState.minutes - GameState.periodLength[GameState.matchPeriod] > 0) {
                        hudText.setCharAt(0, (char) 32);
                        hudText.setCharAt(1, (char) 32);
                        hudText.setCharAt(2, (char) 43);
                        hudText.setCharAt(3, (char) (GameState.addedMinutes + 48));
                        hudText.setCharAt(4, (char) 32);
                        hudText.setCharAt(5, (char) 32);
                    } else {
                        // For minutes from 100 to 199, the hundreds digit is written separately.
                        // For example, 105 becomes '1', '0', '5'.
                        if (i >= 100) {
                            hudText.setCharAt(0, (char) ((i / 100) + 48));
                            hudText.setCharAt(1, (char) (((i - 100) / 10) + 48));
                        } else {
                            hudText.setCharAt(1, (char) ((i / 10) + 48));
                        }
                        hudText.setCharAt(2, (char) ((i % 10) + 48));
                        hudText.setCharAt(3, (char) 58);

                        hudText.setCharAt(4, (char) ((GameState.seconds / 10) + 48));
                        hudText.setCharAt(5, (char) ((GameState.seconds % 10) + 48));
                    }
                    if (TextRenderer.tableLayout) {
                        TextRenderer.drawText(g, (240 - TextRenderer.textWidth(hudText, 1)) / 2, ((tableY - 10) - (TextRenderer.fontHeight(1) / 2)) - 1, 1, hudText, 0, 6, 1, 0, 20);
                    } else {
                        TextRenderer.drawText(g, 40 + 15, lineHeight, 1, hudText, 0, 6, 1, 0, 20);
                    }
                }
            }

            drawHud(g);
        }

        if ((Config.screenState != 7)) {
            if ((GameState.gameMode == 2 && TextRenderer.menuState == 6) || (GameState.gameMode == 2 && TextRenderer.menuState != 6
                    && GameState.matchState == 3 && GameState.eventPhase == 31)
                    || GameState.gameMode != 2 && GameState.gameMode != 5) {
                k = -1;
                h = 0;
                if (GameState.matchState == 3) {
                    switch (GameState.eventType) {
                        case 1:
                            if (GameState.gameMode == 2) {
                                if (GameState.eventPhase == 31) {
                                    k = 21;
                                }
                            }
                            break;

                        case 5:
                            k = 0;
                            break;

                        case 6:
                            k = 1;
                            break;

                        case 17:
                            k = 2;
                            break;

                        case 9:
                            if ((GameState.eventDetail == 6) || (GameState.eventDetail == 8)) {
                                k = 19;
                            } else {
                                k = 3;
                            }
                            break;
                    }
                } else if (GameState.matchState == 1) {
                    if ((GameState.subState == 4)) {
                        h = -screenHeight / 4;

                        switch (GameState.matchPeriod) {
                            case 0:
                                if (GameState.minutes < 1) {
                                    k = 4;
                                }
                                break;
                            case 1:
                                if (GameState.minutes < 1) {
                                    k = 5;
                                }
                                break;
                            case 2:
                            case 3:
                                if (GameState.minutes < 1) {
                                    k = 6;
                                }
                                break;
                        }
                    } else if ((GameState.subState == 8)) {
                        k = 16;
                    } else if ((GameState.subState == 9)) {
                        k = 15;
                    }
                } else if (GameState.matchState == 4) {
                    switch (GameState.matchPeriod) {
                        case 0:
                            k = 8;
                            break;
                        case 2:
                            k = 18;
                            break;
                        case 1:
                        case 3:
                            k = 20;
                            break;
                    }
                } else if (GameState.matchState == 15) {
                    if (TextRenderer.tableLayout) {
                        int r1, r2;

                        r1 = MatchUtil.teamStats[0][7];
                        // The possession share is taken as a percentage. For example, with 30 and
                        // 20, r2 = 60 and k = 40, which selects text 9.
                        r2 = (r1 * 100)
                                / (r1 + MatchUtil.teamStats[1][7]);
                        // k is reused here: it first holds the other side's share, then the chosen
                        // text id.
                        if (r2 > (k = 100 - r2)) {
                            k = 9;
                        } else if (k == r2) {
                            k = 10;
                        } else {
                            k = 11;
                        }
                    } else {
                        int r1, r2;

                        r1 = MatchUtil.teamStats[GameState.activeTeam()][6];
                        r2 = MatchUtil.teamStats[GameState.otherTeam()][6];
                        if (r1 > r2) {
                            k = 9;
                        } else if (r1 == r2) {
                            k = 10;
                        } else {
                            k = 11;
                        }
                    }
                } else if ((GameState.subState == 12)
                        && (GameState.matchPeriod != 4)) {
                    if (TextRenderer.tableLayout) {
                        k = 3;
                    } else {
                        k = 17;
                    }
                }

                if (k >= 0) {
                    g.setClip(0, 0, 240, 320);
                    // The text id chosen above is looked up in text bank 530. A negative k means
                    // nothing is shown.
                    i = TextRenderer.loadText(TextRenderer.textBuffer, 530, k);
                    TextRenderer.drawText(g, screenWidth >> 1, (screenHeight >> 1) + h, 2, TextRenderer.textBuffer, 0, i, 0, 0, 1);
                }
            }
        }

        TextRenderer.drawOverlay(g);
        if (Config.screenState != 7) {
            if (messageBoxState != 5) {
                TextRenderer.fillBox(canvas, posX, posY, screenWidth - posX, 48);
                Sprite.shadeRect(canvas, posX, posY, screenWidth - posX, 48);
                if (loadState == 2) {
                    TextRenderer.drawCentredText(g, 0, (screenWidth + 24) / 2, posY, loadState, boxText, textY, 17);
                } else {
                    TextRenderer.drawWrappedText(g, posX, posY, screenWidth - posX, 48, boxText, loadState, textY,
                            boxValues, 2, 48);
                }

                canvas.setClip(0, 0, screenWidth, screenHeight);
                Sprite.shadeRect(canvas, 0, 0, screenWidth, screenHeight);
                if (alpha < 100) {
                    // While alpha is under 100, the icon is scaled to width * alpha / 100, with a
                    // minimum of 1 px. For example, a 24 px icon at alpha 50 draws at 12 px.
                    drawScaledImage(canvas, boxIcons[counter], posX - 24, posY, MathUtil.max((boxIcons[counter].getWidth() * 1000 * (MathUtil.max(alpha, 1))) / (100 * 1000), 1));
                } else {
                    g.setClip(0, 0, 240, 320);
                    Sprite.drawImage(g, boxIcons[counter], posX - 24, posY);
                }
            }
        }

        g.setClip(0, 0, 240, 320);
        if (fadeState != 2) {
        }
        drawFade(g, true);
        // animTick is advanced only after everything is drawn, so all parity tests in this frame
        // (blink, bonus text) see the same value.
        animTick++;
    }
}
