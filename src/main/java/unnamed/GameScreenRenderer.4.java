package unnamed;

import java.util.Random;

public final class GameScreenRenderer implements AssetHost {

    private static short[] crowdChars;

    private static byte[] buffer;

    public static int screenWidth;

    public static int screenHeight;

    private static int[] adTable10;

    private static int[] adTable11;

    private static int[] adTable12;

    private static int[] adTable13;

    private static Sprite centerMarker;

    private static TextBuffer sceneRef;

    private static TextBuffer scoreImage;

    private static byte[][] colorTable;

    public static short[][][] colourSpans;

    public static int boxSlot;

    private static int baseValue;

    private static int counter;

    private static int posX;

    private static int posY;

    private static int alpha;

    private static int fadeDir;

    private static TextBuffer boxText;

    private static int textLength;

    private static int loadState;

    private static int textY;

    private static int[] boxValues;

    private static int lastBox;

    private static int lastSub;

    private static boolean cameraFlag;

    private static int cooldown2;

    public static int hudState;

    public static TextBuffer emptyText;

    private static Sprite glovesSprite;
    private static Sprite spriteC;
    private static Sprite spriteD;

    private static Sprite podiumSprite;

    public static void loadAnimations() {
        String s = Config.screenMode == 3 ? "/menuplayer.anim" : "/playergfx.anim";
        int frameCount = 0;
        int extraCount = 0;
        int k = 0;
        Assets.prepare(s);
        int l;
        // Null when the asset has no index entry; the header reads below then fail on a null
        // array.
        byte[] data = (l = Assets.indexOf(s)) == -1 ? null : Decompressor.decompress(l);
        // Skips the first three header bytes; data[3] is the version byte checked just below.
        k++;
        k++;
        k++;
        k++;
        // format flags (version 2 and later): bit 0 = one byte per frame,
        // bit 1 = extra data per direction, bit 2 = frame count stored per animation
        int byteFrames = 0;
        int hasExtra = 1;
        int countPerAnim = 0;
        // Version 2 and later carry a flags byte at offset 4; older files keep the defaults:
        // two-byte frames, extra data present and a frame count per direction.
        if ((data[3] & 0xff) >= 2) {
            k++;
            int flags = data[4] & 0xff;
            if ((flags & 1) != 0) {
                byteFrames = 1;
            }
            if ((flags & 2) == 0) {
                hasExtra = 0;
            }
            if ((flags & 4) != 0) {
                countPerAnim = 1;
            }
        }
        int j1 = data[k++] & 0xff;
        int i6;
        // Animation count is a little-endian 16-bit value, e.g. bytes 0x2C 0x01 give 300.
        int i1 = (i6 = data[k++] & 0xff) << 8 | j1;
        colorTable = new byte[i1][7];
        colourSpans = new short[i1][8][];
        k++;
        k++;
        // Two bytes per animation are skipped here and not stored.
        for (int l1 = 0; l1 < i1; l1++) {
            k += 2;
        }
        k++;
        k++;
        for (int i2 = 0; i2 < i1; i2++) {
            for (int k2 = 0; k2 < 7; k2++) {
                // Slot 6 is not read from the header; it holds the frame count, filled in below.
                if (k2 != 6) {
                    colorTable[i2][k2] = data[k++];
                }
            }

            if (countPerAnim != 0) {
                j1 = data[k++] & 0xff;
                i6 = data[k++] & 0xff;
                frameCount = i6 << 8 | j1;
                // The count is kept as a byte, so counts above 127 read back negative from
                // getFrameCount and counts from 256 up wrap.
                colorTable[i2][6] = (byte) frameCount;
            }
            int m2 = 0;
            do {
                // one entry per bit set in the direction mask
                int bits = colorTable[i2][0] & 0xff;
                int dirCount = 0;
                while (bits != 0) {
                    // Clears the lowest set bit, so the loop runs once per set bit; e.g. mask 0x05
                    // gives two directions.
                    bits &= bits - 1;
                    dirCount++;
                }
                if (m2 >= dirCount) {
                    break;
                }
                // Direction index 0..7; it picks the slot in colourSpans, so directions not listed
                // stay null.
                int i3 = data[k++] & 0xff;
                if (countPerAnim == 0) {
                    j1 = data[k++] & 0xff;
                    i6 = data[k++] & 0xff;
                    frameCount = i6 << 8 | j1;
                    // Without per-animation counts only the first direction's count is recorded;
                    // later directions may differ in length.
                    if (m2 == 0) {
                        colorTable[i2][6] = (byte) frameCount;
                    }
                }
                if (hasExtra != 0) {
                    j1 = data[k++] & 0xff;
                    i6 = data[k++] & 0xff;
                    extraCount = i6 << 8 | j1;
                }
                colourSpans[i2][i3] = new short[frameCount];
                for (int l5 = 0; l5 < frameCount; l5++) {
                    int i7 = data[k++] & 0xff;
                    int l3;
                    if (byteFrames != 0) {
                        // One-byte frames have a zero high byte, e.g. byte 0x2A gives frame 42.
                        l3 = 0;
                    } else {
                        l3 = data[k++] & 0xff;
                    }
                    colourSpans[i2][i3][l5] = (short) (l3 << 8 | i7);
                }

                if (hasExtra != 0) {
                    // The extra data is skipped, not kept.
                    for (int j7 = 0; j7 < extraCount; j7++) {
                        k++;
                    }

                }
                m2++;
            } while (true);
        }

        for (int j2 = 0; j2 < i1; j2++) {
            // After this pass slot 3 holds slot 4 minus the old slot 3 when that value was
            // positive; e.g. 3 and 10 become 7.
            if (colorTable[j2][3] > 0) {
                colorTable[j2][3] = (byte) (colorTable[j2][4] - colorTable[j2][3]);
            }
        }

    }

    public static void unloadAnimations() {
        colorTable = null;
        colourSpans = null;
    }

    private static int findFrame(int[] i) {
        int j = i[63];
        // Maps the 0..255 heading in i[22] to one of eight directions, rounding to the nearest;
        // e.g. 20 gives (36 & 0xff) >> 5 = 1.
        int k = (i[22] + 16 & 0xff) >> 5;
        if (i[62] < 0) {
            i[62] = 0;
        }
        // i[62] is the tick counter; dividing by ticks per frame gives the frame index.
        int l = i[62] / getFrameDuration(i[63]);
        short word0 = -1;
        int i1 = 0;
        do {
            try {
                // Searches outward from the wanted direction, first clockwise then anticlockwise,
                // until it finds one that has frames.
                if (colourSpans[j][k + i1 & 7] != null) {
                    // The message string is built and dropped; the bad index then throws in the
                    // next line and the catch returns -1.
                    if (l > colourSpans[j][k + i1 & 7].length) {
                        new StringBuffer()
                                .append("ERROR   animation:")
                                .append(j)
                                .append(" tried to use frame")
                                .append(l)
                                .append(" but only ")
                                .append(colourSpans[j][k + i1 & 7].length)
                                .append(" frames exist").toString();
                    }
                    word0 = colourSpans[j][k + i1 & 7][l];
                } else if (colourSpans[j][k - i1 & 7] != null) {
                    word0 = colourSpans[j][k - i1 & 7][l];
                } else {
                    i1++;
                }
            } catch (Exception _ex) {
                // Any out-of-range frame or animation ends the search with -1.
                return word0;
            }
        } while (word0 == -1);
        return word0;
    }

    public static void advanceFrame(int[] is) {
        int j = is[63];
        int i;
        // Once past the last frame, looping animations (slot 2 equal to 1) restart at tick 0,
        // others hold on the last tick of the last frame.
        if ((i = ++is[62] / getFrameDuration(j)) >= getFrameCount(j)) {
            if (colorTable[j][2] == 1) {
                is[62] = 0;
                return;
            }
            is[62] = getFrameCount(j) * getFrameDuration(j) - 1;
        }
    }

    public static int getFrameSpan(int i) {
        return getFrameRight(i) - getFrameLeft(i);
    }

    public static int getFrameLeft(int i) {
        // Header timings are in 12ths of a second, scaled to ticks; e.g. frameRate 24 doubles
        // them. Below 12 the factor is 0.
        return colorTable[i][3] * (Config.frameRate / 12);
    }

    public static int getFrameDuration(int i) {
        return colorTable[i][5] * (Config.frameRate / 12);
    }

    public static int getFrameCount(int i) {
        return colorTable[i][6];
    }

    public static int getFrameRight(int i) {
        return colorTable[i][4] * (Config.frameRate / 12);
    }

    public static byte[] buildPalette(int[] ai) {

        // 3 header bytes plus 30 colours of 3 bytes; writes are guarded by k < 93.
        byte[] data = new byte[93];
        int i = 0;
        int k = 3;
        for (int i1 = 0; i1 < 9; i1++) {

            int l = 3;
            // Group 6 gets six shades, the others three; group 7 instead reads preset RGB triples,
            // indexed by ai[i].
            if (i1 == 6) {
                l = 6;
            }
            for (int j1 = 0; j1 < l; j1++) {

                for (int k1 = 0; k1 < 3; k1++) {

                    int l1;
                    if (i1 != 7) {

                        int i2;
                        // Takes the red, green, then blue byte from a packed 0xRRGGBB value.
                        l1 = ai[i] >> (2 - k1 << 3) & 0xff;
                        if (i1 == 6) {
                            if (l1 > 80) {
                                // Bright channels (above 80) fall off faster: 25 per shade instead
                                // of 15.
                                i2 = l1 - j1 * 25;
                            } else {
                                i2 = l1 - j1 * 15;
                            }
                        } else {
                            // Shade offsets are 0, 40 and 60; e.g. 200 yields 200, 160, 140,
                            // clamped at 0.
                            i2 = l1 - (50 - j1 * 10) * j1;
                        }
                        if ((l1 = i2) < 0) {
                            l1 = 0;
                        }
                    } else {
                        l1 = AssetHost.PRESET_COLOURS[ai[i] * 9 + j1 * 3 + k1] & 0xff;
                    }
                    if (k < 93) {
                        data[k + k1] = (byte) l1;
                    }
                }

                k += 3;
            }

            i++;
        }

        return data;
    }

    private static GameImage loadPalette(byte[] data, int trans, int[] ai, boolean lowColors) {
        int i = 0;
        int j = 0;
        // Low-colour mode rewrites two colour groups, otherwise four, each of four shades from
        // offset 41.
        int k = lowColors ? 2 : 4;
        for (int l = 0; l < k; l++) {
            for (int i1 = 0; i1 < 4; i1++) {
                for (int j1 = 0; j1 < 3; j1++) {
                    int k1;
                    // Shade darkening is (45 - 3s)·s·1000/1200: 0, 35, 65, 90 for shades 0..3,
                    // clamped at 0.
                    data[41 + j1 + j] = (byte) ((k1 = (k1 = ai[i] >> (2 - j1 << 3) & 0xff)
                            - (45 - i1 * 3) * i1 * 1000 / 1200) >= 0 ? k1 : 0);
                }

                j += 3;
            }

            i++;
        }

        // The checksum must be recomputed after the bytes change, before the image is built.
        Sprite.updateChecksum(data, 41);
        return ImageLoader.createImage(data, 0, trans);
    }

    public static void resetLast() {
        lastBox = -1;
        lastSub = -1;
    }
    
    public static void showMessage(int i, int j, int k, int box, int l, int load, int textYValue, boolean camera) {
        // The same box and sub-index shown again is ignored; resetLast clears this guard.
        if (lastBox == box && lastSub == l) {
            return;
        }
        lastBox = box;
        lastSub = l;
        cameraFlag = camera;
        // Slot 5 means idle (see resetState); only then does a new box start, just off the right
        // edge with fade values reset.
        if (boxSlot == 5 && i == 0) {
            boxSlot = i;
            int width = screenWidth;
            int boxHeight = 48;
            int height = screenHeight;
            int offset = 12;
            posX = width + 24;
            posY = height - boxHeight - offset;
            baseValue = k;
            counter = 0;
            alpha = 100;
            fadeDir = -1;
        }
        if (box > 0) {
            boolean cam = cameraFlag;
            int tY = textYValue;
            int ld = load;
            int sb = l;
            int bx = box;
            loadState = ld;
            textY = tY;
            textLength = (boxText = Texts.load(boxText, bx, sb)).length();
            if (GameState.mode == 6) {
                // Box 877 picks a random challenge 1..5, clears all challenge flags and appends
                // that challenge's text.
                if (bx == 877) {
                    Random random;
                    hudState = (random = new Random()).nextInt(5) + 1;
                    GameState.challenge1Done = false;
                    GameState.challenge2Done = false;
                    GameState.challenge3Done = false;
                    GameState.challenge4Done = false;
                    GameState.challenge5Done = false;
                    switch (hudState) {
                        case 1:
                            emptyText = Texts.load(emptyText, 887, sb);
                            break;
                        case 2:
                            emptyText = Texts.load(emptyText, 888, sb);
                            break;
                        case 3:
                            emptyText = Texts.load(emptyText, 889, sb);
                            break;
                        case 4:
                            emptyText = Texts.load(emptyText, 890, sb);
                            break;
                        case 5:
                            emptyText = Texts.load(emptyText, 891, sb);
                            break;
                        default:
                            emptyText = Texts.load(emptyText, 887, sb);
                            break;
                    }
                    boxText = new TextBuffer(new StringBuffer().append(boxText).append(" ").append(emptyText).toString());
                } else {
                    if (bx == 878) {
                        // Non-short-circuit OR; the bonus line is added only when at least one
                        // challenge is done.
                        if ((GameState.challenge1Done) | GameState.challenge2Done | GameState.challenge3Done
                                | GameState.challenge4Done | GameState.challenge5Done) {
                            emptyText = Texts.load(emptyText, 892, sb);
                            boxText = boxText.append(" ").append(emptyText).append(" ")
                                    .appendNumber(GameState.bonusPoints).append(" points");
                        }
                    }
                }
            }
            if (GameState.mode == 4 && bx == 55) {
                emptyText = Texts.load(emptyText, 892, sb);
                boxText = boxText.append(" ").append(emptyText).append(" points");
            }
            textLength = boxText.length();
            // Clears the nine layout results before Texts.layout fills them.
            for (int idx = 0; idx < 9; idx++) {
                boxValues[idx] = 0;
            }
            int startX;
            // With the camera view the text starts right of centre; otherwise a fixed 48-pixel
            // margin.
            if (cam) {
                startX = (screenWidth >> 1) + 24;
            } else {
                startX = 48;
            }
            Texts.layout(boxValues, 2, startX, posY, screenWidth - 48, 48, boxText, loadState, cam, 2, 48, false);
        }
        cooldown2 = j;
    }

    private static void drawScaledImage(GameGraphics g, GameImage g1, int i, int j, int k) {
        int l = (g1.getWidth() >> 1) - (k >> 1);
        // Source step in thousandths of a pixel; e.g. a 100-wide image drawn 50 wide steps 2000,
        // sampling every second column.
        int i1 = g1.getWidth() * 1000 / k;
        // The clip is fixed to a 240×320 screen, not screenWidth and screenHeight.
        g.setClip(0, 0, 240, 320);
        for (int j1 = 0; j1 < k; j1++) {
            int k1 = i1 * j1 / 1000;
            Sprite.drawRegion(g, g1, i + j1 + l, j, 1, g1.getHeight(), k1, 0, 0);
        }

    }

    public static void resetState() {
        GameScreenRenderer.boxSlot = 5;
    }
}
