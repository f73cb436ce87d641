package unnamed;

/**
 * The round pairs the competition result screens show (AppState.8 element types 16 and 17):
 * codeIndices[m] holds the two slots of match m of the current group round, fixedCodes[m] the two
 * team ids of playoff tie m. BoardEngine.initTables points them at its pairTable and pendingPairs.
 */
class Tables {

	static byte[][] codeIndices;

	static int[][] fixedCodes;
}
