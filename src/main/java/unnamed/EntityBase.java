/*
 * Holds each player's AI decision state: boolean intent flags, path and play arrays, an aiming
 * marker, and an AiState meter whose zones it computes. updatePosition moves the marker along the
 * line from a focus point toward BattleController.aimingPlayer. decideAction turns a play array
 * and a mode into pass, cross, shot or shield flags and keeps one of the play's two target slots.
 * updateState fills the meter's zone table for its mode and runs or finishes its timer. Subclasses
 * supply the abstract callbacks.
 */
package unnamed;

public abstract class EntityBase {
    private static int[] sharedBuffer = null;
    public boolean flagAD;
    public boolean flagAE;
    public boolean flagAF;
    public boolean flagAG;
    public boolean flagAH;
    public boolean wantsShot;
    public boolean flagAJ;
    public boolean flagAK;
    public boolean flagAL;
    public boolean flagAM;
    public boolean flagAN;
    public boolean shieldsBall;
    public boolean flagAP;
    public boolean flagAQ;
    public boolean flagAR;
    public boolean flagAS;
    public boolean wantsPass;
    public boolean wantsCross;
    public boolean useSecondTarget;
    public boolean flagAW;
    public boolean flagAX;
    public boolean flagAY;
    public boolean flagAZ;
    public boolean flagBA;
    public boolean flagBB;
    public boolean flagBC;
    public boolean passChosen;
    public boolean flagBE;
    public boolean flagBF;
    public boolean flagBG;
    public boolean flagBH;
    public boolean flagBI;
    public int moveSpeed;
    public boolean isAiming;
    public int markerDistance;
    public int markerX;
    public int markerY;
    /**
     * Frames left before markerDistance may shrink again after aiming stops; it is reloaded from
     * BattleController.markerHold.
     */
    private int recoverTimer;
    public int[] targetPath;
    public int[] ballPath;
    public int[] passPath;
    public int[] currentPlay;
    protected int[] formation;
    public int stamina;
    public int playerId;
    public int direction;
    public int actionState;
    public AiState state;
    public Kind lastAction;
    public boolean needsReset;
    public boolean attacked;
    public boolean defended;
    public boolean succeeded;
    public boolean resolved;
    public boolean retired;

    public EntityBase(final int playerId) {
        this.playerId = playerId;
        this.state = new AiState();
    }

    public void setDirection(final int direction) {
        this.direction = direction;
    }

    abstract void onActive(boolean active);

    abstract void onTick();

    abstract boolean isReady();

    abstract void onAction(int action);

    public final void setActionState(final int actionState) {
        this.actionState = actionState;
    }

    /**
     * setFormation calls this one. Compared with resetFlagsC, it also clears flagAH, flagAK and
     * flagAP but leaves wantsCross, useSecondTarget and passChosen as they are.
     */
    public final void resetFlagsA() {
        this.flagAE = false;
        this.flagAF = false;
        this.flagAH = false;
        this.wantsShot = false;
        this.flagAJ = false;
        this.flagAK = false;
        this.shieldsBall = false;
        this.flagAQ = false;
        this.flagAR = false;
        this.flagAS = false;
        this.wantsPass = false;
        this.flagAW = false;
        this.flagAX = false;
        this.flagAY = false;
        this.flagBE = false;
        this.flagBI = false;
        this.flagBF = false;
        this.flagBG = false;
        this.flagAP = false;
        this.flagAN = false;
    }

    /**
     * Clears a smaller set that includes flagBH, which neither other reset touches, and drops
     * currentPlay.
     */
    public final void resetFlagsB() {
        this.flagAH = false;
        this.flagAK = false;
        this.flagAN = false;
        this.flagBF = false;
        this.flagBH = false;
        this.flagAE = false;
        this.wantsCross = false;
        this.currentPlay = null;
    }

    public final void resetFlagsC() {
        this.flagAE = false;
        this.flagAF = false;
        this.wantsShot = false;
        this.flagAJ = false;
        this.flagAN = false;
        this.shieldsBall = false;
        this.flagAQ = false;
        this.flagAR = false;
        this.flagAS = false;
        this.wantsPass = false;
        this.wantsCross = false;
        this.useSecondTarget = false;
        this.flagAW = false;
        this.flagAX = false;
        this.flagAY = false;
        this.passChosen = false;
        this.flagBE = false;
        this.flagBG = false;
        this.flagBI = false;
        this.flagBF = false;
    }

    public final void resetMotion() {
        this.direction = 0;
        this.actionState = 0;
    }

    public final void clearPaths() {
        this.targetPath = null;
        this.ballPath = null;
    }

    /**
     * The >> 16 treats MathUtil.cos and sin as fixed-point values with 16 fractional bits, so a
     * cosine of 65536 and a markerDistance of 100 put markerX 100 units past origin[0].
     */
    public final void updatePosition() {
        int[] origin = BattleController.currentTarget();
        final int[] aimingPlayer = BattleController.aimingPlayer;
        if (BattleController.focusMode == 0) {
            origin = BattleController.goalPoint;
        }
        // markerDistance is kept as a distance along the line from origin toward aimingPlayer, clamped to
        // [0, distance].
        final int distance = MathUtil.distance(origin, aimingPlayer);
        final int angle = MathUtil.angle(origin, aimingPlayer);
        // While isAiming holds, the offset grows and the recovery delay restarts; once isAiming
        // clears, the offset shrinks only after that delay runs out.
        if (this.isAiming) {
            this.markerDistance += BattleController.markerSpeed;
            this.recoverTimer = BattleController.markerHold;
        } else if (this.recoverTimer <= 0) {
            this.markerDistance -= BattleController.markerSpeed;
        } else {
            --this.recoverTimer;
        }
        this.markerDistance = MathUtil.min(this.markerDistance, distance);
        this.markerDistance = MathUtil.max(this.markerDistance, 0);
        this.markerX = origin[0] + (MathUtil.cos(angle) * this.markerDistance >> 16);
        this.markerY = origin[1] + (MathUtil.sin(angle) * this.markerDistance >> 16);
    }

    public final void setFormation(final int[] formation) {
        // Acts only when the reference changes. flagAK is then always cleared, and the other
        // intent flags are cleared whenever the new formation is not Board.defaultFormation, which
        // includes null.
        if (this.formation != formation) {
            // When a formation is dropped whose slot 28 is ACT_BALL, that array is reset before
            // the reference is released.
            if (formation == null && this.formation != null && this.formation[28] == BattleController.ACT_BALL) {
                Board.setMotion(this.formation, 0, 0, 71);
            }
            this.flagAK = false;
            if (formation != Board.defaultFormation) {
                this.resetFlagsA();
            }
            this.formation = formation;
        }
    }

    public final void decideAction(final int mode, final int[] currentPlay) {
        // The play is published as BattleController.highlights first, even in the branch that does
        // not store it in currentPlay.
        BattleController.highlights = currentPlay;
        // Slots 32 and 33 hold two candidate targets, with -1 meaning none. With neither set: if
        // slots 14 and 22 differ by less than 64 and the side is in shooting range, flagBG is set;
        // otherwise an active menu forces a pass, and in any other case shieldsBall is set.
        if (currentPlay[32] == -1 && currentPlay[33] == -1) {
            if (MathUtil.absDiff(currentPlay[14], currentPlay[22]) < 64
                    && BattleController.isInShootingRange(Board.attackDirection(currentPlay[12]))) {
                this.flagBG = true;
            } else if (AppState.menuActive) {
                this.wantsPass = true;
                this.passChosen = true;
                this.useSecondTarget = false;
            } else {
                this.shieldsBall = true;
            }
        } else {
            // Mode 0 passes, but sets flagBE instead of wantsPass when slot 32 is set and
            // targetPath exists. Mode 1 crosses. Mode 2 switches to the second target when slot 33
            // is set. Mode 3 passes with flagAQ and adds flagBE when ballPath exists.
            switch (mode) {
                case 0: {
                    if (currentPlay[32] != -1 && this.targetPath != null) {
                        this.passChosen = true;
                        this.flagBE = true;
                        this.useSecondTarget = false;
                        break;
                    }
                    this.wantsPass = true;
                    this.passChosen = true;
                    this.useSecondTarget = false;
                    break;
                }
                case 1: {
                    this.passChosen = true;
                    this.wantsCross = true;
                    this.useSecondTarget = false;
                    break;
                }
                case 2: {
                    if (currentPlay[33] != -1) {
                        this.useSecondTarget = true;
                        break;
                    }
                    break;
                }
                case 3: {
                    this.wantsPass = true;
                    this.flagAQ = true;
                    if (this.ballPath != null) {
                        this.flagBE = true;
                        break;
                    }
                    break;
                }
            }
            // Without a first target only the second can be used, whatever the mode chose.
            if (currentPlay[32] == -1) {
                this.useSecondTarget = true;
            }
            this.currentPlay = currentPlay;
        }
        // The unchosen slot is set to -1; for example, mode 1 with both slots set keeps slot 32
        // and clears slot 33.
        if (this.useSecondTarget) {
            currentPlay[32] = -1;
        } else {
            currentPlay[33] = -1;
        }
        // In shooting range in open play, a wanted pass becomes a wanted shot.
        if (this.wantsPass && BattleController.isInShootingRange(Board.attackDirection(BattleController.activeSide))
                && BattleController.matchState == 2) {
            this.wantsShot = true;
            this.wantsPass = false;
        }
    }

    /**
     * Only an active meter is touched. Each mode writes state.zones as consecutive triples of
     * start percent, end percent and zone kind, together covering 0 to 100.
     */
    public final void updateState() {
        if (this.state.isActive()) {
            int[] bounds = this.state.zones;
            if (this.state.mode == 1) {
                // A meter whose owner is in the upper half ends at once, unless matchState is 8.
                if (BattleController.isUpperHalf(this.playerId, this.state.meterOwner) && BattleController.matchState != 8) {
                    this.state.finish();
                    return;
                }
                // Aims at the goal for the attack direction with its lowest bit toggled, then
                // measures the owner's distance to that target.
                BattleController.aimAtGoal(Board.attackDirection(this.playerId) ^ 0x1);
                final int interpolate = MathUtil.distanceTo(this.state.meterOwner, BattleController.targetX,
                        BattleController.targetY);
                final int scaled = interpolate << 8;
                final int ratio = scaled / 19200;
                // center is that distance as a percentage of 19200, computed in 8-bit fixed point:
                // 9600 gives ratio 128 and center 50.
                int center = ratio * 100 >> 8;
                // spread shrinks as center grows and never drops below 20; with owner[38] at 80
                // and center at 50 it is 40 * 50 / 100 = 20. It is then capped at 70, and center
                // is pulled inward so that center ± (spread + 15) stays within 0 to 100.
                int spread = MathUtil.max(20, this.state.meterOwner[38] * 50 / 100 * (100 - center) / 100);
                if (spread + 30 > 100) {
                    spread = 70;
                }
                if (center + spread + 15 > 100) {
                    center = 100 - (spread + 15);
                }
                if (center - (spread + 15) < 0) {
                    center = spread + 15;
                }
                // With center 50 and spread 20 the zones are 0-30 of kind 3, 30-70 of kind 2 and
                // 70-100 of kind 0.
                bounds[0] = 0;
                bounds[1] = center - spread;
                bounds[2] = 3;
                bounds[3] = center - spread;
                bounds[4] = center + spread;
                bounds[5] = 2;
                bounds[6] = center + spread;
                bounds[7] = 100;
                bounds[8] = 0;
            } else if (this.state.mode == 0) {
                if (this.formation != null) {
                    // closeness drops one point per 10.24 units between the formation and the
                    // ball, so 512 units give 50; the meter's offset then adds offset / 4.
                    final int closeness = 100 - MathUtil.distance(this.formation, Board.ball) * 100 / 1024;
                    int width = closeness + (this.state.offset >> 2);
                    if (Board.selected != null) {
                        final int angle = MathUtil.angle(Board.selected, this.formation);
                        final int absDiff = MathUtil.absDiff(Board.selected[22], angle);
                        // With a selected player, width is scaled by (180 - angle difference) /
                        // 180 in 8-bit fixed point, so a difference of 180 gives zero.
                        width = (width << 8) / 180 * (180 - absDiff) >> 8;
                    }
                    // The width is then cut to 74%, scaled by sweetSpotScale percent, and kept
                    // within 1 to 75.
                    final int scaled = width * 74 / 100;
                    final int clamped = MathUtil.max(scaled * BattleController.sweetSpotScale / 100, 0x1);
                    width = MathUtil.min(clamped, 0x4B);
                    // Five zones symmetric about 50; a width of 40 gives 0-17 of kind 0, 17-30 of
                    // kind 2, 30-70 of kind 1, 70-83 of kind 2 and 83-100 of kind 0.
                    bounds[0] = 0;
                    bounds[1] = 50 - width / 2 - 13;
                    bounds[2] = 0;
                    bounds[3] = 50 - width / 2 - 13;
                    bounds[4] = 50 - width / 2;
                    bounds[5] = 2;
                    bounds[6] = 50 - width / 2;
                    bounds[7] = 50 + width / 2;
                    bounds[8] = 1;
                    bounds[9] = 50 + width / 2;
                    bounds[10] = 50 + width / 2 + 13;
                    bounds[11] = 2;
                    bounds[12] = 50 + width / 2 + 13;
                    bounds[13] = 100;
                    bounds[14] = 0;
                }
            } else if (this.state.mode == 2) {
                // Uses the pass target, or else the alternative target; when neither exists, the
                // zones keep their previous values.
                int[] target = Board.passTarget(this.formation);
                if (target == null) {
                    target = Board.altTarget(this.formation);
                }
                if (target != null) {
                    // Worked through for target[36] = 100 and sweetSpotScale = 100: power is
                    // 25600, base is min(20 + 76, 80) = 80, effective is 25600, percent is 94, low
                    // is 44 * 80 / 50 = 70, and high is 80 + 4860 / (160 + 486) = 87.
                    final int power = (target[36] << 8) * 100 / 100;
                    final int base = MathUtil.max(MathUtil.min(20 + (power - 1280) * 60 / 19200, 80), 20);
                    final int effective = power * BattleController.sweetSpotScale / 100;
                    final int percent = (effective - 1536) * 100 / effective;
                    final int low = (percent <= 100) ? ((percent - 50) * base / 50) : base;
                    int high = base + 243 * (100 - base) / ((effective - 5120 << 1 >> 8) + 486);
                    // The window is forced to be at least 15 wide, and its ends are then clamped
                    // to 0 and 100; the example gives zones 0-70, 70-87 and 87-100.
                    if (high - low < 15) {
                        high = low + 15;
                    }
                    final int lower = MathUtil.max(low, 0);
                    final int upper = MathUtil.min(high, 100);
                    bounds[0] = 0;
                    bounds[1] = lower;
                    bounds[2] = 3;
                    bounds[3] = lower;
                    bounds[4] = upper;
                    bounds[5] = 2;
                    bounds[6] = upper;
                    bounds[7] = 100;
                    bounds[8] = 0;
                }
            }
            final AiState state = this.state;
            if (state.meterOwner != null) {
                new StringBuffer().append("player whom instantiated it:   team ").append(state.meterOwner[12])
                        .append("  playerid :").append(state.meterOwner[9]).toString();
            }
            // Clamps the first zoneCount * 2 entries of zones into 0 to 100.
            for (int i = 0; i < state.zoneCount << 1; ++i) {
                state.zones[i] = MathUtil.max(state.zones[i], 0);
                state.zones[i] = MathUtil.min(state.zones[i], 100);
            }
            // State 1 is a running timer: elapsed gains the time since the last update, and the
            // meter finishes once elapsed reaches duration; otherwise advance steps it.
            if (state.state == 1) {
                state.delta = MainCanvas.nowMillis() - state.lastTime;
                state.elapsed += state.delta;
                state.lastTime = MainCanvas.nowMillis();
                if (state.elapsed >= state.duration) {
                    state.finish();
                    return;
                }
                state.advance();
            }
            // State 4 waits until the ball is within 3840 units of the meter owner, then starts
            // the timer from now.
            if (state.state == 4 && state.meterOwner != null && MathUtil.distance(Board.ball, state.meterOwner) <= 3840) {
                state.lastTime = System.currentTimeMillis();
                state.state = 1;
            }
        }
    }
}
