package unnamed;

/** GameClock is MathUtil's other name. */
class GameClock extends MathUtil {}
