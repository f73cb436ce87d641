package unnamed;

public final class GameScreenRenderer implements AssetHost {
    // Camera
    public static int animTick;
    public static int cameraX;                 // X position of camera in the game world
    public static int cameraY;                 // Y position of camera in the game world
    private static int lastCameraX;
    private static int lastCameraY;


    //PITCH INITIALISATION
    private static byte[] grassMask;	     // grass rendering mask (parity, edge, offset)
    private static byte[] buffer;		     // per-cell perspective slope
    private static short[]  crowdChars;
    private static int stepCount;
    private static short[] pitchLookup;
    private static byte[] spriteOffsets2 = {32, 0, 32, 16, 32, 32, 32, 48, 48, 48, 48, 16, 0, 48, 0, 16};
    private static Sprite groundSprite;
    // PITCH
    public static boolean alternateLayout;
    private static int[] crowdDirections = { 0, 2, 1, 3 };
    private static int mapStride;
    private static Image rightCrowdFrame;
    private static Image leftCrowdFrame;
    private static Canvas shootoutStageRef;
    private static Canvas pitchStageRef;
    // CAMERA
    public static int screenWidth;             // game screen width
    public static int screenHeight;            // game screen height
    private static int visibleHeight;          // bottom bound for line culling
    private static int maxDist;
    private static int dist;
    private static int lastState;
    private static boolean dragMode;
    private static int duration;
    private static int elapsed;
    public static int cameraMode;
    private static int cameraAngle;
    private static boolean flipped;
    private static int divisor;
    public static int[] screenPos;
    private static int pivotX;
    //TEXTS
    private static int hudY;
    private static int hudCursorX;
    private static int badgeY;
    private static int iconX;
    //SPRITES
    private static Sprite centerMarker;
    private static Sprite hudBackground;
    private static Sprite ballShadow;
    private static AnimatedSprite scoreImage;
    private static Sprite mcardsSprite;
    //ICONS
    private static Sprite playerBarIcon;
    private static int[]   ad21Table;
    private static int[]   adTable08;
    private static int[]   adTable09;
    private static int[][] gridData;
    public static int boxSlot;
    private static AnimatedSprite sceneRef;
    private static Sprite ballSprites[];  // ball sprites
    private static Sprite playerSprites[][];
    private static int viewOffset;
    private static int[] heightMap;       // height map (70 columns wide)
    private static Sprite activeSprite;
    private static short[][] frameCounts;
    private static Sprite[] legSprites;

    private static void drawBackground(Image image) {
        if (image != null) {
            pitchStageRef.drawImage(image, 0, 0, Sprite.anchor(20));
        }
    }


    private static void drawSpriteFrames(Sprite sprite) {
        if (sprite != null) {
            for (int r = 0; r < sprite.rows; r++) {
                for (int c = 0; c < sprite.cols; c++) {
                    if (sprite.frames[r][c] != null) {
                        pitchStageRef.drawImage(sprite.frames[r][c], 0, 0, Sprite.anchor(20));
                    }
                }
            }
        }
    }


    public static void buildPitchTables(boolean halfPitch) {
        int step = halfPitch ? 85 : 31;
        int spread = halfPitch ? 550 : 57;
        int half = halfPitch ? 12 : 60;
        int c = 888;
        stepCount = 28;
        alternateLayout = halfPitch;
        if (halfPitch) {
            GameState.setFade(12, false);
        }
        int[] stamps = new int[stepCount + 1];
        int[] startEdges = new int[half];
        int[] endEdges = new int[half];
        if (halfPitch) {
            stamps[0] = 0;
            stamps[1] = 10;
            stamps[2] = 22;
            stamps[3] = 40;
            stamps[4] = 58;
            stamps[5] = 84;
            stamps[6] = 120;
            stamps[7] = 168;
            stamps[8] = 261;
            stamps[9] = 297;
            stamps[10] = 270;
            stamps[11] = 270;
            stamps[12] = 270;
            stamps[13] = 327;
            stamps[14] = 358;
            stamps[15] = 391;
            stamps[16] = 427;
            stamps[17] = 463;
            stamps[18] = 502;
            stamps[19] = 541;
            stamps[20] = 583;
            stamps[21] = 627;
            stamps[22] = 672;
            stamps[23] = 718;
            stamps[24] = 766;
            stamps[25] = 816;
            stamps[26] = 867;
            stamps[27] = 925;
        } else {
            stamps[0] = 0;
            stamps[1] = 14;
            stamps[2] = 31;
            stamps[3] = 47;
            stamps[4] = 64;
            stamps[5] = 82;
            stamps[6] = 100;
            stamps[7] = 118;
            stamps[8] = 137;
            stamps[9] = 156;
            stamps[10] = 177;
            stamps[11] = 198;
            stamps[12] = 219;
            stamps[13] = 244;
            stamps[14] = 267;
            stamps[15] = 292;
            stamps[16] = 319;
            stamps[17] = 346;
            stamps[18] = 375;
            stamps[19] = 404;
            stamps[20] = 435;
            stamps[21] = 468;
            stamps[22] = 501;
            stamps[23] = 536;
            stamps[24] = 572;
            stamps[25] = 609;
            stamps[26] = 647;
            stamps[27] = 691;
            stamps[28] = 731;
        }

        // The three tables are allocated only once and are shared by both layouts. Each rebuild
        // overwrites them completely starting from the sentinel fill.
        if (crowdChars == null) crowdChars = new short[0x1730];
        if (buffer == null) buffer = new byte[0x1730];
        if (grassMask == null) grassMask = new byte[0x1730];
        if (halfPitch) {
            c = 1192;
        }
        // Builds the left half of the edges, centred on c. Each pair of half-step offsets puts the
        // edges between lines rather than on them. The right half is the mirror image about c.
        for (int i = 0; i < half / 2; i++) {
            startEdges[i] = (c - i * step) - step / 2;
            endEdges[i] = (c - i * spread) - spread / 2;
        }
        for (int i = 0; i < half / 2; i++) {
            startEdges[i + half / 2] = c + (c - startEdges[i]);
            endEdges[i + half / 2] = c + (c - endEdges[i]);
        }
        // 5936 is 53 rows of 112 cells. Every cell starts as the 32767 "no edge" sentinel; only
        // cells a line actually crosses are overwritten.
        for (int i = 0; i < 5936; i++) {
            crowdChars[i] = 32767;
        }
        int y0;
        int dx;
        for (int i = 0; i < half; i++) {
            y0 = i & 1;
            // Per-step horizontal advance in 16.16 fixed point, spread over 53 steps between a
            // row's start edge and end edge. For example, an edge gap of 53 gives dx = 65536, one
            // pixel per step.
            dx = (endEdges[i] - startEdges[i] << 16) / 53;
            int startX = startEdges[i] << 16;
            for (int j = 0; j < 54; j++) {
                int side;
                if (i < half / 2) {
                    // Rows in the first half take the row parity as the side bit; rows in the
                    // mirrored second half invert it, so the stripe pattern stays continuous
                    // across the centre line.
                    side = y0;
                } else {
                    side = y0 ^ 1;
                }
                // Only positions inside the 1792-pixel-wide table (112 cells of 16 pixels) are
                // written; anything left of zero or past the right edge is dropped.
                if (startX >= 0 && startX >> 16 < 1792) {
                    int index;
                    // The cell tables are laid out as 112 cells per row, so the index is row * 112
                    // + column, where the column is the pixel X divided by 16.
                    index = j * 112 + (startX >> 16) / 16;
                    if (j < 53) {
                        // Stores the fractional X within a 16-pixel cell as a 16.16 value taken
                        // modulo 1048576 (16 << 16) and shifted right by 9. This gives 0..2047 per
                        // cell, the same scale as the 2048 fill value used later.
                        crowdChars[index] = (short) ((startX % 1048576) >> 9);
                        buffer[index] = (byte) (((endEdges[i] - startEdges[i]) << 7) / 848);
                        // The top two bits hold the side parity plus the stamp parity shifted left
                        // one bit. The low six bits hold the pixel offset of the next stamp inside
                        // this cell, or 16 when there is none.
                        grassMask[index] = (byte) ((side + (edgeBit(j, stamps) << 1)) << 6 | edgeOffset(j, stamps));
                    }
                    // A cell in the row above that is still the 32767 sentinel takes this row's
                    // edge, pulled back by 16 times its slope, so the line reaches it as well.
                    if (j > 0 && crowdChars[index - 112] == 32767) {
                        crowdChars[index - 112] = (short) ((startX % 1048576) >> 9);
                        buffer[index - 112] = (byte) (((endEdges[i] - startEdges[i]) << 7) / 848);
                        crowdChars[index - 112] -= (short) (buffer[index - 112] << 4);
                        grassMask[index - 112] = (byte) ((side + (edgeBit(j - 1, stamps) << 1)) << 6 | edgeOffset(j - 1, stamps));
                    }
                }
                startX += dx;
            }
        }
        // Carries values into the first empty cell to the right of each filled run. The 0x40
        // toggle flips the side parity depending on whether the neighbour is flat or sloped, so
        // the stripe phase continues.
        for (int row = 0; row < 53; row++) {
            if (crowdChars[row * 112] == 32767 && crowdChars[row * 112 + 1] != 32767) {
                crowdChars[row * 112] = 2048;
                buffer[row * 112] = 0;
                if (buffer[row * 112 + 1] == 0) {
                    grassMask[row * 112] = (byte) (grassMask[row * 112 + 1] ^ 0x40);
                } else {
                    grassMask[row * 112] = grassMask[row * 112 + 1];
                }
            }
            for (dx = 1; dx < 112; dx++) {
                if (crowdChars[row * 112 + dx] == 32767 && crowdChars[row * 112 + dx - 1] != 32767) {
                    crowdChars[row * 112 + dx] = 2048;
                    buffer[row * 112 + dx] = 0;
                    if (buffer[row * 112 + dx - 1] == 0) {
                        grassMask[row * 112 + dx] = grassMask[row * 112 + dx - 1];
                    } else {
                        grassMask[row * 112 + dx] = (byte) (grassMask[row * 112 + dx - 1] ^ 0x40);
                    }
                }
            }
        }
    }

    /**
     * Returns the parity of the last stamp at or before pixel row py * 16, or 0 when the row lies
     * before every stamp. The stamps must be ascending for the result to mean anything.
     */
    private static int edgeBit(int py, int[] stamps) {
        int ticks = py << 4;
        for (int j = stepCount; j > 0; j--) {
            if (ticks >= stamps[j - 1]) {
                return j & 1;
            }
        }
        return 0;
    }

    /**
     * Returns how many pixels after the start of row py * 16 the next stamp falls, from 1 to 15.
     * It returns 16 when no stamp falls strictly inside the row.
     */
    private static int edgeOffset(int py, int[] stamps) {
        int ticks = py << 4;
        for (int j = stepCount; j > 0; j--) {
            if (stamps[j - 1] - ticks > 0 && stamps[j - 1] - ticks < 16) {
                return stamps[j - 1] - ticks;
            }
        }
        return 16;
    }

    /**
     * Renders the full perspective pitch background onto {@code canvas}.
     * Scrolls horizontally and vertically based on {@code cameraX}/{@code cameraY},
     * redrawing only the newly-exposed cells when the camera has moved by at most
     * 8 cells on each axis; larger jumps redraw 16 full columns.
     * When the auto camera is active a fixed camera position is used instead.
     *
     * @param canvas the canvas to paint onto
     */
    private static void drawPitch(Canvas canvas) {
        int xIn;
        int yIn;
        if (GameState.isAutoCamera()) {
            xIn = 1072;
            yIn = -97;
        } else {
            xIn = cameraX;
            yIn = cameraY;
        }
        // Shifts Y by 176 so that the top of the visible view maps to row 0 of the tables.
        yIn += 176;
        // The off-screen image wraps every 256 pixels in X and 336 pixels in Y, so it works as a
        // ring buffer: 16 cells across and 21 cells down.
        int sx = xIn % 256;
        int sy = yIn % 336;
        int dCellX = (xIn >> 4) - (lastCameraX >> 4);
        int dCellY = (yIn >> 4) - (lastCameraY >> 4);
        if (dCellX < 0) {
            dCellX = -dCellX;
        }
        if (dCellY < 0) {
            dCellY = -dCellY;
        }
        // A move of more than 8 cells on either axis is too large to patch. All 16 columns are
        // redrawn instead, and the row pass is skipped.
        if (dCellX > 8 || dCellY > 8) {
            dCellX = 16;
            dCellY = 0;
        }
        shootoutStageRef.setClip(0, 0, leftCrowdFrame.getWidth(), leftCrowdFrame.getHeight());
        int rowBase;
        if (dCellX > 0) {
            int j = sx >> 4 << 4;
            int ey = sy & ~0xf;
            int stripStart = (yIn >> 4) * 111 + (xIn >> 4);
            int adTableStart = (yIn >> 4) * mapStride + (xIn >> 4);
            if (xIn > lastCameraX) {
                // When moving right, the newly exposed columns sit at the far edge of the ring.
                // For example, with dCellX = 2 the pass starts 224 pixels, or 14 cells, past the
                // current origin.
                j += 240 - (dCellX - 1 << 4);
                if (j >= 256) {
                    j -= 256;
                }
                stripStart += 15 - (dCellX - 1);
                adTableStart += 15 - (dCellX - 1);
            }
            int i = 0;
            rowBase = stripStart;
            // The cell index starts 12 map rows above the camera row. The pre-increment in the
            // drawCell call means the first cell drawn is 11 rows above.
            int adRow = adTableStart - 12 * mapStride;
            int k;
            while (i < dCellX) {
                int rowOff = rowBase;
                int adOff = adRow;
                k = 21;
                while (k > 0) {
                    drawCell(shootoutStageRef, j, ey, adOff += mapStride);
                    // 1221 is 11 rows of 111 lookup entries. Crowd overlay tiles exist only for
                    // those first rows; beyond them only the ground is drawn.
                    if (rowOff < 1221) {
                        int idx = pitchLookup[rowOff] & 0xffff;
                        // Each lookup entry packs the draw orientation in its top two bits and a
                        // 14-bit tile number in the rest. The tile number times 16 gives the
                        // source X from bits 8 and up and the source Y from the low byte.
                        int orient = (idx & 0xc000) >> 14;
                        int region = (idx & 0x3fff) << 4;
                        int anchor = crowdDirections[orient];
                        shootoutStageRef.setClip(j, ey, 16, 16);
                        shootoutStageRef.drawRegion(rightCrowdFrame, (region & 0xff00) >> 4, region & 0xff, 16, 16, anchor, j, ey, Sprite.anchor(20));
                    }
                    rowOff += 111;
                    ey += 16;
                    if (ey >= 336) {
                        ey = 0;
                    }
                    k--;
                }
                j += 16;
                if (j >= 256) {
                    j = 0;
                }
                i++;
                rowBase++;
                adRow++;
            }
        }
        if (dCellY > 0) {
            int j = sx >> 4 << 4;
            int ey = sy & ~0xf;
            int stripStart = (yIn >> 4) * 111 + (xIn >> 4);
            int adTableStart = (yIn >> 4) * mapStride + (xIn >> 4);
            if (yIn > lastCameraY) {
                // When moving down, the new rows are at the bottom of the 21-row ring. For
                // example, dCellY = 1 starts 320 pixels, or 20 cells, below the origin.
                ey += 320 - (dCellY - 1 << 4);
                if (ey >= 336) {
                    ey -= 336;
                }
                stripStart += (20 - (dCellY - 1)) * 111;
                adTableStart += (20 - (dCellY - 1)) * mapStride;
            }
            int i = 0;
            rowBase = stripStart;
            int adRow = adTableStart;
            int k;
            while (i < dCellY) {
                int rowOff = rowBase;
                k = adRow - 11 * mapStride;
                k--;
                for (int m = 16; m > 0; m--) {
                    drawCell(shootoutStageRef, j, ey, ++k);
                    if (rowOff < 1221) {
                        int idx = pitchLookup[rowOff] & 0xffff;
                        int orient = (idx & 0xc000) >> 14;
                        int region = (idx & 0x3fff) << 4;
                        int anchor = crowdDirections[orient];
                        shootoutStageRef.setClip(j, ey, 16, 16);
                        shootoutStageRef.drawRegion(rightCrowdFrame, (region & 0xff00) >> 4, region & 0xff, 16, 16, anchor, j, ey, Sprite.anchor(20));
                    }
                    rowOff++;
                    j += 16;
                    if (j >= 256) {
                        j = 0;
                    }
                }
                ey += 16;
                if (ey >= 336) {
                    ey = 0;
                }
                i++;
                rowBase += 111;
                adRow += mapStride;
            }
        }
        // Draws the ring image four times, offset by the wrap sizes, so that every split of the
        // wrapped image covers the screen.
        canvas.drawImage(leftCrowdFrame, -sx, -sy, Sprite.anchor(20));
        canvas.drawImage(leftCrowdFrame, -sx + 256, -sy, Sprite.anchor(20));
        canvas.drawImage(leftCrowdFrame, -sx, -sy + 336, Sprite.anchor(20));
        canvas.drawImage(leftCrowdFrame, -sx + 256, -sy + 336, Sprite.anchor(20));
        // These must be updated after drawing. The next call works out the exposed cells from the
        // difference between the old and new positions.
        lastCameraX = xIn;
        lastCameraY = yIn;
    }

    /**
     * Renders a single 16×16 perspective cell at screen position ({@code sx}, {@code sy}).
     * If {@code cellIdx} is out of range a solid magenta fill is drawn; if
     * {@code crowdChars[cellIdx]} is the sentinel 32767 a solid green fill is drawn.
     * Otherwise the ground sprite is drawn either whole or in 2-pixel strips
     * shifted by the cell's slope.
     *
     * @param canvas  the canvas to draw on
     * @param sx      left screen X of the cell
     * @param sy      top screen Y of the cell
     * @param cellIdx index into {@code crowdChars}/{@code buffer}/{@code grassMask}
     */
    private static void drawCell(Canvas canvas, int sx, int sy, int cellIdx) {
        // Valid indices are below mapStride * 32. Out-of-range cells are filled with magenta
        // rather than throwing an exception.
        if (cellIdx >= 0 && cellIdx < mapStride << 5) {
            Image ground = groundSprite.frames[0][0];
            int h = crowdChars[cellIdx];
            byte shade = buffer[cellIdx];
            int packed;
            // The top two bits of the mask, shifted, select one of four offset pairs, stepping by
            // 2 bytes through spriteOffsets2. The low six bits give the row within the cell where
            // the stripe changes.
            int flip = (packed = (grassMask[cellIdx] & 0x7f) + (grassMask[cellIdx] & 0x80)) >> 5 & 6;
            int slot = packed & 0x3f;
            if (h == 32767) {
                canvas.setColor(65280);
                canvas.fillRect(sx, sy, 16, 16);
                return;
            }
            if (shade == 0) {
                canvas.setClip(sx, sy, 16, 16);
                canvas.drawImage(ground, sx - spriteOffsets2[flip + 8], sy - (spriteOffsets2[flip + 8 + 1] - slot), Sprite.anchor(20));
                return;
            }
            for (int stripY = 0; stripY < 16; stripY += 2) {
                // At the stripe-change row, bit 4 of flip toggles, which moves to the other half
                // of the offset table for the remaining 2-pixel strips.
                if (stripY == slot || (stripY + 1) == slot) {
                    flip ^= 4;
                }
                canvas.setClip(sx, sy + stripY, 16, 2);
                canvas.drawImage(ground, sx - (spriteOffsets2[flip] - (h >> 7)), sy - spriteOffsets2[flip + 1], Sprite.anchor(20));
                // Each 2-pixel strip moves the sample point by twice the slope, which produces the
                // perspective shear across the cell.
                h += shade << 1;
            }

            return;
        }
        canvas.setColor(16711935);
        canvas.fillRect(sx, sy, 16, 16);
    }


    /**
     * Draws a single player figure as five overlapping sprite parts at a ground position,
     * followed by three further parts if the frame table entry is within range.
     * Direction bits for each part are decoded from the packed {@code bits} integer.
     * A bar is drawn first when {@code GameState.mode == 1 && GameState.subMode == 1}.
     * If {@code showBall} is true the ball sprite of the set is also drawn.
     *
     * @param canvas   the canvas to draw on
     * @param x        screen X of the player anchor point
     * @param y        screen Y of the player anchor point
     * @param frame    current animation frame index for this player
     * @param bits     packed directions for the parts and the sprite set
     * @param showBall true to also draw the ball sprite
     */
    public static void drawPlayer(Canvas canvas, int x, int y, int frame, int bits, boolean showBall) {
        int front = (bits >> 9) & 3;
        int flipA = (bits >> 8) & 1;
        int set = (bits >> 6) & 3;
        int back = (bits >> 3) & 3;
        int sideFrame = ((bits >> 1) & 3);
        // A side value of 2 is drawn the same as 1, so only frames 0, 1 and 3 are used.
        if (sideFrame == 2) sideFrame = 1;
        int sideFlip = sideFrame;
        if (GameState.mode == 1 && GameState.subMode == 1) {
            Sprite.drawBar(canvas, 857 - cameraX, -72 - cameraY + viewOffset, 60, 320 - (-72 - cameraY + viewOffset));

        }

        // Draw 5 layers
        playerSprites[set][0].draw(canvas, x, y, frame, flipA, 0, 0);
        playerSprites[set][1].draw(canvas, x, y, frame, sideFlip, 0, 0);
        playerSprites[set][2].draw(canvas, x, y, frame, sideFrame, 0, 0);
        playerSprites[set][3].draw(canvas, x, y, frame, back, 0, 0);
        playerSprites[set][4].draw(canvas, x, y, frame, front, 0, 0);

        // The leg parts are drawn only when the frame table entry is a valid index. The comparison
        // uses the table length as its bound.
        if (frameCounts[set][frame] < frameCounts[set].length) {
            legSprites[0].draw(canvas, x - 17, y - 40, frameCounts[set][frame], flipA, 0, 0);
            legSprites[1].draw(canvas, x - 17, y - 40, frameCounts[set][frame], sideFrame, 0, 0);
            legSprites[2].draw(canvas, x - 17, y - 40, frameCounts[set][frame], front, 0, 0);
        }

        if (showBall) {
            ballSprites[set].draw(canvas, x, y, frame, 0, 0, 0);
        }
    }

    private static void drawLines(Canvas canvas, int[] pts, int reserved, int length) {
        int yIndex = 0 + length;
        // Points are stored as x,y pairs, and each segment joins one pair to the next. A length
        // below 4 draws nothing.
        for (int j = 0; j < yIndex - 2; j += 2) {
            int x1 = pts[j] - cameraX;
            int y1 = pts[j + 1] - cameraY;
            int x2 = pts[j + 2] - cameraX;
            int y2 = pts[j + 2 + 1] - cameraY;
            // Skips a segment only when both ends lie on the same outside side of the 240-wide
            // view or the visibleHeight-tall view.
            if ((x1 >= 0 || x2 >= 0) && (x1 <= 240 || x2 <= 240) && (y1 >= 0 || y2 >= 0) && (y1 <= visibleHeight || y2 <= visibleHeight)) {
                canvas.drawLine(x1, y1, x2, y2);
            }
        }
    }

    /**
     * Builds an RGB byte palette of {@code colours} entries.
     * Starting at the second entry, each of the first two colours of {@code src}
     * is written as four shades, each further shade darkened a little more.
     *
     * @param src source packed-RGB colours
     * @return newly-allocated palette array of length {@code colours * 3}
     */
    private static byte[] buildPalette(int[] src, int colours, int extra, boolean dim) {
        int srcIndex = 0;
        int bank = 0;
        // Entry 0 is left black. Only entries 1 to 8 are written, whatever the value of colours,
        // so colours must be at least 9.
        int outIndex = 3;
        byte[] pal = new byte[colours * 3];

        for (int b = 0; b < 2; b++) {
            for (int i = 0; i < 4; i++) {
                for (int ch = 0; ch < 3; ch++) {
                    int raw = (src[srcIndex] >> ((2 - ch) << 3)) & 0xFF;
                    // Shade i is darkened by (45 - 3i) * i * 5 / 6. For example, the shades for i
                    // = 0, 1, 2 and 3 are reduced by 0, 35, 65 and 90, with each value clamped at
                    // 0.
                    int adjusted = raw - (45 - i * 3) * i * 1000 / 1200;
                    if (adjusted < 0) adjusted = 0;
                    pal[outIndex + ch] = (byte) adjusted;
                }
                outIndex += 3;
            }
            srcIndex++;
        }
        return pal;
    }

    /**
     * Clears the cached {@code activeSprite} and, unless {@code keepAds} is set,
     * the {@code ad21Table}.
     *
     * @param keepAds if {@code false} also sets {@code ad21Table = null}
     */
    private static void reset(boolean keepAds) {
        activeSprite = null;
        if (!keepAds) {
            ad21Table = null;
        }
    }

    /**
     * Maintains the {@code dist} counter: it increments toward {@code maxDist}
     * while the same state repeats; a state change resets it to zero;
     * state 6 immediately jumps to {@code maxDist}.
     *
     * @param state the current state
     */
    private static void updateStreak(int state) {
        if (state == 6) {
            dist = maxDist;
            lastState = state;
            return;
        }
        // Counting happens before the state check. On a change the count is reset to zero and does
        // not start at 1.
        if (dist < maxDist) {
            dist++;
        }
        if (state != lastState) {
            dist = 0;
            lastState = state;
        }
    }

    public static boolean isAtTarget() {
        if (!dragMode) {
            updateCamera(pivotX, cameraAngle, 0);
            int targetY;
            if (!flipped) {
                targetY = screenPos[1] - (screenHeight >> 1);
            } else {
                targetY = pivotX - (screenHeight >> 1);
            }
            int targetX = screenPos[0] - (screenWidth >> 1);
            // The camera counts as arrived when both axes are within divisor pixels of the centred
            // target.
            if (cameraX >= targetX - divisor && cameraX <= targetX + divisor && cameraY >= targetY - divisor && cameraY <= targetY + divisor) {
                return true;
            }
            return false;
        }
        // In drag mode arrival depends only on time: elapsed must reach duration.
        if (elapsed >= duration) {
            return true;
        }
        return false;
    }

    /**
     * Advances {@code cameraAngle}.  The increment depends on {@code cameraMode}:
     * 128 for mode 5, 1024 for modes 6 and 7, and 0 for all other modes.
     * The sign of the increment is given by {@code GameState.currentSide()}.
     */
    private static void adjustCameraAngle() {
        int step = 0;
        switch (cameraMode) {
            case 5:
                step = 128;
                break;
            case 6:
            case 7:
                step = 1024;
                break;
        }
        if (GameState.currentSide() == 0) {
            cameraAngle += step;
        } else {
            cameraAngle -= step;
        }
    }

    /**
     * Projects a pitch position to a 2D screen position, storing the result in
     * {@code screenPos[0]} (screenX) and {@code screenPos[1]} (screenY).
     *
     * While the auto camera is active a separate projection (224768/5670) is used;
     * otherwise the 164736/16007 projection is used and scaled by 1125/1000.
     * {@code lift} moves the screen Y up in both cases.
     *
     * @param yaw  first pitch coordinate
     * @param tilt second pitch coordinate
     * @param lift height above ground
     */
    public static void updateCamera(int yaw, int tilt, int lift) {
        int yawScaled;
        if (!GameState.isAutoCamera()) {
            int inv = 32015 - tilt;
            yawScaled = (yaw * 1038) >> 8;
            int scaledA = (1024 - ((99840 - yawScaled) << 10) / (99840 + 195141)) * yawScaled >> 10;
            int scaledB = (164736 - (((99840 - scaledA) * 129) >> 8)) >> 4;
            int posX = ((16007 - inv) * scaledB / 16007 << 4) + 164736;
            screenPos[0] = (posX >> 8) + 147;
            screenPos[1] = (scaledA >> 8) + 16;
            screenPos[0] = screenPos[0] * 1125 / 1000;
            screenPos[1] = screenPos[1] * 1125 / 1000;
            screenPos[1] += (-3780 * lift) >> 16;
            return;
        }
        yaw -= 6641;
        // Positions past the halfway point of 16007 are mirrored, so one formula covers both
        // halves of the pitch.
        if (tilt > 16007) {
            tilt = 32015 - tilt;
            yaw = 11340 - yaw;
        }
        yawScaled = (tilt * 2150) >> 8;
        int scaledA = (1024 - ((38912 - yawScaled) << 10) / (38912 + 22698)) * yawScaled >> 10;
        int scaledB = (224768 - (((38912 - scaledA) * 767) >> 8)) >> 4;
        int posX = ((5670 - yaw) * scaledB / 5670 << 4) + 224768;
        screenPos[0] = (posX >> 8) - 758;
        screenPos[1] = (scaledA >> 8) + 126;
        screenPos[1] += (-4726 * lift) >> 16;
    }

    /**
     * Returns the pitch height at grid position ({@code x}, {@code z}).
     * The pitch is 70 columns wide; the height map is stored as
     * {@code x + z * 70}.
     *
     * @param x grid x column index
     * @param z grid row index
     * @return height value at that grid position
     */
    private static int heightAt(int x, int z) {
        // The caller must keep x within 0..69. No bounds are checked beyond those of the array
        // itself.
        return heightMap[x + z * 70];
    }

    /**
     * Draws the in-game HUD panel: the lineup name and team name, status icons,
     * and a gauge bar.
     * The HUD is drawn only while {@code boxSlot} is 5 and is suppressed in
     * several modes.
     *
     * @param canvas the canvas to paint the HUD onto
     */
    private static void drawHud(Canvas canvas) {
        if (boxSlot != 5 || GameState.mode == 4 || GameState.mode == 15 || GameState.mode == 18) {
            return;
        }
        if (GameState.mode == 1) {
            if (GameState.subMode == 11 || GameState.subMode == 1 || GameState.subMode == 55 || GameState.subMode == 54 || GameState.subMode == 2 || GameState.subMode == 3 || GameState.subMode == 4) {
                return;
            }
        }
        canvas.setClip(0, 0, 240, 320);
        hudBackground.draw(canvas, 9, hudY, 0, 0, 0, 0);
        int[] ki = null;
        int side = GameState.currentSide();
        if (GameState.replayState == 3 || (GameState.mode == 8)) {
            // The second assignment repeats the first; ki ends up as cachedLineup either way, even
            // when it is null.
            if ((ki = GameState.cachedLineup) != null) {
                ki = GameState.cachedLineup;
            }
        } else if (GameState.teams[side].lineup != null) {
            ki = GameState.teams[side].lineup;
        } else if (GameState.cachedLineup != null && GameState.teamIndex == GameState.currentSide()) {
            ki = GameState.cachedLineup;
        }
        if ((GameState.mode == 5 && GameState.subMode == 45) || (GameState.mode == 6 && GameState.subMode == 17) || (GameState.mode == 9 && GameState.subMode == 26)) {
            if (GameState.teamIndex == GameState.currentSide()) {
                ki = MatchUtil.mirrorLineup(GameState.cachedLineup);
            }
        }
        int noLineup = 0;
        if (ki == null) {
            if (GameState.mode == 10 || GameState.mode == 11 || GameState.mode == 14 || GameState.mode == 17 || (GameState.mode == 1 && GameState.subMode == 6)) {
                if (MatchUtil.sideOf(GameState.teamIndex) == 2) {
                    ki = MatchUtil.keeperSets[GameState.currentSide()][0];
                } else {
                    noLineup = 1;
                }
            } else {
                noLineup = 1;
            }
        }
        if (GameState.mode == 12 || (GameState.mode == 1 && GameState.subMode == 5)) {
            ki = GameState.kickoffLineup;
            noLineup = 0;
        }
        if (MatchUtil.isShootout() || (GameState.mode == 1 && (GameState.subMode == 20 || GameState.subMode == 8 || GameState.subMode == 9))) {
            if (GameState.keeperLineup != null && GameState.currentSide() == GameState.keeperLineup[12]) {
                ki = GameState.keeperLineup;
            } else {
                ki = MatchUtil.defaultLineup();
            }
            noLineup = 0;
        }
        // Text and icons need a lineup. The noLineup flag below keeps ki from being dereferenced
        // when it is null.
        if (GameState.mode != 4 && GameState.mode != 15 && (ki != null || MatchUtil.sideOf(GameState.teamIndex) == 2 && GameState.subMode == 17 || GameState.replayState == 3 || GameState.mode == 8)) {
            if (GameState.mode != 1 || (GameState.subMode != 11 && GameState.subMode != 1 && GameState.subMode != 2)) {
                if (noLineup == 0) {
                    TextRenderer.text = TextRenderer.concat(TextRenderer.text, TextRenderer.lineupName(ki));
                    TextRenderer.drawText(canvas, 32, iconX, 1, TextRenderer.text, 0, TextRenderer.text.length(), 1, 0, 20);
                    int kit = TeamTables.kitColours[MatchUtil.playerSlots[GameState.currentSide()][4]][ki[9]];
                    TextRenderer.text = null;
                    TextRenderer.text = TextRenderer.teamName(kit);
                    TextRenderer.drawText(canvas, 19, iconX, 1, TextRenderer.text, 0, TextRenderer.text.length(), 1, 0, 1);
                    canvas.setClip(0, 0, 240, 320);
                    hudCursorX = 3;
                    int iconBaseX = hudBackground.frameWidth(0);
                    if (ki[52] == 1 && GameState.replayState != 5) {
                        mcardsSprite.draw(canvas, iconBaseX + 9 - hudCursorX, iconX + 3, 1, 0, 24, 0);
                    }
                    hudCursorX += mcardsSprite.frameWidth(1) + 2;
                    if (GameState.mode == 1 && GameState.subMode == 5 && animTick % 12 < 6 && GameState.replayState != 5) {
                        mcardsSprite.draw(canvas, iconBaseX + 9 - hudCursorX, iconX + 3, 1, 0, 24, 0);
                    }
                    hudCursorX += mcardsSprite.frameWidth(1) + 2;
                    if (GameState.subMode != 3 && GameState.subMode != 4 && (ki[6] & 0x80000) != 0 && TextRenderer.badgeMode != 3) {
                        mcardsSprite.draw(canvas, iconBaseX + 9 - hudCursorX, iconX + 3, 6, 0, 24, 0);
                    }
                }
            }
        }
        int gauge;
        if (noLineup != 0) {
            gauge = 0;
        } else {
            // A lineup value of 25600 maps to 64, plus 1. For example, a value of 12800 gives a
            // gauge of 33.
            gauge = (ki[79] << 6) / 25600 + 1;
        }
        Sprite.drawBar(canvas, 10, badgeY, gauge, 2);
        playerBarIcon.draw(canvas, 10, badgeY, 0, 0, 20, 0);
    }

    /**
     * Loads the three ball sprites and draws each of their frames once
     * onto {@code pitchStageRef}.
     */
    private static void loadBallSprites() {
        ballSprites = new Sprite[3];
        ballSprites[2] = Sprite.load("/ball_goalkeeper.spr");
        ballSprites[0] = Sprite.load("/ball_common.spr");
        // Drawing every frame once onto the stage pushes the images through the renderer before
        // play starts.
        ballSprites[1] = Sprite.load("/ball_outfield.spr");
        for (int i = 0; i < 3; i++) {
            drawSpriteFrames(ballSprites[i]);
        }
    }

}
