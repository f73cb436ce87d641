package unnamed;

/**
 * Places the eleven players of a formation in a box, for the formation diagram of the squad
 * screen (layout element type 6).
 */
class Layout {

	/**
	 * Returns {x, y, group} for each of the eleven slots of formation: the role spots of
	 * Effects.roleSpots scaled into width x height less margin on every side, with the own goal at
	 * the bottom when ownGoalDown is 1 and at the top otherwise. tactic 0 pulls the outfield
	 * players back and 2 pushes them forward by a twelfth of the box; group is Effects.roleOf.
	 */
	static int[][] scatter(int formation, int tactic, int width, int height, int margin, int ownGoalDown) {
		int[][] positions = new int[11][3];
		int w = width - (margin << 1);
		int h = height - (margin << 1);
		for (int slot = 0; slot < 11; slot++) {
			int role = Effects.formations[formation][slot];
			int across = Effects.roleSpots[role][0];
			int forward = Effects.roleSpots[role][1];
			if (role != 0) {
				forward += (tactic - 1) * 8;
				if (forward < 0) {
					forward = 0;
				} else if (forward > 100) {
					forward = 100;
				}
			}
			positions[slot][0] = margin + across * w / 100;
			if (ownGoalDown == 1) {
				positions[slot][1] = margin + h - forward * h / 100;
			} else {
				positions[slot][1] = margin + forward * h / 100;
			}
			positions[slot][2] = Effects.roleOf(role);
		}
		return positions;
	}
}
