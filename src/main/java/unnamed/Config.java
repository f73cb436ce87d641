/*
 * Turns the current pointer state into key bits and action requests for the controlled unit, once
 * per update. update first picks a touch layout, zoneKind, from the battle's pause flag, side and
 * match state. On a press it records in phase which on-screen control was hit first, and keeps
 * reading that control until the pointer lifts, when phase returns to 0. Drag distance from
 * originX/originY drives a virtual stick or a four-way pad, buttons OR bits into the key mask, and
 * the mask goes to the base class together with the previous update's mask. The static get...Code
 * and get...Action methods derive codes from zoneKind and the match state.
 */
package unnamed;

public final class Config extends InputHandler {
	/**
	 * Control captured by the current press: 0 none, 1 stick, 6 direction pad, the other values
	 * the hit-tested buttons. Only setPhase changes it, so holdTicks restarts with each change.
	 */
	public static int phase;
	public static int pressed;
	public static int stickDepth;
	public static int zoneKind;
	public static int originX;
	public static int originY;
	private static int lastX;
	private static int lastY;
	public static int prevFlags;
	/**
	 * Updates since the last setPhase or fresh press; 3 or less is treated as a tap.
	 */
	private static int holdTicks;

	public Config(int index) {
		super(index);
	}

	public final void update() {
		int kb = GameCore.keyState;
		int sx = GameCore.pointerX;
		int sy = GameCore.pointerY;
		holdTicks++;
		pressed = 0;
		if (GameScreenRenderer.paused)
			if (BattleController.matchState == 16 || BattleController.matchState == 7)
				zoneKind = 5;
			else
				zoneKind = 4;
		else
		if (BattleController.getCurrentSide() == BattleController.activeSide)
			if (BattleController.matchState == 2)
				if (BattleController.mode == 5)
					zoneKind = 5;
				else
					zoneKind = 0;
			else {
				stickDepth = 0;
				if (unit == BattleController.aimingPlayer) {
					if (BattleController.matchState == 8
							&& BattleController.subState == 13
							|| BattleController.matchState == 9
							&& BattleController.focusMode == 0)
						zoneKind = 3;
					else if (BattleController.matchState != 8) {
						if (BattleController.mode == 5)
							zoneKind = 5;
						else
							zoneKind = 2;
					}
					// For the aiming player the origin is reset on every update, even in
					// matchState 8 without subState 13, where no branch assigns zoneKind and it
					// keeps the previous update's value.
					initOrigin();
				} else
					zoneKind = 0;
			}
		else if (BattleController.matchState == 8
				&& BattleController.subState == 13) {
			zoneKind = 6;
			initOrigin();
		} else
			zoneKind = 1;
		int pdx = sx - originX;
		int pdy = sy - originY;
		// On the first update of a press, holdTicks restarts and the buttons are tested in a fixed
		// order, so where their areas overlap the earlier test wins.
		if (GameCore.pointerDown) {
			if (phase == 0) {
				holdTicks = 0;
				if (GameScreenRenderer.hitTestNorth(sx, sy))
					setPhase(2);
				else if (GameScreenRenderer.hitTestSouth(sx, sy))
					setPhase(3);
				else if (GameScreenRenderer.hitTestWest(sx, sy))
					setPhase(4);
				else if (GameScreenRenderer.hitTestEast(sx, sy))
					setPhase(5);
				else if (GameScreenRenderer.hitTestRight(sx, sy))
					setPhase(7);
				else if (GameScreenRenderer.hitTestSide(sx, sy))
					setPhase(8);
				else if (GameScreenRenderer.hitTestLeft(sx, sy))
					setPhase(9);
				else if (zoneKind == 2 || zoneKind == 3 || zoneKind == 6) {
					// 3364 is 58 squared, so the pad only catches presses within 58 pixels of the
					// origin.
					if (pdx * pdx + pdy * pdy < 3364)
						setPhase(6);
				} else if (lastX != -1 && BattleController.mode != 3) {
					setPhase(1);
					GameScreenRenderer.clampCursor(lastX, lastY);
				}
			}
			switch (phase) {
				case 1:
					// Virtual stick: clamp the drag distance to 58 pixels.
					int d;
					// Beyond 58 pixels the cursor is moved 58 pixels from the pointer at the drag
					// angle plus 128, half of the 256-step circle, with cos and sin in 16.16 fixed
					// point, and d is capped at 58.
					if ((d = MathUtil.sqrt(pdx * pdx + pdy * pdy)) > 58) {
						int a = MathUtil.atan2(pdy, pdx);
						GameScreenRenderer.clampCursor(
								sx + (58 * MathUtil.cos(a + 128) >> 16),
								sy + (58 * MathUtil.sin(a + 128) >> 16));
						d = 58;
					}
					if (d < 48) {
						// 0..48 pixels scale to 0..256; for example a 24-pixel drag gives 128.
						stickDepth = (d << 8) / 48;
						if (BattleController.mode == 2)
							Triggers.stickDragged[0] = true;
					} else {
						stickDepth = 360;
						kb |= 256;
					}
					if (unit != null)
						move(MathUtil.atan2(pdy, pdx),
								holdTicks < 3 ? 0 : 2);
					break;
				case 2:
					if (GameScreenRenderer.hitTestNorth(sx, sy)) {
						if (getMoveAction() == 1) {
							if (holdTicks <= 3) {
								// Jumping holdTicks to 4 makes action 8 fire only once per hold.
								holdTicks = 4;
								sendAction(8, 0);
							}
						} else
							kb |= 16;
						pressed = 1;
					} else
						pressed = 0;
					break;
				case 3:
					if (GameScreenRenderer.hitTestSouth(sx, sy)) {
						pressed = 1;
						if (getDragAction() == 3) {
							if (holdTicks > 3)
								kb |= 16;
						} else {
							kb |= 128;
							if (zoneKind == 3)
								kb |= 16;
							if (zoneKind == 6)
								kb |= 16;
						}
					} else
						pressed = 0;
					break;
				case 4:
					if (GameScreenRenderer.hitTestWest(sx, sy)) {
						pressed = 1;
						if (zoneKind == 4)
							kb |= 64;
						else
							kb |= 32;
					} else
						pressed = 0;
					break;
				case 5:
					if (GameScreenRenderer.hitTestEast(sx, sy)) {
						pressed = 1;
						kb |= 64;
					} else
						pressed = 0;
					break;
				case 6:
					// Direction pad: pick one of four quadrants from the drag angle.
					if ((d = MathUtil.atan2(pdx, -pdy) + 32 & 255) < 64)
						pressed = 4;
					else if (d < 128)
						pressed = 2;
					else if (d < 192)
						pressed = 8;
					else
						pressed = 1;
					// The quadrant bit, 1, 2, 4 or 8, goes both into pressed and into the key
					// mask.
					kb |= pressed;
					break;
				case 7:
					if (GameScreenRenderer.hitTestRight(sx, sy)) {
						pressed = 1;
						kb |= 16;
					} else
						pressed = 0;
					break;
				case 8:
					if (GameScreenRenderer.hitTestSide(sx, sy)) {
						pressed = 1;
						GameScreenRenderer.sideKeyPressed = true;
					} else
						pressed = 0;
					break;
				case 9:
					if (GameScreenRenderer.hitTestLeft(sx, sy)) {
						pressed = 1;
						GameScreenRenderer.leftKeyPressed = true;
					} else
						pressed = 0;
					break;
			}
		} else if (zoneKind == 1 && phase == 3) {
			// After a lift, phase still holds the pressed control for this one update before it is
			// cleared below, so a south-button tap of three updates or fewer sends action 9 on
			// release.
			if (holdTicks <= 3)
				sendAction(9, 0);
		} else if (zoneKind == 4)
			if (GameScreenRenderer.hitTestSide(sx, sy))
				GameScreenRenderer.sideKeyPressed = false;
			else if (GameScreenRenderer.hitTestLeft(sx, sy))
				GameScreenRenderer.leftKeyPressed = false;
		if (GameCore.pointerDown) {
			lastX = sx;
			lastY = sy;
		} else {
			lastX = -1;
			setPhase(0);
		}
		// Depths under 47 count as no stick input; an 8-pixel drag gives 42 and is dropped, a
		// 9-pixel drag gives 48 and is kept.
		if (stickDepth < 47)
			stickDepth = 0;
		super.setKeys(kb);
		// The previous update's mask is handed over as the previous keys before this update's mask
		// replaces it, so the base class sees both.
		super.setPreviousKeys(prevFlags);
		prevFlags = kb;
		super.update();
	}

	private static final void setPhase(int p) {
		holdTicks = 0;
		phase = p;
	}

	/**
	 * Returns 0 for layouts 0 and 2, 1 for layout 1, and -1 otherwise or during matchState 1 with
	 * subState 8 or 9.
	 */
	public static int getMoveAction() {
		if (BattleController.matchState == 1
				&& (BattleController.subState == 8 || BattleController.subState == 9))
			return -1;
		if (zoneKind == 0 || zoneKind == 2)
			return 0;
		if (zoneKind == 1)
			return 1;
		return -1;
	}

	public static int getDragAction() {
		if (BattleController.matchState == 1
				&& (BattleController.subState == 8 || BattleController.subState == 9))
			return -1;
		if (BattleController.matchState == 8 && BattleController.subState == 13)
			if (BattleController.activeSide != BattleController
					.getCurrentSide())
				return 10;
		if (zoneKind == 0 || zoneKind == 3 || zoneKind == 6)
			return 2;
		if (zoneKind == 1)
			return 3;
		return -1;
	}

	public static int getSpecialCode() {
		// In mode 5 the code is withheld once timeLimit() times 1000 minus bonusTimer, floored at
		// 0, drops under 200.
		if (BattleController.mode == 5)
			if (MathUtil.max(BattleController.timeLimit()
							* 1000 - BattleController.bonusTimer, 0) < 200)
				return -1;
		if ((zoneKind == 2 || zoneKind == 3)
				&& (BattleController.matchState == 9
						&& (BattleController.subState == 26 || BattleController.subState == 27) || BattleController.matchState == 6
						&& BattleController.subState == 17))
			return 4;
		if (BattleController.matchState == 1
				&& (BattleController.subState == 11 || BattleController.subState == 1
						|| BattleController.subState == 55 || BattleController.subState == 54)
				|| BattleController.matchState == 9
				&& BattleController.subState == 28
				|| BattleController.matchState == 6
				&& BattleController.subState == 18
				|| BattleController.matchState == 8
				&& BattleController.subState == 14)
			return 5;
		return -1;
	}

	public static int getAimCode() {
		if (BattleController.matchState == 13 || BattleController.matchState == 7
				|| BattleController.matchState == 16)
			return -1;
		return 6;
	}

	public static int getMenuCode() {
		if (zoneKind == 4)
			return 7;
		return -1;
	}

	public static int getRightCode() {
		if (zoneKind == 4)
			return 8;
		return -1;
	}

	public static int getFireCode() {
		if (zoneKind == 4)
			return 9;
		return -1;
	}

	private static void initOrigin() {
		// Drags are measured from the horizontal centre at the largest cursor y.
		originX = GameScreenRenderer.screenWidth / 2;
		originY = GameScreenRenderer.getMaxCursorY();
	}

	// Option values read by the renderer and the menus.
	/** Display variant; 3 uses the small player animation set (/menuplayer.anim) in place of /playergfx.anim. */
	public static int screenMode;
	/** Keypad layout; 6 stores a zero cursor row or column as 9. */
	public static int keypadType;
}
