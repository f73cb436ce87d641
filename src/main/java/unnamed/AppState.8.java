package unnamed;

final class AppState {
    /**
     * Only modes 1 and 3 are handled in drawElement; any other value makes it draw nothing.
     */
    private static int[][] intTable;
    private static int[] pair = new int[2];
    private static int scratchValue;
    protected static int[] frameTopPixels;
    private static int[] frameSidePixels;
    protected static int[] frameBottomPixels;
    private static int[] overlayPixels;
    public static int[][] codeTable;
    private static int codeRow;
    public static int[] config;
    public static int primaryIndex;
    public static int secondaryIndex;
    public static GameImage[] icons;
    public static int dirty;
    public static int mode;
    private static int pendingState;
    private static int stateTimer;
    /**
     * Eight boxes stored as x, y, width, height; selectedRect picks the one that gets the
     * selection frame.
     */
    private static int[][] cellRects = new int[8][4];
    private static int selectedRect;
    private static GraphicsContext graphics;
    public static Sprite2[] sprites;
    private static int[] bonusValues = new int[6];
    public static int[] changeValues = new int[18];
    public static int totalCount;
    public static int[] extraCodes;
    public static int[] gameState;
    /**
     * List position of the selection; rows begin at rowBase, so cursor minus rowBase gives the row
     * index, and values below rowBase mean no row is selected.
     */
    private static int cursor;
    private static GameImage backgroundImage;
    private static int layoutWidth;
    private static int layoutHeight;
    /**
     * Shared scratch buffer: numbers are written into it, and a snapshot goes into texts[1][0]
     * right before drawing, so each draw overwrites the last one.
     */
    public static TextBuffer textBuffer = new TextBuffer(500, 0);
    public static TextBuffer[][] texts;
    private static int progress;
    public static int[] itemFlags;
    public static int[] gaugeValues;
    private static int pendingAction;
    private static boolean highlighted = false;
    /**
     * Each byte, read at variant plus slotOffset, is a column in codeTable[codeRow] that element
     * type 13 passes to applyCode.
     */
    static byte[] slotCodes = new byte[10];
    static int slotOffset;
    private static int rowBase = 2;
    public static boolean compactList = false;
    private static int animHeight;
    /**
     * Five layers drawn on top of each other in index order for the animated figure, all using the
     * same animFrame.
     */
    private static Sprite2[] animLayers;
    private static int animFrame;
    /**
     * Low 32 bits of the platform clock at the last frame change; only the difference from the
     * current value is used, so the truncation does not matter.
     */
    private static int lastFrameTime = 0;
    /**
     * With frameRate 10 the figure advances at most once every 100 ms (1000 / 10) and wraps after
     * frameCount frames.
     */
    private static int frameRate = 10;
    private static int frameCount = 8;
    /**
     * Sixteen entries of eight codes each; entryIndices maps a variant to an entry, and only
     * column 1 is read here.
     */
    static byte[][] entryCodes = new byte[16][8];
    private static int[] entryIndices = new int[16];
    public static int[][] itemIds;
    private static TextBuffer[] primaryLabels;
    private static TextBuffer[] secondaryLabels;
    private static int[][] labelStates;
    /**
     * One flag per label slot; while it is set, the next mode-3 draw lays that label out again
     * before drawing it.
     */
    private static boolean[] labelsDirty;

    /** Draws one screen element of the given type into the given box. */
    private static void drawElement(int type, int x, int y, int width, int height, int variant, int row) {
        int centerX = x + width / 2;
        // gameState[144] selects a block of 11 entries in the per-row tables; for example, block 1
        // and row 3 read index 14.
        int rowOffset = gameState[144] * 11;
        // When the screen is shifted, the box moves 80 right and 80 up; centerX is taken before
        // this step.
        if (Sprite2.screenShift != 0) {
            x += 80;
            y -= 80;
        }
        switch (mode) {
            case 1:
                switch (type) {
                    case 1:
                        switch (variant) {
                            case 0: {
                                // Variant 0 prints the row's computed stat centered at the top of
                                // the box, in the color stored for that row in gameState.
                                int stat = computeStat(row, gameState[1]);
                                int color = gameState[row + 88];
                                textBuffer.setLength(0);
                                textBuffer.appendNumber(stat);
                                texts[1][0] = textBuffer.snapshot();
                                drawText(centerX, y - 1, 1, texts[1][0], 0, textBuffer.length(), color, 17);
                                return;
                            }
                            case 1: {
                                // Variant 1 centers the bar frame in the box, then fills its
                                // inside, inset 2 pixels on each side.
                                int barX = x + (width - sprites[34].frameWidth(0)) / 2;
                                int barY = y + (height - sprites[34].frameHeight(0)) / 2;
                                sprites[34].draw(graphics, barX, barY, 0, 0, 20, 0);
                                barY += 2;
                                barX += 2;
                                // gauge values are scaled by 25600 for a full bar
                                int fill = gaugeValues[row + rowOffset] * (sprites[34].frameWidth(0) - 4) / 25600;
                                int barHeight = sprites[34].frameHeight(0) - 4;
                                graphics.setColor(4109637);
                                graphics.fillRect(barX, barY, fill, barHeight);
                                return;
                            }
                            case 2: {
                                int change = changeValues[row + rowOffset];
                                int frameW = sprites[33].frameWidth(0);
                                int boxX = x + (width - sprites[33].frameWidth(0)) / 2;
                                int boxY = y + (height - sprites[33].frameHeight(0)) / 2;
                                sprites[33].draw(graphics, boxX, boxY, 0, 0, 20, 0);
                                int startX;
                                int fillColor;
                                int shadeColor;
                                // Positive changes grow right from just past the middle. For
                                // example, with a 60-wide frame and change 2, startX is 32 and the
                                // segments cover 10 pixels.
                                if (change > 0) {
                                    startX = frameW / 2 + 3 - 1;
                                    fillColor = 4109637;
                                    shadeColor = 2054690;
                                } else {
                                    // Negative changes start 5 pixels per point further left, so
                                    // they end just short of the middle. For example, a 60-wide
                                    // frame and change -3 give startX 13, and the segments run up
                                    // to 28.
                                    startX = frameW / 2 - 3 + 1 - 5 * MathUtil.abs(change);
                                    fillColor = 14492455;
                                    shadeColor = 7213331;
                                }
                                // one segment per point, shaded on the side facing the center
                                int offset = 0;
                                // Each point takes 5 pixels: 4 of fill plus 1 of shade. A change
                                // of 0 draws only the empty frame.
                                for (int n = 0; n < MathUtil.abs(change); n++) {
                                    if (change > 0) {
                                        graphics.setColor(shadeColor);
                                        graphics.fillRect(boxX + startX + offset, boxY + 2, 1, 8);
                                        offset++;
                                    }
                                    graphics.setColor(fillColor);
                                    graphics.fillRect(boxX + startX + offset, boxY + 2, 4, 8);
                                    offset += 4;
                                    if (change < 0) {
                                        graphics.setColor(shadeColor);
                                        graphics.fillRect(boxX + startX + offset, boxY + 2, 1, 8);
                                        offset++;
                                    }
                                }
                                return;
                            }
                            case 3: {
                                // The width left after four icon frames is split into three equal
                                // gaps between the four icons.
                                int gap = (width - sprites[32].frameWidth(0) - sprites[32].frameWidth(1)
                                        - sprites[32].frameWidth(2) - sprites[32].frameWidth(7)) / 3;
                                int color = gameState[row + 88];
                                int secondFrame;
                                int secondValue;
                                // Each of the three counters shows a value frame and its number
                                // when it is nonzero; otherwise it shows an empty frame, which
                                // switches to a highlighted frame when this row is under the
                                // cursor.
                                if (gameState[row + 121] == 0) {
                                    if (row == cursor - rowBase) {
                                        secondFrame = 5;
                                    } else {
                                        secondFrame = 3;
                                    }
                                    secondValue = 0;
                                } else {
                                    secondValue = gameState[row + 121];
                                    secondFrame = 0;
                                }
                                int thirdFrame;
                                int thirdValue;
                                if (gameState[row + 132] == 0) {
                                    if (row == cursor - rowBase) {
                                        thirdFrame = 5;
                                    } else {
                                        thirdFrame = 3;
                                    }
                                    thirdValue = 0;
                                } else {
                                    thirdValue = gameState[row + 132];
                                    thirdFrame = 1;
                                }
                                int firstFrame;
                                int firstValue;
                                if (gameState[row + 110] == 0) {
                                    if (row == cursor - rowBase) {
                                        firstFrame = 9;
                                    } else {
                                        firstFrame = 8;
                                    }
                                    firstValue = 0;
                                } else {
                                    firstValue = gameState[row + 110];
                                    firstFrame = 7;
                                }
                                int itemFrame;
                                // Bits 6 to 8 of the item's flags choose the filled item frame;
                                // with none set, the empty or highlighted frame is used instead.
                                if ((itemFlags[itemIds[0][row + rowOffset]] & 0x1c0) == 0) {
                                    if (row == cursor - rowBase) {
                                        itemFrame = 6;
                                    } else {
                                        itemFrame = 4;
                                    }
                                } else {
                                    itemFrame = 2;
                                }
                                int iconY = y + (height - sprites[32].frameHeight(0)) / 2;
                                sprites[32].draw(graphics, x, iconY, firstFrame, 0, 20, 0);
                                if (firstValue != 0) {
                                    textBuffer.setLength(0);
                                    textBuffer.appendNumber(firstValue);
                                    texts[1][0] = textBuffer.snapshot();
                                    drawText(x + sprites[32].frameWidth(firstFrame) + 2, iconY, 1, texts[1][0], 0,
                                            textBuffer.length(), color, 20);
                                }
                                // The x positions after the first icon step by fixed frame widths
                                // (frame 0, then frame 1), not by the width of the frame actually
                                // drawn.
                                int secondX = sprites[32].frameWidth(firstFrame) + gap;
                                sprites[32].draw(graphics, x + secondX, iconY, secondFrame, 0, 20, 0);
                                if (secondValue != 0) {
                                    textBuffer.setLength(0);
                                    textBuffer.appendNumber(secondValue);
                                    texts[1][0] = textBuffer.snapshot();
                                    drawText(x + secondX + sprites[32].frameWidth(0) + 2, iconY, 1, texts[1][0], 0,
                                            textBuffer.length(), color, 20);
                                }
                                int thirdX = secondX + (sprites[32].frameWidth(0) + gap);
                                sprites[32].draw(graphics, x + thirdX, iconY, thirdFrame, 0, 20, 0);
                                if (thirdValue != 0) {
                                    textBuffer.setLength(0);
                                    textBuffer.appendNumber(thirdValue);
                                    texts[1][0] = textBuffer.snapshot();
                                    drawText(x + thirdX + sprites[32].frameWidth(0) + 2, iconY, 1, texts[1][0], 0,
                                            textBuffer.length(), color, 20);
                                }
                                int itemX = thirdX + (sprites[32].frameWidth(1) + gap);
                                sprites[32].draw(graphics, x + itemX, iconY, itemFrame, 0, 20, 0);
                                return;
                            }
                            default:
                                return;
                        }
                    case 2: {
                        int lineH = lineHeight(1) + 4;
                        // Cursor values below 2 show the current icon with the overlay pixels
                        // drawn 13 pixels up and left of it, and nothing else.
                        if (cursor < 2) {
                            y += 8;
                            int iconX = x + (width - sprites[26].frameWidth(0)) / 2;
                            int iconY = y + (height - sprites[26].frameWidth(0) - (lineH << 1) - 4) / 2;
                            int icon = GameData.currentIcon();
                            Sprite2.drawImage(graphics, icons[icon], iconX, iconY);
                            Sprite2.drawRgb(graphics, overlayPixels, iconX - 13, iconY - 13, 50, 41, true);
                            return;
                        }
                        int badgeX = x + (width - sprites[35].frameWidth(0)) / 2;
                        int badgeY = y + (height - sprites[35].frameHeight(0) - (lineH << 1) - 4) / 2;
                        sprites[35].draw(graphics, badgeX, badgeY, 0, 0, 20, 0);
                        // Otherwise the selected row's level is drawn on a badge, with its stat
                        // and two text lines below.
                        int index = cursor - rowBase;
                        int level = gameState[index + 77];
                        int digitStyle = highlighted ? 1 : 0;
                        int digitY = badgeY + sprites[35].frameHeight(0) / 2;
                        // Levels 0 to 9 draw a single digit centered on the badge; larger levels
                        // are split into two digits.
                        if (level < 10) {
                            sprites[36].draw(graphics, badgeX + sprites[35].frameWidth(0) / 2, digitY, level, digitStyle, 3, 0);
                        } else {
                            // For example, level 23 draws frames 2 and 3, shifted right by half of
                            // the badge width left over after both digit widths.
                            int spare = sprites[35].frameWidth(0)
                                    - (sprites[36].frameWidth(level / 10) + sprites[36].frameWidth(level % 10));
                            sprites[36].draw(graphics, badgeX + spare / 2 - 1, digitY, level / 10, digitStyle, 6, 0);
                            sprites[36].draw(graphics, badgeX + sprites[36].frameWidth(level / 10) + spare / 2, digitY,
                                    level % 10, digitStyle, 6, 0);
                        }
                        int stat = computeStat(index, gameState[1]);
                        int barColor = gameState[157];
                        textBuffer.setLength(0);
                        // Prints as current/base, where current is the stat plus this row's change
                        // value; for example, stat 40 and change -3 give 37/40.
                        textBuffer.appendNumber(stat + changeValues[index + rowOffset]);
                        textBuffer.append("/");
                        textBuffer.appendNumber(stat);
                        texts[1][0] = textBuffer.snapshot();
                        int lineY = y + height - lineH;
                        // The line box is widened by one pixel to the left before its background
                        // and borders are drawn.
                        x--;
                        width++;
                        graphics.setColor(barColor);
                        // The colored bar from gameState[157] covers a tenth of the line width.
                        graphics.fillRect(x, lineY, width / 10, lineH);
                        graphics.setColor(8684674);
                        graphics.fillRect(x, lineY, width, 1);
                        // The marker in texts[1][1] is replaced with the row's value from
                        // gameState before that label is centered on the lower line.
                        replaceMarker(texts[1][1], 35, gameState[index + 146]);
                        drawText(x + width / 2, lineY + 2, 1, texts[1][1], 0, texts[1][1].length(), 0, 17);
                        graphics.fillRect(x, lineY + lineH, width, 1);
                        // The stat text goes one line height plus 4 pixels above the lower line.
                        int upperY = lineY - (lineH + 4);
                        graphics.setColor(13750496);
                        drawText(x + width / 2, upperY + 2, 1, texts[1][0], 0, texts[1][0].length(), 0, 17);
                        return;
                    }
                    case 3:
                        // The message is laid out only while messageState[4] is 0 and is drawn on
                        // every call, so the layout state in messageState carries across frames.
                        if (GameData.messageState[4] == 0) {
                            layoutText(GameData.messageState, 3, x, y, width, height, GameData.messageText, 1, false, 1, 0,
                                    false);
                        }
                        drawLayout(graphics, x, y, width, height, GameData.messageText, 1, 0, GameData.messageState, 1, 0);
                        return;
                    case 4: {
                        // Fill scales a 0-to-10 sum to 56 pixels and is capped there; for example,
                        // a code of 7 plus a bonus of 1 gives 8 * 56 / 10 = 44.
                        int fill = (extraCodes[variant + 39] + bonusValues[variant]) * 56 / 10;
                        if (fill > 56) {
                            fill = 56;
                        }
                        // The clip is reset to a fixed full-screen area before the gauge frame is
                        // drawn.
                        graphics.setClip(0, 0, 240, 400);
                        sprites[61].draw(graphics, x, y, 2, 0, 20, 0);
                        drawGauge(graphics, sprites[61], 3, x + 5, y + 3, fill);
                        return;
                    }
                    case 5: {
                        // The panel is drawn first, then edge tiles in 16-pixel steps along the
                        // top, bottom and sides; the last tile on each edge may run past the box.
                        drawPanel(graphics, x, y, width, height);
                        for (int tileX = x; tileX < x + width; tileX += 16) {
                            Sprite2.drawRgb(graphics, frameTopPixels, tileX, y, 16, 8, true);
                            Sprite2.drawRgb(graphics, frameBottomPixels, tileX, y + height - 3, 16, 3, true);
                        }
                        for (int tileY = y + 3; tileY < y + height; tileY += 16) {
                            Sprite2.drawRgb(graphics, frameSidePixels, x, tileY, 3, 16, true);
                            Sprite2.drawRgb(graphics, frameSidePixels, x + width - 3, tileY, 3, 16, true);
                        }
                        // pack the layer variants of the animated figure
                        int look = (gameState[2] & 3) << 9 | (gameState[0] & 3) << 3 | (gameState[1] & 3) << 1;
                        // The 48-pixel figure is centered in the box, offset downward by half of
                        // animHeight.
                        int figureY = y + (height >> 1) + (animHeight >> 1) - 48;
                        int figureX = x + (width >> 1) - 24;
                        int topVariant = look >> 9 & 3;
                        int baseVariant = look >> 8 & 1;
                        int middleVariant = look >> 3 & 3;
                        int bodyVariant = look >> 1 & 3;
                        animLayers[0].draw(graphics, figureX, figureY, animFrame, baseVariant, 20, 0);
                        animLayers[1].draw(graphics, figureX, figureY, animFrame, bodyVariant, 20, 0);
                        animLayers[2].draw(graphics, figureX, figureY, animFrame, bodyVariant, 20, 0);
                        animLayers[3].draw(graphics, figureX, figureY, animFrame, middleVariant, 20, 0);
                        animLayers[4].draw(graphics, figureX, figureY, animFrame, topVariant, 20, 0);
                        int now;
                        // The frame advances only when more than 1000/frameRate ms have passed
                        // since the last advance, so the animation rate does not depend on how
                        // often this runs.
                        if ((now = (int) Platform.currentTimeMillis()) - lastFrameTime > 1000 / frameRate) {
                            if (++animFrame == frameCount) {
                                animFrame = 0;
                            }
                            lastFrameTime = now;
                        }
                        // Setting dirty keeps the screen redrawing so the animation keeps moving.
                        dirty = 1;
                        return;
                    }
                    case 6: {
                        graphics.setClip(x, y, width, height);
                        sprites[57].draw(graphics, x, y, 0, 0, 20, 0);
                        // Scatter gives x, y and a kind for each entry; 5 or 11 entries are read,
                        // depending on compactList, so it must return at least that many.
                        int[][] positions = Layout.scatter(gameState[1], gameState[2], width, height, 10, 1);
                        int frame = 0;
                        int count;
                        if (compactList) {
                            count = 5;
                        } else {
                            count = 11;
                        }
                        for (int n = 0; n < count; n++) {
                            // Kinds 0 to 3 map to frames 8, 10, 12 and 14; any other kind keeps
                            // the frame of the entry before it.
                            switch (positions[n][2]) {
                                case 0:
                                    frame = 8;
                                    break;
                                case 1:
                                    frame = 10;
                                    break;
                                case 2:
                                    frame = 12;
                                    break;
                                case 3:
                                    frame = 14;
                                    break;
                                default:
                                    break;
                            }
                            // The frame after the base one is the highlight; it is used only when
                            // block 0 is shown and this entry is the cursor row.
                            if (cursor >= rowBase && gameState[144] == 0 && n == cursor - rowBase) {
                                frame++;
                            }
                            // Entries in the upper half of the box are drawn one pixel higher.
                            if (positions[n][1] <= height / 2) {
                                positions[n][1]--;
                            }
                            sprites[60].draw(graphics, x + positions[n][0], y + positions[n][1], frame, 0, 3, 0);
                        }
                        return;
                    }
                    case 7: {
                        graphics.setClip(x, y, width, height);
                        int emptyX = x;
                        // Five empty tiles are drawn first; then the clip is narrowed to the
                        // filled width and five full tiles are drawn over them.
                        for (int n = 0; n < 5; n++) {
                            sprites[37].draw(graphics, emptyX, y, 1, 0, 20, 0);
                            emptyX += sprites[37].frameWidth(0);
                        }
                        // For example, a width of 120 at 25 percent gives 30 pixels; at least one
                        // tile width is always shown filled.
                        int filled = MathUtil.max(width * progressPercent(row) / 100, sprites[37].frameWidth(0));
                        graphics.setClip(x, y, filled, height);
                        int fullX = x;
                        for (int n = 0; n < 5; n++) {
                            sprites[37].draw(graphics, fullX, y, 0, 0, 20, 0);
                            fullX += sprites[37].frameWidth(0);
                        }
                        return;
                    }
                    case 8: {
                        graphics.setClip(x, y, width, height);
                        int emptyX = x;
                        for (int n = 0; n < 5; n++) {
                            sprites[37].draw(graphics, emptyX, y, 1, 0, 20, 0);
                            emptyX += sprites[37].frameWidth(0);
                        }
                        // The code value is mapped from the range 50 to 90 onto the width; for
                        // example, 70 fills half. At 50 or below, one tile stays filled.
                        int filled = MathUtil.max(width * (extraCodes[68] - 50) / 40, sprites[37].frameWidth(0));
                        graphics.setClip(x, y, filled, height);
                        int fullX = x;
                        for (int n = 0; n < 5; n++) {
                            sprites[37].draw(graphics, fullX, y, 0, 0, 20, 0);
                            fullX += sprites[37].frameWidth(0);
                        }
                        return;
                    }
                    case 9: {
                        // The box passed in is ignored; the frame goes around the selected cell
                        // rectangle, with the same screen shift applied to it.
                        int rectX = cellRects[selectedRect][0];
                        int rectY = cellRects[selectedRect][1];
                        int rectW = cellRects[selectedRect][2];
                        int rectH = cellRects[selectedRect][3];
                        if (Sprite2.screenShift != 0) {
                            rectX += 80;
                            rectY -= 80;
                        }
                        drawSelectionFrame(rectX, rectY, rectW, rectH);
                        return;
                    }
                    case 10: {
                        // Progress as a percentage is scaled to a 173-pixel gauge; for example, 50
                        // gives 86.
                        int fill = progress * 173 / 100;
                        sprites[61].draw(graphics, x, y, 0, 0, 20, 0);
                        drawGauge(graphics, sprites[61], 1, x + 5, y + 3, fill);
                        return;
                    }
                    case 11: {
                        // Dividing by the larger of the value and the limit keeps fill at or below
                        // 173; for example, 30 of 60 gives 86.
                        int max = MathUtil.max(gameState[6], GameData.energyLimit());
                        int fill = gameState[6] * 173 / max;
                        sprites[61].draw(graphics, x, y, 0, 0, 20, 0);
                        drawGauge(graphics, sprites[61], 1, x + 5, y + 3, fill);
                        return;
                    }
                    case 12:
                        Sprite2.drawRgb(graphics, overlayPixels, x, y, width, height, true);
                        return;
                    case 13:
                        // The code is taken from slotCodes at variant plus slotOffset, then drawn
                        // with the frame in gameState[5] as it stands after applyCode.
                        applyCode(0, codeTable[codeRow][slotCodes[variant + slotOffset]]);
                        sprites[26].draw(graphics, x, y, gameState[5], 0, 20, 0);
                        return;
                    case 14:
                        return;
                    case 15:
                        applyCode(0, config[29]);
                        sprites[26].draw(graphics, x, y, gameState[5], 0, 20, 0);
                        return;
                    case 16: {
                        int code;
                        // When config[7] is 1 a fixed code is used; otherwise the code comes from
                        // the codeTable row chosen by config[30]. Column 0 serves type 16 and
                        // column 1 serves type 17.
                        if (config[7] == 1) {
                            code = Tables.fixedCodes[variant][0];
                        } else {
                            code = codeTable[config[30]][Tables.codeIndices[variant][0]];
                        }
                        applyCode(0, code);
                        sprites[26].draw(graphics, x, y, gameState[5], 0, 20, 0);
                        return;
                    }
                    case 17: {
                        int code;
                        if (config[7] == 1) {
                            code = Tables.fixedCodes[variant][1];
                        } else {
                            code = codeTable[config[30]][Tables.codeIndices[variant][1]];
                        }
                        applyCode(0, code);
                        sprites[26].draw(graphics, x, y, gameState[5], 0, 20, 0);
                        return;
                    }
                    case 18:
                    case 19: {
                        // Types 18 and 19 both use column 1 of the entry that variant maps to in
                        // entryIndices.
                        int entry = entryIndices[variant];
                        applyCode(0, entryCodes[entry][1]);
                        sprites[26].draw(graphics, x, y, gameState[5], 0, 20, 0);
                        return;
                    }
                    default:
                        return;
                }
            case 3:
                switch (type) {
                    case 1:
                        Sprite2.drawImage(graphics, icons[variant], x, y);
                        return;
                    case 2:
                        // A label is laid out again only while its flag is set. Clearing the flag
                        // and zeroing field 2 of its state means later draws reuse the same
                        // layout.
                        if (labelsDirty[variant]) {
                            if (GameData.labelSet == 0) {
                                layoutText(labelStates[variant], 3, x, y, width, height, primaryLabels[variant], 1, false,
                                        1, 0, false);
                                labelsDirty[variant] = false;
                                labelStates[variant][2] = 0;
                            } else {
                                layoutText(labelStates[variant], 3, x, y, width, height, secondaryLabels[variant], 1,
                                        false, 1, 0, false);
                                labelsDirty[variant] = false;
                                labelStates[variant][2] = 0;
                            }
                        }
                        // GameData.labelSet chooses between the primary and secondary label text
                        // both when laying out and when drawing, so the two must agree.
                        if (GameData.labelSet == 0) {
                            drawLayout(graphics, x, y, width, height, primaryLabels[variant], 1, 1, labelStates[variant],
                                    1, 0);
                            return;
                        }
                        drawLayout(graphics, x, y, width, height, secondaryLabels[variant], 1, 1, labelStates[variant], 1,
                                0);
                        return;
                    case 3: {
                        // This uses the same 173-pixel scaling as the mode-1 progress gauge, drawn
                        // with a different sprite.
                        int fill = progress * 173 / 100;
                        sprites[8].draw(graphics, x, y, 0, 0, 20, 0);
                        drawGauge(graphics, sprites[8], 1, x + 5, y + 3, fill);
                        return;
                    }
                    case 4: {
                        int rectX = cellRects[selectedRect][0];
                        int rectY = cellRects[selectedRect][1];
                        int rectW = cellRects[selectedRect][2];
                        int rectH = cellRects[selectedRect][3];
                        if (Sprite2.screenShift != 0) {
                            rectX += 80;
                            rectY -= 80;
                        }
                        drawSelectionFrame(rectX, rectY, rectW, rectH);
                        return;
                    }
                    case 5:
                        Sprite2.drawRgb(graphics, overlayPixels, x, y, width, height, true);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }
}
