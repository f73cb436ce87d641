package unnamed;

public final class GameScreenRenderer implements AssetHost {
    private static short[] crowdChars;
    private static byte[] buffer;
    private static byte[] grassMask;
    public static int screenWidth;
    public static int screenHeight;
    private static int[] adTable10;
    private static Sprite centerMarker;
    private static Sprite pointersSprite;
    private static short[] cardValues;
    private static boolean[] cardFlags;
    private static Sprite ballShadow;
    private static Sprite penScoresSprite;
    public static TextLabel hudText;
    private static TextLabel sceneRef;
    private static TextLabel scoreImage;
    private static TextLabel hundredthsText;
    private static TextLabel scoreText;
    private static Sprite scoreIcon;
    private static Sprite hudBackground;
    private static Sprite mcardsSprite;
    private static Sprite playerBarIcon;
    private static int iconX;
    private static int lineHeight;
    private static int lineHeightBase;
    private static int rowHeight;
    private static int hudY;
    private static Sprite stopwatchIcon;
    private static int badgeY;
    private static Sprite[][] playerSprites;
    public static short[][][] colourSpans;
    public static int boxSlot;
    private static Image[] boxIcons;
    private static int boxWidth;
    private static int boxCount;
    private static TextLabel boxText;
    private static int[] boxValues;
    private static int lastBox;
    private static int hudTop;
    private static boolean active;
    private static int lastSound;
    private static int animationId;
    private static int animTimer;
    private static int mode;
    public static int bottomY;
    public static int pointerKind;
    public static int lastChoice;
    private static int soundId;
    private static int soundParam;
    protected static int[] arcOffsetsLeft;

    /**
     * Updates the banner text lines for newMode and, when isActive, chooses an animation id and a
     * random clip in lastSound. pointerKind is changed only by modes 10 to 13.
     */
    public static void selectFrame(boolean isActive, int newMode) {
        short scoreA = MatchUtil.playerStats[0][6];
        short scoreB = MatchUtil.playerStats[1][6];
        // scoreGap is the home side's stat 6 minus the away side's stat 6. Example: 1-3 gives -2.
        int scoreGap = 0;
        // In game mode 3 the gap stays 0, so every branch below that depends on the gap takes its
        // level-score path.
        if (GameState.gameMode != 3) {
            scoreGap = MatchUtil.playerStats[GameState.homeIndex()][6] - MatchUtil.playerStats[GameState.awayIndex()][6];
        }
        int pointDiff = 0;
        // pointDiff is used only when matchType is 1. Otherwise it stays 0 and the ±3 thresholds
        // below never fire.
        if (TextRenderer.matchType == 1) {
            pointDiff = TextRenderer.pointsHigh - TextRenderer.pointsLow;
        }
        int baseFrame = -1;
        int frameCount = -1;
        // The animation timer restarts from hudTop on every call. hudTop is 120, or 60 when
        // layoutVariant is 12.
        animTimer = hudTop;
        mode = newMode;
        int nearGoal = 0;
        // Remap modes 10/11 depending on ball position or a pending event
        if (mode == 11 || mode == 10) {
            int ballDist = GameState.ballPositions[GameState.ballIndex] + GameState.ballOffset;
            if (scoreA + scoreB == 1 && (ballDist < 10 || ballDist > 80)) {
                if (mode == 10) {
                    mode = 12;
                } else {
                    mode = 13;
                }
                if (ballDist < 10) {
                    nearGoal = 1;
                }
            } else if (GameState.pendingEvent > 0) {
                switch (GameState.pendingEvent) {
                    case 1:
                        mode = 19;
                        break;
                    case 2:
                        mode = 20;
                        break;
                    case 3:
                        mode = 18;
                        break;
                    case 4:
                        mode = 23;
                        break;
                    case 5:
                        mode = 21;
                        break;
                    case 6:
                        mode = 28;
                        break;
                    case 7:
                        mode = 24;
                        break;
                    case 8:
                        mode = 22;
                        break;
                    case 9:
                        mode = 26;
                        break;
                    case 10:
                        mode = 27;
                        break;
                }
                // The event is cleared even when its value matches no case. In that case mode
                // stays at 10 or 11.
                GameState.pendingEvent = 0;
            }
        }
        animationId = -1;
        // In game modes 2 and 4 nothing is written and no clip is picked, and the renderer is
        // marked inactive.
        if (GameState.gameMode != 4 && GameState.gameMode != 2) {
            active = isActive;
            switch (mode) {
                case 0:
                    if (TextRenderer.matchType == 3) {
                        TextRenderer.lines[0][2] = TextRenderer.appendText(TextRenderer.lines[0][2], TextRenderer.teamNames[GameState.homeIndex()]);
                        TextRenderer.lines[0][3] = TextRenderer.appendText(TextRenderer.lines[0][3], TextRenderer.teamNames[GameState.awayIndex()]);
                    } else if (TextRenderer.matchType == 1) {
                        Controls.setFocus(TextRenderer.variant, TextRenderer.stageX, TextRenderer.stageY, 0);
                        TextRenderer.lines[0][1] = TextRenderer.appendText(TextRenderer.lines[0][1], MatchUtil.playerStats[GameState.homeIndex()][6] + "-" + MatchUtil.playerStats[GameState.awayIndex()][6]);
                        TextRenderer.lines[0][2] = TextRenderer.appendText(TextRenderer.lines[0][2], TextRenderer.teamNames[GameState.homeIndex()]);
                        TextRenderer.lines[0][3] = TextRenderer.appendText(TextRenderer.lines[0][3], TextRenderer.teamNames[GameState.awayIndex()]);
                    } else {
                        TextRenderer.lines[0][0] = TextRenderer.appendText(TextRenderer.lines[0][0], TextRenderer.teamNames[GameState.homeIndex()]);
                        TextRenderer.lines[0][2] = TextRenderer.appendText(TextRenderer.lines[0][2], TextRenderer.teamNames[GameState.awayIndex()]);
                        TextRenderer.setValue(0, 1, MathUtil.abs(pointDiff));
                    }
                    break;
                case 1:
                    TextRenderer.lines[0][0] = TextRenderer.appendText(TextRenderer.lines[0][0], TextRenderer.teamNames[GameState.homeIndex()]);
                    TextRenderer.lines[0][1] = TextRenderer.appendText(TextRenderer.lines[0][1], TextRenderer.teamNames[GameState.awayIndex()]);
                    TextRenderer.lines[0][2] = TextRenderer.appendText(TextRenderer.lines[0][2], "" + MatchUtil.playerStats[GameState.homeIndex()][6]);
                    TextRenderer.lines[0][3] = TextRenderer.appendText(TextRenderer.lines[0][3], "" + MatchUtil.playerStats[GameState.awayIndex()][6]);
                    break;
                case 2:
                    TextRenderer.lines[0][0] = TextRenderer.appendText(TextRenderer.lines[0][0], TextRenderer.teamNames[GameState.homeIndex()]);
                    TextRenderer.lines[0][1] = TextRenderer.appendText(TextRenderer.lines[0][1], TextRenderer.teamNames[GameState.awayIndex()]);
                    TextRenderer.lines[0][5] = TextRenderer.appendText(TextRenderer.lines[0][5], "" + MathUtil.abs(scoreGap));
                    break;
                case 3:
                    if (TextRenderer.matchType == 3) {
                        TextRenderer.lines[0][0] = TextRenderer.appendText(TextRenderer.lines[0][0], TextRenderer.teamNames[GameState.homeIndex()]);
                        TextRenderer.lines[0][1] = TextRenderer.appendText(TextRenderer.lines[0][1], MatchUtil.playerStats[GameState.homeIndex()][6] + "-" + MatchUtil.playerStats[GameState.awayIndex()][6]);
                        TextRenderer.lines[0][2] = TextRenderer.appendText(TextRenderer.lines[0][2], TextRenderer.teamNames[GameState.homeIndex()]);
                        TextRenderer.lines[0][3] = TextRenderer.appendText(TextRenderer.lines[0][3], TextRenderer.teamNames[GameState.awayIndex()]);
                    } else {
                        TextRenderer.lines[0][0] = TextRenderer.appendText(TextRenderer.lines[0][0], TextRenderer.teamNames[GameState.homeIndex()]);
                        TextRenderer.lines[0][1] = TextRenderer.appendText(TextRenderer.lines[0][1], MatchUtil.playerStats[GameState.homeIndex()][6] + "-" + MatchUtil.playerStats[GameState.awayIndex()][6]);
                        TextRenderer.lines[0][2] = TextRenderer.appendText(TextRenderer.lines[0][2], TextRenderer.teamNames[GameState.homeIndex()]);
                        TextRenderer.lines[0][3] = TextRenderer.appendText(TextRenderer.lines[0][3], TextRenderer.teamNames[GameState.awayIndex()]);
                        TextRenderer.lines[0][5] = TextRenderer.appendText(TextRenderer.lines[0][5], "" + MathUtil.abs(scoreGap));
                    }
                    break;
                case 5:
                    TextRenderer.lines[0][0] = TextRenderer.appendText(TextRenderer.lines[0][0], TextRenderer.appendText(GameState.messageTable));
                    break;
                case 8:
                    TextRenderer.lines[0][0] = TextRenderer.appendText(TextRenderer.lines[0][0], TextRenderer.teamNames[GameState.homeIndex()]);
                    TextRenderer.lines[0][1] = TextRenderer.appendText(TextRenderer.lines[0][1], TextRenderer.teamNames[GameState.awayIndex()]);
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                    int[] palette;
                    // Modes 11 and 13 always build a fresh palette. Other modes reuse the shared
                    // one when it exists.
                    if ((palette = MatchUtil.palette) == null || mode == 11 || mode == 13) {
                        palette = MatchUtil.createPalette();
                    }
                    TextRenderer.lines[0][0] = TextRenderer.appendText(TextRenderer.lines[0][0], TextRenderer.appendText(palette));
                    TextRenderer.lines[0][1] = TextRenderer.appendText(TextRenderer.lines[0][1], MatchUtil.playerStats[GameState.homeIndex()][6] + "-" + MatchUtil.playerStats[GameState.awayIndex()][6]);
                    TextRenderer.lines[0][2] = TextRenderer.appendText(TextRenderer.lines[0][2], TextRenderer.teamNames[GameState.homeIndex()]);
                    TextRenderer.lines[0][3] = TextRenderer.appendText(TextRenderer.lines[0][3], TextRenderer.teamNames[GameState.awayIndex()]);
                    TextRenderer.lines[0][4] = TextRenderer.appendText(TextRenderer.lines[0][4], "" + MathUtil.abs(scoreGap));
                    break;
            }
            // The text lines above are filled even when inactive. Only the clip pick is skipped,
            // and lastSound ends as -1.
            if (!active) {
                lastSound = -1;
                return;
            }
            lastSound = -1;
            if (mode >= 0) {
                switch (mode) {
                    case 0:
                        animationId = 574;
                        switch (TextRenderer.matchType) {
                            case 1:
                                switch (TextRenderer.variant) {
                                    case 0:
                                        animationId = 759;
                                        baseFrame = 0;
                                        frameCount = 2;
                                        if (pointDiff < -3) {
                                            baseFrame = 2;
                                            frameCount = 1;
                                        } else if (pointDiff > 3) {
                                            baseFrame = 3;
                                            frameCount = 1;
                                        }
                                        break;
                                    case 1:
                                        animationId = 802;
                                        baseFrame = 0;
                                        frameCount = 1;
                                        break;
                                    case 2:
                                        animationId = 763;
                                        if (Controls.isHeld()) {
                                            baseFrame = 0;
                                            frameCount = 2;
                                        } else {
                                            baseFrame = 2;
                                            frameCount = 6;
                                            if (pointDiff < -3) {
                                                baseFrame = 9;
                                                frameCount = 1;
                                            } else if (pointDiff > 3) {
                                                baseFrame = 8;
                                                frameCount = 1;
                                            }
                                        }
                                        break;
                                }
                                break;
                            case 2:
                                baseFrame = 0;
                                frameCount = 2;
                                break;
                            case 3:
                                animationId = 763;
                                switch (TextRenderer.kind) {
                                    case 2:
                                        baseFrame = 15;
                                        frameCount = 3;
                                        break;
                                    case 4:
                                        baseFrame = 13;
                                        frameCount = 2;
                                        break;
                                    case 8:
                                        baseFrame = 12;
                                        frameCount = 1;
                                        break;
                                    case 16:
                                        baseFrame = 10;
                                        frameCount = 2;
                                        break;
                                }
                                break;
                        }
                        // Picks one clip at random in [baseFrame, baseFrame + frameCount). Masking
                        // to 0..255 keeps the dividend non-negative, so the modulo never yields a
                        // negative offset. If matchType is outside 1..3, or variant or kind
                        // matches no case, frameCount stays -1 and the clip is always baseFrame,
                        // which is then -1.
                        lastSound = baseFrame + (MathUtil.nextRandom() & 255) % frameCount;
                        // Clearing baseFrame stops the shared pick after the switch from running a
                        // second time and overwriting lastSound.
                        baseFrame = -1;
                        break;
                    case 1:
                        animationId = 587;
                        frameCount = 1;
                        // The random roll is drawn but not used. Drawing it still advances the
                        // generator, so later picks depend on it staying here.
                        int roll = MathUtil.nextRandom() & 255;
                        lastSound = 0 + 0;
                        baseFrame = -1;
                        break;
                    case 2:
                        animationId = 588;
                        // Every value of scoreGap falls into exactly one branch, so this mode
                        // always picks a clip.
                        if (scoreGap <= -2) {
                            baseFrame = 5;
                            frameCount = 4;
                        } else if (scoreGap == -1) {
                            baseFrame = 0;
                            frameCount = 5;
                        } else if (scoreGap == 1) {
                            baseFrame = 14;
                            frameCount = 6;
                        } else if (scoreGap >= 2) {
                            baseFrame = 9;
                            frameCount = 5;
                        } else if (scoreGap == 0) {
                            if (MatchUtil.playerStats[0][6] <= 1) {
                                baseFrame = 20;
                                frameCount = 5;
                            } else {
                                baseFrame = 25;
                                frameCount = 4;
                            }
                        }
                        break;
                    case 3:
                        if (TextRenderer.matchType == 3) {
                            animationId = 789;
                            if (scoreGap < 0) {
                                switch (TextRenderer.kind) {
                                    case 2:
                                        baseFrame = 11;
                                        frameCount = 2;
                                        break;
                                    case 4:
                                    case 8:
                                    case 16:
                                        baseFrame = 7;
                                        frameCount = 4;
                                        break;
                                }
                            } else if (scoreGap > 0) {
                                switch (TextRenderer.kind) {
                                    case 2:
                                        baseFrame = 5;
                                        frameCount = 2;
                                        break;
                                    case 4:
                                        baseFrame = 4;
                                        frameCount = 1;
                                        break;
                                    case 8:
                                        baseFrame = 2;
                                        frameCount = 2;
                                        break;
                                    case 16:
                                        baseFrame = 0;
                                        frameCount = 2;
                                        break;
                                }
                            }
                        } else if (TextRenderer.matchType == 1) {
                            switch (TextRenderer.variant) {
                                case 0:
                                case 2:
                                    animationId = 781;
                                    if (scoreGap < 0) {
                                        if (scoreGap < -2) {
                                            baseFrame = 7;
                                            frameCount = 1;
                                            break;
                                        }
                                        baseFrame = 6;
                                        frameCount = 1;
                                        break;
                                    } else if (scoreGap == 0) {
                                        if (MatchUtil.playerStats[0][6] == 0) {
                                            baseFrame = 3;
                                            frameCount = 2;
                                            break;
                                        }
                                        baseFrame = 5;
                                        frameCount = 1;
                                        break;
                                    } else if (scoreGap >= 2) {
                                        baseFrame = 0;
                                        frameCount = 2;
                                        break;
                                    } else {
                                        baseFrame = 2;
                                        frameCount = 1;
                                        break;
                                    }
                                case 1:
                                    if (scoreGap < 0) {
                                        animationId = 803;
                                    } else if (scoreGap == 0) {
                                        animationId = 642;
                                    } else if (TextRenderer.flag == 1) {
                                        animationId = 805;
                                    } else {
                                        animationId = 804;
                                    }
                                    baseFrame = 0;
                                    frameCount = 1;
                                    break;
                            }
                        } else {
                            animationId = 619;
                            if (scoreGap < -2) {
                                baseFrame = 21;
                                frameCount = 2;
                            } else if (scoreGap == -2) {
                                baseFrame = 20;
                                frameCount = 1;
                            } else if (scoreGap == -1) {
                                baseFrame = 19;
                                frameCount = 1;
                            } else if (scoreGap == 1) {
                                baseFrame = 0;
                                frameCount = 4;
                            } else if (scoreGap == 2) {
                                baseFrame = 4;
                                frameCount = 3;
                            } else if (scoreGap > 2) {
                                baseFrame = 7;
                                frameCount = 3;
                            } else if (scoreGap == 0) {
                                if (MatchUtil.playerStats[0][6] == 0) {
                                    baseFrame = 10;
                                    frameCount = 4;
                                } else if (MatchUtil.playerStats[0][6] == 1) {
                                    baseFrame = 14;
                                    frameCount = 3;
                                } else {
                                    baseFrame = 17;
                                    frameCount = 2;
                                }
                            }
                        }
                        break;
                    case 4:
                        animationId = 642;
                        baseFrame = 0;
                        frameCount = 1;
                        break;
                    case 5:
                        animationId = 648;
                        frameCount = 2;
                        lastSound = 0 + (MathUtil.nextRandom() & 255) % 2;
                        baseFrame = -1;
                        break;
                    case 6:
                        animationId = 643;
                        baseFrame = 0;
                        frameCount = 1;
                        break;
                    case 7:
                        animationId = 646;
                        baseFrame = 0;
                        frameCount = 2;
                        break;
                    case 8:
                        animationId = 644;
                        // Compares stat 15 of the two sides. Frame 1 is used only when home is
                        // strictly lower, so a tie uses frame 0.
                        if (MatchUtil.playerStats[GameState.homeIndex()][15] < MatchUtil.playerStats[GameState.awayIndex()][15]) {
                            baseFrame = 1;
                            frameCount = 1;
                            break;
                        }
                        baseFrame = 0;
                        frameCount = 1;
                        break;
                    case 10:
                        animationId = 702;
                        // A gap of -3 or less shares its frames with -2.
                        if (scoreGap < -2) {
                            pointerKind = 5;
                            baseFrame = 20;
                            frameCount = 2;
                            break;
                        } else if (scoreGap == -2) {
                            pointerKind = 5;
                            baseFrame = 20;
                            frameCount = 2;
                            break;
                        } else if (scoreGap == -1) {
                            pointerKind = 4;
                            baseFrame = 10;
                            frameCount = 1;
                            break;
                        } else if (scoreGap == 0) {
                            pointerKind = 3;
                            baseFrame = 0;
                            frameCount = 4;
                            break;
                        } else if (scoreGap == 1) {
                            pointerKind = 2;
                            baseFrame = 6;
                            frameCount = 2;
                            break;
                        } else if (scoreGap == 2) {
                            pointerKind = 2;
                            baseFrame = 15;
                            frameCount = 1;
                            break;
                        } else if (scoreGap > 2) {
                            pointerKind = 2;
                            baseFrame = 17;
                            frameCount = 2;
                            break;
                        }
                        break;
                    case 11:
                        animationId = 702;
                        // Every gap value chooses animation 650, frame 50. Only pointerKind
                        // depends on the gap.
                        if (scoreGap < -2) {
                            pointerKind = 5;
                            animationId = 650;
                            baseFrame = 50;
                            frameCount = 1;
                            break;
                        } else if (scoreGap == -2) {
                            pointerKind = 5;
                            animationId = 650;
                            baseFrame = 50;
                            frameCount = 1;
                            break;
                        } else if (scoreGap == -1) {
                            pointerKind = 4;
                            animationId = 650;
                            baseFrame = 50;
                            frameCount = 1;
                            break;
                        } else if (scoreGap == 0) {
                            pointerKind = 3;
                            animationId = 650;
                            baseFrame = 50;
                            frameCount = 1;
                            break;
                        } else if (scoreGap == 1) {
                            pointerKind = 2;
                            animationId = 650;
                            baseFrame = 50;
                            frameCount = 1;
                            break;
                        } else if (scoreGap == 2) {
                            pointerKind = 2;
                            animationId = 650;
                            baseFrame = 50;
                            frameCount = 1;
                            break;
                        } else if (scoreGap > 2) {
                            pointerKind = 2;
                            animationId = 650;
                            baseFrame = 50;
                            frameCount = 1;
                            break;
                        }
                        break;
                    case 12:
                        animationId = 725;
                        pointerKind = 2;
                        if (nearGoal != 0) {
                            baseFrame = 0;
                            frameCount = 1;
                            break;
                        } else if (scoreGap < 0) {
                            baseFrame = 5;
                            frameCount = 2;
                            break;
                        } else if (scoreGap == 0) {
                            baseFrame = 7;
                            frameCount = 2;
                            break;
                        } else {
                            baseFrame = 3;
                            frameCount = 2;
                            break;
                        }
                    case 13:
                        animationId = 725;
                        pointerKind = 3;
                        if (nearGoal != 0) {
                            baseFrame = 1;
                            frameCount = 2;
                            break;
                        }
                        baseFrame = 9;
                        frameCount = 1;
                        break;
                    case 16:
                        animationId = 650;
                        baseFrame = 8;
                        frameCount = 3;
                        break;
                    case 17:
                        animationId = 650;
                        baseFrame = 20;
                        frameCount = 4;
                        break;
                    case 18:
                        animationId = 650;
                        baseFrame = 12;
                        frameCount = 3;
                        break;
                    case 19:
                        animationId = 650;
                        baseFrame = 41;
                        frameCount = 3;
                        break;
                    case 20:
                        animationId = 650;
                        baseFrame = 44;
                        frameCount = 2;
                        break;
                    case 24:
                        animationId = 650;
                        baseFrame = 32;
                        frameCount = 3;
                        break;
                    case 25:
                        animationId = 650;
                        baseFrame = 46;
                        frameCount = 2;
                        break;
                    case 26:
                        animationId = 650;
                        baseFrame = 35;
                        frameCount = 6;
                        break;
                    case 27:
                        animationId = 650;
                        baseFrame = 0;
                        frameCount = 5;
                        break;
                    case 28:
                        animationId = 650;
                        baseFrame = 15;
                        frameCount = 4;
                        break;
                    case 29:
                        animationId = 650;
                        baseFrame = 11;
                        frameCount = 1;
                        break;
                }
                // A negative baseFrame means a case already set lastSound, or no case matched;
                // either way no further clip is drawn here.
                if (baseFrame >= 0) {
                    // Worked example: baseFrame 14 with frameCount 6 gives lastSound in 14..19.
                    // The mask keeps the modulo non-negative.
                    lastSound = baseFrame + (MathUtil.nextRandom() & 255) % frameCount;
                }
            }
        } else {
            active = false;
        }
    }

    /**
     * Loads one stage of HUD assets, as chosen by stage. Stages 0 and 1 depend on screen size and
     * layoutVariant already being set. Any other stage value does nothing.
     */
    private static void loadStage2(int stage) {
        try {
            switch (stage) {
                case 0:
                    byte[] data = Assets.loadBytes("/pointers_newpal.bin");
                    // The record size is a little-endian 16-bit value at bytes 4..5. Records start
                    // at offset 8. Example: a size of 48 with a 488-byte file gives 10 records,
                    // and 16 is passed as size/3. A size of 0 throws here and is swallowed below.
                    int recordSize = (data[4] & 255) | ((data[5] & 255) << 8);
                    int recordCount = (data.length - 8) / recordSize;
                    pointersSprite = Sprite.load("/pointers_new.spr", data, 8, recordSize / 3, recordCount, true);
                    ballShadow = Sprite.load("/offside.png");
                    cardValues = new short[8];
                    cardFlags = new boolean[4];
                    rowHeight = 12;
                    lineHeight = 12 - 3;
                    lineHeightBase = lineHeight + 1;
                    hudText = new TextLabel(6, 1);
                    hudText.setText(" 00:00");
                    sceneRef = new TextLabel(2, 1);
                    sceneRef.setText("00");
                    scoreImage = new TextLabel(3, 1);
                    scoreImage.setText("00:");
                    hundredthsText = new TextLabel(2, 1);
                    hundredthsText.setText("00");
                    scoreText = new TextLabel(8, 1);
                    mcardsSprite = Sprite.load("/mcards.spr");
                    playerBarIcon = Sprite.load("/plr_bar.png");
                    scoreIcon = Sprite.load("/score.png");
                    hudBackground = Sprite.load("/plrname.png");
                    // iconX, hudY and badgeY are derived from screenHeight and the HUD background
                    // width. Example: height 240 and width 100 give 127, with the badge at 139.
                    iconX = (screenHeight - hudBackground.getWidth(0)) - 13;
                    hudY = iconX;
                    badgeY = iconX + 12;
                    if (GameState.gameMode == 5) {
                        stopwatchIcon = Sprite.load("/stopwatch.png");
                    }
                    hudTop = 120;
                    if (Config.layoutVariant == 12) {
                        hudTop = 120 / 2;
                    }
                    bottomY = 48;
                    if (Config.layoutVariant == 12) {
                        bottomY = 48 / 2;
                    }
                    break;
                case 1:
                    penScoresSprite = Sprite.load("/penscores.spr");
                    boxIcons = new Image[4];
                    for (int idx = 0; idx < 4; idx++) {
                        boxIcons[idx] = Assets.loadImage("/box_icon" + idx + ".png");
                    }
                    boxText = new TextLabel();
                    boxValues = new int[9];
                    // Box width scales with layoutVariant. Example: 24 gives 10, so a 240-wide
                    // screen holds 24 boxes. A layoutVariant below 3 gives width 0, and the divide
                    // then throws.
                    boxWidth = (Config.layoutVariant * 10) / 24;
                    boxCount = screenWidth / boxWidth;
                    boxSlot = 5;
                    lastBox = -1;
                    break;
                case 2:
                    // The skill bar is loaded but its result is discarded.
                    Sprite.load("/skill_bar.spr");
                    centerMarker = Sprite.load("/shootbar.spr");
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets the pointer for actions 5 to 9. Only actions 8 and 9 reuse lastChoice to show a
     * message, and only when lastChoice is non-negative. Action 9 lasts 30 ticks and the others
     * 120, halved when layoutVariant is 12.
     */
    public static void showCard(int action) {
        int choice = -1;
        TextRenderer.lines[0][0] = TextRenderer.appendText(TextRenderer.lines[0][0], TextRenderer.teamNames[GameState.homeIndex()]);
        int index = MatchUtil.indices[10];
        // The low bit of the index picks the table and the remaining bits pick the row. Example: 7
        // selects table 1, row 3.
        int[] row = MatchUtil.tables[index & 1][index >> 1];
        // Action 5 leaves line 1 unchanged.
        if (action != 5) {
            TextRenderer.lines[0][1] = TextRenderer.appendText(TextRenderer.lines[0][1], TextRenderer.appendText(row));
        }
        int duration = 120;
        switch (action) {
            case 5:
                pointerKind = 2;
                break;
            case 6:
                pointerKind = 0;
                break;
            case 7:
                pointerKind = 1;
                break;
            case 8:
                pointerKind = 0;
                choice = lastChoice;
                break;
            case 9:
                pointerKind = 2;
                choice = lastChoice;
                duration = 30;
                break;
        }
        if (choice >= 0) {
            if (action == 8) {
                soundId = 808;
            } else {
                soundId = 824;
            }
            soundParam = choice;
            if (Config.layoutVariant == 12) {
                duration /= 2;
            }
            showMessage(0, duration, 3, soundId, soundParam, 1, 1, false);
        }
    }
}
