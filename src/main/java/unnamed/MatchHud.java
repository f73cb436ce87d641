package unnamed;

/** The lessons name the renderer's message box MatchHud: it is GameScreenRenderer. */
class MatchHud extends GameScreenRenderer {}
