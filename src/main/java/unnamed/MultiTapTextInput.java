/*
 * Keypad text entry into a static char buffer with a cursor, where repeated presses of one digit
 * key cycle through that key's characters. handleKey turns a key bit mask into a key code and a
 * joystick action, edits the buffer while editing is on, and returns the key state left for the
 * caller, which is 0 when the key was consumed. init must run first to allocate the buffer.
 * onTimer commits a pending character after a pause, commitPending ends editing, and copyBuffer
 * exports the characters as bytes.
 */
package unnamed;

final class MultiTapTextInput {
    /**
     * -1 means not editing, 0 means multi-tap characters, and 1 means digits are appended
     * directly.
     */
    private static int mode = -1;
    private static boolean upperCase = true;
    private static char[] buffer;
    private static int cursor;
    private static int lastKey;
    private static int pendingDigit;
    private static int pendingIndex;
    private static int lastKeyTime;
    /**
     * Indexed by the digit pressed; each string lists the characters that key cycles through, and
     * '$' marks where the cycle wraps back to the start.
     */
    private static String[] keyLabels = {" 0$", ".-1$", "abc2$", "def3$", "ghi4$", "jkl5$", "mno6$", "pqrs7$", "tuv8$",
            "wxyz9$" };

    public static boolean isEditing() {
        return mode != -1;
    }

    public static void commitPending() {
        if (mode != -1) {
            // A pending character is already written at the cursor, so moving the cursor past it
            // keeps that character.
            if (pendingDigit >= 0) {
                cursor = MathUtil.min(cursor + 1, buffer.length - 1);
                pendingDigit = -1;
                pendingIndex = 0;
                lastKey = -1;
            }
            mode = -1;
        }
    }

    public static void init(final int inputType, final int maxLength, final byte[] text, final int length) {
        mode = 0;
        // The extra slot beyond maxLength leaves room for the '-' cursor marker; appendChar never
        // writes into the last slot.
        buffer = new char[maxLength + 1];
        if (text == null) {
            cursor = 0;
        } else {
            for (int i = 0; i < length && i < maxLength; ++i) {
                buffer[i] = (char) text[i];
            }
            // cursor becomes length even when the copy stopped at maxLength, so the marker is
            // written only if it fits.
            cursor = length;
        }
        if (cursor <= maxLength) {
            buffer[cursor] = '-';
        }
        lastKey = -1;
        pendingDigit = -1;
        pendingIndex = 0;
    }

    public static void onTimer() {
        if (isEditing()) {
            final int elapsed = (int) MainCanvas.nowMillis() - MultiTapTextInput.lastKeyTime;
            // A pending character left for more than 1000 ms is committed, and the new cursor slot
            // gets the '-' marker.
            if (MultiTapTextInput.pendingDigit >= 0 && elapsed > 1000) {
                appendChar(MultiTapTextInput.keyLabels[MultiTapTextInput.pendingDigit].charAt(MultiTapTextInput.pendingIndex), true);
                MultiTapTextInput.buffer[MultiTapTextInput.cursor] = '-';
            }
        }
    }

    public static int getCursor() {
        return cursor;
    }

    public static int copyBuffer(final byte[] dest, final int offset) {
        for (int i = 0; i < MultiTapTextInput.buffer.length; ++i) {
            dest[i] = (byte) MultiTapTextInput.buffer[i];
        }
        return MultiTapTextInput.cursor;
    }

    public static int handleKey(int keyState) {
        // Map the key bits to a keypad character code and a joystick action
        int keycode = 0;
        int joystick = 0;
        // If several bits are set, the last matching test wins, for keycode and for joystick
        // alike.
        if ((keyState & 0x20000) != 0x0) {
            keycode = 42;
        }
        if ((keyState & 0x80) != 0x0) {
            keycode = 48;
        }
        if ((keyState & 0x100) != 0x0) {
            keycode = 49;
        }
        if ((keyState & 0x200) != 0x0) {
            keycode = 50;
        }
        if ((keyState & 0x400) != 0x0) {
            keycode = 51;
        }
        if ((keyState & 0x800) != 0x0) {
            keycode = 52;
        }
        if ((keyState & 0x1000) != 0x0) {
            keycode = 53;
        }
        if ((keyState & 0x2000) != 0x0) {
            keycode = 54;
        }
        if ((keyState & 0x4000) != 0x0) {
            keycode = 55;
        }
        if ((keyState & 0x8000) != 0x0) {
            keycode = 56;
        }
        if ((keyState & 0x10000) != 0x0) {
            keycode = 57;
        }
        if ((keyState & 0x1) != 0x0) {
            joystick = 4;
        }
        if ((keyState & 0x2) != 0x0) {
            joystick = 8;
        }
        if ((keyState & 0x4) != 0x0) {
            joystick = 1;
        }
        if ((keyState & 0x8) != 0x0) {
            joystick = 2;
        }
        if ((keyState & 0x10) != 0x0) {
            joystick = 16;
        }
        if ((keyState & 0x20) != 0x0) {
            joystick = 64;
        }
        if ((keyState & 0x800000) != 0x0) {
            joystick = 1024;
        }
        if ((keyState & 0x80000) != 0x0) {
            joystick = 512;
        }
        if (MultiTapTextInput.mode != -1) {
            // Codes 48 to 57 index keyLabels through keycode - 48.
            if (keycode >= 48 && keycode <= 57) {
                MultiTapTextInput.lastKeyTime = (int) MainCanvas.nowMillis();
                if (MultiTapTextInput.mode == 1) {
                    appendChar((char) keycode, true);
                } else {
                    // A different key commits any pending character and starts at that key's first
                    // character, while the same key steps through its label. With upperCase set,
                    // pressing 2 shows 'A', then 'B', 'C' and '2', and a fifth press reaches '$'
                    // and wraps back to 'A'.
                    if (MultiTapTextInput.lastKey != keycode) {
                        if (MultiTapTextInput.pendingDigit >= 0) {
                            appendChar(MultiTapTextInput.keyLabels[MultiTapTextInput.pendingDigit]
                                    .charAt(MultiTapTextInput.pendingIndex), true);
                        }
                        MultiTapTextInput.pendingDigit = keycode - 48;
                        MultiTapTextInput.pendingIndex = 0;
                    } else {
                        ++MultiTapTextInput.pendingIndex;
                        if (MultiTapTextInput.keyLabels[MultiTapTextInput.pendingDigit]
                                .charAt(MultiTapTextInput.pendingIndex) == '$') {
                            MultiTapTextInput.pendingIndex = 0;
                        }
                    }
                    appendChar(
                            MultiTapTextInput.keyLabels[MultiTapTextInput.pendingDigit].charAt(MultiTapTextInput.pendingIndex),
                            false);
                    MultiTapTextInput.lastKey = keycode;
                }
                keyState = 0;
            } else {
                // Some keys are handed back to the caller as 32, and code 42 writes '-' as a
                // committed character.
                if (joystick == 16) {
                    keyState = 32;
                }
                if (keycode == 42) {
                    appendChar('-', true);
                    keyState = 0;
                }
                if ((joystick & 0x200) != 0x0) {
                    keyState = 32;
                }
                // Backspace works only past the start of the buffer. A key state of 1 at the start
                // drops any pending character and shows the marker.
                if (((joystick & 0x400) != 0x0 || keyState == 4)
                        && MultiTapTextInput.cursor > 0) {
                    backspace();
                    keyState = 0;
                } else if (keyState == 1 && MultiTapTextInput.cursor == 0) {
                    MultiTapTextInput.buffer[MultiTapTextInput.cursor] = '-';
                    MultiTapTextInput.lastKey = -1;
                    MultiTapTextInput.pendingDigit = -1;
                    MultiTapTextInput.pendingIndex = 0;
                    keyState = 0;
                }
            }
        }
        return keyState;
    }

    public static void appendChar(final char c, final boolean commit) {
        // When the buffer is full, the character is dropped.
        if (MultiTapTextInput.cursor >= MultiTapTextInput.buffer.length - 1) {
            return;
        }
        char stored = c;
        // Clearing bit 5 turns 'a'..'z' into upper case.
        if (MultiTapTextInput.upperCase && c >= 'a' && c <= 'z') {
            stored &= (char) -33;
        }
        MultiTapTextInput.buffer[MultiTapTextInput.cursor] = stored;
        // Without commit, the character only sits in the cursor slot as a pending one.
        if (commit) {
            MultiTapTextInput.cursor = MathUtil.min(MultiTapTextInput.cursor + 1, MultiTapTextInput.buffer.length - 1);
            MultiTapTextInput.pendingDigit = -1;
            MultiTapTextInput.pendingIndex = 0;
            MultiTapTextInput.lastKey = -1;
        }
    }

    public static void backspace() {
        if (MultiTapTextInput.cursor > 0) {
            // An empty or marker slot means nothing is pending, so the cursor first steps back
            // onto the previous character. With "AB-" and cursor 2, cursor becomes 1 and the
            // buffer reads 'A', '-', '\0'.
            if (MultiTapTextInput.buffer[MultiTapTextInput.cursor] == '\0'
                    || MultiTapTextInput.buffer[MultiTapTextInput.cursor] == '-') {
                --MultiTapTextInput.cursor;
            }
            MultiTapTextInput.buffer[MultiTapTextInput.cursor] = '-';
            MultiTapTextInput.buffer[MultiTapTextInput.cursor + 1] = '\0';
            MultiTapTextInput.lastKey = -1;
            MultiTapTextInput.pendingDigit = -1;
            MultiTapTextInput.pendingIndex = 0;
        }
    }
}
