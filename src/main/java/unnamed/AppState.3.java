/*
 * Draws text and tiled frames from shared static state. A header byte table picks the font sprite
 * for each cell type, and a second byte buffer holds nested drawing ops. Callers pass a Graphics
 * through drawText or drawScrollText, which store it or pass it on to AppLauncher, which draws the
 * cells. layoutLines must run before scrolled drawing: it fills frameTable and sets counter,
 * cursorOffset and the arrow flags that drawScrollText and drawPageNumbers then read. bestIndex
 * and lastFrame cache the font sprite and frame last selected, and measuring calls reset bestIndex
 * so the next draw selects again.
 */
package unnamed;

final class AppState {
    private static int[][] grid;
    private static int[] cellSizes = new int[2];
    private static byte[] fontData;
    private static int stateCode;
    private static byte[] bufferB;

    protected static int[] codeOffsets;
    private static int[] charCodes;
    private static int[] borderPixels;
    public static int mode;
    /**
     * Header data is read little-endian through two separate cursors: retryCount for the
     * fixed-width readers and dataOffset for zero-terminated strings. tableBase indexes 6-byte
     * records whose first byte is a sprite index for each cell type.
     */
    private static byte[] headerBytes;
    private static int dataOffset;
    private static int retryCount;
    private static int tableBase;
    /**
     * Op records read by measureWidth and measureHeight: byte 0 is the opcode and the operands
     * start at byte 2.
     */
    private static byte[] decodedBuf;
    private static int cursor;
    private static int[] cursorPos = new int[2];
    private static Graphics graphics;

    public static Sprite2[] sprites;
    private static boolean flagA = false;
    /**
     * Filled by layoutLines through AppLauncher.loadFrames; entry 0 holds the line count that is
     * copied into counter.
     */
    private static short[] frameTable;
    public static int counter;
    public static int scrollOffset;
    public static int cursorOffset;
    /**
     * layoutLines sets entries 253 and 254 to 1 when text lies above or below the visible lines,
     * and drawPageNumbers draws an arrow sprite for each.
     */
    public static int[] arrowFlags;
    public static int subState;
    private static int[] cells8 = new int[8];
    private static int animFrame;
    public static int focusedItem;
    /**
     * Cell type and frame last selected on a font sprite; -1 means nothing is cached, so the next
     * drawTextLine or drawScrollText always calls setFrame.
     */
    public static int bestIndex = -1;
    private static int lastFrame = -1;
    public static Label[][] labelBuffers;
    public static Label tempText = new Label();

    /**
     * Draws the two labels whose ids are in cursorPos, plus scroll arrows; nothing is drawn when
     * both ids are 0.
     */
    private static void drawPageNumbers(int cellType, int unusedY, int arrowStyle, int margins) {
        if (cursorPos[0] == 0 && cursorPos[1] == 0) {
            return;
        }
        if (GameCore.gameState != 3 && GameCore.gameState != 5) {
            // Skipped when both ids are 9 and the timer has expired or the state is 6, except that
            // in state 6 it still draws when ScreenState.showDmgNum is 1 and the phase is 11 or 1.
            if (cursorPos[0] != 9 || cursorPos[1] != 9 || !GameCore.isTimerExpired() && GameCore.gameState != 6
                    || GameCore.gameState == 6 && ScreenState.showDmgNum == 1 && (ScreenState.phase == 11 || ScreenState.phase == 1)) {

                graphics.setClip(0, 0, 240, 400);
                if (arrowStyle != 255) {
                    Graphics g = graphics;
                    if (mode == 1) {
                        // Arrows are drawn only in mode 1 when arrowStyle is not 255, following
                        // the flags that layoutLines set.
                        if (arrowFlags[253] == 1) {
                            sprites[38].drawSprite(g, 100, 390, 2, 0, 3, 0);
                        }
                        if (arrowFlags[254] == 1) {
                            sprites[38].drawSprite(g, 140, 390, 3, 0, 3, 0);
                        }
                    }
                }

                // In game state 4 with subState 38 the labels are skipped unless flagA is set,
                // though the arrows above were already drawn.
                if (GameCore.gameState == 4 && subState == 38 && !flagA) return;
                graphics.setClip(0, 0, 240, 400);
                int length = measureText(tempText, cursorPos[0], 0);
                if (Sprite2.rotation != 0) {
                    // With rotation the left label is given x 56, y 0, which drawTextLine turns
                    // into the screen position (0, 344).
                    drawTextLine(56, 0, cellType, tempText, 0, length, 0, 17);
                } else {
                    // margins packs two values: the low four bits are the side inset and the
                    // higher bits the distance up from 400. For margins 0x35 the left label goes
                    // to (5, 397) and the right one to (235, 397).
                    drawTextLine(margins & 15, 400 - (margins >> 4), cellType, tempText, 0, length, 0, 36);
                }

                length = measureText(tempText, cursorPos[1], 0);
                if (Sprite2.rotation != 0) {
                    drawTextLine(56, 222, cellType, tempText, 0, length, 0, 17);
                } else {
                    drawTextLine(240 - (margins & 15), 400 - (margins >> 4), cellType, tempText, 0, length, 0, 40);
                }
            }
        } else if (GameCore.isTimerExpired()) {
            return;
        }
    }

    /**
     * Reads bytes from dataOffset up to a zero byte, each byte becoming one char, and leaves
     * dataOffset just past the terminator. The buffer is cleared first, so its old contents never
     * reach the result.
     */
    private static String readString(StringBuffer buffer) {
        buffer.setLength(0);
        int pos = 0;

        char ch;
        while ((ch = (char)readStringByte()) != 0) {
            buffer.insert(pos, ch);
            ++pos;
        }

        return buffer.toString();
    }

    private static int readUnsignedByte() {
        int value = headerBytes[retryCount] & 255;
        ++retryCount;
        return value;
    }

    private static int readUnsignedShort() {
        // Little-endian: the bytes 0x34 then 0x12 give 0x1234. The & 255 stops Java's signed bytes
        // from sign-extending into the result.
        int value = headerBytes[retryCount] & 255 | (headerBytes[retryCount + 1] & 255) << 8;
        retryCount += 2;
        return value;
    }

    private static int readInt() {
        // Same byte order over four bytes; a top byte of 0x80 or more gives a negative int.
        int value = headerBytes[retryCount] & 255 | (headerBytes[retryCount + 1] & 255) << 8
                | (headerBytes[retryCount + 2] & 255) << 16 | (headerBytes[retryCount + 3] & 255) << 24;
        retryCount += 4;
        return value;
    }

    private static int readStringByte() {
        int value = headerBytes[dataOffset] & 255;
        ++dataOffset;
        return value;
    }

    /**
     * Loads the text for id + index into the caller's Label, overwriting it, and returns its
     * length in Label units, not pixels.
     */
    public static int measureText(Label text, int id, int index) {
        AppLauncher.loadText(id + index, text);
        return text.length();
    }

    // With the high bit set the id selects a label buffer to copy from; otherwise the text is loaded by id.
    public static Label resolveString(Label text, int id, int index) {
        Label result;
        if ((id & '\u8000') != 0) {
            int idx = id & '\u7FFF';
            int length = labelBuffers[idx][index].length();
            result = labelBuffers[idx][index].substring(0, length);
        } else {
            AppLauncher.loadText(id + index, text);
            Label joined;
            // The Label returned is the one joinParts produces from the loaded text and
            // labelBuffers[0].
            result = joined = text.joinParts(labelBuffers[0]);
        }

        return result;
    }

    /**
     * Selects frame 0 on the cell type's font sprite and asks AppLauncher how much of the text
     * fits in width. bestIndex is reset because this frame change goes around the draw cache.
     */
    private static int setFontAndMeasure(int cellType, Label text, int unusedIndex, int width) {
        sprites[headerBytes[tableBase + cellType * 6] & 0xFF].setFrame(0);
        bestIndex = -1;
        return AppLauncher.lengthAt(text, 0, width);
    }

    /**
     * Keeps g for later drawPageNumbers calls and hands it to AppLauncher before drawing.
     */
    public static void drawText(Graphics g, int x, int y, int cellType, Label text, int startIndex, int count, int frame, int unusedFlag, int colorIndex) {
        graphics = g;
        AppLauncher.setGraphics(g);
        drawTextLine(x, y, cellType, text, startIndex, count, frame, colorIndex);
    }

    public static void drawTextLine(int x, int y, int cellType, Label text, int startIndex, int count, int frame, int colorIndex) {
        int dx, dy;
        // When Sprite2.rotation is nonzero the coordinates turn a quarter, so x 56, y 222 lands at
        // (222, 344).
        if (Sprite2.rotation != 0) {
            dx = y;
            dy = 400 - x;
        } else {
            dx = x;
            dy = y;
        }

        // setFrame is called only when the cell type or frame has changed since the last draw.
        if (bestIndex != cellType || lastFrame != frame) {
            sprites[headerBytes[tableBase + cellType * 6] & 0xFF].setFrame(frame);
            lastFrame = frame;
            bestIndex = cellType;
        }

        // Mode 1 with cell type 3 lays the glyphs along a slanted line, using
        // FixedMath.cosScaled(71) and sinScaled(71) shifted down by 16. Glyphs are placed one at a
        // time while x stays below 90, and the rest are then drawn as one run.
        if (mode == 1 && cellType == 3) {
            int baseX = dx;
            int baseY = dy;
            int accum = 0;
            int curX = baseX;

            for (int idx = 0; idx < count; ++idx) {
                if (curX < 90) {
                    // accum is the distance travelled along the line so far; projecting it onto
                    // each axis gives this glyph's position.
                    curX = baseX + (FixedMath.cosScaled(71) * accum >> 16);
                    int y2 = baseY + (FixedMath.sinScaled(71) * accum >> 16);
                    AppLauncher.drawCell(text, idx, 1, curX, y2, Sprite2.colorFor(colorIndex));

                    // measure one glyph to advance along the slanted line
                    int probeType = cellType;
                    int one = 1;
                    int probeIdx = idx;
                    Label probe = text;

                    sprites[headerBytes[tableBase + probeType * 6] & 0xFF].setFrame(0);
                    bestIndex = -1;
                    // The advance is the glyph's length plus 1. Since bestIndex is now -1, the run
                    // draw below selects the frame again.
                    int len = AppLauncher.lengthAt(probe, probeIdx, one) + 1;

                    int stepX = FixedMath.cosScaled(71) * len >> 16;
                    int stepY = FixedMath.sinScaled(71) * len >> 16;
                    // The step's length along the line is rebuilt with sqrtOf, so accum stays a
                    // distance along the slant rather than an x offset.
                    accum += FixedMath.sqrtOf(stepX * stepX + stepY * stepY);
                    continue;
                }
                int x2 = baseX + (FixedMath.cosScaled(71) * accum >> 16);
                int y2 = baseY + (FixedMath.sinScaled(71) * accum >> 16);
                // draw the remaining glyphs from idx in one run
                sprites[headerBytes[tableBase] & 0xFF].setFrame(frame);
                lastFrame = frame;
                bestIndex = 0;
                // The run is drawn 2 pixels below the per-glyph positions.
                y2 += 2;
                AppLauncher.drawCell(text, idx, (count - idx), x2, y2, Sprite2.colorFor(colorIndex));
                break;
            }
        } else {
            AppLauncher.drawCell(text, startIndex, count, dx, dy, Sprite2.colorFor(colorIndex));
        }
    }

    /**
     * Breaks the text to width into frameTable, works out how many lines fit in span, updates the
     * arrow flags from scrollOffset and returns the height of the whole text.
     */
    private static int layoutLines(int cellType, Label text, int unusedIndex, int width, int start, int span) {
        sprites[headerBytes[tableBase + cellType * 6] & 0xFF].setFrame(0);
        bestIndex = -1;
        AppLauncher.loadFrames(text, 0, width, frameTable, start, (short) 92);
        int charHeight = AppLauncher.getCharHeight();
        // Visible line count: a span of 100 with 12-pixel lines gives 8.
        cursorOffset = span / charHeight;
        counter = frameTable[0];

        if (scrollOffset <= 0) {
            arrowFlags[253] = 0;
        } else {
            arrowFlags[253] = 1;
        }

        // The down arrow stays on while lines remain past the visible window: counter 10,
        // scrollOffset 2 and 8 visible give 10 >= 10, so it turns off.
        if (scrollOffset + cursorOffset >= counter) {
            arrowFlags[254] = 0;
        } else {
            arrowFlags[254] = 1;
        }

        return counter * charHeight;
    }

    public static int getFontHeight(int cellType) {
        sprites[headerBytes[tableBase + cellType * 6] & 0xFF].setFrame(0);
        bestIndex = -1;
        return AppLauncher.getCharHeight();
    }

    /**
     * Always measures with the font of cell type 1, the record at tableBase + 6.
     */
    public static int getStringWidth(Label text, int unusedIndex) {
        sprites[headerBytes[tableBase + 6] & 0xFF].setFrame(0);
        bestIndex = -1;
        return AppLauncher.measureLength(text);
    }

    public static void drawScrollText(Graphics g, int startIndex, int x, int y, int cellType, Label text, int frame, int colorIndex) {
        AppLauncher.setGraphics(g);
        if (bestIndex != cellType || lastFrame != frame) {
            sprites[headerBytes[tableBase + cellType * 6] & 0xFF].setFrame(frame);
            lastFrame = frame;
            bestIndex = cellType;
        }

        // At most cursorOffset lines are drawn, fewer near the end of the text.
        int count = cursorOffset;
        if (counter - startIndex <= count) {
            count = counter - startIndex;
        }

        if (startIndex < 1) {
            startIndex = 1;
        }

        // With counter 10, cursorOffset 8 and startIndex 3, count becomes 7 and startIndex 4. A
        // startIndex of 0 is raised to 1 and stays 1.
        if (startIndex != 1) {
            startIndex++;
        }

        if (startIndex > counter) {
            startIndex = 1;
            count = counter;
        }

        AppLauncher.drawFrames(text, frameTable, startIndex, count, x, y, Sprite2.colorFor(colorIndex));
    }

    /**
     * Fills a rectangle from up to a 3x3 grid of op cells that begins two bytes past offset.
     * Corner cells are drawn once, while the middle row and middle column repeat to stretch across
     * the height and width.
     */
    private static void drawTiledText(int offset, int left, int top, int width, int height, int cols, int rows) {
        int span = 0;
        int[] colWidths = {0, 0, 0};
        int[] rowHeights = {0, 0, 0};
        offset += 2;
        int startOffset = offset;

        // Measure column widths and row heights.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (row == 0) {
                    colWidths[col] = measureWidth(offset);
                }
                if (col == 0) {
                    rowHeights[row] = measureHeight(offset);
                }
                offset += measureOp(offset);
            }
        }

        // Reset the offset to the start.
        int cellOffset = startOffset;
        int curY = top;

        // Draw each cell.
        for (int r = 0; r < rows; r++) {
            int repeat = 1;
            if (r == 1) {
                // Middle row repeats are (height minus top and bottom heights) / middle height +
                // 1; height 50 with row heights 10, 8, 10 gives 30/8+1 = 4.
                repeat = (height - (rowHeights[0] + rowHeights[2])) / rowHeights[1] + 1;
            }
            int rowOff = cellOffset;

            for (; repeat > 0; repeat--) {
                int curX = left;
                cellOffset = rowOff;
                for (int c = 0; c < cols; c++) {
                    int colRepeat = 1;
                    if (c == 1) {
                        colRepeat = (width - (colWidths[0] + colWidths[2])) / colWidths[1] + 1;
                    }
                    int cw = colWidths[c];
                    // A middle row that would run into the bottom row is cut short, and every span
                    // is also capped at cells8[7].
                    if (r == 1 && curY + rowHeights[r] > top + height - rowHeights[2]) {
                        span = FixedMath.min(top + height - rowHeights[2] - curY, cells8[7]);
                    } else {
                        span = FixedMath.min(rowHeights[r], cells8[7]);
                    }

                    for (; colRepeat > 0; colRepeat--) {
                        // Middle tiles are cut at the right column: width 100 with column widths
                        // 10, 20, 10 gives 5 tiles at x 10 to 90, where the tile at 70 keeps 20
                        // and the one at 90 gets 0.
                        if (c == 1 && curX + colWidths[c] >= left + width - colWidths[2]) {
                            cw = left + width - colWidths[2] - curX;
                        }
                        drawElement(cellOffset, false, curX, curY, cw, span, 0);
                        curX += colWidths[c];
                    }
                    // Snapping to this point makes the right column always start at left + width
                    // minus its own width.
                    if (c == 1) {
                        curX = left + width - colWidths[2];
                    }
                    cellOffset += measureOp(cellOffset);
                }
                curY += span;
            }

            // After the stretched rows, the bottom row starts exactly rowHeights[2] above the
            // bottom edge.
            if (r == 1) {
                curY = top + height - rowHeights[2];
            }
        }
    }

    /**
     * Width of one op, taken directly from operand bytes or from sprite frame widths. Ops 4 and 10
     * add the widths of their first three children, op 11 uses its first child, and unknown
     * opcodes give 0.
     */
    private static int measureWidth(int offset) {
        int width = 0;

        switch (decodedBuf[offset] & 255) {
            case 1:
                width = sprites[decodedBuf[offset + 2] & 255].getWidth(decodedBuf[offset + 3] & 255);
                break;
            case 3:
                width = sprites[decodedBuf[offset + 2] & 255].getWidth(0);
                break;
            case 4:
            case 10:
                offset += 2;
                for (int k = 0; k < 3; k++) {
                    width += measureWidth(offset);
                    offset += measureOp(offset);
                }
                break;
            case 5:
                width = decodedBuf[offset + 2] & 255;
                break;
            case 6:
                // Op 6 repeats one frame, so its width is the frame width times the count byte.
                width = sprites[decodedBuf[offset + 2] & 255].getWidth(0) * (decodedBuf[offset + 3] & 255);
                break;
            case 7:
            case 8:
            case 12:
                width = decodedBuf[offset + 2] & 255;
                break;
            case 11:
                offset += 2;
                width += measureWidth(offset);
                break;
            case 16:
                width = decodedBuf[offset + 3] & 255;
                break;
            default:
                break;
        }
        return width;
    }

    /**
     * Mirrors measureWidth along the other axis: op 4 adds the heights of children 0, 3 and 6, one
     * per row of its 3x3 group. Op 11 adds three children, op 10 uses only its first, and op 16
     * reads byte 5.
     */
    private static int measureHeight(int offset) {
        int height = 0;

        switch (decodedBuf[offset] & 255) {
            case 1:
                height = sprites[decodedBuf[offset + 2] & 255].getHeight(decodedBuf[offset + 3] & 255);
                break;
            case 3:
                height = sprites[decodedBuf[offset + 2] & 255].getHeight(0);
                break;
            case 4:
                offset += 2;
                for (int k = 0; k < 3; k++) {
                    height += measureHeight(offset);
                    for (int m = 0; m < 3; m++) {
                        offset += measureOp(offset);
                    }
                }
                break;
            case 5:
                height = decodedBuf[offset + 3] & 255;
                break;
            case 6:
                height = sprites[decodedBuf[offset + 2] & 255].getHeight(0);
                break;
            case 7:
            case 8:
            case 12:
                height = decodedBuf[offset + 3] & 255;
                break;
            case 10:
                offset += 2;
                height += measureHeight(offset);
                break;
            case 11:
                offset += 2;
                for (int k = 0; k < 3; k++) {
                    height += measureHeight(offset);
                    offset += measureOp(offset);
                }
                break;
            case 16:
                height = decodedBuf[offset + 5] & 255;
                break;
            default:
                break;
        }
        return height;
    }

}
