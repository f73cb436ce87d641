package unnamed;

/** MathUtils is MathUtil's other name. */
class MathUtils extends MathUtil {}
