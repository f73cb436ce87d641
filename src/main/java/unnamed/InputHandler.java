package unnamed;

/**
 * Keys of the side that a person plays: each frame the key bits of this and the last frame are
 * turned into moves and actions of the controlled player, unit.
 */
class InputHandler {
	protected final int index;
	public int[] unit;
	protected int keys;
	protected int previousKeys;

	public InputHandler(int index) {
		this.index = index;
	}

	public void setKeys(int keys) {
		this.keys = keys;
	}

	public void setPreviousKeys(int keys) {
		previousKeys = keys;
	}

	public void update() {
		/*FILL*/
	}

	public void move(int angle, int speed) {
		/*FILL*/
	}

	public void sendAction(int action, int param) {
		/*FILL*/
	}
}
