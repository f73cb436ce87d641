/*
 * Keeps the program's shared static state and works on it in four areas. The drawing helpers tile
 * sprite frames or RGB arrays inside clip rectangles set through Sprite2. Two per-side message
 * buffers are built from Combat.lastUnit and MapRenderer.statusText. Ranking records are parsed
 * into rankNames, arrowFlags and rankTitles, and flags3 holds packed bit counters. handlePointer
 * turns the stored pointer position into pressKey calls, using the cupTable hit boxes and the menu
 * data found through cursor. initMessages must run before appendUnitMessage, and
 * initBackgroundPattern before fillBackground.
 */
package unnamed;

final class AppState {
    private static int[][] grid;
    /**
     * Two counters that clearCounters sets back to zero together.
     */
    private static int[] counters = new int[2];
    private static byte[] rankingData;
    private static byte[] scaledRankingData;
    /**
     * One title per ranking row; loadRanking and loadScaledRanking overwrite all ten entries.
     */
    private static String[] rankTitles = {"G", "G", "G", "G", "G", "G", "G", "G", "G", "G"};
    /**
     * RGB strips drawn by drawPanel: the top strip is 16x8, the bottom strip 16x3 and each side
     * strip 3x16 pixels.
     */
    protected static int[] panelTop;
    private static int[] panelSide;
    protected static int[] panelBottom;
    private static boolean firstRun = true;
    public static int status;
    public static int selected;
    public static int mode;
    private static StringBuffer textBuffer;
    /**
     * Read position in the menu data; handlePointer sets it to menuDataStart and then moves it
     * past the header before it counts the items.
     */
    private static int cursor;
    /**
     * A negative value turns off pointer hit-testing of menu items in handlePointer.
     */
    private static int menuDataStart;
    private static Graphics graphics;
    public static Sprite2[] sprites;
    private static int[] extraValues = new int[7];
    /**
     * Six values that updateProgress copies into stats[39..44] when the matching stats[33..38]
     * entry is not 100.
     */
    private static int[] levelProgress = new int[6];
    public static int[] stats;
    /**
     * Serves two purposes: indices 0-9 hold ranking scores, and indices 144, 145, 253 and 254 act
     * as flags that handlePointer reads.
     */
    public static int[] arrowFlags;
    /**
     * Row of cupTable that the last pointer hit selected; on the slot menu, rows from firstSlot
     * onward are slots.
     */
    private static int selectedIndex;
    private static int selectedId;
    private static int savedValue;
    public static int screen;
    public static int subScreen;
    /**
     * handlePointer uses index 5 as the first item it hit-tests and subtracts index 7 (when
     * positive) from the item count.
     */
    private static int[] cells10 = new int[10];
    private static int counter;
    private static Resource resource;
    private static int lastValue;
    /**
     * One row per menu item: [id, x, y, width, height], taken as a half-open rectangle for
     * hit-testing.
     */
    private static int[][] cupTable;
    /**
     * -1 means there is no pending pointer event; handlePointer resets both coordinates after most
     * paths so an event is not handled twice.
     */
    private static int pointerX;
    private static int pointerY;
    private static int pointerState;
    /**
     * Row 0 holds the ten ranking names filled by the ranking loaders.
     */
    public static Label[][] rankNames;
    private static Label[] titleLabels = new Label[2];
    /**
     * Packed per-unit counters: entry index holds a 3-bit count and a 3-bit level, and entry index
     * + 20 holds two 8-bit tallies.
     */
    public static int[] flags3;
    /**
     * Scratch label that loadText fills; it is shared, so its contents last only until the next
     * fill.
     */
    public static Label tempLabel = new Label();
    private static byte[][] dataBlocks;
    /**
     * On mode 1 screen 23, items past this index are not hit-tested.
     */
    private static int lastVisibleIndex;
    private static int pendingIndex = -1;
    /**
     * On the slot menu, rows below this index are ordinary entries and rows from it onward are
     * slots.
     */
    private static int firstSlot = 2;
    /**
     * When arrowFlags[144] is 1, the slot menu's item count becomes maxSlots + 1, which is 9 with
     * the default.
     */
    private static int maxSlots = 8;
    /**
     * Drag tracking for mode 1 screen 36: the deltas add up movement between samples until one
     * passes dragThreshold pixels.
     */
    private static boolean dragging = false;
    private static int dragDeltaX = 0;
    private static int dragDeltaY = 0;
    private static int lastDragX = 0;
    private static int lastDragY = 0;
    private static int dragThreshold = 24;
    /**
     * Index 0 and 1 are the two sides: messageLines keeps adding entries, while latestMessages
     * holds only the newest one.
     */
    private static Label[] messageLines;
    private static Label[] latestMessages;
    private static int[][] messageData;
    private static boolean[] messageDirty;
    /**
     * One 64x48 block (3072 pixels) that fillBackground tiles.
     */
    private static int[] backgroundPattern;

    // Repeats one sprite frame horizontally across the given width.
    public static void tileRow(Graphics g, Sprite2 sprite, int frame, int x, int y, int width) {
        int step = sprite.getFrameWidth(frame);
        sprite.getFrameHeight(frame);
        int clipY = g.getClipY();
        // The clip runs from the current clip top down to y = 400 and spans only the given width,
        // so the last tile, which can overrun x + width, is trimmed.
        Sprite2.setClip(g, x, clipY, width, 400 - clipY);
        for(int tileX = x; tileX < x + width; tileX += step) {
            sprite.drawFrame(g, tileX, y, frame, 0, 20, 0);
        }
    }

    // Draws a box from nine sprite frames: corners stay fixed, edges and centre are repeated.
    public static void drawNinePatch(Graphics g, Sprite2 sprite, int x, int y, int width, int height, int option, int variant) {
        int i;
        int[] widths = new int[]{0, 0, 0};
        int[] heights = new int[]{0, 0, 0};
        // Cells in row-major order: the eight border and edge cells use frames 0-7, and the centre
        // cell passes -1.
        int[] frames = new int[]{0, 1, 2, 3, -1, 4, 5, 6, 7};
        int rowHeight = 0;
        // Current clip top; cells that start above it get a clip that begins at this line instead.
        int clipTop = Sprite2.getClipTop(g);
        for(i = 0; i < 3; ++i) {
            widths[i] = sprite.getFrameWidth(i);
        }
        for(i = 0; i < 3; ++i) {
            heights[i] = sprite.getFrameHeight(i);
        }
        int drawY = y;
        for(int row = 0; row < 3; ++row) {
            // Only the middle row repeats, enough times to cover the space between the top and
            // bottom rows. With height 50 and row heights 10, 8 and 10 that is (50-20)/8+1 = 4
            // passes, and the last pass is cut to 6 pixels by the rowHeight rule below.
            int rowRepeats = (row != 1 ? 1 : (height - (heights[0] + heights[2])) / heights[1] + 1);
            while(rowRepeats > 0) {
                int drawX = x;
                for(int column = 0; column < 3; ++column) {
                    // Same count for the middle column across the width; the final repeat is
                    // narrowed so it stops where the right column begins.
                    int columnRepeats = (column != 1 ? 1 : (width - (widths[0] + widths[2])) / widths[1] + 1);
                    int cellWidth = widths[column];
                    // A middle-row pass that would reach into the bottom row is shortened to the
                    // space left; in the example above the fourth pass starts at y+34 and gets
                    // 40-34 = 6 pixels.
                    rowHeight = (row != 1 || drawY + heights[row] <= y + height - heights[2] ? heights[row] : y + height - heights[2] - drawY);
                    while(columnRepeats > 0) {
                        int clipY;
                        int clipHeight = rowHeight;
                        if(column == 1 && drawX + widths[column] >= x + width - widths[2]) {
                            cellWidth = x + width - widths[2] - drawX;
                        }
                        // A cell that starts above the clip top is clipped from the clip top, and
                        // its clip height shrinks by the part cut off.
                        if(drawY < clipTop) {
                            clipHeight -= clipTop - drawY;
                            clipY = clipTop;
                        }
                        else {
                            clipY = drawY;
                        }
                        Sprite2.setClip(g, drawX, clipY, cellWidth, clipHeight);
                        sprite.drawFrame(g, drawX, drawY, frames[row * 3 + column], 0, 20, 0);
                        drawX += widths[column];
                        --columnRepeats;
                    }
                    if(column == 1) {
                        // Puts the right column exactly at the right edge, whatever width the
                        // middle repeats left.
                        drawX = x + width - widths[2];
                    }
                }
                drawY += rowHeight;
                --rowRepeats;
            }
            if(row == 1) {
                // Puts the bottom row flush with y + height, in the same way as the right column.
                drawY = y + height - heights[2];
            }
        }
    }

    public static void drawPanel(int x, int y, int width, int height) {
        // Draws on the shared graphics, so that field and the panel arrays must be set first; the
        // clip keeps the 16-pixel tiles inside the box.
        Sprite2.setClip(AppState.graphics, x, y, width, height);
        for(int tileX = x; tileX < x + width; tileX += 16) {
            Sprite2.drawRgb(AppState.graphics, AppState.panelTop, tileX, y, 16, 8, true);
            Sprite2.drawRgb(AppState.graphics, AppState.panelBottom, tileX, y + height - 3, 16, 3, true);
        }
        // The side strips start 3 pixels down and are drawn 3 pixels in from each edge.
        for(int tileY = y + 3; tileY < y + height; tileY += 16) {
            Sprite2.drawRgb(AppState.graphics, AppState.panelSide, x, tileY, 3, 16, true);
            Sprite2.drawRgb(AppState.graphics, AppState.panelSide, x + width - 3, tileY, 3, 16, true);
        }
    }

    public static void clearCounters() {
        AppState.counters[0] = 0;
        AppState.counters[1] = 0;
    }

    private static void initMessages() {
        // Each side gets an empty running line and an empty latest-message line, and its dirty
        // flag is cleared.
        AppState.messageLines = new Label[2];
        AppState.latestMessages = new Label[2];
        AppState.messageData = new int[2][9];
        AppState.messageDirty = new boolean[2];
        for(int side = 0; side < 2; ++side) {
            AppState.messageLines[side] = new Label(1024, 0);
            AppState.messageLines[side].setLength(0);
            AppState.messageDirty[side] = false;
            AppState.latestMessages[side] = new Label(1024, 0);
            AppState.latestMessages[side].setLength(0);
        }
    }

    public static void appendUnitMessage() {
        if(Combat.lastUnit != null) {
            // Side comes from unit[12]; in battle type 9 it is flipped, so unit side 0 writes to
            // side 1. The result must be 0 or 1 to index the two buffers.
            int side = Combat.lastUnit[12];
            if(BattleController.battleType == 9) {
                side ^= 0x1;
            }
            // Separates entries in the running line; the first entry gets no separator.
            if(AppState.messageLines[side].length() > 0) {
                AppState.messageLines[side].append(",  ");
            }
            AppState.messageLines[side].append(unitName(Combat.lastUnit));
            // Both latest labels are replaced on every call, so the side that did not act is left
            // empty and the acting side holds only this entry.
            for(int i = 0; i < 2; ++i) {
                AppState.latestMessages[i] = new Label(500, 0);
                AppState.latestMessages[i].setLength(0);
                if(i == side) {
                    AppState.latestMessages[i].append(unitName(Combat.lastUnit));
                }
            }
            // Battle type 9 adds a parenthesised text from loadText(tempLabel, 530, 15) to both
            // labels; tempLabel is filled again before each use.
            if(BattleController.battleType == 9) {
                AppState.messageLines[side].append(" (");
                loadText(AppState.tempLabel, 530, 15);
                AppState.messageLines[side].append(AppState.tempLabel);
                AppState.messageLines[side].append(")");
                AppState.latestMessages[side].append(" (");
                loadText(AppState.tempLabel, 530, 15);
                AppState.latestMessages[side].append(AppState.tempLabel);
                AppState.latestMessages[side].append(")");
            }
            // Both labels end with the unit name, a space and the current status text, in that
            // order.
            AppState.messageLines[side].append(" ");
            AppState.messageLines[side].append(MapRenderer.statusText);
            AppState.latestMessages[side].append(" ");
            AppState.latestMessages[side].append(MapRenderer.statusText);
        }
    }

    private static void markMessagesDirty() {
        for(int side = 0; side < 2; ++side) {
            AppState.messageDirty[side] = true;
        }
    }

    /**
     * rule 2 allows everything, and rule 0 allows only an exact match or kind 0. Under rule 1,
     * kind 0 always passes, kinds 1 and 3 pass when target equals kind or is 2, and kind 2 passes
     * when target is not 0. Example: (2,1,1) is true, (1,3,1) is false, and any other kind fails.
     */
    public static boolean isAllowed(int kind, int target, int rule) {
        if(rule == 2) {
            return true;
        }
        if(rule == 0 && kind == target) {
            return true;
        }
        switch(kind) {
            case 0: {
                return true;
            }
            case 1: {
                if(rule == 1 && (kind == target || target == 2)) {
                    return true;
                }
                break;
            }
            case 2: {
                if(rule == 1 && target != 0) {
                    return true;
                }
                break;
            }
            case 3: {
                if(rule == 1 && (kind == target || target == 2)) {
                    return true;
                }
                break;
            }
            default: {
                break;
            }
        }
        return false;
    }

    private static void updateProgress() {
        // For each of six entries, a value of 100 at stats[33+i] sets stats[39+i] to 10; any other
        // value copies levelProgress[i] instead.
        for(int i = 0; i < 6; ++i) {
            if(AppState.stats[i + 33] == 100) {
                AppState.stats[i + 33] = 100;
                AppState.stats[i + 39] = 10;
            }
            else {
                AppState.stats[i + 39] = AppState.levelProgress[i];
            }
        }
    }

    // Packs per-unit counters into flags3: bits 0-2 and 3-5 of the entry, bits 8-15 and 16-23 of entry + 20.
    public static void recordAction(int[] unit) {
        // unit[11] selects the flags3 entry (and entry + 20), so flags3 must be longer than index
        // + 20; unit[61] counts every call, whatever the side.
        int index = unit[11];
        ++unit[61];
        // Only units on the side whose turn it is change flags3.
        if(unit[12] == BattleController.getCurrentSide()) {
            int count = AppState.flags3[index] & 0x7;
            ++count;
            AppState.flags3[index] &= ~0x7;
            // When the count reaches 2 it goes back to 0 and the level goes up, with level 0
            // treated as 1. Example: count 1, level 0 becomes count 0, level 2, so the entry is 2
            // << 3 = 16.
            if(count >= 2) {
                int level = (AppState.flags3[index] & 0x38) >> 3;
                AppState.flags3[index] &= ~0x38;
                if(level == 0) {
                    ++level;
                }
                AppState.flags3[index] |= level + 1 << 3;
                count = 0;
            }
            AppState.flags3[index] |= count;
            // Bits 8-15 of entry + 20 count how many actions were recorded for the current side.
            int actions = AppState.flags3[index + 20] >> 8 & 0xFF;
            ++actions;
            AppState.flags3[index + 20] &= ~0xFF00;
            AppState.flags3[index + 20] |= actions << 8;
            // The unit's second recorded call raises the level once more and adds one to bits
            // 16-23 of entry + 20.
            if(unit[61] == 2) {
                int level = (AppState.flags3[index] & 0x38) >> 3;
                AppState.flags3[index] &= ~0x38;
                if(level == 0) {
                    ++level;
                }
                AppState.flags3[index] |= level + 1 << 3;
                int doubles = AppState.flags3[index + 20] >> 16 & 0xFF;
                ++doubles;
                AppState.flags3[index + 20] &= ~0xFF0000;
                AppState.flags3[index + 20] |= doubles << 16;
            }
        }
    }

    private static void initBackgroundPattern() {
        // Every pixel gets the same value, so the 64x48 block is a flat fill.
        AppState.backgroundPattern = new int[3072];
        for(int i = 0; i < 3072; ++i) {
            AppState.backgroundPattern[i] = 1711298858;
        }
    }

    public static void fillBackground(Graphics g, int x, int y, int width, int height) {
        Sprite2.setClip(g, x, y, width, height);
        // The loops run to width + 64 and height + 48 inclusive, so edges that are only partly
        // covered still get a tile; the clip trims the excess.
        for(int offsetX = 0; offsetX <= width + 64; offsetX += 64) {
            for(int offsetY = 0; offsetY <= height + 48; offsetY += 48) {
                Sprite2.drawRgb(g, AppState.backgroundPattern, x + offsetX, y + offsetY, 64, 48, true);
            }
        }
    }

    // Each ranking record is 20 bytes: a 16-byte name followed by a big-endian int score.
    private static void loadRanking() {
        // Needs at least 200 bytes: ten 20-byte records.
        for(int i = 0; i < 10; ++i) {
            AppState.rankNames[0][i] = readLabel(AppState.rankingData, i * 20, 16).copy();
            // The four bytes form a big-endian int, and & 0xFF stops sign extension. Example: 00
            // 00 75 30 is 30000, which is not above 30000, so the title is Silver.
            AppState.arrowFlags[i] = (AppState.rankingData[i * 20 + 16] & 0xFF) << 24 | (AppState.rankingData[i * 20 + 16 + 1] & 0xFF) << 16 | (AppState.rankingData[i * 20 + 16 + 2] & 0xFF) << 8 | (AppState.rankingData[i * 20 + 16 + 3] & 0xFF);
            // Thresholds are strict, so a score equal to a bound gets the lower title.
            if(AppState.arrowFlags[i] > 40000) {
                AppState.rankTitles[i] = "Master";
            }
            else if(AppState.arrowFlags[i] > 30000) {
                AppState.rankTitles[i] = "Gold";
            }
            else if(AppState.arrowFlags[i] > 20000) {
                AppState.rankTitles[i] = "Silver";
            }
            else if(AppState.arrowFlags[i] > 10000) {
                AppState.rankTitles[i] = "Bronze";
            }
            else {
                AppState.rankTitles[i] = "-";
            }
        }
    }

    private static void loadScaledRanking() {
        for(int i = 0; i < 10; ++i) {
            AppState.rankNames[0][i] = readLabel(AppState.scaledRankingData, i * 20, 16).copy();
            AppState.arrowFlags[i] = (AppState.scaledRankingData[i * 20 + 16] & 0xFF) << 24 | (AppState.scaledRankingData[i * 20 + 16 + 1] & 0xFF) << 16 | (AppState.scaledRankingData[i * 20 + 16 + 2] & 0xFF) << 8 | (AppState.scaledRankingData[i * 20 + 16 + 3] & 0xFF);
            // Stored scores are divided by 10 and anything under 1000 becomes 0. Example: raw
            // 65000 becomes 6500, which is Bronze; raw 9990 becomes 999, then 0, which is "-".
            AppState.arrowFlags[i] = AppState.arrowFlags[i] / 10;
            if(AppState.arrowFlags[i] < 1000) {
                AppState.arrowFlags[i] = 0;
            }
            // Unlike loadRanking, these bounds are inclusive: 10000 gets Master and 8000 gets
            // Gold.
            if(AppState.arrowFlags[i] >= 10000) {
                AppState.rankTitles[i] = "Master";
            }
            else if(AppState.arrowFlags[i] >= 8000) {
                AppState.rankTitles[i] = "Gold";
            }
            else if(AppState.arrowFlags[i] >= 7000) {
                AppState.rankTitles[i] = "Silver";
            }
            else if(AppState.arrowFlags[i] >= 6000) {
                AppState.rankTitles[i] = "Bronze";
            }
            else {
                AppState.rankTitles[i] = "-";
            }
        }
    }

    private static int findRank(int score) {
        // Returns the first row whose stored score is strictly below the given score, so a tie
        // places after the existing entry. With stored scores 900, 500, 300, a score of 500
        // returns 2; -1 means it beats none of the ten rows.
        for(int rank = 0; rank < 10; ++rank) {
            if(score > AppState.arrowFlags[rank]) {
                return rank;
            }
        }
        return -1;
    }

    private static int findScaledRank(int score) {
        // Compares against whatever values the last loader left in arrowFlags[0..9].
        for(int rank = 0; rank < 10; ++rank) {
            if(score > AppState.arrowFlags[rank]) {
                return rank;
            }
        }
        return -1;
    }

    public static Label makeText(Label from, String message) {
        // Always builds a new Label from the message.
        return new Label(message);
    }

    public static Label copyText(Label to, Label from) {
        // The result is a new copy of from; callers must use the return value.
        return from.copy();
    }

    // Turns the last pointer position into a key press; returns that key, or -1 when it was already handled.
    private static int handlePointer() {
        boolean handled = false;
        boolean slotMenu = false;
        boolean hit = false;
        int arrow = -1;
        int key = 0;
        // While multi-tap text input is active, only the confirm and cancel areas are checked (see
        // the else branch).
        if(!MultiTapTextInput.isActive()) {
            if(AppState.mode == 1 && AppState.screen == 36) {
                // A long enough drag counts as a direction key.
                int dragKey = -1;
                // While the pointer is down, movement since the last sample adds to the deltas;
                // the first sample starts a drag with zero deltas. Releasing ends the drag but
                // leaves the deltas as they are.
                if(GameCore.pointerDown) {
                    if(AppState.dragging) {
                        AppState.dragDeltaX += AppState.pointerX - AppState.lastDragX;
                        AppState.dragDeltaY += AppState.pointerY - AppState.lastDragY;
                        AppState.lastDragX = AppState.pointerX;
                        AppState.lastDragY = AppState.pointerY;
                    }
                    else {
                        AppState.dragging = true;
                        AppState.dragDeltaX = 0;
                        AppState.dragDeltaY = 0;
                        AppState.lastDragX = AppState.pointerX;
                        AppState.lastDragY = AppState.pointerY;
                    }
                }
                else {
                    AppState.dragging = false;
                }
                // Positive X gives key 1, negative X key 2, positive Y key 4 and negative Y key 8.
                // A later match overrides an earlier one: with dx = 30 and dy = -30 both deltas
                // reset but only key 8 is pressed.
                if(AppState.dragDeltaX > AppState.dragThreshold) {
                    dragKey = 1;
                    AppState.dragDeltaX = 0;
                }
                if(AppState.dragDeltaX < -AppState.dragThreshold) {
                    dragKey = 2;
                    AppState.dragDeltaX = 0;
                }
                if(AppState.dragDeltaY > AppState.dragThreshold) {
                    dragKey = 4;
                    AppState.dragDeltaY = 0;
                }
                if(AppState.dragDeltaY < -AppState.dragThreshold) {
                    dragKey = 8;
                    AppState.dragDeltaY = 0;
                }
                if(dragKey != -1) {
                    pressKey(dragKey);
                }
            }
            boolean itemsEnabled;
            // Items can be tapped except on the listed mode 1 screens and mode 3 screen 3.
            switch(AppState.mode) {
                case 1: {
                    switch(AppState.screen) {
                        case 14: 
                        case 24: 
                        case 25: 
                        case 26: 
                        case 27: 
                        case 28: 
                        case 29: 
                        case 30: 
                        case 31: 
                        case 37: 
                        case 38: 
                        case 39: 
                        case 51: 
                        case 52: {
                            itemsEnabled = false;
                            break;
                        }
                        default: {
                            itemsEnabled = true;
                        }
                    }
                    break;
                }
                case 3: {
                    switch(AppState.screen) {
                        case 3: {
                            itemsEnabled = false;
                            break;
                        }
                        default: {
                            itemsEnabled = true;
                        }
                    }
                    break;
                }
                default: {
                    itemsEnabled = true;
                }
            }
            // Items are hit-tested only when the pointer is released, there is a valid X and menu
            // data exists.
            if(itemsEnabled && AppState.menuDataStart >= 0 && AppState.pointerX > 0 && !GameCore.pointerDown) {
                // In mode 3 phase 19, any release marks both players finished and ends the event.
                if(AppState.mode == 3 && BattleController.phase == 19) {
                    BattleController.players[0].finished = true;
                    BattleController.players[1].finished = true;
                    AppState.pointerX = -1;
                    AppState.pointerY = -1;
                    return -1;
                }
                // Skip the menu header to reach the item table.
                AppState.cursor = AppState.menuDataStart;
                readUnsignedByte();
                AppState.cursor += 8;
                int skip = readUnsignedByte();
                AppState.cursor += skip + 2;
                skip = readUnsignedByte();
                AppState.cursor += skip;
                skip = readUnsignedByte();
                AppState.cursor += skip;
                int itemCount = countItems(0, 0, 0, 0);
                // Mode 1 screen 0 is the slot menu; with arrowFlags[144] set, its count is fixed
                // at maxSlots + 1.
                if(AppState.mode == 1 && AppState.screen == 0) {
                    slotMenu = true;
                    if(AppState.arrowFlags[144] == 1) {
                        itemCount = AppState.maxSlots + 1;
                    }
                }
                int first;
                int last;
                // Other lists scroll: testing starts at cells10[5]. Example: cells10[5] = 3, 6
                // items and cells10[7] = 2 test items 3 to 6.
                if(AppState.mode == 1 && AppState.screen == 0) {
                    first = 0;
                    last = itemCount;
                }
                else {
                    first = AppState.cells10[5];
                    last = first + (itemCount - MathUtil.max(AppState.cells10[7], 0));
                }
                for(int item = first; item < last; ++item) {
                    if(AppState.mode == 1 && AppState.screen == 23 && item > AppState.lastVisibleIndex) {
                        break;
                    }
                    if(AppState.pointerX >= AppState.cupTable[item][1] && AppState.pointerX < AppState.cupTable[item][1] + AppState.cupTable[item][3] && AppState.pointerY >= AppState.cupTable[item][2] && AppState.pointerY < AppState.cupTable[item][2] + AppState.cupTable[item][4]) {
                        // On screen 23, item 0 is a left/right selector split at its horizontal
                        // midpoint. With x = 40 and width 100, pointer 89 presses key 1 and
                        // pointer 90 presses key 2.
                        if(AppState.mode == 1 && AppState.screen == 23 && item == 0) {
                            if(AppState.pointerX < AppState.cupTable[item][1] + (AppState.cupTable[item][3] >> 1)) {
                                pressKey(1);
                            }
                            else {
                                pressKey(2);
                            }
                            AppState.pointerX = -1;
                            AppState.pointerY = -1;
                            return -1;
                        }
                        // A tap on the item that is already selected, while a selection is
                        // pending, confirms a slot row with 64 and sends any other row to the left
                        // or right key by half.
                        if(item == AppState.selectedIndex && !GameCore.pointerDown && isSelectionPending()) {
                            if(AppState.screen == 0 && item >= AppState.firstSlot) {
                                pressKey(64);
                                computeSlotStates();
                            }
                            else if(AppState.pointerX < AppState.cupTable[item][1] + (AppState.cupTable[item][3] >> 1)) {
                                pressKey(1);
                            }
                            else {
                                pressKey(2);
                            }
                            handled = true;
                            break;
                        }
                        // Here the method returns before the pointer is reset, so the coordinates
                        // stay set.
                        if(BattleController.inputMode == 5 && !GameCore.pointerDown && slotMenu && item < 2) {
                            return -1;
                        }
                        // The selection follows the pointer even while it is held, and it can be
                        // tapped again later.
                        int previous = AppState.selectedIndex;
                        AppState.selectedIndex = item;
                        AppState.selected = 1;
                        AppState.selectedId = AppState.cupTable[item][0];
                        hit = true;
                        if(!GameCore.pointerDown) {
                            // On mode 1 screen 40, taps within 30 pixels of either edge act as
                            // left (1) or right (2).
                            if(AppState.mode == 1 && AppState.screen == 40) {
                                if(AppState.pointerX < 30) {
                                    pressKey(1);
                                    break;
                                }
                                if(AppState.pointerX > 210) {
                                    pressKey(2);
                                    break;
                                }
                            }
                            // An ordinary row needs two taps: the first only selects, the second
                            // presses 64 (key 1 on mode 3 screen 18, nothing on mode 1 screen 40).
                            if((!slotMenu || AppState.selectedIndex < AppState.firstSlot) && !isSelectionPending()) {
                                if(AppState.selectedIndex == previous) {
                                    if(AppState.mode == 3 && AppState.screen == 18) {
                                        pressKey(1);
                                    }
                                    else if(AppState.mode != 1 || AppState.screen != 40) {
                                        pressKey(64);
                                    }
                                }
                                handled = true;
                                break;
                            }
                            if(slotMenu) {
                                computeSlotStates();
                            }
                        }
                    }
                }
            }
            // While the pointer is down, two 40x16 buttons at y 384 and the top and lower bands
            // act as arrow areas, each turned on by arrowFlags[253] or [254] and left out on some
            // screens.
            if(GameCore.pointerDown) {
                int x = AppState.pointerX;
                int y = AppState.pointerY;
                int area;
                if(AppState.mode != 3) {
                    if(AppState.arrowFlags[253] == 1 && MathUtil.inRect(x, y, 80, 384, 40, 16)) {
                        area = 1;
                    }
                    else if(AppState.arrowFlags[254] == 1 && MathUtil.inRect(x, y, 120, 384, 40, 16)) {
                        area = 2;
                    }
                    else if(AppState.arrowFlags[253] == 1 && AppState.screen != 10 && MathUtil.inRect(x, y, 0, 0, 240, 66)) {
                        area = 1;
                    }
                    else if(AppState.arrowFlags[254] == 1 && AppState.screen != 10 && AppState.screen != 3 && AppState.screen != 11 && AppState.screen != 17 && AppState.screen != 33 && MathUtil.inRect(x, y, 0, 326, 240, 49)) {
                        area = 2;
                    }
                    else {
                        area = -1;
                    }
                }
                else {
                    area = -1;
                }
                arrow = area;
            }
            // Runs when a release hit no item, or when an arrow area is being pressed.
            if(!hit && !GameCore.pointerDown || arrow != -1) {
                // Confirm and cancel clear handled, so key 64 or 32 becomes the return value.
                if(isOnConfirmArea(AppState.pointerX, AppState.pointerY)) {
                    pressKey(64);
                    key = 64;
                    if(slotMenu && AppState.selectedIndex >= AppState.firstSlot) {
                        computeSlotStates();
                    }
                    handled = false;
                }
                else if(isOnCancelArea(AppState.pointerX, AppState.pointerY)) {
                    pressKey(32);
                    key = 32;
                    if(slotMenu && AppState.selectedIndex >= AppState.firstSlot) {
                        computeSlotStates();
                    }
                    handled = false;
                }
                else if(arrow >= 0) {
                    handled = true;
                    switch(arrow) {
                        // On the slot menu the arrow swaps pages between the arrowFlags 144 and
                        // 145 flags, moves the selection to firstSlot and reloads the slots;
                        // elsewhere it presses key 4 or 8.
                        case 1: {
                            if(slotMenu) {
                                if(AppState.arrowFlags[144] == 1) {
                                    AppState.arrowFlags[144] = 0;
                                    AppState.arrowFlags[145] = 1;
                                    AppState.selectedIndex = AppState.firstSlot;
                                    loadSlotData(false);
                                    computeSlotStates();
                                }
                                break;
                            }
                            pressKey(4);
                            break;
                        }
                        case 2: {
                            if(slotMenu) {
                                if(AppState.arrowFlags[144] != 1) {
                                    AppState.arrowFlags[144] = 1;
                                    AppState.arrowFlags[145] = 0;
                                    AppState.selectedIndex = AppState.firstSlot;
                                    loadSlotData(false);
                                    computeSlotStates();
                                }
                                break;
                            }
                            pressKey(8);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    if(slotMenu) {
                        computeSlotStates();
                    }
                }
                else if(slotMenu && AppState.pointerY < 200) {
                    if(AppState.pointerX < 15) {
                        pressKey(1);
                    }
                    else if(AppState.pointerX > 225) {
                        pressKey(2);
                    }
                }
            }
            // Resets the pointer so the next call does not handle the same event again.
            AppState.pointerX = -1;
            AppState.pointerY = -1;
        }
        else {
            // During text input, confirm fires only on release, while cancel fires whether the
            // pointer is pressed or released.
            if(isOnConfirmArea(AppState.pointerX, AppState.pointerY)) {
                if(!GameCore.pointerDown) {
                    pressKey(64);
                    handled = false;
                    key = 64;
                }
            }
            else if(isOnCancelArea(AppState.pointerX, AppState.pointerY)) {
                pressKey(32);
                handled = false;
                key = 32;
            }
            AppState.pointerX = -1;
            AppState.pointerY = -1;
        }
        // key stays 0 unless confirm or cancel fired. A release that hits nothing returns 0, and a
        // path that set handled returns -1.
        if(!handled) {
            return key;
        }
        return -1;
    }
}
