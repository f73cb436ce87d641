package unnamed;

public final class AiState {
	public int state;

	public int mode;
	long startMillis;
	long lastMillis;
	long pausedMillis;
	long duration;

	private int repeats = 1;
	public int position;
	private boolean rising;
	public int speed;
	public int[] zones;
	public int zoneCount;
	public int[] meterOwner;
	public long lastTime;
	public long elapsed;
	public long delta;
	public int offset;

	public AiState() {
		state = 0;
		mode = -1;
		zones = new int[18];
	}

	/**
	 * Mode 2 starts at 0 and switches to state 4 when meterOwner lies more than 3840 from Board.ball.
	 * Mode 1 starts at 0 and rises. Any other mode starts at a random point, either 0..24 or
	 * 75..99, and falls when it starts high.
	 */
	public final void start(int[] ownerRecord, int count, int dur, int mode, int spd) {
		meterOwner = ownerRecord;
		zoneCount = count;
		duration = dur;
		this.mode = mode;
		speed = spd;
		state = 1;
		startMillis = MainCanvas.nowMillis();
		lastMillis = 0L;
		pausedMillis = 0L;
		repeats = 1;
		lastTime = startMillis;
		elapsed = 0L;
		if (this.mode == 2) {
			position = 0;
			if (meterOwner == null || MathUtil.distance(Board.ball, meterOwner) <= 3840)
				return;
			state = 4;
			return;
		}
		if (this.mode == 1) {
			position = 0;
			rising = true;
			return;
		}
		int rnd;
		if ((rnd = MathUtil.random() % 100) < 50) {
			position = rnd % 25;
			return;
		}
		position = 75 + rnd % 25;
		rising = false;
	}

	// Moves the position back and forth between 0 and 100.
	void advance() {
		if (rising) {
			for (int i = 0; i < repeats; i++)
				position += GameCore.frameRate == 24 ? 5 : 8;
			if (mode == 1 && position == 40)
				repeats++;
			if (position > 100) {
				position = 100;
				rising = !rising;
				// Modes 1 and 2 end at the top instead of bouncing back down.
				if (mode == 1 || mode == 2) {
					finish();
					return;
				}
			}
		} else {
			position -= GameCore.frameRate == 24 ? 5 : 8;
			if (position < 0) {
				position = 0;
				rising = !rising;
			}
		}
	}

	public final void resetState() {
		if (state == 1)
			state = 0;
	}

	public final void finish() {
		state = 2;
		if (meterOwner != null)
			BattleController.controllers[meterOwner[12]].flags &= -401;
		meterOwner = null;
		BattleController.highlights = null;
	}

	/**
	 * Only state 0 is scored. States 1, 3 and 4 give 0, and state 2 gives 1. In modes other than
	 * 0, landing within 9 outside zones[3]..zones[4] gives 3.
	 */
	public final int getResult() {
		if (state == 0) {
			if (mode == 0) {
				if (getZone() == 1)
					return 2;
				if (getZone() == 2)
					return 3;
				return 1;
			}
			int min = zones[3];
			int max = zones[4];
			if (getZone() == 2)
				return 2;
			if (position < min && min - position < 10 || position > max
					&& position - max < 10)
				return 3;
			return 1;
		}
		if (state == 1 || state == 3 || state == 4)
			return 0;
		return 1;
	}

	public final boolean isRunning() {
		return state == 1;
	}

	/**
	 * Called when play is suspended with the meter running: a meter that belongs to a player waits
	 * (state 4) until play resumes near him, then runs again from the start.
	 */
	public final void restart() {
		elapsed = 0L;
		position = 0;
		rising = true;
		if (meterOwner != null)
			state = 4;
		lastTime = MainCanvas.nowMillis();
	}

	public final boolean isActive() {
		// True in states 1 and 4, which includes a run still in progress.
		if (state == 1 || state == 4)
			return true;
		return false;
	}

	// Each zone is three ints: lower bound, upper bound, zone value.
	public final int getZone() {
		for (int i = 0; i < zoneCount; i++)
			if (position >= zones[i * 3] && position <= zones[i * 3 + 1])
				return zones[i * 3 + 2];
		return 0;
	}
}
