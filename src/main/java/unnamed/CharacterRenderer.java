package unnamed;

/**
 * Draws the career player's figure on the in-match menus (AppState tag 10) with the match
 * renderer's player sprites; look packs the same part bits as a player record's look.
 */
class CharacterRenderer {

	/** Shift of the figure from the box centre: drawPlayer already centres a figure on x. */
	static int figureShiftX;

	static void drawCharacter(Graphics g, int x, int y, int frame, int look, boolean showBall) {
		GameScreenRenderer.drawPlayer(g, x, y, frame, look, showBall);
	}
}
