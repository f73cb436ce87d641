package unnamed;

/** Platform is MathUtil's other name. */
class Platform extends MathUtil {}
