package unnamed;

/**
 * The standings list of the table screen (mode 1 screen 23), six ranks from AppState.rowOffset:
 * reset names the teams of the shown ranks, rebuild fills their seven figures.
 */
class ListView {

	static void reset(int[] cellData) {
		BoardEngine.fillRowSlots(cellData);
	}

	static void rebuild(int[] cellData) {
		BoardEngine.updateCellStates(cellData);
	}
}
