package unnamed;

/** GameScreen is AppState.6's other name for MatchScreen. */
class GameScreen extends MatchScreen {}
