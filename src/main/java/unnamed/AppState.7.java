/*
 * Moves game data between SaveStore records and memory as big-endian bytes and draws the splash
 * screen. The loaders choose a record from gameMode, decode bytes or four-byte ints into the
 * caller's array or the shared bitTable, and return 1 when the record is absent or any exception
 * occurs, else 0. The shared settings array is handed to loadInts by receiveSlot and written back
 * by sendSlot, both at record slot+21. handleState state 1 parses the MIDlet version, allocates
 * tables and rewrites settings between that receive and send.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

final class AppState {

	/**
	 * Sent as the second header byte by sendIntArray.
	 */
	private static int frame = 0;
	private static GameImage promptImage;
	private static GameImage backdrop;
	private static int slotIndex;
	private static int slotCount;
	/**
	 * Starts at -1, so handleState's checks for 1 and 0 leave settings untouched until it is set.
	 */
	private static byte toggleState = -1;
	private static byte[] extraBytes;
	// Major, minor and micro parts of the MIDlet version
	private static int[] dateParts = {0, 0, 0};
	private static int[] cache = new int[2];
	private static int[][] blockGrid;
	private static byte[][] byteTables;
	private static int[][] extraTables;
	/**
	 * Filled by loadKeys from the 128 bytes after the 46 key bytes.
	 */
	static byte[][] bitTable = new byte[16][8];
	public static int currentTeam = -1;
	public static int gameMode;
	public static int divisionId;
	private static byte[] headerBytes;
	private static int[] offsetTable;
	public static int[] settings;
	public static int[] gameState;
	public static int mode;
	private static int[][] grid;

	/**
	 * Modes 0 to 3 map to records 0 to 3; any other mode falls back to record 0. The record needs
	 * 9*137*4 = 4932 bytes; a shorter one throws inside the try and yields 1, with rows filled so
	 * far kept.
	 */
	private static int loadGrid(int[][] grid, int rows, int cols) {
		int slotStart = 0;
		switch(gameMode) {
		case 0: slotStart = 0; break;
		case 1: slotStart = 1; break;
		case 2: slotStart = 2; break;
		case 3: slotStart = 3; break;
		}
		int err = 0;
		try {

			byte[] data;
			if ((data = SaveStore.read(slotStart)) != null) {
				int off = 0;
				for (int i = 0; i < 9; i++) {
					for (int j = 0; j < 137; j++) {
						// The & 0xFF masks stop sign extension, so a byte 0x80 adds 0x80 rather
						// than 0xFFFFFF80.
						grid[i][j] = ((data[off] & 0xFF) << 24) | ((data[off+1] & 0xFF) << 16) | ((data[off+2] & 0xFF) << 8) | (data[off+3] & 0xFF);
						off += 4;
					}
				}
			} else {
				err = 1;
			}
		} catch (Exception e) {
			err = 1;
		}
		return err;
	}

	/**
	 * Reads the same record as loadGrid, needing 46 + 16*8 = 174 bytes.
	 */
	private static int loadKeys(byte[] keys, int count) {
		int slotStart = 0;
		switch(gameMode) {
		case 0: slotStart = 0; break;
		case 1: slotStart = 1; break;
		case 2: slotStart = 2; break;
		case 3: slotStart = 3; break;
		}
		int err = 0;
		try {

			byte[] data;
			if ((data = SaveStore.read(slotStart)) != null) {
				for (int i = 0; i < 46; i++) keys[i] = data[i];
				int off = 46;
				for (int i = 0; i < 16; i++) {
					for (int j = 0; j < 8; j++) {
						bitTable[i][j] = data[off + j];
					}
					off += 8;
				}
			} else {
				err = 1;
			}
		} catch (Exception e) {
			err = 1;
		}
		return err;
	}

	/**
	 * Uses records 4 to 7, mode 0 giving 4; 33 ints need 132 bytes.
	 */
	private static int loadOffsets(int[] offsets, int count, boolean flag) {
		int slotStart = 0;
		switch(gameMode) {
		case 0: slotStart = 4; break;
		case 1: slotStart = 5; break;
		case 2: slotStart = 6; break;
		case 3: slotStart = 7; break;
		}
		int err = 0;
		try {

			byte[] data;
			if ((data = SaveStore.read(slotStart)) != null) {
				int off = 0;
				for (int i = 0; i < 33; i++) {
					offsets[i] = ((data[off] & 0xFF) << 24) | ((data[off+1] & 0xFF) << 16) | ((data[off+2] & 0xFF) << 8) | (data[off+3] & 0xFF);
					off += 4;
				}
			} else {
				err = 1;
			}
		} catch (Exception e) {
			err = 1;
		}
		return err;
	}

	private static int sendSlot(int slot) {
		// Slot 1 writes record 22; sendIntArray returns 0 in every case.
		return sendIntArray(settings, 256, slot + 21, true);
	}

	private static int receiveSlot(int slot) {
		return loadInts(settings, 256, slot + 21, true);
	}

	/**
	 * Packs six ints big-endian into record 25: introStep, settings[200], lapIndex, creditsCount,
	 * rankPosition, continueCount, in that order.
	 */
	private static int sendHeader() {
		byte[] data = new byte[24];
		data[0] = (byte) (GameState.introStep >>> 24);
		data[1] = (byte) (GameState.introStep >> 16);
		data[2] = (byte) (GameState.introStep >> 8);
		data[3] = (byte) GameState.introStep;
		data[4] = (byte) (settings[200] >>> 24);
		data[5] = (byte) (settings[200] >> 16);
		data[6] = (byte) (settings[200] >> 8);
		data[7] = (byte) settings[200];
		data[8] = (byte) (GameState.lapIndex >>> 24);
		data[9] = (byte) (GameState.lapIndex >> 16);
		data[10] = (byte) (GameState.lapIndex >> 8);
		data[11] = (byte) GameState.lapIndex;
		data[12] = (byte) (GameState.creditsCount >>> 24);
		data[13] = (byte) (GameState.creditsCount >> 16);
		data[14] = (byte) (GameState.creditsCount >> 8);
		data[15] = (byte) GameState.creditsCount;
		data[16] = (byte) (GameState.rankPosition >>> 24);
		data[17] = (byte) (GameState.rankPosition >> 16);
		data[18] = (byte) (GameState.rankPosition >> 8);
		data[19] = (byte) GameState.rankPosition;
		data[20] = (byte) (GameState.continueCount >>> 24);
		data[21] = (byte) (GameState.continueCount >> 16);
		data[22] = (byte) (GameState.continueCount >> 8);
		data[23] = (byte) GameState.continueCount;
		SaveStore.write(25, data);
		return 0;
	}

	public static int sendIntArray(int[] data, int length, int slot, boolean isClient) {
		int off = 0;
		// 256 ints give 1024 bytes, or 1026 with the header.
		int len = isClient ? (length << 2) + 2 : length << 2;
		byte[] bytes = new byte[len];
		// Two-byte header with team and frame, skipped in mode 3
		if (isClient && mode != 3) {
			bytes[off++] = (byte) currentTeam;
			bytes[off++] = (byte) frame;
		}
		for (int i = 0; i < length; i++) {
			bytes[off++] = (byte) (data[i] >>> 24);
			bytes[off++] = (byte) (data[i] >> 16);
			bytes[off++] = (byte) (data[i] >> 8);
			bytes[off++] = (byte) data[i];
		}
		SaveStore.write(slot, bytes);
		return 0;
	}

	public static void drawSplash(GameGraphics g) {
		g.setColor(0xFFEE9C);
		g.setClip(0, 0, 240, 400);
		if (GameCore.splashImage != null) {
			g.drawImage(GameCore.splashImage, 120, 180, Sprite2.anchor(3));
		} else {
			g.drawImage(GameCore.backgroundImage, 0, 0, 0);
			// Used as an x offset: a 200-pixel-wide title lands at x = 20, centred on 120.
			int logoY = 120 - GameCore.titleImage.getWidth() / 2;
			g.drawImage(GameCore.titleImage, logoY, 0, 0);
			int logoY2 = 200 - GameCore.logoImage.getHeight() / 2;
			int logoX = 120 - GameCore.logoImage.getWidth() / 2;
			g.drawImage(GameCore.logoImage, logoX, logoY2, 20);
		}

		if (GameCore.splashPhase == 3 || GameCore.splashPhase == 5) {
			if (GameCore.splashPhase == 5) {
				handleState(9, 9);
			}
			g.setClip(0, 0, 240, 400);
			if (promptImage != null) {
				// Places the prompt 5 pixels below the logo, whose centre sits at y = 200.
				int pulseY = 200 + GameCore.logoImage.getHeight() / 2 + 5;
				g.drawImage(promptImage, 120, pulseY, Sprite2.anchor(17));
			}
		}
	}

	/**
	 * Always returns id; any exception or error instead sets GameCore.stateFlag to 1.
	 */
	private static int handleState(int state, int id) {
		try {
			switch(state) {
			case 1: try {
					String version;
					if ((version = SDKMIDlet.a("MIDlet-Version")) != null) {
						// For "2.1.5" the first dot is at 1, giving 2; the next at 3, giving 1;
						// the rest gives 5. Fewer than two dots throws, and the inner catch keeps
						// the parts already stored.
						int dotIdx = version.indexOf('.', 0);
						dateParts[0] = Integer.parseInt(version.substring(0, dotIdx));
						int dotIdx2 = version.indexOf('.', ++dotIdx);
						dateParts[1] = Integer.parseInt(version.substring(dotIdx, dotIdx2));
						++dotIdx2;
						dateParts[2] = Integer.parseInt(version.substring(dotIdx2, version.length()));
					}
				} catch (Exception e) {}
			try {
				blockGrid = new int[2][10];
				byteTables = new byte[2][51];
				extraBytes = new byte[39];
				extraTables = new int[11][2];
			} catch (Exception ex) {}
			for (int i = 0; i < 2; i++) {
				cache[i] = -1;
			}
			// These defaults stand only where receiveSlot(1) does not replace them.
			settings[0] = 0;
			settings[1] = 0;
			settings[3] = 1;
			settings[195] = 2;
			settings[4] = 1;
			settings[2] = currentTeam;
			settings[10] = 1;
			receiveSlot(1);
			// Recomputed after loading so the stored value cannot override it: active gives 0,
			// inactive 1.
			if (GameCore.isActive()) settings[0] = 0;
			else settings[0] = 1;
			if (toggleState == 1) settings[1] = 0;
			else if (toggleState == 0) settings[1] = 1;
			// Writes the merged settings back to record 22.
			sendSlot(1);
			break;
			case 2: receiveSlot(1);
			break;
			// Unlike state 1, writes the flags into settings without sending them back.
			case 3: receiveSlot(3);
			if (GameCore.isActive()) settings[0] = 1;
			else settings[0] = 0;
			if (toggleState == 1) settings[16] = 1;
			else settings[16] = 0;
			break;
			}
		} catch (Exception e) {
			GameCore.stateFlag = 1;
		} catch (OutOfMemoryError e) {
			GameCore.stateFlag = 1;
		} catch (Error e) {
			GameCore.stateFlag = 1;
		}
		return id;
	}

}
