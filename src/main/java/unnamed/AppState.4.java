/*
 * Draws one layout element whose description is a byte record in decodedBuf, starting at the
 * offset passed as type. The record's first byte picks the kind of element and its second byte is
 * a show flag. Later bytes hold sprite indices, frames, string ids, font numbers, colors and
 * big-endian 32-bit numbers, which are unpacked inline and passed to sprite, text and rectangle
 * helpers that all draw into the shared backBuffer. Static fields carry state between calls: the
 * grade cursor avValue, the cached tile color in frameCount, one layout table per wrapped string,
 * and tempText, which each text element overwrites. mode and subState are read to pick special
 * cases, so they must be current before drawing.
 */
package unnamed;

final class AppState {
	/**
	 * drawElement reads mode and subState together. mode 1 with subState 47 to 50 cycles the grade
	 * label, and mode 3 with subState 20 or mode 1 with subState 38 keeps the caller's width for
	 * kind 16.
	 */
	public static int mode;
	public static int subState;
	/**
	 * Holds the last color written into stack, so the 1024-entry refill in kind 5 runs only when a
	 * different color arrives.
	 */
	private static int frameCount;
	private static int animCount;
	/**
	 * When set, kind 3 elements whose sprite index is even and between 0 and 22 get frame 1 of the
	 * next sprite drawn on top.
	 */
	private static boolean bonusActive;
	/**
	 * Starts false; for kind 5 boxes it chooses between the tiled fill from stack and
	 * drawBackdrop.
	 */
	private static boolean isOnline = false;
	/**
	 * Passed to drawScrollText for kind 8 text blocks; the wrapped path of kind 7 passes 0
	 * instead.
	 */
	public static int scrollOffset;

	/**
	 * Holds a copy of the Text built from digitBuffer for kind 12 numbers of 1000 or more.
	 */
	private static Text currentFont;

	/**
	 * Indexed by an unsigned record byte, so valid indices run from 0 to 255. Kinds 1 and 3 return
	 * on a null entry, but kind 6 expects a non-null one.
	 */
	public static Sprite[] sprites;
	/**
	 * Reused for kind 12 numbers below 1000, where up to four characters are written (a minus sign
	 * plus three digits), so it must hold at least four.
	 */
	private static Text headerText;
	/**
	 * One table per string sum that can wrap in kind 7. layoutMenuEntry is rerun only when index 1
	 * differs from the current y, so each table needs at least two entries.
	 */
	private static int[] animTableA, animTableB, animTableC, animTableD;
	private static int[] animTableE, animTableF, animTableG, animTableH;
	private static int[] animTableI, animTableJ, animTableK, animTableL;
	private static int[] animTableM,animTableN;
	/**
	 * Used as a 32 by 32 pixel tile, so it needs at least 1024 entries; every entry holds the same
	 * color.
	 */
	private static int[] stack;
	private static int[][] grid;
	/**
	 * decodedBuf holds all element records; digitBuffer is scratch space for long numbers and
	 * needs room for digitCount digits plus a sign.
	 */
	private static byte[] decodedBuf, digitBuffer;
	private static Canvas backBuffer;
	private static byte[] fontData;
	private static int[] charCodes;
	/**
	 * Kind 3 compares these labels with Master, Gold, Silver and Bronze, and kind 7 shows them,
	 * always indexed by avValue.
	 */
	private static String[] gradeLabels = new String[10]; 
	/** 当前等级 **/
	private static int avValue = 0;
	
	/**
	 * Overwritten by every kind 7 and kind 8 element, so its contents are only valid until the
	 * next text element is drawn.
	 */
	public static Text tempText = new Text();
	
	static {
		
		// Fills all ten slots so gradeLabels[avValue] is never null while avValue stays in 0 to 9.
		for(int i = 0; i < gradeLabels.length; i++) {
			gradeLabels[i] = "G";
		} 
		
		
	}
	/**
	 * The anchor shifts x before any drawing: 1 moves it to the right edge with renderMode 8, 2 to
	 * the center with renderMode 1, anything else keeps the left edge with renderMode 4. For x 10,
	 * w 100, anchor 2, x becomes 60. fillScreen only matters for kind 5, where it replaces the
	 * record's box size with w and h.
	 */
	private static void drawElement(int type, boolean fillScreen, int x, int y, int w, int h, int anchor) {
		// Resets the clip to the whole 240 by 400 area, so a clipRect left by an earlier element
		// cannot cut this one.
		backBuffer.setClip(0, 0, 240, 400);
		int renderMode = 0;
		switch (anchor) {
			case 1:
				x += w;
				renderMode = 8;
				break;
			case 2:
				x += w / 2;
				renderMode = 1;
				break;
			default:
				renderMode = 4;
			}
		int dataOffset = type;
		// Masking with 0xFF reads record bytes as 0 to 255; the same pattern is used for every
		// field below.
		int elementType = decodedBuf[dataOffset] & 0xFF;
		switch (elementType) {
		// Sprite cut to the element box: byte 2 is the sprite index, and bytes 3 and 4 are passed
		// to draw. The clip is set before the show flag is tested, so a hidden element still
		// leaves the clip at its box.
		case 1:
			// When Sprite.offsetMode is nonzero, kinds 1, 3, 7, 8 and 12 move 80 right and 80 up;
			// kind 5 handles it differently.
			if(Sprite.offsetMode != 0) {
				x += 80;
				y -= 80;
			}
			Sprite.clipRect(backBuffer, x, y, w, h);
			if (decodedBuf[dataOffset + 1] == 0) {
				return;
			}
			if (sprites[decodedBuf[dataOffset + 2] & 0xFF] == null) {
				return;
			}
			sprites[decodedBuf[dataOffset + 2] & 0xFF].draw(backBuffer, x, y, decodedBuf[dataOffset + 3] & 0xFF, decodedBuf[dataOffset + 4] & 0xFF, renderMode, 0);
			break;

		// Byte 2 replaces the width except in the two mode and subState pairs, where the caller's
		// w is kept.
		case 16:
			if (decodedBuf[dataOffset + 1] == 0) {
				break;
			}
			if ((mode != 3 || subState != 20) && (mode != 1 || subState != 38)) {
				w = decodedBuf[dataOffset + 2] & 0xFF;
			}
			int subType = decodedBuf[dataOffset + 3] & 0xFF;
			int entryType = decodedBuf[dataOffset + 4] & 0xFF;
			// The first byte is shifted without a mask, so it keeps its sign: bytes 00 00 01 2C
			// give 300, and FF FF FF FF give -1.
			int x1 = decodedBuf[dataOffset + 5] << 24 | (decodedBuf[dataOffset + 6] & 0xFF) << 16
					| (decodedBuf[dataOffset + 7] & 0xFF) << 8 | decodedBuf[dataOffset + 8] & 0xFF;
			int x2 = decodedBuf[dataOffset + 9] << 24 | (decodedBuf[dataOffset + 10] & 0xFF) << 16
					| (decodedBuf[dataOffset + 11] & 0xFF) << 8 | decodedBuf[dataOffset + 12] & 0xFF;

			drawEntry(entryType, x, y, w, subType, x1, x2);
			break;
		// Single sprite frame: byte 2 is the index and byte 3 is passed as the fourth draw
		// argument.
		case 3:
			if(Sprite.offsetMode != 0) {
				x += 80;
				y -= 80;
			}
			if (decodedBuf[dataOffset + 1] == 0) {
				return;
			}
			if (sprites[decodedBuf[dataOffset + 2] & 0xFF] == null) {
				return;
			}
			// Index 62 is replaced by a grade sprite, frame 1: Master 55, Gold 62, Silver 53,
			// Bronze 54. Any other label draws nothing for this element.
			if((decodedBuf[dataOffset + 2] & 0xFF) == 62) {
				if(gradeLabels[avValue].equals("Master")) {
					sprites[55].draw(backBuffer, x, y, 1, 0, 2, 0);
				}else if(gradeLabels[avValue].equals("Gold")) {
					sprites[62].draw(backBuffer, x, y, 1, 0, 2, 0);
				}else if(gradeLabels[avValue].equals("Silver")) {
					sprites[53].draw(backBuffer, x, y, 1, 0, 2, 0);
				}else if(gradeLabels[avValue].equals("Bronze")) {
					sprites[54].draw(backBuffer, x, y, 1, 0, 2, 0);
				}
			}else {
				sprites[decodedBuf[dataOffset + 2] & 0xFF].draw(backBuffer, x, y, 0, decodedBuf[dataOffset + 3] & 0xFF, renderMode, 0);
			}
			// Each overlay uses sprite index plus one, for example index 4 draws sprites[5], and
			// then returns at once.
			if(bonusActive) {
				if((decodedBuf[dataOffset + 2] & 0xFF) == 0) {
					sprites[1].draw(backBuffer, x, y, 1, 0, 2, 0);
					return;
				}
				else if((decodedBuf[dataOffset + 2] & 0xFF) == 2) {
					sprites[3].draw(backBuffer, x, y, 1, 0, 2, 0);
					return;
				}
				else if((decodedBuf[dataOffset + 2] & 0xFF) == 4) {
					sprites[5].draw(backBuffer, x, y, 1, 0, 2, 0);
					return;
				}
				else if((decodedBuf[dataOffset + 2] & 0xFF) == 6) {
					sprites[7].draw(backBuffer, x, y, 1, 0, 2, 0);
					return;
				}
				else if((decodedBuf[dataOffset + 2] & 0xFF) == 8) {
					sprites[9].draw(backBuffer, x, y, 1, 0, 2, 0);
					return;
				}
				else if((decodedBuf[dataOffset + 2] & 0xFF) == 10) {
					sprites[11].draw(backBuffer, x, y, 1, 0, 2, 0);
					return;
				}
				else if((decodedBuf[dataOffset + 2] & 0xFF) == 12) {
					sprites[13].draw(backBuffer, x, y, 1, 0, 2, 0);
					return;
				}
				else if((decodedBuf[dataOffset + 2] & 0xFF) == 14) {
					sprites[15].draw(backBuffer, x, y, 1, 0, 2, 0);
					return;
				}
				else if((decodedBuf[dataOffset + 2] & 0xFF) == 18) {
					sprites[19].draw(backBuffer, x, y, 1, 0, 2, 0);
					return;
				}
				else if((decodedBuf[dataOffset + 2] & 0xFF) == 16) {
					sprites[17].draw(backBuffer, x, y, 1, 0, 2, 0);
					return;
				}
				else if((decodedBuf[dataOffset + 2] & 0xFF) == 20) {
					sprites[21].draw(backBuffer, x, y, 1, 0, 2, 0);
					return;
				}
				else if((decodedBuf[dataOffset + 2] & 0xFF) == 22) {
					sprites[23].draw(backBuffer, x, y, 1, 0, 2, 0);
					return;
				}
			}
			break;

		// Kinds 10, 4 and 11 all go through drawTiledText and differ only in the last two
		// arguments (3,1 here; 3,3 and 1,3 below).
		case 10:
			if (decodedBuf[dataOffset + 1] == 0) {
				break;
			}
			
			drawTiledText(dataOffset, x, y, w, h, 3, 1);
			break;
		// Text element. Bytes 4 and 5 form a 16-bit string id, byte 6 is its argument, byte 7 is
		// the font and byte 8 is passed after the text.
		case 7:
			if(Sprite.offsetMode != 0) {
				x += 80;
				y -= 80;
			}
			if (decodedBuf[dataOffset + 1] == 0) {
				break;
			}
			int stringId = (decodedBuf[dataOffset + 4] & 0xFF) << 8 | decodedBuf[dataOffset + 5] & 0xFF;
			int stringArg = decodedBuf[dataOffset + 6] & 0xFF;
		    tempText = resolveString(tempText, stringId, stringArg);
			
			// In mode 1, subStates 47 to 50, string 346 is replaced by the current grade label,
			// and avValue moves on with every draw. From 9 it shows label 9 and wraps to 0, so
			// repeated draws step through all ten labels.
			if(mode == 1 && (subState == 48 || subState == 47 
						|| subState == 50 || subState == 49) 
					&& (((decodedBuf[dataOffset + 4] & 0xFF) << 8 | decodedBuf[dataOffset + 5] & 0xFF) == 346)) {
				
					if(avValue < 9) {
						tempText = new Text(gradeLabels[avValue]);
						avValue++;
					}else if(avValue == 9) {
						tempText = new Text(gradeLabels[avValue]);
						avValue = 0;
					}
				
				
			}
			
			// Wrapping is tried only in mode 1, when the text measured in font byte 7 is wider
			// than w, and when string id plus argument matches a listed value. Id 340 with
			// argument 9 sums to 349 and matches, just as id 349 with argument 0 does.
			if (mode == 1 && setFontAndMeasure(decodedBuf[dataOffset + 7] & 0xFF, tempText, 0, tempText.length()) > w
					&& ( (( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 349 
					|| (( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 15
					|| (( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 86	
					|| (( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 15
					|| (( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 65
					|| (( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 85
					|| (( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 76
					|| (( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 74
					|| (( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 75	
					|| (( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == -6
					|| (( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 10
					|| (( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 73
					|| (( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 168
					|| (( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 16
					|| (( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 331	
					|| (( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 98
					)){
							
					// Measures against a width of 70 and a limit of 60. Text that fits in 60 is
					// drawn through drawScrollText with offset 0 and flags 2 | renderMode, then
					// the method returns.
					int wrappedHeight = measureWrappedHeight(decodedBuf[dataOffset + 7] & 0xFF, tempText, 0, tempText.length(), 70, 60);
					
					if(wrappedHeight <= 60) {
						drawScrollText(backBuffer, 0, x, y, decodedBuf[dataOffset + 7] & 0xFF, tempText, decodedBuf[dataOffset + 8] & 0xFF, 2 | renderMode);
						return;
					}
					
					// font 3 draws nothing once the text needs more than one block
					if((decodedBuf[dataOffset + 7] & 0xFF) != 3) {
						// Undoes the centering shift, so the layout and draw calls below receive
						// the left edge.
						if(renderMode == 1) {
							x = x - w/2;
						}
						
						// Each matched sum has its own table, so layouts for different strings do
						// not overwrite one another. Layout is redone only when the element's y
						// has changed.
						if((( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 15) {
							if(animTableK[1] != y) {
								layoutMenuEntry(animTableK, 3, x, y, w, h, tempText, 
										decodedBuf[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, decodedBuf[dataOffset + 7] & 0xFF, 
									decodedBuf[dataOffset + 8] & 0xFF, animTableK,  1, 2);
						}
						if((( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 349) {
							if(animTableA[1] != y) {
								layoutMenuEntry(animTableA, 3, x, y, w, h, tempText, 
										decodedBuf[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, decodedBuf[dataOffset + 7] & 0xFF, 
									decodedBuf[dataOffset + 8] & 0xFF, animTableA,  1, 2);
						}
						if((( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 73) {
							if(animTableB[1] != y) {
								layoutMenuEntry(animTableB, 3, x, y, w, h, tempText, 
										decodedBuf[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, decodedBuf[dataOffset + 7] & 0xFF, 
									decodedBuf[dataOffset + 8] & 0xFF, animTableB, 1, 2);
						}
						if((( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 168) {
							if(animTableC[1] != y) {
								layoutMenuEntry(animTableC, 3, x, y, w, h, tempText, 
										decodedBuf[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, decodedBuf[dataOffset + 7] & 0xFF, 
									decodedBuf[dataOffset + 8] & 0xFF, animTableC, 1, 2);
						}
						if((( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 74) {
							if(animTableD[1] != y) {
								layoutMenuEntry(animTableD, 3, x, y, w, h, tempText, 
										decodedBuf[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, decodedBuf[dataOffset + 7] & 0xFF, 
									decodedBuf[dataOffset + 8] & 0xFF, animTableD, 1, 2);
						}
						if((( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 75) {
							if(animTableE[1] != y) {
								layoutMenuEntry(animTableE, 3, x, y, w, h, tempText, 
										decodedBuf[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, decodedBuf[dataOffset + 7] & 0xFF, 
									decodedBuf[dataOffset + 8] & 0xFF, animTableE, 1, 2);
						}
						if((( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 10) {
							if(animTableF[1] != y) {
								layoutMenuEntry(animTableF, 3, x, y, w, h, tempText, 
										decodedBuf[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, decodedBuf[dataOffset + 7] & 0xFF, 
									decodedBuf[dataOffset + 8] & 0xFF, animTableF, 1, 2);
						}
						if((( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 76) {
							if(animTableG[1] != y) {
								layoutMenuEntry(animTableG, 3, x, y, w, h, tempText, 
										decodedBuf[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, decodedBuf[dataOffset + 7] & 0xFF, 
									decodedBuf[dataOffset + 8] & 0xFF, animTableG, 1, 2);
						}
						if((( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 16) {
							if(animTableH[1] != y) {
								layoutMenuEntry(animTableH, 3, x, y, w, h, tempText, 
										decodedBuf[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, decodedBuf[dataOffset + 7] & 0xFF, 
									decodedBuf[dataOffset + 8] & 0xFF, animTableH, 1, 2);
						}
						if((( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 86) {
							if(animTableM[1] != y) {
								layoutMenuEntry(animTableM, 3, x, y, w, h, tempText, 
										decodedBuf[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, decodedBuf[dataOffset + 7] & 0xFF, 
									decodedBuf[dataOffset + 8] & 0xFF, animTableM, 1, 2);
						}
						if((( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 65) {
							if(animTableL[1] != y) {
								layoutMenuEntry(animTableL, 3, x, y, w, h, tempText, 
										decodedBuf[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, decodedBuf[dataOffset + 7] & 0xFF, 
									decodedBuf[dataOffset + 8] & 0xFF, animTableL, 1, 2);
						}
						if((( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 85) {
							if(animTableN[1] != y) {
								layoutMenuEntry(animTableN, 3, x, y, w, h, tempText, 
										decodedBuf[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, decodedBuf[dataOffset + 7] & 0xFF, 
									decodedBuf[dataOffset + 8] & 0xFF, animTableN, 1, 2);
						}
						if((( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 331) {
							if(animTableI[1] != y) {
								layoutMenuEntry(animTableI, 3, x, y, w, h, tempText, 
										decodedBuf[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, decodedBuf[dataOffset + 7] & 0xFF, 
									decodedBuf[dataOffset + 8] & 0xFF, animTableI, 1, 2);
						}
						if((( (decodedBuf[dataOffset + 4] & 0xFF ) << 8 | decodedBuf[dataOffset + 5] & 0xFF ) + (decodedBuf[dataOffset + 6] & 0xFF )) == 98) {
							if(animTableJ[1] != y) {
								layoutMenuEntry(animTableJ, 3, x, y, w, h, tempText, 
										decodedBuf[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, decodedBuf[dataOffset + 7] & 0xFF, 
									decodedBuf[dataOffset + 8] & 0xFF, animTableJ,  1, 2);
						}
					
					}
					// Returns even when no table matched the sum, so the wrapped path never falls
					// through to the single-line draw below.
					return;
			}
			// Plain single line in font byte 7, with byte 8 passed through and flags 16 |
			// renderMode.
			drawTextLine(x, y, decodedBuf[dataOffset + 7] & 0xFF, tempText, 0, tempText.length(), decodedBuf[dataOffset + 8] & 0xFF,
					16 | renderMode);
			
			break;
		// Same as kind 10, but passes 3 and 3 to drawTiledText.
		case 4:
			if (decodedBuf[dataOffset + 1] == 0) {
				break;
			}
			drawTiledText(dataOffset, x, y, w, h, 3, 3);
			break;
		// Box. Under offsetMode a full-width box of 240 is widened to 400 instead of being
		// shifted.
		case 5:
			if(Sprite.offsetMode != 0) {
				if(w == 240) {
					w = 400;
				}else {
					x += 80;
					y -= 80;
				}
			}
			if (decodedBuf[dataOffset + 1] == 0) {
				break;
			}
			int boxW;
			int boxH; 
			// Without fillScreen the size comes from bytes 2 and 3, so each side is at most 255.
			if (!fillScreen) {
				boxW = decodedBuf[dataOffset + 2] & 0xFF;
				boxH = decodedBuf[dataOffset + 3] & 0xFF;
			} else {
				boxH = h;
				boxW = w;
			}

			backBuffer.setClip(0, 0, 240, 400);
			// A negative byte 13 (high bit set) draws a shadow one pixel right and down, in the
			// RGB color from bytes 10 to 12, under the box.
			if (decodedBuf[dataOffset + 13] < 0) {
				int shadowColor = (decodedBuf[dataOffset + 10] & 0xFF) << 16
						| (decodedBuf[dataOffset + 11] & 0xFF) << 8 | decodedBuf[dataOffset + 12] & 0xFF;
				backBuffer.setColor(shadowColor);
				Sprite.fillRect(backBuffer, x + 1, y + 1, boxW, boxH);
			}

			// Byte 14 other than 255 selects a textured fill: tiles built from stack when isOnline
			// is set, drawBackdrop otherwise. Only byte 14 equal to 255 reaches the plain fill and
			// outline below.
			if (isOnline && (decodedBuf[dataOffset + 14] & 0xFF) != 255) {
				// Byte 14 fills the top 8 bits, and bytes 4 to 6 fill the rest.
				int tileColor = (decodedBuf[dataOffset + 14] & 0xFF) << 24 | (decodedBuf[dataOffset + 4] & 0xFF) << 16
						| (decodedBuf[dataOffset + 5] & 0xFF) << 8 | decodedBuf[dataOffset + 6] & 0xFF;
				// refill the 32x32 tile only when its color changes
				if (frameCount != tileColor) {
					for (int i = 0; i < 1024; i++) {
						stack[i] = tileColor;
					}

					frameCount = tileColor;
				}

				Sprite.clipRect(backBuffer, x, y, boxW, boxH);

				// Steps in 32-pixel tiles and lets the clip trim the overhang: a 70-wide box gets
				// columns at x, x+32 and x+64.
				for (int tileX = x; tileX < x + boxW; tileX += 32) {
					for (int tileY = y; tileY < y + boxH; tileY += 32) {
						Sprite.drawTile(backBuffer, stack, tileX, tileY, 32, 32, true);
					}
				}

				return;
			}

			if (!isOnline && (decodedBuf[dataOffset + 14] & 0xFF) != 255) {
				drawBackdrop(backBuffer, x, y, boxW, boxH);
				return;
			}
			// Plain box: fill color from bytes 4 to 6, outline color from bytes 7 to 9.
			backBuffer.setColor((decodedBuf[dataOffset + 4] & 0xFF) << 16 | (decodedBuf[dataOffset + 5] & 0xFF) << 8
					| decodedBuf[dataOffset + 6] & 0xFF);
			Sprite.fillRect(backBuffer, x, y, boxW, boxH);
			backBuffer.setColor((decodedBuf[dataOffset + 7] & 0xFF) << 16 | (decodedBuf[dataOffset + 8] & 0xFF) << 8
					| decodedBuf[dataOffset + 9] & 0xFF);
			// Drawing with size minus one keeps the outline's right and bottom edges inside the
			// box.
			Sprite.drawRect(backBuffer, x, y, boxW - 1, boxH - 1);
			break;
		// Bar. Bytes 5 to 8 hold a value and signed byte 4 holds a maximum. When the value is
		// below the maximum, the width is scaled: w 120, maximum 10, value 4 gives 48. The sprite
		// from byte 2 is then repeated byte 3 times, each step advancing by the width of frame 0,
		// and the clip trims the row to the scaled width.
		case 6:
			if (decodedBuf[dataOffset + 1] == 0) {
				break;
			}
			int progress;
			if ((progress = (decodedBuf[dataOffset + 5] & 0xFF) << 24 | (decodedBuf[dataOffset + 6] & 0xFF) << 16
					| (decodedBuf[dataOffset + 7] & 0xFF) << 8 | decodedBuf[dataOffset + 8] & 0xFF) < decodedBuf[dataOffset + 4]) {
				w = progress * w / decodedBuf[dataOffset + 4];
			}

			Sprite.clipRect(backBuffer, x, y, w, h);
			int repeat = decodedBuf[dataOffset + 3] & 0xFF;

			while (repeat > 0) {
				sprites[decodedBuf[dataOffset + 2] & 0xFF].draw(backBuffer, x, y, 0, decodedBuf[dataOffset + 9] & 0xFF, renderMode, 0);
				x += sprites[decodedBuf[dataOffset + 2] & 0xFF].getWidth(0);
				--repeat;
			}
			break;
		// Wrapped text block using the same string fields as kind 7, with byte 9 zero asking for a
		// background.
		case 8:
			if(Sprite.offsetMode != 0) {
				x += 80;
				y -= 80;
			}
			if (decodedBuf[dataOffset + 1] == 0) {
				break;
			}
			stringId = (decodedBuf[dataOffset + 4] & 0xFF) << 8 | decodedBuf[dataOffset + 5] & 0xFF;
			stringArg = decodedBuf[dataOffset + 6] & 0xFF;
			tempText = resolveString(tempText, stringId, stringArg);
			int textHeight = measureWrappedHeight(decodedBuf[dataOffset + 7] & 0xFF, tempText, 0, tempText.length(), w, h);
			if (decodedBuf[dataOffset + 9] == 0) {
				// Centers shorter text vertically and shrinks the background to fit: h 60 and text
				// height 20 give y + 20 and h 20.
				if (textHeight < h) {
					y += (h - textHeight) / 2;
					h = textHeight;
				}

				backBuffer.setClip(0, 0, 240, 400);
				backBuffer.setColor(
						(decodedBuf[dataOffset + 10] & 0xFF) << 16 | (decodedBuf[dataOffset + 11] & 0xFF) << 8
								| decodedBuf[dataOffset + 12] & 0xFF);
				// The fill is skipped for the one color value 16777214; the text is still drawn.
				if (((decodedBuf[dataOffset + 10] & 0xFF) << 16 | (decodedBuf[dataOffset + 11] & 0xFF) << 8
								| decodedBuf[dataOffset + 12] & 0xFF) != 16777214) {
					// The fill reaches one pixel left of x and three pixels past w.
					Sprite.fillRect(backBuffer, x - 1, y, w + 4, h);
				}
			}

			drawScrollText(backBuffer, scrollOffset, x, y, decodedBuf[dataOffset + 7] & 0xFF, tempText, decodedBuf[dataOffset + 8] & 0xFF,
					16 | renderMode);
			break;
		// Number element. Bytes 6 to 9 hold a signed value, byte 4 is the font and byte 5 is
		// passed after the text.
		case 12:
			if(Sprite.offsetMode != 0) {
				x += 80;
				y -= 80;
			}
			if (decodedBuf[dataOffset + 1] == 0) {
				break;
			}
			int num;
			int textHash;
			// Values below 1000, negatives included, are written straight into headerText: -42
			// becomes "-42" with length 3.
			if ((num = (decodedBuf[dataOffset + 6] & 0xFF) << 24 | (decodedBuf[dataOffset + 7] & 0xFF) << 16
					| (decodedBuf[dataOffset + 8] & 0xFF) << 8 | decodedBuf[dataOffset + 9] & 0xFF) < 1000) {
				int len = 0;
				if (num < 0) {
					len = 1;
					headerText.setCharAt(0, '-');
					num = -num;
				}

				if (num < 10) {
					headerText.setCharAt(len, (char) (num + 48));
					++len;
				} else if (num < 100) {
					headerText.setCharAt(len, (char) (num / 10 + 48));
					headerText.setCharAt(len + 1, (char) (num % 10 + 48));
					len += 2;
				} else {
					int lastTwo = num % 100;
					headerText.setCharAt(len, (char) (num / 100 + 48));
					headerText.setCharAt(len + 1, (char) (lastTwo / 10 + 48));
					headerText.setCharAt(len + 2, (char) (num % 10 + 48));
					len += 3;
				}

				drawTextLine(x, y, decodedBuf[dataOffset + 4] & 0xFF, headerText, 0, len,
						decodedBuf[dataOffset + 5] & 0xFF, 16 | renderMode);
			} else {
				// Larger values use a fixed digit count from byte 2. A nonzero byte 3 keeps
				// leading zeros; otherwise a zero is printed only after the first nonzero digit or
				// in the last place.
				byte[] digitChars = digitBuffer;
				int digitCount = decodedBuf[dataOffset + 2];
				int leadingZeros = decodedBuf[dataOffset + 3];
				int pos = digitCount;
				boolean keepZeros = leadingZeros != 0;
				textHash = 0;
				if (num < 0) {
					textHash = 1;
					digitChars[0] = 45;
					num = -num;
				}

				// The divisor starts at 10 to the power digitCount - 1: for 5 digits it is 10000.
				pos -= 1;
				int divisor = 1;

				while (pos > 0) {
					divisor *= 10;
					--pos;
				}

				// Tracing digitCount 5 and value 1234: the first digit 0 is skipped, giving
				// "1234", or "01234" when zeros are kept. textHash counts the bytes written so
				// far.
				for (pos = digitCount; pos > 0; --pos) {
					int digit;
					if ((digit = (num / divisor) % 10) != 0 || keepZeros || pos == 1) {
						digitChars[textHash + 0] = (byte) (digit + 48);
						++textHash;
						keepZeros = true;
					}

					divisor /= 10;
				}

				int hash = textHash;
				// Builds a Text from the first textHash bytes and keeps a copy in currentFont,
				// which is then drawn.
				Text newFont = textFromBytes(digitChars, 0, hash);
				currentFont = newFont.copy();
				drawTextLine(x, y, decodedBuf[dataOffset + 4] & 0xFF, currentFont, 0, hash,
						decodedBuf[dataOffset + 5] & 0xFF, 16 | renderMode);
			}
			break;
		// Same as kind 10, but passes 1 and 3 to drawTiledText.
		case 11:
			if (decodedBuf[dataOffset + 1] == 0) {
				break;
			}
			drawTiledText(dataOffset, x, y, w, h, 1, 3);
		}

	}
}
