package unnamed;

/**
 * Keys of the side that a person plays: each frame the key bits of this and the last frame are
 * turned into moves and actions of the controlled player, unit. Bits as GameCore maps them: 1
 * left, 2 right, 4 up, 8 down, 16 fire, 128 the second button, 256 sprint.
 */
class InputHandler {
	protected final int index;
	public int[] unit;
	protected int keys;
	protected int previousKeys;
	private boolean moved;

	public InputHandler(int index) {
		this.index = index;
	}

	public void setKeys(int keys) {
		this.keys = keys;
	}

	public void setPreviousKeys(int keys) {
		previousKeys = keys;
	}

	/**
	 * The direction keys move the player (the pitch runs from left to right on the screen, so
	 * right is heading 0 and down heading 64); fire and the second button are sent as actions
	 * when they go down or come up.
	 */
	public void update() {
		TeamController c = BattleController.controllers[index];
		unit = c.player;
		int k = keys;
		int dx = ((k & 2) != 0 ? 1 : 0) - ((k & 1) != 0 ? 1 : 0);
		int dy = ((k & 8) != 0 ? 1 : 0) - ((k & 4) != 0 ? 1 : 0);
		if (dx != 0 || dy != 0) {
			move(BattleController.heading(dy, dx), (k & 256) != 0 ? 2 : 1);
			Controls.keyRepeat++;
		} else {
			if (!moved)
				c.wantHeading = -1;
			Controls.keyRepeat = 0;
		}
		moved = false;
		if ((k & 16) != 0 && (previousKeys & 16) == 0)
			sendAction(1, 0);
		if ((k & 16) == 0 && (previousKeys & 16) != 0)
			sendAction(2, 0);
		if ((k & 128) != 0 && (previousKeys & 128) == 0)
			sendAction(3, 0);
	}

	/**
	 * Points the controlled player in direction angle (the heading on the screen: 0 right, 64
	 * down); speed 2 sprints.
	 */
	public void move(int angle, int speed) {
		TeamController c = BattleController.controllers[index];
		c.wantHeading = angle & 255;
		c.sprint = speed >= 2;
		moved = true;
	}

	// The callers always pass param 0.
	public void sendAction(int action, int param) {
		BattleController.controllers[index].onAction(action);
	}
}
