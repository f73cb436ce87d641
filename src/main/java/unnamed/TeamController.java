package unnamed;

/**
 * The entity of one side in a match: its controlled player, its timing meter and the flags the
 * main loop and the menus read. The side a person plays is driven through input, the other by
 * EntityBase's own decisions.
 */
final class TeamController extends EntityBase {
	public boolean active;
	public boolean finished;
	public boolean flagA;
	public boolean flagB;
	public boolean flagC;
	public int flags;
	public boolean needsReplay;
	public int[] target;
	public int[] player;
	public int[] selectedPlayer;
	public int[] lastPassTarget;
	public int[] lastAltTarget;
	public int[] lineup;
	public ShotMeter shotMeter;
	public Config input;
	public int actionTimer;
	public int aimState;
	public int aimX;
	public int aimY;
	public boolean autoControlled;
	public boolean busy;

	public TeamController(int side) {
		super(side);
		shotMeter = new ShotMeter();
	}

	public final void reset() {
		/*FILL*/
	}

	void onActive(boolean active) {
		/*FILL*/
	}

	void onTick() {
		/*FILL*/
	}

	boolean isReady() {
		return false; /*FILL*/
	}

	void onAction(int action) {
		/*FILL*/
	}
}
