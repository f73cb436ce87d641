/*
 * Interprets a byte-coded layout script held in headerBytes and draws its elements through
 * backBuffer, keeping all interpreter state in static fields. ExecuteOp reads one node at
 * dataOffset and places its box relative to the parent's origin. The current mode and the node's
 * tag can then adjust or replace the drawing, and the method recurses into the node's children.
 * Sub-script nodes jump through a table at delay and run against decodedBuf after PatchConditional
 * has written values into it. CopyData must run before each patch pass so a sub-script starts from
 * unpatched bytes. SyncVariables moves values between arrowFlags and settings through a record
 * table, and SetCursorPos stores the cursor cell.
 */
package unnamed;

final class AppState {

// ---------------------------------------------------------------------
//  Procedural bytecode renderer
// ---------------------------------------------------------------------
    private static int[]    cursorPos = new int[2];   // cursorPos[0] = x, cursorPos[1] = y
    private static byte[]   flags2;
    /**
     * Script bytes; box values, subroutine offsets and variable values are read from here
     * little-endian, low byte first.
     */
    private static byte[]   headerBytes;
    /**
     * Working copy of headerBytes from timer up to tableBase. Its start is read as a table of
     * 16-bit little-endian entries, two bytes per element index, and PatchConditional writes into
     * it; CopyData puts the unpatched bytes back.
     */
    private static byte[]   decodedBuf;
    public static int[]     arrowFlags;
    private static int currentIndex;
    /**
     * Stack of boxes saved by nodes that have an end element, so that element can still be drawn
     * after the children have overwritten cells8; at most eight levels, counted by cellGridDepth.
     */
    private  static  int[][]  cellGrid = new int[8][4];
    private static int   cellGridDepth;
    /**
     * Read position in headerBytes, used directly for the four box values and moved for subroutine
     * calls and variable sync.
     */
    private static int   dataOffset;
    private static int   timer;
    /**
     * Start in headerBytes of the subroutine table: entry n is the 16-bit little-endian start
     * offset at delay + 2n.
     */
    private static int   delay;
    private static int   tableBase;
    /**
     * Start of the record table used by SyncVariables; a negative value makes that method do
     * nothing.
     */
    private static int   varTableOffset;
    public static int    counter;
    public static int    counterLimit;
    /**
     * Set while a selected marked sub-script runs; it switches elements to their alternate index
     * and lets PatchConditional write inside the nested call.
     */
    private static boolean     bonusActive;
    private static int   countdown;
    /**
     * Zero lets every marked sub-script set bonusActive; otherwise only the one whose running
     * marker count equals currentIndex does.
     */
    private static int   markerFilter;
    public static int[]  settings;
    /**
     * Shared scratch for ExecuteOp: slots 0-3 hold the current node's x, y and two size values,
     * and slots 4-7 hold the box of the last container node, which the tag layouts measure
     * against.
     */
    private static int[]  cells8             = new int[8];
    /**
     * Only slots 1, 6, 7 and 8 are read here: the x and y shifts for clipped nodes, a positive
     * switch for the vertical range test, and that range's exclusive upper bound.
     */
    private static int[] cells10            = new int[10];
    private static Painter    backBuffer;
    private static int[] sizeScratch = new int[6];
    private static int[] cache = new int[2];

    private static boolean     drawEnabled = true;
    private static String[]   gradeLabels = {"G","G","G","G","G","G","G","G","G","G"};
    private static int[]      charCodes;
    public static int dirty;
    /**
     * Extra x shift added to elements while slideTarget is positive; ExecuteOp grows it by one per
     * drawn element until it reaches slideTarget.
     */
    private static int                         slideOffset;
    static int                          stateFlag;
    /**
     * Number of tag 47 draws allowed before drawEnabled is cleared and the element is hidden.
     */
    private static int                             tickLimit;
    /**
     * Subtracted from the height of every end element when it is drawn.
     */
    private static int                            heightTrim;
    /**
     * First currentIndex whose hexagon values come from arrowFlags; those lookups subtract 2 from
     * currentIndex, which matches this initial value.
     */
    private static int                            firstCustomIndex        = 2;
    private static int                          slideTarget;
    private static int                        phase       = 0;
    /**
     * Rows 1 to 10 give the tag 41 markers their offsets back from the bottom-right corner and a
     * base frame number.
     */
    private static int[][]       extraTables;
    /**
     * Two colours per hexagon pass: index 2n is the usual colour of pass n and 2n+1 its alternate.
     */
    public static int[] colorCache;
    /**
     * Counts tag 47 draws; compared against tickLimit.
     */
    private static int idleTicks;
    public static int         bestIndex     = -1;

    private static byte[] ad36Data;
    public static SpriteSheet[] sprites;

    private static int activeIndex = -1;

    public static int currentTeam = -1;
    public static int   subState;
    public static int   focusedItem;
    public static int mode;

    /**
     * Per-pass rows of six hexagon values, turned into radii on a scale where 90 maps to 28.
     */
    private static int[][] grid;

    /**
     * Returns the byte length of the op whose code is at decodedBuf[offset]. Simple codes have
     * fixed lengths. For 0x04 and 0x0A/0x0B the length is two header bytes plus recursive
     * measurements at offset + 2. Unknown codes give 0. For example, 0x0A whose byte at offset + 2
     * is 0x01 measures 2 + 3 * 5 = 17.
     */
    private static int MeasureOp(int offset)
    {
        int size = 0;
        // The mask reads the code as an unsigned byte.
        switch (decodedBuf[offset] & 0xff) {
            case 0x01:
                size = 5;
                break;
            case 0x03:
                size = 4;
                break;
            case 0x05:
                size = 15;
                break;
            case 0x06:
                size = 10;
                break;
            case 0x07:
                size = 9;
                break;
            case 0x08:
                size = 13;
                break;
            case 0x10:
                size = 21;
                break;
            case 0x04:
                size += 2; // skip slot
                offset += 2;
                for (int i = 0; i < 9; i++)
                    size += MeasureOp(offset);
                break;
            case 0x0A:
            case 0x0B:
                size += 2; // skip
                offset += 2;
                for (int i = 0; i < 3; i++)
                    size += MeasureOp(offset);
                break;

        }

        return size;
    }


    /**
     * Restores decodedBuf from headerBytes[timer, tableBase), undoing every byte PatchConditional
     * wrote; the copy length is tableBase - timer, so tableBase must not be below timer.
     */
    private static void CopyData()
    {
        System.arraycopy(headerBytes, timer, decodedBuf, 0, tableBase - timer);
    }

    /**
     * Reads a patch list: a count, then per entry an element index, a skip, a control byte, an
     * optional index byte, and literal bytes when neither flag bit is set. Each patch writes
     * (control & 7) bytes, starting at the element's 16-bit table entry plus skip plus one. The
     * same reads run when doWrite is false, so the stream is consumed exactly as it would be when
     * writing.
     */
    private static void PatchConditional(boolean doWrite)
    {
        int i = 0;
        int condIdx;
        int operand3;

        int totalEntries = ReadByte();

        while (i < totalEntries) {
            int targetIndex = ReadByte();
            int skipData = ReadByte();
            // Example: targetIndex 3 reads the entry at bytes 6 and 7; an entry of 0x0120 with
            // skip 4 writes from offset 0x125.
            int targetOffset = (targetIndex << 1);
            int targetByteOffset = decodedBuf[targetOffset] & 0xff | (decodedBuf[targetOffset + 1] & 0xff) << 8;
            int target = targetByteOffset + skipData + 1;
            int conditionCount = ReadByte();
            condIdx = 0;
            int indexBase = 0;
            // Bits 0x40 and 0x80 both take values from state rather than the stream, and both
            // require the extra index byte, though only 0x80 reads it.
            if ((conditionCount & 0xC0) != 0) {

                indexBase = ReadByte();
            }

            // Only the low three bits count bytes, so at most seven are written per entry; with
            // 0x80 and a count of 2 the shift is 8 and then 0, giving the flag's second byte and
            // then its low byte.
            while (condIdx < (conditionCount & 0x7)) {

                if ((conditionCount & 0x40) != 0) {
                    // Writes 1 or 0 and consumes nothing from the stream.
                    operand3 = 0;
                    if (cells10[7] > 0 || counter > counterLimit) {
                        operand3 = 1;
                    }
                } else if ((conditionCount & 0x80) != 0) {
                    // bytes of the flag word, most significant first
                    operand3 = arrowFlags[indexBase] >> ((conditionCount & 7) - 1 - condIdx << 3) & 0xff;
                } else {
                    operand3 = ReadByte();
                }

                if (doWrite) {

                    decodedBuf[target] =  ((byte) operand3);
                }

                condIdx++;
                target++;
            }
            i++;


        }

    }


    /**
     * Runs one node at dataOffset and then its children, returning the marker count so siblings
     * keep numbering markers in order. offsetX and offsetY are the parent's child origin. A
     * clipMode of 1 asks for the scroll shift and range test, and 2 suppresses drawing for this
     * node and, through the value passed down, its children.
     */
    private static int ExecuteOp(int markerCount, int clipMode, int offsetX, int offsetY)
    {
        // 255 means none, both here and for element indices.
        int endElement = 255;

        // p aliases the shared cells8, so child calls overwrite it; anything needed after the
        // children is copied out first.
        int[] p = cells8;
        int op = ReadByte();
        // Four 16-bit little-endian values: x, y and the two sizes of the node's box.
        for (int i = 0; i < 4; ++i) {
            int value = headerBytes[dataOffset] & 0xff | (headerBytes[dataOffset + 1] & 0xff) << 8;
            dataOffset += 2;
            p[i] = value;
        }

        // The clip request is consumed here. It clears to 0, or becomes 2 when the shifted y falls
        // outside [0, cells10[8]) while cells10[7] is positive; with cells10[6] = 50, a y of 40
        // becomes -10 and is hidden.
        if ((clipMode & 1) != 0) {
            clipMode = 0;
            p[0] -= cells10[1];
            p[1] -= cells10[6];
            if (cells10[7] > 0) {
                if (p[1] < 0 || p[1] >= cells10[8]) {
                    clipMode = 2;
                }
            }
        }

        // childX and childY are taken after the parent offset, so children are placed relative to
        // this node's final position.
        p[0] += offsetX;
        p[1] += offsetY;
        int childX = p[0];
        int childY = p[1];
        int element;
        int childCount;
        int drawMode;

        // Container node: reads a child count, then an element, an alternate element, a clip byte
        // and an end element, each present only when its op bit is set, in this order.
        if ((op & 3) < 2) { // 0x00 0x01
            int altElement = 255;
            element = 255;
            childCount = ReadByte();
            if ((op & 0x80) != 0) {
                element = ReadByte();
            }
            if ((op & 0x40) != 0) {
                altElement = ReadByte();
            }

            if (bonusActive && altElement != 255) {
                element = altElement;
            }

            // The byte is skipped and the children inherit clipMode 1, so each of them gets the
            // scroll shift and range test.
            if ((op & 0x20) != 0) {
                ReadByte();
                clipMode = 1;
            }

            // Only the children's origin moves; this node's own x is unchanged.
            if ((op & 0x10) != 0)
                childX -= cells10[1];

            if ((op & 8) != 0)
                endElement = ReadByte();

            // Keeps this container's box in p[4..7] for children whose tags lay themselves out
            // inside it.
            System.arraycopy(p,0,p,4,4);
            drawMode = 0;
        } else if ((op & 3) == 3) {
            // call into a sub-script
            int subroutine = ReadByte();
            // Fresh bytes are copied in, and the patch list that follows the subroutine number is
            // always applied.
            CopyData();
            PatchConditional(true);
            // A marked call becomes active when markerFilter is 0 or its number equals
            // currentIndex; four bytes and a length-prefixed block follow and are skipped, and the
            // marker number advances.
            if ((op & 0x80) != 0) {
                if (markerFilter == 0 || currentIndex == markerCount) {
                    bonusActive = true;
                    countdown = dataOffset;
                }

                dataOffset += 4;
                int skip = ReadByte();
                dataOffset += skip;
                markerCount++;
            }


            // The caller's position is saved and restored around the sub-script, so the stream
            // resumes right after this node; the sub-script's own patches are written only while
            // bonusActive is set.
            int savedOffset = dataOffset;
            dataOffset = headerBytes[delay + (subroutine << 1)] & 0xff | (headerBytes[delay + (subroutine << 1) + 1] & 0xff) << 8;
            ReadByte();
            PatchConditional(bonusActive);
            ExecuteOp(markerCount, clipMode, childX, childY);
            // Clearing the flag and copying the bytes back leaves no patch or alternate element
            // active for later siblings.
            bonusActive = false;
            CopyData();
            dataOffset = savedOffset;

            // A call node draws nothing itself and has no children of its own.
            return markerCount;
        } else {
            // Leaf node: element and draw-mode bytes, no children; p[4..7] still hold whatever box
            // the last container stored.
            element = ReadByte();
            drawMode = ReadByte();
            childCount = 0;
        }

        // A clipMode of 2 hides this node's element and end element, but its children still run.
        if ((clipMode & 2) != 0) {
            element = 255;
            endElement = 255;
        }

        if (element != 255 && (clipMode & 2) == 0) {
            // Looks up the element index in decodedBuf's 16-bit little-endian table, two bytes per
            // index; this entry is what drawElement receives.
            int idx9 = decodedBuf[element << 1] & 0xff | (decodedBuf[(element << 1) + 1] & 0xff) << 8;
            int idx8 = mode;
            // The draw mode's upper bits select a tag; its low two bits go to drawElement.
            int tag = drawMode >> 2;
            int idx7 = p[0];
            int idx6 = p[1];
            int idx5 = p[2];
            int idx4 = p[3];
            boolean visible = true;
            // While drawEnabled is clear, mode 1 with subState 23 hides the element.
            if (idx8 == 1 && subState == 23 && !drawEnabled) {
                visible = false;
            }

            switch (idx8) {
                // In mode 1 a tag can change renderer state, draw extra graphics, or move p[0] and
                // p[1] before the element is drawn.
                case 1:
                    if (tag == 35) {
                        if (bonusActive) {
                            slideTarget = 15;
                        }
                    } else if (tag == 36) {
                        slideTarget = 0;
                    } else if (tag == 40) {
                        Backgrounds.paintBracket(backBuffer);
                    } else if (tag == 41) {
                        // Ten markers are drawn back from the box's bottom-right corner; a marker
                        // uses the odd frame of its pair when the current slot value equals entry
                        // j of its group.
                        backBuffer.setClip(idx7, idx6, idx5, idx4);
                        sprites[59].draw(backBuffer, idx7, idx6, 0, 0, 20, 0);
                        int bottom = idx6 + idx4;
                        int right = idx7 + idx5;

                        for (int j = 1; j < 11; ++j) {
                            int highlight = 0;
                            if (Effects.slotValues[arrowFlags[3]] == Effects.groupEntries[Effects.slotGroups[arrowFlags[3]]][j]) {
                                highlight = 1;
                            }

                            sprites[60].draw(backBuffer, right - extraTables[j][0], bottom - extraTables[j][1], (extraTables[j][2] << 1) + highlight, 0, 3, 0);
                        }
                    } else if (tag == 47) {
                        // Each tag 47 draw counts one tick; once tickLimit is exceeded, the
                        // element is hidden.
                        ++idleTicks;
                        drawEnabled = true;
                        if (idleTicks > tickLimit) {
                            drawEnabled = false;
                            visible = false;
                        }
                    } else if (tag == 48) {
                        drawEnabled = true;
                    } else if (tag == 44 || tag == 45) // hexagon chart
                    {
                        int[] aO = new int[12];
                        // Centre of the box, one less than the exact middle: a box at x 10 with
                        // width 40 gives 29.
                        int danceKone = idx7 + (idx5 >> 1) - 1;
                        int dancePtwo = idx6 + (idx4 >> 1) - 1;
                        // Maps loop order to vertex slot, so pair t fills two opposite vertices: t
                        // = 0 fills slots 3 and 0, t = 1 fills 4 and 1, and t = 2 fills 5 and 2.
                        int[] dance1 = {3, 0, 4, 1, 5, 2};
                        backBuffer.setClip(0, 0, 240, 400);
                        sprites[51].draw(backBuffer, idx7, idx6, 0, 0, 20, 0);
                        // The frame is currentTeam + 1, except that team 5 shares frame 5 with
                        // team 4.
                        int frame = (currentTeam + 1);
                        if (currentTeam == 5) {
                            --frame;
                        }
                        sprites[51].draw(backBuffer, idx7, idx6, frame, 0, 20, 0);
                        if (tag == 44) {
                            backBuffer.setColor(0xFFCC33);
                            int idx2 = 0;
                            for (int t = 0; t < 3; ++t) {
                                for (int gg = 0; gg < 2; ++gg) {
                                    int z = dance1[idx2];
                                    // Clamps the value to 55..100 and maps it linearly to a radius
                                    // of 0..28: 100 gives 28, and 77 gives 28 * 22 / 45 = 13.
                                    int someChange = MathUtil.min(settings[z + 33], 100);
                                    int dance2 = MathUtil.max(someChange, 55);
                                    dance2 = 28 * (dance2 - 55) / 45;
                                    int idx = (gg == 0) ? 1 : -1;
                                    // The cos and sin products are shifted right 16 bits, so those
                                    // results act as fixed-point factors with 16 fraction bits.
                                    aO[z << 1] = danceKone + (idx * ((dance2 * MathUtil.cos(t * 42)) >> 16));
                                    aO[(z << 1) + 1] = dancePtwo + (idx * ((dance2 * MathUtil.sin(t * 42)) >> 16));
                                    ++idx2;
                                }
                            }
                            // Joins the six vertices in slot order, with slot 5 closing back to
                            // slot 0.
                            for (int t = 0; t < 6; ++t) {
                                int fromX = aO[t << 1];
                                int fromY = aO[(t << 1) + 1];
                                int toX;
                                int toY;
                                if (t == 5) {
                                    toX = aO[0];
                                    toY = aO[1];
                                } else {
                                    toX = aO[(t + 1) << 1];
                                    toY = aO[((t + 1) << 1) + 1];
                                }
                                backBuffer.drawLine(fromX, fromY, toX, toY);
                            }
                        }

                        else {
                            int passes;
                            // Two outlines are drawn only for subStates 17, 18 and 40.
                            if ((subState != 17) && (subState != 18) && (subState != 40)) {
                                passes = 1;
                            } else {
                                passes = 2;
                            }

                            int[] danceColor = grid[0];

                            // For subState 0 or 1 with a custom index, the six values come from
                            // four arrowFlags blocks offset by currentIndex - 2.
                            if ((subState == 0 || subState == 1) && currentIndex >= firstCustomIndex) {
                                sizeScratch[0] = arrowFlags[33 + (currentIndex - 2)];
                                sizeScratch[1] = arrowFlags[44 + (currentIndex - 2)];
                                sizeScratch[2] = arrowFlags[55 + (currentIndex - 2)];
                                sizeScratch[3] = arrowFlags[66 + (currentIndex - 2)];
                                sizeScratch[4] = arrowFlags[55 + (currentIndex - 2)];
                                sizeScratch[5] = arrowFlags[55 + (currentIndex - 2)];
                                danceColor = sizeScratch;
                            }

                            for (int oo = 0; oo < passes; ++oo) {

                                // This reloads grid[oo] unless subState is 0 with a custom index,
                                // so subState 1 ends up using grid values.
                                if (subState != 0 || currentIndex < firstCustomIndex) {
                                    danceColor = grid[oo];
                                }
                                // The alternate colour is used when the low byte exceeds value >>
                                // 16 and the middle byte exceeds the low byte.
                                if ((colorCache[oo << 1] & 0xFF) > colorCache[oo << 1] >> 16 && (colorCache[oo << 1] >> 8 & 0xFF) > (colorCache[oo << 1] & 0xFF)) {
                                    backBuffer.setColor(colorCache[(oo << 1) + 1]);
                                } else {
                                    backBuffer.setColor(colorCache[oo << 1]);
                                }
                                int idx3 = 0;
                                for (int t = 0; t < 3; ++t) {
                                    for (int idx2 = 0; idx2 < 2; ++idx2) {
                                        int z = dance1[idx3];
                                        // The radius scales the value by 28/90: 90 gives 28, and
                                        // 45 gives 14.
                                        int dance2 = danceColor[idx3] * 28 / 90;
                                        int sign = idx2 == 0 ? 1 : -1;
                                        aO[z << 1] = danceKone + (sign * ((dance2 * MathUtil.cos(t * 42)) >> 16));
                                        aO[(z << 1) + 1] = dancePtwo + (sign * ((dance2 * MathUtil.sin(t * 42)) >> 16));
                                        ++idx3;
                                    }
                                }
                                for (int t = 0; t < 6; ++t) {
                                    int fromX = aO[t << 1];
                                    int fromY = aO[(t << 1) + 1];
                                    int toX;
                                    int toY;
                                    if (t == 5) {
                                        toX = aO[0];
                                        toY = aO[1];
                                    } else {
                                        toX = aO[(t + 1) << 1];
                                        toY = aO[((t + 1) << 1) + 1];
                                    }
                                    int fromDx = (MathUtil.cos(t * 42)) >> 16;
                                    int fromDy = (MathUtil.sin(t * 42)) >> 16;
                                    int toDx;
                                    int toDy;

                                    if (t == 5) {
                                        toDx = (MathUtil.cos(0)) >> 16;
                                        toDy = (MathUtil.sin(0)) >> 16;
                                    } else {
                                        toDx = (MathUtil.cos(t * 42)) >> 16;
                                        toDy = (MathUtil.sin(t * 42)) >> 16;
                                    }

                                    backBuffer.drawLine(fromX, fromY, toX, toY);
                                    // Each edge is drawn a second time, moved by the shifted-down
                                    // cos and sin values.
                                    backBuffer.drawLine(fromX + fromDx, fromY + fromDy, toX + toDx, toY + toDy);
                                }
                            }


                        }
                    }

                    // Tag 1 keeps the container's x and centres the element vertically: a
                    // container at y 100 with height 40 and an element of height 10 gives y 115.
                    if (tag == 1)
                    {
                        p[0] = (short) p[4];
                        p[1] = (short) (p[5] + p[7] / 2 - p[3] / 2);
                    }
                    // Tags 2..11 become positions 1..10, spread over the columns of
                    // Effects.columnLayout[arrowFlags[1]], whose entry 0 is the column count and
                    // whose later entries are rows per column. Position 5 with columns of 4 and 6
                    // rows lands in the second column, first row: x two thirds across and y one
                    // seventh down the container.
                    if (tag >= 2 && tag <= 11) {
                        int var68 = 0;
                        int var69 = 0;
                        int var70 = Effects.columnLayout[arrowFlags[1]][0];
                        int var71 = 0;
                        --tag;

                        for (int var23 = 0; var23 < var70; ++var23) {
                            if (tag <= Effects.columnLayout[arrowFlags[1]][var23 + 1]) {
                                var68 = tag;
                                var69 = Effects.columnLayout[arrowFlags[1]][var23 + 1];
                                break;
                            }
                            tag -= Effects.columnLayout[arrowFlags[1]][var23 + 1];
                            ++var71;
                        }
                        // Multiplying by 32015 and 24622 before dividing keeps the fractions from
                        // truncating to zero; the same factors are divided out after scaling by
                        // the container size.
                        p[0] = ((short) (p[4] + 32015 * (var71 + 1) / (var70 + 1) * p[6] / 32015));
                        p[1] = ((short) (p[5] + var68 * 24622 / (var69 + 1) * p[7] / 24622));
                        backBuffer.setClip(0, 0, 240, 320);
                        backBuffer.setColor(0xff0000);
                        // A 1 by 1 red mark is drawn at the point, then y is raised so the
                        // element's middle sits on it.
                        backBuffer.drawRect(p[0], p[1], 1, 1);
                        p[1] -= p[3] / 2 - 1;
                    }
                    // Tags 30 to 32 place the element in the space the container leaves around it:
                    // 30 centred at a quarter height, 31 at three quarters, and 32 three quarters
                    // across and centred vertically, with shifts for arrowFlags[1] values 1, 3 and
                    // 4.
                    if (tag == 30) {
                        p[0] = (short) (p[4] + (p[6] - p[2]) / 2);
                        p[1] = (short) (p[5] + (p[7] - p[3]) / 4);

                        if (arrowFlags[1] == 4)
                            p[1] -= (short) ((p[7] - p[3]) / 6);
                        if (arrowFlags[1] == 3)
                            p[1] -= (short) ((p[7] - p[3]) / 8);

                    } else if (tag == 31) {

                        p[0] = (short) (p[4] + (p[6] - p[2]) / 2);
                        p[1] = (short) (p[5] + (p[7] - p[3]) * 3 / 4);

                        if (arrowFlags[1] == 4)
                            p[1] += (short) ((p[7] - p[3]) / 4);
                        if (arrowFlags[1] == 3)
                            p[1] += (short) ((p[7] - p[3]) / 8);

                    } else if (tag == 32) {
                        p[0] = (short) (p[4] + (p[6] - p[2]) * 3 / 4);
                        p[1] = (short) (p[5] + (p[7] - p[3]) / 2);
                        if (arrowFlags[1] == 3)
                            p[0] -= (short) ((p[6] - p[2]) / 8);
                    }

                    if (arrowFlags[1] == 1) {
                        if (tag >= 30) {
                            if (tag <= 32) {
                                p[0] -= (short) ((p[6] - p[2]) / 8);
                            }
                        }
                    }

                    break;
                case 3:
                    if (tag == 35) {
                        if (bonusActive) {
                            slideTarget = 10;
                        }
                    } else if (tag == 36) {
                        slideTarget = 0;
                    } else if (tag == 10) {
                        // Packs the look value: the low five bits of stats[53] pass through, its
                        // bits 5 and 6 move to bits 9 and 10, and the side goes into bit 8;
                        // stats[53] = 0x2B on side 1 gives 0x30B.
                        int[] stats = TeamData.playerStats[GameState.getCurrentSide()][TeamData.selectedPlayer];
                        int look = (stats[53] >> 5 & 3) << 9 | GameState.getCurrentSide() << 8 | (stats[53] >> 3 & 3) << 3
                                | (stats[53] >> 1 & 3) << 1 | stats[53] & 1;

                        CharacterRenderer.drawCharacter(backBuffer,  idx7 - CharacterRenderer.keeperSpriteWidth + idx5 / 2,  idx6, 131, look, false);
                    }
                    break;
                default:
                    break;
            }

            // While a slide target is set, elements are pushed right by the current offset; the
            // offset grows by one per drawn element, with dirty set to 3, until it arrives.
            if (slideTarget > 0) {
                p[0] += slideOffset;
            }

            if (slideOffset < slideTarget) {
                ++slideOffset;
                dirty = 3;
            }

            if (visible) {
                // A drawMode of 2 passes false as the second argument.
                drawElement(idx9, drawMode != 2, p[0], p[1], p[2], p[3], drawMode & 3);
            }
        }

        // When the stack is full, the end element is dropped rather than saved.
        if (endElement != 255 && cellGridDepth < 8) {
            System.arraycopy(p, 0, cellGrid[cellGridDepth++], 0, 4);
        } else {
            endElement = 255;
        }

        // Children run from this node's origin and pass the marker count along.
        for (int idx2 = 0; idx2 < childCount; ++idx2) {

            markerCount = ExecuteOp(markerCount, clipMode, childX, childY);
        }

        if (endElement != 255) {
            // Uses the box saved before the children ran, since they overwrote cells8; its height
            // is reduced by heightTrim.
            int[] saved = cellGrid[--cellGridDepth];

            drawElement(decodedBuf[endElement << 1] & 0xff | (decodedBuf[(endElement << 1) + 1] & 0xff) << 8, drawMode != 2, saved[0], saved[1], saved[2], saved[3] - heightTrim, drawMode & 3);
        }
        return markerCount;
    }

    /**
     * Walks six-byte records after a length byte at varTableOffset + 9: a slot, a kind, then a
     * 32-bit little-endian value. Each slot is marked in flags2 with the kind's low six bits plus
     * 0x80. Kind bit 0x40 makes the value a settings index, copied in the direction set by store;
     * otherwise a load writes the value itself and a store leaves it alone. A length byte of 12
     * means two records.
     */
    private static void SyncVariables(boolean store)
    {
        if (varTableOffset >= 0) {
            int savedOffset = dataOffset;
            dataOffset = varTableOffset + 9;
            int count = ReadByte() / 6;
            for (int i = 0; i < count; i++) {
                int slot = ReadByte();
                int kind = ReadByte();
                flags2[slot] = (byte) (kind & 0x3f | 0x80);
                int value = headerBytes[dataOffset] & 0xff | (headerBytes[dataOffset + 1] & 0xff) << 8 | (headerBytes[dataOffset + 2] & 0xff) << 16
                        | (headerBytes[dataOffset + 3] & 0xff) << 24;
                dataOffset += 4;
                if ((kind & 0x40) != 0) {
                    // value is an index into the saved settings
                    if (store) {
                        settings[value] = arrowFlags[slot];
                    } else {
                        arrowFlags[slot] = settings[value];
                    }
                } else if (!store) {
                    arrowFlags[slot] = value;
                }
            }
            // Restores the read position so the caller's stream is undisturbed.
            dataOffset = savedOffset;
        }
    }

    /**
     * Stores a cursor cell in cursorPos; with keypadType 6, a zero x or y is stored as 9.
     */
    public static void SetCursorPos(int x, int y)
    {
        if (Config.keypadType == 6) {
            if (x == 0) {
                x = 9;
            }
            if (y == 0) {
                y = 9;
            }
        }
        if (Config.keypadType == 6 && GameState.controlMode == 1 && (GameState.screenId == 11 || GameState.screenId == 1) && x == 9 && y == 9) {
            cursorPos[1] = 9;
            cursorPos[0] = 9;
            return;
        }
        cursorPos[0] = x;
        cursorPos[1] = y;
    }
}
