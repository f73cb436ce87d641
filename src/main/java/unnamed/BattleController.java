package unnamed;

/**
 * Static state of a match and of its phases. matchState is the match phase and subState its step;
 * the renderer reads the same class as GameState. gameMode holds mode during a match, menuFocusMode
 * holds focusMode.
 *
 * Phases (matchState / subState):
 * 1 stoppage: 4 period start message, 2 players take their kick-off places, 1 and 11 kick-off
 *   (start of a period, after a goal), 5 referee books restartPlayer, 8 keeper holds the ball.
 * 2 open play. 3 whistle (subState 31): eventType names what follows (1 goal, 5 throw-in,
 * 6 corner, 9 free kick, 10 goal kick, 17 offside, 8 penalty). 4 end of a period, 16 end of
 * normal time before extra time. 5 throw-in (45), 6 corner (16 place, 17 aim, 18 kick), 9 free
 * kick (25 place, 26 aim a pass, 27 aim a shot, 28 kick), 10 goal kick, 17 offside free kick (40),
 * 8 penalty (12 aim, 13 kick and dive, 14 result). 7 full time. 13 replay (33). 15 shoot-out
 * decided. 18 substitution (48 player on, 49 player off, 53 done). 19 trophy.
 *
 * The pitch runs x 0..24622 across and y 0..32015 along, goals at y 0 and y 32015 between the
 * posts x 10948 and 13674. Headings (record field 22) count 256 steps a turn from the +y
 * direction towards +x, so a heading h moves by (sin h, cos h).
 */
public class BattleController {

	// --- match kind and phase ---
	public static int mode;
	public static int gameMode;
	public static int subState;
	public static int matchState;
	public static int previousSubState;
	public static int stateTicks;
	public static int startPhase;
	public static int goalType;
	public static int screenMode;
	public static int inputMode;
	public static int playMode;
	public static int replayState;
	public static int restartState;
	public static int statusCode = -1;
	public static int statusDetail;
	public static int exitState;
	public static boolean gameOver;
	public static boolean autoPlay;

	// --- sides ---
	public static TeamController[] controllers;
	private static int humanSide;
	public static int activeSide;
	public static int controlSide;
	public static int possessionTeam;
	public static int kickerSide;
	public static int focusTeam;
	public static int focusIndex;
	public static int focusMode = 1;
	public static int menuFocusMode = 1;
	public static int lineupIndex = 3;
	public static int boardSide;
	public static int teamIndex;
	public static int[][] sideInfo;

	// --- players and points (records of Board.players, points {x, y, z}) ---
	public static int[] activePlayer;
	public static int[] secondPlayer;
	public static int[] restartPlayer;
	public static int[] lastPlayer;
	public static int[] targetPoint;
	public static int[] activeUnit;
	public static int[] aimingPlayer;
	public static int[] ghostPositions;
	public static int[] highlights;
	public static int[] goalPoint;
	public static int[] setPieceTaker;
	public static int[] activeKeeper;
	public static int[] bookedPlayer;
	public static int[] offsideLine;
	public static int targetX;
	public static int targetY;
	public static int kickTargetX;
	public static int kickTargetY;
	public static int baseY;
	public static int passCounter;

	// --- clock ---
	public static int matchPeriod;
	public static int minutes;
	public static int seconds;
	public static int addedMinutes;
	public static int elapsedMillis;
	public static int bonusTimer;
	public static int[] periodStart;
	public static int[] periodLength;
	private static int halfMinutes = 3;
	private static int clockMillis;
	private static int frameMillis;
	private static int frameScale = 24;

	// --- events ---
	public static int eventType;
	public static int eventPhase;
	public static int eventDetail;
	public static int pendingEvent;
	public static int[] messageTable;
	public static int[] ballPositions;
	public static int ballIndex;
	public static int ballOffset;
	public static boolean ballRaised;

	// --- shoot-out ---
	public static int penaltyCount;
	public static boolean[][] penaltyResults;
	public static boolean[] penaltyHighlights;
	private static int[] penaltyGoals;
	private static int[] penaltyTaker;

	// --- difficulty and tuning ---
	public static int difficulty = 1;
	public static int[] decideDelays;
	public static int chainCount;
	public static int sweetSpotScale = 100;
	public static int markerSpeed = 160;
	public static int markerHold = 6;
	public static int cooldownTimer;
	public static int stepCount;
	public static int moveCount;

	// --- mode 5 run ---
	public static int introStep;
	public static int lapIndex;
	public static int runPlayerRow;
	public static int runPlayerSlot;
	public static int continueCount;
	public static boolean isLooping;
	public static int score;
	public static int streak;
	public static int bonusPoints;
	public static boolean bonusActive;
	public static int bonusScore;
	public static int totalPoints;
	public static int ratingTotal;
	public static boolean challenge1Done;
	public static boolean challenge2Done;
	public static boolean challenge3Done;
	public static boolean challenge4Done;
	public static boolean challenge5Done;
	private static int runLaps;

	// --- menus ---
	public static int pendingTeam = -1;
	public static boolean teamChanged;
	private static int savedLevel = -1;
	private static int savedSub = -1;

	// --- match internals ---
	private static boolean starting;
	private static boolean knockout;
	private static int kickoffSide;
	private static int stateTimer;
	private static int restartSide;
	private static int[] restartSpot;
	private static int[] lastTouch;
	private static int[] passer;
	private static int[] receiver;
	private static boolean offsidePass;
	private static int shotSide = -1;
	private static boolean shotChecked;
	private static int[] shooter;
	private static int[] diveKeeper;
	private static int diveDir;
	private static int[] penaltyAim;
	private static int[] replay;
	private static int replayHead;
	private static int replayLength;
	private static int replayPos;
	private static int cheatIndex;

	// Pitch geometry in pitch units.
	static final int WIDTH = 24622;
	static final int LENGTH = 32015;
	static final int POST_LEFT = 10948;
	static final int POST_RIGHT = 13674;
	static final int CROSSBAR = 900;
	static final int BOX_DEPTH = 6144;
	static final int BOX_LEFT = 4711;
	static final int BOX_RIGHT = 19911;
	static final int SPOT = 4096;

	// Animation ids of /playergfx.anim, record field 63.
	static final int ANIM_STAND = 0;
	static final int ANIM_WALK = 1;
	static final int ANIM_RUN = 2;
	static final int ANIM_DRIBBLE = 3;
	static final int ANIM_PASS = 4;
	static final int ANIM_SHOOT = 5;
	static final int ANIM_TACKLE = 6;
	static final int ANIM_FALL = 7;
	static final int ANIM_HEADER = 8;
	static final int ANIM_THROW = 9;
	static final int ANIM_KEEPER = 10;
	static final int ANIM_DIVE_LEFT = 11;
	static final int ANIM_DIVE_RIGHT = 12;
	static final int ANIM_CATCH = 13;
	static final int ANIM_CHEER = 14;
	static final int ANIM_SAD = 15;
	static final int ANIM_TROPHY = 93;

	// Record field 28: what the player is doing.
	static final int ACT_STAND = 0;
	static final int ACT_MOVE = 1;
	static final int ACT_KICK = 2;
	static final int ACT_TACKLE = 3;
	static final int ACT_FALLEN = 4;
	static final int ACT_DIVE = 5;
	static final int ACT_HOLD = 6;
	static final int ACT_CHEER = 9;
	static final int ACT_TAKER = 11;
	static final int ACT_PENALTY = 12;
	static final int ACT_BALL = 13;
	static final int ACT_LEAVING = 75;

	/**
	 * Allocates what a match needs once and readies a suspended match to run again: the pause
	 * flags of both sides are cleared.
	 */
	public static void allocateArrays() {
		if (controllers == null) {
			controllers = new TeamController[2];
			controllers[0] = new TeamController(0);
			controllers[1] = new TeamController(1);
			decideDelays = new int[] { 10, 8, 6, 4, 2 };
			periodStart = new int[] { 0, 45, 90, 105, 120, 120, 120 };
			periodLength = new int[] { 45, 45, 15, 15, 0, 0, 0 };
			offsideLine = new int[2];
			sideInfo = new int[2][12];
			penaltyResults = new boolean[2][5];
			penaltyHighlights = new boolean[5];
			penaltyGoals = new int[2];
			penaltyTaker = new int[2];
			ballPositions = new int[1];
			goalPoint = new int[3];
			targetPoint = new int[3];
			restartSpot = new int[3];
			penaltyAim = new int[3];
			replay = new int[72 * 69];
		}
		for (int side = 0; side < 2; side++) {
			controllers[side].needsReset = false;
			controllers[side].needsReplay = false;
			controllers[side].finished = false;
		}
	}

	/**
	 * A new match: clock, score, phase and the run of set pieces start again. The teams are set
	 * up after this by AppState and Board; loadStep finishes the set-up while the match loads.
	 */
	public static void init() {
		allocateArrays();
		starting = true;
		gameMode = mode;
		matchPeriod = 0;
		minutes = seconds = 0;
		clockMillis = 0;
		addedMinutes = 0;
		elapsedMillis = bonusTimer = 0;
		penaltyCount = 0;
		for (int side = 0; side < 2; side++) {
			penaltyGoals[side] = 0;
			for (int i = 0; i < 5; i++)
				penaltyResults[side][i] = false;
			controllers[side].reset();
		}
		for (int i = 0; i < 5; i++)
			penaltyHighlights[i] = false;
		chainCount = 0;
		passCounter = 0;
		streak = 0;
		score = 0;
		bonusActive = false;
		gameOver = false;
		activePlayer = secondPlayer = restartPlayer = lastPlayer = null;
		setPieceTaker = activeKeeper = bookedPlayer = null;
		activeUnit = aimingPlayer = highlights = null;
		lastTouch = passer = receiver = shooter = null;
		shotSide = -1;
		replayLength = 0;
		savedLevel = savedSub = -1;
		eventType = eventPhase = eventDetail = 0;
		pendingEvent = 0;
		kickoffSide = MathUtil.random() & 1;
		knockout = AppState.settings != null && AppState.settings[194] == 4;
		applyDifficulty(difficulty);
		afterGoal = false;
		setState(1, 11, -1, -1);
	}

	/**
	 * Drops what only a running match scene needs; the match state itself stays, so a suspended
	 * match goes on after the next load.
	 */
	public static void releaseResources() {
		highlights = null;
		if (controllers != null)
			for (int side = 0; side < 2; side++)
				controllers[side].input = null;
	}

	public static void destroy() {
		releaseResources();
		controllers = null;
		decideDelays = null;
		periodStart = periodLength = null;
		offsideLine = null;
		sideInfo = null;
		penaltyResults = null;
		penaltyHighlights = null;
		replay = null;
		activePlayer = secondPlayer = restartPlayer = lastPlayer = null;
		targetPoint = goalPoint = restartSpot = penaltyAim = null;
		setPieceTaker = activeKeeper = bookedPlayer = null;
		activeUnit = aimingPlayer = ghostPositions = null;
	}

	/**
	 * The last three steps of loading a match: 0 readies the players on the pitch, 1 gives each
	 * side its controller (keys for the user's side), 2 sets up the first phase. A suspended match
	 * (reloaded after the squad screen) keeps its state and only takes the changed line-up.
	 */
	public static void loadStep(int step) {
		allocateArrays();
		switch (step) {
			case 0:
				if (starting) {
					for (int side = 0; side < 2; side++)
						for (int row = 0; row < Board.SQUAD; row++) {
							int[] p = Board.players[side][row];
							if (AppState.demoMode && row > 4 && row < 11)
								p[52] = 2;
							p[14] = Board.attackDirection(side) == 0 ? 0 : 128;
							p[22] = p[14];
							p[17] = 0;
							p[18] = 0;
							p[36] = 0;
							setAnim(p, row == 0 ? ANIM_KEEPER : ANIM_STAND);
						}
				} else
					applySubstitutions();
				break;
			case 1:
				for (int side = 0; side < 2; side++) {
					TeamController c = controllers[side];
					c.input = Board.getControlType(side) == 2 && !autoPlay ? new Config(side) : null;
					c.autoControlled = c.input == null;
					c.active = false;
				}
				if (mode == 2)
					controllers[humanSide ^ 1].autoControlled = true;
				break;
			case 2:
				if (!starting)
					break;
				starting = false;
				gameMode = mode;
				if (mode == 3) {
					startShootout();
				} else if (mode == 2) {
					// Training opens on the lesson list.
					placeForKickoff(humanSide);
					setState(2, 0, -1, -1);
					controllers[0].needsReset = true;
				} else {
					if (mode == 5)
						startRun();
					else
						setState(1, 11, -1, -1);
				}
				break;
		}
	}

	/**
	 * Keeps the set-up of a side: [0] 1 for the home side, [1] formation, [2] tactic, [3] side,
	 * [5..9] kit colours, [10] team rating.
	 */
	public static void setupSide(int side, int[] info) {
		if (sideInfo == null)
			allocateArrays();
		for (int i = 0; i < 12 && i < info.length; i++)
			sideInfo[side][i] = info[i];
		Effects.applyFormation(side, info[1]);
	}

	/**
	 * The length of a half in real minutes (2, 3 or 5); the clock shows 45 minutes for it.
	 */
	public static void setHalfLength(byte units) {
		halfMinutes = units > 0 ? units : 3;
		frameMillis = 45 * 60 * 1000 / (halfMinutes * 60 * frameScale);
	}

	/**
	 * Sets the tick rate the match runs at; the clock is scaled so that a half keeps its length.
	 */
	public static void applyScale(int rate, boolean keep) {
		frameScale = rate > 0 ? rate : 24;
		if (!keep)
			halfMinutes = 3;
		frameMillis = 45 * 60 * 1000 / (halfMinutes * 60 * frameScale);
	}

	/**
	 * Skill of the computer side, 0 to 4: the power bar's sweet spot narrows, the aiming marker
	 * moves faster and the other side reacts sooner.
	 */
	public static void applyDifficulty(int level) {
		if (level < 0)
			level = 0;
		if (level > 4)
			level = 4;
		difficulty = level;
		sweetSpotScale = 130 - level * 15;
		markerSpeed = 120 + level * 40;
		markerHold = 8 - level;
	}

	/**
	 * 0 starts the menu music, 1 asks for silence.
	 */
	public static void setMenuMusic(int n) {
		if (n == 0)
			GameCore.playSound(0, 10);
		else
			GameCore.resetSound();
	}

	/**
	 * Every key press goes through here: pressing up, up, down, down, left, right, left, right in
	 * a mode-5 run gives the run one more continue.
	 */
	public static void checkCheatCode(int key) {
		int want = CHEAT[cheatIndex];
		if ((key & want) != 0 && (key & ~want & 15) == 0) {
			if (++cheatIndex == CHEAT.length) {
				cheatIndex = 0;
				if (mode == 5)
					continueCount++;
			}
		} else if ((key & 15) != 0)
			cheatIndex = (key & CHEAT[0]) != 0 ? 1 : 0;
	}

	private static final int[] CHEAT = { 1, 1, 2, 2, 4, 8, 4, 8 };

	/**
	 * Moves the match to phase level, step sub. a and b, when not -1, are the phase and step to
	 * return to afterwards (the replay keeps them).
	 */
	public static void setState(int level, int sub, int a, int b) {
		if (a != -1) {
			savedLevel = a;
			savedSub = b;
		}
		// A lesson starts (AppState.resetLevel): the lesson list that asked for it is closed.
		if (mode == 2 && sub == -1 && controllers != null)
			controllers[0].needsReset = controllers[1].needsReset = false;
		previousSubState = subState;
		matchState = level;
		subState = sub;
		stateTimer = 0;
		stateTicks = 0;
		if (level == 13)
			replayState = 3;
		else if (replayState == 3)
			replayState = 0;
		if (level == 19)
			startTrophy();
	}

	/**
	 * Keeps the phase the menus came from, so that it can be taken up again.
	 */
	public static void saveState() {
		savedLevel = matchState;
		savedSub = subState;
	}

	/**
	 * One step of the match, run by the main loop every frame of play.
	 */
	public static void tick() {
		if (controllers == null || Board.players == null)
			return;
		// The Loading screen (9 or 14) holds the match where it stands; its Continue opens
		// screen 22, in play.
		int screen = AppState.subState;
		if (screen == 9 || screen == 14)
			return;
		stateTimer++;
		stateTicks++;
		menuFocusMode = focusMode;
		gameMode = mode;
		// The user asked for the pause menu (screen 22's back key opens a pause screen): the main
		// loop stops the match the way a system pause does.
		if (GameCore.gameState == 6 && (screen == 0 || screen == 1 || screen == 2 || screen == 7)
				&& matchState != 7 && matchState != 13 && matchState != 19 && (mode != 5 || !isLooping)) {
			controllers[0].needsReset = controllers[1].needsReset = true;
			return;
		}
		boolean live = false;
		switch (matchState) {
			case 1:
				tickStoppage();
				break;
			case 2:
				live = true;
				break;
			case 3:
				tickWhistle();
				break;
			case 4:
			case 16:
				tickPeriodEnd();
				break;
			case 6:
				if (mode == 5)
					break;
			case 5:
			case 9:
			case 10:
			case 17:
				tickSetPiece();
				break;
			case 7:
				tickFullTime();
				break;
			case 8:
				live = tickPenalty();
				break;
			case 13:
				tickReplay();
				return;
			case 15:
				tickShootoutEnd();
				break;
			case 18:
				tickSubstitution();
				break;
			case 19:
				tickTrophy();
				break;
		}
		if (matchState == 2 || live) {
			for (int side = 0; side < 2; side++)
				controllers[side].onTick();
			stepPlayers();
			stepBall();
			if (matchState == 2) {
				checkTackles();
				checkBall();
				runClock();
			} else if (matchState == 8)
				checkPenaltyBall();
			recordReplay();
		} else {
			for (int side = 0; side < 2; side++)
				controllers[side].onActive(false);
			stepPlayers();
			stepBall();
		}
		updateLines();
		if (mode == 2) {
			// A lesson step's task is shown when the step starts (text 1133 + goal index).
			int goal = AppState.updateLesson();
			if (goal >= 0)
				GameScreenRenderer.showMessage(0, 0, 3, 1133, goal, 1, 1, false);
		}
		if (mode == 5)
			tickRun();
	}

	// ------------------------------------------------------------------ phases

	private static void tickStoppage() {
		TeamController user = controllers[humanSide];
		switch (subState) {
			case 11:
				// Before the match: the camera sweeps round the stadium (the renderer sets
				// levelDone at the end); fire skips the introduction.
				if (stateTimer == 1) {
					placeForKickoff(kickoffSide);
					resetTeams();
					MatchScreen.setPhase(0);
				}
				if (user.input != null && user.isReady())
					setState(1, 2, -1, -1);
				else if (GameScreenRenderer.levelDone && stateTimer > frameScale || stateTimer > frameScale * 10)
					setState(1, 55, -1, -1);
				break;
			case 55:
			case 54:
				// The line-ups: the home side, then the away side.
				if (stateTimer == 1)
					GameScreenRenderer.announceEvent(true, 0);
				if (user.input != null && user.isReady())
					setState(1, 2, -1, -1);
				else if (stateTimer > frameScale * 2)
					setState(1, subState == 55 ? 54 : 2, -1, -1);
				break;
			case 2:
				if (AppState.demoMode)
					resetTeams();
				if (stateTimer > frameScale * 2 || allHome()) {
					resetTeams();
					setState(1, afterGoal ? 3 : 4, -1, -1);
				}
				break;
			case 4:
			case 3: {
				// Kick-off: 4 starts a period (the renderer shows its message), 3 follows a goal.
				int[] kicker = activePlayer;
				if (kicker == null)
					break;
				if (stateTimer == 1) {
					whistle();
					controllers[activeSide].clearAim();
				}
				standFacing(kicker, 12311, 16007);
				kicker[28] = ACT_TAKER;
				boolean go = controllers[activeSide].input != null
						? controllers[activeSide].isReady() || stateTimer > frameScale * 5
						: stateTimer > frameScale;
				if (go) {
					int[] mate = nearestMate(kicker, true);
					if (mate != null)
						pass(kicker, mate, false);
					chainCount++;
					afterGoal = false;
					setState(2, 0, -1, -1);
				}
				break;
			}
			case 5:
				if (restartPlayer != null) {
					standFacing(restartPlayer, 12311, restartPlayer[1]);
					setAnim(restartPlayer, ANIM_SAD);
				}
				if (stateTimer > frameScale * 2)
					beginRestart();
				break;
			case 8: {
				int[] keeper = activePlayer;
				if (keeper == null) {
					setState(2, 0, -1, -1);
					break;
				}
				if (mode == 2 && stateTimer > frameScale) {
					// In training a caught ball ends the round.
					setState(3, 31, -1, -1);
					break;
				}
				keeper[28] = ACT_HOLD;
				setAnim(keeper, ANIM_CATCH);
				Board.setOwner(keeper, keeper[12]);
				boolean go = controllers[keeper[12]].input != null
						? controllers[keeper[12]].isReady() || stateTimer > frameScale * 4
						: stateTimer > frameScale * 2;
				if (go) {
					int[] mate = freeMate(keeper);
					if (mate != null)
						pass(keeper, mate, mate[50] > 1);
					else
						clear(keeper);
					setState(2, 0, -1, -1);
				}
				break;
			}
		}
	}

	/**
	 * After a whistle the players stop for a moment before the restart named by eventType.
	 */
	private static void tickWhistle() {
		if (mode == 2) {
			if (stateTimer > frameScale * 3 / 2)
				trainingRestart();
			return;
		}
		if (eventType == 1) {
			if (shooter != null && stateTimer < frameScale * 3) {
				int goalY = Board.attackDirection(shooter[12]) == 0 ? LENGTH - 3000 : 3000;
				runTo(shooter, shooter[0] < 12311 ? 3000 : WIDTH - 3000, goalY, 90);
				setAnim(shooter, ANIM_CHEER);
			}
			if (stateTimer > frameScale * 3) {
				if (mode == 5) {
					nextLap(true);
					return;
				}
				kickoffSideAfterGoal();
			}
			return;
		}
		if (stateTimer > frameScale * 3 / 2)
			beginRestart();
	}

	private static void tickPeriodEnd() {
		TeamController c = controllers[humanSide];
		if (matchState == 16 && (c.leftSoftKey || c.rightSoftKey) && subState == 0) {
			// Either soft key goes straight on to extra time.
			c.leftSoftKey = c.rightSoftKey = false;
			stateTimer = frameScale * 2 + 1;
		}
		switch (subState) {
			case 0:
				if (stateTimer == 1) {
					whistle();
					periodMessage();
				}
				if (stateTimer > frameScale * 2) {
					setState(matchState, 1, -1, -1);
					controllers[0].needsReset = true;
				}
				break;
			case 1:
				// The main loop showed the menu and came back.
				if (matchState == 16) {
					matchPeriod = 2;
				} else {
					matchPeriod++;
				}
				minutes = seconds = 0;
				clockMillis = 0;
				addedMinutes = 0;
				if (matchPeriod == 4) {
					startShootout();
					break;
				}
				changeEnds();
				afterGoal = false;
				setState(1, 2, -1, -1);
				break;
		}
	}

	/**
	 * A period is over: its message waits for the in-match screen 15 (MatchScreen).
	 */
	private static void periodMessage() {
		MatchScreen.setPhase(5);
		MatchScreen.messageTime = frameScale * 3;
		if (matchState == 4 && matchPeriod == 0)
			GameScreenRenderer.announceEvent(true, 8);
	}

	private static void tickFullTime() {
		switch (subState) {
			case 0:
				if (stateTimer == 1) {
					whistle();
					periodMessage();
					for (int side = 0; side < 2; side++)
						for (int row = 0; row < 11; row++) {
							int[] p = Board.players[side][row];
							if (p[52] != 2)
								setAnim(p, side == winner() || winner() < 0 ? ANIM_CHEER : ANIM_SAD);
						}
				}
				if (stateTimer > frameScale * 3) {
					setState(7, 1, -1, -1);
					finishMatch();
				}
				break;
			default:
				break;
		}
	}

	private static void tickSetPiece() {
		int[] taker = activePlayer;
		if (taker == null) {
			setState(2, 0, -1, -1);
			return;
		}
		TeamController c = controllers[taker[12]];
		int x = restartSpot[0];
		int y = restartSpot[1];
		switch (matchState * 100 + subState) {
			case 545:
			case 1000:
			case 1740:
			case 616:
			case 925: {
				// The taker walks to the ball; the others take up their places.
				boolean there = runTo(taker, x, y, 110);
				Board.setPosition(Board.ball, x, y, 0);
				Board.clearMotion(Board.ball);
				if (there || stateTimer > frameScale * 3) {
					if ((matchState == 9 || matchState == 6) && c.input != null) {
						int[] chosen = Board.players[taker[12]][MathUtil.max(1, MathUtil.min(10, Board.playerChoice[1]))];
						if (chosen[52] != 2 && chosen != taker) {
							taker = activePlayer = restartPlayer = setPieceTaker = chosen;
							c.select(taker);
						}
					}
					Board.setPosition(taker, x, y, 0);
					Board.setOwner(taker, taker[12]);
					Board.setPosition(Board.ball, x, y, 0);
					taker[28] = matchState == 8 ? ACT_PENALTY : ACT_TAKER;
					int gx = 12311;
					int gy = Board.attackDirection(taker[12]) == 0 ? LENGTH : 0;
					standFacing(taker, gx, gy);
					if (matchState == 6) {
						setState(6, 17, -1, -1);
					} else if (matchState == 9) {
						focusMode = isNearCenter() ? (c.input != null ? focusMode : 0) : 1;
						if (c.input == null)
							focusMode = isNearCenter() && (MathUtil.random() & 3) != 0 ? 0 : 1;
						setState(9, focusMode == 0 ? 27 : 26, -1, -1);
					}
					pickTarget(taker);
					// A throw-in, goal kick or offside free kick: the user takes it with fire.
					if (matchState != 6 && matchState != 9 && (c.input == null || c.isReady()
							|| stateTimer > frameScale * 5))
						takeSetPiece(taker, c);
				}
				break;
			}
			case 617:
			case 926:
			case 927:
				standFacing(taker, targetPoint[0], targetPoint[1]);
				if (c.input == null) {
					if (stateTimer > frameScale * 3 / 2)
						takeSetPiece(taker, c);
				} else if (c.aimed())
					takeSetPiece(taker, c);
				break;
			default:
				setState(2, 0, -1, -1);
				break;
		}
	}

	/**
	 * The taker plays the ball: a throw or goal kick to a free mate, a corner or free kick to the
	 * chosen point or at goal.
	 */
	private static void takeSetPiece(int[] taker, TeamController c) {
		int kind = matchState;
		kickerSide = taker[12];
		if (kind == 9 && focusMode == 0) {
			int power = c.input != null ? c.meterPower() : 70 + (MathUtil.random() & 15);
			int quality = c.input != null ? c.meterResult() : cpuQuality(taker);
			shoot(taker, targetPoint[0], power, quality);
			if (mode == 2)
				AppState.checkGoals(8, 2, c);
		} else if (kind == 6 || kind == 9) {
			int[] mate = nearestTo(taker[12], targetPoint[0], targetPoint[1], taker);
			if (mate != null)
				cross(taker, mate, targetPoint[0], targetPoint[1]);
			else
				clear(taker);
			if (mode == 2)
				AppState.checkGoals(8, 2, c);
		} else {
			int[] mate = freeMate(taker);
			if (kind == 5)
				setAnim(taker, ANIM_THROW);
			if (mate != null)
				pass(taker, mate, kind == 10);
			else
				clear(taker);
		}
		chainCount = 0;
		if (matchState != 2)
			setState(2, 0, -1, -1);
	}

	// --------------------------------------------------------------- penalties

	/**
	 * A penalty in a match or a kick of the shoot-out. Subphase 12: the taker aims (the user with
	 * the direction keys and the power bar). 13: the kick, the keeper dives. 14: the result.
	 */
	private static boolean tickPenalty() {
		int[] taker = activePlayer;
		int[] keeper = activeKeeper;
		if (taker == null || keeper == null) {
			setState(2, 0, -1, -1);
			return false;
		}
		TeamController kc = controllers[taker[12]];
		TeamController gc = controllers[keeper[12]];
		// Every kick of a shoot-out is taken at the same end.
		int goalY = matchPeriod == 4 || mode == 3 || Board.attackDirection(taker[12]) == 0 ? LENGTH : 0;
		switch (subState) {
			case 12:
				if (stateTimer == 1) {
					int spotY = goalY == 0 ? SPOT : LENGTH - SPOT;
					Board.setPosition(Board.ball, 12311, spotY, 0);
					Board.clearMotion(Board.ball);
					Board.setPosition(taker, 12311, spotY + (goalY == 0 ? 600 : -600), 0);
					Board.setPosition(keeper, 12311, goalY == 0 ? 200 : LENGTH - 200, 0);
					standFacing(taker, 12311, goalY);
					standFacing(keeper, 12311, spotY);
					taker[28] = ACT_PENALTY;
					keeper[28] = ACT_STAND;
					setAnim(keeper, ANIM_KEEPER);
					penaltyAim[0] = 12311;
					penaltyAim[1] = goalY;
					targetPoint = penaltyAim;
					diveDir = 0;
					clearOthers(taker, keeper);
					kc.clearAim();
					gc.clearAim();
				}
				if (kc.input != null) {
					penaltyAim[0] = 12311 + kc.aimOffset() * 850;
					if (kc.aimed())
						setState(8, 13, -1, -1);
				} else if (stateTimer > frameScale * 2) {
					penaltyAim[0] = 12311 + ((MathUtil.random() % 3) - 1) * 850;
					setState(8, 13, -1, -1);
				}
				if (subState == 13) {
					int power = kc.input != null ? kc.meterPower() : 60 + (MathUtil.random() & 31);
					int quality = kc.input != null ? kc.meterResult() : cpuPenalty(taker);
					if (gc.input == null) {
						int r = MathUtil.random() % 3;
						diveDir = r == 0 ? -1 : r == 1 ? 1 : 0;
					}
					shootAt(taker, penaltyAim[0], goalY, power, quality);
					diveKeeper = keeper;
				}
				return false;
			case 13:
				if (gc.input != null && stateTimer < frameScale / 2) {
					int dir = gc.aimOffset();
					if (dir != 0)
						diveDir = dir;
				}
				if (stateTimer == frameScale / 3) {
					keeper[3] = diveDir * 75;
					keeper[4] = 0;
					keeper[18] = frameScale;
					keeper[28] = ACT_DIVE;
					setAnim(keeper, diveDir < 0 ? ANIM_DIVE_LEFT : diveDir > 0 ? ANIM_DIVE_RIGHT : ANIM_CATCH);
				}
				return true;
			default:
				if (stateTimer > frameScale * 2)
					afterPenalty();
				return false;
		}
	}

	private static void checkPenaltyBall() {
		if (subState != 13)
			return;
		int[] ball = Board.ball;
		int[] keeper = activeKeeper;
		boolean flying = BallPhysics.isInFlight(ball);
		if (keeper != null && diveKeeper != null && MathUtil.distance(keeper, ball) < 700
				&& ball[2] < CROSSBAR + 200) {
			BallPhysics.stopTrajectory(ball, 0);
			Board.clearMotion(ball);
			ball[3] = -ball[3] / 3;
			ball[4] = -ball[4] / 3;
			diveKeeper = null;
			penaltyOver(false);
			return;
		}
		if (ball[1] < 0 || ball[1] > LENGTH) {
			boolean in = ball[0] > POST_LEFT && ball[0] < POST_RIGHT && ball[2] < CROSSBAR;
			penaltyOver(in);
			return;
		}
		if (!flying && stateTimer > frameScale * 2)
			penaltyOver(false);
	}

	private static void penaltyOver(boolean scored) {
		int side = activePlayer[12];
		int[] ball = Board.ball;
		BallPhysics.stopTrajectory(ball, 0);
		Board.clearMotion(ball);
		ball[1] = MathUtil.max(-300, MathUtil.min(LENGTH + 300, ball[1]));
		if (matchPeriod == 4 || mode == 3) {
			int kick = penaltyCount;
			int i = (kick >> 1) % 5;
			if (side == 0 && (kick % 10) < 2)
				for (int k = 0; k < 5; k++)
					penaltyHighlights[k] = false;
			penaltyResults[side][i] = scored;
			if (side == 0)
				penaltyHighlights[i] = scored;
			if (scored)
				penaltyGoals[side]++;
			// A shoot-out on its own is scored by its penalties.
			if (mode == 3)
				Board.teamStats[side][6] = (short) penaltyGoals[side];
			penaltyCount++;
			Board.teamStats[side][8]++;
			if (scored)
				Board.teamStats[side][9]++;
		} else if (scored) {
			goalScored(activePlayer, side, false);
			return;
		}
		if (scored)
			whistle();
		setState(8, 14, -1, -1);
	}

	private static void afterPenalty() {
		if (matchPeriod == 4 || mode == 3) {
			int decided = shootoutWinner();
			if (decided >= 0) {
				setState(15, 0, -1, -1);
				return;
			}
			nextPenalty();
			return;
		}
		// A penalty in play that was not scored: play on from where the ball is.
		setState(2, 0, -1, -1);
	}

	private static void startShootout() {
		matchPeriod = 4;
		penaltyCount = 0;
		penaltyGoals[0] = penaltyGoals[1] = 0;
		penaltyTaker[0] = penaltyTaker[1] = 10;
		for (int side = 0; side < 2; side++)
			for (int row = 0; row < 11; row++) {
				int[] p = Board.players[side][row];
				if (p[52] == 2)
					continue;
				Board.setPosition(p, 11000 + row * 250 + side * 3000, 16007, 0);
				Board.clearMotion(p);
				standFacing(p, 12311, 16007);
			}
		nextPenalty();
	}

	private static void nextPenalty() {
		int side = penaltyCount & 1;
		int row = penaltyTaker[side];
		for (int n = 0; n < 11; n++) {
			row = row <= 1 ? 10 : row - 1;
			if (Board.players[side][row][52] != 2)
				break;
		}
		penaltyTaker[side] = row;
		activePlayer = Board.players[side][row];
		activeKeeper = Board.players[side ^ 1][0];
		activeSide = possessionTeam = side;
		kickerSide = side;
		setState(8, 12, -1, -1);
	}

	/**
	 * The side that has won the shoot-out, or -1 while it goes on: after five kicks each the one
	 * ahead, before that the one the other can no longer catch, then sudden death.
	 */
	private static int shootoutWinner() {
		int taken0 = (penaltyCount + 1) >> 1;
		int taken1 = penaltyCount >> 1;
		if (taken0 <= 5 && taken1 <= 5) {
			if (penaltyGoals[0] > penaltyGoals[1] + (5 - taken1))
				return 0;
			if (penaltyGoals[1] > penaltyGoals[0] + (5 - taken0))
				return 1;
			if (taken0 < 5 || taken1 < 5)
				return -1;
		}
		if (taken0 != taken1)
			return -1;
		if (penaltyGoals[0] != penaltyGoals[1])
			return penaltyGoals[0] > penaltyGoals[1] ? 0 : 1;
		return -1;
	}

	private static void tickShootoutEnd() {
		// The shoot-out on its own is over and play was resumed: back to the front end.
		if (mode == 3 && stateTimer > frameScale * 3 && !controllers[0].needsReset) {
			GameCore.setState(3);
			return;
		}
		if (stateTimer == 1) {
			whistle();
			if (penaltyCount < 10)
				penaltyCount = 10;
			int won = penaltyGoals[0] > penaltyGoals[1] ? 0 : 1;
			for (int row = 0; row < 11; row++) {
				setAnim(Board.players[won][row], ANIM_CHEER);
				setAnim(Board.players[won ^ 1][row], ANIM_SAD);
			}
			activeSide = won;
			// After a match the shoot-out decides the tie: its winner goes through by one goal.
			if (mode != 3)
				Board.teamStats[won][6]++;
		}
		if (stateTimer == frameScale * 3) {
			if (mode != 3) {
				setState(7, 1, -1, -1);
				finishMatch();
				return;
			}
			controllers[0].needsReset = true;
		}
	}

	// ------------------------------------------------------------------- clock

	private static void runClock() {
		if (mode == 2 || mode == 3 || mode == 5)
			return;
		clockMillis += frameMillis;
		while (clockMillis >= 1000) {
			clockMillis -= 1000;
			if (++seconds == 60) {
				seconds = 0;
				minutes++;
				if (minutes == periodLength[matchPeriod] - 1)
					addedMinutes = 1 + (MathUtil.random() & 3);
			}
		}
		elapsedMillis = bonusTimer = (periodStart[matchPeriod] + minutes) * 60000 + seconds * 1000;
		if (minutes >= periodLength[matchPeriod] + addedMinutes && !dangerousAttack())
			endPeriod();
	}

	private static boolean dangerousAttack() {
		int[] ball = Board.ball;
		return (ball[1] < BOX_DEPTH || ball[1] > LENGTH - BOX_DEPTH) && BallPhysics.isInFlight(ball);
	}

	private static void endPeriod() {
		stopAll();
		Board.setOwner(null, 0);
		if (matchPeriod == 0 || matchPeriod == 2) {
			setState(4, 0, -1, -1);
			return;
		}
		if (matchPeriod == 1 && knockout && winner() < 0) {
			setState(16, 0, -1, -1);
			return;
		}
		if (matchPeriod == 3 && winner() < 0) {
			setState(4, 0, -1, -1);
			return;
		}
		setState(7, 0, -1, -1);
	}

	/**
	 * After a period the sides change ends: the attacked goal of every record turns round and the
	 * home spots are worked out again for the new direction.
	 */
	private static void changeEnds() {
		for (int side = 0; side < 2; side++) {
			Board.teamStats[side][3] ^= 1;
			for (int row = 0; row < Board.SQUAD; row++)
				Board.players[side][row][14] ^= 128;
		}
		Effects.reset();
		kickoffSide ^= 1;
		placeForKickoff(matchPeriod == 2 ? MathUtil.random() & 1 : kickoffSide);
	}

	/**
	 * The side ahead, or -1 on a draw.
	 */
	private static int winner() {
		int a = Board.teamStats[0][6];
		int b = Board.teamStats[1][6];
		return a > b ? 0 : b > a ? 1 : -1;
	}

	/**
	 * Full time: the man of the match and the result screen.
	 */
	private static void finishMatch() {
		// The best player of the user's side (the screens after the match show a row of that side).
		int best = Integer.MIN_VALUE;
		for (int row = 0; row < Board.SQUAD; row++) {
			int[] p = Board.players[humanSide][row];
			int value = p[69] * 30 + p[65] * 2 + p[70] * 3 + p[67] * 4 + p[77] * 2 + p[78] * 4 - p[73] * 5
					+ p[76] / 64;
			if (value > best) {
				best = value;
				Board.activePlayerId = p[9];
			}
		}
		gameOver = true;
		if (matchState == 7) {
			GameCore.setState(7);
			AppState.enterState(20);
		}
	}

	// --------------------------------------------------------------- events

	private static void whistle() {
		GameCore.playSound(1, 0);
	}

	private static void stopAll() {
		for (int side = 0; side < 2; side++)
			for (int row = 0; row < Board.SQUAD; row++) {
				int[] p = Board.players[side][row];
				p[3] = p[4] = 0;
				p[18] = 0;
				if (p[52] != 2)
					p[28] = ACT_STAND;
			}
		for (int side = 0; side < 2; side++)
			controllers[side].onActive(false);
	}

	/**
	 * The whistle for a stoppage: play stops, and after it the restart kind takes place at spot
	 * for side.
	 */
	static void stoppage(int kind, int side, int x, int y) {
		if (matchState != 2 && matchState != 8)
			return;
		stopAll();
		eventType = kind;
		eventDetail = 0;
		eventPhase = 31;
		restartSide = side;
		restartSpot[0] = x;
		restartSpot[1] = y;
		restartSpot[2] = 0;
		BallPhysics.stopTrajectory(Board.ball, 0);
		Board.clearMotion(Board.ball);
		Board.setOwner(null, side);
		whistle();
		shotSide = -1;
		offsidePass = false;
		receiver = null;
		setState(3, 31, -1, -1);
		// A run's lap goes on after a foul on the user's side, which keeps the ball.
		if (mode == 5 && (kind != 8 && kind != 9 || side != humanSide))
			nextLap(false);
	}

	private static void beginRestart() {
		int side = restartSide;
		activeSide = possessionTeam = side;
		kickerSide = side;
		restartState = 1;
		int[] taker;
		switch (eventType) {
			case 10:
				taker = Board.players[side][0];
				break;
			case 8:
				taker = penaltyTakerOf(side);
				activeKeeper = Board.players[side ^ 1][0];
				activePlayer = taker;
				activeSide = possessionTeam = side;
				setState(8, 12, -1, -1);
				return;
			default:
				taker = nearestTo(side, restartSpot[0], restartSpot[1], null);
				if (eventType == 6 || eventType == 9)
					taker = bestKicker(side, taker);
				break;
		}
		if (taker == null) {
			setState(2, 0, -1, -1);
			return;
		}
		if (controllers[side].input != null && (eventType == 9 || eventType == 6))
			// The set-piece screen (taker, shot or pass, kind of kick) comes first.
			controllers[side].needsReplay = true;
		activePlayer = restartPlayer = taker;
		setPieceTaker = taker;
		aimingPlayer = taker;
		teamIndex = side;
		controllers[side].select(taker);
		controllers[side].clearAim();
		placeForRestart(side);
		switch (eventType) {
			case 5:
				setState(5, 45, -1, -1);
				break;
			case 6:
				setState(6, 16, -1, -1);
				break;
			case 10:
				setState(10, 0, -1, -1);
				break;
			case 17:
				setState(17, 40, -1, -1);
				break;
			default:
				setState(9, 25, -1, -1);
				break;
		}
	}

	/**
	 * Training: after a goal, a save or a ball out of play the round of the lesson is over; the
	 * lesson sets the next one up (AppState.finishRound), or in free play the user's nearest
	 * player takes the ball where it stopped.
	 */
	private static void trainingRestart() {
		AppState.finishRound();
		if (matchState != 3)
			return;
		int x = MathUtil.max(600, MathUtil.min(WIDTH - 600, restartSpot[0]));
		int y = MathUtil.max(600, MathUtil.min(LENGTH - 600, restartSpot[1]));
		if (eventType == 1) {
			x = 12311;
			y = 16007;
		}
		BallPhysics.stopTrajectory(Board.ball, 0);
		Board.setPosition(Board.ball, x, y, 0);
		Board.clearMotion(Board.ball);
		int[] p = nearestTo(humanSide, x, y, null);
		setState(2, 0, -1, -1);
		if (p != null) {
			Board.setPosition(p, x, y, 0);
			touchBall(p);
		}
	}

	private static void kickoffSideAfterGoal() {
		placeForKickoff(kickoffSideFor);
		afterGoal = true;
		setState(1, 2, -1, -1);
	}

	private static boolean afterGoal;

	private static int kickoffSideFor;

	/**
	 * A goal for side by scorer (ownGoal when a defender put it in his own net).
	 */
	private static void goalScored(int[] scorer, int side, boolean ownGoal) {
		stopAll();
		BallPhysics.stopTrajectory(Board.ball, 0);
		Board.setOwner(null, side);
		Board.teamStats[side][6]++;
		if (scorer != null && !ownGoal) {
			scorer[69]++;
			scorer[67]++;
		}
		goalType = ownGoal ? 9 : 0;
		Combat.lastScorer = scorer;
		if (scorer != null)
			AppState.appendUnitMessage();
		shooter = scorer;
		kickoffSideFor = side ^ 1;
		eventType = 1;
		eventPhase = 31;
		eventDetail = ownGoal ? 9 : 0;
		pendingEvent = ownGoal ? 3 : Board.teamStats[side][6] - Board.teamStats[side ^ 1][6] == 1 ? 1 : 2;
		ballPositions[0] = Board.ball[1] * 100 / LENGTH;
		ballIndex = 0;
		ballOffset = 0;
		whistle();
		GameCore.playSound(2, 0);
		if (mode == 2) {
			Board.phaseCode = 0;
			AppState.checkGoals(9, 3, controllers[side].succeed(true));
			AppState.checkGoals(2, 3, controllers[side]);
		}
		if (mode == 5)
			runGoal();
		shotSide = -1;
		setState(3, 31, -1, -1);
		GameScreenRenderer.announceEvent(true, side == humanSide ? 10 : 11);
	}

	// ------------------------------------------------------------ ball rules

	/**
	 * Goals, balls out of play and the keepers' saves.
	 */
	private static void checkBall() {
		int[] ball = Board.ball;
		int x = ball[0];
		int y = ball[1];
		if (y < 0 || y > LENGTH) {
			int goalEnd = y < 0 ? 0 : 1;
			// The side that defends this end: attack direction 0 defends y 0.
			int defender = Board.attackDirection(0) == goalEnd ? 0 : 1;
			if (x > POST_LEFT && x < POST_RIGHT && ball[2] < CROSSBAR) {
				int[] toucher = lastTouch;
				boolean own = toucher != null && toucher[12] == defender;
				goalScored(toucher, defender ^ 1, own);
				return;
			}
			if (shotSide >= 0 && shooter != null) {
				shooter[68]++;
				if (mode == 2) {
					Board.phaseCode = 2;
					AppState.checkGoals(9, 3, controllers[shotSide].succeed(false));
				}
			}
			int cx = x < 12311 ? 300 : WIDTH - 300;
			if (lastTouch != null && lastTouch[12] == defender) {
				stoppage(6, defender ^ 1, cx, y < 0 ? 300 : LENGTH - 300);
				Board.teamStats[defender ^ 1][10]++;
			} else
				stoppage(10, defender, 12311, y < 0 ? 2048 : LENGTH - 2048);
			return;
		}
		if (x < 0 || x > WIDTH) {
			int side = lastTouch != null ? lastTouch[12] ^ 1 : possessionTeam ^ 1;
			stoppage(5, side, x < 0 ? 0 : WIDTH, MathUtil.max(300, MathUtil.min(LENGTH - 300, y)));
			return;
		}
		checkSaves();
	}

	private static void checkSaves() {
		if (shotSide < 0 || !BallPhysics.isInFlight(Board.ball) && Board.hasBallOwner())
			return;
		int[] ball = Board.ball;
		int[] keeper = Board.players[shotSide ^ 1][0];
		if (keeper[52] == 2)
			return;
		int reach = 700 + keeper[44] * 2;
		int d = MathUtil.distance(keeper, ball);
		if (!shotChecked && d < reach && ball[2] < CROSSBAR + 300) {
			// One try per shot: the nearer the ball passes him, the likelier the save.
			shotChecked = true;
			int skill = 40 + keeper[44] / 5 + difficultyFor(keeper[12]) * 6;
			int save = skill + 40 - d * 60 / reach;
			setAnim(keeper, ball[0] < keeper[0] ? ANIM_DIVE_LEFT : ANIM_DIVE_RIGHT);
			keeper[18] = frameScale / 2;
			keeper[28] = ACT_DIVE;
			keeper[3] = (ball[0] - keeper[0]) / 6;
			keeper[4] = 0;
			if ((MathUtil.random() % 100) >= save)
				return;
			boolean hold = (MathUtil.random() % 100) < skill;
			BallPhysics.stopTrajectory(ball, 0);
			if (shooter != null)
				shooter[67]++;
			keeper[78]++;
			Board.teamStats[shotSide ^ 1][18]++;
			if (mode == 2) {
				Board.phaseCode = 1;
				AppState.checkGoals(9, 3, controllers[shotSide].succeed(false));
			}
			lastTouch = keeper;
			shotSide = -1;
			if (hold) {
				Board.clearMotion(ball);
				Board.setOwner(keeper, keeper[12]);
				activePlayer = keeper;
				activeKeeper = keeper;
				activeSide = possessionTeam = keeper[12];
				setState(1, 8, -1, -1);
			} else {
				// Parried away to the side.
				ball[3] = (ball[0] < 12311 ? -1 : 1) * (60 + (MathUtil.random() & 31));
				ball[4] = -ball[4] / 3;
				ball[5] = 20;
			}
		}
	}

	/**
	 * Loose balls: whoever reaches a free ball first takes it; a pass that reaches a player
	 * standing offside is whistled.
	 */
	static void touchBall(int[] p) {
		int[] ball = Board.ball;
		int side = p[12];
		if (offsidePass && p == receiver) {
			stoppage(17, side ^ 1, p[0], p[1]);
			Board.teamStats[side][11]++;
			return;
		}
		int[] previous = lastTouch;
		int[] from = previous != null ? previous : Board.ballOwner;
		// Training: the ball won from the other side is the first step of lesson 1.
		if (mode == 2 && side == humanSide && from != null && from[12] != side)
			AppState.goalFlags[2] = true;
		BallPhysics.stopTrajectory(ball, 0);
		Board.clearMotion(ball);
		Board.setOwner(p, side);
		lastTouch = p;
		lastPlayer = p;
		if (passer != null) {
			if (passer[12] == side && passer != p) {
				passer[65]++;
				Board.teamStats[side][16]++;
				chainCount++;
				passCounter++;
				if (mode == 2) {
					// Training: a pass that reaches a mate ends the last step of lessons 0 and 1.
					if (side == humanSide)
						AppState.goalFlags[1] = AppState.goalFlags[3] = true;
					AppState.checkGoals(controllers[side].lastKind, 3, controllers[side].succeed(true));
				}
			} else if (passer[12] != side) {
				p[77]++;
				Board.teamStats[side][18]++;
				chainCount = 0;
				if (mode == 2 && passer[12] == humanSide)
					AppState.checkGoals(controllers[humanSide].lastKind, 3, controllers[humanSide].succeed(false));
			}
		}
		if (shotSide >= 0 && side != shotSide && shooter != null) {
			shooter[68]++;
			if (mode == 2) {
				Board.phaseCode = 3;
				AppState.checkGoals(9, 3, controllers[shotSide].succeed(false));
			}
		}
		shotSide = -1;
		passer = null;
		receiver = null;
		offsidePass = false;
		if (previous == null || previous[12] != side)
			chainCount = 0;
		setPossession(side);
		controllers[side].select(p);
		p[28] = ACT_BALL;
	}

	static void setPossession(int side) {
		activeSide = possessionTeam = side;
	}

	/**
	 * Tackles in play: a player the AI or the keys sent into a tackle takes the ball when he
	 * reaches it; missing it from behind is a foul.
	 */
	private static void checkTackles() {
		int[] owner = Board.ballOwner;
		if (owner == null || !Board.hasBallOwner())
			return;
		int defenders = owner[12] ^ 1;
		for (int row = 0; row < 11; row++) {
			int[] p = Board.players[defenders][row];
			if (p[52] == 2 || p[28] != ACT_TACKLE || p[19] != 1)
				continue;
			int d = MathUtil.distance(p, owner);
			if (d > 900)
				continue;
			p[19] = 0;
			TeamController c = controllers[defenders];
			int facing = MathUtil.absDiff(p[22], owner[22]);
			int chance = 35 + p[42] / 5 - owner[45] / 6 + difficultyFor(defenders) * 6;
			if (facing < 48)
				chance -= 30;
			boolean won = (MathUtil.random() % 100) < chance;
			if (won) {
				p[70]++;
				Board.teamStats[defenders][17]++;
				c.setLastAction(p[17] > 0 ? 3 : 2, 0);
				if (mode == 2)
					AppState.checkGoals(3, 3, c.succeed(true));
				touchBall(p);
				setAnim(owner, ANIM_FALL);
				owner[28] = ACT_FALLEN;
				owner[18] = frameScale / 2;
				return;
			}
			int foulChance = facing < 48 ? 60 : 15;
			if ((MathUtil.random() % 100) < foulChance) {
				foul(p, owner);
				return;
			}
		}
	}

	private static void foul(int[] offender, int[] victim) {
		offender[73]++;
		Board.teamStats[offender[12]][12]++;
		Board.ball[10] = offender[12] | offender[9] << 1;
		setAnim(victim, ANIM_FALL);
		victim[28] = ACT_FALLEN;
		int side = victim[12];
		boolean inBox = inPenaltyArea(victim[0], victim[1], side);
		int card = (MathUtil.random() % 100) < 25 ? 1 : 0;
		restartPlayer = offender;
		bookedPlayer = offender;
		stoppage(inBox ? 8 : 9, side, victim[0], victim[1]);
		if (card != 0) {
			offender[61]++;
			if (offender[52] == 1 || offender[61] >= 2) {
				offender[52] = 2;
				offender[61] = 2;
				offender[28] = ACT_LEAVING;
				eventDetail = 8;
			} else {
				offender[52] = 1;
				eventDetail = 6;
			}
		}
		// The renderer names the offender (ball[10]): 8 a booking, 9 a sending-off, 5 a foul.
		GameScreenRenderer.showCard(card == 0 ? 5 : eventDetail == 8 ? 9 : 8);
		if (card != 0 && mode != 5) {
			// The card is shown before the kick is taken (not in a run).
			setState(1, 5, -1, -1);
		}
	}

	private static boolean inPenaltyArea(int x, int y, int attackers) {
		if (x < BOX_LEFT || x > BOX_RIGHT)
			return false;
		return Board.attackDirection(attackers) == 0 ? y > LENGTH - BOX_DEPTH : y < BOX_DEPTH;
	}

	private static int[] penaltyTakerOf(int side) {
		int[] best = null;
		for (int row = 1; row < 11; row++) {
			int[] p = Board.players[side][row];
			if (p[52] != 2 && (best == null || p[38] > best[38]))
				best = p;
		}
		return best;
	}

	// ------------------------------------------------------------- ball moves

	/**
	 * A pass along the ground, or in the air when lofted, to mate.
	 */
	static void pass(int[] from, int[] mate, boolean lofted) {
		int d = MathUtil.distance(from, mate);
		int lead = d / 5;
		int tx = mate[0] + (MathUtil.sin(mate[22]) * lead >> 16) * (mate[3] != 0 || mate[4] != 0 ? 1 : 0);
		int ty = mate[1] + (MathUtil.cos(mate[22]) * lead >> 16) * (mate[3] != 0 || mate[4] != 0 ? 1 : 0);
		kickTo(from, tx, ty, lofted ? 1 : 0, 0, d);
		passer = from;
		receiver = mate;
		offsidePass = matchState == 2 && isOffside(mate);
		setAnim(from, lofted ? ANIM_SHOOT : ANIM_PASS);
	}

	/**
	 * A lofted ball from a corner or free kick towards the point (x, y).
	 */
	static void cross(int[] from, int[] mate, int x, int y) {
		kickTo(from, x, y, 1, 500, MathUtil.distanceTo(from, x, y));
		passer = from;
		receiver = mate;
		offsidePass = false;
		setAnim(from, ANIM_SHOOT);
	}

	/**
	 * Kicks the ball up the pitch, away from danger.
	 */
	static void clear(int[] from) {
		int dir = Board.attackDirection(from[12]) == 0 ? 1 : -1;
		int tx = from[0] + (MathUtil.random() % 6000) - 3000;
		int ty = from[1] + dir * (9000 + (MathUtil.random() & 4095));
		tx = MathUtil.max(1000, MathUtil.min(WIDTH - 1000, tx));
		kickTo(from, tx, ty, 1, 0, 10000);
		passer = from;
		receiver = null;
		offsidePass = false;
		setAnim(from, ANIM_SHOOT);
	}

	/**
	 * A shot at goal aimed at x on the goal line. power 0..100 sets its pace; quality 2 is struck
	 * cleanly, 3 a little off, 1 badly (wide or over).
	 */
	static void shoot(int[] from, int x, int power, int quality) {
		shootAt(from, x, Board.attackDirection(from[12]) == 0 ? LENGTH : 0, power, quality);
	}

	private static void shootAt(int[] from, int x, int goalEnd, int power, int quality) {
		int side = from[12];
		int goalY = goalEnd == LENGTH ? LENGTH + 400 : -400;
		int spread = 0;
		int height = 250 + (power * 4);
		if (quality == 3)
			spread = (MathUtil.random() % 1200) - 600;
		else if (quality != 2) {
			spread = (MathUtil.random() & 1) == 0 ? -2400 : 2400;
			height += 500;
		}
		int tx = x + spread;
		int frames = MathUtil.max(frameScale / 3, (MathUtil.abs(goalY - from[1]) / (140 + power * 3)));
		BallPhysics.setTrajectory(Board.ball, 0, frames, Board.ball[0], Board.ball[1], 0, tx, goalY,
				MathUtil.min(height, CROSSBAR + 700), 0, 0);
		Board.setOwner(null, side);
		lastTouch = from;
		shooter = from;
		shotSide = side;
		shotChecked = false;
		passer = null;
		receiver = null;
		offsidePass = false;
		Board.teamStats[side][8]++;
		if (quality != 1)
			Board.teamStats[side][9]++;
		from[36] = MathUtil.abs(goalY - from[1]) >> 8;
		setAnim(from, ANIM_SHOOT);
		from[28] = ACT_KICK;
		from[18] = frameScale / 3;
		Board.ball[10] = side | from[9] << 1;
		GameCore.playSound(3, 0);
	}

	/**
	 * Plays the ball from from towards (tx, ty): kind 0 rolls it along the ground so that it is
	 * still moving when it gets there, kind 1 lofts it and lands it there.
	 */
	private static void kickTo(int[] from, int tx, int ty, int kind, int height, int distance) {
		int[] ball = Board.ball;
		tx = MathUtil.max(-200, MathUtil.min(WIDTH + 200, tx));
		ty = MathUtil.max(-200, MathUtil.min(LENGTH + 200, ty));
		if (kind == 0) {
			BallPhysics.stopTrajectory(ball, 0);
			int d = MathUtil.max(distance, 400) * 5 / 4;
			int v = MathUtil.sqrt(2 * ROLL * d);
			int h = heading(tx - ball[0], ty - ball[1]);
			ball[3] = MathUtil.sin(h) * v >> 16;
			ball[4] = MathUtil.cos(h) * v >> 16;
			ball[5] = 0;
			ball[2] = 0;
		} else {
			int frames = MathUtil.max(frameScale / 2, distance / 180);
			BallPhysics.setTrajectory(ball, 0, frames, ball[0], ball[1], 0, tx, ty, height, 0, 0);
		}
		Board.setOwner(null, from[12]);
		lastTouch = from;
		from[28] = ACT_KICK;
		from[18] = frameScale / 3;
		from[36] = distance >> 8;
		ball[10] = from[12] | from[9] << 1;
	}

	// Deceleration of a rolling ball per tick.
	static final int ROLL = 5;

	// ------------------------------------------------------------ movement

	/**
	 * Heading of the direction (dx, dy), 0 towards +y.
	 */
	static int heading(int dx, int dy) {
		return MathUtil.atan2(dx, dy) & 255;
	}

	static void setAnim(int[] p, int id) {
		if (p[63] != id) {
			p[63] = id;
			p[62] = 0;
		}
	}

	/**
	 * Sets p running towards (x, y) at most speed per tick; true once he is there.
	 */
	static boolean runTo(int[] p, int x, int y, int speed) {
		int dx = x - p[0];
		int dy = y - p[1];
		int d = MathUtil.sqrt(dx * dx + dy * dy);
		if (d <= speed || d < 64) {
			p[3] = dx;
			p[4] = dy;
			return true;
		}
		int h = heading(dx, dy);
		p[3] = MathUtil.sin(h) * speed >> 16;
		p[4] = MathUtil.cos(h) * speed >> 16;
		return false;
	}

	static void standFacing(int[] p, int x, int y) {
		p[3] = 0;
		p[4] = 0;
		p[22] = heading(x - p[0], y - p[1]);
	}

	/**
	 * Top speed of p per tick: his pace skill, less when tired, a little more when sprinting.
	 */
	static int speedOf(int[] p, boolean sprint) {
		int pace = p[40] > 0 ? p[40] : 100;
		int speed = 70 + pace / 6;
		if (sprint && p[79] > 2560)
			speed += 18;
		if (p[79] < 6400)
			speed -= 12;
		return speed;
	}

	/**
	 * Moves every player on the pitch by his velocity, turns him the way he goes and picks his
	 * animation; energy drains while running and comes back while standing.
	 */
	private static void stepPlayers() {
		for (int side = 0; side < 2; side++)
			for (int row = 0; row < Board.SQUAD; row++) {
				int[] p = Board.players[side][row];
				if (p[52] == 2) {
					if (p[28] == ACT_LEAVING) {
						boolean off = runTo(p, -800, 16007, 60);
						p[0] += p[3];
						p[1] += p[4];
						p[22] = heading(p[3], p[4]);
						setAnim(p, ANIM_WALK);
						if (off)
							p[28] = ACT_STAND;
					}
					continue;
				}
				if (p[18] > 0) {
					p[18]--;
					if (p[28] == ACT_DIVE || p[28] == ACT_TACKLE) {
						p[0] += p[3];
						p[1] += p[4];
						p[3] = p[3] * 7 / 8;
						p[4] = p[4] * 7 / 8;
					}
					if (p[18] == 0) {
						if (p[28] == ACT_TACKLE || p[28] == ACT_FALLEN)
							p[19] = 0;
						if (p[28] != ACT_HOLD && p[28] != ACT_BALL)
							p[28] = ACT_STAND;
					}
					continue;
				}
				int vx = p[3];
				int vy = p[4];
				p[0] = MathUtil.max(-1500, MathUtil.min(WIDTH + 1500, p[0] + vx));
				p[1] = MathUtil.max(-1500, MathUtil.min(LENGTH + 1500, p[1] + vy));
				int v = MathUtil.abs(vx) + MathUtil.abs(vy);
				if (v > 8) {
					p[22] = heading(vx, vy);
					if (p[28] == ACT_STAND)
						p[28] = ACT_MOVE;
					p[79] = MathUtil.max(0, p[79] - (v > 110 ? 12 : 3));
				} else {
					if (p[28] == ACT_MOVE)
						p[28] = ACT_STAND;
					p[79] = MathUtil.min(25600, p[79] + 6);
				}
				if (p[28] == ACT_KICK || p[28] == ACT_CHEER || p[28] == ACT_DIVE)
					continue;
				if (p == Board.ballOwner && Board.hasBallOwner())
					setAnim(p, v > 8 ? ANIM_DRIBBLE : ANIM_STAND);
				else if (v > 70)
					setAnim(p, ANIM_RUN);
				else if (v > 8)
					setAnim(p, ANIM_WALK);
				else if (p[63] != ANIM_CHEER && p[63] != ANIM_SAD && p[63] != ANIM_CATCH && p[63] != ANIM_THROW
						|| matchState == 2)
					setAnim(p, row == 0 ? ANIM_KEEPER : ANIM_STAND);
				if (p == Board.ballOwner && Board.hasBallOwner() && matchState == 2)
					p[76]++;
			}
		if (Board.hasBallOwner() && matchState == 2)
			Board.teamStats[possessionTeam][7]++;
	}

	/**
	 * The ball: at the owner's feet, on a flight (BallPhysics) or rolling and bouncing; a loose
	 * ball is taken by the first player who reaches it.
	 */
	private static void stepBall() {
		int[] ball = Board.ball;
		int[] owner = Board.ballOwner;
		if (Board.hasBallOwner() && owner != null) {
			ball[0] = owner[0] + (MathUtil.sin(owner[22]) * 300 >> 16);
			ball[1] = owner[1] + (MathUtil.cos(owner[22]) * 300 >> 16);
			ball[2] = 0;
			ball[3] = owner[3];
			ball[4] = owner[4];
			return;
		}
		if (BallPhysics.isInFlight(ball)) {
			BallPhysics.updateTrajectory(ball, 0);
		} else {
			ball[0] += ball[3];
			ball[1] += ball[4];
			if (ball[2] > 0 || ball[5] != 0) {
				ball[2] += ball[5];
				ball[5] -= 3278 / (frameScale * frameScale) + 1;
				if (ball[2] <= 0) {
					ball[2] = 0;
					ball[5] = ball[5] < -24 ? -ball[5] / 2 : 0;
				}
			}
			int v = MathUtil.abs(ball[3]) + MathUtil.abs(ball[4]);
			if (v > 0) {
				int slow = ball[2] > 0 ? 1 : ROLL;
				int h = heading(ball[3], ball[4]);
				int speed = MathUtil.sqrt(ball[3] * ball[3] + ball[4] * ball[4]) - slow;
				if (speed <= 0) {
					ball[3] = ball[4] = 0;
				} else {
					ball[3] = MathUtil.sin(h) * speed >> 16;
					ball[4] = MathUtil.cos(h) * speed >> 16;
				}
			}
		}
		if (matchState != 2)
			return;
		// Who reaches the loose ball: it must be low enough to be played.
		if (ball[2] > 700)
			return;
		int[] best = null;
		int bestD = 0;
		for (int side = 0; side < 2; side++)
			for (int row = 0; row < 11; row++) {
				int[] p = Board.players[side][row];
				if (p[52] == 2 || p[28] == ACT_FALLEN || p[28] == ACT_KICK && p[18] > 0)
					continue;
				int d = MathUtil.distance(p, ball);
				int reach = row == 0 && inPenaltyArea(p[0], p[1], side ^ 1) ? 520 : 360;
				if (d < reach && (best == null || d < bestD)) {
					best = p;
					bestD = d;
				}
			}
		if (best != null) {
			if (best[9] == 0 && shotSide >= 0 && shotSide != best[12]) {
				checkSaves();
				if (matchState != 2)
					return;
			}
			if (ball[2] > 300)
				setAnim(best, ANIM_HEADER);
			int[] before = lastTouch;
			touchBall(best);
			if (matchState == 2 && best[9] == 0 && before != null && before[12] != best[12]
					&& inPenaltyArea(best[0], best[1], best[12] ^ 1)) {
				activePlayer = activeKeeper = best;
				setState(1, 8, -1, -1);
			}
		}
	}

	// --------------------------------------------------------- positioning

	/**
	 * Both sides stand on their home spots in their own half for a kick-off by side.
	 */
	static void placeForKickoff(int side) {
		Board.setOwner(null, side);
		BallPhysics.stopTrajectory(Board.ball, 0);
		Board.setPosition(Board.ball, 12311, 16007, 0);
		Board.clearMotion(Board.ball);
		int[] kicker = null;
		for (int s = 0; s < 2; s++)
			for (int row = 0; row < 11; row++) {
				int[] p = Board.players[s][row];
				if (p[52] == 2)
					continue;
				int y = p[26];
				int dir = Board.attackDirection(s) == 0 ? -1 : 1;
				// Everyone stays in his own half, the defending side outside the circle.
				if (dir < 0 && y > 16007 - 400)
					y = 16007 - 400 - (s == side ? 0 : 3000);
				if (dir > 0 && y < 16007 + 400)
					y = 16007 + 400 + (s == side ? 0 : 3000);
				p[15] = p[25];
				p[16] = y;
				p[18] = 0;
				p[28] = ACT_STAND;
				if (s == side && p[50] == 3 && (kicker == null || MathUtil.abs(p[25] - 12311) < MathUtil.abs(kicker[25] - 12311)))
					kicker = p;
			}
		if (kicker == null)
			kicker = nearestTo(side, 12311, 16007, null);
		if (kicker != null) {
			kicker[15] = 12311;
			kicker[16] = 16007 + (Board.attackDirection(side) == 0 ? -350 : 350);
		}
		activePlayer = kicker;
		restartPlayer = null;
		restartState = 0;
		setPossession(side);
		kickerSide = side;
		shotSide = -1;
		passer = receiver = null;
		offsidePass = false;
		lastTouch = null;
		if (kicker != null)
			controllers[side].select(kicker);
		controllers[side].clearAim();
	}

	/**
	 * Every player of both sides walks back to his place for kick-off; true when all are there.
	 */
	private static boolean allHome() {
		boolean all = true;
		for (int s = 0; s < 2; s++)
			for (int row = 0; row < 11; row++) {
				int[] p = Board.players[s][row];
				if (p[52] == 2)
					continue;
				if (!runTo(p, p[15], p[16], speedOf(p, false)))
					all = false;
				else
					standFacing(p, 12311, 16007);
			}
		return all;
	}

	/**
	 * Puts both sides on their kick-off places at once.
	 */
	public static void resetTeams() {
		for (int s = 0; s < 2; s++) {
			for (int row = 0; row < 11; row++) {
				int[] p = Board.players[s][row];
				if (p[52] == 2)
					continue;
				Board.setPosition(p, p[15], p[16], 0);
				standFacing(p, 12311, 16007);
			}
			controllers[s].onActive(false);
		}
	}

	/**
	 * Before a restart the others move to sensible spots: the attackers of the side that has it
	 * forward, the defenders goal side; nobody stays within 1800 of the ball.
	 */
	private static void placeForRestart(int side) {
		int bx = restartSpot[0];
		int by = restartSpot[1];
		for (int s = 0; s < 2; s++)
			for (int row = 0; row < 11; row++) {
				int[] p = Board.players[s][row];
				if (p[52] == 2 || p == activePlayer)
					continue;
				int[] spot = homeSpot(p, bx, by, s == side);
				int x = spot[0];
				int y = spot[1];
				int dx = x - bx;
				int dy = y - by;
				// Nobody within 1800 of the ball: the side that has it moves up, the other back.
				if (dx * dx + dy * dy < 1800 * 1800) {
					int dir = Board.attackDirection(s) == 0 ? 1 : -1;
					y = by + (s == side ? dir : -dir) * 1800;
				}
				p[15] = x;
				p[16] = y;
				p[18] = 0;
				p[28] = ACT_STAND;
				Board.setPosition(p, x, y, 0);
				standFacing(p, bx, by);
			}
	}

	/**
	 * Where p should stand in open play with the ball at (bx, by): his home spot shifted with the
	 * ball, further up when his side has it.
	 */
	static int[] homeSpot(int[] p, int bx, int by, boolean attacking) {
		int[] spot = SPOT_TMP;
		int dir = Board.attackDirection(p[12]) == 0 ? 1 : -1;
		int x = p[25] + (bx - 12311) * 2 / 5;
		int y = p[26] + (by - 16007) * 3 / 5 + (attacking ? dir * 2500 : -dir * 800);
		if (p[9] == 0 || p[55] == 0) {
			int goalY = dir > 0 ? 400 : LENGTH - 400;
			x = 12311 + (bx - 12311) / 8;
			y = goalY + dir * MathUtil.min(2400, MathUtil.abs(by - goalY) / 6);
		}
		spot[0] = MathUtil.max(600, MathUtil.min(WIDTH - 600, x));
		spot[1] = MathUtil.max(300, MathUtil.min(LENGTH - 300, y));
		return spot;
	}

	private static final int[] SPOT_TMP = new int[2];

	private static void clearOthers(int[] taker, int[] keeper) {
		for (int s = 0; s < 2; s++)
			for (int row = 0; row < 11; row++) {
				int[] p = Board.players[s][row];
				if (p[52] == 2 || p == taker || p == keeper)
					continue;
				if (mode == 3 || matchPeriod == 4) {
					Board.setPosition(p, 9500 + row * 320 + s * 3000, 16007, 0);
				} else {
					int y = Board.attackDirection(taker[12]) == 0 ? LENGTH - BOX_DEPTH - 900 : BOX_DEPTH + 900;
					Board.setPosition(p, 5000 + row * 1400 + s * 500, y, 0);
				}
				standFacing(p, 12311, taker[1]);
				p[28] = ACT_STAND;
			}
	}

	// -------------------------------------------------------------- choices

	static int[] nearestTo(int side, int x, int y, int[] not) {
		int[] best = null;
		int bestD = 0;
		for (int row = 0; row < 11; row++) {
			int[] p = Board.players[side][row];
			if (p[52] == 2 || p == not || row == 0 && not != null)
				continue;
			int dx = p[0] - x;
			int dy = p[1] - y;
			int d = (dx >> 4) * (dx >> 4) + (dy >> 4) * (dy >> 4);
			if (best == null || d < bestD) {
				best = p;
				bestD = d;
			}
		}
		return best;
	}

	private static int[] nearestMate(int[] p, boolean behind) {
		int[] best = null;
		int bestD = 0;
		int dir = Board.attackDirection(p[12]) == 0 ? 1 : -1;
		for (int row = 1; row < 11; row++) {
			int[] m = Board.players[p[12]][row];
			if (m[52] == 2 || m == p)
				continue;
			if (behind && (m[1] - p[1]) * dir > 0)
				continue;
			int d = MathUtil.distance(m, p);
			if (best == null || d < bestD) {
				best = m;
				bestD = d;
			}
		}
		return best;
	}

	/**
	 * The mate of p best placed for a pass: near enough, forward, and with no opponent close.
	 */
	static int[] freeMate(int[] p) {
		int[] best = null;
		int bestValue = 0;
		int side = p[12];
		int dir = Board.attackDirection(side) == 0 ? 1 : -1;
		for (int row = 1; row < 11; row++) {
			int[] m = Board.players[side][row];
			if (m[52] == 2 || m == p)
				continue;
			int d = MathUtil.distance(m, p);
			if (d < 1500 || d > 16000)
				continue;
			int gain = (m[1] - p[1]) * dir;
			// No pass back across the own penalty area.
			int fromOwnGoal = dir > 0 ? m[1] : LENGTH - m[1];
			if (gain < 0 && fromOwnGoal < BOX_DEPTH + 2000)
				continue;
			int value = 20000 - d / 2 + gain + marking(m) * 2;
			if (isOffside(m))
				value -= 30000;
			if (best == null || value > bestValue) {
				best = m;
				bestValue = value;
			}
		}
		return best;
	}

	/**
	 * How free m is: the distance to the nearest opponent, up to 4000.
	 */
	static int marking(int[] m) {
		int free = 4000;
		int[][] others = Board.players[m[12] ^ 1];
		for (int row = 0; row < 11; row++)
			if (others[row][52] != 2)
				free = MathUtil.min(free, MathUtil.distance(others[row], m));
		return free;
	}

	private static int[] bestKicker(int side, int[] near) {
		int[] best = near;
		for (int row = 1; row < 11; row++) {
			int[] p = Board.players[side][row];
			if (p[52] != 2 && p[50] >= 2 && (best == null || p[39] > best[39] + 20))
				best = p;
		}
		return best;
	}

	/**
	 * The point a set piece aims at: the goal for a shot, the far post area for a corner, the best
	 * placed mate otherwise.
	 */
	private static void pickTarget(int[] taker) {
		int side = taker[12];
		int dir = Board.attackDirection(side) == 0 ? 1 : -1;
		int goalY = dir > 0 ? LENGTH : 0;
		targetPoint = restartSpotTarget();
		if (matchState == 9 && focusMode == 0) {
			targetPoint[0] = 12311;
			targetPoint[1] = goalY;
		} else if (matchState == 6 || matchState == 9) {
			targetPoint[0] = 12311 + (taker[0] < 12311 ? 1600 : -1600);
			targetPoint[1] = goalY - dir * (SPOT + 600);
		} else {
			int[] mate = freeMate(taker);
			if (mate != null) {
				targetPoint[0] = mate[0];
				targetPoint[1] = mate[1];
			}
		}
		targetPoint[2] = 0;
		goalPoint[0] = 12311;
		goalPoint[1] = goalY;
		aimingPlayer = taker;
		kickTargetX = targetPoint[0];
		kickTargetY = targetPoint[1];
	}

	private static int[] restartSpotTarget() {
		if (targetPoint == null || targetPoint == penaltyAim)
			targetPoint = new int[3];
		return targetPoint;
	}

	/**
	 * Offside: m is in the opponents' half, ahead of the ball and of the second last opponent.
	 */
	static boolean isOffside(int[] m) {
		if (mode == 2 || mode == 3)
			return false;
		return !isOffsideExempt(m[12], m);
	}

	/**
	 * The offside line of each side: the second last of its players towards its own goal.
	 */
	private static void updateLines() {
		for (int s = 0; s < 2; s++) {
			boolean up = Board.attackDirection(s) == 0;
			int first = up ? LENGTH : 0;
			int second = first;
			for (int row = 0; row < 11; row++) {
				int[] p = Board.players[s][row];
				if (p[52] == 2)
					continue;
				int y = p[1];
				if (up ? y < first : y > first) {
					second = first;
					first = y;
				} else if (up ? y < second : y > second)
					second = y;
			}
			offsideLine[s] = second;
		}
		focusTeam = activeSide;
		focusIndex = Board.ballOwner != null ? Board.ballOwner[9] : 0;
		controlSide = humanSide;
		if (Board.ballOwner != null && Board.hasBallOwner())
			highlights = Board.ballOwner;
	}

	static int difficultyFor(int side) {
		return Board.getControlType(side) == 2 ? 2 : difficulty;
	}

	/**
	 * How cleanly a player of the computer strikes a ball: 2 clean, 3 a little off, 1 badly.
	 */
	private static int cpuPenalty(int[] p) {
		int r = MathUtil.random() % 100;
		return r < 55 + (p[38] > 0 ? p[38] : 100) / 8 ? 2 : r < 94 ? 3 : 1;
	}

	static int cpuQuality(int[] p) {
		int skill = (p[38] > 0 ? p[38] : 100) / 4 + difficulty * 8;
		int r = MathUtil.random() % 100;
		return r < 25 + skill ? 2 : r < 70 + skill / 2 ? 3 : 1;
	}

	// ------------------------------------------------- replay, subs, trophy

	/**
	 * Keeps the last three seconds of play: position, heading and animation of the 22 players and
	 * the ball position.
	 */
	private static void recordReplay() {
		int base = replayHead * 69;
		int i = base;
		for (int s = 0; s < 2; s++)
			for (int row = 0; row < 11; row++) {
				int[] p = Board.players[s][row];
				replay[i++] = p[0];
				replay[i++] = p[1];
				replay[i++] = p[22] | p[63] << 8 | (p[52] == 2 ? 1 << 16 : 0);
			}
		replay[i++] = Board.ball[0];
		replay[i++] = Board.ball[1];
		replay[i] = Board.ball[2];
		replayHead = (replayHead + 1) % 72;
		if (replayLength < 72)
			replayLength++;
	}

	/**
	 * Plays the kept seconds again; a key leaves it (leftKeyInReplay of the user's side) and the match
	 * goes on where it was.
	 */
	private static void tickReplay() {
		TeamController c = controllers[humanSide];
		if (c.leftKeyInReplay || c.rightSoftKey || replayLength == 0 || stateTimer > 72 * 4) {
			c.leftKeyInReplay = c.rightSoftKey = false;
			replayState = 0;
			int level = savedLevel >= 0 ? savedLevel : 2;
			int sub = savedLevel >= 0 ? savedSub : 0;
			savedLevel = savedSub = -1;
			restoreLatest();
			setState(level, sub, -1, -1);
			return;
		}
		if (stateTimer == 1)
			replayPos = 0;
		int start = (replayHead - replayLength + 72) % 72;
		int frame = (start + replayPos) % 72;
		applyReplay(frame);
		if (++replayPos >= replayLength)
			replayPos = 0;
		replayState = 3;
	}

	private static void applyReplay(int frame) {
		int i = frame * 69;
		for (int s = 0; s < 2; s++)
			for (int row = 0; row < 11; row++) {
				int[] p = Board.players[s][row];
				p[0] = replay[i++];
				p[1] = replay[i++];
				int v = replay[i++];
				p[22] = v & 255;
				if (p[63] != (v >> 8 & 255))
					setAnim(p, v >> 8 & 255);
			}
		Board.ball[0] = replay[i++];
		Board.ball[1] = replay[i++];
		Board.ball[2] = replay[i];
	}

	private static void restoreLatest() {
		if (replayLength > 0)
			applyReplay((replayHead + 71) % 72);
	}

	/**
	 * After the squad screen: a record moved to the bench leaves the pitch, one moved into the
	 * line-up comes on at the place of the one he replaces.
	 */
	private static void applySubstitutions() {
		for (int side = 0; side < 2; side++) {
			int[] off = null;
			int[] on = null;
			for (int row = 0; row < Board.SQUAD; row++) {
				int[] p = Board.players[side][row];
				if (p[10] >= 11 && p[52] != 2) {
					p[52] = 2;
					p[28] = ACT_LEAVING;
					off = p;
				} else if (p[10] < 11 && p[52] == 2 && p[61] < 2) {
					p[52] = 0;
					on = p;
				}
			}
			if (on != null) {
				Effects.applyFormation(side, Board.teamStats[side][4]);
				if (off != null)
					Board.setPosition(on, -600, 16007 + 300, 0);
				else
					Board.setPosition(on, -600, 16007, 0);
				on[79] = 25600;
				on[15] = on[25];
				on[16] = on[26];
				Board.playerOff = off;
				Board.playerOn = on;
				secondPlayer = on;
				if (matchState != 18)
					saveState();
				setState(18, 48, -1, -1);
			}
		}
	}

	private static void tickSubstitution() {
		int[] on = secondPlayer;
		if (subState == 48) {
			if (on == null || runTo(on, on[15], on[16], 70) || stateTimer > frameScale * 4) {
				if (on != null)
					Board.setPosition(on, on[15], on[16], 0);
				setState(18, 53, -1, -1);
			}
			return;
		}
		if (stateTimer > frameScale / 2) {
			int level = savedLevel >= 0 ? savedLevel : 2;
			int sub = savedLevel >= 0 ? savedSub : 0;
			savedLevel = savedSub = -1;
			setState(level, sub, -1, -1);
		}
	}

	/**
	 * The cup is won: the captain lifts it in front of his team.
	 */
	private static void startTrophy() {
		int side = humanSide;
		activeSide = possessionTeam = side;
		matchPeriod = 5;
		ballRaised = false;
		int[] captain = Board.players[side][0];
		Board.setPosition(captain, 5000, 16007, 0);
		Board.clearMotion(captain);
		captain[30] = frameScale * 2;
		captain[28] = ACT_CHEER;
		setAnim(captain, ANIM_TROPHY);
		for (int row = 1; row < 11; row++) {
			int[] p = Board.players[side][row];
			Board.setPosition(p, 5400 + (row % 5) * 500, 14500 + row * 280, 0);
			Board.clearMotion(p);
			standFacing(p, 12311, 16007);
			p[28] = ACT_CHEER;
			setAnim(p, ANIM_CHEER);
		}
		for (int row = 0; row < 11; row++)
			Board.players[side ^ 1][row][52] = 2;
		Board.setOwner(null, side);
		Board.setPosition(Board.ball, -2000, -2000, 0);
	}

	private static void tickTrophy() {
		TeamController c = controllers[humanSide];
		if (controllers[0].finished || controllers[1].finished || c.isReady() || stateTimer > frameScale * 12) {
			controllers[0].finished = controllers[1].finished = false;
			buildScorerTexts();
			GameScreenRenderer.paused = false;
			GameCore.setState(3);
		}
	}

	// ------------------------------------------------------------ mode 5 run

	/**
	 * A run: the chosen player starts each lap with the ball in the opponents' half and has
	 * timeLimit() seconds to score. Before a lap (phase 6) the renderer's box names a challenge
	 * (GameScreenRenderer.hudState 1..5); a goal scores points, more for a streak and for the
	 * challenge met; a lost ball or the time running out ends the lap and the streak, and the run
	 * ends when no continue is left.
	 */
	private static void startRun() {
		isLooping = true;
		runLaps = 0;
		score = 0;
		streak = 0;
		ratingTotal = 0;
		bonusActive = false;
		matchPeriod = 6;
		challenge1Done = challenge2Done = challenge3Done = challenge4Done = challenge5Done = false;
		nextLap(true);
	}

	private static void nextLap(boolean scored) {
		if (!scored) {
			streak = 0;
			if (continueCount > 0)
				continueCount--;
			else if (runLaps > 0) {
				endRun();
				return;
			}
		}
		if (lapIndex >= 200) {
			endRun();
			return;
		}
		runLaps++;
		lapIndex++;
		elapsedMillis = bonusTimer = 0;
		passCounter = 0;
		int side = humanSide;
		// The player picked for the run (his row, stored by the squad pick) when he is one of the ten.
		int row = runPlayerRow;
		if (row < 1 || row > 10)
			row = 10;
		int[] hero = Board.players[side][row];
		hero[52] = 0;
		int dir = Board.attackDirection(side) == 0 ? 1 : -1;
		int y = 16007 + dir * (2000 + (lapIndex % 4) * 1200);
		placeForKickoff(side);
		resetTeams();
		Board.setPosition(hero, 6000 + (MathUtil.random() % 12000), y, 0);
		standFacing(hero, 12311, dir > 0 ? LENGTH : 0);
		Board.setOwner(hero, side);
		controllers[side].select(hero);
		activePlayer = hero;
		restartSpot[0] = hero[0];
		restartSpot[1] = hero[1];
		placeForRestart(side);
		setState(6, 0, -1, -1);
		GameScreenRenderer.showMessage(0, 0, 3, 877, 0, 1, 1, false);
	}

	private static void runGoal() {
		streak++;
		int left = MathUtil.max(timeLimit() * 1000 - elapsedMillis, 0);
		int points = 1000 + bonusPoints(streak) + left / 10;
		int[] scorer = shooter;
		boolean met = false;
		if (scorer != null) {
			int fromGoal = MathUtil.abs(scorer[1] - (Board.attackDirection(scorer[12]) == 0 ? LENGTH : 0));
			switch (GameScreenRenderer.hudState) {
				case 1:
					met = challenge1Done = fromGoal > BOX_DEPTH;
					break;
				case 2:
					met = challenge2Done = passCounter > 0;
					break;
				case 3:
					met = challenge3Done = left > timeLimit() * 500;
					break;
				case 4:
					met = challenge4Done = Board.ball[2] > 300;
					break;
				case 5:
					met = challenge5Done = streak >= 3;
					break;
			}
		}
		bonusPoints = met ? 500 : 0;
		score += points + bonusPoints;
		bonusActive = streak > 0;
		ratingTotal += 500 + left / 20 + (met ? 500 : 0);
		GameScreenRenderer.showMessage(0, 0, 3, 878, 0, 1, 1, false);
	}

	private static void tickRun() {
		// The run is over and play was resumed: the front end opens on the run's end.
		if (matchState == 7 && !controllers[0].needsReset) {
			GameCore.setState(3);
			return;
		}
		if (matchState == 6) {
			if (activePlayer != null)
				Board.setOwner(activePlayer, humanSide);
			if (stateTimer > frameScale * 2)
				setState(2, 0, -1, -1);
			return;
		}
		if (matchState != 2)
			return;
		elapsedMillis += 1000 / frameScale;
		bonusTimer = elapsedMillis;
		if (elapsedMillis >= timeLimit() * 1000 || Board.hasBallOwner() && Board.ballOwner[12] != humanSide) {
			stopAll();
			nextLap(false);
		}
	}

	/**
	 * The run is over: its points and rating go to the boards (AppState reads totalPoints,
	 * ratingTotal, getScore and bonusScore).
	 */
	private static void endRun() {
		isLooping = false;
		gameOver = true;
		totalPoints = score;
		ratingTotal = ratingTotal * 10 / MathUtil.max(1, runLaps);
		bonusScore = ratingTotal;
		introStep = 0;
		setState(7, 1, -1, -1);
		controllers[0].needsReset = true;
	}

	/**
	 * Starts a new run of mode 5 from the first lap.
	 */
	public static void resetRound() {
		lapIndex = 0;
		runPlayerSlot = runPlayerRow;
		continueCount = 0;
		score = 0;
		totalPoints = 0;
		ratingTotal = 0;
		bonusScore = 0;
		isLooping = false;
	}

	/**
	 * Seconds a lap of the run lasts.
	 */
	public static int timeLimit() {
		return 20 + (difficulty < 2 ? 10 : 0);
	}

	/**
	 * Points for the n-th goal in a row.
	 */
	public static int bonusPoints(int n) {
		return n <= 1 ? 0 : (n - 1) * 250;
	}

	public static int getScore() {
		return mode == 5 ? score : Board.teamStats[humanSide][6];
	}

	// -------------------------------------------------------------- queries

	/**
	 * The side the user plays (whose keys drive it).
	 */
	public static int getCurrentSide() {
		return humanSide;
	}

	public static int getOtherSide() {
		return humanSide ^ 1;
	}

	public static void setCurrentSide(int side) {
		humanSide = side;
		controlSide = side;
	}

	public static int activeTeam() {
		return activeSide;
	}

	public static int otherTeam() {
		return activeSide ^ 1;
	}

	/**
	 * Side 0 is the home team: its team is settings[200].
	 */
	public static int homeIndex() {
		return 0;
	}

	public static int awayIndex() {
		return 1;
	}

	/**
	 * The player on the ball, or the taker of the set piece.
	 */
	public static int[] currentPlayer() {
		if (Board.hasBallOwner())
			return Board.ballOwner;
		return activePlayer;
	}

	public static int[] currentTarget() {
		return targetPoint;
	}

	public static boolean isHumanPlayer(int[] p) {
		return p != null && p[12] == humanSide && controllers[humanSide].input != null;
	}

	/**
	 * True when the side attacking in direction dir is the user's.
	 */
	public static boolean isHumanSide(int dir) {
		return Board.attackDirection(humanSide) == dir;
	}

	/**
	 * A player cannot be offside in his own half, level with or behind the ball, or level with
	 * the second last opponent.
	 */
	public static boolean isOffsideExempt(int team, int[] p) {
		if (p == null)
			return true;
		int[] ball = Board.ball;
		if (Board.attackDirection(team) == 0)
			return p[1] <= 16007 || p[1] <= ball[1] || p[1] <= offsideLine[team ^ 1];
		return p[1] >= 16007 || p[1] >= ball[1] || p[1] >= offsideLine[team ^ 1];
	}

	/**
	 * The close view of the goal is used for shoot-outs.
	 */
	public static boolean isCloseUp() {
		return Board.isShootout();
	}

	/**
	 * Play is stopped: a stoppage, a whistle or a period end.
	 */
	public static boolean isHalted() {
		return matchState != 2 && matchState != 8;
	}

	/**
	 * The ball is within shooting range of the goal attacked in direction dir.
	 */
	public static boolean isInShootingRange(int dir) {
		int y = Board.ball[1];
		return dir == 0 ? y > LENGTH - 9000 : y < 9000;
	}

	/**
	 * The set piece is close enough to the goal for a direct shot.
	 */
	public static boolean isNearCenter() {
		int[] spot = restartSpot;
		if (spot == null)
			return false;
		int goalY = Board.attackDirection(activeSide) == 0 ? LENGTH : 0;
		return MathUtil.abs(spot[1] - goalY) < 11000 && spot[0] > 4000 && spot[0] < WIDTH - 4000;
	}

	/**
	 * The point lies between the posts.
	 */
	public static boolean isTargetValid(int[] t) {
		return t != null && t[0] > POST_LEFT && t[0] < POST_RIGHT;
	}

	public static boolean isWithinRange(int[] t) {
		return t != null && isNearCenter() && isTargetValid(t);
	}

	/**
	 * The meter of side's player owner stops counting once he has dropped back into his own
	 * half or lost the ball.
	 */
	public static boolean isUpperHalf(int side, int[] owner) {
		if (owner == null || owner != Board.ballOwner || !Board.hasBallOwner())
			return true;
		return Board.attackDirection(side) == 0 ? owner[1] < 16007 : owner[1] > 16007;
	}

	/**
	 * The goal defended by a side attacking in direction dir: the aim of a shot.
	 */
	public static void aimAtGoal(int dir) {
		targetX = 12311;
		targetY = dir == 0 ? 0 : LENGTH;
	}

	/**
	 * Before the pause menu opens: a free kick or penalty of the user's side gives the menu its
	 * choices (a direct shot when near enough).
	 */
	public static boolean updateFollowMode() {
		if ((matchState == 9 || matchState == 1 && subState == 5 && eventType == 9) && restartSide == humanSide) {
			if (!isNearCenter())
				focusMode = 1;
			menuFocusMode = focusMode;
			return true;
		}
		return false;
	}

	/**
	 * Events the renderer posts: 15 the possession marker reached one end (a long spell of
	 * possession), which the next commentary picks up.
	 */
	public static void postEvent(int code, int a, int b, int c) {
		if (code == 15) {
			if (pendingEvent == 0)
				pendingEvent = possessionTeam == humanSide ? 5 : 6;
		} else
			pendingEvent = code;
		eventDetail = a >= 0 ? a : eventDetail;
	}

	/**
	 * The shoot-out view draws half a pitch: the play turns to the shoot-out's end.
	 */
	public static void setFade(int code, boolean out) {
		statusCode = out ? code : -1;
	}

	/**
	 * The result of the match for the screens that follow it: the user's goals as the score of
	 * the run, the scorers list of each side.
	 */
	public static void buildScorerTexts() {
		for (int side = 0; side < 2; side++) {
			StringBuffer text = new StringBuffer();
			for (int row = 0; row < Board.SQUAD; row++) {
				int[] p = Board.players[side][row];
				if (p[69] > 0) {
					if (text.length() > 0)
						text.append(", ");
					text.append(p[13]);
					if (p[69] > 1)
						text.append(" (").append(p[69]).append(")");
				}
			}
			AppState.scoreTexts[side] = new Label(text.toString());
		}
		gameOver = false;
	}

	/**
	 * The user leaves the match: play stops where it is.
	 */
	public static void stopMatch() {
		stopAll();
		BallPhysics.stopTrajectory(Board.ball, 0);
		Board.clearMotion(Board.ball);
		isLooping = false;
		gameOver = true;
		starting = false;
		setState(7, 1, -1, -1);
	}
}
