/*
 * Decodes team and player records from the packed byte array compressedData into static tables:
 * the arrowFlags slot ranges, flags3, Board.pendingObject rows and Label names. initPlayers drives
 * a match setup. It picks the two team ids from settings or from the cell table, reads each team's
 * record header through readShort and readRatio, passes a 12-int info array to
 * BattleController.setupSide, and then has loadPageLabels fill the 18 names and object rows per
 * side. loadSlotData and computeSlotStates fill parallel arrowFlags ranges for whichever side
 * arrowFlags[144] selects. resetState clears flags3 and barLevels before a new setup.
 */
package unnamed;

import unnamed.Label;
import unnamed.Graphics;
import unnamed.GameImage;

final class AppState {
    private static int[][] grid;
    private static int[] charCodes;
    private static int[] borderPixels;
    /**
     * Indexed by gameState[30] to get the int row handed to every BoardEngine call in initPlayers.
     */
    public static int[][] cellTable;
    public static int gameMode;
    public static int[] gameState;
    public static int tickCounter;
    public static int colCount;
    public static boolean hasBonus = false;
    private static Graphics bufferA;
    public static GameImage[] icons;
    private static Graphics[] bufferList;
    public static int dirty;
    public static int mode;
    private static int activeIndex = -1;
    private static int timer;
    private static Graphics backBuffer;
    public static int[] extraCodes = new int[18];
    private static int fadeAlpha = 0;
    public static int counter;
    public static int scrollOffset;
    public static int[] settings;
    public static int[] arrowFlags;
    private static int currentIndex;
    /**
     * Shared scratch label returned by readString, so each result is overwritten by the next call
     * unless copied.
     */
    public static Label textBuffer = new Label(500, 0);
    public static Label[][] labelBuffers;
    private static Label headerText;
    private static Label[] altRowText = new Label[2];
    public static Label[] cellText = new Label[2];
    public static int[] flags3;
    /**
     * Shared label returned by both loadName and loadValue, which is why every caller stores a
     * copy().
     */
    public static Label tempText = new Label();
    /**
     * Source of every record; multi-byte values are little-endian and record offsets come from the
     * readShort table.
     */
    static byte[] compressedData;
    private static int[][] blockGrid;
    public static int layoutType;
    public static int pickFlag;
    public static int leftPosition;
    public static int rightPosition;
    public static int leftScore;
    public static int rightScore;
    public static int flagsIndex;
    public static int levelsIndex;
    public static int extraIndex;
    public static boolean autoPlay = false;
    public static Label[][] names;
    public static boolean isHome;
    public static int[] barLevels;
    /**
     * Subtracted from currentIndex to turn it into a slot number in computeSlotStates.
     */
    private static int slotBase = 2;
    public static boolean autoPlayFlag = false;
    private static byte[] nameBytes = new byte[17];
    private static int defaultCount = 10;
    static byte[] codeBytes = new byte[46];
    public static int[][] slotOrder;

    /**
     * Writes per-slot display values for one side: arrowFlags[144] of 0 means 11 slots starting at
     * 0, otherwise 7 slots. Values go to 22+i (copied from 157), 99+i (state codes 4..11) and 88+i
     * (markers 0, 1, 5 or 6).
     */
    private static void computeSlotStates() {
        int rowLimit;

        if (autoPlayFlag) {
            rowLimit = 5;
        } else {
            rowLimit = 11;
        }

        int srcSlot = arrowFlags[1];

        int slotCount;
        boolean firstSide;
        if (arrowFlags[144] == 0) {
            slotCount = 11;
            firstSide = true;
        } else {
            slotCount = 7;
            firstSide = false;
        }

        for (int i = 0; i < slotCount; i++) {
            pickBarColor(i, srcSlot);
            // Clears every marker first, so only the passes below can set 1, 5 or 6.
            arrowFlags[i + 22] = arrowFlags[157];
            arrowFlags[i + 88] = 0;
        }

        for (int i = 0; i < rowLimit; i++) {
            int state;
            // The checks run in priority order: a locked slot reads 7 even if it is also active.
            if (Lookup.isLocked(srcSlot, i)) {
                state = 7;
            } else if (Lookup.isActive(srcSlot, i)) {
                state = 5;
            } else if (Lookup.isReserved(srcSlot, i)) {
                state = 6;
            } else {
                state = 4;
            }

            // The selected slot is raised by 4 on the first side only; with currentIndex 5 and
            // slotBase 2, slot 3 moves from 4 to 8.
            if (currentIndex - slotBase == i && arrowFlags[144] == 0) {
                state += 4;
            }

            arrowFlags[i + 99] = state;
        }

        for (int i = 0; i < 18; i++) {
            int result = getCellState(i, BattleController.getCurrentSide());
            // In BattleController mode 5, cells 0 and 11 always count as occupied.
            if (BattleController.mode == 5
                && (i == 0 || i == 11)) {
                result = 6;
            }
            // Any cell state other than -1 sets marker 6. On the second side the cell number is
            // shifted down by 11, so with rowLimit 11 cell 13 marks 88+2.
            if (result != -1) {
                if (firstSide) {
                    if (i < rowLimit) {
                        arrowFlags[i + 88] = 6;
                    }
                } else {
                    if (i >= rowLimit) {
                        arrowFlags[88 + (i - 11)] = 6;
                    }
                }
            }
        }

        int mapped = arrowFlags[9];
        int currentSlot = currentIndex - slotBase;
        boolean mapsToListed = false;
        // arrowFlags[9] holds a cell number, with 0xff meaning none, and counts only when it falls
        // on the side being shown. On the second side it is rebased by rowLimit: with rowLimit 11,
        // cell 13 becomes slot 2.
        if ((((mapped >= rowLimit) && (arrowFlags[144] == 1))
            || ((mapped < rowLimit) && (arrowFlags[144] == 0)))
            && mapped != 0xff) {
            mapsToListed = true;

            if (arrowFlags[144] == 1) {
                mapped -= rowLimit;
            }
        }

        // A negative slot means currentIndex is below slotBase, and then no selection marker is
        // written. Otherwise the mapped slot gets 5, and the current slot gets 1 unless it already
        // carries 6.
        if (currentSlot >= 0) {
            if (mapped == currentSlot && mapsToListed) {
                arrowFlags[currentSlot + 88] = 5;
            } else {
                if (arrowFlags[currentSlot + 88] != 6) {
                    arrowFlags[currentSlot + 88] = 1;
                }
                if ((mapped != 0xff)
                    && mapsToListed) {
                    arrowFlags[mapped + 88] = 5;
                }
            }
        }
    }

    /**
     * Assembles four bytes low-first: bytes 01 02 00 00 give 0x0201, that is 513.
     */
    private static int readInt(int srcOffset) {
        return (compressedData[srcOffset] & 0xFF) | ((compressedData[srcOffset + 1] & 0xFF) << 8) | ((compressedData[srcOffset + 2] & 0xFF) << 16) | ((compressedData[srcOffset + 3] & 0xFF) << 24);
    }

    /**
     * Takes the byte at offset 29 of the team's record, subtracts 50 and multiplies by 3, capped
     * at 100. A byte of 80 gives 90, and 90 gives 100. There is no lower bound, so small or
     * sign-extended bytes give negative results.
     */
    static int readRatio(int srcOffset) {
        int y = readShort(srcOffset);
        int z;
        z = (compressedData[y + 29] - 50) * 3;
        return MathUtil.min(z, 100);
    }

    /**
     * Looks up entry srcOffset in a table of 16-bit little-endian offsets whose base is readInt(1)
     * + 1. If readInt(1) is 100, entry 3 is read from bytes 107 and 108.
     */
    public static int readShort(int srcOffset) {
        int offset = (srcOffset << 1) + readInt(1) + 1;
        return (compressedData[offset]) & 0xFF | ((compressedData[offset + 1]) & 0xFF) << 8;
    }

    static Label loadName(int ptr) {
        measureText(tempText, 402, ptr);
        return tempText;
    }

    static Label loadValue(int ptr) {
        measureText(tempText, 362, ptr);
        return tempText;
    }

    /**
     * Picks the settings[200] team when isLeft matches isHome, otherwise settings[201]. The +30
     * skips the record header to the first player entry.
     */
    private static int getPageOffset(boolean isLeft) {
        int x = isLeft == isHome ? 1 : 0;
        x = (x != 0) ? settings[200] : settings[201];
        return readShort(x) + 30;
    }

    /**
     * The z argument is not read. The slot range follows arrowFlags[144]: 11 slots from 0, or 7
     * slots from 11.
     */
    static void loadSlotData(boolean z) {
        int[] abilStats = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        int s;
        int b;
        if (arrowFlags[144] == 0) {
            s = 11;
            b = 0;
        } else {
            s = 7;
            b = 11;
        }

        for (int i = 0; i < s; i++) {
            int j = i;
            if (autoPlay) {
                // In autoPlay a slot whose cell state is 3 reads from the row at indexOfTeam
                // instead of its own row.
                if (getCellState(b + i, BattleController.getCurrentSide()) == 3) {
                    j = indexOfTeam(b + i) - b;
                }

                arrowFlags[i + 110] = Board.pendingObject[BattleController.getCurrentSide()][b + j][69];
                arrowFlags[i + 121] = Board.pendingObject[BattleController.getCurrentSide()][b + j][61];

                if (arrowFlags[i + 121] == 2) {
                    arrowFlags[i + 132] = 1;
                } else {
                    arrowFlags[i + 132] = 0;
                }
            } else {
                // Otherwise one flags3 word carries three packed bytes: 0x030201 gives 1, 2 and 3
                // at offsets 110, 121 and 132.
                arrowFlags[i + 110] = flags3[20 + slotOrder[0][i + b]] & 0xFF;
                arrowFlags[i + 121] = (flags3[20 + slotOrder[0][i + b]] >> 8) & 0xFF;
                arrowFlags[i + 132] = (flags3[20 + slotOrder[0][i + b]] >> 16) & 0xFF;
            }
        }
        int pageOffset = getPageOffset(true);
        // Either 0 or 11; it is used as the base column into slotOrder[0].
        int player = arrowFlags[144] * 11;
        int se;
        if (arrowFlags[144] == 0) {
            se = 11;
        } else {
            se = 7;
        }
        for (int i = 0; i < se; i++) {
            int p = pageOffset;
            // Skip the entries that precede this slot
            for (int j = 0; j < slotOrder[0][i + 0 + player]; j++) {
                // Each entry is one header byte whose low nibble is the name length (0 meaning
                // 16), then the name, then 6 more bytes. A nibble of 5 advances by 12.
                int skipLength = compressedData[p] & 0xF;
                if (skipLength == 0) {
                    skipLength = 16;
                }
                p += skipLength + 1 + 6;
            }

            // The high nibble of the header goes to 146+i; a zero there becomes 8 for every slot
            // except the first.
            arrowFlags[i + 146] = (byte) ((compressedData[p] >> 4) & 0xF);
            if (arrowFlags[i + 146] == 0 && i != 0) {
                arrowFlags[i + 146] = 8;
            }

            int u = compressedData[p++] & 0xF;

            if (u == 0) {
                u = 16;
            }

            // In gameMode 3 the slot equal to settings[22] takes its name from the first 12 bytes
            // of nameBytes instead.
            if (gameMode != 3 || i != settings[22]) {
                // Decode the name, folding multi-byte sequences into single chars
                int length = u;
                int base = p;
                char[] chars = new char[length];
                for (int c = 0; c < length; c++) {
                    // The count of leading one bits in a lead byte gives the sequence length, and
                    // each continuation byte adds 6 bits. Bytes C3 A9 give bits 2, code 0x03 and
                    // then 0xE9. base and length move so that later characters skip the consumed
                    // bytes.
                    if ((compressedData[c + base] & 0x80) != 0) {
                        int bits;
                        for (bits = 1; (compressedData[c + base] & 1 << 7 - bits) != 0 && bits < 7; bits++) {
                        }
                        int code = compressedData[c + base] & (1 << 7 - bits) - 1;
                        while (bits > 1) {
                            code = code << 6 | compressedData[c + base + 1] & 0x3f;
                            length--;
                            bits--;
                            base++;
                        }
                        chars[c] = (char) code;
                    } else {
                        chars[c] = (char) compressedData[c + base];
                    }
                    // A zero byte truncates the name at this index; the test runs after the
                    // character was stored.
                    if (compressedData[c + base] == 0) {
                        length = c;
                        break;
                    }
                }
                labelBuffers[0][i] = new Label(chars, 0, length).copy();
            } else {
                labelBuffers[0][i] = readString(nameBytes, 0, 12).copy();
            }

            // Advances by the undecoded byte count u, not by the shortened length, to reach the
            // packed stat word.
            p += u;

            int cB = readInt(p);

            int _T = 0;
            // Ten 3-bit fields, lowest bits first. (x*7+4)/7 equals x for 0..7, so each stat
            // becomes (x+3)*10, in the range 30..100; a field of 2 gives 50.
            for (int j = 0; j < 10; ++j) {
                abilStats[j] = (cB >> _T) & 0x7;
                abilStats[j] = (abilStats[j] * 7 + 4) / 7 + 3;
                abilStats[j] *= 10;
                abilStats[j] = MathUtil.max(abilStats[j], 10);
                abilStats[j] = MathUtil.min(abilStats[j], 100);
                _T += 3;
            }

            p += 4;

            arrowFlags[i + 33] = abilStats[5];
            arrowFlags[i + 44] = abilStats[0];
            arrowFlags[i + 55] = abilStats[7];
            arrowFlags[i + 66] = abilStats[8];

            // The byte after the stat word keeps only its low 7 bits.
            arrowFlags[i + 77] = (byte) (compressedData[p] & 0x7F);
        }

        // The first side copies formation row settings[202] into arrowFlags 11..21; the second
        // side fills the same range with 18.
        if (player == 0) {
            int si = 11;
            int formation = settings[202];
            for (int i = 0; i < 11; ++i) {
                arrowFlags[si] = Lookup.formationSlots[formation][i];
                si++;
            }
        } else {
            int si = 11;
            for (int i = 0; i < 11; ++i) {
                arrowFlags[si++] = 18;
            }
        }
    }

    /**
     * Fills names[pageIndex] and, unless skip is set, the Board.pendingObject row of each of the
     * 18 players. se1 must point at the first entry header, because names are read by walking se1
     * forward while co is located again from getPageOffset for every player.
     */
    private static void loadPageLabels(int pageIndex, int se1,
                                       boolean sideIsPlayer, boolean skip) {
        char[] name = new char[17];

        for (int i = 0; i < 18; i++) {
            // For the player's side, the object row comes from indexOfTeam(i), but the name is
            // still stored under i.
            int p = sideIsPlayer ? indexOfTeam(i) : i;
            int[] obj = Board.pendingObject[pageIndex][p];

            int[] e = new int[12];
            int co = getPageOffset(sideIsPlayer);

            // Skip the entries that precede this slot
            for (int j2 = 0; j2 < i; ++j2) {
                int skipLength = compressedData[co] & 0xf;
                if (skipLength == 0) {
                    skipLength = 16;
                }
                co += skipLength + 1 + 6;
            }

            int entryLength = compressedData[co] & 0xf;
            if (entryLength == 0) {
                entryLength = 16;
            }

            int di = co + (entryLength + 1);
            int n2 = readInt(di);

            di += 4;

            int k2 = 0;
            for (int j2 = 0; j2 < 10; ++j2) {
                e[j2] = (n2 >> k2) & 0x7;
                e[j2] = (e[j2] * 7 + 4) / 7 + 3;
                e[j2] *= 10;
                e[j2] = MathUtil.max(e[j2], 10);
                e[j2] = MathUtil.min(e[j2], 100);
                // Field 5 is scaled to 210 percent and field 6 to 40 percent: 50 becomes 105 and
                // 20.
                if (j2 == 5) {
                    e[j2] = e[j2] * 210 / 100;
                } else if (j2 == 6) {
                    e[j2] = e[j2] * 40 / 100;
                }
                k2 += 3;
            }

            // After ten fields k2 is 30, so the top two bits of the word give t4. The next byte's
            // low 7 bits give t5, and the byte after it gives g (bits 0-2), c (bit 4) and u (bits
            // 6-7).
            byte t4 = (byte) ((n2 >> k2) & 3);
            byte t5 = (byte) (compressedData[di++] & 0x7f);
            byte g = (byte) (compressedData[di] & 0x7);
            byte c = (byte) ((compressedData[di] >> 4) & 0x1);
            byte u = (byte) ((compressedData[di] >> 6) & 0x3);

            // e[10] packs three 2-bit values at bits 5, 3 and 1 plus c at bit 0. With u=1, g=2,
            // t4=3 and c=1 this is 55. The gameMode 3 override takes settings 14, 12 and 13 and
            // leaves bit 0 clear.
            if (sideIsPlayer && gameMode == 3 && i == settings[22]) {
                e[10] = ((settings[14]) & 0x3) << 5 | ((settings[12]) & 0x3) << 3
                        | (settings[13] & 0x3) << 1;
            } else {
                e[10] = (u & 0x3) << 5 | (g & 0x3) << 3 | (t4 & 0x3) << 1
                        | c & 0x1;
            }

            e[11] = t5;

            int nameLength = compressedData[se1++] & 0xF;
            if (nameLength == 0) {
                nameLength = 16;
            }

            // This override compares p rather than i, and it always uses 12 bytes. se1 still skips
            // the encoded name so the walk stays aligned.
            if (sideIsPlayer && gameMode == 3 && p == settings[22]) {
                int j2;
                for (j2 = 0; j2 < 12; ++j2) {
                    name[j2] = (char) (nameBytes[j2] & 0xFF);
                }

                se1 += nameLength;
                nameLength = j2;
            } else {
                for (int j2 = 0; j2 < nameLength; ++j2) {
                    name[j2] = (char) (compressedData[se1++] & 0xFF);
                }
            }

            int length = nameLength;
            int ni = 0;

            if (length == -1) {
                for (int te = 0; name[te] != 0; ++te) {
                    length = te + 1;
                }
            }

            // Decode the name, folding multi-byte sequences into single chars
            char[] name1 = new char[length];
            for (int j2 = 0; j2 < length; ++j2) {
                // Same multi-byte folding as in loadSlotData, with ni counting consumed
                // continuation bytes.
                if ((name[j2 + ni] & 0x80) != 0) {
                    int bits;
                    for (bits = 1; (name[j2 + ni] & 1 << 7 - bits) != 0 && bits < 7; bits++) {
                    }

                    int code = name[j2 + ni] & (1 << 7 - bits) - 1;

                    while (bits > 1) {
                        code = code << 6 | name[j2 + ni + 1] & 0x3f;
                        --length;
                        --bits;
                        ++ni;
                    }

                    name1[j2] = (char) code;
                } else {
                    name1[j2] = name[j2 + ni];
                }

                if (name[j2 + ni] == 0) {
                    length = j2;
                    break;
                }
            }
            names[pageIndex][i] = new Label(name1, 0, length).copy();

            if (!skip) {
                // flags3[73] holds the 1..10 value drawn in resetState; the matching entry gets a
                // flag bit and +10 on four stats.
                boolean isPlayer = sideIsPlayer && flags3[73] == i;

                obj[9] = p;
                obj[10] = p;
                obj[11] = i;
                obj[12] = pageIndex;
                obj[13] = e[11];
                obj[52] = 0;
                obj[61] = 0;

                obj[14] = (Board.sideType(pageIndex) == 1) ? 128 : 0;

                obj[7] = 217;
                obj[8] = 486;

                obj[32] = -1;
                obj[33] = -1;

                obj[38] = e[0];
                obj[39] = e[1];
                obj[40] = e[2];
                obj[42] = e[3];
                obj[43] = e[4];
                // The multiply happens before the shift: e[5] of 105 gives 10500 >> 8 = 41, so
                // 191.
                obj[49] = 150 + (e[5] * 100 >> 8);
                obj[44] = e[6];
                obj[45] = e[7];
                obj[46] = e[8];
                obj[47] = e[9];
                obj[53] = e[10];
                // Copied before the bonus is applied, so it keeps the unboosted value.
                obj[54] = obj[38];

                if (isPlayer) {
                    obj[6] |= 0x80000;
                    obj[46] += 10;
                    obj[38] += 10;
                    obj[45] += 10;
                    obj[39] += 10;
                }

                obj[46] = MathUtil.min(obj[46], 255);
                obj[51] = obj[42];
                obj[41] = obj[40];

                // Stored bar levels apply only on the current side in layout 1 or 3; every other
                // case uses 25600, the same default resetState writes.
                obj[79] = (BattleController.getCurrentSide() == pageIndex
                           && (layoutType == 3 || layoutType == 1)) ? barLevels[p]
                          : 25600;
            }

            // Skips the 6 trailing bytes, matching the +6 in the skip loops.
            se1 += 6;
        }
    }

    /**
     * With z2 false only resetPlayerStats runs. Otherwise any of bits 6-8 in flags3[slot] sets
     * 0x40000, and a nonzero flags3[40+slot] sets 0x80000, on the current side's rows.
     */
    public static void applyFlags(boolean z2) {
        resetPlayerStats();

        if (z2) {
            for (int i = 0; i < 18; ++i) {
                if ((flags3[slotOrder[0][i]] & 0x1c0) != 0) {
                    Board.pendingObject[BattleController.getCurrentSide()][i][6] |= 0x40000;
                }
                if (flags3[40 + slotOrder[0][i]] != 0) {
                    Board.pendingObject[BattleController.getCurrentSide()][i][6] |= 0x80000;
                }
            }
        }
    }

    /**
     * The lookup table starts at compressedData[0]*4 + 4. The top two bits of each record byte
     * choose offset 20 or 21, and the low 6 bits of the byte there select a 4-byte table entry.
     * Type 8 counts as 1, and 9 also matches 2 or 9.
     */
    private static boolean isSameType(int ia, int ib, int ai, int bi) {
        int ga = compressedData[0];
        int de = ga << 2;
        de += 1;
        de += 3;
        int s2 = de;
        byte[] types = new byte[2];
        int ju = compressedData[ia + 20 + ai] >> 6;
        int gju = compressedData[ib + 20 + bi] >> 6;
        int ka = 20;
        if ((ju & 3) == 1) {
            ++ka;
        }
        int kb = 20;
        if ((gju & 3) == 1) {
            ++kb;
        }
        types[0] = compressedData[s2 + ((compressedData[ia + ka + ai] & 0x3f) << 2)];
        types[1] = compressedData[s2 + ((compressedData[ib + kb + bi] & 0x3f) << 2)];

        int i;
        for (i = 0; i < 2; i++) {
            if (types[i] == 8) {
                types[i] = 1;
            }
        }
        if (types[0] == types[1]) {
            return true;
        } else {
            for (i = 0; i < 2; i++) {
                if (types[i] == 9
                    && (types[i ^ 1] == 2
                        || types[i ^ 1] == 9)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stops at the first zero byte, so "AB" followed by zero with length 12 gives length 2. Each
     * byte maps to one char without multi-byte decoding.
     */
    private static Label readString(byte[] buf, int offset, int length) {
        Label result = textBuffer;

        for (int i = 0; i < length; i++) {
            if (buf[i + offset] == 0) {
                length = i;
                break;
            }
        }

        result.setLength(length);
        for (int i = 0; i < length; i++) {
            result.setCharAt(i, (char) (buf[i + offset] & 0xFF));
        }
        return result;
    }

    static void initPlayers() {
        // isHome starts true and is cleared below when the local team is found on the right.
        isHome = true;
        Board.prepareBattle();

        int leftLink = settings[230];
        int rightLink = settings[232];

        int a = settings[200];
        int b = settings[201];

        // Layout 3 takes the pair from settings 233 and 234, and isHome is cleared when the left
        // id differs from codeBytes[0].
        if (layoutType == 3) {
            a = settings[233];
            b = settings[234];

            if (a != codeBytes[0]) {
                isHome = false;
            }
        }

        if (settings[194] == 2) {
            layoutType = 1;
            // When gameState[7] is 0 or 2, positions and scores are read from
            // cellTable[gameState[30]]. They are reported from gameState[29]'s viewpoint, so left
            // and right swap when that id is b.
            if (gameState[7] != 0 && gameState[7] != 2) {
                if (gameState[7] == 1) {
                    BoardEngine.finishRound();
                    if (settings[200] == gameState[29]) {
                        isHome = true;
                    } else {
                        isHome = false;
                    }
                }
            } else {
                BoardEngine.updateHighlight(cellTable[gameState[30]]);

                a = settings[233];
                b = settings[234];

                int leftCell = BoardEngine.indexOfValue(cellTable[gameState[30]], a);
                int rightCell = BoardEngine.indexOfValue(cellTable[gameState[30]], b);

                BoardEngine.updateCellStates(cellTable[gameState[30]]);

                if (gameState[29] == a) {
                    leftPosition = BoardEngine.findSortedPosition(cellTable[gameState[30]], a);
                    rightPosition = BoardEngine.findSortedPosition(cellTable[gameState[30]], b);
                    leftScore = BoardEngine.getCellScore(leftCell, cellTable[gameState[30]]);
                    rightScore = BoardEngine.getCellScore(rightCell, cellTable[gameState[30]]);
                    // Packs the opponent's team id in the low bits and its link value shifted by
                    // 8: b=5 with link 2 gives 517.
                    flags3[60] = b | rightLink << 8;
                } else {
                    isHome = false;
                    leftPosition = BoardEngine.findSortedPosition(cellTable[gameState[30]], b);
                    rightPosition = BoardEngine.findSortedPosition(cellTable[gameState[30]], a);
                    leftScore = BoardEngine.getCellScore(rightCell, cellTable[gameState[30]]);
                    rightScore = BoardEngine.getCellScore(leftCell, cellTable[gameState[30]]);
                    flags3[60] = a | leftLink << 8;
                }
            }
        }

        // One array is reused for both sides. Index 0 is 1 for left and 0 for right, index 3 is
        // the side number, and index 11 stays 0.
        int[] info = new int[12];
        loadSides(a, b, true, false, false);

        int leftOffset = readShort(a);
        // loadName and loadValue share tempText, so each result is copied before the next call
        // overwrites it.
        altRowText[0] = loadName(a).copy();
        cellText[0] = loadValue(a).copy();
        info[0] = 1;
        if (settings[194] == 2 && a != gameState[29]) {
            info[1] = compressedData[leftOffset + 27] >> 4 & 0xf;
            info[2] = 1;
        } else {
            info[1] = (byte) settings[202];
            info[2] = (byte) settings[203];
        }
        info[3] = 0;
        info[4] = 0;
        for (int i = 0; i < 5; i++) {
            info[i + 5] = blockGrid[0][i];
        }
        info[10] = readRatio(a);
        BattleController.setupSide(0, info);
        // The +30 moves past the record header to the first player entry, where loadPageLabels
        // starts reading names.
        leftOffset += 30;
        loadPageLabels(0, leftOffset, isHome, false);

        int rightOffset = readShort(b);
        cellText[1] = loadValue(b).copy();
        altRowText[1] = loadName(b).copy();
        info[0] = 0;
        if (settings[194] == 2 && b != gameState[29]) {
            info[1] = compressedData[rightOffset + 27] >> 4 & 0xf;
            info[2] = 1;
        } else {
            info[1] = (byte) settings[202];
            info[2] = (byte) settings[203];
        }
        info[3] = 1;
        info[4] = 0;
        for (int i = 0; i < 5; i++) {
            info[i + 5] = blockGrid[1][i];
        }
        info[10] = readRatio(b);
        BattleController.setupSide(1, info);
        rightOffset += 30;
        // The right page treats a side as the player's only when the left one was not.
        loadPageLabels(1, rightOffset, !isHome, false);

        // Team id and link id of each side, in pairs
        int[] sides = {settings[200], settings[230], settings[201], settings[232]};
        // Layout 2 always controls side 0. Otherwise the side whose team id matches gameState[29]
        // (mode 2) or codeBytes[0] (mode 4) is chosen, and none is set if neither matches.
        if (layoutType == 2) {
            BattleController.setControlledSide(0);
        } else {
            for (int i = 0; i < 2; i++) {
                if (settings[194] == 2) {
                    if (sides[i << 1] == gameState[29]) {
                        BattleController.setControlledSide(i);
                    }
                } else if (settings[194] == 4 && sides[i << 1] == codeBytes[0]) {
                    BattleController.setControlledSide(i);
                }
            }
        }
        updateMatchup(settings[200], settings[201]);
    }

    public static void reloadFlags() {
        // Clears with keepLinks but sends only flags3, not barLevels or extraCodes.
        resetState(false, true);
        sendIntArray(flags3, 256, flagsIndex, false);
    }

    /**
     * flags3 must hold at least 256 ints. keepLinks saves bits 3-5 of flags3[0..17] and the low
     * byte of flags3[20..37] across the wipe: a value of 0x7F in flags3[2] comes back as 0x38.
     */
    public static void resetState(boolean sync, boolean keepLinks) {
        resetPlayerStats();

        if (keepLinks) {
            int[] links = new int[18];
            int[] prices = new int[18];

            for (int i = 0; i < 18; ++i) {
                links[i] = (flags3[i + 0] & 0x38) >> 3;
                prices[i] = flags3[i + 20] & 0xFF;
            }

            for (int i = 0; i < 256; ++i) {
                flags3[i] = 0;
            }

            for (int i = 0; i < 18; ++i) {
                flags3[i + 0] |= links[i] << 3;
                flags3[i + 20] |= prices[i];
            }
        } else {
            for (int i = 0; i < 256; ++i) {
                flags3[i] = 0;
            }
        }

        for (int i = 0; i < 18; ++i) {
            barLevels[i] = 25600;
        }

        flags3[61] = 0;
        flags3[63] = 0;
        flags3[65] = -101;
        flags3[69] = -101;

        if (gameMode == 3 && !keepLinks) {
            settings[45] = 0;
            settings[46] = 0;
            settings[47] = 0;
            settings[49] = 0;
            settings[48] = 0;
        }

        // The low byte mod 10 plus 1 gives a value from 1 to 10, later matched against page
        // indices in loadPageLabels.
        int seed = (MathUtil.nextRandom() & 0xFF) % 10 + 1;

        flags3[73] = seed;

        randomizeOffsets();

        if (sync) {
            sendIntArray(flags3, 256, flagsIndex, false);
            sendIntArray(barLevels, 18, levelsIndex, false);

            // extraCodes is never sent in gameMode 3.
            if (gameMode != 3) {
                sendIntArray(extraCodes, 18, extraIndex, false);
            }
        }

        // Passing false limits this to a second resetPlayerStats call, with no flag bits applied.
        applyFlags(false);
    }

}
