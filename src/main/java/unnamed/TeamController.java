package unnamed;

/**
 * The entity of one side in a match: its controlled player, its timing meter (the power bar) and
 * the flags the main loop and the menus read. The side a person plays is driven through input
 * (keys and touch), the other by the decisions of EntityBase; the players not under control take
 * up their places around the ball.
 */
final class TeamController extends EntityBase {
	public boolean active;
	public boolean finished;
	public boolean leftKeyInReplay;
	public boolean leftSoftKey;
	public boolean rightSoftKey;
	public int flags;
	public boolean needsReplay;
	public int[] target;
	public int[] player;
	public int[] lastPassTarget;
	public int[] lastAltTarget;
	public ShotMeter shotMeter;
	public Config input;
	public int actionTimer;
	public int aimState;
	public int aimX;
	public int aimY;
	public boolean autoControlled;
	public boolean busy;

	// What the keys ask for this tick.
	int wantHeading = -1;
	boolean sprint;
	int lastKind;
	private boolean fireDown;
	private boolean tapped;
	private int fireTicks;
	private boolean kickAsked;
	private boolean aimDone;
	private int aimDir;
	private int meterPower;
	private int meterResult = 2;
	private int meterKind;
	private int decideTimer;
	private int switchTimer;
	private final int side;

	public TeamController(int side) {
		super(side);
		this.side = side;
		shotMeter = new ShotMeter();
		lastAction = new Kind();
	}

	/**
	 * Drops the control of the side: no player selected, meter stopped, no action pending.
	 */
	public final void reset() {
		select(null);
		target = null;
		lastPassTarget = lastAltTarget = null;
		if (state.isActive())
			state.finish();
		state.state = 0;
		resetFlagsA();
		resetFlagsB();
		resetFlagsC();
		resetMotion();
		clearPaths();
		setFormation(null);
		flags = 0;
		aimState = 0;
		actionTimer = 0;
		busy = false;
		fireDown = kickAsked = aimDone = false;
		fireTicks = 0;
		wantHeading = -1;
		needsReplay = false;
		finished = false;
		refreshMeter();
	}

	/**
	 * The player this side controls, also shown in the HUD.
	 */
	final void select(int[] p) {
		player = p;
		if (p != null && side == BattleController.getCurrentSide())
			Board.selectPlayer(p);
	}

	/**
	 * Play stopped (active false): the meter and pending key presses are dropped.
	 */
	void onActive(boolean active) {
		this.active = active;
		if (!active) {
			int level = BattleController.matchState;
			if (state.isActive() && level != 6 && level != 9 && level != 8)
				state.finish();
			if (input != null)
				input.update();
		}
		refresh();
	}

	/**
	 * One step of the side in play.
	 */
	void onTick() {
		active = true;
		int[] ball = Board.ball;
		int[] owner = Board.hasBallOwner() ? Board.ballOwner : null;
		boolean attacking = owner != null && owner[12] == side;
		if (attacking) {
			if (owner != player)
				select(owner);
		} else if (player == null || player[52] == 2 || input == null
				|| owner != lastOwner && switchTimer <= 0)
			select(nearestToBall());
		lastOwner = owner;
		if (switchTimer > 0)
			switchTimer--;
		if (input != null)
			input.update();
		if (BattleController.matchState == 2) {
			if (attacking) {
				markTargets(owner);
				if (input == null)
					carry(owner);
				else
					humanAttack(owner);
			} else {
				if (input == null)
					defend(owner);
				else
					humanDefend(owner);
			}
			positionOthers(owner, ball);
		}
		refresh();
	}

	private int[] lastOwner;

	/**
	 * The meter runs on while it is charged; the power bar and the aiming marker follow it.
	 */
	private void refresh() {
		if (state.isActive())
			updateState();
		refreshMeter();
		actionTimer = state.isActive() ? actionTimer + 1 : 0;
		busy = state.isActive();
		int level = BattleController.matchState;
		aimState = state.isActive() && (level == 9 || level == 6) ? 1 : 0;
		isAiming = aimState != 0;
		if (BattleController.aimingPlayer != null && BattleController.currentTarget() != null
				&& (level == 9 || level == 6)) {
			updatePosition();
			aimX = markerX;
			aimY = markerY;
		}
	}

	/**
	 * Ready to play on: the computer always is, a person once he has pressed fire (taken once).
	 */
	boolean isReady() {
		boolean k = kickAsked || input == null;
		kickAsked = false;
		return k;
	}

	/**
	 * Keys: 1 fire pressed, 2 fire released, 3 the second button, 8 switch player, 9 tackle.
	 */
	void onAction(int action) {
		switch (action) {
			case 1:
				fireDown = true;
				fireTicks = 0;
				kickAsked = true;
				// In play the bar starts only when fire stays down (humanAttack).
				if (BattleController.matchState != 2 && needsMeter())
					startMeter();
				break;
			case 2:
				fireDown = false;
				if (meterKind > 0)
					releaseMeter();
				else if (BattleController.matchState == 2)
					tapped = true;
				break;
			case 3:
				if (player != null && player == Board.ballOwner && Board.hasBallOwner()
						&& BattleController.matchState == 2) {
					int[] mate = Board.altTarget(player);
					if (mate == null)
						mate = BattleController.freeMate(player);
					if (mate != null) {
						event(1, 1, 2);
						lastAltTarget = mate;
						BattleController.pass(player, mate, true);
					}
				} else
					switchPlayer();
				break;
			case 8:
				switchPlayer();
				break;
			case 9:
				if (player != null && !(player == Board.ballOwner && Board.hasBallOwner()))
					tackle(player, Board.ballOwner, sprint);
				break;
		}
	}

	// ---------------------------------------------------------------- keys

	/**
	 * Taken once: the aim of a set piece or penalty is chosen and the power bar released.
	 */
	final boolean aimed() {
		if (!aimDone) {
			if (wantHeading >= 0 && BattleController.matchState != 8) {
				int[] t = BattleController.targetPoint;
				if (t != null) {
					t[0] += MathUtil.sin(wantHeading) * 120 >> 16;
					t[1] += MathUtil.cos(wantHeading) * 120 >> 16;
					t[0] = MathUtil.max(0, MathUtil.min(BattleController.WIDTH, t[0]));
				}
			}
			return false;
		}
		aimDone = false;
		return true;
	}

	/**
	 * -1, 0 or 1: the side of the goal (towards x 0, the middle, towards x 24622) the keys last
	 * pointed to. In the close view of a shoot-out the goal is seen from the front, so left and
	 * right choose; from the side, up and down do.
	 */
	final int aimOffset() {
		int h = wantHeading;
		if (h >= 0) {
			if (BattleController.isCloseUp())
				aimDir = h > 96 && h < 160 ? -1 : h < 32 || h > 224 ? 1 : 0;
			else
				aimDir = h > 160 && h < 224 ? -1 : h > 32 && h < 96 ? 1 : 0;
		}
		return aimDir;
	}

	/**
	 * A new set piece: earlier key presses and aims do not count for it.
	 */
	final void clearAim() {
		aimDir = 0;
		aimDone = false;
		kickAsked = false;
		wantHeading = -1;
	}

	final int meterPower() {
		return meterPower;
	}

	final int meterResult() {
		return meterResult;
	}

	/**
	 * The keys charge the power bar for a shot, a long ball or a set piece.
	 */
	private boolean needsMeter() {
		int level = BattleController.matchState;
		if (level == 6 || level == 9 || level == 8 && BattleController.subState == 12)
			return BattleController.activePlayer != null && BattleController.activePlayer[12] == side;
		return level == 2 && player != null && player == Board.ballOwner && Board.hasBallOwner();
	}

	private void startMeter() {
		int[] p = player;
		int level = BattleController.matchState;
		if (level == 6 || level == 9 || level == 8)
			p = BattleController.activePlayer;
		if (p == null)
			return;
		boolean shot = level == 8 || level == 9 && BattleController.focusMode == 0
				|| level == 2 && BattleController.isInShootingRange(Board.attackDirection(side));
		meterKind = shot ? 1 : 2;
		int[] mate = shot ? null : Board.passTarget(p);
		if (mate == null && !shot)
			mate = BattleController.freeMate(p);
		if (!shot && mate != null) {
			p[32] = mate[9];
			mate[36] = MathUtil.max(5, MathUtil.distance(p, mate) >> 8);
		}
		setFormation(p);
		state.offset = (p[39] > 0 ? p[39] : 100) / 2;
		flags |= 0x190;
		state.start(p, 3, 1800, shot ? 1 : 2, 5);
		shotMeter.showSweetSpot = shot ? 1 : 0;
		updateState();
	}

	/**
	 * Fire let go: the needle's place is the power, its zone the quality, and the ball is played.
	 */
	private void releaseMeter() {
		if (state.state == 1)
			state.resetState();
		meterPower = state.position;
		meterResult = state.getResult();
		if (meterResult == 0)
			meterResult = 1;
		int kind = meterKind;
		meterKind = 0;
		fireTicks = 0;
		state.state = 0;
		flags &= ~0x190;
		refreshMeter();
		int level = BattleController.matchState;
		if (level == 6 || level == 9 || level == 8) {
			aimDone = true;
			return;
		}
		int[] p = player;
		if (p == null || p != Board.ballOwner || !Board.hasBallOwner())
			return;
		if (kind == 1) {
			event(2, 2, 2);
			int x = 12311 + (wantHeading >= 0 ? (MathUtil.sin(wantHeading) * 1000 >> 16) : 0);
			BattleController.shoot(p, x, meterPower, meterResult);
		} else {
			int[] mate = Board.passTarget(p);
			if (mate == null)
				mate = BattleController.freeMate(p);
			if (mate != null) {
				event(1, 1, 2);
				lastPassTarget = mate;
				BattleController.pass(p, mate, meterPower > 50 || meterResult != 2);
			} else
				BattleController.clear(p);
		}
	}

	/**
	 * The human side with the ball: the player runs where the keys point; a short press of fire
	 * passes to the marked mate, holding it charges the bar (see onAction).
	 */
	private void humanAttack(int[] owner) {
		if (owner != player) {
			tapped = false;
			return;
		}
		if (fireDown && ++fireTicks == 5 && meterKind == 0)
			startMeter();
		int speed = BattleController.speedOf(owner, sprint) - 10;
		if (owner[18] <= 0) {
			if (wantHeading >= 0) {
				owner[3] = MathUtil.sin(wantHeading) * speed >> 16;
				owner[4] = MathUtil.cos(wantHeading) * speed >> 16;
			} else {
				owner[3] = owner[4] = 0;
			}
		}
		// A short press passes along the ground to the marked mate.
		if (tapped) {
			tapped = false;
			int[] mate = Board.passTarget(owner);
			if (mate == null)
				mate = BattleController.freeMate(owner);
			if (mate != null) {
				event(0, 1, 1);
				lastPassTarget = mate;
				BattleController.pass(owner, mate, false);
			}
		}
	}

	/**
	 * The human side without the ball: the selected player runs where the keys point.
	 */
	private void humanDefend(int[] owner) {
		int[] p = player;
		if (p == null || p[18] > 0)
			return;
		int speed = BattleController.speedOf(p, sprint);
		if (wantHeading >= 0) {
			p[3] = MathUtil.sin(wantHeading) * speed >> 16;
			p[4] = MathUtil.cos(wantHeading) * speed >> 16;
		} else if (owner == null && !BallPhysics.isInFlight(Board.ball)) {
			// Nothing pressed on a loose ball: go for it.
			BattleController.runTo(p, Board.ball[0], Board.ball[1], speed);
		} else {
			p[3] = p[4] = 0;
		}
	}

	private void switchPlayer() {
		int[] p = nearestToBall();
		if (p != null && p != player) {
			select(p);
			switchTimer = GameCore.frameRate / 2;
		}
	}

	// ------------------------------------------------------------------- AI

	/**
	 * The computer with the ball: every few ticks EntityBase weighs the pass targets (decideAction)
	 * and the carrier shoots, passes, crosses or runs on.
	 */
	private void carry(int[] owner) {
		int dir = Board.attackDirection(side);
		int goalY = dir == 0 ? BattleController.LENGTH : 0;
		int toGoal = MathUtil.distanceTo(owner, 12311, goalY);
		int speed = BattleController.speedOf(owner, toGoal < 12000) - 12;
		if (owner[18] > 0)
			return;
		if (--decideTimer > 0) {
			dribble(owner, speed, goalY);
			return;
		}
		decideTimer = BattleController.decideDelays[BattleController.difficulty] + (MathUtil.random() & 7);
		boolean central = MathUtil.abs(owner[0] - 12311) < 7000;
		int pressure = BattleController.marking(owner);
		if (central && (toGoal < 8500 || toGoal < 13000 && (MathUtil.random() % 100) < 8 + BattleController.difficulty * 3)) {
			int x = 12311 + ((MathUtil.random() & 1) == 0 ? -900 : 900) + (MathUtil.random() % 400) - 200;
			event(2, 2, 2);
			BattleController.shoot(owner, x, 55 + (MathUtil.random() & 31), BattleController.cpuQuality(owner));
			return;
		}
		// Free: run on; pressed: pass (or, by the byline, cross).
		if (pressure > 2200 || pressure > 1100 && (MathUtil.random() & 1) == 0) {
			dribble(owner, speed, goalY);
			return;
		}
		int choice = toGoal > 20000 ? 3 : MathUtil.abs(owner[0] - 12311) > 8000 && toGoal < 12000 ? 1 : 0;
		resetFlagsA();
		resetFlagsB();
		decideAction(choice, owner);
		int[] mate = useSecondTarget ? Board.altTarget(owner) : Board.passTarget(owner);
		if (mate == null)
			mate = Board.findPassTarget(owner);
		if (wantsShot && central && toGoal < 14000) {
			event(2, 2, 2);
			BattleController.shoot(owner, 12311, 70, BattleController.cpuQuality(owner));
		} else if ((passChosen || wantsPass || wantsCross) && mate != null) {
			int d = MathUtil.distance(owner, mate);
			event(d > 9000 ? 1 : 0, 1, d > 9000 ? 2 : 1);
			BattleController.pass(owner, mate, d > 9000 || wantsCross && d > 6000);
		} else if (shieldsBall) {
			// Shield the ball: turn away from the touchline.
			int away = BattleController.heading(12311 - owner[0], 0);
			owner[3] = MathUtil.sin(away) * speed / 2 >> 16;
			owner[4] = MathUtil.cos(away) * speed / 2 >> 16;
		} else
			dribble(owner, speed, goalY);
		resetFlagsC();
	}

	private void dribble(int[] owner, int speed, int goalY) {
		int tx = owner[0] + (12311 - owner[0]) / 4;
		BattleController.runTo(owner, tx, goalY, speed);
	}

	/**
	 * The computer without the ball: the nearest player presses the carrier and tackles, or runs
	 * for a loose ball.
	 */
	private void defend(int[] owner) {
		int[] p = player;
		if (p == null || p[18] > 0)
			return;
		int speed = BattleController.speedOf(p, true);
		if (owner == null) {
			int[] ball = Board.ball;
			int lead = BallPhysics.isInFlight(ball) ? 6 : 3;
			BattleController.runTo(p, ball[0] + ball[3] * lead, ball[1] + ball[4] * lead, speed);
			return;
		}
		int d = MathUtil.distance(p, owner);
		if (d < 650 && (MathUtil.random() % 100) < 10 + BattleController.difficulty * 6) {
			tackle(p, owner, d > 450);
			return;
		}
		// Goal side of the carrier.
		int back = Board.attackDirection(side) == 0 ? -300 : 300;
		BattleController.runTo(p, owner[0], owner[1] + back, speed);
	}

	private void tackle(int[] p, int[] owner, boolean slide) {
		if (p[18] > 0)
			return;
		int h = owner != null ? BattleController.heading(owner[0] - p[0], owner[1] - p[1]) : p[22];
		int v = slide ? 120 : 80;
		p[22] = h;
		p[3] = MathUtil.sin(h) * v >> 16;
		p[4] = MathUtil.cos(h) * v >> 16;
		p[28] = BattleController.ACT_TACKLE;
		p[17] = slide ? 1 : 0;
		p[18] = GameCore.frameRate * (slide ? 2 : 1) / 3;
		p[19] = 1;
		BattleController.setAnim(p, BattleController.ANIM_TACKLE);
		event(3, slide ? 3 : 2, 0);
	}

	/**
	 * Everyone not under control takes his place for the position of the ball.
	 */
	private void positionOthers(int[] owner, int[] ball) {
		// In a lesson the user's mates stay where the lesson put them.
		if (BattleController.mode == 2 && input != null)
			return;
		boolean attacking = owner != null && owner[12] == side;
		// Without the ball the outfield player nearest the carrier helps: he closes him down
		// from the goal side.
		int[] helper = null;
		if (owner != null && !attacking) {
			int best = 7000;
			for (int row = 1; row < 11; row++) {
				int[] p = Board.players[side][row];
				if (p[52] == 2 || p == player || p[18] > 0)
					continue;
				int d = MathUtil.distance(p, owner);
				if (d < best) {
					best = d;
					helper = p;
				}
			}
		}
		for (int row = 0; row < 11; row++) {
			int[] p = Board.players[side][row];
			if (p[52] == 2 || p == player || p[18] > 0)
				continue;
			if (p == helper) {
				int back = Board.attackDirection(side) == 0 ? -500 : 500;
				BattleController.runTo(p, owner[0], owner[1] + back, BattleController.speedOf(p, false));
				if (input == null && MathUtil.distance(p, owner) < 600
						&& (MathUtil.random() % 100) < 4 + BattleController.difficulty * 3)
					tackle(p, owner, false);
				continue;
			}
			int[] spot = BattleController.homeSpot(p, ball[0], ball[1], attacking);
			int x = spot[0];
			int y = spot[1];
			if (row == 0 && owner == null && !BallPhysics.isInFlight(ball)
					&& MathUtil.distance(p, ball) < 3000)
				BattleController.runTo(p, ball[0], ball[1], BattleController.speedOf(p, true));
			else if (BattleController.runTo(p, x, y, BattleController.speedOf(p, false) * 3 / 4))
				BattleController.standFacing(p, ball[0], ball[1]);
		}
	}

	/**
	 * The carrier's two pass targets (fields 32 and 33): the best placed mate and the one furthest
	 * forward, -1 when there is none.
	 */
	private void markTargets(int[] owner) {
		int[] first = BattleController.freeMate(owner);
		int[] deep = null;
		int dir = Board.attackDirection(side) == 0 ? 1 : -1;
		for (int row = 1; row < 11; row++) {
			int[] m = Board.players[side][row];
			if (m[52] == 2 || m == owner || m == first || BattleController.isOffside(m))
				continue;
			if ((m[1] - owner[1]) * dir < 1000)
				continue;
			if (deep == null || (m[1] - deep[1]) * dir > 0)
				deep = m;
		}
		owner[32] = first != null ? first[9] : -1;
		owner[33] = deep != null ? deep[9] : -1;
		if (owner[32] == -1 && deep != null) {
			owner[32] = deep[9];
			owner[33] = -1;
		}
	}

	private int[] nearestToBall() {
		int[] ball = Board.ball;
		int[] best = null;
		int bestD = 0;
		for (int row = 0; row < 11; row++) {
			int[] p = Board.players[side][row];
			if (p[52] == 2 || row == 0 && BattleController.mode != 3)
				continue;
			int dx = (p[0] - ball[0]) >> 4;
			int dy = (p[1] - ball[1]) >> 4;
			int d = dx * dx + dy * dy;
			if (best == null || d < bestD) {
				best = p;
				bestD = d;
			}
		}
		return best != null ? best : Board.players[side][0];
	}

	// --------------------------------------------------------- meter, events

	/**
	 * What the power bar shows: the meter's zones and needle.
	 */
	private void refreshMeter() {
		ShotMeter m = shotMeter;
		m.segments = state.zones;
		m.segmentCount = state.zoneCount;
		m.power = state.position;
		m.inputType = input != null ? 0 : 4;
		m.setCharging(state.isActive());
	}

	/**
	 * An action of this side begins: its kind for the training goals.
	 */
	private void event(int kind, int category, int power) {
		lastKind = kind;
		setLastAction(category, power);
		attacked = kind != 3;
		defended = kind == 3;
		succeeded = false;
		resolved = false;
		if (BattleController.mode == 2)
			AppState.checkGoals(kind, 2, this);
	}

	final void setLastAction(int category, int power) {
		lastAction.category = category;
		lastAction.force = power;
	}

	/**
	 * The action came off (or not): the entity as the training goals read it.
	 */
	final EntityBase succeed(boolean ok) {
		succeeded = ok;
		resolved = true;
		retired = player == null || player[52] == 2;
		return this;
	}
}
